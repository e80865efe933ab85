package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.InternalFrameEvent;

import wellerix.basics.TB2FrameDefinition;
import wellerix.panels.StateConfigPanel;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;
import zennotra.tb2gui.components.IconButton;
import zennotra.tb2gui.panels.StatePanel;
import zennotra.tb2gui.panels.state.State_Align;
import zennotra.tb2gui.panels.state.State_Color;
import zennotra.tb2gui.panels.state.State_Depth;
import zennotra.tb2gui.panels.state.State_Error;
import zennotra.tb2gui.panels.state.State_Focus;
import zennotra.tb2gui.panels.state.State_HDSDI_In;
import zennotra.tb2gui.panels.state.State_HDSDI_Out;
import zennotra.tb2gui.panels.state.State_Metadata;
import zennotra.tb2gui.panels.state.State_Serial;
import zennotra.tb2gui.panels.state.State_State;
import zennotra.tb2gui.panels.state.State_Sync;
import zennotra.tb2gui.panels.state.State_Temp;
import zennotra.tb2gui.panels.state.State_VersInf;

/**
 * Internal frame showing a configurable stack of device state panels.
 */
public class StateTB2Frame extends SIPInternalFrame implements ItemListener
{
// our type string 
public static final String TYPE = "state";

public static final String ACTION_RESIZE_TO_FIT = "resize";

public static final int DEFAULT_WIDTH = 345;
public static final int DEFAULT_HEIGHT = 600;

public static final String NAME_STATE = "state";
public static final String NAME_TEMP = "temp";
public static final String NAME_SDIIN = "hdsdi";
public static final String NAME_SDIOUT = "hdsdiout";
public static final String NAME_SYNC = "sync";
public static final String NAME_FOCUS = "focus";
public static final String NAME_COLOR = "color";
public static final String NAME_ALIGN = "align";
public static final String NAME_DEPTH = "depth";
public static final String NAME_META = "meta";
public static final String NAME_ERROR = "error";
public static final String NAME_VERSION = "versi";
public static final String NAME_SERIAL = "serial";


/**
 * Semicolon-separated list of panel names shown when no "stpanels" setting is stored. The serial
 * panel is left out, so it starts hidden until the user turns it on.
 */
public static final String STPANELS_DEFAULT = NAME_STATE + ";" + 
                                            NAME_TEMP + ";" + 
                                            NAME_SDIIN + ";" + 
                                            NAME_SDIOUT + ";" + 
                                            NAME_SYNC + ";" + 
                                            NAME_FOCUS + ";" + 
                                            NAME_COLOR+ ";" + 
                                            NAME_ALIGN + ";" + 
                                            NAME_DEPTH + ";" + 
                                            NAME_META + ";" + 
                                            NAME_ERROR + ";" + 
                                            NAME_VERSION + ";";

/**
 * Each entry is "name:title", used to fill the config dialog. The name part must match the names
 * given to the panels in createAllPanels, or the choice will not map to a panel.
 */
public static final String[] STPANELS_ALL = new String[] { NAME_STATE+":Device Status", 
                                            NAME_TEMP+":Temperature", 
                                            NAME_SDIIN+":HDSDI Input", 
                                            NAME_SDIOUT+":HDSDI Output", 
                                            NAME_SYNC+":Sync Analysis", 
                                            NAME_FOCUS+":Focus Analysis", 
                                            NAME_COLOR+":Color Analysis", 
                                            NAME_ALIGN+":Alignment Analysis", 
                                            NAME_DEPTH+":Depth Analysis", 
                                            NAME_META+":Metadata Display",  
                                            NAME_SERIAL+":Serial Port Statistics",  
                                            NAME_ERROR+":Error Messages",  
                                            NAME_VERSION+":Version Info"};  

/**
 * Keys copied between the global [statemonitor] section and a frame's window defaults. Only
 * "stpanels" is carried over.
 */
public static final String[] stateSettings = {"stpanels"};

// names used for the fired property change events 
// called when a new default was set (use values above)
public static final String PROP_DEFAULTS_CHANGED = "stateDefaults";

// the list of currently active panels 
public List<String>  activePanels;

// as default 
public boolean asDefault = false;

// menu
private FlexMenuBar menuBar;
private JMenu view;

// height related
private int minheight = 30;
/**
 * Replaced in initComponents with the window default "h". It caps the height computed by
 * updateHeight.
 */
private int maxheight = 780; // set with init ...

// main panel
private JPanel statePanel;

// all panels
private List<StatePanel> allPanels;

// config panel
private StateConfigPanel stateConfig;


/**
 * Create the frame from the given definition and lay out its panels.
 */
public StateTB2Frame(TB2FrameDefinition def)
                throws MalformedURLException
    {
    // The superclass constructor is expected to call initComponents, so statePanel and allPanels
    // exist before the layout below runs.
    super(def);
    updateLayoutOnInit();
    }



/**
 *  Create all child components.
 */
@Override
protected void initComponents()
    {
    // The active panel names come from "stpanels" in the window defaults, or from STPANELS_DEFAULT
    // when that is missing. This list decides which panels are shown and in what it contains, but
    // the display order always follows allPanels.
    activePanels = MapUtils.failSafeLoadStringVector(sipInfo.windefaults, "stpanels", STPANELS_DEFAULT);
    createAllPanels();

    // Integer.decode throws if "h" is missing or not a number, so window defaults must carry "h"
    // and "x" before this frame is built.
    maxheight = Integer.decode(sipInfo.windefaults.get("h"));
    statePanel = getStatePanel();
    setContentPane(createContentPane());

    // next, set to true if x default isn't bad
    if (Integer.decode(sipInfo.windefaults.get("x")).intValue() > -10)
        winDefaultLoaded = true;

    // The listener is on the root pane, so only events whose source is the root pane arrive here.
    // The StatePanel check then never matches unless a panel forwards its own events.
    getRootPane().addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e)
                    {
                    if (e.getSource() instanceof StatePanel)
                        {
                        StatePanel source = (StatePanel) e.getSource();
                        removePanel(source.getName());
                        applySettingsToMenu();
                        updateLayout();
                        }
                    }
    });

    stateConfig = createConfigPanel(sipInfo.windefaults);
    repaint();
    }


