/*
 * Lets the user reconcile a requested SPC copy selection with the data actually found, using three
 * side-by-side SPCCopyControls: the user's original choice on the left, the found items on the
 * right, and an editable new selection in the center. setUserSelection keeps the caller's controls
 * as oriControls and seeds the left and center views. setFoundSelection then marks which items
 * exist, unchecks and disables missing ones in the center view, and writes the result back. Later
 * changes to the center view, whether from its own events or the copy button, are pushed into
 * oriControls, while reApplyUserSelection restores the original choice from the left view.
 * setUserSelection must run before the other methods, since oriControls is only assigned there.
 */
package tsx.gui.components;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import tsx.utility.DaisyDeviceCopyData;
import tsx.utility.SPCCopyData;
import tsx.utility.SpcInpCopyData;
import tsx.utility.SpcProcCopyData;

public class SPCCopySelectionComparePanel extends DaisyCopySelectionComparePanel {

    /** Creates new form SPCCopySelectionComparePanel */
    public SPCCopySelectionComparePanel() {
        // Builds the three selection views and their listeners through init and initComponents;
        // every widget field stays null until this runs.
        init();
    }

    public SPCCopySelectionComparePanel(SPCCopyControls userSelection, SPCCopyData foundData) {
        super(userSelection, foundData);
    }

    @Override
    public void setUserSelection(CopyControls ctrls) {

        // The cast throws ClassCastException for any other CopyControls subtype. The reference is
        // kept rather than copied, so every later update changes the caller's own controls object.
        oriControls = (SPCCopyControls) ctrls;

        // Seeds the editable center view with the caller's choice, including the select-all model.
        // After this, setFoundSelection only ever clears items here and never re-checks one, so
        // calling it before this method would let these lines re-check items it had cleared.
        newSPCCopyControls.setProcParamsSelected(oriControls.isProcParamsSelected());
        newSPCCopyControls.setInpParamsSelected(oriControls.isInpParamsSelected());
        newSPCCopyControls.setFlatnessTrackingSelected(oriControls.isFlatnessTrackingSelected());
        newSPCCopyControls.setBiDiSelected(oriControls.isBiDiSelected());
        newSPCCopyControls.setLensInfoSelected(oriControls.isLensInfoSelected());
        newSPCCopyControls.setDynamicSelected(oriControls.isDynamicSelected());
        newSPCCopyControls.setSelectAllModel(oriControls.getSelectAllModel());

        // A second copy goes into the left view, which nothing else in this class writes to, so
        // reApplyUserSelection can restore the original choice after the center view has been
        // edited.
        userSPCCopyControls.setProcParamsSelected(oriControls.isProcParamsSelected());
        userSPCCopyControls.setInpParamsSelected(oriControls.isInpParamsSelected());
        userSPCCopyControls.setFlatnessTrackingSelected(oriControls.isFlatnessTrackingSelected());
        userSPCCopyControls.setBiDiSelected(oriControls.isBiDiSelected());
        userSPCCopyControls.setLensInfoSelected(oriControls.isLensInfoSelected());
        userSPCCopyControls.setDynamicSelected(oriControls.isDynamicSelected());

    }

