/*
 * Captures the identifiers of one device descriptor so they can be written into an activation
 * selection file.
 */
package com.j3d.activation;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

public class Selection
{
    public final int partNumber;
    public final String serialNumber;
    public final String macAddress;
    public final String deviceId;
    
    public Selection(TeeBeeTwoDeviceDescriptor sip)
    {
        // Always zero, so SelectionFile never emits a PartNumber element for a device built here.
        partNumber = 0;
        serialNumber = sip.getSerialNumberString();
        // Uppercasing first lets the replace also strip a lowercase prefix, e.g. "0x00a1ff"
        // becomes "00A1FF".
        macAddress = sip.getBettyExtra("macaddr").toUpperCase().replace("0X", "");
        deviceId = ActivationUtils.getDeviceIdString(sip.getDeviceId());
    }
    
}
