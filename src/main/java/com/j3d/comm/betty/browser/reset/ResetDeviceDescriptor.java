/*
 * Base class for devices that can be reset. It holds their number, name, age and addresses in
 * public fields, and leaves address strings, reset, update and chassis assignment to subclasses.
 * Property changes go through one PropertyChangeSupport, and the add and remove methods keep the
 * hasPropListener flag in step with it so the fire methods skip all work while nobody listens. A
 * listener must be added before a change is fired, because firing while the flag is false drops
 * the event rather than queuing it.
 */
package com.j3d.comm.betty.browser.reset;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.Comparator;

public abstract class ResetDeviceDescriptor extends DeviceDescriptor implements Comparable<DeviceDescriptor>
{
   public int deviceNumber;
   public String deviceName;
   public int age;
   public InetAddress ip;
   public InetAddress interfaceAddress;
   
   private final PropertyChangeSupport propSup;   
   private final Comparator<ResetDeviceDescriptor> bladeComp=new Comparator<ResetDeviceDescriptor>() 
   {
      @Override
      public int compare(ResetDeviceDescriptor b1,ResetDeviceDescriptor b2) 
      {
         int smaller=-1, bigger=1, equal=0;

         if (b1!=null && b2!=null) {
            return b1.getIPString().compareToIgnoreCase(b2.getIPString());
         }
         else if (b1==null && b2!=null) {
            return smaller;
         }
         else if (b1!=null && b2==null) {
            return bigger;
         }
         return equal;
      };
   };
  
   public ResetDeviceDescriptor(TextLogger txtLog)
   {
      super(txtLog);
      propSup = new PropertyChangeSupport(this);
   }
   
   public abstract String getIPString();
   public abstract String getMACString();
   public abstract void update(ResetDeviceDescriptor m);
   public abstract void registerAssignedChassis(ChassisDeviceDescriptor cd);
   public abstract void unregisterAssignedChassis();
   public abstract ChassisDeviceDescriptor getAssignedChassis();
      
   public abstract boolean reset();
   public abstract boolean reset(int slot);

   /**
    * Set on the first add and cleared once the support holds no listeners; volatile so that a fire
    * on another thread sees the latest value without locking.
    */
   private volatile boolean hasPropListener=false;
    
   protected void firePropertyChange(String propName,Object oldV,Object newVal)
   {
      if (hasPropListener) {
         propSup.firePropertyChange(propName,oldV,newVal);
      }
   }
   
   /**
    * Each call starts its own thread, named after the concrete class plus PropChange, so listeners
    * run off the caller's thread and two calls may deliver in either order.
    */
   protected void firePropertyChangeInThread(String propName,final Object oldV,final Object newVal)
   {
      if (hasPropListener) {
         Thread t=new Thread(new Runnable() {
            @Override
            public void run()
            {
               propSup.firePropertyChange(propName,oldV,newVal);
            }
         },getClass().getCanonicalName()+"PropChange");
         t.start();
      }
   }
   
   public void addPropListener(String name,PropertyChangeListener pcl)
   {
      propSup.addPropertyChangeListener(name,pcl);
      if (hasPropListener) {
         return;
      }
      hasPropListener=true;
   }
   
   public void addPropListener(PropertyChangeListener pcl)
   {
      propSup.addPropertyChangeListener(pcl);
      if (hasPropListener) {
         return;
      }
      hasPropListener=true;
   }
     
   /**
    * The flag is cleared only when no listener of any property is left, so removing one of two
    * listeners keeps events flowing to the other.
    */
   public void removePropListener(String name,PropertyChangeListener pcl)
   {
      propSup.removePropertyChangeListener(name,pcl);
      if (propSup.getPropertyChangeListeners().length<1 && hasPropListener) {
         hasPropListener=false;
      }
   }
   
   public void removePropListener(PropertyChangeListener pcl)
   {
      propSup.removePropertyChangeListener(pcl);
      if (propSup.getPropertyChangeListeners().length<1 && hasPropListener) {
         hasPropListener=false;
      }
   }
   
   public void removePropListeners()
   {
      for (PropertyChangeListener pcl:propSup.getPropertyChangeListeners()) {
         propSup.removePropertyChangeListener(pcl);
      }
      hasPropListener=false;
   }


}
