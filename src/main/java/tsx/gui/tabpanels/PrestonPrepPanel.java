/*
 * Swing panel that shows the left and right values of the lens motors (focus, iris, zoom), the 3D
 * rail pairs and the height/pitch rail pairs as rows of RailControl widgets, and keeps them in
 * step with the TsxMotorControl held by a TsxInfoCollection. User input flows one way: rail value
 * changes go through changeRail into setValLeft/setValRight or the height/pitch setters, link
 * boxes go through checkBoxChanged into setLink, and active boxes set the motor's active flags and
 * then push the affected motor pair to getTsxGoto2 via updateMotors. Model changes flow back
 * through the Observer callback update, which rewrites rail values, link and tristate boxes, and
 * the enabled state of every widget. The shared updateDisabled flag stops those programmatic
 * widget writes from being sent back as user edits. setTsxInfo must run before the user touches
 * the link or active boxes, because those handlers use tsxInfo without a null check.
 */
package tsx.gui.tabpanels;

import com.j3d.gui.components.RailControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxRigData;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMotorControl;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;

/**
 * Observes both the motor control and the metric object of the current TsxInfoCollection, but
 * update only reacts to TsxMotorControl notifications, so metric notifications reach it and are
 * dropped.
 */
public class PrestonPrepPanel extends javax.swing.JPanel implements Observer {

    private static final int DEFAULT_VELOCITY = 50;
    private static final int DEFAULT_VALUE_INIT = 0;
    private static final int DEFAULT_VALUE_MIN = 0;
    /**
     * Upper bound for every rail except the two pitch rails, giving the unsigned 16-bit range
     * 0..65535 together with DEFAULT_VALUE_MIN.
     */
    private static final int DEFAULT_VALUE_MAX = 65535;
    /**
     * Arrow and block steps applied in the constructor: a full 0..65535 rail takes 256 unit steps
     * (65536 / 256) or 64 block steps (65536 / 1024).
     */
    private static final int SCROLLBAR_STEP_SMALL = 256;
    private static final int SCROLLBAR_STEP_BIG = 1024;
    private static final int SPINNER_STEP_SMALL = 64;
    private static final int SPINNER_STEP_BIG = 256;
    private static final String UNKNOWN = "unknown";
    /**
     * True while the panel itself is writing widgets from the model; checkBoxChanged and update
     * return early so those writes are not echoed back into the motor control or re-entered.
     */
    private boolean updateDisabled;
    /**
     * Set by a left height or pitch change and consumed by the next left front or back
     * height/pitch rail change, which passes it as the third argument of setValLeft and then
     * clears it; forceChangedRight does the same for the right side.
     */
    private boolean forceChangedLeft = false;
    private boolean forceChangedRight = false;
    /**
     * Signed range for the two pitch rails, filled by initValues and applied in the constructor;
     * all other rails use DEFAULT_VALUE_MIN..DEFAULT_VALUE_MAX.
     */
    private int minHpPitchValue;
    private int maxHpPitchValue;
    /**
     * Null until setTsxInfo is called; the rail handlers and updateAll check for null, the
     * checkbox handlers do not.
     */
    private TsxInfoCollection tsxInfo;
    private JCheckBox jCheckBox3dActive;
    private JCheckBox jCheckBox3dBackrailLink;
    private JCheckBox jCheckBox3dFrontrailLink;
    private JCheckBox jCheckBoxHeightPitchActive;
    private JCheckBox jCheckBoxHeightPitchBackrailLink;
    private JCheckBox jCheckBoxHeightPitchFrontrailLink;
    private JCheckBox jCheckBoxLensFocusActive;
    private JCheckBox jCheckBoxLensFocusLink;
    private JCheckBox jCheckBoxLensIrisActive;
    private JCheckBox jCheckBoxLensIrisLink;
    private JCheckBox jCheckBoxLensZoomActive;
    private JCheckBox jCheckBoxLensZoomLink;
    private JLabel jLabelHeightPitchHeightActive;
    private JLabel jLabelHeightPitchHeightLink;
    private JLabel jLabelHeightPitchPitchActive;
    private JLabel jLabelHeightPitchPitchLink;
    private JPanel jPanelSpace;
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
    private TristateCheckBox tristateCheckBox3dActiveAll;
    private TristateCheckBox tristateCheckBoxLensActiveAll;

