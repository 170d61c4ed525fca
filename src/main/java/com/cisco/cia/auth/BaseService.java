/*
 * Keeps the application context of whatever context it is given, so a long-lived service does not
 * hold an activity.
 */
package com.cisco.cia.auth;

import android.content.Context;

import androidx.annotation.NonNull;

public class BaseService {

    private final Context mContext;

    @SuppressWarnings({"WeakerAccess", "CopyConstructorMissesField"})
    public BaseService(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public Context getContext() {
        return mContext;
    }

}
