/*
 * Draws a two-dimensional graph area as a Swing component and holds its layout and display
 * settings. Each border around the plot area is kept twice: as a pixel count and as a fraction of
 * the current width or height, and each border or margin setter updates the other form. The
 * constructors pass fractional margins, and the resize and hierarchy listeners call resizeBorders
 * so that the pixel borders follow the component's size before a repaint. paintComponent reads
 * only the background, foreground and pixel borders to fill the area and draw both axes. Point
 * sets, mark, snap and grid are held as plain references, while min, max and zero are read from
 * and written to the scale.
 */
package tsx.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import tsx.utility.Pair;
import tsx.utility.PointSet;
import tsx.utility.Scale;

public class Graph2D<T> extends JComponent
{

	public void setRange(double x0, double y0, double x1, double y1)
	{
	}

	/**
	 * Holds one x position together with a list of y values.
	 */
	public class Node
	{
		double x;
		Vector<Double> y;
	}

	void setNumCurves(int n)
	{
	}

	int getNumNodes()
	{
		// Counts the entries of the nodes list, which starts empty.
		return nodes.size();
	}

	void clearNodes()
	{
	}

	int addNode(double x)
	{
		return 0;
	}


	int getNearestNode(double x)
	{
		return 0;
	}

	double getNodeX(int i)
	{
		return 0;
	}

	boolean setMarkX(double x)
	{
		return true;
	}

	void setMarkToNode(int node)
	{
	}

	void moveNodeX(int node, double x)
	{
	}


	void removeNode(int position)
	{
	}

	void moveNodeY(int node, int curve, double y)
	{
	}

	void moveNodeY(int curve, double y)
	{
	}

	double getNodeY(int curve)
	{
		return 0;
	}

	double getNodeY(int curve, double x)
	{
		return 0;
	}

	boolean isMarkerOnNode()
	{
		return true;
	}

	//=API=================================================================================