    /**
     * initValues has to run before the range loop below, since that loop reads minHpPitchValue and
     * maxHpPitchValue; initComponents has to run before it too, since the loop walks the widgets
     * it creates.
     */
    public PrestonPrepPanel() {
        initValues();
        initComponents();

        // update ignores notifications while the panel is hidden, so each time it becomes visible
        // the whole view is refreshed from the current motor control.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                updateAll();
            }
        });

        // The first child of this panel is the titled motor panel, because initComponents adds it
        // before the spacer; only RailControls placed directly in that panel are set up here, and
        // changing the add order would make the cast pick the wrong panel.
        for (Component comp : ((JPanel) getComponents()[0]).getComponents()) {
            if (comp instanceof RailControl) {
                RailControl rc = (RailControl) comp;
                // Pitch rails get -32767..32767 and all others 0..65535; the common start value 0
                // lies inside both ranges.
                if (rc == railControlHpPitchLeft || rc == railControlHpPitchRight) {
                    rc.setMin(minHpPitchValue);
                    rc.setMax(maxHpPitchValue);
                } else {
                    rc.setMin(DEFAULT_VALUE_MIN);
                    rc.setMax(DEFAULT_VALUE_MAX);
                }
                rc.setValue(DEFAULT_VALUE_INIT);
                // Repeats the 256 and 1024 increments already given to each rail in
                // initComponents, now through the named constants.
                rc.setUnitIncrement(SCROLLBAR_STEP_SMALL);
                rc.setBlockIncrement(SCROLLBAR_STEP_BIG);
            }
        }
    }

    /**
     * Lays out a titled "Motors" panel as a GridBagLayout table: row 0 holds the Left and Right
     * column headers, column 0 the row labels, columns 1 and 3 the left and right rails, column 2
     * the link boxes and column 4 the active boxes. Rows 1 to 6 are the lens group, 7 to 11 the 3D
     * group and 12 to 19 the height/pitch group, each with a teal header row and grey separators.
     * A spacer panel below it takes all extra height.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        JPanel jPanelMotor = new JPanel();
        JLabel jLabelRight = new JLabel();
        JLabel jLabelLensIris = new JLabel();
        JLabel jLabelLensZoom = new JLabel();
        tristateCheckBoxLensActiveAll = new TristateCheckBox();
        JLabel jLabel3dBackrail = new JLabel();
        JLabel jLabelHeightPitchFrontrail = new JLabel();
        JLabel jLabelHeightPitchPitch = new JLabel();
        jCheckBoxLensFocusLink = new JCheckBox();
        jCheckBoxLensIrisLink = new JCheckBox();
        jCheckBoxLensZoomLink = new JCheckBox();
        jCheckBox3dFrontrailLink = new JCheckBox();
        JLabel jLabel3dFrontrail = new JLabel();
        JLabel jLabelHeightPitchBackrail = new JLabel();
        JLabel jLabelHeightPitchHeight = new JLabel();
        JLabel jLabelLensFocus = new JLabel();
        JLabel jLabelHeightPitch = new JLabel();
        JLabel jLabelLeft = new JLabel();
        JLabel jLabelLens = new JLabel();
        JLabel jLabel3d = new JLabel();
        tristateCheckBox3dActiveAll = new TristateCheckBox();
        jCheckBoxHeightPitchFrontrailLink = new JCheckBox();
        jCheckBoxHeightPitchBackrailLink = new JCheckBox();
        jCheckBox3dBackrailLink = new JCheckBox();
        jLabelHeightPitchPitchLink = new JLabel();
        jLabelHeightPitchHeightLink = new JLabel();
        jCheckBoxLensFocusActive = new JCheckBox();
        jCheckBoxLensIrisActive = new JCheckBox();
        jCheckBoxLensZoomActive = new JCheckBox();
        jCheckBox3dActive = new JCheckBox();
        jCheckBoxHeightPitchActive = new JCheckBox();
        jLabelHeightPitchHeightActive = new JLabel();
        jLabelHeightPitchPitchActive = new JLabel();
        JSeparator jSeparatorLensTop = new JSeparator();
        JSeparator jSeparatorHeightPitchMiddle = new JSeparator();
        JSeparator jSeparatorHeightPitchBottom = new JSeparator();
        JSeparator jSeparatorHeightPitchTop = new JSeparator();
        JSeparator jSeparator3dTop = new JSeparator();
        JSeparator jSeparatorLensBottom = new JSeparator();
        JSeparator jSeparator3dBottom = new JSeparator();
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
        jPanelSpace = new JPanel();

        setLayout(new java.awt.GridBagLayout());

        jPanelMotor.setBorder(BorderFactory.createTitledBorder("Motors"));
        jPanelMotor.setLayout(new java.awt.GridBagLayout());

        // Header for column 3, the column that holds every right-eye rail; jLabelLeft heads column
        // 1 the same way.
        jLabelRight.setBackground(new Color(153, 153, 153));
        jLabelRight.setFont(new Font("Tahoma", 1, 11));
        jLabelRight.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelRight.setText("Right");
        jLabelRight.setMaximumSize(new Dimension(60, 20));
        jLabelRight.setMinimumSize(new Dimension(60, 20));
        jLabelRight.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelMotor.add(jLabelRight, gridBagConstraints);

        // Row labels share a fixed 75x20 size and are opaque so the grey background fills the
        // whole cell.
        jLabelLensIris.setBackground(new Color(204, 204, 204));
        jLabelLensIris.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris");
        jLabelLensIris.setMaximumSize(new Dimension(75, 20));
        jLabelLensIris.setMinimumSize(new Dimension(75, 20));
        jLabelLensIris.setOpaque(true);
        jLabelLensIris.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelLensIris, gridBagConstraints);

        jLabelLensZoom.setBackground(new Color(204, 204, 204));
        jLabelLensZoom.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensZoom.setText("Zoom");
        jLabelLensZoom.setMaximumSize(new Dimension(75, 20));
        jLabelLensZoom.setMinimumSize(new Dimension(75, 20));
        jLabelLensZoom.setOpaque(true);
        jLabelLensZoom.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelLensZoom, gridBagConstraints);

        // Sits in the active column of the Lens header row and switches focus, iris and zoom
        // together; its shown state is recomputed in updateTristateLens.
        tristateCheckBoxLensActiveAll.setBackground(new Color(0, 128, 128));
        tristateCheckBoxLensActiveAll.setMaximumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setMinimumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.setPreferredSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBoxLensActiveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(tristateCheckBoxLensActiveAll, gridBagConstraints);

        jLabel3dBackrail.setBackground(new Color(204, 204, 204));
        jLabel3dBackrail.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3dBackrail.setText("Backrail");
        jLabel3dBackrail.setMaximumSize(new Dimension(75, 20));
        jLabel3dBackrail.setMinimumSize(new Dimension(75, 20));
        jLabel3dBackrail.setOpaque(true);
        jLabel3dBackrail.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabel3dBackrail, gridBagConstraints);

        jLabelHeightPitchFrontrail.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchFrontrail.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelHeightPitchFrontrail.setText("Frontrail");
        jLabelHeightPitchFrontrail.setMaximumSize(new Dimension(75, 20));
        jLabelHeightPitchFrontrail.setMinimumSize(new Dimension(75, 20));
        jLabelHeightPitchFrontrail.setOpaque(true);
        jLabelHeightPitchFrontrail.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelHeightPitchFrontrail, gridBagConstraints);

        jLabelHeightPitchPitch.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchPitch.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelHeightPitchPitch.setText("Pitch");
        jLabelHeightPitchPitch.setMaximumSize(new Dimension(75, 20));
        jLabelHeightPitchPitch.setMinimumSize(new Dimension(75, 20));
        jLabelHeightPitchPitch.setOpaque(true);
        jLabelHeightPitchPitch.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelHeightPitchPitch, gridBagConstraints);

        jCheckBoxLensFocusLink.setBackground(new Color(204, 204, 204));
        // Link boxes listen for item events, which also fire when the panel calls setSelected on
        // them; checkBoxChanged therefore tests updateDisabled before writing a link back to the
        // motor control.
        jCheckBoxLensFocusLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensFocusLink, gridBagConstraints);

        jCheckBoxLensIrisLink.setBackground(new Color(204, 204, 204));
        jCheckBoxLensIrisLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensIrisLink, gridBagConstraints);

        jCheckBoxLensZoomLink.setBackground(new Color(204, 204, 204));
        jCheckBoxLensZoomLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensZoomLink, gridBagConstraints);

        jCheckBox3dFrontrailLink.setBackground(new Color(204, 204, 204));
        // Starts disabled; enableLinks can enable it later, but only when both 3D frontrail rails
        // are enabled.
        jCheckBox3dFrontrailLink.setEnabled(false);
        jCheckBox3dFrontrailLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBox3dFrontrailLink, gridBagConstraints);

        jLabel3dFrontrail.setBackground(new Color(204, 204, 204));
        jLabel3dFrontrail.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3dFrontrail.setText("Frontrail");
        jLabel3dFrontrail.setMaximumSize(new Dimension(75, 20));
        jLabel3dFrontrail.setMinimumSize(new Dimension(75, 20));
        jLabel3dFrontrail.setOpaque(true);
        jLabel3dFrontrail.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabel3dFrontrail, gridBagConstraints);

        jLabelHeightPitchBackrail.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchBackrail.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelHeightPitchBackrail.setText("Backrail");
        jLabelHeightPitchBackrail.setMaximumSize(new Dimension(75, 20));
        jLabelHeightPitchBackrail.setMinimumSize(new Dimension(75, 20));
        jLabelHeightPitchBackrail.setOpaque(true);
        jLabelHeightPitchBackrail.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelHeightPitchBackrail, gridBagConstraints);

        jLabelHeightPitchHeight.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchHeight.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelHeightPitchHeight.setText("Height");
        jLabelHeightPitchHeight.setMaximumSize(new Dimension(75, 20));
        jLabelHeightPitchHeight.setMinimumSize(new Dimension(75, 20));
        jLabelHeightPitchHeight.setOpaque(true);
        jLabelHeightPitchHeight.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelHeightPitchHeight, gridBagConstraints);

        jLabelLensFocus.setBackground(new Color(204, 204, 204));
        jLabelLensFocus.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus");
        jLabelLensFocus.setMaximumSize(new Dimension(75, 20));
        jLabelLensFocus.setMinimumSize(new Dimension(75, 20));
        jLabelLensFocus.setOpaque(true);
        jLabelLensFocus.setPreferredSize(new Dimension(75, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jLabelLensFocus, gridBagConstraints);

        // Group header spanning the label, left, link and right columns (gridwidth 4); weightx 1
        // lets it stretch with the panel.
        jLabelHeightPitch.setBackground(new Color(0, 128, 128));
        jLabelHeightPitch.setFont(new Font("Tahoma", 1, 11));
        jLabelHeightPitch.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelHeightPitch.setText(" Height/Pitch");
        jLabelHeightPitch.setMaximumSize(new Dimension(32768, 20));
        jLabelHeightPitch.setMinimumSize(new Dimension(60, 20));
        jLabelHeightPitch.setOpaque(true);
        jLabelHeightPitch.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jLabelHeightPitch, gridBagConstraints);

        jLabelLeft.setBackground(new Color(153, 153, 153));
        jLabelLeft.setFont(new Font("Tahoma", 1, 11));
        jLabelLeft.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLeft.setText("Left");
        jLabelLeft.setMaximumSize(new Dimension(60, 20));
        jLabelLeft.setMinimumSize(new Dimension(60, 20));
        jLabelLeft.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanelMotor.add(jLabelLeft, gridBagConstraints);

        jLabelLens.setBackground(new Color(0, 128, 128));
        jLabelLens.setFont(new Font("Tahoma", 1, 11));
        jLabelLens.setHorizontalAlignment(SwingConstants.LEFT);
        jLabelLens.setText(" Lens");
        jLabelLens.setMaximumSize(new Dimension(32768, 20));
        jLabelLens.setMinimumSize(new Dimension(60, 20));
        jLabelLens.setOpaque(true);
        jLabelLens.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jLabelLens, gridBagConstraints);

        jLabel3d.setBackground(new Color(0, 128, 128));
        jLabel3d.setFont(new Font("Tahoma", 1, 11));
        jLabel3d.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3d.setText(" 3D");
        jLabel3d.setMaximumSize(new Dimension(32768, 20));
        jLabel3d.setMinimumSize(new Dimension(60, 20));
        jLabel3d.setOpaque(true);
        jLabel3d.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jLabel3d, gridBagConstraints);

        // Tristate for the 3D group in the active column of the 3D header row; unlike the lens
        // tristate, it drives a single flag through setCvIoActive.
        tristateCheckBox3dActiveAll.setBackground(new Color(0, 128, 128));
        tristateCheckBox3dActiveAll.setMaximumSize(new Dimension(21, 20));
        tristateCheckBox3dActiveAll.setMinimumSize(new Dimension(21, 20));
        tristateCheckBox3dActiveAll.setPreferredSize(new Dimension(21, 20));
        tristateCheckBox3dActiveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                tristateCheckBox3dActiveAllActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(tristateCheckBox3dActiveAll, gridBagConstraints);

        jCheckBoxHeightPitchFrontrailLink.setBackground(new Color(204, 204, 204));
        // Both height/pitch link boxes start disabled and are only enabled by enableLinks when
        // both rails of their pair are enabled.
        jCheckBoxHeightPitchFrontrailLink.setEnabled(false);
        jCheckBoxHeightPitchFrontrailLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxHeightPitchFrontrailLink, gridBagConstraints);

        jCheckBoxHeightPitchBackrailLink.setBackground(new Color(204, 204, 204));
        jCheckBoxHeightPitchBackrailLink.setEnabled(false);
        jCheckBoxHeightPitchBackrailLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxHeightPitchBackrailLink, gridBagConstraints);

        jCheckBox3dBackrailLink.setBackground(new Color(204, 204, 204));
        jCheckBox3dBackrailLink.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                checkBoxChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBox3dBackrailLink, gridBagConstraints);

        // The height and pitch rows have no link or active box; these empty opaque labels fill
        // those cells so the grey row background stays continuous.
        jLabelHeightPitchPitchLink.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchPitchLink.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(jLabelHeightPitchPitchLink, gridBagConstraints);

        jLabelHeightPitchHeightLink.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchHeightLink.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(jLabelHeightPitchHeightLink, gridBagConstraints);

        // Active boxes use action listeners, which fire on user clicks but not on setSelected, so
        // updateActiveFlags can set them from the model without a write-back.
        jCheckBoxLensFocusActive.setBackground(new Color(204, 204, 204));
        jCheckBoxLensFocusActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLensFocusActiveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensFocusActive, gridBagConstraints);

        jCheckBoxLensIrisActive.setBackground(new Color(204, 204, 204));
        jCheckBoxLensIrisActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLensIrisActiveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensIrisActive, gridBagConstraints);

        jCheckBoxLensZoomActive.setBackground(new Color(204, 204, 204));
        jCheckBoxLensZoomActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxLensZoomActiveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBoxLensZoomActive, gridBagConstraints);

        jCheckBox3dActive.setBackground(new Color(204, 204, 204));
        jCheckBox3dActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox3dActiveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 9;
        // One 3D active box spans rows 9 and 10 because a single flag (setCvIoActive) covers both
        // the frontrail and backrail pairs.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanelMotor.add(jCheckBox3dActive, gridBagConstraints);

        // The height/pitch active box sits in its header row with the header's teal colour,
        // instead of next to a rail row as in the lens group.
        jCheckBoxHeightPitchActive.setBackground(new Color(0, 128, 128));
        jCheckBoxHeightPitchActive.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxHeightPitchActiveActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(jCheckBoxHeightPitchActive, gridBagConstraints);

        jLabelHeightPitchHeightActive.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchHeightActive.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(jLabelHeightPitchHeightActive, gridBagConstraints);

        jLabelHeightPitchPitchActive.setBackground(new Color(204, 204, 204));
        jLabelHeightPitchPitchActive.setOpaque(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelMotor.add(jLabelHeightPitchPitchActive, gridBagConstraints);

        // Separators are grey on grey, so they act as 5-pixel (or 10-pixel at the bottom of each
        // group) spacing bands across all five columns.
        jSeparatorLensTop.setBackground(new Color(204, 204, 204));
        jSeparatorLensTop.setForeground(new Color(204, 204, 204));
        jSeparatorLensTop.setMaximumSize(new Dimension(32768, 5));
        jSeparatorLensTop.setMinimumSize(new Dimension(50, 5));
        jSeparatorLensTop.setOpaque(true);
        jSeparatorLensTop.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparatorLensTop, gridBagConstraints);

        jSeparatorHeightPitchMiddle.setBackground(new Color(204, 204, 204));
        jSeparatorHeightPitchMiddle.setForeground(new Color(204, 204, 204));
        jSeparatorHeightPitchMiddle.setMaximumSize(new Dimension(32768, 5));
        jSeparatorHeightPitchMiddle.setMinimumSize(new Dimension(50, 5));
        jSeparatorHeightPitchMiddle.setOpaque(true);
        jSeparatorHeightPitchMiddle.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparatorHeightPitchMiddle, gridBagConstraints);

        jSeparatorHeightPitchBottom.setBackground(new Color(204, 204, 204));
        jSeparatorHeightPitchBottom.setForeground(new Color(204, 204, 204));
        jSeparatorHeightPitchBottom.setMaximumSize(new Dimension(32768, 10));
        jSeparatorHeightPitchBottom.setMinimumSize(new Dimension(50, 10));
        jSeparatorHeightPitchBottom.setOpaque(true);
        jSeparatorHeightPitchBottom.setPreferredSize(new Dimension(50, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparatorHeightPitchBottom, gridBagConstraints);

        jSeparatorHeightPitchTop.setBackground(new Color(204, 204, 204));
        jSeparatorHeightPitchTop.setForeground(new Color(204, 204, 204));
        jSeparatorHeightPitchTop.setMaximumSize(new Dimension(32768, 5));
        jSeparatorHeightPitchTop.setMinimumSize(new Dimension(50, 5));
        jSeparatorHeightPitchTop.setOpaque(true);
        jSeparatorHeightPitchTop.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparatorHeightPitchTop, gridBagConstraints);

        jSeparator3dTop.setBackground(new Color(204, 204, 204));
        jSeparator3dTop.setForeground(new Color(204, 204, 204));
        jSeparator3dTop.setMaximumSize(new Dimension(32768, 5));
        jSeparator3dTop.setMinimumSize(new Dimension(50, 5));
        jSeparator3dTop.setOpaque(true);
        jSeparator3dTop.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparator3dTop, gridBagConstraints);

        jSeparatorLensBottom.setBackground(new Color(204, 204, 204));
        jSeparatorLensBottom.setForeground(new Color(204, 204, 204));
        jSeparatorLensBottom.setMaximumSize(new Dimension(32768, 10));
        jSeparatorLensBottom.setMinimumSize(new Dimension(50, 10));
        jSeparatorLensBottom.setOpaque(true);
        jSeparatorLensBottom.setPreferredSize(new Dimension(50, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparatorLensBottom, gridBagConstraints);

        jSeparator3dBottom.setBackground(new Color(204, 204, 204));
        jSeparator3dBottom.setForeground(new Color(204, 204, 204));
        jSeparator3dBottom.setMaximumSize(new Dimension(32768, 10));
        jSeparator3dBottom.setMinimumSize(new Dimension(50, 10));
        jSeparator3dBottom.setOpaque(true);
        jSeparator3dBottom.setPreferredSize(new Dimension(50, 10));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(jSeparator3dBottom, gridBagConstraints);

        railControlLensFocusLeft.setBlockIncrement(1024);
        railControlLensFocusLeft.setUnitIncrement(256);
        railControlLensFocusLeft.setUseSlider(false);
        // All six lens rails go to railControlChangeLens; the 3D and height/pitch rails go to
        // their own handlers, and the three handlers share the same body.
        railControlLensFocusLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensFocusLeft, gridBagConstraints);

        railControlLensFocusRight.setBlockIncrement(1024);
        railControlLensFocusRight.setUnitIncrement(256);
        railControlLensFocusRight.setUseSlider(false);
        railControlLensFocusRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensFocusRight, gridBagConstraints);

        railControlLensIrisLeft.setBlockIncrement(1024);
        railControlLensIrisLeft.setUnitIncrement(256);
        railControlLensIrisLeft.setUseSlider(false);
        railControlLensIrisLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensIrisLeft, gridBagConstraints);

        railControlLensIrisRight.setBlockIncrement(1024);
        railControlLensIrisRight.setUnitIncrement(256);
        railControlLensIrisRight.setUseSlider(false);
        railControlLensIrisRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensIrisRight, gridBagConstraints);

        railControlLensZoomLeft.setBlockIncrement(1024);
        railControlLensZoomLeft.setUnitIncrement(256);
        railControlLensZoomLeft.setUseSlider(false);
        railControlLensZoomLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensZoomLeft, gridBagConstraints);

        railControlLensZoomRight.setBlockIncrement(1024);
        railControlLensZoomRight.setUnitIncrement(256);
        railControlLensZoomRight.setUseSlider(false);
        railControlLensZoomRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeLens(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlLensZoomRight, gridBagConstraints);

        railControl3dFrontrailLeft.setBlockIncrement(1024);
        railControl3dFrontrailLeft.setUnitIncrement(256);
        railControl3dFrontrailLeft.setUseSlider(false);
        railControl3dFrontrailLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChange3d(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControl3dFrontrailLeft, gridBagConstraints);

        railControl3dFrontrailRight.setBlockIncrement(1024);
        railControl3dFrontrailRight.setUnitIncrement(256);
        railControl3dFrontrailRight.setUseSlider(false);
        railControl3dFrontrailRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChange3d(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControl3dFrontrailRight, gridBagConstraints);

        railControl3dBackrailLeft.setBlockIncrement(1024);
        railControl3dBackrailLeft.setUnitIncrement(256);
        railControl3dBackrailLeft.setUseSlider(false);
        railControl3dBackrailLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChange3d(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControl3dBackrailLeft, gridBagConstraints);

        railControl3dBackrailRight.setBlockIncrement(1024);
        railControl3dBackrailRight.setUnitIncrement(256);
        railControl3dBackrailRight.setUseSlider(false);
        railControl3dBackrailRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChange3d(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControl3dBackrailRight, gridBagConstraints);

        // The four front/back height/pitch rails and the height and pitch rails below all route to
        // railControlChangeHp, where changeRail tells them apart by identity.
        railControlHpFrontrailLeft.setBlockIncrement(1024);
        railControlHpFrontrailLeft.setUnitIncrement(256);
        railControlHpFrontrailLeft.setUseSlider(false);
        railControlHpFrontrailLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpFrontrailLeft, gridBagConstraints);

        railControlHpFrontrailRight.setBlockIncrement(1024);
        railControlHpFrontrailRight.setUnitIncrement(256);
        railControlHpFrontrailRight.setUseSlider(false);
        railControlHpFrontrailRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpFrontrailRight, gridBagConstraints);

        railControlHpBackrailLeft.setBlockIncrement(1024);
        railControlHpBackrailLeft.setUnitIncrement(256);
        railControlHpBackrailLeft.setUseSlider(false);
        railControlHpBackrailLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpBackrailLeft, gridBagConstraints);

        railControlHpBackrailRight.setBlockIncrement(1024);
        railControlHpBackrailRight.setUnitIncrement(256);
        railControlHpBackrailRight.setUseSlider(false);
        railControlHpBackrailRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpBackrailRight, gridBagConstraints);

        railControlHpHeightLeft.setBlockIncrement(1024);
        railControlHpHeightLeft.setUnitIncrement(256);
        railControlHpHeightLeft.setUseSlider(false);
        railControlHpHeightLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpHeightLeft, gridBagConstraints);

        railControlHpHeightRight.setBlockIncrement(1024);
        railControlHpHeightRight.setUnitIncrement(256);
        railControlHpHeightRight.setUseSlider(false);
        railControlHpHeightRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpHeightRight, gridBagConstraints);

        // This and the right pitch rail are later given the signed pitch range in the constructor
        // instead of 0..65535.
        railControlHpPitchLeft.setBlockIncrement(1024);
        railControlHpPitchLeft.setUnitIncrement(256);
        railControlHpPitchLeft.setUseSlider(false);
        railControlHpPitchLeft.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpPitchLeft, gridBagConstraints);

        railControlHpPitchRight.setBlockIncrement(1024);
        railControlHpPitchRight.setUnitIncrement(256);
        railControlHpPitchRight.setUseSlider(false);
        railControlHpPitchRight.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                railControlChangeHp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanelMotor.add(railControlHpPitchRight, gridBagConstraints);

        // The motor panel is anchored to the top with no vertical weight; the spacer added next
        // has weighty 1, so extra height goes below the table instead of stretching its rows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(jPanelMotor, gridBagConstraints);

        jPanelSpace.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpace, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Called from the constructor before initComponents; the pitch range is symmetric around zero,
     * -32767..32767.
     */
    private void initValues() {
        updateDisabled = false;
        minHpPitchValue = -32767;
        maxHpPitchValue = 32767;
    }

    /**
     * Each of the three group methods compares the event source with its own boxes, so exactly one
     * of them calls setLink for any link box and the other two do nothing.
     */
    private void checkBoxChanged(ItemEvent evt) {
        if (updateDisabled) {
            return;
        }

        changeLensLinkCheckBox(evt);
        change3dLinkCheckBox(evt);
        changeHeightPitchLinkCheckBox(evt);
    }

    /**
     * Writes the single 3D flag from the box, then sends both 3D motor pairs (front and back) to
     * updateMotors so the new state reaches them.
     */
    private void jCheckBox3dActiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBox3dActiveActionPerformed
        tsxInfo.getTsxMotor().setCvIoActive(this.jCheckBox3dActive.isSelected());

        updateMotors(MotorEnum.Front3D);
        updateMotors(MotorEnum.Back3D);
    }//GEN-LAST:event_jCheckBox3dActiveActionPerformed

    private void jCheckBoxLensFocusActiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLensFocusActiveActionPerformed
        tsxInfo.getTsxMotor().setFocusActive(this.jCheckBoxLensFocusActive.isSelected());

        updateMotors(MotorEnum.Focus);
    }//GEN-LAST:event_jCheckBoxLensFocusActiveActionPerformed

    private void jCheckBoxLensIrisActiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLensIrisActiveActionPerformed
        tsxInfo.getTsxMotor().setIrisActive(this.jCheckBoxLensIrisActive.isSelected());

        updateMotors(MotorEnum.Iris);
    }//GEN-LAST:event_jCheckBoxLensIrisActiveActionPerformed

    private void jCheckBoxLensZoomActiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxLensZoomActiveActionPerformed
        tsxInfo.getTsxMotor().setZoomActive(this.jCheckBoxLensZoomActive.isSelected());

        updateMotors(MotorEnum.Zoom);
    }//GEN-LAST:event_jCheckBoxLensZoomActiveActionPerformed

    /**
     * Same pattern as the 3D box: one flag, two motor pairs (front and back height/pitch).
     */
    private void jCheckBoxHeightPitchActiveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxHeightPitchActiveActionPerformed
        tsxInfo.getTsxMotor().setHpActive(this.jCheckBoxHeightPitchActive.isSelected());

        updateMotors(MotorEnum.FrontHP);
        updateMotors(MotorEnum.BackHP);
    }//GEN-LAST:event_jCheckBoxHeightPitchActiveActionPerformed

    /**
     * Only the SELECTED state maps to true; DESELECTED and INDETERMINATE both give false, so in
     * any state except SELECTED all three lens motors are switched off. The three motors are then
     * pushed one pair at a time.
     */
    private void tristateCheckBoxLensActiveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tristateCheckBoxLensActiveAllActionPerformed
        boolean state = tristateCheckBoxLensActiveAll.getState() != TristateState.DESELECTED && tristateCheckBoxLensActiveAll.getState() != TristateState.INDETERMINATE;
        tsxInfo.getTsxMotor().setFocusActive(state);
        tsxInfo.getTsxMotor().setIrisActive(state);
        tsxInfo.getTsxMotor().setZoomActive(state);

        updateMotors(MotorEnum.Focus);
        updateMotors(MotorEnum.Iris);
        updateMotors(MotorEnum.Zoom);
    }//GEN-LAST:event_tristateCheckBoxLensActiveAllActionPerformed

    private void tristateCheckBox3dActiveAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_tristateCheckBox3dActiveAllActionPerformed
        // Same mapping as the lens tristate: only SELECTED switches the 3D flag on, and both 3D
        // pairs are pushed afterwards.
        boolean state = tristateCheckBox3dActiveAll.getState() != TristateState.DESELECTED && tristateCheckBox3dActiveAll.getState() != TristateState.INDETERMINATE;
        tsxInfo.getTsxMotor().setCvIoActive(state);

        updateMotors(MotorEnum.Front3D);
        updateMotors(MotorEnum.Back3D);
    }//GEN-LAST:event_tristateCheckBox3dActiveAllActionPerformed

    /**
     * Drops rail events that come before setTsxInfo, such as any the constructor's setValue calls
     * may raise, so changeRail never runs with a null collection.
     */
    private void railControlChangeLens(PropertyChangeEvent evt) {//GEN-FIRST:event_railControlChangeLens
        if (tsxInfo != null) {
            changeRail(evt);
        }
    }//GEN-LAST:event_railControlChangeLens

    private void railControlChange3d(PropertyChangeEvent evt) {//GEN-FIRST:event_railControlChange3d
        if (tsxInfo != null) {
            changeRail(evt);
        }
    }//GEN-LAST:event_railControlChange3d

    private void railControlChangeHp(PropertyChangeEvent evt) {//GEN-FIRST:event_railControlChangeHp
        if (tsxInfo != null) {
            changeRail(evt);
        }
    }//GEN-LAST:event_railControlChangeHp

    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * The argument must be non-null, since equals is called on it. Passing a collection equal to
     * the current one returns early, so the panel is not registered twice on the same observables;
     * otherwise it detaches from the old motor and metric objects before attaching to the new
     * ones.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }

        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
        }

        // Registration happens before the field is assigned; a notification delivered in between
        // would still see the old tsxInfo in methods that read the field.
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.getTsxMetric().addObserver(this);
        this.tsxInfo = tsxInfo;
    }

    /**
     * Loads every rail value and link box from the motor control with updateDisabled raised, so
     * the link boxes' item events do not call setLink. The rail handlers do not check this flag,
     * so any value event raised by setValue still reaches changeRail. Requires setTsxInfo to have
     * been called.
     */
    public void initTsxMotor() {
        updateDisabled = true;
        updateLens(tsxInfo.getTsxMotor());
        update3d(tsxInfo.getTsxMotor());
        updateHeightPitch(tsxInfo.getTsxMotor());
        updateDisabled = false;
    }

    /**
     * Used when no rig data is available; it disables the 3D and height/pitch rails and their link
     * boxes, but leaves the lens rails and lens link boxes as they were.
     */
    private void disableMotors() {
        railControl3dFrontrailLeft.setEnabled(false);
        railControl3dFrontrailRight.setEnabled(false);
        jCheckBox3dFrontrailLink.setEnabled(false);
        railControl3dBackrailLeft.setEnabled(false);
        railControl3dBackrailRight.setEnabled(false);
        jCheckBox3dBackrailLink.setEnabled(false);
        railControlHpFrontrailLeft.setEnabled(false);
        railControlHpFrontrailRight.setEnabled(false);
        jCheckBoxHeightPitchFrontrailLink.setEnabled(false);
        railControlHpBackrailLeft.setEnabled(false);
        railControlHpBackrailRight.setEnabled(false);
        jCheckBoxHeightPitchBackrailLink.setEnabled(false);
    }

    /**
     * A rail is enabled only when the rig's motor map has its key and its group flag is on; a rail
     * missing from the map is always disabled, whatever the flag says.
     */
    private void enableMotor(RailControl rail, Set<String> keys, String key, boolean enableFlag) {
        if (keys.contains(key)) {
            rail.setEnabled(enableFlag);
        } else {
            rail.setEnabled(false);
        }
    }

    /**
     * Keys are the MotorEnum constant joined by string concatenation with the eye suffix constant,
     * so they must match the key format used in the rig's motor map; for example the left focus
     * rail is looked up as MotorEnum.Focus followed by TsxMotorControl.LEFT_EYE.
     */
    private void enableMotors(Set<String> keys) {
        boolean enableFocus = tsxInfo.getTsxMotor().isFocusActive();
        boolean enableIris = tsxInfo.getTsxMotor().isIrisActive();
        boolean enableZoom = tsxInfo.getTsxMotor().isZoomActive();
        boolean enable3d = tsxInfo.getTsxMotor().isCvIoActive();
        boolean enableHp = tsxInfo.getTsxMotor().isHpActive();

        enableMotor(railControlLensFocusLeft, keys, MotorEnum.Focus + TsxMotorControl.LEFT_EYE, enableFocus);
        enableMotor(railControlLensFocusRight, keys, MotorEnum.Focus + TsxMotorControl.RIGHT_EYE, enableFocus);
        enableMotor(railControlLensIrisLeft, keys, MotorEnum.Iris + TsxMotorControl.LEFT_EYE, enableIris);
        enableMotor(railControlLensIrisRight, keys, MotorEnum.Iris + TsxMotorControl.RIGHT_EYE, enableIris);
        enableMotor(railControlLensZoomLeft, keys, MotorEnum.Zoom + TsxMotorControl.LEFT_EYE, enableZoom);
        enableMotor(railControlLensZoomRight, keys, MotorEnum.Zoom + TsxMotorControl.RIGHT_EYE, enableZoom);
        enableMotor(railControl3dFrontrailLeft, keys, MotorEnum.Front3D + TsxMotorControl.LEFT_EYE, enable3d);
        enableMotor(railControl3dFrontrailRight, keys, MotorEnum.Front3D + TsxMotorControl.RIGHT_EYE, enable3d);
        enableMotor(railControl3dBackrailLeft, keys, MotorEnum.Back3D + TsxMotorControl.LEFT_EYE, enable3d);
        enableMotor(railControl3dBackrailRight, keys, MotorEnum.Back3D + TsxMotorControl.RIGHT_EYE, enable3d);
        enableMotor(railControlHpFrontrailLeft, keys, MotorEnum.FrontHP + TsxMotorControl.LEFT_EYE, enableHp);
        enableMotor(railControlHpFrontrailRight, keys, MotorEnum.FrontHP + TsxMotorControl.RIGHT_EYE, enableHp);
        enableMotor(railControlHpBackrailLeft, keys, MotorEnum.BackHP + TsxMotorControl.LEFT_EYE, enableHp);
        enableMotor(railControlHpBackrailRight, keys, MotorEnum.BackHP + TsxMotorControl.RIGHT_EYE, enableHp);
    }

    /**
     * A link box is only updated when both rails of its pair are enabled, and then follows its
     * group flag; if either rail is disabled, the box keeps whatever enabled state it already had.
     */
    private void enableLinks() {
        boolean enableFocus = tsxInfo.getTsxMotor().isFocusActive();
        boolean enableIris = tsxInfo.getTsxMotor().isIrisActive();
        boolean enableZoom = tsxInfo.getTsxMotor().isZoomActive();
        boolean enable3d = tsxInfo.getTsxMotor().isCvIoActive();
        boolean enableHp = tsxInfo.getTsxMotor().isHpActive();

        if (railControlLensFocusLeft.isEnabled() && railControlLensFocusRight.isEnabled()) {
            jCheckBoxLensFocusLink.setEnabled(enableFocus);
        }
        if (railControlLensIrisLeft.isEnabled() && railControlLensIrisRight.isEnabled()) {
            jCheckBoxLensIrisLink.setEnabled(enableIris);
        }
        if (railControlLensZoomLeft.isEnabled() && railControlLensZoomRight.isEnabled()) {
            jCheckBoxLensZoomLink.setEnabled(enableZoom);
        }
        if (railControl3dFrontrailLeft.isEnabled() && railControl3dFrontrailRight.isEnabled()) {
            jCheckBox3dFrontrailLink.setEnabled(enable3d);
        }
        if (railControl3dBackrailLeft.isEnabled() && railControl3dBackrailRight.isEnabled()) {
            jCheckBox3dBackrailLink.setEnabled(enable3d);
        }
        if (railControlHpFrontrailLeft.isEnabled() && railControlHpFrontrailRight.isEnabled()) {
            jCheckBoxHeightPitchFrontrailLink.setEnabled(enableHp);
        }
        if (railControlHpBackrailLeft.isEnabled() && railControlHpBackrailRight.isEnabled()) {
            jCheckBoxHeightPitchBackrailLink.setEnabled(enableHp);
        }
    }

    /**
     * enableMotors must run before enableLinks, because enableLinks decides from the rails'
     * enabled states that enableMotors has just set.
     */
    private void activateMotors() {
        TsxRigData rigData = tsxInfo.getTsxCalib().getTsxRigData();
        if (rigData == null) {
            disableMotors();
            return;
        }

        Set<String> keys = rigData.getMotors().keySet();
        enableMotors(keys);
        enableLinks();
    }

    /**
     * Height and pitch for one side are usable only when both the front and back height/pitch
     * rails of that side are enabled; for example, left front enabled but left back disabled
     * disables left height and left pitch, while the right side is judged on its own. Has to run
     * after activateMotors.
     */
    private void activateHp() {
        boolean enableLeft = railControlHpFrontrailLeft.isEnabled() && railControlHpBackrailLeft.isEnabled();
        boolean enableRight = railControlHpFrontrailRight.isEnabled() && railControlHpBackrailRight.isEnabled();

        railControlHpHeightLeft.setEnabled(enableLeft);
        railControlHpPitchLeft.setEnabled(enableLeft);
        railControlHpHeightRight.setEnabled(enableRight);
        railControlHpPitchRight.setEnabled(enableRight);
    }

    /**
     * Acts only on the "valueChange" property from a RailControl, so other property changes the
     * rails report are ignored. The source is matched by identity in three separate chains, and at
     * most one field matches. Any exception from the motor control is caught and its message
     * printed, so none propagates into the Swing event thread.
     */
    private void changeRail(PropertyChangeEvent evt) {
        try {
            if ("valueChange".equals(evt.getPropertyName())) {
                if (evt.getSource() instanceof RailControl) {
                    RailControl rc = (RailControl) evt.getSource();
                    TsxMotorControl ctrl = tsxInfo.getTsxMotor();
                    int val = rc.getValue();
                    if (rc == railControlLensFocusLeft) {
                        ctrl.setValLeft(MotorEnum.Focus, val);
                    } else if (rc == railControlLensFocusRight) {
                        ctrl.setValRight(MotorEnum.Focus, val);
                    } else if (rc == railControlLensIrisLeft) {
                        ctrl.setValLeft(MotorEnum.Iris, val);
                    } else if (rc == railControlLensIrisRight) {
                        ctrl.setValRight(MotorEnum.Iris, val);
                    } else if (rc == railControlLensZoomLeft) {
                        ctrl.setValLeft(MotorEnum.Zoom, val);
                    } else if (rc == railControlLensZoomRight) {
                        ctrl.setValRight(MotorEnum.Zoom, val);
                    }

                    if (rc == railControl3dFrontrailLeft) {
                        ctrl.setValLeft(MotorEnum.Front3D, val);
                    } else if (rc == railControl3dFrontrailRight) {
                        ctrl.setValRight(MotorEnum.Front3D, val);
                    } else if (rc == railControl3dBackrailLeft) {
                        ctrl.setValLeft(MotorEnum.Back3D, val);
                    } else if (rc == railControl3dBackrailRight) {
                        ctrl.setValRight(MotorEnum.Back3D, val);
                    }

                    // A height or pitch change marks its side, and the next front or back
                    // height/pitch rail change on that side passes true as the third argument and
                    // clears the mark. For example, left height, then left frontrail, then left
                    // backrail passes true for the frontrail and false for the backrail.
                    if (rc == railControlHpFrontrailLeft) {
                        ctrl.setValLeft(MotorEnum.FrontHP, val, forceChangedLeft);
                        forceChangedLeft = false;
                    } else if (rc == railControlHpFrontrailRight) {
                        ctrl.setValRight(MotorEnum.FrontHP, val, forceChangedRight);
                        forceChangedRight = false;
                    } else if (rc == railControlHpBackrailLeft) {
                        ctrl.setValLeft(MotorEnum.BackHP, val, forceChangedLeft);
                        forceChangedLeft = false;
                    } else if (rc == railControlHpBackrailRight) {
                        ctrl.setValRight(MotorEnum.BackHP, val, forceChangedRight);
                        forceChangedRight = false;
                    } else if (rc == railControlHpHeightLeft) {
                        ctrl.setHeightLeft(val);
                        forceChangedLeft = true;
                    } else if (rc == railControlHpHeightRight) {
                        ctrl.setHeightRight(val);
                        forceChangedRight = true;
                    } else if (rc == railControlHpPitchLeft) {
                        ctrl.setPitchLeft(val);
                        forceChangedLeft = true;
                    } else if (rc == railControlHpPitchRight) {
                        ctrl.setPitchRight(val);
                        forceChangedRight = true;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * The cast is safe for the current wiring because the item listeners are only registered on
     * JCheckBox instances; the equals checks compare against this group's three link boxes.
     */
    private void changeLensLinkCheckBox(ItemEvent evt) {
        JCheckBox cb = (JCheckBox) evt.getSource();
        boolean selected = cb.isSelected();
        if (cb.equals(jCheckBoxLensFocusLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.Focus, selected);
        } else if (cb.equals(jCheckBoxLensIrisLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.Iris, selected);
        } else if (cb.equals(jCheckBoxLensZoomLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.Zoom, selected);
        }
    }

    /**
     * Handles only the two 3D link boxes; any other source falls through with no effect.
     */
    private void change3dLinkCheckBox(ItemEvent evt) {
        JCheckBox cb = (JCheckBox) evt.getSource();
        boolean selected = cb.isSelected();
        if (cb.equals(jCheckBox3dFrontrailLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.Front3D, selected);
        } else if (cb.equals(jCheckBox3dBackrailLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.Back3D, selected);
        }
    }

    /**
     * Handles only the two height/pitch link boxes; any other source falls through with no effect.
     */
    private void changeHeightPitchLinkCheckBox(ItemEvent evt) {
        JCheckBox cb = (JCheckBox) evt.getSource();
        boolean selected = cb.isSelected();
        if (cb.equals(jCheckBoxHeightPitchFrontrailLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.FrontHP, selected);
        } else if (cb.equals(jCheckBoxHeightPitchBackrailLink)) {
            tsxInfo.getTsxMotor().setLink(MotorEnum.BackHP, selected);
        }
    }

    /**
     * Copies the motors of the given pair into a new ConcurrentLinkedQueue and hands it to
     * getTsxGoto2. When getTsxGoto2 returns null nothing is sent, although the active flag the
     * caller just set stays changed in the motor control.
     */
    private void updateMotors(MotorEnum motorPair) {
        if (tsxInfo.getTsxGoto2() != null) {
            Queue<Object> motors = new ConcurrentLinkedQueue<Object>();
            motors.addAll(getTsxInfo().getTsxMotor().getMotors(motorPair));
            tsxInfo.getTsxGoto2().updateMotors(motors);
        }
    }

    /**
     * Writes the model into the widgets. When this is called from update, updateDisabled is not
     * raised, so a link box whose state differs fires an item event that calls setLink with the
     * value just read from the model.
     */
    private void updateLens(TsxMotorControl motor) {
        railControlLensFocusLeft.setValue(motor.getValLeft(MotorEnum.Focus));
        railControlLensFocusRight.setValue(motor.getValRight(MotorEnum.Focus));
        railControlLensIrisLeft.setValue(motor.getValLeft(MotorEnum.Iris));
        railControlLensIrisRight.setValue(motor.getValRight(MotorEnum.Iris));
        railControlLensZoomLeft.setValue(motor.getValLeft(MotorEnum.Zoom));
        railControlLensZoomRight.setValue(motor.getValRight(MotorEnum.Zoom));
        jCheckBoxLensFocusLink.setSelected(motor.isLink(MotorEnum.Focus));
        jCheckBoxLensIrisLink.setSelected(motor.isLink(MotorEnum.Iris));
        jCheckBoxLensZoomLink.setSelected(motor.isLink(MotorEnum.Zoom));
    }

    private void update3d(TsxMotorControl motor) {
        railControl3dFrontrailLeft.setValue(motor.getValLeft(MotorEnum.Front3D));
        railControl3dFrontrailRight.setValue(motor.getValRight(MotorEnum.Front3D));
        railControl3dBackrailLeft.setValue(motor.getValLeft(MotorEnum.Back3D));
        railControl3dBackrailRight.setValue(motor.getValRight(MotorEnum.Back3D));
        jCheckBox3dFrontrailLink.setSelected(motor.isLink(MotorEnum.Front3D));
        jCheckBox3dBackrailLink.setSelected(motor.isLink(MotorEnum.Back3D));
    }

    /**
     * Besides the front/back rail values, this copies the derived height and pitch per side, so
     * the height and pitch rails show the values the motor control reports for them.
     */
    private void updateHeightPitch(TsxMotorControl motor) {
        railControlHpFrontrailLeft.setValue(motor.getValLeft(MotorEnum.FrontHP));
        railControlHpFrontrailRight.setValue(motor.getValRight(MotorEnum.FrontHP));
        railControlHpBackrailLeft.setValue(motor.getValLeft(MotorEnum.BackHP));
        railControlHpBackrailRight.setValue(motor.getValRight(MotorEnum.BackHP));
        railControlHpHeightLeft.setValue(motor.getHeightLeft());
        railControlHpHeightRight.setValue(motor.getHeightRight());
        railControlHpPitchLeft.setValue(motor.getPitchLeft());
        railControlHpPitchRight.setValue(motor.getPitchRight());
        jCheckBoxHeightPitchFrontrailLink.setSelected(motor.isLink(MotorEnum.FrontHP));
        jCheckBoxHeightPitchBackrailLink.setSelected(motor.isLink(MotorEnum.BackHP));
    }

    /**
     * Raises updateDisabled while the active boxes and enabled states are rewritten. enableLinks
     * runs here on the rails' previous enabled states, and again inside activateMotors after those
     * states are recomputed; activateHp comes last because it reads the recomputed height/pitch
     * rail states.
     */
    private void updateActiveFlags() {
        boolean enableFocus = tsxInfo.getTsxMotor().isFocusActive();
        boolean enableIris = tsxInfo.getTsxMotor().isIrisActive();
        boolean enableZoom = tsxInfo.getTsxMotor().isZoomActive();
        boolean enable3d = tsxInfo.getTsxMotor().isCvIoActive();
        boolean enableHp = tsxInfo.getTsxMotor().isHpActive();
        updateDisabled = true;
        jCheckBoxLensFocusActive.setSelected(enableFocus);
        jCheckBoxLensIrisActive.setSelected(enableIris);
        jCheckBoxLensZoomActive.setSelected(enableZoom);
        jCheckBox3dActive.setSelected(enable3d);
        jCheckBoxHeightPitchActive.setSelected(enableHp);
        enableLinks();
        activateMotors();
        activateHp();
        updateDisabled = false;
    }

    /**
     * All three lens flags on gives selected, all off gives deselected, and any mix gives
     * indeterminate; for example focus on with iris and zoom off shows indeterminate.
     */
    private void updateTristateLens() {
        boolean selected = tsxInfo.getTsxMotor().isFocusActive() && tsxInfo.getTsxMotor().isIrisActive() && tsxInfo.getTsxMotor().isZoomActive();
        boolean deselected = !tsxInfo.getTsxMotor().isFocusActive() && !tsxInfo.getTsxMotor().isIrisActive() && !tsxInfo.getTsxMotor().isZoomActive();
        if (!selected && !deselected) {
            tristateCheckBoxLensActiveAll.setIndeterminate();
        } else {
            tristateCheckBoxLensActiveAll.setSelected(selected);
        }
    }

    /**
     * Mirrors the single 3D flag from isCvIoActive: selected when the flag is on, deselected when
     * it is off.
     */
    private void updateTristate3d() {
        boolean selected = tsxInfo.getTsxMotor().isCvIoActive();
        boolean deselected = !tsxInfo.getTsxMotor().isCvIoActive();
        if (!selected && !deselected) {
            tristateCheckBox3dActiveAll.setIndeterminate();
        } else {
            tristateCheckBox3dActiveAll.setSelected(selected);
        }
    }

    /**
     * Notifications are dropped while the panel is writing widgets itself or is hidden; the
     * componentShown listener catches up on show. The order matters: values and link boxes first,
     * then the two tristates, then the active boxes and enabled states.
     */
    @Override
    public void update(Observable observable, Object arg) {
        if (updateDisabled || !isVisible()) {
            return;
        }
        if (observable instanceof TsxMotorControl) {
            TsxMotorControl mctl = (TsxMotorControl) observable;
            updateLens(mctl);
            update3d(mctl);
            updateHeightPitch(mctl);
            updateTristateLens();
            updateTristate3d();
            updateActiveFlags();
        }
    }

    /**
     * Calls update with the current motor control and a null argument, which update does not read;
     * it does nothing until setTsxInfo has been called.
     */
    private void updateAll() {
        if (tsxInfo != null) {
            update(tsxInfo.getTsxMotor(), null);
        }
    }

}
