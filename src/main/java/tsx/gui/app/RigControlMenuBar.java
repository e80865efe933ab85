/*
 * Builds the menu bar for a rig control window and keeps it in step with the main panel and with
 * global settings. The bar holds File, View, Tools and Settings menus, plus Help when help display
 * is enabled. Every item shares one listener that hands its action command to handleActions, which
 * mostly forwards to the PrestonAdvancedPanel. Two property change listeners, one on that panel
 * and one on its TsxInfo, push outside changes back into the check items. Global settings
 * notifications arrive through update and rebuild the File, View and Tools menus. The constructors
 * must build the menus before calling setMainPanel, because setMainPanel reads the button groups
 * and the virtual convergence item.
 */
package tsx.gui.app;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.filetype.logfile.LogLevel1;
import com.j3d.filetype.logfile.LogLevel1Text;
import com.j3d.gui.image.Ticon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.components.FlexMenuBarBetty;

import tsx.calibration.TsxData;
import tsx.gui.defaults.TsxGUIDefaults;

/* Menu bar with the file, view, tools, settings and help menus of the rig control window */
public class RigControlMenuBar extends FlexMenuBarBetty<TeeBeeTwoDeviceDescriptor>
{
    /**
     * ACTION_UPDATE_SELECTION is the action command of the View and Settings menus. handleActions
     * matches ACTION_SET_VIRTUAL_CVD without regard to case.
     */
    public final static String ACTION_UPDATE_SELECTION = "updateSelection";
    public final static String ACTION_SET_AS_DEFAULT   = "setAsDefault";
    public final static String ACTION_SET_VIRTUAL_CVD  = "setVirtualCvd";

    /**
     * The logging item's action command is this label up to the first dot ("Log Comms"), which is
     * what handleActions matches. STOP_LOGGING is prefixed to the log file name while logging
     * runs.
     */
    private final static String START_LOGGING   = "Log Comms...";
    private final static String STOP_LOGGING    = "Stop logging to ";

    /**
     * Target of almost every action. handleActions and the virtual convergence helpers dereference
     * it without a null check, so menu actions assume setMainPanel has been given a panel.
     */
    private PrestonAdvancedPanel pcp;//main tsx panel

    /**
     * bgView makes the View panel items mutually exclusive and bgSpcModel does the same for the
     * SPC model items. Both are created in createMenuBar before any menu adds items to them.
     */
    private ButtonGroup bgView;
    private ButtonGroup bgSpcModel;

    private JMenu       view;
    private JMenu       tools;
    private JMenu       help;
    /**
     * The tool check items are created once, in updateMenuTools, and reused on every rebuild, so
     * they keep their listener and selection. pcpListener sets their selection when the panel
     * reports a change.
     */
    private JCheckBoxMenuItem regviewer;
    private JCheckBoxMenuItem zoommeasure;
    private JCheckBoxMenuItem markereditor;
    private JCheckBoxMenuItem metaviewer;
    private JCheckBoxMenuItem mrcueditor;
    private JCheckBoxMenuItem devicechain;
    private JCheckBoxMenuItem motorviewer;
    private JCheckBoxMenuItem shootpanel;
    private JMenuItem   	  repair;
    private JCheckBoxMenuItem expertMode;
    private JCheckBoxMenuItem virtualCvd;
    private JCheckBoxMenuItem analogCalib;
    private JMenu       recentPresets;
    private JMenuItem   saveMenuItem;
    private JMenuItem   saveAsMenuItem;
    private JMenuItem   loadMenuItem;
    private JMenuItem 	helpPanel;

    private JCheckBoxMenuItem lvl1Debug;
    /**
     * Set when a chosen recent preset file is missing or a "[presethistory]" settings message
     * arrives. The Load Recent submenu is rebuilt the next time the pointer enters it, and the
     * flag is then cleared.
     */
    private boolean updatePresetHistory = false;

