package tsx.calibrationTweaker.gui.components;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import javax.swing.JCheckBoxMenuItem;

import tsx.calibrationTweaker.data.utils.Utils;

/**
 * SipPopupItem
 */
public class SipPopupItem extends JCheckBoxMenuItem implements Comparable<Object> {

   private static final String DefaultItemTxt = "<empty>";

   private volatile BettyDeviceDescriptor descriptor;

   private volatile boolean isActive = false;

   /** Creates a new instance of SipPopupItem without a descriptor. */
   public SipPopupItem() {

      // With no descriptor the item shows "<empty>" and is disabled; it is never enabled unless a
      // descriptor is set later.
      setText(DefaultItemTxt);
      setEnabled(false);
   }


   /**
     * Creates a new instance of SipPopupItem with the given {@link
     * BettyDeviceDescriptor} and updates the item text.
     *
     * @param descriptor the descriptor of the device
     */
   public SipPopupItem(BettyDeviceDescriptor descriptor) {

      this.descriptor = descriptor;
      applyDescriptor();
   }


    public SipPopupItem (BettyDeviceDescriptor descriptor, boolean selected){

        this.descriptor = descriptor;
        setSelected(selected);
        applyDescriptor();
    }

   /**
    * Always returns false, because up is never set.
    */
   private boolean applyDescriptor() {

      boolean up = false;
      if (descriptor != null) {

         String s = descriptor.getIPString();
         String tmp = descriptor.getBettyExtra("devicename");

         // A device counts as active only when its descriptor has a "devicename" extra, and the
         // name is then shown after the IP.
         if (tmp != null) {

            isActive = true;
            s = s.concat(" -> ".concat(tmp));
         }
         else {

            isActive = false;
         }

         // The text is set only when it differs, ignoring case, so an unchanged label does not
         // trigger a repaint.
         if (!s.equalsIgnoreCase(getText())) {

            setText(s);
         }

         if (!isEnabled()) {

            setEnabled(true);
         }

         if (up) {

            return true;
         }
      }

      return false;
   }

   @Override
   public int compareTo(Object o) {

      // Null sorts first and an item without a descriptor sorts first among items; this ordering
      // is not symmetric, e.g. two items without a descriptor each return -1 against the other.
      if (o == null) {

         return 1;
      }

      if (descriptor == null) {

         return -1;
      }

      if (o instanceof BettyDeviceDescriptor) {

         return Utils.Inet4AddressComparator.compare(descriptor.ip, ((BettyDeviceDescriptor) o).ip);
      }
      else if (o instanceof SipPopupItem) {

         SipPopupItem tmp = (SipPopupItem) o;
         if (tmp.getDescriptor() == null) {

            return -1;
         }

         // Items with the same active state are sorted by IPv4 address.
         if (isActive == tmp.isActive()) {

             return Utils.Inet4AddressComparator.compare(descriptor.ip, ((SipPopupItem) o).getDescriptor().ip);
         }
         else {

            return isActive ? -1 : 1;
         }
      }
      else {

         return 1;
      }
   }

   @Override
   public String toString() {

      String s = "no info available";
      if (descriptor != null) {

         s = descriptor.getIPString();
         String tmp = descriptor.getBettyExtra("devicename");

         if (tmp != null) {

            s = s.concat(" | ".concat(tmp));
         }
      }

      return s;
   }

   @Override
   public boolean equals(Object o) {

      if (o == null) {

         return false;
      }

      if (descriptor == null) {

         return false;
      }

      if (o instanceof BettyDeviceDescriptor) {

         return descriptor.equals((BettyDeviceDescriptor) o);
      }
      else if (o instanceof SipPopupItem) {

         SipPopupItem tmp = (SipPopupItem) o;
         if (tmp.getDescriptor() == null) {

            return false;
         }

         return descriptor.equals(((SipPopupItem) o).getDescriptor());
      }


      return super.equals(o);
   }

   @Override
   public int hashCode() {

      int hash = 7;
      // The cast applies to Math.random() before the multiply, so it always yields 0 and a null
      // descriptor hashes to 97*7 = 679.
      hash = 97 * hash + (this.descriptor != null ? this.descriptor.hashCode() : (int) Math.random() * 1000);

      return hash;
   }

   /**
     * Returns the {@link BettyDeviceDescriptor} of the item.
     *
     * @return value of descriptor.
     */
   public BettyDeviceDescriptor getDescriptor() {

      return descriptor;
   }

   /**
     * Sets the {@link BettyDeviceDescriptor} and updates the item text.
     *
     * @param descriptor the descriptor of the device
     */
   public boolean setDescriptor(BettyDeviceDescriptor descriptor) {

      this.descriptor = descriptor;

      return applyDescriptor();
   }

   /**
     * Tells whether the device of this item reports a device name.
     *
     * @return true if the descriptor has a device name
     */
   public boolean isActive() {

      return isActive;
   }

}