    @Override
    public void setFoundSelection(DaisyDeviceCopyData foundData) {

        // The unit at index 1 is cast to the proc type and the unit at index 3 to the inp type; a
        // unit of another type there throws ClassCastException, and either one may be null, which
        // the branches below handle.
        SPCCopyData copyData = (SPCCopyData) foundData;

        SpcProcCopyData procData = (SpcProcCopyData) copyData.getUnit(1);
        SpcInpCopyData inpData = (SpcInpCopyData) copyData.getUnit(3);

        boolean hasData = false;
        // A null proc unit unchecks and disables the proc-derived new-selection items.
        if (procData != null) {
            /* proc data found, set them */
            hasData = procData.hasProcData();
            // Each proc item follows the same pattern: the right view is checked and enabled
            // exactly when the data exists, and only a missing item touches the center view. For
            // example, with proc params present but no BiDi data, proc params keep the user's
            // choice in the center while BiDi is unchecked and disabled there.
            foundSPCCopyControls.setProcParamsSelected(hasData);
            foundSPCCopyControls.enableProcParams(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setProcParamsSelected(hasData);
                newSPCCopyControls.enableProcParams(hasData);
            }

            hasData = procData.hasFlatTrackData();
            foundSPCCopyControls.setFlatnessTrackingSelected(hasData);
            foundSPCCopyControls.enableFlatnessTracking(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setFlatnessTrackingSelected(hasData);
                newSPCCopyControls.enableFlatnessTracking(hasData);
            }

            hasData = procData.hasBiDiData();
            foundSPCCopyControls.setBiDiSelected(hasData);
            foundSPCCopyControls.enableBiDi(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setBiDiSelected(hasData);
                newSPCCopyControls.enableBiDi(hasData);
            }

            hasData = procData.hasLensData();
            foundSPCCopyControls.setLensInfoSelected(hasData);
            foundSPCCopyControls.enableLensInfo(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setLensInfoSelected(hasData);
                newSPCCopyControls.enableLensInfo(hasData);
            }

            hasData = procData.hasDynamicData();
            foundSPCCopyControls.setDynamicSelected(hasData);
            foundSPCCopyControls.enableDynamic(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setDynamicSelected(hasData);
                newSPCCopyControls.enableDynamic(hasData);
            }
        } else {
            // In this branch the right view's proc items are left as they were; only the center
            // view changes.
            newSPCCopyControls.setProcParamsSelected(false);
            newSPCCopyControls.enableProcParams(false);
            newSPCCopyControls.setFlatnessTrackingSelected(false);
            newSPCCopyControls.enableFlatnessTracking(false);
            newSPCCopyControls.setBiDiSelected(false);
            newSPCCopyControls.enableBiDi(false);
            newSPCCopyControls.setLensInfoSelected(false);
            newSPCCopyControls.enableLensInfo(false);
            newSPCCopyControls.setDynamicSelected(false);
            newSPCCopyControls.enableDynamic(false);
        }

        if (inpData != null) {
            hasData = inpData != null && inpData.hasInpData();
            // The inp unit gets the same treatment as each proc item; when the unit is null, only
            // the center view's inp params are cleared and disabled.
            foundSPCCopyControls.setInpParamsSelected(hasData);
            foundSPCCopyControls.enableInpParams(hasData);
            // if not found, set user selection too
            if (!hasData) {
                newSPCCopyControls.setInpParamsSelected(hasData);
                newSPCCopyControls.enableInpParams(hasData);
            }
        } else {
            newSPCCopyControls.setInpParamsSelected(false);
            newSPCCopyControls.enableInpParams(false);
        }
        //
        // offer the users choice for re-selection
        //
        updateOriControls();
    }

    @Override
    public void reApplyUserSelection() {
        // Restores the caller's controls from the left view, which still holds the selection given
        // to setUserSelection. The center view itself is not reset, so it and oriControls can
        // disagree afterwards.
        oriControls.setProcParamsSelected(userSPCCopyControls.isProcParamsSelected());
        oriControls.setInpParamsSelected(userSPCCopyControls.isInpParamsSelected());
        oriControls.setFlatnessTrackingSelected(userSPCCopyControls.isFlatnessTrackingSelected());
        oriControls.setBiDiSelected(userSPCCopyControls.isBiDiSelected());
        oriControls.setLensInfoSelected(userSPCCopyControls.isLensInfoSelected());
        oriControls.setDynamicSelected(userSPCCopyControls.isDynamicSelected());
    }

    @Override
    protected void init() {
        initComponents();
    }

    private void updateOriControls() {

        // Copies the six selection flags from the center view into the caller's controls; enabled
        // states and the select-all model are not copied.
        oriControls.setProcParamsSelected(newSPCCopyControls.isProcParamsSelected());
        oriControls.setInpParamsSelected(newSPCCopyControls.isInpParamsSelected());
        oriControls.setFlatnessTrackingSelected(newSPCCopyControls.isFlatnessTrackingSelected());
        oriControls.setBiDiSelected(newSPCCopyControls.isBiDiSelected());
        oriControls.setLensInfoSelected(newSPCCopyControls.isLensInfoSelected());
        oriControls.setDynamicSelected(newSPCCopyControls.isDynamicSelected());

    }

