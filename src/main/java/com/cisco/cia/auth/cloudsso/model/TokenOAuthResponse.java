package com.cisco.cia.auth.cloudsso.model;

import com.drarerio.android.serialize.annotation.JSONProperty;

/**
 * Reply of the token validation grant. Its access_token key holds an object, not a token string.
 */
public class TokenOAuthResponse {

	@JSONProperty("access_token")
	private AccessToken accessToken;

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
