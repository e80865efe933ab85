/*
 * Lays out five motor rows (focus, iris, zoom, interaxial, convergence distance), each made of a
 * text label, an active checkbox, a rail control and a metadata label, and binds them to the
 * motor, active and metric models held by the shared setup data. The constructor must build the
 * widgets first, then group them per motor and wire models, scales and listeners, and only then
 * push the initial step size to every rail. Step size, selected rail, number visibility and the
 * rig and lens limits all live in setup-data models. Listeners here react to those models by
 * rewriting rail step sizes, number display, lookup tables and tick arrays. ShuttlePro keystrokes
 * and property events from the rails both lead into rail selection and the step-size decrement and
 * increment actions.
 */
package seltevan.helper;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.gui.connectedcomponents.ConnectedCheckbox;
import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.gui.connectedcomponents.MotorMetaControl;
import com.j3d.hardware.shuttlepro.ShuttlePro;
import com.j3d.model.FloatModel;
import com.j3d.model.MetricModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.motor.MotorModel;
import com.j3d.spc.CvdMetadataLookupTable;
import com.j3d.spc.IaxMetadataLookupTable;
import com.j3d.spc.MetadataLookupTable;

import seltevan.SelteVanSetupData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel for the per-channel motor controls
 */
public class MotorControlPanel extends JPanel
{
	/**
	 * Groups the UI components belonging to one motor
	 */
	private class MotorGroup {
		/**
		 * Every component of one motor row, in insertion order: rail, checkbox, metadata label,
		 * then any extras such as the row's text label. setMotorVisible and setAllVisible toggle
		 * exactly this list, so a widget left out of it stays visible when the motor is hidden.
		 */
		public final List<Component> components = new LinkedList<Component>();
		
		/**
		 * Typed handles kept alongside the list, so callers can reach the rail, checkbox and
		 * metadata label without searching the components.
		 */
		public final MotorMetaControl rail;
		public final ConnectedCheckbox ckb;
		public final ConnectedLabel meta;
		/**
		 * others is a varargs array; passing none adds nothing beyond the three named widgets.
		 */
		public MotorGroup(final MotorMetaControl rail, final ConnectedCheckbox ckb, final ConnectedLabel meta, final Component ... others) {
			this.rail = rail;
			this.ckb = ckb;
			this.meta = meta;
			
			// Add the earlier components to the management list
			components.add(rail);
			components.add(ckb);
			components.add(meta);
			components.addAll(Arrays.asList(others));
		}
		
		/**
		 * Appends one more widget to the visibility list after construction; the typed fields are
		 * unaffected.
		 */
		public void add(final Component c) {
			components.add(c);
		}
	}
    /**
     * Shared setup models. The field is assigned after initComponents because building the widgets
     * reads none of it, but before connectComponents, which depends on it.
     */
    private final SelteVanSetupData data;
    /**
     * An EnumMap, so iteration follows MotorEnum declaration order. Only the five motors put in
     * connectComponents have entries, and lookups for any other value return null.
     */
    private final Map<MotorEnum, MotorGroup> motors;
	
    /**
     * Field initializers such as the tick arrays, actions and listeners run before this body, so
     * they already exist when connectComponents and initShuttlePro use them. initComponents must
     * come before connectComponents because the grouping reads the widget fields, and
     * applyStepSize comes last so that it finds the groups filled.
     */
    public MotorControlPanel(final SelteVanSetupData data) {
        initComponents();
        this.data = data;
        motors = new EnumMap<MotorEnum, MotorGroup>(MotorEnum.class);
        connectComponents();
        initShuttlePro();
        
        applyStepSize();
    }

	/**
	 * Binds one fixed motor to selectRail, so each keystroke mapping gets its own action instance;
	 * the event itself is ignored.
	 */
	private class SelectRailAction extends AbstractAction {
		private final MotorEnum rail;
		public SelectRailAction(final MotorEnum rail) {
			this.rail = rail;
		}
		public void actionPerformed(ActionEvent e) {
			selectRail(rail);
		}
	}
	
