/*
 * Holds one named value with no visible component: the constructor seeds a default from the value
 * type, and the getters and setters just read and replace that value and the onChange string.
 */
package cylavel.controls;

import cylavel.basics.WebConfigControl;

public class WebConfigHidden implements WebConfigControl {
    private final String mnemo;
    private final int valueType;
    private Object value;
    private String onChange;
    
    
    public WebConfigHidden(String mnemo, int valueType) {
        this.mnemo = mnemo;
        this.valueType = valueType;
        // default value depending on the value type
        switch (valueType) {
            // Type 0 starts as Integer 0, type 1 as Double 0.0, types 2 and 4 as an empty string,
            // type 3 as Boolean true, and any other type as null.
            case 0: value = 0; break;
            case 1: value = 0.0; break;
            case 2: 
            case 4: value = ""; break;
            case 3: value = true; break;
            default: value = null; break;
        }
        onChange=null;
    }

    @Override
    public void setControlValue(Object controlValue) {
        value=controlValue;
    }

    @Override
    public Object getControlValue() {
        return value;
    }

    @Override
    public String getMnemo() {
        return mnemo;
    }

    @Override
    public int getValueType() {
        return valueType;
    }    
    
    /**
     * @return the onChange
     */
    @Override  
    public String getOnChange() {
        return onChange;
    }

    /**
     * @param change the onChange to set
     */
    @Override
    public void setOnChange(String change) {
        this.onChange = change;
    }
}
