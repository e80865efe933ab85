package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Array;
import java.net.URL;

import javax.swing.JComponent;

import zennotra.tb2basics.Matrix;

/**
 * Used to drw images before converting
 *
 */
public class Draw_Image extends JComponent {
	private static final long serialVersionUID = 1L;

	/** image which is shown or generated */
	private Image img;
	private Image new_left_img;
	private Image new_right_img;

	private BufferedImage b_img;

	private MemoryImageSource left_memImg;
	private MemoryImageSource right_memImg;

	private int[] original_img;
	private int[] half_right_img;
	private int[] half_left_img;
	private int[] calulated_half_right_img;
	private int width, height;

	private double y_709, cb, cr;

	private boolean generatePic = false;	//generate new Picture for convert or use preloaded image

	/**
	 * Any failure while loading the bundled image falls through to the generated picture.
	 */
	public Draw_Image(boolean generate) {
		setDoubleBuffered(true);

		try {

				generatePic = generate;
				if (generate) {
					generateImage();

				} else {

					ClassLoader loader = this.getClass().getClassLoader();
					Class<?>[] im = new Class<?>[1];
					Array.set(im,0,Image.class);
					URL u = getClass().getResource("/zennotra/tb2gui/icons/test.jpg");
					// Only an Image is asked from the resource; a null resource throws and also
					// reaches the fallback.
					img = (Image)u.getContent(im);
					prepareImage(img, this);
					showImage();
				}

				setPreferredSize(new Dimension(200, 200));
				return;

		} catch (Exception e) {
			// fall back to the generated picture
		}
		generatePic = true;
		generateImage();

	}

