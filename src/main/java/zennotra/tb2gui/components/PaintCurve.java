package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

/**
 * Transparent layer that draws one curve over its whole area. The points are given in the range
 * 0..1 for both axes, with y = 0 at the bottom.
 */
public class PaintCurve extends JComponent
{
	private static final long serialVersionUID = 1L;

	private Color color = Color.WHITE;
	private double[] x = new double[0];
	private double[] y = new double[0];

	public PaintCurve()
	{
		setOpaque(false);
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	/**
	 * Replaces the curve; both arrays hold one entry per point.
	 */
	public void drawCurve(double[] x, double[] y)
	{
		// Both arrays are kept as given. If their lengths differ, paint uses only the shorter
		// length.
		this.x = x;
		this.y = y;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int n = Math.min(x.length, y.length);
		if (n < 2)
			return;
		// One less than the size, so that 1.0 lands on the last pixel inside the component.
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		Path2D.Double path = new Path2D.Double();
		// Screen y grows downward, so y 0.25 with h 100 is drawn at 75.
		path.moveTo(x[0] * w, h - y[0] * h);
		for (int i = 1; i < n; i++)
			path.lineTo(x[i] * w, h - y[i] * h);
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.draw(path);
		g2d.dispose();
	}
}
