/*
 * Loads a user-chosen lens metadata file into the lens manager, lets the user choose a storage
 * slot and name in a LensSelectPanel dialog, then uploads the data in a chain of steps. The first
 * reconnect is given enableChain and then uploadLut. The upload is given reconnect for success,
 * and that second reconnect is given disableChain and then onDone. Every stage also receives
 * onFail, which shows an error dialog.
 */
package sip.setup;

import com.j3d.comm.connection.ConnectionUtils;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import zennotra.tb2basics.TFCCFileChooser;

public class LensLoaderHelper {

    public static void load(final JComponent forComponent, final SelteVanSetupData data) {
        try {
            TFCCFileChooser fc = new TFCCFileChooser("lut");
            fc.configureForSingleFileType("Lens Metadata", "lens");
            // A return of zero from the chooser is taken as the user confirming a file. Missing,
            // directory or unreadable selections are then skipped without any message.
            if (0 == fc.showOpenDialog(forComponent)) {
                File file = fc.getSelectedFile();
                if (file != null && file.exists() && !file.isDirectory() && file.canRead()) {
                    Spc7000LensInfo lut = data.getLensManager().getLensData();
                    lut.loadFromFile(file);
                    // The target number is preset to 15 and the target name to the file's short
                    // name, and the dialog can change both. Afterwards only a non-negative target
                    // leads to an upload.
                    data.getLensManager().getTargetNumber().setValue(15);
                    data.getLensManager().getTargetName().setValue(lut.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));
                    // Hands the lens names currently in the device's list model to the lens
                    // manager before the selection panel shows its target list.
                    data.getLensManager().applyLensNames(Arrays.asList(data.getLensListModel().getListValues()));

                    LensSelectPanel panel = new LensSelectPanel(data);
                    panel.setPreferredSize(new Dimension(600, 400));
                    panel.enter();
                    int option = JOptionPane.showConfirmDialog(forComponent, panel, "Select storage location", JOptionPane.OK_CANCEL_OPTION);
                    // enter and leave pair the panel's listener on the target number. leave
                    // receives true when the dialog was closed without OK.
                    panel.leave(option != JOptionPane.OK_OPTION);
                    final int target = data.getLensManager().getTargetNumber().getValue();
                    if (JOptionPane.OK_OPTION == option && target >= 0) {
                        final Runnable onDone = new Runnable() {

                            public void run() {
                                // Runs last, after the final reconnect, and writes the chosen slot
                                // into the "ldx" model.
                                data.getModel("ldx").setValue(target);
                            }

                        };
                        final Runnable onFail = new Runnable() {

                            public void run() {
                                JOptionPane.showMessageDialog(forComponent, "Lens LUT upload failed.",
                                        "Error", JOptionPane.ERROR_MESSAGE);
                            }

                        };

                        final Runnable enableChain = new Runnable() {

                            public void run() {
                                try {
                                    data.setChainRequired(true);
                                } catch (IllegalAccessException ex) {
                                    Logger.getLogger(LensLoaderHelper.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        };
                        final Runnable disableChain = new Runnable() {

                            public void run() {
                                try {
                                    data.setChainRequired(false);
                                } catch (IllegalAccessException ex) {
                                    Logger.getLogger(LensLoaderHelper.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        };
                        final Runnable reconnect = new Runnable() {

                            public void run() {
                                ConnectionUtils.reconnectAndWaitFor(data, forComponent, disableChain, onDone, onFail);
                            }

                        };
                        Runnable uploadLut = new Runnable() {

                            public void run() {
                                SwingWorker upload = data.getLensManager().createUpload();
                                WizardUtils.performAndWaitFor(upload, forComponent, "Uploading LUT", reconnect, onFail);
                            }

                        };
                        // Only this call starts the chain. The Runnables above run later, when the
                        // stage they were handed to invokes them.
                        ConnectionUtils.reconnectAndWaitFor(data, forComponent, enableChain, uploadLut, onFail);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(LensLoaderHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
