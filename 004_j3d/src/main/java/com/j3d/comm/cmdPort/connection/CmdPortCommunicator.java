/*
 * Connects a command-port connector to a queue of outgoing orders and to a parser for incoming
 * replies, using one transmitter thread and one receiver thread. The transmitter takes orders from
 * the shared priority queue and sends them through the connector. The receiver reads from the
 * connector, parses the text, and writes the results into the shared value and watch maps; it
 * announces triggered, watch and error replies as property change events. The connector's
 * connection state drives both threads: CONNECTED starts or resumes them, DISCONNECTING pauses
 * them through one shared flag, and DISCONNECTED quits them.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.cmd.CmdPortParserIntelle;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigCommunicator;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.helpers.Answer;
import com.j3d.comm.cmdPort.helpers.CmdPortOrder;
import com.j3d.comm.cmdPort.helpers.CmdPortThreadAbstract;
import com.j3d.comm.cmdPort.helpers.ParserAnswer;
import com.j3d.comm.cmdPort.interfaces.CmdPortParser;
import com.j3d.comm.cmdPort.interfaces.CmdPortRunnable;
import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.cmdPort.maps.CmdPortWatchMapSynced;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.PatternSyntaxException;

public class CmdPortCommunicator extends CmdPortAbstract<CmdPortConfigCommunicator> {

    /**
     * Prefixes for the thread names built in createThreadName; the connector's target and port, or
     * "unbound", are appended to them.
     */
    private static final String Transmitter = "CmdPortConnTransmitter_";
    private static final String Receiver = "CmdPortConnReceiver_";

    private CmdPortConnector connector;
    private PriorityBlockingQueue<CmdPortOrder> cmdQ;
    private CmdPortParser<CmdPortCmdType> parser;
    private CmdPortUpdateMapSynced valueMap;
    private CmdPortWatchMapSynced watchMap;
    /**
     * One pause flag shared by both threads. Pause requests set it, only start() clears it, and
     * each thread reads it in waitWhilePaused, so volatile makes the unsynchronized writes visible
     * to them.
     */
    private volatile boolean pauseRequested;

    public CmdPortCommunicator(CmdPortConfigCommunicator config) {
        // Construction does all the setup. A config with a connector registers this object as the
        // connector's listener and creates the threads, but they run only after the connector
        // reports CONNECTED.
        init(config);
    }

    @Override
    protected final void init(CmdPortConfigCommunicator config) {
        // Each component is taken from the config only while its field is still null, so a later
        // call through setConfig can fill gaps but never replaces a value already held.
        if (cmdQ == null) {
            cmdQ = config.cmdq;
        }
        if (parser == null) {
            this.parser = config.parser;
        }
        if (valueMap == null) {
            this.valueMap = config.valueMap;
        }
        if (watchMap == null) {
            this.watchMap = config.watchMap;
        }
        // Listener registration and thread creation happen only when a connector is first adopted,
        // so a repeated init neither registers twice nor replaces live threads.
        if (connector == null) {
            this.connector = config.connector;

            initComm();
            initThreads();
        }
    }

    @Override
    protected void initComm() {
        if (connector == null) {
            return;
        }
        // From here on, connector state changes arrive in propertyChange, which drives start,
        // pause and quit.
        connector.addPropertyChangeListener(this);
    }

    @Override
    protected void initThreads() {
        if (connector == null) {
            return;
        }
        // The threads are only constructed here; startOutput and startInput launch them. When
        // start() calls this again after a quit, these assignments replace the finished threads.
        outputT = new CmdPortThreadTransmitter(createThreadName(CmdPortThreadTransmitter.class));
        inputT = new CmdPortThreadReceiver(createThreadName(CmdPortThreadReceiver.class));
    }

    @Override
    protected String createThreadName(Class<? extends CmdPortRunnable> type) {
        // Fallback for a type that matches neither thread class, which yields
        // "Unknown_Runnable_unbound".
        String s = "Unknown_Runnable_";
        // Compare by simple class name instead of instanceof
        if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadTransmitter.class.getSimpleName())) {
            // With a connector whose target is "host" and whose port is 5000, the name becomes
            // "CmdPortConnTransmitter_host@port:5000"; without a connector it is
            // "CmdPortConnTransmitter_unbound".
            if (connector != null) {
                return Transmitter.concat(connector.getTarget() + "@port:"
                        + String.valueOf(connector.getPort()));
            }
            s = Transmitter;
        } else if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadReceiver.class.getSimpleName())) {
            if (connector != null) {
                return Receiver.concat(connector.getTarget() + "@port:"
                        + String.valueOf(connector.getPort()));
            }
            s = Receiver;
        }
        return s.concat("unbound");
    }

    @Override
    protected void setConfig(CmdPortConfigCommunicator config) {
        // Goes through the same null-guarded init, so only components not yet set are taken from
        // the new config.
        init(config);
    }

    @Override
    protected CmdPortConfigCommunicator getConfig() {
        // Builds a fresh config that holds the current queue, connector and parser references.
        CmdPortConfigCommunicator c = new CmdPortConfigCommunicator();
        c.cmdq = cmdQ;
        c.connector = connector;
        c.parser = parser;
        return c;
    }

    @Override
    public boolean isConnected() {
        // Delegates to the connector, so a connector must have been configured.
        return connector.isConnected();
    }

    @Override
    public ConnectionState getConnectionState() {
        return connector.getConnectionState();
    }

    @Override
    public void quit() {
        // The compare-and-set lets the thread shutdown run only once per connection cycle; later
        // calls do nothing until start() clears the flag. Raising the flag first also tells both
        // run loops and waitWhilePaused to stop.
        if (disconnecting.compareAndSet(false, true)) {
            if (outputT != null) {
                outputT.quit();
            }
            if (inputT != null) {
                inputT.quit();
            }
        }
    }

    @Override
    public String toString() {
        return CmdPortCommunicator.class.getSimpleName() + " connected to " + "Address: " + connector.getTarget()
                + " @Port: " + String.valueOf(connector.getPort());
    }

    // ============== PROCESS PARSER ANSWERS ===============//
    /**
     * Applies all parsed answers to the value and watch maps and notifies
     * listeners where relevant.
     *
     * @param answers the answers delivered by the parser
     */
    private void applyParserAnswers(ParserAnswer<CmdPortCmdType> answers) {

        // This counter only numbers the debug lines of the Value and Set cases.
        int applycount = 0;

        // Value, Set and Triggered store every answer. The watch, binport and error cases read
        // only the first answer, and the receiver passes answers on only when isEmpty() is false.
        switch (answers.type) {
            case Value:
                for (Answer a : answers.answers) {
                    if (CmdPortParserIntelle.showDebugMsgs()) {
                        System.out.println("Value - Answer " + applycount++ + ":"
                                + "\tcmd = " + a.cmd + "\tvalue = " + a.value);
                    }
                    valueMap.put(a.cmd, a.value);
                }
                break;
            case Set:
                for (Answer a : answers.answers) {
                    if (CmdPortParserIntelle.showDebugMsgs()) {
                        System.out.println("SET Value - Answer " + applycount++ + ":"
                                + "\tcmd = " + a.cmd + "\tvalue = " + a.value);
                    }
                    valueMap.put(a.cmd, a.value);
                }
                break;
            case Triggered:
                for (Answer a : answers.answers) {
                    if (CmdPortParserIntelle.showDebugMsgs()) {
                        System.out.println("Triggered - Answer:"
                                + "\tcmd = " + a.cmd + "\tvalue = " + a.value);
                    }
                    valueMap.put(a.cmd, a.value);
                    // One event is fired per stored answer, each on its own thread, so listeners
                    // run off the receiver thread.
                    firePropChangeInThread("watchAddResponse", null,
                            "TRIGGERED " + answers.answers.get(0).value + " for cmd " + answers.answers.get(0).cmd);
                }
                break;
            case WatchAddParam: {
                // the answer value is the ID of the stored watch
                Answer add = answers.answers.get(0);
                if (CmdPortParserIntelle.showDebugMsgs()) {
                    System.out.println("WatchAdd - Answer:"
                            + "\tcmd = " + add.cmd + "\tvalue = " + add.value);
                }
                // Stored under the command key, which is the same key WatchDelete later removes.
                watchMap.put(add.cmd, add.value);
                firePropChangeInThread("watchAddResponse", null,
                        "ADD WATCH PARAM(s) for id #" + answers.answers.get(0).value + " for cmd " + answers.answers.get(0).cmd);
                break;
            }
            case WatchAddTrigger: {
                // the answer value is the ID of the stored watch
                Answer add = answers.answers.get(0);
                if (CmdPortParserIntelle.showDebugMsgs()) {
                    System.out.println("WatchAddTrigger - Answer:"
                            + "\tcmd = " + add.cmd + "\tvalue = " + add.value);
                }
                watchMap.put(add.cmd, add.value);
                firePropChangeInThread("watchTriggerResponse", null,
                        "ADD WATCH TRIGGER(s) for id #" + answers.answers.get(0).value + " for cmd " + answers.answers.get(0).cmd);
                break;
            }
            case WatchDelete: {
                Answer del = answers.answers.get(0);
                if (CmdPortParserIntelle.showDebugMsgs()) {
                    System.out.println("WatchDelete - Answer:"
                            + "\tcmd = " + del.cmd + "\tvalue = " + del.value);
                }
                // The entry is removed by command key; the answer value is only printed.
                watchMap.remove(del.cmd);
                firePropChangeInThread("watchDeleteResponse", null,
                        "DELETE WATCH param(s) for cmd " + answers.answers.get(0).cmd);

                break;
            }
            case GetBinport: {
                // get binary/file data from binport
                Answer getbinport = answers.answers.get(0);
                valueMap.put(getbinport.cmd, getbinport.value);
                break;
            }
            case GetBinportFile: {
                // get binary/file data from binport
                Answer getbinportfile = answers.answers.get(0);
                valueMap.put(getbinportfile.cmd, getbinportfile.value);
                break;
            }
            case ErrorParameter:
            case ErrorSyntax:
            case Error:
                // All three error kinds share one event whose new value reads "<value>: <cmd>";
                // nothing is written to the maps.
                firePropChangeInThread("errorResponse", null,
                        answers.answers.get(0).value + ": " + answers.answers.get(0).cmd);
                break;
            // Other answer types are ignored.
            default:
                break;
        }
    }

    // ================= THREAD TASKS ====================== //
    /**
     * Pauses the output (transmitter) thread.
     */
    private void pauseOutput() { // TRANSMITTER PAUSE
        // outputT waits on its own monitor at the top of its loop while a pause is requested.
        if (outputT != null) {
            // Only sets the flag, and the transmitter stops at its next waitWhilePaused check. An
            // order it is already blocked on in take() is therefore still taken and sent first.
            pauseRequested = true;
        }
    }

    /**
     * Blocks the calling thread on t's monitor while a pause is requested and no disconnect is
     * under way. start() clears the flag before it notifies, so the loop exits; raising
     * disconnecting before a notify also ends it. An interrupt restores the interrupt status and
     * returns at once, which leaves the caller's loop to check disconnecting.
     */
    private void waitWhilePaused(Thread t) {
        synchronized (t) {
            while (pauseRequested && !disconnecting.get()) {
                try {
                    t.wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Starts or resumes the output (transmitter) thread.
     */
    private void startOutput() { // TRANSMITTER START
        if (outputT == null) {
            return;
        }
        // A live thread is woken with notify on its own monitor, which ends a wait in
        // waitWhilePaused once the flag is cleared. A thread that was never started is started
        // instead.
        if (outputT.isAlive()) {
            synchronized (outputT) {
                outputT.notify();
            }
        } else {
            outputT.start();
        }
    }

    /**
     * Pauses the input (receiver) thread.
     */
    private void pauseInput() { // RECEIVER PAUSE
        if (inputT != null) {
            // Sets the same flag as pauseOutput, so pausing either side pauses both threads.
            pauseRequested = true;
        }
    }

    /**
     * Starts or resumes the input (receiver) thread.
     */
    private void startInput() { // RECEIVER START
        if (inputT == null) {
            return;
        }
        // Same choice as startOutput between starting and notifying, applied to the receiver.
        if (inputT.isAlive()) {
            synchronized (inputT) {
                inputT.notify();
            }
        } else {
            inputT.start();
        }
    }

    private void pause() { // FULL PAUSE
        pauseOutput();
        pauseInput();
    }

    private void start() { // FULL START
        // Cleared before any notify, so a woken thread leaves waitWhilePaused instead of waiting
        // again.
        pauseRequested = false;
        // Threads that were quit cannot be started again, so fresh ones are created.
        if (disconnecting.compareAndSet(true, false)) {
            initThreads();
        }
        startInput();
        startOutput();
    }

    /**
     * Reacts to connection state changes of the connector and forwards them
     * to own listeners.
     *
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events whose source is this communicator's connector are handled, and their new
        // value is read as a ConnectionState.
        if (evt.getSource().equals(connector)) {
            ConnectionState state = (ConnectionState) evt.getNewValue();
            // DISCONNECTED quits both threads, CONNECTED starts or resumes them (creating new ones
            // after a quit), and DISCONNECTING only pauses them; CONNECTING and RECONNECTING are
            // just logged.
            switch (state) {
                case DISCONNECTED:
                    System.out.println("Disconnected CmdPortConnection " + connector.getTarget());
                    quit();
                    break;
                case CONNECTED:
                    System.out.println("Connected CmdPortConnection " + connector.getTarget());
                    start();
                    break;
                case CONNECTING:
                    System.out.println("Connecting CmdPortConnection " + connector.getTarget());
                    break;
                case RECONNECTING:
                    System.out.println("Reconnecting CmdPortConnection " + connector.getTarget());
                    break;
                case DISCONNECTING:
                    System.out.println("Disconnecting CmdPortConnection " + connector.getTarget());
                    pause();
                    break;
                default:
                    break;
            }
            // Each handled connector event is fired again to this object's own listeners, with the
            // same name and values, on a separate thread.
            firePropChangeInThread(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Thread used to transmit commands
     */
    private class CmdPortThreadTransmitter extends CmdPortThreadAbstract {

        public CmdPortThreadTransmitter(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Runs until disconnecting is set, either by quit() or by the interrupt handler below.
            while (connector != null && !disconnecting.get()) {
                waitWhilePaused(this);
                if (cmdQ != null && !disconnecting.get()) {
                    try {
                        // take() blocks until an order is queued and removes the head of the
                        // priority queue; only the order's cmd is sent.
                        connector.transmitCmd(cmdQ.take().cmd);
                    } catch (InterruptedException ex) {
                        System.err.println("InterruptedException in CmdPortThreadTransmitter");
                        // An interrupt, as sent by quit(), ends this loop by raising the shared
                        // disconnecting flag, which also stops the receiver loop.
                        disconnecting.compareAndSet(false, true);
                    } catch (UnsupportedEncodingException ex) {
                        // Encoding and I/O failures are logged, the taken order is dropped, and
                        // the loop goes on to the next one.
                        System.err.println("UnsupportedEncodingException in CmdPortThreadTransmitter");
                    } catch (IOException ex) {
                        System.err.println("IOException in CmdPortThreadTransmitter");
                    }
                }
            }
            System.out.println("CmdPortThreadTransmitter reached end");
        }

        @Override
        public void quit() {
            // Pending orders are discarded, so nothing still queued is sent later.
            cmdQ.clear();
            // A WAITING thread is either paused in waitWhilePaused, which the notify ends because
            // the caller has already set disconnecting, or blocked in take(), which a notify
            // cannot wake, so it is interrupted next.
            if (outputT.getState() == Thread.State.WAITING) {
                startOutput();
            }
            if (outputT.getState() == Thread.State.WAITING) {
                outputT.interrupt();
                System.out.println("CmdPortThreadTransmitter was forced to die");
            }
            try {
                finalize();
            } catch (Throwable ex) {
                System.err.println("finalize error while closing CmdPortThreadTransmitter");
            }
        }
    }

    /**
     * Thread used to receive answers to transmitted commands
     */
    private class CmdPortThreadReceiver extends CmdPortThreadAbstract {

        public CmdPortThreadReceiver(String name) {
            super(name);
        }

        @Override
        public void run() {
            // Counts parse failures since the last back-off; a successful parse does not reset it,
            // so the failures need not be consecutive.
            int errorCount = 0;
            while (connector != null && !disconnecting.get()) {
                waitWhilePaused(this);
                if (parser != null && !disconnecting.get()) {
                    try {
                        // Each received reply is parsed and applied on this thread; null or empty
                        // results are ignored.
                        ParserAnswer<CmdPortCmdType> answer = parser.parse(connector.receiveCmd());
                        if (answer != null && !answer.isEmpty()) {
                            applyParserAnswers(answer);
                        }
                    } catch (PatternSyntaxException ex) {
                        errorCount++;
                        System.err.println("PatternSyntaxException in CmdPortThreadReceiver");
                    } catch (UnsupportedCmdTypeException ex) {
                        errorCount++;
                        System.err.println("UnsupportedCmdTypeException in CmdPortThreadReceiver");
                    } catch (IOException ex) {
                        System.err.println("IOException in CmdPortThreadReceiver");
                        // An I/O failure shuts down the whole communicator, which sets
                        // disconnecting and ends this loop.
                        CmdPortCommunicator.this.quit();
                    } finally {
                        // The 21st counted failure makes the receiver wait 1.5 s on its own
                        // monitor and then start counting from zero. A notify from startInput can
                        // end that wait early.
                        if (errorCount > 20) {
                            synchronized (inputT) {
                                try {
                                    inputT.wait(1500);
                                    errorCount = 0;
                                } catch (InterruptedException ex) {
                                    System.err.println("InterruptedException in CmdPortThreadReceiver");
                                }
                            }
                        }
                    }
                }
            }
            System.out.println("CmdPortThreadReceiver reached end");
        }

        @Override
        public void quit() {
            // Wakes a receiver paused in waitWhilePaused first, and interrupts it only if it is
            // still WAITING afterwards; unlike the transmitter, there is no queue to clear.
            if (inputT.getState() == Thread.State.WAITING) {
                startInput();
            }
            if (inputT.getState() == Thread.State.WAITING) {
                inputT.interrupt();
                System.out.println("CmdPortThreadReceiver was forced to die");
            }
            try {
                finalize();
            } catch (Throwable ex) {
                System.err.println("finalize error while closing CmdPortThreadReceiver");
            }
        }
    }
}
