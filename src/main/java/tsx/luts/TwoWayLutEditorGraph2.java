/*
 * Draws two LUT curves in a Swing component and keeps the drawing in step with a LutTwoWay through
 * three registered listeners. Value, rail and load events either refresh the cached curve list or
 * just request a repaint. Each paint rebuilds the value-to-pixel mapping from the zoom and origin
 * state before drawing the grid, curves, labels, marks, tweak points and options. Mouse wheel and
 * drag handlers change that zoom and origin state, which the next paint clamps and applies. quit
 * undoes the listener registrations made in initialize.
 */
package tsx.luts;

import com.j3d.generics.utils.Utils;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.calibration.LensMatchTweakPoint;
import tsx.utility.AbstractGraphOption;

public class TwoWayLutEditorGraph2 extends JComponent implements Shutdown, ChangeListener {

    private static final Color DEFAULT_COLOR_BG = Color.BLACK;
    private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
    private static final Color DEFAULT_COLOR_MARKER = Color.RED;
    private static final Color DEFAULT_COLOR_GRID = Color.GRAY;
    private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
    private static final Color DEFAULT_COLOR_FORBIDDEN = new Color(255,95,95,95);

	/**
	 * Palette for curve colours, handed out in order by curve index and wrapping with modulo, so
	 * curve 19 gets the same colour as curve 0.
	 */
	private static final Color[] defaultColors = {
            new Color(8963839),
            new Color(16777215),
            new Color(5701611),
            new Color(16773908),
            new Color(16740599),
            new Color(16711680),
            new Color(11730885),
            new Color(15975167),
            new Color(12696484),
            new Color(3174869),
            new Color(12714116),
            new Color(16738816),
            new Color(32582),
            new Color(12882518),
            new Color(65280),
            new Color(16774051),
            new Color(16755342),
            new Color(5020057),
            new Color(11723263)};

	/**
	 * One entry per curve that the lut held at construction; getCurveColor and getCurveName read
	 * these only for indices the lut accepts.
	 */
	private final Color[] colorManual;
	/**
	 * Entries start as null, and paintNames skips null names, so no label is drawn until
	 * setCurveName is called.
	 */
	private final String[] nameManual;
	
    private Color markColor;
    private Color highlight;
    private Color gridColor;

    // set grid
    private int gridX = 4;
    private int gridY = 4;

    private boolean zoomSupport = false;
    private boolean nodesVisible = true;
    private boolean markXVisible = true;
    private boolean markYVisible = true;
    private boolean optionsVisible = false;
    private boolean drawRangeX = true;
    private boolean drawRangeY = true;
    /**
     * Fixed at construction; it selects the curve form requested from the lut, the drawing style
     * in paintCurves and the mouse-wheel behaviour.
     */
    private final boolean relativeMode;
    private boolean transformedMode = false;

