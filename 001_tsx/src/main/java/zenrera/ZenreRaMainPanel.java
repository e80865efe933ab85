package zenrera;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;

/**
 * Content pane of the user-centric panel: the signal-flow diagram of the device given by the
 * StateUpdate.
 */
@SuppressWarnings("serial")
public class ZenreRaMainPanel extends JPanel {

    private final StateUpdate su;
    private final ZenreRaFlowPanel flowPanel = new ZenreRaFlowPanel();

    public ZenreRaMainPanel(StateUpdate su) {
        super(new BorderLayout());
        this.su = su;
        add(flowPanel, BorderLayout.NORTH);
    }
}
