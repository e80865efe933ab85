package cylavel.containers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;

/**
 *
 * A ConfigContentPane takes care of display and handling of all WebConfigControl elements,
 * grouping them into tabs, showing tabs and taking care of special tasks that may be needed.
 *
 *
 */
public class SipConfigContentPane extends WebConfigContentPane {
    // local mnemos
    private static final String MNEMO_LIC_STATUS = "lss";
    private static final String MNEMO_DEVICENAME = "dnm";

    /** the command panel at the bottom */
    private WebConfigCommandPanel cmdPanel = null;
    /** the red licence panel on top */
    private JPanel licencePanel = null;
    /** the red licence label */
    private JLabel licenceLabel = null;

    /**
     * Create a new SipConfigContentPane
     * @param setConnIcon set (true) or reset (false) the connection icon
     */
    public SipConfigContentPane(StateUpdate sup, boolean setConnIcon, boolean expert) {
        // The superclass must set su first, because the parameters are registered on it next.
        super(sup,setConnIcon,expert);
        // parameter type 2: string
        su.addParameter(MNEMO_LIC_STATUS, 2);
        // Both are string parameters, which is type 2.
        su.addParameter(MNEMO_DEVICENAME, 2);

        // create the bottom panel
        cmdPanel = createBottomPanel();
        add(cmdPanel,BorderLayout.SOUTH);
        // The licence panel is built here but only added later, when handleMnemo gets a non-empty
        // licence status.
        createLicencePanel();
    }

    /**
     * Create the command panel, that is put to the bottom
     */
    private WebConfigCommandPanel createBottomPanel() {
        WebConfigCommandPanel bottomPanel = new WebConfigCommandPanel();
        bottomPanel.setSu(su);
        return bottomPanel;
    }

    /**
     * Create the red licence panel
     */
    private void createLicencePanel() {
        licencePanel = new JPanel();
        licencePanel.setLayout(new BorderLayout());
        licencePanel.setBackground(Color.red);
        licenceLabel = new JLabel(" ");
        licenceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        licencePanel.add(licenceLabel,BorderLayout.CENTER);
    }

    /**
     * Add all orders of this pane and its command panel to the StateUpdate in use
     * @param visibleOnly passed on to the superclass
     */
    @Override
    protected void addOrdersToSU(boolean visibleOnly) {
        super.addOrdersToSU(visibleOnly);
        // The pane's own mnemos are requested after the superclass orders. The command panel adds
        // its orders only once it exists.
        su.addToUpdate(MNEMO_DEVICENAME);
        su.addToUpdate(MNEMO_LIC_STATUS);
        if (cmdPanel!=null)
            cmdPanel.addUpdates();
    }


    /**
     * Handle the mnemo if it is known here
     * @param mnemo the name of the mnemo to check
     */
    @Override
    protected void handleMnemo(String mnemo) {
        // The superclass handles the mnemo first, then the licence status is checked here.
        super.handleMnemo(mnemo);
        // check whether the mnemo is handled in this class
        if (mnemo.equalsIgnoreCase(MNEMO_LIC_STATUS)) {
            // A blank or whitespace-only status hides the panel; any other text is shown in red on
            // top.
            if (!su.getStringParam(mnemo).trim().isEmpty()) {
                // show the licence message on top
                licenceLabel.setText(su.getStringParam(mnemo));
                // Adding again to NORTH takes the place of the current NORTH component, so
                // repeated messages do not stack.
                add(licencePanel,BorderLayout.NORTH);
            } else { // no licence message: hide the licence panel
                remove(licencePanel);
            }
        }
    }


    /**
     * Also stops the command panel observing su. cmdPanel is set in the constructor, so it is not
     * null here.
     */
    @Override
    public void quit() {
        super.quit();
        cmdPanel.quit();
    }

    /**
     * @return the URL of the standard local-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getLocalXML() {
        // The file is taken from the classpath; the result is null if it is missing.
        return getClass().getResource("/zennotra/resources/config.xml");
    }

    /**
     * @return the URL of the standard remote-XML-file, from which defaults for the tab-content and layout
     * of the tabs should be loaded
     */
    @Override
    protected URL getRemoteXML() {
        try {
            // The device host from the codebase, trimmed; a malformed result gives null, and so no
            // remote defaults.
            return new URL("http://" + su.getCodebase().trim() + "/config.xml");
        } catch (MalformedURLException mue) {
            return null;
        }
    }

}
