/*
 * Checks that a push carrying refreshSelectedFilter makes the app fetch the user's filter settings
 * from the server and store them as the local Distributor filter. The user's server settings are
 * read first and written back in finally, so the changed filter does not remain on the server
 * after the test.
 */
package com.cisco.disti.push;

import static com.cisco.android.pems.event.EventScreens.serverSettings;
import static com.cisco.android.pems.event.EventScreens.storeServerSettings;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.event.EventScreens;
import com.cisco.disti.data.constant.EventSource;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshSelectedFilterPushTest {

    @Test
    public void pushWithRefreshSelectedFilterRereadsTheFilterSavedOnTheServer() throws Exception {
        // Signing in gives the service a user whose settings it can fetch.
        EventScreens.signIn("jdoe");
        JSONObject saved = serverSettings("jdoe");
        try {
            // Saved from another device.
            storeServerSettings("jdoe", new JSONObject().put("distributorDeliveryTypeIds", new JSONArray(Arrays.asList(2))));
            // The message has no notificationType. Only the refresh flag matters here.
            Bundle data = new Bundle();
            data.putString("from", "123456789012");
            data.putString("msg", "Your filter changed");
            data.putString("refreshSelectedFilter", "1");
            Robolectric.buildService(PEMSMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));

            // The server's distributorDeliveryTypeIds value of 2 becomes the Distributor filter's
            // delivery type set, held as a Long.
            assertEquals(new HashSet<>(Arrays.asList(2L)), PrefStore.main(RuntimeEnvironment.getApplication())
                    .getEventFilter(RuntimeEnvironment.getApplication(), EventSource.Distributor).getDeliTypeIdSet());
        } finally {
            storeServerSettings("jdoe", saved);
        }
    }
}
