/*
 * Shows a wizard content pane in a scrollable internal frame and ties a File and View menu to it.
 * Property changes from both the wizard pane and the menu bar go through handlePropertyChanges,
 * which switches the save and help items on or off. Menu actions come back through
 * actionPerformed, which hands save and help requests to the wizard pane. Closing can be refused:
 * the frame is disposed only when the wizard pane's quit agrees. quitSubclass writes the wizard's
 * settings back to the "[rigcontrol]" global section they were loaded from.
 */
package wellerix.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.FlexMenuBarDefault;

import tsx.wizard.framework.panels.WizardContentPane;
import tsx.wizard.framework.panels.WizardGlassPane;
import tsx.wizard.framework.utility.WizardContentPaneCapable;

/**
 * Implements WizardContentPaneCapable so the wizard pane can install and read its glass pane
 * through this frame. The title and connected-icon hooks are left empty, so the default title is
 * just the frame type name.
 */
public class GarviRaInternalFrame extends SIPInternalFrame   implements WizardContentPaneCapable {

    /**
     * The define TYPE, use by this frame for fast lookup of frame types .
     */
    public static final String TYPE = "calibwiz";
    /**
     * The DEFAULT WIDTH of the frame.
     */
    public static final int DEFAULT_WIDTH = 990;
    /**
     * The DEFAULT HEIGHT of the frame.
     */
    public static final int DEFAULT_HEIGHT = 670;
    /**
     * Used as the action command of the Settings menu built by createMenuSettings.
     */
    public static final String ACTION_UPDATE_SELECTION = "updateSelection";
    
    /**
     * Created in createContentPane. close and the move listener check it for null, while the menu
     * handlers and quitSubclass use it directly.
     */
    private WizardContentPane wizContentPane;
    
    /**
     * Both save items start disabled and are enabled together by an "enableItems" property change.
     * Their action commands both start with "Save", which is how actionPerformed routes them to
     * the wizard.
     */
    private JMenuItem saveMenuItem;
    private JMenuItem saveAsMenuItem;
    /**
     * Mirrors whether the wizard shows its help. It starts selected but disabled until a
     * "helpAvailable" or "enableItems" change enables it.
     */
    private JCheckBoxMenuItem showHelpCheckBoxItem;
    
    private ButtonGroup bgSpcModel;
    
    /**
     * Construct a calibration wizard frame.
     * 
     * @param def The source for this frame.
     */
    public GarviRaInternalFrame(TB2FrameDefinition def) {

        super(def);
        // Closing is left to the listener below, so close() can keep the frame open when the
        // wizard's quit returns false.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
        this.addInternalFrameListener(
            new InternalFrameAdapter() {

                @Override
                public void internalFrameClosing(final InternalFrameEvent e) {
                    // When window closes check if it is saved?
                    
                    close();
                }
                    
            });
        
        // After each move of the frame, flushes the toolkit's pending drawing for the wizard pane.
        this.addComponentListener(new ComponentAdapter(){

            @Override
            public void componentMoved(ComponentEvent ce) {
                if(wizContentPane!=null)
                    wizContentPane.getToolkit().sync();
            }
            
        });
    }

    /**
     * Returns without disposing when the wizard pane vetoes the quit. The isClosed check keeps
     * dispose from running on a frame that is already closed.
     */
    private void close() {
        if(wizContentPane!=null && !wizContentPane.quit()){
            return; 
        } 
        
        if(!this.isClosed)
            dispose();
    }    
    
    @Override
    protected void initComponents() {
        setContentPane(createContentPane());
    }

    protected JScrollPane createContentPane() {
        JScrollPane tmp = new JScrollPane();
        wizContentPane = new WizardContentPane(this, 1000);
        wizContentPane.setStateUpdate(su);
        // Seeds the wizard with the "[rigcontrol]" section; updateGarviRaPanelsSaveInfo writes the
        // wizard's settings back to the same section.
        wizContentPane.setLoaded3FlexSettingsData(GlobalSettings.getSection("[rigcontrol]"));

        // The wizard's events share the menu bar's handler, so both sources can drive the same
        // menu state.
        wizContentPane.addPropertyChangeListener(
            new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {

                    handlePropertyChanges(evt);
                }
            });

        tmp.setViewportView( wizContentPane);
        
