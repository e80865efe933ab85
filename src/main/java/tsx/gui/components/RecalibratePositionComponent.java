package tsx.gui.components;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.utility.SpinnerNumberModelFactory;

/**
 * A component to display and set the absolute scale values of an analog port. The user can 
 * recalibrate the port after setting the min and max spinners to the desired absolute values, 
 * and pressing the jButtonRecalibrate.
 */
public class RecalibratePositionComponent extends AbstractRecalibrateComponent {

    /**
     * Upper bound of both spinners, the largest unsigned 16-bit value.
     */
    private static final int MAX_RANGE = 65535;
    /** The minimum distance kept between the min and the max spinner. */
    private static final int MIN_RANGE_DIFFERENCE = 36096;
    /**
     * Indices 0 and 1, presumably for the min and max entries of a pair.
     */
    private static final int IDX_NOTICABLE_MIN = 0;
    private static final int IDX_NOTICABLE_MAX = 1;
    /** jSpinnerScaleAbsMin model. */
    private static final SpinnerNumberModelFactory SPINNER_MODEL_SCALER_MIN
            = new SpinnerNumberModelFactory(0, 0, MAX_RANGE - MIN_RANGE_DIFFERENCE, 256);

    /** jSpinnerScaleAbsMax model. */
    private static final SpinnerNumberModelFactory SPINNER_MODEL_SCALER_MAX
            = new SpinnerNumberModelFactory(MIN_RANGE_DIFFERENCE, MIN_RANGE_DIFFERENCE, MAX_RANGE, 256);
    
    private JButton jButtonRecalibrate;
    private JLabel jLabelPortName;
    private JSpinner jSpinnerScaleAbsMin;
    private JSpinner jSpinnerScaleAbsMax;
    private JTextField jTextFieldCurrentMin;
    private JTextField jTextFieldCurrentMax;

    /**
     * Creates new form RecalibratePositionComponent
     */
    public RecalibratePositionComponent() {
        // Without an explicit port the component shows analog port 1.
        this(ScaleAbsPortEnum.ANALOG1);
    }
    
    /**
     * Creates new form RecalibratePositionComponent
     * 
     * @param portType the type of the scale_abs events for this component.
     */
    public RecalibratePositionComponent(ScaleAbsPortEnum portType) {
        // The widgets must exist before the port-specific setup, because setPortType writes names
        // and text into these fields directly.
        initComponents();
        initComponents(portType);
    }

    /**
     * Initializes and contains generated components.
     */
    private void initComponents() {

        jSpinnerScaleAbsMin = new JSpinner();
        jSpinnerScaleAbsMax = new JSpinner();
        jLabelPortName = new JLabel();
        // Each time a current value is written, the text field re-checks it against its spinner,
        // so the font appearance always reflects the latest value.
        jTextFieldCurrentMin = new JTextField() {

            @Override
            public void setText(String t) {
                super.setText(t);
                AbstractRecalibrateComponent.checkEquityAndSetFontAppearance(jSpinnerScaleAbsMin, this);
            }
        };
        // This field also controls the Recalibrate button: it is enabled only when Utils.isDouble
        // accepts the new text.
        jTextFieldCurrentMax = new JTextField() {

            @Override
            public void setText(String t) {
                super.setText(t);
                AbstractRecalibrateComponent.checkEquityAndSetFontAppearance(jSpinnerScaleAbsMax, this);
                // jButtonRecalibrate must already be assigned when setText runs here, which first
                // happens below with "UNASGD".
                jButtonRecalibrate.setEnabled(Utils.isDouble(t));
            }
        };
        // Created before the "UNASGD" setText calls further down, because the max text field's
        // setText override dereferences this button.
        jButtonRecalibrate = new JButton();

        setLayout(new GridBagLayout());

        // The min spinner runs from 0 to 29439 (65535 - 36096) in steps of 256, so the max spinner
        // always has room for the full gap above it.
        jSpinnerScaleAbsMin.setModel(SPINNER_MODEL_SCALER_MIN.newSpinnerModel());
        jSpinnerScaleAbsMin.setMinimumSize(new Dimension(45, 18));
        // A null preferred size lets the look and feel compute it, while the minimum size keeps
        // the spinner readable.
        jSpinnerScaleAbsMin.setPreferredSize(null);
        jSpinnerScaleAbsMin.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerScaleAbsMinStateChanged(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jSpinnerScaleAbsMin, gridBagConstraints);

        // The max spinner runs from 36096 to 65535, mirroring the min spinner's range shifted up
        // by MIN_RANGE_DIFFERENCE.
        jSpinnerScaleAbsMax.setModel(SPINNER_MODEL_SCALER_MAX.newSpinnerModel());
        jSpinnerScaleAbsMax.setMinimumSize(new Dimension(45, 18));
        jSpinnerScaleAbsMax.setPreferredSize(null);
        jSpinnerScaleAbsMax.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent evt) {
                jSpinnerScaleAbsMaxStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jSpinnerScaleAbsMax, gridBagConstraints);

