/*
 * Holds one integer value and mirrors it into a MetaScale and a JSpinner, where the spinner shows
 * the value multiplied by scale. setValue clamps to min..max, pushes the result into both views
 * and fires PROP_VALUE_CHANGED. User edits in either view come back through applySpinner or
 * applyScale, which return early while setValCnt is nonzero so a push into a view does not echo
 * back into setValue. updateLayout rebuilds the panel from the display flags, with the orientation
 * and mirror deciding the order of parts. Focus changes in the spinner, its editor, its text field
 * and the scale are re-fired as if from this panel, and they drive a border highlight and a
 * PROP_FOCUS event.
 */
package com.j3d.gui.components;

import com.j3d.generics.utils.Utils;
import com.j3d.spc.MetadataLookupTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Complicated meta-control. Has a simple value display. Can be clicked/dragged
 * to change value. Allows mouse wheel interaction. Has a text spin editor on
 * the 'LEFT' and an optional reset button on the right.
 * Integer Math is used. The 'value' is always an integer value. In a number
 * edit box, display integer multiplied by scale (default scale is 1)
 * 
 */
public class MetaControl extends JPanel{

	/**
	 * setValCnt is the nesting depth of setValue; a nonzero value means a setValue call is still
	 * running, which applySpinner and applyScale use to ignore their own echoes.
	 */
	private int dbgCount=0,
				setValCnt=0;

	/** Whether to listen to value changes or not.. quick n dirty hack */
	private boolean paramAdjusting=false;

	/** Value - access with getValue() and setValue() */
	private int value=Integer.MIN_VALUE;

	private static final Border emptyBorder=BorderFactory.createEmptyBorder(2,2,2,2);
	private static final Border redBorder=BorderFactory.createLineBorder(new Color(224,83,83),2);

	/** Fired on value change */
	public static final String PROP_VALUE_CHANGED="valueChange";

	/** Fired on wheel increment */
	public static final String PROP_INC_STEP="incStep";

	/** Fired on wheel decrement */
	public static final String PROP_DEC_STEP="decStep";

	/** Property name */
	public static final String PROP_FOCUS="focus";


	/**
	 * The deselected colour is white with zero alpha, so the unfocused border set by updateFocus
	 * is invisible.
	 */
	private static final Color COLOR_SELECTED=new Color(  0,175,118),
							   COLOR_DESELECTED=new Color(1f,1f,1f,0f);

	// parameters
	private int min=0,
				def=0,
				max=65535,
				threshold=0;
	/**
	 * stepSize is in spinner (scaled) units; integer steps are derived as stepSize/scale, e.g. 16
	 * with scale 0.5 gives 32.
	 */
	private double stepSize=16,
				   scale=1;

	/** Integer digits of display string */
	private int dispInt=5,

				/** Decimal digits of display string . if 0 then not shown. */
				dispDec=0;

	// display components
	private JLabel railColorLabel, railNameLabel;
	private JSpinner spinner;
	/**
	 * Created at field initialisation, so it exists before the constructor body runs
	 * createComponents.
	 */
	private final MetaScale metaScale = new MetaScale();
	private JButton reset;
	public final static int SLIDER_MODE_CONTINUOUS=0,
							SLIDER_MODE_ONMOUSEREL=1;

	// Scale settings
	private Color color=Color.WHITE;
	private String info="";
	private String resetText="Reset";

	// whether or not it's vertical
	private boolean vertical=false;

	// display options
	private boolean showcolor=false,
					showinfo=false,
					showreset=false,
					showspinner=true;


	/**
	 * When true the spinner is placed before the scale; when false it follows it.
	 */
	private boolean mirror=true;

	/**
	 * White colour, horizontal, colour label, info label and reset button hidden, spinner placed
	 * after the scale.
	 */
	public MetaControl(){
		this(Color.white,false, false, false,false,false);
	}

	public MetaControl(Color color, boolean vertical, boolean showcolor, boolean showname, boolean showreset, boolean mirror){
		this.color=color;
		this.vertical=vertical;
		this.showcolor=showcolor;
		this.showinfo=showname;
		this.showreset=showreset;
		this.mirror=mirror;

		// Components must exist before updateLayout adds them. value starts at Integer.MIN_VALUE,
		// so setValue(def) passes the equality check and syncs both views to def.
		setOpaque(false);
		createComponents();
		updateLayout();

		setValue(def);
		registerKeys();

	}

