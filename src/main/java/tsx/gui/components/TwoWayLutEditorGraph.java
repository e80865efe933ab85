package tsx.gui.components;

import com.j3d.generics.utils.Utils;
import com.j3d.math.LutInterpolator;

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
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

import tsx.calibration.LensMatchTweakPoint;
import tsx.calibration.TsxTwoWayLut;
import tsx.utility.AbstractGraphOption;
import tsx.utility.BooleanGraphOption;

/**
 * Displays the two-way lut calibration curves and provides functionality to edit them.
 * Keeps a forward and backward lut dataset ('curves') that are used to calculate
 * two interpolation splines: 'f' for the forward transformation and 'g' for the backward transformation.
 * 
 * @see com.j3d.math.LutInterpolator
 *
 */
public class TwoWayLutEditorGraph extends JComponent
{
	/** The forward curve, also called 'f'. */
	public static final int CURVE_FORWARD = 0;
	/** The backward curve, also called 'g'. */
	public static final int CURVE_BACKWARD = 1;
	/** This value indicates that the value does not belong to a curve. */
	public static final int CURVE_UNDEFINED = -1;
	
	// Default colors passed to initialize() by the constructor
	private final static Color DEFAULT_COLOR_BG = Color.BLACK;
	private final static Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
	private final static Color DEFAULT_COLOR_MARKER = Color.RED;
	private final static Color DEFAULT_COLOR_GRID = Color.GRAY; // gray
	private final static Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
	private final static Color DEFAULT_COLOR_FORBIDDEN = new Color(255,95,95,0x5f);	
	
	//Property Names
	/** Snap to grid. */
	public static final String PROPCHANGE_SNAP = "snap";
	/** Linear interpolation. Value is an instance of Boolean. */
	public static final String PROP_INTERPOLATE_LINEAR = "interpolate";
	/** Extrapolate last node to endpoints. Value is an instance of Boolean. */
	public static final String PROP_EXTRAPOLATE_ENDS = "extrapolateEnds";
	/** Calibration curves contains unordered mesh causing IllegalArgumentException from LutInterpolator. */
	public static final String UNORDERED_MESH_ERROR = "unorderedMeshError";

	
	private double xMin = 0;
	private double xMax = 65535;
	private double yMin = 0;
	private double yMax = 65535;
	private double minDistance = 256;
	
	/** if true: uses linear interpolation for curves. 
	 * If false: uses a smooth spline.
	 */
	private boolean interpolateLinear = false;
	/**
	 * If true, the end nodes of the curves are extrapolated to the range borders.
	 */
	private boolean extrapolateEnds = false;

	private Color markColor;
	private Color highlight;
	private Color gridColor;

	// drawing options
	private boolean drawRangeX = true;
	private boolean drawRangeY = true;
	private boolean nodesVisible = true; 
	private boolean markXVisible = true;
	private boolean markYVisible = true;
	private boolean backupVisible = true;
	private boolean tweakVisible = true;	
	private boolean optionsVisible = false;
	
	// grid settings
	private int gridX = 4;
	private int gridY = 4;

	// mark dimensions
	private double markX = 0;
	private double markY = 0;
	
	//The forward (f, at index 0) and backward(g, at index 1) settings to be saved and loaded.
	private List<CurveConfig> curves = new ArrayList<CurveConfig>();
	private List<CurveConfig> backup = new ArrayList<CurveConfig>();
	//Set to true if backup, a copy of 'curves', represents the current
	//curve state and do not need to be recomputed.
	private boolean backupValid = false;

	private ReentrantLock curvesLock = new ReentrantLock(true);
	
	/**
	 * First tweaking point used for lens matching.
	 */
	private LensMatchTweakPoint tweakPointA;
	/**
	 * Second tweaking point used for lens matching.
	 */
	private LensMatchTweakPoint tweakPointB;
	/**
	 * The read-only calculated splines, one for each curve.
	 */
	private List<LutInterpolator> esplines = new ArrayList<LutInterpolator>();
	/**
	 * If true, a curve file is being loaded.
	 */
	private boolean isFileLoading = false;
	/**
	 * Defines which of the two curves is selected by user selection. 0 for 'f' curve, 1 for 'g' curve.
	 * Is -1 if no curve is selected. This is only used for UI-purposes and has nothing to do with editing
	 * the curves.
	 */
	private int selectedCurve = CURVE_UNDEFINED;

	// Support for drawing two endpoints in the graph
	// they will be displayed in red if declared
	private Node epW;		// Wide Endpoint
	private Node epT;		// Tele Endpoint

	/**
	 * Additional options painted into the graph.
	 */
	private List<AbstractGraphOption> options = new ArrayList<AbstractGraphOption>();

	public TwoWayLutEditorGraph()
	{
		// Set UI colors
		initialize(
				DEFAULT_COLOR_BG, 
				DEFAULT_COLOR_FG, 
				DEFAULT_COLOR_HIGHLIGHT, 
				DEFAULT_COLOR_MARKER,
				DEFAULT_COLOR_GRID);
		
		repaint();		
	}

	/**
	 * Creates an Node at maxX, extrapolated from 'a' and 'b'.
	 * @param a Reference curve.
	 * @param b Extrapolated curve.
	 * @return Generated node at maxX or null if no node is generated.
	 */
	private Node extrapolateMax(CurveConfig a, CurveConfig b)
	{
		// At least two nodes on each curve are required before a's spline is sampled. With fewer,
		// no extrapolated node is produced.
		if (a.nodes.size()<2 || b.nodes.size()<2) return null;
		
		// If the last node of s0 is left from the last node of s1,
		// extrapolate the s0 curve further till the last x of s1
		Node s1 = a.nodes.getLast();
		Node s0 = b.nodes.getLast();
		if (s0.x >= s1.x) return null;
		
		// The offset of b's last node from curve a, measured at that node's x, is carried over to
		// a's last x. This keeps b parallel to a beyond its own end. Example: a(1000)=900 and
		// s0.y=950 give delta=50, so the new node is (s1.x, s1.y+50).
		double delta = s0.y - a.spline.value(s0.x);
		return new Node(s1.x,s1.y + delta);
	}
	
	/**
	 * Extrapolates the min and max to (xMin/xMax) endpoint nodes as calculated in
	 * extrapolateMin and extrapolateMax.
	 * 
	 * @param a
	 *            Curve used for extrapolation. Usually the inverse curve.
	 * @param b
	 *            Curve to be extrapolated. Usually the forward curve
	 *
	 * @return New curve with extrapolated min and nax.
	 * @see #extrapolateMin
	 * @see #extrapolateMax
	 */
	private CurveConfig extrapolateCurve(CurveConfig a, CurveConfig b)
	{
		CurveConfig temp = new CurveConfig();
		Node na = extrapolateMin(a, b);
		Node nb = extrapolateMax(a, b);
		// The order min node, b's nodes, max node keeps the list sorted by x. extrapolateMin only
		// returns a node left of b's first node, and extrapolateMax only one right of b's last
		// node.
		if (na!=null) temp.nodes.addLast(na);
		temp.nodes.addAll(b.nodes);
		if (nb!=null) temp.nodes.addLast(nb);
		temp.calcSpline();
		return temp;
	}
	
	/**
	 * Extends the curve along its end tangents until it reaches the range borders.
	 * 
	 * @param a The curve to start
	 * @return A Curve extended an endpoint on minX and/or minY and/or maxX and/or maxY respectively.
	 */
	private CurveConfig extrapolateFurther(CurveConfig a)
	{
		Node min = a.nodes.getFirst(), max = a.nodes.getLast();
		Node emin = null, emax = null;
		CurveConfig temp = new CurveConfig();
		if (min.x > xMin && min.y > yMin) {
			// Follows the start tangent back until it meets either the xMin or the yMin border,
			// whichever it reaches first. This code assumes a positive slope; with t of 0 the x
			// formula divides by zero.
			double t = a.spline.mintangent();
			double y = min.y - t * (min.x - xMin);
			double x = min.x - (min.y - yMin) / t;
			// A larger y gap than x gap means the tangent crosses the left border before dropping
			// to yMin. In that case the node goes on x = xMin, otherwise on y = yMin.
			if (y - yMin > x - xMin) 
				emin = new Node(xMin, y);
			else 
				emin = new Node(x, yMin);
		}
		if (max.x < xMax && max.y < yMax) {
			double t = a.spline.maxtangent();
			double y = max.y + t * (xMax - max.x);
			double x = max.x + (yMax - max.y) / t;
			// The mirror of the start case: the node goes on whichever of the xMax or yMax borders
			// the end tangent reaches first.
			if (yMax - y > xMax - x)
				emax = new Node(xMax, y);
			else
				emax = new Node(x, yMax);
		}
		if (emin != null) temp.addNode(emin);
		for (Node n : a.nodes) temp.addNode(n);
		if (emax != null) temp.addNode(emax);
		temp.calcSpline();
		return temp;
	}

	/**
	 * Creates an Node at minX, extrapolated from 'a' and 'b'.
	 * @param a Reference curve.
	 * @param b Extrapolated curve.
	 * @return Generated node at minX or null if no node is generated.
	 */
	private Node extrapolateMin(CurveConfig a, CurveConfig b)
	{
		if (a.nodes.size()<2 || b.nodes.size()<2)
			return null;
		
		// If the first node of s0 is right from the first node of s1,
		// extrapolate the s0 curve further till the first x of s1
		Node s1 = a.nodes.getFirst();
		Node s0 = b.nodes.getFirst();
		if (s0.x <= s1.x) return null;
		
		// The same offset rule as extrapolateMax, applied at the low end. The new node sits at a's
		// first x and keeps b's distance from a.
		double delta = s0.y - a.spline.value(s0.x);
		return new Node(s1.x,s1.y + delta);
	}
	
	/**
	 * Sets the View range in X dimension.
	 * If xMin is not smaller than xMax, no changes are applied.
	 * @param xMin Minimum X range.
	 * @param xMax Maximum X range.
	 */
	public void setXRange(double xMin, double xMax){
		if(xMin < xMax){
			this.xMin=xMin;
			this.xMax=xMax;
			repaint();
		}
	}

	/**
	 * Sets the View range in Y dimension.
	 * If yMin is not smaller than yMax, no changes are applied.
	 * @param yMin Minimum Y range.
	 * @param yMax Maximum Y range.
	 */
	public void setYRange(double yMin, double yMax){
		if(yMin < yMax){
			this.yMin=yMin;
			this.yMax=yMax;
			repaint();
		}
	}

