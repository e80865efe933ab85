package tsx.gui.tabpanels;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import panels.LutUpDownPanelNew;

import tsx.control.TsxInfoCollection;

/**
 * LUT Transfer tab: downloads LUT pages from the SPC and uploads LUT files to it, over the
 * Daisy connection of the rig.
 */
public class CalibLutUploadPanel extends JPanel {

    private final LutUpDownPanelNew lutUpDownPanel = new LutUpDownPanelNew();
    private TsxInfoCollection tsxInfo;

    public CalibLutUploadPanel() {
        setLayout(new BorderLayout());
        add(lutUpDownPanel, BorderLayout.CENTER);
    }

    /**
     * Transfers go through the packet manager of the given rig connection.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // Setting the same collection again does nothing. A null collection hands a null packet
        // manager to the transfer panel, so it has no connection to use.
        if (tsxInfo == this.tsxInfo) {
            return;
        }
        this.tsxInfo = tsxInfo;
        lutUpDownPanel.setPacketManager(tsxInfo == null ? null : tsxInfo.getPacketManager());
    }
}
