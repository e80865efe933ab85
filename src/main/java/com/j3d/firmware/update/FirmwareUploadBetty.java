package com.j3d.firmware.update;

import com.j3d.comm.betty.browser.BettyUnitDescriptor;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * FirmwareUpload object for betty Units.
 */
public class FirmwareUploadBetty extends FirmwareUploadInternet<BettyUnitDescriptor> {
    /**
     * Creates an instance. 
     * @param logger A {@link TextLogger} instance.
     * @param unitToBeUpdated A {@link BettyUnitDescriptor}.
     */
    public FirmwareUploadBetty(final TextLogger logger, final BettyUnitDescriptor unitToBeUpdated) {
        super(logger, unitToBeUpdated);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void setUploadRunnable() {
        // The same sequence runs in startUpload, so a change to the states or error codes here
        // must be mirrored there.
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
            	if (isValidFile()) {
            		final BettyUnitDescriptor bettyUnit = FirmwareUploadBetty.this.unitToBeUpdated;
            		byte[] compiledData = compileBinaryToSend();

            		// UPLOAD_CONNECTING is set before the socket is opened; a failed connection
            		// then goes straight to endUpload(UPLOAD_FAILURE_CONNECT), which overwrites it.
            		setUploadState(UPLOAD_CONNECTING);

                    try {
                        // The port depends only on fileFormat; a format missing from the ports map
                        // makes get return null, and unboxing it throws NullPointerException
                        // outside the catch blocks.
                        FirmwareUploadBetty.this.socket = new Socket(bettyUnit.getBettyDevice().getIPString(),
                                ports.get(fileFormat));
                        FirmwareUploadBetty.this.output = new DataOutputStream(socket.getOutputStream());
                    } catch (UnknownHostException ex) {
                    	endUpload(UPLOAD_FAILURE_CONNECT);
                        ex.printStackTrace(System.err);
                        return;
                    } catch (IOException ex) {
                    	endUpload(UPLOAD_FAILURE_CONNECT);
                        return;
                    }
                    
                    // UPLOAD_RUNNING is reached only once the socket and stream both exist, so
                    // observers can tell a connect failure from a transfer failure.
                    setUploadState(UPLOAD_RUNNING);
                    
                    try {
                    	boolean success = sendFile(compiledData);
                    	
                    	if (success) {
                    		endUpload(UPLOAD_SUCCESS);
                    	} else {
                    		endUpload(UPLOAD_FAILURE_TRANSMIT);
                    	}
                    } catch (IOException e) {
                    	// An IOException from sendFile and a false result both end as
                    	// UPLOAD_FAILURE_TRANSMIT; callers cannot tell them apart.
                    	endUpload(UPLOAD_FAILURE_TRANSMIT);
					}
            	} else {
            		endUpload(UPLOAD_FAILURE_FILEERROR);
            	}
            }
        };
    }
    
    /**
     * Do not use this method if you want to upload to external thread (e.g. Swing thread).
     * Use {@link FirmwareUploadBetty#setUploadRunnable()} instead. 
     */
    @Override
    public void startUpload() {
    	// This runs on the calling thread and blocks it until the whole file is sent or the upload
    	// fails.
    	if (isValidFile()) {
    		final BettyUnitDescriptor bettyUnit = FirmwareUploadBetty.this.unitToBeUpdated;
    		byte[] compiledData = compileBinaryToSend();

    		setUploadState(UPLOAD_CONNECTING);

            try {
                FirmwareUploadBetty.this.socket = new Socket(bettyUnit.getBettyDevice().getIPString(),
                        ports.get(fileFormat));
                FirmwareUploadBetty.this.output = new DataOutputStream(socket.getOutputStream());
            } catch (UnknownHostException ex) {
            	endUpload(UPLOAD_FAILURE_CONNECT);
                ex.printStackTrace(System.err);
                return;
            } catch (IOException ex) {
            	endUpload(UPLOAD_FAILURE_CONNECT);
                return;
            }
            
            setUploadState(UPLOAD_RUNNING);
            
            try {
            	boolean success = sendFile(compiledData);
            	
            	if (success) {
            		endUpload(UPLOAD_SUCCESS);
            	} else {
            		endUpload(UPLOAD_FAILURE_TRANSMIT);
            	}
            } catch (IOException e) {
            	endUpload(UPLOAD_FAILURE_TRANSMIT);
			}
    	} else {
    		endUpload(UPLOAD_FAILURE_FILEERROR);
    	}
    }

    /**
     * Closes the communication streams toward the betty and releases related resources.
     * @param uploadState The new upload state to be told to {@link Observer}'s attached
     * to this object.
     */
    @Override
    protected void endUpload(int uploadState) {
        // The stream is closed before the socket, so buffered data is flushed before the
        // connection goes away.
        if (null != output) {
            try {
                output.close();
            } catch (IOException io) {
                System.err.println("IO Exception during output.close()");
            }
        }
        
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException io) {
                System.err.println("IO Exception during socket.close()");
            }
        }
        // The fields are cleared even if close failed, so a later upload always opens a new
        // socket.
        output = null;
        socket = null;

        setUploadState(uploadState);
        
        setChanged();
        // Observers get 4 after every end, success or failure; the outcome has to be read from the
        // upload state set just above.
        notifyObservers(Integer.valueOf(4));
    }
}
