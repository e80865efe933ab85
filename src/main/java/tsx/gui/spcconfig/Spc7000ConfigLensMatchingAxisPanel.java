package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Lens matching values of one lens axis. The panel's name must be set to the axis' lens group
 * (Spc7000Config.LENS_GROUP_*); each spinner is named after its LENSMATCH key suffix, so the
 * parameter key of a spinner is the panel name followed by the spinner name, e.g.
 * "LENS_FOCUS_ENDPMINL". The metric compensation values are shown in the unit given by
 * setUnitString.
 */
public class Spc7000ConfigLensMatchingAxisPanel extends JPanel {

    /**
     * Both metric compensation rows share these unit labels, and setUnitString updates them
     * together.
     */
    private final JLabel mcompMinUnit = new JLabel();
    private final JLabel mcompMaxUnit = new JLabel();
    /**
     * Next free grid row. addRow places all cells of a row here and then advances it by one.
     */
    private int row = 0;

    public Spc7000ConfigLensMatchingAxisPanel() {
        setLayout(new GridBagLayout());
        addWordRow("Range min", Spc7000Config.LENSMATCH_RANGEMIN.toString(), null);
        addWordRow("Range max", Spc7000Config.LENSMATCH_RANGEMAX.toString(), null);
        addWordRow("Endpoint min L", Spc7000Config.LENSMATCH_ENDPMINL.toString(), null);
        addWordRow("Endpoint max L", Spc7000Config.LENSMATCH_ENDPMAXL.toString(), null);
        addWordRow("Endpoint min R", Spc7000Config.LENSMATCH_ENDPMINR.toString(), null);
        addWordRow("Endpoint max R", Spc7000Config.LENSMATCH_ENDPMAXR.toString(), null);
        // Backlash takes the signed 16 bit range, -32768 to 32767, in whole steps.
        addRow("Backlash", new SpinnerNumberModel(0, -32768, 32767, 1), Spc7000Config.LENSMATCH_BACKLASH.toString(), null);
        // The bounds are the signed 16 bit range divided by 100 in steps of 0.01. For example,
        // 32767 / 100 gives 327.67.
        addRow("Metric comp. min", new SpinnerNumberModel(0.0, -327.68, 327.67, 0.01), Spc7000Config.LENSMATCH_MCOMPMIN.toString(), mcompMinUnit);
        addRow("Metric comp. max", new SpinnerNumberModel(0.0, -327.68, 327.67, 0.01), Spc7000Config.LENSMATCH_MCOMPMAX.toString(), mcompMaxUnit);
    }

    /**
     * @param unit the unit of the metric compensation values, e.g. "ft"
     */
    public void setUnitString(String unit) {
        mcompMinUnit.setText(unit);
        mcompMaxUnit.setText(unit);
    }

    /**
     * Word rows accept unsigned 16 bit values, 0 to 65535, in steps of 1.
     */
    private void addWordRow(String text, String key, JLabel unit) {
        addRow(text, new SpinnerNumberModel(0, 0, 65535, 1), key, unit);
    }

    /**
     * Adds one label, one spinner and an optional unit label, all on the current row. A null unit
     * leaves column 2 empty. The key becomes the spinner's component name.
     */
    private void addRow(String text, SpinnerNumberModel model, String key, JLabel unit) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        add(new JLabel(text), gridBagConstraints);

        JSpinner spinner = new JSpinner(model);
        spinner.setName(key);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(spinner, gridBagConstraints);

        if (unit != null) {
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = row;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(2, 2, 2, 2);
            add(unit, gridBagConstraints);
        }
        // The counter moves only after all cells of the row have been added, so they share one
        // gridy.
        row++;
    }
}
