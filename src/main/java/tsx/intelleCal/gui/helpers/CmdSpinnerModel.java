package tsx.intelleCal.gui.helpers;

import javax.swing.SpinnerNumberModel;

/**
 * A simple model for a JSPinner. When using a JSPinner instance in a GUI just pass
 * instances of this class around instead of SpinnerNumberModel objects. 
 * When using one of the implementations of Number that are part of the Java context 
 * it returns a Double. The convenience methods should make that essentially invisible.
 * @see JSpinner
 */
public class CmdSpinnerModel extends SpinnerNumberModel
{
    ///////////////
    // Constructs
    // 

    public CmdSpinnerModel( Double value, Double minVal, Double maxVal, Double stepSize )
    {
        // The boxed Double arguments make SpinnerNumberModel store and step Double values, which
        // every getter below casts back to.
        super( value, minVal, maxVal, stepSize );
    }

    /**
     * Every getter casts getValue() to Double; a value set as another Number type throws
     * ClassCastException.
     */
    public Double getDoubleValue()
    {
        Double myValue = ( Double ) this.getValue();
        return myValue.doubleValue();
    }

    public Integer getIntegerValue()
    {
        Double myValue = ( Double ) this.getValue();
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return myValue.intValue();
    }

    public Float getFloatValue()
    {
        Double myValue = ( Double ) this.getValue();
        return myValue.floatValue();
    }

    public String getStringValue()
    {
        Double myValue = ( Double ) this.getValue();
        // Goes through float first, so 0.1 reads "0.1" rather than the longer double text.
        return String.valueOf( myValue.floatValue() );
    }

    /////////////////////////////////////////////////////////////////////////////////
    //
    // Previous value stuff
    //
    
    public Double getPreviousDoubleValue()
    {
        // getPreviousValue returns null below the minimum, so these previous-value getters throw
        // NullPointerException at the lower bound.
        Double myValue = ( Double ) this.getPreviousValue();
        return myValue.doubleValue();
    }

    public Integer getPreviousIntegerValue()
    {
        Double myValue = ( Double ) this.getPreviousValue();
        return myValue.intValue();
    }

    public Float getPreviousFloatValue()
    {
        Double myValue = ( Double ) this.getPreviousValue();
        return myValue.floatValue();
    }

    public String getPreviousStringValue()
    {
        Double myValue = ( Double ) this.getPreviousValue();
        return String.valueOf( myValue.floatValue() );
    }
}
