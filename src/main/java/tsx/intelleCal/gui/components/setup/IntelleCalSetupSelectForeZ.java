/*
 * Abstract Swing base for a setup step that selects the foreground at a zoom end, shown as a
 * toggle button in a bordered component. init() puts a listener on that toggle, and the listener
 * calls the subclass hook doBorderBtnStateChange only when the button has just become selected and
 * setByUser is true. Subclasses clear setByUser while they select the button from code, so a
 * selection made by the program is not treated as a user choice. applyState turns the step state
 * into an icon and a border color, while enableComponent and applyDisconnect deselect the toggle.
 * initComponents builds a matching panel, scroll pane, apply button and disconnect label for each
 * eye.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Ticon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;

/**
 * Implements GUI elements for defining ROI for viewer.
 * Is just used as super type as both Min and Max ROI definition have the same GUI elements
 */
public abstract class IntelleCalSetupSelectForeZ extends IntelleCalComponent {

    // shorthand for setup step state
    protected static final String SetupStepSelected = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalState.key();

    /**
     * Creates new form
     */
    public IntelleCalSetupSelectForeZ() {
        // Passes no button group and no setup step, and the title keeps the "???" zoom
        // placeholder; unlike the other constructor it calls init() itself.
        super(IntelleCalComponentMode.ToggleButton, null, "Select foreground @ ??? Zoom", null);
        initComponents();
        init();
    }//end constructor

    /**
     * This constructor does not call init(), so the toggle listener and the starting icon exist
     * only after a subclass calls init() once its own setup is done.
     */
    public IntelleCalSetupSelectForeZ(ButtonGroup btnGrp, String title, IntelleCalSetupGroupSteps setupStep) {
        super(IntelleCalComponentMode.ToggleButton, btnGrp, title, setupStep);
        initComponents();
        // Fixes the initial size at 400 by 300 pixels, which a parent layout may later override.
        setSize(new Dimension(400, 300));
    }//end constructor

