/*
 * STAND-IN, not product code: the device's UDP metadata. Every 40 ms it sends a NUL-terminated text
 * packet to each address that a slot value ([%ums ip:port], um0-um4) names, from its own address: a
 * 3-character tag, the timecode of its clock since start "HH:MM:SS:FF:SS" (25 frames) and the device
 * name. A slot set to "stop" reads back empty and gets nothing, as an empty one.
 */
package rigdevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MetadataSender {

    static final String[] SLOTS = {"ums", "um0", "um1", "um2", "um3", "um4"};

    static AutoCloseable start(InetAddress address, RigServices device) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0));
        long start = System.currentTimeMillis();
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                long frames = (System.currentTimeMillis() - start) / 40;
                String text = String.format("TC %02d:%02d:%02d:%02d:00 %s", frames / 90000 % 24, frames / 1500 % 60,
                        frames / 25 % 60, frames % 25, device.cola.getOrDefault("dnm", ""));
                byte[] packet = (text + '\0').getBytes(StandardCharsets.ISO_8859_1);
                for (String slot : SLOTS) {
                    String target = device.cola.getOrDefault(slot, "");
                    int colon = target.lastIndexOf(':');
                    try {
                        if (colon > 0) {
                            socket.send(new DatagramPacket(packet, packet.length,
                                    InetAddress.getByName(target.substring(0, colon)), Integer.parseInt(target.substring(colon + 1))));
                        }
                    } catch (IOException | NumberFormatException ex) {
                        // a slot value that names no address gets nothing
                    }
                }
                try {
                    Thread.sleep(40);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "standin-metadata");
        t.setDaemon(true);
        t.start();
        return socket;
    }
}
