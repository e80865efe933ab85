/*
 * Base interface whose implementors expose an AWT Window.
 */
package zennotra.tb2basics.interfaces;

import java.awt.Window;

public interface RemoteAction {
	
	public Window getWindow();
	
}
