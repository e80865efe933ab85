/*
 * Shows a system dump's progress with an overall bar at the bottom and a split pane below it: one
 * labelled bar per device on the left and a log panel on the right. setSystemDump detaches the
 * listener and logger from any previous dump, rebuilds one row per device in the new dump's device
 * list, then attaches both to the new dump. Progress events, which may arrive from worker threads,
 * are routed by property name. They go either to the overall bar or, by the sending thread's
 * target connection key, to that device's bar. Every bar update is handed to the Swing event
 * thread.
 */
package zennotra.systemdump;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class SystemDumpProgressPanel extends javax.swing.JPanel {
    public SystemDump systemDump;

    /**
     * Maps each device's connection key to its bar. It is filled in createProgressPanels and read
     * by the listener to find the bar for a thread's target. If two devices share a key, the later
     * bar replaces the earlier one in the map, so the earlier bar stays on screen but is never
     * updated.
     */
    public Map<String, JProgressBar> unitProgressMap = new HashMap<>();

    private PropertyChangeListener progressListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value is unboxed from an Integer, so the dump must fire this property with
            // Integer values.
            if( "overallProgress".equals(evt.getPropertyName())) {
                updateProgressInSwing(overallProgressBar, (Integer) evt.getNewValue());
                System.err.println("overall progress: " + evt.getNewValue());
            } else if (SystemDumpThread.PROP_PROGRESS.equals(evt.getPropertyName())) {
                // Per-device events carry the reporting SystemDumpThread as their source. Its
                // target's connection key selects the bar, and a target with no row is skipped.
                SystemDumpThread thread = (SystemDumpThread) evt.getSource();
                JProgressBar progressBar = unitProgressMap.get(thread.getDumpTarget().getConnectionKey());
                if (progressBar != null) {
                    updateProgressInSwing(progressBar, (Integer) evt.getNewValue());
                }
                System.err.println("single progress " + thread.getDumpTarget() + ": " + evt.getNewValue());
            }
        }
    };

    /**
     * Creates new form SystemDumpProgressPanel
     */
    public SystemDumpProgressPanel() {
        initComponents();
    }

    /**
     * The order matters: listeners are removed while systemDump still points at the old dump.
     * Assigning first would leave the old dump firing into this panel and writing into its log.
     */
    public synchronized void setSystemDump( SystemDump systemDump) {
        clearProgressPanels();
        removeListeners();
        this.systemDump = systemDump;
        createProgressPanels();
        addListeners();
    }

    private void clearProgressPanels() {
        unitProgressPanels.removeAll();
        unitProgressMap.clear();
    }

    /**
     * A null dump leaves the unit area empty. Otherwise each device gets a bold name label and a
     * smaller model-and-IP label stacked in column 0, with a bar in column 1 spanning those two
     * rows and taking all extra width.
     */
    private void createProgressPanels() {
        if( systemDump != null ) {
            GridBagConstraints labelConstraints = new GridBagConstraints();
            labelConstraints.gridx = 0;
            labelConstraints.gridy = GridBagConstraints.RELATIVE;
            labelConstraints.insets = new Insets(6, 3, 0, 3);
            labelConstraints.anchor = GridBagConstraints.EAST;

            GridBagConstraints iplblConstraints = new GridBagConstraints();
            iplblConstraints.gridx = 0;
            iplblConstraints.gridy = GridBagConstraints.RELATIVE;
            iplblConstraints.insets = new Insets(0, 3, 3, 6);
            iplblConstraints.anchor = GridBagConstraints.EAST;

            GridBagConstraints pbarConstraints = new GridBagConstraints();
            pbarConstraints.gridx = 1;
            pbarConstraints.gridy = GridBagConstraints.RELATIVE;
            pbarConstraints.gridheight = 2;
            pbarConstraints.weightx = 1.0;
            pbarConstraints.fill = GridBagConstraints.HORIZONTAL;
            pbarConstraints.insets = new Insets(6, 1, 6, 1);

            JLabel nameLabel;
            JLabel ipLabel;
            JProgressBar pbar;
            for( BettyDeviceDescriptor bdd : systemDump.getBettyDeviceList() ) {
                nameLabel = new JLabel(bdd.getDeviceName());
                nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));

                ipLabel = new JLabel(bdd.getDeviceModelString() + " " + bdd.getIPString());
                ipLabel.setFont(ipLabel.getFont().deriveFont(Font.PLAIN, 8.5f));

                pbar = new JProgressBar();
                pbar.setStringPainted(true);

                unitProgressPanels.add(nameLabel, labelConstraints);
                unitProgressPanels.add(ipLabel, iplblConstraints);
                unitProgressPanels.add(pbar, pbarConstraints);

                // Keyed by the same connection key that the listener later reads from each
                // thread's dump target.
                unitProgressMap.put(bdd.getConnectionKey(), pbar);
            }
        }
    }

    private void removeListeners() {
        if( systemDump != null ) {
            systemDump.removePropertyChangeListener(progressListener);
            systemDump.removeLogger(logMessagePanel1.getLogger());
        }
    }

    private void addListeners() {
        if( systemDump != null ) {
            systemDump.addPropertyChangeListener(progressListener);
            systemDump.addLogger(logMessagePanel1.getLogger());
        }
    }

    /**
     * Progress events are fired on the dump threads, so the bar is changed only inside
     * invokeLater, which runs the update on the Swing event thread.
     */
    private void updateProgressInSwing(JProgressBar pbar, int progress) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    @Override
                    public void run() {
                        pbar.setValue(progress);
                    }
                }
        );
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        overallProgressPanel = new javax.swing.JPanel();
        overallProgressLabel = new javax.swing.JLabel();
        overallProgressBar = new javax.swing.JProgressBar();
        jSplitPane1 = new javax.swing.JSplitPane();
        unitProgressScrollPane = new javax.swing.JScrollPane();
        helperPanel = new javax.swing.JPanel();
        unitProgressPanels = new javax.swing.JPanel();
        logMessagePanel1 = new com.j3d.sip.gui.panels.LogMessagePanel();

        setLayout(new java.awt.BorderLayout());

        overallProgressPanel.setLayout(new java.awt.GridBagLayout());

        overallProgressLabel.setText("Overall Progress");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        overallProgressPanel.add(overallProgressLabel, gridBagConstraints);

        overallProgressBar.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        overallProgressPanel.add(overallProgressBar, gridBagConstraints);

        // The overall bar sits along the bottom edge, and the split pane fills the rest of the
        // panel.
        add(overallProgressPanel, java.awt.BorderLayout.PAGE_END);

        // The unit list gets the first 350 pixels of width, and the log panel gets the remainder.
        jSplitPane1.setDividerLocation(350);

        unitProgressScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        helperPanel.setLayout(new java.awt.BorderLayout());

        unitProgressPanels.setLayout(new java.awt.GridBagLayout());
        // Placing the grid at NORTH of a BorderLayout helper keeps the rows packed at the top of
        // the scroll view instead of spreading over its height.
        helperPanel.add(unitProgressPanels, java.awt.BorderLayout.NORTH);

        unitProgressScrollPane.setViewportView(helperPanel);

        jSplitPane1.setLeftComponent(unitProgressScrollPane);
        jSplitPane1.setRightComponent(logMessagePanel1);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }


    private javax.swing.JPanel helperPanel;
    private javax.swing.JSplitPane jSplitPane1;
    private com.j3d.sip.gui.panels.LogMessagePanel logMessagePanel1;
    private javax.swing.JProgressBar overallProgressBar;
    private javax.swing.JLabel overallProgressLabel;
    private javax.swing.JPanel overallProgressPanel;
    private javax.swing.JPanel unitProgressPanels;
    private javax.swing.JScrollPane unitProgressScrollPane;
}
