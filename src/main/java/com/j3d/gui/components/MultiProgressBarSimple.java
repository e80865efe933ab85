package com.j3d.gui.components;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;

/**
 * Progressbar painting its bars as simple stacked bars with rounded outer edges
 */

public class MultiProgressBarSimple extends MultiProgressBarAbstract {

	/**
	 * which bar is taken for percentage string
	 */
	private volatile int subbarForPercentageString = masterBarid;
	
	/**
	 * divider color
	 */
	private Color dividerColor = Color.BLACK;
	/**
	 * flag for paint glossy eff
	 */
	private boolean useGlossy	= false;
	
	/**
	 * init with default parameter
	 */
	public MultiProgressBarSimple() {
		this(0);
	}
	
	
	public  MultiProgressBarSimple(int orient) {
		this(orient, 0, 100);
	}

	public  MultiProgressBarSimple(int min, int max) {
		this(0, min, max);
	}

	public  MultiProgressBarSimple(int orient, int min, int max) {
		this(1, orient, min, max);
	}
	
	public  MultiProgressBarSimple(int subBarCount, int orient, int min, int max) {
		super(subBarCount, orient, min, max);
		init();
	}

	private void init() {
		setBarHeight(5);
	}

	
	
	//we draw it manually
	@Override
	protected void paintBars(Graphics2D g2, Rectangle mainBounds) {
		//set percentage info
		if (masterBar.forceShowPercent) {
			SubBarDef percBar = bars.get(subbarForPercentageString);
			masterBar.progressStrgDisp.percS = getFormattedPercentageString((percBar != null ? percBar : masterBar).smodel);
			masterBar.progressStrgDisp.percF = getBarPerFont(masterBar);
		} else {
			masterBar.progressStrgDisp.percS = "";
		}
		
		//set fore/background color
		//set background color + eff
		masterBar.progressStrgDisp.fore = getBarTxtForeCol(masterBar);
		masterBar.progressStrgDisp.back = getBarTxtBackCol(masterBar);
		masterBar.progressStrgDisp.progF = getBarTxtFont(masterBar);
		
		//draw current bars
		int currentY = 0;
		for (SubBarDef bar : bars.values()) {
			currentY = paintBar(currentY, bar, g2, getBounds());
		}

		
		//so we draw string on the rounded rec
		//update text position data
		Rectangle centeredBounds = new Rectangle(0, 0, getBounds().width, getBounds().height - (getBounds().height - currentY));

		//comp status str pos and bounds
		masterBar.progressStrgDisp.updatePos(masterBar.sori, g2, centeredBounds);
		//display status str
		masterBar.progressStrgDisp.paintText(g2, masterBar.sori, centeredBounds);
		
		// Fills a translucent highlight over the bars after the text, so the text is drawn under
		// the gloss.
		if (useGlossy) {
			g2.setPaint(
					new LinearGradientPaint(centeredBounds.x, centeredBounds.y, centeredBounds.x, centeredBounds.y+centeredBounds.height, 
					new float[] {0.05f, 0.6f, 0.95f},
					new Color[] {new Color(255, 255, 255, 100), new Color(0, 0, 0, 0), new Color(255, 255, 255, 150) })
					);
			g2.fill(centeredBounds);
		}
		
		//draw current sub bars border
		if (borderPainted) {
			g2.setColor(Shadow);
			int rpx = getRpx(barHScale);
			g2.drawRoundRect(centeredBounds.x+1, centeredBounds.y+1, centeredBounds.width-3, centeredBounds.height-2, rpx, rpx);
		}

	}
	
	
	
	
	/**
	 * 
	 * NOTE currently only horizontal allowed
	 * 
	 * @param currentY
	 * @param bar definition of the bar which is taken for painting
	 * @param g2
	 * @return new currentY
	 */
	private int paintBar(int currentY, SubBarDef bar, Graphics2D g2, Rectangle mainBounds) {
		// Hidden bars take no space; the next bar starts at the same y.
		if (!bar.visible) { return currentY;}
		
		//bar bounds includes insets
		Rectangle barBounds;
		// Id 0 is the master bar and uses its own insets and height; every other id uses the sub
		// bar insets and height.
		if (bar.id == 0) {
			barBounds = new Rectangle(masterBarInsets.left, currentY+masterBarInsets.top, mainBounds.width-(masterBarInsets.left + masterBarInsets.right), (int)Math.round(desiredMasterHeight * barHScale));
		} else {
			barBounds = new Rectangle(subBarInsets.left, currentY+subBarInsets.top, mainBounds.width-(subBarInsets.left+subBarInsets.right), (int)Math.round(desiredSubbarHeight * barHScale));
		}
		
		paintGraph(bar, g2, barBounds);
		
		//paint inner border
		g2.setColor(dividerColor);
		if (bar.id > 0) {
			//divider above each sub bar
			if (subBarInsets.top > 1) {
				g2.fillRect(subBarInsets.left, currentY, mainBounds.width-subBarInsets.left-subBarInsets.right, subBarInsets.top);
			} else if (subBarInsets.top > 0) {
				g2.drawLine(subBarInsets.left, currentY, mainBounds.width-subBarInsets.left-subBarInsets.right, currentY);
			}
		}
		
		// The last bar is taken to be the highest id; no divider is drawn below it, so the rounded
		// bottom edge stays clear.
		if (bar.id > 0 && bar.id < bars.get(bars.size()-1).id) {
			//divider below each sub bar except the last one
			if (subBarInsets.bottom > 1) {
				g2.fillRect(subBarInsets.left, barBounds.y+barBounds.height,
						mainBounds.width-subBarInsets.left-subBarInsets.right, subBarInsets.bottom);
			} else if (subBarInsets.bottom > 0) {
				g2.drawLine(subBarInsets.left, barBounds.y+barBounds.height,
						mainBounds.width-subBarInsets.left-subBarInsets.right, barBounds.y+barBounds.height);
			}
		}
		// The next bar starts at this bar's bottom edge; its top inset leaves room for that bar's
		// divider.
		return barBounds.y + barBounds.height;
	}