	public void setFocusToSpinner(){
		spinner.getEditor().requestFocusInWindow();
	}
	/**
	 * Focus may sit on the spinner, its editor or the editor's text field, so all three are
	 * checked; the cast relies on generateSpinner installing a NumberEditor.
	 */
	public boolean hasSpinnerFocus(){
		return spinner.hasFocus() ||
			   spinner.getEditor().hasFocus() ||		   
			   ((JSpinner.NumberEditor)spinner.getEditor()).getTextField().hasFocus();
	}



	// **********************************
	// **** VALUE **********************
	// **********************************
	public int getValue(){
		return value;
	}
	public void increment(){
		// The display step is converted to integer units and truncated; with stepSize 16 and scale
		// 0.1 this adds 160, and a step smaller than scale truncates to 0, leaving the value
		// unchanged.
		setValue(value+(int)(stepSize/scale));
	}
	public void decrement(){
		setValue(value-(int)(stepSize/scale));
	}
	public void setScaledValue(double value){
		// Rounds to the nearest integer unit, e.g. 2.54 with scale 0.1 becomes 25.
		setValue((int)Math.round(value/scale));
	}
	public double getScaledValue(){
		return value*scale;
	}
	public final void setValue(int value){
		// The check uses the unclamped request; while paramAdjusting is set, every call is
		// dropped.
		if(value==this.value || paramAdjusting)
			return;


		// ***** GUARD CODE FOR FEEDBACK LOOPS ****
		if(setValCnt!=0 && value!=this.value)
			System.err.println("start setValCnt: "+setValCnt+" val: "+value+" obj: "+hashCode());

		setValCnt++;
		// ***********************

		if(value<min) value=min;
		else if(value>max) value=max;

		// The old value is kept for the event. Equal old and new values produce no property change
		// event, e.g. a request that clamps back to the current value.
		int oldValue=this.value;
		this.value=value;

		// Apply to meta-scale, and spinner.
		setScaleValue(value);
		setSpinnerValue(value);
		firePropertyChange(PROP_VALUE_CHANGED, oldValue, value);

		// ***** GUARD CODE FOR FEEDBACK LOOPS ****
		setValCnt--;
		// ***********************
	}
	/**
	 * Goes through setValue, so the same early returns and clamping apply.
	 */
	public void forceValue(int value){
		setValue(value);
	}

	

