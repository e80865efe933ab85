/*
 * Shows small LED icons, one per status flag, each tagged with a short text label. A subclass
 * calls addLED once per flag, in display order; each call creates an Indicator, adds its label to
 * the panel and sizes it for the current orientation. setLedStates asks a StatusDecoder for each
 * indicator's flag number and swaps the icon only where the state changed. setVertical reapplies
 * text placement and size to every indicator.
 */
package wellerix.panels.browser;

import com.j3d.comm.betty.extra.StatusDecoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BrowserLEDs extends JPanel {
    private final ImageIcon iblack = new ImageIcon(getClass().getResource("/wellerix/icons/black_led.png"));
    private final ImageIcon igreen = new ImageIcon(getClass().getResource("/wellerix/icons/green_led.png"));
    private final ImageIcon ired = new ImageIcon(getClass().getResource("/wellerix/icons/red_led.png"));
    private final ImageIcon iyellow = new ImageIcon(getClass().getResource("/wellerix/icons/yellow_led.png"));

    public static final int black = 0;
    public static final int green = 1;
    public static final int red = 2;
    public static final int yellow = 3;

    /**
     * Ties one label to the decoder flag it reads and to the state it is showing. It starts at 0
     * to match the black icon set in its constructor.
     */
    private class Indicator {
        public final JLabel label = new JLabel();
        public final int flagNr;
        public int state;

        public Indicator(int flagNr, String flagLabel) {
            this.flagNr = flagNr;

            state = 0;

            // The 13x13 size hints set below are overwritten by applyVertical as soon as addLED
            // adds the indicator.
            label.setFont(label.getFont().deriveFont((float) 8));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setIcon(iblack);
            label.setText(flagLabel);
            label.setAlignmentY(0.0F);
            label.setDoubleBuffered(true);
            label.setIconTextGap(2);
            label.setMaximumSize(new java.awt.Dimension(13, 13));
            label.setMinimumSize(new java.awt.Dimension(13, 13));
            label.setPreferredSize(new java.awt.Dimension(13, 13));
        }

        public void setState(int state) {
            if (this.state != state) {
                this.state = state;
                setColor(label, this.state);
            }
        }
    }

    private final List<Indicator> leds;

    private boolean vertical = false;   // if LEDs should be displayed vertically

    public BrowserLEDs() {
        initComponents();

        setBackground(new Color(0, 0, 0, 0));
        leds = new LinkedList<>();
        // leds is still empty here, so this only lays out the panel; indicators added later get
        // their orientation in addLED.
        applyVertical();
    }

    public void addLED(int flagNr, String flagLabel) {
        Indicator i = new Indicator(flagNr, flagLabel);

        leds.add(i);

        add(i.label);
        applyVertical(i);

        doLayout();
        validate();
    }

    private void applyVertical() {
        for (Indicator indi : leds) {
            applyVertical(indi);
        }

        doLayout();
        validate();
    }

    private void applyVertical(Indicator indi) {
        JLabel led = indi.label;

        int v, h;
        int gap;
        java.awt.Dimension size;

        // Vertical mode puts the text under the icon in an 11x23 label, while horizontal mode puts
        // it after the icon in a 22x11 label. The FlowLayout still places the labels side by side
        // in both modes.
        if (vertical) {
            v = SwingConstants.BOTTOM;
            h = SwingConstants.CENTER;

            gap = 1;
            size = new java.awt.Dimension(11, 23);
        } else {
            v = SwingConstants.CENTER;
            h = SwingConstants.TRAILING;

            gap = 2;
            size = new java.awt.Dimension(22, 11);
        }

        led.setVerticalTextPosition(v);
        led.setHorizontalTextPosition(h);
        led.setMaximumSize(size);
        led.setMinimumSize(size);
        led.setPreferredSize(size);
        led.setSize(size);
    }

    /**
     * Sets the correct color image into the JLabel
     */
    private void setColor(JLabel led, int color) {
        // Codes 0-2 map to their own icons; 3, and any other value, shows yellow.
        switch (color) {
            case black:
                led.setIcon(iblack);
                break;
            case green:
                led.setIcon(igreen);
                break;
            case red:
                led.setIcon(ired);
                break;
            default:
                led.setIcon(iyellow);
                break;
        }
    }

    public void setLedStates(StatusDecoder decoder) {
        for (Indicator indi : leds) {
            // Each indicator reads the state field of its own flag's status, and setState ignores
            // values equal to the current one.
            indi.setState(decoder.getStatus(indi.flagNr).state);
        }
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        // If the orientation is unchanged, return early and skip the relayout.
        if (this.vertical == vertical) return;

        this.vertical = vertical;
        applyVertical();
    }

    private void initComponents() {
        setRequestFocusEnabled(false);
        // Labels flow from the left with a 1 px horizontal gap and no vertical gap.
        setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
    }
}
