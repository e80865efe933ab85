/*
 * Holds shared GUI constants (tab names, icons, persisted setting keys and action strings) plus
 * the builder for the ordered list of panels. getPanelGroupList assembles that list on each call
 * from the current expert and developer modes in GlobalSettings. isViewElement checks names
 * against a freshly built list, so both answers follow mode changes. The icons are read from the
 * classpath when the class is first initialised.
 */
package tsx.gui.defaults;

import com.j3d.gui.image.OverlayIcon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import zennotra.tb2basics.GlobalSettings;

public final class TsxGUIDefaults {
    
    // tab names
    public static final String TAB_SHOOT="Shoot";
    public static final String TAB_PREP="Prep";
    public static final String TAB_OFFSET="Offset";
    public static final String TAB_FLATNESS="Flatness";
    public static final String TAB_TRACKING="Tracking";
    public static final String TAB_LENS_MATCHING="Lens Matching";
    public static final String TAB_LENS_METADATA="Lens Metadata";
    public static final String TAB_MATCHING="Matching";
    public static final String TAB_LUTUPLOAD="LUT Transfer";
    public static final String TAB_SPCDUMP="SPC Dump";
    public static final String TAB_DEVICE_COPY="Device Copy";
    public static final String TAB_CONFIG="Configuration";
    public static final String TAB_LOG="Log";
    public static final String TAB_TARGET = "Target";
    
    /**
     * Same string as TAB_SHOOT, which getPanelGroupList adds in every mode.
     */
    public static final String TAB_DEFAULT=TAB_SHOOT;    
    /**
     * Prefix for entries that head a group in the panel list; the group title follows it, and the
     * developer group uses the bare prefix. These entries are ordinary PanelDefs, so isViewElement
     * also accepts them.
     */
    public static final String TAB_SEPARATOR="sep_";
    
    // various widely used icons
    public static final ImageIcon EXPERT_ICON = new ImageIcon(TsxGUIDefaults.class.getResource("/zennotra/tb2gui/icons/expert.png"));
    /**
     * Each icon is loaded from the classpath when the class initialises, so these image paths must
     * be present among the packaged resources.
     */
    public static final ImageIcon DEVELOPER_ICON = new ImageIcon(TsxGUIDefaults.class.getResource("/zennotra/tb2gui/icons/developer.png"));
    public static final ImageIcon MANUFACTURING_ICON = new ImageIcon(TsxGUIDefaults.class.getResource("/zennotra/tb2gui/icons/manufacturing.png"));
    public static final ImageIcon HELP_ICON = new ImageIcon(TsxGUIDefaults.class.getResource("/zennotra/tb2gui/icons/helpIcon.png"));
    // top level actions
    public static final ImageIcon RIG_GET_ICON_RAW = new ImageIcon(TsxGUIDefaults.class.getResource("/tsx/gui/icons/rig_get.png"));
    public static final ImageIcon RIG_SET_ICON_RAW = new ImageIcon(TsxGUIDefaults.class.getResource("/tsx/gui/icons/rig_set.png"));    
    /**
     * Combines the raw get icon with EXPERT_ICON through OverlayIcon; the set icon below reuses
     * the raw image object unchanged.
     */
    public static final ImageIcon RIG_GET_ICON = OverlayIcon.createIcon(RIG_GET_ICON_RAW,EXPERT_ICON);
    public static final ImageIcon RIG_SET_ICON = RIG_SET_ICON_RAW;
    
    

    /****************************************************************************
     * Definition and lists of panels
     ****************************************************************************/
    
    /** defines a panel */
    public static class PanelDef {
        /**
         * Compared with equals in isViewElement; separator entries store the prefix plus the group
         * title here.
         */
        public final String name;
        /** if true, the panel is only shown if expert mode is on */
        public final boolean expert;
        /** if true, the panel is only shown if developer mode is on */
        public final boolean developer;

        /**
         * getPanelGroupList sets these flags to match the mode check that let the entry into the
         * list.
         */
        public PanelDef(String name, boolean expert, boolean developer) {
            this.name=name;
            this.expert=expert;
            this.developer=developer;
        }
    }
    

    /**
     * Adds an entry with neither flag set.
     */
    public static void addPanel(List<PanelDef> l, String name) {
        l.add(new PanelDef(name,false,false));
    }
    public static void addPanel(List<PanelDef> l, String name, boolean expert,boolean developer) {
        l.add(new PanelDef(name,expert,developer));
    }
    

