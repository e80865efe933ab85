/*
 * STAND-IN, not product code: the binary port of the IntelleCal stand-in (IntelleCalStandIn).
 * "getbinport" on the command port opens a port number #n here; the next client that connects is
 * that number, the command port tells "getbinport established connection #n", and "getfile #n name"
 * sends the file's bytes over this connection.
 */
package intellecal;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

class BinPort {

    private final ServerSocket server;
    private final AtomicInteger ids = new AtomicInteger();
    /** numbers waiting for their client, with the command connection to tell */
    private final Queue<Object[]> waiting = new ConcurrentLinkedQueue<>();
    private final Map<String, Socket> open = new ConcurrentHashMap<>();

    BinPort(InetAddress bind, int port) throws IOException {
        server = new ServerSocket(port, 10, bind);
        Thread t = new Thread(this::accept, "binport-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    int open(Consumer<String> commandPort) {
        int id = ids.incrementAndGet();
        waiting.add(new Object[] {String.valueOf(id), commandPort});
        return id;
    }

    boolean isOpen(String id) {
        return open.containsKey(id);
    }

    void sendFile(String id, byte[] data) {
        try {
            open.get(id).getOutputStream().write(data);
        } catch (IOException ex) {
            open.remove(id);
        }
    }

    void close() throws IOException {
        server.close();
    }

    @SuppressWarnings("unchecked")
    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Object[] w = waiting.poll();
                if (w == null) {
                    s.close();
                    continue;
                }
                String id = (String) w[0];
                open.put(id, s);
                ((Consumer<String>) w[1]).accept("getbinport established connection #" + id);
                Thread t = new Thread(() -> drain(id, s), "binport-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    /** reads until the client closes, then forgets the number */
    private void drain(String id, Socket s) {
        try (InputStream in = s.getInputStream()) {
            while (in.read() != -1) {
            }
        } catch (IOException ex) {
        }
        open.remove(id);
    }
}
