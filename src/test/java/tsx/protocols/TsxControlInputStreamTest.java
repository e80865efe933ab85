/*
 * Sets a motor control stream on a link whose sends, receives and reads always throw, and checks
 * that sendOnce fails with an IOException. A second thread then takes and releases the link's
 * lock. If the failed send had left the lock held, that thread would block and still be alive
 * after the two-second wait, and the test fails.
 */
package tsx.protocols;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.j3d.io.J3DIOAbstract;

import tsx.control.TsxMotorControl;

/**
 * The motor control stream shares its link with the other rig streams: a send that fails on a
 * dropped link must leave the link free for them.
 */
class TsxControlInputStreamTest {

    /** A link that has dropped: every send fails. */
    private static class DroppedLink extends J3DIOAbstract {
        /**
         * The other members report nothing or do nothing, so only the failing I/O calls affect the
         * stream.
         */
        @Override public String getConnectionInfo() { return "dropped"; }
        @Override public void connect() { }
        @Override public void disconnect() { }
        @Override public int available() { return 0; }
        @Override public void skip(int count) { }
        @Override public void send(int data) throws IOException { throw new IOException("link dropped"); }
        @Override public void send(byte[] data, int offset, int length) throws IOException { throw new IOException("link dropped"); }
        @Override public int recv() throws IOException { throw new IOException("link dropped"); }
        @Override public int recv(byte[] data, int offset, int length) throws IOException { throw new IOException("link dropped"); }
    }

    @Test
    void failedSendLeavesTheLinkFreeForOtherStreams() throws InterruptedException {
        DroppedLink link = new DroppedLink();
        TsxControlInputStream stream = new TsxControlInputStream(link, false);
        stream.setTsxMotor(new TsxMotorControl(false));

        // The failure must reach the caller, not be swallowed, and it must not keep the link.
        assertThrows(IOException.class, stream::sendOnce);

        // A separate thread is used, so a lock still held by the test thread cannot be taken again
        // by the same thread and hide the problem.
        Thread otherStream = new Thread(() -> {
            link.lock();
            link.unlock();
        });
        // As a daemon, a thread stuck on the lock does not keep the JVM from exiting after the
        // test.
        otherStream.setDaemon(true);
        otherStream.start();
        // The join waits at most two seconds, so a lock that is never released gives a failure
        // rather than a hang.
        otherStream.join(2000);
        assertFalse(otherStream.isAlive(), "the link stays locked after the failed send");
    }
}
