/*
 * Runs PEMSMessagingService end to end under Robolectric. deliver feeds it a RemoteMessage, checks
 * the posted notification and returns the Intent a tap would launch, and screen names that Intent
 * by component or action. The first test checks the channel and target screen of each notification
 * type. The second starts SplashActivity with tray extras and polls the main looper until it
 * forwards to the promotion screen.
 */
package com.cisco.disti.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cisco.android.pems.SplashActivity;
import com.cisco.android.pems.distiminutes.DistiMinutesActivity;
import com.cisco.android.pems.event.EventDetailActivity;
import com.cisco.android.pems.locator.DistributorProfileActivity;
import com.cisco.android.pems.promotion.PromotionDetailActivity;
import com.cisco.disti.data.constant.MenuType;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class PEMSMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this manager lists what the service posts.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Delivers a data message as FCM does, with the app in the background; returns what a tap on its notification opens. */
    private Intent deliver(String from, String... keyValues) {
        Bundle data = new Bundle();
        data.putString("from", from);
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        // Clears earlier notifications so that posted.get(0) belongs to this message.
        notifications.cancelAll();
        // A new service instance is taken through create before each message.
        Robolectric.buildService(PEMSMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        if (posted.isEmpty()) {
            return null;
        }
        Notification shown = posted.get(0);
        // The notification shows the msg value as its text.
        assertEquals(data.getString("msg"), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Typed messages post on CONTENT_UPDATES and untyped ones on GENERAL MESSAGES.
        assertEquals(data.containsKey("notificationType") ? "CONTENT_UPDATES" : "GENERAL MESSAGES", shown.getChannelId());
        // The PendingIntent may hold several Intents, and the last one is the screen shown on top.
        Intent[] opened = shadowOf(shown.contentIntent).getSavedIntents();
        return opened[opened.length - 1];
    }

    private static String screen(Intent intent) {
        // Screens opened through MenuType intents have no component, so they are compared by
        // action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void eachTypeIsNotifiedOnItsChannelAndOpensItsScreen() throws Exception {
        SignIn.as("jdoe");
        // With no running processes reported, the app counts as in the background, so a
        // notification is posted.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of());
        // Messages from this sender are handled, while the sender 999 below gets no notification.
        String sender = "123456789012";

        assertEquals(EventDetailActivity.class.getName(), screen(deliver(sender, "msg", "New event", "notificationType", "1", "eventId", "1001")));
        // A deleted event and a community welcome both open the Cisco event list.
        assertEquals(MenuType.CISCO_EVENT.createIntent().getAction(),
                screen(deliver(sender, "msg", "Deleted", "notificationType", "6", "eventId", "1001")));
        assertEquals(MenuType.CISCO_EVENT.createIntent().getAction(),
                screen(deliver(sender, "msg", "Welcome", "notificationType", "7", "zurl", "https://x.example/c?id=2&source=Cisco")));
        assertEquals(DistributorProfileActivity.class.getName(),
                screen(deliver(sender, "msg", "New profile", "notificationType", "11", "regProfileId", "801")));
        assertEquals(DistiMinutesActivity.class.getName(), screen(deliver(sender, "msg", "New video", "notificationType", "13")));
        assertEquals(PromotionDetailActivity.class.getName(),
                screen(deliver(sender, "msg", "New promotion", "notificationType", "14", "eventId", "3001")));
        // An untyped message opens the splash screen.
        assertEquals(SplashActivity.class.getName(), screen(deliver(sender, "msg", "Hello")));
        assertEquals(null, deliver("999", "msg", "Not ours", "notificationType", "13"));
    }

    @Test
    public void aTappedTrayNotificationGoesThroughSplashToItsScreen() throws Exception {
        SignIn.as("jdoe");
        // The extras a tray notification hands to the launcher activity, all as strings.
        Intent tray = new Intent(app, SplashActivity.class).putExtra("msg", "New promotion")
                .putExtra("notificationType", "14").putExtra("eventId", "3001");
        Robolectric.buildActivity(SplashActivity.class, tray).setup();
        // Splash forwards asynchronously, so the loop idles the main looper and checks started
        // activities every 20 ms for up to ten seconds.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && PromotionDetailActivity.class.getName().equals(screen(next))) {
                // The eventId of 3001 reaches the promotion screen as its id extra.
                assertEquals(3001L, next.getLongExtra(PromotionDetailActivity.EXTRA_ID, 0));
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
