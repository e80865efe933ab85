/*
 * Lets a component receive its drag-and-drop glass pane parent and an associated component.
 */
package zennotra.tb2basics;

import java.awt.Component;

public interface DragDropGlassPaneCapableChild {
	public void setDragDropGlassPaneParent(
			DragDropGlassPaneCapableParent dragDropGlassPaneParent,
			Component component);
}
