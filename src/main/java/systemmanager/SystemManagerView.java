/*
 * Builds and runs the main window of the firmware tool: menus, a toolbar, a status bar and a
 * tabbed set of panels around a firmware check. The constructor has a fixed order: initComponents
 * creates every widget, then it sets up the status-bar timers, the task listener, the file chooser
 * and the recent-packs menu, starts a BettyBrowser and creates the FirmwareCheck, and finally
 * reloads the newest pack from history. A pack picked in the chooser or the recent menu goes
 * through loadFirmwarePack(File), which loads it into the FirmwareCheck, records its path in
 * history and refreshes the firmware panel. The three boolean properties are tied to the View menu
 * check boxes through @Action selectedProperty and firePropertyChange.
 */
package systemmanager;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.firmware.check.FirmwareCheck;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.firmware.pack.defs.FirmwareStateEnum;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import systemmanager.dashboard.DashBoardPanel;
import systemmanager.firmware.FirmwareManagerPanel;
import systemmanager.firmware.UpdateGhostPanel;
import systemmanager.license.LicenseManagerPanel;
import systemmanager.messages.MessagesPanel;
import systemmanager.setup.SetupPanel;
import systemmanager.utils.GlobalSettingsHistory;

import zennotra.tb2basics.TFCCFileChooser;

/**
 * The application's main frame.
 */
public class SystemManagerView extends FrameView {

	private static final boolean SUPPORT_COMPORT = false;
	
	public static final String DEFAULT_EXTENSION_XML = ".xml";
	public static final String DEFAULT_EXTENSION_3FP = ".3fp";
	public static final String[] DEFAULT_EXTENSIONS_FIRMWARE_PACK = {
		"xml",
		"3fp",		
	};
	
	/**
	 * Section and attribute names under which GlobalSettingsHistory stores pack paths; the
	 * constructor caps that history at 10 entries.
	 */
	private static final String SECTION_FIRMWARE_HISTORY = "[firmwarepacks]";
	private static final String ATTRIB_FIRMWARE_PACK = "pack";
	
	/**
	 * Tab index of the firmware manager panel, from the addTab order in initComponents (setup 0,
	 * dashboard 1, firmware 2). If tabs are reordered, this must change too, or the state icon
	 * lands on the wrong tab.
	 */
	private static final int IDX_COL_FIRMWARE_MANAGER = 2;
	
    /**
     * Assigned once in the constructor; packetManager is always null here and is passed as null to
     * FirmwareCheck.
     */
    private final PacketManager packetManager;
    private final BettyBrowser bettyBrowser;
    private final FirmwareCheck firmwareCheck;

    private DashBoardPanel dashBoardPanel;
    private JPopupMenu.Separator fileMenuSep1;
    private JCheckBoxMenuItem firmwareLogItem;
    private FirmwareManagerPanel firmwareManagerPanel;
    private JCheckBoxMenuItem ignoreFlavourItem;
    private LicenseManagerPanel licenseManagerPanel;
    private JButton loadFirmwarePackButton;
    private JMenuItem loadFirmwarePackMenuItem;
    private JMenuBar menuBar;
    private MessagesPanel messagesPanel;
    private JProgressBar progressBar;
    private JMenu recentFirmwarePackMenu;
    private SetupPanel setupPanel;
    private JCheckBoxMenuItem showGhostsItem;
    private JLabel statusAnimationLabel;
    private JLabel statusMessageLabel;
    private JPanel statusPanel;
    private JTabbedPane tabPanel;
    private JToolBar toolBar;
    private JButton updateGhostButton;
    private JMenu viewMenu;

    /**
     * messageTimer clears the status text after a timeout, busyIconTimer steps the busy animation,
     * and idleIcon is shown whenever no task runs.
     */
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;


