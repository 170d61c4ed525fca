/*
 * Registers the current user as an attendee of the event whose id is the first parameter. It posts
 * user id, culture code, event id, platform name, OS version and device model as JSON. The task is
 * always non-blocking because the constructor passes false, and it produces no result value.
 */
package com.cisco.android.content.service.event.extras;

import android.app.Activity;
import android.os.Build;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.pems.R;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.constant.Device;
import com.cisco.disti.data.remote.CiscoRestConnection;

import org.json.JSONObject;

public class RegisterAttendeeTask extends ServiceTask<Long, Void, Void> {

	private static final String LOG_TAG = RegisterAttendeeTask.class.getSimpleName();

	public RegisterAttendeeTask(Activity activity, TaskCallback<Void> callback, int taskId) {
		super(activity, callback, false, taskId);
	}

	@Override
	protected Void doInBackground(Long... params) {
		Activity activity = getActivity();
		// Without an activity there is no context for preferences or language, so nothing is sent
		// and no error is set.
		if (activity == null) return null;

		String cCoId = PrefStore.main(getActivity()).getCCOUserId();
		Long id = params[0];
		String language = LocaleUtil.getSupportedLanguage(activity);
		String osPlatform = "Android";
		String deviceType = Build.MODEL;

		try {
			JSONObject json = new JSONObject()
			.put("cCOUserId", cCoId)
			.put("cultureCode", language)
			.put("eventId", id)
			.put("osPlatform", osPlatform)
			.put("osVersion", Device.OS_VERSION)
			.put("deviceModel", deviceType);

			new CiscoRestConnection(getActivity()).makeHttpPost("https://www.events-service.example/services3.1/rest/event/registerAttendee", json);
		}
		catch (Exception e) {
			// The caught exception is dropped, so the caller only sees this localized message
			// whatever failed, including JSON building.
			this.setError(getActivity().getString(R.string.m047));
		}
		return null;
	}
}
