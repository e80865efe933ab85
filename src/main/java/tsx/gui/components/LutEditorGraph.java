/*
 * Swing component that edits one or more y-curves over a shared x range through one common list of
 * nodes, fits a curve through them with LutInterpolator, and samples each fit into a 256-entry
 * lookup table. Nodes are kept sorted by x, and each holds one y value and one edited flag per
 * curve. The marker position markX decides which node is selected. Adding, moving or removing a
 * node, or setting a node's y value, calls calcSpline for the affected curves and then repaint,
 * and paintComponent draws everything from that cached state. setNumCurves must run before most
 * other methods, since it creates the per-curve configurations and, through clearNodes, the two
 * initial end nodes. Node sets are written to and read from key/value maps or plain text files,
 * and a failed read returns a negative error code.
 */
package tsx.gui.components;

import com.j3d.filetype.inifile.IniFileWriter;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.math.LutInterpolator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComponent;

import tsx.utility.LUTFileStorable;
import tsx.utility.LUTFileStorage;

//-----------------------------------------------------------------------------
//
// Edit splines for look-up tables (LUTs).
//
//-----------------------------------------------------------------------------
@SuppressWarnings("serial")
public class LutEditorGraph extends JComponent implements LUTFileStorable
{
    /**
     * Order of spline. 3 is cubic, 2 would be quadratic.
     */
    private static final int SPLINE_ORDER = 2;

    /**
     * Default background color.
     */
    private static final Color DEFAULT_COLOR_BG = Color.BLACK;

    /**
     * Default foreground color.
     */
    private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;

    /**
     * Default color for marker (used to indicate slice).
     */
    private static final Color DEFAULT_COLOR_MARKER = Color.RED;

    /**
     * Default color for grid lines.
     */
    private static final Color DEFAULT_COLOR_GRID = Color.GRAY;

    /**
     * Default color for highlighting the selected node.
     */
    private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;

    public static final String PROPCHANGE_SNAP = "snap";

    /**
     * Number of samples of a calculated curve.
     */
    private static final int CURVE_SAMPLES = 256;

    /**
     * Header of the old curve file format.
     */
    private static final String CURVEFILE = "CURVEFILE";

    /**
     * Key under which the curve count is written and read, in both the plain map and the
     * [curveinfo] section of saved files.
     */
    private static final String ATTR_CURVES = "curves";

    /**
     * Lower and upper bounds.
     */
    private double xMin = 0;
    /**
     * The pair must satisfy xMin < xMax. setXRange refuses anything else, and every x-to-index
     * conversion divides by xMax - xMin.
     */
    private double xMax = 65535;
    /**
     * When true, calcSpline fits only the nodes flagged as edited for a curve and overwrites the y
     * values of all other nodes with the fitted curve. When false, every node takes part in the
     * fit.
     */
    private boolean extrapolating;
    private Color markColor;
    private Color highlight;
    private Color gridColor;
    /**
     * splineVisible gates the drawing of fitted curves and nodes; markerVisible gates the marker
     * line.
     */
    private boolean splineVisible;
    private boolean markerVisible;

    /**
     * Visible lines in grid (horizontal and vertical gridlines).
     */
    private int gridX = 4, gridY = 4;

    /**
     * Nodes of all curves, sorted by x.
     */
    private LinkedList<Node> nodes = null;

    /**
     * Number of curves.
     */
    private int numCurves = 0;

    /**
     * Info string to be saved with curve.
     */
    private String infoString = "";

    /**
     * Currently selected node.
     */
    private Node selectedNode = null;

    /**
     * Index of nodearray of currently selected point.
     */
    private int selectedIndex = -1;

    /**
     * Scales of the curve.
     */
    private ScaleDefinition[] scales = null;

    // sample x positions of the curves
    private double[] xPos = new double[256];

    private BufferedImage img;

    /**
     * Holds one configuration per curve and is created by setNumCurves, so it stays null until
     * then. Index c here matches index c in each Node's y and edited lists.
     */
    private ArrayList<LutCurveConfig> curves;

    /**
     * Marker position (not necessarily on node).
     */
    private double markX = 0.0;

    /**
     * Transformation parameters from data to screen coordinates.
     */
    double xScale;
    /**
     * xScale, xNull and xOff, and their y counterparts, are shared paint-time state read by xPos
     * and yPos. paintComponent sets the x part once per paint, and calcYScale overwrites the y
     * part before each curve is drawn.
     */
    double yScale;
    double xNull;
    double yNull;
    int xOff;
    int yOff;

    //------------------------------------------------------------------------
    //
    //                        Calculate xPos-positions
    //
    //------------------------------------------------------------------------
    private void calcXposArrays()
    {
        // Spreads 256 sample positions evenly from xMin to xMax inclusive. For example, 0..65535
        // gives a step of 257, so xPos[1] = 257 and xPos[255] = 65535. calcSpline samples the
        // fitted curve at exactly these points.
        for (int i = 0; i < 256; i++)
            this.xPos[i] = this.xMin + i * (this.xMax - this.xMin) / 255.0;
    }



    //------------------------------------------------------------------------
    //
    //                  Class for managing the x-Values (scroll-position)
    //                           and the y-values (data)
    //
    //------------------------------------------------------------------------
    public static class Node
    {
        /**
         * Position in range.
         */
        public double x;

        /**
         * List of values to position, one per curve.
         */
        public ArrayList<Double> y;

        /**
         * Flags indicating if nodes have been changed by editor.
         */
        public ArrayList<Boolean> edited;
    }

    /**
     * Returns the live list. Changing it directly bypasses calcSpline and leaves the selection
     * fields out of step.
     */
    public LinkedList<Node> getNodes() { return this.nodes; }

    public LutCurveConfig getCurve(int index)
    {
        if (isValidCurveIndex(index))
            return this.curves.get(index);
        else
            return null;
    }

    //------------------------------------------------------------------------
    //
    //                         Update everything
    //
    //------------------------------------------------------------------------
    public void forceRedraw()
    {
        // Recomputes and repaints every curve. curves must already exist, which requires
        // setNumCurves to have run.
        for (int i = 0; i < this.curves.size(); i++)
            forceRedraw(i);
    }

    public void forceRedraw(int index)
    {
        if (isValidCurveIndex(index))
        {
            calcSpline(index);
            repaint();
        }
    }

    //------------------------------------------------------------------------
    //
    //                            Set the scales
    //
    //------------------------------------------------------------------------
    public void setScales(ScaleDefinition[] scales)
    {
        this.scales = scales;
    }

