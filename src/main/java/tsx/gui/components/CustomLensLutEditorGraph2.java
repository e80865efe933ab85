package tsx.gui.components;

import com.j3d.generics.utils.Utils;
import com.j3d.spc.SimpleLut2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * Renders a LUT as a spline curve.
 */
public class CustomLensLutEditorGraph2 extends JComponent
{
    // <editor-fold defaultstate="collapsed" desc="Constants">

    /**
     * Number of samples used to draw the spline curve.
     */
    private static final int SPLINE_SAMPLES = 256;
    private static final Color DEFAULT_COLOR_BG = Color.BLACK;
    private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
    private static final Color DEFAULT_COLOR_MARKER = Color.RED;
    private static final Color DEFAULT_COLOR_GRID = Color.GRAY;
    private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
    /**
     * The alpha of 33 keeps the grid visible through the shaded area outside the curve.
     */
    private static final Color DEFAULT_COLOR_FORBIDDEN = new Color(255, 95,
            95, 33);
    private static final Color DEFAULT_COLOR_INFINITY = new Color(0, 153, 255);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Members">
    // input parameters
    private double xMin = 0;
    /**
     * Both axes default to the full unsigned 16 bit range, 0 to 65535.
     */
    private double xMax = 65535;
    private double yMin = 0;
    private double yMax = 65535;

    /**
     * left y-value of the default LUT
     */
    private double yLeft = 0;
    /**
     * right y-value of the default LUT
     */
    private double yRight = 65535;

    // colors
    private Color markColor;
    private Color highlight;
    private Color gridColor;
    private Color curveColor;

    private boolean opaque;
    /**
     * At least 1; the setters ignore values of zero or less, because paintComponent divides by
     * these counts.
     */
    private int gridX = 4;
    private int gridY = 4;
    private double markX = 0;
    private double markY = 0;

    //LUT to render to the UI.
    private SimpleLut2D lut = createDefaultLut();

    /**
     * Indicator that a file is loading; the LUT is not drawn while it is set.
     */
    private boolean isFileLoading = false;

    // internal variables used for drawing
    private double xScale;
    private double yScale;
    private double xNull;
    private double yNull;
    private int xOff;
    private int yOff;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Construct a new graph with the default colors.
     *
     */
    public CustomLensLutEditorGraph2()
    {
        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_HIGHLIGHT,
                DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID);
        repaint();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Getter/Setter">

    public SimpleLut2D getLut()
    {
        return lut;
    }

    /**
     * Sets the LUT to render; a default LUT is used if null.
     *
     * @param lut
     */
    public void setLut(final SimpleLut2D lut)
    {
        if (lut == null)
        {
            // Uses the current x range and yLeft and yRight, so range or end values changed before
            // this call shape the default line.
            this.lut = createDefaultLut();
        }
        else
        {
            this.lut = lut;
        }
        repaint();
    }

    private SimpleLut2D createDefaultLut()
    {
        SimpleLut2D tmp = new SimpleLut2D(
                SimpleLut2D.InterpolationMode.LINEAR);
        tmp.addNode(xMin, yLeft);
        tmp.addNode(xMax, yRight);
        return tmp;
    }

    private double calcSampleX(double xMin, double xMax, int index,
            int samples)
    {
        // Spreads the samples evenly so index 0 gives xMin and index samples-1 gives xMax; e.g. 0
        // to 65535 with 256 samples moves 257 units per step. samples must be greater than 1.
        return xMin + index * (xMax - xMin) / (samples - 1);
    }

    /**
     * Specifies the ranges of the graph.
     *
     * @param xMin
     * @param xMax
     */
    public void setXRange(final double xMin, final double xMax)
    {
        // A range that is empty or reversed is ignored, which keeps the scale divisions in
        // paintComponent away from zero and negative widths.
        if (xMin < xMax)
        {
            this.xMin = xMin;
            this.xMax = xMax;
            repaint();
        }
    }

    /**
     * Specifies the ranges of the graph.
     *
     * @param yMin
     * @param yMax
     */
    public void setYRange(final double yMin, final double yMax)
    {
        if (yMin < yMax)
        {
            this.yMin = yMin;
            this.yMax = yMax;
            repaint();
        }
    }

    /**
     * Sets the selected horizontal position to the given value, clipped to
     * the range. Always returns false.
     *
     * @param x
     */
    public boolean setMarkX(final double x)
    {
        this.markX = Utils.clip(x, xMin, xMax);
        repaint();
        return false;
    }

    /**
     * Sets the selected vertical position to the given value, clipped to the
     * range. Always returns false.
     *
     * @param y
     */
    public boolean setMarkY(final double y)
    {
        this.markY = Utils.clip(y, yMin, yMax);
        repaint();
        return false;
    }

