/*
 * Edits a lookup curve of nodes for one lens axis (focus, iris or zoom). A horizontal RailControl
 * picks the raw input position, a vertical RailControl picks the output value, and a
 * CustomLensLutEditorGraph draws the curve with a marker at that pair. Changes on either rail
 * arrive as "valueChange" events and are re-fired outward as PROP_HOR_VALUE_CHANGED or
 * PROP_VER_VALUE_CHANGED; they then move the graph marker and run checkState, which recomputes
 * which navigation, add, remove and end-point buttons are enabled. With follow mode on, moving the
 * horizontal rail sets the vertical rail from the curve, so y tracks the spline. The lens mode
 * chooses the unit list, whose selection sets the vertical rail's display scale, and only focus
 * mode observes the global settings that can reveal the convergence-node button.
 */
package tsx.gui.panels;

import com.j3d.generics.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import zennotra.tb2basics.GlobalSettings;

import tsx.gui.components.CustomLensLutEditorGraph;
import tsx.gui.components.ScaleDefinition;

/**
 * This panel can be used to edit a arbitrary lookup table of values for lens
 * focus, iris or zoom.
 */
public class CustomLensLutEditorPanel extends javax.swing.JPanel implements java.util.Observer, zennotra.tb2basics.ExpertModeCapable, com.j3d.generics.utils.ApplicationSettings.GlobalSettingsUpdatable {

    /**
     * Only ADDITIONAL_BUTTON_STARTPOINT is tested in addAdditionalBtn; ENDPOINT, like any other
     * value, takes the end-point branch.
     */
    public static final int ADDITIONAL_BUTTON_STARTPOINT = 1;
    public static final int ADDITIONAL_BUTTON_ENDPOINT = 2;
    /**
     * Values accepted by setLensMode; any other number falls to its default branch, which shows
     * the "-" unit, disables the units combo and ends up with the 0.01 scale.
     */
    public static final int LENS_TYPE_FOCUS = 0;
    public static final int LENS_TYPE_IRIS = 1;
    public static final int LENS_TYPE_ZOOM = 2;
    /**
     * Property names fired to outside listeners. The two rail names carry the old and new raw
     * integer values, UNIT_CHANGED is fired with null on both sides after the unit combo changes,
     * and ADD_CONVERGENCE_NODE is fired from false to true when the convergence button is pressed.
     */
    public static final String PROP_VER_VALUE_CHANGED = "VerChange";
    public static final String PROP_HOR_VALUE_CHANGED = "HorChange";
    public static final String UNIT_CHANGED = "unitchange";
    public static final String ADD_CONVERGENCE_NODE = "addConvNode";
    public static final String INFINITY = "<html>&infin;";
    /**
     * Unit labels placed in the units combo by setLensMode and matched case-insensitively in
     * getScaleToUnit; in focus mode the feet label comes first, which addConvergenceNode relies on
     * when it reads index 0 as feet.
     */
    private static final String FOCUS_FT = "ft";
    private static final String FOCUS_M = "m";
    private static final String ZOOM_MM = "mm";
    private static final String IRIS_T = "T";
    private static final String UNIT_INVALID = "-";
    /**
     * One foot is 0.3048 metre, so the metre scale is this factor times the feet scale.
     */
    private static final double FT_TO_M = 0.3048;

