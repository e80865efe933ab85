package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Horizontal bar of the metadata zoom bar value ("met" field b), which the device sends in tenths
 * of a percent (0..1000).
 */
public class MetadataDisplay extends JComponent
{
	private static final long serialVersionUID = 1L;

	private static final int BAR_MAX = 1000;

	private int barPosition = 0;

	public MetadataDisplay()
	{
		setPreferredSize(new Dimension(150, 14));
		setMinimumSize(new Dimension(50, 14));
	}

	/**
	 * @param position 0..1000; values outside are drawn at the nearest end
	 */
	public void setbarPosition(int position)
	{
		// Repaints only when the raw value changes; values out of range are kept as given and
		// clamped only when drawn.
		if (position != barPosition)
		{
			barPosition = position;
			repaint();
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, w, h);
		int pos = Math.max(0, Math.min(BAR_MAX, barPosition));
		g.setColor(new Color(0, 160, 0));
		// With width 150 and position 500 the filled part is 75 pixels wide.
		g.fillRect(0, 0, pos * w / BAR_MAX, h);
		g.setColor(Color.WHITE);
		// Integer division turns tenths of a percent into text: 567 gives "56.7 %", 1000 gives
		// "100.0 %".
		String txt = (pos / 10) + "." + (pos % 10) + " %";
		g.drawString(txt, (w - g.getFontMetrics().stringWidth(txt)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
	}
}