    //------------------------------------------------------------------------
    //
    //                          Set options for Curve
    //
    //------------------------------------------------------------------------
    public void setCurveOptions(int curveindex, int min, int def, int max,
            boolean keepMin)
    {
        if (!isValidCurveIndex(curveindex))
            return;
        // The new limits go to the curve's configuration first. Then every node's stored y for
        // this curve is clipped into [min, max] by Utils.clip before the spline is rebuilt. For
        // example, with max 255 a node at 300 becomes 255.
        this.curves.get(curveindex).setOptions(min, def, max, keepMin);

        // Clip
        for (final Node n : this.nodes)
        {
            double y = n.y.get(curveindex);
            y = Utils.clip(y, min, max);
            n.y.set(curveindex, y);
        }
        forceRedraw(curveindex);
    }

    //------------------------------------------------------------------------
    //
    //                            Set X Range
    //
    //   values give the boundary values of the LUT (slider)
    //
    //------------------------------------------------------------------------
    /**
     * Sets the x-axis range.
     * 
     * @param xMin
     *            Lower data range bound for x-axis
     * @param xMax
     *            Upper data range bound for x-axis
     */
    public void setXRange(double xMin, double xMax)
    {
        // An empty or inverted range is ignored. An accepted range rebuilds the 256 sample
        // positions and discards all nodes, leaving only default end nodes at the new bounds.
        if (xMin < xMax)
        {
            this.xMin = xMin;
            this.xMax = xMax;
            calcXposArrays();
            clearNodes();

            repaint();
        }
    }

    /**
     * Sets the y-axis range.
     * 
     * @param yMin
     *            Lower data range bound for y-axis
     * @param yMax
     *            Upper data range bound for y-axis
     */
    public void setYRange(int curveindex, double yMin, double yDef, double yMax)
    {
        if (!isValidCurveIndex(curveindex))
            return;
        // Accepted only when yMin <= yDef <= yMax. An accepted range resets the nodes of every
        // curve, not just this one, through clearNodes.
        if (yMin <= yDef && yDef <= yMax)
        {
            this.curves.get(curveindex).valMin = yMin;
            this.curves.get(curveindex).valMax = yMax;
            this.curves.get(curveindex).valDef = yDef;
            clearNodes();
            repaint();
        }
    }

    public void setYDefault(int curveindex, double yDef)
    {
        if (!isValidCurveIndex(curveindex))
            return;
        // Changes only the value given to nodes created later by createDefaultNode or reconstruct.
        // Existing nodes and the spline are untouched, and nothing is repainted.
        this.curves.get(curveindex).valDef = yDef;
    }
    
    
    //------------------------------------------------------------------------
    //
    //                           Set number of rails
    //
    //------------------------------------------------------------------------
    /**
     * Set number of curves editable at the same time.
     * 
     * @param numCurves
     *            Number of curves
     */
    public void setNumCurves(int numCurves)
    {
        // Values below 1 are ignored. Otherwise all curve configurations are replaced by fresh
        // ones named curve0, curve1 and so on, so earlier names, ranges and loaded curves are
        // lost. Default colors are then assigned and the nodes are reset.
        if (numCurves > 0)
        {
            this.numCurves = numCurves;
            this.curves = new ArrayList<LutCurveConfig>();
            for (int i = 0; i < numCurves; i++)
                this.curves.add(new LutCurveConfig("curve" + i));
            setDefaultColors();
            clearNodes();
        }
    }

    public int getNumCurves() { return this.numCurves; }

    public String getInfoString() { return this.infoString; }

    public void setInfoString(String infoString)
    {
        this.infoString = infoString;
    }

    //------------------------------------------------------------------------
    //
    //                        Reconstruction of Curve
    //  creates equidistant nodes and takes their values from the
    //  loaded curves
    //  
    //------------------------------------------------------------------------
    public void reconstruct(int numNodes)
    {
        if (numNodes < 2)
            return;
        this.nodes = new LinkedList<Node>();
        for (int i = 0; i < numNodes; i++)
        {
            // Node positions are rounded to whole numbers. For example, numNodes 4 over 0..65535
            // gives x = 0, 21845, 43690 and 65535. The division by numNodes - 1 is why fewer than
            // two nodes are rejected.
            double x = (int) Math.round(this.xMin + i * (this.xMax - this.xMin)
                    / (numNodes - 1));
            Node n = new Node();
            n.x = x;
            n.y = new ArrayList<Double>();
            n.edited = new ArrayList<Boolean>();

            for (int c = 0; c < this.curves.size(); c++)
            {
                // Each node starts at the default value and is flagged edited, so in extrapolating
                // mode all of them feed the fit.
                n.y.add(this.curves.get(c).valDef);
                n.edited.add(true);
            }
            this.nodes.add(n);
        }
        // Curves that have a loaded reference table then overwrite these defaults with values read
        // from the table at each node's x.
        getFromLoaded();
    }

    public void addNodesAfterClear(int numNodes)
    {
        // Starts at 1 and stops before numNodes - 1 because clearNodes already placed nodes at
        // xMin and xMax. Each inner, rounded position is added through addNode, so its y values
        // come from the current spline.
        for (int i = 1; i < numNodes - 1; i++)
        {
            double x = (int) Math.round(this.xMin + i * (this.xMax - this.xMin)
                    / (numNodes - 1));
            addNode(x);
        }
        // addNode selects every node it adds, so afterwards the selection and marker are moved
        // back to the first node.
        this.selectedNode = this.nodes.getFirst();
        this.selectedIndex = 0;
        this.markX = this.selectedNode.x;
    }

    public void clearNodes()
    {
        this.nodes = null;
        this.nodes = new LinkedList<Node>();
        // The list always starts with two default nodes at xMin and xMax. setNodeX keeps them
        // pinned there because it refuses the first and last index.
        this.nodes.add(createDefaultNode(this.xMin));
        this.nodes.add(createDefaultNode(this.xMax));
        // Each spline is rebuilt from the two end nodes before the curve's loaded reference table
        // is dropped.
        for (int i = 0; i < this.numCurves; i++)
        {
            calcSpline(i);
            this.curves.get(i).loadedCurve = null;
        }
        // Marker and selection go to the first node, so after any reset selectedIndex is 0 and
        // selectedNode is non-null.
        this.selectedNode = this.nodes.getFirst();
        this.selectedIndex = 0;
        this.markX = this.selectedNode.x;
        repaint();
    }

    public void clearCurve(int rail, int val)
    {
        if (!isValidCurveIndex(rail))
            return;
        // Sets every node of this curve to val and clears its edited flag. calcSpline is not
        // called here, so splineCurve keeps its previous samples until the next forceRedraw or
        // node edit.
        for (final Node n : this.nodes)
        {
            n.edited.set(rail, false);
            n.y.set(rail, (double) val);
        }
        repaint();
    }

    public int getNumNodes()
    {
        return this.nodes.size();
    }

