/*
 * Builds and drives the rig settings tab for a camera rig controller. It shows rig constants, boot
 * flags, the communication mode, reference-switch offsets and backlash values, and writes user
 * edits back into the parameter objects held by the shared chain model. Most edits are then
 * uploaded to the controller, either directly or through a queued command worker.
 * updateParameterPage reads the model into the widgets. fillParameterPage writes the rig constants
 * back. addObservers and removeObservers attach and detach the panel from the chain's models and
 * listeners, so getTsxInfo() must be set before either one is used.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;
import com.j3d.comm.paramaccess.mrcu.MrcuTechnica3dMotorParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.Utils;
import com.j3d.generics.version.M3Version;
import com.j3d.rig.RigDefs;

import helpers.RigParameterSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.GlobalSettings;

import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;

/**
 * This panel is the RigConfig Tab page.
 */
public final class Spc7000ConfigRigPanel extends AbstractConfigPanel {

	/**
	 * The upper bound 655.35 equals 0xFFFF divided by 100, so these spinners cover a 16-bit range
	 * shown with two decimals in steps of 0.05.
	 */
	private static final SpinnerModelFactory SPINNER_FIX_2U_10
			= new SpinnerNumberModelFactory(0., 0., 655.35, 0.05);
	/**
	 * Integer spinner range 0..0xFFFF (65535) with step 5, used for the four rig variables A to D.
	 */
	private static final SpinnerModelFactory SPINNER_65535
			= new SpinnerNumberModelFactory(0, 0, 0xFFFF, 5);

	/**
	 * Same 0..0xFFFF range with a coarser step of 10, used for the front and rear backlash
	 * spinners.
	 */
	private static final SpinnerModelFactory SPINNER_BACKLASH
			= new SpinnerNumberModelFactory(0, 0, 0xFFFF, 10);

	/**
	 * The load handler checks this suffix case-sensitively, while the file filter and the save
	 * path compare in lower case.
	 */
	private static final String RIG_PARAMS_FILE_EXTENSION = ".rpf";

	/**
	 * Wrapped in html tags by updateRigParameterConfigText, which also puts the current config
	 * name in bold above it.
	 */
	private static final String RIG_NAME_TOOL_TIP
		= "Current filename of applied rig parameters.<br>default if no file was applied";

	/**
	 * Created lazily by ensureFileChooser and then reused by both load and save, so its filter
	 * stays bound to the extension passed on first creation.
	 */
	private JFileChooser jfc;

	/**
	 * One flag per MDR index 0 to 3. A flag is set when updateRefSwitchPositions finds an
	 * out-of-range motor on that MDR, or by the erase handler when none are set. The flags are
	 * cleared after each erase request.
	 */
	private boolean[] rswNeedsErase = new boolean[4];

	/**
	 * While true, updateParameterPage returns early. fillParameterPage sets it around its writes
	 * so that a refresh cannot run in the middle of them.
	 */
	private boolean updateDisabled = false;

	/**
	 * Creates new form Spc7000ConfigRigPanel
	 */
	public Spc7000ConfigRigPanel() {
		// Must run first: every later init step touches components that are created here.
		initComponents();
		// Hides all six motor labels, the reference-switch panel and the erase button until
		// updateRefSwitchPositions decides what to show.
		initRefSwitchPanel();
		// Gives the backlash spinners their models. Until then they use the default JSpinner
		// model.
		initBacklashCompensationPanel();
		// No chain is set yet at this point, so updateRefSwitchPositions returns at its null
		// check, and only the enabled state of the variable spinners and commPanel visibility take
		// effect.
		handleExpertMode();

		clearRswNeedsErase();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {//GEN-BEGIN:initComponents

		// Builds the five-column layout. Column 1 holds basic settings, communication and boot
		// options. Column 2 holds rig information. Column 3 holds the motor-parameter file
		// buttons. Column 4 holds reference switches. Column 5 holds backlash compensation. Each
		// widget's listener calls the matching handler method below.
		center = new JPanel();
		column1 = new JPanel();
		rigPanel = new JPanel();
		rigCombo = new JComboBox<>();
		rigLabel = new JLabel();
		commPanel = new JPanel();
		commLabel = new JLabel();
		commCombo = new JComboBox<>();
		commButton = new JButton();
		bootFlagPanel = new JPanel();
		slowCheckbox = new JCheckBox();
		sequentialCheckbox = new JCheckBox();
		autoCheckbox = new JCheckBox();
		rebootButton = new JButton();
		refSwitchCheckBox = new JCheckBox();
		column2 = new JPanel();
		rigInfoPanel = new JPanel();
		IAx_Min = new JSpinner();
		IAx_Max = new JSpinner();
		CvD_Min = new JSpinner();
		VarA = new JSpinner();
		VarB = new JSpinner();
		VarC = new JSpinner();
		VarD = new JSpinner();
		JLabel jLabelIAx_Min = new JLabel();
		JLabel jLabelIAx_Max = new JLabel();
		JLabel jLableCv_Min = new JLabel();
		JLabel jLabelVarA = new JLabel();
		JLabel jLabelVarB = new JLabel();
		JLabel jLabelVarC = new JLabel();
		JLabel jLabelVarD = new JLabel();
		column3 = new JPanel();
		rigParameterPanel = new JPanel();
		loadFromFileButton = new JButton();
		storeToFileButton = new JButton();
		restoreDefaultsButton = new JButton();
		rigConfigLabel = new JLabel();
		rigConfigTextField = new JTextField();
		column4 = new JPanel();
		refSwitchPanel = new JPanel();
		motorLabel_1 = new JLabel();
		motorLabel_2 = new JLabel();
		motorLabel_3 = new JLabel();
		motorLabel_4 = new JLabel();
		motorLabel_5 = new JLabel();
		motorLabel_6 = new JLabel();
		refSwitchEraseButton = new JButton();
		column5 = new JPanel();
		BacklashCompensationPanel = new JPanel();
		resetPanel = new JPanel();
		setToZeroButton = new JButton();
		funcPanel = new JPanel();
		frontLabel = new JLabel();
		backLabel = new JLabel();
		backlashFrontSpinner = new JSpinner();
		backlashRearSpinner = new JSpinner();

		// The panel itself is small. The 900x300 center panel added at the end is placed with
		// default constraints, so it keeps its own preferred size.
		setMinimumSize(new Dimension(160, 400));
		setPreferredSize(new Dimension(160, 400));
		setLayout(new GridBagLayout());

		center.setMinimumSize(new Dimension(900, 300));
		center.setPreferredSize(new Dimension(900, 300));
		center.setLayout(new BoxLayout(center, BoxLayout.LINE_AXIS));

		column1.setLayout(new BoxLayout(column1, BoxLayout.PAGE_AXIS));

		rigPanel.setBorder(BorderFactory.createTitledBorder("Basic Settings"));
		rigPanel.setLayout(new GridBagLayout());

		// The single "-" entry is only a placeholder: updateRigComboModel replaces the model with
		// the rig list once a chain is set.
		rigCombo.setModel(new DefaultComboBoxModel<>(new String[] {
			"-"
		}));
		// Selecting a rig writes the index into the processor parameters at once. The same
		// listener also fires when getComboSelections sets the selection programmatically.
		rigCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rigComboActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		rigPanel.add(rigCombo, gridBagConstraints);

		rigLabel.setText("Rig Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		rigPanel.add(rigLabel, gridBagConstraints);

		column1.add(rigPanel);

		commPanel.setBorder(BorderFactory.createTitledBorder("Communication"));
		commPanel.setLayout(new GridBagLayout());

		commLabel.setText("Mode");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		commPanel.add(commLabel, gridBagConstraints);

		// Index 0 means wired and any other index means wireless. applyCommMode and
		// getComboSelections both rely on this order.
		commCombo.setModel(new DefaultComboBoxModel<>(new String[] {
			"Wired",
			"Wireless"
		}));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		commPanel.add(commCombo, gridBagConstraints);

		commButton.setText("Apply");
		commButton.setMargin(new Insets(2, 2, 2, 2));
		commButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				commButtonActionPerformed(evt);
			}
		});
		// The Apply button does not act on a selection change. Only pressing it sends the mode
		// through applyCommMode.
		commPanel.add(commButton, new GridBagConstraints());

		column1.add(commPanel);

