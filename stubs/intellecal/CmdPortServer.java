/*
 * STAND-IN, not product code: the text command port of the IntelleManager / IntelleCal stand-in
 * (IntelleCalStandIn). UTF-8 lines ended by CR or LF; it keeps one value per parameter and answers
 * get, set, watch, lock, do, getbinport and getfile in the forms the command-port client parses.
 */
package intellecal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

class CmdPortServer {

    /** parameters by lower-case name */
    private final Map<String, String> values = new ConcurrentHashMap<>();
    /** names that "do" accepts (lower case) */
    private final Set<String> triggers = ConcurrentHashMap.newKeySet();
    /** lock holder by lower-case name, and the names whose holder allows borrowing */
    private final Map<String, Conn> locks = new ConcurrentHashMap<>();
    private final Set<String> borrowable = ConcurrentHashMap.newKeySet();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final AtomicInteger watchIds = new AtomicInteger();
    private final ServerSocket server;
    private final BinPort bin;
    private final Map<String, String> files;
    private final BiConsumer<String, String> onSet, onDo;

    CmdPortServer(InetAddress bind, int port, Map<String, String> start, String doNames, BinPort bin,
            Map<String, String> files, BiConsumer<String, String> onSet, BiConsumer<String, String> onDo) throws IOException {
        start.forEach((k, v) -> values.put(k.toLowerCase(), v));
        for (String t : doNames.split(",")) {
            triggers.add(t.trim().toLowerCase());
        }
        this.bin = bin;
        this.files = files;
        this.onSet = onSet;
        this.onDo = onDo;
        server = new ServerSocket(port, 10, bind);
        Thread t = new Thread(this::accept, "cmdport-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    String get(String key) {
        return values.getOrDefault(key.toLowerCase(), "");
    }

    /** Stores a value and sends it to every connection that watches it. */
    void put(String key, String value) {
        key = key.toLowerCase();
        values.put(key, value);
        for (Conn c : conns) {
            if (c.params.containsValue(key)) {
                c.send("value " + key + ": " + value);
            }
        }
    }

    void close() throws IOException {
        server.close();
        for (Conn c : conns) {
            c.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                Thread t = new Thread(c, "cmdport-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    private class Conn implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        /** watched parameters and triggers by watch number */
        private final Map<Integer, String> params = new ConcurrentHashMap<>();
        private final Map<Integer, String> trigs = new ConcurrentHashMap<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\r").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ex) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            locks.values().removeIf(c -> c == this);
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }

        @Override
        public void run() {
            try (InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1;) {
                    if (b != '\r' && b != '\n') {
                        line.write(b);
                    } else if (line.size() > 0) {
                        String cmd = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                        line.reset();
                        String reply = cmd.isEmpty() ? "" : answer(cmd);
                        if (!reply.isEmpty()) {
                            send(reply);
                        }
                    }
                }
            } catch (IOException ex) {
            }
            close();
        }

        private String answer(String cmd) {
            String[] w = cmd.split("\\s+");
            String verb = w[0].toLowerCase();
            String key = w.length > 1 ? w[1].toLowerCase() : "";
            switch (verb) {
                case "get":
                    String reply = "";
                    for (String k : key.split(",")) {
                        if (!values.containsKey(k)) {
                            return "error parameter " + k;
                        }
                        reply += (reply.isEmpty() ? "value " : ", ") + k + ": " + values.get(k);
                    }
                    return reply;
                case "set":
                    if (!values.containsKey(key)) {
                        return "error parameter " + key;
                    }
                    Conn holder = locks.get(key);
                    if (holder != null && holder != this) {
                        return "set locked " + key;
                    }
                    String[] kv = cmd.trim().split("\\s+", 3);
                    String value = kv.length > 2 ? kv[2] : "";
                    put(key, value);
                    onSet.accept(key, value);
                    return "set accepted " + key + ": " + value;
                case "do":
                    if (!triggers.contains(key)) {
                        return "error parameter " + key;
                    }
                    for (Conn c : conns) {
                        if (c.trigs.containsValue(key)) {
                            c.send("triggered " + key);
                        }
                    }
                    onDo.accept(key, w.length > 2 ? w[2] : "");
                    return "do " + key;
                case "watch":
                    return watch(w);
                case "lock":
                    return lock(w);
                case "getbinport":
                    return "getbinport waiting tcp:" + socket.getLocalAddress().getHostAddress() + ":" + bin.port()
                            + " #" + bin.open(this::send);
                case "getfile":
                    String id = key.replace("#", ""), name = w.length > 2 ? w[2].toLowerCase() : "";
                    String content = files.get(name);
                    // no camera here: an eye image is a black 1920x1080 frame, one gray byte per pixel
                    byte[] data = content != null ? content.getBytes(StandardCharsets.UTF_8)
                            : name.endsWith("_eye_image") ? new byte[1920 * 1080] : null;
                    if (data == null || !bin.isOpen(id)) {
                        return "error getfile #" + id + " " + name;
                    }
                    send("getfile #" + id + " " + name + " " + (w.length > 3 ? w[3] : "l") + " " + data.length);
                    bin.sendFile(id, data);
                    return "";
                default:
                    return "error syntax " + cmd;
            }
        }

        /** watch add param|trigger name, watch del #n */
        private String watch(String[] w) {
            if (w.length == 4 && w[1].equalsIgnoreCase("add")) {
                String kind = w[2].toLowerCase(), key = w[3].toLowerCase();
                boolean param = kind.equals("param");
                if (param ? !values.containsKey(key) : !(kind.equals("trigger") && triggers.contains(key))) {
                    return "error parameter " + key;
                }
                int n = watchIds.incrementAndGet();
                (param ? params : trigs).put(n, key);
                if (param) {
                    send("watch #" + n + " created for parameter " + key);
                    return "value " + key + ": " + values.get(key);
                }
                return "watch #" + n + " created for trigger " + key;
            }
            if (w.length == 3 && w[1].equalsIgnoreCase("del") && w[2].matches("#\\d+")) {
                Integer n = Integer.valueOf(w[2].substring(1));
                if (params.remove(n) != null || trigs.remove(n) != null) {
                    return "watch deleted #" + n;
                }
            }
            return "error syntax " + String.join(" ", w);
        }

        /** lock add [r|w|rw] param name, lock release|borrow param name, lock allow borrow param name */
        private String lock(String[] w) {
            String key = w[w.length - 1].toLowerCase(), kind = w[w.length - 2].toLowerCase();
            String what = kind.equals("trigger") ? "trigger" : "parameter";
            Conn holder = locks.get(key);
            switch (w.length > 1 ? w[1].toLowerCase() : "") {
                case "add":
                    String access = w.length == 5 ? w[2].toLowerCase() : "rw";
                    if (holder != null && holder != this) {
                        return "lock refused " + access + " " + what + " " + key;
                    }
                    locks.put(key, this);
                    borrowable.remove(key);
                    return "lock granted " + access + " " + what + " " + key;
                case "release":
                    if (holder == this) {
                        locks.remove(key);
                    }
                    return "lock released " + what + " " + key;
                case "allow":
                    if (holder == this) {
                        borrowable.add(key);
                    }
                    return "lock allow successful for borrow " + what + " " + key;
                case "borrow":
                    if (holder != null && holder != this && !borrowable.contains(key)) {
                        return "lock borrow refused " + what + " " + key;
                    }
                    locks.put(key, this);
                    return "lock borrowed " + what + " " + key;
                default:
                    return "error syntax " + String.join(" ", w);
            }
        }
    }
}
