/*
 * Listens on a fixed UDP port in a background thread for flash-state datagrams and notifies
 * observers after each receive or failure. start() creates the thread once, run() binds the socket
 * and blocks on receive until quitRequested is set, and quit() sets the flag, closes the socket to
 * wake the blocked receive, and interrupts until the thread ends. The getters all read the one
 * packet shared with the receive loop, so they reflect the latest datagram.
 */
package com.j3d.firmware.update;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Observable;

/**
 * @brief Feedback of flashing process via UDP-communication
 */
public class FirmwareUploadFeedback extends Observable implements Runnable {
    public static final int         TB2_FLASH_STATE_PORT    = 5557; //"General Port for logging indicating errorcode and progress"
    /**
     * Size of the receive buffer; DatagramSocket.receive truncates any longer datagram to these
     * 128 bytes.
     */
    public static final int         PRG_PACKET_LENGTH   = 128;

    private static final int        POS_IDENTIFIER              = 0;
    private static final int        POS_PROGRESS_OR_ERRORCODE   = 1;
    /**
     * getMessage decodes POS_MESSAGE_END-POS_MESSAGE_START bytes, i.e. 127-16 = 111 bytes at
     * indices 16 to 126, so byte 127 is not part of the text.
     */
    private static final int        POS_MESSAGE_START           = 16;
    private static final int        POS_MESSAGE_END             = 127;

    /** Error codes */
    public static final int ERROR_STATE_OK      = 0;
    public static final int ERROR_STATE_IO      = 1;
    public static final int ERROR_STATE_SOCKET  = 2;


    private String                  errorMessage        = "";
    private int                     errorState          = ERROR_STATE_OK;

    private DatagramSocket          ds                  = null; /** Datagram connection */
    private DatagramPacket          receiveDs;


    private Thread                  tb2FlashState;              /*! Listen to this ports for responses */
    /**
     * Volatile so that the flag written by quit() on the caller's thread is seen by the receive
     * loop.
     */
    volatile private boolean        quitRequested       = false;

    /** Create a udp socket connection to listening to messages triggered when firmware has been flashed to tb2/ds2 */
    public FirmwareUploadFeedback() {
        start();
    }

    /** Create a udp socket connection to listening to messages triggered when firmware has been flashed to tb2/ds2 */
    public FirmwareUploadFeedback(boolean connect) {
        if(connect){
            start();
        }
    }

    @Override  public void run() {
        byte[]                  recvbuf = new byte[PRG_PACKET_LENGTH];

        // There is no "connect" to the Upd host here. It's just a server
        try {
            // Init the Receiving Datagram (buffer)
            ds                      = new DatagramSocket(TB2_FLASH_STATE_PORT);
            receiveDs               = new DatagramPacket(recvbuf, recvbuf.length);

            // The flag is only checked after receive returns, so stopping relies on disconnect()
            // closing the socket, which makes a blocked receive throw.
            while(!quitRequested) {
                try {
                    // Each receive reuses receiveDs and overwrites the buffer that the getters
                    // read.
                    ds.receive(receiveDs);
                    setChanged();
                    notifyObservers(ERROR_STATE_SOCKET);
                } catch (IOException io){
                    errorState = ERROR_STATE_IO;
                    errorMessage="IO Exception.";
                    setChanged();
                    notifyObservers(ERROR_STATE_SOCKET);
                }
            }
        }  catch(SocketException se) {
            System.err.println("SocketException from  setSoT");
            se.printStackTrace();
            errorState              = ERROR_STATE_SOCKET;
            errorMessage            =  "Socket Exception";
            setChanged();
            notifyObservers(ERROR_STATE_SOCKET);
        } finally {
            disconnect();
        }
        // Clears the flag so that a thread created by a later start(), after quit() has set
        // tb2FlashState to null, enters the loop again.
        quitRequested = false;
    }

    /** Disconnect and close the UDP socket */
    synchronized private void                 disconnect() {
            if (ds != null) {
                        if (ds.isConnected()) {
                            ds.disconnect();
                        }
                        if (!ds.isClosed()) {
                            ds.close();
                        }
                        ds      = null;
                    }
                }

    /** Quit stops any possibly running threads */
    public void quit(){
        quitRequested = true;
        disconnect();
        if (tb2FlashState != null) {
            // Interrupts repeatedly until the thread exits, which happens once the closed socket
            // ends the receive loop.
            while (tb2FlashState.isAlive()) {
				tb2FlashState.interrupt();
			}
            tb2FlashState = null;
        }
    }

    public int getErrorState() {
        return errorState;
    }
    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isConnected() {
        return (ds != null && ds.isBound());
    }
    public boolean isValid() {
        // A packet counts as valid only when its first byte equals 0x80, which Java holds as the
        // signed byte -128.
        return receiveDs.getData()[POS_IDENTIFIER] == (byte)0x80;
    }

    public int getProgressOrErrorCode() {
        // Bytes are signed, so raw values 0x80 to 0xFF read as negative and map to -2, while 0 to
        // 127 pass through unchanged: byte 0x32 returns 50.
        if (receiveDs.getData()[POS_PROGRESS_OR_ERRORCODE] >= 0x00) {
            return (receiveDs.getData()[POS_PROGRESS_OR_ERRORCODE]);
        } else {
            return -2;
        }
    }

    public String getMessage() throws UnsupportedEncodingException {
        String msg;
        msg = new String(receiveDs.getData(), POS_MESSAGE_START, POS_MESSAGE_END-POS_MESSAGE_START, "utf-8");
        // Cuts the text at the first NUL character; if the text starts with NUL (end is 0), the
        // full 111-character string, padding included, is returned.
        int end = msg.indexOf(0);
            if ((end > 0) && (end < msg.length())) {
                msg = msg.substring( 0, end );
            }

        return msg;
    }

    public InetAddress getAddress() {
        return receiveDs.getAddress();
    }
    public void start() {
        // Makes start() a no-op while a thread exists, so calling it after the no-arg constructor
        // does not bind the port twice.
        if (null != tb2FlashState) {
            return;
        }
        tb2FlashState = new Thread( this );
        tb2FlashState.setName( "Flash State" );
        tb2FlashState.start();
    }

    public void stop() {
        quit();
     }}
