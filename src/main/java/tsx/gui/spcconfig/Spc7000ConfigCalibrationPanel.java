/*
 * A Swing page for viewing and editing the calibration settings of an SPC7000 device chain. It
 * holds three lens-matching axis panels, a two-point tracking tweak panel and six feature toggles
 * that map to the low bits of the FEATURES value. updateParameterPage copies processing parameters
 * into the page's spinners and toggles, and fillParameterPage writes the spinners back; the
 * toggles write FEATURES as soon as they are clicked. Spinner values are matched to parameters by
 * a key made from component names. addObservers registers this panel with the chain's processing
 * parameters and refreshes it at once, and the updateDisabled flag stops the read and write passes
 * from re-entering.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;

import zennotra.tb2basics.GlobalSettings;

import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;

/**
 * The tracking tweak panel gets its own copy of the info collection through setTsxInfo, while the
 * lens panels' spinners are reached only by the recursive walk over child components.
 */
public class Spc7000ConfigCalibrationPanel extends AbstractConfigPanel {

    /** Creates new form Spc7000ConfigCalibrationPanel */
    public Spc7000ConfigCalibrationPanel() {
        initComponents();
    }
    /**
     * Guard flag for updateParameterPage and fillParameterPage. It is set while either pass runs,
     * so a nested call to either one returns at once instead of starting a second pass.
     */
    private boolean updateDisabled = false;
    private static final String EMPTY_STRING = "";
    private JToggleButton featBtn1;
    private JToggleButton featBtn2;
    private JToggleButton featBtn3;
    private JToggleButton featBtn4;
    private JToggleButton featBtn5;
    private JToggleButton featBtn6;
    private JLabel featLbl1;
    private JLabel featLbl2;
    private JLabel featLbl3;
    private JLabel featLbl4;
    private JLabel featLbl5;
    private JLabel featLbl6;
    private JPanel jPanel1;
    private JPanel lensMatchingPanel;
    private Spc7000ConfigTrackingTweakPanel spc7000ConfigTrackingTweakPanel1;

    /**
     * Builds the layout and registers a click listener on each toggle. The three axis panels are
     * local variables, so they are reached afterwards only by walking the components from this
     * panel down.
     */
    private void initComponents() {
        lensMatchingPanel = new JPanel();
        Spc7000ConfigLensMatchingAxisPanel lensMatchingPanelFocus = new Spc7000ConfigLensMatchingAxisPanel();
        Spc7000ConfigLensMatchingAxisPanel lensMatchingPanelIris = new Spc7000ConfigLensMatchingAxisPanel();
        Spc7000ConfigLensMatchingAxisPanel lensMatchingPanelZoom = new Spc7000ConfigLensMatchingAxisPanel();
        spc7000ConfigTrackingTweakPanel1 = new Spc7000ConfigTrackingTweakPanel();
        jPanel1 = new JPanel();
        featBtn1 = new JToggleButton();
        featLbl1 = new JLabel();
        featBtn2 = new JToggleButton();
        featLbl2 = new JLabel();
        featBtn3 = new JToggleButton();
        featLbl3 = new JLabel();
        featBtn4 = new JToggleButton();
        featLbl4 = new JLabel();
        featBtn5 = new JToggleButton();
        featLbl5 = new JLabel();
        featBtn6 = new JToggleButton();
        featLbl6 = new JLabel();

        setLayout(new java.awt.GridBagLayout());

        lensMatchingPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Matching"));
        lensMatchingPanel.setLayout(new java.awt.GridLayout(1, 3, 3, 3));

        lensMatchingPanelFocus.setBorder(javax.swing.BorderFactory.createTitledBorder("Focus"));
        // The axis panel's name is the enum constant's name. Any spinner placed directly in this
        // panel gets a parameter key that begins with this name.
        lensMatchingPanelFocus.setName(Spc7000Config.LENS_GROUP_FOCUS.name()); // NOI18N
        lensMatchingPanelFocus.setUnitString("ft");
        lensMatchingPanel.add(lensMatchingPanelFocus);

        lensMatchingPanelIris.setBorder(javax.swing.BorderFactory.createTitledBorder("Iris"));
        lensMatchingPanelIris.setName(Spc7000Config.LENS_GROUP_IRIS.name()); // NOI18N
        lensMatchingPanelIris.setUnitString("T");
        lensMatchingPanel.add(lensMatchingPanelIris);

        lensMatchingPanelZoom.setBorder(javax.swing.BorderFactory.createTitledBorder("Zoom"));
        lensMatchingPanelZoom.setName(Spc7000Config.LENS_GROUP_ZOOM.name()); // NOI18N
        lensMatchingPanelZoom.setUnitString("mm");
        lensMatchingPanel.add(lensMatchingPanelZoom);

        // Row 1 spanning two columns. The tweak and features panels added later use default
        // constraints, so GridBagLayout places them relative to the components already added.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        add(lensMatchingPanel, gridBagConstraints);

        spc7000ConfigTrackingTweakPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("2 Point Tracking Tweak"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        add(spc7000ConfigTrackingTweakPanel1, gridBagConstraints);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Features"));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        // The selected icon replaces the default one while the button is pressed in, so the icon
        // shows the feature's on/off state. Every toggle sends its clicks to the same handler.
        featBtn1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn1.setFocusPainted(false);
        featBtn1.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn1.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn1, gridBagConstraints);

        featLbl1.setText("Focus Matching");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl1, gridBagConstraints);

