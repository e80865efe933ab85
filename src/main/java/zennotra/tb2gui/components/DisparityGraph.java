package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Simplify the usage of BarGraph to show disparity statistics
 * with the following features:
 * show two areas: an inner and an outer
 * three markers
 * one bar for average disparity
 *
 */
public class DisparityGraph extends BarGraph{
	private static final long serialVersionUID = -7451958044222260742L;
	/** the marker ids. The numbers mark the postion in preset config indicator, thus: 0 1 2 */
	private long mark0id,mark1id,mark2id;
	/** the bars. The first one is the outer, the second the inner, the third the average */
	private long outerBar, innerBar, averageBar;
	/** the marker positions. The numbers mark the position in preset config indicator, thus: 0 1 2 */
	private double mark0pos,mark1pos,mark2pos;
	/** the label of the markers. The numbers mark the position in preset config indicator, thus: 0 1 2 */
	private String mark0Value, mark1Value, mark2Value;
	/** the position of the outer bar */
	private double outerBarStart, outerBarStop;
	/** the position of the inner bar */
	private double innerBarStart, innerBarStop;
	/** the position of the average bar */
	private double averageBarPos;
	
	// colors
	public static final int green = 1;
	public static final int yellow = 2;
	public static final int red = 3;
	public static final int white = 4;

	// scaling the view
	private double barscale=1;
	private double baroffset=0;


	/**
	 * Creates three markers and three bars at 0 so their ids exist before any setter uses them.
	 */
	public DisparityGraph(){
		super();
		mark0id = this.addMarker(0.0, "", java.awt.Color.white);
		mark0pos=0.0;
		mark1id = this.addMarker(0.0, "", java.awt.Color.white);
		mark1pos=0.0;
		mark2id = this.addMarker(0.0, "", java.awt.Color.white);
		mark2pos=0.0;
		
		outerBar = addBar(0.0, 0.0, java.awt.Color.white);
		outerBarStart=outerBarStop=0.0;
		innerBar = addBar(0.0, 0.0, java.awt.Color.white);
		innerBarStart=innerBarStop=0.0;
		averageBar = addBar(0.0, 0.0, java.awt.Color.white);
		averageBarPos=0.0;
		}
	
	/**
	 * scales an value
	 * @param dblPos
	 * @return scaled input
	 */
	private double scaled(double dblPos){
		return dblPos*barscale+baroffset;
	}
	
	/**
	 * scales according to two pairs of input ranges
	 * @param inFirst
	 * @param inSecond
	 * @param outFirst
	 * @param outSecond
	 * calculate the scaling and initiate the redrawing of all values
	 * assuming linear cotinuity
	 */
	public void setScaling(double inFirst, double inSecond, double outFirst,double outSecond){
		double scale=0,offset=0;
		// Equal input points give no slope, so the view collapses: scale and offset both become 0
		// and every value maps to 0.
		if(inFirst==inSecond) {
			scale=0.0;
			offset=0.0;
		}
		else {
			// Linear map through (inFirst,outFirst) and (inSecond,outSecond); e.g. in 0..10 to out
			// 100..200 gives scale 10 and offset 100.
			scale=(outFirst-outSecond)/(inFirst-inSecond);
			offset=outFirst-inFirst*scale;
		}

			setScaling(scale, offset);
	}
	
	/**
	 * set scaling factors
	 * @param scale
	 * @param offset
	 * set all scaling factors and redraw all bars and markers
	 */
	public void setScaling(double scale, double offset){
		// Positions are stored unscaled, so a changed scale re-applies every stored value; an
		// unchanged one skips the redraw.
		if(barscale!=scale || baroffset != offset){
		barscale=scale;
		baroffset=offset;
			// Before setMarkers has run, the stored labels are still null and are passed on as
			// null.
			this.setMarkers(mark0pos, mark1pos, mark2pos, mark0Value, mark1Value, mark2Value);
			this.setOuterBar(outerBarStart, outerBarStop);
			this.setInnerBar(innerBarStart, innerBarStop);
			this.setAverageBar(averageBarPos);
		}
	}
	
