package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.StringKey;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import tsx.control.TsxInfoCollection;

/**
 * The two point tracking tweak values (wide and tele) of the rails and height/pitch motors. Each
 * spinner is named after its Spc7000Config TWEAK key and the panel's name is empty, so the parent
 * panel finds the parameter of a spinner by panel name plus spinner name. The spinners are only
 * enabled while a rig connection (TsxInfoCollection) is set.
 */
public class Spc7000ConfigTrackingTweakPanel extends JPanel {

    private static final String[] ROW_NAMES = {
        "3D A right", "3D A left", "3D C right", "3D C left",
        "Height/pitch front right", "Height/pitch front left",
        "Height/pitch rear right", "Height/pitch rear left"
    };

    private final JSpinner[] spinners;
    private TsxInfoCollection tsxInfo;

    public Spc7000ConfigTrackingTweakPanel() {
        // TWEAK_TRACKING_GROUP holds the eight tele keys followed by the eight wide keys in the
        // same axis order
        StringKey[] keys = Spc7000Config.TWEAK_TRACKING_GROUP;
        // The key group must have an even length, because row i pairs the tele key i with the wide
        // key i + rows.
        int rows = keys.length / 2;
        spinners = new JSpinner[keys.length];

        setName("");
        setLayout(new GridBagLayout());
        addLabel("Wide", 1, 0);
        addLabel("Tele", 2, 0);
        for (int i = 0; i < rows; i++) {
            // Rows beyond the eight names fall back to the key's own text as their label.
            addLabel(i < ROW_NAMES.length ? ROW_NAMES[i] : keys[i].toString(), 0, i + 1);
            // Each spinner is stored at the index of its key, so spinners[k] always belongs to
            // keys[k]. The wide half of the keys fills the first value column.
            spinners[i + rows] = addSpinner(keys[i + rows].toString(), 1, i + 1);
            spinners[i] = addSpinner(keys[i].toString(), 2, i + 1);
        }
        // The spinners start disabled, because tsxInfo is still null at this point.
        applyTsxInfo();
    }

    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        this.tsxInfo = tsxInfo;
        applyTsxInfo();
    }

    private void applyTsxInfo() {
        for (JSpinner spinner : spinners) {
            spinner.setEnabled(tsxInfo != null);
        }
    }

    private void addLabel(String text, int x, int y) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = (x == 0) ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        add(new JLabel(text), gridBagConstraints);
    }

    private JSpinner addSpinner(String key, int x, int y) {
        // The range is the signed 16-bit range, starting at 0 in steps of 1.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(0, -32768, 32767, 1));
        spinner.setName(key);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(spinner, gridBagConstraints);
        return spinner;
    }
}
