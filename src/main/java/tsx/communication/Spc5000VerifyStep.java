/*
 * Checks a device page against the caller's data by downloading it with a Spc5000DownloadStep into
 * a fresh byte array and comparing the two byte by byte. It counts the mismatches and reports the
 * count and the first differing address in a VerifyException.
 */
package tsx.communication;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.exceptions.VerifyException;
import com.j3d.generics.utils.Utils;

public class Spc5000VerifyStep extends AbstractSpcLoadStepTransfer
{
   private FlashTypeEnum type;
   private CoLaConnection cola;
   
   public Spc5000VerifyStep(String name, int page, byte[] data, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, data);
      this.type = type;
      this.cola = cola;
   }
   
   public Spc5000VerifyStep(String name, int page, int[] lut, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, lut);
      this.type = type;
      this.cola = cola;
   }

   @Override
   public void perform() throws Exception
   {
      if(null == bdata && null == idata)
      {
         throw new VerifyException("Buffer array to be checked may not be null!");
      }

      // An int table is compared in its byte form, so the download takes the byte-buffer path and
      // its size check against the page size.
      byte[] data = bdata != null ? bdata : Utils.convertToByteArray(idata);
      byte[] verify = new byte[data.length];

      Spc5000DownloadStep download = new Spc5000DownloadStep(getName(), getPage(), verify, type, cola);
      download.perform();

      int numErrors = 0;
      int firstError = -1;
      // Held as int, so a negative byte prints as eight hex digits; for example, byte -128 prints
      // as 0xffffff80.
      int verifyFirst = 0;
      int dataFirst = 0;

      for(int i = 0; i < verify.length; i++)
      {
         if(verify[i] != data[i])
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
