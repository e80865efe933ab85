/*
 * Builds a menu bar with File and View menus for an AutoBadEditor panel and turns menu clicks into
 * either property-change events or direct calls on that editor. Every item shares one
 * ActionListener, which routes by action command in handleActions: Save, Load and Remember
 * Settings fire property changes for outside listeners, while the view toggles, refresh period and
 * expert switch call the editor. Public setters and getters let other code mirror editor state
 * into the check boxes without firing actions. Global settings messages arrive through update and
 * keep the expert check box and its indicator in step.
 */
package zennotra.tb2gui.components;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;

/**
 *
 * The menu and tool bar for the threshold editor
 * 
 */
public class ThresholdEditorMenuBar extends FlexMenuBarBetty<TeeBeeTwoDeviceDescriptor> {

    /**
     * These strings serve both as action commands and as the property names fired by
     * handleActions, so a listener identifies Save, Load or Remember Settings by comparing the
     * event's property name against them.
     */
    public static final String COMMAND_SAVE = "Save";
    public static final String COMMAND_LOAD = "Load";
    public static final String COMMAND_REMEMBER_SETTINGS = "Remember Settings";
    
    private static final String COMMAND_SHOW_BAR_GRAPHS = "Show Graphs";
    private static final String COMMAND_SHOW_BAR_CHARTS = "Show Charts";
    private static final String COMMAND_SHOW_CHART_RANGE = "Show Chart Range";
    private static final String COMMAND_AUTOSCALE_CHART_RANGE = "Autoscale Chart Range";
    private static final String COMMAND_CHANGE_REFRESHRATE = "Change Chart Refresh Period";
    
    private JMenuItem saveMenuItem, loadMenuItem;
    
    private JCheckBoxMenuItem autoscaleChartRange;
    private JCheckBoxMenuItem showChartRange;
    private JCheckBoxMenuItem showBarCharts;
    private JCheckBoxMenuItem showBarGraphs;
    
    private JCheckBoxMenuItem half;
    private JCheckBoxMenuItem one;
    private JCheckBoxMenuItem two;
    private JCheckBoxMenuItem five;
    
    private JCheckBoxMenuItem expertMode;

    private AutoBadEditor abe;
    
