package rigdevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ParamSetPacket;
import com.j3d.io.impl.J3DIOTcp;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The project's CoLa and daisy-chain clients against the device stand-in on loopback. */
class DeviceProtocolsTest {

    static RigDeviceStandIn device;
    static int daisyPort;

    @BeforeAll
    static void start() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/rigdevice/sip.properties")) {
            p.load(in);
        }
        try (ServerSocket free = new ServerSocket(0)) {
            daisyPort = free.getLocalPort();
        }
        device = new RigDeviceStandIn(InetAddress.getLoopbackAddress(), p);
        device.start(0, RigDeviceStandIn.COLA_PORT, daisyPort);
    }

    @AfterAll
    static void stop() {
        device.stop();
    }

    @Test
    void colaReadsWhatWasSetAndRejectsUnknownMnemonics() throws Exception {
        CoLaConnection cola = new CoLaConnection("127.0.0.1");
        assertTrue(cola.connect());
        try {
            cola.sendOrder("[%lgm 128]");
            assertTrue(cola.readAnswer().isOk());
            cola.sendOrder("[?lgm ]");
            CoLaAnswer answer = cola.readAnswer();
            assertTrue(answer.isOk());
            assertEquals("?lgm", answer.mnemo);
            assertEquals("128", answer.param);
            cola.sendOrder("[?qqq ]");
            assertFalse(cola.readAnswer().isOk());
        } finally {
            cola.disconnect();
        }
    }

    @Test
    void daisyRegisterWriteIsReadBack() throws Exception {
        PacketManager pm = new PacketManager(new J3DIOTcp("127.0.0.1", daisyPort));
        BlockingQueue<L2ParamResponsePacket> responses = new LinkedBlockingQueue<>();
        pm.subscriptionMemory.subscribe(l1 -> responses.add((L2ParamResponsePacket) l1.payload), L2ParamResponsePacket.class);
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        try {
            L2ParamSetPacket set = new L2ParamSetPacket(false);
            set.setPage(1);
            set.setNumParams(1);
            set.setAddress(0, 5);
            set.setValue(0, 0x1234);
            pm.sendPacket(packet(set));

            L2ParamGetPacket get = new L2ParamGetPacket();
            get.setPage(1);
            get.setNumParams(2);
            get.setAddress(0, 5);
            get.setAddress(1, 6);
            pm.sendPacket(packet(get));

            L2ParamResponsePacket response = responses.poll(5, TimeUnit.SECONDS);
            assertEquals(1, response.getPage());
            assertEquals(2, response.getNumParams());
            assertEquals(5, response.getAddress(0));
            assertEquals(0x1234, response.getValue(0));
            assertEquals(0, response.getValue(1));
        } finally {
            pm.disconnect(true);
        }
    }

    private static L1Packet packet(com.j3d.comm.daisy.level2.L2Packet l2) {
        L1Packet l1 = new L1Packet();
        l1.senderAddress = DaisyAddress.pcAddress();
        l1.receiverAddress = new DaisyAddress(DaisyAddress.GLOBAL_ADDR_MOTOR_CONTROL_SPC, DaisyAddress.LOCAL_ADDR_SPC7K_PROC);
        l1.payload = l2;
        return l1;
    }
}
