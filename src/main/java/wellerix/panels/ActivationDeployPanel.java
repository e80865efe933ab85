/*
 * Swing panel for loading an XML activation repository through an ActivationManager, showing its
 * activations in two grids (applicable and other), and deploying an applicable activation to its
 * device. updateModel is the single refresh path. It asks the manager to recompute applicability,
 * rebuilds both grids from scratch and updates the info line. The constructor, each file load, the
 * Refresh button and each deploy attempt all go through it. A deploy runs the manager's apply in a
 * SwingWorker, while a modal dialog shows its log and blocks the clicking handler until the dialog
 * is hidden.
 */
package wellerix.panels;

import com.j3d.activation.Activation;
import com.j3d.activation.ActivationManager;
import com.j3d.activation.ActivationUtils;
import com.j3d.activation.ApplicableActivation;
import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.Gui;
import com.j3d.sip.gui.panels.LogMessagePanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.TFCCFileChooser;

public class ActivationDeployPanel extends javax.swing.JPanel {

    /**
     * Holds the loaded file and the activation lists; every grid rebuild and the info line read
     * their data from it.
     */
    private final ActivationManager activationManager;

    /**
     * initComponents must run first, because updateModel writes into the panels and label it
     * creates; the first updateModel then shows whatever state the new manager reports before any
     * file is loaded.
     */
    public ActivationDeployPanel(final BettyBrowser bb) {
        initComponents();
        activationManager = new ActivationManager(bb);
        updateModel();
    }

