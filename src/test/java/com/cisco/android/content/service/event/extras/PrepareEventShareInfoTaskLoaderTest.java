/*
 * Checks what PrepareEventShareInfoTaskLoader builds for one event against the local stub server.
 * With a mailto handler present, the email subject is the title, the normal message keeps the full
 * links and the Twitter message gets shortened ones. When a link cannot be shortened, email info
 * is absent and the Twitter message carries no links. ShareUtils.shareToTwitter must start a
 * chooser that excludes the other send handler. setUp fills the same event before each test, and a
 * test may change it before loading.
 */
package com.cisco.android.content.service.event.extras;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.cisco.android.content.ShareInfo;
import com.cisco.android.content.ShareUtils;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.EventInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PrepareEventShareInfoTaskLoaderTest {

    /**
     * The normal message ends with the registration link and then the share link, joined by one
     * space.
     */
    private static final String LONG_LINKS = "https://www.events-portal.example/register/1002 https://www.events-portal.example/share/event/1002";

    private final Application app = RuntimeEnvironment.getApplication();
    private final EventInfo event = new EventInfo();

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // Both URLs are set, so each message has two links, registration first.
        event.setId(1002);
        event.setEventSource(EventSource.Cisco);
        event.setTitle("Security Threat Briefing");
        event.setRegistrationURL("https://www.events-portal.example/register/1002");
        event.setShareDetailUrl("https://www.events-portal.example/share/event/1002");
    }

    @Test
    public void emailTemplateComesFromTheServerAndTwitterGetsTheShortLinks() {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // The activity is added before its mailto filter, so the loader finds an email app in this
        // test.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, mailto);

        ShareInfo<EventInfo> info = new PrepareEventShareInfoTaskLoader(app, event, true).loadInBackground();

        assertEquals("Security Threat Briefing", info.getEmailInfo().getSubject());
        // The normal message keeps the long links in the order of LONG_LINKS.
        assertEquals("Check out this Cisco event: Security Threat Briefing " + LONG_LINKS, info.composeNormalMessage());
        // Passing the message as the assertion text shows the actual tweet when the pattern fails;
        // each \w+ stands for the path of one shortened link.
        assertTrue(info.composeTwitterMessage(), info.composeTwitterMessage().matches(
                "Check out this Cisco event: Security Threat Briefing https://bitly\\.disti\\.local/\\w+ https://bitly\\.disti\\.local/\\w+"));
    }

    @Test
    public void whenTheShortenerRefusesAllLinksStayLongAndTwitterGetsNone() {
        // The registration URL loses its scheme, and the test expects the stub shortener to refuse
        // it.
        event.setRegistrationURL("www.events-portal.example/register/1002");

        ShareInfo<EventInfo> info = new PrepareEventShareInfoTaskLoader(app, event, true).loadInBackground();

        // No mailto handler is registered in this test, and email info is expected to be null.
        assertEquals(null, info.getEmailInfo());
        // Both links stay long, the schemeless one exactly as given.
        assertEquals("Check out this Cisco event: Security Threat Briefing www.events-portal.example/register/1002 "
                + "https://www.events-portal.example/share/event/1002", info.composeNormalMessage());
        // The Twitter message is only the text, with neither link and no trailing space.
        assertEquals("Check out this Cisco event: Security Threat Briefing", info.composeTwitterMessage());
    }

    @Test
    public void tweetingOffersOnlyTheTwitterApps() throws Exception {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ComponentName twitter = new ComponentName("org.example.twitter", "org.example.twitter.Post");
        // Both activities answer ACTION_SEND for text/plain, so without an exclusion both would be
        // offered.
        for (ComponentName sender : new ComponentName[] {mail, twitter}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(sender);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(sender, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
        }

        // A set-up activity is needed so the chooser intent it starts can be captured.
        Activity detail = Robolectric.setupActivity(Activity.class);

        ShareUtils.shareToTwitter(detail, new PrepareEventShareInfoTaskLoader(app, event, false).loadInBackground());

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The mail component is the only entry in the exclude list, which leaves just the Twitter
        // app in the chooser.
        assertArrayEquals(new Parcelable[] {mail}, chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }
}