	public Graph2D()
	{
		// The default margins are doubles, so this call picks the fractional overload. At this
		// point getWidth() and getHeight() are 0, so every pixel border starts at 0 until the
		// first resize or hierarchy event recomputes it from the stored fractions. Borders are not
		// fixed, both mark axes are active, and mark, snap, grid and scale start as null.
		initMembers(new Vector(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_BOTTOM, DEFAULT_MARGIN_TOP,
				DEFAULT_COLOR_BG, DEFAULT_COLOR_FG,
				DEFAULT_COLOR_HIGHLIGHT, DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID, false, true, true, null, null, null, null);
		repaint();
	}

	public Graph2D(int curves)
	{
		// Builds the same default state as the no-argument constructor.
		initMembers(new Vector(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_BOTTOM, DEFAULT_MARGIN_TOP,
				DEFAULT_COLOR_BG, DEFAULT_COLOR_FG,
				DEFAULT_COLOR_HIGHLIGHT, DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID, false, true, true, null, null, null, null);
		repaint();
	}

	//-----------------------------------------------------------------------

	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform a = new AffineTransform(1, 0, 0, 1, 0, 0);

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2d.setColor(getBackground());
		// Clears the whole component, borders included, with the background colour before the axes
		// are drawn over it.
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(getForeground());
		// A font is created on each paint and set on the graphics context.
		g2d.setFont(new Font("Arial", Font.BOLD, 9));
		// draw the y and x axis
		g2d.drawLine(getBorderLeft(), getBorderTop(), getBorderLeft(), getHeight() - getBorderBottom());
		// The x axis runs along the bottom border, from the left border to the right border. For
		// example, with a width of 400, a height of 200 and left, right, bottom and top borders of
		// 60, 20, 20 and 10, the y axis runs from (60,10) to (60,180) and the x axis runs from
		// (60,180) to (380,180).
		g2d.drawLine(getBorderLeft(), getHeight() - getBorderBottom(), 
				getWidth() - getBorderRight(), getHeight() - getBorderBottom());
	}

	//===========================================================================================
	public void addPointSet(PointSet<T> pointSet)
	{
		// Appends to whatever list is held in pointList, which the constructors set to a new
		// Vector.
		getPointList().add(pointSet);
	}
	
	public void setPointSet(int index, PointSet<T> pointSet)
	{
		// Follows the List contract: it replaces the entry at index, and an index outside
		// 0..size-1 throws IndexOutOfBoundsException.
		getPointList().set(index, pointSet);
	}
	
	public boolean removePointSet(PointSet<T> pointSet)
	{
		// Removes only the first element equal to pointSet and returns whether one was found.
		return getPointList().remove(pointSet);
	}
	
	public PointSet<T> removePointSet(int index)
	{
		// Removes the entry by position, shifts later entries down and returns the removed set.
		return getPointList().remove(index);
	}
	
	/**
	 * Re-applies each stored fraction to the current size, so only the pixel borders change. For
	 * example, a height of 200 with marginBottom 0.1 gives borderBottom round(20.0) = 20.
	 */
	public void resizeBorders()
	{
		setMarginBottom(getMarginBottom());
		setMarginLeft(getMarginLeft());
		setMarginRight(getMarginRight());
		setMarginTop(getMarginTop());
	}
	
	//===========================================================================================
	
	public boolean isFixedBorders()
	{
		return fixedBorders;
	}

	public boolean isSet()
	{
		// not set only while active marks and snap, grid and scale are all unset
		boolean result= false;
		// An inactive mark axis counts as unset no matter what the mark holds. getMark() is only
		// read when that axis is active, and a null mark then counts as unset.
		boolean xMark= isMarkXActive() ?(getMark()==null || getMark().x==null) :true;
		boolean yMark= isMarkYActive() ?(getMark()==null || getMark().y==null) :true;
				
		// The result is true only when both mark axes count as unset and snap, grid and scale are
		// all null. For example, with mark X active and a mark whose x is non-null, xMark is
		// false, so isSet returns true.
		result= (xMark
				&& yMark
				&& (getSnap()==null)
			 	&& (getGrid()==null)
			 	&& (getScale()==null)
			);
		
		return !result;
	}
	
	public boolean isMarkXActive()
	{
		return markXActive;
	}

	public boolean isMarkYActive()
	{
		return markYActive;
	}
	
	public Color getHighlight()
	{
		return highlight;
	}

	public Color getGridColor()
	{
		return gridColor;
	}

	public Color getMarkColor()
	{
		return markColor;
	}

	public int getBorderBottom()
	{
		return borderBottom;
	}

	public int getBorderLeft()
	{
		return borderLeft;
	}

	public int getBorderRight()
	{
		return borderRight;
	}

	public int getBorderTop()
	{
		return borderTop;
	}
	
	public double getMarginBottom()
	{
		return marginBottom;
	}

	public double getMarginLeft()
	{
		return marginLeft;
	}

	public double getMarginRight()
	{
		return marginRight;
	}

	public double getMarginTop()
	{
		return marginTop;
	}	

	public Pair<T> getGrid()
	{
		return grid;
	}

	public Pair<T> getMark()
	{
		return mark;
	}

	/**
	 * Delegates to the scale and needs a non-null one. The constructors pass null for it.
	 */
	public Pair<T> getMax()
	{
		return getScale().getMax();
	}

	public Pair<T> getMin()
	{
		return getScale().getMin();
	}

	public Scale<T> getScale()
	{
		return scale;
	}

	public List<PointSet<T>> getPointList()
	{
		return pointList;
	}

	public Pair<T> getSnap()
	{
		return snap;
	}

	public Pair<T> getZero()
	{
		return getScale().getZero();
	}
	
	//===========================================================================================

	public void setFixedBorders(boolean b)
	{
		this.fixedBorders= b;
	}
	
	public void setMarkXActive(boolean b)
	{
		this.markXActive= b;
	}
	
	public void setMarkYActive(boolean b)
	{
		this.markYActive= b;
	}
	
	public void setGridColor(Color c)
	{
		this.gridColor = c;
	}

	public void setHighlight(Color c)
	{
		this.highlight = c;
	}

	public void setMarkColor(Color c)
	{
		this.markColor= c;
	}

	public void setBorderBottom(int p)
	{
		// Keeps the pixel value as given. When the height is known, the fraction becomes p /
		// height, so 20 pixels on a height of 200 gives 0.1.
		this.borderBottom= p;
		// The margin is a fraction of the current height. Before the component has a size,
		// getHeight() is 0 and the fraction is left as it was.
		if (getHeight() > 0)
			this.marginBottom= (double) p / getHeight();
	}

	public void setBorderLeft(int p)
	{
		this.borderLeft= p;
		// Same as setBorderBottom, using the width. With the width still 0, marginLeft keeps its
		// earlier value, and a later resizeBorders recomputes borderLeft from that value.
		if (getWidth() > 0)
			this.marginLeft= (double) p / getWidth();
	}

	public void setBorderRight(int p)
	{
		this.borderRight= p;
		if (getWidth() > 0)
			this.marginRight= (double) p / getWidth();
	}

	public void setBorderTop(int p)
	{
		this.borderTop= p;
		if (getHeight() > 0)
			this.marginTop= (double) p / getHeight();
	}

	public void setMarginBottom(double d)
	{
		// Rounds the fraction times the current height to the nearest pixel. While the height is 0
		// the border becomes 0, but the fraction is still kept for later resizes.
		this.borderBottom= (int) Math.round(d * this.getHeight());
		this.marginBottom= d;
	}

	public void setMarginLeft(double d)
	{
		// For example, the default 0.15 on a width of 400 gives round(60.0) = 60 pixels.
		this.borderLeft= (int) Math.round(d * this.getWidth());
		this.marginLeft= d;
	}

	public void setMarginRight(double d)
	{
		this.borderRight= (int) Math.round(d * this.getWidth());
		this.marginRight= d;
	}

	public void setMarginTop(double d)
	{
		this.borderTop= (int) Math.round(d * this.getHeight());
		this.marginTop= d;
	}

	public void setGrid(Pair<T> p)
	{
		this.grid= p;
	}

	public void setMark(Pair<T> p)
	{
		this.mark= p;
	}

	public void setMax(Pair<T> p)
	{
		getScale().setMax(p);
	}

	public void setMin(Pair<T> p)
	{
		getScale().setMin(p);
	}

	public void setScale(Scale<T> s)
	{
	}

	public void setPointList(List<PointSet<T>> pointList)
	{
		this.pointList = pointList;
	}

	public void setSnap(Pair<T> p)
	{
		this.snap= p;
	}

	public void setZero(Pair<T> p)
	{
		getScale().setZero(p);
	}
	
	//=SETUP=======================================================================================

	private void initMembers(List<PointSet<T>> pointList, int borderLeft, int borderRight, int borderBottom, int borderTop, 
			Color bg, Color fg, Color highlight, Color markColor, 
			Color gridColor, boolean fixedBorders, boolean markXActive, boolean markYActive, 
			Pair<T> mark, Pair<T> snap, Pair<T> grid, Scale<T> scale)
	{
		// Pixel overload: the borders are set first. Any with a size of 0 leave their fractions
		// unchanged.
		setBorderLeft(borderLeft);
		setBorderRight(borderRight);
		setBorderBottom(borderBottom);
		setBorderTop(borderTop);

		initialize(pointList, 
				bg, fg, 
				highlight, markColor, 
				gridColor, 
				fixedBorders, markXActive, markYActive,
				mark, snap, grid, scale); 
	}

	private void initMembers(List<PointSet<T>> pointList, double marginLeft, double marginRight, double marginBottom, double marginTop, 
			Color bg, Color fg, 
			Color highlight, Color markColor, 
			Color gridColor,
			boolean fixedBorders, boolean markXActive, boolean markYActive,
			Pair<T> mark, Pair<T> snap, Pair<T> grid, Scale<T> scale)
	{
		// The fractions are stored before the listeners exist, so no resize event can run between
		// these calls and initialize.
		setMarginLeft(marginLeft);
		setMarginRight(marginRight);
		setMarginBottom(marginBottom);
		setMarginTop(marginTop);

		initialize(pointList, 
				bg, fg, 
				highlight, markColor, 
				gridColor,
				fixedBorders, markXActive, markYActive,
				mark, snap, grid, scale);
	}

	private void initialize(List<PointSet<T>> pointList, 
			Color bg, Color fg, 
			Color highlight, Color markColor, 
			Color gridColor,
			boolean fixedBorders, boolean markXActive, boolean markYActive,
			Pair<T> mark, Pair<T> snap, Pair<T> grid, Scale<T> scale)
	{
		// Each listener gets this graph as its explicit reference. Being inner classes, they also
		// hold the same instance as their enclosing object.
		addAncestorListener(new GraphAncestorListener(this));
		addComponentListener(new GraphComponentAdapter(this));
		addContainerListener(new GraphContainerAdapter(this));
		addFocusListener(new GraphFocusAdapter(this));
		addHierarchyBoundsListener(new GraphHierarchyBoundsListener(this));
		addHierarchyListener(new GraphHierarchyListener(this));

		addInputMethodListener(new GraphInputMethodListener(this));

		addKeyListener(new GraphKeyAdapter(this));

		addMouseListener(new GraphMouseAdapter(this));
		addMouseMotionListener(new GraphMouseMotionAdapter(this));
		addMouseWheelListener(new GraphMouseWheelListener(this));

		addPropertyChangeListener(new GraphPropertyChangeListener(this));
		addVetoableChangeListener(new GraphVetoableChangeListener(this));
		
		// These plain fields are assigned after the listeners are added. The constructors run on
		// one thread, so no listener reads them before then.
		this.fixedBorders= fixedBorders;
		this.markXActive= markXActive;
		this.markYActive= markYActive;
		this.pointList= pointList;
		
		// Background and foreground go through the JComponent setters, and paintComponent reads
		// them back with getBackground and getForeground.
		setBackground(bg);
		setForeground(fg);

		this.markColor= markColor;
		this.gridColor = gridColor;
		this.highlight = highlight;

		this.mark = mark;
		this.snap = snap;
		this.grid = grid;
		this.scale = scale;
	}

	private int scaleX(T t)
	{
		// Integer.MIN_VALUE is the initial value held in result.
		int result= Integer.MIN_VALUE;
		
		int wdt= getWidth() - getBorderLeft() - getBorderRight();
		
		return result;
	}

	//EVENTS=======================================================================================

	private class GraphAncestorListener implements AncestorListener
	{
		@SuppressWarnings("rawtypes")
		private Graph2D graph;

		@SuppressWarnings("rawtypes")
		public GraphAncestorListener(Graph2D graph)
		{
			this.graph= graph;
		}

		public void ancestorAdded(AncestorEvent evt)
		{
		}

		public void ancestorMoved(AncestorEvent evt)
		{
		}

		public void ancestorRemoved(AncestorEvent evt)
		{
		}
	}

	private class GraphComponentAdapter extends ComponentAdapter
	{
		@SuppressWarnings("rawtypes")
		private Graph2D graph;

		@SuppressWarnings("rawtypes")
		public GraphComponentAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void componentResized(ComponentEvent evt)
		{
			// With fixed borders the pixel borders stay as they are on resize, and the fractions
			// are not reapplied. Otherwise the borders are recomputed from the fractions at the
			// new size and the graph is repainted.
			if (!graph.isFixedBorders())
			{
				graph.resizeBorders();
				graph.repaint();
			}
		}

		public void componentShown(ComponentEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphContainerAdapter extends ContainerAdapter
	{
		private Graph2D graph;

		public GraphContainerAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void componentAdded(ContainerEvent evt)
		{
		}

		public void componentRemoved(ContainerEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphFocusAdapter extends FocusAdapter
	{
		private Graph2D graph;

		public GraphFocusAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void focusGained(FocusEvent evt)
		{
		}

		public void focusLost(FocusEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphHierarchyBoundsListener implements HierarchyBoundsListener
	{
		private Graph2D graph;

		public GraphHierarchyBoundsListener(Graph2D graph)
		{
			this.graph= graph;
		}

		
		public void hierarchyChanged(HierarchyEvent evt)
		{
		}

		public void ancestorMoved(HierarchyEvent evt)
		{
		}

		public void ancestorResized(HierarchyEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphHierarchyListener implements HierarchyListener
	{
		private Graph2D graph;

		public GraphHierarchyListener(Graph2D graph)
		{
			this.graph= graph;
		}

		/**
		 * Unlike componentResized, this recomputes the borders and repaints on every hierarchy
		 * change, whatever fixedBorders holds.
		 */
		public void hierarchyChanged(HierarchyEvent evt)
		{
			System.out.println("hierarchyChanged");
			
				graph.resizeBorders();
				graph.repaint();
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphInputMethodListener implements InputMethodListener
	{
		private Graph2D graph;

		public GraphInputMethodListener(Graph2D graph)
		{
			this.graph= graph;
		}

		
		public void hierarchyChanged(HierarchyEvent evt)
		{
		}

		public void caretPositionChanged(InputMethodEvent evt)
		{
		}

		public void inputMethodTextChanged(InputMethodEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphKeyAdapter extends KeyAdapter
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphKeyAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void keyPressed(KeyEvent evt)
		{
		}

		public void keyReleased(KeyEvent evt)
		{
		}

		public void keyTyped(KeyEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphMouseAdapter extends MouseAdapter
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphMouseAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void mouseClicked(MouseEvent evt)
		{
		}

		public void mouseEntered(MouseEvent evt)
		{
		}

		public void mouseExited(MouseEvent evt)
		{
		}

		public void mousePressed(MouseEvent evt)
		{
		}

		public void mouseReleased(MouseEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphMouseMotionAdapter extends MouseMotionAdapter
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphMouseMotionAdapter(Graph2D graph)
		{
			this.graph= graph;
		}

		public void mouseDragged(MouseEvent evt)
		{
		}

		public void mouseMoved(MouseEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphMouseWheelListener implements MouseWheelListener
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphMouseWheelListener(Graph2D graph)
		{
			this.graph= graph;
		}

		public void mouseWheelMoved(MouseWheelEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphPropertyChangeListener implements PropertyChangeListener
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphPropertyChangeListener(Graph2D graph)
		{
			this.graph= graph;
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
		}
	}

	@SuppressWarnings("rawtypes")
	private class GraphVetoableChangeListener implements VetoableChangeListener
	{
		@SuppressWarnings("unused")
		private Graph2D graph;

		public GraphVetoableChangeListener(Graph2D graph)
		{
			this.graph= graph;
		}

		public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
		{
		}
	}
	
	//=Variable====================================================================================

	private static final Color DEFAULT_COLOR_BG= Color.DARK_GRAY; 
	/**
	 * The default colours are passed to initMembers by both constructors, and the foreground is
	 * the colour used for the axes.
	 */
	private static final Color DEFAULT_COLOR_FG= Color.LIGHT_GRAY;
	private static final Color DEFAULT_COLOR_MARKER= Color.RED;
	private static final Color DEFAULT_COLOR_GRID= Color.GRAY;
	private static final Color DEFAULT_COLOR_HIGHLIGHT= Color.WHITE;

	/**
	 * The default margins are fractions of the width (left, right) or the height (bottom, top), so
	 * the plot area takes 0.8 of the width and 0.85 of the height.
	 */
	private static final double DEFAULT_MARGIN_LEFT= 0.15;
	private static final double DEFAULT_MARGIN_RIGHT= 0.05;
	private static final double DEFAULT_MARGIN_BOTTOM= 0.1;
	private static final double DEFAULT_MARGIN_TOP= 0.05;

	/**
	 * When true, componentResized leaves the pixel borders unchanged.
	 */
	private boolean fixedBorders;
	private boolean markXActive;
	private boolean markYActive;
	
	private Color highlight;
	private Color markColor;
	private Color gridColor;
	/**
	 * Pixel borders, used directly by paintComponent. Each matches its margin times the current
	 * size whenever a margin setter or resizeBorders last ran.
	 */
	private int borderLeft;
	private int borderRight;
	private int borderBottom;
	private int borderTop;
	/**
	 * Fractional margins. A border setter changes these only when the relevant dimension is
	 * greater than 0.
	 */
	private double marginLeft;
	private double marginRight;
	private double marginBottom;
	private double marginTop;
	double xMin;
	double yMin;
	double xMax;
	double yMax;
	/**
	 * Starts empty, and the nodes list is the only thing getNumNodes reads.
	 */
	LinkedList<Node> nodes= new LinkedList<Node>();
	
	/**
	 * Mark, snap and grid are null after construction, and isSet treats null as unset.
	 */
	private Pair<T> mark;
	private Pair<T> snap;
	private Pair<T> grid;
	
	private Scale<T> scale;
	/**
	 * Replaced outright by setPointList. All point-set methods act on the list held at the time of
	 * the call.
	 */
	private List<PointSet<T>> pointList;
}
