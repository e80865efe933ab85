/*
 * A Swing panel with three rows of lens controls, for focus, iris and zoom. Each row is built
 * around a RailControlColored, with end labels, an active checkbox and a unit label beside it.
 * Values move both ways. lensListener copies each rail's valueChange events into the matching
 * TsxMetricControlValue. setValue writes a caller's value into that control value and then into
 * the rail, with updateDisabled raised so the listener ignores what the rail reports meanwhile.
 * The F/I/Z property pairs store a setting in a field and push it straight to one component. Whole
 * rows are shown, hidden or enabled by matching component name prefixes, and quit strips every
 * listener from the three rails.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.generics.utils.MetricUnit;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.RailControl;
import com.j3d.gui.components.RailControlColored;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import tsx.calibration.MetricBound;
import tsx.calibration.TsxData;
import tsx.calibration.TsxMetricValue;
import tsx.control.TsxMetricControlValue;

/**
 * Class to display the Lens Controls: focus, iris, zoom
 *
 */
public class LensControl extends JPanel implements Shutdown {

	public static final int SHOW_FOCUS = 1;
	public static final int SHOW_IRIS = 2;
	public static final int SHOW_ZOOM = 3;
	
	/**
	 * Defaults shared by the three axes: value 0 and a range of 0 to 65535, the largest unsigned
	 * 16-bit value. The range fields and sub-range fields below start from these.
	 */
	private static final int DEFAULT_VALUE_INIT = 0; // default value
	private static final int DEFAULT_VALUE_MIN = 0; // default min value
	private static final int DEFAULT_VALUE_MAX = 65535; // default max value 
	/**
	 * Each prefix is the start of every name given to one row's components in initComponents. For
	 * example, "focus" matches focusLabel, focusLE, focusRE, focusActive, focusMeta and
	 * focusRailControl, so a startsWith test reaches the whole row.
	 */
	private static final String PREFIX_FOCUS = "focus";
	private static final String PREFIX_IRIS = "iris";
	private static final String PREFIX_ZOOM = "zoom";
	
	/**
	 * Upper bounds handed, with their display text, to focusMetric and irisMetric in the
	 * constructor. zoomMetric gets no upper bound.
	 */
	private static final double SPC7kFocus_MAX = 655.34;
	private static final double SPC7kIris_MAX = 655.35;
	
	private static final String INFINITY_TXT = "Infinity";
	private static final String CLOSED_TXT  = "Closed";

	/**
	 * Live control values, one per axis. lensListener writes them from the rails and setValue
	 * writes them from callers. getValue and getMetricControlValue read them back.
	 */
	private final TsxMetricControlValue focus; // stores focus values
	private final TsxMetricControlValue iris; // stores iris values
	private final TsxMetricControlValue zoom; // stores zoom values
	
	/**
	 * Metric values built once in the constructor with a start of 0.0 and a unit per axis. This
	 * class never changes them afterwards and only hands them out through getMetricValue.
	 */
	private final TsxMetricValue focusMetric; // stores focus values
	private final TsxMetricValue irisMetric; // stores iris values
	private final TsxMetricValue zoomMetric; // stores zoom values

	/**
	 * These fields mirror settings of the child components. The constructor does not push these
	 * defaults into the rails or labels, so a getter reports the field default until the matching
	 * setter has run and forwarded a value.
	 */
	private int defLensFocusValue = DEFAULT_VALUE_INIT;
	private int minF = DEFAULT_VALUE_MIN;
	private int maxF = DEFAULT_VALUE_MAX;

	private int defLensIrisValue = DEFAULT_VALUE_INIT;
	private int minI = DEFAULT_VALUE_MIN;
	private int maxI = DEFAULT_VALUE_MAX;

	private int defLensZoomValue = DEFAULT_VALUE_INIT;
	private int minZ = DEFAULT_VALUE_MIN;
	private int maxZ = DEFAULT_VALUE_MAX;

	/**
	 * Active flags: the Show flag drives the checkbox's visibility and the Select flag its checked
	 * state. Only the setters write these fields. A user clicking a checkbox does not update them.
	 */
	private boolean activeShowF = true;
	private boolean activeSelectF = true;

	private boolean activeShowI = true;
	private boolean activeSelectI = true;

	private boolean activeShowZ = true;
	private boolean activeSelectZ = true;

	private boolean colorShowF = true;
	private Color colorF = Color.white;

	private boolean colorShowI = true;
	private Color colorI = Color.white;

	private boolean colorShowZ = true;
	private Color colorZ = Color.white;

	private boolean infoShowF = true;
	private String infoF = "";

	private boolean infoShowI = true;
	private String infoI = "";

	private boolean infoShowZ = true;
	private String infoZ = "";

	private boolean sliderShowF = true;
	private boolean sliderUseF = true;

	private boolean sliderShowI = true;
	private boolean sliderUseI = true;

	private boolean sliderShowZ = true;
	private boolean sliderUseZ = true;

	private boolean spinnerShowF = true;
	private boolean endsShowF = true;

	private boolean spinnerShowI = true;
	private boolean endsShowI = true;

	private boolean spinnerShowZ = true;
	private boolean endsShowZ = true;

	/**
	 * Unit label defaults: the back colour 0x000099 equals the Color(0, 0, 153) that
	 * initComponents paints the meta labels with, and the fore colour is white as there.
	 */
	private boolean unitLabelShowF = true;
	private boolean unitLabelOpaqueF = true;
	private Color unitLabelBackColorF = new Color( 0x000099 );
	private Color unitLabelForeColorF = Color.white;

	private boolean unitLabelShowI = true;
	private boolean unitLabelOpaqueI = true;
	private Color unitLabelBackColorI = new Color( 0x000099 );
	private Color unitLabelForeColorI = Color.white;

	private boolean unitLabelShowZ = true;
	private boolean unitLabelOpaqueZ = true;
	private Color unitLabelBackColorZ = new Color( 0x000099 );
	private Color unitLabelForeColorZ = Color.white;

	private int subRangeMinF = DEFAULT_VALUE_MIN;
	private int subRangeMaxF = DEFAULT_VALUE_MAX;

	private int subRangeMinI = DEFAULT_VALUE_MIN;
	private int subRangeMaxI = DEFAULT_VALUE_MAX;

	private int subRangeMinZ = DEFAULT_VALUE_MIN;
	private int subRangeMaxZ = DEFAULT_VALUE_MAX;

	/**
	 * Step sizes and scales default to 16 and 1. Like the other mirrors, they reach a rail only
	 * when setStepSize or setScale is called.
	 */
	private double stepSizeF = 16;
	private double stepSizeI = 16;
	private double stepSizeZ = 16;

	private double scaleF = 1;
	private double scaleI = 1;
	private double scaleZ = 1;

	private boolean nameLabelShowF = true;
	private boolean nameLabelOpaqueF = true;

	private boolean nameLabelShowI = true;
	private boolean nameLabelOpaqueI = true;

	private boolean nameLabelShowZ = true;
	private boolean nameLabelOpaqueZ = true;

	private boolean showResetF = true;
	private boolean showResetI = true;
	private boolean showResetZ = true;

	/**
	 * Whole-row visibility flags; setShowF, setShowI and setShowZ turn them into hiding or showing
	 * every component whose name starts with the row's prefix.
	 */
	private boolean showF = true;
	private boolean showI = true;
	private boolean showZ = true;
	
	/**
	 * Border title; null until setBorderName is called, and setShowBorder only draws a titled
	 * border when this is non-empty.
	 */
	private String borderName;
	private boolean showBorderLabels = true;
	private boolean showBorder = true;

	/**
	 * 0xCCCCCC is the same grey as the Color(204, 204, 204) used in initComponents. setBackColor
	 * replaces it on the name labels, checkboxes and separators.
	 */
	private Color backColor = new Color( 0xCCCCCC );
	private Color foreColor = Color.black;

