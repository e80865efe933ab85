/*
 * Shows one parameter or status page of the device chain in `tsxInfo` as a field-map editor,
 * chosen with the combo box, and refreshes it on demand or every two seconds. `setEditor` swaps
 * the centre component between the "not available" placeholder and an editor built from the
 * selected map, and carries the filter text over from the old editor to the new one. The refresh
 * button and the timer both end in `refresh`, which updates the editor's map through the chain and
 * then redraws the editor. The timer thread starts in the constructor and runs until `quit` is
 * called.
 */
package tsx.gui.panels;

import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.AbstractFieldMapEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;

public class SpcStatusPanel extends JPanel {
    private TsxInfoCollection tsxInfo;

    /**
     * Created once by `initTimer` in the constructor; after `quit` cancels and nulls it, nothing
     * starts it again, so auto-refresh stays off for the rest of this panel's life.
     */
    private Timer timer;

    /**
     * Null means the placeholder `mainPanel` fills the centre; otherwise this editor does.
     */
    private AbstractFieldMapEditor editor = null;
    /**
     * Keeps the user's filter text while the editor is rebuilt on a page change.
     */
    private String filter = "";

    private void initComponents() {//GEN-BEGIN:initComponents
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        mainPanel = new JPanel();
        jLabel1 = new JLabel();
        btmPanel = new JPanel();
        pageCombo = new JComboBox<>();
        refreshButton = new JButton();
        autoRefreshCkb = new JCheckBox();

        //======== this ========
        setLayout(new BorderLayout());

        //======== mainPanel ========
        {
            mainPanel.setLayout(new BorderLayout());

            //---- jLabel1 ----
            jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
            jLabel1.setText("not available");
            mainPanel.add(jLabel1, BorderLayout.CENTER);
        }
        add(mainPanel, BorderLayout.CENTER);

        //======== btmPanel ========
        {
            btmPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

            //---- pageCombo ----
            pageCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "Rig Control Parameters",
                "Rig Control Status",
                "Hand Control [1] Parameters",
                "Hand Control [1] Status"
            }));
            // This is set before the listener is added, so no action event fires and no editor is
            // built until `setTsxInfo` calls `setEditor`.
            pageCombo.setSelectedIndex(1);
            pageCombo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    pageComboActionPerformed(evt);
                }
            });
            btmPanel.add(pageCombo);

            //---- refreshButton ----
            refreshButton.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png")));
            refreshButton.setMargin(new Insets(1, 1, 1, 1));
            refreshButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    refreshButtonActionPerformed(evt);
                }
            });
            btmPanel.add(refreshButton);

            //---- autoRefreshCkb ----
            autoRefreshCkb.setText("Auto");
            autoRefreshCkb.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    autoRefreshCkbActionPerformed(evt);
                }
            });
            btmPanel.add(autoRefreshCkb);
        }
        add(btmPanel, BorderLayout.SOUTH);
    }//GEN-END:initComponents

    private void refreshButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        refresh();
    }//GEN-LAST:event_refreshButtonActionPerformed

    private void autoRefreshCkbActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoRefreshCkbActionPerformed
        // Only the refresh button's enabled state changes here; the timer task reads the checkbox
        // itself on each tick.
        enableButtons();
    }//GEN-LAST:event_autoRefreshCkbActionPerformed

    private void pageComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pageComboActionPerformed
        setEditor();
    }//GEN-LAST:event_pageComboActionPerformed

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JCheckBox autoRefreshCkb;
    private JPanel btmPanel;
    private JLabel jLabel1;
    private JPanel mainPanel;
    private JComboBox pageCombo;
    private JButton refreshButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

    /**
     * <p>Erzeugt die Instanz von SpcStatusPanel.</p>
     */
    public SpcStatusPanel() {
        initComponents();
        initTimer();
        // `tsxInfo` is still null here, so the refresh button starts disabled.
        enableButtons();
    }

    /**
     * <p>Gets the TsxInfoCollection.</p>
     * @return The TsxInfoCollection.
     */
    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * <p>Sets the TsxInfoCollection.</p>
     * @param tsxInfo The TsxInfoCollection.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        this.tsxInfo = tsxInfo;
        // Rebuilds the centre for the new collection; a null collection puts the placeholder back.
        setEditor();
        enableButtons();
    }

    private void enableButtons() {
        // Manual refresh is allowed only when auto mode is off and a collection is set.
        refreshButton.setEnabled(!autoRefreshCkb.isSelected() && tsxInfo != null);
    }

    private void setEditor() {
        // Whichever component fills the centre is removed first, so the placeholder and an editor
        // are never children of the panel at the same time.
        if (editor == null) {
            remove(mainPanel);
        } else {
            // The filter is read before the old editor is dropped, so the next editor can reuse
            // it.
            filter = editor.getFilter();
            remove(editor);
        }

        if (tsxInfo != null) {
            DaisyFieldMap map = null;
            // Indices follow the combo entries; both hand-control pages read device address 2,
            // e.g. "Hand Control [1] Status" (index 3) gives `getInpStatus(2)`.
            switch (pageCombo.getSelectedIndex()) {
                case 0://proc
                    map = tsxInfo.getSpc7kChain().getProcParams();
                    break;

                case 1://proc
                    map = tsxInfo.getSpc7kChain().getProcStatus();
                    break;

                case 2://inp - device 1
                    map = tsxInfo.getSpc7kChain().getInpParams(2);
                    break;

                case 3://inp - device 1
                    map = tsxInfo.getSpc7kChain().getInpStatus(2);
                    break;
            }
            if (map != null) {
                // A new editor is built on every page switch or collection change; the cast gives
                // access to `createEditor`.
                editor = ((AbstractFieldMap) map).createEditor();
                editor.setFilter(filter);

                add(editor, BorderLayout.CENTER);
            } else {
                editor = null;
                add(mainPanel, BorderLayout.CENTER);
            }
        } else {
            editor = null;
            add(mainPanel, BorderLayout.CENTER);
        }
        // The component swap needs a new layout pass before it appears.
        invalidate();
        validate();
    }

    /**
     * Runs on the `java.util.Timer` thread, not the Swing event thread, and refreshes only if the
     * panel is visible and showing, the collection is connected and Auto is ticked.
     */
    private TimerTask update = new TimerTask() {
        @Override
        public void run() {
            if (SpcStatusPanel.this.isVisible() && SpcStatusPanel.this.isShowing()) {
                if (tsxInfo != null && tsxInfo.isConnected()) {
                    if (autoRefreshCkb.isSelected()) {
                        refresh();
                    }
                }
            }
        }
    };

    private void initTimer() {
        timer = new Timer("ProcStatusUpdate");
        // First run after 2000 ms, then every 2000 ms after the previous run.
        timer.schedule(update, 2000, 2000);
    }

    /**
     * <p>Stoppt intern verwendete Thrads, z.B. TimerThreads</p>
     */
    public void quit() {
        // Can be called more than once; once the timer is nulled, later calls do nothing.
        if (timer!=null) {
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    private void refresh() {
        // Only an SPC 7000 model with an editor on screen is refreshed; in every other case this
        // returns without doing anything.
        if (editor == null || tsxInfo == null || tsxInfo.getSpcModel() != TsxData.SpcModelEnum.SPC_7000) {
            return;
        }
        try {
            // The editor's own map is passed to `updatePage` before `editor.update()`, so the
            // editor redraws after its map has been updated.
            tsxInfo.getSpc7kChain().updatePage(editor.getMap());
            editor.update();
        } catch (Throwable ex) {
            // Every `Throwable` is caught and logged with its simple class name and message; a
            // `TimerTask` that threw would end the `java.util.Timer` and stop all later
            // auto-refreshes.
            tsxInfo.getLogger().addText("Exception during updateProcStatus(): \n     " + ex.getClass().getSimpleName() + " - " + ex.getMessage());
        }
    }

}
