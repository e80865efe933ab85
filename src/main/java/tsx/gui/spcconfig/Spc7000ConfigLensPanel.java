/*
 * Builds a Swing panel that shows and edits the lens settings held in a TsxInfoCollection: the
 * lens choice, the LUT package, per-axis motor directions and range limits, lens data, the lens
 * motor config source and the motor physical types. addObservers and a chain property listener
 * refresh the widgets through updateParameterPage, updateMuxDemux and updateLensComboModel, which
 * copy proc, demux and MDR motor params into them. Widget handlers write back into those same
 * param objects, and several also start a configuration upload. The inner LimitSpinnerModel stores
 * raw positions but shows lookup-table values, and two lock flags stop the limit spinners from
 * echoing writes. setTsxInfo must run before any handler, because nearly every method reads
 * getTsxInfo().
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;
import com.j3d.spc.Spc7kMetadataLookupTable;

import helpers.LensParameterSettings;
import helpers.Mrcu;
import helpers.StaticLensConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

import panels.LensParameterAutoConfigPanel;

import zennotra.tb2basics.GlobalSettings;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;

/**
 * Lens parameter panel.
 */
public class Spc7000ConfigLensPanel extends AbstractConfigPanel {

    private static final SpinnerModelFactory SPINNER_FIX_2U_10 = new SpinnerNumberModelFactory(0.0, 0.0, 655.35, 0.05);
    private static final SpinnerModelFactory SPINNER_65535 = new SpinnerNumberModelFactory(0, 0, 65535, 5);
    /**
     * File extension for lens parameter files. It drives the chooser filter and is appended to
     * save names that lack it. The load path also requires it, and that check is case-sensitive.
     */
    private static final String LENS_PARAMS_EXTENSION = ".lpf";

	
    /**
     * Motor-control enabled state captured just before the auto config window opens; the window's
     * closing handler restores it from here.
     */
    private boolean autoConfigMotorControlEnable;
    /**
     * Helper used to apply static presets and loaded files, to keep the active lens param config
     * index, and to poll the rig device model. setTsxInfo hands it the packet manager.
     */
    private Mrcu mrcu;
    /**
     * Created lazily by ensureFileChooser and shared by save and load, so the directory last
     * browsed carries over between the two dialogs.
     */
    private JFileChooser jfc;
    /**
     * Source of the preset motor params written into the chain's MDR motor params array when combo
     * indices 3 to 6 are picked.
     */
    private StaticLensConfig staticLensConfig;
    /**
     * Content of the auto config window; its close() is called when that window is closed.
     */
    private LensParameterAutoConfigPanel lensConfigPanel;
    /**
     * Non-null only while the auto config window is open. createAndShowAutoLensConfig opens
     * nothing while it is set, and the window's closing handler clears it.
     */
    private JFrame lensConfigFrame;

    /** Creates new form Spc7000ConfigLensPanel */
    public Spc7000ConfigLensPanel() {
        // Widgets are built first because the lines below already touch lutLabel and
        // lutSelectComboBox.
        initComponents();

        // Both helpers exist from construction on, but mrcu has no packet manager until setTsxInfo
        // runs, so it cannot poll the rig before then.
        mrcu = new Mrcu();
        staticLensConfig = new StaticLensConfig();

        // The LUT package row is hidden when the global setting is off. getComboSelections later
        // only enables or disables it, so it stays hidden.
        if (false == GlobalSettings.isShowLutPackage()) {
            lutLabel.setVisible(false);
            lutSelectComboBox.setVisible(false);
        }
    }