    /**
     * Maps a unit label to the vertical rail scale, which turns a raw rail value into a display
     * value by multiplication. Every label except "m" yields 0.01, so raw 1000 shows as 10.00 ft,
     * T or mm; "m" yields 0.3048 * 0.01 = 0.003048, so the same raw 1000 shows as 3.048 m, the
     * metre equivalent of 10 ft. A null or unknown label also gives 0.01, since equalsIgnoreCase
     * returns false for null.
     */
    public static double getScaleToUnit(String unit) {
        double newscale;
        if (FOCUS_FT.equalsIgnoreCase(unit)) {
            newscale = 0.01;// FeetAndTenth
        } else if (FOCUS_M.equalsIgnoreCase(unit)) {
            newscale = FT_TO_M * 0.01;
        } else if (IRIS_T.equalsIgnoreCase(unit)) {
            newscale = 0.01; // T
        } else if (ZOOM_MM.equalsIgnoreCase(unit)) {
            newscale = 0.01; // mm
        } else {
            newscale = 0.01; // unknown unit
        }
        return newscale;
    }
    /**
     * The mark and curve colors are handed to the graph in the constructor. ERROR_ON_MESH_COLOR
     * below is both the label background for a mesh error and the marker that checkCurveIsValid
     * tests by reference to keep that error showing.
     */
    private static final Color COLOR_MARK = new Color(64, 196, 64);
    private static final Color COLOR_CURVE = new Color(204, 204, 0);// darker
    // yellow
    private static final Color ERROR_ON_MESH_COLOR = new Color(204, 0, 0);// warning
    // red
    private static final Color WARNING_ON_CURVE_COLOR = new Color(204, 204, 0);// warning
    // yellow
    public static final int RAIL_HORIZONTAL = 0;
    public static final int RAIL_VERTICAL = 1;
    /**
     * Follow-mode texts for infoFollowModeLabel: the Y-follows-X text is set at start, and
     * setFollowMode later replaces it with the on or off text.
     */
    private static final String FOLLOW_MODE_YTOX = "< Y follows X >";
    private static final String FOLLOW_MODE_XTOY = "< X follows Y >";
    private static final String FOLLOW_MODE_OFF = "< Follow mode off >";
    private static final String FOLLOW_MODE_ON = "< Follow mode on >";
    /**
     * Texts for viewModeLabel, switched by the view mode toggle button together with the graph's
     * logarithmic display.
     */
    private static final String VIEW_MODE_LOGARITHMIC = "Logarithmic";
    private static final String VIEW_MODE_LINEAR = "Linear";
    /**
     * step sizes of the horizontal rail, indexed by step; decimalSteps holds the matching steps of the vertical rail
     */
    private static final int[] binarySteps = new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024};
    /**
     * Read with the same index as binarySteps (both hold eleven entries), so one step index sets
     * both rails together: index 4 gives a horizontal step of 16 raw units and a vertical step of
     * 0.1, and index 10 gives 1024 and 10.
     */
    private static final double[] decimalSteps = new double[]{0.01, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10};
    /**
     * references to the graph panel holding the curve and its parameters
     */
    private CustomLensLutEditorGraph graphXY;
    /**
     * Both axes default to 0 to 65535. rMin and rMax copy xMin and xMax once, when the instance is
     * created; the range setters below do not update them.
     */
    private double xMin = 0, xMax = 65535, yMin = 0, yMax = 65535, rMax = xMax, rMin = xMin;
    /**
     * Re-entry guard for checkState. Enabling or disabling controls inside it can raise events
     * that call checkState again, and those nested calls return at once instead of recursing.
     */
    private boolean checkdisabled = false;
    /**
     * xmoving and ymoving are true only while this panel re-fires a rail change outward. During
     * that time, a listener that answers with setXPosition or setYPosition does not push a value
     * back into the rail that is mid-change.
     */
    private boolean xmoving = false;
    private boolean ymoving = false;
    /**
     * Captured from the status label right after initComponents and used to restore that label
     * once a warning or error is cleared.
     */
    private Color COLOR_DEFAULT_LABEL;
    /**
     * Both end-point buttons stay null until addAdditionalBtn creates them, which is why
     * checkState tests them for null. Whether rightEndBtn exists also changes when the last node
     * may be removed.
     */
    private javax.swing.JButton leftEndBtn;
    private javax.swing.JButton rightEndBtn;
    /**
     * the current step size index in the list binarySteps
     */
    private int step = 4; //binarySteps = [1, 2, 4, 8, ...]
    /**
     * Starts as focus; the constructor passes it to setLensMode, which builds the unit list and
     * scale from it.
     */
    private int lensMode = LENS_TYPE_FOCUS;

    /**
     * Creates new form CustomLensLutEditorPanel
     */
    public CustomLensLutEditorPanel() {
        // Every component field used below is created inside initComponents, so it has to run
        // before anything else touches them.
        initComponents();
        // The follow-off toggle is hidden, dropped from its group and panel, and released. This
        // leaves the single followYtoXBtn toggle to switch follow mode on and off by itself.
        followOffBtn.setVisible(false);
        buttonGroup1.remove(followOffBtn);
        followPanel.remove(followOffBtn);
        followOffBtn = null;

        addConvergenceNodeBtn.setVisible(false); // starting hidden but can turn on through Expert Mode
        // The clear-all button is hidden and its reference dropped; restoring the default nodes
        // stays available through restoreDefaultNodes.
        clearAllNodesBtn.setVisible(false);
        clearAllNodesBtn = null;
        // Once a toggle button inside a ButtonGroup is selected, clicking it again cannot deselect
        // it. Leaving the group lets the user switch follow mode off with the same button.
        buttonGroup1.remove(followYtoXBtn);

        // slider values are binary values but spinner need decimal steps
        // both models need to be set through the PropertyChangeEvent
        horRailControl.addPropertyChangeListener(stepListener);
        // Both rails share one listener and one step index, so an increase or decrease requested
        // from either rail changes the step on both.
        verRailControl.addPropertyChangeListener(stepListener);
        // save the default color of the left button's label
        COLOR_DEFAULT_LABEL = leftBtnFillLabel.getBackground();
        // create graph panel
        graphXY = new CustomLensLutEditorGraph();
        // Eight grid divisions on each axis, with the graph ranges taken from the default x and y
        // bounds above.
        graphXY.setGridY(8);
        graphXY.setGridX(8);
        graphXY.setXRange(xMin, xMax);
        graphXY.setYRange(yMin, yMax);
        graphXY.setCurveColor(COLOR_CURVE);
        graphXY.setMarkColor(COLOR_MARK);

        // The graph reports problems through property names, compared here without regard to case.
        // An unordered mesh turns the status label red with white text; checkCurveIsValid leaves
        // that red message in place, and restoreDefaultNodes resets it.
        graphXY.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                if (evt.getPropertyName().equalsIgnoreCase("unorderedMeshError")) {
                    leftBtnFillLabel.setBackground(ERROR_ON_MESH_COLOR);
                    leftBtnFillLabel.setForeground(Color.WHITE);
                    leftBtnFillLabel.setText("Error while adding node. Please press clear button to reset.");
                }
                if (evt.getPropertyName().equalsIgnoreCase("notmonotonically increasing")) {
                    leftBtnFillLabel.setBackground(new Color(234, 234, 0));
                    leftBtnFillLabel.setForeground(Color.BLACK);
                    leftBtnFillLabel.setText("Curve is not monotonically increasing.");
                    leftBtnFillLabel.setBackground(COLOR_DEFAULT_LABEL);
                    leftBtnFillLabel.setText("");
                }

            }
        });
        // The graph fills the center of the black editor panel that initComponents placed in the
        // stretching top-left cell.
        lensEditorPanel.add(graphXY, BorderLayout.CENTER);
        // The order matters. Default nodes come first so the rails have a first node to move to.
        // Then come the lens mode for units and scale, the step sizes for both rails and the key
        // bindings. Last are checkState and the loaded-curve buttons, which read the finished
        // state.
        restoreDefaultNodes();
        setLensMode(lensMode);
        setStepBinary(horRailControl);
        setStepDecimal(verRailControl);
        createKeyBindings();
        // The loaded-curve spinner and apply button are shown only in developer mode.
        applyLoadedCurvePanel.setVisible(GlobalSettings.isDeveloperMode());
        checkState();
        enableCopyLoadedCurve();
    }

    /**
     * sets or updates the expert mode setting of vision: in this case, it reveals the Add Convergence
     * distance node button on the Lens control panel
     */
    @Override
    public void applyExpertMode() {
        // Reads the expert-mode flag for the "rigcontrol" settings key; that flag alone decides
        // whether the convergence-node button is shown.
        boolean enable = GlobalSettings.isExpertMode("rigcontrol");
        if (enable) {
            addConvergenceNodeBtn.setVisible(true);
        } else {
            addConvergenceNodeBtn.setVisible(false);
        }
    }

    @Override
    public void applyGlobalSettingsUpdate(String msg) {
        // Reacts only to messages whose text ends in "global" or "rigcontrol"; any other message
        // leaves the button as it is. update passes only non-null strings here.
        if (msg.endsWith("global")
                || msg.endsWith("rigcontrol")) {
            applyExpertMode();
        }
    }

    /**
     * if the global settings observable is available it connects this class as observer to the
     * global settings if not it returns false.
     *
     * @return true if the global settings were available and this class instance was connected
     */
    public final boolean observeGlobalSettings() {
        // applyExpertMode runs at once so the button matches the current setting without waiting
        // for the next notification. java.util.Observable ignores an observer that is already
        // registered, so repeated calls add this panel only once.
        if (zennotra.tb2basics.GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
            zennotra.tb2basics.GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
            applyExpertMode();
            return true;
        }
        return false;
    }

    /**
     * stop observing the global settings of the application due to changes e.g. expert mode
     */
    public void stopObservingGlobalSettings() {
        if (zennotra.tb2basics.GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
            zennotra.tb2basics.GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
        }
        // The button is hidden even when the observable is missing, so this call always leaves it
        // hidden.
        addConvergenceNodeBtn.setVisible(false);
    }

    @Override
    public void update(final java.util.Observable o, final Object arg) {
        // handle the notification on the EDT
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // An Observable may notify from any thread, so the work is queued to the event
                // thread, with the final parameters captured by the Runnable. Only notifications
                // from the global settings observable are handled; others are dropped.
                if (o.equals(zennotra.tb2basics.GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
                    if (arg != null && arg instanceof String) {
                        applyGlobalSettingsUpdate((String) arg);
                    }
                    if (zennotra.tb2basics.GlobalSettings.isDeveloperMode()) {
                        // In developer mode each handled notification is echoed to standard
                        // output.
                        System.out.println("GLOBAL_SETTINGS_OBERVABLE -> " + CustomLensLutEditorPanel.class.getSimpleName() + " received: " + arg + "\n");
                    }
                }
            }
        });
    }

    /**
     * applies the step value to the rail control
     * @param rail
     */
    private void setStepBinary(com.j3d.gui.components.RailControl rail) {
        // An index outside binarySteps leaves the rail's step unchanged instead of throwing.
        if (step >= 0 && step < binarySteps.length) {
            rail.setStepSize(binarySteps[step]);
        }
    }

    /**
     * apply step value to the vertical rail control
     *
     * @param rail the rail control that gets the new step value
     */
    private void setStepDecimal(com.j3d.gui.components.RailControl rail) {
        // The bound comes from binarySteps, which holds as many entries as decimalSteps, so the
        // same index check covers both arrays.
        if (step >= 0 && step < binarySteps.length) {
            rail.setStepSize(decimalSteps[step]);
        }
    }

    /**
     * sets the values of the vertical rail control to the graph scale
     */
    private void setGraphScale() {
        // Builds one scale for the graph axis from the current step index and from the y and r
        // bounds multiplied by the vertical rail scale. With yMax 65535 and scale 0.01, the scaled
        // upper bound is 655.35.
        double scale = verRailControl.getScale();

        ScaleDefinition sDef = new ScaleDefinition(step, yMin * scale, yMax * scale, rMin * scale, rMax * scale);
        // Eight subdivisions, matching the grid of eight set on the graph in the constructor.
        sDef.subdivisions = 8;

        ScaleDefinition[] scales = new ScaleDefinition[]{sDef};
        graphXY.setScales(scales);
    }

    /**
     * add an additional button to the button panel which is used to specify start or end points of the curve
     *
     * @param which which button type. 1 = start point, any other value end point
     */
    public void addAdditionalBtn(int which) {
        //create the button

        javax.swing.JButton additionalBtn = new javax.swing.JButton();
        // The end-point button stays disabled until a later checkState enables it; the start-point
        // branch below switches its button on right away.
        additionalBtn.setEnabled(false); //start with a disabled button
        additionalBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));

        // Each call builds a new button and puts it in the center of the left or right end panel;
        // the stored field then points at the newest button.
        if (which == ADDITIONAL_BUTTON_STARTPOINT) {
            additionalBtn.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/tsx/gui/icons/StartPoint2.png"))); // NOI18N
            additionalBtn.setToolTipText("Set the marked Node as start point");
            additionalBtn.setActionCommand("setStart");
            // Unlike the end-point button, this one starts enabled; checkState corrects it on its
            // next run.
            additionalBtn.setEnabled(true);
            additionalBtn.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    startPointBtnActionPerformed(evt);
                }
            });
            leftEndBtn = additionalBtn;
            leftEndPanel.add(leftEndBtn, BorderLayout.CENTER);
        } else {
            additionalBtn.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/tsx/gui/icons/EndPoint2.png"))); // NOI18N
            additionalBtn.setToolTipText("Set the marked Node as end point");
            additionalBtn.setActionCommand("setEnd");
            additionalBtn.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    endPointBtnActionPerformed(evt);
                }
            });
            rightEndBtn = additionalBtn;
            rightEndPanel.add(rightEndBtn, BorderLayout.CENTER);
        }
    }

    /**
     * Shows or hides the view mode label and its toggle together.
     */
    public void showViewModeBtn(boolean show) {
        viewModeLabel.setVisible(show);
        viewModeToggleButton.setVisible(show);
    }

    /**
     * removes all nodes and adds the default nodes - start point an end point
     */
    public final void restoreDefaultNodes() {
        // The label is reset before anything else, because checkCurveIsValid leaves the label
        // alone while it still shows the mesh-error color.
        leftBtnFillLabel.setText("");
        // reset lableButton color
        leftBtnFillLabel.setBackground(COLOR_DEFAULT_LABEL);
        graphXY.setDefaultNodes();
        // The marker is placed at the current horizontal value first. Moving the rails to the
        // first node then fires their change handlers, which move the marker there. In follow mode
        // the horizontal handler fills y from the curve before the exact first-node y is set.
        graphXY.setMarkX(horRailControl.getValue());
        horRailControl.setValue((int) graphXY.getFirstNode().x);
        verRailControl.setValue((int) graphXY.getFirstNode().y);
        // Validity and the loaded-curve buttons are re-evaluated for the fresh default nodes.
        checkCurveIsValid();
        enableCopyLoadedCurve();
    }

    /**
     * removes all nodes from the graph
     */
    public void removeAllNodes() {
        // Only clears the graph; no button state or label is refreshed here.
        graphXY.removeAllNodes();
    }

    /**
     * Returns the graph's validity flag. The status label is updated only when it does not show
     * the mesh-error color; the != comparison works by reference because that background was set
     * from the same Color constant. An invalid curve shows a yellow warning with black text, and a
     * valid one clears the label.
     */
    public boolean checkCurveIsValid() {
        boolean valid = graphXY.getCurveIsValid();
        if (leftBtnFillLabel.getBackground() != ERROR_ON_MESH_COLOR) {
            if (valid) {
                leftBtnFillLabel.setBackground(COLOR_DEFAULT_LABEL);
                leftBtnFillLabel.setText("");
            } else {
                leftBtnFillLabel.setBackground(new Color(234, 234, 0));
                leftBtnFillLabel.setForeground(Color.BLACK);
                leftBtnFillLabel.setText("Curve is not monotonically increasing.");
            }
        }

        return valid;
    }

    /**
     * enables or disables the buttons and rails depending on the nodes before and after the current marker position.
     */
    private void checkState() {

        // A nested call made while this method is already updating controls returns here; the flag
        // is cleared again at the end of the update.
        if (checkdisabled) {
            return;
        }
        checkdisabled = true;
        // isMarker means the marker sits exactly on a node. hasNext and hasPrev come from the
        // graph relative to the marker x, and isLast also needs isMarker. Example with nodes at x
        // 0, 100 and 200 and the marker on 200: hasPrev is true, hasNext false, and isLast and
        // moreThan2 are true.
        boolean isMarker = graphXY.isMarkerOnNode();
        boolean hasNext = graphXY.hasNextNode(graphXY.getMarkX());
        boolean hasPrev = graphXY.hasPrevNode(graphXY.getMarkX());
        boolean moreThan2 = graphXY.getAllNodes().size() > 2;
        boolean isLast = graphXY.getLastNode().x == graphXY.getMarkX();

        isLast = isLast && isMarker;

        // set the button states
        selectPreviousbtn.setEnabled(hasPrev && isEnabled());
        // Each state is also ANDed with this panel's own enabled flag, so setEnabled(false)
        // switches off every control set in this method.
        selectFirstbtn.setEnabled(hasPrev && isEnabled());
        selectNextbtn.setEnabled(hasNext && isEnabled());
        selectLastbtn.setEnabled(hasNext && isEnabled());
        horRailControl.setEnabled(isEnabled());
        addNodebtn.setEnabled(isEnabled());
        followYtoXBtn.setEnabled(isEnabled());
        // the vertical rail is only editable while the marker is on a node
        verRailControl.setEnabled(isMarker && isEnabled());
        // set the start and end point button states
        if (leftEndBtn != null) {
            // if there is a node following the marked node -> enable the start point button
            leftEndBtn.setEnabled(isMarker && hasNext && isEnabled());
        }
        if (rightEndBtn != null) {
            // an inner node or the last node of more than two nodes can be removed
            removeNodebtn.setEnabled(isMarker && hasPrev && (hasNext || (isLast && moreThan2)) && isEnabled());
            // if there is a node before the marked node -> end point button enabled
            rightEndBtn.setEnabled(isMarker && hasPrev && isEnabled());
        } else {
            // only inner nodes can be removed
            removeNodebtn.setEnabled(isMarker && hasPrev && hasNext && isEnabled());
        }
        checkdisabled = false;
    }

    /**
     * checks whether the given x-position lies above the minimum x value
     *
     * @param xPos the x-position to check
     * @return true if the position is greater than the minimum x value
     */
    private boolean hasPrevNode(int xPos) {
        // True only strictly above xMin: with xMin 0, position 0 gives false and 1 gives true.
        return xPos > xMin;
    }

    /**
     * checks whether the given x-position lies below the maximum x value
     *
     * @param xPos
     * @return
     */
    private boolean hasNextNode(int xPos) {
        // True only strictly below xMax: with the default xMax 65535, position 65535 gives false.
        return xPos < xMax;

    }

    /**
     * selects one of the number sliders for control purposes by giving it focus and marking its content
     *
     * @param vertical
     */
    public void selectRail(boolean vertical) {
        if (vertical) {
            verRailControl.setFocusToSpinner();
        } else {
            horRailControl.setFocusToSpinner();
        }
    }
    // <editor-fold defaultstate="collapsed" desc="increase or decrease stepsize">            

    javax.swing.AbstractAction incStepAction = new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The index stops at the last entry, so repeated increases settle at 1024 raw units
            // horizontally and 10 vertically. Both rails are re-applied even when the index did
            // not move.
            if (step < binarySteps.length - 1) {
                step++;
            }
            setStepBinary(horRailControl);
            setStepDecimal(verRailControl);
        }
    };
    javax.swing.AbstractAction decStepAction = new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The index stops at 0, giving 1 raw unit horizontally and 0.01 vertically.
            if (step > 0) {
                step--;
            }
            setStepBinary(horRailControl);
            setStepDecimal(verRailControl);
        }
    };

    /**
     * inserts the key bindings for direct control
     */
    private void createKeyBindings() {

        javax.swing.InputMap imap = getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.CTRL_DOWN_MASK), "rail0");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_A, java.awt.event.KeyEvent.ALT_DOWN_MASK), "rail0");

        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q, java.awt.event.KeyEvent.ALT_DOWN_MASK), "firstnode");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_W, java.awt.event.KeyEvent.ALT_DOWN_MASK), "prevnode");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_E, java.awt.event.KeyEvent.ALT_DOWN_MASK), "nextnode");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, java.awt.event.KeyEvent.ALT_DOWN_MASK), "lastnode");

        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_I, java.awt.event.KeyEvent.CTRL_DOWN_MASK), "incStep");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_D, java.awt.event.KeyEvent.CTRL_DOWN_MASK), "decStep");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.KeyEvent.CTRL_DOWN_MASK), "addnode");
        imap.put(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_M, java.awt.event.KeyEvent.CTRL_DOWN_MASK), "delnode");

        // The node actions go through doClick, so the enabled state set by checkState also governs
        // the key: a disabled button's model ignores the press and fires no action. Afterwards the
        // horizontal spinner receives focus.
        javax.swing.AbstractAction firstAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectFirstbtn.doClick();
                horRailControl.setFocusToSpinner();
            }
        };

        javax.swing.AbstractAction prevAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectPreviousbtn.doClick();
                horRailControl.setFocusToSpinner();

            }
        };

        javax.swing.AbstractAction nextAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectNextbtn.doClick();
                horRailControl.setFocusToSpinner();

            }
        };

        javax.swing.AbstractAction lastAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectLastbtn.doClick();
                horRailControl.setFocusToSpinner();

            }
        };

        javax.swing.AbstractAction addNodeAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                addNodebtn.doClick();
                horRailControl.setFocusToSpinner();

            }
        };
        javax.swing.AbstractAction removenodeAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                removeNodebtn.doClick();
                horRailControl.setFocusToSpinner();

            }
        };

        // focus the vertical rail if ctrl is held, otherwise the horizontal rail
        javax.swing.AbstractAction rail0SelectAction = new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                selectRail((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0);
            }
        };
        // The action names here must match those placed in the input map above; a key whose name
        // has no action does nothing.
        javax.swing.ActionMap amap = getActionMap();
        amap.put("rail0", rail0SelectAction);

        amap.put("firstnode", firstAction);
        amap.put("prevnode", prevAction);
        amap.put("nextnode", nextAction);
        amap.put("lastnode", lastAction);

        amap.put("incStep", incStepAction);
        amap.put("decStep", decStepAction);
        amap.put("addnode", addNodeAction);
        amap.put("delnode", removenodeAction);


    }