        jLabelPortName.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelPortName.setText("Analog Port 1");
        jLabelPortName.setMaximumSize(new Dimension(32767, 32767));
        jLabelPortName.setMinimumSize(new Dimension(45, 14));
        jLabelPortName.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(jLabelPortName, gridBagConstraints);

        // The current values are read-only, and gray marks them as device readings rather than
        // user input.
        jTextFieldCurrentMin.setEditable(false);
        jTextFieldCurrentMin.setForeground(Color.gray);
        jTextFieldCurrentMin.setHorizontalAlignment(JTextField.TRAILING);
        // "UNASGD" is shown until a real value arrives. It is not accepted by Utils.isDouble, so
        // the button stays disabled.
        jTextFieldCurrentMin.setText("UNASGD");
        jTextFieldCurrentMin.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        // No gridx or gridy is set, so GridBagLayout places this field right after the label, in
        // column 3.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jTextFieldCurrentMin, gridBagConstraints);

        jTextFieldCurrentMax.setEditable(false);
        jTextFieldCurrentMax.setForeground(Color.gray);
        jTextFieldCurrentMax.setHorizontalAlignment(JTextField.TRAILING);
        jTextFieldCurrentMax.setText("UNASGD");
        jTextFieldCurrentMax.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        // With relative placement this field lands in column 4, next to the current min field.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jTextFieldCurrentMax, gridBagConstraints);

