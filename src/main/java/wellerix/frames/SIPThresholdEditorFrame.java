/*
 * Hosts an AutoBadEditor panel and a ThresholdEditorMenuBar in one internal frame, and sends
 * property change events from both into handlePropertyChanges. That method dispatches on the event
 * name to open-window requests, saving, loading, or remembering the display settings. The five
 * display settings in thresholdSettings go from a frame definition's windefaults into both the
 * menu bar and the editor in applyConfiguration, and back into the "[thresholdeditor]" global
 * section in rememberSettings. Load and save share one file chooser filtered to .thr files and
 * move parameters and indicators through AutoBadEditorFile. createMenuBar reads the editor field,
 * so it relies on createContentPane having run first.
 */
package wellerix.frames;

import com.j3d.generics.utils.MapUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

import wellerix.basics.TB2FrameDefinition;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2gui.components.FlexMenuBar;
import zennotra.tb2gui.components.ThresholdEditorMenuBar;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditor;
import zennotra.tb2gui.panels.autobadeditor.AutoBadEditorFile;

public class SIPThresholdEditorFrame extends SIPInternalFrame
{
    public static final String TYPE = "threshold";
    public static final int DEFAULT_WIDTH = 820;
    public static final int DEFAULT_HEIGHT = 500;
    /**
     * Keys passed to both loadGlobalDefaults and storeGlobalDefaults; applyConfiguration and
     * rememberSettings read and write exactly these five names in windefaults.
     */
    public static final String[] thresholdSettings = {"showBarGraph",
                                                      "showBarChart",
                                                      "showChartRange",
                                                      "autoscaleChartRange",
                                                      "chartPeriod"};
    private static final String EXTENSION_THRESHOLD_EDITOR = ".thr";
    private AutoBadEditor editor;
    private ThresholdEditorMenuBar thresholdMenuBar;
    /**
     * One chooser serves both load and save, so each handler resets the approve button text and
     * the title before showing it.
     */
    private TFCCFileChooser jfc;

