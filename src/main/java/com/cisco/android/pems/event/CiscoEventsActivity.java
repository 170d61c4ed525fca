/*
 * Provides an EventsActivity for Cisco events. Its intent factory defaults to current (not past)
 * events, and it reports CISCO_EVENT as its menu type.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.MenuType;

public class CiscoEventsActivity extends EventsActivity {

    public static Intent createIntent(Context context) {
        return createIntent(context, false);
    }

    public static Intent createIntent(Context context, boolean isPastEvent) {
        return new Intent(context, CiscoEventsActivity.class).putExtra(EventIntentExtras.IS_PAST_EVENT, isPastEvent);
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.CISCO_EVENT;
    }

}
