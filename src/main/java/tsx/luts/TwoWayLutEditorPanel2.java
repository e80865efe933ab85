/*
 * Swing editor panel for a two-curve lookup table, where curve 0 holds forward nodes and curve 1
 * backward nodes over a 0..65535 range on both axes. User moves of the horizontal and vertical
 * RailControl widgets go to the LutTwoWay, tagged with the curve that matches the direction each
 * RailDirection tracker reports. The LUT's rail, value and load events come back through three
 * listeners that update the rails, labels, combos and spinners. A shared setByUser flag keeps the
 * two paths from feeding each other, and checkState recomputes button states after each change;
 * quit detaches the LUT listeners and stops both graphs.
 */
package tsx.luts;

import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.gui.components.RailDirection;

/**
 * Class representing a single lut editor panel.
 *
 */
public class TwoWayLutEditorPanel2 extends JPanel implements Shutdown {

    /**
     * Direction codes compared with RailDirection.getDirection() in the switches below and in
     * checkState's enable rules. The rail handlers map 1 to curve 0, -1 to curve 1, and anything
     * else, including 0, to curve -1.
     */
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;
    public static final int DIRECTION_UNDEFINED = 0;
    /**
     * Texts shown in directionLabel and used as curve names on both graphs. The undefined text is
     * also shown whenever the two rails disagree on direction.
     */
    public static final String DIRECTION_FORWARD_TEXT = "Forward";
    public static final String DIRECTION_BACKWARD_TEXT = "Backward";
    public static final String DIRECTION_UNDEFINED_TEXT = "undefined";
    /**
     * Property names fired through firePropertyChange by the clear, select-next and add-node
     * handlers. The firing button's component name is always the new value, so outside listeners
     * can tell which control caused the event.
     */
    public static final String CLEAR_ALL_EVENT = "clearAll";
    public static final String SELECT_NEXT_EVENT = "selectNext";
    public static final String ADD_NODE_EVENT = "addNode";
    /**
     * Delay before the second leg of setToValidPoint and testAddedPoint. During that second the
     * moved rail controls stay disabled.
     */
    private static final int MOVE_TO_VALID_POSITION_TIMEOUT = 1000; // timeout in ms
    // curve and rail colors
    private static final Color COLOR_MARK = new Color(64, 196, 64);
    /**
     * The forward and backward colors paint curves 0 and 1 on both graphs and also each rail
     * control while it moves in that direction. A curve and the rail movement that edits it
     * therefore share one color.
     */
    private static final Color COLOR_FORWARD = new Color(204, 204, 0);
    private static final Color COLOR_BACKWARD = new Color(0, 153, 255);
    private static final Color COLOR_UNDEFINED = new Color(128, 128, 128);
    /**
     * Used only in the diff graph's transformed mode, where setDiffMode renames curve 0 to
     * Backlash and curve 1 to Matching.
     */
    private static final Color COLOR_MATCHING = new Color(196, 0, 0);
    private static final Color COLOR_BACKLASH = new Color(0, 196, 0);
    /**
     * Value range shared by every instance. It is applied to the LUT's X and Y axes, compared
     * against the rail values in checkState, used by the start and end buttons and by the
     * percentage conversions. The fields are static but not final, so assigning them affects all
     * panels at once.
     */
    private static double min = 0, max = 65535;
    /**
     * Bounds for incStep and decStep, which double or halve the rail step size. MAX_STEP is also
     * the node spacing passed to restoreDefaultNodes.
     */
    private static final int MAX_STEP = 1024, MIN_STEP = 1;
    /**
     * Both RailDirection trackers receive this same minimum distance, equal to the largest rail
     * step, 1024.
     */
    private final static int minDistance = MAX_STEP;
    /**
     * Relays incStep and decStep property changes from either rail control to the shared actions,
     * so a step change asked for on one rail is applied to both rails. The actions never read
     * their event, which is why null is passed.
     */
    private PropertyChangeListener stepListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ("incStep".equalsIgnoreCase(evt.getPropertyName())) {
                incStepAction.actionPerformed(null);
            } else if ("decStep".equalsIgnoreCase(evt.getPropertyName())) {
                decStepAction.actionPerformed(null);
            }
        }
    };
    /**
     * Direction trackers for the two rails. Nodes may only be added or removed while
     * isDirectionConsistent reports that they agree.
     */
    private RailDirection horRailDir = new RailDirection(), verRailDir = new RailDirection();
    /**
     * Reentrancy guard for checkState. It is set while checkState runs, so any call triggered by
     * the widget updates inside it returns at once.
     */
    private boolean checkdisabled = false;
    private boolean xmoving = false, ymoving = false;
    /**
     * Half-height of the diff graph's Y axis, which gives that graph a -2048..2048 range.
     */
    private int scaleDiff = 2048;
    /**
     * Stored flag that the code here only reads and writes through isSpc5k and setSpc5k.
     */
    private boolean spc5k = false;
    /**
     * Milestone for an 'atomic' change done to the curve by a user. Other events
     * fired by other components, used to update the interface, are ignored.
     */
    private final AtomicBoolean setByUser = new AtomicBoolean(false);
    /**
     * Main XY graph of both curves; updateBorder draws the test-mode frame around it.
     */
    private TwoWayLutEditorGraph2 lutGraph;
    /**
     * The LUT being edited. initLut registers listeners on it, and quit removes the rail, value
     * and load listeners.
     */
    private final LutTwoWay lut;
    // --- diff curve graph
    private TwoWayLutEditorGraph2 lutGraphDiff;
    /**
     * Applies a rail move reported by the LUT. compareAndSet proceeds only while setByUser is true
     * and clears it meanwhile, so the control updates made here are not sent back to the LUT and
     * nested LUT events are dropped. Rail 1 is the vertical rail and rail 0 the horizontal one;
     * any other rail number is ignored. The flag is set true again afterwards.
     */
    private final ChangeListener lutRailListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            if (setByUser.compareAndSet(true, false)) {
                if (e.getSource() != null && e.getSource() instanceof RailChange) {
                    RailChange rc = (RailChange) e.getSource();
                    if (rc.rail == 1) {
                        handleVerticalChange(rc);
                    } else if (rc.rail == 0) {
                        handleHorizontalChange(rc);
                    }
                }
                setByUser.set(true);
            }
        }
    };
    /**
     * Reacts to LUT value changes under the same setByUser gate as the rail listener. A change
     * named testMode only syncs the checkbox and border. Any other named change refreshes the
     * backlash and endpoint labels and loads the modes and values into the widgets. Both paths end
     * with checkState.
     */
    private final ChangeListener lutValueListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            // A null source returns before the flag is touched, leaving setByUser as it was.
            if (e.getSource() == null) {
                return;
            }
            if (setByUser.compareAndSet(true, false)) {
                if (e.getSource() instanceof ValueChange) {
                    ValueChange vc = (ValueChange) e.getSource();
                    if (vc.who == null) {
                        return;
                    }
                    if (vc.who.equalsIgnoreCase("testMode")) {
                        // vc.value is cast to Boolean, so a testMode change must carry a Boolean
                        // value.
                        testModeCheckbox.setSelected((Boolean) vc.value);
                        updateBorder();
                    } else {
                        updateLutChanged();
                        applyConfiguration();
                    }
                    checkState();
                }
                setByUser.set(true);
            }
        }
    };
    /**
     * Refreshes the whole panel after the LUT reports a load. setByUser stays cleared meanwhile,
     * so the rail and combo updates are not written back into the LUT.
     */
    private final ChangeListener lutLoadListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            if (setByUser.compareAndSet(true, false)) {
                updateAfterFileLoad();
                setByUser.set(true);
            }
        }
    };

    /**
     * Creates new form TwoWayLutEditorPanel2
     */
    public TwoWayLutEditorPanel2(LutTwoWay lut) {
        // Order matters here. initComponents creates every widget the later calls use, and the LUT
        // ranges and listeners are set before the graphs are built on the same LUT. setByUser
        // stays false until near the end, so the default nodes, key bindings and first checkState
        // are not echoed into the LUT, and any LUT event fired during construction is dropped.
        this.lut = lut;
        initComponents();
        setOpaque(true);

        // adjust the steps
        verRailControl.addPropertyChangeListener(stepListener);
        horRailControl.addPropertyChangeListener(stepListener);
        horRailDir.setMinDistance(minDistance);
        verRailDir.setMinDistance(minDistance);
        initLut();
        initLutGraph();
        // The graphs are created after initComponents, so they are added to panels that already
        // sit in the layout.
        graphXYPanel.add(lutGraph, BorderLayout.CENTER);
        initLutGraphDiff();
        graphDiffPanel.add(lutGraphDiff, BorderLayout.CENTER);
        // Starts with default nodes built from the spinner's initial value (0 from its model),
        // MAX_STEP spacing and the current rail positions.
        this.lut.restoreDefaultNodes((Integer) numNodesAfterClearSpinner.getValue(), MAX_STEP, horRailControl.getValue(), verRailControl.getValue());
        setDiffMode();
        createKeyBindings();
        resetDirections();
        checkState();
        // From here on the widget handlers forward changes to the LUT and the LUT listeners are
        // live. applyConfiguration therefore runs with the flag set, so any combo handler it
        // triggers writes the LUT's own value back to it.
        setByUser.set(true);
        applyConfiguration();
        updateLutChanged();
    }

    /**
     * Called to initialize and configure the lut. Should be called always in
     * constructor.
     *
     */
    private void initLut() {
        // Both axes cover the static min..max range, 0..65535 by default.
        lut.setXRange(min, max);
        lut.setYRange(min, max);
        lut.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the unorderedMeshError property is handled here. It shows a warning without
                // a Hide button, which the next checkState replaces or hides through
                // updateWarning.
                if (evt.getPropertyName().equalsIgnoreCase("unorderedMeshError")) {
                    showWarning("Error while adding node. Please press clear button to reset.", null);
                }
            }
        });
        lut.addRailChangeListener(lutRailListener);
        lut.addValueChangeListener(lutValueListener);
        lut.addLoadChangeListener(lutLoadListener);
    }

    /**
     * Called to initialize and configure the lut graph. Should be called always
     * in constructor.
     *
     */
    private void initLutGraph() {
        // false builds the plain XY graph, while the diff graph is built with true.
        lutGraph = new TwoWayLutEditorGraph2(lut, false);
        lutGraph.setZoomSupport(true);
        lutGraph.setOptionsVisible(true);
        // Eight grid divisions on each axis. Curves 0 and 1 take the forward and backward colors
        // and names.
        lutGraph.setGridY(8);
        lutGraph.setGridX(8);
        lutGraph.setCurveColor(0, COLOR_FORWARD);
        lutGraph.setCurveColor(1, COLOR_BACKWARD);
        lutGraph.setCurveName(0, DIRECTION_FORWARD_TEXT);
        lutGraph.setCurveName(1, DIRECTION_BACKWARD_TEXT);
        lutGraph.setMarkColor(COLOR_MARK);
    }

    private void initLutGraphDiff() {
        // true builds the difference graph over the same LUT. Nodes and the Y mark are hidden and
        // only the X mark is shown, so it follows the horizontal position. Its Y range is
        // ±scaleDiff (±2048), and setDiffMode sets its curve names afterwards.
        lutGraphDiff = new TwoWayLutEditorGraph2(lut, true);
        lutGraphDiff.setZoomSupport(true);
        lutGraphDiff.setDrawRangeY(false);
        lutGraphDiff.setNodesVisible(false);
        lutGraphDiff.setMarkXVisible(true);
        lutGraphDiff.setMarkYVisible(false);
        lutGraphDiff.setGridY(4);
        lutGraphDiff.setGridX(8);
        lutGraphDiff.setCurveColor(0, COLOR_FORWARD);
        lutGraphDiff.setCurveColor(1, COLOR_BACKWARD);
        lutGraphDiff.setMarkColor(COLOR_MARK);
        lutGraphDiff.setYRange(-scaleDiff, scaleDiff);
    }

    /**
     * Converts two percentages into a node measured up from min. With min 0 and max 65535,
     * epw2node(10, 20) gives (6553.5, 13107).
     */
    private static NodeTwoWay epw2node(double epL, double epR) {
        return new NodeTwoWay(min + epL * (max - min) / 100, min + epR * (max - min) / 100);
    }

    /**
     * Same conversion measured down from max: ept2node(10, 20) gives (65535 - 6553.5, 65535 -
     * 13107) = (58981.5, 52428).
     */
    private static NodeTwoWay ept2node(double epL, double epR) {
        return new NodeTwoWay(max - epL * (max - min) / 100, max - epR * (max - min) / 100);
    }

    /**
     * Handler of vertical rail change.
     *
     * @param rc information related to the current change event
     */
    private void handleVerticalChange(RailChange rc) {
        if (rc == null) {
            return;
        }
        // The tracker is updated from the old and new values before the control moves, so the
        // color set next already shows the new direction. This runs only from lutRailListener
        // while setByUser is false, so the control's own value-change handler skips the LUT and
        // the move is not echoed back.
        verRailDir.checkDirection(rc.oldVal, rc.newVal);
        verRailControl.setValue((int) rc.newVal);
        verRailControl.setColor(getDirectionColor(verRailDir));
        checkState();
    }

    /**
     * Handler of horizontal rail change.
     *
     * @param rc information related to the current change event
     */
    private void handleHorizontalChange(RailChange rc) {
        if (rc == null) {
            return;
        }
        // Horizontal counterpart of handleVerticalChange, following the same order of steps.
        horRailDir.checkDirection(rc.oldVal, rc.newVal);
        horRailControl.setValue((int) rc.newVal);
        horRailControl.setColor(getDirectionColor(horRailDir));
        checkState();
    }

    /**
     * Resets the rail directions of the servo control panel.
     */
    public final void resetDirections() {
        // Each tracker restarts from its rail's current value. Unlocking the LUT and disabling the
        // lock button make sure no lock outlives a reset; checkState re-enables the button once
        // the directions agree again.
        verRailDir.resetDirection(verRailControl.getValue());
        horRailDir.resetDirection(horRailControl.getValue());
        directionLabel.setText(DIRECTION_UNDEFINED_TEXT);
        horRailControl.setColor(COLOR_UNDEFINED);
        verRailControl.setColor(COLOR_UNDEFINED);
        lut.setDirectionLocked(false);
        lockDirectionToggleBtn.setEnabled(false);
    }

    /**
     * Retrieves the visualization color of a {@link RailDirection} state.
     *
     * @param dir the {@link RailDirection}
     * @return the color
     */
    private Color getDirectionColor(RailDirection dir) {
        // Unknown direction codes fall through to the undefined grey, just like 0.
        switch (dir.getDirection()) {
            case DIRECTION_BACKWARD:
                return COLOR_BACKWARD;
            case DIRECTION_FORWARD:
                return COLOR_FORWARD;
            case DIRECTION_UNDEFINED:
            default:
                return COLOR_UNDEFINED;
        }
    }

    /**
     * Retrieves a description of a {@link RailDirection} state.
     *
     * @param dir the {@link RailDirection}
     * @return the description
     */
    private String getDirectionText(RailDirection dir) {
        // Same mapping as getDirectionColor, but it gives the label text instead.
        switch (dir.getDirection()) {
            case DIRECTION_BACKWARD:
                return DIRECTION_BACKWARD_TEXT;
            case DIRECTION_FORWARD:
                return DIRECTION_FORWARD_TEXT;
            case DIRECTION_UNDEFINED:
            default:
                return DIRECTION_UNDEFINED_TEXT;
        }
    }

    /**
     * Switch the current mode of the diff curve graph.
     */
    private void setDiffMode() {
        // When selected, curves are renamed Backlash (curve 0, green) and Matching (curve 1, red)
        // and the graph switches to transformed mode. When unselected, the forward and backward
        // names and colors return and transformed mode is off.
        if (diffModeButton.isSelected()) {
            lutGraphDiff.setCurveName(0, "Backlash");
            lutGraphDiff.setCurveName(1, "Matching");
            lutGraphDiff.setCurveColor(0, COLOR_BACKLASH);
            lutGraphDiff.setCurveColor(1, COLOR_MATCHING);
        } else {
            lutGraphDiff.setCurveName(0, DIRECTION_FORWARD_TEXT);
            lutGraphDiff.setCurveName(1, DIRECTION_BACKWARD_TEXT);
            lutGraphDiff.setCurveColor(0, COLOR_FORWARD);
            lutGraphDiff.setCurveColor(1, COLOR_BACKWARD);
        }
        lutGraphDiff.setTransformedMode(diffModeButton.isSelected());
    }

    /**
     * Moves the given control to a position considered valid for getting the
     * curve in ad-hoc direction at the specified point.
     * @param control the rail control to move
     * @param desiredDirection one of {@link #DIRECTION_FORWARD},
     * {@link #DIRECTION_BACKWARD}.
     */
    private void setToValidPoint(final RailControl control, int desiredDirection) {
        // The approach comes from below for forward and from above for backward. Take val 30000,
        // block increment 64 and the default multiplier 8. Forward gives a far point of
        // 30000-2048-512 = 27440 and a near point of 30000-512 = 29488; backward gives 32560 and
        // 30512. Both points are clipped to the control's min..max, so near an end both legs can
        // land on the same bound.
        int val = control.getValue();
        int mini = control.getMin();
        int maxi = control.getMax();
        int inc = control.getBlockIncrement();
        int mult = (Integer) validMultSpinner.getValue();
        final int farPoint = desiredDirection == DIRECTION_FORWARD ? val - 2048 - mult * inc : val + 2048 + mult * inc;
        final int nearPoint = desiredDirection == DIRECTION_FORWARD ? val - mult * inc : val + mult * inc;
        final int clpFarPoint = Utils.clip(farPoint, mini, maxi);
        final int clpNearPoint = Utils.clip(nearPoint, mini, maxi);
        // The previous lock is captured and the LUT unlocked for the move. The timer restores it
        // afterwards, so a lock the user set survives the approach.
        final boolean wasLocked = lut.isDirectionLocked();
        lut.setDirectionLocked(false);
        control.setValue(clpFarPoint);
        // The control stays disabled until the timer fires, so it cannot be moved by hand between
        // the two legs.
        control.setEnabled(false);
        // The second step runs on the event queue after MOVE_TO_VALID_POSITION_TIMEOUT (1000 ms)
        // and then moves to the near point.
        javax.swing.Timer timer = new javax.swing.Timer(MOVE_TO_VALID_POSITION_TIMEOUT, new ActionListener() {
            // Along with the near move, this re-enables the control, focuses its spinner, restores
            // the saved lock and refreshes the button states.
            public void actionPerformed(ActionEvent e) {
                control.setValue(clpNearPoint);
                control.setEnabled(true);
                control.setFocusToSpinner();
                lut.setDirectionLocked(wasLocked);
                checkState();
            }
        });
        // Without setRepeats(false), the near move would run again every second.
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Returns the spc5k flag.
     * @return the spc5k flag
     */
    public boolean isSpc5k() {
        return spc5k;
    }

    /**
     * Sets the spc5k flag.
     * @param spc5k the new flag value
     */
    public void setSpc5k(boolean spc5k) {
        this.spc5k = spc5k;
    }

    /**
     * Unlocks the direction and restores the default nodes of the LUT.
     *
     * @param numNodes the number of default nodes
     * @param backlash not used
     */
    public void clearAllNodes(int numNodes, int backlash) {
        // Unlocking comes first; the add and remove handlers likewise leave the LUT unlocked. The
        // rebuilt nodes use MAX_STEP (1024) spacing and the current horizontal and vertical rail
        // values.
        lut.setDirectionLocked(false);
        lut.restoreDefaultNodes(numNodes, MAX_STEP, horRailControl.getValue(), verRailControl.getValue());
    }

    /**
     * Selects the specified node.
     *
     * @param curve the selected curve
     * @param node the node to select
     */
    private void gotoNode(int curve, NodeTwoWay node) {
        // The start and end buttons pass curve -1 with a node not taken from the LUT. Focus always
        // moves to the vertical spinner, whichever curve was selected.
        lut.setSelectedNode(curve, node);
        verRailControl.setFocusToSpinner();
    }

    /**
     * 
     * @return 0 for forward, 1 for backward, -1 if the rail directions are not consistent
     */
    private int getActiveCurve() {
        // Once the two trackers agree, forward is decided by the horizontal tracker alone. Any
        // other horizontal value under a consistent pair gives curve 1.
        int curve;
        if (RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            if (horRailDir.getDirection() == DIRECTION_FORWARD) {
                curve = 0;
            } else {
                curve = 1;
            }
        } else {
            curve = -1;
        }
        return curve;
    }

    /**
     * Public diagnostic. It marks (x, y) on the LUT, then prints to standard error the distance of
     * y from both curves at x. For input z it also prints the points that the 5k and 7k sub-LUTs
     * map it to in each direction, each followed by this LUT's curve value at that point's x.
     */
    public void checkPair(double z, double x, double y) {
        lut.setMarkX(x);
        lut.setMarkY(y);
        double fwg = lut.getValue(0, x);
        double bwg = lut.getValue(1, x);
        System.err.println("f: " + Math.abs(y - fwg) + " b: " + Math.abs(y - bwg));
        System.err.println("------------------------------");
        System.err.println(Math.round(z) + " -SPC-> (" + Math.round(x) + "/" + Math.round(y) + ")(" + Math.round(lut.getValue(0, x)) + ")");
        System.err.println(Math.round(z) + " -SPC-> (" + Math.round(x) + "/" + Math.round(y) + ")(" + Math.round(lut.getValue(1, x)) + ")");
        // applyLutNEW is called with true and then false. The true result is paired with curve 0
        // and the false result with curve 1 when the curve values are printed.
        NodeTwoWay fwl = lut.get5kLut().applyLutNEW(z, true);
        NodeTwoWay bwl = lut.get5kLut().applyLutNEW(z, false);
        System.err.println(Math.round(z) + " -5LF-> (" + Math.round(fwl.x) + "/" + Math.round(fwl.y) + ")(" + Math.round(lut.getValue(0, fwl.x)) + ")");
        System.err.println(Math.round(z) + " -5LB-> (" + Math.round(bwl.x) + "/" + Math.round(bwl.y) + ")(" + Math.round(lut.getValue(1, bwl.x)) + ")");
        fwl = lut.get7kLut().applyLutNEW(z, true);
        bwl = lut.get7kLut().applyLutNEW(z, false);
        System.err.println(Math.round(z) + " -7LF-> (" + Math.round(fwl.x) + "/" + Math.round(fwl.y) + ")(" + Math.round(lut.getValue(0, fwl.x)) + ")");
        System.err.println(Math.round(z) + " -7LB-> (" + Math.round(bwl.x) + "/" + Math.round(bwl.y) + ")(" + Math.round(lut.getValue(1, bwl.x)) + ")");
    }

    /**
     * Performs a complete check of the current parameters of the lut editor
     * panel.
     */
    private void checkState() {
        // Returns at once if already running, so an event triggered by the widget updates below
        // cannot re-enter it.
        if (checkdisabled) {
            return;
        }
        checkdisabled = true;
        boolean isMarker = lut.isNodeSelected();
        // Next/last look at curve 0 and previous/first at curve 1, both starting from the LUT's X
        // mark. These are the same curves the navigation handlers search.
        boolean hasNext = lut.hasNextNode(0, lut.getMarkX());
        boolean hasPrev = lut.hasPrevNode(1, lut.getMarkX());
        boolean isCons = RailDirection.isDirectionConsistent(horRailDir, verRailDir);

        // Start and end mean both rails sit exactly at min or exactly at max. The matching goto
        // button is disabled in that position.
        boolean isStart = verRailControl.getValue() == min && horRailControl.getValue() == min;
        boolean isEnd = verRailControl.getValue() == max && horRailControl.getValue() == max;
        boolean isLock = lut.isDirectionLocked();

        addNodebtn.setEnabled(isCons);
        removeNodebtn.setEnabled(isMarker && isCons);
        gotoEndbtn.setEnabled(!isEnd);
        selectPreviousbtn.setEnabled(hasPrev);
        selectFirstbtn.setEnabled(hasPrev);
        selectNextbtn.setEnabled(hasNext);
        selectLastbtn.setEnabled(hasNext);
        gotoStartbtn.setEnabled(!isStart);
        lockDirectionToggleBtn.setEnabled(isCons);
        // While unlocked, all four approach buttons are enabled. While locked, each rail keeps
        // only the buttons whose approach ends in its current direction. Forward enables From Left
        // (horizontal) and To Up (vertical); backward enables To Left and From Up.
        validFromLeftBtn.setEnabled(!isLock || (horRailDir.getDirection() == DIRECTION_FORWARD));
        validToLeftBtn.setEnabled(!isLock || (horRailDir.getDirection() == DIRECTION_BACKWARD));
        validFromUpBtn.setEnabled(!isLock || (verRailDir.getDirection() == DIRECTION_BACKWARD));
        validToUpBtn.setEnabled(!isLock || (verRailDir.getDirection() == DIRECTION_FORWARD));
        // The vertical rail is disabled while the LUT is in test mode, while the horizontal one
        // stays usable.
        verRailControl.setEnabled(!lut.isTestMode());

        // The label shows the horizontal direction only when both rails agree.
        if (isCons) {
            directionLabel.setText(getDirectionText(horRailDir));
        } else {
            directionLabel.setText(DIRECTION_UNDEFINED_TEXT);
        }
        // The warning and border updates run last, so they match the state just computed.
        updateWarning();
        updateBorder();
        checkdisabled = false;
    }

    /**
     * Checks a node that was just added. Both rails move 2048 against the desired direction and,
     * after the timeout, back to their original values, so the return leg reaches the node in that
     * direction. Example: valx 10000, valy 20000, forward: the rails jump to 7952 and 17952, then
     * return to 10000 and 20000. With valx 1000, the far point -1048 is clipped to the rail
     * minimum.
     */
    private void testAddedPoint(final int desiredDirection) {
        // The focus owner is remembered and global focus cleared while the rails move; the timer
        // gives focus back to that same component.
        final Component compFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        final int valx = horRailControl.getValue();
        final int valy = verRailControl.getValue();
        int minx = horRailControl.getMin();
        int maxx = horRailControl.getMax();
        int miny = verRailControl.getMin();
        int maxy = verRailControl.getMax();
        int farPointx = desiredDirection == DIRECTION_FORWARD ? valx - 2048 : valx + 2048;
        int farPointy = desiredDirection == DIRECTION_FORWARD ? valy - 2048 : valy + 2048;
        final int clpFarPointx = Utils.clip(farPointx, minx, maxx);
        final int clpFarPointy = Utils.clip(farPointy, miny, maxy);
        // The lock is saved and cleared for the move. addNodebtnActionPerformed unlocks the LUT
        // after this call, but the timer later restores the value saved here. With auto-validate
        // on, the lock therefore ends up as it was before the add; with it off, the add leaves the
        // LUT unlocked.
        final boolean wasLocked = lut.isDirectionLocked();
        lut.setDirectionLocked(false);
        horRailControl.setValue(clpFarPointx);
        verRailControl.setValue(clpFarPointy);
        horRailControl.setEnabled(false);
        verRailControl.setEnabled(false);
        javax.swing.Timer timer = new javax.swing.Timer(MOVE_TO_VALID_POSITION_TIMEOUT, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                horRailControl.setValue(valx);
                verRailControl.setValue(valy);
                horRailControl.setEnabled(true);
                verRailControl.setEnabled(true);
                lut.setDirectionLocked(wasLocked);
                compFocusOwner.requestFocusInWindow();
                checkState();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Shows only the first failing check, in this order: maximum dx/dy above 2, then a 5k endpoint
     * above 5 (left tele, right tele, left wide, right wide), then a backlash magnitude above 999.
     * If every check passes, the warning strip is hidden, which also clears a warning shown by
     * other code.
     */
    private void updateWarning() {
        double maxDxDy = lut.getMaxDxDy();
        isSpc5k();
        if (maxDxDy > 2d) {
            showWarning("dx/dy out of range: " + maxDxDy, null);
        } else if (lut.get5kLut().epLT > 5d) {
            showWarning("Left Tele Endpoint out of range: " + lut.get5kLut().epLT, null);
        } else if (lut.get5kLut().epRT > 5d) {
            showWarning("Right Tele Endpoint out of range: " + lut.get5kLut().epRT, null);
        } else if (lut.get5kLut().epLW > 5d) {
            showWarning("Left Wide Endpoint out of range: " + lut.get5kLut().epLW, null);
        } else if (lut.get5kLut().epRW > 5d) {
            showWarning("Right Wide Endpoint out of range: " + lut.get5kLut().epRW, null);
        } else if (Math.abs(lut.get5kLut().backlash) > 999d) {
            showWarning("Backlash out of range: " + lut.get5kLut().backlash, null);
        } else {
            hideWarning();
        }
    }

    private void updateBorder() {
        // Translucent purple (alpha 192), used for a 16-pixel border round the main graph and for
        // the checkbox text while test mode is on.
        Color testModeColor = new Color(153, 51, 255, 192);
        if (testModeCheckbox.isSelected()) {
            lutGraph.setBorder(BorderFactory.createLineBorder(testModeColor, 16));
            testModeCheckbox.setForeground(testModeColor);
        } else {
            lutGraph.setBorder(null);
            testModeCheckbox.setForeground(Color.BLACK);
        }
    }

    /**
     * Contains operations to execute when a file is loaded. Event is setByUser
     * already disabled.
     */
    private void updateAfterFileLoad() {
        // Labels and configuration are refreshed first, then both rails move to the first forward
        // node. These setValue calls do not reach the LUT, because the load listener has cleared
        // setByUser.
        updateLutChanged();
        applyConfiguration();
        horRailControl.setValue((int) lut.getFirstNode(0).x);
        verRailControl.setValue((int) lut.getFirstNode(0).y);
        lutGraph.setCurveColor(0, COLOR_FORWARD);
        lutGraph.setCurveColor(1, COLOR_BACKWARD);
        checkState();
    }

    /**
     * The backlash text combines the 7k backlash, rounded to an integer, with the 5k backlash as a
     * percentage of 65535. For example, a 7k backlash of 300.4 and a 5k backlash of 1310.7 give
     * "300 (2.0 %)".
     */
    private void updateLutChanged() {
        // Update backlash
        infoValueH.setText(String.format("%d (%.1f %%)", (int) Math.round(lut.get7kLut().backlash),
                100d * lut.get5kLut().backlash / 65535d));

        // Update Endpoints
        infoValueELW.setText(String.format("%d", lut.get7kLut().epabsLW));
        // The endpoint labels show the 7k LUT's absolute endpoint values next to L Wide, L Tele, R
        // Wide and R Tele. %d throws for non-integral arguments, so these fields must stay integer
        // types.
        infoValueELT.setText(String.format("%d", lut.get7kLut().epabsLT));
        infoValueERW.setText(String.format("%d", lut.get7kLut().epabsRW));
        infoValueERT.setText(String.format("%d", lut.get7kLut().epabsRT));
    }

    private void applyConfiguration() {
        // Widgets are touched only where they differ from the LUT, so a refresh with nothing
        // changed fires no widget events. After setSelectedIndex the combo handler is also called
        // directly. It writes to the LUT only while setByUser is true, which holds when called
        // from the constructor but not from the LUT listeners.
        if (backlashModeCombo.getSelectedIndex() != lut.backlashmode()) {
            backlashModeCombo.setSelectedIndex(lut.backlashmode());
            backlashModeComboActionPerformed(new ActionEvent(backlashModeCombo, ActionEvent.ACTION_PERFORMED, "change"));
        }

        if (((Integer) backlashValueSpinner.getValue()).intValue() != lut.backlashvalue()) {
            backlashValueSpinner.setValue(lut.backlashvalue());
            try {
                // commitEdit pushes the editor's formatted text into the model. A ParseException
                // is logged at SEVERE and the refresh continues.
                backlashValueSpinner.commitEdit();
            } catch (ParseException ex) {
                Logger.getLogger(TwoWayLutEditorPanel2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (backoffModeCombo.getSelectedIndex() != lut.backoffmode()) {
            backoffModeCombo.setSelectedIndex(lut.backoffmode());
            backoffModeComboActionPerformed(new ActionEvent(backoffModeCombo, ActionEvent.ACTION_PERFORMED, "change"));
        }

        // The spinner's model is built from Float values, so getValue returns a Float. The
        // comparison with the LUT value uses exact float equality.
        if (((Float) backoffSpinner.getValue()).floatValue() != lut.backoffvalue()) {
            backoffSpinner.setValue(lut.backoffvalue());
            try {
                backoffSpinner.commitEdit();
            } catch (ParseException ex) {
                Logger.getLogger(TwoWayLutEditorPanel2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Enable states are refreshed on every call, even when no value changed.
        updateBackoff();
        updateBacklash();
    }

    private void updateBackoff() {
        // The backoff value can be edited in the Fixed and Auto modes (indices 1 and 2) but not in
        // None (0).
        backoffSpinner.setEnabled(backoffModeCombo.getSelectedIndex() != 0);
    }

    private void updateBacklash() {
        // The backlash value can be edited only in Fixed mode (index 1); None and Auto leave it
        // disabled.
        backlashValueSpinner.setEnabled(backlashModeCombo.getSelectedIndex() == 1);
    }

    /**
     * Display a warning information to the user.
     *
     * @param warning the warning message
     */
    private void showWarning(String warning, JButton action) {
        // The strip is rebuilt each time: the label first, then the optional action button, so a
        // button from an earlier warning does not remain.
        warnLabel.setText("  " + warning);
        warnPanel.removeAll();
        warnPanel.add(warnLabel);
        if (action != null) {
            warnPanel.add(action);
        }
        warnPanel.setVisible(true);
    }

    /**
     * Remove the display of the warning message.
     */
    private void hideWarning() {
        warnPanel.setVisible(false);
    }

    /**
     * Creates a button that requests hiding of the warning message.
     *
     * @return the button
     */
    private JButton createRemoveWarningBtn() {
        // Alpha 0 makes the background transparent. Clicking does not hide the strip itself; it
        // fires hideWarningMess (true to false) for listeners of this panel to act on.
        JButton btn = new JButton("Hide");
        btn.setToolTipText("Click to remove this message");
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                firePropertyChange("hideWarningMess", true, false);
            }
        });
        return btn;
    }

    /**
     * Increments the steps of the {@link RailControl} spinners.
     *
     * @param rail the spinner
     */
    private static void incStep(RailControl rail) {
        // Doubles while the step is at most 512, so the step climbs 1, 2, 4 ... 1024 and then
        // stays at 1024. A step above 512 other than 1024 is left unchanged.
        int step = (int) rail.getStepSize();
        if (step <= MAX_STEP / 2) {
            step *= 2;
        }
        rail.setStepSize(step);
    }

    /**
     * Decrements the steps of the {@link RailControl} spinners.
     *
     * @param rail the spinner
     */
    private static void decStep(RailControl rail) {
        // Halves while the step is at least 2, using integer division: 1024 becomes 512, 3 becomes
        // 1, and 1 stays 1.
        int step = (int) rail.getStepSize();
        if (step >= MIN_STEP * 2) {
            step /= 2;
        }
        rail.setStepSize(step);
    }

    /**
     * Sets the active rail spinner for focus handling.
     *
     * @param vertical if <code>true</code>, the vertical rail
     */
    public void selectRail(boolean vertical) {
        if (vertical) {
            verRailControl.setFocusToSpinner();
        } else {
            horRailControl.setFocusToSpinner();
        }
    }
    AbstractAction incStepAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            incStep(horRailControl);
            incStep(verRailControl);
        }
    };
    AbstractAction decStepAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            decStep(horRailControl);
            decStep(verRailControl);
        }
    };
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addNodebtn;
    private JCheckBox autoValidateCheckBox;
    private JLabel backlashLabel;
    private JComboBox backlashModeCombo;
    private JLabel backlashModeLabel;
    private JPanel backlashPanel;
    private JSpinner backlashSpinner;
    private JLabel backlashValueLabel;
    private JSpinner backlashValueSpinner;
    private JLabel backoffLabel;
    private JComboBox backoffModeCombo;
    private JLabel backoffModeLabel;
    private JPanel backoffPanel;
    private JSpinner backoffSpinner;
    private JPanel buttonPanel;
    private JButton clearAllNodesBtn;
    private JPanel clearPanel;
    private JToggleButton diffModeButton;
    private JLabel directionLabel;
    private JPanel endpointPanel;
    private JButton gotoEndbtn;
    private JButton gotoStartbtn;
    private JPanel graphDiffPanel;
    private JPanel graphXYPanel;
    private RailControl horRailControl;
    private JPanel horValidBtnPanel;
    private JLabel infoNameELT;
    private JLabel infoNameELW;
    private JLabel infoNameERT;
    private JLabel infoNameERW;
    private JPanel infoPanel;
    private JLabel infoValueELT;
    private JLabel infoValueELW;
    private JLabel infoValueERT;
    private JLabel infoValueERW;
    private JLabel infoValueH;
    private JToggleButton lockDirectionToggleBtn;
    private JPanel naviPanel;
    private JSpinner numNodesAfterClearSpinner;
    private JLabel numNodesLabel;
    private JButton removeNodebtn;
    private JPanel rightBtnFillPanel;
    private JButton selectFirstbtn;
    private JButton selectLastbtn;
    private JButton selectNextbtn;
    private JButton selectPreviousbtn;
    private JLabel separatorLabel;
    private JCheckBox testModeCheckbox;
    private JPanel testModePanel;
    private JButton validFromLeftBtn;
    private JButton validFromUpBtn;
    private JLabel validMultLabel;
    private JSpinner validMultSpinner;
    private JButton validToLeftBtn;
    private JButton validToUpBtn;
    private JPanel validateNewPoints;
    private RailControl verRailControl;
    private JPanel verValidBtnPanel;
    private JLabel warnLabel;
    private JPanel warnPanel;

    // End of variables declaration//GEN-END:variables

    private void createKeyBindings() {
        // WHEN_IN_FOCUSED_WINDOW makes these keys active whenever any component in this panel's
        // window has focus, not only this panel.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);

        // Ctrl+A and Alt+A share one action that picks the rail from the modifier: Ctrl focuses
        // the vertical rail's spinner and Alt the horizontal one.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), "rail0");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK), "rail0");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK), "firstnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK), "prevnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK), "nextnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK), "lastnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK), "lockdirection");
        // Alt+Y and Alt+Z start a backward or forward approach on whichever rail spinner has
        // focus.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.ALT_DOWN_MASK), "validbackward");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.ALT_DOWN_MASK), "validforward");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "incStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK), "decStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "addnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK), "delnode");

        AbstractAction rail0SelectAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectRail((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
            }
        };
        // Backward is To Left on the horizontal rail and From Up on the vertical rail. Focus is
        // put back on the spinner after the click, and if neither spinner has focus nothing
        // happens.
        AbstractAction validBackwardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (horRailControl.hasSpinnerFocus()) {
                    validToLeftBtn.doClick();
                    horRailControl.setFocusToSpinner();
                }
                if (verRailControl.hasSpinnerFocus()) {
                    validFromUpBtn.doClick();
                    verRailControl.setFocusToSpinner();
                }
            }
        };
        AbstractAction validForwardAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (horRailControl.hasSpinnerFocus()) {
                    validFromLeftBtn.doClick();
                    horRailControl.setFocusToSpinner();
                }
                if (verRailControl.hasSpinnerFocus()) {
                    validToUpBtn.doClick();
                    verRailControl.setFocusToSpinner();
                }
            }
        };
        // The remaining key actions go through doClick, so each button's own handler and enabled
        // state apply. A button that checkState disabled ignores the key, because its model
        // refuses to be pressed.
        AbstractAction lockAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                lockDirectionToggleBtn.doClick();
            }
        };
        AbstractAction firstAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectFirstbtn.doClick();
            }
        };
        AbstractAction prevAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectPreviousbtn.doClick();
            }
        };
        AbstractAction nextAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectNextbtn.doClick();
            }
        };
        AbstractAction lastAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectLastbtn.doClick();
            }
        };
        AbstractAction addNodeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                addNodebtn.doClick();
            }
        };
        // After removal, focus moves to the horizontal spinner.
        AbstractAction removenodeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                removeNodebtn.doClick();
                horRailControl.setFocusToSpinner();
            }
        };



        // The action keys here must match the names put in the input map above; a key name with no
        // entry does nothing.
        ActionMap amap = getActionMap();
        amap.put("rail0", rail0SelectAction);
        amap.put("validbackward", validBackwardAction);
        amap.put("validforward", validForwardAction);
        amap.put("firstnode", firstAction);
        amap.put("prevnode", prevAction);
        amap.put("nextnode", nextAction);
        amap.put("lastnode", lastAction);
        amap.put("incStep", incStepAction);
        amap.put("decStep", decStepAction);
        amap.put("addnode", addNodeAction);
        amap.put("delnode", removenodeAction);
        amap.put("lockdirection", lockAction);
    }

    /**
     * Builds the grid. Column 0 holds the info panel over rows 0-1 and the horizontal approach
     * buttons in row 2. Column 1 holds the XY graph (row 0, the only cell with weight, so it takes
     * any spare space) and the diff graph (rows 1-2). Column 2 holds the vertical rail over rows
     * 0-2, and column 3 the vertical approach buttons. Row 3 holds the horizontal rail across
     * columns 0-1, then the direction label and the lock button; row 4 holds the button strip
     * across four columns.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        graphXYPanel = new JPanel();
        graphDiffPanel = new JPanel();
        diffModeButton = new JToggleButton();
        horRailControl = new RailControl();
        horValidBtnPanel = new JPanel();
        validFromLeftBtn = new JButton();
        validToLeftBtn = new JButton();
        validMultLabel = new JLabel();
        validMultSpinner = new JSpinner();
        verRailControl = new RailControl();
        verValidBtnPanel = new JPanel();
        validFromUpBtn = new JButton();
        validToUpBtn = new JButton();
        buttonPanel = new JPanel();
        separatorLabel = new JLabel();
        naviPanel = new JPanel();
        gotoStartbtn = new JButton();
        selectFirstbtn = new JButton();
        selectPreviousbtn = new JButton();
        selectNextbtn = new JButton();
        selectLastbtn = new JButton();
        gotoEndbtn = new JButton();
        clearPanel = new JPanel();
        numNodesAfterClearSpinner = new JSpinner();
        numNodesLabel = new JLabel();
        backlashSpinner = new JSpinner();
        backlashLabel = new JLabel();
        clearAllNodesBtn = new JButton();
        addNodebtn = new JButton();
        removeNodebtn = new JButton();
        rightBtnFillPanel = new JPanel();
        warnPanel = new JPanel();
        warnLabel = new JLabel();
        directionLabel = new JLabel();
        lockDirectionToggleBtn = new JToggleButton();
        infoPanel = new JPanel();
        backlashPanel = new JPanel();
        infoValueH = new JLabel();
        backlashModeLabel = new JLabel();
        backlashModeCombo = new JComboBox();
        backlashValueLabel = new JLabel();
        backlashValueSpinner = new JSpinner();
        backoffPanel = new JPanel();
        backoffLabel = new JLabel();
        backoffSpinner = new JSpinner();
        backoffModeLabel = new JLabel();
        backoffModeCombo = new JComboBox();
        endpointPanel = new JPanel();
        infoNameELW = new JLabel();
        infoValueELW = new JLabel();
        infoNameELT = new JLabel();
        infoValueELT = new JLabel();
        infoNameERW = new JLabel();
        infoValueERW = new JLabel();
        infoNameERT = new JLabel();
        infoValueERT = new JLabel();
        testModePanel = new JPanel();
        testModeCheckbox = new JCheckBox();
        validateNewPoints = new JPanel();
        autoValidateCheckBox = new JCheckBox();

        setLayout(new GridBagLayout());

        graphXYPanel.setBackground(Color.black);
        graphXYPanel.setName("graphXYPanel"); // NOI18N
        graphXYPanel.setLayout(new BorderLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 4, 2, 4);
        add(graphXYPanel, gridBagConstraints);

        graphDiffPanel.setBackground(Color.black);
        // The diff graph has a fixed 64x64 minimum and preferred size, so it only grows through
        // its cell's fill.
        graphDiffPanel.setMinimumSize(new Dimension(64, 64));
        graphDiffPanel.setName("graphDiffPanel"); // NOI18N
        graphDiffPanel.setPreferredSize(new Dimension(64, 64));
        graphDiffPanel.setLayout(new BorderLayout());

        diffModeButton.setToolTipText("Switch Forward/Backward and Backlash Matching");
        diffModeButton.setFocusPainted(false);
        diffModeButton.setMargin(new Insets(2, 2, 2, 2));
        diffModeButton.setName("diffModelButton"); // NOI18N
        diffModeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                diffModeButtonActionPerformed(evt);
            }
        });
        // The mode toggle sits below the diff graph inside the same panel.
        graphDiffPanel.add(diffModeButton, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 4, 4, 4);
        add(graphDiffPanel, gridBagConstraints);

        horRailControl.setInfo("L");
        horRailControl.setName("leftCamControl"); // NOI18N
        horRailControl.setShowcolor(true);
        horRailControl.setShowinfo(true);
        horRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                horRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(horRailControl, gridBagConstraints);

        horValidBtnPanel.setName("horValidButtonPanel"); // NOI18N
        horValidBtnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        validFromLeftBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/validFromLeft.png"))); // NOI18N
        validFromLeftBtn.setToolTipText("Approach from left. Direction will then be forward.");
        validFromLeftBtn.setMargin(new Insets(1, 5, 1, 5));
        validFromLeftBtn.setMaximumSize(new Dimension(27, 21));
        validFromLeftBtn.setMinimumSize(new Dimension(27, 21));
        validFromLeftBtn.setName("validFromLeftButton"); // NOI18N
        validFromLeftBtn.setPreferredSize(new Dimension(27, 21));
        validFromLeftBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validFromLeftBtnActionPerformed(evt);
            }
        });
        horValidBtnPanel.add(validFromLeftBtn);

        validToLeftBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/validToLeft.png"))); // NOI18N
        validToLeftBtn.setToolTipText("Approach from right. Direction will then be backward.");
        validToLeftBtn.setMargin(new Insets(1, 5, 1, 5));
        validToLeftBtn.setMaximumSize(new Dimension(27, 21));
        validToLeftBtn.setMinimumSize(new Dimension(27, 21));
        validToLeftBtn.setName("validToLeftButton"); // NOI18N
        validToLeftBtn.setPreferredSize(new Dimension(27, 21));
        validToLeftBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validToLeftBtnActionPerformed(evt);
            }
        });
        horValidBtnPanel.add(validToLeftBtn);

        validMultLabel.setText("  x");
        horValidBtnPanel.add(validMultLabel);

        // Approach multiplier, default 8, range 1..99. setToValidPoint multiplies the rail's block
        // increment by it.
        validMultSpinner.setModel(new SpinnerNumberModel(8, 1, 99, 1));
        validMultSpinner.setEditor(new JSpinner.NumberEditor(validMultSpinner, "#.#"));
        validMultSpinner.setName("backoffSpinner"); // NOI18N
        validMultSpinner.setPreferredSize(new Dimension(45, 20));
        horValidBtnPanel.add(validMultSpinner);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(horValidBtnPanel, gridBagConstraints);

        verRailControl.setToolTipText("");
        verRailControl.setInfo("R");
        verRailControl.setName("rightCamControl"); // NOI18N
        verRailControl.setShowcolor(true);
        verRailControl.setShowinfo(true);
        // The vertical orientation lets the right-side rail run beside the graph across rows 0-2.
        verRailControl.setVertical(true);
        verRailControl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                verRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        add(verRailControl, gridBagConstraints);

        verValidBtnPanel.setName("vertValidButtonPanel"); // NOI18N
        verValidBtnPanel.setLayout(new GridBagLayout());

        validFromUpBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/validFromUp.png"))); // NOI18N
        validFromUpBtn.setToolTipText("Approach from upper side. Direction will then be backward.");
        validFromUpBtn.setMargin(new Insets(1, 5, 1, 5));
        validFromUpBtn.setMaximumSize(new Dimension(27, 21));
        validFromUpBtn.setMinimumSize(new Dimension(27, 21));
        validFromUpBtn.setName("validFromUpButton"); // NOI18N
        validFromUpBtn.setPreferredSize(new Dimension(27, 21));
        validFromUpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validFromUpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        verValidBtnPanel.add(validFromUpBtn, gridBagConstraints);

        validToUpBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/validToUp.png"))); // NOI18N
        validToUpBtn.setToolTipText("Approach from lower side. Direction will then be forward.");
        validToUpBtn.setMargin(new Insets(1, 5, 1, 5));
        validToUpBtn.setMaximumSize(new Dimension(27, 21));
        validToUpBtn.setMinimumSize(new Dimension(27, 21));
        validToUpBtn.setName("validToUpButton"); // NOI18N
        validToUpBtn.setPreferredSize(new Dimension(27, 21));
        validToUpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                validToUpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(1, 2, 0, 0);
        verValidBtnPanel.add(validToUpBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(verValidBtnPanel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new GridBagLayout());

        separatorLabel.setBackground(new Color(153, 153, 153));
        // A one-point font on an opaque single-space label draws a thin grey rule above the button
        // strip.
        separatorLabel.setFont(new Font("Tahoma", 0, 1)); // NOI18N
        separatorLabel.setText(" "); // NOI18N
        separatorLabel.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 6, 0);
        buttonPanel.add(separatorLabel, gridBagConstraints);

        naviPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        gotoStartbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-first-red.png"))); // NOI18N
        gotoStartbtn.setToolTipText("Select Start");
        gotoStartbtn.setActionCommand("selectFirst");
        gotoStartbtn.setMargin(new Insets(0, 3, 0, 3));
        gotoStartbtn.setName("selectFirstButton"); // NOI18N
        gotoStartbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gotoStartbtnActionPerformed(evt);
            }
        });
        naviPanel.add(gotoStartbtn);

        selectFirstbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-first.png"))); // NOI18N
        selectFirstbtn.setToolTipText("Select first node");
        selectFirstbtn.setActionCommand("selectFirst");
        selectFirstbtn.setMargin(new Insets(0, 3, 0, 3));
        selectFirstbtn.setName("selectFirstButton"); // NOI18N
        selectFirstbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectFirstbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectFirstbtn);

        selectPreviousbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        selectPreviousbtn.setToolTipText("Select previous node");
        selectPreviousbtn.setActionCommand("selectPrev");
        selectPreviousbtn.setMargin(new Insets(0, 3, 0, 3));
        selectPreviousbtn.setName("selectPreviousButton"); // NOI18N
        selectPreviousbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectPreviousbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectPreviousbtn);

        selectNextbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        selectNextbtn.setToolTipText("Select next node");
        selectNextbtn.setActionCommand("selectLast");
        selectNextbtn.setMargin(new Insets(0, 3, 0, 3));
        selectNextbtn.setName("selectNextButton"); // NOI18N
        selectNextbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectNextbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectNextbtn);

        selectLastbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-last.png"))); // NOI18N
        selectLastbtn.setToolTipText("Select last node");
        selectLastbtn.setActionCommand("selectLast");
        selectLastbtn.setMargin(new Insets(0, 3, 0, 3));
        selectLastbtn.setName("selectLastButton"); // NOI18N
        selectLastbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectLastbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectLastbtn);

        gotoEndbtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-last-red.png"))); // NOI18N
        gotoEndbtn.setToolTipText("SelectEnd");
        gotoEndbtn.setActionCommand("selectLast");
        gotoEndbtn.setMargin(new Insets(0, 3, 0, 3));
        gotoEndbtn.setName("selectLastButton"); // NOI18N
        gotoEndbtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                gotoEndbtnActionPerformed(evt);
            }
        });
        naviPanel.add(gotoEndbtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        buttonPanel.add(naviPanel, gridBagConstraints);

        clearPanel.setName("clearPanel"); // NOI18N
        clearPanel.setLayout(new GridBagLayout());

        // Number of default nodes to restore after a clear, 0..16, starting at 0; the constructor
        // uses this same starting count.
        numNodesAfterClearSpinner.setModel(new SpinnerNumberModel(0, 0, 16, 1));
        numNodesAfterClearSpinner.setToolTipText("Adjust the number of default points to set");
        numNodesAfterClearSpinner.setName("numNodesAfterClearSpinner"); // NOI18N
        numNodesAfterClearSpinner.setPreferredSize(new Dimension(45, 20));
        clearPanel.add(numNodesAfterClearSpinner, new GridBagConstraints());

        numNodesLabel.setFont(numNodesLabel.getFont().deriveFont(numNodesLabel.getFont().getSize() - 4.0f));
        numNodesLabel.setText("Nodes");
        numNodesLabel.setName("numNodesLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clearPanel.add(numNodesLabel, gridBagConstraints);

        // Value 0..4096 in steps of 256, passed as the second argument of clearAllNodes.
        backlashSpinner.setModel(new SpinnerNumberModel(0, 0, 4096, 256));
        backlashSpinner.setToolTipText("Adjust the number of default points to set");
        backlashSpinner.setEditor(new JSpinner.NumberEditor(backlashSpinner, "#####"));
        backlashSpinner.setName("backlashSpinner"); // NOI18N
        backlashSpinner.setPreferredSize(new Dimension(45, 20));
        clearPanel.add(backlashSpinner, new GridBagConstraints());

        backlashLabel.setFont(backlashLabel.getFont().deriveFont(backlashLabel.getFont().getSize() - 4.0f));
        backlashLabel.setText("Distance");
        backlashLabel.setName("backlashLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        clearPanel.add(backlashLabel, gridBagConstraints);

        clearAllNodesBtn.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Clear all nodes");
        clearAllNodesBtn.setMargin(new Insets(1, 5, 1, 5));
        clearAllNodesBtn.setMaximumSize(new Dimension(31, 22));
        clearAllNodesBtn.setMinimumSize(new Dimension(31, 22));
        clearAllNodesBtn.setName("clearAllButton"); // NOI18N
        clearAllNodesBtn.setPreferredSize(new Dimension(31, 22));
        clearAllNodesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearAllNodesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The clear button spans both rows, beside the two spinner and label pairs.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        clearPanel.add(clearAllNodesBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        buttonPanel.add(clearPanel, gridBagConstraints);

        addNodebtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodebtn.setToolTipText("Add/Update node at current position");
        addNodebtn.setActionCommand("addNode");
        addNodebtn.setMargin(new Insets(1, 5, 1, 5));
        addNodebtn.setName("addNodeButton"); // NOI18N
        addNodebtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 1);
        buttonPanel.add(addNodebtn, gridBagConstraints);

        removeNodebtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        removeNodebtn.setToolTipText("Remove selected nodes");
        removeNodebtn.setActionCommand("removeNode");
        removeNodebtn.setMargin(new Insets(1, 5, 1, 5));
        removeNodebtn.setName("removeNodeButton"); // NOI18N
        removeNodebtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 1, 0, 3);
        buttonPanel.add(removeNodebtn, gridBagConstraints);

        rightBtnFillPanel.setLayout(new BorderLayout());

        // Yellow background for the warning strip that showWarning fills and hideWarning hides.
        warnPanel.setBackground(new Color(255, 255, 102));
        warnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        warnLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        warnLabel.setText("Warning!!!!!");
        warnPanel.add(warnLabel);

        rightBtnFillPanel.add(warnPanel, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        buttonPanel.add(rightBtnFillPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Adds 10 pixels of height to the button strip.
        gridBagConstraints.ipady = 10;
        add(buttonPanel, gridBagConstraints);

        directionLabel.setHorizontalAlignment(SwingConstants.CENTER);
        directionLabel.setText("<dir>"); // NOI18N
        directionLabel.setName("directionLabel"); // NOI18N
        directionLabel.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(directionLabel, gridBagConstraints);

        lockDirectionToggleBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png"))); // NOI18N
        lockDirectionToggleBtn.setToolTipText("Lock the current direction");
        // Starts disabled; checkState enables it once both rail directions agree. The selected
        // icon shows the closed lock while the toggle is on.
        lockDirectionToggleBtn.setEnabled(false);
        lockDirectionToggleBtn.setFocusPainted(false);
        lockDirectionToggleBtn.setMargin(new Insets(0, 0, 0, 0));
        lockDirectionToggleBtn.setName("lockDirectionButton"); // NOI18N
        lockDirectionToggleBtn.setSelectedIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png"))); // NOI18N
        lockDirectionToggleBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                lockDirectionToggleBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        add(lockDirectionToggleBtn, gridBagConstraints);

        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));

        backlashPanel.setBorder(BorderFactory.createTitledBorder(null, "Backlash", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        backlashPanel.setName("backLashPanel"); // NOI18N
        backlashPanel.setLayout(new GridBagLayout());

        infoValueH.setHorizontalAlignment(SwingConstants.CENTER);
        infoValueH.setText("???");
        infoValueH.setName("infoValueHLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        backlashPanel.add(infoValueH, gridBagConstraints);

        backlashModeLabel.setText("Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        backlashPanel.add(backlashModeLabel, gridBagConstraints);

        // Indices 0 None, 1 Fixed and 2 Auto are the values exchanged with lut.backlashmode. Auto
        // is preselected until applyConfiguration loads the LUT's mode.
        backlashModeCombo.setModel(new DefaultComboBoxModel(new String[]{"None", "Fixed", "Auto"}));
        backlashModeCombo.setSelectedIndex(2);
        backlashModeCombo.setName("backlashModeCombo");
        backlashModeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backlashModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        backlashPanel.add(backlashModeCombo, gridBagConstraints);

        backlashValueLabel.setText("Value");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        backlashPanel.add(backlashValueLabel, gridBagConstraints);

        // Backlash value ranges over -2048..2048 in integer steps; getValue returns an Integer, as
        // the handlers and applyConfiguration expect.
        backlashValueSpinner.setModel(new SpinnerNumberModel(0, -2048, 2048, 1));
        backlashValueSpinner.setEditor(new JSpinner.NumberEditor(backlashValueSpinner, "#"));
        backlashValueSpinner.setName("backlashSpinner"); // NOI18N
        backlashValueSpinner.setPreferredSize(new Dimension(45, 20));
        backlashValueSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                backlashValueSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        backlashPanel.add(backlashValueSpinner, gridBagConstraints);

        infoPanel.add(backlashPanel);

        backoffPanel.setBorder(BorderFactory.createTitledBorder(null, "Backoff", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        backoffPanel.setName("backoffPanel"); // NOI18N
        backoffPanel.setLayout(new GridBagLayout());

        backoffLabel.setText("Value");
        backoffLabel.setName("backoffValueLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        backoffPanel.add(backoffLabel, gridBagConstraints);

        // Float model from 0.0 to 5.0 in 0.1 steps. backoffSpinnerStateChanged and
        // applyConfiguration rely on getValue returning a Float.
        backoffSpinner.setModel(new SpinnerNumberModel(Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(5.0f), Float.valueOf(0.1f)));
        backoffSpinner.setEditor(new JSpinner.NumberEditor(backoffSpinner, "#.#"));
        backoffSpinner.setName("backoffSpinner"); // NOI18N
        backoffSpinner.setPreferredSize(new Dimension(45, 20));
        backoffSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                backoffSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        backoffPanel.add(backoffSpinner, gridBagConstraints);

        backoffModeLabel.setText("Mode");
        backoffModeLabel.setName("backoffModeLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        backoffPanel.add(backoffModeLabel, gridBagConstraints);

        // Same index meaning as the backlash combo, exchanged with lut.backoffmode.
        backoffModeCombo.setModel(new DefaultComboBoxModel(new String[]{"None", "Fixed", "Auto"}));
        backoffModeCombo.setSelectedIndex(2);
        backoffModeCombo.setName("backoffModeCombo"); // NOI18N
        backoffModeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backoffModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        backoffPanel.add(backoffModeCombo, gridBagConstraints);

        infoPanel.add(backoffPanel);

        endpointPanel.setBorder(BorderFactory.createTitledBorder(null, "Endpoints", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        endpointPanel.setName("endpointPanel"); // NOI18N
        endpointPanel.setLayout(new GridBagLayout());

        // Rows follow gridy, giving L Wide, R Wide, L Tele, R Tele, which differs from the order
        // the components are added.
        infoNameELW.setText("L Wide");
        infoNameELW.setName("infoNameELWLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        endpointPanel.add(infoNameELW, gridBagConstraints);

        infoValueELW.setText("???");
        infoValueELW.setName("infoValueELWLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueELW, gridBagConstraints);

        infoNameELT.setText("L Tele");
        infoNameELT.setName("infoNameELTLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        endpointPanel.add(infoNameELT, gridBagConstraints);

        infoValueELT.setText("???");
        infoValueELT.setName("infoValueELTLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueELT, gridBagConstraints);

        infoNameERW.setText("R Wide");
        infoNameERW.setName("infoNameERW"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        endpointPanel.add(infoNameERW, gridBagConstraints);

        infoValueERW.setText("???");
        infoValueERW.setName("infoValueERWLAbel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueERW, gridBagConstraints);

        infoNameERT.setText("R Tele");
        infoNameERT.setName("infoNameERTLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        endpointPanel.add(infoNameERT, gridBagConstraints);

        infoValueERT.setText("???");
        infoValueERT.setName("infoValueERTLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueERT, gridBagConstraints);

        infoPanel.add(endpointPanel);

        // This checkbox sets the LUT's test mode, and the value listener copies the LUT's test
        // mode back into it.
        testModePanel.setBorder(BorderFactory.createTitledBorder(null, "Follow LUT", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        testModePanel.setLayout(new BorderLayout());

        testModeCheckbox.setText("enable");
        testModeCheckbox.setName("testLutCheckBox"); // NOI18N
        testModeCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                testModeCheckboxActionPerformed(evt);
            }
        });
        testModePanel.add(testModeCheckbox, BorderLayout.CENTER);

        infoPanel.add(testModePanel);

        validateNewPoints.setBorder(BorderFactory.createTitledBorder(null, "Auto Validate", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 10)));
        validateNewPoints.setToolTipText("Auto Validate new added points");
        validateNewPoints.setLayout(new BorderLayout());

        // Auto-validate starts enabled, so each added node triggers testAddedPoint by default.
        autoValidateCheckBox.setSelected(true);
        autoValidateCheckBox.setText("enable");
        autoValidateCheckBox.setToolTipText("Auto Validate new added points");
        validateNewPoints.add(autoValidateCheckBox, BorderLayout.CENTER);

        infoPanel.add(validateNewPoints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        add(infoPanel, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Forwards a user move of the horizontal rail to the LUT as a left cam change. The old
     * direction is read before checkNewDirection and passed along with the new value. The new
     * direction picks curve 0 (forward), 1 (backward) or -1 (neither). Nothing happens while
     * setByUser is false, that is while the panel applies LUT events.
     */
    private void horRailControlPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_horRailControlPropertyChange
        if (setByUser.get()) {
            if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
                int newV = (Integer) evt.getNewValue();
                int oldRailDir = horRailDir.getDirection();
                int newRailDir = horRailDir.checkNewDirection((Integer) evt.getOldValue(), newV);
                if (newRailDir == DIRECTION_FORWARD) {
                    lut.handleLeftCamChange(0, oldRailDir, newV);
                } else if (newRailDir == DIRECTION_BACKWARD) {
                    lut.handleLeftCamChange(1, oldRailDir, newV);
                } else {
                    lut.handleLeftCamChange(-1, oldRailDir, newV);
                }
            }
        }
    }

    /**
     * Vertical counterpart of the handler above, reported to the LUT as a right cam change.
     */
    private void verRailControlPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_verRailControlPropertyChange
        if (setByUser.get()) {
            if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
                int newV = (Integer) evt.getNewValue();
                int oldRailDir = verRailDir.getDirection();
                int newRailDir = verRailDir.checkNewDirection((Integer) evt.getOldValue(), newV);
                if (newRailDir == DIRECTION_FORWARD) {
                    lut.handleRightCamChange(0, oldRailDir, newV);
                } else if (newRailDir == DIRECTION_BACKWARD) {
                    lut.handleRightCamChange(1, oldRailDir, newV);
                } else {
                    lut.handleRightCamChange(-1, oldRailDir, newV);
                }
            }
        }
    }//GEN-LAST:event_verRailControlPropertyChange

    /**
     * First and previous search curve 1, next and last search curve 0. Previous and next start
     * from the horizontal rail value.
     */
    private void selectFirstbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectFirstbtnActionPerformed
        gotoNode(1, lut.getFirstNode(1));
    }//GEN-LAST:event_selectFirstbtnActionPerformed

    private void selectPreviousbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectPreviousbtnActionPerformed
        gotoNode(1, lut.getPrevNode(1, horRailControl.getValue()));
    }//GEN-LAST:event_selectPreviousbtnActionPerformed

    private void selectNextbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectNextbtnActionPerformed
        gotoNode(0, lut.getNextNode(0, horRailControl.getValue()));
        // A key press reaches here through doClick, so the event source, and with it the fired
        // name, is still selectNextbtn.
        firePropertyChange(TwoWayLutEditorPanel2.SELECT_NEXT_EVENT, null, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_selectNextbtnActionPerformed

    private void selectLastbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectLastbtnActionPerformed
        gotoNode(0, lut.getLastNode(0));
    }//GEN-LAST:event_selectLastbtnActionPerformed

    private void addNodebtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addNodebtnActionPerformed
        // Returns early when the rails disagree, so getActiveCurve never yields -1 below.
        if (!RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            return;
        }
        int curve = getActiveCurve();
        int horVal = horRailControl.getValue(), vertVal = verRailControl.getValue();
        // The node goes at the current rail position on the active curve; the LUT decides whether
        // this adds a node or updates one.
        lut.addOrUpdateNode(curve, horVal, vertVal);
        lut.setChanged(true);
        // Auto-validate uses the horizontal direction, which matches the vertical one once the
        // check above has passed.
        if (autoValidateCheckBox.isSelected()) {
            testAddedPoint(horRailDir.getDirection());
        }
        lut.setDirectionLocked(false);

        firePropertyChange(ADD_NODE_EVENT, null, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_addNodebtnActionPerformed

    private void removeNodebtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeNodebtnActionPerformed
        if (!RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            return;
        }
        int curve = getActiveCurve();
        // Removes the node at the x of the active curve's selected node.
        lut.removeNode(curve, lut.getSelectedNode(curve).x);
        lut.setChanged(true);
        lut.setDirectionLocked(false);
    }//GEN-LAST:event_removeNodebtnActionPerformed

    private void clearAllNodesBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearAllNodesBtnActionPerformed
        // The dialog result becomes the old value of CLEAR_ALL_EVENT whether or not the user
        // confirmed. Listeners therefore see YES_OPTION, NO_OPTION or CLOSED_OPTION.
        int remove = JOptionPane.showConfirmDialog(this, "This will remove all nodes.\n'Yes' to remove all nodes.\n'No' to return to editing without removing.", "Clear all!", JOptionPane.YES_NO_OPTION);
        if (remove == JOptionPane.YES_OPTION) {
            clearAllNodes((Integer) numNodesAfterClearSpinner.getValue(), (Integer) backlashSpinner.getValue());
        }
        firePropertyChange(CLEAR_ALL_EVENT, remove, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_clearAllNodesBtnActionPerformed

    /**
     * Each approach button maps to one rail and direction: From Left is horizontal forward, To
     * Left horizontal backward, From Up vertical backward and To Up vertical forward.
     */
    private void validFromLeftBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_validFromLeftBtnActionPerformed
        setToValidPoint(horRailControl, DIRECTION_FORWARD);
    }//GEN-LAST:event_validFromLeftBtnActionPerformed

    private void validToLeftBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_validToLeftBtnActionPerformed
        setToValidPoint(horRailControl, DIRECTION_BACKWARD);
    }//GEN-LAST:event_validToLeftBtnActionPerformed

    private void validFromUpBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_validFromUpBtnActionPerformed
        setToValidPoint(verRailControl, DIRECTION_BACKWARD);
    }//GEN-LAST:event_validFromUpBtnActionPerformed

    private void validToUpBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_validToUpBtnActionPerformed
        setToValidPoint(verRailControl, DIRECTION_FORWARD);
    }//GEN-LAST:event_validToUpBtnActionPerformed

    private void diffModeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_diffModeButtonActionPerformed
        setDiffMode();
    }//GEN-LAST:event_diffModeButtonActionPerformed

    /**
     * This handler and the five after it write to the LUT only while setByUser is true. Widget
     * changes made by applyConfiguration inside a LUT event are therefore not echoed back.
     */
    private void backoffSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_backoffSpinnerStateChanged
        if (setByUser.get()) {
            lut.backoffvalue(((Float) backoffSpinner.getValue()).floatValue());
        }
    }//GEN-LAST:event_backoffSpinnerStateChanged

    private void backoffModeComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backoffModeComboActionPerformed
        if (setByUser.get()) {
            lut.backoffmode(backoffModeCombo.getSelectedIndex());
        }
    }//GEN-LAST:event_backoffModeComboActionPerformed

    private void backlashModeComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backlashModeComboActionPerformed
        if (setByUser.get()) {
            lut.backlashmode(backlashModeCombo.getSelectedIndex());
        }
    }//GEN-LAST:event_backlashModeComboActionPerformed

    private void backlashValueSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_backlashValueSpinnerStateChanged
        if (setByUser.get()) {
            lut.backlashvalue(((Integer) backlashValueSpinner.getValue()).intValue());
        }
    }//GEN-LAST:event_backlashValueSpinnerStateChanged

    private void testModeCheckboxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_testModeCheckboxActionPerformed
        if (setByUser.get()) {
            lut.setTestMode(testModeCheckbox.isSelected());
        }
    }//GEN-LAST:event_testModeCheckboxActionPerformed

    private void lockDirectionToggleBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_lockDirectionToggleBtnActionPerformed
        if (setByUser.get()) {
            lut.setDirectionLocked(lockDirectionToggleBtn.isSelected());
        }
    }//GEN-LAST:event_lockDirectionToggleBtnActionPerformed

    /**
     * Selects a node made up at (min, min) with curve -1; the end button does the same at (max,
     * max).
     */
    private void gotoStartbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gotoStartbtnActionPerformed
        gotoNode(-1, new NodeTwoWay(min, min));
    }//GEN-LAST:event_gotoStartbtnActionPerformed

    private void gotoEndbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gotoEndbtnActionPerformed
        gotoNode(-1, new NodeTwoWay(max, max));
    }//GEN-LAST:event_gotoEndbtnActionPerformed

    /**
     * Disconnect from LUT change listeners and shut down the graphs.
     */
    public void quit() {
        // Removes the rail, value and load listeners added in initLut, then lets each graph shut
        // itself down through its own quit.
        System.out.println("Quitting " + getClass().getCanonicalName());
        lut.removeRailChangeListener(lutRailListener);
        lut.removeValueChangeListener(lutValueListener);
        lut.removeLoadChangeListener(lutLoadListener);
        lutGraph.quit();
        lutGraphDiff.quit();
    }
}
