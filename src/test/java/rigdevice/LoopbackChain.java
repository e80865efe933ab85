package rigdevice;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.io.impl.J3DIOTcp;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;

/** Test helper: the device stand-in's daisy chain on a free loopback port, and a link to it in daisy mode. */
public final class LoopbackChain implements AutoCloseable {

    public final RigDeviceStandIn device;
    public final PacketManager pm;

    public LoopbackChain(Properties p) throws IOException {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        device = new RigDeviceStandIn(InetAddress.getLoopbackAddress(), p);
        device.start(0, 0, port);
        pm = new PacketManager(new J3DIOTcp("127.0.0.1", port));
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
    }

    @Override
    public void close() throws IOException {
        // The link is disconnected before the device it talks to is stopped.
        pm.disconnect(true);
        device.stop();
    }
}
