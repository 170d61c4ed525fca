package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of the local stand-in server that the app's jobs rest on, over plain HTTP on a free port.
 */
public class StubServerTest {

    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start(Paths.get("stubs/data.json"), "127.0.0.1", 0, null, null);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void findEventsFiltersBySourceLocationTimeAndProperties() throws IOException {
        String beta = "\"eventSource\":\"Distributor\",\"isPastEvent\":false,\"distributorLocationIds\":[\"D502-201\",\"D502-202\",\"D502-203\"]";
        assertArrayEquals(new long[] {2004}, ids(data("event/findEventsFromMobile", "{" + beta + "}")));
        assertArrayEquals(new long[] {}, ids(data("event/findEventsFromMobile", "{" + beta + ",\"architectureIds\":[]}")));
        assertArrayEquals(new long[] {2005}, ids(data("event/findEventsFromMobile", "{" + beta.replace("false", "true") + "}")));
    }

    @Test
    public void findEventsSortsByColumnsThenPages() throws IOException {
        String current = "{\"eventSource\":\"Cisco\",\"isPastEvent\":false,\"displayStart\":%d,\"displayLength\":2,\"sortingColumns\":[%s]}";
        assertArrayEquals(new long[] {1003, 1004}, ids(data("event/findEventsFromMobile", String.format(current, 1, "{\"column\":3,\"direction\":0}"))));
        assertArrayEquals(new long[] {1004, 1003}, ids(data("event/findEventsFromMobile", String.format(current, 0, "{\"column\":8,\"direction\":1}"))));
    }

    @Test
    public void promotionsArePagedAndExpiredOnesLeftOut() throws IOException {
        String promotions = "{\"eventTypes\":[\"Promotion\",\"ExclusivePromotion\"],\"eventSource\":\"Cisco\",\"displayStart\":%d,\"displayLength\":25}";
        assertEquals(25, ((List<?>) data("event/findEventsFromMobile", String.format(promotions, 0))).size());
        assertEquals(5, ((List<?>) data("event/findEventsFromMobile", String.format(promotions, 25))).size());
    }

    @Test
    public void locatorSyncSendsWholeTablesOnlyWhenTheClientIsBehind() throws IOException {
        Map<?, ?> first = (Map<?, ?>) data("setting/findSyncLocator", "{\"filters\":[{\"entityType\":\"Unit\"}]}");
        assertFalse(((List<?>) first.get("units")).isEmpty());
        String stamp = (String) first.get("lastUpdateTimestamp");
        Map<?, ?> same = (Map<?, ?>) data("setting/findSyncLocator", "{\"filters\":[{\"entityType\":\"Unit\",\"syncTime\":\"" + stamp + "\"}]}");
        assertNull(same.get("units"));
        assertEquals(stamp, same.get("lastUpdateTimestamp"));
        Map<?, ?> older = (Map<?, ?>) data("setting/findSyncLocator", "{\"filters\":[{\"entityType\":\"Unit\",\"syncTime\":\"2000-01-01T00:00:00\"}]}");
        assertEquals(first.get("regionalProfiles"), older.get("regionalProfiles"));
    }

    @Test
    public void registrationIsRecordedForOpenInAppEventsOnly() throws IOException {
        assertTrue((Boolean) ((Map<?, ?>) data("event/registerAttendee", "{\"cCOUserId\":\"jdoe\",\"eventId\":2001}")).get("isRegistered"));
        assertEquals(true, ((Map<?, ?>) data("event/GetEvent?Id=2001&CCOId=jdoe", null)).get("isRegistered"));
        assertEquals(false, call("event/registerAttendee", "{\"cCOUserId\":\"jdoe\",\"eventId\":2005}").get("isSuccessful"));
        assertEquals(false, call("event/registerAttendee", "{\"cCOUserId\":\"jdoe\",\"eventId\":1002}").get("isSuccessful"));
    }

    @Test
    public void uploadedVideoIsServedAndListedForItsCompanyOnly() throws IOException {
        String body = "--1a2b\r\nContent-Disposition: form-data; name=\"AC\"; filename=\"demo.mp4\"\r\nContent-Type: video/mp4\r\n\r\nMP4\r\n"
                + "--1a2b\r\nContent-Disposition: form-data; name=\"eventId\"\r\n\r\n2001\r\n"
                + "--1a2b\r\nContent-Disposition: form-data; name=\"cCOUserId\"\r\n\r\n%s\r\n--1a2b--\r\n";
        assertEquals(false, call("event/uploadVideoFile", String.format(body, "mweber")).get("isSuccessful"));
        Map<?, ?> file = (Map<?, ?>) data("event/uploadVideoFile", String.format(body, "jdoe"));
        assertEquals("MP4", text(open("/files/AC/demo.mp4", null)));
        List<?> videos = (List<?>) ((Map<?, ?>) data("event/GetEvent?Id=2001&CCOId=jdoe", null)).get("videoFiles");
        assertTrue(videos.contains(file));
    }

    private static long[] ids(Object events) {
        return ((List<?>) events).stream().mapToLong(e -> (Long) ((Map<?, ?>) e).get("id")).toArray();
    }

    private static Object data(String op, String json) throws IOException {
        Map<?, ?> answer = call(op, json);
        assertEquals(answer.toString(), true, answer.get("isSuccessful"));
        return answer.get("data");
    }

    /** Posts the body (GET without one) as the app does, with its JSON content type. */
    private static Map<?, ?> call(String op, String body) throws IOException {
        return (Map<?, ?>) StubServer.Json.parse(text(open("/services3.1/rest/" + op, body)));
    }

    private static HttpURLConnection open(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        assertNotNull(c.getInputStream());
        return c;
    }

    private static String text(HttpURLConnection c) throws IOException {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
