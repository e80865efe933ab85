package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import zennotra.tb2basics.Matrix;

/**
 *	The Colorpicker includes the hsb-spectrum and additional,
 *	movable reticules, which are used for
 *	selecting "live" mixed colors from the gui.
 *
 */
public class Colorpicker extends JComponent {

	/**
	 * The picker draws a 256x256 hue/saturation disc at brightness 0.9. Its ring between
	 * saturation 0.4 and 0.7 is made transparent in ori_img and can be recolored through
	 * recalcInner.
	 */
	private static final long serialVersionUID = 7758924271110495721L;
	
	/** Enum for move modes */
	public static final int FREE_HUE_SAT  = 0;
	/**
	 * Return values of getMoveMode.
	 */
	public static final int DRAG_HUE_SAT  = 1;
	public static final int PICK_COLOR   = 2;
	
	/** color for the pick-reticule or marc  */
	private Color pickMarcColor = Color.WHITE; 
	/** color for the hs-marc */
	private Color hsbMarcColor = Color.WHITE;
	/** original image */
	private BufferedImage ori_img; 
	/** copy of original image for calculation*/
	private BufferedImage b_img;
    
	// Image-globals
	private int width = 256;
	private int height = 256;

	/** X-Position (Pixel) */
	private int yeldotX;
	/** Y-Position (Pixel) */
	private int yeldotY;
	/** X-Position (Pixel) */
	private int cyadotX;
	/** Y-Position (Pixel) */
	private int cyadotY;
	/** X-Position (Pixel) */
	private int gredotX;
	/** Y-Position (Pixel) */
	private int gredotY;
	/** X-Position (Pixel) */
	private int magdotX;
	/** Y-Position (Pixel) */
	private int magdotY;
	/** X-Position (Pixel) */
	private int reddotX;
	/** Y-Position (Pixel) */
	private int reddotY;
	/** X-Position (Pixel) */
	private int bludotX;
	/** Y-Position (Pixel) */
	private int bludotY;
	
	//	global return values for the colormatch tab
	/** unformatted return value HueSatur (for textfield only) */
	public double[] hsbreturn = new double[2]; 	

	/** unformatted return RGB in Hex (for textfield and frame msp only) */
	public String hexCol = "000000";
	/**
	 * This is the last picked saturation as text, set by pickColor and hextorgb.
	 */
	public String amount = "0.0";
	
	private double mx; //mxPos of the world
	private double my; //myPos of the world
	
	private int marcX;	// position of the hs-marc
	private int marcY = (height/2);
	
	public double pickX; //posX of the pick reticuls
	public double pickY; //posY of the pick reticuls
			
	/**
	 * These are captured by setkeepColor/setkeepAmount and used by pickColor when a keep flag is
	 * set.
	 */
	private float tokeepColor = 0.0f;
	private float tokeepAmount = 0.0f;
	
	public float[] hsb = new float[3];
	/**
	 * The internal hue lies in -0.25..0.25 (turns) and the saturation in 0..1. The outside world
	 * sees hue*360 degrees and saturation*4.
	 */
	private double satu = 0.25;
	private double hue_ = 0;
	    
