/*
 * Shows a Swing panel of five camera axes: lens focus, iris and zoom, and 3D convergence and
 * interaxial. Each axis has a stopwatch and a readout label. Starting a stopwatch drives that axis
 * to the far end of its 0–0xffff range through the metric control. The panel observes the motor
 * and metric controls of one TsxInfoCollection. It refreshes the readouts on metric notifications,
 * when it is shown, and when a new collection is set. setTsxInfo must have been called with a
 * non-null collection before a stopwatch is started, because the callbacks dereference tsxInfo.
 */
package tsx.gui.tabpanels;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SpinnerNumberModel;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.gui.components.StopWatch;
import tsx.utility.VisibilityListener;

public class SpeedMeasurePanel extends JPanel implements Observer {

    /**
     * Every axis starts at 0 and is limited to 0..0xffff (0..65535), the full unsigned 16-bit
     * range that toggleMotor also assumes.
     */
    private static final int DEFAULT_VALUE_INIT = 0x0;
    private static final int DEFAULT_VALUE_MIN = 0x0;
    private static final int DEFAULT_VALUE_MAX = 0xffff;

    private static final int SCROLLBAR_STEP_SMALL = 0x100;
    private static final int SCROLLBAR_STEP_BIG = 0x400;

    /**
     * SPINNER_STEP_SMALL (0x40 = 64) is the increment used by every spinner model built in
     * initModels.
     */
    private static final int SPINNER_STEP_SMALL = 0x40;
    private static final int SPINNER_STEP_BIG = 0x100;

    
    /**
     * Per-axis default, minimum and maximum, filled from the shared constants by initValues and
     * read by initModels; all five axes get identical bounds.
     */
    private int defLensFocusValue;
    private int minLensFocusValue;
    private int maxLensFocusValue;
    
    private int defLensIrisValue;
    private int minLensIrisValue;
    private int maxLensIrisValue;
    
    private int defLensZoomValue;
    private int minLensZoomValue;
    private int maxLensZoomValue;
    
    private int def3dVergenceValue;
    private int min3dVergenceValue;
    private int max3dVergenceValue;
    
    private int def3dBaselineValue;
    private int min3dBaselineValue;
    private int max3dBaselineValue;
    
    
    /**
     * One bounded number model per axis, built from the matching def/min/max triple with a step of
     * 64.
     */
    private SpinnerNumberModel spinnerModelLensFocus;
    private SpinnerNumberModel spinnerModelLensIris;
    private SpinnerNumberModel spinnerModelLensZoom;
    private SpinnerNumberModel spinnerModel3dVergence;
    private SpinnerNumberModel spinnerModel3dBaseline;
    

    /**
     * Collections of several Tsx info
     */
    private TsxInfoCollection tsxInfo = null;

    /**
     * True only while updateValues rewrites the labels, so update() ignores any notification that
     * arrives during that rewrite instead of re-entering updateValues.
     */
    private boolean updateDisabled = false;


    /**
     * Creates new form SpeedMeasurePanel
     */
    public SpeedMeasurePanel() {
        // Order matters: initModels reads the fields set by initValues, and initStopWatch needs
        // the stopwatch objects that initComponents creates.
        initValues();
        initModels();
        initComponents();
        initStopWatch();      
        
        // onShow is already set here, because field initializers run before the constructor body;
        // the listener receives it with no second callback.
        new VisibilityListener(this, onShow, null);
    }

    /**
     * Brings the readouts up to date when the panel becomes visible, since update() skips all work
     * while the panel is hidden.
     */
    private Runnable onShow = new Runnable() {
        public void run() {
            updateAll();
        }
    };


    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // Grid of jPanelShoot: column 0 holds the axis names, column 1 the stopwatches and column
        // 6 the readouts. Row 0 is the Lens header, rows 2–4 focus, iris and zoom, row 6 the 3D
        // header, and rows 8–9 convergence and interaxial. Rows 1, 5, 7 and 10 are separators.
        jPanelShoot = new javax.swing.JPanel();
        JSeparator jSeparatorLensTop = new javax.swing.JSeparator();
        JSeparator jSeparatorLensBottom = new javax.swing.JSeparator();
        JSeparator jSeparator3dTop = new javax.swing.JSeparator();
        JSeparator jSeparator3dBottom = new javax.swing.JSeparator();
        JLabel jLabelLens = new javax.swing.JLabel();
        JLabel jLabelLensEmpty = new javax.swing.JLabel();
        JLabel jLabelLensFocus = new javax.swing.JLabel();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        JLabel jLabelLensIris = new javax.swing.JLabel();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        JLabel jLabelLensZoom = new javax.swing.JLabel();
        jLabelLensZoomUnit = new javax.swing.JLabel();
        JLabel jLabel3d = new javax.swing.JLabel();
        JLabel jLabel3dEmpty = new javax.swing.JLabel();
        JLabel jLabel3dConvergence = new javax.swing.JLabel();
        jLabel3dConvergenceUnit = new javax.swing.JLabel();
        JLabel jLabel3dBaseline = new javax.swing.JLabel();
        jLabel3dBaselineUnit = new javax.swing.JLabel();
        
