/*
 * Drives the left-eye and right-eye positions of one lens motor axis through two rail controls,
 * and records up to two tweak points, A and then B, each holding both rail values and a direction
 * of travel. Each "valueChange" event from a rail goes to the motor collection, when one is set,
 * for the current axis and the matching eye. Direction watchers and the rails' own step events
 * call back into the panel, and updateComponents then works out which Set, Go and Delete buttons
 * can be used from the two points and the direction state. Go moves to an approach position first
 * and to the point itself a second later. The points and the tweak mode are loaded from, and
 * appended to, one INI section.
 */
package tsx.gui.panels;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.gui.components.RailControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tsx.calibration.LensMatchTweakMode;
import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.gui.components.RailDirection;
import tsx.gui.components.RailDirectionWatcher;

public class LensMatchTweakPanel extends JPanel
{
    // TSX slave for real actions
    private TsxInfoCollection tsxInfo;
    /**
     * This is the motor axis that both rails drive. railChanged reads it at event time, so a call
     * to setLensAxis applies from the next rail event on.
     */
    private TsxData.MotorEnum lensAxis  = TsxData.MotorEnum.Focus;
    /**
     * The tweak points are never null, because setTweak replaces null with a fresh point. The
     * panel defines and undefines these objects in place, so a caller that passed them in sees
     * every change.
     */
    private LensMatchTweakPoint pointA = new LensMatchTweakPoint();
    private LensMatchTweakPoint pointB = new LensMatchTweakPoint();

    /**
     * This holds the direction state of each rail, fed by the watchers below. isForward reads only
     * leftDir, and updateComponents checks both.
     */
    RailDirection leftDir,rightDir;
    RailDirectionWatcher leftWatcher,rightWatcher;

    public LensMatchTweakPanel()
    {
        // The order matters: initComponents creates the rails and buttons that initObjects and
        // updateComponents use, and updateComponents also needs the direction objects that
        // initObjects creates.
        initComponents();
        initObjects();
        createKeyBindings();
        updateComponents();
    }

    public final void initObjects()
    {
        leftDir = new RailDirection();
        rightDir = new RailDirection();
        leftWatcher  = new RailDirectionWatcher(leftDir,leftRail);
        rightWatcher = new RailDirectionWatcher(rightDir,rightRail);
        leftWatcher.addPropertyChangeListener(dirListener);
        rightWatcher.addPropertyChangeListener(dirListener);
        // stepListener is added to both rails, so a step event from either rail changes the step
        // size of both.
        leftRail.addPropertyChangeListener(stepListener);
        rightRail.addPropertyChangeListener(stepListener);
    }

    public final void setLensAxis(TsxData.MotorEnum lensAxis)
    {
        this.lensAxis = lensAxis;
    }

    public void setPosition(int left, int right)
    {
        // Both rails are set before the watchers are reset, so the reset comes after the jump to
        // the new values.
        leftRail.setValue(left);
        rightRail.setValue(right);
        // Reset dir
        leftWatcher.reset();
        rightWatcher.reset();
    }

    public TsxData.MotorEnum getLensAxis() {
        return lensAxis;
    }

    public TsxInfoCollection getTsxInfo()
    {
        return tsxInfo;
    }

    public void setTsxInfo(TsxInfoCollection tsxInfo)
    {
        if (this.tsxInfo == tsxInfo) return;
        this.tsxInfo = tsxInfo;
    }

    /**
     * In this one-point form, B is replaced by a fresh, undefined point, so any earlier B is
     * dropped.
     */
    public void setTweak(LensMatchTweakPoint pointA) {
        setTweak(pointA,new LensMatchTweakPoint());
    }

    public void setTweak(LensMatchTweakPoint pointA, LensMatchTweakPoint pointB) {
        // The given objects are kept by reference, not copied, and a null argument becomes a fresh
        // point.
        this.pointA = (pointA != null) ? pointA : new LensMatchTweakPoint();
        this.pointB = (pointB != null) ? pointB : new LensMatchTweakPoint();
        updateComponents();
    }

    public LensMatchTweakPoint getPointA() {
        return pointA;
    }
    
    public LensMatchTweakPoint getPointB() {
        return pointB;
    }

