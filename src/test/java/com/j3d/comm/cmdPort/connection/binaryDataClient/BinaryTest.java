/*
 * Drives one Binary request through a command-port handler whose send calls a callback on the same
 * thread, so every answer is already in the value map when send returns. Two tests run a
 * change-file request with a given port id and client and expect call to hand that client back
 * despite file errors meant for other ids. The third connects to a loopback server and expects
 * call to fail and the socket to be closed.
 */
package com.j3d.comm.cmdPort.connection.binaryDataClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.logger.NullLogger;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BiConsumer;
import org.junit.jupiter.api.Test;

/** One binary file request, driven by the command-port answers that the server gives. */
class BinaryTest {

    /** A command port whose "server" answers each sent command by storing values, as the receiver does. */
    private static BinaryDataLoadConfig<CmdPortHandlerIntelleCal> config(BiConsumer<CmdPortHandlerIntelleCal, CmdPortCmdType> server) throws Exception {
        CmdPortDeviceDescriptor dev = new CmdPortDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.0.1"), "cal", 7778, -1);
        BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = new BinaryDataLoadConfig<>();
        conf.ip = "127.0.0.1";
        conf.fileType = CmdPortKnownCmdKeysIntelleCal.DataType3dLut;
        conf.cmdPortHandler = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, dev) {
            @Override
            public void send(CmdPortCmdType cmdType, String cmd, String param) {
                // Runs on the caller's thread, inside send.
                server.accept(this, cmdType);
            }
        };
        return conf;
    }

    /** A change-file request for the port id, with the caller's client, hands that client back. */
    private static void assertChangeFileRequestSucceeds(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf, String portId) throws Exception {
        conf.changeFileRequestOnly = true;
        Binary<CmdPortHandlerIntelleCal> bin = new Binary<>(conf, null);
        bin.setPortId(portId);
        BinaryDataClient client = new BinaryDataClient();
        bin.setClient(client);

        // call returns the client it was given when only the file is changed.
        assertSame(client, bin.call());
    }

    @Test
    void fileErrorOfAnotherRequestLeavesThisRequestRunning() throws Exception {
        // Stores an error for id 7 before the file answer for id 3; a request for id 3 must not
        // take that error as its own.
        BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = config((h, type) -> {
            h.getValueMap().put(CmdPortKnownCmdKeysIntelle.GetBinaryPortFileError.key(), "7;file not found");
            h.getValueMap().put(CmdPortKnownCmdKeysIntelle.GetBinaryPortFile.key(), "3;3dlutfile;l;10");
        });

        assertChangeFileRequestSucceeds(conf, "3");
    }

    @Test
    void fileErrorLeftByAnEarlierRequestDoesNotFailTheNextOne() throws Exception {
        BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = config((h, type) ->
            h.getValueMap().put(CmdPortKnownCmdKeysIntelle.GetBinaryPortFile.key(), "4;3dlutfile;l;10"));
        String fileError = CmdPortKnownCmdKeysIntelle.GetBinaryPortFileError.key();
        // the earlier error still takes its time to be delivered when the next request starts
        conf.cmdPortHandler.getValueMap().addPropertyChangeListener(fileError, e -> LockSupport.parkNanos(300_000_000L));
        // An error for id 3 is already stored before the request for id 4 is made.
        conf.cmdPortHandler.getValueMap().put(fileError, "3;file not found");

        // The request for id 4 must ignore that leftover error.
        assertChangeFileRequestSucceeds(conf, "4");
    }

    @Test
    void requestFailingAfterTheConnectClosesTheConnection() throws Exception {
        try (ServerSocket binPort = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = config((h, type) -> {
                // GetBinport is answered with this server's address; every other command gets a
                // file error for id 3.
                if (type == CmdPortCmdType.GetBinport)
                    h.getValueMap().put(CmdPortKnownCmdKeysIntelle.BinaryPort.key(), "127.0.0.1;" + binPort.getLocalPort() + ";3");
                else
                    h.getValueMap().put(CmdPortKnownCmdKeysIntelle.GetBinaryPortFileError.key(), "3;file not found");
            });
            CompletableFuture<Socket> peer = CompletableFuture.supplyAsync(() -> {
                try {
                    Socket s = binPort.accept();
                    // Announces the connection for port id 3 only after accept.
                    conf.cmdPortHandler.getValueMap().put(CmdPortKnownCmdKeysIntelle.BinaryPortConnected.key(), "3");
                    return s;
                } catch (IOException ex) {
                    // The supplier cannot throw checked exceptions, so the failure is wrapped.
                    throw new UncheckedIOException(ex);
                }
            });
            // No port id or client is set here, so the request itself asks for the port and
            // connects.
            Binary<CmdPortHandlerIntelleCal> bin = new Binary<>(conf, null);

            // The file error arrives after the connect, so call fails.
            assertThrows(Exception.class, bin::call);
            try (Socket s = peer.get()) {
                // Two seconds, so a connection left open fails the read by timeout instead of
                // hanging the test.
                s.setSoTimeout(2000);
                // the binary port sees the connection closed
                assertEquals(-1, s.getInputStream().read());
            }
        }
    }
}
