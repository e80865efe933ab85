/*
 * Swing component that plots the curves of a Lut3dRig and lets developer mode toggle on-canvas
 * display options. The constructor registers three listeners on the rig, which quit removes again;
 * rail, load and value events all end in a repaint. Each paint clears the area, draws the grid,
 * then the loaded reference curves, then the 256-point spline curves with their node boxes, and
 * finally the marker line. The scale and offset fields are shared state between paintComponent,
 * calcYScale and xPos/yPos: the x mapping is set once per paint, the y mapping is reset per curve,
 * so calcYScale must run before any yPos call for a curve.
 */
package tsx.luts;

import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.GlobalSettings;

import tsx.gui.components.ScaleDefinition;
import tsx.utility.AbstractGraphOption;
import tsx.utility.BooleanGraphOption;

public class LutEditorGraph2
        extends JComponent
        implements Shutdown, ChangeListener {

    private static final Color DEFAULT_COLOR_BG = Color.BLACK;
    private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
    private static final Color DEFAULT_COLOR_MARKER = Color.RED;
    private static final Color DEFAULT_COLOR_GRID = Color.GRAY;
    private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
    /**
     * Palette applied by setDefaultColors; curves beyond its 19 entries wrap around, so curve 19
     * gets the same colour as curve 0.
     */
    private static final Color[] defaultColors = new Color[]{
        new Color(0x88C6FF), new Color(0xFFFFFF), new Color(0x56FFEB),
        new Color(0xFFF314), new Color(0xFF70F7), new Color(0xFF0000),
        new Color(0xB2FFC5), new Color(0xF3C2FF), new Color(0xC1BBA4),
        new Color(0x3071D5), new Color(0xC20084), new Color(0xFF6A00),
        new Color(0x007F46), new Color(0xC49256), new Color(0x00FF00),
        new Color(0xFFF3A3), new Color(0xFFAA8E), new Color(0x4C9999),
        new Color(0xB2E1FF)};
    private ScaleDefinition[] scales = null;
    private Color markColor;
    private Color highlight;
    private Color gridColor;
    private boolean splineVisible;
    private boolean markerVisible;
    private int gridX = 4; //X grid lines
    private int gridY = 4; //Y grid
    /**
     * Mapping state for xPos and yPos, where pixel = (value - null) * scale + off; it is only
     * valid after paintComponent or calcYScale has set it.
     */
    private double xScale;
    private double yScale;
    private double xNull;
    private double yNull;
    private int xOff;
    private int yOff;
    /**
     * Held in fields so that quit can remove exactly the instances that initialize added.
     */
    private final ChangeListener lutRailListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            updateRailChange();
        }
    };
    private final ChangeListener lutLoadListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent ce) {
            updateAfterFileLoad();
        }
    };
    private final Lut3dRig lut;
    private final Object lock = new Object();
    private final LinkedList<AbstractGraphOption> options;
    private boolean drawZoom = true;
    private boolean drawVals = true;
    /**
     * Fixed at construction from developer mode; when false, options stays null, so findOption and
     * drawOptions may only run while this is true.
     */
    private final boolean showOptions;

    public LutEditorGraph2(Lut3dRig lut) {
        this.showOptions = GlobalSettings.isDeveloperMode();
        this.lut = lut;
        // Options are filled before any paint can happen, because drawOptions reads them by index.
        if(this.showOptions) {
            this.options = new LinkedList<AbstractGraphOption>();
            fillOptions();
            addMouseSupport();
        } else {
            this.options = null;
        }
        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_HIGHLIGHT, DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID, true, true);
    }

    /**
     * Registers this component as the rig's value listener and the two inner listeners for rail
     * and load events, then stores the colours and visibility flags.
     */
    private void initialize(Color back, Color fore, Color highlight, Color mark, Color grid, boolean splineVisible, boolean markerVisible) {
        this.lut.addRailChangeListener(this.lutRailListener);
        this.lut.addValueChangeListener(this);
        this.lut.addLoadChangeListener(this.lutLoadListener);

        setBackground(back);
        setForeground(fore);
        this.markColor = mark;
        this.gridColor = grid;
        this.highlight = highlight;

        this.splineVisible = splineVisible;
        this.markerVisible = markerVisible;
    }

    /**
     * Only ValueChange sources with a non-null who trigger a repaint; any other event source is
     * ignored. A who of "initcolors", in any letter case, first resets every curve colour from the
     * default palette.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if(e.getSource()==null) return;

        if(e.getSource() instanceof ValueChange) {
            ValueChange vc = (ValueChange)e.getSource();
            if(vc.who==null) return;
            if(vc.who.equalsIgnoreCase("initcolors")) setDefaultColors();
            repaint();}
    }

    private void updateRailChange() {
        repaint();
    }

    private void updateAfterFileLoad() {
        repaint();
    }

    /**
     * Any click repaints, whether or not it hit an option; a hit forwards the click coordinates to
     * that option.
     */
    private void addMouseSupport() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int x = e.getX();
                int y = e.getY();
                AbstractGraphOption o = findOption(x, y);
                if(o!=null) {
                    o.click(x, y);
                }
                repaint();
            }
        });
    }

    /**
     * Order matters: drawOptions paints index 0 as the zoom option and index 1 as the values
     * option.
     */
    private void fillOptions() {
        this.options.add(new BooleanGraphOption(this, "DrawZoom", "Drawing Zoom", "Draw Zoom"));
        this.options.add(new BooleanGraphOption(this, "DrawValues", "Drawing Values", "Draw Values"));
    }

    /**
     * Hit test on a half-open rectangle (right and bottom edges excluded); the first matching
     * option in list order wins, and null means no hit.
     */
    public AbstractGraphOption findOption(int x, int y) {
        for(AbstractGraphOption o : this.options) {
            if(x>=o.getX()&&x<o.getX()+o.getWidth()&&
               y>=o.getY()&&y<o.getY()+o.getHeight()) return o;
        }
        return null;
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        drawGrid(g2d, w, h);
        // Options are drawn right after the grid, so the curves and the marker are painted over
        // them.
        if(this.showOptions) drawOptions(g2d, w, h);

        // Maps xMin to pixel 0 and xMax to pixel w-1; for example w=401 with an x range of 0..100
        // gives 4 pixels per unit, so x=25 lands on pixel 100.
        this.xScale = (w-1)/(this.lut.xMax()-this.lut.xMin());
        this.xNull = this.lut.xMin();
        this.xOff = 0;
        
        // Loaded curves go first so that the spline curves and node boxes appear on top of them.
        drawLoadedCurves(g2d, w, h);
        drawCurves(g2d, w, h);
        
        drawMarks(g2d, w, h);
    }

    /**
     * Fills the whole component with the background, which erases the previous frame, then draws
     * gridX+1 vertical and gridY+1 horizontal lines.
     */
    private void drawGrid(Graphics2D g2d, int w, int h) {
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        int x, y;

        //DRAW THE GRID

        g2d.setColor(this.gridColor);
        for(x = 0; x<=this.gridX; x++) {
            // Integer arithmetic spaces the lines evenly and includes both edges: w=401 and
            // gridX=4 give x = 0, 100, 200, 300, 400.
            int posX = x*(w-1)/this.gridX;
            g2d.drawLine(posX, 0, posX, h-1);
        }
        for(y = 0; y<=this.gridY; y++) {
            int posY = y*(h-1)/this.gridY;
            g2d.drawLine(0, posY, w-1, posY);
        }
    }

    private void drawCurves(Graphics2D g2d, int w, int h) {
        //DRAW THE CURVES
        if(this.splineVisible) {
            // Assumes each curve's splineCurve and the rig's xPos array hold at least 256 entries.
            int yInt[] = new int[256];
            int xInt[] = new int[256];
            for(int curve = 0; curve<this.lut.getNumCurves(); curve++) {
                Integer[] splinePoints = this.lut.getCurve(curve).splineCurve;
                calcYScale(curve, h, this.lut.getCurve(curve).drawMin, this.lut.getCurve(curve).drawMax);
                for(int i = 0; i<256; i++) {
                    xInt[i] = xPos(this.lut.xPos()[i]);
                    yInt[i] = yPos(splinePoints[i]);
                }
                g2d.setColor(this.lut.getCurve(curve).color);
                g2d.drawPolyline(xInt, yInt, 256);
            }

            // Draw a rectangle for each node
            for(int curve = 0; curve<this.lut.getNumCurves(); curve++) {

                calcYScale(curve, h, this.lut.getCurve(curve).drawMin, this.lut.getCurve(curve).drawMax);
                for(NodeTrackFlat n : this.lut.getNodes()) {
                    // The selected node is drawn in the highlight colour; otherwise the box uses
                    // the full curve colour if that node was edited on this curve, and a dimmed
                    // version if not.
                    if(n==this.lut.getSelectedNode()) {
                        g2d.setColor(this.highlight);
                    } else if(n.edited.get(curve)) {
                        g2d.setColor(this.lut.getCurve(curve).color);
                    } else {
                        g2d.setColor(desaturate(this.lut.getCurve(curve).color));
                    }

                    int x = xPos(n.x);
                    int y = yPos(n.y.get(curve));
                    g2d.drawRect(x-3, y-3, 6, 6);
                    if(this.showOptions&&drawVals) {
                        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
                        String val = String.valueOf((int)Math.round(n.y.get(curve)));
                        Rectangle2D sb = g2d.getFontMetrics().getStringBounds(val, g2d);
                        int sw2 = (int)Math.ceil(sb.getWidth()/2D);
                        // Centres the label on the node but clamps it inside the component: with
                        // x=2 and a half-width of 5, the label starts at 0.
                        if(x-sw2<0) x = 0;
                        else if(x+sw2>w) x = w-(int)sb.getWidth();
                        else x-=sw2;

                        int sh = (int)Math.ceil(sb.getHeight());
                        // The label normally sits 4 pixels above the node; if that would reach the
                        // top edge, it is moved one text height down instead.
                        if(y-sh<=0) y+=sh;
                        else y-=4;

                        g2d.drawString(val, x, y);
                    }
                }
            }
        }
    }

    /**
     * Curves without loaded data are skipped; the rest are spread evenly over the full width,
     * independent of the rig's x range. For example w=400 and 1024 samples give 0.390625 pixels
     * per sample, so sample 1023 lands on pixel 399.
     */
    private void drawLoadedCurves(Graphics2D g2d, int w, int h) {
        for(int curve = 0; curve<this.lut.getNumCurves(); curve++) {
            Integer[] loaded = this.lut.getCurve(curve).loadedCurve;
            if(loaded==null) continue;
            int[] x = new int[loaded.length];
            int[] y = new int[loaded.length];
            calcYScale(curve, h, this.lut.getCurve(curve).drawMin, this.lut.getCurve(curve).drawMax);
            double multX = (double)w/loaded.length;
            for(int i = 0; i<loaded.length; i++) {
                x[i] = (int)(i*multX);
                y[i] = yPos(loaded[i]);
            }
            g2d.setColor(desaturate(this.lut.getCurve(curve).color));
            g2d.drawPolyline(x, y, loaded.length);
        }
    }

    private void drawOptions(Graphics2D g2d, int w, int h) {
        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
        // These strings are only measured, to size the frame around the two options; the options
        // paint their own text.
        String vals = drawVals ? "Drawing Values " : "Draw values";
        String zoom = drawZoom ? "Drawing Zoom" : "Draw zoom";
        Rectangle2D
                sz = g2d.getFontMetrics().getStringBounds(zoom, g2d),
                sv = g2d.getFontMetrics().getStringBounds(vals, g2d);
        if(drawZoom) {
            g2d.setColor(this.highlight);
        } else {
            g2d.setColor(desaturate(this.highlight));
        }
        options.get(0).paint(g2d, 2, 2);
        if(drawVals) {
            g2d.setColor(this.highlight);
        } else {
            g2d.setColor(desaturate(this.highlight));
        }
        options.get(1).paint(g2d, 2, 2+(int)sz.getHeight());
        g2d.setColor(this.highlight);
        // The frame is as wide as the longer of the two labels plus 2, and two text lines plus 2
        // high.
        g2d.drawRect(1, 2, 2+(sz.getWidth()>=sv.getWidth() ? (int)sz.getWidth() : (int)sv.getWidth()), (int)sz.getHeight()*2+2);
    }

    private void drawMarks(Graphics2D g2d, int w, int h) {
        //DRAW THE MARKERS
        if(this.markerVisible) {
            // Vertical marker line at the rig's mark position, using the x mapping set in
            // paintComponent.
            int x = xPos(this.lut.getMarkX());
            g2d.setColor(this.markColor);
            g2d.drawLine(x, 0, x, h-1);

            if(this.showOptions&&drawZoom) {
                g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
                String val = String.valueOf((int)Math.round(this.lut.getMarkX()));
                Rectangle2D sr = g2d.getFontMetrics().getStringBounds(val, g2d);
                int sw = (int)Math.ceil(sr.getWidth())+2;
                // The value label is placed 2 pixels right of the line, unless it would overrun
                // the right edge: w=400, label width 30 and x=380 give 410 >= 400, so x becomes
                // 370.
                if(x+sw>=w) x = w-sw;
                else x+=2;
                g2d.drawString(val, x, (int)Math.ceil(h-sr.getHeight()));
            }
        }
    }

    /**
     * Draws subdivisions+1 labels from vMin to vMax at vertical positions between the fractions
     * rMin and rMax of the height; with 0 subdivisions nothing is drawn.
     */
    protected void drawScale(Graphics2D g2d, ScaleDefinition scale) {
        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
        g2d.setColor(scale.color);
        double val, vpos, fheight = g2d.getFontMetrics().getHeight(), gheight = getHeight(), start = scale.rMin*(gheight-1), stop = scale.rMax*(gheight-1);
        if(scale.subdivisions>0) {
            for(int i = 0; i<=scale.subdivisions; i++) {
                // Linear interpolation: with 2 subdivisions and a range of 0..100, the labels are
                // 0, 50 and 100.
                val = (i*scale.vMax+(scale.subdivisions-i)*scale.vMin)/scale.subdivisions;
                // vMin lands at start and vMax at stop; the position is then shifted down by half
                // a font height and clamped to [fontHeight+1, height-1] so the text stays visible.
                vpos = ((val-scale.vMin)*stop+(scale.vMax-val)*start)/(scale.vMax-scale.vMin);
                vpos+=g2d.getFontMetrics().getHeight()/2;
                if(vpos>gheight-1) {
                    vpos = gheight-1;
                }
                if(vpos<fheight+1) {
                    vpos = fheight+1;
                }
                g2d.drawString(Integer.toString((int)val), 2, (int)vpos);
            }
        }
    }

    /**
     * Halves saturation and brightness in HSB space; pure red (255,0,0) becomes (128,64,64).
     */
    private static Color desaturate(Color c) {
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        hsb[1]*=0.5;
        hsb[2]*=0.5;
        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * The cast truncates toward zero after scaling.
     */
    private int xPos(double x) {
        return (int)((x-this.xNull)*this.xScale)+this.xOff;
    }

    private int yPos(double y) {
        return (int)((y-this.yNull)*this.yScale)+this.yOff;
    }

    /**
     * drawMin and drawMax are fractions of the height; for h=201, a draw range of 0..1 and values
     * 0..255, yScale is -200/255, so 255 maps to pixel 0 and 0 maps to pixel 200.
     */
    private void calcYScale(int index, int h, double min, double max) {
        // valMax maps to the top of the drawing range, the y axis points downwards
        this.yScale = (max-min)*(1-h)/(this.lut.getCurve(index).valMax-this.lut.getCurve(index).valMin);
        this.yNull = this.lut.getCurve(index).valMax;
        // valMax maps to pixel (h-1)*drawMin and valMin to pixel (h-1)*drawMax.
        this.yOff = (int)((h-1)*min);
    }

    public void setScales(ScaleDefinition[] scales) {
        this.scales = scales;
    }

    public int getGridX() {
        return gridX;
    }

    /**
     * Values of zero or less are ignored, which keeps drawGrid from dividing by zero; the change
     * shows on the next repaint.
     */
    public void setGridX(int gridX) {
        if(gridX>0) this.gridX = gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public void setGridY(int gridY) {
        if(gridY>0) this.gridY = gridY;
    }

    /**
     * Invalid indices or ranges outside 0 <= min < max <= 1 are silently ignored; the range is
     * stored on the rig's curve object, not in this component.
     */
    public void setDrawingRange(int index, double yFractionMin, double yFractionMax) {
        if(!this.lut.isValidCurveIndex(index)) return;
        if(!((yFractionMin>=0)&&(yFractionMax<=1)&&(yFractionMin<yFractionMax))) return;
        this.lut.getCurve(index).drawMin = yFractionMin;
        this.lut.getCurve(index).drawMax = yFractionMax;
        repaint();
    }

    public Color getHighlight() {
        return highlight;
    }

    /**
     * Returns white for an out-of-range index instead of throwing.
     */
    public Color getCurveColor(int index) {
        if(index>=0&&index<this.lut.curves().size()) return this.lut.getCurve(index).color;
        return Color.WHITE;
    }

    public Color getGridColor() {
        return gridColor;
    }

    public Color getMarkColor() {
        return markColor;
    }

    /**
     * Unlike setMarkColor, this setter does not repaint; the new colour shows on the next paint.
     */
    public void setGridColor(Color value) {
        this.gridColor = value;
    }

    public void setHighlight(Color value) {
        this.highlight = value;
    }

    public void setMarkColor(Color value) {
        this.markColor = value;
        repaint();
    }

    /**
     * Out-of-range indices are ignored; the colour is written to the rig's curve, so anything else
     * reading that curve sees it as well.
     */
    public void setCurveColor(Color value, int index) {
        if(index<0||index>=this.lut.curves().size()) return;
        this.lut.getCurve(index).color = value;
        repaint();
    }

    private void setDefaultColors() {
        // Example: curve 20 takes palette entry 20 % 19 = 1.
        for(int c = 0; c<this.lut.getNumCurves(); c++) this.lut.getCurve(c).color = defaultColors[c%defaultColors.length];
    }

    public boolean isSplineVisible() {
        return splineVisible;
    }

    public void setSplineVisible(boolean splineVisible) {
        this.splineVisible = splineVisible;
        repaint();
    }

    public boolean isMarkerVisible() {
        return markerVisible;
    }

    public void setMarkerVisible(boolean markerVisible) {
        this.markerVisible = markerVisible;
        repaint();
    }

    /**
     * No repaint here; the flag only affects drawing while developer mode is active.
     */
    public void setDrawZoom(boolean draw) {
        this.drawZoom = draw;
    }

    public boolean isDrawZoom() {
        return drawZoom;
    }

    public void setDrawValues(boolean draw) {
        this.drawVals = draw;
    }

    public boolean isDrawValues() {
        return this.drawVals;
    }

    /**
     * Removes the same three listeners that initialize registered, so the rig stops repainting
     * this component.
     */
    public void quit() {
        System.out.println("Quitting "+this.getClass().getCanonicalName());
        this.lut.removeRailChangeListener(this.lutRailListener);
        this.lut.removeValueChangeListener(this);
        this.lut.removeLoadChangeListener(this.lutLoadListener);
    }
}