	/**
	 * Clears both curves and creates numNodes nodes on each of them.
	 * The forward curve starts xdelta right of xMin and is shifted down by ydelta,
	 * the backward curve ends xdelta left of xMax and is shifted up by ydelta.
	 * @param numNodes Number of nodes to create on each curve.
	 * @param xdelta The distance of the outer end nodes to xMin or xMax in X direction.
	 * @param ydelta The shift of the curves in Y direction.
	 */
	public void clearNodes(int numNodes, double xdelta, double ydelta){
		try{
			curvesLock.lock();
			// The forward curve runs from xMin+xdelta to xMax and is lowered by ydelta. The
			// backward curve runs from xMin to xMax-xdelta and is raised by ydelta.
			curves.get(0).clearNodes(numNodes, ydelta, xdelta, 0, xMin, xMax);
			curves.get(1).clearNodes(numNodes, -ydelta, 0, xdelta, xMin, xMax);
			backupValid=false;
		}finally{
			curvesLock.unlock();
		}
		repaint();
	}
	
	
	/**
	 * Removes all nodes of all curves.
	 */
	public void removeAllNodes(){
		try{
			curvesLock.lock();
			for(CurveConfig curve: curves){
				curve.removeAllNodes();
				// Clearing loadedCurve as well keeps any earlier loaded data from reappearing.
				curve.loadedCurve = null; // -> force display truely blank (only axis)
			}
		}finally{
			curvesLock.unlock();
		}
		repaint();
	}

	/**
	 * 
	 * @param index 0 (forward) or 1 (backward)
	 * @return The current number of extracted nodes in the specified curve. 
	 */
	public int getNumNodes(int index){
		if (isValidIndex(index) == false) return 0;
		
		return curves.get(index).nodes.size();
	}
	/**
	 * Adds a new node to a curve 0..1 at the given <code>x</code>/<code>y</code> coordinate.
	 * If a node with the same x value exists, its y value is overwritten.
	 * [x,y] are the x and y coordinate in the real world.
	 * @param index the curve 0..1, respectively forward or backward lut
	 * @param x x real world node coordinate e.g. frameBuffer code
	 * @param y y real world node coordinate e.g. lensAngle code
	 */
	public void addNode(int index, double x, double y) {
		if (isValidIndex(index) == false) return;
		
		try{
			curvesLock.lock();
			curves.get(index).addNode(new Node(x, y));
		}finally{
			curvesLock.unlock();
		}
	}

	/**
	 * Sets the curve out of the arrays x,y
	 * @param curve [0..1]
	 * @param x x real world node coordinate e.g. frameBuffer code
	 * @param y y real world node coordinate e.g. lensAngle code
	 */
	public void setCurve(int curve, double[] x, int[] y)
	{
		if (isValidIndex(curve) == false) return;
		
		try{
			curvesLock.lock();
			curves.get(curve).base.clear();	//clear the nodes
			for(int i=0;i<y.length;i++) {
				curves.get(curve).base.add(i, new Node(x[i], y[i]));	//add nodes
			}
			curves.get(curve).extractNodes();
		}finally{
			curvesLock.unlock();
		}
		repaint();
	}

	/**
	 * Sets both curves out of the arrays;
	 * @param fx forward curve, x components
	 * @param fy forward curve, y components
	 * @param bx backward curve, x components
	 * @param by backward curve, y components
	 */
	public void setCurve(double[] fx, int[] fy, double[] bx, int[] by)
	{
		int l = fy.length;
		try{
			curvesLock.lock();
			curves.get(0).base.clear();	
			curves.get(1).base.clear();	
			for(int i=0;i<l;i++) {
				curves.get(0).base.add(i, new Node(fx[i], fy[i]));	//add the nodes of the forward transformation
				curves.get(1).base.add(i, new Node(bx[i], by[i]));	//add the nodes of the backward transformation
			}
			curves.get(0).extractNodes();
			curves.get(1).extractNodes();
		}finally{
			curvesLock.unlock();
		}
		repaint();
	}

	/**
	 * Replaces the node at specified curve 0..1 if a node at the same x or y coordinate exists. 
	 * Otherwise adds a new node. Mainly used to move a node close to minX or maxX or minY or maxY.
	 */
	public void addOrUpdateNode(int index, double x, double y) {
		if (isValidIndex(index) == false) return;
		
		try{
			curvesLock.lock();
			curves.get(index).addOrUpdateNode(new Node(x, y));
		}finally{
			curvesLock.unlock();
		}
	}

	public boolean hasNextNode(int index, double x) {
		if (isValidIndex(index) == false) return false;
		
		Node last = curves.get(index).getLastNode();
		return last != null && last.x > x;
	}

	public boolean hasPrevNode(int index, double x) {
		if (isValidIndex(index) == false) return false;
		
		Node first = curves.get(index).getFirstNode();
		return first != null && first.x < x;
	}

	public Node getFirstNode(int index) {
		if (isValidIndex(index) == false) return null;
		
		return curves.get(index).getFirstNode();
	}

	public Node getNextNode(int index, double x) {
		if (isValidIndex(index) == false) return null;
		
		for (Node n : curves.get(index).nodes) {
			// Returns the first node strictly right of x. If no node lies right of x, the last
			// node is returned, or null when the list is empty.
			if (n.x > x) { return n; }
		}
		return curves.get(index).getLastNode();
	}

	public Node getPrevNode(int index, double x) {
		if (isValidIndex(index) == false) return null;
		
		Node old = null;
		for (Node n : curves.get(index).nodes) {
			if (n.x >= x) {
				// Returns the nearest node left of x. If no node lies left of x, the first node is
				// returned; if all nodes lie left of x, the last one is.
				if (old == null)			return n;
				else						return old;
			}
			old = n;
		}
		return old;
	}

	public Node getLastNode(int index) {
		if (isValidIndex(index) == false) return null;
		
		return curves.get(index).getLastNode();
	}
	
	public Node getNodeX(int index, double x) {
		if (isValidIndex(index) == false) return null;
		
		Node ret = null;
		for (Node n : curves.get(index).base) {
			// The last matching node is kept, unlike CurveConfig.getNodeX, which returns the
			// first.
			if (n.x == x) ret = n;
		}
		return ret;
	}
	
	public Node getNodeY(int index, double y) {
		if (isValidIndex(index) == false) return null;
		
		Node ret = null;
		for (Node n : curves.get(index).base) {
			if (n.y == y) ret = n;
		}
		return ret;
	}

	public double getValue(int index, double x)
	{
		if (isValidIndex(index) == false) return 0;
		
		// This reads the extrapolated spline set by calcExtrapolation, not the spline of the curve
		// shown on screen.
		return esplines.get(index).value(x);
	}

	/**
	 * @return the interpolateLinear
	 */
	public boolean isInterpolateLinear() {
		return interpolateLinear;
	}

	/**
	 * @param interpolateLinear the interpolateLinear to set
	 */
	public void setInterpolateLinear(boolean interpolateLinear) {
		if(this.interpolateLinear != interpolateLinear){
			boolean old = this.interpolateLinear;
			this.interpolateLinear = interpolateLinear;
			repaint();
			firePropertyChange(PROP_INTERPOLATE_LINEAR, old, interpolateLinear);
		}
	}

	/**
	 * @return the extrapolate endpoints mode
	 */
	public boolean isExtrapolateEnds() {
		return extrapolateEnds;
	}

	/**
	 * @param extrapolate endpoints mode
	 */
	public void setExtrapolateEnds(boolean extrapolateEnds) {
		if(this.extrapolateEnds != extrapolateEnds){
			boolean old = this.extrapolateEnds;
			this.extrapolateEnds = extrapolateEnds;
			// extractNodes reads extrapolateEnds, so the flag must be set before it runs. This
			// does not recompute the splines.
			curves.get(0).extractNodes();
			curves.get(1).extractNodes();
			repaint();
			firePropertyChange(PROP_EXTRAPOLATE_ENDS, old, extrapolateEnds);
		}
	}
	/**
	 * The user put data.
	 * @return forward or backward nodes. That is what you put in.
	 */
	public LinkedList<Node> getBaseNodes(int index)
	{
		if (isValidIndex(index) == false) return null;
		
		return curves.get(index).getBaseNodes();
	}

	/**
	 * The system calculated extrapolated nodes.
	 * @return extracetd nodes calculated from base nodes. If no extrapolation is calculated, base = extracted nodes.
	 */
	public LinkedList<Node> getExtractedNodes(int index)
	{
		if (isValidIndex(index) == false) return null;
		
		return curves.get(index).getExtractedNodes();
	}

	/**
	 * Is a node marked for edit?
	 * @return True if a node is marked for edit. False if not.
	 */
	public boolean isNodeSelected()
	{
		if (isValidIndex(selectedCurve) == false) return false;
		
		return curves.get(selectedCurve).getSelectedNode() != null;
	}

	/**
	 * Sets the x position for the mark. The curve to be edited is set.
	 * @param x The mark position.
	 * @return True if a matching node is found.
	 * @param index Index of the curve.
	 */
	public boolean setMarkX(int index, double x)
	{
		selectedCurve = index;
		return setMarkX(x);
	}

	/**
	 * Sets the x position for the mark.
	 * @param x The mark position.
	 * @return True if a matching node is found.
	 */
	public boolean setMarkX(double x)
	{
		if (x >= xMin && x <= xMax) {
			markX = x;
			repaint();
		}
		return isNodeSelected();
	}

	/**
	 * Sets the y position for the mark. The curve to be edited is set.
	 * @param index Index of the curve.
	 * @param y The mark position.
	 * @return True if a matching node is found.
	 */
	public boolean setMarkY(int index, double y)
	{
		selectedCurve = index;
		return setMarkY(y);
	}

	/**
	 * Sets the y position for the mark.
	 * @param y The mark position.
	 * @return True if a matching node is found.
	 */
	public boolean setMarkY(double y)
	{
		if (y >= yMin && y <= yMax) {
			markY = y;
			repaint();
		}
		return isNodeSelected();
	}

	/**
	 * Gets the x position of the mark.
	 * @return the markX
	 */
	public double getMarkX() {
		return markX;
	}

	/**
	 * Gets the y position of the mark.
	 * @return the markY
	 */
	public double getMarkY() {
		return markY;
	}

	/**
	 * Sets the mark position to a node.
	 * @param index Index of the curve.
	 * @param node The new mark position.
	 * @return the given node
	 */
	public Node setMarksToNode(int index, Node node)
	{
		if (node.x>=xMin && node.y>=yMin && node.x<=xMax && node.y<=yMax)
		{
			markX = node.x;
			markY = node.y;
			selectedCurve = index;
			repaint();
		}
		return node;
	}

