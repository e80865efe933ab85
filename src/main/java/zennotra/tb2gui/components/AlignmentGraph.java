package zennotra.tb2gui.components;

import com.j3d.generics.utils.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A visual display to help with the alignment of a stereo projection system,
 * which displays rectangular grids for the two image planes (left and right)
 * at various positions relative to the center of the window, so as to help
 * align the projectors visually
 * 
 */
public class AlignmentGraph extends JComponent {

    private double vergence = 0;
    private double zoom = 0;
    private double rotation = 0;
    private double shiftx = 0;
    private double shifty = 0;
    private int grid = 1;
    private Color colorLeft = new Color(0f, 1f, 0f, 0.75f);
    private Color colorRight = new Color(1f, 0f, 0f, 0.75f);
    // image aspect ratio (default 16:9)
    private double aspectratio = 16 / 9.0;
    // fraction of the available space used by the graph
    private double displayzoom = 0.8;
    // show 2D gradient in background
    private boolean showGradient = false;

    // corners of a rectangle of width 1 with the image aspect ratio
    private void setUnitSquare(double[] x, double[] y) {
        // Width is fixed at 1 and height follows the aspect ratio; e.g. 16:9 gives corners at
        // x=±0.5 and y=±0.28125. Index order is top-left, top-right, bottom-left, bottom-right in
        // screen terms.
        double w = 1.0;
        double h = 1 / aspectratio;
        x[0] = -w / 2;
        x[1] = w / 2;
        x[2] = -w / 2;
        x[3] = w / 2;
        y[0] = -h / 2;
        y[1] = -h / 2;
        y[2] = h / 2;
        y[3] = h / 2;
    }

    // apply vergence to the four corners
    private void applyVergence(double[] x, double[] y, double vergence) {
        double vgrad = vergence * Math.PI / 180.0;
        for (int i = 0; i < 4; i++) {
            // Vergence skews y in proportion to x in degrees, so corners at x=±0.5 move in
            // opposite directions and the center column stays fixed.
            y[i] += y[i] * x[i] * Math.sin(vgrad);
        }
    }

    // apply rotation to the four corners
    private void applyRotation(double[] x, double[] y, double rotation) {
        double rgrad = rotation * Math.PI / 180.0;
        for (int i = 0; i < 4; i++) {
            double xnew = x[i] * Math.cos(rgrad) + y[i] * Math.sin(rgrad);
            double ynew = -x[i] * Math.sin(rgrad) + y[i] * Math.cos(rgrad);
            x[i] = xnew;
            y[i] = ynew;
        }
    }

    // apply zoom to the four corners
    private void applyZoom(double[] x, double[] y, double zoom) {
        // zoom factor
        double zfact;
        // Percent zoom with a reciprocal for negative values: +50 gives 1.5 and -50 gives 1/1.5,
        // so opposing zooms on the two images cancel.
        if (zoom >= 0) {
            zfact = 1 + zoom / 100;
        } else {
            zfact = 1 / (1 - zoom / 100);
        }
        for (int i = 0; i < 4; i++) {
            x[i] *= zfact;
            y[i] *= zfact;
        }
    }

    // apply shift to the four corners
    private void applyShiftXY(double[] x, double[] y, double shiftx,
    double shifty) {
        for (int i = 0; i < 4; i++) {
            x[i] += shiftx;
            y[i] += shifty;
        }
    }

    // return scale so that 1 unit fits the display with the image aspect ratio
    private double getScale() {
        int w = getWidth();
        int h = getHeight();
        // One unit of width fills displayzoom of the limiting dimension: if the panel is wider
        // than the aspect ratio allows, height limits. E.g. 1000x400 at 16:9 gives 0.8*400*1.778 ≈
        // 569 pixels.
        if (w > h * aspectratio) {
            return displayzoom * h * aspectratio;
        }
        return displayzoom * w;
    }

    // return pixel x position relative to x=0 in the middle of the display
    private int xPos(double x) {
        return (int) (getWidth() / 2 + getScale() * x);
    }

    // return pixel y position relative to y=0 in the middle of the display
    private int yPos(double y) {
        return (int) (getHeight() / 2 + getScale() * y);
    }

    // interpolate color for value between 0 and 1
    private Color interpolateColor(Color c1, Color c2, double x) {
        // x is expected in 0..1; the caller clips it to at most 0.8, so components stay within
        // 0..255.
        int r = (int) (c1.getRed() * (1 - x) + c2.getRed() * x);
        int g = (int) (c1.getGreen() * (1 - x) + c2.getGreen() * x);
        int b = (int) (c1.getBlue() * (1 - x) + c2.getBlue() * x);
        return new Color(r, g, b);
    }

    private BufferedImage gradientImage = null;
    private double multiplier = 15.0;

