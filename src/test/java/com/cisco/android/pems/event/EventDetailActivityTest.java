/*
 * Tests the event detail screen for a signed-in user: the fields and images it shows, registering,
 * the registration site and meeting links, adding to the device calendar, mailing the organiser,
 * sharing, and uploading, playing and deleting a video. Each test opens the screen through open,
 * which builds the activity with the event id extra and waits until the title is filled. It then
 * drives the screen with the EventScreens tap and waitFor helpers and checks the result against
 * what EventService returns for the same event. startedStatistic reads the statistics service
 * intents the screen starts. PickedVideo serves as the content provider for a picked file's name,
 * size and type.
 */
package com.cisco.android.pems.event;

import static com.cisco.android.pems.event.EventScreens.tap;
import static com.cisco.android.pems.event.EventScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.cisco.android.content.service.event.extras.UpdateStatisticIntentService;
import com.cisco.android.pems.R;
import com.cisco.disti.data.constant.StatisticType;
import com.cisco.disti.data.model.EventInfo;
import com.cisco.disti.data.model.FileInfo;
import com.cisco.disti.data.remote.service.EventService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.DeviceCalendar;

/** The event detail screen and its actions, as a signed-in user reaches them from a list, the calendar or a push. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    /**
     * JUnit creates a new instance for each test, so this is fetched once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        // Besides signing in, EventScreens.signIn drains the activities and services the sign-in
        // started, so later reads of started intents see only what the screen starts.
        EventScreens.signIn("jdoe");
    }

    @Test
    public void showsEveryFieldAndBothImagesAndCountsTheView() throws Exception {
        EventDetailActivity detail = open(1001);

        // texts collects every shown, non-empty TextView in tree order, one per line, so a label
        // and its value appear as "Label\nValue".
        String shown = texts(detail.getWindow().getDecorView());
        // The expected start is formatted from the event the service returns, in the device's
        // medium date and short time format, so the check follows the locale and zone.
        EventInfo event = new EventService(app).getEvent(1001);
        for (String text : new String[] {"Partner Summit Keynote", "Enterprise Networking / Summit", "In Person", "6 hours",
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(event.getStartDate()),
                "Strategy, roadmap and partner programme news for the coming year.", "Vertical Market\nRetail",
                "3950 Las Vegas Blvd S, Las Vegas, NV, United States", "Audience\nPartner executives",
                "Contact\nEvents Team,\n+1 555 0110,\nevents@vendor.example", "DOWNLOADS\nsummit-agenda.pdf"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        // The architecture's icon as logo and the blurred background, fetched from the media host.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains("arch-networking.png")
                && ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/files/M1L/summit-bg.jpg"));
        // Opening the screen starts a statistics update of the viewed-page type.
        assertEquals(StatisticType.VIEWED_PAGE, startedStatistic().getSerializableExtra("statType"));
    }

    @Test
    public void registeringInTheAppMarksTheUserRegistered() throws Exception {
        EventDetailActivity detail = open(2004);

        tap(detail, "Register Now");
        waitFor(() -> detail.findViewById(R.id.registeredContainer).isShown());

        // Once the user is registered, the left action button is hidden and the service reports
        // the event as registered.
        assertFalse(detail.findViewById(R.id.leftButton).isShown());
        assertTrue(new EventService(app).getEvent(2004).isRegistered());
    }

    @Test
    public void websiteAndWebExOpenTheBrowserAndEndedEventsOfferNoRegistration() throws Exception {
        EventDetailActivity detail = open(1002);
        tap(detail, "Go to Registration Website");
        assertEquals("https://www.events-portal.example/register/1002", shadowOf(app).getNextStartedActivity().getDataString());
        tap(detail, "Join WebEx");
        assertEquals("https://www.events-portal.example/webex/1002", shadowOf(app).getNextStartedActivity().getDataString());

        // An event that is already over hides the whole bottom action bar, and with it any
        // registration.
        EventDetailActivity ended = open(1006);
        assertFalse(ended.findViewById(R.id.bottomActionsContainer).isShown());
        assertFalse(texts(ended.getWindow().getDecorView()).contains("Register Now"));
    }

    @Test
    public void addToCalendarWritesTheEventToTheDeviceCalendar() throws Exception {
        // Registers DeviceCalendar under the calendar authority, so the app's insert ends up in
        // its inserted list.
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        EventDetailActivity detail = open(1001);

        shadowOf(detail).clickMenuItem(R.id.ac_add_to_calendar);
        // The user allows what the app asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant results array is all zeros, which is PERMISSION_GRANTED, one entry per
        // permission asked.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);

        // The dialog message confirms the insert. The first inserted row carries the event's
        // title, street address, and start and end in epoch milliseconds.
        assertEquals(detail.getString(R.string.m039), dialogMessage());
        ContentValues written = calendar.inserted.get(0);
        EventInfo event = new EventService(app).getEvent(1001);
        assertEquals("Partner Summit Keynote", written.getAsString(CalendarContract.Events.TITLE));
        assertEquals("3950 Las Vegas Blvd S", written.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(event.getStartDate().getTime(), (long) written.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(event.getEndDate().getTime(), (long) written.getAsLong(CalendarContract.Events.DTEND));
    }

    @Test
    public void contactingTheOrganiserMailsTheServersTemplateToTheEventsContact() throws Exception {
        EventDetailActivity detail = open(1002);

        tap(detail, "Have Cisco Contact Me");
        // The chooser appears only after background work, so the test waits for it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);

        // The mail is wrapped in a chooser started for a result, and the mail intent itself is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"security@vendor.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Information request: Security Threat Briefing", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Jane Doe"));
        // Consumes the viewed-page statistic from opening, so the next one read is the one that
        // the result triggers.
        startedStatistic();
        // Returning RESULT_OK from the chooser is what records the contact.
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(StatisticType.CONTACTED_DISTRIBUTOR, startedStatistic().getSerializableExtra("statType"));
    }

    @Test
    public void shareOpensTheChooserAndCountsTheAppPicked() throws Exception {
        ComponentName twitter = new ComponentName("org.example.twitter", "org.example.twitter.Post");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        // Adds an activity that accepts plain-text sends, so the share chooser has a target to
        // report.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        EventDetailActivity detail = open(1001);

        shadowOf(detail).clickMenuItem(R.id.ac_share);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("Check out this Cisco event: Partner Summit Keynote https://www.events-portal.example/share/event/1001",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        startedStatistic();
        // The chooser's result sender is fired with the chosen component, as after a pick, and the
        // statistic started then carries that component.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, twitter), null, null);
        assertEquals(twitter, startedStatistic().getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
    }

    @Test
    public void uploadedVideoPlaysAndCanBeDeletedAgain() throws Exception {
        // A time-based name keeps the upload apart from videos already on the event, so its
        // presence and removal can be checked by name.
        String name = "upload-" + System.currentTimeMillis() + ".mp4";
        Uri picked = Uri.parse("content://" + PickedVideo.AUTHORITY + "/" + name);
        Robolectric.setupContentProvider(PickedVideo.class, PickedVideo.AUTHORITY);
        // The resolver serves four bytes for the picked uri, while PickedVideo answers the name,
        // size and type queries.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {0, 0, 0, 8}));
        EventDetailActivity detail = open(2001);

        shadowOf(detail).clickMenuItem(R.id.ac_upload_video);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The m028 dialog appears when the upload ends, and confirming it makes the play button
        // show.
        waitFor(() -> detail.getString(R.string.m028).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View play = detail.findViewById(R.id.event_details_video_play_button);
        waitFor(play::isShown);

        play.performClick();
        Intent watch = shadowOf(app).getNextStartedActivity();
        // The player's list holds the uploaded file under the event's file path, with its name.
        assertTrue(watch.getStringArrayListExtra("videoList").contains("https://www.events-portal.example/files/AC/" + name));
        VideoViewerActivity viewer = Robolectric.buildActivity(VideoViewerActivity.class, watch).setup().get();
        // The viewer plays the first path of the list.
        assertEquals(watch.getStringArrayListExtra("videoList").get(0),
                shadowOf((VideoView) viewer.findViewById(R.id.videoView)).getVideoPath());
        // a key other than back leaves the player open; back closes it
        MediaController controls = ReflectionHelpers.getField(viewer, "mediaController");
        controls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(viewer.isFinishing());
        // Back is sent as a down and then an up, as a real key press arrives.
        controls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controls.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());

        shadowOf(detail).clickMenuItem(R.id.ac_delete_video);
        DeleteVideosActivity videos = Robolectric.buildActivity(DeleteVideosActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView list = videos.getListView();
        waitFor(() -> list.getCount() > 0);
        // Long-pressing the row at the upload's index in the event's video list selects it; the
        // test passes null for the row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, videoNames(2001).indexOf(name), 0);
        shadowOf(videos).clickMenuItem(R.id.ac_delete_video);
        // Deleting finishes the screen with RESULT_OK, and the event no longer lists the name.
        waitFor(videos::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
        assertFalse(videoNames(2001).contains(name));
    }

    /** Opens the detail with the intent the lists, the calendar and pushes use, once the event is shown. */
    private EventDetailActivity open(long id) throws Exception {
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(app, EventDetailActivity.class).putExtra(EventDetailActivity.EXTRA_ID, id)).setup().get();
        TextView title = detail.findViewById(R.id.detail_event_list_title);
        // The title fills in once the event has loaded in the background, so later checks never
        // run against an empty screen.
        waitFor(() -> title.getText().length() > 0);
        return detail;
    }

    /** The latest statistic the app started to send. */
    private Intent startedStatistic() {
        // Takes started services in order and returns the first statistics one not yet read.
        // Services of other classes before it are dropped from the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(UpdateStatisticIntentService.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("no statistic");
    }

    private List<String> videoNames(long id) throws Exception {
        List<String> names = new ArrayList<>();
        for (FileInfo video : new EventService(app).getEvent(id).getVideoFiles()) {
            names.add(video.getFileName());
        }
        return names;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, so waitFor conditions can compare it before
        // any dialog exists.
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            b.append(((TextView) view).getText()).append('\n');
        }
        // Recurses into every child, so the texts come out in depth-first tree order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** The device's file picker: the video the user picks, by name. */
    public static class PickedVideo extends DeviceCalendar {
        /**
         * The authority this provider is registered under, which the test also uses to build the
         * picked uri.
         */
        static final String AUTHORITY = "org.example.files";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor file = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // Answers any query with one row, giving the uri's last segment as the display name
            // and 4 as the size, matching the four bytes registered for the uri.
            file.addRow(new Object[] {uri.getLastPathSegment(), 4L});
            return file;
        }

        @Override
        public String getType(Uri uri) {
            // Any uri reports the video/mp4 type.
            return "video/mp4";
        }
    }
}
