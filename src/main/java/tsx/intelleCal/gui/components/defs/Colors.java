/*
 * AWT color constants: a border pair, four opaque status tones, and two overlay colors whose alpha
 * of 80 out of 255 lets the content beneath show through.
 */
package tsx.intelleCal.gui.components.defs;

import java.awt.Color;

public interface Colors
{	
	public final static Color DefaultBorderColor = Color.LIGHT_GRAY;
	public final static Color DefaultBorderTextColor = Color.BLUE.darker();
	
	public final static Color Red = new Color(153, 0, 0);
	public final static Color Orange = new Color(255, 190, 61);
	public final static Color Yellow = new Color(247, 255, 116);
	public final static Color Green = new Color(0, 153, 102);
	
	public final static Color Shadow = new Color(0, 0, 0, 80);
	public final static Color TranspPaneWhite = new Color(254, 254, 254, 80);
}
