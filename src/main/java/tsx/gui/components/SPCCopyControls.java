/*
 * A Swing panel of check boxes that picks which parts of a device's copy data are copied: two
 * settings boxes, three LUT boxes and a dynamic box that init removes again. Selections are loaded
 * from an SPCCopyData (units 1 and 3), from another SPCCopyControls, or merged over a sorted set
 * of DaisyCopy chain entries. Every per-box setter changes only an enabled box and then refreshes
 * the tri-state Select All box through updateSelectAllTristate, which does nothing while the
 * inherited startup flag is set. User clicks on any box fire a "copyselchange" property change
 * carrying the clicked box's new selected state.
 */
package tsx.gui.components;

import java.util.SortedSet;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;

import tsx.utility.DaisyCopy;
import tsx.utility.DaisyDeviceCopyData;
import tsx.utility.MrcuCopyData;
import tsx.utility.SPCCopyData;
import tsx.utility.SpcInpCopyData;
import tsx.utility.SpcProcCopyData;

/**
 * All the check boxes to select the units from a SPCCopyData instance.
 *
 */
public final class SPCCopyControls extends CopyControls {

    /** Creates new form SPCCopyControls */
    public SPCCopyControls() {
        // initComponents must run first because init removes dynamicCheckBox from the lutsPanel
        // built there; after init dynamicCheckBox is null, which is why every dynamic accessor
        // checks for null.
        initComponents();
        init();
    }

    /**
     * Builds a fresh panel and then takes over the selected state of each box from scc.
     */
    public SPCCopyControls(SPCCopyControls scc) {
        this();
        // While startup is true, updateSelectAllTristate returns at once, so neither the per-box
        // setters nor the final call in copyControls touch the Select All box during the copy.
        startup = true;
        copyControls(scc);
        startup = false;
    }

    /**
     * Pushes one state to all six boxes; a disabled box keeps its state because each setter checks
     * isEnabled, and the dynamic call does nothing once dynamicCheckBox is null.
     */
    @Override
    public void selectAll(boolean selected) {
        setProcParamsSelected(selected);
        setInpParamsSelected(selected);
        setFlatnessTrackingSelected(selected);
        setBiDiSelected(selected);
        setLensInfoSelected(selected);
        setDynamicSelected(selected);
    }

    @Override
    public boolean isAnySelected() {
        // The non-short-circuit | evaluates all five getters; the dynamic box is not part of the
        // test, so for example only lens selected gives true, only dynamic selected gives false.
        return isProcParamsSelected() | isInpParamsSelected()
                | isFlatnessTrackingSelected() | isBiDiSelected() | isLensInfoSelected();
    }

    @Override
    public boolean areAllSelected() {
        // Counts the same five boxes as isAnySelected, so all five selected gives true whatever
        // the dynamic box holds.
        return isProcParamsSelected() & isInpParamsSelected()
                & isFlatnessTrackingSelected() & isBiDiSelected() & isLensInfoSelected();
    }

    @Override
    public boolean isOneEnabled() {
        // Decides through enableTistate whether Select All can be clicked; it is true when at
        // least one of the five boxes is enabled.
        return procParamsCheckBox.isEnabled() | inpParamsCheckBox.isEnabled()
                | flatnessTrackingCheckBox.isEnabled() | biDiCheckBox.isEnabled()
                | lensInfoCheckBox.isEnabled();
    }

    @Override
    public void enableAll(boolean enable) {
        // enableTistate runs last so it reads the enabled flags just set on the panels' children.
        enableLUTs(enable);
        enableSettings(enable);
        enableTistate();
    }

    @Override
    public void setUseCheckBoxes(boolean useCheckBoxes) {
        // The inherited flag is stored before applyUseCheckBoxes reads this panel, and Select All
        // is hidden together with the boxes when useCheckBoxes is false.
        this.useCheckBoxes = useCheckBoxes;
        selectAllTristateCheckBox.setVisible(useCheckBoxes);

        applyUseCheckBoxes(this);
    }

