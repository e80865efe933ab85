/*
 * STAND-IN, not product code: the device's HTTP on port 80. /settings.txt gives the device's
 * settings as one CoLa order text ("[%abc value]" for each CoLa value that is no status, network,
 * name, chassis, activation or order of this device alone), which Settings Copy sends to another
 * SIP; /status.txt the others, which Status Dump saves; /log.bin gives the log that the stand-in
 * keeps, as NUL-separated records.
 */
package rigdevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;

public class HttpStandIn {

    /** values that stay with each device: status, versions, network, name, chassis, activations, orders */
    static final List<String> NOT_SETTINGS = List.of("ver", "vnr", "sys", "err", "amb", "die", "lgm", "dnm", "dip",
            "snm", "gip", "uip", "usm", "uga", "upt", "rcd", "shm", "stp", "csl", "uwf", "uns", "ums", "um0", "um1",
            "um2", "um3", "um4", "lrq", "lrc", "lac", "lcl", "csn", "cnm", "cbr", "cbx", "rbt", "lai", "lat");

    static AutoCloseable start(InetAddress address, RigServices device) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 10);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/settings.txt") || path.equals("/status.txt")) {
                StringBuilder b = new StringBuilder();
                new TreeMap<>(device.cola).forEach((name, value) -> {
                    if (NOT_SETTINGS.contains(name) == path.equals("/status.txt")) {
                        b.append("[%").append(name).append(' ').append(value).append(']');
                    }
                });
                send(exchange, 200, b.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/log.bin")) {
                send(exchange, 200, device.logBin());
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return () -> server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
