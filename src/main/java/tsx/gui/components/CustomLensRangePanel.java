/*
 * Builds a Swing form for one custom lens: a short name and a chosen lens number, focus, iris and
 * zoom ranges set on RailControl sliders, four general text fields and four size spinners. The
 * owner passes limits and a unit combo box for each range through initFocusVals, initIrisVals and
 * initZoomVals. Each of these places the combo box in the range grid, keeps the sliders' scale in
 * step with the selected unit, and stores the limits that the Auto and Default buttons use later.
 * Four done flags record whether the lens number and each range have been set, and each flag shows
 * or hides a warning icon. Text fields are filtered and shortened on every key release.
 */
package tsx.gui.components;

import com.j3d.gui.components.RailControl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import tsx.gui.panels.CustomLensLutEditorPanel;

/**
 * The panel uses a BorderLayout whose centre holds one GridBagLayout panel with three rows: name
 * and lens number, the range grid, then two info boxes side by side.
 */
public class CustomLensRangePanel extends javax.swing.JPanel
{
	/**
	 * Constants
	 */
	private static final int MAX_STRG_LENGTH = 16;
	/**
	 * Fixed pixel size that initInfoSpinners gives each info spinner as its minimum, preferred and
	 * current size.
	 */
	private static final int SPINNER_WIDTH = 80;
	private static final int SPINNER_HEIGHT = 20;
	/**
	 * Fixed size for the three visible text fields, applied the same way in initTextFields.
	 */
	private static final int TEXTFIELD_WIDTH = 200;
	private static final int TEXTFIELD_HEIGHT = 20;
	// label texts
	private static final String MIN_TEXT = "Min";
	private static final String MAX_TEXT = "Max";
	/**
	 * Replaces the Min label when a range is switched off, because the single slider then holds
	 * one value rather than a lower bound.
	 */
	private static final String VAL_TEXT = "Val";
	// tooltips
	private static final String TOOLTIP_FOCUS_DYNAMIC = "Select if the lens is able to vary focus";
	/**
	 * Each checkbox tooltip names the click that would change the current state: the FIXED text
	 * shows while the box is selected and the DYNAMIC text while it is cleared.
	 */
	private static final String TOOLTIP_FOCUS_FIXED = "De-select if the lens has a fixed focus";
	private static final String TOOLTIP_IRIS_DYNAMIC = "Select if the lens is able to vary iris";
	private static final String TOOLTIP_IRIS_FIXED = "De-select if the lens has a fixed iris";
	private static final String TOOLTIP_ZOOM_DYNAMIC = "Select if the lens is able to vary zoom";
	private static final String TOOLTIP_ZOOM_FIXED = "De-select if the lens has a fixed zoom";
	
	// control characters, quotes and backslash are stripped from text input
	private static List<String> getCharExceptList()
	{
		// Each entry goes through Matcher.quoteReplacement, as the key strings built in
		// handleTextFieldKeyEvents do, so List.contains can compare the two directly.
		List<String> list = new ArrayList<String>();
		// Codes 0 to 31 give 32 control entries, and the three added below bring the list to 35
		// strings.
		for(int i = 0; i < 32; i++) 
		{
			list.add(Matcher.quoteReplacement(String.valueOf((char) i)));
		}
		list.add(Matcher.quoteReplacement(String.valueOf((char) 34)));
		list.add(Matcher.quoteReplacement(String.valueOf((char) 39)));
		// quoteReplacement doubles the backslash, and replaceAll in validateKeyInput reads that
		// doubled form as a regex that matches one backslash. The other two characters pass
		// through quoteReplacement unchanged, because it escapes only backslash and dollar sign.
		list.add(Matcher.quoteReplacement(String.valueOf((char) 92)));
		return list;
	}
	
	/**
	 * Variables
	 */
	// focus
	private double fmax = 65535.0;
	/**
	 * Lower focus limit that the focus Default button applies. fmax is what getFocusMax returns,
	 * because focus has no max slider.
	 */
	private double fmin = 1.0;
	/**
	 * Focus value that both Auto buttons apply.
	 */
	private double fcurveMin = 1.0;
	/**
	 * Set from oldRangeMin in initFocusVals, which also gives the slider its starting value.
	 */
	private double foldMin = 1.0;
	private double foldMax = 65535.0;
	/**
	 * Null until initFocusVals stores the caller's combo box. enableFocus, getFocusUnit and
	 * getFocusRange dereference it, so they need that call first.
	 */
	private JComboBox funit;
	// iris
	private double imax = 65535.0;
	/**
	 * Iris limits that parallel the focus ones: imin feeds the Default button, icurveMin the Auto
	 * buttons, and imax is returned by getIrisMax.
	 */
	private double imin = 1.0;
	private double icurveMax = 65535.0;
	private double icurveMin = 1.0;
	private double ioldMax = 65535.0;
	private double ioldMin = 1.0;
	/**
	 * Null until initIrisVals runs; getIrisUnit and getIrisRange read it.
	 */
	private JComboBox iunit;
	// zoom
	private double zmax = 65535.0;
	/**
	 * zmin and zmax feed the zoom Default button, and zcurveMin and zcurveMax feed the Auto
	 * buttons. Zoom is the only range with both a min and a max slider.
	 */
	private double zmin = 1.0;
	private double zcurveMax = 65535.0;
	private double zcurveMin = 1.0;
	private double zoldMax = 65535.0;
	private double zoldMin = 1.0;
	/**
	 * Null until initZoomVals runs; getZoomUnit and getZoomRange read it.
	 */
	private JComboBox zunit;
	// set forcing
	private volatile boolean fDone = false;
	/**
	 * The done flags start false and nothing hides the warning labels at start-up, so every
	 * warning icon is visible until its flag is set. The fields are volatile, so any thread that
	 * reads them through the getters sees the latest write.
	 */
	private volatile boolean iDone = false;
	private volatile boolean zDone = false;
	private volatile boolean lnDone = false;
	/**
	 * While this is false, the lens number needs no choice: setForceLnDone marks lnDone as done
	 * and setLNDone ignores its calls.
	 */
	private volatile boolean forceLenseNumber = true;
	/**
	 * Built once for each panel. It holds the quoteReplacement form of every character that the
	 * text fields strip.
	 */
	private List<String> charExceptList = getCharExceptList();

    /** Creates new form CustomLensRangePanel */
    public CustomLensRangePanel() 
	{
        // Must run before init, because init sizes and hides components that initComponents
        // creates.
        initComponents();
		
		// additional init
 		init();
    }
	
	// init all components that need extra special handling
	private void init()
	{
		// set initital values of spinners
		initInfoSpinners();
		
		// set initial values for textfields
		initTextFields();
	}
	
