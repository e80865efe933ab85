package zennotra.tb2gui.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A visual display to help with the alignment of a stereo projection system,
 * which draws line-pairs, a box and a circle for the two image planes (left
 * and right) at various positions relative to the center of the window, so as
 * to help align the projectors visually
 * 
 */
public class AlignmentCircle extends JComponent {

    /**
     * Transform parameters for the right image; paintComponent applies the negated values to the
     * left image so both planes move symmetrically about the center.
     */
    private double vergence = 0;
    private double zoom = 0;
    private double rotation = 0;
    private double shiftx = 0;
    private double shifty = 0;

    /**
     * Both default colors are 75% opaque so the overlapping left and right drawings stay visible
     * where they cross.
     */
    private Color colorLeft = new Color(0f, 1f, 0f, 0.75f);
    private Color colorRight = new Color(1f, 0f, 0f, 0.75f);

    // fraction of the available space used by the graph
    private double displayzoom = 0.8;

    // offset to the first point for each part of the graph
    private static final int SHIFT_OFFSET = 0;
    // number of points in the shift set
    private static final int SHIFT_POINTS = 4;

    // offset to the first point for each part of the graph
    private static final int ROTATE_OFFSET = 4;
    // number of points in the rotate set
    private static final int ROTATE_POINTS = 4;

    // offset to the first point for each part of the graph
    private static final int VERGENCE_OFFSET = 8;
    // number of points in the vergence set
    private static final int VERGENCE_POINTS = 4;

    // offset to the first point for each part of the graph
    private static final int ZOOM_OFFSET = 12;
    // number of points in the zoom set
    private static final int ZOOM_POINTS = 1;

    // total number of points in the set
    private static final int POINTS = SHIFT_POINTS + ROTATE_POINTS
    + VERGENCE_POINTS + ZOOM_POINTS;

    // apply vergence from offset to offset+len-1
    private void applyVergence(double[] x, double[] y, double vergence,
    int offset, int len) {
        // Vergence is in degrees. Each point's y is scaled by 1 + x*sin(angle), so a point at x=0
        // is unchanged and the effect grows linearly with x, giving a keystone-like tilt.
        double vgrad = vergence * Math.PI / 180.0;
        for (int i = offset; i < offset + len; i++) {
            y[i] += y[i] * x[i] * Math.sin(vgrad);
        }
    }

    // apply rotation from offset to offset+len-1
    private void applyRotation(double[] x, double[] y, double rotation,
    int offset, int len) {
        // Rotation is in degrees; for a positive angle this matrix turns points clockwise in math
        // axes, which is counterclockwise on screen because pixel y grows downward.
        double rgrad = rotation * Math.PI / 180.0;
        for (int i = offset; i < offset + len; i++) {
            double xnew = x[i] * Math.cos(rgrad) + y[i] * Math.sin(rgrad);
            double ynew = -x[i] * Math.sin(rgrad) + y[i] * Math.cos(rgrad);
            x[i] = xnew;
            y[i] = ynew;
        }
    }

    // apply zoom from offset to offset+len-1
    private void applyZoom(double[] x, double[] y, double zoom, int offset,
    int len) {
        // Only called with the zoom set empty in paintComponent; the circle radius is scaled
        // through zoomFactor directly instead.
        double zfact = zoomFactor(zoom);
        for (int i = offset; i < offset + len; i++) {
            x[i] *= zfact;
            y[i] *= zfact;
        }
    }

    // zoom factor belonging to zoom value
    private double zoomFactor(double zoom) {
        double zfact;
        // Zoom is a percentage made symmetric for opposite signs: +25 gives 1.25 and -25 gives
        // 1/1.25 = 0.8, so the left and right factors are exact reciprocals. The factor stays
        // positive for any finite zoom.
        if (zoom >= 0) {
            zfact = 1 + zoom / 100;
        } else {
            zfact = 1 / (1 - zoom / 100);
        }
        return zfact;
    }

    // apply shift from offset to offset+len-1
    private void applyShiftXY(double[] x, double[] y, double shiftx,
    double shifty, int offset, int len) {
        for (int i = offset; i < offset + len; i++) {
            x[i] += shiftx;
            y[i] += shifty;
        }
    }

    // return scale so we fill 2 units in the smallest dimension of the space
    private double getScale() {
        int w = getWidth();
        int h = getHeight();
        // Two units of model space span displayzoom of the shorter side, so the radius-1 circle
        // always fits; e.g. 800x600 with 0.8 gives 240 pixels per unit.
        if (w > h) {
            return displayzoom * h / 2.0;
        }
        return displayzoom * w / 2.0;
    }

    // return pixel x position relative to x=0 in the middle of the display
    private int xPos(double x) {
        // Integer division centers odd sizes half a pixel left; the result is truncated toward
        // zero by the cast.
        return (int) (getWidth() / 2 + getScale() * x);
    }

    // return pixel y position relative to y=0 in the middle of the display
    private int yPos(double y) {
        // Model y maps straight onto pixel y, so positive y is drawn below the center.
        return (int) (getHeight() / 2 + getScale() * y);
    }

