/*
 * Checks that a Date field marked with the UTC JSON date parser is read and written in UTC
 * whatever the device time zone is.
 */
package com.drarerio.android.serialize;

import static org.junit.Assert.assertEquals;

import com.drarerio.android.serialize.annotation.JSONProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UTCJSONDateParserTest {

    public static class Stamp {
        /**
         * The jsonDateParser name selects the UTC parser for this field alone.
         */
        @JSONProperty(jsonDateParser = "UTC") Date at;

        public Stamp() {
        }
    }

    @Test
    public void utcParserReadsAndWritesServerDatesInUTC() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // Tokyo is ahead of UTC, so a parser using the default zone would give a value nine hours
        // earlier than expected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Stamp stamp = JSONUtils.convertToObject(new JSONObject("{\"at\":\"2024-03-01T10:00:00\"}"), Stamp.class);
            assertEquals(1709287200000L, stamp.at.getTime());

            stamp.at = new Date(0);
            // Epoch zero must be written without the Tokyo offset applied.
            assertEquals("1970-01-01T00:00:00", JSONUtils.toJSONObject(stamp).get("at"));
        } finally {
            // Restores the device zone so that later tests see their usual default.
            TimeZone.setDefault(deviceZone);
        }
    }
}
