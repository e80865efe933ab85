/*
 * Builds a three-column setup screen (Source, Input, Output) whose controls are bound to models
 * taken from a SelteVanSetupData. It also builds three detached info panels that the help buttons
 * open in a borderless popup. The constructor lays out the widgets, binds them to models, and then
 * collects the buttons and comboboxes so setEnabled can switch them as a group. Editable models
 * are wrapped in RevertableModel objects: enter takes a snapshot and starts listening, each model
 * change recomputes a shared changesMade flag, and leave writes to the devices only when that flag
 * is set and the step was not cancelled. Callers should pair each enter with leave or cancel, so
 * the change listener is attached and detached in step.
 */
package sip.setup;

import com.j3d.generics.utils.Gui;
import com.j3d.gui.connectedcomponents.ConnectedCheckbox;
import com.j3d.gui.connectedcomponents.ConnectedCombobox;
import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.gui.connectedcomponents.ConnectedTextEdit;
import com.j3d.model.BoolModel;
import com.j3d.model.ListModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.RevertableModel;
import com.j3d.model.StringModel;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.CameraFlipModel;
import seltevan.helper.DviOutModel;
import seltevan.helper.ImageFlipModel;
import seltevan.helper.SdiOutModel;
import seltevan.helper.ValueBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This component provides the device setup panel for the SIP device
 */
public class DeviceSetupPanel extends javax.swing.JPanel implements SelteVanSetupKeys
{
	/**
	 * Supplies every model bound in initModels and receives the storeToDevices call in leave; the
	 * same object is used for the whole life of the panel.
	 */
	private final SelteVanSetupData data;
	/**
	 * True only while revertChanges is restoring values; changeListener then skips the
	 * recomputation that each reverted value would otherwise trigger.
	 */
	private boolean reverting = false;

	/**
	 * The order matters: both lists must exist before initModels calls addRevertable, initModels
	 * needs the widgets that initComponents creates, and the scan must run last on the finished
	 * hierarchy. Field initializers such as changesMade and changeListener have already run when
	 * this body starts, because Java runs them before the constructor body.
	 */
	public DeviceSetupPanel(final SelteVanSetupData data)
	{
		this.data = data;
		revertable = new LinkedList();
		activeComponents = new LinkedList();
		// Calling initModels before this line would hit null widget fields and throw
		// NullPointerException.
		this.initComponents();
		this.initModels();
		// Because the scan runs after layout is complete, setEnabled can reach nested controls,
		// such as the info buttons inside rigTypePanel and camTypePanel.
		this.scanForActiveComponents();
	}

	/**
	 * Starts the recursive scan at the panel itself. rigPanel, camPanel and lensPanel are never
	 * added under this panel, so nothing inside them is collected.
	 */
	private void scanForActiveComponents()
	{
		this.scanForActiveComponents(this);
	}

	/**
	 * Depth-first walk: each button, combobox or checkbox goes into activeComponents, and any
	 * other container is searched in turn.
	 */
	private void scanForActiveComponents(final Container container)
	{
		for (final Component c : container.getComponents())
		{
			if ((c instanceof AbstractButton) || (c instanceof JComboBox) || (c instanceof JCheckBox))
			{
				this.activeComponents.add(c);
				// A matched component is not searched further. A combobox's own inner arrow
				// button, for example, is left to the combobox rather than collected separately.
				continue;
			}
			// Every Swing component, plain labels included, is a Container, so labels are visited
			// too; with no children they add nothing.
			if (c instanceof Container)
			{
				this.scanForActiveComponents((Container) c);
			}
		}
	}

