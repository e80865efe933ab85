package com.j3d.firmware.update;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Observable;

/**
 * The FirmwareUploadFeedback listens to the UDP messages
 * which describe the progress of the firmware update.
 */
public class FirmwareUploadFeedback extends Observable implements Runnable {

	/**
	 * The port where the flash state messages are received.
	 */
	public final static int TB2_FLASH_STATE_PORT = 5557;
	/**
	 * The maximum length of a message sent from flash state port
	 */
	public final static int PRG_PACKET_LENGTH = 128;
	/**
	 * The position of the identifier field
	 */
	private final static int POS_IDENTIFIER = 0;
	/**
	 * One byte that indicates the progress in %, or an error code (negative)
	 */
	private final static int POS_PROGRESS_OR_ERRORCODE = 1;
	/**
	 * contains either the progress state message or the error message
	 */
	private final static int POS_MESSAGE_START = 16;
	/**
	 * The message area runs from byte 16 to byte 127, and getMessage reads 111 bytes of it.
	 */
	private final static int POS_MESSAGE_END = PRG_PACKET_LENGTH - 1;
	
	
	public final static int ERROR_STATE_OK = 0;
	public final static int ERROR_STATE_IO = 1;
	public final static int ERROR_STATE_SOCKET = 2;
	
	private String errorMessage = "";
	private int errorState = ERROR_STATE_OK;
	
	private DatagramSocket ds = null;
	private DatagramPacket receiveDs;
	private Thread tb2FlashState;
	private boolean quitRequested = false;
	
	/**
	 * The constructor starts a thread listening for incoming udp datagrams
	 */
	public FirmwareUploadFeedback() {
        // Listening starts at construction; the socket is bound on the new thread, so isConnected
        // can be false right after construction.
        tb2FlashState = new Thread(this);
        tb2FlashState.setName("Flash State");
        tb2FlashState.start();				
	}
	

	@Override
	public void run() {
        byte[] recvbuf = new byte[PRG_PACKET_LENGTH];

        try {
        	// Binding fails with SocketException if port 5557 is already in use; that path sets
        	// ERROR_STATE_SOCKET and the thread ends.
        	this.ds = new DatagramSocket(TB2_FLASH_STATE_PORT);
        	receiveDs = new DatagramPacket(recvbuf, recvbuf.length);
        	
	        while (!quitRequested) {
	        	try {
	        		// The same buffer is reused for every datagram, so the getters always reflect
	        		// the latest packet only.
	        		ds.receive(receiveDs);
	        		setChanged();
	        		// Observers get 2 for both a received packet and an error; they must check
	        		// getErrorState to tell which.
	        		notifyObservers(Integer.valueOf(2));
	        	} catch (IOException io) {
	            	// The loop keeps running after an IOException, and errorState is never reset
	            	// to OK.
	            	this.errorState = ERROR_STATE_IO;
	            	this.errorMessage = "IO Exception.";
	                setChanged();
	                notifyObservers(Integer.valueOf(2));
	        	}
	        }
        } catch (SocketException se) {
        	System.err.println("SocketException from  setSoT");
        	se.printStackTrace();
        	
        	this.errorState = ERROR_STATE_SOCKET;
        	this.errorMessage = "Socket Exception";
            setChanged();
            notifyObservers(Integer.valueOf(2));
            return;
        } finally {
            disconnect();
        }
		
	}
	
	/**
	 * Releases all resources.
	 */
	private synchronized void disconnect() {
        if (null != ds) {
            if (ds.isConnected()) {
                ds.disconnect();
            }
            if (!ds.isClosed()) {
                ds.close();
            }
            ds = null;
        }
	}
	
	/**
	 * The method sets the quitRequested flag to end the thread loop and to stop all interrupts.
	 */
	public void quit() {
		quitRequested = true;
        // Closing the socket makes a blocked receive throw, which lets the loop see quitRequested.
        disconnect();
        if (null != tb2FlashState) {
        	tb2FlashState.interrupt();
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

	/**
	 * Check if the last read packet is a correct Feedback packet.
	 * The correctness is indicated by the first byte 0x80.
	 */
	public boolean isValid() {
		// These getters read the shared buffer and throw NullPointerException if no socket was
		// ever opened.
		return (receiveDs.getData()[POS_IDENTIFIER] == (byte)0x80);
	}
	
	public int getProgressOrErrorCode() {
		// A negative byte is reported as -2 regardless of its value; 0–127 is passed through as
		// the progress.
		return ((receiveDs.getData()[POS_PROGRESS_OR_ERRORCODE] >= 0)? (int)receiveDs.getData()[POS_PROGRESS_OR_ERRORCODE]: -2);
	}
	
	public String getMessage() throws UnsupportedEncodingException {
    	String msg = new String(
    			receiveDs.getData(),
    			POS_MESSAGE_START,
    			POS_MESSAGE_END - POS_MESSAGE_START,
    			"utf-8"
    			);
    	
    	// trim to the character of the first \0
    	int end = msg.indexOf(0);
    	// A terminator at index 0 is not trimmed, so an empty message keeps its trailing NULs.
    	if ((end > 0) && (end < msg.length())) {
    		msg = msg.substring(0, end);
    	}
    	return msg;
	}
	
	/**
	 * @return the address of the sender of the last received packet
	 */
	public InetAddress getAddress() {
		return receiveDs.getAddress();
	}

}
