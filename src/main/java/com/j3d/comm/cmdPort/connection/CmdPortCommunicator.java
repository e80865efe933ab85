/*
 * Runs one command-port connection with two worker threads. The transmitter takes CmdPortOrder
 * objects from the shared priority queue and sends their command strings through the connector.
 * The receiver parses incoming text and writes the results into the value and watch maps. The
 * communicator listens to the connector's state events: CONNECTED starts or wakes both threads,
 * DISCONNECTING pauses them through a shared flag, and DISCONNECTED quits them. Connector events,
 * plus watch, trigger and error answers, are passed on to listeners through
 * firePropChangeInThread.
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
	private final static String Transmitter = "CmdPortConnTransmitter_";
	private final static String Receiver = "CmdPortConnReceiver_";

	private CmdPortConnector connector;
	private PriorityBlockingQueue<CmdPortOrder> cmdQ;
	private CmdPortParser<CmdPortCmdType> parser;
	private CmdPortUpdateMapSynced valueMap;
	private CmdPortWatchMapSynced watchMap;
	/**
	 * Shared by both worker threads: set on DISCONNECTING and cleared in start before the threads
	 * are notified. It is volatile so each worker sees the change without holding a lock.
	 */
	private volatile boolean pauseRequested;

	public CmdPortCommunicator(CmdPortConfigCommunicator config) {
		super();
		init(config);
	}

	@Override
	protected final void init(CmdPortConfigCommunicator config) {
		// Each field is taken from the config only while it is still null, so a later setConfig
		// does not replace a queue, parser or map that is already in use.
		if (cmdQ == null) {
			cmdQ = config.cmdq;
		}

		if (parser == null) {
			parser = config.parser;
		}

		if (valueMap == null) {
			valueMap = config.valueMap;
		}

		if (watchMap == null) {
			watchMap = config.watchMap;
		}

		// Listener registration and thread creation happen only when the connector is first set,
		// so repeated init calls add no second listener or thread pair.
		if (connector == null) {
			connector = config.connector;
			initComm();
			initThreads();
		}
	}

	@Override
	protected void initComm() {
		if (connector == null) {
			return;
		} else {
			connector.addPropertyChangeListener(this);
		}
	}

	@Override
	protected void initThreads() {
		if (connector == null) {
			return;
		} else {
			outputT = new CmdPortThreadTransmitter(createThreadName(CmdPortThreadTransmitter.class));
			inputT = new CmdPortThreadReceiver(createThreadName(CmdPortThreadReceiver.class));
		}
	}

	@Override
	protected String createThreadName(Class<? extends CmdPortRunnable> type) {
		String s = "Unknown_Runnable_";
		// A name is the prefix plus the connector target, "@port:" and the port number. Without a
		// connector it is the prefix plus "unbound", and an unknown runnable type gives
		// "Unknown_Runnable_unbound".
		if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadTransmitter.class.getSimpleName())) {
			if (connector != null) {
				return Transmitter.concat(connector.getTarget() + "@port:" + String.valueOf(connector.getPort()));
			} else {
				s = Transmitter;
			}
		} else if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadReceiver.class.getSimpleName())) {
			if (connector != null) {
				return Receiver.concat(connector.getTarget() + "@port:" + String.valueOf(connector.getPort()));
			} else {
				s = Receiver;
			}
		}
		return s.concat("unbound");
	}

	@Override
	protected void setConfig(CmdPortConfigCommunicator config) {
		init(config);
	}

	@Override
	protected CmdPortConfigCommunicator getConfig() {
		// Builds a new config holding the current queue, connector and parser references.
		CmdPortConfigCommunicator c = new CmdPortConfigCommunicator();
		c.cmdq = cmdQ;
		c.connector = connector;
		c.parser = parser;

		return c;
	}

	@Override
	public boolean isConnected() {
		return connector.isConnected();
	}

	@Override
	public ConnectionState getConnectionState() {
		return connector.getConnectionState();
	}

	@Override
	public void quit() {
		// compareAndSet makes the shutdown run only once, even if quit is called from several
		// places. The flag is reset by start, which then creates new threads.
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
		return CmdPortCommunicator.class.getSimpleName() + " connected to Address: " + connector.getTarget()
				+ " @Port: " + String.valueOf(connector.getPort());
	}

	/**
	 * Routes a parsed batch by its type. GET, SET, lock and binport answers are stored in valueMap
	 * keyed by cmd. Watch additions and deletions update watchMap, and triggers, watch changes and
	 * errors are also announced as property changes.
	 */
	private void applyParserAnswers(ParserAnswer<CmdPortCmdType> answers) {
		int applycount = 0;
		switch (answers.type) {
		case Value: // GET
			for (Answer a : answers.answers) {
				valueMap.put(a.cmd, a.value);
			}
			break;
		case Set: // SET
			for (Answer a : answers.answers) {
				valueMap.put(a.cmd, a.value);
			}
			break;
		case LockAddParam:
		case LockAddTrigger:
		case LockAllowBorrow:
		case LockAllowTransfer:
		case LockBorrow:
		case LockDisallowBorrow:
		case LockDisallowTransfer:
		case LockReleaseParam:
		case LockReleaseTrigger:
		case LockTransfer:
			for (Answer a : answers.answers) {
				if (CmdPortParserIntelle.showDebugMsgs()) {
					// applycount only numbers the debug lines within this one batch.
					System.out.println("LOCK - Answer " + applycount++ + ":\tcmd = " + a.cmd + "\tvalue = " + a.value);
				}
				valueMap.put(a.cmd, a.value);
			}
			break;
		case Triggered:
			for (Answer a : answers.answers) {
				if (CmdPortParserIntelle.showDebugMsgs()) {
					System.out.println("Triggered - Answer:" + "\tcmd = " + a.cmd + "\tvalue = " + a.value);
				}
				valueMap.put(a.cmd, a.value);
				// The event text is built from the first answer on every pass, so a batch of three
				// answers fires three events with the same text.
				firePropChangeInThread("watchAddResponse", null, "TRIGGERED " + answers.answers.get(0).value + " for cmd " + answers.answers.get(0).cmd);
			}
			break;

		case WatchAddParam:
			// Only the first answer is used: its cmd becomes the watchMap key and its value,
			// reported as the watch id, becomes the entry.
			Answer add = answers.answers.get(0);
			watchMap.put(add.cmd, add.value);
			firePropChangeInThread("watchAddResponse", null, "ADD WATCH PARAM(s) for id #" + answers.answers.get(0).value + " for cmd " + answers.answers.get(0).cmd);

			break;

		case WatchAddTrigger:
			Answer add2 = answers.answers.get(0);
			watchMap.put(add2.cmd, add2.value);
			firePropChangeInThread(
					"watchTriggerResponse",
					null,
					"ADD WATCH TRIGGER(s) for id #" + answers.answers.get(0).value + " for cmd "
							+ answers.answers.get(0).cmd);
			break;

		case WatchDelete:
			Answer del = answers.answers.get(0);
			// Removal is by cmd only; the answer's value is not read.
			watchMap.remove(del.cmd);
			firePropChangeInThread("watchDeleteResponse", null, "DELETE WATCH param(s) for cmd " + answers.answers.get(0).cmd);
			break;

		case GetBinport:
			Answer getbinport = answers.answers.get(0);
			valueMap.put(getbinport.cmd, getbinport.value);
			break;

		case GetBinportFile:
			Answer getbinportfile = answers.answers.get(0);
			valueMap.put(getbinportfile.cmd, getbinportfile.value);
			break;

		case ErrorParameter:
		case ErrorSyntax:
		case Error:
			// Error answers leave both maps unchanged; the event text is the value, a colon, then
			// the cmd.
			firePropChangeInThread("errorResponse", null, (answers.answers.get(0).value + ": " + answers.answers.get(0).cmd));
			break;

		default:
			break;
		}
	}

	private void pauseOutput() {
		if (outputT != null) {
			// outputT waits on its own monitor at the top of its loop while a pause is requested.
			pauseRequested = true;
		}
	}

	private void waitWhilePaused(Thread t) {
		synchronized (t) {
			// Waits on the given thread's own monitor, the same object that startOutput and
			// startInput notify. Once woken, the thread leaves if disconnecting is set, even while
			// the pause flag is still true.
			while (pauseRequested && !disconnecting.get()) {
				try {
					t.wait();
				} catch (InterruptedException ex) {
					// Restores the interrupt status and returns, leaving the caller's loop to
					// check disconnecting again.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private void startOutput() {
		if (outputT == null) {
			return;
		}
		// A running thread is woken from waitWhilePaused; a thread that is not alive is started.
		if (outputT.isAlive()) {
			synchronized (outputT) {
				outputT.notify();
			}
		} else {
			outputT.start();
		}

	}

	private void pauseInput() {
		if (inputT != null) {
			pauseRequested = true;
		}
	}

	private void startInput() {
		if (inputT == null) {
			return;
		}
		if (inputT.isAlive()) {
			synchronized (inputT) {
				inputT.notify();
			}
		} else {
			inputT.start();
		}

	}

	private void pause() {
		pauseOutput();
		pauseInput();
	}

	private void start() {
		// The flag is cleared before notifying, so the woken threads see false and leave
		// waitWhilePaused.
		pauseRequested = false;
		// After quit the old threads have ended, so new ones are created here; they are not alive
		// yet, so the calls below start them.
		if (disconnecting.compareAndSet(true, false)) {
			initThreads();
		}
		startInput();
		startOutput();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the connector's own events are handled and then forwarded with the same name and
		// values.
		if (evt.getSource().equals(connector)) {
			ConnectionState state = (ConnectionState) evt.getNewValue();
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
			}

			firePropChangeInThread(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
		}
	}

	private class CmdPortThreadTransmitter extends CmdPortThreadAbstract {
		public CmdPortThreadTransmitter(String name) {
			super(name);
		}

		@Override
		public void run() {
			// Each pass blocks in take until an order is queued, then sends its cmd string. A
			// pause takes effect only between orders, not while take is blocked.
			while (connector != null && !disconnecting.get()) {
				waitWhilePaused(this);
				if (cmdQ != null && !disconnecting.get()) {
					try {
						connector.transmitCmd(cmdQ.take().cmd);
					} catch (InterruptedException ex) {
						System.err.println("InterruptedException in CmdPortThreadTransmitter @ port "
								+ connector.getPort());
						// An interrupt is treated as shutdown: setting disconnecting ends this
						// loop, and the receiver's loop on its next check.
						disconnecting.compareAndSet(false, true);
					} catch (UnsupportedEncodingException ex) {
						// Encoding and IO failures drop only the current order, and the loop goes
						// on with the next one.
						System.err.println("UnsupportedEncodingException in CmdPortThreadTransmitter @ port "
								+ connector.getPort());
					} catch (IOException ex) {
						System.err.println("IOException in CmdPortThreadTransmitter @ port " + connector.getPort());
					}
				}

			}
			System.out.println("CmdPortThreadTransmitter reached end @ port " + connector.getPort());
		}

		@Override
		public void quit() {
			// Pending orders are discarded so nothing queued before shutdown is sent by this
			// thread.
			cmdQ.clear();

			// A notify wakes a thread paused in waitWhilePaused. If it is still WAITING after
			// that, it is blocked elsewhere, such as in take, and is interrupted instead.
			if (outputT.getState() == Thread.State.WAITING) {
				startOutput();
			}

			if (outputT.getState() == Thread.State.WAITING) {
				outputT.interrupt();
				System.out.println("CmdPortThreadTransmitter was forced to die @ port " + connector.getPort());
			}

			try {
				this.finalize();
			} catch (Throwable ex) {
				System.err.println("finalize error while closing CmdPortThreadTransmitter");
			}
		}

	}

	private class CmdPortThreadReceiver extends CmdPortThreadAbstract {

		public CmdPortThreadReceiver(String name) {
			super(name);
		}

		@Override
		public void run() {
			// Counts parse failures only; a successful parse does not reset it, only a finished
			// back-off does.
			int errorCount = 0;

			while (connector != null && !disconnecting.get()) {
				waitWhilePaused(this);
				if (parser != null && !disconnecting.get()) {
					try {
						// The received text goes straight to the parser, and a null or empty
						// result is skipped.
						ParserAnswer<CmdPortCmdType> answer = parser.parse(connector.receiveCmd());
						if (answer != null && !answer.isEmpty()) {
							applyParserAnswers(answer);
						}
					} catch (PatternSyntaxException ex) {
						errorCount++;
						System.err.println("PatternSyntaxException in CmdPortThreadReceiver @ port "
								+ connector.getPort());
					} catch (UnsupportedCmdTypeException ex) {
						errorCount++;

						System.err.println("UnsupportedCmdTypeException in CmdPortThreadReceiver @ port "
								+ connector.getPort() + ex.getMessage());
					} catch (IOException ex) {
						System.err.println("IOException in CmdPortThreadReceiver @ port " + connector.getPort());
						// An IO error stops the receiver and transmitter loops. Parse errors only
						// increase the counter.
						CmdPortCommunicator.this.quit();

					} finally {
						// back off for a while after too many parse errors
						if (errorCount > 20) {
							// The 21st failure starts a 1500 ms wait on inputT's monitor, which a
							// notify from startInput can cut short. An interrupt leaves errorCount
							// above 20, so the next pass waits again.
							synchronized (inputT) {

								try {
									inputT.wait(1500L);
									errorCount = 0;
								} catch (InterruptedException ex) {
									System.err.println("InterruptedException in CmdPortThreadReceiver @ port "
											+ connector.getPort());
								}
							}
						}
					}
				}
			}

			System.out.println("CmdPortThreadReceiver reached end @ port " + connector.getPort());
		}

		@Override
		public void quit() {
			// Same wake-then-interrupt sequence as the transmitter, without a queue to clear.
			if (inputT.getState() == Thread.State.WAITING) {
				startInput();
			}

			if (inputT.getState() == Thread.State.WAITING) {
				inputT.interrupt();
				System.out.println("CmdPortThreadReceiver was forced to die @ port " + connector.getPort());
			}

			try {
				this.finalize();
			} catch (Throwable ex) {
				System.err.println("finalize error while closing CmdPortThreadReceiver");
			}
		}
	}
}
