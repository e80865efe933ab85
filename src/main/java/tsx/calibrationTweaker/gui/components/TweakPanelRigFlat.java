/*
 * Builds a Swing panel with a left "Min" column and a right "Max" column, each holding a Front and
 * a Back RailControl, plus a centre panel that holds only a text label. The constructor lays out
 * the widgets, registers the four controls in the inherited ctrls map by side and row index, and
 * then applies the rig flatness data. Focus handlers highlight the focused control's wrapper
 * panel, make its column the active side and record which control in that column has focus. Bulk
 * actions (update, revert, clear, to default) pass one Action value over both column panels, west
 * first. Enabling and disabling reach the labels and controls through wrapper panels that forward
 * setEnabled to their children.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import tsx.calibrationTweaker.data.connection.RigFlatnessInfo;

/**
 * Panel showing rig flatness data & manual tweaking gadgets.
 */
public class TweakPanelRigFlat extends TweakPanel<RigFlatnessInfo> {

    /**
     * creates panel without data
     */
    public TweakPanelRigFlat() {
        // A null connInfo means applyConnInfoLocal keeps the "Min"/"Max" header texts, loads no
        // values and only calls enableGui.
        this(null);
    }
    /**
     * Creates the panel.
     *
     * @param connInfo rig flatness data shown by the panel, may be null
     */
    public TweakPanelRigFlat(RigFlatnessInfo connInfo) {
        // The order matters: initCtrls reads the RailControl fields, which stay null until
        // initComponents has created them, and applyConnInfoLocal writes to header labels and
        // walks panels that must already exist.
        super(connInfo);
        initComponents();
        initCtrls();
        applyConnInfoLocal();
    }

    /**
     * Highlights the parent of the focused control.
     */
    private void switchFocusGained(java.awt.event.FocusEvent evt) {
        // The event source is a RailControl, and each one is added directly to its own wrapper
        // panel, so the parent is that wrapper. For example, focus on leftBackRailControl
        // recolours leftBackPanel, not the whole west column.
        final Component parent = ((Component) evt.getSource()).getParent();
        parent.setBackground(new Color(0, 153, 153));
    }

    /**
     * Index 0 is the Front control and index 1 the Back control in each column, the same order as
     * the grid rows (gridy 0 and 1) in initComponents, so an index taken from ctrls names the same
     * row on either side.
     */
    @Override
    protected final void initCtrls() {
        final Map<Integer, RailControl> left = new HashMap<>();
        left.put(0, leftFrontRailControl);
        left.put(1, leftBackRailControl);
        final Map<Integer, RailControl> right = new HashMap<>();
        right.put(0, rightFrontRailControl);
        right.put(1, rightBackRailControl);
        ctrls.put(Side.Left, left);
        ctrls.put(Side.Right, right);
    }

    @Override
    protected String createStatusMsgPanelPart() {
        final String s = "";
        if (connInfo != null) {
        }
        return s;
    }

    /**
     * {@inheritDoc }
     * <pre>
     * if (connInfo==null || connInfo.getRigInfo()==null) return;
     * </pre>
     */
    @Override
    protected final void updateValues() {
        // Loading is skipped both when no data is set and when the data has no rig info, so the
        // controls keep their current values.
        if (connInfo == null || connInfo.getRigInfo() == null) {
            return;
        }
        // updatingValues is true only while both columns are refreshed with Action.Update and is
        // set back to false after the east column is done.
        updatingValues = true;
        updateValues(westCtrlsPanel, Action.Update);
        updateValues(eastCtrlsPanel, Action.Update);
        updatingValues = false;
    }

    @Override
    protected final void applyConnInfoLocal() {
        if (connInfo != null) {
            // connInfo.getType() supplies the header texts in place of the default "Min" and
            // "Max", the min end on the left and the max end on the right.
            leftHeaderLabel.setText(connInfo.getType().getMinEnd());
            rightHeaderLabel.setText(connInfo.getType().getMaxEnd());
            updateValues();
        }
        // Runs whether or not connInfo is null, so a panel built without data still gets its
        // enabled state applied.
        enableGui();
    }

