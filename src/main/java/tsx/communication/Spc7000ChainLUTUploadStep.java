/*
 * Writes one lookup-table page to a device at a given chain address through a FlashManager.
 * perform validates the manager, its connection, the page and the buffer, converts an int table to
 * bytes if needed, and passes the bytes to FlashManager.upload together with the address and page.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.generics.utils.Utils;

public class Spc7000ChainLUTUploadStep extends AbstractSpcLoadStepTransfer
{
   private FlashManager flashManager;

   public Spc7000ChainLUTUploadStep(String name, DaisyAddress receiverAddress, int page, 
      byte[] data, FlashManager flashManager)
   {
      super(name, receiverAddress, page, data);
      this.flashManager = flashManager;
   }

   public Spc7000ChainLUTUploadStep(String name, DaisyAddress receiverAddress, int page, 
      int[] lut, FlashManager flashManager)
   {
      super(name, receiverAddress, page, lut);
      this.flashManager = flashManager;
   }

   @Override
   public void perform() throws Exception
   {
      checkValidity();

      // bdata takes precedence; the base constructors never set both buffers.
      byte[] data = (null != bdata ? bdata : Utils.convertToByteArray(idata));

      flashManager.upload(getReceiverAddress(), getPage(), data);
   }

   /**
    * Requires either a byte buffer of exactly 512 bytes or an int table of exactly 256 entries.
    * Unlike the download step, it does not reject both buffers being set; only the one that will
    * be used is size-checked.
    */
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

      if(null == bdata && null == idata)
      {
         throw new UploadException("No data to upload!");
      }
      else
      {
         // bdata is checked first, so idata's length matters only when bdata is null.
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
