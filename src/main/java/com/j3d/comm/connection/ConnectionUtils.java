package com.j3d.comm.connection;

import furbelow.SpinningDial;
import furbelow.SpinningDialWaitIndicator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Helpers to manage connection events, wait for connections to happen, wait for reconnections
 */
public class ConnectionUtils {
    private final static boolean DEBUG = false;

    
    /**
     * Internal helper class, wrapping a connect, disconnect or reconnect
     */
    private static class ConnectionHelper {
        /**
         * Waits for one target state on a background thread, then runs onDone or onFail exactly
         * once.
         */
        private final Connectable connectable;
        private final ConnectionState stateToReach;
        private final JComponent waiter;
        private final Runnable onDone;
        private final Runnable onFail;
        private final int timeout;
        private final String message;
        private boolean stateReached = false;
       
        /**
         * Constructor, will do nothing without a call to <code>start()</code>
         * @param connectable the {@link Connectable} to connect/disconnect
         * @param stateToReach the connection state to wait for
         * @param waiter the component to display the "waiting" sign
         * @param message the message to use for this connection lock
         * @param onDone the action to launch once the state has been reached
         * @param onFail the action to launch on timeout failure
         * @param timeout the time to keep the "waiting" sign up before considering the connection failed
         */
        public ConnectionHelper(Connectable connectable, ConnectionState stateToReach, JComponent waiter, String message, Runnable onDone, Runnable onFail, int timeout) {
            this.connectable = connectable;
            this.stateToReach = stateToReach;
            this.waiter = waiter;
            this.onDone = onDone;
            this.onFail = onFail;
            this.timeout = timeout;
            this.message = message;
        }
        
