package cylavel.basics;

/**
 *
 * Any visible control implements the WebConfigControl interface
 * so it can be uniquely handled in the config programme
 *
 */
public interface WebConfigControl extends WebConfigChangeSupport {

    /** The value for the control has changed */
    public void setControlValue(Object change);


    /** Get the current value of a control */
    public Object getControlValue();


    /**
     * @return the mnemo used in this control
     */
    public String getMnemo();


    /**
     * @return the valueType (0: int, 1: double, 2: string, 3: bool, 4: ip address)
     */
    public int getValueType();

    
}
