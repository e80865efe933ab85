/*
 * Adds a page number, an optional receiver address and one payload buffer, either bytes or ints,
 * to a named step. Each constructor sets exactly one of bdata and idata and leaves the other null.
 * Subclasses read these protected fields directly and test which one is non-null to choose their
 * byte or int path.
 */
package tsx.communication;

import com.j3d.comm.daisy.level1.DaisyAddress;

public abstract class AbstractSpcLoadStepTransfer extends AbstractSpcLoadStep
{
   /**
    * Left null by the two constructors that take no address.
    */
   private DaisyAddress receiverAddress;
   private int page;
   protected byte[] bdata;
   protected int[] idata;

   public AbstractSpcLoadStepTransfer(String name, int page, byte[] data)
   {
      super(name);
      this.page = page;
      this.bdata = data;
      this.idata = null;
   }

   public AbstractSpcLoadStepTransfer(String name, int page, int[] data)
   {
      super(name);
      this.page = page;
      this.bdata = null;
      this.idata = data;
   }

   public AbstractSpcLoadStepTransfer(String name, DaisyAddress receiverAddress, int page, byte[] data)
   {
      super(name);
      this.receiverAddress = receiverAddress;
      this.page = page;
      this.bdata = data;
      this.idata = null;
   }

   public AbstractSpcLoadStepTransfer(String name, DaisyAddress receiverAddress, int page, int[] data)
   {
      super(name);
      this.receiverAddress = receiverAddress;
      this.page = page;
      this.bdata = null;
      this.idata = data;
   }

   public int getPage()
   {
      return page;
   }
   
   public DaisyAddress getReceiverAddress()
   {
      return receiverAddress;
   }
}