	/**
	 * Every child is removed and re-added. The grid position advances by (1,0) horizontally or
	 * (0,1) vertically after each part shown; e.g. horizontal with colour, mirror and spinner
	 * gives colour at x0, spinner at x1, scale at x2. Only the scale gets fill and weight 1, so it
	 * takes up any extra space.
	 */
	private void updateLayout(){
		setLayout(new GridBagLayout());
		removeAll();
		GridBagConstraints railCons=new GridBagConstraints();
		railCons.gridx=0;
		railCons.gridy=0;
		railCons.insets=new Insets(0,1,0,1);
		int dx=vertical?0:1;
		int dy=vertical?1:0;
		int wx=dx;
		int wy=dy;

		if(showcolor){
			add(railColorLabel, railCons);
			railCons.gridx+=dx;
			railCons.gridy+=dy;
		}

		if(mirror){
			if(showspinner) {
				add(spinner, railCons);
				railCons.gridx+=dx;
				railCons.gridy+=dy;
			} 
			railCons.fill=GridBagConstraints.BOTH;
			railCons.weightx=1;
			railCons.weighty=1;			
			add(metaScale, railCons);
			railCons.fill=GridBagConstraints.NONE;
			railCons.weightx=0;
			railCons.weighty=0;
			railCons.gridx+=dx;
			railCons.gridy+=dy;
		} else {
			railCons.fill=GridBagConstraints.BOTH;
			railCons.weightx=1;
			railCons.weighty=1;			
			add(metaScale, railCons);
			railCons.fill=GridBagConstraints.NONE;
			railCons.weightx=0;
			railCons.weighty=0;
			railCons.gridx+=dx;
			railCons.gridy+=dy;
			if(showspinner)	{
				add(spinner, railCons);
				railCons.gridx+=dx;
				railCons.gridy+=dy;
			}
		}
		if(showinfo) {
			// railCons is reused for later parts, so the extra 2px left inset for the horizontal
			// name label is restored right after adding it.
			int il=railCons.insets.left;
			if(!vertical) railCons.insets.left+=2;
			add(railNameLabel, railCons);
			railCons.insets.left=il;
			railCons.gridx+=dx;
			railCons.gridy+=dy;
		}
		if(showreset) {
			add(reset, railCons);
			railCons.gridx+=dx;
			railCons.gridy+=dy;
		}

		// The border uses the captured background colour, and it is set here regardless of the
		// current focus state tracked by updateFocus.
		Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, COLOR_DEFAULT);
		setBorder(b);
	}

	private Color COLOR_DEFAULT;
	private void createComponents() {
		// The panel background is captured before any children are built, for use as the unfocused
		// border colour.
		COLOR_DEFAULT=getBackground();
		generateRailColorLabel();
		generateScale();
		generateSpinner();
		generateRailNameLabel();
		generateResetButton();
		// Called last because it touches metaScale, the spinner model and the colour label, which
		// must all exist by then.
		setStepSize(stepSize);

	}
	private void generateResetButton() {
		reset=new JButton(resetText);
        reset.addActionListener(
        	new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Resets to def through setValue, so the clamping and the events apply.
            		setValue(def);
            	}
            }
        );
		reset.setMargin(new Insets(0,1,0,1));
	}
	private void generateScale() {
		int orientation=vertical?SwingConstants.VERTICAL:SwingConstants.HORIZONTAL;
		DecimalFormat format=scale==1?new DecimalFormat("0"):new DecimalFormat("0.00");
		setScaleValue(def);
		metaScale.setFont(getFont());
        metaScale.setMouseEnabled(true);
		// The shared focusAdapter makes scale focus count toward the panel's focus state; scale
		// value changes are routed to applyScale.
		metaScale.addFocusListener(focusAdapter);
		metaScale.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				applyScale();
			}
		});
	}
	private void generateRailColorLabel() {
		//generate rail color label
		railColorLabel=new JLabel();
		railColorLabel.setOpaque(true);
		railColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
		railColorLabel.setBorder(BorderFactory.createLineBorder(new Color(0,0,0)));
		railColorLabel.setBackground(color);
		railColorLabel.setForeground(Color.black);
		railColorLabel.setMinimumSize(new Dimension(20,18));
		railColorLabel.setPreferredSize(new Dimension(20,18));
		railColorLabel.setMaximumSize(new Dimension(20,18));
		railColorLabel.setSize(new Dimension(20,18));
		railColorLabel.setFont(new Font("Dialog",Font.PLAIN,8));
// The colour label shows the current step size as text.
showStepText();
		railColorLabel.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				// Wheel turns over the colour label do not change the value. Upward rotation
				// (negative) fires PROP_INC_STEP and any other rotation fires PROP_DEC_STEP, with
				// the rotation as the new value; a rotation of 0 equals the old value 0, so no
				// event is fired.
				if(e.getWheelRotation()<0)
					firePropertyChange(PROP_INC_STEP, 0,e.getWheelRotation());
				else firePropertyChange(PROP_DEC_STEP, 0, e.getWheelRotation());
			}
		});
	}
	private void generateRailNameLabel() {
		railNameLabel=new JLabel(info);
		railNameLabel.setOpaque(true);
		railNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	private void generateSpinner() {
		// Builds the editor pattern, e.g. dispInt 5 and dispDec 0 give "#####", and dispDec 2
		// gives "#####.##".
		String digits="";
		for(int i=0; i<dispInt; i++)
			digits+= "#";
		if(dispDec>0) digits+=".";
		for(int i=0; i<dispDec; i++)
			digits+= "#";

		spinner=new JSpinner();
		// The bounds and initial value are in scaled units, but stepSize is passed unchanged since
		// it is already in display units. The spinner starts at def.
		spinner.setModel(new SpinnerNumberModel(def*scale, min*scale, max*scale, stepSize));
		spinner.setEditor(new JSpinner.NumberEditor(spinner,digits));
		spinner.setLocale(Locale.US);
		spinner.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				applySpinner();
			}
		});

		// All three levels get the shared adapter so that focus anywhere in the spinner is
		// reported.
		spinner.addFocusListener(focusAdapter);
		spinner.getEditor().addFocusListener(focusAdapter);
		((JSpinner.NumberEditor)spinner.getEditor()).getTextField().addFocusListener(focusAdapter);
	}
	
	private void showStepText(){
		// With no decimals the step is rounded, e.g. 16.0 shows "16"; with dispDec 2 the pattern
		// "%.2f" shows "16.00".
		if(dispDec==0)
			railColorLabel.setText(Integer.toString((int)Math.round(stepSize)));
		else {
			String fmtString="%."+dispDec+"f";
			railColorLabel.setText(String.format(fmtString, stepSize));
		}
	}

	public void setDefault(){		
		// Captures the current value as the target of the reset button.
		def=value;
	}

	public void setOptions(int min, int def, int max, boolean keepMin){
		// Reversed bounds collapse to one point: keepMin raises max to min (min 10, max 5 gives
		// 10..10), otherwise min drops to max (5..5).
		if(min>max){			
			if(keepMin) max=min;
			else min=max;
		}
		// The target value is computed against the new bounds before the fields change; setValue
		// below clamps again.
		int val=Utils.clip(getValue(),min,max);

		this.min=min;
		this.max=max;
		this.def=Utils.clip(def,min, max);

		// Changing model bounds fires spinner change events that reach setValue through
		// applySpinner; the flag drops those calls. The prior flag state is restored so that
		// nested use keeps working.
		boolean wasAdjusting=paramAdjusting;
		paramAdjusting=true;
		SpinnerNumberModel mdl=((SpinnerNumberModel)spinner.getModel());
		mdl.setMinimum(min*scale);
		mdl.setMaximum(max*scale);
		paramAdjusting=wasAdjusting;
		// Applied after the flag is restored, so the clipped value reaches the scale and the
		// spinner and fires the event.
		setValue(val);
	}
	public void setRange(int min, int max, boolean keepMin){
		setOptions(min,this.def, max, keepMin);
	}
	public int getMin(){
		return min;
	}

	public void setMin(int min){
		// The new min wins if it exceeds max, so max follows it upward.
		setRange(min,this.max,true);
	}
	public int getMax(){
		return max;
	}

	public void setMax(int max) {
		// The new max wins if it is below min, so min follows it downward.
		setRange(this.min,max,false);
	}
	public int getDef(){
		return def;
	}
	
	public void setDef(int def){
		// The current value is not moved to the new default.
		this.def=Utils.clip(def,min,max);
	}

	public double getStepSize(){
		return stepSize;
	}
	
	public void setStepSize(double stepSize) {
		this.stepSize=stepSize;
		// The wheel increment is in integer units (truncated stepSize/scale), while the spinner
		// step stays in display units.
		metaScale.setWheelIncrement((int)(stepSize/scale));
		SpinnerNumberModel mdl=((SpinnerNumberModel)spinner.getModel());
		mdl.setStepSize(stepSize);      
		showStepText();
	}

	public int getDispDec(){
		return dispDec;
	}

	public void setDispDec(int dispDec){
		// The spinner is rebuilt because its editor pattern is fixed at creation; updateLayout
		// then swaps the new instance into the panel. The spinner starts from def, so the current
		// value is pushed into it right away.
		this.dispDec=dispDec;
		generateSpinner();
		setSpinnerValue(value);
		updateLayout();
	}

	public int getDispInt(){
		return dispInt;
	}
	
	public void setDispInt(int dispInt){
		this.dispInt=dispInt;
		// Rebuilt for the same reason as in setDispDec, then resynced and re-laid-out.
		generateSpinner();
		setSpinnerValue(value);
		updateLayout();
	}

	public boolean isVertical(){
		return vertical;
	}
	
	public void setVertical(boolean vertical) {
		this.vertical=vertical;
		// Reapplies the scale settings (value def, font and listeners) before the layout is
		// rebuilt.
		generateScale();
		updateLayout();
	}

	public String getInfo(){
		return info;
	}

	public void setInfo(String info) {
		this.info=info;
		railNameLabel.setText(info);
	}
	
	public boolean isMirror(){
		return mirror;
	}
	
	public void setMirror(boolean mirror){
		this.mirror = mirror;
		updateLayout();		
	}

	public Color getColor(){
		return color;
	}

	/**
	 * Sets the background color of the color label.
	 * @param color
	 */
	public void setColor(Color color){
		this.color=color;
		if(railColorLabel!=null)
			railColorLabel.setBackground(color);
	}

	public boolean isShowcolor() {
		return showcolor;
	}

	public void setShowcolor(boolean showcolor) {
		this.showcolor = showcolor;
		updateLayout();
	}
	
	public boolean isShowinfo(){
		return showinfo;
	}
	
	public void setShowinfo(boolean showname) {
		this.showinfo = showname;
		updateLayout();
	}
	
	public boolean isShowreset(){
		return showreset;
	}
	
	public void setShowreset(boolean showreset){
		this.showreset = showreset;
		updateLayout();
	}

	public boolean isShowspinner() {
		return showspinner;
	}

	public void setShowspinner(boolean showspinner) {
		this.showspinner = showspinner;
		updateLayout();
	}
	
	public void setShowNumbers(boolean showNumbers){
		metaScale.setShowNumbers(showNumbers);
	}
	public boolean isShowNumbers(){
		return metaScale.isShowNumbers();
	}

	public double getScale(){
		return scale;
	}
	

	/**
	 * Sets the display scale of the spinner; zero is ignored.
	 * @param scale
	 */
	public void setScale(double scale){
		// A zero scale is skipped, which keeps the divisions by scale elsewhere finite. The
		// integer value and the scale position stay the same; only display units change, and the
		// wheel increment is recomputed, e.g. stepSize 16 with scale 2 becomes 8.
		if(scale!=0) {
			this.scale=scale;
			metaScale.setWheelIncrement((int)(stepSize/scale));
			SpinnerNumberModel mdl=((SpinnerNumberModel)spinner.getModel());
			// Setting the model value fires applySpinner, but round(value*scale/scale) equals
			// value, so no setValue follows.
			mdl.setValue(value*scale);
			mdl.setMinimum(min*scale);
			mdl.setMaximum(max*scale);
		}
	}

	public String getResetText() {
		return resetText;
	}

	public void setResetText(String resetText) {
		this.resetText=resetText;
		reset.setText(resetText);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		// Only children currently added by updateLayout are reached; labels keep their enabled
		// look.
		super.setEnabled(enabled);
		
		// enable/disable all child components except labels
		for(Component c:getComponents())
			if(!(c instanceof JLabel)) c.setEnabled(enabled);
	}
	
	/** Applies spinner value to this control */
	private void applySpinner(){
		// ***** GUARD CODE FOR FEEDBACK LOOPS ****
		if(setValCnt>0) {
			// Drops the change event caused by setValue pushing into the spinner, which breaks the
			// setValue, spinner, applySpinner loop.
			return;
		}
		// ***********************
		int sval=getSpinnerValue();
		// Skips the call when rounding maps the spinner back to the current value.
		if(sval!=value)
			setValue(sval);
	}
	
	/** 
	 * Applies meta-scale value to this control
	 */
	private void applyScale(){
		// ***** GUARD CODE FOR FEEDBACK LOOPS ****
		if(setValCnt>0) { 
			// Same loop guard as applySpinner, for values pushed into the scale.
			return;
		}
		// ***********************
		int sval=metaScale.getValue();
		if(sval!=value)
			setValue(sval);		
	}
	
	/** 
	 * @return Value from spinner scaled to the internal value 
	 */
	private int getSpinnerValue(){
		// Both branches divide by scale and round to the nearest integer unit; non-Integer values
		// are read as Double, which is what setSpinnerValue stores.
		if(spinner.getValue() instanceof Integer)
			return (int)Math.round(((Integer)spinner.getValue())/scale);
		return (int)Math.round(((Double)spinner.getValue())/scale);
	}
	
	/**
	 * Sets value in meta-scale
	 * @param val to set
	 */
	private void setScaleValue(int val){
		metaScale.setValue(val);
	}
	
	/**
	 * Sets spinner value
	 * @param val to set
	 */
	private void setSpinnerValue(int val){
		// val*scale boxes to Double. The resulting change event is ignored inside setValue, and
		// outside it, it rounds back to val.
		spinner.setValue(val*scale);		
	}
	
	public boolean getValueIsAdjusting(){
		boolean isAdjusting=metaScale.getValueIsAdjusting();
		// A focused spinner counts as adjusting, so listeners can tell that typing may still be in
		// progress.
		return isAdjusting || hasSpinnerFocus();
	}

	public JSpinner getSpinner() {
		return spinner;
	}

	/**
	 * Cached so that the border and PROP_FOCUS change only when the combined focus state flips.
	 */
	private boolean focussed=false;

	private void updateFocus(){
		boolean newFocus=hasSpinnerFocus() || metaScale.hasFocus();
		if(newFocus==focussed) return;
		focussed=newFocus;

		// Green when any part has focus, and a transparent border otherwise; the event's old value
		// is the negation of the new one.
		Color c=newFocus?COLOR_SELECTED:COLOR_DESELECTED;
		Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, c);
		setBorder(b);
		firePropertyChange(PROP_FOCUS, !newFocus, newFocus);
	}
	public boolean isFocussed(){
		return focussed;
	}

	/**
	 * Shared by the spinner, its editor, its text field and the scale. Each event is re-sent to
	 * the panel's own FocusListeners with the panel as source, then the combined state is
	 * refreshed.
	 */
	private final FocusAdapter focusAdapter=new FocusAdapter(){
		@Override
		public void focusGained(FocusEvent e) {		
			// re-fire the event as if it came from this and everyone got focus
			for(FocusListener fl:getFocusListeners())
				fl.focusGained(new FocusEvent(MetaControl.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));				
			updateFocus();
		}
		@Override
		public void focusLost(FocusEvent e) {
			// re-fire the event as if it came from this and everyone lost focus
			for(FocusListener fl:getFocusListeners())
				fl.focusLost(new FocusEvent(MetaControl.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));			
			updateFocus();
		}
	};
