/*
 * Keeps a process-wide map from string keys to arbitrary objects, plus a set of shared Swing
 * border constants. The map is created lazily by the first set call. Both set and get lock on the
 * class, so map creation and access from several threads are serialized. The border fields are
 * built once when the class loads, and every caller receives the same instances.
 */
package zennotra.tb2gui.lookandfeel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

public class GuiDefaults {

    /**
     * Stays null until the first set; until then get returns null for every key, the same result
     * as for a key that was never stored.
     */
    static private Map<String, Object> defaults = null;
    
    /**
     * Replaces any value already stored under the key.
     */
    synchronized static public void set(String key, Object value)
    {
        if (defaults == null)
            defaults = new HashMap<>();
        defaults.put(key, value);
    }
    
    synchronized static public Object get(String key)
    {
        if (defaults == null)
            return null;
        return defaults.get(key);
    }
    
    /**
     * createMatteBorder takes top, left, bottom and right insets in pixels, so this paints only a
     * 1-pixel line along the bottom; the borders below use the same argument order.
     */
    final static public MatteBorder brd = BorderFactory.createMatteBorder(0,
			0, 1, 0, Color.GRAY);

    final static public Border bevelWhiteGray = BorderFactory
			.createBevelBorder(BevelBorder.RAISED, Color.white, Color.gray);

    final static public Border bevelGrayWhite = BorderFactory
			.createBevelBorder(BevelBorder.RAISED, Color.gray, Color.white);

    final static public Border topThinlight = BorderFactory
			.createMatteBorder(2, 0, 0, 0, Color.LIGHT_GRAY);

    final static public Border bottom = BorderFactory.createMatteBorder(0, 0,
			2, 0, Color.GRAY);

    final static public Border top = BorderFactory.createMatteBorder(2, 0, 0,
			0, Color.GRAY);

    final static public Border topLight = BorderFactory.createMatteBorder(3, 0,
			0, 0, Color.LIGHT_GRAY);

    final static public Border topRightLight = BorderFactory.createMatteBorder(
			2, 0, 0, 5, Color.LIGHT_GRAY);

    final static public Border bottomLight = BorderFactory.createMatteBorder(0,
			0, 3, 0, Color.LIGHT_GRAY);

    final static public Border bottomThinlight = BorderFactory
			.createMatteBorder(0, 0, 2, 0, Color.LIGHT_GRAY);

    final static public Border outerborder = BorderFactory.createMatteBorder(0,
			5, 0, 5, Color.LIGHT_GRAY);

    final static public Border outerWarningborder = BorderFactory.createMatteBorder(
    		0, 5, 0, 5, new Color(204, 0, 51));
    
    final static public Border leftborder = BorderFactory.createMatteBorder(0,
			5, 0, 0, Color.LIGHT_GRAY);

    final static public Border rightborder = BorderFactory.createMatteBorder(0,
			0, 0, 5, Color.LIGHT_GRAY);

    final static public Border rightborderblack = BorderFactory
			.createMatteBorder(0, 0, 0, 5, Color.BLACK);

    /**
     * All four insets are zero, so this border takes no space and paints nothing.
     */
    final static public Border borderNone = BorderFactory.createMatteBorder(0,
			0, 0, 0, Color.GRAY);

    final static public Border leftthinborder = BorderFactory.createMatteBorder(
			0, 2, 0, 0, Color.LIGHT_GRAY);

    final static public Border rightthinborder = BorderFactory
			.createMatteBorder(0, 0, 0, 2, Color.LIGHT_GRAY);
    
}