    /**
     * Returns false when the chooser is cancelled or nothing is selected; otherwise it returns the
     * result of loadFile(File) for the chosen file.
     */
    public boolean loadFile() {
        JFileChooser jfc = createFileChooser();
        if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this)) {
            File sel = jfc.getSelectedFile();
            if (sel != null) {
                return loadFile(sel);
            }
        }
        return false;
    }

    /**
     * The grids are refreshed even when loading fails, so the display matches whatever state the
     * manager kept; the error dialog follows and the manager's result is returned unchanged.
     */
    public boolean loadFile(File file) {
        boolean success = activationManager.loadFile(file);
        updateModel();
        if (!success) {
            JOptionPane.showMessageDialog(this, "Could not load file:\n" + file.getAbsolutePath() + "");
        }
        return success;
    }

    /**
     * Builds the chooser with the all-files filter turned off, so only directories and names
     * ending in .xml in any case are shown; for example "KEYS.XML" is accepted, and directories
     * pass so the user can navigate.
     */
    private TFCCFileChooser createFileChooser() {
        TFCCFileChooser jfc = new TFCCFileChooser("activations");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileHidingEnabled(true);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setDoubleBuffered(true);
        jfc.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
            }

            @Override
            public String getDescription() {
                return "Activation Repository (*.xml)";
            }
        });
        return jfc;
    }

    /**
     * The manager recomputes applicability before the grids read its lists. invalidate, validate
     * and repaint are needed because removeAll and add on containers already on screen do not lay
     * them out again or redraw them by themselves.
     */
    private void updateModel() {
        activationManager.updateApplicable();
        updateApplicable();
        updateInapplicable();
        updateInfo();
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * The plural follows the total count, not the applicable count: a file keys.xml with 1
     * activation, 0 applicable gives "keys.xml: 1 Activation, 0 applicable", and with 3
     * activations gives "Activations". The tooltip carries the absolute path.
     */
    private void updateInfo() {
        File file = activationManager.getLoadedFile();
        int numActivations = activationManager.getNumActivations();
        int numApplicable = activationManager.getNumApplicable();
        String plural = numActivations == 1 ? "" : "s";
        if (file == null) {
            infoLabel.setText("File not loaded");
            infoLabel.setToolTipText("File not loaded");
        } else {
            infoLabel.setText(file.getName() + ": " + numActivations + " Activation" + plural + ", " + numApplicable + " applicable");
            infoLabel.setToolTipText(file.getAbsolutePath());
        }
    }

    /**
     * Rebuilds the "other" grid from empty: one bold header row, then one row per inapplicable
     * activation. gridx keeps its RELATIVE default, so each add lands in the next column of the
     * current gridy row, giving five columns per row.
     */
    private void updateInapplicable() {
        otherActivationsPanel.removeAll();
        int y = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 6, 2, 6);
        // A throwaway label supplies the look-and-feel's default label font, which is then made
        // bold for the headers.
        Font titleFont = new JLabel().getFont().deriveFont(Font.BOLD);

        gbc.gridy = y++;
        JLabel label = new JLabel("id");
        label.setFont(titleFont);
        otherActivationsPanel.add(label, gbc);

        label = new JLabel("Activations");
        label.setFont(titleFont);
        otherActivationsPanel.add(label, gbc);

        label = new JLabel("Validity");
        label.setFont(titleFont);
        otherActivationsPanel.add(label, gbc);

        label = new JLabel("Device ID");
        label.setFont(titleFont);
        otherActivationsPanel.add(label, gbc);

        // Only the Status column gets horizontal weight, so it takes all spare width. weightx is
        // reset to 0 straight after, or the following columns would grow too.
        gbc.weightx = 1;
        label = new JLabel("Status");
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(titleFont);
        otherActivationsPanel.add(label, gbc);
        gbc.weightx = 0;

        // Each row starts at the next gridy and ends with the manager's reason text, right-aligned
        // under the Status header.
        for (Activation act : activationManager.getInapplicableActivations()) {
            gbc.gridy = y++;
            JLabel idLabel = new JLabel("#" + act.getActivationId());
            otherActivationsPanel.add(idLabel, gbc);
            // Joins the package names with ", ", for example ["A", "B"] gives "A, B"; an
            // activation with no packages gets an empty label.
            StringBuilder packages = new StringBuilder();
            boolean first = true;
            for (String pkg : act.getPackages()) {
                if (!first) {
                    packages.append(", ");
                }
                packages.append(pkg);
                first = false;
            }
            JLabel packageLabel = new JLabel(packages.toString());
            otherActivationsPanel.add(packageLabel, gbc);
            StringBuilder dateinfo = new StringBuilder();
            // Validity text example: days 1 gives "+1 day, valid from " followed by the start date
            // in the default locale's date format; days 30 gives "+30 days, valid from ...".
            int days = act.getDays();
            String unit = days == 1 ? "day" : "days";
            String dayString = "+" + days + " " + unit + ", valid from ";
            dateinfo.append(dayString);
            dateinfo.append(SimpleDateFormat.getDateInstance().format(act.getStartDate()));
            JLabel dateLabel = new JLabel(dateinfo.toString());
            otherActivationsPanel.add(dateLabel, gbc);
            JLabel deviceLabel = new JLabel(act.getDeviceIdString());
            otherActivationsPanel.add(deviceLabel, gbc);
            gbc.weightx = 1;
            JLabel iLabel = new JLabel(act.getReasonForBeingInapplicable());
            iLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            otherActivationsPanel.add(iLabel, gbc);
            gbc.weightx = 0;
        }

        // A last filler row, one column wide at gridx 0, takes all spare vertical space with
        // weighty 1, so the rows stay at the top of the scroll view instead of being centred.
        gbc.gridy = y++;
        gbc.gridx = 0;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        otherActivationsPanel.add(new JPanel(), gbc);
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * Rebuilds the applicable grid the same way as the other grid, with six columns: id, packages,
     * validity, device name, IP address and a Deploy button. The spare width goes to the
     * device-name column, whose text is right-aligned against the left-aligned IP column.
     */
    private void updateApplicable() {
        activationsPanel.removeAll();
        int y = 0;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 6, 2, 6);
        Font titleFont = new JLabel().getFont().deriveFont(Font.BOLD);

        gbc.gridy = y++;
        JLabel label = new JLabel("id");
        label.setFont(titleFont);
        activationsPanel.add(label, gbc);

        label = new JLabel("Activations");
        label.setFont(titleFont);
        activationsPanel.add(label, gbc);

        label = new JLabel("Validity");
        label.setFont(titleFont);
        activationsPanel.add(label, gbc);
        gbc.weightx = 1;
        label = new JLabel("Device Name");
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(titleFont);
        activationsPanel.add(label, gbc);
        gbc.weightx = 0;
        label = new JLabel("IP-Address");
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setFont(titleFont);
        activationsPanel.add(label, gbc);

        // Fills the header row's cell above the column of Deploy buttons.
        activationsPanel.add(new JLabel());

        // Each ApplicableActivation pairs an activation with a device; the device supplies the
        // name and IP columns.
        for (ApplicableActivation app : activationManager.getApplicableActivations()) {
            Activation act = app.getActivation();
            gbc.gridy = y++;
            JLabel idLabel = new JLabel("#" + act.getActivationId());
            activationsPanel.add(idLabel, gbc);
            StringBuilder packages = new StringBuilder();
            boolean first = true;
            for (String pkg : act.getPackages()) {
                if (!first) {
                    packages.append(", ");
                }
                packages.append(pkg);
                first = false;
            }
            JLabel packageLabel = new JLabel(packages.toString());
            activationsPanel.add(packageLabel, gbc);

            StringBuilder dateinfo = new StringBuilder();
            int days = act.getDays();
            String unit = days == 1 ? "day" : "days";
            String dayString = "+" + days + " " + unit + ", valid from ";
            dateinfo.append(dayString);
            dateinfo.append(SimpleDateFormat.getDateInstance().format(act.getStartDate()));
            JLabel dateLabel = new JLabel(dateinfo.toString());
            activationsPanel.add(dateLabel, gbc);
            gbc.weightx = 1;
            JLabel deviceLabel = new JLabel(app.getDevice().getDeviceName());
            deviceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            activationsPanel.add(deviceLabel, gbc);
            gbc.weightx = 0;

            JLabel ipLabel = new JLabel(app.getDevice().getIPString());
            ipLabel.setHorizontalAlignment(SwingConstants.LEFT);
            activationsPanel.add(ipLabel, gbc);

            // Each row gets its own button carrying this ApplicableActivation, and all buttons
            // share applyActionListener.
            activationsPanel.add(new ApplyButton(app), gbc);

        }
        gbc.gridy = y++;
        gbc.gridx = 0;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        activationsPanel.add(new JPanel(), gbc);
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
    }

    /**
     * A button that remembers its activation, so the one shared listener can tell from the event
     * source which row was clicked.
     */
    private class ApplyButton extends JButton {

        final ApplicableActivation app;

        public ApplyButton(ApplicableActivation app) {
            super("Deploy");
            this.app = app;
            addActionListener(applyActionListener);
        }
    }

    /**
     * Deploy flow on the event thread: build a modal log dialog, start the worker, then show the
     * dialog. execute must come before setVisible, because setVisible blocks; in the other order
     * the worker would only start after the user closed the dialog.
     */
    private final ActionListener applyActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Events from any other source are ignored.
            if (e.getSource() instanceof ApplyButton) {
                final ApplicableActivation app = ((ApplyButton) e.getSource()).app;
                final LogMessagePanel msg = new LogMessagePanel();
                final JDialog dlg = new JDialog();
                dlg.setLayout(new BorderLayout());
                dlg.add(msg, BorderLayout.CENTER);
                dlg.setModal(true);
                // The dialog is sized 600 by 400 and positioned against this panel.
                dlg.setSize(600, 400);
                dlg.setLocationRelativeTo(ActivationDeployPanel.this);
                Gui.centerOnWindow(ActivationDeployPanel.this, dlg);
                SwingWorker<Void, Void> apply = new SwingWorker<Void, Void>() {

                    @Override
                    protected Void doInBackground() throws Exception {
                        // On success the dialog is hidden, which releases the blocked setVisible.
                        // On failure the dialog stays open so the log can be read and the user
                        // closes it. Only apply runs off the event thread; hiding the dialog,
                        // setApplied and updateModel are passed back to it.
                        final boolean success = app.apply(msg.getLogger());
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // The activation is marked applied before updateModel runs, so the
                                // refresh that follows already sees it as applied; on failure
                                // nothing is marked and the dialog stays open.
                                if (success) {
                                    dlg.setVisible(false);
                                    app.getActivation().setApplied(true);
                                }
                                updateModel();
                            }
                        });
                        return null;
                    }

                    @Override
                    protected void done() {
                        // An exception from apply (e.g. a lost connection) is a failure too: it is
                        // logged in the dialog and the grids are refreshed.
                        try {
                            get();
                        } catch (InterruptedException | ExecutionException ex) {
                            // getCause unwraps the ExecutionException to the exception that apply
                            // threw. The dialog was never hidden on this path, so the user closes
                            // it after reading the log.
                            msg.getLogger().addText("Failed to apply the license key: " + ex.getCause());
                            updateModel();
                        }
                    }
                };

                apply.execute();

                // Returns once the dialog is hidden, either by a successful apply or by the user
                // closing it after a failure.
                dlg.setVisible(true); //blocking
            }
        }
    };

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        noActivations = new javax.swing.JLabel();
        allActivationsPanel = new javax.swing.JPanel();
        validActivations = new javax.swing.JPanel();
        activationScrollPane = new javax.swing.JScrollPane();
        activationsPanel = new javax.swing.JPanel();
        otherActivations = new javax.swing.JPanel();
        otherActivationsScrollPane = new javax.swing.JScrollPane();
        otherActivationsPanel = new javax.swing.JPanel();
        bottomPanel = new javax.swing.JPanel();
        infoPanel = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        portalButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();

        noActivations.setText("No Activations Found");

        setLayout(new java.awt.BorderLayout());

        // A GridLayout with any number of rows and one column, so the two titled sections split
        // the height evenly.
        allActivationsPanel.setLayout(new java.awt.GridLayout(0, 1));

        validActivations.setBorder(javax.swing.BorderFactory.createTitledBorder("Applicable Activations"));
        validActivations.setLayout(new java.awt.BorderLayout());

        // A GridBagLayout is required here, because updateApplicable adds every cell with
        // GridBagConstraints.
        activationsPanel.setLayout(new java.awt.GridBagLayout());
        activationScrollPane.setViewportView(activationsPanel);

        validActivations.add(activationScrollPane, java.awt.BorderLayout.CENTER);

        allActivationsPanel.add(validActivations);

        otherActivations.setBorder(javax.swing.BorderFactory.createTitledBorder("Other Activations"));
        otherActivations.setLayout(new java.awt.BorderLayout());

        // Same as the applicable grid: updateInapplicable relies on this GridBagLayout.
        otherActivationsPanel.setLayout(new java.awt.GridBagLayout());
        otherActivationsScrollPane.setViewportView(otherActivationsPanel);

        otherActivations.add(otherActivationsScrollPane, java.awt.BorderLayout.CENTER);

        allActivationsPanel.add(otherActivations);

        add(allActivationsPanel, java.awt.BorderLayout.CENTER);

        // The bottom row has the info label at the left, an empty centerPanel with weightx 1 that
        // takes the spare width, and the buttons pushed to the right.
        bottomPanel.setLayout(new java.awt.GridBagLayout());

        // Placeholder text only; the constructor's updateModel replaces it through updateInfo
        // before the panel is shown.
        infoLabel.setText("jLabel1");
        infoPanel.add(infoLabel);

        bottomPanel.add(infoPanel, new java.awt.GridBagConstraints());

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        bottomPanel.add(centerPanel, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        portalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/3ality-16x16.png"))); // NOI18N
        portalButton.setText("Activation Portal");
        portalButton.setToolTipText("http://activation.portal.example/ActivationPortal/");
        portalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                portalButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(portalButton);

        loadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        loadButton.setText("Load File");
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(loadButton);

        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png"))); // NOI18N
        refreshButton.setText("Refresh");
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(refreshButton);

        bottomPanel.add(buttonPanel, new java.awt.GridBagConstraints());

        add(bottomPanel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Opens the chooser and loads the selection; the success flag is not used here, since loadFile
     * already reports a failure itself.
     */
    private void loadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadButtonActionPerformed
        loadFile();
    }//GEN-LAST:event_loadButtonActionPerformed

    /**
     * Recomputes applicability against the manager's current state and rebuilds the view, without
     * loading the file again.
     */
    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        updateModel();
    }//GEN-LAST:event_refreshButtonActionPerformed

    /**
     * Catching Throwable means any failure to open the portal ends in a message dialog instead of
     * propagating out of the event handler.
     */
    private void portalButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_portalButtonActionPerformed
        try {
            ActivationUtils.showActivationPortal();
        } catch (Throwable ex) {
            JOptionPane.showMessageDialog(this, "Cannot open http://activation.portal.example/ActivationPortal/");
        }
    }//GEN-LAST:event_portalButtonActionPerformed

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane activationScrollPane;
    /**
     * Grid of applicable activations, emptied and refilled by updateApplicable on each refresh.
     */
    private javax.swing.JPanel activationsPanel;
    private javax.swing.JPanel allActivationsPanel;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel buttonPanel;
    /**
     * Empty spacer whose horizontal weight pushes the button panel to the right edge.
     */
    private javax.swing.JPanel centerPanel;
    /**
     * Text and tooltip are set by updateInfo on each refresh.
     */
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JButton loadButton;
    private javax.swing.JLabel noActivations;
    private javax.swing.JPanel otherActivations;
    /**
     * Grid of inapplicable activations, emptied and refilled by updateInapplicable on each
     * refresh.
     */
    private javax.swing.JPanel otherActivationsPanel;
    private javax.swing.JScrollPane otherActivationsScrollPane;
    private javax.swing.JButton portalButton;
    private javax.swing.JButton refreshButton;
    private javax.swing.JPanel validActivations;
    // End of variables declaration//GEN-END:variables

}
