package com.j3d.comm.licsrv;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * LicSrvConnection represents a connection with a License Server.
 * The class has all necessary functionality to send and read with a License 
 * Server.
 * 
 */
public class LicSrvConnection
{
    private final String host; // Remote host name
    private final int port; // Remote port number
    private Socket socket = null;
    private DataOutputStream output = null; // Output data to write to the socket.
    private InputStreamReader isr = null; // Input stream reader.
    private BufferedReader input = null; // Input to read from socket. Used to read line by line.
    private boolean connected = false;

    /** Creates a new instance of LicSrvConnection */
    public LicSrvConnection(final String host, final int port)
    {
        this.host = host;
        this.port = port;
    }

    /**
     * Send an order to a License Server. The protocol for the
     * order must already be correct.
     * 
     * @param order Order to send, using protocol
     * @throws IOException IO exception
     */
    public void sendOrder(final String order) throws IOException
    {
        // An order given while not connected is dropped silently, with no exception; callers must
        // check isConnected().
        if (order == null || connected == false)
        {
            return;
        }

        if (output == null || input == null)
        {
            return;
        }

        // writeBytes sends only the low byte of each char, so the order must be plain single-byte
        // text and carry its own line terminator.
        output.writeBytes(order);
        output.flush();
    }

    /**
     * Read an answer. This function will return only if
     * there was an answer. If there never will be an answer,
     * this function will block forever.
     */
    public String readAnswer() throws IOException
    {
        // Throws NullPointerException if never connected or after disconnect, since input is then
        // null. Returns null at end of stream.
        String answer = input.readLine();

        return answer;
    }

    /**
     * Connect to the License Server.
     * After connecting and successfull connecting, the
     * isConnected() function will return true.
     */
    public boolean connect()
    {
        // A second connect while connected is a no-op that still reports true.
        if (this.isConnected())
        {
            System.err.println("Already connected");
            return this.isConnected();
        }

        try
        {
            socket = new Socket(host, port);

            output = new DataOutputStream(socket.getOutputStream());
            isr = new InputStreamReader(socket.getInputStream());
            input = new BufferedReader(isr);

            connected = true;
        } catch (IOException ioe)
        {
            // Closes and clears any streams that were half opened, so the object returns to a
            // clean disconnected state.
            this.disconnect();

            try
            {
                // Blocks the caller for six seconds after a failure, which throttles retry loops;
                // the connect still returns false.
                Thread.sleep(6 * 1000);
            } catch (InterruptedException iex)
            {
            }
        }

        return this.isConnected();
    }

    /**
     * Disconnect from the License Server.
     */
    public void disconnect()
    {
        // Closing stops at the first IOException, so later resources may stay open, but the fields
        // below are cleared anyway.
        try
        {
            if(input != null)
            {
                input.close();
            }

            if(isr != null)
            {
                isr.close();
            }

            if(output != null)
            {
                output.close();
            }

            if(socket != null)
            {
                socket.close();
            }
        }
        catch(IOException io)
        {
            System.err.println("IO Exception during closeSocket");
        }

        // References are always cleared, even after a failed close, so a later connect starts
        // fresh.
        output = null;
        isr = null;
        input = null;
        socket = null;

        connected = false;
    }

    /** return if the LicSrvConnection is connected to the server */
    public boolean isConnected()
    {
        return connected;
    }

    /** Get hostname of License Server. */
    public String getHost()
    {
        return host;
    }

    /** Get port of License Server. */
    public int getPort()
    {
        return port;
    }
}
