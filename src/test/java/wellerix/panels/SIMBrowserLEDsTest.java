/*
 * Sets the LED states twice, changing only the first entry from H to V. It checks that the first
 * LED keeps its LF text while its tooltip becomes the table's entry for V.
 */
package wellerix.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;

/** SIM status LEDs: each LED's tooltip names the mode the device reports. */
class SIMBrowserLEDsTest {

    @Test
    void tooltipFollowsAChangeBetweenModesOfTheSameColour() {
        SIMBrowserLEDs leds = new SIMBrowserLEDs();
        leds.setLedStates(new LinkedList<>(Arrays.asList("H", "N", "0", "0", "S", "0")));
        leds.setLedStates(new LinkedList<>(Arrays.asList("V", "N", "0", "0", "S", "0")));
        JLabel leftFlip = (JLabel) leds.getComponent(0);
        assertEquals("LF", leftFlip.getText());
        assertEquals(SIMBrowserLEDs.getTooltip().get(0).get("V"), leftFlip.getToolTipText());
    }
}
