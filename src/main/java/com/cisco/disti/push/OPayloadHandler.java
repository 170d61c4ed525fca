/*
 * Turns a parsed OPayload into local side effects plus a PendingIntent for tapping the
 * notification, then hands both to the caller's listeners. proceed may first refresh user
 * settings. It drops payloads with no message without calling either listener, and sends payloads
 * with no type to onIncompleteListener. It then branches on NotificationType: event types update
 * the event cache and broadcast ACTION_EVENTS_REFRESHED, community payloads update the stored
 * event filter, and profile payloads look up a title. Each successful branch builds a
 * PendingIntent whose request code equals the notification ID, calls onSuccess and returns the
 * same PendingIntent.
 */
package com.cisco.disti.push;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.distiminutes.DistiMinutesActivity;
import com.cisco.android.pems.event.EventActions;
import com.cisco.android.pems.event.EventCalendarAdapter;
import com.cisco.android.pems.event.EventDetailActivity;
import com.cisco.android.pems.event.EventIntentExtras;
import com.cisco.android.pems.locator.DistributorProfileActivity;
import com.cisco.android.pems.promotion.PromotionDetailActivity;
import com.cisco.android.util.PendingIntentCompat;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.constant.NotificationType;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.cache.EventFilter;
import com.cisco.disti.data.remote.service.EventService;
import com.cisco.disti.data.remote.service.SettingService;
import com.cisco.disti.data.remote.service.UserSettingService;
import com.cisco.disti.data.service.LocalDistributorLocatorService;

import java.util.HashSet;

/**
 * This class is a handler of FCM payloads (O payloads).
 */
public class OPayloadHandler {

	private static final String LOG_TAG = OPayloadHandler.class.getSimpleName();

	/**
	 * Notification ID bases: a branch adds the item ID modulo 100,000,000 to its base. For
	 * example, event 12345 becomes 100,012,345 and community 7 becomes 200,000,007. GENERIC_ID
	 * lies outside these ranges and is used for the fallback notification.
	 */
	static final int GENERIC_ID = 1;
	private static final int EVENT_ID_BLENDED = 100_000_000;
	private static final int COMMUNITY_ID_BLENDED = 200_000_000;
	private static final int DISTRIBUTOR_ID_BLENDED = 300_000_000;
	private static final int MISC_ID_BLENDED = 400_000_000;

	private OPayloadHandler() {
	}

	/**
	 * Parses the O payload, logs it, and call success listener to hand it over to proper activities.
	 *
	 * @param context
	 * 		Android context object
	 * @param payload
	 * 		O payload
	 * @param onIncompleteListener
	 * 		The listener used to deal with invalid FCM message.
	 */
	public static PendingIntent proceed(
			@NonNull final Context context,
			@NonNull final OPayload payload,
			@NonNull final OnSuccessListener onSuccessListener,
			@NonNull final OnIncompleteListener onIncompleteListener) {

		// get payload data
		final Uri zurl = payload.getZurl();
		final String message = payload.getMessage();
		final NotificationType notificationType = payload.getNotificationType();
		final Long eventId = payload.getEventId();
		Long regProfileId = payload.getRegProfileId();
		final boolean isCurrent = payload.isCurrent();

		// This runs before validation, so settings refresh even for payloads that are later
		// rejected; failures are ignored.
		if (payload.refreshSelectedFilter()) {
			// refresh the selected filter from the user settings
			final UserSettingService settingService = new UserSettingService(context);
			try {
				settingService.getUserSetting();
			} catch (Exception e) {
				// DO NOTHING
			}
		}

		// validate message
		if ((message == null) || TextUtils.isEmpty(message)) {

			// With no message there is nothing to show, so neither listener is called.
			logInvalidMessage(message, notificationType, payload);
			return null;
		}

		if (notificationType == null) {

			logInvalidMessage(message, notificationType, payload);
			// The text is still passed on, so the caller can show it even though no screen can be
			// chosen.
			onIncompleteListener.onIncomplete(message);
			return null;
		}

		// handle notification based on its type
		PendingIntent pendingIntent = null;
		switch (notificationType) {

			case NewEvent:
			case UpdatedEvent:
			case ApprovedEvent:

				// use the blended eventId in notification ID
				if (eventId == null) {

					// Event types need eventId both to load the event and to derive the
					// notification ID.
					logInvalidMessage("message: " + message + ", event ID: " + eventId, notificationType, payload);
					onIncompleteListener.onIncomplete(message);
					return null;
				}

				// add the event to cache
				EventSource eventSource = EventSource.DEFAULT;
				// Fetches the latest event and replaces any cached copy in the adapter for its
				// source. On failure or a null result the cache is unchanged and eventSource stays
				// DEFAULT for the back stack.
				try {
					final EventInfo eventInfo = new EventService(context).getEvent(eventId);
					if (eventInfo != null) {
						final EventCalendarAdapter eventCalendarAdapter = EventCalendarAdapter.getInstance(context, eventInfo.getEventSource());
						eventCalendarAdapter.removeItemById(eventInfo.getId());
						eventCalendarAdapter.addItem(eventInfo);
						LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EventActions.ACTION_EVENTS_REFRESHED));
						eventSource = eventInfo.getEventSource();
					}
				} catch (Exception e) {
					// IGNORE
				}

