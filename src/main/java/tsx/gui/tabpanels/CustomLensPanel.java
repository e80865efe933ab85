/*
 * Swing panel for editing the focus, iris and zoom lookup curves of a custom lens, together with a
 * lens-info record, and for moving both between the editors, lens files and the rig. Three
 * CustomLensLutEditorPanel editors use axis codes 0, 1 and 2. When an editor moves horizontally,
 * calibPanelListener drives the rig through the metric control (MATCHED mode) or the motor control
 * (raw modes), and observer callbacks from those controls move the editor of the visible tab back,
 * with updateDisabled damping that echo. Rig transfers are step lists on an SpcLoadSwingWorker,
 * chosen by SPC model, while files go through LUTFileStorageCustomLens plus an ini-style .lensgui
 * file. The flags fDone, iDone, zDone and lnDone record user confirmation, and together with a
 * short name they gate every store. setTsxInfo must be called before any rig action; until then
 * the rig-facing methods return early or do nothing.
 */
package tsx.gui.tabpanels;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.filetype.BlobData;
import com.j3d.filetype.IntelHexFile;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStorage;
import zennotra.tb2basics.WindowStatusStoragePanel;

import tsx.calibration.Spc7000Include;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.FlashTypeEnum;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.CustomLensClearPanel;
import tsx.gui.components.CustomLensLutEditorGraph;
import tsx.gui.components.CustomLensRangePanel;
import tsx.gui.components.CustomLensShootPanel;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.gui.panels.CustomLensLutEditorPanel;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.LUTFileStorable;
import tsx.utility.LUTFileStorage;
import tsx.utility.LUTFileStorageCustomLens;
import tsx.utility.TsxConstants;

/**
 * The panel that displays the custom lens curves.
 *
 */
public final class CustomLensPanel extends javax.swing.JPanel implements Observer, LUTFileStorable, WindowStatusStoragePanel, Configurable, ExpertModeCapable {

    /**
     * Starting bounds for the focus and zoom editors and for the per-axis min/max fields; 65535
     * fits the two bytes per entry that the hex export writes.
     */
    private static final int DEFAULT_VALUE_INIT = 1;
    private static final int DEFAULT_VALUE_MIN = 1;
    private static final int DEFAULT_VALUE_MAX = 65535;
    /**
     * Factor that showClearDialog applies to raw bounds before storing them in lensInfo, e.g. a
     * raw minimum of 1 is stored as 0.01.
     */
    private static final double DEFAULT_SCALE = 0.01;

    private static final int DEFAULT_META_MIN_F = 1;
    private static final int DEFAULT_META_MAX_F = 65535;
    /**
     * The iris pair bounds the iris editor's vertical axis, and its maximum is also copied into
     * maxLensIrisValue, so the iris rail tops out at 4500 rather than 65535.
     */
    private static final int DEFAULT_META_MIN_I = 1;
    private static final int DEFAULT_META_MAX_I = 4500;
    private static final int DEFAULT_META_MIN_Z = 1;
    private static final int DEFAULT_META_MAX_Z = 65535;

    /**
     * Per-axis raw bounds, set only in initValues: the min/max values are rail ends for
     * showClearDialog and applyLensInfoRanges and the validity window in
     * checkAndCorrectDataFromSPC7000.
     */
    private int defLensFocusValue;
    private int minLensFocusValue;
    private int maxLensFocusValue;

    private int defLensIrisValue;
    private int minLensIrisValue;
    private int maxLensIrisValue;

    private int defLensZoomValue;
    private int minLensZoomValue;
    private int maxLensZoomValue;
    /**
     * Raised around code that pushes values to the rig or the editors so that update() ignores
     * observer callbacks triggered meanwhile; every setter saves and restores the old value so
     * nested guards keep the outer state.
     */
    private boolean updateDisabled = false;
    /**
     * Null until setTsxInfo runs; every rig-facing method checks it and returns early or returns 0
     * while it is null.
     */
    private TsxInfoCollection tsxInfo;
    private CustomLensLutEditorPanel focusLensCalibPanel;
    private CustomLensLutEditorPanel irisLensCalibPanel;
    private CustomLensLutEditorPanel zoomLensCalibPanel;
    /**
     * One chooser shared by all file buttons; each button sets its own filter and clears the
     * selected file before opening it.
     */
    private TFCCFileChooser jfc;
    /**
     * Lens to download LUTs from / upload LUTs to.
     */
    private int lens;
    /**
     * Created on first use and then reused, so the checkbox choices made in the clear dialog
     * survive between openings.
     */
    private CustomLensClearPanel clearPanel;

    /**
     * Focus lens info values set by user.
     */
    private boolean fDone = false;
    /**
     * Iris lens info values set by user.
     */
    private boolean iDone = false;
    /**
     * Zoom lens info values set by user.
     */
    private boolean zDone = false;
    /**
     * Lens name (lens selection) explicitly selected by user.
     */
    private boolean lnDone = false;
    /**
     * stores lens information.
     */
    private final Spc7000LensInfo lensInfo = new Spc7000LensInfo(Spc7000LensInfo.getLensPage(0));
    /**
     * Section keys of the older file format; if any of the three is present,
     * applyLUTFileStorageData reads the nodes through extractLUTOldSchool instead of the newer
     * per-axis sections.
     */
    public static final String SAVING_TYPE_FOCUS = "[focus]";
    public static final String SAVING_TYPE_IRIS = "[iris]";
    public static final String SAVING_TYPE_ZOOM = "[zoom]";
    public static final String SAVING_PART_NODES = "nodes:";
    public static final String SAVING_PART_NODE_NUMBER = "#:";
    public static final String FILEDESCRIPTION = "Custom Lens";
    public static final String FOCUS_RANGE_PREFIX = "Focus: ";
    public static final String IRIS_RANGE_PREFIX = "Iris: ";
    public static final String ZOOM_RANGE_PREFIX = "Zoom: ";
    public static final String ACTION_SELECT_LENS = "selectlens";
    public static final int LUT_ENTRIES_SPC_5000 = 256;
    public static final int LUT_ENTRIES_SPC_7000 = 128;
    /**
     * Scaled range value that marks an unset range in the lens info.
     */
    private static final double LFIX3U_MAX_VALUE = 4.294967295E08;
    /**
     * Value that marks an unset lens dimension in the lens info.
     */
    private static final double LFIX3U_SUBMAX_VALUE = 4294967295.0d / 1000.0d;
    /**
     * The ASCII maximum value.
     */
    private static final String ASCII_MAX_VALUE = String.valueOf((char) ((int) Character.MAX_VALUE));
    /**
     * Accepts directories so the chooser can navigate, and files whose lower-cased path ends in
     * .lens; a .lensgui file does not match because it ends differently.
     */
    private FileFilter lensFilter = new FileFilter() {

        @Override
        public boolean accept(File f) {
            // Lower-casing the path makes the extension test case-insensitive, so "LENS1.LENS" is
            // listed too.
            return (f.isDirectory()
                    || (f.isFile()
                    && f.getAbsolutePath().toLowerCase().endsWith(DEFAULT_EXTENSION)));
        }

        @Override
        public String getDescription() {
            return DEFAULT_DESCRIPTION + " (*" + DEFAULT_EXTENSION + ")";
        }
    };
    public final static String DEFAULT_EXTENSION = ".lens";
    private static final String DEFAULT_DESCRIPTION = "Custom Lens File";
    public final static String DEFAULT_EXTENSION_GUI = ".lensgui";
    /**
     * Keys inside the "[general]" section of the .lensgui file: the selected tab index and the
     * four done flags.
     */
    private static final String ATTR_CURRENT_TAB = "currentTab";
    private static final String ATTR_FOCUS_DONE = "fRangeSet";
    private static final String ATTR_IRIS_DONE = "iRangeSet";
    private static final String ATTR_ZOOM_DONE = "zRangeSet";
    private static final String ATTR_LENSSELECTION_DONE = "lnSet";
    /**
     * Same pattern as lensFilter, for the Intel hex export.
     */
    private FileFilter hexFilter = new FileFilter() {

        @Override
        public boolean accept(File f) {
            return (f.isDirectory()
                    || (f.isFile()
                    && f.getAbsolutePath().toLowerCase().endsWith(HEX_EXTENSION)));
        }

        @Override
        public String getDescription() {
            return HEX_DESCRIPTION + " (*" + HEX_EXTENSION + ")";
        }
    };
    private static final String HEX_EXTENSION = ".hex";
    private static final String HEX_DESCRIPTION = "Lens Hex File";
    /**
     * Same pattern as lensFilter, for the include-file export.
     */
    private FileFilter incFilter = new FileFilter() {

        @Override
        public boolean accept(File f) {
            return (f.isDirectory()
                    || (f.isFile()
                    && f.getAbsolutePath().toLowerCase().endsWith(INC_EXTENSION)));
        }

        @Override
        public String getDescription() {
            return INC_DESCRIPTION + " (*" + INC_EXTENSION + ")";
        }
    };
    private static final String INC_EXTENSION = ".inc";
    private static final String INC_DESCRIPTION = "Lens Include File";

    /**
     * Creates new form CustomLensPanel
     */
    public CustomLensPanel() {

        // Order matters: initComponents must build the container panels before initLutEditors
        // inserts the editors into them, and the popup and combo are built while tsxInfo is still
        // null, which empties the popup and removes the generated placeholder combo items.
        initValues();
        initComponents();
        initLutEditors();
        initPopupMenu();
        initLensSelComboBox();
        applyExpertMode();
        // The popup arrow and the lens-info check button start hidden; the popup can only be
        // reached through lensSelBtn.
        lensSelBtn.setVisible(false);
        checkBtn.setVisible(false);

        // Hex and include export only in developer mode
        if ( !GlobalSettings.isDeveloperMode()) {
            lutStoreHexBtn.setVisible(false);
            lutStoreIncBtn.setVisible(false);
        }

        // The chooser is created after the buttons that use it, which is fine because it is only
        // read inside button handlers.
        jfc = new TFCCFileChooser("lut");
        validate();
        // onShown refreshes the rig link when this panel becomes visible; the tab panels register
        // the same listener in initLutEditors.
        addComponentListener(onShown);
    }

    /**
     * Iris starts with DEFAULT_META_MAX_I as its maximum; focus and zoom use the full 1..65535
     * range.
     */
    private void initValues() {
        defLensFocusValue = DEFAULT_VALUE_INIT;
        minLensFocusValue = DEFAULT_VALUE_MIN;
        maxLensFocusValue = DEFAULT_VALUE_MAX;
        defLensIrisValue = DEFAULT_VALUE_INIT;
        minLensIrisValue = DEFAULT_VALUE_MIN;
        maxLensIrisValue = DEFAULT_META_MAX_I;
        defLensZoomValue = DEFAULT_VALUE_INIT;
        minLensZoomValue = DEFAULT_VALUE_MIN;
        maxLensZoomValue = DEFAULT_VALUE_MAX;
    }

    /**
     * @return the focusLensCalibPanel
     */
    public CustomLensLutEditorPanel getFocusLensCalibPanel() {
        return focusLensCalibPanel;
    }

    /**
     * @return the irisLensCalibPanel
     */
    public CustomLensLutEditorPanel getIrisLensCalibPanel() {
        return irisLensCalibPanel;
    }

    /**
     * @return the zoomLensCalibPanel
     */
    public CustomLensLutEditorPanel getZoomLensCalibPanel() {
        return zoomLensCalibPanel;
    }

    /**
     * Each editor gets the axis code (0 focus, 1 iris, 2 zoom) that getLensValue, setLensValue and
     * setLensActive switch on. The editors share calibPanelListener and are placed in the
     * BorderLayout centre of the holders that initComponents built. Default nodes are restored
     * only after the listeners are attached, and setLensInfoLabelsText runs last because it reads
     * all three editors.
     */
    private void initLutEditors() {
        focusLensCalibPanel = new CustomLensLutEditorPanel();
        focusLensCalibPanel.setLensMode(0);
        focusLensCalibPanel.setYRight(DEFAULT_VALUE_MAX);
        focusLensCalibPanel.setyMin(DEFAULT_VALUE_MIN);
        focusLensCalibPanel.setyMax(DEFAULT_VALUE_MAX);
        focusLensCalibPanel.setFollowMode(1);
        focusLensCalibPanel.addPropertyChangeListener(calibPanelListener);
        focusLensCalibPanel.addAdditionalBtn(2);
        focusLensLutEditorPanel.add(focusLensCalibPanel, BorderLayout.CENTER);
        // Showing a tab fires componentShown, so selecting the Focus tab pushes this editor's
        // position to the rig through onShown.
        focusTabPanel.addComponentListener(onShown);

        irisLensCalibPanel = new CustomLensLutEditorPanel();
        irisLensCalibPanel.setLensMode(1);
        // Iris is the only editor whose left Y end is set explicitly, to 0.
        irisLensCalibPanel.setYLeft(0.0);
        irisLensCalibPanel.setYRight(DEFAULT_VALUE_MAX);
        irisLensCalibPanel.setyMin(DEFAULT_META_MIN_I);
        irisLensCalibPanel.setyMax(DEFAULT_META_MAX_I);
        irisLensCalibPanel.setFollowMode(1);
        irisLensCalibPanel.addPropertyChangeListener(calibPanelListener);
        irisLensCalibPanel.addAdditionalBtn(2);
        irisLensLutEditorPanel.add(irisLensCalibPanel, BorderLayout.CENTER);
        irisTabPanel.addComponentListener(onShown);

        // Zoom gets neither the explicit Y ends nor the extra button that focus and iris receive.
        zoomLensCalibPanel = new CustomLensLutEditorPanel();
        zoomLensCalibPanel.setLensMode(2);
        zoomLensCalibPanel.setyMin(DEFAULT_VALUE_MIN);
        zoomLensCalibPanel.setyMax(DEFAULT_VALUE_MAX);
        zoomLensCalibPanel.setFollowMode(1);
        zoomLensCalibPanel.addPropertyChangeListener(calibPanelListener);
        zoomLensLutEditorPanel.add(zoomLensCalibPanel, BorderLayout.CENTER);
        zoomTabPanel.addComponentListener(onShown);

        focusLensCalibPanel.restoreDefaultNodes();
        irisLensCalibPanel.restoreDefaultNodes();
        zoomLensCalibPanel.restoreDefaultNodes();

        setLensInfoLabelsText();
    }

