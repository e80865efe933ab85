package tsx.intelleCal.gui.window;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Frame hosting an IntelleCalContentPane. Closing is left to the content pane: it listens for
 * the window closing, may let the user keep the window open, and disposes the window itself.
 */
public class IntelleCalWindow extends JFrame {

	public IntelleCalWindow() {
		super();
		// JFrame hides on close by default. Doing nothing leaves that choice to the content pane.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
}
