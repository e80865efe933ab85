/*
 * Maps a neutral frame interface onto a resizable, closable, maximizable and iconifiable Swing
 * internal frame. A FrameState object carries title, location, size, iconify and maximize settings
 * between frames. setFrameState pushes those values into this frame, and getFrameState copies the
 * current values back into a caller-supplied state. Size and location setters repaint right away.
 * A content handler can be attached and read back.
 */
package wellerix.UnplugInternalFrames.Handler;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;

import wellerix.UnplugSipFrames.SipFrameContent.AbstractSipFrameContentHandler;
import wellerix.UnplugSipFrames.SipFrameContentInterfaces.UnpluggableFrame;
import wellerix.UnplugSipFrames.SipFrameHelpers.FrameState;

public abstract class AbstractSipInternalFrame extends JInternalFrame
        implements UnpluggableFrame {

  /**
   * getDefaultFrameDecorationHeight and getDefaultFrameDecorationWidth return these fixed values.
   */
  public static final int INTERNAL_FRAME_HEIGHT = 71;
  public static final int INTERNAL_FRAME_WIDTH = 10;

  private AbstractSipFrameContentHandler contentHandler;

  public AbstractSipInternalFrame() {
    // All four window controls start enabled. A later applied FrameState may turn off iconifying
    // or maximizing.
    super.setResizable(true);
    super.setClosable(true);
    super.setMaximizable(true);
    super.setIconifiable(true);
  }

  /**
   * Each property is written only when it differs from the current value, so applying an unchanged
   * state causes no extra moves, resizes or repaints.
   */
  private void applyFrameState(FrameState state) {

    // The comparison ignores case, so a stored title that differs only in letter case leaves the
    // current title as it is.
    if (!getWindowTitle().equalsIgnoreCase(state.getWindowTitle())) {
      setWindowTitle(state.getWindowTitle());
    }

    if (!getFrameLocation().equals(state.getInternalLocation())) {
      setFrameLocation(state.getInternalLocation());
    }

    if (!getFrameSize().equals(state.getInternalSize())) {
      setFrameSize(state.getInternalSize());
    }

    // The iconifiable and maximizable flags are applied before the iconify and maximize calls
    // below. Those calls are skipped when the state disallows the action.
    if (isIconifiable() != state.isIconifiable()) {
      super.setIconifiable(state.isIconifiable());
    }

    if (isMaximizable() != state.isMaximizable()) {
      super.setMaximizable(state.isMaximizable());
    }

    // Iconify runs before maximize. If the iconify change is vetoed, the maximize step is skipped,
    // a message goes to standard output, and the earlier title, location and size changes remain.
    try {
      if (state.isIconifiable() && isIcon() != state.isIconified()) {
        iconifyFrame(state.isIconified());
      }

      if (state.isMaximizable() && isMaximum() != state.isMaximized()) {
        maximizeFrame(state.isMaximized());
      }
    } catch(PropertyVetoException ex) {
      System.out.println("Unable to resize InternalFrame: " + getWindowTitle());
    }
  }

  /**
   * Fills the given state in place rather than returning a new one. The caller owns that object,
   * and it records the current Swing parent as well.
   */
  private void retrieveFrameState(FrameState state) {
    state.setWindowTitle(getWindowTitle());
    state.setInternalLocation(getFrameLocation());
    state.setInternalSize(getFrameSize());
    state.setIconifiable(isIconifiable());
    state.setIconified(isFrameIconified());
    state.setMaximizable(isMaximizable());
    state.setMaximized(isFrameMaximized());
    state.setParent(getParent());
  }

  @Override
  public void setFlexMenuBar(JMenuBar menuBar) {
    setJMenuBar(menuBar);
  }

  @Override
  public JMenuBar getFlexMenuBar() {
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
  public void fireFramePropertyChange(String propertyName, Object oldVal,
          Object newVal) {
    firePropertyChange(propertyName, oldVal, newVal);
  }

  @Override
  public void setFrameSize(int w, int h) {
    // Every size and location setter calls repaint so the change shows at once.
    super.setSize(w, h);
    repaint();
  }

  @Override
  public void setFrameSize(Dimension size) {
    super.setSize(size);
    repaint();
  }

  @Override
  public Dimension getFrameSize() {
    return super.getSize();
  }

  @Override
  public void setFrameLocation(int x, int y) {
    super.setLocation(x, y);
    repaint();
  }

  @Override
  public void setFrameLocation(Point location) {
    super.setLocation(location);
    repaint();
  }

  @Override
  public Point getFrameLocation() {
    return super.getLocation();
  }

  @Override
  public void maximizeFrame(boolean maximized) throws PropertyVetoException {
    super.setMaximum(maximized);
  }

  @Override
  public boolean isFrameMaximized() {
    return super.isMaximum();
  }

  @Override
  public void iconifyFrame(boolean iconified) throws PropertyVetoException {
    super.setIcon(iconified);
  }

  @Override
  public boolean isFrameIconified() {
    return super.isIcon();
  }

  @Override
  public void setWindowConnectionIcon(ImageIcon icon) {
    setFrameIcon(icon);
  }

  @Override
  public void setWindowTitle(String title) {
    super.setTitle(title);
  }

  @Override
  public String getWindowTitle() {
    return super.getTitle();
  }

  /**
   * Only stores the handler. Nothing else in this class reads it except the getter.
   */
  public void setSipFrameHandler(AbstractSipFrameContentHandler handler) {
    contentHandler = handler;
  }

  public AbstractSipFrameContentHandler getSipFrameHandler() {
    return contentHandler;
  }
}
