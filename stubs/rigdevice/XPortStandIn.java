/*
 * STAND-IN, not product code: the device's XPort (reset device). It answers the UDP 30718 query
 * 00 00 00 F6 from a browser on this machine with a 30-byte reply that carries the chassis' XPort
 * MAC (CoLa cbx, else the discovery extra macaddr) at bytes 24-29, and takes the orders sent to TCP
 * 23 (writeUTF records: "enable/cpm", "set cpN as output", "set cpN 0", "set cpN as input", "exit", "show", ...) into its
 * log. Each order is echoed back; "show" adds the interface lines that the reset network settings
 * read (MAC, address, gateway, mask from the device's values, up to "Secondary DNS"), an order
 * ending in "if 1" the interface prompt.
 */
package rigdevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class XPortStandIn {

    static final int QUERY_PORT = 30718;
    static final int RESET_PORT = 23;

    static List<AutoCloseable> start(InetAddress address, RigServices device) throws IOException {
        DatagramSocket in = new DatagramSocket(null);
        in.setReuseAddress(true);
        in.bind(new InetSocketAddress(QUERY_PORT));
        DatagramSocket out = new DatagramSocket(new InetSocketAddress(address, 0));
        ServerSocket reset = new ServerSocket(RESET_PORT, 10, address);
        RigDeviceStandIn.thread("xport", () -> {
            byte[] buf = new byte[4];
            while (true) {
                DatagramPacket query = new DatagramPacket(buf, 4);
                in.receive(query);
                if (query.getLength() == 4 && buf[3] == (byte) 0xF6 && NetworkInterface.getByInetAddress(query.getAddress()) != null) {
                    byte[] reply = new byte[30];
                    long mac = xportMac(device);
                    for (int i = 0; i < 6; i++) {
                        reply[24 + i] = (byte) (mac >> (8 * (5 - i)));
                    }
                    out.send(new DatagramPacket(reply, reply.length, query.getAddress(), query.getPort()));
                }
            }
        });
        RigDeviceStandIn.thread("xport", () -> {
            while (true) {
                Socket s = reset.accept();
                RigDeviceStandIn.thread("xport", () -> {
                    try (s) {
                        DataInputStream orders = new DataInputStream(s.getInputStream());
                        while (true) {
                            String order = orders.readUTF();
                            device.log(RigServices.LOG_NET, "reset device: " + order.trim());
                            StringBuilder answer = new StringBuilder(order);
                            if (order.trim().equals("show")) {
                                String mac = String.format("%012X", xportMac(device));
                                answer.append("  MAC Address     : ").append(mac.replaceAll("(..)(?!$)", "$1:")).append(" \r\n")
                                        .append("  IP Address      : ").append(address.getHostAddress()).append(" \r\n")
                                        .append("  Default Gateway : ").append(device.cola.get("gip")).append(" \r\n")
                                        .append("  Network Mask    : ").append(device.cola.get("snm")).append(" \r\n")
                                        .append("  Secondary DNS   : 0.0.0.0 \r\n");
                            } else if (order.trim().endsWith("if 1")) {
                                answer.append("(config-if:eth0)#");
                            }
                            s.getOutputStream().write(answer.toString().getBytes(StandardCharsets.US_ASCII));
                        }
                    }
                });
            }
        });
        return List.of(in, out, reset);
    }

    /** the reset device's MAC: the chassis' XPort MAC (cbx) where the device has one */
    private static long xportMac(RigServices device) {
        return Long.decode(device.cola.getOrDefault("cbx", device.extras.getOrDefault("macaddr", "0")));
    }
}
