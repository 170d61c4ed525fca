/*
 * Holds the client credentials, environment, token endpoint, grant types and callback address that
 * the single sign-on helper and the token service share.
 */
package com.cisco.cia.auth.cloudsso;

import com.cisco.cia.Constants;

public final class CloudSSOConstants {

	private CloudSSOConstants() {
	}

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String NPRD = "nprd";
	private static final String DEV = "dev";
	private static final String PROD = "prod";

	/**
	 * ENVIRONMENT and TOKEN_URL both name production; keep them matched so the login and the token
	 * calls reach the same environment.
	 */
	static final String ENVIRONMENT = PROD;
	static final String TOKEN_URL = Constants.TOKEN_PROD;

	static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	static final String GRANT_TYPE_VALIDATE_TOKEN = "urn:pingidentity.com:oauth2:grant_type:validate_bearer";
	/**
	 * Both the login start and the code exchange send this value, so the two steps carry the same
	 * redirect address.
	 */
	static final String CALLBACK_URL = "disti://main";

	static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

}
