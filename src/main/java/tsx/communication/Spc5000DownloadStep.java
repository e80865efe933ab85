/*
 * Reads one page from a device over a CoLa connection into the caller's buffer. perform first
 * validates the connection, page and buffer. It then requests the page, polls until the request
 * status turns negative, fetches the page as text and checks the echoed page number. Finally it
 * copies the parsed bytes into the byte or int buffer. Failures in the exchange are rethrown as
 * DownloadException, and a successful run ends with a fixed pause.
 */
package tsx.communication;

import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.generics.utils.Utils;

public class Spc5000DownloadStep extends AbstractSpcLoadStepTransfer
{
   /**
    * Pause in milliseconds after each completed download, passed to Thread.sleep.
    */
   public static final int MIN_PAUSE_LOAD = 1000;
   
   private CoLaConnection cola;
   private FlashTypeEnum type;
   
   public Spc5000DownloadStep(String name, int page, byte[] data, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, data);
      this.type = type;
      this.cola = cola;
   }
   
   public Spc5000DownloadStep(String name, int page, int[] lut, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, lut);
      this.type = type;
      this.cola = cola;
   }
   
   @Override
   public void perform() throws Exception
   {
      checkValidity();
      
      byte[] result = null;
      
      try
      {
         String prefix = type.getPrefix();
         // Requests the page; for example, prefix F and page 3 give "[%FRQ3]". The first answer is
         // read here and then overwritten inside the loop.
         cola.sendOrder("[%" + prefix + "RQ" + getPage() + "]");
   
         CoLaAnswer instr = cola.readAnswer();
   
         // Polls the request status until its parameter is negative; a non-numeric parameter ends
         // the loop through a NumberFormatException.
         do
         {
            cola.sendOrder("[?" + prefix + "RQ]");
            instr = cola.readAnswer();
            Thread.sleep(1);
         }
         while (Integer.parseInt(instr.param) >= 0);
         
         cola.sendOrder("[?" + prefix + "LP]");
         
         instr = cola.readAnswer();
   
         if(instr == null)
         {
            throw new DownloadException("Could not extract informations from CoLa interface!");
         }
         
         // The answer holds the page number, a space, then the data. The data substring keeps the
         // leading space. With no space, indexOf gives -1 and substring throws, which surfaces as
         // a DownloadException.
         int start = instr.param.indexOf(" ");
         int pg = Integer.parseInt(instr.param.substring(0, start));
         
         // The echoed number is cast to byte before the comparison, so only its low eight bits are
         // compared with the page.
         if (pg < 0 || (byte)pg != getPage())
         {
            throw new DownloadException("Page read error");
         }
         
         result = Utils.makeByteArray(instr.param.substring(start, instr.param.length()));
      }
      catch(NumberFormatException nfe)
      {
         throw new DownloadException("NumberFormatException");
      }
      catch(Exception e)
      {
         throw new DownloadException(e.getMessage());
      }
      finally
      {
      }
      
      // Exactly one of bdata and idata is non-null here, as checkValidity guarantees.
      fillBuffer(result, bdata, idata);
      
      Thread.sleep(MIN_PAUSE_LOAD);
   }
   
   /**
    * Rejects a missing or disconnected connection, a page outside the type's range, anything other
    * than exactly one buffer, and a wrongly sized buffer. An int buffer needs half the byte count,
    * for example 256 entries for a 512-byte FLASH page.
    */
   private void checkValidity() throws DownloadException
   {
      if(null == cola)
      {
         throw new DownloadException("No CoLaConnection interface specified!");
      }
      
      if(!cola.isConnected())
      {
         throw new DownloadException("CoLaConnection interface not connected!");
      }
      
      int expectedSize;
      int pageMin;
      int pageMax;
      
      switch(type)
      {
         case FLASH:
            expectedSize = 512;
            pageMin = LegacyLutEnum.getPageMin();
            pageMax = LegacyLutEnum.getPageMax();
            break;
         case CONFIG:
            expectedSize = 80;
            // CONFIG and REG accept only page 0.
            pageMin = 0;
            pageMax = 0;
            break;
         case REG:
            expectedSize = 70;
            pageMin = 0;
            pageMax = 0;
            break;
         default:
            throw new DownloadException("Unsupported SPC5000 download type: " + type);
      }
      
      if(getPage() < pageMin || getPage() > pageMax)
      {
         throw new DownloadException("Page number \"" + getPage() + "\" not in valid range!");
      }
      if((null == bdata && null == idata) || (null != bdata && null != idata))
      {
         throw new DownloadException("There has to be ONE data/lut buffer " +
            "reference to be filled that may not be null!");
      }
      if(bdata != null && bdata.length != expectedSize)
      {
         throw new DownloadException("Length of data buffer does not fit page size!");
      }
      else if(idata != null && idata.length != (expectedSize / 2))
      {
         throw new DownloadException("Length of lut buffer does not fit page entry size!");
      }
   }

   /**
    * Copies the received bytes into byteData when it is set; byteData may be longer, and its tail
    * is left unchanged. Otherwise an even-length answer is converted with Utils.convertToIntArray,
    * and the result must match lutData's length exactly.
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
            
            if(lutData.length != lutResult.length)
            {
               throw new DownloadException("Received lut array buffer does not match!");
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
