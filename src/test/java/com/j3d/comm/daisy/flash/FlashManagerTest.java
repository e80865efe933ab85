/*
 * Checks a LUT round trip over a LoopbackChain: random bytes uploaded to page 30 must come back
 * unchanged from download.
 */
package com.j3d.comm.daisy.flash;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Properties;
import java.util.Random;
import org.junit.jupiter.api.Test;
import rigdevice.LoopbackChain;

/** LUT transfer: a page uploaded to the SPC is downloaded again unchanged (daisy over TCP). */
class FlashManagerTest {

    @Test
    void uploadedLutIsDownloadedAgain() throws Exception {
        Properties p = new Properties();
        p.setProperty("daisy.chain", "0x21");
        try (LoopbackChain chain = new LoopbackChain(p)) {
            FlashManager flash = new FlashManager(chain.pm);
            flash.connect();
            byte[] lut = new byte[512];
            // The fixed seed gives the same 512 bytes on every run, so a failing comparison can be
            // repeated.
            new Random(7).nextBytes(lut);
            flash.upload(30, lut);
            assertArrayEquals(lut, flash.download(30));
        }
    }
}
