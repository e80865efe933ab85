/*
 * Feeds bytes to a PacketManager through a queue-backed J3DIOAbstract that the test fills, and
 * collects what the manager hands to a subscriber registered for L2ParamGetPacket. Frames are
 * built by wrapping an L2 packet in an L1Packet addressed from the PC to the motor control SPC and
 * synthesizing it, so parsed packets can be compared field by field with what was built. One test
 * swaps the interface while connected. Another only runs a finish packet through synthesize and
 * analyze, without a manager.
 */
package com.j3d.comm.daisy.basics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2DFUFinishPacket;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2Packet;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.io.J3DIOAbstract;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A PGET packet framed by L1Packet goes through the PacketManager's own reader and comes back
 * out of its subscription memory; a frame with a wrong checksum does not. A display update finish
 * packet keeps its fields through the framing.
 */
class PacketManagerFramingTest {

    /** I/O stand-in: bytes pushed by the test are what the reader receives. */
    private static class QueueIO extends J3DIOAbstract {
        /**
         * Filled by push on the test thread and drained by recv on the manager's reader thread;
         * the blocking queue handles both.
         */
        final BlockingQueue<Byte> in = new LinkedBlockingQueue<>();

        void push(byte[] data) {
            for (byte b : data) in.add(b);
        }

        @Override public String getConnectionInfo() { return "test"; }
        @Override public void connect() { setState(ConnectionState.CONNECTED); }
        @Override public void disconnect() { setState(ConnectionState.DISCONNECTED); }
        /**
         * Always reports 0; data arrives only through recv.
         */
        @Override public int available() { return 0; }
        @Override public void skip(int count) { }
        /**
         * Sent bytes are dropped; nothing answers.
         */
        @Override public void send(int data) { }
        @Override public void send(byte[] data, int offset, int length) { }
        @Override public int recv() throws IOException {
            byte[] b = new byte[1];
            // Returns the byte as 0..255, or -1 when none came within 20 ms.
            return recv(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
        }
        @Override public int recv(byte[] data, int offset, int length) {
            try {
                // Waits at most 20 ms for a first byte and returns 0 when none came; after that it
                // takes only bytes already queued, up to length, without waiting.
                Byte first = in.poll(20, TimeUnit.MILLISECONDS);
                if (first == null) return 0;
                int n = 0;
                data[offset + n++] = first;
                Byte next;
                while (n < length && (next = in.poll()) != null) data[offset + n++] = next;
                return n;
            } catch (InterruptedException ex) {
                return 0;
            }
        }
    }

    private static byte[] pgetFrame(int page, int... addresses) {
        L2ParamGetPacket pget = new L2ParamGetPacket();
        pget.setPage(page);
        pget.setNumParams(addresses.length);
        // setNumParams goes first, then one address per index.
        for (int i = 0; i < addresses.length; i++) pget.setAddress(i, addresses[i]);
        L1Packet l1 = new L1Packet();
        l1.payload = pget;
        l1.receiverAddress = DaisyAddress.motorControlSPCAddress();
        l1.senderAddress = DaisyAddress.pcAddress();
        // The framed bytes as they would travel on the line.
        return l1.synthesize();
    }

    /** The PGET packets that the manager hands on, in the order they arrive. */
    private static BlockingQueue<L1Packet> receivedPgets(PacketManager pm) {
        BlockingQueue<L1Packet> received = new LinkedBlockingQueue<>();
        // Subscribed for L2ParamGetPacket only, so other packet types are not collected.
        pm.subscriptionMemory.subscribe(new L2Interpreter() {
            @Override
            public void incomingPacket(L1Packet packet) {
                received.add(packet);
            }
        }, L2ParamGetPacket.class);
        return received;
    }

    @Test
    void pgetFrameIsParsedBackAndBadChecksumIsDropped() throws Exception {
        QueueIO io = new QueueIO();
        PacketManager pm = new PacketManager(io);
        // Subscribed before connect, so no frame can be parsed before the subscriber exists.
        BlockingQueue<L1Packet> received = receivedPgets(pm);

        // A stray byte first: connect() returns once something was read, and the reader has to
        // skip it to find the start byte.
        io.push(new byte[] { 0x00 });
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        try {
            byte[] bad = pgetFrame(1, 0x20);
            // Flips the lowest bit of the frame's last byte; the test expects this frame never to
            // be delivered.
            bad[bad.length - 1] ^= 0x01;
            io.push(bad);
            // The reader looks for the next frame when more bytes come in.
            Thread.sleep(200);
            io.push(pgetFrame(1, 0x10, 0x11));

            // Up to 5 s for the good frame with two addresses.
            L1Packet got = received.poll(5, TimeUnit.SECONDS);
            assertNotNull(got, "framed PGET not delivered");
            assertTrue(got.payload instanceof L2ParamGetPacket);
            L2ParamGetPacket pget = (L2ParamGetPacket) got.payload;
            assertEquals(1, pget.getPage());
            assertEquals(2, pget.getNumParams());
            assertEquals(0x10, pget.getAddress(0));
            assertEquals(0x11, pget.getAddress(1));
            assertEquals(DaisyAddress.motorControlSPCAddress(), got.receiverAddress);
            assertEquals(DaisyAddress.pcAddress(), got.senderAddress);
            // Nothing more within 300 ms, so the corrupted frame did not come through, not even
            // after the good one.
            assertNull(received.poll(300, TimeUnit.MILLISECONDS), "frame with wrong checksum delivered");
        } finally {
            pm.disconnect(true);
        }
    }

    @Test
    void packetsStillArriveAfterTheInterfaceIsReplacedWhileConnected() throws Exception {
        QueueIO first = new QueueIO();
        QueueIO second = new QueueIO();
        PacketManager pm = new PacketManager(first);
        BlockingQueue<L1Packet> received = receivedPgets(pm);

        first.push(new byte[] { 0x00 });
        // The second interface gets the same stray byte, ahead of its frame.
        second.push(new byte[] { 0x00 });
        pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
        try {
            pm.setJ3dio(second);
            // The frame goes only into the new interface, so its delivery shows the reader
            // switched to it.
            second.push(pgetFrame(1, 0x10));
            assertNotNull(received.poll(5, TimeUnit.SECONDS), "nothing received on the new interface");
        } finally {
            pm.disconnect(true);
        }
    }

    @Test
    void displayUpdateFinishPacketKeepsItsWholeCrc16() throws Exception {
        L2DFUFinishPacket finish = new L2DFUFinishPacket();
        // 0xBEEF has two nonzero, different bytes, so a lost or swapped byte changes the value
        // read back.
        finish.setCRC16(0xBEEF);
        L1Packet l1 = new L1Packet();
        l1.payload = finish;
        l1.receiverAddress = DaisyAddress.motorControlSPCAddress();
        l1.senderAddress = DaisyAddress.pcAddress();

        L1Packet back = L1Packet.analyze(l1.synthesize());

        // identify turns the analysed payload back into a typed finish packet.
        assertEquals(0xBEEF, ((L2DFUFinishPacket) L2Packet.identify(back.payload)).getCRC16());
    }
}