		bootFlagPanel.setBorder(BorderFactory.createTitledBorder("Rig Boot Options"));
		// The four checkboxes and the reboot button share this panel. Rows 0 to 3 hold the
		// checkboxes and row 4 holds the button.
		bootFlagPanel.setMinimumSize(new Dimension(110, 154));
		bootFlagPanel.setPreferredSize(new Dimension(140, 154));
		bootFlagPanel.setLayout(new GridBagLayout());

		slowCheckbox.setText("Slow");
		slowCheckbox.setToolTipText("Every Motor boots with half speed");
		slowCheckbox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				slowCheckboxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		bootFlagPanel.add(slowCheckbox, gridBagConstraints);

		sequentialCheckbox.setText("Sequential");
		sequentialCheckbox.setToolTipText("The Motor groups will boot one after the other");
		sequentialCheckbox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sequentialCheckboxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		bootFlagPanel.add(sequentialCheckbox, gridBagConstraints);

		autoCheckbox.setText("Auto");
		autoCheckbox.setToolTipText("The rig will boot automatically after power up (default)");
		autoCheckbox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				autoCheckboxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		bootFlagPanel.add(autoCheckbox, gridBagConstraints);

		rebootButton.setText("Trigger Reboot");
		rebootButton.setToolTipText("Trigger a reboot of all rig motors");
		rebootButton.setMargin(new Insets(2, 2, 2, 2));
		rebootButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rebootButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		bootFlagPanel.add(rebootButton, gridBagConstraints);

