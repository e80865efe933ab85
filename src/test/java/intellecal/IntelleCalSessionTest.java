/*
 * Loads the reply properties from stubs/intellecal and starts IntelleCalStandIn on the loopback
 * address. The first test opens the manager session through CmdPortDeviceInfo, then starts the
 * IntelleCal handler and checks a get and an error answer. The second test builds the handler
 * directly and checks that it reconnects after the server is closed and started again on the same
 * port. Both tests wait through waitFor and shut every object down in finally blocks so that no
 * socket outlives a test.
 */
package intellecal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.generics.utils.NotifyingHashMap;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import tsx.intelleCal.data.CmdPortDeviceInfo;

/** CmdPortDeviceInfo opening an IntelleCal session through the IntelleManager stand-in on loopback. */
class IntelleCalSessionTest {

    @Test
    void managerStartsIntelleCalAndCalPortAnswersGetsAndErrors() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/intellecal/intellecal.properties")) {
            p.load(in);
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        // Passes 0 in the position where the second test passes the cal port it has chosen.
        IntelleCalStandIn standIn = new IntelleCalStandIn(lo, p, -1, 0, 0, 0);
        // The descriptor points at the manager port that IntelleCalStandIn opened.
        CmdPortDeviceDescriptor manager = new CmdPortDeviceDescriptor(null, lo, "test", standIn.managerPort(), -1);
        CmdPortDeviceInfo info = new CmdPortDeviceInfo(manager);
        try {
            // globallock, the manager info, "set mode cal" for an idle manager, then the IntelleCal port
            assertTrue(info.start());
            // The handler can only be started once the manager has reported the IntelleCal port,
            // that is, once "cal/port" holds digits only.
            waitFor(() -> manager.getValueMap().getStringVal("cal/port", "").matches("\\d+"));
            assertEquals("cal", manager.getValueMap().getStringVal("mode", ""));
            assertEquals("true", manager.getValueMap().getStringVal("cal/isactive", ""));

            info.startCmdPortHandlerIntelleCal();
            CmdPortHandlerIntelleCal cal = info.getICalHandler();
            BlockingQueue<Object> errors = new LinkedBlockingQueue<>();
            // Error answers are sent as "errorResponse" property events; their new values are
            // queued so they can be polled with a timeout.
            cal.addCommunicatorPropListener("errorResponse", e -> errors.add(e.getNewValue()));
            waitFor(cal::isConnected);
            // Cleared first so that the wait below can only end on a fresh answer to this get.
            cal.getValueMap().put("intellecalstate", "");
            cal.send(CmdPortCmdType.Get, "intellecalState", "");
            waitFor(() -> !cal.getValueMap().getStringVal("intellecalstate", "").isEmpty());
            // The command key is "intellecalState", but the answer is stored under the lower-case
            // key "intellecalstate", and the error text below also shows the key in lower case.
            assertEquals(p.getProperty("cal.intellecalState"), cal.getValueMap().getStringVal("intellecalstate", ""));
            cal.send(CmdPortCmdType.Get, "noSuchKey", "");
            // If no error arrives within 5 s the poll returns null and the comparison fails.
            assertEquals("error parameter: nosuchkey", errors.poll(5, TimeUnit.SECONDS));
        } finally {
            // Runs even after a failed assertion, so the handler threads stop and the ports are
            // released for the next test.
            info.quit();
            standIn.close();
        }
    }

    @Test
    void calPortAnswersAgainAfterTheLinkIsRestored() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/intellecal/intellecal.properties")) {
            p.load(in);
        }
        InetAddress lo = InetAddress.getLoopbackAddress();
        int calPort;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // server can bind that number, and again after its restart.
        try (ServerSocket s = new ServerSocket(0, 1, lo)) {
            calPort = s.getLocalPort();
        }
        IntelleCalStandIn standIn = new IntelleCalStandIn(lo, p, -1, 0, calPort, 0);
        CmdPortDeviceDescriptor manager = new CmdPortDeviceDescriptor(null, lo, "test", 0, -1);
        // Setting "cal/port" by hand lets the handler be built without a manager session, so the
        // descriptor's manager port can stay 0.
        manager.getValueMap().put("cal/port", String.valueOf(calPort));
        CmdPortHandlerIntelleCal cal = new CmdPortHandlerIntelleCal(NotifyingHashMap.NotificationType.PropertyChange, manager);
        try {
            cal.start();
            waitFor(cal::isConnected);
            // the IntelleCal server restarts: the link drops and the connector connects again
            standIn.close();
            waitFor(() -> !cal.isConnected());
            // Reassigned so that the finally block closes the restarted server, not the one
            // already closed.
            standIn = new IntelleCalStandIn(lo, p, -1, 0, calPort, 0);
            waitFor(cal::isConnected);
            cal.getValueMap().put("intellecalstate", "");
            cal.send(CmdPortCmdType.Get, "intellecalState", "");
            waitFor(() -> !cal.getValueMap().getStringVal("intellecalstate", "").isEmpty());
        } finally {
            cal.quit();
            standIn.close();
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s in all, then asserts the condition once more so
     * a timeout fails the test.
     */
    private static void waitFor(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.get());
    }
}
