/*
 * Runs a firmware-upload panel as an applet aimed at the host it was served from. The applet also
 * acts as the parent that installs the panel's drag-and-drop glass pane. init loads shared
 * settings, gives the panel a host list and registers this applet as its glass-pane parent.
 * destroy saves settings and stops the panel.
 */
package galvavan;

import java.util.Vector;

import javax.swing.JApplet;

import zennotra.tb2basics.DragDropGlassPaneCapableParent;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2gui.components.DragDropGlassPane;
import helpers.DefaultLookAndFeel;
import zennotra.tb2gui.panels.firmware.FirmwareUploadPanel;

public class FirmwareUploadApplet extends JApplet implements DragDropGlassPaneCapableParent {

    private static final long serialVersionUID = -3624626396727922193L;
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    private FirmwareUploadPanel contentPane;
    private DragDropGlassPane glassPane;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        setSize(305, 185);

        // The panel takes a list of hosts, but here the list holds only the code-base host.
        Vector<String> hosts = new Vector<>();
        hosts.add(getCodeBase().getHost());
        

        contentPane = new FirmwareUploadPanel();
        contentPane.init(hosts, true);
        setContentPane(contentPane);
        contentPane.setDragDropGlassPaneParent(this, getContentPane());
        
        setVisible(true);
    }
    
    @Override
    public void setDragDropGlassPane(DragDropGlassPane glassPane) {
        this.glassPane = glassPane;
        // The new pane is installed and made visible at once, replacing the applet's current glass
        // pane.
        setGlassPane(this.glassPane);
        getGlassPane().setVisible(true);
    }

    @Override
    public DragDropGlassPane getDragDropGlassPane() {
        // Returns null while the installed glass pane is not a DragDropGlassPane, for example
        // Swing's default pane before setDragDropGlassPane is called.
        if(getGlassPane() != null && getGlassPane() instanceof DragDropGlassPane) {
            return (DragDropGlassPane)getGlassPane();
        }
        
        return null;
    }
    
    @SuppressWarnings("deprecated")
    public void destroy() {
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        contentPane.quit();
    }
}
