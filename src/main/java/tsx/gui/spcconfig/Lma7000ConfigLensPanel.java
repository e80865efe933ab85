/*
 * A Swing settings page for the digital lens inputs of the device at one daisy-chain address. It
 * reads and writes the input parameters, input status and processing parameters that the chain
 * holds in the TsxInfoCollection. On refresh, updateParameterPage fills the lens-type list from
 * the firmware version and the reported protocols, then copies the iris source, iris mode, input
 * direction flags and lens motor flags into the widgets. On save, fillParameterPage turns the
 * widgets back into input sources, port assignments, the iris mode and the direction flags. Motor
 * check boxes and the iris mode box write straight away. The updateDisabled flag stops these
 * writes from starting a nested refresh or save.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.paramaccess.spc7k.ControllerEnum;
import com.j3d.comm.paramaccess.spc7k.InputSource;
import com.j3d.comm.paramaccess.spc7k.PortEnum;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.version.M3Version;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import tsx.control.TsxInfoCollection;
import tsx.gui.components.WarningPanel;

public class Lma7000ConfigLensPanel extends AbstractConfigPanel {

    /**
     * Indexes into the iris source combo model, in the order "Left Eye", "Right Eye". Index 1 also
     * marks a source on port DIG1 when the parameters are read back.
     */
    private static final int IDX_IRIS_SOURCE_LEFT_EYE  = 0;
    private static final int IDX_IRIS_SOURCE_RIGHT_EYE = 1;
    
    /**
     * Indexes into the iris mode combo model. The selected index is written as the IRISMODE value
     * and read back as one, so this order must match the values the processing parameters use.
     */
    private static final int IDX_IRIS_MODE_SINGLE_SOURCE = 0;
    private static final int IDX_IRIS_MODE_RELATIVE      = 1;
    private static final int IDX_IRIS_MODE_ABSOLUTE      = 2;    
            
    /**
     * Shows a ControllerEnum by its getName() text and anything else by toString(), with an empty
     * string for null. The super call comes first so that selection colours and fonts are still
     * set before the text is replaced.
     */
    private class LensTypeComboBoxRenderer extends BasicComboBoxRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof ControllerEnum) {
                setText(((ControllerEnum)value).getName());
            } else {
                setText(value == null? "" : value.toString());
            }
            return this;
        }
    }
    
        
    /**
     * Chain address of the device this page edits. It selects the input parameters, input status,
     * device descriptor and warning-panel registration.
     */
    private final int globalAddr;
    /**
     * Guard held while the page writes to the parameters or copies them into widgets.
     * updateParameterPage and fillParameterPage return at once while it is set. Each setter saves
     * the old value and restores it, so the guard still holds when calls are nested.
     */
    private boolean updateDisabled = false;
    /**
     * Protocol mask used for the last rebuild of the lens-type list. The start value -1 forces a
     * rebuild on the first refresh.
     */
    private int lastProtocols = -1;
    
    /**
     * Only builds the widgets. No data is loaded until a TsxInfoCollection is set and
     * updateParameterPage runs, for example from addObservers.
     */
    public Lma7000ConfigLensPanel(int globalAddr) {
        this.globalAddr = globalAddr;
        initComponents();
    }

    private JCheckBox jCheckBoxEnableFocus;
    private JCheckBox jCheckBoxEnableIris;
    private JCheckBox jCheckBoxEnableIs;
    private JCheckBox jCheckBoxEnableVap;
    private JCheckBox jCheckBoxEnableZoom;
    private JCheckBox jCheckBoxHorizontalVap;
    private JCheckBox jCheckBoxIrisQuery;
    private JComboBox jComboBoxIrisMode;
    private JComboBox jComboBoxIrisSrc;
    private JComboBox jComboBoxLensType;
    private JLabel jLabelInp_DirnsILeft;
    private JLabel jLabelInp_DirnsIRight;
    private JLabel jLabelIrisMode;
    private JLabel jLabelIrisSrc;
    private JLabel jLabelLensType;
    private JLabel jLabelSpacer1;
    private JLabel jLabelSpacer2;
    private JLabel jLabelSpacer3;
    private JPanel jPanelInputDirections;
    private JPanel jPanelLensMotors;
    private JPanel jPanelLensSelection;
    private JTextPane jTextPaneInfo;
    private JToggleButton jToggleButtonInp_DirnsILeft;
    private JToggleButton jToggleButtonInp_DirnsIRight;
    private WarningPanel warnPanel;
    
    /**
     * Builds three titled sub-panels in a GridBagLayout: lens selection on the left spanning two
     * rows, motor settings and input directions in column 1, and the warning panel across both
     * columns in row 2.
     */
    private void initComponents() {
        
        jPanelLensSelection = new JPanel();
        jLabelSpacer1 = new JLabel();
        jComboBoxLensType = new JComboBox();
        jComboBoxIrisMode = new JComboBox();
        jComboBoxIrisSrc = new JComboBox();
        jLabelLensType = new JLabel();
        jLabelIrisMode = new JLabel();
        jLabelIrisSrc = new JLabel();
        jLabelSpacer2 = new JLabel();
        jLabelSpacer3 = new JLabel();
        jTextPaneInfo = new JTextPane();
        jPanelLensMotors = new JPanel();
        jCheckBoxEnableFocus = new JCheckBox();
        jCheckBoxEnableIris = new JCheckBox();
        jCheckBoxEnableZoom = new JCheckBox();
        jCheckBoxEnableIs = new JCheckBox();
        jCheckBoxEnableVap = new JCheckBox();
        jCheckBoxHorizontalVap = new JCheckBox();
        jCheckBoxIrisQuery = new JCheckBox();
        jPanelInputDirections = new JPanel();
        jLabelInp_DirnsILeft = new JLabel();
        jLabelInp_DirnsIRight = new JLabel();
        jToggleButtonInp_DirnsILeft = new JToggleButton();
        jToggleButtonInp_DirnsIRight = new JToggleButton();
        warnPanel = new WarningPanel();

        setLayout(new GridBagLayout());

        jPanelLensSelection.setBorder(BorderFactory.createTitledBorder("Lens Selection"));
        jPanelLensSelection.setLayout(new GridBagLayout());

        // Spacer labels without a gridx take the next relative cell. They only give the selection
        // grid a minimum width.
        jLabelSpacer1.setText(" ");
        jLabelSpacer1.setPreferredSize(new Dimension(100, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jLabelSpacer1, gridBagConstraints);

        // Choosing a lens type enables only the motor options that lens supports. The list itself
        // is filled later by fillLensTypeComboBox.
        jComboBoxLensType.setRenderer(new LensTypeComboBoxRenderer());
        jComboBoxLensType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxLensTypeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jComboBoxLensType, gridBagConstraints);

        // The iris mode box has two listeners. The item listener updates the source box and the
        // info text. The action listener writes the index to the processing parameters.
        jComboBoxIrisMode.setModel(new DefaultComboBoxModel(new String[] { "Single Source", "Relative", "Absolute" }));
        jComboBoxIrisMode.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                setSettingsLabel(evt);
            }
        });
        jComboBoxIrisMode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxIrisModeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jComboBoxIrisMode, gridBagConstraints);

        // Both source choices feed setSettingsLabel so the info text follows the selection. The
        // index also decides which eye gets which direction bit and port.
        jComboBoxIrisSrc.setModel(new DefaultComboBoxModel(new String[] { "Left Eye", "Right Eye" }));
        jComboBoxIrisSrc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                setSettingsLabel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jComboBoxIrisSrc, gridBagConstraints);

        jLabelLensType.setText("Lens Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelLensSelection.add(jLabelLensType, gridBagConstraints);

        jLabelIrisMode.setText("Iris Mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelLensSelection.add(jLabelIrisMode, gridBagConstraints);

        jLabelIrisSrc.setText("Iris Source");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelLensSelection.add(jLabelIrisSrc, gridBagConstraints);

        jLabelSpacer2.setText(" ");
        jLabelSpacer2.setPreferredSize(new Dimension(100, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jLabelSpacer2, gridBagConstraints);

        jLabelSpacer3.setText(" ");
        jLabelSpacer3.setPreferredSize(new Dimension(70, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensSelection.add(jLabelSpacer3, gridBagConstraints);

        // HTML pane styled like a tooltip. updateInfo rebuilds its whole text on every change.
        jTextPaneInfo.setBackground(UIManager.getDefaults().getColor("ToolTip.background"));
        jTextPaneInfo.setBorder(new LineBorder(new Color(0, 0, 0), 2, true));
        jTextPaneInfo.setContentType("text/html");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        jPanelLensSelection.add(jTextPaneInfo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelLensSelection, gridBagConstraints);

        jPanelLensMotors.setBorder(BorderFactory.createTitledBorder("Lens Motor Settings"));
        jPanelLensMotors.setLayout(new GridBagLayout());

        // Every motor check box routes to applyLma, which writes the combined flag word of all
        // boxes at once, not just the one clicked.
        jCheckBoxEnableFocus.setText("Focus Enable");
        jCheckBoxEnableFocus.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxEnableFocus, gridBagConstraints);

        jCheckBoxEnableIris.setText("Iris Enable");
        jCheckBoxEnableIris.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxEnableIris, gridBagConstraints);

        jCheckBoxEnableZoom.setText("Zoom Enable");
        jCheckBoxEnableZoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxEnableZoom, gridBagConstraints);

        // The IS, VAP, horizontal VAP and iris query boxes start disabled.
        // jComboBoxLensTypeActionPerformed enables them only for the matching lens type.
        jCheckBoxEnableIs.setText("IS Enable");
        jCheckBoxEnableIs.setEnabled(false);
        jCheckBoxEnableIs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxEnableIs, gridBagConstraints);

        jCheckBoxEnableVap.setText("VAP Enable");
        jCheckBoxEnableVap.setEnabled(false);
        jCheckBoxEnableVap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxEnableVap, gridBagConstraints);

        jCheckBoxHorizontalVap.setText("VAP Horizontal");
        jCheckBoxHorizontalVap.setEnabled(false);
        jCheckBoxHorizontalVap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxHorizontalVap, gridBagConstraints);

        jCheckBoxIrisQuery.setText("Iris Query Enable");
        jCheckBoxIrisQuery.setEnabled(false);
        jCheckBoxIrisQuery.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyLma(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        jPanelLensMotors.add(jCheckBoxIrisQuery, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelLensMotors, gridBagConstraints);

        jPanelInputDirections.setBorder(BorderFactory.createTitledBorder("Input Directions"));
        jPanelInputDirections.setLayout(new GridBagLayout());

        jLabelInp_DirnsILeft.setText("Left Eye");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelInputDirections.add(jLabelInp_DirnsILeft, gridBagConstraints);

        jLabelInp_DirnsIRight.setText("Right Eye");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        jPanelInputDirections.add(jLabelInp_DirnsIRight, gridBagConstraints);

        // Unselected shows the "previous" arrow and selected the "next" arrow. Only the selected
        // state matters to getInputDirns.
        jToggleButtonInp_DirnsILeft.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png")));
        jToggleButtonInp_DirnsILeft.setMargin(new Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsILeft.setSelectedIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png")));
        jToggleButtonInp_DirnsILeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonInp_DirnsILeftinpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 5, 1, 1);
        jPanelInputDirections.add(jToggleButtonInp_DirnsILeft, gridBagConstraints);

        jToggleButtonInp_DirnsIRight.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png")));
        jToggleButtonInp_DirnsIRight.setMargin(new Insets(1, 1, 1, 1));
        jToggleButtonInp_DirnsIRight.setSelectedIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png")));
        jToggleButtonInp_DirnsIRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonInp_DirnsIRightinpDirnsActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 5, 1, 1);
        jPanelInputDirections.add(jToggleButtonInp_DirnsIRight, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanelInputDirections, gridBagConstraints);

        // Row 2 below both columns, spanning their width. addObservers hands this panel to the
        // chain for this address.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        add(warnPanel, gridBagConstraints);
    }

    /**
     * Writes the flag word from getLensMotors as LENS_MOTORS, then updates the direction widgets
     * and info text. The iris-query box may have changed, and that gates them. It does nothing
     * until both the info collection and this address's parameters exist.
     */
    private void applyLma(java.awt.event.ActionEvent evt) {
        if (getTsxInfo() == null || getParams() == null) return;
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        getParams().setValue(Spc7000Config.LENS_MOTORS, getLensMotors());
        enableDirectionButtons();
        updateDisabled = wasDisabled;
    }

    /**
     * Writes the selected index directly as IRISMODE. It also fires when updateProcParams sets the
     * index, which writes the same value back.
     */
    private void jComboBoxIrisModeActionPerformed(java.awt.event.ActionEvent evt) {
        if ( getProcParams() == null ) return;
        getProcParams().setValue(Spc7000Config.IRISMODE, jComboBoxIrisMode.getSelectedIndex());
    }

    /**
     * getSelectedItem is null while the list is empty. The equals tests on the constants then give
     * false, and every lens-specific box is disabled. A Canon digital lens enables the VAP,
     * horizontal VAP and iris query boxes. A Fujinon digital lens enables only IS.
     */
    private void jComboBoxLensTypeActionPerformed(java.awt.event.ActionEvent evt) {
        ControllerEnum port = (ControllerEnum)
                jComboBoxLensType.getSelectedItem();
        boolean enableCanonLens = ControllerEnum.CANON_DIG_LENS.equals(port);
        boolean enableFujinonLens = ControllerEnum.FUJINON_DIG_LENS.equals(port);
        
        jCheckBoxEnableVap.setEnabled(enableCanonLens);
        jCheckBoxHorizontalVap.setEnabled(enableCanonLens);
        jCheckBoxIrisQuery.setEnabled(enableCanonLens);
        
        jCheckBoxEnableIs.setEnabled(enableFujinonLens);
        enableDirectionButtons();
    }

    /**
     * Absolute mode uses both eyes, so the source choice is turned off there.
     * enableDirectionButtons also sets this box's enabled state, and whichever of the two runs
     * last decides it.
     */
    private void setSettingsLabel(java.awt.event.ItemEvent evt) {
        boolean enableIrisSrc = IDX_IRIS_MODE_ABSOLUTE != jComboBoxIrisMode.getSelectedIndex();
        jComboBoxIrisSrc.setEnabled(enableIrisSrc);
        updateInfo();
    }

    private void jToggleButtonInp_DirnsILeftinpDirnsActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void jToggleButtonInp_DirnsIRightinpDirnsActionPerformed(java.awt.event.ActionEvent evt) {
    }

    public int getGlobalAddr() {
        return globalAddr;
    }

    /**
     * Each of these lookups turns a missing info collection or chain, which shows up as a
     * NullPointerException in the call chain, into null. Callers test for null instead.
     */
    private Spc7000InpParams getParams() {
        try {
            return getTsxInfo().getSpc7kChain().getInpParams(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    private Spc7000InpStatus getStatus() {
        try {
            return getTsxInfo().getSpc7kChain().getInpStatus(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    private DaisyDeviceDescriptor getDevice() {
        try {
            return getTsxInfo().getSpc7kChain().getDevices().findDevice(globalAddr);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    private Spc7000ProcParams getProcParams() {
        try {
            return getTsxInfo().getSpc7kChain().getProcParams();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    /**
     * Passes the collection to the superclass only when it is a different instance, so setting the
     * same one again has no effect.
     */
    @Override
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        if (getTsxInfo() == tsxInfo) return;
        super.setTsxInfo(tsxInfo);
    }

    /**
     * The input unit is unit 3 of the device. Without a device or unit the version counts as
     * v0.0.0. Only firmware newer than v0.4.0 is asked for PROTOCOL_INFO, and older units use the
     * mask 2. The list is rebuilt only when the mask changes, so repeated refreshes keep the
     * user's selection.
     */
    private void fillLensTypeComboBox() {
        DaisyDeviceDescriptor device = getDevice();
        DaisyUnitDescriptor inp = device != null ? device.findUnit(3) : null;
        M3Version version = inp != null ? inp.getFirmwareVersion() : new M3Version("v0.0.0");
        
        // older firmware does not report its protocols
        int protocols = 2;
        if (version.isNewerThan(new M3Version("v0.4.0"))) {
            protocols = (int)getStatus().getValue(Spc7000InpStatus.Fields.PROTOCOL_INFO);
        }
        
        if (protocols != lastProtocols) {
            lastProtocols = protocols;
            
            // Remembers the current lens before clearing. removeAllItems leaves the selection
            // empty, so it cannot be read afterwards.
            Object selection = jComboBoxLensType.getSelectedItem();
            ControllerEnum previous;
            if (selection instanceof ControllerEnum) {
                previous = (ControllerEnum)selection;
            } else {
                previous = ControllerEnum.NONE;
            }

            jComboBoxLensType.removeAllItems();
            // Lists each digital controller supported by this protocol mask and firmware, plus the
            // NONE entry, which is always kept so there is a fallback selection.
            for (ControllerEnum controller : ControllerEnum.values()) {
                if ((controller.isSupported(protocols, version) && controller.isDigital())
                    || controller.isNone())
                {
                    jComboBoxLensType.addItem(controller);
                }
            }

            // Reselecting fires the lens-type action listener, which sets the motor box enablement
            // for the restored or NONE lens.
            if (previous.isSupported(protocols, version)) {            
                jComboBoxLensType.setSelectedItem(previous);
            } else {
                jComboBoxLensType.setSelectedItem(ControllerEnum.NONE);
            }
        }
    }

    /**
     * Builds the INP_INVERT flags: bit value 2 (2 << 0) for the eye chosen as iris source and 32
     * (2 << 4) for the other eye. Example: source Right Eye with both toggles selected gives 32
     * for the left toggle plus 2 for the right, so 34. With no toggle selected the result is 0.
     */
    private int getInputDirns() {
        int result = 0;
        boolean isIrisSrcLeft = IDX_IRIS_SOURCE_LEFT_EYE == jComboBoxIrisSrc.getSelectedIndex();
        // the iris source eye uses the flag at shift 0, the other eye the flag at shift 4
        if (jToggleButtonInp_DirnsILeft.isSelected()) {
            result |= 2 << (isIrisSrcLeft ? 0 : 4);
        }
        if (jToggleButtonInp_DirnsIRight.isSelected()) {
            result |= 2 << (!isIrisSrcLeft ? 0 : 4);
        }
        return result;
    }

    /**
     * Inverse of getInputDirns, using the same source-dependent masks. The iris source box must
     * already hold its loaded value, or the flags land on the wrong eye. Setting the selected
     * state fires no action event, so no write follows.
     */
    private void setInputDirns(int flags) {
        boolean isIrisSrcLeft = IDX_IRIS_SOURCE_LEFT_EYE == jComboBoxIrisSrc.getSelectedIndex();
        int irisLeft  = 2 << ( isIrisSrcLeft ? 0 : 4);
        int irisRight = 2 << (!isIrisSrcLeft ? 0 : 4);
        jToggleButtonInp_DirnsILeft.setSelected((flags & irisLeft) == irisLeft);
        jToggleButtonInp_DirnsIRight.setSelected((flags & irisRight) == irisRight);
    }

    /**
     * Each box sets the same bit in the low byte and the high byte. Example: Focus and Iris give
     * 0x101 | 0x202 = 0x303. With nothing selected the result is 0.
     */
    private int getLensMotors() {
        int result = 0;
        if (jCheckBoxEnableFocus.isSelected()) {
            result |= 0x101;
        }
        if (jCheckBoxEnableIris.isSelected()) {
            result |= 0x202;
        }
        if (jCheckBoxEnableZoom.isSelected()) {
            result |= 0x404;
        }
        if (jCheckBoxEnableIs.isSelected()) {
            result |= 0x1010;
        }
        if (jCheckBoxEnableVap.isSelected()) {
            result |= 0x808;
        }
        if (jCheckBoxIrisQuery.isSelected()) {
            result |= 0x4040;
        }
        if (jCheckBoxHorizontalVap.isSelected()) {
            result |= 0x8080;
        }
        return result;
    }

    /**
     * A box is checked when either of its two bits is set. For example, 0x100 alone still checks
     * Focus. setSelected fires no action event, so loading these values does not call applyLma.
     */
    private void setLensMotors(int regVal) {
        jCheckBoxEnableFocus.setSelected((regVal & 0x101) != 0);
        jCheckBoxEnableIris.setSelected((regVal & 0x202) != 0);
        jCheckBoxEnableZoom.setSelected((regVal & 0x404) != 0);
        jCheckBoxEnableIs.setSelected((regVal & 0x1010) != 0);
        jCheckBoxEnableVap.setSelected((regVal & 0x808) != 0);
        jCheckBoxIrisQuery.setSelected((regVal & 0x4040) != 0);
        jCheckBoxHorizontalVap.setSelected((regVal & 0x8080) != 0);
    }

    /**
     * Returns one HTML paragraph with a left margin of indent pixels, 2px top and bottom margins,
     * and the given CSS font string. The content is inserted as is, without escaping.
     */
    private String createParagraph(int indent, String font, String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<p style=\"").
                append("margin-left:").append(indent).append("px;").
                append("margin-top:2px;").
                append("margin-bottom:2px;").
                append(font).
                append("\">");
        sb.append(content);
        sb.append("</p>");
        return sb.toString();
    }

    private String fontText = "font:tahoma;font-size:11pt;";
    private String fontHeader = "font:tahoma;font-weight:bold;font-size:12pt;";

    /**
     * Always lists the fixed port mapping, right eye on Digital 1 and left eye on Digital 2, the
     * same mapping setParameters uses. The iris usage section appears only when iris query is
     * active.
     */
    private void updateInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head></head><body style=\"").
                append("margin:8pt;").
                append("\">");

        sb.append(createParagraph(0, fontHeader, "Connections: "));
        sb.append(createParagraph(8, fontText,
                "Right Eye - " + "Digital 1"));
        sb.append(createParagraph(8, fontText,
                "Left Eye - " + "Digital 2"));
        if (isIrisQueried()) {
            sb.append(createParagraph(0, fontHeader, "Iris Value Usage: "));
            boolean isSourceLeft = IDX_IRIS_SOURCE_LEFT_EYE == jComboBoxIrisSrc.getSelectedIndex();
            String leftEye = "Left Eye - ";
            String rightEye = "Right Eye - ";
            switch (jComboBoxIrisMode.getSelectedIndex()) {
                // Relative mode: the source eye supplies the base value and the other eye the
                // offset. For example, source Left gives Left "Base Value" and Right "Offset
                // Value".
                case IDX_IRIS_MODE_RELATIVE:
                    leftEye += isSourceLeft? "Base Value" : "Offset Value";
                    rightEye += isSourceLeft? "Offset Value" : "Base Value";
                    break;
                case IDX_IRIS_MODE_ABSOLUTE:
                    leftEye += "Iris Left";
                    rightEye += "Iris Right";
                    break;
                // Single-source mode and any other index, including -1 for no selection, mark the
                // non-source eye as ignored.
                default:
                    leftEye += isSourceLeft? "Iris" : "Ignored";
                    rightEye += isSourceLeft? "Ignored" : "Iris";
                    break;
            }
            sb.append(createParagraph(8, fontText, rightEye));
            sb.append(createParagraph(8, fontText, leftEye));
        }
        sb.append("</body></html>");
        jTextPaneInfo.setText(sb.toString());
    }

    /**
     * Requires the box to be both enabled and checked. A check left over from a Canon lens counts
     * as off once another lens type disables the box.
     */
    private boolean isIrisQueried() {
        return jCheckBoxIrisQuery.isEnabled() && jCheckBoxIrisQuery.isSelected();
    }

    /**
     * The direction toggles and the iris source choice only apply while iris values are queried.
     * They are enabled together, and the info text is rebuilt to match.
     */
    private void enableDirectionButtons() {
        boolean enableDirectionButtons = isIrisQueried();
        jToggleButtonInp_DirnsILeft.setEnabled(enableDirectionButtons);
        jToggleButtonInp_DirnsIRight.setEnabled(enableDirectionButtons);
        jComboBoxIrisSrc.setEnabled(enableDirectionButtons);
        updateInfo();
    }
    
    private boolean isSupportedController(ControllerEnum controller) {
        DaisyDeviceDescriptor device = getDevice();
        DaisyUnitDescriptor inp = device != null ? device.findUnit(3) : null;
        M3Version version = inp != null ? inp.getFirmwareVersion() : new M3Version("v0.0.0");
        
        return false;
    }

    /**
     * Loads the iris-1 input source. Its controller becomes the lens type, which fires the
     * lens-type listener. A DIG1 port maps to source index 1 (Right Eye), and any other port to
     * Left Eye, the inverse of setParameters. Returns early without a parameter set or an IRIS1SRC
     * entry.
     */
    private void getParameters() {
        if (getParams() == null) return;
        InputSource source      = getParams().getInputSources().get(Spc7000Config.IRIS1SRC);
        if (source == null ) return;
        jComboBoxLensType.setSelectedItem(source.getController());
        updateProcParams();
        jComboBoxIrisSrc.setSelectedIndex(PortEnum.DIG1.equals(source.getPort()) ? 1 : IDX_IRIS_SOURCE_LEFT_EYE);

        // Each of the first 16 bytes of a port's device info is widened to a char with no charset
        // decoding, so each array must hold at least 16 bytes.
        byte[] dig1 = getStatus().getDeviceInfo(PortEnum.DIG1);
        byte[] dig2 = getStatus().getDeviceInfo(PortEnum.DIG2);

        char[] c1 = new char[16];
        char[] c2 = new char[16];

        for (int i = 0; i < 16; i++) {
            c1[i] = (char) dig1[i];
            c2[i] = (char) dig2[i];
        }
    }

    /**
     * Needs a ControllerEnum selection, so an empty list or a lens absent from the list writes
     * nothing.
     */
    private void setParameters() {
        if (!(jComboBoxLensType.getSelectedItem() instanceof ControllerEnum)) return; // lens type does not exist in combo box

        ControllerEnum controller = (ControllerEnum) jComboBoxLensType.getSelectedItem();

        // Right eye is always DIG1 and left eye DIG2, both with the selected controller. The third
        // constructor argument is 0 for every source here.
        InputSource srcNone     = new InputSource(ControllerEnum.NONE,       PortEnum.NONE, 0);
        InputSource srcRight    = new InputSource(controller, PortEnum.DIG1, 0);
        InputSource srcLeft     = new InputSource(controller, PortEnum.DIG2, 0);
        StringKey   assignDig1  = Spc7000Config.DIGITAL1.concat(Spc7000Config.PORTASSIGN);
        StringKey   assignDig2  = Spc7000Config.DIGITAL2.concat(Spc7000Config.PORTASSIGN);

        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        // Absolute mode uses the same layout as a left-eye source: the left source goes to
        // IRIS1SRC and the Digital 1 assignment. A right-eye source in the other modes swaps both
        // pairs. The combo index alone therefore round-trips through getParameters.
        if ((IDX_IRIS_MODE_ABSOLUTE == jComboBoxIrisMode.getSelectedIndex()) || (IDX_IRIS_SOURCE_LEFT_EYE == jComboBoxIrisSrc.getSelectedIndex())) {
            getParams().setValue(Spc7000Config.IRIS1SRC, srcLeft.getValue());
            getParams().setValue(Spc7000Config.IRIS2SRC, srcRight.getValue());
            getParams().setValue(assignDig1, srcLeft.getValue());
            getParams().setValue(assignDig2, srcRight.getValue());            
        } else {
            getParams().setValue(Spc7000Config.IRIS1SRC, srcRight.getValue());
            getParams().setValue(Spc7000Config.IRIS2SRC, srcLeft.getValue());
            getParams().setValue(assignDig1, srcRight.getValue());
            getParams().setValue(assignDig2, srcLeft.getValue());
        }
        // The focus, zoom, IAX and CVD sources are always cleared to the NONE source, whatever the
        // motor check boxes say.
        getParams().setValue(Spc7000Config.FOCUSSRC, srcNone.getValue());
        getParams().setValue(Spc7000Config.ZOOMSRC, srcNone.getValue());
        getParams().setValue(Spc7000Config.IAXSRC, srcNone.getValue());
        getParams().setValue(Spc7000Config.CVDSRC, srcNone.getValue());
        getProcParams().setValue(Spc7000Config.IRISMODE, jComboBoxIrisMode.getSelectedIndex());
        updateDisabled = wasDisabled;
    }

    /**
     * Uses the stored IRISMODE directly as the combo index, so it must be 0, 1 or 2.
     * JComboBox.setSelectedIndex throws IllegalArgumentException for any other value except -1.
     */
    private void updateProcParams() {
        if ( getProcParams() == null ) return;
        int mode = (int) getProcParams().getValue(Spc7000Config.IRISMODE);
        jComboBoxIrisMode.setSelectedIndex(mode);
    }
    
    /**
     * Refreshes the panel from the current settings.
     */
    @Override
    protected void updateParameterPage() {
        // The list must be filled before getParameters so the stored controller can be selected in
        // it. Direction flags are applied only after getParameters has set the iris source,
        // because their bit mapping depends on it.
        if (updateDisabled || getParams() == null) return;
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        fillLensTypeComboBox();
        getParameters();
        updateDisabled = wasDisabled;
        // Runs after the guard is restored. Setting the index fires the iris mode listener, which
        // writes the same mode back to the processing parameters.
        updateProcParams();
        setInputDirns((int)getParams().getValue(Spc7000Config.INP_INVERT));
        setLensMotors((int)getParams().getValue(Spc7000Config.LENS_MOTORS));
        updateInfo();
    }

    /**
     * Collect all data from the panel and set the values in the parameter
     * buffer.
     */
    @Override
    protected void fillParameterPage() {
        // Skips while another write or refresh holds the guard. The INP_INVERT write is made after
        // the guard is restored, using the current iris source to map eyes to bits.
        if (updateDisabled) return;
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;
        setParameters();
        updateDisabled = wasDisabled;
        getParams().setValue(Spc7000Config.INP_INVERT, getInputDirns());
    }

    /**
     * Mirrors addObservers. It detaches from whichever parameter objects can still be reached and
     * unregisters the warning panel for this address.
     */
    @Override
    protected void removeObservers() {
        if (getParams() != null) getParams().deleteObserver(this);
        if (getProcParams() != null) getProcParams().deleteObserver(this);
        if (getTsxInfo() != null) {
            getTsxInfo().getSpc7kChain().removeHandcontrolWarnPanel(globalAddr, warnPanel);
        }        
    }

    /**
     * Registers this page on the input and processing parameters when they exist and attaches the
     * warning panel. It then refreshes at once so the widgets match the current values.
     */
    @Override
    protected void addObservers() {
        if (getParams() != null) getParams().addObserver(this);
        if (getProcParams() != null) getProcParams().addObserver(this);
        if (getTsxInfo() != null) {
            getTsxInfo().getSpc7kChain().addHandcontrolWarnPanel(globalAddr, warnPanel);
        }
        updateParameterPage();
    }
}