    /**
     * Single listener shared by every item; it only forwards to handleActions, so the action
     * command string is the only thing that tells the items apart.
     */
    private ActionListener menuListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            handleActions(e);
        }
        
    };
    
    /**
     * The editor is stored before the menu is built and can be swapped later with setMainPanel;
     * the actions that call the editor need it to be non-null.
     */
    public ThresholdEditorMenuBar(String codebase, AutoBadEditor abe, int type) { 
        super(codebase, "sip", type);
        this.abe = abe;
        createMenuBar();
    }

    public ThresholdEditorMenuBar( TeeBeeTwoDeviceDescriptor descriptor, AutoBadEditor abe, int type, WindowTypes.WindowType winType) { 
        super(descriptor, winType, type);
        this.abe = abe;
        createMenuBar();
    }

    private void addPropertyChangeListenerToMainPanel() {
        if (abe != null) {
            abe.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    handlePropertyChanges(evt);
                }

            });
        }
    }
    private void createMenuBar() {
        createFileMenu();
        saveMenuItem = new JMenuItem(COMMAND_SAVE);
        saveMenuItem.setMnemonic(KeyEvent.VK_S);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
                
        saveMenuItem.setActionCommand(COMMAND_SAVE);
        saveMenuItem.addActionListener(menuListener);

        loadMenuItem = new JMenuItem(COMMAND_LOAD);
        loadMenuItem.setMnemonic(KeyEvent.VK_L);
        // Load is bound to Ctrl+O even though its mnemonic is L.
        loadMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        loadMenuItem.setActionCommand(COMMAND_LOAD);
        loadMenuItem.addActionListener(menuListener);

        clearFileMenu();
        addItemToFileMenu(saveMenuItem);
        addItemToFileMenu(loadMenuItem);
         
        JMenu viewMenu = new JMenu("View");
        // Graphs and charts start selected, while chart range and autoscale start unselected.
        showBarGraphs = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_BAR_GRAPHS, COMMAND_SHOW_BAR_GRAPHS, null, null, menuListener);
        showBarGraphs.setSelected(true);
        viewMenu.add(showBarGraphs);
        
        showBarCharts = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_BAR_CHARTS, COMMAND_SHOW_BAR_CHARTS, null, null, menuListener);
        showBarCharts.setSelected(true);
        viewMenu.add(showBarCharts);
        
        viewMenu.addSeparator();
        
        showChartRange = FlexCCUtilities.createCheckBoxMenu(COMMAND_SHOW_CHART_RANGE, COMMAND_SHOW_CHART_RANGE, null, null, menuListener);
        showChartRange.setSelected(false);
        
        autoscaleChartRange = FlexCCUtilities.createCheckBoxMenu(COMMAND_AUTOSCALE_CHART_RANGE, COMMAND_AUTOSCALE_CHART_RANGE, null, null, menuListener);

        JMenu changeRefreshrate = new JMenu(COMMAND_CHANGE_REFRESHRATE);
        // The third argument carries the period in milliseconds; handleActions expects these items
        // to deliver a command of the form name#milliseconds and passes the number to the editor.
        half = FlexCCUtilities.createCheckBoxMenu("0.5 sec", COMMAND_CHANGE_REFRESHRATE, "500", null, menuListener);
        half.setSelected(true);
        half.setToolTipText("The value update period is set to half a second");
        one = FlexCCUtilities.createCheckBoxMenu("1 sec", COMMAND_CHANGE_REFRESHRATE, "1000", null, menuListener);
        one.setToolTipText("The value update period is set to one second");
        two = FlexCCUtilities.createCheckBoxMenu("2 sec", COMMAND_CHANGE_REFRESHRATE, "2000", null, menuListener);
        two.setToolTipText("The values update period is set to two seconds");
        five = FlexCCUtilities.createCheckBoxMenu("5 sec", COMMAND_CHANGE_REFRESHRATE, "5000", null, menuListener);
        five.setToolTipText("The value update period is set to five seconds");
        
        // The group makes the four periods mutually exclusive, so selecting one, through the menu
        // or setBarChartRefreshRate, deselects the others; the order they are added in does not
        // matter.
        ButtonGroup group = new ButtonGroup();
        group.add(half);
        group.add(one);
        group.add(five);
        group.add(two);

        changeRefreshrate.add(half);
        changeRefreshrate.add(one);
        changeRefreshrate.add(two);
        changeRefreshrate.add(five);

        viewMenu.add(showChartRange);
        viewMenu.add(autoscaleChartRange);
        viewMenu.add(changeRefreshrate);

        // Remember Settings is added only when the type passed to the constructor is not -1, and
        // clicking it only fires a property change.
        if (getType() != -1) {
            viewMenu.addSeparator();
            viewMenu.add(FlexCCUtilities.createMenu(COMMAND_REMEMBER_SETTINGS, COMMAND_REMEMBER_SETTINGS, null, null, menuListener));
        }
        
        expertMode =  FlexCCUtilities.createExpertMenuItem(menuListener, "threshold");
        viewMenu.add(expertMode);
        
        add(viewMenu);
       
        // The tool bar is appended to the menu bar only when the superclass supplies one.
        JToolBar toolbar = getToolBar();
        if (toolbar != null) {
            add(toolbar);
        }
        // Draws the expert-mode indicator once from the current global setting, so the bar is
        // correct before any settings message arrives.
        showExpertMode();
       
    }

    private void showExpertMode() {
        boolean lexpert = GlobalSettings.isExpertMode("threshold");
        FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, lexpert);
    }
    private void handlePropertyChanges(PropertyChangeEvent evt) {
    }

    /**
     * Save and Load must match exactly, ignoring case, while the remaining commands match by
     * prefix. Property changes go from false to true, so they are never dropped as equal values
     * and fire on every click. Commands that reach the editor dereference abe, so it must be set
     * before those items are used.
     */
    private void handleActions(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase(COMMAND_SAVE)) {
            firePropertyChange(COMMAND_SAVE, false, true);
        } else if (e.getActionCommand().equalsIgnoreCase(COMMAND_LOAD)) {
            firePropertyChange(COMMAND_LOAD, false, true);
        } else if (e.getActionCommand().startsWith("expert")) {
            abe.switchExpertMode(expertMode.isSelected());
            abe.applyExpertMode();
            
        }else if (e.getActionCommand().startsWith(COMMAND_CHANGE_REFRESHRATE)) {
           // For example, "Change Chart Refresh Period#2000" splits into two parts and sets a 2000
           // ms period; a command without exactly one '#' or with a non-numeric tail is ignored.
           String s [] = e.getActionCommand().split("#");
           if (s.length == 2) {
                try {
                    int rate = Integer.parseInt(s[1]);
                    
                    abe.setBarChartRefreshRate(rate);
                    
                } catch (NumberFormatException ex) {
                    
                }
            }

        }else if (e.getActionCommand().startsWith(COMMAND_SHOW_CHART_RANGE)) {
            // The check box has already been toggled by Swing when its action fires, so its
            // selected state is the new value.
            abe.setShowChartRange(showChartRange.isSelected());
        }else if (e.getActionCommand().startsWith(COMMAND_AUTOSCALE_CHART_RANGE)) {
            
            abe.setBarChartAutoScale(autoscaleChartRange.isSelected());
        } else if (e.getActionCommand().startsWith(COMMAND_SHOW_BAR_GRAPHS)) {
            
            abe.showBarGraphs(showBarGraphs.isSelected());
        } else if (e.getActionCommand().startsWith(COMMAND_SHOW_BAR_CHARTS)) {
            
            abe.showBarCharts(showBarCharts.isSelected());
        }else if (e.getActionCommand().startsWith(COMMAND_REMEMBER_SETTINGS)) {
               firePropertyChange(COMMAND_REMEMBER_SETTINGS, false, true);
        }
    }

    @Override
    public void applyGlobalSettingsUpdate(String msg) {
         // Only messages ending in "threshold" or "global" are handled. The check box and the
         // superclass update change only when the local expert setting differs from what is shown,
         // but the indicator is redrawn on every matching message.
         if ( (msg.endsWith("threshold")) || (msg.endsWith("global")) )  {
             boolean lexpert = GlobalSettings.isLocalExpertMode("threshold");
             if (lexpert != this.expertMode.isSelected()) {

                 expertMode.setSelected(lexpert);

                 super.applyGlobalSettingsUpdate(msg);


             }
             showExpertMode();
         }
    }
    
    @Override
    public void update(Observable o, Object arg) {
        
         // Only messages from the global settings observable are considered, and only String
         // arguments are applied; in developer mode every message from that observable is printed,
         // including non-string ones.
         if (o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) {

            if (arg != null && arg instanceof String) {
                applyGlobalSettingsUpdate((String)arg);
            }


            if (GlobalSettings.isDeveloperMode()) {
                System.out.println("GLOBAL_SETTINGS_OBERVABLE -> ThresholdEditorMenubar received: " + arg +"\n");
            }

        }
    }

    /**
     * @param abe the abe to set
     */
    public void setMainPanel(AutoBadEditor abe) {
        this.abe = abe;
    }
    
    /**
     * Setting selection on a JCheckBoxMenuItem fires no ActionEvent, so these setters change what
     * the menu shows without calling the editor.
     */
    public void setShowBarGraphs(boolean selected) {
        showBarGraphs.setSelected(selected);
    }
    
    public void setShowBarCharts(boolean selected) {
        showBarCharts.setSelected(selected);
    }
    
    public void setShowChartRange(boolean selected) {
        showChartRange.setSelected(selected);
    }
    
    public void setAutoScaleChartRange(boolean selected) {
        autoscaleChartRange.setSelected(selected);
    }
    
    public void setBarChartRefreshRate(int period) {
        // Only 500, 1000, 2000 and 5000 select an item; any other period, say 750, leaves the
        // current selection unchanged.
        if (period == 500) {
            half.setSelected(true);
        } else if (period == 1000) {
            one.setSelected(true);
        } else if (period == 2000) {
            two.setSelected(true);
        } else if (period == 5000) {
            five.setSelected(true);
        }
    }
    
    public boolean isShowBarGraphsSelected() {
        return showBarGraphs.isSelected();
    }
    
    public boolean isShowBarChartsSelected() {
        return showBarCharts.isSelected();
    }
    
    public boolean isShowChartRangeSelected() {
        return showChartRange.isSelected();
    }
    
    public boolean isAutoScaleChartRangeSelected() {
        return autoscaleChartRange.isSelected();
    }

    public int getBarChartRefreshRate() {
        // The period comes from the editor rather than from the radio items, so this needs abe to
        // be set and returns the editor's value even if the menu shows something else.
        return abe.getBarChartRefreshrate();
    }
}