/**
 * Builds every panel once, hidden, named with its NAME_ constant. It may be called from both
 * createMenuBar and initComponents, whichever runs first, and the null check stops a second set
 * from being made. The list order is the order in which panels stack and appear in the View menu.
 */
private void createAllPanels()
    {
    if (allPanels != null)
        return;

    allPanels = new ArrayList<StatePanel>();

    StatePanel st = new State_State(su, false, true);
    st.setVisible(false);
    st.setName(NAME_STATE);
    allPanels.add(st);

   StatePanel stt = new State_Temp(su, false, true);
    stt.setVisible(false);
    stt.setName(NAME_TEMP);
    allPanels.add(stt);

    StatePanel hd = new State_HDSDI_In(su, false, true);
    hd.setVisible(false);
    hd.setName(NAME_SDIIN);
    allPanels.add(hd);

    StatePanel hdout = new State_HDSDI_Out(su, false, true);
    hdout.setVisible(false);
    hdout.setName(NAME_SDIOUT);
    allPanels.add(hdout);

    StatePanel sts = new State_Sync(su, false, true);
    sts.setVisible(false);
    sts.setName(NAME_SYNC);
    allPanels.add(sts);

    StatePanel sf = new State_Focus(su, false, true);
    sf.setVisible(false);
    sf.setName(NAME_FOCUS);
    allPanels.add(sf);

    StatePanel sc = new State_Color(su, false, true);
    sc.setVisible(false);
    sc.setName(NAME_COLOR);
    allPanels.add(sc);

    StatePanel sa = new State_Align(su, false, true);
    sa.setVisible(false);
    sa.setName(NAME_ALIGN);
    allPanels.add(sa);

    StatePanel sd = new State_Depth(su, false, true);
    sd.setVisible(false);
    sd.setName(NAME_DEPTH);
    allPanels.add(sd);

    StatePanel sm = new State_Metadata(su, false, true);
    sm.setVisible( false);
    sm.setName(NAME_META);
    allPanels.add(sm);

    StatePanel ss = new State_Serial(su, false, true);
    ss.setVisible(false);
    ss.setName(NAME_SERIAL);
    allPanels.add(ss);

    StatePanel se = new State_Error(su, false, true);
    se.setVisible(false);
    se.setName(NAME_ERROR);
    allPanels.add(se);

    StatePanel sv = new State_VersInf(su, false, true);
    sv.setVisible(false);
    sv.setName(NAME_VERSION);
    allPanels.add(sv);
    }



/**
 * Add the given panel name to the active panels
 * @param name the name
 */
private void addPanel(String name)
    {
    // Guarded so a name appears at most once. updateStatePanel would still add each panel only
    // once, but the saved list stays free of repeats.
    if (!activePanels.contains(name))
        activePanels.add(name);
    }

