/*
 * Shows six analog ADC inputs as a three-row grid, with a heading, a percentage and a raw reading
 * for each input. Each raw label is an anonymous JLabel whose setText override keeps the new text.
 * When the text is an integer, the override also converts it with Utils.getValueInPercentage over
 * 0 to 65535 and writes the formatted result into the matching percentage label, so callers only
 * need to set the raw text. The constructor builds the components first and then runs
 * setScalerType for every AdcPortEnum constant, which names each raw label after its Spc7000Config
 * constant.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.generics.utils.Utils;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Spc7000ConfigAnalogPortsAdcPanel extends JPanel {
    /**
     * Delegates with CANON_DIG as the channel type, so both constructors run the same build and
     * naming steps.
     */
    public Spc7000ConfigAnalogPortsAdcPanel() {
        this(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum.CANON_DIG);
    }
    public Spc7000ConfigAnalogPortsAdcPanel(Spc7000ConfigNoiseFloorChannelPanel.FilterChannelTypeEnum channelType) {

        // Must come first because setScalerType reads the raw label fields this call assigns; if
        // the order were swapped, curRaw would be null for every port and the null check there
        // would silently skip the naming instead of failing.
        initComponents();

        // Names all six raw labels, since values() yields ANALOG1 to ANALOG6 in declaration order.
        for (AdcPortEnum scalerType : AdcPortEnum.values()) {
            setScalerType(scalerType);
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The headings are locals because nothing touches them after layout; only the percentage
        // and raw labels are kept in fields.
        JLabel jLabelAnalog1 = new JLabel();
        JLabel jLabelAnalog2 = new JLabel();
        JLabel jLabelAnalog3 = new JLabel();
        JLabel jLabelAnalog4 = new JLabel();
        JLabel jLabelAnalog5 = new JLabel();
        JLabel jLabelAnalog6 = new JLabel();
        // The percentage labels are assigned before the raw labels because each raw label's
        // setText override writes to its partner through these fields, so the partner must be
        // non-null once the raw text changes.
        jLabelCurrentPercentageAnalog1 = new JLabel();
        jLabelCurrentPercentageAnalog2 = new JLabel();
        jLabelCurrentPercentageAnalog3 = new JLabel();
        jLabelCurrentPercentageAnalog4 = new JLabel();
        jLabelCurrentPercentageAnalog5 = new JLabel();
        jLabelCurrentPercentageAnalog6 = new JLabel();
        // Raw reading for input 1. The override keeps the label's own text and, only when
        // Utils.isInteger accepts it, parses it, scales it with Utils.getValueInPercentage over 0
        // to 65535, and shows the result in jLabelCurrentPercentageAnalog1. Text that fails the
        // check leaves the percentage label at its previous value. As a format example, a
        // percentage of 7.5 becomes " 7.500 %": it is padded to six characters with three decimals
        // before the suffix.
        jLabelCurrentRawAnalog1 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog1.setText(content);
                }
            }

        };
        // Same override for input 2, writing to jLabelCurrentPercentageAnalog2. The six copies
        // differ only in their target label, so a change to the range or format must be repeated
        // in all six.
        jLabelCurrentRawAnalog2 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog2.setText(content);
                }
            }

        };
        // Copy for input 3, feeding jLabelCurrentPercentageAnalog3.
        jLabelCurrentRawAnalog3 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog3.setText(content);
                }
            }

        };
        jLabelCurrentRawAnalog4 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog4.setText(content);
                }
            }

        };
        jLabelCurrentRawAnalog5 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog5.setText(content);
                }
            }

        };
        // Last copy, for input 6, feeding jLabelCurrentPercentageAnalog6.
        jLabelCurrentRawAnalog6 = new JLabel() {
            @Override
            public void setText(String text) {
                super.setText(text);
                if (Utils.isInteger(text)) {
                    double value = Double.parseDouble(text);
                    double percentage = Utils.getValueInPercentage(value,0,65535);
                    String content = String.format("%6.3f", percentage) + " %";
                    jLabelCurrentPercentageAnalog6.setText(content);
                }
            }

        };

        // With three rows and zero columns, GridLayout derives the column count from the component
        // count: 18 labels / 3 rows = 6 columns. Cells fill row by row in add order, so the
        // heading, percentage and raw label of input N end up stacked in column N.
        setLayout(new GridLayout(3, 0));

        // First row: the six headings, added in input order so each lands over its own column.
        jLabelAnalog1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog1.setText("Analog 1");
        add(jLabelAnalog1);

        jLabelAnalog2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog2.setText("Analog 2");
        add(jLabelAnalog2);

        jLabelAnalog3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog3.setText("Analog 3");
        add(jLabelAnalog3);

        jLabelAnalog4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog4.setText("Analog 4");
        add(jLabelAnalog4);

        jLabelAnalog5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog5.setText("Analog 5");
        add(jLabelAnalog5);

        jLabelAnalog6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelAnalog6.setText("Analog 6");
        add(jLabelAnalog6);

        // Second row: the percentage labels, where Font style 1 is Font.BOLD. The placeholder "0"
        // can be replaced as soon as the raw label below receives its own text.
        jLabelCurrentPercentageAnalog1.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog1.setText("0");
        jLabelCurrentPercentageAnalog1.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog1);

        jLabelCurrentPercentageAnalog2.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog2.setText("0");
        jLabelCurrentPercentageAnalog2.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog2);

        jLabelCurrentPercentageAnalog3.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog3.setText("0");
        jLabelCurrentPercentageAnalog3.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog3);

        jLabelCurrentPercentageAnalog4.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog4.setText("0");
        jLabelCurrentPercentageAnalog4.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog4);

        jLabelCurrentPercentageAnalog5.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog5.setText("0");
        jLabelCurrentPercentageAnalog5.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog5);

        jLabelCurrentPercentageAnalog6.setFont(new Font("Tahoma", 1, 11));
        jLabelCurrentPercentageAnalog6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentPercentageAnalog6.setText("0");
        jLabelCurrentPercentageAnalog6.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentPercentageAnalog6);

        // Third row: the raw readings. Setting "0" here already runs the override, so the
        // percentage label above changes whenever Utils.isInteger accepts "0".
        jLabelCurrentRawAnalog1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog1.setText("0");
        jLabelCurrentRawAnalog1.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog1);

        jLabelCurrentRawAnalog2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog2.setText("0");
        jLabelCurrentRawAnalog2.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog2);

        jLabelCurrentRawAnalog3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog3.setText("0");
        jLabelCurrentRawAnalog3.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog3);

        jLabelCurrentRawAnalog4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog4.setText("0");
        jLabelCurrentRawAnalog4.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog4);

        jLabelCurrentRawAnalog5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog5.setText("0");
        jLabelCurrentRawAnalog5.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog5);

        jLabelCurrentRawAnalog6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelCurrentRawAnalog6.setText("0");
        jLabelCurrentRawAnalog6.setBorder(BorderFactory.createEtchedBorder());
        add(jLabelCurrentRawAnalog6);
    }

    /**
     * Pairs each analog input with the name() of its Spc7000Config ADC constant, which
     * setScalerType copies onto the matching raw label as its component name.
     */
    public enum AdcPortEnum {

        ANALOG1(Spc7000Config.ADC_ANA1.name()),
        ANALOG2(Spc7000Config.ADC_ANA2.name()),
        ANALOG3(Spc7000Config.ADC_ANA3.name()),
        ANALOG4(Spc7000Config.ADC_ANA4.name()),
        ANALOG5(Spc7000Config.ADC_ANA5.name()),
        ANALOG6(Spc7000Config.ADC_ANA6.name());

        /**
         * Holds Spc7000Config.ADC_ANAn.name() for constant ANALOGn and is fixed when the enum is
         * created.
         */
        private String currentRaw;

        private AdcPortEnum(String currentRaw) {
            this.currentRaw = currentRaw;
        }

        public String getCurrentRaw() {
            return this.currentRaw;
        }

    }

    /**
     * After setup these are written only by the raw labels' setText overrides; each shows the
     * percentage of the raw label in the same column.
     */
    private JLabel jLabelCurrentPercentageAnalog1;
    private JLabel jLabelCurrentPercentageAnalog2;
    private JLabel jLabelCurrentPercentageAnalog3;
    private JLabel jLabelCurrentPercentageAnalog4;
    private JLabel jLabelCurrentPercentageAnalog5;
    private JLabel jLabelCurrentPercentageAnalog6;
    /**
     * Anonymous JLabel subclasses; setting their text is how a reading and its percentage are
     * updated together.
     */
    private JLabel jLabelCurrentRawAnalog1;
    private JLabel jLabelCurrentRawAnalog2;
    private JLabel jLabelCurrentRawAnalog3;
    private JLabel jLabelCurrentRawAnalog4;
    private JLabel jLabelCurrentRawAnalog5;
    private JLabel jLabelCurrentRawAnalog6;

    /**
     * Finds the raw label for one input and sets its component name to that input's Spc7000Config
     * name. Because the method is final, a subclass cannot override it while the constructor calls
     * it. Calling it again for the same input rewrites the same name.
     */
    public final void setScalerType(AdcPortEnum scalerType) {
        JLabel curRaw = null;
        // Every AdcPortEnum constant has a case here, so curRaw would stay null only for a
        // constant without one, and the null check would then leave the labels unchanged.
        switch (scalerType) {
            case ANALOG1:
                curRaw = jLabelCurrentRawAnalog1;
                break;
            case ANALOG2:
                curRaw = jLabelCurrentRawAnalog2;
                break;
            case ANALOG3:
                curRaw = jLabelCurrentRawAnalog3;
                break;
            case ANALOG4:
                curRaw = jLabelCurrentRawAnalog4;
                break;
            case ANALOG5:
                curRaw = jLabelCurrentRawAnalog5;
                break;
            case ANALOG6:
                curRaw = jLabelCurrentRawAnalog6;
                break;
        }
        if (curRaw != null) {
            curRaw.setName(scalerType.getCurrentRaw());
        }
    }


}
