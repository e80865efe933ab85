package cylavel.menubar;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Observable;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.WindowTypes;
import zennotra.tb2gui.components.FlexMenuBarBetty;

import cylavel.containers.WebConfigContentPane;

/**
 * JMenuBar for the SipConfig-Panel
 * 
 */
public class SipConfigMenuBar extends FlexMenuBarBetty<TeeBeeTwoDeviceDescriptor>  {
    private JMenu view;
    private JCheckBoxMenuItem expertMode;
    private WebConfigContentPane content;   

    /**
     * Constructor. Creates a new JMenuBar.
     *
     * @param   desc    the TeeBeeTwoDeviceDescriptor to get all needed informations
     * @param   winType the WindowType to mark the preferences for this kind of window
     * @param   content to set the expert menu item
     */
    public SipConfigMenuBar(TeeBeeTwoDeviceDescriptor desc, WindowTypes.WindowType winType, WebConfigContentPane content) {
        super(desc, winType);
        
        this.content = content;
        
        // create menu:

        // View
        this.view = new JMenu("View");
        this.view.setMnemonic(KeyEvent.VK_V);
        this.add(this.view);

        // The listener field is assigned by its initializer before this constructor body runs, so
        // it is already non-null when handed to the menu item.
        this.expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "rigcontrol");
        this.view.add(this.expertMode);       
    }

    /**
     * Constructor for debugging and tests.
     *
     * @param   address the device address
     * @param   device  the device
     * @param   window  the window
     * @param   content to set the expert menu item
     */
    public SipConfigMenuBar(String address, String device, int window, WebConfigContentPane content) {
        // Test constructor: builds the same View menu as the descriptor-based constructor, so keep
        // both in step when the menu changes.
        super(address, device, window);
        
        this.content = content;
        
        // create menu:
        
        // View
        this.view = new JMenu("View");
        this.view.setMnemonic(KeyEvent.VK_V);
        this.add(this.view);

        this.expertMode = FlexCCUtilities.createExpertMenuItem(menuListener, "rigcontrol");
        this.view.add(this.expertMode);       
    }
    
    // expert mode

    private void showExpertMode() {
        boolean expert = GlobalSettings.isExpertMode("config");
        FlexCCUtilities.showExpertModeIndicatorOnMenuBar(this, expert);
    }  
    
    // actions

    /**
     * Shows the expert mode indicator on the menu bar.
     */
    public final void createMenu() {
        // view - expert mode
        this.showExpertMode();          
    }

    /**
     * Update in GlobalSettings. Can be triggered by internal setExpertMode.
     * 
     * @param   o {@link Observable} precondition: != null
     * @param   arg {@link Object} is the introducing changes as string
     */
    @Override
    public void update(Observable o, Object arg) {           
        // update in GlobalSettings
        if ((o.equals(GlobalSettings.GLOBAL_SETTINGS_OBERVABLE)) && ((arg != null) && (arg instanceof String))) {
            // The update is forwarded only when it comes from the global settings observable and
            // carries a String; any other source or payload is ignored.
            this.applyGlobalSettingsUpdate((String) arg);           
        }
    }

    @Override
    public void applyGlobalSettingsUpdate(String msg) {
        // get updates        
        boolean expert = GlobalSettings.isExpertMode("config");
        boolean lexpert = GlobalSettings.isLocalExpertMode("config");

        // apply updates
        if (lexpert != this.expertMode.isSelected()) {
            // Syncing the check box only on a mismatch keeps a programmatic setSelected from
            // re-entering this path repeatedly and rebroadcasting to other windows.
            this.expertMode.setSelected(lexpert);
            
            // update menu accordingly all windows        
            super.applyGlobalSettingsUpdate(msg);          
        }
        // The indicator reads the global expert flag, while the check box mirrors the local flag;
        // the two may differ.
        this.showExpertMode();
        // The content pane is touched only on change, so repeated updates with the same global
        // value do not re-apply the expert view.
        if(expert != this.content.isExpert()){
            this.content.setExpert(expert);
        }
    }

    /*
     * ActionListeners, ItemListeners
     */ 
    private ActionListener menuListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            String action = e.getActionCommand();
            /*
             * set local parameter for expert mode
             */
            if (action.startsWith("expert")) {
                // Only action commands starting with "expert" are handled; the menu item's
                // selected state becomes the local expert flag for "config".
                GlobalSettings.setLocalExpertMode("config", expertMode.isSelected());
            }
        }

    }; // menuListener
    
} // class SipConfigMenuBar