    /**
     * Final so that subclasses cannot change how the toggle is wired; when getBorderBtn() returns
     * null nothing is installed and the icon is not set.
     */
    protected final void init() {
        final AbstractButton tglBtn = getBorderBtn();
        if (tglBtn != null) {
            // we only use toggle state
            tglBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Clicks that deselect the toggle are ignored, so unchecking a step sends
                    // nothing; the setByUser check lets code-driven selection changes pass without
                    // calling the hook.
                    if (setByUser.get() && tglBtn.isSelected()) {
                        doBorderBtnStateChange();
                        if (cmdPortDeviceInfo == null)
                        {
                            return;
                        }
                    }
                }
            });
            // use minus as done role on disabled toggle button
            tglBtn.setIcon(Ticon.Minus.getIcon());
        }
    }

    /**
     * Called from the toggle listener once a user selects the step; subclasses send a Set command
     * naming their own state here.
     */
    protected abstract void doBorderBtnStateChange();

    // -------------------------------------------------------------------------
    // --------------------- from superclass -----------------------------------
    // -------------------------------------------------------------------------
    @Override
    protected List<String> getKnownCmdKeys() {
        // Returns a new empty list each call (the braces make an anonymous ArrayList subclass), so
        // this component declares no command keys of its own.
        return (new ArrayList<String>() {
        });
    }

    @Override
    protected void addWatchesToHandler() {
    }

    @Override
    protected void addTriggersToHandler() {
    }

    @Override
    protected void removeWatchesFromHandler() {
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
    }

    @Override
    public final void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
        // Repeating the current state returns at once and leaves the icon and border alone; a null
        // state throws a NullPointerException from equals.
        if (state.equals(setupStepState)) {
            return;
        }
        // The new state is stored before the button check, so it is recorded even when no border
        // button exists.
        setupStepState = state;
        if (getBorderBtn() == null) {
            return;
        }
        ImageIcon icon = null;
        // Every case keeps the default border color except DoneExpert, which turns it yellow.
        Color col = defaultBorderColor;
        switch (setupStepState) {
            case Done:
                icon = Ticon.Ok.getIcon();
                break;
            case Todo:
                icon = Ticon.Minus.getIcon();
                break;
            case DoneExpert:
                icon = Ticon.Ok.getIcon();
                col = Color.YELLOW;
                break;
            case DoneUser:
                icon = Ticon.Minus.getIcon();
                break;
            // Calibrating only resets the border to the default color, and it keeps the current
            // icon without calling repaint.
            case Calibrating:
                getBorder().setBorderColor(col);
                return;

            // Any other state falls through with icon still null, so the block below removes the
            // button icon and resets the border.
            default:
                break;
        }
        {
            getBorderBtn().setIcon(icon);
            getBorder().setBorderColor(col);
            repaint();
        }
    }

    // -------------------------------------------------------------------------
    // -------------------------------------------------------------------------
    // - Slots (like GUI elements become enabled/disabled according to state)  -
    // -------------------------------------------------------------------------
    @Override
    public void enableComponent(boolean enable) {
        // Disabling deselects the toggle and calls enableInnerComps(false) before the button is
        // disabled. Enabling only re-enables the button and leaves its selection as it was.
        if (getBorderBtn() != null) {
            if (!enable) {
                getBorderBtn().setSelected(false);
                enableInnerComps(false);
            }
            getBorderBtn().setEnabled(enable);
        }
    }

    @Override
    public void applyDisconnect() {
        // Clears every button in the shared group, not just this one; with no group, a disconnect
        // changes nothing here.
        if (btnGrp != null) {
            btnGrp.clearSelection();
        }
    }

    // -------------------------------------------------------------------------
    // --------------------- from interfaces -----------------------------------
    // -------------------------------------------------------------------------
    @Override
    public void quit() {
        // Adds no cleanup of its own; all teardown happens in the superclass.
        super.quit(); // done by superclass !
    }

    /**
     * Subclasses forward their property events here, so no property change has any effect on these
     * components.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // event not known or not processed, so ignore it
    }

    /**
     * Expert mode has no effect on this component.
     */
    @Override
    public final void applyExpertMode() {
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds one column per eye: eye label in row 0, scroll pane and disconnect label sharing
        // row 1, apply button in row 2. The right-eye cells span two grid columns and the left-eye
        // cells span one.
        rightBackPanel = new javax.swing.JPanel();
        rightScrollPane = new javax.swing.JScrollPane();
        rightPanel = new javax.swing.JPanel();
        applyRightRoiBtn = new javax.swing.JButton();
        rightDisconnLabel = new javax.swing.JLabel();
        rightEyeLabel = new javax.swing.JLabel();
        leftBackPanel = new javax.swing.JPanel();
        leftScrollPane = new javax.swing.JScrollPane();
        leftPanel = new javax.swing.JPanel();
        applyLeftRoiBtn = new javax.swing.JButton();
        leftDisconnLabel = new javax.swing.JLabel();
        leftEyeLabel = new javax.swing.JLabel();

        // The 470 by 320 back panel leaves room around the 450 by 260 inner panel for the label
        // and button rows.
        rightBackPanel.setPreferredSize(new java.awt.Dimension(470, 320));
        rightBackPanel.setLayout(new java.awt.GridBagLayout());

        rightScrollPane.setDoubleBuffered(true);
        rightScrollPane.setOpaque(false);

        rightPanel.setMinimumSize(new java.awt.Dimension(450, 260));
        rightPanel.setOpaque(false);
        rightPanel.setPreferredSize(new java.awt.Dimension(450, 260));
        rightPanel.setLayout(new java.awt.BorderLayout());
        // The inner panel becomes the scroll pane's view, so content wider or taller than the
        // viewport can be scrolled.
        rightScrollPane.setViewportView(rightPanel);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        rightBackPanel.add(rightScrollPane, gridBagConstraints);

        applyRightRoiBtn.setText("Apply current selection to right eye");
        applyRightRoiBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        applyRightRoiBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyRightRoiBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        rightBackPanel.add(applyRightRoiBtn, gridBagConstraints);

        // The disconnect label starts disabled and sits in the same row-1 cell as the scroll pane.
        rightDisconnLabel.setText("Lost Connection to server...");
        rightDisconnLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        rightBackPanel.add(rightDisconnLabel, gridBagConstraints);

        // Derives a bold font one point smaller than the label's current font, keeping any style
        // it already has.
        rightEyeLabel.setFont(rightEyeLabel.getFont().deriveFont(rightEyeLabel.getFont().getStyle() | java.awt.Font.BOLD, rightEyeLabel.getFont().getSize()-1));
        rightEyeLabel.setText("Right eye");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        rightBackPanel.add(rightEyeLabel, gridBagConstraints);

        leftBackPanel.setOpaque(false);
        leftBackPanel.setPreferredSize(new java.awt.Dimension(470, 320));
        leftBackPanel.setRequestFocusEnabled(false);
        leftBackPanel.setLayout(new java.awt.GridBagLayout());

        leftScrollPane.setDoubleBuffered(true);
        leftScrollPane.setOpaque(false);
        // Only the left scroll pane gets a preferred size, 452 by 262, which is 2 pixels larger
        // than its panel in each direction.
        leftScrollPane.setPreferredSize(new java.awt.Dimension(452, 262));

        leftPanel.setMinimumSize(new java.awt.Dimension(450, 260));
        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new java.awt.Dimension(450, 260));
        leftPanel.setLayout(new java.awt.BorderLayout());
        leftScrollPane.setViewportView(leftPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        leftBackPanel.add(leftScrollPane, gridBagConstraints);

        applyLeftRoiBtn.setText("Apply current selection to left eye");
        applyLeftRoiBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
        applyLeftRoiBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyLeftRoiBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        leftBackPanel.add(applyLeftRoiBtn, gridBagConstraints);

        leftDisconnLabel.setText("Lost Connection to server...");
        leftDisconnLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        leftBackPanel.add(leftDisconnLabel, gridBagConstraints);

        leftEyeLabel.setFont(leftEyeLabel.getFont().deriveFont(leftEyeLabel.getFont().getStyle() | java.awt.Font.BOLD, leftEyeLabel.getFont().getSize()-1));
        leftEyeLabel.setText("Left eye");
        // Unlike the right-eye label, the left-eye label starts disabled and shows greyed.
        leftEyeLabel.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        leftBackPanel.add(leftEyeLabel, gridBagConstraints);

        // Leaves the component transparent so that the parent's background shows through.
        setOpaque(false);
    }// </editor-fold>//GEN-END:initComponents

