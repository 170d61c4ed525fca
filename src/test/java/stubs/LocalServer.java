package stubs;

import java.net.BindException;
import java.nio.file.Paths;

/** Starts the local stand-in server once, on the port and names the app calls (stubs/hosts, pom.xml's argLine). */
public final class LocalServer {

    private static StubServer server;

    private LocalServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        AndroidKeyStoreStandIn.install();
        try {
            server = StubServer.start(Paths.get("stubs/data.json"), "127.0.0.1", 443,
                    Paths.get("stubs/build/server.p12"), "changeit");
        } catch (BindException alreadyRunning) {
            // started by another class loader of this test run
        }
    }
}