	/**
	 * set a value at each of the three marker of this gauge
	 * @param mark0 
	 * @param mark1
	 * @param mark2
	 */
	public void setMarkers(double mark0, double mark1, double mark2,String markVal0, String markVal1, String markVal2){
		// Each marker keeps its raw position and label so a later setScaling can reposition it.
		this.changeMarkerPos(mark0id, scaled(mark0));
		this.changeMarkerLabel(mark0id, markVal0);
		mark0Value=markVal0;
		mark0pos=mark0;
		this.changeMarkerPos(mark1id, scaled(mark1));
		this.changeMarkerLabel(mark1id, markVal1);
		mark1Value=markVal1;
		mark1pos=mark1;
		this.changeMarkerPos(mark2id, scaled(mark2));
		this.changeMarkerLabel(mark2id, markVal2);
		mark2Value=markVal2;
		mark2pos=mark2;
	}

	/**
	 * sets the color of all bars of this gauge
	 * @param color
	 */
	public void setColor(int color){
		switch (color) {
		case DisparityGraph.green:
			// Outer, inner and average differ only in brightness (0.5, 0.7, 1.0) within one hue.
			this.changeBarColor(outerBar, new Color(Color.HSBtoRGB(0.3528f, 1.0f, 0.5f)));
			this.changeBarColor(innerBar, new Color(Color.HSBtoRGB(0.3528f, 1.0f, 0.7f)));
			this.changeBarColor(averageBar, new Color(Color.HSBtoRGB( 0.3528f, 1.0f, 1.0f)));
			break;
		case DisparityGraph.yellow:
			this.changeBarColor(outerBar, new Color(Color.HSBtoRGB(0.1389f, 1.0f, 0.5f)));
			this.changeBarColor(innerBar, new Color(Color.HSBtoRGB(0.1389f, 1.0f, 0.7f)));
			this.changeBarColor(averageBar, new Color(Color.HSBtoRGB( 0.1389f, 1.0f, 1.0f)));
			break;
		case DisparityGraph.red:
			this.changeBarColor(outerBar, new Color(Color.HSBtoRGB(0.0F, 1.0f, 0.5f)));
			this.changeBarColor(innerBar, new Color(Color.HSBtoRGB(0.0F, 1.0f, 0.7f)));
			this.changeBarColor(averageBar, new Color(Color.HSBtoRGB( 0.0F, 1.0f, 1.0f)));
			break;
		// White has no break, so it falls into default, which only breaks; adding a case after
		// default would change this.
		case DisparityGraph.white:
			this.changeBarColor(outerBar, new Color(Color.HSBtoRGB(0.0F, 0f, 0.5f)));
			this.changeBarColor(innerBar, new Color(Color.HSBtoRGB(0.0F, 0f, 0.7f)));
			this.changeBarColor(averageBar, new Color(Color.HSBtoRGB( 0.0F, 0f, 1.0f)));

		default:break;
		}
	}
	
	/**
	 * sets the inner bar
	 * @param start
	 * @param stop
	 */
	public void setInnerBar(double start, double stop){
		this.changeBarPos(innerBar, scaled(start), scaled(stop));
		innerBarStart=start;
		innerBarStop=stop;
	}

	/**
	 * sets the outer bar
	 * @param start
	 * @param stop
	 */
	public void setOuterBar(double start, double stop){
		this.changeBarPos(outerBar, scaled(start), scaled(stop));
		outerBarStart=start;
		outerBarStop=stop;
	}

	/**
	 * sets the average bar
	 * @param pos
	 */
	public void setAverageBar(double pos){
		// The average is a bar of zero width, drawn at a single scaled position.
		this.changeBarPos(averageBar, scaled(pos), scaled(pos));
		averageBarPos=pos;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension d = getSize();
		Graphics2D g2d = (Graphics2D) g;
		FontMetrics fm = g2d.getFontMetrics();
		// Width of 'a' times three estimates the width of "far" to right-align it.
		int fontWidth = fm.getWidths()['a'];
		g2d.drawString("near", 1, d.height-1);
		g2d.drawString("far", d.width-3*fontWidth-1, d.height-1);
	}
}
