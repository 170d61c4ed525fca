/*
 * Fetches the app version check from AppService on a loader thread. Any exception is stored
 * through setException, and the loader returns null in its place.
 */
package com.cisco.android.content.service.app;

import android.content.Context;

import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.disti.data.remote.service.AppService;

import org.json.JSONObject;

public class CheckAppVersionTaskLoader extends BaseOnlineAsyncTaskLoader<JSONObject> {
    public CheckAppVersionTaskLoader(final Context context) {
        super(context);
    }

    @Override
    public JSONObject loadInBackground() {
        try {
            return new AppService(getContext()).checkAppVersion();
        } catch (final Exception e) {
            setException(e);
            return null;
        }
    }
}
