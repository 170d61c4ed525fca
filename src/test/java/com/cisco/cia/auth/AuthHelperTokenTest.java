/*
 * Hands AuthHelper.updateTokens a JSON token reply. It then checks that the "access_token" entry
 * in the "CIA" preferences exists but is not the plain token. Finally, getAccessToken and
 * getRefreshToken must still return the original values.
 */
package com.cisco.cia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperTokenTest {

    /**
     * Runs before each test, so AuthHelper works with whatever AndroidKeyStoreStandIn.install sets
     * up.
     */
    @Before
    public void installKeyStore() {
        AndroidKeyStoreStandIn.install();
    }

    @Test
    public void tokensAreStoredEncryptedAndReadBackDecrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        AuthHelper.updateTokens(context, new JSONObject()
                .put("access_token", "abc123").put("refresh_token", "r456")
                .put("token_type", "Bearer").put("expires_in", "3600"));

        String stored = context.getSharedPreferences("CIA", Context.MODE_PRIVATE).getString("access_token", null);
        assertNotNull(stored);
        // A value unlike the plain token shows the stored form is transformed. The getter checks
        // that follow show it can be turned back.
        assertNotEquals("abc123", stored);
        assertEquals("abc123", AuthHelper.getAccessToken(context));
        assertEquals("r456", AuthHelper.getRefreshToken(context));
    }
}
