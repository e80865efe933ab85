package tsx.gui.tabpanels;

import RenleVel.ErrorEnum;
import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.defs.LegacyLutEnum;
import com.j3d.comm.defs.LutEnum;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;
import com.j3d.generics.utils.AbstractFieldMap;
import com.j3d.generics.utils.HeightPitch;
import com.j3d.generics.utils.MapUtils;
import com.j3d.generics.utils.Utils;
import com.j3d.gui.components.RailControl;
import com.j3d.rig.RigDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import zennotra.tb2basics.Configurable;
import zennotra.tb2basics.ExpertModeCapable;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2basics.WindowStatusStorage;

import tsx.calibration.Spc7000Include;
import tsx.calibration.TsxData;
import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.control.TsxInfoCollection;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;
import tsx.gui.components.LutCurveConfig;
import tsx.gui.components.LutEditorGraph;
import tsx.gui.components.RailDefinition;
import tsx.gui.components.TristateCheckBox;
import tsx.gui.components.TristateState;
import tsx.gui.defaults.TsxGUIDefaults;
import tsx.gui.panels.AdvancedLutEditorPanel;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.LUTFileStorageFlatness;
import tsx.utility.SpinnerModelFactory;
import tsx.utility.SpinnerNumberModelFactory;
import tsx.utility.TsxConstants;
import tsx.wizard.framework.utility.WizardLoadableStorablePanel;
import tsx.wizard.framework.utility.WizardStepDone;
import tsx.wizard.framework.utility.WizardStepDoneCapable;

public final class CalibFlatnessPanel extends JPanel implements Observer, WizardLoadableStorablePanel, Configurable, WizardStepDoneCapable, ExpertModeCapable
{
    private static final int             DEFAULT_VALUE_INIT             = 0;
    private static final int             DEFAULT_VALUE_MIN              = 0;
    private static final int             DEFAULT_VALUE_MAX              = 65535;
    private static final int             SCROLLBAR_STEP_SMALL           = 256;
    private static final int             SCROLLBAR_STEP_BIG             = 1024;
    private static final int             SPINNER_STEP_SMALL             = 64;
    private static final int             SPINNER_STEP_BIG               = 256;
    private static final int             LUT_SIZE                       = 256;
    public static final String             FLATNESS_LUT_EXTENSION         = ".flut";
    public static final String             C_INCLUDE_EXTENSION            = ".inc";
    public static final String             EXTENSION_ADDITIONAL_SETTINGS  = ".fgui";
    private static final int               RAIL_H_HpF                     = 0;
    private static final int               RAIL_P_HpB                     = 1;
    private static final int               RAIL_CvD                       = 2;
    private static final String          SECTION_FOCUS                  = "[focus]";
    private static final String          SECTION_IRIS                   = "[iris]";
    private static final String          SECTION_ZOOM                   = "[zoom]";
    private static final String          SECTION_3D                     = "[3d]";
    private static final String          ATTR_VALUE_RFB3D               = "valueRFB3D";
    private static final String          ATTR_VALUE_L                   = "valueL";
    private static final String          ATTR_VALUE_R                   = "valueR";
    private static final String          ATTR_LINK                      = "link";
    private static final String          ATTR_ACTIVE                    = "active";
    private static final SpinnerModelFactory spinnerDefault               =
        new SpinnerNumberModelFactory(DEFAULT_VALUE_INIT, DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX, SPINNER_STEP_SMALL);
    private boolean               updateDisabled                 = false;
    private boolean hpMode=true;
    private TsxInfoCollection       tsxInfo;
    private AdvancedLutEditorPanel             splineCalibPanel;
    private int defLensFocusValue;
    private int minLensFocusValue;
    private int maxLensFocusValue;
    private int defLensIrisValue;
    private int minLensIrisValue;
    private int maxLensIrisValue;
    private int defLensZoomValue;
    private int minLensZoomValue;
    private int maxLensZoomValue;
    private TFCCFileChooser       jfc;
    private TFCCFileChooser jfc2;
    private WizardStepDone        wizStepDone;
    private boolean preserveTracking=true;
    private int rigmodel=-1;
    private boolean warn5000=true;
    private int[] fr=new int[LUT_SIZE];
    private int[] br=new int[LUT_SIZE];

    /** Creates new form */
    public CalibFlatnessPanel()
    {
        initValues();
        initComponents();
        applyExpertMode();

        (lutStoreIncBtn).setVisible(GlobalSettings.isDeveloperMode());
        (autofocusbtn).setVisible(GlobalSettings.isDeveloperMode());
        (autoirisbtn).setVisible(GlobalSettings.isDeveloperMode());
        (autozoombtn).setVisible(GlobalSettings.isDeveloperMode());

        (lutStoreIncBtn).setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        (autofocusbtn).setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        (autoirisbtn).setIcon(TsxGUIDefaults.DEVELOPER_ICON);
        (autozoombtn).setIcon(TsxGUIDefaults.DEVELOPER_ICON);

        hideWarning();
        jfc = new TFCCFileChooser("lut");
        jfc.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(final File f)
            {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(FLATNESS_LUT_EXTENSION));
            }