    @Override
    protected void init() {
        // Hiding, removing from the panel and nulling the field leaves null as the marker the
        // dynamic getters and setters test.
        dynamicCheckBox.setVisible(false);
        lutsPanel.remove(dynamicCheckBox);
        dynamicCheckBox = null;

    }

    @Override
    protected void applySourceTxt() {
        // Copies the inherited source strings into the two value labels.
        sourceSIPLabel.setText(sipSource);
        sourceDeviceLabel.setText(deviceSource);
    }

    @Override
    protected void applyShowSourceLabel() {
        // The "Source: " label is toggled too, so the prefix never shows without its values.
        sourceSIPLabel.setVisible(showSourceLabels);
        sourceDeviceLabel.setVisible(showSourceLabels);
        sourceNameLabel.setVisible(showSourceLabels);
    }

    private void copyControls(SPCCopyControls scc) {
        // Goes through the guarded setters, so a box disabled in this panel keeps its own state
        // even if the matching box in scc is selected.
        setProcParamsSelected(scc.isProcParamsSelected());
        setInpParamsSelected(scc.isInpParamsSelected());
        setFlatnessTrackingSelected(scc.isFlatnessTrackingSelected());
        setBiDiSelected(scc.isBiDiSelected());
        setLensInfoSelected(scc.isLensInfoSelected());
        setDynamicSelected(scc.isDynamicSelected());
        updateSelectAllTristate();
    }

    private void copyControls(SPCCopyData scd, boolean chainCopy) {
        // All flags start false, so a missing unit leaves its boxes cleared rather than unchanged.
        boolean proc = false, flatTrack = false, bidi = false, lens = false, dyn = false, inp = false;

        // The device label is "Chain data" for a chain copy; otherwise, for global address 3 it is
        // "2", then the getNumSpellMap entry for 2, a space and the device type text; address 1 is
        // not special-cased here, unlike setCopyControlsSourceLabels.
        if (scd.getParentSIP() != null && showSourceLabels) {
            setSource(scd.getParentSIP(), chainCopy ? "Chain data" : String.valueOf(scd.getGlobalAddress() - 1)
                    + getNumSpellMap().get(scd.getGlobalAddress() - 1) + " " + scd.getDeviceTypeTxt());
        } else {
            setSource("--", "--");
        }

        // unit 1: processing data
        SpcProcCopyData procs = (SpcProcCopyData) scd.getUnit(1);
        // Unit 1 supplies five of the six flags; a null unit leaves them all false.
        if (procs != null) {
            proc = procs.hasProcData();
            flatTrack = procs.hasFlatTrackData();
            bidi = procs.hasBiDiData();
            lens = procs.hasLensData();
            dyn = procs.hasDynamicData();
        }

        // unit 3: input data
        SpcInpCopyData inps = (SpcInpCopyData) scd.getUnit(3);
        // Unit 3 supplies only the input flag.
        if (inps != null) {
            inp = inps.hasInpData();
        }

        // Each setter refreshes Select All only when its box is enabled.
        setInpParamsSelected(inp);
        setProcParamsSelected(proc);
        setFlatnessTrackingSelected(flatTrack);
        setBiDiSelected(bidi);
        setLensInfoSelected(lens);
        setDynamicSelected(dyn);

        // This final refresh still runs when every box is disabled and each setter above was
        // skipped.
        updateSelectAllTristate();
    }

    /**
     * Used when the source is null or not SPCCopyData; besides clearing enabled boxes it resets
     * both source labels to "--".
     */
    private void deselectAll() {
        setProcParamsSelected(false);
        setInpParamsSelected(false);
        setFlatnessTrackingSelected(false);
        setBiDiSelected(false);
        setLensInfoSelected(false);
        setDynamicSelected(false);
        updateSelectAllTristate();
        setSource("--", "--");
    }

    /**
     * Maps the five boxes to three states: all five selected gives selected, some selected gives
     * indeterminate (for example proc and bidi only), none gives deselected.
     */
    private void updateSelectAllTristate() {
        if (startup) {
            return;
        }
        if (areAllSelected()) {
            selectAllTristateCheckBox.setSelected(true);
        } else if (isAnySelected()) {
            selectAllTristateCheckBox.setIndeterminate();
        } else {
            selectAllTristateCheckBox.setSelected(false);
        }
    }

