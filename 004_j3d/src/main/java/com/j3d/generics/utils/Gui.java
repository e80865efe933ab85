/*
 * Static Swing helpers for shared borders, screen geometry, window placement, bold labels, numeric
 * input fields, fixed-size spacer components and grid-bag panels built from a component matrix.
 * The three centering methods all compute their target rectangle and pass it to centerOn, which
 * moves the component to the middle of that rectangle. The methods hold no state of their own, and
 * each call acts only on the components it is given.
 */
package com.j3d.generics.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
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

    /**
     * Border for small lowered panels
     */
    public static final Border SHARED_SMALL_PANEL_BEVEL = new SoftBevelBorder(BevelBorder.LOWERED);

    /**
     * Border for small raised elements
     */
    public static final Border SHARED_RAISED_BEVEL = new BevelBorder(BevelBorder.RAISED);

    public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();

    /**
     * The usable area of the default screen, which excludes areas such as task bars, so a
     * component centered in it is not placed under them.
     */
    public static Rectangle getScreenBounds() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }

    public static Point getScreenCenter() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    }

    /**
     * Put the given component in the center of the screen.
     *
     * @param dlg
     */
    public static void centerOnScreen(final Component dlg) {
        centerOn(getScreenBounds(), dlg);
    }

    /**
     * Uses the parent's bounds, which for a top-level window are screen coordinates; for other
     * components they are relative to their own container.
     */
    public static void centerOnWindow(final Component parent, final Component dlg) {
        centerOn(parent.getBounds(), dlg);
    }

    /**
     * Uses the component's current size, so it must be sized (for example packed) first, or a 0x0
     * size puts its corner at the center point. Example: area (0,0,1920,1080) and size 800x600
     * give location (560,240); a component larger than the area gets a negative offset.
     */
    public static void centerOn(final Rectangle area, final Component dlg) {
        Dimension frameSize = dlg.getSize();
        dlg.setLocation(area.x + (area.width - frameSize.width) / 2, area.y + (area.height - frameSize.height) / 2);
    }

    public static JLabel buildBoldLabel(final String title) {
        JLabel nameLabel = new JLabel(title);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        return nameLabel;
    }

    /**
     * Bounds of the window's own screen minus that screen's insets, at that screen's origin.
     */
    public static Rectangle getWindowMaxSize(Window window) {
        // Uses the screen the window is on, so multi-monitor positions are kept. Example: bounds
        // (1920,0,1920,1080) with a 40 px bottom inset give (1920,0,1920,1040).
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
        Rectangle screenBounds = window.getGraphicsConfiguration().getBounds();

        int width = screenBounds.width - insets.left - insets.right;
        int height = screenBounds.height - insets.top - insets.bottom;

        return new Rectangle(screenBounds.x + insets.left, screenBounds.y + insets.top, width, height);
    }

    /**
     * The listener is added after setValue, so it is not called for the initial value. It then
     * fires only on committed "value" changes. The format follows the default locale, and the
     * field is given a 100x20 minimum and preferred size.
     */
    public static JFormattedTextField buildNumberField(double value, PropertyChangeListener listener) {
        JFormattedTextField field = new JFormattedTextField(NumberFormat.getNumberInstance());
        field.setValue(value);
        field.addPropertyChangeListener("value", listener);
        Dimension size = new Dimension(100, 20);
        field.setMinimumSize(size);
        field.setPreferredSize(size);
        return field;
    }

    /**
     * Invisible spacer whose only role is to claim space in a layout; its size is set through the
     * constructors or changeShape.
     */
    public static class Filler extends JComponent {

        public Filler(final Dimension dim) {
            setMinimumSize(dim);
            setPreferredSize(dim);
        }

        public Filler(final Dimension min, final Dimension pref, final Dimension max) {
            setMinimumSize(min);
            setPreferredSize(pref);
            setMaximumSize(max);
        }

        public void changeShape(final Dimension min, final Dimension pref, final Dimension max) {

            setMinimumSize(min);
            setPreferredSize(pref);
            setMaximumSize(max);

            // Without revalidate, the container would keep its old layout until something else
            // invalidated it.
            revalidate();
        }

        public void changeShape(final Dimension dim) {

            setMinimumSize(dim);
            setPreferredSize(dim);

            revalidate();
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // With no UI delegate, only an opaque filler paints its background; otherwise nothing
            // is drawn.
            if (ui != null) {
                super.paintComponent(g);
            } else {
                if (isOpaque()) {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                }
            }
        }
    }

    /**
     * Replaces the panel's layout. Each matrix row becomes one grid row, and null cells are
     * skipped. Example: {{title},{a,b,c},{d,null}} gives 3 columns; title spans all 3, a, b and c
     * fill row 1, and d sits at (0,2).
     */
    public static void buildGridBagLayout(final JPanel panel, Component[][] matrix) {
        panel.setLayout(new GridBagLayout());

        // Starting at 1 keeps the column count at least 1 when the matrix or all of its rows are
        // empty.
        int maxX = 1;
        int maxy = matrix.length;

        for (Object[] lines : matrix) {
            maxX = Math.max(maxX, lines.length);
        }

        // One constraints object is reused for every add, which is possible because GridBagLayout
        // stores a copy per component.
        final GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.ipadx = 5;
        c.ipady = 5;

        for (c.gridy = 0; c.gridy < maxy; c.gridy++) {
            Component[] line = matrix[c.gridy];
            // A row with a single non-null cell spans the full width; a single null cell goes to
            // the else branch and adds nothing.
            if (line.length == 1 && line[0] != null) {
                c.gridwidth = maxX;
                c.gridx = 0;
                panel.add(line[0], c);
            } else {
                c.gridwidth = 1;
                for (c.gridx = 0; c.gridx < maxX; c.gridx++) {
                    // Rows shorter than maxX leave their trailing cells empty instead of indexing
                    // past the array.
                    if (line.length > c.gridx) {
                        Component comp = line[c.gridx];
                        if (comp != null) {
                            panel.add(comp, c);
                        }
                    }
                }
            }
        }
    }
}
