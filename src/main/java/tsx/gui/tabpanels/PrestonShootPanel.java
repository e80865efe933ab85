/*
 * Shows five camera axes as rail controls and lets the user edit them: lens focus, iris and zoom,
 * plus 3D convergence distance and interaxial. Each axis has its own active check box, each group
 * has a tristate summary box, and two option switches sit below. Edits to rails and boxes are
 * written straight into the metric object of a TsxInfoCollection, and the height/pitch switch
 * writes to its motor object. The panel also observes that metric and motor, and pulls their state
 * back into the widgets in update. The shared updateDisabled flag keeps these two directions from
 * feeding each other while widgets are being set from code. The widget handlers use tsxInfo
 * without a null check, so setTsxInfo has to be called before the user interacts; in developer
 * mode a background thread also bounces selected rails between their end values until quit is
 * called.
 */
package tsx.gui.tabpanels;

import com.j3d.gui.components.RailControl;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import zennotra.tb2basics.GlobalSettings;

import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.utility.VisibilityListener;

/**
 * Shoot panel.
 * Displays rail controls for the lens metrics (focus, iris, zoom) and the 3D metrics
 * (convergence dist., interaxial) with their active states, plus options for the
 * height/pitch override and zoom limiting.
 */
public class PrestonShootPanel extends javax.swing.JPanel implements Observer {

    /**
     * All rail ranges start from these three values through initValues, giving 0..65535 per axis.
     * The auto-move thread's midpoint of 32768 and its end values of 0 and 65535 assume this same
     * range.
     */
    private static final int DEFAULT_VALUE_INIT = 0;
    private static final int DEFAULT_VALUE_MIN = 0;
    private static final int DEFAULT_VALUE_MAX = 65535;
    private static final int MAX_STEP = 1024;
    private static final int DEF_STEP = 16;
    private static final int MIN_STEP = 1;
    /**
     * Per-axis default, minimum and maximum, filled in by initValues. initComponents reads the min
     * and max pairs to set each rail's range, so these fields must be filled first.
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
     * Source of every displayed value. It is null until setTsxInfo is first called, and it is
     * replaced as a whole there, together with the observer registrations.
     */
    private TsxInfoCollection tsxInfo = null;
    /**
     * Re-entrancy guard. It is raised while widgets are written from the metric in updateValues,
     * and while a check box change is pushed to the metric. The widget events and observer
     * callbacks that result then return at once instead of echoing values back and forth.
     */
    private boolean updateDisabled = false;
    /**
     * Starts at DEF_STEP, which is 16.
     */
    private int currentStepSize = DEF_STEP;
    private static final long serialVersionUID = -2004917762133911855L;
    /**
     * Set by quit and polled at the top of each auto-move loop pass. Once it is true, the thread
     * ends after its current sleep instead of moving the rails again.
     */
    private boolean autoMoveQuitRequest = false;

    /** Creates new form for PrestonShootPanel */
    public PrestonShootPanel() {
        // initValues has to run before initComponents. The rail setMax and setMin calls read the
        // min and max fields, which would otherwise still hold the int default of 0 and give every
        // rail a 0..0 range.
        initValues();
        initComponents();
        // Passes the onShow task and this panel to VisibilityListener. The created object is not
        // kept in a field.
        new VisibilityListener(this, onShow, null);
        // Only developer mode starts the auto-move thread. Otherwise no thread exists, and the
        // delay spinner, its label and the five auto toggles that would drive it are hidden.
        if (GlobalSettings.isDeveloperMode()) {
            // Started from the constructor, the thread runs until quit sets autoMoveQuitRequest or
            // until it is interrupted.
            new Thread(autoMove, "Auto Shoot Motors").start();
        } else {
            autodelaySpinner.setVisible(false);
            autodelayLabel.setVisible(false);
            autofocusbtn.setVisible(false);
            autoirisbtn.setVisible(false);
            autozoombtn.setVisible(false);
            autoiaxbtn.setVisible(false);
            autocvdbtn.setVisible(false);
        }
        // The icons are set in both modes. Outside developer mode the buttons carrying them are
        // already hidden.
        autofocusbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        autoirisbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        autozoombtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        autoiaxbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        autocvdbtn.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
    }

