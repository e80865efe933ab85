package cylavel.containers;

import java.net.URL;

import zennotra.tb2basics.StateUpdate;

/**
 * This is a config content pane that
 * loads no XML file at all and so shows nothing
 *
 */
public class EmptyConfigContentPane extends WebConfigContentPane {

    /**
     * Create a new ConfigContentPane that displays empty
     */
    public EmptyConfigContentPane(StateUpdate sup) {
        // No connection icon and no expert mode; together with both XML URLs being null, nothing
        // is loaded.
        super(sup,false,false);
    }


    /**
     * @return the URL of the standard remote-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getRemoteXML() {
        // No remote defaults.
        return null;
    }


    /**
     * @return the URL of the standard local-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getLocalXML() {
        // No local defaults either, so the pane stays empty.
        return null;
    }
}
