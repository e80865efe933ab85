/*
 * Builds one row of a recalibration panel for a single analog port: three spinners, a port label,
 * two read-only text fields and a Recalibrate button, laid out left to right in a GridBagLayout.
 * The port chosen through ScaleIncPortEnum supplies the label text and one Spc7000Config constant
 * name per widget, which setPortType writes into the widgets' Swing names. Callers attach to the
 * spinners and the button through the add/remove listener methods. The button's enabled state
 * follows the text of jTextFieldDead, not setEnabled.
 */
package tsx.gui.components;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.generics.utils.Utils;

import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeListener;

import tsx.utility.SpinnerNumberModelFactory;

public class RecalibrateSpeedComponent extends AbstractRecalibrateComponent {

    /**
     * Shared by all instances; initComponents calls newSpinnerModel() once per spinner rather than
     * handing one model object to several spinners.
     */
    protected final static SpinnerNumberModelFactory SPINNER_MODEL_SCALER = new SpinnerNumberModelFactory(0, 0, 65535, 256);

    /**
     * Class-based enumeration of the analog ports; the private constructor means the six constants
     * below are the only instances. Each holds Spc7000Config constant names as strings, either
     * passed to the superclass with the port label and port bit or kept here for the spinners and
     * text fields.
     */
    public static class ScaleIncPortEnum extends AbstractScalePortEnum {

        /**
         * The port bits run 1, 2, 4, 8, 16, 32, so each port owns a single bit and no two ports
         * share one.
         */
        public final static ScaleIncPortEnum ANALOG1 = new ScaleIncPortEnum(Spc7000Config.ANA1_DEFNULP.name(), Spc7000Config.ANA1_DEFDEAD.name(), Spc7000Config.ANA1_USEDEAD.name(), "Analog Port 1", Spc7000Config.ANA1_NULP.name(), Spc7000Config.ANA1_DEAD.name(), Spc7000Config.ANALOG1.name(), (byte) 1);
        public final static ScaleIncPortEnum ANALOG2 = new ScaleIncPortEnum(Spc7000Config.ANA2_DEFNULP.name(), Spc7000Config.ANA2_DEFDEAD.name(), Spc7000Config.ANA2_USEDEAD.name(), "Analog Port 2", Spc7000Config.ANA2_NULP.name(), Spc7000Config.ANA2_DEAD.name(), Spc7000Config.ANALOG2.name(), (byte) 2);
        public final static ScaleIncPortEnum ANALOG3 = new ScaleIncPortEnum(Spc7000Config.ANA3_DEFNULP.name(), Spc7000Config.ANA3_DEFDEAD.name(), Spc7000Config.ANA3_USEDEAD.name(), "Analog Port 3", Spc7000Config.ANA3_NULP.name(), Spc7000Config.ANA3_DEAD.name(), Spc7000Config.ANALOG3.name(), (byte) 4);
        public final static ScaleIncPortEnum ANALOG4 = new ScaleIncPortEnum(Spc7000Config.ANA4_DEFNULP.name(), Spc7000Config.ANA4_DEFDEAD.name(), Spc7000Config.ANA4_USEDEAD.name(), "Analog Port 4", Spc7000Config.ANA4_NULP.name(), Spc7000Config.ANA4_DEAD.name(), Spc7000Config.ANALOG4.name(), (byte) 8);
        public final static ScaleIncPortEnum ANALOG5 = new ScaleIncPortEnum(Spc7000Config.ANA5_DEFNULP.name(), Spc7000Config.ANA5_DEFDEAD.name(), Spc7000Config.ANA5_USEDEAD.name(), "Analog Port 5", Spc7000Config.ANA5_NULP.name(), Spc7000Config.ANA5_DEAD.name(), Spc7000Config.ANALOG5.name(), (byte) 16);
        public final static ScaleIncPortEnum ANALOG6 = new ScaleIncPortEnum(Spc7000Config.ANA6_DEFNULP.name(), Spc7000Config.ANA6_DEFDEAD.name(), Spc7000Config.ANA6_USEDEAD.name(), "Analog Port 6", Spc7000Config.ANA6_NULP.name(), Spc7000Config.ANA6_DEAD.name(), Spc7000Config.ANALOG6.name(), (byte) 32);

        private String defNulp;
        private String defDead;
        private String useDead;
        private String nulp;
        private String dead;

