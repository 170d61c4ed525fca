/*
 * Holds a fixed OS platform label and the running device's release version string, which is read
 * once when the interface initializes.
 */
package com.cisco.disti.data.constant;

import android.os.Build;

public interface Device
{
    String OS_PLATFORM = "Android";
    String OS_VERSION = Build.VERSION.RELEASE;
}
