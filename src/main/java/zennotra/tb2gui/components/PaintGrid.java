/*
 * Draws, without filling the background, divX + 1 vertical and divY + 1 horizontal lines spread
 * evenly over the component, both edges included; each setter stores its value and repaints.
 */
package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Transparent layer that divides its area into divX columns and divY rows of grid lines.
 */
public class PaintGrid extends JComponent
{
	private static final long serialVersionUID = 1L;

	private int divX = 1;
	private int divY = 1;
	private Color color = Color.DARK_GRAY;

	public PaintGrid()
	{
		setOpaque(false);
	}

	public void setDivX(int divX)
	{
		this.divX = divX;
		repaint();
	}

	public void setDivY(int divY)
	{
		this.divY = divY;
		repaint();
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The last pixel is at width - 1, so the line for i = divX falls on the right edge instead
		// of just outside it.
		int w = getWidth() - 1;
		int h = getHeight() - 1;
		g.setColor(color);
		for (int i = 0; i <= divX; i++)
		{
			// Integer division spreads the rest: width 100 gives w = 99 and, with divX = 4, lines
			// at 0, 24, 49, 74 and 99.
			int px = i * w / divX;
			g.drawLine(px, 0, px, h);
		}
		for (int i = 0; i <= divY; i++)
		{
			int py = i * h / divY;
			g.drawLine(0, py, w, py);
		}
	}
}
