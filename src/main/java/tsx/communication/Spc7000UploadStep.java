/*
 * Writes one flash page through a FlashManager without a receiver address. perform validates the
 * manager, its connection, the LutEnum page range and the buffer size. It then converts an int
 * table to bytes if needed and hands the bytes to FlashManager.upload.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.generics.utils.Utils;

public class Spc7000UploadStep extends AbstractSpcLoadStepTransfer
{
   private FlashManager flashManager;

   public Spc7000UploadStep(String name, int page, byte[] data, FlashManager flashManager)
   {
      super(name, page, data);
      this.flashManager = flashManager;
   }

   public Spc7000UploadStep(String name, int page, int[] lut, FlashManager flashManager)
   {
      super(name, page, lut);
      this.flashManager = flashManager;
   }

   @Override
   public void perform() throws Exception
   {
      checkValidity();

      // Converting only when bdata is null matches checkValidity, which sizes only the buffer that
      // will be used.
      byte[] data = (null != bdata ? bdata : Utils.convertToByteArray(idata));

      flashManager.upload(getPage(), data);
   }

   private void checkValidity() throws UploadException
   {
      if(null == flashManager)
      {
         throw new UploadException(
            "There has to be a reference on an instantiated FlashManager! (-> flashManager == null)");
      }
      else
      {
         if(flashManager.getPacketManager() == null)
         {
            throw new UploadException("FlashManager has no communication interface (PacketManager)!");
         }

         if(!flashManager.getPacketManager().isConnected())
         {
            throw new UploadException("FlashManager's communication interface (PacketManager) not connected!");
         }
      }

      if(!LutEnum.isInRange(getPage()))
      {
         throw new UploadException("Page number \"" + getPage() + "\" not in valid range!");
      }

      // Example: a 255-entry int table or a 513-byte buffer is refused before any transfer starts.
      if(null == bdata && null == idata)
      {
         throw new UploadException("No data to upload!");
      }
      else
      {
         if(bdata != null)
         {
            if(bdata.length != 512)
            {
               throw new UploadException("Length of data buffer does not fit page size!");
            }
         }
         else
         {
            if(idata.length != 256)
            {
               throw new UploadException("Length of data buffer does not fit page size!");
            }
         }
      }
   }
}
