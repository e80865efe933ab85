/*
 * Paints five text labels spread evenly along the width (horizontal) or the height (vertical). The
 * labels come either from a preset chosen by a code or from the first five numbers of a given
 * array. In horizontal mode padding is the text baseline's y. In vertical mode it is the gap from
 * the right edge.
 */
package zennotra.tb2gui.components;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Classe utilisee pour afficher les labels des slider.<br /> Derivee de la
 * classe Jcomponent. Se base sur les constantes de reglage lors de la creation
 * pour remplir les chaines de caractere.
 */
public class SliderLabels extends JComponent {

    private static final long serialVersionUID = 1475043216892092979L;
    /**
     * Any other code passed to the first constructor selects the 0.0–2.0 preset from setSatLabel.
     */
    public static final int gamma = 1, contrast = 2, col_contrast = 3, brightness = 4, hue = 5, match_offset = 6, match_gain = 7;
    /**
     * Always exactly five entries. Both array constructors read indices 0–4, so a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] values = new String[5];
    private boolean vertical = false;
    private int padding, fontSize = 11;

    public SliderLabels(boolean vert, int who, int padd) {
        super();
        padding = padd;
        vertical = vert;
        if (who == gamma) {
            this.setGammaLabel();
        } else if (who == contrast) {
            this.setContrastLabel();
        } else if (who == col_contrast) {
            this.setColContrastLabel();
        } else if (who == brightness) {
            this.setBrightLabel();
        } else if (who == hue) {
            this.setHueLabel();
        } else if (who == match_offset) {
            this.setMatchOffsetLabel();
        } else if (who == match_gain) {
            this.setMatchGainLabel();
        } else {
            this.setSatLabel();
        }

    }

    public SliderLabels(boolean vert, double[] values, int padd) {
        super();
        padding = padd;
        vertical = vert;
        // String.valueOf(double) gives text such as "0.5" or "1.0", while the int constructor
        // gives "1".
        this.values[0] = String.valueOf(values[0]);
        this.values[1] = String.valueOf(values[1]);
        this.values[2] = String.valueOf(values[2]);
        this.values[3] = String.valueOf(values[3]);
        this.values[4] = String.valueOf(values[4]);
    }

    public SliderLabels(boolean vert, int[] values, int padd) {
        super();
        padding = padd;
        vertical = vert;
        this.values[0] = String.valueOf(values[0]);
        this.values[1] = String.valueOf(values[1]);
        this.values[2] = String.valueOf(values[2]);
        this.values[3] = String.valueOf(values[3]);
        this.values[4] = String.valueOf(values[4]);
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // No repaint is requested. The new size shows on the next paint.
        this.fontSize = fontSize;
    }

    private void setGammaLabel() {
        this.values[0] = "0.25";
        this.values[1] = "0.5";
        this.values[2] = "1.0";
        this.values[3] = "2.0";
        this.values[4] = "4.0";
    }

    private void setContrastLabel() {
        this.values[0] = "-1.0";
        this.values[1] = "-0.5";
        this.values[2] = "0.0";
        this.values[3] = "0.5";
        this.values[4] = "1.0";
    }

    private void setColContrastLabel() {
        this.values[0] = "0.0";
        this.values[1] = "0.5";
        this.values[2] = "1.0";
        this.values[3] = "1.5";
        this.values[4] = "2.0";
    }

    private void setBrightLabel() {
        this.values[0] = "-1.0";
        this.values[1] = "-0.5";
        this.values[2] = "0.0";
        this.values[3] = "0.5";
        this.values[4] = "1.0";
    }

    private void setHueLabel() {
        this.values[0] = "-90.0";
        this.values[1] = "-45.0";
        this.values[2] = "0.0";
        this.values[3] = "45.0";
        this.values[4] = "90.0";
    }

    private void setSatLabel() {
        this.values[0] = "0.0";
        this.values[1] = "0.5";
        this.values[2] = "1.0";
        this.values[3] = "1.5";
        this.values[4] = "2.0";
    }

    private void setMatchOffsetLabel() {
        this.values[0] = "-512";
        this.values[1] = "-256";
        this.values[2] = "0";
        this.values[3] = "256";
        this.values[4] = "512";
    }

    private void setMatchGainLabel() {
        this.values[0] = "-1.0";
        this.values[1] = "-0.5";
        this.values[2] = "0.0";
        this.values[3] = "0.5";
        this.values[4] = "1.0";
    }

    @Override
    public void paintComponent(final Graphics g) {

        Graphics2D g2d = (Graphics2D) g;

        // Size of the component
        double sizeX = this.getWidth();
        double sizeY = this.getHeight();

        // anti-alias
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Setup font
        g2d.setFont(new Font("Monospaced", Font.BOLD, this.fontSize));
        // The advance of 'a' is used as the width of every character. This holds for a monospaced
        // font, so length × fontWidth estimates the string's width.
        int fontWidth = g2d.getFontMetrics().getWidths()['a'];
        // The point size stands in for the text height.
        int fontHeight = this.fontSize;

        if (vertical == false) {

            // With five labels the step is a quarter of the width. A width of 200 puts the labels
            // at 0, 50, 100, 150 and 200.
            double increment = (this.values.length > 1) ? sizeX / (this.values.length - 1) : 0.0d;

            for (int i = 0; i < values.length; i++) {

                String value = this.values[i];
                double pos = i * increment;

                // dessin
                if (i == 0) {
                    // The first label is left-aligned at x=0, the last is right-aligned to end at
                    // the far edge, and the middle ones are centred on their position.
                    g2d.drawString(value, (int) pos, this.padding);
                } else if (i == this.values.length - 1) {
                    // Example: width 200, "1.0" and fontWidth 7 give x = 200 − 21 = 179.
                    g2d.drawString(value, (int) Math.floor(pos - (value.length() * fontWidth)), this.padding);
                } else {
                    // The half-width uses integer division. For "1.0" at pos 100 with fontWidth 7,
                    // 21/2 = 10, so x is 90.
                    g2d.drawString(value, Math.round(pos - (value.length() * fontWidth) / 2), this.padding);
                }
            }
        } else {

            double increment = (this.values.length > 1) ? sizeY / (this.values.length - 1) : 0.0d;

            for (int i = 0; i < values.length; i++) {

                String value = this.values[i];
                double posY = i * increment;

                // Every vertical label is right-aligned, padding pixels from the right edge.
                // Example: width 40, "-0.5", fontWidth 7 and padding 4 give x = 40 − 28 − 4 = 8.
                int posX = (int) Math.floor(sizeX - (value.length() * fontWidth)) - this.padding;

                // dessin
                if (i == 0) {
                    // values[0] sits at the top. Its baseline drops by one font height so the text
                    // stays inside the component.
                    g2d.drawString(value, posX, (int) posY + fontHeight);
                } else if (i == this.values.length - 1) {
                    // The last label's baseline is one pixel above the bottom edge.
                    g2d.drawString(value, posX, (int) (posY - 1));
                } else {
                    // Middle labels have their baseline half a font height below their position,
                    // which roughly centres the text on it.
                    g2d.drawString(value, posX, (int) (posY + fontHeight / 2.0d));
                }
            }
        }
    }
}
