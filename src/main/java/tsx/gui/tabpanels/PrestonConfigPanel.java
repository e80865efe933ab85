/*
 * Shows the selections of the connected SPC's configuration as combo boxes and writes the user's
 * changes back into it. setTsxInfo registers the panel as an observer of that configuration. Every
 * notification refreshes the boxes on the event thread, with the updating flag set so the refresh
 * is not taken for user input. Download and Upload pass the shared progress bar to the rig
 * connection. applyConfiguration and getConfiguration save and restore only the flash choice.
 */
package tsx.gui.tabpanels;

import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.StringKey;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;

/**
 * Configuration tab of an SPC-5000: rig, lens, lens drive, 3D mode and the input sources of the
 * configuration (TsxConfigControl) of the connected SPC. Each selection is stored in the
 * configuration as the index of its list entry; "Download" reads the configuration from the SPC,
 * "Upload" writes it, optionally into flash.
 */
public class PrestonConfigPanel extends JPanel implements Observer {

    private TsxInfoCollection tsxInfo;
    /**
     * Set while updateConfigPage fills the boxes. The filling fires the boxes' action listeners,
     * and without this flag those events would write the shown values straight back into the
     * configuration.
     */
    private boolean updating = false;

    private final JComboBox<String> rigCombo = new JComboBox<String>();
    private final JComboBox<String> lensCombo = new JComboBox<String>();
    private final JComboBox<String> lensDriveCombo = new JComboBox<String>();
    private final JComboBox<String> mode3dCombo = new JComboBox<String>();
    private final JComboBox<String> focusSourceCombo = new JComboBox<String>();
    private final JComboBox<String> irisSourceCombo = new JComboBox<String>();
    private final JComboBox<String> zoomSourceCombo = new JComboBox<String>();
    private final JCheckBox storeCheckBox = new JCheckBox("Store to flash");
    private final JProgressBar progressBar = new JProgressBar();
    private final JButton downloadBtn = new JButton("Download");
    private final JButton uploadBtn = new JButton("Upload");

    public PrestonConfigPanel() {
        // Runs with no rig yet, so applyTsxInfo disables the buttons and boxes, and
        // updateConfigPage returns at once.
        initComponents();
        applyTsxInfo();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());

        JPanel configPanel = new JPanel(new GridBagLayout());
        configPanel.setBorder(BorderFactory.createTitledBorder("SPC-5000 Configuration"));
        int row = 0;
        addRow(configPanel, row++, "Rig", rigCombo, Spc5000Config.RIG);
        addRow(configPanel, row++, "Lens", lensCombo, Spc5000Config.LENS);
        addRow(configPanel, row++, "Lens drive", lensDriveCombo, Spc5000Config.LENSDRV);
        addRow(configPanel, row++, "3D mode", mode3dCombo, Spc5000Config.M3D_MODE);
        addRow(configPanel, row++, "Focus input", focusSourceCombo, Spc5000Config.F_SOURCE);
        addRow(configPanel, row++, "Iris input", irisSourceCombo, Spc5000Config.I_SOURCE);
        addRow(configPanel, row++, "Zoom input", zoomSourceCombo, Spc5000Config.Z_SOURCE);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spans the three columns taken by the two buttons and the check box below.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(configPanel, gridBagConstraints);