    /**
     * Initialize the shuttle pro buttons to point at this component.
	 */
    private void initShuttlePro() {
        // WHEN_IN_FOCUSED_WINDOW makes these keystrokes fire whenever the panel's window has
        // focus, not only when this panel does.
        final ActionMap amap = getActionMap();
        final InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // Input map keys are ShuttlePro keystrokes and the values are action keys; the MotorEnum
        // constants themselves serve as action keys and are matched by the action map entries
        // below.
        imap.put(ShuttlePro.Row1Button1, MotorEnum.INPUT_FOCUS);
        imap.put(ShuttlePro.Row1Button2, MotorEnum.INPUT_IRIS1);
        imap.put(ShuttlePro.Row1Button3, MotorEnum.INPUT_ZOOM);
        imap.put(ShuttlePro.Row2Button1, MotorEnum.INPUT_CONVERGENCE);
        imap.put(ShuttlePro.Row2Button2, MotorEnum.INPUT_INTERAXIAL);
        // The two side buttons use string keys that are also the rail property names handled in
        // railPropertyChange.
        imap.put(ShuttlePro.ButtonLeft, "decStep");
        imap.put(ShuttlePro.ButtonRight, "incStep");
        amap.put(MotorEnum.INPUT_FOCUS, new SelectRailAction(MotorEnum.INPUT_FOCUS));
        amap.put(MotorEnum.INPUT_IRIS1, new SelectRailAction(MotorEnum.INPUT_IRIS1));
        amap.put(MotorEnum.INPUT_ZOOM, new SelectRailAction(MotorEnum.INPUT_ZOOM));
        amap.put(MotorEnum.INPUT_CONVERGENCE, new SelectRailAction(MotorEnum.INPUT_CONVERGENCE));
        amap.put(MotorEnum.INPUT_INTERAXIAL, new SelectRailAction(MotorEnum.INPUT_INTERAXIAL));
        amap.put("decStep", decAction);
        amap.put("incStep", incAction);
    }
    
