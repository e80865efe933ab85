/*
 * STAND-IN, not product code: a plain IntelleManager / IntelleCal server on this machine, so that
 * TB2_Browser's IntelleCal window and the command-port tools can run without the IntellePC
 * programs. It keeps one value per parameter (starting values from intellecal.properties beside
 * it; a value read back is the value last set) and answers:
 *  - the member search (UDP 5000, MemberSearch) with the manager's address and state,
 *  - the manager port (TCP 7777) and the IntelleCal port (TCP 7778, CmdPortServer): get, set,
 *    watch, lock and do,
 *  - the binary port (TCP 7779, BinPort): the files that getfile asks for.
 * "do" and a few sets act the way their names say (set mode cal starts IntelleCal, triggerStart runs
 * through the states listed in the starting values with a rising progress). It models no real
 * calibration and computes nothing; the files it hands out are the ones in its starting values
 * and black eye images.
 */
package intellecal;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class IntelleCalStandIn {

    public static final int BROWSE_PORT = 5000, MANAGER_PORT = 7777, CAL_PORT = 7778, BIN_PORT = 7779;
    private static final String STATE = "intellecalstate", PROGRESS = "intellecalprogress";

    private final Properties start;
    private final BinPort bin;
    private final CmdPortServer cal, manager;
    private final MemberSearch search;
    private Thread run;

    /** A negative browse port starts no member search; port 0 picks a free port. */
    public IntelleCalStandIn(InetAddress bind, Properties start, int browsePort, int managerPort, int calPort, int binPort)
            throws IOException {
        this.start = start;
        bin = new BinPort(bind, binPort);
        cal = new CmdPortServer(bind, calPort, section("cal."), start.getProperty("cal.do", ""), bin, section("file."),
                this::calSet, this::calDo);
        manager = new CmdPortServer(bind, managerPort, section("man."), start.getProperty("man.do", ""), bin,
                new HashMap<>(), this::managerSet, this::managerDo);
        manager.put("cal/port", String.valueOf(cal.port()));
        search = browsePort < 0 ? null : new MemberSearch(bind, browsePort, this::serverAddress);
    }

    public int managerPort() {
        return manager.port();
    }

    public void close() throws IOException {
        if (search != null) {
            search.close();
        }
        manager.close();
        cal.close();
        bin.close();
    }

    private Map<String, String> section(String prefix) {
        Map<String, String> m = new HashMap<>();
        for (String k : start.stringPropertyNames()) {
            if (k.startsWith(prefix) && !k.equals(prefix + "do")) {
                m.put(k.substring(prefix.length()), start.getProperty(k));
            }
        }
        return m;
    }

    /** the member search answer, from the manager's state */
    private String serverAddress() {
        return "msgtype=server_address;servertype=cpl.intelle.manager;tcp=" + manager.port()
                + ";uuid=" + start.getProperty("uuid") + ";name=" + start.getProperty("name")
                + ";applications=" + start.getProperty("applications") + ";mode=" + manager.get("mode")
                + ";isbusy=" + manager.get("cal/isbusy") + ";activesipip=" + manager.get("cal/sip_ip")
                + ";vfuxactive=" + manager.get("cal/vfux/isactive");
    }

    private void managerSet(String key, String value) {
        if (key.equals("mode")) {
            manager.put("cal/isactive", String.valueOf(value.equalsIgnoreCase("cal")));
        }
    }

    private void managerDo(String key, String arg) {
        if (key.equals("cal/vfux/start")) {
            manager.put("cal/vfux/isactive", "true");
        }
    }

    /** connecting IntelleCal to a SIP (sipAddress) makes it busy for that SIP */
    private void calSet(String key, String value) {
        if (key.equals("sipaddress")) {
            manager.put("cal/sip_ip", value);
            manager.put("cal/isbusy", String.valueOf(!value.isEmpty()));
            cal.put(STATE, start.getProperty(value.isEmpty() ? "run.disconnected" : "run.connected"));
        }
    }

    private synchronized void calDo(String key, String arg) {
        String ready = start.getProperty("run.ready");
        if (key.equals("triggerstart") && run == null) {
            run = new Thread(this::calibrate, "intellecal-run");
            run.start();
        } else if (key.equals("triggerskip") && cal.get(STATE).equals(ready)) {
            cal.put(STATE, start.getProperty("run.uploading"));
            cal.put(STATE, start.getProperty("run.done"));
            cal.put("isbusy", "false");
        } else if (key.equals("triggerabort")) {
            boolean running = run != null;
            if (running) {
                run.interrupt();
                run = null;
            }
            cal.put("isbusy", "false");
            calSet("sipaddress", "");
            if (running) {
                cal.put(STATE, start.getProperty("run.aborted"));
            }
        }
    }

    /** runs through run.states while the progress rises from 0 to 1, then waits ready for upload */
    private void calibrate() {
        String[] states = start.getProperty("run.states").split(",");
        int steps = Integer.parseInt(start.getProperty("run.steps"));
        cal.put("isbusy", "true");
        try {
            for (int i = 0; i <= steps; i++) {
                String state = states[Math.min(states.length - 1, i * states.length / steps)].trim();
                if (!cal.get(STATE).equals(state)) {
                    cal.put(STATE, state);
                }
                cal.put(PROGRESS, String.format(Locale.US, "%.2f", (double) i / steps));
                Thread.sleep(Long.parseLong(start.getProperty("run.period")));
            }
            cal.put(STATE, start.getProperty("run.ready"));
        } catch (InterruptedException ex) {
            return;
        }
        synchronized (this) {
            run = null;
        }
    }

    /** args: [bind address] [starting values file] */
    public static void main(String[] args) throws IOException, InterruptedException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/intellecal/intellecal.properties")) {
            p.load(in);
        }
        InetAddress bind = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        new IntelleCalStandIn(bind, p, BROWSE_PORT, MANAGER_PORT, CAL_PORT, BIN_PORT);
        System.out.println("IntelleManager / IntelleCal stand-in on " + bind.getHostAddress());
        Thread.currentThread().join();
    }
}