    private void enableTistate() {
        // Select All stays clickable while at least one of the five boxes is enabled.
        selectAllTristateCheckBox.setEnabled(isOneEnabled());
    }

    private void fireProcStateChanged() {
        firePropertyChange("procchange", null, Boolean.valueOf(procParamsCheckBox.isSelected()));
    }

    private void fireSelectionChanged(java.awt.event.ActionEvent evt) {
        // The old value is null, so PropertyChangeSupport fires the event on every click; the new
        // value is the selected state of whichever component raised the action.
        firePropertyChange("copyselchange", null, Boolean.valueOf(((JCheckBox) evt.getSource()).isSelected()));
    }

    /** Builds the check boxes, their panels and the source labels. */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        selectAllTristateCheckBox = new TristateCheckBox();
        settingsPanel = new javax.swing.JPanel();
        procParamsCheckBox = new javax.swing.JCheckBox();
        inpParamsCheckBox = new javax.swing.JCheckBox();
        lutsPanel = new javax.swing.JPanel();
        flatnessTrackingCheckBox = new javax.swing.JCheckBox();
        biDiCheckBox = new javax.swing.JCheckBox();
        lensInfoCheckBox = new javax.swing.JCheckBox();
        dynamicCheckBox = new javax.swing.JCheckBox();
        sourceNameLabel = new javax.swing.JLabel();
        sourceSIPLabel = new javax.swing.JLabel();
        sourceDeviceLabel = new javax.swing.JLabel();

