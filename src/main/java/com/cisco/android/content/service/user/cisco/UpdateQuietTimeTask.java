/*
 * Sends a user's quiet-time window to the server as one JSON POST on a ServiceTask background
 * thread. The constructor fixes the user id and the start and end strings, while the enable flag
 * arrives as the first execute argument. Any exception from building or sending the request goes
 * to setError instead of being thrown, and the result is always null.
 */
package com.cisco.android.content.service.user.cisco;

import android.app.Activity;

import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.disti.data.remote.CiscoRestConnection;

import org.json.JSONObject;

public class UpdateQuietTimeTask extends ServiceTask<Boolean, Void, Void> {

    private static final String LOG_TAG = UpdateQuietTimeTask.class.getSimpleName();

    private final String userId;
    private final String mStartTime;
    private final String mEndTime;

    public UpdateQuietTimeTask(Activity activity, TaskCallback<Void> callback, boolean showBusyView, int requestCode, String userId, String startTime, String endTime) {
        super(activity, callback, showBusyView, requestCode);

        this.userId = userId;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    protected Void doInBackground(Boolean... enables) {
        Activity activity = getActivity();
        // Without an activity there is no Context for the connection, so nothing is sent and no
        // error is recorded.
        if (activity == null) {
            return null;
        }
        // execute must be given at least one Boolean; only the first is read.
        boolean enable = enables[0];

        try {
            // The start and end strings are sent exactly as passed, under the UTC-named keys, with
            // no conversion here.
            JSONObject json = new JSONObject();
            json.put("cCOId", userId);
            json.put("isEnable", enable);
            json.put("quietTimeStartUTC", mStartTime);
            json.put("quietTimeEndUTC", mEndTime);

            String url = "https://www.partner-portal.example/services3.1/rest/cisco_user/updatequiettime";

            CiscoRestConnection connection = new CiscoRestConnection(activity);
            connection.makeHttpPost(url, json);
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }
}