		refSwitchCheckBox.setText("Ignore ref. switch");
		refSwitchCheckBox.setToolTipText("The rig will boot without using its reference switches");
		refSwitchCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refSwitchCheckBoxActionPerformed(evt);
			}
		});
		// Row 3 puts this checkbox above the reboot button at row 4, even though the button is
		// added first.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		bootFlagPanel.add(refSwitchCheckBox, gridBagConstraints);

		column1.add(bootFlagPanel);

		center.add(column1);

		column2.setLayout(new BoxLayout(column2, BoxLayout.PAGE_AXIS));

		rigInfoPanel.setBorder(BorderFactory.createTitledBorder("Rig Information"));
		rigInfoPanel.setLayout(new GridBagLayout());

		// The spinner names set here match the field names, which lets the components be
		// identified by name.
		IAx_Min.setModel(SPINNER_FIX_2U_10.newSpinnerModel());
		IAx_Min.setName("IAx_Min"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(IAx_Min, gridBagConstraints);

		IAx_Max.setModel(SPINNER_FIX_2U_10.newSpinnerModel());
		IAx_Max.setName("IAx_Max"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(IAx_Max, gridBagConstraints);

		CvD_Min.setModel(SPINNER_FIX_2U_10.newSpinnerModel());
		CvD_Min.setName("CvD_Min"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(CvD_Min, gridBagConstraints);

		// The four variable spinners are enabled only in expert mode, as set in handleExpertMode.
		VarA.setModel(SPINNER_65535.newSpinnerModel());
		VarA.setName("VarA"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(VarA, gridBagConstraints);

		VarB.setModel(SPINNER_65535.newSpinnerModel());
		VarB.setName("VarB"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(VarB, gridBagConstraints);

		VarC.setModel(SPINNER_65535.newSpinnerModel());
		VarC.setName("VarC"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(VarC, gridBagConstraints);

		VarD.setModel(SPINNER_65535.newSpinnerModel());
		VarD.setName("VarD"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(VarD, gridBagConstraints);

		// Labels go in column 1 and the spinners in column 0, so each value sits to the left of
		// its label on the same row.
		jLabelIAx_Min.setText("Min Interaxial [in]");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelIAx_Min, gridBagConstraints);

		jLabelIAx_Max.setText("Max Interaxial [in]");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelIAx_Max, gridBagConstraints);

		jLableCv_Min.setText("Min Conv. Dist [ft]");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLableCv_Min, gridBagConstraints);

		jLabelVarA.setText("A: RE IAx Frontrail");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelVarA, gridBagConstraints);

		jLabelVarB.setText("B: RE IAx Backrail");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelVarB, gridBagConstraints);

		jLabelVarC.setText("C: LE Cv Backrail");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelVarC, gridBagConstraints);

		jLabelVarD.setText("D: RE Cv Backrail");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		rigInfoPanel.add(jLabelVarD, gridBagConstraints);

		column2.add(rigInfoPanel);

		center.add(column2);

		column3.setMinimumSize(new Dimension(140, 155));
		column3.setPreferredSize(new Dimension(140, 155));
		column3.setLayout(new BoxLayout(column3, BoxLayout.PAGE_AXIS));

		rigParameterPanel.setBorder(BorderFactory.createTitledBorder("Rig Motor Settings"));
		rigParameterPanel.setMinimumSize(new Dimension(140, 155));
		rigParameterPanel.setPreferredSize(new Dimension(140, 155));
		rigParameterPanel.setLayout(new GridBagLayout());

		// Buttons take rows 3 to 5 under the config label (row 1) and its read-only text field
		// (row 2). Row 0 stays empty.
		loadFromFileButton.setText("load from file");
		loadFromFileButton.setToolTipText("load H/P and 3D motor parameters from file");
		loadFromFileButton.setMargin(new Insets(2, 2, 2, 2));
		loadFromFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loadFromFileButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		rigParameterPanel.add(loadFromFileButton, gridBagConstraints);

		storeToFileButton.setText("save to file");
		storeToFileButton.setToolTipText("save H/P and 3D motor parameters to file");
		storeToFileButton.setMargin(new Insets(2, 2, 2, 2));
		storeToFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				storeToFileButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		rigParameterPanel.add(storeToFileButton, gridBagConstraints);

		restoreDefaultsButton.setText("restore defaults");
		restoreDefaultsButton.setToolTipText("Restore the default Parameters of H/P and 3D motors");
		restoreDefaultsButton.setMargin(new Insets(2, 2, 2, 2));
		restoreDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				restoreDefaultsButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 0, 0, 0);
		rigParameterPanel.add(restoreDefaultsButton, gridBagConstraints);

		rigConfigLabel.setText("current config:");
		rigConfigLabel.setToolTipText("");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		rigParameterPanel.add(rigConfigLabel, gridBagConstraints);

		// Read-only display. updateRigParameterConfigText replaces the "UNKNOWN" text and the
		// tooltip.
		rigConfigTextField.setEditable(false);
		rigConfigTextField.setText("UNKNOWN");
		rigConfigTextField.setToolTipText("<html>Current filename of applied rig parameters.<br>\ndefault if no file was applied </html> "); // NOI18N
		rigConfigTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rigConfigTextFieldActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		rigParameterPanel.add(rigConfigTextField, gridBagConstraints);

		column3.add(rigParameterPanel);

		center.add(column3);

		column4.setMinimumSize(new Dimension(140, 155));
		column4.setPreferredSize(new Dimension(160, 155));
		column4.setLayout(new BoxLayout(column4, BoxLayout.LINE_AXIS));

		refSwitchPanel.setBorder(BorderFactory.createTitledBorder("reference switches"));
		refSwitchPanel.setMinimumSize(new Dimension(140, 155));
		refSwitchPanel.setPreferredSize(new Dimension(160, 155));
		refSwitchPanel.setLayout(new GridBagLayout());

		// The "dummyText" placeholders are overwritten by clearRefSwitchLabels before any label is
		// used. getRefSwitchLabel treats only an empty text as a free label.
		motorLabel_1.setText("dummyText");
		motorLabel_1.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_1, gridBagConstraints);

		motorLabel_2.setText("dummyText");
		motorLabel_2.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_2, gridBagConstraints);

		motorLabel_3.setText("dummyText");
		motorLabel_3.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_3, gridBagConstraints);

		motorLabel_4.setText("dummyText");
		motorLabel_4.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_4, gridBagConstraints);

		motorLabel_5.setText("dummyText");
		motorLabel_5.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_5, gridBagConstraints);

		motorLabel_6.setText("dummyText");
		motorLabel_6.setToolTipText("<html> <b>difference (error count)</b> <br>\nthe difference between the reference switch position <br>\nfound on the latest reboot and the reference switch position <br>\nfound during an initial reboot. Used to correct missalignments <br> \nthrough temperature changes</html>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 0.1;
		refSwitchPanel.add(motorLabel_6, gridBagConstraints);

		// Shown only when updateRefSwitchPositions has filled at least one motor label.
		refSwitchEraseButton.setText("erase and reboot");
		refSwitchEraseButton.setToolTipText("<html><b>erases</b> the stored reference positions of all motors<br> \nof a group (H/P or 3D) if one reference switch position was<br> \ndetected out of range. An <b>initial reboot</b> (detected reference<br> \nswitch positions are permanently stored) follows.<br></html>");
		refSwitchEraseButton.setMargin(new Insets(2, 2, 2, 2));
		refSwitchEraseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				refSwitchEraseButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		refSwitchPanel.add(refSwitchEraseButton, gridBagConstraints);

		column4.add(refSwitchPanel);

		center.add(column4);

		column5.setMinimumSize(new Dimension(100, 123));
		column5.setPreferredSize(new Dimension(120, 123));
		column5.setLayout(new BoxLayout(column5, BoxLayout.LINE_AXIS));

		// Hidden at construction. updateMuxDemux shows it only when a Technica rig is attached.
		BacklashCompensationPanel.setBorder(BorderFactory.createTitledBorder("Backlash Comp"));
		BacklashCompensationPanel.setMinimumSize(new Dimension(100, 123));
		BacklashCompensationPanel.setPreferredSize(new Dimension(120, 123));
		BacklashCompensationPanel.setLayout(new GridBagLayout());

		resetPanel.setMinimumSize(new Dimension(100, 30));
		resetPanel.setPreferredSize(new Dimension(100, 30));
		resetPanel.setRequestFocusEnabled(false);
		resetPanel.setLayout(new GridBagLayout());

		// The zero button only sets both spinners. Their change listeners do the upload.
		setToZeroButton.setText("zero");
		setToZeroButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setToZeroButtonActionPerformed(evt);
			}
		});
		resetPanel.add(setToZeroButton, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.PAGE_END;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		BacklashCompensationPanel.add(resetPanel, gridBagConstraints);

		funcPanel.setLayout(new GridBagLayout());

		frontLabel.setText("Front");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		funcPanel.add(frontLabel, gridBagConstraints);

		backLabel.setText("Rear");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 0, 0, 10);
		funcPanel.add(backLabel, gridBagConstraints);

		backlashFrontSpinner.setMinimumSize(new Dimension(80, 22));
		backlashFrontSpinner.setPreferredSize(new Dimension(80, 22));
		// Every value change on this spinner uploads the front backlash value. Programmatic
		// setValue calls also fire it when the value differs.
		backlashFrontSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				backlsashSpinnerFrontStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		funcPanel.add(backlashFrontSpinner, gridBagConstraints);

		backlashRearSpinner.setMinimumSize(new Dimension(80, 22));
		backlashRearSpinner.setPreferredSize(new Dimension(80, 22));
		backlashRearSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				backlashSpinnerRearStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		funcPanel.add(backlashRearSpinner, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		BacklashCompensationPanel.add(funcPanel, gridBagConstraints);

		column5.add(BacklashCompensationPanel);

		center.add(column5);

		// The center panel is added with default constraints, so it stays at its preferred 900x300
		// size within the panel.
		add(center, new GridBagConstraints());
	}//GEN-END:initComponents

	/**
	 * Writes the selected index straight into the processor parameter model. No upload is started
	 * here.
	 */
	private void rigComboActionPerformed(ActionEvent evt) {
        getTsxInfo()
                .getSpc7kChain()
                .getProcParams()
                .setValue(Spc7000Config.RIGINDEX, rigCombo.getSelectedIndex());
	}

	/**
	 * Each of the boot-flag checkboxes routes to setBootFlags, which writes all four flags
	 * together and uploads them.
	 */
	private void slowCheckboxActionPerformed(ActionEvent evt) {
		setBootFlags();
	}

	private void sequentialCheckboxActionPerformed(ActionEvent evt) {
		setBootFlags();
	}

	private void autoCheckboxActionPerformed(ActionEvent evt) {
		setBootFlags();
	}

	/**
	 * Switches the packet manager into daisy mode before sending command 0 with argument 0 to the
	 * MRCU address. The argument is the same zero reboot mask the erase handler sends for a plain
	 * reboot. Any IOException from either step is shown as a message dialog.
	 */
	private void rebootButtonActionPerformed(ActionEvent evt) {
		try {
            getTsxInfo().getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
            getTsxInfo().sendCommand(0,0, DaisyAddress.mrcuAddress());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private void refSwitchCheckBoxActionPerformed(ActionEvent evt) {
		setBootFlags();
	}

	private void restoreDefaultsButtonActionPerformed(ActionEvent evt) {
        // The default motor commands are queued only after the MDR motor configuration has been
        // downloaded and applied, because this work runs in the completion callback.
        getTsxInfo().downloadAndApplyMdrMotorConfiguration(getTsxInfo().getDefaultProgressBar(), new Runnable() {
            @Override
            public void run() {
                // The initial 5 is overwritten before it is read.
                int mdrIndex = 5;
                int localAddress;

                // Commands for both motor groups are collected into this one worker and run
                // together by execute below.
                SpcLoadSwingWorker worker = getTsxInfo().createSpcLoadSwingWorker();

                //apply defaults
                mdrIndex = getTsxInfo()
                        .getSpc7kChain()
                        .getMrcuMdrArrayIndexOf(1);

                // The MDR's local daisy address is its array index plus 2. For example, index 0
                // gives DaisyAddress(1, 2).
                localAddress = mdrIndex + 2;

                // The group's commands are queued only if the returned index passes the 0 to 4
                // range check, so a group with no MDR is skipped.
                if(Utils.isInRange(mdrIndex, 0, 4)){

                    // Command 3 is queued before command 2 for the same MDR, and the same pair is
                    // repeated for the second group below.
                    CommandParameterHandler.addCommand(worker, getTsxInfo(), 3, new DaisyAddress(1, localAddress));
                    CommandParameterHandler.addCommand(worker, getTsxInfo(), 2, new DaisyAddress(1, localAddress));
                }

                // Group 2 is looked up the same way as group 1 above.
                mdrIndex = getTsxInfo()
                        .getSpc7kChain()
                        .getMrcuMdrArrayIndexOf(2);

                localAddress = mdrIndex + 2;

                if(Utils.isInRange(mdrIndex, 0, 4)){

                    CommandParameterHandler.addCommand(worker, getTsxInfo(), 3, new DaisyAddress(1, localAddress));
                    CommandParameterHandler.addCommand(worker, getTsxInfo(), 2, new DaisyAddress(1, localAddress));
                }
                // The demux name is reset to "default" and the configuration is uploaded with
                // storing forced on, regardless of the auto-store setting.
                worker.execute();

                //restore demux
                getTsxInfo().getSpc7kChain().getDemuxParams().setMrcuName("default");

                //store
                getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), true);
                // Refreshes the config name field, which now shows "default" unless the name
                // contains "UNNAMED".
                updateRigParameterConfigText();
            }
        });
	}

	private void loadFromFileButtonActionPerformed(ActionEvent evt) {
		// The rig model is captured before the download, so the callback can tell whether a
		// different rig answered.
		final int currentRigModel = getTsxInfo()
                .getSpc7kChain()
                .getDevices()
                .findDevice(1)
                .getDeviceModel();

        // The file dialog and all checks below run in the callback, after the basic MRCU
        // configuration has been downloaded.
        getTsxInfo().downloadMrcuBasicConfiguration(getTsxInfo().getDefaultProgressBar(), new Runnable() {
            @Override
            public void run() {
				// If the device model of unit 1 changed during the download, the panel's data is
				// stale. A full download is started, the user is told to retry, and no file is
				// loaded.
				if(currentRigModel != getTsxInfo()
                        .getSpc7kChain().getDevices()
                        .findDevice(1)
                        .getDeviceModel()){

                    getTsxInfo().downloadAndApplyConfiguration(getTsxInfo().getDefaultProgressBar(), null);

					JOptionPane.showMessageDialog(rigParameterPanel,
							"Rig model has changed!\n"
							+ "Triggering parameter get...\n"
							+ "please try again after all\n"
							+ "values have been updated");

					return;
				}

				// On first use this creates the chooser with a filter for .rpf files.
				ensureFileChooser(RIG_PARAMS_FILE_EXTENSION);
				// Returns false if the dialog is cancelled or the file is unreadable, and the
				// click then does nothing.
				if (true == selectFileForRead(jfc,RIG_PARAMS_FILE_EXTENSION)) {

					final String fileName = jfc.getSelectedFile().getName();
					// This check is case-sensitive, so a name ending in ".RPF" that passed the
					// filter is refused here with an error dialog.
					if (false == fileName.endsWith(RIG_PARAMS_FILE_EXTENSION)) {

						JOptionPane.showMessageDialog(rigParameterPanel,
								"Unable to load file!\nFile is not a .rpf file.",
								"ERROR", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// A name containing any of these four lowercase markers skips loading
					// altogether and shows the image dialog in the else branch.
					if (false    == fileName.toLowerCase().contains("sauf3ordie")
						&& false == fileName.toLowerCase().contains("gimmebeer")
						&& false == fileName.toLowerCase().contains("ineedbeer")
						&& false == fileName.toLowerCase().contains("iwantbeer")) {

						// try to load a valid rig param file..
						try {
							RigParameterSettings rps = new RigParameterSettings();
							// The file is parsed from its absolute path. A failed parse or a
							// failed isValid check ends in the IOException handler, which shows
							// the path and the message.
							rps.load(jfc.getSelectedFile().getAbsolutePath());

							if (!rps.isValid()) {

								throw new IOException("File could not be validated");
							}

							// A file made for a different device model is refused before anything
							// is applied, which leaves the motor parameters untouched.
							if (false == rps.matchesMrcu(getMrcuRigType())) {

								JOptionPane.showMessageDialog(rigParameterPanel,
										"Device Type/Rig Type mismatch!\nThe selected file was built for different rig.",
										"ERROR", JOptionPane.ERROR_MESSAGE);
								return;
							}

							// The file's values are written into the MDR motor parameter array in
							// memory. They reach the controller only through the upload below.
							rps.applyToMrcu(getMrcuMdrMotorParamsArray());
							// The loaded file name becomes the demux config name, which
							// updateRigParameterConfigText then shows in the read-only field.
							getDemux().setMrcuName(jfc.getSelectedFile().getName());
							updateRigParameterConfigText();
							// Storing after the upload follows the spcAutoStore setting, which
							// defaults to true.
							getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());

						} catch (IOException ex) {
							JOptionPane.showMessageDialog(rigParameterPanel,
									"Error loading "
									+ jfc.getSelectedFile() + "\n"
									+ ex.getMessage());
						}
					} else {

						// The dialog has a single button, so the YES_NO option type has no effect
						// on the choices offered.
						Object[] opt = new Object[1];
						opt[0] = "hell yeah!";

						// The image is loaded from the classpath on each repaint and drawn at its
						// natural size in the top-left corner.
						JComponent imgComp = new JComponent() {
							@Override
							protected void paintComponent(Graphics g) {

								Image img = getToolkit()
										.getImage(
												getClass().getResource("/tsx/gui/icons/sauf3.png"));

								g.drawImage(img, 0, 0, this);
							}
						};
						imgComp.setPreferredSize(new Dimension(599, 507));

						JOptionPane
								.showOptionDialog(
										rigParameterPanel,
										imgComp,
										"Sauf 3 or die!",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.INFORMATION_MESSAGE, null, opt,
										opt[0]);
					}
				}
			}
		});
	}

	private void storeToFileButtonActionPerformed(ActionEvent evt) {
        // The current MDR configuration is downloaded first, so the file stores the controller's
        // live values rather than older model values.
        getTsxInfo().downloadAndApplyMdrConfiguration(getTsxInfo().getDefaultProgressBar(), new Runnable() {
            @Override
            public void run() {
                ensureFileChooser(RIG_PARAMS_FILE_EXTENSION);
                if (true == selectFileForWrite(jfc,RIG_PARAMS_FILE_EXTENSION)) {
                    try {
                        // The save path comes from selectFileForWrite, which has already appended
                        // the extension and confirmed any overwrite.
                        MrcuMuxDemuxParams demux = getDemux();
                        RigParameterSettings rps = new RigParameterSettings();
                        // The current name is kept so the in-memory demux name can be put back
                        // after saving. Only the file gets the new name.
                        String orgName = demux.getMrcuName();
                        // The file name is set before the settings are collected, so the saved
                        // file carries its own name as the config name.
                        demux.setMrcuName(jfc.getSelectedFile().getName());
                        rps.getFromMrcuMotorParams(
                                getMrcuRigType(),
                                demux,
                                getMrcuMdrMotorParamsArray());

                        // The write target is the possibly extended selection that selectFile
                        // stored back into the chooser.
                        rps.save(jfc.getSelectedFile().getAbsolutePath());

                        // Putting the name back keeps the config field and the controller-side
                        // model showing the previously applied config.
                        demux.setMrcuName(orgName);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(rigParameterPanel,
                                "Error loading "
                                + jfc.getSelectedFile() + "\n"
                                + ex.getMessage());
                    }
                }
            }
        });
	}

	private void rigConfigTextFieldActionPerformed(ActionEvent evt) {
		//it does nothing!
	}

	private void refSwitchEraseButtonActionPerformed(ActionEvent evt) {

		// True when no MDR has a flag, meaning updateRefSwitchPositions found nothing out of
		// range. In that case the request becomes a full reset of both motor groups.
		boolean isRswResetEmpty = true;
		for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
			if (rswNeedsErase[mdrNbr]) {
				isRswResetEmpty = false;
			}
		}

		String messageString;
		Object[] opt;
		// Full-reset path: the dialog offers only cancel and continue, where continue has index 1
		// and so takes the erase-and-reboot branch below.
		if (isRswResetEmpty) {
			messageString =
				"<html><b>WARNING!</b><br>"
				+ "All reference switch positions will be reset and reinitialized!<br></html>";

			opt = new Object[2];
			opt[0] = "cancel";
			opt[1] = "continue";

            // The MDRs that hold groups 1 and 2 are flagged so both get erased. A returned index
            // of 5 is skipped.
            int idx = getTsxInfo()
                    .getSpc7kChain()
                    .getMrcuMdrArrayIndexOf(1);

			if (idx != 5) {
				rswNeedsErase[idx] = true;
			}

            idx = getTsxInfo()
                    .getSpc7kChain()
                    .getMrcuMdrArrayIndexOf(2);

			if (idx != 5) {
				rswNeedsErase[idx] = true;
			}
		} else {
			// Selective path: only the MDRs flagged as out of range are erased. Index 1 erases and
			// reboots, and index 2 only reboots.
			messageString
				= "<html><b>WARNING!</b><br>"
					+ "The reference switch can be out of alignment because the motor"
					+ "<br>detected an mechanical endstop at an unexpexted position. Please"
					+ "<br>make sure that all motors are able to drive their complete travel"
					+ "<br>and are not blocked in their movement, then reboot the rig."
					+ "<br><br>If you're sure that the motor drives its complete travel,"
					+ "<br>and you still get this warning press the erase button. The"
					+ "<br>Rig will then perform an initial reboot and overwrite the"
					+ "<br>stored reference switch positions.</html>";

			opt = new Object[3];
			opt[0] = "cancel";
			opt[1] = "erase and reboot";
			opt[2] = "reboot";
		}
		// The dialog's return value decides the path below: 0 cancels, 1 erases and reboots, 2
		// only reboots. Closing the dialog returns -1, which queues no command.
		int userChoice = 0;

		userChoice = JOptionPane
			.showOptionDialog(this,
			messageString, "erase reference switch positions",
			JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
			null, opt, opt[1]);

		// Cancelling returns here, before the flags are cleared, so they stay set for a later
		// attempt.
		if (userChoice == 0) {
			return;
		}

        SpcLoadSwingWorker worker = getTsxInfo().createSpcLoadSwingWorker();

		// Bit n is set for each MDR n that is erased. For example, erasing MDRs 0 and 2 gives
		// 0b101 = 5. It stays 0 when the user only reboots.
		int mdrsToReboot = 0;
		if (userChoice == 1) {
			for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {

				if (rswNeedsErase[mdrNbr]) {

					// Command 19 is sent to each flagged MDR's address. It is queued before the
					// reboot command, so the erase comes first within this worker.
					CommandParameterHandler.addCommand(
							worker,
							getTsxInfo(),
							19,
							DaisyAddress.mdrAddress(mdrNbr));

					mdrsToReboot |= (1 << mdrNbr);
				}
			}
		}

		// The reboot command goes to the MRCU with the mask as its argument. For the plain reboot
		// option the mask is 0, matching the reboot button's command.
		if (userChoice == 2 || userChoice == 1) {

			CommandParameterHandler.addCommand(
					worker,
					getTsxInfo(),
					0, mdrsToReboot,
					DaisyAddress.mrcuAddress());
		}

		// The flags are cleared right after the worker starts, whatever the outcome.
		// updateRefSwitchPositions sets them again on the next refresh.
		worker.execute();
        clearRswNeedsErase();
	}

	/**
	 * Applies the mode selected in the combo only when the button is pressed.
	 */
	private void commButtonActionPerformed(ActionEvent evt) {
		applyCommMode();
	}

	private void setToZeroButtonActionPerformed(ActionEvent evt) {
		// Each setValue fires that spinner's change listener when the value actually changes, so
		// zeroing can cause up to two uploads, one per spinner.
		backlashFrontSpinner.setValue(0);
		backlashRearSpinner.setValue(0);
	}

	private void backlashSpinnerRearStateChanged(ChangeEvent evt) {

		// With no Technica rig or no chain, the change stays in the spinner only and nothing is
		// written or uploaded.
		if (false == isTechnicaRigAttached()
			|| null == getTsxInfo()) {

			return;
		}
		// The rear value is stored in the Technica 3D motor parameters as an int cast from the
		// spinner value, then uploaded.
		MrcuTechnica3dMotorParams t3d = getTsxInfo()
				.getSpc7kChain()
				.getMrcuTechnica3dMotorParams();

		t3d.setValue(
				MrcuTechnica3dMotorParams.Fields.BACKLASH_COMP_VALUE_REAR,
				(int) backlashRearSpinner.getValue());

		// Storing follows the spcAutoStore setting, which defaults to true.
		getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
	}

	private void backlsashSpinnerFrontStateChanged(ChangeEvent evt) {

		// The same guard as in the rear handler applies, so edits without a Technica rig are not
		// sent.
		if (false == isTechnicaRigAttached()
			|| null == getTsxInfo()) {

			return;
		}
		MrcuTechnica3dMotorParams t3d = getTsxInfo()
				.getSpc7kChain()
				.getMrcuTechnica3dMotorParams();

		// The front value goes to the front backlash field. Only this one field changes before the
		// upload.
		t3d.setValue(
				MrcuTechnica3dMotorParams.Fields.BACKLASH_COMP_VALUE_FRONT,
				(int) backlashFrontSpinner.getValue());

		getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
	}

	@Override
	protected void updateParameterPage() {

		// Skipped while fillParameterPage is writing, so the widgets are not reloaded with
		// half-written model values.
		if (updateDisabled) {
			return;
		}
		// Reads the model in three steps: combo selections, then rig constants, flags and
		// sub-panels, then the enabled state of the communication controls.
		getComboSelections();
		getRigInformation();
		applyConnectionState();
	}

	@Override
	protected void fillParameterPage() {

		// The previous value is saved and restored, not set back to false, so a nested call does
		// not turn updates back on early.
		boolean wasDisabled = updateDisabled;
		updateDisabled = true;

		// Only the rig constants are written back. The combo, flags and backlash values are
		// written by their own handlers when they change.
		setRigInformation();

		updateDisabled = wasDisabled;
	}

	@Override
	public void setTsxInfo(TsxInfoCollection tsxInfo) {

		// The chain is stored by the superclass first, because both calls below read it through
		// getTsxInfo() and do not check for null.
		super.setTsxInfo(tsxInfo);

		updateMuxDemux();
		updateRigComboModel();
	}

	/**
	 * Sets the enabled state and visibility from the rig kind. Legacy rigs keep only the rig-type
	 * combo enabled. Non-legacy rigs get the boot and file controls, and some boot options also
	 * need a 3ality rig.
	 */
	private void updateMuxDemux() {

        boolean nolegacy = getTsxInfo()
                .getSpc7kChain()
                .isHasNonlegacyRig();

		// The rig type can be picked by hand only for legacy rigs.
		rigCombo.setEnabled(!nolegacy);

		// Slow boot, sequential boot and the ignore-reference-switch option need both a non-legacy
		// rig and a 3ality rig. Auto boot and reboot need only a non-legacy rig.
		slowCheckbox.setEnabled(nolegacy && is3alityRigAttached());
		sequentialCheckbox.setEnabled(nolegacy && is3alityRigAttached());
		autoCheckbox.setEnabled(nolegacy);
		refSwitchCheckBox.setEnabled(nolegacy && is3alityRigAttached());
		rebootButton.setEnabled(nolegacy);

		restoreDefaultsButton.setEnabled(nolegacy);
		loadFromFileButton.setEnabled(nolegacy);
		storeToFileButton.setEnabled(nolegacy);

		rigConfigLabel.setEnabled(nolegacy);
		rigConfigTextField.setEnabled(nolegacy);

		// Visible only in expert mode for a non-legacy 3ality rig without absolute encoders.
		// updateRefSwitchPositions may hide it again when nothing is to be shown.
		refSwitchPanel.setVisible(
			is3alityRigAttached()
			&& GlobalSettings.isExpertMode("rigcontrol")
			&& nolegacy
			&& !isHasRigAbsoluteEncoders());

		// Motor-parameter file handling is shown only for 3ality rigs.
		rigParameterPanel.setVisible(is3alityRigAttached());

		BacklashCompensationPanel.setVisible(
			isTechnicaRigAttached());

		// A Technica rig hides the file column and the reference-switch column, and shows the
		// backlash panel in their place.
		column3.setVisible(!isTechnicaRigAttached());
		// Rigs with absolute encoders also lose the reference-switch column, even when they are
		// not Technica rigs.
		column4.setVisible(!isTechnicaRigAttached() && !isHasRigAbsoluteEncoders());
	}

	private void updateRigComboModel() {

		// The combo's items are replaced with the processor's rig list. Combo indices therefore
		// match the stored RIGINDEX values only while that list keeps its order.
		rigCombo.setModel(
				new DefaultComboBoxModel<>(
					Spc7000ProcParams.getRigList().toArray()));

		// A new model loses the selection, so it is set again from RIGINDEX. This fires
		// rigComboActionPerformed, which writes the same index back.
		getComboSelections();
	}

	private void updateRigParameterConfigText() {

		// The name is trimmed before testing, so trailing padding does not count toward the
		// 32-character limit.
		String configName = getTsxInfo()
                .getSpc7kChain()
                .getDemuxParams()
                .getMrcuName().trim();

		// A name containing "UNNAMED" is shown as "default", the name the restore handler also
		// stores.
		if (configName.contains("UNNAMED")) {

			rigConfigTextField.setText("default");
		} else if (configName.length() > 32) {

			// A name longer than 32 characters keeps its full text with "..." in front. For
			// example, a 40-character name is shown as "..." followed by all 40 characters.
			rigConfigTextField.setText("..." + configName);
		} else {
			rigConfigTextField.setText(configName);
		}
		// The tooltip puts whatever the field now shows in bold above the standard explanation.
		String tmp = "<html><b>"
				+ rigConfigTextField.getText()
				+ "</b><br>"
				+ RIG_NAME_TOOL_TIP
				+ "</html>";

		rigConfigTextField.setToolTipText(tmp);
	}

	/**
	 * Rebuilds the reference-switch labels from the motor status. For each of 4 MDRs and each of
	 * their 4 motors, a motor in group 16 or 32 gets a label when its offset is out of range, or
	 * always in expert mode.
	 */
	private void updateRefSwitchPositions() {

		boolean showRefSwitchPanel = false;
		boolean showEraseButton = false;

		// Returns early while no chain is set, as happens during construction.
		if (getTsxInfo() == null) {
			return;
		}

		// Everything is hidden first, so legacy rigs and non-3ality rigs end with both the panel
		// and the button hidden.
		refSwitchPanel.setVisible(false);
		refSwitchEraseButton.setVisible(false);
		boolean legacyRigAttached
			= !getTsxInfo()
			.getSpc7kChain()
			.isHasNonlegacyRig();

		if (legacyRigAttached || !is3alityRigAttached()) {
			return;
		}

		// Emptying all six labels makes them free again for getRefSwitchLabel.
		clearRefSwitchLabels();
		for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
			// Each MDR's flag is recomputed from scratch, so a motor that is back in range clears
			// the flag.
			rswNeedsErase[mdrNbr] = false;
			MrcuMotorParams mp =
                    getTsxInfo()
                    .getSpc7kChain()
                    .getMdrMotorParams(mdrNbr);

            MrcuMotorStatus ms =
                    getTsxInfo()
                    .getSpc7kChain()
                    .getMdrMotorStatus(mdrNbr);


			// The motor slot index maps to the MdrMotorEnum constant at the same ordinal, so the
			// enum order must match the slot order.
			for (int motorNbr = 0; motorNbr < 4; motorNbr++) {

				MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];

				int motorType = mp.getMotorType(motorLetter);
				int motorGroup = mp.getMotorGroup(motorLetter);

				// Only motors in group 16 or group 32 are reported. All other groups are ignored.
				if (motorGroup == 16
					|| motorGroup == 32) {

					// There are six labels. Once all are used, further qualifying motors are
					// skipped and are neither shown nor flagged.
					JLabel l = getRefSwitchLabel();
					if (l == null) {
						continue;
					}

					// The status field is read as an unsigned 16-bit count, so negative offsets
					// arrive as large values.
					int refSwitchDiff = (int) ms.getValue(
							new StringKey(
							motorLetter,
							MrcuMotorStatus.Fields.BOOT_ACCURACY_DIFF));

					// reinterpret the unsigned 16 bit value as signed
					if (refSwitchDiff > Short.MAX_VALUE) {

						// Subtracts 65536 (2 * 32767 + 2). For example, 65535 becomes -1 and 65336
						// becomes -200.
						refSwitchDiff = refSwitchDiff - (Short.MAX_VALUE + Short.MAX_VALUE + 2);
					}

					// In expert mode every motor in the two groups is listed. Otherwise only
					// out-of-range ones are.
					if (isRefSwitchOutOfRange(refSwitchDiff)
						|| GlobalSettings.isExpertMode("rigcontrol")) {

						// The text reads like "name: -250 µm (3)", where the number in brackets is
						// the motor's out-of-range count.
						String s = RigDefs.getShortLogicalMotorName(motorType)
								+ ": "
								+ String.format("%d \u00b5m", refSwitchDiff);

						s += " ("
								+ (int) ms.getValue(new StringKey(
									motorLetter,
									MrcuMotorStatus.Fields.NBR_LSW_OUT_OF_RANGE))
								+ ")";

						l.setText(s);
						l.setVisible(true);

						// Only an out-of-range motor turns red and flags its MDR for erasing.
						// Expert-mode entries that are in range stay black.
						if (isRefSwitchOutOfRange(refSwitchDiff)) {

							l.setForeground(Color.red);
							rswNeedsErase[mdrNbr] = true;
						}
						// Any label that was filled makes both the panel and the erase button
						// visible.
						showEraseButton = true;
						showRefSwitchPanel = true;
					}
				}
			}
		}

		refSwitchPanel.setVisible(showRefSwitchPanel);
		refSwitchEraseButton.setVisible(showEraseButton);
	}

	private void applyCommMode() {

        // Does nothing without a chain or packet manager, so pressing Apply while disconnected has
        // no effect.
        TsxInfoCollection tsxInfo = getTsxInfo();
		if (tsxInfo == null) {
			return;
		}

		PacketManager pack = tsxInfo.getPacketManager();
		if (pack == null) {
			return;
		}

		int metaSkip;
		int fizacSkip;

		// Wired sets both skip values to 0. Any other index counts as wireless: 7 for the
		// processor keyed 2 and 3 for all others.
		switch (commCombo.getSelectedIndex()) {

			case 0: //wired

				metaSkip = 0;
				fizacSkip = 0;
				break;

			default: //wireless

				metaSkip = 7;
				fizacSkip = 3;
				break;
		}

		//set procs
        Map<Integer, Spc7000ProcParams> procs =
                tsxInfo
                .getSpc7kChain()
                .getProcParamsMap();

		int errors = 0;
		Exception lastException = null;

		// Every processor in the map is written and uploaded on its own. A failure on one node is
		// counted and the loop goes on to the next.
		for (Map.Entry<Integer, Spc7000ProcParams> proc : procs.entrySet()) {

			int global = proc.getKey();
			Spc7000ProcParams params = proc.getValue();

			// The map key picks the value. Key 2 gets the meta skip and every other key gets the
			// fizac skip, so in wireless mode key 2 gets 7 and the rest get 3.
			int value = global == 2 ? metaSkip : fizacSkip;

			System.err.println("setting " + global + " to " + value);
			params.setValue(Spc7000Config.REALTIMESKIP, value);

			// The uploader is built per node around that node's own parameter set and the shared
			// packet manager.
			ParameterUploader upload = new ParameterUploader(pack, params);

			try {

				// Only the REALTIMESKIP field is uploaded, and then it is stored to flash. If the
				// upload fails, the store is not attempted for that node.
				upload.upload(Spc7000Config.REALTIMESKIP);
				upload.storeToFlash();
			} catch (UploadException ex) {

				// Only the count and the most recent exception are kept. Earlier messages are
				// lost, and the final dialog reports only the last one.
				errors++;
				lastException = ex;
			} catch (IOException ex) {

				errors++;
				lastException = ex;
			}
			//sleep a bit after each node
			try {
				// A 25 ms pause follows every node, whether its upload succeeded or failed.
				Thread.sleep(25);
			} catch (InterruptedException ex) {
				Logger.getLogger(Spc7000ConfigRigPanel.class.getName()).log(
					Level.SEVERE, null, ex);
			}
		}
		// A single dialog after the loop reports the error count and the last message, instead of
		// one dialog per failed node.
		if (errors > 0) {
			JOptionPane.showMessageDialog(this,
					errors + " error(s) occurred while applying comm mode." + '\n'
					+ "Last Error Message:" + '\n'
					+ " " + lastException.getMessage(), "Error",JOptionPane.ERROR_MESSAGE);
		}
	}

	private void applyConnectionState() {

		// The mode controls are usable only while a chain exists and reports a connection.
		// connListener re-runs this on every connection-state change.
		boolean connected = getTsxInfo() != null
				&& getTsxInfo().isConnected();

		commCombo.setEnabled(connected);
		commButton.setEnabled(connected);
	}

	/**
	 * Resets all erase flags.
	 */
	private void clearRswNeedsErase() {

		// Runs at construction and after every erase request, so flags never carry over from one
		// erase dialog to the next.
		for (int i = 0; i < 4; i++) {
			rswNeedsErase[i] = false;
		}
	}

	private void setMotorDirections(StringKey group, JToggleButton left,
			JToggleButton right) {

		int val = 0;

		if (left.isSelected()) {
			val |= 0x1;
		}
		if (right.isSelected()) {
			val |= 0x2;
		}
		getTsxInfo().getSpc7kChain().getProcParams().setValue(group.concat(
				Spc7000Config.LENSMATCH_FLAGS), val);
	}

	/**
	 * All four flags are written every time, so one checkbox change also resends the other three
	 * as they are shown.
	 */
	private void setBootFlags() {

		this.getDemux().setSlowBoot(slowCheckbox.isSelected());
		this.getDemux().setSequentialBoot(sequentialCheckbox.isSelected());
		this.getDemux().setAutoBoot(autoCheckbox.isSelected());
		this.getDemux().setDontUseRefSwitch(refSwitchCheckBox.isSelected());

		// A single upload follows the four demux setters, and storing follows the spcAutoStore
		// setting.
		getTsxInfo().uploadConfiguration(getTsxInfo().getDefaultProgressBar(), getIsAutoStoreEnabled());
	}

	private void getComboSelections() {

        Spc7000ProcParams p = getTsxInfo()
                .getSpc7kChain()
                .getProcParams();

		// The stored RIGINDEX becomes the combo index directly. This fires
		// rigComboActionPerformed, which writes the same value back.
		rigCombo.setSelectedIndex(
			(int) p.getValue(Spc7000Config.RIGINDEX));

		// Any non-zero skip value shows as wireless (index 1). For example, 3 and 7 both select
		// "Wireless".
		commCombo.setSelectedIndex(
			(int) p.getValue(Spc7000Config.REALTIMESKIP) == 0 ? 0 : 1);
	}

	private void setComboSelections() {

        Spc7000ProcParams p = getTsxInfo()
                .getSpc7kChain()
                .getProcParams();

		p.setValue(Spc7000Config.RIGINDEX, rigCombo.getSelectedIndex());
	}

	/**
	 * Copies the rig constants, boot flags and, for Technica rigs, the backlash values from the
	 * chain into the widgets, then refreshes the config name and the reference-switch display.
	 */
	private void getRigInformation() {

        Spc7000ProcParams p = getTsxInfo()
                .getSpc7kChain()
                .getProcParams();

		// The three distance constants are passed as returned, to fit the double-based spinner
		// models. The variables below are cast to int for the integer models.
		CvD_Min.setValue(p.getValue(Spc7000Config.RIGCONST_CVDMIN));
		IAx_Max.setValue(p.getValue(Spc7000Config.RIGCONST_IAXMAX));
		IAx_Min.setValue(p.getValue(Spc7000Config.RIGCONST_IAXMIN));

		VarA.setValue((int) p.getValue(Spc7000Config.RIGCONST_VARA));
		VarB.setValue((int) p.getValue(Spc7000Config.RIGCONST_VARB));
		VarC.setValue((int) p.getValue(Spc7000Config.RIGCONST_VARC));
		VarD.setValue((int) p.getValue(Spc7000Config.RIGCONST_VARD));

        MrcuMuxDemuxParams d =
                getTsxInfo()
                .getSpc7kChain()
                .getDemuxParams();

		// The checkboxes are set programmatically. setSelected does not fire their action
		// listeners, so no upload starts from here.
		autoCheckbox.setSelected(d.isAutoBoot());
		slowCheckbox.setSelected(d.isSlowBoot());
		sequentialCheckbox.setSelected(d.isSequentialBoot());
		refSwitchCheckBox.setSelected(d.isDontUseRefSwitch());

		// Backlash values are read only for Technica rigs. Otherwise the spinners keep their last
		// values.
		if (isTechnicaRigAttached()) {
            MrcuTechnica3dMotorParams t3d =
                    getTsxInfo()
                    .getSpc7kChain()
                    .getMrcuTechnica3dMotorParams();

			backlashFrontSpinner.setValue((int) t3d
					.getValue(MrcuTechnica3dMotorParams.Fields.BACKLASH_COMP_VALUE_FRONT));

			backlashRearSpinner.setValue((int) t3d
					.getValue(MrcuTechnica3dMotorParams.Fields.BACKLASH_COMP_VALUE_REAR));
		}

		// The config name and reference switches are refreshed here, so every updateParameterPage
		// pass also rebuilds the reference-switch labels.
		updateRigParameterConfigText();
		updateRefSwitchPositions();
	}

	/**
	 * The casts expect Double values from the first three spinners and Integer values from the
	 * variable spinners, as produced by their spinner models.
	 */
	private void setRigInformation() {

        Spc7000ProcParams p = getTsxInfo()
                .getSpc7kChain()
                .getProcParams();

		// The values are set in the model only. No upload starts from this method.
		p.setValue(Spc7000Config.RIGCONST_CVDMIN, (Double) CvD_Min.getValue());
		p.setValue(Spc7000Config.RIGCONST_IAXMAX, (Double) IAx_Max.getValue());
		p.setValue(Spc7000Config.RIGCONST_IAXMIN, (Double) IAx_Min.getValue());

		p.setValue(Spc7000Config.RIGCONST_VARA, (Integer) VarA.getValue());
		p.setValue(Spc7000Config.RIGCONST_VARB, (Integer) VarB.getValue());
		p.setValue(Spc7000Config.RIGCONST_VARC, (Integer) VarC.getValue());
		p.setValue(Spc7000Config.RIGCONST_VARD, (Integer) VarD.getValue());
	}

	/**
	 * Reads the spcAutoStore setting in the [rigcontrol] section, with true as the default. The
	 * result becomes the store flag passed to uploadConfiguration.
	 */
	private boolean getIsAutoStoreEnabled(){
	 return (boolean) GlobalSettings.getValue("[rigcontrol]", "spcAutoStore", true);
	}

	private static String getLensDoubleAsString(Spc7000LensInfo lens, AbstractKey key) {
		String result = "UNKNOWN";

		double value = lens.getValue(key);
		if (value > 0.0) {
			result = String.format("%.2f", value);
		}
		return result;
	}

	//this panel is shown in normal or expert mode
	//but with different editability
	public void handleExpertMode() {

		// The expert flag is read once here. Later toggles take effect only when this method is
		// called again.
		boolean expert = GlobalSettings.isExpertMode("rigcontrol");

		// Rebuilds the labels, since expert mode changes which motors are listed.
		updateRefSwitchPositions();

		// The communication panel needs both expert mode and wireless support to be visible.
		commPanel.setVisible(expert && GlobalSettings.isWirelessEnabled());

		// The variable spinners are editable only in expert mode. The three distance spinners stay
		// enabled in every mode.
		VarA.setEnabled(expert);
		VarB.setEnabled(expert);
		VarC.setEnabled(expert);
		VarD.setEnabled(expert);
	}

	/**
	 * Starting hidden keeps the placeholder labels from showing before the first refresh fills
	 * them.
	 */
	private void initRefSwitchPanel() {

		motorLabel_1.setVisible(false);
		motorLabel_2.setVisible(false);
		motorLabel_3.setVisible(false);
		motorLabel_4.setVisible(false);
		motorLabel_5.setVisible(false);
		motorLabel_6.setVisible(false);
		refSwitchPanel.setVisible(false);
		refSwitchEraseButton.setVisible(false);
	}

	private void initBacklashCompensationPanel() {

		BacklashCompensationPanel.setVisible(false);

		// Each spinner gets its own new model instance from the shared factory.
		backlashFrontSpinner.setModel(SPINNER_BACKLASH.newSpinnerModel());
		backlashRearSpinner.setModel(SPINNER_BACKLASH.newSpinnerModel());
	}

	/**
	 * Reads the chain's current demux params on each call rather than caching them, so a replaced
	 * chain is picked up. It needs a chain to be set.
	 */
	private MrcuMuxDemuxParams getDemux(){
        return getTsxInfo().getSpc7kChain().getDemuxParams();
	}

	/**
	 * Returns the chain's MDR motor parameter array, which load applies file values to and save
	 * reads from.
	 */
	private MrcuMotorParams[] getMrcuMdrMotorParamsArray(){
	  return getTsxInfo().getSpc7kChain().getMdrMotorParamsArray();
	}

	private boolean isRefSwitchOutOfRange(int v) {

        // Without an MRCU in the device list, no offset counts as out of range.
        DaisyUnitDescriptor mrcu = getTsxInfo()
                .getSpc7kChain()
                .getDevices()
                .findUnit(DaisyAddress.mrcuAddress());

        if(mrcu == null){
            return false;
        }

        M3Version rigFirmwareVersion = (mrcu != null)
                ? mrcu.getFirmwareVersion()
                : new M3Version("v0.0.0");


		// Offsets within ±200 µm pass on older firmware, and within ±800 µm from version 1.8.13
		// on. For example, an offset of 500 is flagged on 1.8.12 but not on 1.8.13.
		int bootAccuracyDiff = 200; //default
		if (rigFirmwareVersion.isNewerThan(new M3Version(1,8,13))
			|| rigFirmwareVersion.isEqualTo(new M3Version(1,8,13))) {

			bootAccuracyDiff = 800;
		}

		// The bounds are exclusive, so exactly ±200 (or ±800) is still in range.
		return v > bootAccuracyDiff || v < -bootAccuracyDiff;
	}

	/**
	 * Returns the first of the six labels whose text is empty, or null when all are in use. The
	 * order fills label 1 first.
	 */
	private JLabel getRefSwitchLabel() {

		if (motorLabel_1.getText().equals("")) {
			return motorLabel_1;
		}

		if (motorLabel_2.getText().equals("")) {
			return motorLabel_2;
		}

		if (motorLabel_3.getText().equals("")) {
			return motorLabel_3;
		}

		if (motorLabel_4.getText().equals("")) {
			return motorLabel_4;
		}

		if (motorLabel_5.getText().equals("")) {
			return motorLabel_5;
		}

		if (motorLabel_6.getText().equals("")) {
			return motorLabel_6;
		}

		return null;
	}

	/**
	 * Empties, blacks and hides all six labels, marking each one free for getRefSwitchLabel.
	 */
	private void clearRefSwitchLabels() {

		clearLabel(motorLabel_1);
		clearLabel(motorLabel_2);
		clearLabel(motorLabel_3);
		clearLabel(motorLabel_4);
		clearLabel(motorLabel_5);
		clearLabel(motorLabel_6);
	}

	/**
	 * Resetting the colour to black matters because out-of-range labels were set to red.
	 */
	private void clearLabel(JLabel l) {

		l.setText("");
		l.setForeground(Color.black);
		l.setVisible(false);
	}

	/**
	 * False without a chain. Otherwise the processor params decide.
	 */
	private boolean is3alityRigAttached() {

		if(null == getTsxInfo()) {
			return false;
		}

		return getTsxInfo()
				.getSpc7kChain()
				.getProcParams().is3alityRig();
	}

	/**
	 * False without a chain, so the reference-switch panels are not hidden for encoder reasons
	 * before a chain is set.
	 */
	private boolean isHasRigAbsoluteEncoders(){
		if(null == getTsxInfo()) {
			return false;
		}

		return getTsxInfo()
				.getSpc7kChain()
				.getProcParams().hasRigAbsoluteEncoders();
	}

	/**
	 * False without a chain, which also makes the backlash handlers return early.
	 */
	private boolean isTechnicaRigAttached() {

		if(null == getTsxInfo()) {
			return false;
		}

		return getTsxInfo()
				.getSpc7kChain()
				.getProcParams().isTechnicaRig();
	}

	/**
	 *
	 * @param extension if extension is ".xsd" then the filechooser
	 * will filter *.xsd
	 */
	private void ensureFileChooser(final String extension) {

		// The chooser and its filter are built only once. A later call with another extension
		// keeps the first filter.
		if (jfc == null) {

			jfc = new JFileChooser();
			jfc.setFileFilter(new FileFilter() {
				@Override
				public boolean accept(File f) {
					// Directories stay listed so the user can browse. Files match by lower-cased
					// path suffix.
					return f.isDirectory() ||
							(f.isFile() &&
							f.getAbsolutePath().toLowerCase().endsWith(extension));
				}

				@Override
				public String getDescription() {
					String retString = "unkown";
					// The rig parameter extension gets a readable label. Any other extension shows
					// "unkown" followed by the pattern.
					if (extension.matches(RIG_PARAMS_FILE_EXTENSION)) {
						retString = "Rig Parameters";
					}
					return retString + " (*" + extension + ")";
				}
			});
		}
	}

	/**
	 * Opens the save dialog. A true result means the chooser's selected file is the path to write.
	 */
	private boolean selectFileForWrite(JFileChooser jfc, String extension) {
		return selectFile(this, jfc, true, extension);
	}

	/**
	 * Opens the open dialog. A true result means the selected file exists and is readable.
	 */
	private boolean selectFileForRead(JFileChooser jfc, String extension) {
		return selectFile(this, jfc, false, extension);
	}

	/**
	 * Shows the dialog and then checks the selection. Any cancel, declined overwrite or missing
	 * permission returns false, and the chooser is left holding the final path.
	 */
	private static boolean selectFile(
			final Component parent,
			JFileChooser jfc,
			final boolean write,
			final String extension) {

		int choice = write
				? jfc.showSaveDialog(parent)
				: jfc.showOpenDialog(parent);

		// Cancelling or an error in the dialog returns false.
		if (choice != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		File selection = jfc.getSelectedFile();

		if (selection == null) {
			return false;
		}

		//if saving, make sure that the filename ends with "extension"
		if (write && !selection.getPath().toLowerCase().endsWith(extension)) {

			// When saving, the extension is appended if missing. Like the filter, this check
			// ignores case, so "x.RPF" is kept as is.
			selection = new File(selection.getPath() + extension);
			jfc.setSelectedFile(selection);
		}

		// Overwriting needs an explicit yes. No, cancel and closing the confirm dialog all return
		// false.
		if (write && selection.exists()) {

			if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(parent,
					"File exists, overwrite?\n" + selection.getName())) {

				return false;
			}
		}

		// An existing file that cannot be written is refused without a message.
		if (write && selection.exists() && !selection.canWrite()) {
			return false;
		}

		// For reading, a file that does not exist or cannot be read is refused without a message.
		if (!write && !selection.canRead()) {
			return false;
		}

		return true;
	}
	
	/**
	 * The device model of chain device 1 is the rig type that rig parameter files are matched
	 * against and saved with.
	 */
	private int getMrcuRigType(){
	    return getTsxInfo()
                    .getSpc7kChain()
                    .getDevices()
                    .findDevice(1)
                    .getDeviceModel();
	}

	/**
	 * Reacts only to the "DeviceChain" property, compared case-insensitively, by re-running the
	 * enabled-state and visibility logic.
	 */
	private PropertyChangeListener spcListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if("DeviceChain"
                    .equalsIgnoreCase(evt.getPropertyName())){

				updateMuxDemux();
			}
		}
	};

	/**
	 * Any connection-state event refreshes the enabled state of the communication controls,
	 * whatever the property name.
	 */
	private PropertyChangeListener connListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			applyConnectionState();
		}
	};

	@Override
	protected void removeObservers() {
		// Without a chain there is nothing to detach.
		TsxInfoCollection info = getTsxInfo();
		if (info == null) {
			return;
		}
		// Detaches from the same four models and two listeners that addObservers attaches, so the
		// two methods must be kept in step.
		info.getSpc7kChain().getProcParams().deleteObserver(this);
		info.getSpc7kChain().getLensInfo().deleteObserver(this);
		info.getSpc7kChain().getDemuxParams().deleteObserver(this);
		info.getSpc7kChain().getMrcuTechnica3dMotorParams().deleteObserver(this);
		info.getSpc7kChain().removePropertyChangeListener(spcListener);
		info.getPacketManager().removeConnectionStatePropertyChangeListener(connListener);
	}

	@Override
	protected void addObservers() {
		TsxInfoCollection info = getTsxInfo();
		if (info == null) {
			return;
		}
		// The panel observes the processor, lens, demux and Technica parameter models. spcListener
		// and connListener cover chain and connection changes.
		info.getSpc7kChain().getProcParams().addObserver(this);
		info.getSpc7kChain().getLensInfo().addObserver(this);
		info.getSpc7kChain().getDemuxParams().addObserver(this);
		info.getSpc7kChain().getMrcuTechnica3dMotorParams().addObserver(this);
		info.getSpc7kChain().addPropertyChangeListener(spcListener);
		info.getPacketManager().addConnectionStatePropertyChangeListener(connListener);

		// After attaching, the page is filled once from the current model, so it does not wait for
		// the first change.
		updateParameterPage();
		// The rig list model is rebuilt after the refresh, and getComboSelections then selects the
		// stored rig index in the new model.
		updateRigComboModel();
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel BacklashCompensationPanel;
	/**
	 * Shows the minimum convergence distance, read from and written to RIGCONST_CVDMIN.
	 */
	private JSpinner CvD_Min;
	private JSpinner IAx_Max;
	private JSpinner IAx_Min;
	private JSpinner VarA;
	private JSpinner VarB;
	private JSpinner VarC;
	private JSpinner VarD;
	private JCheckBox autoCheckbox;
	private JLabel backLabel;
	/**
	 * Front backlash value for Technica rigs. Its change listener uploads every change.
	 */
	private JSpinner backlashFrontSpinner;
	private JSpinner backlashRearSpinner;
	private JPanel bootFlagPanel;
	private JPanel center;
	private JPanel column1;
	private JPanel column2;
	private JPanel column3;
	/**
	 * Hidden for Technica rigs and rigs with absolute encoders by updateMuxDemux.
	 */
	private JPanel column4;
	private JPanel column5;
	private JButton commButton;
	/**
	 * Index 0 is wired and index 1 is wireless.
	 */
	private JComboBox commCombo;
	private JLabel commLabel;
	private JPanel commPanel;
	private JLabel frontLabel;
	private JPanel funcPanel;
	private JButton loadFromFileButton;
	/**
	 * The six motor labels form a fixed pool handed out in order by getRefSwitchLabel, which caps
	 * the reference-switch display at six motors.
	 */
	private JLabel motorLabel_1;
	private JLabel motorLabel_2;
	private JLabel motorLabel_3;
	private JLabel motorLabel_4;
	private JLabel motorLabel_5;
	private JLabel motorLabel_6;
	private JButton rebootButton;
	private JCheckBox refSwitchCheckBox;
	private JButton refSwitchEraseButton;
	private JPanel refSwitchPanel;
	private JPanel resetPanel;
	private JButton restoreDefaultsButton;
	/**
	 * Its model is replaced by updateRigComboModel with the processor's rig list.
	 */
	private JComboBox rigCombo;
	private JLabel rigConfigLabel;
	/**
	 * Read-only display of the applied config name, updated by updateRigParameterConfigText.
	 */
	private JTextField rigConfigTextField;
	private JPanel rigInfoPanel;
	private JLabel rigLabel;
	private JPanel rigPanel;
	private JPanel rigParameterPanel;
	private JCheckBox sequentialCheckbox;
	private JButton setToZeroButton;
	private JCheckBox slowCheckbox;
	private JButton storeToFileButton;
    // End of variables declaration//GEN-END:variables
}
