/*
 * Robolectric tests of the distributor locator, run as a signed-in user against the local stub
 * server. They open it from the drawer's intent, search with suggestions, open a profile and
 * follow its links, and run it offline. Helpers do the shared work: openLocator builds the list
 * and waits for rows, and shown walks the view tree to collect visible TextViews for find and
 * texts. trackedCount posts straight to the server's tracking endpoint. waitFor idles the main
 * looper between sleeps so background loaders can finish.
 */
package com.cisco.android.pems.locator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.cisco.android.content.preference.DistiLocatorPreferences;
import com.cisco.android.content.service.setting.TrackSelectSuggestionIntentService;
import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.model.RegionalProfileSummaryInfo;
import com.cisco.disti.data.service.LocalDistributorLocatorService;
import com.drarerio.net.common.NetworkAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.SignIn;

/**
 * The locator's jobs as the signed-in distributor user jdoe (United States) does them, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributorLocatorTest {

    /**
     * Application context shared by the tests and the instance helpers that read started intents
     * from it.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Signs in before each test, since the locator lists the user's own country first.
        SignIn.as("jdoe");
    }

    @Test
    public void drawerEntrySyncsTheLocatorAndListsTheUsersCountryThenKeepsUnchangedTables() throws Exception {
        // Opening the locator from the drawer syncs its tables, and the list then shows the user's
        // country.
        DistributorListingActivity list = openLocator();
        assertEquals(asList("Alpha Distribution North America"), rowNames(list));
        assertEquals("United States", list.getSupportActionBar().getSubtitle());
        // After the sync, the preferences hold the units table's timestamp as the stub server sent
        // it.
        assertEquals("2025-06-01T00:00:00", new DistiLocatorPreferences(app).getString(DistiLocatorPreferences.UNIT_TIMESTAMP, null));

        // A local change survives the next sync, as the server has nothing newer than the stored timestamps.
        app.getContentResolver().delete(Uri.parse("content://com.cisco.android.pems.distilocator/units"), "_id = ?", new String[] {"201"});
        // Opening the locator again syncs again, and the list still shows the same single row.
        assertEquals(asList("Alpha Distribution North America"), rowNames(openLocator()));
        // An empty region name for unit 201 shows that the second sync did not restore the row
        // deleted locally.
        assertEquals("", new LocalDistributorLocatorService(app).getRegionName(201));
    }

    @Test
    public void searchSuggestsLocallyTracksTheChosenCapabilityAndListsItsDistributors() throws Exception {
        DistributorListingActivity list = openLocator();
        SearchDistributorsFragment search = openSearch(list);
        ((TextView) search.requireView().findViewById(R.id.locationKeyword)).setText("EMEA");
        // Suggestions are computed locally from the synced tables, and the test waits for them to
        // show.
        waitFor(() -> texts(search.requireView().findViewById(R.id.listSuggestion)).contains("EMEA"));
        ((TextView) search.requireView().findViewById(R.id.distributorKeyword)).setText("Logi");
        // With the distributor keyword set, only the Logistics capability remains among the
        // suggestions.
        waitFor(() -> texts(search.requireView().findViewById(R.id.listSuggestion)).equals(asList("Logistics")));
        // Baseline count; trackedCount's own request is already included in it.
        int tracked = trackedCount("Capability", "Logistics");

        tapSuggestion(search, "Logistics");
        Intent tracking;
        // Other services may be started along with the tracking one, so started services are
        // skipped until it comes up.
        do {
            tracking = shadowOf(app).getNextStartedService();
        } while (!TrackSelectSuggestionIntentService.class.getName().equals(tracking.getComponent().getClassName()));
        // Runs the tracking service's work on this thread so its request reaches the server before
        // the next count.
        Robolectric.buildIntentService(TrackSelectSuggestionIntentService.class, tracking).create().handleIntent();
        // Example: the baseline request returns 5, the service's request makes 6, and the next
        // trackedCount request returns 7, which is 5 + 2.
        assertEquals(tracked + 2, trackedCount("Capability", "Logistics"));
        waitFor(() -> rowNames(list).size() == 2);
        assertEquals(asList("Alpha Distribution Germany", "Beta Supply Europe"), rowNames(list));
        // Choosing the suggestion makes it the list's title.
        assertEquals("Logistics", list.getSupportActionBar().getTitle());

        SearchDistributorsFragment none = openSearch(list);
        ((TextView) none.requireView().findViewById(R.id.distributorKeyword)).setText("zzz");
        // A keyword with no matches shows the fragment's empty view.
        waitFor(() -> none.requireView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        ((Toolbar) none.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ac_search, 0);
        waitFor(() -> list.findViewById(R.id.internalEmpty).isShown());
        // Searching with no matches returns to the list, which then shows its empty message.
        assertEquals("No distributors found.", ((TextView) list.findViewById(R.id.internalEmpty)).getText().toString());
    }

    @Test
    public void profileFillsItsTabsFromTheServerAndEachLinkOpensItsIntent() throws Exception {
        DistributorListingActivity list = openLocator();
        // Only the position and the row id matter to the list's item click, so no row view is
        // passed.
        list.getListView().performItemClick(null, 0, list.getListView().getItemIdAtPosition(0));
        // The profile is built from the intent the list started, as the system would start it.
        DistributorProfileActivity profile = Robolectric.buildActivity(DistributorProfileActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager pager = profile.findViewById(R.id.pager);
        TextView subtitle = profile.findViewById(R.id.subTitle);
        // The profile's tabs load from the server in the background; the contact name and the
        // subtitle mark the end of that load.
        waitFor(() -> texts(pager).contains("Tom Baker") && subtitle.length() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("United States", subtitle.getText().toString());

        for (String link : new String[] {"https://www.events-portal.example/d/alpha", "https://www.events-portal.example/d/alpha/shop"}) {
            click(find(pager, link));
            assertOpened(Intent.ACTION_VIEW, link);
        }
        TextView email = find(pager, "tom.baker@vendor.example");
        ((Spanned) email.getText()).getSpans(0, email.length(), ClickableSpan.class)[0].onClick(email);
        assertOpened(Intent.ACTION_VIEW, "mailto:tom.baker@vendor.example");

        pager.setCurrentItem(1);
        // Idling lays out the newly selected page before its views are searched.
        idle();
        // The phone has a dialer.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        ComponentName dialer = new ComponentName("org.example.dialer", "org.example.dialer.Dialer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        click(find(pager, "800 555 0100"));
        assertOpened(Intent.ACTION_DIAL, "tel:800 555 0100");
        click(find(pager, "100 Market Street\nSan Jose, CA, 95113, United States"));
        // The address's line break becomes ", " and spaces become "+", giving the query after
        // "geo:0,0?q=".
        assertOpened(Intent.ACTION_VIEW, "geo:0,0?q=100+Market+Street,+San+Jose,+CA,+95113,+United+States");
        click(find(pager, "Contacts"));
        // The contacts screen is built from the intent the Contacts link started.
        Activity contacts = Robolectric.buildActivity(LocationContactsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The contact's section, name, phone and email appear in this order, as shown reads the
        // view tree breadth first.
        assertEquals(asList("Sales", "Jane Doe", "408 555 0100", "jane.doe@alpha.example"), texts(contacts.findViewById(R.id.contactsContent)));

        pager.setCurrentItem(2);
        idle();
        assertTrue(texts(pager).containsAll(asList("Advanced Security", "Security pre-sales team.", "Alpha Capital leasing.")));
    }

    @Test
    public void offlineTheLocatorStillShowsItsListAndItsSearch() throws Exception {
        // No active network makes the locator start offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Static fields can outlive one test, so the stored network callback is cleared before the
        // activity is built.
        ReflectionHelpers.setStaticField(NetworkAvailability.class, "persistentNetworkCallback", null);
        Intent intent = MenuType.DISTRIBUTOR_LOCATOR.createIntent().setPackage(app.getPackageName());
        DistributorListingActivity list = Robolectric.buildActivity(DistributorListingActivity.class, intent).setup().get();
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // Offline, the list finishes with its empty view showing, and the search action stays
        // visible after that.
        waitFor(() -> list.findViewById(R.id.internalEmpty).isShown());
        assertTrue(toolbar.getMenu().findItem(R.id.ac_search).isVisible());
    }

    /** Opens the locator with the drawer entry's intent, as the menu does, and waits for its list. */
    private DistributorListingActivity openLocator() throws Exception {
        Intent intent = MenuType.DISTRIBUTOR_LOCATOR.createIntent().setPackage(app.getPackageName());
        // Checks that the drawer's intent resolves to the listing activity before that activity is
        // built directly.
        assertEquals(DistributorListingActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        DistributorListingActivity list = Robolectric.buildActivity(DistributorListingActivity.class, intent).setup().get();
        waitFor(() -> list.getListView().getCount() > 0);
        return list;
    }

    private static SearchDistributorsFragment openSearch(DistributorListingActivity list) {
        // After the menu click, idling commits the fragment transaction so the search fragment is
        // in the container.
        shadowOf(list).clickMenuItem(R.id.ac_search);
        idle();
        return (SearchDistributorsFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Touches the suggestion row, as the list only takes taps through its touch listener. */
    private static void tapSuggestion(SearchDistributorsFragment search, String name) {
        // Touch coordinates are relative to the list, so the row's and the list's window positions
        // are both read.
        View list = search.requireView().findViewById(R.id.listSuggestion), row = find(list, name);
        int[] at = new int[2], origin = new int[2];
        row.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One pixel inside the row's corner: a row at window y 300 in a list at y 200 gets
            // touched at y 101; DOWN then UP make a tap.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + 1, at[1] - origin[1] + 1, 0));
        }
        idle();
    }

    /** Taps the view as a user does (the nearest view that listens for clicks takes it). */
    private static void click(View view) {
        View v = view;
        // Climbs from the text view to the nearest ancestor with a click listener, as a real tap
        // would reach it.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private void assertOpened(String action, String uri) {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Action and data are joined into one string so a failure shows both at once.
        assertEquals(action + " " + uri, started.getAction() + " " + started.getData());
    }

    /** What the local server counted for this suggestion, this request included. */
    private static int trackedCount(String entity, String word) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                "https://www.events-hub.example/services3.1/rest/setting/trackSelectSuggestion").openConnection();
        conn.setDoOutput(true);
        // The body is built by hand from entity and word, and the server counts this request too.
        conn.getOutputStream().write(("{\"entity\":\"" + entity + "\",\"word\":\"" + word + "\"}").getBytes(StandardCharsets.UTF_8));
        String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Keeps the digits after "data": in the answer; an answer ending in "data":7} gives 7.
        return Integer.parseInt(answer.replaceAll(".*\"data\":(\\d+).*", "$1"));
    }

    private static List<String> rowNames(DistributorListingActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Each list item is a RegionalProfileSummaryInfo, and its name is what the test
            // compares.
            names.add(((RegionalProfileSummaryInfo) list.getListView().getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static TextView find(View root, String text) {
        for (TextView v : shown(root)) {
            // Returns the first shown TextView whose whole text equals the given one; partial
            // matches don't count.
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        // The error lists every shown text so a failed lookup can be read at once.
        throw new AssertionError("No text " + text + " in " + texts(root));
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        shown(root).forEach(v -> texts.add(v.getText().toString()));
        return texts;
    }

    private static List<TextView> shown(View root) {
        // all grows while it is read: children are appended behind their parent, so the loop
        // visits the tree breadth first.
        List<View> all = new ArrayList<>(List.of(root));
        List<TextView> shown = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
                all.add(((ViewGroup) v).getChildAt(c));
            }
            // isShown also needs every ancestor visible, so texts on hidden pages or behind hidden
            // parents are left out.
            if (v instanceof TextView && v.isShown()) {
                shown.add((TextView) v);
            }
        }
        return shown;
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as posted layout and fragment
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the loaders' background threads run until the condition holds (10 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so a condition that already holds returns without
        // idling; otherwise the test idles and sleeps 50 ms per round.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            // Fails once 10 seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }
}