        return tmp;
    }

    /**
     * Creates the menu bar of this frame.
     * 
     * @return a menuBar with File and View menus
     */
    @Override
    protected FlexMenuBar createMenuBar() {

        final FlexMenuBar menuBar = new FlexMenuBarDefault<>(su.getCodebase(), 6);
        menuBar.addPropertyChangeListener(
            new PropertyChangeListener() {

                @Override
                public void propertyChange(final PropertyChangeEvent evt) {

                    handlePropertyChanges(evt);
                }
            });
        menuBar.createFileMenu();
        saveMenuItem = new JMenuItem("Save");
        saveMenuItem.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save.png")));
        saveMenuItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save.png")));
        saveMenuItem.setMnemonic(KeyEvent.VK_S);
        saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        // "Save" and "Save as" both pass the startsWith("Save") test in actionPerformed, and the
        // full command is forwarded so handleSave can tell them apart.
        saveMenuItem.setActionCommand("Save");
        saveMenuItem.addActionListener(this);
        saveMenuItem.setEnabled(false);

        // Save As menu item
        saveAsMenuItem = new JMenuItem("Save as...");
        saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save-as.png")));
        saveAsMenuItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-save-as.png")));
        saveAsMenuItem.setMnemonic(KeyEvent.VK_S);
        // Shares the S mnemonic with Save and differs in its accelerator only by the Shift key.
        saveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
        saveAsMenuItem.setActionCommand("Save as");
        saveAsMenuItem.addActionListener(this);
        saveAsMenuItem.setEnabled(false);

        JMenu viewMenu = new JMenu("View");
        showHelpCheckBoxItem = new JCheckBoxMenuItem("Show help");
        showHelpCheckBoxItem.setSelected(true);
        showHelpCheckBoxItem.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/hideHelp4.png")));
        showHelpCheckBoxItem.setDisabledIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/hideHelp4.png")));
        showHelpCheckBoxItem.setMnemonic(KeyEvent.VK_H);
        showHelpCheckBoxItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));
        showHelpCheckBoxItem.addActionListener(this);
        // Stays disabled until the wizard reports that help is available.
        showHelpCheckBoxItem.setEnabled(false);
        viewMenu.add(showHelpCheckBoxItem);

        // Add all this to the menu
        menuBar.clearFileMenu();
        menuBar.addItemToFileMenu(saveMenuItem);
        menuBar.addItemToFileMenu(saveAsMenuItem);
        menuBar.add(viewMenu);

        // and if possible a toolbar
        JToolBar toolbar = menuBar.getToolBar();

        if (toolbar != null) {
            menuBar.add(toolbar);
        }

        return menuBar;
    }

    /**
     * Creates settings menu
     *
     * @return settings menu
     */
    private JMenu createMenuSettings() {
        JMenu result = new JMenu("Settings");
        result.setMnemonic(KeyEvent.VK_S);
        result.setActionCommand(ACTION_UPDATE_SELECTION);
        
        // SPC Model Submenu
        result.add(createSubMenuSpcModel());
        
        return result;
    }
    
    /**
     * Creates SPC Model sub menu of the settings menu.
     * 
     * @return SPC Model sub menu.
     */
    private JMenu createSubMenuSpcModel(){
        JMenu result = new JMenu("SPC Model");
        result.setMnemonic(KeyEvent.VK_M);
        
        JCheckBoxMenuItem itemSpc5000 = new JCheckBoxMenuItem("SPC-5000");
        itemSpc5000.setActionCommand("SPC-5000");
        itemSpc5000.addActionListener(this);
        
        JCheckBoxMenuItem itemSpc7000 = new JCheckBoxMenuItem("SPC-7000");
        itemSpc7000.setActionCommand("SPC-7000");
        itemSpc7000.addActionListener(this);
        
        result.add(itemSpc5000);
        result.add(itemSpc7000);
        
        bgSpcModel.add(itemSpc5000);
        bgSpcModel.add(itemSpc7000);
        
        return result;
    }

    @Override
    public int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    public void updateSaveInfo() {
        
    }

    @Override
    public String getFrameTypeName() {
        return "Calibration Wizard";
    }

    @Override
    protected void handlePropertyChanges(final PropertyChangeEvent evt) {

        if ( evt.getPropertyName().contains("open")) {
            fireOpenWindow(evt.getPropertyName(), "");
        }
        
        // "Hide help" and "Show help" only echo the wizard's help state into the checkbox without
        // calling back into the wizard. "helpAvailable" and "enableItems" must carry a Boolean new
        // value, because the cast unboxes it. A name containing "open" is also passed to
        // fireOpenWindow before these checks, so one event can match both.
        if ( evt.getPropertyName().equalsIgnoreCase("Hide help")) {
            showHelpCheckBoxItem.setSelected(false);
        }
        else if ( evt.getPropertyName().equalsIgnoreCase("Show help")) {
            showHelpCheckBoxItem.setSelected(true);
        }
        else if(evt.getPropertyName().equalsIgnoreCase("helpAvailable")){
            showHelpCheckBoxItem.setEnabled((boolean)evt.getNewValue());
        }
        else if(evt.getPropertyName().equalsIgnoreCase("enableItems")){
            saveMenuItem.setEnabled((boolean)evt.getNewValue());
            saveAsMenuItem.setEnabled((boolean)evt.getNewValue());
            showHelpCheckBoxItem.setEnabled((boolean)evt.getNewValue());
        }
        else if("SPC-Model".equalsIgnoreCase(evt.getPropertyName())){
        }
        
        // Focus goes back to the frame after every property change, whichever branch ran.
        requestFocusInWindow();
    }
    
    private void updateGarviRaPanelsSaveInfo(){
        // Builds a new definition from the device, clears its window defaults, refills them from
        // the wizard's settings to save and stores them in the "[rigcontrol]" section they were
        // loaded from.
        TB2FrameDefinition def = new TB2FrameDefinition(sipInfo.device);
        // The window defaults are cleared first, so only the settings the wizard returns now are
        // stored.
        def.windefaults.clear();
        
        // update for tab panels
        def.windefaults.putAll(wizContentPane.get3FlexSettingsDataToSave());
        GlobalSettings.setSection("[rigcontrol]", def.windefaults);
    }
    
    /**
     * Updates the given button group to the toggle where the {@code text} parameter points at.
     * 
     * @param bg Button group of all menu items.
     * @param text Indicator at which toggle should be points, all others will be deselected.
     */
    private void updateMenuItems(ButtonGroup bg, String text){
        // Selects every button whose action command occurs inside text and deselects the rest. For
        // example, with text "SPC-7000 chosen", the SPC-7000 item is selected and SPC-5000 is
        // deselected. If text contains no command, all buttons end up deselected.
        Enumeration<AbstractButton> btns = bg.getElements();
        
        while(btns.hasMoreElements()){
            AbstractButton ab = btns.nextElement();
            if(text.contains(ab.getActionCommand())){
                ab.setSelected(true);
            }
            else{
                ab.setSelected(false);
            }
        }
    }
    
    @Override
    protected void quitSubclass() {
        
        try {
            // Settings are saved before rejectable close is turned off. A throwable at any step is
            // printed and not rethrown, so the steps after it are skipped.
            updateGarviRaPanelsSaveInfo();
            wizContentPane.setRejectableClose(false);
            finalize();
        } catch (Throwable ex) {
            System.err.println("quitSubclass of wizard : ");
            ex.printStackTrace();
        }
    }
    
    /**
     * Not used by this frame.
     * @param def The frame definition.
     */
    @Override
    public void applyConfiguration(TB2FrameDefinition def) {

    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The checkbox has no explicit action command, so Swing reports its text "Show help" here.
        if (e.getActionCommand().startsWith("Save")) {
            wizContentPane.handleSave(e.getActionCommand());
        }
        else if (e.getActionCommand().equalsIgnoreCase("Show help")) {
            // Swing has already toggled the checkbox when this fires, so isSelected gives the new
            // state. The setSelected calls reapply that state before the wizard is told to show or
            // hide its help.
            if (showHelpCheckBoxItem.isSelected()) {
                showHelpCheckBoxItem.setSelected(true);
                wizContentPane.showHelp(true);
            }
            else {
                showHelpCheckBoxItem.setSelected(false);
                wizContentPane.hideHelp(true);
            }
        }
    }
    
    @Override
    public void updateFrameTitle(String title) {
        
    }

    @Override
    public void setDefaultFrameTitle() {
        
    }

    @Override
    public String getDefaultFrameTitle() {
        // This is the frame type name, "Calibration Wizard".
        return getFrameTypeName();
    }

    @Override
    public void updateConnectedIcon(boolean connected) {
        
    }

    @Override
    public void setWizGlassPane(WizardGlassPane glassPane) {
        super.setGlassPane(glassPane);
    }

    @Override
    public WizardGlassPane getWizGlassPane() {
        // Returns null while the glass pane is not a WizardGlassPane, for instance before
        // setWizGlassPane has been called.
        if(getGlassPane()!=null && getGlassPane() instanceof WizardGlassPane)
            return (WizardGlassPane) getGlassPane();
        return null;
    }
}
