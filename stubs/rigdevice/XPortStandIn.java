/*
 * STAND-IN, not product code: the device's XPort (reset device). It answers the UDP 30718 query
 * 00 00 00 F6 from a browser on this machine with a 30-byte reply that carries the chassis' XPort
 * MAC (CoLa cbx, else the discovery extra macaddr) at bytes 24-29, and takes the orders sent to TCP
 * 23 (writeUTF records: "enable/cpm", "set cpN as output", "set cpN 0", "set cpN as input", "exit", "show", ...) into its
 * log. Each order is echoed back; "show" adds the interface lines that the reset network settings
 * read (MAC, address, gateway, mask, up to "Secondary DNS") from the XPort's own network settings,
 * which start from the device's address, snm and gip and change with the orders "ip address
 * a.b.c.d/bits", "default gateway a.b.c.d" and "dhcp enable|disable"; an order ending in "if 1"
 * gets the interface prompt.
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XPortStandIn {

    static final int QUERY_PORT = 30718;
    static final int RESET_PORT = 23;

    static List<AutoCloseable> start(InetAddress address, RigServices device) throws IOException {
        DatagramSocket in = new DatagramSocket(null);
        in.setReuseAddress(true);
        in.bind(new InetSocketAddress(QUERY_PORT));
        DatagramSocket out = new DatagramSocket(new InetSocketAddress(address, 0));
        ServerSocket reset = new ServerSocket(RESET_PORT, 10, address);
        Map<String, String> net = new ConcurrentHashMap<>(Map.of("ip", address.getHostAddress(), "mask", String.valueOf(device.cola.get("snm")),
                "gateway", String.valueOf(device.cola.get("gip")), "dhcp", ""));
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
                            setting(net, order.trim());
                            StringBuilder answer = new StringBuilder(order);
                            if (order.trim().equals("show")) {
                                String mac = String.format("%012X", xportMac(device));
                                answer.append("  MAC Address     : ").append(mac.replaceAll("(..)(?!$)", "$1:")).append(" \r\n")
                                        .append("  IP Address      : ").append(net.get("ip")).append(net.get("dhcp")).append(" \r\n")
                                        .append("  Default Gateway : ").append(net.get("gateway")).append(" \r\n")
                                        .append("  Network Mask    : ").append(net.get("mask")).append(" \r\n")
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

    /** keeps what an "ip address", "default gateway" or "dhcp" order sets in the XPort's network settings */
    private static void setting(Map<String, String> net, String order) {
        if (order.startsWith("ip address ")) {
            String[] ip = order.substring(11).split("/");
            net.put("ip", ip[0]);
            if (ip.length > 1) {
                long mask = 0xFFFFFFFFL << (32 - Integer.parseInt(ip[1])) & 0xFFFFFFFFL;
                net.put("mask", String.format("%d.%d.%d.%d", mask >> 24, mask >> 16 & 0xFF, mask >> 8 & 0xFF, mask & 0xFF));
            }
        } else if (order.startsWith("default gateway ")) {
            net.put("gateway", order.substring(16));
        } else if (order.startsWith("dhcp ")) {
            net.put("dhcp", order.endsWith("enable") ? " (DHCP)" : "");
        }
    }

    /** the reset device's MAC: the chassis' XPort MAC (cbx) where the device has one */
    private static long xportMac(RigServices device) {
        return Long.decode(device.cola.getOrDefault("cbx", device.extras.getOrDefault("macaddr", "0")));
    }
}
