/*
 * Uploads the user's settings through UserSettingService on the IntentService worker thread.
 * createIntent builds the start Intent, which carries no extras. JSON, service and REST exceptions
 * are dropped, so a failed upload leaves no trace. Other exception types are not caught here.
 */
package com.cisco.android.content.service.user.setting;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.cisco.android.pems.util.PEMSServiceException;
import com.cisco.disti.data.remote.service.UserSettingService;
import com.drarerio.net.common.RestException;

import org.json.JSONException;

public class UpdateUserSettingsIntentService extends IntentService {

    private static final String LOG_TAG = UpdateUserSettingsIntentService.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, UpdateUserSettingsIntentService.class);
    }

    public UpdateUserSettingsIntentService() {
        super(UpdateUserSettingsIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserSettingService settingService = new UserSettingService(this);
        try {
            settingService.updateUserSettings();
        } catch (JSONException | PEMSServiceException | RestException e) {
            //ignored
        }
    }

}
