package zennotra.tb2gui.components;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Toolbar button that shows only the icon loaded from the given classpath resource.
 */
public class IconButton extends JButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param resource classpath path of the icon, e.g. "/wellerix/icons/view-refresh.png"
	 */
	public IconButton(String resource)
	{
		// getResource gives null for a path missing from the classpath, so the icon resource must
		// exist.
		super(new ImageIcon(IconButton.class.getResource(resource)));
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);
	}
}
