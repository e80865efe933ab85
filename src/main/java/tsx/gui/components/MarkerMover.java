package tsx.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Overlay for dragging screen markers in data coordinates. The data area is 0..1919 by 0..1079
 * (a 1920x1080 picture) and is mapped linearly onto the component, like in RectSelector. A
 * marker is grabbed when pressed near it and follows the mouse; each move fires the property
 * "marker" + index.
 */
public class MarkerMover extends JComponent {

    public final static String PROP_MARKER = "marker";

    private static final int NUM_MARKERS = 3;
    private static final int GRAB_TOLERANCE = 8;
    private static final int MARKER_SIZE = 6;

    /**
     * One marker. The fields are read and written directly by the users; after writing them
     * the mover has to be repainted.
     */
    public class Marker {

        public boolean enabled = false;
        public double x;
        public double y;

        Marker(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private final Marker[] markers = new Marker[NUM_MARKERS];
    private double xmin = 0.0, xmax = 1919.0;
    private double ymin = 0.0, ymax = 1079.0;
    /** index of the grabbed marker, -1 if none */
    private int grabbed = -1;

    public MarkerMover() {
        for (int i = 0; i < NUM_MARKERS; i++) {
            // Markers start evenly spread across the width at mid-height. With three markers, x is
            // 479.75, 959.5 and 1439.25 and y is 539.5.
            markers[i] = new Marker(xmin + (xmax - xmin) * (i + 1) / (NUM_MARKERS + 1), (ymin + ymax) / 2);
        }
        MouseAdapter ma = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A press away from every marker gives -1, so the following drag moves nothing.
                grabbed = findMarker(e.getX(), e.getY());
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                grabbed = -1;
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (grabbed >= 0) {
                    moveMarker(grabbed, e.getX(), e.getY());
                }
            }
        };
        addMouseListener(ma);
        addMouseMotionListener(ma);
    }

    /**
     * The returned object is the live marker, not a copy. index must be 0 to getNumMarkers()-1.
     */
    public Marker getMarker(int index) {
        return markers[index];
    }

    public int getNumMarkers() {
        return markers.length;
    }

    /**
     * The nearest marker within the grab tolerance of the given pixel, -1 if none.
     */
    private int findMarker(int x, int y) {
        int found = -1;
        double best = Double.MAX_VALUE;

        for (int i = 0; i < markers.length; i++) {
            double dx = screenX(markers[i].x) - x;
            double dy = screenY(markers[i].y) - y;
            double d = Math.hypot(dx, dy);
            // Within the 8-pixel radius the closest marker wins. On an exact tie the lower index
            // is kept, because the test is strict.
            if (d <= GRAB_TOLERANCE && d < best) {
                best = d;
                found = i;
            }
        }
        return found;
    }

    /**
     * Moves a marker to the given pixel, kept inside the data area.
     */
    private void moveMarker(int index, int x, int y) {
        Marker m = markers[index];
        // Clamping keeps the marker inside the data area even when the mouse is dragged beyond the
        // component.
        m.x = Math.max(xmin, Math.min(xmax, dataX(x)));
        m.y = Math.max(ymin, Math.min(ymax, dataY(y)));
        repaint();
        // The old value is null, so the event fires although the same object is passed.
        firePropertyChange(PROP_MARKER + index, null, m);
    }

    private double dataX(int screenX) {
        // Pixel 0 maps to xmin and pixel width-1 to xmax, so on a 960-pixel component pixel 480
        // gives about 960.5. The Math.max guard keeps a width of 0 or 1 from dividing by zero.
        return xmin + ((double) screenX / Math.max(1, getWidth() - 1)) * (xmax - xmin);
    }

    private double dataY(int screenY) {
        return ymin + ((double) screenY / Math.max(1, getHeight() - 1)) * (ymax - ymin);
    }

    private int screenX(double x) {
        return (int) Math.round(((x - xmin) * (getWidth() - 1)) / (xmax - xmin));
    }

    private int screenY(double y) {
        return (int) Math.round(((y - ymin) * (getHeight() - 1)) / (ymax - ymin));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));

        for (int i = 0; i < markers.length; i++) {
            int x = screenX(markers[i].x);
            int y = screenY(markers[i].y);
            // Red for the grabbed marker takes precedence over the enabled colour.
            Color c = (i == grabbed) ? Color.red : (markers[i].enabled ? new Color(0xC0, 0x80, 0x80) : Color.gray);
            g2d.setColor(c);
            g2d.drawLine(x - MARKER_SIZE, y, x + MARKER_SIZE, y);
            g2d.drawLine(x, y - MARKER_SIZE, x, y + MARKER_SIZE);
            g2d.drawString(String.valueOf(i), x + MARKER_SIZE, y - MARKER_SIZE);
        }
    }
}
