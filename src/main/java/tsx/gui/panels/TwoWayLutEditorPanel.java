package tsx.gui.panels;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.gui.components.RailControl;
import com.j3d.math.LutInterpolator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.Spc7kTwoWayLut;
import tsx.calibration.TsxTwoWayLut;
import tsx.gui.components.RailDirection;
import tsx.gui.components.TwoWayLutEditorGraph;
import tsx.utility.TsxConstants;

/**
 * Listeners added through addPropertyChangeListener receive VERTICAL_VALUE_CHANGED and
 * HORIZONTAL_VALUE_CHANGED with old and new rail value, CLEAR_ALL_EVENT, SELECT_NEXT_EVENT and
 * ADD_NODE_EVENT with the component name of the button that caused them, and from loadFromFile a
 * property named "showWarningMess#" plus a status message, later followed by "hideWarningMess"
 * when its Hide button is pressed.
 */
public class TwoWayLutEditorPanel extends javax.swing.JPanel {

    /**
     * Names of the events fired from the rail handlers; xmoving and ymoving are true only while
     * these are being fired.
     */
    public static final String VERTICAL_VALUE_CHANGED = "VertChange";
    public static final String HORIZONTAL_VALUE_CHANGED = "HorChange";
    /**
     * Both setToValidPoint and testAddedPoint park a rail at a far position and use a single-shot
     * Swing timer with this delay, in milliseconds, before moving it to its final value.
     */
    private static final int MOVE_TO_VALID_POSITION_TIMEOUT = 1000; // movement to 2nd point of valid mark pair
    /**
     * Curve 0 always uses COLOR_FORWARD and curve 1 COLOR_BACKWARD on graphXY, and the same pair
     * colours the rails through getDirectionColor; graphDiff switches to COLOR_BACKLASH and
     * COLOR_MATCHING only while diffModeButton is selected.
     */
    private static final Color COLOR_MARK = new Color(64, 196, 64);
    private static final Color COLOR_FORWARD = new Color(204, 204, 0);
    private static final Color COLOR_BACKWARD = new Color(0, 153, 255);
    private static final Color COLOR_UNDEFINED = new Color(128, 128, 128);
    private static final Color COLOR_MATCHING = new Color(196, 0, 0);
    private static final Color COLOR_BACKLASH = new Color(0, 196, 0);
    /**
     * Lower and upper bound of both axes of both graphs, 0 to 65535. checkState compares the rail
     * values with them to disable the start and end buttons, and gotoStartbtn and gotoEndbtn drive
     * both rails to (min, min) and (max, max).
     */
    private static double min = 0;
    private static double max = 0x0FFFF;
    /**
     * Upper limit for the rail step size: incStep only doubles a step of at most 512, so 512
     * becomes 1024 and 1024 stays. The same value is used for minDistance.
     */
    private static final int MAX_STEP = 1024;
    private static final int MIN_STEP = 1;
    public static final int RAIL_HORIZONTAL = 0;
    public static final int RAIL_VERTICAL = 1;
    /**
     * Direction codes compared with RailDirection.getDirection(); forward selects curve 0 and
     * backward curve 1 in getActiveCurve and in the mark updates of the rail handlers.
     */
    public static final int DIRECTION_FORWARD = 1;
    public static final int DIRECTION_BACKWARD = -1;
    public static final int DIRECTION_UNDEFINED = 0;
    /**
     * Shown in directionLabel and used as curve names on both graphs.
     */
    public static final String DIRECTION_FORWARD_TEXT = "Forward";
    public static final String DIRECTION_BACKWARD_TEXT = "Backward";
    public static final String DIRECTION_UNDEFINED_TEXT = "undefined";
    /**
     * Property names fired by the clear, select-next and add-node button handlers.
     */
    public static final String CLEAR_ALL_EVENT = "clearAll";
    public static final String SELECT_NEXT_EVENT = "selectNext";
    public static final String ADD_NODE_EVENT = "addNode";
    /**
     * Key of the INI section that holds the backlash, backoff and graph display settings. The
     * square brackets are part of the key, so setLoadedSettingsBackLashOff only finds the section
     * when the parsed map uses the same bracketed form.
     */
    private static final String SECTION_BACKLASH_BACKOFF = "[backlashBackoff]";
    /**
     * Attribute names inside that section; getConfiguration writes all eight of them and
     * applyConfiguration reads them back.
     */
    private static final String ATTR_BACKLASH_MODE = "backlashMode";
    private static final String ATTR_BACKLASH_VALUE = "backlashValue";
    private static final String ATTR_BACKOFF_MODE = "backoffMode";
    private static final String ATTR_BACKOFF_VALUE = "backoffValue";
    private static final String ATTR_INTERPOLATE_LINEAR = "interpolateLinear";
    private static final String ATTR_EXTRAPOLATE_ENDS = "extrapolateEnds";
    private static final String ATTR_SHOW_BACKUP = "showBackup";
    private static final String ATTR_SHOW_TWEAK = "showTweak";
    /**
     * Index 2 is "Auto" in both the backlash and the backoff mode combo, whose items are None,
     * Fixed and Auto; applyConfiguration hands these indices to MapUtils.failSafeLoad as
     * fallbacks.
     */
    private static final int BACKLASH_MODE_DEFAULT = 2;
    private static final int BACKLASH_VALUE_DEFAULT = 0;
    private static final int BACKOFF_MODE_DEFAULT = 2;
    private static final float BACKOFF_VALUE_DEFAULT = 0;
    /**
     * Passed to both RailDirection objects through setMinDistance, so it equals MAX_STEP, 1024.
     */
    private static final int minDistance = MAX_STEP;

    /**
     * Doubles the step of one rail unless that would exceed MAX_STEP; the value is written back
     * even when it did not change. Example: 300 becomes 600, and 600 stays 600 because 600 is
     * above 512.
     */
    private static void incStep(RailControl rail) {
        int step = (int) rail.getStepSize();
        if (step <= MAX_STEP / 2) {
            step *= 2;
        }
        rail.setStepSize(step);
    }

    /**
     * Halves the step with integer division while it is at least 2, so the step never drops below
     * 1: 5 becomes 2, 2 becomes 1 and 1 stays 1.
     */
    private static void decStep(RailControl rail) {
        int step = (int) rail.getStepSize();
        if (step >= 2) {
            step /= 2;
        }
        rail.setStepSize(step);
    }
    /**
     * Direction trackers for the two rails. resetDirections seeds them with the current rail
     * values and every valueChange event feeds them old and new value through checkDirection;
     * getActiveCurve and checkState derive the active curve from whether the two agree.
     */
    private RailDirection horRailDir = new RailDirection();
    private RailDirection verRailDir = new RailDirection();
    /**
     * graphXY holds the editable forward and backward node curves; graphDiff only displays arrays
     * taken from lut5k after each updateLut, with nodes hidden and only an X mark shown.
     */
    private TwoWayLutEditorGraph graphXY;
    private TwoWayLutEditorGraph graphDiff;
    /**
     * Guard for checkState: it is set while checkState runs, so a nested call made while button
     * states and curve selection are being changed returns at once.
     */
    private boolean checkdisabled = false;
    /**
     * True only while a rail handler fires its change event, so setXPosition or setYPosition
     * called back by a listener during that firing leaves the rail untouched.
     */
    private boolean xmoving = false;
    private boolean ymoving = false;
    /**
     * Half the Y range of graphDiff, which spans -scaleDiff to +scaleDiff; the mouse wheel over
     * graphDiffPanel halves or doubles it.
     */
    private int scaleDiff = 2048;
    /**
     * tweaked is set by the two tweak methods and cleared by restoreDefaultNodes, restoreCurves
     * and loadFromFile. changed is set when a node is added or removed and cleared by
     * restoreDefaultNodes, backupCurves, saveToFile and loadFromFile; prepareTweak reads it to
     * decide between restoring and backing up.
     */
    private boolean tweaked = false;
    private boolean changed = false;
    private boolean spc5k = false;
    /**
     * Both LUT objects are refilled in updateLut from the same splines and settings; lut5k also
     * feeds graphDiff and the warning checks, while the endpoint labels and the endpoint markers
     * on graphXY come from lut7k.
     */
    TsxTwoWayLut lut5k;
    Spc7kTwoWayLut lut7k;

