package tsx.utility;

import RenleVel.ErrorDialogs;
import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.MapUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import zennotra.tb2basics.WindowStatusStorage;
import zennotra.tb2basics.WindowStatusStoragePanel;

/**
 * Sets up a storage directory for the rigCtrlPresets.
 */
public class RigCtrlPresetStorage extends WindowStatusStorage {

    /**
     * Creates the preset storage using the ".rcDir" sub directory.
     *
     * @param basePath the base path where the sub dir can be created inside
     */
    public RigCtrlPresetStorage(String basePath) {
        super(basePath, ".rcDir");
    }

    /**
     * Performs the actual loading or saving.
     *
     * @param load when true a load operation will be performed, else a save
     * operation
     * @param mainPanel the panel whose sub panels are loaded or saved
     * @return true if the whole operation was completed successfully
     */
    private boolean perform(boolean load, JPanel mainPanel) {
        // Only a ConfigurableRigControl supplies the panel list and the general section, so any
        // other panel returns false before its visibility is changed.
        if (!(mainPanel instanceof ConfigurableRigControl)) {
            return false;
        }
        boolean success = true;
        try {
            // The panel stays hidden while its sub panels are read or written; the finally block
            // makes it visible again even if a Throwable escapes.
            mainPanel.setVisible(false);

            ConfigurableRigControl main = (ConfigurableRigControl) mainPanel;

            List<WindowStatusStoragePanel> p = new ArrayList<WindowStatusStoragePanel>();
            IniStyleSettings configFile = new IniStyleSettings();
            String genUsedPath = getPath();
            // For example, "/presets/a" becomes "/presets/a.rcPre". A path already ending in
            // ".rcPre" is kept, so the suffix is never doubled.
            if (!genUsedPath.endsWith(".rcPre")) {
                genUsedPath = genUsedPath + "." + "rcPre";
            }
            List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
            // Storage panels among the direct children are taken as they are. Tabbed panes and
            // plain panels are searched with findPanelsRecursive, and every other component is
            // ignored.
            for (JComponent c : main.getPanels()) {
                if (c instanceof WindowStatusStoragePanel) {
                    // add directly if WindowStatusStoragePanel
                    p.add((WindowStatusStoragePanel) c);
                } else if (c instanceof JTabbedPane || c instanceof JPanel) {
                    // it is a container so find new WindowStatusStoragePanels
                    findPanelsRecursive(c, p);
                }
            }
            // Errors from each panel are collected instead of stopping the loop, so one failing
            // panel does not keep the others from loading or saving. A load receives this storage,
            // while a save receives only the sub directory path.
            for (WindowStatusStoragePanel wl : p) {
                if (load) {
                    err.addAll(wl.load(this));
                } else {
                    err.addAll(wl.save(getPathSubDirectory()));
                }
            }
            try {
                if (!load) {
                    // Version and preset name are written first. The control may then add its own
                    // keys to the same section before ignoreLostFiles is set to false and the file
                    // is written.
                    configFile.setValue("[general]", "version", "1.000");
                    configFile.setValue("[general]", "presetName", getFileNameWithoutExtension());
                    main.getConfiguration(configFile.getSection("[general]"));
                    addLoadOptions(configFile, null);
                    configFile.save(genUsedPath);
                } else {
                    configFile.load(genUsedPath);
                    main.applyConfiguration(configFile.getSection("[general]"));
                }
            } catch (Exception ex) {
                // something went wrong while loading or saving
                if (ex instanceof UnsupportedOperationException) {
                    // An UnsupportedOperationException gets its own error code and is also logged.
                    // Any other failure gets a code that depends on whether this was a load or a
                    // save.
                    ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-43);
                    tErr.setInfo(genUsedPath);
                    err.add(tErr);
                    System.err.println(ex.getMessage() + "\nUsed file: " + genUsedPath);
                } else {
                    ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(load ? -14 : -17);
                    tErr.setInfo(genUsedPath);
                    err.add(tErr);
                }
                // Only a failure in this file step makes the result false. Errors reported by the
                // panels appear in the dialog but leave the return value true.
                success = false;
            }
            // After a save this reads back the false just written. After a load it comes from the
            // file, so a preset written by the LutFileInfo path, which stores true, shows no error
            // summary. A missing section or key counts as false.
            final boolean ignoreLostFiles = MapUtils.failSafeLoadBoolean(configFile.getSection("[loadOptions]"), "ignoreLostFiles", false);
            if (!ignoreLostFiles && !err.isEmpty()) {
                ErrorDialogs.showErrorSummaryDialog(mainPanel.getRootPane(), err, true);
            }
        } catch (Throwable e) {
            // failures make the result false; the panel is made visible again below
            success = false;
        } finally {
            mainPanel.setVisible(true);
        }
        return success;
    }

    private void addLoadOptions(IniStyleSettings configFile, SortedMap<String, String> options) {
        // A null map writes the default ignoreLostFiles=false; any other map replaces the whole
        // loadOptions section.
        if (options == null) {
            configFile.setValue("[loadOptions]", "ignoreLostFiles", "false");
        } else {
            configFile.setSection("[loadOptions]", options);
        }
    }

    private static void findPanelsRecursive(JComponent container, List<WindowStatusStoragePanel> found) {
        // JTabbedPane and plain JPanel children are searched further, so storage panels nested
        // inside them are collected.
        for (final Component c : container.getComponents()) {
            if (c instanceof WindowStatusStoragePanel) {
                found.add((WindowStatusStoragePanel) c);
            } else if (c instanceof JTabbedPane || c instanceof JPanel) {
                findPanelsRecursive((JComponent) c, found);
            }
        }
    }

    /**
     * Takes the given LutFileInfo and stores the information into the correct
     * file.
     *
     * @param info LutFileInfo which should be written to disk.
     * @return true, if writing was successful, else false.
     */
    private boolean storeContentToFile(final LutFileInfo info) {
        boolean success = false;
        FileOutputStream fos = null;
        OutputStreamWriter pw = null;
        String path = getPathSubDirectory();
        // The extension is appended to the sub directory path, for example ".../.rcDir/a" plus
        // ".ext" gives ".../.rcDir/a.ext".
        if (!path.endsWith(info.fileExtension)) {
            //adds the extension if it is missing
            path = path.concat(info.fileExtension);
        }
        File file = new File(path);
        try {
            // mkdirs creates the parent directories, and the file path itself becomes a directory.
            // The delete below removes that empty directory, or a writable old file, so
            // createNewFile can make a fresh file.
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists() && file.canWrite()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            pw = new OutputStreamWriter(fos, "UTF-8");
            pw.write(info.content);
            success = true;
        } catch (Exception e) {
            System.err.println("Error while trying to write to " + file.getName() + ".\n" + "Cause: " + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
            success = false;
        } finally {
            try {
                // The writer is flushed and closed before the underlying stream. A failure while
                // closing also turns the result false.
                if (pw != null) {
                    pw.flush();
                    pw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                System.err.println("IOException while trying to close streams.\n" + "Cause: " + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
                success = false;
            }
            // returning here also swallows any throwable raised above
            return success;
        }
    }

    /**
     * Performs the actual saving of the given LUT file infos and general
     * settings. A load operation does nothing.
     *
     * @param load if true, load operation will be performed, else a save
     * operation
     * @param generalSettings the settings added to the general section of the
     * preset file
     * @param list the LUT file infos to store
     * @return the result of storing the last LUT file and the preset file
     */
    private boolean perform(boolean load, Map<String, String> generalSettings, LutFileInfo[] list) {
        // The return value reflects the last stored file and the preset file. Earlier failures
        // reach the user only through the error dialog.
        boolean success = false;
        IniStyleSettings configFile = new IniStyleSettings();
        String genUsedPath = getPath();
        if (!genUsedPath.endsWith(".rcPre")) {
            genUsedPath = genUsedPath + "." + "rcPre";
        }
        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        // With load true nothing is read or written, and the result stays false.
        for (LutFileInfo info : list) {
            if (!load) {
                success = storeContentToFile(info);
                if (!success) {
                    ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-13);
                    tErr.setInfo(getPathSubDirectory().concat(info.fileExtension));
                    err.add(tErr);
                }
            }
        }
        if (!load) {
            configFile.setValue("[general]", "version", "1.000");
            configFile.setValue("[general]", "presetName", getFileNameWithoutExtension());
            final Map<String, String> generalSection = configFile.getSection("[general]");
            // Keys in generalSettings overwrite version and presetName if they share those names.
            generalSection.putAll(generalSettings);
            // Stored as true, so loading this preset later suppresses the error summary dialog.
            addLoadOptions(configFile, new TreeMap<String, String>() {
                {
                    put("ignoreLostFiles", "true");
                }
            });
            try {
                configFile.save(genUsedPath);
            } catch (IOException e) {
                System.out.println("IOException while trying to store presets from string list.");
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-17);
                tErr.setInfo(genUsedPath);
                err.add(tErr);
                success = false;
            }
        }
        if (!err.isEmpty()) {
            // The dialog has no parent component because this path has no panel.
            ErrorDialogs.showErrorSummaryDialog(null, err, true);
        }
        return success;
    }

    /**
     * Saves the given LutFileInfo list and the given general settings to a file.
     *
     * @param generalSettings container for the general settings
     * @param list list containing LutFileInfo objects
     * @return true, if saving succeeded, else false.
     */
    public synchronized boolean saveLutFileInfoList(Map<String, String> generalSettings, LutFileInfo[] list) {
        boolean success = false;
        // A null or empty list returns false and writes neither the LUT files nor the preset file.
        if (list != null && list.length > 0) {
            success = perform(false, generalSettings, list);
        }
        return success;
    }

    /**
     * Saves all the WindowStatusStorage entries of the panels to a file.
     *
     * @param mainPanel the JPanel the panels which should be saved belong to
     * @return true if everything has happened properly and without errors
     */
    public synchronized boolean save(JPanel mainPanel) {
        boolean ret = false;
        if (mainPanel != null) {
            ret = perform(false, mainPanel);
        }
        return ret;
    }

    /**
     * Loads all the WindowStatusStorage entries of the panels.
     *
     * @param mainPanel the JPanel the panels which should be loaded belong to
     * @return true if everything has happened properly and without errors
     *
     */
    public synchronized boolean load(JPanel mainPanel) {
        boolean ret = false;
        if (mainPanel != null) {
            ret = perform(true, mainPanel);
        }
        return ret;
    }

    /**
     * Returns the currently used path or null if the path could not be
     * obtained.
     *
     * @return null, if the generated path is null, else a string representing
     * the path
     */
    public String getPath() {
        String retVal = null;
        // For example, directory "/p" and name "a" give "/p" + separator + "a". No extension is
        // added here, and perform appends ".rcPre".
        if (getDirectory() != null && getFileNameWithoutExtension() != null) {
            retVal = getDirectory().getAbsolutePath() + File.separator + getFileNameWithoutExtension();
        }
        return retVal;
    }

    /**
     * Returns the currently used path for any sub directories or null if the
     * path could not be obtained.
     *
     * @return null, if the generated path is null, else a string representing
     * the path
     */
    public String getPathSubDirectory() {
        String retVal = null;
        if (getSubDirectory() != null && getFileNameWithoutExtension() != null) {
            retVal = getSubDirectory().getAbsolutePath() + File.separator + getFileNameWithoutExtension();
        }
        return retVal;
    }
}