        /**
         * Argument order differs from field order: portName, recalibrate and portBit go to the
         * superclass and the rest are stored here. Since every name is a plain String, swapping
         * two arguments compiles and silently binds a widget to the wrong config entry.
         */
        private ScaleIncPortEnum(String defNulp, String defDead, String useDead, String portName, String nulp, String dead, String recalibrate, byte portBit) {
            super(portName, recalibrate, portBit);
            this.defNulp = defNulp;
            this.defDead = defDead;
            this.useDead = useDead;
            this.nulp = nulp;
            this.dead = dead;
        }

        /**
         * Read by setPortType, which copies each of these names onto the matching widget.
         */
        public String getDead() {
            return this.dead;
        }

        public String getDefDead() {
            return this.defDead;
        }

        public String getDefNulp() {
            return this.defNulp;
        }

        public String getNulp() {
            return this.nulp;
        }

        public String getUseDead() {
            return this.useDead;
        }
    }

    /**
     * Erzeugt eine neue Instanz von {@link RecalibrateSpeedComponent}.
     */
    public RecalibrateSpeedComponent() {
        this(ScaleIncPortEnum.ANALOG1);
    }

    /**
     * Erzeugt eine neue Instanz von {@link RecalibrateSpeedComponent}.
     *
     * @param portType Art des Ports
     */
    public RecalibrateSpeedComponent(ScaleIncPortEnum portType) {
        // The widget fields stay null until initComponents() has built them, so it has to run
        // first; setPortType, for one, dereferences every widget.
        initComponents();
        initComponents(portType);
    }

    private void initComponents() {

        jSpinnerDefNulp = new javax.swing.JSpinner();
        jSpinnerDefDead = new javax.swing.JSpinner();
        jSpinnerUseDead = new javax.swing.JSpinner();
        jLabelPortName = new javax.swing.JLabel();
        // setText is overridden so that every text update, including the initial "UNASGD" below,
        // re-runs checkEquityAndSetFontAppearance against the paired spinner; jSpinnerDefNulp is
        // assigned just above, so it exists by then.
        jTextFieldNulp = new javax.swing.JTextField() {
            @Override
            public void setText(String t) {
                super.setText(t);
                checkEquityAndSetFontAppearance(jSpinnerDefNulp, this);
            }
        };

        // Besides the appearance check against jSpinnerDefDead, each text update enables
        // Recalibrate only when Utils.isDouble accepts the new text. The button is created after
        // this field, which works only because setText is first called further down, once
        // jButtonRecalibrate is assigned.
        jTextFieldDead = new javax.swing.JTextField() {
            @Override
            public void setText(String t) {
                super.setText(t);
                checkEquityAndSetFontAppearance(jSpinnerDefDead, this);
                jButtonRecalibrate.setEnabled(Utils.isDouble(t));
            }
        };
        jButtonRecalibrate = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        jSpinnerDefNulp.setModel(SPINNER_MODEL_SCALER.newSpinnerModel());
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // gridheight -1 is GridBagConstraints.RELATIVE; the widgets with explicit positions sit in
        // row 0 at columns 0 to 3 and 6.
        gridBagConstraints.gridheight = -1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jSpinnerDefNulp, gridBagConstraints);

