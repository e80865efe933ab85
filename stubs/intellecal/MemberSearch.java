/*
 * STAND-IN, not product code: the member search (browse) of the IntelleManager stand-in
 * (IntelleCalStandIn). A UTF-8 datagram holding "msgtype=request_server_address" is answered to
 * its sender as "key=value;..." with the manager's address and its current state.
 */
package intellecal;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

class MemberSearch {

    private final DatagramSocket socket, out;

    /** listens on all addresses, because the requests are broadcasts, and answers from its own */
    MemberSearch(InetAddress bind, int port, Supplier<String> serverAddress) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        out = new DatagramSocket(new InetSocketAddress(bind, 0));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String request = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).toLowerCase();
                    if (request.contains("msgtype=request_server_address")) {
                        byte[] answer = serverAddress.get().getBytes(StandardCharsets.UTF_8);
                        out.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    }
                } catch (IOException ex) {
                    return;
                }
            }
        }, "membersearch-" + port);
        t.setDaemon(true);
        t.start();
    }

    void close() {
        socket.close();
        out.close();
    }
}
