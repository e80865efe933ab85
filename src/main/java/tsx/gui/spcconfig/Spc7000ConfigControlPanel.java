/*
 * Lets the user assign a controller to each of eight physical ports of the INP at one global
 * address. It also routes controller channels to six logical inputs, with direction flags, iris
 * mode, lens motor enables and recalibration. updateParameterPage copies the INP parameter, status
 * and processing pages into the widgets; fillParameterPage, applyLma and the iris-mode handler
 * write values back. A port change rebuilds every input-source list through
 * updatePortConfiguration, and updateStatusLabels shows which inputs each port feeds. The parallel
 * arrays from createLists, the updateDisabled guard and the remembered protocol bits and version
 * are shared state, so the constructor must build widgets, then arrays, then lists.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2ResetAutoScaler;
import com.j3d.comm.paramaccess.spc7k.ControllerEnum;
import com.j3d.comm.paramaccess.spc7k.InputSource;
import com.j3d.comm.paramaccess.spc7k.PortEnum;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;
import com.j3d.gui.image.Cicon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import tsx.control.TsxInfoCollection;

/**
 * The panel that allows to set PEC (source) acquisition for the SPC7000 setup
 */
public class Spc7000ConfigControlPanel extends AbstractConfigPanel {

    /**
     * Milliseconds that the "Recalibrating..." text stays in jLabelInfo before the timer scheduled
     * in getAnalogPortAndSendRecalibrateCommand blanks it again; 3000 keeps the message up for
     * three seconds.
     */
    private static final int LABEL_TIMER = 3000;
    /**
     * Input-source combos in the fixed order Focus, Iris1, Zoom, Interaxial, Convergence, Iris2
     * set by createLists. Index i pairs with Spc7000Config.INP_SOURCES_ARRAY[i], with bit i of
     * each port model's assignment bitmap and with bit i of the direction bitmap, so reordering
     * any one of them breaks the others.
     */
    private JComboBox[] sourceCombos;
    /**
     * Port combos in the order ANA1 to ANA6, then DIG1, DIG2. Index i pairs with
     * INP_PORTS_ARRAY[i], portLabels[i], portButtons[i] and bit i of the enable mask in
     * updateDeviceConfiguration. Every one holds a PortComboBoxModel, which the casts throughout
     * the class depend on.
     */
    private JComboBox[] portCombos;
    /**
     * Status labels parallel to portCombos; updateStatusLabels writes each port's assignment
     * letters into the label with the same index.
     */
    private JLabel[] portLabels;
    /**
     * Default-assignment buttons parallel to portCombos; updatePortConfiguration enables each one
     * only while its port holds a controller other than NONE.
     */
    private JButton[] portButtons;
    /**
     * Address of the INP this panel serves. It selects the parameter, status and device pages, the
     * warning-panel registration and the receiver of the recalibrate packet, so all of them keep
     * pointing at the same unit.
     */
    private final int globalAddr;

    /**
     * Suppresses port configuration updates while the parameter page is being
     * filled, to avoid recursions.
     */
    private boolean updateDisabled = false;
    /**
     * The protocol info bitmap, stored for delayed comparison
     */
    private int protocols = 0;  // remembers the last known value of the protocol information bitmap
    /**
     * Starting at v0.0.0 means the first firmware version actually read will normally compare
     * unequal, so updateDeviceConfiguration rebuilds the digital port models on its first
     * successful run.
     */
    private M3Version version = new M3Version("v0.0.0");    // latest retrieved firmware version
    
    // GUI Components: 
    private javax.swing.JComboBox irisModeCombo;
    /**
     * Magic-wand buttons, one per port, that route the selected controller's channels to their
     * usual inputs through makeDefaultAssignments.
     */
    private javax.swing.JButton jBtnDefAna1;
    private javax.swing.JButton jBtnDefAna2;
    private javax.swing.JButton jBtnDefAna3;
    private javax.swing.JButton jBtnDefAna4;
    private javax.swing.JButton jBtnDefAna5;
    private javax.swing.JButton jBtnDefAna6;
    private javax.swing.JButton jBtnDefDig1;
    private javax.swing.JButton jBtnDefDig2;
    /**
     * One Recalibrate button per input. Each sends a reset-auto-scaler packet for the analog port
     * feeding that input and is enabled by setButtonEnabled only while the input's source sits on
     * an analog port.
     */
    private javax.swing.JButton jButtonRecalibrateA;
    private javax.swing.JButton jButtonRecalibrateC;
    private javax.swing.JButton jButtonRecalibrateF;
    private javax.swing.JButton jButtonRecalibrateI1;
    private javax.swing.JButton jButtonRecalibrateI2;
    private javax.swing.JButton jButtonRecalibrateZ;
    /**
     * Port combos listing ControllerEnum values for one physical port. The analog ones only
     * trigger source-list rebuilds; the two digital ones also switch the lens-motor checkboxes.
     */
    private javax.swing.JComboBox jComboBoxAna1LensIrisR;
    private javax.swing.JComboBox jComboBoxAna2LensIrisL;
    private javax.swing.JComboBox jComboBoxAna3Rcf;
    private javax.swing.JComboBox jComboBoxAna4BcFocus;
    private javax.swing.JComboBox jComboBoxAna5BcZoom;
    private javax.swing.JComboBox jComboBoxAna6Dmf;
    /**
     * Input combos whose lists are rebuilt from the current port controllers; selecting an entry
     * routes that controller channel to the input the combo stands for.
     */
    private javax.swing.JComboBox jComboBoxConvergence;
    private javax.swing.JComboBox jComboBoxDig1UartBb;
    private javax.swing.JComboBox jComboBoxDig2Uart0;
    private javax.swing.JComboBox jComboBoxFocus;
    private javax.swing.JComboBox jComboBoxInteraxial;
    private javax.swing.JComboBox jComboBoxIris1;
    private javax.swing.JComboBox jComboBoxIris2;
    private javax.swing.JComboBox jComboBoxZoom;
    private javax.swing.JLabel jLabelConvergence;
    private javax.swing.JLabel jLabelFocus;
    private javax.swing.JLabel jLabelInfo;
    private javax.swing.JLabel jLabelInteraxial;
    private javax.swing.JLabel jLabelIris1;
    private javax.swing.JLabel jLabelIris2;
    /**
     * Grey cells beside each port combo showing which inputs use that port, for example "FZ" or
     * "---".
     */
    private javax.swing.JLabel jLabelStatusAna1LensIrisR;
    private javax.swing.JLabel jLabelStatusAna2LensIrisL;
    private javax.swing.JLabel jLabelStatusAna3Rcf;
    private javax.swing.JLabel jLabelStatusAna4BcFocus;
    private javax.swing.JLabel jLabelStatusAna5BcZoom;
    private javax.swing.JLabel jLabelStatusAna6Dmf;
    private javax.swing.JLabel jLabelStatusDig1UartBb;
    private javax.swing.JLabel jLabelStatusDig2Uart0;
    private javax.swing.JLabel jLabelZoom;
    private javax.swing.JPanel jPanelAssignments;
    private javax.swing.JPanel jPanelLensOptions;
    private javax.swing.JPanel jPanelPorts;
    /**
     * Direction toggles per input; their states become the INP_INVERT bitmap through getInputDirns
     * when fillParameterPage runs.
     */
    private javax.swing.JToggleButton jToggleButtonInp_DirnsA;
    private javax.swing.JToggleButton jToggleButtonInp_DirnsC;
    private javax.swing.JToggleButton jToggleButtonInp_DirnsF;
    private javax.swing.JToggleButton jToggleButtonInp_DirnsI1;
    private javax.swing.JToggleButton jToggleButtonInp_DirnsI2;
    private javax.swing.JToggleButton jToggleButtonInp_DirnsZ;
    /**
     * Lens-motor enable checkboxes, mirrored to and from the LENS_MOTORS register by getLensMotors
     * and setLensMotors.
     */
    private javax.swing.JCheckBox lmaFocusCkb;
    private javax.swing.JLabel lmaFocusLabel;
    private javax.swing.JCheckBox lmaIrisCkb;
    private javax.swing.JLabel lmaIrisLabel;
    private javax.swing.JCheckBox lmaIsCkb;
    private javax.swing.JLabel lmaIsLabel;
    private javax.swing.JCheckBox lmaVapCkb;
    private javax.swing.JLabel lmaVapDir;
    private javax.swing.JCheckBox lmaVapDirCkb;
    private javax.swing.JLabel lmaVapLabel;
    private javax.swing.JCheckBox lmaZoomCkb;
    private javax.swing.JLabel lmaZoomLabel;
    /**
     * Captions with a main and a sub text, such as "ANALOG 3" over "R/C (F)"; they carry no
     * handler and only label the grid rows.
     */
    private tsx.gui.components.PortLabel portAna1Iris1Label;
    private tsx.gui.components.PortLabel portAna2Iris2Label;
    private tsx.gui.components.PortLabel portAna3RcfLabel;
    private tsx.gui.components.PortLabel portAna4BcfLabel;
    private tsx.gui.components.PortLabel portAna5BcZoomLabel;
    private tsx.gui.components.PortLabel portAna6DmfLabel;
    private tsx.gui.components.PortLabel portDigi1UartBbLabel;
    private tsx.gui.components.PortLabel portDigi2Uart0Label;
    /**
     * Warning panel handed to the chain in addObservers and withdrawn again in removeObservers.
     */
    private tsx.gui.components.WarningPanel warnPanel;
    // END of GUI components

