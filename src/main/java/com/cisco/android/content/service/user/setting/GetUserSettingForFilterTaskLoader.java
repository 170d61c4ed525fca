/*
 * Loader that refreshes community settings and then the user's settings, in that order, on a
 * background thread. The first failure stops the sequence and is stored with setException, and the
 * result is always null.
 */
package com.cisco.android.content.service.user.setting;

import android.content.Context;

import com.cisco.android.content.BaseOnlineAsyncTaskLoader;
import com.cisco.disti.data.constant.SettingType;
import com.cisco.disti.data.remote.service.SettingService;
import com.cisco.disti.data.remote.service.UserSettingService;

public class GetUserSettingForFilterTaskLoader extends BaseOnlineAsyncTaskLoader<Void> {

    public GetUserSettingForFilterTaskLoader(Context context) {
        super(context);
    }

    @Override
    public Void loadInBackground() {
        try {
            SettingService service = new SettingService(getContext());
            // If this call throws, getUserSetting below is never reached.
            service.getSettings(true, SettingType.Community);

            UserSettingService userSettingService = new UserSettingService(getContext());
            userSettingService.getUserSetting();
        } catch (Exception e) {
            setException(e);
            return null;
        }
        return null;
    }

}
