/*
 * Swing action that opens a modal 800x600 dialog around an ActivationDeployPanel built from the
 * given browser. The panel's file load is queued on the event thread, so it runs while the dialog
 * is already on screen.
 */
package wellerix.actions;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.OverlayIcon;
import com.j3d.gui.image.Ticon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import wellerix.panels.ActivationDeployPanel;

public class ActivationDeployAction extends AbstractAction {

    private static final Icon icon = OverlayIcon.createIcon(Ticon.Open.getIcon(), Bicon.Window_ControlCenter.getIcon(), 0.5f);
    private final BettyBrowser bb;
    private final Component parent;

    public ActivationDeployAction(BettyBrowser bb) {
        super("Deploy Activations", icon);
        this.bb = bb;
        this.parent = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final ActivationDeployPanel adp = new ActivationDeployPanel(bb);
        JDialog dlg = new JDialog((JFrame) null);
        dlg.setTitle("Activation Deployment");
        dlg.setLayout(new BorderLayout());
        dlg.add(adp, BorderLayout.CENTER);
        dlg.setSize(800, 600);
        dlg.setModal(true);
        // Queued rather than called directly: setVisible on a modal dialog blocks this method
        // until the dialog closes, so the load runs from the dialog's event loop after it appears.
        SwingUtilities.invokeLater(new Runnable() { //lazy loading

            @Override
            public void run() {
                adp.loadFile();
            }
        });
        dlg.setVisible(true);
    }
}
