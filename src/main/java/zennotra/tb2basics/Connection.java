package zennotra.tb2basics;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs its own thread from the constructor; subclasses supply connect, disconnect, sendOrder and
 * readAnswer, which that thread calls once per queued order.
 */
public abstract class Connection {

    /**
     * <p>This class handles the Connection. It is Threaded and handles automatic reconnect</p>
    */
    private enum stateType {
        disconnected,
        connected
    };
    private Object connParam = null;
    private Thread connThread = null;
    private boolean connected = false;
    private boolean quitRequested = false;
    private PriorityBlockingQueue<Instruction> orderQueue = null;
    private final Object orderLock = new Object();
    private BlockingQueue<Instruction> answerQueue = null;
	/**
     *
     * @param connParam connection Parameters
     * @brief Constructor
     */
    public Connection(Object connParam) {
        super();
        this.connParam = connParam;
        // Orders whose mnemo starts with "?" sort after all others; within each group a lower id
        // comes first. The comparator never returns 0, so equal ids still get a fixed order.
        orderQueue = new PriorityBlockingQueue<Instruction>(20, new Comparator<Instruction>() {

            @Override
            public int compare(Instruction o1, Instruction o2) {
                if (o1.mnemo.startsWith("?")) {
                    if (o2.mnemo.startsWith("?")) {
                        if (o2.id < o1.id) {
                        	return 1;
                        }
                    	return -1;
                    }
                	return 1;
                }

                if (o2.mnemo.startsWith("?")) {
                	return -1;
                }

                if (o2.id < o1.id) {
                	return 1;
                }

                return -1;
            }
        });

        // The thread starts before any subclass constructor body runs, so connect() may be called
        // on a subclass whose fields are not yet set.
        connThread = new Thread(connRunnable);
        connThread.start();
    }

    /**
     *
     * @brief pure virtual function for implementation
     */
    protected abstract void sendOrder(String order) throws IOException;

    /**
     *
     * @brief pure virtual function for implementation
     */
    protected abstract Instruction readAnswer() throws IOException;

    /**
     *
     * @brief pure virtual function for implementation
     */
    protected abstract boolean connect();

    /**
     *
     * @brief pure virtual function for implementation
     */
    protected abstract void disconnect();

    /**
     *
     * @param msg Instruction for the controller
     * @brief let's you transport messages to the controller
     */
    public void putOrder(Instruction msg) throws InterruptedException {

        // An order equal to one already waiting is merged into it with copy() instead of being
        // queued twice, so only the latest values get sent.
        synchronized (orderLock) {
            for (Object obj : orderQueue) {
            	Instruction oldmsg = (Instruction)obj;
                if ((oldmsg != null) && (oldmsg.equals(msg))) {
                    oldmsg.copy(msg);
                    return;
                }
            }

            orderQueue.put(msg);
        }

    }

    /**
     *
     * @brief takes the next order from the order queue, waiting if none is available
     */
    protected Instruction consumeOrders() throws InterruptedException {
        // Blocks while the queue is empty; quit() interrupts this wait to end the thread.
        Instruction order = getOrderQueue().take();
        // Waits for any merge into this order that is still running in putOrder.
        synchronized (orderLock) {
            return order;
        }
    }
	/**
     *
     * @brief This Runnable handles the connection and all orders
     */
    private Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts disconnected with nextConnect set to now, so the first connect attempt
            // happens on the first pass after the clock moves past it.
            stateType state = stateType.disconnected;
            connected = false;
            quitRequested = false;
            long nextConnect = System.currentTimeMillis();

            while (!quitRequested) {
                switch (state) {
                    case connected:
                        Instruction order;
                        try {
                            order = consumeOrders();
                        } catch (InterruptedException ie) {
                            // An interrupt during the wait ends the thread at once, skipping the
                            // disconnect and queue cleanup below.
                            return;
                        }

                        // Invalid orders are taken off the queue and dropped without being sent.
                        if (order.isValid()) {
                            try {
                                sendOrder(order.toString());

                                // Exactly one answer is read after each order sent; a null answer
                                // is not forwarded.
                                Instruction answer = readAnswer();
                                if (answer != null) {
                                    answerMessage(answer);
                                }

                            } catch (IOException e) {
                                // Any I/O error drops the link; the disconnected branch then
                                // retries after its normal check.
                                disconnect();
                                state = stateType.disconnected;
                                System.err.println(e.getMessage() + "\n" + e.getCause());
                            }
                        }

                        break;
                    case disconnected:
                        long now = System.currentTimeMillis();
                        // After a failed connect, the next attempt waits 6000 ms. The 10 ms sleep
                        // keeps the wait from spinning the CPU.
                        if (now > nextConnect) {
                            if (connect()) {
                                state = stateType.connected;
                            } else {
                                nextConnect = now + 6000;
                            }
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ex) {
                            }
                        }
                        break;
                }
            }

            if (connected) {
                disconnect();
            }

            // Once the thread ends, the order queue is null, so putOrder and clearOrderQueue must
            // not be called after that.
            if (orderQueue != null) {
                orderQueue.clear();
                orderQueue = null;
            }
        }
    };

    /**
     *
     * @brief Clears all orders in the order queue (commands not yet sent to the controller)
     */
    public void clearOrderQueue() {
        orderQueue.clear();
    }

    /**
     *
     * @param msg message to be answered
     * @brief this method simply puts answers into the answerQueue
     */
    protected void answerMessage(Instruction msg) {

        try {

            // Answers are discarded until setAnswerQueue has been called.
            if (answerQueue != null) {
                answerQueue.put(msg);
            }

        } catch (InterruptedException ie) {
        }
    }

    /**
     *
     * @brief quits as soon as possible
     */
    public void quit() {
        // Sets the flag, then disconnects and interrupts from a separate thread so the caller does
        // not block on disconnect().
        quitRequested = true;
        Thread quitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                disconnect();
                connThread.interrupt();
                connThread = null;
            }
        }, " QuitThread " + (String)connParam);
        quitThread.start();
    }

    /**
     *
     * @brief Getter for the Connection parameters
     */
    public Object getConnParam() {
        return connParam;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public Thread getConnThread() {
        return connThread;
    }

    public void setQuitRequested(boolean quitRequested) {
        this.quitRequested = quitRequested;
    }

    public boolean isQuitRequested() {
        return quitRequested;
    }

    public void setAnswerQueue(BlockingQueue<Instruction> answerQueue) {
        this.answerQueue = answerQueue;
    }

    public BlockingQueue<Instruction> getAnswerQueue() {
        return answerQueue;
    }

    public PriorityBlockingQueue<Instruction> getOrderQueue() {
        return orderQueue;
    }
}