    public int addNode(double x)
    {
        // index counts the nodes lying left of x, which is the insertion point that keeps the list
        // sorted. For example, nodes at 0 and 65535 with x = 30000 give index 1. The node already
        // at that index is reused when its x equals x exactly, so no duplicate position is
        // created.
        int index = 0;
        for (final Node i : this.nodes)
            if (i.x < x)
                index++;

        Node n = this.nodes.get(index);
        if (n.x != x)
        {
            // A new node copies the current fitted value of each curve at x and stays unedited, so
            // in extrapolating mode it does not take part in the fit.
            n = createDefaultNode(x);
            for (int i = 0; i < this.numCurves; i++)
            {
                n.y.set(i, getSplineY(i, x));
                n.edited.set(i, false);
            }
            this.nodes.add(index, n);
        }

        // The node that was found or added becomes selected, and the marker jumps to it.
        this.selectedNode = n;
        this.selectedIndex = index;
        this.markX = n.x;

        // All curves are refitted, since they share the node list that has changed.
        for (int i = 0; i < this.numCurves; i++)
            calcSpline(i);

        repaint();
        return index;
    }

    /**
     * Returns index of node that is nearest to x position.
     */
    public int getNearestNode(double x)
    {
        // diffLower and diffHigher stay -1 when no node lies on that side, and i ends as the index
        // of the first node at or right of x. For example, nodes at 0, 100 and 200 with x = 130
        // give diffLower 30, diffHigher 70 and i = 2, so index 1 is returned. A tie goes to the
        // left node.
        double diffLower = -1, diffHigher = -1;

        int i = 0;
        for (final Node n : this.nodes)
        {
            if (n.x < x)
            {
                diffLower = x - n.x;
                i++;
            }
            else
            {
                diffHigher = n.x - x;
                break;
            }
        }

        // An x before the first node returns 0, an x after the last node returns the last index,
        // and an empty list returns 0.
        if (diffLower < 0)
            if (diffHigher < 0)
                return 0;
            else
                return i;
        else if (diffHigher < 0)
            return i - 1;
        else
        {
            if (diffHigher < diffLower)
                return i;
            else
                return i - 1;
        }
    }
    
    /**
     * Returns index of the first node right of x, or of the last node.
     */
    public int getNextNode(double x)
    {
        // The comparison is strictly greater. With nodes at 0, 100 and 200, x = 100 gives index 2,
        // and any x at or beyond 200 gives the last index.
        int i=0;
       
        for(final Node n : nodes)
        {
            if (n.x > x)
                return i;
            i++;
        }
        
        return nodes.size()-1;
    }
    
    /**
     * Returns index of the last node left of x, or of the last node.
     */
    public int getPrevNode(double x)
    {
        // Returns the last node strictly left of x, or 0 when there is none. With nodes at 0, 100
        // and 200, x = 100 gives 0, x = 150 gives 1, and x beyond 200 gives the last index.
        int i=0;
        
        for(final Node n : nodes)
        {
            if (n.x >= x)
                return (i==0)?0:i-1;
            i++;
        }
        return nodes.size()-1;
    }
    
    public double getNodeX(int index)
    {
        if (isValidNodeIndex(index))
            return this.nodes.get(index).x;
        // An invalid index yields 0.
        return 0;
    }

    /**
     * Sets marker and selection depending on mouse position.
     * 
     * @param x
     *            Position of marker
     * @return True if the marker is on a node
     */
    public boolean setMarkX(double x)
    {
        // Positions outside [xMin, xMax] are ignored, leaving marker and selection as they were.
        // The return value then reflects the old selection.
        if (x >= this.xMin && x <= this.xMax)
        {
            this.markX = x;
            updateSelection();
            repaint();
        }
        return this.selectedNode != null;
    }

    /**
     * Returns the marker/mouse position.
     * 
     * @return Marker position
     */
    public double getMarkX()
    {
        return this.markX;
    }

    private void updateSelection()
    {
        // The marker selects a node only when it equals that node's x exactly. A marker between
        // nodes leaves selectedNode null and selectedIndex -1, which disables setNodeX and the
        // single-argument setNodeY.
        Node match = null;
        int num = -1;
        int i = 0;
        for (final Node n : this.nodes)
        {
            if (n.x == this.markX)
            {
                match = n;
                num = i;
                break;
            }
            i++;
        }
        this.selectedNode = match;
        this.selectedIndex = num;
    }

    public double setMarkToNode(int index)
    {
        if (isValidNodeIndex(index))
        {
            // An invalid index leaves the marker unchanged, and its current position is returned.
            this.markX = this.nodes.get(index).x;
            updateSelection();
            repaint();
        }
        return this.markX;
    }

    public void setNodeX(double x)
    {
        // Only an inner node can be moved, since the first and last nodes stay at the range
        // bounds. A missing selection (index -1) is rejected here as well.
        if (this.selectedIndex <= 0
                || this.selectedIndex >= this.nodes.size() - 1
                || this.selectedNode == null)
            return;

        double xPrev = this.nodes.get(this.selectedIndex - 1).x;
        double xNext = this.nodes.get(this.selectedIndex + 1).x;

        // The new x must lie strictly between the neighbours, so the list stays sorted and
        // selectedIndex stays correct without re-searching. For example, neighbours at 100 and 200
        // accept 150 but not 100 or 200.
        if (xPrev < x && xNext > x)
        {
            this.selectedNode.x = x;
            // The marker follows the node, so updateSelection's exact match still finds it.
            this.markX = x;

            for (int i = 0; i < this.numCurves; i++)
                calcSpline(i);
            repaint();
        }
    }

    public void removeNode(int index)
    {
        if (isValidNodeIndex(index))
        {
            // After removal the selection is recomputed from markX. If the removed node sat at the
            // marker, nothing is selected afterwards.
            this.nodes.remove(index);
            updateSelection();

            for (int i = 0; i < this.numCurves; i++)
                calcSpline(i);
            repaint();
        }
    }

    public void setNodeY(int nodeindex, int curveindex, double y)
    {
        if (!isValidNodeIndex(nodeindex) || !isValidCurveIndex(curveindex))
            return;

        Node n = this.nodes.get(nodeindex);
        double oldy = n.y.get(curveindex);
        boolean edited = n.edited.get(curveindex);

        // The edited flag only ever turns on here. Writing a different value sets it, and writing
        // the same value keeps whatever it was.
        edited |= y != oldy;

        // Setzen
        n.y.set(curveindex, y);
        n.edited.set(curveindex, edited);

        // Zeichnen
        calcSpline(curveindex);
        repaint();
    }

    public void setNodeY(int curveindex, double y)
    {
        // Acts on the selected node. With no selection the index is -1 and the call is ignored.
        setNodeY(this.selectedIndex, curveindex, y);
    }

    public double getNodeY(int curve)
    {
        if (isValidCurveIndex(curve))
        {
            // Without a selected node, the midpoint of the curve's value range is returned; for
            // example, 0..4095 gives 2047.5.
            if (this.selectedNode != null)
                return this.selectedNode.y.get(curve);
            else
                return (this.curves.get(curve).valMax + this.curves.get(curve).valMin) / 2;
        }
        else
            return 0;
    }

