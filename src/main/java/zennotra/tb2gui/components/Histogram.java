package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Small bar display of a value list read from the device (e.g. the stream rates "gsc", "gst",
 * "gsm"): the values are separated by commas, semicolons or blanks, the last one is the newest.
 * The bars are scaled to the largest value.
 */
public class Histogram extends JComponent
{
	private static final long serialVersionUID = 1L;

	private Color color = Color.GREEN;
	private float[] values = new float[0];

	public Histogram()
	{
		setPreferredSize(new Dimension(60, 20));
		setMinimumSize(new Dimension(60, 20));
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	/**
	 * Takes the device's value string; parts that are no numbers are skipped.
	 */
	public void setHistogram(String histogram)
	{
		List<Float> tmp = new ArrayList<Float>();
		if (histogram != null)
		{
			// Trimming first keeps a leading separator from making an empty first part. "1, 2;x 3"
			// gives 1, 2 and 3, and an empty or null string gives no values.
			for (String part : histogram.trim().split("[,;\\s]+"))
			{
				try
				{
					tmp.add(Float.parseFloat(part));
				}
				catch (NumberFormatException ex)
				{
					// not a value
				}
			}
		}
		float[] v = new float[tmp.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = tmp.get(i);
		values = v;
		repaint();
	}

	/**
	 * @return the newest value, 0 if there is none
	 */
	public float getLastVal()
	{
		float[] v = values;
		return v.length == 0 ? 0f : v[v.length - 1];
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, w, h);
		float[] v = values;
		if (v.length == 0)
			return;
		float max = 0;
		for (float f : v)
			max = Math.max(max, f);
		// If every value is zero or below, nothing is drawn, and max is never used as a zero
		// divisor.
		if (max <= 0)
			return;
		g.setColor(color);
		for (int i = 0; i < v.length; i++)
		{
			int x0 = i * w / v.length;
			// With width 60 and 4 values each column is 15 pixels and the bar 14, leaving a 1
			// pixel gap. Negative values get no height.
			int x1 = (i + 1) * w / v.length;
			int bh = Math.round(Math.max(0, v[i]) / max * (h - 1));
			g.fillRect(x0, h - bh, Math.max(1, x1 - x0 - 1), bh);
		}
	}
}
