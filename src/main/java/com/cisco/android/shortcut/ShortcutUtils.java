/*
 * Publishes AppShortcut entries as the app's dynamic launcher shortcuts through the system
 * ShortcutManager. createShortcuts converts each entry into a ShortcutInfo and replaces the whole
 * dynamic set, or clears the set when given no entries.
 */
package com.cisco.android.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

public final class ShortcutUtils {
    private ShortcutUtils() {
        // prevent initialization
    }

    public static void createShortcuts(Context context, AppShortcut... shortcuts) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // An empty argument list clears every dynamic shortcut, so a call with no entries is how
        // shortcuts get removed.
        if (shortcuts.length == 0) {
            shortcutManager.removeAllDynamicShortcuts();
        } else {
            ArrayList<ShortcutInfo> shortcutInfoList = convertToShortcutInfoList(context, shortcuts);
            if (shortcutInfoList.size() > 0) {
                // setDynamicShortcuts replaces the existing dynamic set rather than adding to it,
                // so entries missing from this call disappear.
                shortcutManager.setDynamicShortcuts(shortcutInfoList);
            }
        }
    }

    /**
     * Always publishes NORMAL_SET, whatever any setting says; ANONYMOUS_SET has to be passed to
     * createShortcuts directly.
     */
    public static void createShortcutsBySettings(Context context) {
        createShortcuts(context, AppShortcut.NORMAL_SET);
    }

    private static ArrayList<ShortcutInfo> convertToShortcutInfoList(Context context, AppShortcut[] shortcuts) {
        ArrayList<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        for (AppShortcut shortcut: shortcuts) {
            Intent intent = shortcut.createIntent();

            // One string resource fills both labels, and the intent from createIntent is what the
            // launcher starts.
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, shortcut.getId())
                    .setShortLabel(context.getString(shortcut.getTextResId()))
                    .setLongLabel(context.getString(shortcut.getTextResId()))
                    .setIcon(Icon.createWithResource(context, shortcut.getIconResId()))
                    .setIntent(intent)
                    .build();
            shortcutInfoList.add(shortcutInfo);
        }

        return shortcutInfoList;
    }
}
