/*
 * Draws a Swing panel with an evenly spaced grid and a list of slider-like axes. Each axis is a
 * line with end ticks and a dot at its current value. Callers register AxisConfig objects, then
 * move them by index or by case-insensitive name. Value, axis and color setters call repaint,
 * while the grid and info setters only store the value for the next paint. paintComponent clears
 * to the background, draws the grid lines, then draws every axis in insertion order, so later axes
 * overdraw earlier ones where they meet. Two linked axes place each other: each is drawn across
 * the screen position of its partner's current value, forming a movable crosshair.
 */
package tsx.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PrimeTrackingGraph extends JComponent {

    /** Default and current colors */
    private static final Color DEFAULT_COLOR_BG = Color.BLACK;
    private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
    private static final Color DEFAULT_COLOR_GRID = Color.GRAY;
    private Color gridColor;

    /** Grid data */
    private int gridX = 4;
    /**
     * gridX above and this gridY count grid cells across and down, drawn as count+1 lines. The
     * setters accept only positive values, so the divisions in paintComponent never divide by
     * zero.
     */
    private int gridY = 4;

    /** Info String */
    private String infoString = "";

    /** Axes (sliders) */
    private List<AxisConfig> axes;

    /** Constructor */
    public PrimeTrackingGraph() {
        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_GRID);

        axes = new ArrayList<AxisConfig>();

        repaint();
    }

    /**
     * One drawn axis. val is mapped linearly from the range min to max onto the fraction range
     * scrmin to scrmax of the component's width (horizontal) or height (vertical). ortho is the
     * fraction across the other direction where the axis sits when it has no partner. The fields
     * are public and read at each paint, so edits show on the next repaint.
     */
    public static class AxisConfig {

        /** Public data */
        public int val;
        public Color color;
        public String name;
        public boolean horizontal;
        public int min;
        public int max;
        public double scrmin;
        public double scrmax;
        public double ortho;

        /**
         * Set by linkCurves. When it is non-null, this axis is drawn at the partner's current
         * value position instead of at ortho, and the value tick is left out.
         */
        public AxisConfig partner;

        /** Default configuration */
        public AxisConfig(String name) {
            this.min = 0;
            this.max = 65536;
            this.scrmin = 0.0;
            this.scrmax = 1.0;
            this.name = name;
            this.ortho = 0.5;
        }

        /** Screen Pos: Convert value to screen horizontal or vertical coordinate */
        private int getScreenPos(int screensize, double val) {
            // Worked example with the defaults min 0, max 65536, scrmin 0 and scrmax 1: val 32768
            // gives 0.5, and a 201-pixel screen turns that into 0.5*200 = 100. The double
            // parameter keeps the division in floating point.
            double pos = scrmin + ((val - min)/(max-min))*(scrmax-scrmin);
            pos *= (double)(screensize-1);
            return (int)Math.round(pos);
        }

        private int getOrthoPos(int screensize) {
            // The cross position uses the same scaling: ortho 0.5 on a 101-pixel height gives row
            // 50.
            return (int)Math.round(ortho * (double)(screensize-1));
        }
    }

    public AxisConfig getAxis(int index) {
        // Returns the live object, so field changes made through it appear at the next repaint. An
        // index out of range gives null.
        if (isValidIndex(index)) return axes.get(index);
        return null;
    }

    /** Set the sliders */

    public void setVal(int index, int val) {
        if (isValidIndex(index)) {
            axes.get(index).val = val;
            repaint();
        }
    }

    public void setVal(String name, int val) {
        AxisConfig axis = findAxis(name);
        if (axis != null) {
            axis.val = val;
            repaint();
        }
    }

    private AxisConfig findAxis(String name) {
        for (AxisConfig a : axes) {
            // Matching ignores case and stops at the first hit. With duplicate names, only the
            // earliest added axis can be reached by name, and a name with no match changes
            // nothing.
            if (a.name.equalsIgnoreCase(name)) return a;
        }
        return null;
    }

    /** Get the slider values */

    public int getVal(int index) {
        // An out-of-range index yields 0, which callers cannot tell apart from a real value of 0.
        if (isValidIndex(index)) return axes.get(index).val;
        return 0;
    }

    /** "Click" all */

    public void forceRedraw() {
        repaint();
    }

    // Configuration: all public, immediate effect is postponed to the next redraw

    /** Add an axis */
    public void addAxis(AxisConfig axis) {
        // Insertion order is both the index used by every index-based method and the drawing
        // order.
        axes.add(axis);
        repaint();
    }

    public void clearAxes() {
        axes.clear();
        repaint();
    }

    /** Getter/setter for info string */
    public String getInfoString() {
        return infoString;
    }

    public void setInfoString(String infoString) {
        this.infoString = infoString;
    }

    /** Set the name (label) of a curve */
    public void setCurveName(int index, String name) {
        // Stores the name without requesting a repaint. Name lookups use the new name at once.
        if (isValidIndex(index)) axes.get(index).name = name;
    }

    public String getCurveName(int index) {
        if (isValidIndex(index))
            return axes.get(index).name;
        return "";
    }

    /** Link curves (make them share the orthogonal axis) */
    public void linkCurves(int index1, int index2) {
        // The link is symmetric and replaces the partners of these two axes only; an axis
        // previously linked to either one still points back. Linking an index to itself makes the
        // axis its own partner.
        if (!isValidIndex(index1) || !isValidIndex(index2)) return;

        axes.get(index1).partner = axes.get(index2);
        axes.get(index2).partner = axes.get(index1);
    }

    /** Get the current subdivions of the grid */
    public int getGridX() {
        return gridX;
    }

    public void setGridX(int gridX) {
        if (gridX > 0) this.gridX = gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public void setGridY(int gridY) {
        if (gridY > 0) this.gridY = gridY;
    }

    /** Desaturate color */
    private static Color desaturate(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        hsb[1] *= 0.5;
        hsb[2] *= 0.5;
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Draw rail tick scale (Y)
     * 
     * @param g2d The graphics context
     * @param scale The rail scale definition
     */
    void drawScale(Graphics2D g2d, ScaleDefinition scale) {
        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
        g2d.setColor(scale.color);

        // Calculate ticks
        double fheight = g2d.getFontMetrics().getHeight();
        // Labels are spread between fractions rMin and rMax of the height. start and stop are the
        // pixel rows for vMin and vMax.
        double gheight = getHeight();
        double start = scale.rMin * (gheight - 1);
        double stop = scale.rMax * (gheight - 1);

        // Zero or negative subdivisions draw no labels, which also keeps the division by
        // subdivisions below from being reached.
        if (scale.subdivisions > 0) {
            // Worked example with vMin 0, vMax 100, subdivisions 2, rMin 0, rMax 1 and height 101:
            // start is 0 and stop is 100, so labels 0, 50 and 100 land on rows 0, 50 and 100
            // before the half-font shift and clamping.
            for (int i = 0; i <= scale.subdivisions; i++) {
                // Get the value label
                double val = (i * scale.vMax + (scale.subdivisions - i) * scale.vMin) / scale.subdivisions;
                // Get the corresponding Y position
                double vpos = ((val - scale.vMin) * stop + (scale.vMax - val) * start)
                        / (scale.vMax - scale.vMin);
                // Align to the center
                vpos += g2d.getFontMetrics().getHeight() / 2;
                // Avoid text being off the edges
                if (vpos > gheight - 1) vpos = gheight - 1;
                // drawString takes a baseline, so the floor of one font height plus one keeps the
                // top label from being cut off. The ceiling keeps the lowest label on the last
                // row.
                if (vpos < fheight + 1) vpos = fheight + 1;

                // Drawing
                g2d.drawString(Integer.toString((int)val), 2, (int)vpos);
            }
        }

    }

    private void drawAxis(Graphics2D g2d, AxisConfig axis) {
        int w = getWidth(), h = getHeight();
        g2d.setColor(axis.color);

        if (axis.horizontal) {
            // Get positions
            int x1 = axis.getScreenPos(w, axis.min);
            int x2 = axis.getScreenPos(w, axis.val);
            int x3 = axis.getScreenPos(w, axis.max);
            // An unlinked axis sits at ortho of the height. A linked one passes through the
            // partner's screen position for the partner's current value, so changing the partner's
            // val moves this line.
            int y;
            // Get vertical position
            y = (axis.partner == null) ? axis.getOrthoPos(h) : axis.partner.getScreenPos(h, axis.partner.val);

            // Draw line
            g2d.drawLine(x1, y, x3, y);
            // Draw extremities
            g2d.drawLine(x1, y-2, x1, y+2);
            g2d.drawLine(x3, y-2, x3, y+2);
            // Draw indicator
            g2d.fillOval(x2-1, y-1, 3, 3);
            // The value tick is drawn only when there is no partner. With a vertical partner, that
            // partner's line already crosses exactly at this dot.
            if (axis.partner == null) g2d.drawLine(x2, y-4, x2, y+4);

        } else {
            // Get positions
            int y1 = axis.getScreenPos(h, axis.min);
            // Swing's y grows downward, so larger values are drawn lower unless scrmin exceeds
            // scrmax.
            int y2 = axis.getScreenPos(h, axis.val);
            int y3 = axis.getScreenPos(h, axis.max);
            int x;
            // Get horizontal position
            x = (axis.partner == null) ? axis.getOrthoPos(w) : axis.partner.getScreenPos(w, axis.partner.val);

            // Draw line
            g2d.drawLine(x, y1, x, y3);
            // Draw extremities
            g2d.drawLine(x-2, y1, x+2, y1);
            g2d.drawLine(x-2, y3, x+2, y3);
            // Draw indicator
            g2d.fillOval(x-1, y2-1, 3, 3);
            if (axis.partner == null) g2d.drawLine(x-4, y2, x+4, y2);

        }
    }

    /**
     * Redraw the graph
     * 
     * @param g the Graphics context.
     */
    @Override
    public void paintComponent(Graphics g)
    {

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth(), h = getHeight();

        // Clear and set options
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));

        // Grid lines
        g2d.setColor(gridColor);
        for (int x = 0; x <= gridX; x++) {
            // Integer division spreads the lines across the width: w 101 and gridX 4 give x = 0,
            // 25, 50, 75 and 100, so the outer lines sit on the edges.
            int posX = (x*(w-1))/gridX;
            g2d.drawLine(posX, 0, posX, h-1);
        }

        for (int y = 0; y <= gridY; y++) {
            int posY = (y*(h-1))/gridY;
            g2d.drawLine(0, posY, w-1, posY);
        }

        // Draw axes
        for (AxisConfig axis : axes) {
            // Axes are painted after the grid so they stay on top of it.
            drawAxis(g2d, axis);
        }

    }

    public void quit() {
    }

    private boolean isValidIndex(int index) {
        return (index >= 0 && index < axes.size());
    }

    // Getters and setters
    public Color getAxisColor(int index) {
        if (isValidIndex(index)) return axes.get(index).color;
        // An invalid index gives white. A valid axis whose color was never set returns null,
        // because AxisConfig leaves color unset.
        return Color.WHITE;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    public void setAxisColor(Color color, int index) {
        if (isValidIndex(index)) {
            axes.get(index).color = color;
            repaint();
        }
    }

    /** Initialize the component colors */
    private void initialize(Color bg, Color fg, Color gridColor) {
        // The constructor calls this before axes is created, so it must not touch the axis list.
        this.setBackground(bg);
        this.setForeground(fg);
        this.gridColor = gridColor;
    }

    /** The default colors */
    private static final Color[] defaultColors = {
        new Color(0x88C6FF),
        new Color(0xFFFFFF),
        new Color(0x56FFEB),

        new Color(0xFFF314),
        new Color(0xFF70F7),
        new Color(0xFF0000),

        new Color(0xB2FFC5),
        new Color(0xF3C2FF),
        new Color(0xC1BBA4),

        new Color(0x3071D5),
        new Color(0xC20084),
        new Color(0xFF6A00),

        new Color(0x007F46),
        new Color(0xC49256),
        new Color(0x00ff00),

        new Color(0xFFF3A3),
        new Color(0xFFAA8E),
        new Color(0x4C9999),

        new Color(0xB2E1FF)
    };

    private void setDefaultColors() {
        for (int i = 0; i < axes.size(); i++)
            axes.get(i).color = defaultColors[i % defaultColors.length];
    }
}
