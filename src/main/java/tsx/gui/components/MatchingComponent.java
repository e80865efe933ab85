/*
 * A matching control for one lens axis: a horizontal slider, with a caption under each end of it.
 * Callers can change both captions and the font of the maximum caption.
 */
package tsx.gui.components;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Matching control for one lens axis: a main slider with a label at its minimum and one at its
 * maximum end.
 */
public class MatchingComponent extends JPanel {

    /**
     * The range 0 to 65535 is the span of an unsigned 16-bit word, and the slider starts at 0.
     */
    private final JSlider mainSlider = new JSlider(0, 65535, 0);
    private final JLabel mainSliderMinLabel = new JLabel("Min");
    private final JLabel mainSliderMaxLabel = new JLabel("Max");

    public MatchingComponent() {
        setLayout(new BorderLayout());
        JPanel labels = new JPanel(new BorderLayout());
        // The caption row is not opaque, so the panel's own background shows behind the captions.
        labels.setOpaque(false);
        labels.add(mainSliderMinLabel, BorderLayout.WEST);
        labels.add(mainSliderMaxLabel, BorderLayout.EAST);
        add(mainSlider, BorderLayout.CENTER);
        add(labels, BorderLayout.SOUTH);
    }

    public void setMainSliderMaxFont(Font font) {
        mainSliderMaxLabel.setFont(font);
    }

    public void setMainSliderMaxText(String text) {
        mainSliderMaxLabel.setText(text);
    }

    public void setMainSliderMinText(String text) {
        mainSliderMinLabel.setText(text);
    }
}