        downloadBtn.setToolTipText("Read the configuration from the SPC");
        downloadBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (tsxInfo != null) {
                    tsxInfo.downloadAndApplyConfiguration(progressBar);
                }
            }
        });
        uploadBtn.setToolTipText("Write the configuration to the SPC");
        uploadBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (tsxInfo != null) {
                    // The flash choice is read when the button is clicked, not when it was ticked.
                    tsxInfo.uploadConfiguration(progressBar, storeCheckBox.isSelected());
                }
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(downloadBtn, gridBagConstraints);
        // Reusing the constraints object works because GridBagLayout stores a copy of the
        // constraints on each add.
        gridBagConstraints.gridx = 1;
        add(uploadBtn, gridBagConstraints);
        gridBagConstraints.gridx = 2;
        add(storeCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The vertical weight sends the spare height to the bar's row, and the NORTH anchor keeps
        // the bar right under the buttons.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(progressBar, gridBagConstraints);
    }

    private void addRow(JPanel panel, int row, String text, final JComboBox<String> combo, final StringKey key) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 5, 2, 10);
        panel.add(new JLabel(text), gridBagConstraints);

        // The value stored is the list position. The order of the list entries therefore defines
        // the number written under the key.
        combo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // only selections of the user go into the configuration
                if (!updating && tsxInfo != null && combo.getSelectedIndex() >= 0) {
                    tsxInfo.getTsxConfig().setValue(key, combo.getSelectedIndex());
                }
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 5);
        panel.add(combo, gridBagConstraints);
    }

    /**
     * Passing null detaches the panel from the rig.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // Returning early for the same object keeps the panel from being added twice as an
        // observer.
        if (tsxInfo == this.tsxInfo) {
            return;
        }
        // The old configuration loses this observer, so its later changes no longer refresh this
        // panel.
        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxConfig().deleteObserver(this);
        }
        this.tsxInfo = tsxInfo;
        if (tsxInfo != null) {
            tsxInfo.getTsxConfig().addObserver(this);
        }
        applyTsxInfo();
    }

    private void applyTsxInfo() {
        boolean connected = (tsxInfo != null);
        downloadBtn.setEnabled(connected);
        uploadBtn.setEnabled(connected);
        for (JComboBox<String> combo : new JComboBox[]{rigCombo, lensCombo, lensDriveCombo, mode3dCombo,
            focusSourceCombo, irisSourceCombo, zoomSourceCombo}) {
            combo.setEnabled(connected);
        }
        // After a detach, updateConfigPage returns at once, so the boxes keep their last values
        // but stay disabled.
        updateConfigPage();
    }

    /**
     * Shows the values of the configuration; the rig list depends on the configuration version.
     */
    private void updateConfigPage() {
        if (tsxInfo == null) {
            return;
        }
        TsxConfigControl cfg = tsxInfo.getTsxConfig();
        // The try/finally resets the flag even if filling a box throws, so user selections are not
        // ignored afterwards.
        updating = true;
        try {
            setItems(rigCombo, cfg.getRigList(), cfg.getValue(Spc5000Config.RIG));
            setItems(lensCombo, cfg.getLensList(), cfg.getValue(Spc5000Config.LENS));
            setItems(lensDriveCombo, cfg.getLensMotorList(), cfg.getValue(Spc5000Config.LENSDRV));
            setItems(mode3dCombo, cfg.get3DModeList(), cfg.getValue(Spc5000Config.M3D_MODE));
            setItems(focusSourceCombo, cfg.getInputSourceList(), cfg.getValue(Spc5000Config.F_SOURCE));
            setItems(irisSourceCombo, cfg.getInputSourceList(), cfg.getValue(Spc5000Config.I_SOURCE));
            setItems(zoomSourceCombo, cfg.getInputSourceList(), cfg.getValue(Spc5000Config.Z_SOURCE));
        } finally {
            updating = false;
        }
    }

    private static void setItems(JComboBox<String> combo, String[] items, double value) {
        // The items are rebuilt only when the count or the first entry differs. An unchanged list
        // keeps its items, and only the selection is set.
        if (combo.getItemCount() != items.length || (items.length > 0 && !items[0].equals(combo.getItemAt(0)))) {
            combo.removeAllItems();
            for (String item : items) {
                combo.addItem(item);
            }
        }
        // The cast truncates toward zero. For example, 2.0 and 2.7 both select entry 2.
        int index = (int) value;
        // an index outside the list (e.g. an unloaded configuration) shows no selection
        combo.setSelectedIndex((index >= 0 && index < items.length) ? index : -1);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observable calls update on the thread that notified, so the refresh is moved to the
        // Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                updateConfigPage();
            }
        });
    }

    /**
     * The configuration values belong to the SPC; this tab keeps only its "Store to flash" choice.
     */
    public void applyConfiguration(Map<String, String> defaults) {
        // Reads the "cfgstore" key with false as the fallback value.
        storeCheckBox.setSelected(MapUtils.failSafeLoadBoolean(defaults, "cfgstore", false));
    }

    public void getConfiguration(Map<String, String> defaults) {
        // Writes the same key that applyConfiguration reads, so the tick survives a save and load
        // of the defaults map.
        defaults.put("cfgstore", Boolean.toString(storeCheckBox.isSelected()));
    }
}