        jSpinnerDefDead.setModel(SPINNER_MODEL_SCALER.newSpinnerModel());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = -1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jSpinnerDefDead, gridBagConstraints);

        jSpinnerUseDead.setModel(SPINNER_MODEL_SCALER.newSpinnerModel());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = -1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jSpinnerUseDead, gridBagConstraints);

        jLabelPortName.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelPortName.setText("Analog Port 1");
        jLabelPortName.setMaximumSize(new java.awt.Dimension(32767, 32767));
        jLabelPortName.setMinimumSize(new java.awt.Dimension(45, 14));
        jLabelPortName.setPreferredSize(null);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = -1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        add(jLabelPortName, gridBagConstraints);

        jTextFieldNulp.setEditable(false);
        jTextFieldNulp.setForeground(java.awt.Color.gray);
        jTextFieldNulp.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        jTextFieldNulp.setText("UNASGD");
        jTextFieldNulp.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jTextFieldNulp.setMinimumSize(new java.awt.Dimension(45, 18));
        // No gridx or gridy is set, so both stay RELATIVE and GridBagLayout places this field
        // right after the previously added label (column 4) and the next field at column 5;
        // changing the add order moves them.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jTextFieldNulp, gridBagConstraints);

        jTextFieldDead.setEditable(false);
        jTextFieldDead.setForeground(java.awt.Color.gray);
        jTextFieldDead.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // This goes through the overridden setText, so Utils.isDouble briefly decides the button
        // state; the explicit setEnabled(false) below then leaves the button disabled until the
        // next setText.
        jTextFieldDead.setText("UNASGD");
        jTextFieldDead.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jTextFieldDead.setMinimumSize(new java.awt.Dimension(45, 18));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jTextFieldDead, gridBagConstraints);

        jButtonRecalibrate.setText("Recalibrate");
        jButtonRecalibrate.setEnabled(false);
        jButtonRecalibrate.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = -1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(jButtonRecalibrate, gridBagConstraints);
    }

    @Override
    public void setPortType(AbstractScalePortEnum portType) {
        // Starts from ANALOG1 so that an argument of another class, or null, which instanceof
        // rejects, still leaves a usable port after the warning is logged.
        ScaleIncPortEnum type = ScaleIncPortEnum.ANALOG1;
        if (!(portType instanceof ScaleIncPortEnum)) {
            Logger.getLogger(RecalibrateSpeedComponent.class.getName()).log(
                    Level.WARNING,
                    "Wrong enum type given to \"setScalerType\". \"RecalibrateZoomComponent.ScaleIncPortEnum\" expected! Set to ANALOG1");
        }
        else {
            type = (ScaleIncPortEnum) portType;
        }
        // The label text and all seven widget names come from this one constant, so the widgets
        // always match the stored portType.
        this.portType = type;

        this.jSpinnerDefNulp.setName(type.getDefNulp());
        this.jSpinnerDefDead.setName(type.getDefDead());
        this.jSpinnerUseDead.setName(type.getUseDead());
        this.jLabelPortName.setText(type.getPortName());
        this.jTextFieldNulp.setName(type.getNulp());
        this.jTextFieldDead.setName(type.getDead());
        this.jButtonRecalibrate.setName(type.getRecalibrate());
    }

    @Override
    public void setFixedWidths(int width) {
        // Only the spinners, label and text fields get the fixed width; the button keeps its own
        // size.
        GuiUtils.setFixedWidth(this.jSpinnerDefNulp, width);
        GuiUtils.setFixedWidth(this.jSpinnerDefDead, width);
        GuiUtils.setFixedWidth(this.jSpinnerUseDead, width);
        GuiUtils.setFixedWidth(this.jLabelPortName, width);
        GuiUtils.setFixedWidth(this.jTextFieldNulp, width);
        GuiUtils.setFixedWidth(this.jTextFieldDead, width);
    }

    @Override
    public void addJSpinnerChangeListener(ChangeListener listener) {
        // One listener is registered on all three spinners, so the event source, and the name
        // setPortType gave it, is what tells them apart.
        this.jSpinnerDefNulp.addChangeListener(listener);
        this.jSpinnerDefDead.addChangeListener(listener);
        this.jSpinnerUseDead.addChangeListener(listener);
    }

    @Override
    public void removeJSpinnerChangeListener(ChangeListener listener) {
        // Mirrors addJSpinnerChangeListener; removing a listener that was never added leaves the
        // spinners unchanged.
        this.jSpinnerDefNulp.removeChangeListener(listener);
        this.jSpinnerDefDead.removeChangeListener(listener);
        this.jSpinnerUseDead.removeChangeListener(listener);
    }

    @Override
    public void addJButtonActionListener(ActionListener listener) {
        // Fires only while the button is enabled, that is, after jTextFieldDead last received text
        // that Utils.isDouble accepts.
        this.jButtonRecalibrate.addActionListener(listener);
    }

    @Override
    public void removeJButtonActionListener(ActionListener listener) {
        this.jButtonRecalibrate.removeActionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JComponent.setEnabled does not reach children, so only the three spinners are switched
        // here; the text fields are untouched and Recalibrate keeps the state set by
        // jTextFieldDead.setText.
        super.setEnabled(enabled);
        this.jSpinnerDefDead.setEnabled(enabled);
        this.jSpinnerDefNulp.setEnabled(enabled);
        this.jSpinnerUseDead.setEnabled(enabled);
    }

    private javax.swing.JButton jButtonRecalibrate;
    private javax.swing.JLabel jLabelPortName;
    private javax.swing.JSpinner jSpinnerDefDead;
    private javax.swing.JSpinner jSpinnerDefNulp;
    private javax.swing.JSpinner jSpinnerUseDead;
    private javax.swing.JTextField jTextFieldDead;
    private javax.swing.JTextField jTextFieldNulp;
}
