package tsx.utility;

import java.awt.Graphics2D;

/**
 * An option drawn into a graph that reacts to mouse clicks. The graph paints
 * its options one below the other and hands a click to the option whose
 * bounds (as stored by the last paint) contain the click.
 */
public abstract class AbstractGraphOption {

    /**
     * Paints the option with its upper left corner at the given position and
     * remembers its bounds.
     *
     * @param g2d Graphics to paint on
     * @param x Left edge
     * @param y Top edge
     */
    public abstract void paint(Graphics2D g2d, int x, int y);

    /**
     * Called when the option was clicked.
     *
     * @param x Click x position
     * @param y Click y position
     */
    public abstract void click(int x, int y);

    /**
     * Together with getX and getY these give the bounds the graph tests clicks against, so they
     * must describe the area drawn by the last paint call.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getX();

    public abstract int getY();
}
