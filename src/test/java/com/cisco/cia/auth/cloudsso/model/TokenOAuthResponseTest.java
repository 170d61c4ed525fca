/*
 * Converts a validation reply through JSONUtils.convertToObject, where access_token is an object
 * rather than a string. The test expects that object's uid to come back from
 * getAccessToken().getUserId().
 */
package com.cisco.cia.auth.cloudsso.model;

import static org.junit.Assert.assertEquals;

import com.drarerio.android.serialize.JSONUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenOAuthResponseTest {

    @Test
    public void validationReplyGivesUserIdOfAccessToken() throws Exception {
        JSONObject reply = new JSONObject("{\"access_token\":{\"uid\":\"jdoe\",\"client_id\":\"app\"},"
                + "\"token_type\":\"Bearer\",\"expires_in\":3600}");

        TokenOAuthResponse response = JSONUtils.convertToObject(reply, TokenOAuthResponse.class);

        assertEquals("jdoe", response.getAccessToken().getUserId());
    }
}
