/*
 * Pairs a device with an activation key that may be sent to it, and sends it. create builds a pair
 * only when isApplicable passes; apply opens a CoLa connection to the device's address, sends the
 * activation code, queries two values and, when all answers are ok and the device agrees, sends
 * one final order. Every order and answer is written to the supplied logger.
 */
package com.j3d.activation;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;

public class ApplicableActivation
{
    private final TeeBeeTwoDeviceDescriptor device;
    private final Activation activation;

    public ApplicableActivation ( final TeeBeeTwoDeviceDescriptor device, final Activation activation )
    {
        this.device     = device;
        this.activation = activation;
    }
    
    public static ApplicableActivation create ( final TeeBeeTwoDeviceDescriptor device, final Activation activation )
    {
        if(isApplicable(device, activation))
            return new ApplicableActivation(device, activation);
        else
            return null;
    }
    
    private static boolean isApplicable ( final TeeBeeTwoDeviceDescriptor device, final Activation activation )
    {
        if(activation.isExpired())
            return false;
        if(activation.isApplied())
            return false;
        if(activation.getDeviceId() != device.getDeviceId())
            return false;
        final long activationId = device.getActivationId();
        // The key must be newer than the id the device reports, and that id must be non-negative;
        // e.g. device 7 with key 9 passes. Key 5, or a negative device id, fails and marks the key
        // as applied, so later checks stop at the applied test.
        if((activation.getActivationId() > activationId) && (activationId >= 0))
            return true;
        activation.setApplied(true);
        return false;
    }
    
    public Activation getActivation()
    {
        return this.activation;
    }

    public TeeBeeTwoDeviceDescriptor getDevice()
    {
        return this.device;
    }
    
    private CoLaAnswer sendRecv ( final TextLogger logger, final CoLaConnection cola, final String order )
    throws IOException
    {
        logger.addText(order);
        // Each order is followed by exactly one read, so answers stay in step with orders.
        cola.sendOrder(order);
        CoLaAnswer answer = cola.readAnswer();
        logger.addText(answer.toString());
        System.out.println(answer);
        return answer;
    }
    
    public boolean apply ( final TextLogger logger )
    {
        final CoLaConnection cola = new CoLaConnection(device.getIPString());
        try
        {
            cola.connect();
            
            final CoLaAnswer lac = sendRecv(logger, cola, "[%LAC " + activation.getActivationCode() + "]");
            final CoLaAnswer lci = sendRecv(logger, cola, "[?LCI]");
            final CoLaAnswer lcp = sendRecv(logger, cola, "[?LCP]");
            
            // All three answers must be ok before the LCP parameter is read.
            if(lac.isOk() && lci.isOk() && lcp.isOk())
            {
                final int lcpi = Integer.valueOf(lcp.param);
                // Only a value of 1 leads to the final order; any other value logs the LCI
                // parameter as the rejection text.
                if(lcpi==1)
                {
                    final CoLaAnswer lpp = sendRecv(logger, cola, "[!LPP]");
                    if(lpp.isOk())
                    {
                        return true;
                    }
                    else
                    {
                        logger.addText("Failed to apply the license key. Unknown error during apply.");
                        return false;
                    }
                }
                else
                {
                    logger.addText("SIP has rejected license key: \"" + lci.param + "\"");
                    return false;
                }                    
            }
            else
            {
                logger.addText("Failed to apply the license key. Unknown error during setup.");
                return false;
            }
        }
        catch(IOException ex)
        {
            // Connection or transfer errors return false; the finally block disconnects on every
            // path.
            return false;
        }
        finally
        {
            cola.disconnect();
        }
    }

    @Override
    public String toString()
    {
        return "ApplicableActivation{" + "device=" + device + ", activation=" + activation + '}';
    }
}
