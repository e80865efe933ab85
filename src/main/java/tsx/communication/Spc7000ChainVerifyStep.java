/*
 * Checks a device page at a chain address against the caller's data. It downloads the page with a
 * Spc7000ChainLUTDownloadStep into a fresh byte array of the same length and compares the two byte
 * by byte. Mismatches are counted, and the first differing address is reported in a
 * VerifyException.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.exceptions.VerifyException;
import com.j3d.generics.utils.Utils;

public class Spc7000ChainVerifyStep extends AbstractSpcLoadStepTransfer
{
   private FlashManager flashManager;

   public Spc7000ChainVerifyStep(String name, DaisyAddress receiverAddress, int page, 
      byte[] data, FlashManager flashManager)
   {
      super(name, receiverAddress, page, data);
      this.flashManager = flashManager;
   }

   public Spc7000ChainVerifyStep(String name, DaisyAddress receiverAddress, int page, 
      int[] lut, FlashManager flashManager)
   {
      super(name, receiverAddress, page, lut);
      this.flashManager = flashManager;
   }

   @Override
   public void perform() throws Exception
   {
      if(null == bdata && null == idata)
      {
         throw new VerifyException("Buffer array to be checked may not be null!");
      }

      byte[] data = bdata != null ? bdata : Utils.convertToByteArray(idata);
      // The fresh array sets the download limit, so the received page must fit in data.length
      // bytes. Bytes beyond what was received stay zero and count as mismatches wherever data
      // holds a non-zero value.
      byte[] verify = new byte[data.length];

      Spc7000ChainLUTDownloadStep download = new Spc7000ChainLUTDownloadStep(
         getName(), getReceiverAddress(), getPage(), verify, flashManager);
      download.perform();

      int numErrors = 0;
      int firstError = -1;
      // The bytes widen to int for toHexString, so byte -1 prints as 0xffffffff.
      byte verifyFirst = 0;
      byte dataFirst = 0;

      for(int i = 0; i < verify.length; i++)
      {
         if(data[i] != verify[i])
         {
            numErrors++;

            if(firstError < 0)
            {
               firstError = i;
               verifyFirst = verify[i];
               dataFirst = data[i];
            }
         }
      }

      if(numErrors != 0)
      {
         throw new VerifyException("Verification of page " + getPage() + " failed!\n" +
            "Data differs from loaded one:\n" + numErrors + " errors\n" +
            "first error at address " + firstError + ":\n" +
            "byte 0x" + Integer.toHexString(dataFirst) + " should be 0x" + Integer
               .toHexString(verifyFirst) + "\n");
      }
   }
}
