/*
 * Posts form parameters to the OAuth token endpoint, either to validate an access token and read
 * its user id or to trade a refresh token for new tokens. Each call builds a fresh JSON connection
 * over a cookie store bound to the service's context, posts to TOKEN_URL and reads the JSON reply.
 * A refresh reply goes to AuthHelper to be stored, and a refresh reply that fails to parse ends
 * the user session.
 */
package com.cisco.cia.auth.cloudsso;

import android.content.Context;

import com.cisco.cia.auth.AuthHelper;
import com.cisco.cia.auth.BaseService;
import com.cisco.cia.auth.cloudsso.model.AccessToken;
import com.cisco.cia.auth.cloudsso.model.TokenOAuthResponse;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.SimpleJSONHttpConnection;
import com.drarerio.net.common.PersistentHttpCookieStore;
import com.drarerio.net.common.RestException;
import com.drarerio.net.constant.RequestMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenOAuthService extends BaseService {

	private static final String LOG_TAG = "Token OAuth";

	public TokenOAuthService(Context context) {
		super(context);
	}

	/**
	 * Returns null when the reply is not a JSON object, cannot be mapped to TokenOAuthResponse, or
	 * holds no access token. Errors from the connection propagate as RestException.
	 */
	public String getUserId(String token) throws RestException {

		String url = CloudSSOConstants.TOKEN_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", CloudSSOConstants.GRANT_TYPE_VALIDATE_TOKEN);
		params.put("token", token);
		params.put("client_id", CloudSSOConstants.CLIENT_ID);
		params.put("client_secret", CloudSSOConstants.CLIENT_SECRET);

		PersistentHttpCookieStore cookieStore = new PersistentHttpCookieStore(getContext());
		SimpleJSONHttpConnection connection = new SimpleJSONHttpConnection(cookieStore);

		Object result = connection.execute(RequestMethod.POST, url, params);
		if (result instanceof JSONObject) {
			TokenOAuthResponse response = JSONUtils.convertToObject((JSONObject) result, TokenOAuthResponse.class);
			if (response != null) {
				AccessToken at = response.getAccessToken();
				if (at != null) {
					return at.getUserId();
				}
			}
		}

		return null;
	}

	/**
	 * Returns true only when the reply is a JSON object that AuthHelper.updateTokens accepts
	 * without a JSONException. A non-JSON reply returns false and leaves the session as it is. A
	 * JSON reply that updateTokens rejects also clears the stored user session.
	 */
	public boolean refreshToken(String refreshToken) throws RestException {
		String url = CloudSSOConstants.TOKEN_URL;

		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", CloudSSOConstants.GRANT_TYPE_REFRESH_TOKEN);
		params.put("refresh_token", refreshToken);
		params.put("client_id", CloudSSOConstants.CLIENT_ID);
		params.put("client_secret", CloudSSOConstants.CLIENT_SECRET);

		PersistentHttpCookieStore cookieStore = new PersistentHttpCookieStore(getContext());
		SimpleJSONHttpConnection connection = new SimpleJSONHttpConnection(cookieStore);

		boolean success = false;
		Object result = connection.execute(RequestMethod.POST, url, params);
		if (result instanceof JSONObject) {
			JSONObject json = (JSONObject) result;
			try {
				AuthHelper.updateTokens(getContext(), json);
				success = true;
			} catch (JSONException e) {
				AuthHelper.clearUserSession(getContext());
			}
		}

		return success;
	}

}
