/*
 * Receives FCM messages and token updates for the app. onMessageReceived drops messages whose
 * sender is not the configured default sender, then parses the rest into an OPayload for
 * OPayloadHandler.proceed. It passes two callbacks. The success callback shows an in-app popup
 * while the app is in the foreground and a content-updates notification otherwise. The incomplete
 * callback posts a general-messages notification that opens the splash screen. onNewToken stores
 * each new token and, once a user ID is known, starts UpdateDeviceTokenService to send it.
 */
package com.cisco.disti.push;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.SplashActivity;
import com.cisco.android.pems.util.NotificationPopup;
import com.cisco.android.util.PendingIntentCompat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drarerio.android.compat.ContextCompatUtils;

public class PEMSMessagingService extends FirebaseMessagingService {
	private static final String	LOG_TAG	= PEMSMessagingService.class.getSimpleName();

	@Override
	public void onMessageReceived(final RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		// Intentionally ignore if it is not for PEMS.
		String from = remoteMessage.getFrom();
		String gcmDefaultSenderId = getString(R.string.gcm_defaultSenderId);

		// A null sender is rejected as well as a mismatched one.
		if (from == null || !from.equals(gcmDefaultSenderId)) {
			return;
		}

		OPayloadHandler.proceed(PEMSMessagingService.this, new OPayload(remoteMessage),

				(notificationId, notificationType, message, pendingIntent) -> {

					// In the foreground a popup replaces the notification. AddedToCommunity and
					// DeletedEvent popups carry no action, and types not listed here show nothing.
					if (ContextCompatUtils.isOnForeground(this)) {
						switch (notificationType) {
							case NewEvent:
							case UpdatedEvent:
							case ApprovedEvent:
								NotificationPopup.notify(message, getText(R.string.view_event), pendingIntent);
								break;

							case AddedToCommunity:
							case DeletedEvent:
								NotificationPopup.notify(message, null, null);
								break;

							case NewDistiMinutes:
								NotificationPopup.notify(message, getText(R.string.view_disti_minutes), pendingIntent);
								break;

							case NewDistributorProfile:
							case UpdatedDistributorProfile:
								NotificationPopup.notify(message, getText(R.string.view_distributor_profile), pendingIntent);
								break;

							case NewPromotion:
							case UpdatePromotion:
								NotificationPopup.notify(message, getText(R.string.view_promotion), pendingIntent);
								break;
						}
					} else {
						// A null title lets the builder keep its default, which is the app name
						// below API 24.
						NotificationUtils.displayContentUpdatesNotification(PEMSMessagingService.this, notificationId, null, message, pendingIntent);
					}
				},

				message -> {
					// A null message produces no notification.
					if (message != null) {
						displayDefaultNotification(message);
					}
				});
	}

	@Override
	public void onNewToken(@NonNull final String token) {
		super.onNewToken(token);

		// record it first
		final SharedPreferences.Editor preferenceEditor = PrefStore.main(this).edit();
		// The token is saved even when no user ID exists yet, so it is kept locally.
		preferenceEditor.putString("notificationToken", token).apply();

		// check if it already has cisco user ID
		final String ccoUserId = PrefStore.main(this).getCCOUserId();
		// The server is updated only when a user ID is stored.
		if (!TextUtils.isEmpty(ccoUserId)) {
			// send the updated token to the server if ccoUserId exists
			final Intent updateTokenIntent = UpdateDeviceTokenService.createIntent(this, true, ccoUserId);
			startService(updateTokenIntent);
		}
	}

	/**
	 * Every fallback notification uses GENERIC_ID as both notification ID and request code, so a
	 * new one replaces the previous one.
	 */
	private void displayDefaultNotification(@NonNull final String message) {

		final Intent intent = new Intent(this, SplashActivity.class);
		// The action and category match a launcher start of SplashActivity.
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, OPayloadHandler.GENERIC_ID, intent,
				PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationUtils.displayGeneralMessagesNotification(PEMSMessagingService.this, OPayloadHandler.GENERIC_ID, null, message, pendingIntent);
	}
}
