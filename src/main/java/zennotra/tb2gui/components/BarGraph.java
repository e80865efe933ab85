package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A multi color bar graph component
 */
public class BarGraph extends JComponent {

    private static final long serialVersionUID = -3342098860597568780L;
    private long nxtId = 0;
    private Font font = new Font("Monospaced", Font.PLAIN, 12);
    private List<Marker> markers = new LinkedList<Marker>();
    private List<Bar> bars = new LinkedList<Bar>();
    private boolean vertical = false;
    private boolean showmarkers = true;

    private class Marker{

        public long id;
        public String label;
        public Color c;
        public double pos;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            // Equality is by id only; removal and change methods look a marker up by building a
            // temporary one with the same id.
            if (!o.getClass().equals(this.getClass())) {
                return false;
            }
            Marker that = (Marker) o;
            return this.id == that.id;
        }
    }

    private class Bar{

        public long id;
        public Color c;
        public double start;
        public double stop;

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (o == this) {
                return true;
            }
            if (!o.getClass().equals(this.getClass())) {
                return false;
            }
            Bar that = (Bar) o;
            return this.id == that.id;
        }
    }

    public BarGraph() {
        super();
        setDoubleBuffered(true);
    }

    /**
     * Adds a new Marker and returns the id of this marker;
     * @param pos
     * @param label
     * @param c
     */
    public long addMarker(double pos, String label, Color c) {
        Marker m = new Marker();
        // Markers and bars share one counter, so no marker id ever equals a bar id.
        ++nxtId;

        m.id = nxtId;
        m.label = label;
        m.pos = pos;
        m.c = c;

        markers.add(m);
        this.repaint();

        return m.id;
    }

    /**
     * Removes a Marker with the given id. Returns the index of the marker 
     * that was removed. -1 otherwise.
     * @param id
     */
    public int removeMarker(long id) {
        Marker m = new Marker();
        m.id = id;

        int i = markers.indexOf(m);
        if (i >= 0) {
            markers.remove(i);
        }
        this.repaint();

        return i;

    }

    public void removeAllMarkers() {
        markers.clear();
        this.repaint();
    }

    /**
     * change the position a marker with a given id. Returns the index of the
     * changed marker. -1 otherwise.
     * @param id
     * @param pos
     */
    public int changeMarkerPos(long id, double pos) {
        Marker m = new Marker();
        m.id = id;
        int i = markers.indexOf(m);
        if (i >= 0) {
            m = markers.get(i);
            m.pos = pos;
            // The found marker is changed in place; the set call stores the same object again.
            markers.set(i, m);
        }
        this.repaint();

        return i;
    }

    /**
     * change the label of a marker with a given id. Returns the index of the
     * changed marker. -1 otherwise
     * @param id
     * @param label
     */
    public int changeMarkerLabel(long id, String label) {
        Marker m = new Marker();
        m.id = id;
        int i = markers.indexOf(m);
        if (i >= 0) {
            m = markers.get(i);
            m.label = label;
            markers.set(i, m);
        }
        this.repaint();

        return i;
    }

    /**
     * Adds a new Bar and returns the id of this bar;
     * @param startX
     * @param stopX
     * @param c
     */
    public long addBar(double startX, double stopX, Color c) {
        Bar b = new Bar();
        ++nxtId;

        b.id = nxtId;
        b.start = startX;
        b.stop = stopX;
        b.c = c;

        bars.add(b);
        this.repaint();

        return b.id;
    }

    /**
     * Removes a Bar with the given id. Returns the index of the bar that was
     * removed. -1 otherwise.
     * @param id
     */
    public int removeBar(long id) {
        Bar b = new Bar();
        b.id = id;

        int i = bars.indexOf(b);
        if (i >= 0) {
            bars.remove(i);
        }
        this.repaint();

        return i;

    }

    public void removeAllBars() {
        bars.clear();
        this.repaint();
    }

    /**
     * change the start and stop (x-Position) a bar with a given id. Returns the index of the
     * changed bar. -1 otherwise.
     * @param id
     * @param startX
     * @param stopX
     */
    public int changeBarPos(long id, double startX, double stopX) {
        Bar b = new Bar();
        b.id = id;
        int i = bars.indexOf(b);
        if (i >= 0) {
            b = bars.get(i);
            b.start = startX;
            b.stop = stopX;
            bars.set(i, b);
        }
        this.repaint();

        return i;
    }

    /**
     * change the color of a bar with a given id. Returns the index of the
     * changed bar. -1 otherwise
     * @param id
     * @param c
     */
    public int changeBarColor(long id, Color c) {
        Bar b = new Bar();
        b.id = id;
        int i = bars.indexOf(b);
        if (i >= 0) {
            b = bars.get(i);
            b.c = c;
            bars.set(i, b);
        }
        this.repaint();

        return i;
    }

    private void drawBar(Graphics2D g2d, Bar b) {
        Dimension d = this.getSize();
        g2d.setColor(b.c);
        g2d.setFont(font);
        int fontAscent = g2d.getFontMetrics().getAscent();
        int size = isVertical() ? d.height : d.width;
        // Positions are fractions of the component size, e.g. 0.25 on a 200 pixel width gives
        // pixel 50. In vertical mode the axis is flipped so 0 is at the bottom.
        int start = (int) Math.round(b.start * size);
        int stop = (int) Math.round(b.stop * size);
        if(isVertical()) {
            start = size-start;
            stop = size-stop;
        }
        int tmp = start;
        // Start and stop may be given in either order; they are swapped so the rectangle's extent
        // is never negative.
        if (start > stop) {
            start = stop;
            stop = tmp;
        }
        // Clamped to inside the one pixel border drawn in paintComponent.
        if (start < 1) {
            start = 1;
        }
        if (stop > size - 2) {
            stop = size - 2;
        }

        int width = isVertical() ? d.width - 2 : stop - start + 1;
        // In horizontal mode with markers shown, the bottom fontAscent pixels are kept free for
        // the labels.
        int height = isVertical() ? stop - start + 1 : this.showmarkers ? d.height - fontAscent - 1 : d.height - 1;
        if (isVertical()) {
            g2d.fillRect(1, start, width-1, height-1);
        } else {
            g2d.fillRect(start, 1, width-1, height-1);
        }


    }

    private void drawMarker(Graphics2D g2d, Marker m) {
        g2d.setColor(m.c);
        g2d.setFont(font);
        Dimension d = this.getSize();

        if (!isVertical()) {
            int fontAscent = g2d.getFontMetrics().getAscent();
            int barheight = this.showmarkers ? d.height - fontAscent : d.height;
            int labwidth = g2d.getFontMetrics().stringWidth(m.label);

            int pos = (int) Math.round(d.width * m.pos);
            g2d.drawLine(pos, 0, pos, barheight);
            if (this.showmarkers) {
                // The label is centred under the marker line on the baseline of the bottom row.
                g2d.drawString(m.label, pos - (labwidth / 2), d.height - 1);
            }
        } else {
            // Vertical markers are flipped like bars, and they never draw labels.
            int pos = d.height - (int) Math.round(d.height * m.pos);

            int barwidth = d.width;
            g2d.drawLine(0, pos, barwidth, pos);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Dimension d = getSize();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(font);
        int fontAscent = g2d.getFontMetrics().getAscent();

        // erase everything
        g2d.setColor(Color.black);
        g2d.fillRect(0, 0, d.width, d.height);

        // draw bars
        for (Bar b : bars) {
            drawBar(g2d, b);
        }

        // draw border
        g2d.setColor(Color.white);
        if (isVertical()) {
            g2d.drawRect(1, 1, d.width - 3, d.height - 3);
        } else {
            if (this.showmarkers) {
                g2d.drawRect(1, 1, d.width - 3, d.height - fontAscent - 2);
            } else {
                g2d.drawRect(1, 1, d.width - 3, d.height - 3);
            }
        }

        // draw markers
        for (Marker m : markers) {
            drawMarker(g2d, m);
        }
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        this.repaint();
    }

    public boolean isShowmarkers() {
        return showmarkers;
    }

    public void setShowmarkers(boolean showmarkers) {
        this.showmarkers = showmarkers;
        this.repaint();
    }
}
