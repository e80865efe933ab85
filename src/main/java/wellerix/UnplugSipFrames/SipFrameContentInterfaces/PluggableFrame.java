/*
 * Declares the frame operations that let code drive an internal or an external Swing frame through
 * one type: content and menu bar, size and location, title and icon, iconify and maximize, and
 * property events. State moves between frames through a FrameState. In the shown implementations,
 * getFrameState copies the frame into the caller's object and setFrameState pushes it back.
 */
package wellerix.UnplugSipFrames.SipFrameContentInterfaces;

import javax.swing.JScrollPane;

import wellerix.UnplugSipFrames.SipFrameHelpers.FrameState;

/**
 * PluggableFrame interchanged to satisfy JInternalFrame methods and
 * frame substitutes
 *
 */
public interface PluggableFrame
{

    abstract void setContentPane(java.awt.Container newContentPane);

    abstract java.awt.Container getContentPane();


    public JScrollPane createContentPane();

    public java.awt.Container getRootPane();

    /**
     * Returns nothing; the caller passes a non-null FrameState, which the frame fills in.
     */
    abstract void getFrameState(FrameState frameState);

    abstract void setFrameState(FrameState state);

    public void setFlexMenuBar(javax.swing.JMenuBar menuBar);

    public javax.swing.JMenuBar getFlexMenuBar();

    public void setFrameSize(int width, int height);

    public void setFrameSize(java.awt.Dimension size);

    public java.awt.Dimension getFrameSize();

    public void setFrameLocation(int x, int y);

    public void setFrameLocation(java.awt.Point location);

    public java.awt.Point getFrameLocation();

    public java.awt.Component getParent();

    /**
     * The argument is the target state: true maximizes and false restores.
     */
    public void maximizeFrame(boolean isMaximizable) throws java.beans.PropertyVetoException;

    public boolean isFrameMaximized();

    /**
     * The argument is the target state: true iconifies and false restores.
     */
    public void iconifyFrame(boolean isIconifiable) throws java.beans.PropertyVetoException;

    public boolean isFrameIconified();

    public int getDefaultFrameDecorationWidth();

    public int getDefaultFrameDecorationHeight();

    public int getDefaultHeight();

    public int getDefaultWidth();

    public void fireFramePropertyChange(String propertyName, Object oldVal, Object newVal);

    public void setWindowConnectionIcon(javax.swing.ImageIcon icon);

    public void setWindowTitle(String name);

    public String getWindowTitle();

    public void menuBarCallsExit();

    public void validate();

}
