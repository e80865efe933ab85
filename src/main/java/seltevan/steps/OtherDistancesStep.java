/*
 * Distance step that edits the lens focus lookup table, whose nodes map focus motor positions to
 * convergence distances in feet. The table is drawn on a graph with a mark at the current focus
 * and convergence. Buttons add a node at the current focus, delete the node there, or drive the
 * focus motor to the previous or next node, and each action refreshes the graph. enter seeds a
 * node at focus position 0 and registers one listener on the focus and convergence models; leave
 * stores the motor targets and removes that listener.
 */
package seltevan.steps;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.generics.utils.MetricUnit;
import com.j3d.model.MetricModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.spc.SimpleLut2D;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.MotorTarget;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

import tsx.gui.components.CustomLensLutEditorGraph2;

public class OtherDistancesStep extends AbstractDistanceStep {
    
    /**
     * Used by the one-argument constructor and when moveFocusCvd is false: only zoom and
     * interaxial get starting values, both 65535.
     */
    private static final List<MotorTarget> INITIAL_TARGETS_ZA = new LinkedList<MotorTarget>();
    static {
        INITIAL_TARGETS_ZA.add( new MotorTarget(MotorEnum.INPUT_ZOOM, 65535));
        INITIAL_TARGETS_ZA.add( new MotorTarget(MotorEnum.INPUT_INTERAXIAL, 65535));
    }
    
    private static final List<MotorTarget> INITIAL_TARGETS_FZAC = new LinkedList<MotorTarget>();
    static {
        // Used when moveFocusCvd is true: focus is also driven to 65535 and convergence to 0.
        INITIAL_TARGETS_FZAC.add( new MotorTarget(MotorEnum.INPUT_FOCUS, 65535));
        INITIAL_TARGETS_FZAC.add( new MotorTarget(MotorEnum.INPUT_ZOOM, 65535));
        INITIAL_TARGETS_FZAC.add( new MotorTarget(MotorEnum.INPUT_INTERAXIAL, 65535));
        INITIAL_TARGETS_FZAC.add( new MotorTarget(MotorEnum.INPUT_CONVERGENCE, 0));
    }
    
    // Variables declaration - do not modify
    private javax.swing.JButton addNodeButton;
    private javax.swing.JButton delNodeButton;
    private javax.swing.JButton prvNodeButton;
    private javax.swing.JButton nxtNodeButton;
    private CustomLensLutEditorGraph2 graph;
    // End of variables declaration
    
    public OtherDistancesStep(SelteVanSetupData data) {
        this(data, false);
    }
    
    public OtherDistancesStep(SelteVanSetupData data, boolean moveFocusCvd) {
        this(data, moveFocusCvd ? INITIAL_TARGETS_FZAC : INITIAL_TARGETS_ZA);
    }
    
    public OtherDistancesStep(SelteVanSetupData data, List<MotorTarget> initialTargets) {
        super(data, initialTargets);
        initComponents();
    }
    
    @Override
    public String getStepName() {
        return "focusmeta";
    }

