/*
 * STAND-IN, not product code: the daisy-chain exchanges of the device stand-in (RigDeviceStandIn)
 * beyond PGET/PSET, answered from the state it keeps:
 *  - LUT transfer (112-119): a download sends the LUT's 512 bytes, an upload keeps the committed
 *    bytes per unit and LUT id; a LUT never uploaded is the parameter file's "lut.<unit>.<id>" (hex,
 *    repeated to fill it) or zeros,
 *  - communication control (0xB0): a status request is answered with the chain's maintenance state,
 *  - Goto2 (41): the motor's position becomes the target (incremental: moves by it),
 *  - page commands (PSET to page 127, register 1 load / 2 store / 3 reset),
 *  - firmware (5-11) and display (139-142) update packets: acknowledged,
 *  - sent unasked to each connected client: SPC metadata (61) and FIIZAC (16) from the SPC
 *    processor with the input motor positions, MRCU control (80) from the MRCU with the direct ones.
 * It is no model of any real device.
 */
package rigdevice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class DaisyExchanges {

    static final int PAGE_COMMANDS = 127;
    private static final int LUT_SIZE = 512;
    private static final int SPC = 0x21;
    private static final int MRCU = 0x11;
    private static final int PC = 0xE1;

    private final Map<String, Integer> registers;
    private final Map<String, Integer> starting;
    private final List<Integer> chain;
    private final Map<String, byte[]> luts = new ConcurrentHashMap<>();
    /** per unit: the LUT being read and the bytes sent of it, or the LUT id and bytes being written */
    private final Map<Integer, byte[]> transfer = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> transferPos = new ConcurrentHashMap<>();
    /** stored page copies, key "unit.page" */
    private final Map<String, Map<String, Integer>> storedPages = new ConcurrentHashMap<>();
    /** motor positions by Goto2 motor id */
    private final int[] motors = new int[64];
    private volatile boolean maintenance;
    private int rollKey = -1;
    private int rollPage = -1;

    DaisyExchanges(Map<String, Integer> registers, List<Integer> chain, Properties p) {
        this.registers = registers;
        this.starting = new ConcurrentHashMap<>(registers);
        this.chain = chain;
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("lut.")) {
                // lut.<unit>.<id> = hex bytes
                String[] k = key.substring(4).split("\\.");
                String hex = p.getProperty(key).replaceAll("\\s", "");
                byte[] lut = new byte[LUT_SIZE];
                for (int i = 0; i < lut.length; i++) { // the bytes given, repeated to fill the LUT
                    int at = 2 * i % hex.length();
                    lut[i] = (byte) Integer.parseInt(hex.substring(at, at + 2), 16);
                }
                luts.put(Integer.decode(k[0]) + "." + Integer.decode(k[1]), lut);
            }
        }
    }

    /** Answer to a packet other than PGET/PSET, or null. */
    byte[] answer(int unit, byte[] l2) {
        // the display erase [140, seq] is the only packet shorter than three bytes
        if (l2.length < 3 && (l2.length < 2 || (l2[0] & 0xFF) != 140)) {
            return null;
        }
        int id = l2[0] & 0xFF;
        int seq = l2[1] & 0xFF;
        switch (id) {
            case 112: // LUT upload start [id, seq, lut]
                transferPos.put(unit, l2[2] & 0xFF);
                transfer.put(unit, new byte[0]);
                return lutAck(seq, 0);
            case 114: { // LUT upload data [id, seq, len, data...]
                byte[] old = transfer.getOrDefault(unit, new byte[0]);
                byte[] data = Arrays.copyOf(old, old.length + (l2[2] & 0xFF));
                System.arraycopy(l2, 3, data, old.length, data.length - old.length);
                transfer.put(unit, data);
                return lutAck(seq, 0);
            }
            case 116: { // LUT upload commit [id, seq, ~sum]
                byte[] data = Arrays.copyOf(transfer.getOrDefault(unit, new byte[0]), LUT_SIZE);
                byte sum = 0;
                for (byte b : data) {
                    sum += b;
                }
                if ((byte) ~sum != l2[2]) {
                    return lutAck(seq, 2); // checksum error
                }
                luts.put(unit + "." + transferPos.getOrDefault(unit, 0), data);
                return lutAck(seq, 0);
            }
            case 113: // LUT download start [id, seq, lut]
                transfer.put(unit, luts.getOrDefault(unit + "." + (l2[2] & 0xFF), new byte[LUT_SIZE]).clone());
                transferPos.put(unit, 0);
                return lutAck(seq, 0);
            case 117: { // LUT download next [id, seq, max bytes] -> data [115, seq, len, data...]
                byte[] lut = transfer.getOrDefault(unit, new byte[0]);
                int pos = transferPos.getOrDefault(unit, 0);
                int len = Math.max(0, Math.min(l2[2] & 0xFF, lut.length - pos));
                byte[] data = new byte[3 + len];
                data[0] = 115;
                data[1] = (byte) seq;
                data[2] = (byte) len;
                System.arraycopy(lut, pos, data, 3, len);
                transferPos.put(unit, pos + len);
                return data;
            }
            case 0xB0: // communication control [id, ~id, cmd, state, spare]
                maintenance = (l2[2] & 0x80) != 0 || (maintenance && (l2[2] & 0x40) == 0);
                return (l2[2] & 0x10) == 0 ? null : new byte[] {(byte) 0xB0, 0x4F, l2[2], (byte) (maintenance ? 0x80 : 0), 0};
            case 41: // Goto2 [id, n, (motor, param, hi, lo)...]
                for (int i = 0; i < seq && 5 + 4 * i < l2.length; i++) {
                    int motor = l2[2 + 4 * i];
                    int target = (l2[4 + 4 * i] & 0xFF) << 8 | (l2[5 + 4 * i] & 0xFF);
                    motors[motor & 0x3F] = ((motor & 0x80) != 0 ? motors[motor & 0x3F] + (short) target : target) & 0xFFFF;
                }
                return null;
            case 5: case 6: case 7: case 8: case 9: case 11: // firmware update -> ack [10, unit, seq, ACK, 0, 0]
                return new byte[] {10, l2[1], l2[2], (byte) 0x80, 0, 0};
            case 139: case 140: case 141: case 142: // display update -> ack [138, seq, ACK]
                return new byte[] {(byte) 138, l2[1], (byte) 0x80};
            default:
                return null;
        }
    }

    private static byte[] lutAck(int seq, int flags) {
        return new byte[] {119, (byte) seq, (byte) flags};
    }

    /** PSET to page 127: register 1 loads the stored pages, 2 stores the page in the value's high byte, 3 resets. */
    void pageCommand(int unit, int page, byte[] l2) {
        if (page != PAGE_COMMANDS || l2.length < 6) {
            return;
        }
        int command = l2[3] & 0xFF;
        String prefix = unit + ".";
        if (command == 2) {
            String pagePrefix = prefix + (l2[4] & 0xFF) + ".";
            Map<String, Integer> copy = new TreeMap<>();
            registers.forEach((k, v) -> {
                if (k.startsWith(pagePrefix)) {
                    copy.put(k, v);
                }
            });
            storedPages.put(pagePrefix, copy);
        } else if (command == 1) {
            storedPages.forEach((pagePrefix, copy) -> {
                if (pagePrefix.startsWith(prefix)) {
                    registers.keySet().removeIf(k -> k.startsWith(pagePrefix));
                    registers.putAll(copy);
                }
            });
        } else if (command == 3) {
            registers.keySet().removeIf(k -> k.startsWith(prefix));
            starting.forEach((k, v) -> {
                if (k.startsWith(prefix)) {
                    registers.put(k, v);
                }
            });
        }
    }

    /** Sends the status packets to one client five times a second until it goes. */
    void sendStatus(Socket s, OutputStream out) throws IOException {
        int tick = 0;
        while (!s.isClosed()) {
            tick++;
            if (chain.contains(SPC)) {
                byte[] meta = new byte[32];
                meta[0] = 61;
                meta[1] = (byte) tick;
                for (int m = 0; m < 5; m++) { // focus, iris, zoom, interaxial, convergence (24 bit)
                    put(meta, 4 + 3 * m, motors[m]);
                }
                roll(meta);
                meta[26] = (byte) (tick % 16); // rolling status register 0xF0 + n of status page 2
                put(meta, 28, registers.getOrDefault(SPC + ".2." + (0xF0 + tick % 16), 0));
                send(out, SPC, meta);
                byte[] fiizac = new byte[16];
                fiizac[0] = 16;
                for (int m = 0; m < 6; m++) { // F, I1, Z, IAX, CVD, I2
                    put(fiizac, 2 + 2 * m, motors[m]);
                }
                send(out, SPC, fiizac);
            }
            if (chain.contains(MRCU)) {
                byte[] control = new byte[31];
                control[0] = 80;
                for (int m = 0; m < 14; m++) { // direct motors 6..19
                    put(control, 2 + 2 * m, motors[6 + m]);
                }
                send(out, MRCU, control);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    /** rolling register of the SPC's parameter pages: a marker 0xFF with (unit << 8 | page) before each page */
    private void roll(byte[] meta) {
        TreeMap<Integer, Integer> params = new TreeMap<>();
        registers.forEach((k, v) -> {
            String[] a = k.split("\\.");
            int page = Integer.parseInt(a[1]);
            if (Integer.parseInt(a[0]) == SPC && page > 0 && page < PAGE_COMMANDS) {
                params.put(page << 8 | Integer.parseInt(a[2]), v);
            }
        });
        Integer next = params.higherKey(rollKey);
        if (next == null) {
            next = params.isEmpty() ? 1 << 8 : params.firstKey();
            rollKey = -1;
            rollPage = -1;
        }
        if (next >> 8 != rollPage) {
            rollPage = next >> 8;
            meta[21] = (byte) 0xFF;
            put(meta, 23, SPC << 8 | rollPage);
        } else {
            rollKey = next;
            meta[21] = (byte) next.intValue();
            put(meta, 23, params.get(next));
        }
    }

    /** big-endian value whose last byte is at index last */
    private static void put(byte[] b, int last, int v) {
        b[last] = (byte) v;
        b[last - 1] = (byte) (v >> 8);
    }

    private static void send(OutputStream out, int sender, byte[] l2) throws IOException {
        synchronized (out) {
            out.write(RigDeviceStandIn.frame(PC, 0, sender, l2));
            out.flush();
        }
    }
}
