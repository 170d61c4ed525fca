/*
 * Builds and posts the app's local notifications on one of two channels, one for general messages
 * and one for content updates. The two public display methods differ only in the builder factory
 * they pass to displayNotification. displayNotification gets the NotificationManager, registers
 * both channels on API 26 and later, fills in the body, the optional title and the tap intent, and
 * posts under the caller's notification ID. createChannels runs before every post on API 26+,
 * relying on createNotificationChannel accepting a channel ID that already exists. Below API 26
 * there are no channels, so each factory sets sound and priority on its builder instead.
 */
package com.cisco.disti.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cisco.android.pems.R;

public final class NotificationUtils {

	/**
	 * Channel IDs shared by the channels registered in createChannels and the builders. On API 26+
	 * a builder's ID must match a registered channel for its notification to be shown.
	 */
	private static final String CHANNEL_CONTENT_UPDATES = "CONTENT_UPDATES";
	private static final String CHANNEL_GENERAL_MESSAGES = "GENERAL MESSAGES";

	private NotificationUtils() {
	}

	public static void displayGeneralMessagesNotification(
			final Context context,
			final int notificationId,
			final String contentTitle,
			final String contentBody,
			final PendingIntent pendingIntent) {

		displayNotification(context, notificationId, NotificationUtils::createGeneralMessagesBuilder, contentTitle, contentBody, pendingIntent);
	}

	public static void displayContentUpdatesNotification(
			final Context context,
			final int notificationId,
			final String contentTitle,
			final String contentBody,
			final PendingIntent pendingIntent) {

		displayNotification(context, notificationId, NotificationUtils::createContentUpdatesBuilder, contentTitle, contentBody, pendingIntent);
	}

	private static void displayNotification(
			final Context context,
			final int notificationId,
			final Function<Context, NotificationCompat.Builder> builderFactory,
			final String contentTitle,
			final String contentBody,
			final PendingIntent pendingIntent) {

		// With no notification service available the method returns quietly and nothing is posted.
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}

		// Android OS 8 use channel for all notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannels(context);
		}

		// BigTextStyle repeats the body so that a long message can expand past one line.
		final NotificationCompat.Builder builder = builderFactory.apply(context)
				.setContentText(contentBody)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(contentBody));

		// A null or empty title leaves whatever createBuilder set, which below API 24 is the app
		// name.
		if (!TextUtils.isEmpty(contentTitle)) {
			builder.setContentTitle(contentTitle);
		}
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}

		// Posting with an ID that is already shown replaces that notification, so the caller's
		// choice of ID decides which messages replace each other.
		manager.notify(notificationId, builder.build());
	}

	/**
	 * Uses NotificationChannel, which needs API 26; displayNotification guards its call with an
	 * SDK check.
	 */
	public static void createChannels(final Context context) {
		// create channel
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			final NotificationChannel generalMessageChannel = new NotificationChannel(
					CHANNEL_GENERAL_MESSAGES, context.getText(R.string.noti_channel_general_messages), NotificationManager.IMPORTANCE_DEFAULT);
			generalMessageChannel.enableLights(false);
			generalMessageChannel.enableVibration(false);
			// A null sound makes the general channel silent; the content-updates channel below
			// keeps the default sound and uses high importance.
			generalMessageChannel.setSound(null, null);
			manager.createNotificationChannel(generalMessageChannel);

			// another channel for events, promotions and distributor profiles
			final NotificationChannel contentUpdateChannel = new NotificationChannel(
					CHANNEL_CONTENT_UPDATES, context.getText(R.string.noti_channel_content_updates), NotificationManager.IMPORTANCE_HIGH);
			contentUpdateChannel.enableLights(false);
			contentUpdateChannel.enableVibration(false);
			manager.createNotificationChannel(contentUpdateChannel);
		}
	}

	/**
	 * Removes the channel with ID "normal", which is neither of the two IDs this class registers;
	 * the call needs API 26, so callers must check the version.
	 */
	public static void removeOldChannels(final Context context) {
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.deleteNotificationChannel("normal");
		}
	}

	/**
	 * Common base for both factories: cancel on tap, small icon and accent color. Below API 24 the
	 * app name is preset as the title, because those versions show no app name in the header; a
	 * caller's title overrides it.
	 */
	private static NotificationCompat.Builder createBuilder(final Context context, final String channelId) {

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.ic_notification)
				.setColor(ContextCompat.getColor(context, R.color.notificationColor));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			builder.setContentTitle(context.getText(com.cisco.cia.auth.R.string.app_name));
		}
		return builder;
	}

	public static NotificationCompat.Builder createGeneralMessagesBuilder(final Context context) {
		final NotificationCompat.Builder builder = createBuilder(context, CHANNEL_GENERAL_MESSAGES).setCategory(NotificationCompat.CATEGORY_MESSAGE);
		// without channels, defaults and priority are set on the notification itself
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// On pre-26 devices, setDefaults(0) turns off default sound, vibration and lights,
			// matching the silent general channel.
			builder.setDefaults(0).setPriority(NotificationCompat.PRIORITY_DEFAULT);
		}
		return builder;
	}

	public static NotificationCompat.Builder createContentUpdatesBuilder(final Context context) {
		final NotificationCompat.Builder builder = createBuilder(context, CHANNEL_CONTENT_UPDATES).setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
		// without channels, defaults and priority are set on the notification itself
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// On pre-26 devices, DEFAULT_SOUND with high priority mirrors the high-importance
			// content-updates channel.
			builder.setDefaults(NotificationCompat.DEFAULT_SOUND).setPriority(NotificationCompat.PRIORITY_HIGH);
		}
		return builder;
	}
}
