package com.cisco.cia;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class TokenHandler implements Callback {

    TokenHandlerAsync tokenHandlerAsync = new TokenHandlerAsync();
    Context globalAppContext;

    public void exchangeAuthCode(String environment, String clientId, String clientSecret, String authorizationCode, String redirectUri, Context context) {

        String uri = "";

        switch (environment) {

            case "dev":
                uri = Constants.TOKEN_DEV;
                break;
            case "nprd":
                uri = Constants.TOKEN_NPRD;
                break;
            case "prod":
                uri = Constants.TOKEN_PROD;
                break;
            default:
                System.out.println("Token Exchange - Please choose an environemnt!");
        }

        String params =
                Constants.CLIENT_ID_PARAM + clientId +
                Constants.CLIENT_SECRET_PARAM + encode(clientSecret) +
                Constants.GRANT_TYPE_PARAM + "authorization_code" +
                Constants.AUTH_CODE_PARAM + authorizationCode +
                Constants.REDIRECT_URI_PARAM + encode(redirectUri);

        globalAppContext = context;
        tokenHandlerAsync = new TokenHandlerAsync();
        tokenHandlerAsync.delegate = this;

        tokenHandlerAsync.execute(uri, params);

    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
