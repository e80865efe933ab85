/*
 * Lays the panel out with a BorderLayout: logo on top, bold title in the middle, version row at
 * the bottom. The version starts blank and is filled later through setVersionText, while a mouse
 * listener turns any click on the panel into the closing event.
 */
package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * About panel of the Control Center: logo, program name and version. A click on the panel fires
 * "closeAbout", on which the window holding it closes.
 */
public class ThreeFlexAbout extends JPanel
{
	/**
	 * Starts as a single space, not empty text, until setVersionText supplies the version.
	 */
	private final JLabel versionLabel = new JLabel(" ", SwingConstants.CENTER);

	public ThreeFlexAbout()
	{
		setLayout(new BorderLayout(10, 10));
		setBackground(Color.white);
		// A gray line outside, with 15 pixels of padding above and below and 30 at the sides
		// inside it.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(15, 30, 15, 30)));

		JLabel logo = new JLabel(new ImageIcon(getClass().getResource("/wellerix/icons/3ality-64x64.png")));
		JLabel title = new JLabel("3flex Control Center", SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));

		add(logo, BorderLayout.NORTH);
		add(title, BorderLayout.CENTER);
		add(versionLabel, BorderLayout.SOUTH);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Old and new values differ, so the event is always delivered; firePropertyChange
				// drops events whose old and new values are equal.
				firePropertyChange("closeAbout", false, true);
			}
		});
	}

	public void setVersionText(String text)
	{
		versionLabel.setText(text);
	}
}
