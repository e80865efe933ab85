package zennotra.tb2basics;

import java.util.Map;

/**
 * This interface is a utility interface that defines a basic structure
 * for the components that configure their startup.
 * The properties are stored in a Map and the section is identified by a
 * String.
 */
public interface Configurable {

    /**
     * This function fills the given map with the configuration of the
     * current class
     * @param params the parameters of the class
     */
    public void getConfiguration(Map<String, String> params);

    /**
     * This function applies the configuration to the class
     * @param params the parameters of the class
     */
    public void applyConfiguration(Map<String, String> params);

    /**
     * This function gets the section name.
     * In case the class wants to be pure and not be nominated with a special
     * section name, this function should return an empty String.
     * @return the section name
     * @see GlobalSettings
     */
    public String getSectionName();
}
