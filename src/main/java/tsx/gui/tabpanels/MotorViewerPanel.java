/*
 * Shows a read-only panel of motor state from a TsxInfoCollection: a "Shoot" section fed by its
 * TsxMetricControl and a "Prep" section fed by its TsxMotorControl, which has a left and a right
 * value per motor. setTsxInfo swaps the collection. It detaches this Observer from the old metric
 * and motor objects, attaches it to the new ones and fills the labels at once. Later notifications
 * refresh the labels only while the panel is visible and showing, and the onShow callback runs the
 * same refresh. quit detaches from both objects and shuts down the visibility listener.
 */
package tsx.gui.tabpanels;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.utility.VisibilityListener;

/**
 * Implements java.util.Observer so the metric and motor control objects can push changes to it.
 * The component fields at the bottom are the only widgets updateValues writes. Captions and column
 * headers stay as locals inside initComponents, since nothing changes them after layout.
 */
public class MotorViewerPanel extends javax.swing.JPanel implements Observer {

    /**
     * The collection whose metric and motor objects are observed. It is null until setTsxInfo
     * first runs, and stopObserver, startObserver and updateValues each check for null before
     * using it.
     */
    private TsxInfoCollection tsxInfo = null;
    /**
     * Kept so quit can shut the listener down. It is built in the constructor and never replaced,
     * so quit depends on the constructor having completed.
     */
    private VisibilityListener visi = null;
    /**
     * JPanel is Serializable, so a fixed id is declared instead of relying on the default id
     * computed from the class structure.
     */
    private static final long serialVersionUID = -2004917762133911855L;

    /**
     * Creates new form MotorViewerPanel
     */
    public MotorViewerPanel() {
        // Builds every label and check box first, so any later run of updateValues, directly or
        // through onShow, finds its component fields non-null.
        initComponents();
        // onShow is an instance field whose initializer runs before this constructor body, even
        // though it is declared further down, so a non-null Runnable is passed here together with
        // this panel.
        visi = new VisibilityListener(this, MotorViewerPanel.this.onShow, null);
    }

    /**
     * Detaches the panel from the current collection's observables and then shuts down the
     * visibility listener. The tsxInfo field keeps its reference afterwards.
     */
    public void quit() {
        // Removes this panel from both observer lists of the current collection. If no collection
        // was ever set, it does nothing.
        stopObserver();
        visi.quit();
    }

    /**
     * Refresh callback handed to VisibilityListener. It runs the same full refresh as a
     * notification, and that refresh is the only way to pick up changes that update dropped while
     * the panel was hidden or not showing.
     */
    private Runnable onShow = new Runnable() {

        @Override
        public void run() {
            updateValues();
        }
    };

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Only the components whose text or state updateValues changes are fields. Captions such
        // as jLabelLensFocus and the Left/Right headers are created as locals and are reached only
        // through the layout afterwards.
        jPanelShoot = new javax.swing.JPanel();
        jCheckBoxFocusActive = new javax.swing.JCheckBox();
        jCheckBoxIrisActive = new javax.swing.JCheckBox();
        jCheckBoxZoomActive = new javax.swing.JCheckBox();
        jCheckBoxConvergenceActive = new javax.swing.JCheckBox();
        jCheckBoxInteraxialActive = new javax.swing.JCheckBox();
        javax.swing.JLabel jLabelLensFocus = new javax.swing.JLabel();
        jLabelLensFocusUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIris = new javax.swing.JLabel();
        jLabelLensIrisUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoom = new javax.swing.JLabel();
        jLabelLensZoomUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dConvergence = new javax.swing.JLabel();
        jLabel3dConvergenceUnit = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dInteraxial = new javax.swing.JLabel();
        jLabel3dInteraxialUnit = new javax.swing.JLabel();
        jPanelPrep = new javax.swing.JPanel();
        javax.swing.JLabel jLabelLensFocus1 = new javax.swing.JLabel();
        jCheckBoxFocusDirect = new javax.swing.JCheckBox();
        jLabelLensFocusLeft = new javax.swing.JLabel();
        jLabelLensFocusRight = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensIris1 = new javax.swing.JLabel();
        jCheckBoxIrisDirect = new javax.swing.JCheckBox();
        jLabelLensIrisLeft = new javax.swing.JLabel();
        jLabelLensIrisRight = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLensZoom1 = new javax.swing.JLabel();
        jCheckBoxZoomDirect = new javax.swing.JCheckBox();
        jLabelLensZoomLeft = new javax.swing.JLabel();
        jLabelLensZoomRight = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dFrontrail = new javax.swing.JLabel();
        javax.swing.JLabel jLabel3dBackrail = new javax.swing.JLabel();
        jCheckBox3dDirect = new javax.swing.JCheckBox();
        jLabel3dFrontrailLeft = new javax.swing.JLabel();
        jLabel3dBackrailLeft = new javax.swing.JLabel();
        jLabel3dFrontrailRight = new javax.swing.JLabel();
        jLabel3dBackrailRight = new javax.swing.JLabel();
        javax.swing.JLabel jLabelHpBackrail = new javax.swing.JLabel();
        javax.swing.JLabel jLabelHpFrontrail = new javax.swing.JLabel();
        jCheckBoxHpDirect = new javax.swing.JCheckBox();
        jLabelHpFrontrailLeft = new javax.swing.JLabel();
        jLabelHpFrontrailRight = new javax.swing.JLabel();
        jLabelHpBackrailRight = new javax.swing.JLabel();
        jLabelHpBackrailLeft = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLeft1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelRight1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelLeft2 = new javax.swing.JLabel();
        javax.swing.JLabel jLabelRight2 = new javax.swing.JLabel();
        jPanelSpace = new javax.swing.JPanel();

