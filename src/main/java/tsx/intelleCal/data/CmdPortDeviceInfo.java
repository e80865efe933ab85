/*
 * Runs one session with an IntelleManager over a command port: it requests a global lock, queries
 * manager and IntelleCal state keys one at a time, and then either opens an IntelleCal window that
 * suits the calling parent or explains why it cannot connect. Requests that need an answer are
 * placed in currentImanCmd, and a watchdog thread sends each one and waits up to 6 s for its
 * reply. Replies arrive as property changes on the descriptor's value map; propertyChange marks
 * the matching command done, wakes the watchdog and moves the lock → gather → mode → active → port
 * → window chain forward. A modal startup dialog with a spinner runs on its own thread until
 * closeStartupDialog is called or 50 s pass. quit stops the watchdog, releases the lock and shuts
 * down both handlers.
 */
package tsx.intelleCal.data;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.CmdPortHandlerIntelleManager;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortDeviceDescriptorMode;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.interfaces.Shutdown;

import furbelow.SpinningDialWaitIndicator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.interfaces.LutUploader;
import zennotra.tb2basics.interfaces.RemoteAction;
import zennotra.tb2basics.interfaces.WindowLutUploader;
import zennotra.tb2basics.interfaces.WindowOpener;

import tsx.intelleCal.gui.window.IntelleCalContentPaneDefault;
import tsx.intelleCal.gui.window.IntelleCalContentPaneLut;
import tsx.intelleCal.gui.window.IntelleCalContentPaneWindow;
import tsx.intelleCal.gui.window.IntelleCalContentPaneWindowLut;

/**
 * CmdPortDeviceInfo keeps information about an IntelleCal PC and handles the
 * communication with its IntelleManager.
 *
 */