    public void getFromLoaded()
    {
        for (int curveindex = 0; curveindex < getNumCurves(); curveindex++)
        {
            // Only curves with a loaded reference table are touched. Their node values are
            // resampled from the table and marked edited, so they take part in an extrapolating
            // fit.
            Integer[] lc = this.curves.get(curveindex).loadedCurve;

            if (lc != null)
            {
                for (Node node : this.nodes)
                {
                    node.y.set(curveindex, curveInterpolate(lc, node.x));
                    node.edited.set(curveindex, true);
                }
                calcSpline(curveindex);
            }
        }

        repaint();
    }

    public void setCurveName(int index, String name)
    {
        if (isValidCurveIndex(index))
            this.curves.get(index).name = name;
    }

    public String getCurveName(int index)
    {
        if (isValidCurveIndex(index))
            return this.curves.get(index).name;
        else
            return "";
    }

    /**
     * Parallelverschiebung einer Kurve um einen festen Wert
     */
    public void setCurveY(int curveindex, double val)
    {
        if (curveindex < 0 || curveindex >= this.numCurves)
            return;

        // Shifts the whole curve so that its fitted value at the marker becomes val, applying
        // delta to every node. For example, a fitted value of 100 at the marker and val 150 give
        // delta 50.
        double curr = getSplineY(curveindex);
        double delta = val - curr;

        boolean possible = true;

        // The shift is all-or-nothing: if any shifted node would leave [valMin, valMax], no node
        // moves. For example, a node at 4080 with valMax 4095 blocks a delta of 50. Edited flags
        // are left as they are.
        for (Node node : this.nodes)
        {
            double newY = node.y.get(curveindex) + delta;

            if (newY > this.curves.get(curveindex).valMax
                    || newY < this.curves.get(curveindex).valMin)
                possible = false;
        }

        if (possible)
        {
            for (Node node : this.nodes)
            {
                double newY = node.y.get(curveindex) + delta;
                node.y.set(curveindex, newY);
            }

            calcSpline(curveindex);
            repaint();
        }
    }

    public double curveInterpolate(Integer[] lut, double x)
    {
        if (lut == null)
            return 0;

        // Maps x onto a fractional index of a 256-entry table. For example, range 0..65535 and x =
        // 1000 give 3.891, so entries 3 and 4 and their values go to Utils.interpolateLinear.
        double xIndex = 255.0 * (x - this.xMin) / (this.xMax - this.xMin);

        int xLow = (int) Math.floor(xIndex);
        int xHigh = xLow + 1;

        int yLow = lut[xLow];

        // At x = xMax the index is exactly 255, so both ends use lut[255] instead of reading past
        // the table.
        int yHigh = (xHigh >= 256) ? lut[xLow] : lut[xHigh];

        return Utils.interpolateLinear(xIndex, xLow, xHigh, yLow, yHigh);
    }

    public double getSplineY(int index, double x)
    {
        if (!isValidCurveIndex(index))
            return 0;
        // Outside the range, the value of the nearest end node is returned. Inside, the
        // interpolator from the last calcSpline for this curve is used, so calcSpline must already
        // have run for it.
        if (x < this.xMin)
            return this.nodes.getFirst().y.get(index);
        if (x > this.xMax)
            return this.nodes.getLast().y.get(index);
        return this.curves.get(index).splineSpline.value(x);
    }

    public double getSplineY(int index)
    {
        return getSplineY(index, this.markX);
    }

    public boolean isMarkerOnNode()
    {
        return this.selectedNode != null;
    }

    /**
     * Returns the number of vertical grid lines.
     * 
     * @return Number of vertical grid lines
     */
    public int getGridX()
    {
        return this.gridX;
    }

    /**
     * Defines the number of vertical grid lines.
     * 
     * @param gridX
     *            Number of vertical grid lines
     */
    public void setGridX(int gridX)
    {
        if (gridX > 0)
        {
            this.gridX = gridX;
        }
    }

    /**
     * Returns the number of horizontal grid lines.
     * 
     * @return Number of horizontal grid lines
     */
    public int getGridY()
    {
        return this.gridY;
    }

    /**
     * Defines the number of horizontal grid lines.
     * 
     * @param gridY
     *            Number of horizontal grid lines
     */
    public void setGridY(int gridY)
    {
        if (gridY > 0)
        {
            this.gridY = gridY;
        }
    }

    //------------------------------------------------------------------------
    //
    //                        Calculate the Spline
    //
    //------------------------------------------------------------------------
    private void calcSpline(int index)
    {

        double[] x, y;

        // Without extrapolation every node, edited or not, becomes a fit point, in list order,
        // which is sorted by x.
        if (!isExtrapolating())
        {
            x = new double[this.nodes.size()];
            y = new double[this.nodes.size()];
            int i = 0;
            for (final Node n : this.nodes)
            {
                x[i] = n.x;
                y[i] = n.y.get(index);
                i++;
            }
        }
        else
        {
            // With extrapolation only nodes flagged edited for this curve are counted and used as
            // fit points.
            int length = 0;
            for (final Node n : this.nodes)
                if (n.edited.get(index))
                    length++;

            // With no edited node, the fit gets a single point: the first node's current value.
            if (length == 0)
            {
                x = new double[1];
                y = new double[1];
                // just to make not crash
                x[0] = this.nodes.getFirst().x;
                y[0] = this.nodes.getFirst().y.get(index);
            }
            else
            {
                x = new double[length];
                y = new double[length];

                int i = 0;
                for (final Node n : this.nodes)
                    if (n.edited.get(index))
                    {
                        x[i] = n.x;
                        y[i] = n.y.get(index);
                        i++;
                    }
            }
        }
        // calculation with only edited points
        LutInterpolator spline = LutInterpolator.create(x, y);
        LutCurveConfig curve = this.curves.get(index);
        // Unedited nodes then take their y from the fit, clipped to [valMin, valMax] and rounded,
        // so they follow the edited ones. They stay unedited and are refitted this way on every
        // call.
        if (isExtrapolating())
            for (final Node n : this.nodes)
                if (!n.edited.get(index))
                {
                    // replace nonedited positions by spline
                    double ypos = spline.value(n.x);
                    ypos = Utils.clip(ypos, curve.valMin, curve.valMax);
                    ypos = Math.round(ypos);
                    n.y.set(index, ypos);
                }
        // The 256-entry table is reused when it exists and already has the right size.
        if (curve.splineCurve == null || curve.splineCurve.length != 256)
            curve.splineCurve = new Integer[256];
        curve.splineSpline = spline;
        // The lookup table holds the fit at the 256 xPos positions, clipped to the curve's value
        // range and rounded to integers. paintComponent draws these samples.
        for (int i = 0; i < 256; i++)
        {
            double ypos = spline.value(this.xPos[i]);
            ypos = Utils.clip(ypos, curve.valMin, curve.valMax);
            ypos = Math.round(ypos);
            curve.splineCurve[i] = (int) ypos;
        }
    }

