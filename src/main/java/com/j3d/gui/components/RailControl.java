/*
 * A Swing panel that edits one bounded integer through a slider or scrollbar and a number spinner,
 * with an optional color label showing the step size, an info label and a reset button. setValue
 * is the hub: it clips to [min, max], pushes the result into the slider, scrollbar and spinner,
 * refreshes the sub-range markers and the spinner's threshold color, then fires
 * PROP_VALUE_CHANGED. Each widget's listener reports back through an apply method, and these do
 * nothing while setValCnt is above zero, so the widgets' own echoes of setValue do not re-enter
 * it. The spinner shows value times scale, and in vertical layout the scrollbar runs inverted.
 * Widgets must exist before updateLayout places them, and updateLayout runs again after any change
 * of visibility, order or orientation.
 */
package com.j3d.gui.components;

import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RailControl extends JPanel
{
    /**
     * setValCnt counts setValue calls in progress. The apply methods test it so that change events
     * the widgets fire while setValue writes into them are ignored. paramAdjusting makes setValue
     * return at once while setOptions changes the widget bounds.
     */
    private int dbgCount = 0;
    private int setValCnt = 0;
    private boolean paramAdjusting = false;
        
    /**
     * Starts at Integer.MIN_VALUE so the constructor's setValue(def) never equals the current
     * value and always runs the full update.
     */
    private int value = Integer.MIN_VALUE;
    
    /**
     * Both borders are 2 pixels wide, so a sub-range label keeps its size when
     * updateRangeLabelColor switches it between them.
     */
    private static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

    private static final Border redBorder = BorderFactory.createLineBorder(new Color(0xE0, 0x53, 0x53), 2);
    
    /**
     * Property names passed to firePropertyChange. Listeners register on the panel itself.
     */
    public static final String PROP_VALUE_CHANGED = "valueChange";
    public static final String PROP_INC_STEP = "incStep";
    public static final String PROP_DEC_STEP = "decStep";
    
    /**
     * Fired by updateFocus with the old value set to the negation of the new one.
     */
    public static final String PROP_FOCUS = "focus";
    
    private static final Color COLOR_SELECTED    = new Color(0, 175, 118);
    /**
     * Alpha zero makes the deselected focus border fully transparent.
     */
    private static final Color COLOR_DESELECTED = new Color(1.0f, 1.0f, 1.0f, 0.0f);
    
    // currently set minimum
    private int min = 0;
    // default value
    private int def = 0; 
    // currently set maximum
    private int max = 65535;
    // color threshold
    private int threshold = 0;
    // minimum of sub-range
    private int subRangeMin = min;
    // maximum of sub-range
    private int subRangeMax = max;
    
    /**
     * Sub-range marker labels and their icons. They are only created when showSubRange is on, and
     * every sub-range method returns early otherwise.
     */
    private JLabel subRangeMinLabel;
    private JLabel subRangeMaxLabel;
    
    private ImageIcon subRangeMinIcon;
    private ImageIcon subRangeMaxIcon;
    
    // step size
    private double stepSize = 16.0;    
    // scales the values displayed as NumberEditor
    private double scale = 1;
    // number of displayed digits left to the comma/dot
    private int dispInt = 5;
    // number of displayed digits right to the comma/dot
    private int dispDec = 0;

    // graphical elements
    private JLabel      railColorLabel;
    private JLabel      railNameLabel; 
    private JSlider     slider;
    private JScrollBar  scrollbar;
    private JSpinner    spinner;
    private ThresholdColorPanel sliderBackgroundPanel;
    
    private  JButton    reset;
    
    /**
     * In continuous mode every slider movement is applied. In on-mouse-release mode the slider is
     * applied only when the mouse button is released, through sliderMouseAdapter.
     */
    public static final int SLIDER_MODE_CONTINUOUS = 0;
    public static final int SLIDER_MODE_ONMOUSEREL = 1;
    
    private int sliderMode = SLIDER_MODE_CONTINUOUS;
    
    private Color       color = Color.WHITE;
    private String      info = "";              // additional information displayed
    private String      resetText = "Reset";
    
    private boolean vertical      = false;      // vertical or horizontal layout
    private boolean useSlider     = true;       // use slider or scrollbar
    private boolean showcolor     = false;      // additional elements shown
    private boolean showinfo      = false;
    private boolean showreset     = false;
    private boolean showslider    = true;
    private boolean showspinner   = true;
    
    private boolean showThreshold = false;
    private boolean showSubRange  = false;
    private boolean mirror        = true;       // reversed order of elements?

    /**
     * Holds the panel background, captured in createComponents, and used for the matte border
     * updateLayout draws, so the idle border matches the background.
     */
    private Color COLOR_DEFAULT;
    
    /**
     * Defaults: white color, horizontal, no color label, info or reset, mirrored order (spinner
     * before slider), slider instead of scrollbar.
     */
    public RailControl()
    {
        this(Color.white, false, false, false, false, false, true);
    }

    public RailControl(Color color, boolean vertical, boolean showcolor, boolean showname, boolean showreset, boolean mirror)
    {
        this(color, vertical, showcolor, showname, showreset, mirror, true);
    }
    
    public RailControl(Color color, boolean vertical, boolean showcolor, boolean showname, boolean showreset, boolean mirror, boolean useSlider)    
    {
        this(color, vertical, showcolor, showname, showreset, mirror, useSlider, false);
    }
    
    
    /**
     * Full constructor. Components are created before updateLayout adds them and before setValue
     * writes into them. The key bindings are registered last.
     */
    public RailControl(Color color, boolean vertical, boolean showcolor, boolean showname, boolean showreset, boolean mirror, boolean useSlider, boolean showSubRange)
    {
        this.color      = color;
        this.vertical   = vertical;
        this.showcolor  = showcolor;
        this.showinfo   = showname;
        this.showreset  = showreset;
        this.mirror     = mirror;
        this.useSlider  = useSlider;
        this.showSubRange = showSubRange;
        
        setOpaque(false);
        
        createComponents();
        updateLayout();
        // With value still at Integer.MIN_VALUE, this pushes def (0) into every widget and fires
        // the first value event.
        setValue(def);
        
        registerKeys();
    }
       

    public void setFocusToSpinner()
    {
        // Focus goes to the spinner's editor rather than the spinner itself, which is where typing
        // happens.
        spinner.getEditor().requestFocusInWindow();
    }
    
    public boolean hasSpinnerFocus()
    {
        // All three are checked because focus normally lands on the editor's text field, not on
        // the spinner or its editor panel.
        return spinner.hasFocus() || spinner.getEditor().hasFocus() || ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().hasFocus();
    }
    
    public int getValue()
    {   
        return value;
    }    

    public void increment()
    {
        // The step is truncated to int, so with stepSize 0.5 and scale 1 the step is 0 and the
        // value does not move.
        setValue(value + (int) (stepSize/scale));
    }

    public void decrement()
    {
        setValue(value - (int) (stepSize/scale));
    }
        
    public void setScaledValue(double value)
    {
        // Divides by scale and rounds to the nearest raw integer, e.g. scale 0.1 and 2.36 give
        // 23.6, stored as 24.
        setValue((int) Math.round(value/scale));
    }
    
    public double getScaledValue()
    {
        return value * scale;
    }
    
    /**
     * Single entry point for value changes. The equality test runs before clipping, so with max
     * 100 and value 100, setValue(150) still runs, clips to 100, and the property event is then
     * suppressed because old and new values are equal.
     */
    public void setValue(int value)
    {
        // avoid recursions
        if ((value == this.value) || (paramAdjusting))
        {
            return;
        }
        
        // Logs to standard error when setValue is entered while another call is still running,
        // with the value and the instance hash code.
        if ((setValCnt != 0) && (value != this.value)) System.err.println("start setValCnt: " + setValCnt + " val: " + value + " obj: " + hashCode());

        // Raised before any widget is touched, so the change events those writes trigger are
        // ignored by the apply methods.
        setValCnt++;

        // clip value to allowed range
        if (value < min)
            value = min;
        else if (value > max)
            value = max;

        // The pre-clip value has already been compared. From here on only the clipped value is
        // stored and reported.
        int oldValue = this.value;
        this.value = value;
        
        // update slider or scrollbar and spinner
        setSliderValue(value);
        setScrollBarValue(value);
        setSpinnerValue(value);
        updateRangeLabelColor();
        updateThresholdColor();
        
        firePropertyChange(PROP_VALUE_CHANGED, oldValue, value);
       
        setValCnt--;    
    }
    
    public void forceValue(int value)
    {
        setValue(value);
    }
        
    /**
     * Rebuilds the grid from scratch: every visible element goes into the next cell along one
     * axis, columns when horizontal and rows when vertical.
     */
    private void updateLayout()
    {
        setLayout(new GridBagLayout());
        removeAll();
            
        // Constraints for the components 
        GridBagConstraints railCons = new GridBagConstraints();
        railCons.gridx = 0;
        railCons.gridy = 0;

        // dx and dy are the per-component advance. Exactly one of them is 1.
        int dx = vertical ? 0 : 1;
        int dy = vertical ? 1 : 0;

        // Only the slider or scrollbar cell gets weight along the main axis, so it absorbs extra
        // space. Horizontally it fills both ways, and vertically only in height.
        int wx = dx;
        int wy = dy;
        int SliderFill = vertical ? GridBagConstraints.VERTICAL : GridBagConstraints.BOTH;
        
        if (showcolor)
        {
            add(railColorLabel,railCons);
            railCons.gridx += dx;
            railCons.gridy += dy;
        }
                
        // Mirrored order puts the spinner before the slider. Otherwise the slider comes first. The
        // color label is always first, and the info label and reset button always follow.
        if (mirror)
        {
            
            if (showspinner)
            {
                add(spinner,railCons);
                railCons.gridx += dx;
                railCons.gridy += dy;
            }      
            
            if (showslider)
            {
                railCons.fill = SliderFill;
                railCons.weightx = wx;
                railCons.weighty = wy;
                  
                // When the threshold is shown the slider lives inside sliderBackgroundPanel, so
                // the panel is added instead. A scrollbar is always added directly.
                if (this.isShowThreshold() && (sliderBackgroundPanel!=null))
                {
                    add(useSlider ? sliderBackgroundPanel : scrollbar, railCons);
                }
                else
                {
                    add(useSlider ? slider : scrollbar, railCons);
                }
                
                // Fill and weight are reset so the cells after the slider do not stretch.
                railCons.fill = GridBagConstraints.NONE;
                railCons.weightx = 0;
                railCons.weighty = 0;
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
        }
        else
        {
            
            if (showslider)
            {
                railCons.fill = SliderFill;
                railCons.weightx = wx;
                railCons.weighty = wy;
                
                if (this.isShowThreshold() && (sliderBackgroundPanel!=null))
                {
                    add(useSlider ? sliderBackgroundPanel : scrollbar, railCons);
                }
                else
                {
                    add(useSlider ? slider : scrollbar, railCons);
                }
                
                railCons.fill = GridBagConstraints.NONE;
                railCons.weightx = 0;
                railCons.weighty = 0;
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
            
            if (showspinner)
            {
                add(spinner,railCons);
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
        }
        
        if (showinfo)
        {
        
            // GridBagLayout copies the constraints, insets included, on add, so the 2-pixel left
            // gap is restored afterwards and does not carry over to the reset button.
            int il = railCons.insets.left;
            if (!vertical) railCons.insets.left += 2;
            add(railNameLabel,railCons);
            railCons.insets.left = il;
            railCons.gridx += dx;
            railCons.gridy += dy;
        }
        
        if (showreset)
        { 
            add(reset,railCons);
            railCons.gridx += dx;
            railCons.gridy += dy;
        }
        
        // Drawn in the background color, so the border is invisible until updateFocus replaces it.
        Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, COLOR_DEFAULT);
        setBorder(b);
    }
    
    private void createComponents()
    {
        // Read before any child exists, so it is the panel's own background.
        COLOR_DEFAULT = getBackground();
        
        generateRailColorLabel();
        generateSlider();
        generateSpinner();
        generateRailNameLabel();
        generateResetButton();
        
        // Runs last because it writes into the spinner model, the scrollbar and the color label,
        // all created above.
        setStepSize(stepSize);        
    }
    
    private void generateResetButton()
    {
        reset = new JButton(resetText);
        reset.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Resets to the current def, which setDefault, setDef and setOptions may have
                // changed since construction.
                setValue(def);
            }
        });
        
        reset.setMargin(new Insets(0, 1, 0, 1));
    }
    
    /**
     * Turns on ticks and labels and builds the two marker labels with orientation-specific icons
     * loaded from classpath resources. It is called again whenever the slider is regenerated, for
     * example after a change of orientation.
     */
    private void createSliderLabels()
    {
        if (!showSubRange)
            return;
        
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);
        
        // Labels start transparent with the empty border. updateRangeLabelColor makes them opaque
        // with the red border when the value leaves the sub-range.
        subRangeMinLabel = new JLabel();
        subRangeMinLabel.setBackground(new Color(0xE0, 0x53, 0x53));
        subRangeMinLabel.setOpaque(false);
        subRangeMinLabel.setBorder(emptyBorder);
        subRangeMaxLabel = new JLabel();
        subRangeMaxLabel.setBackground(new Color(0xE0, 0x53, 0x53));
        subRangeMaxLabel.setOpaque(false);
        subRangeMaxLabel.setBorder(emptyBorder);

        if (vertical)
        {
            subRangeMinIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/rangeMin_Vert.png"));
            subRangeMaxIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/rangeMax_Vert.png"));
        }
        else
        {
            subRangeMinIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/rangeMin_Hori.png"));
            subRangeMaxIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/rangeMax_Hori.png"));
        }

        subRangeMaxLabel.setIcon(subRangeMaxIcon);
        
        subRangeMinLabel.setIcon(subRangeMinIcon);

        updateRangeLabelPosition();
        updateRangeLabelColor();
       
    }
    
    /**
     * The slider label table is keyed by raw value. Ends outside [min, max] are pulled to the
     * bounds, e.g. min 0, max 100, sub-range -10..120 puts the markers at 0 and 100. If both
     * positions are equal, the Hashtable keeps only the max label.
     */
    private void updateRangeLabelPosition()
    {
        if(!showSubRange)
            return;
        
        int minRpos = subRangeMin;
        int maxRpos = subRangeMax;
        
        if(subRangeMin < min)
        {
            minRpos = min;
        }
        
        if(subRangeMax > max)
        {
            maxRpos = max;
        }
        
        Dictionary<Integer, JLabel> dic = new Hashtable<>();
        dic.put(minRpos, subRangeMinLabel);
        dic.put(maxRpos, subRangeMaxLabel);
        
        slider.setLabelTable(dic);
    }
    
    private void removeSubRangeLabels()
    {
        slider.setPaintLabels(false);
        slider.setPaintTicks(false);
    }
    
    /**
     * Reset to black first, then red only if the threshold is shown and the value is strictly
     * above it, e.g. threshold 80 gives black at 80 and red at 81.
     */
    private void updateThresholdColor()
    {
        ( (JSpinner.NumberEditor)spinner.getEditor()).getTextField().setForeground(Color.BLACK);
        if(this.isShowThreshold() && value > this.getThreshold())
        {
            ( (JSpinner.NumberEditor)spinner.getEditor()).getTextField().setForeground(Color.RED);
        }
    }
    
    /**
     * Each marker is judged on its own: a value below subRangeMin highlights only the min marker,
     * and a value above subRangeMax only the max marker. A value inside the sub-range leaves both
     * plain.
     */
    private void updateRangeLabelColor()
    {
        if (!showSubRange)
            return;
        if (value < subRangeMin)
        {
            if (!subRangeMinLabel.isOpaque())
            {
                subRangeMinLabel.setOpaque(true);
            }
            subRangeMinLabel.setBorder(redBorder);
            slider.repaint();
        }
        else
        {
            if (subRangeMinLabel.isOpaque())
            {
                subRangeMinLabel.setOpaque(false);
            }
            subRangeMinLabel.setBorder(emptyBorder);
            slider.repaint();
        }
        
        if (value > subRangeMax)
        {
            if (!subRangeMaxLabel.isOpaque())
            {
                subRangeMaxLabel.setOpaque(true);
            }
            subRangeMaxLabel.setBorder(redBorder);
            slider.repaint();
        }
        else
        {
            if (subRangeMaxLabel.isOpaque())
            {
                subRangeMaxLabel.setOpaque(false);
            }
            subRangeMaxLabel.setBorder(emptyBorder);
            slider.repaint();
        }
    }
    
    /**
     * Creates both the slider and the scrollbar, which is why setVertical calls this again. The
     * tooltip format is chosen from scale at creation time, with no decimals when scale is 1 and
     * two otherwise.
     */
    private void generateSlider()
    {
        int orientation = vertical ? JSlider.VERTICAL : JSlider.HORIZONTAL;
        final DecimalFormat form;
        if(scale == 1)
        {
            form = new DecimalFormat("0");
        }
        else
        {
            form = new DecimalFormat("0.00");
        }
        
        slider = new JSlider(orientation, min, max, def)
        {
            @Override
            public String getToolTipText(MouseEvent e)
            {
                // The tooltip shows the sub-range in displayed units, e.g. 0..255 with scale 0.5
                // reads Range [0.00 ; 127.50].
                return "Range [" + form.format(subRangeMin*scale) + " ; " + form.format(subRangeMax*scale) + "]";
            }
        };
        
        slider.setSnapToTicks(true);
        // An empty tooltip text registers the slider with the tooltip manager, so the overridden
        // getToolTipText above is consulted.
        slider.setToolTipText(""); 
        
        createSliderLabels(); 
        
        // An extent of 0 lets the scrollbar reach max itself.
        scrollbar = new JScrollBar(orientation, def, 0, min, max);
        scrollbar.setUnitIncrement((int) (stepSize/scale));
        scrollbar.setBlockIncrement((int) (stepSize/scale));
        scrollbar.setFocusable(false);
        
        // value may still be Integer.MIN_VALUE during construction, so it is clipped before being
        // written.
        setSliderValue(Utils.clip(value, min, max));
        setScrollBarValue(Utils.clip(value, min, max));
            
        slider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                if (sliderMode == SLIDER_MODE_CONTINUOUS)
                {
                    applySlider();
                }
            }                
        });

        // The shared focusAdapter relays focus changes to the panel and keeps the focus border
        // current.
        slider.addFocusListener(focusAdapter);
        slider.addMouseListener(sliderMouseAdapter);
        
        scrollbar.addAdjustmentListener(new AdjustmentListener()
        {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                applyScrollbar();
                scrollbar.requestFocusInWindow();
            }
        });
        
        scrollbar.addFocusListener(focusAdapter);
        
        // Pressing or releasing the mouse on the scrollbar moves focus to the spinner, so the
        // Alt+Shift key bindings, which need spinner focus, keep working afterwards.
        scrollbar.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                setFocusToSpinner();
            }
            
            @Override
            public void mousePressed(MouseEvent e)
            {
                setFocusToSpinner();
            }
        });
    }
    
    /**
     * Acts only once per panel, while the threshold is shown and a slider exists. When the slider
     * is in use it is moved into the new background panel, which updateLayout then adds in its
     * place.
     */
    private void generateThresholdColorPanel()
    {
        if (this.isShowThreshold() && (slider != null) && (sliderBackgroundPanel == null))
        {
            this.setOpaque(false);
            slider.setOpaque(false);
            sliderBackgroundPanel = new ThresholdColorPanel();
            
            if (this.isVertical())
            {
                sliderBackgroundPanel.setVertical(true);
            }

            if (useSlider)
            {
                sliderBackgroundPanel.add(slider);
            }
        }
    }
    
    /**
     * Only drops the panel reference. The slider leaves the old panel when updateLayout adds it
     * directly again.
     */
    private void deinitThresholdColorPanel()
    {
        this.setOpaque(true);
        slider.setOpaque(false);
        sliderBackgroundPanel=null;
    }
    
    /**
     * Fixed 20x18 swatch in the rail color that shows the step size. The mouse wheel does not
     * change the step itself, it only fires PROP_INC_STEP when rolled up (negative rotation) and
     * PROP_DEC_STEP otherwise, leaving the change to listeners.
     */
    private void generateRailColorLabel()
    {
        railColorLabel = new JLabel();
        railColorLabel.setOpaque(true);
        railColorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        railColorLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        railColorLabel.setBackground(color);
        railColorLabel.setForeground(Color.black);
        railColorLabel.setMinimumSize(new Dimension(20, 18));
        railColorLabel.setPreferredSize(new Dimension(20, 18));
        railColorLabel.setMaximumSize(new Dimension(20, 18));
        railColorLabel.setSize(new Dimension(20, 18));
        railColorLabel.setFont(new Font("Dialog", 0, 8));
        
        showStepText();
                
        railColorLabel.addMouseWheelListener(new MouseWheelListener()
        {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                if (e.getWheelRotation() < 0)
                {
                    firePropertyChange(PROP_INC_STEP, 0, e.getWheelRotation());
                }
                else
                {
                   firePropertyChange(PROP_DEC_STEP, 0, e.getWheelRotation());
                }
            }
        });

    }
    
    private void generateRailNameLabel()
    {
        railNameLabel = new JLabel(info);
        railNameLabel.setOpaque(true);
        railNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Builds a new spinner each time it is called. The format pattern is dispInt '#' characters,
     * then a dot and dispDec '#' characters if dispDec is above zero, e.g. 5 and 2 give
     * "#####.##". The model holds the clipped value, the bounds times scale, and stepSize unscaled
     * because it is already in displayed units.
     */
    private void generateSpinner()
    {
        String digits = "";
        
        // build up number format string
        for (int i = 0; i < dispInt; i++)
        {
            digits += "#";
        }
        if (dispDec > 0)
        {
            digits += ".";
        }
        for (int i = 0; i < dispDec; i++)
        {
            digits += "#";
        }
        
        // create spinner and set number format
        spinner = new JSpinner();
        spinner.setModel(new SpinnerNumberModel(Utils.clip(value, min, max) * scale, min * scale, max * scale, stepSize));
        spinner.setEditor(new JSpinner.NumberEditor(spinner, digits));
        spinner.setLocale(Locale.US);
        
        spinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                applySpinner();
            }                
        });
        
        spinner.addFocusListener(focusAdapter);
        // The same listener is attached at three levels because focus can land on the spinner, its
        // editor or the text field.
        spinner.getEditor().addFocusListener(focusAdapter);
        ((JSpinner.NumberEditor)spinner.getEditor()).getTextField().addFocusListener(focusAdapter);
    }
    
    /**
     * With no decimals, the step is rounded to an integer, e.g. 16.4 shows "16". Otherwise it uses
     * a %.Nf format, e.g. dispDec 2 shows 0.5 as "0.50" with the default locale's separator.
     */
    private void showStepText()
    {
        if (dispDec == 0)
        {
            railColorLabel.setText(Integer.toString((int) Math.round(stepSize)));
        }
        else
        {
            String fmtString = "%." + dispDec + "f";            
            railColorLabel.setText(String.format(fmtString, stepSize));
        }
    }
            
    public void setDefault()
    {
        // The current value becomes the target of the reset button.
        def = value;
    }
    
    /**
     * Applies new bounds and default. If min > max, keepMin raises max to min, otherwise min drops
     * to max, e.g. min 50, max 20 with keepMin gives 50..50. Sub-range ends that sat on the old
     * bounds follow the new ones.
     */
    public void setOptions(int min, int def, int max, boolean keepMin)
    {
        if (min > max) {
            if (keepMin) {
                max = min;
            } else {
                min = max;
            }
        }

        // update subRange
        if(this.min == subRangeMin)
            subRangeMin = min;
        if(this.max == subRangeMax)
            subRangeMax = max;
        
        // The current value is clipped into the new range before the fields change, so it can be
        // compared against the old value afterwards.
        int val = Utils.clip(getValue(), min, max);

        this.min = min;
        this.max = max;
        this.def = Utils.clip(def, min, max);
        
        boolean wasAdjusting = paramAdjusting;
        
        // temporarily switch off updates during setMinimum/setMaximum
        paramAdjusting = true;
        scrollbar.setMinimum(min);
        scrollbar.setMaximum(max);
        slider.setMinimum(min);
        slider.setMaximum(max);
        SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
        mdl.setMinimum(min*scale);
        mdl.setMaximum(max*scale);
        
        // switch paramAdjusting back to previous value - whatever it was
        paramAdjusting = wasAdjusting;
        
        setValue(val);
        // setValue does nothing when the clipped value is unchanged, but the inverted vertical
        // scrollbar position depends on min + max, e.g. value 30 sits at 70 for 0..100 and must
        // move to 170 for 0..200.
        setScrollBarValue(value);
    }
   
    public void setRange(int min, int max, boolean keepMin) {
        // Keeps the current default, which setOptions clips into the new range.
        setOptions(min, def, max, keepMin);
    }

    public int getMin()
    {
        return min;
    }

    public void setMin(int min)
    {
        // keepMin is true, so a new min above max pulls max up with it.
        setRange(min, max, true);
    }
    
    public int getMax()
    {
        return max;
    }
    
    public void setMax(int max)
    {
        // keepMin is false, so a new max below min pulls min down with it.
        setRange(min, max, false);
    }
    
    public void setSubRangeMin(int subRangeMin)
    {
        setSubRange(subRangeMin, subRangeMax);
    }
    
    public void setSubRangeMax(int subRangeMax)
    {
        setSubRange(subRangeMin, subRangeMax);
    }
    
    /**
     * Stores both ends and refreshes marker position and highlight. Both refresh calls return
     * early when showSubRange is off.
     */
    public void setSubRange(int subRangeMin, int subRangeMax)
    {
        this.subRangeMax = subRangeMax;
        this.subRangeMin = subRangeMin;
        this.updateRangeLabelPosition();
        this.updateRangeLabelColor();
    }
    
    public int getSubRangeMax()
    {
        return subRangeMax;
    }

    public int getSubRangeMin()
    {
        return subRangeMin;
    }
    
    public int getDef()
    {
        return def;
    }

    public void setDef(int def)
    {
        // Clipped to the current bounds. Unlike setDefault, it does not change the value.
        this.def = Utils.clip(def, min, max);
    }

    public double getStepSize()
    {
        return stepSize;
    }

    /**
     * The spinner takes the step in displayed units, and the scrollbar takes it converted to raw
     * units and truncated. Any earlier setUnitIncrement or setBlockIncrement is overwritten.
     */
    public void setStepSize(double stepSize)
    {
        this.stepSize = stepSize;
        
        SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
        mdl.setStepSize(stepSize);
        scrollbar.setUnitIncrement((int) (stepSize/scale));
        scrollbar.setBlockIncrement((int) (stepSize/scale));

        showStepText();
    }
    
    public int getDispDec()
    {
        return dispDec;
    }

    public void setDispDec(int dispDec)
    {
        // The spinner is rebuilt with the new pattern and re-added. The previous spinner and its
        // listeners are dropped from the layout.
        this.dispDec = dispDec;
        
        generateSpinner();
        updateLayout();
    }

    public int getDispInt()
    {
        return dispInt;
    }

    public void setDispInt(int dispInt)
    {
        this.dispInt = dispInt;        
        
        generateSpinner();
        updateLayout();
    }
    
    public boolean isVertical()
    {
        return vertical;
    }
    
    /**
     * Regenerates slider and scrollbar in the new orientation. An existing threshold panel is
     * rebuilt around the new slider, keeping its design, and the threshold is reapplied so its
     * percentage is recomputed.
     */
    public void setVertical(boolean vertical)
    {
        this.vertical = vertical;
        
        generateSlider();
        if (sliderBackgroundPanel != null)
        {
            int design = sliderBackgroundPanel.getDesign();
            deinitThresholdColorPanel();
            generateThresholdColorPanel();
            sliderBackgroundPanel.setDesign(design);
            setThreshold(threshold);
        }
        updateLayout();
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;        
        
        railNameLabel.setText(info);
    }

    public boolean isMirror()
    {
        return mirror;
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;        
        
        updateLayout();
    }
    
    public Color getColor()
    {
        return color;
    }
    
    public void setColor(Color color)
    {
        this.color = color;
 
        // label may not have been created yet
        if (railColorLabel != null)
        {
            railColorLabel.setBackground(color);
        }
    }
    
    public boolean isShowcolor()
    {
        return showcolor;
    }

    public void setShowcolor(boolean showcolor)
    {
        this.showcolor = showcolor;
        
        updateLayout();
    }

    public boolean isShowinfo()
    {
        return showinfo;
    }

    public void setShowinfo(boolean showname)
    {
        this.showinfo = showname;
        
        updateLayout();
    }

    public boolean isShowreset()
    {
        return showreset;
    }

    public void setShowreset(boolean showreset)
    {
        this.showreset = showreset;
        
        updateLayout();
    }

    public boolean isShowspinner()
    {
        return showspinner;
    }

    public void setShowspinner(boolean showspinner)
    {
        this.showspinner = showspinner;
        
        updateLayout();
    }

    public boolean isShowslider()
    {
        return showslider;
    }

    public void setShowslider(boolean showslider)
    {
        this.showslider = showslider;
        
        updateLayout();
    }

    
    public boolean isShowSubRange()
    {
        return showSubRange;
    }
    
    /**
     * Turning it on builds fresh marker labels. Turning it off only hides ticks and labels on the
     * slider.
     */
    public void setShowSubRange(boolean showSubRange)
    {
        this.showSubRange = showSubRange;
        if(this.showSubRange)
        {
            createSliderLabels();
        }
        else
        {
            removeSubRangeLabels();
        }
    }

    public boolean isShowThreshold()
    {
        return showThreshold;
    }

    /**
     * Creates the background panel at most once and restores black spinner text when it is turned
     * off. Each branch re-runs the layout so the slider moves in or out of the panel.
     */
    public void setShowThreshold(boolean showThreshold)
    {
        this.showThreshold = showThreshold;
        if(showThreshold)
        {
            if(sliderBackgroundPanel == null)
            {
                generateThresholdColorPanel();
                updateLayout();
                updateThresholdColor();
            }
        }
        else
        {
            if(sliderBackgroundPanel != null)
            {
                deinitThresholdColorPanel();
                updateLayout();
                ( (JSpinner.NumberEditor)spinner.getEditor()).getTextField().setForeground(Color.BLACK);
            }
        }
    }
    
    /**
     * Ignored unless the threshold panel is active.
     */
    public void setThresholdBarDesign(int design)
    {
        if (this.isShowThreshold() && (sliderBackgroundPanel!=null))
        {
            sliderBackgroundPanel.setDesign(design);
            updateLayout();
        }
    }
    
    public int getThresholdBarDesign()
    {
        if (sliderBackgroundPanel==null)
        {
            return 0;
        }
        return sliderBackgroundPanel.getDesign();
    }
    
    /**
     * Raw-unit overrides for the scrollbar. The next setStepSize replaces them.
     */
    public void setBlockIncrement(int blockIncrement)
    {
        scrollbar.setBlockIncrement(blockIncrement);
    }
    
    public int getBlockIncrement()
    {
        return scrollbar.getBlockIncrement();
    }
    
    public void setUnitIncrement(int unitIncrement)
    {
        scrollbar.setUnitIncrement(unitIncrement);
    }
    
    public int getUnitIncrement()
    {
       return scrollbar.getUnitIncrement();
    }
    
    public boolean isUseSlider()
    {
        return useSlider;
    }
    
    public void setUseSlider(boolean useSlider)
    {
        this.useSlider = useSlider;

        updateLayout();
    }
    
    public double getScale()
    {
        return scale;
    }
    
    /**
     * Zero is ignored because raw values are recovered by dividing by scale. The model value is
     * rescaled first, and its change event round-trips through applySpinner to the same raw value.
     * stepSize is not rescaled, so its raw step changes with scale.
     */
    public void setScale(double scale)
    {
        if (scale != 0)
        {
            this.scale = scale;

            SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
            mdl.setValue(value*scale);
            mdl.setMinimum(min*scale);
            mdl.setMaximum(max*scale);
        }
    }
    
    public String getResetText()
    {
        return resetText;
    }
    
    public void setResetText(String resetText)
    {
        this.resetText = resetText;
        
        reset.setText(resetText);
    }
    
    public void setSliderMode(int mode)
    {
        sliderMode = mode;
    }
    
    public int getSliderMode(int mode)
    {
        return sliderMode;
    }
    
    /**
     * Ignored unless the threshold panel is active. The threshold is clamped to [min, max] and
     * passed to the panel as a percentage of the range, e.g. min 0, max 200, threshold 50 gives
     * 25.
     */
    public void setThreshold(int thresholdValue)
    {
        if ((false == this.isShowThreshold()) || (sliderBackgroundPanel==null))
        {
            return;
        }
        
        // update threshold value
        threshold = thresholdValue;
        
        if (threshold > this.getMax())
        {
            threshold = this.getMax();
        }
        
        if (threshold < this.getMin())
        {
            threshold = this.getMin();
        }
        
        // calculate relative value for colorizing
        int valueInPercent = (int) (((double) threshold - (double) this.getMin()) / ((double) this.getMax() - (double) this.getMin()) * 100);
        sliderBackgroundPanel.setThreshold(valueInPercent);
        sliderBackgroundPanel.repaint();
        updateThresholdColor();
    }
    
    public int getThreshold()
    {
        // Returns 0 whenever no threshold panel exists, whatever value was stored earlier.
        if(sliderBackgroundPanel == null)
        {
            return 0;
        }
        
        return threshold;
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Only direct children are visited, and labels keep their look. When the slider sits
        // inside the threshold panel, it is the panel that gets setEnabled.
        super.setEnabled(enabled);
        
        for (Component c : getComponents())
        {
            if (!(c instanceof JLabel))
            {
                c.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Each apply method ignores events raised while setValue is running. Otherwise it forwards the
     * widget's value only if it differs from the stored one.
     */
    private void applySpinner()
    {
        if (setValCnt > 0) return;

        int sval = getSpinnerValue();

        if (sval != value)
        {
            setValue(sval);
        }
    }
    
    private void applySlider()
    {
        if (setValCnt > 0) return;

        int sval = getSliderValue();

        if (sval != value)
        {
            setValue(sval);
        }
    }
    
    private void applyScrollbar()
    {
        if (setValCnt>0) return;
        
        int sval = getScrollBarValue();
        
        if (sval != value)
        {
            setValue(sval);
        }
    }


    private int getScrollBarValue()
    {
        // Vertical scrollbars are read mirrored so that top means max, e.g. min 0, max 100 and
        // scrollbar 30 give 70.
        return vertical ? min + max - scrollbar.getValue() : scrollbar.getValue();
    }
    private int getSliderValue()
    {
        return slider.getValue();
    }
    /**
     * Accepts either an Integer or a Double in the model. It divides by scale and rounds, e.g.
     * scale 0.01 and 1.234 give 123.
     */
    private int getSpinnerValue()
    {
        if (spinner.getValue() instanceof Integer)
        {
            return (int) Math.round(((Integer) spinner.getValue()).intValue()/scale);
        }

        return (int) Math.round(((Double) spinner.getValue()).doubleValue()/scale);
    }

    private void setScrollBarValue(int val)
    {
        // Inverse of getScrollBarValue, so writing and reading back return the same raw value.
        if (vertical)
            scrollbar.setValue(min + max - val);
        else
            scrollbar.setValue(val);
    }
    
    private void setSliderValue(int val)
    {
        slider.setValue(val);
    }
    
    private void setSpinnerValue(int val)
    {
        spinner.setValue(val*scale);
    }
    
    public boolean getValueIsAdjusting()
    {
        // Only the widget in use is asked.
        boolean isAdjusting = useSlider ? slider.getValueIsAdjusting() : scrollbar.getValueIsAdjusting();
        
        // a focused spinner also counts as adjusting
        return isAdjusting || hasSpinnerFocus();
    }
    
    public JSpinner getSpinner()
    {
        return spinner;
    }
    
    private boolean focussed = false;
    
    /**
     * Combines spinner, slider and scrollbar focus. Only a change of that combined state redraws
     * the border and fires PROP_FOCUS, so moving focus between inner widgets is not reported as a
     * focus change.
     */
    private void updateFocus()
    {
        boolean newFocus = this.hasSpinnerFocus() || slider.hasFocus() || scrollbar.hasFocus();
        
        if (newFocus == focussed)
            return;
        
        focussed = newFocus;
        Color c = newFocus ? COLOR_SELECTED : COLOR_DESELECTED;
        
        Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, c);
        setBorder(b);
        
        this.firePropertyChange(PROP_FOCUS, !newFocus, newFocus);
    }
    
    public boolean isFocussed()
    {
        return focussed;
    }
    
    private final MouseAdapter sliderMouseAdapter = new MouseAdapter()
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (sliderMode == SLIDER_MODE_ONMOUSEREL)
            {
                applySlider();
            }
        }
    };

    /**
     * Shared by every inner widget. Each event is re-sent to the panel's own focus listeners with
     * the panel as source, so those listeners see a lost and a gained event when focus moves
     * between inner widgets.
     */
    private final FocusAdapter focusAdapter = new FocusAdapter()
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            // relay focus event to focus listeners of the panel
            for(FocusListener fl : getFocusListeners())
            {
                fl.focusGained(new FocusEvent(RailControl.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }
            
            updateFocus();
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            // relay focus event to focus listeners of the panel
            for(FocusListener fl : getFocusListeners())
            {
                fl.focusLost(new FocusEvent(RailControl.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }
            
            updateFocus();
        }
    };
    
    
    /**
     * Both actions act only while the spinner has focus.
     */
    AbstractAction incValueAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (hasSpinnerFocus())
            {
                increment();
            }
        }
    };

    AbstractAction decValueAction = new AbstractAction()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (hasSpinnerFocus())
            {
            decrement();
            }
        }
    };
        
    private void registerKeys()
    {
        int ALT = InputEvent.ALT_DOWN_MASK;
        int SHIFT = InputEvent.SHIFT_DOWN_MASK;
        int CTRL = InputEvent.CTRL_DOWN_MASK;
        
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire while any child has focus.
        // Alt+Shift+W steps up and Alt+Shift+S steps down.
        InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = getActionMap();
        
        // key reactions
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ALT|SHIFT), "incValue");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, ALT|SHIFT), "decValue");
        
        amap.put("incValue", incValueAction);
        amap.put("decValue", decValueAction);
    }
}