    public SIPThresholdEditorFrame(TB2FrameDefinition def)
    {
        super(def);
        // Closing does nothing by default, so the listener below is the only close path; close()
        // disposes the frame only if it is not already closed.
        setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosing(InternalFrameEvent e)
            {
                close();
            }
        });
        // Runs after super(def), so jfc is set before any Save or Load event can reach the
        // handlers.
        initFileChooser();
    }

    @Override
    protected void initComponents()
    {
        setContentPane(createContentPane());
    }

    protected JPanel createContentPane()
    {
        editor = new AutoBadEditor();
        editor.setStateUpdate(su);
        // Editor events use the same dispatcher as menu bar events, so either component can
        // trigger open, save, load or remember.
        editor.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                handlePropertyChanges(evt);
            }
        });
        return editor;
    }

    @Override
    protected FlexMenuBar createMenuBar()
    {
        // Uses the editor built in createContentPane; if that has not run yet, the menu bar
        // receives a null editor.
        thresholdMenuBar = new ThresholdEditorMenuBar(su.getCodebase(), editor, 7);
        thresholdMenuBar.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                handlePropertyChanges(evt);
            }
        });
        // Starts global settings observation; quitSubclass stops it.
        thresholdMenuBar.observeGlobalSettings();
        return thresholdMenuBar;
    }

    @Override
    public int getDefaultHeight()
    {
        return DEFAULT_HEIGHT;
    }

    @Override
    public int getDefaultWidth()
    {
        return DEFAULT_WIDTH;
    }

    @Override
    public void updateSaveInfo()
    {
    }

    @Override
    public String getFrameTypeName()
    {
        return "Threshold Editor";
    }

    /**
     * The "open" test uses contains and is checked first, so any name containing "open" opens a
     * window even if it also starts with Save or Load. Names matching no branch are ignored.
     */
    @Override
    protected void handlePropertyChanges(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().contains("open"))
        {
            fireOpenWindow(evt.getPropertyName(), "");
        }
        else if (evt.getPropertyName().startsWith("Save"))
        {
            handleSave();
        }
        else if (evt.getPropertyName().startsWith("Load"))
        {
            handleLoad();
        }
        else if (evt.getPropertyName().startsWith("Remember Settings"))
        {
            rememberSettings();
        }
    }


    @Override
    protected void quitSubclass()
    {

        try
        {
            // Needs createMenuBar to have run, since thresholdMenuBar is not null-checked. Any
            // Throwable from here on is printed rather than thrown, so quitting the frame
            // continues.
            thresholdMenuBar.stopObservingGlobalSettings();
            if (editor != null)
            {
                editor.quit();
            }
            finalize();
        }
        catch (Throwable ex)
        {
            System.err.println("quitSubclass of wizard : ");
            ex.printStackTrace();
        }
    }

    @Override
    public void applyConfiguration(TB2FrameDefinition tbdef)
    {
        // The same five keys and section name are handed to loadGlobalDefaults for tbdef. They are
        // also handed over for sipInfo below, but only when it is a different definition.
        FlexCCUtilities.loadGlobalDefaults(tbdef.windefaults, thresholdSettings, "[thresholdeditor]");

        if (!tbdef.equals(sipInfo))
        {
            FlexCCUtilities.loadGlobalDefaults(sipInfo.windefaults, thresholdSettings, "[thresholdeditor]");

        }

        // Missing or unreadable keys fall back to the third argument: graphs and charts shown,
        // range and autoscale off, and a chart period of 500.
        boolean showGraphs = MapUtils.failSafeLoad(tbdef.windefaults, "showBarGraph", true);
        boolean showCharts = MapUtils.failSafeLoad(tbdef.windefaults, "showBarChart", true);
        boolean showChartsRange = MapUtils.failSafeLoad(tbdef.windefaults, "showChartRange", false);
        boolean autoScaleCharts = MapUtils.failSafeLoad(tbdef.windefaults, "autoscaleChartRange", false);
        int period = MapUtils.failSafeLoad(tbdef.windefaults, "chartPeriod", 500);

        //apply the loaded settings to the menu bar and the editor.
        thresholdMenuBar.setShowBarGraphs(showGraphs);
        // Each value goes to both the menu bar and the editor, so the menu's selection states
        // match what the editor shows.
        editor.showBarGraphs(showGraphs);
        thresholdMenuBar.setShowBarCharts(showCharts);
        editor.showBarCharts(showCharts);
        thresholdMenuBar.setShowChartRange(showChartsRange);
        editor.setShowChartRange(showChartsRange);
        thresholdMenuBar.setAutoScaleChartRange(autoScaleCharts);
        editor.setBarChartAutoScale(autoScaleCharts);
        thresholdMenuBar.setBarChartRefreshRate(period);
        editor.setBarChartRefreshRate(period);
    }


    public String getType()
    {
        return TYPE;
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    private void rememberSettings()
    {
        // Values are stored as strings, for example "true" or "500". Four come from the menu bar
        // selections, but chartPeriod is read from the editor.
        sipInfo.windefaults.put("showBarGraph", String.valueOf(thresholdMenuBar.isShowBarGraphsSelected()));
        sipInfo.windefaults.put("showBarChart", String.valueOf(thresholdMenuBar.isShowBarChartsSelected()));
        sipInfo.windefaults.put("showChartRange", String.valueOf(thresholdMenuBar.isShowChartRangeSelected()));
        sipInfo.windefaults.put("autoscaleChartRange", String.valueOf(thresholdMenuBar.isAutoScaleChartRangeSelected()));
        sipInfo.windefaults.put("chartPeriod", String.valueOf(editor.getBarChartRefreshrate()));

        // If the section is missing it is created as an empty synchronized sorted map; otherwise
        // it is cleared. Either way the store below writes into an emptied section.
        if (GlobalSettings.getSection("[thresholdeditor]") == null)
        {
            SortedMap<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String,String>());
            GlobalSettings.setSection("[thresholdeditor]", map);
        }
        else
        {
            GlobalSettings.clearSection("[thresholdeditor]");
        }
        FlexCCUtilities.storeGlobalDefaults(sipInfo.windefaults, thresholdSettings, "[thresholdeditor]");

    }

    private void initFileChooser()
    {
        jfc = new TFCCFileChooser("thresholdEditor");
        // Only the .thr filter is offered, and only files can be selected.
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.setFileHidingEnabled(true);
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jfc.setDoubleBuffered(true);
        jfc.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                // Directories stay visible so the user can navigate. Names are compared in lower
                // case, so "Limits.THR" is listed.
                return f.isDirectory() ||
                    f.getName().toLowerCase().endsWith(EXTENSION_THRESHOLD_EDITOR.toLowerCase());
            }

            public String getDescription()
            {
                return "ThresholdEditor (*" + EXTENSION_THRESHOLD_EDITOR + ")";
            }

        });
    }

    private void handleLoad()
    {
        jfc.setApproveButtonText("Load");
        jfc.setDialogTitle("Choose a file to load");
        // Cancelling or getting no selection leaves the editor unchanged. Otherwise parameters are
        // applied before indicators.
        if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this))
        {
            final File sel = jfc.getSelectedFile();
            if (sel != null)
            {
                AutoBadEditorFile abef = new AutoBadEditorFile();
                abef.load(sel.getAbsolutePath());
                editor.setParameters(abef.getParameters());
                editor.setIndicators(abef.getIndicators());
            }
        }
    }

    private void handleSave()
    {
        jfc.setApproveButtonText("Save");
        jfc.setDialogTitle("Choose a file to save to");
        if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this))
        {
            final File sel = jfc.getSelectedFile();
            if (sel != null)
            {
                String path = sel.getAbsolutePath();
                // The suffix is matched ignoring case, like the filter, so "a.THR" is kept as it is.
                if (!path.toLowerCase().endsWith(EXTENSION_THRESHOLD_EDITOR))
                {
                    // For example, "limits" becomes "limits.thr".
                    path += EXTENSION_THRESHOLD_EDITOR;
                }
                AutoBadEditorFile abef = new AutoBadEditorFile();
                abef.setParameters(editor.getParameters());
                abef.setIndicators(editor.getIndicators());
                // A false return from save is reported in an error dialog that names the full
                // path.
                if (!abef.save(path))
                {
                    JOptionPane.showMessageDialog(this, "Could not save " + path, "Save error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    private void close()
    {
        // The guard keeps a repeated closing event from calling dispose again.
        if (!isClosed)
        {
            dispose();
        }
    }
}
