package wellerix.basics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Mouse listener that shows a popup menu where the platform's popup trigger happens. Both press
 * and release are checked, because the trigger comes on press on some platforms and on release
 * on others.
 */
public class PopupListener extends MouseAdapter {

    /**
     * Final: one listener always shows the same menu.
     */
    private final JPopupMenu popup;

    public PopupListener(JPopupMenu popup) {
        this.popup = popup;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            // Coordinates are relative to the event's component, so the menu opens at the pointer.
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