    public double getMarkX()
    {
        return this.markX;
    }

    public double getMarkY()
    {
        return this.markY;
    }

    /**
     * Set the mark to the given node;
     *
     * @param node
     * @return
     */
    public SimpleLut2D.Node setMarksToNode(SimpleLut2D.Node node)
    {
        // A node outside the current range leaves the marks unchanged, but it is still returned.
        if (node.x >= this.xMin && node.y >= this.yMin && node.x <= this.xMax
                && node.y <= this.yMax)
        {
            this.markX = node.x;
            this.markY = node.y;
            repaint();
        }
        return node;
    }

    public boolean isMarkerOnNode()
    {
        return false;
    }

    public boolean isMarkerOnFirst()
    {
        return false;
    }

    public boolean isMarkerOnLast()
    {
        return false;
    }

    public int getGridX()
    {
        return gridX;
    }

    public void setGridX(final int gridX)
    {
        if (gridX > 0)
        {
            this.gridX = gridX;
        }
    }

    public int getGridY()
    {
        return gridY;
    }

    public void setGridY(final int gridY)
    {
        if (gridY > 0)
        {
            this.gridY = gridY;
        }
    }

    private int xPos(double x)
    {
        // Fields are set in paintComponent, so this only maps correctly during or after a paint.
        return (int) ((x - xNull) * xScale) + xOff;
    }

    private int yPos(double y)
    {
        return (int) ((y - yNull) * yScale) + yOff;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Rendering ">

    /**
     * Renders the whole chart.
     *
     * @param g The graphics object
     */
    @Override
    public void paintComponent(final Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getForeground());
        // The font is set but no text is drawn below.
        g2d.setFont(new Font("Arial", Font.BOLD, 9));

        // determine width and height
        final int w = getWidth();
        final int h = getHeight();

        // store the old stroke
        final Stroke old = g2d.getStroke();

        // draw grid
        g2d.setColor(gridColor);

        // vertical lines
        for (int x = 0; x <= gridX; x++)
        {
            // calculate the position
            final int posX = x * (w - 1) / gridX;
            // draw line
            g2d.drawLine(posX, 0, posX, h - 1);
        }

        // horizontal lines
        for (int y = 0; y <= gridY; y++)
        {
            // calculate the position
            final int posY = y * (h - 1) / gridY;
            // draw line
            g2d.drawLine(0, posY, w - 1, posY);
        }

        // draw the lut if a file load is not in progress.
        if (!isFileLoading)
        {
            // update scaling parameters
            xScale = (w - 1) / (xMax - xMin);
            // The scale is negative so larger y values move up the screen; with yOff at h - 1,
            // yMin maps to the bottom row and yMax to the top.
            yScale = (h - 1) / (yMin - yMax);
            xNull = xMin;
            yNull = yMin;
            xOff = 0;
            yOff = h - 1;

            // draw forbidden area left and right of the curve
            g2d.setColor(DEFAULT_COLOR_FORBIDDEN);
            if (lut.getFirstNode().x > xMin)
            {
                g2d.fillRect(0, 0, xPos(lut.getFirstNode().x), yOff);
            }
            if (lut.getLastNode().x < xMax)
            {
                // The width is w - 1 wherever the rectangle starts; the part past the right edge
                // is clipped.
                g2d.fillRect(xPos(lut.getLastNode().x), 0, w - 1, yOff);
            }

            // sample points of the spline curve
            int[] xInt = new int[SPLINE_SAMPLES];
            int[] yInt = new int[SPLINE_SAMPLES];

            // gather data
            double min = lut.getFirstNode().x;
            double max = lut.getLastNode().x;
            for (int i = 0; i < SPLINE_SAMPLES; i++)
            {
                final double xSmp = calcSampleX(min, max, i, SPLINE_SAMPLES);
                xInt[i] = xPos(xSmp);
                yInt[i] = yPos(lut.calcYSplineValue(xSmp));
            }

            // draw spline curve as a polyline
            g2d.setColor(curveColor);
            g2d.drawPolyline(xInt, yInt, SPLINE_SAMPLES);

            // draw the data nodes
            for (SimpleLut2D.Node n : lut.getAllNodes())
            {
                // Exact double comparison: only a node whose x equals the mark, as set by
                // setMarksToNode, is highlighted.
                if (markX == n.x)
                {
                    g2d.setColor(highlight);
                }
                else
                {
                    g2d.setColor(curveColor);
                }
                final int x = xPos(n.x);
                final int y = yPos(n.y);
                // Inner nodes are drawn as squares; the first node is drawn as a bracket opening
                // right and the last as one opening left.
                if (n != lut.getFirstNode() && n != lut.getLastNode())
                {
                    g2d.drawRect(x - 3, y - 3, 6, 6);
                }
                else if (n == lut.getFirstNode())
                {
                    g2d.drawLine(x, y - 5, x + 5, y - 5);
                    g2d.drawLine(x, y - 5, x, y + 5);
                    g2d.drawLine(x, y + 5, x + 5, y + 5);
                }
                else
                {
                    g2d.drawLine(x - 5, y - 5, x, y - 5);
                    g2d.drawLine(x, y - 5, x, y + 5);
                    g2d.drawLine(x, y + 5, x - 5, y + 5);
                }
            }

            // draw infinity
            g2d.setColor(curveColor);
            g2d.setStroke(new BasicStroke(4));
            if (lut.getFirstNode().x > xMin)
            {
                // infinity values on the left
                int x1 = xPos(xMin);
                int x2 = xPos(lut.getFirstNode().x) - 1;
                // The left infinity bar sits at yMin and the right one at yMax, whatever the y
                // values of the end nodes are.
                int y = yPos(yMin);
                g2d.drawLine(x1, y, x2, y);
                g2d.drawLine(x1, y - 3, x1, y + 3);
                g2d.drawLine(x2, y - 3, x2, y + 3);
            }
            if (lut.getLastNode().x < xMax)
            {
                // infinity values on the right
                int x1 = xPos(xMax);
                int x2 = xPos(lut.getLastNode().x) + 1;
                int y = yPos(yMax);
                g2d.drawLine(x1, y, x2, y);
                g2d.drawLine(x1, y - 3, x1, y + 3);
                g2d.drawLine(x2, y - 3, x2, y + 3);
            }

            // restore stroke
            g2d.setStroke(old);
        }

        // draw cross-hairs
        final Stroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10.0f, new float[]
                {
                    9
                }, 0.0f);
        g2d.setColor(markColor.darker());
        // The vertical line is solid with the original stroke; only the horizontal line is dashed.
        g2d.setStroke(old);
        g2d.drawLine(xPos(markX), 0, xPos(markX), h - 1);
        g2d.setStroke(dashed);
        g2d.setColor(markColor);
        g2d.drawLine(0, yPos(markY), w - 1, yPos(markY));

