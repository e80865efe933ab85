/*
 * Drives the calibration setup GUI from values that arrive on the calibration handler's value map
 * over the command port. propertyChange receives the notifications. State numbers go through
 * cleanValueMode and changeStep, which update the step components, calibration controls, progress
 * and message panels. Lock replies go through handleLock, which settles control versus viewer mode
 * and operator mode. The setters must wire every panel and setCmdPortDeviceInfo must register
 * listeners before notifications arrive, and quit undoes that registration and releases the group
 * lock. Component updates share currentStep, guimode, calLockSate and connected, and are
 * serialised on the lock object.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleManager;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.RailControlColored;
import com.j3d.hardware.shuttlepro.ShuttlePro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.defs.ValueMode;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupDialog;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupPanel;
import tsx.intelleCal.gui.components.setup.IntelleCalSetupSipConnection;
import tsx.intelleCal.gui.components.state.IntelleCalCalibControls;
import tsx.intelleCal.gui.components.state.IntelleCalCalibProgress;
import tsx.intelleCal.gui.components.state.IntelleCalStateMessage;
import tsx.intelleCal.gui.window.IntelleCalContentPane;

public class IntelleCalSetupStateHandler implements PropertyChangeListener, ValueMode.ValueModeDecoder, Shutdown, ExpertModeCapable, ApplicationSettings.GlobalSettingsUpdatable, Observer {

	/**
	 * Static, so the expert flag is shared by every handler instance in the JVM; applyExpertMode
	 * refreshes it from the global settings.
	 */
	private static final AtomicBoolean isExpert = new AtomicBoolean(false);
	/**
	 * Attached to the content pane's grab/release control button in setContentPane and detached
	 * again in quit.
	 */
	private final ActionListener grabReleasContolBtnActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			grabReleasControl(e);
		}
	};
	/**
	 * One component per setup step; the step-switching methods look components up here and do not
	 * check for null, so putStep must have registered every step before state changes arrive.
	 */
	private final EnumMap<IntelleCalSetupGroupSteps, IntelleCalComponent> setupStepMap = new EnumMap<IntelleCalSetupGroupSteps, IntelleCalComponent>(IntelleCalSetupGroupSteps.class);
	/**
	 * Guards the batch updates of the step components and panels, while propertyChange itself
	 * synchronizes on the handler instance.
	 */
	private final Object lock = new Object();
	/**
	 * Each key gets this handler as a property listener in initCmdPropListener and loses it in
	 * quit; PnInOperatorMode is absent and is instead listened to one reply at a time by
	 * switchOperatorMode.
	 */
	private final List<String> knownCmdKeys = new ArrayList<String>(){{
		add(CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key());
		add(CmdPortKnownCmdKeysIntelle.LockGranted.key());
		add(CmdPortKnownCmdKeysIntelle.LockRefused.key());
		add(CmdPortKnownCmdKeysIntelle.LockReleased.key());
		add(CmdPortKnownCmdKeysIntelle.LockExpired.key());
		add(CmdPortKnownCmdKeysIntelle.LockTimeout.key());
		add(CmdPortKnownCmdKeysIntelle.LockAllowBorrowSuccess.key());
		add(CmdPortKnownCmdKeysIntelle.LockAllowBorrowed.key());
		add(CmdPortKnownCmdKeysIntelle.LockBorrowSuccess.key());
		add(CmdPortKnownCmdKeysIntelle.LockBorrowRefused.key());
		add(CmdPortKnownCmdKeysIntelle.LockAllowBorrowReturned.key());
	}};
	/**
	 * Connected is both the initial step and the step applyDisconnect falls back to; while it is
	 * current, applyExpertMode does not rework the step states.
	 */
	private volatile IntelleCalSetupGroupSteps currentStep = IntelleCalSetupGroupSteps.Connected;
	private volatile IntelleCalContentPane.GuiMode guimode = IntelleCalContentPane.GuiMode.ControlMode;
	private volatile boolean connected = false;
	private volatile boolean inOperatorMode = false;

	/**
	 * Local record of the last lock reply, used by handleLock to tell a refused borrow attempt
	 * apart from a fresh lock and to skip duplicate replies.
	 */
	private enum CalLockState {
		lockgranted,
		lockrefused,
		lockreleased,
		lockallowborrow,
		lockallowborrowed,
		lockborrowsuccess,
		lockborrowrefused,
		lockexpired,
		locktimeout
	}

	private volatile CalLockState calLockSate = CalLockState.lockreleased;
	/**
	 * Rail that the jog-wheel value actions move; it is replaced by the focused rail when it loses
	 * spinner focus or is disabled.
	 */
	private volatile RailControlColored selectedRail = null;
	/**
	 * True for about 800 ms after a disconnect, during which changeStep drops incoming states.
	 */
	private volatile boolean waitAfterDisconn = false;
	private final boolean openInViewerMode;
	/**
	 * Set when a disconnect-type state arrives while connected, so the next setup state resets the
	 * elapsed time once.
	 */
	private boolean reconnect = false;
	private boolean calibStarted = false;
	/**
	 * Cleared by the first calibrating or setup-definition state; until then completion does not
	 * trigger the remote action, and checkToClose does not close the window.
	 */
	private boolean startUp = true;
	
	private IntelleCalStatusBar sbar;
	private IntelleCalSetupPanel setupPanel;
	private IntelleCalContentPane contentPanel;
	private IntelleCalCalibControls calibControls;
	private IntelleCalCalibProgress calibProgress;
	private IntelleCalStateMessage msg;
	private CmdPortDeviceInfo info;
	private RoiHandler roiHandler;

	/**
	 * Bounds for the rail step-size doubling and halving in incStep and decStep.
	 */
	private static final int MAX_STEP = 1024;
	private static final int MIN_STEP = 1;

	/**
	 * Viewer mode starts in operator mode. No setup panel exists yet, so init does nothing here;
	 * setSetupPanel calls it again.
	 */
	public IntelleCalSetupStateHandler(boolean openInViewerMode) {
		this.openInViewerMode = openInViewerMode;
		guimode = this.openInViewerMode ? IntelleCalContentPane.GuiMode.ViewerMode : IntelleCalContentPane.GuiMode.ControlMode;
		inOperatorMode = this.openInViewerMode;
		init();
	}

	private void init() {
		if (setupPanel != null) {
			applyExpertMode();
		}
	}

	/**
	 * Only acts in viewer mode. It switches to control mode, clears the stored operator-mode
	 * value, reconnects through the connection step component and re-applies the current step's
	 * state, then asks to borrow the group lock. The answer comes back through handleLock as
	 * LockBorrowSuccess or LockBorrowRefused.
	 */
	private void grabReleasControl(ActionEvent e) {
		if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
			guimode = IntelleCalContentPane.GuiMode.ControlMode;
			resetParamInMap(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode);
			IntelleCalComponent conn = setupStepMap.get(IntelleCalSetupGroupSteps.Connected);
			if (conn instanceof IntelleCalSetupSipConnection) {
				((IntelleCalSetupSipConnection) conn).connect();
			}
			changeStep(IntelleCalSetupGroupSteps.getICalStateForStep(currentStep));
			borrowCalGroupLock();
		}
	}

	/**
	 * Blanks the stored value for the key; every handler here returns early on an empty value, so
	 * a blanked entry is ignored until a real reply replaces it.
	 */
	private void resetParamInMap(final CmdPortCmdKey cmd) {
		if (info != null && info.getICalHandler() != null) {
			info.getICalHandler().getValueMap().put(cmd.key(), "");
		}
	}

	/**
	 * Watches make the handler report changes of the calibration state and operator-mode
	 * parameters; removeWatchesFromCalHandler deletes the same two watches.
	 */
	private void addWatchesToCalHandler() {
		sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), "");
		sendCmd(CmdPortCmdType.WatchAddParam, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "");
	}

	private void addTriggersToCalHandler() {
	}

	private void removeWatchesFromCalHandler() {
		sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), "");
		sendCmd(CmdPortCmdType.WatchDelete, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "");
	}

	/**
	 * Without a device info or handler this sends nothing. An unsupported command type is printed
	 * to stderr and not rethrown, so callers never see a failure.
	 */
	private void sendCmd(final CmdPortCmdType cmdType, final String cmdKey, final String value) {
		try {
			if (info != null && info.getICalHandler() != null) {
				info.getICalHandler().send(cmdType, cmdKey, value);
			}
		} catch (UnsupportedCmdTypeException ex) {
			System.err.println("UnsupportedCmdTypeException in " + this.getClass().getSimpleName() + " for: " + cmdType.cmd());
		}
	}

	/**
	 * The listener is added before the Set is sent so the reply is caught; propertyChange removes
	 * it again after parsing one reply, making it a one-shot. inOperatorMode is updated locally
	 * before any reply arrives.
	 */
	private void switchOperatorMode(boolean toOperatorMode) {
		info.getICalHandler().getValueMap().addPropertyChangeListener(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), this);
		inOperatorMode = toOperatorMode;
		sendCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), String.valueOf(toOperatorMode));
	}

	/**
	 * The four lock methods each address the PnLockGroup parameter with the value "TRUE" and
	 * differ only in command type: take the write lock, allow others to borrow it, borrow it, or
	 * release it.
	 */
	private void lockCalGroup() {
		sendCmd(CmdPortCmdType.LockAddWriteParam, CmdPortKnownCmdKeysIntelleCal.PnLockGroup.key(), String.valueOf(true).toUpperCase());
	}

	private void allowBorrowCalGroupLock() {
		sendCmd(CmdPortCmdType.LockAllowBorrowParam, CmdPortKnownCmdKeysIntelleCal.PnLockGroup.key(), String.valueOf(true).toUpperCase());
	}

	private void borrowCalGroupLock() {
		sendCmd(CmdPortCmdType.LockBorrowParam, CmdPortKnownCmdKeysIntelleCal.PnLockGroup.key(), String.valueOf(true).toUpperCase());
	}

	private void releaseCalGroupLock() {
		sendCmd(CmdPortCmdType.LockReleaseParam, CmdPortKnownCmdKeysIntelleCal.PnLockGroup.key(), String.valueOf(true).toUpperCase());
	}

	/**
	 * Moves the listeners from the previous device info to the new one and blanks each known key
	 * so stale values are not processed. If the new info is null or lacks a handler, the old
	 * listeners are still removed but this.info keeps the old object.
	 */
	private void initCmdPropListener(CmdPortDeviceInfo info) {
		if (this.info != null && this.info.getICalHandler() != null) {
			for (String s : knownCmdKeys) {
				this.info.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
			}
		}
		if (info != null && info.getICalHandler() != null) {
			this.info = info;
			for (String s : knownCmdKeys) {
				this.info.getICalHandler().getValueMap().put(s, "");
				this.info.getICalHandler().getValueMap().addPropertyChangeListener(s, this);
			}
			this.info.getICalHandler().getValueMap().put(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), "");
			addWatchesToCalHandler();
			addTriggersToCalHandler();
			// The three manager flags must all be true for the handler to count as already
			// connected; any one false leaves connected unchanged.
			boolean calActive = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalActive.key(), false);
			boolean calBusy = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), false);
			boolean vfxActive = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), false);
			if (calActive && calBusy && vfxActive) {
				connected = true;
			}

			// Requesting the write lock starts the negotiation; the reply arrives as LockGranted
			// or LockRefused in handleLock and decides control or viewer mode.
			lockCalGroup();

			if (roiHandler == null) {
				// Placeholder handler built without a state and with the final flag false, so the
				// ROI states in changeStep can call setIntelleCalState on an existing object.
				roiHandler = new RoiHandler(null, info, calibControls, false); //create a dummy
			}
		}
	}

	private void showValueInfo(String info) {
		if (sbar != null) {
			sbar.addInfo(info);
		}
	}

	/**
	 * Pushes the operator flag to every panel and step component under the lock; leaving operator
	 * mode also hides the grab-control button. Every panel field is dereferenced, so all setters
	 * must have run.
	 */
	private void applyOperatorMode(boolean opMode) {
		inOperatorMode = opMode;
		synchronized(lock) {
			if (!inOperatorMode && contentPanel != null) {
				contentPanel.hideGrabCtrlBtn();
			}
			contentPanel.setOperatorMode(inOperatorMode);
			setupPanel.setOperatorMode(inOperatorMode);
			for (IntelleCalComponent comp : setupStepMap.values()) {
				comp.setOperatorMode(inOperatorMode);
			}
			calibControls.setOperatorMode(inOperatorMode);
			calibProgress.setOperatorMode(inOperatorMode);
			msg.setOperatorMode(inOperatorMode);
		}
	}

	/**
	 * Shows the pane as connected and resets the elapsed time once after a reconnect. It then
	 * marks the step for the state as current, hides the info overlay, and puts keyboard focus on
	 * the first rail of that step if the step has rails.
	 */
	private void applySetupState(IntelleCalState icStep) {
		contentPanel.applyConnected(true);
		if (reconnect) {
			calibControls.resetElapsedTime();
			reconnect = false;
		}
		updateSetupSteps(IntelleCalSetupGroupSteps.getStepForICalState(icStep));
		setupPanel.showInfoTxtOverlayPane(false, null);
		IntelleCalComponent icc = setupStepMap.get(currentStep);
		if (icc instanceof RailControlColoredUser) {
			RailControlColored rail = ((RailControlColoredUser)icc).getRailControls().get(0);
			if (rail != null) {
				selectedRail = rail;
				rail.setFocusToSpinner();
			}
		}
	}

	/**
	 * Splits off the mode suffix and picks the value to use. For "5;denied", vm is denied and the
	 * replace of ";denied" leaves "5". For a plain "5", vm is accepted and "5" is returned
	 * unchanged. For "locked", the caller's leastSetVal is returned instead. Every case other than
	 * accepted also posts a note to the status bar.
	 */
	@Override
	public ValueModeDec cleanValueMode(String varName, final String mapVal, final String leastSetVal) {
		final ValueMode vm = getValueMode(mapVal);
		String cleanVal = "";
		switch (vm) {
			case accepted:
				cleanVal = mapVal;
				break;
			case locked:
				cleanVal = leastSetVal;
				showValueInfo("Value ".concat(varName).concat(" is currently locked and can not be set."));
				break;
			case denied:
				cleanVal = mapVal.replace(";".concat(vm.name()), "");
				showValueInfo("Setting value ".concat(varName).concat(" to ").concat(leastSetVal).concat(" has been denied." + " Resetting value to ").concat(cleanVal));
				break;
			case changed:
				cleanVal = mapVal.replace(";".concat(vm.name()), "");
				showValueInfo("Setting value ".concat(varName).concat(" to ").concat(leastSetVal).concat(" is not allowed." + " Setting value to ").concat(cleanVal));
				break;
			case unchanged:
				cleanVal = mapVal.replace(";".concat(vm.name()), "");
				showValueInfo("Value ".concat(varName).concat(" has already been set to ").concat(leastSetVal));
				break;
		}
		return new ValueModeDec(vm, cleanVal);
	}

	@Override
	public ValueMode getValueMode(final String mapVal) {
		// A value with a suffix takes the part after the first ';' as the enum name, and
		// ValueMode.valueOf throws IllegalArgumentException for an unknown name. Without a suffix,
		// only the text "locked", case-insensitive, counts as locked; anything else, including an
		// empty string, is accepted.
		String[] split = mapVal.split(";");
		if (split != null && split.length > 1) {
			return ValueMode.valueOf(split[1]);
		} else {
			if (split[0].equalsIgnoreCase(ValueMode.locked.name())) {
				return ValueMode.locked;
			} else {
				return ValueMode.accepted;
			}
		}
	}

	/**
	 * Makes the given step current and fully active, then re-grades all other steps relative to
	 * it.
	 */
	private void updateSetupSteps(final IntelleCalSetupGroupSteps step) {
		synchronized(lock) {
			currentStep = step;
			IntelleCalComponent current = setupStepMap.get(step);
			current.applyState(IntelleCalSetupGroupSteps.SetupStepState.Done);
			current.setEditable(true);
			current.enableInnerComps(true);
			switchUserDoneForFollowingSteps(step);
		}
	}

	/**
	 * Walks the steps in enum order. Steps after the new current one are closed and graded by
	 * mode. For example, with current ordinal 2 in user mode, step 3 stays editable and step 4
	 * does not. Earlier steps keep editable true but lose their inner controls. The current step
	 * only gets editable true here, because updateSetupSteps has already enabled it.
	 */
	private void switchUserDoneForFollowingSteps(IntelleCalSetupGroupSteps newCurrent) {
		for (IntelleCalSetupGroupSteps s : IntelleCalSetupGroupSteps.values()) {
			if (newCurrent.ordinal() < s.ordinal()) {
				if (isExpert.get()) {
					applyExpertModeToFollowingStep(setupStepMap.get(s));
				} else {
					applyUserModeToFollowingStep(setupStepMap.get(s), s.equals(newCurrent.getNext())); //true for editable
				}	
			} else {
				IntelleCalComponent comp = setupStepMap.get(s);
				if (newCurrent.ordinal() > s.ordinal()) {
					comp.enableInnerComps(false);
				}
				comp.setEditable(true);
			}
		}
	}

	/**
	 * In user mode a later step is editable only when it is the next one. Any completed grade,
	 * Done or DoneExpert, is shown as DoneUser; other states are left as they are.
	 */
	private void applyUserModeToFollowingStep(IntelleCalComponent comp, boolean editable) {
		comp.setEditable(editable);
		comp.enableInnerComps(false);
		switch (comp.getSetupStepState()) {
			case Done:
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
				break;
			case DoneExpert:
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
				break;
		}
	}

	/**
	 * In expert mode every later step is editable, though its inner controls stay disabled, and
	 * completed grades are shown as DoneExpert.
	 */
	private void applyExpertModeToFollowingStep(IntelleCalComponent comp) {
		comp.setEditable(true);
		comp.enableInnerComps(false);
		switch (comp.getSetupStepState()) {
			case Done:
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
				break;
			case DoneUser:
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
				break;
		}
	}

	/**
	 * Freezes every step during a calibration run; changeStep calls this only on the first
	 * calibrating state, guarded by calibStarted.
	 */
	private void applyCalibrating() {
		synchronized(lock) {
			for (IntelleCalComponent comp : setupStepMap.values()) {
				comp.setEditable(false);
				comp.enableInnerComps(false);
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Calibrating);
			}
		}
	}

	private void applyDisconnect() {
		connected = false;
		synchronized(lock) {
			for (IntelleCalComponent comp : setupStepMap.values()) {
				comp.setEditable(false);
				comp.enableInnerComps(false);
				comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Todo);
				comp.applyDisconnect();
			}
			setupPanel.applyDisconnect();
			calibControls.applyDisconnect();
			calibProgress.applyDisconnect();
			msg.applyDisconnect();
			currentStep = IntelleCalSetupGroupSteps.Connected;
		}
	}

	private void reactivateStepWhileCalibrating(IntelleCalSetupGroupSteps step) {
		synchronized(lock) {
			IntelleCalComponent comp = setupStepMap.get(step);
			comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.Done);
			comp.setEditable(true);
			comp.enableInnerComps(true);
		}
	}

	private void switchUserExpertMode() {
		synchronized(lock) {
			for (IntelleCalComponent comp : setupStepMap.values()) {
				switch (comp.getSetupStepState()) {
					case DoneExpert:
						if (!isExpert.get()) {
							comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneUser);
						}
						break;
					case DoneUser:
						if (!isExpert.get()) {
							break;
						}
						comp.applyState(IntelleCalSetupGroupSteps.SetupStepState.DoneExpert);
						comp.setEditable(true);
						continue;
					case Todo:
						break;
					default:
						continue;
				}
				if (isExpert.get()) {
					//applies to Todo and former DoneExpert
					comp.setEditable(true);
				} else {
					// In user mode a step is editable when it directly follows the current step or
					// comes before it. With current ordinal 2, steps 1 and 3 stay editable and
					// step 4 is locked.
					if (currentStep.equals(comp.getSetupStep().getPrevious())) {
						comp.setEditable(true);
					} else {
						if (currentStep.ordinal() > comp.getSetupStep().ordinal()) {
							comp.setEditable(true);
						} else {
							comp.setEditable(false);
						}
					}
				}
			}
		}
	}

	//showMsg || showDialog
	private void checkToClose(final IntelleCalState state) {
		// Only a viewer-mode window that has left start-up closes itself, after a modal dialog.
		// Success gets a short text; a failure state adds a note that there is no result and a
		// taller label. An upload error offers a download, and an abort shows its message. Any
		// other warning gets an empty label and a zero size.
		if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode) && !startUp) {
			String txt = "";

			boolean failState = IntelleCalState.isFailureState(state);
			boolean errState = IntelleCalState.isErrorState(state);
			boolean warnState = IntelleCalState.isWarningState(state);

			Dimension dimension = new Dimension(400, 30);

			if (!warnState && !errState && !failState) {
				txt = "<b>Calibration was successful</b><br><br>";
			}
			if (failState) {
				txt = "<b>"+state.defaultStateMsg()+"</b><br>"
						+ "<blockquote>-> No calibration result</blockquote>";
				dimension = new Dimension(400, 50);
			}
			if (errState) {
				txt = "<b>" + state.defaultStateMsg() + "</b>";
				if (state.equals(IntelleCalState.ICS_LUT_UPLOAD_ERROR)) {
					txt += "<blockquote>To download the Luts and" +
							" choose whether to store them to file<br> or show " +
							"them in Rig Control press <b>" +
							"Download Luts...</b>";
				}
			}
			if (warnState) {
				if (state.equals(IntelleCalState.ICS_CALIBRATION_ABORTED)) {
					txt = "<b>" + state.defaultStateMsg() + "</b>";
				} else {
					txt = "";
					dimension = new Dimension(0, 0);
				}
			}

			JPanel p = new JPanel(new BorderLayout());
			p.setOpaque(false);
			JLabel l = new JLabel("<html>" + txt + "</html>");
			if (!txt.isEmpty()) {
				l.setMinimumSize(dimension);
			}
			l.setHorizontalAlignment(JLabel.CENTER);
			p.add(l, BorderLayout.CENTER);
			if (state.equals(IntelleCalState.ICS_LUT_UPLOAD_ERROR)) {
				// The options replace Yes/No, so the returned index 0, equal to YES_OPTION, means
				// the first option "Download Luts..." was chosen. Message type -1 is
				// PLAIN_MESSAGE, which shows no icon.
				final int result = JOptionPane.showOptionDialog(
						contentPanel, p, "IntelleCal Control will be closed now", 
						JOptionPane.OK_CANCEL_OPTION, -1, null, 
						new String[] {"Download Luts...", "Close"}, "Close");
				if (result == JOptionPane.YES_OPTION) {
					contentPanel.doRemoteFailSaveFileAction();
				}
			} else {
				JOptionPane.showMessageDialog(
						contentPanel, p, "IntelleCal Control will be closed now", -1);
			}
			// Quits in every case of this branch, whatever the user picked, once the modal dialog
			// has returned.
			contentPanel.quit();
		}
	}

	/**
	 * Runs on the first setup state after a disconnect. It asks for the IP value and ignores any
	 * failure, then marks the handler connected. In viewer mode it also offers the group lock for
	 * borrowing, unless it has already been offered.
	 */
	private void checkConnection() {
		if (!connected) {
			try {
				info.sendGet(CmdPortKnownCmdKeysIntelleManager.IntelleCalSipIp);
			} catch (Throwable t) {
			}
			connected = true;
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode) && !calLockSate.equals(CalLockState.lockallowborrow)) {
				allowBorrowCalGroupLock();
			}
		}
	}

	/**
	 * The flag is set from inside the new thread, so it becomes true only once that thread runs;
	 * it is cleared again in finally even if the sleep is interrupted.
	 */
	private void waitAfterDisconnect() {
		final Thread waitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					waitAfterDisconn = true;
					Thread.sleep(800);
				} catch (InterruptedException ex) {
					System.out.println("ICal_WaitAfterDisconnect thread was interrupted");
				} finally {
					waitAfterDisconn = false;
				}
			}
		}, "ICal_WaitAfterDisconnect");
		waitThread.start();
	}

	/**
	 * Opens the setup dialog on the calibration window, using the current device info.
	 */
	private void showIntelleCalSetupDialog() {
		IntelleCalSetupDialog dlg = new IntelleCalSetupDialog(contentPanel.getIntelleCalWin(), info);
		dlg.setVisible(true);
	}

	/**
	 * Doubles the rail's step size while the result stays within 1024. For example, 512 becomes
	 * 1024 and 1024 stays at 1024. The size is truncated to int before doubling.
	 */
	private static void incStep(RailControlColored rail) {
		int step = (int) rail.getStepSize();
		if (step <= MAX_STEP/2) {
			step = step * 2;
		}
		rail.setStepSize(step);
	}

	/**
	 * Halves the step size down to 1 with integer division. For example, 3 becomes 1 and 1 stays
	 * at 1.
	 */
	private static void decStep(RailControlColored rail) {
		int step = (int) rail.getStepSize();
		if (step >= 2*MIN_STEP) {
			step = step / 2;
		}
		rail.setStepSize(step);
	}

	/**
	 * Returns the keyboard focus owner only when it is itself a rail control, otherwise null.
	 */
	private RailControlColored getFocusedRailControl() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		RailControlColored focused = null;
		if (c instanceof RailControlColored) {
			focused = (RailControlColored)c;
		}
		return focused;
	}

	/**
	 * Asks the handler to jump to a state by writing its number to the state parameter; the
	 * resulting state then comes back through propertyChange.
	 */
	private void sendStateSelectionRequest(IntelleCalState state) {
		sendCmd(CmdPortCmdType.Set, CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), String.valueOf(state.num()));
	}

	/**
	 * Every key action below returns at once in viewer mode, so a viewer can never steer the
	 * calibration.
	 */
	private AbstractAction firstAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			sendStateSelectionRequest(IntelleCalState.ICS_DEFINE_TELE_END);
		}
	};

	/**
	 * Clicking the previous step's border button reuses that button's own handling instead of
	 * sending a state directly.
	 */
	private AbstractAction prevStepAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			AbstractButton tmp = setupStepMap.get(currentStep.getPrevious()).getBorderBtn();
			if (tmp != null) {
				tmp.doClick();
			}
		}
	};

	/**
	 * During a calibration run "next" sends the skip trigger; otherwise it clicks the next step's
	 * border button.
	 */
	private AbstractAction nextStepAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			if (calibStarted) {
				sendCmd(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelleCal.PnTriggerSkip.key(), "");
			} else {
				AbstractButton tmp = setupStepMap.get(currentStep.getNext()).getBorderBtn();
				if (tmp != null) {
					tmp.doClick();
				}
			}
		}
	};

	private AbstractAction lastAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			sendStateSelectionRequest(IntelleCalState.ICS_DEFINE_ROI_AT_WIDE_END);
		}
	};

	/**
	 * Start and stop send the start and abort triggers; neither has a binding in
	 * createKeyBindings.
	 */
	private AbstractAction startCalibAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			sendCmd(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelleCal.PnTriggerStart.key(), "");
		}
	};

	private AbstractAction stopCalibAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			sendCmd(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelleCal.PnTriggerAbort.key(), "");
		}
	};

	/**
	 * A step with a single rail selects that rail. Otherwise it looks for the rail named "Focus",
	 * case-insensitive, and does nothing if there is none.
	 */
	private AbstractAction firstRailSelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			IntelleCalComponent icc = setupStepMap.get(currentStep);
			if (icc != null && icc instanceof RailControlColoredUser) {
				List<RailControlColored> rails = ((RailControlColoredUser)icc).getRailControls();
				if (rails.size() == 1) {
					rails.get(0).setFocusToSpinner();
					selectedRail = rails.get(0);
					return;
				}
				for (RailControlColored rail : rails) {
					if (rail.getName().equalsIgnoreCase("Focus")) {
						rail.setFocusToSpinner();
						selectedRail = rail;
						return;
					}
				}
			}
		}
	};

	/**
	 * Same selection as the first rail action, but it looks for the rail named "Iris".
	 */
	private AbstractAction secondRailSelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			IntelleCalComponent icc = setupStepMap.get(currentStep);
			if (icc != null && icc instanceof RailControlColoredUser) {
				List<RailControlColored> rails = ((RailControlColoredUser)icc).getRailControls();
				if (rails.size() == 1) {
					rails.get(0).setFocusToSpinner();
					selectedRail = rails.get(0);
					return;
				}
				for (RailControlColored rail : rails) {
					if (rail.getName().equalsIgnoreCase("Iris")) {
						rail.setFocusToSpinner();
						selectedRail = rail;
						return;
					}
				}
			}
		}
	};
		
	/**
	 * Changes the step size of every rail in every step, not just the current one, so all rails
	 * stay in step.
	 */
	private AbstractAction incStepAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			for (IntelleCalComponent icc : setupStepMap.values()) {
				if (icc instanceof RailControlColoredUser) {
					for (RailControlColored rail : ((RailControlColoredUser)icc).getRailControls()) {
						incStep(rail);
					}
				}
			}
		}
	};

	private AbstractAction decStepAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			for (IntelleCalComponent icc : setupStepMap.values()) {
				if (icc instanceof RailControlColoredUser) {
					for (RailControlColored rail : ((RailControlColoredUser)icc).getRailControls()) {
						decStep(rail);
					}
				}
			}
		}
	};

	/**
	 * Prefers the remembered rail while its spinner has focus and it is enabled. Otherwise it
	 * adopts the focused rail control, or does nothing when focus is elsewhere.
	 */
	private AbstractAction incValAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			if (selectedRail != null && selectedRail.hasSpinnerFocus() && selectedRail.isEnabled()) {
				selectedRail.increment();
			} else {
				RailControlColored rcc = getFocusedRailControl();
				if (rcc == null) {
					return;
				}
				selectedRail = rcc;
				selectedRail.increment();
			}
		}
	};

	private AbstractAction decValAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			if (selectedRail != null && selectedRail.hasSpinnerFocus() && selectedRail.isEnabled()) {
				selectedRail.decrement();
			} else {
				RailControlColored rcc = getFocusedRailControl();
				if (rcc == null) {
					return;
				}
				selectedRail = rcc;
				selectedRail.decrement();
			}
		}
	};

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes the controller keys work wherever focus lies in the window. The
	 * first and second button rows both map to the same two rail selectors.
	 */
	@SuppressWarnings("deprecation")
	private void createKeyBindings() {
		InputMap imap = contentPanel.getInputMap(
				JPanel.WHEN_IN_FOCUSED_WINDOW);
		imap.put(ShuttlePro.Row1Button1, "rail0");
		imap.put(ShuttlePro.Row1Button2, "rail1");
		imap.put(ShuttlePro.Row2Button1, "rail0");
		imap.put(ShuttlePro.Row2Button2, "rail1");
		imap.put(ShuttlePro.ButtonFirst, "firstStep");
		imap.put(ShuttlePro.ButtonPrev, "prevStep");
		imap.put(ShuttlePro.ButtonNext, "nextStep");
		imap.put(ShuttlePro.ButtonLast, "lastStep");
		imap.put(ShuttlePro.ButtonLeft, "decStep");
		imap.put(ShuttlePro.ButtonRight, "incStep");
		imap.put(ShuttlePro.JogWheelRight, "incVal");
		imap.put(ShuttlePro.JogWheelLeft, "decVal");
		ActionMap amap = contentPanel.getActionMap();
		amap.put("rail0", firstRailSelectAction);
		amap.put("rail1", secondRailSelectAction);
		amap.put("firstStep", firstAction);
		amap.put("prevStep", prevStepAction);
		amap.put("nextStep", nextStepAction);
		amap.put("lastStep", lastAction);
		amap.put("incStep", incStepAction);
		amap.put("decStep", decStepAction);
		amap.put("incVal", incValAction);
		amap.put("decVal", decValAction);
	}

	/**
	 * States arriving within about 800 ms of a disconnect are dropped entirely, including the
	 * panel updates at the end.
	 */
	private void changeStep(IntelleCalState icStep) {
		if (waitAfterDisconn) {
			return;
		}
		switch (icStep) {
			case ICS_CALIBRATION_COMPLETE:
				// Completion triggers the remote action in control mode after start-up, then falls
				// through into the disconnect handling shared with the error states.
				if (!inOperatorMode && !startUp) {
					contentPanel.doRemoteAction();
				}
				// falls through
			case ICS_CAL_EMPTY:
			case ICS_CALIBRATION_ABORTED:
			case ICS_RIG_ERROR:
			case ICS_CAL_ERROR:
			case ICS_COM_ERROR:
			case ICS_LUT_UPLOAD_ERROR:
			case ICS_LIC_ERROR:
			case ICS_DISCONNECTED:
				// Every ending or error state tears down the step UI. It also starts the short
				// ignore window if the handler was connected, and may close a viewer window
				// through checkToClose.
				contentPanel.applyConnected(false);
				if (connected) {
					reconnect = true;
					waitAfterDisconnect();
				}
				applyDisconnect();
				calibControls.setSetupState(icStep);
				checkToClose(icStep);
				calibStarted = false;
				break;
			// Outside operator mode this automatically skips past the upload-ready pause.
			case ICS_READY_FOR_UPLOAD:
				if (!inOperatorMode) {
					sendCmd(CmdPortCmdType.DoTrigger, CmdPortKnownCmdKeysIntelle.PnTriggerSkip.key(), String.valueOf(true).toUpperCase());
				}
				break;
			case ICS_LOOKUP:
			case ICS_MATCHING_ZOOM:
			case ICS_MATCHING_BACKGROUND:
			case ICS_MATCHING_FOREGROUND:
			case ICS_UPLOADING_LUTS:
			case ICS_ENTERING_ALIGNMENT:
				// Only the first of these calibrating states freezes the steps and starts the
				// elapsed time; later ones just update the panels below.
				startUp = false;
				if (!calibStarted) {
					contentPanel.applyConnected(true);
					calibStarted = true;
					applyCalibrating();
					calibControls.updateElapsedTime(true);
					setupPanel.showInfoTxtOverlayPane(false, null);
					setupPanel.validate();
				}
				break;
			case ICS_DEFINE_TELE_END:
				// A viewer that holds the group lock during start-up opens the setup dialog before
				// falling through to the shared setup-state handling.
				if (startUp && guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)
						&& calLockSate.equals(CalLockState.lockgranted)) {
					showIntelleCalSetupDialog();
				}
				// falls through
			case ICS_DEFINE_BACKGROUND:
			case ICS_DEFINE_FOREGROUND:
				startUp = false;
				checkConnection();
				applySetupState(icStep);
				break;
			case ICS_DEFINE_ROI_AT_TELE_END:
			case ICS_DEFINE_ROI_AT_WIDE_END:
				startUp = false;
				checkConnection();
				applySetupState(icStep);
				// ROI states feed the ROI handler only when the control window is not in operator
				// mode. The handler is created with the state if the placeholder is missing, or
				// updated otherwise.
				if (!inOperatorMode && guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {
					if (roiHandler == null) {
						roiHandler = new RoiHandler(icStep, info, calibControls, true);
					} else {
						roiHandler.setIntelleCalState(icStep, true);
					}
				}
				break;
			case ICS_OPTIMIZING_IRIS:
				setupPanel.showInfoTxtOverlayPane(true, icStep.stateName());
				break;
			case ICS_SETUP_COMPLETE:
				contentPanel.applyConnected(true);
				if (reconnect) {
					calibControls.resetElapsedTime();
					reconnect = false;
				}
				setupPanel.showInfoTxtOverlayPane(false, null);
				break;
			case ICS_INITIALIZING:
				setupPanel.showInfoTxtOverlayPane(true, icStep.stateName());
				break;
			case ICS_VERIFYING_LICENSE:
				System.out.println("VERIFYING_LICENSE received @ " + System.currentTimeMillis());
				break;
			default:
				break;
		}
		// These panel updates run for every state that is not dropped, including the ones handled
		// above.
		calibProgress.setSetupState(icStep);
		calibControls.setSetupState(icStep);
		msg.setSetupState(icStep);
	}

	/**
	 * Dispatches by property name: calibration state values, lock replies whose names begin with
	 * "lock", and operator-mode replies. Synchronizing on the handler processes one notification
	 * at a time.
	 */
	@Override
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key())) {
			if (info == null || info.getICalHandler() == null) {
				return;
			}
			Object o = evt.getNewValue();
			if (o == null) {
				return;
			}
			String tmp = (String)o;
			if (tmp == null || tmp.isEmpty()) {
				return;
			}
			try {
				// The current step's state number serves as the fallback value if the reply says
				// the state is locked.
				IntelleCalState curr = IntelleCalSetupGroupSteps.getICalStateForStep(getCurrentSetupStep());
				if (curr == null) {
					return;
				}
				ValueModeDec vm = cleanValueMode(CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), tmp, String.valueOf(curr.num()));
				if (vm == null || vm.val.isEmpty()) {
					return;
				}
				// Integer.decode accepts decimal as well as 0x-prefixed hex. A bad number or
				// unknown mode name is caught below and only printed.
				int ics = Integer.decode(vm.val);
				IntelleCalState state = IntelleCalState.IcalSetupStateValToEnumMap.get(ics);
				if (state != null) {
					System.out.println("stateName:"+state.stateName());
					changeStep(state);
				} else {
					System.out.println("stateName: unknown!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Can not interpret server response value " + tmp + " for key " + CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key() + " in " + this.getClass().getSimpleName());
			}
		} else if (evt.getPropertyName().startsWith("lock")) {
			// Lock values must be strings; an empty one means the key was just reset and is
			// ignored.
			if (((String)evt.getNewValue()).isEmpty()) {
				return;
			}
			handleLock(evt);
		} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key())) {
			System.out.println("PropChange plain (STATEHANDLER): " + evt.getPropertyName() + " - " + evt.getNewValue());

			Object o = evt.getNewValue();
			if (o == null) {
				return;
			}
			String s = (String)o;
			if (s.isEmpty()) {
				return;
			}
			// A locked reply is ignored. Otherwise the value counts as true only when it reads
			// "true" in any case; anything else is false.
			ValueModeDec vm = cleanValueMode(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), s, String.valueOf(inOperatorMode));
			if (vm == null || vm.val.isEmpty() || vm.vm.equals(ValueMode.locked)) {
				return;
			}
			boolean tmp = false;
			try {
				tmp = Boolean.valueOf(vm.val.toLowerCase());
				// Removing the listener here ends the one-shot registration made by
				// switchOperatorMode.
				info.getICalHandler().getValueMap().removePropertyChangeListener(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode.key(), this);
			} catch (Throwable t) {
				return;
			}
			// A viewer ignores operator-mode replies; otherwise the flag is applied and the GUI
			// mode re-pushed so panels redraw in the new mode.
			if (guimode.equals(IntelleCalContentPane.GuiMode.ViewerMode)) {
				return;
			}
			applyOperatorMode(tmp);
			setGuiMode(guimode);
		}
	}

	/**
	 * Only values that start with the lock group key are handled; replies for other locks are
	 * ignored. Each branch records the new lock state and blanks its key after use.
	 */
	private void handleLock(PropertyChangeEvent evt) {
		Object o = evt.getNewValue();
		if (o == null) {
			return;
		}
		String s = (String)o;
		if (s.isEmpty()) {
			return;
		}
		if (s.startsWith(CmdPortKnownCmdKeysIntelleCal.PnLockGroup.key())) {
			if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockGranted.key())) {
				// Seen after a refused borrow made a control-mode window request the lock again;
				// getting it restores the current step's setup state and leaves operator mode.
				if (calLockSate.equals(CalLockState.lockborrowrefused)) {
					applySetupState(IntelleCalSetupGroupSteps.getICalStateForStep(currentStep));
					switchOperatorMode(false);
					calLockSate = CalLockState.lockgranted;
					return;
				}
				calLockSate = CalLockState.lockgranted;
				resetParamInMap(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode);
				// The lock holder in control mode leaves operator mode. A viewer that got the lock
				// enters operator mode, and then either resumes a busy calibration by requesting
				// the current state or starts a connection itself.
				if (guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {
					switchOperatorMode(false);
				} else { 
					boolean calBusy = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalBusy.key(), false);
					switchOperatorMode(true);
					synchronized(lock) {
						if (calBusy) {
							boolean vfActive = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), false);
							connected = true;
							resetParamInMap(CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState);
							sendCmd(CmdPortCmdType.Get, CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), null);
							try {
								if (!vfActive) {
									// The lock is offered for borrowing only while the viewfinder
									// UI is not active.
									allowBorrowCalGroupLock();
								}
							} catch (Throwable t) {
								System.out.println(t.getMessage());
							}
						} else {
							IntelleCalComponent conn = setupStepMap.get(IntelleCalSetupGroupSteps.Connected);
							if (conn instanceof IntelleCalSetupSipConnection) {
								((IntelleCalSetupSipConnection) conn).connect();
							}
						}
					}
				}
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockGranted);
				System.out.println("cal state handler received LockGranted: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockRefused.key())) {
				// A refusal after a failed borrow attempt sends the window back to viewer mode and
				// tells the user that another application holds the lock.
				if (calLockSate.equals(CalLockState.lockborrowrefused)) {
					setGuiMode(IntelleCalContentPane.GuiMode.ViewerMode);
					JOptionPane.showMessageDialog(
							contentPanel, 
							"Can not grab control -> IntelleCal is locked by another application");
					calLockSate = CalLockState.lockrefused;
					resetParamInMap(CmdPortKnownCmdKeysIntelle.LockRefused);
					return;
				}
				// A first refusal means another client controls the calibration: this window
				// becomes a connected viewer in operator mode and fetches the current state to
				// display it.
				calLockSate = CalLockState.lockrefused;
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockRefused);
				connected = true;
				applyOperatorMode(true);
				setGuiMode(IntelleCalContentPane.GuiMode.ViewerMode);
				sendCmd(CmdPortCmdType.Get, CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key(), null);
				System.out.println("cal state handler received LockRefused: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockReleased.key())) {
				calLockSate = CalLockState.lockreleased;
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockReleased);
				// A control window ignores the release; a viewer blanks the operator value and
				// asks to enter operator mode.
				if (guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {
					return;
				}
				resetParamInMap(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode);
				switchOperatorMode(true);
				System.out.println("cal state handler received LockReleased: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockBorrowSuccess.key())) {
				// Duplicate successes, or a success while already holding the lock, are ignored.
				// Otherwise the borrowed lock gives this window control: it leaves operator mode
				// and hides the grab button.
				if (calLockSate.equals(CalLockState.lockgranted)
						|| calLockSate.equals(CalLockState.lockborrowsuccess)) {
					return;
				}
				calLockSate = CalLockState.lockborrowsuccess;
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockBorrowSuccess);
				resetParamInMap(CmdPortKnownCmdKeysIntelleCal.PnInOperatorMode);
				switchOperatorMode(false);
				if (contentPanel != null) {
					contentPanel.hideGrabCtrlBtn();
				}
				System.out.println("cal state handler received LockBorrowSuccess: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockBorrowRefused.key())) {
				// After a refused borrow a control-mode window requests the lock outright; the
				// reply lands in the LockGranted or LockRefused branch with lockborrowrefused as
				// its marker.
				calLockSate = CalLockState.lockborrowrefused;
				if (guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {
					lockCalGroup();
				}
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockBorrowRefused);
				System.out.println("cal state handler received LockBorrowRefused: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockAllowBorrowSuccess.key())) {
				// A repeat is ignored. On the first success a viewer starts the viewfinder UI if
				// it is not already active, and any failure there is swallowed.
				if (calLockSate.equals(CalLockState.lockallowborrow)) {
					return;
				}
				calLockSate = CalLockState.lockallowborrow;
				System.out.println("cal state handler received LockAllowBorrowSuccess: " + evt.getPropertyName() + " " + evt.getNewValue());
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockAllowBorrowSuccess);
				if (!guimode.equals(IntelleCalContentPane.GuiMode.ControlMode)) {
					try {
						boolean vfActive = info.getCmdPortDescriptor().getValueMap().getBooleanVal(CmdPortKnownCmdKeysIntelleManager.IntelleCalViewFinderUiActive.key(), false);
						if (!vfActive) {
							info.sendStartViewFinderUiCmd();
						}
					} catch (Throwable t) {
					}
				}
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockAllowBorrowed.key())) {
				// The remaining lock replies are only blanked and logged; they change no state.
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockAllowBorrowed);
				System.out.println("cal state handler received LockAllowBorrowed: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockExpired.key())) {
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockExpired);
				System.out.println("cal state handler received LockExpired: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockTimeout.key())) {
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockTimeout);
				System.out.println("cal state handler received LockTimeout: " + evt.getPropertyName() + " " + evt.getNewValue());
			} else if (evt.getPropertyName().equalsIgnoreCase(CmdPortKnownCmdKeysIntelle.LockAllowBorrowReturned.key())) {
				resetParamInMap(CmdPortKnownCmdKeysIntelle.LockAllowBorrowReturned);
				System.out.println("cal state handler received LockAllowBorrowReturned: " + evt.getPropertyName() + " " + evt.getNewValue());
			}
		}
	}

	/**
	 * Only messages ending in "global" re-read expert mode.
	 */
	public void applyGlobalSettingsUpdate(String msg) {
		if (msg.endsWith("global")) {
			applyExpertMode();
		}
	}

	/**
	 * Returns false when the global settings observable does not exist yet, so the caller knows no
	 * updates will arrive.
	 */
	public boolean observeGlobalSettings() {
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
			return true;
		}
		return false;
	}
	
	public void stopObservingGlobalSettings() {
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
		}
	}
	
	/**
	 * Refreshes the shared expert flag. Regrading is skipped while the current step is Connected,
	 * since no setup state has been applied then.
	 */
	@Override
	public void applyExpertMode() {
		isExpert.set(GlobalSettings.isGlobalExpertMode());
		if (!currentStep.equals(IntelleCalSetupGroupSteps.Connected)) {
			switchUserExpertMode();
		}
	}

	/**
	 * Updates from any other observable are ignored; non-string arguments skip the settings update
	 * but are still logged in developer mode.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
			if (arg != null && arg instanceof String) {
				applyGlobalSettingsUpdate((String)arg);
			}
			if (GlobalSettings.isDeveloperMode()) {
				System.out.println("GLOBAL_SETTINGS_OBERVABLE -> " + this.getClass().getSimpleName() + " received: " + arg + "\n");
			}
		}
	}

	/**
	 * Tears down in order: watches, ROI handler, grab-button listener and value-map listeners. The
	 * group lock is released last.
	 */
	public void quit() {
		removeWatchesFromCalHandler();
		if (roiHandler != null) {
			roiHandler.quit();
		}
		if (contentPanel != null) {
			contentPanel.removeActionListenerFromGrabReleasControlBtn(grabReleasContolBtnActionListener);
		}
		for (String s : knownCmdKeys) {
			if (info != null && info.getICalHandler() != null) {
				info.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
			}
		}
		releaseCalGroupLock();
	}
	
	/**
	 * Registration goes through the lock, so it does not interleave with a batch update of the
	 * step components.
	 */
	public void putStep(IntelleCalSetupGroupSteps step, IntelleCalComponent comp) {
		synchronized(lock) {
			setupStepMap.put(step, comp);
		}
	}

	/**
	 * Returns a read-only view, not a copy, so later putStep calls are visible through it.
	 */
	public Map<IntelleCalSetupGroupSteps, IntelleCalComponent> getSetupStepMap() {
		return Collections.unmodifiableMap(setupStepMap);
	}

	public IntelleCalSetupGroupSteps getCurrentSetupStep() {
		return currentStep;
	}

	/**
	 * Registers the property listeners and starts the lock request, so the panels should be set
	 * first, or early replies will reach null panels.
	 */
	public void setCmdPortDeviceInfo(CmdPortDeviceInfo info) { //-> init cmd-listeners
		initCmdPropListener(info);
	}

	public void setSetupPanel(IntelleCalSetupPanel setupPanel) {
		this.setupPanel = setupPanel;
		init();
	}

	/**
	 * A null pane is ignored. Otherwise the pane gets the grab-button listener and the controller
	 * key bindings.
	 */
	public void setContentPane(final IntelleCalContentPane cp) {
		if (cp == null) {
			return;
		}
		contentPanel = cp;
		contentPanel.addActionListenerToGrabReleasControlBtn(grabReleasContolBtnActionListener);
		createKeyBindings();
	}
	
	public void setCalibControls(IntelleCalCalibControls calibControls) {
		this.calibControls = calibControls;
	}

	public void setProgressPanel(IntelleCalCalibProgress calibProgress) {
		this.calibProgress = calibProgress;
	}

	public void setMessagePanel(IntelleCalStateMessage msg) {
		this.msg = msg;
	}

	public void setStatusBar(IntelleCalStatusBar sbar) {
		this.sbar = sbar;
	}
	
	/**
	 * Expects the content pane, setup panel, calibration controls, progress and message panels all
	 * to be set, because each is called without a null check.
	 */
	public void setGuiMode(IntelleCalContentPane.GuiMode guimode) {
		synchronized(lock) {
			this.guimode = guimode;
			contentPanel.setGuiMode(this.guimode);
			setupPanel.setGuiMode(this.guimode);
			for (IntelleCalComponent comp : setupStepMap.values()) {
				comp.setGuiMode(this.guimode);
			}
			calibControls.setGuiMode(this.guimode);
			calibProgress.setGuiMode(this.guimode);
			msg.setGuiMode(this.guimode);
		}
	}

}