/**
 * Remove the given panel from the active panels
 * @param name the name
 */
private void removePanel(String name)
    {
    // Removing a name that is not present does nothing.
    activePanels.remove(name);
    }

/**
 * Create the contentpane when done is returned
 */
protected JScrollPane createContentPane()
    {
    JScrollPane tmp = new JScrollPane();
    tmp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tmp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // With the default small step, wheel scrolling through tall panel stacks is slow; 10 pixels
    // per step.
    tmp.getVerticalScrollBar().setUnitIncrement(10);
    tmp.setViewportView(statePanel);
    return tmp;
    }

/**
 * Create a menubar specific to this frame
 */
@Override
protected FlexMenuBar createMenuBar()
    {
    menuBar = new FlexMenuBarDefault<>(su.getCodebase(), 0);
    menuBar.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt)
                    {
                    handlePropertyChanges(evt);
                    }
    });
    view = new JMenu("View");
    view.setMnemonic(KeyEvent.VK_V);
    // createMenuBar may run before initComponents, so the panels are made here too to build one
    // checkbox per panel.
    createAllPanels();      
    for (StatePanel p:allPanels) {
        // The checkbox name, not its title, links it to a panel. applySettingsToMenu and
        // itemStateChanged use getName.
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(p.getTitle());
        item.setName(p.getName());
        item.addItemListener(this);
        view.add(item);
      }
    view.addSeparator();
    JMenuItem all = new JMenuItem("Select all");
    all.setActionCommand("all");
    all.addActionListener(this);
    view.add(all);
    view.addSeparator();
    JMenuItem config = new JMenuItem("Configure");
    config.setActionCommand("config");
    config.addActionListener(this);
    view.add(config);
    view.addSeparator();
    JMenuItem asdefault = new JMenuItem("Set as default");
    asdefault.setActionCommand("default");
    asdefault.addActionListener(this);
    view.add(asdefault);

    menuBar.add(view);
    JToolBar jt = menuBar.getToolBar();
    if (jt != null)
        {
        jt.setRollover(true);
        jt.setFloatable(false);
        JButton resize = new IconButton("/wellerix/icons/resizeFrame1.png");
        resize.setToolTipText("Resize window to fit");
        resize.setActionCommand("resize");
        resize.addActionListener(this);
        // Inserts the resize button at index 1, after the first tool of the default toolbar.
        jt.add(resize, 1);
        jt.addSeparator();

        // put last component again in place
        Component c = jt.getComponentAtIndex(jt.getComponentCount()-1);
        jt.remove(c);
        jt.add(c, 2);
        menuBar.add(jt);
        }
    
    // The View menu must exist before the checkboxes can be set. activePanels may still be null if
    // initComponents has not run yet.
    applySettingsToMenu();
    return menuBar;
    }

/**
 * Return the default height that should be assigned by now. We should be 
 *  known in the TB2DocFrame by now.
 *
 * @return the default height
 */
@Override
public int getDefaultHeight()
    {
    return DEFAULT_HEIGHT;
    }

/**
 * Return the default width that should be assigned by now. We should be 
 *  known in the TB2DocFrame by now.
 *
 * @return the default width
 */
@Override
public int getDefaultWidth()
    {
    return DEFAULT_WIDTH;
    }

/**
 * Update all variable components for saving
 */
@Override
public void updateSaveInfo()
    {
    MapUtils.saveStringVector(sipInfo.windefaults, "stpanels", activePanels);
    }

/**
 * Return the frame type name
 */
@Override
public String getFrameTypeName()
    {
    return "State Monitor";
    }

/**
 * Handle property changes and pass some on
 */
@Override
protected void handlePropertyChanges(PropertyChangeEvent evt)
    {

    // we open a frame ?    

    if (evt.getPropertyName().contains("open"))
        fireOpenWindow(evt.getPropertyName(), "");

    // exit request closes this frame

    if (evt.getPropertyName().equalsIgnoreCase("exit"))
        getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(
                    this, InternalFrameEvent.INTERNAL_FRAME_CLOSED));
    }

/**
 * Quit this frame and release its panels
 */
@Override
protected void quitSubclass()
    {
    // Any failure during cleanup, including from quitPanel or finalize, is swallowed so that
    // closing always completes.
    try
        {

        // clean up the listeners

        for (StatePanel p:allPanels) {
          p.quitPanel();
          }
        allPanels.clear();
        // After this, createAllPanels would build a fresh set, and methods that loop over
        // allPanels would throw.
        allPanels = null;

        // now the garbage collector can get at it
        finalize();
        }
    catch (Throwable ex)
        {
        // should now never happen ...
        
        }
    }

