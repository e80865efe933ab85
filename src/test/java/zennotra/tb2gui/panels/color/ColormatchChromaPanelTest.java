/*
 * Enters gains through the Cb and Cr fields and the Cr slider of the chroma panel, and records the
 * values its property listeners receive.
 */
package zennotra.tb2gui.panels.color;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A gain in the Cb or Cr field reaches the listener that stores it on the device, 0.0 too. */
class ColormatchChromaPanelTest {

    @Test
    void enteredZeroGainIsPassedOn() {
        ColormatchChromaPanel panel = new ColormatchChromaPanel(null);
        List<Object> stored = new ArrayList<>();
        panel.addPropertyChangeListener(ColormatchChromaPanel.propertyGainCb, e -> stored.add(e.getNewValue()));

        panel.setGainCbTextfield(0.0);
        panel.applyGainCbTextfield();

        // Exactly one event carrying 0.0 is expected, so a zero gain must not be treated as no
        // input.
        assertEquals(List.of(0.0), stored);
    }

    @Test
    void thousandthsGainFromSliderIsKeptWhenFieldIsLeft() {
        ColormatchChromaPanel panel = new ColormatchChromaPanel(null);
        List<Object> stored = new ArrayList<>();
        panel.addPropertyChangeListener(ColormatchChromaPanel.propertyGainCr, e -> stored.add(e.getNewValue()));

        panel.setGainCrSlider(-0.125);
        panel.applyGainCrSlider();
        panel.applyGainCrTextfield();

        // Applying the text field after the slider must pass -0.125 again, so the field keeps all
        // three decimals of the slider's value.
        assertEquals(List.of(-0.125, -0.125), stored);
    }
}
