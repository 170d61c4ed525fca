package com.drarerio.android.app.lifecycle.battery;

import android.content.Intent;

/**
 * Used in conjunction with BatteryHandler to be notified when battery status changes are detected.
 */
public interface ActivityBatteryCallbacks {
    /**
     * @param batteryStatusIntent The original Intent from the battery status change broadcast
     */
    void onValidateBatteryStatus(Intent batteryStatusIntent);
}
