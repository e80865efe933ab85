/*
 * Draws a horizontal temperature gauge with tick labels 0, 50, 70 and 85 over a rounded
 * background, then a gradient bar and the value text. showScale stores the value and asks for a
 * repaint, and paintComponent reads it. The value is used directly as the bar's width in pixels.
 */
package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Classe de gestion de la temperature Prend en charge un gradient de couleur et
 * affiche les reperes
 */
public class ShowTemperature extends JComponent {

    private static final long serialVersionUID = -5406787337883022248L;

    private int value;

    public ShowTemperature() {

        super();
    }

    /**
     * Takes the temperature in gauge pixels. The bar starts at x=10, so a value of 50 ends exactly
     * on the "50" tick at x=60.
     */
    public void showScale(int temp) {
        value = temp;
        repaint();
    }

    @Override
    public void paintComponent(final Graphics g) {

        Graphics2D g2d = (Graphics2D) g;

        float[] fractions = {0.0F, 0.9F, 0.98F};
        Color[] colors = {Color.green, Color.yellow, Color.red};

        // anti-alias
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Draw scale text
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        g2d.drawString("0", 9, 8);
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        g2d.drawString("50", 56, 8);
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        g2d.drawString("70", 76, 8);
        g2d.setFont(new Font("Arial", Font.BOLD, 9));
        g2d.drawString("85", 91, 8);

        // Fill background (big roundrect)
        g2d.fillRoundRect(5, 15, 120, 18, 10, 10);

        // Draw scale

        g2d.setColor(Color.black);
        g2d.drawLine(10, 9, 10, 14);
        g2d.drawLine(60, 9, 60, 14);
        g2d.drawLine(80, 9, 80, 14);
        g2d.drawLine(94, 9, 94, 14);

        g2d.setColor(Color.white);
        g2d.drawLine(10, 14, 10, 32);
        g2d.drawLine(60, 14, 60, 32);
        g2d.drawLine(80, 14, 80, 32);
        g2d.drawLine(94, 14, 94, 32);

        // Fill roundrect with gradient paint
        g2d.setPaint(new LinearGradientPaint(0.0F, 54.0F, 85.0F, 54.0F, fractions, colors));
        // The gradient runs from x=0 to x=85: green at 0, yellow at 76.5 (0.9) and red at 83.3
        // (0.98). Beyond x=85 it stays red, because this constructor does no cycling.
        g2d.fillRoundRect(10, 19, this.value, 10, 5, 5);

        // Draw temperature
        g2d.setPaint(new LinearGradientPaint(0.0F, 34.0F, 95.0F, 34.0F, fractions, colors));
        g2d.setFont(new Font("Comic Sans MS", Font.BOLD, 15));
        // The text starts 2 px past the bar's right end (10 + value), so it moves along with the
        // bar.
        g2d.drawString("" + this.value + "°", this.value + 12, 29);
    }
}
