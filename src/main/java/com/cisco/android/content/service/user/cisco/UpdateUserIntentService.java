/*
 * Pushes the stored user profile to the server after setting its culture code to the device's
 * current supported language. The profile is saved locally before the POST, so the local copy
 * changes even if the request fails. Any exception is only logged through Analytics.
 */
package com.cisco.android.content.service.user.cisco;

import android.app.IntentService;
import android.content.Intent;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.remote.CiscoRestConnection;

public class UpdateUserIntentService extends IntentService {

    public UpdateUserIntentService() {
        super("UpdateUserIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            PrefStore.Main mainPrefs = PrefStore.main(this);
            LocalProfile profile = mainPrefs.getLocalProfile();
            //update language to current language
            profile.setCultureCode(LocaleUtil.getSupportedLanguage(this));
            mainPrefs.saveLocalProfile(profile);

            String url = "https://www.partner-portal.example/services3.1/rest/cisco_user/UpdateUser";
            CiscoRestConnection connection = new CiscoRestConnection(this);
            // The body comes from toJSONObjectForUpdate, so it carries the culture code set just
            // above.
            connection.makeHttpPost(url, profile.toJSONObjectForUpdate());
        } catch (Exception e) {
            Analytics.logError(getClass().getSimpleName(), "Cannot update user.", e);
        }
    }

}
