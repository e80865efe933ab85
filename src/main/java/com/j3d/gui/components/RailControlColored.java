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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple squeeze between slider and spinner.
 */
public class RailControlColored extends JPanel {

    private int dbgCount = 0;

    /**
     * Sets the value of this control; same as {@link #setValue(int)}.
     *
     * @param value the value to force!
     */
    public void forceValue(int value) {

        setValue(value);

    }

    /**
     * increments the internal value by the step size.
     */
    public void increment() {
        // The raw step is stepSize / scale cut down to an int. Example: step 16 with scale 1 moves
        // by 16; with scale 100 and step 16 it rounds to 0 and the value does not move.
        setValue(value + (int) (stepSize / scale));
    }

    /**
     * decrements the internal value by the step size.
     */
    public void decrement() {
        setValue(value - (int) (stepSize / scale));
    }

    // Counts running setValue calls, so that the change listeners of
    // slider, scroll bar and spinner do not apply the value again
    // while it is being set.
    private int setValCnt = 0;
    private boolean paramAdjusting = false;
    /**
     * Starts at Integer.MIN_VALUE so that the constructor's setValue(def) never matches the
     * current value and does run the first update.
     */
    private int value = Integer.MIN_VALUE;
    private static final Border emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    private static final Border redBorder = BorderFactory.createLineBorder(new Color(0xE05353), 2);

    /**
     * The property change event fired when the value in the control changes.
     * <br>
     * <b>Definition: </b> <code>PROP_VALUE_CHANGED = "valueChange"</code>
     */
    public static final String PROP_VALUE_CHANGED = "valueChange";

    /**
     * The property change event fired when the mouse wheel is rotated up on the
     * color label.
     * <br>
     * <b>Definition: </b> <code>PROP_INC_STEP = "incStep"</code> The value
     * sent with the event will be the (negative) wheel rotation.
     */
    public static final String PROP_INC_STEP = "incStep";

    /**
     * The property change notification sent when the mouse wheel rolls down on
     * the color label. Sent with a non-negative integer.
     */
    public static final String PROP_DEC_STEP = "decStep";


    /** color for selected borders of this controller. */
    private static final Color COLOR_SELECTED = new Color(0, 175, 118);
    /** color for deselected borders of this controller. */
    private static final Color COLOR_DESELECTED = new Color(1.0F, 1.0F, 1.0F, 0.0F);

    /**
     * Foreground color.
     */
    private Color foregroundColor = Color.BLACK;
    private boolean useBlackBack = false;

    private int min = 0;
    private int def = 0;

    /**
     * Max where value is allowed to be.
     */
    private int max = 0xFFFF;

    /**
     * Minimum value of the sub range; values below it are marked in red.
     */
    private int subRangeMin = min;

    /**
     * Maximum value of the sub range; values above it are marked in red.
     */
    private int subRangeMax = max;

    private JLabel subRangeMinLabel;
    private JLabel subRangeMaxLabel;
    private ImageIcon subRangeMinIcon;
    private ImageIcon subRangeMaxIcon;

    private double stepSize = 16;
    private double scale = 1;

    /**
     * Number of displayed integer places in the spinner.
     */
    private int dispInt = 5;
    private int dispDec = 0;

    private JLabel railColorLabel;
    private JLabel railNameLabel;
    private JSlider slider;
    private JScrollBar scrollbar;
    private JSpinner spinner;

    private JButton reset;

    public static final int SLIDER_MODE_CONTINUOUS = 0;
    public static final int SLIDER_MODE_ONMOUSEREL = 1;

    private int sliderMode = SLIDER_MODE_CONTINUOUS;

    private Color color = Color.WHITE;
    private String info = "";
    private String resetText = "Reset";

    private boolean vertical = false;
    private boolean useSlider = true;

    private boolean showcolor = false;
    private boolean showinfo = false;
    private boolean showreset = false;
    private boolean showslider = true;
    private boolean showspinner = true;
    private boolean showSubRange = false;

