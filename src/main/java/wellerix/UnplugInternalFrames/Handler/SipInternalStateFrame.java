/*
 * Sets up an internal frame type for state views. It supplies a scroll pane that shows scroll bars
 * only when needed, a default size of 345 by 600, and an exit action from the menu bar. The exit
 * action sends a close event straight to the frame's first internal frame listener.
 */
package wellerix.UnplugInternalFrames.Handler;

import java.net.MalformedURLException;

import javax.swing.JScrollPane;
import javax.swing.event.InternalFrameEvent;

import wellerix.UnplugSipFrames.SipFrames.SipInternalFrame;

public class SipInternalStateFrame extends SipInternalFrame {

    public static final String TYPE = "state";
    public static final String ACTION_RESIZE_TO_FIT = "resize";
    public static final int DEFAULT_WIDTH = 345;
    public static final int DEFAULT_HEIGHT = 600;

    public SipInternalStateFrame() throws MalformedURLException {
        super();
    }

    @Override
    public JScrollPane createContentPane() {
        JScrollPane tmp = new JScrollPane();
        tmp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tmp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Each arrow click scrolls the vertical bar by 10 pixels.
        tmp.getVerticalScrollBar().setUnitIncrement(10);
        return tmp;
    }

    @Override
    public int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    public void menuBarCallsExit() {
        // At least one internal frame listener must be registered, or indexing element 0 fails.
        // Any other listeners are not notified.
        getInternalFrameListeners()[0].internalFrameClosed(new InternalFrameEvent(this, InternalFrameEvent.INTERNAL_FRAME_CLOSED));
    }

    @Override
    public void unplug() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
