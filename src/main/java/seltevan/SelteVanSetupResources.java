package seltevan;

import java.util.ResourceBundle;

/**
 * Wrapper properties singleton for easy access to string resources.
 *
 */
public class SelteVanSetupResources {
        
    /**
     * Loaded on first use and kept for the rest of the run; the check is not synchronized.
     */
    private static ResourceBundle INSTANCE;
    
    /**
     * Get the singleton properties instance.
     *
     * @return the properties instance.
     */
    public static ResourceBundle get() {
        if (INSTANCE == null) {
            
            // the resource file is stored in this class's package
            INSTANCE = ResourceBundle.getBundle(SelteVanSetupResources.class.getPackage().getName() + ".strings");
        }
        
        return INSTANCE;
    }    
}