    /**
     * Order matters here: initComponents must create the rails and spinners before listeners are
     * attached, and the LUT objects and both graphs must exist before restoreDefaultNodes, because
     * it calls updateLut, which reads lut5k and lut7k and fills graphDiff.
     */
    public TwoWayLutEditorPanel() {
        initComponents();
        // stepListener, incStepAction and decStepAction are instance field initialisers, which run
        // before this constructor body, so they are already set here.
        verRailControl.addPropertyChangeListener(stepListener);
        horRailControl.addPropertyChangeListener(stepListener);
        horRailDir.setMinDistance(minDistance);
        verRailDir.setMinDistance(minDistance);
        setOpaque(true);

        lut5k = new TsxTwoWayLut();
        lut7k = new Spc7kTwoWayLut();

        graphXY = new TwoWayLutEditorGraph();
        graphXY.setGridY(8);
        graphXY.setGridX(8);
        graphXY.setXRange(min, max);
        graphXY.setYRange(min, max);
        graphXY.setCurveColor(0, COLOR_FORWARD);
        graphXY.setCurveColor(1, COLOR_BACKWARD);
        graphXY.setCurveName(0, DIRECTION_FORWARD_TEXT);
        graphXY.setCurveName(1, DIRECTION_BACKWARD_TEXT);
        graphXY.setMarkColor(COLOR_MARK);
        // Reacts to graph events: an unordered mesh shows a warning asking for a clear, and
        // toggling the interpolation or end-extrapolation option on the graph rebuilds both LUTs.
        graphXY.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("unorderedMeshError")) {
                    showWarning("Error while adding node. Please press clear button to reset.", null);
                } else if ("interpolate".equalsIgnoreCase(evt.getPropertyName())
                        || "extrapolateEnds".equalsIgnoreCase(evt.getPropertyName())) {
                    updateLut();
                }
            }
        });
        graphXY.setZoomSupport(true);
        graphXY.setOptionsVisible(true);
        graphXYPanel.add(graphXY, BorderLayout.CENTER);

        // The second graph shares the X range of graphXY and starts at a Y range of plus or minus
        // 2048 from scaleDiff; it shows neither nodes nor a Y mark.
        graphDiff = new TwoWayLutEditorGraph();
        graphDiff.setGridY(4);
        graphDiff.setGridX(8);
        graphDiff.setXRange(min, max);
        graphDiff.setYRange(-scaleDiff, scaleDiff);
        graphDiff.setDrawRangeY(false);
        graphDiff.setNodesVisible(false);
        graphDiff.setMarkXVisible(true);
        graphDiff.setMarkYVisible(false);
        graphDiff.setCurveColor(0, COLOR_FORWARD);
        graphDiff.setCurveColor(1, COLOR_BACKWARD);
        graphDiff.setMarkColor(COLOR_MARK);
        graphDiffPanel.add(graphDiff, BorderLayout.CENTER);

        // Starts from the spinner model values, 0 nodes and a distance of 0, and this call also
        // runs the first updateLut.
        restoreDefaultNodes((Integer) numNodesAfterClearSpinner.getValue(), (Integer) backlashSpinner.getValue());
        // Names and colours the graphDiff curves for the current toggle state, which is unselected
        // at start.
        setDiffMode();

        createKeyBindings();

        // Directions start undefined at the current rail values; checkState then sets the first
        // button states.
        resetDirections();
        checkState();

        // Brings the spinner enabling in line with the two combos, both preset to Auto: the
        // backoff spinner is enabled for every mode but None, the backlash spinner only for Fixed.
        updateBackoff();
        updateBacklash();
    }

    /**
     * Checks the prediction for a point.
     *
     * @param z Spc point
     * @param x position to check
     * @param y measured position
     */
    public void checkPair(double z, double x, double y) {
        // Diagnostic output only: moves the marks to (x, y), then prints to standard error how far
        // y lies from each curve at x, and for z the points returned by both LUT types in both
        // directions.
        graphXY.setMarkX(x);
        graphXY.setMarkY(y);
        // fwg and bwg are the forward and backward curve values at x; for y 1000 with fwg 990 and
        // bwg 1030 the first line reads "f: 10.0 b: 30.0".
        double fwg = graphXY.getValue(0, x);
        double bwg = graphXY.getValue(1, x);
        System.err.println("f: " + Math.abs(y - fwg) + " b: " + Math.abs(y - bwg));
        System.err.println("------------------------------");
        System.err.println(Math.round(z) + " -SPC-> (" + Math.round(x) + "/" + Math.round(y) + ")(" + Math.round(graphXY.getValue(0, x)) + ")");
        System.err.println(Math.round(z) + " -SPC-> (" + Math.round(x) + "/" + Math.round(y) + ")(" + Math.round(graphXY.getValue(1, x)) + ")");
        // Each applyLut(z, forward) result is printed next to the graph curve value at its own x,
        // so LUT output can be compared with the curves updateLut built it from.
        TwoWayLutEditorGraph.Node fwl = lut5k.applyLut(z, true);
        TwoWayLutEditorGraph.Node bwl = lut5k.applyLut(z, false);
        System.err.println(Math.round(z) + " -5LF-> (" + Math.round(fwl.x) + "/" + Math.round(fwl.y) + ")(" + Math.round(graphXY.getValue(0, fwl.x)) + ")");
        System.err.println(Math.round(z) + " -5LB-> (" + Math.round(bwl.x) + "/" + Math.round(bwl.y) + ")(" + Math.round(graphXY.getValue(1, bwl.x)) + ")");
        fwl = lut7k.applyLut(z, true);
        bwl = lut7k.applyLut(z, false);
        System.err.println(Math.round(z) + " -7LF-> (" + Math.round(fwl.x) + "/" + Math.round(fwl.y) + ")(" + Math.round(graphXY.getValue(0, fwl.x)) + ")");
        System.err.println(Math.round(z) + " -7LB-> (" + Math.round(bwl.x) + "/" + Math.round(bwl.y) + ")(" + Math.round(graphXY.getValue(1, bwl.x)) + ")");

    }

    /**
     * Rebuilds the node set: clearNodes gets the node count, 2048 plus the absolute backlash as
     * second argument (backlash 256 gives 2304) and the backlash itself as third. The marks then
     * move to the current rail values on curve 0, tweak points are dropped, both flags clear and
     * the LUTs are recomputed.
     */
    private void restoreDefaultNodes(int numNodes, int backlash) {
        graphXY.clearNodes(numNodes, 2048 + Math.abs(backlash), backlash);
        graphXY.setMarkX(0, horRailControl.getValue());
        graphXY.setMarkY(0, verRailControl.getValue());

        graphXY.setTweakPointA(null);
        graphXY.setTweakPointB(null);
        changed = false;
        tweaked = false;
        updateLut();
    }

    /**
     * Recomputes every enable state from the rail directions and the graph nodes. Navigation is
     * asymmetric: next and last look at curve 0, previous and first at curve 1, matching the
     * curves their handlers jump along.
     */
    private void checkState() {
        if (checkdisabled) {
            return;
        }
        // Held until the last line, so checkState calls set off by the changes below return at
        // once.
        checkdisabled = true;

        boolean isMarker = graphXY.isNodeSelected();
        boolean hasNext = graphXY.hasNextNode(0, graphXY.getMarkX());
        boolean hasPrev = graphXY.hasPrevNode(1, graphXY.getMarkX());
        boolean isCons = RailDirection.isDirectionConsistent(horRailDir, verRailDir);
        // Start and end need both rails exactly at min or max; one rail there is not enough.
        boolean isStart = verRailControl.getValue() == min && horRailControl.getValue() == min;
        boolean isEnd = verRailControl.getValue() == max && horRailControl.getValue() == max;
        // -1 when the rail directions disagree, which also clears the selected curve on both
        // graphs below.
        int curve = getActiveCurve();
        boolean hasnextvalid = graphXY.hasNextNode(curve, graphXY.getMarkX());
        boolean hasprevvalid = graphXY.hasPrevNode(curve, graphXY.getMarkX());
        boolean isLock = lockDirectionToggleBtn.isSelected();
        boolean crvNodes = graphXY.getNumNodes(curve) > 2;

        // Nodes can only be added or removed while both rails agree on a direction, and removal
        // also needs a selected node.
        addNodebtn.setEnabled(isCons);
        removeNodebtn.setEnabled(isMarker && isCons);
        gotoEndbtn.setEnabled(!isEnd);
        selectPreviousbtn.setEnabled(hasPrev);
        selectFirstbtn.setEnabled(hasPrev);
        selectNextbtn.setEnabled(hasNext);
        selectLastbtn.setEnabled(hasNext);

        gotoStartbtn.setEnabled(!isStart);
        lockDirectionToggleBtn.setEnabled(isCons);

        // With the lock on, only the approach button whose move ends in the locked direction stays
        // enabled: validFromLeftBtn and validToUpBtn end forward, validToLeftBtn and
        // validFromUpBtn end backward, as their handlers pass to setToValidPoint. With the lock
        // off all four are enabled.
        validFromLeftBtn.setEnabled(!isLock || horRailDir.getDirection() == DIRECTION_FORWARD);
        validToLeftBtn.setEnabled(!isLock || horRailDir.getDirection() == DIRECTION_BACKWARD);
        validFromUpBtn.setEnabled(!isLock || verRailDir.getDirection() == DIRECTION_BACKWARD);
        validToUpBtn.setEnabled(!isLock || verRailDir.getDirection() == DIRECTION_FORWARD);

        graphXY.setSelectedCurve(curve);
        graphDiff.setSelectedCurve(curve);

        // The label shows the horizontal rail's direction only when both rails agree.
        if (isCons) {
            directionLabel.setText(getDirectionText(horRailDir));
        } else {
            directionLabel.setText(DIRECTION_UNDEFINED_TEXT);
        }

        // Warning and border are refreshed last, after all button states.
        updateWarning();
        updateBorder();
        checkdisabled = false;
    }

    /**
     * Shows at most one warning, the first that applies in this order: slope dx/dy above 2, the
     * lut5k left tele, right tele, left wide or right wide endpoint above 5, absolute lut5k
     * backlash above 999; otherwise the panel is hidden. A slope of 2.5 together with a left tele
     * endpoint of 7 shows only the slope message.
     */
    private void updateWarning() {
        double maxDxDy = graphXY.getMaxDxDy();
        isSpc5k();
        if (maxDxDy > 2) {
            showWarning("dx/dy out of range: " + maxDxDy, null);
        } else if (lut5k.epLT > 5) {
            showWarning("Left Tele Endpoint out of range: " + lut5k.epLT, null);
        } else if (lut5k.epRT > 5) {
            showWarning("Right Tele Endpoint out of range: " + lut5k.epRT, null);
        } else if (lut5k.epLW > 5) {
            showWarning("Left Wide Endpoint out of range: " + lut5k.epLW, null);
        } else if (lut5k.epRW > 5) {
            showWarning("Right Wide Endpoint out of range: " + lut5k.epRW, null);
        } else if (Math.abs(lut5k.backlash) > 999) {
            showWarning("Backlash out of range: " + lut5k.backlash, null);
        } else {
            hideWarning();
        }
    }

    private void updateBorder() {
        // A 16 pixel, partly transparent purple border around graphXY and the same colour on the
        // checkbox text mark the follow-LUT test mode.
        Color testModeColor = new Color(153, 51, 255, 192);
        if (testModeCheckbox.isSelected()) {
            graphXY.setBorder(javax.swing.BorderFactory.createLineBorder(testModeColor, 16));
            testModeCheckbox.setForeground(testModeColor);
        } else {
            graphXY.setBorder(null);
            testModeCheckbox.setForeground(Color.BLACK);
        }
    }

    /**
     * Moves keyboard focus to the spinner of the chosen rail.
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
    /**
     * Bound to Ctrl+D and run by stepListener; halves the step of both rails.
     */
    AbstractAction decStepAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            decStep(horRailControl);
            decStep(verRailControl);
        }
    };

    private void createKeyBindings() {
        // add keys
        InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Bindings work while any component in the window has focus, not only this panel. Ctrl+A
        // and Alt+A both reach "rail0"; the action tells them apart by the Ctrl modifier.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), "rail0");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK), "rail0");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK), "firstnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK), "prevnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK), "nextnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK), "lastnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK), "lockdirection");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.ALT_DOWN_MASK), "validbackward");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.ALT_DOWN_MASK), "validforward");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "incStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK), "decStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "addnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK), "delnode");

        // action for rail 0 select
        AbstractAction rail0SelectAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Ctrl selects the vertical rail, Alt the horizontal one.
                selectRail((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
            }
        };

        // action for valid backward
        AbstractAction validBackwardAction = new AbstractAction() {

            // Acts on whichever rail spinner has focus: the horizontal rail uses validToLeftBtn
            // and the vertical rail validFromUpBtn, both of which end in the backward direction,
            // and focus is put back on that spinner afterwards.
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

        // action for valid forward
        AbstractAction validForwardAction = new AbstractAction() {

            // Forward counterpart: validFromLeftBtn for the horizontal and validToUpBtn for the
            // vertical rail.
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

        // action for direction lock
        AbstractAction lockAction = new AbstractAction() {

            // Key actions go through doClick, so the button's own listener and its enabled state
            // decide what happens; a disabled button fires no action.
            public void actionPerformed(ActionEvent e) {
                lockDirectionToggleBtn.doClick();
            }
        };

        // action for first node
        AbstractAction firstAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectFirstbtn.doClick();
            }
        };

        // action for previous node
        AbstractAction prevAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectPreviousbtn.doClick();
            }
        };

        // action for next node
        AbstractAction nextAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectNextbtn.doClick();
            }
        };

        // action for last node
        AbstractAction lastAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                selectLastbtn.doClick();
            }
        };

        // action for add node
        AbstractAction addNodeAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                addNodebtn.doClick();
            }
        };

        // action for del node
        AbstractAction removenodeAction = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // After removal, focus goes to the horizontal spinner.
                removeNodebtn.doClick();
                horRailControl.setFocusToSpinner();
            }
        };

        // add operations
        ActionMap amap = getActionMap();
        // Action names must match the keys placed in the input map above; a key whose name has no
        // action here does nothing.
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
     * Ignored while this panel is firing HORIZONTAL_VALUE_CHANGED, so an outside listener that
     * echoes the position back cannot restart the change handling.
     */
    public void setXPosition(int xpos) {
        if (!xmoving) {
            horRailControl.setValue(xpos);
        }
    }

    public int getXPosition() {
        return horRailControl.getValue();
    }

    /**
     * Same guard for the vertical rail, using ymoving.
     */
    public void setYPosition(int ypos) {
        if (!ymoving) {
            verRailControl.setValue(ypos);
        }
    }

    public int getYPosition() {
        return verRailControl.getValue();
    }

    /**
     * Both trackers restart at the current rail values with no direction; the lock is cleared and
     * disabled until checkState finds consistent directions again.
     */
    public final void resetDirections() {
        verRailDir.resetDirection(verRailControl.getValue());
        horRailDir.resetDirection(horRailControl.getValue());
        directionLabel.setText(DIRECTION_UNDEFINED_TEXT);
        horRailControl.setColor(COLOR_UNDEFINED);
        verRailControl.setColor(COLOR_UNDEFINED);
        lockDirectionToggleBtn.setSelected(false);
        lockDirectionToggleBtn.setEnabled(false);
    }

    /**
     * Any direction other than forward or backward maps to COLOR_UNDEFINED.
     */
    private Color getDirectionColor(RailDirection dir) {
        switch (dir.getDirection()) {
            case DIRECTION_BACKWARD:
                return COLOR_BACKWARD;
            case DIRECTION_FORWARD:
                return COLOR_FORWARD;
        }
        return COLOR_UNDEFINED;
    }

    private String getDirectionText(RailDirection dir) {
        switch (dir.getDirection()) {
            case DIRECTION_BACKWARD:
                return DIRECTION_BACKWARD_TEXT;
            case DIRECTION_FORWARD:
                return DIRECTION_FORWARD_TEXT;
        }
        return DIRECTION_UNDEFINED_TEXT;
    }

    /**
     * Handles only "valueChange" events of the vertical rail. An undefined direction cannot stay
     * locked, so the lock is released first. Equal old and new values count as backward, because
     * only a strict increase is forward.
     */
    private void handleVerticalChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (verRailDir.getDirection() == DIRECTION_UNDEFINED && lockDirectionToggleBtn.isSelected()) {
                lockDirectionToggleBtn.setSelected(false);
            }
            int newV = (int) (Integer) evt.getNewValue();
            int oldV = (int) (Integer) evt.getOldValue();
            int newDir = oldV < newV ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
            // With the lock on, a move against the locked direction is undone by setting the old
            // value back, and nothing is fired; locked forward, a move from 1000 to 900 puts the
            // rail back at 1000.
            if (lockDirectionToggleBtn.isSelected()) {
                if (newDir != verRailDir.getDirection()) {
                    verRailControl.setValue(oldV);
                    return;
                }
            }
            // ymoving is true only during this firing; see setYPosition.
            ymoving = true;
            firePropertyChange(VERTICAL_VALUE_CHANGED, evt.getOldValue(), evt.getNewValue());
            ymoving = false;

            // The tracker is updated only after listeners were told; the Y mark then goes to curve
            // 0, curve 1 or -1 by the new direction.
            verRailDir.checkDirection((int) (Integer) evt.getOldValue(), (int) (Integer) evt.getNewValue());
            if (verRailDir.getDirection() == DIRECTION_FORWARD) {
                graphXY.setMarkY(0, newV);
            } else if (verRailDir.getDirection() == DIRECTION_BACKWARD) {
                graphXY.setMarkY(1, newV);
            } else {
                graphXY.setMarkY(-1, newV);
            }

            updateDiffGraphSelection();
            verRailControl.setColor(getDirectionColor(verRailDir));

            checkState();
        }
    }

    /**
     * Same flow as handleVerticalChange plus the follow-LUT test mode; a change to one handler
     * usually needs the same change in the other.
     */
    private void handleHorizontalChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            if (horRailDir.getDirection() == DIRECTION_UNDEFINED && lockDirectionToggleBtn.isSelected()) {
                lockDirectionToggleBtn.setSelected(false);
            }
            int newV = (int) (Integer) evt.getNewValue();
            int oldV = (int) (Integer) evt.getOldValue();
            int newDir = oldV < newV ? DIRECTION_FORWARD : DIRECTION_BACKWARD;
            if (lockDirectionToggleBtn.isSelected()) {
                if (newDir != horRailDir.getDirection()) {
                    horRailControl.setValue(oldV);
                    return;
                }
            }
            // In test mode the vertical rail is driven from the curve of the move's direction at
            // the new horizontal value, rounded: a move from 1000 to 1100 sets it to
            // round(graphXY.getValue(0, 1100)). This happens before HORIZONTAL_VALUE_CHANGED is
            // fired.
            if (testModeCheckbox.isSelected()) {
                double vertVal;
                if (newDir == DIRECTION_FORWARD) {
                    vertVal = graphXY.getValue(0, newV);
                } else {
                    vertVal = graphXY.getValue(1, newV);
                }
                verRailControl.setValue((int) Math.round(vertVal));
            }
            xmoving = true;
            firePropertyChange(HORIZONTAL_VALUE_CHANGED, evt.getOldValue(), newV);
            xmoving = false;

            horRailDir.checkDirection((int) (Integer) evt.getOldValue(), (int) (Integer) evt.getNewValue());
            if (horRailDir.getDirection() == DIRECTION_FORWARD) {
                graphXY.setMarkX(0, newV);
            } else if (horRailDir.getDirection() == DIRECTION_BACKWARD) {
                graphXY.setMarkX(1, newV);
            } else {
                graphXY.setMarkX(-1, newV);
            }

            updateDiffGraphSelection();
            horRailControl.setColor(getDirectionColor(horRailDir));

            checkState();
        }
    }

    /**
     * Recomputes both LUTs from the current splines and the backlash and backoff controls, then
     * refreshes graphDiff, the info labels and the endpoint markers. Every edit of nodes, modes or
     * values ends here.
     */
    private void updateLut() {
        // Runs before the splines and X range are read below.
        graphXY.calcExtrapolation();
        float backoff = (float) (Float) backoffSpinner.getValue();
        // Mode values are combo indices: 0 None, 1 Fixed, 2 Auto.
        int backoffmode = backoffModeCombo.getSelectedIndex();
        int backlash = (int) (Integer) backlashValueSpinner.getValue();
        int backlashmode = backlashModeCombo.getSelectedIndex();
        lut5k.applyLut(graphXY.getSpline(0), graphXY.getSpline(1), graphXY.getMinX(), graphXY.getMaxX(), backoff, backoffmode, backlash, backlashmode);
        lut7k.applyLut(graphXY.getSpline(0), graphXY.getSpline(1), graphXY.getMinX(), graphXY.getMaxX(), backoff, backoffmode, backlash, backlashmode);
        copyNodesToDiffGraph();

        // The backlash label combines lut7k's rounded backlash with lut5k's backlash as a
        // percentage of 65535; 655.35 in both gives "655 (1.0 %)".
        int bl = (int) Math.round(lut7k.backlash);
        infoValueH.setText(String.format("%d (%.1f %%)", bl, lut5k.backlash * 100.0 / 65535.0));
        // The four endpoint labels and the wide and tele markers on graphXY all come from lut7k's
        // absolute endpoints; each marker takes the left value as x and the right value as y.
        infoValueELW.setText(String.format("%d", lut7k.epabsLW));
        infoValueELT.setText(String.format("%d", lut7k.epabsLT));
        infoValueERW.setText(String.format("%d", lut7k.epabsRW));
        infoValueERT.setText(String.format("%d", lut7k.epabsRT));
        graphXY.setEpW(new TwoWayLutEditorGraph.Node(lut7k.epabsLW, lut7k.epabsRW));
        graphXY.setEpT(new TwoWayLutEditorGraph.Node(lut7k.epabsLT, lut7k.epabsRT));
    }

    /**
     * The backoff value is editable for Fixed and Auto, not for None.
     */
    private void updateBackoff() {
        backoffSpinner.setEnabled(backoffModeCombo.getSelectedIndex() != 0);
    }

    /**
     * The backlash value is editable only in Fixed mode.
     */
    private void updateBacklash() {
        backlashValueSpinner.setEnabled(backlashModeCombo.getSelectedIndex() == 1);
    }

    private static TwoWayLutEditorGraph.Node epw2node(double epL, double epR) {
        return new TwoWayLutEditorGraph.Node(min + epL * (max - min) / 100.0, min + epR * (max - min) / 100.0);
    }

    private static TwoWayLutEditorGraph.Node ept2node(double epL, double epR) {
        return new TwoWayLutEditorGraph.Node(max - epL * (max - min) / 100.0, max - epR * (max - min) / 100.0);
    }

    public boolean isSpc5k() {
        return spc5k;
    }

    public void setSpc5k(boolean spc5k) {
        this.spc5k = spc5k;
    }

    /**
     * Recomputes before returning, so the result reflects the current curves and controls; the
     * object returned is the one the panel holds, not a new one. getLut7k works the same way.
     */
    public TsxTwoWayLut getLut5k() {
        updateLut();
        return lut5k;
    }

    public Spc7kTwoWayLut getLut7k() {
        updateLut();
        return lut7k;
    }

    /**
     * Saving a backup marks the curves unchanged, so the next prepareTweak restores this backup
     * instead of replacing it.
     */
    public void backupCurves() {
        graphXY.backupCurves();
        changed = false;
    }

    /**
     * Restoring drops the applied tweak and rebuilds the LUTs from the restored curves.
     */
    public void restoreCurves() {
        graphXY.restoreCurves();
        tweaked = false;
        updateLut();
    }

    /**
     * An undefined point A does nothing; point A alone gives an offset tweak; a valid pair gives
     * an offset-and-gain tweak; an invalid pair only shows an error. Failed sanity checks are
     * gathered into one warning that the user must accept first.
     */
    public void applyTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB, LensMatchTweakMode mode) {
        try {
            String warning = "";
            if (!pointA.isDefined()) {
                return;
            }
            if (!pointA.isSane()) {
                warning += "Point A has not passed Sanity Check: " + pointA + "\n";
            }
            if (!pointB.isDefined()) {
                if (userIgnoresWarning(warning)) {
                    applyOffsetTweak(pointA, mode);
                }
                return;
            }
            if (LensMatchTweakPoint.isTweakPairValid(pointA, pointB)) {
                if (!pointB.isSane()) {
                    warning += "Point B has not passed Sanity Check: " + pointB + "\n";
                }
                if (!LensMatchTweakPoint.isTweakPairSane(pointA, pointB)) {
                    warning += "Point Pair has not passed Sanity Check:\n  Point A: " + pointA + "\n  Point B: " + pointB + "\n";
                }
                if (userIgnoresWarning(warning)) {
                    applyTwoPointTweak(pointA, pointB, mode);
                }
                return;
            }
            JOptionPane.showMessageDialog(this, "Tweak Point Pair invalid:\n" + pointA + "\n" + pointB + "\n", "Error: Tweak Point Pair invalid", JOptionPane.ERROR_MESSAGE);
        } finally {
            updateLut();
        }
    }

    /**
     * Returns true without asking when there is nothing to warn about; otherwise only the Yes
     * button, option 0, counts as consent, so No or closing the dialog cancels the tweak.
     */
    private boolean userIgnoresWarning(String warning) {
        if (warning != null && !warning.isEmpty()) {
            return 0 == JOptionPane.showConfirmDialog(this, warning + "\nContinue anyway?", "Continue?", JOptionPane.YES_NO_OPTION);
        }
        return true;
    }

    /**
     * Finds the curve point that stands for a measured tweak point, on spline 0 for forward and
     * spline 1 for backward points. LeftEye searches via splineFindNearest with 25 as last
     * argument; BothEyes moves x by half the vertical miss, so p (1000, 1100) with curve(1000) =
     * 1060 gives dy 40 and x 1020; other modes keep p's x. y is always the curve value at the
     * chosen x.
     */
    private static TwoWayLutEditorGraph.Node getNearestPoint(LutInterpolator[] splines, LensMatchTweakPoint p, LensMatchTweakMode mode) {
        LutInterpolator curve = p.isForward() ? splines[0] : splines[1];
        double x, y;
        switch (mode) {
            case LeftEye:
                x = TsxTwoWayLut.splineFindNearest(curve, p.getX(), p.getY(), 25);
                y = curve.value(x);
                break;
            case BothEyes:
                double dy = p.getY() - curve.value(p.getX());
                x = p.getX() + dy / 2.0;
                y = curve.value(x);
                break;
            default:
                x = p.getX();
                y = curve.value(x);
                break;
        }
        return new TwoWayLutEditorGraph.Node(x, y);
    }

    /**
     * Tweaks start from one base: with no edits since the last backup and a valid backup, that
     * backup is restored so tweaks do not pile up; otherwise the current curves become the new
     * backup.
     */
    private void prepareTweak() {
        if (!isChanged() && isBackupValid()) {
            restoreCurves();
        } else {
            backupCurves();
        }
    }

    /**
     * Shifts the curves so the matched curve point lands on point A, with gains of 1; A (1000,
     * 1100) matched at (1020, 1080) gives offset (-20, +20). Point B is cleared on the graph.
     */
    private void applyOffsetTweak(LensMatchTweakPoint pointA, LensMatchTweakMode mode) {
        prepareTweak();
        LutInterpolator[] splines = graphXY.getSplines();
        TwoWayLutEditorGraph.Node nearest = getNearestPoint(splines, pointA, mode);
        double offsetX = pointA.getX() - nearest.x;
        double offsetY = pointA.getY() - nearest.y;
        graphXY.setTweakPointA(pointA);
        graphXY.setTweakPointB(null);
        graphXY.applyTweak(offsetX, offsetY, 1.0, 1.0);
        tweaked = true;
    }

    public LensMatchTweakPoint getTweakPointA() {
        return graphXY.getTweakPointA();
    }

    public LensMatchTweakPoint getTweakPointB() {
        return graphXY.getTweakPointB();
    }

    /**
     * Fits gain and offset per axis from two points: the gain is the ratio of the measured spacing
     * to the curve spacing, and the offset makes nearestA times gain plus offset equal A, which
     * then also holds for B. A (1000, 1100) and B (3000, 3200) matched at (1000, 1000) and (3000,
     * 3000) give gainX 1, gainY 1.05, offsetX 0 and offsetY 50.
     */
    private void applyTwoPointTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB, LensMatchTweakMode mode) {
        prepareTweak();
        LutInterpolator[] splines = graphXY.getSplines();
        TwoWayLutEditorGraph.Node nearestA = getNearestPoint(splines, pointA, mode);
        TwoWayLutEditorGraph.Node nearestB = getNearestPoint(splines, pointB, mode);
        double gainX = (pointA.getX() - pointB.getX()) / (nearestA.x - nearestB.x);
        double gainY = (pointA.getY() - pointB.getY()) / (nearestA.y - nearestB.y);
        double offsetX = pointA.getX() - nearestA.x * gainX;
        double offsetY = pointA.getY() - nearestA.y * gainY;
        graphXY.setTweakPointA(pointA);
        graphXY.setTweakPointB(pointB);
        graphXY.applyTweak(offsetX, offsetY, gainX, gainY);
        tweaked = true;
    }

    /**
     * Rebuilds graphDiff from lut5k, plotting its arrays over an even X grid of forw.length points
     * from getxmin to getxmax: 0 to 65535 with 5 points gives steps of 16383.75. In diff mode the
     * arrays b and m are shown, otherwise forw and back.
     */
    private void copyNodesToDiffGraph() {
        boolean newMode = diffModeButton.isSelected();
        graphDiff.removeAllNodes();

        double xmin = lut5k.getxmin();
        double xmax = lut5k.getxmax();
        int l = lut5k.forw.length;
        double[] fx = new double[l];
        double[] bx = new double[l];
        for (int i = 0; i < l; i++) {
            double x = xmin + i * (xmax - xmin) / (l - 1);
            fx[i] = x;
            bx[i] = x;
        }
        if (newMode) {
            graphDiff.setCurve(fx, lut5k.b, bx, lut5k.m);
        } else {
            graphDiff.setCurve(fx, lut5k.forw, bx, lut5k.back);
        }
        // The X mark follows the horizontal rail after the curves were replaced.
        graphDiff.setMarkX(0, horRailControl.getValue());
    }

    /**
     * Runs after a node is added with auto validation on: both rails jump 2048 below the point for
     * forward or above it for backward, clipped to their ranges, and the timer drives them back,
     * so the point is reached again in the desired direction.
     */
    private void testAddedPoint(int desiredDirection) {
        // remember and clear the focus while the rails are moved
        final Component compFocusOwner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
        // calculate destination values
        final int valx = horRailControl.getValue();
        final int valy = verRailControl.getValue();
        int minx = horRailControl.getMin();
        int maxx = horRailControl.getMax();
        int miny = verRailControl.getMin();
        int maxy = verRailControl.getMax();
        // Forward at (1000, 5000) gives far points -1048 and 2952; the clip then turns -1048 into
        // the rail minimum.
        int farPointx = desiredDirection == DIRECTION_FORWARD ? valx - 2048 : valx + 2048;
        int farPointy = desiredDirection == DIRECTION_FORWARD ? valy - 2048 : valy + 2048;
        final int clpFarPointx = Utils.clip(farPointx, minx, maxx);
        final int clpFarPointy = Utils.clip(farPointy, miny, maxy);
        // The lock is released for the round trip, because the jump away runs against the locked
        // direction and the rail handlers would undo it; the timer restores the old state.
        final boolean wasLocked = lockDirectionToggleBtn.isSelected();
        lockDirectionToggleBtn.setSelected(false);

        // set rail far away
        horRailControl.setValue(clpFarPointx);
        verRailControl.setValue(clpFarPointy);
        // The rails stay disabled until the timer below moves them back, so the user cannot
        // change them during the round trip.
        horRailControl.setEnabled(false);
        verRailControl.setEnabled(false);

        // After MOVE_TO_VALID_POSITION_TIMEOUT (1000 ms) a timer on the event dispatch thread
        // returns the rails to the stored point.
        javax.swing.Timer timer = new javax.swing.Timer(MOVE_TO_VALID_POSITION_TIMEOUT, new ActionListener() {

            // The lock state comes back only after the rails are home, and checkState runs again
            // because the last evaluation happened with the rails at the far point.
            public void actionPerformed(ActionEvent e) {
                horRailControl.setValue(valx);
                verRailControl.setValue(valy);
                horRailControl.setEnabled(true);
                verRailControl.setEnabled(true);
                lockDirectionToggleBtn.setSelected(wasLocked);
                compFocusOwner.requestFocusInWindow(); // return focus
                checkState();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Moves one rail so it ends mult block increments short of its start, approached in the
     * desired direction: first to a far point 2048 further out, then after the timer to the near
     * point. Value 10000, multiplier 8 and block increment 64, forward, give far 7440 and near
     * 9488.
     */
    private void setToValidPoint(final RailControl control, int desiredDirection) {
        int val = control.getValue();
        int mini = control.getMin();
        int maxi = control.getMax();
        int inc = control.getBlockIncrement();
        int mult = (Integer) validMultSpinner.getValue();
        int farPoint = desiredDirection == DIRECTION_FORWARD ? val - 2048 - mult * inc : val + 2048 + mult * inc;
        int nearPoint = desiredDirection == DIRECTION_FORWARD ? val - mult * inc : val + mult * inc;
        final int clpFarPoint = Utils.clip(farPoint, mini, maxi);
        final int clpNearPoint = Utils.clip(nearPoint, mini, maxi);
        // Lock released for the same reason as in testAddedPoint and restored once the near point
        // is reached.
        final boolean wasLocked = lockDirectionToggleBtn.isSelected();
        lockDirectionToggleBtn.setSelected(false);

        // set rail far away
        control.setValue(clpFarPoint);
        control.setEnabled(false);

        javax.swing.Timer timer = new javax.swing.Timer(MOVE_TO_VALID_POSITION_TIMEOUT, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                control.setValue(clpNearPoint);
                control.setEnabled(true);
                control.setFocusToSpinner();
                lockDirectionToggleBtn.setSelected(wasLocked);
                checkState();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * In diff mode graphDiff shows lut5k's b and m arrays as Backlash and Matching, otherwise the
     * forward and backward tables; only names and colours are set here, the data comes from
     * copyNodesToDiffGraph.
     */
    private void setDiffMode() {
        if (diffModeButton.isSelected()) {
            graphDiff.setCurveName(0, "Backlash");
            graphDiff.setCurveName(1, "Matching");
            graphDiff.setCurveColor(0, COLOR_BACKLASH);
            graphDiff.setCurveColor(1, COLOR_MATCHING);
        } else {
            graphDiff.setCurveName(0, DIRECTION_FORWARD_TEXT);
            graphDiff.setCurveName(1, DIRECTION_BACKWARD_TEXT);
            graphDiff.setCurveColor(0, COLOR_FORWARD);
            graphDiff.setCurveColor(1, COLOR_BACKWARD);
        }
    }

    /**
     * Only the X mark moves; graphDiff has no visible Y mark.
     */
    private void updateDiffGraphSelection() {
        graphDiff.setMarkX(0, horRailControl.getValue());
    }

    /**
     * The graph writes the file first and the settings section is appended to it afterwards. An
     * IOException from either step propagates and leaves changed set.
     */
    public void saveToFile(String fileName) throws IOException {
        graphXY.saveToFile(fileName);
        Map<String, Map<String, String>> iniContent = new TreeMap<String, Map<String, String>>();
        Map<String, String> iniSection = new TreeMap<String, String>();
        getConfiguration(iniSection);
        iniContent.put(SECTION_BACKLASH_BACKOFF, iniSection);
        IniFileWriter.APPEND_CONTENT(fileName, iniContent);
        changed = false;
    }

    /**
     * The four LUT settings are applied only when their key exists, so missing keys keep the
     * current control values; the four graph options are always applied, falling back to linear
     * interpolation on and the other three off.
     */
    public void applyConfiguration(Map<String, String> defaults) {
        int blmode = MapUtils.failSafeLoad(defaults, ATTR_BACKLASH_MODE, BACKLASH_MODE_DEFAULT);
        int blval = MapUtils.failSafeLoad(defaults, ATTR_BACKLASH_VALUE, 0);
        int bomode = MapUtils.failSafeLoad(defaults, ATTR_BACKOFF_MODE, BACKOFF_MODE_DEFAULT);
        float boval = MapUtils.failSafeLoad(defaults, ATTR_BACKOFF_VALUE, 0F);
        // apply
        if (defaults.containsKey(ATTR_BACKLASH_MODE)) {
            // The combo handler is called directly so spinner enabling and the LUTs follow the new
            // mode.
            backlashModeCombo.setSelectedIndex(blmode);
            backlashModeComboActionPerformed(new ActionEvent(backlashModeCombo, ActionEvent.ACTION_PERFORMED, "change"));
        }
        if (defaults.containsKey(ATTR_BACKLASH_VALUE)) {
            backlashValueSpinner.setValue(blval);
            // A ParseException from commitEdit is logged and the remaining settings are still
            // applied.
            try {
                backlashValueSpinner.commitEdit();
            } catch (ParseException ex) {
                Logger.getLogger(TwoWayLutEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (defaults.containsKey(ATTR_BACKOFF_MODE)) {
            backoffModeCombo.setSelectedIndex(bomode);
            backoffModeComboActionPerformed(new ActionEvent(backoffModeCombo, ActionEvent.ACTION_PERFORMED, "change"));
        }
        if (defaults.containsKey(ATTR_BACKOFF_VALUE)) {
            backoffSpinner.setValue(boval);
            try {
                backoffSpinner.commitEdit();
            } catch (ParseException ex) {
                Logger.getLogger(TwoWayLutEditorPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // graph related settings
        boolean intlin = MapUtils.failSafeLoad(defaults, ATTR_INTERPOLATE_LINEAR, true);
        boolean extend = MapUtils.failSafeLoad(defaults, ATTR_EXTRAPOLATE_ENDS, false);
        boolean showbackup = MapUtils.failSafeLoad(defaults, ATTR_SHOW_BACKUP, false);
        boolean showtweak = MapUtils.failSafeLoad(defaults, ATTR_SHOW_TWEAK, false);
        // apply
        graphXY.setInterpolateLinear(intlin);
        graphXY.setExtrapolateEnds(extend);
        graphXY.setTweakVisible(showtweak);
        graphXY.setBackupVisible(showbackup);
    }

    /**
     * Setup component defaults
     *
     * @param defaults information to apply.
     *
     */
    public void setLoadedSettingsBackLashOff(Map<String, Map<String, String>> defaults) {
        // Without the section nothing changes.
        if (defaults.containsKey(SECTION_BACKLASH_BACKOFF)) {
            applyConfiguration(defaults.get(SECTION_BACKLASH_BACKOFF));
        }
    }

    /**
     * Fill configuration values into map.
     *
     * @param defaults container for data
     */
    public void getConfiguration(Map<String, String> defaults) {
        // save
        defaults.put(ATTR_BACKLASH_MODE, String.valueOf(backlashModeCombo.getSelectedIndex()));
        // Values are stored as strings: the modes as combo indices, the backlash as an integer and
        // the backoff as a float, under the same keys applyConfiguration reads.
        defaults.put(ATTR_BACKLASH_VALUE, String.valueOf((Integer) backlashValueSpinner.getValue()));
        defaults.put(ATTR_BACKOFF_MODE, String.valueOf(backoffModeCombo.getSelectedIndex()));
        defaults.put(ATTR_BACKOFF_VALUE, String.valueOf((Float) backoffSpinner.getValue()));
        // graph
        defaults.put(ATTR_SHOW_BACKUP, String.valueOf(graphXY.isBackupVisible()));
        defaults.put(ATTR_SHOW_TWEAK, String.valueOf(graphXY.isTweakVisible()));
        defaults.put(ATTR_INTERPOLATE_LINEAR, String.valueOf(graphXY.isInterpolateLinear()));
        defaults.put(ATTR_EXTRAPOLATE_ENDS, String.valueOf(graphXY.isExtrapolateEnds()));
    }

    /**
     * Loads graph nodes and, on success, the settings section from the same file. Codes from -499
     * to -1 are reported as a warning event with the status message and a Hide button and then
     * returned as 0; every other nonzero code is returned unchanged, and in both cases none of the
     * success steps run.
     */
    public int loadFromFile(String fileName) throws IOException {
        int errCode = 0;
        errCode = graphXY.loadFromFile(fileName);
        if (errCode == 0) {
            graphXY.setCurveColor(0, COLOR_FORWARD);
            graphXY.setCurveColor(1, COLOR_BACKWARD);
            // Both rails go to the first forward node.
            horRailControl.setValue((int) graphXY.getFirstNode(0).x);
            verRailControl.setValue((int) graphXY.getFirstNode(0).y);
            // graphDiff marks are set from graphDiff's current nodes, before updateLut below
            // refills it.
            graphDiff.setMarksToNode(0, graphDiff.getFirstNode(0));
            graphDiff.setMarksToNode(1, graphDiff.getFirstNode(1));
            changed = false;
            tweaked = false;
            // Settings are applied before updateLut, so the new LUTs use the loaded backlash and
            // backoff values.
            setLoadedSettingsBackLashOff(IniFileReader.GET_PARSED_CONTENT(fileName));
            updateLut();
            checkState();
        } else if (errCode > -500 && errCode < 0) {
            // The property name carries the message after "#"; the new value is the button that
            // later fires "hideWarningMess".
            firePropertyChange("showWarningMess#" + TsxConstants.GET_STATUS_MESSAGE(errCode), Boolean.TRUE, createRemoveWarningBtn());
            errCode = 0;
        }
        return errCode;
    }

    public boolean isBackupValid() {
        return graphXY.isBackupValid();
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isTweaked() {
        return tweaked;
    }

    public void quit() {
        graphXY.quit();
        graphDiff.quit();
    }

    /**
     * The warning panel is rebuilt each time, so only the latest message and at most one action
     * button appear; a null action shows the text alone.
     */
    private void showWarning(String warning, JButton action) {
        warnLabel.setText("  " + warning);
        warnPanel.removeAll();
        warnPanel.add(warnLabel);
        if (action != null) {
            warnPanel.add(action);
        }
        warnPanel.setVisible(true);
    }

    private void hideWarning() {
        warnPanel.setVisible(false);
    }

    /**
     * Builds the Hide button handed out with load warnings; a click fires "hideWarningMess" from
     * true to false, and its background is fully transparent.
     */
    private JButton createRemoveWarningBtn() {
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
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of
     * this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout on a GridBagLayout: infoPanel in column 0, graphXY in column 1 taking all spare
        // space, graphDiff below it, the vertical rail and its approach buttons in columns 2 and
        // 3, the horizontal rail in row 3 and the button bar in row 4.
        graphXYPanel = new javax.swing.JPanel();
        graphDiffPanel = new javax.swing.JPanel();
        diffModeButton = new javax.swing.JToggleButton();
        horRailControl = new RailControl();
        horValidBtnPanel = new javax.swing.JPanel();
        validFromLeftBtn = new javax.swing.JButton();
        validToLeftBtn = new javax.swing.JButton();
        validMultLabel = new javax.swing.JLabel();
        validMultSpinner = new javax.swing.JSpinner();
        verRailControl = new RailControl();
        verValidBtnPanel = new javax.swing.JPanel();
        validFromUpBtn = new javax.swing.JButton();
        validToUpBtn = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        separatorLabel = new javax.swing.JLabel();
        naviPanel = new javax.swing.JPanel();
        gotoStartbtn = new javax.swing.JButton();
        selectFirstbtn = new javax.swing.JButton();
        selectPreviousbtn = new javax.swing.JButton();
        selectNextbtn = new javax.swing.JButton();
        selectLastbtn = new javax.swing.JButton();
        gotoEndbtn = new javax.swing.JButton();
        clearPanel = new javax.swing.JPanel();
        numNodesAfterClearSpinner = new javax.swing.JSpinner();
        numNodesLabel = new javax.swing.JLabel();
        backlashSpinner = new javax.swing.JSpinner();
        backlashLabel = new javax.swing.JLabel();
        clearAllNodesBtn = new javax.swing.JButton();
        addNodebtn = new javax.swing.JButton();
        removeNodebtn = new javax.swing.JButton();
        rightBtnFillPanel = new javax.swing.JPanel();
        warnPanel = new javax.swing.JPanel();
        warnLabel = new javax.swing.JLabel();
        directionLabel = new javax.swing.JLabel();
        lockDirectionToggleBtn = new javax.swing.JToggleButton();
        infoPanel = new javax.swing.JPanel();
        backlashPanel = new javax.swing.JPanel();
        infoValueH = new javax.swing.JLabel();
        backlashModeLabel = new javax.swing.JLabel();
        backlashModeCombo = new javax.swing.JComboBox<String>();
        backlashValueLabel = new javax.swing.JLabel();
        backlashValueSpinner = new javax.swing.JSpinner();
        backoffPanel = new javax.swing.JPanel();
        backoffLabel = new javax.swing.JLabel();
        backoffSpinner = new javax.swing.JSpinner();
        backoffModeLabel = new javax.swing.JLabel();
        backoffModeCombo = new javax.swing.JComboBox<String>();
        endpointPanel = new javax.swing.JPanel();
        infoNameELW = new javax.swing.JLabel();
        infoValueELW = new javax.swing.JLabel();
        infoNameELT = new javax.swing.JLabel();
        infoValueELT = new javax.swing.JLabel();
        infoNameERW = new javax.swing.JLabel();
        infoValueERW = new javax.swing.JLabel();
        infoNameERT = new javax.swing.JLabel();
        infoValueERT = new javax.swing.JLabel();
        testModePanel = new javax.swing.JPanel();
        testModeCheckbox = new javax.swing.JCheckBox();
        validateNewPoints = new javax.swing.JPanel();
        autoValidateCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        graphXYPanel.setBackground(java.awt.Color.black);
        graphXYPanel.setName("graphXYPanel"); // NOI18N
        graphXYPanel.setLayout(new java.awt.BorderLayout());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 2, 4);
        add(graphXYPanel, gridBagConstraints);

        graphDiffPanel.setBackground(java.awt.Color.black);
        graphDiffPanel.setMinimumSize(new java.awt.Dimension(64, 64));
        graphDiffPanel.setName("graphDiffPanel"); // NOI18N
        graphDiffPanel.setPreferredSize(new java.awt.Dimension(64, 64));
        // Wheel events over graphDiffPanel change the vertical zoom of graphDiff.
        graphDiffPanel.addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                graphDiffPanelMouseWheelMoved(evt);
            }
        });
        graphDiffPanel.setLayout(new java.awt.BorderLayout());

        diffModeButton.setToolTipText("Switch Forward/Backward and Backlash Matching");
        diffModeButton.setFocusPainted(false);
        diffModeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        diffModeButton.setName("diffModelButton"); // NOI18N
        diffModeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                diffModeButtonActionPerformed(evt);
            }
        });
        // The diff mode toggle sits along the bottom edge of graphDiffPanel.
        graphDiffPanel.add(diffModeButton, java.awt.BorderLayout.SOUTH);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 4, 4, 4);
        add(graphDiffPanel, gridBagConstraints);

        horRailControl.setInfo("L");
        horRailControl.setName("leftCamControl"); // NOI18N
        horRailControl.setShowcolor(true);
        horRailControl.setShowinfo(true);
        // Every property event of the horizontal rail reaches handleHorizontalChange, which
        // ignores all but "valueChange".
        horRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                horRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(horRailControl, gridBagConstraints);

        horValidBtnPanel.setName("horValidButtonPanel"); // NOI18N
        horValidBtnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        validFromLeftBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/validFromLeft.png"))); // NOI18N
        validFromLeftBtn.setToolTipText("Approach from left. Direction will then be forward.");
        validFromLeftBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        validFromLeftBtn.setMaximumSize(new java.awt.Dimension(27, 21));
        validFromLeftBtn.setMinimumSize(new java.awt.Dimension(27, 21));
        validFromLeftBtn.setName("validFromLeftButton"); // NOI18N
        validFromLeftBtn.setPreferredSize(new java.awt.Dimension(27, 21));
        validFromLeftBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validFromLeftBtnActionPerformed(evt);
            }
        });
        horValidBtnPanel.add(validFromLeftBtn);

        validToLeftBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/validToLeft.png"))); // NOI18N
        validToLeftBtn.setToolTipText("Approach from right. Direction will then be backward.");
        validToLeftBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        validToLeftBtn.setMaximumSize(new java.awt.Dimension(27, 21));
        validToLeftBtn.setMinimumSize(new java.awt.Dimension(27, 21));
        validToLeftBtn.setName("validToLeftButton"); // NOI18N
        validToLeftBtn.setPreferredSize(new java.awt.Dimension(27, 21));
        validToLeftBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validToLeftBtnActionPerformed(evt);
            }
        });
        horValidBtnPanel.add(validToLeftBtn);

        validMultLabel.setText("  x");
        horValidBtnPanel.add(validMultLabel);

        // Multiplier used by setToValidPoint, 1 to 99, default 8.
        validMultSpinner.setModel(new javax.swing.SpinnerNumberModel(8, 1, 99, 1));
        validMultSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(validMultSpinner, "#.#"));
        validMultSpinner.setName("backoffSpinner"); // NOI18N
        validMultSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        horValidBtnPanel.add(validMultSpinner);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        add(horValidBtnPanel, gridBagConstraints);

        verRailControl.setToolTipText("");
        verRailControl.setInfo("R");
        verRailControl.setName("rightCamControl"); // NOI18N
        verRailControl.setShowcolor(true);
        verRailControl.setShowinfo(true);
        verRailControl.setVertical(true);
        verRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                verRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        add(verRailControl, gridBagConstraints);

        verValidBtnPanel.setName("vertValidButtonPanel"); // NOI18N
        verValidBtnPanel.setLayout(new java.awt.GridBagLayout());

        validFromUpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/validFromUp.png"))); // NOI18N
        validFromUpBtn.setToolTipText("Approach from upper side. Direction will then be backward.");
        validFromUpBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        validFromUpBtn.setMaximumSize(new java.awt.Dimension(27, 21));
        validFromUpBtn.setMinimumSize(new java.awt.Dimension(27, 21));
        validFromUpBtn.setName("validFromUpButton"); // NOI18N
        validFromUpBtn.setPreferredSize(new java.awt.Dimension(27, 21));
        validFromUpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validFromUpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        verValidBtnPanel.add(validFromUpBtn, gridBagConstraints);

        validToUpBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/validToUp.png"))); // NOI18N
        validToUpBtn.setToolTipText("Approach from lower side. Direction will then be forward.");
        validToUpBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        validToUpBtn.setMaximumSize(new java.awt.Dimension(27, 21));
        validToUpBtn.setMinimumSize(new java.awt.Dimension(27, 21));
        validToUpBtn.setName("validToUpButton"); // NOI18N
        validToUpBtn.setPreferredSize(new java.awt.Dimension(27, 21));
        validToUpBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validToUpBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 2, 0, 0);
        verValidBtnPanel.add(validToUpBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        add(verValidBtnPanel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        separatorLabel.setBackground(new java.awt.Color(153, 153, 153));
        separatorLabel.setFont(new java.awt.Font("Tahoma", 0, 1)); // NOI18N
        separatorLabel.setText(" ");
        separatorLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 6, 0);
        buttonPanel.add(separatorLabel, gridBagConstraints);

        naviPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 4, 0));

        gotoStartbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-first-red.png"))); // NOI18N
        gotoStartbtn.setToolTipText("Select Start");
        gotoStartbtn.setActionCommand("selectFirst");
        gotoStartbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        gotoStartbtn.setName("selectFirstButton"); // NOI18N
        gotoStartbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoStartbtnActionPerformed(evt);
            }
        });
        naviPanel.add(gotoStartbtn);

        selectFirstbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-first.png"))); // NOI18N
        selectFirstbtn.setToolTipText("Select first node");
        selectFirstbtn.setActionCommand("selectFirst");
        selectFirstbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        selectFirstbtn.setName("selectFirstButton"); // NOI18N
        selectFirstbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectFirstbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectFirstbtn);

        selectPreviousbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        selectPreviousbtn.setToolTipText("Select previous node");
        selectPreviousbtn.setActionCommand("selectPrev");
        selectPreviousbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        selectPreviousbtn.setName("selectPreviousButton"); // NOI18N
        selectPreviousbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectPreviousbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectPreviousbtn);

        selectNextbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        selectNextbtn.setToolTipText("Select next node");
        selectNextbtn.setActionCommand("selectLast");
        selectNextbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        selectNextbtn.setName("selectNextButton"); // NOI18N
        selectNextbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNextbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectNextbtn);

        selectLastbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-last.png"))); // NOI18N
        selectLastbtn.setToolTipText("Select last node");
        selectLastbtn.setActionCommand("selectLast");
        selectLastbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        selectLastbtn.setName("selectLastButton"); // NOI18N
        selectLastbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectLastbtnActionPerformed(evt);
            }
        });
        naviPanel.add(selectLastbtn);

        gotoEndbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-last-red.png"))); // NOI18N
        gotoEndbtn.setToolTipText("SelectEnd");
        gotoEndbtn.setActionCommand("selectLast");
        gotoEndbtn.setMargin(new java.awt.Insets(0, 3, 0, 3));
        gotoEndbtn.setName("selectLastButton"); // NOI18N
        gotoEndbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gotoEndbtnActionPerformed(evt);
            }
        });
        naviPanel.add(gotoEndbtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(naviPanel, gridBagConstraints);

        clearPanel.setName("clearPanel"); // NOI18N
        clearPanel.setLayout(new java.awt.GridBagLayout());

        // Node count used by Clear all, 0 to 16, starting at 0.
        numNodesAfterClearSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 16, 1));
        numNodesAfterClearSpinner.setToolTipText("Adjust the number of default points to set");
        numNodesAfterClearSpinner.setName("numNodesAfterClearSpinner"); // NOI18N
        numNodesAfterClearSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        clearPanel.add(numNodesAfterClearSpinner, new java.awt.GridBagConstraints());

        numNodesLabel.setFont(numNodesLabel.getFont().deriveFont(numNodesLabel.getFont().getSize()-4f));
        numNodesLabel.setText("Nodes");
        numNodesLabel.setName("numNodesLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clearPanel.add(numNodesLabel, gridBagConstraints);

        // Distance used by Clear all, 0 to 4096 in steps of 256; restoreDefaultNodes adds its
        // absolute value to 2048.
        backlashSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 4096, 256));
        backlashSpinner.setToolTipText("Adjust the number of default points to set");
        backlashSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(backlashSpinner, "#####"));
        backlashSpinner.setName("backlashSpinner"); // NOI18N
        backlashSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        clearPanel.add(backlashSpinner, new java.awt.GridBagConstraints());

        backlashLabel.setFont(backlashLabel.getFont().deriveFont(backlashLabel.getFont().getSize()-4f));
        backlashLabel.setText("Distance");
        backlashLabel.setName("backlashLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        clearPanel.add(backlashLabel, gridBagConstraints);

        clearAllNodesBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Clear all nodes");
        clearAllNodesBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        clearAllNodesBtn.setMaximumSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.setMinimumSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.setName("clearAllButton"); // NOI18N
        clearAllNodesBtn.setPreferredSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllNodesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        clearPanel.add(clearAllNodesBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(clearPanel, gridBagConstraints);

        addNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodebtn.setToolTipText("Add/Update node at current position");
        addNodebtn.setActionCommand("addNode");
        addNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        addNodebtn.setName("addNodeButton"); // NOI18N
        addNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 1);
        buttonPanel.add(addNodebtn, gridBagConstraints);

        removeNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        removeNodebtn.setToolTipText("Remove selected nodes");
        removeNodebtn.setActionCommand("removeNode");
        removeNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        removeNodebtn.setName("removeNodeButton"); // NOI18N
        removeNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 3);
        buttonPanel.add(removeNodebtn, gridBagConstraints);

        rightBtnFillPanel.setLayout(new java.awt.BorderLayout());

        warnPanel.setBackground(new java.awt.Color(255, 255, 102));
        warnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        warnLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        warnLabel.setText("Warning!!!!!");
        warnPanel.add(warnLabel);

        rightBtnFillPanel.add(warnPanel, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        buttonPanel.add(rightBtnFillPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 10;
        add(buttonPanel, gridBagConstraints);

        directionLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        directionLabel.setText("<dir>");
        directionLabel.setName("directionLabel"); // NOI18N
        directionLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(directionLabel, gridBagConstraints);

        lockDirectionToggleBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-open.png"))); // NOI18N
        lockDirectionToggleBtn.setToolTipText("Lock the current direction");
        lockDirectionToggleBtn.setEnabled(false);
        lockDirectionToggleBtn.setFocusPainted(false);
        lockDirectionToggleBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        lockDirectionToggleBtn.setName("lockDirectionButton"); // NOI18N
        lockDirectionToggleBtn.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/lock-closed.png"))); // NOI18N
        lockDirectionToggleBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lockDirectionToggleBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        add(lockDirectionToggleBtn, gridBagConstraints);

        infoPanel.setLayout(new javax.swing.BoxLayout(infoPanel, javax.swing.BoxLayout.Y_AXIS));

        backlashPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Backlash", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        backlashPanel.setName("backLashPanel"); // NOI18N
        backlashPanel.setLayout(new java.awt.GridBagLayout());

        infoValueH.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        infoValueH.setText("???");
        infoValueH.setName("infoValueHLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        backlashPanel.add(infoValueH, gridBagConstraints);

        backlashModeLabel.setText("Mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        backlashPanel.add(backlashModeLabel, gridBagConstraints);

        backlashModeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "None", "Fixed", "Auto" }));
        // Auto is selected before the listener is attached, so no handler and no updateLut runs
        // while the graphs do not exist yet; the backoff combo below does the same.
        backlashModeCombo.setSelectedIndex(2);
        backlashModeCombo.setName("backlashModeCombo"); // NOI18N
        backlashModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backlashModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        backlashPanel.add(backlashModeCombo, gridBagConstraints);

        backlashValueLabel.setText("Value");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        backlashPanel.add(backlashValueLabel, gridBagConstraints);

        // Fixed backlash value, -2048 to 2048, editable only in Fixed mode.
        backlashValueSpinner.setModel(new javax.swing.SpinnerNumberModel(0, -2048, 2048, 1));
        backlashValueSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(backlashValueSpinner, "#"));
        backlashValueSpinner.setName("backlashSpinner"); // NOI18N
        backlashValueSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        backlashValueSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                backlashValueSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        backlashPanel.add(backlashValueSpinner, gridBagConstraints);

        infoPanel.add(backlashPanel);

        backoffPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Backoff", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        backoffPanel.setName("backoffPanel"); // NOI18N
        backoffPanel.setLayout(new java.awt.GridBagLayout());

        backoffLabel.setText("Value");
        backoffLabel.setName("backoffValueLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        backoffPanel.add(backoffLabel, gridBagConstraints);

        // Backoff value as Float from 0 to 5 in steps of 0.1; updateLut casts the spinner value to
        // Float, so the model must keep producing Float values.
        backoffSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0f), Float.valueOf(0f), Float.valueOf(5f), Float.valueOf(0.1f)));
        backoffSpinner.setEditor(new javax.swing.JSpinner.NumberEditor(backoffSpinner, "#.#"));
        backoffSpinner.setName("backoffSpinner"); // NOI18N
        backoffSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        backoffSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                backoffSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        backoffPanel.add(backoffSpinner, gridBagConstraints);

        backoffModeLabel.setText("Mode");
        backoffModeLabel.setName("backoffModeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        backoffPanel.add(backoffModeLabel, gridBagConstraints);

        backoffModeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "None", "Fixed", "Auto" }));
        backoffModeCombo.setSelectedIndex(2);
        backoffModeCombo.setName("backoffModeCombo"); // NOI18N
        backoffModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backoffModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        backoffPanel.add(backoffModeCombo, gridBagConstraints);

        infoPanel.add(backoffPanel);

        endpointPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Endpoints", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        endpointPanel.setName("endpointPanel"); // NOI18N
        endpointPanel.setLayout(new java.awt.GridBagLayout());

        infoNameELW.setText("L Wide");
        infoNameELW.setName("infoNameELWLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        endpointPanel.add(infoNameELW, gridBagConstraints);

        infoValueELW.setText("???");
        infoValueELW.setName("infoValueELWLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueELW, gridBagConstraints);

        infoNameELT.setText("L Tele");
        infoNameELT.setName("infoNameELTLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        endpointPanel.add(infoNameELT, gridBagConstraints);

        infoValueELT.setText("???");
        infoValueELT.setName("infoValueELTLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueELT, gridBagConstraints);

        infoNameERW.setText("R Wide");
        infoNameERW.setName("infoNameERW"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        endpointPanel.add(infoNameERW, gridBagConstraints);

        infoValueERW.setText("???");
        infoValueERW.setName("infoValueERWLAbel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueERW, gridBagConstraints);

        infoNameERT.setText("R Tele");
        infoNameERT.setName("infoNameERTLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        endpointPanel.add(infoNameERT, gridBagConstraints);

        infoValueERT.setText("???");
        infoValueERT.setName("infoValueERTLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        endpointPanel.add(infoValueERT, gridBagConstraints);

        infoPanel.add(endpointPanel);

        testModePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Follow LUT", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        testModePanel.setLayout(new java.awt.BorderLayout());

        testModeCheckbox.setText("enable");
        testModeCheckbox.setName("testLutCheckBox"); // NOI18N
        // Its handler disables the vertical rail while test mode is on.
        testModeCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                testModeCheckboxActionPerformed(evt);
            }
        });
        testModePanel.add(testModeCheckbox, java.awt.BorderLayout.CENTER);

        infoPanel.add(testModePanel);

        validateNewPoints.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Auto Validate", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 10))); // NOI18N
        validateNewPoints.setToolTipText("Auto Validate new added points");
        validateNewPoints.setLayout(new java.awt.BorderLayout());

        // Auto validation starts on, so each added node sends the rails on the testAddedPoint
        // round trip.
        autoValidateCheckBox.setSelected(true);
        autoValidateCheckBox.setText("enable");
        autoValidateCheckBox.setToolTipText("Auto Validate new added points");
        validateNewPoints.add(autoValidateCheckBox, java.awt.BorderLayout.CENTER);

        infoPanel.add(validateNewPoints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        add(infoPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void horRailControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_horRailControlPropertyChange
        handleHorizontalChange(evt);
    }//GEN-LAST:event_horRailControlPropertyChange

    private void verRailControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_verRailControlPropertyChange
        handleVerticalChange(evt);
    }//GEN-LAST:event_verRailControlPropertyChange

    /**
     * Jumps both rails to a node's coordinates, truncated to int, with the lock released so the
     * rail handlers do not undo a move against the locked direction; the lock state is restored
     * afterwards and focus goes to the vertical spinner.
     */
    private void gotoNode(TwoWayLutEditorGraph.Node node) {
        boolean wasLocked = lockDirectionToggleBtn.isSelected();
        lockDirectionToggleBtn.setSelected(false);
        horRailControl.setValue((int) node.x);
        verRailControl.setValue((int) node.y);
        lockDirectionToggleBtn.setSelected(wasLocked);
        checkState();
        verRailControl.setFocusToSpinner();
    }

    /**
     * Tells if there is a active curve with a direction that has enough steps
     *
     * @return 0 for forward, 1 for backward, -1 if no direction is active
     */
    private int getActiveCurve() {
        // Once both rails agree, any horizontal direction other than forward yields curve 1.
        if (RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            if (horRailDir.getDirection() == DIRECTION_FORWARD) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }

    private void selectFirstbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectFirstbtnActionPerformed
        // First and previous navigate the backward curve, next and last the forward curve.
        gotoNode(graphXY.getFirstNode(1));
    }//GEN-LAST:event_selectFirstbtnActionPerformed

    private void selectPreviousbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectPreviousbtnActionPerformed
        gotoNode(graphXY.getPrevNode(1, horRailControl.getValue()));
    }//GEN-LAST:event_selectPreviousbtnActionPerformed

    private void selectNextbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectNextbtnActionPerformed
        // Next node after the current horizontal value on curve 0; the event's new value is the
        // button's component name, also when triggered by Alt+E through doClick.
        gotoNode(graphXY.getNextNode(0, horRailControl.getValue()));
        firePropertyChange(SELECT_NEXT_EVENT, null, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_selectNextbtnActionPerformed

    private void selectLastbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectLastbtnActionPerformed
        gotoNode(graphXY.getLastNode(0));
    }//GEN-LAST:event_selectLastbtnActionPerformed

    /**
     * Adds or updates the node at the current rail position on the active curve, then optionally
     * starts the auto-validation round trip. The lock is released and checkState runs while the
     * rails are already at the far point; the timer checks again when they return.
     */
    private void addNodebtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addNodebtnActionPerformed
        if (!RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            return;
        }
        int curve = getActiveCurve();
        int horVal = horRailControl.getValue();
        int vertVal = verRailControl.getValue();

        graphXY.addOrUpdateNode(curve, horVal, vertVal);
        changed = true;
        updateLut();

        if (autoValidateCheckBox.isSelected()) {
            testAddedPoint(horRailDir.getDirection());
        }

        lockDirectionToggleBtn.setSelected(false);
        checkState();
        firePropertyChange(ADD_NODE_EVENT, null, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_addNodebtnActionPerformed

    private void removeNodebtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeNodebtnActionPerformed
        if (!RailDirection.isDirectionConsistent(horRailDir, verRailDir)) {
            return;
        }
        int curve = getActiveCurve();
        // The selected node of the active curve is identified by its x value.
        graphXY.removeNode(curve, graphXY.getSelectedNode(curve).x);
        changed = true;
        updateLut();
        lockDirectionToggleBtn.setSelected(false);
        checkState();
    }//GEN-LAST:event_removeNodebtnActionPerformed

    private void clearAllNodesBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearAllNodesBtnActionPerformed
        // CLEAR_ALL_EVENT is fired whatever the answer; its old value is the dialog result, so
        // listeners can tell YES_OPTION from a refusal.
        int remove = JOptionPane.showConfirmDialog(this, "This will remove all nodes.\n"
                + "'Yes' to remove all nodes.\n"
                + "'No' to return to editing without removing.", "Clear all!", JOptionPane.YES_NO_OPTION);
        if (remove == JOptionPane.YES_OPTION) {
            clearAllNodes((Integer) numNodesAfterClearSpinner.getValue(), (Integer) backlashSpinner.getValue());
        }
        firePropertyChange(CLEAR_ALL_EVENT, remove, ((JComponent) evt.getSource()).getName());
    }//GEN-LAST:event_clearAllNodesBtnActionPerformed

    /**
     * Releases the lock so the rails may jump, rebuilds the default nodes and moves both rails to
     * the first forward node when getFirstNode returns one.
     */
    public void clearAllNodes(int numNodes, int backlash) {
        lockDirectionToggleBtn.setSelected(false);
        restoreDefaultNodes(numNodes, backlash);
        TwoWayLutEditorGraph.Node first = graphXY.getFirstNode(0);
        if (first != null) {
            horRailControl.setValue((int)first.x);
            verRailControl.setValue((int)first.y);
        }
        checkState();
    }

    public boolean isTweakable() {
        // Tweaks need at least two base nodes on each curve.
        return graphXY.getBaseNodes(0).size() >= 2 && graphXY.getBaseNodes(1).size() >= 2;
    }

    /**
     * Positive wheel rotation zooms in by halving scaleDiff down to 1; zero or negative rotation
     * doubles it while it is below 64000, so the widest range is plus or minus 65536. 2048 becomes
     * 1024 or 4096.
     */
    private void graphDiffPanelMouseWheelMoved(MouseWheelEvent evt) {//GEN-FIRST:event_graphDiffPanelMouseWheelMoved
        if (evt.getWheelRotation() > 0) {
            if (scaleDiff > 1) {
                scaleDiff /= 2;
            }
        } else {
            if (scaleDiff < 64000) {
                scaleDiff *= 2;
            }
        }
        graphDiff.setYRange(-scaleDiff, scaleDiff);
    }//GEN-LAST:event_graphDiffPanelMouseWheelMoved

    private void validFromLeftBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_validFromLeftBtnActionPerformed
        // Each approach button picks one rail and the direction of its final move: left buttons
        // use the horizontal rail, up buttons the vertical rail.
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
        // New names and colours first, then updateLut refills graphDiff with the matching arrays.
        setDiffMode();
        updateLut();
    }//GEN-LAST:event_diffModeButtonActionPerformed

    private void backoffSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_backoffSpinnerStateChanged
        // Spinner and combo changes all end in updateLut, so the LUTs and labels follow each edit
        // at once.
        updateBackoff();
        updateLut();
    }//GEN-LAST:event_backoffSpinnerStateChanged

    private void backoffModeComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backoffModeComboActionPerformed
        updateBackoff();
        updateLut();
    }//GEN-LAST:event_backoffModeComboActionPerformed

    private void backlashModeComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backlashModeComboActionPerformed
        updateBacklash();
        updateLut();
    }//GEN-LAST:event_backlashModeComboActionPerformed

    private void backlashValueSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_backlashValueSpinnerStateChanged
        updateBacklash();
        updateLut();
    }//GEN-LAST:event_backlashValueSpinnerStateChanged

    private void testModeCheckboxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_testModeCheckboxActionPerformed
        // The vertical rail is disabled in test mode because horizontal moves set it from the
        // curve.
        verRailControl.setEnabled(!testModeCheckbox.isSelected());
        checkState();
    }//GEN-LAST:event_testModeCheckboxActionPerformed

    private void lockDirectionToggleBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_lockDirectionToggleBtnActionPerformed
        // Locking only changes which approach buttons are enabled.
        checkState();
    }//GEN-LAST:event_lockDirectionToggleBtnActionPerformed

    private void gotoStartbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gotoStartbtnActionPerformed
        // Both rails jump to the lower bound; the end button sends them to the upper bound.
        gotoNode(new TwoWayLutEditorGraph.Node(min, min));
    }//GEN-LAST:event_gotoStartbtnActionPerformed

    private void gotoEndbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_gotoEndbtnActionPerformed
        gotoNode(new TwoWayLutEditorGraph.Node(max, max));
    }//GEN-LAST:event_gotoEndbtnActionPerformed
    /**
     * Rail controls report step requests as "incStep" and "decStep" property events, and either
     * one changes the step of both rails. The actions do not read their event, so null is passed.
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
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addNodebtn;
    private javax.swing.JCheckBox autoValidateCheckBox;
    private javax.swing.JLabel backlashLabel;
    private javax.swing.JComboBox<String> backlashModeCombo;
    private javax.swing.JLabel backlashModeLabel;
    private javax.swing.JPanel backlashPanel;
    private javax.swing.JSpinner backlashSpinner;
    private javax.swing.JLabel backlashValueLabel;
    private javax.swing.JSpinner backlashValueSpinner;
    private javax.swing.JLabel backoffLabel;
    private javax.swing.JComboBox<String> backoffModeCombo;
    private javax.swing.JLabel backoffModeLabel;
    private javax.swing.JPanel backoffPanel;
    private javax.swing.JSpinner backoffSpinner;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton clearAllNodesBtn;
    private javax.swing.JPanel clearPanel;
    private javax.swing.JToggleButton diffModeButton;
    private javax.swing.JLabel directionLabel;
    private javax.swing.JPanel endpointPanel;
    private javax.swing.JButton gotoEndbtn;
    private javax.swing.JButton gotoStartbtn;
    private javax.swing.JPanel graphDiffPanel;
    private javax.swing.JPanel graphXYPanel;
    private RailControl horRailControl;
    private javax.swing.JPanel horValidBtnPanel;
    private javax.swing.JLabel infoNameELT;
    private javax.swing.JLabel infoNameELW;
    private javax.swing.JLabel infoNameERT;
    private javax.swing.JLabel infoNameERW;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JLabel infoValueELT;
    private javax.swing.JLabel infoValueELW;
    private javax.swing.JLabel infoValueERT;
    private javax.swing.JLabel infoValueERW;
    private javax.swing.JLabel infoValueH;
    /**
     * The direction lock; checkState enables it only while both rails agree, and the rail-moving
     * methods release it for their moves and restore it afterwards.
     */
    private javax.swing.JToggleButton lockDirectionToggleBtn;
    private javax.swing.JPanel naviPanel;
    private javax.swing.JSpinner numNodesAfterClearSpinner;
    private javax.swing.JLabel numNodesLabel;
    private javax.swing.JButton removeNodebtn;
    private javax.swing.JPanel rightBtnFillPanel;
    private javax.swing.JButton selectFirstbtn;
    private javax.swing.JButton selectLastbtn;
    private javax.swing.JButton selectNextbtn;
    private javax.swing.JButton selectPreviousbtn;
    private javax.swing.JLabel separatorLabel;
    private javax.swing.JCheckBox testModeCheckbox;
    private javax.swing.JPanel testModePanel;
    private javax.swing.JButton validFromLeftBtn;
    private javax.swing.JButton validFromUpBtn;
    private javax.swing.JLabel validMultLabel;
    private javax.swing.JSpinner validMultSpinner;
    private javax.swing.JButton validToLeftBtn;
    private javax.swing.JButton validToUpBtn;
    private javax.swing.JPanel validateNewPoints;
    private RailControl verRailControl;
    private javax.swing.JPanel verValidBtnPanel;
    private javax.swing.JLabel warnLabel;
    private javax.swing.JPanel warnPanel;
    // End of variables declaration//GEN-END:variables

}