        // restore stroke
        g2d.setStroke(old);
    }
    // </editor-fold>    

    // <editor-fold defaultstate="collapsed" desc=" Old Stuff ">
    public void quit()
    {
    }

    /**
     * Checks if the graph is in a consistent state.
     *
     * @return always true
     */
    public boolean isSet()
    {
        // Always returns true.
        return true;
    }

    public boolean getCurveIsValid()
    {
        return lut.getCurveIsValid();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Accessor ">
    public Color getHighlight()
    {
        return highlight;
    }

    /**
     * @return the curveColor
     */
    public Color getCurveColor()
    {
        return curveColor;
    }

    /**
     * @return the gridColor
     */
    public Color getGridColor()
    {
        return gridColor;
    }

    /**
     * @return the markColor
     */
    public Color getMarkColor()
    {
        return markColor;
    }

    public void setGridColor(final Color gridColor)
    {
        this.gridColor = gridColor;
    }

    public void setHighlight(final Color highlight)
    {
        this.highlight = highlight;
    }

    /**
     * @param markColor the markColor to set
     */
    public void setMarkColor(Color markColor)
    {
        this.markColor = markColor;
        repaint();
    }

    /**
     * @param curveColor the curveColor to set
     */
    public void setCurveColor(Color curveColor)
    {
        this.curveColor = curveColor;
        repaint();
    }

    /**
     * @return the yLeft
     */
    public double getYLeft()
    {
        return yLeft;
    }

    /**
     * @param yLeft the yLeft to set
     */
    public void setYLeft(double yLeft)
    {
        this.yLeft = yLeft;
    }

    /**
     * @return the yRight
     */
    public double getYRight()
    {
        return yRight;
    }

    /**
     * @param yRight the yRight to set
     */
    public void setYRight(double yRight)
    {
        this.yRight = yRight;
    }

    // </editor-fold>    
    // <editor-fold defaultstate="collapsed" desc=" Initialisation ">
    private void initialize(final Color bg, final Color fg,
            final Color highlight, final Color markColor,
            final Color gridColor)
    {
        // set the default values
        setBackground(bg);
        setForeground(fg);
        this.markColor = markColor;
        this.gridColor = gridColor;
        this.highlight = highlight;
        this.curveColor = fg;
    }

    // </editor-fold>    
}
