/*
 * Drives a networked pin-control device over a TCP text console to pulse reset lines. connect
 * opens the socket, switches the device into command mode and sets the first eight pins to input.
 * sendOrder then turns one pin into an output set to 0. A background thread later returns each pin
 * to input and reports an XPortAnswer for it, working from the inherited resetMap under resetLock,
 * while a separate fair lock guards the flag that keeps a second release thread from starting
 * while one is running. Any IOException goes through handleException, which hands the message to
 * clearResetList, disconnects and sleeps before returning.
 */
package wellerix.basics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

import zennotra.tb2basics.GlobalSettings;

public class SIPResetConnectionSocket extends SIPResetConnection implements XPortUtilities {
    
    private static final boolean DEVELOPER = GlobalSettings.isDeveloperMode();
    /**
     * All four delays are in milliseconds and are used with Thread.sleep or compared against
     * System.currentTimeMillis differences.
     */
    private static final long SLEEP_BEFORE_FIRST_ANSWER = 3000L;
    private static final long SLEEP_BEFORE_ANSWER = 1500L;
    private static final long SLEEP_BEFORE_DISCONNECT = 500L;
    private static final long SLEEP_AFTER_DISCONNECT = 2000L;
    /**
     * Commands are text lines ending in CR LF; each is sent with DataOutputStream.writeUTF, which
     * puts a two-byte length ahead of the encoded bytes.
     */
    private static final String ORDER_ENABLE_CPM = "enable" + '\r' + '\n' + "cpm" + '\r' + '\n';
    private static final String ORDER_EXIT = "exit" + '\r' + '\n' + "exit" + '\r' + '\n';
    private static final String ORDER_START_RESET_1 = " as output" + '\r' + '\n';
    private static final String ORDER_START_RESET_2 = " 0" + '\r' + '\n';
    private static final String ORDER_SET = "set ";
    private static final String ORDER_STOP_RESET = " as input" + '\r' + '\n';
    /**
     * Order number n selects entry n - 1, so order 1 drives "cp3" and order 8 drives "cp10"; the
     * table is not in numeric pin order.
     */
    private static final String[] ORDER_PINS_8 = { "cp3", "cp1", "cp5", "cp4", "cp8", "cp9", "cp2", "cp10"};
    private static final String[] ORDER_PINS_9 = { "cp3", "cp1", "cp5", "cp4", "cp8", "cp9", "cp2", "cp10", "cp11"};
    /**
     * The eight-entry table matches the 1 to 8 range that sendOrder accepts and the eight passes
     * of cleanXPortPins.
     */
    private static final String[] ORDER_PINS = SIPResetConnectionSocket.ORDER_PINS_8;
    private Socket socket = null;
    // NOTE: is a special kind of stream, which adds methods to write Strings
    private DataOutputStream output = null;
    /**
     * True from the moment sendOrder decides to start a release thread until that thread finds
     * resetMap empty or fails; it is read and written only while resetXPortToNormalLock is held.
     */
    private boolean resetXPortToNormalRunning = false;
    /**
     * A fair lock, so threads waiting for it acquire it in arrival order.
     */
    private ReentrantLock resetXPortToNormalLock = new ReentrantLock(true);

    /**
     * The connection thread is named after getConnParam(), the same value connect later uses as
     * the socket's host name.
     */
    public SIPResetConnectionSocket(Object codebase) {
        super(codebase);
        super.getConnThread().setName("SIPReset Socket " + (String) super.getConnParam());
    }

    public SIPResetConnectionSocket(Object codebase, String macAddr) {
        super(codebase, macAddr);
        super.getConnThread().setName("SIPReset Socket " + (String) super.getConnParam());
    }

