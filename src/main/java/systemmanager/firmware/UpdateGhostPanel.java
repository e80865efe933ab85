/*
 * Runs a three-step card wizard for choosing a ghost unit from firmware check results. The via
 * card lists the devices through which ghost daisy-chain units are reached, the ghost card lists
 * the ghost units behind the chosen device, and the summary card ends with the update action.
 * setFirmwareCheckResults must be called before the via Next button, because it stores the results
 * that fillGhostCombo scans. Buttons get @Action methods looked up by name, and cards are switched
 * by the names via, ghost and summary.
 */
package systemmanager.firmware;

import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.comm.utils.UnitDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import systemmanager.SystemManagerApp;

public final class UpdateGhostPanel extends JPanel {

    /**
     * The panel's own CardLayout, fetched after initComponents installs it; names passed to show
     * must match those given to add.
     */
    private final CardLayout layout;
    private Collection<FirmwareJobsForUnit> results;
    /**
     * The via device the ghost combo was last filled for; null forces a rebuild on the next step
     * forward.
     */
    private DeviceDescriptor viaDevice = null;

    public UpdateGhostPanel() {
        initComponents();
        layout = (CardLayout) getLayout();
    }

    /**
     * Returns to the via card and rebuilds its combo. Example: three ghost units, two reached
     * through device A and one through B, give the entries blank, A, B. The HashSet drops the
     * second A by equals and hashCode, and A and B appear in the set's iteration order, not in
     * result order. Units that are not daisy ghosts are skipped.
     */
    public void setFirmwareCheckResults(Collection<FirmwareJobsForUnit> results) {
        layout.show(this, "via");

        this.results = results;
        // Cleared so that gotoGhostSelection refills the ghost combo from the new results, even
        // when the same via device is picked again.
        viaDevice = null;

        Set<DeviceDescriptor> viaSet = new HashSet<DeviceDescriptor>();
        for (FirmwareJobsForUnit result : results) {
            UnitDescriptor unit = result.getUnitDescriptor();
            if (unit instanceof DaisyUnitDescriptor) {
                DaisyUnitDescriptor daisy = (DaisyUnitDescriptor) unit;
                if (daisy.isGhost()) {
                    viaSet.add(daisy.getDevice().getViaDevice());
                }
            }
        }
        viaCombo.removeAllItems();
        // The blank first entry is a String, not a DeviceDescriptor, so while it is selected
        // gotoGhostSelection stays on the via card.
        viaCombo.addItem("");
        for (DeviceDescriptor dd : viaSet) {
            viaCombo.addItem(dd);
        }

    }
   
