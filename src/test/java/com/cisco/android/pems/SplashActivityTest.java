/*
 * Checks that the launcher entry of the package leads to SplashActivity under the PEMSApplication
 * class, and that the splash shows its progress bar when started with that intent.
 */
package com.cisco.android.pems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherIntentStartsSplashUnderTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PEMSApplication);

        // Null here would mean no activity of the package carries the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.progressBar));
    }
}