    private void copyFoundToUserSelection() {
        // Takes each checked state from the right view, so the center view ends up matching the
        // available data. Enabled states are not copied, so items disabled by setFoundSelection
        // stay disabled.
        newSPCCopyControls.setProcParamsSelected(
                foundSPCCopyControls.isProcParamsSelected());

        newSPCCopyControls.setInpParamsSelected(
                foundSPCCopyControls.isInpParamsSelected());

        newSPCCopyControls.setFlatnessTrackingSelected(
                foundSPCCopyControls.isFlatnessTrackingSelected());

        newSPCCopyControls.setBiDiSelected(
                foundSPCCopyControls.isBiDiSelected());

        newSPCCopyControls.setLensInfoSelected(
                foundSPCCopyControls.isLensInfoSelected());

        newSPCCopyControls.setDynamicSelected(
                foundSPCCopyControls.isDynamicSelected());

        // Pushes the copied flags on to the caller's controls directly rather than depending on
        // the center view's change event.
        updateOriControls();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        selectionPanel = new JPanel();
        userSPCCopyControls = new SPCCopyControls();
        foundSPCCopyControls = new SPCCopyControls();
        copySelectionBtn = new JButton();
        reasonInfoLabel = new JLabel();
        actionInfoLabel = new JLabel();
        newSPCCopyControls = new SPCCopyControls();
        jSeparator1 = new JSeparator();

        setLayout(new BorderLayout());

        selectionPanel.setLayout(new GridBagLayout());

        // Font style 1 is Font.BOLD. The left and right views get interaction removed and no check
        // boxes, whereas the center view makes neither call.
        userSPCCopyControls.setBorder(BorderFactory.createTitledBorder(null, "Your Selection", TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        userSPCCopyControls.setRemoveInteraction(true);
        userSPCCopyControls.setShowSourceLabels(false);
        userSPCCopyControls.setUseCheckBoxes(false);
        // Row 1 runs left view (column 0), separator (1), center view (2), copy button (3), right
        // view (4). The side views take weightx 1.0 with EAST and WEST anchors, so they sit
        // against the center columns.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        selectionPanel.add(userSPCCopyControls, gridBagConstraints);

        foundSPCCopyControls.setBorder(BorderFactory.createTitledBorder(null, "Possible Selection", TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        foundSPCCopyControls.setRemoveInteraction(true);
        foundSPCCopyControls.setShowSourceLabels(false);
        foundSPCCopyControls.setUseCheckBoxes(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        selectionPanel.add(foundSPCCopyControls, gridBagConstraints);

        copySelectionBtn.setText("<< Copy Selection");
        // The button copies the right view into the center view, which the left-pointing arrows in
        // its text reflect.
        copySelectionBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copySelectionBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        selectionPanel.add(copySelectionBtn, gridBagConstraints);

        // deriveFont with a float argument changes only the size, so the label renders one point
        // smaller than its default font.
        reasonInfoLabel.setFont(reasonInfoLabel.getFont().deriveFont(reasonInfoLabel.getFont().getSize()-1f));
        reasonInfoLabel.setText("<html><body>Your selected data was not completely found.<br>\nBelow you can see  your selection on the left hand side, the available data on  the right hand side.<br>\nPlease enter a new selection using the controls in the center.");
        reasonInfoLabel.setBorder(BorderFactory.createTitledBorder(""));
        gridBagConstraints = new GridBagConstraints();
        // Spans all five columns so the text runs across the whole panel width.
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        selectionPanel.add(reasonInfoLabel, gridBagConstraints);

        actionInfoLabel.setFont(actionInfoLabel.getFont().deriveFont(actionInfoLabel.getFont().getSize()-1f));
        actionInfoLabel.setText("To continue press OK, otherwise press 'Cancel'");
        actionInfoLabel.setBorder(BorderFactory.createTitledBorder(""));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        selectionPanel.add(actionInfoLabel, gridBagConstraints);

        newSPCCopyControls.setBorder(BorderFactory.createTitledBorder(null, "New Selection", TitledBorder.RIGHT, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        newSPCCopyControls.setShowSourceLabels(false);
        // This listener is the path by which the user's edits in the center view reach
        // oriControls.
        newSPCCopyControls.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                newSPCCopyControlsPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        selectionPanel.add(newSPCCopyControls, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(0, 15, 0, 15);
        selectionPanel.add(jSeparator1, gridBagConstraints);

        add(selectionPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void copySelectionBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copySelectionBtnActionPerformed
        copyFoundToUserSelection();
    }//GEN-LAST:event_copySelectionBtnActionPerformed

    private void newSPCCopyControlsPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_newSPCCopyControlsPropertyChange
        // A JComponent fires property changes for many bound properties, such as border or font
        // changes, so only the copyselchange name, compared case-insensitively, triggers a sync.
        if (evt.getPropertyName().equalsIgnoreCase("copyselchange")) {
            updateOriControls();
        }
    }//GEN-LAST:event_newSPCCopyControlsPropertyChange
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private SPCCopyControls oriControls;
    private JLabel actionInfoLabel;
    private JButton copySelectionBtn;
    /**
     * Right view showing which items the found data contains.
     */
    private SPCCopyControls foundSPCCopyControls;
    private JSeparator jSeparator1;
    /**
     * Editable center view; its six flags are the ones written back to oriControls.
     */
    private SPCCopyControls newSPCCopyControls;
    private JLabel reasonInfoLabel;
    private JPanel selectionPanel;
    /**
     * Left view holding the selection passed to setUserSelection; only that method writes to it.
     */
    private SPCCopyControls userSPCCopyControls;
    // End of variables declaration//GEN-END:variables
}