	/**
	 * Binds each widget to its model and registers the editable ones for change tracking. The
	 * read-only values (rig type, limits, units, sensor size) are bound but not registered, so
	 * they never affect changesMade or revertChanges.
	 */
	private void initModels()
	{
		Model model;
		ListModel listmodel;

		// SIP_RIG_TYPE (READ ONLY)
		model = this.data.getRigListModel();
		// One rig list model drives both the value in the Source column and its copy in the rig
		// info popup, so the two always show the same rig.
		this.rigType1.setConnectedModel(model);
		this.rigType2.setConnectedModel(model);

		// SIP_RIG_IAXMIN
		model = this.data.getModel("SIP_RIG_IAXMIN");
		this.iaxmin.setConnectedModel(model);

		// SIP_RIG_IAXMAX
		model = this.data.getModel("SIP_RIG_IAXMAX");
		this.iaxmax.setConnectedModel(model);

		// SIP_RIG_IAXUNIT
		model = this.data.getModel("SIP_RIG_IAXUNIT");
		// One unit model feeds both unit labels of the range, so min and max always carry the same
		// unit. The placeholders from initComponents read "0 in - 0 in".
		this.iaxmaxunit.setConnectedModel(model);
		this.iaxminunit.setConnectedModel(model);

		// dnm - Rig name
		model = this.data.getModel("dnm");
		// The cast throws ClassCastException at construction if this key yields a model that is
		// not a StringModel.
		this.rigName.setConnectedModel((StringModel) model);
		// Registered so that edits to the name take part in change tracking, snapshots and revert.
		this.addRevertable(model);

		// Rig orientation
		listmodel = this.data.getRigConfigModel();
		this.rigOrientationCombo.setConnectedModel(listmodel);
		// The "riv" model decides whether this combo is enabled. The same key gates camera type,
		// both camera orientations, lens type and lens motor type; the input and output combos
		// have no such gate.
		this.rigOrientationCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		this.addRevertable(listmodel);

		// Camera type
		listmodel = this.data.getCameraListModel();
		this.camTypeCombo.setConnectedModel(listmodel);
		this.camTypeCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		// The camera type combo and the popup's type label share one list model, so the popup
		// shows the current selection.
		this.camTypeInfo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// ssz - Camera sensor size
		model = this.data.getModel("ssz");
		// Read-only and not registered, so the sensor size never counts as a change.
		this.sensorInfo.setConnectedModel(model);

		// cdo - Camera direct orientation
		listmodel = new CameraFlipModel(this.data.getModel("cdo"));
		this.camDirectOrientationCombo.setConnectedModel(listmodel);
		this.camDirectOrientationCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		this.addRevertable(listmodel);

		// cro - Camera reflect orientation
		listmodel = new CameraFlipModel(this.data.getModel("cro"));
		this.camReflectOrientationCombo.setConnectedModel(listmodel);
		this.camReflectOrientationCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		this.addRevertable(listmodel);

		// Lens type
		listmodel = this.data.getLensListModel();
		this.lensTypeCombo.setConnectedModel(listmodel);
		this.lensTypeCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		this.lensNameInfo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// Lens motor type
		listmodel = new SimpleListModel(new SimpleIntModel(0), new Integer[]
		{
			0, 1
		}, new String[]
		{
			"Integrated", "Separate"
		});
		this.lensMotorTypeCombo.setConnectedModel(listmodel);
		this.lensMotorTypeCombo.setEnabledModel((BoolModel) this.data.getModel("riv"));
		this.addRevertable(listmodel);

		// raw limits
		model = this.data.getModel("SIP_RIG_CVDMIN");
		this.cvdmin.setConnectedModel(model);
		model = this.data.getModel("SIP_RIG_CVDUNIT");
		this.cvdunit.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_FOCUSMIN");
		this.focusmin.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_FOCUSUNIT");
		this.focusunit.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_IRISMIN");
		this.irismin.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_IRISUNIT");
		this.irisunit.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_ZOOMMIN");
		this.zoommin.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_ZOOMMAX");
		this.zoommax.setConnectedModel(model);
		model = this.data.getModel("SIP_LENS_ZOOMUNIT");
		// As with the axis range, one zoom unit model serves both the min and max unit labels.
		this.zoommaxunit.setConnectedModel(model);
		this.zoomminunit.setConnectedModel(model);

		// SDI input type
		listmodel = this.data.getHDSDISourceListModel();
		this.inputTypeCombo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// ilo - SDI L input orientation
		listmodel = new ImageFlipModel(this.data.getModel("ilo"));
		this.sdilOrientationCombo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// iro - SDI R input orientation
		listmodel = new ImageFlipModel(this.data.getModel("iro"));
		this.sdirOrientationCombo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// Mix1 input
		listmodel = this.data.getMix1ListModel();
		this.mix1Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// Mix2 input
		listmodel = this.data.getMix2ListModel();
		this.mix2Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// Mux input
		listmodel = this.data.getMuxListModel();
		this.muxCombo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// ovg - Mix overlay
		model = this.data.getModel("ovg");
		// The overlay checkbox binds the raw model directly, with no adapter, and is registered
		// for tracking like the list models.
		this.overlayCheckbox.setConnectedModel(model);
		this.addRevertable(model);

		// sdio 1 out
		listmodel = new SdiOutModel(this.data.getModel("sdl"), this.data.getModel("smm"));
		this.sdio1Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// sdio 2 out
		listmodel = new SdiOutModel(this.data.getModel("sdr"), this.data.getModel("smm"));
		this.sdio2Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// sdio 3 out
		listmodel = new SdiOutModel(this.data.getModel("sdm"), this.data.getModel("smm"));
		this.sdio3Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);

