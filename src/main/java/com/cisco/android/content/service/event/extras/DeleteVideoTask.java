/*
 * Deletes video files of an event on the remote service in the background. It posts a JSON body
 * holding the stored user id, the event id from the first parameter and the numeric file ids
 * parsed from the second. The task returns true once the POST returns without throwing. REST
 * failures are recorded through setError and JSON failures are logged, and both yield false.
 */
package com.cisco.android.content.service.event.extras;

import android.app.Activity;

import com.cisco.analytics.Analytics;
import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.net.common.RestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteVideoTask extends ServiceTask<String, Void, Boolean> {

	private static final String LOG_TAG = DeleteVideoTask.class.getSimpleName();

	public DeleteVideoTask(Activity activity, TaskCallback<Boolean> callback, boolean isBlocking, int taskId) {
		super(activity, callback, isBlocking, taskId);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Activity activity = getActivity();
		// Without an activity there is no context for preferences or the connection, so the task
		// reports failure and never calls the service.
		if (activity == null) return false;
		
		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("cCOUserId", PrefStore.main(activity).getCCOUserId());
			paramObj.put("eventId", params[0]);

			String fileIds = params[1];
			if (fileIds != null)
			{
				// A comma list such as "12,34" becomes the JSON array [12, 34]; a null second
				// parameter leaves fileIds out of the body.
				String[] ids = fileIds.split(",");
				JSONArray ja = new JSONArray();
				// A string made only of commas splits to an empty array, and then no fileIds key
				// is sent.
				if (ids.length > 0)
				{
					for (String id : ids)
					{
						ja.put(Long.valueOf(id));
					}
					paramObj.put("fileIds", ja);
				}
			}
			new CiscoRestConnection(activity).makeHttpPost("https://www.events-service.example/services3.1/rest/event/deleteVideoFiles", paramObj);
			return true;
		} catch (RestException e) {
			this.setError(e);
		} catch (JSONException e) {
			Analytics.logError(LOG_TAG, "Cannot delete video.", e);
		}
		return false;
	}
}
