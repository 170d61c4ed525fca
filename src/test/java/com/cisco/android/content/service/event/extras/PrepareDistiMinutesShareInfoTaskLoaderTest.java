/*
 * Checks that PrepareDistiMinutesShareInfoTaskLoader gives no email info while no activity handles
 * mailto, and gives a subject built from the video title once one does. The local stub server is
 * started first. The mail activity and its filter are registered through Robolectric's package
 * manager shadow.
 */
package com.cisco.android.content.service.event.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.cisco.disti.data.model.DistiMinutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PrepareDistiMinutesShareInfoTaskLoaderTest {

    @Test
    public void theServersEmailTemplateIsFetchedOnlyWhenAnEmailAppExists() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DistiMinutes video = new DistiMinutes();
        video.setId(701);
        video.setTitle("Alpha: three ways to sell security");
        // Nothing answers ACTION_SENDTO with a mailto scheme yet, so the result carries no email
        // info.
        assertNull(new PrepareDistiMinutesShareInfoTaskLoader(app, video).loadInBackground().getEmailInfo());

        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // The activity must be added before its intent filter, and both are needed for a mailto
        // intent to resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        // The subject is the fixed prefix followed by the title set above.
        assertEquals("Disti Minute: Alpha: three ways to sell security",
                new PrepareDistiMinutesShareInfoTaskLoader(app, video).loadInBackground().getEmailInfo().getSubject());
    }
}