    private boolean mirror = true;

    /**
     * Create a new, empty control.
     */
    public RailControlColored() {

        this(Color.white, false, false, false, false, false, true);

    }

    /**
     * Create a new control with specified properties.
     *
     * @param color Color of the color label
     * @param vertical Is the control vertical?
     * @param showcolor Usage of the color label?
     * @param showname Show the name label?
     * @param showreset Show the reset button?
     * @param mirror Mirroring of slider and spinbox
     */
    public RailControlColored(Color color, boolean vertical, boolean showcolor, boolean showname, boolean showreset,
            boolean mirror) {

        this(color, vertical, showcolor, showname, showreset, mirror, true);

    }

    /**
     * Create a new control with specified properties.
     *
     * @param color Color of the color label
     * @param vertical Is the control vertical?
     * @param showcolor Usage of the color label?
     * @param showname Show the name label?
     * @param showreset Show the reset button?
     * @param mirror Mirroring of slider and spinbox
     * @param useSlider Use slider instead of scrollbar
     */
    public RailControlColored(Color color, boolean vertical,
            boolean showcolor, boolean showname, boolean showreset,
            boolean mirror, boolean useSlider) {
        this(color, vertical, showcolor, showname, showreset, mirror, useSlider, false);
    }

    /**
     * Create a new control with specified properties.
     *
     * @param color Color of the color label
     * @param vertical Is the control vertical?
     * @param showcolor Usage of the color label?
     * @param showname Show the name label?
     * @param showreset Show the reset button?
     * @param mirror Mirroring of slider and spinbox
     * @param useSlider Use slider instead of scrollbar
     * @param showSubRange Show the sub range markers on the slider
     */
    public RailControlColored(Color color, boolean vertical,
            boolean showcolor, boolean showname, boolean showreset,
            boolean mirror, boolean useSlider, boolean showSubRange) {
        this.color = color;
        this.vertical = vertical;
        this.showcolor = showcolor;
        this.showinfo = showname;
        this.showreset = showreset;
        this.mirror = mirror;
        this.useSlider = useSlider;
        this.showSubRange = showSubRange;
        createComponents();
        updateLayout();
        setValue(def);
        setOpaque(false);
    }

    @Override
    public void setForeground(Color fg) {
        foregroundColor = fg;
        super.setForeground(foregroundColor);
        if (railNameLabel != null) {
            railNameLabel.setForeground(foregroundColor);
        }
    }

    /**
     * Move focus to spinner.
     */
    public void setFocusToSpinner() {
        spinner.getEditor().requestFocusInWindow();
    }

    /**
     * Gets whether or not this has(!) the keyboard focus in its spinner.
     *
     * @return whether or not this has the keyboard focus in its spinner.
     */
    public boolean hasSpinnerFocus() {
        return spinner.hasFocus()
                || spinner.getEditor().hasFocus()
                || ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().hasFocus();
    }

    /**
     * Get the current value of this control.
     *
     * @return The current value
     */
    public int getValue() {
        return value;
    }

    /**
     * Set the value of this control.
     *
     * @param val The new value
     */
    public void setValue(int val) {

        // Ignores repeats of the current value and every call made while setOptions is
        // reconfiguring the widgets, so the min/max changes on the slider, scroll bar and spinner
        // cannot push a value back in.
        if (val == value || paramAdjusting) {
            return;
        }

        if (setValCnt != 0 && (val != value)) {
            System.err.println("start setValCnt: " + setValCnt + " val: " + val + " obj: " + hashCode());
        }

        // Must be raised before the widgets are updated: their change listeners reach applySlider,
        // applyScrollbar and applySpinner, which return while this count is non-zero. Without it,
        // the spinner's rounded, rescaled value could be written back as a different value.
        setValCnt++;

        // Clip value to min, max:
        if (val < min) {
            val = min;
        } else if (val > max) {
            val = max;
        }

        int oldValue = value;
        // The field is set before the widgets are updated, so a nested call with the same value
        // returns early at the equality check.
        value = val;

        setSliderValue(val);
        setScrollBarValue(val);
        setSpinnerValue(val);
        updateRangeLabelColor();

        // inform listeners:
        firePropertyChange(PROP_VALUE_CHANGED, oldValue, value);
        // Not restored in a finally block; if a widget or listener throws, the count stays raised
        // and the apply methods then ignore every later user input.
        setValCnt--;
    }

