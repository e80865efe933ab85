/*
 * Reacts to selection changes in the chain panel's device tree: selecting an MCU node shows that
 * node in the panel, and any other selection or a cleared one shows no node.
 */
package helpers;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import panels.DeviceChainPanel;

public class DeviceTreeSelectionListener implements TreeSelectionListener
{
    private final DeviceChainPanel panel;

    public DeviceTreeSelectionListener( DeviceChainPanel chainPanel )
    {
        panel = chainPanel;
    }

    @Override
    public void valueChanged( TreeSelectionEvent e )
    {
        // This is null when nothing is selected, so the instanceof test fails and the else branch
        // runs.
        Object dmtn = panel.getDeviceTree().getLastSelectedPathComponent();

        if ( dmtn instanceof DeviceTreeMCUNode )
        {
            panel.showMCUNode( (DeviceTreeMCUNode)dmtn );
        }
        else
        {
            panel.showNoNode();
        }
    }

}
