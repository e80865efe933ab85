/*
 * Lists the known facts about one chain device as name and value rows. Each call to
 * setDeviceDescriptor clears the panel and rebuilds it. The first three rows are model, serial
 * number and connection, followed by one row per unit of the device. A stretching empty label
 * comes last in the grid.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import tsx.control.TsxInfoCollection;

/**
 * Shows what is known about one device of the SPC-7000 chain: model, serial number, connection
 * and, for each of its units, the unit's device info (kind, model, firmware).
 */
public class Spc7000ConfigDeviceInfoPanel extends JPanel {

    private DaisyDeviceDescriptor deviceDescriptor;

    public Spc7000ConfigDeviceInfoPanel() {
        setLayout(new GridBagLayout());
    }

    public void setDeviceDescriptor(DaisyDeviceDescriptor deviceDescriptor) {
        this.deviceDescriptor = deviceDescriptor;
        updateInfo();
    }

    public void setTsxInfo(TsxInfoCollection tsxInfo) {
    }

    private void updateInfo() {
        // Clearing first keeps rows of an earlier descriptor from staying on screen, and a null
        // descriptor leaves the panel empty.
        removeAll();
        if (deviceDescriptor != null) {
            int row = 0;
            addRow(row++, "Device:", deviceDescriptor.getDeviceModelString());
            addRow(row++, "Serial number:", deviceDescriptor.getSerialNumberString());
            addRow(row++, "Connection:", deviceDescriptor.getConnectionString());
            // Unit rows continue the numbering after the three fixed rows. For example, with two
            // units they take rows 3 and 4, and the filler goes to row 5.
            for (DaisyUnitDescriptor unit : deviceDescriptor.getDaisyUnits()) {
                addRow(row++, unit.getUnitName() + ":", unit.getDeviceInfoString());
            }
            // pushes the rows to the top left corner
            GridBagConstraints filler = new GridBagConstraints();
            // The filler sits one column past the values and one row past the last row, and its
            // weights take up all the spare width and height.
            filler.gridx = 2;
            filler.gridy = row;
            filler.weightx = 1.0;
            filler.weighty = 1.0;
            add(new JLabel(), filler);
        }
        // Components were swapped after the last layout, so the panel must be laid out again and
        // repainted.
        revalidate();
        repaint();
    }

    /**
     * Names go in column 0 and values in column 1, both aligned left, with a wider right inset
     * after the name.
     */
    private void addRow(int row, String name, String value) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 5, 2, 10);
        add(new JLabel(name), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 5);
        add(new JLabel(value), gridBagConstraints);
    }
}
