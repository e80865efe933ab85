/*
 * Builds a wizard step panel that shows lens, rig and SIP settings from a shared
 * SelteVanSetupData, lets the user edit some of them, and calls data.storeToDevices("DEVICE_SIP")
 * when the step is left with edits. The constructor lays out the Swing widgets, then binds each
 * one to a model from the data object; the models the user can edit are also wrapped in
 * RevertableModel objects kept in one list. On the first enter() the current lens is downloaded,
 * and a callback then snapshots the wrapped models, attaches listeners and re-enables navigation.
 * From then on, the listeners recompute whether any wrapped model differs from its snapshot; that
 * result drives the Revert button and whether leave() stores. setWizard must be called before
 * enter().
 */
package seltevan.steps;

import com.j3d.gui.connectedcomponents.ConnectedCheckbox;
import com.j3d.gui.connectedcomponents.ConnectedCombobox;
import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.gui.connectedcomponents.ConnectedTextEdit;
import com.j3d.model.ListModel;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.model.RevertableModel;
import com.j3d.model.StringModel;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.ImageFlipModel;
import seltevan.helper.LensManager;
import seltevan.helper.ValueBorder;

import java.util.LinkedList;
import java.util.List;

/**
 * Acts both as the visible panel and as the wizard's step object; the wizard drives it through
 * setWizard, enter, leave and cancel.
 */
