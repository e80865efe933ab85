/*
 * Shows the eight bits of one control-flags byte as a column of check boxes and keeps them in step
 * with the motor flags of the attached TsxInfoCollection. A click on any box rebuilds the whole
 * byte from all eight boxes and writes it to the motor flags. In the other direction, motor
 * notifications, showing the panel, or a call to initTsxMotor read the byte and set each box from
 * its bit. The updateDisabled field is shared by both directions so that boxes set from the motor
 * do not echo a write back. setTsxInfo must be called before the panel is shown or initTsxMotor is
 * used, since both read tsxInfo.
 */
package tsx.gui.tabpanels;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;

import tsx.control.TsxInfoCollection;
import tsx.control.TsxMotorControl;

/**
 * Registers as an Observer of both the motor and the metric object of its TsxInfoCollection, but
 * only motor notifications change what it shows.
 */
public class PrestonFlagsPanel extends JPanel implements Observer {
  private static final int DEFAULT_VELOCITY = 50;
  private static final int DEFAULT_VALUE_INIT = 0;
  private static final int DEFAULT_VALUE_MIN = 0;
  /**
   * 65535 is the top of the unsigned 16-bit range, used as the upper bound for the vergence,
   * baseline and height spinners.
   */
  private static final int DEFAULT_VALUE_MAX = 65535;
  private static final int SCROLLBAR_STEP_SMALL = 256;
  private static final int SCROLLBAR_STEP_BIG = 1024;
  /**
   * Step size given to every spinner model built in initModels.
   */
  private static final int SPINNER_STEP_SMALL = 64;
  private static final int SPINNER_STEP_BIG = 256;
  private static final String UNKNOWN = "unknown";

  // -----------------------------------------------------------------------
  // locals in sync with GUI
  private boolean updateDisabled;	// true if the GUI is not in sync with the members (eg. during some updates, to avoid uncontrolled event firing)
  /**
   * Bounds handed to the spinner models; they are set in initValues and read once by initModels.
   */
  private int min3dVergenceValue;
  private int max3dVergenceValue;
  private int min3dBaselineValue;
  private int max3dBaselineValue;
  private int minHeightPitchHeightValue;
  private int maxHeightPitchHeightValue;
  private int minHeightPitchPitchValue;
  private int maxHeightPitchPitchValue;
  private TsxInfoCollection tsxInfo;
  /**
   * Each model starts at its own minimum and moves in steps of SPINNER_STEP_SMALL (64).
   */
  private SpinnerNumberModel spinnerModel3dVergence;
  private SpinnerNumberModel spinnerModel3dBaseline;
  private SpinnerNumberModel spinnerModelHeightPitchHeightLeft;
  private SpinnerNumberModel spinnerModelHeightPitchHeightRight;
  private SpinnerNumberModel spinnerModelHeightPitchPitchLeft;
  private SpinnerNumberModel spinnerModelHeightPitchPitchRight;
  /**
   * Box 10 stands for bit 0x01 and each following box for the next higher bit, up to box 17 for
   * 0x80, in both changeCtlFlagsCheckBox and updateCtlFlags.
   */
  private JCheckBox jCheckBoxOutputCtlFlags10;
  private JCheckBox jCheckBoxOutputCtlFlags11;
  private JCheckBox jCheckBoxOutputCtlFlags12;
  private JCheckBox jCheckBoxOutputCtlFlags13;
  private JCheckBox jCheckBoxOutputCtlFlags14;
  private JCheckBox jCheckBoxOutputCtlFlags15;
  private JCheckBox jCheckBoxOutputCtlFlags16;
  private JCheckBox jCheckBoxOutputCtlFlags17;

