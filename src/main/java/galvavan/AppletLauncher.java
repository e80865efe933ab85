/*
 * Runs an applet class named on the command line inside a Swing frame, with this launcher acting
 * as both its stub and its context. main parses the arguments, creates the applet by reflection
 * and attaches the stub. It then adds the applet to a frame, calls init, fixes the size, packs,
 * shows the frame and calls start. Closing the frame stops and destroys the applet and ends the
 * JVM. The stub answers every base-URL request with one URL built from the address and answers
 * parameters from the parsed map. The context opens documents in the desktop browser, prints
 * status lines and keeps no streams.
 */
package galvavan;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Runs one of the applets of this package in a frame, as a browser would: the applet's code base
 * is the device's address, so it talks to that device.
 * <p>
 * Usage: <code>AppletLauncher &lt;applet class&gt; &lt;device address&gt; [name=value ...]</code>,
 * e.g. <code>AppletLauncher galvavan.StateApplet 127.0.0.1</code>; the name=value pairs are the
 * applet parameters.
 */
@SuppressWarnings("deprecation")
public class AppletLauncher implements AppletStub, AppletContext {

    private final Applet applet;
    private final URL codeBase;
    private final Map<String, String> parameters;

    private AppletLauncher(Applet applet, String address, Map<String, String> parameters) throws Exception {
        this.applet = applet;
        this.codeBase = new URL("http://" + address + "/");
        this.parameters = parameters;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: AppletLauncher <applet class> <device address> [name=value ...]");
            System.exit(1);
        }
        // Each argument is split at its first '=': "a=b=c" gives name "a" and value "b=c", and
        // "x=" gives an empty value. An argument with no '=' or starting with '=' is skipped, and
        // a repeated name keeps its last value.
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        // The class must extend Applet and have a no-argument constructor; otherwise main ends
        // with the reflection or cast exception.
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        // The stub is attached before init, so getParameter, getCodeBase and resize calls already
        // work inside init.
        applet.setStub(new AppletLauncher(applet, args[1], parameters));

        final JFrame frame = new JFrame(args[0] + " - " + args[1]);
        // DISPOSE_ON_CLOSE makes the window fire windowClosed, where the applet is stopped and
        // destroyed before the JVM exits.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        applet.init();
        // most applets set their own size in init; the others get the size of their content
        if (applet.getWidth() > 0 && applet.getHeight() > 0) {
            // Pinning the preferred size makes pack keep the size the applet chose in init instead
            // of shrinking it.
            applet.setPreferredSize(applet.getSize());
        }
        frame.pack();
        frame.setVisible(true);
        // start runs after the frame is visible, so isActive already reports true inside it.
        applet.start();
    }

    // AppletStub

    @Override
    public boolean isActive() {
        // Follows visibility, so it is false before the frame is shown and after it is disposed.
        return applet.isShowing();
    }

    @Override
    public URL getDocumentBase() {
        // The document base is the same device URL as the code base.
        return codeBase;
    }

    @Override
    public URL getCodeBase() {
        return codeBase;
    }

    @Override
    public String getParameter(String name) {
        // Names not given on the command line yield null.
        return parameters.get(name);
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    @Override
    public void appletResize(int width, int height) {
        // Only the applet is resized; the frame is not packed again.
        applet.setSize(width, height);
    }

    // AppletContext

    @Override
    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        // Lookup by name always finds nothing; getApplets below lists just the one launched
        // applet.
        return null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    @Override
    public void showDocument(URL url) {
        try {
            // Failures, including a desktop without browse support or a URL that is no valid URI,
            // are printed rather than thrown.
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception ex) {
            System.err.println("Cannot show " + url + ": " + ex.getMessage());
        }
    }

    @Override
    public void showDocument(URL url, String target) {
        // The target frame is ignored; every document opens the same way.
        showDocument(url);
    }

    @Override
    public void showStatus(String status) {
        // Status text goes to standard output.
        System.out.println(status);
    }

    /**
     * Streams are not kept: storing discards them, lookups return null and the key iterator is
     * empty.
     */
    @Override
    public void setStream(String key, InputStream stream) {
    }

    @Override
    public InputStream getStream(String key) {
        return null;
    }

    @Override
    public Iterator<String> getStreamKeys() {
        return Collections.<String>emptyList().iterator();
    }
}