        // Only the stopwatches and the readout labels are kept in fields, because initStopWatch
        // and updateValues use them later; the other widgets stay local.
        focusStopWatch = new tsx.gui.components.StopWatch();
        irisStopWatch = new tsx.gui.components.StopWatch();
        zoomStopWatch = new tsx.gui.components.StopWatch();
        cvdStopWatch = new tsx.gui.components.StopWatch();
        iaxStopWatch = new tsx.gui.components.StopWatch();
 
        jPanelSpace = new javax.swing.JPanel();

        // The outer panel stacks jPanelShoot in row 0 above the filler jPanelSpace in row 1.
        setLayout(new java.awt.GridBagLayout());

        jPanelShoot.setBorder(javax.swing.BorderFactory.createTitledBorder("Camera System Settings"));
        jPanelShoot.setLayout(new java.awt.GridBagLayout());

        // Each separator is a gray opaque strip 5 pixels high that spans all seven columns and
        // stretches horizontally (weightx 1).
        jSeparatorLensTop.setBackground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop.setForeground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparatorLensTop.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparatorLensTop.setOpaque(true);
        jSeparatorLensTop.setPreferredSize(new java.awt.Dimension(50, 5));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jSeparatorLensTop, gridBagConstraints);

        jSeparatorLensBottom.setBackground(new java.awt.Color(204, 204, 204));
        jSeparatorLensBottom.setForeground(new java.awt.Color(204, 204, 204));
        jSeparatorLensBottom.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparatorLensBottom.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparatorLensBottom.setOpaque(true);
        jSeparatorLensBottom.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jSeparatorLensBottom, gridBagConstraints);

        jSeparator3dTop.setBackground(new java.awt.Color(204, 204, 204));
        jSeparator3dTop.setForeground(new java.awt.Color(204, 204, 204));
        jSeparator3dTop.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparator3dTop.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparator3dTop.setOpaque(true);
        jSeparator3dTop.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jSeparator3dTop, gridBagConstraints);

        jSeparator3dBottom.setBackground(new java.awt.Color(204, 204, 204));
        jSeparator3dBottom.setForeground(new java.awt.Color(204, 204, 204));
        jSeparator3dBottom.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparator3dBottom.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparator3dBottom.setOpaque(true);
        jSeparator3dBottom.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jSeparator3dBottom, gridBagConstraints);

        // The section headers span columns 0–4, and a blank label with the same teal background
        // fills column 6, so the colored band covers the whole row.
        jLabelLens.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLens.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLens.setText(" Lens");
        jLabelLens.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLens.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLens.setOpaque(true);
        jLabelLens.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jLabelLens, gridBagConstraints);

        jLabelLensEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabelLensEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelShoot.add(jLabelLensEmpty, gridBagConstraints);
        
        jLabelLensFocus.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus");
        jLabelLensFocus.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus.setOpaque(true);
        jLabelLensFocus.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocus, gridBagConstraints);

        // Readouts are white-on-blue, right-aligned and 80x13 pixels, and show "-" until
        // updateValues writes real values.
        jLabelLensFocusUnit.setBackground(new java.awt.Color(0, 0, 153));
        // The mask binds before the OR, so this computes (style & ~ITALIC) | BOLD: italic is
        // removed and bold added, while any other style bits are kept.
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris");
        jLabelLensIris.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris.setOpaque(true);
        jLabelLensIris.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIris, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIrisUnit, gridBagConstraints);

        jLabelLensZoom.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensZoom.setText("Zoom");
        jLabelLensZoom.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom.setOpaque(true);
        jLabelLensZoom.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoom, gridBagConstraints);

        jLabelLensZoomUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensZoomUnit.setFont(jLabelLensZoomUnit.getFont().deriveFont(jLabelLensZoomUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensZoomUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensZoomUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensZoomUnit.setText("-");
        jLabelLensZoomUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setOpaque(true);
        jLabelLensZoomUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoomUnit, gridBagConstraints);

        jLabel3d.setBackground(new java.awt.Color(0, 128, 128));
        jLabel3d.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel3d.setText(" 3D");
        jLabel3d.setMaximumSize(new java.awt.Dimension(32767, 32767));
        jLabel3d.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel3d.setOpaque(true);
        jLabel3d.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelShoot.add(jLabel3d, gridBagConstraints);

        jLabel3dEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabel3dEmpty.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        jLabel3dEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabel3dEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel3dEmpty.setOpaque(true);
        jLabel3dEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelShoot.add(jLabel3dEmpty, gridBagConstraints);

        jLabel3dConvergence.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dConvergence.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dConvergence.setText("Conv. dist.");
        jLabel3dConvergence.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dConvergence.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabel3dConvergence.setOpaque(true);
        jLabel3dConvergence.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergence, gridBagConstraints);

        jLabel3dConvergenceUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dConvergenceUnit.setFont(jLabel3dConvergenceUnit.getFont().deriveFont(jLabel3dConvergenceUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dConvergenceUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dConvergenceUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dConvergenceUnit.setText("-");
        jLabel3dConvergenceUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dConvergenceUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dConvergenceUnit.setOpaque(true);
        jLabel3dConvergenceUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergenceUnit, gridBagConstraints);

        jLabel3dBaseline.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dBaseline.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dBaseline.setText("Interaxial");
        jLabel3dBaseline.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dBaseline.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabel3dBaseline.setOpaque(true);
        jLabel3dBaseline.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dBaseline, gridBagConstraints);

        jLabel3dBaselineUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dBaselineUnit.setFont(jLabel3dBaselineUnit.getFont().deriveFont(jLabel3dBaselineUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dBaselineUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dBaselineUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dBaselineUnit.setText("-");
        jLabel3dBaselineUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dBaselineUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dBaselineUnit.setOpaque(true);
        jLabel3dBaselineUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dBaselineUnit, gridBagConstraints);
        
        // The stopwatches use default constraints, so they keep their preferred size in column 1
        // of their axis row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        jPanelShoot.add(focusStopWatch, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        jPanelShoot.add(irisStopWatch, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        jPanelShoot.add(zoomStopWatch, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        jPanelShoot.add(cvdStopWatch, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        jPanelShoot.add(iaxStopWatch, gridBagConstraints);

        // weightx 1 with a NORTH anchor lets the settings panel fill the width and stay at the
        // top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(jPanelShoot, gridBagConstraints);

        // The filler has weighty 1, so it takes all extra vertical space and the settings block
        // does not stretch or center vertically.
        jPanelSpace.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpace, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Gives all five axes the same defaults: value 0, minimum 0 and maximum 0xffff.
     */
    private void initValues() {

        
        defLensFocusValue = DEFAULT_VALUE_INIT;
        minLensFocusValue = DEFAULT_VALUE_MIN;
        maxLensFocusValue = DEFAULT_VALUE_MAX;

        defLensIrisValue = DEFAULT_VALUE_INIT;
        minLensIrisValue = DEFAULT_VALUE_MIN;
        maxLensIrisValue = DEFAULT_VALUE_MAX;

        defLensZoomValue = DEFAULT_VALUE_INIT;
        minLensZoomValue = DEFAULT_VALUE_MIN;
        maxLensZoomValue = DEFAULT_VALUE_MAX;

        def3dVergenceValue = DEFAULT_VALUE_INIT;
        min3dVergenceValue = DEFAULT_VALUE_MIN;
        max3dVergenceValue = DEFAULT_VALUE_MAX;

        def3dBaselineValue = DEFAULT_VALUE_INIT;
        min3dBaselineValue = DEFAULT_VALUE_MIN;
        max3dBaselineValue = DEFAULT_VALUE_MAX;

    }

    /**
     * SpinnerNumberModel rejects a value outside min..max with IllegalArgumentException, so the
     * defaults from initValues must lie within their bounds.
     */
    private void initModels() {

        
        spinnerModelLensFocus = new SpinnerNumberModel(defLensFocusValue, minLensFocusValue, maxLensFocusValue, SPINNER_STEP_SMALL);
        spinnerModelLensIris = new SpinnerNumberModel(defLensIrisValue, minLensIrisValue, maxLensIrisValue, SPINNER_STEP_SMALL);
        spinnerModelLensZoom = new SpinnerNumberModel(defLensZoomValue, minLensZoomValue, maxLensZoomValue, SPINNER_STEP_SMALL);
        spinnerModel3dVergence = new SpinnerNumberModel(def3dVergenceValue, min3dVergenceValue, max3dVergenceValue, SPINNER_STEP_SMALL);
        spinnerModel3dBaseline = new SpinnerNumberModel(def3dBaselineValue, min3dBaselineValue, max3dBaselineValue, SPINNER_STEP_SMALL);

    }
    
    // Drives the motor to the opposite end of its range
    private void toggleMotor(TsxData.MetricEnum motor) {
        // Requires tsxInfo to be set; with a null collection the call below throws
        // NullPointerException.
        int val;
        val=tsxInfo.getTsxMetric().getValue(motor);
        // 0x7fff (32767) is the midpoint of the range. A reading of 40000 goes to 0, while a
        // reading of 32767 or 0 goes to 0xffff, so each call sends the axis toward the end farther
        // from it.
        if (val>0x7fff){
            val=0;
        }else{
            val=0xffff;
        }
        // The new target goes back through the same metric control. Its observers, including this
        // panel, may then be notified and refresh the readouts.
        tsxInfo.getTsxMetric().setValue(motor, val);
		// Writes the axis and its new target to standard output for each toggle.
		System.out.println(motor+": "+val);
    }
    
    /**
     * Gives each stopwatch a start callback that toggles its own axis. focusStopWatch,
     * irisStopWatch and zoomStopWatch drive Focus, Iris and Zoom. cvdStopWatch, in the Conv. dist.
     * row, drives Convergence, and iaxStopWatch, in the Interaxial row, drives Interaxial. The
     * callbacks must be registered after initComponents has created the stopwatches.
     */
    private void initStopWatch(){
        focusStopWatch.setOnStart(new Runnable() {
            public void run() {   
               toggleMotor(TsxData.MetricEnum.Focus);
            }
        });     
         irisStopWatch.setOnStart(new Runnable() {
            public void run() {   
               toggleMotor(TsxData.MetricEnum.Iris);
            }
        }); 
          zoomStopWatch.setOnStart(new Runnable() {
            public void run() {   
               toggleMotor(TsxData.MetricEnum.Zoom);
            }
        });
          cvdStopWatch.setOnStart(new Runnable() {
            public void run() {   
               toggleMotor(TsxData.MetricEnum.Convergence);
            }
        });
           iaxStopWatch.setOnStart(new Runnable() {
            public void run() {   
               toggleMotor(TsxData.MetricEnum.Interaxial);
            }
        }); 
    }
    

    /**
     * Returns null until setTsxInfo has been called.
     */
    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // The argument must not be null, because equals is called on it. Passing the current
        // collection, or one equal to it, returns at once and so avoids registering this observer
        // twice.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        } else if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
        }
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        // The field is assigned before updateValues, which reads the new collection to fill the
        // readouts right away.
        this.tsxInfo = tsxInfo;
        updateValues();
    }

    /**
     * Unlike update(), this runs even while the panel is hidden. It needs a non-null tsxInfo.
     */
    public void updateValues() {
        updateDisabled = true;



        // Camera
        jLabelLensFocusUnit.setText(tsxInfo.getTsxMetric().getFocusMetric().toString(3, 2));
        // Focus, zoom, convergence and interaxial share the toString(3, 2) formatting; iris uses
        // its own toIrisString form.
        jLabelLensIrisUnit.setText(tsxInfo.getTsxMetric().getIrisMetric().toIrisString());
        jLabelLensZoomUnit.setText(tsxInfo.getTsxMetric().getZoomMetric().toString(3, 2));

        // Disparity
        jLabel3dConvergenceUnit.setText(tsxInfo.getTsxMetric().getConvergenceMetric().toString(3, 2));
        jLabel3dBaselineUnit.setText(tsxInfo.getTsxMetric().getInteraxialMetric().toString(3, 2));
   


        updateDisabled = false;
    }

    /**
     * The arg value is ignored; only the type of the source matters.
     */
    public void update(Observable observable, Object arg) {
        // Notifications during updateValues or while the panel is hidden are dropped. updateAll
        // makes up for the hidden case when the panel is shown again.
        if (updateDisabled || !isVisible()) {
            return;
        }
		
		
        // Only a TsxMetricControl source refreshes the labels. Any other observable, such as one
        // returned by getTsxMotor that is not a TsxMetricControl, changes nothing.
        if (observable instanceof TsxMetricControl) {
            updateValues();
        }
    }
    
     /**
      * Replays one notification for each control of the current collection, so the readouts catch
      * up on changes missed while the panel was hidden. It does nothing if no collection has been
      * set yet.
      */
     private void updateAll() {
        if(tsxInfo!=null){
            update(tsxInfo.getTsxMetric(), null);
            update(tsxInfo.getTsxMotor(), null);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel3dBaselineUnit;
    /**
     * Readout labels in column 6, rewritten by updateValues.
     */
    private javax.swing.JLabel jLabel3dConvergenceUnit;
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JLabel jLabelLensZoomUnit;
    private javax.swing.JPanel jPanelShoot;
    private javax.swing.JPanel jPanelSpace;
    /**
     * Stopwatches in column 1, each toggling its row's axis when started.
     */
    private StopWatch cvdStopWatch;
    private StopWatch focusStopWatch;
    private StopWatch iaxStopWatch;
    private StopWatch irisStopWatch;
    private StopWatch zoomStopWatch;
    // End of variables declaration//GEN-END:variables

	private static final long serialVersionUID = -2004917762133911855L;
}