	public Node getEpT() {
		return epT;
	}

	public void setEpT(Node epT) {
		this.epT = epT;
		repaint();
	}

	public Node getEpW() {
		return epW;
	}

	public void setEpW(Node epW) {
		this.epW = epW;
		repaint();
	}

	public double getMaxDxDy() {
		double maxdxdy = 0;
		for (CurveConfig c : curves) {
			Node prev = null;
			for (Node next : c.base) {
				
				if (prev != null) {
					double dx = next.x - prev.x;
					double dy = next.y - prev.y;
					// Both deltas are floored at 1 to avoid division by zero and extreme ratios.
					// Example: dx=1000 and dy=10 give 100.
					if (dx<1) dx = 1;
					if (dy<1) dy = 1;
					double dxdy = dx > dy ? dx / dy : dy / dx;
					if (dxdy > maxdxdy) {
						maxdxdy = dxdy;
					}
				}
				prev = next;
			}			
		}		
		return maxdxdy;
	}

	private boolean isValidIndex(int index)
	{
		return index>=0 && index<curves.size();
	}
	/**
	 * Removes the node with the given x value. Has no effect if there is no such node.
	 * @param index Index of the curve the node is removed from.
	 * @param x The X-coord value of the node.
	 */
	public void removeNode(int index, double x) {
		if (isValidIndex(index) == false) return;
		
		try{
			curvesLock.lock();
			curves.get(index).removeNode(curves.get(index).getNodeX(x));
		}finally{
			curvesLock.unlock();
		}
	}

	/**
	 * @param index Index of the curve.
	 * @return Return the selected Node. If none is selected, 'null' is being returned.
	 */
	public Node getSelectedNode(int index)
	{
		if (isValidIndex(index) == false) return null;
		
		return curves.get(index).getSelectedNode();
	}

	/**
	 * Interpolates the lut array at x, with the lut entries spread equidistantly over [xMin, xMax].
	 * @param lut data array with equidistant x
	 * @param x expected position
	 * @return interpolated value
	 */
	public double curveInterpolate(int[] lut, double x)
	{
		return Utils.curveInterpolate(lut, x, xMin, xMax);
	}
	/**
	 * @return the gridX
	 */
	public int getGridX() {
		return gridX;
	}
	/**
	 * @param gridX the gridX to set
	 */
	public void setGridX(int gridX) {		
		if(gridX > 0){
			this.gridX = gridX;
		}
	}
	/**
	 * @return the gridY
	 */
	public int getGridY() {
		return gridY;
	}
	/**
	 * @param gridY the gridY to set
	 */
	public void setGridY(int gridY) {		
		if(gridY > 0){
			this.gridY = gridY;
		}
	}

	private int xPos(double x)
	{
		// Converts data to screen coordinates. The result is truncated toward zero after scaling,
		// so xVal(xPos(x)) can differ from x by up to one pixel's worth of data.
		return (int) ((x - xNull) * xScale) + xOff;
	}

	private int yPos(double y)
	{
		return (int) ((y - yNull) * yScale) + yOff;
	}

	private double xVal(double x)
	{
		return (x - xOff) / xScale + xNull;
	}
	
	private double yVal(double y)
	{
		return (y - yOff) / yScale + yNull;
	}

	private boolean zoomSupport = false;
	private int zoomPosition = 0;
	private double originX = 0;
	private double originY = 0;
	private int mouseX, mouseY; 

	private void resetZoom()
	{
		zoomPosition = 0;
		originX = 0;
		originY = 0;
	}
	
	private double xScale; // scaling factors to fit image in component
	private double yScale;
	private double xNull; // data value shown at the screen offset
	private double yNull;
	private int xOff; // screen coordinate of the visible data origin
	private int yOff;

	private void recalcScaling()
	{
		// set up scaling: from arbitrary image coordinates to screen coordinates
		int w = getWidth();
		int h = getHeight();
		
		// Each wheel step scales the view by 1.2, with at most 7 steps allowed. The origin is
		// clipped so that the visible window stays inside [min, max] on both axes.
		double zoomFactor = Math.pow(1.2, zoomPosition);
		originX = Utils.clip(originX, 0, (xMax-xMin) * (1 - 1 / zoomFactor));
		originY = Utils.clip(originY, 0, (yMax-yMin) * (1 - 1 / zoomFactor));
		
		this.xScale = zoomFactor * (w - 1) / (xMax - xMin);
		// The y scale is negative because yMin minus yMax is negative. Together with yOff = h-1
		// this puts yMin at the bottom row.
		this.yScale = zoomFactor * (h - 1) / (yMin - yMax);
		
		this.xNull = xMin + originX;
		this.yNull = yMin + originY;

		this.xOff = 0; // movement
		this.yOff = h - 1;	// flip y axis
	}
	
	/**
	 * Paints the graph to the <code>JComponent</code>.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		Graphics2D g2d = (Graphics2D) g;
		
		paintPrepare(g2d, w, h);
		recalcScaling();
		paintGrid(g2d, w, h);
		try {
			curvesLock.lock();
			paintBackup(g2d, w, h);
			paintCurves(g2d, w, h);
		}finally{
			curvesLock.unlock();
		}
		paintNames(g2d, w, h);
		paintMarks(g2d, w, h);
		paintTweaks(g2d, w, h);
		paintOptions(g2d, w, h);

	}

	/**
	 * Prepares the image for painting: anti-aliasing, background color and foreground color.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintPrepare(Graphics2D g2d, int w, int h)
	{
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // anti-aliasing
		g2d.setColor(this.getBackground());
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
		g2d.setColor(getForeground());
		g2d.setFont(new Font("Arial", Font.BOLD, 9));
	}

	/**
	 * Draws the grid to the <code>JComponent</code>.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintGrid(Graphics2D g2d, int w, int h)
	{
		double posX;
		double posY;
		// draw grid lines
		g2d.setColor(this.gridColor);
		for (int x = 1; x < this.gridX; x++) {
			posX = xMin + x * (xMax - xMin) / gridX;
			g2d.drawLine(xPos(posX), yPos(yMin), xPos(posX), yPos(yMax));
		}
		for (int y = 1; y < this.gridY; y++) {
			posY = yMin + y * (yMax - yMin) / gridY;
			g2d.drawLine(xPos(xMin), yPos(posY), xPos(xMax), yPos(posY));
		}
	}

	/**
	 * Draws the curves to the <code>JComponent</code>.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintCurves(Graphics2D g2d, int w, int h)
	{
		// Painting is skipped while a file loads, or while either curve has no extracted nodes,
		// because the range shading below needs the first and last node of both curves.
		if(isFileLoading || curves.size()!=2 
				|| curves.get(CURVE_BACKWARD).nodes.isEmpty()
				|| curves.get(CURVE_FORWARD).nodes.isEmpty())
		{
			return;
		}
		
		g2d.setColor(DEFAULT_COLOR_FORBIDDEN);
		if(drawRangeX){
			try{
				//Left
				double x = curves.get(CURVE_BACKWARD).getFirstNode().x;
				// The area left of the backward curve's first x and right of the forward curve's
				// last x is shaded as outside the usable range.
				if(x>xMin) g2d.fillRect(0,0,xPos(x), h-1);
				//Right
				x = curves.get(CURVE_FORWARD).getLastNode().x;
				if(x<xMax) g2d.fillRect(xPos(x), 0,w-1, h-1);
			}catch(NullPointerException npe){
				//Needed in case curves.get(CURVE_BACKWARD).getFirst/last returns null
			}
		}
		if(drawRangeY){
			try{
				//Buttom
				double y = curves.get(CURVE_BACKWARD).getFirstNode().y;
				if(y>yMin) g2d.fillRect(0,yPos(y),w-1, h-1);
				//Upper
				y = curves.get(CURVE_FORWARD).getLastNode().y;
				if(y<yMax) g2d.fillRect(0,0,w-1,yPos(y));
			}catch(NullPointerException npe){
				//Needed in case curves.get(CURVE_BACKWARD).getFirst/last returns null
			}
		}		
		Node selNode = getSelectedNode(selectedCurve);
		for(int i = 0; i < 2; i++){
			CurveConfig c = curves.get(i);
			CurveConfig o = curves.get(i==CURVE_BACKWARD?CURVE_FORWARD:CURVE_BACKWARD);
			
			 Node min = this.extrapolateMin(o, c);
			 Node max = this.extrapolateMax(o, c);
			 int addMin = min==null?0:1;
			 int addMax = max==null?0:1;
	
			// The polyline array holds the curve nodes plus one slot for each extrapolated end
			// that is present. An index offset of addMin keeps the min node at position 0.
			int nodes = c.nodes.size() + addMin + addMax;
			int xInt[] = new int[nodes];
			int yInt[] = new int[nodes];
			
			//Add extrapolated min
			if(min!=null){
				xInt[0] = xPos(min.x);
				yInt[0] = yPos(min.y);
			}
			//Add curve
			for(int n = 0;n < c.nodes.size(); n++){
				Node b = c.nodes.get(n);
				xInt[n+addMin] = xPos(b.x);
				yInt[n+addMin] = yPos(b.y);
			}
			//Add extrapolated max.
			if(max!=null){
				xInt[nodes-1] = xPos(max.x);
				yInt[nodes-1] = yPos(max.y);
			}
			g2d.setColor(c.color);
			g2d.drawPolyline(xInt, yInt, nodes);
			
			if (nodesVisible) {
				//draw nodes
				for (Node n : c.base) {
					// Selection is matched by coordinates, not identity, so the same point is also
					// highlighted on the other curve.
					if(selNode!=null && selNode.x == n.x && selNode.y == n.y) 
							g2d.setColor(this.highlight);
					else 
							g2d.setColor(c.color);
					int x = xPos(n.x);
					int y = yPos(n.y);
					g2d.drawRect(x-3, y-3, 6, 6);
				} // for node
			}		
		} // for graph

		// Draw wide/tele endpoint markers if declared
		g2d.setColor(Color.red);
		if (this.epW != null) drawNodeCross(g2d, epW);
		if (this.epT != null) drawNodeCross(g2d, epT);
		// Wide to tele indicator line
		if(this.epW != null && this.epT != null) {
			g2d.drawLine(xPos(this.epW.x), yPos(this.epW.y), xPos(this.epT.x), yPos(this.epT.y));
		}

	} // paintCurves

	/**
	 * Draws the backup curves into the component.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintBackup(Graphics2D g2d, int w, int h)
	{
		if(isFileLoading 
				|| isBackupValid() == false 
				|| isBackupVisible() == false 
				|| backup.size()!=2 
				|| backup.get(CURVE_BACKWARD).nodes.isEmpty() 
				|| backup.get(CURVE_FORWARD).nodes.isEmpty())
			return;
		
		for(int i = 0; i < 2; i++){
			// backup is only replaced by copyCurves under curvesLock, which paintComponent holds
			// during this call.
			CurveConfig c = backup.get(i); //Reads backup, thread-safe
			CurveConfig o = backup.get(i==CURVE_BACKWARD?CURVE_FORWARD:CURVE_BACKWARD);
			
			 Node min = extrapolateMin(o, c);
			 Node max = extrapolateMax(o, c);
			 int addMin = min==null?0:1;
			 int addMax = max==null?0:1;
	
			int nodes = c.nodes.size() + addMin + addMax;
			int xInt[] = new int[nodes];
			int yInt[] = new int[nodes];
			
			//Add extrapolated min
			if(min!=null){
				xInt[0] = xPos(min.x);
				yInt[0] = yPos(min.y);
			}
			//Add curve
			for(int n = 0;n < c.nodes.size(); n++){
				Node b = c.nodes.get(n);
				xInt[n+addMin] = xPos(b.x);
				yInt[n+addMin] = yPos(b.y);
			}
			//Add extrapolated max.
			if(max!=null){
				xInt[nodes-1] = xPos(max.x);
				yInt[nodes-1] = yPos(max.y);
			}
			g2d.setColor(c.color.darker());
			g2d.drawPolyline(xInt, yInt, nodes);			
		}
	}

	/**
	 * Draws the curve names into the component.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintNames(Graphics2D g2d, int w, int h)
	{
		int px = 2;
		int py = 2;
		for(CurveConfig c : curves){
			String n = c.getName();
			if(n!=null){
				g2d.setColor(c.color);
				int sh = g2d.getFontMetrics().getAscent();
				int sw = g2d.getFontMetrics().stringWidth(n);
				g2d.drawString(n, px, py + sh);
				px+=sw+2;
			}
		}
	}

	/**
	 * Draws the markX and markY to the <code>JComponent</code>.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintMarks(Graphics2D g2d, int w, int h)
	{
		g2d.setColor(this.markColor);
		if (markXVisible) g2d.drawLine(xPos(markX), 0, xPos(markX), h - 1);
		if (markYVisible) g2d.drawLine(0, yPos(markY), w - 1, yPos(markY));
	}

	/**
	 * Paints the nodes the user has entered to identify the tweak.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintTweaks(Graphics2D g2d, int w, int h)
	{
		if(tweakVisible == false) return;
		
		paintTweak(tweakPointA, "A", g2d, w, h);
		paintTweak(tweakPointB, "B", g2d, w, h);
	}
	
	/**
	 * Paints one node the user has entered to identify the tweak.
	 * @param p The tweak point.
	 * @param label Name of the tweak point.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintTweak(LensMatchTweakPoint p, String label, Graphics2D g2d, int w, int h)
	{
		if(p != null && p.isDefined()){
			g2d.setColor(p.isForward()?getCurveColor(CURVE_FORWARD):getCurveColor(CURVE_BACKWARD));
			drawNodeCross(g2d, new Node(p.getX(), p.getY()));
			g2d.drawString(label, xPos(p.getX()) + 3, yPos(p.getY()) + 10);
		}
	}
	
	/**
	 * Paints options. Auto-layouts the options.
	 * @param g2d Graphics surface of the component to be painted.
	 * @param w Width of the component.
	 * @param h Height of the component.
	 */
	private void paintOptions(Graphics2D g2d, int w, int h)
	{
		if(optionsVisible){
			final int startx = 5;
			final int starty = 20;
			final int margin = 3;
			int x = startx;
			int y = starty;
			int maxw = 0; //The longest string
			g2d.setColor(Color.white);
			for(AbstractGraphOption option: options){
				option.paint(g2d, x, y);
				y+=option.getHeight() + 2;
				int width = option.getWidth();
				if(width > maxw) maxw = width; 
			}
			// The frame height follows the last y advance. Its width uses the widest option plus a
			// 3 px margin on each side.
			g2d.drawRect(startx - 3,starty-3, maxw + 6, y - starty + 6);
		}
	}

