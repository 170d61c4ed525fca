/*
 * Events screen that reports the distributor event menu type; createIntent builds its launch
 * intent with the past-event flag as a boolean extra.
 */
package com.cisco.android.pems.event;

import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.MenuType;

public class DistributorEventsActivity extends EventsActivity {

    public static Intent createIntent(Context context, boolean isPastEvent) {
        return new Intent(context, DistributorEventsActivity.class)
                .putExtra(EventIntentExtras.IS_PAST_EVENT, isPastEvent);
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.DISTRIBUTOR_EVENT;
    }

}
