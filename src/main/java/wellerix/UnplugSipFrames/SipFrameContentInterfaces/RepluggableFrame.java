/*
 * Extends PluggableFrame with a single replug operation, which SipExternalFrame implements.
 */
package wellerix.UnplugSipFrames.SipFrameContentInterfaces;

public interface RepluggableFrame extends PluggableFrame {

    public void replug();

}
