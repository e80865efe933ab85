package tsx.intelleCal.gui.components.roi;

import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import tsx.intelleCal.gui.components.defs.Colors;

/**
 * This is a proview of selection-ROI. It contains a subselection, shows a
 * current selection and fires an event, if the selection changes. The
 * "selection"-field can be found, when listening to <code>PropertyChangeEvent</code>
 * target prop is <b>&quot;selection&quot;</b>.
 *
 * This component can be used to display a range of an image.
 *
 */
public class RoiSelector extends JComponent implements Shutdown {

    public static final String PROP_SELECTION = "selection";

    /**
     * Removes all property change listeners.
     */
    //////////////////////////////////////////////////////
    /*
     * implement interface 
     */
    public void quit() {
        for (final PropertyChangeListener pcl : getPropertyChangeListeners()) {
            removePropertyChangeListener(pcl);
        }
    }
    //////////////////////////////////////////////////////
    /////////////////////////////////////////////
    /*
     * private const grab-mode declaration.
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
    /////////////////////////////////////////////
    /*
     * private cursor declaration.
     */
    private final static Cursor CursorDefault = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR),
            CursorGrab = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR),
            CursorMoveRect = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),
            CursorUpperLeft = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
            CursorLowerLeft = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR),
            CursorUpperRight = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
            CursorLowerRight = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR),
            CursorUpper = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
            CursorLower = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR),
            CursorLeft = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR),
            CursorRight = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
    /////////////////////////////////////////////
    /**
     * This is the buffered image.
     */
    private BufferedImage img = null;
    private Image im = null;
    /**
     * This is the current and last cursor.
     */
    private Cursor currentCursor = this.getCursor(),
            lastCursor = currentCursor;
    /**
     * This is the grab-mode.
     */
    private int grabmode = GRAB_NONE;
    /**
     * This is the start x,y.
     */
    private int grabx = 0, graby = 0;
    /**
     * If this is set to true, the user is currently draging a selection.
     */
    private boolean grabenable = false;
    /**
     * This is the current and last seution.
     */
    private Rectangle selection = new Rectangle(),
            selectionOld = new Rectangle();
    /**
     * This is the max image frame.
     */
    private double xmin = 0, xmax = 1920 - 1, ymin = 0, ymax = 1080 - 1;
    /* minw and minh is the minimal size, that a selection can be maximal small. */
    double minh = 10, minw = 10;
    /**
     * True, if this component is enabled.
     */
    private volatile boolean enabled = true;
    /**
     * If true, selections passed to setSelection are ignored.
     */
    private volatile boolean denyApplySelection = false;

    /**
     * Create a new component with " &lt;this.setSize( 480, 270 );&gt; "
     */
    public RoiSelector() {
        super();
        // initialize defs.
        setDoubleBuffered(true);
        this.setSize(new Dimension(480, 270));
        this.setPreferredSize(this.getSize());
        this.setMinimumSize(this.getSize());
        // minw and minh are taken from the default frame, about 19.19 by 10.79 image units; later
        // frame changes do not update them.
        minw = xmax / 100;
        minh = ymax / 100;
        addMouseMotionListener(MoMoLi);
        addMouseListener(MoLi);
    }

    private MouseMotionListener MoMoLi = new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            // The cursor and grab mode are only recomputed while no button is held, so a drag
            // keeps the mode chosen at press time.
            if (!grabenable) {
                updateGrabMode(e.getX(), e.getY());
                switch (grabmode) {
                    case GRAB_UPPER_LEFT_CORNER:
                        setCursor(CursorUpperLeft);
                        break;
                    case GRAB_UPPER_RIGHT_CORNER:
                        setCursor(CursorUpperRight);
                        break;
                    case GRAB_LOWER_LEFT_CORNER:
                        setCursor(CursorLowerLeft);
                        break;
                    case GRAB_LOWER_RIGHT_CORNER:
                        setCursor(CursorLowerRight);
                        break;
                    case GRAB_UPPER_EDGE:
                        setCursor(CursorUpper);
                        break;
                    case GRAB_RIGHT_EDGE:
                        setCursor(CursorRight);
                        break;
                    case GRAB_LOWER_EDGE:
                        setCursor(CursorLower);
                        break;
                    case GRAB_LEFT_EDGE:
                        setCursor(CursorLeft);
                        break;
                    case GRAB_RECTANGLE:
                        setCursor(CursorMoveRect);
                        break;
                    default:
                    case GRAB_NONE:
                        setCursor(CursorDefault);
                        break;
                }
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // Once any drag starts, setSelection is ignored until setDenyApplySelection(false) is
            // called, so the user's selection is not overwritten from outside.
            denyApplySelection = true;
            super.mouseDragged(e);
            if (grabenable) {
                updateSelection(e.getX(), e.getY());
            }
        }
    };
    private volatile boolean setMax = false;

    /**
     * setMax true saves a copy of the selection and expands to the full frame; false restores the
     * saved rectangle object itself, so selection and selectionOld become the same instance.
     */
    private void setMaxSelection() {
        if (setMax) {
            selectionOld = new Rectangle(selection);
            selection.x1 = xmin;
            selection.x2 = xmax;
            selection.y1 = ymin;
            selection.y2 = ymax;
        } else {
            selection = selectionOld;
        }
        repaint();
        selectionChanged();
    }
    private MouseListener MoLi = new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // A double click toggles between the full frame and the saved selection; the repaint
            // and event are fired twice because setMaxSelection already fires them.
            if (e.getClickCount() > 1) {
                denyApplySelection = true;
                setMax = !setMax;
                setMaxSelection();
                repaint();
                selectionChanged();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);
            grabenable = true;
            updateGrabCursor();
            grabx = e.getX();
            graby = e.getY();
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            grabenable = false;
            updateGrabCursor();
            repaint();
        }
    };

    /**
     * lastCursor is saved only on the first switch to the grab cursor and restored only when
     * leaving it, so repeated presses or releases do nothing.
     */
    private void updateGrabCursor() {
        if (grabenable) {
            if (currentCursor == CursorGrab) {
                return; // already grab cursor.
            }
            lastCursor = this.getCursor();
            currentCursor = CursorGrab;
        } else {
            if (currentCursor != CursorGrab) {
                return; // cursur was not changed, so nothing to do here.
            }
            currentCursor = lastCursor;
        }
        setCursor(currentCursor);
    }

    /**
     * This is the main method to update a selection. The selection is based on
     * the given rectangle and can grabbed around several edges, which are
     * calculated out of grabmode.
     */
    private void updateSelection(int x, int y) {
        double
                // translate screen position to gives selection-bounds
                sx = selectX(x),
                sy = selectY(y);
        // Positions outside the frame are dropped rather than clamped, so fast drags beyond the
        // edge leave the selection short of the border.
        if (sx < xmin || sx > xmax // selection bounds check.
                || sy < ymin || sy > ymax) {
            return;
        }
        /*
         * Update the selection rectangle, using the given edges.
         * The x,y min,max bounds, as described in local description,
         * may be considered also.
         */
        switch (grabmode) {
            // Each corner and edge case keeps at least minw and minh between opposite sides; e.g.
            // with x2 = 500 and minw = 19.19, dragging x1 to 490 sets x1 to 480.81.
            case GRAB_UPPER_LEFT_CORNER:
                // use current x as x1, keeping at least minw to x2
                selection.x1 = (sx + minw > selection.x2) ? selection.x2 - minw : sx;
                // use current y as y1, keeping at least minh to y2
                selection.y1 = (sy + minh > selection.y2) ? selection.y2 - minh
                        : sy;
                // This makes selectionOld the same object as selection, so a later restore in
                // setMaxSelection keeps the dragged shape.
                selectionOld = selection;
                break;
            case GRAB_UPPER_RIGHT_CORNER:
                selection.x2 = (selection.x1 + minw > sx) ? selection.x1 + minw
                        : sx;
                selection.y1 = (sy + minh > selection.y2) ? selection.y2 - minh
                        : sy;
                selectionOld = selection;
                break;
            case GRAB_LOWER_LEFT_CORNER:
                selection.x1 = (sx + minw > selection.x2) ? selection.x2 - minw : sx;
                selection.y2 = (selection.y1 + minh > sy) ? selection.y1 + minh : sy;
                selectionOld = selection;
                break;
            case GRAB_LOWER_RIGHT_CORNER:
                selection.x2 = (selection.x1 + minw > sx) ? selection.x1 + minw : sx;
                selection.y2 = (selection.y1 + minh > sy) ? selection.y1 + minh : sy;
                selectionOld = selection;
                break;
            case GRAB_UPPER_EDGE:
                selection.y1 = (sy + minh > selection.y2) ? selection.y2 - minh : sy;
                selectionOld = selection;
                break;
            case GRAB_RIGHT_EDGE:
                selection.x2 = (selection.x1 + minw > sx) ? selection.x1 + minw : sx;
                selectionOld = selection;
                break;
            case GRAB_LOWER_EDGE:
                selection.y2 = (selection.y1 + minh > sy) ? selection.y1 + minh : sy;
                selectionOld = selection;
                break;
            case GRAB_LEFT_EDGE:
                selection.x1 = (sx + minw > selection.x2) ? selection.x2 - minw : sx;
                selectionOld = selection;
                break;
            case GRAB_RECTANGLE:
                // Moving first restores the saved selection so a maximized frame is not moved.
                setMax = false;
                setMaxSelection();
                // dx and dy are measured from the last drag position, which is updated below, so
                // each event moves only by the increment.
                double dx = sx - selectX(grabx);
                double dy = sy - selectY(graby);
                // Only one border is checked per event; when the move hits the left, right, top or
                // bottom limit the rectangle is snapped to that border and the other axis does not
                // move in that event.
                if (selection.x1 + dx < xmin) {
                    double w = selection.width();
                    selection.x1 = xmin;
                    selection.x2 = xmin + w;
                } else if (selection.x2 + dx > xmax) {
                    double w = selection.width();
                    selection.x2 = xmax;
                    selection.x1 = xmax - w;
                } else if (selection.y1 + dy < ymin) {
                    double h = selection.height();
                    selection.y1 = ymin;
                    selection.y2 = ymin + h;
                } else if (selection.y2 + dy > ymax) {
                    double h = selection.height();
                    selection.y2 = ymax;
                    selection.y1 = ymax - h;
                } else {
                    selection.x1 += dx;
                    selection.x2 += dx;
                    selection.y1 += dy;
                    selection.y2 += dy;
                }
                // Stores the raw screen position so the next delta starts from here.
                grabx = x;
                graby = y;
                break;
        }
        repaint();
        selectionChanged();

    }

    /**
     * Translate the screen x position to selection coordinates.
     */
    private double selectX(int screenX) {
        int w = this.getWidth();
        // Maps 0..w-1 pixels linearly onto xmin..xmax; e.g. with width 480 and frame 0..1919, x =
        // 239 gives about 957.5.
        return xmin + (screenX / (double) (w - 1)) * (xmax - xmin);
    }

    private double selectY(int screenY) {
        int h = this.getHeight();
        return ymin + (screenY / (double) (h - 1)) * (ymax - ymin);
    }

    /**
     * Translate and invoke the change event. Fires a PropertyChangeEvent on
     * "selection"
     */
    private void selectionChanged() {
        // The old value is null, so a PropertyChangeEvent is always fired, even when the rectangle
        // did not change; listeners receive the live selection object.
        firePropertyChange(PROP_SELECTION, null, selection);
    }

    /**
     * Gibt genau dann true zurueck, wenn Punkte nah genug beisammen liegen
     */
    private boolean isNearPoint(int x1, int y1, int x2, int y2, int tol) {
        return Math.abs(x1 - x2) <= tol && Math.abs(y1 - y2) <= tol;
    }

    /**
     * Gibt genau dann true zurueck, wenn Punkt im Rechteck liegt
     */
    private boolean isInRect(int x, int y, int x1, int y1, int x2, int y2) {
        return x >= x1 && x <= x2 && y >= y1 && y <= y2;
    }

    private void updateGrabMode(int x, int y) {
        // berechne Bildschirmkoordinaten von x1,y1,x2,y2
        Rectangle sr = screenRect(selection);
        int x1 = (int) sr.x1, x2 = (int) sr.x2, y1 = (int) sr.y1, y2 = (int) sr.y2;
        // Punktfangradius tol in Abhaengigkeit von Rechteckgroesse bestimmen
        int tol = 1 + Math.min(Math.abs(x2 - x1) / 8, Math.abs(y2 - y1) / 8);
        int mode;
        // zunaechst "vornehmere" Moeglichkeiten pruefen
        if (isNearPoint(x, y, x1, y1, tol)) { // linke obere Ecke
            mode = GRAB_UPPER_LEFT_CORNER;
        } else if (isNearPoint(x, y, x2, y1, tol)) { // rechte obere Ecke
            mode = GRAB_UPPER_RIGHT_CORNER;
        } else if (isNearPoint(x, y, x2, y2, tol)) { // rechte untere Ecke
            mode = GRAB_LOWER_RIGHT_CORNER;
        } else if (isNearPoint(x, y, x1, y2, tol)) { // untere linke Ecke
            mode = GRAB_LOWER_LEFT_CORNER;
        } else if (isInRect(x, y, x1 - tol, y1, x1 + tol, y2)) { // linke Kante
            mode = GRAB_LEFT_EDGE;
        } else if (isInRect(x, y, x2 - tol, y1, x2 + tol, y2)) { // rechte Kante
            mode = GRAB_RIGHT_EDGE;
        } else if (isInRect(x, y, x1, y1 - tol, x2, y1 + tol)) { // obere Kante
            mode = GRAB_UPPER_EDGE;
        } else if (isInRect(x, y, x1, y2 - tol, x2, y2 + tol)) { // untere Kante
            mode = GRAB_LOWER_EDGE;
        } else if (isInRect(x, y, x1, y1, x2, y2)) { // Rechteckinneres
            mode = GRAB_RECTANGLE;
        } else {
            mode = GRAB_NONE;
        }
        // Repaints only when the mode changes, so plain mouse moves do not redraw.
        if (mode != grabmode) {
            grabmode = mode;
            repaint();
        }
    }

    /**
     * Convert the rect coord. to screen coord. position.
     */
    private Rectangle screenRect(Rectangle rect) {
        int w = this.getWidth();
        int h = this.getHeight();
        Rectangle sr = new Rectangle();
        // Inverse of selectX and selectY, in double; callers truncate to int for drawing.
        sr.x1 = (rect.x1 - xmin) * (w - 1) / (xmax - xmin);
        sr.x2 = (rect.x2 - xmin) * (w - 1) / (xmax - xmin);
        sr.y1 = (rect.y1 - ymin) * (h - 1) / (ymax - ymin);
        sr.y2 = (rect.y2 - ymin) * (h - 1) / (ymax - ymin);
        return sr;
    }

    /**
     * Draw rectangle
     */
    private void paintRect(Graphics2D g2d, Rectangle rect) {
        // Bildschirmkoordinaten von x1,y1,x2,y2 berechnen
        Rectangle sr = screenRect(rect);
        int x1 = (int) sr.x1, x2 = (int) sr.x2, y1 = (int) sr.y1, y2 = (int) sr.y2;
        // Rechteck innen halbtransparent fuellen
        Color rectcolor = g2d.getColor();
        Color backcolor = getBackground();
        Color fillcolor = Utils.interpolateColor(rectcolor, backcolor, 0.75);
        // The fill mixes 75 percent toward the background and uses alpha 150, so the image stays
        // visible under the selection.
        g2d.setColor(new Color(fillcolor.getRed(), fillcolor.getGreen(),
                fillcolor.getBlue(), 150)); // Alpha-Wert auf 150 setzen
        Color transp = g2d.getColor();
        g2d.fillRect(x1, y1, x2 - x1, y2 - y1);
        g2d.setColor(rectcolor);
        g2d.drawRect(x1, y1, x2 - x1, y2 - y1);
        g2d.setColor(transp);
        // The outer frame one pixel outside is drawn in the translucent fill colour to soften the
        // border.
        g2d.drawRect(x1 - 1, y1 - 1, x2 - x1 + 2, y2 - y1 + 2);
    }

    /**
     * Draw corner handle.
     */
    private void paintCornerHandle(Graphics2D g2d, int x, int y) {
        g2d.drawRect(x - 2, y - 2, 5, 5);
    }

    /**
     * Draw handles.
     */
    private void paintHandles(Graphics2D g2d, Rectangle rect) {
        // Handles in der aktuellen Farbe zeichnen
        if (grabenable) {
            g2d.setColor(Color.red);
        } else {
            g2d.setColor(Color.green);
        }
        Rectangle sr = screenRect(rect);
        int x1 = (int) sr.x1, x2 = (int) sr.x2, y1 = (int) sr.y1, y2 = (int) sr.y2;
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
        }
    }

    private void drawImage(Graphics2D g2d, int w, int h) {
        if (img == null) {
            if (im == null) {
                g2d.setColor(getBackground());
                g2d.fillRect(0, 0, getWidth(), getHeight());
                return;
            }
            g2d.drawImage(im, 0, 0, this);
        } else {
            // The BufferedImage is scaled to the component size; the plain Image drawn above is
            // not scaled.
            g2d.drawImage(img, new AffineTransformOp(
                    AffineTransform.getScaleInstance(getScaleX(w), getScaleY(h)),
                    g2d.getRenderingHints()), 0, 0);

        }
    }

    private double getScaleX(int w) {
        // Pixels per frame unit; e.g. width 480 over 0..1919 gives about 0.25.
        return (w - 1) / (xmax - xmin);
    }

    private double getScaleY(int h) {
        return (h - 1) / (ymax - ymin);
    }

    /**
     * If the roi-selector component is disabled, use this method to paint the
     * unavilabible rect. This should be painted if this component is disabled.
     *
     * @param g2d
     * @param w
     * @param h
     */
    private void paintDisableRect(Graphics2D g2d, int w, int h) {
        g2d.setColor(Colors.TranspPaneWhite);
        // The overlay starts at xmin, ymin as pixel positions, so a nonzero frame origin shifts
        // it.
        g2d.fillRect((int) xmin, (int) ymin, w, h);
    }

    /**
     * Draws the image, the selection and, depending on the enabled state, the
     * handles or the disabled overlay.
     *
     * @param g
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        drawImage(g2d, this.getWidth(), this.getHeight());
        g2d.setColor(this.getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        paintRect(g2d, selection);
        if (enabled) {
            paintHandles(g2d, selection);
        } else {
            paintDisableRect(g2d, getWidth(), getHeight());
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // Returns early when nothing changes so the mouse listeners are never added twice.
        if (enable == isEnabled()) {
            return;
        }
        super.setEnabled(enable);
        if (enable) {
            this.addMouseListener(MoLi);
            this.addMouseMotionListener(MoMoLi);
        } else {
            this.removeMouseListener(MoLi);
            this.removeMouseMotionListener(MoMoLi);
        }
        enabled = enable;
        this.validate();
    }

    /**
     * Returns the current selection as rectangle.
     *
     * @return
     */
    public Rectangle getSelection() {
        return selection;
    }

    /**
     * setting selection to this component.
     *
     * @param sel
     */
    public void setSelection(Rectangle sel) {
        if (sel == null) {
            return;
        }
        setSelection(sel.x1, sel.y1, sel.x2, sel.y2);
    }

    public void setSelection(double x1, double y1, double x2, double y2) {
        if (denyApplySelection) {
            return;
        }
        // The values are stored as given; no ordering or frame check is made here.
        this.selection.set(x1, y1, x2, y2);
        this.setMax = false;
        this.selectionOld = new Rectangle(selection);
        // With setMax false this reinstalls the fresh copy, so selectionOld and selection are the
        // same object afterwards.
        setMaxSelection();
        this.repaint();
        selectionChanged();
    }

    /**
     * sets the image, that will be displayed.
     *
     * @param img
     */
    public void setImage(BufferedImage img) {
        if (img == null) {
            return;
        }
        // The frame becomes width by height, not width minus one as in the default, and xmin and
        // ymin are kept.
        this.xmax = img.getWidth();
        this.ymax = img.getHeight();
        this.img = img;
    }

    /**
     * sets the image, that will be displayed.
     *
     * @param img
     */
    public void setImage(Image img) {
        if (img == null) {
            return;
        }
        this.im = img;
    }

    /**
     * Returns the image.
     *
     * @return
     */
    public BufferedImage getImage() {
        return this.img;
    }

    /**
     * This selects the whole image and thus sets selection with xmin,ymin ->
     * xmax, ymax.
     */
    public void selectAll() {
        selection.x1 = xmin;
        selection.x2 = xmax;
        selection.y1 = ymin;
        selection.y2 = ymax;
        this.repaint();
        selectionChanged();
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
        // Keeps min strictly below max so scale divisions never divide by zero; the same holds for
        // the other three setters.
        if (xmin >= xmax) {
            xmin = xmax - 1;
        }
        this.repaint();
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
        if (xmin >= xmax) {
            xmax = xmin + 1;
        }
        this.repaint();
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
        if (ymin >= ymax) {
            ymin = ymax - 1;
        }
        this.repaint();
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
        if (ymin >= ymax) {
            ymax = ymin + 1;
        }
        this.repaint();
    }

    public void setDenyApplySelection(boolean deny) {
        denyApplySelection = deny;
    }

    /**
     * This define a rectangle by adequate double values. these include edge
     * points
     */
    public class Rectangle {

        /**
         * A fresh rectangle is centered in the default 1920 by 1080 frame at half its size.
         */
        public double x1 = 480, y1 = 270, x2 = 1440, y2 = 810;

        public Rectangle() {
            super();
        }

        public Rectangle(Rectangle r) {
            super();
            x1 = r.x1;
            y1 = r.y1;
            x2 = r.x2;
            y2 = r.y2;
        }

        public Rectangle(int x1, int y1, int x2, int y2) {
            super();
            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
        }

        public void set(double x1, double y1, double x2, double y2) {

            this.x1 = x1;
            this.x2 = x2;
            this.y1 = y1;
            this.y2 = y2;
        }

        /**
         * Gives the width of this rect.
         */
        public double width() {
            return x2 - x1;
        }

        /**
         * Gives the height of this roi.
         */
        public double height() {
            return y2 - y1;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o instanceof Rectangle) {
                Rectangle other = (Rectangle) o;
                if (x1 != other.x1
                        || x2 != other.x2
                        || y1 != other.y1
                        || y2 != other.y2) {
                    return false;
                }
                return true;
            }
            // For a non-Rectangle argument the comparison is handed to that object's equals.
            return o.equals(this);
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 97 * hash + (int) (Double.doubleToLongBits(this.x1) ^ (Double.doubleToLongBits(this.x1) >>> 32));
            hash = 97 * hash + (int) (Double.doubleToLongBits(this.y1) ^ (Double.doubleToLongBits(this.y1) >>> 32));
            hash = 97 * hash + (int) (Double.doubleToLongBits(this.x2) ^ (Double.doubleToLongBits(this.x2) >>> 32));
            hash = 97 * hash + (int) (Double.doubleToLongBits(this.y2) ^ (Double.doubleToLongBits(this.y2) >>> 32));
            return hash;
        }
    }
}
