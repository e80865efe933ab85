package tsx.gui.components;

import com.j3d.math.LutInterpolator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

/**
 * Paints a curve that symbolizes the LUT.
 * It is possible to add node points to this curve. 
 * Between these nodes a spline function calculates the curve value
 * for each x coordinate. Whether the curve is monotonically increasing
 * is checked after changes to the nodes.
 */
public class CustomLensLutEditorGraph extends JComponent {
 
    private static final int SPLINE_ORDER = 1;
    private static final int SPLINE_SAMPLES = 256;
    private static final Color DEFAULT_COLOR_BG =        Color.BLACK;
    private static final Color DEFAULT_COLOR_FG =        Color.LIGHT_GRAY;
    private static final Color DEFAULT_COLOR_MARKER =    Color.RED;
    private static final Color DEFAULT_COLOR_GRID =      Color.GRAY;
    private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
    private static final Color DEFAULT_COLOR_FORBIDDEN = new Color(255,  95,  95,  33); // red
    private static final Color DEFAULT_COLOR_INFINITY =  new Color(  0, 153, 255);      // blue
    public static final String PROPCHANGE_SNAP = "snap";
    
    public static final String UNORDERED_MESH_ERROR = "unorderedMeshError";
    public static final String NOT_MONOTONICALLY_INCREASING = "notmonotonically increasing";
    /** Minimum x value */
    private double xMin = 0;
    /** Maximum x value */
    private double xMax = 65535;
    /** Minimum y value */
    private double yMin = 0;
    /** Maximum y value */
    private double yMax = 65535;
    /** Distance from zero line (=0) to left side of graph (=0) */
    private double yLeft = 0;
    /** Distance from xmax line (=yMax) to right side of graph (=65535) */
    private double yRight = 65535;
    private Color markColor;
    private Color highlight;
    private Color gridColor;
    /**default grid distance to x axis*/
    private int gridX = 4;
    /**default grid distance to y axis*/
    private int gridY = 4;
    
    private double markX = 0;
    private double markY = 0;
    private CurveConfig curve = new CurveConfig();
    private ReentrantLock curvesLock = new ReentrantLock(true);
    private boolean isFileLoading = false;
    private boolean curveIsValid = true;
    private boolean showLogarithmic = false;
    private ScaleDefinition[] scales = null;
    private boolean inverted = false;
    
