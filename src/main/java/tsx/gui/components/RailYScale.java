/*
 * Paints five right-aligned numeric labels spaced evenly down the component's height as a vertical
 * scale. The constructors store the values in reverse order, so the first array element ends up at
 * the bottom and the fifth at the top. The labels stay fixed after construction.
 */
package tsx.gui.components;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Y-scale indicator.
 */
@SuppressWarnings ("serial")
public class RailYScale extends JComponent
{

    /**
     * Default constructor. Sets the scale marks to be positioned accordingly and unmodifiable after
     * 
     * @param values
     *            double[5] values
     * @param padd
     *            padding for GUI
     */
    public RailYScale(double[] values, int padd)
    {
        padding = padd;
        // Reads exactly elements 0 to 4. A shorter array throws, and extra elements are ignored.
        this.values[4] = String.valueOf(values[0]);
        this.values[3] = String.valueOf(values[1]);
        this.values[2] = String.valueOf(values[2]);
        this.values[1] = String.valueOf(values[3]);
        this.values[0] = String.valueOf(values[4]);

    }

    /**
     * Constructor. Sets the scale marks to be positioned accordingly and unmodifiable after
     * 
     * @param values
     *            array of values
     * @param padd
     *            padding for GUI
     */
    public RailYScale(int[] values, int padd)
    {
        padding = padd;
        this.values[4] = String.valueOf(values[0]);
        this.values[3] = String.valueOf(values[1]);
        this.values[2] = String.valueOf(values[2]);
        this.values[1] = String.valueOf(values[3]);
        this.values[0] = String.valueOf(values[4]);

    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void setFontSize(int fontSize)
    {
        this.fontSize = fontSize;
    }

    /**
     * Creates the scale marks
     */
    @Override
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        double sizeX = this.getWidth();
        double sizeY = this.getHeight();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(new Font("Monospaced", Font.BOLD, fontSize));
        // The width of 'a' in the monospaced font stands for every character, so an n-character
        // label is right-aligned as n times that width plus padding.
        int fontWidth = g2d.getFontMetrics().getWidths()['a'];
        int fontHeight = fontSize;
        // With five labels on a 200-pixel height, the step is 50, giving rows 0, 50, 100, 150 and
        // 200.
        double increment = values.length > 1 ? (sizeY / (values.length - 1)) : 0;
        for (int i = 0; i < values.length; i++)
        {
            String value = values[i];
            double posY;

            posY = (i * increment);
            int posX = (int) Math.floor(sizeX - value.length() * fontWidth) - padding;

            // drawString places text by its baseline. The top label is pushed down one font size
            // so it stays inside, the bottom one sits a pixel above the edge, and the middle ones
            // drop half a font size to center on their rows.
            if (i == 0)
            {
                g2d.drawString(value, posX, (int) (posY) + fontHeight);
            }
            else if (i == values.length - 1)
            {
                g2d.drawString(value, posX, (int) (posY - (1)));
            }
            else
            {
                g2d.drawString(value, posX, (int) (posY + (fontHeight / 2.)));
            }
        }

    }

    private String[] values = new String[5];
    private int padding;
    private int fontSize = 11;
}