        jButtonRecalibrate.setText("Recalibrate");
        // Disabled until the current max field receives a value that Utils.isDouble accepts.
        jButtonRecalibrate.setEnabled(false);
        jButtonRecalibrate.setMargin(new Insets(2, 2, 2, 2));
        jButtonRecalibrate.setMaximumSize(new Dimension(32767, 32767));
        jButtonRecalibrate.setMinimumSize(new Dimension(45, 23));
        jButtonRecalibrate.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        // Column 5 follows the two relatively placed text fields in columns 3 and 4.
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jButtonRecalibrate, gridBagConstraints);
    }

    /**
     * Will be triggered, if the value of the jSpinnerScaleAbsMin changes.<br>
     * Alters the jSpinnerScaleAbsMax to stay in order with the jSpinnerScaleAbsMin.
     *
     * @param evt ignored
     */
    private void jSpinnerScaleAbsMinStateChanged(ChangeEvent evt) {
        int minValue = (int) jSpinnerScaleAbsMin.getValue();
        int maxValue = (int) jSpinnerScaleAbsMax.getValue();
        // The max is pushed to exactly MIN_RANGE_DIFFERENCE above the min. For example, a min of
        // 1024 gives a max of 37120.
        int newMax = minValue + MIN_RANGE_DIFFERENCE;
        // The max is moved only when Utils.isInBound reports the current pair against
        // MIN_RANGE_DIFFERENCE. Otherwise the max spinner is left alone.
        if (Utils.isInBound(MIN_RANGE_DIFFERENCE, minValue, maxValue)) {
            // Setting the max fires jSpinnerScaleAbsMaxStateChanged, which derives the same min
            // back, so the two handlers settle on one consistent pair.
            jSpinnerScaleAbsMax.setValue(newMax);
        }
    }

    /**
     * Will be triggered, if the value of the jSpinnerScaleAbsMax changes.<br>
     * Alters the jSpinnerScaleAbsMin to stay in order with the jSpinnerScaleAbsMax.
     *
     * @param evt ignored.
     */
    private void jSpinnerScaleAbsMaxStateChanged(ChangeEvent evt) {
        int minValue = (int) jSpinnerScaleAbsMin.getValue();
        int maxValue = (int) jSpinnerScaleAbsMax.getValue();
        // The min is pulled to exactly MIN_RANGE_DIFFERENCE below the max. For example, a max of
        // 40192 gives a min of 4096.
        int newMin = maxValue - MIN_RANGE_DIFFERENCE;
        if (Utils.isInBound(MIN_RANGE_DIFFERENCE, minValue, maxValue)) {
            // This fires the min spinner's handler in turn, which computes the same max again.
            jSpinnerScaleAbsMin.setValue(newMin);
        }
    }

    /**
     * The analog ports handled by {@link RecalibratePositionComponent}, each with the config ids 
     * of its absolute scale values, its current min and max values, its recalibration and its 
     * port bit.
     */
    public static class ScaleAbsPortEnum extends AbstractScalePortEnum {

        /**
         * Analog port 1.
         */
        public static final ScaleAbsPortEnum ANALOG1 = new ScaleAbsPortEnum(
                Spc7000Config.ANA1_SCLABS_MIN.name(),
                Spc7000Config.ANA1_SCLABS_MAX.name(),
                "Analog Port 1",
                Spc7000Config.ANA1_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA1_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG1.name(),
                (byte) 1);
        /**
         * Analog port 2.
         */
        public static final ScaleAbsPortEnum ANALOG2 = new ScaleAbsPortEnum(
                Spc7000Config.ANA2_SCLABS_MIN.name(),
                Spc7000Config.ANA2_SCLABS_MAX.name(),
                "Analog Port 2",
                Spc7000Config.ANA2_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA2_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG2.name(),
                (byte) 2);
        /**
         * Analog port 3.
         */
        public static final ScaleAbsPortEnum ANALOG3 = new ScaleAbsPortEnum(
                Spc7000Config.ANA3_SCLABS_MIN.name(),
                Spc7000Config.ANA3_SCLABS_MAX.name(),
                "Analog Port 3",
                Spc7000Config.ANA3_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA3_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG3.name(),
                (byte) 4);
        /**
         * Analog port 4.
         */
        public static final ScaleAbsPortEnum ANALOG4 = new ScaleAbsPortEnum(
                Spc7000Config.ANA4_SCLABS_MIN.name(),
                Spc7000Config.ANA4_SCLABS_MAX.name(),
                "Analog Port 4",
                Spc7000Config.ANA4_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA4_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG4.name(),
                (byte) 8);
        /**
         * Analog port 5.
         */
        public static final ScaleAbsPortEnum ANALOG5 = new ScaleAbsPortEnum(
                Spc7000Config.ANA5_SCLABS_MIN.name(),
                Spc7000Config.ANA5_SCLABS_MAX.name(),
                "Analog Port 5",
                Spc7000Config.ANA5_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA5_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG5.name(),
                (byte) 16);
        /**
         * Analog port 6.
         */
        public static final ScaleAbsPortEnum ANALOG6 = new ScaleAbsPortEnum(
                Spc7000Config.ANA6_SCLABS_MIN.name(),
                Spc7000Config.ANA6_SCLABS_MAX.name(),
                "Analog Port 6",
                Spc7000Config.ANA6_SCLABS_MIN_CURRENT.name(),
                Spc7000Config.ANA6_SCLABS_MAX_CURRENT.name(),
                Spc7000Config.ANALOG6.name(),
                (byte) 32);
        /**
         * Config ids here are enum constant names from Spc7000Config, not numeric ids.
         */
        private String scaleAbsMin;
        private String scaleAbsMax;
        private String currentMin;
        private String currentMax;

        /**
         * Initializes the enum values.
         *
         * @param scaleAbsMin the config id of the minimum absolute scale value.
         * @param scaleAbsMax the config id of the maximum absolute scale value.
         * @param portName the displayed name of the port.
         * @param currentMin the config id of the current minimum value.
         * @param currentMax the config id of the current maximum value.
         * @param recalibrate the config id to set the recalibrated values.
         * @param portBit the partial bit to set the new min or max values.
         */
        private ScaleAbsPortEnum(String scaleAbsMin, String scaleAbsMax,
                String portName,
                String currentMin, String currentMax,
                String recalibrate,
                byte portBit) {
            // The port name, recalibration id and port bit are kept by AbstractScalePortEnum.
            super(portName, recalibrate, portBit);
            this.scaleAbsMin = scaleAbsMin;
            this.scaleAbsMax = scaleAbsMax;
            this.currentMin = currentMin;
            this.currentMax = currentMax;
        }

        /**
         * @return the config id of the current maximum value.
         */
        public String getCurrentMax() {
            return currentMax;
        }

        /**
         * @return the config id of the current minimum value.
         */
        public String getCurrentMin() {
            return currentMin;
        }

        /**
         * @return the config id of the maximum absolute scale value.
         */
        public String getScaleAbsMax() {
            return scaleAbsMax;
        }

        /**
         * @return the config id of the minimum absolute scale value.
         */
        public String getScaleAbsMin() {
            return scaleAbsMin;
        }
    }

    /**
     * Sets the port type for this component.
     * All values in the resolved {@link ScaleAbsPortEnum} will be used to
     * get and set config-values within this instance.
     *
     * @param portType the type of the scale_abs events.
     */
    @Override
    public final void setPortType(AbstractScalePortEnum portType) {
        // parameter test: Only this component accepts this port type.
        ScaleAbsPortEnum type = ScaleAbsPortEnum.ANALOG1;
        // Any other port enum type is logged and replaced by ANALOG1 for the component names, so
        // the widgets always get ScaleAbsPortEnum ids.
        if (!(portType instanceof ScaleAbsPortEnum)) {
            Logger.getLogger(RecalibratePositionComponent.class.getName()).log(
                    Level.WARNING,
                    "Wrong enum type given to \"setScalerType\". "
                    + "\"RecalibrateFocusComponent.ScaleAbsPortEnum\" expected! "
                    + "Set to ANALOG1");
        } else {
            type = (ScaleAbsPortEnum) portType;
        }

        // The config ids are carried as component names, so whoever reads or writes config values
        // can locate each widget by its name.
        super.portType = portType;
        // set config ids of jSpinnerScaleAbsMin, jSpinnerScaleAbsMax and the text of jLabelPortName
        jSpinnerScaleAbsMin.setName(type.getScaleAbsMin());
        jSpinnerScaleAbsMax.setName(type.getScaleAbsMax());
        jLabelPortName.setText(type.getPortName());
        // set memory values and recalibrate config ids
        jTextFieldCurrentMin.setName(type.getCurrentMin());
        jTextFieldCurrentMax.setName(type.getCurrentMax());
        // The button's name is the config id that receives the recalibration for this port.
        jButtonRecalibrate.setName(type.getRecalibrate());
    }

    /**
     * Sets a given width to the spinners, the label and the text fields of this panel.
     *
     * @param width the new width of the components.
     */
    @Override
    public void setFixedWidths(int width) {
        // The button is not resized here, so it keeps its own size.
        GuiUtils.setFixedWidth(jSpinnerScaleAbsMin, width);
        GuiUtils.setFixedWidth(jSpinnerScaleAbsMax, width);
        GuiUtils.setFixedWidth(jLabelPortName, width);
        GuiUtils.setFixedWidth(jTextFieldCurrentMin, width);
        GuiUtils.setFixedWidth(jTextFieldCurrentMax, width);
    }

    /**
     * Calls the {@link JSpinner#addChangeListener}-method of all jSpinners in
     * this component.
     *
     * @param l the ChangeListener to add.
     */
    @Override
    public void addJSpinnerChangeListener(javax.swing.event.ChangeListener l) {
        // A listener added here sees both spinners, including the value changes the spinners make
        // to each other to keep the gap.
        jSpinnerScaleAbsMin.addChangeListener(l);
        jSpinnerScaleAbsMax.addChangeListener(l);
    }

    /**
     * Calls the {@link JSpinner#removeChangeListener}-method of all jSpinners
     * in this component.
     *
     * @param l the ChangeListener to remove.
     */
    @Override
    public void removeJSpinnerChangeListener(javax.swing.event.ChangeListener l) {
        jSpinnerScaleAbsMin.removeChangeListener(l);
        jSpinnerScaleAbsMax.removeChangeListener(l);
    }

    /**
     * Calls the {@link JButton#addActionListener}-method of all jButtons in
     * this component.
     *
     * @param l the ActionListener to add.
     */
    @Override
    public void addJButtonActionListener(ActionListener l) {
        // Listeners receive the press, and the button's name tells them which recalibration config
        // id to use.
        jButtonRecalibrate.addActionListener(l);
    }

    /**
     * Calls the {@link JButton#removeActionListener}-method of all jButtons
     * in this component.
     *
     * @param l the ActionListener to remove.
     */
    @Override
    public void removeJButtonActionListener(ActionListener l) {
        jButtonRecalibrate.removeActionListener(l);
    }

    /**
     * Besides the panel itself only the spinners are enabled or disabled.
     * The jTextFields and the jButton are left unchanged.
     *
     * @param b a boolean flag to set the enabled state of some components.
     */
    @Override
    public void setEnabled(boolean b) {
        // The button is left out because its enabled state follows the current max text, and the
        // text fields are read-only either way.
        super.setEnabled(b);
        jSpinnerScaleAbsMin.setEnabled(b);
        jSpinnerScaleAbsMax.setEnabled(b);
    }
}