    // set default positions of all points
    private void setDefaults(double[] x, double[] y) {
        // shift markers (2 lines)
        int i = SHIFT_OFFSET;
        x[i] = 0.4;
        y[i] = 0.4;
        i++;
        x[i] = -0.4;
        y[i] = -0.4;
        i++;
        x[i] = -0.4;
        y[i] = 0.4;
        i++;
        x[i] = 0.4;
        y[i] = -0.4;
        i++;

        // rotation markers (2 lines)
        i = ROTATE_OFFSET;
        // Rotation marker ends sit at 1.05, just outside the unit zoom circle.
        x[i] = 0;
        y[i] = 1.05;
        i++;
        x[i] = 0;
        y[i] = -1.05;
        i++;
        x[i] = -1.05;
        y[i] = 0;
        i++;
        x[i] = 1.05;
        y[i] = 0;
        i++;

        // vergence box (4 lines)
        i = VERGENCE_OFFSET;
        // The vergence box is 3.2 by 1.8 units, a 16:9 shape wider than the circle; its corners
        // extend past the getScale area on square panels.
        x[i] = -1.6;
        y[i] = -0.9;
        i++;
        x[i] = 1.6;
        y[i] = -0.9;
        i++;
        x[i] = 1.6;
        y[i] = 0.9;
        i++;
        x[i] = -1.6;
        y[i] = 0.9;
        i++;

        // center of the zoom circle (1 point)
        i = ZOOM_OFFSET;
        x[i] = 0;
        y[i] = 0;
        i++;
    }

    // draw a graphical representation of the shapes
    private void paintGraph(Graphics2D g2d, double[] x, double[] y, double r,
    Color color) {
        g2d.setColor(color);
        // convert x, y coordinates to pixels
        int[] ix = new int[POINTS];
        int[] iy = new int[POINTS];
        for (int i = 0; i < POINTS; i++) {
            ix[i] = xPos(x[i]);
            iy[i] = yPos(y[i]);
        }
        // draw the zoom circle
        int x1 = xPos(x[ZOOM_OFFSET] - r);
        int y1 = yPos(y[ZOOM_OFFSET] - r);
        int x2 = xPos(x[ZOOM_OFFSET] + r);
        int y2 = yPos(y[ZOOM_OFFSET] + r);
        g2d.drawOval(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
        // draw the shift lines
        int i = SHIFT_OFFSET;
        // Only the shift markers move with the shift; the other sets stay centered.
        g2d.drawLine(ix[i + 0], iy[i + 0], ix[i + 1], iy[i + 1]);
        g2d.drawLine(ix[i + 2], iy[i + 2], ix[i + 3], iy[i + 3]);
        // draw the rotate lines
        i = ROTATE_OFFSET;
        g2d.drawLine(ix[i + 0], iy[i + 0], ix[i + 1], iy[i + 1]);
        g2d.drawLine(ix[i + 2], iy[i + 2], ix[i + 3], iy[i + 3]);
        // draw the vergence box
        i = VERGENCE_OFFSET;
        g2d.drawLine(ix[i + 0], iy[i + 0], ix[i + 1], iy[i + 1]);
        g2d.drawLine(ix[i + 1], iy[i + 1], ix[i + 2], iy[i + 2]);
        g2d.drawLine(ix[i + 2], iy[i + 2], ix[i + 3], iy[i + 3]);
        g2d.drawLine(ix[i + 3], iy[i + 3], ix[i + 0], iy[i + 0]);
    }

    // draw the chart
    @Override
    protected void paintComponent(Graphics g) {
        // paint background
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        // calculate coordinates for all points
        double r = 1;
        double x[] = new double[POINTS];
        double y[] = new double[POINTS];

        // right coordinates
        setDefaults(x, y);
        // Each transform touches only its own point range, so application order between them does
        // not matter here.
        r = zoomFactor(zoom);
        applyVergence(x, y, vergence, VERGENCE_OFFSET, VERGENCE_POINTS);
        applyRotation(x, y, rotation, ROTATE_OFFSET, ROTATE_POINTS);
        applyShiftXY(x, y, shiftx, shifty, SHIFT_OFFSET, SHIFT_POINTS);
        // paint the right graph
        paintGraph(g2d, x, y, r, colorRight);

        // left coordinates
        setDefaults(x, y);
        r = zoomFactor(-zoom);
        applyVergence(x, y, -vergence, VERGENCE_OFFSET, VERGENCE_POINTS);
        applyRotation(x, y, -rotation, ROTATE_OFFSET, ROTATE_POINTS);
        applyShiftXY(x, y, -shiftx, -shifty, SHIFT_OFFSET, SHIFT_POINTS);
        // paint the left graph
        paintGraph(g2d, x, y, r, colorLeft);
    }

    public Color getColorLeft() {
        return colorLeft;
    }

    public void setColorLeft(Color leftcolor) {
        this.colorLeft = leftcolor;
        repaint();
    }

    public Color getColorRight() {
        return colorRight;
    }

    public void setColorRight(Color rightcolor) {
        this.colorRight = rightcolor;
        repaint();
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
        repaint();
    }

    public double getShiftx() {
        return shiftx;
    }

    public void setShiftx(double shiftx) {
        this.shiftx = shiftx;
        repaint();
    }

    public double getShifty() {
        return shifty;
    }

    public void setShifty(double shifty) {
        this.shifty = shifty;
        repaint();
    }

    public double getVergence() {
        return vergence;
    }

    public void setVergence(double vergence) {
        this.vergence = vergence;
        repaint();
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        repaint();
    }

}
