package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Process;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cisco.android.pems.R;
import com.cisco.cia.Constants;
import com.cisco.disti.push.PEMSMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric as a device would, from the manifest's launcher intent, and reads user
 * actions from standard input, one a line:
 * <pre>
 *   tap &lt;text or id name&gt;[#n]    hold &lt;text or id name&gt;[#n]    type &lt;id name&gt; &lt;text&gt;    key &lt;key&gt;
 *   back    drawer &lt;entry text&gt;[#n]    menu &lt;item id name or title&gt;    scroll [&lt;id name&gt;]    pick &lt;path&gt;
 *   home    launch    shortcut &lt;id&gt;    locale &lt;language&gt;    wait &lt;seconds&gt;
 *   push key=value key="a value" ...   open-notification      shot &lt;file.png&gt;      quit
 * </pre>
 * Arguments --user NAME --password SECRET fill in the sign-in page's form.
 * After each action it lets the app settle (main looper, background threads, activities and services the app
 * started, finished activities) and prints the screen: "== &lt;activity&gt;", then each text shown, one a line; a web
 * view, which Robolectric doesn't draw, as the text of the HTML it was given or "web: &lt;url&gt;" for a page it loads.
 * The device's parts: the sign-in page is fetched from the local server and its redirect handed back to the app,
 * as the browser does; other web pages are printed; permission requests are allowed. The phone's other apps (email,
 * dialer, Twitter) print what they receive; a chooser shows as "== share sheet", one app a line, until one is tapped
 * (its callback and the caller's result then follow) or back cancels it.
 * Started by stubs/run.sh, which points this JVM's host names and trust store at the local server.
 */
public final class Device {

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            // The browser's sign-in form: --user NAME --password SECRET (else the page signs in its first user).
            System.setProperty("device." + args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's documents provider behind the file picker: each picked file, by the number in its URI, under its
     * name; its bytes are handed to the app's ContentResolver as the file's stream.
     */
    public static final class PickedFiles extends ContentProvider {

        static final String AUTHORITY = "org.example.files";
        static final List<File> FILES = new CopyOnWriteArrayList<>();

        private static File file(Uri uri) {
            return FILES.get(Integer.parseInt(uri.getPathSegments().get(0)));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            String name = file(uri).getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            return type != null ? type : "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {

        private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;
        /** "text#n": the n-th view that the text names. */
        private static final Pattern NTH = Pattern.compile("(.+)#(\\d+)");

        /** An open activity, its lifecycle state and the activity waiting for its result. */
        private static final class Screen {
            final ActivityController<? extends Activity> controller;
            final Activity activity;
            int state = RESUMED;
            Screen caller;
            int requestCode;

            Screen(ActivityController<? extends Activity> controller) {
                this.controller = controller;
                this.activity = controller.get();
            }
        }

        /** A share sheet on screen (the system's chooser, or its resolver when several apps take an intent). */
        private static final class Sheet {
            final Intent chooser;
            final Map<String, Intent> choices = new LinkedHashMap<>();
            int requestCode = -1;

            Sheet(Intent chooser) {
                this.chooser = chooser;
            }
        }

        private final List<Screen> stack = new ArrayList<>();
        private final PrintStream out = System.out;
        private final Map<ComponentName, String> apps = new HashMap<>();
        private final Set<Notification> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        private Application app;
        private Sheet sheet;
        private int toasts;
        private String lastCrash;
        /** The activity waiting for the file picker's answer, with its request code; null when no picker is open. */
        private Screen picker;
        private int pickerCode;
        private String pickerType;
        /** Whether the app was on screen at the last look, and whether the home key put its task behind the launcher. */
        private boolean shown, home;

        @Test
        public void run() throws Exception {
            AndroidKeyStoreStandIn.install();
            app = RuntimeEnvironment.getApplication();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash(e));
            // A device has Google Play services (its token part) before the app starts.
            PlayServices.install(app);
            // A device creates the manifest's content providers as the app starts (Firebase starts in one).
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers != null ? providers : new ProviderInfo[0]) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
            // ... has a browser,
            IntentFilter web = filter(Intent.ACTION_VIEW, "http");
            web.addCategory(Intent.CATEGORY_BROWSABLE);
            web.addDataScheme("https");
            install("org.example.browser", "Browser", web);
            // ... an email app, a dialer and a Twitter app,
            install("org.example.mail", "Mail", filter(Intent.ACTION_SENDTO, "mailto"), filter(Intent.ACTION_VIEW, "mailto"),
                    IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
            install("org.example.dialer", "Phone", filter(Intent.ACTION_DIAL, "tel"), filter(Intent.ACTION_VIEW, "tel"));
            install("org.example.twitter", "Twitter", IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
            // ... has a calendar,
            Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
            // ... files to pick,
            Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
            // ... grants the install-time permissions, and binds Google's measurement service for Firebase Analytics.
            shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
            ComponentName measurement = new ComponentName(app, AppMeasurementService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(measurement, Robolectric.buildService(AppMeasurementService.class)
                    .create().get().onBind(new Intent().setComponent(measurement)));

            try {
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            } catch (Throwable e) {
                crash(e);
            }
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                lastCrash = null;
                try {
                    act(line);
                } catch (Throwable e) {
                    crash(e);
                }
                settle();
                print();
            }
        }

        private void act(String line) throws Exception {
            String command = line.split("\\s+", 2)[0];
            String arg = line.substring(command.length()).trim();
            if ((top() == null || home) && !List.of("push", "open-notification", "launch", "shortcut", "locale", "wait", "home").contains(command)) {
                out.println("?? the app is not on screen: launch it");
                return;
            }
            if (sheet != null && !command.equals("push")) {
                onSheet(command, arg);
                return;
            }
            switch (command) {
                case "tap":
                    tap(arg);
                    break;
                case "type":
                    String[] parts = arg.split("\\s+", 2);
                    View field = find(parts[0], true);
                    if (!(field instanceof EditText)) {
                        out.println("?? no text field " + parts[0]);
                        return;
                    }
                    field.requestFocus();
                    ((EditText) field).setText(parts.length > 1 ? parts[1] : "");
                    break;
                case "hold":
                    hold(arg);
                    break;
                case "scroll":
                    scroll(arg);
                    break;
                case "key":
                    key(arg);
                    break;
                case "pick":
                    pick(arg);
                    break;
                case "back":
                    if (picker != null) {
                        // The file picker closes without a file.
                        Screen caller = picker;
                        picker = null;
                        shadowOf(caller.activity).callOnActivityResult(pickerCode, Activity.RESULT_CANCELED, null);
                        return;
                    }
                    back();
                    break;
                case "home":
                    // The home key: the app's task stays, behind the launcher.
                    home = top() != null;
                    if (home) {
                        stop(top());
                    }
                    break;
                case "launch":
                    // The launcher's icon: starts the app's task, or brings it to the front where it is open.
                    home = false;
                    if (top() == null) {
                        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    }
                    break;
                case "shortcut":
                    shortcut(arg);
                    break;
                case "locale":
                    // The device's language, as chosen in the system settings.
                    Locale.setDefault(Locale.forLanguageTag(arg));
                    RuntimeEnvironment.setQualifiers("+" + Locale.forLanguageTag(arg).getLanguage());
                    break;
                case "wait":
                    // The phone lies unused for that many seconds.
                    Thread.sleep(Long.parseLong(arg) * 1000);
                    break;
                case "drawer":
                    DrawerLayout drawer = first(DrawerLayout.class);
                    if (drawer == null) {
                        out.println("?? no drawer on this screen");
                        return;
                    }
                    drawer.openDrawer(GravityCompat.START);
                    settle();
                    tap(arg);
                    break;
                case "menu":
                    menu(arg);
                    break;
                case "push":
                    Bundle data = new Bundle();
                    Matcher m = Pattern.compile("([^\\s=]+)=(\"([^\"]*)\"|\\S*)").matcher(arg);
                    while (m.find()) {
                        data.putString(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
                    }
                    if (!data.containsKey("from")) {
                        // FCM delivers the app's messages from its own sender.
                        data.putString("from", app.getString(R.string.gcm_defaultSenderId));
                    }
                    Robolectric.buildService(PEMSMessagingService.class).create().get()
                            .onMessageReceived(new RemoteMessage(data));
                    break;
                case "open-notification":
                    Notification latest = null;
                    for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
                        if (latest == null || n.when >= latest.when) {
                            latest = n;
                        }
                    }
                    if (latest == null || latest.contentIntent == null) {
                        out.println("?? no notification to open");
                        return;
                    }
                    latest.contentIntent.send();
                    break;
                case "shot":
                    shot(arg);
                    break;
                default:
                    out.println("?? unknown command " + command);
            }
        }

        // ---- the app's activities and services

        private Screen top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }

        private static void pause(Screen screen) {
            if (screen.state == RESUMED) {
                screen.controller.pause();
                screen.state = PAUSED;
            }
        }

        private static void stop(Screen screen) {
            pause(screen);
            if (screen.state == PAUSED) {
                screen.controller.stop();
                screen.state = STOPPED;
            }
        }

        private static void resume(Screen screen) {
            if (screen.state == STOPPED) {
                screen.controller.restart();
            }
            if (screen.state != RESUMED) {
                screen.controller.resume();
                screen.state = RESUMED;
            }
        }

        /** Starts what the app asked to start and closes what it finished; true if anything happened. */
        private boolean dispatch() throws Exception {
            ShadowApplication shadowApp = shadowOf(app);
            List<Intent> started = new ArrayList<>();
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; ) {
                started.add(0, intent);
            }
            Map<Intent, Integer> requestCodes = new HashMap<>();
            for (ShadowActivity.IntentForResult r; (r = shadowApp.getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(r.intent, r.requestCode);
            }
            List<Intent> services = new ArrayList<>();
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
                services.add(0, intent);
            }
            boolean acted = !started.isEmpty() || !services.isEmpty();
            for (Intent intent : started) {
                Screen caller = top();
                Integer code = requestCodes.get(intent);
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && caller != null) {
                    // The user allows what the permission dialog asks for.
                    String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowApp.grantPermissions(names);
                    out.println("permission: allowed " + String.join(", ", names));
                    shadowOf(caller.activity).internalCallDispatchActivityResult("@android:requestPermissions:", code,
                            Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                    continue;
                }
                if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && caller != null && code != null) {
                    // The device's file picker opens over the app and waits for the user's pick.
                    picker = caller;
                    pickerCode = code;
                    pickerType = intent.getType();
                    continue;
                }
                Screen screen = open(intent);
                if (sheet != null && sheet.chooser == intent && code != null) {
                    sheet.requestCode = code;
                }
                if (screen != null && screen != caller && code != null && code >= 0) {
                    screen.caller = caller;
                    screen.requestCode = code;
                }
            }
            for (Intent intent : services) {
                startService(intent);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                    close(stack.get(i));
                    acted = true;
                }
            }
            Screen top = top();
            if (top != null && top.state != RESUMED && !home) {
                resume(top);
                acted = true;
            }
            if (shown && (top == null || home)) {
                // The app's last visible activity stopped: Android tells the app that its UI is hidden.
                app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            }
            shown = top != null && !home;
            // The process is in the foreground while one of its activities is on screen.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    app.getPackageName(), Process.myPid(), null);
            process.importance = top != null && !home ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
            return acted;
        }

        /** Handles an activity intent the app started; returns the screen that took it, if any. */
        private Screen open(Intent intent) throws Exception {
            home = false;
            String action = intent.getAction();
            Uri data = intent.getData();
            if (Intent.ACTION_CHOOSER.equals(action)) {
                sheet = sheet(intent, intent.getParcelableExtra(Intent.EXTRA_INTENT));
                return null;
            }
            ComponentName component = intent.getComponent();
            if (component == null && Intent.ACTION_VIEW.equals(action) && data != null
                    && ("https".equals(data.getScheme()) || "http".equals(data.getScheme()))) {
                for (String page : new String[] {Constants.AUTHORIZATION_PROD, Constants.AUTHORIZATION_NPRD, Constants.AUTHORIZATION_DEV}) {
                    if (Uri.parse(page).getHost().equals(data.getHost())) {
                        return signIn(data);
                    }
                }
                out.println("browser: " + data);
                return null;
            }
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(intent).setPackage(app.getPackageName()), 0);
                component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // Another app of the phone takes it: the only one that does, or the one the user picks on a sheet.
                Sheet choice = sheet(intent, intent);
                if (choice.choices.size() == 1) {
                    give(choice.choices.values().iterator().next());
                } else if (choice.choices.size() > 1) {
                    sheet = choice;
                } else {
                    out.println("intent: " + intent.toUri(0));
                }
                return null;
            }
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            int flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    close(top());
                }
            }
            Screen top = top(), existing = null;
            for (Screen s : stack) {
                existing = s.activity.getClass() == type && !s.activity.isFinishing() ? s : existing;
            }
            if (existing != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)) != 0
                    || existing == top && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                while (top() != existing) {
                    close(top());
                }
                pause(existing);
                existing.controller.newIntent(intent);
                resume(existing);
                return existing;
            }
            if (top != null) {
                pause(top);
            }
            Screen screen = new Screen(Robolectric.buildActivity(type, intent));
            stack.add(screen);
            try {
                screen.controller.setup();
            } catch (RuntimeException e) {
                stack.remove(screen);
                throw e;
            }
            if (top != null) {
                stop(top);
            }
            return screen;
        }

        /** Takes an activity off the stack, and hands its result to the activity that asked for it. */
        private void close(Screen screen) {
            stack.remove(screen);
            stop(screen);
            screen.controller.destroy();
            if (screen.caller != null && stack.contains(screen.caller)) {
                ShadowActivity result = shadowOf(screen.activity);
                shadowOf(screen.caller.activity).callOnActivityResult(screen.requestCode, result.getResultCode(),
                        result.getResultIntent());
            }
        }

        /** The browser's part of the sign-in: the page answers with a redirect to the app, which gets it. */
        private Screen signIn(Uri page) throws Exception {
            if (top() != null) {
                stop(top());
            }
            out.println("browser: " + page);
            // The user fills in the page's form, when a user name or password was given.
            Uri.Builder form = page.buildUpon();
            for (String field : new String[] {"user", "password"}) {
                if (System.getProperty("device." + field) != null) {
                    form.appendQueryParameter(field.equals("user") ? "username" : field, System.getProperty("device." + field));
                }
            }
            String location;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(form.build().toString()).openConnection();
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                location = connection.getHeaderField("Location");
                if (location == null) {
                    InputStream body = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream();
                    out.println("browser: the sign-in page answered " + status + ": "
                            + new String(body.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "").trim());
                    connection.disconnect();
                    return null;
                }
                connection.disconnect();
            } catch (Exception e) {
                out.println("browser: " + e);
                return null;
            }
            out.println("browser: redirected to " + location);
            return open(new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        private void startService(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(new Intent(intent).setPackage(app.getPackageName()), 0);
                if (info == null) {
                    out.println("service: " + intent.toUri(0));
                    return;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            // An IntentService hands the intent to onHandleIntent on its own worker thread.
            Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }

        // ---- the phone's other apps and its share sheet

        /** Installs another app's activity, which takes the intents of the filters and prints what it gets (give). */
        private void install(String packageName, String name, IntentFilter... filters) {
            ComponentName component = new ComponentName(packageName, packageName + "." + name);
            ShadowPackageManager packages = shadowOf(app.getPackageManager());
            packages.addActivityIfNotPresent(component);
            for (IntentFilter filter : filters) {
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                packages.addIntentFilterForActivity(component, filter);
            }
            apps.put(component, name);
        }

        private static IntentFilter filter(String action, String scheme) {
            IntentFilter filter = new IntentFilter(action);
            filter.addDataScheme(scheme);
            return filter;
        }

        /** The apps a chooser offers: its extra initial intents, then the other apps that take its target, less those it excludes. */
        private Sheet sheet(Intent chooser, Intent target) {
            Sheet sheet = new Sheet(chooser);
            PackageManager pm = app.getPackageManager();
            Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            for (Parcelable p : initial != null ? initial : new Parcelable[0]) {
                ResolveInfo info = pm.resolveActivity((Intent) p, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    sheet.choices.put(info.loadLabel(pm).toString(), new Intent((Intent) p).setClassName(info.activityInfo.packageName, info.activityInfo.name));
                }
            }
            Parcelable[] excluded = chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS);
            for (ResolveInfo info : target == null ? List.<ResolveInfo>of() : pm.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                if (!component.getPackageName().equals(app.getPackageName()) && (excluded == null || !Arrays.asList(excluded).contains(component))) {
                    sheet.choices.putIfAbsent(apps.getOrDefault(component, info.loadLabel(pm).toString()), new Intent(target).setComponent(component));
                }
            }
            return sheet;
        }

        /** Tapping an app on the sheet gives it the intent and tells the chooser's callback which it was; back cancels. */
        private void onSheet(String command, String arg) throws Exception {
            Sheet shown = sheet;
            Intent picked = null;
            for (Map.Entry<String, Intent> choice : shown.choices.entrySet()) {
                picked = picked == null && choice.getKey().equalsIgnoreCase(arg) ? choice.getValue() : picked;
            }
            if (!command.equals("back") && (!command.equals("tap") || picked == null)) {
                out.println("?? on the share sheet: tap one of its apps, or back");
                return;
            }
            sheet = null;
            Screen caller = top();
            if (command.equals("tap")) {
                give(picked);
                // Android 15 keeps Intent.createChooser's callback under the chooser-result key, older ones under this one.
                IntentSender callback = shown.chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
                callback = callback != null ? callback : shown.chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
                if (callback != null) {
                    callback.sendIntent(app, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, picked.getComponent()), null, null);
                }
            }
            // A chooser started for a result returns the picked app's result (these apps set none) or the cancel's.
            if (shown.requestCode >= 0 && caller != null) {
                shadowOf(caller.activity).callOnActivityResult(shown.requestCode, Activity.RESULT_CANCELED, null);
            }
        }

        /** Another app of the phone comes to the front with the intent and prints what it got. */
        private void give(Intent intent) {
            if (top() != null) {
                stop(top());
            }
            StringBuilder b = new StringBuilder("app ").append(apps.getOrDefault(intent.getComponent(), intent.getComponent().flattenToShortString()))
                    .append(": ").append(intent.getAction());
            b.append(intent.getData() != null ? " " + intent.getData() : "").append(intent.getType() != null ? " " + intent.getType() : "");
            String[] to = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
            b.append(to != null ? ", to: " + String.join(", ", to) : "");
            for (String extra : new String[] {Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
                CharSequence value = intent.getCharSequenceExtra(extra);
                b.append(value != null ? ", " + extra.substring(extra.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) + ": " + value : "");
            }
            out.println(b.toString().trim().replace('\n', ' '));
        }

        // ---- settling and the screen

        /** Runs the app until nothing changed for about a second, or for 20 seconds at most. */
        private void settle() {
            String last = null;
            long end = System.currentTimeMillis() + 20_000;
            for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; ) {
                boolean changed;
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    for (View window : windows()) {
                        // As on a screen, each frame draws the windows, which moves what animates while drawn (drawers).
                        if (window.getWidth() > 0 && window.getHeight() > 0) {
                            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
                        }
                    }
                    changed = dispatch();
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                } catch (Throwable e) {
                    crash(e);
                    changed = true;
                }
                String now = screen();
                ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                changed |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !now.equals(last);
                last = now;
                quiet = changed ? 0 : quiet + 1;
            }
        }

        private void print() {
            out.print(screen());
            List<Toast> shown = shadowOf(app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            // Each notification posted since, new or replacing one with its id, once, oldest first.
            List<Notification> posted = new ArrayList<>(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
            posted.sort(Comparator.comparingLong(n -> n.when));
            for (Notification n : posted) {
                if (printed.add(n)) {
                    CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
                    out.println("notification: " + (title != null ? title + ": " : "") + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                }
            }
            printed.retainAll(posted);
            out.flush();
        }

        private String screen() {
            if (sheet != null) {
                CharSequence title = sheet.chooser.getCharSequenceExtra(Intent.EXTRA_TITLE);
                StringBuilder b = new StringBuilder("== share sheet\n").append(title != null ? title + "\n" : "");
                sheet.choices.keySet().forEach(name -> b.append(name).append('\n'));
                return b.toString();
            }
            if (picker != null) {
                return "== file picker\n" + pickerType + "\n";
            }
            Screen top = top();
            if (top == null || home) {
                return "== (home screen)\n";
            }
            StringBuilder b = new StringBuilder("== ").append(top.activity.getClass().getSimpleName()).append('\n');
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                b.append(i < windows.size() - 1 ? "-- window\n" : "");
                for (View v : visible(windows.get(i))) {
                    String text = label(v);
                    if (v instanceof EditText) {
                        b.append('[').append(idName(v)).append("] ").append(text.isEmpty() ? "(" + ((EditText) v).getHint() + ")" : text).append('\n');
                    } else if (v instanceof CompoundButton) {
                        b.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ").append(text.isEmpty() ? idName(v) : text).append('\n');
                    } else if (!text.isEmpty()) {
                        b.append(v instanceof TextView ? text : "(" + text + ")").append('\n');
                    }
                    if (v instanceof WebView) {
                        b.append(page((WebView) v));
                    }
                }
            }
            return b.toString();
        }

        /** What a web view was given, as the phone's web engine would show it: the text of its HTML, a line a block, or the URL it loads. */
        private static String page(WebView web) {
            ShadowWebView shadow = Shadow.extract(web);
            String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                    : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : null;
            StringBuilder b = new StringBuilder();
            for (String line : html == null ? new String[0] : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().split("\n")) {
                b.append(line.trim().isEmpty() ? "" : line.trim() + "\n");
            }
            return shadow.getLastLoadedUrl() != null ? b.append("web: ").append(shadow.getLastLoadedUrl()).append('\n').toString() : b.toString();
        }

        /** The windows on screen, top first: the current activity's open dialogs and popups, then the activity. */
        private List<View> windows() {
            List<View> windows = new ArrayList<>();
            Screen top = top();
            if (top == null) {
                return windows;
            }
            List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = roots.get(i);
                boolean decor = false;
                for (Screen s : stack) {
                    decor |= s.activity.getWindow().peekDecorView() == root;
                }
                Context context = root.getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (!decor && root.getVisibility() == View.VISIBLE && context == top.activity) {
                    windows.add(root);
                }
            }
            windows.add(top.activity.getWindow().getDecorView());
            return windows;
        }

        /**
         * The views shown in a window, in drawing order: visible, not scaled to nothing, not beside the window (other
         * pages, closed drawers) and not under something drawn later (a fragment over a list, an open drawer).
         */
        private static List<View> visible(View root) {
            List<View> views = new ArrayList<>();
            collect(root, root.getWidth(), views);
            // Robolectric leaves a web view unsized (0x0), so it is shown where its layout put it.
            views.removeIf(v -> {
                if (v instanceof WebView) {
                    return false;
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                View top = hit(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
                return top != null && !inside(top, v) && !inside(v, top);
            });
            return views;
        }

        /** The last drawn view at a point of the window that has a background, a text or takes clicks. */
        private static View hit(View v, int x, int y) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getVisibility() != View.VISIBLE || v.getScaleX() == 0 || v.getScaleY() == 0 || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
                return null;
            }
            for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
                View hit = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
            return v.getBackground() != null || v.isClickable() || !label(v).isEmpty() ? v : null;
        }

        private static boolean inside(View v, View ancestor) {
            for (ViewParent p = v.getParent(); v != ancestor && p instanceof View; p = p.getParent()) {
                v = (View) p;
            }
            return v == ancestor;
        }

        private static void collect(View v, int width, List<View> views) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            if (v.getVisibility() != View.VISIBLE || v.getScaleX() == 0 || v.getScaleY() == 0 || width > 0 && v.getWidth() > 0 && (at[0] >= width || at[0] + v.getWidth() <= 0)) {
                return;
            }
            views.add(v);
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), width, views);
            }
        }

        private static String label(View v) {
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            text = text == null || text.length() == 0 ? v.getContentDescription() : text;
            return text == null ? "" : text.toString().trim().replace('\n', ' ');
        }

        private String idName(View v) {
            try {
                return v.getId() == View.NO_ID ? "?" : app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "?";
            }
        }

        private int idOf(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
        }

        /**
         * The first view shown in the top window whose text is the argument, or whose id name is, or whose text contains
         * it; "text#n" takes the n-th of them in drawing order.
         */
        private View find(String arg, boolean byIdOnly) {
            List<View> windows = windows();
            List<View> views = windows.isEmpty() ? new ArrayList<>() : visible(windows.get(0));
            Matcher nth = NTH.matcher(arg);
            int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
            arg = nth.matches() ? nth.group(1) : arg;
            int id = idOf(arg);
            // A fragment shown over the activity (the last one added) is on top of the activity's own views.
            View layer = null;
            if (windows.size() == 1 && top().activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) top().activity).getSupportFragmentManager().getFragments()) {
                    layer = f.isVisible() && f.getView() != null ? f.getView() : layer;
                }
            }
            for (int pass = byIdOnly ? 1 : 0; pass < (byIdOnly ? 2 : 3); pass++) {
                List<View> found = new ArrayList<>();
                for (View v : views) {
                    if (pass == 0 && label(v).equalsIgnoreCase(arg) || pass == 1 && id != 0 && v.getId() == id
                            || pass == 2 && label(v).toLowerCase(Locale.ROOT).contains(arg.toLowerCase(Locale.ROOT))) {
                        found.add(v);
                    }
                }
                List<View> over = new ArrayList<>();
                for (View v : found) {
                    if (layer != null && inside(v, layer)) {
                        over.add(v);
                    }
                }
                found = over.isEmpty() ? found : over;
                if (!found.isEmpty()) {
                    return n <= found.size() ? found.get(n - 1) : null;
                }
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private <T extends View> T first(Class<T> type) {
            for (View v : visible(top().activity.getWindow().getDecorView())) {
                if (type.isInstance(v)) {
                    return (T) v;
                }
            }
            return null;
        }

        // ---- user actions

        private void tap(String arg) {
            View target = find(arg, false);
            if (target == null) {
                out.println("?? nothing to tap: " + arg);
                return;
            }
            if (target instanceof TextView && ((TextView) target).getText() instanceof Spanned) {
                // A link in a text follows its link where the finger lands on it.
                Spanned text = (Spanned) ((TextView) target).getText();
                Matcher nth = NTH.matcher(arg);
                String word = (nth.matches() ? nth.group(1) : arg).toLowerCase(Locale.ROOT);
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    String linked = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString().toLowerCase(Locale.ROOT);
                    if (linked.contains(word) || word.contains(linked)) {
                        link.onClick(target);
                        return;
                    }
                }
            }
            for (View v = target; ; ) {
                ViewParent parent = v.getParent();
                if (parent instanceof AdapterView && !(parent instanceof Spinner)) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
                if (parent instanceof RecyclerView) {
                    // Rows without their own click listener take taps through touch listeners on the list.
                    RecyclerView list = (RecyclerView) parent;
                    Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
                    list.offsetDescendantRectToMyCoords(target, r);
                    long time = SystemClock.uptimeMillis();
                    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent event = MotionEvent.obtain(time, time, action, r.exactCenterX(), r.exactCenterY(), 0);
                        list.dispatchTouchEvent(event);
                        event.recycle();
                    }
                    return;
                }
                if (!(parent instanceof View)) {
                    target.performClick();
                    return;
                }
                v = (View) parent;
            }
        }

        /** A long press on the view showing that text, or with that id name. */
        private void hold(String arg) {
            View target = find(arg, false);
            if (target == null) {
                out.println("?? nothing to hold: " + arg);
                return;
            }
            for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                    }
                    return;
                }
                if (v.isLongClickable()) {
                    v.performLongClick();
                    return;
                }
            }
            out.println("?? nothing takes a long press: " + arg);
        }

        /** Swipes the screen's list (the first one shown, or the one with that id name) up to its end. */
        private void scroll(String arg) {
            View list = arg.isEmpty() ? null : find(arg, true);
            for (View v : visible(windows().get(0))) {
                list = list == null && (v instanceof AbsListView || v instanceof RecyclerView) ? v : list;
            }
            if (list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null) {
                ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            } else if (list instanceof AbsListView) {
                ((AbsListView) list).setSelection(((AbsListView) list).getCount() - 1);
            } else {
                out.println("?? no list to scroll" + (arg.isEmpty() ? "" : ": " + arg));
            }
        }

        /** A key of the keyboard on the focused field: search, enter, done, go, next or send. */
        private void key(String arg) {
            View focus = windows().get(0).findFocus();
            if (!(focus instanceof TextView)) {
                out.println("?? no field has the keyboard");
                return;
            }
            if (arg.equalsIgnoreCase("enter")) {
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    focus.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
                }
                return;
            }
            int action = ReflectionHelpers.getStaticField(EditorInfo.class, "IME_ACTION_" + arg.toUpperCase(Locale.ROOT));
            ((TextView) focus).onEditorAction(action);
        }

        /** The file picker's answer: the named file, which the app reads as content under its name. */
        private void pick(String path) {
            if (picker == null) {
                out.println("?? no file picker is open");
                return;
            }
            File file = new File(path);
            if (!file.isFile()) {
                out.println("?? no such file: " + path);
                return;
            }
            Screen caller = picker;
            picker = null;
            Uri uri = Uri.parse("content://" + PickedFiles.AUTHORITY + "/" + PickedFiles.FILES.size() + "/" + Uri.encode(file.getName()));
            PickedFiles.FILES.add(file);
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            shadowOf(caller.activity).callOnActivityResult(pickerCode, Activity.RESULT_OK,
                    new Intent().setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }

        /** Opens one of the shortcuts the app published, by its id, as the launcher does. */
        private void shortcut(String id) throws Exception {
            for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
                if (info.getId().equals(id)) {
                    Intent[] intents = info.getIntents();
                    intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    for (Intent intent : intents) {
                        open(intent);
                    }
                    return;
                }
            }
            out.println("?? no shortcut " + id);
        }

        private void back() {
            List<View> windows = windows();
            if (windows.size() > 1) {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.getWindow().peekDecorView() == windows.get(0)) {
                        dialog.onBackPressed();
                        return;
                    }
                }
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    windows.get(0).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
                return;
            }
            DrawerLayout drawer = first(DrawerLayout.class);
            if (drawer != null && (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END))) {
                drawer.closeDrawers();
            } else {
                top().activity.onBackPressed();
            }
        }

        /** Selects an item shown in the toolbar's menu, else in the options menu the activity makes; a hidden one can't be pressed. */
        private void menu(String arg) {
            Activity activity = top().activity;
            int id = idOf(arg);
            // The toolbar drawn last is on top: a fragment's own toolbar before the activity's.
            List<View> views = visible(activity.getWindow().getDecorView());
            MenuItem item = null;
            for (int i = views.size() - 1; i >= 0; i--) {
                item = views.get(i) instanceof Toolbar ? item(((Toolbar) views.get(i)).getMenu(), arg, id) : null;
                if (item != null) {
                    ((Toolbar) views.get(i)).getMenu().performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
            Menu menu = new MenuBuilder(activity);
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            item = item(menu, arg, id);
            if (item != null) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            } else {
                out.println("?? no menu item " + arg);
            }
        }

        private static MenuItem item(Menu menu, String arg, int id) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible() && (id != 0 && item.getItemId() == id
                        || item.getTitle() != null && item.getTitle().toString().equalsIgnoreCase(arg))) {
                    return item;
                }
                MenuItem sub = item.hasSubMenu() ? item(item.getSubMenu(), arg, id) : null;
                if (sub != null) {
                    return sub;
                }
            }
            return null;
        }

        /** Draws the current activity's window, and its dialogs and popups over it, into a PNG. */
        private void shot(String file) throws Exception {
            List<View> windows = windows();
            View decor = windows.get(windows.size() - 1);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (int i = windows.size() - 2; i >= 0; i--) {
                View w = windows.get(i);
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Rect at = new Rect();
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, w.getWidth(), w.getHeight(),
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at);
                canvas.save();
                canvas.translate(at.left, at.top);
                w.draw(canvas);
                canvas.restore();
            }
            try (OutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            out.println("shot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        }

        private synchronized void crash(Throwable e) {
            String text = String.valueOf(e);
            if (text.equals(lastCrash)) {
                return;
            }
            lastCrash = text;
            out.println("!! " + text);
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < Math.min(8, trace.length); i++) {
                out.println("!!     at " + trace[i]);
            }
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                out.println("!! caused by " + cause + (cause.getStackTrace().length > 0 ? " at " + cause.getStackTrace()[0] : ""));
            }
            out.flush();
        }
    }
}
