/*
 * Builds a Swing tab that turns five metric inputs plus per-side offsets into motor target values,
 * and shows all three sets of numbers. Edits on the input rails are written into the metric
 * control and edits on the tweak rails into the offset control. Both paths then call targetCalc,
 * which adds metric and offset values and stores the results in the motor control. The panel
 * observes those three controls through java.util.Observable, and update sends each notification
 * to the matching refresh method but ignores notifications while the panel is not showing. Nothing
 * reaches the model until setTsxInfo supplies the shared collection; before that every handler
 * returns early.
 */
package tsx.gui.tabpanels;

import com.j3d.gui.components.RailControl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;

import tsx.calibration.TsxData.MetricEnum;
import tsx.calibration.TsxData.MotorEnum;
import tsx.control.MotorIdentifier;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.utility.VisibilityListener;

/**
 * Implements Observer so that the motor, offset and metric controls of the current collection can
 * push their changes back into the rails and labels; setTsxInfo alone adds and removes these
 * registrations.
 */
public class SpcTargetGenerationPanel extends javax.swing.JPanel implements Observer {

    /**
     * Shared model collection. It is null from construction until setTsxInfo runs, and both rail
     * handlers and targetCalc check it before touching the metric, offset or motor control.
     */
    private TsxInfoCollection tsxInfo;
    private RailControl aInputRail;
    private javax.swing.JLabel aMetaNameLabel;
    private javax.swing.JLabel aMetaValueLabel;
    /**
     * alDummy and alDummy2 are textless spacer labels that fill the left slot of the A row in the
     * outputs and tweaks grids, where only a right-hand rail exists.
     */
    private javax.swing.JLabel alDummy;
    private javax.swing.JLabel alDummy2;
    private RailControl arOutput;
    private RailControl arTweak;
    private RailControl cInputRail;
    private javax.swing.JLabel cMetaNameLabel;
    private javax.swing.JLabel cMetaValueLabel;
    private RailControl clOutput;
    private RailControl clTweak;
    private RailControl crOutput;
    private RailControl crTweak;
    private RailControl fInputRail;
    private javax.swing.JLabel fMetaNameLabel;
    private javax.swing.JLabel fMetaValueLabel;
    private javax.swing.JLabel flLabel;
    private javax.swing.JLabel flLabel1;
    /**
     * Given no text; it holds the label slot in column 1 of the A row of the tweak grid.
     */
    private javax.swing.JLabel flLabel10;
    private javax.swing.JLabel flLabel11;
    private javax.swing.JLabel flLabel2;
    private javax.swing.JLabel flLabel3;
    private javax.swing.JLabel flLabel4;
    /**
     * Given no text; it holds the label slot in column 1 of the A row of the outputs grid.
     */
    private javax.swing.JLabel flLabel5;
    private javax.swing.JLabel flLabel6;
    private javax.swing.JLabel flLabel7;
    private javax.swing.JLabel flLabel8;
    private javax.swing.JLabel flLabel9;
    private RailControl flOutput;
    private RailControl flTweak;
    private javax.swing.JLabel frLabel;
    private javax.swing.JLabel frLabel1;
    private javax.swing.JLabel frLabel10;
    private javax.swing.JLabel frLabel11;
    private javax.swing.JLabel frLabel2;
    private javax.swing.JLabel frLabel3;
    private javax.swing.JLabel frLabel4;
    private javax.swing.JLabel frLabel5;
    private javax.swing.JLabel frLabel6;
    private javax.swing.JLabel frLabel7;
    private javax.swing.JLabel frLabel8;
    private javax.swing.JLabel frLabel9;
    private RailControl frOutput;
    private RailControl frTweak;
    /**
     * Shows the info text TFR while its grid label reads HpF; the same holds for the TRR rail and
     * the HpR label.
     */
    private RailControl hpfOutput;
    private RailControl hpfTweak;
    private RailControl hprOutput;
    private RailControl hprTweak;
    private RailControl iInputRail;
    private javax.swing.JLabel iMetaNameLabel;
    private javax.swing.JLabel iMetaValueLabel;
    private RailControl ilOutput;
    private RailControl ilTweak;
    private javax.swing.JPanel inputsPanel;
    private RailControl irOutput;
    private RailControl irTweak;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel mathPanel;
    private javax.swing.JPanel metaPanel;
    private javax.swing.JPanel outputsPanel;
    private javax.swing.JPanel tweakPanel;
    private javax.swing.JButton twkResetBtn;
    private RailControl zInputRail;
    private javax.swing.JLabel zMetaNameLabel;
    private javax.swing.JLabel zMetaValueLabel;
    private RailControl zlOutput;
    private RailControl zlTweak;
    private RailControl zrOutput;
    private RailControl zrTweak;