    private void initComponents() {
        
        graph = new CustomLensLutEditorGraph2();

        // feet
        graph.setYLeft(1);
        // The y axis is in feet, matching updateMarks, which reads the convergence distance with
        // MetricUnit.ft.
        graph.setYRight(655);
        graph.setYRange(0, 660);
        setCenterComponent( graph );

        addNodeButton = new javax.swing.JButton();
        delNodeButton = new javax.swing.JButton();
        prvNodeButton = new javax.swing.JButton();
        nxtNodeButton = new javax.swing.JButton();

        addNodeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodeButton.setText("");
        addNodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodeButtonActionPerformed(evt);
            }
        });

        delNodeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        delNodeButton.setText("");
        delNodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delNodeButtonActionPerformed(evt);
            }
        });

        prvNodeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        prvNodeButton.setText("");
        prvNodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prvNodeButtonActionPerformed(evt);
            }
        });

        nxtNodeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        nxtNodeButton.setText("");
        nxtNodeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nxtNodeButtonActionPerformed(evt);
            }
        });
        
        // Buttons are added left to right as previous, next, a spacer, delete, a spacer and add,
        // which keeps delete apart from the navigation buttons.
        addBottomRightComponent(prvNodeButton);
        addBottomRightComponent(nxtNodeButton);
        addBottomRightComponent( new JLabel("   ") );
        addBottomRightComponent(delNodeButton);
        addBottomRightComponent( new JLabel("   ") );
        addBottomRightComponent(addNodeButton);
    }
    
    private void addNodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Store the current focus node in the lut.
        saveFocusNode();
        // The graph is handed the focus node table again after each change so it redraws from the
        // current table.
        updateLut();
    }

    private void delNodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Get focus model and remove at indicated spot.
        getLut().removeNode(getXPosition());
        updateLut();
    }

    private void prvNodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Get focus model and set at prev node location
        SimpleLut2D.Node prv = getLut().getPrevNode(getXPosition());
        // When no node lies before the current position, getPrevNode gives null and the focus
        // stays where it is; the graph is refreshed either way. The node's float x is truncated to
        // an int motor value.
        if (prv!=null)
            setXPosition((int)prv.x);
        updateLut();
    }

    private void nxtNodeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Get focus model and set at next node location
        SimpleLut2D.Node nxt = getLut().getNextNode(getXPosition());
        if (nxt!=null)
            setXPosition((int)nxt.x);
        updateLut();
    }
    
    private SimpleLut2D getLut() {
        return data.getLensManager().getLensData().getFocusNodes();
    }
    
    private int getXPosition() {
        return data.getPositionModel(MotorEnum.INPUT_FOCUS).getValue();
    }
    
    /**
     * Writes go to the motor model from data.getMotor, whereas getXPosition reads
     * data.getPositionModel; the two are separate models.
     */
    private void setXPosition(final int x) {
        data.getMotor(MotorEnum.INPUT_FOCUS).setValue(x);
    }
    
    private float getYPosition() {
        return getCvd().getValueInUnit(MetricUnit.ft);
    }

    @Override
    public void enter() {
        super.enter();
        getCvd().addListener(markListener);
        getFocus().addListener(markListener);
        
        Model<Float> fmin = data.getModel(SPC_LENS_FOCUSMIN);
        // On each entry a node at focus position 0 takes the value of the SPC_LENS_FOCUSMIN model,
        // which gives the table a point at the left end before the graph is drawn.
        data.getLensManager().getLensData().addFocusNode(0, fmin.getValue().floatValue());
        
        // Marks and table are drawn here so the graph is current on entry, without waiting for a
        // model change.
        updateMarks();
        updateLut();
    }

    @Override
    public void leave(final boolean isCancelled) {
        super.leave(isCancelled);
        
        // Targets are stored whether or not the step was cancelled, and only after super.leave has
        // run.
        storeTargets(MotorEnum.INPUT_FOCUS, MotorEnum.INPUT_ZOOM, MotorEnum.INPUT_CONVERGENCE, MotorEnum.INPUT_INTERAXIAL);
        // The same markListener instance added in enter is removed here, so no mark updates reach
        // the graph while another step is shown.
        getCvd().removeListener(markListener);
        getFocus().removeListener(markListener);
    }
    

    private void updateLut() {  
        graph.setLut( data.getLensManager().getLensData().getFocusNodes() );
    }
    
    private void updateMarks() {
        // The focus position is an Integer model cast to int for the x mark, and the convergence
        // distance is read in feet to match the y axis.
        graph.setMarkX((int)getFocus().getValue());
        graph.setMarkY((float)getCvd().getValueInUnit(MetricUnit.ft));
    }
    
    
    private MetricModel getCvd() {
        return data.getMetaModel(MotorEnum.INPUT_CONVERGENCE);
    }

    private Model<Integer> getFocus() {
        return data.getModel(SelteVanSetupKeys.SPC_MOTOR_POSITIONS.get(MotorEnum.INPUT_FOCUS));
    }

    private final ModelListener markListener = new ModelListener() {
        @Override
        public void valueChanged(Model source, boolean updated) {
            updateMarks();
        }
    }; 
}
