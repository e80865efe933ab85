package cylavel.containers;

import java.net.URL;

import zennotra.tb2basics.StateUpdate;

/**
 * This is the content pane loading its layout from the bundled SNU config XML file
 *
 */
public class SnuConfigContentPane extends WebConfigContentPane {

    /**
     * Create a new SnuConfigContentPane
     * @param setConnIcon set (true) or reset (false) the connection icon
     */
    public SnuConfigContentPane(StateUpdate sup, boolean setConnIcon, boolean expert) {
        super(sup,setConnIcon,expert);
    }

    /**
     * defaults are provided - no external defaults from remote side possible
     * @return the URL of the standard remote-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getRemoteXML() {
        // Only the bundled file supplies the layout.
        return null;
    }

    /**
     * @return the URL of the standard local-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getLocalXML() {
        // Taken from the classpath; null if the resource is absent.
        return getClass().getResource("/snu/cfg/config.xml");
    }

}