    /**
     * Update the layout.
     */
    private void updateLayout() {

        setLayout(new GridBagLayout());

        removeAll();

        GridBagConstraints railCons = new GridBagConstraints();

        railCons.gridx = 0;
        railCons.gridy = 0;

        // One unit step along the layout axis: each added component moves to the next cell, either
        // to the right or downward.
        int dx = vertical ? 0 : 1;
        int dy = vertical ? 1 : 0;
        int wx = dx;
        int wy = dy;
        int SliderFill = vertical ? GridBagConstraints.VERTICAL : GridBagConstraints.HORIZONTAL;

        if (showcolor) {
            add(railColorLabel, railCons);
            railCons.gridx += dx;
            railCons.gridy += dy;
        }

        if (mirror) {
            if (showspinner) {
                add(spinner, railCons);
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
            if (showslider) {
                railCons.fill = SliderFill;
                railCons.weightx = wx;
                railCons.weighty = wy;
                add(useSlider ? slider : scrollbar, railCons);
                railCons.fill = GridBagConstraints.NONE;
                railCons.weightx = 0;
                railCons.weighty = 0;
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
        } else {
            if (showslider) {
                railCons.fill = SliderFill;
                railCons.weightx = wx;
                railCons.weighty = wy;
                add(useSlider ? slider : scrollbar, railCons);
                railCons.fill = GridBagConstraints.NONE;
                railCons.weightx = 0;
                railCons.weighty = 0;
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
            if (showspinner) {
                add(spinner, railCons);
                railCons.gridx += dx;
                railCons.gridy += dy;
            }
        }
        if (showinfo) {
            // The left inset of the constraints is restored afterwards, so the 2-pixel gap applies
            // to the name label only.
            int il = railCons.insets.left;
            if (!vertical) {
                railCons.insets.left += 2;
            }
            add(railNameLabel, railCons);
            railCons.insets.left = il;
            railCons.gridx += dx;
            railCons.gridy += dy;
        }
        if (showreset) {
            add(reset, railCons);
            railCons.gridx += dx;
            railCons.gridy += dy;
        }

        // The plain border uses the background captured in createComponents. When the focus state
        // changes, updateFocus overwrites this border and updateLayout puts it back.
        Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, COLOR_DEFAULT);
        setBorder(b);
    }

    /**
     * Background color at creation, used for the border set by the layout.
     */
    private Color COLOR_DEFAULT;

    private void createComponents() {

        // Read before the child components are built. It gives the border that updateLayout draws
        // while the control has no focus.
        COLOR_DEFAULT = getBackground();

        generateRailColorLabel();
        generateSlider();
        generateSpinner();
        generateRailNameLabel();
        generateResetButton();

        // Runs after every widget exists, because it writes to the spinner model and the scroll
        // bar and sets the step text on the color label.
        setStepSize(stepSize);
    }

    private void generateResetButton() {

        reset = new JButton(resetText);

        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                setValue(def);

            }
        });

