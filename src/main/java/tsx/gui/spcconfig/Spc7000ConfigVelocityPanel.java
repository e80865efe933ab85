/*
 * Swing panel that shows and edits velocity and acceleration settings for an SPC7000 device chain.
 * It covers five axes (focus, iris, zoom, interaxial, convergence) and five rail motors (AR, AL,
 * CR, CL, HP). Each editable component is named after a Spc7000Config key. A recursive walk over
 * the component tree copies values from the chain's processor parameters into the widgets
 * (updateParameterPage) or back out (fillParameterPage), and a static flag blocks re-entry while
 * either runs. When Calculate is ticked and rig defaults exist, the four single rail values are
 * derived from the interaxial and convergence settings through RigVelocities. For non-legacy rigs,
 * motor limits read from four MDR parameter and status blocks become thresholds on the controls,
 * and expert mode from the global settings decides which fields are editable.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.mrcu.MrcuConstants;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.StringKey;
import com.j3d.gui.components.RailControl;
import com.j3d.rig.RigDefs;
import com.j3d.rig.RigVelocities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.GlobalSettings;

import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;
import tsx.utility.SpinnerNumberModelFactory;

public class Spc7000ConfigVelocityPanel extends AbstractConfigPanel implements Observer, ApplicationSettings.GlobalSettingsUpdatable
{

    /**
     * Velocity spinners (AR, AL, CR, CL, HP) each get their own model from this factory in
     * initComponents by calling newSpinnerModel(); acceleration spinners use
     * SPINNER_MODEL_ACCELERATION the same way.
     */
    private static final SpinnerNumberModelFactory SPINNER_MODEL_VELOCITY =
            new SpinnerNumberModelFactory(1, 1, 1024, 8);
    private static final SpinnerNumberModelFactory SPINNER_MODEL_ACCELERATION =
            new SpinnerNumberModelFactory(1, 1, 64, 1);
    /**
     * Re-entry guard for updateParameterPage and fillParameterPage. Because it is static, it is
     * shared by every instance of this panel, so while one instance copies values, the fill and
     * update calls of all other instances also return at once.
     */
    private static boolean updateDisabled = false;

    /**
     * Components whose change events run calcRigVelocities before the values are written back: the
     * interaxial and convergence acceleration spinners and the HP velocity spinner. All other
     * spinners only trigger fillParameterPage.
     */
    private final List<JSpinner> rigSpinners;
    /**
     * Rail controls whose property changes trigger calcRigVelocities: interaxial and convergence
     * only, the two velocities from which the single rail values are derived.
     */
    private final List<RailControl> railControls;
    
    
    /**
     * Reset value of hpVelocityThreshold in clearThresholds; while the threshold still equals it,
     * the first valid HP motor limit replaces it even if that limit is larger.
     */
    private static final int MAX_16_BIT_VELOCITY = 1024;
    /**
     * Returned by calcSpcMotorVelocity when a motor has no group, no type or zero travel; it never
     * lowers the HP threshold, is never stored as the AR threshold, and switches off the threshold
     * display of a FIZ control in setFizThreshold.
     */
    private static final int INVALID_MOTOR_VELOCITY = 65535;
    /**
     * A stored motor velocity limit equal to this value is replaced by the rig default in
     * calcSpcMotorVelocity, except for FIZ motors (group 48).
     */
    private static final int DEPRECATED_MOTOR_VELOCITY = 100;
    /**
     * Safety factors multiplied into the computed maximum motor velocity, chosen by motor group:
     * 48 for FIZ, 32 for HP, 16 for 3D rails.
     */
    private static final double VELO_SAFETY_FIZ = 0.93; 
    private static final double VELO_SAFETY_HP   = 0.9;
    private static final double VELO_SAFETY_3D   = 1.0;

    /**
     * Lowest valid HP motor velocity found by the last threshold scan; updateHpVelocityThreshold
     * compares the HP velocity spinner against it.
     */
    private int hpVelocityThreshold = MAX_16_BIT_VELOCITY;
    /**
     * Maximum velocity of the AR rail motor (group 16, type 10). Zero means none found yet.
     * clearThresholds does not reset it, so a value from an earlier scan stays until a new valid
     * AR motor is seen.
     */
    private int arVelocityThreshold = 0 ;
    /**
     * Creates new form Spc7000ConfigVelocityPanel
     */
    public Spc7000ConfigVelocityPanel()
    {
        // The components must exist before the lists reference them and before
        // observeGlobalSettings calls applyExpertMode, which reads the checkbox and the rail
        // controls.
        initComponents();
        rigSpinners = new LinkedList<>();
        railControls = new LinkedList<>();
        fillRigSpinners();
        observeGlobalSettings();
        // Runs after observeGlobalSettings, so it turns the threshold display on for all five rail
        // controls. This overrides any visibility applyExpertMode set there, until
        // enableRigVelocities runs again.
        initRailControls();
    }

    private void initRailControls()
    {
        initRailControl(focusVelocityRailControl);
        initRailControl(irisVelocityRailControl);
        initRailControl(zoomVelocityRailControl);
        initRailControl(iaVelocityRailControl);
        initRailControl(cvVelocityRailControl);
    }

    private void initRailControl(RailControl r)
    {
        r.setShowThreshold(true);
    }
    
    
    
    
    /**
     * Fills the two trigger lists read by jSpinnerStateChanged and railControlPropertyChanged;
     * membership is checked by reference against the event source.
     */
    private void fillRigSpinners()
    {
        rigSpinners.add(jSpinnerFizacConvergenceAcceleration);
        rigSpinners.add(jSpinnerFizacInteraxialAcceleration);
        rigSpinners.add(jSpinnerRailsHpVelocity);
        
        railControls.add(iaVelocityRailControl);
        railControls.add(cvVelocityRailControl);
    }

    /**
     * Runs at construction and on global settings changes; the expert state only affects which
     * fields are enabled and which thresholds are shown.
     */
    private void applyExpertMode()
    {
        enableRigVelocities();
    }

    private boolean isExpert()
    {
        // Reads the expert flag for the "rigcontrol" scope; applyGlobalSettingsUpdate reacts to
        // messages ending in that same scope name.
        return GlobalSettings.isExpertMode("rigcontrol");
    }

    /**
     * Brings enabled states and threshold display in line with the current expert mode,
     * calculation mode and rig type. It is called from applyExpertMode and at the start of every
     * calcRigVelocities.
     */
    private void enableRigVelocities()
    {
        boolean expert = isExpert();
        TsxInfoCollection tsxInfo = getTsxInfo();
        boolean canCalculate = (tsxInfo != null) && (tsxInfo.getRigDefaults() != null);
        // Manual mode applies when the Calculate box is cleared or when no rig defaults are
        // available. In the second case the four rail spinners stay editable even with the box
        // ticked, because nothing could compute them.
        boolean manualVelo = !calcCheckbox.isSelected() || !canCalculate;
        boolean thresholdEnable = false;
        // Thresholds are shown only for non-legacy rigs; without a chain they stay hidden.
        if (tsxInfo != null && tsxInfo.getSpc7kChain() != null) 
        {
            thresholdEnable = getTsxInfo().getSpc7kChain().isHasNonlegacyRig();
        }
        
        // FIZ controls show a threshold only once a scan has stored a nonzero one, while
        // interaxial and convergence show theirs for any non-legacy rig.
        focusVelocityRailControl.setShowThreshold(thresholdEnable && focusVelocityRailControl.getThreshold()!=0);
        irisVelocityRailControl.setShowThreshold( thresholdEnable && irisVelocityRailControl.getThreshold()!=0);
        zoomVelocityRailControl.setShowThreshold( thresholdEnable && zoomVelocityRailControl.getThreshold()!=0);
        
        iaVelocityRailControl.setShowThreshold(thresholdEnable);
        cvVelocityRailControl.setShowThreshold(thresholdEnable);
        
        // The checkbox is usable only in expert mode and only when calculation is possible.
        calcCheckbox.setEnabled(expert && canCalculate);
        // The four single rail spinners are editable only by experts in manual mode, because in
        // calculation mode calcRigVelocities overwrites them.
        jSpinnerRailsAlAcceleration.setEnabled(expert && manualVelo);
        jSpinnerRailsAlVelocity.setEnabled(expert && manualVelo);
        jSpinnerRailsArAcceleration.setEnabled(expert && manualVelo);
        jSpinnerRailsArVelocity.setEnabled(expert && manualVelo);
        jSpinnerRailsClAcceleration.setEnabled(expert && manualVelo);
        jSpinnerRailsClVelocity.setEnabled(expert && manualVelo);
        jSpinnerRailsCrAcceleration.setEnabled(expert && manualVelo);
        jSpinnerRailsCrVelocity.setEnabled(expert && manualVelo);
        // HP is not derived from interaxial and convergence, so its spinners ignore the
        // calculation mode and depend only on expert mode.
        jSpinnerRailsHpAcceleration.setEnabled(expert);
        jSpinnerRailsHpVelocity.setEnabled(expert);
    }

    /**
     * Builds two titled grid panels side by side, FIZAC and Rails. Each has velocity in column 0,
     * acceleration in column 1 and the axis label in column 2, in rows 1 to 5. Every data
     * component is named after a Spc7000Config key, which is how getParameters and setParameters
     * map widgets to parameters. Spinners and rail controls route their events to handlers that
     * end in fillParameterPage, while the checkbox recalculates.
     */
    private void initComponents()// GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        JPanel jPanelFizac = new JPanel();
        JLabel jLabelFizacVelocity = new JLabel();
        JLabel jLabelFizacAcceleration = new JLabel();
        JLabel jLabelFizacFocus = new JLabel();
        JLabel jLabelFizacIris = new JLabel();
        JLabel jLabelFizacZoom = new JLabel();
        JLabel jLabelFizacInteraxial = new JLabel();
        JLabel jLabelFizacConvergence = new JLabel();
        jSpinnerFizacFocusAcceleration = new JSpinner();
        jSpinnerFizacIrisAcceleration = new JSpinner();
        jSpinnerFizacZoomAcceleration = new JSpinner();
        jSpinnerFizacInteraxialAcceleration = new JSpinner();
        jSpinnerFizacConvergenceAcceleration = new JSpinner();
        focusVelocityRailControl = new RailControl();
        irisVelocityRailControl = new RailControl();
        zoomVelocityRailControl = new RailControl();
        iaVelocityRailControl = new RailControl();
        cvVelocityRailControl = new RailControl();
        JPanel jPanelRails = new JPanel();
        JLabel jLabelRailsVelocity = new JLabel();
        JLabel jLabelRailsAcceleration = new JLabel();
        JLabel jLabelRailsAr = new JLabel();
        JLabel jLabelRailsAl = new JLabel();
        JLabel jLabelRailsCr = new JLabel();
        JLabel jLabelRailsCl = new JLabel();
        JLabel jLabelRailsHp = new JLabel();
        jSpinnerRailsArVelocity = new JSpinner();
        jSpinnerRailsArAcceleration = new JSpinner();
        jSpinnerRailsAlVelocity = new JSpinner();
        jSpinnerRailsAlAcceleration = new JSpinner();
        jSpinnerRailsCrVelocity = new JSpinner();
        jSpinnerRailsCrAcceleration = new JSpinner();
        jSpinnerRailsClVelocity = new JSpinner();
        jSpinnerRailsClAcceleration = new JSpinner();
        jSpinnerRailsHpVelocity = new JSpinner();
        jSpinnerRailsHpAcceleration = new JSpinner();
        calcCheckbox = new JCheckBox();

        setLayout(new GridBagLayout());

        jPanelFizac.setBorder(BorderFactory.createTitledBorder("FIZAC"));
        jPanelFizac.setLayout(new GridBagLayout());

        // Header labels keep the default relative grid position, so they land in row 0, columns 0
        // and 1, above the velocity and acceleration columns.
        jLabelFizacVelocity.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelFizacVelocity.setText("Velocity");
        jLabelFizacVelocity.setMaximumSize(new Dimension(70, 14));
        jLabelFizacVelocity.setMinimumSize(new Dimension(70, 14));
        jLabelFizacVelocity.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacVelocity, gridBagConstraints);

        jLabelFizacAcceleration.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelFizacAcceleration.setText("Acceleration");
        jLabelFizacAcceleration.setMaximumSize(new Dimension(70, 14));
        jLabelFizacAcceleration.setMinimumSize(new Dimension(70, 14));
        jLabelFizacAcceleration.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacAcceleration, gridBagConstraints);

        jLabelFizacFocus.setText("Focus");
        jLabelFizacFocus.setMaximumSize(new Dimension(70, 14));
        jLabelFizacFocus.setMinimumSize(new Dimension(70, 14));
        jLabelFizacFocus.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacFocus, gridBagConstraints);

        jLabelFizacIris.setText("Iris");
        jLabelFizacIris.setMaximumSize(new Dimension(70, 14));
        jLabelFizacIris.setMinimumSize(new Dimension(70, 14));
        jLabelFizacIris.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacIris, gridBagConstraints);

        jLabelFizacZoom.setText("Zoom");
        jLabelFizacZoom.setMaximumSize(new Dimension(70, 14));
        jLabelFizacZoom.setMinimumSize(new Dimension(70, 14));
        jLabelFizacZoom.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacZoom, gridBagConstraints);

        jLabelFizacInteraxial.setText("Interaxial");
        jLabelFizacInteraxial.setMaximumSize(new Dimension(70, 14));
        jLabelFizacInteraxial.setMinimumSize(new Dimension(70, 14));
        jLabelFizacInteraxial.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacInteraxial, gridBagConstraints);

        jLabelFizacConvergence.setText("Convergence");
        jLabelFizacConvergence.setMaximumSize(new Dimension(70, 14));
        jLabelFizacConvergence.setMinimumSize(new Dimension(70, 14));
        jLabelFizacConvergence.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jLabelFizacConvergence, gridBagConstraints);

        // Each acceleration spinner gets its own model, a name equal to its Spc7000Config key, and
        // a change listener; the name must match a processor parameter for getParameters to read
        // it.
        jSpinnerFizacFocusAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerFizacFocusAcceleration.setName(Spc7000Config.VELO_FOCUS_A.name());
        jSpinnerFizacFocusAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jSpinnerFizacFocusAcceleration, gridBagConstraints);

        jSpinnerFizacIrisAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerFizacIrisAcceleration.setName(Spc7000Config.VELO_IRIS_A.name());
        jSpinnerFizacIrisAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jSpinnerFizacIrisAcceleration, gridBagConstraints);

        jSpinnerFizacZoomAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerFizacZoomAcceleration.setName(Spc7000Config.VELO_ZOOM_A.name());
        jSpinnerFizacZoomAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jSpinnerFizacZoomAcceleration, gridBagConstraints);

        jSpinnerFizacInteraxialAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerFizacInteraxialAcceleration.setName(Spc7000Config.VELO_IAX_A.name());
        jSpinnerFizacInteraxialAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jSpinnerFizacInteraxialAcceleration, gridBagConstraints);

        jSpinnerFizacConvergenceAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerFizacConvergenceAcceleration.setName(Spc7000Config.VELO_CVD_A.name());
        jSpinnerFizacConvergenceAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelFizac.add(jSpinnerFizacConvergenceAcceleration, gridBagConstraints);

        // Velocity rail controls are capped at 1024, the same value as MAX_16_BIT_VELOCITY. The
        // listener is registered for all bound properties, so any property change reaches it, not
        // only value changes.
        focusVelocityRailControl.setDispDec(2);
        focusVelocityRailControl.setDispInt(2);
        focusVelocityRailControl.setInfo("Focus");
        focusVelocityRailControl.setMax(1024);
        focusVelocityRailControl.setName(Spc7000Config.VELO_FOCUS_V.name());
        focusVelocityRailControl.setOpaque(true);
        focusVelocityRailControl.setStepSize(1.0);
        focusVelocityRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                railControlPropertyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanelFizac.add(focusVelocityRailControl, gridBagConstraints);

        irisVelocityRailControl.setDispDec(2);
        irisVelocityRailControl.setDispInt(2);
        irisVelocityRailControl.setInfo("Iris");
        irisVelocityRailControl.setMax(1024);
        irisVelocityRailControl.setName(Spc7000Config.VELO_IRIS_V.name());
        irisVelocityRailControl.setOpaque(true);
        irisVelocityRailControl.setStepSize(1.0);
        irisVelocityRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                // Iris and zoom use their own handlers, which only write the parameters back.
                // Focus goes through railControlPropertyChanged but is not in railControls, so the
                // effect is the same.
                irisVelocityRailControlrailControlPropertyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanelFizac.add(irisVelocityRailControl, gridBagConstraints);

        zoomVelocityRailControl.setDispDec(2);
        zoomVelocityRailControl.setDispInt(2);
        zoomVelocityRailControl.setInfo("Zoom");
        zoomVelocityRailControl.setMax(1024);
        zoomVelocityRailControl.setName(Spc7000Config.VELO_ZOOM_V.name());
        zoomVelocityRailControl.setOpaque(true);
        zoomVelocityRailControl.setStepSize(1.0);
        zoomVelocityRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                zoomVelocityRailControlrailControlPropertyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        jPanelFizac.add(zoomVelocityRailControl, gridBagConstraints);

        iaVelocityRailControl.setDispDec(2);
        iaVelocityRailControl.setDispInt(2);
        iaVelocityRailControl.setInfo("Interaxial");
        iaVelocityRailControl.setMax(1024);
        iaVelocityRailControl.setName(Spc7000Config.VELO_IAX_V.name());
        iaVelocityRailControl.setOpaque(true);
        iaVelocityRailControl.setStepSize(1.0);
        iaVelocityRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                railControlPropertyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        jPanelFizac.add(iaVelocityRailControl, gridBagConstraints);

        cvVelocityRailControl.setDispDec(2);
        cvVelocityRailControl.setDispInt(2);
        cvVelocityRailControl.setInfo("Convergence");
        cvVelocityRailControl.setMax(1024);
        cvVelocityRailControl.setName(Spc7000Config.VELO_CVD_V.name());
        cvVelocityRailControl.setOpaque(true);
        cvVelocityRailControl.setStepSize(1.0);
        cvVelocityRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt){
                railControlPropertyChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        jPanelFizac.add(cvVelocityRailControl, gridBagConstraints);

        // The outer constraints keep relative placement, so FIZAC and Rails sit side by side and
        // share extra space equally through equal weights.
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelFizac, gridBagConstraints);

        jPanelRails.setBorder(BorderFactory.createTitledBorder("Rails"));
        jPanelRails.setLayout(new GridBagLayout());

        jLabelRailsVelocity.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelRailsVelocity.setText("Velocity");
        jLabelRailsVelocity.setMaximumSize(new Dimension(70, 14));
        jLabelRailsVelocity.setMinimumSize(new Dimension(70, 14));
        jLabelRailsVelocity.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsVelocity, gridBagConstraints);

        jLabelRailsAcceleration.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelRailsAcceleration.setText("Acceleration");
        jLabelRailsAcceleration.setMaximumSize(new Dimension(70, 14));
        jLabelRailsAcceleration.setMinimumSize(new Dimension(70, 14));
        jLabelRailsAcceleration.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsAcceleration, gridBagConstraints);

        jLabelRailsAr.setText("AR");
        jLabelRailsAr.setMaximumSize(new Dimension(70, 14));
        jLabelRailsAr.setMinimumSize(new Dimension(70, 14));
        jLabelRailsAr.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsAr, gridBagConstraints);

        jLabelRailsAl.setText("AL");
        jLabelRailsAl.setMaximumSize(new Dimension(70, 14));
        jLabelRailsAl.setMinimumSize(new Dimension(70, 14));
        jLabelRailsAl.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsAl, gridBagConstraints);

        jLabelRailsCr.setText("CR");
        jLabelRailsCr.setMaximumSize(new Dimension(70, 14));
        jLabelRailsCr.setMinimumSize(new Dimension(70, 14));
        jLabelRailsCr.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsCr, gridBagConstraints);

        jLabelRailsCl.setText("CL");
        jLabelRailsCl.setMaximumSize(new Dimension(70, 14));
        jLabelRailsCl.setMinimumSize(new Dimension(70, 14));
        jLabelRailsCl.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsCl, gridBagConstraints);

        jLabelRailsHp.setText("HP");
        jLabelRailsHp.setMaximumSize(new Dimension(70, 14));
        jLabelRailsHp.setMinimumSize(new Dimension(70, 14));
        jLabelRailsHp.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jLabelRailsHp, gridBagConstraints);

        // Rail velocity spinners use the velocity model factory and get vertical padding; the rail
        // acceleration spinners get horizontal padding instead.
        jSpinnerRailsArVelocity.setModel(SPINNER_MODEL_VELOCITY.newSpinnerModel());
        jSpinnerRailsArVelocity.setName(Spc7000Config.VELO_AR_V.name());
        jSpinnerRailsArVelocity.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsArVelocity, gridBagConstraints);

        jSpinnerRailsArAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerRailsArAcceleration.setName(Spc7000Config.VELO_AR_A.name());
        jSpinnerRailsArAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsArAcceleration, gridBagConstraints);

        jSpinnerRailsAlVelocity.setModel(SPINNER_MODEL_VELOCITY.newSpinnerModel());
        jSpinnerRailsAlVelocity.setName(Spc7000Config.VELO_AL_V.name());
        jSpinnerRailsAlVelocity.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsAlVelocity, gridBagConstraints);

        jSpinnerRailsAlAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerRailsAlAcceleration.setName(Spc7000Config.VELO_AL_A.name());
        jSpinnerRailsAlAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsAlAcceleration, gridBagConstraints);

        jSpinnerRailsCrVelocity.setModel(SPINNER_MODEL_VELOCITY.newSpinnerModel());
        jSpinnerRailsCrVelocity.setName(Spc7000Config.VELO_CR_V.name());
        jSpinnerRailsCrVelocity.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsCrVelocity, gridBagConstraints);

        jSpinnerRailsCrAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerRailsCrAcceleration.setName(Spc7000Config.VELO_CR_A.name());
        jSpinnerRailsCrAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsCrAcceleration, gridBagConstraints);

        jSpinnerRailsClVelocity.setModel(SPINNER_MODEL_VELOCITY.newSpinnerModel());
        jSpinnerRailsClVelocity.setName(Spc7000Config.VELO_CL_V.name());
        jSpinnerRailsClVelocity.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsClVelocity, gridBagConstraints);

        jSpinnerRailsClAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerRailsClAcceleration.setName(Spc7000Config.VELO_CL_A.name());
        jSpinnerRailsClAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsClAcceleration, gridBagConstraints);

        jSpinnerRailsHpVelocity.setModel(SPINNER_MODEL_VELOCITY.newSpinnerModel());
        jSpinnerRailsHpVelocity.setName(Spc7000Config.VELO_HP_V.name());
        jSpinnerRailsHpVelocity.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipady = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsHpVelocity, gridBagConstraints);

        jSpinnerRailsHpAcceleration.setModel(SPINNER_MODEL_ACCELERATION.newSpinnerModel());
        jSpinnerRailsHpAcceleration.setName(Spc7000Config.VELO_HP_A.name());
        jSpinnerRailsHpAcceleration.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent evt){
                jSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanelRails.add(jSpinnerRailsHpAcceleration, gridBagConstraints);

        // Calculation mode is on from the start, so the four single rail values are derived
        // whenever rig defaults are present.
        calcCheckbox.setSelected(true);
        calcCheckbox.setText("Calculate");
        calcCheckbox.setToolTipText("The single rail velocitys will be calculated out of Interaxial and Convergence");
        calcCheckbox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt){
                calcCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        jPanelRails.add(calcCheckbox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelRails, gridBagConstraints);
    }// GEN-END:initComponents

    /**
     * Handles every spinner change. Rig trigger spinners first recompute the derived rail values,
     * so the following write-back includes them. fillParameterPage then copies every named field
     * to the processor parameters, or does nothing while a copy is in progress.
     */
    private void jSpinnerStateChanged(ChangeEvent evt)// GEN-FIRST:event_jSpinnerStateChanged 
    {
        if (rigSpinners.contains(evt.getSource()))
        {
            calcRigVelocities();
        }
        fillParameterPage();
    }// GEN-LAST:event_jSpinnerStateChanged

    /**
     * For the interaxial and convergence controls, recomputes the rail values before writing back;
     * for focus it only writes back.
     */
    private void railControlPropertyChanged(PropertyChangeEvent evt)// GEN-FIRST:event_railControlPropertyChanged
    {
        if(railControls.contains(evt.getSource()))
        {
            calcRigVelocities();
        }
        fillParameterPage();
    }// GEN-LAST:event_railControlPropertyChanged

    private void irisVelocityRailControlrailControlPropertyChanged(PropertyChangeEvent evt)// GEN-FIRST:event_irisVelocityRailControlrailControlPropertyChanged
    {// GEN-HEADEREND:event_irisVelocityRailControlrailControlPropertyChanged
        fillParameterPage();
    }// GEN-LAST:event_irisVelocityRailControlrailControlPropertyChanged

    private void zoomVelocityRailControlrailControlPropertyChanged(PropertyChangeEvent evt)// GEN-FIRST:event_zoomVelocityRailControlrailControlPropertyChanged
    {// GEN-HEADEREND:event_zoomVelocityRailControlrailControlPropertyChanged
        fillParameterPage();
    }// GEN-LAST:event_zoomVelocityRailControlrailControlPropertyChanged

    /**
     * Toggling Calculate re-enables or disables the rail spinners and, in calculation mode, sets
     * them. Any rail values it sets are written back through the spinners' own change events.
     */
    private void calcCheckboxActionPerformed(ActionEvent evt){// GEN-FIRST:event_calcCheckboxActionPerformed
         calcRigVelocities();
    }// GEN-LAST:event_calcCheckboxActionPerformed

    @Override
    protected void updateParameterPage()
    {
        // Returns at once if a copy is already running in this or any other instance, since the
        // flag is static.
        if (updateDisabled)
        {
            return;
        }
        // Because of the early return this is always false, so the flag is cleared again at the
        // end.
        boolean wasDisabled = updateDisabled;
        // Setting the flag first keeps the change events fired by getParameters and
        // calcRigVelocities from calling fillParameterPage and writing half-loaded widget values
        // back.
        updateDisabled = true;
        // Requires getTsxInfo() and its chain to be non-null; addObservers only calls this after
        // checking the info. The order matters: widgets are loaded first, derived rail values are
        // then computed from them, and finally motor limits become thresholds.
        getParameters(this, getTsxInfo().getSpc7kChain());
        calcRigVelocities();
        calcAndApplyVelocityThresholds();
        updateDisabled = wasDisabled;
    }

    @Override
    protected void fillParameterPage()
    {
        // Skips when a copy is already running or when no device info is set.
        if (updateDisabled || null == getTsxInfo())
        {
            return;
        }
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        // Pushes every named spinner and rail control value into the chain's processor parameters;
        // the flag stops events raised during the write from starting another one.
        setParameters(this, getTsxInfo().getSpc7kChain());
        updateDisabled = wasDisabled;
    }

    @Override
    protected void removeObservers()
    {
        // Detaches from the processor parameters and from the motor parameters and status of MDRs
        // 0 to 3, mirroring addObservers.
        TsxInfoCollection info = getTsxInfo();
        if (info != null)
        {
            info.getSpc7kChain().getProcParams().deleteObserver(this);
            info.getSpc7kChain().getMdrMotorParams(0).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(0).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorParams(1).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(1).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorParams(2).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(2).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorParams(3).deleteObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(3).deleteObserver(this);
        }
    }

    @Override
    protected void addObservers()
    {
        // Registers on the processor parameters and on the motor parameters and status of MDRs 0
        // to 3, the same four MDRs that calcAndApplyVelocityThresholds scans.
        TsxInfoCollection info = getTsxInfo();
        if (info != null)
        {
            info.getSpc7kChain().getProcParams().addObserver(this);
            info.getSpc7kChain().getMdrMotorParams(0).addObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(0).addObserver(this);
            info.getSpc7kChain().getMdrMotorParams(1).addObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(1).addObserver(this);
            info.getSpc7kChain().getMdrMotorParams(2).addObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(2).addObserver(this);
            info.getSpc7kChain().getMdrMotorParams(3).addObserver(this);
            info.getSpc7kChain().getMdrMotorStatus(3).addObserver(this);
            // Loads the current values at once, so the panel reflects the chain as soon as it
            // starts observing.
            updateParameterPage();
        }
    }

    /**
     * Walks the component tree depth first and loads each RailControl and JSpinner from the
     * processor parameter named by the component's name. Nested JPanels are searched recursively,
     * and labels and the checkbox are skipped. RailControl is tested before JPanel, so a
     * RailControl is loaded as one value and never searched into. Values are truncated to int.
     */
    private static void getParameters(JPanel jPanel, RigCtlDeviceChain deviceChain)
    {
        Spc7000ProcParams procParams = deviceChain.getProcParams();
        for (Component component : jPanel.getComponents())
        {
            if (component instanceof RailControl)
            {
                RailControl r = ((RailControl) component);
                int value = (int) procParams.getValue(r.getName());
                r.setValue(value);
            } else if (component instanceof JPanel)
            {
                JPanel child = ((JPanel) component);
                getParameters(child, deviceChain);
            } else if (component instanceof JSpinner)
            {
                JSpinner jSpinner = ((JSpinner) component);
                int value = (int) procParams.getValue(jSpinner.getName());
                // Setting the value fires the spinner's change listener. The caller holds
                // updateDisabled, so this cannot write back, but rig trigger spinners still run
                // calcRigVelocities.
                jSpinner.setValue(value);
            }
        }
    }

    /**
     * Reverse of getParameters: walks the same tree and writes each RailControl value and each
     * named spinner value to the processor parameter of the same name.
     */
    private static void setParameters(JPanel jPanel, RigCtlDeviceChain deviceChain)
    {
        Spc7000ProcParams procParams = deviceChain.getProcParams();
        for (Component component : jPanel.getComponents())
        {
            if (component instanceof RailControl)
            {
                RailControl r = ((RailControl) component);
                int value = r.getValue();
                procParams.setValue(r.getName(), value);
            } else if (component instanceof JPanel)
            {
                JPanel child = ((JPanel) component);
                setParameters(child, deviceChain);
            } else if (component instanceof JSpinner)
            {
                JSpinner jSpinner = ((JSpinner) component);
                double value;
                // A spinner value is read as Double, or otherwise as Integer, and widened to
                // double for setValue.
                if (jSpinner.getValue() instanceof Double)
                {
                    value = (Double) jSpinner.getValue();
                } else
                {
                    value = (Integer) jSpinner.getValue();
                }
                // Unnamed spinners are skipped; every spinner built in initComponents gets a name.
                if (null != jSpinner.getName())
                {
                    procParams.setValue(jSpinner.getName(), value);
                }
            }
        }
    }

    /**
     * Recomputes the four single rail velocities and accelerations from the interaxial and
     * convergence inputs when calculation mode applies; it refreshes enabled states in every case.
     */
    private void calcRigVelocities()
    {
        TsxInfoCollection tsxInfo = getTsxInfo();
        boolean canCalculate = (tsxInfo != null) && (tsxInfo.getRigDefaults() != null);
        boolean manualVelo = !calcCheckbox.isSelected() || !canCalculate;

        // Runs before the branch, so ticking or clearing Calculate updates which spinners are
        // editable even when nothing is computed.
        enableRigVelocities();
        
        if (!manualVelo)
        {
            // RigVelocities takes the interaxial and convergence acceleration and velocity, and
            // applyRig with the rig defaults fills front left/right and back left/right. These are
            // copied into the AL/AR and CL/CR spinners.
            RigVelocities velos = new RigVelocities();
            // The unboxing expects the acceleration spinners to hold Integer values.
            velos.getIax().a = (Integer) jSpinnerFizacInteraxialAcceleration.getValue();
            velos.getIax().v = iaVelocityRailControl.getValue();
            velos.getCvd().a = (Integer) jSpinnerFizacConvergenceAcceleration.getValue();
            velos.getCvd().v = cvVelocityRailControl.getValue();

            // getRigDefaults() is non-null here, because canCalculate checked it.
            velos.applyRig(getTsxInfo().getRigDefaults());

            // Each setValue may fire jSpinnerStateChanged. These spinners are not rig triggers, so
            // the handler only writes back, and not at all while updateDisabled is set.
            jSpinnerRailsAlAcceleration.setValue(velos.getFrontL().a);
            jSpinnerRailsAlVelocity.setValue(velos.getFrontL().v);
            jSpinnerRailsArAcceleration.setValue(velos.getFrontR().a);
            jSpinnerRailsArVelocity.setValue(velos.getFrontR().v);
            jSpinnerRailsClAcceleration.setValue(velos.getBackL().a);
            jSpinnerRailsClVelocity.setValue(velos.getBackL().v);
            jSpinnerRailsCrAcceleration.setValue(velos.getBackR().a);
            jSpinnerRailsCrVelocity.setValue(velos.getBackR().v);
            
            // Thresholds are refreshed only in calculation mode. The HP spinner text turns red if
            // its value exceeds hpVelocityThreshold, and the interaxial and convergence limits are
            // recomputed from the AR limit.
            updateHpVelocityThreshold();
            update3dVelocityThresholds();
            
        }
    }

    /**
     * For non-legacy rigs, scans all 16 motors (four MDRs with four motors each) and computes each
     * motor's maximum velocity. FIZ results become thresholds on the focus, iris and zoom
     * controls, HP results go into hpVelocityThreshold, and the AR result goes into
     * arVelocityThreshold. Legacy rigs leave every threshold untouched. Requires getTsxInfo() and
     * its chain to be non-null.
     */
    private void calcAndApplyVelocityThresholds() 
    {
        if (getTsxInfo().getSpc7kChain().isHasNonlegacyRig())
        {
            MrcuMotorStatus[] motorStatus      = getTsxInfo().getSpc7kChain().getMdrMotorStatusArray();
            MrcuMotorParams[] motorParams      = getTsxInfo().getSpc7kChain().getMdrMotorParamsArray();
        
            // Rig index into the RigDefs tables; calcSpcMotorVelocity uses it for the rig specific
            // safety factor, the unit conversion and the default limits.
            int rig =  (int) getTsxInfo().getSpc7kChain().getProcParams().getValue(Spc7000Config.RIGINDEX);

            // Resets the HP and FIZ thresholds so that a motor gone since the last scan no longer
            // limits them; the AR threshold is kept.
            clearThresholds();
            
            for (int mdrNbr=0; mdrNbr<4; mdrNbr++) 
            {
                for (int motorNbr=0; motorNbr<4; motorNbr++) 
                {
                    // Multiplier passed to calcSpcMotorVelocity, which uses it as 65536 * 12 over
                    // the motor travel.
                    int totalTravel16 = 65536;
                    // Motor slot letter for index 0 to 3, taken from the enum's declaration order;
                    // status and parameter values are keyed by this letter plus a field.
                    MrcuConstants.MdrMotorEnum motorLetter = MrcuConstants.MdrMotorEnum.values()[motorNbr];
                    int motorGroup   = (int) motorStatus[mdrNbr].getValue(new StringKey(motorLetter, MrcuMotorStatus.Fields.GROUP));
                    int motorType    = (int) motorStatus[mdrNbr].getValue(new StringKey(motorLetter, MrcuMotorStatus.Fields.TYPE));
                    
                    int maxVelo=calcSpcMotorVelocity(motorParams[mdrNbr], motorLetter, totalTravel16, motorGroup, motorType, rig);
                    
                    // group 48: FIZ motors
                    if (motorGroup == 48)
                    {
                        // Types 5/6 map to focus, 7/8 to iris and 13/14 to zoom; other FIZ types
                        // are ignored.
                        if   (motorType == 5   ||
                            motorType == 6)
                        {
                            setFizThreshold(focusVelocityRailControl, maxVelo);
                        }
                        else if((motorType == 7 ||
                                motorType == 8)) 
                        {
                            setFizThreshold(irisVelocityRailControl, maxVelo);
                        }
                        else if( (motorType == 13 ||
                                  motorType == 14)) 
                        {
                            setFizThreshold(zoomVelocityRailControl, maxVelo);
                        }
                    }
                    // group 32: HP motors
                    else if (motorGroup == 32)
                    {
                        // Keeps the smallest HP limit. After clearThresholds the value is 1024. A
                        // first HP motor at 1200 replaces it because the threshold still holds the
                        // reset value, a second at 900 lowers it to 900, and an INVALID 65535
                        // changes nothing.
                        if (maxVelo < hpVelocityThreshold  || (hpVelocityThreshold == MAX_16_BIT_VELOCITY && maxVelo != INVALID_MOTOR_VELOCITY)){
                            hpVelocityThreshold = maxVelo;
                        }
                    }
                    // group 16: 3D rail motors, type 10 is the AR motor
                    else if (motorGroup == 16)
                    {
                        if (motorType == 10)
                        {
                            // Only a valid AR result is kept; if several qualify, the last one
                            // scanned wins.
                            if (maxVelo != INVALID_MOTOR_VELOCITY)
                            {
                                arVelocityThreshold = maxVelo;
                            }
                        }
                    }
                }
            }
            // The interaxial and convergence limits need the rig's varA and varC factors, so they
            // are recomputed only when rig defaults exist.
            if (getTsxInfo().getRigDefaults() != null)
            {
                update3dVelocityThresholds();
            }
        }
    }

    /**
     * Keeps the lowest value seen since clearThresholds, where zero means none yet; the last call
     * for a control decides whether its threshold is shown. An INVALID result is stored when
     * nothing is set yet, with its display switched off, and any later valid result replaces it
     * because it is smaller. For example, 700 followed by 650 leaves 650.
     */
    private void setFizThreshold(RailControl rc, int maxVelo)
    {
        rc.setShowThreshold(maxVelo != INVALID_MOTOR_VELOCITY);
        if (maxVelo < rc.getThreshold() || rc.getThreshold() == 0)
        {
            rc.setThreshold(maxVelo);
        }
    }

    /**
     * Resets the values that calcAndApplyVelocityThresholds recomputes as minima; zero on a rail
     * control means no threshold, as setFizThreshold and enableRigVelocities read it.
     */
    private void clearThresholds(){
        hpVelocityThreshold = MAX_16_BIT_VELOCITY ;
        focusVelocityRailControl.setThreshold(0);
        irisVelocityRailControl.setThreshold(0);
        zoomVelocityRailControl.setThreshold(0);
    }
    
    /**
     * Sets the HP velocity text to black, then turns it red when the spinner value is above
     * hpVelocityThreshold; equal values stay black. Expects the editor to be a
     * JSpinner.NumberEditor and the value an Integer.
     */
    private void updateHpVelocityThreshold() 
    {
        ((JSpinner.NumberEditor) jSpinnerRailsHpVelocity.getEditor()).getTextField().setForeground(Color.BLACK);
        if ((int) jSpinnerRailsHpVelocity.getValue() > hpVelocityThreshold)
        {
            ((JSpinner.NumberEditor) jSpinnerRailsHpVelocity.getEditor()).getTextField().setForeground(Color.RED);
        }
    }

    /**
     * Acts only once an AR limit is known (nonzero); both helpers also read the rig defaults.
     */
    private void update3dVelocityThresholds()
    {
        if (arVelocityThreshold != 0) 
        {
            iaVelocityRailControl.setThreshold(calcMaxIaxVelocity(arVelocityThreshold));
            cvVelocityRailControl.setThreshold(calcMaxCvDVelocity(arVelocityThreshold));
        }
    }

    /**
     * Treats the AR velocity as iax * varA/65536 + cvd * varC/65536 and solves for the interaxial
     * velocity, using the stored convergence velocity, then rounds up. Example: varA 32768 (0.5),
     * varC 16384 (0.25), convergence 200 and arMax 500 give (500 - 50) / 0.5 = 900.
     */
    private int calcMaxIaxVelocity(int arMax) 
    {
        double iaxFactor = (getTsxInfo().getRigDefaults().varA) / 65536.0; 
        double cvdFactor = (getTsxInfo().getRigDefaults().varC) / 65536.0; 
        
        // Reads the stored convergence velocity, not the rail control, so it reflects the last
        // write-back.
        double curCv = getTsxInfo().getSpc7kChain().getProcParams().getValue(Spc7000Config.VELO_CVD_V);
        return (int) Math.ceil((arMax - curCv * cvdFactor) / iaxFactor);
    }
    
    /**
     * Same relation solved for the convergence velocity, using the stored interaxial velocity.
     * With the factors above, interaxial 400 and arMax 500 give (500 - 200) / 0.25 = 1200.
     */
    private int calcMaxCvDVelocity(int arMax) 
    {
        double iaxFactor = (getTsxInfo().getRigDefaults().varA) / 65536.0; 
        double cvdFactor = (getTsxInfo().getRigDefaults().varC) / 65536.0;           
        
        double curIA = getTsxInfo().getSpc7kChain().getProcParams().getValue(Spc7000Config.VELO_IAX_V);
        return (int)  Math.ceil((arMax - curIA * iaxFactor) / cvdFactor);
    }
    
    

    /**
     * Computes a motor's maximum velocity in the panel's scale from its stored velocity limit and
     * total travel, multiplied by a group specific safety factor. Returns INVALID_MOTOR_VELOCITY
     * when the group or type is zero or the travel is zero.
     */
    private int calcSpcMotorVelocity(MrcuMotorParams m,
                                     MrcuConstants.MdrMotorEnum letter, 
                                     int totalTravel16, 
                                     int motorGroup, 
                                     int motorType, 
                                     int rig)
    {
        if (motorGroup != 0 && motorType != 0)
        {
            long totalTravel24 =   (long)m.getValue(new StringKey(letter, MrcuMotorParams.Fields.TOTAL_TRAVEL_24 ));
            int maxMotorVelo24 = (int)m.getValue(new StringKey(letter, MrcuMotorParams.Fields.VELOCITY_LIMIT ));
            double safety = VELO_SAFETY_3D;
            // Only 3D rail motors (group 16) convert their travel through INC_TO_MICROMETER; FIZ
            // and HP motors use the raw travel.
            long totalTravelMicroMeter = totalTravel24;
            
            // Zero travel would divide by zero in the formula below, so such motors count as
            // invalid.
            if(totalTravel24 == 0)
            {
                return  INVALID_MOTOR_VELOCITY;
            }
            
            if (motorGroup == 48)
            {
                safety = VELO_SAFETY_FIZ; // 0.93
            }
            else if (motorGroup == 32)
            {
                safety = VELO_SAFETY_HP;
            }
            else if (motorGroup == 16)
            {
                safety = VELO_SAFETY_3D;
                
                // compensation for the 3D AR rail of the TS4 wide rig
                if (rig == RigDefs.Rig.TS4_WIDE.index) 
                {
                    // Applies to every group 16 motor on this rig and raises the computed limit 8%
                    // above the unscaled value.
                    safety = 1.08;
                }
                // convert the travel increments to micrometers
                totalTravelMicroMeter = (int)(totalTravel24 * RigDefs.INC_TO_MICROMETER[rig]); 
            }

            // unset or deprecated limits fall back to the rig defaults
            if (maxMotorVelo24 == 0
                    || (maxMotorVelo24 == DEPRECATED_MOTOR_VELOCITY
                        && motorGroup != 48
                        && rig < Spc7000ProcParams.getRigList().size()))
            {
                // Replaces a zero limit with the default for this rig and motor type. It does the
                // same for the deprecated value 100 on non-FIZ motors when the rig index is within
                // the rig list.
                maxMotorVelo24 = RigDefs.MAX_24_BIT_VELOCITY[rig][ motorType ];
            }
            
            // Example for a FIZ motor: limit 1000 and travel 786432 give 0.93 * 1000 * 65536 * 12
            // / 786432 = 930, because 65536 * 12 equals 786432. The arithmetic runs in double, and
            // the cast truncates toward zero.
            return (int)( safety * maxMotorVelo24 * totalTravel16 * 12 / totalTravelMicroMeter );
        }
        else 
        {
            return INVALID_MOTOR_VELOCITY;
        }
    }

    private boolean is3alityRigAttached()
    {
        return getTsxInfo().getSpc7kChain().getProcParams().is3alityRig();
    }

    private boolean isTechnicaRigAttached()
    {
        return getTsxInfo().getSpc7kChain().getProcParams().is3alityRig();
    }
    
    /**
     * Widgets created by initComponents; the named ones double as keys into the processor
     * parameters.
     */
    private JCheckBox calcCheckbox;
    private RailControl cvVelocityRailControl;
    private RailControl focusVelocityRailControl;
    private RailControl iaVelocityRailControl;
    private RailControl irisVelocityRailControl;
    private JSpinner jSpinnerFizacConvergenceAcceleration;
    private JSpinner jSpinnerFizacFocusAcceleration;
    private JSpinner jSpinnerFizacInteraxialAcceleration;
    private JSpinner jSpinnerFizacIrisAcceleration;
    private JSpinner jSpinnerFizacZoomAcceleration;
    private JSpinner jSpinnerRailsAlAcceleration;
    private JSpinner jSpinnerRailsAlVelocity;
    private JSpinner jSpinnerRailsArAcceleration;
    private JSpinner jSpinnerRailsArVelocity;
    private JSpinner jSpinnerRailsClAcceleration;
    private JSpinner jSpinnerRailsClVelocity;
    private JSpinner jSpinnerRailsCrAcceleration;
    private JSpinner jSpinnerRailsCrVelocity;
    private JSpinner jSpinnerRailsHpAcceleration;
    private JSpinner jSpinnerRailsHpVelocity;
    private RailControl zoomVelocityRailControl;

    /**
     * Reacts only to messages for the rigcontrol scope or the global scope, and re-applies expert
     * mode for them.
     */
    @Override
    public void applyGlobalSettingsUpdate(String msg)
    {
        if (msg.endsWith("rigcontrol") || msg.endsWith("global"))
        {
            applyExpertMode();
        }
    }

    /**
     * Registers with the global settings observable if it exists, applies expert mode at once, and
     * returns whether registration happened. It is final, so the call from the constructor cannot
     * reach a subclass override.
     */
    public final boolean observeGlobalSettings()
    {
        if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
        {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.addObserver(this);
            applyExpertMode();
            return true;
        }
        return false;
    }

    /**
     * Counterpart of observeGlobalSettings; does nothing when no global observable exists.
     */
    public final void stopObservingGlobalSettings()
    {
        if (GlobalSettings.GLOBAL_SETTINGS_OBERVABLE != null)
        {
            GlobalSettings.GLOBAL_SETTINGS_OBERVABLE.deleteObserver(this);
        }
    }

    /**
     * Called for every observed object, both the global settings observable and the chain's
     * parameter and status objects. After the base class handling, enabled states and threshold
     * visibility are re-applied through applyExpertMode.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        super.update(o, arg);
        applyExpertMode();
    }
    
    
    
}