    /**
     * Builds a titled grid with one row per point (label, Set, Go, read-only text, Delete), a grid
     * holding the two rails beside their eye labels, and a tweak-mode combo box. The enabled flags
     * set here are only starting values, because the constructor ends with updateComponents, which
     * sets them again.
     */
    private void initComponents() {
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
        tweakModeBox = new JComboBox();
        tweakModeLabel = new javax.swing.JLabel();
        
        setLayout(new java.awt.GridBagLayout());
        
        pointsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Tweak Points"));
        pointsPanel.setLayout(new java.awt.GridBagLayout());
        
        pointALabel.setText("Point A");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        // gridx is left at RELATIVE, so each component in a row takes the next column in the order
        // it is added.
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointALabel, gridBagConstraints1);
        
        setPointABtn.setText("Set");
        setPointABtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setPointABtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(setPointABtn, gridBagConstraints1);
        
        goPointABtn.setText("Go");
        goPointABtn.setEnabled(false);
        goPointABtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goPointABtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(goPointABtn, gridBagConstraints1);
        
        pointAText.setEditable(false);
        pointAText.setText("not specified");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // weightx 1 gives the text field all the extra width of its row, and the buttons keep
        // their preferred size.
        gridBagConstraints1.weightx = 1.;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointAText, gridBagConstraints1);
        
        delPointABtn.setText("Delete");
        delPointABtn.setEnabled(false);
        delPointABtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delPointABtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(delPointABtn, gridBagConstraints1);
        
        pointBLabel.setText("Point B");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointBLabel, gridBagConstraints1);
        
        setPointBBtn.setText("Set");
        setPointBBtn.setEnabled(false);
        setPointBBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setPointBBtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(setPointBBtn, gridBagConstraints1);
        
        goPointBBtn.setText("Go");
        goPointBBtn.setEnabled(false);
        goPointBBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goPointBBtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(goPointBBtn, gridBagConstraints1);
        
        pointBText.setEditable(false);
        pointBText.setText("not specified");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(pointBText, gridBagConstraints1);
        
        delPointBBtn.setText("Delete");
        delPointBBtn.setEnabled(false);
        delPointBBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delPointBBtnActionPerformed(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        pointsPanel.add(delPointBBtn, gridBagConstraints1);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.;
        gridBagConstraints1.weighty = 1.;
        gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
        add(pointsPanel, gridBagConstraints1);
        
        sliderPanel.setLayout(new java.awt.GridBagLayout());
        
        leftRail.setShowcolor(true);
        leftRail.setShowinfo(true);
        // railChanged is registered here, while stepListener and the direction watchers are added
        // later in initObjects; all of them listen to the same rail.
        leftRail.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railChanged(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.;
        sliderPanel.add(leftRail, gridBagConstraints1);
        
        rightRail.setShowcolor(true);
        rightRail.setShowinfo(true);
        rightRail.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                railChanged(evt);
            }
        });
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.;
        sliderPanel.add(rightRail, gridBagConstraints1);
        
        pointALabel1.setText("Left Eye");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        sliderPanel.add(pointALabel1, gridBagConstraints1);
        
        pointBLabel1.setText("Right Eye");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 0, 2);
        sliderPanel.add(pointBLabel1, gridBagConstraints1);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
        add(sliderPanel, gridBagConstraints1);
        // The combo box lists the LensMatchTweakMode constants that getTweakModeComboModel
        // supplies.
        tweakModeBox.setModel(getTweakModeComboModel());
        tweakModePanel.add(tweakModeBox);
        tweakModeLabel.setText("Tweak Mode");
        tweakModePanel.add(tweakModeLabel);
        
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(tweakModePanel, gridBagConstraints1);
        
    }

    private void goPointABtnActionPerformed(java.awt.event.ActionEvent evt) {
        goToPoint(pointA);
    }

    private void goPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {
        goToPoint(pointB);
    }

    private void delPointABtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Undefining A is reachable from the button only while B is undefined, since
        // updateComponents disables Delete A whenever B is defined.
        pointA.undefine();
        updateComponents();
    }

    private void delPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {
        pointB.undefine();
        updateComponents();
    }

    private void setPointABtnActionPerformed(java.awt.event.ActionEvent evt) {
        // Takes the current left and right rail values and the direction from isForward, and
        // overwrites any earlier A; Set A stays usable while B exists, whenever the directions are
        // consistent.
        pointA.define(leftRail.getValue(),rightRail.getValue(),isForward());
        updateComponents();
    }

    private void setPointBBtnActionPerformed(java.awt.event.ActionEvent evt) {
        pointB.define(leftRail.getValue(),rightRail.getValue(),isForward());
        updateComponents();        
    }


    private void railChanged(java.beans.PropertyChangeEvent evt) {
        // Only "valueChange" events count here; other rail properties, such as the step events,
        // pass through. The eye is chosen by identity: leftRail maps to LEFT and any other source
        // to RIGHT. The new value must be an Integer or the cast throws, and with tsxInfo null
        // nothing is sent.
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName())) {
            RailControl src = (RailControl)evt.getSource();
            TsxData.MotorTypeEnum eye = (src == leftRail) ? TsxData.MotorTypeEnum.LEFT : TsxData.MotorTypeEnum.RIGHT;
            if (tsxInfo!=null) tsxInfo.getTsxMotor().setVal(lensAxis, eye, (Integer)evt.getNewValue());
        }
    }
    
    /**
     * Any direction change reported by either watcher just reruns updateComponents, which is how
     * the Set buttons follow the direction state.
     */
    public final PropertyChangeListener dirListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            updateComponents();
        }
    };

    private boolean isForward() {
        // Forward means that the left direction equals 1. The right rail's direction is not read
        // here, and the Set buttons that call this are enabled only while isDirectionConsistent
        // accepts both directions.
        return leftDir.getDirection() == 1;
    }

    /**
     * Rules: Set A needs consistent directions, and Set B also needs A defined. Each Go needs its
     * own point. Delete A is blocked while B is defined, so points are removed in the order B,
     * then A. The text fields show each point's toString, undefined points included.
     */
    private void updateComponents() {
        boolean pointADefined = pointA.isDefined();
        boolean pointBDefined = pointB.isDefined();
        boolean directionConsistent = RailDirection.isDirectionConsistent(leftDir, rightDir);
        setPointABtn.setEnabled(directionConsistent);
        setPointBBtn.setEnabled(directionConsistent && pointADefined);
        goPointABtn.setEnabled(pointADefined);
        goPointBBtn.setEnabled(pointBDefined);
        delPointABtn.setEnabled(pointADefined && !pointBDefined);
        delPointBBtn.setEnabled(pointBDefined);
        pointAText.setText(pointA.toString());
        pointBText.setText(pointB.toString());
    }

    // Moves to a start position on the approach side first, then to the point itself after a delay
    private void goToPoint(LensMatchTweakPoint p) {
        // The approach position lies delta steps before the point in its stored direction, clipped
        // to 0..65535. A forward point (500, 3000) starts from (0, 1000), and a backward point
        // (64000, 100) starts from (65535, 2100).
        final int delta = 2000;
        // x is the left-rail value and y the right-rail value, matching the order that define
        // received them in the Set handlers.
        final int x1 = p.getX();
        final int y1 = p.getY();
        int x0, y0;
        if (p.isForward()) {
            x0 = Utils.clip(x1 - delta, 0, 65535);
            y0 = Utils.clip(y1 - delta, 0, 65535);
        } else {
            x0 = Utils.clip(x1 + delta, 0, 65535);
            y0 = Utils.clip(y1 + delta, 0, 65535);
        }
        // During the wait both rails are disabled and both Go buttons are off, while the Set and
        // Delete buttons keep whatever state they had.
        leftRail.setValue(x0);
        rightRail.setValue(y0);
        leftRail.setEnabled(false);
        rightRail.setEnabled(false);
        goPointABtn.setEnabled(false);
        goPointBBtn.setEnabled(false);
        TimerTask goFinal = new TimerTask(){

            // This runs on the timer thread, so the Swing updates are passed to the event thread.
            // x1 and y1 were captured when Go was pressed, so changing p during the wait does not
            // change the target.
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        leftRail.setValue(x1);
                        rightRail.setValue(y1);
                        leftRail.setEnabled(true);
                        rightRail.setEnabled(true);
                        updateComponents();
                    }
                });
            }
        };
        // A new java.util.Timer thread waits 1000 ms and then hands the final move to the Swing
        // event thread. The Go buttons come back only through updateComponents, which applies the
        // usual point rules.
        new Timer().schedule(goFinal, 1000);
    }

    private static ComboBoxModel getTweakModeComboModel() {
        // DefaultComboBoxModel built from an array selects its first element when the array is not
        // empty, so getTweakMode has a value before any file is loaded.
        return new DefaultComboBoxModel(LensMatchTweakMode.values());
    }

    public LensMatchTweakMode getTweakMode() {
        // The selected item is cast directly, and with nothing selected this returns null.
        return (LensMatchTweakMode)tweakModeBox.getSelectedItem();
    }

    public void setTweakMode(LensMatchTweakMode tweakMode) {
        tweakModeBox.setSelectedItem(tweakMode);
    }

    
    private void createKeyBindings()
    {
        // WHEN_IN_FOCUSED_WINDOW makes these keys work whenever the window has focus, even when
        // another component holds the keyboard focus.
        InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Ctrl+A and Alt+A share one action, which tells them apart by the Ctrl bit in the event
        // modifiers.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_DOWN_MASK), "railSel");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.ALT_DOWN_MASK), "railSel");


        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I,InputEvent.CTRL_DOWN_MASK), "incStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_DOWN_MASK), "decStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P,InputEvent.CTRL_DOWN_MASK), "addnode");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M,InputEvent.CTRL_DOWN_MASK), "delnode");
        // Alt+Q and Alt+W both go to A, and Alt+E and Alt+R both go to B.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q,InputEvent.ALT_DOWN_MASK), "gotoa");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.ALT_DOWN_MASK), "gotoa");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E,InputEvent.ALT_DOWN_MASK), "gotob");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,InputEvent.ALT_DOWN_MASK), "gotob");


        ActionMap amap = getActionMap();
        amap.put("railSel",rail0SelectAction);
        amap.put("incStep", incStepAction);
        amap.put("decStep", decStepAction);
        amap.put("addnode",addNodeAction);
        amap.put("delnode",delNodeAction);
        amap.put("gotoa",gotoAAction);
        amap.put("gotob",gotoBAction);
    }

    /**
     * Turns the rails' "incStep" and "decStep" property events into the step actions, called with
     * a null event, which those actions never read.
     */
    private PropertyChangeListener stepListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if ("incStep".equalsIgnoreCase(evt.getPropertyName()))
            {
                incStepAction.actionPerformed(null);
            }
            else if ("decStep".equalsIgnoreCase(evt.getPropertyName()))
            {
                decStepAction.actionPerformed(null);
            }
        }

    };

    /**
     * Limits for the step size. A power of two within 1..1024 stays a power of two within that
     * range under incStep and decStep.
     */
    private static final int MAX_STEP = 1024;
    private static final int MIN_STEP = 1;

    /**
     * Each call doubles the rail's own step only while the step is at most 512: 512 becomes 1024,
     * 1024 stays 1024, and a step of 600 is left unchanged. The step is written back even when
     * unchanged.
     */
    private static void incStep(RailControl rail)
    {
        int step = (int) rail.getStepSize();
        if (step<=(MAX_STEP/2))
        {
            step *=2;
        }
        rail.setStepSize(step);
    }

    /**
     * Each call halves the step with integer division only while it is at least 2: 8 becomes 4, 3
     * becomes 1, and 1 stays 1.
     */
    private static void decStep(RailControl rail)
    {
        int step = (int) rail.getStepSize();
        if (step>=(2*MIN_STEP))
        {
            step /= 2;
        }
        rail.setStepSize(step);
    }


    private void selectRail(boolean right)
    {
        if (right)
        {
            leftRail.setFocusToSpinner();
        }
        else
        {
            rightRail.setFocusToSpinner();
        }
    }


    AbstractAction incStepAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            // Each rail is doubled from its own current size, so rails with different step sizes
            // stay different.
            incStep(leftRail);
            incStep(rightRail);
        }
    };


    AbstractAction decStepAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            decStep(leftRail);
            decStep(rightRail);
        }
    };

    AbstractAction addNodeAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            // doClick goes through the button, and a disabled button ignores it, so this shortcut
            // follows the same enable rules as the mouse. For example, with A defined but the
            // directions inconsistent, Set B is off and nothing happens.
            if (!pointA.isDefined()) setPointABtn.doClick();
            else if (!pointB.isDefined()) setPointBBtn.doClick();
        }
    };

    AbstractAction delNodeAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            // Removes B first and A only when B is undefined, which fits the rule that Delete A is
            // blocked while B is defined.
            if (pointB.isDefined()) delPointBBtn.doClick();
            else if (pointA.isDefined()) delPointABtn.doClick();
        }
    };



    AbstractAction rail0SelectAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            // The modifiers of the key event, not the key itself, choose the branch in selectRail.
            selectRail((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
        }
    };

    AbstractAction gotoAAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            // Because the Go buttons are disabled while a move is pending, a second Go key during
            // that wait does nothing.
            goPointABtn.doClick();
        }
    };

    AbstractAction gotoBAction = new AbstractAction() {

        public void actionPerformed(ActionEvent e) {
            goPointBBtn.doClick();
        }
    };

    /**
     * The section name, brackets included, is used as the map key both when reading and when
     * writing.
     */
    private static final String SECTION_TWEAKPOINTS = "[tweakpoints]";
    private static final String ATTRIBUTE_TWEAKPOINTA = "point_a";
    private static final String ATTRIBUTE_TWEAKPOINTB = "point_b";
    private static final String ATTRIBUTE_TWEAKMODE = "mode";


    public void loadFromFile(String fileName) throws IOException
    {
        // Exceptions from reading the file propagate before any point is cleared, so a failed read
        // leaves the panel unchanged.
        Map <String,Map<String,String>> iniContent = IniFileReader.GET_PARSED_CONTENT(fileName);
        Map<String,String> iniSection = iniContent.get(SECTION_TWEAKPOINTS);
        // Both points are cleared first, so a file without the section leaves them undefined and
        // leaves the tweak mode as it was.
        pointA.undefine();
        pointB.undefine();
        if (iniSection!=null)
        {
            String tmp;
            // A missing point key passes an empty string to fromString.
            tmp = MapUtils.failSafeLoadString(iniSection,ATTRIBUTE_TWEAKPOINTA, "");
            pointA.fromString(tmp);
            tmp = MapUtils.failSafeLoadString(iniSection,ATTRIBUTE_TWEAKPOINTB, "");
            pointB.fromString(tmp);
            // A missing mode key falls back to BothEyes. A stored name that matches no constant
            // makes valueOf throw IllegalArgumentException after the points are loaded and before
            // updateComponents runs.
            tmp = MapUtils.failSafeLoadString(iniSection,ATTRIBUTE_TWEAKMODE, LensMatchTweakMode.BothEyes.name());
            tweakModeBox.setSelectedItem(LensMatchTweakMode.valueOf(tmp));
        }
        updateComponents();
    }

    public void storeToFile(String fileName) throws IOException
    {
        // TreeMap keeps section and attribute keys sorted by name.
        Map <String,Map<String,String>> iniContent = new TreeMap<String, Map<String, String>>();
        Map<String,String> iniSection = new TreeMap<String, String>();
        iniContent.put(SECTION_TWEAKPOINTS, iniSection);

        // A is written only when it is both defined and sane, and B only when A was written, so a
        // file never holds B without A.
        if (pointA.isDefined() && pointA.isSane())
        {
            iniSection.put(ATTRIBUTE_TWEAKPOINTA, getPointA().toString());
            if (pointB.isDefined() && pointB.isSane())
            {
                iniSection.put(ATTRIBUTE_TWEAKPOINTB, getPointB().toString());
            }
        }
        // The mode is always written, and a null selection here would throw NullPointerException
        // from name().
        iniSection.put(ATTRIBUTE_TWEAKMODE,getTweakMode().name());

        // The whole map, holding only the tweak-point section, is passed to
        // IniFileWriter.APPEND_CONTENT together with the file name.
        IniFileWriter.APPEND_CONTENT(fileName, iniContent);
        
    }


    /**
     * These widgets are created in initComponents and stay null until it runs, which is why the
     * constructor calls it first.
     */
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


}
