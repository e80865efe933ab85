/*
 * Renders a master bar and its sub-bars as strips stacked top to bottom, then draws a text
 * overlay, an optional glossy gradient and an optional rounded border over the painted height.
 * paintBars drives each pass: paintBar sizes a strip and draws its dividers, and paintGraph fills
 * the value part and rounds only the outer corners of the stack. Setters that touch paint state
 * take the inherited lock and then repaint.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class MultiProgressBarSimple extends MultiProgressBarAbstract
{
    /**
     * Id of the bar whose model supplies the percentage text; paintBars falls back to the master
     * bar when no bar with this id exists.
     */
    private volatile int subbarForPercentageString = masterBarid;

    /**
     * Colour of the divider strips drawn in the insets between sub-bars.
     */
    private Color dividerColor = Color.BLACK;
    /** specifies wheather there shall be painted a layer with a gradient for a glossy effect */
    private boolean useGlossy = false;

    public MultiProgressBarSimple() {
        this(0);
    }

    public MultiProgressBarSimple(final int orient)
    {
        this(orient, 0, 100);
    }

    public MultiProgressBarSimple(final int min, final int max)
    {
        this(0, min, max);
    }

    public MultiProgressBarSimple(final int orient, final int min, final int max)
    {
        this(1, orient, min, max);
    }

    public MultiProgressBarSimple(final int subBarCount, final int orient, final int min, final int max)
    {
        super(subBarCount, orient, min, max);
        init();
    }

    private void init() {
        this.setBarHeight(5);
    }

    @Override
    protected void paintBars(final Graphics2D g2, final Rectangle bounds)
    {
        if(masterBar.forceShowPercent) {
            // The percentage comes from the selected bar's model, or from the master bar's model
            // if that id is not in the map; fonts and colours still come from the master bar.
            final SubBarDef percBar = bars.containsKey(subbarForPercentageString) ? bars.get(subbarForPercentageString) : masterBar;
            masterBar.progressStrgDisp.percS = getFormattedPercentageString(percBar.smodel);
            masterBar.progressStrgDisp.percF = getBarPerFont(masterBar);
        } else {
            masterBar.progressStrgDisp.percS = "";
        }

        masterBar.progressStrgDisp.fore = getBarTxtForeCol(masterBar);
        masterBar.progressStrgDisp.back = getBarTxtBackCol(masterBar);
        masterBar.progressStrgDisp.progF = getBarTxtFont(masterBar);

        // first paint all subbars
        int y = 0;
        // y carries the bottom edge of the last painted strip into the next call, so strips stack
        // downward and invisible ones take no space.
        for(final SubBarDef bar: bars.values()) {
            y = paintBar(y, bar, g2, getBounds());
        }

        // paint the overlay
        final Rectangle centeredBounds = new Rectangle(0, 0, getBounds().width, getBounds().height  - (getBounds().height - y));
        masterBar.progressStrgDisp.updatePos(masterBar.sori, g2, centeredBounds);
        masterBar.progressStrgDisp.paintText(g2, masterBar.sori, centeredBounds);

        if(useGlossy) {
            g2.setPaint(new LinearGradientPaint(centeredBounds.x, centeredBounds.y,
                                                centeredBounds.x, centeredBounds.y + centeredBounds.height,
                                                new float[] {0.05f, 0.6f, 0.95f},
                                                new Color[] {new Color(255, 255, 255, 100), new Color(0, 0, 0, 0), new Color(255, 255, 255, 150)}));

            g2.fill(centeredBounds);
        }

        if(borderPainted) {
            g2.setColor(Shadow);
            final int rpx = getRpx(barHScale);
            g2.drawRoundRect(centeredBounds.x + 1, centeredBounds.y + 1, centeredBounds.width-3, centeredBounds.height - 2, rpx, rpx);
        }
    }

    /**
     * Returns where the next strip starts: currentY plus this strip's top inset and scaled height,
     * i.e. its bottom edge.
     */
    private int paintBar(int currentY, final SubBarDef bar, final Graphics2D g2, final Rectangle mainBounds)
    {
        if(!bar.visible) {
            return currentY;
        }

        // paint
        final Rectangle barBounds;
        // Id 0 is taken as the master bar, with its own insets and height; e.g.
        // desiredSubbarHeight 5 at barHScale 2.0 gives a 10 pixel sub-bar strip.
        if(bar.id == 0) {
            barBounds = new Rectangle(masterBarInsets.left,  currentY + masterBarInsets.top,
                                      mainBounds.width - (masterBarInsets.left + masterBarInsets.right),
                                      (int) Math.round(desiredMasterHeight * barHScale));
        } else {
            barBounds = new Rectangle(subBarInsets.left,  currentY + subBarInsets.top,
                                      mainBounds.width - (subBarInsets.left + subBarInsets.right),
                                      (int) Math.round(desiredSubbarHeight * barHScale));
        }

        // paiting bar values:
        paintGraph(bar, g2, barBounds);
        g2.setColor(dividerColor);
        // paint top divider
        if(bar.id > 0) {
            if (subBarInsets.top > 1) {
                g2.fillRect(subBarInsets.left, currentY, mainBounds.width - subBarInsets.left - subBarInsets.right, subBarInsets.top);
            }  else if (subBarInsets.top > 0) {
                g2.drawLine(subBarInsets.left, currentY, mainBounds.width - subBarInsets.left - subBarInsets.right, currentY);
            }
        }

        // paint bottom divider
        if(bar.id > 0 && bar.id < bars.get(bars.size() - 1).id) {
            if (subBarInsets.bottom > 1) {
                g2.fillRect(subBarInsets.left, barBounds.y + barBounds.height, mainBounds.width - subBarInsets.left - subBarInsets.right, subBarInsets.bottom);
            }  else if (subBarInsets.bottom > 0) {
                g2.drawLine(subBarInsets.left, barBounds.y + barBounds.height, mainBounds.width - subBarInsets.left - subBarInsets.right, barBounds.y + barBounds.height);
            }
        }

        currentY = barBounds.y + barBounds.height;

        return currentY;
    }

    private int paintGraph(final SubBarDef bar, final Graphics2D g2, final Rectangle barBounds)
    {
        final int value = bar.smodel.getValue();
        final int w = barBounds.width;

        final double scaleV = scaleValue(w, bar.smodel.getMaximum(), bar.smodel.getMinimum());

        // The offset from the minimum is scaled to pixels, rounded and clipped, then capped so it
        // never exceeds the strip width.
        final int val = clipWidth((int) Math.round((value - bar.smodel.getMinimum()) * scaleV), w);
        final int valWidth = val < w ? val : w;

        final Color[] cols = getColor(bar);

        // With no colours a brightened shadow is used, and one colour serves every bar; with
        // several, the bar id picks the colour: three colours give bar 2 cols[2], but bar 4 falls
        // back to cols[0].
        switch(cols.length) {
            case 0:
                g2.setColor(Shadow.brighter());
                break;
            case 1:
                g2.setColor(cols[0]);
                break;
            default:
                if(cols.length > bar.id) {
                    g2.setColor(cols[bar.id]);
                } else {
                    g2.setColor(cols[0]);
                }
        }

        final int rpx = getRpx(barHScale);

        // Only the outer corners of the stack stay rounded: the master bar's lower half is painted
        // over square when more bars follow, the last bar's upper half is squared, and middle bars
        // are plain rectangles.
        if(bar.id == 0) {
            g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
            if(bars.size() > 1) {
                // Integer division happens before Math.round, so a height of 7 gives h = 3 and the
                // square patch starts 4 pixels down.
                final int h = Math.round(barBounds.height / 2);
                g2.fillRect(barBounds.x, barBounds.y + (barBounds.height - h), valWidth, h);
            }
        } else if (bar.id == bars.get(bars.size()-1).id) {
            g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
            g2.fillRect(barBounds.x, barBounds.y, valWidth, barBounds.height / 2);
        } else {
            g2.fillRect(barBounds.x, barBounds.y, valWidth, barBounds.height);
        }

        return valWidth;
    }

    /**
     * Ids missing from the bar map are ignored and the current choice is kept; the repaint runs
     * outside the lock either way.
     */
    public void setSubBarForPercentageString(final int barId) {
        synchronized(lock) {
            if(bars.containsKey(barId)) {
                subbarForPercentageString = barId;
            }
        }
        repaint();
    }

    public void setUseGlossy(final boolean useGlossy) {
        synchronized(lock) {
            this.useGlossy = useGlossy;
        }
        repaint();
    }

    public boolean isUseGlossy() {
        synchronized(lock) {
            return useGlossy;
        }
    }

    public void setDividerColor(final Color color) {
        dividerColor = color;
        repaint();
    }

    /**
     * Demo: Ctrl-click resets to 0 with severity None, Alt-click resets with severity Error, and a
     * plain click steps a sub-bar by 10; each change is echoed to standard output.
     */
    public static void main(final String[] args) throws Exception
    {
        final StdOutProgressDisplayer stdOut = new StdOutProgressDisplayer();

        final JFrame frame = new JFrame("MultiProgressBarSimple -> Test");
        final JPanel panel = new JPanel(new BorderLayout());

        final AtomicInteger barCount = new AtomicInteger(1);
        final AtomicInteger otherBarVal = new AtomicInteger(0);

        final MultiProgressBarSimple bar = new MultiProgressBarSimple(1, 0, 0, 200);

        bar.setProgress(Message.SeverityEnum.None, 0, "Resetted");

        bar.setBarStringPainted(true);

        panel.add(bar, BorderLayout.CENTER);
        frame.add(panel);
        frame.pack();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

        bar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                if(e.isControlDown()) {
                    bar.resetAll();
                    bar.setProgress(Message.SeverityEnum.None, 0, "Resetted");
                    stdOut.setProgress(bar.getSeverity(), bar.getValue(), bar.getString());
                    return;
                }
                if(e.isAltDown()) {
                    bar.resetAll();
                    bar.setProgress(Message.SeverityEnum.Error, 0, "Resetted");
                    stdOut.setProgress(bar.getSeverity(), bar.getValue(), bar.getString());
                    return;
                }

                // barCount starts at 1 and is set back to 1 after each read, so id is 1 % 2 = 1 on
                // every click.
                final int id = (barCount.get() % 2);

                barCount.set(1);

                // This is read before the increment, so the label and the sum below use the
                // earlier value of sub-bar 1.
                final int subbarVal = bar.getSubBarValue(1);

                bar.setSubBarValue(id, bar.getSubBarValue(id) + 10);

                int v = bar.getSubBarValue(id);

                // Wraps the step: 100 + 10 = 110 resets to 0, and any value from 91 to 100 is
                // pinned to 100.
                if(v > 100) {
                    bar.setSubBarValue(id, 0);
                    v = 0;
                } else if (v > 90) {
                    bar.setSubBarValue(id, 100);
                }

                // The overall value adds the old sub-bar value to the new one, e.g. 30 + 40 = 70.
                bar.setProgress(Message.SeverityEnum.None, subbarVal + v,  "Subbar: " + String.valueOf(subbarVal) + "% " + " - Overall: ");
                stdOut.setProgress(bar.getSeverity(), bar.getValue(), bar.getString());
            }
        });
    }
}
