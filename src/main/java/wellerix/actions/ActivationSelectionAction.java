/*
 * Action that writes a set of selected devices into an XML selection file and then offers to open
 * the activation portal. The device list is filtered once at construction into a new list, so
 * later changes to the caller's list do not change what is saved. On each invocation it rejects an
 * empty selection, asks for a target file, adds every kept descriptor and asks a yes/no question.
 */
package wellerix.actions;

import com.j3d.activation.ActivationUtils;
import com.j3d.activation.SelectionFile;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.gui.image.Bicon;
import com.j3d.gui.image.OverlayIcon;
import com.j3d.gui.image.Ticon;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zennotra.tb2basics.TFCCFileChooser;

public class ActivationSelectionAction extends AbstractAction {

    private static final Icon icon = OverlayIcon.createIcon(Ticon.StoreToFile.getIcon(), Bicon.Window_ControlCenter.getIcon(), 0.5f);
    private final List<TeeBeeTwoDeviceDescriptor> sips;

    public ActivationSelectionAction(List<Object> devices) {
        super("Store Selection for Activation", icon);
        this.sips = extractSips(devices);
        putValue(SHORT_DESCRIPTION,
                "Store selected devices for Activation");
        putValue(LONG_DESCRIPTION,
                "Store selected devices for Activation. "
                + "A file chooser will show and the file can be stored anywhere you like");
    }

    /**
     * Keeps only TeeBeeTwoDeviceDescriptor entries, in their original order. Other objects are
     * dropped silently, so a selection containing no descriptors yields an empty list.
     */
    private List<TeeBeeTwoDeviceDescriptor> extractSips(List<Object> devices) {
        List<TeeBeeTwoDeviceDescriptor> result = new LinkedList<>();
        for (Object device : devices) {
            if (device instanceof TeeBeeTwoDeviceDescriptor) {
                result.add((TeeBeeTwoDeviceDescriptor)device);
            }
        }
        return result;
    }
        
    @Override
    public void actionPerformed(ActionEvent e) {
        Window main = ApplicationSettings.mainWindow;
        // Tests the filtered list, so a selection made only of other object types also gets the
        // "No Device Selected" message.
        if (sips.isEmpty()) {
            JOptionPane.showMessageDialog(main, "No Device Selected");
            return;
        }
        TFCCFileChooser fc = new TFCCFileChooser("activations");
        fc.configureForSingleFileType("Activation Selection", "xml");

        int result = fc.showSaveDialog(main);
        if (result == JFileChooser.APPROVE_OPTION) {
            File chosenFile = fc.getSelectedFileForStoring();
            // Even after the user approves, the chooser can return null here. In that case nothing
            // is written and no portal question is asked.
            if (chosenFile == null) {
                return;
            }
            SelectionFile file = new SelectionFile(chosenFile);
            for (TeeBeeTwoDeviceDescriptor sip : sips) {
                file.addDevice(sip);
            }
            // Written once, after all devices have been added.
            file.saveToXML();
            String question = "Open Activation Portal?";
            int optionResult = JOptionPane.showConfirmDialog(main, question,
                    question, JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION == optionResult) {
                try {
                    ActivationUtils.showActivationPortal();
                } catch (Throwable ex) {
                    JOptionPane.showMessageDialog(main,
                            "Cannot open http://portal.example/ActivationPortal/");
                }
            }
        }
    }
}