    private void initComponents() {//GEN-BEGIN:initComponents
        viaSelectPanel = new JPanel();
        viaCenterPanel = new JPanel();
        viaCombo = new JComboBox<Object>();
        viaLabel = new JLabel();
        viaBottomPanel = new JPanel();
        viaNextButton = new JButton();
        ghostSelectPanel = new JPanel();
        ghostCenterPanel = new JPanel();
        ghostCombo = new JComboBox<Object>();
        ghostLabel = new JLabel();
        ghostBottomPanel = new JPanel();
        ghostPrevButton = new JButton();
        ghostNextButton = new JButton();
        summaryPanel = new JPanel();
        summaryCenterPanel = new JPanel();
        jLabel1 = new JLabel();
        summaryBottomPanel = new JPanel();
        sumPrevButton = new JButton();
        sumOkButton = new JButton();

        setName("Form"); // NOI18N
        setLayout(new CardLayout());

        viaSelectPanel.setName("viaSelectPanel"); // NOI18N
        viaSelectPanel.setLayout(new BorderLayout());

        viaCenterPanel.setName("viaCenterPanel"); // NOI18N

        viaCombo.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        viaCombo.setName("viaCombo"); // NOI18N
        viaCenterPanel.add(viaCombo);

        // Label texts come from this class's resource map, keyed by component name plus .text.
        ResourceMap resourceMap = Application.getInstance(SystemManagerApp.class).getContext().getResourceMap(UpdateGhostPanel.class);
        viaLabel.setText(resourceMap.getString("viaLabel.text")); // NOI18N
        viaLabel.setName("viaLabel"); // NOI18N
        viaCenterPanel.add(viaLabel);

        viaSelectPanel.add(viaCenterPanel, BorderLayout.CENTER);

        viaBottomPanel.setName("viaBottomPanel"); // NOI18N
        viaBottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // Each key below names an @Action method of this class, bound to this instance; renaming a
        // method without changing its key leaves the button without its action.
        ActionMap actionMap = Application.getInstance(SystemManagerApp.class).getContext().getActionMap(UpdateGhostPanel.class, this);
        viaNextButton.setAction(actionMap.get("gotoGhostSelection")); // NOI18N
        // Set after setAction, so this text replaces the one the action supplied.
        viaNextButton.setText(resourceMap.getString("viaNextButton.text")); // NOI18N
        viaNextButton.setName("viaNextButton"); // NOI18N
        viaBottomPanel.add(viaNextButton);

        viaSelectPanel.add(viaBottomPanel, BorderLayout.SOUTH);

        add(viaSelectPanel, "via");

        ghostSelectPanel.setName("ghostSelectPanel"); // NOI18N
        ghostSelectPanel.setLayout(new BorderLayout());

        ghostCenterPanel.setName("ghostCenterPanel"); // NOI18N

        ghostCombo.setModel(new DefaultComboBoxModel<Object>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        ghostCombo.setName("ghostCombo"); // NOI18N
        ghostCenterPanel.add(ghostCombo);

        ghostLabel.setText(resourceMap.getString("ghostLabel.text")); // NOI18N
        ghostLabel.setName("ghostLabel"); // NOI18N
        ghostCenterPanel.add(ghostLabel);

        ghostSelectPanel.add(ghostCenterPanel, BorderLayout.CENTER);

        ghostBottomPanel.setName("ghostBottomPanel"); // NOI18N
        ghostBottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        ghostPrevButton.setAction(actionMap.get("returnToViaSelection")); // NOI18N
        ghostPrevButton.setName("ghostPrevButton"); // NOI18N
        ghostBottomPanel.add(ghostPrevButton);

        ghostNextButton.setAction(actionMap.get("gotoSummary")); // NOI18N
        ghostNextButton.setName("ghostNextButton"); // NOI18N
        ghostBottomPanel.add(ghostNextButton);

        ghostSelectPanel.add(ghostBottomPanel, BorderLayout.SOUTH);

        add(ghostSelectPanel, "ghost");

        summaryPanel.setName("summaryPanel"); // NOI18N
        summaryPanel.setLayout(new BorderLayout());

        summaryCenterPanel.setName("summaryCenterPanel"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        summaryCenterPanel.add(jLabel1);

        summaryPanel.add(summaryCenterPanel, BorderLayout.CENTER);

        summaryBottomPanel.setName("summaryBottomPanel"); // NOI18N
        summaryBottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        sumPrevButton.setAction(actionMap.get("returnToGhostSelection")); // NOI18N
        sumPrevButton.setName("sumPrevButton"); // NOI18N
        summaryBottomPanel.add(sumPrevButton);

        sumOkButton.setAction(actionMap.get("performUpdate")); // NOI18N
        sumOkButton.setName("sumOkButton"); // NOI18N
        summaryBottomPanel.add(sumOkButton);

        summaryPanel.add(summaryBottomPanel, BorderLayout.SOUTH);

        add(summaryPanel, "summary");
    }//GEN-END:initComponents

    /**
     * Advances only when a real device is selected. The ghost combo is refilled only when the
     * device differs from the last one, so coming back with the same device keeps the ghost
     * choice.
     */
    @Action
    public void gotoGhostSelection() {
        Object selected = viaCombo.getSelectedItem();
        if (selected instanceof DeviceDescriptor) {
            DeviceDescriptor tmpDev = (DeviceDescriptor) selected;
            if (!tmpDev.equals(viaDevice)) {
                viaDevice = tmpDev;
                fillGhostCombo();
            }
            layout.show(this, "ghost");
        }

    }

    /**
     * Adds the result objects themselves, so the combo renders each FirmwareJobsForUnit through
     * its toString. It needs results to have been set, and it matches each ghost's via device
     * against viaDevice with equals.
     */
    private void fillGhostCombo() {
        ghostCombo.removeAllItems();
        ghostCombo.addItem("");
        for (FirmwareJobsForUnit result : results) {
            UnitDescriptor unit = result.getUnitDescriptor();
            if (unit instanceof DaisyUnitDescriptor) {
                DaisyUnitDescriptor daisy = (DaisyUnitDescriptor) unit;
                if (daisy.isGhost() && daisy.getDevice().getViaDevice().equals(viaDevice)) {
                    ghostCombo.addItem(result);
                }
            }
        }
    }

    /**
     * The back and forward actions only switch cards; combo contents and selections are left as
     * they were.
     */
    @Action
    public void returnToViaSelection() {
        layout.show(this, "via");
    }

    @Action
    public void gotoSummary() {
        layout.show(this, "summary");
    }

    @Action
    public void returnToGhostSelection() {
        layout.show(this, "ghost");
    }

    @Action
    public void performUpdate() {
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton ghostNextButton;
    private JPanel ghostSelectPanel;
    private JPanel summaryBottomPanel;
    private JComboBox ghostCombo;
    private JButton sumPrevButton;
    private JButton viaNextButton;
    private JPanel viaBottomPanel;
    private JPanel ghostCenterPanel;
    private JPanel viaCenterPanel;
    private JLabel jLabel1;
    private JButton ghostPrevButton;
    private JPanel viaSelectPanel;
    private JButton sumOkButton;
    private JLabel ghostLabel;
    private JLabel viaLabel;
    private JPanel summaryPanel;
    private JPanel summaryCenterPanel;
    private JPanel ghostBottomPanel;
    private JComboBox viaCombo;
    // End of variables declaration//GEN-END:variables
    
}
