/*
 * Routes zoom-tracking tweaks between the UI and a rig's processing parameters. Four short keys
 * select a height or pitch tweak at the tele or wide end. The boolean passed to the parameter
 * accessors is true for tele and false for wide. Keys outside these four fall through to
 * ConnectionInfo.
 */
package tsx.calibrationTweaker.data.connection;

import tsx.calibrationTweaker.data.utils.Utils;

public class ZoomTrackingInfo extends ConnectionInfo {

    /**
     * These keys are matched ignoring case, so "HT" also selects the tele height tweak.
     */
    public static final String KEY_HEIGHT_TELE = "hT";
    public static final String KEY_HEIGHT_WIDE = "hW";
    public static final String KEY_PITCH_TELE = "pT";
    public static final String KEY_PITCH_WIDE = "pW";

    public ZoomTrackingInfo() {
        super(Utils.TweakType.ZoomTacking);
    }

    public ZoomTrackingInfo(RigConnectionInfoCollection rigInfo) {
        super(Utils.TweakType.ZoomTacking, rigInfo);
    }

    @Override
    public void sendValue(String key, int value) {
        // Without a rig, every write is dropped, including writes for keys the superclass would
        // handle.
        if (rigInfo != null) {
            if (key.equalsIgnoreCase(KEY_HEIGHT_TELE)) {
                rigInfo.getProcParams().setHeightTweak(true, value);
            } else if (key.equalsIgnoreCase(KEY_HEIGHT_WIDE)) {
                rigInfo.getProcParams().setHeightTweak(false, value);
            } else if (key.equalsIgnoreCase(KEY_PITCH_TELE)) {
                rigInfo.getProcParams().setPitchTweak(true, value);
            } else if (key.equalsIgnoreCase(KEY_PITCH_WIDE)) {
                rigInfo.getProcParams().setPitchTweak(false, value);
            } else {
                // Unrecognised keys reach the superclass only when a rig is connected.
                super.sendValue(key, value);
            }
        }
    }

    @Override
    public int getValue(String key) {
        // Reads are 0 without a rig, including for keys handed to the superclass.
        if (rigInfo == null) {
            return 0;
        }
        // The same four keys map to the same boolean as in sendValue, so a value written under
        // "pW" reads back under "pW".
        if (key.equalsIgnoreCase(KEY_HEIGHT_TELE)) {
            return rigInfo.getProcParams().getHeightTweak(true);
        } else if (key.equalsIgnoreCase(KEY_HEIGHT_WIDE)) {
            return rigInfo.getProcParams().getHeightTweak(false);
        } else if (key.equalsIgnoreCase(KEY_PITCH_TELE)) {
            return rigInfo.getProcParams().getPitchTweak(true);
        } else if (key.equalsIgnoreCase(KEY_PITCH_WIDE)) {
            return rigInfo.getProcParams().getPitchTweak(false);
        } else {
            return super.getValue(key);
        }
    }
}
