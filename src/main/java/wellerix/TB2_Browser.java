/*
 * Runs the main window of the control center. It starts the device discovery browsers, builds the
 * menus, the side browser panel and the quick-set bar around a desktop pane, and opens per-device
 * internal frames when asked. Requests arrive as string commands from menu items, browser panel
 * and frame property events, and command-line options. Most of them pass through actionPerformed
 * or openSIPFrames into createSIPFrame, which reuses an open frame of the same type and address or
 * builds a new one. Frames opened here are kept in a lock-guarded order list that drives the
 * Window menu, the Alt+digit shortcuts and the arrange commands. Settings are loaded before the
 * menus are built and written back on quit; crippled mode skips all menus and side panels.
 */
package wellerix;

import applications.DynamicLutViewer;
import applications.SetRTC;

import com.apple.eawt.Application;
import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.SystemInfo;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.Cicon;
import com.j3d.os.OS;

import jargs.gnu.CmdLineParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import wellerix.actions.ActivationDeployAction;
import wellerix.basics.ExternalToolsUtilities;
import wellerix.basics.FlexWatersign;
import wellerix.basics.LoggingConfig;
import wellerix.basics.PopupListener;
import wellerix.basics.SIMBrowser;
import wellerix.basics.SIMComponent;
import wellerix.basics.SipComponent;
import wellerix.basics.TB2FrameDefinition;
import wellerix.basics.TFlexCCLayoutStorableFrame;
import wellerix.basics.XPortBrowser;
import wellerix.basics.XPortHandler;
import wellerix.filehandling.SIMFirmwareUpload;
import wellerix.filehandling.WindowSettingsLoadSave;
import wellerix.frames.GarviRaInternalFrame;
import wellerix.frames.ColorTB2Frame;
import wellerix.frames.DeviceSetupInternalFrame;
import wellerix.frames.LogTB2Frame;
import wellerix.frames.SIMInternalFrame;
import wellerix.frames.SIPImgUploadFrame;
import wellerix.frames.SIPInternalFrame;
import wellerix.frames.SIPLogFrame;
import wellerix.frames.SIPSettingsCopyFrame;
import wellerix.frames.SIPThresholdEditorFrame;
import wellerix.frames.SIPUdpMetadataInternalFrame;
import wellerix.frames.SetupWizardInternalFrame;
import wellerix.frames.StateTB2Frame;
import wellerix.frames.TsxTB2Frame;
import wellerix.frames.WebConfigTB2Frame;
import wellerix.panels.BrowserPanel;
import wellerix.panels.ChassisSettingsDialog;
import wellerix.panels.LoggingConfigDialog;
import wellerix.panels.ManageExternalToolsPanel;
import wellerix.panels.ManageHistoriesPanel;
import wellerix.panels.QuickSetPanel;
import wellerix.panels.SIMFirmwareDialog;
import wellerix.panels.SlidingInfoPanel;
import wellerix.panels.StateConfigPanel;
import wellerix.panels.ThreeFlexAbout;

import zennotra.tb2basics.ConfigureBrowsers;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.VersionInfo;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2basics.interfaces.WindowLutUploader;
import zennotra.tb2gui.components.AddressComboBox;
import helpers.DefaultLookAndFeel;
import zennotra.tb2gui.panels.firmware.FirmwareUploadDialog;

import tsx.calibrationTweaker.gui.CalibrationTweakerFrame;
import tsx.gui.app.PrestonAdvancedPanel;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.intelleCal.data.IntelleCalMenuHandler;
import tsx.luts.LutUploader;

/**
 * Besides the frame itself, this class observes the discovery browsers, the global settings
 * observable and SIM firmware uploads through update(). It also serves as the LUT and open-window
 * target for WindowLutUploader callers.
 */
