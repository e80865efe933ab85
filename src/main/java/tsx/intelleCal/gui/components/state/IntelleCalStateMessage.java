/*
 * Shows calibration state feedback in two stacked labels: one for progress and info text, and one
 * for warnings and errors. setSetupState maps each IntelleCalState to a message kind, a title and
 * the state's default text, and decideForVisualization routes that kind to a label or, for
 * confirmations, to a modal dialog. A confirmation dialog, once dismissed, sends a confirm trigger
 * to the device on a background thread. A separate wait cycle pairs a state with a message from
 * the device: MultiParamUpdateHandler collects both values and wakes a worker thread, which then
 * shows the device's text or the state's default.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.cmdPort.helpers.Utils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalStateMessage extends IntelleCalComponent {

	/**
	 * Property name under which the device reports its current message text; it is also a key in
	 * the handler's value map.
	 */
	private static final String ICalMsg = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalMessage.key();

	/**
	 * Local key used only inside msgWaiter to record that a state arrived; it is never sent to the
	 * device.
	 */
	private static final String ICalState = "state";

	private enum MsgType {
		
		Info,
		Warning,
		Error,
		Confirm
	}

	/**
	 * Error text is dark red on a transparent label, while warnings use black text on the label's
	 * opaque light-yellow background.
	 */
	private static final Color ErrorLabelErrColor = new Color(153, 0, 0);

	private static final Color ErrorLabelWarnColor = new Color(0, 0, 0);

	/**
	 * Collects the values of a fixed set of parameters and notifies the sync
	 * object once every parameter has been received.
	 */
	public class MultiParamUpdateHandler {
		/**
		 * bluePrint holds the expected keys, and paramMap stores the first value received for each
		 * of them. paramlock guards paramMap, and syncObj is notified when the set is complete.
		 */
		private final List<String> bluePrint;
		private final Map<String, String> paramMap;
		private final Object paramlock = new Object();
		private final Object syncObj;

		/**
		 * A null blueprint becomes an empty list, so done() is true from the start and put() never
		 * stores anything.
		 */
		public MultiParamUpdateHandler(List<String> bluePrint, Object syncObj) {
			this.syncObj = syncObj;
			this.bluePrint = bluePrint == null ? new ArrayList<>() : bluePrint;
			paramMap = new HashMap<>();
		}

		/**
		 * Returns a copy so callers can read it after the lock is released. The caller must hold
		 * paramlock.
		 */
		private Map<String, String> get() {
			Map<String, String> tmp = new HashMap<>();
			tmp.putAll(paramMap);
			return tmp;
		}

		private boolean done() {
			return paramMap.size() == bluePrint.size();
		}

		/**
		 * Keys outside the blueprint are ignored, and only the first value for a key is kept. When
		 * the last expected key arrives, one thread waiting on syncObj is woken; for example, with
		 * a blueprint of message and state, the second of the two puts triggers the notify.
		 */
		public void put(String param, String value) {
			synchronized (paramlock) {
				if (bluePrint.contains(param) && !paramMap.containsKey(param)) {
					paramMap.put(param, value);
					if (done()) {
						synchronized (syncObj) {
							syncObj.notify();
						}
					}
				}
			}
		}

		/**
		 * Returns a snapshot, so later puts or resets do not change the map the caller holds.
		 */
		public Map<String, String> getMap() {
			synchronized (paramlock) {
				return get();
			}
		}

		/**
		 * Clears collected values but keeps the blueprint, so the same handler can serve the next
		 * cycle.
		 */
		public void reset() {
			synchronized (paramlock) {
				paramMap.clear();
			}
		}

		public boolean isDone() {
			synchronized (paramlock) {
				return done();
			}
		}
	}

	/**
	 * Monitor shared by msgWaiter's notify and the worker thread's timed wait in
	 * doMultiParamUpdate.
	 */
	private final Object multiUpSync = new Object();
	/**
	 * True while a wait cycle is running. propertyChange forwards device messages only while it is
	 * set, and compareAndSet in newMultiUpdate lets only one worker start at a time.
	 */
	private final AtomicBoolean newMsgWaiterCycle = new AtomicBoolean(false);

	/**
	 * Complete once both the device message and the state have been put.
	 */
	private final MultiParamUpdateHandler msgWaiter = new MultiParamUpdateHandler(new ArrayList<String>() {
		{
			add(ICalMsg);
			add(ICalState);
		}
	}, multiUpSync);

	private JLabel currentMsgLabel;
	private JLabel errorMsgLabel;

	/**
	 * initComponents must run before init, because init writes to the label that initComponents
	 * creates.
	 */
	public IntelleCalStateMessage() {
		super(IntelleCalComponentMode.Label, null, "Info", null);
		initComponents();
		init();
	}

	
	private void init() {
		currentMsgLabel.setText("");
	}

	/**
	 * Returns a new empty list on each call, so this component declares no command keys of its
	 * own.
	 */
	@Override
	protected final List<String> getKnownCmdKeys() {
		return new ArrayList<>();
	}

	@Override
	protected void addWatchesToHandler() {
	}

	@Override
	protected void addTriggersToHandler() {
	}

	@Override
	protected void removeWatchesFromHandler() {
	}

	@Override
	protected void applyCmdPortDeviceInfo() {
	}

	@Override
	protected void applyGuiMode() {
	}

	@Override
	public void applyLock(String lockName) {
	}

	@Override
	public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
	}

	@Override
	public void enableInnerComps(boolean enable) {
	}

	@Override
	public void enableComponent(boolean enable) {
	}

	@Override
	public void applyDisconnect() {
	}

	/**
	 * A null message leaves the label unchanged; an empty string blanks it, which is how other
	 * states clear a shown error.
	 */
	private void showErrorMsg(String msg) {
		if (msg == null) {
			return;
		}
		errorMsgLabel.setForeground(ErrorLabelErrColor);
		errorMsgLabel.setOpaque(false);
		errorMsgLabel.setText(msg);
	}

	/**
	 * Making the label opaque shows the light-yellow background set in initComponents behind the
	 * warning text.
	 */
	private void showWarningMsg(String msg) {
		if (msg == null) {
			return;
		}
		errorMsgLabel.setOpaque(true);
		errorMsgLabel.setForeground(ErrorLabelWarnColor);
		errorMsgLabel.setText(msg);
	}

	/**
	 * Info text goes to the upper label and leaves the warning or error label as it is.
	 */
	private void showInfoMsg(String msg) {
		if (msg == null) {
			return;
		}
		currentMsgLabel.setText(msg);
	}

	/**
	 * Reads the device message from the handler's value map, strips quotation marks and then
	 * blanks the stored value so the same text is not picked up twice. If there is no handler or
	 * no text, the fallback is returned.
	 */
	private String getIcalMsg(String fallback) {
		String s = fallback;
		if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
			String tmp = cmdPortDeviceInfo.getICalHandler()
					.getValueMap()
					.getStringVal(ICalMsg, "");
			if (tmp != null && !tmp.isEmpty()) {
				s = Utils.removeQuotationMarks(tmp);
				cmdPortDeviceInfo.getICalHandler()
						.getValueMap()
						.put(ICalMsg, "");
			}
		}
		return s;
	}

	/**
	 * Info, Warning and Error each go to a label, while Confirm may open a modal dialog.
	 */
	private void decideForVisualization(MsgType msgType, String title, String msg) {
		switch (msgType) {
		case Info:
			showInfoMsg(msg);
			break;
		case Warning:
			showWarningMsg(msg);
			break;
		case Error:
			showErrorMsg(msg);
			break;
		case Confirm:
			// A dialog appears only outside operator mode and outside viewer mode; otherwise the
			// text is shown as plain info and no trigger is sent.
			if (!inOperatorMode && !guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				showOkDialog(msgType, title, msg);
			} else {
				showInfoMsg(msg);
				return;
			}
			break;
		}
	}

	/**
	 * Info and Warning open a Retry or Continue choice, and Error opens a plain OK dialog. Confirm
	 * has no case here, so it does nothing.
	 */
	private void decideForDialog(MsgType msgType, String title, String msg) {
		switch (msgType) {
		case Info:
		case Warning:
			showRetryDialog(title, msg);
			break;
		case Error:
			showOkDialog(msgType, title, msg);
			break;
		}
	}

	/**
	 * showMessageDialog blocks until the user closes it, so for Confirm the trigger is sent only
	 * after the user has acknowledged the text.
	 */
	private void showOkDialog(MsgType msgType, String title, String msg) {
		JOptionPane.showMessageDialog(this, Utils.removeQuotationMarks(msg), title, JOptionPane.PLAIN_MESSAGE);
		switch (msgType) {
		case Confirm:
			sendThreadCmd(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelle.PnTriggerConfirm.key(), "true");
			break;
		default:
			break;
		}
	}

	/**
	 * Continue is the preselected option; the index of the chosen button is not read.
	 */
	private void showRetryDialog(String title, String msg) {
		Object[] options = { "Retry", "Continue" };
		JOptionPane.showOptionDialog(this, Utils.removeQuotationMarks(msg), title, JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[1]);
	}

	/**
	 * sendCmd runs on a new thread, so the caller does not wait for it. Any Throwable is caught
	 * and reported on stderr with the command and key.
	 */
	private void sendThreadCmd(CmdPortCmdType cmd, String key, String val) {
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sendCmd(cmd, key, val);
				} catch (Throwable e) {
					System.err.println("Exception " + IntelleCalStateMessage.class.getCanonicalName()
							+ "while trying to send cmd: " + cmd.cmd() + " - key: " + key);
				}
			}
		});
		sender.start();
	}

	/**
	 * Runs the end of a wait cycle on its own thread: it waits for msgWaiter, shows the collected
	 * message, then closes the cycle.
	 */
	private void doMultiParamUpdate(final IntelleCalState ics) {
		Thread up = new Thread(new Runnable() {
			@Override
			public void run() {

				// wait until all expected parameters arrived or the timeout elapsed
				synchronized (multiUpSync) {
					try {
						// Returns early when msgWaiter notifies that both values are in; otherwise
						// it continues after 1500 ms with whatever has been collected.
						multiUpSync.wait(1500);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				switch (ics) {
				case ICS_LOOKUP_WARNING:
				case ICS_MATCHING_ZOOM_WARNING:
				case ICS_MATCHING_BACKGROUND_WARNING:
				case ICS_MATCHING_FOREGROUND_WARNING: {

					// If no device message arrived in time, or it arrived empty, the state's
					// default text is shown instead.
					String msg = msgWaiter.getMap()
							.get(ICalMsg);

					if (msg == null || msg.isEmpty()) {
						msg = ics.defaultStateMsg();
					}
					decideForVisualization(MsgType.Warning, "Warning Message", Utils.removeQuotationMarks(msg));
				}
					break;
				case ICS_CAL_EMPTY:
				case ICS_CALIBRATION_ABORTED:
				case ICS_RIG_ERROR:
				case ICS_CAL_ERROR:
				case ICS_COM_ERROR:
				case ICS_LUT_UPLOAD_ERROR:
				case ICS_LIC_ERROR: {
					String msg = msgWaiter.getMap()
							.get(ICalMsg);
					if (msg == null || msg.isEmpty()) {
						msg = ics.defaultStateMsg();
					}
					decideForVisualization(MsgType.Error, "Error Message", Utils.removeQuotationMarks(msg));
				}
					break;
				default:
					break;
				}

				// Clearing the flag lets the next newMultiUpdate start a cycle, and blanking the
				// stored message keeps stale text out of it.
				newMsgWaiterCycle.set(false);
				if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
					cmdPortDeviceInfo.getICalHandler()
							.getValueMap()
							.put(ICalMsg, "");
				}
			}
		});
		up.start();
	}

	/**
	 * The state is put only after the worker thread has started, and the device is then asked for
	 * its message. If a cycle is already running, this call only clears the values collected so
	 * far.
	 */
	private void newMultiUpdate(IntelleCalState ics) {
		msgWaiter.reset();
		if (newMsgWaiterCycle.compareAndSet(false, true)) {
			doMultiParamUpdate(ics);
			msgWaiter.put(ICalState, ics.name());
			if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
				sendThreadCmd(CmdPortCmdType.Get, ICalMsg, "");
			}
		}
	}

	/**
	 * Detaches the error-response listener from the handler before the base class shuts down.
	 */
	@Override
	public void quit() {
		if (cmdPortDeviceInfo != null && cmdPortDeviceInfo.getICalHandler() != null) {
			cmdPortDeviceInfo.getICalHandler()
					.removeCommunicatorPropListener("errorResponse", this);
		}
		super.quit();
	}

	/**
	 * A device message is recorded only during an active wait cycle, so messages arriving at other
	 * times are dropped.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt.getPropertyName()
				.equalsIgnoreCase(ICalMsg)) {
			if (newMsgWaiterCycle.get()) {
				msgWaiter.put(ICalMsg, (String) evt.getNewValue());
			}
		} else if (evt.getPropertyName()
				.equalsIgnoreCase("errorResponse")) {
		}
	}

	/**
	 * Always shown as info in the upper label; the title is unused for that kind.
	 */
	public void setPlainMsg(String msg) {
		decideForVisualization(MsgType.Info, "", msg);
	}

	/**
	 * Uses only each state's default text; the device's own message is not requested here.
	 */
	public void setSetupState(IntelleCalState ics) {
		switch (ics) {
		// ----Warnings ------------------
		case ICS_LOOKUP_WARNING:
		case ICS_MATCHING_ZOOM_WARNING:
		case ICS_MATCHING_BACKGROUND_WARNING:
		case ICS_MATCHING_FOREGROUND_WARNING:
		case ICS_CALIBRATION_ABORTED:
			decideForVisualization(MsgType.Warning, "Warning Message", ics.defaultStateMsg());
			break;
		// ----Errors ----
		case ICS_CAL_EMPTY:
		case ICS_RIG_ERROR:
		case ICS_CAL_ERROR:
		case ICS_COM_ERROR:
		case ICS_LUT_UPLOAD_ERROR:
		case ICS_LIC_ERROR:
			decideForVisualization(MsgType.Error, "Error Message", ics.defaultStateMsg());
			break;
		// ----Confirm Dialogs ---------------------
		case ICS_CONFIRM_CHART_REMOVAL:
			// Repeats the mode check in decideForVisualization so that the info fallback gets the
			// title Information.
			if (!inOperatorMode && !guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				decideForVisualization(MsgType.Confirm, "Confirm...", ics.defaultStateMsg());
			} else {
				decideForVisualization(MsgType.Info, "Information", ics.defaultStateMsg());
				return;
			}
			break;
		case ICS_LOOKUP:
		case ICS_MATCHING_ZOOM:
		case ICS_MATCHING_BACKGROUND:
		case ICS_MATCHING_FOREGROUND:
		case ICS_OPTIMIZING_IRIS:
		case ICS_UPLOADING_LUTS:
			decideForVisualization(MsgType.Info, "Information", ics.defaultStateMsg());
			// Entering a progress state clears any warning or error left from an earlier state.
			showErrorMsg("");
			break;
		case ICS_TELE_ROI_WARNING:
		case ICS_WIDE_ROI_WARNING:
			decideForVisualization(MsgType.Error, "Error Message", ics.defaultStateMsg());
			break;
		case ICS_DEFINE_TELE_END:
		case ICS_DEFINE_BACKGROUND:
		case ICS_DEFINE_FOREGROUND:
		case ICS_DEFINE_ROI_AT_TELE_END:
		case ICS_DEFINE_ROI_AT_WIDE_END:
		case ICS_SETUP_COMPLETE:
			decideForVisualization(MsgType.Info, "Information", ics.defaultStateMsg());
			showErrorMsg("");
			break;
		// Any state not listed blanks both labels.
		default:
			currentMsgLabel.setText("");
			showErrorMsg("");
			break;
		}
	}
	
	@Override
	public void applyExpertMode() {
	}

	/**
	 * Places the two labels in GridBag rows 0 and 1. Each stretches across the full width, with
	 * 5-pixel spacing between them.
	 */
	private void initComponents() {
		currentMsgLabel = new JLabel();
		errorMsgLabel = new JLabel();

		setLayout(new GridBagLayout());

		currentMsgLabel.setFont(currentMsgLabel.getFont()
				.deriveFont(currentMsgLabel.getFont()
						.getSize() + 2f));
		currentMsgLabel.setText(" ");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		add(currentMsgLabel, gridBagConstraints);

		// This background is visible only while the label is opaque, which showWarningMsg sets and
		// showErrorMsg unsets.
		errorMsgLabel.setBackground(new Color(255, 255, 153));
		errorMsgLabel.setFont(errorMsgLabel.getFont()
				.deriveFont(errorMsgLabel.getFont()
						.getStyle()
						| java.awt.Font.BOLD, errorMsgLabel.getFont()
						.getSize() + 1));
		errorMsgLabel.setForeground(new Color(153, 0, 0));
		errorMsgLabel.setText(" ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		add(errorMsgLabel, gridBagConstraints);
	}

}
