/*
 * A JSpinner configuration control whose format code picks the model. Code 4 gives integers 0 to
 * 255 starting at 1, code 0 gives any int, and code 1 gives doubles in steps of 0.1. The fields
 * stepSize, rangeMin and rangeMax mirror the model. The mouse-wheel handler uses them to step and
 * clamp the value, and setSpinStepSize and setSpinRange read them when they rebuild the model.
 * Every value change fires "cvalue" plus the mnemonic, or "uvalue" while setControlValue runs. For
 * any other format code no model is set here, and the wheel does nothing.
 */
package cylavel.controls;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;
import cylavel.basics.WebConfigRange;

public class WebConfigSpinner extends JSpinner implements WebConfigControl
{
    private String mnemo;
    private int format = 0;
    private Object stepSize;
    private Object rangeMin;
    private Object rangeMax;
    /**
     * Set only inside setControlValue, so the change listener can tell a value pushed in from
     * outside from a user edit.
     */
    private boolean setFromOutside = false;
    
    public WebConfigSpinner(int formatType, String nemo)
    {
        mnemo = nemo;
        format = formatType;
        
        setFont(WebConfigGuiDefaults.SPINNER_FONT);
        setFocusable(true);
        setOpaque(true);
        setLocale(Locale.US);

        // The listener sits on the spinner, not the model. JSpinner forwards changes from
        // whichever model is current, so it keeps working after setModel replaces the model.
        addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent e) 
            {
                String propname = "";
                
                if(!setFromOutside) 
                    firePropertyChange("cvalue" + mnemo, null, getControlValue());
                else {
                    firePropertyChange("uvalue" + mnemo, null, getControlValue());
		}
            } 	   	
        });

        addMouseWheelListener(new MouseAdapter()
        {
            public void mouseWheelMoved(MouseWheelEvent mw)
            {
                try
                {
                    // The wheel rotation is negative when the wheel turns up, so subtracting it
                    // raises the value. Format 4 always moves by one, whatever stepSize holds.
                    if(format == 4)
                    {
                        setValue(new Integer(((Integer)getValue()).intValue()-mw.getWheelRotation()));
                        // SpinnerNumberModel.setValue does not check the bounds, so the value is
                        // clamped here by hand: 255 plus one becomes 256 and is then set back to
                        // 255.
                        if(((Integer)getValue()).intValue()<((Integer)rangeMin).intValue()) setValue(rangeMin);
                        if(((Integer)getValue()).intValue()>((Integer)rangeMax).intValue()) setValue(rangeMax);
                        commitEdit();
                    }
                    else if(format == 0)
                    {
                        // Scaled by the step: value 10, step 5 and rotation -1 give 15.
                        setValue(((Integer)getValue()).intValue()-mw.getWheelRotation()*((Integer)stepSize).intValue());
                        if(((Integer)getValue()).intValue()<((Integer)rangeMin).intValue()) setValue(rangeMin);
                        if(((Integer)getValue()).intValue()>((Integer)rangeMax).intValue()) setValue(rangeMax);
                        commitEdit();
                    }
                    else if(format == 1)
                    {
                        // Relies on the format 1 model holding Double values for the casts.
                        setValue((Double)getValue()-Double.valueOf(mw.getWheelRotation()*((Double)stepSize).doubleValue()));
                        if((Double)getValue()<(Double)rangeMin) setValue(rangeMin);
                        if((Double)getValue()>(Double)rangeMax) setValue(rangeMax);
                        commitEdit();
                    }
                }
                catch(ParseException ex)
                {
                    System.err.println("ParseException hwile mouse wheel action tries to set spinner value with type: " + format);
                }
            }
        });
	
	// The width depends on the format, while the height stays 18 for all formats.
	int width = 45, height = 18;
        if(format == 4)
        {
            width = 45;
            stepSize = 1;
            rangeMin = 0;
            rangeMax = 255;
            setModel(new SpinnerNumberModel(1, 0, 255, 1));
            JSpinner.NumberEditor ne = new JSpinner.NumberEditor(this,"###");
            setEditor(ne);
        } 
        else if(format == 0)
        {
            width = 55;
            stepSize = 1;
            rangeMin = Integer.MIN_VALUE;
            rangeMax = Integer.MAX_VALUE;
            setModel(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
            JSpinner.NumberEditor ne = new JSpinner.NumberEditor(this,"####");
            setEditor(ne);
        }
        else if(format == 1)
        {
            width = 70;
            stepSize = 0.1;
            rangeMin = (double)Integer.MIN_VALUE;
            rangeMax = (double)Integer.MAX_VALUE;
            setModel(new SpinnerNumberModel(0d,(double)Integer.MIN_VALUE,(double)Integer.MAX_VALUE,0.1d));
            JSpinner.NumberEditor ne = new JSpinner.NumberEditor(this,"####.###");
            setEditor(ne);
        }

        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        setSize(getPreferredSize());
    }
 
    /**
     * Values the model rejects are dropped silently; setFromOutside is reset in every case, so later
     * user edits report "cvalue".
     */
    public void setControlValue(Object value)
    {
        try
        {
            setFromOutside = true;
            super.setValue(value);
            commitEdit();
        }
        catch(ParseException ex){}
        catch(IllegalArgumentException ex){}
        finally
        {
            setFromOutside = false;
        }
    }

    public void setSpinStepSize(String stepsize)
    {
        if(format == 0)
        {
            // parseInt throws NumberFormatException for text that is not a number, and nothing
            // here catches it. The new model starts at 0 inside the stored range, so the previous
            // value is dropped.
            int step = Integer.parseInt(stepsize);
            int minr = ((Integer)rangeMin).intValue();
            int maxr = ((Integer)rangeMax).intValue();
            setModel(new SpinnerNumberModel(0, minr, maxr, step));
            stepSize = step;
        }
        else if(format == 1)
        {
            double step = Double.parseDouble(stepsize);
            double minr = ((Double)rangeMin).doubleValue();
            double maxr = ((Double)rangeMax).doubleValue();
            setModel(new SpinnerNumberModel(0d, minr, maxr, step));
            stepSize = step;
        }
    }

    /**
     * The new range keeps the current step size and also resets the value to 0, or to the nearest
     * bound when 0 lies outside the range; format 4 is left untouched.
     */
    public void setSpinRange(String minmax)
    {
        WebConfigRange range = WebConfigRange.fromString(minmax);
        if(range == null) return;
        
        if(format == 0)
        {
            int step = ((Integer)stepSize).intValue();
            // The cast truncates toward zero, so bounds of 2.7 and -2.7 become 2 and -2.
            int minr = (int)range.min;
            int maxr = (int)range.max;
            rangeMin = minr;
            rangeMax = maxr;
            // For example, range 5..10 starts at 5, range -10..-3 starts at -3, and range -5..5
            // starts at 0.
            setModel(new SpinnerNumberModel(Math.max(minr, Math.min(0, maxr)), minr, maxr, step));
        }
        else if(format == 1)
        {
            double step = ((Double)stepSize).doubleValue();
            double minr = range.min;
            double maxr = range.max;
            rangeMin = minr;
            rangeMax = maxr;
            setModel(new SpinnerNumberModel(Math.max(minr, Math.min(0d, maxr)), minr, maxr, step));
        }
    }
    
    private void fireNewMouseEvent()
    {
        // Builds a drag event at 0,0 with this spinner as its source. getParent must be non-null,
        // so this works only once the spinner has been added to a container.
        int id = MouseEvent.MOUSE_DRAGGED;

        MouseEvent m = new MouseEvent(this, 
                                      id,
                                      System.currentTimeMillis(),
                                      0, 
                                      0, 
                                      0,
                                      0,
                                      false);
        getParent().dispatchEvent(m);
        System.out.println("mouse");
    }
    
    public String getMnemo()
    {
        return mnemo;
    }

    public Object getControlValue()
    {
        return super.getValue();
    }

    public int getValueType() 
    {
        // Codes 0 and 4 both hold integers and report 0; code 1 and any unknown code report 1.
        switch(format)
        {
            case 0 : 
            case 4 : return 0;
            case 1 : return 1;
        }
        return 1;
    }
    
    private String onChange = null;

    public String getOnChange() 
    {
    	return onChange;
    }
    
    public void setOnChange(String s)
    {
        onChange = s;
    }
}
