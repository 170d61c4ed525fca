/*
 * Uploads a local video, given as an event id and content URI, to the event service in the
 * background after checking its file extension. The task yields no value. A check or upload
 * failure is reported through setError, either as a localized message or with the caught exception
 * attached.
 */
package com.cisco.android.content.service.event.extras;

import android.app.Activity;
import android.net.Uri;

import com.cisco.android.content.service.ServiceTask;
import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.pems.R;
import com.cisco.disti.data.remote.service.EventService;
import com.drarerio.net.common.MimeTypeUtils;
import com.drarerio.net.common.RestException;

import java.util.Locale;

public class UploadVideoTask extends ServiceTask<UploadVideoTask.Input, Void, Void> {
	private static final String LOG_TAG = UploadVideoTask.class.getSimpleName();

	public static class Input {
		private final long eventId;
		private final Uri uri;

		public Input(long eventId, Uri uri) {
			this.eventId = eventId;
			this.uri = uri;
		}

		public long getEventId() {
			return eventId;
		}

		public Uri getUri() {
			return uri;
		}
	}


	public UploadVideoTask(Activity activity, TaskCallback<Void> callback, boolean isBlocking, int taskId) {
		super(activity, callback, isBlocking, taskId);
	}

	@Override
	protected Void doInBackground(Input... params) {
		Activity activity = getActivity();
		// Only the first Input is used, and a missing activity or input ends the task without
		// setting an error.
		if (activity == null || params == null || params.length < 1) return null;

		long eventId = params[0].eventId;
		Uri videoUri = params[0].uri;

		// Check videoUri extension is supported or not.
		if (activity.getContentResolver() == null) {
			this.setError(activity.getString(R.string.m027));
			return null;
		}

		// The extension is resolved from the URI with the activity as context; null means it could
		// not be determined and is reported like an unreadable file.
		String type = MimeTypeUtils.getFileExtension(videoUri, activity);
		if (type == null) {
			this.setError(activity.getString(R.string.m027));
			return null;
		}

		type = type.toLowerCase(Locale.ENGLISH);
		// Lowercasing makes "MP4" pass as "mp4", while an extension such as "mov" is rejected with
		// its own message.
		if (!type.endsWith("mp4") && !type.endsWith("m4v")) {
			this.setError(activity.getString(R.string.m023));
			return null;
		}

		try {
			new EventService(activity).uploadVideo(eventId, videoUri);
		} catch (OutOfMemoryError e) {
			// Running out of memory during the upload is reported with the same message as a
			// generic failure but with the error attached, while REST errors are passed on as they
			// are.
			this.setError(e, activity.getString(R.string.m027));
		} catch (RestException e) {
			this.setError(e);
		} catch (Exception e) {
			this.setError(activity.getString(R.string.m027));
		}
		return null;
	}
}