    /**
     * Creates new form SpcTargetGenerationPanel
     */
    public SpcTargetGenerationPanel() {
        // Only builds the widgets. tsxInfo stays null here, so rail events fired before setTsxInfo
        // is called are ignored.
        initComponents();
    }

    /**
     * Creates every component and wires the rail and button listeners. It lays out five regions on
     * the panel's GridBagLayout: inputs, tweaks, outputs and metadata side by side in row 0 at
     * columns 0 to 3, with the math panel spanning all four columns in row 1.
     */
    private void initComponents() {
        inputsPanel = new javax.swing.JPanel();
        fInputRail = new RailControl();
        iInputRail = new RailControl();
        zInputRail = new RailControl();
        aInputRail = new RailControl();
        cInputRail = new RailControl();
        tweakPanel = new javax.swing.JPanel();
        flTweak = new RailControl();
        frTweak = new RailControl();
        ilTweak = new RailControl();
        irTweak = new RailControl();
        zlTweak = new RailControl();
        zrTweak = new RailControl();
        clTweak = new RailControl();
        crTweak = new RailControl();
        alDummy2 = new javax.swing.JLabel();
        arTweak = new RailControl();
        hpfTweak = new RailControl();
        hprTweak = new RailControl();
        flLabel6 = new javax.swing.JLabel();
        frLabel6 = new javax.swing.JLabel();
        flLabel7 = new javax.swing.JLabel();
        frLabel7 = new javax.swing.JLabel();
        flLabel8 = new javax.swing.JLabel();
        frLabel8 = new javax.swing.JLabel();
        flLabel9 = new javax.swing.JLabel();
        frLabel9 = new javax.swing.JLabel();
        flLabel10 = new javax.swing.JLabel();
        frLabel10 = new javax.swing.JLabel();
        flLabel11 = new javax.swing.JLabel();
        frLabel11 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        twkResetBtn = new javax.swing.JButton();
        mathPanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        metaPanel = new javax.swing.JPanel();
        fMetaValueLabel = new javax.swing.JLabel();
        fMetaNameLabel = new javax.swing.JLabel();
        iMetaValueLabel = new javax.swing.JLabel();
        iMetaNameLabel = new javax.swing.JLabel();
        zMetaValueLabel = new javax.swing.JLabel();
        zMetaNameLabel = new javax.swing.JLabel();
        aMetaValueLabel = new javax.swing.JLabel();
        aMetaNameLabel = new javax.swing.JLabel();
        cMetaValueLabel = new javax.swing.JLabel();
        cMetaNameLabel = new javax.swing.JLabel();
        outputsPanel = new javax.swing.JPanel();
        flOutput = new RailControl();
        frOutput = new RailControl();
        ilOutput = new RailControl();
        irOutput = new RailControl();
        zlOutput = new RailControl();
        zrOutput = new RailControl();
        clOutput = new RailControl();
        crOutput = new RailControl();
        alDummy = new javax.swing.JLabel();
        arOutput = new RailControl();
        hpfOutput = new RailControl();
        hprOutput = new RailControl();
        flLabel = new javax.swing.JLabel();
        frLabel = new javax.swing.JLabel();
        flLabel1 = new javax.swing.JLabel();
        frLabel1 = new javax.swing.JLabel();
        flLabel2 = new javax.swing.JLabel();
        frLabel2 = new javax.swing.JLabel();
        flLabel3 = new javax.swing.JLabel();
        frLabel3 = new javax.swing.JLabel();
        flLabel4 = new javax.swing.JLabel();
        frLabel4 = new javax.swing.JLabel();
        flLabel5 = new javax.swing.JLabel();
        frLabel5 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        inputsPanel.setBorder(BorderFactory.createTitledBorder("Inputs"));
        // With zero rows and one column, GridLayout stacks any number of input rails vertically,
        // each at equal height.
        inputsPanel.setLayout(new java.awt.GridLayout(0, 1));

        // inputPropertyChanged passes this info text to MetricEnum.fromString, so changing the
        // text changes which metric the rail writes, or makes the rail write nothing.
        fInputRail.setInfo("F");
        fInputRail.setShowinfo(true);
        // All five input rails share one handler, which tells them apart only by the rail's info
        // text.
        fInputRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                inputPropertyChanged(evt);
            }
        });
        inputsPanel.add(fInputRail);

        iInputRail.setInfo("I");
        iInputRail.setShowinfo(true);
        iInputRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                inputPropertyChanged(evt);
            }
        });
        inputsPanel.add(iInputRail);

        zInputRail.setInfo("Z");
        zInputRail.setShowinfo(true);
        zInputRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                inputPropertyChanged(evt);
            }
        });
        inputsPanel.add(zInputRail);

        aInputRail.setInfo("A");
        aInputRail.setShowinfo(true);
        aInputRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                inputPropertyChanged(evt);
            }
        });
        inputsPanel.add(aInputRail);

        cInputRail.setInfo("C");
        cInputRail.setShowinfo(true);
        cInputRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                inputPropertyChanged(evt);
            }
        });
        inputsPanel.add(cInputRail);

        // A fresh GridBagConstraints is created before each add, so settings from one component
        // never carry over to the next.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(inputsPanel, gridBagConstraints);

        tweakPanel.setBorder(BorderFactory.createTitledBorder("Tweaks"));
        tweakPanel.setLayout(new java.awt.GridBagLayout());

        flTweak.setInfo("FL");
        // Each tweak spans the signed 16-bit range -32768 to 32767 with its slider hidden, so an
        // offset can push an output below or above its metric value.
        flTweak.setMax(32767);
        flTweak.setMin(-32768);
        flTweak.setShowslider(false);
        // The initial zero is set before the listener is attached, so this assignment never
        // reaches tweakPropertyChanged or the offset control.
        flTweak.setValue(0);
        flTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        // Only gridx is set. gridy stays RELATIVE, so GridBagLayout puts each component in the
        // first free row of its column. Because rails are added in left/right pairs, left rails
        // stack down column 0 and right rails down column 2, one row per pair.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(flTweak, gridBagConstraints);

        frTweak.setInfo("FR");
        frTweak.setMax(32767);
        frTweak.setMin(-32768);
        frTweak.setShowslider(false);
        frTweak.setValue(0);
        frTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(frTweak, gridBagConstraints);

        ilTweak.setInfo("IL");
        ilTweak.setMax(32767);
        ilTweak.setMin(-32768);
        ilTweak.setShowslider(false);
        ilTweak.setValue(0);
        ilTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(ilTweak, gridBagConstraints);

        irTweak.setInfo("IR");
        irTweak.setMax(32767);
        irTweak.setMin(-32768);
        irTweak.setShowslider(false);
        irTweak.setValue(0);
        irTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(irTweak, gridBagConstraints);

        zlTweak.setInfo("ZL");
        zlTweak.setMax(32767);
        zlTweak.setMin(-32768);
        zlTweak.setShowslider(false);
        zlTweak.setValue(0);
        zlTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(zlTweak, gridBagConstraints);

        zrTweak.setInfo("ZR");
        zrTweak.setMax(32767);
        zrTweak.setMin(-32768);
        zrTweak.setShowslider(false);
        zrTweak.setValue(0);
        zrTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(zrTweak, gridBagConstraints);

        clTweak.setInfo("CL");
        clTweak.setMax(32767);
        clTweak.setMin(-32768);
        clTweak.setShowslider(false);
        clTweak.setValue(0);
        clTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(clTweak, gridBagConstraints);

        crTweak.setInfo("CR");
        crTweak.setMax(32767);
        crTweak.setMin(-32768);
        crTweak.setShowslider(false);
        crTweak.setValue(0);
        crTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(crTweak, gridBagConstraints);

        // Spacer in column 0 of the fifth row, since there is no A-left tweak. Without it the TFR
        // rail would move up into that row and no longer line up with its HpF label and with the
        // AR row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(alDummy2, gridBagConstraints);

        arTweak.setInfo("AR");
        arTweak.setMax(32767);
        arTweak.setMin(-32768);
        arTweak.setShowslider(false);
        arTweak.setValue(0);
        arTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(arTweak, gridBagConstraints);

        // The info text TFR, not the HpF label, is what tweakPropertyChanged passes to
        // MotorIdentifier. If that text yields no rail or no eye, edits on this rail are dropped.
        hpfTweak.setInfo("TFR");
        hpfTweak.setMax(32767);
        hpfTweak.setMin(-32768);
        hpfTweak.setShowslider(false);
        hpfTweak.setValue(0);
        hpfTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        tweakPanel.add(hpfTweak, gridBagConstraints);

        hprTweak.setInfo("TRR");
        hprTweak.setMax(32767);
        hprTweak.setMin(-32768);
        hprTweak.setShowslider(false);
        hprTweak.setValue(0);
        hprTweak.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                tweakPropertyChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        tweakPanel.add(hprTweak, gridBagConstraints);

        // Labels are added after all the rails, so column 1 is still empty and the relative-row
        // rule puts this first label in row 0. The labels that follow fill rows 1 to 5 in the same
        // order as the rails in columns 0 and 2.
        flLabel6.setText("FL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel6, gridBagConstraints);

        frLabel6.setText("FR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel6, gridBagConstraints);

        flLabel7.setText("IL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel7, gridBagConstraints);

        frLabel7.setText("IR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel7, gridBagConstraints);

        flLabel8.setText("ZL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel8, gridBagConstraints);

        frLabel8.setText("ZR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel8, gridBagConstraints);

        flLabel9.setText("CL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel9, gridBagConstraints);

        frLabel9.setText("CR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel9, gridBagConstraints);

        // flLabel10 gets no text and only keeps the A row's slot in column 1, so the HpF label
        // lands in row 5 beside the TFR rail.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel10, gridBagConstraints);

        frLabel10.setText("AR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel10, gridBagConstraints);

        flLabel11.setText("HpF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(flLabel11, gridBagConstraints);

        frLabel11.setText("HpR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        tweakPanel.add(frLabel11, gridBagConstraints);

        // Right-aligned FlowLayout with 2-pixel gaps that holds the Reset button.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

        twkResetBtn.setText("Reset");
        twkResetBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                twkResetBtnActionPerformed(evt);
            }
        });
        jPanel1.add(twkResetBtn);

        // Row 6 is the first row below the six rail rows. weighty 1 gives this row all spare
        // height, and the NORTH anchor keeps the button at its top, so the rail rows stay packed
        // together.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        tweakPanel.add(jPanel1, gridBagConstraints);

        // Tweaks sit in column 1 of the top row, between the inputs and the outputs.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(tweakPanel, gridBagConstraints);

        // Holds only the static caption below and has no behavior of its own.
        mathPanel.setBorder(BorderFactory.createTitledBorder("Math"));

        jLabel3.setText("FIZAC");
        mathPanel.add(jLabel3);

        // The only nonzero weights on the panel. Extra height goes to row 1, so the top row of
        // regions keeps its preferred height.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(mathPanel, gridBagConstraints);

        // Two columns: value cells in column 0 and their name labels in column 1, one row per
        // input letter, rows 0 to 4.
        metaPanel.setBorder(BorderFactory.createTitledBorder("Metadata"));
        metaPanel.setLayout(new java.awt.GridBagLayout());

        fMetaValueLabel.setBackground(new java.awt.Color(0, 0, 153));
        // Operator precedence makes this (style & ~ITALIC) | BOLD, clearing italic and setting
        // bold. For example, BOLD|ITALIC (3) becomes 1 and PLAIN (0) becomes 1.
        fMetaValueLabel.setFont(fMetaValueLabel.getFont().deriveFont(fMetaValueLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        fMetaValueLabel.setForeground(new java.awt.Color(255, 255, 255));
        fMetaValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The dash stays until updateMetric writes a formatted value.
        fMetaValueLabel.setText("-");
        // Minimum, preferred and maximum are all 80 by 13, which pins the width so the column does
        // not shift as the text length changes.
        fMetaValueLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        fMetaValueLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        // A JLabel paints no background unless it is opaque, so without this the dark blue fill
        // would not appear behind the white text.
        fMetaValueLabel.setOpaque(true);
        fMetaValueLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        // A one-pixel bottom inset leaves a thin gap between the stacked blue value cells.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        metaPanel.add(fMetaValueLabel, gridBagConstraints);

        fMetaNameLabel.setText("F");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Four pixels of left inset separate each name from its value cell.
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        metaPanel.add(fMetaNameLabel, gridBagConstraints);

        iMetaValueLabel.setBackground(new java.awt.Color(0, 0, 153));
        iMetaValueLabel.setFont(iMetaValueLabel.getFont().deriveFont(iMetaValueLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        iMetaValueLabel.setForeground(new java.awt.Color(255, 255, 255));
        iMetaValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        iMetaValueLabel.setText("-");
        iMetaValueLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        iMetaValueLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        iMetaValueLabel.setOpaque(true);
        iMetaValueLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        metaPanel.add(iMetaValueLabel, gridBagConstraints);

        iMetaNameLabel.setText("I");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        metaPanel.add(iMetaNameLabel, gridBagConstraints);

        zMetaValueLabel.setBackground(new java.awt.Color(0, 0, 153));
        zMetaValueLabel.setFont(zMetaValueLabel.getFont().deriveFont(zMetaValueLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        zMetaValueLabel.setForeground(new java.awt.Color(255, 255, 255));
        zMetaValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        zMetaValueLabel.setText("-");
        zMetaValueLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        zMetaValueLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        zMetaValueLabel.setOpaque(true);
        zMetaValueLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        metaPanel.add(zMetaValueLabel, gridBagConstraints);

        zMetaNameLabel.setText("Z");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        metaPanel.add(zMetaNameLabel, gridBagConstraints);

        aMetaValueLabel.setBackground(new java.awt.Color(0, 0, 153));
        aMetaValueLabel.setFont(aMetaValueLabel.getFont().deriveFont(aMetaValueLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        aMetaValueLabel.setForeground(new java.awt.Color(255, 255, 255));
        aMetaValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        aMetaValueLabel.setText("-");
        aMetaValueLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        aMetaValueLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        aMetaValueLabel.setOpaque(true);
        aMetaValueLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        metaPanel.add(aMetaValueLabel, gridBagConstraints);

        aMetaNameLabel.setText("A");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        metaPanel.add(aMetaNameLabel, gridBagConstraints);

        cMetaValueLabel.setBackground(new java.awt.Color(0, 0, 153));
        cMetaValueLabel.setFont(cMetaValueLabel.getFont().deriveFont(cMetaValueLabel.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        cMetaValueLabel.setForeground(new java.awt.Color(255, 255, 255));
        cMetaValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        cMetaValueLabel.setText("-");
        cMetaValueLabel.setMaximumSize(new java.awt.Dimension(80, 13));
        cMetaValueLabel.setMinimumSize(new java.awt.Dimension(80, 13));
        cMetaValueLabel.setOpaque(true);
        cMetaValueLabel.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
        metaPanel.add(cMetaValueLabel, gridBagConstraints);

        cMetaNameLabel.setText("C");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        metaPanel.add(cMetaNameLabel, gridBagConstraints);

        // Metadata goes in column 3, to the right of the outputs, even though it is built before
        // them.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(metaPanel, gridBagConstraints);

        outputsPanel.setBorder(BorderFactory.createTitledBorder("Outputs"));
        outputsPanel.setLayout(new java.awt.GridBagLayout());

        // Output rails are disabled, have no slider and get no listener. They only display what
        // updateOutput reads from the motor control.
        flOutput.setEnabled(false);
        flOutput.setInfo("FL");
        flOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(flOutput, gridBagConstraints);

        frOutput.setEnabled(false);
        frOutput.setInfo("FR");
        frOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(frOutput, gridBagConstraints);

        ilOutput.setEnabled(false);
        ilOutput.setInfo("IL");
        ilOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(ilOutput, gridBagConstraints);

        irOutput.setEnabled(false);
        irOutput.setInfo("IR");
        irOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(irOutput, gridBagConstraints);

        zlOutput.setEnabled(false);
        zlOutput.setInfo("ZL");
        zlOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(zlOutput, gridBagConstraints);

        zrOutput.setEnabled(false);
        zrOutput.setInfo("ZR");
        zrOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(zrOutput, gridBagConstraints);

        clOutput.setEnabled(false);
        clOutput.setInfo("CL");
        clOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(clOutput, gridBagConstraints);

        crOutput.setEnabled(false);
        crOutput.setInfo("CR");
        crOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(crOutput, gridBagConstraints);

        // Spacer in column 0 of row 4. It keeps the outputs grid aligned with the tweak grid,
        // where AR has no left partner.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(alDummy, gridBagConstraints);

        arOutput.setEnabled(false);
        arOutput.setInfo("AR");
        arOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(arOutput, gridBagConstraints);

        hpfOutput.setEnabled(false);
        // Uses the same TFR info text as the matching tweak rail; for outputs the text is only
        // shown, because nothing parses it.
        hpfOutput.setInfo("TFR");
        hpfOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        outputsPanel.add(hpfOutput, gridBagConstraints);

        hprOutput.setEnabled(false);
        hprOutput.setInfo("TRR");
        hprOutput.setShowslider(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        outputsPanel.add(hprOutput, gridBagConstraints);

        flLabel.setText("FL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel, gridBagConstraints);

        frLabel.setText("FR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel, gridBagConstraints);

        flLabel1.setText("IL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel1, gridBagConstraints);

        frLabel1.setText("IR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel1, gridBagConstraints);

        flLabel2.setText("ZL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel2, gridBagConstraints);

        frLabel2.setText("ZR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel2, gridBagConstraints);

        flLabel3.setText("CL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel3, gridBagConstraints);

        frLabel3.setText("CR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel3, gridBagConstraints);

        // flLabel4 gets no text and only holds the A row's label slot in column 1 of the outputs
        // grid.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel4, gridBagConstraints);

        frLabel4.setText("AR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel4, gridBagConstraints);

        flLabel5.setText("HpF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(flLabel5, gridBagConstraints);

        frLabel5.setText("HpR");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        outputsPanel.add(frLabel5, gridBagConstraints);

        // jPanel2 contains no components. It reuses the button row's constraints so the spare
        // height below the six output rows is absorbed and those rows pack at the top like the
        // tweaks.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 2, 2));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        outputsPanel.add(jPanel2, gridBagConstraints);

        // Outputs sit in column 2 of the top row, between the tweaks and the metadata.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(outputsPanel, gridBagConstraints);
    }

    /**
     * Writes an input rail's value into the metric control under the MetricEnum parsed from its
     * info text, then recomputes the targets. Unlike the tweak handler, it does not check the
     * property name, so every property change from an input rail writes the rail's current value
     * and recalculates.
     */
    private void inputPropertyChanged(PropertyChangeEvent evt) {
        if(tsxInfo==null) return;
        RailControl rail = (RailControl) evt.getSource();
        // A null result means the info text names no metric; the event is then ignored and no
        // recalculation runs.
        MetricEnum motor = MetricEnum.fromString(rail.getInfo());
        if(motor!=null) {
            // Stores the raw rail value; targetCalc reads it back through getters such as
            // getFocusValue.
            tsxInfo.getTsxMetric().setValue(motor, rail.getValue());
            targetCalc();
        }
    }

    /**
     * Applies one tweak rail's value as an offset for the rail and eye decoded from its info text,
     * then recomputes all targets.
     */
    private void tweakPropertyChanged(PropertyChangeEvent evt) {
        if (tsxInfo == null) return;
        // Only valueChange events, matched case-insensitively, get through. Other property changes
        // from the rail return here.
        if (!"valueChange".equalsIgnoreCase(evt.getPropertyName())) return;
        RailControl rail = (RailControl) evt.getSource();
        // A new MotorIdentifier is built from the info text on every event; nothing is cached per
        // rail.
        MotorIdentifier id = new MotorIdentifier(rail.getInfo());
        // Prints every valueChange event from a tweak rail to standard output as its info text and
        // value, including those rejected by the next check.
        System.out.println(rail.getInfo() + " " + rail.getValue());
        // If the info text does not yield both a rail and an eye, the offset control is left
        // unchanged and targetCalc does not run.
        if (id.getRail() == null || id.getEye() == null) {
            return;
        }
        // Stores the offset under the decoded rail and eye. targetCalc then reads it back from the
        // offset control by MotorEnum and side.
        tsxInfo.getTsxOffset().setVal(id.getRail(), id.getEye(), rail.getValue());
        targetCalc();
    }

    /**
     * Sets all eleven tweak rails back to 0. The offset control changes only through the rails'
     * own events: each setValue that fires valueChange goes through tweakPropertyChanged, which
     * stores the zero offset and recomputes.
     */
    private void twkResetBtnActionPerformed(java.awt.event.ActionEvent evt) {
        flTweak.setValue(0);
        frTweak.setValue(0);
        ilTweak.setValue(0);
        irTweak.setValue(0);
        zlTweak.setValue(0);
        zrTweak.setValue(0);
        arTweak.setValue(0);
        clTweak.setValue(0);
        crTweak.setValue(0);
        hpfTweak.setValue(0);
        hprTweak.setValue(0);
    }

    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * Swaps the model collection: it unregisters from the previous collection's three controls,
     * registers on the new one's, and refreshes every widget from it. Passing the collection
     * already installed returns at once, skipping the detach, reattach and refresh.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        if (this.tsxInfo == tsxInfo) {
            return;
        }
        // Without this detach, the old controls would keep calling update, where their references
        // match none of the branches that compare against the new tsxInfo.
        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxOffset().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
        }
        // Assigned before registering, so any notification after addObserver is compared against
        // the new collection's controls.
        this.tsxInfo = tsxInfo;
        // Registers on motor, offset and metric controls in turn; update tells them apart by
        // reference, not by type.
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxOffset().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        // Registering delivers no notification, so this fills inputs, labels, tweaks and outputs
        // from the new collection right away.
        updateAll();
    }
    /**
     * Handed to the VisibilityListener below. It re-reads all three controls, which matters
     * because update drops notifications while the panel is hidden.
     */
    private Runnable onShow = new Runnable() {
        @Override
        public void run() {
            updateAll();
        }
    };
    /**
     * Field initializers run in textual order, so onShow is already assigned when this listener is
     * built. Declaring this field above onShow would pass null instead.
     */
    private VisibilityListener visi = new VisibilityListener(this, onShow, null);

    /**
     * Observer callback for the three registered controls. It refreshes only the widget group that
     * belongs to the notifying control.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Drops notifications while the panel is invisible or not on screen, so widgets can be
        // stale until updateAll runs again.
        if (!isVisible() || !isShowing()) {
            return;
        }
        // Checks the source against the metric, then the offset, then the motor control of the
        // current collection. A source matching none is ignored, and arg is passed on but never
        // read.
        if (o == tsxInfo.getTsxMetric()) {
            updateMetric((TsxMetricControl) o, arg);
        } else if (o == tsxInfo.getTsxOffset()) {
            updateTweak((TsxMotorControl) o, arg);
        } else if (o == tsxInfo.getTsxMotor()) {
            updateOutput((TsxMotorControl) o, arg);
        }
    }

    /**
     * Copies the five raw metric values onto the input rails and writes the formatted metric
     * objects into the value labels: iris goes through toIrisString, the other four through
     * toString(3, 2). arg is unused.
     */
    private void updateMetric(TsxMetricControl metric, Object arg) {
        fInputRail.setValue(metric.getFocusValue());
        iInputRail.setValue(metric.getIrisValue());
        zInputRail.setValue(metric.getZoomValue());
        aInputRail.setValue(metric.getInteraxialValue());
        cInputRail.setValue(metric.getConvergenceValue());

        fMetaValueLabel.setText(metric.getFocusMetric().toString(3, 2));
        iMetaValueLabel.setText(metric.getIrisMetric().toIrisString());
        zMetaValueLabel.setText(metric.getZoomMetric().toString(3, 2));
        aMetaValueLabel.setText(metric.getInteraxialMetric().toString(3, 2));
        cMetaValueLabel.setText(metric.getConvergenceMetric().toString(3, 2));
    }

    private void updateTweak(TsxMotorControl tweak, Object arg) {
        flTweak.setValue(tweak.getValLeft(MotorEnum.Focus));
        frTweak.setValue(tweak.getValRight(MotorEnum.Focus));
        ilTweak.setValue(tweak.getValLeft(MotorEnum.Iris));
        irTweak.setValue(tweak.getValRight(MotorEnum.Iris));
        zlTweak.setValue(tweak.getValLeft(MotorEnum.Zoom));
        zrTweak.setValue(tweak.getValRight(MotorEnum.Zoom));
        arTweak.setValue(tweak.getValRight(MotorEnum.Front3D));
        clTweak.setValue(tweak.getValLeft(MotorEnum.Back3D));
        crTweak.setValue(tweak.getValRight(MotorEnum.Back3D));
        hpfTweak.setValue(tweak.getValRight(MotorEnum.FrontHP));
        hprTweak.setValue(tweak.getValRight(MotorEnum.BackHP));
    }

    /**
     * Same rail-to-motor mapping as updateTweak, but read from the motor control into the disabled
     * output rails; targetCalc is what writes these values.
     */
    private void updateOutput(TsxMotorControl output, Object arg) {
        flOutput.setValue(output.getValLeft(MotorEnum.Focus));
        frOutput.setValue(output.getValRight(MotorEnum.Focus));
        ilOutput.setValue(output.getValLeft(MotorEnum.Iris));
        irOutput.setValue(output.getValRight(MotorEnum.Iris));
        zlOutput.setValue(output.getValLeft(MotorEnum.Zoom));
        zrOutput.setValue(output.getValRight(MotorEnum.Zoom));
        arOutput.setValue(output.getValRight(MotorEnum.Front3D));
        clOutput.setValue(output.getValLeft(MotorEnum.Back3D));
        crOutput.setValue(output.getValRight(MotorEnum.Back3D));
        hpfOutput.setValue(output.getValRight(MotorEnum.FrontHP));
        hprOutput.setValue(output.getValRight(MotorEnum.BackHP));
    }

    /**
     * Refreshes inputs and metadata, tweaks, then outputs from the current collection, passing
     * null as arg. With no collection set it does nothing.
     */
    private void updateAll() {
        if (tsxInfo != null) {
            updateMetric(tsxInfo.getTsxMetric(), null);
            updateTweak(tsxInfo.getTsxOffset(), null);
            updateOutput(tsxInfo.getTsxMotor(), null);
        }
    }

    /**
     * Derives each motor target from the current metric values and offsets and writes it to the
     * motor control. It runs after every accepted input or tweak edit and does nothing while no
     * collection is set.
     */
    private void targetCalc() {
        if (tsxInfo == null) {
            return;
        }

        TsxMetricControl metric = tsxInfo.getTsxMetric();
        TsxMotorControl tweak = tsxInfo.getTsxOffset();
        TsxMotorControl output = tsxInfo.getTsxMotor();

        // The sums use the raw integer metric values, not the formatted metric objects shown in
        // the metadata labels.
        int fMet = metric.getFocusValue();
        int iMet = metric.getIrisValue();
        int zMet = metric.getZoomValue();
        int aMet = metric.getInteraxialValue();
        int cMet = metric.getConvergenceValue();

        // Offsets are read back from the offset control rather than from the tweak rails, so the
        // sums use the model's stored values.
        int flTwk = tweak.getValLeft(MotorEnum.Focus);
        int frTwk = tweak.getValRight(MotorEnum.Focus);
        int ilTwk = tweak.getValLeft(MotorEnum.Iris);
        int irTwk = tweak.getValRight(MotorEnum.Iris);
        int zlTwk = tweak.getValLeft(MotorEnum.Zoom);
        int zrTwk = tweak.getValRight(MotorEnum.Zoom);
        int arTwk = tweak.getValRight(MotorEnum.Front3D);
        int clTwk = tweak.getValLeft(MotorEnum.Back3D);
        int crTwk = tweak.getValRight(MotorEnum.Back3D);
        int hpfTwk = tweak.getValRight(MotorEnum.FrontHP);
        int hprTwk = tweak.getValRight(MotorEnum.BackHP);

        // Focus, iris and zoom: each side is the shared metric plus that side's offset. For
        // example, fMet 1000 with flTwk 20 and frTwk -15 gives flOut 1020 and frOut 985. These are
        // plain int additions with no clamping here.
        int flOut = fMet + flTwk;
        int frOut = fMet + frTwk;
        int ilOut = iMet + ilTwk;
        int irOut = iMet + irTwk;
        int zlOut = zMet + zlTwk;
        int zrOut = zMet + zrTwk;
        // AR follows interaxial and CL follows convergence, each plus its own offset.
        int arOut = aMet + arTwk;
        int clOut = cMet + clTwk;
        // CR combines both: interaxial, plus convergence divided by 256 with integer truncation,
        // plus its offset. With aMet 1000, cMet 51200 and crTwk -5, 51200 / 256 = 200, so crOut =
        // 1195; any cMet from 0 to 255 adds nothing.
        int crOut = aMet + cMet / 256 + crTwk;
        // The two HP outputs ignore the metrics and are 32768 plus their offset. Across the tweak
        // range -32768 to 32767 this gives 0 to 65535, and exactly 32768 at zero offset.
        int hpfOut = 32768 + hpfTwk;
        int hprOut = 32768 + hprTwk;

        // These writes go to the motor control this panel observes, so when it notifies its
        // observers, update refreshes the output rails through updateOutput.
        output.setValLeft(MotorEnum.Focus, flOut);
        output.setValRight(MotorEnum.Focus, frOut);
        output.setValLeft(MotorEnum.Iris, ilOut);
        output.setValRight(MotorEnum.Iris, irOut);
        output.setValLeft(MotorEnum.Zoom, zlOut);
        output.setValRight(MotorEnum.Zoom, zrOut);
        output.setValRight(MotorEnum.Front3D, arOut);
        output.setValLeft(MotorEnum.Back3D, clOut);
        output.setValRight(MotorEnum.Back3D, crOut);
        output.setValRight(MotorEnum.FrontHP, hpfOut);
        output.setValRight(MotorEnum.BackHP, hprOut);
    }
}
