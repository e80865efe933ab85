package com.j3d.comm.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;

/**
 * IP address comparators
 *
 */
public abstract class IpAddressComparators {
    
    private static final Object inet4Lock = new Object();
    private static final Object ipV4Lock = new Object();
    

    /**
     * IPV4 address comparator. It allows IPv4 addresses to be compared numerically,
     * instead of alphabetically.
     */
    public static final Comparator<InetAddress> Inet4AddressComparator = new Comparator<InetAddress>() {

        @Override
        public int compare(InetAddress o1, InetAddress o2) {
            // Each comparator serializes its calls on its own static lock, so all threads share
            // one comparison at a time.
            synchronized (inet4Lock) {
                byte[] bc1ip = o1.getAddress();
                byte[] bc2ip = o2.getAddress();

                // Only the first four bytes are read, so an IPv6 address is compared on its
                // leading bytes only.
                for (int i = 0; i < 4; i++) {
                    if ((0xFF & bc1ip[i]) < (0xFF & bc2ip[i])) {
                        return -1;
                    }
                    if ((0xFF & bc1ip[i]) > (0xFF & bc2ip[i])) {
                        return 1;
                    }
                }
                return 0;
            }
        }

    };

    /**
     * string to IP addresses comparator. It allows IPv4 addresses to be compared
     * numerically, instead of as a string.
     */
    public static final Comparator<String> IpV4StringComparator = new Comparator<String>() {

        @Override
        public int compare(String o1, String o2) {
            synchronized (ipV4Lock) {
                String ip1, ip2;

                ip1 = o1;
                ip2 = o2;

                // If either side is null, compareTo is called on a possibly null ip1, so this
                // branch throws for a null first argument or a null second argument.
                if (ip1 == null || ip2 == null) {
                    return ip1.compareTo(ip2);
                }

                InetAddress tmpIp1 = null, tmpIp2 = null;

                // getByName may also resolve host names, so a non-numeric string can cause a name
                // lookup here.
                try {
                    tmpIp1 = Inet4Address.getByName(ip1);
                    tmpIp2 = Inet4Address.getByName(ip2);
                } catch (UnknownHostException ex) {
                    return ip1.compareTo(ip2);
                } catch (Throwable e) {
                    // any other resolution failure falls back to a plain string comparison
                    return ip1.compareTo(ip2);
                } finally {
                    // A return in finally overrides any return from the catch blocks, so whenever
                    // both addresses resolved the numeric result wins.
                    if (tmpIp1 != null && tmpIp2 != null) {
                        return Inet4AddressComparator.compare(tmpIp1, tmpIp2);
                    }
                }
                // Reached only when resolution left one address null without throwing.
                return ip1.compareTo(ip2);
            }
        }

    };

}