    private void translateMrcu() {
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Each axis has one group holding its 512 and 256 radio buttons, so at most one physical
        // type per axis shows as selected.
        typeFocusButtonGroup = new javax.swing.ButtonGroup();
        typeIrisButtonGroup = new javax.swing.ButtonGroup();
        typeZoomButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        col1Panel = new javax.swing.JPanel();
        riglensPanel = new javax.swing.JPanel();
        lensCombo = new javax.swing.JComboBox<>();
        lensLabel = new javax.swing.JLabel();
        lutSelectComboBox = new javax.swing.JComboBox<>();
        lutLabel = new javax.swing.JLabel();
        motorDirPanel = new javax.swing.JPanel();
        // Six toggles, a left and a right one per axis; their selected states become bits 1 and 2
        // of that axis's flag word in setMotorDirections.
        jToggleButtonLensMo_DirnsZL = new javax.swing.JToggleButton();
        jToggleButtonLensMo_DirnsZR = new javax.swing.JToggleButton();
        jToggleButtonLensMo_DirnsIL = new javax.swing.JToggleButton();
        jToggleButtonLensMo_DirnsIR = new javax.swing.JToggleButton();
        jToggleButtonLensMo_DirnsFL = new javax.swing.JToggleButton();
        jToggleButtonLensMo_DirnsFR = new javax.swing.JToggleButton();
        jLabelLensMo_DirnsZL = new javax.swing.JLabel();
        jLabelLensMo_DirnsZR = new javax.swing.JLabel();
        jLabelLensMo_DirnsIL = new javax.swing.JLabel();
        jLabelLensMo_DirnsIR = new javax.swing.JLabel();
        jLabelLensMo_DirnsFL = new javax.swing.JLabel();
        jLabelLensMo_DirnsFR = new javax.swing.JLabel();
        lensLimitsPanel = new javax.swing.JPanel();
        // Each min and max spinner gets a LimitSpinnerModel below, which replaces the default
        // number model.
        focusMinSpinner = new javax.swing.JSpinner();
        irisMinSpinner = new javax.swing.JSpinner();
        zoomMinSpinner = new javax.swing.JSpinner();
        focusSpacerLabel = new javax.swing.JLabel();
        irisSpacerLabel = new javax.swing.JLabel();
        zoomSpacerLabel = new javax.swing.JLabel();
        focusMaxSpinner = new javax.swing.JSpinner();
        irisMaxSpinner = new javax.swing.JSpinner();
        zoomMaxSpinner = new javax.swing.JSpinner();
        focusUnitLabel = new javax.swing.JLabel();
        irisUnitLabel = new javax.swing.JLabel();
        zoomUnitLabel = new javax.swing.JLabel();
        focusLimitLabel = new javax.swing.JLabel();
        irisLimitLabel = new javax.swing.JLabel();
        zoomLimitLabel = new javax.swing.JLabel();
        focusResetButton = new javax.swing.JButton();
        irisResetButton = new javax.swing.JButton();
        zoomResetButton = new javax.swing.JButton();
        col2Panel = new javax.swing.JPanel();
        lensinfoPanel = new javax.swing.JPanel();
        jLabelValueShortName = new javax.swing.JLabel();
        jLabelValueManufacturer = new javax.swing.JLabel();
        jLabelValueLensName = new javax.swing.JLabel();
        jLabelValueMinZoom = new javax.swing.JLabel();
        jLabelValueMaxZoom = new javax.swing.JLabel();
        jLabelValueMinIris = new javax.swing.JLabel();
        jLabelValueMinFocus = new javax.swing.JLabel();
        jLabelValueLength = new javax.swing.JLabel();
        jLabelValueDiameter = new javax.swing.JLabel();
        jLabelValueWeight = new javax.swing.JLabel();
        jLabelValueNodalPoint = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescShortName = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescManufacturer = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescLensName = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescMinZoom = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescMaxZoom = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescMinIris = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescMinFocus = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescLength = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescDiameter = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescWeight = new javax.swing.JLabel();
        javax.swing.JLabel jLabelDescNodalPoint = new javax.swing.JLabel();
        col3Panel = new javax.swing.JPanel();
        lensParamsPanel = new javax.swing.JPanel();
        // Selects the lens param config source; its selected index is the very number kept in the
        // demux params as ACTIVE_LENS_PARAMS_CONFIG.
        lensConfigComboBox = new javax.swing.JComboBox<>();
        lensAutoConfigButton = new javax.swing.JButton();
        lensConfigSaveFileButton = new javax.swing.JButton();
        lensConfigLoadFileButton = new javax.swing.JButton();
        motorTypePanel = new javax.swing.JPanel();
        typeFocusLabel = new javax.swing.JLabel();
        typeIrisLabel = new javax.swing.JLabel();
        typeZoomLabel = new javax.swing.JLabel();
        type512Label = new javax.swing.JLabel();
        type256Label = new javax.swing.JLabel();
        typeFocus512RadioButton = new javax.swing.JRadioButton();
        typeFocus256RadioButton = new javax.swing.JRadioButton();
        typeIris512RadioButton = new javax.swing.JRadioButton();
        typeIris256RadioButton = new javax.swing.JRadioButton();
        typeZoom512RadioButton = new javax.swing.JRadioButton();
        typeZoom256RadioButton = new javax.swing.JRadioButton();

        // The panel holds a single mainPanel with three columns left to right: basic settings,
        // directions and limits; lens information; motor config source and motor types.
        setLayout(new java.awt.GridBagLayout());

        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.LINE_AXIS));

        col1Panel.setLayout(new javax.swing.BoxLayout(col1Panel, javax.swing.BoxLayout.PAGE_AXIS));

        riglensPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Basic Settings"));
        riglensPanel.setLayout(new java.awt.GridBagLayout());

        // Single placeholder entry; updateLensComboModel replaces the model with the chain's lens
        // names once setTsxInfo or addObservers runs.
        lensCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"-"}));
        lensCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensComboActionPerformed(evt);
            }
        });
        // Each component gets a fresh constraints object assigned to this variable before it is
        // added, so settings made for one component do not carry over to the next.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        riglensPanel.add(lensCombo, gridBagConstraints);

        lensLabel.setText("Lens");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        riglensPanel.add(lensLabel, gridBagConstraints);

        // The combo index equals the LUT package value: lutSelectComboBoxActionPerformed writes
        // 0.0 for index 0 and 1.0 for index 1, and getComboSelections maps them back.
        lutSelectComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"LUT PACKAGE A", "LUT PACKAGE B"}));
        lutSelectComboBox.setToolTipText("<html>On a <b>\u03BCSpc</b> you can select two different LUT Packages <br>\nThis only affects the lens matching and tracking LUTs</html>");
        lutSelectComboBox.setPreferredSize(new java.awt.Dimension(131, 20));
        lutSelectComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutSelectComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        riglensPanel.add(lutSelectComboBox, gridBagConstraints);

        lutLabel.setText("LUT");
        lutLabel.setToolTipText("On a \u03BCSpc you can select two different LUT Packages; This only affects the lens matching and tracking LUTs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        riglensPanel.add(lutLabel, gridBagConstraints);

        col1Panel.add(riglensPanel);

        motorDirPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Motor Dir."));
        motorDirPanel.setLayout(new java.awt.GridBagLayout());

        // Unselected shows a left arrow and selected a right arrow; the selected state is the bit
        // that setMotorDirections writes. Both toggles of an axis share one handler, which
        // rebuilds the flag word from the two buttons.
        jToggleButtonLensMo_DirnsZL.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsZL.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsZL.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsZL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Rows in this panel are focus at gridy 0, iris at 1 and zoom at 2. Left toggles sit in
        // column 0 and right toggles in column 2, each followed by its label.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsZL, gridBagConstraints);

        jToggleButtonLensMo_DirnsZR.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsZR.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsZR.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsZR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(1, 6, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsZR, gridBagConstraints);

        jToggleButtonLensMo_DirnsIL.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsIL.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsIL.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsIL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsIL, gridBagConstraints);

        jToggleButtonLensMo_DirnsIR.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsIR.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsIR.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsIR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 6, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsIR, gridBagConstraints);

        jToggleButtonLensMo_DirnsFL.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsFL.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsFL.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsFL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsFL, gridBagConstraints);

        jToggleButtonLensMo_DirnsFR.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonLensMo_DirnsFR.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonLensMo_DirnsFR.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonLensMo_DirnsFR.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusDirActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(1, 6, 1, 1);
        motorDirPanel.add(jToggleButtonLensMo_DirnsFR, gridBagConstraints);

        jLabelLensMo_DirnsZL.setText("Zoom Left");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsZL, gridBagConstraints);

        jLabelLensMo_DirnsZR.setText("Zoom Right");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsZR, gridBagConstraints);

        jLabelLensMo_DirnsIL.setText("Iris Left");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsIL, gridBagConstraints);

        jLabelLensMo_DirnsIR.setText("Iris Right");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsIR, gridBagConstraints);

        jLabelLensMo_DirnsFL.setText("Focus Left");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsFL, gridBagConstraints);

        jLabelLensMo_DirnsFR.setText("Focus Right");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        motorDirPanel.add(jLabelLensMo_DirnsFR, gridBagConstraints);

        col1Panel.add(motorDirPanel);

        // Each axis row reads Reset, min spinner, dash, max spinner, unit and axis name across
        // columns 0 to 5. No gridy is set, so within each column the rows follow the order of
        // adding: focus, then iris, then zoom.
        lensLimitsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Limits"));
        lensLimitsPanel.setLayout(new java.awt.GridBagLayout());

        // false marks a min spinner, which starts at raw position 0. The max spinners below pass
        // true and start at 65535, the same full range that resetLimits writes.
        focusMinSpinner.setModel(new LimitSpinnerModel(false));
        // The min and max spinners of an axis share one listener, so a change to either one
        // re-reads, clamps and rewrites both limits through setLimits.
        focusMinSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                focusLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        lensLimitsPanel.add(focusMinSpinner, gridBagConstraints);

        irisMinSpinner.setModel(new LimitSpinnerModel(false));
        irisMinSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                irisLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        lensLimitsPanel.add(irisMinSpinner, gridBagConstraints);

        zoomMinSpinner.setModel(new LimitSpinnerModel(false));
        zoomMinSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        lensLimitsPanel.add(zoomMinSpinner, gridBagConstraints);

        focusSpacerLabel.setText("-");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(focusSpacerLabel, gridBagConstraints);

        irisSpacerLabel.setText("-");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(irisSpacerLabel, gridBagConstraints);

        zoomSpacerLabel.setText("-");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(zoomSpacerLabel, gridBagConstraints);

        focusMaxSpinner.setModel(new LimitSpinnerModel(true));
        focusMaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                focusLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        lensLimitsPanel.add(focusMaxSpinner, gridBagConstraints);

        irisMaxSpinner.setModel(new LimitSpinnerModel(true));
        irisMaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                irisLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        lensLimitsPanel.add(irisMaxSpinner, gridBagConstraints);

        zoomMaxSpinner.setModel(new LimitSpinnerModel(true));
        zoomMaxSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                zoomLimitChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        lensLimitsPanel.add(zoomMaxSpinner, gridBagConstraints);

        focusUnitLabel.setText("[ft]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(focusUnitLabel, gridBagConstraints);

        irisUnitLabel.setText("[T]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(irisUnitLabel, gridBagConstraints);

        zoomUnitLabel.setText("[mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(zoomUnitLabel, gridBagConstraints);

        focusLimitLabel.setText("Focus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(focusLimitLabel, gridBagConstraints);

        irisLimitLabel.setText("Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(irisLimitLabel, gridBagConstraints);

        zoomLimitLabel.setText("Zoom");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 3, 1, 1);
        lensLimitsPanel.add(zoomLimitLabel, gridBagConstraints);

        // Reset returns the axis to the full raw range 0 to 65535 through resetLimits, whatever
        // the spinners show.
        focusResetButton.setText("Reset");
        focusResetButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        focusResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusResetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensLimitsPanel.add(focusResetButton, gridBagConstraints);

        irisResetButton.setText("Reset");
        irisResetButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        irisResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisResetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensLimitsPanel.add(irisResetButton, gridBagConstraints);

        zoomResetButton.setText("Reset");
        zoomResetButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        zoomResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomResetButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensLimitsPanel.add(zoomResetButton, gridBagConstraints);

        col1Panel.add(lensLimitsPanel);

        mainPanel.add(col1Panel);

        col2Panel.setLayout(new javax.swing.BoxLayout(col2Panel, javax.swing.BoxLayout.PAGE_AXIS));

        // Value labels sit in column 0 and their descriptions in column 1, with one row per lens
        // info field from short name down to nodal point.
        lensinfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Information"));
        lensinfoPanel.setLayout(new java.awt.GridBagLayout());

        // Value labels start as UNKNOWN and are rewritten by getLensInformation. They are opaque
        // so the light gray background actually paints.
        jLabelValueShortName.setBackground(java.awt.Color.lightGray);
        jLabelValueShortName.setText("UNKNOWN");
        jLabelValueShortName.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueShortName.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueShortName, gridBagConstraints);

        jLabelValueManufacturer.setBackground(java.awt.Color.lightGray);
        jLabelValueManufacturer.setText("UNKNOWN");
        jLabelValueManufacturer.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueManufacturer.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueManufacturer, gridBagConstraints);

        jLabelValueLensName.setBackground(java.awt.Color.lightGray);
        jLabelValueLensName.setText("UNKNOWN");
        jLabelValueLensName.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueLensName.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueLensName, gridBagConstraints);

        jLabelValueMinZoom.setBackground(java.awt.Color.lightGray);
        jLabelValueMinZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueMinZoom.setText("UNKNOWN");
        jLabelValueMinZoom.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueMinZoom.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueMinZoom, gridBagConstraints);

        jLabelValueMaxZoom.setBackground(java.awt.Color.lightGray);
        jLabelValueMaxZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueMaxZoom.setText("UNKNOWN");
        jLabelValueMaxZoom.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueMaxZoom.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueMaxZoom, gridBagConstraints);

        jLabelValueMinIris.setBackground(java.awt.Color.lightGray);
        jLabelValueMinIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueMinIris.setText("UNKNOWN");
        jLabelValueMinIris.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueMinIris.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueMinIris, gridBagConstraints);

        jLabelValueMinFocus.setBackground(java.awt.Color.lightGray);
        jLabelValueMinFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueMinFocus.setText("UNKNOWN");
        jLabelValueMinFocus.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueMinFocus.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueMinFocus, gridBagConstraints);

        jLabelValueLength.setBackground(java.awt.Color.lightGray);
        jLabelValueLength.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueLength.setText("UNKNOWN");
        jLabelValueLength.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueLength.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueLength, gridBagConstraints);

        jLabelValueDiameter.setBackground(java.awt.Color.lightGray);
        jLabelValueDiameter.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueDiameter.setText("UNKNOWN");
        jLabelValueDiameter.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueDiameter.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueDiameter, gridBagConstraints);

        jLabelValueWeight.setBackground(java.awt.Color.lightGray);
        jLabelValueWeight.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueWeight.setText("UNKNOWN");
        jLabelValueWeight.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueWeight.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueWeight, gridBagConstraints);

        jLabelValueNodalPoint.setBackground(java.awt.Color.lightGray);
        jLabelValueNodalPoint.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelValueNodalPoint.setText("UNKNOWN");
        jLabelValueNodalPoint.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jLabelValueNodalPoint.setOpaque(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelValueNodalPoint, gridBagConstraints);

        jLabelDescShortName.setText("Short name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescShortName, gridBagConstraints);

        jLabelDescManufacturer.setText("Manufacturer");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescManufacturer, gridBagConstraints);

        jLabelDescLensName.setText("Lens name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescLensName, gridBagConstraints);

        jLabelDescMinZoom.setText("Min Zoom [mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescMinZoom, gridBagConstraints);

        jLabelDescMaxZoom.setText("Max Zoom [mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescMaxZoom, gridBagConstraints);

        jLabelDescMinIris.setText("Min Iris [T]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescMinIris, gridBagConstraints);

        jLabelDescMinFocus.setText("Min Focus [ft]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescMinFocus, gridBagConstraints);

        jLabelDescLength.setText("Length [mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescLength, gridBagConstraints);

        jLabelDescDiameter.setText("Diameter [mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescDiameter, gridBagConstraints);

        jLabelDescWeight.setText("Weight [kg]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescWeight, gridBagConstraints);

        jLabelDescNodalPoint.setText("Nodal Point [mm]");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensinfoPanel.add(jLabelDescNodalPoint, gridBagConstraints);

        col2Panel.add(lensinfoPanel);

        mainPanel.add(col2Panel);

        col3Panel.setLayout(new javax.swing.BoxLayout(col3Panel, javax.swing.BoxLayout.PAGE_AXIS));

        lensParamsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Motor settings"));

        // Index order matters: 0 unknown, 1 auto config, 2 custom file, and 3 to 6 the static
        // presets. lensConfigComboBoxActionPerformed, enableLensParamButtons, updateMuxDemux and
        // the save handler all rely on these positions.
        lensConfigComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Unknown", "Auto config", "Custom file", "Mini zoom lens", "B4 zoom lens", "PL zoom lens", "PL prime lens"}));
        lensConfigComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigComboBoxActionPerformed(evt);
            }
        });

        lensAutoConfigButton.setText("start auto config");
        lensAutoConfigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensAutoConfigButtonActionPerformed(evt);
            }
        });

        lensConfigSaveFileButton.setText("save to file");
        lensConfigSaveFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigSaveFileButtonActionPerformed(evt);
            }
        });

        lensConfigLoadFileButton.setText("load from file");
        lensConfigLoadFileButton.setToolTipText("");
        lensConfigLoadFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensConfigLoadFileButtonActionPerformed(evt);
            }
        });

        // All four controls share one column that starts at 123 wide and stretches. Vertically
        // they stack as combo, auto config, save and load, with related spacing between them.
        javax.swing.GroupLayout lensParamsPanelLayout = new javax.swing.GroupLayout(lensParamsPanel);
        lensParamsPanel.setLayout(lensParamsPanelLayout);
        lensParamsPanelLayout.setHorizontalGroup(
            lensParamsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lensParamsPanelLayout.createSequentialGroup()
                .addGroup(lensParamsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, lensParamsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lensAutoConfigButton, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
                    .addGroup(lensParamsPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(lensConfigComboBox, 0, 123, Short.MAX_VALUE))
                    .addGroup(lensParamsPanelLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addComponent(lensConfigSaveFileButton, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
                    .addGroup(lensParamsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lensConfigLoadFileButton, javax.swing.GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)))
                .addContainerGap())
        );
        lensParamsPanelLayout.setVerticalGroup(
            lensParamsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(lensParamsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lensConfigComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lensAutoConfigButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lensConfigSaveFileButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lensConfigLoadFileButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        col3Panel.add(lensParamsPanel);

        motorTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Motor Types"));
        motorTypePanel.setPreferredSize(new java.awt.Dimension(155, 130));
        motorTypePanel.setLayout(new java.awt.GridBagLayout());

        typeFocusLabel.setText("Focus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        motorTypePanel.add(typeFocusLabel, gridBagConstraints);

        typeIrisLabel.setText("Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        motorTypePanel.add(typeIrisLabel, gridBagConstraints);

        typeZoomLabel.setText("Zoom");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        motorTypePanel.add(typeZoomLabel, gridBagConstraints);

        type512Label.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/heden512.png"))); // NOI18N
        type512Label.setToolTipText("Hedén motor with black cap.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        motorTypePanel.add(type512Label, gridBagConstraints);

        type256Label.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/heden256.png"))); // NOI18N
        type256Label.setToolTipText("Hedén motor with blue cap. Has the ability to drive faster.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        motorTypePanel.add(type256Label, gridBagConstraints);

        typeFocusButtonGroup.add(typeFocus512RadioButton);
        // Selection is acted on per mouse click. The handler writes the physical types of all
        // three axes, not just the clicked one, and then uploads.
        typeFocus512RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        motorTypePanel.add(typeFocus512RadioButton, gridBagConstraints);

        typeFocusButtonGroup.add(typeFocus256RadioButton);
        typeFocus256RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        motorTypePanel.add(typeFocus256RadioButton, gridBagConstraints);

        typeIrisButtonGroup.add(typeIris512RadioButton);
        typeIris512RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        motorTypePanel.add(typeIris512RadioButton, gridBagConstraints);

        typeIrisButtonGroup.add(typeIris256RadioButton);
        typeIris256RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        motorTypePanel.add(typeIris256RadioButton, gridBagConstraints);

        typeZoomButtonGroup.add(typeZoom512RadioButton);
        typeZoom512RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        motorTypePanel.add(typeZoom512RadioButton, gridBagConstraints);

        typeZoomButtonGroup.add(typeZoom256RadioButton);
        typeZoom256RadioButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                setMotorPhysicalTypes(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        motorTypePanel.add(typeZoom256RadioButton, gridBagConstraints);

        col3Panel.add(motorTypePanel);

        mainPanel.add(col3Panel);

        // Default constraints place mainPanel in the single cell of this panel's GridBagLayout
        // without stretching it.
        add(mainPanel, new java.awt.GridBagConstraints());
    }

    /**
     * The three axis handlers ignore the event and pass their axis key with its left and right
     * toggles, so the flag word always reflects both buttons.
     */
    private void focusDirActionPerformed(ActionEvent evt) {
        setMotorDirections(Spc7000Config.LENS_GROUP_FOCUS, jToggleButtonLensMo_DirnsFL, jToggleButtonLensMo_DirnsFR);
    }

    private void irisDirActionPerformed(ActionEvent evt) {
        setMotorDirections(Spc7000Config.LENS_GROUP_IRIS, jToggleButtonLensMo_DirnsIL, jToggleButtonLensMo_DirnsIR);
    }

    private void zoomDirActionPerformed(ActionEvent evt) {
        setMotorDirections(Spc7000Config.LENS_GROUP_ZOOM, jToggleButtonLensMo_DirnsZL, jToggleButtonLensMo_DirnsZR);
    }

    private void lensComboActionPerformed(ActionEvent evt) {
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();
        int newLens = lensCombo.getSelectedIndex();
        // The stored index is a double in the proc params and is truncated to int for the
        // comparison.
        int oldLens = (int) procParams.getValue(Spc7000Config.LENSINDEX);
        // Returning on equal values keeps programmatic setSelectedIndex calls, as in
        // getComboSelections, from rewriting the param or starting a lens info download.
        if (oldLens == newLens) return;

        // The new index is stored even when offline; the lens info download is queued only while
        // the packet manager reports a connection.
        procParams.setValue(Spc7000Config.LENSINDEX, newLens);
        if (getTsxInfo().getPacketManager().isConnected()) {
            // The worker is filled by createLensInfoDownload for the chosen index before execute
            // starts it.
            SpcLoadSwingWorker load = getTsxInfo().createSpcLoadSwingWorker();
            getTsxInfo().getSpc7kChain().createLensInfoDownload(load, newLens);
            load.execute();
        }
    }

    private void lensConfigComboBoxActionPerformed(ActionEvent evt) {

        // Runs on user picks and also on programmatic setSelectedIndex calls from updateMuxDemux,
        // the save handler and the rig-change path below.
        int selection = lensConfigComboBox.getSelectedIndex();
        
        // Work is done only when the pick differs from the config stored in the demux params; a
        // repeat pick just refreshes the buttons. Example: stored 2.0 with selection 2 goes
        // straight to enableLensParamButtons(2).
        if (getDemux().getValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG) != selection) {
            // The helper and the demux params both take the new index before any preset is
            // applied, so the rig-change return below leaves the new index stored.
            mrcu.activeLensParamConfig = selection;
            getDemux().setValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG, selection);

            // indices 3..6 are the static lens presets of the combo box
            switch (selection) {
                case 3:
                   // Each preset is applied twice: once into the mrcu helper and once into the
                   // chain's MDR motor params array. Indices 0 to 2 fall to default and change no
                   // motor params.
                   mrcu.applyStaticLensSettings(3);
                   staticLensConfig.applyToMrcuMotorParams(3,
                           getTsxInfo().getSpc7kChain().getMdrMotorParamsArray());
                   break;
                case 4:
                    mrcu.applyStaticLensSettings(4);
                    staticLensConfig.applyToMrcuMotorParams(4,
                            getTsxInfo().getSpc7kChain().getMdrMotorParamsArray());
                    break;
                case 5:
                    mrcu.applyStaticLensSettings(5);
                    staticLensConfig.applyToMrcuMotorParams(5,
                            getTsxInfo().getSpc7kChain().getMdrMotorParamsArray());
                    break;
                case 6:
                    mrcu.applyStaticLensSettings(6);
                    staticLensConfig.applyToMrcuMotorParams(6,
                            getTsxInfo().getSpc7kChain().getMdrMotorParamsArray());
                    break;
                default:
                    break;
            }

            // hasRigModelNotChanged polls the rig through mrcu. A timeout or a different model
            // abandons the choice: a full download is started and the combo is reset to Unknown,
            // which re-enters this handler with selection 0.
            if (true != hasRigModelNotChanged()) {
                javax.swing.JOptionPane.showMessageDialog(
                    this,
                    "Rig model has changed!\nTriggering parameter get...\nplease try again after all\nvalues have been updated");

                // The download is started and the combo reset follows at once, without waiting for
                // the download to finish.
                getTsxInfo().downloadAndApplyConfiguration(getTsxInfo().getDefaultProgressBar());

                lensConfigComboBox.setSelectedIndex(0);

                return;
            }
             
            // Only presets are uploaded here. Auto config and custom file just record the choice
            // and unlock their buttons, and the file load path uploads on its own.
            if (    (selection == 3)
                 || (selection == 4)
                 || (selection == 5)
                 || (selection == 6))
                
            {
                // The upload honours the global auto-store setting read by getIsAutoStoreEnabled.
                getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
            }
        }
        
        // Reached on every event that does not take the rig-change return, repeats included, so
        // button states follow the current selection.
        enableLensParamButtons(selection);
    }

    private void lensAutoConfigButtonActionPerformed(ActionEvent evt) {
        createAndShowAutoLensConfig();
    }

    private void lensConfigSaveFileButtonActionPerformed(ActionEvent evt) {
        // The MDR motor configuration is first downloaded from the device. The file dialog runs in
        // the callback, so the saved settings reflect the device's current values.
        getTsxInfo().downloadAndApplyMdrMotorConfiguration(getTsxInfo().getDefaultProgressBar(), new Runnable() {
            @Override
            public void run() {
                ensureFileChooser(LENS_PARAMS_EXTENSION);
                if (true == selectFileForWrite(jfc, LENS_PARAMS_EXTENSION)) {
                    try {
                        LensParameterSettings settings = new LensParameterSettings();
                        // Saving switches the active config to custom file (2). The demux value is
                        // set before the combo index, so when the combo fires its action handler
                        // it finds no change and only enables the load and save buttons.
                        getTsxInfo().getSpc7kChain().getDemuxParams().setValue(MrcuMuxDemuxParams.Fields.ACTIVE_LENS_PARAMS_CONFIG, 2.0);
                        lensConfigComboBox.setSelectedIndex(2);
                        // Settings are captured from the rig type of device 1, the demux params
                        // and the MDR motor params array.
                        settings.getFromMrcuMotorParams(
                            getMrcuRigType(),
                            getTsxInfo().getSpc7kChain().getDemuxParams(),
                            getTsxInfo().getSpc7kChain().getMdrMotorParamsArray()
                        );
                        // The path comes from the chooser after selectFile may have appended the
                        // extension, so the file written always ends in it.
                        settings.save(jfc.getSelectedFile().getAbsolutePath());
                    }
                    catch (IOException ex) {
                        JOptionPane.showMessageDialog(lensParamsPanel, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
                    }
                }
            }
        });
        
    }

    private void lensConfigLoadFileButtonActionPerformed(ActionEvent evt) {
        // The rig model of device 1 is captured before the basic configuration download, so the
        // callback can tell whether the rig changed in between.
        final int currentRigModel = getTsxInfo().getSpc7kChain().getDevices().findDevice(1).getDeviceModel();

        getTsxInfo().downloadMrcuBasicConfiguration(getTsxInfo().getDefaultProgressBar(), new Runnable() {
            @Override
            public void run() {
                // On a change no file is loaded: a full configuration download is started and the
                // user is asked to try again later.
                if (currentRigModel != getTsxInfo().getSpc7kChain().getDevices().findDevice(1).getDeviceModel()) {
                    getTsxInfo().downloadAndApplyConfiguration(getTsxInfo().getDefaultProgressBar(), null);

                    JOptionPane.showMessageDialog(
                        lensParamsPanel,
                        "Rig model has changed!\nTriggering parameter get...\nplease try again after all\nvalues have been updated"
                    );
                    return;
                }

                ensureFileChooser(LENS_PARAMS_EXTENSION);
                if (true == selectFileForRead(jfc, LENS_PARAMS_EXTENSION)) {
                    // The chooser also lets the user pick or type names the filter would not list,
                    // so the name is checked again here; this check is case-sensitive.
                    if (false == jfc.getSelectedFile().getName().endsWith(LENS_PARAMS_EXTENSION)) {
                        JOptionPane.showMessageDialog(
                            lensParamsPanel,
                            "Unable to load file!\nFile is not a " + LENS_PARAMS_EXTENSION + " file.",
                            "ERROR",
                            JOptionPane.ERROR_MESSAGE
                        );
                        return;
                    }

                    try {
                        LensParameterSettings lps = new LensParameterSettings();
                        lps.load(jfc.getSelectedFile().getAbsolutePath());
                        // A file that loads but fails validation is reported through the same
                        // IOException path as a read error, naming the selected file.
                        if (!lps.isValid()) {
                            throw new IOException("File could not be validated");
                        }

                        // on a rig mismatch, proceed unless the user answers "No"
                        if (   (lps.matchesMrcu(getMrcuRigType()))
                            || (1 != JOptionPane.showConfirmDialog(lensParamsPanel
                                , "Device Type/Rig Type mismatch!\n"
                                + "The selected file was build for different rig.\n"
                                + "Are you sure you want to proceed?"
                                , "Warning"
                                , JOptionPane.YES_NO_OPTION
                                , JOptionPane.WARNING_MESSAGE))) {

                            // Reached when the rig type matches, or when the confirm dialog
                            // returns anything but NO_OPTION (1); closing the dialog gives
                            // CLOSED_OPTION and also proceeds. The settings go into the helper and
                            // into the chain's demux and MDR motor params, and are then uploaded.
                            lps.applyToMrcu(mrcu);
                            lps.applyToMrcu(getTsxInfo().getSpc7kChain().getDemuxParams(),
                                    getTsxInfo().getSpc7kChain().getMdrMotorParamsArray());
                            getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
                        }

                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(lensParamsPanel, "Error loading " + jfc.getSelectedFile() + "\n" + ex.getMessage());
                    }
                }
            }
        });
    }

    private void lutSelectComboBoxActionPerformed(ActionEvent evt) {
        // The LUT package is handled only when the chain reports a micro SPC; without one the pick
        // is ignored and nothing is written or uploaded.
        if (getTsxInfo().getSpc7kChain().isHasMicroSpc()) {

            // Proc params set 2 is the one read and written for the LUT package, both here and in
            // getComboSelections.
            Spc7000ProcParams uSpcProcParams = getTsxInfo().getSpc7kChain().getProcParams(2);

            int newLutPackage = lutSelectComboBox.getSelectedIndex();
            int oldLutPackage = (int) uSpcProcParams.getValue(Spc7000Config.LUTPACKAGE);

            // Equal values return early, so the programmatic selection in getComboSelections does
            // not trigger an upload.
            if (oldLutPackage == newLutPackage) {
                return;
            }

            // The combo holds exactly two entries, so each index writes its matching package value
            // as a double.
            if (newLutPackage == 0) {
                uSpcProcParams.setValue(Spc7000Config.LUTPACKAGE, 0.0);
            } else if (newLutPackage == 1) {
                uSpcProcParams.setValue(Spc7000Config.LUTPACKAGE, 1.0);
            }
            
            getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
        }
    }

	// axis ids: 4 = focus, 5 = iris, 6 = zoom
	private void setMotorPhysicalTypes(java.awt.event.MouseEvent evt) {
		// Axis ids 4, 5 and 6 are turned into left and right motor type ids inside
		// setMotorPhysicalType.
		setMotorPhysicalType(typeFocus512RadioButton, typeFocus256RadioButton, 4);
		setMotorPhysicalType(typeIris512RadioButton, typeIris256RadioButton, 5);
		setMotorPhysicalType(typeZoom512RadioButton, typeZoom256RadioButton, 6);
		
		// One upload covers all three axes, using the global auto-store setting.
		getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
	}

    /**
     * Spinner listeners per axis: each passes its axis key and both spinners, so setLimits always
     * handles the pair together.
     */
    private void focusLimitChanged(javax.swing.event.ChangeEvent evt) {
        setLimits(Spc7000Config.LENS_GROUP_FOCUS, focusMinSpinner, focusMaxSpinner);
    }

    private void irisLimitChanged(javax.swing.event.ChangeEvent evt) {
        setLimits(Spc7000Config.LENS_GROUP_IRIS, irisMinSpinner, irisMaxSpinner);
    }

    private void zoomLimitChanged(javax.swing.event.ChangeEvent evt) {
        setLimits(Spc7000Config.LENS_GROUP_ZOOM, zoomMinSpinner, zoomMaxSpinner);
    }

    /**
     * Reset handlers per axis; each restores the full raw range for its own axis only.
     */
    private void focusResetButtonActionPerformed(ActionEvent evt) {
        resetLimits(Spc7000Config.LENS_GROUP_FOCUS, focusMinSpinner, focusMaxSpinner);
    }

    private void irisResetButtonActionPerformed(ActionEvent evt) {
        resetLimits(Spc7000Config.LENS_GROUP_IRIS, irisMinSpinner, irisMaxSpinner);
    }

    private void zoomResetButtonActionPerformed(ActionEvent evt) {
        resetLimits(Spc7000Config.LENS_GROUP_ZOOM, zoomMinSpinner, zoomMaxSpinner);
    }


    /**
     * Shortcut to the chain's demux params, which hold ACTIVE_LENS_PARAMS_CONFIG.
     */
    private MrcuMuxDemuxParams getDemux() {
        return getTsxInfo().getSpc7kChain().getDemuxParams();
    }

    /**
     * The chooser and its filter are built only once. The extension given on the first call fixes
     * the filter for all later calls; every call in this class passes LENS_PARAMS_EXTENSION.
     */
    private void ensureFileChooser(final String extension) {
        if (jfc == null) {
            jfc = new JFileChooser();
            jfc.setFileFilter(
                new FileFilter() {
                    public boolean accept(java.io.File file) {
                        // Directories always pass so the user can navigate. Files pass when their
                        // lower-cased absolute path ends with the extension, so LENS.LPF is listed
                        // as well.
                        return    file.isDirectory()
                               || (   file.isFile()
                                   && file.getAbsolutePath().toLowerCase().endsWith(extension));
                    }
                    public String getDescription() {
                        String retString = "Rig Parameters";
                        // String.matches treats the extension as a regex. For .lpf the result is
                        // Lens Parameter File (*.lpf), and an unmatched extension falls back to
                        // Rig Parameters.
                        if (extension.matches(LENS_PARAMS_EXTENSION)) {
                            retString = "Lens Parameter File";
                        }
                        else if (extension.matches(".rig")) {
                            retString = "Rig Parameters";
                        }
                        return retString + " " + "(*" + extension + ")";
                    }
                }
            );
        }
    }

    /**
     * Save-mode and open-mode wrappers around selectFile, with this panel as the dialog parent.
     */
    private boolean selectFileForWrite(JFileChooser jfc, String extension) {
       return selectFile(this, jfc, true, extension);
    }

    private boolean selectFileForRead(JFileChooser jfc, String extension) {
       return selectFile(this, jfc, false, extension);
    }


    /**
     * Returns true only for an approved, usable file. For write, the extension is appended when
     * missing, and an existing file must be confirmed and writable. For read, the file must be
     * readable.
     */
    private static boolean selectFile(Component parent, JFileChooser jfc, boolean write, String extension) {

        // 0 is JFileChooser.APPROVE_OPTION; cancel or an error returns false before the selection
        // is even looked at.
        if (0 != (write ? jfc.showSaveDialog(parent) : jfc.showOpenDialog(parent)) ) {
            return false;
        }
        java.io.File selection = jfc.getSelectedFile();
        if (selection == null) {
            return false;
        }
        // Example: typing lens1 becomes lens1.lpf, while LENS.LPF is kept because the check
        // lower-cases the path. The new file is put back into the chooser, so callers reading
        // getSelectedFile see the corrected name.
        if (write && !selection.getPath().toLowerCase().endsWith(extension)) {
            selection = new File(selection.getPath() + extension);
            jfc.setSelectedFile(selection);
        }
        // The two-argument confirm dialog offers Yes, No and Cancel; only Yes (0) allows an
        // overwrite.
        if (write && selection.exists() && 0 != JOptionPane.showConfirmDialog(parent, "File exists, overwrite?\n" + selection.getName())) {
            return false;
        }
        if (write && selection.exists() && !selection.canWrite()) {
            return false;
        }
        // A file that does not exist reports canRead false, so a typed name with no file behind it
        // is rejected in read mode.
        if (!write && !selection.canRead()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the auto config window at most once at a time; a call made while lensConfigFrame is
     * set does nothing at all.
     */
    public void createAndShowAutoLensConfig()
    {
        if(lensConfigFrame==null)
        {
            // At least one axis must have both its left and right motors reporting VALID; any
            // single axis of focus, iris or zoom is enough.
            if(!areBothFocusMotorsAttached() && !areBothIrisMotorsAttached() && !areBothZoomMotorsAttached()) {
                JOptionPane.showMessageDialog(this, "There are no configurable motors attached!", "No motors attached", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // The motor types panel is tinted orange only while the confirm dialog is up,
                // pointing at the selection being confirmed, and then its old color is restored.
                Color col = motorTypePanel.getBackground();
                motorTypePanel.setBackground(Color.orange);
                int userChoice = JOptionPane.showConfirmDialog(this, "Are you sure that the correct "
                        + "Lens Motor Types are set?\n"
                        + "You can see the current selection in the Lens Motor Types Panel.\n", 
                        "Lens Motor Type Selection", 
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                motorTypePanel.setBackground(col);
                if(userChoice==JOptionPane.YES_OPTION) {
                    // Motor control is switched off for the whole auto config session; the
                    // previous state is kept in autoConfigMotorControlEnable and restored on
                    // window close.
                    autoConfigMotorControlEnable = getTsxInfo().isMotorControlEnabled();
                    getTsxInfo().setMotorControlEnabled(false);
                    // A new panel and frame are built for each session, since the closing handler
                    // drops the frame reference.
                    lensConfigPanel = new LensParameterAutoConfigPanel();

                    // The window's panel uses the same packet manager as the rest of this panel.
                    lensConfigPanel.setPacketManager(getTsxInfo().getPacketManager());

                    lensConfigFrame = new JFrame();

                    lensConfigFrame.setContentPane(lensConfigPanel);

                    lensConfigFrame.setVisible(true);
                    lensConfigFrame.setLocationRelativeTo(this);
                    lensConfigFrame.pack();
                    // The two fixed numbers format as v 01.01 in the window title.
                    lensConfigFrame.setTitle(String.format("automated lens parameter configuration v %02d.%02d", 1, 1));
                    lensConfigFrame.addWindowListener(new WindowAdapter() {
                        @Override
                        public void windowClosing(WindowEvent event) {
                            lensConfigPanel.close();
                            lensConfigFrame = null;
                            getTsxInfo().setMotorControlEnabled(autoConfigMotorControlEnable);
                        }
                    });
                }
            }
        }
    }
    
    // 1 = auto config, 2 = custom file
    private void enableLensParamButtons(int config) {
        // All three buttons are turned off first, so any index other than 1 or 2 leaves them all
        // disabled.
        disableLensParamButtons();
        if (    config == 1) {
            lensAutoConfigButton.setEnabled(true);
        }
        else if (config == 2) {
            lensConfigLoadFileButton.setEnabled(true);
            lensConfigSaveFileButton.setEnabled(true);
        }
    }

    private void disableLensParamButtons() {
        lensConfigLoadFileButton.setEnabled(false);
        lensConfigSaveFileButton.setEnabled(false);
        lensAutoConfigButton.setEnabled(false);
    }


    /**
     * Asks the rig for its device model up to three times, waiting with a timeout of 100 per try,
     * and compares the reply with the model mrcu held before the call.
     */
    private boolean hasRigModelNotChanged() {
        int retry = 3;
        int rigModel = mrcu.deviceModel;
        boolean success = false;
        try {
            while (retry > 0) {
                mrcu.getDeviceModel();
                // true from waitForDeviceModel means a timeout, which costs one retry; a reply
                // ends the loop at once.
                boolean timeout = mrcu.waitForDeviceModel(100);
                if (timeout) {
                    --retry;
                }
                else {
                    // Example: timeout, timeout, reply takes retry from 3 to 2 to 1, and the reply
                    // then sets it to 0 with success true. Three timeouts end at 0 with success
                    // false.
                    retry = 0;
                    success = true;
                }
            }
        }
        catch (InterruptedException ex) {
            // On an interrupt the user is told, and the model check below still runs on whatever
            // success held at that point.
            JOptionPane.showMessageDialog(this, "Interrupted waiting for rig type");
        }
        // Even after a reply, a model that differs from the one cached before the call makes the
        // result false.
        if (rigModel != mrcu.deviceModel) {
            success = false;
        }
        return success;
    }

    /**
     * Refreshes every widget from the chain's params. Directions and limits come first, then the
     * combos, then lens info, whose LUT swap relabels the limit spinners just filled; the mux and
     * demux state comes last.
     */
    protected void updateParameterPage() {
        getMotorDirections(Spc7000Config.LENS_GROUP_FOCUS, jToggleButtonLensMo_DirnsFL, jToggleButtonLensMo_DirnsFR);
        getMotorDirections(Spc7000Config.LENS_GROUP_IRIS,  jToggleButtonLensMo_DirnsIL, jToggleButtonLensMo_DirnsIR);
        getMotorDirections(Spc7000Config.LENS_GROUP_ZOOM,  jToggleButtonLensMo_DirnsZL, jToggleButtonLensMo_DirnsZR);

        getLimits(Spc7000Config.LENS_GROUP_FOCUS, focusMinSpinner, focusMaxSpinner);
        getLimits(Spc7000Config.LENS_GROUP_IRIS,  irisMinSpinner,  irisMaxSpinner);
        getLimits(Spc7000Config.LENS_GROUP_ZOOM,  zoomMinSpinner,  zoomMaxSpinner);

        getComboSelections();
        getLensInformation();
        updateMuxDemux();
    }

    protected void fillParameterPage() {
    }
    
    @Override
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // super runs first so that getTsxInfo returns the new collection in the calls below.
        super.setTsxInfo(tsxInfo);
        
        updateMuxDemux();
        updateLensComboModel();
        
        // mrcu is connected last; the two updates above read only values already held in the chain
        // and in mrcu.
        mrcu.setPacketManager(getTsxInfo().getPacketManager());
    }

    private void updateMuxDemux() {
        // The config combo is enabled only for a non-legacy rig that also passes the rig check on
        // the proc params. The motor panels are shown on that rig check alone.
        boolean enable = getTsxInfo().getSpc7kChain().isHasNonlegacyRig() && is3alityRigAttached();
        lensConfigComboBox.setEnabled(enable);
        lensParamsPanel.setVisible(is3alityRigAttached());
        motorTypePanel.setVisible(is3alityRigAttached());
            
        if (enable) {
            // Configs above 6 have no combo entry and show as Unknown (0). Setting the index fires
            // the combo handler, which writes the demux params only when its value differs.
            if (mrcu.activeLensParamConfig <= 6) {
                lensConfigComboBox.setSelectedIndex(mrcu.activeLensParamConfig);
            }
            else {
                lensConfigComboBox.setSelectedIndex(0);
            }
            // Motor type selection is enabled only when the firmware of the unit at the mrcu daisy
            // address is newer than 1.7.3.
            enableLensMotorTypeSelection(getTsxInfo().getSpc7kChain().getDevices().findUnit(DaisyAddress.mrcuAddress()).getFirmwareVersion().isNewerThan(new M3Version(1,7,3)));
            // Radio selections are refreshed only in this branch; in the other branch they keep
            // their last state while disabled.
            updateLensMotorTypeSelection();
        }
        else {
            disableLensParamButtons();
            enableLensMotorTypeSelection(false);
        }  
    }
	// motor type ids: focus 5/6, iris 7/8, zoom 13/14 (left/right)
	private void updateLensMotorTypeSelection(){
		updateRadioButtonGroupSelection(typeFocus512RadioButton, typeFocus256RadioButton, 5, 6);
		updateRadioButtonGroupSelection(typeIris512RadioButton, typeIris256RadioButton, 7, 8);
		updateRadioButtonGroupSelection(typeZoom512RadioButton, typeZoom256RadioButton, 13, 14);
	}
	
	// physical type 0 = 512 motor, 1 = 256 motor
	private void updateRadioButtonGroupSelection(JRadioButton radioButton512, 
                                                 JRadioButton radioButton256, 
                                                 final int motorTypeL, final int motorTypeR) {
        // On a non-legacy rig a group is set only when left and right agree: both 0 selects 512
        // and both 1 selects 256, while a mixed pair leaves the group untouched. A motor that is
        // not found reads as 0 in getMotorPhysicalType.
        if (getTsxInfo().getSpc7kChain().isHasNonlegacyRig()){
            if ((0==getMotorPhysicalType(motorTypeL)) 
                 && (0==getMotorPhysicalType(motorTypeR))) {
                radioButton512.setSelected(true);
            }
            if ((1==getMotorPhysicalType(motorTypeL)) 
                 && (1==getMotorPhysicalType(motorTypeR))) {
                radioButton256.setSelected(true);
            }
        }
        else{
            // Without a non-legacy rig both buttons of the axis are disabled and their selection
            // is not touched.
            radioButton256.setEnabled(false);
            radioButton512.setEnabled(false);
        }
	}
	
	/**
	 * Switches all labels and radio buttons of the motor types panel together; the panel itself
	 * stays as it is.
	 */
	private void enableLensMotorTypeSelection(boolean enable){
		typeFocusLabel.setEnabled(enable);
		typeIrisLabel.setEnabled(enable);
		typeZoomLabel.setEnabled(enable);
		type512Label.setEnabled(enable);
		type256Label.setEnabled(enable);
		typeFocus256RadioButton.setEnabled(enable);
		typeFocus512RadioButton.setEnabled(enable);
		typeIris256RadioButton.setEnabled(enable);
		typeIris512RadioButton.setEnabled(enable);
		typeZoom256RadioButton.setEnabled(enable);
		typeZoom512RadioButton.setEnabled(enable);
	}

	private void updateLensComboModel() {
        // Rebuilds the lens combo from the chain's lens names, then reselects the stored
        // LENSINDEX; that reselect goes through lensComboActionPerformed, which returns because
        // the index is unchanged.
        lensCombo.setModel(new DefaultComboBoxModel<>(getTsxInfo().getSpc7kChain().getLensNames().toArray()));
        getComboSelections();
    }

    private void updateActiveLutPackage() {
    }

    // flag bit 1 inverts the left motor, bit 2 the right motor
    private void setMotorDirections(StringKey group, JToggleButton left, JToggleButton right) {
        // Example: left selected and right not gives 1; both selected gives 3; neither gives 0.
        int val = 0;
        if (left.isSelected()) {
            val |= 1;
        }
        if (right.isSelected()) {
            val |= 2;
        }
        // The key is the axis group key joined with LENSMATCH_FLAGS, so each axis has its own flag
        // word.
        getTsxInfo().getSpc7kChain().getProcParams().setValue(group.concat(Spc7000Config.LENSMATCH_FLAGS), val);
    }

    private void getMotorDirections(StringKey group, JToggleButton left, JToggleButton right) {
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();
        // Only bits 1 and 2 are read back into the toggles; any other bits in the word are
        // ignored.
        final int val = (int) procParams.getValue(group.concat(Spc7000Config.LENSMATCH_FLAGS));
        left.setSelected(0 != (val & 1));
        right.setSelected(0 != (val & 2));
    }


    /**
     * Re-entry guards for the limit spinners. locked4set is true while setLimits or resetLimits
     * writes params, so getLimits skips. locked4get is true while getLimits pushes values into the
     * spinners, so their change events do not call back into setLimits.
     */
    private boolean limitsLocked4set = false;
    private boolean limitsLocked4get = false;
    
    private void setLimits(StringKey group, JSpinner min, JSpinner max) {

        // A change fired by getLimits filling the spinners ends here without writing anything.
        if (limitsLocked4get) return;

        // The old flag is saved and restored rather than cleared, so a nested call does not drop
        // an outer caller's lock.
        boolean wasLocked = limitsLocked4set;
        limitsLocked4set = true;
    
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();

        int minValue = getLimitValue(min);
        int maxValue = getLimitValue(max);

        // The min is clamped to the max. Example: min 40000 and max 30000 both write 30000.
        if (minValue > maxValue) {
            minValue = maxValue;
        }

        procParams.setValue(group.concat(Spc7000Config.LENSMATCH_RANGEMIN), minValue);
        procParams.setValue(group.concat(Spc7000Config.LENSMATCH_RANGEMAX), maxValue);

        limitsLocked4set = wasLocked;
        
        // Called after the lock is restored, so the spinners re-read the stored, possibly clamped,
        // values.
        getLimits(group, min, max);
    }

    /**
     * Writes the full raw range 0 to 65535 without reading the spinners, then refreshes them from
     * the params.
     */
    private void resetLimits(StringKey group, JSpinner min, JSpinner max) {
        boolean wasLocked = limitsLocked4set;
        limitsLocked4set = true;
        
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();
        procParams.setValue(group.concat(Spc7000Config.LENSMATCH_RANGEMIN), 0.0);
        procParams.setValue(group.concat(Spc7000Config.LENSMATCH_RANGEMAX), 65535.0);

        limitsLocked4set = wasLocked;
        getLimits(group, min, max);
    }

    
    /**
     * Goes around setValue, so the raw position is stored as given, without a round trip through
     * the lookup table.
     */
    private void setLimitValue(JSpinner spinner, int value) {
        LimitSpinnerModel model = (LimitSpinnerModel) spinner.getModel();
        model.setValueDirect(value);
    }

    /**
     * Returns the raw position, not the displayed lookup-table value, which is what the params
     * store.
     */
    private int getLimitValue(JSpinner spinner) {
        LimitSpinnerModel model = (LimitSpinnerModel) spinner.getModel();
        return model.getValueDirect();
    }


    private void setLut(JSpinner spinner, Spc7kMetadataLookupTable lut) {
        LimitSpinnerModel model = (LimitSpinnerModel) spinner.getModel();
        model.setLut(lut);
    }

    /**
     * Skipped while a write is in progress. Otherwise reads both raw positions and pushes them
     * into the spinners under the get lock.
     */
    private void getLimits(StringKey group, JSpinner min, JSpinner max) {
        if (limitsLocked4set) return;
        boolean wasLocked = limitsLocked4get;
        limitsLocked4get = true;

        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();

        // The (int) casts truncate the stored doubles; 123.9 becomes 123.
        int minInc = (int) procParams.getValue(group.concat(Spc7000Config.LENSMATCH_RANGEMIN));
        int maxInc = (int) procParams.getValue(group.concat(Spc7000Config.LENSMATCH_RANGEMAX));

        setLimitValue(min, minInc);
        setLimitValue(max, maxInc);
        
        limitsLocked4get = wasLocked;
    }

    /**
     * The lens combo index comes straight from LENSINDEX; the combo handler then returns since the
     * value already matches.
     */
    private void getComboSelections() {
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();
        lensCombo.setSelectedIndex((int) procParams.getValue(Spc7000Config.LENSINDEX));

        if (getTsxInfo().getSpc7kChain().isHasMicroSpc()) {
            Spc7000ProcParams uSpcProcParams = getTsxInfo().getSpc7kChain().getProcParams(2);
            lutLabel.setEnabled(true);
            lutSelectComboBox.setEnabled(true);
            // Only the exact values 0.0 and 1.0 move the selection; any other stored value leaves
            // the combo where it was.
            if (uSpcProcParams.getValue(Spc7000Config.LUTPACKAGE) == 0.0) {
                lutSelectComboBox.setSelectedIndex(0);
            } else if (uSpcProcParams.getValue(Spc7000Config.LUTPACKAGE) == 1.0) {
                lutSelectComboBox.setSelectedIndex(1);
            }
        }
        else {
            lutLabel.setEnabled(false);
            lutSelectComboBox.setEnabled(false);
        }
    }

    private void setComboSelections() {
        Spc7000ProcParams procParams = getTsxInfo().getSpc7kChain().getProcParams();
        procParams.setValue(Spc7000Config.LENSINDEX, lensCombo.getSelectedIndex());
    }

    /**
     * Text fields come straight from lens info, and numeric fields go through
     * getLensDoubleAsString. The lookup tables are then handed to both spinners of each axis, so
     * their displayed values follow the current lens.
     */
    private void getLensInformation() {
        final Spc7000LensInfo lens = getTsxInfo().getSpc7kChain().getLensInfo();

        jLabelValueShortName.setText(lens.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));
        jLabelValueManufacturer.setText(lens.getStringValue(Spc7000LensInfo.Fields.MANUFACTURER));
        jLabelValueLensName.setText(lens.getStringValue(Spc7000LensInfo.Fields.LENSNAME));
        jLabelValueMinZoom.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.MINZOOM));
        jLabelValueMaxZoom.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.MAXZOOM));
        jLabelValueMinIris.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.MINIRIS));
        jLabelValueMinFocus.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.MINFOCUS));

        jLabelValueLength.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.LENGTH));
        jLabelValueDiameter.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.DIAMETER));
        jLabelValueWeight.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.WEIGHT));
        jLabelValueNodalPoint.setText(getLensDoubleAsString(lens, Spc7000LensInfo.Fields.NODALPOINT));

        // The min and max of one axis share one table, so both spinners show values on the same
        // scale.
        setLut(focusMinSpinner, lens.getFocusLut());
        setLut(focusMaxSpinner, lens.getFocusLut());
        setLut(irisMinSpinner,  lens.getIrisLut());
        setLut(irisMaxSpinner,  lens.getIrisLut());
        setLut(zoomMinSpinner,  lens.getZoomLut());
        setLut(zoomMaxSpinner,  lens.getZoomLut());
    }


    /**
     * Reads spcAutoStore from the [rigcontrol] section of the global settings, with true as the
     * given default; every upload in this class passes the result.
     */
    private boolean getIsAutoStoreEnabled() {
        return GlobalSettings.getValue("[rigcontrol]", "spcAutoStore", true).booleanValue();
    }


    /**
     * Non-positive values read as unknown. Example: 24.5 becomes 24.50 and 0 becomes UNKNOWN. The
     * format uses the default locale, so the decimal mark may be a comma.
     */
    private static String getLensDoubleAsString(final Spc7000LensInfo lens, final AbstractKey key) {
        String result = "UNKNOWN";
        final double value = lens.getValue(key);
        if (value > 0) {
            result = String.format("%.2f" , value);
        }
        return result;
    }
    
	/**
	 * Scans the four MDR param sets and their four motors in order and returns the PHYSICAL_TYPE
	 * of the first motor whose type id matches. With no match it returns 0.
	 */
	private int getMotorPhysicalType(int motorType){
        MrcuMotorParams motorParams = null;
		for (int mdrNbr = 0; mdrNbr<4; ++mdrNbr) {
			motorParams = getTsxInfo().getSpc7kChain().getMdrMotorParams(mdrNbr);
			for (int motorNbr = 0; motorNbr < 4; ++motorNbr) {
				if (motorParams.getMotorType(motorNbr) == motorType) {
					// The motor index picks the MdrMotorEnum constant that, together with the
					// field, forms the param key.
					return (int)motorParams.getValue(
						new StringKey(MrcuConstants.MdrMotorEnum.values()[motorNbr], 
						MrcuMotorParams.Fields.PHYSICAL_TYPE));
				}
			}
		}
		return 0;
	}
	
	/**
	 * Maps axis 4, 5 or 6 to its left and right motor type ids and writes the same physical type
	 * to both. Any other axis, or a group with no button selected, writes nothing.
	 */
	private void setMotorPhysicalType(JRadioButton radioButton512, JRadioButton radioButton256, int axis){
		int motorTypeL = 0;
		int motorTypeR = 0;

		if (4==axis){
			motorTypeL = 5;
			motorTypeR = 6;
		}
		else if(5==axis){
			motorTypeL = 7;
			motorTypeR = 8;
		}
		else if(6==axis){
			motorTypeL = 13;
			motorTypeR = 14;
		}
		else {
			return;
		}
		
		if (radioButton512.isSelected()){
			setMotorParamOf(motorTypeL, MrcuMotorParams.Fields.PHYSICAL_TYPE, 0);
			setMotorParamOf(motorTypeR, MrcuMotorParams.Fields.PHYSICAL_TYPE, 0);
		}
		else if (radioButton256.isSelected()){
			setMotorParamOf(motorTypeL, MrcuMotorParams.Fields.PHYSICAL_TYPE, 1);			
			setMotorParamOf(motorTypeR, MrcuMotorParams.Fields.PHYSICAL_TYPE, 1);
		}
	}

	/**
	 * Unlike getMotorPhysicalType, this writes every matching motor, not just the first, in every
	 * valid param set. A motor type of 0 is ignored.
	 */
	private void setMotorParamOf(int motorType, MrcuMotorParams.Fields param, int val){
        if (motorType == 0) {
            return;
        }
		MrcuMotorParams motorParams = null;
		for (int mdrNbr = 0; mdrNbr<4; ++mdrNbr){
			motorParams = getTsxInfo().getSpc7kChain().getMdrMotorParams(mdrNbr);
			// Invalid param sets are skipped, so their motors are never written.
			if (motorParams.isValid()) {
				for (int motorNbr = 0; motorNbr < 4; ++motorNbr) {
					if (motorParams.getMotorType(motorNbr) == motorType) {
						motorParams.setValue(
							new StringKey(MrcuConstants.MdrMotorEnum.values()[motorNbr], param), val);
					}
				}
			}
		}
	}
    
    /**
     * Device model of device 1 in the chain; saving stores it with the lens settings, and loading
     * checks a file against it.
     */
    private int getMrcuRigType() {
        return getTsxInfo().getSpc7kChain().getDevices().findDevice(1).getDeviceModel();
    }

    private boolean is3alityRigAttached(){
        return getTsxInfo().getSpc7kChain().getProcParams().is3alityRig();
    }

    /**
     * Each of these is true only when both the left and the right motor of the axis report VALID.
     */
    private boolean areBothFocusMotorsAttached() {
        return    isMotorAttached(5)
               && isMotorAttached(6);
    }

    private boolean areBothIrisMotorsAttached() {
        return    isMotorAttached(7)
               && isMotorAttached(8);
    }

    private boolean areBothZoomMotorsAttached() {
        return    isMotorAttached(13)
               && isMotorAttached(14);
    }

    /**
     * A motor counts as attached only when its status VALID value is exactly 1.0.
     */
    private boolean isMotorAttached(int motorType) {
        return (1.0 == getTsxInfo().getSpc7kChain().getMrcuMotorStatusValueOf(motorType, MrcuMotorStatus.Fields.VALID.toString()));
    }

    /**
     * Spinner model that keeps the raw lens position while showing the
     * corresponding lens metadata value from the lookup table.
     */
    private class LimitSpinnerModel extends SpinnerNumberModel {
        /**
         * Starts with a default table until setLut installs the current lens's table.
         */
        private Spc7kMetadataLookupTable lut = new Spc7kMetadataLookupTable();
        /**
         * Chooses the starting raw position and is passed, negated, to getMetaPosition when a
         * display value is turned back into a position.
         */
        private final boolean isMax;
        /**
         * Raw lens position; this is the value that setLimits writes to the proc params.
         */
        private int value;
        /**
         * Display value derived from value through lut; getValue returns it to the spinner.
         */
        private double metaValue;
        
        public LimitSpinnerModel(boolean isMax) {
            this.isMax = isMax;
            this.value = isMax ? 65535 : 0;
            this.metaValue = lut.getMetaValue(value);
        }

        /**
         * Recomputes the display value of the unchanged position under the new table and fires a
         * change when it differs, so the spinner shows the new lens's scale.
         */
        public void setLut(Spc7kMetadataLookupTable lut) {
            final double newVal = lut.getMetaValue(value);
            this.lut = lut;
            if (this.lut != lut || this.metaValue != newVal) {
                this.metaValue = newVal;
                fireStateChanged();
            }
        }

        /**
         * Fires only when the position or its display value changes. The panel's listeners route
         * the event to setLimits, which returns while getLimits holds its lock.
         */
        public void setValueDirect(int value) {
            final double newmeta = lut.getMetaValue(value);
            if (this.value != value || this.metaValue != newmeta) {
                this.value = value;
                this.metaValue = newmeta;
                fireStateChanged();
            }
        }
        
        public int getValueDirect() {
            return value;
        }
        
        /**
         * Fixed bounds for the spinner in display units, whatever the table covers.
         */
        @Override
        public Comparable getMinimum() {
            return (Double) 0.0;
        }

        @Override
        public Comparable getMaximum() {
            return (Double) 999.99;
        }

        @Override
        public Object getValue() {
            return metaValue;
        }

        /**
         * A typed or stepped display value is mapped back to a raw position through the table, so
         * the stored value is always a position and never a display value.
         */
        @Override
        public void setValue(Object value) {
            if (value instanceof Number) {
                double dvalue = ((Number) value).doubleValue();
                setValueDirect(lut.getMetaPosition(dvalue, !isMax));
            }
        }

        @Override
        public Object getNextValue() {
            // Steps by at least 0.1 display units or 16 raw positions, whichever moves further.
            // Example: display 2.0 with table(value+16) 2.05 returns 2.1; with table(value+16) 2.5
            // returns 2.5.
            return Math.max(metaValue + 0.1, lut.getMetaValue(value + 16));
        }

        @Override
        public Object getPreviousValue() {
            // Mirror of getNextValue: the smaller of the display value minus 0.1 and the table
            // value 16 positions lower.
            return Math.min(metaValue - 0.1, lut.getMetaValue(value - 16));
        }

    }


     /**
      * Chain listener: a LensNames change rebuilds the lens combo and a DeviceChain change reruns
      * updateMuxDemux. Names compare case-insensitively, and other properties are ignored.
      */
     private PropertyChangeListener spcListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
    
            if ("LensNames".equalsIgnoreCase(evt.getPropertyName())) {
                updateLensComboModel();
            }
            else if ("DeviceChain".equalsIgnoreCase(evt.getPropertyName())) {
                updateMuxDemux();
            }
       }
     };

    /**
     * Mirror of addObservers: detaches from the proc params, lens info and demux params and
     * removes the chain listener, and does nothing without a TsxInfoCollection.
     */
    @Override
    protected void removeObservers() {
        TsxInfoCollection info = getTsxInfo();
        if (info != null) {
            info.getSpc7kChain().getProcParams().deleteObserver(this);
            info.getSpc7kChain().getLensInfo().deleteObserver(this);
            info.getSpc7kChain().getDemuxParams().deleteObserver(this);
            info.getSpc7kChain().removePropertyChangeListener(spcListener);
        }
    }

    /**
     * Registers the same four listeners, then refreshes the whole page and the lens combo so the
     * widgets match the params at once.
     */
    @Override
    protected void addObservers() {
        TsxInfoCollection info = getTsxInfo();
        if (info != null) {
            info.getSpc7kChain().getProcParams().addObserver(this);
            info.getSpc7kChain().getLensInfo().addObserver(this);
            info.getSpc7kChain().getDemuxParams().addObserver(this);
            info.getSpc7kChain().addPropertyChangeListener(spcListener);
            updateParameterPage();
            updateLensComboModel();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel col1Panel;
    private javax.swing.JPanel col2Panel;
    private javax.swing.JPanel col3Panel;
    private javax.swing.JSpinner focusMaxSpinner;
    private javax.swing.JLabel focusLimitLabel;
    private javax.swing.JSpinner focusMinSpinner;
    private javax.swing.JButton focusResetButton;
    private javax.swing.JLabel focusSpacerLabel;
    private javax.swing.JLabel focusUnitLabel;
    private javax.swing.JLabel irisLimitLabel;
    private javax.swing.JSpinner irisMaxSpinner;
    private javax.swing.JSpinner irisMinSpinner;
    private javax.swing.JButton irisResetButton;
    private javax.swing.JLabel irisSpacerLabel;
    private javax.swing.JLabel irisUnitLabel;
    private javax.swing.JLabel jLabelLensMo_DirnsFL;
    private javax.swing.JLabel jLabelLensMo_DirnsFR;
    private javax.swing.JLabel jLabelLensMo_DirnsIL;
    private javax.swing.JLabel jLabelLensMo_DirnsIR;
    private javax.swing.JLabel jLabelLensMo_DirnsZL;
    private javax.swing.JLabel jLabelLensMo_DirnsZR;
    private javax.swing.JLabel jLabelValueDiameter;
    private javax.swing.JLabel jLabelValueLength;
    private javax.swing.JLabel jLabelValueLensName;
    private javax.swing.JLabel jLabelValueManufacturer;
    private javax.swing.JLabel jLabelValueMaxZoom;
    private javax.swing.JLabel jLabelValueMinFocus;
    private javax.swing.JLabel jLabelValueMinIris;
    private javax.swing.JLabel jLabelValueMinZoom;
    private javax.swing.JLabel jLabelValueNodalPoint;
    private javax.swing.JLabel jLabelValueShortName;
    private javax.swing.JLabel jLabelValueWeight;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsFL;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsFR;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsIL;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsIR;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsZL;
    private javax.swing.JToggleButton jToggleButtonLensMo_DirnsZR;
    private javax.swing.JButton lensAutoConfigButton;
    /**
     * Raw JComboBox, because updateLensComboModel fills it from an Object array of lens names.
     */
    private javax.swing.JComboBox lensCombo;
    private javax.swing.JComboBox<String> lensConfigComboBox;
    private javax.swing.JButton lensConfigLoadFileButton;
    private javax.swing.JButton lensConfigSaveFileButton;
    private javax.swing.JLabel lensLabel;
    private javax.swing.JPanel lensLimitsPanel;
    private javax.swing.JPanel lensParamsPanel;
    private javax.swing.JPanel lensinfoPanel;
    private javax.swing.JLabel lutLabel;
    private javax.swing.JComboBox lutSelectComboBox;
    private javax.swing.JPanel mainPanel;
	
	private javax.swing.JPanel motorDirPanel;
    private javax.swing.JPanel motorTypePanel;
    private javax.swing.JPanel riglensPanel;
    private javax.swing.JLabel type256Label;
    private javax.swing.JLabel type512Label;
    private javax.swing.JRadioButton typeFocus256RadioButton;
    private javax.swing.JRadioButton typeFocus512RadioButton;
    private javax.swing.ButtonGroup typeFocusButtonGroup;
    private javax.swing.JLabel typeFocusLabel;
    private javax.swing.JRadioButton typeIris256RadioButton;
    private javax.swing.JRadioButton typeIris512RadioButton;
    private javax.swing.ButtonGroup typeIrisButtonGroup;
    private javax.swing.JLabel typeIrisLabel;
    private javax.swing.JRadioButton typeZoom256RadioButton;
    private javax.swing.JRadioButton typeZoom512RadioButton;
    private javax.swing.ButtonGroup typeZoomButtonGroup;
    private javax.swing.JLabel typeZoomLabel;
    private javax.swing.JLabel zoomLimitLabel;
    private javax.swing.JSpinner zoomMaxSpinner;
    private javax.swing.JSpinner zoomMinSpinner;
    private javax.swing.JButton zoomResetButton;
    private javax.swing.JLabel zoomSpacerLabel;
    private javax.swing.JLabel zoomUnitLabel;
    // End of variables declaration//GEN-END:variables

   
}
