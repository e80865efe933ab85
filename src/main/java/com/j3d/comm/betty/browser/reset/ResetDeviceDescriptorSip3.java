/*
 * Concrete reset descriptor whose reset calls report failure and whose ordering treats every
 * non-null descriptor as equal. It adds no state of its own; construction only hands the logger to
 * the base class, which also sets up property change support.
 */
package com.j3d.comm.betty.browser.reset;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

public class ResetDeviceDescriptorSip3 extends ResetDeviceDescriptor
{

   public ResetDeviceDescriptorSip3(TextLogger txtLog)
   {
      super(txtLog);
   }

   @Override
   public String getDeviceKey()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getDeviceModelString()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public int getDeviceKind()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public int getDeviceModel()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getConnectionKey()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public DeviceDescriptor getConnectionDevice()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getConnectionString()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getSerialNumberString()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getIPString()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public String getMACString()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   /**
    * Always false, so callers that check the result see this device as not reset.
    */
   @Override
   public boolean reset()
   {
      return false;
   }

   /**
    * Returns false for any slot, without checking its range.
    */
   @Override
   public boolean reset(int slot)
   {
      return false;
   }

   /**
    * A null argument sorts before this descriptor and any other descriptor compares as 0, so a
    * stable sort keeps the order given and a sorted set keeps only one of them.
    */
   @Override
   public int compareTo(DeviceDescriptor t)
   {
      if (t==null) return 1;
      return 0;
   }

   @Override
   public void update(ResetDeviceDescriptor rdd)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public void registerAssignedChassis(ChassisDeviceDescriptor cdd)
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public void unregisterAssignedChassis()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public ChassisDeviceDescriptor getAssignedChassis()
   {
      throw new UnsupportedOperationException("Not supported yet.");
   }
   
}
