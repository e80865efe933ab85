/*
 * Immutable description of a window kind: a type string, a name, and a default width and height.
 * All four are fixed in the constructor and read through getters.
 */
package wellerix.UnplugSipFrames.SipFrameHelpers;

public class FrameType {

    private final String winType;
    private final String winName;
    private final int defaultWidth, defaultHeight;

    public FrameType(String winType, String winName, int defaultWidth, int defaultHeight) {

        this.winType = winType;
        this.winName = winName;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Returns winName, while getWindowType returns winType.
     */
    public String getWindowTypeName() {
        return winName;
    }

    public String getWindowType() {
        return winType;
    }
}
