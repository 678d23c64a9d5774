package server;

import java.io.IOException;

/**
 * The one stand-in server of a test run. Robolectric does not load the package server in its
 * sandboxes (see AppTestRunner), so every test class sees this same instance.
 */
public class Shared {
    public static StubServer server;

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
