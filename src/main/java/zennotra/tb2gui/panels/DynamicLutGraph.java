/*
 * Draws a lookup-table graph on a black background: a line for each value index across the cached
 * entries, markers for nodes, a vertical line at the current entry's x position, and a legend
 * showing the current values. Callers push data through the setters, which store it under a shared
 * lock and request a repaint. paintComponent then holds that lock and rescales the axes from the
 * cache before drawing each layer. Every curve is grey while the table is disabled.
 */
package zennotra.tb2gui.panels;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

import zennotra.tb2basics.dlut.DynamicLutDisplay;
import zennotra.tb2basics.dlut.DynamicLutEntry;

public class DynamicLutGraph extends JComponent implements DynamicLutDisplay {

	/**
	 * Colour i draws the i-th value of every entry in lines, nodes and the legend, so an entry may
	 * hold at most 19 values or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final Color[] CURVE_COLORS = {new Color(0x88C6FF), new Color(0xFFFFFF), new Color(0x56FFEB), new Color(0xFFF314), new Color(0xFF70F7), new Color(0xFF0000),
								new Color(0xB2FFC5), new Color(0xF3C2FF), new Color(0xC1BBA4), new Color(0x3071D5), new Color(0xC20084), new Color(0xFF6A00),
								new Color(0x007F46), new Color(0xC49256), new Color(0x00FF00), new Color(0xFFF3A3), new Color(0xFFAA8E), new Color(0x4C9999),
								new Color(0xB2E1FF)};
	
	private static final Color POSITION_COLOR = Color.GREEN;
	private static final Color DISABLED_COLOR = Color.GRAY;
	private static final Color SCALE_COLOR = Color.WHITE;
	private static final Color BACK_COLOR = Color.BLACK;
	
	private List<DynamicLutEntry> cache;
	private List<DynamicLutEntry> nodes;
	private List<String> names;
	private DynamicLutEntry current;
	private boolean enable;
	
	private final Scaler scaler = new Scaler();
	private int mask = -1;
	
	/**
	 * Setters hold this only for the assignment and call repaint outside it. paintComponent holds
	 * it for the whole frame, so no list can be swapped halfway through drawing.
	 */
	private final Object lutLock = new Object();
	
	public void setNames(List<String> names) {
		synchronized(lutLock) {
			this.names = names;
		}
		repaint();
	}
	
	@Override
	public void setCache(List<DynamicLutEntry> cache) {
		synchronized(lutLock) {
			this.cache = cache;
		}
		repaint();
	}

	@Override
	public void setCurrent(DynamicLutEntry current) {
		synchronized(lutLock) {
			this.current = current;
		}
		repaint();
	}

	@Override
	public void setNodes(List<DynamicLutEntry> nodes) {
		synchronized(lutLock) {
			this.nodes = nodes;
		}
		repaint();
	}