        /**
         * starts the wait for connection/disconnection
         */
        public void start() {
            ConnectionUtils.setWaiting(waiter, true, message);

            // The listener is registered before the wait thread starts and before connect or
            // disconnect is called, so a quick state change is not missed.
            connectable.addConnectionListener(listener);
            
            if (DEBUG) System.err.println("start");
            
            Thread wait = new Thread(new Runnable() {
                @Override
                public void run() {
                    
                    // wait(timeout) ends early on notify or after the timeout; stateReached, not
                    // the wake-up, decides success, so a spurious wake-up counts as failure.
                    boolean reached;
                    synchronized (ConnectionHelper.this) {
                        try {
                            ConnectionHelper.this.wait(timeout);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(ConnectionUtils.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        
                        if (DEBUG) System.err.println("Done waiting for " + stateToReach);
                        reached = stateReached;
                    }

                    // Removed outside the helper lock; the outcome was copied above, so a late
                    // notification cannot change the decision.
                    connectable.removeConnectionListener(listener);
                    // The callbacks run on the wait thread; setWaiting hands its work to the
                    // Swing event thread.
                    ConnectionUtils.setWaiting(waiter, false, "");
                    
                    if (reached) {
                        if (DEBUG) System.err.println("State reached");
                        if (onDone != null) {
                            onDone.run();
                        }
                    } else {
                        if (DEBUG) System.err.println("State not reached :(");
                        if (onFail != null) {
                            onFail.run();
                        }
                    }
                }
            });
            
            wait.start();
        }

        private ConnectionListener listener = new ConnectionListener() {
            @Override
            public void connectionStateChanged(Connectable source, ConnectionState cs) {
                if (DEBUG) System.err.println("-> " + cs);
                synchronized (ConnectionHelper.this) {
                    // Only the exact target state counts; intermediate states are ignored.
                    if (cs == stateToReach) {
                        if (DEBUG) System.err.println("NOTIFY");
                        stateReached = true;
                        ConnectionHelper.this.notifyAll();
                    }
                }
            }
        };
    }
    
    /**
     * connects a {@link Connectable}, and waits a bit while displaying a "waiting" sign on one of the component of the current context
     * @param connectable the {@link Connectable} to connect
     * @param waiter the component to display the "waiting" sign
     * @param onDone the action to launch once the state has been reached
     * @param onFail the action to launch on timeout failure
     */
    public static void connectAndWaitFor(Connectable connectable, JComponent waiter, Runnable onDone, Runnable onFail) {
        if (DEBUG) System.err.println("CWF: " + connectable.getConnectionState());
        
        // Already connected: onDone runs immediately on the calling thread with no waiter shown.
        if (connectable.getConnectionState() == ConnectionState.CONNECTED) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
    
        // Three-second timeout in milliseconds.
        ConnectionHelper helper = new ConnectionHelper(connectable, ConnectionState.CONNECTED, waiter, "Connecting...", onDone, onFail, 3000);
        helper.start();
        // Connect is started after the helper is listening so the CONNECTED event is caught.
        connectable.connect();
    }
    
    /**
     * disconnects a {@link Connectable}, and waits a bit while displaying a "waiting" sign on one of the component of the current context
     * @param connectable the {@link Connectable} to disconnect
     * @param waiter the component to display the "waiting" sign
     * @param onDone the action to launch once the state has been reached
     * @param onFail the action to launch on timeout failure
     */
    public static void disconnectAndWaitFor(Connectable connectable, JComponent waiter, Runnable onDone, Runnable onFail) {
        if (DEBUG) System.err.println("DWF: " + connectable.getConnectionState());
        
        if (connectable.getConnectionState() == ConnectionState.DISCONNECTED) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
    
        // Same three-second timeout as connecting.
        ConnectionHelper helper = new ConnectionHelper(connectable, ConnectionState.DISCONNECTED, waiter, "Disconnecting...", onDone, onFail, 3000);
        helper.start();
        connectable.disconnect();
    }
    
    /**
     * reconnects a {@link Connectable}, and waits a bit while displaying a "waiting" sign on one of the component of the current context
     * @param connectable the {@link Connectable} to reconnect
     * @param waiter the component to display the "waiting" sign
     * @param onDisconnect the action to launch once the disconnected state has been reached
     * @param onDone the action to launch once the connected state has been reached
     * @param onFail the action to launch on timeout failure
     */
    public static void reconnectAndWaitFor(final Connectable connectable, final JComponent waiter, final Runnable onDisconnect, final Runnable onDone, final Runnable onFail) {
        // chains a connect after the disconnect has completed
        Runnable tmpRunnable = new Runnable() { 
            @Override
            public void run() {
                if (onDisconnect != null ) {
                    onDisconnect.run();
                }
                
                // Runs on the disconnect helper's wait thread, so the connect starts only after
                // DISCONNECTED was seen.
                connectAndWaitFor(connectable, waiter, onDone, onFail);
            }
        };
            
        // onFail covers both stages: a failed disconnect never starts the connect.
        disconnectAndWaitFor(connectable, waiter, tmpRunnable, onFail);
    }
    
    /**
     * low level method displaying a "waiting" sign on a generic component, simple version; a
     * JLabel swaps its icon for a dial, other components get an overlay indicator
     */
    public static void setWaiting(final JComponent c, final boolean waiting, final String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setWaiting(c, waiting, message);
                }
            });
            return;
        }
        if (c instanceof JLabel) {
            setLabelWaiting((JLabel)c, waiting, message);
        } else {
            setComponentWaiting(c, waiting, message);
        }
    }
    
    /**
     * low level method displaying a "waiting" sign on a generic component, JLabel only
     */
    private static void setLabelWaiting(JLabel l, boolean waiting, String message) {
        // The previous icon is kept as a client property so it can be restored when waiting ends.
        Icon oldIcon = (Icon)l.getClientProperty("oldicon");
        SpinningDial newIcon = (SpinningDial)l.getClientProperty("waiter");
        if (waiting) {
            // Guarded so repeated waiting calls do not save the spinner as the old icon.
            if (newIcon == null) {
                newIcon = new SpinningDial(16, 16);
                l.putClientProperty("oldicon", l.getIcon());
                l.putClientProperty("waiter", newIcon);
                l.setIcon(newIcon);
            }
        } else {
            if (newIcon != null) {
                l.putClientProperty("waiter", null);
                l.putClientProperty("oldicon", null);
                l.setIcon(oldIcon);
            }
        }
    }

    /**
     * low level method displaying a "waiting" sign on a generic component, not JLabel
     */
    private static void setComponentWaiting(JComponent c, boolean b, String message) {
        SpinningDialWaitIndicator w = (SpinningDialWaitIndicator)c.getClientProperty("waiter");
        if (b) {
            if (w == null) {
                w = new SpinningDialWaitIndicator(c);
            }
            // The message is applied only to non-label components; labels show just the spinner.
            w.setText(message);
        } else {
            if (w != null) {
                w.dispose();
                w = null;
            }
        }
        
        // Stores null when waiting ends, so the next call builds a fresh indicator.
        c.putClientProperty("waiter", w);
    }
}
