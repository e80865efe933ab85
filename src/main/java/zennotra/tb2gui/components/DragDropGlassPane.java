package zennotra.tb2gui.components;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane which accepts dropped files and reports them as property changes
 *
 */
public class DragDropGlassPane extends JComponent implements DropTargetListener {
	private static final int MODE_SIMPLE = 0;
	private static final int MODE_EXTENDED = 1;

	private Component contentPane;
	private Component tmpComp;
	private Map<Component, Integer> allowedDrops;
	/**
	 * Extended mode is chosen only when a map of allowed drops is given to the constructor.
	 */
	private int mode = MODE_SIMPLE;

	private DropTarget dropTarget;

	/**
	 * simple dragDroppGlassPane-constructor without allowed drops
	 * @param contentPane contentPane of the parent Component
	 */
	public DragDropGlassPane(Component contentPane) {
		this(contentPane, null);
	}

	/**
	 * simple dragDroppGlassPane-constructor with allowed drops
	 * @param contentPane contentPane of the parent Component
	 * @param allowedDrops
	 * The allowedDrops Object is necessary to give a return code(Integer) for specific components(Component) on the place
	 * where the drop happen. This feature switches on the extended mode.
	 * By this realization all components in the hierarchy below the dragDroppGlassPane can get a return code.
	 */
	public DragDropGlassPane(Component contentPane, Map<Component, Integer> allowedDrops) {
		this.contentPane = contentPane;
		this.allowedDrops = allowedDrops;

		// A null map keeps simple mode, where every drop is reported.
		if(this.allowedDrops != null) {
			// set extended mode
			mode = MODE_EXTENDED;
		}

		init();
	}

	/**
	 * init the dragDroppGlassPane
	 */
	private void init() {
		setDoubleBuffered(true);
		setSize(contentPane.getSize());

		// creates a dropTarget for this component
		dropTarget = new DropTarget(this, this);
		// set dropTarget to component
		setDropTarget(dropTarget);
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			int action = dtde.getDropAction();
			// The drop is accepted before the flavor is checked, so unsupported data returns
			// without dropComplete being called.
			dtde.acceptDrop(action);
			Transferable t = dtde.getTransferable();

			if(!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return;
			}

			Object td = t.getTransferData(DataFlavor.javaFileListFlavor);
			if(!(td instanceof List<?>)) {
				return;
			}
			List<?> transferData = (List<?>) td;

			// Only the first item of the list is reported; an empty list fires nothing.
			if(transferData.size() > 0) {
				// get first file
				Object file = transferData.get(0);

				if(mode == MODE_SIMPLE) {
					// Simple mode fires "dragdropS" with true as the old value and the item as the
					// new value.
					firePropertyChange("dragdropS", true, file);
				} else {
					// check tmp-component is null or not
					if(tmpComp != null && allowedDrops.containsKey(tmpComp)) {
						// The old value of the event is the code the map gives for the component
						// under the cursor.
						firePropertyChange("dragdropE", allowedDrops.get(tmpComp), file);
						tmpComp = null;
					}
				}
			}

			dtde.dropComplete(true);
		} catch(UnsupportedFlavorException ufe) {
			System.err.println("unsupported flavor");
		} catch(IOException ioe) {
			System.err.println("ioexception");
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {

	}

	@Override
	public void dragExit(DropTargetEvent dte) {

	}

	@Override
	public void dragOver(DropTargetDragEvent de) {
		// in simple mode the drag is accepted by default
		if(mode != MODE_SIMPLE && allowedDrops != null) {
			if(isAvailableComponentUnderCursor(de.getLocation())) {
				// accept DragEvent
				de.acceptDrag(de.getDropAction());
			} else {
				// reject DragEvent
				de.rejectDrag();
			}
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	/**
	 * check is a component under the mouse cursor is available
	 * @param point
	 * @return true/false
	 */
	private boolean isAvailableComponentUnderCursor(Point point) {
		Point contentPanePoint = SwingUtilities.convertPoint(this, point, contentPane);
		boolean dropArea = false;

		// Points at or above the top edge of the content pane are never drop areas.
		if(contentPanePoint.y > 0) {
			// The deepest component is looked up so nested components can carry their own codes.
			tmpComp = SwingUtilities.getDeepestComponentAt(contentPane, contentPanePoint.x, contentPanePoint.y);
			if(allowedDrops != null && tmpComp != null && allowedDrops.containsKey(tmpComp)) {
				dropArea = true;
			} else {
				tmpComp = null;
			}
		}

		return dropArea;
	}

}