    public LutEditorGraph()
    {
        initialize(DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_HIGHLIGHT,
                DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID, true,true);
        // curves and nodes stay null here until setNumCurves runs, and the initial range 0..65535
        // comes from the field defaults.
        this.extrapolating = false;

        this.img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    }


    private int xPos(double x)
    {
        // Maps data to screen using the fields set in paintComponent. For example, width 513 over
        // 0..65535 gives xScale 512/65535, so xMax lands on pixel 512.
        return (int) ((x - this.xNull) * this.xScale) + this.xOff;
    }

    private int yPos(double y)
    {
        return (int) ((y - this.yNull) * this.yScale) + this.yOff;
    }

    private void calcYScale(int index, int h, double min, double max)
    {
        // yScale is negative for h > 1, so larger values are drawn higher. Worked through, valMax
        // lands on row (h - 1) * min and valMin on row (h - 1) * max, so min and max are fractions
        // of the height. For example, h = 201, min 0.5 and max 1 put the curve in rows 100 to 200.
        this.yScale = (max - min) * (1 - h)
                / (this.curves.get(index).valMax - this.curves.get(index).valMin);
        this.yNull = this.curves.get(index).valMax;
        this.yOff = (int) ((h - 1) * min);
    }

    private static Color desaturate(Color c)
    {
        // Halves saturation and brightness in HSB space while keeping the hue. It is used for
        // reference curves and unedited nodes.
        float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);

        hsb[1] *= 0.5;
        hsb[2] *= 0.5;

        return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    /**
     * Draws the labels of a scale at the left border.
     */
    void drawScale(Graphics2D g2d, ScaleDefinition scale)
    {
        g2d.setFont(new Font("Dialog", Font.PLAIN, 9));
        g2d.setColor(scale.color);

        // start and stop are the pixel rows for vMin and vMax, scaled by rMin and rMax as
        // fractions of the height.
        double fheight = g2d.getFontMetrics().getHeight();
        double gheight = getHeight();
        double start = scale.rMin * (gheight - 1);
        double stop = scale.rMax * (gheight - 1);

        if (scale.subdivisions > 0)
        {
            for (int i = 0; i <= scale.subdivisions; i++)
            {
                // Labels are spaced evenly in value and placed linearly between start and stop.
                // For example, subdivisions 2, vMin 0, vMax 100, rMin 1, rMax 0 and height 101
                // give labels 0, 50 and 100 at rows 100, 50 and 0, before the half-font-height
                // shift.
                double val = (i * scale.vMax + (scale.subdivisions - i) * scale.vMin)
                        / scale.subdivisions;
                double vpos = ((val - scale.vMin) * stop + (scale.vMax - val) * start)
                        / (scale.vMax - scale.vMin);
                vpos += g2d.getFontMetrics().getHeight() / 2;

                // keep the label inside the component
                if (vpos > gheight - 1)
                    vpos = gheight - 1;
                if (vpos < fheight + 1)
                    vpos = fheight + 1;

                // Labels are truncated to integers and drawn 2 pixels from the left edge.
                g2d.drawString(Integer.toString((int) val), 2, (int) vpos);
            }
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int w = getWidth();
        int h = getHeight();

        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());

        g2d.setColor(getForeground());
        g2d.setFont(new Font("Arial", Font.BOLD, 9));

        // Grid-Linien, uniform, ganze Zahlen
        g2d.setColor(this.gridColor);

        // gridX intervals need gridX + 1 lines, including both borders. For example, width 401 and
        // gridX 4 give x = 0, 100, 200, 300 and 400.
        for (int x = 0; x <= this.gridX; x++)
        {
            int posX = x * (w - 1) / this.gridX;
            g2d.drawLine(posX, 0, posX, h - 1);
        }
        for (int y = 0; y <= this.gridY; y++)
        {
            int posY = y * (h - 1) / this.gridY;
            g2d.drawLine(0, posY, w - 1, posY);
        }

        // Parameter fuer Transformation (x,y -> Bildschirm)

        this.xScale = (w - 1) / (this.xMax - this.xMin);
        this.xNull = this.xMin;
        this.xOff = 0;

        // Loaded reference curves are drawn first and desaturated, so fitted curves and nodes
        // appear on top of them.
        for (int c = 0; c < this.numCurves; c++)
        {
            Integer[] curve = this.curves.get(c).loadedCurve;
            if (curve != null)
            {
                int[] x = new int[curve.length];
                int[] y = new int[curve.length];

                // calcYScale overwrites the shared y transform for each curve, since every curve
                // has its own value range and drawing band.
                calcYScale(c, h, this.curves.get(c).drawMin,
                        this.curves.get(c).drawMax);

                // The reference table is stretched over the whole width by index, independent of
                // the x range. For example, 256 entries on 512 pixels put entry i at x = 2i.
                double multX = (double) w / curve.length;

                for (int i = 0; i < curve.length; i++)
                {
                    x[i] = (int) (i * multX);
                    y[i] = yPos(curve[i]);
                }
                g2d.setColor(desaturate(this.curves.get(c).color));
                g2d.drawPolyline(x, y, curve.length);
            }
        }

        if (this.splineVisible)
        {
            int[] yInt = new int[256];
            int[] xInt = new int[256];
            for (int c = 0; c < this.numCurves; c++)
            {
                Integer[] curve = this.curves.get(c).splineCurve;

                calcYScale(c, h, this.curves.get(c).drawMin,
                        this.curves.get(c).drawMax);

                // Fitted curves place their 256 xPos samples through xPos(), so they follow the x
                // range. splineCurve must already be filled by calcSpline.
                for (int i = 0; i < 256; i++)
                {
                    xInt[i] = xPos(this.xPos[i]);
                    yInt[i] = yPos(curve[i]);
                }
                g2d.setColor(this.curves.get(c).color);
                g2d.drawPolyline(xInt, yInt, 256);
            }
            // Nodes are drawn in a second pass so their squares sit over all curves.
            for (int c = 0; c < this.numCurves; c++)
            {
                calcYScale(c, h, this.curves.get(c).drawMin,
                        this.curves.get(c).drawMax);

                for (final Node n : this.nodes)
                {
                    // The selected node is highlighted, edited nodes use the curve color, and
                    // unedited nodes use its desaturated version.
                    if (n == this.selectedNode)
                    {
                        g2d.setColor(this.highlight);
                    }
                    else if (n.edited.get(c))
                        g2d.setColor(this.curves.get(c).color);
                    else
                        // desaturated color
                        g2d.setColor(desaturate(this.curves.get(c).color));

                    int x = xPos(n.x), y = yPos(n.y.get(c));
                    // drawRect with size 6 outlines a 7 by 7 pixel square centred on the node.
                    g2d.drawRect(x - 3, y - 3, 6, 6);
                }
            }
        }
        
        if (this.markerVisible)
        {
            // Marker einzeichnen
            g2d.setColor(this.markColor);
            // The marker is drawn last and spans the full height at markX.
            g2d.drawLine(xPos(this.markX), 0, xPos(this.markX), h - 1);
        }
    }