    /**
     * GLOBAL ---------- Returns the definition for the panel groups 
     * @return list of known panel groups
     */
    public static List<PanelDef> getPanelGroupList() {

        // A new list on each call, so callers may change it without affecting later calls.
        List<PanelDef> l = new ArrayList<PanelDef>();
        
        // motor control panels
        addPanel(l,TAB_SEPARATOR+"Motor Control");
        addPanel(l,TAB_SHOOT);    
        addPanel(l,TAB_PREP);
        if (GlobalSettings.isExpertMode("rigcontrol"))  addPanel(l,TAB_OFFSET,true,false);
        
        addPanel(l,TAB_SEPARATOR+"Calibration");
        addPanel(l,TAB_LENS_MATCHING);
        addPanel(l,TAB_TRACKING);
        addPanel(l,TAB_FLATNESS);
        addPanel(l,TAB_LENS_METADATA);
        
        addPanel(l,TAB_SEPARATOR+"Configuration");
        addPanel(l,TAB_CONFIG);
        if (GlobalSettings.isExpertMode("rigcontrol")) addPanel(l,TAB_DEVICE_COPY,true,false);
        
        // expert panels
        if (GlobalSettings.isExpertMode("rigcontrol")) {
            addPanel(l,TAB_SEPARATOR+"Expert");
            addPanel(l,TAB_LOG,true,false);
        }
        
        // developer panels
        if (GlobalSettings.isDeveloperMode()) {
            // Unlike the other headings this separator has no title, so its name is exactly
            // "sep_".
            addPanel(l,TAB_SEPARATOR);
            addPanel(l,TAB_SPCDUMP,false,true);
            addPanel(l,TAB_LUTUPLOAD,false,true);
            addPanel(l,TAB_TARGET,false,true);
        }
        
        // With both modes off the list has 10 entries: three headings, Shoot, Prep, the four
        // calibration tabs and Configuration. Expert mode adds Offset, Device Copy, the Expert
        // heading and Log (14 entries), and developer mode adds a bare separator and three tabs.
        return l;
    }
    
    /**
     * GLOBAL ----
     * Checks whether the given name is one of the known views 
     */
    public static boolean isViewElement(String element) {
        // Builds the full list again on every call, so the answer depends on the current modes:
        // "Log" is found only in expert mode, and "Matching" is never found because TAB_MATCHING
        // is not added.
        for (PanelDef pdef:getPanelGroupList()) {
            if (pdef.name.equals(element)) return true;
        }            
        return false;
    }
    
    
    
    
    /**
     * GLOBAL ---------
     * Get the list of settings to store/load from file
     */
    public static final String[] rigSettings = new String[] {
        "hpmode",
        "rigtab",
        "motorctrl",
        
        // backlash mode on 
        "backlashMode",
        "backlashValue",
        "backoffMode",
        "backoffValue",
        
        // interpolation modes
        "interpolateLinear",
        "extrapolateEnds", 
        
        "showTweak",
        "showBackup",
        
        "spcVersion",
        "minInterOcularMode","maxInterOcularMode",
        "tweakReserve",
        
        "enableLUTOptimization",
        "iaxmode",
    };

    
    
    
    /*****************************************************************************
     * ACTIONS
     *****************************************************************************/
    
    public static final String ACTION_SAVE_ACTUAL_STATUS = "Remember Settings";
    
    /**
     * None of these identifiers equals a tab name, so isViewElement returns false for them.
     */
    public static final String ACTION_REGVIEWER="regviewer";
    public static final String ACTION_ZOOMMEASURE="zoommeasure";
    public static final String ACTION_MARKEREDITOR="markereditor";
    public static final String ACTION_METAVIEWER="metaviewer";
    public static final String ACTION_DEVICECHAIN="devicechain";
    public static final String ACTION_MRCUEDITOR="mrcueditor";
    public static final String ACTION_MOTORVIEWER="motorviewer";
    public static final String ACTION_SHOOTPANEL="shootpanel";
    public static final String ACTION_CHAINSTATE="chainstate";
    public static final String ACTION_CHAINREPAIR="chainrepair";
    public static final String ACTION_VIEW_HELP="showhelp";
    
    //File menu strings
    public static final String ACTION_LOAD_RECENT_PRESET = "Load Recent";
    public static final String ACTION_STORE_STATUS_TO_FILE = "Save";
    public static final String ACTION_STORE_STATUS_TO_FILE_AS = "Save As";
    public static final String ACTION_LOAD_STATUS_FROM_FILE = "Load";
    public static final String ACTION_TOGGLE_L1LOGGING = "Log Comms";
    
    // buttons on the motion panel
    public static final String ACTION_SHOW_ANALOG_CALIB = "AnalogCalib";
    
    
}
