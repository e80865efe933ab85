/*
 * Checks that a flash page holds the expected bytes. It reads the page back into a fresh buffer
 * through a download step on the same FlashManager, then compares the two byte by byte. Any
 * mismatch raises a VerifyException that reports the error count and the first differing offset.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.exceptions.VerifyException;
import com.j3d.generics.utils.Utils;

public class Spc7000VerifyStep extends AbstractSpcLoadStepTransfer {
    /**
     * Passed on to the read-back download step, so the verify uses the same connection as the
     * other steps built with it.
     */
    private FlashManager flashManager;

    public Spc7000VerifyStep(String name, int page, byte[] data,
                           FlashManager flashManager) {
        super(name, page, data);
        this.flashManager = flashManager;
    }

    public Spc7000VerifyStep(String name, int page, int[] lut,
                           FlashManager flashManager) {
        super(name, page, lut);
        this.flashManager = flashManager;
    }

    @Override
    public void perform() throws Exception {
        // look for selfmade errors first
        if ((null == bdata) && (null == idata)) {
            throw new VerifyException(
                                "Buffer array to be checked may not be null!");
        }

        // Int input is converted to bytes so that both kinds of input are compared the same way.
        byte[] data = ((bdata != null) ? bdata : Utils.convertToByteArray(idata));
        // The read-back buffer matches the expected data in length, so the page is read only as
        // far as the data reaches.
        byte[] verify = new byte[data.length];
        // assume a successful download -> use prepared download step
        Spc7000DownloadStep download =
                     new Spc7000DownloadStep(getName(), getPage(), verify,
                                           flashManager);
        download.perform();
        // now perform the real verify
        int numErrors = 0;
        int firstError = -1;
        byte verifyFirst = 0x00;
        byte dataFirst = 0x00;
        for (int i = 0; i < verify.length; i++) {
            if (data[i] != verify[i]) {
                numErrors++;
                // Only the first mismatch is kept for the message. For example, data {1,2,3} read
                // back as {1,9,8} gives 2 errors, the first at offset 1.
                if (firstError < 0) {
                    firstError = i;
                    verifyFirst = verify[i];
                    dataFirst = data[i];
                }
            }
        }
        if (0 != numErrors) {
            throw new VerifyException("Verification of page " + getPage() +
                                      " failed!\n" +
                                      "Data differs from loaded one:\n" +
                                      numErrors + " errors\n" +
                                      "first error at address " + firstError +
                                      ":\n" +
                                      "byte 0x" + Integer.toHexString((dataFirst)) +
                                      " should be 0x" + Integer.toHexString((verifyFirst)) +
                                      "\n");
        } // if errors
    } // perform()
}
