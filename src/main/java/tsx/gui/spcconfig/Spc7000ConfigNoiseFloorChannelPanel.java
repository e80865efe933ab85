package tsx.gui.spcconfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Noise floor filter settings of one kind of input channel: median filter enable, floating
 * floor, filter factor and median floor. Each spinner and check box is named after its
 * Spc7000InpParams key (for example "CAN_DIG_FIL_FLOORFLOAT"), so the parent panel can copy the
 * values to and from the parameters by name.
 */
public class Spc7000ConfigNoiseFloorChannelPanel extends JPanel
{

    /**
     * The channel types that have noise floor filter parameters, with the key prefix of their
     * parameters.
     */
    public enum FilterChannelTypeEnum
    {
        CANON_DIG("CAN_DIG"),
        PRESTON_DIG("PRESTON_DIG"),
        /**
         * Here and for CANON_DIG the prefix differs from the constant name, so keys must be built
         * from getKeyPrefix and not from name().
         */
        FUJINON_DIG("FUJ_DIG"),
        FUJINON_ANA("FUJ_ANA");

        private final String keyPrefix;

        private FilterChannelTypeEnum(String keyPrefix)
        {
            this.keyPrefix = keyPrefix;
        }

        public String getKeyPrefix()
        {
            return keyPrefix;
        }
    }

    /** Filter factor is an unsigned 0.8 fixed point value */
    private static final double FACTOR_STEP = 1.0 / 256.0;

    private final FilterChannelTypeEnum channelType;

    public Spc7000ConfigNoiseFloorChannelPanel(FilterChannelTypeEnum channelType)
    {
        this.channelType = channelType;
        initComponents();
    }

    private void initComponents()
    {
        String prefix = channelType.getKeyPrefix();

        JCheckBox medianEnable = new JCheckBox();
        // Each name is the channel prefix plus a fixed suffix, for example "FUJ_ANA_FIL_MEDENABLE"
        // for FUJINON_ANA. A changed suffix no longer matches its parameter key.
        medianEnable.setName(prefix + "_FIL_MEDENABLE");
        // Both floor spinners cover the full unsigned 16-bit range in steps of 1.
        JSpinner floorFloat = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
        floorFloat.setName(prefix + "_FIL_FLOORFLOAT");
        // The step is 1/256 and the maximum is 255/256, about 0.996, so the spinner covers the raw
        // values 0 to 255 of the 0.8 factor. For example, 64 steps give 0.25.
        JSpinner factor = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 255.0 * FACTOR_STEP, FACTOR_STEP));
        factor.setName(prefix + "_FIL_FACTOR");
        JSpinner floorMedian = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
        floorMedian.setName(prefix + "_FIL_FLOORMEDIAN");

        setLayout(new GridBagLayout());
        addRow(0, "Median filter", medianEnable);
        addRow(1, "Floating floor", floorFloat);
        addRow(2, "Filter factor", factor);
        addRow(3, "Median floor", floorMedian);
    }

    /**
     * Puts the label in column 0 and the component in column 1 of the given row. Only the
     * component fills horizontally, and the label gets a wider right inset to keep the two apart.
     */
    private void addRow(int row, String text, java.awt.Component comp)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 5);
        add(new JLabel(text), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(comp, gridBagConstraints);
    }
}