	/** 
	 *	Constructs the HSB-Colorpicker including two additional
	 *	controllable markers
	 */
	public Colorpicker() {				
		ori_img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        b_img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);        
        // Both constructor writes to the shared hsb array around generate() matter because
        // calcColor overwrites it. This line sets hsb[1] to 0 after the scan.
        this.hsbreturn[1] = 1;
		generate();		
		this.repaint();
		this.hsb[1] = 0;
	}
	
	/**
	 * Generates the HSBColorspectrum-Pattern for the ColorpickerComp
	 * by calculating the HSB-Values and T-Matrix for actual color.
	 */
	private void generate() {
		// The loops are hard-wired to 256, so width and height have to stay 256.
		int row = 0, col = 0, color; //Scans Row and Col of Componend
		float hue = 0, bright = 0.9f;
		float sat; //Transformation Y (Saturation)

		this.mx = (ori_img.getWidth() / 2);
		this.my = (ori_img.getHeight() / 2);
		
		this.marcX = width / 2;
		this.marcY = (int)Math.round(calcYPos(0, 0.25));
		
		this.pickX = (ori_img.getWidth() / 2);
		this.pickY = (ori_img.getHeight() / 2);

		// Pixel-Scan Row by Row
		for (row = 0; row < 256; row++) {
			for (col = 0; col < 256; col++) {

				color = 0;
				// calcColor returns the shared hsb field, so hlp aliases it and every pixel
				// overwrites it.
				float[] hlp = calcColor(col, row);
				hue = hlp[0];
				sat = hlp[1];
				bright = hlp[2];
				
				//HSB (Hue, Sat, Bright) -> RGB
				if (sat > 1)
					bright = 0;
				else
					bright = 0.9f;

				// Points beyond the disc radius (sat > 1) get brightness 0, which turns the
				// outside black. freeMove and pickColor rely on black to reject clicks.
				color = Color.HSBtoRGB(hue, sat, bright);
				// b_img keeps full colors for display, while ori_img carries the alpha mask that
				// recalcInner tests.
				b_img.setRGB(col, row, color);

				// ALPHA=0 for the middle part
				if (sat > 0.4 && sat < 0.7)
					color = (color & 0x00ffffff);
				else
					// ALPHA=255
					color = (color | 0xff000000);

				// ALPHA-Value to image
				ori_img.setRGB(col, row, color);
			}
		}
		
		//Sets the positions of the color captions
		colornames();
	}	

	/**
	 * This method calculates a color by a given coordinate.
	 * 
	 * @param  x  the x position
	 * @param  y  the y position
	 * @return    the calculated color
	 */
	private float[] calcColor(int x, int y) {
		float hue = 0, bright = 0.9f;
		float atan_v = 0;

		// HSB-Formula and Pie-Partition
		if (((mx - x) == 0) && ((my - y) > 0)) {
			// A vertical line through the centre has mx - x == 0, so atan would divide by zero.
			// Fixed hues are used there instead.
			hue = (float) (11.0 / 12.0);
		} else if (((mx - x) == 0) && ((my - y) < 0)) {
			hue = (float) (5.0 / 12.0);
		} else if ((mx - x) != 0) {
			atan_v = -(float) Math.atan((float) (my - y) / (mx - x));
			// This subtracts pi/6 (30 degrees), which rotates the whole spectrum. The hextorgb and
			// pickColor placement formulas add the same 30 degrees back.
			atan_v -= 0.52359877559829887307710723054658;

			if ((mx - x) > 0) {
				hue = (float) ((atan_v / (2 * Math.PI)) + 0.25);
			} else {
				hue = (float) ((float) (atan_v / (2 * Math.PI)) + 0.75);
			}
		} else {
			hue = 0;
		}

		// Radius calculation and scaling
		float sat = (float) Math.sqrt((mx - x) * (mx - x) + (my - y) * (my - y));
		// The radius is scaled so the disc edge, at 128 pixels, is saturation 1. Corners reach
		// about 1.41.
		sat = sat / (width / 2);
		
		hsb[0] = hue;
		hsb[1] = sat;
		hsb[2] = bright;

		return hsb;
	}
	
	/** 
	 * Is like the calcColor()-method with a shifted hsb-Circle (30deg)
	 * 
	 * returns the float with the adjusted phase
	 */
	private float[] calcFakeColor(int x, int y) {
		float hue = 0, bright = 0.9f;
		float atan_v = 0;

		// HSB-Formula and Pie-Partition
		if (((mx - x) == 0) && ((my - y) > 0)) {
			hue = 0;
		} else if (((mx - x) == 0) && ((my - y) < 0)) {
			hue = 0.5f;
		} else {
			// Unlike calcColor, this variant has no 30 degree shift and no guard for the x divide.
			// When mx == x and my == y, the division is 0/0.
			atan_v = -(float) Math.atan((float) (my - y) / (mx - x));

			if ((mx - x) > 0) {
				hue = (float) ((atan_v / (2 * Math.PI)) + 0.25);
			} else {
				hue = (float) ((float) (atan_v / (2 * Math.PI))-0.25);
				if (hue == 1){
					hue = 0;
				}
			}
		}

		// Radius calculation and scaling
		float sat = (float) Math.sqrt((mx - x) * (mx - x) + (my - y) * (my - y));
		sat = sat / (width / 2);
		
		// The hue is clamped to the upper half-plane range used by the hs-marc.
		if (hue < -0.25f) hue = -0.25f;
		if (hue > 0.25f) hue = 0.25f;
		
		hsb[0] = hue;
		hsb[1] = sat;
		hsb[2] = bright;

		return hsb;
	}

	/**
	 * calculates the x coordinate provided by the sign with hue and sat
	 * @param hue double
	 * @param sat double
	 * @return double
	 */
	private double calcXPos(double hue, double sat)
	{
		// Hue 0 maps to straight up. Example: hue 0, sat 0.25 gives alpha pi/2, so x = 128 +
		// cos(pi/2)*32 = 128.
		double alpha = -((hue-0.25)*(2*Math.PI));
		double radius = (sat*(width))/2.0;
		return width/2.0 + Math.cos(alpha)*radius;
	}
	
	/**
	 * calculates the y coordinate provided by the sign with hue and sat
	 * @param hue double
	 * @param sat double
	 * @return double
	 */
	private double calcYPos(double hue, double sat)
	{
		double alpha = (hue + 0.25)*(2*Math.PI);		
		double radius = (sat*(width))/2.0;
		// Screen y grows downward, hence the negated sine. Hue 0, sat 0.25 gives 128 - 32 = 96,
		// which is the marker's start row.
		return width/2.0 + -Math.sin(alpha)*radius;
	}
	
	
	/**
	 * Recolors the inner spectrum using the given matrix.
	 * 
	 * @param  x  	posX of pick-reticules
	 * @param  y  	posY of pick-reticules
	 * @param  rgbMatrix 	Matrix to transmit effect to innerspectrum
	 */
	public void recalcInner(int x, int y, String rgbMatrix) {
		int row = 0, col = 0, ori_color; //Scans Row and Col of Componend
		
		// The loop recolors only pixels whose alpha is 0, that is, the transparent ring made in
		// generate(). The x and y arguments are not used.
		Matrix rgb = new Matrix(rgbMatrix);

		// Pixel-Scan Row by Row
		for (row = 0; row < 256; row++) {
			for (col = 0; col < 256; col++) {

				ori_color = 0;
				ori_color = ori_img.getRGB(col, row);
				
				// only the transparent inner ring is recolored
				if ((ori_color & 0xff000000) == 0x000000) {
					Color c = new Color(ori_color);
					c = rgb.multiplyColor(c);
					b_img.setRGB(col, row, c.getRGB());
				}
			}
		}
		// Only the region at 30,30 with size 190x190 is repainted, which covers the ring.
		this.repaint(30, 30, 190, 190);
	}
	
	/**
	 * calculates the positions of the color captions
	 * on the HS-Spectrum
	 */	
	public void colornames() {
		
		//RGB YELLOW-COLOR
		this.yeldotX = (int)Math.round(calcXPos(-0.25, 1));
		// Captions are placed on the rim (sat 1) at hues shifted by the same 30 degree convention
		// that the spectrum uses.
		this.yeldotY = (int)Math.round(calcYPos(-0.25, 1));
		
		//RGB CYAN-COLOR
    	this.cyadotX = (int)Math.round(calcXPos((5d/12d), 1));
		this.cyadotY = (int)Math.round(calcYPos((5d/12d), 1));
		
		//RGB GREEN-COLOR
    	this.gredotX = (int)Math.round(calcXPos(-(5d/12d), 1));
		this.gredotY = (int)Math.round(calcYPos(-(5d/12d), 1));
		
		//RGB MAGENTA-COLOR
    	this.magdotX = (int)Math.round(calcXPos(1d/12d, 1));
		this.magdotY = (int)Math.round(calcYPos(1d/12d, 1));

		//RGB RED-COLOR
    	this.reddotX = (int)Math.round(calcXPos(-(1d/12d), 1));
		this.reddotY = (int)Math.round(calcYPos(-(1d/12d), 1));
		
		//RGB BLUE-COLOR
    	this.bludotX = (int)Math.round(calcXPos(3d/12d, 1));
		this.bludotY = (int)Math.round(calcYPos(3d/12d, 1));
		
		this.repaint();
	}
	
	/**
	 * Sets the hs-marc to the desired position 
	 * due to HS-Input on the GUI by HS-Text-Field.
	 * 
	 * @param  hue  the hue in degrees
	 * @param  sat  the saturation
	 */
	public void hs_textInput(double hue, double sat){
		
		// The text field gives degrees and saturation times 4, hence the divisions. Neither value
		// is range-checked here, and the marker position is left unchanged.
		this.hue_ = hue/360d;
		this.satu = sat/4d;
		
		this.repaint();
	}	
	
	/**
	 * This method sets the pick marks
	 * Depending on HEX or Decimal input from the gui. 
	 * Also the keep-mode should be respected.
	 * 
	 * @param hex boolean
	 * @param hexval String
	 * @param amount boolean
	 * @param amountval double
	 */
	public void rgbhex_reset(boolean hex, String hexval, boolean amount, double amountval){
		
		// If both flags are false, the second block wins and the pick goes to the centre with
		// hexval.
		if (hex == false){
			pickX = calcXPos(0, amountval);
			pickY = calcYPos(0, amountval);
			this.hexCol = "000000";
			this.hsb[1] = (float)amountval;
		}
		
		if (amount == false){
			pickX = calcXPos(0, 0);
			pickY = calcYPos(0, 0);
			this.hexCol = hexval;
			this.hsb[1] = 0f;
		}
	}
	
	/**
	 * Realizes the movement of the HSB-marker
	 * Direction x is hue and y is saturation.
	 * Hue is kept between -0.25 and 0.25 and
	 * saturation between 0 and 1.
	 * 
	 * Movement is allowed in all directions inside
	 * the hsb-spectrum-area.
	 *  
	 * @param oldx Integer
	 * @param oldy Integer
	 * @param newx Integer
	 * @param newy Integer
	 * @param keepHue Boolean
	 * @param keepSat Boolean
	 * @return double[] hsb-values after move
	 */
	public double[] newHueSat(int oldx, int oldy, int newx, int newy, boolean keepHue, boolean keepSat){
		
		if (keepHue == false){
			
			int neukoord;
			
			// multiplied by 360 to work in whole degrees
			neukoord = (int)Math.round(hue_*360d);
			
			neukoord = (neukoord + (newx - oldx));
			hue_= (double)neukoord / 360d;
			
			//Border value: correct hue value if out of range
			if (hue_ < -0.25) hue_ = -0.25;
			if (hue_ > 0.25) hue_ = 0.25;
		}
		
		if (keepSat == false){
			
			int neukoord;
			
			// multiplied by 400 to create integers
			neukoord = (int)Math.round(satu*400d);
			
			// Saturation moves in 1/400 steps per pixel, subtracted because upward drag (smaller
			// y) should increase it.
			neukoord = (neukoord - (newy - oldy));
			satu = (double)neukoord / 400.0d;
			
			//Border value: correct saturation value if out of range
			if (satu > 1) satu = 1;
			if (satu < 0) satu = 0;
		}

		marcX=(int)Math.round(calcXPos(hue_, satu));
		marcY=(int)Math.round(calcYPos(hue_, satu));
		
		this.hsbreturn[0] = hue_*360d;
		this.hsbreturn[1] = satu*4d;
		
		this.repaint();
		return this.hsbreturn;
	}

    /**
     * Changes the HSB-Values of color due to the movement of the HSB-Marker
     * by moving on the Componend by mouse.
     * 
     * The movement is being divided into two modes,
     * 
     * PART 1 - REMAINED ON CONSTANT RADIUS
     * 
     * In case the mouse is moving on a defined, unchanging radius,
     * only the hue value is affected. The Saturation(radius) remains
     * the same.
     * 
     * PART 2 - LEAVING CONSTANT RADIUS
     * 
     * In case the mouse is further traveling outside the radius,
     * the saturation value is changing, too.
     * 
     * the reticule is allowed to travel ONLY
     * on those pixels that are located inside the circle spectrum.
     *  
     * @param newx   the x pixel position on the spectrum [0,255] 
     * @param newy   the y pixel position on the spectrum [0,255]
     * @param keepHue  preserves the hue value
     * @param keepSat  preserves the saturation value
     * @return the hue and saturation value 
     */
	public double[] freeMove(int newx, int newy, boolean keepHue, boolean keepSat){
		
		//make sure the mouse is inside the componend
		if (newx >= 0 && newx < width && newy >= 0 && newy < height){
			// new Color(int) drops alpha, so the transparent ring still compares by RGB. Only the
			// black outside is rejected.
			Color c = new Color(ori_img.getRGB(newx, newy));
			
			//The Hotspot has to be on an colored, inner spectrum field
			if (!c.equals(Color.black)){
				
				calcFakeColor(newx, newy);
				
				//check saturation change mode
				if (keepSat == false) this.satu = hsb[1];
				
				//check hue change mode
				if (keepHue == false)  this.hue_ = hsb[0]*-1d;
								
				//perform hsb-value alignment to pixel-raster
				int neukoord;
					
				// multiplied by 360 to work in whole degrees
				neukoord = (int)Math.round(this.hue_*360.0d);
				// The values are snapped to the same 1 degree and 1/400 raster that newHueSat
				// uses, so the two move modes agree.
				this.hue_= (double)neukoord / 360.0d;
				
				// multiplied by 400 to create integers
				neukoord = (int)Math.round(this.satu*400.0d);
				this.satu = (double)neukoord / 400.0d;
					
				//Border value: correct saturation value if out of range
				if (this.satu > 1) this.satu = 1;
				if (this.satu < 0) this.satu = 0;
				if (this.hue_ < -0.25) this.hue_ = -0.25;
				if (this.hue_ > 0.25) this.hue_ = 0.25;	
				
				//in case allowed to change both values,
				//the reticule is 1:1 positioned to the given coordinates
				//(which is WRONG, actually,
				//for hsb spectrum is rotated after resetting the hue range
				//to the range [-0.25,0.25].)
				if (keepSat == false && keepHue == false){
					
					this.marcX = newx;
					this.marcY = newy;
					
				}
				
				//in case saturation (and/or hue) change is prohibited
				//the reticule is re-printed by passing the prohibited
				//value to be preserved.
				else{
					
					this.marcX = (int)calcXPos(hue_, satu);
					this.marcY = (int)calcYPos(hue_, satu);
				}
				
			}	
		}
		
		// The repaint and returned values happen even when the point was rejected, in which case
		// the previous hue and saturation come back.
		this.repaint();
		
		this.hsbreturn[0] = hue_*360d;
		this.hsbreturn[1] = satu*4d;
		return this.hsbreturn;
	}	

	

	/**
	 * Gets the hovered color at the given location, when
	 * the user clicks (or moves) into the colored spectrum.
	 * 
	 * @param x
	 * @param y
	 * @return double[] rgba
	 */
	public double[] pickColor(int x, int y, boolean keepcolor, boolean keepamount) {

		double[] rgba = new double[4];

		if (x >= 0 && x < width && y >= 0 && y < height) {
			Color c = new Color(ori_img.getRGB(x, y));

			if (!c.equals(Color.black)) {

				if (keepcolor == false && keepamount == false) {

					//hs-reticule traces colorpick-reticule
					calcColor(x, y);
					// The picked color uses brightness 1 rather than the 0.9 of the spectrum, and
					// rgba[3] carries the saturation as the amount.
					Color r = new Color(Color.HSBtoRGB(hsb[0], hsb[1], 1));
					rgba[0] = r.getRed();
					rgba[1] = r.getGreen();
					rgba[2] = r.getBlue();
					rgba[3] = hsb[1];
					pickX = x;
					pickY = y;

					rgbtohex(rgba);

				}else if(keepcolor == true && keepamount == false){
					
					//kept color, amount moves
					calcColor(x, y);
					Color r = new Color(Color.HSBtoRGB(tokeepColor, hsb[1], 1));
					rgba[0] = r.getRed();
					rgba[1] = r.getGreen();
					rgba[2] = r.getBlue();
					rgba[3] = hsb[1];
					
					// The stored hue is turned back into a marker angle by adding 30 degrees and
					// negating, which mirrors the shift in calcColor.
					pickX = calcXPos(-((tokeepColor*360)+30)/360, hsb[1]);
					pickY = calcYPos(-((tokeepColor*360)+30)/360, hsb[1]);
										
					rgbtohex(rgba);
					
				}else{
					
					//kept amount, color moves
					calcColor(x, y);
					Color r = new Color(Color.HSBtoRGB(hsb[0], tokeepAmount, 1));
					rgba[0] = r.getRed();
					rgba[1] = r.getGreen();
					rgba[2] = r.getBlue();
					rgba[3] = tokeepAmount;				
					pickX = calcXPos(-((hsb[0]*360)+30)/360, tokeepAmount);
					pickY = calcYPos(-((hsb[0]*360)+30)/360, tokeepAmount);

					rgbtohex(rgba);
					
				}

				amount = String.valueOf(rgba[3]);		
				
			}

		}

		this.repaint();

		return rgba;
	}
	
	/**
	 * Saves the actual hue as a global value
	 * for keep-settings.
	 */
	public void setkeepColor(){
		// The hue is re-derived from the reticle pixel, so rounding pickX and pickY can shift the
		// kept hue slightly.
		calcColor((int) Math.round(pickX), (int) Math.round(pickY));
		tokeepColor = hsb[0];
	}

	/**
	 * Saves the actual saturation as a global value
	 * for keep-settings.
	 */
	public void setkeepAmount(float amount){
		tokeepAmount = amount;
	}
		
	/**
	 * Returns HEX-Value, generated from the given RGB-Value
	 * from the MSPControl.
	 * @param rgba value
	 * @return String Hex value
	 */
	public String rgbtohex(double[] rgba) {
		Color c = new Color((int) Math.round(rgba[0]),(int) Math.round(rgba[1]),(int) Math.round(rgba[2]));
		// getRGB includes alpha ff. Dropping the first two hex digits leaves six-digit RRGGBB.
		hexCol = Integer.toHexString(c.getRGB()).substring(2);
		
		return hexCol;
	}
	
	/**
	 * Returns RGB-Values from the inserted HEX-Value.
	 * @param hexCol value
	 * @param amount value
	 * @param colorSet use the saturation of the hex color instead of amount
	 * @return double[] rgb
	 */
	public double[] hextorgb(String hexCol, double amount, boolean colorSet) {
		double[] rgb = new double[3];

		// Color.decode throws NumberFormatException for text that is not hex, and a null hexCol
		// fails at trim().
		Color c = Color.decode("0x" + hexCol.trim()); //Remove Spaces from actual string
		rgb[0] = (double) c.getRed();
		rgb[1] = (double) c.getGreen();
		rgb[2] = (double) c.getBlue();

		//calculating the transformation values
		float[] pickedhsb = new float[3];
		Color.RGBtoHSB((int) rgb[0], (int) rgb[1], (int) rgb[2], pickedhsb); //Tranform RGB to HSB

		//calculate the x and y-values of the marker with transformed values
		//and revalidates the saved values for possible keep-settings
		if(colorSet == false){
			double x = calcXPos(-((pickedhsb[0]*360)+30)/360, amount);
			double y = calcYPos(-((pickedhsb[0]*360)+30)/360, amount);
			
			pickX = x;
			pickY = y;
			
			// This refreshes hsb from the new marker pixel, so the hex computed below reflects the
			// rasterized position and not the exact input color.
			calcColor((int) Math.round(x), (int) Math.round(y));		
			
			this.amount = String.valueOf(amount);
		}else{
			double x = calcXPos(-((pickedhsb[0]*360)+30)/360, pickedhsb[1]);
			double y = calcYPos(-((pickedhsb[0]*360)+30)/360, pickedhsb[1]);
			
			pickX = x;
			pickY = y;
			
			calcColor((int) Math.round(x), (int) Math.round(y));		
			
			this.amount = String.valueOf(pickedhsb[1]);
		}		
		
		Color r = new Color(Color.HSBtoRGB(hsb[0], hsb[1], 1));	
		double [] rgbA = new double[3];
		rgbA[0] = r.getRed();
		rgbA[1] = r.getGreen();
		rgbA[2] = r.getBlue();
		rgbtohex(rgbA);
		
		// The decoded input RGB is returned, while hexCol holds the color re-derived from the
		// marker.
		return rgb;
	}
	
	/**
	 * Calculates the dominant move mode
	 * 
	 * Executed when mouse is pressed in the area of
	 * the HS-Spectrum.
	 * 
	 * One of possible three move modes
	 * is returned:
	 *  
	 *  FREE_HUE_SAT - hs-marc is grabbed
	 *  PICK_COLOR   - picked color reticule is grabbed
	 *  DRAG_HUE_SAT - otherwise
	 * 
	 * @param oldx the x position
	 * @param oldy the y position
	 * @return the move mode integer
	 */
	public int getMoveMode(int oldx, int oldy) {
		
		// check, if in range of hsb-reticle
		if (oldx <= (marcX + 3) && oldx >= (marcX - 3) && oldy <= (marcY + 3)
			&& oldy >= (marcY - 3))
			return Colorpicker.FREE_HUE_SAT;
		
		// check, if in range of picked color reticle
		else if (oldx <= pickX + 5  && oldx >=pickX - 5 && oldy <= pickY + 5
				&& oldy >= pickY - 5)
				return Colorpicker.PICK_COLOR;
		
		// otherwise, drag hue and saturation
		else
			return Colorpicker.DRAG_HUE_SAT;
	}
	
    /**
     * Colors the move reeticule in the hs-spectrum componend depending on
     * the mouses position.
     * 
     * @param  x  mouse x pxl position
     * @param  y  mouse y pxl position
     */
	public void setHighlight(int x, int y){
		
		//makes sure not to execute the following code all the time
		//by checking the current color of the marcs
		
		//check, if in range of hs-marc
		if (x <= (marcX + 3) && x >= (marcX - 3) && y <= (marcY + 3)	&& y >= (marcY - 3)){
			// The colors are compared by reference against the Color constants this class assigns,
			// and repaints happen only on a state change.
			if(this.hsbMarcColor != Color.BLACK){
				if(this.pickMarcColor == Color.BLACK)
					this.pickMarcColor = Color.WHITE;
				//change hsb-marcs and reticule color
				this.hsbMarcColor = Color.BLACK;
				this.repaint();
			}
        }
		//check, if in range of picked color marc
        else if (x <= pickX + 5  && x >= pickX - 5 && y <= pickY + 5 && y >= pickY - 5){
        	if(this.pickMarcColor != Color.BLACK){
          		if(this.hsbMarcColor == Color.BLACK)
          			this.hsbMarcColor = Color.WHITE;
        		//change color marcs and reticule color
	        	this.pickMarcColor = Color.BLACK;
        		this.repaint();
        	}
        }
        //none of the above
		else {
			//check, if the marcs are colored
			if(this.hsbMarcColor == Color.BLACK || this.pickMarcColor == Color.BLACK){
				this.hsbMarcColor = Color.WHITE;
				this.pickMarcColor = Color.WHITE;
				this.repaint();
				}
			}
	}
	
	/**
	 * Handles the entire visual style of the componend itself.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		//draw inner spectrum
		g2d.drawImage(b_img, null, 0, 0);
		
		// draw amount line and colorcaptions
		g2d.setColor(Color.white);
		g2d.setFont(new Font("Arial", Font.BOLD, 9));
			    
		//Draw unpainted spots				    
		g2d.fillOval(yeldotX + 1, yeldotY - 2, 4, 4);
		g2d.drawString ("Yellow", yeldotX + 5, yeldotY + 10);
		
		//Draw unpainted spots			
		g2d.fillOval(cyadotX - 2, cyadotY - 2, 4, 4);
		g2d.drawString ("Cyan", cyadotX - 10, cyadotY + 13);
		
		//Draw unpainted spot				
		g2d.fillOval(gredotX - 2, gredotY - 2, 4, 4);
		g2d.drawString ("Green", gredotX - 20, gredotY + 13);
		
		//Draw unpainted spot				
		g2d.fillOval(magdotX - 2, magdotY - 2, 4, 4);
		g2d.drawString ("Magenta", magdotX - 20, magdotY + 13);
		
		//Draw unpainted spot				
		g2d.fillOval(reddotX - 2, reddotY - 2, 4, 4);
		g2d.drawString ("Red", reddotX - 10, reddotY + 13);
		
	    	
		//Draw unpainted spot				
		g2d.fillOval(bludotX - 4, bludotY - 2, 4, 4);
		g2d.drawString ("Blue",	bludotX - 25, bludotY + 10);
	    	
		// border informations
		g2d.setFont(new Font("Arial", Font.BOLD, 12));
		g2d.drawString("-90", 10, 20);	
		g2d.drawString("+90", width - 33, 20);	
		// draw scalation marks
		g2d.drawLine(width / 2, 0, width / 2, 5);
		g2d.drawLine(width / 2, 10, width / 2, 15);	    
		g2d.drawLine(width / 2, 20, width / 2, 25);	    	    
		g2d.drawLine(width / 2, 30, width / 2, 35);	    	  
		g2d.drawLine(width / 2, 40, width / 2, 45);	    	   
		g2d.drawLine(width / 2, 50, width / 2, 55);
		g2d.drawLine(width / 2, 60, width / 2, 65);
		
		g2d.drawLine(width / 2, 70, width / 2, 75);
		g2d.drawLine(width / 2, 80, width / 2, 85);
		g2d.drawLine(width / 2, 90, width / 2, 95);
		
		g2d.drawLine(width / 2, 100, width / 2, 105);
		g2d.drawLine(width / 2, 110, width / 2, 115);
		// This is a dashed centre line from the top down to the disc centre, 5 pixels on and 5
		// off.
		g2d.drawLine(width / 2, 120, width / 2, (height/2));  
		
		// draw hue-line
		g2d.setColor(Color.WHITE);
		g2d.drawLine(width / 2, height / 2, 
				(int) Math.round(calcXPos(hue_, 1)), (int) Math.round(calcYPos(hue_, 1)));
	    	    	    
		//draw amount line
		g2d.setColor(Color.black);
		g2d.drawLine(0, height / 2, width, height / 2);		
		
		//draw partition that represents the hue
		g2d.setColor(Color.WHITE);
		g2d.drawArc( (int) Math.round(width*0.1), (int) Math.round(height*0.1), 
					(int) Math.round(width*0.8), (int) Math.round(height*0.8), 
					90, (int) Math.round(hue_*360d*-1));			    
				
		//draw pick-reticule				
		g2d.setColor(this.pickMarcColor);
		g2d.drawLine((int) Math.round(pickX-3), (int) Math.round(pickY-3), (int) Math.round(pickX+3), (int) Math.round(pickY+3));
		g2d.drawLine((int) Math.round(pickX+3), (int) Math.round(pickY-3), (int) Math.round(pickX-3), (int) Math.round(pickY+3));	
		g2d.drawOval( (int) Math.round(pickX-5),(int) Math.round(pickY-5),10,10 );
			    	
	    //draw hs-marc			    
		g2d.setColor(this.hsbMarcColor);
		g2d.fillOval( (int) Math.round(calcXPos(hue_, satu)-3),(int) Math.round(calcYPos(hue_, satu)-3), 6,6 );
	}
	
}