public class SetupCheckStep extends SelteVanStepPanel
        implements WizardStep, SelteVanSetupKeys
{
    /**
     * Set only by setWizard; enter() dereferences it without a null check, so the wizard must be
     * set before the step is entered.
     */
    private Wizard wizard;

    /**
     * Source of every model bound in initModels, and the object whose storeToDevices is called in
     * leave().
     */
    private final SelteVanSetupData data;

    /**
     * Result of the last checkForChanges run: true when at least one wrapped model reports a
     * change. leave() reads it to decide whether to store.
     */
    private boolean changesMade = false;

    /**
     * Raised only while revertModels runs, so that changeListener skips the per-model rechecks
     * while values are being restored.
     */
    private boolean reverting = false;

    /**
     * Wrappers for the editable models; these are the objects listened to, snapshotted and
     * reverted. The read-only display labels are never added here, so their values never count as
     * changes.
     */
    private final List<RevertableModel> revertable;

    /** Creates new form SetupCheckStep */
    public SetupCheckStep(SelteVanSetupData data)
    {
        this.data = data;
        this.revertable = new LinkedList<RevertableModel>();
        // The widget fields stay null until initComponents assigns them, so it must run before
        // initModels binds them.
        initComponents();
        initModels();
    }

    public String getStepName()
    {
        return "setupcheck";
    }

    /**
     * Binds every widget to its model. Display labels are connected directly, while models the
     * user can change are also passed to addRevertable so they take part in change tracking and
     * the Revert button. No snapshot is taken here; that happens later, in enter().
     */
    private void initModels()
    {
        Model model;
        ListModel listmodel;
                
        model = data.getRigListModel();
        rigType.setConnectedModel(model);

        // The rig name field edits this model directly, and the model is tracked, so renaming the
        // rig enables Revert and later triggers a store on leave.
        model = data.getModel("dnm");
        rigName.setConnectedModel((StringModel)model);
        addRevertable(model);

        // The lens combo is bound to the lens manager's template list, which is tracked like the
        // other editable models.
        listmodel = data.getLensManager().getTemplateList();
        lensNameCombo.setConnectedModel(listmodel);
        addRevertable(listmodel);

        model = data.getModel("SIP_RIG_IAXMIN");
        iaxmin.setConnectedModel(model);

        model = data.getModel("SIP_RIG_IAXMAX");
        iaxmax.setConnectedModel(model);

        // One unit model feeds both the minimum and the maximum unit labels, so the two labels
        // read the same value.
        model = data.getModel("SIP_RIG_IAXUNIT");
        iaxmaxunit.setConnectedModel(model);
        iaxminunit.setConnectedModel(model);

        model = data.getModel("SIP_RIG_CVDMIN");
        cvdmin.setConnectedModel(model);

        model = data.getModel("SIP_RIG_CVDUNIT");
        cvdunit.setConnectedModel(model);

        model = data.getModel(SPC_LENS_FOCUSMIN);
        focusmin.setConnectedModel(model);

        model = data.getModel("SPC_LENS_FOCUSUNIT");
        focusunit.setConnectedModel(model);

        model = data.getModel(SPC_LENS_IRISMIN);
        irismin.setConnectedModel(model);

        model = data.getModel("SPC_LENS_IRISUNIT");
        irisunit.setConnectedModel(model);

        model = data.getModel(SPC_LENS_ZOOMMIN);
        zoommin.setConnectedModel(model);

        model = data.getModel(SPC_LENS_ZOOMMAX);
        zoommax.setConnectedModel(model);

        // As with interaxial, one zoom unit model serves both the minimum and the maximum unit
        // label.
        model = data.getModel("SPC_LENS_ZOOMUNIT");
        zoommaxunit.setConnectedModel(model);

        zoomminunit.setConnectedModel(model);

        // The raw fcl model is wrapped in a new ImageFlipModel for the combo; the wrapper, not the
        // raw model, is what gets tracked and reverted.
        listmodel = new ImageFlipModel(data.getModel("fcl"));
        flipFlopLeft.setConnectedModel(listmodel);
        addRevertable(listmodel);

        listmodel = new ImageFlipModel(data.getModel("fcr"));
        flipFlopRight.setConnectedModel(listmodel);
        addRevertable(listmodel);
        
        // The configuration combo edits the rig config model, so a change of configuration counts
        // toward changesMade.
        listmodel = data.getRigConfigModel();
        rigConfig.setConnectedModel(listmodel);
        addRevertable(listmodel);

        // The checkbox is bound straight to the ilr model and tracked.
        model = data.getModel("ilr");
        inputSwap.setConnectedModel(model);
        addRevertable(model);
        
        // The meta overlay choice is tracked too, so changing it alone is enough to store on
        // leave.
        listmodel = data.getMetaListModel();
        metaCombobox.setConnectedModel(listmodel);
        addRevertable(listmodel);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        mainPanel = new javax.swing.JPanel();
        lensPanel = new javax.swing.JPanel();
        lensNameLabel = new javax.swing.JLabel();
        lensNameCombo = new ConnectedCombobox();
        focusLimitLabel = new javax.swing.JLabel();
        focusLimitPanel = new javax.swing.JPanel();
        focusmin = new ConnectedLabel();
        focusLabel = new javax.swing.JLabel();
        focusunit = new ConnectedLabel();
        irisLimitLabel = new javax.swing.JLabel();
        irisLimitPanel = new javax.swing.JPanel();
        irismin = new ConnectedLabel();
        irisLabel = new javax.swing.JLabel();
        irisunit = new ConnectedLabel();
        zoomLimitLabel = new javax.swing.JLabel();
        zoomLimitPanel = new javax.swing.JPanel();
        zoommin = new ConnectedLabel();
        zoomLabel1 = new javax.swing.JLabel();
        zoomminunit = new ConnectedLabel();
        zoomLabel2 = new javax.swing.JLabel();
        zoommax = new ConnectedLabel();
        zoomLabel3 = new javax.swing.JLabel();
        zoommaxunit = new ConnectedLabel();
        rigPanel = new javax.swing.JPanel();
        rigTypeLabel = new javax.swing.JLabel();
        rigType = new ConnectedLabel();
        rigNameLabel = new javax.swing.JLabel();
        rigName = new ConnectedTextEdit();
        iaxLimitLabel = new javax.swing.JLabel();
        iaxLimitPanel = new javax.swing.JPanel();
        iaxmin = new ConnectedLabel();
        iaxLabel = new javax.swing.JLabel();
        iaxminunit = new ConnectedLabel();
        iaxLabel2 = new javax.swing.JLabel();
        iaxmax = new ConnectedLabel();
        iaxLabel1 = new javax.swing.JLabel();
        iaxmaxunit = new ConnectedLabel();
        cvdLimitLabel = new javax.swing.JLabel();
        cvdLimitPanel = new javax.swing.JPanel();
        cvdmin = new ConnectedLabel();
        cvdLabel2 = new javax.swing.JLabel();
        cvdunit = new ConnectedLabel();
        rigConfigLabel = new javax.swing.JLabel();
        rigConfig = new ConnectedCombobox();
        sipPanel = new javax.swing.JPanel();
        inputSwapLabel = new javax.swing.JLabel();
        inputSwap = new ConnectedCheckbox();
        flipFlopLabel = new javax.swing.JLabel();
        flipFlopPanel = new javax.swing.JPanel();
        flipFlopLeft = new ConnectedCombobox();
        flipFlopLeftLabel = new javax.swing.JLabel();
        spacer = new javax.swing.JLabel();
        flipFlopRight = new ConnectedCombobox();
        flipFlopRightLabel = new javax.swing.JLabel();
        bottomPanel = new javax.swing.JPanel();
        settingsPanel = new javax.swing.JPanel();
        metaPosLabel = new javax.swing.JLabel();
        metaCombobox = new ConnectedCombobox();
        revertButton = new javax.swing.JButton();

        // BorderLayout keeps the three setting sections in the centre and the Revert row along the
        // bottom.
        setLayout(new java.awt.BorderLayout());

        mainPanel.setLayout(new java.awt.GridBagLayout());

        lensPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Lens Information"));
        // Only the minimum width of 320 pixels matters here; a height of 1 puts no real floor on
        // vertical size.
        lensPanel.setMinimumSize(new java.awt.Dimension(320, 1));
        lensPanel.setLayout(new java.awt.GridBagLayout());

        lensNameLabel.setText("Lens Name");
        // Every row has two columns: labels at gridx 0, anchored EAST with 6 pixels of right
        // inset, and values at gridx 1 with weightx 1 so the value column takes spare width. gridy
        // is left RELATIVE, so each component goes below the last one added in its column, which
        // is how the rows stack in add order.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(lensNameLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(lensNameCombo, gridBagConstraints);

        focusLimitLabel.setText("Near Focus Dist");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(focusLimitLabel, gridBagConstraints);

        focusLimitPanel.setBorder(ValueBorder.create());
        // Zero gaps make the number, the blank label and the unit read as one run of text; for
        // example "0", " ", "ft" shows as "0 ft".
        focusLimitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        // Placeholder text; initModels connects this label to its model after the layout is built.
        focusmin.setText("0");
        focusLimitPanel.add(focusmin);

        focusLabel.setText(" ");
        focusLimitPanel.add(focusLabel);

        focusunit.setText("ft");
        focusLimitPanel.add(focusunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(focusLimitPanel, gridBagConstraints);

        irisLimitLabel.setText("Open Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(irisLimitLabel, gridBagConstraints);

        irisLimitPanel.setBorder(ValueBorder.create());
        irisLimitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        irismin.setText("0");
        irisLimitPanel.add(irismin);

        irisLabel.setText(" ");
        irisLimitPanel.add(irisLabel);

        irisunit.setText("ft");
        irisLimitPanel.add(irisunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(irisLimitPanel, gridBagConstraints);

        zoomLimitLabel.setText("Zoom Range");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(zoomLimitLabel, gridBagConstraints);

        zoomLimitPanel.setBorder(ValueBorder.create());
        zoomLimitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        zoommin.setText("0");
        zoomLimitPanel.add(zoommin);

        zoomLabel1.setText(" ");
        zoomLimitPanel.add(zoomLabel1);

        zoomminunit.setText("in");
        zoomLimitPanel.add(zoomminunit);

        // Separates the minimum and the maximum, so the placeholders read "0 in - 0 in".
        zoomLabel2.setText(" - ");
        zoomLimitPanel.add(zoomLabel2);

        zoommax.setText("0");
        zoomLimitPanel.add(zoommax);

        zoomLabel3.setText(" ");
        zoomLimitPanel.add(zoomLabel3);

        zoommaxunit.setText("in");
        zoomLimitPanel.add(zoommaxunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(zoomLimitPanel, gridBagConstraints);

        // Section panels sit in column 0 of mainPanel and stack in add order (lens, rig, then
        // SIP); HORIZONTAL fill gives them a common width.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        mainPanel.add(lensPanel, gridBagConstraints);

        rigPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Rig Information"));
        rigPanel.setMinimumSize(new java.awt.Dimension(320, 1));
        rigPanel.setLayout(new java.awt.GridBagLayout());

        rigTypeLabel.setText("Rig Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        rigPanel.add(rigTypeLabel, gridBagConstraints);

        rigType.setBorder(ValueBorder.create());
        // Placeholder until initModels binds the rig list model.
        rigType.setText("<type>");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        rigPanel.add(rigType, gridBagConstraints);

        rigNameLabel.setText("Rig Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        rigPanel.add(rigNameLabel, gridBagConstraints);

        rigName.setColumns(15);
        // The field shows its own edit control but not its own revert control; the rig name is
        // reverted through the step's Revert button instead, because its model is in the
        // revertable list.
        rigName.setShowEdit(true);
        rigName.setShowRevert(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        rigPanel.add(rigName, gridBagConstraints);

        iaxLimitLabel.setText("Interaxial");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        rigPanel.add(iaxLimitLabel, gridBagConstraints);

        iaxLimitPanel.setBorder(ValueBorder.create());
        iaxLimitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        iaxmin.setText("0");
        iaxLimitPanel.add(iaxmin);

        iaxLabel.setText(" ");
        iaxLimitPanel.add(iaxLabel);

        iaxminunit.setText("in");
        iaxLimitPanel.add(iaxminunit);

        iaxLabel2.setText(" - ");
        iaxLimitPanel.add(iaxLabel2);

        iaxmax.setText("0");
        iaxLimitPanel.add(iaxmax);

        iaxLabel1.setText(" ");
        iaxLimitPanel.add(iaxLabel1);

        iaxmaxunit.setText("in");
        iaxLimitPanel.add(iaxmaxunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        rigPanel.add(iaxLimitPanel, gridBagConstraints);

        cvdLimitLabel.setText("Near Conv. Dist.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        rigPanel.add(cvdLimitLabel, gridBagConstraints);

        cvdLimitPanel.setBorder(ValueBorder.create());
        cvdLimitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 0));

        cvdmin.setText("0");
        cvdLimitPanel.add(cvdmin);

        cvdLabel2.setText(" ");
        cvdLimitPanel.add(cvdLabel2);

        cvdunit.setText("ft");
        cvdLimitPanel.add(cvdunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        rigPanel.add(cvdLimitPanel, gridBagConstraints);

        rigConfigLabel.setText("Configuration");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        rigPanel.add(rigConfigLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        rigPanel.add(rigConfig, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        mainPanel.add(rigPanel, gridBagConstraints);

        sipPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("SIP Settings"));
        sipPanel.setLayout(new java.awt.GridBagLayout());

        inputSwapLabel.setText("Internal L/R Swap");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        sipPanel.add(inputSwapLabel, gridBagConstraints);

        // Zero margin removes the checkbox's inner padding.
        inputSwap.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        sipPanel.add(inputSwap, gridBagConstraints);

        flipFlopLabel.setText("SDI Inputs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        sipPanel.add(flipFlopLabel, gridBagConstraints);

        // A 2-pixel horizontal gap spaces each input combo from its Left or Right caption.
        flipFlopPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));
        flipFlopPanel.add(flipFlopLeft);

        flipFlopLeftLabel.setText("Left");
        flipFlopPanel.add(flipFlopLeftLabel);

        // Six spaces of blank text separate the left and right input pairs.
        spacer.setText("      ");
        flipFlopPanel.add(spacer);

        flipFlopPanel.add(flipFlopRight);

        flipFlopRightLabel.setText("Right");
        flipFlopPanel.add(flipFlopRightLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        sipPanel.add(flipFlopPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        mainPanel.add(sipPanel, gridBagConstraints);

        add(mainPanel, java.awt.BorderLayout.CENTER);

        bottomPanel.setLayout(new java.awt.GridBagLayout());

        settingsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 2));

        metaPosLabel.setText("Meta Overlay");
        settingsPanel.add(metaPosLabel);

        settingsPanel.add(metaCombobox);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // settingsPanel takes all extra width, which pushes the Revert button to the right end of
        // the bottom row.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 6, 0);
        bottomPanel.add(settingsPanel, gridBagConstraints);

        // A JButton starts enabled; checkForChanges sets its real state once enter() has run.
        revertButton.setText("Revert");
        revertButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                revertButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 6, 6);
        bottomPanel.add(revertButton, gridBagConstraints);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Restores every tracked model to the snapshot taken on the first entry.
     */
    private void revertButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_revertButtonActionPerformed
    {//GEN-HEADEREND:event_revertButtonActionPerformed
        revertModels();
    }//GEN-LAST:event_revertButtonActionPerformed

    /**
     * True until the first enter(); it selects the one-time download path. Nothing sets it back,
     * so later entries keep the first entry's snapshot.
     */
    private boolean first = true;
                       
    /**
     * Called when the step becomes active. The first call blocks navigation, loads the current
     * lens and snapshots the models in the download callback. Later calls only reattach listeners
     * and recompute the change state, so the first-entry snapshot stays the baseline for Revert
     * and for leave().
     */
    public void enter()
    {
        if (first) {
            // Previous and Next stay off until the callback turns them back on, so the step cannot
            // be left before that setup has run.
            wizard.setPreviousEnabled(false);
            wizard.setNextEnabled(false);
            wizard.setCancelEnabled(true);
            // The cast unboxes the model value, so the model must hold a non-null Integer or a
            // NullPointerException is thrown here.
            int currentLens = (Integer) data.getModel(SPC_LENS_INDEX).getValue();
            final LensManager lens = data.getLensManager();
            // This runs before addListener, so the change does not reach templateListener and
            // cannot start a second download.
            lens.getTemplateNumber().setValue(currentLens);

            // Setup that depends on the downloaded lens is handed to performAndWaitFor as its
            // Runnable instead of running inline.
            WizardUtils.performAndWaitFor(lens.createDownload(), lensNameLabel, "Downloading", new Runnable(){
                public void run(){
                    // Names the target after the lens data the manager holds at callback time.
                    lens.getTargetName().setValue(data.getLensManager().getLensData().getName());
                    // Order matters: snapshot first, then listeners, then the check. Saving after
                    // the download makes the downloaded values the baseline, so the first check
                    // compares against values just saved.
                    saveModels();
                    addListener();
                    checkForChanges();
                    wizard.setPreviousEnabled(true);
                    wizard.setNextEnabled(true);
                }
            });
        } else {
            addListener();
            checkForChanges();
            // Previous is enabled on re-entry, as the first entry's callback also does.
            wizard.setPreviousEnabled(true);
            wizard.setNextEnabled(true);
            wizard.setCancelEnabled(true);
        }
        // Cleared on every call, including the first, right after the download has been handed
        // off.
        first = false;
    }

    /**
     * Stores to DEVICE_SIP only when changesMade is set and the wizard is not cancelling.
     * Listeners are detached either way, so this step's models stop reacting while another step is
     * active.
     */
    public void leave(boolean isCancelled)
    {
        if (changesMade && !isCancelled) {
            data.storeToDevices("DEVICE_SIP");
        }
        removeListener();
    }

    /**
     * Only detaches the listeners; nothing is stored, even when changesMade is true.
     */
    public void cancel()
    {
        removeListener();
    }

    public void setWizard(Wizard wizard)
    {
        this.wizard = wizard;
    }

    /**
     * Each call creates a new wrapper, so registering the same model twice would produce two
     * independent wrappers.
     */
    private void addRevertable(Model model)
    {
        RevertableModel rev = new RevertableModel(model);
        revertable.add(rev);
    }

    /**
     * Attaches changeListener to every wrapper and templateListener to the lens manager's template
     * number; removeListener undoes both, and enter() calls this again on each entry.
     */
    private void addListener()
    {
        for(RevertableModel m : revertable) {
            m.addListener(changeListener);
        }
        data.getLensManager().getTemplateNumber().addListener(templateListener);
    }

    private void removeListener()
    {
        for(RevertableModel m : revertable) {
            m.removeListener(changeListener);
        }
        data.getLensManager().getTemplateNumber().removeListener(templateListener);
    }

    /**
     * Records each wrapper's current value as the baseline used later by isChanged and
     * revertValue.
     */
    private void saveModels()
    {
        for(RevertableModel m : revertable) {
            m.saveValue();
        }
    }

    /**
     * Each revertValue may fire changeListener; while reverting is set, those events skip
     * checkForChanges, and one check runs after all models are restored. With three changed
     * models, for example, that means one final check instead of three partial ones.
     */
    private void revertModels()
    {
        reverting = true;
        for(RevertableModel m : revertable) {
            m.revertValue();
        }
        reverting = false;
        checkForChanges();
    }

    /**
     * ORs isChanged over every wrapper; |= does not short-circuit, so all of them are asked. For
     * example, unchanged, changed, unchanged gives false | true | false = true, which enables
     * Revert and sets changesMade. An empty list gives false.
     */
    private void checkForChanges()
    {
        boolean changed = false;
        for(RevertableModel m : revertable) {
            changed |= m.isChanged();
        }

        revertButton.setEnabled(changed);
        changesMade = changed;
    }

    /**
     * Rechecks only for events whose updated flag is false, and skips them during revertModels,
     * which runs its own check at the end.
     */
    private ModelListener changeListener = new ModelListener()
    {
        public void valueChanged(Model source, boolean updated)
        {
            if (!updated && !reverting) {
                checkForChanges();
            }
        }
    };

    /**
     * When the template number changes, names the target after the template list's current entry
     * and starts a download with no callback. saveModels is not called again, so the baseline
     * stays as it was on the first entry. There is no reverting guard, so a template number change
     * during a revert also starts a download.
     */
    private ModelListener templateListener = new ModelListener()
    {
        public void valueChanged(Model source, boolean updated)
        {
            LensManager lens = data.getLensManager();
            lens.getTargetName().setValue(lens.getTemplateList().getListValue());
            WizardUtils.performAndWaitFor(lens.createDownload(), lensNameLabel, "Downloading", null);
        }
    };

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JLabel cvdLabel2;
    private javax.swing.JLabel cvdLimitLabel;
    private javax.swing.JPanel cvdLimitPanel;
    private ConnectedLabel cvdmin;
    private ConnectedLabel cvdunit;
    private javax.swing.JLabel flipFlopLabel;
    /**
     * Bound to the ImageFlipModel wrapper around fcl; the right-hand combo below uses fcr in the
     * same way.
     */
    private ConnectedCombobox<String,String> flipFlopLeft;
    private javax.swing.JLabel flipFlopLeftLabel;
    private javax.swing.JPanel flipFlopPanel;
    private ConnectedCombobox<String,String> flipFlopRight;
    private javax.swing.JLabel flipFlopRightLabel;
    private javax.swing.JLabel focusLabel;
    private javax.swing.JLabel focusLimitLabel;
    private javax.swing.JPanel focusLimitPanel;
    private ConnectedLabel focusmin;
    private ConnectedLabel focusunit;
    private javax.swing.JLabel iaxLabel;
    private javax.swing.JLabel iaxLabel1;
    private javax.swing.JLabel iaxLabel2;
    private javax.swing.JLabel iaxLimitLabel;
    private javax.swing.JPanel iaxLimitPanel;
    private ConnectedLabel iaxmax;
    private ConnectedLabel iaxmaxunit;
    private ConnectedLabel iaxmin;
    private ConnectedLabel iaxminunit;
    /**
     * Bound to the ilr model and tracked for Revert.
     */
    private ConnectedCheckbox inputSwap;
    private javax.swing.JLabel inputSwapLabel;
    private javax.swing.JLabel irisLabel;
    private javax.swing.JLabel irisLimitLabel;
    private javax.swing.JPanel irisLimitPanel;
    private ConnectedLabel irismin;
    private ConnectedLabel irisunit;
    private ConnectedCombobox<Integer,String> lensNameCombo;
    private javax.swing.JLabel lensNameLabel;
    private javax.swing.JPanel lensPanel;
    private javax.swing.JPanel mainPanel;
    private ConnectedCombobox<Integer,String> metaCombobox;
    private javax.swing.JLabel metaPosLabel;
    /**
     * Its enabled state is set only by checkForChanges.
     */
    private javax.swing.JButton revertButton;
    private ConnectedCombobox<Integer,String> rigConfig;
    private javax.swing.JLabel rigConfigLabel;
    private ConnectedTextEdit rigName;
    private javax.swing.JLabel rigNameLabel;
    private javax.swing.JPanel rigPanel;
    /**
     * Shows the rig list model; it is display only and not tracked.
     */
    private ConnectedLabel rigType;
    private javax.swing.JLabel rigTypeLabel;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JPanel sipPanel;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel zoomLabel1;
    private javax.swing.JLabel zoomLabel2;
    private javax.swing.JLabel zoomLabel3;
    private javax.swing.JLabel zoomLimitLabel;
    private javax.swing.JPanel zoomLimitPanel;
    private ConnectedLabel zoommax;
    private ConnectedLabel zoommaxunit;
    private ConnectedLabel zoommin;
    private ConnectedLabel zoomminunit;
    // End of variables declaration//GEN-END:variables

}
