/*
 * Wraps a RailControl slider as a configuration control that holds either whole numbers or
 * two-decimal values. The rail moves in integer steps, and setControlValue and getControlValue
 * both use the scale factor to convert between steps and the reported value. The slider listens
 * for its own "valueChange" events and fires them again as "cvalue" plus the mnemonic, or as
 * "uvalue" plus the mnemonic while setControlValue is pushing a value in.
 */
package cylavel.controls;

import com.j3d.gui.components.RailControl;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigRange;

public class WebConfigSlider extends RailControl implements WebConfigControl
{
    private final String mnemo;
    private int format = 0; // int / double
    private boolean setFromOutside;

    public WebConfigSlider(int format, String mnemo)
    {
        super(Color.white, false, false, false, false, false, true);

        this.mnemo = mnemo;
        this.format = format;
        
        switch(format)
        {
            case 0 : 
                setScale(1.0); // RailControle convert internal double value to int value, so scale is needed..
                setDispDec(0);
                setSliderRange(-100, 100);
                setStepSize(1.0);
                break;
            // Any format other than 0 is stored as 1: steps of 0.01 between -1 and 1, shown with
            // two decimals.
            default :
                this.format = 1;
                setScale(0.01);
                setDispDec(2);
                setSliderRange(-1.0, 1.0);
                setStepSize(0.01);
                break;
        }

        // pcl has a field initializer, which runs before this constructor body, so pcl is already
        // set here even though it is declared further down.
        addPropertyChangeListener(pcl);
    }
  
    private PropertyChangeListener pcl = new PropertyChangeListener()
    {
        public void propertyChange (PropertyChangeEvent evt)
        {
	    String propname = evt.getPropertyName();

            if(propname.equals("valueChange"))
            {
                if(!setFromOutside) 
                    firePropertyChange("cvalue" + mnemo, null, getControlValue());
                else {
                    firePropertyChange("uvalue" + mnemo, null, getControlValue());
		}
            }
        }
    };
   
    public void setControlValue(Object o) 
    {
        if (o instanceof Number)
        {
            synchronized(this)
            {
                Number n = (Number)o;
                
                // For example, 0.37 at scale 0.01 becomes step 37, and 4.6 at scale 1.0 rounds to
                // step 5. Values that are not Numbers are ignored.
                int scaledValue = (int)(Math.round(n.doubleValue()/getScale()));
                // Any "valueChange" event raised by setValue while this flag is set is re-fired as
                // "uvalue".
                setFromOutside = true;
                super.setValue(scaledValue);
                setFromOutside = false;
            } 
        }
    }
    
    public Object getControlValue() 
    {
        // Reverses the scaling: for example, step 37 times scale 0.01 gives 0.37.
        return getValue()*getScale();
    }

    public String getMnemo() 
    {
        return mnemo;
    }

    public int getValueType() 
    {
        return format;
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
    
    public void setSliderRange(String minmax)
    {
        WebConfigRange range = WebConfigRange.fromString(minmax);
        // A string that WebConfigRange cannot parse leaves the current range unchanged.
        if(range == null) return;
        setSliderRange(range.min,range.max);
    }

    private void setSliderRange(double min, double max)
    {
        // The bounds go through the same scaling as values, so -1.0..1.0 at scale 0.01 becomes
        // steps -100..100. The scale must therefore be set first, as the constructor does.
        int minscaled = (int)(Math.round(min/getScale()));
        int maxscaled = (int)(Math.round(max/getScale()));
        setRange(minscaled, maxscaled, true);
    }
}
