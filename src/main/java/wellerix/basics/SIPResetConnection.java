/*
 * Runs one worker thread per connection that delivers queued device resets through the subclass's
 * connect, sendOrder and disconnect. putOrder records a device in resetMap and queues it. run
 * connects once, then sends queued orders still in resetMap. A failed connect, a send error or
 * setConnected(false) switches to RESET_FORBIDDEN, which ends the loop. cleanup then answers every
 * pending device and discards the order queue, after which putOrder only reports errors.
 */
package wellerix.basics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import zennotra.tb2basics.GlobalSettings;

public abstract class SIPResetConnection implements Runnable {
  private enum ThreadState {
    THREAD_STATE_NOT_STARTED,
    THREAD_STATE_RESET_FORBIDDEN,
    THREAD_STATE_RESET_AVAILABLE,
    THREAD_STATE_DEMON
  }
  /**
   * Milliseconds to sleep per pass while no order is queued, so the idle loop does not spin.
   */
  private static final long EMPTY_ORDER_QUEUE_TIMEOUT = 100;

  private ThreadState state = ThreadState.THREAD_STATE_NOT_STARTED;

  private BlockingQueue<Integer> orderQueue = null;
  private BlockingQueue<XPortAnswer> answerQueue = null;
  private ReentrantLock answerMessageLock = new ReentrantLock(true);

  private Object connParam;
  private String additionalParam;

  private Thread connThread;

  private boolean connected = false;
  private boolean quitRequested = false;
  

  /**
   * Maps a device number to the time its reset was queued. An entry marks a pending reset, blocks
   * requeuing that device and makes quit(false) refuse.
   */
  protected Map<Integer, Long> resetMap = Collections.synchronizedMap(new HashMap<Integer, Long>());
  protected ReentrantLock resetLock = new ReentrantLock(true);

  protected abstract void sendOrder(int order) throws IOException;
  
  protected abstract boolean connect();

  protected abstract void disconnect();
 
 
  public SIPResetConnection(Object connParam) {
    this.connParam = connParam;
    this.orderQueue = new LinkedBlockingQueue<Integer>();

    //Thread automatically starting itsself
    this.connThread = new Thread(this);
    this.connThread.setName("XPortConnectionThread_" + this.connParam);
    this.connThread.start();
  }

  public SIPResetConnection(Object connParam, String additionalParam) {
    this.connParam = connParam;
    this.additionalParam = additionalParam;
    this.orderQueue = new LinkedBlockingQueue<Integer>();

    //Thread automatically starting itsself
    this.connThread = new Thread(this);
    this.connThread.setName("XPortConnectionThread_" + this.connParam + "_" + this.additionalParam);
    this.connThread.start();
  }

  

  @Override
  public void run() {
    this.state = ThreadState.THREAD_STATE_NOT_STARTED;
    this.connected = false;
    this.quitRequested = false;

    while (!this.quitRequested) {

      if (this.orderQueue.isEmpty()) {
        try {
          Thread.sleep(EMPTY_ORDER_QUEUE_TIMEOUT);
        } catch (InterruptedException ie) {
          /* NOP */}
      }

      // RESET_FORBIDDEN sets the quit flag, so the loop ends on the next check; RESET_DEMON first
      // falls back to RESET_FORBIDDEN.
      switch (this.state) {
        case THREAD_STATE_NOT_STARTED:
          if (this.connect()) {
            this.state = ThreadState.THREAD_STATE_RESET_AVAILABLE;
          } else {
            this.state = ThreadState.THREAD_STATE_RESET_FORBIDDEN;
          }

          break;

        case THREAD_STATE_RESET_AVAILABLE:
          // consumeOrders gives -1 for an empty queue, so nothing is sent on that pass.
          int order = -1;
          try {
            order = consumeOrders();
          } catch (InterruptedException ie) {
            System.err.println("consumeOrders interrupted!");
            this.state = ThreadState.THREAD_STATE_RESET_FORBIDDEN;
          }

          // An order whose device was already answered and removed from resetMap, for example by
          // clearResetList, is dropped.
          if (order > 0 && this.resetMap.containsKey(order)) {
            try {
              this.sendOrder(order);
            } catch (IOException e) {
              this.disconnect();
              this.state = ThreadState.THREAD_STATE_RESET_FORBIDDEN;
              System.err.println(e.getMessage() + "\n" + e.getCause());
            }
          }

          break;

        case THREAD_STATE_RESET_FORBIDDEN:
          this.quitRequested = true;
          break;

        case THREAD_STATE_DEMON:
          this.state = ThreadState.THREAD_STATE_RESET_FORBIDDEN;
          break;
      }
    }

    this.cleanup();
  }

  /**
   * RESET_DEMON makes later putOrder calls take their error path. If connected, disconnect is
   * called; otherwise one answer built with -1 is queued and the answer queue dropped. Nulling
   * orderQueue makes clearOrderQueue answer pending devices instead.
   */
  private void cleanup() {
    this.state = ThreadState.THREAD_STATE_DEMON;
    this.clearResetList();

    if (this.connected) {
      this.disconnect();
    } else {
      // notify anyone waiting on the answer queue
      if (this.answerQueue != null) {
        this.answerMessage(new XPortAnswer(
                this.additionalParam,
                (String) this.getConnParam(),
                -1));
        this.answerQueue = null;
      }
    }
    if (this.orderQueue != null) {
      this.orderQueue.clear();
      this.orderQueue = null;
    }
  }