        // set margin a bit smaller so the button can be made smaller
        reset.setMargin(new Insets(0, 1, 0, 1));

    }

    private void createSliderLabels() {

        if (!showSubRange) {
            return;
        }

        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

        subRangeMinLabel = new JLabel();
        subRangeMinLabel.setBackground(new Color(0xE05353));
        subRangeMinLabel.setOpaque(false);
        subRangeMinLabel.setBorder(emptyBorder);

        subRangeMaxLabel = new JLabel();
        subRangeMaxLabel.setBackground(new Color(0xE05353));
        subRangeMaxLabel.setOpaque(false);
        subRangeMaxLabel.setBorder(emptyBorder);

        blacken();

        updateRangeLabelPosition();

        updateRangeLabelColor();
    }

    /**
     * Updates the range label to the current range min and max values.
     */
    private void updateRangeLabelPosition() {

        if (!showSubRange) {
            return;
        }

        int minRpos = subRangeMin;
        int maxRpos = subRangeMax;

        if (subRangeMin < min) {
            minRpos = min;
        }

        if (subRangeMax > max) {
            maxRpos = max;
        }

        Dictionary<Integer, JLabel> dic = new Hashtable<>();
        // Both labels go into a map keyed by slider value, so when both positions are equal the
        // max label replaces the min label and only one is shown. The positions are clipped to
        // min..max so the labels stay on the slider.
        dic.put(minRpos, subRangeMinLabel);
        dic.put(maxRpos, subRangeMaxLabel);

        slider.setLabelTable(dic);
    }

    private void removeSubRangeLabels() {
        slider.setPaintLabels(false);
        slider.setPaintTicks(false);
    }

    /**
     * Updates the color of the range label depending on the current value.
     */
    private void updateRangeLabelColor() {

        if (!showSubRange) {
            return;
        }

        // Only the marker on the side that was crossed turns opaque with a red border; the other
        // one goes back to a plain look. This runs after every setValue.
        if (value < subRangeMin) {
            if (!subRangeMinLabel.isOpaque()) {
                subRangeMinLabel.setOpaque(true);
            }
            subRangeMinLabel.setBorder(redBorder);
            slider.repaint();
        } else {
            if (subRangeMinLabel.isOpaque()) {
                subRangeMinLabel.setOpaque(false);
            }
            subRangeMinLabel.setBorder(emptyBorder);
            slider.repaint();
        }

        if (value > subRangeMax) {
            if (!subRangeMaxLabel.isOpaque()) {
                subRangeMaxLabel.setOpaque(true);
            }
            subRangeMaxLabel.setBorder(redBorder);
            slider.repaint();
        } else {
            if (subRangeMaxLabel.isOpaque()) {
                subRangeMaxLabel.setOpaque(false);
            }
            subRangeMaxLabel.setBorder(emptyBorder);
            slider.repaint();
        }
    }

    private void generateSlider() {

        int orientation = vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;

        // Chosen once, from the scale in effect when the slider is built. A later setScale changes
        // the numbers in the tooltip but not its format, until setVertical builds the slider
        // again.
        DecimalFormat form = scale == 1 ? new DecimalFormat("0") : new DecimalFormat("0.00");

        slider = new JSlider(orientation, min, max, def) {

            @Override
            public String getToolTipText(MouseEvent event) {
                return "Range [" + form.format(subRangeMin * scale) + " ; " + form.format(subRangeMax * scale) + "]";
            }
        };
        // With snapping on, a drag settles on a tick mark; when the sub range labels turn ticks
        // on, the painted ticks are the ones snapping can use.
        slider.setSnapToTicks(true);
        slider.setToolTipText("");

        createSliderLabels();

        slider.setOpaque(false);

        // The extent of 0 makes the whole min..max span reachable by the thumb.
        scrollbar = new JScrollBar(orientation, def, 0, min, max);
        scrollbar.setOpaque(false);
        // The same truncated raw step as increment(); setStepSize repeats these two lines whenever
        // the step changes.
        scrollbar.setUnitIncrement((int) (stepSize / scale));
        scrollbar.setBlockIncrement((int) (stepSize / scale));
        scrollbar.setFocusable(false);

        setSliderValue(Utils.clip(value, min, max));
        setScrollBarValue(Utils.clip(value, min, max));

        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // In SLIDER_MODE_ONMOUSEREL, drags only move the knob; the value is applied once,
                // in the mouse release handler of sliderMouseAdapter.
                if (sliderMode == SLIDER_MODE_CONTINUOUS) {
                    applySlider();
                }
            }

        });
        slider.addFocusListener(focusAdapter);
        slider.addMouseListener(sliderMouseAdapter);

        scrollbar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                applyScrollbar();
                // focus: s.t. e.g. keyboard inputs mapped to scroll bar
                scrollbar.requestFocusInWindow();
            }
        });
        scrollbar.addFocusListener(focusAdapter);
        scrollbar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent ae) {
                // hand the focus from the scroll bar to the spinner
                setFocusToSpinner();
            }
            @Override
            public void mousePressed(MouseEvent ae) {
                // hand the focus from the scroll bar to the spinner
                setFocusToSpinner();
            }
        });
    }

    private void generateRailColorLabel() {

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
        railColorLabel.setFont(new Font("Dialog", Font.PLAIN, 8));
        // The color label shows the current step size instead of a name: rounded when no decimals
        // are set, and otherwise with dispDec decimals.
        showStepText();
        railColorLabel.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // A negative rotation (wheel up) is reported as PROP_INC_STEP. The control itself
                // does not change its step; its listeners decide what to do.
                if (e.getWheelRotation() < 0) {
                    firePropertyChange(PROP_INC_STEP, 0, e.getWheelRotation());
                } else {
                    firePropertyChange(PROP_DEC_STEP, 0, e.getWheelRotation());
                }
            }
        });
    }

    private void generateRailNameLabel() {
        railNameLabel = new JLabel(info);
        railNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }

    private void generateSpinner() {

        String digits = "";

        for (int i = 0; i < dispInt; i++) {
            digits += "#";
        }

        if (dispDec > 0) {
            digits += ".";
        }

        for (int i = 0; i < dispDec; i++) {
            digits += "#";
        }

        spinner = new JSpinner();
        // The spinner works in scaled units: value, bounds and step are multiplied by scale, while
        // the step size is given in scaled units already.
        spinner.setModel(new SpinnerNumberModel(Utils.clip(value, min, max) * scale, min * scale, max * scale, stepSize));

        spinner.setEditor(
                new JSpinner.NumberEditor(spinner, digits));

        spinner.setLocale(Locale.US);

        spinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                applySpinner();
            }
        });
        spinner.addFocusListener(focusAdapter);
        spinner.getEditor().addFocusListener(focusAdapter);
        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().addFocusListener(focusAdapter);
        blacken();

    }

    private void showStepText() {
        if (dispDec == 0) {
            railColorLabel.setText(Integer.toString((int) Math.round(stepSize)));
        } else {
            String fmtString = "%." + dispDec + "f";
            railColorLabel.setText(String.format(fmtString, stepSize));
        }
    }

    /**
     * Sets the current value as default value.
     */
    public void setDefault() {
        def = value;
    }

    /**
     * Set the definition values for ranges.
     *
     * @param min The new minimum value
     * @param def The new default value
     * @param max The new maximum value
     * @param keepMin If min is greater than max: if true, the maximum is
     * raised to the minimum; if false, the minimum is lowered to the maximum.
     */
    public void setOptions(int min, int def, int max, boolean keepMin) {

        // min / max checks:
        if (min > max) {

            // Resolves an inverted pair by collapsing to a single point: keepMin raises max to
            // min, otherwise min drops to max.
            if (keepMin) {
                max = min;
            } else {
                min = max;
            }
        }

        //adjust range limits
        // - if range limit was at min or max, keep it at that position
        //   via setting it to new min or max !
        if (this.min == this.subRangeMin) {
            subRangeMin = min;
        }
        if (this.max == this.subRangeMax) {
            subRangeMax = max;
        }

        // Clip value to new min / max:
        int val = Utils.clip(getValue(), min, max);

        this.min = min;
        this.max = max;

        this.def = Utils.clip(def, min, max);

        // The previous flag is saved and restored, not just cleared, so nested calls keep the
        // outer state. While it is set, setValue returns at once, so widgets that clamp their own
        // values on the new limits cannot change value.
        boolean wasAdjusting =   paramAdjusting;
        paramAdjusting = true;

        scrollbar.setMinimum(min);
        scrollbar.setMaximum(max);
        slider.setMinimum(min);
        slider.setMaximum(max);
        SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
        mdl.setMinimum(min * scale);
        mdl.setMaximum(max * scale);
        setScrollBarValue(val);

        paramAdjusting = wasAdjusting;

        // Runs after the flag is restored so the clipped value reaches every widget and listener.
        // If the value did not change, nothing fires, even when the limits did.
        setValue(val);

    }

    /**
     * Set the min/max values of this control.
     *
     * @param min The new minimum value
     * @param max The new maximum value
     * @param keepMin If min is greater than max: if true, the maximum is
     *                raised to the minimum; if false, the minimum is lowered
     *                to the maximum.
     */
    public void setRange(int min, int max, boolean keepMin) {
        setOptions(min, this.def, max, keepMin);
    }

    public int getMin() {
        return min;
    }

    /**
     * Set the minimum value. This will have the max keep itself above the
     * minimum automatically.
     *
     * @param min The new minimum
     */
    public void setMin(int min) {
        this.setRange(min, this.max, true);
    }

    public int getMax() {
        return max;
    }

    /**
     * Set the maximum value. This will have the minimum value push itself down
     * to match the max value as necessary.
     *
     * @param max The new maximum value
     */
    public void setMax(int max) {
        this.setRange(this.min, max, false);
    }

    public void setSubRangeMin(int subRangeMin) {
        setSubRange(subRangeMin, subRangeMax);
    }

    public void setSubRangeMax(int subRangeMax) {
        setSubRange(subRangeMin, subRangeMax);
    }

    /**
     * Sets the minimum and maximum value of the sub range; values outside of
     * it are marked in red.
     *
     * @param subRangeMin Minimum value of the subrange
     * @param subRangeMax Maximum value of the subrange.
     */
    public void setSubRange(int subRangeMin, int subRangeMax) {
        this.subRangeMax = subRangeMax;
        this.subRangeMin = subRangeMin;
        updateRangeLabelPosition();
        updateRangeLabelColor();
    }

    public int getSubRangeMax() {
        return subRangeMax;
    }

    public int getSubRangeMin() {
        return subRangeMin;
    }

    public int getDef() {
        return def;
    }

    public void setDef(int def) {
        this.def = Utils.clip(def, min, max);
    }

    public double getStepSize() {
        return stepSize;
    }

    public void setStepSize(double stepSize) {
        this.stepSize = stepSize;

        SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
        mdl.setStepSize(stepSize);

        scrollbar.setUnitIncrement((int) (stepSize / scale));
        scrollbar.setBlockIncrement((int) (stepSize / scale));

        showStepText();
    }

    public int getDispDec() {
        return dispDec;
    }

    public void setDispDec(int dispDec) {
        this.dispDec = dispDec;
        // The spinner is built again so the new digit pattern is used. The new model starts at the
        // current value and gets the original stepSize, and the old spinner's listeners are not
        // carried over.
        generateSpinner();
        updateLayout();
    }

    public int getDispInt() {
        return dispInt;
    }

    public void setDispInt(int dispInt) {
        this.dispInt = dispInt;
        generateSpinner();
        updateLayout();
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        // The slider and scroll bar are rebuilt for the new orientation. Their new listeners are
        // added, and the old components are dropped by the layout.
        generateSlider();
        updateLayout();
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
        this.railNameLabel.setText(info);
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateLayout();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        if (railColorLabel != null) {
            this.railColorLabel.setBackground(color);
        }
    }

    public boolean isShowcolor() {
        return showcolor;
    }

    public void setShowcolor(boolean showcolor) {
        this.showcolor = showcolor;
        updateLayout();
    }

    public boolean isShowinfo() {
        return showinfo;
    }

    public void setShowinfo(boolean showname) {
        this.showinfo = showname;
        updateLayout();
    }

    public boolean isShowreset() {
        return showreset;
    }

    public void setShowreset(boolean showreset) {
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

    public boolean isShowslider() {
        return showslider;
    }

    public void setShowslider(boolean showslider) {
        this.showslider = showslider;
        updateLayout();
    }

    public boolean isShowSubRange() {
        return showSubRange;
    }

    public void setShowSubRange(boolean showSubRange) {
        this.showSubRange = showSubRange;
        if (this.showSubRange) {
            createSliderLabels();
        } else {
            removeSubRangeLabels();
        }
    }

    public void setBlockIncrement(int blockIncrement) {
        scrollbar.setBlockIncrement(blockIncrement);
    }

    public int getBlockIncrement() {
        return scrollbar.getBlockIncrement();
    }

    public void setUnitIncrement(int unitIncrement) {
        scrollbar.setUnitIncrement(unitIncrement);
    }

    public int getUnitIncrement() {
        return scrollbar.getUnitIncrement();
    }

    public boolean isUseSlider() {
        return useSlider;
    }

    public void setUseSlider(boolean useSlider) {
        this.useSlider = useSlider;
        updateLayout();
    }

    private void blacken() {
        Color fore = Color.BLACK;
        Color back = Color.WHITE;
        Color selback = Color.DARK_GRAY;

        if (useBlackBack) {
            fore = Color.WHITE;
            back = Color.BLACK;
            selback = Color.GRAY;
        }

        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setBackground(back);
        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setForeground(fore);
        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setCaretColor(fore);
        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setSelectionColor(selback);
        ((JSpinner.NumberEditor) spinner.getEditor()).getTextField().setSelectedTextColor(fore);

        if (vertical) {
            subRangeMinIcon = new ImageIcon(this.getClass().getResource("/tsx/gui/icons/rangeMin_Vert" + (useBlackBack ? "_white" : "") + ".png"));
            subRangeMaxIcon = new ImageIcon(this.getClass().getResource("/tsx/gui/icons/rangeMax_Vert" + (useBlackBack ? "_white" : "") + ".png"));
        } else {
            subRangeMinIcon = new ImageIcon(this.getClass().getResource("/tsx/gui/icons/rangeMin_Hori" + (useBlackBack ? "_white" : "") + ".png"));
            subRangeMaxIcon = new ImageIcon(this.getClass().getResource("/tsx/gui/icons/rangeMax_Hori" + (useBlackBack ? "_white" : "") + ".png"));
        }

        // The labels exist only once createSliderLabels has run. Before that, the icons are loaded
        // but not yet assigned to them.
        if (subRangeMaxLabel != null) {
            subRangeMaxLabel.setIcon(subRangeMaxIcon);
        }
        if (subRangeMinLabel != null) {
            subRangeMinLabel.setIcon(subRangeMinIcon);
        }
    }

    public void setUseBlackSpinner(boolean useBlack) {
        this.useBlackBack = useBlack;
        blacken();
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;

        SpinnerNumberModel mdl = (SpinnerNumberModel) spinner.getModel();
        // The model value is updated before the bounds. If the new value falls outside the old
        // bounds, the model still holds it until the bounds below catch up.
        mdl.setValue(value * scale);
        mdl.setMinimum(min * scale);
        mdl.setMaximum(max * scale);
    }

    public String getResetText() {
        return resetText;
    }

    public void setResetText(String resetText) {
        this.resetText = resetText;
        reset.setText(resetText);
    }

    public void setSliderMode(int mode) {
        this.sliderMode = mode;
    }

    public int getSliderMode(int mode) {
        return this.sliderMode;
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        for (Component c : this.getComponents()) {
            // Labels keep their enabled state, so the color and name labels do not look greyed
            // out.
            if (!(c instanceof JLabel)) {
                c.setEnabled(enabled);
            }
        }
    }

    private void applySpinner() {

        if (setValCnt > 0) {
            return;
        }

        int sval = getSpinnerValue();

        if (sval != value) {
            setValue(sval);
        }

    }

    private void applySlider() {

        if (setValCnt > 0) {
            return;
        }

        int sval = getSliderValue();

        if (sval != value) {
            setValue(sval);
        }

    }

    private void applyScrollbar() {

        if (setValCnt > 0) {
            return;
        }

        int sval = getScrollBarValue();

        if (sval != value) {
            setValue(sval);
        }

    }

    private int getScrollBarValue() {
        // The vertical scroll bar runs inverted so that its top end is the maximum; a scroll bar
        // value s maps back to min + max - s. Example: with min 0 and max 100, a bar value of 30
        // reads as 70.
        return vertical ? (min + max) - scrollbar.getValue() : scrollbar.getValue();
    }

    private int getSliderValue() {
        return slider.getValue();
    }

    private int getSpinnerValue() {
        // The spinner holds the scaled value as a Double; dividing by scale and rounding gives the
        // nearest raw integer. Example: with scale 0.01 a spinner value of 1.25 becomes 125. The
        // cast assumes the model holds a Double, which it does as long as it is built from double
        // arguments.
        return (int) Math.round(((Double) spinner.getValue()).doubleValue() / scale);
    }

    private void setScrollBarValue(int val) {
        if (vertical) {
            // Stores the mirrored position so that a larger value sits higher on a vertical bar;
            // this must stay the exact inverse of getScrollBarValue, or each update would bounce
            // between two values.
            scrollbar.setValue(min + max - val);
        } else {
            scrollbar.setValue(val);
        }
    }

    private void setSliderValue(int val) {
        slider.setValue(val);
    }

    private void setSpinnerValue(int val) {
        // The int times the double scale gives a Double, so the model keeps Double values and
        // getSpinnerValue's cast holds.
        spinner.setValue(val * scale);
    }

    /**
     * Gets whether the slider or scroll bar is adjusting or the spinner has
     * the focus.
     *
     * @return true while the value is being adjusted.
     */
    public boolean getValueIsAdjusting() {
        boolean isAdjusting = useSlider ? slider.getValueIsAdjusting() : scrollbar.getValueIsAdjusting();
        // Focus in the spinner counts as adjusting, so callers can tell that the user may still be
        // typing.
        return isAdjusting || hasSpinnerFocus();
    }

    private boolean hadFocus = false;

    private void updateFocus() {

        boolean hasFocus = hasSpinnerFocus() || slider.hasFocus() || scrollbar.hasFocus();

        // The border is replaced only when focus enters or leaves the control as a whole, not when
        // it moves between the inner widgets.
        if (hasFocus == hadFocus) {
            return;
        }

        hadFocus = hasFocus;

        Color c = hasFocus ? COLOR_SELECTED : COLOR_DESELECTED;

        Border b = BorderFactory.createMatteBorder(1, 1, 1, 1, c);
        setBorder(b);
    }

    private final MouseAdapter sliderMouseAdapter = new MouseAdapter() {
        @Override
        public void mouseReleased(MouseEvent e) {
            if (sliderMode == SLIDER_MODE_ONMOUSEREL) {
                applySlider();
            }
        }
    };

    private final FocusAdapter focusAdapter = new FocusAdapter() {

        @Override
        public void focusGained(FocusEvent e) {

            // Forward focus:
            for (FocusListener fl : getFocusListeners()) {
                // Focus changes on the inner widgets are forwarded to this panel's own listeners,
                // with the panel as the source, so users can treat the control as a single
                // focusable unit.
                fl.focusGained(new FocusEvent(RailControlColored.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }

            updateFocus();
        }

        @Override
        public void focusLost(FocusEvent e) {

            // Forward focus:
            for (FocusListener fl : getFocusListeners()) {
                fl.focusLost(new FocusEvent(RailControlColored.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }

            updateFocus();
        }

    };

}
