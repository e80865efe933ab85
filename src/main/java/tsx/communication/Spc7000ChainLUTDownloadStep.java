/*
 * Downloads one lookup-table page from a device at a given chain address through a FlashManager.
 * It copies the result into the caller's byte or int buffer. perform validates the manager, its
 * connection, the page and the buffer, then delegates the transfer to FlashManager.download and
 * fills the buffer from the returned bytes.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.generics.utils.Utils;

public class Spc7000ChainLUTDownloadStep extends AbstractSpcLoadStepTransfer
{
   private FlashManager flashManager;

   public Spc7000ChainLUTDownloadStep(String name, DaisyAddress receiverAddress, int page, 
      byte[] data, FlashManager flashManager)
   {
      super(name, receiverAddress, page, data);
      this.flashManager = flashManager;
   }

   public Spc7000ChainLUTDownloadStep(String name, DaisyAddress receiverAddress, int page, 
      int[] lut, FlashManager flashManager)
   {
      super(name, receiverAddress, page, lut);
      this.flashManager = flashManager;
   }

   @Override
   public void perform() throws Exception
   {
      checkValidity();

      byte[] result = flashManager.download(getReceiverAddress(), getPage());
      fillBuffer(result, bdata, idata);
   }

   /**
    * Unlike the SPC5000 steps, buffer lengths are not checked here; fillBuffer only requires the
    * received data to fit.
    */
   private void checkValidity() throws DownloadException
   {
      if(null == flashManager)
      {
         throw new DownloadException(
            "There has to be a reference on an instantiated FlashManager! (-> flashManager == null)");
      }
      else
      {
         if(flashManager.getPacketManager() == null)
         {
            throw new DownloadException("FlashManager has no communication interface (PacketManager)!");
         }

         if(!flashManager.getPacketManager().isConnected())
         {
            throw new DownloadException("FlashManager's communication interface (PacketManager) not connected!");
         }
      }

      if(!LutEnum.isInRange(getPage()))
      {
         throw new DownloadException("Page number \"" + getPage() + "\" not in valid range!");
      }

      if((null == bdata && null == idata) || (null != bdata && null != idata))
      {
         throw new DownloadException("There has to be ONE data/lut buffer reference to be " +
            "filled that may not be null!");
      }
   }

   /**
    * Either buffer may be longer than what arrives. An int buffer accepts any converted table no
    * longer than itself, after an even-length check on the received bytes.
    */
   private static void fillBuffer(byte[] recvData, byte[] byteData, int[] lutData) throws DownloadException
   {
      if(byteData != null)
      {
         if(byteData.length < recvData.length)
         {
            throw new DownloadException("Received data array too big for buffer!");
         }

         // Copying stops at recvData.length, so 300 received bytes put into a 512-byte buffer
         // leave bytes 300 to 511 untouched.
         for(int i = 0; i < recvData.length; i++)
         {
            byteData[i] = recvData[i];
         }
      }
      else
      {
         if(recvData.length % 2 == 0)
         {
            int[] lutResult = Utils.convertToIntArray(recvData);

            if(lutData.length < lutResult.length)
            {
               throw new DownloadException("Received lut array too big for buffer!");
            }

            for(int i = 0; i < lutResult.length; i++)
            {
               lutData[i] = lutResult[i];
            }
         }
         else
         {
            throw new DownloadException("Received data array does not have even count of elements!");
         }
      }
   }
}
