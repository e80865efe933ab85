/*
 * Implements the base connection over an RXTX comm port chosen by name. connect looks up the port
 * identifier, opens the port and keeps its input and output streams, which available, skip and the
 * subclass reads and writes use. A successful connect leaves the state at CONNECTING, so
 * subclasses configure the port and set CONNECTED themselves. disconnect closes the port and
 * streams and resets the state.
 */
package com.j3d.io;

import com.j3d.comm.connection.ConnectionState;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class J3DIOAbstractPort extends J3DIOAbstract {

    protected CommPort commPort;
    protected InputStream in;
    protected OutputStream out;
    protected String port;

    public J3DIOAbstractPort() {
    }

    public J3DIOAbstractPort(String port) {
        setPort(port);
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public int available() throws IOException {
        return this.in.available();
    }

    @Override
    public void skip(int num) throws IOException {
        this.in.skip(num);
    }

    @Override
    public void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        setState(ConnectionState.CONNECTING);
        try {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(this.port);
            // The owner name is the runtime class name, and 2000 is the number of milliseconds to
            // wait for another owner to release the port.
            this.commPort = portIdentifier.open(getClass().getName(), 2000);
            this.in = this.commPort.getInputStream();
            this.out = this.commPort.getOutputStream();
        } catch (IOException ex) {
            throw new IOException("Could not open port \"" + getPort() + "\"!", ex);
        } catch (PortInUseException ex) {
            throw new IOException("Port in use: \"" + getPort() + "\"!", ex);
        } catch (UnsatisfiedLinkError ex) {
            throw new IOException("rxtxSerial.dll and/or rxtxParallel.dll not found!", ex);
        } catch (NoSuchPortException ex) {
            throw new IOException("No such Port: \"" + getPort() + "\"!", ex);
        } finally {
            // When no port was opened, commPort is still null and the state falls back to
            // DISCONNECTED; a successful open leaves CONNECTING for the subclass to complete.
            if (this.commPort == null) {
                setState(ConnectionState.DISCONNECTED);
            }
        }

    }

    @Override
    public void disconnect() throws IOException {
        // The port is closed only while CONNECTED; the references are then cleared so the next
        // connect starts fresh.
        if (isConnected()) {
            this.commPort.close();
        }
        if (this.in != null) {
            this.in.close();
        }
        if (this.out != null) {
            this.out.close();
        }
        in = null;
        out = null;
        commPort = null;
        setState(ConnectionState.DISCONNECTED);
    }
}