    /**
     * Creates new form Spc7000ConfigControlPanel
     * @param inpAddr global address of this panel. The address is needed to
     * assign this panel to the proper INP message source.
     */
    public Spc7000ConfigControlPanel(int inpAddr) {
        // Order matters here: initComponents creates the widgets that createLists puts into the
        // arrays, and updatePortConfiguration walks those arrays, so it would fail on null arrays
        // if run earlier. The first rebuild fills the input lists from whatever the port combos
        // select before any device data has been read.
        globalAddr = inpAddr;
        initComponents();
        createLists();
        updatePortConfiguration();
    }

    /**
     * Lays the panel out on a grid bag: the ports box across the top spanning two columns, the
     * assignments box lower left, the lens-motor box lower right, then the info label and the
     * warning panel in full-width rows. Each widget is wired here to a handler of this class.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jPanelPorts = new javax.swing.JPanel();
        jComboBoxDig1UartBb = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxDig2Uart0 = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna1LensIrisR = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna2LensIrisL = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna3Rcf = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna4BcFocus = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna5BcZoom = new javax.swing.JComboBox<ControllerEnum>();
        jComboBoxAna6Dmf = new javax.swing.JComboBox<ControllerEnum>();
        portDigi1UartBbLabel = new tsx.gui.components.PortLabel();
        portDigi2Uart0Label = new tsx.gui.components.PortLabel();
        portAna1Iris1Label = new tsx.gui.components.PortLabel();
        portAna2Iris2Label = new tsx.gui.components.PortLabel();
        portAna3RcfLabel = new tsx.gui.components.PortLabel();
        portAna4BcfLabel = new tsx.gui.components.PortLabel();
        portAna5BcZoomLabel = new tsx.gui.components.PortLabel();
        portAna6DmfLabel = new tsx.gui.components.PortLabel();
        jLabelStatusDig1UartBb = new javax.swing.JLabel();
        jLabelStatusDig2Uart0 = new javax.swing.JLabel();
        jLabelStatusAna1LensIrisR = new javax.swing.JLabel();
        jLabelStatusAna2LensIrisL = new javax.swing.JLabel();
        jLabelStatusAna3Rcf = new javax.swing.JLabel();
        jLabelStatusAna4BcFocus = new javax.swing.JLabel();
        jLabelStatusAna5BcZoom = new javax.swing.JLabel();
        jLabelStatusAna6Dmf = new javax.swing.JLabel();
        jBtnDefAna1 = new javax.swing.JButton();
        jBtnDefAna2 = new javax.swing.JButton();
        jBtnDefAna3 = new javax.swing.JButton();
        jBtnDefAna4 = new javax.swing.JButton();
        jBtnDefDig1 = new javax.swing.JButton();
        jBtnDefDig2 = new javax.swing.JButton();
        jBtnDefAna6 = new javax.swing.JButton();
        jBtnDefAna5 = new javax.swing.JButton();
        jPanelAssignments = new javax.swing.JPanel();
        jLabelFocus = new javax.swing.JLabel();
        jComboBoxFocus = new javax.swing.JComboBox<InputSource>();
        jLabelIris1 = new javax.swing.JLabel();
        jComboBoxIris1 = new javax.swing.JComboBox<InputSource>();
        jLabelIris2 = new javax.swing.JLabel();
        jComboBoxIris2 = new javax.swing.JComboBox<InputSource>();
        jLabelZoom = new javax.swing.JLabel();
        jComboBoxZoom = new javax.swing.JComboBox<InputSource>();
        jLabelInteraxial = new javax.swing.JLabel();
        jComboBoxInteraxial = new javax.swing.JComboBox<InputSource>();
        jLabelConvergence = new javax.swing.JLabel();
        jComboBoxConvergence = new javax.swing.JComboBox<InputSource>();
        jToggleButtonInp_DirnsZ = new javax.swing.JToggleButton();
        jToggleButtonInp_DirnsF = new javax.swing.JToggleButton();
        jToggleButtonInp_DirnsA = new javax.swing.JToggleButton();
        jToggleButtonInp_DirnsC = new javax.swing.JToggleButton();
        jToggleButtonInp_DirnsI2 = new javax.swing.JToggleButton();
        jToggleButtonInp_DirnsI1 = new javax.swing.JToggleButton();
        irisModeCombo = new javax.swing.JComboBox<String>();
        jButtonRecalibrateF = new javax.swing.JButton();
        jButtonRecalibrateI1 = new javax.swing.JButton();
        jButtonRecalibrateI2 = new javax.swing.JButton();
        jButtonRecalibrateZ = new javax.swing.JButton();
        jButtonRecalibrateA = new javax.swing.JButton();
        jButtonRecalibrateC = new javax.swing.JButton();
        jPanelLensOptions = new javax.swing.JPanel();
        lmaFocusCkb = new javax.swing.JCheckBox();
        lmaIrisCkb = new javax.swing.JCheckBox();
        lmaZoomCkb = new javax.swing.JCheckBox();
        lmaIsCkb = new javax.swing.JCheckBox();
        lmaVapCkb = new javax.swing.JCheckBox();
        lmaVapDirCkb = new javax.swing.JCheckBox();
        lmaFocusLabel = new javax.swing.JLabel();
        lmaIrisLabel = new javax.swing.JLabel();
        lmaZoomLabel = new javax.swing.JLabel();
        lmaIsLabel = new javax.swing.JLabel();
        lmaVapLabel = new javax.swing.JLabel();
        lmaVapDir = new javax.swing.JLabel();
        jLabelInfo = new javax.swing.JLabel();
        warnPanel = new tsx.gui.components.WarningPanel();

        setLayout(new java.awt.GridBagLayout());

        jPanelPorts.setBorder(javax.swing.BorderFactory.createTitledBorder("Port Configuration"));
        jPanelPorts.setLayout(new java.awt.GridBagLayout());

        // The single-argument model lists every controller fit for the port before any firmware is
        // known; updateDeviceConfiguration later swaps the digital models for ones built from the
        // protocol bits and version read from the device.
        jComboBoxDig1UartBb.setModel(new PortComboBoxModel(PortEnum.DIG1));
        jComboBoxDig1UartBb.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxDig1UartBb.setMinimumSize(new java.awt.Dimension(150, 22));
        // The name tags the combo as digital or analog; no code in this class reads it back.
        jComboBoxDig1UartBb.setName("digital"); // NOI18N
        jComboBoxDig1UartBb.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxDig1UartBb.setRenderer(new PortComboBoxRenderer());
        // Swing fires one item event for the deselected and one for the selected entry, so a
        // single change rebuilds the input lists twice unless updateDisabled is set.
        jComboBoxDig1UartBb.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        // Only the two digital combos get this listener, because only the digital controller
        // choice decides which lens-motor checkboxes are usable.
        jComboBoxDig1UartBb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setLensMotorCheckboxesVisible(evt);
            }
        });
        // Digital combos sit in column 6 anchored east with their caption in column 7, mirroring
        // the analog side where the caption is column 0 and the combo column 1. Status cells use
        // columns 3 and 4, default buttons columns 2 and 5.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxDig1UartBb, gridBagConstraints);

        jComboBoxDig2Uart0.setModel(new PortComboBoxModel(PortEnum.DIG2));
        jComboBoxDig2Uart0.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxDig2Uart0.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxDig2Uart0.setName("digital"); // NOI18N
        jComboBoxDig2Uart0.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxDig2Uart0.setRenderer(new PortComboBoxRenderer());
        jComboBoxDig2Uart0.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        jComboBoxDig2Uart0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setLensMotorCheckboxesVisible(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxDig2Uart0, gridBagConstraints);

        jComboBoxAna1LensIrisR.setModel(new PortComboBoxModel(PortEnum.ANA1));
        jComboBoxAna1LensIrisR.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna1LensIrisR.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna1LensIrisR.setName("analog"); // NOI18N
        jComboBoxAna1LensIrisR.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna1LensIrisR.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna1LensIrisR.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna1LensIrisR, gridBagConstraints);

        jComboBoxAna2LensIrisL.setModel(new PortComboBoxModel(PortEnum.ANA2));
        jComboBoxAna2LensIrisL.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna2LensIrisL.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna2LensIrisL.setName("analog"); // NOI18N
        jComboBoxAna2LensIrisL.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna2LensIrisL.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna2LensIrisL.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna2LensIrisL, gridBagConstraints);

        jComboBoxAna3Rcf.setModel(new PortComboBoxModel(PortEnum.ANA3));
        jComboBoxAna3Rcf.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna3Rcf.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna3Rcf.setName("analog"); // NOI18N
        jComboBoxAna3Rcf.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna3Rcf.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna3Rcf.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna3Rcf, gridBagConstraints);

        jComboBoxAna4BcFocus.setModel(new PortComboBoxModel(PortEnum.ANA4));
        jComboBoxAna4BcFocus.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna4BcFocus.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna4BcFocus.setName("analog"); // NOI18N
        jComboBoxAna4BcFocus.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna4BcFocus.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna4BcFocus.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna4BcFocus, gridBagConstraints);

        jComboBoxAna5BcZoom.setModel(new PortComboBoxModel(PortEnum.ANA5));
        jComboBoxAna5BcZoom.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna5BcZoom.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna5BcZoom.setName("analog"); // NOI18N
        jComboBoxAna5BcZoom.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna5BcZoom.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna5BcZoom.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        // ANA5 and ANA6 are placed on the right half at rows 3 and 2, so that half reads DIG1,
        // DIG2, ANA6, ANA5 from top to bottom.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna5BcZoom, gridBagConstraints);

        jComboBoxAna6Dmf.setModel(new PortComboBoxModel(PortEnum.ANA6));
        jComboBoxAna6Dmf.setMaximumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna6Dmf.setMinimumSize(new java.awt.Dimension(150, 22));
        jComboBoxAna6Dmf.setName("analog"); // NOI18N
        jComboBoxAna6Dmf.setPreferredSize(new java.awt.Dimension(150, 22));
        jComboBoxAna6Dmf.setRenderer(new PortComboBoxRenderer());
        jComboBoxAna6Dmf.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                portConfigurationChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(jComboBoxAna6Dmf, gridBagConstraints);

        portDigi1UartBbLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        portDigi1UartBbLabel.setTextMain("DIGITAL 1");
        portDigi1UartBbLabel.setTextSub("F I Z");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portDigi1UartBbLabel, gridBagConstraints);

        portDigi2Uart0Label.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        portDigi2Uart0Label.setTextMain("DIGITAL 2");
        portDigi2Uart0Label.setTextSub("F I Z");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portDigi2Uart0Label, gridBagConstraints);

        // Analog captions keep the default left alignment in column 0, while the right-half
        // captions are set to right alignment to hug the grid edge.
        portAna1Iris1Label.setTextMain("ANALOG 1");
        portAna1Iris1Label.setTextSub("IRIS 1 / R / M");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna1Iris1Label, gridBagConstraints);

        portAna2Iris2Label.setTextMain("ANALOG 2");
        portAna2Iris2Label.setTextSub("IRIS 2 / L / S");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna2Iris2Label, gridBagConstraints);

        portAna3RcfLabel.setTextMain("ANALOG 3");
        portAna3RcfLabel.setTextSub("R/C (F)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna3RcfLabel, gridBagConstraints);

        portAna4BcfLabel.setTextMain("ANALOG 4");
        portAna4BcfLabel.setTextSub("B/C FOCUS");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna4BcfLabel, gridBagConstraints);

        portAna5BcZoomLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        portAna5BcZoomLabel.setTextMain("ANALOG 5");
        portAna5BcZoomLabel.setTextSub("B/C ZOOM");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna5BcZoomLabel, gridBagConstraints);

        portAna6DmfLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        portAna6DmfLabel.setTextMain("ANALOG 6");
        portAna6DmfLabel.setTextSub("DMF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelPorts.add(portAna6DmfLabel, gridBagConstraints);

        // The cell is opaque so its grey background is painted; the fixed 40 by 14 size keeps the
        // grid from shifting as the text changes between "---" and longer letter strings.
        jLabelStatusDig1UartBb.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusDig1UartBb.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusDig1UartBb.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusDig1UartBb.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusDig1UartBb.setOpaque(true);
        jLabelStatusDig1UartBb.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelPorts.add(jLabelStatusDig1UartBb, gridBagConstraints);

        jLabelStatusDig2Uart0.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusDig2Uart0.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusDig2Uart0.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusDig2Uart0.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusDig2Uart0.setOpaque(true);
        jLabelStatusDig2Uart0.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelPorts.add(jLabelStatusDig2Uart0, gridBagConstraints);

        jLabelStatusAna1LensIrisR.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna1LensIrisR.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna1LensIrisR.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna1LensIrisR.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna1LensIrisR.setOpaque(true);
        jLabelStatusAna1LensIrisR.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelPorts.add(jLabelStatusAna1LensIrisR, gridBagConstraints);

        jLabelStatusAna2LensIrisL.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna2LensIrisL.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna2LensIrisL.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna2LensIrisL.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna2LensIrisL.setOpaque(true);
        jLabelStatusAna2LensIrisL.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelPorts.add(jLabelStatusAna2LensIrisL, gridBagConstraints);

        jLabelStatusAna3Rcf.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna3Rcf.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna3Rcf.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna3Rcf.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna3Rcf.setOpaque(true);
        jLabelStatusAna3Rcf.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelPorts.add(jLabelStatusAna3Rcf, gridBagConstraints);

        jLabelStatusAna4BcFocus.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna4BcFocus.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna4BcFocus.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna4BcFocus.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna4BcFocus.setOpaque(true);
        jLabelStatusAna4BcFocus.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 4);
        jPanelPorts.add(jLabelStatusAna4BcFocus, gridBagConstraints);

        jLabelStatusAna5BcZoom.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna5BcZoom.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna5BcZoom.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna5BcZoom.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna5BcZoom.setOpaque(true);
        jLabelStatusAna5BcZoom.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelPorts.add(jLabelStatusAna5BcZoom, gridBagConstraints);

        jLabelStatusAna6Dmf.setBackground(new java.awt.Color(195, 194, 192));
        jLabelStatusAna6Dmf.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatusAna6Dmf.setMaximumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna6Dmf.setMinimumSize(new java.awt.Dimension(40, 14));
        jLabelStatusAna6Dmf.setOpaque(true);
        jLabelStatusAna6Dmf.setPreferredSize(new java.awt.Dimension(40, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        jPanelPorts.add(jLabelStatusAna6Dmf, gridBagConstraints);

        // These buttons set only gridx and leave gridy relative, so each lands below the last
        // component already placed in its column. The add order therefore decides the row, which
        // is why Ana6 is added before Ana5 to match rows 2 and 3 of column 5.
        jBtnDefAna1.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna1.setToolTipText("Make Default Assignments");
        jBtnDefAna1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna1, gridBagConstraints);

        jBtnDefAna2.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna2.setToolTipText("Make Default Assignments");
        jBtnDefAna2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna2, gridBagConstraints);

        jBtnDefAna3.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna3.setToolTipText("Make Default Assignments");
        jBtnDefAna3.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna3ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna3, gridBagConstraints);

        jBtnDefAna4.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna4.setToolTipText("Make Default Assignments");
        jBtnDefAna4.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna4ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna4, gridBagConstraints);

        jBtnDefDig1.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefDig1.setToolTipText("Make Default Assignments");
        jBtnDefDig1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefDig1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefDig1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefDig1, gridBagConstraints);

        jBtnDefDig2.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefDig2.setToolTipText("Make Default Assignments");
        jBtnDefDig2.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefDig2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefDig2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefDig2, gridBagConstraints);

        jBtnDefAna6.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna6.setToolTipText("Make Default Assignments");
        jBtnDefAna6.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna6ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna6, gridBagConstraints);

        jBtnDefAna5.setIcon(Cicon.MagicWand.getIcon());
        jBtnDefAna5.setToolTipText("Make Default Assignments");
        jBtnDefAna5.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jBtnDefAna5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBtnDefAna5ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelPorts.add(jBtnDefAna5, gridBagConstraints);

        // The ports box spans both grid columns and takes all spare width and height of the panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelPorts, gridBagConstraints);

        // The assignments and lens boxes share row 1 and cap their width at 200 pixels each.
        jPanelAssignments.setBorder(javax.swing.BorderFactory.createTitledBorder("Assignments"));
        jPanelAssignments.setMaximumSize(new java.awt.Dimension(200, 65535));
        jPanelAssignments.setMinimumSize(new java.awt.Dimension(200, 100));
        jPanelAssignments.setLayout(new java.awt.GridBagLayout());

        jLabelFocus.setText("Focus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelFocus, gridBagConstraints);

        jComboBoxFocus.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxFocus.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxFocus.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxFocus.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxFocus.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxFocus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxFocusActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxFocus, gridBagConstraints);

        jLabelIris1.setText("Iris 1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelIris1, gridBagConstraints);

        jComboBoxIris1.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxIris1.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxIris1.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxIris1.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxIris1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxIris1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxIris1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxIris1, gridBagConstraints);

        jLabelIris2.setText("Iris 2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelIris2, gridBagConstraints);

        jComboBoxIris2.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxIris2.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxIris2.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxIris2.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxIris2.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxIris2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxIris2ActionPerformed(evt);
            }
        });
        // Unlike the other input combos, Iris 2 spans one column only, because irisModeCombo
        // occupies column 2 of the same row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxIris2, gridBagConstraints);

        jLabelZoom.setText("Zoom");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelZoom, gridBagConstraints);

        jComboBoxZoom.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxZoom.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxZoom.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxZoom.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxZoom.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxZoom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxZoomActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxZoom, gridBagConstraints);

        jLabelInteraxial.setText("Interaxial");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelInteraxial, gridBagConstraints);

        jComboBoxInteraxial.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxInteraxial.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxInteraxial.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxInteraxial.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxInteraxial.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxInteraxial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxInteraxialActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxInteraxial, gridBagConstraints);

        jLabelConvergence.setText("Convergence");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 4);
        jPanelAssignments.add(jLabelConvergence, gridBagConstraints);

        jComboBoxConvergence.setMaximumSize(new java.awt.Dimension(190, 22));
        jComboBoxConvergence.setMinimumSize(new java.awt.Dimension(190, 22));
        jComboBoxConvergence.setPreferredSize(new java.awt.Dimension(190, 22));
        jComboBoxConvergence.setRenderer(new InputSourceComboBoxRenderer());
        jComboBoxConvergence.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        jComboBoxConvergence.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxConvergenceActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(jComboBoxConvergence, gridBagConstraints);

        // The toggle shows go-previous when clear and go-next when selected. Its state reaches the
        // parameters only when fillParameterPage reads all six toggles through getInputDirns.
        jToggleButtonInp_DirnsZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsZ.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsZ.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsZ, gridBagConstraints);

        jToggleButtonInp_DirnsF.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsF.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsF.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsF, gridBagConstraints);

        jToggleButtonInp_DirnsA.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsA.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsA.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsA, gridBagConstraints);

        jToggleButtonInp_DirnsC.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsC.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsC.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsC, gridBagConstraints);

        jToggleButtonInp_DirnsI2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsI2.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsI2.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsI2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsI2, gridBagConstraints);

        jToggleButtonInp_DirnsI1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        jToggleButtonInp_DirnsI1.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsI1.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        jToggleButtonInp_DirnsI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 5, 1, 1);
        jPanelAssignments.add(jToggleButtonInp_DirnsI1, gridBagConstraints);

        // Item order is significant: irisModeComboActionPerformed stores the selected index 0, 1
        // or 2 as IRISMODE, and updateProcParams selects by that stored index.
        irisModeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] {"Disabled", "Relative", "Absolute"}));
        irisModeCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                assignmentChanged(evt);
            }
        });
        irisModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisModeComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelAssignments.add(irisModeCombo, gridBagConstraints);

        jButtonRecalibrateF.setText("Recalibrate");
        jButtonRecalibrateF.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateF.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateFActionPerformed(evt);
            }
        });
        jPanelAssignments.add(jButtonRecalibrateF, new java.awt.GridBagConstraints());

        jButtonRecalibrateI1.setText("Recalibrate");
        jButtonRecalibrateI1.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateI1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateI1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        jPanelAssignments.add(jButtonRecalibrateI1, gridBagConstraints);

        jButtonRecalibrateI2.setText("Recalibrate");
        jButtonRecalibrateI2.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateI2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateI2ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        jPanelAssignments.add(jButtonRecalibrateI2, gridBagConstraints);

        jButtonRecalibrateZ.setText("Recalibrate");
        jButtonRecalibrateZ.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateZActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        jPanelAssignments.add(jButtonRecalibrateZ, gridBagConstraints);

        jButtonRecalibrateA.setText("Recalibrate");
        jButtonRecalibrateA.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateA.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateAActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        jPanelAssignments.add(jButtonRecalibrateA, gridBagConstraints);

        jButtonRecalibrateC.setText("Recalibrate");
        jButtonRecalibrateC.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jButtonRecalibrateC.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRecalibrateCActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        jPanelAssignments.add(jButtonRecalibrateC, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelAssignments, gridBagConstraints);

        jPanelLensOptions.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Motors"));
        jPanelLensOptions.setMaximumSize(new java.awt.Dimension(200, 65535));
        jPanelLensOptions.setMinimumSize(new java.awt.Dimension(200, 100));
        jPanelLensOptions.setLayout(new java.awt.GridBagLayout());

        // Focus, iris and zoom checkboxes set only gridx, so they fill rows 0 to 2 of column 0 in
        // add order; the other three use explicit rows 3 to 5. Each listener rewrites the whole
        // LENS_MOTORS bitmap.
        lmaFocusCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanelLensOptions.add(lmaFocusCkb, gridBagConstraints);

        lmaIrisCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanelLensOptions.add(lmaIrisCkb, gridBagConstraints);

        lmaZoomCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        jPanelLensOptions.add(lmaZoomCkb, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanelLensOptions.add(lmaIsCkb, gridBagConstraints);

        lmaVapCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        jPanelLensOptions.add(lmaVapCkb, gridBagConstraints);

        lmaVapDirCkb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        jPanelLensOptions.add(lmaVapDirCkb, gridBagConstraints);

        lmaFocusLabel.setText("Focus Enable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaFocusLabel, gridBagConstraints);

        lmaIrisLabel.setText("Iris Enable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaIrisLabel, gridBagConstraints);

        lmaZoomLabel.setText("Zoom Enable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaZoomLabel, gridBagConstraints);

        lmaIsLabel.setText("IS Enable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaIsLabel, gridBagConstraints);

        lmaVapLabel.setText("VAP Enable");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaVapLabel, gridBagConstraints);

        lmaVapDir.setText("VAP Horizontal");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelLensOptions.add(lmaVapDir, gridBagConstraints);

        // The lens box sits in column 1 of row 1 beside the assignments box;
        // updateDeviceConfiguration hides it when bit 1 of the protocol bitmap is clear.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jPanelLensOptions, gridBagConstraints);

        // Bold red message line across both columns. The single space keeps the label's height
        // when no message is shown, and the recalibrate timer sets it back to a space.
        jLabelInfo.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelInfo.setForeground(java.awt.Color.red);
        jLabelInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelInfo.setText(" ");
        jLabelInfo.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        add(jLabelInfo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        add(warnPanel, gridBagConstraints);

}// </editor-fold>//GEN-END:initComponents

    /**
     * Skipped while fillParameterPage holds updateDisabled, so selection changes during writing
     * cause no rebuild; otherwise each port change rebuilds the input lists from all eight port
     * combos.
     */
    private void portConfigurationChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_portConfigurationChanged
        if (updateDisabled)
            return;
        updatePortConfiguration();
    }//GEN-LAST:event_portConfigurationChanged

    private void inpDirnsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inpDirnsActionPerformed
    }//GEN-LAST:event_inpDirnsActionPerformed

    /**
     * Writes the whole bitmap, so one checkbox click also stores the current state of every other
     * lens checkbox. Nothing is written until both the info collection and the parameter page
     * exist.
     */
    private void applyLma(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyLma
        if (getTsxInfo() == null || getParams() == null) {
            return;
        }
        getParams().setValue(Spc7000Config.LENS_MOTORS, getLensMotors());
    }//GEN-LAST:event_applyLma

    /**
     * JComboBox fires this action even when setSelectedIndex keeps the same item, so
     * updateProcParams triggers it too and writes the value it just read straight back to the
     * processing page.
     */
    private void irisModeComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_irisModeComboActionPerformed
        if (getProcParams() == null) {
            return;
        }
        getProcParams().setValue(Spc7000Config.IRISMODE, irisModeCombo.getSelectedIndex());
    }//GEN-LAST:event_irisModeComboActionPerformed

    /**
     * Each Recalibrate button passes the input combo of its row; the port of that combo's selected
     * source picks the analog port to reset.
     */
    private void jButtonRecalibrateFActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateFActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxFocus);
    }//GEN-LAST:event_jButtonRecalibrateFActionPerformed

    private void jButtonRecalibrateI1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateI1ActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxIris1);
    }//GEN-LAST:event_jButtonRecalibrateI1ActionPerformed

    private void jButtonRecalibrateI2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateI2ActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxIris2);
    }//GEN-LAST:event_jButtonRecalibrateI2ActionPerformed

    private void jButtonRecalibrateZActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateZActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxZoom);
    }//GEN-LAST:event_jButtonRecalibrateZActionPerformed

    private void jButtonRecalibrateAActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateAActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxInteraxial);
    }//GEN-LAST:event_jButtonRecalibrateAActionPerformed

    private void jButtonRecalibrateCActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRecalibrateCActionPerformed
        getAnalogPortAndSendRecalibrateCommand(jComboBoxConvergence);
    }//GEN-LAST:event_jButtonRecalibrateCActionPerformed

    /**
     * Runs whenever the selection is set, by the user or by code such as makeDefaultAssignments.
     * It enables the row's Recalibrate button when the source is on an analog port and then
     * refreshes every port's status letters.
     */
    private void jComboBoxConvergenceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxConvergenceActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateC);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxConvergenceActionPerformed

    private void jComboBoxInteraxialActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxInteraxialActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateA);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxInteraxialActionPerformed

    private void jComboBoxZoomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxZoomActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateZ);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxZoomActionPerformed

    private void jComboBoxIris2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxIris2ActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateI2);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxIris2ActionPerformed

    private void jComboBoxIris1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxIris1ActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateI1);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxIris1ActionPerformed

    private void jComboBoxFocusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jComboBoxFocusActionPerformed
        setButtonEnabled(evt, jButtonRecalibrateF);
        updateStatusLabels();
    }//GEN-LAST:event_jComboBoxFocusActionPerformed

    /**
     * Enables or disables rather than hides. The VAP and VAP-direction controls are usable only
     * while a digital port holds CANON_DIG_LENS, and IS only while one holds FUJINON_DIG_LENS.
     * Example: DIG1 set to CANON_DIG_LENS and DIG2 set to NONE enables both VAP controls and
     * disables IS.
     */
    private void setLensMotorCheckboxesVisible(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setLensMotorCheckboxesVisible
        // just return when the event is not fired by a combo box:
        if (!(evt.getSource() instanceof JComboBox)) {
            return;
        }
        // only continue when both digital ports hold a controller:
        if (!(jComboBoxDig1UartBb.getSelectedItem() instanceof ControllerEnum)
                || !(jComboBoxDig2Uart0.getSelectedItem() instanceof ControllerEnum)) {
            return;
        }
        ControllerEnum dig1 = (ControllerEnum) jComboBoxDig1UartBb.getSelectedItem();
        ControllerEnum dig2 = (ControllerEnum) jComboBoxDig2Uart0.getSelectedItem();
        
        // invoked whenever a digital port is 
        // assigned another or the same controller
        boolean enableCanonLens = ControllerEnum.CANON_DIG_LENS.equals(dig1)
                || ControllerEnum.CANON_DIG_LENS.equals(dig2);
        boolean enableFujinonLens = ControllerEnum.FUJINON_DIG_LENS.equals(dig1)
                || ControllerEnum.FUJINON_DIG_LENS.equals(dig2);
        lmaVapCkb.setEnabled(enableCanonLens);
        lmaVapLabel.setEnabled(enableCanonLens);
        lmaVapDirCkb.setEnabled(enableCanonLens);
        lmaVapDir.setEnabled(enableCanonLens);
        lmaIsCkb.setEnabled(enableFujinonLens);
        lmaIsLabel.setEnabled(enableFujinonLens);
    }//GEN-LAST:event_setLensMotorCheckboxesVisible

    /**
     * Passes the port and its selected controller. The button is enabled only when that controller
     * is not NONE, and makeDefaultAssignments returns early for NONE anyway.
     */
    private void jBtnDefAna1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna1ActionPerformed
        makeDefaultAssignments(PortEnum.ANA1, (ControllerEnum) jComboBoxAna1LensIrisR.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna1ActionPerformed

    private void jBtnDefAna2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna2ActionPerformed
        makeDefaultAssignments(PortEnum.ANA2, (ControllerEnum) jComboBoxAna2LensIrisL.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna2ActionPerformed

    private void jBtnDefAna3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna3ActionPerformed
        makeDefaultAssignments(PortEnum.ANA3, (ControllerEnum) jComboBoxAna3Rcf.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna3ActionPerformed

    private void jBtnDefAna4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna4ActionPerformed
        makeDefaultAssignments(PortEnum.ANA4, (ControllerEnum) jComboBoxAna4BcFocus.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna4ActionPerformed

    private void jBtnDefDig1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefDig1ActionPerformed
        makeDefaultAssignments(PortEnum.DIG1, (ControllerEnum) jComboBoxDig1UartBb.getSelectedItem());
    }//GEN-LAST:event_jBtnDefDig1ActionPerformed

    private void jBtnDefDig2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefDig2ActionPerformed
        makeDefaultAssignments(PortEnum.DIG2, (ControllerEnum) jComboBoxDig2Uart0.getSelectedItem());
    }//GEN-LAST:event_jBtnDefDig2ActionPerformed

    private void jBtnDefAna6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna6ActionPerformed
        makeDefaultAssignments(PortEnum.ANA6, (ControllerEnum) jComboBoxAna6Dmf.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna6ActionPerformed

    private void jBtnDefAna5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBtnDefAna5ActionPerformed
        makeDefaultAssignments(PortEnum.ANA5, (ControllerEnum) jComboBoxAna5BcZoom.getSelectedItem());
    }//GEN-LAST:event_jBtnDefAna5ActionPerformed

    /**
     * Any selection change in an input combo or the iris mode combo refreshes the per-port status
     * letters.
     */
    private void assignmentChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_assignmentChanged
        updateStatusLabels();
    }//GEN-LAST:event_assignmentChanged

    /**
     * @return the globalAddr
     */
    public int getGlobalAddr() {
        return globalAddr;
    }

    @Override
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // Calls the superclass only for a different collection, so handing in the same one again
        // does not repeat the work done by super.setTsxInfo.
        if (getTsxInfo() != tsxInfo) {
            super.setTsxInfo(tsxInfo);
        }
    }

    /**
     * Make some default assignments, taking consideration of all channels below
     * <code>controller</code> and assigning them to <code>port</code>
     * @param port The selected port, e.g. Digital1
     * @param ctrl The controller plugged to the port
     */
    private void makeDefaultAssignments(PortEnum port, ControllerEnum ctrl) {
        // NONE has no channels to route, so the current assignments stay as they are.
        if (ctrl.isNone()) {
            return;
        }
        // Channel 0 of the controller on this port. The object is new, so a non-editable JComboBox
        // selects it only if its list holds an equal entry, which updatePortConfiguration adds
        // once the port shows this controller.
        InputSource source0 = new InputSource(ctrl, port, 0);
        InputSource source1;
        InputSource source2;

        // Analog ports carry one channel each: ANA1 and ANA2 feed the two irises, ANA3 and ANA4
        // both feed focus, ANA5 and ANA6 both feed zoom. Pressing ANA4's button after ANA3's
        // therefore leaves focus on ANA4.
        switch (port) {
            case ANA1:
                jComboBoxIris1.setSelectedItem(source0);
                break;
            case ANA2:
                jComboBoxIris2.setSelectedItem(source0);
                break;
            case ANA3:
                jComboBoxFocus.setSelectedItem(source0);
                break;
            case ANA4:
                jComboBoxFocus.setSelectedItem(source0);
                break;
            case ANA5:
                jComboBoxZoom.setSelectedItem(source0);
                break;
            case ANA6:
                jComboBoxZoom.setSelectedItem(source0);
                break;
            case DIG1:
                // Multi-channel digital types spread channels 0 to 2 over three inputs. For
                // example, PRESTON_DIG_ABS on DIG1 gives Iris1 channel 0, Focus 1 and Zoom 2,
                // while FUJINON_DIG_ZOOM_INC gives Focus 0, Iris1 1 and Zoom 2. A controller not
                // listed leaves every input unchanged.
                switch (ctrl) {
                    case ET_DIG_ABS:
                    case ET_PRESTON_COMPATIBLE:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxIris1.setSelectedItem(source0);
                        jComboBoxFocus.setSelectedItem(source1);
                        jComboBoxZoom.setSelectedItem(source2);
                        break;
                    case CANON_DIG_INC:
                    case CANON_DIG_ABS:
                        jComboBoxFocus.setSelectedItem(source0);
                        break;
                    case PRESTON_DIG_META:
                        jComboBoxIris2.setSelectedItem(source0);
                        break;
                    case FUJINON_DIG_ZOOM_INC:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxFocus.setSelectedItem(source0);
                        jComboBoxIris1.setSelectedItem(source1);
                        jComboBoxZoom.setSelectedItem(source2);
                        break;
                    case PRESTON_DIG_ABS:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxIris1.setSelectedItem(source0);
                        jComboBoxFocus.setSelectedItem(source1);
                        jComboBoxZoom.setSelectedItem(source2);
                        break;
                    case CANON_DIG_LENS:
                    case FUJINON_DIG_LENS:
                        jComboBoxIris1.setSelectedItem(source0);
                        break;
                    case FUJINON_DIG_FOCUS_ABS:
                        jComboBoxFocus.setSelectedItem(source0);
                        break;
                }
                break;
            case DIG2:
                // On DIG2 the ET and Preston absolute types go to the stereo inputs instead, with
                // channel 0 to Interaxial and channel 1 to Convergence. The lens types pick Iris2
                // rather than Iris1, and CANON_DIG_INC and CANON_DIG_ABS pick Zoom where DIG1
                // picks Focus.
                switch (ctrl) {
                    case ET_DIG_ABS:
                    case ET_PRESTON_COMPATIBLE:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxInteraxial.setSelectedItem(source0);
                        jComboBoxConvergence.setSelectedItem(source1);
                        break;
                    case FUJINON_DIG_ZOOM_INC:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxFocus.setSelectedItem(source0);
                        jComboBoxIris1.setSelectedItem(source1);
                        jComboBoxZoom.setSelectedItem(source2);
                        break;
                    case PRESTON_DIG_ABS:
                        source1 = new InputSource(ctrl, port, 1);
                        source2 = new InputSource(ctrl, port, 2);
                        jComboBoxInteraxial.setSelectedItem(source0);
                        jComboBoxConvergence.setSelectedItem(source1);
                        break;
                    case CANON_DIG_INC:
                    case CANON_DIG_ABS:
                        jComboBoxZoom.setSelectedItem(source0);
                        break;
                    case PRESTON_DIG_META:
                        jComboBoxIris2.setSelectedItem(source0);
                        break;
                    case CANON_DIG_LENS:
                    case FUJINON_DIG_LENS:
                        jComboBoxIris2.setSelectedItem(source0);
                        break;
                    case FUJINON_DIG_FOCUS_ABS:
                        jComboBoxFocus.setSelectedItem(source0);
                        break;
                }
                break;
        }
    }

    /**
     * Update GUI after the determined firmware version of the INP has changed.
     * The comparing should be performed against a firmware version read out of
     * the INP device itself, as a new firmware might have introduced a
     * different protocol configuration for the INP controller.
     */
    private void updateDeviceConfiguration() {
        // Needs the info collection, the status page and the device descriptor; until all three
        // exist it returns, so calling it before the chain is known changes nothing.
        if (getTsxInfo() == null || getStatus() == null || getDevice() == null) {
            return;
        }
        int kind = getDevice().getDeviceKind();
        int model = getDevice().getDeviceModel();
        // While this unit is absent nothing below runs, and the port combos keep their current
        // enabled state.
        DaisyUnitDescriptor inp = getDevice().findUnit(3);
        int newprotocols;

        if(null==inp) return; // device not yet determined
        if (kind != 2) {
            return;     // only offer configuration changes for INP
        }
        // Bit i of ports enables portCombos[i], and an unlisted model keeps 0x00 and disables all
        // eight. Example: 192 is binary 11000000, so only i equal to 6 and 7, the DIG1 and DIG2
        // combos, are enabled, while 255 enables all eight.
        int ports = 0x00;
        switch (model) {
            case 1:
                ports = 255;
                break;
            case 2:
                ports = 192;
                break;
        }

        for (int i = 0; i < portCombos.length; i++) {
            boolean enabled = ((1 << i) & ports) != 0;
            portCombos[i].setEnabled(enabled);
        }

        M3Version newversion = inp.getFirmwareVersion();
        
        // A missing firmware version indicates an INP that has not booted correctly.
        if (null==newversion) {
            // Only logged; protocols and version keep their old values, so the port models and
            // lens box are left as they were.
            String errMsg = "Could not read firmware version from INP.\n"
                    + "Probably a problem with INP MCU. Please check whether INP has booted correctly!";
            getTsxInfo().getLogger().addText("INP Problem: "+errMsg);
        } else {
            if (newversion.isNewerThan(new M3Version("v0.4.0"))) {
                // retrieve protocol info and version information, remember it:
                newprotocols = (int) getStatus().getValue(Spc7000InpStatus.Fields.PROTOCOL_INFO);
            } else {
                // older firmware reports no protocol info, fall back to a fixed protocol set:
                newprotocols = 0x1D;
            }

            // Rebuilding replaces the digital models, and a new DefaultComboBoxModel selects the
            // first controller added, so this happens only when the bits or version changed.
            // updateParameterPage restores the stored controllers right after calling this method.
            if (newprotocols != protocols || !newversion.equals(version)) {
                protocols = newprotocols;
                version = newversion;
                // offer only the digital controllers supported by this firmware:
                jComboBoxDig1UartBb.setModel(new PortComboBoxModel(PortEnum.DIG1, protocols, version));
                jComboBoxDig2Uart0.setModel(new PortComboBoxModel(PortEnum.DIG2, protocols, version));

                // Bit 1 of the protocol bitmap decides whether the lens-motor box is shown at all.
                // It is checked only when something changed, so visibility otherwise stays as last
                // set.
                boolean supportLens = (protocols & 0x02) != 0x00;
                jPanelLensOptions.setVisible(supportLens);
            }
        }
    }

    /**
     * Show the iris mode stored in the processing parameters.
     */
    private void updateProcParams() {
        if (getProcParams() == null) {
            return;
        }
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside -1 to 2
        // here, so IRISMODE must hold 0, 1 or 2.
        int mode = (int) getProcParams().getValue(Spc7000Config.IRISMODE);
        irisModeCombo.setSelectedIndex(mode);
    }

    /**
     * Put the source assignments back to the configuration.
     */
    private void fillSourceConfiguration() {
        // Writes one register per input, in sourceCombos order against INP_SOURCES_ARRAY, then one
        // per port against INP_PORTS_ARRAY. An input whose selection is not an InputSource is
        // stored as the value of an empty InputSource.
        if (getTsxInfo() == null || getParams() == null) {
            return;
        }
        // First handle inputsources:
        int inputs = sourceCombos.length;
        for (int i = 0; i < inputs; i++) {
            Object oldsource = sourceCombos[i].getSelectedItem();
            InputSource source;
            if (oldsource instanceof InputSource) {
                source = (InputSource) oldsource;
            } else {
                source = new InputSource();
            }
            getParams().setValue(Spc7000Config.INP_SOURCES_ARRAY[i], source.getValue());
        }

        // Second, handle the real ports:
        int ports = portCombos.length;
        for (int i = 0; i < ports; i++) {
            Object oldctl = portCombos[i].getSelectedItem();
            ControllerEnum ctl;
            if (oldctl instanceof ControllerEnum) {
                ctl = (ControllerEnum) oldctl;
            } else {
                ctl = ControllerEnum.NONE;
            }
            PortComboBoxModel mdl = (PortComboBoxModel) portCombos[i].getModel();
            PortEnum port = mdl.getPort();
            // A port register holds the port's controller encoded as channel 0 of an InputSource
            // on that port; updateParameterPage decodes it with InputSource.fromRegister and uses
            // only the controller. An unselected port is stored as NONE.
            InputSource src = new InputSource(ctl, port, 0);
            StringKey assign = Spc7000Config.INP_PORTS_ARRAY[i].concat(Spc7000Config.PORTASSIGN);
            getParams().setValue(assign, src.getValue());
        }
    }

    /**
     * Update the drop-down list for the input sources, according to the current
     * definitions of the port assignments. Only find the current selected
     * items for both ports and sources and restore them afterwards.
     */
    private void updatePortConfiguration() {
        // Rebuilds all six input lists from the eight port controllers while keeping selections
        // where possible. Example: with DIG1 holding a three-channel controller and every other
        // port NONE, each list gets 1 + 3 = 4 entries, the empty source followed by channels 0, 1
        // and 2 of DIG1.
        int inputs = sourceCombos.length;
        int ports = portCombos.length;
        // Selections are saved first because setModel below discards them.
        InputSource[] oldsources = new InputSource[inputs];

        // Remember old selections of input source comboboxes:
        for (int i = 0; i < inputs; i++) {
            Object oldsource = sourceCombos[i].getSelectedItem();
            if (oldsource instanceof InputSource) {
                oldsources[i] = (InputSource) oldsource;
            } else {
                oldsources[i] = new InputSource();
            }
        }
        // assemble a list with all input ports our device features, according to
        // the real port assignments the user made:
        List<InputSource> sources = new ArrayList<InputSource>();
        // The empty InputSource is always the first entry, so every input can be left unassigned
        // and a new model, which selects its first entry, falls back to it.
        sources.add(new InputSource());
        for (int i = 0; i < ports; i++) {
            PortComboBoxModel model = (PortComboBoxModel) portCombos[i].getModel();
            ControllerEnum ctrl = (ControllerEnum) portCombos[i].getSelectedItem();
            // The default button follows the controller, enabled for anything but NONE.
            portButtons[i].setEnabled(!ctrl.isNone());
            if (!ctrl.isNone()) {
                for (int c = 0; c < ctrl.getChannels(); c++) {
                    sources.add(new InputSource(ctrl, model.getPort(), c));
                }
            }
        }
        // set the assembled list of INPUT SOURCES into each input source 
        // combo box:
        for (int i = 0; i < inputs; i++) {
            // Each combo gets its own model over the same array. setSelectedItem restores the old
            // source when the new list holds an equal entry; otherwise the combo stays on the
            // empty first entry, so an input whose port lost its controller becomes unassigned.
            sourceCombos[i].setModel(new DefaultComboBoxModel(sources.toArray()));
            sourceCombos[i].setSelectedItem(oldsources[i]);
        }
    }

    /**
     * Assemble the invertation bitmap according to the current state of the
     * invertation buttons.
     * @return Current value of the invertation bitmap
     */
    private int getInputDirns() {
        // Bit i matches sourceCombos index i: F is 0, I1 is 1, Z is 2, A is 3, C is 4, I2 is 5.
        // Example: Focus and Zoom toggled give 0x01 | 0x04 = 0x05.
        int result = 0;
        if (jToggleButtonInp_DirnsF.isSelected()) {
            result |= 0x1 << 0; // set F
        }
        if (jToggleButtonInp_DirnsI1.isSelected()) {
            result |= 0x1 << 1; // set I1
        }
        if (jToggleButtonInp_DirnsZ.isSelected()) {
            result |= 0x1 << 2; // set Z
        }
        if (jToggleButtonInp_DirnsA.isSelected()) {
            result |= 0x1 << 3; // set A
        }
        if (jToggleButtonInp_DirnsC.isSelected()) {
            result |= 0x1 << 4; // set C
        }
        if (jToggleButtonInp_DirnsI2.isSelected()) {
            result |= 0x1 << 5; // set I2
        }
        return result;
    }

    /**
     * Inverse of getInputDirns; each toggle reads its own bit and bits 6 and up are ignored, so
     * 0x22 selects I1 and I2 only.
     */
    private void setInputDirns(int flags) {
        jToggleButtonInp_DirnsF.setSelected(((flags & (0x01 << 0)) == (0x01 << 0)));
        jToggleButtonInp_DirnsI1.setSelected(((flags & (0x01 << 1)) == (0x01 << 1)));
        jToggleButtonInp_DirnsZ.setSelected(((flags & (0x01 << 2)) == (0x01 << 2)));
        jToggleButtonInp_DirnsA.setSelected(((flags & (0x01 << 3)) == (0x01 << 3)));
        jToggleButtonInp_DirnsC.setSelected(((flags & (0x01 << 4)) == (0x01 << 4)));
        jToggleButtonInp_DirnsI2.setSelected(((flags & (0x01 << 5)) == (0x01 << 5)));
    }

    /**
     * @return the value of the Lens Motor Enable bitmap, with the flags of the
     * low byte repeated in the second byte
     */
    private int getLensMotors() {
        // Bit layout: focus 0, iris 1, zoom 2, VAP 3, IS 4, VAP direction 7, with bits 5 and 6
        // left clear. Example: focus and zoom give 0x05, which the copy below turns into 0x0505.
        int result = 0;

        if (lmaFocusCkb.isSelected()) {
            result |= (0x1 << 0);
        }
        if (lmaIrisCkb.isSelected()) {
            result |= (0x1 << 1);
        }
        if (lmaZoomCkb.isSelected()) {
            result |= (0x1 << 2);
        }
        if (lmaIsCkb.isSelected()) {
            result |= (0x1 << 4);
        }
        if (lmaVapCkb.isSelected()) {
            result |= (0x1 << 3);
        }
        if (lmaVapDirCkb.isSelected()) {
            result |= (0x1 << 7);
        }

        // Only the low byte is built above, so the shifted copy lands entirely in the second byte
        // and the result never exceeds 0xFFFF.
        result |= (result << 8);    // put flags into the second byte...

        return result;
    }

    /**
     * Set the checkboxes' selection according to a register value. 
     * @param regVal The value (Bitmap) of the INP's LMA register
     */
    private void setLensMotors(int regVal) {
        // A checkbox is ticked when its bit is set in either byte, so 0x0100 alone ticks Focus; a
        // later getLensMotors then writes it back as 0x0101.
        lmaFocusCkb.setSelected((regVal & ((0x1 << 0) | (0x1 << 8))) != 0);
        lmaIrisCkb.setSelected((regVal & ((0x1 << 1) | (0x1 << 9))) != 0);
        lmaZoomCkb.setSelected((regVal & ((0x1 << 2) | (0x1 << 10))) != 0);
        lmaIsCkb.setSelected((regVal & ((0x1 << 4) | (0x1 << 12))) != 0);
        lmaVapCkb.setSelected((regVal & ((0x1 << 3) | (0x1 << 11))) != 0);
        lmaVapDirCkb.setSelected((regVal & ((0x1 << 7) | (0x1 << 15))) != 0);
    }

    /**
     * Only an InputSource selection counts. Ports that getAnalogPortNumber does not map to 1 to 6
     * give -1 and stop here, so digital and empty sources send nothing.
     */
    private void getAnalogPortAndSendRecalibrateCommand(JComboBox comboBox) {
        if (!(comboBox.getSelectedItem() instanceof InputSource)) {
            return;
        }
        InputSource is = (InputSource) comboBox.getSelectedItem();
        byte port = getAnalogPortNumber(is.getPort());
        if (port <= 0x00) {
            return;
            // Invalid port returned
        }
        // The packet goes out on its own thread so connecting and sending do not block the event
        // thread. The label is set before the send and blanked by the timer after LABEL_TIMER,
        // whatever the send's outcome.
        jLabelInfo.setText("Recalibrating...");
        Thread thread = new Thread(new SendRecalibrateCommandRunnable(port), "Send Recalibrate Command");
        thread.start();
        Timer tt = new Timer("Reset Label Text");
        tt.schedule(new TimerTask() {

            @Override
            public void run() {
                jLabelInfo.setText(" ");
            }
        }, LABEL_TIMER);
    }

    /**
     * Opens a daisy-mode connection only if none exists and closes it again after sending, leaving
     * an existing connection as found. An IOException from connecting or sending is shown in an
     * error dialog with its message.
     */
    private void sendRecalibrateCommand(byte portMask) {
        if (getTsxInfo() == null) {
            return;
        }
        L1Packet l1 = createResetAutoScalerPacket(getGlobalAddr(), portMask);

        try {
            PacketManager pm = getTsxInfo().getPacketManager();
            boolean wasConnected = pm.isConnected();
            if(!wasConnected) {
                pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);
            }
            getTsxInfo().getPacketManager().sendPacket(l1);
            if(!wasConnected) {
                pm.disconnect();
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Problem while sending recalibration command:\n" + ex.getMessage(), "Recalibration error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Obtain a hook onto the parameters page. Encapsulate it in a try-catch
     * block, because the return null pointers are not forseeable here.
     * @return A reference to the INP parameters
     */
    private Spc7000InpParams getParams() {
        try {
            // Looked up afresh on every call rather than cached, so a chain replaced through
            // setTsxInfo is seen at once; callers treat null as not yet available.
            return getTsxInfo().getSpc7kChain().getInpParams(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Obtain a hook onto the status page. Encapsulate it in a try-catch
     * block, because the return null pointers are not forseeable here.
     * @return A reference to the INP status
     */
    private Spc7000InpStatus getStatus() {
        try {
            return getTsxInfo().getSpc7kChain().getInpStatus(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Obtain a hook onto the device descriptor. Encapsulate it in a try-catch
     * block, because the return null pointers are not forseeable here.
     * @return A reference to the device descriptor of this INP
     */
    private DaisyDeviceDescriptor getDevice() {
        try {
            // updateDeviceConfiguration treats a null here the same as a missing chain and returns
            // without touching the widgets.
            return getTsxInfo().getSpc7kChain().getDevices().findDevice(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Obtain a hook onto the processing parameters. Encapsulate it in a try-catch
     * block, because the return null pointers are not forseeable here.
     * @return A reference to the processing parameters
     */
    private Spc7000ProcParams getProcParams() {
        try {
            // Unlike the INP pages, the processing parameters are fetched without globalAddr, so
            // every panel of this kind reads and writes the same IRISMODE value.
            return getTsxInfo().getSpc7kChain().getProcParams();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Must run after initComponents, or the arrays would hold nulls. The trailing commas add no
     * elements, leaving six inputs and eight ports.
     */
    private void createLists() {
        sourceCombos = new JComboBox[]{
                    jComboBoxFocus,
                    jComboBoxIris1,
                    jComboBoxZoom,
                    jComboBoxInteraxial,
                    jComboBoxConvergence,
                    jComboBoxIris2,};

        portCombos = new JComboBox[]{
                    jComboBoxAna1LensIrisR,
                    jComboBoxAna2LensIrisL,
                    jComboBoxAna3Rcf,
                    jComboBoxAna4BcFocus,
                    jComboBoxAna5BcZoom,
                    jComboBoxAna6Dmf,
                    jComboBoxDig1UartBb,
                    jComboBoxDig2Uart0,};

        portLabels = new JLabel[]{
                    jLabelStatusAna1LensIrisR,
                    jLabelStatusAna2LensIrisL,
                    jLabelStatusAna3Rcf,
                    jLabelStatusAna4BcFocus,
                    jLabelStatusAna5BcZoom,
                    jLabelStatusAna6Dmf,
                    jLabelStatusDig1UartBb,
                    jLabelStatusDig2Uart0,};

        portButtons = new JButton[]{
                    jBtnDefAna1,
                    jBtnDefAna2,
                    jBtnDefAna3,
                    jBtnDefAna4,
                    jBtnDefAna5,
                    jBtnDefAna6,
                    jBtnDefDig1,
                    jBtnDefDig2,};

    }

    /**
     * Build the packet that resets the auto scaler of the selected analog ports.
     * @param globalAddr global address of the receiving INP
     * @param portMask bitmask of the ports to recalibrate
     * @return The packet ready to be sent
     */
    private static L1Packet createResetAutoScalerPacket(int globalAddr, Byte portMask) {
        // Wraps a level-2 reset-auto-scaler payload in a level-1 packet from the PC address to
        // unit 3 of the device at globalAddr, the same unit number updateDeviceConfiguration looks
        // up. The mask selects the analog ports to reset, for example 0x04 for port 3.
        L1Packet result = new L1Packet();
        L2ResetAutoScaler packet = new L2ResetAutoScaler();
        packet.setId(L2HeaderId.HI_RESET_AUTO_SCALER);
        packet.setPortMask(portMask);
        result.senderAddress = DaisyAddress.pcAddress();
        result.receiverAddress = new DaisyAddress(globalAddr, 3);
        result.payload = packet;
        return result;
    }

    /**
     * @param port The physical port
     * @return The number (1..6) of an analog port, -1 for all other ports
     */
    private static byte getAnalogPortNumber(PortEnum port) {
        // Only ANA1 to ANA6 map to 1 to 6; every other port keeps -1, which the caller reads as no
        // analog port.
        byte result = -1;
        switch (port) {
            case ANA1:
                result = 1;
                break;
            case ANA2:
                result = 2;
                break;
            case ANA3:
                result = 3;
                break;
            case ANA4:
                result = 4;
                break;
            case ANA5:
                result = 5;
                break;
            case ANA6:
                result = 6;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Enable the recalibrate button only when the selected input source sits
     * on an analog port.
     */
    private static void setButtonEnabled(ActionEvent evt, JButton jButton) {
        // Leaves the button untouched when the source is not a JComboBox or its selection is not
        // an InputSource. Otherwise it enables the button exactly when the source's port is
        // analog, the same condition the click handler checks again.
        if (evt.getSource() instanceof JComboBox) {
            JComboBox cb = (JComboBox) evt.getSource();
            if (cb.getSelectedItem() instanceof InputSource) {
                InputSource is = (InputSource) cb.getSelectedItem();
                jButton.setEnabled(is.getPort().isAnalog());
            }
        }
    }

    /**
     * Combo box model listing the controllers that can be connected to one
     * physical port. It also keeps track of the input sources assigned to
     * that port.
     */
    private class PortComboBoxModel extends DefaultComboBoxModel {

        /**
         * Fixed for the model's life; fillSourceConfiguration, updatePortConfiguration and
         * updateStatusLabels read it to know which physical port a combo stands for.
         */
        private PortEnum port;
        private int assignments = 0;    // bit i is set when input source i uses this port

        /**
         * This constructor will fill the underlying list with all possible controller types for that port
         * @param port The physical port represented by this ComboBox
         */
        public PortComboBoxModel(PortEnum port) {
            // Used while no firmware data exists. It passes protocol mask 0xFFFF and version
            // v99.99.99 to isSupported, and updateDeviceConfiguration later replaces the digital
            // models with ones built from what the device reports.
            this(port, 0xFFFF, new M3Version("v99.99.99"));
        }

        /**
         * This constructor will fill the underlying list with all controller types that
         * are supported by the controller.
         * @param port The physical port represented by this ComboBox
         * @param protocols The bitfield representing the protocol option bits
         * @param version The detected firmware version used for selecting the supported controllers
         */
        public PortComboBoxModel(PortEnum port, int protocols, M3Version version) {
            this.port = port;
            addControllers(port, protocols, version);
        }

        public PortEnum getPort() {
            return port;
        }

        /**
         * Add the proper controllers, depending on physical port and supported
         * protocol. Calls <code>addElement</code>.
         * @param port The physical port represented by this ComboBox
         */
        private void addControllers(PortEnum port, int protocols, M3Version version) {

            // List order follows ControllerEnum.values(). A digital port takes the digital
            // controllers that isSupported accepts, while an analog port takes every analog
            // controller without filtering. NONE is added to every port so it can always be
            // cleared, and addElement selects the first item added.
            for (ControllerEnum controller : ControllerEnum.values()) {
                if ((port.isDigital() && controller.isDigital() && controller.isSupported(protocols, version))
                        || (port.isAnalog() && controller.isAnalog())
                        || (ControllerEnum.NONE == controller)) {
                    addElement(controller);
                }
            }
        }

        /**
         * Inputs are numbered 0 to 5, so only bits 0 to 5 are ever set; callers clear before each
         * recount so bits from an earlier selection do not linger.
         */
        public void addAssignment(int i) {
            assignments |= (1 << i);
        }

        public void clearAssignments() {
            assignments = 0;
        }

        /**
         * Letters come in the fixed order F, iris, Z, A, C, with iris bits 1 and 5 folded into one
         * token and "II" when both are set. Examples: 0x00 gives "---", 0x05 gives "FZ", 0x23
         * gives "FII", 0x20 gives "I2".
         */
        public String getAssignmentString() {
            if((assignments&0x3F)==0) {
                return "---";
            }
            StringBuilder sb = new StringBuilder();
            if((assignments&0x01)!=0x00) {
                sb.append("F");     // F
            }
            switch(assignments&0x22) {
                case 0x22: sb.append("II"); break;  // iris1+iris2
                case 0x02: sb.append("I1"); break;  // iris1
                case 0x20: sb.append("I2"); break;  // iris2
            }
            if((assignments&0x04)!=0x00) {
                sb.append("Z");     // Z
            }
            if((assignments&0x08)!=0x00) {
                sb.append("A");     // A
            }
            if((assignments&0x10)!=0x00) {
                sb.append("C");     // C
            }
            return sb.toString();
        }
    }

    /**
     * The PortComboboxModel takes an enumeration of controllers as list. For a
     * composed appearance, we take the controller's name defined in the
     * ControllerEnum and display plain text here.
     */
    private class PortComboBoxRenderer extends BasicComboBoxRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call sets selection colours, font and border; only the text is replaced by
            // the controller's display name, with empty text for null.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof ControllerEnum) {
                setText(((ControllerEnum) value).getName());
            } else {
                setText(value == null ? "" : value.toString());
            }

            return this;
        }
    }

    /**
     * The input source combo boxes take an input source array as list. For a composed
     * appearance, we take the input source's name defined in the InputSource
     * and display plain text here.
     */
    private class InputSourceComboBoxRenderer extends BasicComboBoxRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Shows InputSource.getName() for each entry; entries of other types fall back to
            // toString and null to empty text.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof InputSource) {
                setText(((InputSource) value).getName());
            } else {
                setText(value == null ? "" : value.toString());
            }

            return this;
        }
    }

    /**
     * Carries the analog port number, 1 to 6, to the worker thread started in
     * getAnalogPortAndSendRecalibrateCommand.
     */
    private class SendRecalibrateCommandRunnable implements Runnable {

        byte port;

        SendRecalibrateCommandRunnable(byte port) {
            this.port = port;
        }

        public byte getPort() {
            return port;
        }

        public void setPort(byte port) {
            this.port = port;
        }

        @Override
        public void run() {
            // Shift binds weaker than subtraction, so this is 1 << (port - 1): port 1 gives 0x01,
            // port 3 gives 0x04 and port 6 gives 0x20, one bit per analog port.
            sendRecalibrateCommand((byte) (0x1 << getPort() - 1));
        }
    }

    /**
     * Rebuilds the page from the device in a set order: device data first, since it may replace
     * the digital models, then iris mode. Next the ports are cleared, stored controllers selected,
     * and each stored source selected after its list is rebuilt. Status letters, direction toggles
     * and lens motors come last. It returns while fillParameterPage runs or while no parameter
     * page exists.
     */
    @Override
    protected void updateParameterPage() {

        if (updateDisabled) {
            return;
        }
        if (getParams() == null) {
            return;
        }
        // Update Device Information:
        updateDeviceConfiguration();

        // Update informative processing parameters:
        updateProcParams();

        // First set all combo boxes' input sources to NONE
        for (JComboBox port : portCombos) {
            // Selecting NONE and clearing the bits leaves ports absent from the stored registers
            // empty. Each change fires portConfigurationChanged, which rebuilds the source lists
            // along the way.
            port.setSelectedItem(ControllerEnum.NONE);
            PortComboBoxModel mdl = (PortComboBoxModel) port.getModel();
            mdl.clearAssignments();
        }

        // First fill the ports with their controllers:
        for (int i = 0; i < portCombos.length; i++) {
            JComboBox pbox = portCombos[i];
            StringKey portassign = Spc7000Config.INP_PORTS_ARRAY[i].concat(Spc7000Config.PORTASSIGN);
            // The register holds an InputSource encoding; only its controller is used to select
            // the port's entry.
            int val = (int) getParams().getValue(portassign);
            InputSource is = InputSource.fromRegister(val);
            pbox.setSelectedItem(is.getController());
        }

        // Lets search for our assignments now:
        int i = 0;
        // i walks INP_SOURCES_ARRAY in step with sourceCombos, so both need the same length and
        // order. For each stored source, the port combo with the matching port gets the source's
        // controller selected again and this input's bit recorded.
        for (AbstractKey src : Spc7000Config.INP_SOURCES_ARRAY) {
            int val = (int) getParams().getValue(src);
            InputSource is = InputSource.fromRegister(val);
            for (JComboBox port : portCombos) {
                PortComboBoxModel mdl = (PortComboBoxModel) port.getModel();
                if (mdl.getPort() == is.getPort()) {
                    port.setSelectedItem(is.getController());
                    mdl.addAssignment(i);
                }
            }
            // Rebuild the input source lists so the stored source can be selected:
            updatePortConfiguration();
            sourceCombos[i++].setSelectedItem(is);
        }
        // update status labels:
        updateStatusLabels();

        // It's about time to restore the device's invertation flags: 
        setInputDirns((int) getParams().getValue(Spc7000Config.INP_INVERT));

        // and now the lense motors:
        setLensMotors((int) getParams().getValue(Spc7000Config.LENS_MOTORS));
    }

    /**
     * Recounts from the current input selections rather than the stored registers, so bits set in
     * updateParameterPage are cleared and rebuilt here. Example: DIG1 feeding Focus, Iris1 and
     * Zoom gets bits 0, 1, 2 and the label "FI1Z"; unused ports show "---". A null selection is
     * skipped.
     */
    private void updateStatusLabels() {
        // gather information about the assignments we actually have.
        int i = 0;
        for (JComboBox port : portCombos) {
            int j = 0;
            PortComboBoxModel mdl = (PortComboBoxModel) port.getModel();
            mdl.clearAssignments();
            for(JComboBox input : sourceCombos) {
                InputSource source = (InputSource) input.getSelectedItem();
                if(source != null && mdl.getPort().equals(source.getPort())) {
                    mdl.addAssignment(j);
                }
                ++j;
            }
            portLabels[i++].setText(mdl.getAssignmentString());
        }
    }

    @Override
    protected void fillParameterPage() {
        // The previous flag is saved and restored rather than cleared, so a call made while the
        // guard is already set leaves it set. The direction bitmap is written first, then sources
        // and ports.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        getParams().setValue(Spc7000Config.INP_INVERT, getInputDirns());
        fillSourceConfiguration();
        updateDisabled = wasDisabled;
    }

    @Override
    protected void removeObservers() {
        // Mirrors addObservers page by page; each page is fetched anew, so removal targets
        // whatever pages the chain holds at this moment.
        if (getStatus() != null) {
            getStatus().deleteObserver(this);
        }
        if (getParams() != null) {
            getParams().deleteObserver(this);
        }
        if (getProcParams() != null) {
            getProcParams().deleteObserver(this);
        }
        if (getTsxInfo() != null) {
            getTsxInfo().getSpc7kChain().removeHandcontrolWarnPanel(globalAddr, warnPanel);
        }
    }

    @Override
    protected void addObservers() {
        if (getStatus() != null) {
            getStatus().addObserver(this);
        }
        if (getParams() != null) {
            getParams().addObserver(this);
        }
        if (getProcParams() != null) {
            getProcParams().addObserver(this);
        }
        if (getTsxInfo() != null) {
            getTsxInfo().getSpc7kChain().addHandcontrolWarnPanel(globalAddr, warnPanel);
        }
        // The final refresh fills the widgets from the current pages at once instead of waiting
        // for the first change notification.
        updateParameterPage();
    }
}
