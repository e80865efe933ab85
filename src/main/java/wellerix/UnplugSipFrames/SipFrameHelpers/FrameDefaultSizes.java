package wellerix.UnplugSipFrames.SipFrameHelpers;

/**
 * Static final variables used for the default frame sizes.
 *
 */
public class FrameDefaultSizes {

    // frame action constants
    public static final String ACTION_RESIZE_TO_FIT = "resize";

    // default frame size
    public static final int DEFAULT_WIDTH_STATE = 345;
    /**
     * Paired with DEFAULT_WIDTH_STATE to give a default 345 by 600 frame.
     */
    public static final int DEFAULT_HEIGHT_STATE = 600;
}
