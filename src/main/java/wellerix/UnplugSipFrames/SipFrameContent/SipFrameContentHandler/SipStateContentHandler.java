/*
 * Builds and runs a monitor frame that shows a vertical stack of device-state sub-panels, chosen
 * by name from a fixed set. The chosen names live in activePanels, which is loaded from the
 * frame's window defaults under "stpanels" and written back there by updateSaveInfo. The View menu
 * check boxes, "Select all", the configure dialog and a click on a panel all edit that list. After
 * each edit, applySettingsToMenu syncs the check boxes and updateLayout rebuilds the stack and its
 * height. Static helpers copy the same "stpanels" setting between a map, the global
 * "[statemonitor]" section and a StateConfigPanel.
 */
package wellerix.UnplugSipFrames.SipFrameContent.SipFrameContentHandler;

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
import java.util.LinkedList;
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

import wellerix.UnplugSipFrames.SipFrameContent.AbstractSipFrameContentHandler;
import wellerix.UnplugSipFrames.SipFrameContentInterfaces.PluggableFrame;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameType;
import wellerix.basics.TB2FrameDefinition;
import wellerix.panels.StateConfigPanel;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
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
 * SipStateContentHandler manages the content of a state monitor frame: its menu, its tool bar and the pane
 * showing the selected state sub-panels.
 */
public class SipStateContentHandler  extends AbstractSipFrameContentHandler implements ItemListener
{
        
    /** names of the state sub-panels */
    public static final String NAME_STATE = "state";
    /**
     * Each name is both the component name given to its panel in createAllPanels and the token
     * stored in activePanels and in the "stpanels" setting. Changing one therefore stops saved
     * settings from matching their panel.
     */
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

    /** default value for panels */
    public static final String STPANELS_DEFAULT = "state;temp;hdsdi;hdsdiout;sync;focus;color;align;depth;meta;"+NAME_ERROR+";"+NAME_VERSION+";";
     /** Used by the settings dialog */
    public static final String[] STPANELS_ALL = new String[] {
        NAME_STATE+":Device Status", NAME_TEMP+":Temperature", NAME_SDIIN+":HDSDI Input", NAME_SDIOUT+":HDSDI Output",
        NAME_SYNC+":Sync Analysis", NAME_FOCUS+":Focus Analysis", NAME_COLOR+":Color Analysis", NAME_ALIGN+":Alignment Analysis",
        NAME_DEPTH+":Depth Analysis", NAME_META+":Metadata Display", NAME_SERIAL+":Serial Port Statistics",
        NAME_ERROR+":Error Messages", NAME_VERSION+":Version Info"
    };

    /** Settings that are used to load or save information to settings file */
    public static final String[] stateSettings = new String[] { 
        "stpanels"
    };
    /** property namne to publish default changes */
    public static final String PROP_DEFAULTS_CHANGED = "stateDefaults";
    
    /** list of panels activated represented by their name */
    public List<String> activePanels;
    /** whether activePanels should be saved as default */
    public boolean asDefault = false;
    private FrameType frameType;
    /** minimal height in pixels for frame */
    private int minheight = 30;
    /** max height in pixels for frame */
    private int maxheight = 780;
    /** state panel that shows all the small sub-panels */
    private JPanel statePanel;
    /** all available panels */
    private LinkedList<StatePanel> allPanels;
    /** the configuration dialog */
    private StateConfigPanel stateConfig;

    /**
     * Set while this class changes check boxes itself, because setSelected fires ItemEvents that
     * would otherwise reach itemStateChanged and add or remove panels and relayout once per item.
     */
    private boolean disableMenuItemListener = false;
    
    public SipStateContentHandler(PluggableFrame frame, TB2FrameDefinition fdef) throws MalformedURLException
    {
        super(frame, fdef);
        // updateLayoutOnInit uses statePanel and allPanels, so both must already be set when the
        // constructor reaches this call.
        updateLayoutOnInit();
    }
    
    @Override
    public void setFrameType(FrameType frameType) 
    {
        this.frameType = frameType;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }
    