    // paint the interpolated shift magnitude as a color gradient
    private void paintGradient(Graphics2D g2d, double[] x, double[] y,
    double[] xo, double[] yo) {
        // calculate the shift vector for every corner
        double[] dx = new double[4];
        double[] dy = new double[4];
        for (int i = 0; i < 4; i++) {
            dx[i] = x[i] - xo[i];
            dy[i] = y[i] - yo[i];
        }
        // make sure we have an image
        if (gradientImage == null) {
            // The gradient is computed on a 16x16 image and stretched over the whole panel, which
            // smooths it cheaply. The image is kept and overwritten on each paint.
            gradientImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        }
        for (int yp = 0; yp < 16; yp++) {
            // Bilinear interpolation of the corner displacement: yr blends top (corners 0,1) to
            // bottom (2,3), then xr blends left to right.
            double yr = yp / 15.0;
            double dy0 = dy[0] * (1 - yr) + dy[2] * yr;
            double dy1 = dy[1] * (1 - yr) + dy[3] * yr;
            double dx0 = dx[0] * (1 - yr) + dx[2] * yr;
            double dx1 = dx[1] * (1 - yr) + dx[3] * yr;
            for (int xp = 0; xp < 16; xp++) {
                double xr = xp / 15.0;
                double dyp = dy0 * (1 - xr) + dy1 * xr;
                double dxp = dx0 * (1 - xr) + dx1 * xr;
                // Displacement length is amplified by multiplier and capped at 0.8, so a shift of
                // about 0.053 units or more already shows the full red intensity.
                double delta = Utils.clip(multiplier *
                java.lang.Math.sqrt(dyp * dyp + dxp * dxp), 0.0, 0.8);
                gradientImage.setRGB(xp, yp, interpolateColor(Color.black,
                Color.red, delta).getRGB());
            }
        }
        g2d.drawImage(gradientImage, 0, 0, getWidth(), getHeight(), null);
    }

    // draw this-many grid lines
    private void paintGrid(Graphics2D g2d, double[] x, double[] y, Color c) {
        g2d.setColor(c);
        // Lines run from the top edge to the bottom edge, grid+1 of them including both borders. A
        // grid of 0 divides by zero, giving NaN coordinates.
        for (int n = 0; n <= grid; n++) {
            double x0 = (x[0] * (grid - n) + x[2] * n) / grid;
            double x1 = (x[1] * (grid - n) + x[3] * n) / grid;
            double y0 = (y[0] * (grid - n) + y[2] * n) / grid;
            double y1 = (y[1] * (grid - n) + y[3] * n) / grid;
            g2d.drawLine(xPos(x0), yPos(y0), xPos(x1), yPos(y1));
        }
        // Second pass draws the vertical lines by blending corners 0,1 and 2,3 instead.
        for (int n = 0; n <= grid; n++) {
            double x0 = (x[0] * (grid - n) + x[1] * n) / grid;
            double x1 = (x[2] * (grid - n) + x[3] * n) / grid;
            double y0 = (y[0] * (grid - n) + y[1] * n) / grid;
            double y1 = (y[2] * (grid - n) + y[3] * n) / grid;
            g2d.drawLine(xPos(x0), yPos(y0), xPos(x1), yPos(y1));
        }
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
        double x[] = new double[4];
        double y[] = new double[4];
        // Untransformed reference corners, used only to measure the right image's displacement for
        // the gradient.
        double xo[] = new double[4];
        double yo[] = new double[4];
        // right coordinates
        setUnitSquare(x, y);
        setUnitSquare(xo, yo);
        applyVergence(x, y, vergence);
        applyZoom(x, y, zoom);
        applyRotation(x, y, rotation);
        applyShiftXY(x, y, shiftx, shifty);

        // paint 2D gradient
        if (showGradient) {
            // Drawn before either grid so the lines stay on top; it reflects only the right
            // image's transform.
            paintGradient(g2d, x, y, xo, yo);
        }
        // paint the right grid
        paintGrid(g2d, x, y, colorRight);
        // left coordinates
        setUnitSquare(x, y);
        applyVergence(x, y, -vergence);
        applyRotation(x, y, -rotation);
        applyZoom(x, y, -zoom);
        applyShiftXY(x, y, -shiftx, -shifty);
        // paint the left grid
        paintGrid(g2d, x, y, colorLeft);
    }

    public int getGrid() {
        return grid;
    }

    public void setGrid(int grid) {
        this.grid = grid;
        repaint();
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

    public double getAspectratio() {
        return aspectratio;
    }

    public void setAspectratio(double aspectratio) {
        // Zero or negative ratios are ignored, which keeps setUnitSquare and getScale from
        // dividing by zero or flipping the rectangle.
        if (aspectratio > 0) {
            this.aspectratio = aspectratio;
            repaint();
        }
    }

    public boolean isShowGradient() {
        return showGradient;
    }

    public void setShowGradient(boolean showGradient) {
        this.showGradient = showGradient;
        repaint();
    }

}
