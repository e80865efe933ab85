/*
 * Abstract reset descriptor that adds a raw byte buffer plus address and name accessors. It
 * answers the generic device queries with fixed values: placeholder text for key, model,
 * connection and serial, Integer.MIN_VALUE for kind and model, and null for the connection device.
 */
package com.j3d.comm.betty.browser.reset;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.net.InetAddress;

public abstract class ResetDeviceDescriptorXport extends ResetDeviceDescriptor
{
   public byte [] buffer;
   public abstract String getMACHexString();
   public abstract InetAddress getNetAddr();
   public abstract String getInterfaceAdr();
   public abstract int getDeviceNumber();
   public abstract String getDeviceName();
    
   public ResetDeviceDescriptorXport(TextLogger txtLog)
   {
      super(txtLog);
   }

   @Override
   public String getDeviceKey()
   {
      return "Not supported yet.";
   }

   @Override
   public String getDeviceModelString()
   {
      return "Not supported yet.";
   }

   @Override
   public int getDeviceKind()
   {
      return Integer.MIN_VALUE;
   }

   @Override
   public int getDeviceModel()
   {
      return Integer.MIN_VALUE;
   }

   @Override
   public String getConnectionKey()
   {
      return "Not supported yet.";
   }

   @Override
   public DeviceDescriptor getConnectionDevice()
   {
      return null;
   }

   @Override
   public String getConnectionString()
   {
      return "Not supported yet.";
   }

   @Override
   public String getSerialNumberString()
   {
       return "Not supported yet.";
   }
   
   /**
    * A non-null argument always compares equal, so stable sorts keep insertion order among these
    * descriptors; null ranks lower.
    */
   @Override
   public int compareTo(DeviceDescriptor t)
   {
      if (t==null) return 1;
      return 0;
   }
   
}
