/*
 * Redirects the connection's parameter access to lens match function 0, using the key only to pick
 * a boolean flag for the setLensMatch and getLensMatch calls.
 */
package tsx.calibrationTweaker.data.connection;

import tsx.calibrationTweaker.data.utils.Utils;

public class FocusMatchInfo extends ConnectionInfo {

    public FocusMatchInfo() {
        super(Utils.TweakType.FocusMatch);
    }

    public FocusMatchInfo(RigConnectionInfoCollection rigInfo) {
        super(Utils.TweakType.FocusMatch, rigInfo);
    }

    /**
     * The flag is true when the key contains uppercase "MAX" and false otherwise; the rest of the
     * key is ignored.
     */
    @Override
    public void sendValue(String key, int value) {
        if (rigInfo != null) {
            // lens match function 0 is focus
            rigInfo.getProcParams().setLensMatch(0, key.contains("MAX"), value);
        }
    }

    @Override
    public int getValue(String key) {
        if (rigInfo != null) {
            return rigInfo.getProcParams().getLensMatch(0,  key.contains("MAX"));
        }
        return 0;
    }

}
