/*
 * Presents a device descriptor as a NetworkDevice whose name, reboot flag, DHCP flag, and in-use
 * and desired IP, gateway and mask are held as coded parameters in a StateUpdate. init registers
 * the nine parameters, puts them on the update list and relays every StateUpdate notification to
 * this object's own observers; quit undoes both. The StateUpdate is either passed in and shared,
 * or created privately from the device's IP string, and quit shuts down only a private one.
 */
package wellerix.basics;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;

import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.StateUpdate;

public class SipNetworkDevice extends Observable implements NetworkDevice {

    private final StateUpdate su;
    private final BettyDeviceDescriptor sip;
    /**
     * True when the caller supplied the StateUpdate; quit then leaves it running.
     */
    private final boolean sharedStateUpdate;

    public SipNetworkDevice(BettyDeviceDescriptor sip, StateUpdate su) {
        this.su = su;
        this.sip = sip;
        this.sharedStateUpdate = true;
        this.init();
    }

    public SipNetworkDevice(BettyDeviceDescriptor sip) {
        this.sip = sip;
        // A private StateUpdate for the device's IP string, which quit will shut down.
        this.su = new StateUpdate(this.sip.getIPString(), 2000);
        this.sharedStateUpdate = false;
        this.init();
    }
    
   
    /**
     * Field initializers run before constructor bodies, so this observer already exists when
     * init() registers it. setChanged comes first because Observable.notifyObservers does nothing
     * unless the changed flag is set.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            setChanged();
            notifyObservers(arg);
        }
    };
    
    private void init() {
        this.su.addObserver(stateObserver);
        
        su.addParameter("dnm", 2);         // device name
        su.addParameter("rbt", 0, 0);     
                // NOTE initial value 0 means reboot is NOT required
            su.addParameter("udc", 0);        // is dhcp enabled
            su.addParameter("uip", 2);     // in use ip
            su.addParameter("uga", 2);     // in_use gateway
            su.addParameter("usm", 2);     // in use subnet mask
            su.addParameter("dip", 2);     // desired ip
            su.addParameter("gip", 2);     // desired gateway ip address
            su.addParameter("snm", 2);     // desired subnet mask
            
            // Each parameter registered above is also put on the update list, and quit removes the
            // same nine codes, so a code added here must be removed there too.
            su.addToUpdate("dnm");
            su.addToUpdate("rbt");
            su.addToUpdate("udc");
            su.addToUpdate("uip");
            su.addToUpdate("uga");
            su.addToUpdate("usm");
            su.addToUpdate("dip");
            su.addToUpdate("gip");
            su.addToUpdate("snm");
            
    }

    @Override
    public void quit() {
        this.su.deleteObserver(stateObserver);
        
        su.removeFromUpdate("dnm");
        su.removeFromUpdate("rbt");
        su.removeFromUpdate("udc");
        su.removeFromUpdate("uip");
        su.removeFromUpdate("uga");
        su.removeFromUpdate("usm");
        su.removeFromUpdate("dip");
        su.removeFromUpdate("gip");
        su.removeFromUpdate("snm");
        
        if (this.sharedStateUpdate == false) {
            this.su.quit();
        }
    }

    @Override
    public String getDeviceName() {
        return this.su.getStringParam("dnm");
    }
    @Override
    public void setDeviceName(String deviceName){
        this.su.setParam("dnm", deviceName);
    }

    @Override
    public String getChassisName() {
        return this.sip.getChassisName();
    }

    @Override
    public int getDeviceNumber() {
        return this.sip.getDeviceNumber();
    }

    /**
     * Flags are stored as ints: any nonzero value reads as true, and setDhcpEnabled writes 1 or 0.
     */
    @Override
    public boolean isRebootRequired() {
        return 0 != this.su.getIntParam("rbt");
    }
    
    @Override
    public boolean isConnected() {
        return this.su.isConnected();
    }
    
    /**
     * The "current" getters read the in-use codes uip, usm and uga, while the "manual" ones read
     * the desired codes dip, snm and gip; only the desired values have setters.
     */
    @Override
    public String getCurrentIPString() {
        return this.su.getStringParam("uip");
    }
    @Override
    public String getCurrentMaskString() {
        return this.su.getStringParam("usm");
    }
    @Override
    public String getCurrentGateString() {
        return this.su.getStringParam("uga");
    }

    @Override
    public String getManualIPString() {
        return this.su.getStringParam("dip");
    }
    
    @Override
    public String getManualMaskString() {
        return this.su.getStringParam("snm");
    }
    
    @Override
    public String getManualGateString() {
        return this.su.getStringParam("gip");
    }
    
    @Override
    public boolean isDhcpEnabled() {
        return 0 != this.su.getIntParam("udc");
    }
    
 
    @Override
    public void setManualIPString(String ip) {
        this.su.setParam("dip", ip);
    }
    @Override
    public void setManualMaskString(String mask) {
        this.su.setParam("snm", mask);
    }
    @Override
    public void setManualGateString(String gate) {
        this.su.setParam("gip", gate);
    }

    @Override
    public void setDhcpEnabled(boolean enabled) {
        this.su.setParam("udc", enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return "SipNetworkDevice: " + sip.toString();
    }

    @Override
    public DeviceDescriptor getSourceDevice() {
        return this.sip;
    }

    @Override
    public ChassisDeviceDescriptor getChassisDevice() {
        // Returns null instead of failing when no descriptor was supplied.
        return ((null == sip) ? (null) : (sip.getChassis()));
    }
}
