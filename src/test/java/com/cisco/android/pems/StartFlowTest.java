/*
 * Drives SplashActivity through the start of the app: the version check and its dialogs, the
 * network check, and sign-in through a browser page whose redirect comes back as a new intent. It
 * also covers the terms screen, a start with a stored but expired session, and the push token
 * update. Each test begins from SignIn.newProcess in start() and launches the splash. It then uses
 * settle to run the main looper until background work yields the next dialog, started activity or
 * stored value. PEMSApplicationTest reuses startedService and settle.
 */
package com.cisco.android.pems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.setting.TermsActivity;
import com.cisco.cia.Constants;
import com.cisco.cia.auth.cloudsso.CloudSSOConstants;
import com.cisco.disti.push.PEMSMessagingService;
import com.cisco.disti.push.UpdateDeviceTokenService;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SignIn;

/** The start: version check, sign-in through the redirect, terms, and a start with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    private Application app;

    @Before
    public void start() throws Exception {
        SignIn.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void upgradeThatCanWaitGoesOnWithNotNow() throws Exception {
        // Lowering the installed version name below the version the server offers makes the splash
        // show the upgrade dialog, here with a not-now button.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.4.0";
        launch(launcher());
        AlertDialog dialog = settle(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(text(dialog).contains("Version 5.5.1 is available"));
        // Choosing not now lets the start go on, so the next started activity is the sign-in page
        // in the browser.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Intent browser = settle(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(browser.getDataString().startsWith("https://sso.disti.example/as/authorization.oauth2?client_id="));
    }

    @Test
    public void upgradeDueNowOffersOnlyUpdateWhichOpensTheDownloadLink() throws Exception {
        // An even older version name gives the update-only dialog, whose negative button is
        // hidden.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.9.0";
        SplashActivity splash = launch(launcher()).get();
        AlertDialog dialog = settle(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, so the started activity and the finishing state can
        // be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse("https://www.events-portal.example/download/app"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheErrorAndCloses() throws Exception {
        // With no active network the splash shows the no-connection message, and it closes once
        // that dialog is dismissed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(launcher()).get();
        Dialog dialog = settle(ShadowDialog::getLatestDialog);
        assertEquals("No internet connection.", text(dialog));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartSignsInThroughTheSignInPageThenTermsOpenTheEventsList() throws Exception {
        ActivityController<SplashActivity> splash = launch(launcher());
        Intent browser = settle(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Before sign-in the only published shortcut is the log-in one.
        assertEquals("[log_in]", shortcutIds());
        // The redirect comes back as a new intent to the paused splash, as a browser would deliver
        // it, and SignIn.redirect builds it from the page the app opened.
        splash.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(SignIn.redirect(browser.getDataString(), "mweber")))).resume();

        Intent terms = settle(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        PrefStore.Main prefs = PrefStore.main(app);
        // Sign-in stores the profile as JSON, the user id and the settings cache.
        JSONObject profile = new JSONObject(prefs.getString("userProfilePref"));
        assertEquals("mweber", prefs.getCCOUserId());
        assertEquals(201, profile.getLong("countryId"));
        assertTrue(profile.getBoolean("isCiscoEmployee"));
        assertTrue(prefs.contains(PrefStore.Main.UserSettings.SETTINGS_CACHE));
        String stored = app.getSharedPreferences("CIA", Context.MODE_PRIVATE).getString("access_token", "");
        // The stored access token must not have the form of 32 lowercase hex characters.
        assertFalse(stored.matches("[0-9a-f]{32}"));
        // After sign-in the log-in shortcut gives way to four shortcuts to content screens.
        assertEquals("[cisco_events, disti_minutes, distributor_events, distributor_locator]", shortcutIds());

        // Accepting the terms clears the show-terms flag and opens the events list.
        Robolectric.buildActivity(TermsActivity.class, terms).setup().get().findViewById(R.id.terms_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SplashActivity.PREF_SHOW_TERMS, true));
        assertEquals("com.cisco.android.pems.event.CiscoEventsActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInShowsNotAuthorized() throws Exception {
        ActivityController<SplashActivity> splash = launch(launcher());
        Uri page = settle(() -> shadowOf(app).getNextStartedActivity()).getData();
        // This redirect keeps the state of the page the app opened but carries a refused code, so
        // the splash shows the not-authorized toast and finishes.
        splash.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("disti://main?code=refused&state=" + page.getQueryParameter("state")))).resume();
        settle(() -> splash.get().isFinishing() ? true : null);
        assertEquals(app.getString(R.string.cisco_message_not_authorized), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeFromASignInTheAppDidNotStartIsNotExchanged() throws Exception {
        // Builds a redirect for a sign-in page with a state the app never issued. Launched cold
        // with it, the app must store no token and open its own sign-in page instead.
        String forged = SignIn.redirect(Constants.AUTHORIZATION_PROD + "?" + Constants.CLIENT_ID_PARAM + CloudSSOConstants.CLIENT_ID
                + Constants.RESPONSE_TYPE_PARAM + "code" + Constants.REDIRECT_URI_PARAM + "disti://main" + Constants.STATE_PARAM + "forged", "mweber");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(forged)));

        Intent next = settle(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(String.valueOf(next.getDataString()).startsWith(Constants.AUTHORIZATION_PROD));
        assertFalse(app.getSharedPreferences("CIA", Context.MODE_PRIVATE).contains("access_token"));
    }

    @Test
    public void secondStartRefreshesTheExpiredTokenAndOpensTheEventsList() throws Exception {
        SignIn.as("jdoe");
        String token = app.getSharedPreferences("CIA", Context.MODE_PRIVATE).getString("access_token", null);
        // A zero auth date makes the stored token count as expired, so the start must obtain a new
        // one before it opens the events list.
        app.getSharedPreferences("CIA", Context.MODE_PRIVATE).edit().putLong("auth_date", 0).commit();

        launch(launcher());
        Intent next = settle(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("com.cisco.android.pems.event.CiscoEventsActivity", next.getComponent().getClassName());
        assertNotEquals(token, app.getSharedPreferences("CIA", Context.MODE_PRIVATE).getString("access_token", null));
    }

    @Test
    public void newDeviceTokenIsSentForTheSignedInUser() throws Exception {
        SignIn.as("jdoe");
        // A new push token arrives while a user is signed in; it must be stored and sent with that
        // user's id.
        Robolectric.buildService(PEMSMessagingService.class).create().get().onNewToken("token-2");

        Intent update = startedService(UpdateDeviceTokenService.class);
        assertEquals("jdoe", update.getStringExtra("ccoUserId"));
        assertEquals("token-2", PrefStore.main(app).getString(PrefStore.Main.NOTIFICATION_TOKEN));
    }

    /** The next service the app started of this class (others, like analytics, are passed over). */
    static Intent startedService(Class<?> service) {
        // Pulls started services off the shadow's queue and drops each one of another class, until
        // one matches or the queue is empty. Dropped intents are gone for later calls.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        // A null intent after the loop means the queue ran out without a match.
        assertNotNull(service.getSimpleName() + " not started", intent);
        return intent;
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * setup takes the activity through creation to resumed and visible, so the splash begins its
     * start work at once.
     */
    private static ActivityController<SplashActivity> launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** Ids of the app's shortcuts, each of which must open a screen of the app. */
    private String shortcutIds() {
        Set<String> ids = new TreeSet<>();
        // The TreeSet sorts the ids, so the returned string is stable, for example [log_in] before
        // sign-in.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            // Fails with the shortcut's id when no activity resolves its intent.
            assertNotNull(shortcut.getId(), app.getPackageManager().resolveActivity(shortcut.getIntent(), 0));
            ids.add(shortcut.getId());
        }
        return ids.toString();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper and waits for the app's background work until the value is there (10 s at most). */
    static <T> T settle(Callable<T> value) throws Exception {
        // Polls every 50 ms for up to 10 s. Each pass idles the main looper to run posted work and
        // then asks the callable. A null result means not yet, so callers turn false into null, as
        // in cond ? true : null.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("the app did not get there in 10 s");
    }
}