	/**
	 * Minimum and preferred size are the same 80 by 20, so GridBagLayout neither shrinks nor
	 * widens these spinners. setSize lasts only until the next layout pass.
	 */
	private void initInfoSpinners()
	{
		// length spinner
		lengthSpinner.setMinimumSize(new Dimension(SPINNER_WIDTH, SPINNER_HEIGHT));
		lengthSpinner.setPreferredSize(lengthSpinner.getMinimumSize());
		lengthSpinner.setSize(lengthSpinner.getMinimumSize());
		
		// diameter spinner
		diameterSpinner.setMinimumSize(new Dimension(SPINNER_WIDTH, SPINNER_HEIGHT));
		diameterSpinner.setPreferredSize(diameterSpinner.getMinimumSize());
		diameterSpinner.setSize(diameterSpinner.getMinimumSize());
		
		// weight spinner
		weightSpinner.setMinimumSize(new Dimension(SPINNER_WIDTH, SPINNER_HEIGHT));
		weightSpinner.setPreferredSize(weightSpinner.getMinimumSize());
		weightSpinner.setSize(weightSpinner.getMinimumSize());
		
		// nodal point spinner
		nodalPointSpinner.setMinimumSize(new Dimension(SPINNER_WIDTH, SPINNER_HEIGHT));
		nodalPointSpinner.setPreferredSize(nodalPointSpinner.getMinimumSize());
		nodalPointSpinner.setSize(nodalPointSpinner.getMinimumSize());
	}
	
	/**
	 * Uses the same fixed sizing for name, manufacturer and lens name. It then hides the lens code
	 * and pair name rows, labels included, and lays the panel out again without them.
	 */
	private void initTextFields()
	{
		// name textfield
		nameTextField.setMinimumSize(new Dimension(TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT));
		nameTextField.setPreferredSize(nameTextField.getMinimumSize());
		nameTextField.setSize(nameTextField.getMinimumSize());
		
		// manufacturer textfield
		manufacturerTextField.setMinimumSize(new Dimension(TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT));
		manufacturerTextField.setPreferredSize(manufacturerTextField.getMinimumSize());
		manufacturerTextField.setSize(manufacturerTextField.getMinimumSize());
		
		// lens name textfield
		lensNameTextField.setMinimumSize(new Dimension(TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT));
		lensNameTextField.setPreferredSize(lensNameTextField.getMinimumSize());
		lensNameTextField.setSize(lensNameTextField.getMinimumSize());
		
		// lens code textfield - hidden
		lensCodeTextField.setVisible(false);
		lensCodeLabel.setVisible(false);
		
		// pair name textfield - hidden
		pairNameTextField.setVisible(false);
		pairNameLabel.setVisible(false);
		
		doLayout();
	}  
	
	/**
	 * The name warning depends on whether the name field is empty, not on a done flag.
	 * checkTextLength and setShortName are its only callers.
	 */
	private void showForceNameIcon(boolean show)
	{
		forceInputNameLabel.setVisible(show);
	}
	
	/**
	 * Called by setForceLnDone and setLNDone with the inverse of lnDone, so the icon shows exactly
	 * while a lens number is still required.
	 */
	private void showForceLenseNumberIcon(boolean show)
	{
		forceInputLensNumberLabel.setVisible(show);
	}
	
	/**
	 * Each range icon shows exactly while its done flag is false. setFDone, setIZDone's siblings
	 * setIDone and setZDone are the only callers of these three helpers.
	 */
	private void showForceFocusIcon(boolean show)
	{
		forceInputFocusLabel.setVisible(show);
	}
	
	private void showForceIrisIcon(boolean show)
	{
		forceInputIrisLabel.setVisible(show);
	}
	
	private void showForceZoomIcon(boolean show)
	{
		forceInputZoomLabel.setVisible(show);
	}
	
	// strips excluded characters on typing or on ctrl+v paste, then limits the length
	private void handleTextFieldKeyEvents(KeyEvent evt, JTextField tf)
	{
		// Runs on key release for all five text fields. The paste branch needs Ctrl as the only
		// modifier. With Ctrl+V the whole excluded list is applied, because pasted text can
		// contain several excluded characters at once.
		if(evt.getModifiers() == KeyEvent.CTRL_MASK)
		{
			if(evt.getKeyCode() == KeyEvent.VK_V) { validateInput(tf); }
		}
		else 
		{ 
			// Any other release checks only the released key's character. Keys with no character
			// report KeyEvent.CHAR_UNDEFINED, which is not in the list, so the text is left alone.
			// Enter, Tab and Backspace report control characters, which are in the list, so
			// releasing them also trims the field.
			validateKeyInput(Matcher.quoteReplacement(String.valueOf(evt.getKeyChar())), tf); 
		}
		
		// length check
		checkTextLength(MAX_STRG_LENGTH, tf);
	}
	
	/**
	 * Cuts the text once it reaches max characters and keeps max - 1. With max 16, typing a 16th
	 * character leaves 15, which matches the fields' tooltips, and a 40-character paste also ends
	 * at 15. For nameTextField the warning icon is set first, from the untrimmed and uncut text.
	 */
	private void checkTextLength(int max, JTextField tf)
	{
		// get string
		String s = tf.getText();
				
		// check empty
		if(tf.equals(nameTextField)) { if(!s.isEmpty()) { showForceNameIcon(false); } else { showForceNameIcon(true); } }
		
		// should we truncate?
		if(s.length() < max) { return; }
				
		// truncate
		String tmp = s.substring(0, max - 1);
		
		// set new text
		tf.setText("");
		tf.setText(tmp);
		
		// repaint
		tf.repaint();
	}
	
	/**
	 * Strips every excluded character, one list entry per pass. Each pass trims the text too, so
	 * leading and trailing spaces are removed as well.
	 */
	private void validateInput(JTextField tf)
    {
		for(String r : charExceptList) { validateKeyInput(r, tf); }
    }

    /**
     * replaceAll treats key as a regular expression, which is why the list keeps its entries in
     * quoteReplacement form. A key that is not in the list leaves the field untouched, so ordinary
     * typing never trims.
     */
    private void validateKeyInput(String key, JTextField tf)
    {
		if(charExceptList.contains(key))
		{
			// The trim runs before the removal. For text made of a space, 'a', a listed control
			// character and 'b', trim drops the space and replaceAll drops the control character,
			// which leaves 'ab'.
			tf.setText(tf.getText().trim().replaceAll(key, ""));
		}
    }
	
	/**
	 * Reached from a click on the focus checkbox and from setHasFocus through doClick. When
	 * enabled, the row label reads Min and the unit box, Auto and Default work. When disabled, the
	 * label reads Val and those three are greyed, but the slider itself is not touched. The first
	 * call also marks focus done.
	 */
	public void enableFocus(boolean enable)
	{
		// ranges
		if(enable) { focusMinLabel.setText(MIN_TEXT); focusCheckBox.setToolTipText(TOOLTIP_FOCUS_FIXED); }
		else { focusMinLabel.setText(VAL_TEXT); focusCheckBox.setToolTipText(TOOLTIP_FOCUS_DYNAMIC); }
	
		funit.setEnabled(enable);
		focusAutoRangeBtn.setEnabled(enable);
		focusDefaultBtn.setEnabled(enable);
		// Runs after every toggle so the All buttons follow whether any range is still selected.
		enableAllActiveCtrls();
		if(!fDone) { setFDone(true); }
	}
	
