/*
 * Holds the fields of one push payload, parsed once in a constructor and then read through
 * package-private getters. The two public constructors adapt their sources, an Intent's extras
 * bundle or an FCM RemoteMessage's data map, to one generic constructor. They do this by passing a
 * size getter and a string lookup, so a single parsing path serves both sources. Every value
 * arrives as a string and is converted by getData. On missing or unparseable input getData returns
 * a default, so a malformed field becomes null or its default instead of throwing.
 */
package com.cisco.disti.push;

import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.cisco.disti.data.constant.NotificationType;
import com.google.firebase.messaging.RemoteMessage;
import com.drarerio.jvm.functions.Function2;
import com.drarerio.util.NullSafety;

import java.util.Map;

public class OPayload {

	private static final String	LOG_TAG	= OPayload.class.getSimpleName();

	// O payload keys
	private static final String	KEY_MSG					= "msg";
	private static final String	KEY_ZURL				      = "zurl";
	private static final String	KEY_NOTIFICATION_TYPE	= "notificationType";
	/**
	 * Flags are sent as integer strings: only "1" gives true, other integers give false, and
	 * non-numeric text falls back to the field's default.
	 */
	private static final String	KEY_IS_CURRENT			= "isCurrent";
	private static final String	KEY_EVENT_ID			   = "eventId";
	private static final String	KEY_REFRESH_SELECTED_FILTER	= "refreshSelectedFilter";
	private static final String	KEY_REG_PROFILE_ID	= "regProfileId";

	// O payload data
	private final Uri						zurl;
	private final String					   message;
	private final NotificationType			notificationType;
	private final boolean					   isCurrent;
	/**
	 * OPayloadHandler also reads this value as the promotion ID for promotion notifications.
	 */
	private final Long						eventId;
	private final boolean					   refreshSelectedFilter;
	private final Long						regProfileId;

	// getters
	Uri getZurl() {
		return this.zurl;
	}

	String getMessage() {
		return this.message;
	}

	NotificationType getNotificationType() {
		return this.notificationType;
	}

	boolean isCurrent() {
		return this.isCurrent;
	}

	Long getEventId() {
		return this.eventId;
	}

	boolean refreshSelectedFilter() {
		return this.refreshSelectedFilter;
	}

	Long getRegProfileId() {
		return this.regProfileId;
	}

	/**
	 * Parses payload data from intent that is created from push notification message.
	 *
	 * @param intent
	 *            The start activity intent.
	 */
	public OPayload(final Intent intent) {
		// An Intent has no notification body, so here the message can only come from the msg
		// extra.
		this(null, NullSafety.of(intent, Intent::getExtras), BaseBundle::size, BaseBundle::getString);
	}

	/**
	 * Parses payload data from The FCM remote message.
	 *
	 * @param message
	 *            The FCM remote message.
	 */
	public OPayload(final RemoteMessage message) {
		// A non-empty notification body takes precedence over the msg data field.
		this(NullSafety.of(message.getNotification(), RemoteMessage.Notification::getBody), message.getData());
	}

	/**
	 * Parses payload data from remote data of an FCM message.
	 *
	 * @param message
	 * 		the part of the message displayed in push notification message
	 * @param data
	 *            The O payload data from the FCM remote message.
	 */
	private OPayload(@Nullable final String message, @NonNull final Map<String, String> data) {
		this(message, data, Map::size, Map::get);
	}

	/**
	 * M is the source type. sizeGetter is used only to detect an empty source, and valueGetter
	 * reads one key as a string.
	 */
	private <M> OPayload(@Nullable final String notification, final M source, final Function<M, Integer> sizeGetter, final Function2<M, String, String> valueGetter) {

		// A null or empty source yields a payload with no message or type. isCurrent is still
		// true, the same default used when that key is absent.
		if ((source == null) || (sizeGetter.apply(source) <= 0)) {
			this.message = null;
			this.notificationType = null;

			this.zurl = null;
			this.isCurrent = true;
			this.eventId = null;
			this.regProfileId = null;
			this.refreshSelectedFilter = false;

		} else {

			this.zurl = getData(source, KEY_ZURL, Uri.class, valueGetter);

			if ((notification != null) && (notification.length() > 0)) {
				this.message = notification;
			} else {
				this.message = valueGetter.apply(source, KEY_MSG);
			}

			this.notificationType = getData(source, KEY_NOTIFICATION_TYPE, NotificationType.class, valueGetter);
			// Default true: a missing isCurrent counts as current, and "0" gives false.
			this.isCurrent = getData(source, KEY_IS_CURRENT, boolean.class, true, valueGetter);

			this.eventId = getData(source, KEY_EVENT_ID, Long.class, valueGetter);
			this.refreshSelectedFilter = getData(source, KEY_REFRESH_SELECTED_FILTER, boolean.class, false, valueGetter);

			this.regProfileId = getData(source, KEY_REG_PROFILE_ID, Long.class, valueGetter);
		}
	}

	/**
	 * Overload with a null default, used for the object-typed fields.
	 */
	private <M, O> O getData(final M source, final String key, final Class<O> type, final Function2<M, String, String> valueGetter) {
		return getData(source, key, type, (O) null, valueGetter);
	}

	/**
	 * Dispatches on the requested class. A class that matches no branch, or a parse failure
	 * swallowed by its catch, returns defaultValue. For boolean.class the result is unboxed into a
	 * primitive field, so the default passed there must be non-null.
	 */
	private <M, O> O getData(final M source, final String key, final Class<O> type, final O defaultValue, final Function2<M, String, String> valueGetter) {

		final String data = valueGetter.apply(source, key);
		if ((data == null) || TextUtils.isEmpty(data)) {
			return defaultValue;
		}

		if (Uri.class.isAssignableFrom(type)) {
			try {
				return (O) Uri.parse(data);
			} catch (final Exception e) {
				// ignore
			}
		} else if (boolean.class.isAssignableFrom(type) || Boolean.class.isAssignableFrom(type)) {
			if (TextUtils.isEmpty(data)) {
				return defaultValue;
			}
			try {
				// Example: "1" gives true, "0" or "2" give false, and "yes" throws
				// NumberFormatException, so the default is returned.
				return (O) Boolean.valueOf(Integer.parseInt(data) == 1);
			} catch (final Exception e) {
				// ignore
			}
		} else if (long.class.isAssignableFrom(type) || Long.class.isAssignableFrom(type)) {
			try {
				// Example: "42" gives 42L, while "4.2" or text returns the default.
				return (O) Long.valueOf(data);
			} catch (final Exception e) {
				// ignore
			}
		} else if (NotificationType.class.isAssignableFrom(type)) {
			try {
				// The value is read as an integer code for NotificationType.getEnum; a non-numeric
				// string returns the default.
				return (O) NotificationType.getEnum(Integer.parseInt(data));
			} catch (final Exception e) {
				// ignore
			}
		}
		return defaultValue;
	}

	/**
	 * Debug text in which the event and regional profile IDs appear only when set.
	 */
	@Override
	public String toString() {

		return new StringBuilder().append("message: ").append(this.message).append("\nzurl: ").append(this.zurl).append("\nnotification type: ").append((this.notificationType == null) ? "null" : this.notificationType.toString()).append("\ncurrent: ").append(this.isCurrent)
				.append("\nrefresh selected filer: ").append(this.refreshSelectedFilter).append("\n")

				.append((this.eventId == null) ? "" : ("event ID: " + this.eventId + "\n"))
				.append((this.regProfileId == null) ? "" : ("regional profile ID: " + this.regProfileId + "\n"))

				.toString();
	}

}