            @Override
            public String getDescription()
            {
                return "Flatness LUT (*" + FLATNESS_LUT_EXTENSION + ")";
            }
        });
        jfc2 = new TFCCFileChooser("inc");
        jfc2.setFileFilter(new FileFilter()
        {
            @Override
            public boolean accept(final File f)
            {
                return f.isDirectory() || (f.isFile() && f.getAbsolutePath().toLowerCase().endsWith(C_INCLUDE_EXTENSION));
            }

            @Override
            public String getDescription()
            {
                return "C Include (*" + C_INCLUDE_EXTENSION + ")";
            }
        });
        final RailDefinition[] rails = new RailDefinition[] {
                        new RailDefinition("Height", -32000, 0, 32000, 0.0, 0.8, true),
                        new RailDefinition("Pitch", -32000, 0, 32000, 0.0, 0.8, true),
                        new RailDefinition(" CvD ", DEFAULT_VALUE_MIN, DEFAULT_VALUE_MAX / 2 + 1, DEFAULT_VALUE_MAX, 0.8, 1.0, false) };
        splineCalibPanel = new AdvancedLutEditorPanel(rails);
        splineCalibPanel.setRailShowSubRange(RAIL_H_HpF, hpMode);
        splineCalibPanel.setRailShowSubRange(RAIL_P_HpB, hpMode);
        recalcHeightRange();
        recalcPitchRange();
        splineCalibPanel.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // The rail index is read from the last character of the property name, so this
                // only works for single-digit rail indices.
                if (evt.getPropertyName().contains("RailChange"))
                {
                    final int rail = Integer.decode(evt.getPropertyName().substring(evt.getPropertyName().length() - 1));
                    switch (rail)
                    {
                        case RAIL_H_HpF:
                            setVerticalMotors();
                            recalcPitchRange();
                        break;
                        case RAIL_P_HpB:
                            setVerticalMotors();
                            recalcHeightRange();
                        break;
                        case RAIL_CvD:
                            setHorizontalMotors();
                        break;
                    }

                    checkToFireStepDoneEvent(splineCalibPanel.getRailName(rail));
                }
                else if (evt.getPropertyName().contains("X_Change"))
                {
                    setHorizontalMotors();
                    checkToFireStepDoneEvent(splineCalibPanel.getXPosName());
                }
                else if (evt.getPropertyName().equalsIgnoreCase("clearAll"))
                {
                    checkToFireStepDoneEvent("clearAll");
                }
                else if (evt.getPropertyName().startsWith("showWarningMess"))
                {
                    final Object o = evt.getNewValue();
                    if (o != null && o instanceof JButton)
                    {
                        // The warning text follows the first '#'. A name without '#' would throw
                        // an exception here.
                        showWarning(evt.getPropertyName().split("#", 2)[1], (JButton) o);
                    }
                    else
                    {
                        showWarning(evt.getPropertyName().split("#", 2)[1], null);
                    }
                }
                else if (evt.getPropertyName().startsWith("hideWarningMess"))
                {
                    hideWarning();
                }
            }
        });
        splineCalibPanel.setExtrapolateAttribute("flutExtrapolate");
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(final ComponentEvent e)
            {
                updateAll();
            }
        });
        lutEditorPanel.add(splineCalibPanel, BorderLayout.CENTER);

        restoreHpMode();
    }
    private void initValues()
    {
        defLensFocusValue = DEFAULT_VALUE_INIT;
        minLensFocusValue = DEFAULT_VALUE_MIN;
        maxLensFocusValue = DEFAULT_VALUE_MAX;
        defLensIrisValue = DEFAULT_VALUE_INIT;
        minLensIrisValue = DEFAULT_VALUE_MIN;
        maxLensIrisValue = DEFAULT_VALUE_MAX;
        defLensZoomValue = DEFAULT_VALUE_INIT;
        minLensZoomValue = DEFAULT_VALUE_MIN;
        maxLensZoomValue = DEFAULT_VALUE_MAX;

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        optionsPopup = new JPopupMenu();
        hpMenuItem = new JRadioButtonMenuItem();
        fbMenuItem = new JRadioButtonMenuItem();
        hpModeGrp = new ButtonGroup();
        jPanelMotors = new JPanel();
        jPanel1 = new JPanel();
        tristateCheckBoxLensActiveAll1 = new TristateCheckBox();
        jCheckBoxFocusActive = new JCheckBox();
        jCheckBoxIrisActive = new JCheckBox();
        jCheckBoxZoomActive = new JCheckBox();
        final JSeparator jSeparatorLensTop1 = new JSeparator();
        final JSeparator jSeparatorLensBottom1 = new JSeparator();
        final JLabel jLabelLens1 = new JLabel();
        final JLabel jLabelLensEmpty = new JLabel();
        final JLabel jLabelLensFocus1 = new JLabel();
        jLabelLensFocusNear = new JLabel();
        jLabelLensFocusFar = new JLabel();
        jLabelLensFocusUnit = new JLabel();
        final JLabel jLabelLensIris1 = new JLabel();
        final JLabel jLabelLensIrisClosed = new JLabel();
        final JLabel jLabelLensIrisOpen = new JLabel();
        jLabelLensIrisUnit = new JLabel();
        final JLabel jLabelLensZoom1 = new JLabel();
        final JLabel jLabelLensZoomWide = new JLabel();
        final JLabel jLabelLensZoomTele = new JLabel();
        jLabelLensZoomUnit = new JLabel();
        focusRailControl = new RailControl();
        irisRailControl = new RailControl();
        zoomRailControl = new RailControl();
        autofocusbtn = new JToggleButton();
        autoirisbtn = new JToggleButton();
        autozoombtn = new JToggleButton();
        lutEditorPanel = new JPanel();
        jPanelButtons = new JPanel();
        lutLoadBtn = new JButton();
        lutLoadFileBtn = new JButton();
        jLabel1 = new JLabel();
        lutStoreBtn = new JButton();
        lutStoreFileBtn = new JButton();
        lutStoreIncBtn = new JButton();
        jLabel2 = new JLabel();
        optionsBtn = new JButton();
        warnPanel = new JPanel();
        warnLabel = new JLabel();

        hpMenuItem.setAction(hpModeAction);
        hpModeGrp.add(hpMenuItem);
        hpMenuItem.setText("Height/Pitch Mode");
        optionsPopup.add(hpMenuItem);

        fbMenuItem.setAction(hpModeAction);
        hpModeGrp.add(fbMenuItem);
        fbMenuItem.setText("FrontRail/BackRail Mode");
        optionsPopup.add(fbMenuItem);

        setLayout(new GridBagLayout());

        jPanelMotors.setBorder(BorderFactory.createTitledBorder("Motors"));
        jPanelMotors.setMinimumSize(new Dimension(266, 140));
        jPanelMotors.setPreferredSize(new Dimension(266, 140));
        jPanelMotors.setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        tristateCheckBoxLensActiveAll1.setBackground(new Color(0, 128, 128));
        tristateCheckBoxLensActiveAll1.setMaximumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.setMinimumSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.setPreferredSize(new Dimension(21, 20));
        tristateCheckBoxLensActiveAll1.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                tristateCheckBoxLensActiveAll1ActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel1.add(tristateCheckBoxLensActiveAll1, gridBagConstraints);

        jCheckBoxFocusActive.setBackground(new Color(204, 204, 204));
        jCheckBoxFocusActive.setSelected(true);
        jCheckBoxFocusActive.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent evt)
            {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxFocusActive, gridBagConstraints);

        jCheckBoxIrisActive.setBackground(new Color(204, 204, 204));
        jCheckBoxIrisActive.setSelected(true);
        jCheckBoxIrisActive.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent evt)
            {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxIrisActive, gridBagConstraints);

        jCheckBoxZoomActive.setBackground(new Color(204, 204, 204));
        jCheckBoxZoomActive.setSelected(true);
        jCheckBoxZoomActive.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent evt)
            {
                checkBoxActiveChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanel1.add(jCheckBoxZoomActive, gridBagConstraints);

        jSeparatorLensTop1.setBackground(new Color(204, 204, 204));
        jSeparatorLensTop1.setForeground(new Color(204, 204, 204));
        jSeparatorLensTop1.setMaximumSize(new Dimension(32767, 5));
        jSeparatorLensTop1.setMinimumSize(new Dimension(50, 5));
        jSeparatorLensTop1.setOpaque(true);
        jSeparatorLensTop1.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jSeparatorLensTop1, gridBagConstraints);

        jSeparatorLensBottom1.setBackground(new Color(204, 204, 204));
        jSeparatorLensBottom1.setForeground(new Color(204, 204, 204));
        jSeparatorLensBottom1.setMaximumSize(new Dimension(32767, 5));
        jSeparatorLensBottom1.setMinimumSize(new Dimension(50, 5));
        jSeparatorLensBottom1.setOpaque(true);
        jSeparatorLensBottom1.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jSeparatorLensBottom1, gridBagConstraints);

        jLabelLens1.setBackground(new Color(0, 128, 128));
        jLabelLens1.setFont(new Font("Tahoma", 1, 11));
        jLabelLens1.setText(" Lens");
        jLabelLens1.setMaximumSize(new Dimension(65535, 65535));
        jLabelLens1.setMinimumSize(new Dimension(60, 20));
        jLabelLens1.setOpaque(true);
        jLabelLens1.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jLabelLens1, gridBagConstraints);

        jLabelLensEmpty.setBackground(new Color(0, 128, 128));
        jLabelLensEmpty.setFont(new Font("Tahoma", 1, 11));
        jLabelLensEmpty.setMaximumSize(new Dimension(65535, 65535));
        jLabelLensEmpty.setMinimumSize(new Dimension(60, 20));
        jLabelLensEmpty.setOpaque(true);
        jLabelLensEmpty.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jLabelLensEmpty, gridBagConstraints);

        jLabelLensFocus1.setBackground(new Color(204, 204, 204));
        jLabelLensFocus1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensFocus1.setText("Focus  ");
        jLabelLensFocus1.setMaximumSize(new Dimension(65, 20));
        jLabelLensFocus1.setMinimumSize(new Dimension(65, 20));
        jLabelLensFocus1.setOpaque(true);
        jLabelLensFocus1.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocus1, gridBagConstraints);

        jLabelLensFocusNear.setBackground(new Color(160, 160, 160));
        jLabelLensFocusNear.setFont(new Font("Tahoma", 1, 11));
        jLabelLensFocusNear.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensFocusNear.setText("N");
        jLabelLensFocusNear.setToolTipText("Near");
        jLabelLensFocusNear.setMaximumSize(new Dimension(20, 20));
        jLabelLensFocusNear.setMinimumSize(new Dimension(20, 20));
        jLabelLensFocusNear.setOpaque(true);
        jLabelLensFocusNear.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusNear, gridBagConstraints);

        jLabelLensFocusFar.setBackground(new Color(160, 160, 160));
        jLabelLensFocusFar.setFont(new Font("Tahoma", 1, 11));
        jLabelLensFocusFar.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensFocusFar.setText("<html>&infin;");
        jLabelLensFocusFar.setToolTipText("Far/Infinity");
        jLabelLensFocusFar.setMaximumSize(new Dimension(20, 20));
        jLabelLensFocusFar.setMinimumSize(new Dimension(20, 20));
        jLabelLensFocusFar.setOpaque(true);
        jLabelLensFocusFar.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusFar, gridBagConstraints);

        jLabelLensFocusUnit.setBackground(new Color(0, 0, 153));
        jLabelLensFocusUnit.setFont(jLabelLensFocusUnit.getFont().deriveFont(jLabelLensFocusUnit.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
        jLabelLensFocusUnit.setForeground(new Color(255, 255, 255));
        jLabelLensFocusUnit.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelLensFocusUnit.setText("-");
        jLabelLensFocusUnit.setMaximumSize(new Dimension(80, 13));
        jLabelLensFocusUnit.setMinimumSize(new Dimension(80, 13));
        jLabelLensFocusUnit.setOpaque(true);
        jLabelLensFocusUnit.setPreferredSize(new Dimension(80, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensFocusUnit, gridBagConstraints);

        jLabelLensIris1.setBackground(new Color(204, 204, 204));
        jLabelLensIris1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensIris1.setText("Iris  ");
        jLabelLensIris1.setMaximumSize(new Dimension(65, 20));
        jLabelLensIris1.setMinimumSize(new Dimension(65, 20));
        jLabelLensIris1.setOpaque(true);
        jLabelLensIris1.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIris1, gridBagConstraints);

        jLabelLensIrisClosed.setBackground(new Color(160, 160, 160));
        jLabelLensIrisClosed.setFont(new Font("Tahoma", 1, 11));
        jLabelLensIrisClosed.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensIrisClosed.setText("O");
        jLabelLensIrisClosed.setToolTipText("Open");
        jLabelLensIrisClosed.setMaximumSize(new Dimension(20, 20));
        jLabelLensIrisClosed.setMinimumSize(new Dimension(20, 20));
        jLabelLensIrisClosed.setOpaque(true);
        jLabelLensIrisClosed.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisClosed, gridBagConstraints);

        jLabelLensIrisOpen.setBackground(new Color(160, 160, 160));
        jLabelLensIrisOpen.setFont(new Font("Tahoma", 1, 11));
        jLabelLensIrisOpen.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensIrisOpen.setText("C");
        jLabelLensIrisOpen.setToolTipText("Closed");
        jLabelLensIrisOpen.setMaximumSize(new Dimension(20, 20));
        jLabelLensIrisOpen.setMinimumSize(new Dimension(20, 20));
        jLabelLensIrisOpen.setOpaque(true);
        jLabelLensIrisOpen.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisOpen, gridBagConstraints);

        jLabelLensIrisUnit.setBackground(new Color(0, 0, 153));
        jLabelLensIrisUnit.setFont(jLabelLensIrisUnit.getFont().deriveFont(jLabelLensIrisUnit.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
        jLabelLensIrisUnit.setForeground(new Color(255, 255, 255));
        jLabelLensIrisUnit.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelLensIrisUnit.setText("-");
        jLabelLensIrisUnit.setMaximumSize(new Dimension(80, 13));
        jLabelLensIrisUnit.setMinimumSize(new Dimension(80, 13));
        jLabelLensIrisUnit.setOpaque(true);
        jLabelLensIrisUnit.setPreferredSize(new Dimension(80, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensIrisUnit, gridBagConstraints);

        jLabelLensZoom1.setBackground(new Color(204, 204, 204));
        jLabelLensZoom1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelLensZoom1.setText("Zoom  ");
        jLabelLensZoom1.setMaximumSize(new Dimension(65, 20));
        jLabelLensZoom1.setMinimumSize(new Dimension(65, 20));
        jLabelLensZoom1.setOpaque(true);
        jLabelLensZoom1.setPreferredSize(new Dimension(65, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoom1, gridBagConstraints);

        jLabelLensZoomWide.setBackground(new Color(160, 160, 160));
        jLabelLensZoomWide.setFont(new Font("Tahoma", 1, 11));
        jLabelLensZoomWide.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensZoomWide.setText("W");
        jLabelLensZoomWide.setToolTipText("Wide");
        jLabelLensZoomWide.setMaximumSize(new Dimension(20, 20));
        jLabelLensZoomWide.setMinimumSize(new Dimension(20, 20));
        jLabelLensZoomWide.setOpaque(true);
        jLabelLensZoomWide.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomWide, gridBagConstraints);

        jLabelLensZoomTele.setBackground(new Color(160, 160, 160));
        jLabelLensZoomTele.setFont(new Font("Tahoma", 1, 11));
        jLabelLensZoomTele.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelLensZoomTele.setText("T");
        jLabelLensZoomTele.setToolTipText("Tele");
        jLabelLensZoomTele.setMaximumSize(new Dimension(20, 20));
        jLabelLensZoomTele.setMinimumSize(new Dimension(20, 20));
        jLabelLensZoomTele.setOpaque(true);
        jLabelLensZoomTele.setPreferredSize(new Dimension(20, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomTele, gridBagConstraints);

        jLabelLensZoomUnit.setBackground(new Color(0, 0, 153));
        jLabelLensZoomUnit.setFont(jLabelLensZoomUnit.getFont().deriveFont(jLabelLensZoomUnit.getFont().getStyle() & ~Font.ITALIC | Font.BOLD));
        jLabelLensZoomUnit.setForeground(new Color(255, 255, 255));
        jLabelLensZoomUnit.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabelLensZoomUnit.setText("-");
        jLabelLensZoomUnit.setMaximumSize(new Dimension(80, 13));
        jLabelLensZoomUnit.setMinimumSize(new Dimension(80, 13));
        jLabelLensZoomUnit.setOpaque(true);
        jLabelLensZoomUnit.setPreferredSize(new Dimension(80, 13));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        jPanel1.add(jLabelLensZoomUnit, gridBagConstraints);

        focusRailControl.setMax(maxLensFocusValue);
        focusRailControl.setMin(minLensFocusValue);
        focusRailControl.setName("focusRailControl");
        focusRailControl.setUseSlider(false);
        focusRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(focusRailControl, gridBagConstraints);

        irisRailControl.setMax(maxLensIrisValue);
        irisRailControl.setMin(minLensIrisValue);
        irisRailControl.setName("irisRailControl");
        irisRailControl.setUseSlider(false);
        irisRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(irisRailControl, gridBagConstraints);

        zoomRailControl.setMax(maxLensZoomValue);
        zoomRailControl.setMin(minLensZoomValue);
        zoomRailControl.setName("zoomRailControl");
        zoomRailControl.setUseSlider(false);
        zoomRailControl.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                railControlPropChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanel1.add(zoomRailControl, gridBagConstraints);

        autofocusbtn.setText("auto");
        autofocusbtn.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        jPanel1.add(autofocusbtn, gridBagConstraints);

        autoirisbtn.setText("auto");
        autoirisbtn.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        jPanel1.add(autoirisbtn, gridBagConstraints);

        autozoombtn.setText("auto");
        autozoombtn.setMargin(new Insets(2, 2, 2, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        jPanel1.add(autozoombtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        jPanelMotors.add(jPanel1, gridBagConstraints);

        lutEditorPanel.setName("lutEditorPanel");
        lutEditorPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanelMotors.add(lutEditorPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelMotors, gridBagConstraints);

        jPanelButtons.setName("lutButtonsPanel");
        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 3, 3));

        lutLoadBtn.setIcon(TsxGUIDefaults.RIG_GET_ICON);
        lutLoadBtn.setText("Load LUT from Rig");
        lutLoadBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadBtn.setName("lutLoadButton");
        lutLoadBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                lutLoadBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadBtn);

        lutLoadFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png")));
        lutLoadFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutLoadFileBtn.setName("lutLoadFileButton");
        lutLoadFileBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                lutLoadFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutLoadFileBtn);

        jLabel1.setText("  ");
        jPanelButtons.add(jLabel1);

        lutStoreBtn.setIcon(TsxGUIDefaults.RIG_SET_ICON);
        lutStoreBtn.setText("Store LUT to Rig");
        lutStoreBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreBtn.setName("lutStoreButton");
        lutStoreBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                lutStoreBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreBtn);

        lutStoreFileBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
        lutStoreFileBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreFileBtn.setName("lutStoreFileButton");
        lutStoreFileBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                lutStoreFileBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreFileBtn);

        lutStoreIncBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png")));
        lutStoreIncBtn.setText("inc");
        lutStoreIncBtn.setMargin(new Insets(2, 2, 2, 2));
        lutStoreIncBtn.setName("lutStoreFileButton");
        lutStoreIncBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                lutStoreIncBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(lutStoreIncBtn);

        jLabel2.setText("  ");
        jPanelButtons.add(jLabel2);

        optionsBtn.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/preferences-system.png")));
        optionsBtn.setText("Options");
        optionsBtn.setMargin(new Insets(2, 2, 2, 2));
        optionsBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
            {
                optionsBtnActionPerformed(evt);
            }
        });
        jPanelButtons.add(optionsBtn);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        add(jPanelButtons, gridBagConstraints);

        warnPanel.setBackground(new Color(255, 255, 102));
        warnPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

        warnLabel.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png")));
        warnLabel.setText("Warning!!!!!");
        warnPanel.add(warnLabel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        add(warnPanel, gridBagConstraints);
    }

    private void lutStoreBtnActionPerformed(final ActionEvent evt) {
      final String preserve="Preserve Tracking";
      final String ignore="Ignore Tracking";
      final String cancel="Cancel";
      final String[] options=new String[]{preserve,ignore,cancel};
      // The dialog defaults to the last choice made. Closing the dialog or pressing Cancel aborts
      // the upload.
      final String defOption=options[preserveTracking?0:1];
      int res=JOptionPane.showOptionDialog(this, "<html><b>"+preserve+
              "</b>\nIf the camera has a valid tracking LUT then select \""+preserve+"\".\nThis will modify the flatness LUT before uploading.\n" +
              "\n<html><b>"+ignore+"</b>\nIf the camera does not have a valid tracking LUT, select \""+ignore+"\".\n" +
              "This will upload the flatness LUT exactly as entered.\n\n", "Select upload mode", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, defOption);
      switch (res){
          case JOptionPane.YES_OPTION:
              preserveTracking=true;
          break;
          case JOptionPane.NO_OPTION:
              preserveTracking=false;
          break;
          default:
            return;
      }
      // The upload is started on a separate thread. uploadLuts may show dialogs from there.
      final Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadLuts();
            }
        }, "FlatnessLutUploadThread");
        uploadThread.start();
    }

    private void lutLoadBtnActionPerformed(final ActionEvent evt) {
        disableButtons();

        downloadLuts();

    }

    private void lutStoreFileBtnActionPerformed(final ActionEvent evt) {
        String filename="";
        try {
            if(JFileChooser.APPROVE_OPTION==jfc.showSaveDialog(this)){
                File sel=jfc.getSelectedFile();
                if(sel!=null&&!sel.getAbsolutePath().toLowerCase().endsWith(FLATNESS_LUT_EXTENSION))
                    sel=new File(sel.getAbsolutePath()+FLATNESS_LUT_EXTENSION);
                if(sel!=null&&(!sel.exists()||JOptionPane.YES_OPTION==JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?","File Exists",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE))){
                    filename=sel.getAbsolutePath();
                    // Files are always written and read in front/back form, so the mode is
                    // switched temporarily and restored in the finally block, even if saving
                    // fails.
                    final boolean hpModeSave=hpMode;
                    setHpMode(false);
                    try{
                        final LUTFileStorageFlatness lfst=new LUTFileStorageFlatness();
                        lfst.addStorable(splineCalibPanel.getGraph());
                        lfst.saveToFile(filename);
                    } finally{
                        setHpMode(hpModeSave);
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(CalibFlatnessPanel.class.getName()).log(Level.SEVERE, null, ex);
            showWarning("An IOException occured while trying to write data to file: "+filename, createRemoveWarningBtn());
            return;
        } catch (Exception e) {
            showWarning("An unknown Exception occured while trying to apply data from file: "+filename, createRemoveWarningBtn());
        }
        // Fired whether or not a file was chosen, unless writing it failed with an I/O error.
        firePropertyChange("stepDoneEvent", "test", "test good ;-)");
    }

    private void lutLoadFileBtnActionPerformed(final ActionEvent evt) {
        if(JFileChooser.APPROVE_OPTION==jfc.showOpenDialog(this)){
                File sel=jfc.getSelectedFile();
                loadLutFromFile(sel);
            }

    }

    public void loadLutFromFile(File sel) {
        if(sel==null){
                showWarning("null pointer", createRemoveWarningBtn());
                return;
            }

            if(!sel.exists()){
                showWarning("File not found", createRemoveWarningBtn());
                return;
            }

            final String filename=sel.getAbsolutePath();
            final boolean hpModeSave=hpMode;
            // Loads in front/back form for the same reason as when saving. After the load,
            // setHpMode converts the data back if the user was in height/pitch mode.
            setHpMode(false);
            try{
                final LUTFileStorageFlatness lfst=new LUTFileStorageFlatness();
                lfst.addStorable(splineCalibPanel.getGraph());
                final int errCode=lfst.loadFromFile(filename);
                splineCalibPanel.updateAfterLUTLoad(errCode);
                if(errCode!=0){
                    showWarning(ErrorEnum.getErrorTypeDescriptionForErrTypeCode(errCode), createRemoveWarningBtn());
                }
            } catch (IOException ex) {
                showWarning("An IOException occured while trying to apply data from file: "+filename, createRemoveWarningBtn());
            } catch (Exception e) {
                showWarning("An unknown Exception occured while trying to apply data from file: "+filename, createRemoveWarningBtn());
            } finally{
                setHpMode(hpModeSave);
            }
    }

    private void optionsBtnActionPerformed(final ActionEvent evt) {
        optionsPopup.show(optionsBtn, 0, optionsBtn.getHeight());
    }

    private void lutStoreIncBtnActionPerformed(final ActionEvent evt) {
       if(JFileChooser.APPROVE_OPTION!=jfc2.showSaveDialog(this))
           return;

       File sel=jfc2.getSelectedFile();
       if(sel==null)
           return;
        String path=sel.getAbsolutePath();
        if(!path.toLowerCase().endsWith(C_INCLUDE_EXTENSION))
            path=path+C_INCLUDE_EXTENSION;
        sel=new File(path);
        jfc2.setSelectedFile(sel);
        // The extension is appended before the overwrite check, so the existence test uses the
        // final file name.
        if(sel.exists()&&JOptionPane.YES_OPTION!=JOptionPane.showConfirmDialog(this, "File already exists. Overwrite?","File Exists",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE))
               return;

        final Spc7000Include inc=new Spc7000Include();
        final int[] temp = new int[LUT_SIZE];
        getFrontLUT(temp);
        // Two blocks of 256 unsigned 16-bit values are written, with the same data that would be
        // uploaded but without the preserve-tracking shift.
        inc.addUint16Array("FLUT_MEM_HPF", "FLUT_HpF", temp);
        getBackLUT(temp);
        inc.addUint16Array("FLUT_MEM_HPB", "FLUT_HpR", temp);
        try {
            inc.save(path);
        } catch (IOException ie) {
            JOptionPane.showMessageDialog(this, ie.getMessage(), "Error storing file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * INDETERMINATE counts as off, so clicking a mixed state turns all three lens axes off.
     */
    private void tristateCheckBoxLensActiveAll1ActionPerformed(final ActionEvent evt) {
        final boolean state=!(tristateCheckBoxLensActiveAll1.getState()==TristateState.DESELECTED||tristateCheckBoxLensActiveAll1.getState()==TristateState.INDETERMINATE);
        tsxInfo.getTsxMetric().setFocusActive(state);
        tsxInfo.getTsxMetric().setIrisActive(state);
        tsxInfo.getTsxMetric().setZoomActive(state);
    }

    private void railControlPropChange(final PropertyChangeEvent evt) {
        if(evt.getPropertyName().equalsIgnoreCase("valueChange"))
        {
            if(updateDisabled)
                return;
            final Integer focus = focusRailControl.getValue();
            final Integer iris = irisRailControl.getValue();
            final Integer zoom = zoomRailControl.getValue();
            if(tsxInfo.getTsxMetric()!=null){
             tsxInfo.getTsxMetric().setFocusValue(focus);
             tsxInfo.getTsxMetric().setIrisValue(iris);
             tsxInfo.getTsxMetric().setZoomValue(zoom);
            }
        }
    }

    /**
     * The updateDisabled guard stops the setSelected calls in activateLensControls from
     * re-entering this handler.
     */
    private void checkBoxActiveChanged(final ItemEvent evt) {
        if(updateDisabled)
            return;
        updateDisabled=true;
        if(tsxInfo.getTsxMetric()!=null){
            tsxInfo.getTsxMetric().setFocusActive(jCheckBoxFocusActive.isSelected());
            tsxInfo.getTsxMetric().setIrisActive(jCheckBoxIrisActive.isSelected());
            tsxInfo.getTsxMetric().setZoomActive(jCheckBoxZoomActive.isSelected());
        }
            activateLensControls();
          updateDisabled=false;
    }

	public void initTsxMotor()
	{
		final boolean wasDisabled=updateDisabled;
		updateDisabled=true;
		updateHorizontalMotors(tsxInfo.getTsxMotor());
		updateVerticalMotors(tsxInfo.getTsxMotor());
		updateDisabled=wasDisabled;
	}

    private JRadioButtonMenuItem fbMenuItem;
    private RailControl        focusRailControl;
    private JRadioButtonMenuItem hpMenuItem;
    private ButtonGroup               hpModeGrp;
    private RailControl        irisRailControl;
    private JCheckBox                 jCheckBoxFocusActive;
    private JCheckBox                 jCheckBoxIrisActive;
    private JCheckBox                 jCheckBoxZoomActive;
    private JLabel                    jLabel1;
    private JLabel                    jLabel2;
    private JLabel                    jLabelLensFocusFar;
    private JLabel                    jLabelLensFocusNear;
    private JLabel                    jLabelLensFocusUnit;
    private JLabel                    jLabelLensIrisUnit;
    private JLabel                    jLabelLensZoomUnit;
    private JPanel                    jPanel1;
    private JPanel                    jPanelButtons;
    private JPanel                    jPanelMotors;
    private JPanel                    lutEditorPanel;
    private JButton                   lutLoadBtn;
    private JButton                   lutLoadFileBtn;
    private JButton                   lutStoreBtn;
    private JButton                   lutStoreFileBtn;
    private JButton                   lutStoreIncBtn;
    private JButton                   optionsBtn;
    private JPopupMenu                optionsPopup;
    private TristateCheckBox   tristateCheckBoxLensActiveAll1;
    private JLabel                    warnLabel;
    private JPanel                    warnPanel;
    private RailControl        zoomRailControl;
    private JToggleButton autofocusbtn;
    private JToggleButton autoirisbtn;
    private JToggleButton autozoombtn;

    public boolean getHpMode()
	{
		return hpMode;
	}

	/**
	 * Switching the mode converts the existing curve data rather than only relabelling it.
	 * updateDisabled stays set during the recalculation so that rail changes do not move the
	 * motors. The setting is also persisted globally.
	 */
	public void setHpMode(final boolean hpMode)
	{
		// The early return matters: calling it again with the same mode would otherwise convert
		// the data a second time.
		if(this.hpMode==hpMode) return;
		this.hpMode = hpMode;
        final boolean wasDisabled=updateDisabled;
        updateDisabled=true;
		if(hpMode)
		{
			recalcGraph(fb2hp,"Height","Pitch");
		}
		else
		{
			recalcGraph(hp2fb,"Front","Back");
		}
		splineCalibPanel.getGraph().forceRedraw();
        splineCalibPanel.checkState();
        splineCalibPanel.setRailShowSubRange(RAIL_H_HpF, hpMode);
        splineCalibPanel.setRailShowSubRange(RAIL_P_HpB, hpMode);
        recalcHeightRange();
        recalcPitchRange();
        updateDisabled=wasDisabled;
        updateAll();
        invalidate();
		 
		   GlobalSettings.setValue("[rigcontrol]", "hpmode", Boolean.toString(hpMode));
	}

    public void setTsxInfo(final TsxInfoCollection tsxInfo)
    {
        // Calling this with null throws an exception here, before the null check below is reached.
        // Old observers are removed before the new ones are added so that updates are not received
        // twice.
        if(tsxInfo.equals(this.tsxInfo))
            return;
        if(this.tsxInfo!=null)
        {
            this.tsxInfo.getTsxMotor().deleteObserver(this);
            this.tsxInfo.getTsxMetric().deleteObserver(this);
            this.tsxInfo.getTsxCombined().deleteObserver(this);
            this.tsxInfo.getTsxCalib().deleteObserver(this);
            this.tsxInfo.getTsxConfig().deleteObserver(this);
            this.tsxInfo.getSpc7kChain().getProcParams().deleteObserver(this);
        }
        if(tsxInfo!=null)
        {
            tsxInfo.getTsxMotor().addObserver(this);
            tsxInfo.getTsxMetric().addObserver(this);
            tsxInfo.getTsxCombined().addObserver(this);
            tsxInfo.getTsxCalib().addObserver(this);
            tsxInfo.getTsxConfig().addObserver(this);
            tsxInfo.getSpc7kChain().getProcParams().addObserver(this);
            // The property listener is added but never removed when tsxInfo is replaced.
            tsxInfo.addPropertyChangeListener(pcl);
        }
        this.tsxInfo=tsxInfo;
        applyRig();
        activateLensControls();
    }
	private PropertyChangeListener pcl=new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
               applyRig();
            }
        };
	
	/**
	 * Motor height and front/back values are unsigned around 32768, while the rails are centred on
	 * zero. Pitch is passed through without an offset.
	 */
	private void updateVerticalMotors(final TsxMotorControl motor) {
        if(hpMode){
            final int h=motor.getHeightRight();
            final int p=motor.getPitchRight();
            splineCalibPanel.setRailValue(RAIL_H_HpF, h - 32768);
            splineCalibPanel.setRailValue(RAIL_P_HpB, p);
        } else{
            final int f=motor.getValRight(TsxData.MotorEnum.FrontHP);
            final int b=motor.getValRight(TsxData.MotorEnum.BackHP);
            splineCalibPanel.setRailValue(RAIL_H_HpF, f - 32768);
            splineCalibPanel.setRailValue(RAIL_P_HpB, b - 32768);
        }
    }

    /**
     * The inverse of updateVerticalMotors. Pitch has no offset, while height, front and back are
     * each shifted by +32768.
     */
    private void setVerticalMotors() {
        if(hpMode){
            final int h=splineCalibPanel.getRailValue(RAIL_H_HpF) + 32768;
            final int p=splineCalibPanel.getRailValue(RAIL_P_HpB);
            tsxInfo.getTsxMotor().setHeightRight(h);
            tsxInfo.getTsxMotor().setPitchRight(p);
        }else{
            final int f=splineCalibPanel.getRailValue(RAIL_H_HpF) + 32768;
            final int b=splineCalibPanel.getRailValue(RAIL_P_HpB) + 32768;
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.FrontHP, f);
            tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.BackHP, b);
        }
    }
	private void updateHorizontalMotors(final TsxMotorControl motor) {
        final int iax=motor.getValRight(TsxData.MotorEnum.Front3D);
        final int cvd=motor.getValLeft(TsxData.MotorEnum.Back3D);
        splineCalibPanel.setXPosition(iax);
        splineCalibPanel.setRailValue(RAIL_CvD, cvd);
    }
	/**
	 * The editor's X position drives both the Front3D and Back3D right motors, while the CvD rail
	 * drives the left Back3D motor. updateHorizontalMotors reads X from Front3D right only.
	 */
	private void setHorizontalMotors() {
        final int iax=splineCalibPanel.getXPosition();
        final int cvd=splineCalibPanel.getRailValue(RAIL_CvD);
        tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Back3D, iax);
        tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, iax);
        tsxInfo.getTsxMotor().setValLeft(TsxData.MotorEnum.Back3D, cvd);
    }

    private void restoreHpMode() {
        final boolean mode=Boolean.parseBoolean( GlobalSettings.getValue("[rigcontrol]", "hpmode"));
        setHpMode(mode);
        if(hpMode)
            hpMenuItem.setSelected(true);
        else
            fbMenuItem.setSelected(true);
    }

    /**
     * Only version "1.000" is accepted, and any other version returns -20. A missing [general]
     * section throws an exception from the genMap lookup.
     */
    private int loadWizardFromFile(final File file) throws IOException {
        int returnVal=0;
        final Map<String, Map<String, String>> contentMap=IniFileReader.GET_PARSED_CONTENT(file);
        final Map<String, String> genMap=contentMap.get("[general]");
        final String version=genMap.get("version");
        if("1.000".equalsIgnoreCase(version)){
            //apply & check
            for(final String section:contentMap.keySet()){
                final Map<String, String> attrMap=contentMap.get(section);
                for(final String attr:attrMap.keySet()){
                    applyLoadedData(section, attr, attrMap.get(attr));
                }
            }
        } else{
            returnVal=-20;
        }
        return returnVal;
    }

    /**
     * Entries are ignored when tsxInfo is not set yet. The active flags are changed by clicking
     * the check boxes, so the normal listeners propagate the new state.
     */
    private void applyLoadedData(final String section, final String attrName, final String value) {
        if(attrName.isEmpty())
            return;

        if(tsxInfo==null){
            return;
        }

        if(section.equalsIgnoreCase(SECTION_3D)){
             if(attrName.equalsIgnoreCase(ATTR_VALUE_RFB3D)){
                 // Integer.decode also accepts hex and octal notation, and a malformed value
                 // throws NumberFormatException to the caller.
                 final int n=Integer.decode(value);
                 tsxInfo.getTsxMotor().setValRight(TsxData.MotorEnum.Front3D, n);
             }
        } else if(section.equalsIgnoreCase(SECTION_FOCUS)){
            if(attrName.equalsIgnoreCase(ATTR_VALUE_R)){
                tsxInfo.getTsxMetric().setFocusValue(Integer.decode(value));
            } else if(attrName.equalsIgnoreCase(ATTR_ACTIVE)){
                if(jCheckBoxFocusActive.isSelected()!=Boolean.parseBoolean(value)){
                    jCheckBoxFocusActive.doClick();
                }
            }
        } else if(section.equalsIgnoreCase(SECTION_IRIS)){
            if(attrName.equalsIgnoreCase(ATTR_VALUE_R)){
                tsxInfo.getTsxMetric().setIrisValue(Integer.decode(value));
            } else if(attrName.equalsIgnoreCase(ATTR_ACTIVE)){
                if(jCheckBoxIrisActive.isSelected()!=Boolean.parseBoolean(value)){
                    jCheckBoxIrisActive.doClick();
                }
            }
        } else if(section.equalsIgnoreCase(SECTION_ZOOM)){
            if(attrName.equalsIgnoreCase(ATTR_VALUE_R)){
                tsxInfo.getTsxMetric().setZoomValue(Integer.decode(value));
            } else if(attrName.equalsIgnoreCase(ATTR_ACTIVE)){
                if(jCheckBoxZoomActive.isSelected()!=Boolean.parseBoolean(value)){
                    jCheckBoxZoomActive.doClick();
                }
            }
        }
    }

    private void enableButtons() {
        setButtonsEnabled(true);
    }

    private void disableButtons() {
        setButtonsEnabled(false);
    }

    private void setButtonsEnabled(final boolean enabled) {
        lutLoadBtn.setEnabled(enabled);
        lutStoreBtn.setEnabled(enabled);
        lutLoadFileBtn.setEnabled(enabled);
        lutStoreFileBtn.setEnabled(enabled);
    }
    @Override
    public void applyExpertMode() {
        final boolean expert=GlobalSettings.isExpertMode("rigcontrol");
        lutLoadBtn.setVisible(expert);
    }
    /**
     * Converts front/back node values into height/pitch. Unlike getHeightLUT, it works on centred
     * values, so no 32768 offset appears: height=floor((f+b)/2) and pitch=floor((f-b)/2). Example:
     * f=-800 and b=-1200 give height -1000 and pitch 200.
     */
    private HpFbRecalc fb2hp=new HpFbRecalc() {
        @Override
        public double recalcC(final double a,final double b) {
            return Math.floor((a+b)/2.0);
        }
        @Override
        public double recalcD(final double a,final double b) {
            return Math.floor((a-b)/2.0);
        }
    };
    /**
     * The exact inverse of fb2hp for even sums: f=h+p and b=h-p. Example: h=-1000 and p=200 give
     * f=-800 and b=-1200. When the sum is odd, a round trip through both mappings can change the
     * values by one.
     */
    private HpFbRecalc hp2fb=new HpFbRecalc() {
        @Override
        public double recalcC(final double a,final double b) {
            return Math.floor(a+b);
        }
        @Override
        public double recalcD(final double a,final double b) {
            return Math.floor(a-b);
        }
    };

    /**
     * Rewrites every node and any loaded reference curve in place and marks the nodes as edited.
     * Rails 0 and 1 must be converted together, because each new value depends on both old ones.
     */
    private void recalcGraph(final HpFbRecalc recalc,final String hhpfName, final String phpbName) {
        splineCalibPanel.setRailName(0, hhpfName);
        splineCalibPanel.setRailName(1, phpbName);
        final List<LutEditorGraph.Node> nodes = splineCalibPanel.getGraph().getNodes();
        for (final LutEditorGraph.Node n : nodes) {
            final double a=n.y.get(0).doubleValue();
            final double b=n.y.get(1).doubleValue();
            n.y.set(0, recalc.recalcC(a, b));
            n.edited.set(0, true);
            n.y.set(1, recalc.recalcD(a, b));
            n.edited.set(1, true);
        }
        final LutCurveConfig ca=splineCalibPanel.getGraph().getCurve(0);
        final LutCurveConfig cb=splineCalibPanel.getGraph().getCurve(1);
        if(ca!=null&&cb!=null&&ca.loadedCurve!=null&&cb.loadedCurve!=null){
            for(int i=0;i<ca.loadedCurve.length;i++){
                final double a=ca.loadedCurve[i].intValue();
                final double b=cb.loadedCurve[i].intValue();
                ca.loadedCurve[i]=(int)recalc.recalcC(a, b);
                cb.loadedCurve[i]=(int)recalc.recalcD(a, b);
            }
        }
    }

    /**
     * In height/pitch mode, the allowed height range depends on the current pitch and is shifted
     * into the centred range. In front/back mode it is a fixed ±32000. Each rail change
     * recalculates the other rail's range, because the two ranges depend on each other.
     */
    private void recalcHeightRange() {
        if(hpMode){
            final int p=splineCalibPanel.getRailValue(1);
            final int min=HeightPitch.hmin(p,0,65535)-32768;
            final int max=HeightPitch.hmax(p,0,65535)-32768;
            splineCalibPanel.setRailSubRange(0, min, max);
        } else{
            splineCalibPanel.setRailSubRange(0, -32000, 32000);
        }
    }

    /**
     * Pitch range is derived from the current height converted back to unsigned. Pitch itself has
     * no offset.
     */
    private void recalcPitchRange() {
        if(hpMode){
            final int h=splineCalibPanel.getRailValue(0);
            final int min=HeightPitch.pmin(h+32768,0,65535);
            final int max=HeightPitch.pmax(h+32768,0,65535);
            splineCalibPanel.setRailSubRange(1, min, max);
        } else{
            splineCalibPanel.setRailSubRange(1, -32000, 32000);
        }
    }

    private int[] addOffset(final int[] f, final int o) {
        final int[] result=new int[f.length];
        for(int i=0;i<f.length;i++){
            result[i]=f[i]+o;
        }
        return result;
    }

    /**
     * The rig stores unsigned 0..65535, and the editor rails are centred on zero. In front/back
     * mode only the offset of -32768 is applied, while in height/pitch mode the values are
     * converted to height and pitch.
     */
    private void applyLuts(final int[] f, final int[] b) {
        if(hpMode){
            splineCalibPanel.setCurve(0, getHeightLUT(f, b));
            splineCalibPanel.setCurve(1, getPitchLUT(f, b));
        } else{
            splineCalibPanel.setCurve(0, addOffset(f, Short.MIN_VALUE));
            splineCalibPanel.setCurve(1, addOffset(b, Short.MIN_VALUE));
        }
    }

    /**
     * Fills lut in place with unsigned rig values, sampling the editor curves at lut.length
     * points. The front/back branch is not clipped, so curve values outside ±32768 leave the
     * 0..65535 range.
     */
    private void getFrontLUT(final int[] lut) {
        int[] f;
        if(hpMode){
		int[] h = splineCalibPanel.getCurve(RAIL_H_HpF, lut.length);
		int[] p = splineCalibPanel.getCurve(RAIL_P_HpB, lut.length);
		f=getFrontLUT(h,p);
	} else{
            f=splineCalibPanel.getCurve(RAIL_H_HpF, lut.length);
            f=addOffset(f, Short.MAX_VALUE+1);
        }
	Utils.copyArray(f, lut);
    }
    /**
     * Front rail = 32768 + height + pitch, clipped to 0..65535. Example: h=-1000 and p=200 give
     * 31968.
     */
    private static int[] getFrontLUT(final int[] h, final int[] p)
    {
        final int[] result = new int[h.length];
		for(int i=0;i<h.length;i++)
		{
      		result[i] = Utils.clip(Short.MAX_VALUE+1 + h[i] + p[i],0,65535);
		}
		return result;
	}

    private void getBackLUT(final int[] lut) {
        int[] b;
        if(hpMode){
		int[] h = splineCalibPanel.getCurve(RAIL_H_HpF, lut.length);
		int[] p = splineCalibPanel.getCurve(RAIL_P_HpB, lut.length);
		b=getBackLUT(h,p);
	} else{
            b=splineCalibPanel.getCurve(RAIL_P_HpB, lut.length);
            b=addOffset(b, Short.MAX_VALUE+1);
        }
	Utils.copyArray(b, lut);
    }
    /**
     * Back rail = 32768 + height - pitch, clipped to 0..65535. Example: h=-1000 and p=200 give
     * 31568.
     */
    private static int[] getBackLUT(final int[] h, final int[] p)
    {
        final int[] result = new int[h.length];
		for(int i=0;i<h.length;i++)
		{
      		result[i] = Utils.clip(Short.MAX_VALUE+1 + h[i] - p[i],0,65535);
		}
		return result;
	}
    /**
     * Inverse of the front/back mapping: height = (f+b)/2 - 32768. Example: f=31968 and b=31568
     * give -1000. Integer division truncates toward zero, so odd sums lose a half step. The result
     * is clipped to ±32767, so -32768 is never produced.
     */
    private static int[] getHeightLUT(final int[] f, final int[] b){
        final int[] result=new int[f.length];
        for(int i=0;i<f.length;i++){
            result[i]=Utils.clip((f[i]+b[i])/2-Short.MAX_VALUE-1, -Short.MAX_VALUE,Short.MAX_VALUE);
        }
        return result;
    }
    /**
     * Pitch = (f-b)/2, truncated toward zero. Example: f=31968 and b=31568 give 200.
     */
    private static int[] getPitchLUT(final int[] f, final int[] b){
        final int[] result=new int[f.length];
        for(int i=0;i<f.length;i++){
            result[i]=Utils.clip((f[i]-b[i])/2, -Short.MAX_VALUE,Short.MAX_VALUE);
        }
        return result;
    }
    private void uploadLuts() {
        uploadLuts(null);

    }
    /**
     * Entry point for callers outside the panel. It stores preserveTracking, so the value also
     * becomes the default choice the next time the store dialog opens.
     */
    public void uploadLuts(boolean preserveTracking,PropertyChangeListener progressListener){
        this.preserveTracking=preserveTracking;
        this.uploadLuts(progressListener);
    }
    /**
     * Runs off the event thread when started from the store button. Here it only queues steps, and
     * the LUT arrays are filled when the worker executes. An unknown SPC model or a null tsxInfo
     * returns without any user-visible message.
     */
    private void uploadLuts(PropertyChangeListener progressListener) {
        if(tsxInfo==null){
            System.err.println("tsxInfo = null");
            return;
        }
        int pageFr;
        int pageBr;
        int pageAr;
        int pageCr;
        boolean invert;
        switch (tsxInfo.getSpcModel()) {
            case SPC_7000:
                pageFr = LutEnum.FLATNESS_HPF.getPage();
                pageBr = LutEnum.FLATNESS_HPR.getPage();
                pageAr = LutEnum.TRACKING_AR.getPage();
                pageCr = LutEnum.TRACKING_CR.getPage();
                invert = false;
                break;
            case SPC_5000:
                pageFr = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBr = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
                pageAr = LegacyLutEnum.PAGE_IAX_ZOOM_TELE.getPage();
                pageCr = LegacyLutEnum.PAGE_CVR_ZOOM_TELE.getPage();
                // The SPC_5000 pages hold the flatness data inverted, so both upload and download
                // pass invert=true for that model. The tracking LUT pages are always read with
                // invert=false.
                invert = true;
                break;
            default:
                System.err.println("Unknown or unsupported SPC Model: "+tsxInfo.getSpcModel());
                return;
        }
        try {
            final SpcLoadSwingWorker upload = tsxInfo.createSpcLoadSwingWorker();
            // Step order: build fr and br from the editor first, then optionally shift them to
            // preserve tracking, then apply them back into the editor and calibration data, then
            // upload. Moving createLutsStep after the preserve steps would overwrite the shifted
            // values.
            upload.add(createLutsStep());
            if(preserveTracking){
                addPreserveLutsSteps(upload, pageFr, pageBr, pageAr, pageCr, invert);
            }
            upload.add(createApplyLutsStep("Applying LUTs...", false));
            boolean toAll=MapUtils.failSafeLoadBoolean(GlobalSettings.getSection("[rigcontrol]"),"lutToAllSpcs", false);
            List<DaisyDeviceDescriptor> devs=null;
            int error=0;
            // Chain-wide upload is only done for SPC_7000 when "lutToAllSpcs" is set. Any failure
            // while refreshing the chain aborts the whole upload and shows a dialog, and a null
            // device list also aborts silently.
            if(toAll&&tsxInfo.getSpcModel()==TsxData.SpcModelEnum.SPC_7000){
                try{
                    this.tsxInfo.updateChainAndInpProcParams(tsxInfo.getDefaultProgressBar());
                    devs=DaisyCopyUtils.getDevicesByKind(2, tsxInfo.getSpc7kChain().getDevices());
                }catch(Exception ex){
                    error=1;
                }finally{
                    if(error!=0){
                        JOptionPane.showMessageDialog(this, "Error while updating chain parameters. Please check or retry.");
                        return;
                    }
                }
                if(devs==null){
                    return;
                }
                for(DaisyDeviceDescriptor ddd:devs){
                    int globalPart=ddd.getGlobalDaisyAddressPart();
                    // Each device of kind 2 gets the same fr and br arrays, addressed by its
                    // global daisy part and sub-address 1.
                    DaisyAddress daisyAddr=new DaisyAddress(globalPart, 1);

                    upload.add7000ChainUploadLutSteps("Uploading H/P front rail flatness LUT to SPC number "+globalPart+" ...", daisyAddr, pageFr, this.fr, invert);
                    upload.add7000ChainUploadLutSteps("Uploading H/P back rail flatness LUT to SPC number "+globalPart+" ...", daisyAddr, pageBr, this.br, invert);
                }
            } else{
                upload.addUploadLutSteps("H/P front rail flatness LUT...", pageFr, fr, invert);
                upload.addUploadLutSteps("H/P back rail flatness LUT...", pageBr, br, invert);
            }
            upload.addPropertyChangeListener(loadListener);
            if(progressListener!=null) upload.addPropertyChangeListener(progressListener);
            upload.execute();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Upload error!", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
            if(tsxInfo!=null&&tsxInfo.getLogger()!=null)
                tsxInfo.getLogger().addText(ex.getMessage());
        }
    }

    /**
     * Downloads both flatness LUTs into the shared fr and br arrays, then applies them to the
     * editor. Here reconstruct=true lets the editor rebuild nodes when the global setting allows
     * it.
     */
    private void downloadLuts() {
        if(tsxInfo==null){
            System.err.println("tsxInfo = null");
            return;
        }
        int pageFr;
        int pageBr;
        boolean invert;
        switch(tsxInfo.getSpcModel()){
            case SPC_7000:
                pageFr = LutEnum.FLATNESS_HPF.getPage();
                pageBr = LutEnum.FLATNESS_HPR.getPage();
                invert = false;
            break;
            case SPC_5000:
                pageFr = LegacyLutEnum.PAGE_HP_FRONT_FLATNESS.getPage();
                pageBr = LegacyLutEnum.PAGE_HP_BACK_FLATNESS.getPage();
                invert = true;
            break;
            default:
                System.err.println("Unknown or unsupported SPC Model: "+tsxInfo.getSpcModel());
                return;
        }
        try{
            final SpcLoadSwingWorker download = tsxInfo.createSpcLoadSwingWorker();
            // The last argument, 4096, is passed through to the worker unchanged. The meaning of
            // that number is not shown here.
            download.addDownloadLutSteps("H/P front rail flatness LUT...", pageFr, fr, invert, 4096);
            download.addDownloadLutSteps("H/P back rail flatness LUT...", pageBr, br, invert, 4096);
            download.add(createApplyLutsStep("Applying downloaded LUTs...", true));
            download.addPropertyChangeListener(loadListener);
            download.execute();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Download error!", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(SpcLoadSwingWorker.class.getName()).log(Level.SEVERE, null, ex);
            if(tsxInfo!=null&&tsxInfo.getLogger()!=null)
                tsxInfo.getLogger().addText(ex.getMessage());
        }
    }

    /**
     * Keeps the load and store buttons disabled while any worker runs and re-enables them only on
     * DONE. lutLoadBtnActionPerformed also disables them before the worker starts.
     */
    private PropertyChangeListener loadListener=new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if("state".equalsIgnoreCase(evt.getPropertyName())){
                if(SwingWorker.StateValue.STARTED.equals(evt.getNewValue())){
                    disableButtons();
                } else if(SwingWorker.StateValue.DONE.equals(evt.getNewValue())){
                    enableButtons();
                }
            }
        }
    };

    private AbstractSpcLoadStep createLutsStep() {
        return new AbstractSpcLoadStep("Creating LUTs..."){
            @Override
            public void perform() throws Exception {
                getFrontLUT(fr);
                getBackLUT(br);
            }
        };
    }

    private void addPreserveLutsSteps(final SpcLoadSwingWorker upload, final int pageFr, final int pageBr, final int pageAr, final int pageCr, final boolean invert) {
        // The downloaded arrays are filled by the worker's earlier steps before
        // createPreservedLutsStep reads them.
        final int[] frspc=new int[LUT_SIZE];
        final int[] brspc=new int[LUT_SIZE];
        final int[] arspc=new int[LUT_SIZE];
        final int[] crspc=new int[LUT_SIZE];
        upload.addDownloadLutSteps("H/P front rail flatness LUT...", pageFr, frspc, invert, 4096);
        upload.addDownloadLutSteps("H/P back rail flatness LUT...", pageBr, brspc, invert, 4096);
        upload.addDownloadLutSteps("3D right front rail tracking LUT...", pageAr, arspc, false, 4096);
        upload.addDownloadLutSteps("3D right back rail tracking LUT...", pageCr, crspc, false, 4096);
        // Only the last entry of each tracking LUT is used, as the reference position for the
        // preserve calculation. Its download must come before this step in the same worker, so the
        // order of the adds matters.
        upload.add(createPreservedLutsStep(frspc, brspc, arspc, crspc));
    }

    /**
     * Shifts the new front and back LUTs so that, at the rail positions the rig's tracking LUTs
     * give for their last entry, they match the flatness LUTs read back from the rig. Example: if
     * the downloaded front LUT gives 30000 at arnull and the new one gives 30120, every entry of
     * fr drops by 120. After this step, fr and br are no longer clipped to 0..65535.
     */
    private AbstractSpcLoadStep createPreservedLutsStep(final int[] frspc,final int[] brspc,final int[] arspc,final int[] crspc) {
        return new AbstractSpcLoadStep("Preserve Calculation..."){
            @Override
            public void perform() throws Exception {
                final int arnull=arspc[arspc.length-1]; // read once the downloads have run
                final int crnull=crspc[crspc.length-1];
                final int frnullspc=(int)Math.round(Utils.curveInterpolate(frspc,arnull, 0.0,65535.0));
                final int brnullspc=(int)Math.round(Utils.curveInterpolate(brspc,crnull, 0.0,65535.0));
                final int frnullnew=(int)Math.round(Utils.curveInterpolate(fr, arnull, 0.0,65535.0));
                final int brnullnew=(int)Math.round(Utils.curveInterpolate(br, crnull, 0.0,65535.0));
                final int frdiff=frnullnew-frnullspc;
                final int brdiff=brnullnew-brnullspc;
                for(int i=0;i<LUT_SIZE;i++){
                    fr[i]-=frdiff;
                    br[i]-=brdiff;
                }
            }
        };
    }

    /**
     * Writes fr and br into the editor and into the calibration data under the keys FrontHP+RIGHT
     * and BackHP+RIGHT. Both the upload path and the download path end with this step, so the
     * editor shows what was last sent or received.
     */
    private AbstractSpcLoadStep createApplyLutsStep(final String name, final boolean reconstruct) {
        return new AbstractSpcLoadStep(name){
            @Override
            public void perform() throws Exception {
                applyLuts(fr, br);
                if(reconstruct&&GlobalSettings.isReconstructNodesEnabled()){
                    splineCalibPanel.reconstructNodes();
                }
                final String hpFr = TsxData.MotorEnum.FrontHP.toString()+TsxData.MotorTypeEnum.RIGHT;
                final String hpBr = TsxData.MotorEnum.BackHP.toString()+TsxData.MotorTypeEnum.RIGHT;
                tsxInfo.getTsxCalib().getTsxCalibData().setFlatnessLUT(hpFr, fr);
                tsxInfo.getTsxCalib().getTsxCalibData().setFlatnessLUT(hpBr, br);
            }
        };
    }
    private interface HpFbRecalc{
        double recalcC(double a, double b);
        double recalcD(double a, double b);
    }
    private JButton createRemoveWarningBtn() {
        final JButton btn=new JButton("Hide");
        btn.setBackground(new Color(0, 0, 0, 0));
        btn.setToolTipText("Click to remove this message");
        btn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                hideWarning();
            }
        });
        return btn;
    }
    private void showWarning(final String warning, final JButton action) {
        warnLabel.setText("  "+warning);
        warnPanel.removeAll();
        warnPanel.add(warnLabel);
        if(action!=null){
            warnPanel.add(action);
        }
        warnPanel.setVisible(true);
    }
    private void hideWarning() {
        warnPanel.setVisible(false);
    }
    /**
     * Rig limits are applied only while the panel is showing. The componentShown handler calls
     * updateAll to catch up on anything missed while hidden.
     */
    private void applyRig() {
        if(updateDisabled||!isVisible()||!isShowing()) return;
        if(tsxInfo==null){
            return;
        }
        switch(tsxInfo.getSpcModel()){
            case SPC_7000:
                applyRig7000();
            break;
            case SPC_5000:
                applyRig5000();
            break;
        }
    }
    private void applyRig5000() {
        // This warning is shown only once for the lifetime of the panel.
        if(warn5000){
            showWarning("Some newer features might not work with SPC-5000", createRemoveWarningBtn());
            warn5000=false;
        }
    }
    /**
     * The CvD maximum is twice varD, capped at 65535. The curve is reset to the default value only
     * when the rig model changes, so edits survive repeated applies for the same model.
     */
    private void applyRig7000() {
        final RigDefaults rig=tsxInfo.getRigDefaults();
        final int maxCvd=Math.min(rig.varD*2,65535);
        final int defCvd=rig.clNull;
        splineCalibPanel.setRailOptions(RAIL_CvD, 0, defCvd, maxCvd);
        if(rig.model!=rigmodel){
            splineCalibPanel.clearCurve(RAIL_CvD, defCvd);
            rigmodel=rig.model;
        }
    }
    /**
     * Saves and restores updateDisabled instead of clearing it, so it can be nested inside other
     * guarded updates.
     */
    private void activateLensControls() {
         final boolean wasDisabled=updateDisabled;
            updateDisabled=true;
            final boolean f=tsxInfo.getTsxMetric().isFocusActive();
            final boolean i=tsxInfo.getTsxMetric().isIrisActive();
            final boolean z=tsxInfo.getTsxMetric().isZoomActive();
            focusRailControl.setEnabled(f);
            irisRailControl.setEnabled(i);
            zoomRailControl.setEnabled(z);
            jCheckBoxFocusActive.setSelected(f);
            jCheckBoxIrisActive.setSelected(i);
            jCheckBoxZoomActive.setSelected(z);
            final boolean selected=f&&i&&z;
            final boolean deselected=!(f||i||z);
            if(selected||deselected) tristateCheckBoxLensActiveAll1.setSelected(selected);
            else tristateCheckBoxLensActiveAll1.setIndeterminate();
            updateDisabled=wasDisabled;
    }
    private void updateLensValues()
    {
            final boolean wasDisabled=updateDisabled;
            updateDisabled=true;
            focusRailControl.setValue(tsxInfo.getTsxMetric().getFocusValue());
            irisRailControl.setValue(tsxInfo.getTsxMetric().getIrisValue());
            zoomRailControl.setValue(tsxInfo.getTsxMetric().getZoomValue());
            jLabelLensFocusUnit.setText(tsxInfo.getTsxMetric().getFocusMetric().toString(3, 2));
            jLabelLensIrisUnit.setText(tsxInfo.getTsxMetric().getIrisMetric().toString(3, 2));
            jLabelLensZoomUnit.setText(tsxInfo.getTsxMetric().getZoomMetric().toString(3, 2));
            updateDisabled=wasDisabled;
    }

    /**
     * Ignores notifications while the panel is updating itself or is hidden.
     */
    @Override
	public void update(final Observable arg0, final Object arg1) {
        if(updateDisabled)
            return;
        if(!isVisible()||!isShowing()) return;
        if(arg0 instanceof TsxMotorControl){
            final TsxMotorControl mctl=(TsxMotorControl)arg0;
            updateHorizontalMotors(mctl);
            updateVerticalMotors(mctl);
        } else if(arg0 instanceof TsxMetricControl){
            updateLensValues();
            activateLensControls();
        } else if(arg0 instanceof AbstractFieldMap){
            applyRig();
        }
	}
    /**
     * Pushes the editor's current rail and X values to the motors. It also enables the CV/IO and
     * H/P motor groups when the panel is shown.
     */
    private void updateAll() {
        if(tsxInfo==null)
            return;
        applyRig();
        updateLensValues();
        activateLensControls();
        final boolean wasDisabled=updateDisabled;
        updateDisabled=true;
        final TsxMotorControl m = tsxInfo.getTsxMotor();
        m.setCvIoActive(true);
        m.setHpActive(true);
        setVerticalMotors();
        setHorizontalMotors();
        updateDisabled=wasDisabled;
    }

    /**
     * filesFound is a bit set: 1 means a LUT file was found and 2 means a settings file was found.
     * The case labels report the file that is missing, not the one found. A load error inside a
     * file is added to the list and does not abort the other file.
     */
    @Override
    public List<ErrorDefinition> load(final WindowStatusStorage loadObject) {
        updateAll();
        final File file = loadObject.getSubDirectory();
        final String fileNameWithoutExtension = loadObject.getFileNameWithoutExtension();
        final File[] files = TsxConstants.getFilesInDirectory( file,TsxConstants
            .FILEFILTER_MULTI_FILE( new String[]{ FLATNESS_LUT_EXTENSION,
                EXTENSION_ADDITIONAL_SETTINGS } ) );
        File lutFile=null;
        File guiFile=null;
        // filesFound: 1 = LUT file found, 2 = settings file found, 3 = both
        int filesFound=0;
        for(final File f:files){
            if(FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)){
                if(f.getName().toLowerCase().endsWith(FLATNESS_LUT_EXTENSION)){
                    lutFile=f;
                    filesFound++;
                    if(guiFile!=null)
                        break;
                } else if(f.getName().toLowerCase().endsWith(EXTENSION_ADDITIONAL_SETTINGS)){
                    guiFile=f;
                    filesFound+=2;
                    if(lutFile!=null)
                        break;
                }
            }
        }
        final List<ErrorDefinition> err=new ArrayList<ErrorDefinition>();
        final String path=loadObject.getDirectory().getAbsolutePath().concat(File.separator).concat(loadObject.getFileNameWithoutExtension());
        final String lutPath=path.concat(FLATNESS_LUT_EXTENSION);
        final String guiPath=path.concat(EXTENSION_ADDITIONAL_SETTINGS);
        switch(filesFound){
          case 0:
              final ErrorDefinition tErr=ErrorEnum.getErrDefForErrorCode(-503);
              tErr.setInfo(path.concat(": *").concat(FLATNESS_LUT_EXTENSION).concat(" and : *").concat(EXTENSION_ADDITIONAL_SETTINGS));
              err.add(tErr);
          break;
          case 1:
              final ErrorDefinition guiErr=ErrorEnum.getErrDefForErrorCode(-503);
              guiErr.setInfo(guiPath);
              err.add(guiErr);
          break;
          case 2:
              final ErrorDefinition lutErr=ErrorEnum.getErrDefForErrorCode(-503);
              lutErr.setInfo(lutPath);
              err.add(lutErr);
          break;
        }
        int errCode = 0;
        if(filesFound==1||filesFound==3){
            final boolean hpModeSave=hpMode;
            setHpMode(false);
            final LUTFileStorageFlatness lfst=new LUTFileStorageFlatness();
            lfst.addStorable(splineCalibPanel.getGraph());
            try{
                errCode=lfst.loadFromFile(lutFile.getAbsolutePath());
                if(ErrorEnum.isError(errCode)){
                    throw new IOException();
                }
                splineCalibPanel.updateAfterLUTLoad(errCode);
                // The code is reset so that a later exception is reported as internal (-504)
                // rather than as this file's code.
                errCode=0;
            } catch (Exception e) {
                final ErrorDefinition tErr;
                if(errCode==0){
                    //internal error
                    tErr=ErrorEnum.getErrDefForErrorCode(-504);
                } else{
                    //other error
                    tErr=ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tErr.setInfo(lutPath);
                err.add(tErr);
                errCode=0;
            } finally{
                setHpMode(hpModeSave);
            }
        }
        if(filesFound==2||filesFound==3){
            try{
                errCode=loadWizardFromFile(guiFile);
                 if(ErrorEnum.isError(errCode)){
                    throw new IOException();
                }
                if(tsxInfo!=null){
                    updateHorizontalMotors(tsxInfo.getTsxMotor());
                }
            } catch (Exception e) {
                final ErrorDefinition tErr;
                if(errCode==0){
                    //internal error
                    tErr=ErrorEnum.getErrDefForErrorCode(-504);
                } else{
                    //other error
                    tErr=ErrorEnum.getErrDefForErrorCode(errCode);
                }
                tErr.setInfo(guiPath);
                err.add(tErr);
            }
        }
        return err;
    }

    @Override
    public List<ErrorDefinition> save(final String fileName) {
        final List<ErrorDefinition> err=new ArrayList<ErrorDefinition>();
        final File file=new File(fileName);
        String path=file.getAbsolutePath();
        if(!path.toLowerCase().endsWith(FLATNESS_LUT_EXTENSION))
            path=path+FLATNESS_LUT_EXTENSION;
        final LUTFileStorageFlatness lfst=new LUTFileStorageFlatness();
        lfst.addStorable(splineCalibPanel.getGraph());
        final boolean hpModeSave=hpMode;
        setHpMode(false);
        try {
            lfst.saveToFile(path);
        } catch (IOException ex) {
            final ErrorDefinition lutErr=ErrorEnum.getErrDefForErrorCode(-505);
            lutErr.setInfo(path);
            err.add(lutErr);
        } catch (Exception e) {
            showWarning("An unknown Exception occured while trying to write data to file: "+path, createRemoveWarningBtn());
            final ErrorDefinition lutErr=ErrorEnum.getErrDefForErrorCode(ErrorEnum.ERROR_UNKNOWN);
            lutErr.setInfo(path);
            err.add(lutErr);
        } finally{
            setHpMode(hpModeSave);
        }
        // save settings for other gui elements
        final IniStyleSettings settings=new IniStyleSettings();
        settings.setValue("[general]", "version", "1.000");
        // The active tab is recorded only when the panel sits directly in a JTabbedPane. load
        // never reads this value back.
        if(getParent() instanceof JTabbedPane)
            settings.setValue("[general]", "activeTab", String.valueOf(((JTabbedPane)getParent()).getSelectedIndex()));
        settings.setValue(SECTION_FOCUS, ATTR_VALUE_R, String.valueOf(focusRailControl.getValue()));
        settings.setValue(SECTION_FOCUS, ATTR_ACTIVE, String.valueOf(jCheckBoxFocusActive.isSelected()));
        settings.setValue(SECTION_IRIS, ATTR_VALUE_R, String.valueOf(irisRailControl.getValue()));
        settings.setValue(SECTION_IRIS, ATTR_ACTIVE, String.valueOf(jCheckBoxIrisActive.isSelected()));
        settings.setValue(SECTION_ZOOM, ATTR_VALUE_R, String.valueOf(zoomRailControl.getValue()));
        settings.setValue(SECTION_ZOOM, ATTR_ACTIVE, String.valueOf(jCheckBoxZoomActive.isSelected()));
        settings.setValue(SECTION_3D, ATTR_VALUE_RFB3D, String.valueOf(splineCalibPanel.getXPosition()));
        try
        {
            // Only the ".flut" suffix, in any case, is replaced.
            if(path.toLowerCase().endsWith(FLATNESS_LUT_EXTENSION)) path=path.substring(0, path.length()-FLATNESS_LUT_EXTENSION.length())+EXTENSION_ADDITIONAL_SETTINGS;
            settings.save(path);
        }
        catch (IOException ex)
		{
            final ErrorDefinition guiErr=ErrorEnum.getErrDefForErrorCode(-505);
            guiErr.setInfo(path);
            err.add(guiErr);
		}
        return err; 
    }

    @Override
    public void setChooserDir(final File dir) {
        jfc.setCurrentDirectory(dir);
    }

    @Override
    public void quit() {
        splineCalibPanel.quit();
    }

    @Override
    public void applyConfiguration(final Map<String, String> defaults) {
        final Boolean mode=MapUtils.failSafeLoadBoolean(defaults, "hpmode", false);
        setHpMode(mode);
    }

    @Override
    public void getConfiguration(final Map<String, String> defaults) {
        defaults.put("hpmode", Boolean.toString(getHpMode()));
    }

    @Override
    public void setWizardStepDoneObject(final WizardStepDone wsd)
    {
        wizStepDone = wsd;
    }

    @Override
    public void deleteWizardStepDoneObject()
    {
        wizStepDone = null;
    }

    @Override
    public void checkToFireStepDoneEvent(final String eventName)
    {
        if (wizStepDone != null && wizStepDone.setDone(eventName))
        {
            firePropertyChange("stepDoneEvent", null, wizStepDone);
        }
    }

    @Override
    public String getSectionName() {
        return SECTION_3D;
    }
    public Action getHpModeAction(){
        return hpModeAction;
    }

    /**
     * Shared by both radio items. Selecting either one reads the height/pitch item's state.
     */
    private Action hpModeAction=new AbstractAction() {
        @Override
        public void actionPerformed(final ActionEvent e) {
            setHpMode(hpMenuItem.isSelected());
        }
    };

}