    public void quit()
    {
        // Empty
    }

    private boolean isValidCurveIndex(int index)
    {
        // Checks against the curve list rather than numCurves; setNumCurves keeps the two equal.
        return index >= 0 && index < this.curves.size();
    }

    private boolean isValidNodeIndex(int index)
    {
        return index >= 0 && index < this.nodes.size();
    }

    public boolean isExtrapolating()
    {
        return this.extrapolating;
    }

    public void setExtrapolating(boolean extrapolating)
    {
        this.extrapolating = extrapolating;
        // Switching mode refits all curves, which in extrapolating mode immediately overwrites
        // unedited node values.
        forceRedraw();
    }

    public Color getHighlight()
    {
        return this.highlight;
    }

    public Color getCurveColor(int index)
    {
        if (index >= 0 && index < this.curves.size())
            return this.curves.get(index).color;
        return Color.WHITE;
    }

    public Color getGridColor()
    {
        return this.gridColor;
    }

    public Color getMarkColor()
    {
        return this.markColor;
    }

    public void setGridColor(Color gridColor)
    {
        this.gridColor = gridColor;
    }

    public void setHighlight(Color highlight)
    {
        this.highlight = highlight;
    }

    public void setMarkColor(Color markColor)
    {
        this.markColor = markColor;
        repaint();
    }

    public void setCurveColor(Color curveColor, int curveindex)
    {
        if (curveindex >= 0 && curveindex < this.curves.size())
        {
            this.curves.get(curveindex).color = curveColor;
            repaint();
        }
    }

    /**
     * Calculates spline reconstruction nodes by random sampling.
     * 
     * @param curve
     *            Curve to reconstruct nodes for.
     * @return x positions of the best reconstruction nodes, or null.
     */
    private double[] splineReconstruction(int[] curve)
    {
        // Picks node positions for a reference table by random sampling. Each trial combines m =
        // 16 random table indices with m + 1 fixed equidistant ones, fits a curve through these 2m
        // + 1 points and counts how many table entries the fit matches. The best trial is kept.
        int i = 0, j = 0, m = 16, n = curve.length;
        long maxi = 5000, maxj = 5000;
        double epsilon = 1.0;
        int support_cur = 0;
        int support_best = 0;

        // n: number of support positions
        // m: number of considered inner nodes
        // + 2 * nodes at xMin and xMax
        // epsilon: level of support

        double[] idx_fixed = new double[m + 1];

        // inner nodes are equidistant
        for (int k = 0; k < m + 1; k++)
            idx_fixed[k] = Math.round((float) k * (n - 1) / m);

        // The fixed indices include 0 and n - 1; for n = 256 they are 0, 16, 32, ..., 239, 255.
        // The remaining 256 - 17 = 239 indices form the pool for random picks, so random and fixed
        // indices never coincide.
        double[] idx_randomized = new double[n - (m + 1)];
        int k1 = 0;
        // Pick m random values of ...
        for (int k2 = 0; k2 < m; k2++)
        {
            for (int k3 = (int) idx_fixed[k2] + 1; k3 < idx_fixed[k2 + 1]; k3++)
            {
                idx_randomized[k1] = k3;
                k1++;
            }
        }
        
        // and the m+1 inner nodes.
        double[] x = new double[2 * m + 1];
        double[] y = new double[2 * m + 1];
        double[] x_best = new double[2 * m + 1];
        LutInterpolator s_i = null;

        Random rand = new Random();

        // i and j advance together. The loop stops when i passes maxi, which shrinks as better
        // fits are found, or when j passes maxj.
        for (; i <= maxi && j <= maxj; i++, j++)
        {
            // Pick m random values
            for (int k = 0; k < m; k++)
            {
                // generate random index
                int a = idx_randomized.length - k - 1;
                // Partial Fisher-Yates shuffle: each step swaps a random pool entry into the tail
                // slot a and takes it, so the m picks in one trial are distinct.
                int b = rand.nextInt(idx_randomized.length - k);

                double tmp = idx_randomized[a];
                idx_randomized[a] = idx_randomized[b];
                idx_randomized[b] = tmp;

                x[k] = idx_randomized[a];
            }

            // and the m+1 inner nodes.
            System.arraycopy(idx_fixed, 0, x, m, m + 1);

            // Sorting merges random and fixed indices so the fit points run in ascending x.
            Arrays.sort(x);
            
            // Calculate the Spline (x: double[], y: int[])
            for (int k = 0; k < 2 * m + 1; k++)
            {
                // y is read from the table while x[k] is still an index, and only then is x[k]
                // converted to data units, so the order of these two lines matters.
                y[k] = curve[(int) x[k]];
                x[k] = this.xMin + (x[k] * (this.xMax - this.xMin))
                        / (curve.length - 1);
            }

            s_i = LutInterpolator.create(x, y);

            // Count the number of points s(x_k) that are in a small range eps
            // around the original value curve(x_k).
            support_cur = 0;
            for (int k = 0; k < curve.length; k++)
            {
                double x_k = this.xMin + (k * (this.xMax - this.xMin))
                        / (curve.length - 1);
                // An entry counts as supported when the squared deviation is below 1.5, that is,
                // when the fit is within about 1.22 of it.
                if (Math.pow(s_i.value(x_k) - curve[k], 2) < 1.5) support_cur++;
            }

            if (support_cur > support_best)
            {
                support_best = support_cur;
                System.arraycopy(x, 0, x_best, 0, (2 * m + 1));

                // support_best / n is the supported fraction, so epsilon is the unsupported
                // fraction. It becomes 0 only for a perfect fit, and then the loop breaks.
                epsilon = 1 - ((double) support_best / n);
                if (epsilon == 0)
                    break;

                // Sets the number of trials needed for a 99 % chance of drawing m supported
                // indices. For example, with 192 of 256 entries supported, epsilon is 0.25,
                // 0.75^16 is about 0.01002, and log(0.01) / log(0.98998) gives maxi 457.
                maxi = Math.round(Math.log(0.01)
                        / Math.log(1 - Math.pow(1 - epsilon, m)));
            }

            // epsilon * n equals n minus the best support, so any trial supporting more than half
            // of the entries ends the search at once.
            if (support_cur > epsilon * n)
            {
                System.arraycopy(x, 0, x_best, 0, (2 * m + 1));
                break;
            }
        }
        // When the loop has run all passes allowed by maxj, null is returned even if x_best holds
        // a candidate.
        if (j > maxj)
            return null;

        // Positions are returned in data units, sorted in ascending order.
        return x_best;
    }

