package com.j3d.firmware.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.generics.utils.logger.NullLogger;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import rigdevice.RigDeviceStandIn;

/** Firmware upload to a SIP unit: the file goes to the format's port, feedback comes over UDP 5557 up to 100. */
class FirmwareUploadBettyTest {

    @TempDir
    Path dir;

    @Test
    void processorFirmwareIsUploadedAndReportedDone() throws Exception {
        InetAddress ip = InetAddress.getByName("127.0.12.2");
        RigDeviceStandIn device = new RigDeviceStandIn(ip, new Properties());
        device.start(0, RigDeviceStandIn.COLA_PORT);
        device.services.start(ip);
        FirmwareUploadFeedback feedback = new FirmwareUploadFeedback();
        List<Integer> progress = new CopyOnWriteArrayList<>();
        feedback.addObserver((o, arg) -> {
            if (feedback.isValid() && ip.equals(feedback.getAddress())) {
                progress.add(feedback.getProgressOrErrorCode());
            }
        });
        try {
            // a processor image: its start pattern, a version text and some code
            byte[] image = new byte[5000];
            byte[] head = {0x38, 0x00, 0x00, 0x00, 0x7C, 0x10, (byte) 0x83, (byte) 0xA6};
            System.arraycopy(head, 0, image, 0, head.length);
            byte[] version = "v2.3.4".getBytes(StandardCharsets.US_ASCII);
            // The version text is placed at offset 100, after the start pattern at offset 0, in an
            // image that is otherwise zero.
            System.arraycopy(version, 0, image, 100, version.length);
            File file = dir.resolve("ppc.bin").toFile();
            Files.write(file.toPath(), image);

            TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(new NullLogger(), ip, "sip");
            FirmwareUploadBetty upload = new FirmwareUploadBetty(new NullLogger(), sip.getPpcUnit());
            assertTrue(upload.loadFileAndIdentifyFormat(file.getPath()));
            upload.startUpload();
            // The state is checked right after startUpload, so the transfer is expected to be over
            // when it returns; only the feedback is waited for.
            assertEquals(FirmwareUploadToUnit.UPLOAD_SUCCESS, upload.getUploadState());

            // Polls at most 100 times with 100 ms pauses, about ten seconds, and stops as soon as
            // 100 has been recorded.
            for (int i = 0; i < 100 && !progress.contains(100); i++) {
                Thread.sleep(100);
            }
            assertTrue(progress.contains(100), String.valueOf(progress));

            CoLaConnection cola = new CoLaConnection("127.0.12.2");
            cola.connect();
            cola.sendOrder("[?ver]");
            String ver = cola.readAnswer().param;
            cola.disconnect();
            assertTrue(ver.contains("ppc 2.3.4"), ver);
        } finally {
            feedback.quit();
            device.services.stop();
            device.stop();
        }
    }
}