	/**
	 * Works like enableFocus for the iris row, except that the iris unit box is left as it is. For
	 * that reason this method does not depend on initIrisVals having run.
	 */
	public void enableIris(boolean enable)
	{
		// ranges
		if(enable) { irisMinLabel.setText(MIN_TEXT); irisCheckBox.setToolTipText(TOOLTIP_IRIS_FIXED); }
		else { irisMinLabel.setText(VAL_TEXT); irisCheckBox.setToolTipText(TOOLTIP_IRIS_DYNAMIC); }
		irisAutoRangeBtn.setEnabled(enable);
		irisDefaultBtn.setEnabled(enable);
		enableAllActiveCtrls();
		if(!iDone) { setIDone(true); }
	}
	
	/**
	 * Switching zoom off turns the range into one value: max takes the current min, then the max
	 * slider and its label are hidden. Every call, on or off, clears the Doubler box and enables
	 * it only while zoom is on, so any zoom toggle resets the doubler choice. The first call marks
	 * zoom done.
	 */
	public void enableZoom(boolean enable)
	{
		// ranges
		if(enable) { zoomMinLabel.setText(MIN_TEXT); zoomCheckBox.setToolTipText(TOOLTIP_ZOOM_FIXED); }
		else 
		{ 
			zoomMinLabel.setText(VAL_TEXT); 
			// Copying min into max keeps the two sliders equal, which matches what
			// zoomRangePropertyChange enforces while zoom is off.
			zoomRangeMaxRailControl.setValue(zoomRangeMinRailControl.getValue());
			zoomCheckBox.setToolTipText(TOOLTIP_ZOOM_DYNAMIC); 
		}
		zoomRangeMaxRailControl.setVisible(enable);
		zoomMaxLabel.setVisible(enable);
		zoomAutoRangeBtn.setEnabled(enable);
		zoomDefaultBtn.setEnabled(enable);
		zoomDoublerCheckBox.setSelected(false);
		zoomDoublerCheckBox.setEnabled(enable);
		enableAllActiveCtrls();
		if(!zDone) { setZDone(true); }
	}
	
	/**
	 * The All Auto and All Default buttons act only on selected ranges, so they are disabled when
	 * none of the three checkboxes is selected.
	 */
	private void enableAllActiveCtrls()
	{
		boolean enable = false;
		if(focusCheckBox.isSelected() || irisCheckBox.isSelected() || zoomCheckBox.isSelected()) { enable = true; }
		allAutoRangeBtn.setEnabled(enable);
		allDefaultRangeBtn.setEnabled(enable);
	}
	
	/**
	 * Sets up the focus row from the caller's data and must run before enableFocus or any focus
	 * unit getter. The double arguments are cast to int for the slider, so fractions are dropped:
	 * an oldRangeMin of 12.9 starts the slider at 12.
	 */
	public void initFocusVals(double max, double min, double curveMinY, double oldRangeMin, double step, JComboBox units)
	{
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 6;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.HORIZONTAL;
		// initComponents leaves column 6 empty in rows 0, 2 and 4. Each unit box therefore sits
		// between its row's sliders and the Auto button in column 7.
		rangeInfoPanel.add(units, gb);
		
		focusRangeMinRailControl.setRange((int)min, (int)max, false);
		focusRangeMinRailControl.setScale(CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem()));
		focusRangeMinRailControl.setStepSize(step);
		focusRangeMinRailControl.setValue((int)oldRangeMin);
		
