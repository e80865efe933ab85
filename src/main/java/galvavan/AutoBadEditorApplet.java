/*
 * Runs a threshold editor as an applet that talks to the host it was served from and saves or
 * loads the editor's parameters and indicators as ".thr" files. init builds the menu bar before
 * the editor panel exists, creates the panel, and then hands it to the menu bar. Menu property
 * changes whose names start with "Save" or "Load" lead to the file-chooser handlers. Shared
 * settings are read from the settings file at init and written back at destroy, which also stops
 * polling and the panel.
 */
package galvavan;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2gui.components.ThresholdEditorMenuBar;
import helpers.DefaultLookAndFeel;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditorFile;

public class AutoBadEditorApplet extends JApplet {

    private static final long serialVersionUID = -5168534712575511144L;
    private static final String EXTENSION_THRESHOLD_EDITOR = ".thr";
    private static final String FILENAME_SETTINGS = "3flexSettings.ini";
    private StateUpdate su;
    private AutoBadEditor abe;
    private ThresholdEditorMenuBar thresholdMenuBar;
    private TFCCFileChooser jfc;

    @Override
    public void init() {
        DefaultLookAndFeel.set();
        GlobalSettings.loadSettings(FILENAME_SETTINGS);

        setJMenuBar(createMenuBar());

        // The state connection targets the host from the applet's code base, so the applet only
        // talks to the server it was loaded from.
        su = new StateUpdate(getCodeBase().getHost());

        abe = new AutoBadEditor();
        abe.setStateUpdate(su);

        setSize(920, 530);
        setContentPane(abe);

        // abe was still null when createMenuBar passed it to the menu bar, so the real panel is
        // handed over here, after it has been built.
        thresholdMenuBar.setMainPanel(abe);

        // Polling starts only once the panel holds su and has been installed as the content pane.
        su.startStateUpdate();

        // jfc is created last, and handleLoad and handleSave use it, so both rely on init having
        // finished.
        initFileChooser();
    }

    private ThresholdEditorMenuBar createMenuBar() {
        thresholdMenuBar = new ThresholdEditorMenuBar(null, abe, -1);
        thresholdMenuBar.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
        return thresholdMenuBar;
    }

    /**
     * Matching is by prefix, so a name such as "Save As" is also treated as a save. A name that
     * starts with none of the three prefixes is ignored.
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        // Actions common to all apps might hide in the base AutoBadEditorPanel rather than in each subclass.
        if (evt.getPropertyName().startsWith("Save")) {
            handleSave();
        } else if (evt.getPropertyName().startsWith("Load")) {
            handleLoad();
        } else if (evt.getPropertyName().startsWith("Remember Settings")) {
            // There ain't no settings but in theory if there were they would be saved...
            // In practice, this stuff needs refactoring if we start storing open-time settings someplace.
        }
    }

    private void initFileChooser() {
        jfc = new TFCCFileChooser("thresholdEditor");
        // The chooser is limited to the single ".thr" type that handleSave appends.
        jfc.configureForSingleFileType("ThresholdEditor", EXTENSION_THRESHOLD_EDITOR);
    }

    /**
     * The single shared chooser gets its button text and title reset on every call, because
     * handleSave changes them. Cancelling, or having no selected file, leaves the panel untouched.
     */
    private void handleLoad() {
        jfc.setApproveButtonText("Load");
        jfc.setDialogTitle("Choose a file to load");

        int returnVal = jfc.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File sel = jfc.getSelectedFile();
            if (sel != null) {
                AutoBadEditorFile abef = new AutoBadEditorFile();
                abef.load(sel.getAbsolutePath());
                abe.setParameters(abef.getParameters());
                abe.setIndicators(abef.getIndicators());
            }
        }
    }

    /**
     * The panel's current parameters and indicators are copied into a new file object before
     * writing. If save returns false, an error dialog names the path.
     */
    private void handleSave() {
        jfc.setApproveButtonText("Save");
        jfc.setDialogTitle("Choose a file to save to");

        int returnVal = jfc.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File sel = jfc.getSelectedFile();
            if (sel != null) {
                String path = sel.getAbsolutePath();
                // The extension is appended when missing, so "a" is saved as "a.thr", while
                // "a.thr" or "a.THR" is kept as it is.
                if (!path.toLowerCase().endsWith(EXTENSION_THRESHOLD_EDITOR)) {
                    path += EXTENSION_THRESHOLD_EDITOR;
                }

                AutoBadEditorFile abef = new AutoBadEditorFile();
                abef.setParameters(abe.getParameters());
                abef.setIndicators(abe.getIndicators());
                if (!abef.save(path)) {
                    JOptionPane.showMessageDialog(this, "Could not save " + path, "Save error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("deprecated")
    public void destroy() {
        // Settings are written before su and the panel are stopped.
        GlobalSettings.saveSettings(FILENAME_SETTINGS);
        su.quit();
        abe.quit();
    }

}
