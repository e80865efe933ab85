package zennotra.tb2gui.panels;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Former picture area of the image applet: an empty black 960 x 540 area.
 */
public class ImagePanel_old extends JPanel
{
	private static final long serialVersionUID = 1L;

	public ImagePanel_old()
	{
		setBackground(Color.BLACK);
		// Only the black background is shown, at a fixed 16:9 size.
		setPreferredSize(new Dimension(960, 540));
	}
}
