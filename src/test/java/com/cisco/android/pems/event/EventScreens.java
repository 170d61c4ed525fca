package com.cisco.android.pems.event;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;


import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.EventGroup;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.model.EventInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.SignIn;

/** What the event screens show, and the device's part (started services, waiting for background work), for the tests. */
public final class EventScreens {

    private EventScreens() {
    }

    /** Signs the user in, and forgets what the sign-in started (the device showed it). */
    public static void signIn(String user) throws Exception {
        SignIn.as(user);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null || app.getNextStartedService() != null) {
            // drained
        }
        while (shadowOf(new Activity()).getNextStartedActivityForResult() != null) {
            // drained
        }
    }

    /** The user's settings as the server holds them (cisco_user/getUserSetting). */
    public static JSONObject serverSettings(String user) throws Exception {
        return call("getUserSetting?CCOId=" + user, null);
    }

    /** Stores the user's event filters on the server, as cisco_user/updateUserSettings does. */
    public static void storeServerSettings(String user, JSONObject settings) throws Exception {
        call("updateUserSettings", new JSONObject(settings.toString()).put("cCOUserId", user)
                .put("isUpdateCiscoEventFilter", true).put("isUpdateDistributorEventFilter", true));
    }

    private static JSONObject call(String operation, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://www.events-hub.example/services3.1/rest/cisco_user/" + operation).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** Idles the main looper until the condition holds; background threads get up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Runs the services the app started, as the device would. */
    public static void runStartedServices() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        }
    }

    /** Opens the screen the activity started for a result, and waits for its list if it has one. */
    public static <T extends Activity> T open(Activity parent, Class<T> type) throws Exception {
        waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(intent.toString());
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> !(screen.findViewById(android.R.id.list) instanceof ListView)
                || ((ListView) screen.findViewById(android.R.id.list)).getAdapter() != null);
        return screen;
    }

    /** Hands the screen's result to the activity that opened it. */
    public static void returnTo(Activity parent, Activity screen) {
        shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Leaves the screen with back, and hands its result to the activity that opened it. */
    public static void back(Activity parent, Activity screen) throws Exception {
        screen.onBackPressed();
        waitFor(screen::isFinishing);
        returnTo(parent, screen);
    }

    /** Taps what shows the text, as a finger would: a list row, or the clickable view holding it. */
    public static void tap(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View target = find(activity.getWindow().getDecorView(), text);
        if (target == null) {
            throw new AssertionError("nothing shows " + text);
        }
        for (View v = target; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(text + " takes no taps");
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The day cell of the month shown, e.g. "17". */
    public static View dayCell(Activity calendar, String day) {
        for (View v : calendar.findViewById(R.id.calendar).getTouchables()) {
            TextView number = v.findViewById(R.id.textView1);
            if (number != null && number.isShown() && number.getText().toString().equals(day)) {
                return v;
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Opens a list as the drawer does, after its first-visit tip was seen, and waits for its events. */
    public static <T extends Activity> T openList(Class<T> type, MenuType menu) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("event." + type.getSimpleName(), 0).edit()
                .putBoolean(menu + "_firstTime", false).commit();
        T events = Robolectric.buildActivity(type, menu.createIntent()).setup().get();
        waitFor(() -> !rows(events).isEmpty());
        return events;
    }

    /** The list as drawn: each section header ("# THIS WEEK"), then the titles of its events. */
    public static List<String> rows(Activity events) {
        ExpandableListView list = events.findViewById(R.id.eventsContainer).findViewById(android.R.id.list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add("# " + events.getString(((EventGroup) adapter.getGroup(g)).getResId()));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((EventInfo) adapter.getChild(g, c)).getTitle());
            }
        }
        return rows;
    }

    /** The event titles of the list, in their order. */
    public static List<String> titles(Activity events) {
        List<String> titles = new ArrayList<>(rows(events));
        titles.removeIf(row -> row.startsWith("# "));
        return titles;
    }
}