    public void setCurve(int index, int[] curve)
    {
        if (isValidCurveIndex(index))
        {
            if (curve != null)
            {
                // The table is copied into boxed form as the loaded reference curve, which
                // paintComponent draws and getFromLoaded samples.
                Integer[] icurve = new Integer[curve.length];

                for (int i = 0; i < curve.length; i++)
                    icurve[i] = curve[i];

                this.curves.get(index).loadedCurve = icurve;

                // -----------------------------------------------------------------------------------
                // reconstruct nodes
                // -----------------------------------------------------------------------------------
                double[] rnodes = splineReconstruction(curve);
                this.curves.get(index).reconstructedNodes = rnodes;

                // Calculate the Spline (x: double[], y: int[])
                double[] y = new double[this.curves.get(index).reconstructedNodes.length];

                for (int i = 0; i < y.length; i++)
                {
                    // Each reconstructed position is mapped back to a table index over 0..255, so
                    // x = xMax gives 255. loadedSpline is then built from the table values at
                    // those indices.
                    int k = (int) Math.round((rnodes[i] - this.xMin)
                            / (this.xMax - this.xMin) * 255);
                    y[i] = curve[k];
                }

                this.curves.get(index).loadedSpline = LutInterpolator.create(
                        this.curves.get(index).reconstructedNodes, y);
            }
            else
            {
                // A null table removes the reference curve and its fit; nodes are not changed.
                this.curves.get(index).loadedCurve = null;
                this.curves.get(index).loadedSpline = null;
            }
            repaint();
        }

    }

    public void setDrawingRange(int index, double yMin, double yMax)
    {
        // yMin and yMax are fractions of the component height, with 0 at the top and 1 at the
        // bottom, and yMin must be less than yMax. Other values are ignored.
        if (isValidCurveIndex(index) && (yMin >= 0) && (yMax <= 1)
                && (yMin < yMax))
        {
            this.curves.get(index).drawMin = yMin;
            this.curves.get(index).drawMax = yMax;
            repaint();
        }
    }

    /**
     * Initializes the component.
     */
    private void initialize(Color bg, Color fg, Color highlight,
            Color markColor, Color gridColor, boolean splineVisible, boolean markerVisible)
    {
        setBackground(bg);
        setForeground(fg);
        this.splineVisible = splineVisible;
        this.markerVisible = markerVisible;
        this.markColor = markColor;
        this.gridColor = gridColor;
        this.highlight = highlight;
        // Computes the sample positions for the default range, so calcSpline works before any call
        // to setXRange.
        calcXposArrays();
    }

    private Node createDefaultNode(double x)
    {
        Node node = new Node();
        node.x = x;
        node.y = new ArrayList<Double>();
        node.edited = new ArrayList<Boolean>();

        // Adds one default value per curve, all unedited. With numCurves 0 the node has empty
        // lists.
        for (int i = 0; i < this.numCurves; i++)
        {
            node.y.add(this.curves.get(i).valDef);
            node.edited.add(false);
        }
        return node;
    }

    private static final Color[] defaultColors = {
        new Color(0x88C6FF), // light blue
            new Color(0xFFFFFF), // white
            new Color(0x56FFEB), // turquoise
            new Color(0xFFF314), // yellow
            new Color(0xFF70F7), // pink
            new Color(0xFF0000), // red
            new Color(0xB2FFC5), // light green
            new Color(0xF3C2FF), // pink
            new Color(0xC1BBA4), // beige
            new Color(0x3071D5), // blue
            new Color(0xC20084), // purple
            new Color(0xFF6A00), // orange
            new Color(0x007F46), // green
            new Color(0xC49256), // brown
            new Color(0x00FF00), // green
            new Color(0xFFF3A3), // light yellow
            new Color(0xFFAA8E), // salmon
            new Color(0x4C9999), // teal
            new Color(0xB2E1FF) // light blue
        };

    private void setDefaultColors()
    {
        // Colors repeat after 19 curves, so curve 19 reuses the first color.
        for (int i = 0; i < this.numCurves; i++)
            this.curves.get(i).color = defaultColors[i % defaultColors.length];
    }

    public boolean isSplineVisible()
    {
        return this.splineVisible;
    }

    public void setSplineVisible(boolean splineVisible)
    {
        this.splineVisible = splineVisible;
        repaint();
    }

    public boolean isMarkerVisible()
    {
        return this.markerVisible;
    }

    public void setMarkerVisible(boolean markerVisible)
    {
        this.markerVisible = markerVisible;
        repaint();
    }

    private String toStringList(LinkedList<Node> values, int index)
    {
        StringBuilder list = new StringBuilder();

        // A negative index lists x positions; otherwise the curve's y values are listed. Each
        // value is followed by ';', including the last, as in 0.0;65535.0;.
        for (final Node n : values)
            if (index < 0)
                list.append(n.x).append(";");
            else
                list.append(n.y.get(index)).append(";");
        return list.toString();
    }

    @Override
    public void getLUTFileStorageData(Map<String, Map<String, String>> data)
    {
    }

    @Override
    public int applyLUTFileStorageData(Map<String, Map<String, String>> data)
    {
        return 0;
    }

    @Override
    public int applyLUTFileStorageDataPlain(Map<String, String> data)
    {
        return extractLoadedCurves(data);
    }

    @Override
    public void getLUTFileStorageDataPlain(Map<String, String> data)
    {
        // Writes the counts, the info text, the x positions under posx and one list per curve
        // keyed by curve name. This is the layout extractLoadedCurves reads back.
        data.put(ATTR_CURVES, String.valueOf(getNumCurves()));
        data.put("nodes", String.valueOf(getNumNodes()));
        data.put("info", getInfoString());

        data.put("posx", LUTFileStorage.nodeToStringList(this.nodes, -1));
        for (int i = 0; i < this.numCurves; i++)
            data.put(this.curves.get(i).name,
                    LUTFileStorage.nodeToStringList(this.nodes, i));
    }