	/**
	 * Draws a +-shaped cross centered on node n, 3 px in each direction.
	 */
	private void drawNodeCross(Graphics2D g2d, Node n)
	{
		int x = xPos(n.x);	
		int y = yPos(n.y);
		g2d.drawLine(x - 3, y, x + 3, y);
		g2d.drawLine(x, y - 3, x, y + 3);
	}

	// -----------------------------------------------------------------------------------------------------
	//               G E T T E R S   A N D   S E T T E R S 
	// -----------------------------------------------------------------------------------------------------
	
	public void quit() {

	}
	/**
	 * @return the highlight
	 */
	public Color getHighlight() {
		return highlight;
	}

	/**
	 * @return the color of the given a curve index 0..1
	 */
	public Color getCurveColor(int index) {
		if (isValidIndex(index) == false) return Color.WHITE;
		
		return curves.get(index).color;
	}
	/**
	 * @return the gridColor
	 */
	public Color getGridColor() {
		return gridColor;
	}
	/**
	 * @return the markColor
	 */
	public Color getMarkColor() {
		return markColor;
	}
	/**
	 * @param gridColor the gridColor to set
	 */
	public void setGridColor(Color gridColor) {
		this.gridColor = gridColor;
	}

	/**
	 * @param highlight the highlight to set
	 */
	public void setHighlight(Color highlight) {
		this.highlight = highlight;
	}
	/**
	 * @param markColor the markColor to set
	 */
	public void setMarkColor(Color markColor) {
		this.markColor = markColor;
		repaint();
	}

	/**
	 * Set color of the given curve index
	 * @param index the curve index 0..1
	 * @param curveColor the color to set
	 */
	public void setCurveColor(int index, Color curveColor) {
		if (isValidIndex(index)) {
			curves.get(index).color = curveColor;
			repaint();
		}
	}
	
	/**
	 * Sets the names of the curves. Used during <code>paintComponent</code> to display the existing curves.
	 * @param index Index of the curve.
	 * @param name Name of the curve, can be null or empty
	 */
	public void setCurveName(int index, String name)
	{
		if(isValidIndex(index)){
			curves.get(index).setName(name);
			repaint();
		}
	}
	
	/**
	 * @return the selectedCurve
	 */
	public int getSelectedCurve() {
		return selectedCurve;
	}

	/**
	 * Defines which curve to be highlighted.
	 * @param selectedCurve the selectedCurve to set
	 */
	public void setSelectedCurve(int selectedCurve) {
		this.selectedCurve = selectedCurve;
		repaint();
	}
	/**
	 * @return the drawRange
	 */
	public boolean isDrawRangeX() {
		return drawRangeX;
	}
	/**
	 * @param drawRange the drawRange to set
	 */
	public void setDrawRangeX(boolean drawRange) {
		this.drawRangeX = drawRange;
		repaint();
	}
	/**
	 * @return the drawRangeY
	 */
	public boolean isDrawRangeY() {
		return drawRangeY;
	}
	/**
	 * @param drawRangeY the drawRangeY to set
	 */
	public void setDrawRangeY(boolean drawRangeY) {
		this.drawRangeY = drawRangeY;
		repaint();
	}
	/**
	 * @return the nodesVisible
	 */
	public boolean isNodesVisible() {
		return nodesVisible;
	}
	/**
	 * @param nodesVisible the nodesVisible to set
	 */
	public void setNodesVisible(boolean nodesVisible) {
		this.nodesVisible = nodesVisible;
		repaint();
	}

	/**
	 * @return markXVisible
	 */
	public boolean isMarkXVisible() {
		return markXVisible;
	}

	/**
	 * @param markXVisible new markXVisible value.
	 */
	public void setMarkXVisible(boolean markXVisible) {
		this.markXVisible = markXVisible;
		repaint();
	}

	/**
	 * @return markYVisible
	 */
	public boolean isMarkYVisible() {
		return markYVisible;
	}
	
	/**
	 * @param markYVisible new markYVisible value.
	 */
	public void setMarkYVisible(boolean markYVisible) {
		this.markYVisible = markYVisible;
		repaint();
	}

	/**
	 * @return backupVisible
	 */
	public boolean isBackupVisible()
	{
		return backupVisible;	 
	}

	/**
	 * @param backupVisible new backupVisible value.
	 */
	public void setBackupVisible(boolean backupVisible)
	{
		this.backupVisible = backupVisible;
		repaint();
	}
	
	/**
	 * @return the tweakVisible
	 */
	public boolean isTweakVisible() {
		return tweakVisible;
	}

	/**
	 * @param tweakVisible the tweakVisible to set
	 */
	public void setTweakVisible(boolean tweakVisible) {
		this.tweakVisible = tweakVisible;
		repaint();
	}
	
	/**
	 * @return the optionsVisible
	 */
	public boolean isOptionsVisible() {
		return optionsVisible;
	}

	/**
	 * @param optionsVisible the optionsVisible to set
	 */
	public void setOptionsVisible(boolean optionsVisible) {
		this.optionsVisible = optionsVisible;
		repaint();
	}

	/**
	 * @return the zoomSupport
	 */
	public boolean isZoomSupport() {
		return zoomSupport;
	}

	/**
	 * @param zoomSupport the zoomSupport to set
	 */
	public void setZoomSupport(boolean zoomSupport) {
		this.zoomSupport = zoomSupport;
		if(!zoomSupport)
			resetZoom();
	}





	// -----------------------------------------------------------------------------------------------------
	//               I N I T I A L I Z A T I O N 
	// -----------------------------------------------------------------------------------------------------
	
	private void initialize( Color bg, Color fg, Color highlight, Color markColor, Color gridColor)
	{			
		// Set UI colors
		this.setBackground(bg);
		this.setForeground(fg);	
		this.markColor = markColor;
		this.gridColor = gridColor;
	    this.highlight = highlight;
	    

        this.curvesLock.lock();
		try {
			//Create data lists: one for each curve
			curves.add(new CurveConfig());
			curves.add(new CurveConfig());
			
			//Create one spline for each curve
			esplines.add(new LutInterpolator());
			esplines.add(new LutInterpolator());
		} finally {
		    this.curvesLock.unlock();
		}
	    //Set default colors to curve configurations
	    setDefaultColors();
		//Start with two default nodes on each curve
		this.clearNodes(2, 0, 0);		
		addMouseListener();
		fillOptions();
	} 

