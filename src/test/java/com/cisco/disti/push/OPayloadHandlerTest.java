/*
 * Checks how OPayload parses push values from an Intent or a RemoteMessage, and how
 * OPayloadHandler.proceed sends each notification type either to the typed-notification callback
 * with an id or to the plain-message callback. proceed records each callback as text, so one
 * joined string shows which path ran and with what id.
 */
package com.cisco.disti.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.constant.NotificationType;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OPayloadHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callback results from the latest proceed call. proceed clears them first.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Builds a payload from alternating keys and values, all put in as string extras.
     */
    private static OPayload payload(String... keyValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return new OPayload(intent);
    }

    /**
     * The first callback records the notification type and id, and the second records a plain
     * message. An empty result means neither was called.
     */
    private String proceed(String... keyValues) {
        outcomes.clear();
        OPayloadHandler.proceed(app, payload(keyValues), (id, type, message, pendingIntent) -> outcomes.add(type + " " + id),
                message -> outcomes.add("plain " + message));
        return String.join(",", outcomes);
    }

    @Test
    public void payloadValuesParseFromTheirStrings() {
        // Every value arrives as a string and is parsed: 14 is NewPromotion, 0 and 1 give false
        // and true, and zurl becomes a Uri whose query can be read.
        OPayload p = payload("msg", "Hi", "notificationType", "14", "eventId", "3001", "isCurrent", "0",
                "refreshSelectedFilter", "1", "regProfileId", "801", "zurl", "https://x.example/c?id=2");
        assertEquals("Hi", p.getMessage());
        assertEquals(NotificationType.NewPromotion, p.getNotificationType());
        assertEquals(3001L, (long) p.getEventId());
        assertFalse(p.isCurrent());
        assertTrue(p.refreshSelectedFilter());
        assertEquals(801L, (long) p.getRegProfileId());
        assertEquals("2", p.getZurl().getQueryParameter("id"));

        // An unknown type number gives Unknown, a decimal eventId gives null, and isCurrent also
        // accepts the text true.
        OPayload odd = payload("msg", "Hi", "notificationType", "4", "eventId", "12.0", "isCurrent", "true");
        assertEquals(NotificationType.Unknown, odd.getNotificationType());
        assertNull(odd.getEventId());
        assertTrue(odd.isCurrent());
        // A non-numeric type gives null, unlike an unknown number.
        assertNull(payload("msg", "Hi", "notificationType", "new").getNotificationType());

        // The gcm.n keys give the RemoteMessage a notification part, and its body is used instead
        // of the msg data value.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "Shown body");
        data.putString("msg", "Data message");
        assertEquals("Shown body", new OPayload(new RemoteMessage(data)).getMessage());
    }

    @Test
    public void eachTypeIsRoutedOrRejected() {
        // Notification ids carry the payload's id. Event 1001 becomes 100001001, and promotion
        // 3001 becomes 100003001.
        assertEquals("NewEvent 100001001", proceed("msg", "m", "notificationType", "1", "eventId", "1001"));
        assertEquals("DeletedEvent 100001001", proceed("msg", "m", "notificationType", "6", "eventId", "1001"));
        assertEquals("UpdatePromotion 100003001", proceed("msg", "m", "notificationType", "15", "eventId", "3001"));
        // For a profile update, the id comes from the id query parameter of zurl.
        assertEquals("UpdatedDistributorProfile 300000801",
                proceed("msg", "m", "notificationType", "12", "zurl", "https://x.example/p?id=801"));
        assertTrue(proceed("msg", "m", "notificationType", "13").startsWith("NewDistiMinutes "));

        // A community notification also adds community 2 to the filter of the source named in zurl
        // and marks the event list for refresh.
        assertEquals("AddedToCommunity 200000002",
                proceed("msg", "m", "notificationType", "7", "zurl", "https://x.example/c?id=2&source=Distributor"));
        assertTrue(PrefStore.main(app).getEventFilter(app, EventSource.Distributor).getCommunityIdSet().contains(2L));
        assertTrue(PrefStore.notification(app).isRefreshEventList());

        // When the type needs an id or a source and the payload lacks it, the message is delivered
        // as plain text. Type 11 without regProfileId and the unknown type 4 are also plain.
        assertEquals("plain m", proceed("msg", "m", "notificationType", "1"));
        assertEquals("plain m", proceed("msg", "m", "notificationType", "7", "zurl", "https://x.example/c?id=2"));
        assertEquals("plain m", proceed("msg", "m", "notificationType", "11"));
        assertEquals("plain m", proceed("msg", "m", "notificationType", "4"));
        assertEquals("plain m", proceed("msg", "m"));
        // With no msg, neither callback runs.
        assertEquals("", proceed("notificationType", "13"));
    }
}
