package com.j3d.comm.betty.extra;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.Utils;

/**
 * Extra decoder for the chassis multicast extra.
 * Contents are expected as:
 * 
 * "#Serial##Product##XportMAC"
 * 
 * where the leading '#' is a single digit device number, followed by the
 * chassis serial, the chassis product name and optionally a MAC address.
 * An empty string or a string starting with "0" means that the device
 * is not part of a chassis; the device number of the device is kept then.
 * 
 */
public class ChassisDecoder implements ExtraDecoder{
    /**
     * Decoded results are kept in fields; decode rebuilds them in locals first and assigns all at
     * the end, so a parse that throws midway leaves the previous values intact.
     */
    final BettyDeviceDescriptor device;
    String chassisSerial="";
    String chassisName="";
    String xportMac="";
    int deviceNumber=0;
    boolean hasChassis=false;
    
    public ChassisDecoder(BettyDeviceDescriptor parent) {
        device=parent;
    }
    
    @Override
    public String getExtraName() {
        return BettyExtras.EXTRA_CHASSIS;
    }

    @Override
    public void decode(String extra) {
        String chassisSerial="";
        String chassisName="";
        String xportMac="";
        // Starts from the device's current number so a missing or non-digit prefix keeps it.
        int dNum=device.deviceNumber;
        boolean hasChassis=false;
        
        if (extra!=null && !extra.isEmpty() && extra.charAt(0)!='0') {
            String[] subs=extra.split("##");
            try {
                // Only the first character is the device number; a non-digit there is ignored and
                // the old number stays.
                dNum=Integer.valueOf(extra.substring(0,1));
            } catch (NumberFormatException e) { }
            // subs[0] always exists after split, so a string like "3" yields an empty serial and
            // falls back to the device name, then the IP.
            chassisSerial=subs[0].substring(1);
            if (chassisSerial.isEmpty()) chassisSerial=device.getDeviceName();
            if (chassisSerial.isEmpty()) chassisSerial=device.getIPString();
            if (subs.length>1) chassisName=subs[1];
            if (chassisName==null || chassisName.isEmpty()) 
                    chassisName=device.getDeviceModelString();
            if (subs.length>2) {
                xportMac=subs[2];
                // Strips "0x" before hex parsing and re-renders the bytes as a MAC string, so
                // either form of input gives the same output.
                byte [] dat=Utils.makeByteArray(xportMac.replace("0x", ""));
                xportMac=Utils.makeMacString(dat);
            }
            hasChassis=true;
        }

        this.chassisSerial=chassisSerial;
        this.chassisName=chassisName;
        this.xportMac=xportMac;
        this.deviceNumber=dNum;
        this.hasChassis=hasChassis;
    }
    
    public String getChassisID() {
        return this.chassisSerial;
    }
    
    public String getChassisSerial() {
        return this.chassisSerial;
    }

    public String getChassisName() {
        return this.chassisName;
    }
        
    public String getXportMac() {
        return this.xportMac;
    }
    
    public int getDeviceNumber() {
        return this.deviceNumber;
    }
    
    public boolean hasChassis() {
        return this.hasChassis;
    }
    
}
