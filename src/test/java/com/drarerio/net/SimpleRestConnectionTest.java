/*
 * Runs a local HTTP server that answers every request with 429 and a Retry-After of 30, and checks
 * that CiscoRestConnection's GET throws a RestException carrying both the status and the delay.
 */
package com.drarerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cisco.disti.data.remote.CiscoRestConnection;
import com.drarerio.net.common.RestException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleRestConnectionTest {

    @Test
    public void tooManyRequestsPassesOnTheServersRetryDelay() throws Exception {
        // Port 0 lets the system pick a free port, which the request URL reads back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"error\":\"slow down\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Retry-After", "30");
            exchange.sendResponseHeaders(429, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            new CiscoRestConnection(RuntimeEnvironment.getApplication()).makeHttpGet("http://localhost:" + server.getAddress().getPort() + "/events");
            fail("a 429 answer went through");
        } catch (RestException e) {
            assertEquals(429, e.getStatusCode());
            assertEquals(30, e.getRetryAfterInSeconds());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
