/*
 * Displays the device's current match count as a horizontal bar inside a label-mode component, fed
 * by a command-port parameter watch. addWatchesToHandler subscribes to the number-of-matches key
 * and removeWatchesFromHandler drops it. Each matching property change re-reads the value map,
 * parses the count and hands it to the inner MatchGraph, which stores it and repaints. The graph
 * scales the count against a fixed 0 to 100 range and paints a shadowed gradient bar with the
 * number centred on it. Its tooltip is limited to the bar width recorded during the last paint.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.Colors;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;

/**
 * Shows the number of currently detected matches as a bar graph.<br>
 * 
 */
public class IntelleCalAnalysisStatus extends IntelleCalComponent
{

    // ------------------------------------------------------------------------
    // CONSTANTS
    // ------------------------------------------------------------------------

    private static final String NumberMatches = CmdPortKnownCmdKeysIntelleCal.PnNumberOfMatches.key();

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    private final MatchGraph graph = new MatchGraph(hoverFont);

    // ------------------------------------------------------------------------
    // INIT
    // ------------------------------------------------------------------------

    public IntelleCalAnalysisStatus()
    {
        super(IntelleCalComponentMode.Label, null, "Match indicator", null);
        // initComponents must run before init, because init adds the graph with
        // GridBagConstraints, which only take effect once initComponents has installed the
        // GridBagLayout.
        initComponents();
        init();
    }

    /**
     * Puts the graph alone in the single grid cell with weights of 1 and fill BOTH, so it
     * stretches over the whole component.
     */
    private void init()
    {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1f;
        gc.weighty = 1f;
        gc.fill = GridBagConstraints.BOTH;
        add(graph, gc);
    }

    /**
     * Returns a new list on every call, holding only the number-of-matches key.
     */
    @Override
    protected final List<String> getKnownCmdKeys()
    {
        List<String> tmp = new ArrayList<String>();
        tmp.add(NumberMatches);
        return tmp;
    }

    // ------------------------------------------------------------------------
    // METHODS
    // ------------------------------------------------------------------------

    @Override
    protected void addWatchesToHandler()
    {
        // Subscribes to the match-count parameter; removeWatchesFromHandler deletes the same key,
        // so the two must stay in step.
        sendCmd(CmdPortCmdType.WatchAddParam, NumberMatches, null);
    }

    @Override
    protected void addTriggersToHandler()
    {}