	private int paintGraph(SubBarDef bar, Graphics2D g2, Rectangle barBounds) {
		//current value
		int	value = bar.smodel.getValue();
		
		//max width of this slider
		int w = barBounds.width;

		//scale to width of this slider
		double	scaleV = scaleValue(w,bar.smodel.getMaximum(),bar.smodel.getMinimum());

		//scale with value
		int	val = (int)Math.round((value - bar.smodel.getMinimum())*scaleV);

		//clipping
		val = clipWidth(val,w);

		// valWidth never exceeds the bar width, even when clipWidth passes a larger value through.
		int valWidth = val < w ? val : w;
		
		
		//set color by bar id, falling back to the first color
		Color[] cols = getColor(bar);
		switch (cols.length) {
		case 0:
			g2.setColor(Shadow.brighter());
			break;
		case 1:
			g2.setColor(cols[0]);
			break;
		default:
			// A bar id beyond the color array falls back to the first color; with no colors at all
			// a brightened shadow is used.
			if (cols.length > bar.id) {
				g2.setColor(cols[bar.id]);
			} else {
				g2.setColor(cols[0]);
			}
			
			break;
		}

		int rpx = getRpx(barHScale);

		if (bar.id == 0) {
			g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
			if (bars.size() > 1) {
				// Squares off the lower half of the master bar when sub bars follow, so it joins
				// the next bar with rounded corners on top only.
				int h = Math.round(barBounds.height/2);
				g2.fillRect(barBounds.x, barBounds.y+ (barBounds.height - h), valWidth, h);
			}
		} else if (bar.id == bars.get(bars.size()-1).id) {
			g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
			g2.fillRect(barBounds.x, barBounds.y, valWidth, barBounds.height/2);
		} else {
			g2.fillRect(barBounds.x, barBounds.y, valWidth, barBounds.height);
		}
		

		return valWidth;
	}
	
	/**
	 * only change string on bar which id is present in current bars list otherwise ignored
	 * 
	 * @param barId
	 */
	public void setSubBarForPercentageString(int barId) {
		// The id is checked under the lock so it cannot change against the bar map during the
		// check.
		synchronized (lock) {
			if (bars.containsKey(barId)) {
				subbarForPercentageString = barId;
			}
		}
		repaint();
	}
	
	/**
	 * glossy effect over all bars
	 * 
	 * @param useGlossy
	 */
	public void setUseGlossy(boolean useGlossy) {
		synchronized (lock) {
			this.useGlossy = useGlossy;
		}
		repaint();
	}
	
	public boolean isUseGlossy() {
		synchronized (lock) {
			return useGlossy;
		}
	}
	/**
	 * divider color
	 */
	public void setDividerColor(Color color) {
		this.dividerColor = color;
		repaint();
	}

}