/**
 * Apply the given configuration to this frame. 
 * 
 * @param def the definition instance to use
 */
@Override
public void applyConfiguration(TB2FrameDefinition def)
    {
    // Replaces the whole active list with the one in the new definition, then syncs the checkboxes
    // and the layout.
    activePanels = MapUtils.failSafeLoadStringVector(def.windefaults, "stpanels", STPANELS_DEFAULT);
    applySettingsToMenu();
    updateLayout();
    }

/**
 * Get the type of this frame.
 */
@Override
public String getType()
    {
    return TYPE;
    }

/**
 * Handle item events from the menu panels.
 */
@Override
public void itemStateChanged(ItemEvent ie)
    {
    // Set while the code changes checkboxes itself. Without it, each setSelected would fire back
    // into add/remove and relayout once per item.
    if (disableMenuItemListener)
        return;

    Object source = ie.getSource();

    if (source instanceof JCheckBoxMenuItem)
        {
        String name = ((JCheckBoxMenuItem) source).getName();
        boolean sel = ((JCheckBoxMenuItem) source).isSelected();

        if (sel)
            addPanel(name);
        else
            removePanel(name);
        updateLayout();
        }
    }

/**
 * Perform actions for the menubar when requested
 */
@Override
public void actionPerformed(ActionEvent e)
    {
    String actionCommand = e.getActionCommand();

    if ("all".equals(actionCommand))
        {
        // selectAll both adds the names and ticks the boxes, so the listener is muted to avoid a
        // relayout for every item. One layout follows at the end.
        disableMenuItemListener = true;
        selectAll();
        disableMenuItemListener = false;
        updateLayout();
        }
    else
        if ("config".equals(actionCommand))
            {
            configLayout();
            }
        else
            if ("default".equals(actionCommand))
                {
                applyDefaults();
                }
            else
                if (ACTION_RESIZE_TO_FIT.equalsIgnoreCase(actionCommand))
                    {
                    resizeFrame();
                    }
    }


// ------------------------------------------------------
// Internal methods 
// ------------------------------------------------------

// suppresses menu item events while the menu is updated programmatically
private boolean disableMenuItemListener = false;

/**
 * Present dialog and allow to configure panel layout. Called from the 
 * menubar.
 */
private void configLayout()
    {
    int yesno = 0;
    // The dialog starts from the current panels with "as default" cleared. Only OK applies the
    // changes.
    stateConfig.setPanels(activePanels);
    stateConfig.setAsDefault(false);

    yesno = JOptionPane.showOptionDialog(this, stateConfig,
                                "Choose preferred please.", JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.PLAIN_MESSAGE, null, null, null);

    if (yesno != JOptionPane.OK_OPTION)
        return;

    activePanels = stateConfig.getPanels();
    // Once set, every later updateLayout also writes the panels as the global default, until the
    // dialog is confirmed again with it unchecked.
    asDefault = stateConfig.getAsDefault();

    applySettingsToMenu();
    updateLayout();
    }


/**
 * Apply the current settings to the menu checkbox items.
 */
private void applySettingsToMenu()
    {
        disableMenuItemListener = true;
        for (Component c:view.getMenuComponents()) {
            if (c instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) c;
                jmi.setSelected(activePanels.contains(jmi.getName()));
              }
          }
        disableMenuItemListener = false;
    }

/**
 * On initialization of layout, updated to correct panel layout, size etc.
 * This is called before setVisible(); 
 */
private void updateLayoutOnInit()
    {
    // Runs after the superclass constructor. winDefaultLoaded is true when the stored "x" is above
    // -10, and then the stored size is kept.
    updateStatePanel();
    // set proper height (only if configuration doesn't have one ready)
    if (!winDefaultLoaded)
        {
        updateHeight();
        if (!isMaximum())
            setSize(width + 10, height + 71);
        }
    // Cleared after the first layout so that later updateLayout calls always recompute the height.
    winDefaultLoaded = false;
    repaint();
    }

/**
 * Layout all components (after a construction or modification).
 */
private void updateLayout()
    {
    updateStatePanel();

    // set proper height (only if configuration doesnt have one ready)
    
    if (!winDefaultLoaded)
        updateHeight();

    // apply as defaults

    if (asDefault)
        applyDefaults();

    validate();
    }

/**
 * Resize frame to fit all panels, except maximum
 */
