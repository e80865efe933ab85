/*
 * Connection info for the RigFlatness tweak type, optionally bound to a rig connection collection.
 */
package tsx.calibrationTweaker.data.connection;

import tsx.calibrationTweaker.data.utils.Utils;

public class RigFlatnessInfo extends ConnectionInfo
{
	public RigFlatnessInfo()
	{
		super(Utils.TweakType.RigFlatness);
	}


	public RigFlatnessInfo(RigConnectionInfoCollection rigInfo)
	{
		super(Utils.TweakType.RigFlatness, rigInfo);
	}
	
}