				// back stack of event list and event detail
				final Intent parentIntent1 = eventSource.createEventsIntent();
				// The event list opens on past events when the payload marks the event as not
				// current.
				parentIntent1.putExtra(EventIntentExtras.IS_PAST_EVENT, !isCurrent);

				final Intent eventDetailIntent = new Intent(context, EventDetailActivity.class);
				eventDetailIntent.putExtra(EventDetailActivity.EXTRA_ID, eventId);

				eventDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Example: eventId 1,234,567,890 gives 100,000,000 + 34,567,890 = 134,567,890.
				// Using this as the request code keeps PendingIntents of different events apart,
				// while FLAG_UPDATE_CURRENT refreshes the extras when the same event arrives
				// again.
				final int eventNotificationId = EVENT_ID_BLENDED + (int) (eventId % 100_000_000);
				// The tap opens the event list with the detail on top, so Back returns to the
				// list.
				pendingIntent = TaskStackBuilder.create(context)
						.addNextIntent(parentIntent1)
						.addNextIntent(eventDetailIntent)
						.getPendingIntent(eventNotificationId, PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));

				onSuccessListener.onSuccess(eventNotificationId, notificationType, message, pendingIntent);
				break;

			case DeletedEvent:
				// Cisco event or Distributor event
				// use the blended eventId in notification ID
				if (eventId == null) {

					logInvalidMessage("message: " + message + ", event ID: " + eventId, notificationType, payload);
					onIncompleteListener.onIncomplete(message);
					return null;
				}

				// to make data ready
				MenuType menuType = MenuType.DEFAULT;
				// The ID is removed from both source caches. If both held it, the distributor menu
				// wins because its check runs second; if neither did, the default menu is used.
				final EventCalendarAdapter ciscoEventAdapter = EventCalendarAdapter.getInstance(context, EventSource.Cisco);
				if (ciscoEventAdapter.removeItemById(eventId)) {
					menuType = MenuType.CISCO_EVENT;
				}
				final EventCalendarAdapter distributorEventAdapter = EventCalendarAdapter.getInstance(context, EventSource.Distributor);
				if (distributorEventAdapter.removeItemById(eventId)) {
					menuType = MenuType.DISTRIBUTOR_EVENT;
				}

				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(EventActions.ACTION_EVENTS_REFRESHED));

				// to create PendingIntent
				final Intent parentIntent2 = menuType.createIntent();
				parentIntent2.putExtra(EventIntentExtras.IS_PAST_EVENT, !isCurrent);

				final int deletedNotificationId = EVENT_ID_BLENDED + (int) (eventId % 100_000_000);
				// A deleted event has no detail screen, so the tap opens only the events menu.
				pendingIntent = PendingIntent.getActivity(context, deletedNotificationId, parentIntent2, PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));

				// to display notification
				onSuccessListener.onSuccess(deletedNotificationId, notificationType, message, pendingIntent);
				break;

			case NewPromotion:
			case UpdatePromotion:

				// use the blended promotionId in notification ID
				if (eventId == null) {

					// Promotion payloads carry the promotion ID in the eventId field, and their
					// notification ID uses the event base.
					logInvalidMessage("message: " + message + ", promotion ID: " + eventId, notificationType, payload);
					onIncompleteListener.onIncomplete(message);
					return null;
				}

				// back stack of promotions and promotion detail
				final Intent parentIntent4 = MenuType.CISCO_PROMOTIONS.createIntent();
				final Intent promotionDetailIntent = PromotionDetailActivity.createIntent(context, eventId);

				promotionDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				final int promotionNotificationId = EVENT_ID_BLENDED + (int) (eventId % 100_000_000);
				pendingIntent = TaskStackBuilder.create(context)
						.addNextIntent(parentIntent4)
						.addNextIntent(promotionDetailIntent)
						.getPendingIntent(promotionNotificationId, PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));

				onSuccessListener.onSuccess(promotionNotificationId, notificationType, message, pendingIntent);
				break;

			case NewDistributorProfile:
			case UpdatedDistributorProfile:

				// use the blended profileId in notification ID
				if (regProfileId == null) {
					// Without regProfileId, the id query parameter of zurl is used; for example, a
					// zurl ending in ?id=55 gives 55.
					if (zurl != null) {
						regProfileId = getQueryParameter(zurl, "id", Long.class);
					}

					if (regProfileId == null) {

						logInvalidMessage("message: " + message + ", regProfileId: " + regProfileId + ", zurl: " + zurl, notificationType, payload);
						onIncompleteListener.onIncomplete(message);
						return null;
					}
				}

				String titleString = "";
				// The locator data is synced first so the local database can supply the profile
				// name for the title. Any failure leaves the title empty.
				try {
					final SettingService settingService = new SettingService(context);
					settingService.findSyncLocator();
					final LocalDistributorLocatorService dbService = new LocalDistributorLocatorService(context);
					titleString = dbService.getRegionalProfileName(regProfileId);
				} catch (Exception e) {
					// DO NOTHING
				}

				final Intent profileIntent = DistributorProfileActivity.createIntent(context, regProfileId, titleString);

				// set flag for clear top
				profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				final int profileNotificationId = DISTRIBUTOR_ID_BLENDED + (int) (regProfileId % 100_000_000);
				// createPendingIntent adds the manifest-declared parent screens of the profile
				// activity when there are any.
				pendingIntent = createPendingIntent(context, profileNotificationId, profileIntent);

				onSuccessListener.onSuccess(profileNotificationId, notificationType, message, pendingIntent);
				break;

			case AddedToCommunity:

				if ((zurl == null)) {

					logInvalidMessage(message, notificationType, payload);
					onIncompleteListener.onIncomplete(message);
					return null;
				}

				// Both the id and source query parameters must parse; for example, ?id=7 with a
				// valid source gives community 7.
				final Long communityId = getQueryParameter(zurl, "id", Long.class);
				final EventSource eventSrc = getQueryParameter(zurl, "source", EventSource.class);

				// if one of them is incorrect, it mean invalid payload
				if ((communityId == null) || (eventSrc == null)) {

					logInvalidMessage(message, notificationType, payload);
					onIncompleteListener.onIncomplete(message);
					return null;
				}

				// to include the community ID in event filter and turn on event refresh switch
				addNewCommunityInFilter(context, communityId, eventSrc);

				menuType = null;

				// Any source other than EventSource.Cisco, including Distributor, opens the
				// distributor event menu.
				switch (eventSrc) {
					case Cisco:
						menuType = MenuType.CISCO_EVENT;
						break;

					case Distributor:
					default:
						menuType = MenuType.DISTRIBUTOR_EVENT;
						break;
				}

				final Intent parentIntent3 = menuType.createIntent();
				parentIntent3.putExtra(EventIntentExtras.IS_PAST_EVENT, !isCurrent);
				// communityId % 100_000_000 keeps community IDs between 200,000,000 and
				// 299,999,999.
				final int newCommunityNotificationId = COMMUNITY_ID_BLENDED + (int) (communityId % 100_000_000);
				pendingIntent = PendingIntent.getActivity(context, newCommunityNotificationId, parentIntent3,
						PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));

				onSuccessListener.onSuccess(newCommunityNotificationId, notificationType, message, pendingIntent);
				break;

			case NewDistiMinutes:

				final Intent distiMinuteIntent = new Intent(context, DistiMinutesActivity.class);

				// set flag for clear top
				distiMinuteIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// A time-based ID, so each DistiMinutes notification is new and does not replace
				// an earlier one.
				final int miscNotificationId = getMiscNotificationId();
				pendingIntent = createPendingIntent(context, miscNotificationId, distiMinuteIntent);

				onSuccessListener.onSuccess(miscNotificationId, notificationType, message, pendingIntent);
				break;

			// Unknown is handled like a missing type.
			case Unknown:
				logInvalidMessage(message, notificationType, payload);
				onIncompleteListener.onIncomplete(message);
				return null;

			// Any other type falls through, so null is returned and neither listener is called.
			default:
				break;
		}

		return pendingIntent;
	}

	/**
	 * Returns null for a missing, empty or unparseable parameter, and for any type other than Long
	 * or EventSource.
	 */
	private static <T> T getQueryParameter(final Uri uri, final String key, final Class<T> type) {

		final String value = uri.getQueryParameter(key);
		if ((value == null) || TextUtils.isEmpty(value)) {
			return null;
		}

		if (long.class.isAssignableFrom(type) || Long.class.isAssignableFrom(type)) {
			try {
				return (T) Long.valueOf(value);
			} catch (final Exception e) {
				// ignore
			}
		} else if (EventSource.class.isAssignableFrom(type)) {
			try {
				return (T) EventSource.getEnum(value);
			} catch (final Exception e) {
				// ignore
			}
		}
		return null;
	}

	/**
	 * When the manifest declares a parent for the target activity, the PendingIntent rebuilds that
	 * parent chain beneath it. If there is no parent, or the component is not found, the activity
	 * is launched alone.
	 */
	private static PendingIntent createPendingIntent(final Context context, final int requestCode, final Intent intent) {

		// if the activity is under the TaskStackBuilder hierarchy, get parent intent
		PendingIntent pendingIntent = null;
		Intent parentIntent = null;
		final ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			try {
				parentIntent = NavUtils.getParentActivityIntent(context, componentName);
			} catch (final PackageManager.NameNotFoundException e) {
				// ignore
			}

			if (parentIntent != null) {
				pendingIntent = TaskStackBuilder.create(context)
						.addNextIntentWithParentStack(intent)
						.getPendingIntent(requestCode, PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}

		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntentCompat.getImmutableCompatFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		return pendingIntent;
	}

	private static int getMiscNotificationId() {
		final long now = System.currentTimeMillis();
		// The remainder is below 400,000,000, so IDs run from 400,000,000 to 799,999,999 and stay
		// within int range.
		return MISC_ID_BLENDED + (int) (now % 400_000_000);
	}

	private static void logInvalidMessage(@Nullable final String message, @Nullable final NotificationType notificationType, @NonNull final OPayload payload) {

		logInvalidMessage(message, notificationType, payload, null);
	}

	private static void logInvalidMessage(@Nullable final String message, @Nullable final NotificationType notificationType, final OPayload payload, final Throwable throwable) {

	}

	public interface OnIncompleteListener {

		/**
		 * Called when FCM message cannot be interpreted.
		 *
		 * @param message
		 *            The message body showing in the push notification.
		 */
		void onIncomplete(@NonNull String message);
	}

	/**
	 * notificationId is also the request code of pendingIntent, and pendingIntent is the same
	 * object that proceed returns.
	 */
	public interface OnSuccessListener {

		void onSuccess(final int notificationId, @NonNull final NotificationType notificationType, @NonNull final String message, final PendingIntent pendingIntent);

	}

	/**
	 * Settings are reloaded from the backend, with failures ignored, before the filter is changed.
	 * Afterwards the event list is flagged for refresh.
	 */
	private static void addNewCommunityInFilter(final Context context, final long communityId,
			final EventSource eventSource) {

		// refresh the settings from the backend
		try {
			final SettingService settingService = new SettingService(context);
			settingService.getSettings(true);
		} catch (Exception e) {
			// DO NOTHING
		}

		// to include the community ID in event filter
		updateFilter(context, communityId, eventSource);

		// turn on event list refresh flag
		PrefStore.notification(context).setRefreshEventList(true);
	}

	private static void updateFilter(final Context context, final long communityId, final EventSource eventSource) {
		// A null source leaves every stored filter unchanged.
		if (eventSource == null) {
			return;
		}

		final PrefStore.Main mainPref = PrefStore.main(context);

		final EventFilter eventFilter = mainPref.getEventFilter(context, eventSource);
		final HashSet<Long> communityIdSet = eventFilter.getCommunityIdSet();

		// update
		if (!communityIdSet.contains(communityId)) {
			communityIdSet.add(communityId);
			eventFilter.setCommunityIdSet(communityIdSet);
		}

		mainPref.saveEventFilter(context, eventFilter, eventSource);
	}
}
