/*
 * A single shared counter, created on the first getInstance call through the holder class. The
 * AtomicInteger gives concurrent callers distinct increasing numbers, and the first call returns
 * 1.
 */
package com.j3d.comm.cmdPort.helpers;

import java.util.concurrent.atomic.AtomicInteger;

public class CmdPortDeviceNumber
{   
   private AtomicInteger i = new AtomicInteger(0);
   
   private CmdPortDeviceNumber()
   {
       
   }
   
   public int incrementAndGet()
   {
       return i.incrementAndGet();
   }
   
   public static CmdPortDeviceNumber getInstance()
   {
       return CmdPortDeviceNumberHolder.INSTANCE;
   }
   
   private static class CmdPortDeviceNumberHolder
   {

      private static final CmdPortDeviceNumber INSTANCE = new CmdPortDeviceNumber();
   }
}