	/**
	 * Grabs the pixels of an image into a 1 dimensional array
	 * @param img
	 * @param pix
	 */
	private void grab(Image img, int[] pix) {
		// Grabs the full width and height set before the call; the array must hold width*height
		// entries.
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, width, height, pix, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
		} catch (ArrayIndexOutOfBoundsException ex) {
			return;
		}
	}

	/**
	 * generates the index picture which use in the correction process as example
	 */
	private void generateImage() {
		int arrayIndex=0;

		// 100 columns by 255 rows; each row is 34 columns of Y ramp, 33 of Cb and 33 of Cr, giving
		// 100 pixels.
		b_img = new BufferedImage(100, 255, BufferedImage.TYPE_INT_RGB);
		width = b_img.getWidth();
		height = b_img.getHeight();
		original_img = new int[width * height];
		half_right_img = new int[width * height];
		half_left_img = new int[width * height];
		calulated_half_right_img = new int[width * height];

		// Row x fixes one ramp value; the other two channels stay at the neutral 128.
		for (int x = 0; x < 255; x++)	//convert Y, Cb and Cr ramps of 255 values into RGB colors
		{
			for (int z = 0; z < 34; z++) {
				y_709 = x;
				cb = 128;
				cr = 128;
				ycbcr2rgb(arrayIndex);
				arrayIndex++;
			}
			for (int w = 0; w < 33; w++) {
				y_709 = 128;
				cb = x;
				cr = 128;
				ycbcr2rgb(arrayIndex);
				arrayIndex++;
			}
			for (int w = 0; w < 33; w++) {
				y_709 = 128;
				cb = 128;
				cr = x;
				ycbcr2rgb(arrayIndex);
				arrayIndex++;
			}
		}

		// Both halves start as copies of the generated picture, so the left stays the reference.
		for (int x = 0, line = 0; x < 255; x++) {
			System.arraycopy(calulated_half_right_img, line, half_right_img, line, width);
			System.arraycopy(calulated_half_right_img, line, half_left_img, line, width);
			line = line + width;
		}

			left_memImg = new MemoryImageSource(width, height, half_left_img, 0, width);	//generate color for left image
			left_memImg.setAnimated(true);
			new_left_img = Toolkit.getDefaultToolkit().createImage(left_memImg);

			right_memImg = new MemoryImageSource(width, height, half_right_img, 0, width);	//generate color right image
			right_memImg.setAnimated(true);
			new_right_img = Toolkit.getDefaultToolkit().createImage(right_memImg);
		repaint();
	}

	/**
	 * loads the image and splits it into a left and a right half
	 */
	private void showImage() {
		// Busy-waits on the loader thread until all bits of the image are in.
		while ((checkImage(img, this) & ImageObserver.ALLBITS) != ImageObserver.ALLBITS) {
			// wait for image to load
		}
		width = img.getWidth(this);
		height = img.getHeight(this);
		original_img = new int[width * height];
		grab(img, original_img);	//grab each pixel from initial image
		// An odd width drops its last column: 101 wide gives halves of 50.
		half_right_img = new int[(width / 2) * height];
		half_left_img = new int[(width / 2) * height];
		calulated_half_right_img = new int[(width / 2) * height];

		int leftPartIndex = 0;	//startingpoint in original image for scanning the left half (original_img)
		int newLeftPartIndex = 0; //startingpoint for scanning (half_left_img)
		// The right half of each row starts width/2 pixels into that row.
		int rightPartIndex = (width / 2);	//startingpoint in original image for scanning (original_img)
		int newRightPartIndex = 0;	//startingpoint for scanning (half_right_img)
		int count_height_lines = 0;
		while (count_height_lines < height) {	//copy each line's left and right half from initial img to the small arrays
			System.arraycopy(original_img, leftPartIndex, half_left_img,newLeftPartIndex, width / 2);
			newLeftPartIndex = newLeftPartIndex + width / 2;
			leftPartIndex = leftPartIndex + width;
			System.arraycopy(original_img, rightPartIndex, half_right_img,newRightPartIndex, width / 2);
			newRightPartIndex = newRightPartIndex + width / 2;
			rightPartIndex = rightPartIndex + width;
			++count_height_lines;
		}
			left_memImg = new MemoryImageSource(width / 2, height, half_left_img, 0, width / 2);	//generate color for left image
			left_memImg.setAnimated(true);
			new_left_img = Toolkit.getDefaultToolkit().createImage(left_memImg);

			right_memImg = new MemoryImageSource(width / 2, height, half_right_img, 0, width / 2);	//generate color right image
			right_memImg.setAnimated(true);
			new_right_img = Toolkit.getDefaultToolkit().createImage(right_memImg);
		repaint();
	}

	/**
	 * calculate new output for _Cb, Y and _Cr
	 * @param gamma
	 * @param y_contrast
	 * @param y_brightness
	 * @param cb_contrast
	 * @param cb_brightness
	 * @param cr_contrast
	 * @param cr_brightness
	 */
	public synchronized void imageCalc(double gamma, double y_contrast, double y_brightness,
																		 double cb_contrast, double cb_brightness, double cr_contrast, double cr_brightness) {
		double exp = 0;
		double y = 0;
		if (!generatePic) {
			// For a loaded image width holds the full width and is halved here;
			// paintCalculatedImage doubles it back, so both must run as a pair.
			width = width / 2;
		}
		for (int x = 0; x < (width * height); x++) {
			rgb2ycbcr(x);
			// 1/gamma on the 0..1 value; gamma 2 maps 0.25 to 0.5.
			exp = (1 / gamma);	//calc gamma
			y = Math.pow((y_709 / 255.0), exp);
			// Contrast scales around the midpoint 0.5; brightness shifts, and the result is
			// clamped to 0..1.
			y = (y - 0.5) * (y_contrast) + 0.5 + y_brightness;	//calc contrast and brightness
			y_709 = ((y));
			if (y_709 > 1) {
				y_709 = 1;
			}
			if (y_709 < 0) {
				y_709 = 0;
			}
			y_709 = y_709 * 255.0;

			cb = cb / 255.0;
			cb = (cb - 0.5) * (cb_contrast) + 0.5 + cb_brightness;
			if (cb > 1) {
				cb = 1;
			}
			if (cb < 0) {
				cb = 0;
			}
			cb = cb * 255.0;

			cr = cr / 255.0;
			cr = (cr - 0.5) * (cr_contrast) + 0.5 + cr_brightness;
			if (cr > 1) {
				cr = 1;
			}
			if (cr < 0) {
				cr = 0;
			}
			cr = cr * 255.0;

			ycbcr2rgb(x);
		}
		paintCalculatedImage();
	}

	/**
	 * calculates new color for the calculated array half_right_img
	 * (right picture)
	 * @param rgbMatrix
	 */
	public void calcNewRGBImage(String rgbMatrix) {
		if(this.isVisible() && this.isShowing()){
			Matrix rgb = new Matrix(rgbMatrix);
			// Same halving as in imageCalc, undone in paintCalculatedImage.
			if (!generatePic) {
				width = width / 2;
			}
			for (int x = 0; x < (width * height); x++) {
				// The input is always half_right_img, so each call starts from the unchanged
				// picture, not the last result.
				Color c = rgb.multiplyColor(new Color(Array.getInt(half_right_img, x)));
				Array.set(calulated_half_right_img, x, c.getRGB());
			}
			paintCalculatedImage();
		}
	}
	/**
	 * convert rgb to ycbcr (as well as the tv color)
	 * CCIR-709 RGB to YCbCr conversion
	 * @param x reference point in 1 dimensional array
	 */
	private void rgb2ycbcr(int x) {
		Color c = new Color(Array.getInt(half_right_img, x));
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		// Studio-range values: Y spans 16..235, Cb and Cr are centred on 128.
		y_709 = 0.183 * r + 0.614 * g + 0.062 * b + 16;
		cb = -0.101 * r - 0.338 * g + 0.439 * b + 128;
		cr = 0.439 * r - 0.399 * g - 0.040 * b + 128;
	}

	/**
	 * convert ycbcr to rgb (as well as the tv color)
	 * CCIR-709 YCbCr to RGB conversion
	 * @param x reference point in 1 dimensional array
	 */
	private void ycbcr2rgb(int x) {
		// convert values to rgb value[0..255]
		int r = (int) (1.164 * (y_709 - 16) + 1.793 * (cr - 128));
		int g = (int) (1.164 * (y_709 - 16) - 0.534 * (cr - 128) - 0.213 * (cb - 128));
		int b = (int) (1.164 * (y_709 - 16) + 2.115 * (cb - 128));
		// Each channel is clamped to 0..255 because Color rejects values outside it.
		if (r < 0)
			r = 0;
		if (r > 255)
			r = 255;
		if (g < 0)
			g = 0;
		if (g > 255)
			g = 255;
		if (b < 0)
			b = 0;
		if (b > 255)
			b = 255;
		Color c = new Color(r, g, b);
		int color = c.getRGB();
		Array.set(calulated_half_right_img, x, color);
	}

	private void paintCalculatedImage() {
		right_memImg = new MemoryImageSource(width, height, calulated_half_right_img, 0, width);
		right_memImg.setAnimated(true);
		new_right_img = Toolkit.getDefaultToolkit().createImage(right_memImg);
		if (!generatePic) {
			width = 2 * width;
		}
		// Only the right half is repainted, since the left image never changes.
		repaint(getWidth()/2, 0, getWidth()/2, getHeight());
	}

	public void paintComponent(Graphics g) {
		int sizeX = getWidth();
		int sizeY = getHeight();
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (generatePic) {
			g2d.drawImage(new_left_img, 0, 0, sizeX / 2, sizeY, Color.BLACK, this);
			g2d.drawImage(new_right_img, sizeX / 2, 0, sizeX / 2, sizeY, Color.BLACK, this);

		} else {
			g2d.drawImage(new_left_img, (sizeX / 2) - (sizeX / 2), ((sizeY / 2) - (sizeY / 2)), sizeX / 2, sizeY, Color.BLACK, this);
			g2d.drawImage(new_right_img, sizeX / 2, ((sizeY / 2) - (sizeY / 2)), sizeX / 2, sizeY, Color.BLACK, this);

		}
	}

}
