package zenrera;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;

/**
 * Content pane of the user-centric panel: the signal-flow diagram.
 */
@SuppressWarnings("serial")
public class ZenreRaMainPanel extends JPanel {

    private final ZenreRaFlowPanel flowPanel = new ZenreRaFlowPanel();

    /**
     * @param su the connection of the applet's device; the diagram does not read it
     */
    public ZenreRaMainPanel(StateUpdate su) {
        super(new BorderLayout());
        // In NORTH, the diagram keeps its preferred height at the top instead of being stretched
        // to fill the pane.
        add(flowPanel, BorderLayout.NORTH);
    }
}
