/*
 * Hosts a device configuration panel inside an internal frame, choosing the content pane from the
 * device name and building a menu bar with a reload button. The constructor queues a full reload
 * on the Swing event thread, and the reload button queues the same through actionPerformed.
 * Property changes from the content pane and the menu bar become open-window requests or a close
 * event. The selected tab is read from the window defaults in initComponents and written back to
 * them by updateSaveInfo.
 */
package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.IconButton;

import cylavel.containers.EmptyConfigContentPane;
import cylavel.containers.SipConfigContentPane;
import cylavel.containers.SnuConfigContentPane;
import cylavel.containers.TwmConfigContentPane;
import cylavel.containers.WebConfigContentPane;
import cylavel.menubar.SipConfigMenuBar;

/**
 *
 * Web device configuration frame
 */
public class WebConfigTB2Frame extends SIPInternalFrame
{
    /**
     * Frame type returned by getType, and also the key used to look up expert mode in the global
     * settings.
     */
    public static final String TYPE = "config";
    /**
     * Action command set on the toolbar reload button and matched in actionPerformed.
     */
    public static final String actionReload = "reload";

    public static final int DEFAULT_WIDTH = 960;
    public static final int DEFAULT_HEIGHT = 650;

    /**
     * Key in the window defaults map under which the selected tab is stored and later restored.
     */
    public static final String TAB = "webtab";
    public static final String SUBTAB = "subtab";

    //private variables
    private WebConfigContentPane content;
    /**
     * Kept as a field so quitSubclass can stop the global settings observation started in
     * createMenuBar.
     */
    private FlexMenuBar menuBar;
    
    /**
     * Constructor. This will create the internal frame and all the inner components and content pane.
     * @param ifd
     */
    public WebConfigTB2Frame(TB2FrameDefinition ifd)
    {
        super(ifd);
        // The reload is posted to the event queue, so content only has to be set by the time that
        // task runs, not at this point.
        reloadAll();
    }//ENDM constructor

    /**
     * Reload all configurations using the remote source.
     */
    public final void reloadAll() { reloadAll(true,false); }

    /**
     * Reload all configurations in the configuration panel.
     */    
    private void reloadAll(final boolean useRemote, final boolean reload)
    {
        // Both flags are set on the pane before its reloadAll runs, so that reload pass uses them;
        // the whole sequence runs later on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                content.setUseRemote(useRemote);
                content.setReload(reload);
                content.reloadAll();
            }
        });
    }//ENDM reloadAll

    @Override
    protected void initComponents()
    {
        String type = sipInfo.getDevice();
        boolean expert = GlobalSettings.isExpertMode(TYPE);
        // Matching is by substring on the lower-cased device name, in this order, so a name such
        // as "sip-3wm" gets the 3WM pane; a name matching none falls back to an empty pane, which
        // is built without the expert flag.
        if (type.toLowerCase().contains("3wm"))
        {
            content = new TwmConfigContentPane(su,false,expert);
        }
        else if (type.toLowerCase().contains("snu"))
        {
            content = new SnuConfigContentPane(su,false,expert);
        }
        else if (type.toLowerCase().contains("sip"))
        {
            content = new SipConfigContentPane(su,false,expert);
        }
        else //any other device type
        {
            content = new EmptyConfigContentPane(su);
        }
        setContentPane(content);
        // Restores the tab saved by updateSaveInfo, with an empty string passed as the fallback
        // value.
        String tab = MapUtils.failSafeLoad(sipInfo.windefaults, TAB, "");
        content.setDefaultTab(tab);

        content.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt.getPropertyName().equalsIgnoreCase("openwindow"))
                {
                    // The new value is split on '#': for example "openColor#3" opens "openColor"
                    // with the argument "colortab#3", while any other first part opens with an
                    // empty argument.
                    String s[] = ((String)evt.getNewValue()).split("#");
                    String tmp = "";
                    if (s[0].equalsIgnoreCase("openColor")) { tmp = "colortab#"+s[1]; }
                    fireOpenWindow(s[0],tmp);
                }
            }
        });
    }//ENDM init Components

    @Override
    protected FlexMenuBar createMenuBar()
    {
        menuBar = new SipConfigMenuBar(su.getCodebase(),sipInfo.getDevice(),4,content);

        menuBar.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            { handlePropertyChanges(evt); }
        });

        // The button's action command routes its clicks to this frame's actionPerformed.
        JButton reload = new IconButton("/wellerix/icons/view-refresh.png");
        reload.setActionCommand(actionReload);
        reload.addActionListener(this);
        JToolBar panelBar = new JToolBar();
        panelBar.setFloatable(false);
        panelBar.setRollover(true);
        panelBar.add(reload);
        menuBar.add(panelBar);

        // The menu bar's own toolbar is added only when it exists, after the reload bar.
        JToolBar toolbar = menuBar.getToolBar();
        if (toolbar != null)
        {
            menuBar.add(toolbar);
        }

        // Paired with stopObservingGlobalSettings in quitSubclass.
        menuBar.observeGlobalSettings();

        return menuBar;
    }//ENDM createMenuBar

    @Override
    public int getDefaultHeight() { return DEFAULT_HEIGHT; }

    @Override
    public int getDefaultWidth() { return DEFAULT_WIDTH; }

    @Override
    public void updateSaveInfo()
    {
        // Saves the current tab so that a later initComponents can restore it as the default tab.
        sipInfo.windefaults.put(TAB, content.getTab());
    }//ENDM updateSaveInfo

    @Override
    public String getFrameTypeName() { return "Device Configuration"; }

    @Override
    protected void handlePropertyChanges(PropertyChangeEvent evt)
    {
        // Any property name containing "open" is passed on as the window name; "exit" instead
        // reports a closed event to the first registered frame listener.
        if (evt.getPropertyName().contains("open")) fireOpenWindow(evt.getPropertyName(),"");
        if (evt.getPropertyName().equalsIgnoreCase("exit"))
        {
            getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(this,InternalFrameEvent.INTERNAL_FRAME_CLOSED));
        }
    }//ENDM handlePropertyChanges

    @Override
    public void quitSubclass()
    {
        try
        {
            // Ends the observation started in createMenuBar; any throwable is printed rather than
            // rethrown.
            menuBar.stopObservingGlobalSettings();
            finalize();
        }
        catch(Throwable ex)
        {
            System.err.println(ex.getMessage());
        }
    }//ENDM quitSubclass

    @Override
    public void applyConfiguration(TB2FrameDefinition ifd)
    {

    }

    @Override
    public String getType() { return TYPE; }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        if (cmd.equals(actionReload))
        {
            //shift-click reloads without the remote source
            boolean remote = (ae.getModifiers() & ActionEvent.SHIFT_MASK) == 0;
            // The remote flag comes from the shift test above; the reload flag stays false for
            // button reloads, as in the public reloadAll.
            reloadAll(remote,false);
        }
    }
}//ENDC WebConfigTB2Frame
