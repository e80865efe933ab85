package wellerix.basics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.GlobalSettings;

/**
 * This is a helper class to get the path to external tools into the browser
 *
 */
public class ExternalToolsUtilities {

    /**
     * Shall be called if a path to an external tool is fetched. If found in
     * global settings, the path is just returned. If not found, a file chooser
     * panel will be showed which can be used to choose the path of the external
     * tool, if it can be found on file system (e.g., C:\java\java.exe). A path
     * found either way is stored in the global settings and returned. If even
     * that was not found, a panel showing a link to a website where you can
     * download the external tool is shown and {@code null} is returned.
     *
     * @param parent The parent Component that this function shall be called
     * from. For most cases, this should be the browser's main window.
     * @param toolName The name of the tool (e.g., Sun Java 3D)
     * @param toolExe The executable file that allows to call the tool (e.g.,
     * java.exe)
     * @param link The link to the website where you can download the tool if
     * this is required.
     * @param section The section that shall be searched for in the global
     * settings (e.g., "Java executables")
     * @param attrName The name of the attribute of the section to be searched
     * for in the global settings. The attribute shall be set by the find
     * function later on.(e.g., "java.exe")
     * @return The path of the external tool, or {@code null} if none was found.
     */
    public static String getExternalToolPath(Component parent, String toolName,
            String toolExe, String link, String section, String attrName) {
        // Tries the saved path first and then asks the user; whichever passes isValidPath is
        // written back to the global settings.
        String path = getFromGlobalSettings(section, attrName);
        if (isValidPath(path, toolExe)) {
            GlobalSettings.setValue(section, attrName, path);
            return path;
        }
        // Passes null as oldPath, so the chooser always starts in the parent of its default
        // directory.
        path = getFromFileChooser(parent, toolName, toolExe, null);
        if (isValidPath(path, toolExe)) {
            GlobalSettings.setValue(section, attrName, path);
            return path;
        }

        // Only an informational dialog is shown; the caller gets null and has to call this method
        // again after installing the tool.
        showDownloadPanel(parent, link, toolName);
        return null; //needs the user to rerun the function manually, so nothing to be done here
    }

    public static String getFromGlobalSettings(String section, String attrName) {
        Map<String, String> s = GlobalSettings.getSection(section);
        // A missing section is treated the same as a missing attribute, and both return null.
        if (s == null) {
            return null;
        }
        return s.get(attrName);
    }

    public static String getFromFileChooser(Component parent, String toolName,
            String toolExe, String oldPath) {
        final JFileChooser fc = new JFileChooser();
        // A valid earlier path opens the chooser in that file's folder.
        if ((oldPath != null) && ExternalToolsUtilities.isValidPath(oldPath, toolExe)) {
            fc.setCurrentDirectory(new File(oldPath).getParentFile());
        } else {
            fc.changeToParentDirectory();
        }

        fc.setMultiSelectionEnabled(false);
        fc.setAcceptAllFileFilterUsed(false);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                // The file name is lowercased but toolExe is not, so an uppercase toolExe never
                // matches a file. Directories are accepted so the user can move through folders.
                return f.getName().toLowerCase().equals(toolExe) || f.isDirectory();
            }

            @Override
            public String getDescription() {
                return toolName + " -> " + toolExe;
            }
        };
        fc.setFileFilter(filter);
        fc.setDialogTitle("Find " + toolName);
        fc.setDialogType(JFileChooser.OPEN_DIALOG);

        int returnVal = fc.showDialog(parent, "Select");
        String path = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                File sel = fc.getSelectedFile();
                // Only an existing file is accepted, and its canonical path is returned; on an
                // IOException the method returns null.
                if (sel != null && sel.exists()) {
                    path = sel.getCanonicalPath();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Gets a full filename and checks if it is a valid path to an external tool
     * (i.e., ends with the tool's executable name) and if the file exists in
     * the file system and can be executed. Does not check in any way if the
     * external tool does the right thing
     *
     * @param path A pathname, most likely fetched from global settings or file
     * chooser.
     * @return {@code true} if the path seems to be valid and the file exists;
     * {@code false} otherwise.
     */
    public static boolean isValidPath(String path, String toolExe) {
        if (path == null) {
            return false;
        }
        // The check is case-sensitive and only looks at the end of the trimmed text, so a path
        // such as "xjava.exe" still passes for "java.exe".
        if (!path.trim().endsWith(toolExe)) {
            return false;
        }
        File f = new File(path);
        // Also requires execute permission, so a file that exists but cannot be run is rejected.
        return f.exists() && f.canExecute();
    }

    /**
     * Shows a message panel saying that the tool is required, further down a
     * link to the toolName's website (clicking the link will open the url in
     * the browser).
     *
     * @param parent The parental component that this function shall be called
     * from. For most cases, this should be the main window.
     * @param link The web link to the root of the website where a user could
     * download the tool.
     * @param toolName A human readable name for the tools (e.g., Sun Java 3D).
     */
    public static void showDownloadPanel(final Component parent,
            final String link, final String toolName) {
        JLabel downlink = new JLabel(link);
        downlink.setHorizontalAlignment(JLabel.CENTER);
        downlink.setForeground(new Color(0, 0, 64));

        JPanel downpanel = new JPanel();
        BoxLayout bl = new BoxLayout(downpanel, BoxLayout.Y_AXIS);
        downpanel.setLayout(bl);
        downpanel.add(new JLabel("An external tool, \"" + toolName + "\" "
                + "is required."));
        downpanel.add(new JLabel("It can be downloaded from this address:"));
        downpanel.add(new JLabel(" "));
        downpanel.add(downlink);

        downlink.setEnabled(true);
        downlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Read after the dark blue set above, so leaving the link with the mouse restores that
        // color.
        final Color defaultFG = downlink.getForeground();
        final Color mouseoverFG = Color.BLUE;
        downlink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                downlink.setForeground(mouseoverFG);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                downlink.setForeground(defaultFG);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    // Desktop.getDesktop() throws UnsupportedOperationException on platforms
                    // without desktop support, and that exception is not caught here.
                    Desktop.getDesktop().browse(new URI(link));
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (URISyntaxException uri) {
                    uri.printStackTrace();
                }
            }
        });

        // Passing a null icon suppresses the usual information icon.
        JOptionPane.showMessageDialog(parent, downpanel, "Download "
                + toolName, JOptionPane.INFORMATION_MESSAGE, null);
    }
}
