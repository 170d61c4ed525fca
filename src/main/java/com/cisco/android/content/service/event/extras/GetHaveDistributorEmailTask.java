/*
 * Fetches email information for one id with a GET request. The query carries the first parameter,
 * the stored user id and a supported language code, and the JSON reply is wrapped in an EmailInfo.
 */
package com.cisco.android.content.service.event.extras;

import android.app.Activity;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.util.LocaleUtil;
import com.cisco.disti.data.model.EmailInfo;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.net.common.RestException;

import org.json.JSONObject;

public class GetHaveDistributorEmailTask extends ServiceTask<String, Void, EmailInfo> {

	private static final String LOG_TAG = GetHaveDistributorEmailTask.class.getSimpleName();

	public GetHaveDistributorEmailTask(Activity activity, TaskCallback<EmailInfo> callback, boolean isBlocking, int taskId) {
		super(activity, callback, isBlocking, taskId);
	}

	@Override
	protected EmailInfo doInBackground(String... params) {
		Activity activity = getActivity();
		// Callers get null here, and also when the reply is null or any exception occurs.
		if (activity == null) return null;

		EmailInfo emailInfo = null;
		JSONObject json;
		try {
			String link = "https://www.events-service.example/services3.1/rest/event/getHaveDistributorEmail?Id=%s&CCOId=%s&CultureCode=%s";
			// The cast expects a JSONObject reply; any other type throws ClassCastException, which
			// is caught below.
			json = (JSONObject) new CiscoRestConnection(getActivity()).makeHttpGet(String.format(link, params[0], PrefStore.main(getActivity()).getCCOUserId(), LocaleUtil.getSupportedLanguage(activity)));
			if(json != null)
			{
				emailInfo = new EmailInfo(json);
			}
		} catch (RestException e) {
			// Every failure, including a bad cast or an EmailInfo parsing error, goes to setError,
			// and the still-null emailInfo is returned.
			this.setError(e);
		} catch (Exception e) {
			this.setError(e);
		}
		return emailInfo;
	}
}