    @Override
    public void applyConfiguration(TB2FrameDefinition frameDef)
    {
        // Re-reads the panel list from the given definition, falling back to STPANELS_DEFAULT when
        // "stpanels" cannot be loaded.
        this.activePanels = MapUtils.failSafeLoadStringVector(frameDef.windefaults, "stpanels", STPANELS_DEFAULT);
        applySettingsToMenu();
        updateLayout();
    }
    
    @Override
    public void updateSaveInfo() 
    {            
        // Writes to the definition returned by getFrameDef, which is not necessarily the one last
        // passed to applyConfiguration.
        MapUtils.saveStringVector(getFrameDef().windefaults, "stpanels", activePanels);
    }
    

    @Override
    protected void applyContentByType() {
   }
    
    
    @Override
    protected FlexMenuBar createFlexMenuBar() 
    {
        FlexMenuBar menuBar = new FlexMenuBarDefault<>(getStateUpdate().getCodebase(), 0);
        
        // create Model of the menu -  add all the panels
        menuBar.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
        
        JMenu menu = new JMenu("View");
        menu.setMnemonic(KeyEvent.VK_V);
        // The menu needs each panel's title and name, so the panels are built here. The null guard
        // in createAllPanels makes the later call in initComponents reuse this same list.
        createAllPanels();
        for( StatePanel p : allPanels )
        {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(p.getTitle());
            // The item carries the panel name, which lets itemStateChanged and applySettingsToMenu
            // map a check box back to its entry in activePanels.
            item.setName(p.getName());
            item.addItemListener(this);
            menu.add(item);
        }
        menu.addSeparator();
        JMenuItem all = new JMenuItem("Select all");
        all.setActionCommand("all");
        // actionPerformed tells the items apart by their action command strings "all", "config",
        // "default" and "resize".
        all.addActionListener(this);
        menu.add(all);
        menu.addSeparator();
        JMenuItem config = new JMenuItem("Configure");
        config.setActionCommand("config");
        config.addActionListener(this);
        menu.add(config);
        menu.addSeparator();
        JMenuItem asdefault = new JMenuItem("Set as default");
        asdefault.setActionCommand("default");
        asdefault.addActionListener(this);
        menu.add(asdefault);
        
        // applySettingsToMenu and selectAll take component 0 of the menu bar and cast it to JMenu,
        // so this View menu has to stay at index 0.
        menuBar.add(menu);
        
        JToolBar jt = menuBar.getToolBar();
        if( jt!=null )
        {
            // implement here the functionalities of the resize button
            jt.setRollover(true);
            jt.setFloatable(false);
            JButton resize = new IconButton("/wellerix/icons/resizeFrame1.png");
            resize.setToolTipText("Resize window to fit");
            resize.setActionCommand("resize");
            resize.addActionListener(this);
            // Puts the resize button at index 1. The separator that addSeparator appends is then
            // moved to index 2. For a toolbar [a,b] the steps give [a,resize,b], then
            // [a,resize,b,sep], then [a,resize,sep,b].
            jt.add(resize,1);
            jt.addSeparator();
            Component c = jt.getComponentAtIndex(jt.getComponentCount()-1);
            jt.remove(c);
            jt.add(c,2);
            menuBar.add(jt);
        }
        return menuBar;
    }
    
    
    