        // An empty titled border with right justification frames the whole panel.
        setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.RIGHT, javax.swing.border.TitledBorder.DEFAULT_POSITION));
        setLayout(new java.awt.GridBagLayout());

        selectAllTristateCheckBox.setText("Select All");
        selectAllTristateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllTristateCheckBoxActionPerformed(evt);
            }
        });

        // Select All goes on row 4 across two columns, below the settings panel on row 2 and the
        // LUT panel on row 3; the source labels fill rows 0 and 1.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        add(selectAllTristateCheckBox, gridBagConstraints);

        settingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Settings"));
        settingsPanel.setLayout(new java.awt.GridBagLayout());

        procParamsCheckBox.setText("Proc-Parameters");
        // Every box's action goes to checkBoxChanged, which refreshes Select All before notifying
        // listeners.
        procParamsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        settingsPanel.add(procParamsCheckBox, gridBagConstraints);

        inpParamsCheckBox.setText("Inp-Parameters");
        inpParamsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        settingsPanel.add(inpParamsCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(settingsPanel, gridBagConstraints);

        lutsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("LUTs"));
        lutsPanel.setLayout(new java.awt.GridBagLayout());

        flatnessTrackingCheckBox.setText("Flatness / Tracking");
        flatnessTrackingCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        lutsPanel.add(flatnessTrackingCheckBox, gridBagConstraints);

        biDiCheckBox.setText("Bi-Directional");
        biDiCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        lutsPanel.add(biDiCheckBox, gridBagConstraints);

        lensInfoCheckBox.setText("Lens Metadata");
        lensInfoCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        lutsPanel.add(lensInfoCheckBox, gridBagConstraints);

        // The dynamic box is built and laid out here like the others, then removed and nulled by
        // init.
        dynamicCheckBox.setText("Dynamic");
        dynamicCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkBoxChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        lutsPanel.add(dynamicCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(lutsPanel, gridBagConstraints);

        sourceNameLabel.setText("Source: ");
        sourceNameLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Spanning two rows lets the "Source: " label sit beside both the SIP label and the device
        // label.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        add(sourceNameLabel, gridBagConstraints);

        // The SIP label is made bold and two points smaller than the default font.
        sourceSIPLabel.setFont(sourceSIPLabel.getFont().deriveFont(sourceSIPLabel.getFont().getStyle() | java.awt.Font.BOLD, sourceSIPLabel.getFont().getSize()-2));
        sourceSIPLabel.setText("--");
        sourceSIPLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(sourceSIPLabel, gridBagConstraints);

        // The device label clears the bold bit and is also two points smaller, so it reads as a
        // secondary line under the SIP label.
        sourceDeviceLabel.setFont(sourceDeviceLabel.getFont().deriveFont(sourceDeviceLabel.getFont().getStyle() & ~java.awt.Font.BOLD, sourceDeviceLabel.getFont().getSize()-2));
        sourceDeviceLabel.setText("--");
        sourceDeviceLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(sourceDeviceLabel, gridBagConstraints);

    }

    private void selectAllTristateCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // state is true only when Select All is in neither DESELECTED nor INDETERMINATE.
        boolean state = (selectAllTristateCheckBox.getState() != TristateState.DESELECTED
                && selectAllTristateCheckBox.getState() != TristateState.INDETERMINATE);
        // Disabled boxes ignore this, and each setter refreshes Select All, so with one disabled
        // unselected box a click on Select All ends in the indeterminate state.
        selectAll(state);
        fireSelectionChanged(evt);
    }

    private void checkBoxChanged(java.awt.event.ActionEvent evt) {
        // Select All is refreshed before listeners hear of the change, so a listener reading
        // getSelectAllModel sees the new state.
        updateSelectAllTristate();
        fireSelectionChanged(evt);
    }

    private javax.swing.JCheckBox biDiCheckBox;
    /**
     * Null after init; every dynamic accessor checks for this.
     */
    private javax.swing.JCheckBox dynamicCheckBox;
    private javax.swing.JCheckBox flatnessTrackingCheckBox;
    private javax.swing.JCheckBox inpParamsCheckBox;
    private javax.swing.JCheckBox lensInfoCheckBox;
    private javax.swing.JPanel lutsPanel;
    private javax.swing.JCheckBox procParamsCheckBox;
    private tsx.gui.components.TristateCheckBox selectAllTristateCheckBox;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JLabel sourceDeviceLabel;
    private javax.swing.JLabel sourceNameLabel;
    private javax.swing.JLabel sourceSIPLabel;

    public boolean isBiDiSelected() {
        return biDiCheckBox.isSelected();
    }

    public void setBiDiSelected(boolean selected) {
        // This and the matching setters below leave a disabled box unchanged and skip the Select
        // All refresh.
        if (biDiCheckBox.isEnabled()) {
            biDiCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    public boolean isFlatnessTrackingSelected() {
        return flatnessTrackingCheckBox.isSelected();
    }

    public void setFlatnessTrackingSelected(boolean selected) {
        if (flatnessTrackingCheckBox.isEnabled()) {
            flatnessTrackingCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    public boolean isInpParamsSelected() {
        return inpParamsCheckBox.isSelected();
    }

    public void setInpParamsSelected(boolean selected) {
        if (inpParamsCheckBox.isEnabled()) {
            inpParamsCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    public boolean isLensInfoSelected() {
        return lensInfoCheckBox.isSelected();
    }

    public void setLensInfoSelected(boolean selected) {
        if (lensInfoCheckBox.isEnabled()) {
            lensInfoCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    public boolean isProcParamsSelected() {
        return procParamsCheckBox.isSelected();
    }

    public void setProcParamsSelected(boolean selected) {
        if (procParamsCheckBox.isEnabled()) {
            procParamsCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    public boolean isDynamicSelected() {
        // Reports false once the box has been removed by init.
        if (dynamicCheckBox == null) {
            return false;
        }
        return dynamicCheckBox.isSelected();
    }

    public void setDynamicSelected(boolean selected) {
        if (dynamicCheckBox == null) {
            return;
        }
        if (dynamicCheckBox.isEnabled()) {
            dynamicCheckBox.setSelected(selected);
            updateSelectAllTristate();
        }
    }

    /**
     * Refreshes Select All's state first and then its enabled flag from the new box states.
     */
    public void enableProcParams(boolean enable) {
        procParamsCheckBox.setEnabled(enable);
        updateSelectAllTristate();
        enableTistate();
    }

    public void enableInpParams(boolean enable) {
        // Unlike the other enable methods, this does not refresh Select All's state or enabled
        // flag; those follow only on a later call such as another enable method or enableAll.
        inpParamsCheckBox.setEnabled(enable);
    }

    public void enableFlatnessTracking(boolean enable) {
        flatnessTrackingCheckBox.setEnabled(enable);
        updateSelectAllTristate();
        enableTistate();

    }

    public void enableBiDi(boolean enable) {
        biDiCheckBox.setEnabled(enable);
        updateSelectAllTristate();
        enableTistate();
    }

    public void enableLensInfo(boolean enable) {
        lensInfoCheckBox.setEnabled(enable);
        updateSelectAllTristate();
        enableTistate();
    }

    public void enableDynamic(boolean enable) {
        if (dynamicCheckBox == null) {
            return;
        }
        dynamicCheckBox.setEnabled(enable);
        updateSelectAllTristate();
        enableTistate();
    }

    /**
     * Setting a model from one panel on a box of another makes the two boxes share selection and
     * enabled state through that one ButtonModel.
     */
    public ButtonModel getProcModel() {
        return procParamsCheckBox.getModel();
    }

    public void setProcModel(ButtonModel model) {
        procParamsCheckBox.setModel(model);
    }

    public ButtonModel getInpModel() {
        return inpParamsCheckBox.getModel();
    }

    public void setInpModel(ButtonModel model) {
        inpParamsCheckBox.setModel(model);
    }

    public ButtonModel getFlatTrackModel() {
        return flatnessTrackingCheckBox.getModel();
    }

    public void setFlatTrackModel(ButtonModel model) {
        flatnessTrackingCheckBox.setModel(model);
    }

    public ButtonModel getBiDiModel() {
        return biDiCheckBox.getModel();
    }

    public void setBiDiModel(ButtonModel model) {
        biDiCheckBox.setModel(model);
    }

    public ButtonModel getLensInfoModel() {
        return lensInfoCheckBox.getModel();
    }

    public void setLensInfoModel(ButtonModel model) {
        lensInfoCheckBox.setModel(model);
    }

    public ButtonModel getDynamicModel() {
        // Returns null once the box has been removed by init.
        if (dynamicCheckBox == null) {
            return null;
        }
        return dynamicCheckBox.getModel();
    }

    public void setDynamicModel(ButtonModel model) {
        // Null models are ignored, so the current model stays in place.
        if (dynamicCheckBox == null || model == null) {
            return;
        }
        dynamicCheckBox.setModel(model);
    }

    public ButtonModel getSelectAllModel() {
        return selectAllTristateCheckBox.getModel();
    }

    public void setSelectAllModel(ButtonModel model) {
        // A null model leaves the current Select All model unchanged.
        if (selectAllTristateCheckBox == null || model == null) {
            return;
        }
        selectAllTristateCheckBox.setModel(model);
    }

    public void enableSettings(boolean enable) {
        // Touches every child of settingsPanel, the proc and inp boxes, without refreshing Select
        // All.
        for (java.awt.Component c : settingsPanel.getComponents()) {
            c.setEnabled(enable);
        }
    }

    public void enableLUTs(boolean enable) {
        // Touches every child of lutsPanel: flatness, bi-directional and lens, since the dynamic
        // box was removed.
        for (java.awt.Component c : lutsPanel.getComponents()) {
            c.setEnabled(enable);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        enableAll(enable);
    }

    public void setCopyControls(CopyControls scc) {
        // A non-null argument is cast to SPCCopyControls; null clears all enabled boxes and the
        // source labels.
        if(scc != null) {
            copyControls((SPCCopyControls) scc);
        } else {
            deselectAll();
        }
    }

    @Override
    public void setCopyControlsSelectionData(DaisyDeviceCopyData scd) {
        setCopyControlsSelectionData(scd, false);
    }

    @Override
    public void setCopyControlsSelectionData(DaisyDeviceCopyData scd, boolean chainCopy) {
        // Anything that is not SPCCopyData, null included, clears all enabled boxes and sets both
        // source labels to "--".
        if(scd != null && scd instanceof SPCCopyData) {
            copyControls((SPCCopyData) scd, chainCopy);
        } else {
            deselectAll();
        }
    }

    public void setCopyControlsChainSelectionData(SortedSet<DaisyCopy> data) {
        // A null or empty set returns without changing any box, unlike
        // setCopyControlsSelectionData, which clears on null.
        if (data == null || data.isEmpty()) {
            return;
        }

        // Flags are ORed across entries in the set's sort order, so one entry with data is enough
        // to select a box.
        boolean proc = false, flatTrack = false, bidi = false, lens = false, dyn = false, inp = false, mrcuProcessed = false;
        DaisyDeviceCopyData dd = null;

        for (DaisyCopy dc : data) {
            // The labels and LUT panel visibility end up following the devKind of the last entry.
            setLayoutForDeviceKind(dc.getDevDesc().devKind);
            dd = dc.getDaisyDeviceData();
            // After an MrcuCopyData entry forces proc and inp true, the next entry resets them
            // before adding its own data; for entries SPC with proc data, Mrcu, then SPC without
            // proc or inp data, proc ends false, while an Mrcu last in the set leaves both true.
            if (mrcuProcessed) {
                inp = false; proc = false;
                mrcuProcessed = false;
            }
            if (dd instanceof SPCCopyData) {
                // unit 1: processing data, unit 3: input data
                SpcProcCopyData procs = (SpcProcCopyData) dd.getUnit(1);
                SpcInpCopyData inps = (SpcInpCopyData) dd.getUnit(3);
                if (procs != null) {
                    proc |= procs.hasProcData();
                    bidi |= procs.hasBiDiData();
                    lens |= procs.hasLensData();
                    dyn |= procs.hasDynamicData();
                    flatTrack |= procs.hasFlatTrackData();
                }

                if (inps != null) {
                    inp |= inps.hasInpData();
                }
            }
            if (dd instanceof MrcuCopyData) {
                mrcuProcessed = true;
                proc = true; inp = true;
            }
        }

        // dd holds the last entry's data; chainCopy is true when the set has more than one entry,
        // and a null dd leaves the labels unchanged.
        if (dd != null) {
            setCopyControlsSourceLabels(dd, data.size() > 1);
        }

        setInpParamsSelected(inp);
        setProcParamsSelected(proc);
        setFlatnessTrackingSelected(flatTrack);
        setBiDiSelected(bidi);
        setLensInfoSelected(lens);
        setDynamicSelected(dyn);

        // Still refreshes Select All when every box is disabled and all setters above were
        // skipped.
        updateSelectAllTristate();
    }

    public void setCopyControlsSourceLabels(DaisyDeviceCopyData ddc, boolean chainCopy) {
        if (ddc == null) {
            return;
        }

        if (ddc.getParentSIP() != null && showSourceLabels) {
            String devTypeText = "";
            // Global address 1 shows only the device type; address 4 shows "3", the getNumSpellMap
            // entry for 3, a space and the device type.
            if (ddc.getGlobalAddress() == 1) {
                devTypeText = ddc.getDeviceTypeTxt();
            } else {
                devTypeText = String.valueOf(ddc.getGlobalAddress() - 1)
                        + getNumSpellMap().get(ddc.getGlobalAddress() - 1) + " " + ddc.getDeviceTypeTxt();
            }
            // A chain copy replaces the device text with "Chain data" but keeps the parent SIP
            // text.
            setSource(ddc.getParentSIP(), chainCopy ? "Chain data" : devTypeText);
        } else {
            setSource("--", "--");
        }
    }

    public void setLayoutForDeviceKind(int deviceKind) {
        // Kind 1 relabels the two settings boxes and hides the LUT panel, kind 2 restores the
        // default labels and shows it, and any other kind leaves the layout as it is.
        switch (deviceKind) {
            case 1: // MDR device
                procParamsCheckBox.setText("Demux-Parameters");
                inpParamsCheckBox.setText("MDR-Parameters");
                lutsPanel.setVisible(false);
                break;

            case 2: // SPC device
                procParamsCheckBox.setText("Proc-Parameters");
                inpParamsCheckBox.setText("Inp-Parameters");
                lutsPanel.setVisible(true);
                break;

            default:
                break;
        }
    }
}