// Global actions
	AbstractAction incValueAction=new AbstractAction(){
		public void actionPerformed(ActionEvent e) {
			// The key binding also triggers when other children such as the reset button hold
			// focus, so the action acts only for the spinner or the scale.
			if(hasSpinnerFocus() || metaScale.hasFocus())
				increment();			
		}
	};	
	AbstractAction decValueAction=new AbstractAction(){
		public void actionPerformed(ActionEvent e) {
			if(hasSpinnerFocus() || metaScale.hasFocus())
				decrement();			
		}		
	};
	
	private void registerKeys(){
		final int ALT=InputEvent.ALT_DOWN_MASK,
		  		  SHIFT=InputEvent.SHIFT_DOWN_MASK,
		  		  CTRL=InputEvent.CTRL_DOWN_MASK;

		InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = getActionMap();
	
		// The masks are distinct bits, so adding them equals OR-ing them: Alt+Shift+W increments
		// and Alt+Shift+S decrements.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W,ALT+SHIFT), "incValue");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S,ALT+SHIFT), "decValue");

		amap.put("incValue", incValueAction);
		amap.put("decValue", decValueAction);	
	}
	
	public void setFont(Font font){
		super.setFont(font);
		// JPanel's constructor can call setFont while installing its UI, before the metaScale
		// field initializer has run, so metaScale may still be null.
		if(metaScale!= null)
			metaScale.setFont(font);		
	}
	
	public void setTicks(float[] ticks){
		// Ticks, subticks, lookup table, number format and inversion are all held by metaScale;
		// these accessors only forward to it.
		metaScale.setTicks(ticks);
	}
	
	public void setSubticks(int subticks){
		metaScale.setSubticks(subticks);
	}
	
	public void setLut(MetadataLookupTable lut){
		metaScale.setLut(lut);
	}

	public float[] getTicks(){
		return metaScale.getTicks();
	}
	
	public int getSubticks(){
		return metaScale.getSubticks();
	}
	
	public MetadataLookupTable getLut(){
		return metaScale.getLut();
	}
	
	public void setNumberFormat(NumberFormat numberFormat){
		metaScale.setNumberFormat(numberFormat);
	}
	
	public NumberFormat getNumberFormat(){
		return metaScale.getNumberFormat();
	}

	public void setScaleInverted(boolean inverted){
		metaScale.setInverted(inverted);
	}
	
	public boolean isScaleInverted(){
		return this.metaScale.isInverted();
	}
	

}
