/*
 * Sends the local profile to the user-update endpoint, merges selected fields from the reply into
 * it, saves it through PrefStore, and registers the user with Analytics.
 */
package com.cisco.disti.data.remote.service;

import android.content.Context;
import android.text.TextUtils;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.BaseService;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.android.serialize.JSONUtils;
import com.drarerio.net.common.RestException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends BaseService {

    private static final String LOG_TAG = "UserService";

    public UserService(Context context) {
        super(context);
    }

    public void authenticate(LocalProfile profile) throws JSONException, RestException {

        final PrefStore.Main prefStore = PrefStore.main(mContext);

        JSONObject params = profile.toJSONObjectForUpdate();

        CiscoRestConnection conn = new CiscoRestConnection(mContext);
        JSONObject response = (JSONObject) conn.makeHttpPost(
                "https://www.events-hub.example/services3.1/rest/cisco_user/UpdateUser", params);

        // When a response exists, isCiscoEmployee and countryId are always overwritten, falling
        // back to false and 0 if absent. When there is no response, the unchanged profile is still
        // saved.
        if (response != null) {
            profile.setIsCiscoEmployee(JSONUtils.optBoolean(response, "isCiscoEmployee", false));
            profile.setCountryId(JSONUtils.optLong(response, "countryId", 0L));
            String cCOUserId = JSONUtils.optString(response, "cCOUserId");
            // The id is replaced only by a non-empty value, so a reply without one does not clear
            // an id the profile already holds.
            if (!TextUtils.isEmpty(cCOUserId)) {
                profile.setCCOUserId(cCOUserId);
            }
        }

        prefStore.saveLocalProfile(profile);

        // This runs after the save, so Analytics gets the id the reply may have just set.
        Analytics.setUser(mContext, profile.getCCOUserId(), profile.getEmail());
    }
}