        featBtn2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn2.setFocusPainted(false);
        featBtn2.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn2.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn2, gridBagConstraints);

        featLbl2.setText("Iris Matching");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl2, gridBagConstraints);

        featBtn3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn3.setFocusPainted(false);
        featBtn3.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn3.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn3, gridBagConstraints);

        featLbl3.setText("Zoom Matching");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl3, gridBagConstraints);

        featBtn4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn4.setFocusPainted(false);
        featBtn4.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn4.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Reusing column 0 with a relative row puts the last three toggles in a second row, below
        // the first three.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn4, gridBagConstraints);

        featLbl4.setText("Zoom Tracking");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl4, gridBagConstraints);

        featBtn5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn5.setFocusPainted(false);
        featBtn5.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn5.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn5, gridBagConstraints);

        featLbl5.setText("Rail Flatness");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl5, gridBagConstraints);

        featBtn6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_disabled.png"))); // NOI18N
        featBtn6.setFocusPainted(false);
        featBtn6.setMargin(new java.awt.Insets(1, 1, 1, 1));
        featBtn6.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/feat_enabled.png"))); // NOI18N
        featBtn6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Spc7000ConfigCalibrationPanel.this.featureBtnChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 4, 2);
        jPanel1.add(featBtn6, gridBagConstraints);

        featLbl6.setText("Tweak Stream");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 3, 4, 10);
        jPanel1.add(featLbl6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * Rebuilds bits 0 to 5 of FEATURES from all six toggles, whichever one was clicked, and keeps
     * the higher bits as read. For example, a value of 0x45 with toggles 2 and 4 selected gives
     * 0x45 & ~0x3F = 0x40, then 0x40 | 0x02 | 0x08 = 0x4A, which is written back.
     */
    private void featureBtnChanged(ActionEvent evt) {
        Spc7000ProcParams target = this.getTsxInfo().getSpc7kChain().getProcParams();
        int features = (int) target.getValue(Spc7000Config.FEATURES);

        // bits 0..5 belong to the six feature toggles
        int mask = 0x3F;
        // Clearing the whole range first is what lets a deselected toggle drop its bit; OR-ing
        // alone could only set bits.
        features = features & ~mask;
        if (featBtn1.isSelected()) {
            features = features | 0x01;
        }
        if (featBtn2.isSelected()) {
            features = features | 0x02;
        }
        if (featBtn3.isSelected()) {
            features = features | 0x04;
        }
        if (featBtn4.isSelected()) {
            features = features | 0x08;
        }
        if (featBtn5.isSelected()) {
            features = features | 0x10;
        }
        if (featBtn6.isSelected()) {
            features = features | 0x20;
        }
        target.setValue(Spc7000Config.FEATURES, features);
    }

    /**
     * Reverse of featureBtnChanged: toggle n is selected when bit n-1 of FEATURES is set, and bits
     * above 5 are ignored. Calling setSelected from code does not raise an ActionEvent, so reading
     * FEATURES here does not write it back again.
     */
    private void getFeaturesFromConfig() {
        Spc7000ProcParams target = this.getTsxInfo().getSpc7kChain().getProcParams();
        int features = (int) target.getValue(Spc7000Config.FEATURES);
        featBtn1.setSelected((features & 0x01) != 0);
        featBtn2.setSelected((features & 0x02) != 0);
        featBtn3.setSelected((features & 0x04) != 0);
        featBtn4.setSelected((features & 0x08) != 0);
        featBtn5.setSelected((features & 0x10) != 0);
        featBtn6.setSelected((features & 0x20) != 0);
    }

    /**
     * Only the lens-matching group depends on the expert setting; the tweak and features panels
     * stay visible either way.
     */
    public void handleExpertMode() {
        boolean expert = GlobalSettings.isExpertMode("rigcontrol");
        lensMatchingPanel.setVisible(expert);
    }

    /**
     * Walks the component tree depth-first and descends only into children that are JPanels. Each
     * JSpinner is filled from the parameter whose key is its parent's name followed by its own
     * name, so a parent named A and a spinner named B read key "AB". A spinner is skipped if
     * either name is null.
     */
    private static void getParameters(JPanel jPanel, Spc7000ProcParams procParams) {
        for (Component component : jPanel.getComponents()) {
            if (component instanceof JPanel) {
                JPanel child = (JPanel) component;
                getParameters(child, procParams);
            } else if (component instanceof JSpinner) {
                JSpinner jSpinner = (JSpinner) component;
                String key1 = jSpinner.getParent().getName();
                String key2 = jSpinner.getName();
                Object number = jSpinner.getValue();
                if (key1 != null && key2 != null) {
                    // The spinner's current value type decides the conversion; a spinner holding
                    // neither Integer nor Double keeps its value even though the parameter was
                    // read.
                    double value = procParams.getValue(key1 + key2);
                    if (number instanceof Integer) {
                        // Casting truncates toward zero, so a stored 2.9 shows as 2 in an integer
                        // spinner.
                        jSpinner.setValue((int) value);
                    } else if (number instanceof Double) {
                        jSpinner.setValue(value);
                    }
                }
            }
        }
    }

    /**
     * Mirror of getParameters: it uses the same walk and the same parent-plus-spinner key, and
     * sends each spinner's value to the parameters as a double.
     */
    private static void setParameters(JPanel jPanel, Spc7000ProcParams procParams) {
        for (Component component : jPanel.getComponents()) {
            if (component instanceof JPanel) {
                JPanel child = (JPanel) component;
                setParameters(child, procParams);
            } else if (component instanceof JSpinner) {
                JSpinner jSpinner = (JSpinner) component;
                String key1 = jSpinner.getParent().getName();
                String key2 = jSpinner.getName();
                if (key1 != null && key2 != null) {
                    Object number = jSpinner.getValue();
                    double value = 0;
                    if (number instanceof Integer) {
                        // Unboxing to int and then assigning widens to double without loss, since
                        // every int fits exactly in a double.
                        int converted = (int) number;
                        value = converted;
                    } else if (number instanceof Double) {
                        value = (double) number;
                    }
                    procParams.setValue(key1 + key2, value);
                }
            }
        }
    }

    /**
     * Pulls the current parameters into the page. It does nothing until setTsxInfo has supplied an
     * info collection, and nothing while another update or fill pass is running.
     */
    @Override
    protected void updateParameterPage() {
        if (updateDisabled) {
            return;
        }
        if (getTsxInfo() == null) {
            return;
        }

        // The early return above means the flag is always false here, so restoring the saved value
        // turns the guard off again once both reads finish.
        boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        getParameters(this, getTsxInfo().getSpc7kChain().getProcParams());
        // Features are read after the spinners, from the same processing parameters object.
        getFeaturesFromConfig();

        updateDisabled = wasDisabled;
    }

    /**
     * Pushes the spinner values into the processing parameters. FEATURES is not handled here,
     * because the toggles already wrote it when they were clicked.
     */
    @Override
    protected void fillParameterPage() {
        if (updateDisabled) {
            return;
        }
        if (getTsxInfo() == null) {
            return;
        }

        boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        // The walk starts from this panel, so every named spinner at any JPanel depth below it is
        // written, and not only those in the lens-matching group.
        setParameters(this, getTsxInfo().getSpc7kChain().getProcParams());

        updateDisabled = wasDisabled;
    }

    /**
     * Unregisters this panel from the chain's processing parameters. Each link from the info
     * collection to the parameters is checked for null, so calling this before setup is complete
     * does nothing.
     */
    @Override
    protected void removeObservers() {
        if (this.getTsxInfo() == null) {
            return;
        }
        RigCtlDeviceChain deviceChain = this.getTsxInfo().getSpc7kChain();
        if (deviceChain == null) {
            return;
        }
        Spc7000ProcParams params = deviceChain.getProcParams();
        if (params != null) {
            params.deleteObserver(this);
        }
    }

    /**
     * Registers this panel with the processing parameters, then refreshes at once, so the widgets
     * show the current values without waiting for the first notification. The same null checks as
     * removeObservers apply, and with no parameters neither step happens.
     */
    @Override
    protected void addObservers() {
        if (this.getTsxInfo() == null) {
            return;
        }
        RigCtlDeviceChain deviceChain = this.getTsxInfo().getSpc7kChain();
        if (deviceChain == null) {
            return;
        }
        Spc7000ProcParams params = deviceChain.getProcParams();
        if (params != null) {
            params.addObserver(this);
            updateParameterPage();
        }
    }

    /**
     * The tweak panel gets the same info collection as this panel; until this is called, the
     * update and fill passes on this page return without doing anything.
     */
    @Override
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        super.setTsxInfo(tsxInfo);

        spc7000ConfigTrackingTweakPanel1.setTsxInfo(tsxInfo);
    }
}