    public CustomLensLutEditorGraph() {
        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_HIGHLIGHT, DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID);
        repaint();
    }
    /**
     * Returns the sampled x value for the y value of the spline function at index
     */
    private double calcSampleX(double xMin, double xMax, int index, int samples) {
        // Spreads samples evenly with both ends included. Example: the range 0..65535 with 256
        // samples gives a step of 257, so index 255 lands at 65535. It needs samples > 1, because
        // samples == 1 divides by zero.
        return xMin + index * (xMax - xMin) / (samples - 1);
    }

    /**
     * Sets the scale definitions and repaints the scale area.
     */
    public void setScales(ScaleDefinition[] scales) {
        this.scales = scales;
        // Only the left 50-pixel strip is repainted, which is where the scale labels are drawn.
        repaint(0,0,50,this.getHeight());
    }

    /**
     * Set the range of X values
     * @param xMin Minimum
     * @param xMax Maximum
     */
    public void setXRange(double xMin, double xMax) {
        if (xMin < xMax) {
            this.xMin = xMin;
            this.xMax = xMax;
            repaint();
        }
    }
    
    /**
     * Set the range of Y values
     * @param yMin Minimum
     * @param yMax Maximum
     */
    public void setYRange(double yMin, double yMax) {
        if (yMin < yMax) {
            this.yMin = yMin;
            this.yMax = yMax;
            repaint();
        }
    }
    
    /**
     * Creates start and end node.
     */
    public void setDefaultNodes() {
        this.curve.nodes.clear();
        this.curve.createDefaultNodes();
        this.curve.loadedCurve = null;
        // Selects the new start node and moves the marker onto it, so getSelectedNode does not
        // drop the selection straight away.
        this.curve.setSelectedNode(true, this.curve.nodes.getFirst().x);
        this.markX = this.curve.selectedNode.x;
        this.markY = this.curve.selectedNode.y;
        curveIsValid = true;
        this.repaint();
    }
    
    /**
     * Removes every node element of the curve and the loaded curve.
     */
    public void removeAllNodes() {
        this.curve.nodes.clear();
        this.curve.loadedCurve = null;
        this.repaint();
    }
    
    /**
     * Returns the number of nodes (including start and end point).
     * @return
     */
    public int getNumNodes() {
        return this.curve.nodes.size();
    }
    
    /**
     * Inserts a new node to the curve.
     * If a node with this x coordinate exists, its y value is overwritten.
     * A node outside of the first and last node becomes the new start or end point.
     * @param x
     * @param y
     */
    public void addNode(double x, double y) {
        Node n = new Node(x, y);
        // Once the curve has two or more nodes, a node outside the first and last x replaces an
        // end point instead of being inserted.
        if (this.curve.nodes.size() > 1) {
            boolean endpoint0Move = curve.checkForEndpointMoving(n);
            if (endpoint0Move) {
                this.curve.setStartEndPoint(n);
            return;
            }
        } 
        this.curve.insertNode(new Node(x, y));
        if (this.curve.nodes.size() > 1)
           curveIsValid = curve.checkMonotonicallyIncreasing();

    }
    
    /**
     * Sets this node as first node (new starting point). All nodes before
     * this node get removed.
     * @param node
     */
    public void setAsStartPoint(Node node) {
        this.curve.setAsStartpoint(node);
    }
    
    /**
     * Removes all nodes after this one.
     * @param node
     */
    public void setAsEndPoint(Node node) {
        this.curve.setAsEndpoint(node);
    }
    
    /**
     * Returns true if the last node lies right of this x coordinate.
     * @return
     */
    public boolean hasNextNode(double x) {
        return this.curve.getLastNode().x > x;
    }
    /**
     * Returns true if the first node lies left of this x coordinate.
     * @param x
     * @return
     */
    public boolean hasPrevNode(double x) {
        return this.curve.getFirstNode().x < x;
    }
    
    
    
    public Node getFirstNode() {
        return this.curve.getFirstNode();
    }
    
    /**
     * Returns the next node with a greater x coordinate than x, or the last node if no such node exists.
     * @param x
     * @return
     */
    public Node getNextNode(double x) {
        for (Node n : curve.nodes) {                 
            if (n.x > x) {    
              return n;
            }
        }
        return this.curve.getLastNode();
    }
    /**
     * Returns the previous node, or first node if no such node exists.
     * @param x
     * @return
     */
    public Node getPrevNode(double x) {
        Node old = null;
        // Returns null when x is at or below the first node; the first node is returned only when
        // every node lies left of x.
        for (Node n : curve.nodes) {                 
            if (n.x >= x)
              return old;
            old = n;
        }
        return this.curve.getFirstNode();
    }

    /**
     * Returns the end point of the graph.
     * @return
     */
    public Node getLastNode() {
        return this.curve.getLastNode();
    }

    /**
     * Creates a new Node, which is not part of the nodes list.
     * @return
     */
    public Node createNewBlankNode() {
        return new Node(0,0);
    }
    
    public LinkedList<Node> getAllNodes() {
        return this.curve.getAllNodes();
    }
    
    /**
     * Set the x position of the mark
     */
    public boolean setMarkX(double x) {
        if (x >= xMin && x <= xMax) {
            this.markX = x;
            this.curve.setSelectedNode(true, markX);
            this.repaint();
        }
        return (this.curve.selectedNode != null) ? true : false;
    }

    /**
     * Set the y position of the mark
     */
    public boolean setMarkY(double y) {
        if (y >= yMin && y <= yMax) {
            this.markY = y;
            if (curve.getSelectedNode()  != null) {
                curve.getSelectedNode().y = this.markY;
                curve.calcSpline();
                this.curveIsValid = curve.checkMonotonicallyIncreasing();
            }
            this.repaint();
        }
        return (this.curve.selectedNode != null) ? true : false;
    }
    
    public void setNodeSelected(double x) {
        this.curve.selectedNode = null;
        this.curve.setSelectedNode(true, x);
    }
    
    public void clearNodeSelections() {
        this.curve.selectedNode = null;
        this.repaint();
    }
    
    /**
     * Get the x position of the marker
     */
    public double getMarkX() {
        return this.markX;
    }
    
    /**
     * Get the y position of the marker
     */
    public double getMarkY() {
        return this.markY;
    }
    
    /**
     * Calculates the spline value for the x coordinate
     * @return Spline y value for the x coordinate.
     */
    public double calcYSplineValue(double x) {
        double val = this.curve.spline.value(x);
        // In inverted mode the spline holds 1/y, and y is recovered as round(1/val); a val of zero
        // or less gives 1.0. Both branches round to whole LUT values.
        if (inverted)
            if (val > 0)
                return (int)Math.round(1.0 / val);
            else
                return 1.0;
            else
                return (int)Math.round(val);
    }
    
    /**
     * Set the maker to node. Does nothing if x or y exceed the limits.
     * @param node
     */
    public Node setMarksToNode(Node node) {
        if (node.x >= xMin && node.y >= yMin && node.x <= xMax && node.y <= yMax) {
            this.markX = node.x;
            this.markY = node.y;
            this.curve.setSelectedNode(node);
            this.repaint();
        }
        return node;
    }
    
    public void moveNodeX(double x) {
    }
    
    
    /**
     * Removes node from curve 
     * @param xy x coordinate of the node
     */
    public void removeNode(double xy) {
            this.curve.removeNode(true, xy);
            this.curveIsValid = this.curve.checkMonotonicallyIncreasing();
    }
    
    /**
     * Returns the selected Node or the first node, if there exists no 
     * selected node.
     * @return
     */
    public Node getSelectedNode() {
        if (this.curve.getSelectedNode() != null ) {
                return this.curve.getSelectedNode();
        } else
                return this.curve.getFirstNode();
    }
    
    /**
     * Is the marker on node position?
     * @return true on a node, otherwise false.
     */
    public boolean isMarkerOnNode() {
        return (this.curve.getSelectedNode() != null ) ? true : false;
    }
    
    /**
     * Is the marker on first node position?
     * @return true on first node, otherwise false.
     */
    public boolean isMarkerOnFirst() {
        return ( this.curve.getSelectedNode() != null 
                && (this.curve.getSelectedNode() == this.curve.getFirstNode() ) ) ? true : false;
    }
    
    /**
     * Is the marker on last node position?
     * @return true on last node, otherwise false. Also false if there
     * doesn't exist nodes
     */
    public boolean isMarkerOnLast() {
        return ( this.curve.getSelectedNode() != null 
                && (this.curve.getSelectedNode() == this.curve.getLastNode()) ) ? true : false;
    }

    /**
     * Get the number of vertical grid divisions
     */
    public int getGridX() {
        return gridX;
    }

    /**
     * Set the number of vertical grid divisions
     * @param gridX Number of divisions you want
     */
    public void setGridX(int gridX) {
        if (gridX > 0) 
            this.gridX = gridX;        
    }

    /**
     * Get the number of horizontal divisions
     */
    public int getGridY() {
        return gridY;
    }

    /**
     * Set the number of horizonal divisions
     * @param gridY Number of divisions you want
     */
    public void setGridY(int gridY) {
        if (gridY > 0) 
            this.gridY = gridY;        
    }

    
    
    private double xScale;
    private double yScale;
    private double xNull;
    private double yNull;
    private int xOff;
    private int yOff;
    
    
    /**
     * Calculate the x coordinate for position x
     */
    private int xPos(double x) {        
        return( (int)((x - xNull) * xScale) + xOff );
    }

    /**
     * Calculate the y coordinate for position y
     */
    private int yPos(double y) {            
        if (showLogarithmic) {
            if ((y + 1) - yNull < 1) 
                y = yNull;
            return (int) ( yOff - (yScale * Math.log10( (y + 1) - yNull ) ) );
        } else
            return (int)( (((y) - yNull) * (yScale)) + yOff );
    }

    public void showLogarithmicCurve(boolean showLog) {
            this.showLogarithmic = showLog;
            repaint();
    }
    
    private void calcYScale(int index, int h, double min, double max) {
    }
    
    /**
     * Returns a color which is less saturated than the base color.
     * @param c Base color
     * @return Less saturated color
     */
    private static Color desaturate(Color c){
         float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null); 

         // Halves saturation and brightness. For example, a full red (s=1, b=1) becomes s=0.5,
         // b=0.5.
         hsb[1] *= 0.5;
         hsb[2] *= 0.5;

         return Color.getHSBColor(hsb[0], hsb[1], hsb[2]); 
   }
    
        
    void drawScale(Graphics2D g2d, ScaleDefinition scale) {
        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
        g2d.setColor(scale.color);
        
        double fheight = g2d.getFontMetrics().getHeight();
        double gheight = getHeight();
        
        
        double start = (scale.rMin * (gheight - 1));
        double stop  = (scale.rMax * (gheight - 1));
        
        if (scale.subdivisions > 0) {
            double val;
            int i;
            double vpos;
            
            int y = scale.subdivisions;
            for (i = 0; i <= scale.subdivisions; i++) {
                val = ((i*scale.vMax + (scale.subdivisions-i)*scale.vMin))/(scale.subdivisions);
                
                vpos = (((val-scale.vMin) * stop)+((scale.vMax-val) * start));
                vpos = vpos / (scale.vMax-scale.vMin );
                vpos += g2d.getFontMetrics().getHeight()/2;
                
                // This replaces the value-based position computed above, so the labels are spaced
                // evenly from the bottom (value vMin) to the top (vMax).
                vpos = (y--*(gheight-1))/(scale.subdivisions);
                
                if (vpos > gheight-1) vpos = gheight-1;
                // Clamped so the top label is not cut off above the first text line, and the
                // bottom label stays inside the component.
                if (vpos < fheight+1) vpos = fheight+1;
                
                g2d.drawString(Integer.toString((int)val),2, (int)vpos);
            }
                
            
        }
    }
    
        
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(this.getBackground());
        g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
        g2d.setColor(this.getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        int w = this.getWidth();
        int h = this.getHeight();
        
        Stroke old = g2d.getStroke();
        
        g2d.setColor(gridColor);
        for(int i = 0; i <= gridX; i++){
           int posX = i*(w-1) / gridX;
           g2d.drawLine(posX, 0 , posX, h-1);
        }

        for(int i = 0; i <= gridY; i++){
           int posY = i*(h-1) / gridY;
           g2d.drawLine(0, posY, w-1, posY);
        }
        

        if (!isFileLoading) {
            // Scales are recomputed on every paint and shared with xPos and yPos. yScale is
            // negative in linear mode so that larger values are drawn higher.
            xScale = (w - 1) / (xMax - xMin);
            if (this.showLogarithmic) {
                double maxmin = (yMax - yMin);
                if (maxmin < 1) maxmin = 1;
                // Log mode uses yOff from the previous paint, because yOff is assigned further
                // down; the first log paint therefore uses 0.
                yScale = yOff / Math.log10(maxmin);
            }
            else
                yScale = (h - 1) / (yMin - yMax);
        
            xNull = xMin;
            yNull = yMin;
            xOff = 0;
            yOff = h - 1;

            // Draw not allowed scope for x
            g2d.setColor(DEFAULT_COLOR_FORBIDDEN);
            // Shades the x ranges outside the first and last node, where getCurve returns yMin or
            // yMax instead of the spline.
            if (this.getFirstNode().x > xMin) {
                g2d.fillRect(0, 0, xPos(this.curve.getFirstNode().x), yOff );
            }
            if (this.getLastNode().x < xMax) {
                g2d.fillRect(xPos(this.curve.getLastNode().x), 0, w-1, this.yOff);
            }
            // Draw spline
            int[] xInt = new int[SPLINE_SAMPLES];
            int[] yInt = new int[SPLINE_SAMPLES];
            // The spline is sampled only between the first and last node, with the same 256
            // samples used by the monotonicity check.
            double min = curve.nodes.getFirst().x;
            double max = curve.nodes.getLast().x;
            for (int i = 0; i < SPLINE_SAMPLES; i++) {
                double xSmp = calcSampleX(min, max, i, SPLINE_SAMPLES);
                xInt[i] = xPos(xSmp);
                yInt[i] = yPos(calcYSplineValue(xSmp));
            }
            g2d.setColor(curve.color);
            g2d.drawPolyline(xInt, yInt, SPLINE_SAMPLES);
            
            
        
            // Draw loaded curve as spline
            if (curve.loadedCurve != null) {
                // The arrays are reallocated to the length of the loaded curve.
                xInt = new int[curve.loadedCurve.length];
                yInt = new int[curve.loadedCurve.length];
                for (int i = 0; i < curve.loadedCurve.length; i++) {
                    double xSmp = calcSampleX(xMin, xMax, i, curve.loadedCurve.length);
                    xInt[i] = xPos(xSmp);
                    yInt[i] = yPos(curve.loadedCurve[i]);
                }
                g2d.setColor(new Color( 142, 208, 255));
                g2d.drawPolyline(xInt, yInt, curve.loadedCurve.length);
            }
        
            // Draw nodes
            for (Node n :  curve.nodes) {
                // A node is highlighted only while the marker x still equals its x, which matches
                // the getSelectedNode rule.
                if (n == this.curve.getSelectedNode() && markX == n.x) {
                    g2d.setColor(highlight);
                } else {
                    g2d.setColor(curve.color);
                }
                int x = xPos(n.x);
                int y = yPos(n.y);
                if (n != this.curve.getFirstNode() && n != this.curve.getLastNode()) {
                    g2d.drawRect(x-3, y-3, 6, 6);
                } else if (n == this.curve.getFirstNode()) {
                    g2d.drawLine(x, y-5, x+5, y-5);
                    g2d.drawLine(x, y-5, x, y+5);
                    g2d.drawLine(x, y+5, x+5, y+5);
                } else {
                    g2d.drawLine(x-5, y-5, x, y-5);
                    g2d.drawLine(x, y-5, x, y+5);
                    g2d.drawLine(x, y+5, x-5, y+5);
                }
            }
            // Draw limits below and above first and last node
            g2d.setColor(curve.color);
            g2d.setStroke(new BasicStroke(4));
            if (this.curve.getFirstNode().x > this.xMin) {                
                int x1 = xPos(xMin);    
                int x2 = xPos(this.curve.getFirstNode().x) - 1;    
                int y  = yPos(yMin);
                g2d.drawLine( x1, y, x2, y);
                g2d.drawLine( x1, y-3, x1, y+3 );
                g2d.drawLine( x2, y-3, x2, y+3 );
                
            }
            if (this.curve.getLastNode().x < this.xMax) {
                int x1 = xPos(xMax);
                int x2 = xPos(this.curve.getLastNode().x) + 1;
                int y  = yPos(yMax);
                g2d.drawLine( x1, y, x2, y);
                g2d.drawLine( x1, y-3, x1, y+3 );
                g2d.drawLine( x2, y-3, x2, y+3 );
            }          
            
            
            
            
           // The wide limit stroke is reset here, and the marks below reset it again for the path
           // where isFileLoading skips this block.
           g2d.setStroke(old);
        }

        
        Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10.0f, new float [] { 9.0f }, 0);
        

        // Draw vertical mark
        g2d.setColor(markColor.darker());
        g2d.setStroke(old);
        g2d.drawLine(xPos(markX), 0, xPos(markX), h - 1);
        
        // Draw horizontal mark
        g2d.setStroke(dashed);
        g2d.setColor(markColor);
        g2d.drawLine(0, yPos(markY), w-1, yPos(markY));
        
        g2d.setStroke(old);
        
    }
    
    
    public void quit() {
    }
    
    /**
     * Always returns true.
     * @return
     */
    public boolean isSet() {
       return true;
    }
    
    /**
     * Returns true if there doesn't exists any node between first and last node
     * which value creates a negative curve slope ( y value of node n > y value of pode (n+1))
     * @return
     */
    public boolean getCurveIsValid() { 
        return this.curveIsValid;
    }
    
    /**
     * Returns the color of marker which is on selected node
     * @return
     */
    public Color getHighlight() {
        return highlight;
    }
    
    /**
     * Returns the curves color
     * @return
     */
    public Color getCurveColor() {
        return curve.color;
    }
    
    /**
     * Returns the grid color
     * @return
     */
    public Color getGridColor() {
        return gridColor;
    }
    
    /**
     * Returns the mark color
     * @return
     */
    public Color getMarkColor() {
        return markColor;
    }
    
    /**
     * Set the color of the grid
     * @param gridColor New color you want
     */
    public void setGridColor(Color gridColor) {
        this.gridColor = gridColor;
    }
    
    /**
     * Set the color of highlighted nodes
     * @param highlight New color you want
     */
    public void setHighlight(Color highlight) {
        this.highlight = highlight;
    }
    
    
    /**
     * Set the color of the mark
     * @param markColor New color you want
     */
    public void setMarkColor(Color markColor) {
        this.markColor = markColor;
        repaint();
    }
   
    /**
     * Set the color of the curve
     * @param curveColor New color you want
     */
    public void setCurveColor(Color curveColor) {
        this.curve.color = curveColor;
        repaint();
    }
    
    /**
     * Get the distance from zero line (=y value 0) to the left side
     * of rectangle (=xMin)
     */
    public double getYLeft() {
        return yLeft;
    }
    
    /**
     * Set the distance from zero line (=y value 0) to the left side
     * of rectangle (=xMin)
     */
    public void setYLeft(double yLeft) {
        this.yLeft = yLeft;
    }
    
    /**
     * Get the distance from xmax line (=y value yMax) to the right 
     * side of rectangle
     */
    public double getYRight() {
        return yRight;
    }
    
    /**
     * Set the distance from xmax line (=y value yMax) to the right 
     * side of rectangle
     */
    public void setYRight(double yRight) {
        this.yRight = yRight;
    }

    /**
     * Sets the curve to the new array.
     * @param curve
     */
    public void setCurve(int[] curve) {
        this.curve.loadedCurve = curve;
        this.repaint();
    }
    
    /**
     * Returns true, if a LUT was loaded.
     * @return
     */
    public boolean hasLoadedCurve() {
        return curve.loadedCurve != null;
    }
    
    /**
     * Moves the y value of every existing node onto a spline through
     * the loaded curve.
     */
    public void snapNodesToLoadedCurve() {
        if (this.curve.loadedCurve != null && this.curve.loadedCurve.length >= 2) {
            CurveConfig lconf = new CurveConfig();
            lconf.removeAllNodesAddNoDefaults();
            int lSamples = this.curve.loadedCurve.length;
            // Both end samples are inserted first so that the interior inserts only ever fall
            // between them. The rebuilt spline then gives each node's y, rounded.
            lconf.insertNode(new Node(calcSampleX(xMin, xMax, 0, lSamples), this.curve.loadedCurve[0]));
            lconf.insertNode(new Node(calcSampleX(xMin, xMax, lSamples-1, lSamples), this.curve.loadedCurve[lSamples-1]));
            for (int i = 1; i < this.curve.loadedCurve.length-1; i++) 
                lconf.insertNode(new Node(calcSampleX(xMin, xMax, i, lSamples), this.curve.loadedCurve[i]));
            for (Node n: this.curve.nodes) {
                n.y = Math.round(lconf.spline.value(n.x));
            }
            this.curve.calcSpline();
            repaint();
            
        }
    }
    
    /**
     *  Copies the loaded curve to spline nodes.
     *  The nodes are taken from the loaded curve samples nearest to evenly spaced x positions.
     */
    public void copyLoadedCurveToActive(int numNodes) {
        if (this.curve.loadedCurve != null && this.curve.loadedCurve.length >= 2) {
            // Clear existent spline function and create start/end node with yMin ... yMax as default configuration.
            this.curve.nodes.clear();
            this.curve.createDefaultNodes();
            double firstY = this.curve.loadedCurve[0];
            double lastY = this.curve.loadedCurve[this.curve.loadedCurve.length - 1];
            Node start;
            Node end;
            // Spreading the nodes is used only when the loaded curve changes between its ends and
            // more than two nodes are requested; otherwise only the two end samples are added.
            if (firstY != lastY && numNodes != 2) {
                start = new Node(calcSampleX(xMin, xMax, 0, this.curve.loadedCurve.length), firstY);
                // The end node is the last sample before the trailing flat section of the loaded
                // curve. It is null when no sample lies below the last one; the last sample is
                // then used.
                end = getLoadedCurveEndNode();
                if (end == null)
                    end = new Node(calcSampleX(xMin, xMax, this.curve.loadedCurve.length - 1, this.curve.loadedCurve.length), lastY);
                this.addNode(start.x, start.y);
                Node tmp; 
                for (int i = 1; i < numNodes - 1; i++) {
                    tmp = findNearestNode(calcLoadedSampleX(start.x, end.x, i, numNodes));
                    this.addNode(tmp.x, tmp.y);
                }                
                this.addNode(end.x, end.y);
                // Drops nodes that were taken beyond the end node, including the default end node
                // at xMax.
                this.setAsEndPoint(end);
                
                this.curve.setSelectedNode(true, this.curve.nodes.getFirst().x);
                this.markX = this.curve.selectedNode.x;
                this.markY = this.curve.selectedNode.y;
            } else {
                this.addNode(calcSampleX(xMin, xMax, 0, this.curve.loadedCurve.length), firstY);
                // The end node is placed at the x of the last sample of the loaded curve.
                this.addNode(calcSampleX(xMin, xMax, this.curve.loadedCurve.length - 1, this.curve.loadedCurve.length), lastY);
            }
        }
    }
    
     private Node findNearestNode(double xPos) {
         Node node = null;
         double xSmp;
         double smallerX = 0;
         double greaterX = 0;
         double smallerY = 0;
         double greaterY = 0;
        for (int i = 0; i < this.curve.loadedCurve.length; i++) {
            xSmp = calcSampleX(xMin, xMax, i, this.curve.loadedCurve.length);
            if (xSmp < xPos) {
                smallerX = xSmp;
                smallerY = this.curve.loadedCurve[i];
            } else if (xSmp >= xPos) {
                greaterX = xSmp;
                greaterY = this.curve.loadedCurve[i];
            }
            // Stops at the first gap between samples that strictly contains xPos and takes the
            // closer sample, with ties going to the greater one. It returns null when xPos falls
            // exactly on a sample x.
            if (smallerX < xPos && xPos < greaterX) {
                if (xPos - smallerX < greaterX - xPos) {
                    node = new Node(smallerX, smallerY);
                } else {
                    node = new Node(greaterX, greaterY);
                }  
                break;
            }  
        }
        return node;
    }
    
    private double calcLoadedSampleX(double newMin, double newMax, int index, int samples) {
        return newMin + index * (newMax - newMin) / (samples - 1);
    }
    
    /**
     * Returns the first node from loaded curve as double
     * @return
     */
    private Node getLoadedCurveStartNode() {
        Node node = null;
        double firstY = this.curve.loadedCurve[0];
        double xSmp, y;
        double oldXSmp = calcSampleX(xMin, xMax, 0, this.curve.loadedCurve.length);
        for (int i = 0; i < this.curve.loadedCurve.length; i++) {
            xSmp = calcSampleX(xMin, xMax, i, this.curve.loadedCurve.length);
            y = this.curve.loadedCurve[i];
            if (firstY < y) {                
                node = new Node(oldXSmp, this.curve.loadedCurve[i-1]);  
                break;
            }
            oldXSmp = xSmp;
        }
        return node;
    }
     /**
     * Returns the last node from loaded curve as double
     * @return
     */
    private Node getLoadedCurveEndNode() {
        Node node = null;
        double lastY = this.curve.loadedCurve[this.curve.loadedCurve.length - 1];
        double xSmp, y;
        // Uses SPLINE_SAMPLES-1 as the starting index, so this start value is the last sample x
        // only for a 256-entry curve.
        double oldXSmp = calcSampleX(xMin, xMax, SPLINE_SAMPLES - 1, this.curve.loadedCurve.length);
        for (int i = this.curve.loadedCurve.length-1; i >= 0; i--) {
            xSmp = calcSampleX(xMin, xMax, i, this.curve.loadedCurve.length);
            y = this.curve.loadedCurve[i];
            if (lastY > y) {                
                node = new Node(oldXSmp, this.curve.loadedCurve[i+1]);  
                break;
            }
            oldXSmp = xSmp;
        }
        return node;
    }
    
    /**
     * Initialize the colors of the graph
     */
    private void initialize(Color bg, Color fg, Color highlight, Color markColor, Color gridColor) {
        this.setBackground(bg);
        this.setForeground(fg);  
        this.markColor = markColor;
        this.gridColor = gridColor;
        this.highlight = highlight;
    }
    
    /*
     * Returns the curve that is set by the user.
     */
    public int[] getCurve(int samples) {
        // Waits in 500 ms steps until loading ends and no one holds curvesLock. The check and the
        // lock are separate steps, so another thread can take the lock in between.
        while (this.isFileLoading || this.curvesLock.isLocked()) 
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
               System.err.println("InterruptedException in getCurve -> TwoWayLutEditorGraph");
        }
        
        int retcurve[] = new int[samples];
        this.curvesLock.lock();
        try {
        double xSmp, xFirst, xLast;
        for (int i = 0; i< samples; i++) {
            xSmp = calcSampleX(xMin, xMax, i, samples);
            xFirst = this.curve.nodes.getFirst().x;
            xLast = this.curve.nodes.getLast().x;
            // Samples outside the node range are clamped to yMin and yMax, so the exported LUT is
            // flat beyond the end points.
            if (xSmp < xFirst) 
                retcurve[i] = (int)yMin;
            else if (xSmp > xLast) 
                retcurve[i] = (int)yMax;
            else
                retcurve[i] = (int)calcYSplineValue(xSmp);
        }
        } finally {
            this.curvesLock.unlock(); 
        }
        return retcurve;
       
    }
    
    private class CurveConfig {
        public Color color;
        public LinkedList<Node> nodes;
        public LutInterpolator spline;
        public int[] loadedCurve;
        private Node selectedNode;
        private ReentrantLock nodesLock = new ReentrantLock(true);
        
        public CurveConfig() {
            color = Color.white;
            loadedCurve = null;
            nodes = new LinkedList<>();
        }
        
        /**
         * Creates start and endpoint.
         * Deletes all previous set nodes.
         */
        public void createDefaultNodes() {
            checkNodeLock();
            // The list is rebuilt to exactly two nodes, at (xMin, yMin) and (xMax, yMax), and the
            // spline is recomputed from them.
            nodesLock.lock();
            Node startPoint = new Node(xMin, yMin);
            Node endPoint   = new Node(xMax, yMax);
            if (!nodes.isEmpty())
                nodes.clear();
            nodes.add(0, startPoint );
            nodes.add(endPoint);
            
            
            calcSpline();
            CustomLensLutEditorGraph.this.repaint();
            if (nodesLock.isLocked())
                nodesLock.unlock();
        }
        
        public boolean checkForEndpointMoving(Node node) {
            if (node.x < this.getFirstNode().x || node.x > this.getLastNode().x)
                return true;
            else
                return false;
        }
        
        /**
         * Checks if inserting the node would keep the curve monotonically increasing.
         * @param node new node to check.
         * @return
         */
        public boolean checkMonotonicallyIncreasing2(Node node) {
            // Works on copies so that the candidate node can be tried without changing the live
            // list.
            LinkedList<Node> tmp = new LinkedList<Node>();
            for (Node n : nodes) 
                tmp.add(new Node(n.x, n.y));
            
            boolean nodeExists = false;
            int index = 0;
            for (Node n :  tmp) {                 
                if (node.x != n.x) {
                    if (n.x < node.x) {                        
                        index = tmp.indexOf(n) + 1;    
                    }
                } else {
                    index = tmp.indexOf(n);
                    n.x = node.x;
                    n.y = node.y;
                    nodeExists = true;
                    break;
                }
            }
            if (!nodeExists) {
                tmp.add(index, node); 
            }
            
            LutInterpolator s = null;
            try {
                double x[] = new double[tmp.size()];
                double y[] = new double[tmp.size()];
                int i = 0;
                for (Node n : tmp) {
                    x[i] = n.x;
                    y[i] = n.y ;
                    i++;
                }
                s = LutInterpolator.create(x, y);
            } catch (IllegalArgumentException ex) {
                System.err.println("IllegalArgumentException caused by unordered mesh in checkMonotonicallyIncreasing.");
                
            }
            if (s == null)
                return false;
            
            // Checks monotonicity on 256 evenly spaced samples between the first and last x, so a
            // dip narrower than one sample step can go undetected.
            double min = tmp.getFirst().x;
            double max = tmp.getLast().x;
            double xSmp = calcSampleX(min, max, 0, SPLINE_SAMPLES);
            for (int i = 0; i < SPLINE_SAMPLES - 1; i++) {
                double nextXSmp = calcSampleX(min, max, i +1, SPLINE_SAMPLES);
                if (s.value(xSmp) > s.value(nextXSmp)) {
                    return false;
                }
                xSmp = nextXSmp;
            }
            return true;
        }
        
   
        /**
         * Looks if the node configuration causes a monotonically increasing curve.
         * @return Returns false if there is not monotonically increasing.
         */
        public boolean checkMonotonicallyIncreasing() {
            double min = nodes.getFirst().x;
            double max = nodes.getLast().x;
            // The samples go through calcYSplineValue, so they are rounded to ints, and in
            // inverted mode the check applies to the displayed curve. Equal neighbours still count
            // as increasing.
            double xVal = calcYSplineValue(calcSampleX(min, max, 0, SPLINE_SAMPLES));
            for (int i = 0; i < SPLINE_SAMPLES - 1; i++) {                
                double nextXSmp = calcSampleX(min, max, i + 1, SPLINE_SAMPLES);
                double xValNew = calcYSplineValue(nextXSmp);
                if (xVal > xValNew) {
                    return false;
                }
                xVal = xValNew;
            }
            return true;
        }
        
        /**
         * Redefines start or end points.
         * @param node
         */
        public void setStartEndPoint(Node node) {
            checkNodeLock();      
            nodesLock.lock();  
            // A node left of the first node or below its y becomes the new first node; when x
            // equals the first node's x only its y is replaced, so no two nodes share an x.
            if (node.x <= this.getFirstNode().x || node.y <= this.getFirstNode().y) {
                if (nodes.getFirst().x == node.x)
                    nodes.getFirst().y = node.y;
                else
                    nodes.addFirst(node);
                selectedNode = nodes.getFirst();
            }
            // Both branches can run for the same node: a node right of the last node yet lower in
            // y than the first is first prepended and then moved to the end, because the remove
            // takes it out of the list again before addLast.
            if (node.x >= this.getLastNode().x) {
                // The node is removed only if the first branch added it, so the same object never
                // sits in the list twice.
                if (nodes.contains(node) && node.x >= nodes.getFirst().x ) {
                    nodes.remove(node);
                }
                if (nodes.getLast().x == node.x)
                    nodes.getLast().y = node.y;
                else
                    nodes.addLast(node);
                selectedNode = nodes.getLast();
            } 
            
            if (nodesLock.isLocked()) 
                nodesLock.unlock();      
            if (checkForRepainting())
                CustomLensLutEditorGraph.this.repaint();
            
        }
        
        /**
         * Sets this node as endpoint and removes all nodes after this point.
         * @param node
         */
        public void setAsEndpoint(Node node) {
            checkNodeLock(); 
            nodesLock.lock();
            int i = 0;
            for (Node n : nodes) {
                if (n.x == node.x) {
                    i = nodes.indexOf(n) + 1;
                    break;
                }
            }
            while (i < nodes.size()) {
                nodes.removeLast();
            }
            if (nodesLock.isLocked()) 
                nodesLock.unlock();
            if (checkForRepainting()) 
                CustomLensLutEditorGraph.this.repaint();
            
        }
        
         /**
         * Sets this node as startpoint and removes all nodes before this point.
         * @param node
         */
        public void setAsStartpoint(Node node) {
            checkNodeLock();
            nodesLock.lock();
            int i = 0;
            for (Node n : nodes) {
                if (n.x == node.x) {
                    i = nodes.indexOf(n);
                    break;
                }
            }
            for (int j = 0; j < i; j++) 
                nodes.removeFirst();
            
            if (nodesLock.isLocked()) 
                nodesLock.unlock();
            if (checkForRepainting()) 
                CustomLensLutEditorGraph.this.repaint();
            
        }
        
        /**
         * Inserts a node.
         * @param node
         */
        public void insertNode(Node node) {
            checkNodeLock();
            nodesLock.lock();
            boolean nodeXExists = false;
            int index = 0;
            // The index ends one past the last node with a smaller x, which keeps the list sorted
            // by x. Example: nodes at 0, 100 and 500 with a new x of 300 give index 2.
            for (Node n :  nodes) {       
                if (node.x != n.x) {
                    if (n.x < node.x)                    
                        index = nodes.indexOf(n) + 1;                       
                } else {
                    index = nodes.indexOf(n);
                    n.x = node.x;
                    n.y = node.y;
                    nodeXExists = true;
                    selectedNode = n;
                    break;
                }
            }
            // A new node is selected right after insertion, so the marker handling sees it as the
            // current node.
            if (!nodeXExists) {
                nodes.add(index, node);             
                selectedNode = node;
                
            }
            if (nodesLock.isLocked()) 
                nodesLock.unlock();
            if (checkForRepainting())
                CustomLensLutEditorGraph.this.repaint();
        }
        
        
        /**
         * Calculates spline if file is not loading and size of nodes is > 1.
         * @return true if a repaint is needed
         */
        private boolean checkForRepainting() {   
            // While a file is loading the spline is not rebuilt, and the caller skips the repaint;
            // a single node is also skipped because the interpolator needs at least two points.
            if (!isFileLoading) {
                if ( nodes.size() > 1) {
                    calcSpline();
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Removes the node with this x coordinate.
         * @param fromXCoordinate not used, the x coordinate is always compared.
         * @param xy x coordinate of the node.
         */
        public void removeNode(boolean fromXCoordinate, double xy) {
            checkNodeLock();
            nodesLock.lock();
            // The last node can be removed, but the first node cannot, since an x equal to the
            // first node's x matches neither branch. Other nodes must lie strictly inside the
            // range.
            if (xy == getLastNode().x)
                nodes.remove(getLastNode());
            else if (xy > nodes.getFirst().x && xy < nodes.getLast().x) {
                for (Node n : nodes) {
                    if (n.x == xy) {
                        nodes.remove(n);
                        break;
                    }
                }
            }    
            selectedNode = null;
            calcSpline();
            CustomLensLutEditorGraph.this.repaint();
            if (nodesLock.isLocked()) 
                nodesLock.unlock();
            
        }
        
         public void removeNode(Node node) {
            checkNodeLock();
            nodesLock.lock();
            if (node.x > nodes.getFirst().x && node.x < nodes.getLast().x) {
                nodes.remove(node);
                calcSpline();
                CustomLensLutEditorGraph.this.repaint();
            }
            if (nodesLock.isLocked()) 
                nodesLock.unlock();
            
        }
        
         /**
         * Removes all nodes without creating default nodes.
         */
        public void removeAllNodesAddNoDefaults() {
            checkNodeLock();
            nodesLock.lock();
            nodes.clear();
            nodesLock.unlock();
        }
        /**
         * Calculates the spline function from the nodes.
         */
        private void  calcSpline() {
            try {
                double x[] = new double[nodes.size()];
                double y[] = new double[nodes.size()];
                int i = 0;
                for (Node n : nodes) {
                    x[i] = n.x;
                    // In inverted mode the spline runs through 1/y, and calcYSplineValue inverts
                    // it back. Non-positive y values map to 1.0 so there is no division by zero.
                    if (inverted) {
                        if (n.y > 0)
                            y[i] = 1.0 / n.y ;
                        else
                            y[i] = 1.0;
                    } else 
                        y[i] = n.y;
                    i++;
                }
                spline = LutInterpolator.create(x, y);
            } catch (IllegalArgumentException ex) {
                System.err.println("IllegalArgumentException caused by unordered mesh in Node.calcSpline.");
                // An unordered or duplicate x mesh makes the interpolator throw. The old spline is
                // kept and listeners get UNORDERED_MESH_ERROR.
                firePropertyChange(UNORDERED_MESH_ERROR, UNORDERED_MESH_ERROR, "IllegalArgumentException caused by unordered mesh.");
                // The lock is released here as well, so a failure while a caller holds it does not
                // leave it held. The caller's own isLocked check then skips a second unlock.
                if (nodesLock.isLocked()) 
                    nodesLock.unlock();
            }
        }
        
        public Node getSelectedNode() {
            // Selection is tied to the marker: when markX no longer equals the selected node's x,
            // the selection is dropped here, so moving the marker off a node deselects it as a
            // side effect of this getter.
            if (selectedNode != null && markX != selectedNode.x)
                selectedNode = null;  
            return selectedNode;
        }
        
        public void setSelectedNode(boolean fromXCoordinate, double xy) {
            checkNodeLock();
            nodesLock.lock();
            if (fromXCoordinate) {
                for (Node n : nodes) {
                    if (n.x == xy) {
                        selectedNode = n;
                        CustomLensLutEditorGraph.this.repaint();
                        // The lock is released before the early return; otherwise the next
                        // checkNodeLock call would spin forever.
                        nodesLock.unlock();
                        return;
                    }
                }
            } if (!fromXCoordinate) {
                for (Node n : nodes) {
                    if (n.y == xy) {
                        selectedNode = n;
                        CustomLensLutEditorGraph.this.repaint();
                        nodesLock.unlock();
                        return;
                    }
                }
            }
            // When no node matches, a selection left from earlier is kept only while it still sits
            // at markX.
            nodesLock.unlock();
            if (selectedNode != null && selectedNode.x != markX)
                selectedNode = null;
            CustomLensLutEditorGraph.this.repaint();
        }
        
        public void setSelectedNode(Node node) {
            checkNodeLock();
            nodesLock.lock();
            for (Node n : nodes) {
                 if (n.x == node.x) 
                    selectedNode = n;
            }
            CustomLensLutEditorGraph.this.repaint();
            nodesLock.unlock();
        }
        
        /**
         * Check if nodes are locked by another thread.
         * If nodes are locked, it will be waited until
         * they are unlocked. This method is to avoid
         * that nodes elements will be locked by at least
         * two concurrent threads.
         */
        private void checkNodeLock() {
            // Waits in 500 ms steps while any thread, including the current one, holds nodesLock.
            // The fair ReentrantLock is reentrant, but this loop would still wait forever if the
            // calling thread already held the lock.
            while (nodesLock.isLocked()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    System.err.println("InterruptedException in getCurve -> TwoWayLutEditorGraph");
                }
            }

 
        }
      
        public void deselectNode() {
            this.selectedNode = null;
            CustomLensLutEditorGraph.this.repaint();
        }
        
        public Node getFirstNode() {
            return nodes.getFirst();
        }
        
        public Node getLastNode() {
            return nodes.getLast();
        }
        
        public LinkedList<Node> getAllNodes() {
            return nodes;
        }
    }
    
    public class Node {
        public double x;
        public double y;
        
        public Node(double x, double y) {
            this.x = x;
            this.y = y;
        }
        
        @Override
        public String toString() {
            return "Node (" + Double.toString(x) + ", " + Double.toString(y) + ")";
        }
    }
    
    
    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

}
