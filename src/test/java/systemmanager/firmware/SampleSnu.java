package systemmanager.firmware;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.BettyDeviceDescriptorFactory;
import com.j3d.comm.betty.browser.BettyInfo;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.firmware.check.FirmwareCheck;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.generics.utils.logger.NullLogger;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture: the sample firmware pack of the test resources, checked against one SNU 7800 that
 * a browser reports without scanning the network (it is never started).
 */
final class SampleSnu {

    private SampleSnu() {
    }

    static File packFile() throws Exception {
        // Taken from the test classpath; new File needs the resource as a plain file, not inside a
        // jar.
        return new File(SampleSnu.class.getResource("/systemmanager/samplepack/sample.3fp").toURI());
    }

    /** An SNU at 127.0.0.1 reporting the given processor and web interface versions. */
    static SnuDeviceDescriptor snu(String ppcVersion, String webVersion) throws Exception {
        SnuDeviceDescriptor snu = new SnuDeviceDescriptor(new NullLogger());
        snu.ip = InetAddress.getByName("127.0.0.1");
        snu.info = new BettyInfo(BettyDeviceDescriptorFactory.SNU);
        snu.setBettyExtra(BettyDeviceDescriptor.EXTRA_DEVICENAME, "snu1");
        snu.setBettyExtra("serial", "4711");
        // The processor text is "CRC:version", for example "0x133F92B2:v2.2" in loadedCheck.
        snu.setBettyExtra(SnuDeviceDescriptor.EXTRA_VERSION_PPC, ppcVersion);
        snu.setBettyExtra(SnuDeviceDescriptor.EXTRA_VERSION_WEB, webVersion);
        return snu;
    }

    /** A browser whose device list holds the given devices; its scan thread is never started. */
    static BettyBrowser browserOf(final BettyDeviceDescriptor... devices) {
        // Only getAddressList is overridden, and nothing starts the browser, so no network is
        // scanned.
        return new BettyBrowser(new NullLogger()) {
            @Override
            public List<BettyDeviceDescriptor> getAddressList(int[] typesFilter) {
                List<BettyDeviceDescriptor> result = new ArrayList<BettyDeviceDescriptor>();
                for (BettyDeviceDescriptor d : devices) {
                    // A device is added once per matching filter entry, so a filter naming its
                    // type twice lists it twice.
                    for (int type : typesFilter) {
                        if (d.info.BoardType == type) {
                            result.add(d);
                        }
                    }
                }
                return result;
            }
        };
    }

    /** Processor up to date (version and CRC of the pack), web interface older than the pack. */
    static FirmwareCheck loadedCheck() throws Exception {
        // "0x133F92B2:v2.2" must equal the CRC and version of the pack's processor image. "v2.0"
        // must stay below the pack's web interface version, v2.1.
        FirmwareCheck check = new FirmwareCheck(new NullLogger(), new FirmwarePack(packFile(), new NullLogger()),
                browserOf(snu("0x133F92B2:v2.2", "v2.0")), null);
        // Fails here so no test goes on with a pack that did not load.
        if (!check.loadFirmwarePack()) {
            throw new IllegalStateException("sample pack not loaded");
        }
        return check;
    }
}
