/*
 * Defines the fixed launcher shortcuts the app can publish and builds the intent each one opens.
 * Each entry carries a stable id, a label string resource and an icon resource. NORMAL_SET and
 * ANONYMOUS_SET group the entries that are published together, and CiscoPromotions belongs to
 * neither set.
 */
package com.cisco.android.shortcut;

import android.content.Intent;

import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.MenuType;

public enum AppShortcut {
    CiscoEvents("cisco_events", R.string.cisco_events, R.mipmap.ic_shortcut_cisco_events),
    CiscoPromotions("cisco_promotions", R.string.cisco_promotions, R.mipmap.ic_shortcut_promotions),
    DistiMinutes("disti_minutes", R.string.disti_minutes, R.mipmap.ic_shortcut_disti_minutes),
    DistributorEvents("distributor_events", R.string.distributor_events, R.mipmap.ic_shortcut_distributor_events),
    DistributorLocator("distributor_locator", R.string.distributor_locator, R.mipmap.ic_shortcut_distributor_locator),

    LogIn("log_in", R.string.log_in, R.mipmap.ic_shortcut_login); // used in anonymous mode

    public static final AppShortcut[] NORMAL_SET = new AppShortcut[]{
            CiscoEvents,
            DistiMinutes,
            DistributorEvents,
            DistributorLocator
    };

    public static final AppShortcut[] ANONYMOUS_SET = new AppShortcut[]{
            LogIn
    };

    /**
     * Used as the ShortcutInfo id, so two entries sharing a value would describe the same launcher
     * shortcut.
     */
    private final String id;

    /**
     * String resource used for both the short and the long label.
     */
    private final int textResId;

    private final int iconResId;

    public String getId() {
        return id;
    }

    public int getTextResId() {
        return textResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * The second parameter is the label string resource, stored as textResId.
     */
    AppShortcut(String id, int resId, int iconResId) {
        this.id = id;
        this.textResId = resId;
        this.iconResId = iconResId;
    }

    /**
     * Maps each constant to the intent the launcher fires when its shortcut is tapped. Most
     * constants delegate to a MenuType intent, while LogIn builds a bare action intent instead.
     */
    public Intent createIntent() {
        switch (this) {
            case CiscoEvents:
                return MenuType.CISCO_EVENT.createIntent();
            case CiscoPromotions:
                return MenuType.CISCO_PROMOTIONS.createIntent();
            case DistiMinutes:
                return MenuType.DISTI_MINUTES.createIntent();
            case DistributorEvents:
                return MenuType.DISTRIBUTOR_EVENT.createIntent();
            case DistributorLocator:
                return MenuType.DISTRIBUTOR_LOCATOR.createIntent();
            case LogIn:
                return new Intent("com.cisco.android.pems.intent.action.LOGIN");
            default:
                return MenuType.DEFAULT.createIntent();

        }
    }

}
