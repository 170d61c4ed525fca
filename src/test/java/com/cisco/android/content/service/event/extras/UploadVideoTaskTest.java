/*
 * Checks the video type check of UploadVideoTask. A picked .avi file fails with the m023 message,
 * while an upper-case .M4V file gets past that check. uploadError runs the task and pumps the main
 * looper until a callback records a result or ten seconds pass.
 */
package com.cisco.android.content.service.event.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.cisco.android.content.service.TaskCallback;
import com.cisco.android.pems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoTaskTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void onlyMp4AndM4vFilesGoPastTheTypeCheck() throws Exception {
        assertEquals(activity.getString(R.string.m023), uploadError("file:///sdcard/Movies/keynote.avi"));
        // Accepted whatever the case; this file then fails only because no such file can be read.
        assertNotEquals(activity.getString(R.string.m023), uploadError("file:///sdcard/Movies/KEYNOTE.M4V"));
    }

    private String uploadError(String picked) throws Exception {
        // The one-element array lets the anonymous callback store its result; it stays null until
        // a callback runs.
        String[] error = new String[1];
        new UploadVideoTask(activity, new TaskCallback<Void>() {
            @Override
            public void onTaskComplete(Void result, int taskId) {
                // Success is recorded as the string none, so it differs from both null and any
                // error message.
                error[0] = "none";
            }

            @Override
            public void onTaskError(Exception e) {
                // String.valueOf turns a null message into the text null, which still ends the
                // wait.
                error[0] = String.valueOf(e.getMessage());
            }
        }, false, 2).execute(new UploadVideoTask.Input(2001, Uri.parse(picked)));
        // The main looper is idled every 20 ms so callbacks posted to it are delivered. After
        // 10000 ms the loop stops and null is returned.
        for (long end = System.currentTimeMillis() + 10000; error[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return error[0];
    }
}
