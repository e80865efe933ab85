/*
 * Shows two motor rails, one per eye, for a chosen lens axis; the user records two tweak points, A
 * and B, from their positions and can drive the rails back to either point. Each rail value change
 * is sent to the motor through the TsxInfoCollection once one is set. Direction watchers on the
 * rails feed updateComponents, which enables the Set, Go and Delete buttons by fixed rules: A
 * before B, B deleted before A, and points set only while the rail directions are consistent.
 * Going to a point first jumps to an offset start on the approach side, then a timer moves the
 * rails to the exact point one second later. Window-wide hot keys and rail step events act through
 * the same buttons and step sizes.
 */
package tsx.luts;

import com.j3d.generics.utils.Utils;
import com.j3d.gui.components.RailControl;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.TsxData.MotorEnum;
import tsx.calibration.TsxData.MotorTypeEnum;
import tsx.control.TsxInfoCollection;
import tsx.gui.components.RailDirection;
import tsx.gui.components.RailDirectionWatcher;

public class LensMatchTweakPanel2  extends JPanel
{
    /**
     * Creates new form LensMatchTweakPanel2
     */
    public LensMatchTweakPanel2()
    {
        // The order matters: initComponents creates the rails and buttons that initObjects
        // attaches watchers to. updateComponents reads both the buttons and the direction objects,
        // so it must run last.
        initComponents();
        initObjects();
        createKeyBindings();
        updateComponents();
    }
    
    /**
     * Builds a direction and a watcher for each rail. Both watchers share dirListener, so a
     * direction change on either rail refreshes the buttons. stepListener is added next to the
     * railChanged listener from initComponents, so each rail event reaches both listeners.
     */
    public final void initObjects()
    {
        leftDir = new RailDirection();
        rightDir = new RailDirection();
        leftWatcher = new RailDirectionWatcher(leftDir, leftRail);
        rightWatcher = new RailDirectionWatcher(rightDir, rightRail);
        
        leftWatcher.addPropertyChangeListener(dirListener);
        rightWatcher.addPropertyChangeListener(dirListener);
        
        leftRail.addPropertyChangeListener(stepListener);
        rightRail.addPropertyChangeListener(stepListener);
    }
    
    /**
     * lensAxis selects which motor railChanged writes to; changing it neither moves the rails nor
     * resends their current values.
     */
    public final void setLensAxis(MotorEnum lensAxis)
    {
        this.lensAxis = lensAxis;
    }
    
    /**
     * The watchers are reset only after both rails hold their new values, so the reset happens
     * with the rails already at the given positions.
     */
    public void setPosition(int left, int right)
    {
        leftRail.setValue(left);
        rightRail.setValue(right);
        leftWatcher.reset();
        rightWatcher.reset();
    }
    
    public MotorEnum getLensAxis()
    {
        return lensAxis;
    }
    
    public TsxInfoCollection getTsxInfo()
    {
        return tsxInfo;
    }
    
    /**
     * Only stores the reference, and returns early when the same object is passed again. Until a
     * non-null collection is set, railChanged sends nothing to the motor.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo)
    {
        //  nothing to do
        if (this.tsxInfo == tsxInfo)
            return;
        
        this.tsxInfo = tsxInfo;
    }
    
    /**
     * Replaces point A and resets point B to a newly constructed point, so any previous B is
     * dropped.
     */
    public void setTweak(LensMatchTweakPoint pointA)
    {
        setTweak(pointA, new LensMatchTweakPoint());
    }
    
