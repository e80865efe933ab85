/*
 * Builds the main rig-control panel: a side column of tab buttons swaps one content panel into the
 * centre, with a status bar at the bottom and a licence warning that can appear at the top. One
 * shared TsxInfoCollection is created after the widgets exist and is handed to every panel and
 * tool window, so they all talk to the same connection. Global settings and the StateUpdate poller
 * both notify this object through update(), which drives expert-mode rebuilds, the chain-upload
 * toggle and the licence warning. Presets round-trip through getConfiguration and
 * applyConfiguration, and setLut routes a LUT file to the matching calibration panel and can block
 * until its upload ends.
 */
package tsx.gui.app;

import basicComponents.Help.HelpPanel;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.io.J3DIOAbstractIp;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

import panels.DeviceChainPanel;
import panels.MRCUTesterPanel;
import panels.ParamGetSetDebugToolPanel;

import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStoragePanel;

import tsx.calibration.TsxData;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.gui.panels.MarkerEditorPanel;
import tsx.gui.panels.MetadataPanel;
import tsx.gui.panels.MotorActivePanel;
import tsx.gui.panels.SpcStatusPanel;
import tsx.gui.panels.StressTestPanel;
import tsx.gui.panels.ZoomMeasurePanel;
import tsx.gui.spcconfig.Spc7000ConfigPanel;
import tsx.gui.tabpanels.CalibLutUploadPanel;
import tsx.gui.tabpanels.CalibSpcDumpPanel;
import tsx.gui.tabpanels.CustomLensPanel;
import tsx.gui.tabpanels.DaisyCopyPanel;
import tsx.gui.tabpanels.LutTransPanel;
import tsx.gui.tabpanels.MotorViewerPanel;
import tsx.gui.tabpanels.PrestonConfigPanel;
import tsx.gui.tabpanels.PrestonFlagsPanel;
import tsx.gui.tabpanels.PrestonOffsetPanel;
import tsx.gui.tabpanels.PrestonPrepPanel;
import tsx.gui.tabpanels.PrestonShootPanel;
import tsx.gui.tabpanels.RegisterPanel;
import tsx.gui.tabpanels.SpcTargetGenerationPanel;
import tsx.luts.CalibFlatnessPanel2;
import tsx.luts.CalibTrackingPanel2;
import tsx.luts.CalibTwoWayPanel2;
import tsx.utility.ConfigurableRigControl;
import tsx.utility.RigCtrlPresetStorage;
import tsx.utility.RigCtrlShootInput;
import tsx.utility.TsxConstants;

