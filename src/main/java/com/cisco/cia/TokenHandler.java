/*
 * Exchanges an authorization code for tokens. It maps an environment name to a token endpoint,
 * builds a form-encoded body, and runs a TokenHandlerAsync with itself as the delegate. A
 * subclass's token callback then receives the outcome.
 */
package com.cisco.cia;

import android.content.Context;
import android.net.Uri;

public abstract class TokenHandler implements Callback {

    TokenHandlerAsync tokenHandlerAsync;
    Context globalAppContext;

    public void exchangeAuthCode(String environment, String clientId, String clientSecret, String authorizationCode, String redirectUri, Context context) {

        String uri = "";

        // Only "dev", "nprd" and "prod" pick an endpoint; any other value just prints a message,
        // and uri stays empty.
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

        // Client secret and redirect URI go through Uri.encode, while client ID and code are
        // appended as given.
        String params =
                Constants.CLIENT_ID_PARAM + clientId +
                Constants.CLIENT_SECRET_PARAM + Uri.encode(clientSecret) +
                Constants.GRANT_TYPE_PARAM + "authorization_code" +
                Constants.AUTH_CODE_PARAM + authorizationCode +
                Constants.REDIRECT_URI_PARAM + Uri.encode(redirectUri);

        globalAppContext = context;
        // A new task is made per call, since an AsyncTask instance can run only once; each call
        // overwrites both fields.
        tokenHandlerAsync = new TokenHandlerAsync();
        tokenHandlerAsync.delegate = this;

        // AsyncTask requires execute to be called on the main thread, and the delegate's token
        // method is then called back on that thread.
        tokenHandlerAsync.execute(uri, params);

    }

}
