/*
 * Starts the OAuth single sign-on login and later trades the returned authorization code for
 * tokens. The environment, client id, client secret and callback come from CloudSSOConstants, so
 * callers pass only the activity or context, the handler, and the state or code.
 */
package com.cisco.cia.auth.cloudsso;

import android.app.Activity;
import android.content.Context;

import com.cisco.cia.LoginHandler;
import com.cisco.cia.TokenHandler;

public final class CIAAuthHelper {

	private CIAAuthHelper() {
	}

	public static void startOAuthSSO(Activity activity, String state) {
		LoginHandler.startOAuthSSO(activity, CloudSSOConstants.ENVIRONMENT, CloudSSOConstants.CLIENT_ID, CloudSSOConstants.CALLBACK_URL, state);
	}

	public static void exchangeAuthCode(Context context, TokenHandler handler, String authCode) {
		handler.exchangeAuthCode(CloudSSOConstants.ENVIRONMENT, CloudSSOConstants.CLIENT_ID, CloudSSOConstants.CLIENT_SECRET, authCode,
				CloudSSOConstants.CALLBACK_URL, context.getApplicationContext());
	}
}
