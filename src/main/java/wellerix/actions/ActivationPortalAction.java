/*
 * Swing action that only opens the activation portal through ActivationUtils.
 */
package wellerix.actions;

import com.j3d.activation.ActivationUtils;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.OverlayIcon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ActivationPortalAction extends AbstractAction {

    private static final Icon icon = OverlayIcon.createIcon(Bicon.Window_Webinterface.getIcon(), Bicon.Window_ControlCenter.getIcon(), 0.5f);
    private final Component parent = null;

    public ActivationPortalAction() {
        super("Activation Portal", icon);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            ActivationUtils.showActivationPortal();
        } catch (IOException ex) {
            // A failure to open the portal is only logged at SEVERE level with no message text.
            // The user sees no dialog.
            Logger.getLogger(ActivationPortalAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
