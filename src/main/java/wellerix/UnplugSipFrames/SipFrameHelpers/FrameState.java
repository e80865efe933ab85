/*
 * Holds a snapshot of a frame's title, location, size, iconify and maximize flags, root pane and
 * parent, so it can be carried from one frame to another. Frames fill it through getFrameState and
 * read it back in setFrameState. The class itself only stores values and does no checking.
 */
package wellerix.UnplugSipFrames.SipFrameHelpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

public class FrameState {

    private String windowTitle = "";
    private boolean iconifiable = true;
    /**
     * Both state flags start true, so a fresh FrameState applied to SipInternalFrame asks for
     * iconify and then maximize, unless the caller changes them first.
     */
    private boolean isIconified = true;
    private boolean maximizable = true;
    private boolean isMaximized = true;
    /**
     * Location and size start null, and SipInternalFrame.applyFrameState passes them on to
     * setLocation and setSize, so they must be set before a state is applied there.
     */
    private Point internalLocation;
    private Dimension internalSize;
    private Point externalLocation;
    private Dimension externalSize;
    private Container rootPane; //root pane
    private Component parent;

    public void setWindowTitle(String name) {
        this.windowTitle = name;
    }

    public String getWindowTitle() {
        return this.windowTitle;
    }

    /* The parent Component recorded for the frame.
    */
    public Component getParent() {
        return parent;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }

    public Container getRootPane() {
        return rootPane;
    }

    public void setRootPane(Container rootPane) {
        this.rootPane = rootPane;
    }

    public void setIconifiable(boolean iconifiable) {
        this.iconifiable = iconifiable;
    }

    public boolean isIconifiable() {
        return this.iconifiable;
    }

    public void setIconified(boolean iconify) {
        this.isIconified = iconify;
    }

    public boolean isIconified() {
        return this.isIconified;
    }

    public void setMaximizable(boolean maximizable) {
        this.maximizable = maximizable;
    }

    public boolean isMaximizable() {
        return this.maximizable;
    }

    public void setMaximized(boolean maximize) {
        this.isMaximized = maximize;
    }

    public boolean isMaximized() {
        return this.isMaximized;
    }

    /**
     * Point and Dimension are mutable and stored by reference, so changing the passed object later
     * changes the saved state too.
     */
    public void setInternalLocation(Point location) {
        this.internalLocation = location;
    }

    public Point getInternalLocation() {
        return this.internalLocation;
    }

    public void setInternalSize(Dimension size) {
        this.internalSize = size;
    }

    public Dimension getInternalSize() {
        return this.internalSize;
    }

    public void setExternalLocation(Point location) {
        this.externalLocation = location;
    }

    public Point getExternalLocation() {
        return this.externalLocation;
    }

    public void setExternalSize(Dimension size) {
        this.externalSize = size;
    }

    public Dimension getExternalSize() {
        return this.externalSize;
    }
}