    /**
     * Asks the auto-move thread to stop. The loop sees the flag only after its current sleep, so
     * stopping can take up to one delay period (spinner value × 100 ms). Outside developer mode no
     * thread runs, so the flag has no reader.
     */
    public void quit() {
        autoMoveQuitRequest = true;
    }
    /**
     * Task run by the developer thread. Each delay period, it flips every rail whose auto toggle
     * is selected to the opposite end of the 0..65535 range.
     */
    private Runnable autoMove = new Runnable() {

        // Jumps the rail to the far end from where it stands: a value below 32768 goes to 65535,
        // anything else goes to 0. For example, 10000 becomes 65535, and on the next pass 65535
        // becomes 0, so a selected rail keeps bouncing between its ends. An unselected toggle
        // leaves its rail untouched.
        private void doAutoMove(JToggleButton btn, RailControl bar) {
            if (btn.isSelected()) {
                if (bar.getValue() < 32768) {
                    bar.setValue(65535);
                } else {
                    bar.setValue(0);
                }
            }
        }

        @Override
        public void run() {
            try {
                while (!autoMoveQuitRequest) {
                    // The spinner is read on every pass, so a new delay applies from the next
                    // cycle. Its value counts 100 ms units: the default of 50 sleeps 5000 ms, and
                    // its range of 5..500 gives 0.5 s to 50 s. Sleeping comes first, so the first
                    // move happens one delay after the thread starts.
                    Thread.sleep(100 * ((Integer) autodelaySpinner.getValue()).intValue());
                    // A rail moved here reaches the same property change listener as a user edit.
                    // If the rail reports the move as a valueChange event, the new position is
                    // written into the metric like any other change.
                    doAutoMove(autofocusbtn, focusRailControl);
                    doAutoMove(autoirisbtn, irisRailControl);
                    doAutoMove(autozoombtn, zoomRailControl);
                    doAutoMove(autocvdbtn, convergenceDistRailControl);
                    doAutoMove(autoiaxbtn, interaxialRailControl);
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(PrestonShootPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    };
    /**
     * Task handed to VisibilityListener. The overrides are cleared before updateAll runs, so the
     * height/pitch box refreshed there already reflects the cleared motor state. Both steps do
     * nothing until setTsxInfo has been called.
     */
    private Runnable onShow = new Runnable() {

        @Override
        public void run() {
            disableTrackingOverride(); // disable CV/IO and HP control by default
            // update() drops notifications while isVisible() is false. This refresh therefore
            // catches the widgets up on changes made while the panel was hidden, provided the
            // panel already counts as visible when the task runs.
            updateAll(); // update controllers when switching to panel
        }
    };

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // All widgets are created before any of them is configured, so the layout code below can
        // refer to every field.
        jPanelShoot = new javax.swing.JPanel();
        tristateCheckBoxLensActiveAll = new TristateCheckBox();
        tristateCheckBox3dActiveAll = new TristateCheckBox();
        jCheckBoxFocusActive = new javax.swing.JCheckBox();
        jCheckBoxIrisActive = new javax.swing.JCheckBox();
        jCheckBoxZoomActive = new javax.swing.JCheckBox();
        jCheckBoxConvergenceActive = new javax.swing.JCheckBox();
        jCheckBoxInteraxialActive = new javax.swing.JCheckBox();
        // Separators and the fixed-text labels are locals. Only the widgets that are read or
        // changed later (unit labels, rails, check boxes, toggles, spinner) are kept in fields.
        javax.swing.JSeparator jSeparatorLensTop = new javax.swing.JSeparator();
        javax.swing.JSeparator jSeparatorLensBottom = new javax.swing.JSeparator();
        javax.swing.JSeparator jSeparator3dTop = new javax.swing.JSeparator();
        javax.swing.JSeparator jSeparator3dBottom = new javax.swing.JSeparator();
        javax.swing.JLabel jLabelLens = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensEmpty = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensFocus = new javax.swing.JLabel();
        jLabelLensFocusNear = new javax.swing.JLabel();
        jLabelLensFocusFar = new javax.swing.JLabel();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIris = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIrisClosed = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIrisOpen = new javax.swing.JLabel();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoom = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoomWide = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoomTele = new javax.swing.JLabel();
        jLabelLensZoomUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3d = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dEmpty = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dConvergence = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dConvergenceInfinite = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dConvergenceNear = new javax.swing.JLabel();
        jLabel3dConvergenceUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dBaseline = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dInteraxialrNarrow = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dInteraxialWide = new javax.swing.JLabel();
        jLabel3dBaselineUnit = new javax.swing.JLabel();
        autofocusbtn = new javax.swing.JToggleButton();
        autoirisbtn = new javax.swing.JToggleButton();
        autozoombtn = new javax.swing.JToggleButton();
        autoiaxbtn = new javax.swing.JToggleButton();
        autocvdbtn = new javax.swing.JToggleButton();
        focusRailControl = new com.j3d.gui.components.RailControl();
        irisRailControl = new com.j3d.gui.components.RailControl();
        zoomRailControl = new com.j3d.gui.components.RailControl();
        convergenceDistRailControl = new com.j3d.gui.components.RailControl();
        interaxialRailControl = new com.j3d.gui.components.RailControl();
        jPanelOptions = new JPanel();
        autodelaySpinner = new javax.swing.JSpinner();
        autodelayLabel = new javax.swing.JLabel();
        tristateCheckBoxHpActiveAll = new TristateCheckBox();
        jCheckBoxLimitDisable = new javax.swing.JCheckBox();
        jPanelSpace = new javax.swing.JPanel();

        // The outer layout is a single column. Row 0 holds the settings panel, row 1 the options
        // strip, and row 2 an empty panel with weighty 1 that takes all spare height so the first
        // two rows stay at the top.
        setLayout(new java.awt.GridBagLayout());

        jPanelShoot.setBorder(javax.swing.BorderFactory.createTitledBorder("Camera System Settings"));
        // Inner grid columns are: 0 axis name, 1 low-end marker, 2 rail, 3 high-end marker, 4
        // active check box, 5 value label, 6 auto toggle. Rows 2 to 4 hold focus, iris and zoom
        // under the lens header in row 0. Rows 8 and 9 hold convergence and interaxial under the
        // 3D header in row 6. Separators fill rows 1, 5, 7 and 10.
        jPanelShoot.setLayout(new java.awt.GridBagLayout());

        tristateCheckBoxLensActiveAll.setBackground(new java.awt.Color(0, 128, 128));
        tristateCheckBoxLensActiveAll.setMaximumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setMinimumSize(new java.awt.Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setPreferredSize(new java.awt.Dimension(21, 20));
        // The lens group box sits in the header row at column 4, directly above the per-axis
        // active boxes it summarizes in rows 2 to 4.
        tristateCheckBoxLensActiveAll.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBoxLensActiveAllActionPerformed(evt);
            }
        });
        // A fresh GridBagConstraints is made for each component, so no setting such as weightx or
        // insets carries over from one cell into the next.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(tristateCheckBoxLensActiveAll, gridBagConstraints);

        tristateCheckBox3dActiveAll.setBackground(new java.awt.Color(0, 128, 128));
        tristateCheckBox3dActiveAll.setMaximumSize(new java.awt.Dimension(21, 20));
        tristateCheckBox3dActiveAll.setMinimumSize(new java.awt.Dimension(21, 20));
        tristateCheckBox3dActiveAll.setPreferredSize(new java.awt.Dimension(21, 20));
        // The 3D group box sits in column 4 of the 3D header row, above the convergence and
        // interaxial boxes it summarizes.
        tristateCheckBox3dActiveAll.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBox3dActiveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(tristateCheckBox3dActiveAll, gridBagConstraints);

        jCheckBoxFocusActive.setBackground(new java.awt.Color(204, 204, 204));
        // Each active box starts selected and only gets its listener afterwards. Setting this
        // initial state therefore raises no itemStateChanged call while tsxInfo is still null.
        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // All five active boxes share one handler, and it pushes the state of every box,
                // not just the one that changed.
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxFocusActive, gridBagConstraints);

        jCheckBoxIrisActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxIrisActive, gridBagConstraints);

        jCheckBoxZoomActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxZoomActive.setSelected(true);
        jCheckBoxZoomActive.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxZoomActive, gridBagConstraints);

        jCheckBoxConvergenceActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxConvergenceActive.setSelected(true);
        jCheckBoxConvergenceActive.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxConvergenceActive, gridBagConstraints);

        jCheckBoxInteraxialActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxInteraxialActive.setSelected(true);
        jCheckBoxInteraxialActive.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxInteraxialActive, gridBagConstraints);

        jSeparatorLensTop.setBackground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop.setForeground(new java.awt.Color(204, 204, 204));
        jSeparatorLensTop.setMaximumSize(new java.awt.Dimension(32767, 5));
        jSeparatorLensTop.setMinimumSize(new java.awt.Dimension(50, 5));
        jSeparatorLensTop.setOpaque(true);
        jSeparatorLensTop.setPreferredSize(new java.awt.Dimension(50, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // gridwidth 7 spans every column, so the separator runs under the whole grid row by row.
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

        jLabelLens.setBackground(new java.awt.Color(0, 128, 128));
        // Font style 1 is Font.BOLD, so the header text is bold at size 11.
        jLabelLens.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLens.setText(" Lens");
        jLabelLens.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLens.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLens.setOpaque(true);
        jLabelLens.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelShoot.add(jLabelLens, gridBagConstraints);

        jLabelLensEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabelLensEmpty.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Covers columns 5 and 6 of the header row, so the coloured header band continues past the
        // group check box in column 4.
        jPanelShoot.add(jLabelLensEmpty, gridBagConstraints);

        jLabelLensFocus.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus  ");
        jLabelLensFocus.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus.setOpaque(true);
        jLabelLensFocus.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocus, gridBagConstraints);

        jLabelLensFocusNear.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensFocusNear.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensFocusNear.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensFocusNear.setText("N");
        jLabelLensFocusNear.setToolTipText("Near");
        jLabelLensFocusNear.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusNear.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusNear.setOpaque(true);
        jLabelLensFocusNear.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocusNear, gridBagConstraints);

        jLabelLensFocusFar.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensFocusFar.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensFocusFar.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The HTML entity makes the label render as the infinity sign, marking the far end of the
        // focus rail.
        jLabelLensFocusFar.setText("<html>&infin;");
        jLabelLensFocusFar.setToolTipText("Far/Infinity");
        jLabelLensFocusFar.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusFar.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensFocusFar.setOpaque(true);
        jLabelLensFocusFar.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocusFar, gridBagConstraints);

        jLabelLensFocusUnit.setBackground(new java.awt.Color(0, 0, 153));
        // The & operator binds tighter than |, so this clears ITALIC first and then sets BOLD. A
        // PLAIN font (0) becomes 0 | 1 = 1, and an ITALIC font (2) becomes (2 & ~2) | 1 = 1, bold
        // only.
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Placeholder text until updateValues writes the metric's formatted value here. The same
        // holds for the other four unit labels.
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris  ");
        jLabelLensIris.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris.setOpaque(true);
        jLabelLensIris.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIris, gridBagConstraints);

        jLabelLensIrisClosed.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensIrisClosed.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensIrisClosed.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensIrisClosed.setText("O");
        jLabelLensIrisClosed.setToolTipText("Open");
        jLabelLensIrisClosed.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisClosed.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisClosed.setOpaque(true);
        jLabelLensIrisClosed.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIrisClosed, gridBagConstraints);

        jLabelLensIrisOpen.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensIrisOpen.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensIrisOpen.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensIrisOpen.setText("C");
        jLabelLensIrisOpen.setToolTipText("Closed");
        jLabelLensIrisOpen.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisOpen.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensIrisOpen.setOpaque(true);
        jLabelLensIrisOpen.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIrisOpen, gridBagConstraints);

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
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensIrisUnit, gridBagConstraints);

        jLabelLensZoom.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensZoom.setText("Zoom  ");
        jLabelLensZoom.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom.setOpaque(true);
        jLabelLensZoom.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoom, gridBagConstraints);

        jLabelLensZoomWide.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensZoomWide.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensZoomWide.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensZoomWide.setText("W");
        jLabelLensZoomWide.setToolTipText("Wide");
        jLabelLensZoomWide.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomWide.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomWide.setOpaque(true);
        jLabelLensZoomWide.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoomWide, gridBagConstraints);

        jLabelLensZoomTele.setBackground(new java.awt.Color(160, 160, 160));
        jLabelLensZoomTele.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelLensZoomTele.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelLensZoomTele.setText("T");
        jLabelLensZoomTele.setToolTipText("Tele");
        jLabelLensZoomTele.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomTele.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabelLensZoomTele.setOpaque(true);
        jLabelLensZoomTele.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoomTele, gridBagConstraints);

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
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabelLensZoomUnit, gridBagConstraints);

        jLabel3d.setBackground(new java.awt.Color(0, 128, 128));
        jLabel3d.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3d.setText(" 3D");
        jLabel3d.setMaximumSize(new java.awt.Dimension(32767, 32767));
        jLabel3d.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel3d.setOpaque(true);
        jLabel3d.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelShoot.add(jLabel3d, gridBagConstraints);

        jLabel3dEmpty.setBackground(new java.awt.Color(0, 128, 128));
        jLabel3dEmpty.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3dEmpty.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jLabel3dEmpty.setMinimumSize(new java.awt.Dimension(60, 20));
        jLabel3dEmpty.setOpaque(true);
        jLabel3dEmpty.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        jPanelShoot.add(jLabel3dEmpty, gridBagConstraints);

        jLabel3dConvergence.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dConvergence.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dConvergence.setText("Conv. dist.  ");
        jLabel3dConvergence.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dConvergence.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabel3dConvergence.setOpaque(true);
        jLabel3dConvergence.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergence, gridBagConstraints);

        // On the convergence row the infinity marker sits at the low end in column 1 and Near at
        // the high end in column 3, the reverse of the focus row.
        jLabel3dConvergenceInfinite.setBackground(new java.awt.Color(160, 160, 160));
        jLabel3dConvergenceInfinite.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3dConvergenceInfinite.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3dConvergenceInfinite.setText("<html>&infin;");
        jLabel3dConvergenceInfinite.setToolTipText("Far/Infinity");
        jLabel3dConvergenceInfinite.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabel3dConvergenceInfinite.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabel3dConvergenceInfinite.setOpaque(true);
        jLabel3dConvergenceInfinite.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergenceInfinite, gridBagConstraints);

        jLabel3dConvergenceNear.setBackground(new java.awt.Color(160, 160, 160));
        jLabel3dConvergenceNear.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3dConvergenceNear.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3dConvergenceNear.setText("N");
        jLabel3dConvergenceNear.setToolTipText("Near");
        jLabel3dConvergenceNear.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabel3dConvergenceNear.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabel3dConvergenceNear.setOpaque(true);
        jLabel3dConvergenceNear.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergenceNear, gridBagConstraints);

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
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dConvergenceUnit, gridBagConstraints);

        jLabel3dBaseline.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dBaseline.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dBaseline.setText("Interaxial  ");
        jLabel3dBaseline.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dBaseline.setMinimumSize(new java.awt.Dimension(65, 20));
        jLabel3dBaseline.setOpaque(true);
        jLabel3dBaseline.setPreferredSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dBaseline, gridBagConstraints);

        jLabel3dInteraxialrNarrow.setBackground(new java.awt.Color(160, 160, 160));
        jLabel3dInteraxialrNarrow.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3dInteraxialrNarrow.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3dInteraxialrNarrow.setText("N");
        jLabel3dInteraxialrNarrow.setToolTipText("Narrow");
        jLabel3dInteraxialrNarrow.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabel3dInteraxialrNarrow.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabel3dInteraxialrNarrow.setOpaque(true);
        jLabel3dInteraxialrNarrow.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dInteraxialrNarrow, gridBagConstraints);

        jLabel3dInteraxialWide.setBackground(new java.awt.Color(160, 160, 160));
        jLabel3dInteraxialWide.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3dInteraxialWide.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3dInteraxialWide.setText("W");
        jLabel3dInteraxialWide.setToolTipText("Wide");
        jLabel3dInteraxialWide.setMaximumSize(new java.awt.Dimension(20, 20));
        jLabel3dInteraxialWide.setMinimumSize(new java.awt.Dimension(20, 20));
        jLabel3dInteraxialWide.setOpaque(true);
        jLabel3dInteraxialWide.setPreferredSize(new java.awt.Dimension(20, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dInteraxialWide, gridBagConstraints);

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
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelShoot.add(jLabel3dBaselineUnit, gridBagConstraints);

        // The auto toggles matter only to the developer thread, which checks isSelected on each
        // pass. They carry no listener of their own.
        autofocusbtn.setText("auto");
        autofocusbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        jPanelShoot.add(autofocusbtn, gridBagConstraints);

        autoirisbtn.setText("auto");
        autoirisbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        jPanelShoot.add(autoirisbtn, gridBagConstraints);

        autozoombtn.setText("auto");
        autozoombtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        jPanelShoot.add(autozoombtn, gridBagConstraints);

        autoiaxbtn.setText("auto");
        autoiaxbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 9;
        jPanelShoot.add(autoiaxbtn, gridBagConstraints);

        autocvdbtn.setText("auto");
        autocvdbtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 8;
        jPanelShoot.add(autocvdbtn, gridBagConstraints);

        // The range comes from the fields filled by initValues, 0..65535. Min and max are set
        // before the listener is attached, so any change event they raise reaches no handler while
        // tsxInfo is still null.
        focusRailControl.setMax(maxLensFocusValue);
        focusRailControl.setMin(minLensFocusValue);
        focusRailControl.setName("focusRailControl"); // NOI18N
        focusRailControl.setShowcolor(true);
        focusRailControl.setUseSlider(false);
        // All five rails share railControlPropChange. It filters for the valueChange property and
        // then writes the values of all five rails at once.
        focusRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The 5 px left and right insets keep the stretching rail clear of the fixed-size marker
        // labels on either side.
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanelShoot.add(focusRailControl, gridBagConstraints);

        irisRailControl.setMax(maxLensIrisValue);
        irisRailControl.setMin(minLensIrisValue);
        irisRailControl.setName("irisRailControl"); // NOI18N
        irisRailControl.setShowcolor(true);
        irisRailControl.setUseSlider(false);
        irisRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanelShoot.add(irisRailControl, gridBagConstraints);

        zoomRailControl.setMax(maxLensZoomValue);
        zoomRailControl.setMin(minLensZoomValue);
        zoomRailControl.setName("zoomRailControl"); // NOI18N
        zoomRailControl.setShowcolor(true);
        zoomRailControl.setUseSlider(false);
        zoomRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanelShoot.add(zoomRailControl, gridBagConstraints);

        convergenceDistRailControl.setMax(max3dVergenceValue);
        convergenceDistRailControl.setMin(min3dVergenceValue);
        convergenceDistRailControl.setName("convergenceDistRailControl"); // NOI18N
        convergenceDistRailControl.setShowcolor(true);
        convergenceDistRailControl.setUseSlider(false);
        convergenceDistRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanelShoot.add(convergenceDistRailControl, gridBagConstraints);

        interaxialRailControl.setMax(max3dBaselineValue);
        interaxialRailControl.setMin(min3dBaselineValue);
        interaxialRailControl.setName("interaxialRailControl"); // NOI18N
        interaxialRailControl.setShowcolor(true);
        interaxialRailControl.setUseSlider(false);
        interaxialRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        jPanelShoot.add(interaxialRailControl, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // With anchor NORTH and no weighty, the settings panel keeps its preferred height at the
        // top of row 0. The spacer in row 2 takes the remaining height.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(jPanelShoot, gridBagConstraints);

        jPanelOptions.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

        // Initial value 50, range 5..500, step 1. The auto-move thread multiplies the value by 100
        // to get its sleep in milliseconds, so 50 gives 5 s.
        autodelaySpinner.setModel(new javax.swing.SpinnerNumberModel(50, 5, 500, 1));
        jPanelOptions.add(autodelaySpinner);

        autodelayLabel.setText("AutoDelay");
        jPanelOptions.add(autodelayLabel);

        // This box lives in the options strip rather than the grid. Unlike the lens and 3D group
        // boxes, it is refreshed from the motor and not from the metric.
        tristateCheckBoxHpActiveAll.setText("Height/Pitch Override Active");
        tristateCheckBoxHpActiveAll.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        tristateCheckBoxHpActiveAll.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBoxHpActiveAllActionPerformed(evt);
            }
        });
        jPanelOptions.add(tristateCheckBoxHpActiveAll);

        // When selected, the metric's limit override is on. updateValues mirrors isLimitOverride
        // back into this box.
        jCheckBoxLimitDisable.setText("Disable Zoom Limiting");
        jCheckBoxLimitDisable.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLimitDisableActionPerformed(evt);
            }
        });
        jPanelOptions.add(jCheckBoxLimitDisable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jPanelOptions, gridBagConstraints);

        jPanelSpace.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The empty panel soaks up all extra height and width left over by the first two rows.
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpace, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    //<editor-fold defaultstate="collapsed" desc="Event Handlers">
    private void checkBoxActiveChanged(java.awt.event.ItemEvent evt) { //GEN-FIRST:event_checkBoxActiveChanged
        // Returns at once when the box was changed by updateValues or by this handler's own
        // refresh. Without this, setSelected calls made from code would be written back to the
        // metric.
        if (updateDisabled) {
            return;
        }
        // Raised before the metric setters run. Any observer notification they trigger is then
        // dropped by update() instead of re-running updateValues while the five writes are still
        // in progress.
        updateDisabled = true;
        // When there is no metric object, the five writes are skipped.
        if (tsxInfo.getTsxMetric() != null) {
            // All five states are written every time, so after any single click the metric matches
            // every box, not only the one that fired.
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
            tsxInfo.getTsxMetric().setZoomActive(jCheckBoxZoomActive.isSelected());
            tsxInfo.getTsxMetric().setInteraxialActive(jCheckBoxInteraxialActive.isSelected());
            tsxInfo.getTsxMetric().setConvergenceActive(jCheckBoxConvergenceActive.isSelected());
        }
        // Rail enablement and the group boxes are recomputed from the metric rather than from the
        // boxes, so they show whatever the metric actually holds after the writes.
        activateLensControls();
        activate3dControls();
        updateTristateLens();
        updateTristate3d();
        updateDisabled = false;
    }//GEN-LAST:event_checkBoxActiveChanged

    private void tristateCheckBoxHpActiveAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tristateCheckBoxHpActiveAllActionPerformed
        // Only a fully selected box turns the override on; both DESELECTED and INDETERMINATE map
        // to false. For example, a click that leaves the box indeterminate sends false to the
        // motor.
        boolean state = (tristateCheckBoxHpActiveAll.getState() != TristateState.DESELECTED) && (tristateCheckBoxHpActiveAll.getState() != TristateState.INDETERMINATE);
        // Written straight to the motor. The box itself is reset from isHpActive whenever update
        // runs for the motor.
        tsxInfo.getTsxMotor().setHpActive(state);
    }//GEN-LAST:event_tristateCheckBoxHpActiveAllActionPerformed

    private void jCheckBoxLimitDisableActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLimitDisableActionPerformed
        // Mirrors the box into the metric's limit override. This listener reacts to ActionEvent,
        // which setSelected in updateValues does not raise, so refreshing the box from code never
        // lands here.
        tsxInfo.getTsxMetric().setLimitOverride(jCheckBoxLimitDisable.isSelected());
    }//GEN-LAST:event_jCheckBoxLimitDisableActionPerformed

    private void tristateCheckBoxLensActiveAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tristateCheckBoxLensActiveAllActionPerformed
        // Uses the same mapping as the height/pitch box: only SELECTED gives true. One value goes
        // to focus, iris and zoom together. The individual boxes and rail enablement follow only
        // when update later runs for the metric.
        boolean state = (tristateCheckBoxLensActiveAll.getState() != TristateState.DESELECTED) && (tristateCheckBoxLensActiveAll.getState() != TristateState.INDETERMINATE);
        tsxInfo.getTsxMetric().setFocusActive(state);
        tsxInfo.getTsxMetric().setIrisActive(state);
        tsxInfo.getTsxMetric().setZoomActive(state);
    }//GEN-LAST:event_tristateCheckBoxLensActiveAllActionPerformed

    private void tristateCheckBox3dActiveAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_tristateCheckBox3dActiveAllActionPerformed
        // The same rule applies to the 3D pair: convergence and interaxial receive one shared
        // active state.
        boolean state = (tristateCheckBox3dActiveAll.getState() != TristateState.DESELECTED) && (tristateCheckBox3dActiveAll.getState() != TristateState.INDETERMINATE);
        tsxInfo.getTsxMetric().setConvergenceActive(state);
        tsxInfo.getTsxMetric().setInteraxialActive(state);
    }//GEN-LAST:event_tristateCheckBox3dActiveAllActionPerformed

    private void railControlPropChange(PropertyChangeEvent evt) {
        // A rail can also raise other property changes, such as the enabled change Swing fires
        // from setEnabled. Only valueChange, compared ignoring case, leads to a write.
        if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
            // While updateValues is setting the rails one after another, any valueChange event
            // stops here. Otherwise writing all five rails back mid-refresh would send the metric
            // the not-yet-updated rail values and overwrite the new ones.
            if (updateDisabled) {
                return;
            }
            // All five rails are read and written, not only the one that moved, so the metric
            // always receives a complete snapshot of the panel.
            Integer focus = focusRailControl.getValue();
            Integer iris = irisRailControl.getValue();
            Integer zoom = zoomRailControl.getValue();
            Integer convergence = convergenceDistRailControl.getValue();
            Integer interaxial = interaxialRailControl.getValue();
            // When there is no metric object, nothing is written and the rail positions stay local
            // to the panel.
            if (tsxInfo.getTsxMetric() != null) {
                tsxInfo.getTsxMetric().setFocusValue(focus);
                tsxInfo.getTsxMetric().setIrisValue(iris);
                tsxInfo.getTsxMetric().setZoomValue(zoom);
                tsxInfo.getTsxMetric().setConvergenceValue(convergence);
                tsxInfo.getTsxMetric().setInteraxialValue(interaxial);
            }
        }
    }
    //</editor-fold>

    private void initValues() {
        // Every axis starts with default 0 and range 0..65535. initComponents then applies the min
        // and max pairs to the matching rails.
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
     * Method to get currently set tsx datatype.
     * @return TSX datatype displayed in this panel
     */
    public TsxInfoCollection getTsxInfo() {
        // Returns null until the first setTsxInfo call.
        return tsxInfo;
    }

    /**
     * Method to set tsx datatype to be displayed in this panel
     * @param tsxInfo new TSX datatype to be displayed
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // An equal collection leads to no re-registration and no refresh. Because equals is called
        // on the argument, a null argument throws NullPointerException here.
        if (tsxInfo.equals(this.tsxInfo)) {
            // method ends here if tsxInfo is equal to current tsxInfo
            return;
        }
        // delete observer from observables
        if (this.tsxInfo != null) {
            // Unhooks the panel from the previous collection's motor and metric, so their later
            // notifications no longer refresh it.
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
        }
        // add new observer
        tsxInfo.getTsxMotor().addObserver(this);
        // Registered on both the motor (for the height/pitch box) and the metric (for rails, boxes
        // and labels). update() tells the two apart by their type.
        tsxInfo.getTsxMetric().addObserver(this);
        // set tsx info variable
        this.tsxInfo = tsxInfo;
        // update displayed values
        updateValues();
        // The widgets are refreshed directly rather than through update(). This works even while
        // the panel is hidden, where update() would return early.
        activateLensControls();
        activate3dControls();
        updateTristateLens();
        updateTristate3d();
    }

    /** forces an update of the displayed values. */
    public void updateValues() {
        // The guard is raised for the whole refresh. Each setValue and setSelected call below can
        // trigger the panel's own rail and check box listeners, and those return at once while the
        // guard is set.
        updateDisabled = true;
        // updating values
        focusRailControl.setValue(tsxInfo.getTsxMetric().getFocusValue());
        irisRailControl.setValue(tsxInfo.getTsxMetric().getIrisValue());
        zoomRailControl.setValue(tsxInfo.getTsxMetric().getZoomValue());
        convergenceDistRailControl.setValue(tsxInfo.getTsxMetric().getConvergenceValue());
        interaxialRailControl.setValue(tsxInfo.getTsxMetric().getInteraxialValue());
        jLabelLensFocusUnit.setText(tsxInfo.getTsxMetric().getFocusMetric().toString(3, 2));
        jLabelLensIrisUnit.setText(tsxInfo.getTsxMetric().getIrisMetric().toIrisString());
        jLabelLensZoomUnit.setText(tsxInfo.getTsxMetric().getZoomMetric().toString(3, 2));
        jLabel3dConvergenceUnit.setText(tsxInfo.getTsxMetric().getConvergenceMetric().toString(3, 2));
        jLabel3dBaselineUnit.setText(tsxInfo.getTsxMetric().getInteraxialMetric().toString(3, 2));
        // setSelected fires itemStateChanged only when the state actually changes. Any such call
        // stops in checkBoxActiveChanged because of the guard.
        jCheckBoxFocusActive.setSelected(tsxInfo.getTsxMetric().isFocusActive());
        jCheckBoxIrisActive.setSelected(tsxInfo.getTsxMetric().isIrisActive());
        jCheckBoxZoomActive.setSelected(tsxInfo.getTsxMetric().isZoomActive());
        jCheckBoxInteraxialActive.setSelected(tsxInfo.getTsxMetric().isInteraxialActive());
        jCheckBoxConvergenceActive.setSelected(tsxInfo.getTsxMetric().isConvergenceActive());
        jCheckBoxLimitDisable.setSelected(tsxInfo.getTsxMetric().isLimitOverride());
        // Enablement and group boxes are not touched here. Inside this class, each caller follows
        // up with the activate and updateTristate methods itself.
        updateDisabled = false;
    }

    /**
     * A rail can be edited only while its axis is active in the metric. An inactive axis greys its
     * rail out but leaves its value shown.
     */
    private void activateLensControls() {
        focusRailControl.setEnabled(tsxInfo.getTsxMetric().isFocusActive());
        irisRailControl.setEnabled(tsxInfo.getTsxMetric().isIrisActive());
        zoomRailControl.setEnabled(tsxInfo.getTsxMetric().isZoomActive());
    }

    /**
     * The same rule as the lens rails applies, this time for the convergence and interaxial flags.
     */
    private void activate3dControls() {
        convergenceDistRailControl.setEnabled(tsxInfo.getTsxMetric().isConvergenceActive());
        interaxialRailControl.setEnabled(tsxInfo.getTsxMetric().isInteraxialActive());
    }

    /**
     * Gives a three-way summary of the lens axes: all active means selected, none active means
     * deselected, and any mix means indeterminate. For example, focus and iris active with zoom
     * off gives selected false and deselected false, so the box goes indeterminate.
     */
    private void updateTristateLens() {
        boolean selected = tsxInfo.getTsxMetric().isFocusActive() && tsxInfo.getTsxMetric().isIrisActive() && tsxInfo.getTsxMetric().isZoomActive();
        boolean deselected = !tsxInfo.getTsxMetric().isFocusActive() && !tsxInfo.getTsxMetric().isIrisActive() && !tsxInfo.getTsxMetric().isZoomActive();
        if (!selected && !deselected) {
            tristateCheckBoxLensActiveAll.setIndeterminate();
        } else {
            tristateCheckBoxLensActiveAll.setSelected(selected);
        }
    }

    /**
     * The same rule applies to the two 3D axes. With convergence on and interaxial off, the box
     * becomes indeterminate.
     */
    private void updateTristate3d() {
        boolean selected = tsxInfo.getTsxMetric().isConvergenceActive() && tsxInfo.getTsxMetric().isInteraxialActive();
        boolean deselected = !tsxInfo.getTsxMetric().isConvergenceActive() && !tsxInfo.getTsxMetric().isInteraxialActive();
        if (!selected && !deselected) {
            tristateCheckBox3dActiveAll.setIndeterminate();
        } else {
            tristateCheckBox3dActiveAll.setSelected(selected);
        }
    }

    /**
     * The motor state is a plain boolean, so from here this box is only set selected or
     * deselected, never indeterminate.
     */
    private void updateTristateHp() {
        boolean selected = tsxInfo.getTsxMotor().isHpActive();
        tristateCheckBoxHpActiveAll.setSelected(selected);
    }

    /** Method called on notification from Observable object known objects */
    @Override
    public void update(Observable observable, Object arg) {
        // Notifications are dropped while the panel is hidden or in the middle of an update. The
        // onShow task catches up through updateAll, and updateDisabled keeps changes the panel is
        // pushing itself from bouncing straight back into the widgets.
        if (updateDisabled || !isVisible()) {
            return;
        }
        // A metric change refreshes everything the metric drives, while a motor change refreshes
        // only the height/pitch box. Any other observable is ignored.
        if (observable instanceof TsxMetricControl) {
            updateValues();
            activateLensControls();
            activate3dControls();
            updateTristateLens();
            updateTristate3d();
        } else if (observable instanceof TsxMotorControl && tsxInfo != null) {
            updateTristateHp();
        }
    }

    /** Forces an update of all values contained in observable objects */
    private void updateAll() {
        // Routes through update() so the same hidden and busy checks apply. Passing the metric and
        // then the motor selects each branch of update in turn.
        if (tsxInfo != null) {
            update(tsxInfo.getTsxMetric(), null);
            update(tsxInfo.getTsxMotor(), null);
        }
    }

    /**
     * Switches off both motor overrides. In this class, this is the only place the CV/IO flag is
     * set, and it has no widget on the panel.
     */
    private void disableTrackingOverride() {
        if (tsxInfo != null) {
            tsxInfo.getTsxMotor().setHpActive(false);
            tsxInfo.getTsxMotor().setCvIoActive(false);
        }
    }
// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JToggleButton autocvdbtn;
    private javax.swing.JLabel autodelayLabel;
    /**
     * Read by the auto-move thread on each pass to get its delay in 100 ms units.
     */
    private javax.swing.JSpinner autodelaySpinner;
    /**
     * The auto toggles are read only by the auto-move thread. A selected toggle makes its rail
     * bounce between 0 and 65535.
     */
    private javax.swing.JToggleButton autofocusbtn;
    private javax.swing.JToggleButton autoiaxbtn;
    private javax.swing.JToggleButton autoirisbtn;
    private javax.swing.JToggleButton autozoombtn;
    /**
     * Rails are written by updateValues, read by railControlPropChange, enabled by the activate
     * methods and, in developer mode, moved by the auto-move thread.
     */
    private com.j3d.gui.components.RailControl convergenceDistRailControl;
    private com.j3d.gui.components.RailControl focusRailControl;
    private com.j3d.gui.components.RailControl interaxialRailControl;
    private com.j3d.gui.components.RailControl irisRailControl;
    /**
     * Per-axis active boxes. They are written from the metric in updateValues and read back into
     * the metric by checkBoxActiveChanged.
     */
    private javax.swing.JCheckBox jCheckBoxConvergenceActive;
    private javax.swing.JCheckBox jCheckBoxFocusActive;
    private javax.swing.JCheckBox jCheckBoxInteraxialActive;
    private javax.swing.JCheckBox jCheckBoxIrisActive;
    private javax.swing.JCheckBox jCheckBoxLimitDisable;
    private javax.swing.JCheckBox jCheckBoxZoomActive;
    /**
     * Unit labels show the metric's formatted values, which updateValues writes.
     */
    private javax.swing.JLabel jLabel3dBaselineUnit;
    private javax.swing.JLabel jLabel3dConvergenceUnit;
    private javax.swing.JLabel jLabelLensFocusFar;
    private javax.swing.JLabel jLabelLensFocusNear;
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JLabel jLabelLensZoomUnit;
    private javax.swing.JPanel jPanelOptions;
    private javax.swing.JPanel jPanelShoot;
    private javax.swing.JPanel jPanelSpace;
    /**
     * Group boxes: the lens and 3D boxes summarize the metric's active flags, while the
     * height/pitch box reflects the motor.
     */
    private TristateCheckBox tristateCheckBox3dActiveAll;
    private TristateCheckBox tristateCheckBoxHpActiveAll;
    private TristateCheckBox tristateCheckBoxLensActiveAll;
    private com.j3d.gui.components.RailControl zoomRailControl;
    // End of variables declaration//GEN-END:variables
}