  // -----------------------------------------------------------------------
  /**
   * Creates new form PrestonFlagsPanel
   */
  public PrestonFlagsPanel() {
    initValues();  // must be first
    // initModels builds its models from the bounds that initValues has just set, so these two
    // calls cannot swap places.
    initModels();  // must be 2nd
    initComponents(); // must be 3rd
    // Refreshes the boxes each time the panel is shown, because update drops notifications while
    // the panel is not visible, and changes made in that time would otherwise never reach the
    // boxes.
    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentShown(ComponentEvent e) {
        updateAll();
      }
    });
  }

  // -----------------------------------------------------------------------
  // GUI stuff

  private void initComponents() {

    // Labels and inner panels stay local because nothing reads them after layout; only the check
    // boxes are kept as fields, since later code reads and sets them.
    JLabel jLabelOutputCtlFlags1 = new JLabel();
    JPanel jPanelOutputCtlFlags1 = new JPanel();
    jCheckBoxOutputCtlFlags10 = new JCheckBox();
    jCheckBoxOutputCtlFlags11 = new JCheckBox();
    jCheckBoxOutputCtlFlags12 = new JCheckBox();
    jCheckBoxOutputCtlFlags13 = new JCheckBox();
    jCheckBoxOutputCtlFlags14 = new JCheckBox();
    jCheckBoxOutputCtlFlags15 = new JCheckBox();
    jCheckBoxOutputCtlFlags16 = new JCheckBox();
    jCheckBoxOutputCtlFlags17 = new JCheckBox();
    JLabel jLabelOutputCtlFlags10 = new JLabel();
    JLabel jLabelOutputCtlFlags11 = new JLabel();
    JLabel jLabelOutputCtlFlags12 = new JLabel();
    JLabel jLabelOutputCtlFlags13 = new JLabel();
    JLabel jLabelOutputCtlFlags14 = new JLabel();
    JLabel jLabelOutputCtlFlags15 = new JLabel();
    JLabel jLabelOutputCtlFlags16 = new JLabel();
    JLabel jLabelOutputCtlFlags17 = new JLabel();
    JPanel jPanelFlagsSpace1 = new JPanel();

    setBorder(BorderFactory.createTitledBorder("Settings"));
    // The outer grid has three rows: the title label in row 0, the box and label grid in row 1 and
    // an empty filler in row 2.
    setLayout(new GridBagLayout());

    jLabelOutputCtlFlags1.setFont(new Font("Tahoma", Font.BOLD, 11));
    jLabelOutputCtlFlags1.setText(" Ctl_Flags1");
    jLabelOutputCtlFlags1.setMaximumSize(new Dimension(100, 20));
    jLabelOutputCtlFlags1.setMinimumSize(new Dimension(100, 20));
    jLabelOutputCtlFlags1.setOpaque(true);
    jLabelOutputCtlFlags1.setPreferredSize(null);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(4, 0, 4, 0);
    // A horizontal weight of 1 with horizontal fill stretches the title across the full width of
    // the panel.
    add(jLabelOutputCtlFlags1, gridBagConstraints);

    jPanelOutputCtlFlags1.setLayout(new GridBagLayout());

    // Every box routes to the same flagsChanged handler, so toggling any one of them rewrites the
    // whole byte.
    jCheckBoxOutputCtlFlags10.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    // With default constraints the first component of an empty grid lands in column 0 of row 0.
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags10, new GridBagConstraints());

    jCheckBoxOutputCtlFlags11.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    // The remaining boxes go into column 0, rows 1 to 7, in bit order, and each label goes into
    // column 1 of the same row.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags11, gridBagConstraints);

    jCheckBoxOutputCtlFlags12.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags12, gridBagConstraints);

    jCheckBoxOutputCtlFlags13.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags13, gridBagConstraints);

    jCheckBoxOutputCtlFlags14.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags14, gridBagConstraints);

    jCheckBoxOutputCtlFlags15.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags15, gridBagConstraints);

    jCheckBoxOutputCtlFlags16.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags16, gridBagConstraints);

    jCheckBoxOutputCtlFlags17.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent evt) {
        flagsChanged(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    jPanelOutputCtlFlags1.add(jCheckBoxOutputCtlFlags17, gridBagConstraints);

    jLabelOutputCtlFlags10.setText("Red");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // With default constraints and no REMAINDER widths in this grid, the label takes the next free
    // cell of row 0, which is column 1 beside the first box.
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags10, gridBagConstraints);

    jLabelOutputCtlFlags11.setText("Cross");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags11, gridBagConstraints);

    jLabelOutputCtlFlags12.setText("Boost");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags12, gridBagConstraints);

    jLabelOutputCtlFlags13.setText("Green");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags13, gridBagConstraints);

    // Bits 4 to 7 carry no name and are labelled only by their bit index, for example 0x10 is bit
    // 4.
    jLabelOutputCtlFlags14.setText("4");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags14, gridBagConstraints);

    jLabelOutputCtlFlags15.setText("5");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags15, gridBagConstraints);

    jLabelOutputCtlFlags16.setText("6");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags16, gridBagConstraints);

    jLabelOutputCtlFlags17.setText("7");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelOutputCtlFlags1.add(jLabelOutputCtlFlags17, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // NORTHWEST with no fill keeps the box grid at its preferred size in the top-left corner of
    // its cell.
    add(jPanelOutputCtlFlags1, gridBagConstraints);

    // The filler is an empty panel whose gaps can grow from 0 to Short.MAX_VALUE. Placed in row 2
    // with weighty 1 and vertical fill, it takes all spare height and keeps the rows above pressed
    // to the top.
    GroupLayout jPanelFlagsSpace1Layout = new GroupLayout(jPanelFlagsSpace1);
    jPanelFlagsSpace1.setLayout(jPanelFlagsSpace1Layout);
    jPanelFlagsSpace1Layout.setHorizontalGroup(
        jPanelFlagsSpace1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGap(0, 0, Short.MAX_VALUE)
    );
    jPanelFlagsSpace1Layout.setVerticalGroup(
        jPanelFlagsSpace1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).
            addGap(0, 0, Short.MAX_VALUE)
    );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weighty = 1.0;
    add(jPanelFlagsSpace1, gridBagConstraints);
  }

  private void initValues() {
    updateDisabled = false; // true if the GUI is not in sync with the members (eg. during some updates, to avoid uncontrolled event firing)
    min3dVergenceValue = DEFAULT_VALUE_MIN;
    max3dVergenceValue = DEFAULT_VALUE_MAX;
    min3dBaselineValue = DEFAULT_VALUE_MIN;
    max3dBaselineValue = DEFAULT_VALUE_MAX;
    minHeightPitchHeightValue = DEFAULT_VALUE_MIN;
    maxHeightPitchHeightValue = DEFAULT_VALUE_MAX;
    // Pitch is signed, so its range is symmetric around zero: -32767 to 32767.
    minHeightPitchPitchValue = -0x7FFF;
    maxHeightPitchPitchValue = 0x7FFF;
  }

  private void initModels() {
    // Each model starts at its minimum value.
    spinnerModel3dVergence = new SpinnerNumberModel(min3dVergenceValue, min3dVergenceValue, max3dVergenceValue, SPINNER_STEP_SMALL);
    spinnerModel3dBaseline = new SpinnerNumberModel(min3dVergenceValue, min3dVergenceValue, max3dBaselineValue, SPINNER_STEP_SMALL);
    spinnerModelHeightPitchHeightLeft = new SpinnerNumberModel(minHeightPitchHeightValue, minHeightPitchHeightValue, maxHeightPitchHeightValue, SPINNER_STEP_SMALL);
    spinnerModelHeightPitchHeightRight = new SpinnerNumberModel(minHeightPitchHeightValue, minHeightPitchHeightValue, maxHeightPitchHeightValue, SPINNER_STEP_SMALL);
    spinnerModelHeightPitchPitchLeft = new SpinnerNumberModel(minHeightPitchPitchValue, minHeightPitchPitchValue, maxHeightPitchPitchValue, SPINNER_STEP_SMALL);
    spinnerModelHeightPitchPitchRight = new SpinnerNumberModel(minHeightPitchPitchValue, minHeightPitchPitchValue, maxHeightPitchPitchValue, SPINNER_STEP_SMALL);
  }

  private void flagsChanged(ItemEvent evt) {
    // The flag is set while updateCtlFlags is setting the boxes. Returning here stops those
    // programmatic changes from being written back as if the user had clicked.
    if (updateDisabled) return;
    changeCtlFlagsCheckBox();
  }

  // -----------------------------------------------------------------------
  // Accessors
  public TsxInfoCollection getTsxInfo() {
    return tsxInfo;
  }

  public void setTsxInfo(TsxInfoCollection tsxInfo) {
    // Attaching the collection already held does nothing. Because equals is called on the
    // argument, the argument must not be null.
    if (tsxInfo.equals(this.tsxInfo)) return;
    // Unregisters from the old collection's motor and metric before registering with the new one,
    // so the panel stops hearing from a collection it no longer shows.
    if (this.tsxInfo != null) {
      this.tsxInfo.getTsxMotor().deleteObserver(this);
      this.tsxInfo.getTsxMetric().deleteObserver(this);
    }
    tsxInfo.getTsxMotor().addObserver(this);
    tsxInfo.getTsxMetric().addObserver(this);
    // The boxes are not refreshed here; they catch up on the next motor notification, when the
    // panel is shown, or when initTsxMotor is called.
    this.tsxInfo = tsxInfo;
  }

  // -----------------------------------------------------------------------
  // to operate on the hardware

  public void initTsxMotor() {
    // Copies the current motor flags into the boxes; tsxInfo must already be set by setTsxInfo.
    updateCtlFlags(tsxInfo.getTsxMotor().getTsxFlags());
  }

  private void changeCtlFlagsCheckBox() {
    byte CtlFlags1 = (byte) 0;
    byte CtlFlags2 = (byte) 0;

    // Builds the byte from scratch, one bit per selected box. For example, with boxes 10 and 13
    // checked, the result is 0x01 | 0x08 = 0x09. Casting 0x80 to byte gives -128, but OR-ing it in
    // still sets just the top bit.
    if (jCheckBoxOutputCtlFlags10.isSelected()) CtlFlags1 |= (byte) 0x01;
    if (jCheckBoxOutputCtlFlags11.isSelected()) CtlFlags1 |= (byte) 0x02;
    if (jCheckBoxOutputCtlFlags12.isSelected()) CtlFlags1 |= (byte) 0x04;
    if (jCheckBoxOutputCtlFlags13.isSelected()) CtlFlags1 |= (byte) 0x08;
    if (jCheckBoxOutputCtlFlags14.isSelected()) CtlFlags1 |= (byte) 0x10;
    if (jCheckBoxOutputCtlFlags15.isSelected()) CtlFlags1 |= (byte) 0x20;
    if (jCheckBoxOutputCtlFlags16.isSelected()) CtlFlags1 |= (byte) 0x40;
    if (jCheckBoxOutputCtlFlags17.isSelected()) CtlFlags1 |= (byte) 0x80;
    // The whole byte is replaced, so every bit reflects the boxes at this moment, not only the box
    // that was clicked.
    tsxInfo.getTsxMotor().getTsxFlags().setCtl_Flags1(CtlFlags1);
  }

  private void updateCtlFlags(TsxMotorControl.TsxFlags tsxFlags) {
    // The byte is signed, but it is promoted to int before each mask and each mask keeps only one
    // low bit, so every test is exact. For example, 0x85 (-123) becomes 0xFFFFFF85: ANDing it with
    // 0x80 or 0x01 gives a nonzero result, and ANDing it with 0x02 gives zero.
    byte CtlFlags1 = tsxFlags.getCtl_Flags1();

    // Each setSelected fires an item event for a box it changes; the flag stops those events from
    // writing a byte built from half-updated boxes back to the motor.
    updateDisabled = true; // true if the GUI is not in sync with the members (eg. during some updates, to avoid uncontrolled event firing)
    jCheckBoxOutputCtlFlags10.setSelected((CtlFlags1 & 0x01) != 0);
    jCheckBoxOutputCtlFlags11.setSelected((CtlFlags1 & 0x02) != 0);
    jCheckBoxOutputCtlFlags12.setSelected((CtlFlags1 & 0x04) != 0);
    jCheckBoxOutputCtlFlags13.setSelected((CtlFlags1 & 0x08) != 0);
    jCheckBoxOutputCtlFlags14.setSelected((CtlFlags1 & 0x10) != 0);
    jCheckBoxOutputCtlFlags15.setSelected((CtlFlags1 & 0x20) != 0);
    jCheckBoxOutputCtlFlags16.setSelected((CtlFlags1 & 0x40) != 0);
    jCheckBoxOutputCtlFlags17.setSelected((CtlFlags1 & 0x80) != 0);
    // Cleared only after all eight boxes are set, so user clicks are written to the motor again
    // from here on.
    updateDisabled = false; // true if the GUI is not in sync with the members (eg. during some updates, to avoid uncontrolled event firing)
  }

  // -----------------------------------------------------------------------
  // Interface Observer

  @Override
  public void update(Observable observable, Object arg) {
    // Ignores notifications that arrive while updateCtlFlags is already setting the boxes.
    if (updateDisabled) return;
    // A hidden panel skips the refresh; the componentShown listener refreshes it once it becomes
    // visible.
    if (!isVisible()) return;
    // Metric notifications also arrive here, since setTsxInfo registers with the metric object,
    // but they fail this test and change nothing.
    if (observable instanceof TsxMotorControl) {
      TsxMotorControl mctl = (TsxMotorControl) observable;
      updateCtlFlags(mctl.getTsxFlags());
    }
  }

  private void updateAll() {
    // Forces a refresh by posing as a motor notification with no argument, so it passes through
    // the same updateDisabled and visibility checks as a real one.
    update(tsxInfo.getTsxMotor(), null);
  }
}
