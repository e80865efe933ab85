/*
 * Provides the Motors offset tab. It lays out paired left/right RailControl fields for lens focus,
 * iris and zoom, for the 3D front and back rails, and for the height/pitch front rail, back rail,
 * height and pitch, each row with a link check box and a reset button. User edits go from the
 * controls through changeRail and the check-box helpers into the TsxMotorControl returned by
 * getTsxOffset. That object and the config control, observed once setTsxInfo has run, send changes
 * back through update, which refreshes the controls and re-runs enablement from the rig
 * calibration's motor keys. setTsxInfo must run before any button, link box or incremental-mode
 * action is used, because those handlers read tsxInfo without a null check.
 */
package tsx.gui.tabpanels;

import com.j3d.gui.components.RailControl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import tsx.calibration.TsxData;
import tsx.calibration.TsxRigData;
import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMotorControl;

/**
 * Swing panel that registers itself as an Observer of the offset and config controls of the
 * current TsxInfoCollection. Its state lives in the Swing components plus the three flags and the
 * tsxInfo reference below.
 */
public class PrestonOffsetPanel extends JPanel implements Observer {

  /**
   * The constructor sets every RailControl in the motor panel to this value, after setting the
   * range and steps below.
   */
  private static final int DEFAULT_VALUE_INIT = 0;
  /**
   * Lower bound given to every rail. Together with the maximum it spans the signed 16-bit range,
   * -32768 to 32767, which is 65536 distinct values.
   */
  private static final int DEFAULT_VALUE_MIN = -32768;
  private static final int DEFAULT_VALUE_MAX = 32767;
  private static final int DEFAULT_RESET_VALUE = 0;
  /**
   * Arrow step for every rail. Going from 0 to the upper bound of 32767 takes about 128 unit steps
   * of 256, or about 32 block steps of 1024.
   */
  private static final int SCROLLBAR_STEP_SMALL = 256;
  /**
   * Page step, equal to four unit steps. The constructor applies it to every rail, repeating the
   * literal 1024 that initComponents already set.
   */
  private static final int SCROLLBAR_STEP_BIG = 1024;
  /**
   * Raised only inside initTsxOffset. While it is true, update ignores observer notifications and
   * checkBoxChanged ignores item events, so link states loaded into the check boxes are not
   * written back as user changes. The rail listeners do not read this flag.
   */
  private boolean updateDisabled = false;
  /**
   * Set when the left height or left pitch rail changes. The next left front-HP or back-HP rail
   * change passes it as the third argument of setValLeft and then clears it. Front and back share
   * this one flag, so whichever of them changes first consumes it.
   */
  private boolean forceChangedLeft = false;
  /**
   * Right-eye twin of forceChangedLeft. The right height and pitch rails set it, and the next
   * right front-HP or back-HP rail change consumes it.
   */
  private boolean forceChangedRight = false;
  /**
   * Model for the panel, null until setTsxInfo runs. The rail listeners skip all work while it is
   * null, which keeps the constructor's value resets from reaching any model.
   */
  private TsxInfoCollection tsxInfo;
  /**
   * Empty panel in the last outer row. It is the only component with a vertical weight, so it
   * takes all spare height and keeps the motor panel at the top.
   */
  private JPanel fillPanel;
  /**
   * Holds only the incremental-mode check box. The constructor hides it, so that box is not on
   * screen unless something makes this panel visible again.
   */
  private JPanel flagsPanel;
  private JCheckBox incModeCkbox;
  /**
   * One reset button per rail pair. Each one sets both eyes of its motor to 0 in the offset model
   * and leaves the rails to be refreshed by update.
   */
  private JButton jButton3dBackrailReset;
  private JButton jButton3dFrontrailReset;
  private JButton jButtonHeightPitchBackrailReset;
  private JButton jButtonHeightPitchFrontrailReset;
  private JButton jButtonLensFocusReset;
  private JButton jButtonLensIrisReset;
  private JButton jButtonLensZoomReset;
  /**
   * One link check box per rail pair. The selected state mirrors isLink of the matching motor, and
   * user changes go to setLink. The lens boxes start enabled; the 3D and HP boxes start disabled.
   */
  private JCheckBox jCheckBox3dBackrailLink;
  private JCheckBox jCheckBox3dFrontrailLink;
  private JCheckBox jCheckBoxHeightPitchBackrailLink;
  private JCheckBox jCheckBoxHeightPitchFrontrailLink;
  private JCheckBox jCheckBoxLensFocusLink;
  private JCheckBox jCheckBoxLensIrisLink;
  private JCheckBox jCheckBoxLensZoomLink;
  /**
   * Grey opaque labels placed in column 2 or column 4 of the motor grid. The shown code sets their
   * background and position but never their text.
   */
  private JLabel jLabel3dBaselineActive;
  private JLabel jLabel3dVergenceActive;
  private JLabel jLabelHeightPitchHeightActive;
  private JLabel jLabelHeightPitchHeightLink;
  private JLabel jLabelHeightPitchPitchActive;
  private JLabel jLabelHeightPitchPitchLink;
  /**
   * Rail fields in left/right pairs. The Hp height and pitch pairs have no motor key of their own;
   * each is enabled only while both HP rails of the same eye are enabled.
   */
  private RailControl railControl3dBackrailLeft;
  private RailControl railControl3dBackrailRight;
  private RailControl railControl3dFrontrailLeft;
  private RailControl railControl3dFrontrailRight;
  private RailControl railControlHpBackrailLeft;
  private RailControl railControlHpBackrailRight;
  private RailControl railControlHpFrontrailLeft;
  private RailControl railControlHpFrontrailRight;
  private RailControl railControlHpHeightLeft;
  private RailControl railControlHpHeightRight;
  private RailControl railControlHpPitchLeft;
  private RailControl railControlHpPitchRight;
  private RailControl railControlLensFocusLeft;
  private RailControl railControlLensFocusRight;
  private RailControl railControlLensIrisLeft;
  private RailControl railControlLensIrisRight;
  private RailControl railControlLensZoomLeft;
  private RailControl railControlLensZoomRight;

  /** Creates new form PrestonOffsetPanel */
  public PrestonOffsetPanel() {
    // initComponents must run first. The loop below scans the components it builds, and every
    // handler relies on the field references it assigns.
    this.initComponents();
    this.flagsPanel.setVisible(false);

    // Observer updates are dropped while the panel is not visible. So each time it is shown, the
    // whole state is pulled again from tsxInfo through updateAll.
    this.addComponentListener(
        new ComponentAdapter() {
          public void componentShown(java.awt.event.ComponentEvent e) {
            PrestonOffsetPanel.this.updateAll();
          }
        });

    // Index 0 is the motor panel only because initComponents adds it to this panel before the
    // flags and fill panels; changing that add order would break this cast. Only direct children
    // are scanned, and every RailControl sits directly in the motor panel.
    Component[] comps = ((JPanel) this.getComponents()[0]).getComponents();
    for (Component comp : comps) {
      if (comp instanceof RailControl) {
        RailControl rc = (RailControl) comp;
        rc.setMin(DEFAULT_VALUE_MIN);
        rc.setMax(DEFAULT_VALUE_MAX);
        // setValue here may fire the rail's change listeners. Those call changeRail only when
        // tsxInfo is set, and it is still null at this point.
        rc.setValue(DEFAULT_VALUE_INIT);
        rc.setUnitIncrement(SCROLLBAR_STEP_SMALL);
        rc.setBlockIncrement(SCROLLBAR_STEP_BIG);
      }
    }
  }

