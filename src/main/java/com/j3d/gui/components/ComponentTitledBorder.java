/*
 * Draws a border around a panel and paints a Swing component in the title slot instead of title
 * text. It then forwards the panel's mouse events to that component so the component still reacts
 * to the mouse. getBorderInsets reserves room for the component's preferred height, and
 * getComponentRect places it by title position and justification. paintBorder moves the border
 * line to run through or beside the component and stores the component's slot in rect. The mouse
 * handlers reach the component only after a paint has set rect, and the line styling setters
 * rebuild the border only while it is a LineBorder.
 */
package com.j3d.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * A custom {@link TitledBorder} to add Swing components on title
 */
public class ComponentTitledBorder extends TitledBorder implements
                MouseListener, MouseMotionListener {
    /** horizontal shift applied to mouse events forwarded to the title component */
    private int offset = 5;
    /**
     * Panel that carries this border; it is the source of the forwarded mouse events and is
     * repainted when the title component goes invalid.
     */
    private JComponent container;
    /**
     * Title component's slot from the last paintBorder call, in the container's coordinates; stays
     * null until the first paint with a component, and every forward is skipped while it is null.
     */
    private Rectangle rect;

    private static final Color defaultBorderColor = Color.LIGHT_GRAY;
    private static final Color defaultTextColor = Color.BLACK;
    /**
     * Index 0 is the line colour used when the LineBorder is rebuilt, index 1 the title
     * component's foreground.
     */
    private final Color[] borderColors = { defaultBorderColor, defaultTextColor };
    /**
     * Used when the constructor gets a null border, so border is not null when construction ends.
     */
    private final LineBorder DefaultBorder =
                    new LineBorder(borderColors[0], 1, true);
    private int borderThickness = 1;
    /**
     * Alpha last applied by setTransparancy; the starting light-gray line is opaque until that
     * setter runs with another value.
     */
    private int transparency = 0;// 0-255
    private boolean roundedCorners = true;
    /**
     * Flips to true once the title component's renderer pane has been made visible, so that
     * happens on only one mouse move.
     */
    private AtomicBoolean componentCellRendererPanePrepared =
                    new AtomicBoolean(false);

    protected JComponent component;

    public ComponentTitledBorder(JComponent component, JComponent container) {
        this(null, component, container, ComponentTitledBorder.LEFT,
                        ComponentTitledBorder.TOP);
    }

    /**
     * With no title component, init registers no listeners and paintBorder draws only the border.
     */
    public ComponentTitledBorder(Border border, JComponent container) {
        this(border, null, container, ComponentTitledBorder.LEFT,
                        ComponentTitledBorder.TOP);
    }

    public ComponentTitledBorder(Border border, JComponent component,
                    JComponent container) {
        this(border, component, container, ComponentTitledBorder.LEFT,
                        ComponentTitledBorder.TOP);
    }

    /**
     * Passes null title text to TitledBorder, since the component takes the title's place; a null
     * border falls back to the rounded light-gray default line.
     */
    public ComponentTitledBorder(Border border, JComponent component,
                    JComponent container, int titleJustification,
                    int titlePosition) {
        super(border, null, titleJustification, titlePosition, null, null);
        this.component = component;
        this.container = container;
        if (border == null) {
            this.border = DefaultBorder;
        }
        init();
    }

    /**
     * Needs a non-null container whenever a title component is given, because this border
     * registers itself there as mouse and motion listener.
     */
    private void init() {
        if (component == null) {
            return;
        }
        container.addMouseListener(this);
        container.addMouseMotionListener(this);
    }

    /**
     * Rebuilds the event with the title component as its source. With useCompZero the coordinates
     * are the component's location, read before setBounds; otherwise the container point is moved
     * left by offset, so x 15 reaches the component as x 10. The bounds are reset to rect first so
     * that they match where the last paint drew the component.
     */
    private void dispatchEvent(MouseEvent me, boolean useCompZero) {
        if (rect != null) {
            Point pt = me.getPoint();
            Point ori = component.getLocation();
            /** minor offset translation as title Bar Container is shifted by offset */
            pt.translate(-offset, 0);
            component.setBounds(rect);
            component.dispatchEvent(new MouseEvent(component, me.getID(), me
                            .getWhen(), me.getModifiers(), useCompZero ? ori.x
                            : pt.x, useCompZero ? ori.y : pt.y,
                            me.getClickCount(), me
                            .isPopupTrigger(), me.getButton()));
            // repaint the container when the title component became invalid
            if (!component.isValid()) {
                container.repaint();
            }
        }
    }

    /**
     * Swaps in a new LineBorder with the current colour, thickness and corner style; any other
     * border type is kept as it is, and the setters then leave the line unchanged.
     */
    private void updateBorder() {
        if (border instanceof LineBorder) {
            super.setBorder(new LineBorder(borderColors[0], borderThickness,
                            roundedCorners));
        }
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y,
                    int width, int height) {
        // The border line is drawn 2 pixels inside each edge of the area.
        Rectangle borderR = new Rectangle(x + 2, y + 2, width - 4, height - 4);
        Insets borderInsets;
        if (border != null) {
            borderInsets = border.getBorderInsets(c);
        } else {
            borderInsets = new Insets(0, 0, 0, 0);
        }
        // This local rect is the full border area; the field of the same name receives the
        // component's slot below.
        Rectangle rect = new Rectangle(x, y, width, height);
        // These insets include the room reserved for the title component, which getComponentRect
        // needs to place it.
        Insets insets = getBorderInsets(c);

        if (component == null) {
            border.paintBorder(c, g, borderR.x, borderR.y, borderR.width,
                            borderR.height);
            return;
        }

        Rectangle compR = getComponentRect(rect, insets);
        this.rect = compR;

        int diff;
        switch (titlePosition) {
            case ABOVE_TOP:
                diff = compR.height + 2;
                borderR.y += diff;
                borderR.height -= diff;
                break;
            case TOP:
            case DEFAULT_POSITION:
                // Example: a 1-pixel LineBorder with a 20-pixel component gives insets.top 24, so
                // diff is 24/2 - 1 - 2 = 9 and the line starts at y + 11, near the middle of the
                // component placed from 2 to 22.
                diff = insets.top / 2 - borderInsets.top - 2;
                borderR.y += diff;
                borderR.height -= diff;
                break;
            // BELOW_TOP and ABOVE_BOTTOM put the component inside the line, so the line stays at
            // its inset position.
            case BELOW_TOP:
                break;
            case ABOVE_BOTTOM:
                break;
            case BOTTOM:
                diff = insets.bottom / 2 - borderInsets.bottom - 2;
                borderR.height -= diff;
                break;
            case BELOW_BOTTOM:
                diff = compR.height + 2;
                borderR.height -= diff;
                break;
        }
        border.paintBorder(c, g, borderR.x, borderR.y, borderR.width,
                        borderR.height);

        // Clears the slot with the host's background so the line does not show through behind the
        // component.
        g.setColor(c.getBackground());
        g.fillRect(compR.x, compR.y, compR.width, compR.height);
        // Draws the component into compR through a renderer pane rather than adding it as a child,
        // so it does not join the container's layout.
        SwingUtilities.paintComponent(g, component, (Container) c, compR);
    }

    /**
     * Each side gets 4 pixels plus the inner border's inset, and then the title side grows to fit
     * the component. For example, a 1-pixel LineBorder and a 20-pixel component at TOP give top 5
     * + max(20, 1) - 1 = 24 and 5 on every other side. The result is written into the given Insets
     * object and that object is returned.
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        Insets borderInsets;
        if (border != null) {
            borderInsets = border.getBorderInsets(c);
        } else {
            borderInsets = new Insets(0, 0, 0, 0);
        }
        insets.top = 4 + borderInsets.top;
        insets.right = 4 + borderInsets.right;
        insets.bottom = 4 + borderInsets.bottom;
        insets.left = 4 + borderInsets.left;

        // Without a host or a title component, only the border's own room is reserved.
        if ((c == null) || ((component == null))) {
            return insets;
        }

        int compHeight = 0;
        if (component != null) {
            compHeight = component.getPreferredSize().height;
        }

        // TOP and BOTTOM let the component overlap the line; the other positions add its full
        // height plus a 2-pixel gap.
        switch (titlePosition) {
            case ABOVE_TOP:
                insets.top += compHeight + 2;
                break;
            case TOP:
            case DEFAULT_POSITION:
                insets.top += Math.max(compHeight, borderInsets.top)
                                - borderInsets.top;
                break;
            case BELOW_TOP:
                insets.top += compHeight + 2;
                break;
            case ABOVE_BOTTOM:
                insets.bottom += compHeight + 2;
                break;
            case BOTTOM:
                insets.bottom += Math.max(compHeight, borderInsets.bottom)
                                - borderInsets.bottom;
                break;
            case BELOW_BOTTOM:
                insets.bottom += compHeight + 2;
                break;
        }
        return insets;
    }

    /**
     * A drag is forwarded only when its point lies inside the component's current bounds, which
     * dispatchEvent last set to rect.
     */
    public void mouseDragged(MouseEvent me) {
        Point pt = me.getPoint();
        if (component.getBounds().contains(pt)) {
            dispatchEvent(me, false);
        }
    }

    /**
     * The first move after a paint only reveals the renderer pane and is not forwarded; later
     * moves inside rect are sent with the component-location coordinates.
     */
    public void mouseMoved(MouseEvent me) {
        if (!prepareComponentCellRendererPane()) {
            if ((rect != null) && (rect.contains(me.getPoint()))) {
                dispatchEvent(me, true);
            }
        }
    }

    /**
     * Returns true only on the call that makes the pane visible. If no paint has set rect yet, the
     * flag is cleared again so a later move can retry. The cast expects the component's parent to
     * be the pane it was painted through.
     */
    private boolean prepareComponentCellRendererPane() {
        /** Once the border has been painted, makes the title component's renderer pane visible */
        if (componentCellRendererPanePrepared.compareAndSet(false, true)) {
            if (rect == null) {
                componentCellRendererPanePrepared.set(false);
                return false;
            }
            ((CellRendererPane) component.getParent()).setVisible(true);
            return true;
        }
        return false;
    }

    public void mouseClicked(MouseEvent me) {
        dispatchEvent(me, false);
    }

    public void mouseEntered(MouseEvent me) {
        // An entry inside rect is sent first with component-location coordinates, and then each
        // entry is sent again with shifted coordinates.
        if (rect != null && rect.contains(me.getPoint())) {
            dispatchEvent(me, true);
        }
        dispatchEvent(me, false);
    }

    public void mouseExited(MouseEvent me) {
        // An exit whose point is still within the container's visible area, such as a move onto a
        // child, is dropped.
        if ((container.getVisibleRect()).contains(me.getPoint())) {
            return;
        }
        dispatchEvent(me, false);
    }

    public void mousePressed(MouseEvent me) {
        dispatchEvent(me, false);
    }

    public void mouseReleased(MouseEvent me) {
        dispatchEvent(me, false);
    }

    /**
     * Expects at least two non-null colours. The border is rebuilt only when either colour
     * changed, but the foreground is set on every call.
     */
    public void setColors(Color[] colors) {
        if (!colors[0].equals(borderColors[0])
                        || !colors[1].equals(borderColors[1])) {
            borderColors[0] = colors[0];
            borderColors[1] = colors[1];
            updateBorder();
        }
        if (component != null) {
            component.setForeground(colors[1]);
        }
    }

    public void setBorderColor(Color color) {
        if (!color.equals(borderColors[0])) {
            borderColors[0] = color;
            updateBorder();
        }
    }

    public void setThickness(int thickness) {
        if (borderThickness != thickness) {
            borderThickness = thickness;
            updateBorder();
        }
    }

    public void setRoundedCorners(boolean roundedCorners) {
        if (this.roundedCorners != roundedCorners) {
            this.roundedCorners = roundedCorners;
            updateBorder();
        }
    }

    /** 0-255 */
    public void setTransparancy(int transparancy) {
        // Keeps the line's RGB and replaces its alpha, so 128 gives a half-transparent line;
        // values outside 0-255 make the Color constructor throw.
        if (transparency != transparancy) {
            transparency = transparancy;
            borderColors[0] =
                            new Color(borderColors[0].getRed(),
                                            borderColors[0].getGreen(),
                                            borderColors[0].getBlue(),
                                            transparency);
            updateBorder();
        }
    }

    public JComponent getTitleComponent() {
        return component;
    }

    public void setTitleComponent(JComponent component) {
        this.component = component;
    }

    /**
     * borderInsets here are the full insets from getBorderInsets, not the inner border's. TOP and
     * BOTTOM centre the component in the inset band after a 2-pixel margin on each side, and LEFT
     * and RIGHT keep it 5 pixels in from the inset. With top inset 24, height 20 and left inset 5,
     * TOP and LEFT give y 2 and x 10. Justifications not listed leave x at 0.
     */
    public Rectangle getComponentRect(Rectangle rect, Insets borderInsets) {
        Dimension compD = component.getPreferredSize();
        Rectangle compR = new Rectangle(0, 0, compD.width, compD.height);

        switch (titlePosition) {
            case ABOVE_TOP:
                compR.y = 2;
                break;
            case TOP:
            case DEFAULT_POSITION:
                compR.y = 2 + (borderInsets.top - 2 - 2 - compD.height) / 2;
                break;
            case BELOW_TOP:
                compR.y = borderInsets.top - compD.height - 2;
                break;
            case ABOVE_BOTTOM:
                compR.y = rect.height - borderInsets.bottom + 2;
                break;
            case BOTTOM:
                compR.y = rect.height - borderInsets.bottom + 2
                                + (borderInsets.bottom - 2 - 2 - compD.height)
                                / 2;
                break;
            case BELOW_BOTTOM:
                compR.y = rect.height - compD.height - 2;
                break;
        }

        switch (titleJustification) {
            case LEFT:
            case DEFAULT_JUSTIFICATION:
                compR.x = 5 + borderInsets.left;
                break;
            case RIGHT:
                compR.x = rect.width - borderInsets.right - 5 - compR.width;
                break;
            case CENTER:
                compR.x = (rect.width - compR.width) / 2;
                break;
        }
        return compR;
    }

    /**
     * Changes only the title component's foreground; the line is not rebuilt.
     */
    public void setTextColor(Color color) {
        if (!color.equals(borderColors[1])) {
            borderColors[1] = color;
            if (component != null) {
                component.setForeground(color);
            }
        }
    }
}