    private PropertyChangeListener calibPanelListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The cast assumes the listener is only attached to the three editors, which
            // initLutEditors guarantees.
            CustomLensLutEditorPanel panel = (CustomLensLutEditorPanel) evt.getSource();

            // Property names are compared case-insensitively: "HorChange" sends the new x to the
            // rig for the source editor's axis, "unitchange" only relabels, and "addConvNode"
            // always adds the node to the focus editor whichever editor raised it.
            if (evt.getPropertyName().equalsIgnoreCase("HorChange")) {
                setLensValue(panel.getLensMode(), (Integer) evt.getNewValue());
            } else if (evt.getPropertyName().equalsIgnoreCase("unitchange")) {
                setLensInfoLabelsText();
            } else if (evt.getPropertyName().equalsIgnoreCase("addConvNode")) {
                focusLensCalibPanel.addConvergenceNode(tsxInfo);
            }
        }
    };

    private PropertyChangeListener spcListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Fires when the chain reports new lens names; only the combo is rebuilt here, and the
            // popup is refreshed separately through its own Refresh entry.
            if ("LensNames".equalsIgnoreCase(evt.getPropertyName())) {
                initLensSelComboBox();
            }
        }
    };

    private PropertyChangeListener infoListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A change of SPC model alters which lens list applies, so the combo is rebuilt from
            // the new model.
            if ("SPC-Model".equalsIgnoreCase(evt.getPropertyName())) {
                initLensSelComboBox();
            }
        }
    };

    private void initLensSelComboBox() {
        // Clearing and refilling the combo fires its action events, and
        // lensSelComboBoxActionPerformed then sets lnDone; saving and restoring the flag keeps a
        // rebuild from counting as a user choice.
        boolean lnDoneSave = lnDone;
        int oldSelection = lensSelComboBox.getSelectedIndex();
        lensSelComboBox.removeAllItems();
        if (tsxInfo != null) {
            // Re-enables a combo that an earlier "No Lenses" or unknown-model fill had disabled.
            if ( !lensSelComboBox.isEnabled()) {
                lensSelComboBox.setEnabled(true);
            }
            switch (tsxInfo.getSpcModel()) {
                case SPC_5000:
                    initSpc5000LensSelComboBox(oldSelection);
                    break;
                case SPC_7000:
                    initSPC7000LensSelComboBox(oldSelection);
                    break;
                default:
                    // An unknown model leaves a single disabled entry naming the model; with
                    // tsxInfo null the combo stays empty.
                    lensSelComboBox.addItem("Unknown Spc Model: " + tsxInfo.getSpcModel());
                    lensSelComboBox.setEnabled(false);
            }
        }
        lnDone = lnDoneSave;
    }

    private void initSPC7000LensSelComboBox(int oldSelection) {
        int lensCount = 0;
        boolean lnDoneSave = lnDone;
        // Items read "index: name", so the combo index equals the lens number used for page
        // arithmetic.
        for (String lensName : tsxInfo.getSpc7kChain().getLensNames()) {
            lensSelComboBox.addItem(lensCount + ": " + lensName);
            lensCount++;
        }
        if (lensCount == 0) {
            //no lenses attached by definition
            lensSelComboBox.addItem("No Lenses");
            lensSelComboBox.setEnabled(false);
        }
        // The previous index is kept if it still exists, otherwise index 0 is chosen; e.g. old
        // index 3 with only two lenses now selects 0. With no lenses, index 0 is the "No Lenses"
        // entry.
        if (oldSelection > -1) {
            if (lensCount > oldSelection) {
                lensSelComboBox.setSelectedIndex(oldSelection);
            } else {
                lensSelComboBox.setSelectedIndex(0);
            }
        }
        // restore the done flag changed by the selection events
        lnDone = lnDoneSave;
    }

    private void initSpc5000LensSelComboBox(int oldSelection) {
        // Starting at -1 skips the first LENS_SELECTION entry and numbers the rest from 0; after
        // the loop lensCount equals the number of items added, e.g. an array of 12 entries gives
        // items 0..10 and lensCount 11.
        int lensCount = -1; // Need to ignore the first element of the array.
        boolean lnDoneSave = lnDone;
        for (String lensName : Spc5000Config.LENS_SELECTION) {
            if (lensCount >= 0) {
                lensSelComboBox.addItem(lensCount + ": " + lensName);
            }
            lensCount++;
        }
        // An out-of-range previous index falls back to the last item here, unlike the SPC_7000
        // variant, which falls back to the first.
        if (oldSelection > -1) {
            if (lensCount > oldSelection) {
                lensSelComboBox.setSelectedIndex(oldSelection);
            } else {
                lensSelComboBox.setSelectedIndex(lensSelComboBox.getItemCount() - 1);
            }
        }
        // restore the done flag changed by the selection events
        lnDone = lnDoneSave;
    }

    private void initPopupMenu() {

        // Buttons are taken out of the ButtonGroup before removeAll so the group holds no radio
        // items that are no longer in the menu.
        for (Component c : lensSelPopup.getComponents()) {
            if (c instanceof AbstractButton) {
                lensSelGroup.remove((AbstractButton) c);
            }
        }
        lensSelPopup.removeAll();

        // Without a rig link the popup stays empty, and setLens ignores every index until it is
        // rebuilt.
        if (tsxInfo == null) {
            return;
        }

        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                initSpc5000PopupMenu();
                break;
            case SPC_7000:
                initSpc7000PopupMenu();
                break;
            default:
                lensSelPopup.add(new JLabel("Unknown Spc Model: " + tsxInfo.getSpcModel()));
        }
    }

    private void initSpc5000PopupMenu() {
        // Mirrors initSpc5000LensSelComboBox: the first array entry is skipped, so menu item n
        // carries action command "selectlens" + n.
        int lensNumber = -1; // Need to ignore the first element of the array.
        for (String lensName : Spc5000Config.LENS_SELECTION) {
            if (lensNumber >= 0) {
                JRadioButtonMenuItem lensmenu = new JRadioButtonMenuItem(lensNumber + ": " + lensName);
                lensmenu.addActionListener(LensSelActionListener);
                lensmenu.setActionCommand(ACTION_SELECT_LENS + lensNumber);
                lensSelGroup.add(lensmenu);
                lensSelPopup.add(lensmenu);
            }
            lensNumber++;
        }

        // Selects the eleventh component as the default lens; if the menu holds fewer items,
        // setLens leaves the lens unchanged.
        setLens(10); // fastened onto lens 10 of 5K
    }

    private void initSpc7000PopupMenu() {

        int lensNumber = 0;
        // One radio item per lens name from the chain, all in lensSelGroup so only one can be
        // selected.
        for (String lensName : tsxInfo.getSpc7kChain().getLensNames()) {

            JRadioButtonMenuItem lensmenu = new JRadioButtonMenuItem(lensNumber + ": " + lensName);
            lensmenu.addActionListener(LensSelActionListener);
            lensmenu.setActionCommand(ACTION_SELECT_LENS + lensNumber);
            lensSelGroup.add(lensmenu);
            lensSelPopup.add(lensmenu);
            lensNumber++;
        }
        if (lensNumber == 0) {
            //no lenses attached by definition
            lensSelPopup.add("No Lenses");
        }
        // The separator and the Refresh action are appended after the lens items, so lens numbers
        // still equal component indices.
        lensSelPopup.addSeparator();
        lensSelPopup.add(new AbstractAction("Refresh List") {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Asks the chain to reload its names and rebuilds the menu; any Throwable,
                    // including an unchecked one, is shown in an error dialog titled with its
                    // class name.
                    tsxInfo.getSpc7kChain().updateLensNames();
                    initPopupMenu();
                } catch (Throwable ex) {
                    JOptionPane.showMessageDialog(getParent(), ex.getClass().getName() + ": " + ex.getMessage(), ex.getClass().getName(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // The first component is the lens 0 item, or the "No Lenses" entry when no lens is
        // attached.
        setLens(0);     // fastened onto first lens
    }

    /**
     * Sets the lens used for uploading and downloading LUTs to and from the
     * rig.
     *
     * @param lens the lens to check.
     */
    public void setLens(int lens) {
        // The index is checked against the popup's components, so calls made before the popup is
        // built are ignored; the radio item is ticked only if the component at that index is one.
        Component[] lensmenus = lensSelPopup.getComponents();
        if (lens >= 0 && lens < lensmenus.length) {
            this.lens = lens;
            if (lensmenus[lens] instanceof JRadioButtonMenuItem) {
                ((JRadioButtonMenuItem) lensmenus[lens]).setSelected(true);
            }
        }
    }

    /**
     * @return the lens to control.
     */
    public int getLens() {
        // Also written directly by lensSelComboBoxActionPerformed, which does not apply setLens's
        // bounds check.
        return this.lens;
    }

    private ActionListener LensSelActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Commands start with "selectlens" followed by a number; a command like "selectlens7"
            // selects lens 7, and a non-numeric tail is ignored.
            String ac = e.getActionCommand();
            if (ac != null && ac.startsWith(ACTION_SELECT_LENS)) {
                String lensNumString = ac.substring(ACTION_SELECT_LENS.length());
                try {
                    int lensNum = Integer.valueOf(lensNumString);
                    setLens(lensNum);
                } catch (NumberFormatException nfe) {
                    //ignore
                }
            }
        }
    };

    private void showClearDialog() {
        if (clearPanel == null) {
            clearPanel = new CustomLensClearPanel();
        }
        // The reused clearPanel is the dialog body; nothing changes unless the user confirms with
        // OK.
        int remove = JOptionPane.showConfirmDialog(this, clearPanel,
                "Clear Custom Lens", JOptionPane.OK_CANCEL_OPTION);
        if (remove == JOptionPane.OK_OPTION) {
            // Clearing the lens info also resets all rails to the class bounds, moves each
            // editor's cursor to its yMin and clears every done flag, so a later store forces the
            // range dialog again.
            if (clearPanel.isLensInfoSelected()) {
                clearLensInfo();
                lnDone = false;
                // The raw minimum is scaled with DEFAULT_SCALE, e.g. 1 becomes 0.01, regardless of
                // the editor's current unit scale.
                lensInfo.setValue(Spc7000LensInfo.Fields.MINFOCUS, minLensFocusValue * DEFAULT_SCALE);
                focusLensCalibPanel.setVertRailRange(maxLensFocusValue,
                        minLensFocusValue);
                focusLensCalibPanel.setYPosition((int) focusLensCalibPanel.getyMin());
                fDone = false;
                lensInfo.setValue(Spc7000LensInfo.Fields.MINIRIS, minLensIrisValue * DEFAULT_SCALE);
                irisLensCalibPanel.setVertRailRange(maxLensIrisValue, minLensIrisValue);
                irisLensCalibPanel.setYPosition((int) irisLensCalibPanel.getyMin());
                iDone = false;
                lensInfo.setValue(Spc7000LensInfo.Fields.MINZOOM, minLensZoomValue * DEFAULT_SCALE);
                lensInfo.setValue(Spc7000LensInfo.Fields.MAXZOOM, maxLensZoomValue * DEFAULT_SCALE);
                zoomLensCalibPanel.setVertRailRange(maxLensZoomValue, minLensZoomValue);
                zoomLensCalibPanel.setYPosition((int) zoomLensCalibPanel.getyMin());
                zDone = false;

                // Bits 1, 2 and 4 mark focus, iris and zoom (see harvestValuesFromRangeDialog), so
                // 7 declares all three axes with no doubler; the meta-mode mask is ORed on top.
                int flags = 7; // has focus, iris and zoom
                flags |= getMetaMode().getMask();
                lensInfo.setValue(Spc7000LensInfo.Fields.FLAGS, flags);

                setLensInfoLabelsText();
            }
            // Clearing the lens info implies resetting all three curves; otherwise each curve is
            // reset only if its own checkbox is ticked.
            if (clearPanel.isFocusSelected() || clearPanel.isLensInfoSelected()) {
                focusLensCalibPanel.restoreDefaultNodes();
            }
            if (clearPanel.isIrisSelected() || clearPanel.isLensInfoSelected()) {
                irisLensCalibPanel.restoreDefaultNodes();
            }
            if (clearPanel.isZoomSelected() || clearPanel.isLensInfoSelected()) {
                zoomLensCalibPanel.restoreDefaultNodes();
            }
        }
    }

    private void showLensInfoCheck() {
        // The table comes from lensInfo itself; the button that opens this is hidden in the
        // constructor.
        JOptionPane.showMessageDialog(this, lensInfo.createTable(), "Check Lens Info", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Shows the range dialog.
     *
     * @param storeToRig <code>TRUE</code> if the LUT is going to be stored to
     * the rig.
     */
    private void showRangeDialog(boolean storeToRig) {
        // A fresh range panel is filled from the editors and lensInfo each time; storeToRig makes
        // it insist on an explicit lens selection.
        CustomLensRangePanel panel = new CustomLensRangePanel();
        addValuesToRangeDialog(panel);
        panel.setForceLnDone(storeToRig);
        // The dialog shares the combo's model (see addValuesToRangeDialog), so selections made
        // inside it change the combo directly; the saved index and flag let a cancel undo that.
        int lensSelSave = lensSelComboBox.getSelectedIndex();
        boolean lnDoneSave = lnDone;
        int answer = JOptionPane.showConfirmDialog(this, panel, "Lens Info", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        // 0 is JOptionPane.OK_OPTION; any other answer, including closing the window, takes the
        // restore branch.
        if (answer == 0) {
            harvestValuesFromRangeDialog(panel);
        } else {
            //generate events for same index again to set correct selection.
            lensSelComboBox.setSelectedIndex(lensSelSave);
            //set done again as setindex may have changed this.
            lnDone = lnDoneSave;
        }
        panel = null;
    }

    /**
     * Gets values from the range dialog and applies them.
     * <p>
     * @param panel
     */
    private void harvestValuesFromRangeDialog(CustomLensRangePanel panel) {

        /* Short name */
        lensInfo.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, panel.getShortName());

        /* Lens characteristics */
        int flags = 0;
        // Applies a confirmed range dialog: the flags become a bitmask, e.g. focus and zoom
        // without iris or doubler give 1 | 4 = 5 before the meta-mode mask is ORed in.
        if (panel.getHasFocus()) {
            flags |= 1;
        }
        if (panel.getHasIris()) {
            flags |= 2;
        }
        if (panel.getHasZoom()) {
            flags |= 4;
        }
        if (panel.getIsDoubler()) {
            flags |= 8;
        }

        /* Meta mode */
        flags |= getMetaMode().getMask();
        lensInfo.setValue(Spc7000LensInfo.Fields.FLAGS, flags);

        // Range values come back from the dialog in raw editor units and are stored scaled by each
        // editor's current factor, e.g. raw 250 with scale 0.01 is stored as 2.5.
        double scale = focusLensCalibPanel.getScale();

        /* Metadata end data in SPC7000 */
        lensInfo.setValue(Spc7000LensInfo.Fields.MINFOCUS, panel.getFocusMin() * scale);
        scale = irisLensCalibPanel.getScale();
        lensInfo.setValue(Spc7000LensInfo.Fields.MINIRIS, panel.getIrisMin() * scale);
        scale = zoomLensCalibPanel.getScale();
        lensInfo.setValue(Spc7000LensInfo.Fields.MAXZOOM, panel.getZoomMax() * scale);
        lensInfo.setValue(Spc7000LensInfo.Fields.MINZOOM, panel.getZoomMin() * scale);

        /* Lens Info */
        lensInfo.setStringValue(Spc7000LensInfo.Fields.MANUFACTURER, panel.getManufacturer());
        lensInfo.setStringValue(Spc7000LensInfo.Fields.LENSNAME, panel.getLensName());
        lensInfo.setValue(Spc7000LensInfo.Fields.LENGTH, panel.getLensLength());
        lensInfo.setValue(Spc7000LensInfo.Fields.DIAMETER, panel.getDiameter());
        lensInfo.setValue(Spc7000LensInfo.Fields.WEIGHT, panel.getWeight());
        lensInfo.setValue(Spc7000LensInfo.Fields.NODALPOINT, panel.getNodalPoint());

        /* set the unit selection */
        focusLensCalibPanel.setSelectedUnit(panel.getFocusUnit());
        irisLensCalibPanel.setSelectedUnit(panel.getIrisUnit());
        zoomLensCalibPanel.setSelectedUnit(panel.getZoomUnit());

        // The done flags are taken from the dialog before applyLensInfoRanges, which can clear
        // them again if a stored range is the unset marker, zero or outside the raw bounds.
        fDone = panel.getFDone();
        iDone = panel.getIDone();
        zDone = panel.getZDone();
        lnDone = panel.getLNDone();
        /* apply Ranges */
        applyLensInfoRanges(false);
        setLensInfoLabelsText();
    }

    /**
     * Takes the current values and gives them to the dialog.
     * <p>
     * @param panel The panel to adjust.
     */
    private void addValuesToRangeDialog(CustomLensRangePanel panel) {
        // Focus passes only its rail minimum, because lensInfo stores just a minimum for focus and
        // iris; zoom passes both rail ends.
        panel.initFocusVals(focusLensCalibPanel.getyMax(), focusLensCalibPanel.getyMin(),
                focusLensCalibPanel.getGraphMinY(), focusLensCalibPanel.getVertRailMin(),
                focusLensCalibPanel.getVertRailStepSize(), focusLensCalibPanel.getUnitsCombo());
        panel.initIrisVals(irisLensCalibPanel.getyMax(), irisLensCalibPanel.getyMin(),
                irisLensCalibPanel.getGraphMaxY(), irisLensCalibPanel.getGraphMinY(),
                irisLensCalibPanel.getVertRailMax(), irisLensCalibPanel.getVertRailMin(),
                irisLensCalibPanel.getVertRailStepSize(), irisLensCalibPanel.getUnitsCombo());
        panel.initZoomVals(zoomLensCalibPanel.getyMax(), zoomLensCalibPanel.getyMin(),
                zoomLensCalibPanel.getGraphMaxY(), zoomLensCalibPanel.getGraphMinY(),
                zoomLensCalibPanel.getVertRailMax(), zoomLensCalibPanel.getVertRailMin(),
                zoomLensCalibPanel.getVertRailStepSize(), zoomLensCalibPanel.getUnitsCombo());

        panel.setShortName(lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));

        // A non-zero flags word means the record was set before, so the axis checkboxes come from
        // it; otherwise an axis already marked done is shown as absent and flagged done.
        if ((int) lensInfo.getValue(Spc7000LensInfo.Fields.FLAGS) != 0) {
            panel.setHasFocus(lensInfo.hasFocus());
            panel.setHasIris(lensInfo.hasIris());
            panel.setHasZoom(lensInfo.hasZoom());
            panel.setIsDoubler(lensInfo.isDoubler());
        } else {
            if (fDone) {
                panel.setFDone(true);
                panel.setHasFocus(false);
            }
            if (iDone) {
                panel.setIDone(true);
                panel.setHasIris(false);
            }
            if (zDone) {
                panel.setZDone(true);
                panel.setHasZoom(false);
            }
        }

        panel.setManufacturer(lensInfo.getStringValue(Spc7000LensInfo.Fields.MANUFACTURER));
        panel.setLensName(lensInfo.getStringValue(Spc7000LensInfo.Fields.LENSNAME));
        panel.setLensLength(lensInfo.getValue(Spc7000LensInfo.Fields.LENGTH));
        panel.setDiameter(lensInfo.getValue(Spc7000LensInfo.Fields.DIAMETER));
        panel.setWeight(lensInfo.getValue(Spc7000LensInfo.Fields.WEIGHT));
        panel.setNodalPoint(lensInfo.getValue(Spc7000LensInfo.Fields.NODALPOINT));

        // The dialog gets the combo's own model, not a copy of the items, so its selection is the
        // panel's selection.
        panel.setLensSelectionModel(lensSelComboBox.getModel());
        panel.setFDone(fDone);
        panel.setIDone(iDone);
        panel.setZDone(zDone);
        panel.setLNDone(lnDone);
    }

    /**
     * Sets the label texts to match with the set values for the lens infos.
     */
    private void setLensInfoLabelsText() {
        String shortTxt = lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME);
        if (shortTxt.isEmpty() || shortTxt.contains(ASCII_MAX_VALUE)) {
            shortTxt = "<none>";
        }
        lensShortNameTextLabel.setText(shortTxt);

        // Focus and iris labels show only the scaled rail minimum; zoom shows both ends, e.g. rail
        // 100..5000 at scale 0.01 with unit "mm" reads "Zoom: 1.00 mm - 50.00 mm".
        DecimalFormat form = new DecimalFormat("0.00");
        double maxR = focusLensCalibPanel.getVertRailMax();
        double minR = focusLensCalibPanel.getVertRailMin();
        double scale = focusLensCalibPanel.getScale();

        focusRangeInfoLabel.setText(FOCUS_RANGE_PREFIX
                + form.format(minR * scale) + " "
                + (String) focusLensCalibPanel.getUnitsCombo().getSelectedItem());

        maxR = irisLensCalibPanel.getVertRailMax();
        minR = irisLensCalibPanel.getVertRailMin();
        scale = irisLensCalibPanel.getScale();

        irisRangeInfoLabel.setText(IRIS_RANGE_PREFIX
                + form.format(minR * scale) + " "
                + (String) irisLensCalibPanel.getUnitsCombo().getSelectedItem());

        maxR = zoomLensCalibPanel.getVertRailMax();
        minR = zoomLensCalibPanel.getVertRailMin();
        scale = zoomLensCalibPanel.getScale();

        zoomRangeInfoLabel.setText(ZOOM_RANGE_PREFIX
                + form.format(minR * scale) + " "
                + (String) zoomLensCalibPanel.getUnitsCombo().getSelectedItem() + " - "
                + form.format(maxR * scale) + " "
                + (String) zoomLensCalibPanel.getUnitsCombo().getSelectedItem());

    }

    /**
     * @return the tsxInfo
     */
    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    /**
     * @param tsxInfo the tsxInfo to set
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        // equals is called on the argument, so a null argument throws NullPointerException, and
        // passing the current collection again does nothing.
        if (tsxInfo.equals(this.tsxInfo)) {
            return;
        }
        // Detaches from the previous collection first so its controls stop notifying this panel
        // and its listeners stop rebuilding the combo.
        if (this.tsxInfo != null) {
            this.tsxInfo.getTsxMetric().deleteObserver(this);
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.removePropertyChangeListener(infoListener);
            this.tsxInfo.getSpc7kChain().removePropertyChangeListener(spcListener);
        }
        tsxInfo.getTsxMetric().addObserver(this);
        tsxInfo.getTsxMotor().addObserver(this);
        tsxInfo.addPropertyChangeListener(infoListener);
        tsxInfo.getSpc7kChain().addPropertyChangeListener(spcListener);
        focusCustomLensShootPanel.setTsxInfo(tsxInfo);
        irisCustomLensShootPanel.setTsxInfo(tsxInfo);
        zoomCustomLensShootPanel.setTsxInfo(tsxInfo);
        // The field must be assigned before updateLensValues, because getLensValue reads tsxInfo
        // and returns 0 while it is null.
        this.tsxInfo = tsxInfo;
        // set all values to Lut.
        updateLensValues(focusLensCalibPanel);
        updateLensValues(irisLensCalibPanel);
        updateLensValues(zoomLensCalibPanel);
        // Active TAB will be activated on Show.

        initPopupMenu();
        initLensSelComboBox();
    }

    private void updateLensValues(CustomLensLutEditorPanel panel) {
        // Copies the rig value for the editor's axis into its x position while update() is held
        // off; the editor's resulting HorChange event can still reach setLensValue.
        boolean wasDisabled = this.updateDisabled;
        this.updateDisabled = true;
        panel.setXPosition(getLensValue(panel.getLensMode()));
        this.updateDisabled = wasDisabled;
    }

    private void activatePanelAxis(CustomLensLutEditorPanel panel) {
        // Marks the editor's axis active on the rig, under the same guard so the control's
        // notifications are not fed back.
        boolean wasDisabled = this.updateDisabled;
        this.updateDisabled = true;
        setLensActive(panel.getLensMode(), true);
        this.updateDisabled = wasDisabled;
    }

    /**
     * Sets values from the panel to the TSX via the motor control.
     * <p>
     * @param panel
     */
    private void setLensValues(CustomLensLutEditorPanel panel) {
        // The reverse of updateLensValues: the editor's x position is sent to the rig for its
        // axis.
        boolean wasDisabled = this.updateDisabled;
        this.updateDisabled = true;
        setLensValue(panel.getLensMode(), panel.getXPosition());
        this.updateDisabled = wasDisabled;
    }

    /**
     * @return The meta mode selected by the user.
     */
    private Spc7000LensInfo.MetaModeEnum getMetaMode() {
        // An empty combo yields null, which is treated as MATCHED so that callers always get a
        // mode to switch on.
        Spc7000LensInfo.MetaModeEnum mode = (Spc7000LensInfo.MetaModeEnum) metaModeCombo.getSelectedItem();
        if (mode == null) {
            return Spc7000LensInfo.MetaModeEnum.MATCHED;
        }
        return mode;
    }

    /**
     * Sets the meta mode mode.
     * <p>
     * @param mode The mode to set.
     */
    private void setMetaMode(Spc7000LensInfo.MetaModeEnum mode) {
        // setSelectedItem fires the combo's action listener, which already calls applyMetaMode, so
        // the explicit call makes the refresh happen again.
        metaModeCombo.setSelectedItem(mode);
        applyMetaMode();
    }

    /**
     * Sets the active state for the specified lens.
     * <p>
     * @param axis The axis, which state shall be changed.
     * @param value The state value for the axis.
     */
    private void setLensActive(int axis, boolean value) {
        // MATCHED drives the metric control's per-axis active flags; every other mode maps the
        // axis code to a motor and drives the motor control. An unknown axis code does nothing in
        // either branch.
        if (tsxInfo == null) {
            return;
        }
        if (Spc7000LensInfo.MetaModeEnum.MATCHED == getMetaMode()) {
            switch (axis) {
                case 0:
                    tsxInfo.getTsxMetric().setFocusActive(value);
                    break;
                case 1:
                    tsxInfo.getTsxMetric().setIrisActive(value);
                    break;
                case 2:
                    tsxInfo.getTsxMetric().setZoomActive(value);
                    break;
                default:
                    break;
            }
        } else {
            TsxData.MotorEnum mot = TsxData.MotorEnum.Focus;
            switch (axis) {
                case 0:
                    mot = TsxData.MotorEnum.Focus;
                    break;
                case 1:
                    mot = TsxData.MotorEnum.Iris;
                    break;
                case 2:
                    mot = TsxData.MotorEnum.Zoom;
                    break;
                default:
                    return;
            }
            tsxInfo.getTsxMotor().setActive(mot, value);
        }
    }

    /**
     * MATCHED reads the metric control; RAWLEFT reads the motor's left value, and any other mode
     * reads the right value. Both a missing rig link and an unknown axis give 0.
     */
    private int getLensValue(int axis) {
        if (tsxInfo == null) {
            return 0;
        }
        if (Spc7000LensInfo.MetaModeEnum.MATCHED == getMetaMode()) {
            switch (axis) {
                case 0:
                    return tsxInfo.getTsxMetric().getFocusValue();
                case 1:
                    return tsxInfo.getTsxMetric().getIrisValue();
                case 2:
                    return tsxInfo.getTsxMetric().getZoomValue();
                default:
                    return 0;
            }
        } else {
            TsxData.MotorEnum mot = TsxData.MotorEnum.Focus;
            switch (axis) {
                case 0:
                    mot = TsxData.MotorEnum.Focus;
                    break;
                case 1:
                    mot = TsxData.MotorEnum.Iris;
                    break;
                case 2:
                    mot = TsxData.MotorEnum.Zoom;
                    break;
                default:
                    return 0;
            }
            if (Spc7000LensInfo.MetaModeEnum.RAWLEFT == getMetaMode()) {
                return tsxInfo.getTsxMotor().getValLeft(mot);
            } else {
                return tsxInfo.getTsxMotor().getValRight(mot);
            }
        }
    }

    /**
     * Writes mirror getLensValue; in raw modes the selected side gets the value and the other side
     * gets Short.MAX_VALUE + 1, which is 32768 in int arithmetic.
     */
    private void setLensValue(int axis, int value) {
        if (tsxInfo == null) {
            return;
        }
        if (Spc7000LensInfo.MetaModeEnum.MATCHED == getMetaMode()) {
            switch (axis) {
                case 0:
                    tsxInfo.getTsxMetric().setFocusValue(value);
                    break;
                case 1:
                    tsxInfo.getTsxMetric().setIrisValue(value);
                    break;
                case 2:
                    tsxInfo.getTsxMetric().setZoomValue(value);
                    break;
                default:
                    break;
            }
        } else {
            TsxData.MotorEnum mot = TsxData.MotorEnum.Focus;
            switch (axis) {
                case 0:
                    mot = TsxData.MotorEnum.Focus;
                    break;
                case 1:
                    mot = TsxData.MotorEnum.Iris;
                    break;
                case 2:
                    mot = TsxData.MotorEnum.Zoom;
                    break;
                default:
                    return;
            }
            if (Spc7000LensInfo.MetaModeEnum.RAWLEFT == getMetaMode()) {
                tsxInfo.getTsxMotor().setValLeft(mot, value);
                tsxInfo.getTsxMotor().setValRight(mot, Short.MAX_VALUE + 1);
            } else {
                tsxInfo.getTsxMotor().setValLeft(mot, Short.MAX_VALUE + 1);
                tsxInfo.getTsxMotor().setValRight(mot, value);
            }
        }
    }

    /**
     * Only names and physical dimensions are reset; flags and range values are left for the
     * caller, as showClearDialog does.
     */
    private void clearLensInfo() {
        lensInfo.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, "");
        lensInfo.setValue(Spc7000LensInfo.Fields.LENGTH, 0.0);
        lensInfo.setValue(Spc7000LensInfo.Fields.DIAMETER, 0.0);
        lensInfo.setValue(Spc7000LensInfo.Fields.WEIGHT, 0.0);
        lensInfo.setValue(Spc7000LensInfo.Fields.NODALPOINT, 0.0);
        lensInfo.setStringValue(Spc7000LensInfo.Fields.MANUFACTURER, "");
        lensInfo.setStringValue(Spc7000LensInfo.Fields.LENSNAME, "");
    }

    /**
     * Must be run before apply Values is run.
     */
    private void checkAndCorrectDataFromSPC7000() {
        // do we have value from SPC7000?
        double dval;
        // Each range value is turned back into raw units by dividing by its editor's scale. A
        // value exactly equal to the unset marker, or zero, is replaced by the axis minimum and
        // its done flag cleared; a value outside [min, max] keeps its value but also loses the
        // flag. E.g. MINFOCUS 700 at scale 0.01 gives raw 70000, which is above 65535, so fDone is
        // cleared.
        double scale = focusLensCalibPanel.getScale();
        // The tests are exact double comparisons, so only a stored value that divides back exactly
        // to the marker counts as unset.
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.MINFOCUS) / scale;
        // value from SPC7000 valid?
        if (dval == LFIX3U_MAX_VALUE || dval == 0) {
            lensInfo.setValue(Spc7000LensInfo.Fields.MINFOCUS, minLensFocusValue * scale);
            fDone = false;
        } // Was value set by user?
        else if (dval < minLensFocusValue || dval > maxLensFocusValue) {
            fDone = false;
        }
        scale = irisLensCalibPanel.getScale();
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.MINIRIS) / scale;
        if (dval == LFIX3U_MAX_VALUE || dval == 0) {
            lensInfo.setValue(Spc7000LensInfo.Fields.MINIRIS, minLensIrisValue * scale);
            iDone = false;
        } else if (dval < minLensIrisValue || dval > maxLensIrisValue) {
            iDone = false;
        }
        // MINZOOM and MAXZOOM are both divided by the zoom scale and both clear zDone when
        // invalid; an unset MAXZOOM is replaced by the zoom maximum rather than the minimum.
        scale = zoomLensCalibPanel.getScale();
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.MINZOOM) / scale;
        if (dval == LFIX3U_MAX_VALUE || dval == 0) {
            lensInfo.setValue(Spc7000LensInfo.Fields.MINZOOM, minLensZoomValue * scale);
            zDone = false;
        } else if (dval < minLensZoomValue || dval > maxLensZoomValue) {
            zDone = false;
        }
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.MAXZOOM) / scale;
        if (dval == LFIX3U_MAX_VALUE || dval == 0) {
            lensInfo.setValue(Spc7000LensInfo.Fields.MAXZOOM, maxLensZoomValue * scale);
            zDone = false;
        } else if (dval < minLensZoomValue || dval > maxLensZoomValue) {
            zDone = false;
        }
        // Physical dimensions carry their own unset marker, which is replaced by 0.0 so that the
        // dialog and the file show an empty value.
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.LENGTH);
        if (dval == LFIX3U_SUBMAX_VALUE) {
            lensInfo.setValue(Spc7000LensInfo.Fields.LENGTH, 0.0);
        }
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.DIAMETER);
        if (dval == LFIX3U_SUBMAX_VALUE) {
            lensInfo.setValue(Spc7000LensInfo.Fields.DIAMETER, 0.0);
        }
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.WEIGHT);
        if (dval == LFIX3U_SUBMAX_VALUE) {
            lensInfo.setValue(Spc7000LensInfo.Fields.WEIGHT, 0.0);
        }
        dval = lensInfo.getValue(Spc7000LensInfo.Fields.NODALPOINT);
        if (dval == LFIX3U_SUBMAX_VALUE) {
            lensInfo.setValue(Spc7000LensInfo.Fields.NODALPOINT, 0.0);
        }
        // Text fields containing U+FFFF are blanked; an empty short name is also rewritten as
        // empty, which leaves it unchanged.
        String sval = lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME);
        if (sval.isEmpty() || sval.contains(ASCII_MAX_VALUE)) {
            lensInfo.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, "");
        }
        sval = lensInfo.getStringValue(Spc7000LensInfo.Fields.MANUFACTURER);
        if (sval.contains(ASCII_MAX_VALUE)) {
            lensInfo.setStringValue(Spc7000LensInfo.Fields.MANUFACTURER, "");
        }
        sval = lensInfo.getStringValue(Spc7000LensInfo.Fields.LENSNAME);
        if (sval.contains(ASCII_MAX_VALUE)) {
            lensInfo.setStringValue(Spc7000LensInfo.Fields.LENSNAME, "");
        }
    }

    /**
     * alldone is passed as true after a file load or a rig download and pre-sets all three done
     * flags, which checkAndCorrectDataFromSPC7000 can then clear per axis; the check must run
     * before the rails are set so that they use corrected values.
     */
    private void applyLensInfoRanges(boolean alldone) {
        if (alldone) {
            fDone = alldone;
            iDone = alldone;
            zDone = alldone;
        }
        checkAndCorrectDataFromSPC7000();
        // Each editor is enabled only if the lens info declares its axis.
        focusLensCalibPanel.setEnabled(lensInfo.hasFocus());
        irisLensCalibPanel.setEnabled(lensInfo.hasIris());
        zoomLensCalibPanel.setEnabled(lensInfo.hasZoom());

        // without the axis, both rail ends are set to the minimum
        double scale = focusLensCalibPanel.getScale();
        // With the axis declared, or with alldone, the rail spans from the stored minimum to the
        // class maximum; otherwise both ends are pinned at the stored minimum.
        if (lensInfo.hasFocus() || alldone) {
            focusLensCalibPanel.setVertRailRange(maxLensFocusValue,
                    lensInfo.getValue(Spc7000LensInfo.Fields.MINFOCUS) / scale);
        } else {
            focusLensCalibPanel.setVertRailRange(lensInfo.getValue(Spc7000LensInfo.Fields.MINFOCUS) / scale,
                    lensInfo.getValue(Spc7000LensInfo.Fields.MINFOCUS) / scale);
        }
        scale = irisLensCalibPanel.getScale();
        if (lensInfo.hasIris() || alldone) {
            irisLensCalibPanel.setVertRailRange(maxLensIrisValue,
                    lensInfo.getValue(Spc7000LensInfo.Fields.MINIRIS) / scale);
        } else {
            irisLensCalibPanel.setVertRailRange(lensInfo.getValue(Spc7000LensInfo.Fields.MINIRIS) / scale,
                    lensInfo.getValue(Spc7000LensInfo.Fields.MINIRIS) / scale);
        }
        scale = zoomLensCalibPanel.getScale();
        // Zoom always uses the stored minimum and maximum, whatever the flags say.
        zoomLensCalibPanel.setVertRailRange(lensInfo.getValue(Spc7000LensInfo.Fields.MAXZOOM) / scale,
                lensInfo.getValue(Spc7000LensInfo.Fields.MINZOOM) / scale);
        // The meta mode stored in the lens info is pushed into the combo, which also refreshes the
        // editors from the rig.
        setMetaMode(lensInfo.getMetaMode());

    }

    /**
     * Sets all general lens info.
     * <p>
     * @param map
     */
    private void setGeneralLensInfo(Map<String, String> map) {
        // Loads the map into lensInfo and then re-derives the rails with every axis treated as
        // confirmed.
        lensInfo.setGeneralLensInfo(map);
        applyLensInfoRanges(true);
    }

    /**
     * @return the general lens info.
     */
    private Map<String, String> getGeneralLensInfo() {
        // Keys are lower-case names in a sorted map. A range value that is not positive is written
        // as the raw default times the editor scale, e.g. a focus minimum of 0 becomes "0.01" at
        // scale 0.01.
        Map<String, String> map = Collections.synchronizedSortedMap(new TreeMap<String, String>());
        map.put("shortname", lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));
        map.put("hasfocus", String.valueOf(lensInfo.hasFocus()));
        map.put("hasiris", String.valueOf(lensInfo.hasIris()));
        map.put("haszoom", String.valueOf(lensInfo.hasZoom()));
        map.put("doubler", String.valueOf(lensInfo.isDoubler()));
        map.put("metamode", getMetaMode().name());
        boolean validVal = lensInfo.getValue(Spc7000LensInfo.Fields.MINFOCUS) > 0;
        map.put("focusmin", validVal ? lensInfo.getStringValue(Spc7000LensInfo.Fields.MINFOCUS)
                : String.valueOf(minLensFocusValue * focusLensCalibPanel.getScale()));
        validVal = lensInfo.getValue(Spc7000LensInfo.Fields.MINIRIS) > 0;
        map.put("irismin", validVal ? lensInfo.getStringValue(Spc7000LensInfo.Fields.MINIRIS)
                : String.valueOf(minLensIrisValue * irisLensCalibPanel.getScale()));
        validVal = lensInfo.getValue(Spc7000LensInfo.Fields.MAXZOOM) > 0;
        map.put("zoommax", validVal ? lensInfo.getStringValue(Spc7000LensInfo.Fields.MAXZOOM)
                : String.valueOf(maxLensZoomValue * zoomLensCalibPanel.getScale()));
        validVal = lensInfo.getValue(Spc7000LensInfo.Fields.MINZOOM) > 0;
        map.put("zoommin", validVal ? lensInfo.getStringValue(Spc7000LensInfo.Fields.MINZOOM)
                : String.valueOf(minLensZoomValue * focusLensCalibPanel.getScale()));
        map.put("length", lensInfo.getStringValue(Spc7000LensInfo.Fields.LENGTH));
        map.put("diameter", lensInfo.getStringValue(Spc7000LensInfo.Fields.DIAMETER));
        map.put("weight", lensInfo.getStringValue(Spc7000LensInfo.Fields.WEIGHT));
        map.put("nodalpoint", lensInfo.getStringValue(Spc7000LensInfo.Fields.NODALPOINT));

        map.put("manufacturer", lensInfo.getStringValue(Spc7000LensInfo.Fields.MANUFACTURER));
        map.put("name", lensInfo.getStringValue(Spc7000LensInfo.Fields.LENSNAME));
        return map;
    }

    @Override
    public void getLUTFileStorageData(Map<String, Map<String, String>> data) {
        // The list order is what routes each editor to its section names: index 0 focus, 1 iris, 2
        // zoom.
        List<CustomLensLutEditorPanel> calibPanels = new LinkedList<>();
        calibPanels.add(focusLensCalibPanel);
        calibPanels.add(irisLensCalibPanel);
        calibPanels.add(zoomLensCalibPanel);

        data.put("[general_info]", getGeneralLensInfo());
        for (CustomLensLutEditorPanel calibPanel : calibPanels) {
            int index = calibPanels.indexOf(calibPanel);
            Map<String, String> info = Collections.synchronizedSortedMap(new TreeMap<String, String>());
            // Each axis is written as a single curve with its node count, followed by the node map
            // built by LUTFileStorage.lensNodesToMap.
            info.put("curves", String.valueOf(1));
            info.put("nodes", String.valueOf(calibPanel.getNumberOfNodes()));
            switch (index) {
                case 0:
                    data.put("[focus_info]", info);
                    data.put("[focus_nodes]", LUTFileStorage.lensNodesToMap(calibPanel.getNodes()));
                    break;
                case 1:
                    data.put("[iris_info]", info);
                    data.put("[iris_nodes]", LUTFileStorage.lensNodesToMap(calibPanel.getNodes()));
                    break;
                case 2:
                    data.put("[zoom_info]", info);
                    data.put("[zoom_nodes]", LUTFileStorage.lensNodesToMap(calibPanel.getNodes()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int applyLUTFileStorageData(Map<String, Map<String, String>> data) {
        int retVal = 0;

        // Clear the current nodes
        focusLensCalibPanel.removeAllNodes();
        // All nodes are removed before reading, so sections missing from the file leave that
        // editor empty rather than keeping old nodes.
        irisLensCalibPanel.removeAllNodes();
        zoomLensCalibPanel.removeAllNodes();

        // Any one old-format key switches to extractLUTOldSchool, which reads all three old
        // sections, so an old-format map must contain all of them.
        if (data.containsKey(CustomLensPanel.SAVING_TYPE_FOCUS)
                || data.containsKey(CustomLensPanel.SAVING_TYPE_IRIS)
                || data.containsKey(CustomLensPanel.SAVING_TYPE_ZOOM)) {
            extractLUTOldSchool(data);
        } else {
            if (data.containsKey("[focus_nodes]")) {
                // Nodes are added in the map's iteration order, one "x ; y" string per entry.
                for (String node : data.get("[focus_nodes]").values()) {
                    extractAndAddLUTNode(focusLensCalibPanel, node);
                }
            }
            if (data.containsKey("[iris_nodes]")) {
                for (String node : data.get("[iris_nodes]").values()) {
                    extractAndAddLUTNode(irisLensCalibPanel, node);
                }
            }
            if (data.containsKey("[zoom_nodes]")) {
                for (String node : data.get("[zoom_nodes]").values()) {
                    extractAndAddLUTNode(zoomLensCalibPanel, node);
                }
            }
        }
        // start each axis at its first node
        focusLensCalibPanel.setXPosition((int) focusLensCalibPanel.getNodes().getFirst().x);
        // Each editor's cursor is moved to its first node after loading; this assumes every editor
        // ended up with at least one node.
        focusLensCalibPanel.setYPosition((int) focusLensCalibPanel.getNodes().getFirst().y);
        irisLensCalibPanel.setXPosition((int) irisLensCalibPanel.getNodes().getFirst().x);
        irisLensCalibPanel.setYPosition((int) irisLensCalibPanel.getNodes().getFirst().y);
        zoomLensCalibPanel.setXPosition((int) zoomLensCalibPanel.getNodes().getFirst().x);
        zoomLensCalibPanel.setYPosition((int) zoomLensCalibPanel.getNodes().getFirst().y);

        // General info is applied after the nodes, so its rail ranges and meta mode override
        // anything the node loading set.
        if (data.containsKey("[general_info]")) {
            setGeneralLensInfo(data.get("[general_info]"));
        }
        setLensInfoLabelsText();
        // Always 0; failures to parse individual nodes are only printed.
        return retVal;
    }

    @Override
    public int applyLUTFileStorageDataPlain(Map<String, String> data) {
        // The plain map variant is not used by this panel and reports 0.
        return 0;
    }

    @Override
    public void getLUTFileStorageDataPlain(Map<String, String> data) {
    }

    /**
     * Extracts a single lut node from the string node and adds it to the
     * editor.
     * <p>
     * @param editor The editor where the new node shall be added.
     * @param strNode The node as "x ; y".
     */
    private void extractAndAddLUTNode(CustomLensLutEditorPanel editor, String strNode) {
        // The separator must be exactly " ; ", e.g. "120.0 ; 3400.5" adds node (120.0, 3400.5); a
        // string that splits into any other number of parts is skipped without notice.
        String[] xy = strNode.split(" ; ");
        if (xy.length == 2) {
            try {
                editor.addNode(Double.valueOf(xy[0]), Double.valueOf(xy[1]));
            } catch (NumberFormatException e) {
                System.err.println("NumberformatException while reading node info.");
            }
        }
    }

    /**
     * Extracts file settings in the old format.
     * The function assumes that the data is tested before to have the correct
     * settings.
     * <p>
     * @param data The data to look through
     */
    private void extractLUTOldSchool(Map<String, Map<String, String>> data) {
        // Each old section's values are node strings for one axis, read in the same way as the
        // newer per-axis sections.
        for (String node : data.get(SAVING_TYPE_FOCUS).values()) {
            extractAndAddLUTNode(focusLensCalibPanel, node);
        }
        for (String node : data.get(SAVING_TYPE_IRIS).values()) {
            extractAndAddLUTNode(irisLensCalibPanel, node);
        }
        for (String node : data.get(SAVING_TYPE_ZOOM).values()) {
            extractAndAddLUTNode(zoomLensCalibPanel, node);
        }
    }

    /**
     * checks if the LUT is valid, displays error dialog if not.
     * <p>
     * @param storeToRig <code>TRUE</code> if the LUT is going to be stored to
     * the rig.
     * @return <CODE>TRUE</CODE> if the curve is valid, <CODE>FALSE</CODE> if it
     * isn't.
     */
    private boolean checkToSaveLut(boolean storeToRig) {
        // Curves are checked first; if lens info is incomplete the range dialog is shown once, and
        // the store is refused if values are still missing.
        if ( !checkForValidCurves()) {
            return false;
        }
        // Check lens info completed
        if ( !checkLensInfoForceVals()) {
            showRangeDialog(storeToRig);
            if ( !checkLensInfoForceVals()) {
                JOptionPane.showMessageDialog(this,
                        "Some values that have to be set are missing.\n"
                        + "The LUT will NOT be saved to file.",
                        "Missing Input", JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for all three view if the curve is valid.
     * @return <code>TRUE</code> if all curves are ok, else <code>FALSE</code>
     */
    private boolean checkForValidCurves() {
        // The && stops at the first invalid curve, and the user gets a single information dialog.
        if (focusLensCalibPanel.checkCurveIsValid() && irisLensCalibPanel.checkCurveIsValid() && zoomLensCalibPanel.checkCurveIsValid()) {
            return true;
        } else {
            JOptionPane.showMessageDialog(this, "It is not possible to save or upload an invalid curve.", "Can not perform request", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
    }

    /**
     * Checks that all values that have to be explicitly set by the user
     * actually are set
     * <p>
     * @return <CODE>TRUE</CODE> if all values are valid, <CODE>FALSE</CODE> if
     * not
     */
    private boolean checkLensInfoForceVals() {
        // All five checks must pass: a non-empty short name and the four user-confirmation flags.
        boolean ok = true;

        if (lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME).isEmpty()) {
            ok = false;
        }
        if ( !this.fDone) {
            ok = false;
        }
        if ( !this.iDone) {
            ok = false;
        }
        if ( !this.zDone) {
            ok = false;
        }
        if ( !lnDone) {
            ok = false;
        }
        return ok;
    }

    /**
     * Loads the info of the settings file.
     * <p>
     * @param path The path to the file.
     * @param load <code>TRUE</code> if the it shall be loaded, else it gets
     * saved.
     * @throws IOException If an error wile loading or saving occurred.
     */
    private void loadGuiSettingsFile(File path, boolean load) throws IOException {
        // The GUI settings live in the "[general]" section, and saving writes a "version" entry of
        // "1.000" before the panel's own keys.
        IniStyleSettings settings = new IniStyleSettings();
        if (load) {
            settings.load(path.getAbsolutePath());
            this.applyConfiguration(settings.getSection(getSectionName()));
        } else {
            settings.setValue(getSectionName(), "version", "1.000");
            this.getConfiguration(settings.getSection(getSectionName()));
            settings.save(path.getAbsolutePath());
        }
    }

    /**
     * Loads the LUT file.
     * <p>
     * @param path The file where the LUT shall be saved.
     * @param load <CODE>TRUE</CODE> if the file shall be loaded, else the file
     * gets saved.
     * @throws IOException If any error loading and writing data occurred.
     * @throws Exception if an unknown problem occured.
     */
    private void loadLutFile(File path, boolean load) throws IOException, Exception {
        // Loading and saving share one storage object, with this panel registered as its storable.
        LUTFileStorageCustomLens storage = new LUTFileStorageCustomLens();
        storage.addStorable(this);

        if (load) {
            storage.loadFromFile(path.getAbsolutePath());
        } else {
            storage.saveToFile(path.getAbsolutePath());
        }
    }

    private String[] getCurrentFileExtensions() {
        return new String[]{DEFAULT_EXTENSION, DEFAULT_EXTENSION_GUI};
    }

    /**
     * Files are found in the sub-directory by base name, compared case-insensitively, and counted
     * as 1 for the LUT file and 2 for the GUI file, so 3 means both; the scan stops as soon as
     * both are found.
     */
    @Override
    public List<ErrorDefinition> load(WindowStatusStorage loadObject) {
        File file = loadObject.getSubDirectory();
        String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();

        File[] files = TsxConstants.getFilesInDirectory(file, TsxConstants.FILEFILTER_MULTI_FILE(getCurrentFileExtensions()));
        File lutFile = null;
        File guiFile = null;

        // 1: LUT file found, 2: GUI file found, 3: both found
        int filesFound = 0;
        for (File f : files) {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
                if (f.getName().toLowerCase().endsWith(DEFAULT_EXTENSION)) {
                    lutFile = f;
                    filesFound++;
                    if (guiFile != null) {
                        break;
                    }
                } else if (f.getName().toLowerCase().endsWith(DEFAULT_EXTENSION_GUI)) {
                    guiFile = f;
                    filesFound += 2;
                    if (lutFile != null) {
                        break;
                    }
                }
            }
        }
        List<ErrorDefinition> err = new ArrayList<>();
        String path = loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        String lutPath = path.concat(DEFAULT_EXTENSION);
        String guiPath = path.concat(DEFAULT_EXTENSION_GUI);
        // A count of 0 reports both patterns as missing, 1 reports the GUI file and 2 reports the
        // LUT file, each with error code -817; 3 reports nothing.
        switch (filesFound) {
            case 0:
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-817);

                String s = ": *" + DEFAULT_EXTENSION + " and : *" + DEFAULT_EXTENSION_GUI;
                tErr.setInfo(path.concat(": *" + DEFAULT_EXTENSION + " and : *" + DEFAULT_EXTENSION_GUI));
                err.add(tErr);
                break;
            case 1:
                ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-817);
                guiErr.setInfo(guiPath);
                err.add(guiErr);
                break;
            case 2:
                ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-817);
                lutErr.setInfo(lutPath);
                err.add(lutErr);
                break;
            default:
                break;
        }

        // Each file that was found is loaded on its own, and a failure adds a -818 error with its
        // path instead of aborting the other load; e.g. a count of 2 skips the LUT and still loads
        // the GUI settings.
        if (filesFound == 1 || filesFound == 3) {
            try {
                loadLutFile(lutFile, true);
            } catch (Exception e) {
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-818);
                tErr.setInfo(lutPath);
                err.add(tErr);
            }
        }
        if (filesFound == 2 || filesFound == 3) {
            try {
                loadGuiSettingsFile(guiFile, true);
            } catch (Exception ex) {
                ErrorDefinition tErr = ErrorEnum.getErrDefForErrorCode(-818);
                tErr.setInfo(guiPath);
                err.add(tErr);
            }
        }
        return err;
    }

    @Override
    public List<ErrorDefinition> save(String fileName) {

        List<ErrorDefinition> err = new ArrayList<>();
        // ".lens" is appended if missing, e.g. "rigs/a" becomes "rigs/a.lens", and the GUI file
        // becomes "rigs/a.lensgui".
        File file = new File(fileName);
        String path = file.getAbsolutePath();

        if ( !path.toLowerCase().endsWith(DEFAULT_EXTENSION)) {
            path += DEFAULT_EXTENSION;
        }

        // An IOException on the LUT file is error -819, and any other exception is -1000; either
        // way the GUI file is still written.
        try {
            loadLutFile(new File(path), false);
        } catch (IOException ex) {
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-819);
            lutErr.setInfo(path);
            err.add(lutErr);
        } catch (Exception e) {
            ErrorDefinition lutErr = ErrorEnum.getErrDefForErrorCode(-1000);
            lutErr.setInfo(path);
            err.add(lutErr);
        }

        if (path.toLowerCase().endsWith(DEFAULT_EXTENSION)) {
            path = path.substring(0, path.length() - DEFAULT_EXTENSION.length()) + DEFAULT_EXTENSION_GUI;
        }
        // For the GUI file only IOException is reported; any other Throwable is swallowed.
        try {
            loadGuiSettingsFile(new File(path), false);
        } catch (IOException ex) {
            ErrorDefinition guiErr = ErrorEnum.getErrDefForErrorCode(-819);
            guiErr.setInfo(path);
            err.add(guiErr);
        } catch (Throwable e) {
        }

        return err;
    }

    @Override
    public void setChooserDir(File dir) {
        // Directs the shared chooser used by every file button.
        jfc.setCurrentDirectory(dir);
    }

    @Override
    public void quit() {
        // Passed on to the three editors; this panel holds nothing else that needs shutting down.
        focusLensCalibPanel.quit();
        irisLensCalibPanel.quit();
        zoomLensCalibPanel.quit();
    }

    @Override
    public void applyConfiguration(Map<String, String> defaults) {
        // The tab defaults to 0 when missing, while each done flag keeps its current value when
        // its key is missing or cannot be parsed.
        customLensTabbedPane.setSelectedIndex(MapUtils.failSafeLoadInteger(defaults, ATTR_CURRENT_TAB, 0));
        fDone = MapUtils.failSafeLoadBoolean(defaults, ATTR_FOCUS_DONE, fDone);
        iDone = MapUtils.failSafeLoadBoolean(defaults, ATTR_IRIS_DONE, iDone);
        zDone = MapUtils.failSafeLoadBoolean(defaults, ATTR_ZOOM_DONE, zDone);
        lnDone = MapUtils.failSafeLoadBoolean(defaults, ATTR_LENSSELECTION_DONE, lnDone);

    }

    @Override
    public void getConfiguration(Map<String, String> defaults) {
        // Writes the same five keys that applyConfiguration reads back.
        defaults.put(ATTR_CURRENT_TAB, String.valueOf(customLensTabbedPane.getSelectedIndex()));
        defaults.put(ATTR_FOCUS_DONE, String.valueOf(fDone));
        defaults.put(ATTR_IRIS_DONE, String.valueOf(iDone));
        defaults.put(ATTR_ZOOM_DONE, String.valueOf(zDone));
        defaults.put(ATTR_LENSSELECTION_DONE, String.valueOf(lnDone));

    }

    @Override
    public String getSectionName() {
        return "[general]";
    }

    /**
     * Pushes the visible tab's editor position to the rig and marks its axis active; isShowing is
     * true only for the selected tab, so normally one axis is driven.
     */
    private void restoreControls() {
        if (tsxInfo != null) {
            boolean wasDisabled = updateDisabled;
            updateDisabled = true;
            if (focusTabPanel.isShowing()) {
                setLensValues(focusLensCalibPanel);
                activatePanelAxis(focusLensCalibPanel);
            }
            if (irisTabPanel.isShowing()) {
                setLensValues(irisLensCalibPanel);
                activatePanelAxis(irisLensCalibPanel);
            }
            if (zoomTabPanel.isShowing()) {
                setLensValues(zoomLensCalibPanel);
                activatePanelAxis(zoomLensCalibPanel);
            }

            updateDisabled = wasDisabled;
        }
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        // Ignored while a push is in progress or while the panel is hidden, so hidden tabs never
        // move their editors.
        if (updateDisabled || !isVisible()) {
            return;
        }
        // Only the metric and motor controls are handled; for them the visible tab's editor is
        // refreshed from the rig and its axis is re-activated.
        if (arg0 instanceof TsxMetricControl || arg0 instanceof TsxMotorControl) {
            if (focusTabPanel.isShowing()) {
                updateLensValues(focusLensCalibPanel);
                activatePanelAxis(focusLensCalibPanel);
            }
            if (irisTabPanel.isShowing()) {
                updateLensValues(irisLensCalibPanel);
                activatePanelAxis(irisLensCalibPanel);
            }
            if (zoomTabPanel.isShowing()) {
                updateLensValues(zoomLensCalibPanel);
                activatePanelAxis(zoomLensCalibPanel);
            }
        }
    }

    private void updateAll() {
        if (tsxInfo != null) {
            // The metric control is passed only to satisfy the instanceof test in update; the mode
            // decides which control getLensValue actually reads.
            update(tsxInfo.getTsxMetric(), null);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout: the motor tabs fill row 0, the lens info and meta-mode options take row 1, and
        // the button row is row 2. The editors themselves are added afterwards by initLutEditors
        // into the three BorderLayout holders.
        lensSelPopup = new JPopupMenu();
        lensSelGroup = new ButtonGroup();
        jPanelMotors = new JPanel();
        customLensTabbedPane = new JTabbedPane();
        focusTabPanel = new JPanel();
        focusCustomLensShootPanel = new CustomLensShootPanel();
        focusLensLutEditorPanel = new JPanel();
        irisTabPanel = new JPanel();
        irisCustomLensShootPanel = new CustomLensShootPanel();
        irisLensLutEditorPanel = new JPanel();
        zoomTabPanel = new JPanel();
        zoomCustomLensShootPanel = new CustomLensShootPanel();
        zoomLensLutEditorPanel = new JPanel();
        buttonPanel = new JPanel();
        fillPanel = new JPanel();
        clearAllNodesBtn = new JButton();
        jPanelButtons = new JPanel();
        spacer1 = new JLabel();
        lensSelComboBox = new JComboBox<>();
        spacer2 = new JLabel();
        llPanel = new JPanel();
        lutLoadBtn = new JButton();
        lensSelBtn = new JButton();
        lutLoadFileBtn = new JButton();
        jLabel1 = new JLabel();
        lutStoreBtn = new JButton();
        lutStoreFileBtn = new JButton();
        jLabel2 = new JLabel();
        lutStoreHexBtn = new JButton();
        lutStoreIncBtn = new JButton();
        optionsPanel = new JPanel();
        lensRangePanel = new JPanel();
        changeLensRangesBtn = new JButton();
        lensRangeInfoPanel = new JPanel();
        focusRangeInfoLabel = new JLabel();
        irisRangeInfoLabel = new JLabel();
        zoomRangeInfoLabel = new JLabel();
        checkBtn = new JButton();
        rangesLabel = new JLabel();
        lensShortNameLabel = new JLabel();
        lensShortNameTextLabel = new JLabel();
        lutOptionsPanel = new JPanel();
        metaModeCombo = new JComboBox<>();
        lutModeLabel = new JLabel();

        setLayout(new GridBagLayout());

        jPanelMotors.setBorder(BorderFactory.createTitledBorder("Motors"));
        jPanelMotors.setMinimumSize(new Dimension(266, 140));
        jPanelMotors.setPreferredSize(new Dimension(266, 140));
        jPanelMotors.setLayout(new GridBagLayout());

        customLensTabbedPane.setName("Focus"); // NOI18N

        focusTabPanel.setLayout(new GridBagLayout());

        focusCustomLensShootPanel.setBorderName("Camera System Settings");
        focusCustomLensShootPanel.setShowFocus(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        focusTabPanel.add(focusCustomLensShootPanel, gridBagConstraints);

        focusLensLutEditorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        focusTabPanel.add(focusLensLutEditorPanel, gridBagConstraints);

        customLensTabbedPane.addTab("Focus", focusTabPanel);

        irisTabPanel.setLayout(new GridBagLayout());

        irisCustomLensShootPanel.setBorderName("Camera System Settings");
        irisCustomLensShootPanel.setShowIris(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        irisTabPanel.add(irisCustomLensShootPanel, gridBagConstraints);

        irisLensLutEditorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        irisTabPanel.add(irisLensLutEditorPanel, gridBagConstraints);

        customLensTabbedPane.addTab("Iris", irisTabPanel);

        zoomTabPanel.setLayout(new GridBagLayout());

        zoomCustomLensShootPanel.setBorderName("Camera System Settings");
        zoomCustomLensShootPanel.setShowZoom(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        zoomTabPanel.add(zoomCustomLensShootPanel, gridBagConstraints);

        zoomLensLutEditorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        zoomTabPanel.add(zoomLensLutEditorPanel, gridBagConstraints);

        customLensTabbedPane.addTab("Zoom", zoomTabPanel);
        zoomTabPanel.getAccessibleContext().setAccessibleName("Focus");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelMotors.add(customLensTabbedPane, gridBagConstraints);
        customLensTabbedPane.getAccessibleContext().setAccessibleName("CustomLens"); // NOI18N

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelMotors, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(fillPanel, gridBagConstraints);

        clearAllNodesBtn.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Clear...");
        clearAllNodesBtn.setMargin(new Insets(1, 5, 1, 5));
        clearAllNodesBtn.setMaximumSize(new Dimension(31, 22));
        clearAllNodesBtn.setMinimumSize(new Dimension(31, 22));
        clearAllNodesBtn.setName("clearAllButton"); // NOI18N
        clearAllNodesBtn.setPreferredSize(new Dimension(31, 22));
        clearAllNodesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearAllNodesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 1, 0, 0);
        buttonPanel.add(clearAllNodesBtn, gridBagConstraints);

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));

        spacer1.setText("   ");
        jPanelButtons.add(spacer1);

        lensSelComboBox.setMaximumRowCount(16);
        // These placeholder items are removed by initLensSelComboBox before the panel is used.
        lensSelComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        // Every selection change, including programmatic ones, reaches
        // lensSelComboBoxActionPerformed, which is why the rebuild methods restore lnDone
        // afterwards.
        lensSelComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lensSelComboBoxActionPerformed(evt);
            }
        });
        jPanelButtons.add(lensSelComboBox);

        spacer2.setText("    ");
        jPanelButtons.add(spacer2);

        llPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        lutLoadBtn.setToolTipText("Loads the LUTs for the selected lens from the rig");
        lutLoadBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadBtnActionPerformed(evt);
            }
        });
        llPanel.add(lutLoadBtn);

        lensSelBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/popuparrow.png"))); // NOI18N
        lensSelBtn.setFocusPainted(false);
        lensSelBtn.setMargin(new Insets(2, 0, 2, 0));
        lensSelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lensSelBtnActionPerformed(evt);
            }
        });
        llPanel.add(lensSelBtn);

        jPanelButtons.add(llPanel);

        lutLoadFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
        lutLoadFileBtn.setToolTipText("Load all lens curves and information from file...");
        lutLoadFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadFileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        jLabel1.setText("  ");
        jPanelButtons.add(jLabel1);

        lutStoreBtn.setIcon(TsxGUIDefaults.RIG_SET_ICON);
        lutStoreBtn.setText("Store LUT to Rig");
        lutStoreBtn.setToolTipText("Focus, Iris and Zoom curve are stored at once");
        lutStoreBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreBtn);

        lutStoreFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        lutStoreFileBtn.setToolTipText("Store all lens curves and information to file...");
        lutStoreFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreFileBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        jLabel2.setText("  ");
        jPanelButtons.add(jLabel2);

        lutStoreHexBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy-hex.png"))); // NOI18N
        lutStoreHexBtn.setToolTipText("Focus, Iris and Zoom curve are stored at once and to the same file.");
        lutStoreHexBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreHexBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreHexBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreHexBtn);

        lutStoreIncBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
        lutStoreIncBtn.setToolTipText("Focus, Iris and Zoom curve are stored at once and to the same file.");
        lutStoreIncBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreIncBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lutStoreIncBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreIncBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        buttonPanel.add(jPanelButtons, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(buttonPanel, gridBagConstraints);

        optionsPanel.setLayout(new GridBagLayout());

        lensRangePanel.setBorder(BorderFactory.createTitledBorder("Lens Info"));
        lensRangePanel.setLayout(new GridBagLayout());

        changeLensRangesBtn.setFont(changeLensRangesBtn.getFont().deriveFont(changeLensRangesBtn.getFont().getSize() - 1f));
        changeLensRangesBtn.setText("Change");
        changeLensRangesBtn.setToolTipText("Change the range of the lens");
        changeLensRangesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                changeLensRangesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        lensRangePanel.add(changeLensRangesBtn, gridBagConstraints);

        lensRangeInfoPanel.setLayout(new GridLayout(1, 3, 4, 0));

        focusRangeInfoLabel.setFont(focusRangeInfoLabel.getFont().deriveFont(focusRangeInfoLabel.getFont().getSize() - 1f));
        focusRangeInfoLabel.setForeground(new Color(123, 123, 123));
        focusRangeInfoLabel.setText("Focus: [;]");
        lensRangeInfoPanel.add(focusRangeInfoLabel);

        irisRangeInfoLabel.setFont(irisRangeInfoLabel.getFont().deriveFont(irisRangeInfoLabel.getFont().getSize() - 1f));
        irisRangeInfoLabel.setForeground(new Color(123, 123, 123));
        irisRangeInfoLabel.setText("Iris: [;]");
        lensRangeInfoPanel.add(irisRangeInfoLabel);

        zoomRangeInfoLabel.setFont(zoomRangeInfoLabel.getFont().deriveFont(zoomRangeInfoLabel.getFont().getSize() - 1f));
        zoomRangeInfoLabel.setForeground(new Color(123, 123, 123));
        zoomRangeInfoLabel.setText("Zoom: [;]");
        lensRangeInfoPanel.add(zoomRangeInfoLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        lensRangePanel.add(lensRangeInfoPanel, gridBagConstraints);

        checkBtn.setFont(checkBtn.getFont().deriveFont(checkBtn.getFont().getSize() - 1f));
        checkBtn.setText("Check");
        checkBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        lensRangePanel.add(checkBtn, gridBagConstraints);

        rangesLabel.setFont(rangesLabel.getFont().deriveFont(rangesLabel.getFont().getSize() - 1f));
        rangesLabel.setForeground(new Color(80, 118, 199));
        rangesLabel.setText("Ranges:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        lensRangePanel.add(rangesLabel, gridBagConstraints);

        lensShortNameLabel.setFont(lensShortNameLabel.getFont().deriveFont(lensShortNameLabel.getFont().getSize() - 1f));
        lensShortNameLabel.setForeground(new Color(80, 118, 199));
        lensShortNameLabel.setText("Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        lensRangePanel.add(lensShortNameLabel, gridBagConstraints);

        lensShortNameTextLabel.setFont(lensShortNameTextLabel.getFont().deriveFont(lensShortNameTextLabel.getFont().getSize() - 1f));
        lensShortNameTextLabel.setForeground(new Color(123, 123, 123));
        lensShortNameTextLabel.setText("<none>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        lensRangePanel.add(lensShortNameTextLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        optionsPanel.add(lensRangePanel, gridBagConstraints);

        lutOptionsPanel.setBorder(BorderFactory.createTitledBorder("Lut Options"));
        lutOptionsPanel.setLayout(new GridBagLayout());

        // The model holds every MetaModeEnum value, so the combo is never empty once built and
        // getMetaMode's MATCHED fallback is only a guard.
        metaModeCombo.setModel(new DefaultComboBoxModel<>(Spc7000LensInfo.MetaModeEnum.values()));
        metaModeCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                metaModeComboActionPerformed(evt);
            }
        });
        lutOptionsPanel.add(metaModeCombo, new GridBagConstraints());

        lutModeLabel.setText("Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        lutOptionsPanel.add(lutModeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        optionsPanel.add(lutOptionsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(optionsPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Restores the controls of the visible tab and refreshes them from the
     * rig when a component is shown.
     */
    private ComponentListener onShown = new ComponentAdapter() {
        // Order matters: restoreControls first sends the editor position to the rig, and updateAll
        // then reads the rig's value back into the editor.
        @Override
        public void componentShown(ComponentEvent e) {
            restoreControls();
            updateAll();
        }
    };

    /**
     * Without a rig link nothing happens; an unknown model prints a message and returns without
     * running the worker.
     */
    private void lutLoadBtnActionPerformed(ActionEvent evt) {
        if (tsxInfo == null) {
            return;
        }
        SpcLoadSwingWorker load = tsxInfo.createSpcLoadSwingWorker();
        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                createSpc5000DownloadSteps(load);
                break;
            case SPC_7000:
                createSpc7000DownloadSteps(load);
                break;
            default:
                System.err.println("Unknown SPC Model: " + tsxInfo.getSpcModel());
                return;
        }
        // loadListener greys out the rig buttons for as long as the worker runs.
        load.addPropertyChangeListener(loadListener);
        load.execute();
    }

    private void lutLoadFileBtnActionPerformed(ActionEvent evt) {
        // A selection that does not exist on disk is silently ignored; an IOException is logged,
        // and any other exception is printed to standard error.
        String path = "";
        try {
            jfc.setFileFilter(lensFilter);
            jfc.setSelectedFile(null);
            if (JFileChooser.APPROVE_OPTION == jfc.showOpenDialog(this)) {
                File sel = jfc.getSelectedFile();
                if (sel != null && sel.exists()) {
                    loadLutFile(sel, true);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CustomLensPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (java.lang.Exception e) {
            System.err.println("An unknown Exception occured while trying to apply data from file: " + path);
        }
    }

    private void lutStoreBtnActionPerformed(ActionEvent evt) {
        // Validation runs on the event thread because it may open dialogs; with forced lens
        // selection, the user must have chosen a lens in the dialog or the combo.
        if (tsxInfo == null) {
            return;
        }
        if ( !checkToSaveLut(true)) {
            return;
        }
        // The upload steps are built off the event thread, so chain refreshes done while building
        // them do not block the UI.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "LensMetadataUploadThread");
        thread.start();
    }

    private void lutStoreFileBtnActionPerformed(ActionEvent evt) {
        String path = "";
        try {
            // Storing to file does not force an explicit lens choice, unlike storing to the rig.
            if ( !checkToSaveLut(false)) {
                return;
            }
            jfc.setFileFilter(lensFilter);
            jfc.setSelectedFile(null);
            if (JFileChooser.APPROVE_OPTION == jfc.showSaveDialog(this)) {
                File sel = jfc.getSelectedFile();
                if (sel == null) {
                    return;
                }
                path = sel.getAbsolutePath();
                // ".lens" is appended when missing, and only a file that already exists triggers
                // the overwrite question.
                if ( !path.toLowerCase().endsWith(DEFAULT_EXTENSION)) {
                    path += DEFAULT_EXTENSION;
                    sel = new File(path);
                }
                if ( !sel.exists() || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                        this, "File already exists. Overwrite?",
                        "File Exists", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE)) {
                    loadLutFile(sel, false);
                }
            }
        } catch (java.lang.Exception e) {
            System.err.println("An unknown Exception occured while trying to write to file: " + path);
            JOptionPane.showMessageDialog(this, "The file could not be written: " + path,
                    "Save Failed", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void changeLensRangesBtnActionPerformed(ActionEvent evt) {
        showRangeDialog(false);
    }

    private void lensSelBtnActionPerformed(ActionEvent evt) {
        // Opens the lens popup just below the arrow button.
        lensSelPopup.show(lensSelBtn, 0, lensSelBtn.getHeight());
    }

    private void lutStoreHexBtnActionPerformed(ActionEvent evt) {
        try {
            // Only the curves are validated here; the lens info is not required for hex export.
            if ( !checkForValidCurves()) {
                return;
            }

            //store the curve of each view in an hex file.
            jfc.setFileFilter(hexFilter);
            jfc.setSelectedFile(null);
            if (JFileChooser.APPROVE_OPTION != jfc.showSaveDialog(this)) {
                return;
            }
            File sel = jfc.getSelectedFile();
            if (sel == null) {
                return;
            }
            String path = sel.getAbsolutePath();
            if ( !path.toLowerCase().endsWith(HEX_EXTENSION)) {
                path += HEX_EXTENSION;
            }
            // The chooser's file is replaced by one carrying the .hex extension before the
            // existence check.
            sel = new File(path);
            if (sel.exists() && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                    this, "File already exists. Overwrite?",
                    "File Exists", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)) {
                return;
            }

            // Select the position

            String[] lenses = {"Lens1", "Lens2", "Lens3", "Lens4", "Lens5", "Lens6", "Lens7", "Lens8", "Lens9", "Lens10", "Lens11"};
            // The option index chosen, from 0 for "Lens1" to 10, picks the slot; closing the
            // dialog without choosing aborts.
            int selectedlens = JOptionPane.showOptionDialog(this, "Select a lens", "Lens Selection", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, lenses, lenses[0]);

            if (JOptionPane.CLOSED_OPTION == selectedlens) {
                return;
            }

            // Get the Luts
            int[] focus = focusLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);
            // Each curve is sampled to 256 entries, the SPC_5000 size.
            int[] iris = irisLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);
            int[] zoom = zoomLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);

            //alloc blobdata object for curve data
            int amount = 1536;
            // One slot holds three curves of 256 two-byte entries, 1536 bytes in all; e.g. option
            // index 2 starts at 13824 + 2 * 1536 = 16896.
            int offset = 13824 + selectedlens * amount;
            BlobData calib = new BlobData(amount, offset);

            //apply curves to blobdata
            for (int i = 0; i < LUT_ENTRIES_SPC_5000; i++) {
                // Each entry is stored high byte first: focus occupies bytes 0..511, iris
                // 512..1023 and zoom 1024..1535; bits above 16 are dropped by the byte casts.
                calib.setByte(0 + 2 * i, (byte) (focus[i] >> 8));
                calib.setByte(0 + 2 * i + 1, (byte) (focus[i]));
                calib.setByte(512 + 2 * i, (byte) (iris[i] >> 8));
                calib.setByte(512 + 2 * i + 1, (byte) (iris[i]));
                calib.setByte(1024 + 2 * i, (byte) (zoom[i] >> 8));
                calib.setByte(1024 + 2 * i + 1, (byte) (zoom[i]));
            }

            //save curve to intelhex format
            IntelHexFile ihx = new IntelHexFile(path);
            // The blob carries its own offset, so the hex file addresses only the chosen slot.
            ihx.save(calib);
        } catch (IOException ex) {
            Logger.getLogger(CustomLensPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For every odd index from 1 to 253 the entry is compared with the integer mean of its
     * neighbours, e.g. 100, 130, 140 gives mean 120 and error 10. The largest error, its index and
     * its value are printed to standard error. The array needs at least 255 entries.
     */
    private void getMaxErr(int[] fulllut) {

        //test (find largest error)
        int maxerr = 0;
        int maxpos = 0;
        int maxlut = 0;
        for (int i = 1; i < 255; i += 2) {
            int lut = fulllut[i];
            int interpolated = (fulllut[i - 1] + fulllut[i + 1]) / 2;
            int err = Math.abs(interpolated - lut);
            if (err > maxerr) {
                maxerr = err;
                maxpos = i;
                maxlut = lut;
            }
        }
        System.err.println("maxerr: " + maxerr + "@" + maxpos + "/" + maxlut);
    }

    private void lutStoreIncBtnActionPerformed(ActionEvent evt) {
        try {
            // Like the hex export, only curve validity is checked before writing.
            if ( !checkForValidCurves()) {
                return;
            }

            //store the curve of each view in an include file.
            jfc.setFileFilter(incFilter);
            jfc.setSelectedFile(null);
            if (JFileChooser.APPROVE_OPTION != jfc.showSaveDialog(this)) {
                return;
            }
            File sel = jfc.getSelectedFile();
            if (sel == null) {
                return;
            }
            String path = sel.getAbsolutePath();
            if ( !path.toLowerCase().endsWith(INC_EXTENSION)) {
                path += INC_EXTENSION;
            }
            sel = new File(path);
            if (sel.exists() && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                    this, "File already exists. Overwrite?",
                    "File Exists", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)) {
                return;
            }

            // Select the position
            String[] lenses = {"Lens0", "Lens1", "Lens2", "Lens3", "Lens4", "Lens5", "Lens6", "Lens7", "Lens8", "Lens9", "Lens10", "Lens11", "Lens12", "Lens13", "Lens14", "Lens15", "All"};
            // There are 17 choices: indices 0..15 are single lenses and the last one, "All",
            // expands to lenses 0..15.
            int selectedlens = JOptionPane.showOptionDialog(this, "Select a lens", "Lens Selection", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, lenses, lenses[0]);

            if (JOptionPane.CLOSED_OPTION == selectedlens) {
                return;
            }
            int firstlens;
            int lastlens;
            // For "All", lastlens is length - 2, i.e. 15, which is the last single-lens index.
            if (selectedlens == lenses.length - 1) {
                firstlens = 0;
                lastlens = lenses.length - 2;
            } else {
                firstlens = selectedlens;
                lastlens = selectedlens;
            }
            Spc7000Include inc = new Spc7000Include();

            for (selectedlens = firstlens; selectedlens <= lastlens; selectedlens++) {
                // Get the Luts
                int[] focus = focusLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
                // Curves are sampled to 128 entries, the SPC_7000 size, and the same curves and
                // lens info are written for every lens in the range.
                int[] iris = irisLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
                int[] zoom = zoomLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
                int[] anc = Utils.convertBigEndianToIntArray(lensInfo.getConfiguration());

                // Each lens takes 4 arrays of 128 two-byte entries, so lens n starts at n * 1024
                // and its arrays follow at 256-byte steps; e.g. lens 3 gives 0x0C00, 0x0D00,
                // 0x0E00 and 0x0F00.
                int offset = selectedlens * 4 * 2 * 128;
                inc.addUint16Array("MLUT_MEM_F_" + selectedlens, "(MLUT_BASE+" + String.format("0x%04X", offset) + ")", focus);
                offset += 256;
                inc.addUint16Array("MLUT_MEM_I_" + selectedlens, "(MLUT_BASE+" + String.format("0x%04X", offset) + ")", iris);
                offset += 256;
                inc.addUint16Array("MLUT_MEM_Z_" + selectedlens, "(MLUT_BASE+" + String.format("0x%04X", offset) + ")", zoom);
                offset += 256;
                inc.addUint16Array("MLUT_MEM_ANC_" + selectedlens, "(MLUT_BASE+" + String.format("0x%04X", offset) + ")", anc);
                // The file is written after each lens, each time with all arrays added so far, so
                // the last write holds the whole range.
                inc.save(path);
            }
        } catch (IOException ex) {
            Logger.getLogger(CustomLensPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void checkBtnActionPerformed(ActionEvent evt) {
        showLensInfoCheck();
    }

    private void clearAllNodesBtnActionPerformed(ActionEvent evt) {
        showClearDialog();
    }

    private void lensSelComboBoxActionPerformed(ActionEvent evt) {
        // Any selection, by the user or by code, marks the lens choice as made and sets the lens
        // index directly.
        int sel = lensSelComboBox.getSelectedIndex();
        if (sel > -1) {
            lnDone = true;
            lens = sel;
        }
    }

    private void metaModeComboActionPerformed(ActionEvent evt) {
        // Switching the meta mode changes which control the editors read from, so the visible
        // editor is refreshed.
        applyMetaMode();
    }

    private void enableButtons() {
        // Only the two rig buttons are toggled, because the file buttons do not touch the worker.
        lutLoadBtn.setEnabled(true);
        lutStoreBtn.setEnabled(true);
    }

    private void disableButtons() {
        lutLoadBtn.setEnabled(false);
        lutStoreBtn.setEnabled(false);
    }

    /**
     * Applies the selected meta mode.
     */
    private void applyMetaMode() {
        // Re-reads the rig through update so that the editors follow the control of the newly
        // selected mode.
        updateAll();
    }

    /**
     * This listener is to re-enable the panel and buttons after upload and
     * download of the LUT has finished.
     */
    private PropertyChangeListener loadListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // SwingWorker raises "state" changes; STARTED greys the rig buttons and DONE
            // re-enables them, also when a step failed.
            if ("state".equalsIgnoreCase(evt.getPropertyName())) {
                if (SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
                    disableButtons();
                } else if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
                    enableButtons();
                }
            }
        }
    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel buttonPanel;
    private JButton changeLensRangesBtn;
    private JButton checkBtn;
    private JButton clearAllNodesBtn;
    private JTabbedPane customLensTabbedPane;
    private JPanel fillPanel;
    private CustomLensShootPanel focusCustomLensShootPanel;
    private JPanel focusLensLutEditorPanel;
    private JLabel focusRangeInfoLabel;
    private JPanel focusTabPanel;
    private CustomLensShootPanel irisCustomLensShootPanel;
    private JPanel irisLensLutEditorPanel;
    private JLabel irisRangeInfoLabel;
    private JPanel irisTabPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanelButtons;
    private JPanel jPanelMotors;
    private JPanel lensRangeInfoPanel;
    private JPanel lensRangePanel;
    private JButton lensSelBtn;
    private JComboBox lensSelComboBox;
    private ButtonGroup lensSelGroup;
    private JPopupMenu lensSelPopup;
    private JLabel lensShortNameLabel;
    private JLabel lensShortNameTextLabel;
    private JPanel llPanel;
    private JButton lutLoadBtn;
    private JButton lutLoadFileBtn;
    private JLabel lutModeLabel;
    private JPanel lutOptionsPanel;
    private JButton lutStoreBtn;
    private JButton lutStoreFileBtn;
    private JButton lutStoreHexBtn;
    private JButton lutStoreIncBtn;
    private JComboBox metaModeCombo;
    private JPanel optionsPanel;
    private JLabel rangesLabel;
    private JLabel spacer1;
    private JLabel spacer2;
    private CustomLensShootPanel zoomCustomLensShootPanel;
    private JPanel zoomLensLutEditorPanel;
    private JLabel zoomRangeInfoLabel;
    private JPanel zoomTabPanel;
    // End of variables declaration//GEN-END:variables

    /**
     * Rig Operations
     */
    /*
     * Upload
     */
    private void upload() {
        // Called on the upload thread; the worker is built and its steps added here, and execute
        // then runs them in the background.
        SpcLoadSwingWorker load = tsxInfo.createSpcLoadSwingWorker();
        switch (tsxInfo.getSpcModel()) {
            case SPC_5000:
                createSpc5000UploadSteps(load);
                break;
            case SPC_7000:
                createSpc7000UploadSteps(load);
                break;
            default:
                System.err.println("Unknown SPC Model: " + tsxInfo.getSpcModel());
                return;
        }
        load.addPropertyChangeListener(loadListener);
        load.execute();
    }

    private void createSpc5000UploadSteps(SpcLoadSwingWorker worker) {
        // The SPC_5000 pages are fixed and do not depend on the lens field: focus is 0x39, with
        // iris and zoom on the next two pages.
        int focusPage = 0x39;
        int irisPage = focusPage + 1;
        int zoomPage = focusPage + 2;
        int[] focusCurve = focusLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);
        int[] irisCurve = irisLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);
        int[] zoomCurve = zoomLensCalibPanel.getCurve(LUT_ENTRIES_SPC_5000);

        // All three curves are uploaded before any is verified, and verification compares each
        // page against the same arrays.
        worker.addUploadStep("Uploading Focus LUT...", focusPage, focusCurve, FlashTypeEnum.FLASH);
        worker.addUploadStep("Uploading Iris LUT...", irisPage, irisCurve, FlashTypeEnum.FLASH);
        worker.addUploadStep("Uploading Zoom LUT...", zoomPage, zoomCurve, FlashTypeEnum.FLASH);

        worker.addVerifyStep("Verifying Focus LUT...", focusPage, focusCurve, FlashTypeEnum.FLASH);
        worker.addVerifyStep("Verifying Iris LUT...", irisPage, irisCurve, FlashTypeEnum.FLASH);
        worker.addVerifyStep("Verifying Zoom LUT...", zoomPage, zoomCurve, FlashTypeEnum.FLASH);

        // This step runs only when the worker reaches it, after the uploads and verifications, and
        // sets the config's LENS value to 11.0.
        worker.add(new AbstractSpcLoadStep("Selecting Lens...") {

            @Override
            public void perform() throws Exception {
                // fasten onto lens 10 / lens code 11
                tsxInfo.getTsxConfig().setValue(Spc5000Config.LENS, 11.0);
            }
        });

        // The configuration bytes are taken now, while the steps are built, not when the
        // lens-select step runs.
        byte[] config = tsxInfo.getTsxConfig().getConfiguration();
        worker.addUploadStep("Applying Configuration...", 0, config, FlashTypeEnum.CONFIG);
    }

    private void createSpc7000UploadSteps(SpcLoadSwingWorker upload) {

        // Each lens owns two consecutive pages after METADATA_FI_00, e.g. lens 2 uses base + 4 for
        // focus/iris and base + 5 for zoom/ancillary.
        int fiPage = LutEnum.METADATA_FI_00.getPage() + 2 * lens;
        int zaPage = fiPage + 1;

        int[] focusCurve = focusLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
        int[] irisCurve = irisLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
        int[] zoomCurve = zoomLensCalibPanel.getCurve(LUT_ENTRIES_SPC_7000);
        // The version field is refreshed before the record is serialised, so the ancillary half
        // carries the current version.
        lensInfo.setValue(Spc7000LensInfo.Fields.VERSION, lensInfo.getVersion());
        lensInfo.printConfig();
        // Only the first 128 values of the converted configuration fit into the ancillary half of
        // the page.
        int[] ancillary = Utils.convertBigEndianToIntArray(lensInfo.getConfiguration());
        int[] focusIris = new int[256];
        int[] zoomAnc = new int[256];

        // each page holds two curves of 128 entries
        for (int k = 0; k < 128; k++) {
            // Each 256-entry page holds two curves back to back: focus then iris, and zoom then
            // ancillary.
            focusIris[k] = focusCurve[k];
            focusIris[k + 128] = irisCurve[k];
            zoomAnc[k] = zoomCurve[k];
            zoomAnc[k + 128] = ancillary[k];
        }
        // The "lutToAllSpcs" setting in "[rigcontrol]" sends the pages to every device of kind 2
        // in the chain instead of only the directly connected SPC.
        boolean toAll = MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"), "lutToAllSpcs", false);
        List<DaisyDeviceDescriptor> devs = null;
        boolean error = false;
        if (toAll) {
            try {
                // The chain is refreshed first so that the device list is current; a failure shows
                // a message and adds no upload steps.
                tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
                devs = DaisyCopyUtils.getDevicesByKind(2, tsxInfo.getSpc7kChain().getDevices());
            } catch (Exception ex) {
                error = true;
            } finally {
                if (error) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Error while updating chain parameters. Please check or retry.");
                    return;
                }
            }

            if (devs == null) {
                return;
            }

            for (DaisyDeviceDescriptor ddd : devs) {
                int globalPart = ddd.getGlobalDaisyAddressPart();
                // Each device is addressed by its global part with sub-address 1, and is labelled
                // as SPC number global part minus 1 in the progress text.
                DaisyAddress daisyAddr = new DaisyAddress(globalPart, 1);
                upload.add7000ChainUploadLutSteps("Uploading Focus/Iris LUT to SPC number " + String.valueOf(globalPart - 1) + " ...", daisyAddr, fiPage, focusIris, false);
                upload.add7000ChainUploadLutSteps("Uploading Zoom/Anc LUT to SPC number " + String.valueOf(globalPart - 1) + " ...", daisyAddr, zaPage, zoomAnc, false);
            }
        } else {
            // The direct path uploads both pages and then verifies both; the chain path adds no
            // separate verify steps.
            upload.addUploadStep("Uploading Focus/Iris LUT...", fiPage, focusIris, FlashTypeEnum.FLASH);
            upload.addUploadStep("Uploading Zoom/Anc LUT...", zaPage, zoomAnc, FlashTypeEnum.FLASH);

            upload.addVerifyStep("Verifying Focus/Iris LUT...", fiPage, focusIris, FlashTypeEnum.FLASH);
            upload.addVerifyStep("Verifying Zoom/Anc LUT...", zaPage, zoomAnc, FlashTypeEnum.FLASH);
        }
        upload.add(new AbstractSpcLoadStep("Applying Lens...") {

            @Override
            public void perform() throws Exception {
                // fasten onto lens num / lens code
                tsxInfo.getSpc7kChain().getProcParams().setValue(Spc7000Config.LENSINDEX, lens);
                tsxInfo.getSpc7kChain().uploadProcParams(false, true);
                tsxInfo.getSpc7kChain().updateLensNames();
                tsxInfo.getSpc7kChain().updateLensInfo();
            }
        });
    }

    /*
     * Download
     */
    private void createSpc5000DownloadSteps(SpcLoadSwingWorker worker) {
        // Download pages step by three per lens from 0x1b, e.g. lens 10 gives 0x1b + 30 = 0x39,
        // the fixed page the SPC_5000 upload writes focus to.
        byte focusPage = (byte) (0x1b + 3 * lens);
        byte irisPage = (byte) (focusPage + 1);
        byte zoomPage = (byte) (focusPage + 2);
        // The arrays are final so the later step can read what the download steps filled in.
        final int[] focusCurve = new int[LUT_ENTRIES_SPC_5000];
        final int[] irisCurve = new int[LUT_ENTRIES_SPC_5000];
        final int[] zoomCurve = new int[LUT_ENTRIES_SPC_5000];

        worker.addDownloadStep("Downloading Focus LUT ...", focusPage, focusCurve, FlashTypeEnum.FLASH);
        worker.addDownloadStep("Downloading Iris LUT ...", irisPage, irisCurve, FlashTypeEnum.FLASH);
        worker.addDownloadStep("Downloading Zoom LUT ...", zoomPage, zoomCurve, FlashTypeEnum.FLASH);
        worker.add(new AbstractSpcLoadStep("Applying Curves ...") {

            @Override
            public void perform() throws Exception {
                focusLensCalibPanel.setCurve(focusCurve);
                irisLensCalibPanel.setCurve(irisCurve);
                zoomLensCalibPanel.setCurve(zoomCurve);
                // Invalid downloaded curves are still applied; the check only informs the user
                // through a dialog.
                checkForValidCurves();
            }
        });
    }

    private void createSpc7000DownloadSteps(SpcLoadSwingWorker worker) {

        // Same page pair as the SPC_7000 upload for the current lens.
        byte fiPage = (byte) (LutEnum.METADATA_FI_00.getPage() + 2 * lens);
        byte zaPage = (byte) (fiPage + 1);

        final int[] focusIris = new int[256];
        final int[] zoomAnc = new int[256];
        final int[] focusCurve = new int[128];
        final int[] irisCurve = new int[128];
        final int[] zoomCurve = new int[128];
        final int[] ancillary = new int[128];
        // The version is set before the download; setConfiguration in the conversion step then
        // loads the downloaded record over it.
        lensInfo.setValue(Spc7000LensInfo.Fields.VERSION, lensInfo.getVersion());

        worker.addDownloadStep("Downloading Focus/Iris Page ...", fiPage, focusIris, FlashTypeEnum.FLASH);
        worker.addDownloadStep("Downloading Zoom/Ancillary Page ...", zaPage, zoomAnc, FlashTypeEnum.FLASH);
        worker.add(new AbstractSpcLoadStep("Converting Curves ...") {

            @Override
            public void perform() throws Exception {
                // Splits each 256-entry page back into its two 128-entry halves, the reverse of
                // the packing in createSpc7000UploadSteps.
                for (int idx = 0; idx < 128; idx++) {
                    focusCurve[idx] = focusIris[idx];
                    irisCurve[idx] = focusIris[idx + 128];
                    zoomCurve[idx] = zoomAnc[idx];
                    ancillary[idx] = zoomAnc[idx + 128];
                }

                // The ancillary words are turned back into big-endian bytes for lensInfo, and its
                // ranges are then applied as confirmed so the rails follow the rig's record.
                byte[] conv = Utils.convertToByteArrayBigEndian(ancillary);
                lensInfo.setConfiguration(conv);

                lensInfo.printConfig();
                applyLensInfoRanges(true);
                setLensInfoLabelsText();
            }
        });
        worker.add(new AbstractSpcLoadStep("Applying Curves ...") {

            @Override
            public void perform() throws Exception {
                // Curves are applied in a separate step, after the lens info, so the editors
                // already have the rail ranges from the downloaded record.
                focusLensCalibPanel.setCurve(focusCurve);
                irisLensCalibPanel.setCurve(irisCurve);
                zoomLensCalibPanel.setCurve(zoomCurve);
                checkForValidCurves();
            }
        });
    }

    @Override
    public void applyExpertMode() {
        // llPanel holds the "Load LUT from Rig" button and the popup arrow, so loading from the
        // rig is only offered in expert mode.
        boolean expert = GlobalSettings.isExpertMode("rigcontrol");
        llPanel.setVisible(expert);
    }
}
