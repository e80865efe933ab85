/*
 * STAND-IN, not product code: a licence server that ALWAYS refuses. It reads each "$LICREQUEST,..."
 * line that License Hack (ThomasLicensePanel over LicSrvConnection) sends and answers
 * "$USERSTATUS,<user>,REFUSED": a status with no key and no date, which the panel shows as the
 * refusal. It never issues a key, and nothing makes it grant one.
 * usage: LicenceServerStandIn [address, default 127.0.0.1] [port, default 1111]
 */
package licenceserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LicenceServerStandIn {

    public static void main(String[] args) throws IOException, InterruptedException {
        ServerSocket server = start(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"),
                args.length > 1 ? Integer.parseInt(args[1]) : 1111);
        System.out.println("licence server stand-in (always refuses) on " + server.getLocalSocketAddress());
        Thread.currentThread().join();
    }

    /** Listens on the address and port (0: a free one) until the socket is closed. */
    public static ServerSocket start(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 10, address);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> refuse(s), "licence-refusal").start();
                }
            } catch (IOException ex) {
                // closed: the server ends
            }
        }, "licence-server");
        t.setDaemon(true);
        t.start();
        return server;
    }

    static void refuse(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f[0].equalsIgnoreCase("$LICREQUEST")) {
                    out.write(("$USERSTATUS," + (f.length > 3 ? f[3] : "") + ",REFUSED\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
            }
        } catch (IOException ex) {
            // the connection ends
        }
    }
}
