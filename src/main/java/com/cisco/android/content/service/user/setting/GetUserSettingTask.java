/*
 * ServiceTask that fetches the user's settings through UserSettingService on a background thread,
 * using the task's activity as Context. Any exception is passed to setError rather than thrown,
 * and the result is always null.
 */
package com.cisco.android.content.service.user.setting;

import android.app.Activity;

import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.disti.data.remote.service.UserSettingService;

public class GetUserSettingTask extends ServiceTask<Void, Void, Void> {

    private static final String LOG_TAG = GetUserSettingTask.class.getSimpleName();

    public GetUserSettingTask(Activity activity, TaskCallback<Void> callback, boolean showBusyView, int requestCode) {
        super(activity, callback, showBusyView, requestCode);
    }

    @Override
    protected Void doInBackground(Void... args) {
        Activity activity = getActivity();
        // With no activity there is no Context, so the fetch is skipped without recording an
        // error.
        if (activity == null) {
            return null;
        }

        try {
            UserSettingService service = new UserSettingService(activity);
            service.getUserSetting();
        } catch (Exception e) {
            setError(e);
        }
        return null;
    }
}