    @Override
    protected void removeWatchesFromHandler()
    {
        sendCmd(CmdPortCmdType.WatchDelete, NumberMatches, null);
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {

    }

    @Override
    protected void applyGuiMode()
    {

    }

    @Override
    public void applyLock(String lockName)
    {

    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
    {

    }

    @Override
    public void enableInnerComps(boolean enable)
    {

    }

    @Override
    public void enableComponent(boolean enable)
    {

    }

    @Override
    public void applyDisconnect()
    {

    }

    @Override
    public void quit()
    {
        super.quit();
    }

    // ------------------------------------------------------------------------
    // LISTENERS
    // ------------------------------------------------------------------------

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Property names are compared ignoring case; events for any other key are ignored.
        if (evt.getPropertyName().equalsIgnoreCase(NumberMatches))
        {
            // The event's own value is not used: the current string is re-read from the handler's
            // value map, defaulting to "0" so that a missing entry shows as zero.
            String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(evt.getPropertyName(), "0");

            try
            {
                // Integer.decode also accepts hex and octal forms, so "0x10" yields 16 and "010"
                // yields 8.
                int matches = Integer.decode(tmp);
                graph.setValue(matches);
            }
            catch (NumberFormatException ex)
            {
                // Any text that cannot be parsed is shown as a count of 1.
                graph.setValue(1);
            }
        }
    }

    // ------------------------------------------------------------------------
    // INNER CLASSES
    // ------------------------------------------------------------------------

    class MatchGraph extends JComponent
    {

        // ---------------------------------------------------------------------
        // MEMBERS
        // ---------------------------------------------------------------------

        private final Font DefaultFont;
        /**
         * The colours run from red at the left edge through orange and yellow to green at 90% of
         * the width. Because the gradient spans the full width, a short bar shows only reds and a
         * full bar shows every colour.
         */
        private final Color[] colors = new Color[]{Colors.Red, Colors.Orange, Colors.Yellow, Colors.Green};
        private final float[] colStops = {0, 0.2f, 0.45f, 0.9f};
        /**
         * Fixed value range: scaleValue divides the width by its span of 100, so a count of 100 or
         * more fills the bar.
         */
        private double xmax = 100, xmin = 0;
        /**
         * Written by setValue and read while painting and in getToolTipText.
         */
        private volatile int value = 0;
        /**
         * Bar width in pixels recorded by the last paint; before the first paint it is 0.
         */
        private volatile int paintedXmax = 0;

        // ---------------------------------------------------------------------
        // INIT
        // ---------------------------------------------------------------------

        public MatchGraph(Font defaultFont)
        {
            super();
            DefaultFont = defaultFont;
            // 160 by 16 pixels gives a drawing area of 158 by 14 once paintComponent reserves 2
            // pixels for the shadow offset.
            setMinimumSize(new Dimension(160, 16));
            setPreferredSize(new Dimension(160, 16));

            // Registration is needed because no tooltip text is ever set on the component; once
            // registered, the manager asks the overridden getToolTipText(MouseEvent) for the text.
            ToolTipManager.sharedInstance().registerComponent(this);
        }

        // ---------------------------------------------------------------------
        // METHODS
        // ---------------------------------------------------------------------

        private int clipValue(int val)
        {
            // Clamps to 0..100, for example 150 becomes 100 and -3 becomes 0.
            return val < 100 ? (val < 0 ? 0 : val) : 100;
        }

        private int clipWidth(int scaledVal, int width)
        {
            // Clamps a scaled pixel width to 0..width.
            return scaledVal < width ? (scaledVal < 0 ? 0 : scaledVal) : width;
        }

        private double scaleValue(double width)
        {
            // Pixels per count unit: with a 158-pixel width and the 0..100 range this is 1.58.
            return width / (xmax - xmin);
        }

        private void paintGraph(Graphics2D g2d, int val, int w, int h)
        {
            // shadow
            g2d.setColor(Colors.Shadow);
            // A grey shadow offset by 2 pixels and a black outline offset by 1 are drawn first, so
            // the fill at the origin covers all but their lower-right edges.
            g2d.fillRoundRect(2, 2, val, h, 10, 10);
            g2d.setColor(Color.BLACK);
            g2d.fillRoundRect(1, 1, val, h, 10, 10);

            // fill
            g2d.setPaint(new LinearGradientPaint(0, h, w, h, colStops, colors));
            g2d.fillRoundRect(0, 0, val, h, 10, 10);
            // A vertical translucent overlay is painted over the colour fill, lighter at the top
            // and bottom and clear around 60% of the height; both fills use the same bar width
            // val.
            g2d.setPaint(new LinearGradientPaint(w, 0, w, h, new float[]
                    {0.05f, 0.6f, 0.95f}, new Color[]
                    {new Color(255, 255, 255, 100), new Color(0, 0, 0, 0), new Color(255, 255, 255, 150)}));
            g2d.fillRoundRect(0, 0, val, h, 10, 10);
        }

        private void paintMatchesString(Graphics2D g2d, int val, int w, int h)
        {
            g2d.setFont(DefaultFont);
            // Shows the raw stored count, not the clamped one, so 250 prints "250" on a full bar.
            String s = String.valueOf(value);

            Rectangle2D r = g2d.getFontMetrics().getStringBounds(s, g2d);
            Color[] c = new Color[]
                    {new Color(255, 255, 255, 100), new Color(0, 0, 0, 0)};
            float[] x = new float[]
                    {0.1f, 0.75f};

            // A radial halo centred on the middle of the bar, with a radius equal to the text
            // width, lightens the area behind the number.
            Point2D center = new Point2D.Double(0.5 * val, 0.5 * h);
            g2d.setPaint(new RadialGradientPaint(center, (float) r.getWidth(), x, c));

            // sx centres the text on the bar, and sy puts the baseline half the text height below
            // the vertical centre; the text is then drawn 2 pixels higher. With a 79-pixel bar and
            // a 14-pixel-wide string, sx = round(39.5 - 7) = 33.
            int sx = (int) Math.round(val * 0.5 - r.getWidth() / 2);
            int sy = (int) Math.round(h * 0.5 + r.getHeight() / 2);

            // The halo rectangle starts 4 pixels left of the text and is 5 pixels wider than it.
            g2d.fillRoundRect(sx - 4, (int) Math.round(h * 0.5 - r.getHeight() / 2),
                    (int) Math.round(r.getWidth() + 5),
                    (int) Math.round(r.getHeight()), 10, 10);

            g2d.setColor(Color.BLACK);
            g2d.drawString(s, sx, sy - 2);
        }

        // ---------------------------------------------------------------------
        // LISTENERS
        // ---------------------------------------------------------------------

        @Override
        public void paintComponent(Graphics g)
        {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // recalc values
            int w = getWidth() - 2;
            // w and h are 2 pixels smaller than the component, leaving room for the shadow offset.
            int h = getHeight() - 2;
            // Counts below 1 are drawn as 1, so a stub of the bar is always visible. With w = 158,
            // a count of 0 gives round(1.58) = 2 pixels, 50 gives 79, and 200 gives 316, which is
            // clipped to 158.
            int val = clipWidth((int) Math.round(((value < 1) ? 1 : value) * scaleValue(w)), w);
            int valWidth = val < w ? val : w;
                    
            // painted width, used for the tooltip area
            paintedXmax = valWidth;

            // graph
            paintGraph(g2d, valWidth, w, h);

            // The number is drawn after the bar so it sits on top of it.
            paintMatchesString(g2d, valWidth, w, h);


        }

        @Override
        public String toString()
        {
            return String.valueOf(value).concat(" matches currently detected");
        }

        @Override
        public String getToolTipText()
        {
            return toString();
        }

        @Override
        public String getToolTipText(MouseEvent m)
        {
            // Tooltips appear only while the pointer is over the painted bar; returning null
            // suppresses them elsewhere.
            if (m.getX() <= paintedXmax)
            {
                return getToolTipText();
            }
            return null;
        }

        public void setValue(int value)
        {
            // Stores the value unclamped and schedules a repaint; scaling and clamping happen only
            // at paint time.
            this.value = value;
            repaint();
        }

    }

    // ------------------------------------------------------------------------
    // GEN FORM
    // ------------------------------------------------------------------------

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form
     * Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Non-opaque, so the parent background shows around the graph.
        setOpaque(false);
        setLayout(new java.awt.GridBagLayout());

    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void applyExpertMode()
    {
        
    }

}
