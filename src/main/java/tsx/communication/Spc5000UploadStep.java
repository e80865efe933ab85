/*
 * Writes one page to a device over a CoLa connection. perform validates the step as the download
 * step does and turns an int buffer into bytes. It then sends a single write order carrying the
 * page number and the data as text, reads and discards the answer, and pauses for MIN_PAUSE_LOAD
 * milliseconds.
 */
package tsx.communication;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.generics.utils.Utils;

import java.io.IOException;

public class Spc5000UploadStep extends AbstractSpcLoadStepTransfer
{
   public static final int MIN_PAUSE_LOAD = 1000;
   
   private FlashTypeEnum type;
   private CoLaConnection cola;
   
   public Spc5000UploadStep(String name, int page, byte[] data, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, data);
      this.type = type;
      this.cola = cola;
   }
   
   public Spc5000UploadStep(String name, int page, int[] lut, FlashTypeEnum type, CoLaConnection cola)
   {
      super(name, page, lut);
      this.type = type;
      this.cola = cola;
   }
   
   @Override
   public void perform() throws Exception
   {
      checkValidity();
      
      // After checkValidity exactly one buffer is set, so the int table is converted only when
      // bdata is null.
      byte[] data = (null != bdata ? bdata : Utils.convertToByteArray(idata));
      
      String d = Utils.makeString(data, "", "", data.length);

      // For example, prefix C and page 0 give "[%CLP 0 " followed by the data text and a closing
      // "]".
      String s = "[%" + type.getPrefix() + "LP " + getPage() + " " + d + "]";
      
      try
      {
         cola.sendOrder(s);
         cola.readAnswer();
      }
      catch (IOException ioe)
      {
         throw new UploadException("IOException : " + ioe.getMessage());
      }
      
      Thread.sleep(MIN_PAUSE_LOAD);
   }
   
   /**
    * Applies the same rules as the download step: a connected CoLa link, a page within the type's
    * range and exactly one buffer. The byte length must be 512, 80 or 70 for FLASH, CONFIG or REG,
    * and an int table half that, for example 35 entries for REG.
    */
   private void checkValidity() throws UploadException
   {
      if(null == cola)
      {
         throw new UploadException("No CoLaConnection interface specified!");
      }
      
      if(!cola.isConnected())
      {
         throw new UploadException("CoLaConnection interface not connected!");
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
            pageMin = 0;
            pageMax = 0;
            break;
         case REG:
            expectedSize = 70;
            pageMin = 0;
            pageMax = 0;
            break;
         default:
            throw new UploadException("Unsupported SPC5000 download type: " + type);
      }
      
      if(getPage() < pageMin || getPage() > pageMax)
      {
         throw new UploadException("Page number \"" + getPage() + "\" not in valid range!");
      }
      if((null == bdata && null == idata) || (null != bdata && null != idata))
      {
         throw new UploadException("There has to be ONE data/lut buffer " +
            "reference to be filled that may not be null!");
      }
      if(bdata != null && bdata.length != expectedSize)
      {
         throw new UploadException("Length of data buffer does not fit page size!");
      }
      else if(idata != null && idata.length != (expectedSize / 2))
      {
         throw new UploadException("Length of lut buffer does not fit page entry size!");
      }
   }
}
