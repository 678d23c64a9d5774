package server;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one stand-in server of a test run. Robolectric does not load the package server in its
 * sandboxes (see AppTestRunner), so every test class sees this same instance.
 */
public class Shared {
    public static StubServer server;
    /** Numbers the mobiles the tests make up, so no two test classes pick the same one. */
    public static final AtomicInteger mobiles = new AtomicInteger();

    public static synchronized StubServer start(int port) {
        if (server == null) {
            try {
                server = StubServer.start(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("hrjy.host", server.host());
        }
        return server;
    }
}
