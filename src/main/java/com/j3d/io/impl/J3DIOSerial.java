/*
 * Drives a serial port through RXTX. It stores baud, data bits, stop bits and parity, applies them
 * once the base class has opened the port, and registers itself as the port's listener for
 * data-available events. Reads wait on this object's monitor until serialEvent or disconnect calls
 * notify, or until the timeout passes, and then read from the input stream. Send and receive
 * failures disconnect before rethrowing. Changing parameters while connected disconnects and
 * reconnects so the new values take effect.
 */
package com.j3d.io.impl;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.io.J3DIOAbstractPort;
import com.j3d.io.defs.J3DIODefinitions;

import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class J3DIOSerial extends J3DIOAbstractPort implements SerialPortEventListener {

    /**
     * These hold raw values passed to SerialPort.setSerialPortParams; data, stop and parity take
     * the SerialPort DATABITS_, STOPBITS_ and PARITY_ constants.
     */
    private int baud;
    private int data;
    private int stop;
    private int parity;

    public J3DIOSerial() {
        this("COM1", 115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    }

    public J3DIOSerial(String port) {
        this(port, 115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
    }

    public J3DIOSerial(String port, int baud, int data, int stop, int parity) {
        setPort(port);
        // A new instance is not connected, so this call only stores the four values.
        try {
            setSerialPortParams(baud, data, stop, parity);
        } catch (Exception e) {
            System.err.println("Unable to set serial port parameters");
        }
    }

    public final void setSerialPortParams(int baud, int data, int stop, int parity)
            throws IOException, PortInUseException, UnsupportedCommOperationException {
        // The connection status is captured before disconnecting, so the reconnect below happens
        // only if the port was open when this was called.
        boolean connState = isConnected();
        if (connState) {
            disconnect();
        }

        this.baud = baud;
        this.data = data;
        this.stop = stop;
        this.parity = parity;

        if (connState) {
            connect();
        }
    }

    public int getBaud() {
        return this.baud;
    }

    public int getData() {
        return this.data;
    }

    public int getParity() {
        return this.parity;
    }

    public int getStop() {
        return this.stop;
    }

    @Override
    public void connect() throws IOException {
        try {
            // After a fresh open, super.connect leaves the state at CONNECTING. isConnected is
            // therefore true here only if the port was already connected before this call, and
            // then nothing is reconfigured.
            super.connect();
            if (isConnected()) {
                return;
            }

            // A non-serial CommPort resets the state and returns without throwing, so callers
            // check isConnected afterwards.
            if (!(this.commPort instanceof SerialPort)) {
                System.err.println("This instance only supports serial communication!");
                setState(ConnectionState.DISCONNECTED);
                return;
            }

            SerialPort serialPort = (SerialPort) this.commPort;
            serialPort.setSerialPortParams(this.baud, this.data, this.stop, this.parity);
            try {
                serialPort.addEventListener(this);
            } catch (TooManyListenersException ex) {
                Logger.getLogger(J3DIOSerial.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Without this call RXTX sends no data-available events, and a waiting recv would wake
            // only on disconnect or timeout.
            serialPort.notifyOnDataAvailable(true);

        } catch (UnsupportedCommOperationException ex) {
            this.commPort.close();
            setState(ConnectionState.DISCONNECTED);
            throw new IOException("Unsupported settings: " + getConnectionInfo());
        }
        // The state becomes CONNECTED only here, after the parameters and the listener are in
        // place.
        setState(ConnectionState.CONNECTED);
    }

    @Override
    public void disconnect() throws IOException {
        // Removing the listener stops serialEvent calls, and the notify wakes any recv waiting
        // below so it does not sleep through the disconnect.
        if(this.commPort instanceof SerialPort){
            SerialPort serialPort = (SerialPort) this.commPort;
            serialPort.removeEventListener();
        }
        synchronized (this) {
            this.notify();
        }
        super.disconnect();
    }

    @Override
    public void send(int data) throws IOException {
        if (this.out == null) {
            disconnect();
            throw new IOException("No output stream available! Disconnected!");
        }
        try {
            this.out.write(data);
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Write error! Disconnected!", ex);
        }
    }

    @Override
    public void send(byte[] data, int offset, int length) throws IOException {
        if (this.out == null) {
            disconnect();
            throw new IOException("No output stream available! Disconnected!");
        }
        try {
            this.out.write(data, offset, length);
        } catch (IOException ex) {
            disconnect();
            throw new IOException("Write error! Disconnected!", ex);
        }
    }

    @Override
    public int recv() throws IOException {
        if (this.in == null) {
            disconnect();
            throw new IOException("No input stream available! Disconnected!");
        }
        int result = -1;

        try {
            // Block until serialEvent signals incoming data or the timeout expires
            synchronized (this) {
                // The check and the wait share one monitor with serialEvent, so a notification
                // cannot fall between them. With a timeout of 0 the wait lasts until a notify;
                // with 500 it lasts at most 500 ms, and then the read proceeds anyway.
                if (available() <= 0) {
                    wait(this.timeout);
                }
            }
            result = this.in.read();

        } catch (IOException ex) {
            disconnect();
            throw new IOException("Read error! Disconnected!", ex);
        } catch (InterruptedException ex) {
            System.err.println("Read interrupted by thread!");
            // An interrupt yields the warning code instead of a byte, and the thread's interrupt
            // flag is left cleared.
            result = J3DIODefinitions.COMM_WARN_RECV_BLOCK_INTERRUPTED;
        }
        return result;
    }

    @Override
    public int recv(byte[] data, int offset, int length) throws IOException {
        if (this.in == null) {
            disconnect();
            throw new IOException("No input stream available! Disconnected!");
        }
        int result = -1;

        try {
            synchronized (this) {
                if (available() <= 0) {
                    wait(this.timeout);
                }
            }
            // Returns the number of bytes stored, possibly fewer than length, or -1 at end of
            // stream.
            result = this.in.read(data, offset, length);

        } catch (IOException ex) {
            disconnect();
            throw new IOException("Read error! Disconnected!", ex);
        } catch (InterruptedException ex) {
            System.err.println("Read interrupted by thread!");
            result = J3DIODefinitions.COMM_WARN_RECV_BLOCK_INTERRUPTED;
        }
        return result;
    }

    @Override
    public String getConnectionInfo() {
        return getPort() + " (" + getBaud() + "baud)";
    }

    @Override
    public void serialEvent(SerialPortEvent spe) {
        synchronized (this) {
            notify();
        }
    }
}