    /**
     * Orders 1 to 8 on a connected device write two commands, for order 3 "set cp5 as output" and
     * then "set cp5 0", then start the release thread unless one is already running. An
     * out-of-range order, or a disconnected state with the stream still set, does nothing. Only a
     * null stream raises an IOException.
     */
    @Override
    protected void sendOrder(int order) throws IOException {
    if (order > 0 && order < 9 && this.isConnected() && this.output != null) {
        String command1 = SIPResetConnectionSocket.ORDER_SET + SIPResetConnectionSocket.ORDER_PINS[order - 1] + SIPResetConnectionSocket.ORDER_START_RESET_1;
        String command2 = SIPResetConnectionSocket.ORDER_SET + SIPResetConnectionSocket.ORDER_PINS[order - 1] + SIPResetConnectionSocket.ORDER_START_RESET_2;
	
	if (DEVELOPER) System.err.println("\r Sending " + SIPResetConnectionSocket.ORDER_PINS[order - 1] + " as output" + '\r' + '\n');
	
	this.output.writeUTF(command1);
	this.output.writeUTF(command2);
	this.output.flush();
	
        // The test-and-set is done under the lock so two concurrent orders cannot both see false
        // and start two threads; the thread itself is started after unlocking.
        boolean startThread;
        this.resetXPortToNormalLock.lock();
        try {
            startThread = !this.resetXPortToNormalRunning;
            this.resetXPortToNormalRunning = true;
        } finally {
            this.resetXPortToNormalLock.unlock();
        }
        if (startThread) {
            this.resetXPortToNormal();
        }
        
    } else if (this.output == null) {
        throw new IOException("Output stream is not available, reset may have not taken place.", new Throwable("Output stream is NULL"));
    }

    }

