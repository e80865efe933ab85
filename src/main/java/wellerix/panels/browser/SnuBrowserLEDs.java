/*
 * Adds no indicators, so it shows none unless addLED is called.
 */
package wellerix.panels.browser;

public class SnuBrowserLEDs extends BrowserLEDs {
}