		// dvio 4 out
		listmodel = new DviOutModel(this.data.getModel("dmm"), this.data.getModel("dvi"));
		this.dvio4Combo.setConnectedModel(listmodel);
		this.addRevertable(listmodel);
	}

	/**
	 * Shows an info panel in a borderless popup and passes src to Gui.centerOnComponent for
	 * placement. The popup closes itself when it loses focus or when Escape is pressed, so it
	 * needs no close button.
	 */
	private void showInfo(final Component info,
		final Component src)
	{
		// create the dialog
		final JDialog dlg = new JDialog();
		// The dialog is made focusable so that the focus and key listeners below receive events.
		dlg.setFocusable(true);
		dlg.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(final java.awt.event.FocusEvent e)
			{
				// Losing focus, for example after clicking back into the main window, disposes the
				// popup; the info panel stays inside it until the next showInfo call takes it
				// over.
				dlg.dispose();
			}
		});
		dlg.addKeyListener(new java.awt.event.KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				// Only Escape closes the popup; other keys are ignored.
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					dlg.dispose();
				}
			}
		});
		// create the content panel
		final JPanel pnl = new JPanel(new java.awt.BorderLayout());
		// A 3-pixel dark line plus 4 pixels of padding give the frameless popup a visible edge on
		// the white background.
		pnl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.DARK_GRAY, 3), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		pnl.setBackground(Color.WHITE);
		// An AWT component has only one parent at a time, so adding info here removes it from any
		// earlier popup. That is how the same rigPanel, camPanel or lensPanel moves into each new
		// dialog.
		pnl.add(info, java.awt.BorderLayout.CENTER);
		dlg.setContentPane(pnl);
		// This must run before pack. pack makes the dialog displayable, and Swing rejects
		// setUndecorated on a displayable dialog with IllegalComponentStateException.
		dlg.setUndecorated(true);
		// pack sizes the dialog to the info panel before placement, so the positioning below works
		// with the final size.
		dlg.pack();
		Gui.centerOnComponent(src, dlg, 0);
		// A JDialog made without an owner is modeless, so this call returns at once and showInfo
		// does not wait for the popup to close.
		dlg.setVisible(true);
	}

	/**
	 * Sets the enabled state of all active components (buttons,
	 * comboboxes, and checkboxes)
	 * @param enabled
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		// super.setEnabled changes only this panel, since Swing does not pass the state on to
		// children. The loop applies it to each control the scan collected; anything the scan
		// skipped, such as plain labels, keeps its own state.
		super.setEnabled(enabled);
		for (final Component c : this.activeComponents)
		{
			c.setEnabled(enabled);
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{
		// Builds every widget and lays them out with GridBagLayout. Label/value pairs use gridx 0
		// and 1 with gridy left relative, so each piece lands in the next free row of its column
		// and the pairs stack as a two-column form.
		java.awt.GridBagConstraints gridBagConstraints;

		// All widgets are created before any layout step, so later steps can refer to any field no
		// matter the order in which sections are laid out.
		this.lensPanel = new JPanel();
		this.lensNameLabel = new JLabel();
		this.lensNameInfo = new ConnectedLabel();
		this.zoomLimitLabel = new JLabel();
		this.zoomLimitPanel = new JPanel();
		this.zoommin = new ConnectedLabel();
		this.zoomLabel1 = new JLabel();
		this.zoomminunit = new ConnectedLabel();
		this.zoomLabel2 = new JLabel();
		this.zoommax = new ConnectedLabel();
		this.zoomLabel3 = new JLabel();
		this.zoommaxunit = new ConnectedLabel();
		this.focusLimitLabel = new JLabel();
		this.focusLimitPanel = new JPanel();
		this.focusmin = new ConnectedLabel();
		this.focusLabel = new JLabel();
		this.focusunit = new ConnectedLabel();
		this.irisLimitLabel = new JLabel();
		this.irisLimitPanel = new JPanel();
		this.irismin = new ConnectedLabel();
		this.irisLabel = new JLabel();
		this.irisunit = new ConnectedLabel();
		this.rigPanel = new JPanel();
		this.rigTypeLabel1 = new JLabel();
		this.rigType2 = new ConnectedLabel();
		this.iaxLimitLabel = new JLabel();
		this.iaxLimitPanel = new JPanel();
		this.iaxmin = new ConnectedLabel();
		this.iaxLabel = new JLabel();
		this.iaxminunit = new ConnectedLabel();
		this.iaxLabel2 = new JLabel();
		this.iaxmax = new ConnectedLabel();
		this.iaxLabel1 = new JLabel();
		this.iaxmaxunit = new ConnectedLabel();
		this.cvdLimitLabel = new JLabel();
		this.cvdLimitPanel = new JPanel();
		this.cvdmin = new ConnectedLabel();
		this.cvdLabel2 = new JLabel();
		this.cvdunit = new ConnectedLabel();
		this.camPanel = new JPanel();
		this.camLabel = new JLabel();
		this.camTypeInfo = new ConnectedLabel();
		this.sensorLabel = new JLabel();
		this.sensorInfo = new ConnectedLabel();
		this.mainPanel = new JPanel();
		this.sourcePanel = new JPanel();
		this.rigTypeLabel = new JLabel();
		this.rigTypePanel = new JPanel();
		this.rigType1 = new ConnectedLabel();
		this.rigTypeInfoBtn = new JButton();
		this.rigNameLabel = new JLabel();
		this.rigName = new ConnectedTextEdit();
		this.sourceInnerPanel = new JPanel();
		this.rigHeader = new JLabel();
		this.rigOrientationLabel = new JLabel();
		this.rigOrientationCombo = new ConnectedCombobox();
		this.camHeader = new JLabel();
		this.camTypeLabel = new JLabel();
		this.camTypePanel = new JPanel();
		this.camTypeCombo = new ConnectedCombobox();
		this.camInfoBtn = new JButton();
		this.camOrientationLabel = new JLabel();
		this.camDirectOrientationLabel = new JLabel();
		this.camOrientationPanel = new JPanel();
		this.camDirectOrientationCombo = new ConnectedCombobox();
		this.camReflectOrientationLabel = new JLabel();
		this.camReflectOrientationCombo = new ConnectedCombobox();
		this.lensHeader = new JLabel();
		this.lensTypeLabel = new JLabel();
		this.lensTypePanel = new JPanel();
		this.lensTypeCombo = new ConnectedCombobox();
		this.lensLoadBtn = new JButton();
		this.lensInfoBtn = new JButton();
		this.lensMotorTypeLabel = new JLabel();
		this.lensMotorTypeCombo = new ConnectedCombobox();
		this.sourceFiller = new JLabel();
		this.inputPanel = new JPanel();
		this.inputTypeLabel = new JLabel();
		this.inputTypeCombo = new ConnectedCombobox();
		this.sdiOrientationLabel = new JLabel();
		this.sdilOrientationLabel = new JLabel();
		this.sdiOrientationPanel = new JPanel();
		this.sdilOrientationCombo = new ConnectedCombobox();
		this.sdirOrientationLabel = new JLabel();
		this.sdirOrientationCombo = new ConnectedCombobox();
		this.inputProcessingLabel = new JLabel();
		this.mix1Label = new JLabel();
		this.mix1Panel = new JPanel();
		this.mix1Combo = new ConnectedCombobox();
		this.overlayLabel = new JLabel();
		this.overlayCheckbox = new ConnectedCheckbox();
		this.mix2Label = new JLabel();
		this.mix2Combo = new ConnectedCombobox();
		this.muxLabel = new JLabel();
		this.muxCombo = new ConnectedCombobox();
		this.inputFiller = new JLabel();
		this.outputPanel = new JPanel();
		this.sdio1Label = new JLabel();
		this.sdio1Combo = new ConnectedCombobox();
		this.sdio2Label = new JLabel();
		this.sdio2Combo = new ConnectedCombobox();
		this.sdio3Label = new JLabel();
		this.sdio3Combo = new ConnectedCombobox();
		this.dvio4Label = new JLabel();
		this.dvio4Combo = new ConnectedCombobox();
		this.outputFiller = new JLabel();

		// lensPanel, rigPanel and camPanel are built here but never added to mainPanel; they
		// appear only inside the popup opened by showInfo.
		this.lensPanel.setBorder(BorderFactory.createTitledBorder("Lens Information"));
		// A minimum width of 320 with a height of 1 keeps the panel at least that wide and leaves
		// its height to the layout. Every section panel uses the same value.
		this.lensPanel.setMinimumSize(new Dimension(320, 1));
		this.lensPanel.setOpaque(false);
		this.lensPanel.setLayout(new GridBagLayout());

		this.lensNameLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// The 6-pixel right inset separates the label column from the values. Every label in these
		// forms repeats it.
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.lensPanel.add(this.lensNameLabel, gridBagConstraints);

		this.lensNameInfo.setBorder(ValueBorder.create());
		// Placeholder text set before initModels binds this label to the lens list model.
		this.lensNameInfo.setText("<type>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.lensPanel.add(this.lensNameInfo, gridBagConstraints);

		this.zoomLimitLabel.setText("Zoom Range");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.lensPanel.add(this.zoomLimitLabel, gridBagConstraints);

		this.zoomLimitPanel.setBorder(ValueBorder.create());
		this.zoomLimitPanel.setOpaque(false);
		// With zero gaps in the FlowLayout, the pieces sit flush, so only the space and dash
		// labels separate numbers from units.
		this.zoomLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		this.zoommin.setText("0");
		this.zoomLimitPanel.add(this.zoommin);

		this.zoomLabel1.setText(" ");
		this.zoomLimitPanel.add(this.zoomLabel1);

		this.zoomminunit.setText("in");
		this.zoomLimitPanel.add(this.zoomminunit);

		this.zoomLabel2.setText(" - ");
		this.zoomLimitPanel.add(this.zoomLabel2);

		this.zoommax.setText("0");
		this.zoomLimitPanel.add(this.zoommax);

		this.zoomLabel3.setText(" ");
		this.zoomLimitPanel.add(this.zoomLabel3);

		this.zoommaxunit.setText("in");
		this.zoomLimitPanel.add(this.zoommaxunit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// weightx 1.0 gives the value column the extra width, while the label column keeps its
		// preferred size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.lensPanel.add(this.zoomLimitPanel, gridBagConstraints);

		this.focusLimitLabel.setText("Nearest Distance");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.lensPanel.add(this.focusLimitLabel, gridBagConstraints);

		this.focusLimitPanel.setBorder(ValueBorder.create());
		this.focusLimitPanel.setOpaque(false);
		this.focusLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		this.focusmin.setText("0");
		this.focusLimitPanel.add(this.focusmin);

		this.focusLabel.setText(" ");
		this.focusLimitPanel.add(this.focusLabel);

		this.focusunit.setText("ft");
		this.focusLimitPanel.add(this.focusunit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.lensPanel.add(this.focusLimitPanel, gridBagConstraints);

		this.irisLimitLabel.setText("Open Iris");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.lensPanel.add(this.irisLimitLabel, gridBagConstraints);

		// Same flush value-and-unit row as the zoom range, with one number and one unit.
		this.irisLimitPanel.setBorder(ValueBorder.create());
		this.irisLimitPanel.setOpaque(false);
		this.irisLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		this.irismin.setText("0");
		this.irisLimitPanel.add(this.irismin);

		this.irisLabel.setText(" ");
		this.irisLimitPanel.add(this.irisLabel);

		this.irisunit.setText("ft");
		this.irisLimitPanel.add(this.irisunit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.lensPanel.add(this.irisLimitPanel, gridBagConstraints);

		this.rigPanel.setBorder(BorderFactory.createTitledBorder("Rig Info"));
		this.rigPanel.setMinimumSize(new Dimension(320, 1));
		this.rigPanel.setOpaque(false);
		this.rigPanel.setLayout(new GridBagLayout());

		this.rigTypeLabel1.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.rigPanel.add(this.rigTypeLabel1, gridBagConstraints);

		// rigType2 is the popup copy of the rig type; rigType1 is the copy shown in the Source
		// column. Both share one model.
		this.rigType2.setBorder(ValueBorder.create());
		this.rigType2.setText("<type>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.rigPanel.add(this.rigType2, gridBagConstraints);

		this.iaxLimitLabel.setText("IAD range");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.rigPanel.add(this.iaxLimitLabel, gridBagConstraints);

		// Same layout as the zoom range, giving a min-unit, dash, max-unit row for the axis
		// limits.
		this.iaxLimitPanel.setBorder(ValueBorder.create());
		this.iaxLimitPanel.setOpaque(false);
		this.iaxLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		this.iaxmin.setText("0");
		this.iaxLimitPanel.add(this.iaxmin);

		this.iaxLabel.setText(" ");
		this.iaxLimitPanel.add(this.iaxLabel);

		this.iaxminunit.setText("in");
		this.iaxLimitPanel.add(this.iaxminunit);

		this.iaxLabel2.setText(" - ");
		this.iaxLimitPanel.add(this.iaxLabel2);

		this.iaxmax.setText("0");
		this.iaxLimitPanel.add(this.iaxmax);

		this.iaxLabel1.setText(" ");
		this.iaxLimitPanel.add(this.iaxLabel1);

		this.iaxmaxunit.setText("in");
		this.iaxLimitPanel.add(this.iaxmaxunit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.rigPanel.add(this.iaxLimitPanel, gridBagConstraints);

		this.cvdLimitLabel.setText("Minimum CVD");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.rigPanel.add(this.cvdLimitLabel, gridBagConstraints);

		// Single value plus unit, built like the focus and iris rows.
		this.cvdLimitPanel.setBorder(ValueBorder.create());
		this.cvdLimitPanel.setOpaque(false);
		this.cvdLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

		this.cvdmin.setText("0");
		this.cvdLimitPanel.add(this.cvdmin);

		this.cvdLabel2.setText(" ");
		this.cvdLimitPanel.add(this.cvdLabel2);

		this.cvdunit.setText("ft");
		this.cvdLimitPanel.add(this.cvdunit);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.rigPanel.add(this.cvdLimitPanel, gridBagConstraints);

		this.camPanel.setBorder(BorderFactory.createTitledBorder("Camera Info"));
		this.camPanel.setMinimumSize(new Dimension(320, 1));
		this.camPanel.setOpaque(false);
		this.camPanel.setLayout(new GridBagLayout());

		this.camLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.camPanel.add(this.camLabel, gridBagConstraints);

		this.camTypeInfo.setBorder(ValueBorder.create());
		this.camTypeInfo.setText("<type>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.camPanel.add(this.camTypeInfo, gridBagConstraints);

		this.sensorLabel.setText("Sensor Size");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.camPanel.add(this.sensorLabel, gridBagConstraints);

		// Unlike the type label above, the sensor value gets no ValueBorder.
		this.sensorInfo.setText("0");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.camPanel.add(this.sensorInfo, gridBagConstraints);

		// The panel's own BorderLayout holds mainPanel in CENTER, so mainPanel gets all the space
		// the panel is given.
		this.setLayout(new java.awt.BorderLayout());

		this.mainPanel.setLayout(new GridBagLayout());

		this.sourcePanel.setBorder(BorderFactory.createTitledBorder("Source"));
		this.sourcePanel.setMinimumSize(new Dimension(320, 1));
		this.sourcePanel.setLayout(new GridBagLayout());

		this.rigTypeLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.sourcePanel.add(this.rigTypeLabel, gridBagConstraints);

		// rigTypePanel groups the rig type value and its help button into one cell of the Source
		// grid.
		this.rigTypePanel.setLayout(new GridBagLayout());

		this.rigType1.setBorder(ValueBorder.create());
		this.rigType1.setText("<type>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.rigTypePanel.add(this.rigType1, gridBagConstraints);

		// getResource returns null when the icon is not on the classpath, and building an
		// ImageIcon from a null URL throws NullPointerException. These icons must therefore be
		// present for the panel to be constructed.
		this.rigTypeInfoBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/help-browser.png"))); // NOI18N
		// Without a border, the icon alone marks the button.
		this.rigTypeInfoBtn.setBorder(null);
		// Each listener only forwards to a private handler further down, which opens the matching
		// info popup.
		this.rigTypeInfoBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				rigTypeInfoBtnActionPerformed(evt);
			}
		});
		this.rigTypePanel.add(this.rigTypeInfoBtn, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourcePanel.add(this.rigTypePanel, gridBagConstraints);

		this.rigNameLabel.setText("Name");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.sourcePanel.add(this.rigNameLabel, gridBagConstraints);

		// 15 columns sets the name field's preferred width; fill HORIZONTAL with weightx 1.0 lets
		// it widen with the panel.
		this.rigName.setColumns(15);
		this.rigName.setShowRevert(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourcePanel.add(this.rigName, gridBagConstraints);

		this.sourceInnerPanel.setBorder(BorderFactory.createEtchedBorder());
		this.sourceInnerPanel.setLayout(new GridBagLayout());

		// The header font is the label's own font made bold and 2 points larger; for example, a
		// 12-point plain font becomes 14-point bold.
		this.rigHeader.setFont(this.rigHeader.getFont().deriveFont(this.rigHeader.getFont().getStyle() | java.awt.Font.BOLD, this.rigHeader.getFont().getSize() + 2));
		this.rigHeader.setText("Rig");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// REMAINDER makes the header span the whole row, so the indented rows below start under
		// it.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
		this.sourceInnerPanel.add(this.rigHeader, gridBagConstraints);

		this.rigOrientationLabel.setText("Orientation");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// A left inset of 12 indents each row under its bold header; the sub-rows further down use
		// 22 to indent one more step.
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.sourceInnerPanel.add(this.rigOrientationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourceInnerPanel.add(this.rigOrientationCombo, gridBagConstraints);

		this.camHeader.setFont(this.camHeader.getFont().deriveFont(this.camHeader.getFont().getStyle() | java.awt.Font.BOLD, this.camHeader.getFont().getSize() + 2));
		this.camHeader.setText("Camera");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.sourceInnerPanel.add(this.camHeader, gridBagConstraints);

		this.camTypeLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.sourceInnerPanel.add(this.camTypeLabel, gridBagConstraints);

		this.camTypePanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.camTypePanel.add(this.camTypeCombo, gridBagConstraints);

		this.camInfoBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/help-browser.png"))); // NOI18N
		this.camInfoBtn.setBorder(null);
		this.camInfoBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				camInfoBtnActionPerformed(evt);
			}
		});
		this.camTypePanel.add(this.camInfoBtn, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourceInnerPanel.add(this.camTypePanel, gridBagConstraints);

		this.camOrientationLabel.setText("Orientation");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// This subheading spans the row, so the Direct label and the orientation panel start on
		// the next row.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.sourceInnerPanel.add(this.camOrientationLabel, gridBagConstraints);

		this.camDirectOrientationLabel.setText("Direct");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 22, 2, 6);
		this.sourceInnerPanel.add(this.camDirectOrientationLabel, gridBagConstraints);

		// One panel holds the direct combo, the Reflected label and the reflected combo side by
		// side. Without gridx, each of them is placed to the right of the last.
		this.camOrientationPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.camOrientationPanel.add(this.camDirectOrientationCombo, gridBagConstraints);

		this.camReflectOrientationLabel.setText("Reflected");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2, 22, 2, 6);
		this.camOrientationPanel.add(this.camReflectOrientationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.camOrientationPanel.add(this.camReflectOrientationCombo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourceInnerPanel.add(this.camOrientationPanel, gridBagConstraints);

		this.lensHeader.setFont(this.lensHeader.getFont().deriveFont(this.lensHeader.getFont().getStyle() | java.awt.Font.BOLD, this.lensHeader.getFont().getSize() + 2));
		this.lensHeader.setText("Lens");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.sourceInnerPanel.add(this.lensHeader, gridBagConstraints);

		this.lensTypeLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.sourceInnerPanel.add(this.lensTypeLabel, gridBagConstraints);

		this.lensTypePanel.setLayout(new GridBagLayout());

		this.lensTypePanel.add(this.lensTypeCombo, new GridBagConstraints());

		// This icon comes from a different resource path than the help icons, and the same rule
		// applies: it must be on the classpath.
		this.lensLoadBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
		this.lensLoadBtn.setToolTipText("Load lens data from file");
		// A 1-pixel margin keeps the load button close to its icon size next to the combo.
		this.lensLoadBtn.setMargin(new Insets(1, 1, 1, 1));
		this.lensLoadBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				lensLoadBtnActionPerformed(evt);
			}
		});
		this.lensTypePanel.add(this.lensLoadBtn, new GridBagConstraints());

		this.lensInfoBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/help-browser.png"))); // NOI18N
		this.lensInfoBtn.setBorder(null);
		this.lensInfoBtn.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt)
			{
				lensInfoBtnActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 4, 0, 0);
		this.lensTypePanel.add(this.lensInfoBtn, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourceInnerPanel.add(this.lensTypePanel, gridBagConstraints);

		this.lensMotorTypeLabel.setText("Motor Type");
		// Both the label and the combo start disabled here. The combo's enabled state is also
		// bound to the "riv" model in initModels.
		this.lensMotorTypeLabel.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.sourceInnerPanel.add(this.lensMotorTypeLabel, gridBagConstraints);

		this.lensMotorTypeCombo.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.sourceInnerPanel.add(this.lensMotorTypeCombo, gridBagConstraints);

		// sourceInnerPanel spans both columns below the Type and Name rows and fills its cell both
		// ways.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		this.sourcePanel.add(this.sourceInnerPanel, gridBagConstraints);

		// An empty label with weighty 1.0 takes all spare height, which keeps the rows above
		// pinned to the top of the titled border.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		this.sourcePanel.add(this.sourceFiller, gridBagConstraints);

		// gridx 0 puts Source in the first column. Input and Output leave gridx relative, so each
		// lands to the right of the panel added before it.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Vertical fill stretches each of the three columns to the height of the tallest.
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		this.mainPanel.add(this.sourcePanel, gridBagConstraints);

		this.inputPanel.setBorder(BorderFactory.createTitledBorder("Input"));
		this.inputPanel.setMinimumSize(new Dimension(320, 1));
		this.inputPanel.setLayout(new GridBagLayout());

		this.inputTypeLabel.setText("Type");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.inputPanel.add(this.inputTypeLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.inputPanel.add(this.inputTypeCombo, gridBagConstraints);

		this.sdiOrientationLabel.setText("Orientation");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// A 10-pixel top inset sets the Orientation subheading apart from the Type row above it.
		gridBagConstraints.insets = new Insets(10, 2, 2, 6);
		this.inputPanel.add(this.sdiOrientationLabel, gridBagConstraints);

		this.sdilOrientationLabel.setText("SDI L");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.inputPanel.add(this.sdilOrientationLabel, gridBagConstraints);

		this.sdiOrientationPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.sdiOrientationPanel.add(this.sdilOrientationCombo, gridBagConstraints);

		this.sdirOrientationLabel.setText("SDI R");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2, 22, 2, 6);
		this.sdiOrientationPanel.add(this.sdirOrientationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 0, 0, 4);
		this.sdiOrientationPanel.add(this.sdirOrientationCombo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.inputPanel.add(this.sdiOrientationPanel, gridBagConstraints);

		this.inputProcessingLabel.setText("Processing");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 2, 2, 6);
		this.inputPanel.add(this.inputProcessingLabel, gridBagConstraints);

		this.mix1Label.setText("Mix1");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.inputPanel.add(this.mix1Label, gridBagConstraints);

		this.mix1Panel.setLayout(new GridBagLayout());

		this.mix1Panel.add(this.mix1Combo, new GridBagConstraints());

		this.overlayLabel.setText("Overlay");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Inside mix1Panel, the Overlay label is indented 22 pixels from the Mix1 combo so the
		// checkbox reads as a separate option on the same row.
		gridBagConstraints.insets = new Insets(0, 22, 0, 6);
		this.mix1Panel.add(this.overlayLabel, gridBagConstraints);

		// A zero margin keeps the checkbox from adding height to the Mix1 row.
		this.overlayCheckbox.setMargin(new Insets(0, 0, 0, 0));
		this.mix1Panel.add(this.overlayCheckbox, new GridBagConstraints());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.inputPanel.add(this.mix1Panel, gridBagConstraints);

		this.mix2Label.setText("Mix2");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.inputPanel.add(this.mix2Label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.inputPanel.add(this.mix2Combo, gridBagConstraints);

		this.muxLabel.setText("Mux");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 12, 2, 6);
		this.inputPanel.add(this.muxLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.inputPanel.add(this.muxCombo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		this.inputPanel.add(this.inputFiller, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		this.mainPanel.add(this.inputPanel, gridBagConstraints);

		this.outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
		this.outputPanel.setMinimumSize(new Dimension(320, 1));
		this.outputPanel.setLayout(new GridBagLayout());

		// The output rows use a plain two-column form with no subheadings, so labels keep the
		// 2-pixel left inset.
		this.sdio1Label.setText("(1) SDI L");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.outputPanel.add(this.sdio1Label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.outputPanel.add(this.sdio1Combo, gridBagConstraints);

		this.sdio2Label.setText("(2) SDI R");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.outputPanel.add(this.sdio2Label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.outputPanel.add(this.sdio2Combo, gridBagConstraints);

		this.sdio3Label.setText("(3) SDI M");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.outputPanel.add(this.sdio3Label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.outputPanel.add(this.sdio3Combo, gridBagConstraints);

		this.dvio4Label.setText("(4) DVI");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 2, 2, 6);
		this.outputPanel.add(this.dvio4Label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		this.outputPanel.add(this.dvio4Combo, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		this.outputPanel.add(this.outputFiller, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		this.mainPanel.add(this.outputPanel, gridBagConstraints);

		// mainPanel is the only child added to this panel; the info panels stay detached.
		this.add(this.mainPanel, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Each info handler passes its own panel and its own button, so the popup is placed relative
	 * to the button that was pressed.
	 */
	private void rigTypeInfoBtnActionPerformed(final java.awt.event.ActionEvent evt)//GEN-FIRST:event_rigTypeInfoBtnActionPerformed
	{//GEN-HEADEREND:event_rigTypeInfoBtnActionPerformed
		this.showInfo(this.rigPanel, this.rigTypeInfoBtn);
	}//GEN-LAST:event_rigTypeInfoBtnActionPerformed

	private void camInfoBtnActionPerformed(final java.awt.event.ActionEvent evt)//GEN-FIRST:event_camInfoBtnActionPerformed
	{//GEN-HEADEREND:event_camInfoBtnActionPerformed
		this.showInfo(this.camPanel, this.camInfoBtn);
	}//GEN-LAST:event_camInfoBtnActionPerformed

	private void lensInfoBtnActionPerformed(final java.awt.event.ActionEvent evt)//GEN-FIRST:event_lensInfoBtnActionPerformed
	{//GEN-HEADEREND:event_lensInfoBtnActionPerformed
		this.showInfo(this.lensPanel, this.lensInfoBtn);
	}//GEN-LAST:event_lensInfoBtnActionPerformed

	/**
	 * Hands the load to LensLoaderHelper, passing this panel and the same data object the widgets
	 * are bound to.
	 */
	private void lensLoadBtnActionPerformed(final java.awt.event.ActionEvent evt)//GEN-FIRST:event_lensLoadBtnActionPerformed
	{//GEN-HEADEREND:event_lensLoadBtnActionPerformed
		LensLoaderHelper.load(this, this.data);
	}//GEN-LAST:event_lensLoadBtnActionPerformed

	private boolean first = true;

	/**
	 * Starts an edit session. The snapshot comes first, so the check at the end measures against
	 * this session's starting values; the listener then keeps changesMade current while the user
	 * edits.
	 */
	public void enter()
	{
		this.saveModels();
		this.addListener();
		this.checkForChanges();
	}

	/**
	 * Ends an edit session. With pending changes and no cancel, it stores to the devices under
	 * "DEVICE_SIP", takes the stored values as the new baseline and recomputes the flag; in every
	 * case it detaches the change listener.
	 */
	public void leave(final boolean isCancelled)
	{
		// If changesMade is false or isCancelled is true, the store is skipped, so leave(true)
		// does the same as cancel.
		if (this.changesMade.getValue() && !isCancelled)
		{
			this.data.storeToDevices("DEVICE_SIP");
			// Saving again after the store makes the written values the baseline that later checks
			// compare against.
			this.saveModels();
			this.checkForChanges();
		}
		// Detaching here, outside the if, balances the addListener call from enter whichever
		// branch ran.
		this.removeListener();
	}

	/**
	 * Only detaches the listener and does not restore any value; revertChanges is the separate
	 * call that puts saved values back.
	 */
	public void cancel()
	{
		this.removeListener();
	}

	// Revertable model handling
	private final List<RevertableModel> revertable;
	/**
	 * The single flag instance handed out by getChangesMade. checkForChanges only sets its value
	 * and the field is never reassigned, so observers of this object stay attached.
	 */
	private BoolModel changesMade = new SimpleBoolModel(false);
	/**
	 * Filled once by the constructor's scan and read by setEnabled; components added to the
	 * hierarchy later are not picked up.
	 */
	private final List<Component> activeComponents;

	/**
	 * Wraps the model so it can be snapshotted and restored. The wrapper, not the model, is what
	 * the list, the listener and the change check use, and registering one model twice would
	 * create two wrappers.
	 */
	private void addRevertable(final Model model)
	{
		final RevertableModel rev = new RevertableModel(model);
		this.revertable.add(rev);
	}

	/**
	 * Attaches the one shared changeListener to each wrapper. removeListener detaches that same
	 * instance, which is why the listener is kept in a field rather than created per call.
	 */
	private void addListener()
	{
		for (final RevertableModel m : this.revertable)
		{
			m.addListener(this.changeListener);
		}
	}

	private void removeListener()
	{
		for (final RevertableModel m : this.revertable)
		{
			m.removeListener(this.changeListener);
		}
	}

	/**
	 * Records each wrapper's current value as its saved value. enter and a successful leave both
	 * call this to set a new baseline.
	 */
	private void saveModels()
	{
		for (final RevertableModel m : this.revertable)
		{
			m.saveValue();
		}
	}

	/**
	 * Restores each wrapper's saved value while reverting silences the listener, then runs one
	 * check. With the 18 registered models, that is one recomputation instead of one per reverted
	 * value.
	 */
	public void revertChanges()
	{
		this.reverting = true;
		for (final RevertableModel m : this.revertable)
		{
			m.revertValue();
		}
		this.reverting = false;
		this.checkForChanges();
	}

	/**
	 * ORs isChanged over all wrappers; |= does not short-circuit, so every wrapper is asked, and
	 * an empty list leaves false. Example: if only the overlay wrapper reports a change, changed
	 * turns true there and stays true to the end.
	 */
	private void checkForChanges()
	{
		boolean changed = false;
		for (final RevertableModel m : this.revertable)
		{
			changed |= m.isChanged();
		}
		this.changesMade.setValue(changed);
	}

	/**
	 * Returns the live flag rather than a copy of its value, so callers can observe it across
	 * later checks.
	 */
	public BoolModel getChangesMade()
	{
		return this.changesMade;
	}
	/**
	 * Shared listener that recomputes changesMade on each notification whose updated flag is
	 * false, except while revertChanges is running.
	 */
	private ModelListener changeListener = new ModelListener()
	{
		@Override
		public void valueChanged(final Model source,
			final boolean updated)
		{
			// Notifications with updated set are ignored, and during a revert the single check in
			// revertChanges stands in for these per-model checks.
			if (!updated && !DeviceSetupPanel.this.reverting)
			{
				DeviceSetupPanel.this.checkForChanges();
			}
		}
	};
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private ConnectedCombobox<Integer, String> camDirectOrientationCombo;
	private javax.swing.JLabel camDirectOrientationLabel;
	private javax.swing.JLabel camHeader;
	private javax.swing.JButton camInfoBtn;
	private javax.swing.JLabel camLabel;
	private javax.swing.JLabel camOrientationLabel;
	private javax.swing.JPanel camOrientationPanel;
	private javax.swing.JPanel camPanel;
	private ConnectedCombobox<Integer, String> camReflectOrientationCombo;
	private javax.swing.JLabel camReflectOrientationLabel;
	private ConnectedCombobox<Integer, String> camTypeCombo;
	private ConnectedLabel camTypeInfo;
	private javax.swing.JLabel camTypeLabel;
	private javax.swing.JPanel camTypePanel;
	private javax.swing.JLabel cvdLabel2;
	private javax.swing.JLabel cvdLimitLabel;
	private javax.swing.JPanel cvdLimitPanel;
	private ConnectedLabel cvdmin;
	private ConnectedLabel cvdunit;
	private ConnectedCombobox<Integer, String> dvio4Combo;
	private javax.swing.JLabel dvio4Label;
	private javax.swing.JLabel focusLabel;
	private javax.swing.JLabel focusLimitLabel;
	private javax.swing.JPanel focusLimitPanel;
	private ConnectedLabel focusmin;
	private ConnectedLabel focusunit;
	private javax.swing.JLabel iaxLabel;
	private javax.swing.JLabel iaxLabel1;
	private javax.swing.JLabel iaxLabel2;
	private javax.swing.JLabel iaxLimitLabel;
	private javax.swing.JPanel iaxLimitPanel;
	private ConnectedLabel iaxmax;
	private ConnectedLabel iaxmaxunit;
	private ConnectedLabel iaxmin;
	private ConnectedLabel iaxminunit;
	private javax.swing.JLabel inputFiller;
	private javax.swing.JPanel inputPanel;
	private javax.swing.JLabel inputProcessingLabel;
	private ConnectedCombobox<Integer, String> inputTypeCombo;
	private javax.swing.JLabel inputTypeLabel;
	private javax.swing.JLabel irisLabel;
	private javax.swing.JLabel irisLimitLabel;
	private javax.swing.JPanel irisLimitPanel;
	private ConnectedLabel irismin;
	private ConnectedLabel irisunit;
	private javax.swing.JLabel lensHeader;
	private javax.swing.JButton lensInfoBtn;
	private javax.swing.JButton lensLoadBtn;
	/**
	 * Bound to the motor-type model built in initModels rather than to a data key, and gated by
	 * "riv" like the other source combos.
	 */
	private ConnectedCombobox<Integer, String> lensMotorTypeCombo;
	private javax.swing.JLabel lensMotorTypeLabel;
	private ConnectedLabel lensNameInfo;
	private javax.swing.JLabel lensNameLabel;
	private javax.swing.JPanel lensPanel;
	private ConnectedCombobox<Integer, String> lensTypeCombo;
	private javax.swing.JLabel lensTypeLabel;
	private javax.swing.JPanel lensTypePanel;
	private javax.swing.JPanel mainPanel;
	private ConnectedCombobox<Integer, String> mix1Combo;
	private javax.swing.JLabel mix1Label;
	private javax.swing.JPanel mix1Panel;
	private ConnectedCombobox<Integer, String> mix2Combo;
	private javax.swing.JLabel mix2Label;
	private ConnectedCombobox<Integer, String> muxCombo;
	private javax.swing.JLabel muxLabel;
	private javax.swing.JLabel outputFiller;
	private javax.swing.JPanel outputPanel;
	/**
	 * The only checkbox on the screen; it is bound to the raw "ovg" model without an adapter.
	 */
	private ConnectedCheckbox overlayCheckbox;
	private javax.swing.JLabel overlayLabel;
	private javax.swing.JLabel rigHeader;
	private ConnectedTextEdit rigName;
	private javax.swing.JLabel rigNameLabel;
	private ConnectedCombobox<Integer, String> rigOrientationCombo;
	private javax.swing.JLabel rigOrientationLabel;
	private javax.swing.JPanel rigPanel;
	/**
	 * Copy of the rig type shown in the Source column; it shares its model with rigType2 in the
	 * rig info popup.
	 */
	private ConnectedLabel rigType1;
	private ConnectedLabel rigType2;
	private javax.swing.JButton rigTypeInfoBtn;
	private javax.swing.JLabel rigTypeLabel;
	private javax.swing.JLabel rigTypeLabel1;
	private javax.swing.JPanel rigTypePanel;
	private javax.swing.JLabel sdiOrientationLabel;
	private javax.swing.JPanel sdiOrientationPanel;
	private ConnectedCombobox<Integer, String> sdilOrientationCombo;
	private javax.swing.JLabel sdilOrientationLabel;
	/**
	 * The three SDI output combos each have their own adapter, and all three read the shared "smm"
	 * key.
	 */
	private ConnectedCombobox<Integer, String> sdio1Combo;
	private javax.swing.JLabel sdio1Label;
	private ConnectedCombobox<Integer, String> sdio2Combo;
	private javax.swing.JLabel sdio2Label;
	private ConnectedCombobox<Integer, String> sdio3Combo;
	private javax.swing.JLabel sdio3Label;
	private ConnectedCombobox<Integer, String> sdirOrientationCombo;
	private javax.swing.JLabel sdirOrientationLabel;
	private ConnectedLabel sensorInfo;
	private javax.swing.JLabel sensorLabel;
	private javax.swing.JLabel sourceFiller;
	private javax.swing.JPanel sourceInnerPanel;
	private javax.swing.JPanel sourcePanel;
	private javax.swing.JLabel zoomLabel1;
	private javax.swing.JLabel zoomLabel2;
	private javax.swing.JLabel zoomLabel3;
	private javax.swing.JLabel zoomLimitLabel;
	private javax.swing.JPanel zoomLimitPanel;
	private ConnectedLabel zoommax;
	private ConnectedLabel zoommaxunit;
	private ConnectedLabel zoommin;
	/**
	 * zoomminunit and zoommaxunit share one unit model, while zoommin and zoommax are bound to
	 * separate min and max keys.
	 */
	private ConnectedLabel zoomminunit;
	// End of variables declaration//GEN-END:variables
}
