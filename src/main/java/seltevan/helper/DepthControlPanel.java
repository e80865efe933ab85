/*
 * Builds six numeric rail controls, one per near or far disparity key, each bound to the matching
 * float model from SelteVanSetupData and paired with a text label. Rails and labels are grouped
 * per key, so callers can show or hide one key's controls, or all of them, without touching the
 * layout.
 */
package seltevan.helper;

import com.j3d.gui.connectedcomponents.ConnectedRailControl;
import com.j3d.model.Model;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides a control panel for all the near and far disparity limits.
 * 
 */
public class DepthControlPanel extends JPanel implements SelteVanSetupKeys {

    final SelteVanSetupData data;
    /**
     * Keyed by the ICAM key passed to createRail; a repeated key would replace the earlier group
     * in this map.
     */
    private final Map<String, MotorGroup> motors;
    
    /**
     * Holds the rail plus every related component, so visibility changes apply to the label and
     * the control together.
     */
    private class MotorGroup {
        public final List<Component> components = new LinkedList<Component>();
        
        public final ConnectedRailControl rail;

        public MotorGroup(ConnectedRailControl rail, Component ... others) {
            this.rail = rail;
            this.components.add(rail);
            for (Component c : others)
                this.components.add(c);
        }
        
        public void add(Component c) {
            components.add(c);
        }
        
    }

    public DepthControlPanel(SelteVanSetupData data) {
        // Sets the GridBagLayout before any component is added; data must be assigned before the
        // createRail calls, which read models from it.
        initComponents();

        this.data = data;
        motors = new HashMap<String, MotorGroup>();
        
        // Call order sets the order in which controls are added: near limits from critical to
        // default, then far limits from default to critical.
        createRail(ICAM_CRITICAL_NEAR, "Near Critical Disparity [%]");
        createRail(ICAM_WARNING_NEAR, "Near Warning Disparity [%]");
        createRail(ICAM_DEFAULT_NEAR, "Near Default Disparity [%]");
        
        createRail(ICAM_DEFAULT_FAR, "Far Default Disparity [%]");
        createRail(ICAM_WARNING_FAR, "Far Warning Disparity [%]");
        createRail(ICAM_CRITICAL_FAR, "Far Critical Disparity [%]");
    }

    private void createRail(String key, String name) {
        JLabel label = new JLabel();
        ConnectedRailControl rail = new ConnectedRailControl();

        label.setText(name);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Labels go in column 1 and rails in column 0 with weightx 1.0, so extra width goes to the
        // rail.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(label, gridBagConstraints);

        rail.setDispDec(2);
        rail.setDispInt(1);
        rail.setMax(500);
        rail.setMin(-500);
        rail.setScale(0.01);
        rail.setUseSlider(false);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(rail, gridBagConstraints);

        // Binds the rail to the float model stored under this key in the shared data.
        Model<Float> model = data.getModel(key);
        rail.setConnectedModel(model);

        // Store the components that have relevency to this motor
        motors.put(key, new MotorGroup(rail, label));
    }
    
    public void setMotorVisible(String motor, boolean visible) {
        MotorGroup group = motors.get(motor);
        // Unknown keys are ignored rather than raising an error.
        if (group != null)
            for (Component c : group.components)
                c.setVisible(visible);
    }

    public void setAllVisible(boolean visible) {
        for (MotorGroup group : motors.values())
            for (Component c : group.components)
                c.setVisible(visible);        
    }


    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setLayout(new GridBagLayout());
    }// </editor-fold>//GEN-END:initComponents
}
