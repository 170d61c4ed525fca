package com.cisco.cia;

/**
 * Sign-in endpoints of each environment and the query fragments the login and token requests are
 * put together from, e.g. AUTHORIZATION_PROD + "?" + CLIENT_ID_PARAM + id + RESPONSE_TYPE_PARAM +
 * "code" + REDIRECT_URI_PARAM + uri + STATE_PARAM + state. The token endpoints must be https: the code exchange opens
 * them as an HttpsURLConnection.
 */
public final class Constants {

    private Constants() {
    }

    public static final String LOG_TAG = "CIA";

    public static final String AUTHORIZATION_DEV = "https://sso-dev.disti.example/as/authorization.oauth2";
    public static final String AUTHORIZATION_NPRD = "https://sso-nprd.disti.example/as/authorization.oauth2";
    public static final String AUTHORIZATION_PROD = "https://sso.disti.example/as/authorization.oauth2";

    public static final String TOKEN_DEV = "https://sso-dev.disti.example/as/token.oauth2";
    public static final String TOKEN_NPRD = "https://sso-nprd.disti.example/as/token.oauth2";
    public static final String TOKEN_PROD = "https://sso.disti.example/as/token.oauth2";

    /**
     * The first parameter, so it has no leading '&'.
     */
    public static final String CLIENT_ID_PARAM = "client_id=";
    public static final String CLIENT_SECRET_PARAM = "&client_secret=";
    public static final String RESPONSE_TYPE_PARAM = "&response_type=";
    public static final String GRANT_TYPE_PARAM = "&grant_type=";
    public static final String AUTH_CODE_PARAM = "&code=";
    public static final String REDIRECT_URI_PARAM = "&redirect_uri=";
    public static final String STATE_PARAM = "&state=";

}
