/*
 * Checks two start-up paths of the application object under Robolectric. In the first, onCreate
 * migrates preferences when the stored version code is older than the build's. In the second, a
 * stored profile whose language does not match the device's leads to a user update once a screen
 * comes to the front. Both tests prepare preferences through PrefStore and then call the
 * application callbacks directly.
 */
package com.cisco.android.pems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.content.service.user.cisco.UpdateUserIntentService;
import com.cisco.android.pems.setting.TermsActivity;
import com.cisco.disti.data.model.LocalProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PEMSApplicationTest {

    @Test
    public void olderStoredVersionRunsTheMigrations() throws Exception {
        SignIn.newProcess();
        PEMSApplication app = (PEMSApplication) RuntimeEnvironment.getApplication();
        // A stored version code below BuildConfig.VERSION_CODE is what makes onCreate run the
        // migrations. The header and registration id are planted so their removal can be checked,
        // and the user id so it can be shown to survive.
        PrefStore.main(app).edit().putLong("appVersionCode", 500021L).putString("loginRawHeader", "h")
                .putString("gcm_regId", "r").putString("ccoIdPref", "jdoe").apply();

        app.onCreate();

        PrefStore.Main prefs = PrefStore.main(app);
        assertFalse(prefs.contains("loginRawHeader"));
        assertFalse(prefs.contains("gcm_regId"));
        assertEquals("jdoe", prefs.getCCOUserId());
        assertEquals(BuildConfig.VERSION_CODE, prefs.getAppVersionCode());
    }

    /** Turkish is not among the supported languages, so the profile is updated to English. */
    @Test
    @Config(qualifiers = "tr")
    public void profileInAnotherLanguageIsUpdatedWhenAScreenComesToTheFront() throws Exception {
        SignIn.as("jdoe");
        PEMSApplication app = (PEMSApplication) RuntimeEnvironment.getApplication();
        LocalProfile profile = PrefStore.main(app).getLocalProfile();
        profile.setCultureCode("de");
        PrefStore.main(app).saveLocalProfile(profile);
        // Hiding the UI first makes the next activity count as coming to the front, which is the
        // moment the test expects the language check to run.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

        Robolectric.buildActivity(TermsActivity.class).setup();

        Intent update = StartFlowTest.startedService(UpdateUserIntentService.class);
        // The started intent is replayed through the service itself, and settle then polls until
        // the stored culture code reads en.
        Robolectric.buildIntentService(UpdateUserIntentService.class, update).create().startCommand(0, 1);
        StartFlowTest.settle(() -> "en".equals(PrefStore.main(app).getLocalProfile().getCultureCode()) ? true : null);
    }
}