  // Reset orders
  public void putOrder(Integer msg) throws InterruptedException {
    // A message already queued is ignored, and so is a device still pending in resetMap:
    // putOrder(5) twice queues 5 once.
    if (this.orderQueue != null && this.state != ThreadState.THREAD_STATE_DEMON) {
      for (Integer oldmsg : this.orderQueue) {
        if (oldmsg != null && oldmsg.equals(msg)) {
          return;
        }
      }
      if (!this.resetMap.containsKey(msg)) {
        this.resetMap.put(msg, System.currentTimeMillis());
        this.orderQueue.put(msg);
      }
    } else {
      // Without a live queue, each pending device is answered with this message and cleanup runs
      // again.
      clearResetList("Could not perform reset because either the reset device is offline or a "
              + "connection to it could not be estblished or is disconnected.");
      this.cleanup();
    }
  }
  
  public void clearOrderQueue(){
    if(this.orderQueue != null){
      this.orderQueue.clear();
    } else {
      clearResetList();
    }
  }

  // Reset answers
  protected void answerMessage(XPortAnswer msg) {
    // A null answer queue discards the message. Failures other than interruption are ignored, and
    // the finally releases the lock only if this thread still holds it.
    try {
      if (this.answerQueue != null) {
        if (GlobalSettings.isDeveloperMode()) {
          System.err.println(
                "\r putting answer into answerQueue for device"
                          + msg.deviceID);
        }
        answerMessageLock.lock();
        try {
          this.answerQueue.put(msg);
        } finally {
          answerMessageLock.unlock();
        }
      }
    } catch (InterruptedException ie) {
      System.err.println("Answer queue has been interrupted");
    } catch (Throwable e) {
      // any other failure while answering is ignored
    } finally {
      if (answerMessageLock.isHeldByCurrentThread()) {
        answerMessageLock.unlock();
      }
    }
  }

  protected void clearResetList() {
    this.clearResetList(null);
  }

  /**
   * Sends one answer for each pending device, with a null message on the plain path. The answered
   * devices are removed from the map even if answering throws.
   */
  protected void clearResetList(String errorMessage) {
    this.resetLock.lock();
    Integer[] pending = new Integer[0];
    try {
      // The keys are copied under the map's monitor, as iterating a Collections.synchronizedMap
      // view requires.
      synchronized (this.resetMap) {
        pending = this.resetMap.keySet().toArray(new Integer[0]);
      }
      for (int devNum : pending) {
        this.answerMessage(new XPortAnswer(
                  this.getAdditionalParameter(),
                  (String) this.getConnParam(),
                  devNum,
                  errorMessage));
      }
    } finally {
      // Only the copied keys are removed, so a device added meanwhile stays pending.
      this.resetMap.keySet().removeAll(Arrays.asList(pending));
      this.resetLock.unlock();
    }
  }

  /**
   * Returns -1 instead of blocking when the queue is missing or empty.
   */
  private Integer consumeOrders() throws InterruptedException {
    if (this.getOrderQueue() != null && !this.getOrderQueue().isEmpty()) {
      return this.getOrderQueue().take();
    }
    return -1;
  }


  /**
   * Only sets the flag; the worker leaves its loop on the next check and runs cleanup.
   */
  public boolean quit(boolean forceQuit) { 
    //Only quit, if all devices have been reset, or the quit is forced.
    //Quits the main connection thread.
    if (forceQuit || this.resetMap.isEmpty()) {
      this.quitRequested = true;
      return true;
    }
    
    return false;
  }

  public String getAdditionalParameter() {
    return additionalParam;
  }

  public Object getConnParam() {
    return connParam;
  }

  public void setQuitRequested(boolean quitRequested) {
    this.quitRequested = quitRequested;
  }

  public boolean isQuitRequested() {
    return quitRequested;
  }

  /**
   * false also forces RESET_FORBIDDEN, stopping the worker; cleanup uses this flag to choose
   * between disconnect and a -1 answer.
   */
  public void setConnected(boolean connected) {
    if (!connected) {
      this.state = ThreadState.THREAD_STATE_RESET_FORBIDDEN;
    }
    this.connected = connected;
  }

  public boolean isConnected() {
    return connected;
  }

  public void setConnThread(Thread connThread) {
    this.connThread = connThread;
  }

  public Thread getConnThread() {
    return connThread;
  }

  public void setAnswerQueue(BlockingQueue<XPortAnswer> answers) {
    this.answerQueue = answers;
  }

  public BlockingQueue<XPortAnswer> getAnswerQueue() {
    return answerQueue;
  }

  public void setOrderQueue(BlockingQueue<Integer> orderQueue) {
    this.orderQueue = orderQueue;
  }

  public BlockingQueue<Integer> getOrderQueue() {
    return orderQueue;
  }

 
}
