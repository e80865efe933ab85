/*
 * Extends PluggableFrame with a single unplug operation, which SipInternalFrame implements.
 */
package wellerix.UnplugSipFrames.SipFrameContentInterfaces;

public interface UnpluggableFrame extends PluggableFrame {

    public void unplug();

}
