/*
 * Four lettered indicators, reading decoder flags 2, 3, 0 and 1, in that order.
 */
package wellerix.panels.browser;

public class TwmBrowserLEDs extends BrowserLEDs {
    public TwmBrowserLEDs() {
        addLED(2, "L");
        addLED(3, "R");
        addLED(0, "S");
        addLED(1, "G");
    }
}
