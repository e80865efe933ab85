package rigdevice;

import java.io.IOException;
import java.net.ServerSocket;

/** Test helper: a loopback port that nothing listens on, for the device stand-in's daisy chain. */
public final class FreePort {

    private FreePort() {
    }

    public static int get() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }
}
