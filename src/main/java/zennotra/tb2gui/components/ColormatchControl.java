package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A 150x150 pad with a draggable reticle whose pixel position maps linearly onto the ranges set by
 * setMinMax. The y axis is inverted so that larger values sit higher.
 */
public class ColormatchControl extends JComponent {
	
	private static final long serialVersionUID = -7110703728877830602L;
	
	/** The lenght of the reticule at the border */
	private static final int slidelength = 10;
	/** DO NOT SET THIS TO ANOTHER VALUE */
	private static final int sizeX = 150;
	/** DO NOT SET THIS TO ANOTHER VALUE */
	private static final int sizeY = 150;
	
	private double xMin = -1.0;
	private double xMax = 1.0;
	private double yMin = -1.0;
	private double yMax = 1.0;	
	
	/**
	 * Only stores the ranges; valX/valY and the reticle keep their old values until the next set
	 * call. Equal min and max make the scale zero in calcVal and divide by zero in calcSlide.
	 */
	public void setMinMax(double xMin, double xMax, double yMin, double yMax)
	{
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;		
	}
	
	/** true if the mouse is in the area of the reticle */
	private boolean mouseInput = false;
	/** the x coordinate of the reticle */
	private int slideX = (sizeX / 2);
	/** the y coordinate of the reticle */
	private int slideY = (sizeY / 2);
	/** the number represented by the reticules x position */
	private double valX = 0.0;
	/** the number represented by the reticules y position */
	private double valY = 0.0;

	/**
	 * Create the Componend
	 */
	public ColormatchControl() {
		this.setSize(new Dimension(sizeX, sizeY));
		this.repaint();
	}

	/**
	 * You have to make sure that the arguments x and/or y are inside the componend
	 * 
	 * Checks whether the reticule was grabbed; this does not move it.
	 * 
	 * @param x mouse position on x axis
	 * @param y mouse position on y axis
	 */
	public void mousePressed(int x, int y) {
		// calculate the distance from the x and y-mouse positions to the reticle
		int distX = Math.abs(slideX - x);
		// The grab test uses the larger of the two distances, so the hit area is a 9x9 square
		// around the reticle, not a circle.
		int distY = Math.abs(slideY - y);

		// if the maximum distance is below 5 pixels, the reticle is grabbed
		if (Math.max(distX, distY) < 5) {
			mouseInput = true;
		} else {
			mouseInput = false;
		}
	}

	/**
	 * This "releases the reticule", making it static until 
	 * {@link #mousePressed(int, int)} is called again.  
	 */
	public void mouseReleased() {
		mouseInput = false;
	}

	/**
	 * @return The state of the reticle
	 */
	public boolean getMouseInput() {
		return mouseInput;
	}

	/**
	 * Sets the reticles position.
	 * A mouse pixel always represents a single X and Y variable
	 * each.
	 * 
	 * @param x The x mouse position 
	 * @param y The y mouse position
	 */
	public void setCoordinatesByMouse(int x, int y) {
		// Positions outside 0..149 are ignored rather than clamped, so a drag that leaves the pad
		// leaves the reticle at its last inside position.
		if ((x < sizeX) && (x >= 0) && (y < sizeY) && (y >= 0)) {
			slideX = x;
			slideY = y;

			valX = calcValX();
			valY = calcValY();

			repaint();
		}
	}

	/**
	 * Calculates the value represented by the reticle x axis position.
	 * @return The current x value of the reticle.
	 */
	private double calcValX() {
		
		// With the default range -1..1, the scale is 2/150; pixel 75 gives -1 + 75*2/150 = 0.
		double scaleX = (xMax - xMin)/sizeX;
		return xMin + (scaleX * slideX);
	}

	/**
	 * Calculates the value represented by the reticle y axis position.
	 * @return The current y value of the reticle. 
	 */
	private double calcValY() {
		
		double scaleY = (yMax - yMin)/sizeY;
		// Pixel rows grow downward, so (sizeY - slideY) flips the axis: row 0 gives yMax and row
		// 150 gives yMin.
		return yMin + (scaleY * (sizeY - slideY));
	}

	/**
	 * Calculates the x coordinate.
	 * @return the x coordinate
	 */
	private int calcSlideX() {
		// This is the inverse of calcValX. Values outside xMin..xMax give pixels outside 0..150,
		// and they are not clamped here.
		double scaleX = sizeX / (xMax - xMin);
		double absoluteX = valX - xMin;
		return (int)Math.round(absoluteX * scaleX);
	}

	/**
	 * Calculates the y coordinate.
	 * @return the y coordinate
	 */
	private int calcSlideY() {
		double scaleY = sizeY / (yMax - yMin);
		double absoluteY = valY - yMin;
		// Example with range -1..1: value 0.5 gives 150 - round(1.5*75) = 150 - 113 = 37.
		return (sizeY - (int)Math.round(absoluteY * scaleY));
	}

	public double getXCoordinate() {
		return valX;
	}

	public double getYCoordinate() {
		return valY;
	}

	/**
	 * Moving the reticle from values does not clamp them to the range and does not touch
	 * mouseInput.
	 */
	public void setCoordinates(double x, double y) {
		valX = x;
		valY = y;

		slideX = calcSlideX();
		slideY = calcSlideY();

		repaint();
	}

	public void setXCoordinate(double x) {
		valX = x;
		slideX = calcSlideX();
		repaint();
	}

	public void setYCoordinate(double y) {
		valY = y;
		slideY = calcSlideY();
		repaint();
	}

	/**
	 * Paints the Componend.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(Color.black);
		g2d.fillRect(0, 0, sizeX, sizeY);
		
		// color lines
		g2d.setColor(Color.DARK_GRAY);
		
		// The grid lines sit at roughly quarters of the 150 pixel size and are fixed numbers, so
		// they stay correct only while sizeX and sizeY are 150.
		g2d.drawLine(37, 0, 37, sizeY);
		g2d.drawLine(75, 0, 75, sizeY);
		g2d.drawLine(111, 0, 111, sizeY);
		
		g2d.drawLine(0, 37, sizeX, 37);
		g2d.drawLine(0, 75, sizeX, 75);
		g2d.drawLine(0, 111, sizeX, 111);

		// reticle
		g2d.setColor(Color.green);
		
		// This nudges the stored position itself, not only the drawing, so edge pixels stay
		// visible. A later getter still returns the unchanged valX/valY.
		if (slideX == 0) slideX += 2;
		if (slideX == sizeX) slideX--;
		if (slideY == 0) slideY += 2;
		if (slideY == sizeY) slideY--;
		
		g2d.drawLine(0, slideY, slidelength, slideY);
		g2d.drawLine((sizeX - slidelength), slideY, sizeX, slideY);

		g2d.drawLine(slideX, 0, slideX, slidelength);
		g2d.drawLine(slideX, (sizeY - slidelength), slideX, sizeY);

		g2d.drawLine(slideX - 3, slideY, slideX + 3, slideY);
		g2d.drawLine(slideX, slideY - 3, slideX, slideY + 3);

		g2d.drawOval(slideX - 3, slideY - 3, 6, 6);
	}
}