// </editor-fold>

    @Override
    public void setEnabled(boolean enabled) {
        // The graph gets the same flag, and checkState then recomputes each control, since every
        // state it sets depends on isEnabled().
        super.setEnabled(enabled);
        graphXY.setEnabled(enabled);
        checkState();
    }

    /**
     * sets the horizontal rail to the given position unless the rail itself is being moved
     *
     * @param xpos
     */
    public void setXPosition(int xpos) {
        // Ignored while this panel is re-firing a horizontal change, so an outside listener that
        // echoes the value back cannot overwrite the rail mid-update.
        if (!xmoving) {
            horRailControl.setValue(xpos);
        }
    }

    public int getXPosition() {
        return horRailControl.getValue();
    }

    public void setYPosition(int ypos) {
        // Uses the same guard as setXPosition; a value that is applied also re-checks curve
        // validity.
        if (!ymoving) {
            verRailControl.setValue(ypos);
            checkCurveIsValid();
        }
    }

    public void setYValue(double yval) {
        // TODO: should directly use double and convert it accordingly on set/get value
        // instead of ypos (scale) integer value
        int ypos = (int) Math.round(yval * 100);
        // Converts a display value with a fixed factor of 100, whatever unit is selected: 3.5
        // becomes raw 350.
        setYPosition(ypos);
    }

    public int getYPosition() {
        return verRailControl.getValue();
    }
    private java.beans.PropertyChangeListener stepListener = new java.beans.PropertyChangeListener() {
        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            // The rails request step changes through property names; the actions ignore their
            // event argument, so null is passed.
            if ("incStep".equalsIgnoreCase(evt.getPropertyName())) {
                incStepAction.actionPerformed(null);
            } else if ("decStep".equalsIgnoreCase(evt.getPropertyName())) {
                decStepAction.actionPerformed(null);
            }
        }
    };
    private javax.swing.JButton addConvergenceNodeBtn;
    private javax.swing.JButton addNodebtn;
    private javax.swing.JButton applyLoadedCurveBtn;
    private javax.swing.JPanel applyLoadedCurvePanel;
    private javax.swing.JSpinner applyLoadedCurveSpinner;
    /**
     * After the constructor removes both follow toggles from it, this group holds no buttons.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton clearAllNodesBtn;
    private javax.swing.JToggleButton followOffBtn;
    private javax.swing.JPanel followPanel;
    private javax.swing.JToggleButton followYtoXBtn;
    private com.j3d.gui.components.RailControl horRailControl;
    private javax.swing.JLabel infoFollowModeLabel;
    private javax.swing.JLabel jLabel1;
    /**
     * Serves as the status area: empty with the default background normally, yellow for a curve
     * that is not monotonically increasing, red for a mesh error.
     */
    private javax.swing.JLabel leftBtnFillLabel;
    private javax.swing.JPanel leftEndPanel;
    private javax.swing.JPanel lensEditorPanel;
    private javax.swing.JButton removeNodebtn;
    private javax.swing.JLabel rightBtnFillLabel;
    private javax.swing.JPanel rightEndPanel;
    private javax.swing.JButton selectFirstbtn;
    private javax.swing.JButton selectLastbtn;
    private javax.swing.JButton selectNextbtn;
    private javax.swing.JButton selectPreviousbtn;
    /**
     * In focus mode index 0 is feet and index 1 is metres; addConvergenceNode chooses the metric
     * unit from the selected index alone.
     */
    private javax.swing.JComboBox unitsCombo;
    private com.j3d.gui.components.RailControl verRailControl;
    private javax.swing.JLabel viewModeLabel;
    private javax.swing.JToggleButton viewModeToggleButton;

    // <editor-fold defaultstate="collapsed" desc="property change listeners">   
    /**
     * forwards value changes of the vertical rail and moves the marker to the new y value
     *
     */
    private void handleVerticalChange(java.beans.PropertyChangeEvent evt) {
        // Rail events other than "valueChange" are ignored. The previous ymoving value is restored
        // rather than cleared, so a nested vertical change during the outward event does not end
        // the outer guard early.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            boolean wasMoving = ymoving;

            ymoving = true;
            firePropertyChange(PROP_VER_VALUE_CHANGED, evt.getOldValue(), evt.getNewValue());
            ymoving = wasMoving;

            // The new value must be an Integer. The marker's y takes it, and then validity and
            // button states are recomputed.
            int i = (Integer) evt.getNewValue();
            graphXY.setMarkY(i);
            checkCurveIsValid();
            checkState();
        }
    }

    /**
     * forwards value changes of the horizontal rail, moves the marker and, in follow mode, sets y to the curve value
     * @param evt
     */
    private void handleHorizontalChange(java.beans.PropertyChangeEvent evt) {
        // Unlike the vertical handler, this one clears xmoving outright after the event rather
        // than restoring the previous value.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            xmoving = true;
            firePropertyChange(PROP_HOR_VALUE_CHANGED, evt.getOldValue(), evt.getNewValue());
            xmoving = false;

            int i = (Integer) evt.getNewValue();
            // The marker moves first so that checkState below reads the new x.
            graphXY.setMarkX(i);
            //get y value based on the x value:
            if (followYtoXBtn.isSelected()) {
                // Past the last node, y is not taken from the spline but set to the panel's yMax:
                // with the last node at x 60000, x 62000 sets the vertical rail and marker to
                // 65535 by default. Otherwise the spline value at x is truncated to an integer,
                // and setting the rail fires the vertical handler, which moves the marker's y.
                if (graphXY.getLastNode().x < i) {
                    double scale = getScale();
                    // beyond the last node -> use the max y value
                    verRailControl.setValue((int) getyMax());
                    graphXY.setMarkY(getyMax());
                } else {
                    verRailControl.setValue((int) graphXY.calcYSplineValue(i));
                }
            }
            // Runs last, after both marker coordinates have been updated.
            checkState();
        }
    }

    /**
     * The loaded-curve spinner and apply button are enabled only while the graph holds a loaded
     * curve.
     */
    private void enableCopyLoadedCurve() {
        applyLoadedCurveBtn.setEnabled(graphXY.hasLoadedCurve());
        applyLoadedCurveSpinner.setEnabled(graphXY.hasLoadedCurve());
    }

    public int[] getCurve(int samples) {
        // Samples the graph's curve at the requested number of points.
        return graphXY.getCurve(samples);
    }

    public void setCurve(int[] curve) {
        // After the graph takes the new curve, the loaded-curve buttons are refreshed from it.
        graphXY.setCurve(curve);
        enableCopyLoadedCurve();
    }

    public java.util.LinkedList<CustomLensLutEditorGraph.Node> getNodes() {
        // Returns the list exactly as the graph hands it back; this method makes no copy.
        return graphXY.getAllNodes();
    }

    public int getNumberOfNodes() {
        return graphXY.getNumNodes();
    }

    // </editor-fold>      

    /**
     * Adds the marked node as a new node with the current x position. If there is a node at the current position the old node will be
     * removed.
     */
    public void addNode() {
        // Both values come from the rails as integers, and a node already at that x is replaced.
        // Validity and button states are refreshed afterwards, since the node count and the
        // marker-on-node state may have changed.
        int horVal = horRailControl.getValue();
        int vertVal = verRailControl.getValue();
        graphXY.addNode(horVal, vertVal);
        checkCurveIsValid();
        checkState();
    }

    /**
     * add a new node at the given position
     *
     * @param x the x value of the node
     * @param y the y value of the node
     */
    public void addNode(double x, double y) {
        // Unlike the no-argument version, this does not run checkState, so button states stay as
        // they were until the next update.
        graphXY.addNode(x, y);
        checkCurveIsValid();
    }

    /**
     * The x comes from the current horizontal rail. The node keeps the fractional raw y, while the
     * rail receives it truncated: 1234.7 puts a node at y 1234.7 and the rail at 1234.
     */
    public void addConvergenceNode(double in_valueAsPix) {
        int horVal = horRailControl.getValue();
        graphXY.addNode(horVal, in_valueAsPix);
        verRailControl.setValue((int) in_valueAsPix);
        checkCurveIsValid();
        checkState();
    }

    /**
     * adds a new focus node at the current position using the convergence distance metadata
     *
     * @param tsxInfo the info to be applied, if it is null it has no effect
     */
    public void addConvergenceNode(tsx.control.TsxInfoCollection tsxInfo) {
        if (tsxInfo != null) {
            // Index 0 picks feet and any other index metres. Dividing by the rail scale turns the
            // display value into raw units: 10 ft / 0.01 and 3.048 m / 0.003048 both give 1000.
            double conv = tsxInfo.getTsxMetric().getConvergenceMetric().getValue(unitsCombo.getSelectedIndex() == 0 ? com.j3d.generics.utils.MetricUnit.ft : com.j3d.generics.utils.MetricUnit.m);
            addConvergenceNode(conv / verRailControl.getScale());
        }
    }

    public void quit() {
        // Detaches from the global settings, which also hides the convergence button, before
        // shutting down the graph.
        stopObservingGlobalSettings();
        graphXY.quit();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this
     * method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout. The outer grid puts the graph panel in the top-left cell spanning
        // three rows and places the rails, units combo, follow panel and follow label around it.
        // The button bar runs across the bottom row.
        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonPanel = new javax.swing.JPanel();
        selectFirstbtn = new javax.swing.JButton();
        selectPreviousbtn = new javax.swing.JButton();
        selectNextbtn = new javax.swing.JButton();
        selectLastbtn = new javax.swing.JButton();
        clearAllNodesBtn = new javax.swing.JButton();
        leftBtnFillLabel = new javax.swing.JLabel();
        leftEndPanel = new javax.swing.JPanel();
        rightEndPanel = new javax.swing.JPanel();
        addNodebtn = new javax.swing.JButton();
        removeNodebtn = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        viewModeLabel = new javax.swing.JLabel();
        viewModeToggleButton = new javax.swing.JToggleButton();
        applyLoadedCurvePanel = new javax.swing.JPanel();
        applyLoadedCurveSpinner = new javax.swing.JSpinner();
        applyLoadedCurveBtn = new javax.swing.JButton();
        rightBtnFillLabel = new javax.swing.JLabel();
        addConvergenceNodeBtn = new javax.swing.JButton();
        lensEditorPanel = new javax.swing.JPanel();
        horRailControl = new com.j3d.gui.components.RailControl();
        verRailControl = new com.j3d.gui.components.RailControl();
        unitsCombo = new javax.swing.JComboBox();
        followPanel = new javax.swing.JPanel();
        followYtoXBtn = new javax.swing.JToggleButton();
        followOffBtn = new javax.swing.JToggleButton();
        infoFollowModeLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        // Button bar columns: 0 to 3 node navigation and 4 the clear button. Column 5 stacks the
        // view mode label and toggle in rows 1 and 2, while 6 and 8 stretch to absorb width and 7
        // holds the loaded-curve panel. Then come 9 and 10 for the start and end panels, 11 for
        // the convergence button, and 12 and 13 for add and remove.
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        selectFirstbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-first.png"))); // NOI18N
        selectFirstbtn.setToolTipText("Select first node");
        selectFirstbtn.setActionCommand("selectFirst");
        selectFirstbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectFirstbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectFirstbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectFirstbtnActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectFirstbtn, gridBagConstraints);

        selectPreviousbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        selectPreviousbtn.setToolTipText("Select previous node");
        selectPreviousbtn.setActionCommand("selectPrev");
        selectPreviousbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectPreviousbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectPreviousbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectPreviousbtn, gridBagConstraints);

        selectNextbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        selectNextbtn.setToolTipText("Select next node");
        selectNextbtn.setActionCommand("selectLast");
        selectNextbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectNextbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectNextbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNextbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectNextbtn, gridBagConstraints);

        selectLastbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-last.png"))); // NOI18N
        selectLastbtn.setToolTipText("Select last node");
        selectLastbtn.setActionCommand("selectLast");
        selectLastbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectLastbtn.setMaximumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setMinimumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectLastbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectLastbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectLastbtn, gridBagConstraints);

        clearAllNodesBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Remove all nodes");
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
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        buttonPanel.add(clearAllNodesBtn, gridBagConstraints);

        leftBtnFillLabel.setForeground(new java.awt.Color(255, 255, 255));
        leftBtnFillLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        leftBtnFillLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        leftBtnFillLabel.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(leftBtnFillLabel, gridBagConstraints);

        leftEndPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        buttonPanel.add(leftEndPanel, gridBagConstraints);

        rightEndPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        buttonPanel.add(rightEndPanel, gridBagConstraints);

        addNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodebtn.setToolTipText("Add/Update node at current position");
        addNodebtn.setActionCommand("addNode");
        addNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        addNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 12;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 1);
        buttonPanel.add(addNodebtn, gridBagConstraints);

        removeNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        removeNodebtn.setToolTipText("Remove selected nodes");
        removeNodebtn.setActionCommand("removeNode");
        removeNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        removeNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 13;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 3);
        buttonPanel.add(removeNodebtn, gridBagConstraints);

        // A one-point font and an opaque gray background turn this label into a thin separator
        // line across all fourteen button-bar columns.
        jLabel1.setBackground(new java.awt.Color(153, 153, 153));
        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 1)); // NOI18N
        jLabel1.setText(" ");
        jLabel1.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 14;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 6, 0);
        buttonPanel.add(jLabel1, gridBagConstraints);

        viewModeLabel.setFont(viewModeLabel.getFont().deriveFont(viewModeLabel.getFont().getStyle() | java.awt.Font.BOLD, 10));
        viewModeLabel.setText(VIEW_MODE_LINEAR);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        buttonPanel.add(viewModeLabel, gridBagConstraints);

        viewModeToggleButton.setFont(viewModeToggleButton.getFont().deriveFont(10f));
        viewModeToggleButton.setText("View Mode");
        viewModeToggleButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
        viewModeToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewModeToggleButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 15, 0, 0);
        buttonPanel.add(viewModeToggleButton, gridBagConstraints);

        applyLoadedCurvePanel.setLayout(new java.awt.GridBagLayout());

        // Starts at 128 and allows 2 to 256 in steps of 1; the apply button's tooltip describes it
        // as the number of nodes to create.
        applyLoadedCurveSpinner.setModel(new javax.swing.SpinnerNumberModel(128, 2, 256, 1));
        applyLoadedCurvePanel.add(applyLoadedCurveSpinner, new java.awt.GridBagConstraints());

        applyLoadedCurveBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/matchnodes.png"))); // NOI18N
        applyLoadedCurveBtn.setToolTipText("<html><body><p>Apply downloaded curve to active curve<br>by creating the selected number of nodes</p></body></html>");
        applyLoadedCurveBtn.setMargin(new java.awt.Insets(1, 1, 1, 1));
        applyLoadedCurveBtn.setName("getLoadedButton"); // NOI18N
        applyLoadedCurveBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLoadedCurveBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        applyLoadedCurvePanel.add(applyLoadedCurveBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        buttonPanel.add(applyLoadedCurvePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(rightBtnFillLabel, gridBagConstraints);

        addConvergenceNodeBtn.setFont(addConvergenceNodeBtn.getFont().deriveFont(addConvergenceNodeBtn.getFont().getStyle() & ~java.awt.Font.BOLD, addConvergenceNodeBtn.getFont().getSize()-1));
        addConvergenceNodeBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addConvergenceNodeBtn.setText("Cv Dist");
        addConvergenceNodeBtn.setToolTipText("Add node with current convergence metadata value");
        addConvergenceNodeBtn.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addConvergenceNodeBtn.setIconTextGap(0);
        addConvergenceNodeBtn.setMargin(new java.awt.Insets(0, 0, 0, 0));
        addConvergenceNodeBtn.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addConvergenceNodeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addConvergenceNodeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        buttonPanel.add(addConvergenceNodeBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 10;
        add(buttonPanel, gridBagConstraints);

        lensEditorPanel.setBackground(new java.awt.Color(0, 0, 0));
        lensEditorPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(lensEditorPanel, gridBagConstraints);

        horRailControl.setInfo("none");
        horRailControl.setShowcolor(true);
        horRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                horRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(horRailControl, gridBagConstraints);

        verRailControl.setDef(1);
        verRailControl.setDispDec(2);
        verRailControl.setDispInt(3);
        // The vertical rail starts at the 0.01 scale; setLensMode replaces it with the scale of
        // the selected unit.
        verRailControl.setScale(0.01);
        verRailControl.setShowcolor(true);
        verRailControl.setVertical(true);
        verRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                verRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        add(verRailControl, gridBagConstraints);

        // The "-" placeholder and the disabled state last only until the constructor's setLensMode
        // call installs the real unit list.
        unitsCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "-" }));
        unitsCombo.setEnabled(false);
        unitsCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unitsComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        add(unitsCombo, gridBagConstraints);

        followPanel.setLayout(new java.awt.GridBagLayout());

        buttonGroup1.add(followYtoXBtn);
        followYtoXBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/y_follow_x.png"))); // NOI18N
        // Selected at start, so follow mode is on from the first horizontal move.
        followYtoXBtn.setSelected(true);
        followYtoXBtn.setToolTipText("The vertical marker will follow the curve as the horizontal values change.");
        followYtoXBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        followYtoXBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                followYtoXBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        followPanel.add(followYtoXBtn, gridBagConstraints);

        buttonGroup1.add(followOffBtn);
        followOffBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/followOff.png"))); // NOI18N
        followOffBtn.setToolTipText("Turns off follow mode. Values can be set totally independent.");
        followOffBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        followOffBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                followOffBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 2);
        followPanel.add(followOffBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(followPanel, gridBagConstraints);

        infoFollowModeLabel.setFont(new java.awt.Font("Tahoma", 1, 10)); // NOI18N
        infoFollowModeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        infoFollowModeLabel.setText(FOLLOW_MODE_YTOX);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(infoFollowModeLabel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void selectFirstbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectFirstbtnActionPerformed
        CustomLensLutEditorGraph.Node node = graphXY.getFirstNode();
        // The horizontal rail is set first: in follow mode its handler fills y from the curve, and
        // the vertical set that follows replaces that with the node's exact y. Both coordinates
        // are truncated to int.
        horRailControl.setValue((int) node.x);
        verRailControl.setValue((int) node.y);
    }//GEN-LAST:event_selectFirstbtnActionPerformed

    private void selectPreviousbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectPreviousbtnActionPerformed
        // The previous node is found relative to the horizontal rail value, not the selected node.
        CustomLensLutEditorGraph.Node n = graphXY.getPrevNode(horRailControl.getValue());
        horRailControl.setValue((int) n.x);
        verRailControl.setValue((int) n.y);
    }//GEN-LAST:event_selectPreviousbtnActionPerformed

    private void selectNextbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectNextbtnActionPerformed
        CustomLensLutEditorGraph.Node n = graphXY.getNextNode(horRailControl.getValue());
        horRailControl.setValue((int) n.x);
        verRailControl.setValue((int) n.y);
    }//GEN-LAST:event_selectNextbtnActionPerformed

    private void selectLastbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectLastbtnActionPerformed
        CustomLensLutEditorGraph.Node node = graphXY.getLastNode();
        horRailControl.setValue((int) node.x);
        verRailControl.setValue((int) node.y);
    }//GEN-LAST:event_selectLastbtnActionPerformed

    private void addNodebtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNodebtnActionPerformed
        addNode();
    }//GEN-LAST:event_addNodebtnActionPerformed

    private void removeNodebtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeNodebtnActionPerformed
        // The node is removed by its x. The horizontal rail still holds that x, so the next-node
        // step below lands on the node that followed the removed one.
        graphXY.removeNode(graphXY.getSelectedNode().x);
        checkCurveIsValid();
        checkState();
        // select next node after deletion
        selectNextbtnActionPerformed(evt);
    }//GEN-LAST:event_removeNodebtnActionPerformed

    private void clearAllNodesBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllNodesBtnActionPerformed
        // ask user first for validation before clearing all
        int remove = javax.swing.JOptionPane.showConfirmDialog(this, "This will remove all nodes.\n'Yes' to remove all nodes.\n'No' to return to editing without removing.", "Clear all!", javax.swing.JOptionPane.YES_NO_OPTION);
        // Only a Yes answer resets, and the reset restores the default start and end nodes rather
        // than leaving the graph empty.
        if (remove == javax.swing.JOptionPane.YES_OPTION) {
            restoreDefaultNodes();
        }
    }//GEN-LAST:event_clearAllNodesBtnActionPerformed

    private void horRailControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_horRailControlPropertyChange
        handleHorizontalChange(evt);
    }//GEN-LAST:event_horRailControlPropertyChange

    private void verRailControlPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_verRailControlPropertyChange
        handleVerticalChange(evt);
    }//GEN-LAST:event_verRailControlPropertyChange

    private void followYtoXBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_followYtoXBtnActionPerformed
        // The selection maps to mode 1 or 0. setSelected inside setFollowMode raises no action
        // event, so this handler is not re-entered.
        if (evt.getSource().equals(followYtoXBtn)) {
            if (followYtoXBtn.isSelected()) {
                setFollowMode(1); // y follows x
            } else {
                setFollowMode(0); // follow mode off
            }
        }
    }//GEN-LAST:event_followYtoXBtnActionPerformed

    private void followOffBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_followOffBtnActionPerformed
        if (evt.getSource().equals(followOffBtn)) {
            if (followOffBtn.isSelected()) {
                setFollowMode(0); // follow mode off
            }

        }
    }//GEN-LAST:event_followOffBtnActionPerformed

    private void unitsComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unitsComboActionPerformed
        // The scale changes before the notice goes out, so listeners reading getScale see the new
        // unit. The event still fires even though its old and new values are both null.
        applyUnitSelection();
        // notify listeners about the new unit
        firePropertyChange(UNIT_CHANGED, null, null);
    }//GEN-LAST:event_unitsComboActionPerformed

    /**
     * switch the view mode label for displaying logarithmic curve
     *
     * @param evt
     */
    private void viewModeToggleButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewModeToggleButtonActionPerformed
        if (viewModeToggleButton.isSelected()) {
            viewModeLabel.setText(VIEW_MODE_LOGARITHMIC);
            graphXY.showLogarithmicCurve(true);
        } else {
            viewModeLabel.setText(VIEW_MODE_LINEAR);
            graphXY.showLogarithmicCurve(false);
        }
    }//GEN-LAST:event_viewModeToggleButtonActionPerformed

    private void applyLoadedCurveBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyLoadedCurveBtnActionPerformed

        // The graph moves its nodes onto the loaded curve; this handler refreshes neither the
        // validity label nor the button states.
        graphXY.snapNodesToLoadedCurve();

    }//GEN-LAST:event_applyLoadedCurveBtnActionPerformed

    private void addConvergenceNodeBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addConvergenceNodeBtnActionPerformed
        // fire the event later on the EDT
        javax.swing.SwingUtilities.invokeLater(new java.lang.Runnable() {
            @Override
            public void run() {
                // The panel adds no node itself; outside listeners get the request on a later
                // event-thread turn. Because the old value false and the new value true differ,
                // each press reaches them.
                firePropertyChange(ADD_CONVERGENCE_NODE, false, true);
            }

        });
    }//GEN-LAST:event_addConvergenceNodeBtnActionPerformed

    /**
     * sets the lower end of the curve
     *
     * @param evt
     */
    private void startPointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startPointBtnActionPerformed
        //set the value at the start point
        graphXY.setAsStartPoint(graphXY.getSelectedNode());
        // checkState runs after the start point changes, since which nodes have neighbors may have
        // changed.
        checkState();
    }//GEN-LAST:event_startPointBtnActionPerformed

    private void endPointBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_endPointBtnActionPerformed
        //set the value at the end point
        graphXY.setAsEndPoint(graphXY.getSelectedNode());
        checkState();
    }//GEN-LAST:event_endPointBtnActionPerformed

    public int getLensMode() {
        return lensMode;
    }

    public final void setLensMode(int lensMode) {
        // stopObservingGlobalSettings runs first for every mode, so only focus mode, which
        // observes again, can show the convergence button. inverted is false in all four branches.
        this.lensMode = lensMode;
        String[] options;
        boolean enabled;
        boolean inverted;
        stopObservingGlobalSettings();// this will disable the conv node button
        switch (lensMode) {
            case CustomLensLutEditorPanel.LENS_TYPE_FOCUS:
                enabled = true;
                inverted = false;
                options = new String[]{FOCUS_FT, FOCUS_M};
                observeGlobalSettings();
                break;
            case CustomLensLutEditorPanel.LENS_TYPE_IRIS:
                enabled = false;
                inverted = false;
                options = new String[]{IRIS_T};
                break;
            case CustomLensLutEditorPanel.LENS_TYPE_ZOOM:
                enabled = false;
                inverted = false;
                options = new String[]{ZOOM_MM};
                break;
            default:
                enabled = false;
                inverted = false;
                options = new String[]{UNIT_INVALID};
                break;
        }
        // A DefaultComboBoxModel built from a non-empty array selects its first item, so the scale
        // applied below comes from the first unit: feet, at 0.01, in focus mode.
        unitsCombo.setModel(new DefaultComboBoxModel<String>(options));
        unitsCombo.setEnabled(enabled);
        graphXY.setInverted(inverted);
        applyUnitSelection();
    }

    public void applyUnitSelection() {
        // The selected item is cast to String and mapped to a scale; a missing selection yields
        // null and therefore the default 0.01.
        verRailControl.setScale(getScaleToUnit((String) unitsCombo.getSelectedItem()));
    }

    public void setYLeft(double val) {
        graphXY.setYLeft(val);
    }

    public void setYRight(double val) {
        graphXY.setYRight(val);
    }

    /**
     * sets the follow mode: 1 = y follows x, any other value turns follow mode off
     *
     * @param mode the follow mode
     */
    public void setFollowMode(int mode) {
        // Mode 0 and any value other than 1 share the off branch. The label switches to the on or
        // off text, replacing the initial Y-follows-X text.
        switch (mode) {
            case 1:
                infoFollowModeLabel.setText(FOLLOW_MODE_ON);
                followYtoXBtn.setSelected(true);
                break;
            case 0:
            default:
                infoFollowModeLabel.setText(FOLLOW_MODE_OFF);
                followYtoXBtn.setSelected(false);
                break;
        }

    }

    /**
     * apply the y range updates for the spline
     *
     * @param max
     * @param min
     */
    private void applyLensRange(int max, int min) {
        // The first and last node y values and the selected node's x are read before the graph
        // range changes. The adjustments below compare against the old curve, and the selection is
        // restored afterwards by x.
        double oldGraphYMax = graphXY.getLastNode().y;
        double oldGraphYMin = graphXY.getFirstNode().y;
        double selectedNode = graphXY.getSelectedNode().x;
        graphXY.setYRange(min, max);

        // If min equals max, the curve collapses to a flat line: every node from the first up to
        // the last is re-added at the min value. x is set to the node just handled so that
        // getNextNode moves past it. The loop is capped at the node count, in case the last node is
        // never matched.
        if (max == min) {
            double x = graphXY.getFirstNode().x;
            graphXY.addNode(x, min);
            for (int i = 1; i <= graphXY.getNumNodes(); i++) {
                graphXY.addNode(graphXY.getNextNode(x).x, min);
                if (graphXY.getNextNode(x).equals(graphXY.getLastNode())) {
                    break;
                }
                x = graphXY.getNextNode(x).x;
            }
        } else {
            // The first node moves to min when it lies below min or above the panel's yMax field,
            // and the last node is pulled down to max when above it. With a new range of 1000 to
            // 5000 and the last node at y 6000, that node is re-added at 5000. The panel's yMin
            // and yMax fields are not changed here.
            if (oldGraphYMin < min || oldGraphYMin > yMax) {
                graphXY.addNode(graphXY.getFirstNode().x, min);
            }
            if (oldGraphYMax > max) {
                graphXY.addNode(graphXY.getLastNode().x, max);
            }
        }
        // After the rail gets the new range, its current value is clamped: with a range of 1000 to
        // 5000, a value of 6000 becomes 5000 and 500 becomes 1000.
        verRailControl.setRange(min, max, false);
        // make sure current value is within graph range
        if (verRailControl.getValue() >= max) {
            verRailControl.setValue(max);
        } else if (verRailControl.getValue() <= min) {
            verRailControl.setValue(min);
        }
        // Reselects the node at the x that was selected before, then refreshes the button states.
        graphXY.setNodeSelected(selectedNode);
        checkState();
    }

    /**
     * sets the vertical rail range and adapts the curve to it
     *
     * @param yMax
     * @param yMin
     */
    public void setVertRailRange(double yMax, double yMin) {
        // Both bounds are truncated to int, so 99.9 becomes 99; the maximum is passed before the
        // minimum.
        applyLensRange((int) yMax, (int) yMin);
    }

    /**
     * keep the vert rail min value and set the max depending on the graph range
     *
     * @param rmax
     */
    public void setVertRailMax(double rmax) {
        // The minimum stays at the rail's current minimum.
        applyLensRange((int) rmax, verRailControl.getMin());
    }

    /**
     * keep the vert rail max value and set the min depending on the graph range
     *
     * @param rmin
     */
    public void setVertRailMin(double rmin) {
        // The maximum stays at the rail's current maximum.
        applyLensRange(verRailControl.getMax(), (int) rmin);
    }

    /**
     * return the scale of the vertical rail, which depends on the selected unit
     *
     * @return
     */
    public double getScale() {
        return verRailControl.getScale();
    }

    /**
     * returns the ver rail max value as it is set
     *
     * @return
     */
    public double getVertRailMax() {
        return verRailControl.getMax();
    }

    /**
     * returns the ver rail min value as it is set
     *
     * @return
     */
    public double getVertRailMin() {
        return verRailControl.getMin();
    }

    /**
     * Get max y value of the graph, that is the y value of the last node.
     *
     * @return
     */
    public double getGraphMaxY() {
        // Taken from the last node, so it can differ from the rail's max and from yMax.
        return graphXY.getLastNode().y;
    }

    /**
     * Get min y value of the graph, that is the y value of the first node.
     *
     * @return
     */
    public double getGraphMinY() {
        return graphXY.getFirstNode().y;
    }

    /**
     * Return the vertical rail step size.
     *
     * @return step size
     */
    public double getVertRailStepSize() {
        return verRailControl.getStepSize();
    }

    /**
     * creates a copy of the units combo with the same items, selection, enabled state and size
     *
     * @return a copy of the units combo
     */
    public JComboBox getUnitsCombo() {
        // Builds an independent combo from the current items, selection, enabled state and size,
        // so changing the copy does not change this panel's unit. Before layout the size, and with
        // it the copy's minimum size, is 0 by 0.
        Object[] o = new Object[unitsCombo.getItemCount()];
        for (int i = 0; i < o.length; i++) {
            java.lang.reflect.Array.set(o, i, unitsCombo.getItemAt(i));
        }
        JComboBox clone = new JComboBox(o);
        clone.setSelectedIndex(unitsCombo.getSelectedIndex());
        clone.setEnabled(unitsCombo.isEnabled());
        clone.setSize(unitsCombo.getSize());
        clone.setMinimumSize(clone.getSize());
        return clone;
    }

    /**
     * selects the unit at the given index in the units combo
     *
     * @param index the index to be selected in the combo
     */
    public void setSelectedUnit(int index) {
        // JComboBox throws IllegalArgumentException for an index below -1 or past the last item;
        // in focus mode 0 is feet and 1 is metres.
        unitsCombo.setSelectedIndex(index);
    }

