/*
 * Abstract JInternalFrame base that implements UnpluggableFrame by mapping each PluggableFrame
 * call onto the matching JInternalFrame method, repainting after size and location changes. It
 * saves its title, bounds, iconify and maximize flags and Swing parent into a FrameState, and
 * applies one back, changing only what differs. It also holds an AbstractSipFrameContentHandler
 * that is set from outside.
 */
package wellerix.UnplugSipFrames.SipFrames;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

import wellerix.UnplugSipFrames.SipFrameContent.AbstractSipFrameContentHandler;
import wellerix.UnplugSipFrames.SipFrameContentInterfaces.UnpluggableFrame;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameState;

public abstract class SipInternalFrame extends JInternalFrame implements UnpluggableFrame {

    /**
     * Returned as the decoration height and width; 56 + 15 evaluates to 71.
     */
    public static final int INTERNAL_FRAME_HEIGHT = 56 + 15;
    public static final int INTERNAL_FRAME_WIDTH = 10;
    private AbstractSipFrameContentHandler contentHandler;

    /**
     * Every new frame starts resizable, closable, maximizable and iconifiable; applyFrameState can
     * later turn the last two off.
     */
    public SipInternalFrame() {
        super.setResizable(true);
        super.setClosable(true);
        super.setMaximizable(true);
        super.setIconifiable(true);
    }

    private void applyFrameState(FrameState state) {
        // Each step runs only when the value differs. The title match ignores case, so a state
        // title of "Call" leaves a frame titled "call" unchanged.
        if (!this.getWindowTitle().equalsIgnoreCase(state.getWindowTitle())) {
            setWindowTitle(state.getWindowTitle());
        }

        // equals against a null location or size is false, so a state without them reaches
        // setLocation or setSize with null.
        if (!this.getFrameLocation().equals(state.getInternalLocation())) {
            setFrameLocation(state.getInternalLocation());
        }
        if (!this.getFrameSize().equals(state.getInternalSize())) {
            setFrameSize(state.getInternalSize());
        }

        // The allow flags are updated first, so a state that turns iconifying off also skips the
        // iconify step below.
        if (this.isIconifiable() != state.isIconifiable()) {
            super.setIconifiable(state.isIconifiable());
        }
        if (this.isMaximizable() != state.isMaximizable()) {
            super.setMaximizable(state.isMaximizable());
        }

        try {
            // Iconify runs before maximize. A veto from either throws out of the try and skips any
            // later step, and only a message with the title is printed.
            if (state.isIconifiable() && this.isIcon() != state.isIconified()) {
                iconifyFrame(state.isIconified());
            }

            if (state.isMaximizable() && this.isMaximum() != state.isMaximized()) {
                this.maximizeFrame(state.isMaximized());
            }

        } catch (PropertyVetoException ex) {
            System.out.println("Unable to resize InternalFrame: " + getWindowTitle());
        }
    }

    private void retrieveFrameState(FrameState state) {

        state.setWindowTitle(getWindowTitle());
        state.setInternalLocation(getFrameLocation());
        state.setInternalSize(getFrameSize());

        // Reads the allow flags and the live icon and maximum states straight from JInternalFrame.
        state.setIconifiable(isIconifiable());
        state.setIconified(isFrameIconified());
        state.setMaximizable(isMaximizable());
        state.setMaximized(isFrameMaximized());

        // save the parent container of this JInternalFrame
        state.setParent(this.getParent());

    }

    @Override
    public void setFlexMenuBar(javax.swing.JMenuBar menuBar) {
        setJMenuBar(menuBar);
    }

    @Override
    public javax.swing.JMenuBar getFlexMenuBar() {
        return getJMenuBar();
    }

    @Override
    public void setFrameState(FrameState state) {
        applyFrameState(state);

    }

    @Override
    public void getFrameState(FrameState state) {

        retrieveFrameState(state);
    }

    @Override
    public int getDefaultFrameDecorationWidth() {
        return INTERNAL_FRAME_WIDTH;
    }

    @Override
    public int getDefaultFrameDecorationHeight() {
        return INTERNAL_FRAME_HEIGHT;
    }

    @Override
    public void fireFramePropertyChange(String propertyName, Object oldVal, Object newVal) {
        // Makes the protected Component.firePropertyChange public; as in Swing, no event fires
        // when the old and new values are equal and non-null.
        this.firePropertyChange(propertyName, oldVal, newVal);
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setSize(width, height);
        this.repaint();
    }

    @Override
    public void setFrameSize(java.awt.Dimension size) {
        super.setSize(size);
        this.repaint();
    }

    @Override
    public java.awt.Dimension getFrameSize() {
        return super.getSize();
    }

    @Override
    public void setFrameLocation(int x, int y) {
        super.setLocation(x, y);
        this.repaint();
    }

    @Override
    public void setFrameLocation(java.awt.Point location) {
        super.setLocation(location);
        this.repaint();
    }

    @Override
    public java.awt.Point getFrameLocation() {
        return super.getLocation();
    }

    /**
     * The argument is the target state: true maximizes and false restores. setMaximum throws
     * PropertyVetoException if a listener vetoes.
     */
    @Override
    public void maximizeFrame(boolean isMaximizable) throws PropertyVetoException {
        super.setMaximum(isMaximizable);
    }

    @Override
    public boolean isFrameMaximized() {
        return super.isMaximum();
    }

    @Override
    public void iconifyFrame(boolean isIconifiable) throws PropertyVetoException {
        super.setIcon(isIconifiable);
    }

    @Override
    public boolean isFrameIconified() {
        return super.isIcon();
    }

    @Override
    public void setWindowConnectionIcon(javax.swing.ImageIcon icon) {
        this.setFrameIcon(icon);
    }

    @Override
    public void setWindowTitle(String name) {
        super.setTitle(name);
    }

    @Override
    public String getWindowTitle() {
        return super.getTitle();
    }

    public void setSipFrameHandler(AbstractSipFrameContentHandler handler) {
        // The handler is only stored here, and stays null until this is called.
        this.contentHandler = handler;
    }

    public AbstractSipFrameContentHandler getSipFrameHandler() {
        return this.contentHandler;
    }
}
