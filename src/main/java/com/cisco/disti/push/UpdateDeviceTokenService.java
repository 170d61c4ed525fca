package com.cisco.disti.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.remote.CiscoRestConnection;

import org.json.JSONObject;

/**
 * Sends the stored FCM token of this device to the web service, subscribing the user to push
 * notifications or unsubscribing him. Nothing is sent without a token or a user id.
 */
public class UpdateDeviceTokenService extends IntentService {

	private static final String LOG_TAG = UpdateDeviceTokenService.class.getSimpleName();

	private static final String EXTRA_SUBSCRIBE = "subscribe";
	private static final String EXTRA_CCO_USER_ID = "ccoUserId";

	/**
	 * The user id travels in the intent, so an unsubscribe still knows the user after the session
	 * has been cleared.
	 */
	public static Intent createIntent(Context context, boolean subscribe, String ccoUserId) {
		return new Intent(context, UpdateDeviceTokenService.class)
				.putExtra(EXTRA_SUBSCRIBE, subscribe)
				.putExtra(EXTRA_CCO_USER_ID, ccoUserId);
	}

	public UpdateDeviceTokenService() {
		super(LOG_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;

		final String ccoUserId = intent.getStringExtra(EXTRA_CCO_USER_ID);
		final PrefStore.Main pref = PrefStore.main(this);
		final String token = pref.getString(PrefStore.Main.NOTIFICATION_TOKEN, null);
		if (TextUtils.isEmpty(ccoUserId) || TextUtils.isEmpty(token)) {
			return;
		}

		try {
			JSONObject json = new JSONObject()
					.put("cCOUserId", ccoUserId)
					.put("deviceToken", token)
					.put("deviceId", pref.getUniqueDeviceId())
					.put("osPlatform", "Android")
					.put("isSubscribe", intent.getBooleanExtra(EXTRA_SUBSCRIBE, true));

			String url = "https://www.events-hub.example/services3.1/rest/cisco_user/updateDeviceToken";
			new CiscoRestConnection(this).makeHttpPost(url, json);
		} catch (Exception e) {
			// Failures are only logged.
			Analytics.logError(LOG_TAG, "Cannot update device token.", e);
		}
	}
}