    /**
     * The about box is built on the first call and reused after that. It is placed relative to the
     * main frame only when it is created.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = SystemManagerApp.getApplication().getMainFrame();
            aboutBox = new SystemManagerAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        SystemManagerApp.getApplication().show(aboutBox);
    }

    public SystemManagerView(final SingleFrameApplication app) {
        super(app);

        // Must run first, because every later step of the constructor dereferences widgets such as
        // updateGhostButton, statusAnimationLabel and firmwareManagerPanel that only
        // initComponents assigns.
        initComponents();

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        
        // Both ghost controls, the toolbar button and the View menu item, stay hidden unless the
        // resource key Feature.updateGhosts is true.
        updateGhostButton.setVisible( resourceMap.getBoolean("Feature.updateGhosts") );
        showGhostsItem.setVisible( resourceMap.getBoolean("Feature.updateGhosts") );
        
        
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {

        	public void actionPerformed(final ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        // A one-shot timer, so each restart clears the message once, a full timeout after the
        // latest message arrives.
        messageTimer.setRepeats(false);
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // Fills all 15 slots from resource keys StatusBar.busyIcons[0] to StatusBar.busyIcons[14];
        // the array length sets how many keys are read.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

        	public void actionPerformed(final ActionEvent e) {
                // The modulo wraps the frame index, so after frame 14 the animation goes back to
                // frame 0.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        progressBar.setVisible(false);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Turns TaskMonitor events into status-bar feedback. "started" restarts the animation only
        // when it is not already running, so a second task does not reset the frame. "done" stops
        // it and hides the progress bar. "progress" switches the bar from indeterminate to a
        // determinate value.
        taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(final PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String)(evt.getNewValue());
                    // A null message becomes an empty label, and the restart keeps the text
                    // visible for the full timeout.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer)(evt.getNewValue());
                    progressBar.setVisible(true);
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });

    	// create and initialize the FileChooser
        firmwarePackFileChooser = new TFCCFileChooser("firmwarepack");

        // Directories are always accepted so the user can browse folders. A file passes when it
        // exists as a regular file and its lowercased absolute path ends in .xml or .3fp, so
        // "Main.3FP" matches too.
        firmwarePackFileChooser.setFileFilter(new FileFilter(){

			@Override
			public boolean accept(File f) {
				boolean accept = f.isDirectory();
				
				if (!accept)
					accept = (f.getAbsolutePath().toLowerCase().endsWith(".xml") || f.getAbsolutePath().toLowerCase().endsWith(".3fp")) && f.isFile();
				
				return accept;
			}

			@Override
			public String getDescription() {
				return "All supported files (*.3fp; *.xml)";
			}});
        
        // create and init the history list
        firmwarePackHistory = new GlobalSettingsHistory(SECTION_FIRMWARE_HISTORY, ATTRIB_FIRMWARE_PACK, 10);
        // Fills the Recent menu from the history loaded with the settings; it needs
        // recentFirmwarePackMenu, which initComponents has already created.
        updateFirmwareHistoryMenu();
        
        // initalize Betty Browser and FirmwareCheck
        bettyBrowser = createAndStartBettyBrowser();
        packetManager = null;
        // The check starts with no pack; loadFirmwarePack later supplies one. The ghost and
        // flavour flags still hold their false field defaults here, because no setter has run yet.
        firmwareCheck = new FirmwareCheck(firmwareManagerPanel.getLogMessagePanel().getLogger(), (FirmwarePack) null, bettyBrowser, packetManager);
        firmwareCheck.setShowGhosts(showGhostDevices);
        firmwareCheck.setIgnoreFlavours(ignoreFlavours);
        
        // link the Firmware Check module to the corresponding panel
        firmwareManagerPanel.setFirmwareCheck(firmwareCheck);
        
        // The listener is added before the Unknown state is fired, so the firmware tab gets its
        // first icon through the same path as later state changes. The old value is null, which
        // makes sure the change event is delivered.
        firmwareManagerPanel.addPropertyChangeListener( createFirmwareManagerPropertyChangeListener() );
        FirmwareStateEnum state = FirmwareStateEnum.Unknown;
        firmwareManagerPanel.firePropertyChange("FirmwareState", null, state);
        
        // Runs last, because loading a pack needs firmwareCheck and the history menu to exist.
        loadLastFirmwarePack();
    }

    private void initComponents() {
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        loadFirmwarePackMenuItem = new JMenuItem();
        recentFirmwarePackMenu = new JMenu();
        fileMenuSep1 = new JPopupMenu.Separator();
        JMenuItem exitMenuItem = new JMenuItem();
        viewMenu = new JMenu();
        firmwareLogItem = new JCheckBoxMenuItem();
        showGhostsItem = new JCheckBoxMenuItem();
        ignoreFlavourItem = new JCheckBoxMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        statusMessageLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        tabPanel = new JTabbedPane();
        setupPanel = new SetupPanel();
        dashBoardPanel = new DashBoardPanel();
        firmwareManagerPanel = new FirmwareManagerPanel();
        licenseManagerPanel = new LicenseManagerPanel();
        messagesPanel = new MessagesPanel();
        toolBar = new JToolBar();
        loadFirmwarePackButton = new JButton();
        updateGhostButton = new JButton();

        menuBar.setName("menuBar"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getResourceMap(SystemManagerView.class);
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        ActionMap actionMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getActionMap(SystemManagerView.class, this);
        loadFirmwarePackMenuItem.setAction(actionMap.get("loadFirmwarePack"));
        loadFirmwarePackMenuItem.setText(resourceMap.getString("loadFirmwarePackMenuItem.text")); // NOI18N
        loadFirmwarePackMenuItem.setName("loadFirmwarePackMenuItem"); // NOI18N
        fileMenu.add(loadFirmwarePackMenuItem);

        recentFirmwarePackMenu.setText(resourceMap.getString("recentFirmwarePackMenu.text")); // NOI18N
        recentFirmwarePackMenu.setName("recentFirmwarePackMenu"); // NOI18N
        fileMenu.add(recentFirmwarePackMenu);

        fileMenuSep1.setName("fileMenuSep1"); // NOI18N
        fileMenu.add(fileMenuSep1);

        exitMenuItem.setAction(actionMap.get("quit"));
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N
        viewMenu.setName("viewMenu"); // NOI18N

        firmwareLogItem.setAction( actionMap.get("showFirmwareLog") );
        firmwareLogItem.setSelected(true);
        firmwareLogItem.setText(resourceMap.getString("firmwareLogItem.text")); // NOI18N
        firmwareLogItem.setName("firmwareLogItem"); // NOI18N
        viewMenu.add(firmwareLogItem);

        showGhostsItem.setAction(actionMap.get("showGhosts"));
        showGhostsItem.setText(resourceMap.getString("showGhostsItem.text")); // NOI18N
        showGhostsItem.setName("showGhostsItem"); // NOI18N
        viewMenu.add(showGhostsItem);

        // No text is set here, so the label comes only from the bound ignoreFirmwareFlavours
        // action.
        ignoreFlavourItem.setAction(actionMap.get("ignoreFirmwareFlavours"));
        ignoreFlavourItem.setName("ignoreFlavourItem"); // NOI18N
        viewMenu.add(ignoreFlavourItem);
        
        menuBar.add(viewMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox"));
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        // Right-aligned, with a 5-pixel horizontal and 1-pixel vertical gap between the message,
        // the animation and the progress bar.
        statusPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N
        statusPanel.add(statusMessageLabel);

        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N
        statusPanel.add(statusAnimationLabel);

        progressBar.setName("progressBar"); // NOI18N
        statusPanel.add(progressBar);

        tabPanel.setName("tabPanel"); // NOI18N

        setupPanel.setName("setupPanel"); // NOI18N
        tabPanel.addTab(resourceMap.getString("setupPanel.TabConstraints.tabTitle"), setupPanel); // NOI18N

        dashBoardPanel.setName("dashBoardPanel"); // NOI18N
        tabPanel.addTab(resourceMap.getString("dashBoardPanel.TabConstraints.tabTitle"), dashBoardPanel); // NOI18N

        firmwareManagerPanel.setName("firmwareManagerPanel"); // NOI18N
        firmwareManagerPanel.setPreferredSize(new Dimension(800, 600));
        tabPanel.addTab(resourceMap.getString("firmwareManagerPanel.TabConstraints.tabTitle"), resourceMap.getIcon("firmwareManagerPanel.TabConstraints.tabIcon"), firmwareManagerPanel); // NOI18N

        licenseManagerPanel.setName("licenseManagerPanel"); // NOI18N
        tabPanel.addTab(resourceMap.getString("licenseManagerPanel.TabConstraints.tabTitle"), resourceMap.getIcon("licenseManagerPanel.TabConstraints.tabIcon"), licenseManagerPanel); // NOI18N

        messagesPanel.setName("messagesPanel"); // NOI18N
        tabPanel.addTab(resourceMap.getString("messagesPanel.TabConstraints.tabTitle"), resourceMap.getIcon("messagesPanel.TabConstraints.tabIcon"), messagesPanel); // NOI18N

        toolBar.setFloatable(false);
        toolBar.setName("toolBar"); // NOI18N

        loadFirmwarePackButton.setAction(actionMap.get("loadFirmwarePack"));
        loadFirmwarePackButton.setText(resourceMap.getString("loadFirmwarePackButton.text")); // NOI18N
        loadFirmwarePackButton.setFocusable(false);
        loadFirmwarePackButton.setHorizontalTextPosition(SwingConstants.CENTER);
        loadFirmwarePackButton.setName("loadFirmwarePackButton"); // NOI18N
        loadFirmwarePackButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(loadFirmwarePackButton);

        updateGhostButton.setAction(actionMap.get("updateGhost"));
        updateGhostButton.setText(resourceMap.getString("updateGhostButton.text")); // NOI18N
        updateGhostButton.setFocusable(false);
        updateGhostButton.setHorizontalTextPosition(SwingConstants.CENTER);
        updateGhostButton.setName("updateGhostButton"); // NOI18N
        updateGhostButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(updateGhostButton);

        setComponent(firmwareManagerPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
        setToolBar(toolBar);
    }

    /**
     * 15 animation frames; busyIconIndex is the frame shown now, and the task listener resets it
     * to 0 when animation starts.
     */
    private final Icon[] busyIcons = new Icon[15];
    private int busyIconIndex = 0;

