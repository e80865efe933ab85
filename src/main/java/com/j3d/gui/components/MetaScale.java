package com.j3d.gui.components;

import com.j3d.generics.utils.Utils;
import com.j3d.spc.MetadataLookupTable;
import com.j3d.spc.Spc7kMetadataLookupTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JPanel;

public class MetaScale extends JPanel {	
	public static final String PROP_VALUE = "value";
	
	/* adjustable sizes */
	private int scaleWidth  =  1_000;  // current scale width in pixels
	private int padding     =    500;  // padding to the left/right
	private int imgHeight   =      0;
	private int imgWidth    =  2_000;  // imgWidth = scaleWidth + 2*padding

	/* settings */
	private MetadataLookupTable lut       = null; // used to create the ticks
	private float[]             ticks     = null; // the current major ticks
	private int                 subticks  =    4; // number of sub-steps per tick interval
	private NumberFormat        numberFormat = new DecimalFormat("0.0");
	private boolean             showNumbers = true;  // toggle if numbers are shown at all
	private int                 wheelIncrement   = 16;
	private boolean             mouseEnabled = false; // disable mouse-editing
	
	private int value = 0;        // current value of the slider, [0, 65535]
	private boolean inverted = false;
	
	/* rendering */
	private BufferedImage img = null;
	private boolean imgValid = false;
	
	public MetaScale() {
		setFocusable(true);
		addMouseListener(mouseListener);
		addMouseWheelListener(mouseWheelListener);
		addMouseMotionListener(mouseMotionListener);
	}
	
	public int getScaleWidth() {
		return scaleWidth;
	}
	
	public void setScaleWidth(int scaleWidth) {
		this.scaleWidth = scaleWidth;
		imgValid = false;
		repaint();
	}
	
	public float[] getTicks() {
		return ticks;
	}

	public void setTicks(float[] ticks) {
		this.ticks = ticks;
		imgValid = false;
		repaint();
	}

	public int getSubticks() {
		return subticks;
	}

	public void setSubticks(int subticks) {
		this.subticks = subticks;
		imgValid = false;
		repaint();
	}

	public MetadataLookupTable getLut() {
		return lut;
	}

	public void setLut(MetadataLookupTable lut) {
		this.lut = lut;
		imgValid = false;
		repaint();
	}

	public int getWheelIncrement() {
		return wheelIncrement;
	}

	public void setWheelIncrement(int wheelIncrement) {
		this.wheelIncrement = wheelIncrement;
	}

	public boolean isMouseEnabled() {
		return mouseEnabled;
	}

	public void setMouseEnabled(boolean mouseEnabled) {
		this.mouseEnabled = mouseEnabled;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		imgValid = false;
		repaint();
	}

	/** Are numbers shown at all? */
	public boolean isShowNumbers() {
		return showNumbers;
	}

	/** Toggle if numbers are shown at all */
	public void setShowNumbers(boolean showNumbers) {
		this.showNumbers = showNumbers;
		imgValid = false;
		repaint();
	}

	/** The current value slider position in [0, 65535], performs inversion! */
	public int getValue() {
		return iv(value);
	}

	/** The current value slider position in [0, 65535], performs inversion! */
	public void setValue(int pos) {
		// The public position is mapped into the stored orientation before clipping and storing.
		setValueInternal(iv(pos)); // iv prevents interference with inverted settings
	}
	
	/** The current meta-value. Corresponds to getValue(). */
	public double getMetaValue() {
		if (lut == null)
			lut = new Spc7kMetadataLookupTable();
		return lut.getMetaValue(getValue());
	}

	/** Are values inverted? */
	public boolean isInverted() {
		return inverted;
	}

	/** Invert all values. */
	public void setInverted(boolean inverted) {
		if (this.inverted == inverted)
			return;
		this.inverted = inverted;
		// Mirrors the stored raw value so the value seen through getValue() stays the same after
		// toggling.
		value = 0xFFFF - value;
		imgValid = false;
		repaint();
	}

	/** Invert the passed value, if inverted mode is on (self-reversible) */
	private int iv(int v) {
		// Applying this twice gives back the input, so it converts both ways between stored and
		// public values.
		return this.inverted ? 0xFFFF-v : v;
	}