		// The listener reads the units parameter directly, so this combo box stays tied to the
		// focus slider's scale and funit is never consulted. Every call of this method adds one
		// more listener.
		units.addActionListener
		(
			new ActionListener()
			{
			  public void actionPerformed(ActionEvent e)
			  {
					focusRangeMinRailControl.setScale(CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem()));
			  }
		  }
		);
		
		// carry over
		fmax = max;
		// The Default and Auto buttons and getFocusMax read these stored values later, not the
		// slider's range.
		fmin = min;
		fcurveMin = curveMinY;
		foldMin = oldRangeMin;
		// From here on, getFocusUnit and getFocusRange report this box's selected index.
		funit = units;
	}
	
	/**
	 * Sets up the iris row (row 2) the way initFocusVals sets up focus. It sets scale, step and
	 * starting value, but bounds the slider only from above with setMax. min goes to imin for the
	 * Default button.
	 */
	public void initIrisVals(double max, double min, double curveMaxY, double curveMinY, double oldRangeMax, double oldRangeMin, double step, JComboBox units)
	{
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 6;
		gb.gridy = 2;
		gb.gridheight = 1;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.HORIZONTAL;
		rangeInfoPanel.add(units, gb);
		
		irisRangeMinRailControl.setScale(CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem()));
		irisRangeMinRailControl.setStepSize(step);
		irisRangeMinRailControl.setValue((int)oldRangeMin);
		irisRangeMinRailControl.setMax((int)max);
		
		units.addActionListener
		(
			new ActionListener()
			{
			  public void actionPerformed(ActionEvent e)
			  {
					// Only the single iris slider needs rescaling, because iris has no max slider.
					double scale = CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem());
					irisRangeMinRailControl.setScale(scale);
			  }
		  }
		);
		
		// carry over
		imax = max;
		// getIrisMax returns imax, and imin and icurveMin feed the Default and Auto buttons.
		imin = min;
		icurveMax = curveMaxY;
		icurveMin = curveMinY;
		ioldMax = oldRangeMax;
		ioldMin = oldRangeMin;
		// getIrisUnit and getIrisRange read this box from now on.
		iunit = units;
	}
	
	/**
	 * Sets up the zoom row (row 4). Both sliders get the same scale and step, and they start at
	 * oldRangeMax and oldRangeMin. No slider bounds are set here: max and min go only to the
	 * fields used by the Default button.
	 */
	public void initZoomVals(double max, double min, double curveMaxY, double curveMinY, double oldRangeMax, double oldRangeMin, double step, JComboBox units)
	{
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 6;
		gb.gridy = 4;
		gb.anchor = GridBagConstraints.WEST;
		gb.gridheight = 1;
		gb.fill = GridBagConstraints.HORIZONTAL;
		rangeInfoPanel.add(units, gb);
		
		zoomRangeMaxRailControl.setScale(CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem()));
		zoomRangeMaxRailControl.setStepSize(step);
		zoomRangeMaxRailControl.setValue((int)oldRangeMax);
		
		zoomRangeMinRailControl.setScale(CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem()));
		zoomRangeMinRailControl.setStepSize(step);
		zoomRangeMinRailControl.setValue((int)oldRangeMin);
		
		units.addActionListener
		(
			new ActionListener()
			{
			  public void actionPerformed(ActionEvent e)
			  {
					// One scale is shared by both zoom sliders, so their min and max values are
					// compared in the same unit.
					double scale = CustomLensLutEditorPanel.getScaleToUnit((String)units.getSelectedItem());
					zoomRangeMaxRailControl.setScale(scale);
					zoomRangeMinRailControl.setScale(scale);
			  }
		  }
		);
		
		// carry over
		zmax = max;
		// zmax and zmin feed the Default button, and zcurveMax and zcurveMin feed the Auto
		// buttons.
		zmin = min;
		zcurveMax = curveMaxY;
		zcurveMin = curveMinY;
		zoldMax = oldRangeMax;
		zoldMin = oldRangeMin;
		// getZoomUnit and getZoomRange read this box from now on.
		zunit = units;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Every component field declared at the end of the class is assigned here, so none of them
        // is null once the constructor returns.
        centerBackPanel = new javax.swing.JPanel();
        nameInfo = new javax.swing.JPanel();
        forceInputNameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        forceInputLensNumberLabel = new javax.swing.JLabel();
        lensNumberComboBox = new javax.swing.JComboBox();
        jLabel6 = new javax.swing.JLabel();
        rangeInfoPanel = new javax.swing.JPanel();
        focusMinLabel = new javax.swing.JLabel();
        focusRangeMinRailControl = new com.j3d.gui.components.RailControl();
        focusAutoRangeBtn = new javax.swing.JButton();
        focusDefaultBtn = new javax.swing.JButton();
        irisMinLabel = new javax.swing.JLabel();
        zoomMinLabel = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator3 = new javax.swing.JSeparator();
        allRangePanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        allAutoRangeBtn = new javax.swing.JButton();
        allDefaultRangeBtn = new javax.swing.JButton();
        forceInputIrisLabel = new javax.swing.JLabel();
        irisRangeMinRailControl = new com.j3d.gui.components.RailControl();
        irisAutoRangeBtn = new javax.swing.JButton();
        irisDefaultBtn = new javax.swing.JButton();
        forceInputZoomLabel = new javax.swing.JLabel();
        zoomRangeMinRailControl = new com.j3d.gui.components.RailControl();
        zoomRangeMaxRailControl = new com.j3d.gui.components.RailControl();
        zoomMaxLabel = new javax.swing.JLabel();
        zoomAutoRangeBtn = new javax.swing.JButton();
        zoomDefaultBtn = new javax.swing.JButton();
        focusCheckBox = new javax.swing.JCheckBox();
        irisCheckBox = new javax.swing.JCheckBox();
        zoomCheckBox = new javax.swing.JCheckBox();
        forceInputFocusLabel = new javax.swing.JLabel();
        zoomDoublerCheckBox = new javax.swing.JCheckBox();
        lensInfoBackPanel = new javax.swing.JPanel();
        generalInfoPanel = new javax.swing.JPanel();
        manufacturerLabel = new javax.swing.JLabel();
        manufacturerTextField = new javax.swing.JTextField();
        lensNameLabel = new javax.swing.JLabel();
        lensNameTextField = new javax.swing.JTextField();
        lensCodeLabel = new javax.swing.JLabel();
        lensCodeTextField = new javax.swing.JTextField();
        pairNameLabel = new javax.swing.JLabel();
        pairNameTextField = new javax.swing.JTextField();
        additionalLensDataPanel = new javax.swing.JPanel();
        lengthUnitLabel = new javax.swing.JLabel();
        lengthSpinner = new javax.swing.JSpinner();
        lengthLabel = new javax.swing.JLabel();
        diameterUnitLabel = new javax.swing.JLabel();
        diameterSpinner = new javax.swing.JSpinner();
        diameterLabel = new javax.swing.JLabel();
        weightLabel = new javax.swing.JLabel();
        weightSpinner = new javax.swing.JSpinner();
        weightUnitLabel = new javax.swing.JLabel();
        nodalPointLabel = new javax.swing.JLabel();
        nodalPointSpinner = new javax.swing.JSpinner();
        nodalPointUnitLabel = new javax.swing.JLabel();

        // The outer panel holds only centerBackPanel, in its centre. That panel's GridBag rows, in
        // order, are nameInfo, rangeInfoPanel and lensInfoBackPanel.
        setLayout(new java.awt.BorderLayout());

        centerBackPanel.setLayout(new java.awt.GridBagLayout());

        nameInfo.setBorder(javax.swing.BorderFactory.createTitledBorder("Name and selected lens"));
        nameInfo.setLayout(new java.awt.GridBagLayout());

        // getResource returns null if this icon is not on the classpath, and ImageIcon cannot be
        // built from a null URL. Every warning label needs this file at this path.
        forceInputNameLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        forceInputNameLabel.setToolTipText("Please enter a name for this lens");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        nameInfo.add(forceInputNameLabel, gridBagConstraints);

        nameTextField.setToolTipText("15 characters maximum");
        // Key release is used because the typed character or pasted text is already in the field
        // by then, so the filters see the final text.
        nameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                nameTextFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        nameInfo.add(nameTextField, gridBagConstraints);

        forceInputLensNumberLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        forceInputLensNumberLabel.setToolTipText("Please enter a name for this lens");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        nameInfo.add(forceInputLensNumberLabel, gridBagConstraints);

        // The form starts with these items, and setLensSelectionModel replaces them with the
        // caller's list.
        lensNumberComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Any action event on this box, including one fired by a programmatic setSelectedItem,
        // counts as choosing a lens number.
        lensNumberComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lensNumberComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        nameInfo.add(lensNumberComboBox, gridBagConstraints);

        jLabel6.setText("Selected Lens");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        nameInfo.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        centerBackPanel.add(nameInfo, gridBagConstraints);

        // Fixed at 800 by 200. Inside the grid, rows 0, 2 and 4 hold focus, iris and zoom, rows 1,
        // 3 and 6 hold separators, row 5 holds the Doubler box and row 7 holds the All buttons.
        rangeInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Ranges"));
        rangeInfoPanel.setMinimumSize(new java.awt.Dimension(800, 200));
        rangeInfoPanel.setPreferredSize(new java.awt.Dimension(800, 200));
        rangeInfoPanel.setLayout(new java.awt.GridBagLayout());

        focusMinLabel.setText("Min");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rangeInfoPanel.add(focusMinLabel, gridBagConstraints);

        focusRangeMinRailControl.setDispDec(2);
        focusRangeMinRailControl.setDispInt(3);
        // Value changes on the focus slider go to focusRangeMinRailControlPropertyChange, which
        // can mark focus done.
        focusRangeMinRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                focusRangeMinRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        // Spans columns 3 to 5 because focus has no max slider. The zoom row fills the same
        // columns with the min slider, the Max label and the max slider.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        rangeInfoPanel.add(focusRangeMinRailControl, gridBagConstraints);

        focusAutoRangeBtn.setText("Auto");
        focusAutoRangeBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        focusAutoRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusAutoRangeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        rangeInfoPanel.add(focusAutoRangeBtn, gridBagConstraints);

        focusDefaultBtn.setText("Default");
        focusDefaultBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        focusDefaultBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusDefaultBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        rangeInfoPanel.add(focusDefaultBtn, gridBagConstraints);

        irisMinLabel.setText("Min");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rangeInfoPanel.add(irisMinLabel, gridBagConstraints);

        zoomMinLabel.setText("Min");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        rangeInfoPanel.add(zoomMinLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        rangeInfoPanel.add(jSeparator2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        rangeInfoPanel.add(jSeparator1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 9;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        rangeInfoPanel.add(jSeparator3, gridBagConstraints);

        jLabel1.setText("All Active Ranges");
        // allRangePanel keeps JPanel's default FlowLayout, so the label and both buttons sit side
        // by side in the order they are added.
        allRangePanel.add(jLabel1);

        allAutoRangeBtn.setText("Auto");
        allAutoRangeBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        allAutoRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allAutoRangeBtnActionPerformed(evt);
            }
        });
        allRangePanel.add(allAutoRangeBtn);

        allDefaultRangeBtn.setText("Default");
        allDefaultRangeBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        allDefaultRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allDefaultRangeBtnActionPerformed(evt);
            }
        });
        allRangePanel.add(allDefaultRangeBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 9;
        // Spans all nine columns of row 7 with no fill, so the default CENTER anchor centres the
        // button strip under the ranges.
        rangeInfoPanel.add(allRangePanel, gridBagConstraints);

        forceInputIrisLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        forceInputIrisLabel.setToolTipText("Please set an iris minimum");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        rangeInfoPanel.add(forceInputIrisLabel, gridBagConstraints);

        irisRangeMinRailControl.setDispDec(2);
        irisRangeMinRailControl.setDispInt(3);
        irisRangeMinRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                irisRangeMinRailControlPropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        rangeInfoPanel.add(irisRangeMinRailControl, gridBagConstraints);

        irisAutoRangeBtn.setText("Auto");
        irisAutoRangeBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        irisAutoRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisAutoRangeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        rangeInfoPanel.add(irisAutoRangeBtn, gridBagConstraints);

        irisDefaultBtn.setText("Default");
        irisDefaultBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        irisDefaultBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisDefaultBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        rangeInfoPanel.add(irisDefaultBtn, gridBagConstraints);

        forceInputZoomLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        forceInputZoomLabel.setToolTipText("Please set a zoom range");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        rangeInfoPanel.add(forceInputZoomLabel, gridBagConstraints);

        zoomRangeMinRailControl.setDispDec(2);
        zoomRangeMinRailControl.setDispInt(3);
        // Both zoom sliders report to one handler, and the handler tells them apart by the event
        // source.
        zoomRangeMinRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                zoomRangePropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        rangeInfoPanel.add(zoomRangeMinRailControl, gridBagConstraints);

        zoomRangeMaxRailControl.setDef(65535);
        zoomRangeMaxRailControl.setDispDec(2);
        zoomRangeMaxRailControl.setDispInt(3);
        zoomRangeMaxRailControl.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                zoomRangePropertyChange(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        rangeInfoPanel.add(zoomRangeMaxRailControl, gridBagConstraints);

        zoomMaxLabel.setText("Max");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        rangeInfoPanel.add(zoomMaxLabel, gridBagConstraints);

        zoomAutoRangeBtn.setText("Auto");
        zoomAutoRangeBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        zoomAutoRangeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomAutoRangeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        rangeInfoPanel.add(zoomAutoRangeBtn, gridBagConstraints);

        zoomDefaultBtn.setText("Default");
        zoomDefaultBtn.setMargin(new java.awt.Insets(2, 5, 2, 5));
        zoomDefaultBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomDefaultBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        rangeInfoPanel.add(zoomDefaultBtn, gridBagConstraints);

        // All three range checkboxes start selected. The Min labels and FIXED tooltips set here
        // already match the enabled state without calling enableFocus, enableIris or enableZoom.
        focusCheckBox.setSelected(true);
        focusCheckBox.setText("Focus:");
        focusCheckBox.setToolTipText("De-select if the lens has a fixed focus");
        focusCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rangeInfoPanel.add(focusCheckBox, gridBagConstraints);

        irisCheckBox.setSelected(true);
        irisCheckBox.setText("Iris:");
        irisCheckBox.setToolTipText("De-select if the lens has a fixed iris");
        irisCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                irisCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rangeInfoPanel.add(irisCheckBox, gridBagConstraints);

        zoomCheckBox.setSelected(true);
        zoomCheckBox.setText("Zoom:");
        zoomCheckBox.setToolTipText("De-select if the lens has a fixed zoom");
        zoomCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomCheckBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rangeInfoPanel.add(zoomCheckBox, gridBagConstraints);

        forceInputFocusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png"))); // NOI18N
        forceInputFocusLabel.setToolTipText("Please set a focus minimum");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 2);
        rangeInfoPanel.add(forceInputFocusLabel, gridBagConstraints);

        zoomDoublerCheckBox.setText("Doubler");
        // The Doubler box has no listener. Its state matters only when getIsDoubler reads it or
        // setIsDoubler and enableZoom change it.
        zoomDoublerCheckBox.setToolTipText("Select if the lens has a doubler");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        rangeInfoPanel.add(zoomDoublerCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        centerBackPanel.add(rangeInfoPanel, gridBagConstraints);

        // GridLayout(1, 0) gives one row with one column per child, so General and Additional lens
        // info sit side by side at equal width.
        lensInfoBackPanel.setLayout(new java.awt.GridLayout(1, 0));

        generalInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("General"));
        generalInfoPanel.setLayout(new java.awt.GridBagLayout());

        // The General rows are lens name 0, manufacturer 2, lens code 4 and pair name 6.
        // initTextFields hides the last two.
        manufacturerLabel.setText("Manufacturer:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 3);
        generalInfoPanel.add(manufacturerLabel, gridBagConstraints);

        manufacturerTextField.setToolTipText("15 characters maximum");
        manufacturerTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                manufacturerTextFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        generalInfoPanel.add(manufacturerTextField, gridBagConstraints);

        lensNameLabel.setText("Lens Name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 3);
        generalInfoPanel.add(lensNameLabel, gridBagConstraints);

        lensNameTextField.setToolTipText("15 characters maximum");
        lensNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                lensNameTextFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        generalInfoPanel.add(lensNameTextField, gridBagConstraints);

        lensCodeLabel.setText("Lens Code:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 3);
        generalInfoPanel.add(lensCodeLabel, gridBagConstraints);

        lensCodeTextField.setToolTipText("15 characters maximum");
        lensCodeTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                lensCodeTextFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        generalInfoPanel.add(lensCodeTextField, gridBagConstraints);

        pairNameLabel.setText("Pair Name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);
        generalInfoPanel.add(pairNameLabel, gridBagConstraints);

        pairNameTextField.setToolTipText("15 characters maximum");
        pairNameTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                pairNameTextFieldKeyReleased(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        generalInfoPanel.add(pairNameTextField, gridBagConstraints);

        lensInfoBackPanel.add(generalInfoPanel);

        additionalLensDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Additional lens info"));
        additionalLensDataPanel.setLayout(new java.awt.GridBagLayout());

        lengthUnitLabel.setText("mm");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(lengthUnitLabel, gridBagConstraints);

        // An unbounded Double model that steps by 0.1. The getters cast getValue to Double, and
        // this holds because the initial value is a double and the setters autobox to Double.
        lengthSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 0.1d));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 4, 3);
        additionalLensDataPanel.add(lengthSpinner, gridBagConstraints);

        lengthLabel.setText("Length:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(lengthLabel, gridBagConstraints);

        diameterUnitLabel.setText("mm");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(diameterUnitLabel, gridBagConstraints);

        diameterSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 0.1d));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 4, 3);
        additionalLensDataPanel.add(diameterSpinner, gridBagConstraints);

        diameterLabel.setText("Diameter:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(diameterLabel, gridBagConstraints);

        weightLabel.setText("Weight:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(weightLabel, gridBagConstraints);

        weightSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 0.1d));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 4, 3);
        additionalLensDataPanel.add(weightSpinner, gridBagConstraints);

        weightUnitLabel.setText("kg");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        additionalLensDataPanel.add(weightUnitLabel, gridBagConstraints);

        nodalPointLabel.setText("Nodal Point:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        additionalLensDataPanel.add(nodalPointLabel, gridBagConstraints);

        nodalPointSpinner.setModel(new javax.swing.SpinnerNumberModel(0.0d, null, null, 0.1d));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 3);
        additionalLensDataPanel.add(nodalPointSpinner, gridBagConstraints);

        nodalPointUnitLabel.setText("mm");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        additionalLensDataPanel.add(nodalPointUnitLabel, gridBagConstraints);

        lensInfoBackPanel.add(additionalLensDataPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        centerBackPanel.add(lensInfoBackPanel, gridBagConstraints);

        add(centerBackPanel, java.awt.BorderLayout.CENTER);
    }
	
	/**
	 * Sets the focus min to the curve minimum stored by initFocusVals, cast to int, and marks
	 * focus done even if the value did not change.
	 */
	private void focusAutoRangeBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// set the value
		focusRangeMinRailControl.setValue((int)fcurveMin);
		
		setFDone(true);
	} 
	
	/**
	 * Sets the iris min to the stored curve minimum and marks iris done.
	 */
	private void irisAutoRangeBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		irisRangeMinRailControl.setValue((int)icurveMin);
				
		setIDone(true);
	} 
	
	/**
	 * Sets both zoom sliders from the stored curve limits, max first, then marks zoom done.
	 */
	private void zoomAutoRangeBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		zoomRangeMaxRailControl.setValue((int)zcurveMax);
		zoomRangeMinRailControl.setValue((int)zcurveMin);
				
		setZDone(true);
	} 
	
	/**
	 * Only selected ranges get new values, but all three done flags are set, so a range that is
	 * switched off also loses its warning icon.
	 */
	private void allAutoRangeBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// update values
		if(focusCheckBox.isSelected()) { focusRangeMinRailControl.setValue((int)fcurveMin); }
		if(irisCheckBox.isSelected()) { irisRangeMinRailControl.setValue((int)icurveMin); }
		if(zoomCheckBox.isSelected()) 
		{ 
			zoomRangeMaxRailControl.setValue((int)zcurveMax);
			zoomRangeMinRailControl.setValue((int)zcurveMin);
		}
		
		// lock values
		setFDone(true);
		setIDone(true);
		setZDone(true);
	} 
	
	/**
	 * Resets focus to the lower limit given to initFocusVals, truncated to int, so a limit of 2.5
	 * gives 2.
	 */
	private void focusDefaultBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		focusRangeMinRailControl.setValue((int)fmin);
				
		setFDone(true);
	} 
	
	/**
	 * Resets iris to the stored lower limit and marks iris done.
	 */
	private void irisDefaultBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		irisRangeMinRailControl.setValue((int)imin);
		
		setIDone(true);
	} 
	
	/**
	 * Puts both zoom sliders back at the full limits from initZoomVals.
	 */
	private void zoomDefaultBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		zoomRangeMaxRailControl.setValue((int)zmax);
		zoomRangeMinRailControl.setValue((int)zmin);
		
		setZDone(true);
	} 
	
	/**
	 * Reuses each row's Default handler for the selected ranges, and those handlers set their own
	 * flags. The three calls below then mark every range done, whether selected or not.
	 */
	private void allDefaultRangeBtnActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// update ranges
		if(focusCheckBox.isSelected()) { focusDefaultBtnActionPerformed(evt); }
		if(irisCheckBox.isSelected()) { irisDefaultBtnActionPerformed(evt); }
		if(zoomCheckBox.isSelected()) { zoomDefaultBtnActionPerformed(evt); }
		
		// lock values
		setFDone(true);
		setIDone(true);
		setZDone(true);
	} 

	/**
	 * Of the five fields, only this one also updates a warning icon, which happens inside
	 * checkTextLength.
	 */
	private void nameTextFieldKeyReleased(java.awt.event.KeyEvent evt) {                                          
		// handle key events appropriately
		handleTextFieldKeyEvents(evt, nameTextField);
	} 

	private void manufacturerTextFieldKeyReleased(java.awt.event.KeyEvent evt) {                                                  
		// handle key events appropriately
		handleTextFieldKeyEvents(evt, manufacturerTextField);
	} 

	private void lensCodeTextFieldKeyReleased(java.awt.event.KeyEvent evt) {                                              
		// handle key events appropriately
		handleTextFieldKeyEvents(evt, lensCodeTextField);
	} 

	private void lensNameTextFieldKeyReleased(java.awt.event.KeyEvent evt) {                                              
		// handle key events appropriately
		handleTextFieldKeyEvents(evt, lensNameTextField);
	} 

	private void pairNameTextFieldKeyReleased(java.awt.event.KeyEvent evt) {                                              
		// handle key events appropriately
		handleTextFieldKeyEvents(evt, pairNameTextField);
	} 

	/**
	 * The action fires after the box has toggled, so isSelected already holds the new state passed
	 * to enableFocus.
	 */
	private void focusCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                              
		enableFocus(focusCheckBox.isSelected());
	} 

	private void irisCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                             
		enableIris(irisCheckBox.isSelected());
	} 

	private void zoomCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {                                             
		enableZoom(zoomCheckBox.isSelected());
	} 

	/**
	 * Marks iris done on the first value change made while the slider is on screen. Changes made
	 * while the panel is not displayed leave the flag and icon alone. Once iris is done, later
	 * events are ignored here.
	 */
	private void irisRangeMinRailControlPropertyChange(java.beans.PropertyChangeEvent evt) {                                                       
		if(iDone == false)
		{
			if(irisRangeMinRailControl.isShowing())
			{
				// The name match ignores case. Any other property change the slider fires does not
				// count as the user setting a value.
				if(evt.getPropertyName().equalsIgnoreCase("valueChange")) { setIDone(true); }
			}
		}
	} 

	/**
	 * Handles both zoom sliders. The first value change shown on screen marks zoom done, as for
	 * focus and iris, and the on-screen check uses the min slider for both sliders.
	 */
	private void zoomRangePropertyChange(java.beans.PropertyChangeEvent evt) {                                         
		if(zDone == false)
		{
			if(zoomRangeMinRailControl.isShowing())
			{
				if(evt.getPropertyName().equalsIgnoreCase("valueChange")) { setZDone(true); }
			}
		}
		
		// keep max not below min, and no range at all when zoom is off
		if(evt.getPropertyName().equalsIgnoreCase("valueChange")) 
		{ 
			// The cast holds because only the two zoom sliders register this handler. The slider
			// the user moved wins: with min 40 and max 100, dragging max to 30 pulls min down to
			// 30, and dragging min to 120 pushes max up to 120. With zoom off, every change to min
			// also moves the hidden max.
			RailControl tmp = (RailControl)evt.getSource();
			if(zoomCheckBox.isSelected() == false || getZoomMax() < getZoomMin())
			{
				if(tmp.equals(zoomRangeMaxRailControl)) { zoomRangeMinRailControl.setValue((int)getZoomMax()); } 
				else { zoomRangeMaxRailControl.setValue((int)getZoomMin()); }
			}
		}
	} 

	/**
	 * Applies the same first-change rule as the iris handler, to the focus slider.
	 */
	private void focusRangeMinRailControlPropertyChange(java.beans.PropertyChangeEvent evt){                                                        
		if(fDone == false)
		{
			if(focusRangeMinRailControl.isShowing())
			{
				if(evt.getPropertyName().equalsIgnoreCase("valueChange")) { setFDone(true); }
			}
		}
	} 

	/**
	 * The first action on the lens box goes through setLNDone, which does nothing when no lens
	 * number is forced.
	 */
	private void lensNumberComboBoxActionPerformed(java.awt.event.ActionEvent evt) 
	{                                                 
		if(lnDone == false) { setLNDone(true); }
	} 
	
	/**
	 * Stores whether a lens number must be chosen and applies that at once, but only while lnDone
	 * is still false. Turning forcing off sets lnDone true and hides the icon; turning it on keeps
	 * lnDone false and shows the icon. Once lnDone is true, turning forcing on again neither
	 * clears it nor shows the icon.
	 */
	public void setForceLnDone(boolean forceLenseNumber)
    {
		this.forceLenseNumber = forceLenseNumber;
		if(lnDone == false)
		{
			lnDone = !this.forceLenseNumber;
			showForceLenseNumberIcon(!lnDone);
		}
    }
	
	/**
	 * Changes lnDone only while forcing is on. With forcing off, lnDone keeps the value
	 * setForceLnDone gave it, so setLNDone(false) cannot bring the icon back.
	 */
	public void setLNDone(boolean done)
	{
		if(forceLenseNumber)
		{
			lnDone = done;
			showForceLenseNumberIcon(!lnDone);
		}
	}
	
	public boolean getLNDone() { return lnDone; }
	
	/**
	 * The caller's model replaces the initial item list.
	 */
	public void setLensSelectionModel(ComboBoxModel model)
	{
		lensNumberComboBox.setModel(model);
	}
	
	/**
	 * Public so the owner can mark focus as done or not done. The icon follows the flag at once,
	 * so passing false shows the warning again.
	 */
	public void setFDone(boolean done)
	{
		fDone = done;
		showForceFocusIcon(!fDone);
	}
	
	public boolean getFDone() { return fDone; }
	
	/**
	 * Works like setFDone for the iris flag and icon.
	 */
	public void setIDone(boolean done)
	{
		iDone = done;
		showForceIrisIcon(!iDone);
	}
	
	public boolean getIDone() { return iDone; }
	
	/**
	 * Works like setFDone for the zoom flag and icon.
	 */
	public void setZDone(boolean done)
	{
		zDone = done;
		showForceZoomIcon(!zDone);
	}
	
	public boolean getZDone() { return zDone; }
	
   /**
	* Set and Get for input variables
	*/
   // name
   public void setShortName(String name) 
	   { 
		   // setText fires no key event, so checkTextLength does not run and the icon is set
		   // directly here. name must not be null, because isEmpty is called on it, and it is
		   // neither filtered nor shortened.
		   nameTextField.setText(name); 
		   if(name.isEmpty()) { showForceNameIcon(true); }
		   else { showForceNameIcon(false); }
	   }
   /**
    * Trimmed when read, while the field itself keeps any surrounding spaces that were typed.
    */
   public String getShortName() { return nameTextField.getText().trim(); }
   
   // ranges
   public void setHasFocus(boolean hasFocus) 
   {  
	   // doClick toggles the box and fires its action, so enableFocus runs and marks focus done
	   // just as a user click would. If the box already matches, nothing runs and the done flag
	   // stays as it was.
	   if(focusCheckBox.isSelected() != hasFocus) { focusCheckBox.doClick(); }
   }
   public boolean getHasFocus() 
   { 
	   return focusCheckBox.isSelected(); 
   }
   public void setHasIris(boolean hasIris) 
   { 
	   // Follows the same doClick path through enableIris.
	   if(irisCheckBox.isSelected() != hasIris) { irisCheckBox.doClick(); } 
   }
   public boolean getHasIris() { return irisCheckBox.isSelected(); }
   public void setHasZoom(boolean hasZoom) 
   { 
	   // Because this goes through doClick, switching zoom off here also copies min into max and
	   // clears the Doubler box.
	   if(zoomCheckBox.isSelected() != hasZoom) { zoomCheckBox.doClick(); } 
   }
   public boolean getHasZoom() { return zoomCheckBox.isSelected(); }
   public void setIsDoubler(boolean isDoubler) 
   { 
	   // Ignored while zoom is off, because enableZoom then keeps the Doubler box disabled and
	   // cleared. Callers setting both values should set zoom first.
	   if(this.getHasZoom() == false) { return; } 
	   if(zoomDoublerCheckBox.isSelected() != isDoubler) { zoomDoublerCheckBox.doClick(); } 
   }
   /**
    * Returns false whenever zoom is off, whatever the Doubler box shows.
    */
   public boolean getIsDoubler() { return zoomDoublerCheckBox.isSelected() && zoomCheckBox.isSelected(); }
   
   // general lens info
   public void setManufacturer(String manufacturer) { manufacturerTextField.setText(manufacturer); }
   /**
    * The text getters trim their result. The text setters pass values straight through, with no
    * filtering or shortening.
    */
   public String getManufacturer() { return manufacturerTextField.getText().trim(); }
   public void setLensName(String name) { lensNameTextField.setText(name); }
   public String getLensName() { return lensNameTextField.getText().trim(); }
   public void setLensCode(String name) { lensCodeTextField.setText(name); }
   public String getLensCode() { return lensCodeTextField.getText().trim(); }
   public void setPairName(String name) { pairNameTextField.setText(name); }
   public String getpairName() { return pairNameTextField.getText().trim(); }
   
   // additional lens info
   public void setLensLength(double length) { lengthSpinner.setValue(length); }
   /**
    * The cast relies on the spinner model holding a Double, as set up in initComponents.
    */
   public double getLensLength() { return (Double)lengthSpinner.getValue(); }
   public void setDiameter(double diameter) { diameterSpinner.setValue(diameter); }
   public double getDiameter() { return (Double)diameterSpinner.getValue(); }
   public void setWeight(double weight) { weightSpinner.setValue(weight); }
   public double getWeight() { return (Double)weightSpinner.getValue(); }
   public void setNodalPoint(double nodalPoint) { nodalPointSpinner.setValue(nodalPoint); }
   public double getNodalPoint() { return (Double)nodalPointSpinner.getValue(); }
   
   // ranges
   public double getFocusMin() { return focusRangeMinRailControl.getValue(); }
   /**
    * Focus and iris have no max slider, so their max is the value stored by initFocusVals or
    * initIrisVals.
    */
   public double getFocusMax() { return fmax; }
   /**
    * Returns the index of the selected unit, not its name, and needs initFocusVals to have run
    * first.
    */
   public int getFocusUnit() { return funit.getSelectedIndex(); }
   public double getIrisMin() { return irisRangeMinRailControl.getValue(); }
   public double getIrisMax() { return imax; }
   public int getIrisUnit() { return iunit.getSelectedIndex(); }
   /**
    * Returns the raw slider values; unlike getZoomRange, these are not reordered.
    */
   public double getZoomMin() { return zoomRangeMinRailControl.getValue(); }
   public double getZoomMax() { return zoomRangeMaxRailControl.getValue(); }
   public int getZoomUnit() { return zunit.getSelectedIndex(); }
   
   /**
    * Gets min and unit values in one go
    *
    * @return the focus range
    */
   public double[] getFocusRange()
   {
	   // Returns {min, unit index}, with the index widened to double: a min of 5 with the unit at
	   // index 2 gives {5.0, 2.0}.
	   double[] d = new double[2];
	   d[0] = focusRangeMinRailControl.getValue();
	   d[1] = funit.getSelectedIndex();
	   return d;
   }

   /**
    * Gets min and unit values in one go
    *
    * @return the iris range
    */
   public double[] getIrisRange()
   {
	   // Same layout as getFocusRange, built from the iris slider and iunit.
	   double[] d = new double[2];
	   d[0] = irisRangeMinRailControl.getValue();
	   d[1] = iunit.getSelectedIndex();
	   return d;
   }

   /**
    * Gets max, min and unit values in one go
    *
    * @return the zoom range
    */
   public double[] getZoomRange()
   {
		// Orders the pair so d[0] is never below d[1]: sliders at max 20 and min 50 give {50, 20,
		// unit}, and d[2] holds the unit index.
		double max = zoomRangeMaxRailControl.getValue();
		double min = zoomRangeMinRailControl.getValue();

		if (max < min)
		{
			max = min;
			min = zoomRangeMaxRailControl.getValue();
		}

		double[] d = new double[3];
		d[0] = max;
		d[1] = min;
		d[2] = zunit.getSelectedIndex();
		return d;
   }
    
   /**
    * Variables
    */

    // Variables declaration
    private javax.swing.JPanel additionalLensDataPanel;
    private javax.swing.JButton allAutoRangeBtn;
    private javax.swing.JButton allDefaultRangeBtn;
    private javax.swing.JPanel allRangePanel;
    private javax.swing.JPanel centerBackPanel;
    private javax.swing.JLabel diameterLabel;
    private javax.swing.JSpinner diameterSpinner;
    private javax.swing.JLabel diameterUnitLabel;
    private javax.swing.JButton focusAutoRangeBtn;
    private javax.swing.JCheckBox focusCheckBox;
    private javax.swing.JButton focusDefaultBtn;
    private javax.swing.JLabel focusMinLabel;
    /**
     * Focus and iris each have one min slider, and zoom has both a min and a max slider.
     */
    private com.j3d.gui.components.RailControl focusRangeMinRailControl;
    private javax.swing.JLabel forceInputFocusLabel;
    private javax.swing.JLabel forceInputIrisLabel;
    private javax.swing.JLabel forceInputLensNumberLabel;
    private javax.swing.JLabel forceInputNameLabel;
    private javax.swing.JLabel forceInputZoomLabel;
    private javax.swing.JPanel generalInfoPanel;
    private javax.swing.JButton irisAutoRangeBtn;
    private javax.swing.JCheckBox irisCheckBox;
    private javax.swing.JButton irisDefaultBtn;
    private javax.swing.JLabel irisMinLabel;
    private com.j3d.gui.components.RailControl irisRangeMinRailControl;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JSeparator jSeparator3;
    private javax.swing.JLabel lengthLabel;
    private javax.swing.JSpinner lengthSpinner;
    private javax.swing.JLabel lengthUnitLabel;
    private javax.swing.JLabel lensCodeLabel;
    private javax.swing.JTextField lensCodeTextField;
    private javax.swing.JPanel lensInfoBackPanel;
    private javax.swing.JLabel lensNameLabel;
    private javax.swing.JTextField lensNameTextField;
    private javax.swing.JComboBox lensNumberComboBox;
    private javax.swing.JLabel manufacturerLabel;
    private javax.swing.JTextField manufacturerTextField;
    private javax.swing.JPanel nameInfo;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JLabel nodalPointLabel;
    private javax.swing.JSpinner nodalPointSpinner;
    private javax.swing.JLabel nodalPointUnitLabel;
    private javax.swing.JLabel pairNameLabel;
    private javax.swing.JTextField pairNameTextField;
    private javax.swing.JPanel rangeInfoPanel;
    private javax.swing.JLabel weightLabel;
    private javax.swing.JSpinner weightSpinner;
    private javax.swing.JLabel weightUnitLabel;
    private javax.swing.JButton zoomAutoRangeBtn;
    private javax.swing.JCheckBox zoomCheckBox;
    private javax.swing.JButton zoomDefaultBtn;
    private javax.swing.JCheckBox zoomDoublerCheckBox;
    private javax.swing.JLabel zoomMaxLabel;
    private javax.swing.JLabel zoomMinLabel;
    private com.j3d.gui.components.RailControl zoomRangeMaxRailControl;
    private com.j3d.gui.components.RailControl zoomRangeMinRailControl;
    // End of variables declaration

}
