/*
 * A Swing panel that edits several lookup curves drawn by a LutEditorGraph. One x rail sets the
 * marker position, and one rail per RailDefinition edits that curve's y value at the marked node,
 * or shifts the whole curve when full-curve mode is on. Rail changes go through handleRailChange
 * into the graph and are re-fired as property events. X changes go through handleXposChange, which
 * moves the marker and then calls checkState to refresh the buttons and rail values. The flags
 * checkdisabled and xmoving make outside setters ignore calls while the panel pushes values into
 * its own controls.
 */
package tsx.gui.panels;

import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import zennotra.tb2basics.GlobalSettings;

import tsx.gui.components.LutEditorGraph;
import tsx.gui.components.RailDefinition;
import tsx.gui.components.RailYScale;
import tsx.utility.TsxConstants;

public class AdvancedLutEditorPanel extends JPanel {

    public static final int minwidth = 463;
    public static final int height = 574;
    
    /**
     * Property names this panel fires. XPOSITION_VALUE_CHANGED is fired on every x rail change.
     * RAIL_VALUE_CHANGED has the rail index appended, e.g. "RailChange2" for the third rail.
     * CLEAR_ALL_EVENT is fired at the end of clearAllNodes, and SELECT_NEXT_EVENT after the
     * next-node button runs.
     */
    public static final String XPOSITION_VALUE_CHANGED = "X_Change";
    public static final String RAIL_VALUE_CHANGED = "RailChange";
    public static final String CLEAR_ALL_EVENT = "clearAll";
    public static final String SELECT_NEXT_EVENT = "selectNext";
    
    /**
     * The constructor indexes this array by rail position for both the control colour and the
     * graph curve colour, so the RailDefinition array passed in can have at most seven entries.
     */
    private static final Color[] colors = {
        new Color(196,   0,   0),
        new Color(  0, 196,   0),
        new Color(204, 204,   0),
        new Color(  0, 153, 255),
        new Color(153,   0, 153),
        new Color( 21,   0, 255),
        new Color(153,   0,  51)
    };

    /**
     * The x rail whose value is handed to graph.setMarkX. The hasPrevNode and hasNextNode checks
     * compare that value against xMin and xMax.
     */
    private RailControl xposControl;
    /**
     * One control per RailDefinition, in constructor order. A control's list index is the curve
     * index used in every graph call, and indexOf on this list is how listeners recover the rail
     * number.
     */
    private LinkedList<RailControl> railControls;
    /**
     * Parallel to railControls. checkState combines each flag with the mode and marker state
     * before enabling that rail, so a false entry keeps the rail disabled in every mode.
     */
    private LinkedList<Boolean> railEnable;

    /**
     * The x domain shared by all instances. The graph's x range, first/last selection, the
     * hasPrev/hasNext bounds and the sampling in getCurve all use these two values.
     */
    private static double xMin = 0;
    private static double xMax = 65535;

    private LutEditorGraph graph;

    /**
     * True only while checkState runs. A nested checkState call then returns at once, and
     * setRailValue ignores outside writes during the refresh.
     */
    private boolean checkdisabled = false;
    /**
     * Set while the panel itself moves the x rail or pushes spline values into the rails.
     * setXPosition and setRailValue ignore calls while it is set, so listeners reacting to those
     * changes cannot feed values back. isXmoving exposes it.
     */
    private boolean xmoving = false;
    
    /**
     * Key under the "[rigcontrol]" section of GlobalSettings where the extrapolate toggle is
     * stored. When it is null the toggle is neither loaded nor saved.
     */
    private String extrapolateAttribute;

    /**
     * incStep and decStep keep every rail's step size within 1..1024 by doubling or halving it.
     */
    private static final int MAX_STEP = 1024;
    private static final int MIN_STEP = 1;

    /**
     * Builds the x rail with a starting step of 64. Its stepListener lets an incStep or decStep
     * event from this rail rescale every rail at once.
     */
    private RailControl createSimpleRailControl() {
        RailControl ctrl = new RailControl(Color.BLACK,false,false,false,false,true);
        ctrl.setStepSize(64);
        ctrl.addPropertyChangeListener(stepListener);
        return ctrl;
    }
    
    /**
     * Vertical and horizontal curve rails differ only in the first constructor flag. Both get
     * stepListener so their step changes propagate to every rail.
     */
    private RailControl createVerticalRailControl(Color c) {
        RailControl ctrl = new RailControl(c,true,true,true,true,false);
        ctrl.addPropertyChangeListener(stepListener);
        return ctrl;
    }

    private RailControl createHorizontalRailControl(Color c) {
        RailControl ctrl = new RailControl(c,false,true,true,true,false);
        ctrl.addPropertyChangeListener(stepListener);
        return ctrl;
    }