	/** Default colors assigned to the curves. */
	final private static Color[] defaultColors = new Color[] {
		new Color( 0x88C6FF),
		new Color( 0xFFFFFF), 
		new Color( 0x56FFEB), 
		new Color( 0xFFF314),
		new Color( 0xFF70F7), 
		new Color( 0xff0000), 
		new Color( 0xB2FFC5),
		new Color( 0xF3C2FF),
		new Color( 0xC1BBA4),
		new Color( 0x3071D5),
		new Color( 0xC20084),
		new Color( 0xFF6A00),
		new Color( 0x007F46),
		new Color( 0xC49256),
		new Color( 0x00ff00),
		new Color( 0xFFF3A3),
		new Color( 0xFFAA8E),
		new Color( 0x4C9999),
		new Color( 0xB2E1FF)
	};
	
	/**
	 * Sets the default colors to all curves.
	 */
	private void setDefaultColors()
	{
		for(int i = 0;i < curves.size();i++){
			// Colors cycle through the table by curve index. With two curves only the first two
			// entries are used.
			curves.get(i).color = defaultColors[i %defaultColors.length]; 
		}
	}
	
	// -----------------------------------------------------------------------------------------------------
	//               M O U S E   R E L A T E D   S T U F F 
	// -----------------------------------------------------------------------------------------------------

