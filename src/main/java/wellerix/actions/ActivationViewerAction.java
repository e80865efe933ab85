/*
 * Action that opens a separate "Activation Manager" window showing activation information for a
 * selection copied when the action is created. Each invocation builds a new 800x600 frame, centers
 * it on the application's main window and disposes it when closed.
 */
package wellerix.actions;

import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.Gui;
import com.j3d.gui.image.Bicon;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import wellerix.panels.ActivationInfoMultiPanel;

public class ActivationViewerAction extends AbstractAction {

    private List<Object> selection = new LinkedList<>();
    private static final ImageIcon icon = Bicon.Window_ControlCenter.getIcon();

    public ActivationViewerAction(List<Object> selection) {
        super("View Device Activations", icon);
        // Copies the elements, so later additions to or removals from the caller's list are not
        // seen by this action.
        this.selection.addAll(selection);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Window main = ApplicationSettings.mainWindow;
        ActivationInfoMultiPanel panel = new ActivationInfoMultiPanel(selection);
        JFrame frame = new JFrame("Activation Manager");
        frame.setContentPane(panel);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(new Dimension(800, 600));
        Gui.centerOnWindow(main, frame);
        frame.setVisible(true);
        // The window icon is set only after the frame has been made visible.
        frame.setIconImage(icon.getImage());
    }
}