    /** Creates new form AdvancedLutEditor */
    public AdvancedLutEditorPanel(RailDefinition[] rails) {
		// initComponents must run first because it creates the sub-panels the controls are added
		// to below. stepListener and the action fields are field initializers, so they are already
		// assigned when this body starts.
		initComponents();
		this.setOpaque(true);
        railControls = new LinkedList<RailControl>();
        railEnable = new LinkedList<Boolean>();
        // One listener shared by all curve rails; handleRailChange works out which rail fired
        // through railControls.indexOf.
        PropertyChangeListener railprop = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handleRailChange(evt);
            }
        };

        xposControl = createSimpleRailControl();
        xposControl.setName("xPosControl");
        xposControl.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handleXposChange(evt);
            }

        });
        refSliderPanel.add(xposControl,BorderLayout.CENTER);
        graph = new LutEditorGraph();
        // The curve count is set before the loop configures colours, ranges and names for curves
        // 0..n-1.
        graph.setNumCurves(rails.length);
        graph.setGridY(8);
        graph.setGridX(8);
        splinePanel.add(graph,BorderLayout.CENTER);
        graph.setXRange(xMin, xMax);
        // For each definition, the vertical flag decides the control type and which titled panel
        // (Vertical or Horizontal) it goes into. The same index i then sets the graph curve's
        // colour, y range (min/def/max), drawing range and trimmed name.
        for(int i = 0; i < rails.length; i++) {
            RailControl rc = rails[i].vertical?createVerticalRailControl(colors[i]):createHorizontalRailControl(colors[i]);
            rc.addPropertyChangeListener(railprop);
            rc.setMin(rails[i].vMin);
            rc.setMax(rails[i].vMax);
            rc.setDef(rails[i].vDef);
            rc.setInfo(rails[i].name);
            // Inserting at i keeps the list index equal to the graph curve index and to the
            // railEnable entry.
            railControls.add(i, rc);
            railEnable.add(i,true);
            if(rails[i].vertical) {
                rc.setName("vertControl"+String.valueOf(i));
                ySliderPanel.add(rc);
            }
            else {
                rc.setName("horControl"+String.valueOf(i));
                xSliderPanel.add(rc);
            }
            graph.setCurveColor(colors[i], i);
            graph.setYRange(i, rails[i].vMin, rails[i].vDef, rails[i].vMax);
            graph.setDrawingRange(i, rails[i].rMin, rails[i].rMax);
            graph.setCurveName(i, rails[i].name.trim());
        }
        // A titled panel that received no rails is hidden so an empty "Vertical" or "Horizontal"
        // box is not shown.
        if(ySliderPanel.getComponentCount() == 0) 
            ySliderPanel.setVisible(false);
        if(xSliderPanel.getComponentCount() == 0) 
            xSliderPanel.setVisible(false);
        // The order matters: every rail must exist before initStartUpValues reads node values for
        // them. The graph is then seeded with the spinner's starting node count, which the spinner
        // model sets to 6.
        initStartUpValues();
        createKeyBindings();
        graph.addNodesAfterClear((Integer)numNodesAfterClearSpinner.getValue());
    }

    /**
     * Copies the graph's marker x and each curve's node y into the controls, then refreshes button
     * and rail enabling.
     */
    private void initStartUpValues() {
        xposControl.setValue((int) graph.getMarkX());
        // indexOf returns the rail number because each control appears only once in the list.
        for(RailControl rc: railControls) 
            rc.setValue((int)graph.getNodeY(railControls.indexOf(rc)));
        checkState();
    }

    /**
     * Builds five evenly spaced marks from yMin to yMax with integer division done before the
     * rounding. For 0..100 this gives 0, 25, 50, 75, 100, and for 0..10 it gives 0, 2, 5, 7, 10.
     */
    private RailYScale generateYScale(int yMin, int yMax) {
        int[] marks = new int[5];
        for(int i = 0; i < 5; i++) {
            marks[i] = Math.round(yMin*(4-i)/4 + yMax*i/4);
        }
        return new RailYScale(marks,3);
    }

    /**
     * Refreshes which controls are enabled and sets every rail to the rounded spline y at the
     * marker. In full-curve mode node navigation and the x rail are disabled, and each rail
     * follows only its railEnable flag. In node mode, add is enabled only off a node, remove only
     * on a node strictly inside the x range, and rails only when the marker sits on a node.
     */
    public void checkState() {
        if(checkdisabled) return;
        checkdisabled = true;
        boolean isMarker = graph.isMarkerOnNode();
        // These bounds come from the x position, not from the node list. At x = 0 previous/first
        // are disabled, and at 65535 next/last are disabled.
        boolean hasNext = hasNextNode(xposControl.getValue());
        boolean hasPrev = hasPrevNode(xposControl.getValue());
        if(fullCurveBtn.isSelected()) {
            addNodebtn.setEnabled(false);
            removeNodebtn.setEnabled(false);
            selectPreviousbtn.setEnabled(false);
            selectFirstbtn.setEnabled(false);
            selectNextbtn.setEnabled(false);
            selectLastbtn.setEnabled(false);

            xposControl.setEnabled(false);
            int i = 0;
            for(RailControl rc: railControls) {
                // i walks railEnable in step with railControls. indexOf(rc) on the next line
                // yields the same index.
                rc.setEnabled(railEnable.get(i));
                rc.setValue(getSplineY(railControls.indexOf(rc)));
                ++i;
            }
        }
        else {
            addNodebtn.setEnabled(!isMarker);
            // A node at x 0 or 65535 keeps remove disabled, because hasPrev or hasNext is false
            // there.
            removeNodebtn.setEnabled(isMarker&&hasNext&&hasPrev);
            selectPreviousbtn.setEnabled(hasPrev);
            selectFirstbtn.setEnabled(hasPrev);
            selectNextbtn.setEnabled(hasNext);
            selectLastbtn.setEnabled(hasNext);

            xposControl.setEnabled(true);
            int i = 0;
            for(RailControl rc: railControls) {
                rc.setEnabled(railEnable.get(i)&&isMarker);
                rc.setValue(getSplineY(railControls.indexOf(rc)));
                ++i;
            }
        }
        checkdisabled = false;
    }

    /**
     * Strict comparisons: xPos equal to xMin (0) has no previous position, and xPos equal to xMax
     * (65535) has no next one.
     */
    private boolean hasPrevNode(int xPos) {
        return (xPos > xMin);
    }
    private boolean hasNextNode(int xPos) {
        return (xPos < xMax);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        ySliderPanel = new javax.swing.JPanel();
        splinePanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        selectFirstbtn = new javax.swing.JButton();
        selectPreviousbtn = new javax.swing.JButton();
        selectNextbtn = new javax.swing.JButton();
        selectLastbtn = new javax.swing.JButton();
        fullCurveBtn = new javax.swing.JToggleButton();
        extrapolateBtn = new javax.swing.JToggleButton();
        getLoaded = new javax.swing.JButton();
        clearPanel = new javax.swing.JPanel();
        numNodesAfterClearSpinner = new javax.swing.JSpinner();
        clearAllNodesBtn = new javax.swing.JButton();
        buttonFillLabel = new javax.swing.JLabel();
        addNodebtn = new javax.swing.JButton();
        removeNodebtn = new javax.swing.JButton();
        xSliderPanel = new javax.swing.JPanel();
        refSliderPanel = new javax.swing.JPanel();

        // Grid layout: the graph at (0,0) takes all spare space, the vertical rails fill column 1
        // across three rows, the x rail sits at row 1, the button strip at row 2, and the
        // horizontal rails span both columns at row 3.
        setLayout(new java.awt.GridBagLayout());

        ySliderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Vertical"));
        ySliderPanel.setName("ySliderPanel"); // NOI18N
        ySliderPanel.setLayout(new java.awt.GridLayout(1, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        add(ySliderPanel, gridBagConstraints);

        splinePanel.setBackground(new java.awt.Color(0, 102, 102));
        splinePanel.setName("splinePanel"); // NOI18N
        splinePanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(splinePanel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        selectFirstbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-first.png"))); // NOI18N
        selectFirstbtn.setToolTipText("Select first node."); // NOI18N
        selectFirstbtn.setActionCommand("selectFirst");
        selectFirstbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectFirstbtn.setName("selectFirstButton"); // NOI18N
        selectFirstbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectFirstbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectFirstbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectFirstbtn, gridBagConstraints);

        selectPreviousbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        selectPreviousbtn.setToolTipText("Select previous node."); // NOI18N
        selectPreviousbtn.setActionCommand("selectPrev");
        selectPreviousbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectPreviousbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setName("selectPreviousButton"); // NOI18N
        selectPreviousbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectPreviousbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectPreviousbtn, gridBagConstraints);

        selectNextbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        selectNextbtn.setToolTipText("Select next node."); // NOI18N
        selectNextbtn.setActionCommand("selectLast");
        selectNextbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectNextbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setName("selectNextButton"); // NOI18N
        selectNextbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectNextbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNextbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectNextbtn, gridBagConstraints);

        selectLastbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-last.png"))); // NOI18N
        selectLastbtn.setToolTipText("Select last node."); // NOI18N
        selectLastbtn.setActionCommand("selectLast");
        selectLastbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectLastbtn.setMaximumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setMinimumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setName("selectLastButton"); // NOI18N
        selectLastbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectLastbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectLastbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectLastbtn, gridBagConstraints);

        fullCurveBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/curve.png"))); // NOI18N
        fullCurveBtn.setToolTipText("Move complete curve"); // NOI18N
        fullCurveBtn.setMargin(new java.awt.Insets(1, 1, 1, 1));
        fullCurveBtn.setName("fullCurveButton"); // NOI18N
        fullCurveBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fullCurveBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 1);
        buttonPanel.add(fullCurveBtn, gridBagConstraints);

        extrapolateBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/curveIQ.png"))); // NOI18N
        extrapolateBtn.setToolTipText("Enable Extrapolation"); // NOI18N
        extrapolateBtn.setMargin(new java.awt.Insets(1, 1, 1, 1));
        extrapolateBtn.setName("fullCurveButton"); // NOI18N
        extrapolateBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extrapolateBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 4);
        buttonPanel.add(extrapolateBtn, gridBagConstraints);
        
        getLoaded.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/matchnodes.png"))); // NOI18N
        getLoaded.setToolTipText("Snap nodes to downloaded curve"); // NOI18N
        getLoaded.setMargin(new java.awt.Insets(1, 1, 1, 1));
        getLoaded.setName("getLoadedButton"); // NOI18N
        getLoaded.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getLoadedActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(getLoaded, gridBagConstraints);

        clearPanel.setName("clearPanel"); // NOI18N
        clearPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

        // Node count used after a clear: starts at 6, allowed 2 to 16 in steps of 1. Callers cast
        // its value to Integer.
        numNodesAfterClearSpinner.setModel(new javax.swing.SpinnerNumberModel(6, 2, 16, 1));
        numNodesAfterClearSpinner.setToolTipText("Number of nodes"); // NOI18N
        numNodesAfterClearSpinner.setMaximumSize(new java.awt.Dimension(45, 20));
        numNodesAfterClearSpinner.setMinimumSize(new java.awt.Dimension(45, 20));
        numNodesAfterClearSpinner.setName("numNodesAfterClearSpinner"); // NOI18N
        numNodesAfterClearSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        clearPanel.add(numNodesAfterClearSpinner);

        clearAllNodesBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Reset all nodes to default"); // NOI18N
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
        clearPanel.add(clearAllNodesBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        buttonPanel.add(clearPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // With weightx 1 this empty label takes all spare width, pushing the add/remove buttons to
        // the right end of the strip. clearAllNodes also blanks its text.
        buttonPanel.add(buttonFillLabel, gridBagConstraints);

        addNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodebtn.setToolTipText("Add nodes at this position."); // NOI18N
        addNodebtn.setActionCommand("addNode");
        addNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        addNodebtn.setName("addNodeButton"); // NOI18N
        addNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 1);
        buttonPanel.add(addNodebtn, gridBagConstraints);

        removeNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        removeNodebtn.setToolTipText("Remove selected nodes."); // NOI18N
        removeNodebtn.setActionCommand("removeNode");
        removeNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        removeNodebtn.setName("removeNodeButton"); // NOI18N
        removeNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 3);
        buttonPanel.add(removeNodebtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 10;
        add(buttonPanel, gridBagConstraints);

        xSliderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Horizontal"));
        xSliderPanel.setName("xSliderPanel"); // NOI18N
        xSliderPanel.setLayout(new java.awt.GridLayout(0, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(xSliderPanel, gridBagConstraints);

        refSliderPanel.setName("refSliderPanel"); // NOI18N
        refSliderPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(refSliderPanel, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    private void selectFirstbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectFirstbtnActionPerformed
        // The graph is marked first, then the x rail moves to xMin, so the rail change lands on a
        // position that is already a node.
        graph.setMarkToNode(0);
        xposControl.setValue((int)xMin);
}//GEN-LAST:event_selectFirstbtnActionPerformed

    private void selectPreviousbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectPreviousbtnActionPerformed
        // setMarkToNode returns the chosen node's x. That value is truncated to int and written to
        // the x rail so rail and marker agree.
        int x = (int)graph.setMarkToNode(graph.getPrevNode(xposControl.getValue()));
        xposControl.setValue(x);
}//GEN-LAST:event_selectPreviousbtnActionPerformed

    private void selectNextbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectNextbtnActionPerformed
        int x = (int)graph.setMarkToNode(graph.getNextNode(xposControl.getValue()));
        xposControl.setValue(x);
        // The new value is the source component's name. For a button click or doClick this is
        // "selectNextButton".
        firePropertyChange(SELECT_NEXT_EVENT,null,((JComponent)evt.getSource()).getName());
}//GEN-LAST:event_selectNextbtnActionPerformed

    private void selectLastbtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectLastbtnActionPerformed
        // The last node index is getNumNodes()-1. The x rail is then set to xMax rather than to
        // the node's own x.
        graph.setMarkToNode(graph.getNumNodes()-1);
        xposControl.setValue((int)xMax);
}//GEN-LAST:event_selectLastbtnActionPerformed

    private void addNodebtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNodebtnActionPerformed
        // Adds a node at the current x rail value, then refreshes so add disables and remove or
        // rails enable now that the marker is on a node.
        graph.addNode(xposControl.getValue());
        checkState();
    }//GEN-LAST:event_addNodebtnActionPerformed

    private void removeNodebtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeNodebtnActionPerformed
        // Removes the node nearest to the x position, not necessarily one exactly under the
        // marker.
        graph.removeNode(graph.getNearestNode(xposControl.getValue()));
        checkState();
    }//GEN-LAST:event_removeNodebtnActionPerformed

    private void fullCurveBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fullCurveBtnActionPerformed
        // Toggling full-curve mode changes only which controls are enabled, so a refresh is all
        // that is needed.
        checkState();
    }//GEN-LAST:event_fullCurveBtnActionPerformed

    private void getLoadedActionPerformed(java.awt.event.ActionEvent evt) {
        // After the graph takes its values from the loaded curve, the rails are resynced to the
        // new spline values at the marker.
        graph.getFromLoaded();
        adjustRailsToSplines();
    }
    /**
     * Writes each curve's rounded spline y at the marker into its rail. xmoving is held during the
     * loop so setXPosition and setRailValue calls from listeners are ignored; idx stays in step
     * with railControls.
     */
    private void adjustRailsToSplines() {
        xmoving = true;
        int idx = 0;
        for(RailControl rc: railControls) 
            rc.setValue(getSplineY(idx++));
        xmoving = false;
    }

    private void clearAllNodesBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearAllNodesBtnActionPerformed
        // Only an explicit Yes clears. No, or closing the dialog (CLOSED_OPTION), leaves the nodes
        // untouched.
        int remove = JOptionPane.showConfirmDialog(this,
            "This will remove all nodes.\n'Yes' to remove all nodes.\n'No' to return to editing without removing.",
            "Clear all!",JOptionPane.YES_NO_OPTION);
        if(remove == JOptionPane.YES_OPTION)
            clearAllNodes((Integer)numNodesAfterClearSpinner.getValue());
}//GEN-LAST:event_clearAllNodesBtnActionPerformed

	private void extrapolateBtnActionPerformed(ActionEvent evt) {
		// Applies the toggle to the graph, then stores it as "true"/"false" under "[rigcontrol]"
		// when an attribute key was set.
		setExtrapolating(extrapolateBtn.isSelected());
		if(extrapolateAttribute != null) {
			GlobalSettings.setValue("[rigcontrol]", extrapolateAttribute, Boolean.toString(extrapolateBtn.isSelected()));
		}
	}
    
    /**
     * Clears the fill label and the graph's nodes, re-adds numNodes nodes, and moves the x rail
     * back to 0. The spinner is set to numNodes so the next clear defaults to the same count. The
     * state is refreshed before CLEAR_ALL_EVENT (false to true) is fired.
     */
    public void clearAllNodes(int numNodes) {
        buttonFillLabel.setText("");
        graph.clearNodes();
        graph.addNodesAfterClear(numNodes);
        xposControl.setValue(0);
        numNodesAfterClearSpinner.setValue(numNodes);
        checkState();
        firePropertyChange(CLEAR_ALL_EVENT,false,true);
    }

    public void clearCurve(int rail, int val) {
        // An index outside 0..size-1 does nothing. Otherwise the graph curve is reset to val first
        // and the rail is then set to match.
        if(!isValidRail(rail)) return;
        graph.clearCurve(rail,val);
        railControls.get(rail).setValue(val);
    }
    
    /**
     * rail counts only controls of the requested orientation, in list order. With rails [H, V, H],
     * selectRail(1, false) focuses the third control. A count past the last match focuses nothing.
     */
    private void selectRail(int rail, boolean vertical) {
        int nmb = 0;
        for(RailControl ctrl: railControls) {
            if(vertical == ctrl.isVertical()) {
                if(nmb == rail) {
                    ctrl.setFocusToSpinner();
                    return;
                }       
                ++nmb;
            }
        }
    }
    
    /**
     * Doubles the step only while it is at most 512, so the step tops out at 1024; 64 becomes 128,
     * and 1024 stays 1024.
     */
    private static void incStep(RailControl rail) {
        int step = (int)rail.getStepSize();
        if(step <= (MAX_STEP/2)) step *= 2;
        rail.setStepSize(step);
    }
    /**
     * Halves the step while it is at least 2, with integer division, so 3 becomes 1 and 1 stays 1.
     */
    private static void decStep(RailControl rail) {
        int step = (int)rail.getStepSize();
        if(step >= (MIN_STEP*2)) step /= 2; 
        rail.setStepSize(step);
    }
    
    private RailControl getFocusedRailControl() {
        // Returns null unless the current focus owner is itself a RailControl.
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        RailControl focused = null;
        if(c instanceof RailControl) 
            focused = (RailControl)c;
        return focused;
    }

    /**
     * Remembers the focused rail before clicking, because the click can move focus. Focus is then
     * handed back to that rail's spinner so keyboard editing continues where it was.
     */
    private void performDoClickNodeSelectionBtn(AbstractButton btn) {
        RailControl rctrl = getFocusedRailControl();
        btn.doClick();
        if(rctrl != null) rctrl.setFocusToSpinner();
    }
    
    /**
     * These actions back the key bindings. Node navigation reuses the buttons through doClick, so
     * the buttons' enabled state also decides whether a key press does anything.
     */
    private AbstractAction firstAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            performDoClickNodeSelectionBtn(selectFirstbtn);
        }
    };
    
    private AbstractAction prevAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            performDoClickNodeSelectionBtn(selectPreviousbtn);
        }
    };
    
    private AbstractAction nextAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            performDoClickNodeSelectionBtn(selectNextbtn);
        }
    };
    
    private AbstractAction lastAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            performDoClickNodeSelectionBtn(selectLastbtn);
        }
    };
    
    private AbstractAction addNodeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // After adding or removing a node from the keyboard, focus goes to the x rail's
            // spinner.
            addNodebtn.doClick();
            xposControl.setFocusToSpinner();
        }
    };
    
    private AbstractAction removenodeAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            removeNodebtn.doClick();
            xposControl.setFocusToSpinner();
        }
    };
    
    private AbstractAction rail0SelectAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // The Ctrl bindings pass CTRL_MASK and so pick among vertical rails; the Alt bindings
            // pick among horizontal rails. The same action serves both.
            selectRail(0,(e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
        }
    };

    private AbstractAction rail1SelectAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            selectRail(1,(e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
        }
    };

    private AbstractAction rail2SelectAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            selectRail(2,(e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
        }
    };

    private AbstractAction rail3SelectAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            selectRail(3,(e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
        }
    };

    private AbstractAction zoomSelectAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Bound to Alt+Z; it only moves focus to the x rail's spinner.
            xposControl.setFocusToSpinner();
        }
    };
    
    private AbstractAction incStepAction = new AbstractAction() {
        // Scales the step of the x rail and every curve rail together. stepListener also calls it
        // with a null event, which the body never reads.
        public void actionPerformed(ActionEvent e) {
            incStep(xposControl);
            for(RailControl rail: railControls) incStep(rail);
        }
    };
    
    private AbstractAction decStepAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            decStep(xposControl);
            for(RailControl rail: railControls) decStep(rail);
        }
    };

    private void createKeyBindings() {
        // Bindings sit in the WHEN_IN_FOCUSED_WINDOW map, so they fire wherever focus is inside
        // the panel's window. Char literals widen to int here, so 'A' resolves to the keyCode
        // overload as VK_A.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        imap.put(KeyStroke.getKeyStroke('A',KeyEvent.CTRL_DOWN_MASK),"rail0");
        imap.put(KeyStroke.getKeyStroke('B',KeyEvent.CTRL_DOWN_MASK),"rail1");
        imap.put(KeyStroke.getKeyStroke('C',KeyEvent.CTRL_DOWN_MASK),"rail2");
        imap.put(KeyStroke.getKeyStroke('D',KeyEvent.CTRL_DOWN_MASK),"rail3");

        imap.put(KeyStroke.getKeyStroke('A',KeyEvent.ALT_DOWN_MASK),"rail0");
        imap.put(KeyStroke.getKeyStroke('B',KeyEvent.ALT_DOWN_MASK),"rail1");
        imap.put(KeyStroke.getKeyStroke('C',KeyEvent.ALT_DOWN_MASK),"rail2");
        imap.put(KeyStroke.getKeyStroke('D',KeyEvent.ALT_DOWN_MASK),"rail3");

        imap.put(KeyStroke.getKeyStroke('Q',KeyEvent.ALT_DOWN_MASK),"firstnode");
        imap.put(KeyStroke.getKeyStroke('W',KeyEvent.ALT_DOWN_MASK),"prevnode");
        imap.put(KeyStroke.getKeyStroke('E',KeyEvent.ALT_DOWN_MASK),"nextnode");
        imap.put(KeyStroke.getKeyStroke('R',KeyEvent.ALT_DOWN_MASK),"lastnode");

        imap.put(KeyStroke.getKeyStroke('Z',KeyEvent.ALT_DOWN_MASK),"zoom");

        imap.put(KeyStroke.getKeyStroke('I',KeyEvent.CTRL_DOWN_MASK),"incStep");
        imap.put(KeyStroke.getKeyStroke('D',KeyEvent.CTRL_DOWN_MASK),"decStep");

        imap.put(KeyStroke.getKeyStroke('P',KeyEvent.CTRL_DOWN_MASK),"addnode");
        imap.put(KeyStroke.getKeyStroke('M',KeyEvent.CTRL_DOWN_MASK),"delnode");


        ActionMap amap = getActionMap();
        amap.put("rail0",rail0SelectAction);
        amap.put("rail1",rail1SelectAction);
        amap.put("rail2",rail2SelectAction);
        amap.put("rail3",rail3SelectAction);
        amap.put("zoom",zoomSelectAction);
        amap.put("firstnode",firstAction);
        amap.put("prevnode",prevAction);
        amap.put("nextnode",nextAction);
        amap.put("lastnode",lastAction);

        amap.put("incStep",incStepAction);
        amap.put("decStep",decStepAction);

        amap.put("addnode",addNodeAction);
        amap.put("delnode",removenodeAction);


    }

    public void setXPosition(int xpos) {
        // Ignored while xmoving is set, so a listener answering XPOSITION_VALUE_CHANGED cannot
        // push a value back into the rail that just changed.
        if(!xmoving)
            xposControl.setValue(xpos);
    }
    public int getXPosition() {
        return xposControl.getValue();
    }

    public void setRailEnabled(int rail, boolean enabled) {
        // rail must be in range; LinkedList.set throws IndexOutOfBoundsException otherwise. The
        // refresh applies the new flag right away.
        railEnable.set(rail,enabled);
        checkState();
    }
    public boolean isRailEnabled(int rail) {
        // Reports the control's actual enabled state, which checkState derives from railEnable,
        // the mode and the marker, not from the raw railEnable entry.
        if(isValidRail(rail))
            return railControls.get(rail).isEnabled();

        return false;
    }

    public void setRailValue(int rail, int pos) {
        // Applied only for a valid rail while the marker is on a node and the panel is neither
        // inside checkState nor moving x. Otherwise the call is dropped silently.
        if(isValidRail(rail) && graph.isMarkerOnNode() && !checkdisabled  && !xmoving)
            railControls.get(rail).setValue(pos);
    }

    public int getRailValue(int rail) {
        if(isValidRail(rail))
            return railControls.get(rail).getValue();
        return 0;
    }

    public void setRailName(int rail, String name) {
        if(isValidRail(rail))
            railControls.get(rail).setInfo(name);
    }

    public String getRailName(int rail) {
        // Returns the component name set in the constructor (e.g. "vertControl0"), not the text
        // given to setInfo. An out-of-range index returns "---".
        if(isValidRail(rail))
            return railControls.get(rail).getName();
        return "---";
    }

    public String getXPosName() {
        return xposControl.getName();
    }
    
    public String getExtrapolateAttribute() {
		return extrapolateAttribute;
	}
    
    public void setExtrapolateAttribute(String extrapolateAttribute) {
		this.extrapolateAttribute = extrapolateAttribute;
		// Loads the stored flag (default false) and applies it to the graph and toggle. Passing
		// null only clears the key and leaves the current extrapolate state as it is.
		if(extrapolateAttribute != null) {
			boolean extrapolate = GlobalSettings.getValue("[rigcontrol]", extrapolateAttribute, false);
			setExtrapolating(extrapolate);
		}
	}
    
    private void setExtrapolating(boolean extrapolate) {
        // setSelected on a JToggleButton fires no ActionEvent, so this does not re-enter
        // extrapolateBtnActionPerformed or write the setting again.
        graph.setExtrapolating(extrapolate);
        extrapolateBtn.setSelected(extrapolate);
	}

    public void moveCurve(int rail, int delta) {
        // Shifts from the rounded spline y at the marker: spline 100.4 with delta 5 gives 105.
        // rail is not range-checked here.
        int val = getSplineY(rail) + delta;
        graph.setCurveY(rail,val);
        railControls.get(rail).forceValue(val);
    }

    private int getSplineY(int rail) {
        // Spline y at the current marker for one curve, rounded half up, so 99.5 becomes 100.
        return (int) Math.round(graph.getSplineY(rail));
    }
    
    private void handleRailChange(PropertyChangeEvent evt) {
        // Only "valueChange" events matter, and events from controls not in railControls (index
        // -1) are dropped.
        if(evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            RailControl rc = (RailControl)evt.getSource();
            int rail = railControls.indexOf(rc);
            if(rail < 0) return;
            // In full-curve mode the whole curve is moved, and the rail is then forced to the
            // rounded spline y the graph actually ends up with. That value, not the raw rail
            // value, becomes the new value of the fired event.
            if(fullCurveBtn.isSelected()) {
                graph.setCurveY(rail,(Integer)evt.getNewValue());
                rc.forceValue(getSplineY(rail));
                
                firePropertyChange(RAIL_VALUE_CHANGED + String.valueOf(rail), evt.getOldValue(), getSplineY(rail));
            }
            else {
                // In node mode only the marked node's y changes, and the raw rail value is passed
                // on unchanged.
                graph.setNodeY(rail,(Integer)evt.getNewValue());
                
                firePropertyChange(RAIL_VALUE_CHANGED + String.valueOf(rail), evt.getOldValue(), evt.getNewValue());
            }
        }
    }

    private void handleXposChange(PropertyChangeEvent evt) {
        // Listeners hear about the change first, then the graph marker moves and the state is
        // refreshed. xmoving covers all three steps so setXPosition and setRailValue calls made
        // meanwhile are ignored.
        if(evt.getPropertyName().equalsIgnoreCase("valueChange")){
            xmoving = true;
            firePropertyChange(XPOSITION_VALUE_CHANGED,evt.getOldValue(), evt.getNewValue());
            graph.setMarkX((Integer)evt.getNewValue());
            checkState();
            xmoving = false;
        }
    }

    public void setCurve(int rail, int[] curve) {
        // Passed straight to the graph without a rail check; the rails are not resynced here.
        graph.setCurve(rail, curve);
    }

    public int[] getCurve(int rail, int samples) {
        // samples must not be negative, since the array is created before any check. An invalid
        // rail or fewer than 2 samples returns all zeros.
        int[] curve = new int[samples];
        if(!isValidRail(rail)) return curve;
        if(samples < 2) return curve;
        for(int i = 0; i < samples; i++) {
            // Points are evenly spaced including both ends. With samples = 3, x is 0, 32767.5 and
            // 65535, each spline value rounded to int.
            double x = xMin + i * (xMax - xMin) / (samples-1);
            curve[i] = (int)Math.round(graph.getSplineY(rail, x));
        }
        return curve;
    }

    public void saveToFile(String fileName) throws IOException {
        graph.saveToFile(fileName);
    }

    public void updateAfterLUTLoad(int errCode) throws IOException {
        // Syncs the x rail and every curve rail to the freshly loaded graph while xmoving is set,
        // so listeners cannot push values back during the sync.
        xmoving = true;
        xposControl.setValue((int) graph.getMarkX());
        for(RailControl rail: railControls)
            rail.setValue(getSplineY(railControls.indexOf(rail)));
        xmoving = false;
        // A negative code fires "showWarningMess#" followed by the status message, with a Hide
        // button as the new value; any other code fires "hideWarningMess".
        if(errCode < 0) {
            firePropertyChange("showWarningMess#" + TsxConstants.GET_STATUS_MESSAGE(errCode), true, createRemoveWarningBtn());
            if(errCode > -500) errCode = 0;
        } else firePropertyChange("hideWarningMess", true, false);
    }

    private JButton createRemoveWarningBtn()
    {
        JButton btn = new JButton("Hide"); // NOI18N
        // Alpha 0 makes the button background fully transparent. The click fires the same
        // "hideWarningMess" event a successful load fires.
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.setToolTipText("Click to remove this message"); // NOI18N
        btn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                firePropertyChange("hideWarningMess", true, false);
            }
        });
        return btn;
    }

    public void quit() {
        // Delegates shutdown to the graph.
        graph.quit();
    }

	// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton addNodebtn;
    private javax.swing.JLabel buttonFillLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton clearAllNodesBtn;
    private javax.swing.JPanel clearPanel;
    private javax.swing.JToggleButton extrapolateBtn;
    /**
     * Selected means rails move whole curves; checkState and handleRailChange both branch on it.
     */
    private javax.swing.JToggleButton fullCurveBtn;
    private javax.swing.JButton getLoaded;
    private javax.swing.JSpinner numNodesAfterClearSpinner;
    private javax.swing.JPanel refSliderPanel;
    private javax.swing.JButton removeNodebtn;
    private javax.swing.JButton selectFirstbtn;
    private javax.swing.JButton selectLastbtn;
    private javax.swing.JButton selectNextbtn;
    private javax.swing.JButton selectPreviousbtn;
    private javax.swing.JPanel splinePanel;
    private javax.swing.JPanel xSliderPanel;
    private javax.swing.JPanel ySliderPanel;
    // End of variables declaration//GEN-END:variables

    public LutEditorGraph getGraph() {
        // Changes made directly on the returned graph reach the rail controls only through
        // checkState or one of the sync methods.
        return graph;
    }

    public void setRailOptions(int rail, int min, int def, int max) {
        if(isValidRail(rail)) {
            // The control and the graph curve get the same min/def/max so rail limits and curve
            // limits stay aligned.
            railControls.get(rail).setOptions(min,def,max,true);
            graph.setCurveOptions(rail,min,def,max,true);
        }
    }

    public void setRailSubRange(int rail, int min, int max) {
        if(isValidRail(rail)) railControls.get(rail).setSubRange(min, max);
    }

    public void setRailShowSubRange(int rail, boolean visible) {
        if(isValidRail(rail)) railControls.get(rail).setShowSubRange(visible);
    }

    private boolean isValidRail(int rail) {
        // Valid rails are 0..railControls.size()-1. Most public per-rail methods quietly ignore
        // other values.
        return (rail >= 0 && rail < railControls.size());
    }

    public boolean isXmoving() {
        return xmoving;
    }

	/**
	 * RailControls report step requests as "incStep"/"decStep" property events, matched
	 * case-insensitively. Routing them to the shared actions makes a step change on any one rail
	 * apply to all of them.
	 */
	private PropertyChangeListener stepListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if("incStep".equalsIgnoreCase(evt.getPropertyName()))
                incStepAction.actionPerformed(null);
            else if("decStep".equalsIgnoreCase(evt.getPropertyName()))
                decStepAction.actionPerformed(null);
        }
    };
	
	/**
	 * Holds the average and maximum absolute error between a spline and its loaded curve. The
	 * no-argument constructor gives 65535 for both, a starting value for the search.
	 */
	private class ReconstructionMetric {
		double avgError;
		double maxError;
		
		public ReconstructionMetric() {
			this(65535,65535);
		}
		
		public ReconstructionMetric(double avgError, double maxError) {
			this.avgError = avgError;
			this.maxError = maxError;
		}
		
		public boolean isBetterThan(ReconstructionMetric metric) {
			// Better means no worse on both measures and strictly better on at least one. (3,10)
			// beats (4,10), while (3,12) and (4,10) beat neither.
			return avgError <= metric.avgError && maxError <= metric.maxError &&
				(avgError < metric.avgError || maxError < metric.maxError);
		}
		
		public boolean isWorseThan(ReconstructionMetric metric) {
			// Compares error sums instead: (3,12) sums to 15 and is worse than (4,10), which sums
			// to 14.
			return (avgError + maxError) > (metric.avgError + metric.maxError);
		}
	}
	
	private ReconstructionMetric calcMetric(int rail) {
		// A curve with no loaded data counts as a perfect match. Otherwise the spline is sampled
		// at as many evenly spaced points as the loaded curve has entries.
		Integer[] loadedcurve = graph.getCurve(rail).loadedCurve;
		if(loadedcurve == null) return new ReconstructionMetric(0.0, 0.0);
		int samples = loadedcurve.length;
		int[] splinecurve = getCurve(rail,samples);
		int sumError = 0;
		int maxError = 0;
		for(int idx = 0; idx < samples; ++idx) {
			// Example: loaded [0,10] against spline [2,7] gives errors 2 and 3, so average 2.5 and
			// maximum 3. An empty loaded curve gives a 0/0 average, which is NaN.
			int error = Math.abs(loadedcurve[idx] - splinecurve[idx]);
			sumError += error;
			if(error > maxError) maxError = error;
		}
		return new ReconstructionMetric((double)sumError / (double)samples, (double)maxError);
	}
	
	/**
	 * Returns at once when no rail has a loaded curve. Otherwise it rebuilds the nodes with 2
	 * through 10 nodes, scores each count by its worst rail, keeps the count whose score beats the
	 * best so far, and finally rebuilds with that count and resyncs the rails.
	 */
	public void reconstructNodes() {
		boolean hasLoaded = false;
		for(int rail = 0; rail < railControls.size(); ++rail) {
			if(graph.getCurve(rail).loadedCurve != null)
				hasLoaded = true;
		}
		if(!hasLoaded)
			return;
		// try several node values to find the optimum node number for curve reconstruction
		ReconstructionMetric bestMetric = new ReconstructionMetric();
		int numnodes = 2;
		for(int nodes = 2; nodes <= 10; ++nodes) {
			graph.reconstruct(nodes);
			// Starting at (0,0), any rail with a non-zero error sum replaces it. Rails without
			// loaded data score (0,0) and never become the worst.
			ReconstructionMetric runMetric = new ReconstructionMetric(0.0,0.0);
			// find rail with the worst error with the current node number
			for(int rail = 0; rail < railControls.size(); ++rail) {
				ReconstructionMetric railMetric = calcMetric(rail);
				if(railMetric.isWorseThan(runMetric)) {
					runMetric = railMetric;
				}
			}
			// Because the test needs a strict improvement, an equal score keeps the smaller node
			// count. If no count beats the starting (65535,65535), numnodes stays 2.
			if(runMetric.isBetterThan(bestMetric)) {
				bestMetric = runMetric;
				numnodes = nodes;
			}
		}
		// now reconstruct nodes with best node value
		graph.reconstruct(numnodes);
		adjustRailsToSplines();
	}
}
