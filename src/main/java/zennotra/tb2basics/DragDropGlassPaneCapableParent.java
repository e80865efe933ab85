/*
 * Declares property-name keys for simple and extended drag-and-drop events, plus accessors for the
 * DragDropGlassPane a parent holds.
 */
package zennotra.tb2basics;

import zennotra.tb2gui.components.DragDropGlassPane;

public interface DragDropGlassPaneCapableParent {
	String PROPERTY_DRAGnDROP_EVENT_SIMPLE = "dragdropS";
	String PROPERTY_DRAGnDROP_EVENT_EXTENDED = "dragdropE";

	void setDragDropGlassPane(final DragDropGlassPane dragDropGlassPane);
	DragDropGlassPane getDragDropGlassPane();
}