        // The outer grid stacks three children in one column: the Shoot panel, the Prep panel and
        // an empty filler panel that takes the spare height.
        setLayout(new java.awt.GridBagLayout());

        // Shoot grid: columns 0 to 2 hold caption, active check box and value for focus, iris and
        // zoom on rows 0 to 2. Columns 3 to 5 hold the same for convergence distance on row 0 and
        // interaxial on row 1.
        jPanelShoot.setBorder(javax.swing.BorderFactory.createTitledBorder("Shoot"));
        jPanelShoot.setLayout(new java.awt.GridBagLayout());

        // Active check boxes are display-only. They are disabled so the user cannot toggle them,
        // and non-opaque so the grey background colour is not painted. They start selected, and
        // updateValues then overwrites their state from the metric object.
        jCheckBoxFocusActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.setEnabled(false);
        jCheckBoxFocusActive.setOpaque(false);
        // A fresh GridBagConstraints is created for each component, so no setting left on the
        // previous one, such as anchor, fill or insets, carries over.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxFocusActive, gridBagConstraints);

        jCheckBoxIrisActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.setEnabled(false);
        jCheckBoxIrisActive.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxIrisActive, gridBagConstraints);

        jCheckBoxZoomActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxZoomActive.setSelected(true);
        jCheckBoxZoomActive.setEnabled(false);
        jCheckBoxZoomActive.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxZoomActive, gridBagConstraints);

        jCheckBoxConvergenceActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxConvergenceActive.setSelected(true);
        jCheckBoxConvergenceActive.setEnabled(false);
        jCheckBoxConvergenceActive.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxConvergenceActive, gridBagConstraints);

        jCheckBoxInteraxialActive.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxInteraxialActive.setSelected(true);
        jCheckBoxInteraxialActive.setEnabled(false);
        jCheckBoxInteraxialActive.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelShoot.add(jCheckBoxInteraxialActive, gridBagConstraints);

        // Captions are right-aligned and anchored east with a 4-pixel right inset, which places
        // the text beside its check box. Their 65x20 minimum and maximum sizes leave the preferred
        // size to the text, and GridBagLayout uses the preferred size whenever there is room.
        jLabelLensFocus.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensFocus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus.setText("Focus");
        jLabelLensFocus.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelShoot.add(jLabelLensFocus, gridBagConstraints);

        // Value labels share one style: white bold text on dark blue, opaque, and fixed at 80x13
        // for preferred, minimum and maximum size so changing numbers never resize the grid. They
        // show "-" until updateValues writes a number, and setLabelFormat then replaces these
        // colours.
        jLabelLensFocusUnit.setBackground(new java.awt.Color(0, 0, 153));
        // The style expression parses as (style & ~ITALIC) | BOLD, which clears italic and sets
        // bold. A plain font (0) gives 0 | 1 = 1, bold; an italic font (2) gives (2 & ~2) | 1 = 1,
        // bold without italic.
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        // Without opacity a JLabel does not fill its background, so the colours chosen in
        // setLabelFormat would not show.
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        // The 1-pixel insets on all sides leave a thin gap between neighbouring value labels, so
        // their coloured backgrounds do not merge.
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelShoot.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensIris.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris.setText("Iris");
        jLabelLensIris.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelShoot.add(jLabelLensIris, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelShoot.add(jLabelLensIrisUnit, gridBagConstraints);

        jLabelLensZoom.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensZoom.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensZoom.setText("Zoom");
        jLabelLensZoom.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelShoot.add(jLabelLensZoom, gridBagConstraints);

        jLabelLensZoomUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensZoomUnit.setFont(jLabelLensZoomUnit.getFont().deriveFont(jLabelLensZoomUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensZoomUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensZoomUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensZoomUnit.setText("-");
        jLabelLensZoomUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomUnit.setOpaque(true);
        jLabelLensZoomUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelShoot.add(jLabelLensZoomUnit, gridBagConstraints);

        // The second caption column starts at gridx 3 with an 8-pixel left inset, which separates
        // the 3D values from the lens values to their left.
        jLabel3dConvergence.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dConvergence.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dConvergence.setText("Conv. dist.");
        jLabel3dConvergence.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dConvergence.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelShoot.add(jLabel3dConvergence, gridBagConstraints);

        jLabel3dConvergenceUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dConvergenceUnit.setFont(jLabel3dConvergenceUnit.getFont().deriveFont(jLabel3dConvergenceUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dConvergenceUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dConvergenceUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dConvergenceUnit.setText("-");
        jLabel3dConvergenceUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dConvergenceUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dConvergenceUnit.setOpaque(true);
        jLabel3dConvergenceUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelShoot.add(jLabel3dConvergenceUnit, gridBagConstraints);

        jLabel3dInteraxial.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dInteraxial.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dInteraxial.setText("Interaxial");
        jLabel3dInteraxial.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dInteraxial.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelShoot.add(jLabel3dInteraxial, gridBagConstraints);

        jLabel3dInteraxialUnit.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dInteraxialUnit.setFont(jLabel3dInteraxialUnit.getFont().deriveFont(jLabel3dInteraxialUnit.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dInteraxialUnit.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dInteraxialUnit.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dInteraxialUnit.setText("-");
        jLabel3dInteraxialUnit.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dInteraxialUnit.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dInteraxialUnit.setOpaque(true);
        jLabel3dInteraxialUnit.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelShoot.add(jLabel3dInteraxialUnit, gridBagConstraints);

        // Neither gridx nor gridy is set, so both stay RELATIVE and the Shoot panel takes the
        // first cell. weightx 1.0 with horizontal fill stretches it across the full width, and
        // NORTH keeps it at the top of its cell.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(jPanelShoot, gridBagConstraints);

        // Prep grid: row 0 holds Left/Right headers over columns 2-3 and 6-7. Rows 1 to 3 hold
        // focus, iris and zoom in columns 0 to 3: caption, direct check box, left value and right
        // value. Columns 4 to 7 hold the 3D frontrail and backrail on rows 1-2 and the HP
        // frontrail and backrail on rows 3-4.
        jPanelPrep.setBorder(javax.swing.BorderFactory.createTitledBorder("Prep"));
        jPanelPrep.setLayout(new java.awt.GridBagLayout());

        jLabelLensFocus1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensFocus1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensFocus1.setText("Focus");
        jLabelLensFocus1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensFocus1.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelPrep.add(jLabelLensFocus1, gridBagConstraints);

        // Direct check boxes use the same display-only style as the Shoot ones. updateValues
        // mirrors the prep active flags into them.
        jCheckBoxFocusDirect.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxFocusDirect.setSelected(true);
        jCheckBoxFocusDirect.setEnabled(false);
        jCheckBoxFocusDirect.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelPrep.add(jCheckBoxFocusDirect, gridBagConstraints);

        jLabelLensFocusLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensFocusLeft.setFont(jLabelLensFocusLeft.getFont().deriveFont(jLabelLensFocusLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusLeft.setText("-");
        jLabelLensFocusLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusLeft.setOpaque(true);
        jLabelLensFocusLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensFocusLeft, gridBagConstraints);

        jLabelLensFocusRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensFocusRight.setFont(jLabelLensFocusRight.getFont().deriveFont(jLabelLensFocusRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensFocusRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensFocusRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensFocusRight.setText("-");
        jLabelLensFocusRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensFocusRight.setOpaque(true);
        jLabelLensFocusRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensFocusRight, gridBagConstraints);

        jLabelLensIris1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensIris1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensIris1.setText("Iris");
        jLabelLensIris1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensIris1.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelPrep.add(jLabelLensIris1, gridBagConstraints);

        jCheckBoxIrisDirect.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxIrisDirect.setSelected(true);
        jCheckBoxIrisDirect.setEnabled(false);
        jCheckBoxIrisDirect.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelPrep.add(jCheckBoxIrisDirect, gridBagConstraints);

        jLabelLensIrisLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisLeft.setFont(jLabelLensIrisLeft.getFont().deriveFont(jLabelLensIrisLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisLeft.setText("-");
        jLabelLensIrisLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisLeft.setOpaque(true);
        jLabelLensIrisLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensIrisLeft, gridBagConstraints);

        jLabelLensIrisRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensIrisRight.setFont(jLabelLensIrisRight.getFont().deriveFont(jLabelLensIrisRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensIrisRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensIrisRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensIrisRight.setText("-");
        jLabelLensIrisRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensIrisRight.setOpaque(true);
        jLabelLensIrisRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensIrisRight, gridBagConstraints);

        jLabelLensZoom1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLensZoom1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLensZoom1.setText("Zoom");
        jLabelLensZoom1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLensZoom1.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanelPrep.add(jLabelLensZoom1, gridBagConstraints);

        jCheckBoxZoomDirect.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxZoomDirect.setSelected(true);
        jCheckBoxZoomDirect.setEnabled(false);
        jCheckBoxZoomDirect.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelPrep.add(jCheckBoxZoomDirect, gridBagConstraints);

        jLabelLensZoomLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensZoomLeft.setFont(jLabelLensZoomLeft.getFont().deriveFont(jLabelLensZoomLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensZoomLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensZoomLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensZoomLeft.setText("-");
        jLabelLensZoomLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomLeft.setOpaque(true);
        jLabelLensZoomLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensZoomLeft, gridBagConstraints);

        jLabelLensZoomRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabelLensZoomRight.setFont(jLabelLensZoomRight.getFont().deriveFont(jLabelLensZoomRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelLensZoomRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabelLensZoomRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelLensZoomRight.setText("-");
        jLabelLensZoomRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelLensZoomRight.setOpaque(true);
        jLabelLensZoomRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelLensZoomRight, gridBagConstraints);

        jLabel3dFrontrail.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dFrontrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dFrontrail.setText("3D Frontrail");
        jLabel3dFrontrail.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dFrontrail.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelPrep.add(jLabel3dFrontrail, gridBagConstraints);

        jLabel3dBackrail.setBackground(new java.awt.Color(204, 204, 204));
        jLabel3dBackrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel3dBackrail.setText("3D Backrail");
        jLabel3dBackrail.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabel3dBackrail.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelPrep.add(jLabel3dBackrail, gridBagConstraints);

        jCheckBox3dDirect.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBox3dDirect.setSelected(true);
        jCheckBox3dDirect.setEnabled(false);
        jCheckBox3dDirect.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        // gridheight 2 spans both the frontrail and the backrail rows, because updateValues uses a
        // single flag, isCvIoActive, for both 3D rails.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelPrep.add(jCheckBox3dDirect, gridBagConstraints);

        jLabel3dFrontrailLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dFrontrailLeft.setFont(jLabel3dFrontrailLeft.getFont().deriveFont(jLabel3dFrontrailLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dFrontrailLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dFrontrailLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dFrontrailLeft.setText("-");
        jLabel3dFrontrailLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dFrontrailLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dFrontrailLeft.setOpaque(true);
        jLabel3dFrontrailLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabel3dFrontrailLeft, gridBagConstraints);

        jLabel3dBackrailLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dBackrailLeft.setFont(jLabel3dBackrailLeft.getFont().deriveFont(jLabel3dBackrailLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dBackrailLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dBackrailLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dBackrailLeft.setText("-");
        jLabel3dBackrailLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dBackrailLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dBackrailLeft.setOpaque(true);
        jLabel3dBackrailLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabel3dBackrailLeft, gridBagConstraints);

        jLabel3dFrontrailRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dFrontrailRight.setFont(jLabel3dFrontrailRight.getFont().deriveFont(jLabel3dFrontrailRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dFrontrailRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dFrontrailRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dFrontrailRight.setText("-");
        jLabel3dFrontrailRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dFrontrailRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dFrontrailRight.setOpaque(true);
        jLabel3dFrontrailRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabel3dFrontrailRight, gridBagConstraints);

        jLabel3dBackrailRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabel3dBackrailRight.setFont(jLabel3dBackrailRight.getFont().deriveFont(jLabel3dBackrailRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabel3dBackrailRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3dBackrailRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel3dBackrailRight.setText("-");
        jLabel3dBackrailRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabel3dBackrailRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabel3dBackrailRight.setOpaque(true);
        jLabel3dBackrailRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabel3dBackrailRight, gridBagConstraints);

        jLabelHpBackrail.setBackground(new java.awt.Color(204, 204, 204));
        jLabelHpBackrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelHpBackrail.setText("HP Backrail");
        jLabelHpBackrail.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelHpBackrail.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        // HP Backrail is added before HP Frontrail but sits on row 4, below the frontrail on row
        // 3. With explicit gridx and gridy, the order of the add calls does not decide placement.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelPrep.add(jLabelHpBackrail, gridBagConstraints);

        jLabelHpFrontrail.setBackground(new java.awt.Color(204, 204, 204));
        jLabelHpFrontrail.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelHpFrontrail.setText("HP Frontrail");
        jLabelHpFrontrail.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelHpFrontrail.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 4);
        jPanelPrep.add(jLabelHpFrontrail, gridBagConstraints);

        jCheckBoxHpDirect.setBackground(new java.awt.Color(204, 204, 204));
        jCheckBoxHpDirect.setSelected(true);
        jCheckBoxHpDirect.setEnabled(false);
        jCheckBoxHpDirect.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        // Spans both HP rows for the same reason: isHpActive is the single flag for the HP
        // frontrail and backrail.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelPrep.add(jCheckBoxHpDirect, gridBagConstraints);

        jLabelHpFrontrailLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabelHpFrontrailLeft.setFont(jLabelHpFrontrailLeft.getFont().deriveFont(jLabelHpFrontrailLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelHpFrontrailLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabelHpFrontrailLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelHpFrontrailLeft.setText("-");
        jLabelHpFrontrailLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelHpFrontrailLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelHpFrontrailLeft.setOpaque(true);
        jLabelHpFrontrailLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelHpFrontrailLeft, gridBagConstraints);

        jLabelHpFrontrailRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabelHpFrontrailRight.setFont(jLabelHpFrontrailRight.getFont().deriveFont(jLabelHpFrontrailRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelHpFrontrailRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabelHpFrontrailRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelHpFrontrailRight.setText("-");
        jLabelHpFrontrailRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelHpFrontrailRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelHpFrontrailRight.setOpaque(true);
        jLabelHpFrontrailRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelHpFrontrailRight, gridBagConstraints);

        jLabelHpBackrailRight.setBackground(new java.awt.Color(0, 0, 153));
        jLabelHpBackrailRight.setFont(jLabelHpBackrailRight.getFont().deriveFont(jLabelHpBackrailRight.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelHpBackrailRight.setForeground(new java.awt.Color(255, 255, 255));
        jLabelHpBackrailRight.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelHpBackrailRight.setText("-");
        jLabelHpBackrailRight.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelHpBackrailRight.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelHpBackrailRight.setOpaque(true);
        jLabelHpBackrailRight.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        // Backrail values go on row 4 under the frontrail values, right in column 7 and left in
        // column 6, whatever order they are added in.
        jPanelPrep.add(jLabelHpBackrailRight, gridBagConstraints);

        jLabelHpBackrailLeft.setBackground(new java.awt.Color(0, 0, 153));
        jLabelHpBackrailLeft.setFont(jLabelHpBackrailLeft.getFont().deriveFont(jLabelHpBackrailLeft.getFont().getStyle() & ~java.awt.Font.ITALIC | java.awt.Font.BOLD));
        jLabelHpBackrailLeft.setForeground(new java.awt.Color(255, 255, 255));
        jLabelHpBackrailLeft.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelHpBackrailLeft.setText("-");
        jLabelHpBackrailLeft.setMaximumSize(new java.awt.Dimension(80, 13));
        jLabelHpBackrailLeft.setMinimumSize(new java.awt.Dimension(80, 13));
        jLabelHpBackrailLeft.setOpaque(true);
        jLabelHpBackrailLeft.setPreferredSize(new java.awt.Dimension(80, 13));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        jPanelPrep.add(jLabelHpBackrailLeft, gridBagConstraints);

        // Column headers have no anchor or insets, so each is centred over its value column: this
        // pair over columns 2 and 3, the next pair over 6 and 7.
        jLabelLeft1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLeft1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLeft1.setText("Left");
        jLabelLeft1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLeft1.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelPrep.add(jLabelLeft1, gridBagConstraints);

        jLabelRight1.setBackground(new java.awt.Color(204, 204, 204));
        jLabelRight1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelRight1.setText("Right");
        jLabelRight1.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelRight1.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelPrep.add(jLabelRight1, gridBagConstraints);

        jLabelLeft2.setBackground(new java.awt.Color(204, 204, 204));
        jLabelLeft2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelLeft2.setText("Left");
        jLabelLeft2.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelLeft2.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelPrep.add(jLabelLeft2, gridBagConstraints);

        jLabelRight2.setBackground(new java.awt.Color(204, 204, 204));
        jLabelRight2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabelRight2.setText("Right");
        jLabelRight2.setMaximumSize(new java.awt.Dimension(65, 20));
        jLabelRight2.setMinimumSize(new java.awt.Dimension(65, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        jPanelPrep.add(jLabelRight2, gridBagConstraints);

        // gridx 0 with gridy left RELATIVE places the Prep panel just below the Shoot panel that
        // was added before it, in the same full-width column.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(jPanelPrep, gridBagConstraints);

        // Empty filler. Its weighty 1.0 is the only vertical weight in the outer layout, so it
        // absorbs all extra height and the two titled panels stay packed at the top instead of
        // being centred.
        jPanelSpace.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelSpace, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns the collection currently observed, or null if setTsxInfo has not been called.
     */
    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * Stop observing the previous tsxInfo and start observing the new one.
     *
     * @param tsxInfo the tsxInfo to set
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // equals is called on the argument, so the argument must not be null. Passing a collection
        // equal to the one held returns early, so the observers are not removed and added again
        // and no refresh runs.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }
        // Must run before the assignment. stopObserver reads the field, so it has to see the old
        // collection; otherwise the old metric and motor objects would keep calling update on this
        // panel.
        stopObserver();
        this.tsxInfo = tsxInfo;
        // Registers on the new collection and fills the labels from it at once.
        startObserver();
    }

    /**
     * Metric and motor are detached together, matching startObserver, which attaches both. With no
     * collection set this does nothing.
     */
    private void stopObserver() {
        if (tsxInfo != null) {
            tsxInfo.getTsxMotor().deleteObserver(this);
            tsxInfo.getTsxMetric().deleteObserver(this);
        }
    }

    private void startObserver() {
        if (tsxInfo != null) {
            // Both objects are observed because the panel draws from each: the metric object feeds
            // the Shoot section and the motor object feeds the Prep section.
            tsxInfo.getTsxMotor().addObserver(this);
            tsxInfo.getTsxMetric().addObserver(this);
            // Refreshes at once, without the visibility test used in update. The labels therefore
            // hold the new collection's values even while the panel is hidden, instead of the "-"
            // placeholders or the previous collection's numbers.
            updateValues();
        }
    }

    /**
     * Colours one value label from three flags. If the label is both globally enabled and
     * available, it gets white text on blue when the local flag is set and light grey on grey when
     * it is not. Otherwise it gets light grey on red, whatever the local flag. For example,
     * globalenable true, localenable true and motoravailable false gives red.
     */
    private void setLabelFormat(JLabel label, boolean globalenable, boolean localenable, boolean motoravailable) {
        if (globalenable && motoravailable) {
            if (!localenable) {
                // motor is disabled locally
                label.setBackground(Color.gray);
                // Grey marks a motor that is available and globally enabled but switched off in
                // its own group.
                label.setForeground(Color.lightGray);
            } else {
                // motor is active
                label.setBackground(Color.blue);
                label.setForeground(Color.white);
            }
        } else {
            // motors are disabled globally or the motor is not available
            label.setBackground(Color.red);
            // Red overrides the local flag: with global control off, every value label in both
            // sections turns red.
            label.setForeground(Color.lightGray);
        }
    }

    /**
     * Reads everything from the current collection and rewrites all value labels, check boxes and
     * colours in one pass, returning early when no collection is set. It writes Swing components
     * directly with no hand-off to another thread, so it runs on whichever thread calls it.
     */
    public void updateValues() {
        if (tsxInfo == null) {
            return;
        }
        // Shoot values come from the metric object and prep values from the motor object. The
        // global enable flag is read once here and applied to every label below.
        TsxMetricControl shoot = tsxInfo.getTsxMetric();
        TsxMotorControl prep = tsxInfo.getTsxMotor();
        boolean globalenable = tsxInfo.isMotorControlEnabled();
        // update shoot metric data
        jLabelLensFocusUnit.setText(Integer.toString(shoot.getFocusValue()));
        jLabelLensIrisUnit.setText(Integer.toString(shoot.getIrisValue()));
        jLabelLensZoomUnit.setText(Integer.toString(shoot.getZoomValue()));
        jLabel3dInteraxialUnit.setText(Integer.toString(shoot.getInteraxialValue()));
        jLabel3dConvergenceUnit.setText(Integer.toString(shoot.getConvergenceValue()));
        // Check boxes only mirror the flags and are never read back, so user edits could not reach
        // the control objects even if the boxes were enabled.
        jCheckBoxFocusActive.setSelected(shoot.isFocusActive());
        jCheckBoxIrisActive.setSelected(shoot.isIrisActive());
        jCheckBoxZoomActive.setSelected(shoot.isZoomActive());
        jCheckBoxInteraxialActive.setSelected(shoot.isInteraxialActive());
        jCheckBoxConvergenceActive.setSelected(shoot.isConvergenceActive());
        // set the label format
        setLabelFormat(jLabelLensFocusUnit, globalenable, shoot.isFocusActive(), true);
        setLabelFormat(jLabelLensIrisUnit, globalenable, shoot.isIrisActive(), true);
        setLabelFormat(jLabelLensZoomUnit, globalenable, shoot.isZoomActive(), true);
        setLabelFormat(jLabel3dInteraxialUnit, globalenable, shoot.isInteraxialActive(), true);
        setLabelFormat(jLabel3dConvergenceUnit, globalenable, shoot.isConvergenceActive(), true);

        // update prep motor values of the left and right side
        jLabelLensFocusLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.Focus)));
        jLabelLensFocusRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.Focus)));
        jLabelLensIrisLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.Iris)));
        jLabelLensIrisRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.Iris)));
        jLabelLensZoomLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.Zoom)));
        jLabelLensZoomRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.Zoom)));
        jLabel3dFrontrailLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.Front3D)));
        jLabel3dFrontrailRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.Front3D)));
        jLabel3dBackrailLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.Back3D)));
        jLabel3dBackrailRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.Back3D)));
        jLabelHpFrontrailLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.FrontHP)));
        jLabelHpFrontrailRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.FrontHP)));
        jLabelHpBackrailLeft.setText(Integer.toString(prep.getValLeft(TsxData.MotorEnum.BackHP)));
        jLabelHpBackrailRight.setText(Integer.toString(prep.getValRight(TsxData.MotorEnum.BackHP)));
        // One flag per group: isCvIoActive covers both 3D rails and isHpActive covers both HP
        // rails, matching the two-row check boxes in the layout.
        jCheckBoxFocusDirect.setSelected(prep.isFocusActive());
        jCheckBoxIrisDirect.setSelected(prep.isIrisActive());
        jCheckBoxZoomDirect.setSelected(prep.isZoomActive());
        jCheckBox3dDirect.setSelected(prep.isCvIoActive());
        jCheckBoxHpDirect.setSelected(prep.isHpActive());

        // set the label format, a missing motor is shown as unavailable
        setLabelFormat(jLabelLensFocusLeft, globalenable, prep.isFocusActive(), prep.getMotorLeft(TsxData.MotorEnum.Focus) != null);
        setLabelFormat(jLabelLensFocusRight, globalenable, prep.isFocusActive(), prep.getMotorRight(TsxData.MotorEnum.Focus) != null);
        setLabelFormat(jLabelLensIrisLeft, globalenable, prep.isIrisActive(), prep.getMotorLeft(TsxData.MotorEnum.Iris) != null);
        setLabelFormat(jLabelLensIrisRight, globalenable, prep.isIrisActive(), prep.getMotorRight(TsxData.MotorEnum.Iris) != null);
        setLabelFormat(jLabelLensZoomLeft, globalenable, prep.isZoomActive(), prep.getMotorLeft(TsxData.MotorEnum.Zoom) != null);
        setLabelFormat(jLabelLensZoomRight, globalenable, prep.isZoomActive(), prep.getMotorRight(TsxData.MotorEnum.Zoom) != null);
        // The rails pass their shared group flag. Turning isCvIoActive off therefore greys all
        // four 3D labels at once, as long as their motors exist and global control is enabled.
        setLabelFormat(jLabel3dFrontrailLeft, globalenable, prep.isCvIoActive(), prep.getMotorLeft(TsxData.MotorEnum.Front3D) != null);
        setLabelFormat(jLabel3dFrontrailRight, globalenable, prep.isCvIoActive(), prep.getMotorRight(TsxData.MotorEnum.Front3D) != null);
        setLabelFormat(jLabel3dBackrailLeft, globalenable, prep.isCvIoActive(), prep.getMotorLeft(TsxData.MotorEnum.Back3D) != null);
        setLabelFormat(jLabel3dBackrailRight, globalenable, prep.isCvIoActive(), prep.getMotorRight(TsxData.MotorEnum.Back3D) != null);
        setLabelFormat(jLabelHpFrontrailLeft, globalenable, prep.isHpActive(), prep.getMotorLeft(TsxData.MotorEnum.FrontHP) != null);
        setLabelFormat(jLabelHpFrontrailRight, globalenable, prep.isHpActive(), prep.getMotorRight(TsxData.MotorEnum.FrontHP) != null);
        setLabelFormat(jLabelHpBackrailLeft, globalenable, prep.isHpActive(), prep.getMotorLeft(TsxData.MotorEnum.BackHP) != null);
        setLabelFormat(jLabelHpBackrailRight, globalenable, prep.isHpActive(), prep.getMotorRight(TsxData.MotorEnum.BackHP) != null);
    }

    /**
     * Called by the metric or motor object on each change notification; arg is not used. The
     * refresh happens only when the panel is visible and on screen. Otherwise the notification is
     * dropped, and only a later call to updateValues, such as through onShow, brings the labels up
     * to date.
     */
    @Override
    public void update(Observable observable, Object arg) {
        // isVisible alone can be true for a panel whose ancestor is hidden; isShowing also
        // requires the panel to be in a displayed hierarchy with all ancestors visible.
        if (isVisible() && isShowing()) {
            // Notifications from any other Observable are ignored, so registering this panel with
            // another object would not trigger a refresh.
            if ((observable instanceof TsxMetricControl) || (observable instanceof TsxMotorControl)) {
                updateValues();
            }
        } else {
            return;
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JCheckBox jCheckBox3dDirect;
    /**
     * Shoot active check boxes, mirrored from the metric object's per-axis flags.
     */
    private javax.swing.JCheckBox jCheckBoxConvergenceActive;
    private javax.swing.JCheckBox jCheckBoxFocusActive;
    /**
     * Prep direct check boxes, one per motor group; the 3D and HP boxes each stand for two rails.
     */
    private javax.swing.JCheckBox jCheckBoxFocusDirect;
    private javax.swing.JCheckBox jCheckBoxHpDirect;
    private javax.swing.JCheckBox jCheckBoxInteraxialActive;
    private javax.swing.JCheckBox jCheckBoxIrisActive;
    private javax.swing.JCheckBox jCheckBoxIrisDirect;
    private javax.swing.JCheckBox jCheckBoxZoomActive;
    private javax.swing.JCheckBox jCheckBoxZoomDirect;
    /**
     * Prep value labels for each rail and side, written from the motor object's left and right
     * values and coloured per side.
     */
    private javax.swing.JLabel jLabel3dBackrailLeft;
    private javax.swing.JLabel jLabel3dBackrailRight;
    /**
     * Shoot value labels, written from the metric object's values and coloured with availability
     * always true.
     */
    private javax.swing.JLabel jLabel3dConvergenceUnit;
    private javax.swing.JLabel jLabel3dFrontrailLeft;
    private javax.swing.JLabel jLabel3dFrontrailRight;
    private javax.swing.JLabel jLabel3dInteraxialUnit;
    private javax.swing.JLabel jLabelHpBackrailLeft;
    private javax.swing.JLabel jLabelHpBackrailRight;
    private javax.swing.JLabel jLabelHpFrontrailLeft;
    private javax.swing.JLabel jLabelHpFrontrailRight;
    private javax.swing.JLabel jLabelLensFocusLeft;
    private javax.swing.JLabel jLabelLensFocusRight;
    private javax.swing.JLabel jLabelLensFocusUnit;
    private javax.swing.JLabel jLabelLensIrisLeft;
    private javax.swing.JLabel jLabelLensIrisRight;
    private javax.swing.JLabel jLabelLensIrisUnit;
    private javax.swing.JLabel jLabelLensZoomLeft;
    private javax.swing.JLabel jLabelLensZoomRight;
    private javax.swing.JLabel jLabelLensZoomUnit;
    /**
     * Containers for the two titled sections and the filler panel that takes up the extra height.
     */
    private javax.swing.JPanel jPanelPrep;
    private javax.swing.JPanel jPanelShoot;
    private javax.swing.JPanel jPanelSpace;
    // End of variables declaration//GEN-END:variables
}
