/*
 * Downloads one flash page through a FlashManager, with no receiver address, and copies it into
 * the caller's byte or int buffer. perform validates the manager, its connection, the LutEnum page
 * range and that exactly one buffer is set. It then calls FlashManager.download with the page and
 * fills the buffer.
 */
package tsx.communication;

import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.generics.utils.Utils;

public class Spc7000DownloadStep extends AbstractSpcLoadStepTransfer
{
   private FlashManager flashManager;

   public Spc7000DownloadStep(String name, int page, byte[] data, FlashManager flashManager)
   {
      super(name, page, data);
      this.flashManager = flashManager;
   }

   public Spc7000DownloadStep(String name, int page, int[] lut, FlashManager flashManager)
   {
      super(name, page, lut);
      this.flashManager = flashManager;
   }

   @Override
   public void perform() throws Exception
   {
      checkValidity();

      byte[] result = flashManager.download(getPage());
      fillBuffer(result, bdata, idata);
   }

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

      // Rejects both null and both set. The base constructors always leave one buffer null, so in
      // practice this catches a null buffer passed in by the caller.
      if((null == bdata && null == idata) || (null != bdata && null != idata))
      {
         throw new DownloadException("There has to be ONE data/lut buffer reference to be " +
            "filled that may not be null!");
      }
   }

   /**
    * The received bytes must fit the chosen buffer, and a shorter answer fills only a prefix. An
    * odd byte count is refused before Utils.convertToIntArray, so 511 bytes fail with an int
    * buffer of any size.
    */
   private static void fillBuffer(byte[] recvData, byte[] byteData, int[] lutData) throws DownloadException
   {
      if(byteData != null)
      {
         if(byteData.length < recvData.length)
         {
            throw new DownloadException("Received data array too big for buffer!");
         }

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

            // Unlike the SPC5000 download, an int buffer longer than the converted table is
            // accepted.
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