    /**
	 * Construct Lens Control 
	 */
	public LensControl() {
		// Must run first: the rails it creates are the targets of the addPropertyChangeListener
		// calls at the end of this constructor. lensListener is an instance field initializer, so
		// it already exists when the body runs.
		initComponents();
		// One control value per MetricEnum axis, matching the three cases handled by getControl
		// and getMetricControlValue.
		focus = new TsxMetricControlValue( TsxData.MetricEnum.Focus );
		iris = new TsxMetricControlValue( TsxData.MetricEnum.Iris );
		zoom = new TsxMetricControlValue( TsxData.MetricEnum.Zoom );

		// Units per axis: feet for focus, T for iris and millimetres for zoom, each starting at
		// 0.0.
		focusMetric = new TsxMetricValue( 0.0 , MetricUnit.ft );
		irisMetric = new TsxMetricValue( 0.0 , MetricUnit.T );
		zoomMetric = new TsxMetricValue( 0.0 , MetricUnit.mm );
		
		focusMetric.setUpperBound(SPC7kFocus_MAX, INFINITY_TXT);
		irisMetric.setUpperBound(SPC7kIris_MAX, CLOSED_TXT);
		
		// Hooks the shared listener to all three rails; it tells them apart by event source, so
		// one instance serves every row.
		this.focusRailControl.addPropertyChangeListener(lensListener);
		this.irisRailControl.addPropertyChangeListener(lensListener);
		this.zoomRailControl.addPropertyChangeListener(lensListener);
	}
	
	/**
	 * Add Property Change Listener to the Focus
	 * @param pcl Property Change Listener to add
	 */
	public void addPropListenerToFocus(PropertyChangeListener pcl) { this.focusRailControl.addPropertyChangeListener(pcl);}
	/**
	 * Add Property Change Listener to the Iris
	 * @param pcl Property Change Listener to add
	 */
	public void addPropListenerToIris (PropertyChangeListener pcl) { this.irisRailControl.addPropertyChangeListener(pcl);}
	/**
	 * Add Property Change Listener to the Zoom
	 * @param pcl Property Change Listener to add
	 */
	public void addPropListenerToZoom (PropertyChangeListener pcl) { this.zoomRailControl.addPropertyChangeListener(pcl);}
	
	/**
	 * Remove Property Change Listener from the Focus
	 * @param pcl Property Change Listener to remove
	 */
	public void removePropListenerToFocus(PropertyChangeListener pcl) { this.focusRailControl.removePropertyChangeListener(pcl); }
	/**
	 * Remove Property Change Listener from the Iris
	 * @param pcl Property Change Listener to remove
	 */
	public void removePropListenerToIris (PropertyChangeListener pcl) { this.irisRailControl.removePropertyChangeListener(pcl); }
	/**
	 * Remove Property Change Listener from the Zoom
	 * @param pcl Property Change Listener to remove
	 */
	public void removePropListenerToZoom (PropertyChangeListener pcl) { this.zoomRailControl.removePropertyChangeListener(pcl); }
	
    /**
     * Hides every component of controlBackPanel whose name starts with prefix. This removes the
     * whole row, including the rail, end labels, checkbox and unit label.
     */
    private void deactivateControls(String prefix){
    	for(Component c : this.controlBackPanel.getComponents()){ 
    		if(c.getName().startsWith(prefix)) 
    			c.setVisible(false);
        }
    }
    
     /**
      * Makes every prefixed component visible again, including ones that a narrower setter such as
      * setEndsShowF or setUnitLabelShowF had hidden, so those settings are lost when a row is
      * re-shown.
      */
     private void reactivateControls(String prefix){
    	for(Component c : this.controlBackPanel.getComponents()){ 
    		if(c.getName().startsWith(prefix)) 
    			c.setVisible(true);
    	}
    }
     
    /**
     * Enables or disables the direct children of this panel that are RailControls named with
     * prefix. It does not descend into controlBackPanel, where initComponents puts the rails.
     */
    private void activateControls(String prefix, boolean enable ){
	    	for(Component c : this.getComponents()){
	    		if(c instanceof RailControl && c.getName().startsWith(prefix)) 
	    			c.setEnabled(enable);
	    	}
    }
   
    /**
     * Walks p's children recursively. A RailControl named with prefix is set directly. Any other
     * JPanel is descended into with the same prefix. Every remaining component, such as labels,
     * checkboxes and separators, is set to enable without any name test.
     */
    private void enableControls(JPanel p, String prefix, boolean enable ){
    	for(Component c : p.getComponents()){
    		if(c instanceof RailControl && c.getName().startsWith(prefix)) 
    			c.setEnabled(enable);
    		else if( c instanceof JPanel )
    			enableControls((JPanel) c, prefix, enable);
    		else
	    		c.setEnabled(enable);
	    }
    }

    /**
     * Has no body; calling it does nothing.
     */
    private void updateValues() {
    }

    
	/**
	 * Maps an axis to its live control value. For a value outside Focus, Iris and Zoom it logs to
	 * standard error and returns null, which getValue turns into 0 and setValue into an early
	 * return.
	 */
	private TsxMetricControlValue getControl( TsxData.MetricEnum select ){
		switch (select) {
		case Focus: 
			return focus;
		case Iris: 
			return iris;
		case Zoom: 
			return zoom;
		default:
			System.err.println("Unknown Metric value request: " + select );
			return null;
		}
	}
	
	
    /**
     * Static factory for a MetricBound pairing a numeric bound with its display text, in the same
     * shape as the value and text passed to setUpperBound in the constructor.
     */
    public static MetricBound createMetricBound( double val, String valTxt ) {
    	return new MetricBound( val, valTxt );
    }
    
    /**
     * Shared listener on all three rails. It reacts only to events named "valueChange", compared
     * ignoring case, and copies the rail's current value into the axis's control value.
     */
    private final PropertyChangeListener lensListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// protect against start during update;
			if( updateDisabled )
				return;
			