@SuppressWarnings("serial")
public class PrestonAdvancedPanel extends JPanel implements Observer,
		ActionListener, ConfigurableRigControl, ExpertModeCapable,
		ApplicationSettings.GlobalSettingsUpdatable {
	/**
	 * Property names fired as false-to-true when a tool window is shown and true-to-false when it
	 * is hidden or closed, so listeners can track each window's visibility.
	 */
	public static final String PROP_REGVIEWER = "regviewer";
	public static final String PROP_ZOOMMEASURE = "zoommeasure";
	public static final String PROP_MARKEREDITOR = "markereditor";
	public static final String PROP_METAVIEWER = "metaviewer";
	public static final String PROP_DEVICECHAIN = "devicechain";
	public static final String PROP_MRCUEDITOR = "mrcueditor";
	public static final String PROP_REGTESTER = "regtester";
	public static final String PROP_stresstestER = "stresstester";
	public static final String PROP_MOTORVIEW = "motorviewer";
	public static final String PROP_SHOOTPANEL = "shootpanel";

	/**
	 * Fired by selectTab with the old and new tab names whenever the visible content panel
	 * changes.
	 */
	public static final String PROPERTY_TAB_CHANGE = "PanelTab";

	/**
	 * Background of the highlighted tab button and its holder panel; it also colours the line
	 * under the title strip.
	 */
	private static final Color COLOR_TAB_SELECTED = new Color(160, 160, 160);

	private static final Border BORDER_FULL = BorderFactory.createEmptyBorder(
			3, 3, 3, 3);

	/**
	 * Rig name used by the constructors that take no rig argument.
	 */
	private static final String DEFAULT_RIG = RigVersionEnum.TS2N.getName();
	private static final String DEFAULT_LENS = "unknown";
	private static final int DEFAULT_PORT = 2243;
	private static final int DEFAULT_VELOCITY = 50;

	private static final String MNEMO_LGM = "lgm";

	/** Rig licensing bit */
	private static final int LIC_RIG_CONTROL = 0x07;

	private static final String CHAIN_UPLOAD_BTN_TXT = "LUT to chain";
	private static final String CHAIN_UPLOAD_BTN_TOOLTIP_TXT = "<html>Upload current LUT to <b>all SPCs</b> in chain<br><br>Click on this button to upload the current<br> LUT to the motor control SPC only<html>";
	private static final String SPC_UPLOAD_BTN_TOOLTIP_TXT = "<html>Upload current LUT to the <b>motor control SPC</b> only<br><br>Click on this button to upload the current<br> LUT to all SPCs in chain <html>";

	private static final String DEFAULT_PRESET = "none";
	private static final String DEFAULT_PRESET_TOOLTIP = "Preset loacation: ";

	/**
	 * Shared model and connection for every panel; it stays null until initObjects runs and is set
	 * back to null by quit, so methods reached before that check for null.
	 */
	private TsxInfoCollection tsxInfo;
	/**
	 * Holds the preset file last saved or loaded; when it has no file name, storePreset asks for a
	 * path first.
	 */
	private RigCtrlPresetStorage presetStorage;
	private TFCCFileChooser jfc;

	private JPanel tabPanel;
	private PrestonShootPanel prestonShootPanel;
	private PrestonPrepPanel prestonPrepPanel;
	private PrestonOffsetPanel prestonOffsetPanel;
	private CalibFlatnessPanel2 prestonFlatnessPanel;
	private CalibTrackingPanel2 prestonTrackingPanel;
	private JTabbedPane twoWaySubPanels;
	private CalibTwoWayPanel2 prestonTwoWayFocusPanel;
	private CalibTwoWayPanel2 prestonTwoWayIrisPanel;
	private CalibTwoWayPanel2 prestonTwoWayZoomPanel;
	private JPanel prestonTwoWayPanel;
	private CustomLensPanel prestonCustomLensPanel;
	private CalibLutUploadPanel prestonLutUploadPanel;
	private CalibSpcDumpPanel prestonSpcDumpPanel;
	private MotorActivePanel motorActivePanel;
	private DaisyCopyPanel daisyCopyPanel;
	private LutTransPanel lutTransPanel;
	private PrestonConfigPanel prestonConfigPanel;
	private Spc7000ConfigPanel spc7000ConfigPanel;
	private LogMessagePanel prestonLogPanel;
	private PrestonStatusPanel prestonStatusPanel;
	private PrestonFlagsPanel prestonFlagsPanel;
	private SpcTargetGenerationPanel spcTargetPanel;

	private JPanel sideContentPanel;
	private JPanel tabBtnsPanel;
	private JButton hideBtn;
	private ImageIcon hideArrow;
	private ImageIcon showArrow;
	/**
	 * Whether the side column with the tab buttons is shown; the hide button flips it, and it is
	 * stored in presets as showSidePanel.
	 */
	private boolean show = true;

	private ButtonGroup btnGroup;
	/**
	 * Name of the tab now shown; it starts empty so the first selectTab call is not skipped as a
	 * repeat.
	 */
	private String selectedTab = "";
	private JLabel licenseInfoLabel;
	/**
	 * Starts true, so the licence warning label is only added once an lgm reading has bit 0x80
	 * clear.
	 */
	private boolean hasLicense = true;
	private JLabel tabTitleLabel;
	private JLabel presetNameLabel;

	/**
	 * Taken from the side panel's default background in initComponents and used to reset buttons
	 * that lose the selection.
	 */
	private Color COLOR_TAB_NOT_SELECTED;

	/**
	 * Maps tab names to their content panels; selectTab reads it, and the SPC-model listener
	 * replaces the entry for Configuration.
	 */
	private HashMap<String, JComponent> panelNameToPanelMap;

	private JToggleButton chainUploadBtn;
	private final ImageIcon CHAIN_UPLOAD_ICON = new ImageIcon(getClass()
			.getResource("/tsx/gui/icons/lutToChain.png"));
	private final ImageIcon SPC_UPLOAD_ICON = new ImageIcon(getClass()
			.getResource("/tsx/gui/icons/lutToSPC.png"));
	
	/**
	 * Built last in initObjects with this panel's window-wide input and action maps, so it shares
	 * them with the bindings from createKeyBindings.
	 */
	private RigCtrlShootInput rcsi;

	/**
	 * Creates new application panel.
	 */
	public PrestonAdvancedPanel(String target, StateUpdate sipComm) {
		// Delegates with the default port, rig and lens while reusing the caller's StateUpdate.
		this(target, DEFAULT_PORT, DEFAULT_RIG, DEFAULT_LENS, sipComm);
	}

	/**
	 * Makes its own StateUpdate for the target, with the default rig and lens.
	 */
	public PrestonAdvancedPanel(String target, int port) {
		this(target, port, DEFAULT_RIG, DEFAULT_LENS, new StateUpdate(target,
				250));
	}

	/**
	 * Like the two-argument form, but with a caller-chosen rig and lens.
	 */
	public PrestonAdvancedPanel(String target, int port, String rig, String lens) {
		this(target, port, rig, lens, new StateUpdate(target, 250));
	}

	/**
	 * Creates new application panel.
	 */
	public PrestonAdvancedPanel(String target, int port, String rig,
			String lens, StateUpdate su) {
		// Widgets must exist first, because initObjects passes the shared model into the panels
		// that initComponents creates.
		initComponents();

		if (!GlobalSettings.isDeveloperMode()) {
			/** The flags panel is only shown in developer mode */
			prestonFlagsPanel.setVisible(false);
		}

		// The logger comes from the log panel, so model messages appear in the Log tab.
		initObjects(target, rig, lens, prestonLogPanel.getLogger(), su);
		// The SPC-5000 chain is reached on the caller's port.
		if (tsxInfo.getJ3dioSpc5000() instanceof J3DIOAbstractIp) {
			((J3DIOAbstractIp) tsxInfo.getJ3dioSpc5000()).setPort(port);
		}
		// Expert-mode setup inside initComponents may already have selected Shoot, in which case
		// this call changes nothing.
		selectTab("Shoot");
		
		// Bound to the same window-wide maps as the shoot input built in initObjects.
		createKeyBindings();
	}

	/**
	 * Starts polling through the model's StateUpdate, which is the one setupSipComm subscribed to
	 * lgm.
	 */
	public void startStateUpdate() {
		tsxInfo.getSipComm().startStateUpdate();
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		selectTab(selectedTab);
	}

	/**
	 * Writes the current tab, motor-control flag and panel settings into the live rigcontrol
	 * section of the global settings; the Remember Settings button calls this.
	 */
	public void storeDefaults() {
		Map<String, String> settings = GlobalSettings.getSection("[rigcontrol]");
		getDefaultConfiguration(settings);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Builds the panels and layout without touching tsxInfo, which does not exist yet; each
		// content panel is keyed by the name its tab button uses.
		setOpaque(true);
		setLayout(new BorderLayout(0, 0));

		// Icons for the side-panel toggle: hideArrow while the column is shown, showArrow while it
		// is hidden.
		hideArrow = new ImageIcon(getClass().getResource(
				"/tsx/gui/icons/HideArrow.png"));
		showArrow = new ImageIcon(getClass().getResource(
				"/tsx/gui/icons/ShowArrow.png"));
		panelNameToPanelMap = new HashMap<String, JComponent>();

		prestonPrepPanel = new PrestonPrepPanel();
		panelNameToPanelMap.put("Prep", prestonPrepPanel);

		prestonShootPanel = new PrestonShootPanel();
		panelNameToPanelMap.put("Shoot", prestonShootPanel);

		prestonOffsetPanel = new PrestonOffsetPanel();
		panelNameToPanelMap.put("Offset", prestonOffsetPanel);

		prestonFlatnessPanel = new CalibFlatnessPanel2();
		panelNameToPanelMap.put("Flatness", prestonFlatnessPanel);

		prestonTrackingPanel = new CalibTrackingPanel2();
		panelNameToPanelMap.put("Tracking", prestonTrackingPanel);

		prestonTwoWayPanel = new JPanel();
		prestonTwoWayPanel.setLayout(new BorderLayout());

		// Lens Matching holds its own tabbed pane with one CalibTwoWayPanel2 per motor; each
		// shares the tracking panel's LUT and sends its view requests through tabListener.
		twoWaySubPanels = new JTabbedPane();
		int i = 0;
		prestonTwoWayFocusPanel = new CalibTwoWayPanel2();
		prestonTwoWayFocusPanel.setTwowayMotor(TsxData.MotorEnum.Focus);
		prestonTwoWayFocusPanel.setTrackingLut(prestonTrackingPanel.getLut());
		prestonTwoWayFocusPanel.addPropertyChangeListener(tabListener);
		twoWaySubPanels.addTab("Focus", prestonTwoWayFocusPanel);
		twoWaySubPanels.setEnabledAt(i, true);
		i++;
		prestonTwoWayIrisPanel = new CalibTwoWayPanel2();
		prestonTwoWayIrisPanel.setTwowayMotor(TsxData.MotorEnum.Iris);
		prestonTwoWayIrisPanel.setTrackingLut(prestonTrackingPanel.getLut());
		prestonTwoWayIrisPanel.addPropertyChangeListener(tabListener);
		twoWaySubPanels.addTab("Iris", prestonTwoWayIrisPanel);
		twoWaySubPanels.setEnabledAt(i, true);
		i++;
		prestonTwoWayZoomPanel = new CalibTwoWayPanel2();
		prestonTwoWayZoomPanel.setTwowayMotor(TsxData.MotorEnum.Zoom);
		prestonTwoWayZoomPanel.setTrackingLut(prestonTrackingPanel.getLut());
		prestonTwoWayZoomPanel.addPropertyChangeListener(tabListener);
		twoWaySubPanels.addTab("Zoom", prestonTwoWayZoomPanel);
		twoWaySubPanels.setEnabledAt(i, true);
		i++;
		// Zoom starts selected because enableSPC7000Functions disables the Focus and Iris sub-tabs
		// on models other than SPC_7000.
		twoWaySubPanels.setSelectedComponent(prestonTwoWayZoomPanel);
		prestonTwoWayPanel.add(twoWaySubPanels, BorderLayout.CENTER);
		panelNameToPanelMap.put("Lens Matching", prestonTwoWayPanel);

		prestonCustomLensPanel = new CustomLensPanel();
		panelNameToPanelMap.put("Lens Metadata", prestonCustomLensPanel);

		prestonLutUploadPanel = new CalibLutUploadPanel();
		panelNameToPanelMap.put("LUT Transfer", prestonLutUploadPanel);

		// The SPC Dump tab is a tabbed pane holding both the dump panel and the LUT translator.
		JTabbedPane dumpPanel = new JTabbedPane();
		prestonSpcDumpPanel = new CalibSpcDumpPanel();
		dumpPanel.add("Spc Dump", prestonSpcDumpPanel);
		lutTransPanel = new LutTransPanel();
		dumpPanel.add("Lut Translator", lutTransPanel);
		panelNameToPanelMap.put("SPC Dump", dumpPanel);

		daisyCopyPanel = new DaisyCopyPanel();
		panelNameToPanelMap.put("Device Copy", daisyCopyPanel);

		// Both configuration panels are built, but only the SPC-5000 one is mapped at first;
		// infoListener swaps the entry when the SPC model becomes known.
		prestonConfigPanel = new PrestonConfigPanel();
		spc7000ConfigPanel = new Spc7000ConfigPanel();
		panelNameToPanelMap.put("Configuration", prestonConfigPanel);

		prestonLogPanel = new LogMessagePanel();
		panelNameToPanelMap.put("Log", prestonLogPanel);

		spcTargetPanel = new SpcTargetGenerationPanel();
		panelNameToPanelMap.put("Target", spcTargetPanel);

		// The status panel and flags panel sit outside the tab map, so tab switching never hides
		// them.
		prestonStatusPanel = new PrestonStatusPanel();

		prestonFlagsPanel = new PrestonFlagsPanel();

		// add / show / hide Rig Control License Panel
		licenseInfoLabel = new JLabel("No Rig Control License");
		// Opaque red label, added to the top of the panel by checkLicenseGrants only while the
		// licence bit is clear.
		licenseInfoLabel.setBackground(Color.red);
		licenseInfoLabel.setOpaque(true);
		licenseInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);

		tabPanel = new JPanel();
		tabPanel.setLayout(new BorderLayout(0, 4));
		tabPanel.setBorder(BORDER_FULL);
		JComponent titlePanel = createTitleComponent();
		tabPanel.add(titlePanel, BorderLayout.NORTH);

		JPanel sidePanel = new JPanel();
		sidePanel.setLayout(new BorderLayout());
		hideBtn = createHideBtn();
		sidePanel.add(hideBtn, BorderLayout.EAST);
		sideContentPanel = createSidePanel();
		sideContentPanel.setVisible(show);
		sidePanel.add(sideContentPanel, BorderLayout.CENTER);
		// Captured here because the side panel still shows its default background at this point.
		COLOR_TAB_NOT_SELECTED = sidePanel.getBackground();

		// The tab area and side column share one scroll pane, while the status panel stays fixed
		// below it.
		JScrollPane mainScroll = new JScrollPane();
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(tabPanel, BorderLayout.CENTER);
		mainPanel.add(sidePanel, BorderLayout.WEST);
		mainScroll.setViewportView(mainPanel);

		add(prestonStatusPanel, BorderLayout.SOUTH);
		add(mainScroll, BorderLayout.CENTER);
		// Subscribing also calls applyExpertMode right away, which rebuilds the tab buttons and
		// selects a tab, so sideContentPanel and tabBtnsPanel must already exist.
		observeGlobalSettings();
		initFileChooser();
	}

	/**
	 * Lets a sub-panel ask for another tab by firing a property change whose name is a known view
	 * element.
	 */
	private PropertyChangeListener tabListener = new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
			String cmd = evt.getPropertyName();
			if (TsxGUIDefaults.isViewElement(cmd)) {
				selectTab(cmd);
			}
		}
	};
	/**
	 * Plain arrow button with no margin or focus ring; a click shows or hides the side column.
	 */
	private JButton createHideBtn() {
		JButton btn = new JButton(hideArrow);
		btn.setMargin(new Insets(0, 0, 0, 0));
		btn.setIconTextGap(0);
		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				hideBtnActionPerformed(e);
			}
		});
		return btn;
	}

	/**
	 * Stacks the tab buttons, an optional chain-upload box and the motor-active panel in one
	 * column, in that order.
	 */
	private JPanel createSidePanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTH;
		tabBtnsPanel = createTabButtonsPanel();
		panel.add(tabBtnsPanel, gc);
		gc.gridy++;
		// In developer mode this weight goes to the chain-upload row and is then reset to 0;
		// otherwise the last row gets it, and the motor-active panel sits at the bottom of that
		// stretched row.
		gc.weighty = 1;
		if (GlobalSettings.isDeveloperMode()) {
			// allow chain uplaod only for developers
			gc.insets = new Insets(0, 3, 0, 3);
			gc.anchor = GridBagConstraints.CENTER;
			panel.add(createChainUploadPanel(), gc);
			gc.gridy++;
			gc.weighty = 0;
			gc.insets = new Insets(0, 0, 0, 0);
			gc.anchor = GridBagConstraints.NORTH;
		}
		// The last cell fills both ways so its BorderLayout can push the motor-active panel down.
		gc.fill = GridBagConstraints.BOTH;
		JPanel back = new JPanel();
		back.setLayout(new BorderLayout());
		motorActivePanel = new MotorActivePanel();
		back.add(motorActivePanel, BorderLayout.SOUTH);
		panel.add(back, gc);
		return panel;
	}

	/**
	 * Wraps the chain-upload toggle in a titled box; the button is created only once, so the same
	 * instance survives rebuilds.
	 */
	private JPanel createChainUploadPanel() {
		JPanel chainUploadPanel = new JPanel();
		chainUploadPanel.setLayout(new GridBagLayout());
		chainUploadPanel.setBorder(BorderFactory
				.createTitledBorder("LUT upload"));
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		// The toggle only writes the lutToAllSpcs setting; its icon and tooltip change later in
		// toggleChainUploadBtn, after the settings observer reports the change.
		if (chainUploadBtn == null) {
			chainUploadBtn = new JToggleButton(CHAIN_UPLOAD_ICON);
			chainUploadBtn.setMargin(new Insets(0, 3, 0, 3));
			chainUploadBtn.setToolTipText(CHAIN_UPLOAD_BTN_TOOLTIP_TXT);
			chainUploadBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					GlobalSettings.setValue("[rigcontrol]", "lutToAllSpcs",
							chainUploadBtn.isSelected());
				}
			});
		}
		chainUploadPanel.add(chainUploadBtn, gc);
		return chainUploadPanel;
	}

	/**
	 * Enables the toggle only on the five LUT-related tabs while the SPC model is SPC_7000, and
	 * restores its state from settings there; on any other tab it is deselected and disabled.
	 */
	private void enableChainUploadBtn(String panelName) {
		if (chainUploadBtn != null && tsxInfo != null) {
			boolean enable = false;
			// Names are compared without regard to case, e.g. "tracking" also matches.
			if ((panelName.equalsIgnoreCase("Lens Matching")
					|| panelName.equalsIgnoreCase("Lens Metadata")
					|| panelName.equalsIgnoreCase("Flatness")
					|| panelName.equalsIgnoreCase("Tracking") || panelName
						.equalsIgnoreCase("LUT Transfer"))
					&& tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
				enable = true;
				chainUploadBtn.setSelected(MapUtils.failSafeLoadBoolean(
						GlobalSettings.getSection("[rigcontrol]"),
						"lutToAllSpcs", false));
			} else {
				chainUploadBtn.setSelected(false);
			}
			chainUploadBtn.setEnabled(enable);
		}
	}

	/**
	 * Brings the toggle in line with the stored lutToAllSpcs value; a missing value counts as
	 * false.
	 */
	private void toggleChainUploadBtn() {
		if (chainUploadBtn == null) {
			return;
		}
		boolean sel = false;
		// Boolean.valueOf gives true only for "true" in any case, so any other stored text means
		// off.
		String tmp = GlobalSettings.getValue("[rigcontrol]", "lutToAllSpcs");
		if (tmp != null) {
			sel = Boolean.valueOf(tmp);
		}
		if (sel != chainUploadBtn.isSelected()) {
			chainUploadBtn.setSelected(sel);
		}
		// Selected shows the chain icon and its tooltip, otherwise the single-SPC icon and its
		// tooltip.
		if (sel) {
			chainUploadBtn.setIcon(CHAIN_UPLOAD_ICON);
			chainUploadBtn.setToolTipText(CHAIN_UPLOAD_BTN_TOOLTIP_TXT);
		} else {
			chainUploadBtn.setIcon(SPC_UPLOAD_ICON);
			chainUploadBtn.setToolTipText(SPC_UPLOAD_BTN_TOOLTIP_TXT);
		}
	}

	/**
	 * Flips the side column, swaps the arrow icon, then moves focus to the shoot panel.
	 */
	private void hideBtnActionPerformed(java.awt.event.ActionEvent event) {
		if (event.getSource().equals(hideBtn)) {
			show = !show;
			hideBtn.setIcon(show ? hideArrow : showArrow);
			sideContentPanel.setVisible(show);
			prestonShootPanel.requestFocusInWindow();
		}
	}

	/**
	 * Builds one toggle per non-separator entry from TsxGUIDefaults and one separator per sep_
	 * entry, except a leading one, then adds Remember Settings framed by two more separators.
	 */
	private JPanel createTabButtonsPanel() {
		JPanel tabListPanel = new JPanel(new GridBagLayout());
		Insets btnInsets = new Insets(1, 2, 1, 2);
		Insets sepInsets = new Insets(2, 0, 2, 0);
		int y = 0;

		GridBagConstraints gbPanel = new GridBagConstraints();
		gbPanel.gridx = 0;
		gbPanel.gridy = y;
		gbPanel.fill = GridBagConstraints.HORIZONTAL;
		gbPanel.anchor = GridBagConstraints.EAST;
		gbPanel.weightx = 1;

		GridBagConstraints gbBtn = new GridBagConstraints();
		gbBtn.gridx = 1;
		gbBtn.gridy = 0;
		gbBtn.fill = GridBagConstraints.HORIZONTAL;
		gbBtn.anchor = GridBagConstraints.EAST;
		gbBtn.insets = new Insets(1, 1, 1, 0);
		gbBtn.weightx = 1;

		// The role label sits in column 0, to the left of the button in column 1.
		GridBagConstraints gbLbl = new GridBagConstraints();
		gbLbl.gridx = 0;
		gbBtn.gridy = 0;
		gbLbl.anchor = GridBagConstraints.CENTER;
		gbLbl.insets = new Insets(1, 1, 1, 1);

		btnGroup = new ButtonGroup();

		// Fixed 100 by 15 size for every button in the list.
		Dimension d = new Dimension(100, 15);
		boolean first = true;
		// The list comes back from TsxGUIDefaults each time, so a rebuild after an expert-mode
		// change can show a different set of tabs.
		for (TsxGUIDefaults.PanelDef pdef : TsxGUIDefaults.getPanelGroupList()) {
			String s = pdef.name;
			// Entries whose names start with sep_ are only separators and have no panel.
			if (!s.startsWith("sep_")) {
				JToggleButton b = new JToggleButton(s);
				b.addActionListener(this);
				b.setFont(b.getFont().deriveFont(
						b.getFont().getStyle() | Font.BOLD,
						b.getFont().getSize() - 2));
				b.setMargin(new Insets(2, 2, 2, 2));
				b.setActionCommand(s);
				b.setMinimumSize(d);
				b.setMaximumSize(d);
				b.setPreferredSize(d);
				b.setSize(d);
				b.setBorderPainted(false);
				b.setFocusPainted(false);
				// All buttons go into one ButtonGroup, so only one stays selected; selectTab then
				// sets the real selection and colours.
				b.setSelected(true);
				btnGroup.add(b);

				JLabel l = new JLabel();
				if (pdef.developer) {
					l.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
				} else if (pdef.expert) {
					l.setIcon(TsxGUIDefaults.EXPERT_ICON);
				}
				JPanel buttonPanel = new JPanel(new GridBagLayout());
				buttonPanel.setOpaque(true);
				buttonPanel.add(b, gbBtn);
				buttonPanel.add(l, gbLbl);

				gbPanel.insets = btnInsets;
				tabListPanel.add(buttonPanel, gbPanel);

				gbPanel.gridy++;
			} else {
				// first stays true only for the first entry, so a list that opens with a separator
				// does not begin with a line.
				if (!first) {
					gbPanel.insets = sepInsets;
					tabListPanel.add(new JSeparator(), gbPanel);
					gbPanel.gridy++;
				}
			}
			first = false;
		}
		// add separator
		gbPanel.insets = sepInsets;
		// Closing separator after the tab buttons.
		tabListPanel.add(new JSeparator(), gbPanel);
		gbPanel.gridy++;
		// add "Remember Settings" button on bottom of tab list
		JButton b = new JButton("Remember Settings");
		// This panel handles the action; it matches the command text before any tab name.
		b.addActionListener(this);
		b.setFont(new Font("Tahoma", Font.PLAIN, 9));
		b.setMargin(new Insets(2, 2, 2, 2));
		b.setActionCommand("Remember Settings");
		b.setMinimumSize(d);
		b.setMaximumSize(d);
		b.setPreferredSize(d);
		b.setSize(d);
		b.setBorderPainted(false);
		b.setFocusPainted(false);

		gbPanel.insets = btnInsets;
		tabListPanel.add(b, gbPanel);
		gbPanel.gridy++;
		gbPanel.insets = sepInsets;
		tabListPanel.add(new JSeparator(), gbPanel);
		gbPanel.gridy++;

		return tabListPanel;
	}

	/**
	 * Routes button commands: Remember Settings saves defaults, known view names switch tabs, and
	 * anything else is logged to stderr.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		String cmd = e.getActionCommand();
		if ("Remember Settings".equalsIgnoreCase(cmd)) {
			storeDefaults();
		} else if (TsxGUIDefaults.isViewElement(cmd)) {
			selectTab(cmd);
			enableChainUploadBtn(cmd);
		} else {
			System.err.println(getClass().getName()
					+ ": unsupported action command: " + cmd);
		}
	}

	/**
	 * Walks forward from the current tab, wrapping around and skipping sep_ entries; if the
	 * current name is not in the list, it jumps to the first entry.
	 */
	private void selectNextTab() {
		List<TsxGUIDefaults.PanelDef> panels = TsxGUIDefaults.getPanelGroupList();
		int current = indexOfTab(panels, selectedTab);
		String tab = null;
		if (current < 0) {
			selectTab(panels.get(0).name);
		} else {
			// Wraps with modulo, e.g. in a list of 5 the entry after index 4 is index 0.
			int next = (current + 1) % panels.size();
			while (next != current && tab == null) {
				String nexttab = panels.get(next).name;
				if (!nexttab.startsWith("sep_")) {
					tab = nexttab;
				}
				next = (next + 1) % panels.size();
			}
			// The walk may end with next back on current, in which case no tab is selected.
			if (next == current) return;
			
			selectTab(tab);
		}
	}
	
	/**
	 * Case-insensitive linear search; returns -1 when no entry has the name.
	 */
	private int indexOfTab(List<TsxGUIDefaults.PanelDef> panels, String name) {
		for (int i = 0; i < panels.size(); i++) {
			if (panels.get(i).name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mirror of selectNextTab, walking backwards.
	 */
	private void selectPrevTab() {
		List<TsxGUIDefaults.PanelDef> panels = TsxGUIDefaults.getPanelGroupList();
		int current = indexOfTab(panels, selectedTab);
		String tab = null;
		if (current < 0) {
			selectTab(panels.get(0).name);
		} else {
			// Adding size before the modulo keeps the index non-negative, e.g. size 5 and current
			// 0 gives (0+5-1)%5 = 4.
			int next = (current + panels.size() - 1) % panels.size();
			while (next != current && tab == null) {
				String nexttab = panels.get(next).name;
				if (!nexttab.startsWith("sep_")) {
					tab = nexttab;
				}
				next = (next + panels.size() - 1) % panels.size();
			}
			if (next == current) return;
			
			selectTab(tab);
		}
	}
	
	/**
	 * Shows the named panel in the centre, rebuilds the title strip, recolours the buttons and
	 * fires PROPERTY_TAB_CHANGE.
	 */
	private void selectTab(String tabName) {
		String oldTab = getSelectedTab();
		enableChainUploadBtn(tabName);
		// The chain button is refreshed before this check, so reselecting the current tab still
		// updates it while skipping the rebuild.
		if (selectedTab.equalsIgnoreCase(tabName)) {
			return;
		}
		// Names missing from the map are ignored, and the current selection is kept.
		JComponent visibleTab = panelNameToPanelMap.get(tabName);
		if (visibleTab == null) {
			return;
		}
		// Clears the old content and title, then hides every mapped panel before showing the
		// chosen one.
		tabPanel.removeAll();
		for (String pname : panelNameToPanelMap.keySet()) {
			panelNameToPanelMap.get(pname).setVisible(false);
		}
		visibleTab.setVisible(true);
		selectedTab = tabName;

		tabPanel.add(visibleTab, BorderLayout.CENTER);
		tabPanel.add(createTitleComponent(), BorderLayout.NORTH);
		tabPanel.repaint();
		tabPanel.validate();
		// Matches by substring of the action command, so any button whose command contains the tab
		// name is highlighted and the rest are reset.
		Enumeration<AbstractButton> btns = btnGroup.getElements();
		while (btns.hasMoreElements()) {
			AbstractButton ab = btns.nextElement();
			// The parent is the small holder panel from createTabButtonsPanel, so the icon label
			// area is coloured too.
			if (ab.getActionCommand().contains(tabName)) {
				ab.setSelected(true);
				ab.setBackground(COLOR_TAB_SELECTED);
				ab.getParent().setBackground(COLOR_TAB_SELECTED);
			} else {
				ab.setSelected(false);
				ab.setBackground(COLOR_TAB_NOT_SELECTED);
				ab.getParent().setBackground(COLOR_TAB_NOT_SELECTED);
			}
		}
		// Sent after all UI changes, so listeners see the new state.
		firePropertyChange(PROPERTY_TAB_CHANGE, oldTab, tabName);
	}

	/**
	 * Builds a fresh title strip each time, but reuses the same title and preset labels; adding
	 * them to the new panel moves them out of the old one.
	 */
	private JComponent createTitleComponent() {
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new GridBagLayout());
		titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0,
				COLOR_TAB_SELECTED));
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;

		// On first creation the title reads "???"; later calls show selectedTab, which selectTab
		// has already updated.
		if (tabTitleLabel == null) {
			tabTitleLabel = new JLabel("???");
		} else {
			tabTitleLabel.setText(selectedTab);
		}
		tabTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titlePanel.add(tabTitleLabel, gc);

		gc.weightx = 0;
		gc.gridx = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 1;
		JLabel pl = new JLabel("Preset: ");
		pl.setEnabled(false);
		pl.setFont(pl.getFont().deriveFont(pl.getFont().getStyle(),
				pl.getFont().getSize() - 2));
		titlePanel.add(pl, gc);
		gc.gridx = 2;
		// The preset label is created once; applyNewPresetSelection changes its text later.
		if (presetNameLabel == null) {
			presetNameLabel = new JLabel(DEFAULT_PRESET);
			presetNameLabel.setEnabled(false);
			presetNameLabel.setToolTipText(DEFAULT_PRESET_TOOLTIP);
			presetNameLabel.setFont(presetNameLabel.getFont().deriveFont(
					pl.getFont().getStyle() | Font.BOLD,
					presetNameLabel.getFont().getSize() - 2));
		}
		titlePanel.add(presetNameLabel, gc);
		return titlePanel;
	}

	/**
	 * Lists the visible tool windows as names each followed by ";", e.g. "Zoom Measure;Motor
	 * Viewer;", or returns an empty string when none is visible.
	 */
	private String getActiveTools() {
		String ret = "";
		if (mdpdlg != null && mdpdlg.isVisible()) {
			ret = ret.concat("Metadata Graph").concat(";");
		}
		if (zoomdlg != null && zoomdlg.isVisible()) {
			ret = ret.concat("Zoom Measure").concat(";");
		}
		if (markerdlg != null && markerdlg.isVisible()) {
			ret = ret.concat("Screen Markers").concat(";");
		}
		if (regdlg != null && regdlg.isVisible()) {
			ret = ret.concat("Register Viewer").concat(";");
		}
		if (dcpfrm != null && dcpfrm.isVisible()) {
			ret = ret.concat("Device Chain").concat(";");
		}
		if (mrcufrm != null && mrcufrm.isVisible()) {
			ret = ret.concat("MRCU Tester").concat(";");
		}
		if (mvpfrm != null && mvpfrm.isVisible()) {
			ret = ret.concat("Motor Viewer").concat(";");
		}
		if (sht != null && sht.isVisible()) {
			ret = ret.concat("Shoot Panel").concat(";");
		}
		return ret;
	}

	/**
	 * Reopens the tools named in a list from getActiveTools; it does nothing for "none", for text
	 * without ";", or before the model exists.
	 */
	private void setActiveTools(String activeTools) {
		if (activeTools.equalsIgnoreCase("none") || !activeTools.contains(";")
				|| tsxInfo == null) {
			return;
		}
		// Unknown names are skipped without notice.
		String[] tools = activeTools.split(";");
		if (tools.length != 0) {
			for (String tool : tools) {
				if (tool.equalsIgnoreCase("Metadata Graph")) {
					createAndShowMetadataChart();
				} else if (tool.equalsIgnoreCase("Zoom Measure")) {
					createAndShowZoomMeasurePanel();
				} else if (tool.equalsIgnoreCase("Screen Markers")) {
					createAndShowMarkerEditorPanel();
				} else if (tool.equalsIgnoreCase("Register Viewer")) {
					createAndShowRegisterViewer();
				} else if (tool.equalsIgnoreCase("Device Chain")) {
					createAndShowDeviceChain();
				} else if (tool.equalsIgnoreCase("MRCU Tester")) {
					createAndShowMrcuEditor();
				} else if (tool.equalsIgnoreCase("Motor Viewer")) {
					createAndShowMotorViewer();
				} else if (tool.equalsIgnoreCase("Shoot Panel")) {
					createAndShowShootPanel();
				}
			}
		}
	}

	/**
	 * Creates the shared model and hands it to every content panel; the constructor calls this
	 * after initComponents.
	 */
	private void initObjects(String target, String rig, String lens,
			TextLogger logger, StateUpdate sipcomm) {
		tsxInfo = new TsxInfoCollection(target, rig, lens, logger, sipcomm);

		tsxInfo.addPropertyChangeListener(infoListener);
		// Long model operations report through the status bar's progress bar by default.
		tsxInfo.setDefaultProgressBar(prestonStatusPanel.getProgressBar());

		prestonConfigPanel.setTsxInfo(tsxInfo);
		spc7000ConfigPanel.setTsxInfo(tsxInfo);

		prestonStatusPanel.setTsxInfo(tsxInfo);
		prestonFlagsPanel.setTsxInfo(tsxInfo);
		prestonPrepPanel.setTsxInfo(tsxInfo);
		prestonShootPanel.setTsxInfo(tsxInfo);

		prestonOffsetPanel.setTsxInfo(tsxInfo);

		prestonFlatnessPanel.setTsxInfo(tsxInfo);

		prestonTrackingPanel.setTsxInfo(tsxInfo);
		prestonTwoWayFocusPanel.setTsxInfo(tsxInfo);
		prestonTwoWayFocusPanel.setTwowayMotor(TsxData.MotorEnum.Focus);

		prestonTwoWayIrisPanel.setTsxInfo(tsxInfo);
		prestonTwoWayIrisPanel.setTwowayMotor(TsxData.MotorEnum.Iris);

		prestonTwoWayZoomPanel.setTsxInfo(tsxInfo);
		prestonTwoWayZoomPanel.setTwowayMotor(TsxData.MotorEnum.Zoom);

		prestonCustomLensPanel.setTsxInfo(tsxInfo);

		prestonLutUploadPanel.setTsxInfo(tsxInfo);

		prestonSpcDumpPanel.setTsxInfo(tsxInfo);

		lutTransPanel.setTsxInfo(tsxInfo);

		daisyCopyPanel.setTsxInfo(tsxInfo);

		spcTargetPanel.setTsxInfo(tsxInfo);

		motorActivePanel.setTsxInfo(tsxInfo);

		// Needs tsxInfo set, because it subscribes to the model's StateUpdate.
		setupSipComm();
		
		// Uses this panel's WHEN_IN_FOCUSED_WINDOW maps and the motor-active panel's step-size
		// label.
		rcsi = new RigCtrlShootInput(tsxInfo, getInputMap(WHEN_IN_FOCUSED_WINDOW), getActionMap(), motorActivePanel.getStepSizeLabel());
	}

	/**
	 * Subscribes this panel to the poller and asks it to keep the lgm parameter updated, with the
	 * range 0 to 0xFFFF.
	 */
	private void setupSipComm() {
		StateUpdate su = tsxInfo.getSipComm();
		if (su != null) {
			su.addObserver(this);
			su.addParameter(MNEMO_LGM, 0, 0xFFFF);
			su.addToUpdate(MNEMO_LGM);
		}
	}

	public TsxInfoCollection getTsxInfo() {
		return tsxInfo;
	}

	/**
	 * Checks the license grant bits in lgm parameter and shows or removes the
	 * rig control license warning panel
	 */
	private void checkLicenseGrants(StateUpdate su) {
		// Bit 7 (0x80) of lgm marks the grant, e.g. 0x00C3 has it set and 0x0043 does not.
		int lgm = su.getIntParam(MNEMO_LGM);
		boolean newLicense = (lgm & 0x80) != 0;

		// The layout changes only when the grant changes, so repeated readings with the same bit
		// add or remove nothing.
		if (newLicense != hasLicense) {
			/* the license status has changed */
			if (newLicense) {
				remove(licenseInfoLabel);
			} else {
				add(licenseInfoLabel, BorderLayout.NORTH);
			}
			validate();
			hasLicense = newLicense;
		}
	}

	/**
	 * Loads the rigcontrol defaults into global settings, then applies tab, motor control and
	 * panel settings; missing keys fall back to the Shoot tab and motor control on.
	 */
	public void applyDefaultConfiguration(Map<String, String> defaults) {
		FlexCCUtilities.loadGlobalDefaults(defaults,
				TsxGUIDefaults.rigSettings, "[rigcontrol]");
		setSelectedTab(MapUtils.failSafeLoadString(defaults,
				"rigtab", "Shoot"));
		tsxInfo.setMotorControlEnabled(MapUtils.failSafeLoadBoolean(defaults,
				"motorctrl", true));

		prestonFlatnessPanel.applyConfiguration(defaults);
		prestonTrackingPanel.applyConfiguration(defaults);

		prestonTwoWayZoomPanel.applyConfiguration(defaults);
		prestonTwoWayFocusPanel.applyConfiguration(defaults);
		prestonTwoWayIrisPanel.applyConfiguration(defaults);

		prestonConfigPanel.applyConfiguration(defaults);
	}

	/**
	 * Only the zoom two-way panel writes its settings here, while applyDefaultConfiguration reads
	 * into all three.
	 */
	public void getDefaultConfiguration(Map<String, String> defaults) {
		defaults.put("rigtab", getSelectedTab());
		defaults.put("motorctrl",
				Boolean.toString(tsxInfo.isMotorControlEnabled()));

		prestonFlatnessPanel.getConfiguration(defaults);
		prestonTrackingPanel.getConfiguration(defaults);
		prestonTwoWayZoomPanel.getConfiguration(defaults);
		prestonConfigPanel.getConfiguration(defaults);
	}

	/**
	 * Shuts down panels, tool windows and the model; tsxInfo is null afterwards, so later calls
	 * that use it fail.
	 */
	public void quit() throws Throwable {
		// Stopped first, so no settings callback reaches panels that are being shut down.
		stopObservingGlobalSettings();

		prestonShootPanel.quit();
		prestonTrackingPanel.quit();
		prestonFlatnessPanel.quit();
		prestonTwoWayFocusPanel.quit();
		prestonTwoWayIrisPanel.quit();
		prestonTwoWayZoomPanel.quit();
		prestonCustomLensPanel.quit();
		prestonStatusPanel.quit();
		spc7000ConfigPanel.quit();
		closeToolWindows();
		tsxInfo.quit();
		tsxInfo = null;
		finalize();
	}

	/**
	 * Handles two sources: global settings messages, which may trigger expert-mode or chain-upload
	 * updates, and StateUpdate changes to lgm, which trigger the licence check.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {
			if ((arg != null) && (arg instanceof String)) {
				applyGlobalSettingsUpdate((String) arg);
			}
			if (GlobalSettings.isDeveloperMode()) {
				System.out
						.println("GLOBAL_SETTINGS_OBERVABLE -> PrestonAdvancedPanel received: "
								+ arg + "\n");
			}
		}
		// Checked on its own, so a single call can run both branches.
		if (o instanceof StateUpdate && arg instanceof String
				&& MNEMO_LGM.equalsIgnoreCase((String) arg)) {
			checkLicenseGrants((StateUpdate) o);
		}
	}

	/**
	 * When the model reports a new SPC model, this points the Configuration tab at the matching
	 * panel, or at a label for unknown models, and updates the SPC-7000-only controls.
	 */
	private PropertyChangeListener infoListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getSource() instanceof TsxInfoCollection
					&& "SPC-Model".equalsIgnoreCase(evt.getPropertyName())) {
				// Reads the model again rather than the event's value.
				switch (tsxInfo.getSpcModel()) {
				case SPC_5000:
					panelNameToPanelMap
							.put("Configuration", prestonConfigPanel);
					enableSPC7000Functions();
					break;
				case SPC_7000:
					panelNameToPanelMap.put("Configuration",
							spc7000ConfigPanel);
					enableSPC7000Functions();
					break;
				default:
					panelNameToPanelMap.put("Configuration", new JLabel(
							"Unknown SPC Model"));
				}
				// selectTab skips the current tab, so a short hop to Shoot forces the new
				// Configuration panel to be shown.
				if ("Configuration".equalsIgnoreCase(selectedTab)) {
					setSelectedTab("Shoot");
					setSelectedTab("Configuration");
				}
			}
		};
	};

	// Dialogss and panels for tools
	private MetadataPanel mdp;
	private JDialog mdpdlg;
	private ZoomMeasurePanel zoom;
	private JDialog zoomdlg;
	private MarkerEditorPanel marker;
	private JDialog markerdlg;
	private RegisterPanel reg5k;
	private SpcStatusPanel reg7k;
	private JDialog regdlg;
	private DeviceChainPanel dcp;
	private JFrame dcpfrm;
	private HelpPanel hp;
	private JFrame hpfrm;
	private MRCUTesterPanel mrcu;
	private JFrame mrcufrm;
	private ParamGetSetDebugToolPanel regtest;
	private JFrame regtestfrm;
	private StressTestPanel stresstest;
	private JFrame stresstestfrm;
	private MotorViewerPanel mvp;
	private JFrame mvpfrm;
	PrestonShootPanel sht;
	JFrame shtfrm;

	/**
	 * Enables the Focus and Iris sub-tabs (indices 0 and 1) of Lens Matching only on SPC_7000;
	 * Zoom at index 2 is never disabled here.
	 */
	private void enableSPC7000Functions() {
		int i = 0;
		// With tsxInfo null neither branch runs and only the chain button is refreshed.
		if (tsxInfo != null && tsxInfo.getSpcModel() == TsxData.SpcModelEnum.SPC_7000) {
			twoWaySubPanels.setEnabledAt(i++, true);
			twoWaySubPanels.setEnabledAt(i, true);
		} else if (tsxInfo != null
				&& tsxInfo.getSpcModel() != TsxData.SpcModelEnum.SPC_7000) {
			// Zoom is selected before the other two are disabled, so the selection does not rest
			// on a disabled tab.
			twoWaySubPanels.setSelectedComponent(prestonTwoWayZoomPanel);
			twoWaySubPanels.setEnabledAt(i++, false);
			twoWaySubPanels.setEnabledAt(i, false);
		}
		enableChainUploadBtn(selectedTab);
	}
	
	/**
	 * Window-wide keys: Ctrl+Tab and Ctrl+Shift+Tab cycle tabs, while Ctrl+Shift+Alt with M, A, R
	 * or T toggles the MRCU tester, analog calibration, register tester and stress tester.
	 */
	private void createKeyBindings() {
		String nextTab = "nextTab";
		String prevTab = "prevTab";
		String tglMrcu = "tglMrcu";
		String tglAnalog = "tglAnalog";
		String tglRegTest = "tglRegTest";
		String tglStresstest = "tglStresstest";
		
		// WHEN_IN_FOCUSED_WINDOW lets the keys work wherever focus sits inside this window.
		InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK), nextTab);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), prevTab);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), tglMrcu);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), tglAnalog);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), tglRegTest);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), tglStresstest);
		
		AbstractAction nextTabAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selectNextTab();
			}
		};
		
		AbstractAction prevTabAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selectPrevTab();
			}
		};
		
		AbstractAction toggleMrcuAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleMrcuEditor();
			}
		};
		
		AbstractAction toggleAnalogAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				setAnalogCalibEnabled(!isAnalogCalibEnabled());
			}
		};
		
		AbstractAction toggleRegTestAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleRegisterTester();
			}
		};
		
		AbstractAction toggleStresstestAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleStressTester();
			}
		};
		
		// Each action-map key matches the input-map entry above.
		ActionMap amap = getActionMap();
		amap.put(nextTab, nextTabAction);
		amap.put(prevTab, prevTabAction);
		amap.put(tglMrcu, toggleMrcuAction);
		amap.put(tglAnalog, toggleAnalogAction);
		amap.put(tglRegTest, toggleRegTestAction);
		amap.put(tglStresstest, toggleStresstestAction);
	}

	/**
	 * Hides and disposes every tool window created so far; windows that were never opened are
	 * skipped because their fields are null.
	 */
	private void closeToolWindows() {
		if (mdpdlg != null) {
			mdpdlg.setVisible(false);
			mdpdlg.dispose();
		}

		if (zoomdlg != null) {
			zoomdlg.setVisible(false);
			zoomdlg.dispose();
		}

		if (regdlg != null) {
			regdlg.setVisible(false);
			regdlg.dispose();
			if (reg7k != null) {
				reg7k.quit();
			}
		}

		if (dcpfrm != null) {
			dcpfrm.setVisible(false);
			dcpfrm.dispose();
		}
		
		if (mrcufrm != null) {
			mrcufrm.setVisible(false);
			mrcufrm.dispose();
			mrcu.quit();
		}
		
		if (regtestfrm != null) {
			regtestfrm.setVisible(false);
			regtestfrm.dispose();
		}
		
		if (stresstestfrm != null) {
			stresstestfrm.setVisible(false);
			stresstestfrm.dispose();
		}
		
		if (mvpfrm != null) {
			mvpfrm.setVisible(false);
			mvpfrm.dispose();
			mvp.quit();
		}
		
		if (shtfrm != null) {
			shtfrm.setVisible(false);
			shtfrm.dispose();
			sht.quit();
		}
	}

	/**
	 * Lazily builds a non-modal, always-on-top dialog once and reuses it; each call shows it and
	 * fires PROP_MARKEREDITOR false to true.
	 */
	public void createAndShowMarkerEditorPanel() {
		// The dialog title reads the connection info, so tsxInfo must be set.
		if (markerdlg == null) {
			marker = new MarkerEditorPanel();
			marker.setStateUpdate(tsxInfo.getSipComm());
			markerdlg = new JDialog();
			markerdlg.setContentPane(marker);
			markerdlg.setTitle("Screen Markers - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			markerdlg.setSize(800, 600);
			markerdlg.setModal(false);
			markerdlg.setAlwaysOnTop(true);
			markerdlg.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_MARKEREDITOR, true, false);
				}
			});
		}
		markerdlg.setVisible(true);
		// Fired even when the dialog was already visible.
		firePropertyChange(PROP_MARKEREDITOR, false, true);
	}

	/**
	 * Only hides the dialog and keeps it for reuse.
	 */
	public void hideMarkerEditorPanel() {
		if (markerdlg != null) {
			markerdlg.setVisible(false);
			firePropertyChange(PROP_MARKEREDITOR, true, false);
		}
	}

	/**
	 * Shows or hides the dialog based on whether it is visible now; the other toggle methods work
	 * the same way.
	 */
	public void toggleMarkerEditorPanel() {
		if (markerdlg != null && markerdlg.isVisible()) {
			hideMarkerEditorPanel();
		} else {
			createAndShowMarkerEditorPanel();
		}
	}

	public void createAndShowZoomMeasurePanel() {
		if (zoomdlg == null) {
			zoom = new ZoomMeasurePanel();
			zoom.setStateUpdate(tsxInfo.getSipComm());
			zoom.setEditor(prestonCustomLensPanel.getZoomLensCalibPanel());
			zoomdlg = new JDialog();
			zoomdlg.setContentPane(zoom);
			zoomdlg.setTitle("Zoom Measure - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			zoomdlg.setSize(800, 600);
			zoomdlg.setModal(false);
			zoomdlg.setAlwaysOnTop(true);
			zoomdlg.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_ZOOMMEASURE, true, false);
				}
			});
		}
		zoomdlg.setVisible(true);
		firePropertyChange(PROP_ZOOMMEASURE, false, true);
	}

	public void hideZoomMeasurePanel() {
		if (zoomdlg != null) {
			zoomdlg.setVisible(false);
			firePropertyChange(PROP_ZOOMMEASURE, true, false);
		}
	}

	public void toggleZoomMeasurePanel() {
		if (zoomdlg != null && zoomdlg.isVisible()) {
			hideZoomMeasurePanel();
		} else {
			createAndShowZoomMeasurePanel();
		}
	}

	/**
	 * Builds both register panels once; updateRegisterViewer picks the one for the current SPC
	 * model and runs again on every later model change.
	 */
	public void createAndShowRegisterViewer() {
		if (regdlg == null) {
			reg5k = new RegisterPanel();
			reg5k.setTsxInfo(tsxInfo);

			reg7k = new SpcStatusPanel();
			reg7k.setTsxInfo(tsxInfo);

			regdlg = new JDialog();
			regdlg.setTitle("Register Viewer - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			regdlg.setSize(800, 600);
			regdlg.setModal(false);
			regdlg.setAlwaysOnTop(true);
			regdlg.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_REGVIEWER, true, false);
				}
			});

			// This listener is added once, together with the dialog, so it never adds up over
			// repeated calls.
			tsxInfo.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if ("SPC-Model".equalsIgnoreCase(evt.getPropertyName())) {
						updateRegisterViewer();
					}
				};
			});
			updateRegisterViewer();
		}
		regdlg.setVisible(true);
		firePropertyChange(PROP_REGVIEWER, false, true);
	}

	/**
	 * The content is chosen from the model: SPC_5000 shows reg5k, SPC_7000 shows reg7k, and any
	 * other model shows a text label; regdlg must exist.
	 */
	private void updateRegisterViewer() {
		switch (tsxInfo.getSpcModel()) {
		case SPC_5000:
			regdlg.setContentPane(reg5k);
			break;
		case SPC_7000:
			regdlg.setContentPane(reg7k);
			break;
		default:
			regdlg.setContentPane(new JLabel("Unknown SPC Model"));
		}
		regdlg.invalidate();
		regdlg.validate();
		regdlg.repaint();
	}

	public void hideRegisterViewer() {
		if (regdlg != null) {
			regdlg.setVisible(false);
			firePropertyChange(PROP_REGVIEWER, true, false);
		}
	}

	public void toggleRegisterViewer() {
		if (regdlg != null && regdlg.isVisible()) {
			hideRegisterViewer();
		} else {
			createAndShowRegisterViewer();
		}
	}

	public void createAndShowMetadataChart() {
		if (mdpdlg == null) {
			mdp = new MetadataPanel();
			mdp.setTsxInfo(tsxInfo);

			mdpdlg = new JDialog();
			mdpdlg.setContentPane(mdp);
			mdpdlg.setTitle("Metadata Graph - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			mdpdlg.setSize(800, 600);
			mdpdlg.setModal(false);
			mdpdlg.setAlwaysOnTop(true);
			mdpdlg.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_METAVIEWER, true, false);
				}
			});
		}

		mdpdlg.setVisible(true);
		firePropertyChange(PROP_METAVIEWER, false, true);
	}

	public void hideMetadataChart() {
		if (mdpdlg != null) {
			mdpdlg.setVisible(false);
			firePropertyChange(PROP_METAVIEWER, true, false);
		}
	}

	public void toggleMetadataChart() {
		if (mdpdlg != null && mdpdlg.isVisible()) {
			hideMetadataChart();
		} else {
			createAndShowMetadataChart();
		}
	}

	/**
	 * Device chain frame: the log file is written only in global expert mode, and the frame is not
	 * kept on top.
	 */
	public void createAndShowDeviceChain() {
		if (dcpfrm == null) {
			dcp = new DeviceChainPanel();
			dcp.setWriteLogFile(GlobalSettings.isGlobalExpertMode());
			dcp.setConnectButtonVisible(true);
			dcp.setPacketManager(tsxInfo.getPacketManager());

			dcpfrm = new JFrame();
			dcpfrm.setContentPane(dcp);
			dcpfrm.setTitle("Device Chain - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			dcpfrm.setSize(800, 600);
			dcpfrm.setAlwaysOnTop(false);
			dcpfrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_DEVICECHAIN, true, false);
				}
			});
		}
		dcpfrm.setVisible(true);
		firePropertyChange(PROP_DEVICECHAIN, false, true);
	}

	public void hideDeviceChain() {
		if (dcpfrm != null) {
			dcpfrm.setVisible(false);
			firePropertyChange(PROP_DEVICECHAIN, true, false);
		}
	}

	public void toggleDeviceChain() {
		if (dcpfrm != null && dcpfrm.isVisible()) {
			hideDeviceChain();
		} else {
			createAndShowDeviceChain();
		}
	}

	/**
	 * Help frame with no property event; help content is reloaded on every show.
	 */
	public void createAndShowHelp() {
		if (hpfrm == null) {
			hp = new HelpPanel();

			hpfrm = new JFrame();
			hpfrm.setContentPane(hp);
			hpfrm.setIconImage(TsxGUIDefaults.HELP_ICON.getImage());
			hpfrm.setTitle("Control Center Help");
			hpfrm.setSize(800, 600);
			hpfrm.setAlwaysOnTop(true);
		}
		hpfrm.setVisible(true);
		// Loaded after showing, so the frame appears before the content is read.
		hp.loadHelp();
	}

	public void hideHelp() {
		if (hpfrm != null) {
			hpfrm.setVisible(false);
		}
	}

	public void toggleHelp() {
		if (hpfrm != null && hpfrm.isVisible()) {
			hideHelp();
		} else {
			createAndShowHelp();
		}
	}

	/**
	 * MRCU tester frame sized by pack(); its panel is resumed on show and paused on hide.
	 */
	public void createAndShowMrcuEditor() {
		if (mrcufrm == null) {
			mrcu = new MRCUTesterPanel();
			mrcu.setPacketManager(tsxInfo.getPacketManager());

			mrcufrm = new JFrame();
			mrcufrm.setContentPane(mrcu);
			mrcufrm.setTitle(String.format("MRCU Tester v %02d.%02d.%02d - ", 2, 7, 11)
					+tsxInfo.getPacketManager().getJ3dio()
						.getConnectionInfo());
			mrcufrm.pack();
			mrcufrm.setAlwaysOnTop(false);
			mrcufrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					hideMrcuEditor();
				}
			});
		}
		mrcufrm.setVisible(true);
		// Called on every show, including reshowing an existing frame.
		mrcu.resume();
		firePropertyChange(PROP_MRCUEDITOR, false, true);
	}

	public void hideMrcuEditor() {
		if (mrcufrm != null) {
			mrcufrm.setVisible(false);
			// Closing the window also goes through here, so closing pauses the panel just as
			// hiding does.
			mrcu.pause();
			firePropertyChange(PROP_MRCUEDITOR, true, false);
		}
	}

	public void toggleMrcuEditor() {
		if (mrcufrm != null && mrcufrm.isVisible()) {
			hideMrcuEditor();
		} else {
			createAndShowMrcuEditor();
		}
	}
	
	/**
	 * Register tester frame; closing the window runs hideRegisterTester, which fires
	 * PROP_REGTESTER.
	 */
	public void createAndShowRegisterTester() {
		if (regtestfrm == null) {
			regtest = new ParamGetSetDebugToolPanel();
			regtest.setPacketManager(tsxInfo.getPacketManager());

			regtestfrm = new JFrame();
			regtestfrm.setContentPane(regtest);
			regtestfrm.setTitle("Register Tester - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			regtestfrm.pack();
			regtestfrm.setAlwaysOnTop(false);
			regtestfrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					hideRegisterTester();
				}
			});
		}
		regtestfrm.setVisible(true);
		firePropertyChange(PROP_REGTESTER, false, true);
	}

	public void hideRegisterTester() {
		if (regtestfrm != null) {
			regtestfrm.setVisible(false);
			firePropertyChange(PROP_REGTESTER, true, false);
		}
	}

	public void toggleRegisterTester() {
		if (regtestfrm != null && regtestfrm.isVisible()) {
			hideRegisterTester();
		} else {
			createAndShowRegisterTester();
		}
	}
	
	/**
	 * Stress tester frame, same lifecycle as the register tester, with events under
	 * PROP_stresstestER.
	 */
	public void createAndShowStressTester() {
		if (stresstestfrm == null) {
			stresstest = new StressTestPanel();
			stresstest.setPacketManager(tsxInfo.getPacketManager());

			stresstestfrm = new JFrame();
			stresstestfrm.setContentPane(stresstest);
			stresstestfrm.setTitle("StressTest - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			stresstestfrm.pack();
			stresstestfrm.setAlwaysOnTop(false);
			stresstestfrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					hideStressTester();
				}
			});
		}
		stresstestfrm.setVisible(true);
		firePropertyChange(PROP_stresstestER, false, true);
	}

	public void hideStressTester() {
		if (stresstestfrm != null) {
			stresstestfrm.setVisible(false);
			firePropertyChange(PROP_stresstestER, true, false);
		}
	}

	public void toggleStressTester() {
		if (stresstestfrm != null && stresstestfrm.isVisible()) {
			hideStressTester();
		} else {
			createAndShowStressTester();
		}
	}
	
	/**
	 * A second shoot panel in its own small always-on-top frame, sharing the model with the
	 * embedded Shoot tab.
	 */
	public void createAndShowShootPanel() {
		if (shtfrm == null) {
			sht = new PrestonShootPanel();
			sht.setTsxInfo(tsxInfo);

			shtfrm = new JFrame();
			shtfrm.setContentPane(sht);
			shtfrm.setTitle("Shoot - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			shtfrm.setSize(480, 250);
			shtfrm.setAlwaysOnTop(true);
			shtfrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_SHOOTPANEL, true, false);
				}
			});
		}
		shtfrm.setVisible(true);
		firePropertyChange(PROP_SHOOTPANEL, false, true);
	}

	public void hideShootPanel() {
		if (shtfrm != null) {
			shtfrm.setVisible(false);
			firePropertyChange(PROP_SHOOTPANEL, true, false);
		}
	}

	public void toggleShootPanel() {
		if (shtfrm != null && shtfrm.isVisible()) {
			hideShootPanel();
		} else {
			createAndShowShootPanel();
		}
	}

	/**
	 * Motor viewer frame, built once; closeToolWindows also calls quit on its panel.
	 */
	public void createAndShowMotorViewer() {
		if (mvpfrm == null) {
			mvp = new MotorViewerPanel();
			mvp.setTsxInfo(tsxInfo);

			mvpfrm = new JFrame();
			mvpfrm.setContentPane(mvp);
			mvpfrm.setTitle("Motor Viewer - "
					+ tsxInfo.getPacketManager().getJ3dio()
							.getConnectionInfo());
			mvpfrm.setSize(800, 600);
			mvpfrm.setAlwaysOnTop(false);
			mvpfrm.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					firePropertyChange(PROP_MOTORVIEW, true, false);
				}
			});
		}
		mvpfrm.setVisible(true);
		firePropertyChange(PROP_MOTORVIEW, false, true);
	}

	public void hideMotorViewer() {
		if (mvpfrm != null) {
			mvpfrm.setVisible(false);
			firePropertyChange(PROP_MOTORVIEW, true, false);
		}
	}

	public void toggleMotorViewer() {
		if (mvpfrm != null && mvpfrm.isVisible()) {
			hideMotorViewer();
		} else {
			createAndShowMotorViewer();
		}
	}

	/**
	 * Replaces the tab button column with a fresh build, so the tabs follow the current mode, then
	 * selects the saved tab again.
	 */
	private void updateTabBtnsPanel() {
		JPanel newBtns = createTabButtonsPanel();
		String selSave = selectedTab;
		// Cleared so selectTab does not skip the saved name as already selected, and the new
		// buttons get highlighted.
		selectedTab = "";
		// The old column's constraints are reused so the new one takes the same grid cell.
		GridBagConstraints gc = ((GridBagLayout) sideContentPanel.getLayout())
				.getConstraints(tabBtnsPanel);
		tabBtnsPanel.setVisible(false);
		tabBtnsPanel.removeAll();
		tabBtnsPanel = newBtns;
		tabBtnsPanel.setVisible(true);
		sideContentPanel.add(tabBtnsPanel, gc);
		sideContentPanel.doLayout();
		sideContentPanel.repaint();
		// Falls back to Shoot when the saved name is not a view element, as on the very first
		// build.
		if (TsxGUIDefaults.isViewElement(selSave)) {
			setSelectedTab(selSave);
		} else {
			setSelectedTab("Shoot");
		}
	}

	/**
	 * Only stores the local flag; the change reaches the UI through applyExpertMode, which the
	 * settings observer or the caller runs.
	 */
	public void switchExpertMode(boolean isExpert) {
		GlobalSettings.setLocalExpertMode("rigcontrol", isExpert);
	}

	/**
	 * Rebuilds the tab buttons, then tells every ExpertModeCapable component in this panel and in
	 * all mapped panels, even hidden ones, to update.
	 */
	@Override
	public void applyExpertMode() {
		updateTabBtnsPanel();
		applyExpertModeRecursively(this);
		applyExpertModeToPanels();
	}

	/**
	 * Covers mapped panels that are not in the component tree at the moment, because only the
	 * selected tab is added.
	 */
	private void applyExpertModeToPanels() {
		for (JComponent c : panelNameToPanelMap.values()) {
			if (c instanceof ExpertModeCapable) {
				((ExpertModeCapable) c).applyExpertMode();
			}
			if (c instanceof Container) {
				applyExpertModeRecursively((Container) c);
			}
		}
	}

	/**
	 * Depth-first walk of the component tree; a component can be told twice if it is also a mapped
	 * panel in the tree.
	 */
	private void applyExpertModeRecursively(Container parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof ExpertModeCapable) {
				((ExpertModeCapable) c).applyExpertMode();
			}
			if (c instanceof Container) {
				applyExpertModeRecursively((Container) c);
			}
		}
	}

	/**
	 * Messages ending in "global" trigger a full expert-mode refresh, and those ending in
	 * "lutToAllSpcs" sync the chain toggle; others are ignored.
	 */
	public void applyGlobalSettingsUpdate(String msg) {
		if (msg.endsWith("global")) {
			applyExpertMode();
		} else if (msg.endsWith("lutToAllSpcs")) {
			toggleChainUploadBtn();
		}
	}

	/**
	 * Returns false and changes nothing when the global observable is missing; otherwise
	 * subscribes and applies the current mode right away.
	 */
	public boolean observeGlobalSettings() {
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null) {
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
			applyExpertMode();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Safe to call when the observable is missing, in which case it does nothing.
	 */
	public void stopObservingGlobalSettings() {
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
	}

	/**
	 * Writes the preset keys into cfg; without rig data only the motor and type keys are written,
	 * each set to "Unknown".
	 */
	@Override
	public void getConfiguration(Map<String, String> cfg) {

		String rig;
		String lens;
		String shoot = "";
		String prep = "";
		// ip, current, expert and the other state keys are only written when rig data is present.
		if (tsxInfo.getTsxRigData() != null) {
			cfg.put("ip", tsxInfo.getSipComm().getCodebase());
			cfg.put("current", getSelectedTab());
			cfg.put("expert", String.valueOf(GlobalSettings
					.isLocalExpertMode("rigcontrol")));
			cfg.put("spcmode", tsxInfo.getSpcModel().toString());
			cfg.put("virtualCvd", String.valueOf(tsxInfo.getSipComm()
					.getBoolParam("vce")));
			cfg.put("showSidePanel", String.valueOf(show));
			cfg.put(
					"lutToAllSpcs",
					String.valueOf(MapUtils.failSafeLoadBoolean(
							GlobalSettings.getSection("[rigcontrol]"),
							"lutToAllSpcs", false)));
			cfg.put("motorctrl",
					String.valueOf(tsxInfo.isMotorControlEnabled()));

			// Shoot motors become letters: f focus, i iris, z zoom, a interaxial and c
			// convergence, e.g. focus plus zoom gives "fz".
			if (tsxInfo.getTsxMetric().isFocusActive()) {
				shoot += "f";
			}
			if (tsxInfo.getTsxMetric().isIrisActive()) {
				shoot += "i";
			}
			if (tsxInfo.getTsxMetric().isZoomActive()) {
				shoot += "z";
			}
			if (tsxInfo.getTsxMetric().isInteraxialActive()) {
				shoot += "a";
			}
			if (tsxInfo.getTsxMetric().isConvergenceActive()) {
				shoot += "c";
			}
			if (tsxInfo.getTsxMotor().isFocusActive()) {
				prep += "f";
			}
			if (tsxInfo.getTsxMotor().isIrisActive()) {
				prep += "i";
			}
			if (tsxInfo.getTsxMotor().isZoomActive()) {
				prep += "z";
			}
			// Prep motors use "c/io" and "hp" as well as single letters, e.g. focus, CV/IO and HP
			// give "fc/iohp".
			if (tsxInfo.getTsxMotor().isCvIoActive()) {
				prep += "c/io";
			}
			if (tsxInfo.getTsxMotor().isHpActive()) {
				prep += "hp";
			}
			rig = tsxInfo.getTsxConfig().getRigString();
			lens = tsxInfo.getTsxConfig().getLensString();
		} else {
			// One chained assignment sets all four values to "Unknown".
			rig = lens = prep = shoot = "Unknown";
		}
		cfg.put("shootmotors", shoot);
		cfg.put("prepmotors", prep);
		cfg.put("rigtype", rig);
		cfg.put("lenstype", lens);
		// The activeTools key is only written when a tool window is visible; on load, a missing
		// key falls back to "none".
		String activeTools = getActiveTools();
		if (activeTools.isEmpty()) {
			activeTools = "none";
		} else {
			cfg.put("activeTools", activeTools);
		}
	}

	/**
	 * Loads a preset; the version key must be "1.000", otherwise it throws before any state
	 * changes.
	 */
	@Override
	public void applyConfiguration(Map<String, String> cfg) {

		// A missing version counts as empty and is rejected as well.
		if (!MapUtils.failSafeLoadString(cfg, "version", "").equalsIgnoreCase(
				"1.000")) {
			throw new UnsupportedOperationException(
					"Can not load the file. It containes the wrong file version");
		}
		// A missing spcmode falls back to SPC_7000.
		tsxInfo.setSpcModel(TsxData.string2SpcModel(MapUtils.failSafeLoadString(cfg, "spcmode", TsxData.SpcModelEnum.SPC_7000.toString())));
		tsxInfo.getSipComm().setParam("vce", MapUtils.failSafeLoadBoolean(cfg, "virtualCvd", false));
		setSelectedTab(MapUtils.failSafeLoadString(cfg, "current", selectedTab));
		switchExpertMode(MapUtils.failSafeLoadBoolean(cfg, "expert", false));
		applyExpertMode();
		// doClick runs the normal hide handler, so icon, visibility and focus all change together.
		if (MapUtils.failSafeLoadBoolean(cfg, "showSidePanel", true) != show) {
			hideBtn.doClick();
		}
		// When the stored value differs from the button, writing the inverse of the button state
		// stores the loaded value; the settings observer then updates the button.
		if (chainUploadBtn != null
				&& MapUtils.failSafeLoadBoolean(cfg, "lutToAllSpcs", false) != chainUploadBtn
						.isSelected()) {
			GlobalSettings.setValue("[rigcontrol]", "lutToAllSpcs",
					!chainUploadBtn.isSelected());
		}
		// Toggled only on a mismatch, which leaves it set to the loaded value; a missing key means
		// off.
		if (MapUtils.failSafeLoadBoolean(cfg, "motorctrl", false) != tsxInfo
				.isMotorControlEnabled()) {
			tsxInfo.setMotorControlEnabled(!tsxInfo.isMotorControlEnabled());
		}
		// Decodes the letters written by getConfiguration; a missing key clears every shoot motor.
		String shoot = MapUtils.failSafeLoadString(cfg, "shootmotors", "");
		tsxInfo.getTsxMetric().setFocusActive(shoot.contains("f"));
		tsxInfo.getTsxMetric().setIrisActive(shoot.contains("i"));
		tsxInfo.getTsxMetric().setZoomActive(shoot.contains("z"));
		tsxInfo.getTsxMetric().setInteraxialActive(shoot.contains("a"));
		tsxInfo.getTsxMetric().setConvergenceActive(shoot.contains("c"));
		String prep = MapUtils.failSafeLoadString(cfg, "prepmotors", "");
		tsxInfo.getTsxMotor().setFocusActive(prep.contains("f"));
		// "c/io" is removed before looking for "i", so "fc/iohp" keeps iris off while CV/IO stays
		// on.
		tsxInfo.getTsxMotor().setIrisActive(prep.replace("c/io", "").contains("i"));
		tsxInfo.getTsxMotor().setZoomActive(prep.contains("z"));
		tsxInfo.getTsxMotor().setCvIoActive(prep.contains("c/io"));
		tsxInfo.getTsxMotor().setHpActive(prep.contains("hp"));
		// Reopening tools comes last, after model and tab state are restored.
		setActiveTools(MapUtils.failSafeLoadString(cfg, "activeTools", "none"));
	}

	/**
	 * Returns a new list, so callers can change it without touching the tab map.
	 */
	@Override
	public List<JComponent> getPanels() {
		return new ArrayList<JComponent>(panelNameToPanelMap.values());
	}

	@Override
	public String getSectionName() {
		return "[general]";
	}

	/**
	 * Chooser for preset files only, filtered to the extension from getPresetFileExtension.
	 */
	private void initFileChooser() {
		jfc = new TFCCFileChooser("rigCtrlPreset");
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setFileFilter(new FileNameExtensionFilter(
				"Rig Control Preset (*.rcPre)", getPresetFileExtension()));
	}

	/**
	 * Returns the chosen absolute path, adding the preset extension when it is missing and asking
	 * before a save overwrites a file; returns "" on cancel, refusal or any exception.
	 */
	private String showFileChooser(boolean load) {
		String filename = "";
		try {
			int retVal = load ? jfc.showOpenDialog(this) : jfc
					.showSaveDialog(this);

			// Process the results.
			if (JFileChooser.APPROVE_OPTION == retVal) {
				File sel = jfc.getSelectedFile();
				if (sel != null) {
					// The check ignores case, so "a.RCPRE" is kept and "a" becomes "a.rcPre".
					if (!sel.getName().toLowerCase().endsWith(
							getPresetFileExtension().toLowerCase())) {
						sel = new File(sel.getAbsolutePath() + "." + getPresetFileExtension());
					}
					// Only saves ask about an existing file.
					if (sel.exists() && !load) {
						int overwrite = JOptionPane.showConfirmDialog(this,
								"File already exists. Overwrite?",
								"File Exists", JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						if (JOptionPane.YES_OPTION != overwrite) {
							return "";
						}
					}
					filename = sel.getAbsolutePath();
				}
			}
			return filename;

		} catch (Exception e) {
		} catch (Throwable t) {
		}
		return filename;
	}

	/**
	 * Saves to the current preset file, or asks for a path when saveAs is set or no file name is
	 * known; the label updates only when the save reports success.
	 */
	public synchronized void storePreset(boolean saveAs) {
		String path = "";
		if (saveAs || presetStorage == null
				|| presetStorage.getFileName() == null
				|| presetStorage.getFileName().isEmpty()) {
			path = showFileChooser(false);
		} else {
			path = presetStorage.getFileName();
		}
		if (path != null && !path.isEmpty()) {
			initPresetStorage(path);
			if (presetStorage.save(this)) {
				applyNewPresetSelection();
			}
		}
	}

	/**
	 * Loads from the given path, or asks for one when it is null or empty; a new
	 * RigCtrlPresetStorage is created for the path before the load is tried.
	 */
	public synchronized void loadPreset(String loadPath) {
		String path = loadPath;
		if (path == null || path.isEmpty()) {
			path = showFileChooser(true);
		}
		if (path != null && !path.isEmpty()) {
			initPresetStorage(path);
			if (presetStorage.load(this)) {
				applyNewPresetSelection();
			}
		}
	}

	/**
	 * Replaces the storage object and records the path in the preset history, which is capped at
	 * 10 entries.
	 */
	private void initPresetStorage(String path) {
		if (path != null && !path.isEmpty()) {
			presetStorage = new RigCtrlPresetStorage(path);

			FlexCCUtilities.addHistoryItem("[presethistory]", path, 10);
		} else {
			System.err.println("initPresetStorage: empty path");
		}
	}

	/**
	 * Shows the preset name without its extension, puts the folder in the tooltip, and points each
	 * panel's chooser at that folder.
	 */
	private void applyNewPresetSelection() {
		if (presetStorage != null) {
			presetNameLabel.setText(presetStorage.getFileNameWithoutExtension());
			presetNameLabel.setToolTipText(DEFAULT_PRESET_TOOLTIP
					+ presetStorage.getDirectory().getPath());
			for (JComponent jc : getPanels()) {
				if (jc instanceof WindowStatusStoragePanel) {
					((WindowStatusStoragePanel) jc)
							.setChooserDir(presetStorage.getDirectory());
				}
			}
		}
	}

	/**
	 * Used both for the file filter and for the extension added in showFileChooser.
	 */
	public String getPresetFileExtension() {
		return "rcPre";
	}

	/**
	 * Prints the SPC-7000 chain configuration into a new log window each call; the window is
	 * disposed on close and is not blocked by modal dialogs.
	 */
	public void showChainState() {
		LogMessagePanel lmp = new LogMessagePanel();
		tsxInfo.getSpc7kChain().printConfig(lmp.getLogger());
		lmp.setMinimumSize(new Dimension(1024, 800));

		JFrame jf = new JFrame("Chain State"
				+ tsxInfo.getPacketManager().getJ3dio().getConnectionInfo());
		jf.setContentPane(lmp);
		jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jf.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		jf.setSize(1024, 800);
		jf.setLocationByPlatform(true);
		jf.setVisible(true);
	}

	/**
	 * Repairs the SPC-7000 chain only while connected; an I/O failure is shown in a message box.
	 */
	public void repairChain() {
		if (!tsxInfo.isConnected()) {
			JOptionPane.showMessageDialog(this, "Please connect first");
			return;
		}
		try {
			tsxInfo.getSpc7kChain().repair();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this,
					"IOException: " + ex.getMessage());
		}
	}

	/**
	 * Opens Lens Matching on the given sub-tab and loads the file; returns true only when an
	 * upload was started, and retitles the dialog from the file suffix.
	 */
	private boolean setLensLut(CalibTwoWayPanel2 panel, String filename,
			boolean uploadNow, PropertyChangeListener prog, JDialog dlg) {
		selectTab("Lens Matching");
		twoWaySubPanels.setSelectedComponent(panel);
		panel.loadLutFromFile(new File(filename));
		if (uploadNow) {
			panel.uploadLuts(prog);
			if (filename.endsWith("mflut")) {
				dlg.setTitle("Uploading Lens Matching Focus LUT");
			}
			if (filename.endsWith("milut")) {
				dlg.setTitle("Uploading Lens Matching Iris LUT");
			}
			if (filename.endsWith("mzlut")) {
				dlg.setTitle("Uploading Lens Matching Zoom LUT");
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads a LUT file into the panel matched by its extension and, if uploadNow, starts the
	 * upload and blocks the caller until the worker reports DONE or 30 seconds pass.
	 */
	public void setLut(String filename, boolean uploadNow) {
		System.err.println("setLut(\"" + filename + "\", " + uploadNow + ")");
		final JProgressBar progBar = new JProgressBar();

		progBar.setStringPainted(true);
		progBar.setPreferredSize(new Dimension(300, 20));

		final JDialog dlg = new JDialog();
		dlg.setModal(true);
		dlg.setContentPane(progBar);
		dlg.setSize(new Dimension(300, 60));

		// Local flag object that the worker listener and the waiting caller share under its lock.
		final class SyncObj {
			public boolean done = false;
		}
		final SyncObj syncObj = new SyncObj();

		PropertyChangeListener prog = null;
		if (uploadNow) {
			// Hides the dialog and wakes the waiting caller when the worker's state becomes DONE;
			// progress events update the bar's value and text.
			prog = new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					SpcLoadSwingWorker worker = (SpcLoadSwingWorker) evt
							.getSource();
					if ("state".equalsIgnoreCase(evt.getPropertyName())) {
						System.err.println(worker.getState());
						if (worker.getState().equals(
								SwingWorker.StateValue.DONE)) {
							dlg.setVisible(false);
							synchronized (syncObj) {
								syncObj.done = true;
								syncObj.notifyAll();
							}
						}
					}
					if ("progress".equalsIgnoreCase(evt.getPropertyName())) {
						progBar.setValue(worker.getProgress());
						progBar.setString(worker.getMessage());
					}
				};
			};
		}

		// Extensions compare without regard to case: flut goes to Flatness, tlut to Tracking, and
		// mflut, milut and mzlut to the Focus, Iris and Zoom lens-matching panels.
		String extension = FlexCCUtilities.getExtension(filename);
		boolean uploadStarted = false;

		if ("flut".equalsIgnoreCase(extension)) {
			selectTab("Flatness");
			prestonFlatnessPanel.loadLutFromFile(filename);
			if (uploadNow) {
				prestonFlatnessPanel.uploadLuts(true, prog);
				dlg.setTitle("Uploading Flatness LUT");
				uploadStarted = true;
			}
		} else if ("tlut".equalsIgnoreCase(extension)) {
			selectTab("Tracking");
			prestonTrackingPanel.loadLUTFromFile(new File(filename));
			prestonTrackingPanel.acceptSetup(false);
			if (uploadNow) {
				prestonTrackingPanel.uploadLuts(prog);
				dlg.setTitle("Uploading Tracking LUT");
				uploadStarted = true;
			}
		} else if ("mflut".equalsIgnoreCase(extension)) {
			uploadStarted = setLensLut(prestonTwoWayFocusPanel, filename,
					uploadNow, prog, dlg);
		} else if ("milut".equalsIgnoreCase(extension)) {
			uploadStarted = setLensLut(prestonTwoWayIrisPanel, filename,
					uploadNow, prog, dlg);
		} else if ("mzlut".equalsIgnoreCase(extension)) {
			uploadStarted = setLensLut(prestonTwoWayZoomPanel, filename,
					uploadNow, prog, dlg);
		} else {
			System.err.println("Not yet supported file type: " + filename);
			return;
		}

		// Only logged; the method goes on and hides the dialog below.
		if (uploadNow && !uploadStarted) {
			System.err.println("Could not upload " + filename);
		}

		// The upload dialog is modal, so it is shown from its own thread while this thread waits
		// on syncObj.
		if (uploadNow) {
			if (uploadStarted) {
				// setVisible on a modal dialog blocks until it is hidden, which is why it does not
				// run on the caller's thread.
				Thread dlgThread = new Thread(new Runnable() {
					public void run() {
						Gui.centerOnScreen(dlg);
						dlg.setVisible(true);
					}
				});
				dlgThread.start();
				try {
					synchronized (syncObj) {
						// Waits at most 30000 ms (30 s); done tells a real finish apart from a
						// timeout.
						syncObj.wait(30000);
					}
					if (!syncObj.done) {
						System.err
								.println("Timeout waiting for upload to finish");
					}
				} catch (InterruptedException iex) {
					System.err
							.println("Interrupted while waiting for LUT upload to finish");
				}
			}

			// Hides the dialog on every path, including timeout and interruption.
			dlg.setVisible(false);
		}
	}

	/**
	 * True when the extension matches any entry in TsxConstants.LUT_EXTENSIONS, ignoring case.
	 */
	public static boolean isValidLutExtension(String extension) {
		for (String compare : TsxConstants.LUT_EXTENSIONS) {
			if (compare.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows or hides the analog calibration part of the SPC-7000 config panel; enabling it also
	 * opens the Configuration tab, which shows that panel only while the model is SPC_7000.
	 */
	public void setAnalogCalibEnabled(boolean selected) {
		spc7000ConfigPanel.setAnalogCalibPanelShowing(selected);
		// Enable this mode and show Configuration tab
		if (selected) {
			setSelectedTab("Configuration");
		}
	}

	/**
	 * Read by the Ctrl+Shift+Alt+A binding to flip the state.
	 */
	public boolean isAnalogCalibEnabled() {
		return spc7000ConfigPanel.isAnalogCalibPanelShowing();
	}


}
