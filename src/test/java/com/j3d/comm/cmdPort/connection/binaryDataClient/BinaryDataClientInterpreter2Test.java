/*
 * Runs a loopback server socket as the binary port and replaces the command port's send with code
 * that stores the device's answers into the handler's value map a little later. loadImage asks for
 * the binary port, connects to this server and requests the right-eye image. The server thread
 * announces the connection through the value map and writes the whole frame, which the client
 * reads without being told its size.
 */
package com.j3d.comm.cmdPort.connection.binaryDataClient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.logger.NullLogger;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import org.junit.jupiter.api.Test;

/** One image fetched over the binary port, answered by a server on this machine. */
class BinaryDataClientInterpreter2Test {

    /** Runs the answer a little later, once the request is waiting for it. */
    private static void later(Runnable answer) {
        CompletableFuture.runAsync(() -> {
            // 200 ms on the common pool; the calling thread returns at once.
            LockSupport.parkNanos(200_000_000L);
            answer.run();
        });
    }

    @Test
    void argbImageOfUnknownSizeFillsTheWholeFrame() throws Exception {
        // Four bytes per pixel: 1920 × 1080 × 4 = 8,294,400 bytes.
        byte[] frame = new byte[1920 * 1080 * 4];
        for (int i = 0; i < frame.length; i += 4) {
            // blue, alpha, red, green
            frame[i] = 0x33; frame[i + 1] = (byte) 0xFF; frame[i + 2] = 0x11; frame[i + 3] = 0x22;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Port 0 picks a free port, with a backlog of one, bound to loopback.
        try (ServerSocket binPort = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CmdPortDeviceDescriptor dev = new CmdPortDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.0.1"), "cal", 7778, -1);
            BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = new BinaryDataLoadConfig<>();
            conf.fileType = CmdPortKnownCmdKeysIntelleCal.DataTypeImageDataRight;
            conf.cmdPortHandler = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, dev) {
                @Override
                public void send(CmdPortCmdType cmdType, String cmd, String param) {
                    if (cmdType == CmdPortCmdType.GetBinport) {
                        // The answer names this server's port, so the client connects here.
                        later(() -> getValueMap().put(CmdPortKnownCmdKeysIntelle.BinaryPort.key(), "127.0.0.1;" + binPort.getLocalPort() + ";3"));
                    } else {
                        // the answer names no size, so the image is read by the unknown-size path
                        later(() -> getValueMap().put(CmdPortKnownCmdKeysIntelle.GetBinaryPortFile.key(), "3;right_eye_image;l"));
                    }
                }
            };
            CompletableFuture<Void> peer = CompletableFuture.runAsync(() -> {
                try (Socket s = binPort.accept(); OutputStream out = s.getOutputStream()) {
                    // The connected key is stored only after accept, so the client sees it once
                    // the socket exists.
                    later(() -> conf.cmdPortHandler.getValueMap().put(CmdPortKnownCmdKeysIntelle.BinaryPortConnected.key(), "3"));
                    out.write(frame);
                    // Blocks until the client closes or sends a byte, keeping the socket open
                    // while the frame is read.
                    s.getInputStream().read();
                } catch (IOException ex) {
                    // the client has closed the connection
                }
            });
            BinaryDataClientInterpreter2 interpreter = new BinaryDataClientInterpreter2(executor, "127.0.0.1");

            BufferedImage img = interpreter.loadImage(conf);
            interpreter.quit();
            // Waits for the server thread to finish so no socket is left open.
            peer.join();

            // The last pixel holds bytes 33 FF 11 22, which getRGB returns as alpha FF, red 11,
            // green 22, blue 33: 0xFF112233.
            assertEquals(0xFF112233, img.getRGB(1919, 1079));
        } finally {
            executor.shutdownNow();
        }
    }
}