    /**
     * Null arguments are swapped for newly constructed points, which keeps pointA and pointB
     * non-null for updateComponents and the button handlers. Non-null points are kept by
     * reference, so the Set and Delete buttons later change the caller's objects in place.
     */
    public void setTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB)
    {
        this.pointA = (pointA == null ? new LensMatchTweakPoint():pointA);
        this.pointB = (pointB == null ? new LensMatchTweakPoint():pointB);
        updateComponents();
    }
    
    public LensMatchTweakPoint getPointA()
    {
        return pointA;
    }
    
    public LensMatchTweakPoint getPointB()
    {
        return pointB;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        pointsPanel = new javax.swing.JPanel();
        pointALabel = new javax.swing.JLabel();
        setPointABtn = new javax.swing.JButton();
        goPointABtn = new javax.swing.JButton();
        pointAText = new javax.swing.JTextField();
        delPointABtn = new javax.swing.JButton();
        pointBLabel = new javax.swing.JLabel();
        setPointBBtn = new javax.swing.JButton();
        goPointBBtn = new javax.swing.JButton();
        pointBText = new javax.swing.JTextField();
        delPointBBtn = new javax.swing.JButton();
        sliderPanel = new javax.swing.JPanel();
        leftRail = new com.j3d.gui.components.RailControl();
        rightRail = new com.j3d.gui.components.RailControl();
        pointALabel1 = new javax.swing.JLabel();
        pointBLabel1 = new javax.swing.JLabel();
        tweakModePanel = new javax.swing.JPanel();
        tweakModeBox = new javax.swing.JComboBox<>();
        tweakModeLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        pointsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Tweak Points"));
        pointsPanel.setLayout(new java.awt.GridBagLayout());

        pointALabel.setText("Point A");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointALabel, gridBagConstraints);

        setPointABtn.setText("Set");
        setPointABtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setPointABtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(setPointABtn, gridBagConstraints);

        goPointABtn.setText("Go");
        // Go and Delete start disabled here; updateComponents at the end of the constructor sets
        // their actual state from the points.
        goPointABtn.setEnabled(false);
        goPointABtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                goPointABtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(goPointABtn, gridBagConstraints);

        pointAText.setEditable(false);
        pointAText.setText("not specified");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointAText, gridBagConstraints);

        delPointABtn.setText("Delete");
        delPointABtn.setEnabled(false);
        delPointABtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                delPointABtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(delPointABtn, gridBagConstraints);

        pointBLabel.setText("Point B");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointBLabel, gridBagConstraints);

        setPointBBtn.setText("Set");
        setPointBBtn.setEnabled(false);
        setPointBBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                setPointBBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(setPointBBtn, gridBagConstraints);

        goPointBBtn.setText("Go");
        goPointBBtn.setEnabled(false);
        goPointBBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                goPointBBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(goPointBBtn, gridBagConstraints);

        pointBText.setEditable(false);
        pointBText.setText("not specified");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointBText, gridBagConstraints);

        delPointBBtn.setText("Delete");
        delPointBBtn.setEnabled(false);
        delPointBBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                delPointBBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(delPointBBtn, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(pointsPanel, gridBagConstraints);

        sliderPanel.setLayout(new java.awt.GridBagLayout());

        leftRail.setShowcolor(true);
        leftRail.setShowinfo(true);
        leftRail.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                railChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        sliderPanel.add(leftRail, gridBagConstraints);

        rightRail.setShowcolor(true);
        rightRail.setShowinfo(true);
        rightRail.addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                railChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        sliderPanel.add(rightRail, gridBagConstraints);

        pointALabel1.setText("Left Eye");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        sliderPanel.add(pointALabel1, gridBagConstraints);

        pointBLabel1.setText("Right Eye");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        sliderPanel.add(pointBLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(sliderPanel, gridBagConstraints);

        // The box is filled from getTweakModeComboModel, so it lists every tweak mode.
        tweakModeBox.setModel(getTweakModeComboModel());
        tweakModePanel.add(tweakModeBox);

        tweakModeLabel.setText("Tweak Mode");
        tweakModePanel.add(tweakModeLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(tweakModePanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void goPointABtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goPointABtnActionPerformed
        goToPoint(pointA);
    }//GEN-LAST:event_goPointABtnActionPerformed

    private void goPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_goPointBBtnActionPerformed
        goToPoint(pointB);
    }//GEN-LAST:event_goPointBBtnActionPerformed

    /**
     * This button is enabled only while A is defined and B is not, so B has always been removed
     * before A is.
     */
    private void delPointABtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_delPointABtnActionPerformed
        pointA.undefine();
        updateComponents();
    }//GEN-LAST:event_delPointABtnActionPerformed

    private void delPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_delPointBBtnActionPerformed
        pointB.undefine();
        updateComponents();
    }//GEN-LAST:event_delPointBBtnActionPerformed

    /**
     * Records both rail values and the current direction into point A; the button is enabled only
     * while the rail directions are consistent.
     */
    private void setPointABtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPointABtnActionPerformed
        pointA.define(leftRail.getValue(), rightRail.getValue(), isForward());
        updateComponents();
    }//GEN-LAST:event_setPointABtnActionPerformed

    /**
     * Same as Set A but for point B, which also needs A to be defined before its button is
     * enabled.
     */
    private void setPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPointBBtnActionPerformed
        pointB.define(leftRail.getValue(), rightRail.getValue(), isForward());
        updateComponents();
    }//GEN-LAST:event_setPointBBtnActionPerformed

    /**
     * Reacts only to valueChange events. The event source decides the eye, and any source other
     * than leftRail counts as RIGHT. The new value is cast to Integer and written to the motor for
     * the current lensAxis; while tsxInfo is null the update is dropped without notice.
     */
    private void railChanged(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_railChanged
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName()))
        {
            RailControl src = (RailControl) evt.getSource();
            MotorTypeEnum eye = (src == leftRail ? MotorTypeEnum.LEFT: MotorTypeEnum.RIGHT);
            if (tsxInfo != null)
                tsxInfo.getTsxMotor().setVal(lensAxis, eye, (Integer) evt.getNewValue());
        }
    }//GEN-LAST:event_railChanged

    //<editor-fold defaultstate="collapsed" desc="direction stuff">
    RailDirection leftDir, rightDir;
    RailDirectionWatcher leftWatcher, rightWatcher;

    /**
     * Any watcher event refreshes every button, because the Set rules depend on whether the two
     * directions are consistent.
     */
    public final PropertyChangeListener dirListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateComponents();
        }
    };

    /**
     * Reads only the left rail's direction, where 1 means forward. Points are recorded only while
     * isDirectionConsistent holds for both rails, and the stored flag decides which side goToPoint
     * approaches from.
     */
    private boolean isForward()
    {
        return leftDir.getDirection() == 1;
    }
    //</editor-fold>

    private void updateComponents()
    {
        // With consistent directions, A can be set; B also needs A defined. Go follows each
        // point's own state, and Delete A needs A defined and B undefined, so points are removed
        // in reverse order. Example: directions consistent, A defined, B not: both Set buttons, Go
        // A and Delete A are on; Go B and Delete B are off.
        boolean ap = pointA.isDefined();
        boolean bp = pointB.isDefined();
        boolean con = RailDirection.isDirectionConsistent(leftDir, rightDir);

        setPointABtn.setEnabled(con);
        setPointBBtn.setEnabled(con && ap);
        goPointABtn.setEnabled(ap);
        goPointBBtn.setEnabled(bp);
        delPointABtn.setEnabled(ap && !bp);
        delPointBBtn.setEnabled(bp);

        pointAText.setText(pointA.toString());
        pointBText.setText(pointB.toString());
    }

    /**
     * Drives the rails to a stored point in two moves, so the final approach runs in the point's
     * recorded direction: from below for a forward point and from above otherwise.
     */
    private void goToPoint(LensMatchTweakPoint p)
    {
        // The start lies 2000 counts before the target on the approach side, clipped to 0..0xFFFF.
        // For a forward point at x=1500 the start is -500, clipped to 0. For a backward point at
        // 65000 it is 67000, clipped to 65535.
        final int delta = 2000;
        final int x1 = p.getX();
        final int y1 = p.getY();
        int x0, y0;

        if (p.isForward())
        {
            x0 = Utils.clip(x1-delta, 0, 0xFFFF);
            y0 = Utils.clip(y1-delta, 0, 0xFFFF);
        }
        else
        {
            x0 = Utils.clip(x1+delta, 0, 0xFFFF);
            y0 = Utils.clip(y1+delta, 0, 0xFFFF);
        }

        // jump to the starting point
        leftRail.setValue(x0);
        rightRail.setValue(y0);
        // Rails and both Go buttons stay disabled during the wait. The goto hot keys go through
        // doClick, so neither the user nor the keys can start another move before this one ends.
        leftRail.setEnabled(false);
        rightRail.setEnabled(false);
        goPointABtn.setEnabled(false);
        goPointBBtn.setEnabled(false);

        // set final point
        TimerTask goFinal = new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer fires on its own thread, so the final move is handed to the Swing
                // event thread. x1 and y1 were copied when goToPoint started, so editing the point
                // during the wait does not change the target.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        leftRail.setValue(x1);
                        rightRail.setValue(y1);
                        leftRail.setEnabled(true);
                        rightRail.setEnabled(true);
                        // The Go buttons are restored from the points' defined state rather than
                        // both being switched back on.
                        updateComponents();
                    }
                });
            }
        };

        // The final move is scheduled 1000 ms after the jump, and each call creates its own Timer.
        new java.util.Timer().schedule(goFinal, 1000);
    }

    /**
     * Holds every LensMatchTweakMode constant in declaration order; DefaultComboBoxModel selects
     * the first one initially.
     */
    private static ComboBoxModel getTweakModeComboModel()
    {
        return new DefaultComboBoxModel<>(LensMatchTweakMode.values());
    }

    /**
     * Casts the selected item back to the enum, because the box holds only tweak mode constants.
     */
    public LensMatchTweakMode getTweakMode()
    {
        return (LensMatchTweakMode) tweakModeBox.getSelectedItem();
    }

    /**
     * Every enum constant is in the model's list, so any mode passed here can become the
     * selection.
     */
    public void setTweakMode(LensMatchTweakMode tweakMode)
    {
        tweakModeBox.setSelectedItem(tweakMode);
    }

    /**
     * The bindings use WHEN_IN_FOCUSED_WINDOW, so the keys work while any component in this
     * panel's window has focus. Ctrl-A and Alt-A share one action, which tells them apart by the
     * event's modifiers.
     */
    private void createKeyBindings()
    {
        InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        // hot-key to select rail 0, use 'ctrl' and 'alt' modifiers.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), "railSel");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK), "railSel");

        // Ctrl-I and Ctrl-D change the step size of both rails together.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK), "incStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK), "decStep");

        // Ctrl-P sets the next undefined point and Ctrl-M deletes the last defined one. With Alt,
        // Q and W go to A, and E and R go to B.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK), "addnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK), "delnode");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK), "gotoa");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK), "gotoa");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK), "gotob");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK), "gotob");

        ActionMap amap = getActionMap();
        amap.put("railSel", rail0SelectAction);

        amap.put("incStep", incStepAction);
        amap.put("decStep", decStepAction);

        amap.put("addnode", addNodeAction);
        amap.put("delnode", delNodeAction);

        amap.put("gotoa", gotoAAction);
        amap.put("gotob", gotoBAction);
    }

    /**
     * Rails can raise incStep and decStep property events. Either one changes the step of both
     * rails at once, like Ctrl-I and Ctrl-D. The actions are called with a null event, which they
     * do not read.
     */
    private PropertyChangeListener stepListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("incStep".equalsIgnoreCase(evt.getPropertyName()))
                incStepAction.actionPerformed(null);
            else if ("decStep".equalsIgnoreCase(evt.getPropertyName()))
                decStepAction.actionPerformed(null);
        }
    };

    /**
     * Step sizes move by powers of two and stay between these bounds.
     */
    private static final int MAX_STEP = 1024, MIN_STEP = 1;

    /**
     * Doubles the step only while it is at most 512, so it never passes 1024: 512 becomes 1024,
     * and 1024 stays. The int cast truncates a fractional step before doubling, and the value is
     * written back even when it is unchanged.
     */
    private static void incStep(RailControl rail)
    {
        int step = (int) rail.getStepSize();
        if (step <= (MAX_STEP>>1))
            step <<= 1;

        rail.setStepSize(step);
    }

    /**
     * Halves the step while it is at least 2, so it stops at 1. The shift rounds down, turning 3
     * into 1.
     */
    private static void decStep(RailControl rail)
    {
        int step = (int) rail.getStepSize();
        if (step >= (MIN_STEP<<1))
            step >>= 1;

        rail.setStepSize(step);
    }

    /**
     * A true argument focuses the left rail's spinner and false focuses the right one's.
     */
    private void selectRail(boolean right)
    {
        if (right)
            leftRail.setFocusToSpinner();
        else
            rightRail.setFocusToSpinner();
    }

    AbstractAction incStepAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            incStep(leftRail);
            incStep(rightRail);
        }
    };

    AbstractAction decStepAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            decStep(leftRail);
            decStep(rightRail);
        }
    };

    /**
     * Fills the first undefined point, A before B, through doClick, so the Set button's enabled
     * state still decides whether anything happens. With both points defined it does nothing.
     */
    AbstractAction addNodeAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (!pointA.isDefined())
                setPointABtn.doClick();
            else if(!pointB.isDefined())
                setPointBBtn.doClick();
        }
    };

    /**
     * Removes B before A, in line with the Delete enable rule; with neither point defined it does
     * nothing.
     */
    AbstractAction delNodeAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (pointB.isDefined())
                delPointBBtn.doClick();
            else if (pointA.isDefined())
                delPointABtn.doClick();
        }
    };

    /**
     * Ctrl-A focuses the left rail and Alt-A the right one, by testing the Ctrl bit in the
     * modifiers of the event the key binding delivers.
     */
    AbstractAction rail0SelectAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            int mods = e.getModifiers();
            selectRail((mods & ActionEvent.CTRL_MASK) != 0);
        }
    };

    /**
     * Goes through doClick, so the hot key has no effect while Go A is disabled, including during
     * a running goToPoint.
     */
    AbstractAction gotoAAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            goPointABtn.doClick();
        }
    };

    /**
     * Like gotoAAction, this is gated by the enabled state of the Go B button.
     */
    AbstractAction gotoBAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            goPointBBtn.doClick();
        }
    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton delPointABtn;
    private javax.swing.JButton delPointBBtn;
    private javax.swing.JButton goPointABtn;
    private javax.swing.JButton goPointBBtn;
    private com.j3d.gui.components.RailControl leftRail;
    private javax.swing.JLabel pointALabel;
    private javax.swing.JLabel pointALabel1;
    private javax.swing.JTextField pointAText;
    private javax.swing.JLabel pointBLabel;
    private javax.swing.JLabel pointBLabel1;
    private javax.swing.JTextField pointBText;
    private javax.swing.JPanel pointsPanel;
    private com.j3d.gui.components.RailControl rightRail;
    private javax.swing.JButton setPointABtn;
    private javax.swing.JButton setPointBBtn;
    private javax.swing.JPanel sliderPanel;
    private javax.swing.JComboBox tweakModeBox;
    private javax.swing.JLabel tweakModeLabel;
    private javax.swing.JPanel tweakModePanel;
    // End of variables declaration//GEN-END:variables

    private TsxInfoCollection tsxInfo;
    /**
     * Both points start as newly constructed objects, and setTweak keeps them non-null;
     * updateComponents and the handlers dereference them without checks.
     */
    private LensMatchTweakPoint pointA = new LensMatchTweakPoint();
    private LensMatchTweakPoint pointB = new LensMatchTweakPoint();
    /**
     * Focus is the axis railChanged writes to until setLensAxis is called.
     */
    private MotorEnum lensAxis = MotorEnum.Focus;
}