private void resizeFrame()
    {
    if (!isMaximum())
        setSize(width + 10, height + 71);
    }

/**
 * Store the active panels as global defaults and notify listeners
 */
private void applyDefaults()
    {
    // Stores the active list in compressed form under [statemonitor], where loadGlobalDefaults and
    // createConfigPanel() read it.
    GlobalSettings.setValue("[statemonitor]", "stpanels", MapUtils.compressStringVector(activePanels));
    firePropertyChange(PROP_DEFAULTS_CHANGED, false, true);
    }


/**
 * Select all panels
 */
private void selectAll()
    {
    // This assumes the View menu is the first component of the menu bar.
    JMenu j = (JMenu) getJMenuBar().getComponent(0);
    for (Component c:j.getMenuComponents()) {
        if (c instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jmi = (JCheckBoxMenuItem) c;
            addPanel(jmi.getName());
            jmi.setSelected(true);
            }
       }
    
    }

/**
 * Get the plain state panel
 * @return the panel
 */
private JPanel getStatePanel()
    {
    JPanel tmp = new JPanel();
    tmp.setLayout(new BoxLayout(tmp, BoxLayout.Y_AXIS));
    return tmp;
    }

/**
 * Update all panel settings. Does not call to update any sizes.
 */
private void updateStatePanel()
    {
    // Rebuilt from scratch each time. The panels are added in allPanels order, whatever order
    // activePanels holds.
    statePanel.removeAll();
    for (StatePanel p:allPanels) {
        if (activePanels.contains(p.getName())) {
            p.setVisible(true);
            statePanel.add(p);
          } else
            p.setVisible(false);
      }
    // An empty trailing label. updateHeight counts its preferred height too.
    statePanel.add(new JLabel(""));
    }


/**
 * Update the TB2 height, based on accumulated heights or minheight or maxheight
 */
private void updateHeight()
    {
    int h = 0;
    for (Component c:statePanel.getComponents()) {
         // Sums the preferred heights of the visible panels plus the trailing label.
         h += c.getPreferredSize().height;
        }

    if (h < minheight)
        h = minheight;

    if (h > maxheight)
        h = maxheight - 71;

    this.height = h;
    }

// ------------------------------------------------------
// Public methods: loading defaults 
// ------------------------------------------------------


/**
 * Load the global defaults, using the section [statemonitor].
 * @param dst the destination to use
 */
public static void loadGlobalDefaults(Map<String, String> dst)
    {
    // Only the keys in stateSettings are copied into dst.
    Map<String, String> settings = GlobalSettings.getSection("[statemonitor]");

    MapUtils.copySettings(dst, settings, stateSettings);
    }

/**
 * Store the global defaults. *
 * @param src the source to use
 */
public static void storeGlobalDefaults(Map<String, String> src)
    {
    Map<String, String> settings = GlobalSettings.getSection("[statemonitor]");

    MapUtils.copySettings(settings, src, stateSettings);
    }


/**
 * Read the current settings, and create and fill a configPanel, to
 * be combined with the static settings from the localdefaults
 */
public static StateConfigPanel createConfigPanel()
    {
    Map<String, String> settings = GlobalSettings.getSection("[statemonitor]");
    return createConfigPanel(settings);
    }

/**
 * Read the current settings, and create and fill a configPanel, to
 * be combined with the given defs.
 * @param settings 
 */
static public StateConfigPanel createConfigPanel(Map<String, String> settings)
    {
    // The dialog lists every panel in STPANELS_ALL, with the active ones taken from the settings.
    StateConfigPanel cfg = new StateConfigPanel(STPANELS_ALL);
    cfg.setAsDefault(false);

    fillConfigPanel(settings, cfg);
    return cfg;
    }

/**
 * Apply the config panel to the definition object
 *
 * @param  cfg the configuration panel used
 * @param def the definition map to write settings
 */
static public void applyConfigPanel(Map<String, String> def, StateConfigPanel cfg)
    {
    MapUtils.saveStringVector(def, "stpanels", cfg.getPanels());
    }

/**
 * Read the current settings, and create and fill a configPanel, to
 * be combined with the given defs.
 * @param def the defs used
 * @param cfg the configuration panel to fill.
 */
static public void fillConfigPanel(Map<String, String> def, StateConfigPanel cfg)
    {
    // Falls back to STPANELS_DEFAULT when "stpanels" is missing from def.
    List<String> panels = MapUtils.failSafeLoadStringVector(def, "stpanels", STPANELS_DEFAULT);
    cfg.setPanels(panels);
    }




}