// <editor-fold defaultstate="collapsed" desc="ranges set">    
    /**
     * @return the xMax
     */
    public double getxMax() {
        return xMax;
    }

    /**
     * @param xMax the xMax to set
     */
    public void setxMax(double xMax) {
        // Each range setter stores its bound and then rebuilds both axes through applyRanges.
        this.xMax = xMax;
        applyRanges();
    }

    /**
     * @return the xMin
     */
    public double getxMin() {
        return xMin;
    }

    /**
     * @param xMin the xMin to set
     */
    public void setxMin(double xMin) {
        this.xMin = xMin;
        applyRanges();
    }

    /**
     * @return the yMax
     */
    public double getyMax() {
        return yMax;
    }

    /**
     * @param yMax the yMax to set
     */
    public void setyMax(double yMax) {
        this.yMax = yMax;
        applyRanges();
    }

    /**
     * @return the yMin
     */
    public double getyMin() {
        return yMin;
    }

    /**
     * @param yMin the yMin to set
     */
    public void setyMin(double yMin) {
        this.yMin = yMin;
        applyRanges();
    }

    private void applyRanges() {
        // Sets the new graph ranges, then adds nodes at the lower-left and upper-right corners,
        // replacing any nodes already at those x positions. The marker then moves to the first
        // node.
        graphXY.setXRange(xMin, xMax);
        graphXY.setYRange(yMin, yMax);
        graphXY.addNode(xMin, yMin);
        graphXY.addNode(xMax, yMax);
        graphXY.setMarksToNode(graphXY.getFirstNode());
        // The rail values are saved before their bounds change and clipped back in afterwards:
        // with xMax lowered to 40000 and the horizontal rail at 50000, the rail ends at 40000.
        int x = horRailControl.getValue();
        int y = verRailControl.getValue();
        horRailControl.setMax((int) xMax);
        horRailControl.setMin((int) xMin);
        verRailControl.setMax((int) yMax);
        verRailControl.setMin((int) yMin);
        horRailControl.setValue(Utils.clip(x, (int) xMin, (int) xMax));
        verRailControl.setValue(Utils.clip(y, (int) yMin, (int) yMax));
        // restrict the curve points nodes to the new range
        java.util.LinkedList<CustomLensLutEditorGraph.Node> nodes = graphXY.getAllNodes();
        // Each node's x and y are written in place to lie within the new bounds, so a node at x
        // 50000 moves to x 40000 when xMax is 40000. The loop edits the Node objects held in the
        // list the graph returned.
        for (CustomLensLutEditorGraph.Node n : nodes) {
            n.x = Utils.clip(n.x, (int) xMin, (int) xMax);
            n.y = Utils.clip(n.y, (int) yMin, (int) yMax);

        }

    }
    // </editor-fold> 
}
