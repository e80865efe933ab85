/*
 * Runs a direct daisy upload to unit 2.1 over a PacketManager that connects silently, drops every
 * packet and never returns a byte, and expects the upload to end as a connect failure within 20
 * seconds.
 */
package com.j3d.firmware.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.generics.utils.logger.NullLogger;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** Byte-based upload to a directly connected daisy unit (2.1, no unit above it to control it). */
class FirmwareUploadDaisyDirectTest {

    @Test
    void unitThatNeverAsksForUploadAfterResetEndsTheUploadAsFailed() {
        // a unit that stays silent after every reset, e.g. one that is disconnected
        PacketManager silentLine = new PacketManager() {
            @Override public void connect(OperationModeEnum forMode) { }
            @Override public void sendPacket(L1Packet packet) { }
            // -1 on every read, as if the timeout always ran out.
            @Override public int getByte(int timeoutInMs) { return -1; }
        };
        DaisyDeviceDescriptor device = new DaisyDeviceDescriptor(new NullLogger(), new DaisyDeviceChain(), silentLine);
        DaisyUnitDescriptor unit = new DaisyUnitDescriptor(new NullLogger(), device, new DaisyAddress(2, 1));
        FirmwareUploadDaisyDirect upload = new FirmwareUploadDaisyDirect(new NullLogger(), unit, (key, percentage, msg) -> { }) {
            // No-op, so the upload's waits take no time and its retries end quickly.
            @Override protected void sleep(int ms) { }
        };
        // Preemptive: an upload that never gives up fails the test after 20 s instead of hanging
        // it.
        assertTimeoutPreemptively(Duration.ofSeconds(20), upload::startUpload);
        assertEquals(FirmwareUploadToUnit.UPLOAD_FAILURE_CONNECT, upload.getUploadState());
    }
}
