/*
 * Keeps a list of nodes sorted by x, rebuilds a LutInterpolator through them whenever CurveConfig
 * changes them, and samples it into an int array with getCurve. The CurveConfig methods that
 * change nodes share one fair lock with getCurve. The inverted modes feed 1/y to the interpolator
 * and invert again on reading. After node edits, curveIsValid records whether the sampled curve
 * never falls.
 */
package com.j3d.spc;

import com.j3d.math.LutInterpolator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleLut2D {

    /**
     * The number of evenly spaced samples, from the first node's x to the last node's x, that the
     * monotonic checks use.
     */
    private static final int SPLINE_SAMPLES = 256; //samples while lines exits between first and last node
    public static final String PROPCHANGE_SNAP = "snap";
    public static final String UNORDERED_MESH_ERROR = "unorderedMeshError";
    public static final String NOT_MONOTONICALLY_INCREASING = "notmonotonically increasing";
    
    /**
     * getCurve samples from xMin to xMax, and samples outside the nodes get yMin or yMax. The
     * default nodes sit at (xMin, yMin) and (xMax, yMax).
     */
    private double xMin = 0;
    private double xMax = 65535;
    private double yMin = 0;
    private double yMax = 65535;
    /**
     * The ends of the straight fallback line that calcSpline builds when there are no nodes.
     * Setting them does not rebuild the line.
     */
    private double yLeft = 0;
    private double yRight = 65535;
    private CurveConfig curve;
    /**
     * This fair lock is shared as CurveConfig.nodesLock, so the locking CurveConfig methods cannot
     * change nodes or the spline while getCurve samples.
     */
    private ReentrantLock curvesLock = new ReentrantLock(true);
    private boolean curveIsValid = true;
        
    public enum InterpolationMode {
        LINEAR (false, false),
        LINEAR_INVERTED (false, true),
        SMOOTH (true, false),
        SMOOTH_INVERTED (true, true);
        
        final boolean smooth;
        final boolean inverted;
        
        InterpolationMode(boolean smooth, boolean inverted) {
            this.smooth = smooth;
            this.inverted = inverted;
        }
    }
    
    private InterpolationMode interpolation;
        
    public SimpleLut2D(InterpolationMode interpolation) {
        this.interpolation = interpolation;
        curve = new CurveConfig();
    }
    
    // ---------------------------------------------------------------------------

    private double calcSampleX (double xMin, double xMax, int index, int samples) {
	// Index 0 gives xMin and index samples-1 gives xMax. For example, 0 to 65535 with 256 samples
	// puts index 1 at 257. samples must be at least 2.
	return xMin + index * (xMax - xMin) / (samples-1);
    }
    
    public void setXRange(double xMin, double xMax) {
        if (xMin < xMax) {
            this.xMin = xMin;
            this.xMax = xMax;
        }
    }
    
    public void setYRange(double yMin, double yMax) {
        if (yMin < yMax) {
            this.yMin = yMin;
            this.yMax = yMax;
        }
    }
    
    /**
     * The clear runs outside the lock. createDefaultNodes then locks, clears again and adds the
     * two default nodes.
     */
    public void setDefaultNodes() {
	curve.nodes.clear();
	curve.createDefaultNodes();
	curveIsValid = true;
    }
    
    /**
     * Clears without the lock and without rebuilding the spline. getCurve and the first/last
     * queries need at least one node, because LinkedList.getFirst throws on an empty list.
     */
    public void removeAllNodes() {
	curve.nodes.clear();
    }

    public int getNumNodes() {
        return curve.nodes.size();
    }
    
    /**
     * With two or more nodes, an x outside the span from the first node to the last goes to
     * setStartEndPoint and returns with no validity check. Otherwise insertNode adds or replaces
     * the node. For example, adding (70000, 100) to default nodes at 0 and 65535 takes the
     * endpoint branch.
     */
    public void addNode(double x, double y) {                    
        Node n = new Node(x, y);                
        if (curve.nodes.size() > 1) {                   
            boolean endpoint0Move = curve.checkForEndpointMoving(n);            
            if (endpoint0Move) {
                curve.setStartEndPoint(n);
                return;                
            }            
        }
        
        curve.insertNode(new Node(x, y));            
        if (curve.nodes.size() > 1) {
            curveIsValid = curve.checkMonotonicallyIncreasing();
        }
    }
    
    public void setAsStartPoint(Node node) {
        curve.setAsStartpoint(node);
    }
    public void setAsEndPoint(Node node) {
        curve.setAsEndpoint(node);
    }
    
    public boolean hasNextNode(double x) {
        return curve.getLastNode().x > x;
    }
    
    public boolean hasPrevNode(double x) {
	return curve.getFirstNode().x < x;
    }
    
    public Node getFirstNode() {
        return curve.getFirstNode();
    }
    
    /**
     * Returns the first node with x strictly greater than the argument, which relies on x order.
     * When none exists, it returns the last node even though that node's x is not greater.
     */
    public Node getNextNode(double x) {
        for (Node n : curve.nodes)
            if (n.x > x)
                return n;
	return curve.getLastNode();
    }
    
    /**
     * Returns the node just before the first node whose x is at or beyond the argument. This is
     * null when the first node already qualifies.
     */
    public Node getPrevNode(double x) {
        Node old = null;
        for (Node n : curve.nodes) {
            if (n.x >= x)
                return old;
            old = n;
        }
	return curve.getFirstNode();
    }
    
    public Node getLastNode() {
        return curve.getLastNode();
    }
    
    public Node createNewBlankNode() {
        return new Node(0, 0);
    }
    
    /**
     * Returns the live list, so edits made through it skip both the lock and the spline rebuild.
     */
    public LinkedList<Node> getAllNodes() {
        return curve.getAllNodes();
    }
    
    /**
     * Inverted modes stored 1/y, so 1/val restores y: a node y of 4 is stored as 0.25 and read
     * back as 4. A val of zero or below yields 1, and the result is always rounded.
     */
    public double calcYSplineValue(double x) {
	double val = curve.spline.value(x);
	if (interpolation.inverted)
	    return (val > 0.0) ? (int) Math.round(1.0 / val) : 1.0;
	else
	    return (int) Math.round(val);
    }
    
    /**
     * The x-based removeNode removes only the last node or an interior node with exactly this x.
     */
    public void removeNode(double xy) {
        curve.removeNode(true, xy);
        curveIsValid = curve.checkMonotonicallyIncreasing();
    }
    
    public boolean getCurveIsValid () {
        return curveIsValid;
    }
    
    public double getYLeft() {
        return yLeft;
    }

    public void setYLeft(double yLeft) {
        this.yLeft = yLeft;
    }

    public double getYRight() {
        return yRight;
    }

    public void setYRight(double yRight) {
        this.yRight = yRight;
    }
    
    
    
    /**
     * Samples evenly from xMin to xMax and keeps the spline only between the first and last node.
     * For example, nodes at 1000 and 60000 make sample 0, at x 0, read yMin. Holding the lock
     * stops the locking CurveConfig edits from changing nodes mid-loop.
     */
    public int[] getCurve(int samples) {
	curvesLock.lock();
	try {
	    int[] retcurve = new int[samples];
	    for (int i = 0; i < samples; i++) {
		double xSmp = calcSampleX(xMin, xMax, i, samples);
		double xFirst = curve.nodes.getFirst().x;
		double xLast = curve.nodes.getLast().x;
		if (xSmp < xFirst)
		    retcurve[i] = (int) yMin;
		else if (xSmp > xLast)
		    retcurve[i] = (int) yMax;
		else                
		    retcurve[i] = (int) calcYSplineValue(xSmp);
	    }
	    return retcurve;
	} finally {
	    curvesLock.unlock();
	}
    }
    
    // ---------------------------------------------------------------------------
    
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
    
    // ---------------------------------------------------------------------------
	    
    private class CurveConfig {
        
        /**
         * insertNode keeps this list in ascending x with one node per x, and calcSpline rebuilds
         * the spline from it.
         */
        public LinkedList<Node> nodes;
        public LutInterpolator spline;
        /**
         * The CurveConfig methods that change nodes take this lock; it is the lock getCurve holds.
         */
        private ReentrantLock nodesLock = curvesLock;
                       
        /**
         * Builds the fallback line at once, so spline is set before any node exists.
         */
        public CurveConfig() {
            nodes = new LinkedList<>();
            calcSpline();
	}

        public void createDefaultNodes() {
            nodesLock.lock();
            try {
                Node startPoint = new Node(xMin, yMin);
                Node endPoint = new Node(xMax, yMax);
                if (!nodes.isEmpty()) {
                    nodes.clear();
                }
                nodes.add(0, startPoint);  
                nodes.add(endPoint);
                calcSpline();			
            } finally {                
                nodesLock.unlock();
            }
	}
        
        /**
         * Returns true only when x lies outside the span from the first node to the last. An x
         * equal to an endpoint counts as inside and goes to insertNode, which replaces that node's
         * y.
         */
        public boolean checkForEndpointMoving(Node node) {                  
            //Endpoint 0 move
            if (node.x >= getFirstNode().x && node.x <= getLastNode().x) {
                return false;
            }                    
            return true;
        }
	
        /**
         * Tests a candidate on copies of the nodes, leaving the live ones untouched. It places the
         * candidate as insertNode does, builds an interpolator from raw y without inversion, and
         * requires that the samples never fall.
         */
        public boolean checkMonotonicallyIncreasing2(Node node) {	    
	    LinkedList<Node> tmp = new LinkedList<>();
	    for (Node n : nodes)
		tmp.add(new Node(n.x, n.y));
	    boolean nodeExists = false; int index = 0;
	    for (Node n : tmp) {
		if (node.x != n.x) {
		    if (n.x < node.x) {
			index = tmp.indexOf(n) + 1;
		    }                
		}
		else {
		    index = tmp.indexOf(n);
		    n.x = node.x;
		    n.y = node.y;
		    nodeExists = true;
		    break;
		}
	    }
	    if (!nodeExists)
		tmp.add(index, node);
            LutInterpolator s = null;
            try {
                double [] x = new double[tmp.size()];
		double [] y = new double[tmp.size()];
		int i = 0;
		for (Node n : tmp) {
		    x[i] = n.x;  
		    y[i] = n.y;
		    i++;
		}
		s = LutInterpolator.create(x, y);
		s.setLinear(!interpolation.smooth);                
            } catch (IllegalArgumentException ex) {
		System.err.println("IllegalArgumentException caused by unordered mesh in checkMonotonicallyIncreasing.");
            }
	    if (s == null)
		return false;
	    double min = tmp.getFirst().x;
	    double max = tmp.getLast().x;
            double xSmp = calcSampleX(min, max, 0, SPLINE_SAMPLES);
	    for (int i = 0; i < SPLINE_SAMPLES-1; i++) {
                double nextXSmp = calcSampleX(min, max, i+1, SPLINE_SAMPLES);
                if (s.value(xSmp) > s.value(nextXSmp)) {
		    return false;
                }
		xSmp = nextXSmp;
            }
	    return true;
        }
        
        /**
         * Samples the live spline through calcYSplineValue, so inversion is undone and values are
         * rounded first. For example, 10.4 followed by 10.2 both round to 10 and pass. Needs at
         * least one node.
         */
        public boolean checkMonotonicallyIncreasing() {	    
            double min = nodes.getFirst().x;
            double max = nodes.getLast().x;            
            double xVal = calcYSplineValue(calcSampleX(min, max, 0, SPLINE_SAMPLES));
	    for (int i = 0; i < SPLINE_SAMPLES-1; i++) {                
                double nextXSmp = calcSampleX(min, max, i+1, SPLINE_SAMPLES);
                double xValNew = calcYSplineValue(nextXSmp);
                if (xVal > xValNew) {
		    return false;
                }
                xVal = xValNew;
            }
	    return true;
        }
        
        /**
         * Unless the node is both right of and above the first node, it becomes the new first
         * node, or it only sets the first node's y when x matches. If it is at or right of the
         * last node, it becomes or replaces the last node.
         */
        public void setStartEndPoint(Node node) {
            nodesLock.lock();            
            try {
                if (node.x > getFirstNode().x && node.y > getFirstNode().y) {
                }
                else {
                    //check if it is copy of first
                    if (nodes.getFirst().x == node.x) {
                        nodes.getFirst().y = node.y;  //replace existing
                    }
                    else {
                        nodes.addFirst(node);
                    }
                }
            
                // Empty branch: a node left of the last node does not touch the end.
                if (node.x < getLastNode().x) {
                }
                else {
                    // Undoes the addFirst above when the node, now at the front, also lies at or
                    // right of the last node. For example, (70000, -1) added to (0, 0) and (65535,
                    // 65535) ends up only at the end.
                    if (nodes.contains(node) && node.x >= nodes.getFirst().x) {
                        nodes.remove(node);
                    }                    
                    if (nodes.getLast().x == node.x) {
                        nodes.getLast().y = node.y;
                    }
                    else {
                        nodes.addLast(node);        
                    }
                }
                calcSpline();
            } finally {                
                nodesLock.unlock();
            }            
        }
        
        /**
         * For example, nodes at x 0, 100, 200 and 300 with a node at x 100 give i = 2, so
         * removeLast runs until only 0 and 100 remain.
         */
        public void setAsEndpoint(Node node) {
            nodesLock.lock();
            try {
                // Stays at the node count when no node has the same x, and then no node is removed.
                int i = nodes.size();
                for (Node n : nodes) {
                    if (n.x == node.x) {                       
                        i = nodes.indexOf(n) + 1;                        
                        break;
                    }                    
                }                
                while (i < nodes.size())
                    nodes.removeLast();
                calcSpline();
            } finally {                
                nodesLock.unlock();
            }            
        }
        
        /**
         * For example, nodes at x 0, 100, 200 and 300 with a node at x 200 give i = 2, and two
         * removeFirst calls leave 200 and 300. When no x matches, i stays 0.
         */
        public void setAsStartpoint(Node node) {
            nodesLock.lock();
            try {
                int i = 0;
                for (Node n : nodes) {
                    if (n.x == node.x) {                        
                        i = nodes.indexOf(n);                        
                        break;
                    }                    
                }                
                for (int j = 0; j < i; j++)
                    nodes.removeFirst();
                calcSpline();
            } finally {                
                nodesLock.unlock();
            }            
        }
                
        /**
         * index ends one past the last node with smaller x, so x 200 inserted into 0, 100 and 300
         * goes to index 2. An equal x overwrites that node in place instead. This depends on the
         * list already being sorted.
         */
        public void insertNode(Node node) {
            nodesLock.lock();
            try {
                boolean nodeXExists = false; int index = 0;
                for (Node n : nodes) {
                    if (node.x != n.x) {
                        if (n.x < node.x) {
                            index = nodes.indexOf(n) + 1;                            
                        }                
                    }
                    else {
                        index = nodes.indexOf(n);
                        n.x = node.x;
                        n.y = node.y;
                        nodeXExists = true;
                        break;
                    }
                }
                if (!nodeXExists)
                    nodes.add(index, node);
                
                calcSpline();
            }
            finally {                
                nodesLock.unlock();
            }
        }
        
        /**
         * Removes the last node when xy equals its x, and otherwise only an interior node with
         * exactly that x. Any other xy removes nothing, but the spline is still rebuilt.
         */
        public void removeNode(boolean fromXCoordinate, double xy) {
            nodesLock.lock();
            try {
                if (xy == getLastNode().x) {
                    nodes.remove(getLastNode());
                }
                else {                
                    if (xy > nodes.getFirst().x && xy < nodes.getLast().x) {
                        //remove node from X or Y axis
                        for (Node n : nodes) {
                            if (n.x == xy) {
                                // Stops right after the removal, because continuing the for-each
                                // over a modified LinkedList throws
                                // ConcurrentModificationException.
                                nodes.remove(n);
                                break;
                            }
                        }
                    }
                }
                calcSpline();
            } finally {
                nodesLock.unlock();
            }
        }
                        
        public void removeNode(Node node) {
            nodesLock.lock();
            try {
		if (node.x > nodes.getFirst().x && node.x < nodes.getLast().x) {
		    nodes.remove(node);
		    calcSpline();
		}
            }
            finally {                
                nodesLock.unlock();
            }
        }
	
        public void removeAllNodesAddNoDefaults() {
            nodesLock.lock();
            try {
                nodes.clear();			
            } finally {                
                nodesLock.unlock();
            }
        }
                
	/**
	 * Inverted modes store 1/y, so 4 becomes 0.25. A y of zero or below becomes 1, which avoids
	 * division by zero.
	 */
	private double ySplineVal(double y) {
	    if (interpolation.inverted)
		return (y > 0) ? (1.0 / y) : 1;
	    else
		return y;
	}
	
        /**
         * With no nodes, the spline is a straight linear line from (xMin, yLeft) to (xMax,
         * yRight), whatever the mode. If create throws, spline keeps its previous interpolator.
         */
        private void calcSpline() {
            try {
                if (nodes.size()>0){                
                    double [] x = new double[nodes.size()]; 
                    double [] y = new double[nodes.size()]; 
                    int i = 0;
                    for (Node n: nodes) {
                        x[i] = n.x;
                        y[i] = ySplineVal(n.y);
                        i++;
                    }
                    spline = LutInterpolator.create(x, y);
                    spline.setLinear(!interpolation.smooth);                
                }
                else {
                    double [] x = new double[2]; 
                    double [] y = new double[2]; 
                    x[0] = xMin;
                    x[1] = xMax;
		    y[0] = ySplineVal(yLeft);
		    y[1] = ySplineVal(yRight);
                    spline = LutInterpolator.create(x, y);
                    spline.setLinear(true);
                }                
            } catch (IllegalArgumentException ex) {
                System.err.println("IllegalArgumentException caused by unordered mesh in Node.calcSpline.");
                // The old and new values differ, so PropertyChangeSupport fires this event on
                // every failure.
                propertyChangeSupport.firePropertyChange(UNORDERED_MESH_ERROR, UNORDERED_MESH_ERROR, "IllegalArgumentException caused by unordered mesh.");
            }            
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

    // ---------------------------------------------------------------------------

    public InterpolationMode getInterpolation() {
	return interpolation;
    }

    /**
     * Both flags change what calcSpline feeds the interpolator, so the spline is rebuilt at once.
     * curveIsValid is not rechecked.
     */
    public void setInterpolation(InterpolationMode interpolation) {
	this.interpolation = interpolation;
	curve.calcSpline();
    }
    
    
    
    /***********************************************************************************************************************************************************/
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
        
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
