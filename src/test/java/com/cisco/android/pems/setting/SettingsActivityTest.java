/*
 * Drives the settings screen through its preference fragment. One test turns quiet time on with
 * start 22 and end 7. It then drops the cached settings, fetches them from the service again, and
 * expects a newly opened screen to show the same values. Another test runs with no session and
 * expects a "Please sign in." dialog, with quiet time still off both on screen and in
 * UserSettings. The last test checks the version, about and terms entries. It then expects log out
 * to clear the stored user, the profile and the "CIA" preferences, to start an unsubscribe through
 * UpdateDeviceTokenService, and to return through the splash screen to a sign-in page.
 */
package com.cisco.android.pems.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.BuildConfig;
import com.cisco.android.pems.R;
import com.cisco.android.pems.SplashActivity;
import com.cisco.disti.data.model.cache.UserSettings;
import com.cisco.disti.data.remote.service.UserSettingService;
import com.cisco.disti.push.UpdateDeviceTokenService;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.LocalServer;
import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks the condition every 20 ms and idles the main looper between checks. It fails with
     * "timed out" after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Every call creates and sets up a new SettingsActivity, so a second call shows values that
     * are loaded again rather than the state of the first screen. The fragment is found by the id
     * of the container it was added to.
     */
    private static SettingsActivity.SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.list_container);
    }

    @Test
    public void quietTimeIsSentAndShownAgainAfterARestart() throws Exception {
        SignIn.as("jdoe");
        SettingsActivity.SettingsFragment settings = open();
        SwitchPreferenceCompat quiet = settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME);
        ListPreference start = settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_START);
        ListPreference end = settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_END);
        quiet.performClick();
        waitFor(quiet::isChecked);
        // callChangeListener only passes the value to the preference's listener and does not store
        // it. The value is expected to show up on the preference afterwards, so getValue is
        // polled.
        start.callChangeListener("22");
        waitFor(() -> "22".equals(start.getValue()));
        end.callChangeListener("7");
        waitFor(() -> "7".equals(end.getValue()));

        // A new process reads the settings the server keeps, as at sign-in.
        PrefStore.main(app).edit().remove(PrefStore.Main.UserSettings.SETTINGS_CACHE).commit();
        // Both the stored cache entry and the in-memory instance are cleared, so the settings
        // cannot come back from local state.
        UserSettings.clearInstance();
        // Fetching from the service before reopening means the assertions below check what the
        // server kept, not what this process still holds.
        new UserSettingService(app).getUserSetting();
        settings = open();
        assertTrue(((SwitchPreferenceCompat) settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME)).isChecked());
        assertEquals("22", ((ListPreference) settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_START)).getValue());
        assertEquals("7", ((ListPreference) settings.findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME_END)).getValue());
    }

    @Test
    public void quietTimeTheServerRefusesStaysAsItWas() throws Exception {
        // The session and all stored user settings are cleared, so the click happens with no
        // signed-in user. The refused change has to leave both the switch and UserSettings off.
        LocalServer.start();
        PrefStore.main(app).clearUserSession();
        UserSettings.clearAll(app);
        SwitchPreferenceCompat quiet = open().findPreference(PrefStore.Main.UserSettings.KEY_PUSH_QUIET_TIME);
        quiet.performClick();
        // The dialog may appear after the click returns, so the latest dialog is polled until it
        // is an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Please sign in.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(quiet.isChecked());
        assertFalse(UserSettings.getInstance(app).isEnableQuiet());
    }

    @Test
    public void entriesOpenAndLogOutEndsTheSessionAndReturnsToSignIn() throws Exception {
        SignIn.as("jdoe");
        PrefStore.main(app).edit().putString(PrefStore.Main.NOTIFICATION_TOKEN, "device-1").commit();
        SettingsActivity.SettingsFragment settings = open();
        // The version entry's summary must equal the build's version name.
        assertEquals(BuildConfig.VERSION_NAME, settings.findPreference(PrefStore.Main.UserSettings.KEY_APP_VERSION).getSummary());
        settings.findPreference(PrefStore.Main.UserSettings.KEY_ABOUT).performClick();
        assertEquals(PlainViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findPreference(PrefStore.Main.UserSettings.KEY_TERMS).performClick();
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        WebView text = Robolectric.buildActivity(TermsActivity.class, terms).setup().get().findViewById(R.id.terms_webView);
        // The terms text is checked through the data last passed to loadDataWithBaseURL, using a
        // phrase it must contain.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("information it shows for your own"));

        // Clearing the recorded services first means the queue read below holds only services
        // started by log out.
        shadowOf(app).clearStartedServices();
        settings.findPreference(PrefStore.Main.UserSettings.KEY_LOG_OUT).performClick();
        assertNull(PrefStore.main(app).getCCOUserId());
        assertNull(PrefStore.main(app).getLocalProfile());
        assertTrue(app.getSharedPreferences("CIA", 0).getAll().isEmpty());
        Intent unsubscribe = shadowOf(app).getNextStartedService();
        // Log out may start other services as well, so the queue is read until the
        // UpdateDeviceTokenService intent turns up.
        while (!UpdateDeviceTokenService.class.getName().equals(unsubscribe.getComponent().getClassName())) {
            unsubscribe = shadowOf(app).getNextStartedService();
        }
        // The default is true, so a missing extra fails this check. Only an explicit false,
        // meaning unsubscribe, for the signed-in user's id passes.
        assertFalse(unsubscribe.getBooleanExtra("subscribe", true));
        assertEquals("jdoe", unsubscribe.getStringExtra("ccoUserId"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, restart).setup();
        // The splash screen moves on asynchronously. peekNextStartedActivity leaves the intent
        // queued while the test waits for one whose data host is the sign-in host.
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getData() != null && "sso.disti.example".equals(next.getData().getHost());
        });
    }
}