    private final ChangeListener lutRailListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateRailChange();
        }
    };
    private final ChangeListener lutLoadListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateAfterFileLoad();
        }
    };

    /**
     * Cached curve list, null until the first paint or a load/value refresh fills it; reads and
     * writes in this class go through lock.
     */
    private volatile List<LutTwoWay.CurveConfig> curves = null;
    private final Object lock = new Object();
    private final LutTwoWay lut;

    // base variables for function scaling (to zoom in)
    private double xScale, yScale, xNull, yNull;

    // integer shift of pixels
    private int xOff, yOff;

    // (scale * (1.2)^zoomPosition ) == (1 represents whole height)
    private int scaleDiff = 2048;
    /**
     * Zoom steps, clipped to 0..7; the magnification is 1.2 raised to this power.
     */
    private int zoomPosition = 0;

    // null origins
    private double originX = 0, originY = 0;
    /**
     * Screen (not component) coordinates of the last press or drag step, used for panning deltas.
     */
    private int mouseX, mouseY;

    /**
     * Visible y range, seeded from the lut and replaced by setYRange, which relative-mode wheel
     * zoom also calls.
     */
    private double yMin, yMax;

    public TwoWayLutEditorGraph2(LutTwoWay lut, boolean relativeMode) {
        this.relativeMode = relativeMode;
        this.lut = lut;
        this.yMin = this.lut.yMin();
        this.yMax = this.lut.yMax();

        // Arrays are sized once, so curves the lut gains later get white and no name unless
        // isValidIndex rejects them.
        colorManual = new Color[lut.curves().size()];
        nameManual = new String[lut.curves().size()];
        for (int i = 0 ; i < lut.curves().size(); i ++) {
            colorManual[i] = defaultColors[i%defaultColors.length];
        }

        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_HIGHLIGHT, DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID);
        repaint();
    }

    private void initialize(Color bg, Color fg, Color highlight, Color markColor, Color gridColor) {
        // These three registrations are undone in quit; the value listener is this object itself.
        lut.addRailChangeListener(lutRailListener);
        lut.addValueChangeListener(this);
        lut.addLoadChangeListener(lutLoadListener);
        setBackground(bg);
        setForeground(fg);

        this.markColor = markColor;
        this.gridColor = gridColor;
        this.highlight = highlight;
        addMouseListener();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Only ValueChange sources with a non-null who are acted on; other events are ignored
        // without a repaint.
        if (e.getSource() == null) return;
        if (e.getSource() instanceof ValueChange) {
            ValueChange vc = (ValueChange)e.getSource();
            if (vc.who == null) return;
            // Only these tags re-fetch curves from the lut; any other tag still repaints with the
            // cached list.
            if (vc.who.equalsIgnoreCase("lutchange") ||
                    vc.who.equalsIgnoreCase("tweak") ||
                    vc.who.equalsIgnoreCase("blm") ||
                    vc.who.equalsIgnoreCase("blv") ||
                    vc.who.equalsIgnoreCase("bom") ||
                    vc.who.equalsIgnoreCase("bov")) { //TODO make nicer
                // Replaced under lock so a paint in progress keeps drawing one consistent list.
                synchronized (lock) {
                    curves = lut.curves(relativeMode, transformedMode);
                }
            }
            repaint();
        }
    }

    private void updateRailChange() {
        repaint();
    }

    private void updateAfterFileLoad() {
        synchronized (lock) {
            curves = lut.curves(relativeMode, transformedMode);
        }
        repaint();
    }

    /**
     * ZOOM support and options support
     */
    private void addMouseListener() {
        // Every handler first checks zoomSupport; with it off, any wheel, press or drag resets the
        // view to the unzoomed state instead.
        addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (!zoomSupport) { resetZoom(); return; }

                if (relativeMode) {
                    // Relative mode zooms the y axis only, by halving or doubling a symmetric
                    // range; from 2048 the steps run down to 1 and up to 65536, since doubling
                    // stops only once the value reaches 64000 or more.
                    if (e.getWheelRotation() > 0) {
                        if (scaleDiff > 1) scaleDiff /= 2;
                    } else {
                        if (scaleDiff < 64000) scaleDiff *= 2;
                    }
                    setYRange(-scaleDiff, scaleDiff);
                } else {
                    // Absolute mode zooms both axes around the cursor: the value under the cursor
                    // is read before and after the rescale, and the origin is shifted by the
                    // difference so that point stays under the mouse.
                    int nextZoom = zoomPosition + e.getWheelRotation();

                    // null recalculation
                    int x = e.getX();
                    int y = e.getY();
                    double xOld = xVal(x);
                    double yOld = yVal(y);

                    zoomPosition = Utils.clip(nextZoom, 0, 7);
                    // Recomputed here so xVal and yVal use the new zoom; the next paint clamps the
                    // adjusted origin again.
                    recalcScaling();

                    // keep the value under the cursor fixed while zooming
                    double xNew = xVal(x);
                    double yNew = yVal(y);
                    originX += xOld-xNew;
                    originY += yOld-yNew;
                }
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!zoomSupport) { resetZoom(); return; }
                super.mousePressed(e);
                // Screen coordinates are used so the drag start stays valid even if the pointer
                // leaves the component.
                mouseY = e.getYOnScreen();
                mouseX = e.getXOnScreen();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks go to the lut's options even when zoom support is off; the coordinates
                // are component pixels, not curve values.
                int x = e.getX();
                int y = e.getY();
                AbstractGraphOption option = lut.findOption(x , y);
                if (option != null) option.click(x, y);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (!zoomSupport) { resetZoom(); return; }
                int y = e.getYOnScreen();
                int x = e.getXOnScreen();

                // Only the difference of two xVal results is used, so the offset cancels and
                // screen coordinates work; dragging right lowers originX, so the content follows
                // the pointer.
                originX += xVal(mouseX) - xVal(x);
                originY += yVal(mouseY) - yVal(y);
                mouseX = x;
                mouseY = y;
                repaint();
            }
        });
    }

    /* -----------------------------------------------   SCALE */

    public double curveInterpolate(int[] lut, double x) {
        // Interpolates over the lut's full x range, independent of the current zoom.
        return Utils.curveInterpolate(lut, x, this.lut.xMin(), this.lut.xMax());
    }

    /**
     * Inverse of xVal; with no zoom, xMin maps to pixel 0 and xMax to pixel w-1.
     */
    private int xPos(double x) {
        //  xNull*xScale-xOff
        return (int)Math.round((x-xNull)*xScale+xOff);
    }

    /**
     * yScale is negative, so larger values map to smaller (higher) pixel rows.
     */
    private int yPos(double y) {
        //  yNull*yHScale-yOff
        return (int)Math.round((y-yNull)*yScale+yOff);
    }

    /**
     * Returns a double, unrounded, so zoom and pan corrections keep sub-pixel precision.
     */
    private double xVal(double x) {
        return (x-xOff)/xScale+xNull;
    }

    private double yVal(double y) {
        return (y-yOff)/yScale+yNull;
    }

    /**
     * Recalculates the scaling for the current zoom
     */
    private void recalcScaling() {
        int w = getWidth();
        int h = getHeight();

        double zoomFactor = Math.pow(1.2, zoomPosition);
        // Clamps the origin so the visible window stays inside the range. Example: x range 100 at
        // zoom 1 (factor 1.2) shows 83.33 units, so originX may go up to 100*(1-1/1.2)=16.67.
        originX = Utils.clip(originX, 0, (lut.xMax()-lut.xMin())*(1-1/zoomFactor));
        originY = Utils.clip(originY, 0, (yMax-yMin)*(1-1/zoomFactor));

        xScale = zoomFactor *(w - 1) / (lut.xMax() - lut.xMin());
        yScale = zoomFactor *(h - 1) / (yMin - yMax);

        xNull = lut.xMin() + originX;
        yNull = yMin + originY;

        xOff = 0;
        // The bottom row is the y origin, which with the negative yScale puts yMin at the bottom.
        yOff = h - 1;
    }

    /* -----------------------------------------------   PAINT */

    @Override
    public void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        Graphics2D g2d = (Graphics2D)g;

        paintPrepare(g2d, w, h);
        // The scaling is rebuilt on every paint so that resizes and zoom changes take effect
        // immediately.
        recalcScaling();
        paintGrid(g2d, w, h);

        // Our lock protects the cached curves; the lut's own lock is held only while its data is
        // drawn and is released in finally, even if drawing throws.
        synchronized (lock) {
            // Check LUTTWO read-write lock
            try {
                lut.lock();
                // The backup is drawn first so the live curves paint over it.
                if (!relativeMode) paintBackup(g2d, w, h);
                // Lazy first fetch when no event has filled the cache yet.
                if (curves == null) curves = lut.curves(relativeMode, transformedMode);
                paintCurves(g2d, w, h, curves);
            } finally {
                lut.unlock();
            }
            // These layers are drawn after the lut lock is released and sit on top of the curves.
            paintNames(g2d, w, h, curves);
            paintMarks(g2d, w, h);
            paintTweaks(g2d, w, h);
            paintOptions(g2d, w, h);
        }
    }


    private void paintPrepare(Graphics2D g2d, int w, int h) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
    }

    private void paintGrid(Graphics2D g2d, int w, int h) {
        g2d.setColor(gridColor);

        // gridX cells need gridX-1 interior lines; with the default 4 they fall at one quarter,
        // one half and three quarters of the x range.
        for (int x = 1; x < gridX; x++) {
            double posX = (lut.xMin() + x * (lut.xMax()-lut.xMin()) / (gridX));
            g2d.drawLine(
                    xPos(posX),
                    yPos(yMin),
                    xPos(posX),
                    yPos(yMax));
        }
        for (int y = 1; y < gridY; y++) {
            double posY = (yMin + y * (yMax-yMin) / (gridY));
            g2d.drawLine(
                    xPos(lut.xMin()),
                    yPos(posY),
                    xPos(lut.xMax()),
                    yPos(posY));
        }
    }

    private void paintCurves(Graphics2D g2d, int w, int h, List<LutTwoWay.CurveConfig> curves) {
        if (lut.isFileLoading()) return;
        // Needs exactly two non-empty curves; curve 0's last node and curve 1's first node bound
        // the usable area.
        if (curves.size() != 2) return;
        if (curves.get(1).nodes.isEmpty() || curves.get(0).nodes.isEmpty()) return;

        // blocked areas
        g2d.setColor(DEFAULT_COLOR_FORBIDDEN);
        // Shades x left of curve 1's first node and right of curve 0's last node; a
        // NullPointerException while reading these nodes skips the rest of this block without
        // stopping the paint.
        if (drawRangeX) {
        	try {
                double x = curves.get(1).getFirstNode().x;
                if (x > lut.xMin()) {
                	g2d.fillRect(0, 0, xPos(x), h-1);
                }
                x = curves.get(0).getLastNode().x;
                if (x < lut.xMax()) {
                	g2d.fillRect(xPos(x), 0, w-1, h-1);
                }
        	} catch (NullPointerException npe) {
        		// ignored
        	}
        }
        // Shades y below curve 1's first node and above curve 0's last node; remember that pixel
        // rows grow downward.
        if (drawRangeY) {
        	try {
                double y = curves.get(1).getFirstNode().y;
                if (y > yMin) {
                	g2d.fillRect(0, yPos(y), w-1, h-1);
                }
                y = curves.get(0).getLastNode().y;
                if (y < yMax) {
                	g2d.fillRect(0, 0, w-1, yPos(y));
                }
        	} catch (NullPointerException npe) {
        		// ignored
        	}
        }

        // The selected node is matched below by equal coordinates, not by identity.
        NodeTwoWay selNode = lut.getSelectedNode(lut.getSelectedCurve());

        // DRAW curves
        for (int i = 0; i < 2; i++) {
            LutTwoWay.CurveConfig c = curves.get(i);
            // The other curve, used to extrapolate end points for this one.
            LutTwoWay.CurveConfig o = curves.get(i == 1 ? 0 : 1);

            if (relativeMode) {
                NodeTwoWay min = lut.extrapolateMin(o, c);
                NodeTwoWay max = lut.extrapolateMax(o, c);

                int addMin = (min == null) ? 0 : 1;
                int addMax = (max == null) ? 0 : 1;
                // Extra end points shift the node indices. Example: 3 nodes with both ends present
                // give 5 points, with the nodes at indices 1 to 3.
                int nodes = c.nodes.size() + addMin + addMax;

                int[] xInt = new int[nodes];
                int[] yInt = new int[nodes];
                if (min != null) {
                    xInt[0] = xPos(min.x);
                    yInt[0] = yPos(min.y);
                }
                for (int n = 0; n < c.nodes.size(); n++) {
                    xInt[n + addMin] = xPos(c.nodes.get(n).x);
                    yInt[n + addMin] = yPos(c.nodes.get(n).y);
                }
                if (max != null) {
                    xInt[nodes-1] = xPos(max.x);
                    yInt[nodes-1] = yPos(max.y);
                }

                g2d.setColor(getCurveColor(i));
                g2d.drawPolyline(xInt, yInt, nodes);
            } else {
            	// Absolute mode samples the lut value at 64 x positions between the outer end
            	// nodes. The end x values are cast to int and the step uses integer division; for
            	// example from 0 to 126 the samples fall at 0, 2, 4 ... 126.
            	int samples = 64;
                int xMin = (int) curves.get(1).getFirstNode().x;
                int xMax = (int) curves.get(0).getLastNode().x;

                int[] xInt = new int[samples];
                int[] yInt = new int[samples];
                for (int idx = 0; idx < samples; idx++) {
                    double x = xMin + idx*(xMax-xMin)/(samples-1);
                    double y = lut.getValue(i, x);
                    xInt[idx] = xPos(x);
                    yInt[idx] = yPos(y);
                }
                g2d.setColor(getCurveColor(i));
                g2d.drawPolyline(xInt, yInt, samples);
            }

            // nodes for curve
            if (nodesVisible) {
                // Markers are drawn for the base nodes, not the drawn node list, as 6x6 squares
                // centred on each point.
                for (NodeTwoWay n : c.base) {
                    if (selNode != null && selNode.x == n.x && selNode.y == n.y) g2d.setColor(highlight);
                    else g2d.setColor(getCurveColor(i));

                    int x = xPos(n.x);
                    int y = yPos(n.y);
                    g2d.drawRect(x - 3, y - 3, 6, 6);
                }
            }
        }

        // The end-point crosses and their connecting line appear only in absolute mode.
        if (relativeMode) return;

        g2d.setColor(Color.red);
        if (lut.getEpW() != null) drawNodeCross(g2d, lut.getEpW());
        if (lut.getEpT() != null) drawNodeCross(g2d, lut.getEpT());

        if (lut.getEpW() != null && lut.getEpT() != null) {
            g2d.drawLine(xPos(lut.getEpW().x), yPos(lut.getEpW().y), xPos(lut.getEpT().x), yPos(lut.getEpT().y));
        }
    }

    private void paintBackup(Graphics2D g2d, int w, int h) {
        if (lut.isFileLoading()) return;
        // Draws only when the backup is valid, visible and has two non-empty curves, in a darker
        // shade of each curve's colour.
        if (lut.isBackupValid() && lut.isBackupVisible() && lut.backup().size() == 2 &&
                !(lut.backup().get(1).nodes.isEmpty()
                        || lut.backup().get(0).nodes.isEmpty())) {
            for (int i = 0; i < 2; i++) {
                LutTwoWay.CurveConfig c = lut.backup().get(i);
                LutTwoWay.CurveConfig o = lut.backup().get(i == 1 ? 0 : 1);

                NodeTwoWay min = lut.extrapolateMin(o, c);
                NodeTwoWay max = lut.extrapolateMax(o, c);

                int addMin = (min == null) ? 0 : 1;
                int addMax = (max == null) ? 0 : 1;
                int nodes = c.nodes.size() + addMin + addMax;
                int[] xInt = new int[nodes];
                int[] yInt = new int[nodes];
                if (min != null) {
                    xInt[0] = xPos(min.x);
                    yInt[0] = yPos(min.y);
                }
                for (int n = 0; n < c.nodes.size(); n++) {
                    xInt[n + addMin] = xPos(c.nodes.get(n).x);
                    yInt[n + addMin] = yPos(c.nodes.get(n).y);
                }
                if (max != null) {
                    xInt[nodes-1] = xPos(max.x);
                    yInt[nodes-1] = yPos(max.y);
                }

                g2d.setColor(getCurveColor(i).darker());
                g2d.drawPolyline(xInt, yInt, nodes);
            }
        }
    }

    private void paintNames(Graphics2D g2d, int w, int h, List<LutTwoWay.CurveConfig> curves) {
        int px = 2;
        int py = 2;
        // Labels run left to right from the top-left corner, each advancing by its text width plus
        // 2 pixels.
        for (LutTwoWay.CurveConfig c : curves) {
            String n = getCurveName(curves.indexOf(c));
            if (n != null) {
                g2d.setColor(getCurveColor(curves.indexOf(c)));
                int sh = g2d.getFontMetrics().getAscent();
                int sw = g2d.getFontMetrics().stringWidth(n);
                g2d.drawString(n, px, py + sh);
                px += sw + 2;
            }
        }
    }

    private void paintMarks(Graphics2D g2d, int w, int h) {
        g2d.setColor(markColor);
        // Each mark is a full-height or full-width line at the lut's mark value under the current
        // zoom.
        if (markXVisible) g2d.drawLine(xPos(lut.getMarkX()), 0, xPos(lut.getMarkX()), h - 1);
        if (markYVisible) g2d.drawLine(0, yPos(lut.getMarkY()), w - 1, yPos(lut.getMarkY()));
    }

    private void paintTweaks(Graphics2D g2d, int w, int h) {
        if (lut.isTweakVisible()) {
            // cross in the color of the curve direction, labelled below
            paintTweak(lut.getTweakPointA(), "A", g2d, w, h);
            paintTweak(lut.getTweakPointB(), "B", g2d, w, h);
        }
    }

    private void paintTweak(LensMatchTweakPoint p, String label, Graphics2D g2d, int w, int h) {
        if (p != null && p.isDefined()) {
            // Forward tweak points take curve 0's colour, the others curve 1's.
            g2d.setColor(p.isForward() ? getCurveColor(0) : getCurveColor(1));
            drawNodeCross(g2d, new NodeTwoWay(p.getX(), p.getY()));
            // The label sits 3 pixels right of and 10 pixels below the cross centre.
            g2d.drawString(label, xPos(p.getX())+3, yPos(p.getY())+10);
        }
    }

    private void paintOptions(Graphics2D g2d, int w, int h) {
        if (optionsVisible) {
            // Options stack down from pixel (5,20) with a 2-pixel gap, framed by a white box as
            // wide as the widest option plus a 3-pixel margin on each side.
            int yMin = 20;
            int xMin = 5;
            int xMax = 0;

            int x = xMin;
            int y = yMin;

            int margin = 3;
            g2d.setColor(Color.white);

            for (AbstractGraphOption option : lut.options()) {
                option.paint(g2d, x, y);
                y += option.getHeight()+2;

                int width = option.getWidth();
                if (width > xMax) xMax = width;
            }
            // The height includes the gap after the last option.
            g2d.drawRect(xMin-margin, yMin-margin,
                    xMax + 2*margin,
                    y - yMin + 2*margin);
        }
    }

    private void drawNodeCross(Graphics2D g2d, NodeTwoWay n) {
        int x = xPos(n.x);
        int y = yPos(n.y);
        g2d.drawLine(x - 3, y, x + 3, y);
        g2d.drawLine(x, y - 3, x, y + 3);
    }


    /**
     * Get and set configuration
     */

    public void setYRange(double yMin, double yMax) {
        // Takes effect at the next paint through recalcScaling, which also clamps originY to the
        // new range.
        this.yMin = yMin;
        this.yMax = yMax;
        System.out.println("yRange: "+yMin+" - "+yMax);
    }

    public double yMin() {
        return yMin;
    }

    public double yMax() {
        return yMax;
    }

    public boolean isDrawRangeX() {
        return drawRangeX;
    }

    public void setDrawRangeX(boolean drawRangeX) {
        // This setter and the other flag setters below do not repaint; a change appears at the
        // next paint.
        if (this.drawRangeX == drawRangeX) return;
        this.drawRangeX = drawRangeX;
    }

    public boolean isDrawRangeY() {
        return drawRangeY;
    }

    public void setDrawRangeY(boolean drawRangeY) {
        if (this.drawRangeY == drawRangeY) return;
        this.drawRangeY = drawRangeY;
    }

    public boolean isNodesVisible() {
        return nodesVisible;
    }

    public void setNodesVisible(boolean nodesVisible) {
        if (this.nodesVisible == nodesVisible) return;
        this.nodesVisible = nodesVisible;
    }

    public boolean isMarkXVisible() {
        return markXVisible;
    }

    public void setMarkXVisible(boolean markXVisible) {
        if (this.markXVisible == markXVisible) return;
        this.markXVisible = markXVisible;
    }

    public boolean isMarkYVisible() {
        return markYVisible;
    }

    public void setMarkYVisible(boolean markYVisible) {
        if (this.markYVisible == markYVisible) return;
        this.markYVisible = markYVisible;
    }

    public boolean isOptionsVisible() {
        return optionsVisible;
    }

    public void setOptionsVisible(boolean optionsVisible) {
        this.optionsVisible = optionsVisible;
    }

    public boolean isZoomSupport() {
        return zoomSupport;
    }

    public void setZoomSupport(boolean zoomSupport) {
        if (this.zoomSupport == zoomSupport) return;
        this.zoomSupport = zoomSupport;
    }

    public int getGridX() {
        return gridX;
    }

    public void setGridX(int gridX) {
        // Values of zero or less are ignored, which keeps the grid division away from zero.
        if (gridX > 0) this.gridX = gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public void setGridY(int gridY) {
        if (gridY > 0) this.gridY = gridY;
    }

    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public Color getHighlight() {
        return highlight;
    }

	public Color getCurveColor(int index) {
		// An index the lut rejects gets white instead of an array lookup.
		if  (lut.isValidIndex(index)) {
			return colorManual[index];
		}
		return Color.WHITE;
	}

	public String getCurveName(int index) {
		if (lut.isValidIndex(index)) {
			return nameManual[index];
		}
		return "";
	}

    public void setHighlight(Color highlight) {
        this.highlight = highlight;
    }

    public void setMarkColor(Color markColor) {
        this.markColor = markColor;
        repaint();
    }

	public void setCurveColor(int index, Color curveColor) {
		if (lut.isValidIndex(index)) {
			colorManual[index] = curveColor;
			repaint();
		}
	}

	public void setCurveName(int index, String name) {
		if (lut.isValidIndex(index)) {
			nameManual[index] = name;
			repaint();
		}
	}


    public void setTransformedMode(boolean transformedMode) {
        if (this.transformedMode == transformedMode) return;
        this.transformedMode = transformedMode;
        // Fetched with the new mode so the next paint draws the transformed or plain curves.
        curves = lut.curves(relativeMode, transformedMode);
    }

    public boolean getTransformedMode() {
        return transformedMode;
    }

    /**
     * Clear graph functionality, Zoom support
     */

    private void resetZoom() {
        // Returns to the full, unzoomed view; it does not repaint, so the change shows at the next
        // paint.
        zoomPosition = 0;
        originX = 0;
        originY = 0;
    }

    @Override
    public void quit() {
        System.out.println("Quitting " + this.getClass().getCanonicalName());
        // Removes the same three listeners that initialize added, so the lut no longer calls back
        // into this component.
        lut.removeRailChangeListener(lutRailListener);
        lut.removeValueChangeListener(this);
        lut.removeLoadChangeListener(lutLoadListener);
    }
}