    /**
     * Returns at once when already connected. Otherwise it opens TCP port 23 on the host from
     * getConnParam(), sends the enable/cpm sequence, sets the first eight pins to input, and only
     * then marks the connection as up. Any IOException along the way goes to handleException,
     * which disconnects, so the value returned from the finally block is false after a failure.
     */
    @Override
    protected boolean connect() {
        boolean result = false;

        if (this.isConnected()) {
            if (DEVELOPER) System.err.println("Already connected");
            return this.isConnected();
        }

        if (DEVELOPER) System.err.println("\r Connecting socket on port 23 to " + (String) super.getConnParam());
        try {

            try {
                // The low-level connect error is replaced by a message pointing at the device
                // being offline; the original exception is not kept as the cause.
                this.socket = new Socket((String) super.getConnParam(), 23);
            } catch (IOException ioe) {
                throw new IOException("Not able to connect to reset device.", new Throwable("Maybe reset device is offline."));
            }

            if (this.socket == null) {
                throw new IOException("Output stream is not available, reset may have not taken place.", new Throwable("Connection error."));
            }

            this.output = new DataOutputStream(this.socket.getOutputStream());

            if (DEVELOPER) System.err.println("\r Sending enable and cmp to set correct mode");
            this.output.writeUTF(SIPResetConnectionSocket.ORDER_ENABLE_CPM);
            this.output.flush();
            if (DEVELOPER) System.err.println("\r Enable and cmp sent");

            // Pins left as outputs from an earlier session are set back to input before the
            // connection is marked up.
            this.cleanXPortPins();

            result = true;
            super.setConnected(result);

        } catch (IOException ex) {
            this.handleException(
                    "Error while trying to connect or to initialize reset device.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
        } finally {
            return this.isConnected();
        }
    }

    /**
     * Drops queued orders and sends the exit sequence (two "exit" lines). It waits 500 ms so the
     * device can read them before the stream closes, then closes the socket. The finally block
     * nulls both fields and marks the connection down even when a close fails, so the next connect
     * opens a fresh socket. A running release thread sees the null stream on its next pass and
     * ends through an IOException.
     */
    @Override
    protected void disconnect() {
        try {

            if (DEVELOPER) System.err.println("\n" + "disconnecting socket for " + super.getAdditionalParameter());
            if (super.getOrderQueue() != null) {
                super.getOrderQueue().clear();
            }

            if (this.output != null) {
                this.output.writeUTF(SIPResetConnectionSocket.ORDER_EXIT);
                this.output.flush();
                try {
                    Thread.sleep(SIPResetConnectionSocket.SLEEP_BEFORE_DISCONNECT);
                } catch (InterruptedException ie) { }
                this.output.close();
            }

            try {
                super.finalize();
            } catch (Throwable ex) {
                System.err.println("finalize error");
            }
            if (this.socket != null) {
                this.socket.close();
            }

        } catch (IOException io) {
            System.err.println("IO Exception during closeSocket");
        } finally {
            this.output = null;
            this.socket = null;
            if (DEVELOPER) System.err.println("socket for " + super.getAdditionalParameter() + "disconnected" + '\n');
            super.setConnected(false);
        }
    }

    /**
     * Writes "set <pin> as input" for each of the first eight pins and flushes once at the end;
     * output must already be set, which connect ensures by calling this right after creating the
     * stream.
     */
    private void cleanXPortPins() throws IOException {

        if (DEVELOPER) System.err.println("\r Cleaning XPort " + super.getAdditionalParameter() + " pins");
        for (int i = 0; i < 8; i++) {
            this.output.writeUTF(SIPResetConnectionSocket.ORDER_SET + SIPResetConnectionSocket.ORDER_PINS[i] + SIPResetConnectionSocket.ORDER_STOP_RESET);
        }
        this.output.flush();

        if (DEVELOPER) System.err.println("\r Done cleaning XPort " + super.getAdditionalParameter() + " pins");

    }

    /**
     * Passes the message to the inherited clearResetList (null when the release thread was
     * interrupted), disconnects, then blocks the calling thread for 2000 ms before returning.
     */
    private void handleException(String message) {
        super.clearResetList(message);

        if (DEVELOPER) System.err.println("\r IOException -> disconnecting");
        this.disconnect();

        try {
            if (DEVELOPER) System.err.println("\r IOException -> disconnected -> going to sleep for " + SIPResetConnectionSocket.SLEEP_AFTER_DISCONNECT + "millis");
            Thread.sleep(SIPResetConnectionSocket.SLEEP_AFTER_DISCONNECT);
            if (DEVELOPER) System.err.println("\r IOException -> awaking after sleep to end exception");
        } catch (InterruptedException iex) {
            System.err.println(iex.getMessage() + '\n' + iex.getCause());
        }

    }

    /**
     * Sets the running flag under its lock; the release thread's finally block uses it to clear
     * the flag after a failure.
     */
    private void setResetXportToNormal(boolean start) {
        this.resetXPortToNormalLock.lock();
        try {
            this.resetXPortToNormalRunning = start;
        } finally {
            this.resetXPortToNormalLock.unlock();
        }
    }

    /**
     * Starts one background thread named "XPortExitResetMode" that waits 3000 ms, then repeats
     * passes over resetMap until it finds the map empty.
     */
    private void resetXPortToNormal() {

        if (DEVELOPER) System.err.println("\r initializing xportExitInputMode");
        Thread xportExitInputMode = new Thread(new Runnable() {

            @Override
            public void run() {
            boolean isEmpty = false;
            try {

                if (DEVELOPER) System.err.println("\r sleeping for "+(SIPResetConnectionSocket.SLEEP_BEFORE_FIRST_ANSWER/1000) + " secs");
		// sleep some time only before the very first answer
                Thread.sleep(SIPResetConnectionSocket.SLEEP_BEFORE_FIRST_ANSWER);
                
                // Each pass releases every entry that is at least 1500 ms old, then sleeps 1500 ms
                // before checking again. With the thread started at t=0, an entry stamped t=0 is
                // released on the first pass near t=3000. One stamped t=3500 is only 1000 ms old
                // at the pass near t=4500 and is released near t=6000.
                while (!isEmpty) {
                    // If disconnect ran in the meantime, these checks turn the missing stream or
                    // socket into an IOException, which ends the loop through handleException.
                    if (SIPResetConnectionSocket.this.output == null) {
                        throw new IOException("Output stream is not available, reset may have not taken place.", new Throwable("Output stream is NULL"));
                    }

                    if (SIPResetConnectionSocket.this.socket == null || SIPResetConnectionSocket.this.socket.getRemoteSocketAddress() == null) {
                        throw new IOException("Output stream is not available, reset may have not taken place.", new Throwable("Output stream is NULL"));
                    }
                    
		    // at this point the socket and its output stream are both already non-null
		    
                    SIPResetConnectionSocket.this.resetLock.lock();
                    try {

                    // The keys are copied to an array first, so entries can be removed from
                    // resetMap inside the loop without iterating its live key set.
                    Object[] devNums = SIPResetConnectionSocket.this.resetMap.keySet().toArray();
                    for (Object o : devNums) {
			
			// resetMap maps device numbers to the time their reset was started
			
                        int devNum = (Integer) o;
                        
                        if (System.currentTimeMillis() - SIPResetConnectionSocket.this.resetMap.get(devNum) >= SIPResetConnectionSocket.SLEEP_BEFORE_ANSWER) {
			
			    // at least SLEEP_BEFORE_ANSWER ms have passed since the reset of this device started,
			    // so its pin is set back to input mode
			    
                            if (SIPResetConnectionSocket.DEVELOPER) System.err.println("\r Sending " + SIPResetConnectionSocket.ORDER_SET + SIPResetConnectionSocket.ORDER_PINS[devNum - 1] + SIPResetConnectionSocket.ORDER_STOP_RESET);
                            SIPResetConnectionSocket.this.output.writeUTF(SIPResetConnectionSocket.ORDER_SET + SIPResetConnectionSocket.ORDER_PINS[devNum - 1] + SIPResetConnectionSocket.ORDER_STOP_RESET);
                            SIPResetConnectionSocket.this.output.flush();
                            
                            if (SIPResetConnectionSocket.DEVELOPER) System.err.println("\r Generating answer");
                            // The answer carries getAdditionalParameter() in the MAC slot,
                            // getConnParam() as the IP, and the number of the device whose pin was
                            // released.
                            SIPResetConnectionSocket.this.answerMessage(new XPortAnswer(SIPResetConnectionSocket.this.getAdditionalParameter(), (String)SIPResetConnectionSocket.this.getConnParam(), devNum));
                            // remove the device number from resetMap
                            SIPResetConnectionSocket.this.resetMap.remove(devNum);
                            if (SIPResetConnectionSocket.DEVELOPER) System.err.println("\r Removing item " + devNum + " from reset list");
                        }

                    }
                    
		    // every device in this XPort's reset list whose time has come has been returned to input mode
		    
                    } finally {
                        SIPResetConnectionSocket.this.resetLock.unlock();
                    }

                    if (SIPResetConnectionSocket.DEVELOPER) System.err.println("\r sleeping for " + (SIPResetConnectionSocket.SLEEP_BEFORE_ANSWER / 1000) + " secs");
                    // The sleep happens after resetLock is released, so other code using resetMap
                    // is not blocked while this thread waits.
                    Thread.sleep(SIPResetConnectionSocket.SLEEP_BEFORE_ANSWER);

                    // The map is checked and the running flag cleared under one lock, so an
                    // order arriving afterwards starts a new thread.
                    SIPResetConnectionSocket.this.resetXPortToNormalLock.lock();
                    try {
                        isEmpty = SIPResetConnectionSocket.this.resetMap.isEmpty();
                        if (isEmpty) {
                            SIPResetConnectionSocket.this.resetXPortToNormalRunning = false;
                        }
                    } finally {
                        SIPResetConnectionSocket.this.resetXPortToNormalLock.unlock();
                    }

                }


            } catch (IOException ex) {
                String message = "IOException in resetXPortToNormal while trying to set order.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage();
                System.err.println(message);
                SIPResetConnectionSocket.this.handleException(message);
            } catch (InterruptedException ex) {
                System.err.println("InterruptedException in resetXPortToNormal while sleeping.\nCause: " + ex.getCause() + "\nMessage: " + ex.getMessage());
                // No message is available for an interrupt, so null is passed on to
                // clearResetList.
                SIPResetConnectionSocket.this.handleException(null);
            } finally {
                // Clears the running flag when the thread fails, so the next sendOrder can
                // start a new thread; on a normal end it was cleared with the emptiness check.
                if (!isEmpty) {
                    SIPResetConnectionSocket.this.setResetXportToNormal(false);
                }
            }
            }
            
        }, "XPortExitResetMode");
        xportExitInputMode.start();
    }

}
