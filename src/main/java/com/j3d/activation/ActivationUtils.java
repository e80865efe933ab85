/*
 * Static helpers that derive a device id from a MAC address, convert ids between a number and
 * dashed hex text, and open the activation portal in the system browser.
 */
package com.j3d.activation;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ActivationUtils
{
    public static final String AP_URL = "http://activation.portal.example/ActivationPortal/";
    
    public static long getDeviceIdFromMacAddress ( final String macString )
    {
        try
        {
            if(macString == null || macString.isEmpty())
                return 0;
            // decode accepts decimal or "0x" hex; the low 48 bits become six bytes, most
            // significant first, e.g. "0x001122334455" gives 00 11 22 33 44 55. Null, empty or
            // unparseable input yields 0.
            long macValue = Long.decode(macString);
            byte[] mac = new byte[6];
            for(int i=0; i<6; i++)
                mac[i] = (byte)((macValue >> (8*(5-i))) & 0xFF);
            return Checksum.calc(mac);
        }
        catch ( NumberFormatException ex )
        {
            return 0;
        }
    }
    
    public static String getDeviceIdString ( final long deviceId )
    {
        final StringBuilder sb = new StringBuilder();
        // Only the low 32 bits are written, e.g. 0x0A0B0C0D becomes "0A-0B-0C-0D";
        // getDeviceIdValue reverses this.
        for(int i=0; i<4; i++)
        {
            long octet = (deviceId >> (8*(3-i))) & 0xFF;
            if(i > 0)
                sb.append("-");
            sb.append(String.format("%02X", octet));               
        }
        return sb.toString();
    }
    
    public static long getDeviceIdValue ( final String deviceId )
    throws NumberFormatException
    {
        final String cleanId = deviceId.replace("-", "");
        return Long.valueOf(cleanId, 16);
    }
    
    public static void showActivationPortal()
    throws IOException
    {
        try
        {
            // A URI error is printed to standard error; an IOException from the browser call
            // reaches the caller.
            Desktop.getDesktop().browse(new URI(AP_URL));
        }
        catch ( URISyntaxException ex )
        {
            System.err.println ( ex );
        }        
    }
}