	/** Set the value at position pos */
	private void setValueInternal(int pos) {
		// Clips to [0, 65535]; an event fires only when the stored value really changes.
		int newValue = Utils.clip(pos, 0, 0xFFFF);
		int oldValue = value;
		
		if (value != newValue) {
			value = newValue;
			// Listeners get public (inverted if set) values, not the stored ones.
			firePropertyChange(PROP_VALUE, iv(oldValue), iv(newValue));
			repaint();
		}
	}
		
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		int h = getHeight();
		int w = getWidth();
		
		// Rebuilds the strip when the height or half-width changed, since padding is forced to
		// half the panel width so the scale ends can reach the center cursor.
		if ((img == null) || !imgValid || (imgHeight != h) || padding != (w / 2)) {
			imgHeight = h;
			padding = w / 2;
			updateImage();
		}
		
		// draw image
		int x = w / 2 - padding - value * scaleWidth / 0xFFFF; // image x = padding corresponds to 0
		g2d.drawImage(img, x, 0, null);
		
		// draw center cursor
		g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.setColor(new Color(0x40000000, true));
		g2d.drawLine(w/2, 1, w/2, h-4);
		
		// custom RAW slider
		g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2d.setColor(new Color(0x80000000, true)); // shadow
		g2d.drawRect(w/2-4, 2, 10, h-4);
		g2d.setColor(new Color(0xC0FF0000, true)); // red border
		g2d.drawRect(w/2-5, 1, 10, h-4);
		