    @Override
    protected synchronized void enableGuiLocal() {
        leftHeaderLabel.setEnabled(enable);
        rightHeaderLabel.setEnabled(enable);
        // The children here are the two wrapper panels; their overridden setEnabled passes the
        // flag on to their label and RailControl, so this loop is what enables or disables the
        // controls themselves.
        for (final Component c : westCtrlsPanel.getComponents()) {
            c.setEnabled(enable);
        }
        for (final Component c : eastCtrlsPanel.getComponents()) {
            c.setEnabled(enable);
        }
        // centerPanel is a plain JPanel; JComponent.setEnabled does not cascade, so jLabel1 inside
        // it keeps its own enabled state.
        centerPanel.setEnabled(enable);
        // When enabled, selectSide draws the Selected border on the active header. When disabled,
        // both headers get the Empty border so neither column looks selected.
        if (enable) {
            selectSide();
        } else {
            leftHeaderLabel.setBorder(Empty);
            rightHeaderLabel.setBorder(Empty);
        }
    }

    @Override
    public void revertValues() {
        // revertValues, clearValues and currentValuesToDefault follow the same pattern: one Action
        // applied to the west column's controls, then the east column's, and they touch no header
        // label or border.
        updateValues(westCtrlsPanel, Action.Revert);
        updateValues(eastCtrlsPanel, Action.Revert);
    }

    @Override
    public void clearValues() {
        updateValues(westCtrlsPanel, Action.Clear);
        updateValues(eastCtrlsPanel, Action.Clear);
    }

    @Override
    public void currentValuesToDefault() {
        updateValues(westCtrlsPanel, Action.ToDefault);
        updateValues(eastCtrlsPanel, Action.ToDefault);
    }

    @Override
    public void selectSide() {
        // Any value other than Side.Left, including a null selectedSide, marks the right header as
        // selected.
        if (selectedSide == Side.Left) {
            leftHeaderLabel.setBorder(Selected);
            rightHeaderLabel.setBorder(Empty);
        } else {
            leftHeaderLabel.setBorder(Empty);
            rightHeaderLabel.setBorder(Selected);
        }
    }

