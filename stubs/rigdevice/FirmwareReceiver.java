/*
 * STAND-IN, not product code: the device's firmware upload receiver. On the TCP port of each file
 * format it reads FF 00 B8 37, a 32-bit big-endian length and the data, and sends 128-byte UDP
 * feedback datagrams (byte 0 = 0x80, byte 1 = progress 0-100 or 0xFF on an error, text from byte 16,
 * NUL-ended) from its address to port 5557 of the sender. A file whose length differs from the
 * announced one, or from the fixed size of its FPGA format, gets an error feedback. The files carry
 * no version field the code reads, so the stand-in takes the first text "vN.N.N" in the data as the
 * version it then reports (discovery extra and CoLa ver for the SIP's units, and for the PowerPC
 * firmware also the discovery extra "version", the SIP's own version that the browser shows;
 * registers 20-22 of page 0 for a daisy unit addressed in the file header); a file without one
 * leaves the version as it was.
 */
package rigdevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareReceiver {

    static final int FEEDBACK_PORT = 5557;
    /** port: discovery extra of the SIP unit whose format it takes (2246 takes daisy files) */
    static final Map<Integer, String> PORTS = Map.ofEntries(Map.entry(2230, "version.ppc"), Map.entry(2241, "version.op"),
            Map.entry(2226, "version.fpga"), Map.entry(2244, "version.web"), Map.entry(2249, "version.geo"),
            Map.entry(2242, ""), Map.entry(2233, ""), Map.entry(2234, ""), Map.entry(2246, ""), Map.entry(2248, ""),
            Map.entry(2250, ""));
    private static final Pattern VERSION = Pattern.compile("v(\\d+)\\.(\\d+)\\.(\\d+)");

    static List<AutoCloseable> start(InetAddress address, RigServices device) throws IOException {
        List<AutoCloseable> open = new ArrayList<>();
        for (int port : PORTS.keySet()) {
            ServerSocket server = new ServerSocket(port, 10, address);
            open.add(server);
            RigDeviceStandIn.thread("firmware-" + port, () -> {
                while (true) {
                    Socket s = server.accept();
                    RigDeviceStandIn.thread("firmware", () -> receive(s, address, PORTS.get(port), device));
                }
            });
        }
        return open;
    }

    private static void receive(Socket s, InetAddress address, String extra, RigServices device) {
        try (s; DatagramSocket feedback = new DatagramSocket(new InetSocketAddress(address, 0))) {
            InetSocketAddress pc = new InetSocketAddress(s.getInetAddress(), FEEDBACK_PORT);
            DataInputStream in = new DataInputStream(s.getInputStream());
            if (in.readInt() != 0xFF00B837) {
                return;
            }
            int length = in.readInt();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            int n;
            int step = 0;
            send(feedback, pc, 0, "Receiving");
            while (data.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - data.size()))) > 0) {
                data.write(buf, 0, n);
                if (data.size() * 10L / length > step) {
                    step = (int) (data.size() * 10L / length);
                    send(feedback, pc, step * 5, "Receiving");
                }
            }
            byte[] file = data.toByteArray();
            int size = s.getLocalPort() == 2241 ? 130952 : s.getLocalPort() == 2226 ? 7934348 : length;
            if (file.length != length || length != size) {
                device.log(RigServices.LOG_INFO, "firmware on port " + s.getLocalPort() + " rejected: " + file.length + " bytes");
                send(feedback, pc, 0xFF, "ERROR: wrong file length " + file.length);
                return;
            }
            for (int p = 60; p <= 100; p += 10) {
                Thread.sleep(300);
                send(feedback, pc, p, p < 100 ? "Flashing" : "Update finished");
            }
            install(device, extra, file);
        } catch (IOException | InterruptedException ex) {
            // the upload ends
        }
    }

    /** takes the version found in the file as the version of the SIP unit or daisy unit it was for */
    private static void install(RigServices device, String extra, byte[] file) {
        Matcher m = VERSION.matcher(new String(file, StandardCharsets.ISO_8859_1));
        String version = m.find() ? m.group(1) + "." + m.group(2) + "." + m.group(3) : null;
        device.log(RigServices.LOG_INFO, "firmware " + (extra.isEmpty() ? "format " + file[0] : extra) + " installed, version " + version);
        if (version == null) {
            return;
        }
        if (!extra.isEmpty()) {
            device.extras.put(extra, version);
            if (extra.equals("version.ppc")) {
                device.extras.put("version", version);
            }
            StringBuilder ver = new StringBuilder();
            device.extras.forEach((k, v) -> {
                if (k.startsWith("version.")) {
                    ver.append(k.substring(8)).append(' ').append(v).append(';');
                }
            });
            device.cola.put("ver", ver.toString());
        } else if (file[0] == 7) {
            // daisy file: byte 1 is the packed address of the unit
            for (int i = 0; i < 3; i++) {
                device.registers.put(RigDeviceStandIn.regKey(file[1] & 0xFF, 0, 20 + i), Integer.parseInt(m.group(i + 1)));
            }
        }
    }

    private static void send(DatagramSocket socket, InetSocketAddress pc, int progress, String text) throws IOException {
        byte[] packet = new byte[128];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) progress;
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, packet, 16, Math.min(t.length, 110));
        socket.send(new DatagramPacket(packet, packet.length, pc));
    }
}