    @Override
    protected void initComponents() 
    {
        this.activePanels = MapUtils.failSafeLoadStringVector(getFrameDef().windefaults, "stpanels", STPANELS_DEFAULT);
        createAllPanels();

        // The saved window height "h" becomes the upper bound used by updateHeight. Integer.decode
        // also accepts hex such as "0x30C", and a missing or non-numeric value makes it throw.
        maxheight = Integer.decode(getFrameDef().windefaults.get("h")).intValue();

        statePanel = getStatePanel();
        JScrollPane jsc = currentFrame.createContentPane();
        jsc.setViewportView(statePanel);
        
        currentFrame.setContentPane(jsc);
        
        applySettingsToMenu();
        // An x greater than -10 counts as a saved position. The first layout then keeps the saved
        // frame size instead of fitting it to the panels.
        if( Integer.decode(getFrameDef().windefaults.get("x")).intValue()>-10) winDefaultLoaded = true;

        // remove a panel when it is clicked
        currentFrame.getRootPane().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if( e.getSource() instanceof StatePanel )
                {
                    StatePanel source = (StatePanel)e.getSource();
                    removePanel(source.getName());
                    applySettingsToMenu();
                    updateLayout();
                }
            }
        });
        
        // create the settings-panel
        stateConfig = createConfigPanel(getFrameDef().windefaults);
        currentFrame.validate();
    }
    
    private void updateLayoutOnInit()
    {
        updateStatePanel();
        if( !winDefaultLoaded )
        {
            updateHeight();
            if( !currentFrame.isFrameMaximized() ) currentFrame.setFrameSize(width+currentFrame.getDefaultFrameDecorationWidth(),height+currentFrame.getDefaultFrameDecorationHeight());
        }
        // Cleared after first use so that every later updateLayout recomputes the height.
        winDefaultLoaded = false;
        currentFrame.validate();
    }
    
    private void createAllPanels()
    {
        // Makes the method idempotent, so the panels are created once and shared by the menu and
        // the layout.
        if( allPanels != null ) return;
        
        allPanels = new LinkedList<StatePanel>();

        StateUpdate su = getStateUpdate();

        // Each panel starts hidden and gets its NAME_ constant. The order of adds sets both the
        // menu order and the stacking order, so serial sits between metadata and error. Serial is
        // the only name missing from STPANELS_DEFAULT, so it is off by default.
        StatePanel st = new State_State(su,false,true);
        st.setVisible(false);
        st.setName(NAME_STATE);
        allPanels.add(st);

        StatePanel stt = new State_Temp(su,false,true);
        stt.setVisible(false);
        stt.setName(NAME_TEMP);
        allPanels.add(stt);

        StatePanel hd = new State_HDSDI_In(su,false,true);
        hd.setVisible(false);
        hd.setName(NAME_SDIIN);
        allPanels.add(hd);

        StatePanel hdout = new State_HDSDI_Out(su,false,true);
        hdout.setVisible(false);
        hdout.setName(NAME_SDIOUT);
        allPanels.add(hdout);

        StatePanel sts = new State_Sync(su,false,true);
        sts.setVisible(false);
        sts.setName(NAME_SYNC);
        allPanels.add(sts);

        StatePanel sf = new State_Focus(su,false,true);
        sf.setVisible(false);
        sf.setName(NAME_FOCUS);
        allPanels.add(sf);

        StatePanel sc = new State_Color(su,false,true);
        sc.setVisible(false);
        sc.setName(NAME_COLOR);
        allPanels.add(sc);

        StatePanel sa = new State_Align(su,false,true);
        sa.setVisible(false);
        sa.setName(NAME_ALIGN);
        allPanels.add(sa);

        StatePanel sd = new State_Depth(su,false,true);
        sd.setVisible(false);
        sd.setName(NAME_DEPTH);
        allPanels.add(sd);

        StatePanel sm = new State_Metadata(su,false,true);
        sm.setVisible(false);
        sm.setName(NAME_META);
        allPanels.add(sm);

        StatePanel ss = new State_Serial(su,false,true);
        ss.setVisible(false);
        ss.setName(NAME_SERIAL);
        allPanels.add(ss);

        StatePanel se = new State_Error(su,false,true);
        se.setVisible(false);
        se.setName(NAME_ERROR);
        allPanels.add(se);

        StatePanel sv = new State_VersInf(su,false,true);
        sv.setVisible(false);
        sv.setName(NAME_VERSION);
        allPanels.add(sv);
    }
            
    
    
    private void addPanel(String name)
    {
        // Keeps activePanels free of duplicates; removePanel drops only the first match and
        // ignores unknown names.
        if( !activePanels.contains(name)) activePanels.add(name);
    }
    
    private void removePanel(String name)
    {
        activePanels.remove(name);
    }

    private void updateLayout()
    {
        updateStatePanel();
        if( !winDefaultLoaded )
        {
            updateHeight();
        }
        // asDefault is set only by configLayout and stays true afterwards, so every later change
        // is also pushed to the global settings.
        if( asDefault ) applyDefaults();
        currentFrame.validate();
    }
    
    private void resizeFrame()
    {
        // Uses the height from the last updateHeight plus the frame decoration, and leaves a
        // maximized frame alone.
        if( !currentFrame.isFrameMaximized() ) currentFrame.setFrameSize(width+currentFrame.getDefaultFrameDecorationWidth(),height+currentFrame.getDefaultFrameDecorationHeight());
        currentFrame.validate();
    }
    
    private void applyDefaults()
    {
        // Stores the list in compressed form in the "[statemonitor]" section, then fires
        // PROP_DEFAULTS_CHANGED from false to true so listeners see a change.
        GlobalSettings.setValue("[statemonitor]", "stpanels", MapUtils.compressStringVector(activePanels));
        currentFrame.fireFramePropertyChange(PROP_DEFAULTS_CHANGED, false, true);
    }
   
    private void configLayout()
    {
        int yesno = JOptionPane.CLOSED_OPTION;
        stateConfig.setPanels(activePanels);
        // The "as default" box starts unchecked each time the dialog opens.
        stateConfig.setAsDefault(false);
        yesno = JOptionPane.showOptionDialog(frameState.getParent(),stateConfig,"Choose preferred please.",JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,null,null,null);
        // Cancelling or closing the dialog leaves activePanels, asDefault and the menu unchanged.
        if( yesno!=JOptionPane.OK_OPTION ) return;
        // The dialog's list replaces activePanels outright rather than merging with it.
        activePanels = stateConfig.getPanels();
        asDefault = stateConfig.getAsDefault();
        applySettingsToMenu();
        updateLayout();
    }

   
     
    private void applySettingsToMenu()
    {
        // Guards the setSelected calls below; without it each one would fire itemStateChanged and
        // relayout.
        disableMenuItemListener = true;
        // find the View menu and check whether names apply..
        JMenu j = (JMenu) currentFrame.getFlexMenuBar().getComponent(0);
        for( Component c : j.getMenuComponents() )
        {
            if( c instanceof JCheckBoxMenuItem )
            {
                JCheckBoxMenuItem jmi = (JCheckBoxMenuItem)c;
                jmi.setSelected(activePanels.contains(jmi.getName()));
            }
        }
        disableMenuItemListener = false;
    }

    /**
     * Adds every check box's name and ticks it, but does not relayout. actionPerformed wraps it
     * with the listener flag and calls updateLayout afterwards.
     */
    private void selectAll()
    {
        // find the View menu and select all names..
        JMenu j = (JMenu) currentFrame.getFlexMenuBar().getComponent(0);
        for( Component c : j.getMenuComponents() )
        {
            if( c instanceof JCheckBoxMenuItem )
            {
                JCheckBoxMenuItem jmi = (JCheckBoxMenuItem)c;
                addPanel(jmi.getName());
                jmi.setSelected(true);
            }
        }        
    }

  
    private JPanel getStatePanel()
    {
        JPanel tmp = new JPanel();
        // Stacks the sub-panels vertically, one per row.
        tmp.setLayout(new javax.swing.BoxLayout(tmp, javax.swing.BoxLayout.Y_AXIS));
        return tmp;
    }

    private void updateStatePanel()
    {
        // add panels which have enabled states..
        statePanel.removeAll();
        for (StatePanel p : allPanels)
        {
            if( activePanels.contains(p.getName()))
            {
                p.setVisible(true);
                statePanel.add(p);
            }
            else
            {
                p.setVisible(false);
            }
        }
        // This empty label is also counted by updateHeight, since that sums every component.
        statePanel.add(new JLabel(""));
    }
    
    /**
     * Sums preferred heights, then clamps the result. For example, a sum of 20 becomes minheight
     * 30. With maxheight 780 and a decoration height of 25, a sum of 900 becomes 755, while a sum
     * between 756 and 780 stays as it is.
     */
    private void updateHeight()
    {
        // find the combined height of all subpanels. Preferred size would be good, but it seems they don't know about their size.., so we add it up our self
        int h = 0;
        for( Component c : statePanel.getComponents() )
        {
            h += c.getPreferredSize().height;
        }
        // if below min or above max fix this!
        if( h<minheight) h=minheight;
        if( h>maxheight ) h=maxheight-currentFrame.getDefaultFrameDecorationHeight();
        height = h;
    }
    
    
    // *****************************  Interface methods   ***************************      

    @Override
    public void actionPerformed(ActionEvent e) 
    {
        String actionCommand = e.getActionCommand();
        if( "all".equals(actionCommand) )
        {
            // Same guard as in applySettingsToMenu, so ticking every box does not relayout once
            // per item.
            disableMenuItemListener = true;
            selectAll();
            disableMenuItemListener = false;
            updateLayout();
        }
        else if( "config".equals(actionCommand) ) configLayout();
        else if( "default".equals(actionCommand) ) applyDefaults();
        else if( "resize".equalsIgnoreCase(actionCommand) ) resizeFrame();
    }

    @Override
    public void itemStateChanged(ItemEvent ie) 
    {
        // Returns while this class is changing check boxes itself, so only user clicks edit the
        // list.
        if( disableMenuItemListener ) return;
        Object source = ie.getSource();
        if( source instanceof JCheckBoxMenuItem )
        {
            String name = ((JCheckBoxMenuItem)source).getName();
            boolean sel = ((JCheckBoxMenuItem)source).isSelected();
            // Toggles the panel named by the check box, then relayouts once.
            if( sel )   addPanel(name);
            else        removePanel(name);
            updateLayout();
        }
    }
    
    
    @Override
    public void quitSubclass() 
    {
        // Calls quitPanel on each panel and drops the list. Any Throwable thrown along the way is
        // swallowed, which leaves the remaining panels unquit.
        try 
        {
            // clean up all the panels
            for( StatePanel p : allPanels ) p.quitPanel();
            allPanels.clear();
            allPanels = null;
            finalize();
        } catch (Throwable ex) 
        {
        }
    }
    
    
    

    /**
     * convenience methods to load and save defaults
     */
    
    public static void loadGlobalDefaults(Map<String,String> dst)
    {
        // Copies only the keys in stateSettings, which is just "stpanels", from the global
        // "[statemonitor]" section into dst; storeGlobalDefaults copies the other way.
        Map<String,String> settings = GlobalSettings.getSection("[statemonitor]");
        MapUtils.copySettings(dst, settings, stateSettings);
    }

    public static void storeGlobalDefaults(Map<String,String> src)
    {
        Map<String,String> settings = GlobalSettings.getSection("[statemonitor]");
        MapUtils.copySettings(settings, src, stateSettings);
    }
    
    public static StateConfigPanel createConfigPanel()
    {
        // Fills the dialog from the global section rather than from a frame's own defaults.
        Map<String, String> settings = GlobalSettings.getSection("[statemonitor]");
        return createConfigPanel(settings);
    }
    
    public static StateConfigPanel createConfigPanel(Map<String,String> settings)
    {
        // The dialog is given every "name:title" pair of STPANELS_ALL and starts with its default
        // box cleared.
        StateConfigPanel cfg = new StateConfigPanel(STPANELS_ALL);
        cfg.setAsDefault(false);

        fillConfigPanel(settings, cfg);
        return cfg;
    }

    public static void applyConfigPanel(Map<String,String> def, StateConfigPanel cfg)
    {
        // Writes the dialog's current selection into the map under "stpanels", the key
        // fillConfigPanel reads.
        MapUtils.saveStringVector(def, "stpanels", cfg.getPanels());
    }
    
    public static void fillConfigPanel(Map<String,String> def, StateConfigPanel cfg)
    {        
        // Falls back to STPANELS_DEFAULT when the map has no usable "stpanels" value.
        java.util.List<String> panels = MapUtils.failSafeLoadStringVector(def, "stpanels",STPANELS_DEFAULT);
        cfg.setPanels(panels);
    }    
}
