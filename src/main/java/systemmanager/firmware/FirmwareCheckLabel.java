/*
 * Shows a firmware state provider's summary as text, with the icon FirmwareManagerPanel picks for
 * its state; both are read once, at construction.
 */
package systemmanager.firmware;

import com.j3d.firmware.pack.defs.FirmwareStateProvider;

import javax.swing.JLabel;

public class FirmwareCheckLabel extends JLabel {

    public FirmwareCheckLabel( FirmwareStateProvider firmwareStateProvider ) {
        setText( firmwareStateProvider.getSummary() );
        setIcon( FirmwareManagerPanel.getIconAccordingToState(firmwareStateProvider.getFirmwareState()) );
    }
    
}
