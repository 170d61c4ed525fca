/*
 * Resets app state when a user signs out. logout runs clearUserData and then, on API level 25
 * (N_MR1) and above where app shortcuts exist, replaces the launcher shortcuts with the anonymous
 * set. clearUserData unsubscribes push, clears region and event filters, ends the stored and
 * helper sessions, drops cached users and settings, and blanks the analytics user.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.os.Build;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.repository.CiscoUserRepository;
import com.cisco.android.shortcut.AppShortcut;
import com.cisco.android.shortcut.ShortcutUtils;
import com.cisco.cia.auth.AuthHelper;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.cisco.disti.data.model.cache.UserSettings;
import com.cisco.disti.push.UpdateDeviceTokenService;

import java.util.Date;

public final class AuthenticationUtils {

	private AuthenticationUtils() {
	}

	public static void logout(Context context) {
		clearUserData(context);
		// Set anonymous shortcuts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutUtils.createShortcuts(context, AppShortcut.ANONYMOUS_SET);
		}
	}

	public static void clearUserData(Context context) {
		PrefStore.Main pref = PrefStore.main(context);

		// unsubscribe push notification
		context.startService(UpdateDeviceTokenService.createIntent(context, false, pref.getCCOUserId()));

		// clear Region filter
		RegionOwnerFilter.getInstance(context).clearCache();

		// clear event filters
		pref.saveEventFilter(context, null, EventSource.Cisco);
		pref.saveEventFilter(context, null, EventSource.Distributor);

		// clear user session
		pref.clearUserSession();
		AuthHelper.clearUserSession(context);
		CiscoUserRepository.clearUserCache();
		// Events and promotions are clear when user logouts
		pref.setFilterChangedTimestamp(EventEntityType.CiscoEvent, new Date());
		pref.setFilterChangedTimestamp(EventEntityType.DistributorEvent, new Date());

		// clear account settings
		UserSettings.clearAll(context);

		//send empty user id to Analytics
		Analytics.setUser(context, "", "");
	}

}
