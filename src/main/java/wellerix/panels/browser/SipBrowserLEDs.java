/*
 * Nine lettered indicators, reading decoder flags 7 down to 0, then flag 8.
 */
package wellerix.panels.browser;

public class SipBrowserLEDs extends BrowserLEDs {
    public SipBrowserLEDs() {
        addLED(7, "L");
        addLED(6, "R");
        addLED(5, "S");
        addLED(4, "D");
        addLED(3, "A");
        addLED(2, "C");
        addLED(1, "F");
        addLED(0, "M");
        addLED(8, "T");
    }
}
