package tsx.gui.spcconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static panels.ParamGetSetDebugToolPanelTest.named;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import javax.swing.JSpinner;
import org.junit.jupiter.api.Test;

/** Speed controller gain page of the SPC-7000 configuration: a gain typed into a port's spinner goes into the input parameters. */
class Spc7000ConfigSpeedCtlrGainPanelTest {

    @Test
    void gainEnteredForAnAnalogPortIsWrittenToTheParameters() {
        Spc7000ConfigSpeedCtlrGainPanel panel = new Spc7000ConfigSpeedCtlrGainPanel();
        Spc7000InpParams params = new Spc7000InpParams(3);
        panel.setParams(params);

        // The spinner is found by its component name, which must equal the parameter's enum name;
        // null means the panel built no such port.
        JSpinner gain = (JSpinner) named(panel, Spc7000Config.ANA1_SCLINC_GAIN.name());
        assertNotNull(gain);
        // The value is set on the spinner only, so the panel's change handling must carry it into
        // params; the check allows 1 of rounding.
        gain.setValue(50.0);

        // 50 % of the analog full scale of 4096
        assertEquals(2048.0, params.getValue(Spc7000Config.ANA1_SCLINC_GAIN.name()), 1.0);
    }
}