public class TB2_Browser extends JFrame implements ActionListener, Observer, ExpertModeCapable,
		ApplicationSettings.GlobalSettingsUpdatable, WindowLutUploader
{

	private static final boolean USE_SIM_FUNCTIONS = false;
	private static final String appName = "Control Center";
	/**
	 * Drawn centred on the splash screen above the version number while the constructor runs.
	 */
	private static final String versionSplash = "Loading " + appName;

	/**
	 * The same name is passed to GlobalSettings.loadSettings in the constructor and to
	 * saveSettings in storeSettings, so both read and write the same ini file.
	 */
	private static final String FILENAME_SETTINGS = "3flexSettings.ini";

	private static final long serialVersionUID = 8396970081622612007L;

	/**
	 * Pixel step between successive new frame positions in getFrameOpeningLocation. yOffset also
	 * shortens the default frame height ("h" = desktop height minus 30) so a frame opened at an
	 * offset still fits.
	 */
	private static final int xOffset = 30;
	private static final int yOffset = 30;

	/**
	 * Static position counter used by getFrameOpeningLocation. It cycles 0..9, so ten frames in a
	 * row open staggered from (0,0) to (270,270) before positions repeat.
	 */
	private static int openFrameCount = 0;

	private static final int SLIDING_INFOPANEL_SHOWTIME = 4; //synonym for seconds

	// Constants for Open-Frame list
	private static final int maxWinPerLine = 4;
	private static final int maxWinPerCol = 4;
	/**
	 * arrangeCascade wraps back to the top-left corner after this many frames. With the 24-pixel
	 * grid the deepest offset is 9 × 24 = 216 pixels on each axis.
	 */
	private static final int maxWinCascade = 10;
	private static final int posGridX = 24;
	private static final int posGridY = 24;

	/**
	 * Fixed action commands of menu items. actionPerformed compares them by equality, so a value
	 * changed here must still match the item that issues it.
	 */
	private static final String actionNewDeviceSetup = "newDeviceSetup";
	private static final String actionNewState = "newState";
	private static final String actionNewColor = "newColor";
	private static final String actionNewLog = "newLog";
	private static final String actionNewTsx = "newTsx";
	private static final String actionNewSerialRig = "newSerialRig";
	private static final String actionNewWiz = "newWiz";
	private static final String actionNewCamSetupWiz = "newCamSetupWiz";
	private static final String actionNewCamMetaWiz = "newCamMetaWiz";
	private static final String actionNewWebconf = "newWebconf";
	private static final String actionNewThreshold = "newThreshold";

	/**
	 * Prefix commands: an address or address list is appended, for example
	 * "openUdpMetadataViewer<address>". actionPerformed then matches with startsWith and passes
	 * the remainder on after cutting the prefix with substring.
	 */
	public static final String actionOpenUdpViewer = "openUdpMetadataViewer";
	public static final String actionOpenSystemLog = "openSystemLog";
	private static final String actionOpenSIMConf = "newsimconf";
	private static final String actionOpenSIMUp = "newsimup";
	private static final String actionQuit = "quit";
	private static final String actionClearHistory = "clear";

	private static final String actionArrangeHor = "horizontal";
	private static final String actionArrangeVer = "vertical";
	private static final String actionArrangeCasc = "cascade";
	private static final String actionLoadLayout = "loadlayout";
	private static final String actionSaveLayout = "savelayout";

	/**
	 * Commands of the "Close window" submenu. Each maps in actionPerformed to closeAllFramesType
	 * with one frame type string.
	 */
	private static final String actionCloseDeviceSetup = "closeDeviceSetup";
	private static final String actionCloseState = "closeState";
	private static final String actionCloseColor = "closeColor";
	private static final String actionCloseLog = "closeLog";
	private static final String actionCloseTsx = "closeTsx";
	private static final String actionCloseWiz = "closeWiz";
	private static final String actionCloseCamSetupWiz = "closeCamSetupWiz";
	private static final String actionCloseCamMetaWiz = "closeCamMetaWiz";
	private static final String actionCloseWebconf = "closeWebconf";
	private static final String actionCloseTreshold = "closeThreshold";
	private static final String actionCloseSIM = "closeSIM";
	private static final String actionCloseAll = "closeAll";

	private static final String actionShowAbout = "about";
	/**
	 * Prefix of the Window menu frame entries. The 1-based position in openFrameOrderList is
	 * appended, so "active3" brings the third listed frame to the front through bringToForeground.
	 */
	private static final String actionActiveWindow = "active";

	private static final String actionConfigNetIFaces = "interfacesConfig";
	private static final String actionShowUdpMetadata = "showUdpMetadata";
	private static final String actionShowLogViewer = "showLogViewer";
	private static final String actionShowImageUpload = "showImageUpload";
	private static final String actionShowCopyUtil = "showCopyUtil";
	private static final String actionShowChassisSettings = "showBackplaneCfg";
	private static final String actionShowRtcFrame = "showRtcFrame";
	private static final String actionShowCalibTweak = "openCalibTweak";
	private static final String actionGetSystemInfo = "getSystemInfo";
	private static final String actionOpenDynLut = "openDynLut";
	private static final String actionManageHistory = "actionManageHistory";
	private static final String actionManageExternals = "actionManageExternals";

	private static final String WINDOW_LAYOUT_STRING = "Window Layout";
	/**
	 * saveLayout appends ".tb2" when the chosen file name lacks it. The layout chooser filters on
	 * the same extension.
	 */
	private static final String LAYOUT_FILE_EXTENSION = "tb2";

    //This matches up Actions with Key's. Be careful to match it with the menu items added
    private static final int[] keyEventConstants = 
            {
                KeyEvent.VK_1, 
                KeyEvent.VK_2, 
                KeyEvent.VK_3, 
                KeyEvent.VK_4, 
                KeyEvent.VK_5, 
                KeyEvent.VK_6, 
                KeyEvent.VK_7, 
                KeyEvent.VK_8, 
                KeyEvent.VK_9, 
                KeyEvent.VK_0
            };
	
    /**
     * Holds every internal frame, the watermark and the sliding info panels. In crippled mode it
     * is the whole content pane; otherwise it sits in the centre of a BorderLayout panel.
     */
    private JDesktopPane desktop;
    private BrowserPanel browsebar = null;
    private QuickSetPanel quickset = null;
    private LinkedList<JInternalFrame> openFrameOrderList; //holds list of opened internal frames in the order they have been displayed inside the desktop
    private ReentrantLock openFrameOrderListLock; //handle thread safe operations on the open frame list


	/**
	 * Rebuilt by initDesktopContextMenu whenever the expert mode changes, because its entries
	 * depend on that mode.
	 */
	private JPopupMenu contextMenu = null;
	private JLabel connIc = null;

	/**
	 * These menus stay null in crippled mode. Every method that touches them (updateHistory,
	 * updateBrowser, updateActiveWindows) returns early when crippled.
	 */
	private JMenu hist = null;
	private JMenu browser = null;
	private JMenu window = null;
	/**
	 * Number of fixed entries at the top of the Window menu, counted by createWindowMenu: arrange,
	 * load, save, close submenu, close all and four separators, 9 in total. updateActiveWindows
	 * deletes everything after them before listing frames.
	 */
	private int winDefMenItemCount = 0;

	/**
	 * Created in createMenuBar. updateLayout reads it to decide whether the browser panel is
	 * shown, and storeSettings saves its state.
	 */
	private JCheckBoxMenuItem showBrowser = null;
	private JCheckBoxMenuItem expertMode = null;
	/**
	 * Non-null only while createLogConfigPanelWithCombo opens a data log frame. During that call
	 * initiateSIPFrameType takes the logging configuration from it instead of a default
	 * LoggingConfig.
	 */
	private LoggingConfigDialog logConfigPanelDialog;

	private JMenu simControlMenu;
	private SIMBrowser simbrowser;
	private Vector<Boolean> stateDefaultsforXML;

	// Global browser access objects
	private BettyBrowser bb;
	/**
	 * The discovery browsers are created in initBrowsers and started in startBrowsers. ib is only
	 * created and started when IntelleCal is visible.
	 */
	private XPortBrowser xb;
	private CmdPortBrowser ib;

	//some Icons for menu
	// Menu connection icon(s)
	private final ImageIcon not_connected_Icon;
	private final ImageIcon connected_Icon;
	private final ImageIcon color_Icon;
	private final ImageIcon state_Icon;
	private final ImageIcon rig_Icon;
	private final ImageIcon wizard_Icon;
	private final ImageIcon data_log_Icon;
	private final ImageIcon webconf_Icon;
	private final ImageIcon thresh_Icon;
	private final ImageIcon sys_log_Icon;
	private final ImageIcon sip2900ChassSetIcon;
	private final ImageIcon tweakerIcon;
	private final ImageIcon udpMetadataViewer_Icon;
	private final ImageIcon arrange_vertical_png;
	private final ImageIcon arrange_horizontal_png;
	private final ImageIcon arrange_cascade_png;
	private final ImageIcon close_png;
	private final ImageIcon imgUpload_Icon;
	private final ImageIcon sim_Icon;
	private final ImageIcon terminal_Icon;
	private final ImageIcon terminal_debug_Icon;
	private final ImageIcon inet_Icon;
	private final ImageIcon firmwareUpload_Icon;
	private final ImageIcon copySettings_Icon;
	private final ImageIcon rtcTool_Icon;
	private final ImageIcon warning_Icon;
	private final ImageIcon document_open_png;  //careful: not our own icon
	private final ImageIcon media_floppy_png;  //careful: not our own icon

	/**
	 * One chooser serves both load and save layout, so the directory picked in one dialog is where
	 * the other opens.
	 */
	private TFCCFileChooser layoutFC;
	/**
	 * The same Vector is handed to every data log frame definition and to the logging dialog, so
	 * all of them share one list of log files in use.
	 */
	private Vector<String> logFilesInUse = new Vector<String>();
	/**
	 * Kept so initDesktopContextMenu can detach the previous popup listener before attaching a new
	 * one. Without this, each rebuild would stack another popup handler on the desktop.
	 */
	private MouseListener popupListener;
	private final FlexWatersign watersign = new FlexWatersign();

	/**
	 * Construction order matters. The browsers exist before menus query them. Settings load before
	 * any menu is built. createMenuBar runs before updateLayout, which reads showBrowser. The
	 * browsers start last, so their notifications only reach update() once connIc and the menus
	 * exist.
	 */
	public TB2_Browser()
	{
		// The title is appName and the version joined by " - ".
		super(appName + " - " + VersionInfo.versionNumber);

		// Published as the application main window before browsers, dialogs or frames are created.
		ApplicationSettings.mainWindow = this;

		//show Splashscreen
		SplashScreen splash = SplashScreen.getSplashScreen();
		// getSplashScreen returns null when the application was started without a splash image, so
		// painting is skipped then.
		if (splash != null)
		{
			Graphics2D g2 = splash.createGraphics();
			// paint text
			g2.setColor(Color.WHITE);
			g2.setFont(new Font("Dialog", Font.BOLD, 10));
			// Each line is centred horizontally. For example, with a 400-pixel splash and a
			// 120-pixel text width, x = 200 - 60 = 140. The two lines sit 45 and 34 pixels above
			// the bottom edge.
			int lineWidth = g2.getFontMetrics().stringWidth(versionSplash);
			g2.drawString(versionSplash, splash.getSize().width / 2 - lineWidth / 2, splash.getSize().height - 45);

			lineWidth = g2.getFontMetrics().stringWidth(VersionInfo.versionNumber + " ...");
			g2.drawString(VersionInfo.versionNumber + " ...", splash.getSize().width / 2 - lineWidth / 2, splash.getSize().height - 34);

			splash.update();
		}

		// Runs before any menu is built, because updateBrowser and the quick-set and browser
		// panels all use bb.
		initBrowsers();

		openFrameOrderList = new LinkedList<JInternalFrame>();
		// A fair lock, so threads waiting on the open frame list take turns in arrival order.
		openFrameOrderListLock = new ReentrantLock(true);

        layoutFC = new TFCCFileChooser("layout");
		layoutFC.setMultiSelectionEnabled(false);
		layoutFC.setAcceptAllFileFilterUsed(false);
		// Only the layout filter is offered; the all-files filter is switched off just above.
		layoutFC.addChoosableFileFilter(getExtensionFilter(WINDOW_LAYOUT_STRING, LAYOUT_FILE_EXTENSION));

		not_connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
		connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));

		color_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/color_16x16.png"));
		state_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-system-monitor.png"));
		data_log_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/log_16x16.png"));
		webconf_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png"));
		thresh_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/thresh16x16.png"));
		sys_log_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
		sip2900ChassSetIcon = new ImageIcon(getClass().getResource("/wellerix/icons/sip2900_PrefOverlay_small.png"));
		tweakerIcon = new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png"));
		udpMetadataViewer_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/metaData.png"));
		imgUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/imgUpload2.png"));

		arrange_cascade_png = new ImageIcon(getClass().getResource("/wellerix/icons/arrange_cascade.png"));
		arrange_vertical_png = new ImageIcon(getClass().getResource("/wellerix/icons/arrange_vertical.png"));
		arrange_horizontal_png = new ImageIcon(getClass().getResource("/wellerix/icons/arrange_horizontal.png"));
		close_png = new ImageIcon(getClass().getResource("/wellerix/icons/close.png"));

		terminal_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal.png"));
		terminal_debug_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/utilities-terminal-debug_16x16.png"));
		inet_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/applications-internet.png"));
		firmwareUpload_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/system-software-update.png"));
		copySettings_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/copy.png"));
		rtcTool_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/office-calendar.png"));
		warning_Icon = Cicon.SeverityWarning.getIcon();

		sim_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/SIM_16_16.png"));
		rig_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/tsx_16x16.png"));
		wizard_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/wizard-16x16.png"));
		document_open_png = new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"));
		media_floppy_png = new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"));

		// The developer and manufacturing modes are already set at this point, because main parses
		// the command line before scheduling the constructor.
		if (GlobalSettings.isDeveloperMode())
		{
			setIconImage(TsxGUIDefaults.DEVELOPER_ICON.getImage());
		}
		else if (GlobalSettings.isManufacturingMode())
		{
			setIconImage(TsxGUIDefaults.MANUFACTURING_ICON.getImage());
		}
		else
		{
			setIconImages(Bicon.ControlCenterIcons);
		}

		setFocusable(true);

		//read in the general global settings
		//must be before createMenuBar() because of the states, etc.
		GlobalSettings.loadSettings(FILENAME_SETTINGS);
		// Uses the "3fccWinState" value from the settings just loaded, so it must follow
		// loadSettings.
		apply3fccWinState(); //the window's position, size, state, etc.

		//add listener for closing the main frame
		addWindowListener(new WindowAdapter()
		{

			// Closing the main window goes through quitApplication, which saves settings and calls
			// System.exit itself.
			@Override
			public void windowClosing(WindowEvent w)
			{
				quitApplication();
			}
		});

		// In crippled mode the history, picker and window menus are never created; the later
		// null-safe checks rely on the same isCrippled test.
		if (!GlobalSettings.isCrippled())
		{
			// create history menu
			hist = new JMenu("SIP History");
			hist.setToolTipText("<html>Shows all active and<br>all ever used SIPs</html>");
			// The history menu is rebuilt each time the pointer enters it, so it always shows the
			// current history list and the device names added by updateBrowser.
			hist.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent m)
				{
					updateHistory();
				}
			});

			// create rediscovered SIP menu
			browser = new JMenu("SIP Picker");
			browser.setToolTipText("Shows active SIPs");
			// The picker is rebuilt on hover from the current discovery list, so newly found or
			// vanished devices show up without explicit refreshes.
			browser.addMouseListener(new MouseAdapter()
			{

				@Override
				public void mouseEntered(MouseEvent m)
				{
					updateBrowser(browser);
				}
			});

			// create window menu
			window = createWindowMenu();
			window.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseEntered(MouseEvent m)
				{
					updateActiveWindows();
				}
			});
		}

		desktop = new JDesktopPane(); //a specialized layered pane
		desktop.setOpaque(true);
		desktop.setBackground(Color.LIGHT_GRAY);

		// The watermark is added as a plain component of the desktop. Its bounding box follows the
		// desktop size through the resize listener below.
		desktop.add(watersign);

		desktop.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(ComponentEvent c)
			{
				resizeWaterSign();
			}

		});

		if (!GlobalSettings.isCrippled())
		{
			initDesktopContextMenu();
		}

		// createMenuBar adds the hist, browser and window menus built above, so it must come after
		// them. It also creates showBrowser, which updateLayout reads further down.
		if (!GlobalSettings.isCrippled())
		{
			//create the menu bar
			setJMenuBar(createMenuBar());
		}

		//update Menues
		if (!GlobalSettings.isCrippled())
		{

			// First fill of the dynamic menus. Later refreshes happen on hover and whenever frames
			// or history change.
			updateHistory();
			updateBrowser(browser);
			updateActiveWindows();

			//initialize and set up quickset panel
			quickset = new QuickSetPanel();
			quickset.setBrowser(bb);

			//initialize and set up browser panel
			browsebar = new BrowserPanel();
			browsebar.setBettyBrowser(bb);
			browsebar.setXPortBrowser(xb);
			// The panel width, sort mode and tree view come from the "[browserpanelsettings]"
			// section that storeSettings writes. Integer.parseInt throws if a stored width or sort
			// value is not a number.
			browsebar.setPreferredSize(new Dimension(Integer.parseInt(GlobalSettings.getValue("[browserpanelsettings]", "browserwidth")), 2));
			browsebar.setSortAfter(Integer.parseInt(GlobalSettings.getValue("[browserpanelsettings]", "browsersortafter")));
			browsebar.setShowAsTree(Boolean.parseBoolean(GlobalSettings.getValue("[browserpanelsettings]", "browsershowastree")));
			browsebar.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					browseBarPropertyChanged(evt);
				}
			});
			browsebar.addComponentListener(new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent e)
				{
					// Stores the size the user dragged to as the preferred size. storeSettings
					// then saves that width, and a later updateLayout split pane starts from it.
					browsebar.setPreferredSize(browsebar.getSize());
					super.componentResized(e);
				}
			});
		}

		updateLayout();

		// Installs Ctrl+W to close the selected internal frame.
		createKeyBindings();

		// Registers for global settings changes and applies the current expert mode once right
		// away.
		observeGlobalSettings();

		if (GlobalSettings.isCrippled())
		{
			// With no menus in crippled mode, the user is asked for an address and a rig control
			// frame opens at startup.
			newSIPInternalFrame("rigcontrol");
		}

		// Called last, so observer notifications only arrive after all fields used by update() are
		// in place.
		startBrowsers();
	}

	private void initBrowsers()
	{
		bb = ConfigureBrowsers.initBettyBrowser();
		xb = ConfigureBrowsers.initXPortBrowser();

		if (GlobalSettings.isIntelleCalVisible())
		{
			ib = CmdPortBrowser.getInstance();
		}

		ConfigureBrowsers.checkInterfaceSelection(this, bb, xb, simbrowser);
	}

	/**
	 * Each browser gets this window as observer before it is started, so notifications sent right
	 * after start already reach update().
	 */
	private void startBrowsers()
	{
		bb.addObserver(this);
		bb.start();

		xb.addObserver(this);
		xb.start();

		if (GlobalSettings.isIntelleCalVisible())
		{
			ib.start();
		}
	}

	private void switchExpertMode(boolean isExpert)
	{
		GlobalSettings.setGlobalExpertMode(isExpert);
	}

	@Override
	public void applyExpertMode()
	{
		if (GlobalSettings.isCrippled())
		{
			return;
		}

		boolean expert = GlobalSettings.isGlobalExpertMode();

		expertMode.setSelected(expert);

		initDesktopContextMenu();

		FlexCCUtilities.showExpertModeIndicatorOnMenuBar(getJMenuBar(), expert);
	}

	/**
	 * Needed only for applying the changed of the expert mode!
	 */
	@Override
	public void applyGlobalSettingsUpdate(String msg)
	{
		// Same suffix test as in update(): only messages ending in "global" trigger a refresh.
		if (msg.endsWith("global"))
		{
			applyExpertMode();
		}
	}

	/**
	 * Returns true when the global settings observable exists and this window was registered on
	 * it. Otherwise it returns false and nothing is applied.
	 */
	public final boolean observeGlobalSettings()
	{
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
		{
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
			applyExpertMode();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void stopObservingGlobalSettings()
	{
		if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
		{
			GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
		}
	}

	private void checkDLLExistence(final TB2_Browser br)
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				File f = new File("dll/SIM_DLL.dll");
				if (f.exists() && SystemInfo.canLoadWindowsDlls())
				{
					simbrowser = new SIMBrowser();
					simbrowser.setEnabled(GlobalSettings.getValue("[settings]", "simbrowser", false));
					simbrowser.addObserver(br);
					updateSIMBrowser(simControlMenu);
					browsebar.setSIMBrowser(simbrowser);
				}
				else
				{
					//check -> deactivate in menu
					simControlMenu.setEnabled(false);
					simControlMenu.setArmed(false);
				}
			}
		});

	}

	public SIMBrowser getSIMBrowser()
	{
		return simbrowser;
	}

    /**
     * Example: ("Window Layout", "tb2") gives the label "Window Layout (*.tb2)" and accepts files
     * ending in .tb2.
     */
    private FileNameExtensionFilter getExtensionFilter(String description, String extension)
    {
        String longdesc = description + " (*." + extension + ")";
        return new FileNameExtensionFilter(longdesc, extension);
    }

	private void resizeWaterSign()
	{
		watersign.setBoundingBox(desktop.getWidth(), desktop.getHeight());
	}

	public void showNetworkConfigDialog()
	{
		// The browser panel is refreshed only when the dialog reports a change, and only when the
		// panel exists (it is null in crippled mode).
		boolean needUpdate = ConfigureBrowsers.showNetworkConfigDialog(this, bb, xb, simbrowser);
		if (needUpdate && browsebar != null)
		{
			browsebar.refresh();
		}
	}

	/**
	 * Opens a system log frame at the next staggered position. Its close listener drops it from
	 * the order list and rebuilds the Window menu. An empty address opens the viewer without a
	 * device; otherwise the address is opened right away.
	 */
	private void createLogVieweInternalFrame(String ip)
	{
		final SIPLogFrame logFrame = new SIPLogFrame(bb);

		logFrame.setLocation(getFrameOpeningLocation());
		logFrame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosed(InternalFrameEvent ife)
			{
				try
				{
					logFrame.setClosed(true);
				}
				catch (PropertyVetoException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						finalize();
					}
					catch (Throwable ex)
					{
					}
				}

				removeFromOpenFrameList(logFrame);
				updateActiveWindows();
			}
		});

		if (!ip.isEmpty())
		{
			logFrame.openURLFromOutside(ip);
		}

		// The frame goes onto the desktop, then into the order list, then gets selected. A vetoed
		// selection is ignored, and the frame stays open without focus.
		desktop.add(logFrame);
		addToOpenFrameList(logFrame);
		try
		{
			logFrame.setSelected(true);
		}
		catch (PropertyVetoException ex)
		{
		}
	}

	private void createChassisSettingsDialog(String chassisID)
	{
		// Opened non-modal, so the main window stays usable while chassis settings are edited.
		ChassisSettingsDialog diag = new ChassisSettingsDialog(this, false);
		diag.setBettyBrowser(bb);

		// Reuses the browser panel's handler when it has one. Otherwise it takes
		// XPortHandler.get() and wires both browsers into it before the dialog uses it.
		XPortHandler xpHandler = browsebar.getXPortHandler();
		if (xpHandler == null)
		{
			xpHandler = XPortHandler.get();
			xpHandler.setBettyBrowser(bb);
			xpHandler.setXPortBrowser(xb);
		}
		diag.setXPortHandler(xpHandler);
		diag.setPreSelection(chassisID);

		diag.setVisible(true);
	}

	private void createCalibTweaker(String startUp)
	{
		// The startup text may arrive prefixed with the command name. "openCalibTweak<address>"
		// splits into ["", "<address>"] and keeps the address. The bare command "openCalibTweak"
		// from the Tools menu splits into no parts and becomes an empty startup string.
		if (startUp.contains(actionShowCalibTweak))
		{
			String[] tmp = startUp.split(actionShowCalibTweak);
			if (tmp.length > 1)
			{
				startUp = tmp[1];
			}
			else
			{
				startUp = "";
			}
		}
		CalibrationTweakerFrame.showCalibrationTweakerFrame(this, false, bb, startUp);
	}

	private void createDynLutViewer(String devices)
	{
		// An empty string opens one viewer with no device. Otherwise one viewer opens for each
		// ';'-separated address before any '#'.
		if (devices.isEmpty())
		{
			createDynLutViewerFrame(devices);
		}
		else
		{
			String[] parameter = devices.split("#"); //should not contain # but anyway			
			String[] ips = parameter[0].split(";");
			for (String ip : ips)
			{
				createDynLutViewerFrame(ip);
			}
		}
	}

	private void createDynLutViewerFrame(String device)
	{
		DynamicLutViewer viewer = DynamicLutViewer.create(bb, device);
		// The viewer window is hidden, not disposed, when its close box is used.
		viewer.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * Keeps showing the save dialog until a file is written or the user backs out. A null
	 * selection or answering No to "Overwrite?" shows the chooser again. Cancel or closing the
	 * overwrite question returns without writing.
	 */
	private void collectSystemInfo()
	{
		final TFCCFileChooser chooser = new TFCCFileChooser("sysdump");

		while (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this))
		{
			File f = chooser.getSelectedFile();
			if (f == null)
			{
				JOptionPane.showMessageDialog(this, "No file selected");
			}
			else
			{
				if (f.exists())
				{
					int selection = JOptionPane.showConfirmDialog(this,
							"File exists:\n" + f.getAbsolutePath() + "\n" + "Overwrite?",
							"File exists. Overwrite?", JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					// Choosing Yes matches neither case and falls through to writing the file.
					switch (selection)
					{
					case JOptionPane.NO_OPTION:
						continue;
					case JOptionPane.CANCEL_OPTION:
					case JOptionPane.CLOSED_OPTION:
						return;
					}
				}
				try
				{
					bb.dumpToFile(f.getAbsolutePath());

					// OK_OPTION and YES_OPTION are both 0, so answering Yes opens the dump with
					// the platform's default application through Desktop.open.
					if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this,
								"<html><body>System Information successfully written to<br><br>"
								+ f.getAbsolutePath() + "<br><br>"
								+ "Do you want to open the file?",
								"Open System Information File?",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.INFORMATION_MESSAGE))
					{
						Desktop.getDesktop().open(f);
					}

				}
				catch (IOException ex)
				{
					FlexCCUtilities.showExceptionDialog(this, ex, "Error while storing system information");
				}
				// Returns after one write attempt whether it succeeded or an error dialog was
				// shown, ending the chooser loop.
				return;
			}
		}
	}

	/**
	 * A null definition places the frame at the next staggered position. A layout definition
	 * supplies its saved position and configuration instead.
	 */
	private void createImageUploadInternalFrame(String ip, TB2FrameDefinition def)
	{
		SIPImgUploadFrame frame = new SIPImgUploadFrame();
		frame.setBrowser(bb);
		if (!ip.isEmpty())
		{
			frame.setIP(ip);
		}

		if (def != null)
		{
			// An x of -10 or less means "no saved position" (openSIPFrames writes "-11"), so the
			// frame takes the next staggered opening location instead.
			if (Integer.decode(def.windefaults.get("x")) <= -10)
			{
				frame.setLocation(getFrameOpeningLocation());
			}
			else
			{
				frame.setLocation(Integer.decode(def.windefaults.get("x")),
						Integer.decode(def.windefaults.get("y")));
			}
			frame.applyLayoutConfiguration(def);
		}
		else
		{
			frame.setLocation(getFrameOpeningLocation());
		}

		frame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosed(InternalFrameEvent ife)
			{
				try
				{
					frame.setClosed(true);
				}
				catch (PropertyVetoException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						finalize();
					}
					catch (Throwable ex)
					{
					}
				}

				removeFromOpenFrameList(frame);
				updateActiveWindows();
			}
		});
		desktop.add(frame);
		addToOpenFrameList(frame);
		try
		{
			frame.setSelected(true);
		}
		catch (PropertyVetoException ex)
		{
		}
	}

	private void createRtcFrame()
	{
		SetRTC rtc = new SetRTC(bb);
		rtc.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		rtc.setVisible(true);
	}

	/**
	 * Internal frame which is responsible for the settings copy utility
	 */
	private boolean createSettingsCopyInternalFrame(TB2FrameDefinition def)
	{
		JInternalFrame[] allframes = desktop.getAllFrames();
		for (JInternalFrame jif : allframes)
		{
			if (jif.getTitle().contains("Settings Copy"))
			{
				try
				{
					jif.setSelected(true);
				}
				catch (PropertyVetoException e)
				{
				}
				return false;
			}
		}

		final SIPSettingsCopyFrame frame = new SIPSettingsCopyFrame();
		frame.setBrowser(bb);

		if (def != null)
		{
			if (Integer.decode(def.windefaults.get("x")) <= -10)
			{
				frame.setLocation(getFrameOpeningLocation());
			}
			else
			{
				frame.setLocation(Integer.decode(def.windefaults.get("x")),
						Integer.decode(def.windefaults.get("y")));
			}
			frame.applyLayoutConfiguration(def);
		}
		else
		{
			frame.setLocation(getFrameOpeningLocation());
		}

		frame.setVisible(true);

		frame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosed(InternalFrameEvent ife)
			{
				try
				{
					frame.setClosed(true);
				}
				catch (PropertyVetoException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						finalize();
					}
					catch (Throwable ex)
					{
					}
				}

				removeFromOpenFrameList(frame);
				updateActiveWindows();
			}
		});

		desktop.add(frame);
		addToOpenFrameList(frame);

		try
		{
			frame.setSelected(true);
		}
		catch (PropertyVetoException ex)
		{
		}

		return true;
	}

	/**
	 * The frame gets the shared address history for its address choices. A saved layout definition
	 * restores its position and settings, and a non-empty address is preselected.
	 */
	private void createUdpMetadataInternalFrame(String ip, TB2FrameDefinition def)
	{
		final SIPUdpMetadataInternalFrame udpMetadataFrame = new SIPUdpMetadataInternalFrame(bb, GlobalSettings.getHistory());
		if (def != null)
		{
			if (Integer.decode(def.windefaults.get("x")) <= -10)
			{
				udpMetadataFrame.setLocation(getFrameOpeningLocation());
			}
			else
			{
				udpMetadataFrame.setLocation(Integer.decode(def.windefaults.get("x")),
						Integer.decode(def.windefaults.get("y")));
			}
			udpMetadataFrame.applyLayoutConfiguration(def);
		}
		else
		{
			udpMetadataFrame.setLocation(getFrameOpeningLocation());
		}

		udpMetadataFrame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameClosed(InternalFrameEvent ife)
			{
				try
				{
					// quit runs before setClosed so the viewer stops its work before the frame is
					// marked closed.
					udpMetadataFrame.quit();
					udpMetadataFrame.setClosed(true);
				}
				catch (PropertyVetoException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						finalize();
					}
					catch (Throwable ex)
					{
					}
				}

				removeFromOpenFrameList(udpMetadataFrame);
				updateActiveWindows();
			}
		});

		if (!ip.isEmpty())
		{
			udpMetadataFrame.setInitialIP(ip);
		}

		desktop.add(udpMetadataFrame);
		addToOpenFrameList(udpMetadataFrame);
		try
		{
			udpMetadataFrame.setSelected(true);
		}
		catch (PropertyVetoException ex)
		{
		}
	}

	/**
	 * Maps browser panel events to actions. The property name picks the action, and the new value
	 * is a string of one or more ';'-separated addresses, optionally followed by "#key#value".
	 */
	private void browseBarPropertyChanged(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if ("close".equals(name))
		{
			showBrowser.setSelected(false);
			updateLayout();
		}
		else if ("netconfig".equals(name))
		{
			showNetworkConfigDialog();
		}
		else if ("state".equals(name))
		{
			openSIPFrames("state", (String) evt.getNewValue());
		}
		else if ("datalog".equals(name))
		{
			openSIPFrames("datalog", (String) evt.getNewValue());
		}
		else if ("color".equals(name))
		{
			openSIPFrames("color", (String) evt.getNewValue());
		}
		else if ("rigcontrol".equals(name))
		{
			openSIPFrames("rigcontrol", (String) evt.getNewValue());
		}
		else if ("calibwiz".equals(name))
		{
			openSIPFrames("calibwiz", (String) evt.getNewValue());
		}
		else if ("devicesetup".equals(name))
		{
			openSIPFrames("devicesetup", (String) evt.getNewValue());
		}
		else if ("icamsetupwizard".equals(name))
		{
			openSIPFrames("icamsetupwizard", (String) evt.getNewValue());
		}
		else if ("icammetawizard".equals(name))
		{
			openSIPFrames("icammetawizard", (String) evt.getNewValue());
		}
		else if ("config".equals(name))
		{
			openSIPFrames("config", (String) evt.getNewValue());
		}
		else if ("threshold".equals(name))
		{
			openSIPFrames("threshold", (String) evt.getNewValue());
		}
		else if ("webif".equals(name))
		{
			openWebIF((String) evt.getNewValue());
		}
		else if ("udpmeta".equals(name))
		{
			openUDPMetadataViewer((String) evt.getNewValue());
		}
		else if ("syslog".equals(name))
		{
			openSystemLog((String) evt.getNewValue());
		}
		else if ("cmdterm".equals(name))
		{
			// The command and debug terminal events both go to openTeraTerm; the port is expected
			// to be part of the address string.
			openTeraTerm((String) evt.getNewValue());
		}
		else if ("dbgterm".equals(name))
		{
			openTeraTerm((String) evt.getNewValue());
		}
		else if ("firmwareupload".equals(name))
		{
			openUploadDialog((String) evt.getNewValue());
		}
		else if ("imgupload".equals(name))
		{
			openImageUpload((String) evt.getNewValue());
		}
		else if ("simcontrol".equals(name))
		{
			openSIMControl((String) evt.getNewValue());
		}
		else if ("simfirmwareupload".equals(name))
		{
			openSIMFirmwareUpload((String) evt.getNewValue());
		}
		else if ("openCalibTweak".equals(name))
		{
			createCalibTweaker((String) evt.getNewValue());
		}
		else if ("openDynLut".equals(name))
		{
			createDynLutViewer((String) evt.getNewValue());
		}
		else if ("chassissettings".equals(name))
		{
			createChassisSettingsDialog((String) evt.getNewValue());
		}
	}

	/**
	 * Rebuilds the content pane from scratch on each call. Crippled mode shows the bare desktop.
	 * Otherwise the quick-set bar sits below the desktop, and when "Show SIP Browser" is ticked a
	 * new split pane puts the browser panel to its left.
	 */
	private void updateLayout()
	{
		if (GlobalSettings.isCrippled())
		{
			setContentPane(desktop);
		}
		else
		{
			JPanel contentPane = new JPanel();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(quickset, BorderLayout.SOUTH);

			contentPane.add(desktop, BorderLayout.CENTER);

			if (showBrowser.isSelected())
			{
				JSplitPane sp = new JSplitPane();
				sp.setLeftComponent(browsebar);
				sp.setRightComponent(contentPane);
				setContentPane(sp);
			}
			else
			{
				setContentPane(contentPane);
			}
			// validate lays out the newly set content pane right away.
			validate();
		}
	}

	private void clearHistory()
	{
		// Clears the stored addresses, then rebuilds both menus, because updateBrowser also
		// rewrites history entries with device names.
		GlobalSettings.getHistory().clearIPs();
		updateHistory();
		updateBrowser(browser);
	}

	/**
	 * Every item built here reports to this window's actionPerformed with the given command. A
	 * null icon leaves the item without one.
	 */
	private JMenuItem createDefaultMenuItem(String text, Icon icon, String actionCommand)
	{
		JMenuItem item = new JMenuItem(text);

		if (icon != null)
		{
			item.setIcon(icon);
		}

		item.setActionCommand(actionCommand);
		item.addActionListener(this);

		return item;
	}

	/**
	 * Builds the menu bar from left to right: connection icon, File, View, Window, Tools, Extras,
	 * Help. Which items appear depends on the developer, manufacturing, expert and wizard settings
	 * read at this moment.
	 */
	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar;
		menuBar = new JMenuBar();

		connIc = new JLabel();
		connIc.setIcon(not_connected_Icon);
		connIc.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// connIc starts as "not connected". updateConnectedIcon switches it on every observer
		// notification.
		menuBar.add(connIc);

		JMenu file = new JMenu("File");
		file.setMnemonic(KeyEvent.VK_F);

		if (GlobalSettings.isDeveloperMode())
		{
			JMenuItem item = createDefaultMenuItem(WindowTypes.WindowType.devicesetup.name + " ...", Bicon.Window_DeviceSetup.getIcon(), actionNewDeviceSetup);
			file.add(item); 
		}
				
		JMenuItem item = createDefaultMenuItem("Device Configuration ...", webconf_Icon, actionNewWebconf); 
		file.add(item);
		item = createDefaultMenuItem("Rig Control ...", rig_Icon, actionNewTsx);
		file.add(item);
		item = createDefaultMenuItem("State Monitor ...", state_Icon, actionNewState);
		file.add(item);
		item = createDefaultMenuItem("Threshold Editor ...", thresh_Icon, actionNewThreshold);
		file.add(item);
		item = createDefaultMenuItem("Data Log ...", data_log_Icon, actionNewLog);
		file.add(item);
		if (GlobalSettings.isGlobalExpertMode())
		{
			item = createDefaultMenuItem("Color Control ...", color_Icon, actionNewColor);
			file.add(item);
			if (GlobalSettings.isWizardVisible())
			{
				item = createDefaultMenuItem("Calibration Wizard ...", wizard_Icon, actionNewWiz);
				file.add(item);
			}
		}

		file.addSeparator();
		// Opens rig control on the serial port name "COM1". openSIPFrames keeps names starting
		// with "COM" out of the address history.
		item = createDefaultMenuItem("Rig Control @COM1", rig_Icon, actionNewSerialRig);
		file.add(item);

		file.addSeparator();

		// The picker and history menus are the ones built in the constructor and are rebuilt when
		// hovered.
		file.add(browser);
		file.add(hist);

		file.addSeparator();

		item = createDefaultMenuItem("Exit", null, actionQuit);
		item.setMnemonic(KeyEvent.VK_Q);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
		file.add(item);
		menuBar.add(file);

		JMenu view = new JMenu("View");
		view.setMnemonic(KeyEvent.VK_V);

		showBrowser = new JCheckBoxMenuItem("Show SIP Browser");
		showBrowser.setMnemonic(KeyEvent.VK_B);
		// Restores the saved "showbrowser" flag, defaulting to true. Toggling it later relays the
		// content pane through updateLayout.
		showBrowser.setSelected(GlobalSettings.getValue("[browserpanelsettings]", "showbrowser", true));
		showBrowser.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				updateLayout();
			}
		});
		view.add(showBrowser);

		expertMode = FlexCCUtilities.createExpertMenuItem(this, null);
		view.add(expertMode);
		menuBar.add(view);

		menuBar.add(window);

		JMenu tools = new JMenu("Tools");
		tools.setMnemonic(KeyEvent.VK_T);

		item = new JMenuItem(new ActivationDeployAction(bb));
		tools.add(item);

		item = createDefaultMenuItem("Image Upload", imgUpload_Icon, actionShowImageUpload);
		item.setMnemonic(KeyEvent.VK_I);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		// Image upload is only enabled where SystemInfo reports that Windows executables can run.
		item.setEnabled(SystemInfo.canRunWindowsExecutables());
		tools.add(item);
		
		item = createDefaultMenuItem("Settings Copy", copySettings_Icon, actionShowCopyUtil);
		item.setMnemonic(KeyEvent.VK_S);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		tools.add(item);

		item = createDefaultMenuItem("UDP Metadata", udpMetadataViewer_Icon, actionShowUdpMetadata);
		item.setMnemonic(KeyEvent.VK_U);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		tools.add(item);
		
		item = createDefaultMenuItem("System Log", sys_log_Icon, actionShowLogViewer);
		item.setMnemonic(KeyEvent.VK_L);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		tools.add(item);

		item = createDefaultMenuItem("Chassis Settings", sip2900ChassSetIcon, actionShowChassisSettings);
		item.setToolTipText("Multi Blade SIP");
		tools.add(item);

		if (GlobalSettings.isManufacturingMode())
		{
			item = createDefaultMenuItem("RTC Tool", rtcTool_Icon, actionShowRtcFrame);
			tools.add(item);
		}

		item = createDefaultMenuItem("Calibration Tweaker", tweakerIcon, actionShowCalibTweak);
		tools.add(item);

		if (GlobalSettings.isShowDynamicLut())
		{
			item = createDefaultMenuItem("Dynamic Lut Viewer", Bicon.Window_DynamicLut.getIcon(), actionOpenDynLut);
			tools.add(item);
		}

		// The IntelleCal browser item is added only when both IntelleCal visibility and developer
		// mode are on.
		if (GlobalSettings.isIntelleCalVisible() && GlobalSettings.isDeveloperMode())
		{
			item = IntelleCalMenuHandler.instance().getIntelleBrowserItem(this);
			item.setToolTipText("Shows the Intelle Browser");
			tools.add(item);
		}
		
		item = createDefaultMenuItem("Collect System Info", Bicon.SysDump.getIcon(), actionGetSystemInfo);
		tools.add(item);

		// add tools menu to menu bar
		menuBar.add(tools);

		JMenu extras = new JMenu("Extras");
		item = createDefaultMenuItem("Configure Network Interfaces", webconf_Icon, actionConfigNetIFaces);
		item.setMnemonic(KeyEvent.VK_N);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		extras.add(item);
		extras.addSeparator();
		item = FlexCCUtilities.createMenu("History Manager", actionManageHistory, null, null, this);
		extras.add(item);
		item = FlexCCUtilities.createMenu("External Tools", actionManageExternals, null, null, this);
		extras.add(item);
		menuBar.add(extras);

		//create help menu
		JMenu help = new JMenu("Help");
		help.setMnemonic(KeyEvent.VK_H);

		item = createDefaultMenuItem("About " + appName, Bicon.Window_ControlCenter.getIcon(), actionShowAbout);
		item.setMnemonic(KeyEvent.VK_A);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		help.add(item);

		menuBar.add(help);

		return menuBar;
	}

	private JMenu createWindowMenu()
	{
		// Each entry or separator added below bumps winDefMenItemCount. That count marks where
		// updateActiveWindows starts deleting and re-adding frame entries.
		window = new JMenu("Window");
		window.setMnemonic(KeyEvent.VK_W);

		JMenu arrange = new JMenu("Arrange");

		JMenuItem item = createDefaultMenuItem("Horizontal", arrange_horizontal_png, actionArrangeHor);
		item.setMnemonic(KeyEvent.VK_O);
		arrange.add(item);

		item = createDefaultMenuItem("Vertical", arrange_vertical_png, actionArrangeVer);
		item.setMnemonic(KeyEvent.VK_V);
		arrange.add(item);

		item = createDefaultMenuItem("Cascade", arrange_cascade_png, actionArrangeCasc);
		item.setMnemonic(KeyEvent.VK_S);
		arrange.add(item);

		window.add(arrange);
		winDefMenItemCount++;
		window.addSeparator();
		winDefMenItemCount++;

		item = createDefaultMenuItem("Load layout", document_open_png, actionLoadLayout);
		item.setMnemonic(KeyEvent.VK_L);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		window.add(item);
		winDefMenItemCount++;

		item = createDefaultMenuItem("Save layout", media_floppy_png, actionSaveLayout);
		item.setMnemonic(KeyEvent.VK_S);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		window.add(item);
		winDefMenItemCount++;

		window.addSeparator();
		winDefMenItemCount++;

		JMenu closetype = new JMenu("Close window");
		closetype.setMnemonic(KeyEvent.VK_C);

        // The device setup close entry, like its open entry, exists only in developer mode.
        if (GlobalSettings.isDeveloperMode())
		{
			item = createDefaultMenuItem(WindowTypes.WindowType.devicesetup.name, Bicon.Window_DeviceSetup.getIcon(), actionCloseDeviceSetup);
			closetype.add(item);
		}
		
		item = createDefaultMenuItem("Device Configuration", webconf_Icon, actionCloseWebconf);
		item.setMnemonic(KeyEvent.VK_W);
		closetype.add(item);
		item = createDefaultMenuItem("Rig Control", rig_Icon, actionCloseTsx);
		item.setMnemonic(KeyEvent.VK_T);
		closetype.add(item);
		item = createDefaultMenuItem("State Monitor", state_Icon, actionCloseState);
		item.setMnemonic(KeyEvent.VK_S);
		closetype.add(item);
		item = createDefaultMenuItem("Threshold Editor", thresh_Icon, actionCloseTreshold);
		item.setMnemonic(KeyEvent.VK_Y);
		closetype.add(item);
		item = createDefaultMenuItem("Data Log", data_log_Icon, actionCloseLog);
		item.setMnemonic(KeyEvent.VK_L);
		closetype.add(item);
		// Color control and calibration wizard close entries follow the same expert and wizard
		// conditions as their open entries in the File menu.
		if (GlobalSettings.isGlobalExpertMode())
		{
			item = createDefaultMenuItem("Color Control", color_Icon, actionCloseColor);
			item.setMnemonic(KeyEvent.VK_C);
			closetype.add(item);
			if (GlobalSettings.isWizardVisible())
			{
				item = createDefaultMenuItem("Calibration Wizard", wizard_Icon, actionCloseWiz);
				item.setMnemonic(KeyEvent.VK_X);
				closetype.add(item);
			}
		}
		window.add(closetype);
		winDefMenItemCount++;

		window.addSeparator();
		winDefMenItemCount++;

		item = createDefaultMenuItem("Close all windows", close_png, actionCloseAll);
		item.setMnemonic(KeyEvent.VK_A);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
		window.add(item);
		winDefMenItemCount++;

		window.addSeparator();
		winDefMenItemCount++;

		return window;
	}

	private void updateActiveWindows()
	{
		// Rebuilds the tail of the Window menu under the frame list lock. The frame count label
		// comes first, followed by at most ten frame entries in opening order. Each entry is bound
		// to Alt+1 .. Alt+0 and to the command "active1" .. "active10". Because the history may
		// show device names, the history menu is refreshed at the end too.
		if (GlobalSettings.isCrippled())
		{
			return;
		}

		int count = 0;

		// The lock keeps frames from being added or removed while the list is read.
		openFrameOrderListLock.lock();

		//delete all entries (exept the ones for arranging the opened frames)
		while (window.getItemCount() > winDefMenItemCount)
		{
			window.remove(window.getItemCount() - 1);
		}

		// For example, with three frames open the label reads "Windows: 3" and is disabled, so it
		// only shows the count.
		JMenuItem winCount = new JMenuItem("Windows: " + openFrameOrderList.size());
		winCount.setEnabled(false);
		window.add(winCount);

		for (JInternalFrame f : openFrameOrderList)
		{
			// count keeps running past ten, but only the first ten frames get menu entries.
			if (count < 10)
			{
				JMenuItem item1 = new JMenuItem(f.getTitle());

				if (f instanceof SIPInternalFrame)
				{
					SIPInternalFrame s = (SIPInternalFrame) f;
					// The icon is chosen by the frame type string. Types not listed here, such as
					// "icammetawizard", get no icon.
					if (s.getType().contentEquals(WindowTypes.WindowType.devicesetup.name()))
					{
						item1.setIcon(Bicon.Window_DeviceSetup.getIcon());
					}
					else if (s.getType().contentEquals("state"))
					{
						item1.setIcon(state_Icon);
					}
					else if (s.getType().contentEquals("color"))
					{
						item1.setIcon(color_Icon);
					}
					else if (s.getType().contentEquals("datalog"))
					{
						item1.setIcon(data_log_Icon);
					}
					else if (s.getType().contentEquals("rigcontrol"))
					{
						item1.setIcon(rig_Icon);
					}
					else if (s.getType().contentEquals("calibwiz"))
					{
						item1.setIcon(wizard_Icon);
					}
					else if (s.getType().contentEquals("icamsetupwizard"))
					{
						item1.setIcon(wizard_Icon);
					}
					else if (s.getType().contentEquals("config"))
					{
						item1.setIcon(webconf_Icon);
					}
					else if (s.getType().contentEquals("threshold"))
					{
						item1.setIcon(thresh_Icon);
					}
				}
				else if (f instanceof SIMInternalFrame)
				{
					item1.setIcon(sim_Icon);
				}
				else if (f instanceof SIPLogFrame)
				{
					item1.setIcon(sys_log_Icon);
				}
				else if (f instanceof SIPUdpMetadataInternalFrame)
				{
					item1.setIcon(udpMetadataViewer_Icon);
				}
				else if (f instanceof SIPImgUploadFrame)
				{
					item1.setIcon(imgUpload_Icon);
				}
				else if (f instanceof JInternalFrame && f.getTitle().contains("Settings Copy"))
				{
					item1.setIcon(copySettings_Icon);
				}

				// The position in keyEventConstants matches the list position: count 0 gives Alt+1
				// and "active1", count 9 gives Alt+0 and "active10".
				item1.setAccelerator(KeyStroke.getKeyStroke(keyEventConstants[count], InputEvent.ALT_MASK));
				item1.setActionCommand(actionActiveWindow + (count + 1));
				item1.addActionListener(this);
				window.add(item1);
			}
			count++;
		}

		openFrameOrderListLock.unlock();

		//refresh window menu
		window.setVisible(false);
		window.validate();
		window.doLayout();
		window.setVisible(true);

		// Also rebuilds the history menu, since frames opened for new addresses add to the
		// history.
		updateHistory();
	}

	/**
	 * Appends at the end, so the order list and the Window menu follow opening order.
	 */
	private void addToOpenFrameList(JInternalFrame f)
	{
		openFrameOrderListLock.lock();
		openFrameOrderList.add(f);
		openFrameOrderListLock.unlock();
	}

	private void removeFromOpenFrameList(JInternalFrame f)
	{
		openFrameOrderListLock.lock();
		// Removal by index is a no-op when the frame was already removed. That happens when
		// closeFrame has run before the close listener fires.
		int index = openFrameOrderList.indexOf(f);
		if (index > -1)
		{
			openFrameOrderList.remove(index);
		}
		openFrameOrderListLock.unlock();
	}

	/**
	 * Rebuilds the right-click menu of the empty desktop from the current developer, expert and
	 * wizard settings. The old popup listener is removed first so only one menu pops up.
	 */
	private void initDesktopContextMenu()
	{
		if (popupListener != null)
		{
			desktop.removeMouseListener(popupListener);
		}

		contextMenu = new JPopupMenu();

		String prefix = "Add ";

		if (GlobalSettings.isDeveloperMode())
		{
			JMenuItem menuItem = createDefaultMenuItem(WindowTypes.WindowType.devicesetup.name + " ...", Bicon.Window_DeviceSetup.getIcon(), actionNewDeviceSetup);
			contextMenu.add(menuItem);
		}
		
		JMenuItem menuItem = createDefaultMenuItem(prefix + "Device Configuration" + " ...", webconf_Icon, actionNewWebconf);
		contextMenu.add(menuItem);

		menuItem = createDefaultMenuItem(prefix + "Rig Control" + " ...", rig_Icon, actionNewTsx);
		contextMenu.add(menuItem);

		menuItem = createDefaultMenuItem(prefix + "State Monitor" + " ...", state_Icon, actionNewState);
		contextMenu.add(menuItem);

		menuItem = createDefaultMenuItem(prefix + "Threshold Editor" + " ...", thresh_Icon, actionNewThreshold);
		contextMenu.add(menuItem);

		menuItem = createDefaultMenuItem(prefix + "Data Log" + " ...", data_log_Icon, actionNewLog);
		contextMenu.add(menuItem);

		if (GlobalSettings.isGlobalExpertMode())
		{
			menuItem = createDefaultMenuItem(prefix + "Color Control" + " ...", color_Icon, actionNewColor);
			contextMenu.add(menuItem);
			if (GlobalSettings.isWizardVisible())
			{
				menuItem = createDefaultMenuItem(prefix + "Calibration Wizard" + " ...", wizard_Icon, actionNewWiz);
				contextMenu.add(menuItem);
			}
		}
		menuItem = createDefaultMenuItem("Close all windows", null, actionCloseAll);
		contextMenu.addSeparator();
		contextMenu.add(menuItem);

		//handle popup events
		popupListener = new PopupListener(contextMenu);
		desktop.addMouseListener(popupListener);
	}

	/**
	 * Adds a per-device submenu for each of the first ten addresses only; longer histories are cut
	 * off in the menu.
	 */
	private void addIpEntries(JMenu parent, Vector<String> ips)
	{
		int ipVecsize = ips.size(), i = 0;

		while (i < 10 && i < ipVecsize)
		{
			String newip = ips.elementAt(i);
			parent.add(createBettyMenu(newip, newip));
			i++;
		}
	}

	/**
	 * Falls back to a fixed model name when no browser exists or the address is not currently
	 * known to it.
	 */
	private String getDeviceModelString(String ip)
	{
		DeviceDescriptor device = null;
		if (bb != null)
		{
			device = bb.getDeviceByIp(ip);
		}

		if (device == null)
		{
			return "3FLEX SIP 2x00";
		}
		else
		{
			return device.getDeviceModelString();
		}
	}

	/**
	 * Attention: one single frame will be opened if there are multiple entries
	 * with the same ip!
	 */
	private List<SIPInternalFrame> openSIPFrames(String type, String actionCommand)
	{
		String[] parameter = actionCommand.split("#"); //should not contain # but anyway
		String[] ips = parameter[0].split(";");
		List<SIPInternalFrame> result = new ArrayList<SIPInternalFrame>();
		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0)
			{
				// Serial port names such as "COM1" are not network addresses, so they stay out of
				// the history.
				if (!ip.toUpperCase().startsWith("COM"))
				{ //not a serial port
					addIPtoHistory(ip);
				}

				TB2FrameDefinition def = new TB2FrameDefinition();
				def.windefaults.put("type", type);
				def.windefaults.put("device", getDeviceModelString(ip));
				def.windefaults.put("ip", ip);
				// "-11" is the marker createSIPFrame treats as "no saved x", placing the frame at
				// the next staggered position.
				def.windefaults.put("x", "-11");
				def.windefaults.put("h", String.valueOf(desktop.getHeight() - yOffset));

				//further parameters are given as key#value
				if (parameter.length > 2)
				{
					// Only one extra key/value pair is taken from the command, from the second and
					// third '#' parts; anything after them is ignored.
					def.windefaults.put(parameter[1], parameter[2]);
				}

				//add specific parts here for creating Frames
				if ("datalog".equalsIgnoreCase(type))
				{ //remember the currently used logfiles
					// Data log frames share the one logFilesInUse list, so the files already taken
					// are known across frames.
					def.logfilesInUse = logFilesInUse;
				}
				else if ("rigcontrol".equalsIgnoreCase(type))
				{
					// Rig control and state frames start from their stored global defaults, which
					// may overwrite keys set above.
					TsxTB2Frame.loadGlobalDefaults(def.windefaults);
				}
				else if ("state".equalsIgnoreCase(type))
				{
					StateTB2Frame.loadGlobalDefaults(def.windefaults);
				}
				else if ("threshold".equalsIgnoreCase(type))
				{
				}

				// createSIPFrame returns null when the type is unknown or the frame cannot be
				// built, and that null is kept in the result.
				result.add(createSIPFrame(def));
			}
			else
			{
				result.add(null);
			}
		}
		return result;
	}

	private void openWebIF(String actionCommand)
	{
		String[] parameter = actionCommand.split("#"); //should not contain # but anyway			
		String[] ips = parameter[0].split(";");
		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0)
			{
				addIPtoHistory(ip);

				try
				{
					Desktop.getDesktop().browse(new URI("http://" + ip + "/"));
				}
				catch (IOException io)
				{
					io.printStackTrace();
				}
				catch (URISyntaxException uri)
				{
					uri.printStackTrace();
				}
			}
		}
	}

	private void openSIMControl(String actionCommand)
	{
		String[] ids = actionCommand.split(";");
		for (String id : ids)
		{
			if (id != null && id.length() > 0)
			{
				// Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal IDs. A
				// non-numeric ID throws NumberFormatException out of this method.
				createSIMCon(Integer.decode(id));
			}
		}
	}

	private void openSIMFirmwareUpload(String actionCommand)
	{
		String[] ids = actionCommand.split(";");
		for (String id : ids)
		{
			if (id != null && id.length() > 0)
			{
				createSIMFirmwareUpload(Integer.decode(id));
			}
		}
	}

	private void openUDPMetadataViewer(String actionCommand)
	{
		String[] parameter = actionCommand.split("#"); //should not contain # but anyway			
		String[] ips = parameter[0].split(";");
		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0)
			{
				// Each address gets its own UDP metadata frame with no saved layout.
				createUdpMetadataInternalFrame(ip, null);
			}
		}
	}

	private void openSystemLog(String actionCommand)
	{
		String[] parameter = actionCommand.split("#"); //should not contain # but anyway			
		String[] ips = parameter[0].split(";");
		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0)
			{
				createLogVieweInternalFrame(ip);
			}
		}
	}

	private void openImageUpload(String actionCommand)
	{
		String[] parameter = actionCommand.split("#"); //should not contain # but anyway			
		String[] ips = parameter[0].split(";");
		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0)
			{
				createImageUploadInternalFrame(ip, null);
			}
		}
	}

	/**
	 * Shuts down in order: command port and IntelleCal handlers, the settings observer, all
	 * frames, then saves settings while the browser panel still exists, then stops the SIM browser
	 * if any and the browser panel, and exits. A throwable before System.exit is logged, and the
	 * application keeps running.
	 */
	private void quitApplication()
	{
		try
		{
			IntelleCalMenuHandler.instance().quit();
			CmdPortBrowser.getInstance().quit();
			stopObservingGlobalSettings();
			closeAllFrames();
			storeSettings();
			if (simbrowser != null)
			{
				simbrowser.quit();
			}
			browsebar.quit();

			finalize();

			System.exit(0);
		}
		catch (Throwable ex)
		{
			Logger.getLogger(TB2_Browser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private void showAboutBox() throws HeadlessException
	{
		// The about box is a bare Window owned by this frame. Escape, focus loss or the panel's
		// "closeAbout" event all hide and dispose it.
		final Window w = new Window(this);
		w.setAlwaysOnTop(true);
		w.setLocation(getX() + (getWidth()) - (getWidth() / 2) - (getWidth() / 4),
				getY() + (getHeight()) - (getHeight() / 2) - (getHeight() / 4));
		final ThreeFlexAbout aboutPanel = new ThreeFlexAbout();

		aboutPanel.setVersionText(VersionInfo.versionText);
		aboutPanel.validate();

		aboutPanel.setFocusable(true);

		aboutPanel.addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent pce)
			{
				if (pce.getPropertyName().equalsIgnoreCase("closeAbout"))
				{
					w.setVisible(false);
					w.dispose();
					TB2_Browser.this.validate();
				}
			}
		});
		w.addFocusListener(new FocusAdapter()
		{

			@Override
			public void focusLost(FocusEvent f)
			{
				w.setVisible(false);
				w.dispose();
				TB2_Browser.this.validate();
			}

		});
		w.addKeyListener(new KeyAdapter()
		{

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					w.setVisible(false);
					w.dispose();
					TB2_Browser.this.validate();
				}
			}
		});
		w.setFocusableWindowState(true);

		// Centres the panel on the main window. For example, a window at x=100 that is 1000 wide
		// and a 400-pixel-wide panel give x = 100 + 500 - 200 = 400.
		int x = getX() + (getWidth() / 2) - (aboutPanel.getPreferredSize().width / 2);
		int y = getY() + (getHeight() / 2) - (aboutPanel.getPreferredSize().height / 2);

		w.setBounds(x, y, aboutPanel.getPreferredSize().width, aboutPanel.getPreferredSize().height);
		w.add(aboutPanel);
		w.setVisible(true);
		w.requestFocusInWindow();

	}

	private void showManageHistoryDialog()
	{
		new ManageHistoriesPanel().showAsDialog(this);
	}

	private void showManageExternalsDialog()
	{
		new ManageExternalToolsPanel().showAsDialog(this);
	}

	//rebuild the history menu
	private void updateHistory()
	{
		// Entry layout: "Clear history" at index 0, a separator at 1, then up to ten address
		// submenus from index 2. updateBrowser relies on this when it writes device names into the
		// entries.
		if (GlobalSettings.isCrippled())
		{
			return;
		}
		// Clear
		hist.removeAll();

		if (GlobalSettings.getHistory().getSize() > 0)
		{
			//Add clear item
			JMenuItem menuItem = createDefaultMenuItem("Clear history", null,
					actionClearHistory);
			menuItem.setMnemonic(KeyEvent.VK_C);
			hist.add(menuItem);
			hist.addSeparator();
			addIpEntries(hist, GlobalSettings.getHistory().getIPsVec());
		}
		else
		{
			JMenuItem empty = new JMenuItem("History empty");
			empty.setEnabled(false);
			hist.add(empty);
		}
	}

	private void addIPtoHistory(String newip)
	{
		try
		{
			// getByName turns a host name into its numeric address, so the history stores
			// addresses, not names. For a name it may perform a lookup. An unresolvable name
			// prints the exception and leaves the history unchanged.
			InetAddress addr = InetAddress.getByName(newip);

			GlobalSettings.getHistory().addIP(addr.getHostAddress());

			updateHistory();
			updateBrowser(browser);
		}
		catch (UnknownHostException e)
		{
			//Not a valid ip!
			e.printStackTrace();
		}
	}

	/**
	 * Builds one device submenu. name is the label and address is appended to every command, so a
	 * ';'-separated list (as with "Connect All") opens the chosen tool for all listed devices. The
	 * terminal commands add ":23" or ":2223", which openTeraTerm splits off as the port.
	 */
	private JMenu createBettyMenu(String name, String address)
	{
		JMenu menu = new JMenu(name);

		String prefix = "Open ";

		JMenuItem deviceSetup = createDefaultMenuItem(WindowTypes.WindowType.devicesetup.name + " ...", Bicon.Window_DeviceSetup.getIcon(), "openDeviceSetup" + address);
		
		JMenuItem stateItem = createDefaultMenuItem(prefix + "State Monitor", state_Icon, "openState" + address);

		JMenuItem logItem = createDefaultMenuItem(prefix + "Data Log", data_log_Icon, "openDataLog" + address);

		JMenuItem colorItem = createDefaultMenuItem(prefix + "Color Control", color_Icon, "openColor" + address);

		JMenuItem tsxItem = createDefaultMenuItem(prefix + "Rig Control", rig_Icon, "openTsx" + address);

		JMenuItem wizItem = createDefaultMenuItem(prefix + "Calibration Wizard", wizard_Icon, "openWiz" + address);

		JMenuItem webconfItem = createDefaultMenuItem(prefix + "Device Configuration", webconf_Icon, "openwebconf" + address);

		JMenuItem threshItem = createDefaultMenuItem(prefix + "Threshold Editor", thresh_Icon, "openThreshold" + address);

		JMenuItem netbrowser = createDefaultMenuItem(prefix + "Web Interface", inet_Icon, "openBrowser" + address);

		JMenuItem ttermcmd = createDefaultMenuItem(prefix + "Command Terminal", terminal_Icon, "openTterm" + address + ":23");
		ttermcmd.setEnabled(SystemInfo.canRunWindowsExecutables());

		JMenuItem ttermdbg = createDefaultMenuItem(prefix + "Debug Terminal", terminal_debug_Icon, "openTterm" + address + ":2223");
		ttermdbg.setEnabled(SystemInfo.canRunWindowsExecutables());

		JMenuItem udpViewer = createDefaultMenuItem(prefix + "UDP Metadata", udpMetadataViewer_Icon, actionOpenUdpViewer + address);

		JMenuItem logViewer = createDefaultMenuItem(prefix + "System Log", sys_log_Icon, actionOpenSystemLog + address);

		JMenuItem firmwareUp = createDefaultMenuItem(prefix + "Firmware Upload", firmwareUpload_Icon, "openUpload" + address);
		firmwareUp.setMnemonic(KeyEvent.VK_U);

		//disable the entries for frames that are already open for this address
		Component[] c = window.getMenuComponents();

		// Frames already open for this address are found by Window menu entries whose text
		// contains "- <address> -". The matching open items are disabled and unhooked, so the same
		// tool cannot be requested twice from here.
		for (Component co : c)
		{
			if (co instanceof JMenuItem)
			{
				JMenuItem jm = (JMenuItem) co;
				if (jm.getText().contains("- " + address + " -"))
				{
					if (jm.getText().contains(WindowTypes.WindowType.devicesetup.name))
					{
						deviceSetup.removeActionListener(this);
						deviceSetup.setEnabled(false);
					}
					if (jm.getText().contains("State Monitor"))
					{
						stateItem.removeActionListener(this);
						stateItem.setEnabled(false);
					}
					if (jm.getText().contains("Data Log"))
					{
						logItem.removeActionListener(this);
						logItem.setEnabled(false);
					}
					if (jm.getText().contains("Color Control"))
					{
						colorItem.removeActionListener(this);
						colorItem.setEnabled(false);
					}
					if (jm.getText().contains("Rig Control"))
					{
						tsxItem.removeActionListener(this);
						tsxItem.setEnabled(false);
					}
					if (jm.getText().contains("Calibration Wizard"))
					{
						wizItem.removeActionListener(this);
						wizItem.setEnabled(false);
					}
					if (jm.getText().contains("Device Configuration"))
					{
						webconfItem.removeActionListener(this);
						webconfItem.setEnabled(false);
					}
					if (jm.getText().contains("Threshold Editor"))
					{
						threshItem.removeActionListener(this);
						threshItem.setEnabled(false);
					}
				}
			}
		}

        // The order below fixes the menu layout. Device setup appears only in developer mode,
        // color and the terminal items only in expert mode, and firmware upload only when enabled
        // in the settings.
        if (GlobalSettings.isDeveloperMode())
		{
			menu.add(deviceSetup);
		}

		menu.add(webconfItem);
		menu.add(tsxItem);
		menu.add(stateItem);
		menu.add(threshItem);
		menu.add(logItem);

		boolean expert = GlobalSettings.isGlobalExpertMode();

		if (expert)
		{
			menu.add(colorItem);
		}

		if (GlobalSettings.isWizardVisible())
		{
			menu.add(wizItem);
		}

		if (expert)
		{
			menu.addSeparator();
			menu.add(netbrowser);
			menu.add(ttermcmd);
			menu.add(ttermdbg);
		}

		menu.addSeparator();
		JMenu toolz = new JMenu("Tools...");
		toolz.setIcon(Bicon.MenuTools.getIcon());
		toolz.add(udpViewer);
		menu.add(toolz);
		JMenu system = new JMenu("System...");
		system.setIcon(Bicon.MenuSystem.getIcon());
		system.add(logViewer);
		menu.add(system);
		if (GlobalSettings.isFirmwareUploadVisible())
		{
			menu.addSeparator();
			menu.add(firmwareUp);
		}

		return menu;
	}

	private void updateBrowser(JMenu menu)
	{
		// Lists every discovered device with its name when known and ends with a "Connect All"
		// submenu for all of them. With no devices, only a disabled "None connected" entry is
		// shown.
		if (GlobalSettings.isCrippled())
		{
			return;
		}

		String newip;
		String newname;
		String name;

		menu.removeAll();

		List<BettyDeviceDescriptor> vec = bb.getAddressList(new int[]
				{
					7
				});

		if (vec.size() > 0)
		{
			Iterator itVecdd = vec.iterator();
			String allAddresses = "";

			while (itVecdd.hasNext())
			{
				BettyDeviceDescriptor object = (BettyDeviceDescriptor) itVecdd.next();
				newip = object.getNetAddr().getHostAddress();

				// The accumulated list ends in ';', e.g. "<a>;<b>;". String.split drops the
				// trailing empty part, so openSIPFrames still sees exactly two addresses.
				allAddresses += newip + ";";

				//append the name of the device
				name = object.getBettyExtra("devicename");
				if (name == null)
				{
					newname = "";
				}
				else
				{
					// A device name "Cam" gives the suffix " (Cam)"; without a name the label is
					// the bare address.
					newname = " (" + name + ")";
				}

				//show the device name in the history menu as well
				for (int i = 2; i < hist.getItemCount(); ++i)
				{
					// Starts at index 2 to skip "Clear history" and its separator. getItem returns
					// null for separators, hence the null check. Matching is case-insensitive on
					// the bare address, so a renamed entry is not renamed again until
					// updateHistory rebuilds the menu.
					JMenuItem item = hist.getItem(i);
					if (item != null && item.getText().equalsIgnoreCase(newip))
					{
						item.setText(newip + newname);
					}
				}
				menu.add(createBettyMenu(newip + newname, newip));
			}
			menu.addSeparator();
			// Uses the joined address list as the address, so each item in this submenu acts on
			// every listed device at once.
			menu.add(createBettyMenu("Connect All", allAddresses));
		}
		else
		{
			JMenuItem empty = new JMenuItem("None connected");
			empty.setEnabled(false);
			menu.add(empty);
		}
	}

	/**
	 * Fills the SIM menu with one submenu per device. The title reads "SIM Browser | 1 SIM" or "|
	 * 3 SIMs". Without a SIM browser the menu is disabled and shows "None connected".
	 */
	private void updateSIMBrowser(JMenu sims)
	{
		String devCountName; // translation
		String id;
		String name;
		String newname;

		sims.removeAll();

		if (simbrowser != null)
		{
			Vector<SIMComponent> vec = simbrowser.getDeviceList();

			simbrowser.showSIMNameOnDisplay();

			if (vec != null && vec.size() > 0)
			{
				devCountName = " SIMs";
				if (vec.size() == 1)
				{
					devCountName = " SIM";
				}

				vec.trimToSize();
				sims.setText("SIM Browser | " + String.valueOf(vec.size()) + devCountName);
				Iterator<SIMComponent> itVecSim = vec.iterator();
				while (itVecSim.hasNext())
				{
					SIMComponent sim = itVecSim.next();
					id = String.valueOf(sim.getDeviceID());
					name = sim.getDeviceName() != null ? sim.getDeviceName() : "no name";
					if (name == null)
					{
						newname = "";
					}
					else
					{
						newname = " --> ( " + name + " ) ";
					}
					JMenu item = new JMenu();
					item.setText("ID: " + id + newname);
					createSIMActionMenu(item, id);
					sims.add(item);
				}
				validate();
			}
			else
			{
				JMenuItem empty = new JMenuItem("None connected");
				empty.setEnabled(false);
				sims.add(empty);
			}
		}
		else
		{
			//set disabled
			sims.setEnabled(false);
			JMenuItem empty = new JMenuItem("None connected");
			empty.setEnabled(false);
			sims.add(empty);

		}
	}

	private void createSIMActionMenu(JMenu menu, String id)
	{
		JMenuItem simControl = createDefaultMenuItem("SIM Control", sim_Icon, actionOpenSIMConf + id);
		menu.add(simControl);
		JMenuItem simFirmUp = createDefaultMenuItem("SIM Firmware Upload", firmwareUpload_Icon, actionOpenSIMUp + id);
		menu.add(simFirmUp);
	}

	/**
	 * Tiles non-iconified frames under the list lock. Up to 3 frames sit side by side at full
	 * height. Exactly 4 form a 2×2 grid. More than 4 fill three columns with ceil(n/3) rows.
	 */
	private void arrangeVertical()
	{
		//ensure no modifications happen while this method is running
		//therefore lock the open frame list in this process
		openFrameOrderListLock.lock();
		try
		{
			LinkedList<JInternalFrame> frames = getDeIconifiedFrames(openFrameOrderList);

			int numOfFrames = frames.size();

			// Example: 7 frames on a 1000×600 desktop give ceil(7/3) = 3 rows of 3 columns. Each
			// frame is 333×200, and the seventh lands in column 0 of row 2.
			int numOfLines = (int) Math.ceil(numOfFrames / 3.0);
			int lineCount = 0;

			int numOfCols = 3;
			int colCount = 0;

			if (numOfFrames > 4)
			{
				for (JInternalFrame jif : frames)
				{
					if (colCount == numOfCols)
					{
						lineCount++;
						colCount = 0;
					}
					setLocationAndSizeForInternalFrame(jif, colCount * (desktop.getWidth() / numOfCols), lineCount * (desktop.getHeight() / numOfLines), desktop.getWidth() / numOfCols, desktop.getHeight() / numOfLines);
					colCount++;
				}
			}
			else if (numOfFrames == 4)
			{
				for (JInternalFrame jif : frames)
				{
					if (colCount == 2)
					{
						lineCount++;
						colCount = 0;
					}
					setLocationAndSizeForInternalFrame(jif, colCount * (desktop.getWidth() / 2), lineCount * (desktop.getHeight() / 2), desktop.getWidth() / 2, desktop.getHeight() / 2);
					colCount++;
				}
			}
			else
			{
				// With 1 to 3 frames each gets an equal full-height strip. With none the loop
				// never runs, so the division by numOfFrames is never reached.
				int i = 0;
				for (JInternalFrame jif : frames)
				{
					setLocationAndSizeForInternalFrame(jif, i++ * (desktop.getWidth() / numOfFrames), 0, desktop.getWidth() / numOfFrames, desktop.getHeight());
				}
			}
		}
		finally
		{
			openFrameOrderListLock.unlock();
		}
	}

	/**
	 * Like arrangeVertical but stacking. Up to 3 frames become full-width rows, exactly 4 form a
	 * 2×2 grid. More than 4 use ceil(n/4) columns and ceil(sqrt(n)) rows, adding one row when the
	 * grid is too small.
	 */
	private void arrangeHorizontal()
	{
		openFrameOrderListLock.lock();
		try
		{
			LinkedList<JInternalFrame> frames = getDeIconifiedFrames(openFrameOrderList);

			int numOfFrames = frames.size();

			int numOfCols = (int) Math.ceil(numOfFrames / 4.0);
			int colCount = 0;

			// Example: 7 frames give 2 columns and ceil(2.65) = 3 rows. 3 × 2 = 6 < 7, so rows
			// become 4, and on 1000×600 each frame is 500×150.
			int numOfLines = (int) Math.ceil(Math.sqrt(numOfFrames));
			int lineCount = 0;

			if (numOfFrames > 4)
			{
				if (numOfLines * numOfCols < numOfFrames)
				{
					numOfLines++;
				}

				for (JInternalFrame jif : frames)
				{
					if (colCount == numOfCols)
					{
						lineCount++;
						colCount = 0;
					}
					setLocationAndSizeForInternalFrame(jif, colCount * (desktop.getWidth() / numOfCols), lineCount * (desktop.getHeight() / numOfLines), desktop.getWidth() / numOfCols, desktop.getHeight() / numOfLines);
					colCount++;
				}
			}
			else if (numOfFrames == 4)
			{
				for (JInternalFrame jif : frames)
				{
					if (colCount == 2)
					{
						lineCount++;
						colCount = 0;
					}
					setLocationAndSizeForInternalFrame(jif, colCount * (desktop.getWidth() / 2), lineCount * (desktop.getHeight() / 2), desktop.getWidth() / 2, desktop.getHeight() / 2);
					colCount++;
				}
			}
			else
			{
				int i = 0;
				for (JInternalFrame jif : frames)
				{
					setLocationAndSizeForInternalFrame(jif, 0, i++ * (desktop.getHeight() / numOfFrames), desktop.getWidth(), desktop.getHeight() / numOfFrames);
				}
			}
		}
		finally
		{
			openFrameOrderListLock.unlock();
		}
	}

	/**
	 * Staggers non-iconified frames diagonally in steps of 24 pixels and selects each in turn, so
	 * the last one ends on top. SIP frames take their own default size. Other frames reuse the
	 * last SIP frame's size, or 400×300 if none came before.
	 */
	private void arrangeCascade()
	{
		int standardW = 400;
		int standardH = 300;
		openFrameOrderListLock.lock();
		try
		{
			int i = 0;
			for (JInternalFrame frame : getDeIconifiedFrames(openFrameOrderList))
			{
				if (frame instanceof SIPInternalFrame)
				{
					standardW = ((SIPInternalFrame) frame).getDefaultWidth();
					standardH = ((SIPInternalFrame) frame).getDefaultHeight();
				}
				// i wraps every ten frames. For example, the 13th frame (i = 12) goes to 2 × 24 =
				// (48, 48).
				setLocationAndSizeForInternalFrame(frame, (i % maxWinCascade) * posGridX, (i % maxWinCascade) * posGridY, standardW, standardH);
				i++;
				frame.setSelected(true);
			}
		}
		catch (PropertyVetoException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			openFrameOrderListLock.unlock();
		}
	}

	/**
	 * Returns a new list, so callers can iterate it while the shared list keeps its own contents.
	 */
	private static LinkedList<JInternalFrame> getDeIconifiedFrames(LinkedList<JInternalFrame> allFrames)
	{
		LinkedList<JInternalFrame> list = new LinkedList<JInternalFrame>();

		for (JInternalFrame frame : allFrames)
		{
			if (!frame.isIcon())
			{
				list.add(frame);
			}
		}
		return list;
	}

	/**
	 * Un-maximises first, because a maximised internal frame would ignore the new location and
	 * size. Vetoes are logged and the frame keeps its old geometry.
	 */
	private static void setLocationAndSizeForInternalFrame(JInternalFrame frame, int x, int y, int w, int h)
	{ //assums that frame is not an Icon
		try
		{
			frame.setMaximum(false);
			frame.setLocation(x, y);
			frame.setSize(w, h);

		}
		catch (PropertyVetoException ex)
		{
			Logger.getLogger(TB2_Browser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Asks for an address in a dialog and repeats until a frame is created or reused, or the user
	 * cancels. Only site-local addresses (the private IPv4 ranges) are accepted. Others, or
	 * entries the combo box rejects, trigger a sliding hint and ask again.
	 */
	private void newSIPInternalFrame(String type)
	{
        String inputValue = null;
		boolean ipSelected = false;
		String sipPlease = "Please enter an IP-Address";

		AddressComboBox ipCombo = new AddressComboBox(bb, GlobalSettings.getHistory());
		JPanel xtraPanel = createFrameConfigPanel(type);
		JPanel cfgPanel = createOpenDialogPanel(ipCombo, xtraPanel, type);
		try
		{
			while (!ipSelected)
			{
				int yesno = 0;
				yesno = (JOptionPane.showOptionDialog(this, cfgPanel, WindowTypes.GET_WINDOWNAME_TO_TYPE(type) + " - " + sipPlease, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null));

				if (yesno == JOptionPane.OK_OPTION)
				{
					inputValue = ipCombo.getExtractedSelectedItem();
					try
					{
						if (ipCombo.hasValidIp() && inputValue != null && !inputValue.equals(""))
						{
							InetAddress ip = InetAddress.getByName(inputValue);
							if (ip.isSiteLocalAddress())
							{
								addIPtoHistory(inputValue);

								TB2FrameDefinition def;
								// For state frames the extra config panel's values go into the
								// definition. With "as default" ticked, they are stored globally
								// and pushed to every open state frame.
								if (type.equalsIgnoreCase("state"))
								{
									StateConfigPanel stateConfig = (StateConfigPanel) xtraPanel;

									def = new TB2FrameDefinition();
									StateTB2Frame.applyConfigPanel(def.windefaults, stateConfig);
									if (stateConfig.getAsDefault())
									{
										StateTB2Frame.storeGlobalDefaults(def.windefaults);
										applyDefaultsToAllOpenStateWindows();
									}
								}
								else
								{
									def = new TB2FrameDefinition();
								}

								def.windefaults.put("type", type);
								def.windefaults.put("ip", inputValue);
								def.windefaults.put("x", "-11");
								def.windefaults.put("h", String.valueOf(desktop.getHeight() - yOffset));

								// Stays false when createSIPFrame returns null, e.g. for a vetoed
								// selection, so the dialog is shown again.
								ipSelected = (null != createSIPFrame(def));

							}
							else
							{
								showSlidingInfoPanel("IP Address", "Could not recognize chosen IP-Adress.\nPlease try another one.", SLIDING_INFOPANEL_SHOWTIME);
							}
						}
						else
						{
							showSlidingInfoPanel("IP Address", "Could not recognize chosen IP-Adress.\nPlease try another one.", SLIDING_INFOPANEL_SHOWTIME);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						System.err.println("Error in newSIPInternalFrame.\nCause: " + e.getCause() + "\nMessage: " + e.getMessage());
					}
				}
				else
				{
					// Cancel or closing the dialog ends the request. The finally block below also
					// runs on this return.
					deleteOpenDialogPanel(ipCombo, type);
					return;
				}
			}
			//to show all items and not just the one related to the previous ip
			ipCombo.getModel().setSelectedItem(null);
		}
		finally
		{
			deleteOpenDialogPanel(ipCombo, type);
		}
	}

	private JPanel createOpenDialogPanel(final AddressComboBox ips, JPanel jp, String type)
	{
		//JOptionPane with this panel is not user adjustable in resizing,
		//because it either didn't update its preferred size on
		//combo box content change nor it reacted on dragging at where the arrows are
		JPanel dialog = new JPanel(new BorderLayout(0, 5));

		//MUST be set to invisible, else it will resize the combobox after the JOptionPane.showDialog method call
		dialog.setVisible(false);

		dialog.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent ce)
			{
				// Focus goes to the address combo box as soon as the dialog panel is shown, so
				// typing can start at once.
				ips.requestFocusInWindow();
			}
		});

		JPanel ipPanel = createAddressInputPanel(ips);

		dialog.add(ipPanel, BorderLayout.NORTH);

		if (jp != null)
		{
			dialog.add(jp, BorderLayout.CENTER);
			// The dialog is 330 pixels wide. Its height is 50 for the address row plus the config
			// panel's preferred height, so a 120-pixel state panel gives 170.
			dialog.setPreferredSize(new Dimension(330, 50 + jp.getPreferredSize().height));
		}
		else
		{
			dialog.setPreferredSize(new Dimension(330, 50));
		}
		dialog.validate();
		dialog.setVisible(true);

		return dialog;
	}

	private void deleteOpenDialogPanel(AddressComboBox ips, String type)
	{
	}

	/**
	 * Pairs the address combo box with a warning icon that marks an unusable address. The icon is
	 * cleared only when the combo box fires a "color" change while holding a valid address; any
	 * other property change puts it back.
	 */
	private JPanel createAddressInputPanel(final AddressComboBox ips)
	{
		JPanel ipPanel = new JPanel(new GridBagLayout());
		ipPanel.setBorder(BorderFactory.createTitledBorder(null, "Address", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));

		final JLabel ipSelectedLabel = new JLabel(warning_Icon);
		ipSelectedLabel.setToolTipText("Please select an IP-Address to continue");
		ips.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getPropertyName().equalsIgnoreCase("color") && ips.hasValidIp())
				{
					ipSelectedLabel.setIcon(null);
				}
				else
				{
					ipSelectedLabel.setIcon(warning_Icon);
				}
			}
		});

		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		ipPanel.add(ipSelectedLabel);
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridx = 1;
		ipPanel.add(ips, gc);
		return ipPanel;
	}

	private JPanel createFrameConfigPanel(String type)
	{
		// Only state frames have an extra configuration panel; all other types get null and the
		// dialog shows just the address row.
		if (type.equalsIgnoreCase("state"))
		{
			return StateTB2Frame.createConfigPanel();
		}

		return null;
	}

	private void applyDefaultsToAllOpenStateWindows()
	{
		// Loads the stored state defaults once and applies them to each open state frame on the
		// desktop.
		TB2FrameDefinition def = new TB2FrameDefinition();
		StateTB2Frame.loadGlobalDefaults(def.windefaults);

		JInternalFrame[] allframes = desktop.getAllFrames();
		for (JInternalFrame frame : allframes)
		{
			if (frame instanceof StateTB2Frame)
			{
				((StateTB2Frame) frame).applyConfiguration(def);
			}
		}
	}

	/**
	 * Writes everything back to the settings file except in crippled mode. That covers the network
	 * interface section, browser panel view and size, chassis assignments, the SIM browser flag
	 * and the window bounds. The file is saved last, so every value set above ends up in it.
	 */
	private void storeSettings()
	{
		if (GlobalSettings.isCrippled())
		{
			return;
		}

		//store the net work interface settings 'cosmetics' separate
		//to avoid conflict with export settings
		GlobalSettings.clearSection("[netinterfaces]");
		bb.storeSettings(GlobalSettings.getSection("[netinterfaces]"));

		//store the browser panel settings
		GlobalSettings.setValue("[browserpanelsettings]", "showbrowser", showBrowser.isSelected());
		GlobalSettings.setValue("[browserpanelsettings]", "browserwidth", browsebar.getPreferredSize().width);
		GlobalSettings.setValue("[browserpanelsettings]", "browsershowastree", browsebar.getShowAsTree());
		GlobalSettings.setValue("[browserpanelsettings]", "browsersortafter", browsebar.getSortAfter());

		//and the translation assignments to chassis
		GlobalSettings.clearSection("[chassisresets]");
		GlobalSettings.setSection("[chassisresets]", browsebar.getXPortChassisAssignments());

		//not available in crippled versions
		GlobalSettings.setValue("[settings]", "simbrowser", Boolean.toString(simbrowser != null && simbrowser.isEnabled()));

		store3fccWinState();

		//store the general global settings
		GlobalSettings.saveSettings(FILENAME_SETTINGS);
	}

	/**
	 * Stores bounds and extended state as one string, e.g. "x:50;y:50;w:1820;h:980;state:6;".
	 * apply3fccWinState reads it back at the next start.
	 */
	private void store3fccWinState()
	{
		Rectangle b = getBounds();
		int state = getExtendedState();
		GlobalSettings.setValue("[settings]", "3fccWinState",
				"x:" + b.x + ";"
				+ "y:" + b.y + ";"
				+ "w:" + b.width + ";"
				+ "h:" + b.height + ";"
				+ "state:" + state + ";");
	}

	/**
	 * Finds "<param>:<digits or minus signs>;" in the stored string and returns that number. It
	 * returns defaultVal when the key is missing or the text does not parse. For "x:-5;y:20;" and
	 * param "x" the result is -5.
	 */
	private int parse3fccWinStateParam(String winstate, String param, int defaultVal)
	{
		Matcher m = Pattern.compile(param + ":((-|\\d)+);").matcher(winstate);
		int val = defaultVal;
		if (m.find())
		{
			if (m.groupCount() > 0)
			{
				String tmp = m.group(1);
				try
				{
					if (tmp != null && !tmp.isEmpty())
					{
						val = Integer.valueOf(tmp);
					}
				}
				catch (Throwable t)
				{
					//default to default
				}
			}
		}
		return val;
	}

	private void apply3fccWinState()
	{
		String winstate = GlobalSettings.getValue("[settings]", "3fccWinState");
		int inset = 50;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		if (winstate == null || winstate.isEmpty())
		{
			// With nothing stored, the window keeps a 50-pixel margin. On a 1920×1080 screen that
			// gives bounds (50, 50, 1820, 980).
			setBounds(inset, inset, screenSize.width - inset * 2, screenSize.height - inset * 2);
		}
		else
		{
			int state = parse3fccWinStateParam(winstate, "state", 0);
			int x = parse3fccWinStateParam(winstate, "x", inset);
			int y = parse3fccWinStateParam(winstate, "y", inset);
			// A stored x or y that lies outside every current screen is replaced by 50, so a
			// window last placed on a detached monitor comes back into view.
			if (!Gui.doesCoordinateExistInGraphicsEnvironment(true, x))
			{
				x = inset;
			}
			if (!Gui.doesCoordinateExistInGraphicsEnvironment(false, y))
			{
				y = inset;
			}

			int w = parse3fccWinStateParam(winstate, "w", screenSize.width - inset * 2);
			int h = parse3fccWinStateParam(winstate, "h", screenSize.height - inset * 2);
			setBounds(x, y, w, h);
			// The extended state is applied after the bounds, so a maximised window still keeps
			// its normal bounds for when it is restored.
			setExtendedState(state);
		}
	}

	/**
	 * Shows the modal logging dialog with an address selector. It returns without a frame when no
	 * valid address was chosen. Otherwise it opens a data log frame for that address while
	 * logConfigPanelDialog is still set, so initiateSIPFrameType uses the dialog's logging
	 * configuration. The field is cleared afterwards.
	 */
	private void createLogConfigPanelWithCombo()
	{
		final AddressComboBox ips = new AddressComboBox(bb, GlobalSettings.getHistory());
		LoggingConfig lc = new LoggingConfig();
		lc.logFilesInUse = logFilesInUse;

		logConfigPanelDialog = new LoggingConfigDialog(this, true);
		logConfigPanelDialog.setConfiguration(lc);
		logConfigPanelDialog.setAddressCombo(createAddressInputPanel(ips));
		// The dialog is created modal, so setVisible blocks until the user closes it.
		logConfigPanelDialog.setVisible(true);

		if (!ips.hasValidIp())
		{
			logConfigPanelDialog = null;
			return;
		}

		logConfigPanelDialog.dispose();

		//open the data log frame for the selected address
		addIPtoHistory(ips.getExtractedSelectedItem());
		TB2FrameDefinition def = new TB2FrameDefinition();
		def.windefaults.put("type", "datalog");

		def.windefaults.put("ip", ips.getExtractedSelectedItem());
		def.windefaults.put("x", "-11");
		def.windefaults.put("h", String.valueOf(desktop.getHeight() - yOffset));
		def.logfilesInUse = logFilesInUse;
		createSIPFrame(def);
		logConfigPanelDialog = null;
	}

	/**
	 * Splits a ';'-separated address list into single addresses and offers to close their open
	 * frames. The firmware upload dialog then opens for all of them together.
	 */
	private void openUploadDialog(String ipString)
	{
		String ips = ipString;
		StringTokenizer st;
		Vector<String> v = new Vector<String>();

		if (ips.contains(";"))
		{
			st = new StringTokenizer(ips, ";");
			while (st.hasMoreTokens())
			{
				v.add(st.nextToken());
			}

		}
		else
		{
			v.add(ipString);
		}

		// 2 is JOptionPane.CANCEL_OPTION. Only Cancel stops the upload. Yes closes the frames
		// first, and No or closing the question proceeds with the frames left open.
		if (2 != confirmToCloseWindows(v))
		{
			createFirmwareUploadDialog(v);
		}
	}

	/**
	 * Counts, per address, the device frames using it and the UDP metadata viewers connected to
	 * it. When any exist it asks Yes/No/Cancel and closes them on Yes. It returns the dialog
	 * answer, or 0 when nothing was open.
	 */
	private int confirmToCloseWindows(Vector<String> v)
	{
		boolean found = false;
		int i;
		Vector<Integer> num = new Vector<Integer>();
		for (String ip : v)
		{
			i = 0;
			for (JInternalFrame f : desktop.getAllFrames())
			{
				if ((f instanceof SipComponent && ip.equalsIgnoreCase(((SipComponent) f).getIP()))
						|| (f instanceof SIPUdpMetadataInternalFrame
						&& ip.equalsIgnoreCase(((SIPUdpMetadataInternalFrame) f).getSelectedIP())
						&& ((SIPUdpMetadataInternalFrame) f).isConnected()))
				{
					found = true;
					i++;
				}
			}

			num.add(i);
		}

		if (found)
		{
			String windows;
			String question = "It is recommended to close all windows connected to this devices: \n";
			i = 0;
			for (String ip : v)
			{
				if (num.get(i) > 0)
				{
					windows = num.get(i) > 1 ? "windows" : "window";  //plural
					// Each affected address adds a line such as "  <address> (2 windows)", with
					// singular "window" for a count of 1.
					question += "  " + ip + " (" + num.get(i) + " " + windows + ")\n";
				}
				i++;
			}

			int yesno = JOptionPane.showOptionDialog(this, question,
					"Close Windows", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			if (yesno == JOptionPane.YES_OPTION)
			{
				for (String ip : v)
				{
					closeAllFramesIP(ip);
				}
			}
			return yesno;
		}
		return 0;
	}

	private void createFirmwareUploadDialog(Vector<String> v)
	{
		FirmwareUploadDialog fupd = new FirmwareUploadDialog(this, true);
		fupd.setFUPPanel(v);
		fupd.setVisible(true);

	}

	private void conditionalLoadLayout()
	{
		if (desktop.getAllFrames().length != 0)
		{
			//there are open SIP frame windows: offer to close them
			int yesno = 0;
			// OK_OPTION equals YES_OPTION (0), so only Yes continues; No or closing the question
			// keeps the current frames and loads nothing.
			yesno = (JOptionPane.showOptionDialog(this, "This will close all current windows\n\nContinue?",
					"Load " + WINDOW_LAYOUT_STRING, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null));
			if (yesno != JOptionPane.OK_OPTION)
			{
				return;
			}
		}

		loadLayout();
	}

	private void loadLayout()
	{
		layoutFC.setDialogTitle("Load " + WINDOW_LAYOUT_STRING);
		int returnVal = layoutFC.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{

			try
			{
				// All frames are closed only after a file was approved, so cancelling the chooser
				// keeps the current desktop.
				closeAllFrames();
				loadLayout(layoutFC.getSelectedFile().getCanonicalPath());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			finalize();
		}
		catch (Throwable ex)
		{
			Logger.getLogger(TB2_Browser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Recreates frames in file order. The save step wrote the topmost frames last, so they end up
	 * on top again. Image upload, UDP metadata and settings copy types have their own builders,
	 * and every other type goes to createSIPFrame.
	 */
	private void loadLayout(String filename)
	{
		Vector<TB2FrameDefinition> tb2defs = WindowSettingsLoadSave.load_withJDOM(filename);

		for (TB2FrameDefinition tb2def : tb2defs)
		{
			String type = tb2def.windefaults.get("type");

			tb2def.logfilesInUse = logFilesInUse; //used for consolidating all logfiles

			if (type.equalsIgnoreCase("imgupload"))
			{
				createImageUploadInternalFrame("", tb2def);
			}
			else if (type.equalsIgnoreCase("updmeta"))
			{
				createUdpMetadataInternalFrame("", tb2def);
			}
			else if (type.equalsIgnoreCase("settingscopy"))
			{
				createSettingsCopyInternalFrame(tb2def);
			}
			else
			{
				createSIPFrame(tb2def);
			}
		}
	}

	/**
	 * Appends the extension when missing, so choosing "setup" saves as "setup.tb2".
	 */
	private void saveLayout()
	{
		layoutFC.setDialogTitle("Save " + WINDOW_LAYOUT_STRING);

		int returnVal = layoutFC.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				String path = layoutFC.getSelectedFile().getCanonicalPath();
				if (!path.endsWith("." + LAYOUT_FILE_EXTENSION))
				{
					path = path.concat("." + LAYOUT_FILE_EXTENSION);
				}
				saveLayout(path);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			finalize();
		}
		catch (Throwable ex)
		{
			Logger.getLogger(TB2_Browser.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Walks the desktop frames from back to front (see the existing note), so the file order
	 * rebuilds the same stacking. SIP frames supply their own definition plus address;
	 * layout-storable frames supply a type and extra data; other frames are skipped. Geometry and
	 * min/max state are added to every stored definition.
	 */
	private void saveLayout(String filename)
	{
		JInternalFrame[] allframes = desktop.getAllFrames();
		Vector<TB2FrameDefinition> layout = new Vector<TB2FrameDefinition>();

		//save the topmost frames last, so they get added topmost also when
		//the layout is loaded again
		for (int i = allframes.length - 1; i >= 0; --i)
		{
			TB2FrameDefinition def = null;
			JInternalFrame jif = allframes[i];
			if (jif instanceof SIPInternalFrame)
			{
				SIPInternalFrame s = (SIPInternalFrame) jif;
				def = s.getTB2FrameDefinition();
				def.windefaults.put("ip", s.getSIPName());
			}
			else if (jif instanceof TFlexCCLayoutStorableFrame)
			{
				def = new TB2FrameDefinition();
				TFlexCCLayoutStorableFrame tmp = (TFlexCCLayoutStorableFrame) jif;
				def.windefaults.put("type", tmp.getType());

				tmp.updateLayoutSaveInfo(def);
			}
			else
			{
				//skip other window types
				System.out.println("skipping frame of class " + jif.getClass().toString());
			}

			if (def != null)
			{
				// Stored as decimal strings; loading reads them back with Integer.decode.
				def.windefaults.put("x", "" + jif.getX());
				def.windefaults.put("y", "" + jif.getY());
				def.windefaults.put("w", "" + jif.getWidth());
				def.windefaults.put("h", "" + jif.getHeight());

				def.windefaults.put("maximized", "" + jif.isMaximum());
				def.windefaults.put("minimized", "" + jif.isIcon());

				layout.add(def);
			}
		}

		WindowSettingsLoadSave.save_withJDOM(layout, filename);
	}

	/**
	 * Returns (0,0), (30,30), ... (270,270) on successive calls and then starts over. The counter
	 * is static, so all frame kinds share one sequence.
	 */
	private Point getFrameOpeningLocation()
	{
		Point loc = new Point(xOffset * (openFrameCount), yOffset * (openFrameCount));
		openFrameCount = (openFrameCount + 1) % 10;
		return loc;
	}

	/**
	 * Returns the first SIP frame whose address and type both match, ignoring case, or null.
	 * createSIPFrame uses it to keep one frame per type and address.
	 */
	private SIPInternalFrame findSIPFrame(String type, String ip)
	{
		JInternalFrame[] allframes = desktop.getAllFrames();
		for (JInternalFrame jif : allframes)
		{
			if (jif instanceof SIPInternalFrame)
			{
				SIPInternalFrame compare = (SIPInternalFrame) jif;

				//check for same IP AND same type
				if (compare.getSIPName().equalsIgnoreCase(ip) && compare.getType().equalsIgnoreCase(type))
				{
					return compare;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses a matching open frame by selecting and de-iconifying it. Otherwise it builds the
	 * frame, places it, adds it to the desktop, hooks close and property listeners, selects it and
	 * records it in the order list, and only then starts its state updates. It returns null for
	 * unknown types or vetoed selections.
	 */
	private SIPInternalFrame createSIPFrame(TB2FrameDefinition tbdef)
	{
		//before opening the new window, check if there already exists an equal one
		SIPInternalFrame compare = findSIPFrame(tbdef.windefaults.get("type"), tbdef.windefaults.get("ip"));

		if (compare != null)
		{
			try
			{
				compare.setSelected(true);
				compare.setIcon(false);
			}
			catch (PropertyVetoException e)
			{
				return null;
			}
			return compare;
		}
		else
		{
			try
			{
				final SIPInternalFrame frame = initiateSIPFrameType(tbdef);
				if (frame == null)
				{
					return null;
				}

				frame.setVisible(true);

				// "-11" or any x of -10 or less means no saved position, so the frame takes the
				// next staggered location; otherwise the frame keeps the position from its
				// definition.
				if (Integer.decode(tbdef.windefaults.get("x")) <= -10)
				{
					frame.setLocation(getFrameOpeningLocation());
				}
				desktop.add(frame);

				// Frames restored as minimised or maximised get their size fixed up after being
				// added to the desktop.
				if (Boolean.valueOf(tbdef.windefaults.get("minimized")) || Boolean.valueOf(tbdef.windefaults.get("maximized")))
				{
					frame.setSizeAfterLayoutLoaded();
				}

				frame.addInternalFrameListener(new InternalFrameAdapter()
				{
					@Override
					public void internalFrameClosed(InternalFrameEvent ife)
					{
						try
						{
							//first cancel all running timers
							frame.quit();
							if (frame != null)
							{
								frame.setClosed(true);
							}
						}
						catch (PropertyVetoException e)
						{
							e.printStackTrace();
						}
						finally
						{
							try
							{
								finalize();
							}
							catch (Throwable ex)
							{
								System.err.println(ex.getMessage() + "\n" + ex.getCause());
							}
						}
						removeFromOpenFrameList(frame);
						updateActiveWindows();
					}
				});

				// Frame property events such as title changes or "open..." requests are handled in
				// handleCommonInternalFramePropChanges.
				frame.addPropertyChangeListener(new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt)
					{
						handleCommonInternalFramePropChanges(evt);
					}
				});

				frame.setSelected(true);

				addToOpenFrameList(frame);
				updateActiveWindows();

				// State updates start last, after the frame is on the desktop, selected and
				// listed, so nothing runs for a frame that failed to open.
				frame.startStateUpdate();
				return frame;
			}
			catch (PropertyVetoException e)
			{
				return null;
			}
		}
	}

	/**
	 * Maps a type string to its frame class by exact, case-sensitive match. An unknown type
	 * returns null, and any throwable while constructing is printed and also yields null.
	 */
	private SIPInternalFrame initiateSIPFrameType(TB2FrameDefinition def)
	{
		SIPInternalFrame tmp = null;
		try
		{
			String type = def.windefaults.get("type");

			if (type.contentEquals("state"))
			{
				tmp = new StateTB2Frame(def);
			}
			else if (type.contentEquals("color"))
			{
				tmp = new ColorTB2Frame(def);
			}
			else if (type.contentEquals("datalog"))
			{
				// Data log frames take the configuration from the logging dialog when it is open,
				// otherwise a default LoggingConfig.
				if (logConfigPanelDialog != null)
				{
					tmp = new LogTB2Frame(def, logConfigPanelDialog.getLogConfig(), this);
				}
				else
				{
					tmp = new LogTB2Frame(def, new LoggingConfig(), this);
				}
			}
			else if (type.contentEquals("rigcontrol"))
			{
				tmp = new TsxTB2Frame(def);
			}
			else if (type.contentEquals("config"))
			{
				tmp = new WebConfigTB2Frame(def);
			}
			else if (type.contentEquals("threshold"))
			{
				tmp = new SIPThresholdEditorFrame(def);
			}
			else if (type.contentEquals("calibwiz"))
			{
				tmp = new GarviRaInternalFrame(def);
			}

			else if (type.contentEquals("devicesetup"))
			{
				tmp = new DeviceSetupInternalFrame.SipSetup(def);
			}
			else if (type.contentEquals("icamsetupwizard"))
			{
				tmp = new SetupWizardInternalFrame.SelteVanSetup(def);
			}
			else if (type.contentEquals("icammetawizard"))
			{
				tmp = new SetupWizardInternalFrame.MetadataWizard(def);
			}

		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
			tmp = null;
		}
		catch (Throwable t)
		{
			System.err.println("initiateSIPFrameType: unhandled Exception " + t);
			t.printStackTrace();
		}
		finally
		{
		}

		return tmp;
	}

	/**
	 * Keeps one SIM control frame per device ID. An existing frame is selected and false returned.
	 * A new frame is registered as observer of the SIM browser and laid out like the other frames,
	 * and the method returns true.
	 */
	private boolean createSIMCon(int deviceID)
	{
		JInternalFrame[] allframes = desktop.getAllFrames();
		for (JInternalFrame jif : allframes)
		{
			if (jif instanceof SIMInternalFrame)
			{
				SIMInternalFrame compare = (SIMInternalFrame) jif;
				if (compare.getSimComp().getDeviceID() == deviceID)
				{
					try
					{
						compare.setSelected(true);
					}
					catch (PropertyVetoException e)
					{
					}
					return false;
				}
			}
		}
		//no compare found, so create a new SIM frame
		try
		{
			final SIMInternalFrame simframe = new SIMInternalFrame(new StateUpdate(deviceID), this);
			simframe.setSimComp(simbrowser.getSIMCompByID(deviceID));
			simbrowser.addObserver(simframe);
			simframe.setVisible(true);
			simframe.setLocation(getFrameOpeningLocation());
			desktop.add(simframe);

			simframe.addInternalFrameListener(new InternalFrameAdapter()
			{
				@Override
				public void internalFrameClosed(InternalFrameEvent ife)
				{
					try
					{
						simframe.quit();
						simframe.setClosed(true);
					}
					catch (PropertyVetoException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							finalize();
						}
						catch (Throwable ex)
						{
						}
					}
					removeFromOpenFrameList(simframe);
					updateActiveWindows();
				}
			});

			simframe.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					String name = evt.getPropertyName();
					if (!name.equals(""))
					{
						handleCommonInternalFramePropChanges(evt);
					}
				}
			});

			simframe.setSelected(true);
			addToOpenFrameList(simframe);
			updateActiveWindows();
		}
		catch (PropertyVetoException e)
		{
		}
		return true;
	}

	private void createSIMFirmwareUpload(int id)
	{
		SIMFirmwareDialog sd = new SIMFirmwareDialog(this, true);

		sd.setSIMFirmwarePanel(id);
		sd.getSIMFirmwareUpload().addObserver(this);
		sd.setVisible(true);
	}

	/**
	 * Removes the frame from the order list first, stops SIP and UDP metadata frames through quit,
	 * then closes it. Any exception is swallowed, so a failing frame does not stop a close-all
	 * loop.
	 */
	private void closeFrame(JInternalFrame f)
	{
		try
		{
			removeFromOpenFrameList(f);

			if (f instanceof SIPInternalFrame)
			{
				((SIPInternalFrame) f).quit();
			}
			else if (f instanceof SIPUdpMetadataInternalFrame)
			{
				((SIPUdpMetadataInternalFrame) f).quit();
			}

			f.setClosed(true);
		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				System.gc();
				finalize();
			}
			catch (Throwable t)
			{
			}
		}
	}

	private void closeAllFramesType(String type)
	{
		// Matches the SipComponent type ignoring case; frames that are not SipComponent are never
		// closed here.
		for (JInternalFrame f : desktop.getAllFrames())
		{
			if (f instanceof SipComponent && type.equalsIgnoreCase(((SipComponent) f).getType()))
			{
				closeFrame(f);
			}
		}
	}

	private void closeAllFramesIP(String ip)
	{
		for (JInternalFrame f : desktop.getAllFrames())
		{
			if ((f instanceof SipComponent && ip.equalsIgnoreCase(((SipComponent) f).getIP()))
					|| (f instanceof SIPUdpMetadataInternalFrame
					&& ip.equalsIgnoreCase(((SIPUdpMetadataInternalFrame) f).getSelectedIP())
					&& ((SIPUdpMetadataInternalFrame) f).isConnected()))
			{
				closeFrame(f);
			}
		}
	}

	private void closeAllFrames()
	{
		// Iterates over a snapshot from getAllFrames, so closing frames during the loop does not
		// disturb it.
		for (JInternalFrame f : desktop.getAllFrames())
		{
			closeFrame(f);
		}

		invalidate();
		validate();
	}

	/**
	 * "updateFrameTitle" only refreshes the Window menu. "openwindow" builds a new frame from
	 * another frame's request. Any other name containing "open" is replayed as an action command.
	 * "stateDefaults" pushes stored defaults to state frames. The "openwindow" test must come
	 * before the generic "open" test, which would also match it.
	 */
	private void handleCommonInternalFramePropChanges(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		if (name.equalsIgnoreCase("updateFrameTitle"))
		{
			updateActiveWindows();
		}
		else if (name.equalsIgnoreCase("openwindow"))
		{
			//from a threshold editor this can happen
			//in a sense , here we create a SIP frame from a SIP frame, nice
			TB2FrameDefinition def = new TB2FrameDefinition();
			def.windefaults.put("x", "-11");
			def.windefaults.put("h", String.valueOf(desktop.getHeight() - yOffset));

			// The old value carries the requesting frame's definition, and only its address is
			// taken over.
			TB2FrameDefinition fd = (TB2FrameDefinition) evt.getOldValue();
			String ip = fd.windefaults.get("ip");

			def.windefaults.put("ip", ip);
			addIPtoHistory(ip);

			// The command "openColor#<tab>" gives a color frame with "colortab" set to <tab>;
			// "openThreshold" gives a threshold frame. Other commands are printed and ignored.
			String[] cmd = ((String) evt.getNewValue()).split("#");
			if (cmd[0].equalsIgnoreCase("openColor"))
			{
				def.windefaults.put("type", "color");
				if (cmd.length > 1)
				{
					def.windefaults.put("colortab", cmd[1]);
				}
			}
			else if (cmd[0].equalsIgnoreCase("openThreshold"))
			{
				def.windefaults.put("type", "threshold");
			}
			else
			{
				System.err.println("unsupported openwindow: " + evt.getNewValue());
				return;
			}

			createSIPFrame(def);
		}
		else if (name.contains("open"))
		{ // 'handler' to open SIP frames , used for Quick-Sett-Panels
			// 1001 is ActionEvent.ACTION_PERFORMED. The property name becomes the action command,
			// e.g. "openState<address>" from a quick-set panel.
			actionPerformed(new ActionEvent(this, 1001, name));
		}
		else if (name.equals("stateDefaults"))
		{
			applyDefaultsToAllOpenStateWindows();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches menu and replayed commands. Fixed commands are compared by equality.
		// Address-carrying commands are matched by prefix and their remainder passed on, so no
		// prefix may be the start of another one checked earlier. Unknown commands are printed to
		// stderr.
		String actionCommand = e.getActionCommand();
		if (actionCommand == null)
		{
			return;
		}

		if (actionNewDeviceSetup.equals(actionCommand))
		{
			newSIPInternalFrame("devicesetup");
		}
		else if (actionNewState.equals(actionCommand))
		{
			newSIPInternalFrame("state");
		}
		else if (actionNewColor.equals(actionCommand))
		{
			newSIPInternalFrame("color");
		}
		else if (actionNewLog.equals(actionCommand))
		{
			createLogConfigPanelWithCombo();
		}
		else if (actionNewTsx.equals(actionCommand))
		{
			newSIPInternalFrame("rigcontrol");
		}
		else if (actionNewSerialRig.equals(actionCommand))
		{
			// Uses the serial port name as the "address", so rig control opens on COM1 and no
			// history entry is made.
			openSIPFrames("rigcontrol", "COM1");
		}
		else if (actionNewWiz.equals(actionCommand))
		{
			newSIPInternalFrame("calibwiz");
		}
		else if (actionNewCamSetupWiz.equals(actionCommand))
		{
			newSIPInternalFrame("icamsetupwizard");
		}
		else if (actionNewWebconf.equals(actionCommand))
		{
			newSIPInternalFrame("config");
		}
		else if (actionNewThreshold.equals(actionCommand))
		{
			newSIPInternalFrame("threshold");
		}
		else if (actionCommand.startsWith(actionOpenSIMConf))
		{
			// The text after "newsimconf" is the device ID, decoded with Integer.decode.
			createSIMCon(Integer.decode(actionCommand.substring(actionOpenSIMConf.length())));
		}
		else if (actionCommand.startsWith(actionOpenSIMUp))
		{
			openSIMFirmwareUpload(actionCommand.substring(actionOpenSIMUp.length()));
		}
		else if (actionCommand.startsWith(actionOpenUdpViewer))
		{
			openUDPMetadataViewer(actionCommand.substring(actionOpenUdpViewer.length()));
		}
		else if (actionCommand.startsWith(actionOpenSystemLog))
		{
			openSystemLog(actionCommand.substring(actionOpenSystemLog.length()));
		}
		else if (actionCommand.startsWith("openDeviceSetup"))
		{
			openSIPFrames(WindowTypes.WindowType.devicesetup.name, actionCommand.substring("openDeviceSetup".length()));
		}
		else if (actionCommand.startsWith("openState"))
		{
			openSIPFrames("state", actionCommand.substring("openState".length()));
		}
		else if (actionCommand.startsWith("openColor"))
		{
			openSIPFrames("color", actionCommand.substring("openColor".length()));
		}
		else if (actionCommand.startsWith("openDataLog"))
		{
			openSIPFrames("datalog", actionCommand.substring("openDataLog".length()));
		}
		else if (actionCommand.startsWith("openTsx"))
		{
			openSIPFrames("rigcontrol", actionCommand.substring("openTsx".length()));
		}
		else if (actionCommand.startsWith("openWiz"))
		{
			openSIPFrames("calibwiz", actionCommand.substring("openWiz".length()));
		}
		else if (actionCommand.startsWith("openCamWiz"))
		{
			openSIPFrames("icamsetupwizard", actionCommand.substring("openCamWiz".length()));
		}
		else if (actionCommand.startsWith("openwebconf"))
		{
			openSIPFrames("config", actionCommand.substring("openwebconf".length()));
		}
		else if (actionCommand.startsWith("openThreshold"))
		{
			openSIPFrames("threshold", actionCommand.substring("openThreshold".length()));
		}
		else if (actionCommand.startsWith("openUpload"))
		{
			openUploadDialog(actionCommand.substring("openUpload".length()));
		}
		else if (actionCommand.startsWith("openBrowser"))
		{
			openWebIF(actionCommand.substring("openBrowser".length()));
		}
		else if (actionCommand.startsWith("openTterm"))
		{
			openTeraTerm(actionCommand.substring("openTterm".length()));
		}
		else if (actionCommand.startsWith(actionOpenDynLut))
		{
			createDynLutViewer(actionCommand.substring(actionOpenDynLut.length()));
		}
		else if (actionClearHistory.equals(actionCommand))
		{
			clearHistory();
		}
		else if (actionArrangeHor.equals(actionCommand))
		{
			arrangeHorizontal();
		}
		else if (actionArrangeVer.equals(actionCommand))
		{
			arrangeVertical();
		}
		else if (actionArrangeCasc.equals(actionCommand))
		{
			arrangeCascade();
		}
		else if (actionLoadLayout.equals(actionCommand))
		{
			conditionalLoadLayout();
		}
		else if (actionSaveLayout.equals(actionCommand))
		{
			saveLayout();
		}
		else if (actionCloseState.equals(actionCommand))
		{
			closeAllFramesType("state");
		}
		else if (actionCloseColor.equals(actionCommand))
		{
			closeAllFramesType("color");
		}
		else if (actionCloseLog.equals(actionCommand))
		{
			closeAllFramesType("datalog");
		}
		else if (actionCloseTsx.equals(actionCommand))
		{
			closeAllFramesType("rigcontrol");
		}
		else if (actionCloseWiz.equals(actionCommand))
		{
			closeAllFramesType("calibwiz");
		}
		else if (actionCloseCamSetupWiz.equals(actionCommand))
		{
			closeAllFramesType("icamsetupwizard");
		}
		else if (actionCloseCamMetaWiz.equals(actionCommand))
		{
			closeAllFramesType("icammetawizard");
		}
		else if (actionCloseDeviceSetup.equals(actionCommand))
		{
			closeAllFramesType("devicesetup");
		}
		else if (actionCloseSIM.equals(actionCommand))
		{
			closeAllFramesType("sim");
		}
		else if (actionCloseWebconf.equals(actionCommand))
		{
			closeAllFramesType("config");
		}
		else if (actionCloseTreshold.equals(actionCommand))
		{
			closeAllFramesType("threshold");
		}
		else if (actionCloseAll.equals(actionCommand))
		{
			closeAllFrames();
		}
		else if (actionShowAbout.equals(actionCommand))
		{
			showAboutBox();
		}
		else if (actionConfigNetIFaces.equals(actionCommand))
		{
			showNetworkConfigDialog();
		}
		else if (actionShowUdpMetadata.equals(actionCommand))
		{
			createUdpMetadataInternalFrame("", null);
		}
		else if (actionShowLogViewer.equals(actionCommand))
		{
			createLogVieweInternalFrame("");
		}
		else if (actionShowChassisSettings.equals(actionCommand))
		{
			createChassisSettingsDialog("");
		}
		else if (actionShowCalibTweak.equals(actionCommand))
		{
			// The command itself is passed; createCalibTweaker reduces it to an empty startup
			// string.
			createCalibTweaker(actionCommand);
		}
		else if (actionGetSystemInfo.equals(actionCommand))
		{
			collectSystemInfo();
		}
		else if (actionShowImageUpload.equals(actionCommand))
		{
			createImageUploadInternalFrame("", null);
		}
		else if (actionShowCopyUtil.equals(actionCommand))
		{
			createSettingsCopyInternalFrame(null);
		}
		else if (actionShowRtcFrame.equals(actionCommand))
		{
			createRtcFrame();
		}
		else if (actionCommand.startsWith(actionActiveWindow))
		{
			bringToForeground(actionCommand.substring(actionActiveWindow.length()));
		}
		else if (actionCommand.startsWith(actionManageHistory))
		{
			showManageHistoryDialog();
		}
		else if (actionCommand.startsWith(actionManageExternals))
		{
			showManageExternalsDialog();
		}
		else if (actionCommand.startsWith("expert"))
		{
			// Any command starting with "expert" sets the global mode to the check box's current
			// state. applyExpertMode then runs through the settings observer.
			switchExpertMode(expertMode.isSelected());
		}
		else if (actionQuit.equals(actionCommand))
		{
			quitApplication();
		}
		else
		{
			System.err.println("Unsupported command: " + actionCommand);
		}
	}

	/**
	 * The identifier is the 1-based position from "activeN". "3" selects
	 * openFrameOrderList.get(2). A bad number or a position no longer present is only printed.
	 */
	private void bringToForeground(String identifier)
	{
		try
		{
			int index = Integer.decode(identifier);

			JInternalFrame frame = openFrameOrderList.get(index - 1);
			frame.setSelected(true);
			updateActiveWindows();
		}
		catch (NumberFormatException nfe)
		{
			System.err.println("bringToForeground failed: nfe");
		}
		catch (IndexOutOfBoundsException iobe)
		{
			System.err.println("bringToForeground failed: iobe");
		}
		catch (PropertyVetoException pve)
		{
			System.err.println("bringToForeground failed: pve");
		}
	}

	/**
	 * Needs the configured terminal program path; when it is unknown the helper has already warned
	 * and nothing starts. One terminal process is started per address, with the port appended.
	 */
	private void openTeraTerm(String actionCommand)
	{
		String ttermpath = ExternalToolsUtilities.getExternalToolPath(this, "TeraTerm", "ttermpro.exe", "http://sourceforge.jp/projects/ttssh2/files/", "[toolpaths]", "TeraTerm");
		if (ttermpath == null)
		{
			//the warning is already popped up .. all is explained there
			return;
		}

		//ip/port separation
		String[] ips = actionCommand.split(";");
		String port = "";

		// Address lists end with the port as their own part: "<a>;<b>;:23" splits into ["<a>",
		// "<b>", ":23"]. The port is taken from the last part, and the loop below skips that part
		// because it starts with ':'.
		if (ips.length > 1 && ips[ips.length - 1].charAt(0) == ':')
		{
			//last entry starts with ':'
			//assume it is the port
			port = ips[ips.length - 1];
		}
		else if (ips.length == 1)
		{
			//a single item remaining, still get port from it
			int portpos = ips[0].indexOf(':');
			// A single "<address>:2223" is split at its first ':' into address "<address>" and
			// port ":2223". A ':' at position 0 is not treated as a separator.
			if (portpos > 0)
			{
				//xxx:yyy has at least two chars and the ':' can't be at the 
				//beginning

				//separate the ip and the port
				port = ips[0].substring(portpos);
				ips[0] = ips[0].substring(0, portpos);
			}
		}

		for (String ip : ips)
		{
			if (ip != null && ip.length() > 0
					&& ip.charAt(0) != ':')
			{

				addIPtoHistory(ip);
				try
				{
					new ProcessBuilder(ttermpath, ip + port, "/T=1").start();
				}
				catch (IOException io)
				{
					io.printStackTrace(System.err);
				}
			}
		}

	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event-dispatching thread.
	 */
	private static void createAndShowGUI()
	{
		//Create and set up the window.
		final TB2_Browser frame = new TB2_Browser();
		// EXIT_ON_CLOSE is set, but the constructor's window listener already runs quitApplication
		// on closing.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		if (options.maximized)
		{
			frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		}

		// Checked after maximised, so with both -m and -M the window starts iconified.
		if (options.minimized)
		{
			frame.setExtendedState(JFrame.ICONIFIED);
		}

		//Display the window.
		frame.setVisible(true);
		
		// Command-line actions start only after the window is visible; they run on their own
		// thread (see CmdLineOptions.apply).
		options.apply(frame);
	}

	@Override
	public void uploadLuts(List<String> luts)
	{
		new LutUploader(luts);
	}

	/**
	 * Each entry is "<type>@<address>" and opens through openSIPFrames, with a one-second pause
	 * between entries. An interrupted pause is ignored and the loop goes on.
	 */
	@Override
	public void open(List<String> open)
	{
		if (open != null)
		{
			for (String option : open)
			{
				try
				{
					String[] split = option.split("@");

					openSIPFrames(split[0], split[1]);

					Thread.sleep(1000);
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
	}

	@Override
	public void applyLutsToRigControl(List<String> data, boolean upload)
	{
		if (data != null)
		{
			for (String option : data)
			{

				String[] split = option.split("@");

				String type = WindowTypes.WindowType.rigcontrol.name();
				String file = split[0];

				String host = split[1];

				if (file.equalsIgnoreCase(type))
				{
					continue;
				}

				TsxTB2Frame frame = (TsxTB2Frame) findSIPFrame(type, host);

				if (frame == null)
				{
					List<SIPInternalFrame> frames = openSIPFrames(type, host);
					if (!frames.isEmpty())
					{
						frame = (TsxTB2Frame) frames.get(0);
					}
					try
					{
						// TODO: better options of completing and setting the lut.
						Thread.sleep(1000);
					}
					catch (InterruptedException ex)
					{
						System.err.println("Unable to open rig control" + (upload ? " for LUT " + "Upload " : " ") + "to " + host);
					}
				}

				if (frame != null && frame.getMainPanel() != null)
				{

					frame.getMainPanel().setLut(file, upload);
				}
				else
				{
					System.err.println("Unable to open rig control" + (upload ? " for LUT " + "Upload " : " ") + "to " + host);
				}
			}
		}
	}

	@Override
	public Window getWindow()
	{
		return this;
	}

	/**
	 * Holds the parsed command-line options. parseCommandline fills it before the GUI exists, and
	 * apply later replays the open and LUT requests against the running window.
	 */
	private static class CmdLineOptions
	{

		public List<String> open = null;
		public List<String> lut = null;
		public boolean upload;
		public boolean close;
		public boolean minimized;
		public boolean maximized;

		/**
		 * Prints the option summary followed by the accepted window types, five per line (see
		 * printWindowTypes).
		 */
		private static void printUsage(PrintStream stream)
		{
			stream.println("Usage: java -jar ControlCenter.jar ");
			stream.println("       [{-o,--open} windowtype@ipaddress]- open a window for the specified ip address");
			stream.println("       [{-l,--lut} filepath@ipaddress]   - load the specified lut file into rigcontrol");
			stream.println("       [{-m,--minimized}]                - start the program iconified");
			stream.println("       [{-M,--maximized}]                - start the program maximized");
			stream.println("       [{-u,--upload}]                   - upload the specified luts");
			stream.println("       [{-c,--close}]                    - closes the program after lut upload finishes");
			stream.println("       [{-h,--help}]                     - print this help");
			stream.println("");
			stream.println("Where windowtype is one of the following:");
			printWindowTypes(stream);
		}

		/**
		 * Parses the options, printing help and exiting with 0 for -h. Developer and manufacturing
		 * mode are switched on when either the settings or the flag asks for it. Any parse or
		 * validation error prints the message and usage and exits with 2.
		 */
		private void parseCommandline(String[] args)
		{
			CmdLineParser parser = new CmdLineParser();
			CmdLineParser.Option openOpt = parser.addStringOption('o', "open");
			CmdLineParser.Option lutOpt = parser.addStringOption('l', "lut");
			CmdLineParser.Option uploadOpt = parser.addBooleanOption('u', "upload");
			CmdLineParser.Option helpOpt = parser.addBooleanOption('h', "help");
			CmdLineParser.Option closeOpt = parser.addBooleanOption('c', "close");
			CmdLineParser.Option miniOpt = parser.addBooleanOption('m', "minimized");
			CmdLineParser.Option maxiOpt = parser.addBooleanOption('M', "maximized");
			CmdLineParser.Option manuOpt = parser.addBooleanOption("manufacturingmode");
			CmdLineParser.Option devOpt = parser.addBooleanOption("developermode");

			try
			{
				parser.parse(args);
				if ((Boolean) parser.getOptionValue(helpOpt, false))
				{
					printUsage(System.out);
					System.exit(0);
				}
				// The modes are only ever switched on here, never off: a mode already set in the
				// settings stays on without the flag.
				boolean dev = GlobalSettings.isDeveloperMode() || (Boolean) parser.getOptionValue(devOpt, false);
				GlobalSettings.setDeveloperMode(dev);
				boolean manu = GlobalSettings.isManufacturingMode() || (Boolean) parser.getOptionValue(manuOpt, false);
				GlobalSettings.setManufacturingMode(manu);
				setOpen((List) parser.getOptionValues(openOpt));
				setLut((List) parser.getOptionValues(lutOpt));
				setUpload((Boolean) parser.getOptionValue(uploadOpt, false));
				setClose((Boolean) parser.getOptionValue(closeOpt, false));
				setMinimized((Boolean) parser.getOptionValue(miniOpt, false));
				setMaximized((Boolean) parser.getOptionValue(maxiOpt, false));
			}
			catch (Exception e)
			{
				System.err.println(e.getMessage());
				printUsage(System.err);
				System.exit(2);
			}
		}

		/**
		 * Accepts only "type@address" values with a known window type, e.g. "state@<address>".
		 * Anything else throws IllegalArgumentException, which parseCommandline turns into exit
		 * code 2. open stays null when the option was not given.
		 */
		void setOpen(List options) throws CmdLineParser.OptionException
		{
			if (options != null && !options.isEmpty())
			{
				List<String> openList = new ArrayList<String>();
				for (Object val : options)
				{
					if (val instanceof String)
					{
						String sval = (String) val;
						String[] parsed = sval.split("@");
						if (parsed.length != 2)
						{
							throw new IllegalArgumentException("open: invalid option: " + sval);
						}
						String type = parsed[0];
						if (!isKnownWindowType(type))
						{
							throw new IllegalArgumentException("open: unknown window type: " + type);
						}
						openList.add(sval);
					}
				}
				if (openList.isEmpty())
				{
					throw new IllegalArgumentException("open: invalid number of parameters: " + openList.size());
				}
				open = openList;
			}
		}

		/**
		 * Each value must be "file@host" naming an existing file whose extension is a valid LUT
		 * type; otherwise it throws IllegalArgumentException. lut stays null when the option was
		 * not given.
		 */
		void setLut(List options) throws CmdLineParser.OptionException
		{
			if (options != null && !options.isEmpty())
			{
				List<String> lutList = new ArrayList<String>();
				for (Object val : options)
				{
					if (val instanceof String)
					{
						String sval = (String) val;
						String[] parsed = sval.split("@");
						if (parsed.length != 2)
						{
							throw new IllegalArgumentException("lut: invalid option: " + sval);
						}
						String filename = parsed[0];
						File file = new File(filename);
						if (!file.exists())
						{
							throw new IllegalArgumentException("lut: file not found: " + filename);
						}
						String extension = FlexCCUtilities.getExtension(filename);
						if (!PrestonAdvancedPanel.isValidLutExtension(extension))
						{
							throw new IllegalArgumentException("lut: unknown lut type: " + extension);
						}
						lutList.add(sval);
					}
				}
				if (lutList.isEmpty())
				{
					throw new IllegalArgumentException("lut: invalid number of parameters: " + lutList.size());
				}
				lut = lutList;
			}
		}

		public void setUpload(boolean upload)
		{
			this.upload = upload;
		}

		public void setMaximized(boolean maximized)
		{
			this.maximized = maximized;
		}

		public void setMinimized(boolean minimized)
		{
			this.minimized = minimized;
		}

		public void setClose(boolean close)
		{
			this.close = close;
		}

		/**
		 * Runs on the command-line thread. Each window opens on the event thread through
		 * invokeAndWait, with a one-second pause before the next request.
		 */
		void applyOpen(final TB2_Browser app) throws InterruptedException
		{
			if (open != null)
			{

				for (String option : open)
				{

					final String[] split = option.split("@");

					runOnEdt(new Runnable()
					{
						public void run()
						{
							app.openSIPFrames(split[0], split[1]);
						}
					});

					Thread.sleep(1000);
				}
			}
		}

		/**
		 * For each "file@host" it looks up an open rig control frame on the event thread, opening
		 * one if needed and waiting a second. It then sets the LUT from this background thread.
		 */
		void applyLut(final TB2_Browser app) throws InterruptedException
		{
			if (lut != null)
			{

				for (String option : lut)
				{

					String[] split = option.split("@");

					final String type = "rigcontrol";
					final String file = split[0];

					final String host = split[1];

					// A one-element array lets the event-thread runnables hand the frame back,
					// since they can only capture final locals.
					final TsxTB2Frame[] frame = new TsxTB2Frame[1];
					runOnEdt(new Runnable()
					{
						public void run()
						{
							frame[0] = (TsxTB2Frame) app.findSIPFrame(type, host);
						}
					});

					if (frame[0] == null)
					{

						runOnEdt(new Runnable()
						{
							public void run()
							{
								List<SIPInternalFrame> frames = app.openSIPFrames(type, host);

								if (!frames.isEmpty())
								{
									frame[0] = (TsxTB2Frame) frames.get(0);
								}
							}
						});

						// TODO: better options of completing and setting the lut.
						Thread.sleep(1000);
					}

					if (frame[0] == null)
					{
						System.err.println("Unable to open rig control for LUT Upload to " + host);
					}
					else
					{
						// setLut waits here for an upload to finish, so it stays off the event thread.
						frame[0].getMainPanel().setLut(file, upload);
					}

				}
			}

		}

		/**
		 * invokeAndWait waits until the runnable has finished on the event thread and throws if
		 * called from the event thread itself, so this is only for the command-line thread.
		 * Exceptions thrown by the runnable are rethrown unchecked with their cause.
		 */
		private static void runOnEdt(Runnable r) throws InterruptedException
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (InvocationTargetException ex)
			{
				throw new RuntimeException(ex.getCause());
			}
		}

		/**
		 * Opens windows first and then applies LUTs on a separate thread, so the sleeps and
		 * uploads do not block the GUI. With -c the program exits once both are done.
		 */
		void apply(final TB2_Browser frame)
		{
			Thread cmdLineApply = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						applyOpen(frame);

						applyLut(frame);

						if (close)
						{
							System.exit(0);
						}
					}
					catch (InterruptedException ex)
					{
						System.err.println("Interrupted while applying command line parameters");
					}
				}
			}, "Command Line Apply");
			cmdLineApply.start();
		}
	}
	/**
	 * Filled by main before the GUI starts; createAndShowGUI reads it for the window state and
	 * command-line actions.
	 */
	private static CmdLineOptions options = new CmdLineOptions();

	private static boolean isKnownWindowType(String type)
	{
		// Exact, case-sensitive match against the known SIP frame type names.
		return Arrays.asList(WindowTypes.SIP_FRAME_TYPES).contains(type);
	}

	/**
	 * Prints five names per line: optnum counts 0..4 and the fifth name resets it and ends the
	 * line. A trailing newline is added only when the last line is partly filled.
	 */
	private static void printWindowTypes(PrintStream stream)
	{
		int optnum = 0;
		for (String wt : WindowTypes.SIP_FRAME_TYPES)
		{
			if (optnum == 0)
			{
				stream.print("    ");
			}
			else
			{
				stream.print(" ");
			}

			stream.print(wt);

			if (optnum < maxWinPerLine)
			{
				optnum++;
			}
			else
			{
				optnum = 0;
				stream.print("\n");
			}
		}
		if (optnum > 0)
		{
			stream.print("\n");
		}
	}

	public static void main(String[] args)
	{
		DefaultLookAndFeel.set();

		if (OS.isMac)
		{
			Application macApp = Application.getApplication();
			macApp.setDockIconImage(Bicon.Window_ControlCenter_64.getIcon().getImage());
		}

		// Parsed before the GUI is scheduled, so the modes and options are set before the
		// constructor and createAndShowGUI read them.
		options.parseCommandline(args);

		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				createAndShowGUI();
			}
		});
	}

	/**
	 * Ctrl+W works anywhere in the focused window. It calls internalFrameClosed of the selected
	 * frame's first internal frame listener directly with a synthetic CLOSED event. The adapters
	 * added in this class stop the frame, close it and remove it from the order list.
	 */
	private void createKeyBindings()
	{
		String closeInternalFrame = "closeInternal";

		InputMap imap = desktop.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK), closeInternalFrame);

		AbstractAction closeInternalFrameAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (desktop.getSelectedFrame() != null)
				{
					JInternalFrame jif = desktop.getSelectedFrame();
					jif.getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(jif, InternalFrameEvent.INTERNAL_FRAME_CLOSED));
				}
			}
		};

		ActionMap amap = desktop.getActionMap();

		amap.put(closeInternalFrame, closeInternalFrameAction);
	}

	/**
	 * Shows a hint panel in the desktop's lower right corner on its own thread. It slides up in
	 * steps every 40 ms, stays for showTime seconds while re-anchoring every 250 ms to follow
	 * resizes, then slides down and is removed.
	 */
	private void showSlidingInfoPanel(final String title, final String message, final int showTime)
	{
		Thread slide = new Thread(new Runnable()
		{
			public void run()
			{
				SlidingInfoPanel sp = new SlidingInfoPanel(title, message);
				sp.setDoubleBuffered(true);

				int spW = sp.getPreferredSize().width;
				int spH = sp.getPreferredSize().height;
				int finalX = desktop.getX() + desktop.getWidth() - spW;
				int finalY = desktop.getY() + desktop.getHeight() - spH;

				int tempY = desktop.getY() + desktop.getHeight();
				// The step is the panel height divided by 25. A 100-pixel panel moves 4 pixels per
				// tick, taking 26 ticks of 40 ms each way.
				int stepSize = (int) Math.ceil(spH / 25);
				//show the panel
				int y = tempY;
				sp.setLocation(finalX, y);
				sp.setBounds(sp.getLocation().x, sp.getLocation().y, spW, spH);
				desktop.add(sp, 0);
				sp.setVisible(true);
				desktop.repaint(sp.getBounds());

				try
				{
					//slide up the panel
					while (y >= finalY)
					{
						sp.setLocation(finalX, y);
						sp.setBounds(sp.getLocation().x, sp.getLocation().y, spW, spH);
						desktop.repaint(sp.getBounds());
						y -= stepSize;
						Thread.sleep(40); //tick-time for putting the offset down the y coordinate e.g.
					}

					//show the panel for the assigned time
					int time = showTime * 1000;
					int update = 0;
					// Includes both ends, so 4 seconds give 17 passes of 250 ms, about 4.25
					// seconds on screen.
					while (update <= time)
					{
						finalX = desktop.getX() + desktop.getWidth() - spW;
						finalY = desktop.getY() + desktop.getHeight() - spH;
						sp.setLocation(finalX, finalY);
						sp.setBounds(sp.getLocation().x, sp.getLocation().y, spW, spH);
						desktop.repaint(sp.getBounds());
						Thread.sleep(250);

						update += 250;
					}

					//slide down the panel
					y = finalY;
					tempY = desktop.getY() + desktop.getHeight();

					while (y <= tempY)
					{
						sp.setLocation(finalX, y);
						sp.setBounds(sp.getLocation().x, sp.getLocation().y, spW, spH);
						desktop.repaint(sp.getBounds());
						y += stepSize;
						Thread.sleep(40); //tick-time for putting the offset up the y coordinate e.g.						
					}

					//remove panel from pane and destroy it
					desktop.remove(sp);
					sp.setVisible(false);
					desktop.repaint(sp.getBounds());
					sp = null;
				}
				catch (InterruptedException ex)
				{
					System.err.println("InterruptedException while slideing info panel comes up.");
				}
			}
		}, "SlidingInfoPanelThread");

		// The thread is started from the event queue, after events already queued are handled.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				slide.start();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void updateConnectedIcon()
	{
		// connIc exists only with a menu bar, so crippled mode skips the update.
		if (GlobalSettings.isCrippled())
		{
			return;
		}

		if (bb.isConnected())
		{
			connIc.setToolTipText("Browsing of devices active");
			connIc.setIcon(connected_Icon);
		}
		else
		{
			connIc.setToolTipText("Browsing of devices inactive");
			connIc.setIcon(not_connected_Icon);
		}
	}

	/**
	 * Handles three sources. Global settings messages ending in "global" reapply the expert mode.
	 * SIM browser changes retitle the SIM menu with the device count. SIM firmware upload codes 3
	 * and 4 suspend or restart the SIM browser timer, and code 4 with upload state 2 also reloads
	 * that device's EEPROM.
	 */
	public void update(Observable observable, Object arg)
	{

		if (observable.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE))
		{
			if (arg != null && arg instanceof String)
			{
				if (((String) arg).endsWith("global"))
				{
					applyExpertMode();
				}
			}
		}
		else if (observable == simbrowser)
		{
			// Update SIM Menu
			String devCountName = " SIMs";
			// A count of 0 or 1 uses the singular, e.g. "SIM Browser | 1 SIM"; 2 or more use "
			// SIMs".
			if (simbrowser.getDeviceList().size() <= 1)
			{
				devCountName = " SIM";
			}
			simControlMenu.setText("SIM Browser | " + String.valueOf(simbrowser.getDeviceList().size()) + devCountName);
		}
		else if (observable.getClass().equals(SIMFirmwareUpload.class))
		{
			SIMFirmwareUpload sfu = (SIMFirmwareUpload) observable;

			if (arg instanceof Integer)
			{
				if (((Integer) arg).intValue() == 3)
				{
					simbrowser.suspendSIMBrowserTimer();
				}
				else if (((Integer) arg).intValue() == 4)
				{
					simbrowser.restartSIMBrowserTimer();
					if (sfu.getUploadState() == 2)
					{
						simbrowser.reloadEEPROM(sfu.getDeviceID());
					}
				}
			}
		}
		// Runs for every notification, including those from the discovery browsers, so the
		// connection icon follows the current browser state.
		updateConnectedIcon();
	}
}
