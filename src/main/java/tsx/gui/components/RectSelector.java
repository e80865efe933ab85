/*
 * Draws and edits a rectangular selection held in data coordinates, which default to 0..1919 by
 * 0..1079 and map linearly onto the component's pixels through selectX, selectY and screenRect.
 * While the mouse moves with no button held, updateGrabMode hit-tests the pointer against the
 * selection's corners, edges and interior and records a grab mode; pressing locks that mode and
 * stores an anchor, dragging lets updateSelection apply it, and releasing unlocks it. Every
 * selection change repaints and fires a "selection" property change, and painting highlights the
 * part the current mode would move.
 */
package tsx.gui.components;

import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class RectSelector extends JComponent {

    /**
     * Property name of the change event; its new value is the live Rectangle object held by this
     * component.
     */
    public final static String PROP_SELECTION = "selection";

    /**
     * Non-static inner class, so code outside RectSelector needs an instance to create one
     * (selector.new Rectangle()). The defaults span the middle half of the default range: 480 =
     * 1920/4 and 1440 = 3*1920/4 across, 270 = 1080/4 and 810 = 3*1080/4 down. Point 1 is the
     * upper left corner and point 2 the lower right.
     */
    public class Rectangle {

        public double x1 = 480.0;
        public double y1 = 270.0;
        public double x2 = 1440.0;
        public double y2 = 810.0;
    }
    Rectangle selection = new Rectangle();
    /**
     * Data range; the setters below keep each min below its max, which the divisions in screenRect
     * depend on.
     */
    double xmin = 0.0, xmax = 1919.0;
    double ymin = 0.0, ymax = 1079.0;

    public RectSelector() {
        // Both listener fields are declared further down, but as field initializers they are
        // assigned before this constructor body runs, so neither argument is null.
        addMouseMotionListener(MoMoLi);
        addMouseListener(MoLi);
    }

    private MouseMotionListener MoMoLi = new MouseMotionAdapter() {

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            // The grab mode is re-evaluated only with no button held, so it stays fixed for a
            // whole drag even when the pointer leaves the zone that chose it.
            if (!grabenable) {
                updateGrabMode(e.getX(), e.getY());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (grabenable) {
                updateSelection(e.getX(), e.getY());
            }
        }
    };
    private MouseListener MoLi = new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            // The press position becomes the anchor that GRAB_RECTANGLE measures movement from;
            // the repaint turns the handle red.
            grabenable = true;
            grabx = e.getX();
            graby = e.getY();
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            // Unlocking lets the next mouseMoved pick a new grab mode; the repaint turns the
            // handle green again.
            grabenable = false;
            repaint();
        }
    };

    /**
     * Square hit box: true when both coordinates are within tol pixels, inclusive.
     */
    private boolean isNearPoint(int x1, int y1, int x2, int y2, int tol) {
        return (Math.abs(x1 - x2) <= tol && Math.abs(y1 - y2) <= tol);
    }

    private boolean isInRect(int x, int y, int x1, int y1, int x2, int y2) {
        return (x >= x1 && x <= x2 && y >= y1 && y <= y2);
    }

    /**
     * Converts the pointer to data coordinates and moves the parts of the selection named by
     * grabmode: a corner changes one x and one y, an edge one coordinate, and GRAB_RECTANGLE
     * shifts all four.
     */
    private void updateSelection(int x, int y) {
        double sx = selectX(x);
        double sy = selectY(y);
        // Do not allow operation outside of data rectangle
        if (sx < xmin || sx > xmax || sy < ymin || sy > ymax) {
            // The test is on the pointer, not on the rectangle. A rejected event also skips the
            // anchor update below, so in GRAB_RECTANGLE the next accepted event measures from the
            // last accepted position.
            return;
        }
        switch (grabmode) {
            case GRAB_UPPER_LEFT_CORNER:
                selection.x1 = sx;
                selection.y1 = sy;
                break;
            case GRAB_UPPER_RIGHT_CORNER:
                selection.x2 = sx;
                selection.y1 = sy;
                break;
            case GRAB_LOWER_LEFT_CORNER:
                selection.x1 = sx;
                selection.y2 = sy;
                break;
            case GRAB_LOWER_RIGHT_CORNER:
                selection.x2 = sx;
                selection.y2 = sy;
                break;
            case GRAB_UPPER_EDGE:
                selection.y1 = sy;
                break;
            case GRAB_RIGHT_EDGE:
                selection.x2 = sx;
                break;
            case GRAB_LOWER_EDGE:
                selection.y2 = sy;
                break;
            case GRAB_LEFT_EDGE:
                selection.x1 = sx;
                break;
            case GRAB_RECTANGLE: {
                // Movement in data units since the anchor: with width 1920 and range 0..1919,
                // dragging from pixel 100 to 110 gives dx = 110 - 100 = 10.
                double dx = sx - selectX(grabx);
                double dy = sy - selectY(graby);
                selection.x1 += dx;
                selection.x2 += dx;
                selection.y1 += dy;
                selection.y2 += dy;
                // Moving the anchor to the current pixel makes each drag event add only its own
                // increment; without it every event would re-add the whole distance since the
                // press.
                grabx = x;
                graby = y;
                break;
            }
            default:
                break;
        }
        repaint();
        selectionChanged();
    }

    /**
     * A null old value makes PropertyChangeSupport fire even though the selection object was
     * changed in place and would compare equal to itself.
     */
    private void selectionChanged() {
        firePropertyChange(PROP_SELECTION, null, selection);
    }

    /**
     * Grab modes, chosen by updateGrabMode, applied by updateSelection and drawn by paintHandles;
     * GRAB_NONE changes nothing and draws no highlight.
     */
    private static final int GRAB_NONE = 0;
    private static final int GRAB_UPPER_LEFT_CORNER = 1;
    private static final int GRAB_UPPER_RIGHT_CORNER = 2;
    private static final int GRAB_LOWER_LEFT_CORNER = 3;
    private static final int GRAB_LOWER_RIGHT_CORNER = 4;
    private static final int GRAB_UPPER_EDGE = 5;
    private static final int GRAB_RIGHT_EDGE = 6;
    private static final int GRAB_LOWER_EDGE = 7;
    private static final int GRAB_LEFT_EDGE = 8;
    private static final int GRAB_RECTANGLE = 9;
    int grabmode = GRAB_NONE;
    /**
     * Pixel anchor for GRAB_RECTANGLE, set on press and advanced on each applied drag.
     */
    int grabx = 0, graby = 0;
    /**
     * True between press and release; while set, the grab mode is frozen and drags edit the
     * selection.
     */
    boolean grabenable = false;

    private void updateGrabMode(int x, int y) {
        Rectangle sr = screenRect(selection);
        int x1 = (int) sr.x1;
        int x2 = (int) sr.x2;
        int y1 = (int) sr.y1;
        int y2 = (int) sr.y2;
        // Maximum distance from square corner
        int tol = 1 + Math.min(Math.abs(x2 - x1) / 8, Math.abs(y2 - y1) / 8);
        // Example: with the default selection on a 1920x1080 component, the screen rectangle is
        // 480..1440 by 270..810, so tol = 1 + min(960/8, 540/8) = 1 + min(120, 67) = 68 pixels.
        int mode;
        // Corners are tested before edges and edges before the interior, so a corner wins where
        // zones overlap, and a point inside an edge band moves that edge rather than the whole
        // rectangle.
        if (isNearPoint(x, y, x1, y1, tol)) {
            mode = GRAB_UPPER_LEFT_CORNER;
        }
        else if (isNearPoint(x, y, x2, y1, tol)) {
            mode = GRAB_UPPER_RIGHT_CORNER;
        }
        else if (isNearPoint(x, y, x2, y2, tol)) {
            mode = GRAB_LOWER_RIGHT_CORNER;
        }
        else if (isNearPoint(x, y, x1, y2, tol)) {
            mode = GRAB_LOWER_LEFT_CORNER;
        }
        else if (isInRect(x, y, x1 - tol, y1, x1 + tol, y2)) {
            mode = GRAB_LEFT_EDGE;
        }
        else if (isInRect(x, y, x2 - tol, y1, x2 + tol, y2)) {
            mode = GRAB_RIGHT_EDGE;
        }
        else if (isInRect(x, y, x1, y1 - tol, x2, y1 + tol)) {
            mode = GRAB_UPPER_EDGE;
        }
        else if (isInRect(x, y, x1, y2 - tol, x2, y2 + tol)) {
            mode = GRAB_LOWER_EDGE;
        }
        else if (isInRect(x, y, x1, y1, x2, y2)) {
            mode = GRAB_RECTANGLE;
        }
        else {
            mode = GRAB_NONE;
        }
        // Repaints only when the mode changes, not on every mouse move.
        if (mode != grabmode) {
            grabmode = mode;
            repaint();
        }
    }

    /**
     * Get selection (in data dimensions).
     *
     * @return Rectangle with selection in data dimensions
     */
    public Rectangle getSelection() {
        // Returns the live object, so changes made through it take effect without a repaint or
        // property event.
        return selection;
    }

    /**
     * Set selection (in data dimensions).
     *
     * @param selection Rectangle with selection in data dimensions
     */
    public void setSelection(Rectangle selection) {
        // Stores the reference as given; null would make the next paint fail in screenRect, which
        // dereferences it.
        this.selection = selection;
        repaint();
        selectionChanged();
    }

    /**
     * Fill entire rectangle with selection.
     */
    public void selectAll() {
        // Mutates the existing object rather than replacing it, so a Rectangle obtained from
        // getSelection sees the new values.
        selection.x1 = xmin;
        selection.x2 = xmax;
        selection.y1 = ymin;
        selection.y2 = ymax;
        repaint();
        selectionChanged();
    }

    /**
     * Get the maximum X of the data rectangle.
     *
     * @return Maximum X of the data rectangle
     */
    public double getXmax() {
        return xmax;
    }

    /**
     * Set the maximum X of the data rectangle.
     *
     * @param xmax Maximum X of the data rectangle
     */
    public void setXmax(double xmax) {
        // Keeps xmin below xmax by moving xmin to xmax - 1, e.g. setXmax(0) with xmin 0 gives xmin
        // -1. The selection is not clamped to the new range and no selection event is fired.
        this.xmax = xmax;
        if (xmin >= xmax) {
            xmin = xmax - 1;
        }
        repaint();
    }

    /**
     * Get the minimum X of the data rectangle.
     *
     * @return Minimum X of the data rectangle
     */
    public double getXmin() {
        return xmin;
    }

    /**
     * Set the minimum X of the data rectangle.
     *
     * @param xmin Minimum X of the data rectangle
     */
    public void setXmin(double xmin) {
        this.xmin = xmin;
        // Mirror of setXmax: xmax is pushed to xmin + 1 when the new minimum reaches it.
        if (xmin >= xmax) {
            xmax = xmin + 1;
        }
        repaint();
    }

    /**
     * Get the maximum Y of the data rectangle.
     *
     * @return Maximum Y of the data rectangle
     */
    public double getYmax() {
        return ymax;
    }

    /**
     * Set the maximum Y of the data rectangle.
     *
     * @param ymax Maximum Y of the data rectangle
     */
    public void setYmax(double ymax) {
        this.ymax = ymax;
        // Same rule as for X, applied to the vertical range.
        if (ymin >= ymax) {
            ymin = ymax - 1;
        }
        repaint();
    }

    /**
     * Get the minimum Y of the data rectangle.
     *
     * @return Minimum Y of the data rectangle
     */
    public double getYmin() {
        return ymin;
    }

    /**
     * Set the minimum Y of the data rectangle.
     *
     * @param ymin Minimum Y of the data rectangle
     */
    public void setYmin(double ymin) {
        this.ymin = ymin;
        if (ymin >= ymax) {
            ymax = ymin + 1;
        }
        repaint();
    }

    private double selectX(int screenX) {
        int w = getWidth();
        // Linear map from pixels 0..w-1 onto xmin..xmax, so the last pixel column lands exactly on
        // xmax; e.g. width 1920 and range 0..1919 turn pixel 960 into 960.0.
        return xmin + ((double) screenX / (w - 1)) * (xmax - xmin);
    }

    private double selectY(int screenY) {
        int h = getHeight();
        return ymin + ((double) screenY / (h - 1)) * (ymax - ymin);
    }

    private Rectangle screenRect(Rectangle rect) {
        int w = getWidth();
        int h = getHeight();
        Rectangle sr = new Rectangle();
        // Inverse of selectX and selectY; it divides by xmax - xmin and ymax - ymin, which relies
        // on the range setters keeping each min below its max.
        sr.x1 = ((rect.x1 - xmin) * (w - 1)) / (xmax - xmin);
        sr.x2 = ((rect.x2 - xmin) * (w - 1)) / (xmax - xmin);
        sr.y1 = ((rect.y1 - ymin) * (h - 1)) / (ymax - ymin);
        sr.y2 = ((rect.y2 - ymin) * (h - 1)) / (ymax - ymin);
        return sr;
    }

    private void paintRect(Graphics2D g2d, Rectangle rect) {
        Rectangle sr = screenRect(rect);
        int x1 = (int) sr.x1;
        int x2 = (int) sr.x2;
        int y1 = (int) sr.y1;
        int y2 = (int) sr.y2;

        // The outline takes whatever colour the caller set on g2d: the foreground from
        // paintComponent, or red or green when paintHandles draws the GRAB_RECTANGLE highlight.
        // The fill blends that colour with the background through Utils.interpolateColor at factor
        // 0.75.
        Color rectcolor = g2d.getColor();
        Color backcolor = getBackground();
        Color fillcolor = Utils.interpolateColor(rectcolor, backcolor, 0.75);

        g2d.setColor(fillcolor);
        g2d.fillRect(x1, y1, x2 - x1, y2 - y1);
        g2d.setColor(rectcolor);
        g2d.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    private void paintCornerHandle(Graphics2D g2d, int x, int y) {
        // Outlines a small square around the corner point.
        g2d.drawRect(x - 2, y - 2, 5, 5);
    }

    private void paintHandles(Graphics2D g2d, Rectangle rect) {
        // Red while a drag is in progress, green while merely hovering.
        if (grabenable) {
            g2d.setColor(Color.red);
        }
        else {
            g2d.setColor(Color.green);
        }
        Rectangle sr = screenRect(rect);
        int x1 = (int) sr.x1;
        int x2 = (int) sr.x2;
        int y1 = (int) sr.y1;
        int y2 = (int) sr.y2;
        // Only the part the current grab mode would move is highlighted.
        switch (grabmode) {
            case GRAB_UPPER_LEFT_CORNER:
                paintCornerHandle(g2d, x1, y1);
                break;
            case GRAB_UPPER_RIGHT_CORNER:
                paintCornerHandle(g2d, x2, y1);
                break;
            case GRAB_LOWER_LEFT_CORNER:
                paintCornerHandle(g2d, x1, y2);
                break;
            case GRAB_LOWER_RIGHT_CORNER:
                paintCornerHandle(g2d, x2, y2);
                break;
            case GRAB_UPPER_EDGE:
                g2d.drawLine(x1, y1, x2, y1);
                break;
            case GRAB_RIGHT_EDGE:
                g2d.drawLine(x2, y1, x2, y2);
                break;
            case GRAB_LOWER_EDGE:
                g2d.drawLine(x1, y2, x2, y2);
                break;
            case GRAB_LEFT_EDGE:
                g2d.drawLine(x1, y1, x1, y2);
                break;
            case GRAB_RECTANGLE:
                paintRect(g2d, rect);
                break;
            default:
                break;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // super.paintComponent is not called, so the whole component is filled with the background
        // here before drawing.
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        // The selection is drawn first and the handle highlight on top of it.
        paintRect(g2d, selection);
        paintHandles(g2d, selection);
    }
}