    /**
     * One listener shared by all items. Each item is told apart only by its action command.
     */
    private ActionListener menuListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e) {handleActions(e);}
    };

    /* just use application settings
     */
    public RigControlMenuBar(String codebase, PrestonAdvancedPanel pcp, int type)
    {
        /* application settings */
        super(codebase, "sip", type);

        // Must run before setMainPanel, which reads bgView, bgSpcModel and virtualCvd.
        createMenuBar();
        setMainPanel(pcp);
    }

    /* use local and application settings
     * local settings applied if available
     * otherwise the application (global) settings content is used.
     */
    public RigControlMenuBar(TeeBeeTwoDeviceDescriptor descriptor, WindowTypes.WindowType winType, PrestonAdvancedPanel pcp, int type)
    {
        // This form passes the descriptor and window type to the base class, so local settings are
        // used where they exist.
        super(descriptor, winType, type);

        createMenuBar();
        setMainPanel(pcp);
    }

    /**
     * Registers on the panel and on its TsxInfo. getTsxInfo must therefore return an object
     * whenever pcp is set. removeListeners undoes both registrations.
     */
    private void addListeners()
    {
        if (pcp != null)
        {
            pcp.addPropertyChangeListener(pcpListener);
            pcp.getTsxInfo().addPropertyChangeListener(infoListener);
        }
    }

    private void removeListeners()
    {
        if (pcp != null)
        {
            pcp.removePropertyChangeListener(pcpListener);
            pcp.getTsxInfo().removePropertyChangeListener(infoListener);
        }
    }

    /**
     * The button groups are created first because createMenuView and createSubMenuSpcModel add
     * items to them. The File menu is set up through the base class file menu helpers rather than
     * being added here. The toolbar, if the base class supplies one, is placed after the menus.
     */
    private void createMenuBar()
    {
        bgView = new ButtonGroup();
        bgSpcModel = new ButtonGroup();

        createMenuFile();

        add(createMenuView());
        add(createMenuTools());
        add(createMenuSettings());
        if (GlobalSettings.isShowHelp())
            add(createMenuHelp());

        JToolBar toolbar = getToolBar();
        if (toolbar != null) add(toolbar);

        showExpertMode();
    }

    /**
     * Reads the global expert flag for "rigcontrol" and lets FlexCCUtilities mark the bar when it
     * is on.
     */
    private void showExpertMode()
    {
        boolean expert = GlobalSettings.isExpertMode("rigcontrol");

        FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, expert);
    }

    /**
     * Copies each panel's shown or hidden state from the event into the matching check item. The
     * new value is cast to Boolean, so any other type, or a null, fails at the cast or when it is
     * unboxed. "PanelTab" is handled only when its value is a String.
     */
    private final PropertyChangeListener pcpListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("regviewer".equalsIgnoreCase(evt.getPropertyName()))
            {
                regviewer.setSelected((Boolean) evt.getNewValue());
            }
            else if ("zoommeasure".equalsIgnoreCase(evt.getPropertyName()))
            {
                zoommeasure.setSelected((Boolean) evt.getNewValue());
            }
            else if ("markereditor".equalsIgnoreCase(evt.getPropertyName()))
            {
                markereditor.setSelected((Boolean) evt.getNewValue());
            }
            else if ("metaviewer".equalsIgnoreCase(evt.getPropertyName()))
            {
                metaviewer.setSelected((Boolean) evt.getNewValue());
            }
            else if ("devicechain".equalsIgnoreCase(evt.getPropertyName()))
            {
                devicechain.setSelected((Boolean) evt.getNewValue());
            }
            else if ("mrcueditor".equalsIgnoreCase(evt.getPropertyName()))
            {
                mrcueditor.setSelected((Boolean) evt.getNewValue());
            }
            else if ("motorviewer".equalsIgnoreCase(evt.getPropertyName()))
            {
                motorviewer.setSelected((Boolean) evt.getNewValue());
            }
            else if ("shootpanel".equalsIgnoreCase(evt.getPropertyName()))
            {
                shootpanel.setSelected((Boolean) evt.getNewValue());
            }
            else if ("PanelTab".equalsIgnoreCase(evt.getPropertyName()) && evt.getNewValue() instanceof String)
            {
                // Selects the View item whose action command occurs in the tab name.
                updateMenuItems(bgView, (String) evt.getNewValue());
            }
        }
    };

    /**
     * Ignores the event's values and re-reads the state from TsxInfo. The SPC model becomes a
     * string for matching, and virtual convergence comes from the "vce" parameter.
     */
    private final PropertyChangeListener infoListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("SPC-Model".equalsIgnoreCase(evt.getPropertyName()))
            {
                updateMenuItems(bgSpcModel, TsxData.spcModel2String(pcp.getTsxInfo().getSpcModel()));
            }
            else if ("VirtualCvd".equalsIgnoreCase(evt.getPropertyName()))
            {
                updateVirtualCvd();
            }
        }
    };

    /* simple pass through to most other rig associated components.
     * rethink if you do original event handling here.
     */
    public void handleActions(ActionEvent e) 
    {
        // Commands are tested in order and the first match wins, mostly without regard to case.
        // View tab names are tested only after the fixed commands, so a tab sharing a name with
        // one of them never reaches setSelectedTab. A recent-preset command such as "/p/a.pst;Load
        // Recent" is matched by its suffix and loads "/p/a.pst".
        String action = e.getActionCommand();

        if ("Remember Settings".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.storeDefaults();
        }
        else if ("AnalogCalib".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.setAnalogCalibEnabled(analogCalib.isSelected());
        }
        else if ("regviewer".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleRegisterViewer();
        }
        else if ("zoommeasure".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleZoomMeasurePanel();
        }
        else if ("markereditor".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleMarkerEditorPanel();
        }
        else if ("metaviewer".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleMetadataChart();
        }
        else if ("devicechain".equalsIgnoreCase(e.getActionCommand()))
        {
        	pcp.toggleDeviceChain();
        }
        else if ("mrcueditor".equalsIgnoreCase(e.getActionCommand()))
        {
        	pcp.toggleMrcuEditor();
        }
        else if ("chainrepair".equalsIgnoreCase(e.getActionCommand()))
        {
        	pcp.repairChain();
        }
        else if ("motorviewer".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleMotorViewer();
        }
        else if ("shootpanel".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleShootPanel();
        }
        else if (ACTION_SET_VIRTUAL_CVD.equalsIgnoreCase(e.getActionCommand()))
        {
            applyVirtualCvd();
        }
        else if ("chainstate".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.showChainState();
        }
        else if ("Save".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.storePreset(false);
        }
        else if ("Save As".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.storePreset(true);
        }
        else if ("Load".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.loadPreset(null);
        }
        else if ("showhelp".equalsIgnoreCase(e.getActionCommand()))
        {
            pcp.toggleHelp();
        }
        else if (action.endsWith("Load Recent"))
        {
            // The path is the text before the first ';'. If the file no longer exists, nothing
            // loads and the history menu is marked for a rebuild.
            String path = action.split(";")[0];
            if (FlexCCUtilities.doesFileExist(path))
                pcp.loadPreset(path);
            else
                updatePresetHistory = true;
        }
        else if (action.startsWith("expert"))
        {
            // Matched by prefix because the expert item is built by FlexCCUtilities. The panel's
            // mode is switched first and then applied.
            pcp.switchExpertMode(expertMode.isSelected());
            pcp.applyExpertMode();
        }
        else if (TsxGUIDefaults.isViewElement(action))
        {
            // View items use the panel group name as their command, so a known name selects that
            // tab.
            pcp.setSelectedTab(action);
        }
        else if ("SPC-5000".equalsIgnoreCase(action))
        {
            // A failure is logged at SEVERE and not rethrown. The menu then shows whatever the
            // click selected until infoListener reports the model.
            try
            {
                pcp.getTsxInfo().setSpcModel(TsxData.SpcModelEnum.SPC_5000);
            } catch (Exception ex) {Logger.getLogger(RigControlMenuBar.class.getName()).log(Level.SEVERE, null, ex);}
        }
        else if ("SPC-7000".equalsIgnoreCase(action))
        {
            try    {
                pcp.getTsxInfo().setSpcModel(TsxData.SpcModelEnum.SPC_7000);
            } catch (Exception ex) {Logger.getLogger(RigControlMenuBar.class.getName()).log(Level.SEVERE, null, ex);}
        }
        else if ("Log Comms".equalsIgnoreCase(action))
        {
            // The command is START_LOGGING cut at its first dot.
            toggleL1Logging();
        }
    }

    /**
     * Selects each button whose action command is a substring of element and deselects the others.
     * For example, "SPC-7000" checks only the SPC-7000 item. Because it is a substring test, a
     * longer tab name that contains an item's command also selects that item.
     */
    private void updateMenuItems(ButtonGroup bg, String element)
    {
        Enumeration<AbstractButton> btns = bg.getElements();

        while(btns.hasMoreElements())
        {
            AbstractButton ab = btns.nextElement();

            if (element.contains(ab.getActionCommand()))
                ab.setSelected(true);
            else
                ab.setSelected(false);

            ab.revalidate();
        }
    }

    /**
     * Builds the File items once and keeps them in fields. updateMenuFile clears the menu and
     * re-adds these same objects, so rebuilds keep their listeners.
     */
    private void createMenuFile()
    {
        createFileMenu();

        saveMenuItem = new JMenuItem("Save");
        saveMenuItem.setToolTipText("Overrides any existing file with current settings !");
        saveMenuItem.setMnemonic(83);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(83, 2));
        saveMenuItem.setActionCommand("Save");
        saveMenuItem.addActionListener(menuListener);

        saveAsMenuItem = new JMenuItem("Save As...");
        saveAsMenuItem.setMnemonic(65);
        saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(83, 3));
        saveAsMenuItem.setActionCommand("Save As");
        saveAsMenuItem.addActionListener(menuListener);

        loadMenuItem = new JMenuItem("Load...");
        loadMenuItem.setMnemonic(79);
        loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(79, 2));
        loadMenuItem.setActionCommand("Load");
        loadMenuItem.addActionListener(menuListener);

        lvl1Debug = new JCheckBoxMenuItem(START_LOGGING);
        // "Log Comms..." split at the first dot gives "Log Comms" as the command.
        lvl1Debug.setActionCommand(START_LOGGING.split("\\.")[0]);
        lvl1Debug.addActionListener(menuListener);
        lvl1Debug.setIcon(TsxGUIDefaults.EXPERT_ICON);

        updateMenuFile();
    }

    private void updateMenuFile()
    {
        // A type of -1 is treated as an applet and reads the local expert flag. Any other type
        // reads the global one.
        boolean applet = getType() == -1;
        boolean expert = applet ? GlobalSettings.isLocalExpertMode("rigcontrol") :
                 GlobalSettings.isExpertMode("rigcontrol");

        clearFileMenu();

        addItemToFileMenu(loadMenuItem);
        // Each rebuild creates a new Load Recent submenu and replaces the recentPresets field.
        addItemToFileMenu(createMenuRecentPresets());

        addSeparatorToFileMenu();
        addItemToFileMenu(saveMenuItem);
        addItemToFileMenu(saveAsMenuItem);
        // The comms logging item appears only in expert mode.
        if (expert)
        {
            addSeparatorToFileMenu();
            addItemToFileMenu(lvl1Debug);
        }
    }

    /**
     * The mouse listener makes a pending history rebuild happen lazily when the submenu is
     * entered. The history is also filled at once, so the menu is never empty at creation.
     */
    private JMenu createMenuRecentPresets()
    {
        recentPresets = new JMenu("Load Recent");
        recentPresets.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent m)
            {
                if (updatePresetHistory)
                {
                    updateMenuRecentPreset();
                    updatePresetHistory = false;
                }
            }
        });
        updateMenuRecentPreset();

        return recentPresets;
    }

    /**
     * Works in two passes over the checked history. The first pass collects file names that occur
     * more than once. The second labels those entries with their full path and the rest with the
     * bare name. For example, /a/x.pst, /b/x.pst and /c/y.pst show as "/a/x.pst", "/b/x.pst" and
     * "y.pst". A null or empty history gives a single disabled "<empty>" item.
     */
    private void updateMenuRecentPreset()
    {
        List<String> hist = FlexCCUtilities.getCheckedHistory("[presethistory]");

        recentPresets.removeAll();
        if (hist != null && !hist.isEmpty())
        {
            List<String> doubles = new ArrayList<String>();
            List<String> items   = new ArrayList<String>();

            for (String s : hist)
            {
                // The name is the text after the last File.separator. With no separator,
                // lastIndexOf gives -1, so the whole string is kept.
                String tmp = s.substring(s.lastIndexOf(File.separator) + 1, s.length());

                if (items.contains(tmp) && !doubles.contains(tmp))
                    doubles.add(tmp);

                items.add(tmp);
            }

            for(String path : hist)
            {
                String name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());

                // show the full path when the file name alone is ambiguous
                if (!doubles.isEmpty() &&
                     doubles.contains(name))
                {
                    name = path;
                }

                JMenuItem item = new JMenuItem(name);
                // The full path goes before ";Load Recent" so handleActions can match the suffix
                // and split off the path.
                item.setActionCommand(
                        path.concat(";").concat("Load Recent"));
                item.addActionListener(menuListener);

                recentPresets.add(item);
            }
        }
        else
        {
            JMenuItem none = new JMenuItem("<empty>");
            none.setEnabled(false);
            recentPresets.add(none);
        }
    }

    private JMenu createMenuView()
    {
        view = new JMenu("View");
        view.setMnemonic(86);
        view.setActionCommand(ACTION_UPDATE_SELECTION);

        updateMenuView();

        return view;
    }

    /**
     * Remembers the text of the selected item, empties the group and the menu, then rebuilds from
     * the panel group list. The buttons are first copied into an array so that removing them does
     * not disturb the enumeration.
     */
    private void updateMenuView()
    {
        JCheckBoxMenuItem firstItem  = null;
        String            currentSel = null;

        if (bgView.getButtonCount() != 0)
        {
            AbstractButton[] del = new AbstractButton[bgView.getButtonCount()];
            Enumeration<AbstractButton> btns = bgView.getElements();

            int i = 0;
            while(btns.hasMoreElements())
            {
                AbstractButton ab = btns.nextElement();
                if (ab.isSelected()) currentSel = ab.getText();
                del[i] = ab;
                i++;
            }

            for (AbstractButton ab : del) bgView.remove(ab);
        }
        view.removeAll();

        boolean first = true;
        // Names starting with "sep_" become separators, except when such an entry comes first,
        // because first is cleared after the first entry of any kind.
        for (TsxGUIDefaults.PanelDef pdef : TsxGUIDefaults.getPanelGroupList())
        {
            String s = pdef.name;
            if (!s.startsWith("sep_"))
            {
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(s);
                item.setActionCommand(s);
                item.addActionListener(menuListener);
                // The developer icon takes precedence over the expert icon.
                if (pdef.developer)
                    item.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
                else if (pdef.expert)
                    item.setIcon(TsxGUIDefaults.EXPERT_ICON);

                view.add(item);
                bgView.add(item);

                // firstItem becomes the item matching the previous selection or, on a first build,
                // the first item. For example, if "Lens" was selected and still exists, it is
                // selected again.
                if (firstItem == null)
                {
                    if (currentSel == null)
                        firstItem = item;
                    else if (s.equalsIgnoreCase(currentSel))
                        firstItem = item;
                }
            }
            else if (!first) view.addSeparator();
            first = false;
        }

        if (firstItem != null)
            firstItem.setSelected(true);
        else if (currentSel != null)
            bgView.setSelected(bgView.getElements().nextElement().getModel(), true);

        view.addSeparator();

        JMenuItem asdefault = new JMenuItem("Remember Settings");
        asdefault.setActionCommand("Remember Settings");
        asdefault.addActionListener(menuListener);
        view.add(asdefault);

        // The expert item is created only once and re-added on each rebuild.
        // applyGlobalSettingsUpdate compares its selection with the stored flag.
        if (expertMode == null)
            expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "rigcontrol");
        view.add(expertMode);
    }

    private JMenu createMenuTools()
    {
        tools = new JMenu("Tools");
        tools.setMnemonic(84);

        updateMenuTools();

        return tools;
    }

    /**
     * Contents depend on three flags. In an applet, the Metadata Graph and MRCU Tester are left
     * out. Expert mode adds the Motor Viewer, Register Viewer and Device Chain items. Developer
     * mode adds a separator, the MRCU Tester (not in an applet) and Show Chain State. Repair Chain
     * is always present.
     */
    private void updateMenuTools()
    {
        boolean applet = getType() == -1;
        boolean expert = applet ? GlobalSettings.isLocalExpertMode("rigcontrol") :
                 GlobalSettings.isExpertMode("rigcontrol");

        if (metaviewer == null)
        {
            metaviewer = new JCheckBoxMenuItem("Metadata Graph");
            metaviewer.setActionCommand("metaviewer");
            metaviewer.addActionListener(menuListener);
        }
        if (shootpanel == null)
        {
            shootpanel = new JCheckBoxMenuItem("Shoot Panel");
            shootpanel.setActionCommand("shootpanel");
            shootpanel.addActionListener(menuListener);
        }
        if (zoommeasure == null)
        {
            zoommeasure = new JCheckBoxMenuItem("Zoom Measure");
            zoommeasure.setActionCommand("zoommeasure");
            zoommeasure.addActionListener(menuListener);
        }
        if (markereditor == null)
        {
            markereditor = new JCheckBoxMenuItem("Screen Markers");
            markereditor.setActionCommand("markereditor");
            markereditor.addActionListener(menuListener);
        }
        if (regviewer == null)
        {

            regviewer = new JCheckBoxMenuItem("Register Viewer");
            regviewer.setActionCommand("regviewer");
            regviewer.addActionListener(menuListener);
            regviewer.setIcon(TsxGUIDefaults.EXPERT_ICON);
        }
        if (devicechain == null)
        {

            devicechain = new JCheckBoxMenuItem("Device Chain");
            devicechain.setActionCommand("devicechain");
            devicechain.addActionListener(menuListener);
            devicechain.setIcon(TsxGUIDefaults.EXPERT_ICON);
        }
        if (motorviewer == null)
        {

            motorviewer = new JCheckBoxMenuItem("Motor Viewer");
            motorviewer.setActionCommand("motorviewer");
            motorviewer.addActionListener(menuListener);
            motorviewer.setIcon(TsxGUIDefaults.EXPERT_ICON);
        }
        if (mrcueditor == null)
        {
            mrcueditor = new JCheckBoxMenuItem("MRCU Tester");
            mrcueditor.setActionCommand("mrcueditor");
            mrcueditor.addActionListener(menuListener);
            mrcueditor.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
		}
        if (repair == null)
        {
            repair = new JMenuItem("Repair Chain");
            repair.setActionCommand("chainrepair");
            repair.addActionListener(menuListener);
            repair.setIcon(Ticon.Repair.getIcon());
            repair.setToolTipText(
                "Attempt to repair the Control Chain by resetting"+
                " maintenance mode on all devices and restoring some"+
                " default volatile register values");
        }
        
        tools.removeAll();

        if (!applet) tools.add(metaviewer);
        tools.add(shootpanel);
        tools.add(zoommeasure);
        tools.add(markereditor);
        if (expert)
        {
            tools.addSeparator();
            tools.add(motorviewer);
            tools.add(regviewer);
            tools.add(devicechain);
        }
        tools.addSeparator();
        tools.add(repair);

        if (GlobalSettings.isDeveloperMode())
        {
            tools.addSeparator();
            if (!applet)
            {
                tools.add(mrcueditor);
            }
            // Unlike the other tools, this item is not kept in a field, so a new one is built on
            // each rebuild.
            JMenuItem chainState = new JMenuItem("Show Chain State");
            chainState.setActionCommand("chainstate");
            chainState.addActionListener(menuListener);
            chainState.setIcon(TsxGUIDefaults.DEVELOPER_ICON);
            tools.add(chainState);
        }
    }

    private JMenu createMenuSettings()
    {
        JMenu result = new JMenu("Settings");
        result.setMnemonic(83);
        result.setActionCommand(ACTION_UPDATE_SELECTION);

        result.add(createSubMenuSpcModel());

        // add an item to switch the virtual convergence on and off
        virtualCvd = new JCheckBoxMenuItem("Virtual Convergence (HIT)");
        // Re-reads the "vce" parameter whenever the pointer enters the item, so the check shows
        // the device value before a click.
        virtualCvd.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent m) {updateVirtualCvd();}
        });
        virtualCvd.setActionCommand(ACTION_SET_VIRTUAL_CVD);
        virtualCvd.addActionListener(menuListener);
        result.add(virtualCvd);

        return result;
    }

    private JMenu createMenuHelp()
    {
        help = new JMenu("Help");
        help.setMnemonic(156);

        helpPanel = new JMenuItem("View Help");
        helpPanel.setActionCommand("showhelp");
        helpPanel.addActionListener(menuListener);
        helpPanel.setIcon(TsxGUIDefaults.HELP_ICON);

        help.add(helpPanel);

        return help;
    }

    /**
     * The unknown model item is disabled and hidden, but it stays in the group. When the model
     * string matches it, updateMenuItems selects it and both visible items appear unchecked.
     */
    private JMenu createSubMenuSpcModel()
    {
        JMenu result = new JMenu("SPC Model");
        result.setMnemonic(77);

        JCheckBoxMenuItem itemSpc5000 = new JCheckBoxMenuItem("SPC-5000");
        itemSpc5000.setActionCommand("SPC-5000");
        itemSpc5000.addActionListener(menuListener);

        JCheckBoxMenuItem itemSpc7000 = new JCheckBoxMenuItem("SPC-7000");
        itemSpc7000.setActionCommand("SPC-7000");
        itemSpc7000.addActionListener(menuListener);

        JCheckBoxMenuItem itemSpcUnknown = new JCheckBoxMenuItem("SPC-UNKNOWN");
        itemSpcUnknown.setActionCommand("SPC-UNKNOWN");
        itemSpcUnknown.setEnabled(false);

        result.add(itemSpc5000);
        result.add(itemSpc7000);
        result.add(itemSpcUnknown);
        // do not show anymore
        itemSpcUnknown.setVisible(false);

        bgSpcModel.add(itemSpc5000);
        bgSpcModel.add(itemSpc7000);
        bgSpcModel.add(itemSpcUnknown);

        return result;
    }

    @Override
    public void applyGlobalSettingsUpdate(String msg)
    {
        // Messages containing "cleared#" are ignored. msg must not be null. update filters out
        // nulls before calling this.
        if (msg.contains("cleared#"))
        {
            return;
        }
        else if (msg.endsWith("rigcontrol") ||
                 msg.endsWith("global"))
        {
            // The local flag is compared with the expert item. The base class is told only when
            // they differ, but all three menus are rebuilt for every rigcontrol or global message.
            Boolean lexpert = GlobalSettings.isLocalExpertMode("rigcontrol");

            if (lexpert.booleanValue() != expertMode.isSelected())
            {
                expertMode.setSelected(lexpert);

                super.applyGlobalSettingsUpdate(msg);
            }
            showExpertMode();
            updateMenuFile();
            updateMenuView();
            updateMenuTools();
        }
        else if (msg.endsWith("[presethistory]"))
        {
            // The history rebuild is deferred until the submenu is next entered.
            updatePresetHistory = true;
        }
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Only String notifications from the global settings observable are acted on. Everything
        // else is dropped.
        if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE) &&
            arg  != null && arg instanceof String)
        {
            applyGlobalSettingsUpdate((String) arg);
        }
    }

    /**
     * Passing the current panel again does nothing. Otherwise the old panel is detached, the new
     * one attached, and the View tab, SPC model and virtual convergence items are synced from it.
     * Passing null only detaches and leaves the menu state as it is. The method is final because
     * both constructors call it.
     */
    public final void setMainPanel(PrestonAdvancedPanel pcp)
    {
        if (this.pcp == pcp) return;

        if (this.pcp  != null) removeListeners();

        this.pcp = pcp;
        if (this.pcp  != null)
        {
            addListeners();

            updateMenuItems(bgView, this.pcp.getSelectedTab());
            updateMenuItems(bgSpcModel, TsxData.spcModel2String(this.pcp.getTsxInfo().getSpcModel()));
            updateVirtualCvd();
        }
    }

    private void updateVirtualCvd()
    {
        if (virtualCvd != null && pcp.getTsxInfo()  != null)
        {
            // Reads the "vce" boolean through the panel's SIP communication object. pcp itself is
            // not checked here.
            virtualCvd.setSelected(true == pcp.getTsxInfo().getSipComm().getBoolParam("vce"));
        }
    }

    private void applyVirtualCvd()
    {
        if (virtualCvd != null && this.pcp.getTsxInfo()  != null)
        {
            // Swing has already toggled the check when the action fires, so its new state is
            // written to "vce".
            this.pcp.getTsxInfo().getSipComm().setParam("vce", virtualCvd.isSelected());
        }
    }

    /**
     * Acts on the check state left by the click. When checked, a text log is created only if none
     * is attached. Cancelling the save dialog unchecks the item and restores its label. When
     * unchecked, an attached log is detached and closed.
     */
    private void toggleL1Logging()
    {
        PacketManager pm  = pcp.getTsxInfo().getPacketManager();
        LogLevel1     log = pm.getLogfile();

        if (lvl1Debug.isSelected())
        {
            // A log is already attached, so the check stays set and the label is left unchanged.
            if (log != null) return;

            TFCCFileChooser fc = new TFCCFileChooser("systemlog");

            // Only a return of 0 from the dialog creates a log. Any other result takes the else
            // branch.
            if (0 == fc.showSaveDialog(pcp))
            {
                // The packet manager does not write packets with these header ids to the text log.
                List<Integer> excludes = new ArrayList<Integer>();

                excludes.add(L2HeaderId.HI_SPCMETA.getInteger());
                excludes.add(L2HeaderId.HI_MRCUCONTROL.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS1.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS1b.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS2.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS3.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS3V.getInteger());
                excludes.add(L2HeaderId.HI_LEGACY_MRCU_CTRL_TS4.getInteger());
                excludes.add(L2HeaderId.HI_FIIZAC.getInteger());

                log = new LogLevel1Text(fc.getSelectedFile().getPath());
                log.setExcludes(excludes);
                log.open(false);

                // The log is opened before it is attached, so the manager never holds an unopened
                // file.
                pm.setLogfile(log);
                lvl1Debug.setText(STOP_LOGGING+ log.getFileNameOnly());
            }
            else
            {
                lvl1Debug.setSelected(false);
                lvl1Debug.setText(START_LOGGING);
            }
        }
        else
        {
            if (log == null) return;

            // Detached before closing, so the manager no longer holds a closed log.
            pm.setLogfile(null);
            log.close();

            lvl1Debug.setText(START_LOGGING);
        }
    }
}