    private int extractLoadedCurves(Map<String, String> data)
    {
        // - Basic information
        int filecurves = MapUtils.failSafeLoadInteger(data, ATTR_CURVES, -1);
        // With -1 as the fallback, a negative node or curve count rejects the data with -610.
        int filenodes = MapUtils.failSafeLoadInteger(data, "nodes", -1);
        MapUtils.failSafeLoadString(data, "info", "");

        // Anything wrong? If yes, return immediately
        if (filecurves < 0 || filenodes < 0)
            return -610;

        // Read node positions
        List<Double> nodesx = MapUtils.failSafeLoadDoubleVector(data,
                "posx", "0", 0.0);
        // Every list must have exactly filenodes entries. The new nodes are built in a separate
        // list, so a rejection leaves the current nodes untouched.
        if (nodesx.size() != filenodes)
            return -610;
        LinkedList<Node> newnodes = new LinkedList<LutEditorGraph.Node>();
        for (int i = 0; i < filenodes; i++)
        {
            Node n = new Node();
            n.x = nodesx.get(i);
            n.y = new ArrayList<Double>();
            n.edited = new ArrayList<Boolean>();
            newnodes.add(n);
        }

        // Read the node properties for each curve
        for (int c = 0; c < this.numCurves; c++)
        {
            // Read the node properties
            List<Double> nodesy = MapUtils.failSafeLoadDoubleVector(data,
                    getCurveName(c), "0", 0.0);
            // Curve values are looked up by the editor's current curve names, so those names must
            // match the ones used when saving. All nodes loaded this way are marked edited.
            if (nodesy.size() != filenodes)
                return -610;

            // Convert the nodes into the new format (LinkedList<Node> nodes)
            for (int i = 0; i < filenodes; i++)
            {
                Node n = newnodes.get(i);
                n.y.add(nodesy.get(i));
                n.edited.add(true);
            }
        }
        // The new list replaces the old one only after every curve has passed the length check;
        // splines and the marker are then updated.
        this.nodes = newnodes;

        // Recalculate the stuff
        for (int c = 0; c < this.numCurves; c++)
            calcSpline(c);
        setMarkToNode(0);

        return 0;
    }

    public void saveToFile(String fileName) throws IOException
    {
        // Writes two sections: [curveinfo] with the counts and info text, and [nodes] with posx
        // and one ';'-separated value list per curve name. TreeMap keeps the keys sorted.
        Map<String, Map<String, String>> data = new TreeMap<String, Map<String, String>>();

        SortedMap<String, String> curveinfo = new TreeMap<String, String>();
        curveinfo.put(ATTR_CURVES, String.valueOf(getNumCurves()));
        curveinfo.put("nodes", String.valueOf(getNumNodes()));
        curveinfo.put("info", getInfoString());
        data.put("[curveinfo]", curveinfo);

        SortedMap<String, String> curvenodes = new TreeMap<String, String>();
        curvenodes.put("posx", toStringList(this.nodes, -1));
        for (int i = 0; i < this.numCurves; i++)
            curvenodes.put(this.curves.get(i).name,
                    toStringList(this.nodes, i));
        data.put("[nodes]", curvenodes);

        IniFileWriter.WRITE_CONTENT(fileName, data);
    }

    /**
     * Loads the curves from a file in the old file format.
     * 
     * @param fileName
     * @return 0 on success, otherwise an error code
     * @throws IOException
     */
    public int loadFromFile(String fileName) throws IOException
    {
        // The error code from loading is passed on to the caller; loadFromOldFile already turns
        // every failure into -610.
        return loadFromOldFile(fileName);
    }

    /**
     * Old file load.
     * 
     * @param fileName
     * @return 0 on success, otherwise an error code
     * @throws IOException
     */
    private int loadFromOldFile(String fileName) throws IOException
    {
        Scanner s = null;
        int fileNodes = 0, fileCurves = 0;
        int errorCode = 0;

        try
        {
            // Reads a plain text format: the token CURVEFILE, the node count, the curve count,
            // then all node x values, then the node values curve by curve. The US locale makes '.'
            // the decimal separator.
            s = new Scanner(new BufferedReader(new FileReader(fileName)));
            s.useLocale(Locale.US);

            // dLut und HeaderID ZZahlen aus der Datei
            if (s.hasNext())
                if (!LutEditorGraph.CURVEFILE.equals(s.next()))
                    errorCode = -500; // wrong file type
            // Each check runs only while no error is set, so the first problem decides the code:
            // -500 for a wrong header, -502 for no node count, -501 for no curve count.
            if (errorCode == 0)
                if (s.hasNextInt())
                    fileNodes = s.nextInt();
                else
                    errorCode = -502; // number of nodes missing
            if (errorCode == 0)
                if (s.hasNextInt())
                    fileCurves = s.nextInt();
                else
                    errorCode = -501; // number of curves missing

            // More curves than the editor has aborts with -400 before anything changes. Fewer
            // curves are reported as -401 but still loaded, with the missing curves filled with
            // their defaults.
            if (errorCode == 0)
            {
                // Passt die Anzahl Kurven der Datei mit der Anzahl moeglicher
                // Kurven des Editors zusammen?
                if (fileCurves > getNumCurves())
                {
                    s.close();
                    return -400; // too many curves
                }
                else if (fileCurves < getNumCurves())
                {
                    errorCode = -401; // too few curves
                    fileCurves = getNumCurves();
                }

                // A non-numeric x token is printed to standard error and skipped, which leaves
                // nodesVect shorter than fileNodes.
                Vector<Double> nodesVect = new Vector<Double>();
                Vector<Vector<Double>> curvesVect = new Vector<Vector<Double>>();

                // Stuetzpunkte einlesen
                for (int n = 0; n < fileNodes; n++)
                    if (s.hasNextDouble())
                        nodesVect.add(s.nextDouble());
                    else
                        System.err.println(s.next());

                // Any value missing from the file becomes the curve's default.
                for (int c = 0; c < fileCurves; c++)
                {
                    Vector<Double> thiscurve = new Vector<Double>();
                    for (int n = 0; n < fileNodes; n++)
                        if (s.hasNextDouble())
                            thiscurve.add(s.nextDouble());
                        else
                            thiscurve.add(this.curves.get(c).valDef);
                    curvesVect.add(thiscurve);
                }

                // Alte Werte raus
                clearNodes();

                // Alle Punkte (ausser minimales und maximales)
                // anhaengen
                for (int n = 1; n < fileNodes - 1; n++)
                    addNode(nodesVect.get(n));

                // Werte in die Stuetzpunkte schreiben
                for (int c = 0; c < fileCurves; c++)
                {
                    // Values are written by index, so the list must now hold fileNodes nodes. The
                    // first and last x values from the file are not used, since the ends stay at
                    // xMin and xMax, and the inner positions were added through addNode.
                    for (int n = 0; n < fileNodes; n++)
                    {
                        this.nodes.get(n).y.set(c, curvesVect.get(c).get(n));
                        this.nodes.get(n).edited.set(c, true);
                    }
                    calcSpline(c);
                }

                setMarkToNode(0);
            }
        }
        catch (Throwable e)
        {
            // Any failure, including a missing file or a node list shorter than fileNodes, closes
            // the scanner if it was opened and returns -610.
            if (s != null)
                s.close();
            return -610;
        }
        s.close();
        // Returns 0 on success, or -401 when fewer curves were loaded.
        return errorCode;
    }
}
