package com.j3d.generics.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.SoftBevelBorder;

public class Gui {

	private static final Logger LOG = Logger.getLogger(Gui.class.getName());

	public final static Border SHARED_SMALL_PANEL_BEVEL = new SoftBevelBorder(BevelBorder.LOWERED);
	public final static Border SHARED_RAISED_BEVEL = new BevelBorder(BevelBorder.RAISED);
	public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
	
	public static Rectangle getScreenBounds() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
	
	/**
	 * tests if the coordinates are visible in any available graphics-device
	 * @param x
	 * @param y
	 * @return true if the screen coordiates are visible. If <code>x</code> and <code>y</code>
	 * represent a coordinate that is the top-left position of a visible window and the size of the window.
	 * The window is considered as visible if this method returns <code>true</code>..
	 */
	public static boolean doCoordinatesExistInGraphicsEnvironment(int x, int y) {
        for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            if (gd.getDefaultConfiguration().getBounds().contains(x, y))
            	return true;
        }

        return false;
    }
	
	/**
	 * Tests a single axis: with horCoordinate true val is checked as an x at the screen's own top
	 * edge, otherwise as a y at its left edge, so the other coordinate never matters.
	 */
	public static boolean doesCoordinateExistInGraphicsEnvironment(boolean horCoordinate, int val) {
        for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
        	Rectangle r = gd.getDefaultConfiguration().getBounds();
        	if (horCoordinate) {
        		if (r.contains(val, r.y))
        			return true;
        	} else {
        		if (r.contains(r.x, val))
        			return true;
        	}
        }

        return false;    	
	}
	
	public static Point getScreenCenter() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
	}
	
	/**
	 * Picks the screen whose bounds contain the centre of parent's bounds; if no screen holds that
	 * centre, the bounds of the whole local environment are returned instead.
	 */
	public static Rectangle getScreenBoundsForWindow(Component parent) {
		Rectangle bounds = parent.getBounds();
        for (GraphicsDevice gd : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            if (gd.getDefaultConfiguration().getBounds().contains(bounds.getCenterX(), bounds.getCenterY()))
            	return gd.getDefaultConfiguration().getBounds();
        }
		
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
	
	/**
	 * Center a panel (preference size) on a component.
	 * @param toCenterOn component that is to be center on
	 * @param comp panel/component to place on component <code>toCenterOn</code>
	 * @param location position to set component to (0-8, for center, N, NE, ... W, NW)
	 */
	public static void centerOnComponent(Component toCenterOn, Component comp, int location) {
		Point screenLoc = toCenterOn.getLocationOnScreen();
		
		switch (location) {
		case 0:
			// Centres on the preferred size placed at the on-screen location, not on the current
			// size, so a component not yet laid out still gets a usable area.
			centerOn(new Rectangle(screenLoc, new Dimension(toCenterOn.getPreferredSize())), comp);
			break;
		case 1: // N
			comp.setLocation(screenLoc.x, clipY(toCenterOn, comp, screenLoc.y-comp.getHeight()));
			break;
		case 2: // NE
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x+toCenterOn.getWidth()), screenLoc.y);
			break;
		case 3: // E
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x+toCenterOn.getWidth()), clipY(toCenterOn, comp, screenLoc.y+toCenterOn.getHeight()/2-comp.getHeight()/2));
			break;
		case 4: // SE
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x+toCenterOn.getWidth()), clipY(toCenterOn, comp, screenLoc.y+toCenterOn.getHeight()));
			break;
		case 5: // S
			comp.setLocation(screenLoc.x, clipY(toCenterOn, comp, screenLoc.y+toCenterOn.getHeight()));
			break;
		case 6: // SW
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x-comp.getWidth()), clipY(toCenterOn, comp, screenLoc.y+toCenterOn.getHeight()));
			break;
		case 7: // W
			// Uses the centre of getBounds(), which is relative to the parent for a child
			// component, while x uses the on-screen location.
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x-comp.getWidth()), clipY(toCenterOn, comp, (int)toCenterOn.getBounds().getCenterY()-comp.getHeight()/2));
			break;
		case 8: // NW
			comp.setLocation(clipX(toCenterOn, comp, screenLoc.x-comp.getWidth()), screenLoc.y);
			break;
		}
	}

	/**
	 * Pulls y back above the top of the screen chosen by getScreenBoundsForWindow; the lower limit
	 * is the screen's bottom edge b.y+b.height.
	 */
	public static int clipY(Component toCenterOn, Component comp, int y) {
        Rectangle b = getScreenBoundsForWindow(toCenterOn);
		if (y < b.y) return b.y;
		if (y > b.y+b.height) return b.y+b.height-comp.getHeight();
		return y;
	}

	/**
	 * With a screen at negative x only the left edge is clipped; otherwise only the right edge
	 * b.x+b.width is checked.
	 */
	public static int clipX(Component toCenterOn, Component comp, int x) {
        Rectangle b = getScreenBoundsForWindow(toCenterOn);
		if (b.x < 0) {
			if (x < b.x)
				return b.x;
			return x;
		}
		if (x > b.x+b.width) return b.x+b.width-comp.getWidth();
		return x;
	}

	/**
	 * centers the component/window on parent or screen (if parent is <code>null</code>)
	 * @param parent
	 * @param dlg
	 */
	public static void centerOnPossible(Component parent, Component dlg) {
		if (dlg == null) return;
		if (parent == null) {
			centerOnScreen(dlg);
			return;
		}
		Rectangle parentB = parent.getBounds();
		Rectangle compB = dlg.getBounds();
        Rectangle screenB = getScreenBoundsForWindow(parent);
        Rectangle bounds = new Rectangle(compB.width, compB.height);
        boolean neg = false;
        int oldScreenX = screenB.x;
        // A negative screen x means that screen sits left of the origin. The maths below is done
        // with the screen moved to start at 0 and shifted back afterwards.
        if (screenB.x < 0) {
        	neg = true;
        	screenB.x = 0;
        }
        if (neg) { // we have 2 screens
        	// move parents coordinate to "relative to screen x"
        	if (parentB.x < 0) parentB.x = screenB.width+parentB.x;
        }
        
        // Clamps so the dialog stays on screen: if its right half would pass the screen's right
        // edge it is placed flush with that edge, and if its left half would pass the left edge it
        // starts at that edge.
        if (parentB.getCenterX()+compB.width/2 > screenB.x+screenB.width) {
        	bounds.x = screenB.x+screenB.width-compB.width;
        } else {
        	if (parentB.getCenterX()-compB.width/2 < screenB.x) {
            	bounds.x = screenB.x;
        	} else {
        		bounds.x = (int)parentB.getCenterX()-compB.width/2;
        	}
        }
        if (parentB.getCenterY()+compB.height/2 > screenB.y+screenB.height) {
        	bounds.y = screenB.y+screenB.height-compB.height;
        } else {
        	if (parentB.getCenterY()-compB.height/2 < screenB.y) {
            	bounds.y = screenB.y;
        	} else {
            	bounds.y = (int)parentB.getCenterY()-compB.height/2;
        	}
        }
        // Undoes the shift to 0 from above. Only x is moved back; y is used as it is.
        if (neg) {
        	screenB.x = oldScreenX;
        	bounds.x = screenB.x+bounds.x;
        }
		centerOn(bounds, dlg);
	}
	
	/**
	 * centers the component at the given position's x-position (SCREEN)
	 * @param parent is used for the screen-reference. If <code>null</code> the screen of <code>dlg</code> is used.
	 * @param dlg
	 */
	public static void centerOnScreenX(Component parent, Component dlg) {
        Rectangle sreenB = getScreenBoundsForWindow(parent == null ? dlg : parent);
        Dimension frameSize = dlg.getSize();
        // Only x changes. Example: a screen at x 0, width 1920, and a dialog 400 wide give x 760.
        dlg.setLocation(sreenB.x+(sreenB.width - frameSize.width) / 2, dlg.getY());		
	}

	/**
	 * centers the component at the given position's y-position (SCREEN)
	 * @param parent is used for the screen-reference. If <code>null</code> the screen of <code>dlg</code> is used.
	 * @param dlg
	 */
	public static void centerOnScreenY(Component parent, Component dlg) {
        Rectangle sreenB = getScreenBoundsForWindow(parent == null ? dlg : parent);
        Dimension frameSize = dlg.getSize();
        dlg.setLocation(dlg.getX(), sreenB.y+(sreenB.height - frameSize.height) / 2);	
	}
	
	public static void centerOnScreen(Component dlg) {
        centerOn(getScreenBounds(), dlg);
    }

	public static void centerOnWindow(Component parent, Component dlg) {
        centerOn(parent.getBounds(), dlg);
    }
	
	public static void centerOn(Rectangle area, Component dlg) {
        Dimension frameSize = dlg.getSize();
        // Integer division. Example: an area at 0,0 of 1000x800 and a dialog 300x200 give a
        // location of 350,300. A dialog larger than the area gets a location before the area's
        // origin.
        dlg.setLocation(area.x+(area.width - frameSize.width) / 2, area.y+(area.height - frameSize.height) / 2);
	}

	/**
	 * Creates a JLabel in bold-font.
	 * @param title text for the label
	 * @return JLabel with bold font
	 */
	public static JLabel buildBoldLabel(String title) {
		JLabel nameLabel = new JLabel(title);
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		return nameLabel;
	}

	public static Rectangle getWindowMaxSize(Window window) {
	    // The bounds and the insets both come from the window's own screen, which on several
	    // screens need not be the default one or start at 0,0.
	    Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
	    Rectangle screenBounds = window.getGraphicsConfiguration().getBounds();

	    int width = screenBounds.width - insets.left - insets.right;
	    int height = screenBounds.height - insets.top - insets.bottom;
	    return new Rectangle(screenBounds.x + insets.left, screenBounds.y + insets.top, width, height);
	}
	
	/**
	 * creates a JFormattedTextField for editing a numeric value (double).
	 * @param value initial value
	 * @param listener will be informed on changes of THIS field
	 * @return new number-field
	 */
	public static JFormattedTextField buildNumberField(double value, PropertyChangeListener listener) {
        // Uses the default locale's number format, so the separators typed and shown follow that
        // locale.
        JFormattedTextField field = new JFormattedTextField(NumberFormat.getNumberInstance());
        field.setValue(value);
    	// Fires only on commits of the "value" property, not on every keystroke.
    	field.addPropertyChangeListener("value", listener);
    	Dimension size = new Dimension(100, 20);
    	field.setMinimumSize(size);
    	field.setPreferredSize(size);
		return field;
	}
	
	/**
	 * Each inner array is one row and the widest row sets the column count. A row holding a single
	 * non-null component spans all columns; null cells are skipped and leave their grid cell
	 * empty.
	 */
	public static void buildGridBagLayout(JPanel panel, Component[][] matrix) {
		panel.setLayout(new GridBagLayout());
		int maxX = 1;
		int maxy = matrix.length;
		for (Component[] lines: matrix)
			maxX = Math.max(maxX, lines.length);
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.ipadx = 5;
		c.ipady = 5;
		// The gridy and gridx fields of the one shared constraints object act as loop counters.
		// This works because add() copies the constraints when the component is added.
		for (c.gridy=0; c.gridy<maxy; c.gridy++) {
			Component[] line = matrix[c.gridy];
			if ((line.length == 1) && (line[0] != null)) {
				c.gridwidth = maxX;
				c.gridx = 0;
				panel.add(line[0], c);
			} else {
				c.gridwidth = 1;
				for (c.gridx=0; c.gridx<maxX; c.gridx++)
					if (line.length > c.gridx) {
						Component comp = line[c.gridx];
						if (comp != null)
							panel.add(comp, c);
					}
			}
		}		
	}
	
	/**
	 * An empty component that only claims space in a layout through its size hints.
	 */
	public static class Filler extends JComponent {
		
		public Filler(Dimension dim) {
			setMinimumSize(dim);
			setPreferredSize(dim);
		}
		
		public Filler(Dimension min, Dimension pref, Dimension max) {
			setMinimumSize(min);
			setPreferredSize(pref);
			setMaximumSize(max);
		}
		
		public void changeShape(Dimension min, Dimension pref, Dimension max) {
			setMinimumSize(min);
			setPreferredSize(pref);
			setMaximumSize(max);
			// revalidate is needed so the changed size hints take effect in the parent's layout.
			revalidate();
		}
		
		public void changeShape(Dimension dim) {
			setMinimumSize(dim);
			setPreferredSize(dim);
			revalidate();
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			// With no UI delegate only an opaque filler paints its background; a non-opaque one
			// paints nothing.
			if (ui != null) 
				super.paintComponent(g);
			else if (isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		}
	}
}
