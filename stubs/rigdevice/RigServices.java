/*
 * STAND-IN, not product code: the device stand-in's services besides discovery, CoLa and the daisy
 * chain (HTTP, firmware upload, UDP metadata, XPort) and the log it keeps of what it was asked to
 * do. RigDeviceStandIn hands each CoLa order to colaOrder before it answers it.
 */
package rigdevice;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RigServices {

    static final int LOG_INFO = 3;
    static final int LOG_COLA = 5;
    static final int LOG_NET = 6;
    static final int LOG_SYSTEM = 7;

    final Map<String, String> extras;
    final Map<String, String> cola;
    final Map<String, Integer> registers;
    private final List<String> log = new ArrayList<>();
    private int logNumber;
    private final List<AutoCloseable> open = new ArrayList<>();
    /** where an order starts: values may hold brackets too ("[ft]", "[mm]") */
    private static final Pattern ORDER_START = Pattern.compile("\\[[?%!]\\w{3}");

    RigServices(Map<String, String> extras, Map<String, String> cola, Map<String, Integer> registers) {
        this.extras = extras;
        this.cola = cola;
        this.registers = registers;
        log(LOG_SYSTEM, "stand-in started");
    }

    /** Starts HTTP (80), the firmware receivers, the UDP metadata sender and the XPort answers on the address. */
    public void start(InetAddress address) throws IOException {
        open.add(HttpStandIn.start(address, this));
        open.addAll(FirmwareReceiver.start(address, this));
        open.add(MetadataSender.start(address, this));
        open.addAll(XPortStandIn.start(address, this));
    }

    public void stop() {
        for (AutoCloseable c : open) {
            try {
                c.close();
            } catch (Exception ex) {
                // closing anyway
            }
        }
    }

    /**
     * Notes a CoLa order in the log and acts on it; an order text that holds several orders (as
     * Settings Copy sends settings.txt) is answered order by order. Null lets the caller answer.
     */
    String colaOrder(String order, Function<String, String> answer) {
        Matcher start = ORDER_START.matcher(order);
        if (start.find() && start.find()) {
            int second = start.start();
            return answer.apply(order.substring(0, second)) + answer.apply(order.substring(second));
        }
        String o = order.trim();
        if (o.equalsIgnoreCase("[!CLM]")) {
            synchronized (log) {
                log.clear();
            }
        } else if (o.matches("(?i)\\[%(ums|um[0-4]) *stop *]")) {
            // a stopped UDP metadata target reads back empty: the slot is free
            log(LOG_NET, o);
            cola.put(o.substring(2, 5).toLowerCase(), "");
            return "{OK " + o.substring(1, 5) + " }";
        } else if (o.equalsIgnoreCase("[!rpp]")) {
            log(LOG_SYSTEM, "reboot");
        } else if (o.startsWith("[%") || o.startsWith("[!")) {
            log(LOG_COLA, o);
        }
        return null;
    }

    void log(int logClass, String text) {
        synchronized (log) {
            log.add(String.format("#*%06X%02X*#%s", logNumber++ & 0xFFFFFF, logClass, text));
        }
    }

    /** the log as log.bin: NUL-separated records */
    byte[] logBin() {
        StringBuilder b = new StringBuilder();
        synchronized (log) {
            for (String record : log) {
                b.append(record).append('\0');
            }
        }
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
