/*
 * Connects to a TCP host and port with a plain Socket and exposes its streams through the base
 * send and recv interface. connect checks target and port, opens the socket, applies the base
 * timeout as the socket read timeout and then sets CONNECTED. A failure during connect runs
 * disconnect, which resets the state and closes whatever was opened. Read and write errors also
 * disconnect before rethrowing, so after one the object is back in DISCONNECTED and connect can be
 * called again.
 */
package com.j3d.io.impl;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.io.J3DIOAbstractIp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class J3DIOTcp extends J3DIOAbstractIp {

    private Socket socket;
    private OutputStream output;
    private InputStream input;

    public J3DIOTcp() {
    }

    public J3DIOTcp(String target, int port) {
        super(target, port);
    }

    @Override
    public void connect() throws IOException {
        if (isConnected()) {
            System.err.println("Already connected");
            return;
        }
        // The check is on the string, not the resolved address, so a name that failed in setTarget
        // still reaches the Socket constructor, which resolves it again.
        if (target == null || target.isEmpty()) {
            throw new IOException("No target specified!");
        }
        if (port == NO_PORT) {
            throw new IOException("No port specified!");
        }
        try {
            setState(ConnectionState.CONNECTING);

            socket = new Socket(target, port);
            // A timeout of 0 makes reads block indefinitely. A positive value, such as 1000, makes
            // a blocked read throw SocketTimeoutException after 1000 ms, which recv treats like
            // any read error and so disconnects.
            socket.setSoTimeout(getTimeout()); // TODO: It cannot hold the connection anymore if timeout expires
            output = new DataOutputStream(socket.getOutputStream());
            input = new DataInputStream(socket.getInputStream());

            setState(ConnectionState.CONNECTED);

        } catch (SocketException ex) {
            disconnect();
            throw new IOException("Socket Exception: TCP error (J3DIOTcp::setSoTimeout)!", ex);

        } catch (IllegalArgumentException ex) {
            disconnect();
            throw new IOException("Invalid socket timeout value: " + getTimeout(), ex);

        } catch (IOException ex) {
            disconnect();
            throw new IOException("Connection problem! Disconnected!", ex);
        }
    }

    @Override
    public void disconnect() throws IOException {
        // The state is reset first, so listeners see DISCONNECTED even if a close below throws.
        // The fields are cleared only after all the closes succeed.
        setState(ConnectionState.DISCONNECTED);
        if (input != null) {
            input.close();
        }
        if (output != null) {
            output.close();
        }
        if (socket != null) {
            socket.close();
        }
        output = null;
        input = null;
        socket = null;

    }

    @Override
    public String toString() {
        return String.format("%s:%d (TCP)", target, port);
    }

    @Override
    public int available() throws IOException {
        // Requires a connection, because input is null otherwise.
        return input.available();
    }

    @Override
    public void skip(int num) throws IOException {
        input.skip(num);
    }

    @Override
    public void send(int data) throws IOException {
        if (output == null) {
            disconnect();
            throw new IOException("No output stream available! Disconnected!");
        }
        try {
            output.write(data);
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Write error! Disconnected!", ex);
        }
    }

    @Override
    public void send(byte[] data, int offset, int length) throws IOException {
        // Unlike send(int), this returns without writing or throwing when not connected.
        if (!isConnected() || output == null || input == null) {
            return;
        }
        try {
            output.write(data, offset, length);
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Write error! Disconnected!");
        }
    }

    @Override
    public int recv() throws IOException {
        if (input == null) {
            disconnect();
            throw new IOException("No input stream available! Disconnected!");
        }
        try {
            return this.input.read();
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Read error! Disconnected!", ex);
        }
    }

    @Override
    public int recv(byte[] data, int offset, int length) throws IOException {
        // Only the state is checked; the read returns the count stored, possibly fewer than
        // length, or -1 at end of stream.
        if (!isConnected()) {
            throw new IOException("Not connected!");
        }
        final int ofs = offset;
        final int len = length;
        try {
            return this.input.read(data, ofs, len);
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Read error! Disconnected!", ex);
        }
    }

    @Override
    public String getConnectionInfo() {
        return getTarget() + ":" + getPort();
    }
}