public class CmdPortDeviceInfo
	implements Shutdown, PropertyChangeListener {

	/**
	 * Owner for every dialog, and initWindow reads its type to pick the content pane. The
	 * four-argument constructor copies the window the caller's reference holds at that moment, so
	 * later changes to the caller's reference are not seen here.
	 */
	private final AtomicReference<Window> callingParent = new AtomicReference<Window>();
	/**
	 * Its value map is where every manager reply lands, and it is the source of the
	 * property-change events this class listens to.
	 */
	private CmdPortDeviceDescriptor descriptor;
	/**
	 * Null until startCmdPortHandlerIntelleCal creates it; quit sets it back to null.
	 */
	private CmdPortHandlerIntelleCal handlerCal;
	/**
	 * Created lazily by assertManagerRunning. closeManager and quit set it back to null, and the
	 * next assertManagerRunning builds a new one and registers the listeners again.
	 */
	private CmdPortHandlerIntelleManager handlerManager;
	private BettyDeviceDescriptor bettyDescriptor;

	/**
	 * Set true by startCmdPortHandlerIntelleCal and false by quit.
	 */
	private boolean inUse = false;
	/**
	 * Passed to whichever content pane initWindow builds; checkToCloseManagerComm may switch it to
	 * true when the user picks viewer mode.
	 */
	private boolean openInViewerMode = false;
	/**
	 * While true, replies for the info keys go to handleInfoGather and not to the per-key
	 * handlers. It starts true, so replies that arrive before any lock answer also take the
	 * gathering path.
	 */
	private volatile boolean gatheringManagerInfo = true;
	/**
	 * Set by the lock reply. It chooses which key list gatherManagerInfo builds and whether
	 * gathering ends with a ManagerMode query or with the status dialog.
	 */
	private volatile boolean managerLockSuccess = false;
	/**
	 * Keys still to be queried; the head is the one currently requested, and it is removed when
	 * its reply arrives.
	 */
	private final LinkedList<CmdPortCmdKey> infoToGetList = new LinkedList<CmdPortCmdKey>();

	/**
	 * One request for the watchdog. done turns true only through resetWatchDogForKey, when a reply
	 * with the same key arrives after the watchdog has sent it.
	 */
	private class ImanCmd {

		public final CmdPortCmdType cmdType;
		public final CmdPortCmdKey cmdKey;
		public final String value;
		public volatile boolean done = false;

		public ImanCmd(CmdPortCmdType cmdType, CmdPortCmdKey cmdKey, String value) {
			this.cmdType = cmdType;
			this.cmdKey = cmdKey;
			this.value = value;
		}

		/**
		 * Sends only when a manager handler already exists, because the null check comes before
		 * assertManagerRunning. If start() has not created the handler, the call returns without
		 * sending, and the watchdog then waits its full timeout and counts a failed attempt.
		 */
		public void sendCmd() throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
			if (descriptor != null && handlerManager != null) {
				assertManagerRunning();
				handlerManager.send(cmdType, cmdKey.key(), value);
			}
		}
	}
	/**
	 * The command the watchdog last sent. It is kept apart from currentImanCmd because a new
	 * request may replace currentImanCmd while the watchdog is waiting for this one's reply.
	 */
	private volatile ImanCmd oldCurrentImanCmd;
	/**
	 * A single slot, so a request set here replaces any earlier one not yet sent. Setting it and
	 * then notifying ManCommWatchdog is how every queued send is triggered.
	 */
	private volatile ImanCmd currentImanCmd;

	/**
	 * Milliseconds the watchdog waits for a reply after each send.
	 */
	private static final int ManCommWatchdogTimeout = 6000;
	/**
	 * The attempt counter may be 0 or 1 and still send. Trace: send at 0, time out, counter
	 * becomes 1; send again, time out, counter becomes 2, which is more than 1, so the user is
	 * asked. A command is therefore sent at most twice before the Retry/Cancel dialog.
	 */
	private static final int ManCommWatchdogResendAttempts = 1;
	/**
	 * Reset to 0 by any received reply, by the user's choice in the dialog, or when no command was
	 * sent; raised past the limit at once on a send error.
	 */
	private final AtomicInteger ManCommWatchdogResendAttempt = new AtomicInteger(0);
	// quit inner msgWatchdog
	private volatile boolean quitting = false;
	// wait for notify any time we should send or resend a msg
	// wait for notify or for timeout ManCommWatchdogTimeout any time we sent a msg
	final Thread ManCommWatchdog = new Thread(new Runnable() {
		@Override
		public void run() {
			// Runs until quit sets quitting, until the user picks Cancel or closes the no-answer
			// dialog, or until the thread is interrupted.
			boolean dogRunning = true;
			while (!quitting && dogRunning) {

				if (ManCommWatchdogResendAttempt.get() <= ManCommWatchdogResendAttempts) {
					try {
						// A pending command that has not been answered. The field is volatile and
						// is read several times here, so another thread can swap it between these
						// reads.
						if (currentImanCmd != null && !currentImanCmd.done) {
							// The send and the wait happen under the thread's own monitor. wait
							// releases that monitor, so reply handlers and new requests can get in
							// and call notify.
							synchronized (ManCommWatchdog) {
								try {
									if (GlobalSettings.isDeveloperMode()) {
										System.out.println("WATCHDOG: now SENDing " + currentImanCmd.cmdType.cmd() + " " + currentImanCmd.cmdKey.key());
									}
									// Recorded before the send, so a reply that arrives while
									// sendCmd is still running can already be matched by
									// resetWatchDogForKey.
									oldCurrentImanCmd = currentImanCmd;
									currentImanCmd.sendCmd();
								}
								catch (Throwable t) {
									// Any send error pushes the counter past the limit, so the
									// next loop pass goes straight to the user dialog without
									// waiting.
									System.err.println(t.getMessage());
									// kill...
									ManCommWatchdogResendAttempt.set(ManCommWatchdogResendAttempts + 1);
									continue;
								}

								if (GlobalSettings.isDeveloperMode()) {
									System.out.println("WATCHDOG: going to wait SOME TIME: " + oldCurrentImanCmd.cmdType.cmd() + " " + oldCurrentImanCmd.cmdKey.key());
								}
								// Any notify ends this wait early: a matching reply, a newly
								// queued request, or quit. Without a notify it lasts 6000 ms.
								ManCommWatchdog.wait(ManCommWatchdogTimeout);
								if (GlobalSettings.isDeveloperMode()) {
									System.out.println("WATCHDOG NOTIFIED WITH " + oldCurrentImanCmd.cmdType.cmd() + " " + oldCurrentImanCmd.cmdKey.key());
								}
								// if waken up to terminate msgWatchdog then skip a step.
								if (quitting) {
									// Back to the loop test, which now fails, so the thread leaves
									// the loop and calls quit.
									continue;
								}


								if (oldCurrentImanCmd != null) {
									// The reply came, so the retry budget starts over for the next
									// command.
									if (oldCurrentImanCmd.done) {
										if (GlobalSettings.isDeveloperMode()) {
											System.out.println("WATCHDOG: RECEIVED " + oldCurrentImanCmd.cmdType.cmd() + " " + oldCurrentImanCmd.cmdKey.key());
										}
										ManCommWatchdogResendAttempt.set(0);
									}
									else {
										if (GlobalSettings.isDeveloperMode()) {
											System.out.println("WATCHDOG: FAILED to receive " + oldCurrentImanCmd.cmdType.cmd() + " " + oldCurrentImanCmd.cmdKey.key());
										}
										// No reply in time, so one more attempt is used up; the
										// command is still pending and is sent again on the next
										// pass.
										ManCommWatchdogResendAttempt.incrementAndGet();
										// give some time for sending and waiting for receiving...
										Thread.sleep(500);
									}
								}
								else {
									// Nothing had been sent, so no attempt is charged.
									ManCommWatchdogResendAttempt.set(0);
								}
							}
						}
						else {
							synchronized (ManCommWatchdog) {
								if (GlobalSettings.isDeveloperMode()) {
									System.out.println("WATCHDOG: going to WAIT forever ");
								}
								// The check is repeated while holding the monitor. A request
								// queued after the outer check blocks on this monitor until wait
								// releases it, so its notify is not lost and the watchdog does not
								// sleep past it.
								if (!quitting && (currentImanCmd == null || currentImanCmd.done)) {
									ManCommWatchdog.wait();
								}
							}
						}
					}
					catch (InterruptedException ex) {
						// quit
						dogRunning = false;
					}

				}
				else {
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println("WATCHDOG TIMED OUT " + oldCurrentImanCmd.cmdType.cmd() + " " + oldCurrentImanCmd.cmdKey.key());
					}

					// Retry returns true, and because the command is still not done it is sent
					// again with a fresh budget. Cancel or closing the dialog returns false and
					// ends the loop.
					dogRunning = handleNoAnswerReceivedToCmd();

					// reset attempts
					ManCommWatchdogResendAttempt.set(0);
				}

			} // while !quitting

			if (GlobalSettings.isDeveloperMode()) {
				System.out.println("WATCHDOG quitting... ");
			}

			// we have to quit anyway
			quit();
		} // run
	}, "IManWATCHDOG");


	///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 *
	 * @param descriptor the descriptor
	 */
	public CmdPortDeviceInfo(CmdPortDeviceDescriptor descriptor) {
		// Shows no startup dialog and leaves callingParent empty and viewer mode off, so
		// initWindow would find no matching parent type.
		this.descriptor = descriptor;
		this.bettyDescriptor = null;
	}

	/**
	 * Constructor
	 *
	 * @param descriptor           the descriptor
	 * @param openInViewerMode     true to open Intellecal in Viewer Mode instead
	 *                             of Control Mode
	 * @param callingParent        the parent window
	 */
	public CmdPortDeviceInfo(CmdPortDeviceDescriptor descriptor,
		BettyDeviceDescriptor bettyDescriptor,
		boolean openInViewerMode,
		AtomicReference<Window> callingParent) {

		this.openInViewerMode = openInViewerMode;
		// Copies the window now held by the caller's reference.
		this.callingParent.set(callingParent.get());
		this.descriptor = descriptor;
		this.bettyDescriptor = bettyDescriptor;

		// Shows the startup dialog at construction; the showStartupDialog call in start() then
		// finds it already present and does nothing.
		init();
	}

	///////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	///////////////////////////////////////////////////////////////////////////
	private void init() {
		showStartupDialog();
		return;
	}

	/**
	 * Ask the user whether to retry after a command got no answer
	 *
	 * @return true to retry
	 */
	private boolean handleNoAnswerReceivedToCmd() {
		// Modal, so it blocks the watchdog thread until the user answers. The debug line names
		// currentImanCmd, which may already be a newer request than the one that went unanswered.
		int result = JOptionPane.showOptionDialog(callingParent.get(),
			"<html><b>Can not communicate with IntelleCal</b>"
			+ (GlobalSettings.isDeveloperMode() ? (currentImanCmd != null ? "<br><br>DEBUG: did not receive answer for cmd: " + currentImanCmd.cmdType.cmd() + " " + currentImanCmd.cmdKey.key() : "<br><br>DEBUG: unknown watchdog error") : "")
			+ "<br><br>Press <b>Retry</b> to try again.<br>"
			+ "Press <b>Cancel</b> to close."
			+ ""
			+ "</html>",
			"IntelleCal communication",
			JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.PLAIN_MESSAGE,
			null,
			new String[]{"Retry", "Cancel"},
			"Cancel");
		// With a custom options array the return value is the chosen index: "Retry" is index 0,
		// which equals OK_OPTION. "Cancel" (1) and closing the dialog (CLOSED_OPTION, -1) both
		// give false.
		if (JOptionPane.OK_OPTION == result) {

			return true;
		}
		return false;
	}
	/**
	 * Open the IntelleCal window matching the parent's type
	 */
	public void initWindow() {
		// The order of the instanceof checks matters. A parent that implements both
		// WindowLutUploader and WindowOpener gets the LUT window, and a parent that matches none
		// of the four types gets no window.
		updateStartupDialog("Starting IntelleCal");

		if (callingParent.get() instanceof WindowLutUploader) {
			new IntelleCalContentPaneWindowLut((WindowLutUploader) callingParent.get(), this, openInViewerMode);
		}
		else if (callingParent.get() instanceof WindowOpener) {
			new IntelleCalContentPaneWindow((WindowOpener) callingParent.get(), this, openInViewerMode);
		}
		else if (callingParent.get() instanceof LutUploader) {
			new IntelleCalContentPaneLut((LutUploader) callingParent.get(), this, openInViewerMode);
		}
		else if (callingParent.get() instanceof RemoteAction) {
			new IntelleCalContentPaneDefault((RemoteAction) callingParent.get(), this, openInViewerMode);
		}

	}
	/**
	 * AssertManagerRunning
	 */
	private void assertManagerRunning() {
		// Creates the handler once and registers this object for the nine reply keys that
		// propertyChange dispatches on.
		if (descriptor != null && handlerManager == null) {
			handlerManager = new CmdPortHandlerIntelleManager(NotifyingHashMap.NotificationType.PropertyChange, descriptor);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.ManagerMode.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.LockGranted.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.LockRefused.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.LockReleased.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key(), this);
			descriptor.getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), this);
		}
		// Starts the watchdog thread when the handler is not yet connected; a Thread can be
		// started only once, so it is started only while it has never run.
		if (!handlerManager.isConnected()) {
			if (ManCommWatchdog.getState() == Thread.State.NEW) {
				ManCommWatchdog.start();
			}
			// Starts the connection on every call while the handler reports it is not connected,
			// then pauses 500 ms. An interruption during that pause is ignored.
			handlerManager.start();
			try {
				Thread.sleep(500);
			}
			catch (Throwable t) {
			}
		}
	}
	/**
	 * Queue a set man mode command for the watchdog (private helper)
	 */
	private void sendSetMode(CmdPortDeviceDescriptorMode mode)
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		// The value is the enum name in lower case; for example, Cal is sent as "cal". The request
		// is only queued here; the watchdog thread does the send.
		currentImanCmd = new ImanCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleManager.ManagerMode, mode.name().toLowerCase());
		synchronized (ManCommWatchdog) {
			ManCommWatchdog.notify();
		}
	}

	/**
	 * Queue a globallock request for the watchdog
	 */
	public void sendLockGloballockCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		// Queued with no value. The answer arrives as a LockGranted or LockRefused entry whose
		// value starts with the Globallock key and is handled by handleLock.
		currentImanCmd = new ImanCmd(CmdPortCmdType.LockAddWriteParam, CmdPortKnownCmdKeysIntelleManager.Globallock, null);
		synchronized (ManCommWatchdog) {
			ManCommWatchdog.notify();
		}
	}

	/**
	 * Release the globallock
	 */
	public void sendReleaseGloballockCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		// Sent directly, not through the watchdog, so there is no timeout and no resend.
		if (descriptor != null && handlerManager != null) {
			assertManagerRunning();
			handlerManager.send(CmdPortCmdType.LockReleaseParam, CmdPortKnownCmdKeysIntelleManager.Globallock.key(), "");
		}
	}

	/**
	 * Send set man mode cal
	 */
	public void sendSetModeToCalCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		sendSetMode(CmdPortDeviceDescriptorMode.Cal);
	}

	/**
	 * Send set man mode idle
	 */
	public void sendSetModeToIdleCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		sendSetMode(CmdPortDeviceDescriptorMode.Idle);
	}

	/**
	 * Send set man mode matte
	 */
	public void sendSetModeToMatteCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		sendSetMode(CmdPortDeviceDescriptorMode.Matte);
	}

	/**
	 * get key (private helper for gatherManagerInfo)
	 */
	private void sendPrivateGet(CmdPortCmdKey key)
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		currentImanCmd = new ImanCmd(CmdPortCmdType.Get, key, null);
		synchronized (ManCommWatchdog) {
			ManCommWatchdog.notify();
		}
	}

	/**
	 * get key
	 */
	public void sendGet(CmdPortCmdKey key)
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		// Sent directly, not through the watchdog. The stored value is cleared first so the map
		// holds no stale answer for this key while the reply is pending.
		if (descriptor != null && handlerManager != null) {
			// clear old value
			resetParamInMap(key);
			assertManagerRunning();
			handlerManager.send(CmdPortCmdType.Get, key.key(), "");
		}
	}

	/**
	 * Start View Finder UI
	 */
	public void sendStartViewFinderUiCmd()
		throws SocketException, SocketTimeoutException, UnsupportedCmdTypeException {
		if (descriptor != null && handlerManager != null) {
			assertManagerRunning();
			// Direct trigger with an empty value, with no watchdog supervision.
			handlerManager.send(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelleManager.IntelleCalTriggerViewFinderUiStart.key(), "");
		}
	}

	// WAIT DIALOG STUFF ///////////////////////////////////////////////////////
	private final Object sync = new Object();

	/**
	 * The indicator is stored as the client property "waiter" on the component, so later calls
	 * change the text of the same indicator or dispose it. Turning off when none exists does
	 * nothing.
	 */
	private void setWaiting(JComponent c, boolean on, String message) {
		SpinningDialWaitIndicator w = (SpinningDialWaitIndicator) c.getClientProperty("waiter");
		if (on) {
			if (w == null) {
				w = new SpinningDialWaitIndicator(c);
			}
			w.setText(message);
		}
		else {
			if (w != null) {
				w.dispose();
				w = null;
			}
		}
		c.putClientProperty("waiter", w);
	}

	/**
	 * Also replaces startupPanel as a side effect. DO_NOTHING_ON_CLOSE together with the empty
	 * window-listener methods means the user cannot close the dialog; only the timeout thread in
	 * showStartupDialog disposes it.
	 */
	private JDialog createStartupDialog() {
		startupPanel = new JPanel(new BorderLayout());
		JDialog dialog = new JDialog(callingParent.get());
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModal(true);
		dialog.setContentPane(startupPanel);
		dialog.setSize(350, 150);
		// The size is fixed at 350 × 150 by setting the minimum, maximum and preferred sizes to
		// the same value.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setMaximumSize(dialog.getSize());
		dialog.setPreferredSize(dialog.getSize());

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				return;
			}

			@Override
			public void windowClosed(WindowEvent e) {
				return;
			}

			@Override
			public void windowIconified(WindowEvent e) {
				return;
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				return;
			}
		});
		return dialog;
	}
	private JPanel startupPanel;
	/**
	 * Non-null from showStartupDialog until the timeout thread disposes it. A second
	 * showStartupDialog does nothing while it is set.
	 */
	private JDialog startupDialog;

	public void updateStartupDialog(String txt) {
		// A no-op when no startup dialog is up.
		if (startupDialog == null) {
			return;
		}

		setWaiting(startupPanel, true, txt);
		startupPanel.validate();
	}

	/**
	 * setVisible on a modal dialog blocks the thread that calls it, so the dialog is shown on
	 * thread a, and the caller returns at once.
	 */
	public void showStartupDialog() {
		if (startupDialog != null) {
			return;
		}

		startupDialog = createStartupDialog();
		Thread a = new Thread(new Runnable() {
			@Override
			public void run() {
				// spawn a thread to listen to quit signal or timeout
				Thread b = new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (sync) {
							try {
								// Ends after 50 s or when closeStartupDialog notifies sync,
								// whichever comes first.
								sync.wait(50000);
							}
							catch (InterruptedException ie) {
								// just force THREAD to quit
							}
						}
						// mark as done before closing
						setWaiting(startupPanel, false, "Done");
						// Disposing the modal dialog also releases thread a, which is blocked in
						// setVisible.
						startupDialog.dispose();
						startupDialog = null;
					}
				}, "IcalStartup_timeout");
				b.start();
				// mark as in progress
				setWaiting(startupPanel, true, "Connecting to IntelleCal");
				Gui.centerOnScreen(startupDialog);
				startupDialog.setVisible(true);
			}
		}, "IcalStartup");
		a.start();
	}

	public void closeStartupDialog() {
		synchronized (sync) {
			// Wakes the timeout thread in showStartupDialog early. It has an effect only if that
			// thread is already waiting on sync.
			sync.notify();
		}
	}

	// END WAIT DIALOG STUFF ///////////////////////////////////////////////////
	private void resetWatchDogForKey(CmdPortCmdKey key) {
		// Only the command the watchdog last sent is matched. A reply for any other key leaves the
		// watchdog waiting until its timeout.
		if (oldCurrentImanCmd != null && oldCurrentImanCmd.cmdKey.equals(key)) {
			oldCurrentImanCmd.done = true;
			synchronized (ManCommWatchdog) {
				ManCommWatchdog.notify();
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////
	// PROPERTY CHANGE ////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names are compared case-insensitively. Each reply key first releases the
		// watchdog if its command was pending, then either advances info gathering or runs that
		// key's handler. SipIp has no handler outside gathering, and names starting with "lock" go
		// to handleLock, which does its own watchdog release.
		System.out.println("PropChange plain: " + evt.getPropertyName() + " - " + evt.getNewValue());
		if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.ManagerMode.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
			}
			else {
				handleManMode(evt);
			}
		}
		else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
			}
			else {
				handleCalActive(evt);
			}
		}
		else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
			}
			else {
				handleCalBusy(evt);
			}
		}
		else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			}
		}
		else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
			}
			else {
				handleCalPort(evt);
			}
		}
		else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key())) {
			resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
			if (gatheringManagerInfo) {
				handleInfoGather(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
			}
			else {
				handleViewFinderActive(evt);
			}
		}
		else if (evt.getPropertyName().startsWith("lock")) {
			// lock got a feedback
			handleLock(evt);
		}
		else if (GlobalSettings.isDeveloperMode()) {
			System.out.println(
				CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
				+ "hash: " + this.hashCode()
				+ "\t ManagerStart: unused answer: " + "key=" + evt.getPropertyName() + "val=" + evt.getNewValue());
		}
	}
	/**
	 * reset param
	 */
	private void resetParamInMap(CmdPortCmdKey cmd) {
		if (descriptor != null) {
			// Writes an empty string instead of removing the key. The handlers skip empty values,
			// so this empty marker never triggers an action. It is a no-op without a descriptor.
			descriptor.getValueMap().put(cmd.key(), "");
		}
	}
	/**
	 * cal busy: start the view finder ui if not yet running
	 */
	private void handleCalBusy(PropertyChangeEvent evt) {
		// Values are expected to be Strings. Boolean.valueOf gives true only for "true" in any
		// case, so any other text counts as not busy.
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		try {
			if (!s.isEmpty()) {
				boolean busy = Boolean.valueOf(s.toLowerCase());
				if (busy) {
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t ManagerStart: received cal busy -> sending start view finder ui");
					}
					// check if view finder is already running
					if (!Boolean.valueOf(descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), "false"))) {
						sendStartViewFinderUiCmd();
					}
				}
			}
		}
		catch (SocketException ex) {
			System.err.println(ex.getMessage());
		}
		catch (SocketTimeoutException ex) {
			System.err.println(ex.getMessage());
		}
		catch (UnsupportedCmdTypeException ex) {
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * cal active: reset and get the cal port
	 */
	private void handleCalActive(PropertyChangeEvent evt) {
		// When the stored active flag is still "true", the port is cleared and queried through the
		// watchdog. Its reply reaches handleCalPort, which opens the window.
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		try {
			if (!s.isEmpty()) {
				boolean busy = Boolean.valueOf(s.toLowerCase());
				if (busy) {
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t ManagerStart: received cal active -> sending get cal/port");
					}
					// check if cal is still running
					if (Boolean.valueOf(descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), "false"))) {
						resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
						sendPrivateGet(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
					}
				}
			}
		}
		catch (SocketException ex) {
			System.err.println(ex.getMessage());
		}
		catch (SocketTimeoutException ex) {
			System.err.println(ex.getMessage());
		}
		catch (UnsupportedCmdTypeException ex) {
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * View Finder application running
	 */
	private void handleViewFinderActive(PropertyChangeEvent evt) {
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		try {
			if (!s.isEmpty()) {
				boolean vfActive = Boolean.valueOf(s.toLowerCase());
				if (vfActive) {
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t ManagerStart: received view finder active -> TODO");
					}
					if (!Boolean.valueOf(descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), "false"))) {
						// starting the view finder is handled by handleCalBusy
					}
				}
			}
		}
		catch (Throwable ex) {
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * cal port received: open the window
	 */
	private void handleCalPort(PropertyChangeEvent evt) {
		// Any non-empty port value opens the window; the port text itself is used only in the log
		// line.
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		try {
			if (!s.isEmpty()) {
				if (GlobalSettings.isDeveloperMode()) {
					System.out.println(
						CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
						+ "hash: " + this.hashCode()
						+ "\t ManagerStart: received cal port(=" + s + ")-> calling init window");
				}
				initWindow();
			}
		}
		catch (Throwable ex) {
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * handle manmode (after lock)
	 */
	private void handleManMode(PropertyChangeEvent evt) {
		// Idle leads to a set-mode-to-cal request, whose reply comes back here as Cal. Cal leads
		// to a query of IntelleCalActive. Matte, other modes and strings getByString does not
		// recognize are ignored.
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		try {
			if (!s.isEmpty()) {
				CmdPortDeviceDescriptorMode manmode = CmdPortDeviceDescriptorMode.getByString(s);
				if (manmode != null) {
					switch (manmode) {
						case Matte:
							break;
						case Cal:
							if (GlobalSettings.isDeveloperMode()) {
								System.out.println(
									CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
									+ "hash: " + this.hashCode()
									+ "\t ManagerStart: received mode cal -> sending get cal/isactive");
							}
							// reset to foil any possible stuck values...
							resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
							sendPrivateGet(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
							break;
						case Idle:
							if (GlobalSettings.isDeveloperMode()) {
								System.out.println(
									CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
									+ "hash: " + this.hashCode()
									+ "\t ManagerStart: received mode idle -> sending set mode to cal");
							}
							sendSetModeToCalCmd();
							break;
						default:
							// nothing to do
							break;
					}
				}
			}
		}
		catch (SocketException ex) {
			System.err.println(ex.getMessage());
		}
		catch (SocketTimeoutException ex) {
			System.err.println(ex.getMessage());
		}
		catch (UnsupportedCmdTypeException ex) {
			System.err.println(ex.getMessage());
		}
	}
	/**
	 * lock (private)
	 */
	private void handleLock(PropertyChangeEvent evt) {
		// Only replies whose value starts with the Globallock key are handled, so lock answers
		// about other parameters are ignored. Granted and refused both start info gathering, with
		// different key lists; released closes the manager link on a new thread.
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String) o;
		if (!s.isEmpty()) {
			if (s.startsWith(CmdPortKnownCmdKeysIntelleManager.Globallock.key())) {
				if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.LockGranted.key())) {
					resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.Globallock);
					managerLockSuccess = true;
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t ManagerStart: globallock granted -> gathering manager info");
					}
					gatherManagerInfo();
				}
				else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.LockRefused.key())) {
					resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.Globallock);
					managerLockSuccess = false;
					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t" + "newVal: " + evt.getNewValue()
							+ "\t ManagerStart: globallock refused -> gathering manager info");
					}
					gatherManagerInfo();
				}
				else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleManager.LockReleased.key())) {

					if (GlobalSettings.isDeveloperMode()) {
						System.out.println(
							CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
							+ "hash: " + this.hashCode()
							+ "\t" + "newVal: " + evt.getNewValue()
							+ "\t ManagerStart: globallock released -> sending closing manager comm");
					}
					resetWatchDogForKey(CmdPortKnownCmdKeysIntelleManager.Globallock);
					Thread a = new Thread(new Runnable() {
						@Override
						public void run() {
							closeManager();
						}
					}, "IManComm_Closer");
					a.start();
				}
			}
		}

	}
	/**
	 * With the lock granted, ManagerMode is left out here because handleInfoGather queries it at
	 * the end, when gatheringManagerInfo is already false, so its reply goes to handleManMode.
	 * With the lock refused, ManagerMode is queried first so it can be shown in the status dialog.
	 */
	private void gatherManagerInfo() {
		gatheringManagerInfo = true;
		if (managerLockSuccess) {
			infoToGetList.clear();
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
		}
		else {
			infoToGetList.clear();
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
			infoToGetList.add(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
		}



		if (!infoToGetList.isEmpty()) {
			CmdPortCmdKey tmp = infoToGetList.getFirst();
			if (tmp != null) {
				try {
					sendPrivateGet(tmp);
				}
				catch (Throwable t) {
					System.err.println(t.getMessage());
					// A failed first request ends gathering at once through the null path.
					handleInfoGather(null);
				}
			}
		}
	}
	/**
	 * Example with the lock granted: the list is [Active, Busy, SipIp, Port, ViewFinder]. The
	 * Active reply removes Active and queries Busy, and so on. After the ViewFinder reply the list
	 * is empty, gathering stops and ManagerMode is queried. A null type skips straight to the end
	 * branch.
	 */
	private void handleInfoGather(CmdPortCmdKey type) {
		infoToGetList.remove(type);
		if (type != null && !infoToGetList.isEmpty()) {
			CmdPortCmdKey tmp = infoToGetList.getFirst();
			if (tmp != null) {
				try {
					sendPrivateGet(tmp);
				}
				catch (Throwable t) {
					System.err.println(t.getMessage());
					handleInfoGather(null);
				}
			}
		}
		else {
			// From here on, replies for the info keys go to their own handlers in propertyChange.
			gatheringManagerInfo = false;
			if (managerLockSuccess) {
				try {
					sendPrivateGet(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
				}
				catch (Throwable t) {
					System.err.println(t.getMessage());
					handleInfoGather(null);
				}
			}
			else {
				// The lock was refused, so the collected state is shown to the user rather than
				// acted on.
				checkToCloseManagerComm();
			}
		}
	}
	private void checkToCloseManagerComm() {
		// Runs on its own thread, so the blocking JOptionPane calls below do not hold up the
		// thread that delivered the reply.
		Thread a = new Thread(new Runnable() {
			@Override
			public void run() {
				// Values read after gathering. Defaults ("Idle", false, "<unknown>") apply to keys
				// that never got an answer.
				String mode = descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.ManagerMode.key(), "Idle");
				boolean calActive = descriptor.getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), false);
				String calSip = descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp.key(), "<unknown>");
				boolean calBusy = descriptor.getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), false);
				descriptor.getValueMap().getStringVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort.key(), "<unknown>");
				boolean vfxActive = descriptor.getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), false);

				String manState = "<html>The reason might be that the "
					+ "IntellePC is in use by another application."
					+ "<br><br>Current IntelleManager settings are:<blockquote>"
					+ "- IntelleManager mode: " + mode + "<br>"
					+ "- " + "IntelleCal:<blockquote>"
					+ "- " + (calActive ? "running" : "not started") + "<br>"
					+ "- " + (calBusy ? "calibrating" : "waiting for Sip connection") + "<br>"
					+ "- " + "least connected Sip: " + calSip + "</blockquote>"
					+ "- " + "View Finder application: " + (vfxActive ? "running" : "not started") + "</blockquote>";

				// modality in swing is a mess!
				if (calActive) {
					// IntelleCal is already running under another owner, so only viewer mode is
					// offered. If viewer mode was requested up front, the window opens without
					// asking.
					if (openInViewerMode) {
						// in this state we are able to start the dialog in viewer mode
						initWindow();
					}
					else {
						int result = JOptionPane.showOptionDialog((Component) callingParent.get(),
							manState
							+ "<br><br>Press <b>Open in Viewer Mode</b> to"
							+ " open an IntelleCal Control in Viewer Mode<br>"
							+ "with the current Sip address (" + descriptor.getIpAddress() + ")."
							+ "<br><br>Press <b>Cancel</b> to close this "
							+ "info box."
							+ "</html>",
							"Can not connect to IntelleManager",
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							new String[]{"Open in Viewer Mode", "Cancel"},
							"Open in Viewer Mode");
						// "Open in Viewer Mode" is option index 0, which equals OK_OPTION.
						// "Cancel" and closing the dialog both close the manager link.
						if (JOptionPane.OK_OPTION == result) {
							openInViewerMode = true;
							initWindow();
						}
						else {
							closeManager();
						}
					}
				}
				else {
					// Without a running IntelleCal there is nothing to view, so the user is
					// informed and the manager link is closed.
					JOptionPane.showMessageDialog((Component) callingParent.get(),
						manState + "</html>",
						"Can not connect to IntelleManager",
						JOptionPane.INFORMATION_MESSAGE);

					closeManager();
				}
			}
		}, "IManComm_Closer");
		a.start();
	}
	/**
	 * close manager (helper)
	 */
	private void closeManager() {
		if (GlobalSettings.isDeveloperMode()) {
			System.out.println(
				CmdPortKnownCmdKeysIntelleManager.msgCnt.incrementAndGet() + ".\t"
				+ "hash: " + this.hashCode()
				+ "\t ManagerStart: globallock released -> quitting manager comm");
		}
		// handlerManager stays set if quit throws.
		if (handlerManager != null) {
			try {
				handlerManager.quit();
				handlerManager = null;
			}
			catch (Throwable ex) {
				System.err.println("Error while closing IntelleManagerCommunicator");
			}
		}
		// Clears the same eleven reply keys that start() clears, then detaches every listener from
		// the value map. No further replies reach this object until assertManagerRunning registers
		// it again.
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockGranted);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockRefused);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockReleased);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.Globallock);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalTriggerViewFinderUiStart);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
		resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);
		descriptor.getValueMap().removePropertyChangeListeners();
	}

	/**
	 *
	 * @return true if handler did not exist and was newly created
	 */
	public boolean startCmdPortHandlerIntelleCal() {
		// Creates the handler only once, but calls start on every invocation, including for an
		// existing handler.
		boolean newHandler = false;
		if (handlerCal == null) {
			handlerCal = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, descriptor);
			newHandler = true;
		}
		handlerCal.start();
		inUse = true;
		return newHandler;
	}

	/**
	 * Start the manager communication and request the globallock
	 */
	public boolean start() {
		// Returns false only when there is no descriptor. Send errors are swallowed, so true means
		// only that the attempt was made.
		if (descriptor == null) {
			return false;
		}

		showStartupDialog();
		try {
			// Must come first: it creates handlerManager and starts the watchdog, and
			// ImanCmd.sendCmd sends nothing while handlerManager is null.
			assertManagerRunning();
			// Clears answers left from an earlier session so an old lock or mode value is not
			// taken as a reply to this one.
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.ManagerMode);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockGranted);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockRefused);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.LockReleased);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.Globallock);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalPort);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalTriggerViewFinderUiStart);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive);
			resetParamInMap(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive);

			// send lock
			sendLockGloballockCmd();
		}
		catch (SocketException ex) {
		}
		catch (SocketTimeoutException ex) {
		}
		catch (UnsupportedCmdTypeException ex) {
		}
		return true;
	}

	/**
	 * Quit
	 *
	 */
	@Override
	public void quit() {
		// Makes quit idempotent. This matters because the watchdog calls quit after its loop ends,
		// including when quit itself woke it.
		if (quitting) {
			return;
		}
		closeStartupDialog();

		// Set before the notify so the woken watchdog sees it and exits. Clearing currentImanCmd
		// stops any further sends.
		quitting = true;
		currentImanCmd = null;
		inUse = false;
		// end msgWatchdog
		synchronized (ManCommWatchdog) {
			ManCommWatchdog.notify();
		}
		try {
			// The lock release must go out while handlerManager still exists, so it comes before
			// the handlers are quit. Each shutdown step has its own try so one failure does not
			// skip the rest.
			sendReleaseGloballockCmd();
		}
		catch (Throwable ex) {
			System.err.println("Exception in " + CmdPortDeviceInfo.class.getSimpleName() + " while trying to release manager lock");
		}
		// quit cal communicator
		try {
			if (handlerCal != null) {
				handlerCal.quit();
				handlerCal = null;
			}
		}
		catch (Throwable ex) {
			System.err.println("Exception in " + CmdPortDeviceInfo.class.getSimpleName() + " while trying to quit cal handler");
		}
		// quit manager
		try {
			if (handlerManager != null) {
				handlerManager.quit();
				handlerManager = null;
			}
		}
		catch (Throwable ex) {
			System.err.println("Exception in " + CmdPortDeviceInfo.class.getSimpleName() + " while trying to quit manager handler");
		}
	}

	/**
	 * To String
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		// Example: "IntelleCal PC @<pc ip> connected to <devicename> (@<sip ip>)". Without a
		// device name only the Sip IP follows "connected to", and without a Betty descriptor
		// nothing follows it.
		String ipICPC = "IntelleCal PC @".concat(descriptor.getIpAddress()).concat(" connected to ");
		String ipSip = bettyDescriptor != null ? bettyDescriptor.getIPString() : "";
		String nameSip = bettyDescriptor != null ? bettyDescriptor.getBettyExtra("devicename") : null;
		return ipICPC.concat((nameSip == null) ? ipSip : nameSip.concat((" (@".concat(ipSip)).concat(")")));
	}
	/**
	 * is connected
	 *
	 * @return boolean
	 */
	public boolean isICalConnected() {
		// False until startCmdPortHandlerIntelleCal has created the handler, and again after quit.
		if (handlerCal == null) {
			return false;
		}
		return handlerCal.isConnected();
	}
	/**
	 * Get Ip String
	 *
	 * @return {@code String}
	 */
	public String getIpString() {
		if (descriptor == null) {
			// An empty string stands for no descriptor.
			return "";
		}
		return descriptor.getIpAddress();
	}
	/**
	 * getCmdPortDescriptor
	 */
	public CmdPortDeviceDescriptor getCmdPortDescriptor() {
		return descriptor;
	}
	/**
	 * get BettyDeviceDescriptor
	 */
	public BettyDeviceDescriptor getBettyDescriptor() {
		return bettyDescriptor;
	}
	/**
	 * set BettyDeviceDescriptor
	 */
	public void setBettyDescriptor(BettyDeviceDescriptor bettyDescriptor) {
		this.bettyDescriptor = bettyDescriptor;
	}
	/**
	 * get cal handler
	 */
	public CmdPortHandlerIntelleCal getICalHandler() {
		// Null before startCmdPortHandlerIntelleCal and after quit.
		return handlerCal;
	}
	/**
	 * get man handler
	 */
	public CmdPortHandlerIntelleManager getIManagerHandler() {
		// Null before start() and after closeManager or quit.
		return handlerManager;
	}
}
