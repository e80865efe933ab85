/*
 * Metadata variant of the connection that keeps the base class's parameter access without
 * overrides.
 */
package tsx.calibrationTweaker.data.connection;

import tsx.calibrationTweaker.data.utils.Utils;

public class MetadataInfo extends ConnectionInfo {

    public MetadataInfo() {
        super(Utils.TweakType.Metadata);
    }

    public MetadataInfo(RigConnectionInfoCollection rigInfo) {
        super(Utils.TweakType.Metadata, rigInfo);
    }
}
