/*
 * Swing panel that shows and edits motor velocities in two titled groups: five shoot spinners
 * bound to metric motors and five prep spinners bound to per-eye rail motors. A spinner edit runs
 * its change handler, which passes the new number to one of the two setVelocity overloads; that
 * overload looks up the matching value object in the observed collection and calls setParam on it.
 * In the other direction, the panel is an Observer of the collection's metric and motor objects.
 * update() and the show callback route into updateVelocity and updateAll, which copy current
 * values back into the spinners. The collection must be changed through setTsxInfo so that
 * observer registration moves along with it.
 */
package tsx.gui.panels;

import java.util.Observable;
import java.util.Observer;

import tsx.calibration.TsxData;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControlValue;
import tsx.control.TsxMotorValue;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;
import tsx.utility.VisibilityListener;

/**
 * Widget which displays and sets the velocities of the shoot and prep
 * motors.
 * @see javax.swing.JPanel
 */
public class VelocityPanel extends javax.swing.JPanel 
        implements Observer
{
    /**
     * One factory serves every spinner, and each newSpinnerModel call gives a spinner its own
     * model built from these same arguments. The change handlers cast getValue() to Integer, so
     * the models must hold Integer values or every handler throws.
     */
    private static final SpinnerModelFactory SPINNER_MODEL_FACTORY
            = new SpinnerNumberModelFactory(0, 0, 0xff, 0x10);
    
    /**
     * Collection read and written by every setVelocity and updateVelocity call; while it is null
     * those calls do nothing and return false. Change it only through setTsxInfo, which moves
     * observer registration with it.
     */
    private TsxInfoCollection tsxInfo;
    /**
     * Holds the listener that runs onShow. It is assigned after setTsxInfo in the constructor, so
     * it is still null while observers are first registered.
     */
    private VisibilityListener visibListener;
    
    /**
     * Reloads every spinner when the panel becomes visible, catching up on the notifications that
     * update() dropped while the panel was hidden.
     */
    private Runnable onShow = new Runnable()
    {
        @Override
        public void run()
        {
            // Skips the refresh when no collection is set, or when it runs before the constructor
            // has stored visibListener.
            if (tsxInfo != null && visibListener != null)
                updateAll();
        }
    };

    /**
     * Creates new form VelocityPanel
     */
    public VelocityPanel()
    {
        // Delegates with a null collection; the spinners then exist but read and write nothing
        // until setTsxInfo supplies a collection.
        this(null);
    }

    /**
     * Creates new form VelocityPanel with a TsxInfoCollection.
     *
     * @param tsxInfo Structure of TsxInfo packets
     */
    public VelocityPanel(TsxInfoCollection tsxInfo)
    {
        // Builds the spinners first, so they already exist when this panel is registered as an
        // observer and update() can write into them.
        initComponents();
        // Registers with the collection's metric and motor objects. The spinners are not filled
        // here, only on a later notification or when the panel is shown.
        setTsxInfo(tsxInfo);
        
        // Ties onShow to this panel's visibility; onShow is the only callback supplied.
        visibListener = new VisibilityListener(this, onShow, null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        // A fresh GridBagConstraints is created before each add, so settings such as gridx or
        // insets from one component never carry over into the next.
        java.awt.GridBagConstraints gridBagConstraints;

        jPanelShootMotor = new javax.swing.JPanel();
        jSpinnerShootFocus = new javax.swing.JSpinner();
        jSpinnerShootIris = new javax.swing.JSpinner();
        jSpinnerShootZoom = new javax.swing.JSpinner();
        jSpinnerShootInteraxial = new javax.swing.JSpinner();
        jSpinnerShootConvergence = new javax.swing.JSpinner();
        jLabelShootFocus = new javax.swing.JLabel();
        jLabelShootIris = new javax.swing.JLabel();
        jLabelShootZoom = new javax.swing.JLabel();
        jLabelShootInteraxial = new javax.swing.JLabel();
        jLabelShootConvergence = new javax.swing.JLabel();
        jPanelPrepMotor = new javax.swing.JPanel();
        jSpinnerPrepFocus = new javax.swing.JSpinner();
        jSpinnerPrepIris = new javax.swing.JSpinner();
        jSpinnerPrepZoom = new javax.swing.JSpinner();
        jSpinnerPrepHeightPitch = new javax.swing.JSpinner();
        jSpinnerPrep3d = new javax.swing.JSpinner();
        jLabelPrepFocus = new javax.swing.JLabel();
        jLabelPrepIris = new javax.swing.JLabel();
        jLabelPrepZoom = new javax.swing.JLabel();
        jLabelPrepHeightPitch = new javax.swing.JLabel();
        jLabelPrep3d = new javax.swing.JLabel();

        // Outer grid that holds the shoot and prep groups side by side.
        setLayout(new java.awt.GridBagLayout());

        // Shoot group: spinners sit in column 0 with weight 1.0 and take most of the width, and
        // labels sit in column 1 with weight 0.25. Rows 0 to 4 hold Focus, Iris, Zoom, Interaxial
        // and Convergence.
        jPanelShootMotor.setBorder(javax.swing.BorderFactory.createTitledBorder("Shoot Motors"));
        jPanelShootMotor.setLayout(new java.awt.GridBagLayout());

        jSpinnerShootFocus.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        // Each spinner's listener forwards to its own handler, which writes the value to the
        // collection. This also runs when updateVelocity sets the spinner, if the model reports
        // that change.
        jSpinnerShootFocus.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerShootFocusStateChanged(evt);
            }
        });
        // gridx and gridy stay at their RELATIVE defaults; since the panel is still empty, this
        // spinner lands in cell (0, 0).
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelShootMotor.add(jSpinnerShootFocus, gridBagConstraints);

        jSpinnerShootIris.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerShootIris.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerShootIrisStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelShootMotor.add(jSpinnerShootIris, gridBagConstraints);

        jSpinnerShootZoom.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerShootZoom.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerShootZoomStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelShootMotor.add(jSpinnerShootZoom, gridBagConstraints);

        jSpinnerShootInteraxial.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerShootInteraxial.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerShootInteraxialStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // A top inset of 10 instead of 4 opens a gap above Interaxial, separating the first three
        // rows from the last two. The matching label uses the same inset so both columns stay
        // aligned.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanelShootMotor.add(jSpinnerShootInteraxial, gridBagConstraints);

        jSpinnerShootConvergence.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerShootConvergence.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerShootConvergenceStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelShootMotor.add(jSpinnerShootConvergence, gridBagConstraints);

        jLabelShootFocus.setText("Focus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelShootMotor.add(jLabelShootFocus, gridBagConstraints);

        jLabelShootIris.setText("Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelShootMotor.add(jLabelShootIris, gridBagConstraints);

        jLabelShootZoom.setText("Zoom");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelShootMotor.add(jLabelShootZoom, gridBagConstraints);

        jLabelShootInteraxial.setText("Interaxial");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        jPanelShootMotor.add(jLabelShootInteraxial, gridBagConstraints);

        jLabelShootConvergence.setText("Convergence");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelShootMotor.add(jLabelShootConvergence, gridBagConstraints);

        // The shoot group fills its cell both ways and splits extra space evenly with the prep
        // group, which has the same weights.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelShootMotor, gridBagConstraints);

        // The prep group mirrors the shoot layout, with Height/Pitch and 3D Unit in rows 3 and 4.
        jPanelPrepMotor.setBorder(javax.swing.BorderFactory.createTitledBorder("Prep Motors"));
        jPanelPrepMotor.setLayout(new java.awt.GridBagLayout());

        jSpinnerPrepFocus.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerPrepFocus.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerPrepFocusStateChanged(evt);
            }
        });
        // Like the first shoot spinner, this one relies on RELATIVE defaults and so takes cell (0,
        // 0) of the empty prep panel.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelPrepMotor.add(jSpinnerPrepFocus, gridBagConstraints);

        jSpinnerPrepIris.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerPrepIris.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerPrepIrisStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelPrepMotor.add(jSpinnerPrepIris, gridBagConstraints);

        jSpinnerPrepZoom.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerPrepZoom.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerPrepZoomStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelPrepMotor.add(jSpinnerPrepZoom, gridBagConstraints);

        jSpinnerPrepHeightPitch.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerPrepHeightPitch.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerPrepHeightPitchStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // Uses the same 10-pixel gap as Interaxial, separating the last two prep rows from the
        // first three.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        jPanelPrepMotor.add(jSpinnerPrepHeightPitch, gridBagConstraints);

        jSpinnerPrep3d.setModel(SPINNER_MODEL_FACTORY.newSpinnerModel());
        jSpinnerPrep3d.addChangeListener(new javax.swing.event.ChangeListener()
        {
            public void stateChanged(javax.swing.event.ChangeEvent evt)
            {
                jSpinnerPrep3dStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
        jPanelPrepMotor.add(jSpinnerPrep3d, gridBagConstraints);

        jLabelPrepFocus.setText("Focus");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelPrepMotor.add(jLabelPrepFocus, gridBagConstraints);

        jLabelPrepIris.setText("Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelPrepMotor.add(jLabelPrepIris, gridBagConstraints);

        jLabelPrepZoom.setText("Zoom");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelPrepMotor.add(jLabelPrepZoom, gridBagConstraints);

        jLabelPrepHeightPitch.setText("Height/Pitch");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(10, 4, 0, 0);
        jPanelPrepMotor.add(jLabelPrepHeightPitch, gridBagConstraints);

        jLabelPrep3d.setText("3D Unit");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        jPanelPrepMotor.add(jLabelPrep3d, gridBagConstraints);

        // gridx 1 and gridy 0 put the prep group to the right of the shoot group in the same row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelPrepMotor, gridBagConstraints);
    }//GEN-END:initComponents

    private void jSpinnerShootFocusStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerShootFocusStateChanged
    {//GEN-HEADEREND:event_jSpinnerShootFocusStateChanged
        // Each shoot spinner maps to exactly one metric motor, found by its MetricEnum; the
        // Integer cast depends on the spinner model producing Integer values.
        setVelocity(TsxData.MetricEnum.Focus,
                ((Integer)jSpinnerShootFocus.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerShootFocusStateChanged

    private void jSpinnerShootIrisStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerShootIrisStateChanged
    {//GEN-HEADEREND:event_jSpinnerShootIrisStateChanged
        setVelocity(TsxData.MetricEnum.Iris,
                ((Integer)jSpinnerShootIris.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerShootIrisStateChanged

    private void jSpinnerShootZoomStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerShootZoomStateChanged
    {//GEN-HEADEREND:event_jSpinnerShootZoomStateChanged
        setVelocity(TsxData.MetricEnum.Zoom,
                ((Integer)jSpinnerShootZoom.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerShootZoomStateChanged

    private void jSpinnerShootInteraxialStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerShootInteraxialStateChanged
    {//GEN-HEADEREND:event_jSpinnerShootInteraxialStateChanged
        // Interaxial and Convergence are written the same way as the lens metrics, through the
        // MetricEnum overload.
        setVelocity(TsxData.MetricEnum.Interaxial,
                ((Integer)jSpinnerShootInteraxial.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerShootInteraxialStateChanged

    private void jSpinnerShootConvergenceStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerShootConvergenceStateChanged
    {//GEN-HEADEREND:event_jSpinnerShootConvergenceStateChanged
        setVelocity(TsxData.MetricEnum.Convergence,
                ((Integer)jSpinnerShootConvergence.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerShootConvergenceStateChanged

    private void jSpinnerPrepFocusStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerPrepFocusStateChanged
    {//GEN-HEADEREND:event_jSpinnerPrepFocusStateChanged
        // Each prep spinner drives both eyes. The same value goes to the LEFT and then the RIGHT
        // motor of the rail, which keeps the pair matched; the spinner value is read again for
        // each call.
        setVelocity(TsxData.MotorEnum.Focus, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrepFocus.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Focus, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrepFocus.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerPrepFocusStateChanged

    private void jSpinnerPrepIrisStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerPrepIrisStateChanged
    {//GEN-HEADEREND:event_jSpinnerPrepIrisStateChanged
        setVelocity(TsxData.MotorEnum.Iris, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrepIris.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Iris, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrepIris.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerPrepIrisStateChanged

    private void jSpinnerPrepZoomStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerPrepZoomStateChanged
    {//GEN-HEADEREND:event_jSpinnerPrepZoomStateChanged
        setVelocity(TsxData.MotorEnum.Zoom, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrepZoom.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Zoom, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrepZoom.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerPrepZoomStateChanged

    private void jSpinnerPrepHeightPitchStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerPrepHeightPitchStateChanged
    {//GEN-HEADEREND:event_jSpinnerPrepHeightPitchStateChanged
        // One Height/Pitch spinner drives four motors: the front and back rails, each for both
        // eyes. For example, setting the spinner to 32 writes 32 to FrontHP LEFT, FrontHP RIGHT,
        // BackHP LEFT and BackHP RIGHT, in that order.
        setVelocity(TsxData.MotorEnum.FrontHP, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrepHeightPitch.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.FrontHP, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrepHeightPitch.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.BackHP, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrepHeightPitch.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.BackHP, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrepHeightPitch.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerPrepHeightPitchStateChanged

    private void jSpinnerPrep3dStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_jSpinnerPrep3dStateChanged
    {//GEN-HEADEREND:event_jSpinnerPrep3dStateChanged
        // The 3D Unit spinner likewise drives the front and back 3D rails for both eyes, four
        // writes in all.
        setVelocity(TsxData.MotorEnum.Front3D, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrep3d.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Front3D, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrep3d.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Back3D, TsxData.MotorTypeEnum.LEFT,
                ((Integer)jSpinnerPrep3d.getValue()).intValue());
        setVelocity(TsxData.MotorEnum.Back3D, TsxData.MotorTypeEnum.RIGHT,
                ((Integer)jSpinnerPrep3d.getValue()).intValue());
    }//GEN-LAST:event_jSpinnerPrep3dStateChanged

    /**
     * Get the observed TsxInfoCollection.
     * @return The TsxInfoCollection.
     */
    public TsxInfoCollection getTsxInfo()
    {
        // Returned as stored; null when no collection has been set.
        return tsxInfo;
    }

    /**
     * Set the TsxInfoCollection to observe.
     * @param tsxInfo The TsxInfoCollection.
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo)
    {
        // Detaches from the old collection first, so a replaced collection no longer calls
        // update(); the inner null checks allow a collection that lacks either part. Setting the
        // same collection again removes and then re-adds this panel, leaving it registered once.
        if (this.tsxInfo != null)
        {
            if (this.tsxInfo.getTsxMetric() != null)
                this.tsxInfo.getTsxMetric().deleteObserver(this);
            if (this.tsxInfo.getTsxMotor() != null)
                this.tsxInfo.getTsxMotor().deleteObserver(this);
        }
        // Attaches to the new collection's metric and motor objects, the two sources whose
        // notifications update() dispatches on.
        if (tsxInfo != null)
        {
            if (tsxInfo.getTsxMetric() != null)
                tsxInfo.getTsxMetric().addObserver(this);
            if (tsxInfo.getTsxMotor() != null)
                tsxInfo.getTsxMotor().addObserver(this);
        }
        // Assigned last; passing null leaves the panel detached from everything, and later
        // setVelocity and updateVelocity calls return false.
        this.tsxInfo = tsxInfo;
    }

    /**
     * @param m The TsxData.MetricEnum
     * @param value The velocity
     * @return Whether the metric motor was found and set.
     */
    private boolean setVelocity(TsxData.MetricEnum m, int value)
    {
        // Returns false without writing when there is no collection or no metric part. The
        // handlers ignore the result, so such an edit is dropped without any sign.
        if (getTsxInfo() != null && getTsxInfo().getTsxMetric() != null)
        {
            TsxMetricControlValue mcv
                    = getTsxInfo().getTsxMetric().getMotor(m);
            if (mcv == null)
                return false;
            // setParam on the value object is the only write; any notification it raises comes
            // back through update().
            mcv.setParam(value);
            return true;
        }
        return false;
    }

    /**
     * @param rail The TsxData.MotorEnum
     * @param eye The TsxData.MotorTypeEnum
     * @param value The velocity
     * @return Whether the motor was found and set.
     */
    private boolean setVelocity(TsxData.MotorEnum rail,
            TsxData.MotorTypeEnum eye, int value)
    {
        // The lookup key joins the toString texts of rail and eye, so a rail with no motor for
        // that eye yields null and the method returns false.
        if (getTsxInfo() != null && getTsxInfo().getTsxMotor() != null)
        {
            TsxMotorValue mv
                    = getTsxInfo().getTsxMotor().getMotor(
                            rail.toString() + eye.toString());
            if (mv == null)
                return false;
            mv.setParam(value);
            return true;
        }
        return false;
    }

    /**
     * Refreshes every spinner; the right-eye motors stand for both eyes.
     */
    private void updateAll()
    {
        // Refreshes every metric value; a metric with no case in updateVelocity leaves the
        // spinners unchanged.
        for (TsxData.MetricEnum metric
                : TsxData.MetricEnum.values())
            updateVelocity(metric);
        // Reads only the right-eye motor, and for the paired rails only the front one, because the
        // prep handlers keep left and right, and front and back, at the same value. If they
        // differ, the spinner shows the right-eye front value.
        updateVelocity(TsxData.MotorEnum.Focus, TsxData.MotorTypeEnum.RIGHT);
        updateVelocity(TsxData.MotorEnum.Iris, TsxData.MotorTypeEnum.RIGHT);
        updateVelocity(TsxData.MotorEnum.Zoom, TsxData.MotorTypeEnum.RIGHT);
        updateVelocity(TsxData.MotorEnum.Front3D, TsxData.MotorTypeEnum.RIGHT);
        updateVelocity(TsxData.MotorEnum.FrontHP, TsxData.MotorTypeEnum.RIGHT);
    }

    /**
     * Update the display based on a TsxData.MetricEnum.
     * @param m The TsxData.MetricEnum
     * @return Whether the metric motor was found.
     */
    private boolean updateVelocity(TsxData.MetricEnum m)
    {
        // Uses the same guard as setVelocity: with no collection or no metric part, nothing is
        // shown and the result is false.
        if (getTsxInfo() != null && getTsxInfo().getTsxMetric() != null)
        {
            TsxMetricControlValue mcv
                    = getTsxInfo().getTsxMetric().getMotor(m);
            if (mcv == null)
                return false;
            // A metric with no case here still returns true, even though no spinner changed.
            switch (m)
            {
                case Focus:
                {
                    // Setting a spinner can run its change handler, which writes the same value
                    // back through setVelocity.
                    jSpinnerShootFocus.setValue(mcv.getParam());
                    break;
                }
                case Iris:
                {
                    jSpinnerShootIris.setValue(mcv.getParam());
                    break;
                }
                case Zoom:
                {
                    jSpinnerShootZoom.setValue(mcv.getParam());
                    break;
                }
                case Interaxial:
                {
                    jSpinnerShootInteraxial.setValue(mcv.getParam());
                    break;
                }
                case Convergence:
                {
                    jSpinnerShootConvergence.setValue(mcv.getParam());
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Update the display based on a motor.
     * @param rail The TsxData.MotorEnum
     * @param eye The TsxData.MotorTypeEnum
     * @return Whether the motor was found.
     */
    private boolean updateVelocity(TsxData.MotorEnum rail,
            TsxData.MotorTypeEnum eye)
    {
        // With no collection or no motor part, nothing is shown and the result is false.
        if (getTsxInfo() != null && getTsxInfo().getTsxMotor() != null)
        {
            TsxMotorValue mv
                    = getTsxInfo().getTsxMotor().getMotor(
                            rail.toString() + eye.toString());
            // When there is no motor for that rail and eye, the spinner keeps its current value.
            if (mv == null)
                return false;
            // The prep spinners show getGotoParam, while the prep handlers write through setParam.
            switch (rail)
            {
                case Focus:
                {
                    jSpinnerPrepFocus.setValue(mv.getGotoParam());
                    break;
                }
                case Iris:
                {
                    jSpinnerPrepIris.setValue(mv.getGotoParam());
                    break;
                }
                case Zoom:
                {
                    jSpinnerPrepZoom.setValue(mv.getGotoParam());
                    break;
                }
                // Front and back rails share one spinner, so a notification for either one updates
                // it, and the last one received wins.
                case FrontHP: case BackHP:
                {
                    jSpinnerPrepHeightPitch.setValue(mv.getGotoParam());
                    break;
                }
                case Front3D: case Back3D:
                {
                    jSpinnerPrep3d.setValue(mv.getGotoParam());
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Observes the metric and motor collections and refreshes the spinner
     * of the changed TsxMetricControlValue or TsxMotorValue.
     * @param o The object observed.
     * @param arg The observable value.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        // Notifications that arrive while the panel is hidden are dropped; onShow reloads
        // everything through updateAll once the panel is visible again.
        if (!isVisible())
            return;
        // Dispatches on the type of the changed value: metric values give their MetricEnum, motor
        // values give their rail and eye, and any other argument is ignored.
        if (arg instanceof TsxMetricControlValue)
        {
            TsxMetricControlValue m = (TsxMetricControlValue) arg;
            updateVelocity(m.getType());
        }
        else if (arg instanceof TsxMotorValue)
        {
            TsxMotorValue m = (TsxMotorValue) arg;
            // A left-eye notification also reaches the shared prep spinner, because updateVelocity
            // ignores the eye when choosing which spinner to set.
            updateVelocity(m.getRail(), m.getType());
        }
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel jLabelPrep3d;
    private javax.swing.JLabel jLabelPrepFocus;
    private javax.swing.JLabel jLabelPrepHeightPitch;
    private javax.swing.JLabel jLabelPrepIris;
    private javax.swing.JLabel jLabelPrepZoom;
    private javax.swing.JLabel jLabelShootConvergence;
    private javax.swing.JLabel jLabelShootFocus;
    private javax.swing.JLabel jLabelShootInteraxial;
    private javax.swing.JLabel jLabelShootIris;
    private javax.swing.JLabel jLabelShootZoom;
    private javax.swing.JPanel jPanelPrepMotor;
    private javax.swing.JPanel jPanelShootMotor;
    /**
     * The five prep spinners; the matching handlers show which rail motors each one drives.
     */
    private javax.swing.JSpinner jSpinnerPrep3d;
    private javax.swing.JSpinner jSpinnerPrepFocus;
    private javax.swing.JSpinner jSpinnerPrepHeightPitch;
    private javax.swing.JSpinner jSpinnerPrepIris;
    private javax.swing.JSpinner jSpinnerPrepZoom;
    /**
     * The five shoot spinners, one per metric motor.
     */
    private javax.swing.JSpinner jSpinnerShootConvergence;
    private javax.swing.JSpinner jSpinnerShootFocus;
    private javax.swing.JSpinner jSpinnerShootInteraxial;
    private javax.swing.JSpinner jSpinnerShootIris;
    private javax.swing.JSpinner jSpinnerShootZoom;
    // End of variables declaration//GEN-END:variables
}
