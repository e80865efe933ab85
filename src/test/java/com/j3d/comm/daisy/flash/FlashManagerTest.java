package com.j3d.comm.daisy.flash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.io.impl.J3DIOTcp;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Random;
import org.junit.jupiter.api.Test;
import rigdevice.FreePort;
import rigdevice.RigDeviceStandIn;

/** LUT transfer: a page uploaded to the SPC is downloaded again unchanged (daisy over TCP). */
class FlashManagerTest {

    @Test
    void uploadedLutIsDownloadedAgain() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x21");
        int port = FreePort.get();
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getLoopbackAddress(), p);
        device.start(0, 0, port);
        FlashManager flash = new FlashManager(new PacketManager(new J3DIOTcp("127.0.0.1", port)));
        flash.connect();
        try {
            byte[] lut = new byte[512];
            new Random(7).nextBytes(lut);
            flash.upload(30, lut);
            assertArrayEquals(lut, flash.download(30));
        } finally {
            flash.getPacketManager().disconnect(true);
            device.stop();
        }
    }
}
