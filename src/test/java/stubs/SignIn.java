package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.SplashActivity;
import com.cisco.cia.auth.AuthHelper;
import com.cisco.cia.auth.LoginState;
import com.drarerio.android.app.lifecycle.ApplicationLifecycleHandler;
import com.drarerio.net.common.NetworkAvailability;
import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Signs a user of stubs/data.json in through the app's own sign-in flow, as the browser's redirect hands it back. */
public final class SignIn {

    private SignIn() {
    }

    /**
     * Returns once the app holds the session (tokens, CCO user id, local profile, user settings) and the splash has
     * passed on, with the terms accepted and the started screens taken off the queue.
     */
    public static void as(String user) throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent browser = null;
        for (long end = System.currentTimeMillis() + 20000; browser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            browser = shadowOf(app).getNextStartedActivity();
        }
        if (browser == null) {
            throw new IllegalStateException("The app opened no sign-in page: " + ShadowToast.getTextOfLatestToast());
        }
        splash.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect(browser.getDataString(), user)))).resume();
        PrefStore.Main prefs = PrefStore.main(app);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (splash.get().isFinishing()) {
                break;
            }
        }
        if (!user.equals(prefs.getCCOUserId()) || prefs.getLocalProfile() == null
                || !prefs.contains(PrefStore.Main.UserSettings.SETTINGS_CACHE) || !splash.get().isFinishing()) {
            throw new IllegalStateException("Sign-in of " + user + " did not complete: " + ShadowToast.getTextOfLatestToast());
        }
        splash.pause().stop().destroy();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the terms screen the first start opens
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SplashActivity.PREF_SHOW_TERMS, false).apply();
    }

    /** The disti://main?code=… redirect of a sign-in page, such as the one UserExperience.browser opens, for the user as login_hint. */
    public static String redirect(String page, String user) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(page + "&login_hint=" + user).openConnection();
        conn.setInstanceFollowRedirects(false);
        String redirect = conn.getHeaderField("Location");
        if (redirect == null) {
            throw new IllegalStateException("Sign-in page refused " + user + ": HTTP " + conn.getResponseCode());
        }
        return redirect;
    }

    /**
     * What a device gives each start of the app and Robolectric does not: Firebase started by its manifest provider,
     * a browser, and statics of a new process (the sandbox keeps them between tests, bound to an old application). Starts the
     * local server.
     */
    public static void newProcess() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        set(AuthHelper.class, "loginState", new MutableLiveData<LoginState>());
        set(PrefStore.class, "sMainPrefStore", null);
        set(PrefStore.class, "sNotificationPrefStore", null);
        set(NetworkAvailability.class, "persistentNetworkCallback", null);
        set(ApplicationLifecycleHandler.class, "isInBackground", true);
        set(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