    @Override
    public void quit() {
        super.quit();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
 // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        westPanel = new JPanel();
        leftHeaderLabel = new JLabel();
        westCtrlsPanel = new JPanel();
        // This anonymous subclass, and the three like it below, forward setEnabled to every child
        // without calling super, so the wrapper's label and RailControl change state while the
        // wrapper panel's own enabled flag is left as it was.
        leftFrontPanel = new JPanel() {

            public void setEnabled(boolean enabled) {
                for (final Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftFrontLabel = new JLabel();
        leftFrontRailControl = new com.j3d.gui.components.RailControl();
        leftBackPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for (final Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        leftBackLabel = new JLabel();
        leftBackRailControl = new com.j3d.gui.components.RailControl();
        eastPanel = new JPanel();
        rightHeaderLabel = new JLabel();
        eastCtrlsPanel = new JPanel();
        rightFrontPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for (final Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightFrontLabel = new JLabel();
        rightFrontRailControl = new com.j3d.gui.components.RailControl();
        rightBackPanel = new JPanel() {
            public void setEnabled(boolean enabled) {
                for (final Component c : getComponents()) {
                    c.setEnabled(enabled);
                }
            }
        };
        rightBackLabel = new JLabel();
        rightBackRailControl = new com.j3d.gui.components.RailControl();
        centerPanel = new JPanel();
        jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        westPanel.setLayout(new BorderLayout());

        // The derived font adds bold to the current style and grows the size by one point, e.g. a
        // 12pt plain font becomes 13pt bold.
        leftHeaderLabel.setFont(leftHeaderLabel.getFont().deriveFont(leftHeaderLabel.getFont().getStyle() | java.awt.Font.BOLD, leftHeaderLabel.getFont().getSize() + 1));
        leftHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftHeaderLabel.setText("Min");
        leftHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        leftHeaderLabel.setOpaque(true);
        // The 67x15 preferred size matches the Front/Back labels below, so the header is sized
        // like the row labels under it.
        leftHeaderLabel.setPreferredSize(new Dimension(67, 15));
        westPanel.add(leftHeaderLabel, BorderLayout.NORTH);

        westCtrlsPanel.setLayout(new java.awt.GridBagLayout());

        leftFrontPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftFrontPanel.setLayout(new java.awt.BorderLayout());

        leftFrontLabel.setBackground(new java.awt.Color(204, 204, 204));
        leftFrontLabel.setFont(leftFrontLabel.getFont().deriveFont(leftFrontLabel.getFont().getStyle() | java.awt.Font.BOLD));
        leftFrontLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftFrontLabel.setText("Front");
        leftFrontLabel.setMinimumSize(new Dimension(67, 15));
        leftFrontLabel.setOpaque(true);
        leftFrontLabel.setPreferredSize(new Dimension(67, 15));
        leftFrontPanel.add(leftFrontLabel, java.awt.BorderLayout.NORTH);

        // All four RailControls get the same min and max and hide their slider, so the only
        // difference between them is their column and row.
        leftFrontRailControl.setMax(32768);
        leftFrontRailControl.setMin(-32768);
        leftFrontRailControl.setName(" "); // NOI18N
        leftFrontRailControl.setShowslider(false);
        // Focus gain on a left control goes to the left handler; focus loss goes to
        // spinnerFocusLost, which all four controls share.
        leftFrontRailControl.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftFrontPanel.add(leftFrontRailControl, java.awt.BorderLayout.CENTER);

        // gridx and gridy are left at their default RELATIVE here, which puts the front panel in
        // the first cell; the 15-pixel bottom inset leaves a gap between the Front and Back rows.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftFrontPanel, gridBagConstraints);

        leftBackPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        leftBackPanel.setLayout(new java.awt.BorderLayout());

        leftBackLabel.setBackground(new java.awt.Color(204, 204, 204));
        leftBackLabel.setFont(leftBackLabel.getFont().deriveFont(leftBackLabel.getFont().getStyle() | java.awt.Font.BOLD));
        leftBackLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftBackLabel.setText("Back");
        leftBackLabel.setMinimumSize(new Dimension(67, 15));
        leftBackLabel.setOpaque(true);
        leftBackLabel.setPreferredSize(new Dimension(67, 15));
        leftBackPanel.add(leftBackLabel, java.awt.BorderLayout.NORTH);

        leftBackRailControl.setMax(32768);
        leftBackRailControl.setMin(-32768);
        leftBackRailControl.setName(" "); // NOI18N
        leftBackRailControl.setShowslider(false);
        leftBackRailControl.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                leftSpinnersFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        leftBackPanel.add(leftBackRailControl, java.awt.BorderLayout.CENTER);

        // A fresh constraints object starts from defaults, so nothing set for the previous cell
        // carries over; the Back panel is placed explicitly in row 1 under the Front panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        westCtrlsPanel.add(leftBackPanel, gridBagConstraints);

        westPanel.add(westCtrlsPanel, BorderLayout.CENTER);

        add(westPanel, BorderLayout.WEST);

        eastPanel.setLayout(new BorderLayout());

        rightHeaderLabel.setFont(rightHeaderLabel.getFont().deriveFont(rightHeaderLabel.getFont().getStyle() | java.awt.Font.BOLD, rightHeaderLabel.getFont().getSize() + 1));
        rightHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightHeaderLabel.setText("Max");
        rightHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        rightHeaderLabel.setOpaque(true);
        rightHeaderLabel.setPreferredSize(new Dimension(67, 15));
        eastPanel.add(rightHeaderLabel, BorderLayout.NORTH);

        eastCtrlsPanel.setLayout(new java.awt.GridBagLayout());

        rightFrontPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightFrontPanel.setLayout(new java.awt.BorderLayout());

        rightFrontLabel.setBackground(new java.awt.Color(204, 204, 204));
        rightFrontLabel.setFont(rightFrontLabel.getFont().deriveFont(rightFrontLabel.getFont().getStyle() | java.awt.Font.BOLD));
        rightFrontLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightFrontLabel.setText("Front");
        rightFrontLabel.setMinimumSize(new Dimension(67, 15));
        rightFrontLabel.setOpaque(true);
        rightFrontLabel.setPreferredSize(new Dimension(67, 15));
        rightFrontPanel.add(rightFrontLabel, java.awt.BorderLayout.NORTH);

        rightFrontRailControl.setMax(32768);
        rightFrontRailControl.setMin(-32768);
        rightFrontRailControl.setName(" "); // NOI18N
        rightFrontRailControl.setShowslider(false);
        rightFrontRailControl.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightFrontPanel.add(rightFrontRailControl, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // The east column sets gridx and gridy to 0 explicitly, which gives the same grid as the
        // west column's default placement for its front panel.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(rightFrontPanel, gridBagConstraints);

        rightBackPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        rightBackPanel.setLayout(new java.awt.BorderLayout());

        rightBackLabel.setBackground(new java.awt.Color(204, 204, 204));
        rightBackLabel.setFont(rightBackLabel.getFont().deriveFont(rightBackLabel.getFont().getStyle() | java.awt.Font.BOLD));
        rightBackLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightBackLabel.setText("Back");
        rightBackLabel.setMinimumSize(new Dimension(67, 15));
        rightBackLabel.setOpaque(true);
        rightBackLabel.setPreferredSize(new Dimension(67, 15));
        rightBackPanel.add(rightBackLabel, java.awt.BorderLayout.NORTH);

        rightBackRailControl.setMax(32768);
        rightBackRailControl.setMin(-32768);
        rightBackRailControl.setName(" "); // NOI18N
        rightBackRailControl.setShowslider(false);
        rightBackRailControl.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                rightSpinnersFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                spinnerFocusLost(evt);
            }
        });
        rightBackPanel.add(rightBackRailControl, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        eastCtrlsPanel.add(rightBackPanel, gridBagConstraints);

        eastPanel.add(eastCtrlsPanel, BorderLayout.CENTER);

        add(eastPanel, BorderLayout.EAST);

        // The lowered bevel marks out the centre area between the two columns; BorderLayout.CENTER
        // gives it whatever width the west and east columns leave.
        centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        centerPanel.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("todo: add graph here");
        centerPanel.add(jLabel1, BorderLayout.CENTER);

        add(centerPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void spinnerFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_spinnerFocusLost
        // Gives the wrapper panel the background of the column panel that holds it, undoing the
        // highlight from switchFocusGained. The colour is copied at the moment focus is lost, so a
        // later change to the column's background is not followed.
        final Component parent = ((Component) evt.getSource()).getParent();
        parent.setBackground(parent.getParent().getBackground());
    }//GEN-LAST:event_spinnerFocusLost

    /**
     * Highlights first, then makes Left the active side, then records the control's index. The
     * cast to RailControl holds because this handler is attached only to leftFrontRailControl and
     * leftBackRailControl.
     */
    private void leftSpinnersFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_leftSpinnersFocusGained
        switchFocusGained(evt);
        switchCtrlsSide(Side.Left);
        updateCurrentCtrlIndex(Side.Left, (RailControl) evt.getSource());
    }//GEN-LAST:event_leftSpinnersFocusGained

    /**
     * Mirrors the left handler for the two right-column controls, which are the only components
     * this handler is attached to.
     */
    private void rightSpinnersFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_rightSpinnersFocusGained
        switchFocusGained(evt);
        switchCtrlsSide(Side.Right);
        updateCurrentCtrlIndex(Side.Right, (RailControl) evt.getSource());
    }//GEN-LAST:event_rightSpinnersFocusGained


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel centerPanel;
    /**
     * eastCtrlsPanel and westCtrlsPanel are the two containers that the bulk value actions and
     * enableGuiLocal walk; each holds exactly two wrapper panels.
     */
    private JPanel eastCtrlsPanel;
    private JPanel eastPanel;
    private JLabel jLabel1;
    private JLabel leftBackLabel;
    private JPanel leftBackPanel;
    /**
     * The four RailControl fields are the only entries initCtrls places in ctrls: leftFront and
     * rightFront at index 0, leftBack and rightBack at index 1.
     */
    private com.j3d.gui.components.RailControl leftBackRailControl;
    private JLabel leftFrontLabel;
    private JPanel leftFrontPanel;
    private com.j3d.gui.components.RailControl leftFrontRailControl;
    /**
     * leftHeaderLabel and rightHeaderLabel show the side names and carry the Selected or Empty
     * border that marks the active side.
     */
    private JLabel leftHeaderLabel;
    private JLabel rightBackLabel;
    private JPanel rightBackPanel;
    private com.j3d.gui.components.RailControl rightBackRailControl;
    private JLabel rightFrontLabel;
    private JPanel rightFrontPanel;
    private com.j3d.gui.components.RailControl rightFrontRailControl;
    private JLabel rightHeaderLabel;
    private JPanel westCtrlsPanel;
    private JPanel westPanel;
    // End of variables declaration//GEN-END:variables
}