  /**
   * Builds the whole component tree. In the motor panel, column 0 holds row names, columns 1 and 3
   * the left and right rails, column 2 the link boxes, and column 4 the reset buttons or indicator
   * labels. Rows 1, 7 and 15 are the Lens, 3D and Height/Pitch headers, framed by separator rows.
   * Every listener wired here forwards to a method of this panel.
   */
  private void initComponents() {
    GridBagConstraints gridBagConstraints;

    // Kept as a local variable; the constructor reaches it again as this panel's first child.
    JPanel jPanelMotor = new JPanel();
    jButtonLensFocusReset = new JButton();
    jButtonLensIrisReset = new JButton();
    jButtonLensZoomReset = new JButton();
    jButton3dFrontrailReset = new JButton();
    jButton3dBackrailReset = new JButton();
    jButtonHeightPitchFrontrailReset = new JButton();
    jButtonHeightPitchBackrailReset = new JButton();
    jCheckBoxLensFocusLink = new JCheckBox();
    jCheckBoxLensIrisLink = new JCheckBox();
    jCheckBoxLensZoomLink = new JCheckBox();
    jCheckBox3dFrontrailLink = new JCheckBox();
    jCheckBox3dBackrailLink = new JCheckBox();
    jCheckBoxHeightPitchFrontrailLink = new JCheckBox();
    jCheckBoxHeightPitchBackrailLink = new JCheckBox();
    JSeparator jSeparatorLensTop = new JSeparator();
    JSeparator jSeparatorLensBottom = new JSeparator();
    JSeparator jSeparator3dTop = new JSeparator();
    JSeparator jSeparator3dBottom = new JSeparator();
    JSeparator jSeparatorHeightPitchTop = new JSeparator();
    JSeparator jSeparatorHeightPitchMiddle = new JSeparator();
    JSeparator jSeparatorHeightPitchBottom = new JSeparator();
    JLabel jLabelRight = new JLabel();
    JLabel jLabelLensIris = new JLabel();
    JLabel jLabelLensZoom = new JLabel();
    JLabel jLabel3dBackrail = new JLabel();
    JLabel jLabelHeightPitchFrontrail = new JLabel();
    JLabel jLabelHeightPitchPitch = new JLabel();
    JLabel jLabel3dFrontrail = new JLabel();
    JLabel jLabelHeightPitchBackrail = new JLabel();
    JLabel jLabelHeightPitchHeight = new JLabel();
    JLabel jLabelLensFocus = new JLabel();
    JLabel jLabelHeightPitch = new JLabel();
    JLabel jLabelLeft = new JLabel();
    JLabel jLabelLens = new JLabel();
    JLabel jLabel3d = new JLabel();
    jLabelHeightPitchPitchLink = new JLabel();
    jLabelHeightPitchHeightLink = new JLabel();
    jLabelHeightPitchHeightActive = new JLabel();
    jLabelHeightPitchPitchActive = new JLabel();
    jLabel3dVergenceActive = new JLabel();
    jLabel3dBaselineActive = new JLabel();
    railControlLensFocusLeft = new RailControl();
    railControlLensFocusRight = new RailControl();
    railControlLensIrisLeft = new RailControl();
    railControlLensIrisRight = new RailControl();
    railControlLensZoomLeft = new RailControl();
    railControlLensZoomRight = new RailControl();
    railControl3dFrontrailLeft = new RailControl();
    railControl3dFrontrailRight = new RailControl();
    railControl3dBackrailLeft = new RailControl();
    railControl3dBackrailRight = new RailControl();
    railControlHpFrontrailLeft = new RailControl();
    railControlHpFrontrailRight = new RailControl();
    railControlHpBackrailLeft = new RailControl();
    railControlHpBackrailRight = new RailControl();
    railControlHpHeightLeft = new RailControl();
    railControlHpHeightRight = new RailControl();
    railControlHpPitchLeft = new RailControl();
    railControlHpPitchRight = new RailControl();
    this.fillPanel = new javax.swing.JPanel();
    this.flagsPanel = new javax.swing.JPanel();
    this.incModeCkbox = new JCheckBox();

    // The outer layout is one column with three rows: motor panel, flags panel, fill panel.
    this.setLayout(new java.awt.GridBagLayout());

    jPanelMotor.setBorder(javax.swing.BorderFactory.createTitledBorder("Motors"));
    jPanelMotor.setLayout(new java.awt.GridBagLayout());

    // Lens reset buttons are 16 by 16 with zero margin; the 3D and HP ones are 21 by 21 with a
    // small margin. Minimum, maximum and preferred sizes are equal, so GridBagLayout keeps them at
    // that size.
    jButtonLensFocusReset.setText("R");
    jButtonLensFocusReset.setMargin(new java.awt.Insets(0, 0, 0, 0));
    jButtonLensFocusReset.setMaximumSize(new java.awt.Dimension(16, 16));
    jButtonLensFocusReset.setMinimumSize(new java.awt.Dimension(16, 16));
    jButtonLensFocusReset.setPreferredSize(new java.awt.Dimension(16, 16));
    // The handler zeroes both eyes of Focus in the offset model and needs tsxInfo to be set.
    jButtonLensFocusReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonLensFocusResetActionPerformed(evt);
          }
        });
    // A fresh GridBagConstraints is created for each component, so settings such as fill or
    // gridwidth cannot carry over from the previous one.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 3;
    jPanelMotor.add(jButtonLensFocusReset, gridBagConstraints);

    jButtonLensIrisReset.setText("R");
    jButtonLensIrisReset.setMargin(new java.awt.Insets(0, 0, 0, 0));
    jButtonLensIrisReset.setMaximumSize(new java.awt.Dimension(16, 16));
    jButtonLensIrisReset.setMinimumSize(new java.awt.Dimension(16, 16));
    jButtonLensIrisReset.setPreferredSize(new java.awt.Dimension(16, 16));
    jButtonLensIrisReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonLensIrisResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 4;
    jPanelMotor.add(jButtonLensIrisReset, gridBagConstraints);

    jButtonLensZoomReset.setText("R");
    jButtonLensZoomReset.setMargin(new java.awt.Insets(0, 0, 0, 0));
    jButtonLensZoomReset.setMaximumSize(new java.awt.Dimension(16, 16));
    jButtonLensZoomReset.setMinimumSize(new java.awt.Dimension(16, 16));
    jButtonLensZoomReset.setPreferredSize(new java.awt.Dimension(16, 16));
    jButtonLensZoomReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonLensZoomResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 5;
    jPanelMotor.add(jButtonLensZoomReset, gridBagConstraints);

    // The 3D front reset sits in row 9, beside the 3D front rails; the back reset goes in row 10.
    jButton3dFrontrailReset.setText("R");
    jButton3dFrontrailReset.setMargin(new java.awt.Insets(2, 4, 2, 4));
    jButton3dFrontrailReset.setMaximumSize(new java.awt.Dimension(21, 21));
    jButton3dFrontrailReset.setMinimumSize(new java.awt.Dimension(21, 21));
    jButton3dFrontrailReset.setPreferredSize(new java.awt.Dimension(21, 21));
    jButton3dFrontrailReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButton3dFrontrailResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 9;
    jPanelMotor.add(jButton3dFrontrailReset, gridBagConstraints);

    jButton3dBackrailReset.setText("R");
    jButton3dBackrailReset.setMargin(new java.awt.Insets(2, 4, 2, 4));
    jButton3dBackrailReset.setMaximumSize(new java.awt.Dimension(21, 21));
    jButton3dBackrailReset.setMinimumSize(new java.awt.Dimension(21, 21));
    jButton3dBackrailReset.setPreferredSize(new java.awt.Dimension(21, 21));
    jButton3dBackrailReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButton3dBackrailResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 10;
    jPanelMotor.add(jButton3dBackrailReset, gridBagConstraints);

    jButtonHeightPitchFrontrailReset.setText("R");
    jButtonHeightPitchFrontrailReset.setMargin(new java.awt.Insets(2, 4, 2, 4));
    jButtonHeightPitchFrontrailReset.setMaximumSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchFrontrailReset.setMinimumSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchFrontrailReset.setPreferredSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchFrontrailReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonHeightPitchFrontrailResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 17;
    jPanelMotor.add(jButtonHeightPitchFrontrailReset, gridBagConstraints);

    jButtonHeightPitchBackrailReset.setText("R");
    jButtonHeightPitchBackrailReset.setMargin(new java.awt.Insets(2, 4, 2, 4));
    jButtonHeightPitchBackrailReset.setMaximumSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchBackrailReset.setMinimumSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchBackrailReset.setPreferredSize(new java.awt.Dimension(21, 21));
    jButtonHeightPitchBackrailReset.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            jButtonHeightPitchBackrailResetActionPerformed(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 18;
    jPanelMotor.add(jButtonHeightPitchBackrailReset, gridBagConstraints);

    // All link boxes share checkBoxChanged, which works out the motor from the event source.
    jCheckBoxLensFocusLink.setBackground(new java.awt.Color(204, 204, 204));
    jCheckBoxLensFocusLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBoxLensFocusLink, gridBagConstraints);

    jCheckBoxLensIrisLink.setBackground(new java.awt.Color(204, 204, 204));
    jCheckBoxLensIrisLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBoxLensIrisLink, gridBagConstraints);

    jCheckBoxLensZoomLink.setBackground(new java.awt.Color(204, 204, 204));
    jCheckBoxLensZoomLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBoxLensZoomLink, gridBagConstraints);

    jCheckBox3dFrontrailLink.setBackground(new java.awt.Color(204, 204, 204));
    // Disabled at start. It stays disabled when the rig data is missing, because disableMotors
    // runs in that case instead of enableLinks.
    jCheckBox3dFrontrailLink.setEnabled(false);
    jCheckBox3dFrontrailLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBox3dFrontrailLink, gridBagConstraints);

    jCheckBox3dBackrailLink.setBackground(new java.awt.Color(204, 204, 204));
    // Starts disabled until both Back3D rails are enabled.
    jCheckBox3dBackrailLink.setEnabled(false);
    jCheckBox3dBackrailLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBox3dBackrailLink, gridBagConstraints);

    jCheckBoxHeightPitchFrontrailLink.setBackground(new java.awt.Color(204, 204, 204));
    // The HP link boxes also start disabled. enableLinks turns each on once the front or back HP
    // rails of both eyes are enabled.
    jCheckBoxHeightPitchFrontrailLink.setEnabled(false);
    jCheckBoxHeightPitchFrontrailLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBoxHeightPitchFrontrailLink, gridBagConstraints);

    jCheckBoxHeightPitchBackrailLink.setBackground(new java.awt.Color(204, 204, 204));
    jCheckBoxHeightPitchBackrailLink.setEnabled(false);
    jCheckBoxHeightPitchBackrailLink.addItemListener(
        new java.awt.event.ItemListener() {
          public void itemStateChanged(java.awt.event.ItemEvent evt) {
            checkBoxChanged(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jCheckBoxHeightPitchBackrailLink, gridBagConstraints);

    // Separators are painted in the panel grey and span all five columns, stretching horizontally
    // with weightx 1. The top ones are 5 pixels high and the bottom ones 10.
    jSeparatorLensTop.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorLensTop.setForeground(new java.awt.Color(204, 204, 204));
    jSeparatorLensTop.setMaximumSize(new java.awt.Dimension(32768, 5));
    jSeparatorLensTop.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparatorLensTop.setOpaque(true);
    jSeparatorLensTop.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparatorLensTop, gridBagConstraints);

    jSeparatorLensBottom.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorLensBottom.setForeground(new java.awt.Color(204, 204, 204));
    jSeparatorLensBottom.setMaximumSize(new java.awt.Dimension(32768, 10));
    jSeparatorLensBottom.setMinimumSize(new java.awt.Dimension(50, 10));
    jSeparatorLensBottom.setOpaque(true);
    jSeparatorLensBottom.setPreferredSize(new java.awt.Dimension(50, 10));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparatorLensBottom, gridBagConstraints);

    jSeparator3dTop.setBackground(new java.awt.Color(204, 204, 204));
    jSeparator3dTop.setForeground(new java.awt.Color(204, 204, 204));
    jSeparator3dTop.setMaximumSize(new java.awt.Dimension(32768, 5));
    jSeparator3dTop.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparator3dTop.setOpaque(true);
    jSeparator3dTop.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparator3dTop, gridBagConstraints);

    jSeparator3dBottom.setBackground(new java.awt.Color(204, 204, 204));
    jSeparator3dBottom.setForeground(new java.awt.Color(204, 204, 204));
    jSeparator3dBottom.setMaximumSize(new java.awt.Dimension(32768, 10));
    jSeparator3dBottom.setMinimumSize(new java.awt.Dimension(50, 10));
    jSeparator3dBottom.setOpaque(true);
    jSeparator3dBottom.setPreferredSize(new java.awt.Dimension(50, 10));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 14;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparator3dBottom, gridBagConstraints);

    jSeparatorHeightPitchTop.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchTop.setForeground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchTop.setMaximumSize(new java.awt.Dimension(32768, 5));
    jSeparatorHeightPitchTop.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparatorHeightPitchTop.setOpaque(true);
    jSeparatorHeightPitchTop.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 16;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparatorHeightPitchTop, gridBagConstraints);

    jSeparatorHeightPitchMiddle.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchMiddle.setForeground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchMiddle.setMaximumSize(new java.awt.Dimension(32768, 5));
    jSeparatorHeightPitchMiddle.setMinimumSize(new java.awt.Dimension(50, 5));
    jSeparatorHeightPitchMiddle.setOpaque(true);
    jSeparatorHeightPitchMiddle.setPreferredSize(new java.awt.Dimension(50, 5));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 19;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparatorHeightPitchMiddle, gridBagConstraints);

    jSeparatorHeightPitchBottom.setBackground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchBottom.setForeground(new java.awt.Color(204, 204, 204));
    jSeparatorHeightPitchBottom.setMaximumSize(new java.awt.Dimension(32768, 10));
    jSeparatorHeightPitchBottom.setMinimumSize(new java.awt.Dimension(50, 10));
    jSeparatorHeightPitchBottom.setOpaque(true);
    jSeparatorHeightPitchBottom.setPreferredSize(new java.awt.Dimension(50, 10));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 22;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jSeparatorHeightPitchBottom, gridBagConstraints);

    // Column headers: Right sits above column 3 and Left, further down, above column 1, both in
    // row 0.
    jLabelRight.setBackground(new java.awt.Color(153, 153, 153));
    jLabelRight.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelRight.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabelRight.setText("Right");
    jLabelRight.setMaximumSize(new java.awt.Dimension(60, 20));
    jLabelRight.setMinimumSize(new java.awt.Dimension(60, 20));
    jLabelRight.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    jPanelMotor.add(jLabelRight, gridBagConstraints);

    jLabelLensIris.setBackground(new java.awt.Color(204, 204, 204));
    jLabelLensIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelLensIris.setText("Iris");
    jLabelLensIris.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelLensIris.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelLensIris.setOpaque(true);
    jLabelLensIris.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelLensIris, gridBagConstraints);

    jLabelLensZoom.setBackground(new java.awt.Color(204, 204, 204));
    jLabelLensZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelLensZoom.setText("Zoom");
    jLabelLensZoom.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelLensZoom.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelLensZoom.setOpaque(true);
    jLabelLensZoom.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelLensZoom, gridBagConstraints);

    jLabel3dBackrail.setBackground(new java.awt.Color(204, 204, 204));
    jLabel3dBackrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabel3dBackrail.setText("Backrail");
    jLabel3dBackrail.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabel3dBackrail.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabel3dBackrail.setOpaque(true);
    jLabel3dBackrail.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabel3dBackrail, gridBagConstraints);

    jLabelHeightPitchFrontrail.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchFrontrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelHeightPitchFrontrail.setText("Frontrail");
    jLabelHeightPitchFrontrail.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchFrontrail.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchFrontrail.setOpaque(true);
    jLabelHeightPitchFrontrail.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelHeightPitchFrontrail, gridBagConstraints);

    jLabelHeightPitchPitch.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchPitch.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelHeightPitchPitch.setText("Pitch");
    jLabelHeightPitchPitch.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchPitch.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchPitch.setOpaque(true);
    jLabelHeightPitchPitch.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelHeightPitchPitch, gridBagConstraints);

    jLabel3dFrontrail.setBackground(new java.awt.Color(204, 204, 204));
    jLabel3dFrontrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabel3dFrontrail.setText("Frontrail");
    jLabel3dFrontrail.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabel3dFrontrail.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabel3dFrontrail.setOpaque(true);
    jLabel3dFrontrail.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabel3dFrontrail, gridBagConstraints);

    jLabelHeightPitchBackrail.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchBackrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelHeightPitchBackrail.setText("Backrail");
    jLabelHeightPitchBackrail.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchBackrail.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchBackrail.setOpaque(true);
    jLabelHeightPitchBackrail.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelHeightPitchBackrail, gridBagConstraints);

    jLabelHeightPitchHeight.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchHeight.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelHeightPitchHeight.setText("Height");
    jLabelHeightPitchHeight.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchHeight.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelHeightPitchHeight.setOpaque(true);
    jLabelHeightPitchHeight.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelHeightPitchHeight, gridBagConstraints);

    jLabelLensFocus.setBackground(new java.awt.Color(204, 204, 204));
    jLabelLensFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
    jLabelLensFocus.setText("Focus");
    jLabelLensFocus.setMaximumSize(new java.awt.Dimension(75, 20));
    jLabelLensFocus.setMinimumSize(new java.awt.Dimension(75, 20));
    jLabelLensFocus.setOpaque(true);
    jLabelLensFocus.setPreferredSize(new java.awt.Dimension(75, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    jPanelMotor.add(jLabelLensFocus, gridBagConstraints);

    // Section headers use an opaque teal background and span all five columns, like the
    // separators.
    jLabelHeightPitch.setBackground(new java.awt.Color(0, 128, 128));
    jLabelHeightPitch.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelHeightPitch.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabelHeightPitch.setText(" Height/Pitch");
    jLabelHeightPitch.setMaximumSize(new java.awt.Dimension(32768, 20));
    jLabelHeightPitch.setMinimumSize(new java.awt.Dimension(60, 20));
    jLabelHeightPitch.setOpaque(true);
    jLabelHeightPitch.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 15;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jLabelHeightPitch, gridBagConstraints);

    jLabelLeft.setBackground(new java.awt.Color(153, 153, 153));
    jLabelLeft.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelLeft.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabelLeft.setText("Left");
    jLabelLeft.setMaximumSize(new java.awt.Dimension(60, 20));
    jLabelLeft.setMinimumSize(new java.awt.Dimension(60, 20));
    jLabelLeft.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    jPanelMotor.add(jLabelLeft, gridBagConstraints);

    jLabelLens.setBackground(new java.awt.Color(0, 128, 128));
    jLabelLens.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabelLens.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabelLens.setText(" Lens");
    jLabelLens.setMaximumSize(new java.awt.Dimension(32768, 20));
    jLabelLens.setMinimumSize(new java.awt.Dimension(60, 20));
    jLabelLens.setOpaque(true);
    jLabelLens.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jLabelLens, gridBagConstraints);

    jLabel3d.setBackground(new java.awt.Color(0, 128, 128));
    jLabel3d.setFont(new java.awt.Font("Tahoma", 1, 11));
    jLabel3d.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
    jLabel3d.setText(" 3D");
    jLabel3d.setMaximumSize(new java.awt.Dimension(32768, 20));
    jLabel3d.setMinimumSize(new java.awt.Dimension(60, 20));
    jLabel3d.setOpaque(true);
    jLabel3d.setPreferredSize(new java.awt.Dimension(60, 20));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(jLabel3d, gridBagConstraints);

    // These two labels occupy column 2 in the height and pitch rows, the slot other rail rows use
    // for link boxes. Height and pitch get no link box of their own.
    jLabelHeightPitchPitchLink.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchPitchLink.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabelHeightPitchPitchLink, gridBagConstraints);

    jLabelHeightPitchHeightLink.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchHeightLink.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabelHeightPitchHeightLink, gridBagConstraints);

    jLabelHeightPitchHeightActive.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchHeightActive.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabelHeightPitchHeightActive, gridBagConstraints);

    jLabelHeightPitchPitchActive.setBackground(new java.awt.Color(204, 204, 204));
    jLabelHeightPitchPitchActive.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabelHeightPitchPitchActive, gridBagConstraints);

    // Placed in rows 12 and 13 of column 4, below the 3D rail rows; no rail or row name shares
    // those rows.
    jLabel3dVergenceActive.setBackground(new java.awt.Color(204, 204, 204));
    jLabel3dVergenceActive.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 12;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabel3dVergenceActive, gridBagConstraints);

    jLabel3dBaselineActive.setBackground(new java.awt.Color(204, 204, 204));
    jLabel3dBaselineActive.setOpaque(true);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 13;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    jPanelMotor.add(jLabel3dBaselineActive, gridBagConstraints);

    // Only the left focus rail gets an explicit 108 by 20 size. The others take their size from
    // their own defaults, stretched by fill BOTH and weightx 1. The constructor sets the
    // increments set here again from the constants.
    railControlLensFocusLeft.setBlockIncrement(1024);
    railControlLensFocusLeft.setMaximumSize(new java.awt.Dimension(108, 20));
    railControlLensFocusLeft.setMinimumSize(new java.awt.Dimension(108, 20));
    railControlLensFocusLeft.setPreferredSize(new java.awt.Dimension(108, 20));
    railControlLensFocusLeft.setUnitIncrement(256);
    railControlLensFocusLeft.setUseSlider(false);
    // Lens rails report through railControlLens. All three rail groups end in changeRail, which
    // filters on the property name.
    railControlLensFocusLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensFocusLeft, gridBagConstraints);

    railControlLensFocusRight.setBlockIncrement(1024);
    railControlLensFocusRight.setUnitIncrement(256);
    railControlLensFocusRight.setUseSlider(false);
    railControlLensFocusRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensFocusRight, gridBagConstraints);

    railControlLensIrisLeft.setBlockIncrement(1024);
    railControlLensIrisLeft.setUnitIncrement(256);
    railControlLensIrisLeft.setUseSlider(false);
    railControlLensIrisLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensIrisLeft, gridBagConstraints);

    railControlLensIrisRight.setBlockIncrement(1024);
    railControlLensIrisRight.setUnitIncrement(256);
    railControlLensIrisRight.setUseSlider(false);
    railControlLensIrisRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensIrisRight, gridBagConstraints);

    railControlLensZoomLeft.setBlockIncrement(1024);
    railControlLensZoomLeft.setUnitIncrement(256);
    railControlLensZoomLeft.setUseSlider(false);
    railControlLensZoomLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensZoomLeft, gridBagConstraints);

    railControlLensZoomRight.setBlockIncrement(1024);
    railControlLensZoomRight.setUnitIncrement(256);
    railControlLensZoomRight.setUseSlider(false);
    railControlLensZoomRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlLens(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlLensZoomRight, gridBagConstraints);

    // 3D rails report through railControl3d; the front pair is in row 9 and the back pair in row
    // 10.
    railControl3dFrontrailLeft.setBlockIncrement(1024);
    railControl3dFrontrailLeft.setUnitIncrement(256);
    railControl3dFrontrailLeft.setUseSlider(false);
    railControl3dFrontrailLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControl3d(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControl3dFrontrailLeft, gridBagConstraints);

    railControl3dFrontrailRight.setBlockIncrement(1024);
    railControl3dFrontrailRight.setUnitIncrement(256);
    railControl3dFrontrailRight.setUseSlider(false);
    railControl3dFrontrailRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControl3d(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControl3dFrontrailRight, gridBagConstraints);

    railControl3dBackrailLeft.setBlockIncrement(1024);
    railControl3dBackrailLeft.setUnitIncrement(256);
    railControl3dBackrailLeft.setUseSlider(false);
    railControl3dBackrailLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControl3d(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControl3dBackrailLeft, gridBagConstraints);

    railControl3dBackrailRight.setBlockIncrement(1024);
    railControl3dBackrailRight.setUnitIncrement(256);
    railControl3dBackrailRight.setUseSlider(false);
    railControl3dBackrailRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControl3d(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControl3dBackrailRight, gridBagConstraints);

    // The HP front and back rails report through railControlHp, and so do the height and pitch
    // rails below.
    railControlHpFrontrailLeft.setBlockIncrement(1024);
    railControlHpFrontrailLeft.setUnitIncrement(256);
    railControlHpFrontrailLeft.setUseSlider(false);
    railControlHpFrontrailLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpFrontrailLeft, gridBagConstraints);

    railControlHpFrontrailRight.setBlockIncrement(1024);
    railControlHpFrontrailRight.setUnitIncrement(256);
    railControlHpFrontrailRight.setUseSlider(false);
    railControlHpFrontrailRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 17;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpFrontrailRight, gridBagConstraints);

    railControlHpBackrailLeft.setBlockIncrement(1024);
    railControlHpBackrailLeft.setUnitIncrement(256);
    railControlHpBackrailLeft.setUseSlider(false);
    railControlHpBackrailLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpBackrailLeft, gridBagConstraints);

    railControlHpBackrailRight.setBlockIncrement(1024);
    railControlHpBackrailRight.setUnitIncrement(256);
    railControlHpBackrailRight.setUseSlider(false);
    railControlHpBackrailRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 18;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpBackrailRight, gridBagConstraints);

    // Height and pitch rails take the same changeRail path. There they call setHeightLeft/Right or
    // setPitchLeft/Right instead of a motor setter, and they set the force flag of their eye.
    railControlHpHeightLeft.setBlockIncrement(1024);
    railControlHpHeightLeft.setUnitIncrement(256);
    railControlHpHeightLeft.setUseSlider(false);
    railControlHpHeightLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpHeightLeft, gridBagConstraints);

    railControlHpHeightRight.setBlockIncrement(1024);
    railControlHpHeightRight.setUnitIncrement(256);
    railControlHpHeightRight.setUseSlider(false);
    railControlHpHeightRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 20;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpHeightRight, gridBagConstraints);

    railControlHpPitchLeft.setBlockIncrement(1024);
    railControlHpPitchLeft.setUnitIncrement(256);
    railControlHpPitchLeft.setUseSlider(false);
    railControlHpPitchLeft.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpPitchLeft, gridBagConstraints);

    railControlHpPitchRight.setBlockIncrement(1024);
    railControlHpPitchRight.setUnitIncrement(256);
    railControlHpPitchRight.setUseSlider(false);
    railControlHpPitchRight.addPropertyChangeListener(
        new java.beans.PropertyChangeListener() {
          public void propertyChange(java.beans.PropertyChangeEvent evt) {
            PrestonOffsetPanel.this.railControlHp(evt);
          }
        });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 21;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelMotor.add(railControlHpPitchRight, gridBagConstraints);

    // The motor panel fills its cell and anchors north. It is added first, so the constructor
    // finds it at child index 0.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    this.add(jPanelMotor, gridBagConstraints);

    // As the only component with weighty, the fill panel absorbs all leftover height below the
    // other two rows.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
    gridBagConstraints.weighty = 1.0;
    this.add(this.fillPanel, gridBagConstraints);

    // This box uses an ActionListener rather than an ItemListener, so it reacts to clicks and
    // doClick but not to a programmatic setSelected.
    this.incModeCkbox.setText("Incremental Mode");
    this.incModeCkbox.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            incModeCkboxActionPerformed(evt);
          }
        });
    this.flagsPanel.add(this.incModeCkbox);

    // The flags panel goes in row 1, between the motor panel and the fill panel.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    this.add(this.flagsPanel, gridBagConstraints);
  }

  /**
   * Entry point for lens rail events. It forwards to changeRail only once setTsxInfo has supplied
   * a model.
   */
  private void railControlLens(java.beans.PropertyChangeEvent evt) {
    if (this.tsxInfo != null) this.changeRail(evt);
  }

  /**
   * Item handler for every link box. It returns early while initTsxOffset is loading values, so
   * setSelected calls there are not echoed back to the model. Otherwise all three helpers run;
   * each compares the source with its own boxes, so only the helper that owns the changed box
   * calls setLink.
   */
  private void checkBoxChanged(java.awt.event.ItemEvent evt) {
    if (this.updateDisabled) {
      return;
    }

    this.changeLensLinkCheckBox(evt);
    this.change3dLinkCheckBox(evt);
    this.changeHeightPitchLinkCheckBox(evt);
  }

  /**
   * Zeroes both eyes of the back height/pitch motor in the offset model. The rails are not set
   * here. They show the zeros only when the model notifies and update refreshes them, or when the
   * panel is next shown. tsxInfo must already be set.
   */
  private void jButtonHeightPitchBackrailResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.BackHP, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.BackHP, 0);
  }

  /**
   * Same as the back height/pitch reset, applied to the front height/pitch motor.
   */
  private void jButtonHeightPitchFrontrailResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.FrontHP, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.FrontHP, 0);
  }

  /**
   * Zeroes both eyes of the back 3D motor; the rails follow only through update.
   */
  private void jButton3dBackrailResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.Back3D, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.Back3D, 0);
  }

  /**
   * Zeroes both eyes of the front 3D motor; the rails follow only through update.
   */
  private void jButton3dFrontrailResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.Front3D, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.Front3D, 0);
  }

  /**
   * Zeroes both eyes of Zoom in the offset model; tsxInfo must be set.
   */
  private void jButtonLensZoomResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.Zoom, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.Zoom, 0);
  }

  /**
   * Zeroes both eyes of Iris in the offset model; tsxInfo must be set.
   */
  private void jButtonLensIrisResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.Iris, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.Iris, 0);
  }

  /**
   * Zeroes both eyes of Focus in the offset model; tsxInfo must be set.
   */
  private void jButtonLensFocusResetActionPerformed(java.awt.event.ActionEvent evt) {
    TsxMotorControl tsxOffset = this.tsxInfo.getTsxOffset();
    tsxOffset.setValLeft(TsxData.MotorEnum.Focus, 0);
    tsxOffset.setValRight(TsxData.MotorEnum.Focus, 0);
  }

  /**
   * Entry point for 3D rail events, with the same null guard as the lens path.
   */
  private void railControl3d(java.beans.PropertyChangeEvent evt) {
    if (this.tsxInfo != null) this.changeRail(evt);
  }

  /**
   * Entry point for every HP rail event, including height and pitch, with the same null guard.
   */
  private void railControlHp(java.beans.PropertyChangeEvent evt) {
    if (this.tsxInfo != null) this.changeRail(evt);
  }

  /**
   * Sets or clears bit 0 of the first control-flags byte in the offset model. The byte is read
   * before resetAll runs, so the value written afterwards keeps the other bits as they were before
   * the reset. Example: flags 0x06 with the box checked gives 0x06 | 1 = 0x07; flags 0x07
   * unchecked gives 0x07 & ~1 = 0x06. The int results of | and & are cast back to byte, which
   * keeps the low eight bits.
   */
  private void incModeCkboxActionPerformed(java.awt.event.ActionEvent evt) {
    byte newFlags;
    byte origFlags = this.tsxInfo.getTsxOffset().getTsxFlags().getCtl_Flags1();
    // bit 0 of the control flags selects incremental mode
    if (this.incModeCkbox.isSelected()) {
      newFlags = (byte) (origFlags | 1);
    } else {
      newFlags = (byte) (origFlags & ~1);
    }
    this.tsxInfo.getTsxOffset().resetAll();
    this.tsxInfo.getTsxOffset().getTsxFlags().setCtl_Flags1(newFlags);
  }

  public TsxInfoCollection getTsxInfo() {
    return this.tsxInfo;
  }

  /**
   * Swaps the observed model. Passing a collection equal to the current one does nothing, and a
   * null argument throws at the equals call. The panel is detached from the old offset and config
   * observables before it attaches to the new ones, so it never listens to two models at once.
   * Only enablement is refreshed here. Values arrive on the next update, on the next
   * componentShown, or through initTsxOffset.
   */
  public void setTsxInfo(TsxInfoCollection tsxInfo) {
    if (tsxInfo.equals(this.tsxInfo)) return;
    // Null on the first call, so there is nothing to detach then.
    if (this.tsxInfo != null) {
      this.tsxInfo.getTsxOffset().deleteObserver(this);
      this.tsxInfo.getTsxConfig().deleteObserver(this);
    }
    tsxInfo.getTsxOffset().addObserver(this);
    tsxInfo.getTsxConfig().addObserver(this);
    // Assigned before activateMotors, because that method reads the rig data through this field.
    this.tsxInfo = tsxInfo;
    this.activateMotors();
    this.activateHp();
  }

  /**
   * Loads every rail and link box from the offset model with updateDisabled raised, which mutes
   * update and checkBoxChanged while it runs; the rail listeners are not muted. The previous flag
   * value is restored rather than cleared, so a call made while the flag is already true leaves it
   * true. tsxInfo must be set.
   */
  public void initTsxOffset() {
    boolean oldUD = this.updateDisabled;
    this.updateDisabled = true;
    this.updateLens(this.tsxInfo.getTsxOffset());
    this.update3d(this.tsxInfo.getTsxOffset());
    this.updateHp(this.tsxInfo.getTsxOffset());
    this.updateDisabled = oldUD;
  }

  /**
   * Used when no rig data exists. It turns off the 3D and HP rails and their link boxes. Lens
   * rails and lens boxes are not touched, and the height/pitch rails follow through activateHp.
   */
  private void disableMotors() {
    // disable all motor fields
    this.railControl3dFrontrailLeft.setEnabled(false);
    this.railControl3dFrontrailRight.setEnabled(false);
    this.jCheckBox3dFrontrailLink.setEnabled(false);
    this.railControl3dBackrailLeft.setEnabled(false);
    this.railControl3dBackrailRight.setEnabled(false);
    this.jCheckBox3dBackrailLink.setEnabled(false);
    this.railControlHpFrontrailLeft.setEnabled(false);
    this.railControlHpFrontrailRight.setEnabled(false);
    this.jCheckBoxHeightPitchFrontrailLink.setEnabled(false);
    this.railControlHpBackrailLeft.setEnabled(false);
    this.railControlHpBackrailRight.setEnabled(false);
    this.jCheckBoxHeightPitchBackrailLink.setEnabled(false);
  }

  /**
   * Enables the rail with enableFlag when its key is in the motor key set; a missing key always
   * disables it. Every call in this class passes true, so a rail ends up enabled exactly when its
   * key exists.
   */
  private void enableMotor(RailControl rail, Set<String> keys, String key, boolean enableFlag) {
    if (keys.contains(key)) rail.setEnabled(enableFlag);
    else rail.setEnabled(false);
  }

  /**
   * Each key is the motor enum's string form followed by an eye suffix from TsxMotorControl,
   * joined by string concatenation. It must match a key of the rig data's motor map exactly, or
   * the rail stays disabled. Lens rails are not handled here and keep whatever enabled state they
   * have.
   */
  private void enableMotors(Set<String> keys) {
    // enable motor fields from keys set
    this.enableMotor(
        this.railControl3dFrontrailLeft,
        keys,
        TsxData.MotorEnum.Front3D + TsxMotorControl.LEFT_EYE,
        true);
    this.enableMotor(
        this.railControl3dFrontrailRight,
        keys,
        TsxData.MotorEnum.Front3D + TsxMotorControl.RIGHT_EYE,
        true);
    this.enableMotor(
        this.railControl3dBackrailLeft,
        keys,
        TsxData.MotorEnum.Back3D + TsxMotorControl.LEFT_EYE,
        true);
    this.enableMotor(
        this.railControl3dBackrailRight,
        keys,
        TsxData.MotorEnum.Back3D + TsxMotorControl.RIGHT_EYE,
        true);
    this.enableMotor(
        this.railControlHpFrontrailLeft,
        keys,
        TsxData.MotorEnum.FrontHP + TsxMotorControl.LEFT_EYE,
        true);
    this.enableMotor(
        this.railControlHpFrontrailRight,
        keys,
        TsxData.MotorEnum.FrontHP + TsxMotorControl.RIGHT_EYE,
        true);
    this.enableMotor(
        this.railControlHpBackrailLeft,
        keys,
        TsxData.MotorEnum.BackHP + TsxMotorControl.LEFT_EYE,
        true);
    this.enableMotor(
        this.railControlHpBackrailRight,
        keys,
        TsxData.MotorEnum.BackHP + TsxMotorControl.RIGHT_EYE,
        true);
  }

  /**
   * Turns on each link box whose two rails are both enabled. It only ever enables; boxes are
   * switched off only by disableMotors or by their initial state. It must run after enableMotors
   * so that the rail states it reads are current.
   */
  private void enableLinks() {
    // link fields
    if (this.railControlLensFocusLeft.isEnabled() && this.railControlLensFocusRight.isEnabled())
      this.jCheckBoxLensFocusLink.setEnabled(true);
    if (this.railControlLensIrisLeft.isEnabled() && this.railControlLensIrisRight.isEnabled())
      this.jCheckBoxLensIrisLink.setEnabled(true);
    if (this.railControlLensZoomLeft.isEnabled() && this.railControlLensZoomRight.isEnabled())
      this.jCheckBoxLensZoomLink.setEnabled(true);
    if (this.railControl3dFrontrailLeft.isEnabled() && this.railControl3dFrontrailRight.isEnabled())
      this.jCheckBox3dFrontrailLink.setEnabled(true);
    if (this.railControl3dBackrailLeft.isEnabled() && this.railControl3dBackrailRight.isEnabled())
      this.jCheckBox3dBackrailLink.setEnabled(true);
    if (this.railControlHpFrontrailLeft.isEnabled() && this.railControlHpFrontrailRight.isEnabled())
      this.jCheckBoxHeightPitchFrontrailLink.setEnabled(true);
    if (this.railControlHpBackrailLeft.isEnabled() && this.railControlHpBackrailRight.isEnabled())
      this.jCheckBoxHeightPitchBackrailLink.setEnabled(true);
  }

  /**
   * Reads rig calibration through tsxInfo, so tsxInfo must be set. Null rig data disables the 3D
   * and HP rows and returns. Otherwise the key set of the motor map decides each 3D and HP rail
   * individually.
   */
  private void activateMotors() {
    // update motor offset panel depending on motor configuration
    // get tsxRigData among rig calibration data
    TsxRigData rigData = this.tsxInfo.getTsxCalib().getTsxRigData();
    if (rigData == null) {
      this.disableMotors();
      return;
    }

    // activate/deactivate motor rail control fields
    Set<String> keys = rigData.getMotors().keySet();

    this.enableMotors(keys);
    this.enableLinks();
  }

  /**
   * Height and pitch for one eye have no motor key, so they take their state from that eye's HP
   * rails: both the front and back rail must be enabled. Example: left front enabled and left back
   * disabled gives isLeft false, so left height and pitch are disabled, while the right side is
   * decided on its own. This reads rail states, so it must run after activateMotors.
   */
  private void activateHp() {
    // update height/pitch motor offset fields
    boolean isLeft =
        this.railControlHpFrontrailLeft.isEnabled() && this.railControlHpBackrailLeft.isEnabled();
    boolean isRight =
        this.railControlHpFrontrailRight.isEnabled() && this.railControlHpBackrailRight.isEnabled();

    // activate/deactivate height/pitch fields
    this.railControlHpHeightLeft.setEnabled(isLeft);
    this.railControlHpPitchLeft.setEnabled(isLeft);
    this.railControlHpHeightRight.setEnabled(isRight);
    this.railControlHpPitchRight.setEnabled(isRight);
  }

  /**
   * Writes one rail's value into the offset model. Any exception, including one thrown by the
   * model setters, is caught here. So the event dispatch carries on, and the rail is not reverted
   * to the model's value.
   */
  private void changeRail(java.beans.PropertyChangeEvent evt) {
    try {
      // Only valueChange events from a RailControl count. Other bound properties of the component,
      // such as enabled when activateMotors toggles a rail, reach this listener too and are
      // ignored.
      if ("valueChange".equals(evt.getPropertyName())
          && evt.getSource() instanceof RailControl) {

        // get controller values
        RailControl rc = (RailControl) evt.getSource();
        // The offset model is fetched on every event, so writes always go to the current tsxInfo.
        TsxMotorControl ctrl = tsxInfo.getTsxOffset();
        int val = rc.getValue();
        // Lens rails use the two-argument setters and take no force flag.
        if (rc == this.railControlLensFocusLeft) ctrl.setValLeft(TsxData.MotorEnum.Focus, val);
        else if (rc == this.railControlLensFocusRight) ctrl.setValRight(TsxData.MotorEnum.Focus, val);
        else if (rc == this.railControlLensIrisLeft) ctrl.setValLeft(TsxData.MotorEnum.Iris, val);
        else if (rc == this.railControlLensIrisRight) ctrl.setValRight(TsxData.MotorEnum.Iris, val);
        else if (rc == this.railControlLensZoomLeft) ctrl.setValLeft(TsxData.MotorEnum.Zoom, val);
        else if (rc == this.railControlLensZoomRight) ctrl.setValRight(TsxData.MotorEnum.Zoom, val);
        // The 3D chain starts with a new if rather than an else-if. Because rc is a single object,
        // at most one branch across all three chains runs.
        if (rc == this.railControl3dFrontrailLeft) ctrl.setValLeft(TsxData.MotorEnum.Front3D, val);
        else if (rc == this.railControl3dFrontrailRight) ctrl.setValRight(TsxData.MotorEnum.Front3D, val);
        else if (rc == this.railControl3dBackrailLeft) ctrl.setValLeft(TsxData.MotorEnum.Back3D, val);
        else if (rc == this.railControl3dBackrailRight) ctrl.setValRight(TsxData.MotorEnum.Back3D, val);
        // HP rails pass their eye's force flag and then clear it. Example: the user sets left
        // height to 512, so setHeightLeft(512) runs and forceChangedLeft becomes true. The next
        // valueChange of the left front or back HP rail then calls setValLeft with true, and the
        // flag goes back to false.
        if (rc == this.railControlHpFrontrailLeft) {
          ctrl.setValLeft(TsxData.MotorEnum.FrontHP, val, this.forceChangedLeft);
          this.forceChangedLeft = false;
        } else if (rc == this.railControlHpFrontrailRight) {
          ctrl.setValRight(TsxData.MotorEnum.FrontHP, val, this.forceChangedRight);
          this.forceChangedRight = false;
        } else if (rc == this.railControlHpBackrailLeft) {
          ctrl.setValLeft(TsxData.MotorEnum.BackHP, val, this.forceChangedLeft);
          this.forceChangedLeft = false;
        } else if (rc == this.railControlHpBackrailRight) {
          ctrl.setValRight(TsxData.MotorEnum.BackHP, val, this.forceChangedRight);
          this.forceChangedRight = false;
        } else if (rc == this.railControlHpHeightLeft) {
          ctrl.setHeightLeft(val);
          this.forceChangedLeft = true;
        } else if (rc == this.railControlHpHeightRight) {
          ctrl.setHeightRight(val);
          this.forceChangedRight = true;
        } else if (rc == this.railControlHpPitchLeft) {
          ctrl.setPitchLeft(val);
          this.forceChangedLeft = true;
        } else if (rc == this.railControlHpPitchRight) {
          ctrl.setPitchRight(val);
          this.forceChangedRight = true;
        }
      }
    } catch (Exception e) {
      // Only the message is printed to standard output, with no stack trace. An exception without
      // a message prints the word null.
      System.out.println(e.getMessage());
    }
  }

  /**
   * Maps a lens link box to its motor and passes the selected state to setLink; any other source
   * matches no branch and nothing happens. The cast holds because this is reached only from item
   * listeners registered on JCheckBoxes.
   */
  private void changeLensLinkCheckBox(java.awt.event.ItemEvent evt) {
    JCheckBox cb = (JCheckBox) evt.getSource();
    boolean selected = cb.isSelected();
    if (cb.equals(this.jCheckBoxLensFocusLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.Focus, selected);
    else if (cb.equals(this.jCheckBoxLensIrisLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.Iris, selected);
    else if (cb.equals(this.jCheckBoxLensZoomLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.Zoom, selected);
  }

  /**
   * 3D counterpart, handling the front and back 3D link boxes.
   */
  private void change3dLinkCheckBox(java.awt.event.ItemEvent evt) {
    JCheckBox cb = (JCheckBox) evt.getSource();
    boolean selected = cb.isSelected();
    if (cb.equals(this.jCheckBox3dFrontrailLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.Front3D, selected);
    else if (cb.equals(this.jCheckBox3dBackrailLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.Back3D, selected);
  }

  /**
   * Height/pitch counterpart, handling the front and back HP link boxes.
   */
  private void changeHeightPitchLinkCheckBox(java.awt.event.ItemEvent evt) {
    JCheckBox cb = (JCheckBox) evt.getSource();
    boolean selected = cb.isSelected();
    if (cb.equals(this.jCheckBoxHeightPitchFrontrailLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.FrontHP, selected);
    else if (cb.equals(this.jCheckBoxHeightPitchBackrailLink))
      this.tsxInfo.getTsxOffset().setLink(TsxData.MotorEnum.BackHP, selected);
  }

  /**
   * Copies the model's left and right lens values and link states into the controls. When run
   * outside initTsxOffset, a changed selection raises an item event that passes through
   * checkBoxChanged and writes the same link state back.
   */
  private void updateLens(TsxMotorControl motor) {
    this.railControlLensFocusLeft.setValue(motor.getValLeft(TsxData.MotorEnum.Focus));
    this.railControlLensFocusRight.setValue(motor.getValRight(TsxData.MotorEnum.Focus));

    this.railControlLensIrisLeft.setValue(motor.getValLeft(TsxData.MotorEnum.Iris));
    this.railControlLensIrisRight.setValue(motor.getValRight(TsxData.MotorEnum.Iris));

    this.railControlLensZoomLeft.setValue(motor.getValLeft(TsxData.MotorEnum.Zoom));
    this.railControlLensZoomRight.setValue(motor.getValRight(TsxData.MotorEnum.Zoom));

    this.jCheckBoxLensFocusLink.setSelected(motor.isLink(TsxData.MotorEnum.Focus));
    this.jCheckBoxLensIrisLink.setSelected(motor.isLink(TsxData.MotorEnum.Iris));
    this.jCheckBoxLensZoomLink.setSelected(motor.isLink(TsxData.MotorEnum.Zoom));
  }

  /**
   * All 3D values and links are read before any control is set. So a rail change that feeds back
   * into the model cannot alter the values still to be applied in this pass.
   */
  private void update3d(TsxMotorControl motor) {
    int frontrailLeft = motor.getValLeft(TsxData.MotorEnum.Front3D);
    int frontrailRight = motor.getValRight(TsxData.MotorEnum.Front3D);
    int backrailLeft = motor.getValLeft(TsxData.MotorEnum.Back3D);
    int backrailRight = motor.getValRight(TsxData.MotorEnum.Back3D);
    boolean frontrailLink = motor.isLink(TsxData.MotorEnum.Front3D);
    boolean backrailLink = motor.isLink(TsxData.MotorEnum.Back3D);

    this.railControl3dFrontrailLeft.setValue(frontrailLeft);
    this.railControl3dFrontrailRight.setValue(frontrailRight);
    this.railControl3dBackrailLeft.setValue(backrailLeft);
    this.railControl3dBackrailRight.setValue(backrailRight);

    this.jCheckBox3dFrontrailLink.setSelected(frontrailLink);
    this.jCheckBox3dBackrailLink.setSelected(backrailLink);
  }

  /**
   * Uses the same read-everything-first approach. The front and back rails are set first, then
   * height, then pitch, then the link boxes. Height and pitch come from their own model getters,
   * not from the rail values.
   */
  private void updateHp(TsxMotorControl motor) {
    int frontrailLeft = motor.getValLeft(TsxData.MotorEnum.FrontHP);
    int frontrailRight = motor.getValRight(TsxData.MotorEnum.FrontHP);
    int backrailLeft = motor.getValLeft(TsxData.MotorEnum.BackHP);
    int backrailRight = motor.getValRight(TsxData.MotorEnum.BackHP);
    int heightLeft = motor.getHeightLeft();
    int pitchLeft = motor.getPitchLeft();
    int heightRight = motor.getHeightRight();
    int pitchRight = motor.getPitchRight();
    boolean frontrailLink = motor.isLink(TsxData.MotorEnum.FrontHP);
    boolean backrailLink = motor.isLink(TsxData.MotorEnum.BackHP);

    this.railControlHpFrontrailLeft.setValue(frontrailLeft);
    this.railControlHpFrontrailRight.setValue(frontrailRight);
    this.railControlHpBackrailLeft.setValue(backrailLeft);
    this.railControlHpBackrailRight.setValue(backrailRight);

    this.railControlHpHeightLeft.setValue(heightLeft);
    this.railControlHpHeightRight.setValue(heightRight);

    this.railControlHpPitchLeft.setValue(pitchLeft);
    this.railControlHpPitchRight.setValue(pitchRight);

    this.jCheckBoxHeightPitchFrontrailLink.setSelected(frontrailLink);
    this.jCheckBoxHeightPitchBackrailLink.setSelected(backrailLink);
  }

  /**
   * Observer callback, dropped while initTsxOffset runs or while this component's own visible flag
   * is false; componentShown catches up later. An offset change refreshes all values and then
   * enablement, while a config change only re-runs enablement. activateMotors must come before
   * activateHp, because activateHp reads the rail states that activateMotors sets. Notifications
   * from other observables, and the arg value, are ignored.
   */
  public void update(Observable observable, Object arg) {
    if (this.updateDisabled || !this.isVisible()) return;
    if (observable instanceof TsxMotorControl) {
      // Values are read from the notifying object itself rather than through tsxInfo.
      TsxMotorControl mctl = (TsxMotorControl) observable;
      this.updateLens(mctl);
      this.update3d(mctl);
      this.updateHp(mctl);
      this.activateMotors();
      this.activateHp();
    } else if (observable instanceof TsxConfigControl) {
      this.activateMotors();
      this.activateHp();
    }
  }

  /**
   * Refreshes from both observed objects as if each had notified, and does nothing before
   * setTsxInfo. It passes through update's checks, so it still has no effect while updateDisabled
   * is raised or the panel is hidden.
   */
  private void updateAll() {
    if (this.tsxInfo != null) {
      this.update(this.tsxInfo.getTsxOffset(), null);
      this.update(this.tsxInfo.getTsxConfig(), null);
    }
  }
}