	@Override
	public void setLutEnable(boolean enable) {
		synchronized(lutLock) {
			this.enable = enable;
		}
		repaint();
	}

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		synchronized(lutLock) {
			this.mask = mask;
		}
		repaint();
	}

	/**
	 * Joins consecutive entries in list order, so a cache with fewer than two entries draws no
	 * lines.
	 */
	private void paintCache(Graphics2D g2d) {
		if (cache == null)
			return;
		DynamicLutEntry prev = null;
		for (DynamicLutEntry curr : cache) {
			if (prev != null)
				paintLine(g2d, prev, curr);
			prev = curr;
		}
	}
	
	private void paintNodes(Graphics2D g2d) {
		if (nodes == null)
			return;
		for (DynamicLutEntry node : nodes)
			paintNode(g2d, node);
	}
	
	/**
	 * Draws the current entry as a node, then a full-height vertical line at its x.
	 */
	private void paintCurrent(Graphics2D g2d) {
		if (current == null)
			return;
		paintNode(g2d, current);
		int x = scaler.getX(current.getXValue());
		g2d.setColor(enable ? POSITION_COLOR : DISABLED_COLOR);
		g2d.drawLine(x, 0, x, getHeight());
	}
	
	/**
	 * Centres a 5-pixel square on each value: sz/2 is 2, so a point at (100, 50) gives a square
	 * from (98, 48). Revisited entries are filled and others are outlined.
	 */
	private void paintNode(Graphics2D g2d, DynamicLutEntry node) {
		int sz = 5;
		int x = scaler.getX(node.getXValue()) - sz/2;
		g2d.setStroke(new BasicStroke(1));
		for (int idx=0; idx < node.size(); idx++) {
			int y = scaler.getY(node.getYValue(idx)) - sz/2;
			g2d.setColor(enable ? CURVE_COLORS[idx] : DISABLED_COLOR);
			if (node.isRevisited())
				g2d.fillRect(x, y, sz, sz);
			else
				g2d.drawRect(x, y, sz, sz);
		}
	}
	
	private void paintLine(Graphics2D g2d, DynamicLutEntry n1, DynamicLutEntry n2) {
		g2d.setStroke(new BasicStroke(1.5f));
		// When the two entries differ in size, only the indices present in both are joined.
		int num = Math.min(n1.size(), n2.size());
		int x1 = scaler.getX(n1.getXValue());
		int x2 = scaler.getX(n2.getXValue());
		for (int idx=0; idx < num; idx++){
			int y1 = scaler.getY(n1.getYValue(idx));
			int y2 = scaler.getY(n2.getYValue(idx));
			g2d.setColor(enable ? CURVE_COLORS[idx] : DISABLED_COLOR);
			g2d.drawLine(x1, y1, x2, y2);
		}
	}
	
	/**
	 * Maps data values to pixels with a 2% margin on each side, and getY flips the axis so larger
	 * values sit higher. With width 500 and x range 0..100, x=50 gives 10 + 50*0.96*500/100 = 250.
	 * With height 300 and y range -3..3, y=0 gives 300 - (6 + 144) = 150.
	 */
	private class Scaler {

		float xmin = 0;
		float xmax = 100;
		float ymin = -3;
		float ymax = 3;
		
		float brd = 0.02f;
		
		int getX(float x) {
			float w = getWidth();
			return Math.round(brd*w + ((x-xmin)*(1-2*brd)*w)/(xmax-xmin));
		}
		
		int getY(float y) {
			float h = getHeight();
			return Math.round(h - (brd*h + ((y-ymin)*(1-2*brd)*h)/(ymax-ymin)));
		}
		
	}

	/**
	 * Sets the x range from the first and last cache entries. It then finds the y extremes, which
	 * start at -1 and 1, so the range always covers [-1, 1]. A null or empty cache leaves the
	 * scaler unchanged.
	 */
	private void calcScale() {
		
		float ymin = -1;
		float ymax = 1;
		float oldscale = scaler.xmax - scaler.xmin;
		
		if (cache != null && !cache.isEmpty()) {
			scaler.xmin = cache.get(0).getXValue();
			scaler.xmax = cache.get(cache.size()-1).getXValue();
			for (DynamicLutEntry node : cache) {
				for (int idx=0; idx < node.size(); idx++) {
					float y = node.getYValue(idx);
					if (y < ymin)
						ymin = y;
					if (y > ymax)
						ymax = y;
				}
					
			}
			// A bound moves only when the data go outside [-1, 1], and then only if the data pass
			// the bound or have pulled back by more than a quarter of the x span before this call.
			// With a span of 4 and ymin -5, a data minimum of -3 is adopted but -4.5 is not.
			if (ymin < -1 && (ymin < scaler.ymin || ymin > (scaler.ymin + 0.25*oldscale)))
				scaler.ymin = ymin;
			if (ymax > 1 && (ymax > scaler.ymax || ymax < (scaler.ymax - 0.25*oldscale)))
				scaler.ymax = ymax;
			
		} 
	}
	
	private void paintScaleLine(Graphics2D g2d, float y) {
		int screeny = scaler.getY(y);
		g2d.setColor(SCALE_COLOR);
		String stringy = String.format("%+.1f", y);
		int ascent = g2d.getFontMetrics().getAscent();
		int width = g2d.getFontMetrics().stringWidth(stringy);
		// Shifting the baseline down by half the ascent centres the label on the line; the line
		// starts just right of the label.
		g2d.drawString(stringy, 1, screeny + ascent/2);
		g2d.drawLine(2 + width, screeny, getWidth()-1, screeny);
	}
	
	private void paintScale(Graphics2D g2d) {
		// Rounds each bound to one decimal: ymin -2.37 gives Math.round(-23.7) = -24 and a line
		// labelled -2.4.
		paintScaleLine(g2d, 0.1f * Math.round(10 * scaler.ymin));
		paintScaleLine(g2d, 0.1f * Math.round(10 * scaler.ymax));
		paintScaleLine(g2d, 0f);
	}
	
	private List<String> createNumbers() {
		List<String> result = new LinkedList<>();
		// Only called from paintNames after its null check on current.
		for (int idx = 0; idx < current.size(); idx++) {
			float val = current.getYValue(idx);
			result.add(String.format("%.2f",val));
		}
		return result;
	}
	
	private String printName(String name) {
		return name + ": ";
	}
	
	private void paintNames(Graphics2D g2d) {
		if (names == null || current == null)
			return;

		List<String> numbers = createNumbers();
		int maxwname = 0;
		int maxwnumber = 0;
		int h = g2d.getFontMetrics().getHeight();
		
		for (String name : names) {
			int w = g2d.getFontMetrics().stringWidth(printName(name));
			if (w > maxwname)
				maxwname = w;
		}
		
		for (String num : numbers) {
			int w = g2d.getFontMetrics().stringWidth(num);
			if (w > maxwnumber)
				maxwnumber = w;
		}
		
		// Starts (n-1) line heights above the point 3 pixels over the ymin level, so the last of n
		// rows lands there.
		int y = scaler.getY(scaler.ymin) - 3 - (names.size() - 1)*h;
		int idx = 0;
		for (String name : names) {
			// Leaves room for the widest name plus the widest number before the right edge minus 3
			// pixels; the numbers below are right-aligned to that edge.
			int x = getWidth()-maxwname-maxwnumber-3;
			g2d.setColor(enable ? CURVE_COLORS[idx] : DISABLED_COLOR);
			g2d.drawString(printName(name), x, y);
			y += h;
			idx++;
		}
		
		y = scaler.getY(scaler.ymin) - 3 - (names.size() - 1)*h;
		idx = 0;
		for (String number : numbers) {
			int x = getWidth()-3 - g2d.getFontMetrics().stringWidth(number);
			g2d.setColor(enable ? CURVE_COLORS[idx] : DISABLED_COLOR);
			g2d.drawString(number, x, y);
			y += h;
			idx++;
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		
		Graphics2D g2d = (Graphics2D)g;
		// The font is set before any metrics are read, since the scale label and legend widths
		// depend on it.
		g2d.setFont(g2d.getFont().deriveFont(10f));
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(BACK_COLOR);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		
		synchronized(lutLock) {
			
			// Runs first because it updates the scaler that every later step maps through. Each
			// later call paints over the earlier ones, so the current marker ends up on top.
			calcScale();
			
			paintScale(g2d);
			
			paintNames(g2d);
			
			paintCache(g2d);
			
			paintNodes(g2d);
			
			paintCurrent(g2d);
			
		}
	}
	

}
