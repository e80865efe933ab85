/*
 * Loads the LED status icons from this class's package on the classpath. When a file is missing it
 * logs a SEVERE entry and substitutes an empty icon, so the constants are never null.
 */
package tsx.gui.icons;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class TsxIcons {
    
    /**
     * Declared before the icons so that it is already initialised when createIcon needs to log.
     */
    private static final Logger logger = Logger.getLogger("TsxIcons");

    
    public static final Icon LED_RED = createIcon("red_led.png");
    public static final Icon LED_GREEN = createIcon("green_led.png");
    public static final Icon LED_DARKGREEN = createIcon("darkgreen_led.png");
    public static final Icon LED_BLACK = createIcon("black_led.png");
    
    
    private static Icon createIcon(String path) {
        URL resource = TsxIcons.class.getResource(path);
        if (resource==null) {
            logger.log(Level.SEVERE, "Resource {0} does not exist", path);
            return new ImageIcon();
        } else {
            return new ImageIcon(resource);
        }
    }
    
}
