/*
 * STAND-IN, not product code: a plain rig device that answers on this machine so that the programs
 * can run without hardware. It answers the three protocols the programs speak, each from a state it
 * keeps (a value read back is the value last set, or the starting value from its parameter file):
 *  - discovery (UDP 5555): the 8-byte request/answer and the "name##value" extras, with
 *    "daisyChain" and one "daisy<g>.<l>" per chain unit from that unit's register page 0,
 *  - CoLa (TCP 2222): [?mnemo], [%mnemo value], [!cmd]; read-only "upt" (seconds since the start or
 *    the last [!rpp]), "rcd" (address of the client on the daisy chain, else empty) and the licence
 *    values "lrc", "lcp", "lci" (it rejects every activation code), and the SPC-5000 page transfer
 *    (Spc5000Pages),
 *  - daisy chain (TCP 2245 and 2243): L1 frames with checksum, PGET/PSET/PSET_PGET answered from a
 *    register memory per device address and page.
 *    The other daisy exchanges (LUT transfer, chain scan, goto, page commands, status packets,
 *    firmware acks) are in DaisyExchanges.
 * It is no model of any real device: it holds what it is told and answers nothing else.
 */
package rigdevice;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RigDeviceStandIn {

    public static final int BETTY_PORT = 5555;
    public static final int COLA_PORT = 2222;
    public static final int DAISY_PORT_SPC7000 = 2245;
    public static final int DAISY_PORT_SPC5000 = 2243;

    private static final int MUTE_EXTRA_INFO = 0x00010000;
    private static final int MUTE_EXTRA_STATUS = 0x00020000;
    private static final int MUTE_EXTRA_VERSION = 0x00040000;

    private static final int L1_HEADER = 0x87;
    private static final int HI_PSET = 96;
    private static final int HI_PSET_PGET = 97;
    private static final int HI_PGET = 98;
    private static final int HI_PRESPONSE = 99;

    private final InetAddress bindAddress;
    private final int boardType;
    /** extras of the discovery protocol */
    private final Map<String, String> extras = new ConcurrentHashMap<>();
    /** CoLa parameters by lower-case mnemonic (without the order character) */
    private final Map<String, String> cola = new ConcurrentHashMap<>();
    /** daisy register memory: key "device.page.register" (device packed global/local) */
    private final Map<String, Integer> registers = new ConcurrentHashMap<>();
    /** packed daisy addresses of the units on the chain */
    private final List<Integer> chain = new ArrayList<>();
    /** addresses of the clients on the daisy chain ports, first come first */
    private final List<String> chainClients = new CopyOnWriteArrayList<>();
    private final Spc5000Pages pages;
    private volatile long startMillis = System.currentTimeMillis();
    /** the last activation code received ("[%lac code]"), null before the first */
    private volatile String activationCode;
    private final List<AutoCloseable> open = Collections.synchronizedList(new ArrayList<>());
    private final DaisyExchanges daisy;
    /** HTTP, firmware upload, UDP metadata, XPort and the device's log */
    public final RigServices services = new RigServices(extras, cola, registers);

    public RigDeviceStandIn(InetAddress bindAddress, Properties p) {
        this.bindAddress = bindAddress;
        this.boardType = Integer.parseInt(p.getProperty("boardtype", "7"));
        for (String unit : p.getProperty("daisy.chain", "").split(",")) {
            if (!unit.trim().isEmpty()) {
                chain.add(Integer.decode(unit.trim()));
            }
        }
        for (String key : p.stringPropertyNames()) {
            String value = p.getProperty(key);
            if (key.startsWith("extra.")) {
                extras.put(key.substring(6), value);
            } else if (key.startsWith("cola.")) {
                cola.put(key.substring(5).toLowerCase(), value);
            } else if (key.startsWith("reg.")) {
                // reg.<device>.<page>.<register> = <value>, numbers decimal or 0x hex
                String[] k = key.substring(4).split("\\.");
                registers.put(regKey(Integer.decode(k[0]), Integer.decode(k[1]), Integer.decode(k[2])), Integer.decode(value));
            }
        }
        pages = new Spc5000Pages(p);
        daisy = new DaisyExchanges(registers, chain, p);
    }

    static String regKey(int device, int page, int register) {
        return device + "." + page + "." + register;
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts the listeners; a port of 0 leaves that protocol off. */
    public void start(int bettyPort, int colaPort, int... daisyPorts) throws IOException {
        if (bettyPort > 0) {
            DatagramSocket in = new DatagramSocket(null);
            in.setReuseAddress(true);
            in.bind(new InetSocketAddress(bettyPort));
            DatagramSocket out = new DatagramSocket(new InetSocketAddress(bindAddress, 0));
            open.add(in);
            open.add(out);
            thread("betty", () -> serveBetty(in, out));
        }
        if (colaPort > 0) {
            listen(colaPort, "cola", this::serveCola);
        }
        for (int port : daisyPorts) {
            listen(port, "daisy", this::holdChain);
        }
    }

    public void stop() {
        synchronized (open) {
            for (AutoCloseable c : open) {
                try {
                    c.close();
                } catch (Exception ex) {
                    // closing anyway
                }
            }
        }
    }

    private interface Session {
        void run(Socket s) throws IOException;
    }

    interface Loop {
        void run() throws IOException;
    }

    /** Runs the loop on a daemon thread; an IOException (its socket closed) ends it. */
    static void thread(String name, Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (IOException ex) {
                // socket closed: the listener ends
            }
        }, "standin-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void listen(int port, String name, Session session) throws IOException {
        ServerSocket server = new ServerSocket(port, 10, bindAddress);
        open.add(server);
        thread(name, () -> {
            while (true) {
                Socket s = server.accept();
                // a listener being closed can still accept one connection; stop() closes what it holds
                synchronized (open) {
                    if (server.isClosed()) {
                        s.close();
                        return;
                    }
                    open.add(s);
                }
                thread(name + "-" + s.getPort(), () -> {
                    try (s) {
                        session.run(s);
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- discovery

    private void serveBetty(DatagramSocket in, DatagramSocket out) throws IOException {
        byte[] buf = new byte[8];
        while (true) {
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            in.receive(request);
            // answers only browsers on this machine
            if (request.getLength() != 8 || NetworkInterface.getByInetAddress(request.getAddress()) == null) {
                continue;
            }
            int type = readLE(buf, 0);
            int status = readLE(buf, 4);
            if (type != 0) {
                continue; // an answer, not a request
            }
            byte[] answer = new byte[8];
            writeLE(answer, 0, boardType);
            out.send(new DatagramPacket(answer, 8, request.getAddress(), request.getPort()));
            int extraPort = status & 0xFFFF;
            if (extraPort != 0) {
                Map<String, String> all = new TreeMap<>(extras);
                all.putAll(chainExtras());
                for (String name : all.keySet()) {
                    if ((status & muteBit(name)) == 0) {
                        byte[] extra = new byte[256];
                        byte[] text = (name + "##" + all.get(name)).getBytes(StandardCharsets.US_ASCII);
                        System.arraycopy(text, 0, extra, 0, Math.min(text.length, 255));
                        out.send(new DatagramPacket(extra, extra.length, request.getAddress(), extraPort));
                    }
                }
            }
        }
    }

    /**
     * "daisyChain" lists the units as "g.l;..."; "daisy<g>.<l>" is "N<name>;S<serial>;V<version>;K<kind>;M<model>;"
     * from the unit's common page 0 (name: register l-1 of unit g.1, its two letters high byte first).
     */
    private Map<String, String> chainExtras() {
        Map<String, String> result = new TreeMap<>();
        List<String> addresses = new ArrayList<>();
        for (int unit : chain) {
            int g = unit >> 4;
            int l = unit & 0x0F;
            int name = reg(g << 4 | 1, l - 1);
            addresses.add(g + "." + l);
            result.put("daisy" + g + "." + l, String.format("N%c%c;S%05d;V%d.%d.%d;K%d;M%d;", name >> 8, name & 0xFF,
                    reg(unit, 23), reg(unit, 20), reg(unit, 21), reg(unit, 22), reg(unit, 17), reg(unit, 18)));
        }
        if (!chain.isEmpty()) {
            result.put("daisyChain", String.join(";", addresses));
        }
        return result;
    }

    private int reg(int unit, int register) {
        return registers.getOrDefault(regKey(unit, 0, register), 0);
    }

    private static int muteBit(String extra) {
        if (extra.startsWith("version")) {
            return MUTE_EXTRA_VERSION;
        }
        return "status".equals(extra) ? MUTE_EXTRA_STATUS : MUTE_EXTRA_INFO;
    }

    private static int readLE(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    private static void writeLE(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    // ---------------------------------------------------------------- CoLa

    private void serveCola(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
            String order;
            try {
                order = in.readUTF();
            } catch (EOFException ex) {
                return;
            }
            out.write(colaAnswer(order).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * "[?abc ]" reads, "[%abc 5]" stores, "[!abc]" acts; reading an unknown mnemonic is a syntax error.
     * "upt", "rcd" and the licence values are the device's own: a store leaves them and answers their value.
     */
    String colaAnswer(String order) {
        String done = services.colaOrder(order, this::colaAnswer);
        if (done != null) {
            return done;
        }
        int open = order.indexOf('[');
        int close = order.lastIndexOf(']');
        if (open < 0 || close < open + 5) {
            return "{SE " + order + "}";
        }
        String mnemo = order.substring(open + 1, open + 5);
        String param = order.substring(open + 5, close).trim();
        String name = mnemo.substring(1).toLowerCase();
        String page = pages.answer(mnemo, name, param);
        if (page != null) {
            return page;
        }
        String own = "upt".equals(name) ? String.valueOf((System.currentTimeMillis() - startMillis) / 1000)
                : "rcd".equals(name) ? (chainClients.isEmpty() ? "" : chainClients.get(0)) : licence(name);
        if ("%lac".equalsIgnoreCase(mnemo)) {
            activationCode = param; // kept for "lci", never applied
            return "{OK " + mnemo + " " + param + "}";
        }
        switch (mnemo.charAt(0)) {
            case '?':
                String value = own != null ? own : cola.get(name);
                return value == null ? "{SE " + mnemo + "}" : "{OK " + mnemo + " " + value + "}";
            case '%':
                if (own != null) {
                    return "{OK " + mnemo + " " + own + "}";
                }
                cola.put(name, param);
                return "{OK " + mnemo + " " + param + "}";
            case '!':
                if ("rpp".equals(name)) {
                    startMillis = System.currentTimeMillis(); // a reboot: the uptime starts again
                }
                return "{OK " + mnemo + "}";
            default:
                return "{SE " + mnemo + "}";
        }
    }

    /**
     * The device's own licence values: "lrc" the request code (its MAC and the last request "lrq"),
     * "lcp" 0 and "lci" the reason: it rejects every activation code ("[%lac code]").
     */
    private String licence(String name) {
        switch (name) {
            case "lrc":
                return extras.getOrDefault("macaddr", "").replace("0x", "") + ":" + cola.getOrDefault("lrq", "");
            case "lcp":
                return "0";
            case "lci":
                return activationCode == null ? "no activation code received"
                        : "code " + activationCode + " rejected, " + cola.get("dnm") + " applies no activation";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- daisy chain

    /** A client holds the daisy chain ("rcd") while its connection lasts. */
    private void holdChain(Socket s) throws IOException {
        String client = s.getInetAddress().getHostAddress();
        chainClients.add(client);
        try {
            serveDaisy(s);
        } finally {
            chainClients.remove(client);
        }
    }

    private void serveDaisy(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        // the link is alive while bytes flow: a zero byte each second, as the PC does
        thread("keepalive", () -> {
            while (!s.isClosed()) {
                synchronized (out) {
                    out.write(0x00);
                    out.flush();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        thread("status", () -> daisy.sendStatus(s, out));
        while (true) {
            int b = in.read();
            if (b < 0) {
                return;
            }
            if (b != L1_HEADER) {
                continue; // keep-alive zeros and garbage
            }
            int len = in.read();
            int receiver = in.read();
            int flags = in.read();
            int sender = in.read();
            byte[] payload = in.readNBytes(len);
            int checksum = in.read();
            if (checksum < 0 || payload.length != len) {
                return;
            }
            int sum = L1_HEADER + len + receiver + flags + sender;
            for (byte p : payload) {
                sum += p & 0xFF;
            }
            if (((~sum) & 0xFF) != checksum) {
                continue; // a broken frame is dropped
            }
            for (int unit : chain) {
                if (addressed(receiver, unit)) {
                    byte[] answer = handleL2(unit, payload);
                    if (answer != null) {
                        synchronized (out) {
                            out.write(frame(sender, 0, unit, answer));
                            out.flush();
                        }
                    }
                }
            }
        }
    }

    private static boolean addressed(int receiver, int unit) {
        int global = receiver >> 4;
        int local = receiver & 0x0F;
        return (global == 0x0F || global == unit >> 4) && (local == 0x0F || local == (unit & 0x0F));
    }

    /** PGET: [98,page,n,addr...] gives PRESPONSE [99,page,n,(addr,hi,lo)...]; PSET: [96|97,page,n,(addr,hi,lo)...] */
    byte[] handleL2(int unit, byte[] payload) {
        if (payload.length < 3) {
            return daisy.answer(unit, payload);
        }
        int id = payload[0] & 0xFF;
        int page = payload[1] & 0xFF;
        int n = payload[2] & 0xFF;
        List<Integer> addresses = new ArrayList<>();
        if (id == HI_PGET) {
            for (int i = 0; i < n && 3 + i < payload.length; i++) {
                addresses.add(payload[3 + i] & 0xFF);
            }
        } else if (id == HI_PSET || id == HI_PSET_PGET) {
            for (int i = 0; i < n && 3 + i * 3 + 2 < payload.length; i++) {
                int reg = payload[3 + i * 3] & 0xFF;
                int value = (payload[4 + i * 3] & 0xFF) << 8 | (payload[5 + i * 3] & 0xFF);
                registers.put(regKey(unit, page, reg), value);
                addresses.add(reg);
            }
            daisy.pageCommand(unit, page, payload);
            if (id == HI_PSET) {
                return null;
            }
        } else {
            return daisy.answer(unit, payload);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(HI_PRESPONSE);
        answer.write(page);
        answer.write(addresses.size());
        for (int reg : addresses) {
            int value = registers.getOrDefault(regKey(unit, page, reg), 0);
            answer.write(reg);
            answer.write(value >> 8);
            answer.write(value);
        }
        return answer.toByteArray();
    }

    /** L1: 0x87, len, receiver, flags, sender, payload, ~sum & 0xFF */
    static byte[] frame(int receiver, int flags, int sender, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) L1_HEADER;
        f[1] = (byte) payload.length;
        f[2] = (byte) receiver;
        f[3] = (byte) flags;
        f[4] = (byte) sender;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) ~sum;
        return f;
    }

    // ---------------------------------------------------------------- main

    /**
     * usage: RigDeviceStandIn [address to bind, default 127.0.0.1] [parameter file, default
     * stubs/rigdevice/sip.properties] [address parameter-file ...]: one device per pair
     */
    public static void main(String[] args) throws IOException {
        List<RigDeviceStandIn> devices = new ArrayList<>();
        for (int i = 0; i == 0 || i < args.length; i += 2) {
            InetAddress address = InetAddress.getByName(args.length > i ? args[i] : "127.0.0.1");
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(args.length > i + 1 ? args[i + 1] : "stubs/rigdevice/sip.properties")) {
                p.load(in);
            }
            RigDeviceStandIn device = new RigDeviceStandIn(address, p);
            devices.add(device);
            device.start(BETTY_PORT, COLA_PORT, DAISY_PORT_SPC7000, DAISY_PORT_SPC5000);
            device.services.start(address);
            System.out.println("device stand-in on " + address.getHostAddress() + ": discovery " + BETTY_PORT
                    + ", CoLa " + COLA_PORT + ", daisy " + DAISY_PORT_SPC7000 + "/" + DAISY_PORT_SPC5000);
        }
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ex) {
            devices.forEach(RigDeviceStandIn::stop);
        }
    }
}