    private final TFCCFileChooser firmwarePackFileChooser;
    private final GlobalSettingsHistory firmwarePackHistory;
	/**
	 * Shared by all Recent menu items. The action command holds the full path set in
	 * updateFirmwareHistoryMenu, so a click reloads that pack through the same path as the
	 * chooser.
	 */
	private final ActionListener firmwareHistoryActionListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			File file = new File(cmd);
			loadFirmwarePack(file);
		}};
    private JDialog aboutBox;
	
    @Action
    public void saveSetup() {
        System.err.println("saveSetup called");
    }

    @Action
    public void loadSetup() {
        System.err.println("loadSetup called");
    }

    @Action
    public void loadFirmwarePack() {
    	// Any result other than APPROVE_OPTION, such as cancel or a dialog error, returns with
    	// nothing changed.
    	if( firmwarePackFileChooser.showOpenDialog( getComponent() ) != JFileChooser.APPROVE_OPTION )
    		return;
    	
    	loadFirmwarePack( firmwarePackFileChooser.getSelectedFile() );
    	
    }

    @Action
    public void clearFirmwareHistory() {
    	// The menu is rebuilt right after, so it shows the emptied history.
    	firmwarePackHistory.clear();
    	updateFirmwareHistoryMenu();
    }
    
    /**
     * The new pack replaces the one in firmwareCheck before loading, so it stays set even when
     * loading fails. On failure the detailed message goes to the firmware log and history is left
     * unchanged. On success the path is added to history, the menu is rebuilt and the panel
     * refreshed.
     */
    private void loadFirmwarePack(File file) {
    	
    	firmwareCheck.setFirmwarePack(new FirmwarePack(file, 
    			firmwareManagerPanel.getLogMessagePanel().getLogger()));
    	if(!firmwareCheck.loadFirmwarePack())
    	{
    		firmwareManagerPanel.getLogMessagePanel().getLogger().addText(firmwareCheck.getMessage().getDetailedMessage());
    		return;
    	}
    	firmwarePackHistory.addToHistory(file.getAbsolutePath());
		updateFirmwareHistoryMenu();
    	firmwareManagerPanel.refreshNow();
	}
    	
	/**
	 * Only checks that the path exists and is readable. Neither the extension nor whether it is a
	 * directory is checked.
	 */
	private boolean isValidPack(String path){
		
		File f = new File(path);
		if(!f.exists() || !f.canRead())
			return false;
		
		return true;
	}
	
	/**
	 * Only entry 0 of the history, taken as the latest, is tried. If it is missing or unreadable,
	 * no older entry is tried and no pack is loaded.
	 */
	private void loadLastFirmwarePack() {
		
		List <String> packs = firmwarePackHistory.getHistory();
		if(packs.isEmpty())
			return;
		
		String latest = packs.get(0);
		if (!isValidPack(latest))
			return;
		
		loadFirmwarePack(new File(latest));
	}

	/**
	 * Rebuilds the menu from scratch, so removeAll comes first to avoid duplicate items. Only
	 * readable paths get an item, but the flag becomes true for every entry, valid or not, so the
	 * menu is enabled whenever history has at least one entry. With empty history it holds only a
	 * separator and Clear History, and it is disabled.
	 */
	private void updateFirmwareHistoryMenu() {
		List <String>packs = firmwarePackHistory.getHistory();
		
		recentFirmwarePackMenu.removeAll();
		boolean oneValidPack = false;
		for(String pack: packs)
		{
			if (isValidPack(pack))
			{
				JMenuItem packItem = new JMenuItem(pack);
				packItem.addActionListener(firmwareHistoryActionListener);
				packItem.setActionCommand(pack);
				recentFirmwarePackMenu.add(packItem);
			}
			oneValidPack |= true;
		}
		recentFirmwarePackMenu.setEnabled(oneValidPack);
		
		recentFirmwarePackMenu.addSeparator();
		JMenuItem clearItem = new JMenuItem();
		ActionMap actionMap = Application.getInstance(systemmanager.SystemManagerApp.class).getContext().getActionMap(SystemManagerView.class, this);
        clearItem.setAction(actionMap.get("clearFirmwareHistory"));
        clearItem.setText("Clear History");
        recentFirmwarePackMenu.add(clearItem);
	}
	
	/**
	 * Gets the interface list, marks every non-null entry as used, then calls updateInterfacesList
	 * and starts the browser. Flags set after start would miss that update.
	 */
	private BettyBrowser createAndStartBettyBrowser()
    {
    	BettyBrowser result = new BettyBrowser( 
    			firmwareManagerPanel.getLogMessagePanel().getLogger(), 2500);
    	
    	HashMap<String, NetInfo> nets = result.getInterfaceList();
    	for(String net: nets.keySet())
    	{
    		NetInfo current = nets.get(net);
    		if(current != null)
    			current.used = true;
    	}
    	
		result.updateInterfacesList();
		result.start();
    	return result;
    }
	
	private PropertyChangeListener createFirmwareManagerPropertyChangeListener() {
		return new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Property names are matched without regard to case. A FirmwareState event whose
				// value is a FirmwareStateEnum sets the tab icon at IDX_COL_FIRMWARE_MANAGER, and
				// a logVisible event is forwarded to setFirmwareLogVisible.
				if("FirmwareState".equalsIgnoreCase( evt.getPropertyName() ) )
				{
					if( evt.getNewValue() instanceof FirmwareStateEnum ){
						// Returns early if the panel or tab pane is not yet assigned, so an event
						// fired before setup ends changes nothing.
						if( (firmwareManagerPanel == null ) || (tabPanel == null ) )
							return;
						
						FirmwareStateEnum state = (FirmwareStateEnum)evt.getNewValue();
						Icon icon = FirmwareManagerPanel.getIconAccordingToState( state );
						tabPanel.setIconAt( IDX_COL_FIRMWARE_MANAGER, icon );
					}
				}else if( "logVisible".equalsIgnoreCase( evt.getPropertyName() ) ){
					setFirmwareLogVisible( (Boolean)evt.getNewValue() );
				}
			}};
	}
	
	/**
	 * Holds whether the ghost devices are shown.
	 */
	private boolean showGhostDevices = false;

	/**
	 * Name of the ghost devices visibility property. 
	 */
	public static final String PROP_SHOWGHOSTDEVICES = "showGhostDevices";

	/**
	 * Get the value of ghost devices visibility.
	 * 
	 * @return value of ghost devices visibility
	 */
	public boolean getShowGhostDevices() {
		return this.showGhostDevices;
	}

	/**
	 * <p>
	 * Set the value of ghost devices visibility.
	 * </p>
	 * 
	 * @param showGhostDevices
	 *            New value of ghost devices visibility.
	 */
	public void setShowGhostDevices(boolean showGhostDevices) {
		boolean oldShowGhostDevices = this.showGhostDevices;
		this.showGhostDevices = showGhostDevices;
		// The null check covers the time before the constructor assigns firmwareCheck. Once it is
		// set, the check gets the new flag and the panel is refreshed.
		if (firmwareCheck != null) {
			firmwareCheck.setShowGhosts(showGhostDevices);
			firmwareManagerPanel.refreshNow();
		}
		// Firing the change keeps the bound showGhosts check box in step with the field.
		firePropertyChange(PROP_SHOWGHOSTDEVICES, oldShowGhostDevices, showGhostDevices);
	}
	
	/**
	 * Holds whether firmware flavours should be ignored.
	 */
	private boolean ignoreFlavours = false;

	/**
	 * Name of the ignore firmware flavours property. 
	 */
	public static final String PROP_IGNOREFLAVOURS = "ignoreFlavours";

	/**
	 * Get whether firmware flavours are ignored.
	 * 
	 * @return whether firmware flavours are ignored
	 */
	public boolean getIgnoreFlavours() {
		return this.ignoreFlavours;
	}

	/**
	 * <p>
	 * Set whether firmware flavours are ignored.
	 * </p>
	 * 
	 * @param ignoreFlavours
	 *            New value of whether firmware flavours are ignored.
	 */
	public void setIgnoreFlavours(boolean ignoreFlavours) {
		boolean oldIgnoreFlavours = this.ignoreFlavours;
		this.ignoreFlavours = ignoreFlavours;
		// Same pattern as setShowGhostDevices: update the check, refresh the panel, then notify
		// the bound ignoreFlavourItem.
		if (firmwareCheck != null) {
			firmwareCheck.setIgnoreFlavours(ignoreFlavours);
			firmwareManagerPanel.refreshNow();
		}
		firePropertyChange(PROP_IGNOREFLAVOURS, oldIgnoreFlavours, ignoreFlavours);
	}

	/**
	 * Holds whether log panel is visible in firmware manager  panel.
	 */
	private boolean firmwareLogVisible = false;

	/**
	 * Name of the log panel visible in firmware manager  panel property. 
	 */
	public static final String PROP_FIRMWARELOGVISIBLE = "firmwareLogVisible";

	/**
	 * Get the value of log panel visible in firmware manager  panel.
	 * 
	 * @return value of log panel visible in firmware manager  panel
	 */
	public boolean getFirmwareLogVisible() {
		return this.firmwareLogVisible;
	}

	/**
	 * <p>
	 * Set the value of log panel visible in firmware manager  panel.
	 * </p>
	 * 
	 * @param firmwareLogVisible
	 *            New value of log panel visible in firmware manager  panel.
	 */
	public void setFirmwareLogVisible(boolean firmwareLogVisible) {
		boolean oldFirmwareLogVisible = this.firmwareLogVisible;
		this.firmwareLogVisible = firmwareLogVisible;
		// Unlike the other setters, this one does not check for null: firmwareManagerPanel must
		// already exist.
		firmwareManagerPanel.setLogVisible( firmwareLogVisible );
		firePropertyChange(PROP_FIRMWARELOGVISIBLE, oldFirmwareLogVisible, firmwareLogVisible);
	}

	/**
	 * Empty on purpose: the Action framework toggles the check box and writes its state through
	 * the get and set methods of the named selectedProperty.
	 */
	@Action(selectedProperty = "firmwareLogVisible")
	public void showFirmwareLog() {
	}

    @Action(selectedProperty = "showGhostDevices")
    public void showGhosts()
    {
    }
    
    @Action(selectedProperty = "ignoreFlavours")
    public void ignoreFirmwareFlavours()
    {
    }
    
    @Action
    public void updateGhost()
    {
    	// Turns ghosts on so the results passed to the dialog include ghost devices. The modal
    	// dialog blocks until it is closed, and then the earlier setting is restored. Each setter
    	// call also refreshes the firmware panel.
    	boolean wasVisible = getShowGhostDevices();
    	setShowGhostDevices( true );
    	
    	UpdateGhostPanel ugpanel = new UpdateGhostPanel();
    	ugpanel.setFirmwareCheckResults(firmwareCheck.getResults());
    	
        JDialog dlg = new JDialog( getFrame(), Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setContentPane(ugpanel);
        dlg.setSize(600, 300);
        dlg.setVisible(true);
        
        setShowGhostDevices( wasVisible );
    }
}
