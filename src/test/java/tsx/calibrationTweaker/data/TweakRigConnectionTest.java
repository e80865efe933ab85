/*
 * Starts a RigDeviceStandIn on a loopback address from a properties file, adds that SIP to a
 * TweakPanelHandler and waits until its rig info connects. It then selects the SIP's button and
 * waits for rig communication. A focus match value sent through FocusMatchInfo is read back by
 * downloading the device's parameters over a separate PacketManager. Every wait polls in 100 ms
 * steps with a bounded count.
 */
package tsx.calibrationTweaker.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.paramaccess.ParameterDownloader;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.io.impl.J3DIOTcp;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import rigdevice.RigDeviceStandIn;
import tsx.calibrationTweaker.data.connection.FocusMatchInfo;
import tsx.calibrationTweaker.data.connection.ZoomTrackingInfo;
import tsx.calibrationTweaker.gui.components.SipTabbedButton;

/** A SIP chosen in the Calibration Tweaker connects its rig, and a tweak reaches the device's registers; before a rig is set, a tweak reads 0. */
class TweakRigConnectionTest {

    @Test
    void addedSipConnectsItsRig() throws Exception {
        Properties p = new Properties();
        // Read relative to the working directory the tests run in.
        try (InputStream in = new FileInputStream("stubs/rigdevice/sip.properties")) {
            p.load(in);
        }
        RigDeviceStandIn device = new RigDeviceStandIn(InetAddress.getByName("127.0.15.4"), p);
        device.start(0, RigDeviceStandIn.COLA_PORT, RigDeviceStandIn.DAISY_PORT_SPC7000);
        TweakPanelHandler handler = new TweakPanelHandler();
        try {
            handler.setSipProvider(new SipProvider(null));
            List<SipTabbedButton> btns = new CopyOnWriteArrayList<>();
            // Collects the buttons of added devices; the list tolerates the listener running on
            // another thread.
            handler.addPropertyChangeListener("addDevs", evt -> btns.addAll(evt.getNewValue()));
            handler.addToSelection("127.0.15.4");
            SipInfo sip = handler.getUsedSips().get(0);
            // Up to 100 × 100 ms = 10 s for the rig info to connect.
            for (int i = 0; i < 100 && !sip.getRigInfo().isConnected(); i++) {
                Thread.sleep(100);
            }
            btns.get(0).setSelected(true);
            for (int i = 0; i < 100 && !sip.getRigInfo().isRigCommConnected(); i++) {
                Thread.sleep(100);
            }
            // a Near focus match, as the Focus Match panel sends it, read back from the device
            new FocusMatchInfo(sip.getRigInfo()).sendValue("MIN", 25);
            PacketManager pm = new PacketManager(new J3DIOTcp("127.0.15.4", RigDeviceStandIn.DAISY_PORT_SPC7000));
            Spc7000ProcParams onDevice = new Spc7000ProcParams();
            // Downloads again every 100 ms, up to 50 times, until lens match 0 reads 25.
            for (int i = 0; i < 50 && onDevice.getLensMatch(0, false) != 25; i++) {
                Thread.sleep(100);
                new ParameterDownloader(pm, onDevice).download();
            }
            assertEquals(25, onDevice.getLensMatch(0, false));
        } finally {
            handler.quit();
            device.stop();
        }
    }

    @Test
    void zoomTrackingTweakReadsZeroBeforeARigIsSet() {
        assertEquals(0, new ZoomTrackingInfo().getValue(ZoomTrackingInfo.KEY_HEIGHT_TELE));
    }
}
