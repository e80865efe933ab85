package tsx.calibrationTweaker.gui.components;

import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.RailControl;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import tsx.calibrationTweaker.data.connection.ConnectionInfo;
import tsx.calibrationTweaker.data.utils.Utils;
import tsx.utility.VisibilityListener;

/**
 * Represents the default JPanel of the CalibrationTweaker for one Sip
 * @param <C> A subclass of {@link ConnectionInfo} that is actually used
 */
public abstract class TweakPanel<C extends ConnectionInfo> extends JPanel
        implements Shutdown, Utils.FiresStatusMessage, PropertyChangeListener {
    /**
     * Contains all actions usable on {@link TweakPanel}s
     */
    protected static enum Action {

        /**
         * Updates all values on the {@link TweakPanel}
         */
        Update,
        /**
         * Reverts the values on the {@link TweakPanel} to the stored default values
         */
        Revert,
        /**
         * Stores the current values as default values
         */
        ToDefault,
        /**
         * Clears the values on the {@link TweakPanel}, setting them to 0
         */
        Clear,
        /**
         * Applies the internally stored step size to all {@link RailControl}s
         */
        StepSize;
    }

    /**
     * Step sizes stay powers of two from 1 to 1024 when starting at 16, since they only ever
     * double or halve.
     */
    private static final int MAX_STEP = 1024;
    private static final int MIN_STEP = 1;

    /**
     * Runs after the panel has been made visible
     */
    private final Runnable onShow = new Runnable() {
        @Override
        public void run() {
            // Visibility changes re-check whether the connection is usable, because enableGui may
            // have been skipped while the panel was hidden.
            enableGui();
            fireStatusMsg();
        }
    };

    /**
     * Runs after the panel has been hidden
     */
    private final Runnable onHide = new Runnable() {
        @Override
        public void run() {
            enableGui();
        }
    };

    /**
     * The {@link VisibilityListener} that listens to the visibility of this
     * {@link JPanel}
     */
    private final VisibilityListener visLis = new VisibilityListener(this, onShow, onHide);

    /**
     * An empty border for use in the {@link TweakPanel}s
     */
    protected static final Border Empty = BorderFactory.createEmptyBorder(2,2,2,2);
    /**
     * The border for selected {@link RailControl}s
     */
    protected static final Border Selected = BorderFactory.createLineBorder(new Color(0, 153, 153), 2);

    /**
     * Holds the {@link RailControl}s of this {@link TweakPanel}
     */
    protected final Map<Side, Map<Integer, RailControl>> ctrls = new HashMap<>();

    /**
     * The {@link ConnectionInfo} that this {@link JPanel} is tweaking
     */
    protected volatile C connInfo = null;

    /**
     * Whether the values are currently changeing
     */
    protected volatile boolean updatingValues = false;
    /**
     * Whether the GUI components are enabled
     */
    protected volatile boolean enable = true;

    /**
     * Which Side is selected
     */
    protected volatile Side selectedSide = Side.Left;

    private volatile int stepSize = 16;

    private volatile int currentCtrlIndex = 0;

    /**
     * Which side is selected in a {@link TweakPanel}
     */
    public static enum Side {
        Left, Right;
    }

    /**
     * Creates a TweakPanel with an unset {@link ConnectionInfo}
     */
    public TweakPanel() {
        this(null);
    }

    /**
     * Creates a new TweakPanel given some information about a RC Tool connection holding Rig
     *
     * @param connInfo A {@link ConnectionInfo} subclass that associated with this panel
     */
    public TweakPanel(C connInfo) {
        this.connInfo = connInfo;

        initComponents();
        applyConnInfo();
    }

    /**
     * Creates a Status Message to be displayed. Propagates said Message to all
     * eventually added PropertyChangeSupports as 'statusMsg' PropertyChangeEvent
     */
    private synchronized void fireStatusMsg() {
        // Status messages are only sent while the panel is visible, so a hidden tab cannot
        // overwrite the status shown for the visible one.
        if (visLis.isComponentVisible()) {
            // The old value "" differs from any non-empty message, so the event is not suppressed
            // as "no change"; an empty message is not fired.
            firePropertyChange("statusMsg", "", createStatusMsg());
        }
    }

    /**
     * Creates a Status Message to be displayed, explaining which Sip on which
     * Rig with which RcState is tweaked (Sip part can be overridden & customized
     * @return a valid Status Message
     */
    private synchronized String createStatusMsg() {
        String status = "";
        if(connInfo != null) {
            status = "Tweaking ".concat(connInfo.getType().getHumanReadableString()).concat(" @ ")
                    .concat(createStatusMsgPanelPart());
            if (connInfo.getRigInfo() == null || connInfo.getRigInfo().getColaComm() == null) {
                status += "unconnected Sip";
            } else {
                status += connInfo.getRigInfo().getColaComm().getStringParam("dnm")
                    .concat(" (").concat(connInfo.getRigInfo().getColaComm().getCodebase()).concat(")");
                // Only checked when the ColaComm is present, and it requires that getRigComm() is
                // not null.
                if (!connInfo.getRigInfo().getRigComm().isConnected()) {
                    status += " with unconnected rig";
                    String tmp = connInfo.getRigInfo().getColaComm().getStringParam("rcd");
                    // A non-empty rcd value names the holder of the connection, which is appended
                    // to the message.
                    if (!tmp.isEmpty()) {
                        status += " - Connection is held by " + tmp;
                    }
                }
            }
        }
        return status;
    }

    private void incStep() {
        // Doubles only up to 512, so the result never exceeds MAX_STEP; for example 512 becomes
        // 1024 and 1024 stays.
        if (stepSize <= (MAX_STEP / 2)) {
            stepSize *= 2;
        }
    }

    private void decStep() {
        // Halves only from 2 upward, so the result never drops below MIN_STEP; for example 2
        // becomes 1 and 1 stays.
        if (stepSize >= (MIN_STEP * 2)) {
            stepSize /= 2;
        }
    }

    /**
     * Creates the Sip part of the status message
     * @return a part of the status message
     */
    protected abstract String createStatusMsgPanelPart();

    protected abstract void applyConnInfoLocal();

    protected abstract void enableGuiLocal();

    /**
     * Updates the values of the {@link RailControl}s to represent the stored
     * values in the underlying {@link ConnectionInfo}
     */
    protected abstract void updateValues();

    /**
     * Clears all values of the {@link RailControl}s (sets them to 0)
     */
    public abstract void clearValues();

    /**
     * Reverts all values of the {@link RailControl}s
     */
    public abstract void revertValues();

    /**
     * Stores the current values of the {@link RailControl}s as default values
     */
    public abstract void currentValuesToDefault();

    protected abstract void initCtrls();

    /**
     * Will be called when the currently selected slider side is switched
     */
    public abstract void selectSide();

    private void applyStepSize() {
        updateValues(this, Action.StepSize);
    }

    /**
     * Marks one of the {@link RailControl}s for the currently selected side on
     * this TweakPanel as currently active and focuses it.
     * @param index the index of the {@link RailControl}
     * @return the selected {@link RailControl}
     */
    public synchronized RailControl selectCtrl(int index) {
        // Throws a NullPointerException if no map was registered for the selected side.
        int size = ctrls.get(selectedSide).size();
        if (index < size) {
            currentCtrlIndex = index;
            RailControl rc = ctrls.get(selectedSide).get(index);
            rc.setFocusToSpinner();
            return rc;
        }
        // An index past the end falls back to the last control, without moving the current index
        // or the focus; an empty map gives get(-1) and returns null.
        return ctrls.get(selectedSide).get(size - 1);
    }

    /**
     * Selects the Side to interact with. Will trigger {@link #selectSide()}
     * @param side the {@link Side} of this TweakPanel to interact with
     */
    public synchronized void switchCtrlsSide(Side side) {
        if (side != selectedSide) {
            selectedSide = side;
            selectSide();
        }
    }

    /**
     * Updates the current control index based on a given {@link RailControl}
     * @param side the {@link Side} the {@link RailControl} belongs to
     * @param rc the {@link RailControl}
     */
    protected void updateCurrentCtrlIndex(Side side, RailControl rc) {
        if (rc == null) {
            return;
        }
        // If the same control is stored twice, the last index visited wins; a control that is not
        // found leaves the index unchanged.
        for (int index : ctrls.get(side).keySet()) {
            RailControl tmp = ctrls.get(side).get(index);
            if (tmp != null && (tmp.equals(rc))) {
                currentCtrlIndex = index;
            }
        }
    }

    /**
     * Applies the given {@link Action} recursively to all sub-{@link JPanel}s
     * and to itself
     * @param panel the {@link JPanel} with {@link RailControl}s
     * @param action the {@link Action} to carry out
     */
    protected void updateValues(JPanel panel, Action action) {
        for (Component c : panel.getComponents()) {
            if (c instanceof RailControl) {
                final RailControl rc = (RailControl)c;
                switch(action) {
                    case Update:
                        // Update needs connInfo to be set, and it also makes the loaded value the
                        // new default.
                        rc.setValue(connInfo.getValue(rc.getName()));
                        rc.setDefault();
                        break;
                    case Revert:
                        rc.setValue(rc.getDef());
                        break;
                    case Clear:
                        rc.setValue(0);
                        break;
                    // ToDefault falls through on purpose, so the current step size is applied as
                    // well.
                    case ToDefault:
                        rc.setDefault();
                        //falls through to apply the step size as well
                    case StepSize:
                        rc.setStepSize(stepSize);
                        break;
                }
            } else if (c instanceof JPanel) {
                // Recurses into nested panels, so controls at any depth are reached.
                updateValues((JPanel)c, action);
            }
        }
    }

    /**
     * Sends the {@link RailControl}'s current value via the underlying {@link ConnectionInfo}
     * @param railControl the {@link RailControl} whose value is sent
     */
    protected void sendValue(RailControl railControl) {
        // No values are sent while updatingValues is set, so programmatic changes do not go back
        // to the connection.
        if (connInfo == null || updatingValues) {
            return;
        }
        String name = railControl.getName();
        connInfo.sendValue(name == null ? "" : name, railControl.getValue());
    }

    private void applyConnInfo() {
        if (connInfo != null) {
            connInfo.addPropertyChangeListener(this);
        }
    }

    /**
     * Enables or disables all {@link RailControl}s contained inside of this
     * {@link JPanel}, depending on the state of the {@link ConnectionInfo}
     */
    protected synchronized void enableGui() {
        // Without a connection the panel is always disabled and cleared, even if it already was.
        if (connInfo == null) {
            enable = false;
            clearValues();
        } else if (connInfo.isReadyToUse() == enable) {
            return;
        } else {
            enable = !enable;
            if (!enable) {
                // Values are cleared only on the change from enabled to disabled.
                clearValues();
            }
        }
        enableGuiLocal();
        validate();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("connChanged")) {
                // Runs later on the event dispatch thread; the "rigInfo" branch below instead runs
                // on the thread that fired the event.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        enableGui();
                        fireStatusMsg();
                    }
                });
        } else if (evt.getPropertyName().equalsIgnoreCase("rigInfo")) {
            enableGui();
            updateValues();
        }
    }

    /**
     * Removes this panel from its connection and drops every listener registered on the panel
     * itself.
     */
    public void quit() {
        if(connInfo != null) {
            connInfo.removePropertyChangeListener(this);
        }
        for (PropertyChangeListener pcl : getPropertyChangeListeners()) {
            removePropertyChangeListener(pcl);
        }
    }

    @Override
    public String toString() {
        return connInfo != null ? connInfo.toString() : "No connection info";
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents



    //public getters and setters

    /**
     * Returns the type of GUI component for which this TweakPanel was made
     * @return the {@link Utils.TweakType} that this TweakPanel uses
     */
    public Utils.TweakType getPanelType() {
        return connInfo == null ? Utils.TweakType.Unknown : connInfo.getType();
    }

    /**
     * Returns a human-reable description of the type of GUI component
     * that this TweakPanel is tweaking
     * @return a human-readable description of the type of GUI component
     *      that this TweakPanel is tweaking
     */
    public String getPanelTypeHumanReadable() {
        return connInfo == null ? Utils.TweakType.Unknown.getHumanReadableString() : Utils.TweakType.getHumanReadableByState(connInfo.getType());
    }

    /**
     * Sets a specific ConnectionInfo to be used for this TweakPanel
     * @param connInfo a ConnectionInfo for use by this TweakPanel
     */
    public void setConnectionInfo(C connInfo) {
        // Unregisters from the old connection info. It neither re-enables the GUI nor reloads
        // values; those happen later through events or visibility changes.
        if (this.connInfo != null) {
            this.connInfo.removePropertyChangeListener(this);
        }
        this.connInfo = connInfo;
        applyConnInfo();
    }

    /**
     * Returns a generic ConnectionInfo subclass that is used by this TweakPanel
     * @return a subclass of ConnectionInfo
     */
    public C getConnectionInfo() {
        return connInfo;
    }

    /**
     * Increments the current step size and applies to all {@link RailControl}s
     */
    public void incrementStepSize() {
        incStep();
        applyStepSize();
    }

    /**
     * Decrements the current step size and applies to all {@link RailControl}s
     */
    public void decrementStepSize() {
        decStep();
        applyStepSize();
    }

    /**
     * Returns the current step size
     * @return the current step size
     */
    public int getStepSize() {
        return stepSize;
    }

    /**
     * Returns the index of the currently selected {@link RailControl}
     * @return the index of the currently selected {@link RailControl}
     */
    public int getCurrentCtrlIndex() {
        return currentCtrlIndex;
    }
}
