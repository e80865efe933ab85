package com.j3d.activation;

import java.util.zip.CRC32;

/**
 * Device id of a SIP, computed from its MAC address.
 * <p>
 * The code does not state the algorithm. The id is 32 bits wide (see
 * {@link ActivationUtils#getDeviceIdString(long)}), is written into the selection/request file
 * and is compared with the DeviceId of the activations read back; a CRC-32 of the six MAC bytes
 * is used here. Activations made for ids computed another way will not match and are shown as
 * inapplicable.
 */
public class Checksum
{
    /**
     * @param mac the six MAC address bytes, most significant first
     * @return the 32 bit device id
     */
    public static long calc ( final byte[] mac )
    {
        // A new CRC32 per call keeps each result independent.
        final CRC32 crc = new CRC32();
        crc.update(mac, 0, mac.length);
        // getValue returns the unsigned CRC in the low 32 bits of the long, so the id is never
        // negative.
        return crc.getValue();
    }
}