    /**
     * Lowers the step-size exponent by one, with a floor at zero; at zero it writes zero back
     * unchanged. Writing the model triggers stepSizeListener, which reapplies the step to every
     * rail.
     */
    private Action decAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			int step = data.getStepSizeModel().getValue();
			if(step > 0) step--;
			data.getStepSizeModel().setValue(step);
		}
    };
    /**
     * Raises the exponent by one, with no upper limit in this code; the resulting model change
     * reaches the rails through stepSizeListener.
     */
    private Action incAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			int step = data.getStepSizeModel().getValue();
			step++;
			data.getStepSizeModel().setValue(step);
		}
    	
    };
    /**
     * Converts the exponent into the step passed to each rail by shifting: exponent 0 gives 1.0
     * and exponent 3 gives 8.0. Runs once from the constructor and again on each step-size change,
     * and touches only rails registered in motors.
     */
    private void applyStepSize() {
    	// The step size model holds the exponent of a power-of-two step
    	final double stepsize = (double) (1<<(data.getStepSizeModel().getValue()));
		for(MotorGroup group:motors.values()) {
    		group.rail.setStepSize(stepsize);
    	}
    }

    /**
     * Select the specified rail.
     * Only works if the rail is visible.
     * 
     * @param motor The rail to select
     */
    private void selectRail(final MotorEnum motor) {
    	// A motor without a group, or with a hidden rail, is ignored, so a keystroke for a hidden
    	// row does nothing.
    	final MotorGroup group = motors.get(motor);
    	if(group != null && group.rail.isVisible()) {
    		group.rail.setFocusToSpinner();
    	}
    }
    
    /**
     * Update the model with the currently selected rail
     */
    private void updateSelectedRail() {
    	// Scans in MotorEnum order and stops at the first rail that is both visible and focused;
    	// hidden rails never count, even if they still report focus.
    	for(Map.Entry<MotorEnum, MotorGroup> entry:motors.entrySet()) {
    		final MotorGroup group = entry.getValue();
    		final MotorEnum motor = entry.getKey();
    		if(group.rail.isVisible() && group.rail.isFocussed()) {
    			setSelectedRail(motor);
    			return;
    		}
    	}
    	// No visible rail has focus, so the selection model is reset to UNKNOWN rather than left
    	// on the last rail.
    	setSelectedRail(MotorEnum.UNKNOWN);
    }
    
    /**
     * Set the selected rail.
     */
    private void setSelectedRail(final MotorEnum rail) {
    	// Sole writer of the selected-rail model in this class; both the focus scan and its
    	// fallback go through it.
    	data.getSelectedRailModel().setValue(rail);
    }
    
    /**
     * Connect the components of this UI to the backend model
     */
    private void connectComponents() {

    	// Each row's extra component is its text label, so hiding a motor hides the whole row.
    	motors.put(MotorEnum.INPUT_FOCUS,
    			new MotorGroup(focusRail, focusActive, focusMeta, focusLabel));
    	motors.put(MotorEnum.INPUT_IRIS1,
    			new MotorGroup(irisRail, irisActive, irisMeta, irisLabel));
    	motors.put(MotorEnum.INPUT_ZOOM,
    			new MotorGroup(zoomRail, zoomActive, zoomMeta, zoomLabel));
    	motors.put(MotorEnum.INPUT_INTERAXIAL,
    			new MotorGroup(iaxRail, iaxActive, iaxMeta, iaxLabel));
    	motors.put(MotorEnum.INPUT_CONVERGENCE,
    			new MotorGroup(cvdRail, cvdActive, cvdMeta, cvdLabel));
    	
    	// For each grouped motor, the rail gets the motor model, the checkbox gets the motor's
    	// active model (an unchecked cast to Model<Boolean>), and the metadata label gets the
    	// metric model from the setup data.
    	for(Map.Entry<MotorEnum, MotorGroup> motor: motors.entrySet()) { 
    		final MotorModel model = data.getMotor(motor.getKey());
            final MetricModel meta = data.getMetaModel(motor.getKey());

            final MotorGroup group = motor.getValue();
            group.rail.setMotorModel(model);
            group.ckb.setConnectedModel((Model<Boolean>) model.getActiveModel());
            group.meta.setConnectedModel(meta);

            // Add the number customization
            group.rail.setShowNumbers(data.getNumbersVisible().getValue());
    	}
    	
    	// Listeners are registered only after the groups exist, since each callback iterates
    	// motors or touches rails.
    	data.getStepSizeModel().addListener(stepSizeListener);
        // All six limit models share one listener, which tells them apart by identity.
        data.getRigLimits().getCvdmin().addListener(ticksListener);
        data.getRigLimits().getIaxmin().addListener(ticksListener);
        data.getRigLimits().getIaxmax().addListener(ticksListener);
        data.getLensLimits().getFocusmin().addListener(ticksListener);
        data.getLensLimits().getZoommin().addListener(ticksListener);
        data.getLensLimits().getZoommax().addListener(ticksListener);
        
        // Focus, iris and zoom take lookup tables from the current lens data. Interaxial and
        // convergence start with fixed tables (0.0 to 4.0, and minimum 1.0) and fixed tick arrays,
        // which ticksListener replaces only once a rig or lens limit changes. connectScale also
        // sets each rail's motor model.
        connectScale(focusRail, MotorEnum.INPUT_FOCUS, data.getLensManager().getLensData().getFocusLut(), distanceTicks);
        connectScale(irisRail, MotorEnum.INPUT_IRIS1, data.getLensManager().getLensData().getIrisLut(), irisTicks);
        connectScale(zoomRail, MotorEnum.INPUT_ZOOM, data.getLensManager().getLensData().getZoomLut(), zoomTicks);
        connectScale(iaxRail, MotorEnum.INPUT_INTERAXIAL, new IaxMetadataLookupTable(0.0, 4.0), iaxTicks);
        connectScale(cvdRail, MotorEnum.INPUT_CONVERGENCE, new CvdMetadataLookupTable(1.0), distanceTicks);
        
        // Registered last; numbersListener reapplies the flag to every rail on each change.
        data.getNumbersVisible().addListener(numbersListener);
    }
    
    /**
     * Reads the flag from the setup data rather than from the source and ignores updated, so every
     * notification re-syncs all rails.
     */
    private final ModelListener numbersListener = new ModelListener() {
		@Override
		public void valueChanged(Model source, boolean updated) {
			for(Map.Entry<MotorEnum, MotorGroup> motor: motors.entrySet()) {
				motor.getValue().rail.setShowNumbers(data.getNumbersVisible().getValue());
			}
		}
    };
    
    /**
     * Dispatches on the identity of the source. The convergence minimum rebuilds the convergence
     * table and ticks, and the focus minimum rebuilds only the focus ticks. Either interaxial
     * bound rebuilds the interaxial table and ticks from both bounds, and either zoom bound
     * rebuilds only the zoom ticks. Sources that are not FloatModel instances are ignored.
     */
    private final ModelListener ticksListener = new ModelListener() {

		@Override
		public void valueChanged(final Model source, final boolean updated) {
			if(source instanceof FloatModel) {
				final FloatModel model = (FloatModel) source;
				// The comparisons call the getters again, so they match only while those getters
				// return the same instances the listener was registered on.
				if(source == data.getRigLimits().getCvdmin()) {
					cvdRail.setLut(new CvdMetadataLookupTable(model.getValue()));
					cvdRail.setTicks(createDistanceTicks(model.getValue(), 20));
				}else if(source == data.getLensLimits().getFocusmin()) {
					focusRail.setTicks(createDistanceTicks(model.getValue(), 20));
				}else if(source == data.getRigLimits().getIaxmin() || source == data.getRigLimits().getIaxmax()) {
					// Both bounds are reread because only one of them changed. For example,
					// raising the maximum to 6 with a minimum of 0 gives ticks 0, 6/19 ≈ 0.316,
					// and so on up to 6.
					final float min = data.getRigLimits().getIaxmin().getValue();
					final float max = data.getRigLimits().getIaxmax().getValue();
					iaxRail.setLut(new IaxMetadataLookupTable(min, max));
					iaxRail.setTicks(createIaxTicks(min, max, 20));
				}else if(source == data.getLensLimits().getZoommin() || source == data.getLensLimits().getZoommax()) {
					final float min = data.getLensLimits().getZoommin().getValue();
					final float max = data.getLensLimits().getZoommax().getValue();
					zoomRail.setTicks(createZoomTicks(min, max, 20));
				}
				
			}
			
		}
	};
	
	
	/**
	 * Create the tics map for the distance rails.
	 * 
	 * @param min The minimum distance
	 * @param num The number of tick marks
	 * @return An array of tick mark locations
	 */
	private float[] createDistanceTicks(float min, int num) {
		// pos falls linearly from 1.0 to 0.01, and dividing the minimum by it spreads the ticks
		// from min up to 100*min, bunched near min. With min 1 and 20 ticks: i=0 gives 1.0, i=10
		// gives 1/0.479 ≈ 2.09 and i=19 gives 100. num must be at least 2, because with 1 the
		// ratio i/(num-1) is 0/0 and the single tick is NaN.
		final float[] ticks = new float[num];
		
		for(int i=0; i<num; i++) {
			final double pos = 1.0 - 0.99*((double)i / (double)(num-1));
			ticks[i] = (float) (min / pos);
		}
		
		return ticks;
	}
	
	/**
	 * Evenly spaced ticks that include both ends; with 0, 10 and 20 the spacing is 10/19 ≈ 0.526.
	 * A max below min yields a descending array, and num 1 yields NaN as in createDistanceTicks.
	 */
	private float[] createIaxTicks(float min, float max, int num) {
		final float[] ticks = new float[num];
		
		for(int i=0; i<num; i++) {
			final double pos = min + (max-min)*((double)i / (double)(num-1));
			ticks[i] = (float) pos;
		}
		
		return ticks;
	}
	

	/**
	 * Same linear spacing as createIaxTicks; the default range of 4 to 300 over 20 ticks steps by
	 * 296/19 ≈ 15.58.
	 */
	private float[] createZoomTicks(float min, float max, int num) {
		final float[] ticks = new float[num];
		
		for(int i=0; i<num; i++) {
			final double pos = min + (max-min)*((double)i / (double)(num-1));
			ticks[i] = (float) pos;
		}
		
		return ticks;
	}
	
	/**
	 * Twelve fixed ascending iris tick positions; they are not derived from any limit model and
	 * ticksListener never rebuilds them.
	 */
	private final float[] irisTicks = {1, 1.4f, 2, 2.8f, 4, 5.6f, 8, 11, 16, 22, 32, 45};

	/**
	 * Construction-time defaults. Field initializers run before the constructor body, so these
	 * arrays exist when connectComponents calls connectScale.
	 */
	private final float[] iaxTicks = createIaxTicks(0, 10, 20);

	private final float[] zoomTicks = createZoomTicks(4, 300, 20);
	
	/**
	 * Shared by the focus and convergence rails at start; ticksListener later gives each of those
	 * rails its own array.
	 */
	private final float[] distanceTicks = createDistanceTicks(1f, 20);
	
	/**
	 * Sets the lookup table, then the tick array, then the motor model that the setup data holds
	 * for that motor.
	 */
	private void connectScale(final MotorMetaControl scale, final MotorEnum motor, final MetadataLookupTable lut, final float[] ticks) {
		
		scale.setLut(lut);
		scale.setTicks(ticks);
		scale.setMotorModel(data.getMotor(motor));
	}
	
	/**
	 * Checks identity against the step-size model; applyStepSize reads the value itself, so
	 * nothing is taken from the source.
	 */
	private ModelListener stepSizeListener = new ModelListener() {
		@Override
		public void valueChanged(final Model source, final boolean updated) {
			if(source == data.getStepSizeModel())
				applyStepSize();
		}
	};

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ConnectedCheckbox cvdActive;
    /**
     * Each motor has four widgets: an Active checkbox, a text Label, a Meta metric label and a
     * Rail control. initComponents creates them and connectComponents groups them.
     */
    private JLabel cvdLabel;
    private ConnectedLabel cvdMeta;
    private MotorMetaControl cvdRail;
    private ConnectedCheckbox focusActive;
    private JLabel focusLabel;
    private ConnectedLabel focusMeta;
    private MotorMetaControl focusRail;
    private ConnectedCheckbox iaxActive;
    private JLabel iaxLabel;
    private ConnectedLabel iaxMeta;
    private MotorMetaControl iaxRail;
    private ConnectedCheckbox irisActive;
    private JLabel irisLabel;
    private ConnectedLabel irisMeta;
    private MotorMetaControl irisRail;
    private ConnectedCheckbox zoomActive;
    private JLabel zoomLabel;
    private ConnectedLabel zoomMeta;
    private MotorMetaControl zoomRail;
    // End of variables declaration//GEN-END:variables
    
    /**
     * Change the visibility of the motor.
     * 
     * @param motor The motor to change
     * @param visible The updated visibility
     */
    public void setMotorVisible(MotorEnum motor, boolean visible) {
    	// Unknown motors are ignored. Hiding a row also hides its rail, which then no longer
    	// counts for selectRail or updateSelectedRail.
    	final MotorGroup group = motors.get(motor);
    	if(group != null)
    		for(Component c:group.components)
    			c.setVisible(visible);
    }

    /**
     * Change the visibility of all motors.
     * 
     * @param visible The updated visibility
     */
    public void setAllVisible(boolean visible) {
    	// Walks every group, so only the five grouped rows change; the panel itself stays visible.
    	for(MotorGroup group:motors.values())
    		for(Component c:group.components)
    			c.setVisible(visible);
    }
    
    /**
     * Builds a five-row GridBagLayout, one row per motor in the order focus, iris, zoom,
     * interaxial, convergence, with the columns label, checkbox, rail and metadata label. Only the
     * rail column has weightx 1.0 and horizontal fill, so extra width goes to the rails.
     */
    private void initComponents() {

        focusLabel = new JLabel();
        focusActive = new ConnectedCheckbox();
        focusRail = new MotorMetaControl();
        focusMeta = new ConnectedLabel();
        irisLabel = new JLabel();
        irisActive = new ConnectedCheckbox();
        irisRail = new MotorMetaControl();
        irisMeta = new ConnectedLabel();
        zoomLabel = new JLabel();
        zoomActive = new ConnectedCheckbox();
        zoomRail = new MotorMetaControl();
        zoomMeta = new ConnectedLabel();
        iaxLabel = new JLabel();
        iaxActive = new ConnectedCheckbox();
        iaxRail = new MotorMetaControl();
        iaxMeta = new ConnectedLabel();
        cvdLabel = new JLabel();
        cvdActive = new ConnectedCheckbox();
        cvdRail = new MotorMetaControl();
        cvdMeta = new ConnectedLabel();

        setLayout(new GridBagLayout());

        focusLabel.setText("Focus");
        // A fresh constraints object for each component keeps settings such as anchor and insets
        // from leaking into the next cell.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(focusLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        add(focusActive, gridBagConstraints);

        // Rails start with numbers hidden; connectComponents then applies the setup data's
        // visibility flag.
        focusRail.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        focusRail.setNumberFormat(new java.text.DecimalFormat("0.0 ft"));
        focusRail.setShowNumbers(false);
        focusRail.setShowcolor(true);
        // Every rail forwards its property events to railPropertyChange, which drives selection
        // and step-size changes.
        focusRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railPropertyChange(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(focusRail, gridBagConstraints);

        // The fixed 70x14 minimum and preferred size keeps the metadata column from resizing as
        // its text changes.
        focusMeta.setBackground(new java.awt.Color(0, 0, 153));
        focusMeta.setForeground(new java.awt.Color(255, 255, 255));
        focusMeta.setHorizontalAlignment(SwingConstants.RIGHT);
        focusMeta.setText("<meta>");
        focusMeta.setFont(focusMeta.getFont().deriveFont(focusMeta.getFont().getStyle() | Font.BOLD));
        focusMeta.setMinimumSize(new Dimension(70, 14));
        focusMeta.setOpaque(true);
        focusMeta.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        add(focusMeta, gridBagConstraints);

        irisLabel.setText("Iris");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(irisLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        add(irisActive, gridBagConstraints);

        irisRail.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        // Iris uses its own format class rather than a DecimalFormat pattern.
        irisRail.setNumberFormat(new tsx.utility.FractionalIrisFormat());
        irisRail.setShowNumbers(false);
        irisRail.setShowcolor(true);
        irisRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railPropertyChange(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(irisRail, gridBagConstraints);

        irisMeta.setBackground(new java.awt.Color(0, 0, 153));
        irisMeta.setForeground(new java.awt.Color(255, 255, 255));
        irisMeta.setHorizontalAlignment(SwingConstants.RIGHT);
        irisMeta.setText("<meta>");
        irisMeta.setFont(irisMeta.getFont().deriveFont(irisMeta.getFont().getStyle() | Font.BOLD));
        irisMeta.setMinimumSize(new Dimension(70, 14));
        irisMeta.setOpaque(true);
        irisMeta.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        add(irisMeta, gridBagConstraints);

        zoomLabel.setText("Zoom");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(zoomLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        add(zoomActive, gridBagConstraints);

        zoomRail.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        zoomRail.setNumberFormat(new java.text.DecimalFormat("0.0 mm"));
        zoomRail.setShowNumbers(false);
        zoomRail.setShowcolor(true);
        zoomRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railPropertyChange(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(zoomRail, gridBagConstraints);

        zoomMeta.setBackground(new java.awt.Color(0, 0, 153));
        zoomMeta.setForeground(new java.awt.Color(255, 255, 255));
        zoomMeta.setHorizontalAlignment(SwingConstants.RIGHT);
        zoomMeta.setText("<meta>");
        zoomMeta.setFont(zoomMeta.getFont().deriveFont(zoomMeta.getFont().getStyle() | Font.BOLD));
        zoomMeta.setMinimumSize(new Dimension(70, 14));
        zoomMeta.setOpaque(true);
        zoomMeta.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        add(zoomMeta, gridBagConstraints);

        iaxLabel.setText("Interaxial");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(iaxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        add(iaxActive, gridBagConstraints);

        iaxRail.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        iaxRail.setNumberFormat(new java.text.DecimalFormat("0.0\""));
        iaxRail.setShowNumbers(false);
        iaxRail.setShowcolor(true);
        iaxRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railPropertyChange(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(iaxRail, gridBagConstraints);

        iaxMeta.setBackground(new java.awt.Color(0, 0, 153));
        iaxMeta.setForeground(new java.awt.Color(255, 255, 255));
        iaxMeta.setHorizontalAlignment(SwingConstants.RIGHT);
        iaxMeta.setText("<meta>");
        iaxMeta.setFont(iaxMeta.getFont().deriveFont(iaxMeta.getFont().getStyle() | Font.BOLD));
        iaxMeta.setMinimumSize(new Dimension(70, 14));
        iaxMeta.setOpaque(true);
        iaxMeta.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        add(iaxMeta, gridBagConstraints);

        cvdLabel.setText("Conv. Dist.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        add(cvdLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        add(cvdActive, gridBagConstraints);

        cvdRail.setFont(new java.awt.Font("Tahoma", 0, 8)); // NOI18N
        cvdRail.setNumberFormat(new java.text.DecimalFormat("0.0 ft"));
        cvdRail.setShowNumbers(false);
        cvdRail.setShowcolor(true);
        cvdRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                railPropertyChange(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(cvdRail, gridBagConstraints);

        cvdMeta.setBackground(new java.awt.Color(0, 0, 153));
        cvdMeta.setForeground(new java.awt.Color(255, 255, 255));
        cvdMeta.setHorizontalAlignment(SwingConstants.RIGHT);
        cvdMeta.setText("<meta>");
        cvdMeta.setFont(cvdMeta.getFont().deriveFont(cvdMeta.getFont().getStyle() | Font.BOLD));
        cvdMeta.setMinimumSize(new Dimension(70, 14));
        cvdMeta.setOpaque(true);
        cvdMeta.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        add(cvdMeta, gridBagConstraints);
    }

    /**
     * Check for property changes in the focussed rail
     * @param evt The property change event
     */
    private void railPropertyChange(PropertyChangeEvent evt) {
        // The focus property is matched ignoring case, while decStep and incStep must match
        // exactly; other property names are ignored. The step actions are invoked with a null
        // event, which they never read.
        if ("focus".equalsIgnoreCase(evt.getPropertyName())) {
            updateSelectedRail();
        }else if("decStep".equals(evt.getPropertyName())) {
        	decAction.actionPerformed(null);
        }else if("incStep".equals(evt.getPropertyName())) {
        	incAction.actionPerformed(null);
        }
    }
}
