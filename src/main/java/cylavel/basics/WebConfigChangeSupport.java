package cylavel.basics;

/**
 *
 * Controls that carry an onChange parameter implement WebConfigChangeSupport
 * so it can be uniquely handled in the control of the config programme
 *
 */
public interface WebConfigChangeSupport {

    /** get the onChange parameter */
    public String getOnChange();

    /** set the onChange parameter */
    public void setOnChange(String onChange);
}
