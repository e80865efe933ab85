package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.GlobalSettings;

import tsx.gui.app.PrestonAdvancedPanel;
import tsx.gui.app.RigControlMenuBar;
import tsx.gui.defaults.TsxGUIDefaults;

/**
 * Internal frame hosting the rig control panel.
 */
public class TsxTB2Frame extends SIPInternalFrame
{
// our type string 
public static final String TYPE = "rigcontrol";

public static final int DEFAULT_WIDTH = 850;
public static final int DEFAULT_HEIGHT = 680;

// the central panel
private PrestonAdvancedPanel pcp;

// menu bar

private RigControlMenuBar rigMenuBar;


/**
 * Create the frame from the given definition.
 */
public TsxTB2Frame(TB2FrameDefinition def)
    {
    super(def);
    }



/**
 *  Create all child components.
 */
@Override
protected void initComponents()
    {
    // createMenuBar uses pcp, so this content pane must be built before the superclass asks for
    // the menu bar.
    setContentPane(createContentPane());
    }





/**
 * Create a rigcontrol content pane
 */
private Container createContentPane()
    {
    // create the main rig control panel

    pcp = new PrestonAdvancedPanel(
                getIP(), su);
    pcp.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt)
                    {
                    handlePropertyChanges(evt);
                    }
    });
    // Events from both the panel and its info object are passed through the same handler, so
    // either can ask to open a window.
    pcp.getTsxInfo().addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt)
                    {
                    handlePropertyChanges(evt);
      }
    });

    Map<String, String> settings = sipInfo.windefaults;
    // Window defaults from the definition are applied as soon as the panel exists.
    pcp.applyDefaultConfiguration(settings);

    return pcp;
    }

/**
 * Create a menubar specific to this frame
 */
@Override
protected RigControlMenuBar createMenuBar()
    {
    // Needs pcp already set by createContentPane, otherwise the menu bar is bound to null.
    rigMenuBar = new RigControlMenuBar(su.getCodebase(), pcp, 3);
    rigMenuBar.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt)
                    {
                    handlePropertyChanges(evt);
                    }
            });

    // sync
    rigMenuBar.observeGlobalSettings();


    return rigMenuBar;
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
    // The panel writes its current settings back into the window defaults for saving.
    pcp.getDefaultConfiguration(sipInfo.windefaults);
    }

/**
 * Return the frame type name
 */
@Override
public String getFrameTypeName()
    {
    return "Rig Control";
    }

/**
 * Handle property changes and pass some on
 */
@Override
protected void handlePropertyChanges(PropertyChangeEvent evt)
    {

    // we open a frame ?    

    if (evt.getPropertyName().startsWith("open"))
        fireOpenWindow(evt.getPropertyName(), "");
    }

/**
 * Quit this frame and release its panel
 */
@Override
protected void quitSubclass()
    {
    try
        {

        // stop observing

        rigMenuBar.stopObservingGlobalSettings();

        // clean up the listeners

        pcp.quit();
        // After quit, getMainPanel returns null and applyConfiguration would throw.
        pcp = null;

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
 * @param tbdef the tb2 definition used
 */
@Override
public void applyConfiguration(TB2FrameDefinition tbdef)
    {
    pcp.applyDefaultConfiguration(tbdef.windefaults);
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
 * Perform actions for the menubar when requested
 */
@Override
public void actionPerformed(ActionEvent e)
    {
    // No action command is handled; events are only printed.
    e.getActionCommand();

    System.out.println("action source = " + e.getSource());
    }


// ------------------------------------------------------
// Public methods: loading defaults 
// ------------------------------------------------------


/**
 * Load the global defaults, using the section [rigcontrol].
 * @param def the destination to use
 */
public static void loadGlobalDefaults(Map<String, String> def)
    {
    Map<String, String> settings = GlobalSettings.getSection("[rigcontrol]");
    // Only the keys in TsxGUIDefaults.rigSettings move between the global [rigcontrol] section and
    // def.
    MapUtils.copySettings(def, settings, TsxGUIDefaults.rigSettings);
    }

/**
 * Store the global defaults, using the section [rigcontrol].
 * @param def the source to use
 */
public static void storeGlobalDefaults(Map<String, String> def)
    {
    Map<String, String> settings = GlobalSettings.getSection("[rigcontrol]");
    MapUtils.copySettings(settings, def, TsxGUIDefaults.rigSettings);
    }


public PrestonAdvancedPanel getMainPanel() {
    return pcp;
  }

}