		// disabled
		if (!isEnabled()) {
			g2d.setColor(new Color(0x80FFFFFF, true));
			g2d.fillRect(0,0,w,h);
		}
	}
	
	/**
	 * Maps rel in [0,1] to an alpha byte of up to 0x80 in the top bits of an ARGB int, with black
	 * RGB; e.g. 0.5 gives 0x40000000.
	 */
	private int glass(float rel) {
		return ((int)(rel*0x80)) << 24;
	}
	
	/** Renders a new version into the image */
	private void updateImage() {
		// defaults
		if (lut == null)
			lut = new Spc7kMetadataLookupTable();
		if (ticks == null)
			ticks = new float[] { 0, 50, 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650 };

		// update variables
		this.imgWidth = scaleWidth + 2*padding;
		
		// create buffer image
		this.img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
		this.img.createGraphics();
		Graphics2D g = (Graphics2D) this.img.getGraphics();

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // vital for good looks!
		
		// tools
		g.setFont(getFont());
		int fontHeight = g.getFontMetrics().getHeight();
		int fontOffset = 4;
		// Major ticks leave room below for the label baseline; subticks are two thirds of that
		// height.
		int tickHeight = imgHeight - fontOffset - fontHeight;
		int subTickHeight = (int) (0.66*tickHeight);
		
		Color background   = new Color(0x888855);
		
		Color scaleborder  = new Color(0xFFFF88);
		Color scalecenter  = new Color(0xFFFFDD);

		Color glass1 = new Color(glass(1.0f), true);
		Color glass2 = new Color(glass(0.5f), true);
		Color glass3 = new Color(glass(0.25f), true);
		Color glass4 = new Color(glass(0.16f), true);
		Color glass5 = new Color(glass(0.08f), true);
		
		// glas finish with user paint
		Point2D top = new Point2D.Float(0.0f, 0.0f);
		Point2D btm = new Point2D.Float(0.0f, imgHeight);
		float[] glassdist = {0, 0.1f, 0.2f, 0.3f, 0.4f, 0.6f, 0.7f, 0.8f, 0.9f, 1};
		Color[] glasscol = {glass1, glass2, glass3, glass4, glass5, glass5, glass4, glass3, glass2, glass1};
		LinearGradientPaint glass = new LinearGradientPaint(top, btm, glassdist, glasscol);
		
		// linear for scale
		Point2D left  = new Point2D.Float(padding, 0.0f);
		Point2D right = new Point2D.Float(padding + scaleWidth, 0.0f);
		float[] scaledist = {0,  0.5f, 1};
		Color[] scalecol  = {scaleborder, scalecenter, scaleborder};
		LinearGradientPaint scale = new LinearGradientPaint(left, right, scaledist, scalecol);
		
		/* render buffer image */
		
		// background color
		g.setColor(background);
		g.fillRect(0,0,imgWidth,imgHeight);
		
		// scale finish with user paint
		g.setPaint(scale);
		g.fillRect(padding, 0, scaleWidth, imgHeight);
		
		// glas finish with user paint
		g.setPaint(glass);
		g.fillRect(0, 0, imgWidth, imgHeight);

		// draw tick and labels
		float prev = 0;
		
		// for T[i] in steps: render subticks in current interval
		// between T[n-1] and T[i]
		boolean first = true;
		// Subticks for an interval are drawn when reaching its upper tick, so the first tick draws
		// none; ticks and subticks outside the LUT range are skipped.
		for (float tick : ticks) {
			if (!first && subticks>0) { // we skip it the first time because we have no interval
				// draw subticks in current interval [prev -> tick]
				for (int i=0; i<subticks; i++) {
					// Splits [prev, tick] into subticks+1 equal steps and takes the inner points;
					// e.g. prev 0, tick 50, subticks 4 gives 10, 20, 30, 40.
					double subpos = Utils.interpolateLinear(i+1, 0, subticks+1, prev, tick);
					if (isInLutRange(subpos)) {
						drawTick(g, subpos, subTickHeight, 1);
					}
				}
			}
			if (isInLutRange(tick)) {
				drawTick(g, tick, tickHeight, 2);
				if (showNumbers) {
					drawLabel(g, tick, imgHeight-fontOffset);
				}
			}
			first = false;
			prev = tick;
		}
		
		// done
		imgValid = true;
	}
	
	/** converts from pixels to channel value */
	private int pix2val(int pixels) {
		// Integer math multiplies first to keep precision; a scaleWidth of 0 throws
		// ArithmeticException.
		return pixels * 0xFFFF / this.scaleWidth;
	}
	
	/** converts from channel value to pixels */
	private int val2pix(int value) {
		return value * this.scaleWidth / 0xFFFF;
	}

	/** Get the x-coordinate in the image for a specific meta-value */
	private int getPosInImg(double metavalue) {
		// Takes the LUT position of a meta-value, applies inversion, then scales to pixels and
		// offsets by the left padding.
		double pix = val2pix(iv(lut.getMetaPosition(metavalue, false)));
		return (int) Math.round(this.padding + pix);
	}
	
	/** Checks whether a meta-value is currently inside the LUT range. If it's outside,
	 * no ticks are shown. */
	private boolean isInLutRange(double metavalue) {
		// The LUT may run either way, so the ends are ordered before the range test.
		double min = lut.getMetaValue(0);
		double max = lut.getMetaValue(0xFFFF);
		if (min > max) {
			double tmp = min; min=max; max=tmp; // swap
		}
		return (metavalue >= min) && (metavalue <= max);
	}
	
	/** draws a single tick */
	private void drawTick(Graphics2D g, double pos, int height, int width) {
		g.setColor(Color.BLACK);
		g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			
		int x = getPosInImg(pos);
		g.drawLine(x, -5, x, height);
	}
	
	/** draws a single number */
	private void drawLabel(Graphics2D g, double pos, int y) {
		String text = numberFormat.format(pos);
		int x = getPosInImg(pos) - (g.getFontMetrics().stringWidth(text) / 2);
		g.drawString(text, x, y);
	}

	/** Is the slider currently being changed by the user (drag or wheel)? */
	public boolean getValueIsAdjusting() {
		// True while a drag is under way or a wheel step is being applied.
		return dragging || stepping;
	}
	
	/** Point where a drag-action started, without offset part */
	private int startX = 0;
	
	/** Value of the slider when it starts. Needed for calculating offset and
	 * rel. changes. */
	private int startValue = 0;
	
	private boolean dragging = false;
	private boolean stepping = false; // when the wheel is used

	private final MouseListener mouseListener = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			requestFocusInWindow(); // we need this to process keystrokes
									// needed for mouse-wheel
			startX = e.getX();
			// Stores the raw value so a drag moves relative to where it started.
			startValue = value;
			dragging = true;
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			dragging = false;
		}
	};
	
	private final MouseWheelListener mouseWheelListener = new MouseWheelListener() {
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (!dragging && mouseEnabled && isEnabled()) {
				stepping = true;
				// Each wheel notch moves the raw value by wheelIncrement, and is ignored while
				// dragging.
				setValueInternal(value - e.getWheelRotation() * wheelIncrement);
				stepping = false;
			}
		}
	};
	
	private final MouseMotionListener mouseMotionListener = new MouseMotionAdapter() {
		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragging && mouseEnabled && isEnabled())
				setValueInternal(pix2val(startX - e.getX()) + startValue);
		}
	};
}
