/*
 * Maps the uid and client_id fields of the token-validation reply onto read-only properties.
 */
package com.cisco.cia.auth.cloudsso.model;

import com.drarerio.android.serialize.annotation.JSONProperty;

public class AccessToken {

	@JSONProperty("uid")
	private String userId;

	@JSONProperty("client_id")
	private String clientId;

	public String getUserId() {
		return userId;
	}

	public String getClientId() {
		return clientId;
	}
}