			// Other property names that the rails fire, such as Swing's own bound properties, fall
			// through untouched.
			if (evt.getPropertyName().equalsIgnoreCase("valueChange")){
				// Sources are matched against the rail fields, so the listener only acts on the
				// three rails it was added to in the constructor.
				if (evt.getSource().equals(focusRailControl)) {
					if( focus != null)
						focus.setValue(focusRailControl.getValue());
	            }else if (evt.getSource().equals(irisRailControl)) {
	            	if( focus != null)
	            		iris.setValue(irisRailControl.getValue());
		        }else if (evt.getSource().equals(zoomRailControl)) {
		        	if( zoom != null)
		        		zoom.setValue(zoomRailControl.getValue());
	        }
	    }
	}
};
    
 private JPanel controlBackPanel;
 private JCheckBox focusActiveCheckBox;
 private JLabel focusFarLabel;
 private JLabel focusLabel;
 private JLabel focusMetaLabel;
 private JLabel focusNearLabel;
 private RailControlColored focusRailControl;
 private JCheckBox irisActiveCheckBox;
 private JLabel irisClosedLabel;
 private JLabel irisLabel;
 private JLabel irisMetaLabel;
 private JLabel irisOpenLabel;
 private RailControlColored irisRailControl;
 private JSeparator jSeparator3dTop1;
 private JSeparator jSeparatorLensTop1;
 private JCheckBox zoomActiveCheckBox;
 private JLabel zoomLabel;
 private JLabel zoomMetaLabel;
 private RailControlColored zoomRailControl;
 private JLabel zoomTeleLabel;
 private JLabel zoomWideLabel;

 public void quit(){
 	// Removes every listener from each rail, including lensListener and any added through
 	// addPropListenerTo*, by iterating the array that getPropertyChangeListeners returns. After
 	// this, moving a rail no longer updates focus, iris or zoom.
 	for( PropertyChangeListener pcl : focusRailControl.getPropertyChangeListeners()){
 		focusRailControl.removePropertyChangeListener(pcl);
 	}
 	for( PropertyChangeListener pcl : irisRailControl.getPropertyChangeListeners()){
 		irisRailControl.removePropertyChangeListener(pcl);
 	}
 	for( PropertyChangeListener pcl : zoomRailControl.getPropertyChangeListeners()){
 		zoomRailControl.removePropertyChangeListener(pcl);
 	}
 }


 /** This method is called from within the constructor to
  * initialize the form.
  */
 private void initComponents() {

     // Builds all child components and lays them out with GridBagLayout. controlBackPanel holds
     // one row per axis: y 1 is focus, 2 is iris and 3 is zoom. Its columns are: 0 name label, 1
     // left end label, 2 rail, 3 right end label, 4 active checkbox, 5 unit label.
     controlBackPanel = new JPanel();
     focusLabel = new JLabel();
     focusNearLabel = new JLabel();
     focusFarLabel = new JLabel();
     focusActiveCheckBox = new JCheckBox();
     focusMetaLabel = new JLabel();
     irisLabel = new JLabel();
     irisClosedLabel = new JLabel();
     irisOpenLabel = new JLabel();
     irisActiveCheckBox = new JCheckBox();
     irisMetaLabel = new JLabel();
     zoomLabel = new JLabel();
     zoomWideLabel = new JLabel();
     zoomTeleLabel = new JLabel();
     zoomActiveCheckBox = new JCheckBox();
     zoomMetaLabel = new JLabel();
     focusRailControl = new RailControlColored();
     irisRailControl = new RailControlColored();
     zoomRailControl = new RailControlColored();
     jSeparatorLensTop1 = new JSeparator();
     jSeparator3dTop1 = new JSeparator();

     // The outer panel stacks a separator at y 0, controlBackPanel at y 1 and another separator at
     // y 2.
     setLayout(new GridBagLayout());

     controlBackPanel.setLayout(new GridBagLayout());

     focusLabel.setBackground(new Color(204, 204, 204));
     // 11 is SwingConstants.TRAILING, so the name text sits at the trailing edge next to the rail.
     focusLabel.setHorizontalAlignment(11);
     focusLabel.setText("Focus  ");
     focusLabel.setMaximumSize(new Dimension(65, 20));
     focusLabel.setMinimumSize(new Dimension(65, 20));
     focusLabel.setName("focusLabel");
     focusLabel.setOpaque(true);
     focusLabel.setPreferredSize(new Dimension(65, 20));
     // One GridBagConstraints per component: each block below creates a fresh instance, so no
     // setting such as weightx or fill leaks from one component to the next.
     GridBagConstraints gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(focusLabel, gridBagConstraints);

     focusNearLabel.setBackground(new Color(160, 160, 160));
     // Font style 1 is Font.BOLD.
     focusNearLabel.setFont(new Font("Tahoma", 1, 11));
     focusNearLabel.setHorizontalAlignment(SwingConstants.CENTER);
     focusNearLabel.setText("N");
     focusNearLabel.setToolTipText("Near");
     focusNearLabel.setMaximumSize(new Dimension(20, 20));
     focusNearLabel.setMinimumSize(new Dimension(20, 20));
     // The name "focusLE" begins with the focus prefix, which is what lets deactivateControls and
     // reactivateControls find this end label.
     focusNearLabel.setName("focusLE");
     focusNearLabel.setOpaque(true);
     focusNearLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 1;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(focusNearLabel, gridBagConstraints);

     focusFarLabel.setBackground(new Color(160, 160, 160));
     focusFarLabel.setFont(new Font("Tahoma", 1, 11));
     focusFarLabel.setHorizontalAlignment(SwingConstants.CENTER);
     // The HTML entity renders the infinity sign, since a JLabel text starting with "<html>" is
     // drawn as HTML.
     focusFarLabel.setText("<html>&infin;");
     focusFarLabel.setToolTipText("Far/Infinity");
     focusFarLabel.setMaximumSize(new Dimension(20, 20));
     focusFarLabel.setMinimumSize(new Dimension(20, 20));
     focusFarLabel.setName("focusRE");
     focusFarLabel.setOpaque(true);
     focusFarLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 3;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(focusFarLabel, gridBagConstraints);

     focusActiveCheckBox.setBackground(new Color(204, 204, 204));
     // The checkbox starts checked, matching activeSelectF's default of true.
     focusActiveCheckBox.setSelected(true);
     focusActiveCheckBox.setName("focusActive");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 4;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.BOTH;
     controlBackPanel.add(focusActiveCheckBox, gridBagConstraints);

     focusMetaLabel.setBackground(new Color(0, 0, 153));
     // Bitwise precedence makes this (style & ~ITALIC) | BOLD, so the derived font is bold and
     // never italic, whatever the default style was.
     focusMetaLabel.setFont(focusMetaLabel.getFont().deriveFont(focusMetaLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
     focusMetaLabel.setForeground(new Color(255, 255, 255));
     focusMetaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     // "-" is a placeholder; nothing in this class writes the unit labels' text again.
     focusMetaLabel.setText("-");
     focusMetaLabel.setMaximumSize(new Dimension(80, 13));
     focusMetaLabel.setMinimumSize(new Dimension(80, 13));
     focusMetaLabel.setName("focusMeta");
     focusMetaLabel.setOpaque(true);
     focusMetaLabel.setPreferredSize(new Dimension(80, 13));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 5;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(focusMetaLabel, gridBagConstraints);

     irisLabel.setBackground(new Color(204, 204, 204));
     irisLabel.setHorizontalAlignment(11);
     irisLabel.setText("Iris  ");
     irisLabel.setMaximumSize(new Dimension(65, 20));
     irisLabel.setMinimumSize(new Dimension(65, 20));
     irisLabel.setName("irisLabel");
     irisLabel.setOpaque(true);
     irisLabel.setPreferredSize(new Dimension(65, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(irisLabel, gridBagConstraints);

     // This left-end label shows "O" with the tooltip "Open" and is named irisLE. The label at
     // column 3 shows "C" for "Closed", so the iris rail reads open on the left and closed on the
     // right.
     irisClosedLabel.setBackground(new Color(160, 160, 160));
     irisClosedLabel.setFont(new Font("Tahoma", 1, 11));
     irisClosedLabel.setHorizontalAlignment(SwingConstants.CENTER);
     irisClosedLabel.setText("O");
     irisClosedLabel.setToolTipText("Open");
     irisClosedLabel.setMaximumSize(new Dimension(20, 20));
     irisClosedLabel.setMinimumSize(new Dimension(20, 20));
     irisClosedLabel.setName("irisLE");
     irisClosedLabel.setOpaque(true);
     irisClosedLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 1;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(irisClosedLabel, gridBagConstraints);

     irisOpenLabel.setBackground(new Color(160, 160, 160));
     irisOpenLabel.setFont(new Font("Tahoma", 1, 11));
     irisOpenLabel.setHorizontalAlignment(SwingConstants.CENTER);
     irisOpenLabel.setText("C");
     irisOpenLabel.setToolTipText("Closed");
     irisOpenLabel.setMaximumSize(new Dimension(20, 20));
     irisOpenLabel.setMinimumSize(new Dimension(20, 20));
     irisOpenLabel.setName("irisRE");
     irisOpenLabel.setOpaque(true);
     irisOpenLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 3;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(irisOpenLabel, gridBagConstraints);

     irisActiveCheckBox.setBackground(new Color(204, 204, 204));
     irisActiveCheckBox.setSelected(true);
     irisActiveCheckBox.setName("irisActive");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 4;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.BOTH;
     controlBackPanel.add(irisActiveCheckBox, gridBagConstraints);

     irisMetaLabel.setBackground(new Color(0, 0, 153));
     irisMetaLabel.setFont(irisMetaLabel.getFont().deriveFont(irisMetaLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
     irisMetaLabel.setForeground(new Color(255, 255, 255));
     irisMetaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     irisMetaLabel.setText("-");
     irisMetaLabel.setMaximumSize(new Dimension(80, 13));
     irisMetaLabel.setMinimumSize(new Dimension(80, 13));
     irisMetaLabel.setName("irisMeta");
     irisMetaLabel.setOpaque(true);
     irisMetaLabel.setPreferredSize(new Dimension(80, 13));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 5;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(irisMetaLabel, gridBagConstraints);

     zoomLabel.setBackground(new Color(204, 204, 204));
     zoomLabel.setHorizontalAlignment(11);
     zoomLabel.setText("Zoom  ");
     zoomLabel.setMaximumSize(new Dimension(65, 20));
     zoomLabel.setMinimumSize(new Dimension(65, 20));
     zoomLabel.setName("zoomLabel");
     zoomLabel.setOpaque(true);
     zoomLabel.setPreferredSize(new Dimension(65, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(zoomLabel, gridBagConstraints);

     zoomWideLabel.setBackground(new Color(160, 160, 160));
     zoomWideLabel.setFont(new Font("Tahoma", 1, 11));
     zoomWideLabel.setHorizontalAlignment(SwingConstants.CENTER);
     zoomWideLabel.setText("W");
     zoomWideLabel.setToolTipText("Wide");
     zoomWideLabel.setMaximumSize(new Dimension(20, 20));
     zoomWideLabel.setMinimumSize(new Dimension(20, 20));
     zoomWideLabel.setName("zoomLE");
     zoomWideLabel.setOpaque(true);
     zoomWideLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 1;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(zoomWideLabel, gridBagConstraints);

     zoomTeleLabel.setBackground(new Color(160, 160, 160));
     zoomTeleLabel.setFont(new Font("Tahoma", 1, 11));
     zoomTeleLabel.setHorizontalAlignment(SwingConstants.CENTER);
     zoomTeleLabel.setText("T");
     zoomTeleLabel.setToolTipText("Tele");
     zoomTeleLabel.setMaximumSize(new Dimension(20, 20));
     zoomTeleLabel.setMinimumSize(new Dimension(20, 20));
     zoomTeleLabel.setName("zoomRE");
     zoomTeleLabel.setOpaque(true);
     zoomTeleLabel.setPreferredSize(new Dimension(20, 20));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 3;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(zoomTeleLabel, gridBagConstraints);

     zoomActiveCheckBox.setBackground(new Color(204, 204, 204));
     zoomActiveCheckBox.setSelected(true);
     zoomActiveCheckBox.setName("zoomActive");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 4;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.BOTH;
     controlBackPanel.add(zoomActiveCheckBox, gridBagConstraints);

     zoomMetaLabel.setBackground(new Color(0, 0, 153));
     zoomMetaLabel.setFont(zoomMetaLabel.getFont().deriveFont(zoomMetaLabel.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
     zoomMetaLabel.setForeground(new Color(255, 255, 255));
     zoomMetaLabel.setHorizontalAlignment(SwingConstants.RIGHT);
     zoomMetaLabel.setText("-");
     zoomMetaLabel.setMaximumSize(new Dimension(80, 13));
     zoomMetaLabel.setMinimumSize(new Dimension(80, 13));
     zoomMetaLabel.setName("zoomMeta");
     zoomMetaLabel.setOpaque(true);
     zoomMetaLabel.setPreferredSize(new Dimension(80, 13));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 5;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.VERTICAL;
     controlBackPanel.add(zoomMetaLabel, gridBagConstraints);

     // Each rail is named with its row prefix and sits in column 2 with weightx 1.0 and horizontal
     // fill. It is the only stretching column, so extra width goes to the rails while the
     // fixed-size labels keep their sizes.
     focusRailControl.setName("focusRailControl");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 2;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     gridBagConstraints.weightx = 1.0;
     controlBackPanel.add(focusRailControl, gridBagConstraints);

     irisRailControl.setName("irisRailControl");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 2;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     gridBagConstraints.weightx = 1.0;
     controlBackPanel.add(irisRailControl, gridBagConstraints);

     zoomRailControl.setName("zoomRailControl");
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 2;
     gridBagConstraints.gridy = 3;
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     gridBagConstraints.weightx = 1.0;
     controlBackPanel.add(zoomRailControl, gridBagConstraints);

     // controlBackPanel takes weightx 1.0 and fills both ways in the outer grid, so it widens with
     // this panel.
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 1;
     gridBagConstraints.fill = GridBagConstraints.BOTH;
     gridBagConstraints.weightx = 1.0;
     add(controlBackPanel, gridBagConstraints);

     jSeparatorLensTop1.setBackground(new Color(204, 204, 204));
     jSeparatorLensTop1.setForeground(new Color(204, 204, 204));
     // 32767 is Short.MAX_VALUE, the usual Swing way to leave a maximum size effectively
     // unbounded.
     jSeparatorLensTop1.setMaximumSize(new Dimension(32767, 5));
     jSeparatorLensTop1.setMinimumSize(new Dimension(50, 5));
     jSeparatorLensTop1.setOpaque(true);
     jSeparatorLensTop1.setPreferredSize(new Dimension(50, 5));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 0;
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     gridBagConstraints.weightx = 1.0;
     add(jSeparatorLensTop1, gridBagConstraints);

     // The lower separator fills horizontally without weightx; its cell still spans the column
     // widened by controlBackPanel above.
     jSeparator3dTop1.setBackground(new Color(204, 204, 204));
     jSeparator3dTop1.setForeground(new Color(204, 204, 204));
     jSeparator3dTop1.setMaximumSize(new Dimension(32767, 5));
     jSeparator3dTop1.setMinimumSize(new Dimension(50, 5));
     jSeparator3dTop1.setOpaque(true);
     jSeparator3dTop1.setPreferredSize(new Dimension(50, 5));
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 0;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
     add(jSeparator3dTop1, gridBagConstraints);
 }

	/**
	 * Convenience wrappers that pass the fixed axis to setValue, so they share its guard and
	 * change test.
	 */
	public void setFocusValue( int focus ){
		setValue( TsxData.MetricEnum.Focus , focus );
	}
	public void setIrisValue( int iris ){
		setValue( TsxData.MetricEnum.Iris , iris );
	}
	public void setZoomValue( int zoom ){
		setValue( TsxData.MetricEnum.Zoom , zoom);
	}
	
	/**
	 * Same axis mapping as getControl, exposed publicly with a different log message. Unknown axes
	 * give null.
	 */
	public TsxMetricControlValue getMetricControlValue( TsxData.MetricEnum select ){
		
		switch (select) {
		case Focus: 
			return focus;
		case Iris: 
			return iris;
		case Zoom: 
			return zoom;
		default:
			System.err.println("Unknown Motor: " + select );
			return null;
		}
	}
	/**
	 * Returns one of the three metric values built in the constructor, or null, with a message on
	 * standard error, for any other axis.
	 */
	public TsxMetricValue getMetricValue( TsxData.MetricEnum select ){
		
		switch (select) {
		case Focus: 
			return focusMetric;
		case Iris: 
			return irisMetric;
		case Zoom: 
			return zoomMetric;
		default:
			System.err.println("Unknown Motor: " + select );
			return null;
		}
	}
	
	/**
	 * Reads the live control value for the axis. An axis getControl does not know yields 0, which
	 * cannot be told apart from a real value of 0.
	 */
	public int getValue( TsxData.MetricEnum select){
		TsxMetricControlValue metric = getControl( select );
		if( metric == null )
			return 0;
		return metric.getValue();
	}
	
	/**
	 * Raised by setValue while it writes into a rail, so that lensListener drops any valueChange
	 * it receives during that window. It is volatile so the flag's latest write is visible to
	 * whichever thread delivers the event.
	 */
	private volatile boolean updateDisabled = false;
	
	/**
	 * Writes value into the axis's control value and mirrors it into that axis's rail. For
	 * example, with focus at 100, setFocusValue(100) leaves both untouched, while
	 * setFocusValue(200) sets the control value and then the rail.
	 */
	public void setValue( TsxData.MetricEnum select, int value){
		// Set before any write, so an event the rail fires while being updated cannot copy a value
		// back into the control value.
		updateDisabled = true;
		TsxMetricControlValue metric = getControl( select );
		if( metric == null )
			return;
		// Equal values skip both writes, so repeated calls with the current value never touch the
		// rail.
		if (metric.getValue() != value ){
			metric.setValue(value );
			switch (select) {
				case Focus: 
					// The rail gets metric.getValue() read back after setValue, so it shows
					// whatever the control value holds after the write rather than the raw
					// argument.
					focusRailControl.setValue( metric.getValue() );
					break;
				case Iris: 
					irisRailControl.setValue( metric.getValue() );
					break;
				case Zoom: 
					zoomRailControl.setValue( metric.getValue() );
					break;
			}
		}
		// Cleared only at the end of the normal path; the early return above for an unknown axis
		// leaves it as set at the start of the call.
		updateDisabled = false;
	}

	/**
	 * @return the activeSelectF
	 */
	public boolean isActiveSelectF() {
		return activeSelectF;
	}


	/**
	 * @param activeSelectF the activeSelectF to set
	 */
	public void setActiveSelectF(boolean activeSelectF) {
		// Updates the stored flag and the checkbox's checked state together; the checkbox is only
		// checked or unchecked here, never enabled or disabled.
		this.activeSelectF = activeSelectF;
		focusActiveCheckBox.setSelected(this.activeSelectF);
	}


	/**
	 * @return the activeSelectI
	 */
	public boolean isActiveSelectI() {
		return activeSelectI;
	}


	/**
	 * @param activeSelectI the activeSelectI to set
	 */
	public void setActiveSelectI(boolean activeSelectI) {
		this.activeSelectI = activeSelectI;
		irisActiveCheckBox.setSelected(this.activeSelectI);
	}


	/**
	 * @return the activeSelectZ
	 */
	public boolean isActiveSelectZ() {
		return activeSelectZ;
	}


	/**
	 * @param activeSelectZ the activeSelectZ to set
	 */
	public void setActiveSelectZ(boolean activeSelectZ) {
		this.activeSelectZ = activeSelectZ;
		zoomActiveCheckBox.setSelected(this.activeSelectZ);
	}

	/**
	 * @return the activeShowF
	 */
	public boolean isActiveShowF() {
		return activeShowF;
	}


	/**
	 * @param activeShowF the activeShowF to set
	 */
	public void setActiveShowF(boolean activeShowF) {
		// Shows or hides only the focus checkbox; the rest of the row keeps its visibility.
		this.activeShowF = activeShowF;
		focusActiveCheckBox.setVisible(this.activeShowF);
	}


	/**
	 * @return the activeShowI
	 */
	public boolean isActiveShowI() {
		return activeShowI;
	}


	/**
	 * @param activeShowI the activeShowI to set
	 */
	public void setActiveShowI(boolean activeShowI) {
		this.activeShowI = activeShowI;
		irisActiveCheckBox.setVisible( this.activeShowI );
	}


	/**
	 * @return the activeShowZ
	 */
	public boolean isActiveShowZ() {
		return activeShowZ;
	}


	/**
	 * @param activeShowZ the activeShowZ to set
	 */
	public void setActiveShowZ(boolean activeShowZ) {
		this.activeShowZ = activeShowZ;
		zoomActiveCheckBox.setVisible(this.activeShowZ);
	}
	
	 /**
	 * @return the showF
	 */
	public boolean isShowF() {
		return showF;
	}


	/**
	 * @param showF the showF to set
	 */
	public void setShowF(boolean showF) {
		// false hides the whole focus row through deactivateControls; true shows every focus
		// component again, regardless of the narrower Show flags set earlier.
		this.showF = showF;
	    if (!this.showF)
	    	deactivateControls( PREFIX_FOCUS );
	    else 
	    	reactivateControls( PREFIX_FOCUS );
	}


	/**
	 * @return the showI
	 */
	public boolean isShowI() {
		return showI;
	}


	/**
	 * @param showI the showI to set
	 */
	public void setShowI(boolean showI) {
		// Same whole-row toggle for iris, matched on the "iris" name prefix.
		this.showI = showI;		
	    if (!this.showI)
	    	deactivateControls( PREFIX_IRIS );
	    else 
	    	reactivateControls( PREFIX_IRIS );
	}


	/**
	 * @return the showZ
	 */
	public boolean isShowZ() {
		return showZ;
	}


	/**
	 * @param showZ the showZ to set
	 */
	public void setShowZ(boolean showZ) {
		// Same whole-row toggle for zoom, matched on the "zoom" name prefix.
		this.showZ = showZ;
	    if (!this.showZ)
	    	deactivateControls( PREFIX_ZOOM );
	    else 
	    	reactivateControls( PREFIX_ZOOM );
	}


	/**
	 * @return the colorF
	 */
	public Color getColorF() {
		return colorF;
	}


	/**
	 * @param colorF the colorF to set
	 */
	public void setColorF(Color colorF) {
		this.colorF = colorF;
		// Colour and colour-visibility setters forward to the rail's setColor and setShowcolor;
		// the stored field is what the getter returns.
		focusRailControl.setColor( this.colorF );
	}


	/**
	 * @return the colorI
	 */
	public Color getColorI() {
		return colorI;
	}


	/**
	 * @param colorI the colorI to set
	 */
	public void setColorI(Color colorI) {
		this.colorI = colorI;
		irisRailControl.setColor( this.colorI );
	}

	/**
	 * @return the colorShowF
	 */
	public boolean isColorShowF() {
		return colorShowF;
	}


	/**
	 * @param colorShow the colorShowF to set
	 */
	public void setColorShowF(boolean colorShow) {
		colorShowF = colorShow;
		// Toggles whether the focus rail draws its colour; colorF itself is kept and is not resent
		// here.
		focusRailControl.setShowcolor( this.colorShowF );
	}


	/**
	 * @return the colorShowI
	 */
	public boolean isColorShowI() {
		return colorShowI;
	}


	/**
	 * @param colorShow the colorShowI to set
	 */
	public void setColorShowI(boolean colorShow) {
		colorShowI = colorShow;
		irisRailControl.setShowcolor( this.colorShowI );
	}


	/**
	 * @return the colorShowZ
	 */
	public boolean isColorShowZ() {
		return colorShowZ;
	}


	/**
	 * @param colorShow the colorShowZ to set
	 */
	public void setColorShowZ(boolean colorShow) {
		colorShowZ = colorShow;
		zoomRailControl.setShowcolor( this.colorShowZ );
	}


	/**
	 * @return the colorZ
	 */
	public Color getColorZ() {
		return colorZ;
	}


	/**
	 * @param colorZ the colorZ to set
	 */
	public void setColorZ(Color colorZ) {
		this.colorZ = colorZ;
		zoomRailControl.setColor( this.colorZ );
	}


	/**
	 * @return the infoF
	 */
	public String getInfoF() {
		return infoF;
	}


	/**
	 * @param infoF the infoF to set
	 */
	public void setInfoF(String infoF) {
		this.infoF = infoF;
		// Info text and info visibility are forwarded separately, so text set while info is hidden
		// is kept for when it is shown again.
		focusRailControl.setInfo( this.infoF );
	}


	/**
	 * @return the infoI
	 */
	public String getInfoI() {
		return infoI;
	}


	/**
	 * @param infoI the infoI to set
	 */
	public void setInfoI(String infoI) {
		this.infoI = infoI;
		irisRailControl.setInfo( this.infoI );
	}


	/**
	 * @return the infoShowF
	 */
	public boolean isInfoShowF() {
		return infoShowF;
	}


	/**
	 * @param infoShowF the infoShowF to set
	 */
	public void setInfoShowF(boolean infoShowF) {
		this.infoShowF = infoShowF;
		focusRailControl.setShowinfo( this.infoShowF );
	}


	/**
	 * @return the infoShowI
	 */
	public boolean isInfoShowI() {
		return infoShowI;
	}


	/**
	 * @param infoShowI the infoShowI to set
	 */
	public void setInfoShowI(boolean infoShowI) {
		this.infoShowI = infoShowI;
		irisRailControl.setShowinfo( this.infoShowI );
	}


	/**
	 * @return the infoShowZ
	 */
	public boolean isInfoShowZ() {
		return infoShowZ;
	}


	/**
	 * @param infoShowZ the infoShowZ to set
	 */
	public void setInfoShowZ(boolean infoShowZ) {
		this.infoShowZ = infoShowZ;
		zoomRailControl.setShowinfo( this.infoShowZ );
	}


	/**
	 * @return the infoZ
	 */
	public String getInfoZ() {
		return infoZ;
	}


	/**
	 * @param infoZ the infoZ to set
	 */
	public void setInfoZ(String infoZ) {
		this.infoZ = infoZ;
		zoomRailControl.setInfo( this.infoZ );
	}


	/**
	 * @return the maxF
	 */
	public int getMaxF() {
		return maxF;
	}


	/**
	 * @param max the maxF to set
	 */
	public void setMaxF(int max) {
		this.maxF = max;
		// Range setters forward one bound at a time with no check against the other bound or
		// against the current value.
		focusRailControl.setMax( this.maxF );
	}


	/**
	 * @return the maxI
	 */
	public int getMaxI() {
		return maxI;
	}


	/**
	 * @param maxI the maxI to set
	 */
	public void setMaxI(int maxI) {
		this.maxI = maxI;
		irisRailControl.setMax( this.maxI );
	}


	/**
	 * @return the maxZ
	 */
	public int getMaxZ() {
		return maxZ;
	}


	/**
	 * @param maxZ the maxZ to set
	 */
	public void setMaxZ(int maxZ) {
		this.maxZ = maxZ;
		zoomRailControl.setMax( this.maxZ );
	}


	/**
	 * @return the minF
	 */
	public int getMinF() {
		return minF;
	}


	/**
	 * @param min the minF to set
	 */
	public void setMinF(int min) {
		this.minF = min;
		// Lower bound for the focus rail; pairs with setMaxF and follows the same rule.
		focusRailControl.setMin( this.minF );
	}


	/**
	 * @return the minI
	 */
	public int getMinI() {
		return minI;
	}


	/**
	 * @param minI the minI to set
	 */
	public void setMinI(int minI) {
		this.minI = minI;
		irisRailControl.setMin( this.minI );
	}


	/**
	 * @return the minZ
	 */
	public int getMinZ() {
		return minZ;
	}


	/**
	 * @param minZ the minZ to set
	 */
	public void setMinZ(int minZ) {
		this.minZ = minZ;
		zoomRailControl.setMin( this.minZ );
	}

	/**
	 * @return the scaleF
	 */
	public double getScaleF() {
		return scaleF;
	}


	/**
	 * @param scaleF the scaleF to set
	 */
	public void setScaleF(double scaleF) {
		this.scaleF = scaleF;
		// Scale and step size are doubles, unlike the int range bounds.
		focusRailControl.setScale( this.scaleF );
	}


	/**
	 * @return the scaleI
	 */
	public double getScaleI() {
		return scaleI;
	}


	/**
	 * @param scaleI the scaleI to set
	 */
	public void setScaleI(double scaleI) {
		this.scaleI = scaleI;
		irisRailControl.setScale( this.scaleI );
	}


	/**
	 * @return the scaleZ
	 */
	public double getScaleZ() {
		return scaleZ;
	}


	/**
	 * @param scaleZ the scaleZ to set
	 */
	public void setScaleZ(double scaleZ) {
		this.scaleZ = scaleZ;
		zoomRailControl.setScale( this.scaleZ );
	}


	/**
	 * @return the showResetF
	 */
	public boolean isShowResetF() {
		return showResetF;
	}


	/**
	 * @param showResetF the showResetF to set
	 */
	public void setShowResetF(boolean showResetF) {
		this.showResetF = showResetF;
		// Reset, slider, use-slider and spinner flags are each forwarded to one rail setter of the
		// matching name.
		focusRailControl.setShowreset( this.showResetF );
	}


	/**
	 * @return the showResetI
	 */
	public boolean isShowResetI() {
		return showResetI;
	}


	/**
	 * @param showResetI the showResetI to set
	 */
	public void setShowResetI(boolean showResetI) {
		this.showResetI = showResetI;
		irisRailControl.setShowreset( this.showResetI );
	}


	/**
	 * @return the showResetZ
	 */
	public boolean isShowResetZ() {
		return showResetZ;
	}


	/**
	 * @param showResetZ the showResetZ to set
	 */
	public void setShowResetZ(boolean showResetZ) {
		this.showResetZ = showResetZ;
		zoomRailControl.setShowreset( this.showResetZ );
	}


	/**
	 * @return the sliderShowF
	 */
	public boolean isSliderShowF() {
		return sliderShowF;
	}


	/**
	 * @param sliderShowF the sliderShowF to set
	 */
	public void setSliderShowF(boolean sliderShowF) {
		this.sliderShowF = sliderShowF;
		focusRailControl.setShowslider( this.sliderShowF );
	}


	/**
	 * @return the sliderShowI
	 */
	public boolean isSliderShowI() {
		return sliderShowI;
	}


	/**
	 * @param sliderShowI the sliderShowI to set
	 */
	public void setSliderShowI(boolean sliderShowI) {
		this.sliderShowI = sliderShowI;
		irisRailControl.setShowslider( this.sliderShowI );
	}


	/**
	 * @return the sliderShowZ
	 */
	public boolean isSliderShowZ() {
		return sliderShowZ;
	}


	/**
	 * @param sliderShowZ the sliderShowZ to set
	 */
	public void setSliderShowZ(boolean sliderShowZ) {
		this.sliderShowZ = sliderShowZ;
		zoomRailControl.setShowslider( this.sliderShowZ );
	}


	/**
	 * @return the sliderUseF
	 */
	public boolean isSliderUseF() {
		return sliderUseF;
	}


	/**
	 * @param sliderUseF the sliderUseF to set
	 */
	public void setSliderUseF(boolean sliderUseF) {
		this.sliderUseF = sliderUseF;
		// setUseSlider is a different rail setting from setShowslider above; each has its own
		// field.
		focusRailControl.setUseSlider( this.sliderUseF );
	}


	/**
	 * @return the sliderUseI
	 */
	public boolean isSliderUseI() {
		return sliderUseI;
	}


	/**
	 * @param sliderUseI the sliderUseI to set
	 */
	public void setSliderUseI(boolean sliderUseI) {
		this.sliderUseI = sliderUseI;
		irisRailControl.setUseSlider( this.sliderUseI );
	}


	/**
	 * @return the sliderUseZ
	 */
	public boolean isSliderUseZ() {
		return sliderUseZ;
	}


	/**
	 * @param sliderUseZ the sliderUseZ to set
	 */
	public void setSliderUseZ(boolean sliderUseZ) {
		this.sliderUseZ = sliderUseZ;
		zoomRailControl.setUseSlider( this.sliderUseZ );
	}


	/**
	 * @return the spinnerShowF
	 */
	public boolean isSpinnerShowF() {
		return spinnerShowF;
	}


	/**
	 * @param spinnerShowF the spinnerShowF to set
	 */
	public void setSpinnerShowF(boolean spinnerShowF) {
		this.spinnerShowF = spinnerShowF;
		focusRailControl.setShowspinner( this.spinnerShowF );
	}


	/**
	 * @return the spinnerShowI
	 */
	public boolean isSpinnerShowI() {
		return spinnerShowI;
	}


	/**
	 * @param spinnerShowI the spinnerShowI to set
	 */
	public void setSpinnerShowI(boolean spinnerShowI) {
		this.spinnerShowI = spinnerShowI;
		irisRailControl.setShowspinner( this.spinnerShowI );
	}


	/**
	 * @return the spinnerShowZ
	 */
	public boolean isSpinnerShowZ() {
		return spinnerShowZ;
	}


	/**
	 * @param spinnerShowZ the spinnerShowZ to set
	 */
	public void setSpinnerShowZ(boolean spinnerShowZ) {
		this.spinnerShowZ = spinnerShowZ;
		zoomRailControl.setShowspinner( this.spinnerShowZ );
	}


	/**
	 * @return the stepSizeF
	 */
	public double getStepSizeF() {
		return stepSizeF;
	}


	/**
	 * @param step the stepSizeF to set
	 */
	public void setStepSizeF(double step) {
		this.stepSizeF = step;
		// Step size for the focus rail; stored as given and forwarded unchanged.
		focusRailControl.setStepSize( this.stepSizeF );
	}


	/**
	 * @return the stepSizeI
	 */
	public double getStepSizeI() {
		return stepSizeI;
	}


	/**
	 * @param step the stepSizeI to set
	 */
	public void setStepSizeI(double step) {
		this.stepSizeI = step;
		irisRailControl.setStepSize( this.stepSizeI );
	}


	/**
	 * @return the stepSizeZ
	 */
	public double getStepSizeZ() {
		return stepSizeZ;
	}


	/**
	 * @param step the stepSizeZ to set
	 */
	public void setStepSizeZ(double step) {
		this.stepSizeZ = step;
		zoomRailControl.setStepSize( this.stepSizeZ );
	}


	/**
	 * @return the subRangeMinF
	 */
	public double getSubRangeMinF() {
		// The sub-range fields are ints; these getters widen them to double, while the setters
		// take int.
		return subRangeMinF;
	}


	/**
	 * @param subRangeF the subRangeMinF to set
	 */
	public void setSubRangeMinF(int subRangeF) {
		this.subRangeMinF = subRangeF;
		// Sub-range bounds go to the rail's setSubRangeMin and setSubRangeMax and are stored
		// separately from minF and maxF.
		focusRailControl.setSubRangeMin( this.subRangeMinF );
	}


	/**
	 * @return the subRangeMinI
	 */
	public double getSubRangeMinI() {
		return subRangeMinI;
	}


	/**
	 * @param subRangeI the subRangeMinI to set
	 */
	public void setSubRangeMinI(int subRangeI) {
		this.subRangeMinI = subRangeI;
		irisRailControl.setSubRangeMin( this.subRangeMinI );
	}


	/**
	 * @return the subRangeMaxF
	 */
	public double getSubRangeMaxF() {
		return subRangeMaxF;
	}


	/**
	 * @param subRangeMaxF the subRangeMaxF to set
	 */
	public void setSubRangeMaxF(int subRangeMaxF) {
		this.subRangeMaxF = subRangeMaxF;
		focusRailControl.setSubRangeMax( this.subRangeMaxF );
	}


	/**
	 * @return the subRangeMaxI
	 */
	public double getSubRangeMaxI() {
		return subRangeMaxI;
	}


	/**
	 * @param subRangeMaxI the subRangeMaxI to set
	 */
	public void setSubRangeMaxI(int subRangeMaxI) {
		this.subRangeMaxI = subRangeMaxI;
		irisRailControl.setSubRangeMax( this.subRangeMaxI );
	}


	/**
	 * @return the subRangeMaxZ
	 */
	public double getSubRangeMaxZ() {
		return subRangeMaxZ;
	}


	/**
	 * @param subRangeMaxZ the subRangeMaxZ to set
	 */
	public void setSubRangeMaxZ(int subRangeMaxZ) {
		this.subRangeMaxZ = subRangeMaxZ;
		zoomRailControl.setSubRangeMax( this.subRangeMaxZ );
	}


	/**
	 * @return the subRangeMinZ
	 */
	public double getSubRangeMinZ() {
		return subRangeMinZ;
	}


	/**
	 * @param subRangeZ the subRangeMinZ to set
	 */
	public void setSubRangeMinZ(int subRangeZ) {
		this.subRangeMinZ = subRangeZ;
		zoomRailControl.setSubRangeMin( this.subRangeMinZ );
	}


	/**
	 * @return the nameLabelOpaqueF
	 */
	public boolean isNameLabelOpaqueF() {
		return nameLabelOpaqueF;
	}


	/**
	 * @param nameLabelOpaque the nameLabelOpaqueF to set
	 */
	public void setNameLabelOpaqueF(boolean nameLabelOpaque) {
		this.nameLabelOpaqueF = nameLabelOpaque;
		// Name-label opacity and visibility act on focusLabel, irisLabel or zoomLabel only.
		focusLabel.setOpaque(this.nameLabelOpaqueF);
	}


	/**
	 * @return the nameLabelOpaqueI
	 */
	public boolean isNameLabelOpaqueI() {
		return nameLabelOpaqueI;
	}


	/**
	 * @param nameLabelOpaqueI the nameLabelOpaqueI to set
	 */
	public void setNameLabelOpaqueI(boolean nameLabelOpaqueI) {
		this.nameLabelOpaqueI = nameLabelOpaqueI;
		irisLabel.setOpaque(this.nameLabelOpaqueI);
	}


	/**
	 * @return the nameLabelOpaqueZ
	 */
	public boolean isNameLabelOpaqueZ() {
		return nameLabelOpaqueZ;
	}


	/**
	 * @param nameLabelOpaqueZ the nameLabelOpaqueZ to set
	 */
	public void setNameLabelOpaqueZ(boolean nameLabelOpaqueZ) {
		this.nameLabelOpaqueZ = nameLabelOpaqueZ;
		zoomLabel.setOpaque(this.nameLabelOpaqueZ);
	}


	/**
	 * @return the nameLabelShowF
	 */
	public boolean isNameLabelShowF() {
		return nameLabelShowF;
	}


	/**
	 * @param nameLabelShowF the nameLabelShowF to set
	 */
	public void setNameLabelShowF(boolean nameLabelShowF) {
		this.nameLabelShowF = nameLabelShowF;
		// Hiding the name label leaves its grid cell empty, and the rest of the row stays in its
		// columns.
		focusLabel.setVisible(this.nameLabelShowF);
	}


	/**
	 * @return the nameLabelShowI
	 */
	public boolean isNameLabelShowI() {
		return nameLabelShowI;
	}


	/**
	 * @param nameLabelShowI the nameLabelShowI to set
	 */
	public void setNameLabelShowI(boolean nameLabelShowI) {
		this.nameLabelShowI = nameLabelShowI;
		irisLabel.setVisible(this.nameLabelShowI);
	}


	/**
	 * @return the nameLabelShowZ
	 */
	public boolean isNameLabelShowZ() {
		return nameLabelShowZ;
	}


	/**
	 * @param nameLabelShowZ the nameLabelShowZ to set
	 */
	public void setNameLabelShowZ(boolean nameLabelShowZ) {
		this.nameLabelShowZ = nameLabelShowZ;
		zoomLabel.setVisible(this.nameLabelShowZ);
	}


	/**
	 * @return the unitLabelForeColorF
	 */
	public Color getUnitLabelForeColorF() {
		return unitLabelForeColorF;
	}


	/**
	 * @param unitLabelColorF the unitLabelForeColorF to set
	 */
	public void setUnitLabelForeColorF(Color unitLabelColorF) {
		this.unitLabelForeColorF = unitLabelColorF;
		// Unit-label colours, opacity and visibility act on the meta label in column 5 of the row.
		focusMetaLabel.setForeground( this.unitLabelForeColorF );
	}


	/**
	 * @return the unitLabelForeColorI
	 */
	public Color getUnitLabelForeColorI() {
		return unitLabelForeColorI;
	}


	/**
	 * @param unitLabelColorI the unitLabelForeColorI to set
	 */
	public void setUnitLabelForeColorI(Color unitLabelColorI) {
		this.unitLabelForeColorI = unitLabelColorI;
		irisMetaLabel.setForeground( this.unitLabelForeColorI );
	}


	/**
	 * @return the unitLabelForeColorZ
	 */
	public Color getUnitLabelForeColorZ() {
		return unitLabelForeColorZ;
	}


	/**
	 * @param unitLabelColorZ the unitLabelForeColorZ to set
	 */
	public void setUnitLabelForeColorZ(Color unitLabelColorZ) {
		this.unitLabelForeColorZ = unitLabelColorZ;
		zoomMetaLabel.setForeground( this.unitLabelForeColorZ );
	}
	
	/**
	 * @return the unitLabelBackColorF
	 */
	public Color getUnitLabelBackColorF() {
		return unitLabelBackColorF;
	}


	/**
	 * @param unitLabelColorF the unitLabelBackColorF to set
	 */
	public void setUnitLabelBackColorF(Color unitLabelColorF) {
		this.unitLabelBackColorF = unitLabelColorF;
		// With opacity off, the label's background colour is not painted, so this setting only
		// shows while the matching unitLabelOpaque flag is true.
		focusMetaLabel.setBackground( this.unitLabelBackColorF );
	}


	/**
	 * @return the unitLabelBackColorI
	 */
	public Color getUnitLabelBackColorI() {
		return unitLabelBackColorI;
	}


	/**
	 * @param unitLabelColorI the unitLabelBackColorI to set
	 */
	public void setUnitLabelBackColorI(Color unitLabelColorI) {
		this.unitLabelBackColorI = unitLabelColorI;
		irisMetaLabel.setBackground( this.unitLabelBackColorI );
	}


	/**
	 * @return the unitLabelBackColorZ
	 */
	public Color getUnitLabelBackColorZ() {
		return unitLabelBackColorZ;
	}


	/**
	 * @param unitLabelColorZ the unitLabelBackColorZ to set
	 */
	public void setUnitLabelBackColorZ(Color unitLabelColorZ) {
		this.unitLabelBackColorZ = unitLabelColorZ;
		zoomMetaLabel.setBackground( this.unitLabelBackColorZ );
	}


	/**
	 * @return the unitLabelOpaqueF
	 */
	public boolean isUnitLabelOpaqueF() {
		return unitLabelOpaqueF;
	}


	/**
	 * @param unitLabelOpaque the unitLabelOpaqueF to set
	 */
	public void setUnitLabelOpaqueF(boolean unitLabelOpaque) {
		this.unitLabelOpaqueF = unitLabelOpaque;
		// Opacity of the focus unit label; it decides whether the back colour set above is
		// painted.
		focusMetaLabel.setOpaque( this.unitLabelOpaqueF );
	}


	/**
	 * @return the unitLabelOpaqueI
	 */
	public boolean isUnitLabelOpaqueI() {
		return unitLabelOpaqueI;
	}


	/**
	 * @param unitLabelOpaqueI the unitLabelOpaqueI to set
	 */
	public void setUnitLabelOpaqueI(boolean unitLabelOpaqueI) {
		this.unitLabelOpaqueI = unitLabelOpaqueI;
		irisMetaLabel.setOpaque( this.unitLabelOpaqueI );
	}


	/**
	 * @return the unitLabelOpaqueZ
	 */
	public boolean isUnitLabelOpaqueZ() {
		return unitLabelOpaqueZ;
	}


	/**
	 * @param unitLabelOpaqueZ the unitLabelOpaqueZ to set
	 */
	public void setUnitLabelOpaqueZ(boolean unitLabelOpaqueZ) {
		this.unitLabelOpaqueZ = unitLabelOpaqueZ;
		zoomMetaLabel.setOpaque( this.unitLabelOpaqueZ );
	}


	/**
	 * @return the unitLabelShowF
	 */
	public boolean isUnitLabelShowF() {
		return unitLabelShowF;
	}


	/**
	 * @param unitLabelShowF the unitLabelShowF to set
	 */
	public void setUnitLabelShowF(boolean unitLabelShowF) {
		this.unitLabelShowF = unitLabelShowF;
		// Hides or shows only the focus unit label; setShowF(true) makes it visible again whatever
		// this flag holds.
		focusMetaLabel.setVisible(this.unitLabelShowF);
	}


	/**
	 * @return the unitLabelShowI
	 */
	public boolean isUnitLabelShowI() {
		return unitLabelShowI;
	}


	/**
	 * @param unitLabelShowI the unitLabelShowI to set
	 */
	public void setUnitLabelShowI(boolean unitLabelShowI) {
		this.unitLabelShowI = unitLabelShowI;
		irisMetaLabel.setVisible(this.unitLabelShowI);
	}


	/**
	 * @return the unitLabelShowZ
	 */
	public boolean isUnitLabelShowZ() {
		return unitLabelShowZ;
	}


	/**
	 * @param unitLabelShowZ the unitLabelShowZ to set
	 */
	public void setUnitLabelShowZ(boolean unitLabelShowZ) {
		this.unitLabelShowZ = unitLabelShowZ;
		zoomMetaLabel.setVisible(this.unitLabelShowZ);
	}


	/**
	 * @return the endsShowF
	 */
	public boolean isEndsShowF() {
		return endsShowF;
	}


	/**
	 * @param endsShowF the endsShowF to set
	 */
	public void setEndsShowF(boolean endsShowF) {
		this.endsShowF = endsShowF;
		// One flag drives both end labels of the row, the left at column 1 and the right at column
		// 3.
		focusFarLabel.setVisible( this.endsShowF );
		focusNearLabel.setVisible( this.endsShowF );
	}


	/**
	 * @return the endsShowI
	 */
	public boolean isEndsShowI() {
		return endsShowI;
	}


	/**
	 * @param endsShowI the endsShowI to set
	 */
	public void setEndsShowI(boolean endsShowI) {
		this.endsShowI = endsShowI;
		// For iris this covers the "O" and "C" labels at either end of the rail.
		irisClosedLabel.setVisible( this.endsShowI );
		irisOpenLabel.setVisible( this.endsShowI );
	}


	/**
	 * @return the endsShowZ
	 */
	public boolean isEndsShowZ() {
		return endsShowZ;
	}


	/**
	 * @param endsShowZ the endsShowZ to set
	 */
	public void setEndsShowZ(boolean endsShowZ) {
		this.endsShowZ = endsShowZ;
		// For zoom this covers the "W" and "T" labels at either end of the rail.
		zoomTeleLabel.setVisible( this.endsShowZ );
		zoomWideLabel.setVisible( this.endsShowZ );
	}
	
	public void setShowBorder( boolean show ){
		this.showBorder = show;
        // false removes any border. true draws a titled border only when borderName is non-empty;
        // otherwise whatever border is already set stays.
        if (!this.showBorder)
        	setBorder( null );
        else if( this.borderName != null && !this.borderName.isEmpty() )
        	setBorder( BorderFactory.createTitledBorder(borderName) );
	}

	public boolean isShowBorder(){
		return this.showBorder;
	}
	
	/**
	 * @return the borderName
	 */
	public String getBorderName() {
		return borderName;
	}


	/**
	 * @param borderName the borderName to set
	 */
	public void setBorderName(String borderName) {
		this.borderName = borderName;
		// A non-empty name installs a titled border without looking at showBorder; null or empty
		// removes the border.
		if( this.borderName != null && !this.borderName.isEmpty() )
			setBorder( BorderFactory.createTitledBorder(this.borderName) );
		else
			setBorder( null );
	}


	public void setBackColor( Color color ){
		this.backColor = color;
		
		// Recolours the two separators, the three name labels and the three checkboxes.
		// controlBackPanel, the end labels and the unit labels keep their own colours.
		jSeparator3dTop1.setBackground( this.backColor );
		jSeparator3dTop1.setForeground( this.backColor );
		jSeparatorLensTop1.setBackground( this.backColor );
		jSeparatorLensTop1.setForeground( this.backColor );
		
		focusLabel.setBackground( this.backColor );
		irisLabel.setBackground( this.backColor );
		zoomLabel.setBackground( this.backColor );
		focusActiveCheckBox.setBackground( this.backColor );
		irisActiveCheckBox.setBackground( this.backColor );
		zoomActiveCheckBox.setBackground( this.backColor );
	}

	public Color getBackColor(){
		return this.backColor;
	}
	
	public void setForeColor( Color color ){
		this.foreColor = color;
		// Only the three name labels take the fore colour; unit labels have their own setters.
		focusLabel.setForeground( this.foreColor );
		irisLabel.setForeground( this.foreColor );
		zoomLabel.setForeground( this.foreColor );
	}
	
	public Color getForeColor(){
		return this.foreColor;
	}

	public void setShowBorderLabels(boolean showBorderLabels) {
		this.showBorderLabels = showBorderLabels;
		// Shows or hides the two separators above and below controlBackPanel.
		jSeparator3dTop1.setVisible( this.showBorderLabels );
		jSeparatorLensTop1.setVisible( this.showBorderLabels );
	}
	
	public boolean isShowBorderLabels() {
		return this.showBorderLabels;
	}
	
	@Override
	public void setEnabled( boolean enable ){
		// Sets this panel's own enabled state first, then walks its children through
		// enableControls.
		super.setEnabled(enable);
		// The walk starts at this panel with the zoom prefix. The two separators and, inside
		// controlBackPanel, the labels and checkboxes take the new state through enableControls'
		// fallback branch.
		enableControls(this, PREFIX_ZOOM, enable );
	}

}