/**
 * Wired to the right apply button in initComponents, it returns at once when cmdPortDeviceInfo is
 * null.
 */
private void applyRightRoiBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyRightRoiBtnActionPerformed
    if (cmdPortDeviceInfo == null) {
        return;
    }
}//GEN-LAST:event_applyRightRoiBtnActionPerformed

/**
 * Wired to the left apply button, with the same null check on cmdPortDeviceInfo.
 */
private void applyLeftRoiBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyLeftRoiBtnActionPerformed
    if (cmdPortDeviceInfo == null) {
        return;
    }
}//GEN-LAST:event_applyLeftRoiBtnActionPerformed

private void applyRightRoiBtnActionPerformed2(ActionEvent evt) {
    if (cmdPortDeviceInfo == null) {
        return;
    }
}

private void applyLeftRoiBtnActionPerformed2(ActionEvent evt) {
    if (cmdPortDeviceInfo == null) {
        return;
    }
}

    // <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
    private javax.swing.JButton applyLeftRoiBtn;
    /**
     * Every widget below is created exactly once in initComponents, one set per eye.
     */
    private javax.swing.JButton applyRightRoiBtn;
    private javax.swing.JPanel leftBackPanel;
    private javax.swing.JLabel leftDisconnLabel;
    private javax.swing.JLabel leftEyeLabel;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JScrollPane leftScrollPane;
    private javax.swing.JPanel rightBackPanel;
    private javax.swing.JLabel rightDisconnLabel;
    private javax.swing.JLabel rightEyeLabel;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JScrollPane rightScrollPane;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>
}