	private void addMouseListener() {
		
		addMouseWheelListener(  new MouseWheelListener() {
			
			public void mouseWheelMoved(MouseWheelEvent e) {
				if (zoomSupport==false) return;
				int nextZoom = zoomPosition + e.getWheelRotation();
				int x = e.getX(), y = e.getY();
				// The data point under the cursor is recorded before rescaling. After rescaling,
				// the origin is shifted by the difference, so that point stays under the mouse.
				double xOld = xVal(x), yOld = yVal(y);
				zoomPosition = Utils.clip(nextZoom, 0, 7);
				recalcScaling();
				double xNew = xVal(x), yNew = yVal(y);
				originX += (xOld - xNew);
				originY += (yOld - yNew);
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (zoomSupport==false) return;
				super.mousePressed(e);
				mouseY = e.getYOnScreen();
				mouseX = e.getXOnScreen();
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				AbstractGraphOption option = findOption(x, y);
				if(option != null){
					option.click(x, y);
				}
		}});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (zoomSupport==false) return;
				int y = e.getYOnScreen();
				int x = e.getXOnScreen();
				// The drag is measured in screen coordinates and converted to data units through
				// the current scale. Dragging right lowers originX, which shifts the view left in
				// data terms.
				originX += xVal(mouseX) - xVal(x);
				originY += yVal(mouseY) - yVal(y);
				mouseX = x;
				mouseY = y;
				repaint();
			} 
		});		
	} // addMouseListener()
	
	private void fillOptions()
	{
		options.add(new BooleanGraphOption(this, "TweakVisible", "Tweaks visible", "Tweaks hidden"));
		options.add(new BooleanGraphOption(this, "BackupVisible", "Backup visible", "Backup hidden"));
		options.add(new BooleanGraphOption(this, "InterpolateLinear", "Linear Interpolation", "Smooth Interpolation"));
		options.add(new BooleanGraphOption(this, "ExtrapolateEnds", "Extrapolated Endpoints", "Fixed Endpoints"));
	}
	
	private AbstractGraphOption findOption(int x, int y){
		for(AbstractGraphOption option: options){
			if (x >= option.getX() 
					&& x < option.getX() + option.getWidth() 
					&& y >= option.getY() 
					&& y < option.getY() + option.getHeight()) 
					{
				return option;
			}
		}
		return null;
	}
	
	/**
	 * This class saves and loads a set of settings.
	 * The settings are mainly organized as a double linked list
	 *
	 */
	private class CurveConfig 
	{
		//Parameter of the curve
		public Color color;
		//Used for calculation 
		public LinkedList<Node> nodes;
		//Backuf for the raw curve.
		public LinkedList<Node> base;
		//Lock for node replacement.
		private ReentrantLock nodesLock = new ReentrantLock(true);
		//Spline to display 
		public LutInterpolator spline;
		//Used to initialize with existing curve
		public Integer[] loadedCurve;
		// name to be displayed with the curve (e.g. "@0")
		public String name = null;
		
		/**
		 * Creates color to white, base and nodes as  double linked list and loaded curve as null 
		 */
		public CurveConfig() {
			color = Color.white;
			loadedCurve = null;
			base = new LinkedList<Node>();
			nodes = new LinkedList<Node>();
		}
		/**
		 * Creates a deep copy of the given CurveConfig.
		 * @parma bluePrint the CurveConfig to be deep-copied.
		 */
		public CurveConfig(CurveConfig bluePrint)
		{
			this.color = bluePrint.color;
			// Clones the nodes
			this.base = new LinkedList<Node>();
			for(Node n: bluePrint.base) this.base.add(new Node(n));
			this.extractNodes();
			// The spline is rebuilt from the copied nodes only if the source had one. The copy
			// never shares the source's LutInterpolator.
			if(bluePrint.spline!=null) this.calcSpline();
			if(bluePrint.loadedCurve!=null) this.loadedCurve = Arrays.copyOf(bluePrint.loadedCurve, bluePrint.loadedCurve.length); 
			this.name = bluePrint.name;
		}
	
		/**
		 * Copies a set of nodes on the same order as base and calculates the nodes at
		 * xMin and xMax so that most of the space is taken.
		 */
		private void extractNodes()
		{
			LinkedList<Node> extracted = new LinkedList<Node>();
			for(Node n: base) extracted.add(n); // Copy nodes while preserving order and order in list
			
			//Left hand region: xMin to lowerthird, Right hand region: upperthird to xMax
			final double upperthird=xMin+2*(xMax-xMin)/3;
			final double lowerthird=xMin+1*(xMax-xMin)/3;
			
			Node start = getFirst(extracted), end = getLast(extracted);
			
			//Add (xMin|yMin) node at the beginning of the list when nothing in the left hand region (xMin,lowerthird)
			if(start==null || start.x > lowerthird) {
            	extracted.addFirst(new Node(xMin,yMin));
            }
			
			//Add (xMax|yMax) node at the end of the list when nothing in the right hand region (upperthird,xMax)
            if(end==null || end.x < upperthird) {
            	extracted.addLast(new Node(xMax,yMax));
            }
            // By this point extracted always holds at least two nodes, so get(1) and size()-2 are
            // valid. Each extra end node is rounded to an integer and placed on the border the end
            // secant reaches first.
            if (extrapolateEnds) {
	            //Extrapolate the min and max node
				Node min = extracted.get(0);
				if (min.x > xMin && min.y > yMin) {
					Node nxt = extracted.get(1);
					// The slope comes from the first two extracted nodes rather than from the
					// spline, because nodes and spline may not yet be consistent here.
					double t = (nxt.y - min.y) / (nxt.x - min.x);
					double y = min.y - t * (min.x - xMin);
					double x = min.x - (min.y - yMin) / t;
					if (y - yMin > x - xMin) 
						extracted.addFirst(new Node(xMin, Math.round(y)));
					else 
						extracted.addFirst(new Node(Math.round(x), yMin));
				}
				Node max = extracted.get(extracted.size()-1);
				if (max.x < xMax && max.y < yMax) {
					Node prv = extracted.get(extracted.size()-2);
					double t = (max.y - prv.y) / (max.x - prv.x);
					double y = max.y + t * (xMax - max.x);
					double x = max.x + (yMax - max.y) / t;
					if (yMax - y > xMax - x) 
						extracted.addLast(new Node(xMax, Math.round(y)));
					else
						extracted.addLast(new Node(Math.round(x), yMax));
				}	            
            }
            // nodes is swapped in as a new list and never edited in place. The nodes themselves
            // are shared with base, so changing one node's coordinates changes both lists.
            nodes = extracted;
            return;
		}
		
		/**
	     * Clears all nodes and creates numNodes nodes on the diagonal between min+deltaXmin
		 * and max-deltaXmax, shifted by -deltaY in y direction.
		 * Will invoke calcSpline().
	     * @param numNodes Number of nodes in the input range.
		 * @param deltaY Value subtracted from the y coordinate of each node.
		 * @param deltaXmin Distance of the first node to min.
		 * @param deltaXmax Distance of the last node to max.
		 * @param min Defines the smallest x value.
		 * @param max Defines the largest x value.
	     */
		public void clearNodes(int numNodes, double deltaY, double deltaXmin, double deltaXmax, double min, double max)
		{
			checkNodeLock();
			nodesLock.lock();
			double pMin = min+deltaXmin;
			double pMax = max-deltaXmax;
			// Both checks throw while nodesLock is held and before it is released, so a failing
			// call leaves the lock taken by this thread.
			if(numNodes < 0) throw new IllegalArgumentException("Number of nodes must be 0 or greater");
			if(pMax <= pMin) throw new IllegalArgumentException("deltaXmin and deltaXmax are too big");
			base.clear();
			double p;
			switch (numNodes) {
			case 0: // do not create any node, i.e. completely clear the curve
				break;
			case 1: // create only one node in the middle of the range
				// A single node is placed at the rounded middle of [min, max] and ignores
				// deltaXmin and deltaXmax. Example: 0..65535 gives p=32768, since 32767.5 rounds
				// up.
				p = (double)Math.round(min+(max-min)/2.0);
				base.add(new Node(p,p-deltaY));
				break;
			default: // creates 2 and more nodes
				// Always creates the first and last node
	        	base.addLast(new Node(pMin, pMin-deltaY));
	            // create other nodes between
	            for (int i=1; i<numNodes-1; i++) {
	                // round at integer level
	                p=(double)Math.round(min+i*(max-min)/(numNodes-1));
	                // Inner nodes are equally spaced over the full [min, max] range, then dropped
	                // if they fall outside (pMin, pMax). Example: 4 nodes on 0..65535 gives inner
	                // points 21845 and 43690.
	                if(p>pMin && p<pMax) base.addLast(new Node(p, p-deltaY));
	            }
	            //Creates the last node
	            base.addLast(new Node(pMax, pMax-deltaY));
			}
			extractNodes(); // flush into nodes
			calcSpline();
			TwoWayLutEditorGraph.this.repaint();
			// The lock is only released when some thread holds it. Even if the call above threw,
			// the lock stays held.
			if(nodesLock.isLocked()) nodesLock.unlock();
	
		}
		
		/**
		 * Sets the node at its approximate location or adds a new one.
		 * <ul>
		 * <li>If node minimum x or y value, replaces the first node.</li>
		 * <li>If node maximum x or y value, replaces the last node.</li>
		 * <li>If node x value is close to an existing node, replace this node.</li>
		 * <li>If node y value is close to an existing node, replace this node.</li>
		 * <li>If there is no such node, add a new.</li>
		 * </ul>
		 * Will invoke calcSpline().
		 * @param node The node to be added or adjusted to an existing node.
		 */
		public void addOrUpdateNode(Node node)
		{
			checkNodeLock();
			nodesLock.lock();
			
			boolean done=false;
			
			// The strategies are tried in a fixed order, and the first one that succeeds wins.
			// Border nodes take priority over the nearest-x match, which takes priority over the
			// nearest-y match; insertion is the fallback.
			if(!done) done = replaceFirstNode(node);
			if(!done) done = replaceLastNode(node);
			if(!done) done = replaceNodeX(node);
			if(!done) done = replaceNodeY(node);
			if(!done) done = insertNode(node);

			extractNodes(); //Recalculates the curve.
			calcSpline();
			if(nodesLock.isLocked()) nodesLock.unlock();
			if(checkForRepainting()) TwoWayLutEditorGraph.this.repaint();
		}
		
		/**
		 * Checks if node is at the start minimum x or y value.
		 * @param n The node to be checked.
		 * @return True if node is at or below xMin or yMin, false otherwise.
		 */
		private boolean isStartNode(Node n)
		{
			return n.x <= xMin || n.y <= yMin;
		}

		/**
		 * Checks if node is at the end maximum x or y value.
		 * @param n The node to be checked.
		 * @return True if node is at or above xMax or yMax, false otherwise.
		 */
		private boolean isEndNode(Node n)
		{
			return n.x >= xMax || n.y >= yMax;
		}

		/**
		 * Get first of a list. 
		 * @param list The list.
		 * @return The first node or 'null' in case the list is empty.
		 */
		private Node getFirst(LinkedList<Node> list)
		{
			return list.isEmpty() ? null : list.getFirst();
		}

		/**
		 * Gets last of a list. 
		 * @param list The list.
		 * @return Last node or 'null' in case the list is empty.
		 */
		private Node getLast(LinkedList<Node> list)
		{
			return list.isEmpty() ? null : list.getLast();			
		}

		/**
		 * Replaces the first node if n contains a minimum element.
		 * @param n
		 * @return True if first node is replaced, false otherwise.
		 */
		private boolean replaceFirstNode(Node n)
		{
			if(isStartNode(n)){
				Node start = getFirst(base);
				if(start!=null && isStartNode(start))
					base.removeFirst();
				//Remove all nodes not right of n
				start = getFirst(base);
				// Every node at or left of the new start node is discarded so that base stays
				// strictly increasing in x.
				while(start!=null && n.x >= start.x){
					base.removeFirst();
					start = getFirst(base);
				}
				base.addFirst(n);
				return true;
			}
			return false;
		}
		
		/**
		 * Replaces the last node if n contains a maximum element.
		 * @param n
		 * @return True if last node is replaced, false otherwise.
		 */		
		private boolean replaceLastNode(Node n)
		{
			if(isEndNode(n)){
				Node end = getLast(base);
				if(end!=null && isEndNode(end))
					base.removeLast();
				//Remove all nodes not left of n
				end = getLast(base);
				// Every node at or right of the new end node is discarded so that base stays
				// strictly increasing in x.
				while(end!=null && n.x <= end.x){
					base.removeLast();
					end = getLast(base);
				}
				base.addLast(n);
				return true;
			}
			return false;
		}
		
		/**
		 *  Replaces a node close to another node with a distance not greater than minDistance.
		 *  Points with equal x-coordinates are not allowed. 
		 * @param n 
		 * @return True if a node x component is replaced, otherwise false. 
		 */
		private boolean replaceNodeX(Node n)
		{
			Node nearest = null;
			double minDelta = Double.MAX_VALUE;
			//Search nearest x delta
			for(Node i: base){
				double delta = Math.abs(i.x - n.x);
				if(delta < minDelta){
					nearest = i;
					minDelta = delta;
				}
			}
			// The node nearest in x is moved onto the new position, including its y, when it lies
			// within minDistance (256 by default). On an empty base, minDelta stays at MAX_VALUE
			// and nothing is replaced.
			if(minDelta <= minDistance){
				nearest.x = n.x;
				nearest.y = n.y;
				return true;
			} 
			return false;
		}

		/**
		 *  Replaces a node close to another node with a distance not greater than minDistance.
		 *  Points with equal y-coordinates are not allowed.
		 * @param n
		 * @return True if a node y component is replaced, otherwise false. 
		 */
		private boolean replaceNodeY(Node n)
		{
			Node nearest = null;
			double minDelta = Double.MAX_VALUE;
			//Search nearest y delta
			for(Node i: base){
				double delta = Math.abs(i.y - n.y);
				if(delta < minDelta){
					nearest = i;
					minDelta = delta;
				}
			}
			// This matches on y distance but moves the node to the new x as well, which can change
			// the x order of base.
			if(minDelta <= minDistance){
				nearest.x = n.x;
				nearest.y = n.y;
				return true;
			}
			return false;
		}
		
		/**
		 * Inserts the node sorted by x. If a node with the same x exists, its y is overwritten.
		 * @param node The point to be inserted.
		 * @return always true
		 */
		private boolean insertNode(Node node)
		{
			boolean added = false;
			int index = 0;
			Node last = null;
			
			for (Node n : base) {
				// base is assumed to be sorted by x. A node with equal x is found only as the
				// predecessor of the first larger node, or as the last node. Its y is overwritten,
				// so x values stay unique.
				if (n.x > node.x){ 
					if(last != null && last.x == node.x)
						//Overwrite (incremental adaption of single node)
						last.y = node.y;
					else {
						//Insert
						index = base.indexOf(n);
						base.add(index, node);
					}
					added = true;
					//Stop search loop
					break;
				}
				last=n;
			}
			//Add at end of the list
			if (!added) {
				if (last!=null && last.x == node.x) 
					//Overwrite (incremental adaption of single node)
					last.y = node.y;
				else
					base.addLast(node);
			}
			
			extractNodes(); //Recalculates the curve.
			
			return true;
		}

		/**
		 * Inserts the node to the existing node list and resorts the node list.
		 * If a node with same x value exists, it gets overwritten.
		 * @param node Node to be added.
		 */
		public void addNode(Node node)
		{
			checkNodeLock();
			nodesLock.lock();
			
			insertNode(node);
			
			if(nodesLock.isLocked()) nodesLock.unlock();
			if(checkForRepainting()) TwoWayLutEditorGraph.this.repaint();
		}

		private boolean checkForRepainting()
		{
			// The spline is recomputed only when both curves exist, no file is loading and at
			// least two extracted nodes are present. curvesLock is taken only if no thread holds
			// it yet.
			if(!isFileLoading && curves.size()==2 && nodes.size()> 1) {
				boolean diffLocked = false;
				if (!curvesLock.isLocked()) {
					curvesLock.lock();
					diffLocked = true;
				}
				calcSpline(); //Flushes the new knot vector directly to the views.
				if (diffLocked) {
					curvesLock.unlock();
				}
				return true;
			}
			return false;
		}
		
		
		/**
		 * Gets the node with the exact x value.
		 * @param x The X value of the node.
		 * @return Node with this x value or null.
		 */
		public Node getNodeX(double x)
		{
			Node found = null;
			for(Node n: base){
				if (n.x == x){
					found = n;
					break;
				}
			}
			return found;
		}

		/**
		 * Gets the node with the exact y value.
		 * @param y The y value.
		 * @return Node with this y value or null.
		 */
		public Node getNodeY(double y)
		{
			Node found = null;
			for(Node n: base){
				if (n.y == y){
					found = n;
					break;
				}
			}
			return found;
		}

		/**
		 * Removes the node from the list. Will invoke calSpline();
		 * @param node The node to be deleted.
		 */
		public void removeNode(Node node)
		{
			if(node == null) return;
			checkNodeLock();
			nodesLock.lock();
			
			base.remove(node);
			
			extractNodes();
			calcSpline();							//removeNode
			TwoWayLutEditorGraph.this.repaint();
			if(nodesLock.isLocked()) nodesLock.unlock();
		}

		/**
		 * Removes all nodes
		 */
		public void removeAllNodes()
		{
			checkNodeLock();
			try{
				nodesLock.lock();
				base.clear();
				extractNodes();
			}finally{
				nodesLock.unlock();
			}
		}
		
		//Calculates the interpolation spline based on {@link LinkedList<Node> nodes}
		private void calcSpline()
		{
			try{
				double x[] = new double[nodes.size()];
				double y[] = new double[nodes.size()];
				int i=0;
				for(Node n: nodes) {
					x[i] = n.x;
					y[i] = n.y;
					i++;
				}
								
				spline = LutInterpolator.create(x, y);
				spline.setLinear(interpolateLinear);
			}catch(IllegalArgumentException ex){
				System.err.println("IllegalArgumentException caused by unordered mesh.");
				firePropertyChange(UNORDERED_MESH_ERROR, UNORDERED_MESH_ERROR, "IllegalArgumentException caused by unordered mesh.");
				if(nodesLock.isLocked()) nodesLock.unlock();
			}
		}

		
		/**
		 * Returns a selection which is closer than {@code #minDistance} to x or y.
		 * @return The selected node, if something is selected, null otherwise.
		 */
		public Node getSelectedNode()
		{
			//Firstly look if a node with an x value is selected
			for(Node n: base){
				// A node within minDistance of markX wins over any match on markY. Within each
				// pass, the first node in base order is returned.
				if(Math.abs(markX - n.x) < minDistance){
					return n;
				}
			}
			//Then look if a node with an y value is selected.
			for(Node n: base){
				if(Math.abs(markY - n.y) < minDistance){
					return n;
				}
			}
			return null;
		}
		private void checkNodeLock(){
		}
				
		/**
		 * @return First Node or null if no node exist.
		 */
		public Node getFirstNode()
		{
			return getFirst(nodes);
		}
		
		/**
		 * @return Last Node or null if no node exist.
		 */
		public Node getLastNode()
		{
			return getLast(nodes);
		}

		/**
		 * @return the baseNodes, i.e. what user has entered
		 */
		public LinkedList<Node> getBaseNodes()
		{
			return base;
		}

		/**
		 * System has extrapolated nodes shifted to min/max. This differs in most cases from the base nodes.
		 * @return extracetd nodes
		 */
		public LinkedList<Node> getExtractedNodes()
		{
			return nodes;
		}

		/**
		 * Nodes that moved outside the range are pulled back to the border: at most one node at
		 * the low end and one at the high end. Their y is taken from the current spline, and
		 * further out-of-range nodes on the same side are dropped.
		 */
		private void repairNodes()
		{
			LinkedList<Node> nodecopy = new LinkedList<Node>();

			boolean repairMin = false;//prevent min duplicates
			boolean repairMax = false;//prevent max duplicates
			
			for(Node n : base){
				//Do not write nodes below yMin or xMin.
				if(n.x < xMin || n.y < yMin){
					if(repairMin) continue;
					else{
						repairMin = true;
						n.x = xMin;
						// When the spline is still below yMin at xMin, a larger x is searched for
						// instead, then rounded up. The 25 is passed unchanged to
						// splineFindLarger.
						n.y = Math.round(spline.value(n.x));
						if(n.y < yMin){
							//XMin is out of range, use larger
							n.x = Math.ceil(TsxTwoWayLut.splineFindLarger(spline, xMin, yMin, 25));
							n.y = Math.round(spline.value(n.x));
						}
						nodecopy.addLast(n);
					}
				//Do not write nodes above yMax or above xMax
				} else if (n.x > xMax || n.y > yMax){
					if(repairMax) continue;
					else{
						repairMax = true;
						n.x = xMax;
						n.y = Math.round(spline.value(n.x));
						if(n.y > yMax){
							//XMax is out of range, take smaller
							n.x = Math.floor(TsxTwoWayLut.splineFindSmaller(spline, xMax, yMax, 25));
							n.y = Math.round(spline.value(n.x));
						}
						nodecopy.addLast(n);
					}
				//Write the node as is
				} else {
					nodecopy.addLast(n);	
				}
			}
			
			base = nodecopy;
			
			//Recalculates to be consistent to new base.
			extractNodes();
			calcSpline();
		}	
		
		/**
		 * Multiplies the base nodes with the gains and adds the offsets.
		 * @param offsetX
		 * @param offsetY
		 * @param gainX
		 * @param gainY
		 */
		public void applyTweak(double offsetX, double offsetY, double gainX, double gainY)
		{
			//Rounded to ints
			for(Node n: base){
				// Results are rounded to whole numbers, matching the integer format that
				// saveToFile writes.
				n.x = Math.round(n.x * gainX + offsetX);
				n.y = Math.round(n.y * gainY + offsetY);
			}
			extractNodes();
			calcSpline();
			
			//Repairs the nodes in case the nodes exceeds next range.
			repairNodes();
			
			TwoWayLutEditorGraph.this.repaint();
		}
		
		/**
		 * @return May null.
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name May be null or empty.
		 */
		public void setName(String name) {
			this.name = name;
		}		
	}
	
	/**
	 * Encapsulates simple nodes.
	 */
	public static class Node {
		public double x,y;		//Coordinates of the node.
		public Node(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
		
		public Node(Node bluePrint)
		{
			this.x = bluePrint.x;
			this.y = bluePrint.y;
		}
		@Override
		public String toString() {
			return "Node (" + Double.toString(x) + ", " + Double.toString(y) + ")";
		}

	}	
	
	/**
	 * @return the tweakPointA
	 */
	public LensMatchTweakPoint getTweakPointA()
	{
		return tweakPointA;
	}

	/**
	 * @param tweakPointA the tweakPointA to set
	 */
	public void setTweakPointA(LensMatchTweakPoint tweakPointA)
	{
		this.tweakPointA = tweakPointA;
		repaint();
	}

	/**
	 * @return the tweakPointB
	 */
	public LensMatchTweakPoint getTweakPointB()
	{
		return tweakPointB;
	}

	/**
	 * @param tweakPointB the tweakPointB to set
	 */
	public void setTweakPointB(LensMatchTweakPoint tweakPointB)
	{
		this.tweakPointB = tweakPointB;
		repaint();
	}
	
	/**
	 * Multiplies the base nodes of both curves with the gains and adds the offsets.
	 * @param offsetX
	 * @param offsetY
	 * @param gainX
	 * @param gainY
	 */
	public void applyTweak(double offsetX, double offsetY, double gainX, double gainY)
	{
		curves.get(CURVE_FORWARD).applyTweak(offsetX, offsetY, gainX, gainY); 
		curves.get(CURVE_BACKWARD).applyTweak(offsetX, offsetY, gainX, gainY);
	}

	/**
	 * @return backupValid
	 */
	public boolean isBackupValid()
	{
		return backupValid;
	}

	/**
	 * Copy the curve configuration to backup.
	 */
	public void backupCurves()
	{
		copyCurves(curves, backup);
		backupValid = true;
	}

	/**
	 * Copy the backup curve configuration to {@code curves}
	 */
	public void restoreCurves()
	{
		copyCurves(backup, curves);
	}

	/**
	 * Copy one curve configuration to another.
	 * @param src Source.
	 * @param dst Destination.
	 */
	private void copyCurves(List<CurveConfig> src, List<CurveConfig> dst)
	{
		try{
			curvesLock.lock();
			dst.clear();
			for(CurveConfig c: src){
				// Each CurveConfig is deep-copied, so later edits to curves do not reach backup,
				// and the reverse. dst is emptied even when src is empty.
				dst.add(new CurveConfig(c));
			}
		}finally{
			curvesLock.unlock();
		}
	}
	
	/**
	 * @return X-value of the first node of the backward curve
	 */
	public double getMinX()
	{
		// This throws NoSuchElementException when the backward curve has no extracted nodes.
		return curves.get(CURVE_BACKWARD).nodes.getFirst().x;
	}
	
	/**
	 * @return X-value of the last node of the forward curve
	 */
	public double getMaxX()
	{
		return curves.get(CURVE_FORWARD).nodes.getLast().x;
	}

	// -----------------------------------------------------------------------------------------------------
	//               S A V E   A N D   L O A D       
	// -----------------------------------------------------------------------------------------------------

	/**
	 * Identifier at the start of a curve file.
	 */
	final private static String CURVEFILE = "CURVEFILE"; 
	
	/**
	 * Saves the graph configuration to a file.
	 * @param fileName Filename, should have a directory to the file.
	 * @throws IOException Error writing to the file.
	 */
	public void saveToFile(String fileName) throws IOException
	{
		PrintWriter pw = null;
    	try {
    		curvesLock.lock();
        	pw = new PrintWriter(fileName);
    		pw.println(CURVEFILE); //For later identification
    		pw.println(2); //Number of curves
    		pw.println("0:"); //Curve identifier
    		pw.println(curves.get(0).base.size());
    		pw.println("1:");
    		pw.println(curves.get(1).base.size());
    		//Dump all nodes
            int i = 0;
			for (CurveConfig cc : curves)
            {
    			pw.println("curve:" + i);
    			i++;
        		for(Node n: cc.base){
        			// Coordinates are truncated to int on write. loadFromFile reads only integers,
        			// so fractional parts are lost on a save/load round trip.
        			pw.println((int)n.x + " ; " + (int)n.y);
        			// An extra space is printed after the last node's line. Scanner treats it as
        			// whitespace when loading.
        			if(n== cc.getLastNode()) pw.print(" ");
        		}
				pw.println();
            }
    	}
    	finally{
    		if(pw != null) pw.close();
    		curvesLock.unlock();
    	}
	}
	
	/**
	 * Loads the graph from a file. 
	 * @throws IOException Error reading file.
	 * @return 0 on success, a negative error code otherwise.
	 */
	public int loadFromFile(String fileName) throws IOException
	{
		
		isFileLoading = true;
    	Scanner s = null;
    	//0 if everything is fine, <0 otherwise.
    	int errorCode = 0;
    	try {
    		s = new Scanner(new BufferedReader(new FileReader(fileName)));
    		s.useLocale(Locale.US);
    		
    		//Check for CURVEFILE identifier
    		if(s.hasNext() && !CURVEFILE.equals(s.next())){
    			errorCode = -710;
    		}
    		//Check number of curves
    		if(errorCode == 0){
    			if(s.hasNextInt()){
    				int fileCurves = s.nextInt(); 
	    			if(fileCurves != 2) errorCode = -713;
    			}else errorCode = -711;
    		}
    		
	    	CurveConfig curve0 = null;
	    	CurveConfig curve1 = null;
    		//Check curve identifier
    		if(errorCode == 0){
    			curve0 = curves.get(0); 
    			curve1 = curves.get(1);
    			if(s.hasNext("0:") == false) errorCode = -714;
    		}
    		//Size of Curve 0
    		if(errorCode == 0){ 
    			// The node counts written after "0:" and "1:" are read and discarded. Node lists
    			// are parsed until the next token is not an integer.
    			s.next();s.nextInt();
    			if(s.hasNext("1:") == false) errorCode = -715;
    		}
    		//Size of Curve 1
    		if(errorCode == 0){ 
    			s.next("1:");s.nextInt();
    			if(s.hasNext("curve:0") == false) errorCode = -716;
    		}    			    			
        	//Forward
    		if(errorCode == 0){
        		s.next("curve:0");
    			// curvesLock is held while both curves are rebuilt. isFileLoading, set at the
    			// start, keeps paintCurves and automatic spline updates out of the half-loaded
    			// state.
    			curvesLock.lock();
    			curve0.removeAllNodes();
    			while(s.hasNextInt()){
    				// A missing ";" or y sets -718 but still adds the node, with y=0 if y is
    				// missing. Reading continues until a non-integer token.
    				double x = s.nextInt();
    				
    				if(s.hasNext(";")) s.next(";");
    				else errorCode = -718;
    				
    				double y = 0;
    				if(s.hasNextInt()) y = s.nextInt();
    				else errorCode = -718;
    				
    				curve0.addNode(new Node(x, y));	//add nodes
    			}
    			if(s.hasNext("curve:1") == false) errorCode = -717;
    		}
    		//Backward
    		if(errorCode == 0){
	    		s.next("curve:1");
				curve1.removeAllNodes();
				while(s.hasNextInt()){
					double x = s.nextInt();
					
					if(s.hasNext(";")) s.next(";");
    				else errorCode = -718;
    				
    				double y = 0;
    				if(s.hasNextInt()) y = s.nextInt();
    				else errorCode = -718;
					
					curve1.addNode(new Node(x, y));	//add nodes
				}
				curvesLock.unlock();
	    		isFileLoading = false; //From now on allow updates
		        for (CurveConfig curve : curves)
		        {
		        	curve.nodesLock.lock();
		            curve.calcSpline();
		            if(curve.nodesLock.isLocked()) curve.nodesLock.unlock();
		        }
		        // The mark moves to the first node of the forward curve. If that curve has no
		        // nodes the argument is null; any exception makes the load return -718.
		        setMarksToNode(0, curves.get(0).getFirstNode());
    		}
    	}
    	catch(IOException e){
    		throw e;
    	}
    	catch(Throwable e){
    		if(errorCode == 0) errorCode = -718;
    	}
    	finally{
			// This unlock is needed when an exception skipped the unlock in the backward block.
			// Because the catch swallows everything, errorCode is the only failure signal besides
			// IOException: any other exception gives -718 unless a code was already set.
			if(curvesLock.isLocked()) curvesLock.unlock();
			if(s != null) s.close();
			this.backupValid=false;
			isFileLoading = false;
            repaint();    		        
    	}
    	return errorCode;
	}

	// -----------------------------------------------------------------------------------------------------
	//               E X T R A P O L A T I O N     
	// -----------------------------------------------------------------------------------------------------

	/**
	 * Calculates the extrapolated splines of the curves and stores them in {@link #esplines}.
	 */
	public void calcExtrapolation()
	{
		// Both ends of each extrapolated curve are pushed out by this many x units. The new end
		// node continues the slope measured over the last extraExtra units of the spline. Example:
		// spline values 100 at x0 and 300 at x0+0x1000 give a new first node at (x0-0x1000, -100).
		double extraExtra = 0x1000;	// distance by which both ends are extended further
		try{
			curvesLock.lock();
		
	        for (int index = 0; index < curves.size(); index++)
	        {
	        	CurveConfig c = this.curves.get(index);
	            CurveConfig o = this.curves.get(index==CURVE_BACKWARD?CURVE_FORWARD:CURVE_BACKWARD);
	            // The opposite curve is passed as the reference, so each curve is extended only
	            // where the other one reaches further in x.
	            CurveConfig temp = this.extrapolateCurve(o, c);
	            if (extraExtra >0) {
		            // extend both ends linearly by extraExtra
		        	double x0 = temp.nodes.getFirst().x, x1 = x0+extraExtra;
		        	double y0 = temp.spline.value(x0), y1  = temp.spline.value(x1);
		        	temp.nodes.addFirst(new Node(x0 - extraExtra, y0 - (y1-y0)));
		        	x0 = temp.nodes.getLast().x; x1 = x0-extraExtra;
		        	y0 = temp.spline.value(x0); y1  = temp.spline.value(x1);
		        	temp.nodes.addLast(new Node(x0 + extraExtra,y0 + (y0-y1)));
		            temp.calcSpline();
	            }
	            // This replaces the spline that getValue and getSpline return. Until this method
	            // runs, those return the empty LutInterpolator created in initialize().
	            this.esplines.set(index, temp.spline);
	        }
		}finally {
			curvesLock.unlock();
		}
	}
	
	// -----------------------------------------------------------------------------------------------------
	//               N O D E   S I M P L I F I C A T I O N     
	// -----------------------------------------------------------------------------------------------------
	
	/**
	 * @param index Index of the curve.
	 * @return The extrapolated spline of the given curve, as calculated by {@link #calcExtrapolation()}.
	 */
	public LutInterpolator getSpline(int index)
	{
		if (isValidIndex(index) == false) return null;
		
		return esplines.get(index);
	}
	
	/**
	 * @return The extrapolated splines of both curves.
	 */
	public LutInterpolator[] getSplines()
	{
		LutInterpolator splines[] = new LutInterpolator[2];
		splines[CURVE_FORWARD] = getSpline(CURVE_FORWARD);
		splines[CURVE_BACKWARD] = getSpline(CURVE_BACKWARD);
		return splines;
	}
	
	/**
	 * Inserts a node into a list of nodes sorted by nodes.x
	 * @param node The node to be inserted.
	 * @param list The list. Must be sorted by nodes.x 
	 */
	private static void insertSorted(Node node, LinkedList<Node> list)
	{
		if(list.isEmpty()){
			list.add(node);
			return;
		}
		int index = 0;
		for(Node n: list){
			if(n.x > node.x){
				list.add(index, node);
				return;
			}
			index++;
		}
		list.addLast(node);
	}
	
	/**
	 * @param i Index within [0..len-1]
	 * @param len Length of the equidistant range [0..len-1]
	 * @return x 
	 */
	private double getXfromIndex(int i, int len)
	{
		// Maps a lut index to x, with entries spaced evenly over [xMin, xMax]. Example: len 5 on
		// 0..65535 maps index 1 to 16383.75. len must be at least 2.
		return xMin +  i * (xMax-xMin) / (len-1);		
	}
	
	/**
	 * Returns the crossing point between the tangents of two lines,
	 * going through p1-p2 and p3-p4.
	 * Has an error if there is a division of (almost) 0, because tangents are too flat.
	 * @param x1 coordinate x of point 1.
	 * @param x2 coordinate x of point 2.
	 * @param y1 coordinate y of point 1.
	 * @param y2 coordinate y of point 2.
	 * @param d01 delta between y1 and y0.
	 * @param d23 delta between y3 and y2.
	 * @return Node at intersection point. Is node 1 in case tangents are parallell.
	 */
	private Node extractNode(double x1, double x2, double y1, double y2, double d01, double d23)
	{
		// Segment slopes that are nearly equal (difference under 0.01) mean the lines are
		// parallel, so point 1 is returned unchanged.
		if(Math.abs(d01-d23) < 0.01){
			return new Node(x1,y1);
		}
		
		double s = x2 - x1; 
		// The fraction of the step s at which line 1 (slope d01 per step from p1) meets line 2
		// (slope d23 per step through p2). Example: with y1=0, y2=10, d01=2 and d23=12, omega =
		// (10-12)/(2-12) = 0.2.
		double omega = (y2-y1-d23) / (d01-d23);
		double x = x1 + omega * s;		
		double y = y1 + omega * d01;
		return new Node(x,y);
	}
	
	/**
	 * Node simplification method.
	 * @param lut Input array to use.
	 * @param nodes The list the new nodes have been inserted as an sorted array.
	 * @param threshold If deviation to last lut is greater than threshold, new node will be inserted.
	 * @return True if a new node is added, otherwise false.
	 */
	private boolean simplifyRecursive(double[] lut, LinkedList<Node> nodes, double threshold)
	{
		double xv[] = new double[nodes.size()];
		double yv[] = new double[nodes.size()];
		int i = 0;
		for(Node n: nodes){
			xv[i] = n.x;
			yv[i] = n.y;
			i++;
		}
		LutInterpolator spline = LutInterpolator.create(xv, yv);
		spline.setLinear(interpolateLinear);
		//Find worst distance
        int worstIndex = 0;
        double worstDelta = 0;
        double worstX = 0;
        // The first and last lut entries are skipped because simplify always places nodes at xMin
        // and xMax with exactly those values.
        for(i = 1; i < lut.length - 1; i++){
        	double x = getXfromIndex(i, lut.length);
			double delta = Math.abs(lut[i] - spline.value(x));
			if(delta > worstDelta){ 
				worstDelta = delta;
				worstIndex = i; //Index of the lut enty
				worstX = x; //x value of the lut entry
			}
		}
        // With no deviation of at least threshold left, the loop in simplify stops. Each call that
        // returns true adds exactly one node.
        if(worstDelta < threshold){
        	//the adjusted solution is good enough, or populated completely
        	return false;
        }
        
        Node n = null;
        //Find a place for the new node
        if(worstIndex >= 2 &&  worstIndex <= lut.length-3){
	        //extract the 5 points around the worstIndex:
	        double y0 = lut[worstIndex - 2];
			double x0 = getXfromIndex(worstIndex - 2, lut.length);           
			double y1 = lut[worstIndex - 1];        	
	        double x1 = getXfromIndex(worstIndex - 1,lut.length);
			double y2 = lut[worstIndex];	        
	        double x2 = getXfromIndex(worstIndex,lut.length);
			double y3 = lut[worstIndex + 1];
	        double x3 = getXfromIndex(worstIndex + 1,lut.length);
			double y4 = lut[worstIndex + 2];
	        double x4 = getXfromIndex(worstIndex+2,lut.length);
			
			// Calculate segment deltas
			double d01 = y1-y0, d12=y2-y1, d23=y3-y2, d34=y4-y3;
			
	        // A corner is detected when the slope changes by more than 1.5 on both adjacent
	        // segments and by more than 3 overall. The node then goes at the tangent intersection
	        // rather than at the worst sample.
	        boolean k12 = Math.abs(d01-d12) > 1.5 && Math.abs(d12-d23) > 1.5 && Math.abs(d01-d23) > 3;
	        boolean k23 = Math.abs(d12-d23) > 1.5 && Math.abs(d23-d34) > 1.5 && Math.abs(d12-d34) > 3;
	        //Determine node
	        if(k12){
	        	//Find node x1-x2 (the node in the middle)
	        	n=extractNode(x1, x2, y1, y2, d01, d23);
	        } else if(k23){
	        	//Find node x2-x3 (the node in the middle)
	        	n=extractNode(x2, x3, y2, y3, d12, d34);
	        } else 
        		//Choose the center of the segment
	        	n = new Node(x2, y2);
        }
        
        else{
        	//No node on the corner nodes possible
        	n = new Node(worstX,lut[worstIndex]);
        }
        
        //Insert n
        insertSorted(n, nodes);
        
		return true;
	}
	
	/**
	 * Reduces the input array to a list of nodes, starting with the nodes at xMin and xMax.
	 * @param lut input array. 
	 * @return Output node list.
	 */
	private LinkedList<Node> simplify(double []lut)
	{
		LinkedList<Node> newnodes = new LinkedList<Node>();

		newnodes.add(new Node(xMin,lut[0]));
		newnodes.add(new Node(xMax,lut[lut.length-1]));
				
		//Inserts new nodes as long as the worst deviation is not smaller than 6.
		while(simplifyRecursive(lut, newnodes, 6));
		
		return newnodes;
	}

	/**
	 * Scales and shifts {@code inValue} from the range defined with {@code inRangeMin} 
	 * and {@code inRangeMax} to the range defined with {@code outRangeMin} / {@code outRangeMax}.
	 * @param inRangeMin Minimum x value of the input range.
	 * @param inRangeMax Maximum x value of the input range.
	 * @param outRangeMin Minimum y value of the output range.
	 * @param outRangeMax Maximum y value of the output range.
	 * @param inValue The input value.
	 * @return Interpolation.
	 */
	private double rescale(double inRangeMin, double inRangeMax, double outRangeMin, double outRangeMax, double inValue)
	{
		// A linear map from the input range to the output range. Example: 50 in 0..100 becomes 1.5
		// in 1..2. Equal input bounds divide by zero.
		return (inValue-inRangeMin)*(outRangeMax-outRangeMin)/(inRangeMax-inRangeMin) + outRangeMin;
	}
}
