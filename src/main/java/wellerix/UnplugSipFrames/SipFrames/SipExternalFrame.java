/*
 * JFrame that implements RepluggableFrame and carries frame state through a FrameState object. The
 * constructor only builds an empty 400 by 300 layout and packs it. retrieveFrameState copies the
 * title, location, size and the toolkit-supported iconified or maximized state into a FrameState,
 * and records the frame itself as parent. applyFrameState copies title, location and size back,
 * then asks for the iconified or maximized extended state. main opens an empty instance for
 * standalone use.
 */
package wellerix.UnplugSipFrames.SipFrames;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import wellerix.UnplugSipFrames.SipFrameContentInterfaces.RepluggableFrame;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameState;

/**
 * This JFrame subclass is for use by "detached" Sip Frames that were unplugged from
 * JInternalFrames.
 *
 */
public class SipExternalFrame extends javax.swing.JFrame implements RepluggableFrame {

    public SipExternalFrame() {
        initComponents();
    }

    /**
     * Reads only the internal location and size of the state, and sets title, location and size
     * before touching the extended state.
     */
    private void applyFrameState(FrameState state) {

        setWindowTitle(state.getWindowTitle());
        setFrameLocation(state.getInternalLocation());
        setFrameSize(state.getInternalSize());

        java.awt.Toolkit currentTk = java.awt.Toolkit.getDefaultToolkit();

        // iconify or maximize the frame only where supported and not already in that state
        if (state.isIconifiable() && currentTk.isFrameStateSupported(JFrame.ICONIFIED) && state.isIconified() && this.getExtendedState() != JFrame.ICONIFIED) {
            setExtendedState(JFrame.ICONIFIED);
        }
        // setExtendedState replaces the whole mask and runs after the iconify step. So when both
        // flags are true and both states are supported, the frame ends up MAXIMIZED_BOTH, not
        // iconified.
        if (state.isMaximizable() && currentTk.isFrameStateSupported(JFrame.MAXIMIZED_BOTH) && state.isMaximized() && this.getExtendedState() != JFrame.MAXIMIZED_BOTH) {
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

    }

    /**
     * Whether a state is possible is taken from Toolkit support, not from the frame; unsupported
     * states are stored as neither allowed nor active.
     */
    private void retrieveFrameState(FrameState state) {

        state.setWindowTitle(getWindowTitle());
        state.setInternalLocation(getFrameLocation());
        state.setInternalSize(getFrameSize());

        java.awt.Toolkit currentTk = java.awt.Toolkit.getDefaultToolkit();

        // record whether the frame can be and currently is iconified or maximized
        if (currentTk.isFrameStateSupported(JFrame.ICONIFIED)) {
            state.setIconifiable(true);
            // This is exact equality: a combined ICONIFIED | MAXIMIZED_BOTH mask records false
            // here and also on the maximize check below.
            state.setIconified(getExtendedState() == JFrame.ICONIFIED);
        } else {
            state.setIconifiable(false);
            state.setIconified(false);
        }
        if (currentTk.isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) {
            state.setMaximizable(true);
            state.setMaximized(getExtendedState() == JFrame.MAXIMIZED_BOTH);
        } else {
            state.setMaximizable(false);
            state.setMaximized(false);
        }

        // Stores this frame as the parent, unlike SipInternalFrame, which stores the container
        // holding it.
        state.setParent(this);
    }

    /**
     * Fills the caller's FrameState rather than returning one, so the argument must be non-null.
     */
    @Override
    public void getFrameState(FrameState frameState) {
        retrieveFrameState(frameState);
    }

    @Override
    public void setFrameState(FrameState state) {
        applyFrameState(state);
    }

    @Override
    public void setFrameSize(int width, int height) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFrameSize(java.awt.Dimension size) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public java.awt.Dimension getFrameSize() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFrameLocation(int x, int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFrameLocation(java.awt.Point location) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public java.awt.Point getFrameLocation() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public JScrollPane createContentPane() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFlexMenuBar(javax.swing.JMenuBar menuBar) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public javax.swing.JMenuBar getFlexMenuBar() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void maximizeFrame(boolean isMaximizable) throws java.beans.PropertyVetoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isFrameMaximized() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void iconifyFrame(boolean isIconifiable) throws java.beans.PropertyVetoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isFrameIconified() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDefaultFrameDecorationWidth() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDefaultFrameDecorationHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDefaultHeight() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDefaultWidth() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void fireFramePropertyChange(String propertyName, Object sipName, Object openWinName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setWindowConnectionIcon(javax.swing.ImageIcon icon) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setWindowTitle(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getWindowTitle() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void menuBarCallsExit() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void replug() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Builds and shows the frame on the event dispatch thread through invokeLater, where Swing
     * components are meant to be created.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new SipExternalFrame().setVisible(true);
            }
        });
    }

    private void initComponents() {
        // Closing disposes only this window instead of ending the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // A GroupLayout on the content pane with one gap per axis: minimum 0, preferred 400 wide
        // and 300 high, maximum Short.MAX_VALUE, so the area can shrink or grow freely.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));

        // Sizes the frame to the preferred 400 by 300 content area plus its decorations.
        pack();
    }
}
