/*
 * Builds a form for choosing which chained devices, lookup tables and parameter groups a
 * factory-default reset should clear, and writes each choice straight into the given
 * FactoryDefaultConfigHandler. The constructor lays out the generated widgets, optionally puts a
 * warning panel on top, creates one checkbox per chain entry, copies the config's current flags
 * into the boxes and then writes the device selection back. From then on every checkbox listener
 * calls a matching apply method that overwrites the related config fields, so the handler object
 * is the shared state between this panel and its caller. The config field must be set before the
 * checkbox-building steps run, because each of them reads it.
 */
package tsx.gui.tabpanels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import tsx.gui.spcconfig.FactoryDefaultConfigHandler;

public class LoadFactoryDefaultLutsPanel extends JPanel {

    /**
     * Keyed by the chain value, not by the box label; rebuilt on each createChainBoxes call so
     * selectChainBoxes and applySpcBoxes can look up the box for a chain entry.
     */
    private Map<Integer, ButtonModel> spcButtonModels;
    /**
     * Held by reference and changed in place by the apply methods, so the caller reads the user's
     * choices from the same object after the panel closes.
     */
    private FactoryDefaultConfigHandler config;

    public LoadFactoryDefaultLutsPanel(FactoryDefaultConfigHandler config, DialogHTMLWarningPanel warningPanel) {
        this.initComponents();
        if(warningPanel!=null){
            setWarningPanel(warningPanel);
        }
        this.config = config;

        // Order matters: boxes must exist before they are selected, and applySpcBoxes runs last so
        // the config selection matches the boxes. For example, chain [1,2,3] with selection [2,5]
        // checks only the box for 2, and applying it leaves the selection as [2] because 5 has no
        // box. selectLutBoxes and selectParameterBoxes read lutConfig and paramConfig, which
        // therefore have to be non-null.
        createChainBoxes();
        selectChainBoxes();
        selectLutBoxes();
        selectParameterBoxes();
        applySpcBoxes();
    }

    private void createChainBoxes() {
        List<Integer> spcs = config.chain;
        spcButtonModels = new TreeMap<Integer, ButtonModel>();
        // Clearing first also removes the Rig box that initComponents added, so it reappears only
        // when an mrcu config exists.
        spcChkBoxPanel.removeAll();
        // Rows are one per chain entry plus a separator and the Select All box, plus one more for
        // the Rig box; four entries with an mrcu config give a 7-row grid.
        if(config.mrcuConfig==null){
            spcChkBoxPanel.setLayout(new GridLayout(spcs.size()+2,1));
        }else{
            spcChkBoxPanel.setLayout(new GridLayout(spcs.size()+3,1));
            spcChkBoxPanel.add(mrcuChkBox);
            mrcuChkBox.setSelected(config.mrcuConfig.clearMrcu);
        }
        for (Integer i : spcs) {
            // The label shows the value minus one, so chain value 1 reads "SPC 0", while the map
            // key keeps the raw value.
            JCheckBox box = new JCheckBox("SPC " + String.valueOf(i - 1));
            spcChkBoxPanel.add(box);
            spcButtonModels.put(i, box.getModel());
            // Any single toggle rebuilds the whole selection from every box rather than adding or
            // removing just this entry.
            box.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    applySpcBoxes();
                }
            });
        }
        spcChkBoxPanel.add(new JSeparator());
        final JCheckBox allBox = new JCheckBox("Select All");
        allBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // setSelected on a checkbox does not fire its ActionListeners, so the apply
                // methods are called explicitly afterwards. The loop also reaches the Rig box when
                // it is in the panel.
                for (Component c : spcChkBoxPanel.getComponents()) {
                    if (c instanceof JCheckBox && !((JCheckBox) c).equals(allBox)) {
                        ((JCheckBox) c).setSelected(allBox.isSelected());
                    }
                }
                applySpcBoxes();
                // Without an mrcu config the Rig box is not shown and there is no field to write
                // its state to.
                if (config.mrcuConfig != null) {
                    applyMrcuParameterBoxes();
                }
            }
        });
        spcChkBoxPanel.add(allBox);
    }

    private void selectChainBoxes() {
        for (ButtonModel bm : spcButtonModels.values()) {
            bm.setSelected(false);
        }
        // Selection entries with no matching box in the chain are ignored here and are dropped
        // later by applySpcBoxes.
        for (Integer i : config.selection) {
            ButtonModel bm = spcButtonModels.get(i);
            if (bm != null) {
                bm.setSelected(true);
            }
        }
    }

    private void applySpcBoxes() {
        // The selection is rebuilt from scratch in chain order, so it never keeps stale or
        // duplicate entries and its order follows the chain, not the click order.
        config.clearSelection();
        boolean active = false;
        for (Integer i : config.chain) {
            ButtonModel bm = spcButtonModels.get(i);
            if (bm != null && bm.isSelected()) {
                config.addSelection(i);
                active = true;
            }
        }
        // With no device selected, the LUT and parameter boxes are greyed out; their checked state
        // and the config flags behind them are left as they were. The Rig box is not affected.
        setSubSelectionsEnabled(active);
    }

    private void setSubSelectionsEnabled(boolean enabled) {
        procParamsChkBox.setEnabled(enabled);
        inpParamsChkBox.setEnabled(enabled);

        flatnessLutChkBox.setEnabled(enabled);
        trackingLutChkBox.setEnabled(enabled);
        lensMatchFLutChkBox.setEnabled(enabled);
        lensMatchILutChkBox.setEnabled(enabled);
        lensMatchZLutChkBox.setEnabled(enabled);
    }

    private void selectParameterBoxes() {
        // Uses setSelected, which fires no action event, so loading the boxes does not write
        // anything back to the config.
        procParamsChkBox.setSelected(config.paramConfig.clearProcParams);
        inpParamsChkBox.setSelected(config.paramConfig.clearInpParams);
    }

    private void applyParameterBoxes() {
        // Both flags are rewritten whichever box fired, which keeps the config equal to the two
        // boxes at every click.
        config.paramConfig.clearProcParams = procParamsChkBox.isSelected();
        config.paramConfig.clearInpParams = inpParamsChkBox.isSelected();
    }

    private void selectLutBoxes() {
        flatnessLutChkBox.setSelected(config.lutConfig.clearFlatness);
        trackingLutChkBox.setSelected(config.lutConfig.clearTracking);
        lensMatchFLutChkBox.setSelected(config.lutConfig.clearLensFocus);
        lensMatchILutChkBox.setSelected(config.lutConfig.clearLensIris);
        lensMatchZLutChkBox.setSelected(config.lutConfig.clearLensZoom);
    }

    private void applyLutBoxes() {
        // All five flags are copied on each click, so one shared handler serves every LUT box.
        config.lutConfig.clearFlatness = flatnessLutChkBox.isSelected();
        config.lutConfig.clearTracking = trackingLutChkBox.isSelected();
        config.lutConfig.clearLensFocus = lensMatchFLutChkBox.isSelected();
        config.lutConfig.clearLensIris = lensMatchILutChkBox.isSelected();
        config.lutConfig.clearLensZoom = lensMatchZLutChkBox.isSelected();
    }

    private void applyMrcuParameterBoxes(){
        // Reads mrcuConfig without a null check; the Rig box is only placed in the panel when that
        // config exists, so a click can only come then.
        config.mrcuConfig.clearMrcu = mrcuChkBox.isSelected();
    }

    /**
     * Add a html warning to this Message window.
     * This will be placed at he top part of the main window.
     * @param warningPanel
     */
    private void setWarningPanel(DialogHTMLWarningPanel warningPanel){
        if(warningPanel == null){
            return;
        }
        // NORTH places the warning above centerPanel; invalidate and validate make the container
        // lay out the component added after construction.
        this.add(warningPanel, BorderLayout.NORTH);
        this.invalidate();
        this.validate();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        centerPanel = new javax.swing.JPanel();
        chooseBackPanel = new javax.swing.JPanel();
        spcChoosePanel = new javax.swing.JPanel();
        spcChkBoxPanel = new javax.swing.JPanel();
        mrcuChkBox = new javax.swing.JCheckBox();
        lutChoosPanel = new javax.swing.JPanel();
        lutChkBoxPanel = new javax.swing.JPanel();
        flatnessLutChkBox = new javax.swing.JCheckBox();
        trackingLutChkBox = new javax.swing.JCheckBox();
        lensMatchFLutChkBox = new javax.swing.JCheckBox();
        lensMatchILutChkBox = new javax.swing.JCheckBox();
        lensMatchZLutChkBox = new javax.swing.JCheckBox();
        chooseParamsPanel = new javax.swing.JPanel();
        paramChkBoxPanel = new javax.swing.JPanel();
        procParamsChkBox = new javax.swing.JCheckBox();
        inpParamsChkBox = new javax.swing.JCheckBox();

        // The vertical gap of 3 separates the warning panel in NORTH from the selection area in
        // CENTER.
        setLayout(new java.awt.BorderLayout(0, 3));

        centerPanel.setLayout(new java.awt.GridBagLayout());

        chooseBackPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        chooseBackPanel.setLayout(new java.awt.GridLayout(1, 0));

        spcChoosePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Choose Devices"));
        spcChoosePanel.setLayout(new java.awt.GridBagLayout());

        // Placeholder layout only; createChainBoxes replaces it with a grid sized to the chain.
        spcChkBoxPanel.setLayout(new java.awt.GridLayout(1, 0));

        mrcuChkBox.setText("Rig");
        mrcuChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                mrcuChkBoxActionPerformed(evt);
            }
        });
        // This placement is undone by removeAll in createChainBoxes.
        spcChkBoxPanel.add(mrcuChkBox);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        spcChoosePanel.add(spcChkBoxPanel, gridBagConstraints);

        chooseBackPanel.add(spcChoosePanel);

        lutChoosPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Choose LUTs"));
        lutChoosPanel.setLayout(new java.awt.BorderLayout());

        // Five rows, one for each LUT checkbox added below.
        lutChkBoxPanel.setLayout(new java.awt.GridLayout(5, 1));

        flatnessLutChkBox.setText("Flatness");
        flatnessLutChkBox.setToolTipText("");
        flatnessLutChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutChoiceActionPerformed(evt);
            }
        });
        lutChkBoxPanel.add(flatnessLutChkBox);

        trackingLutChkBox.setText("Tracking");
        trackingLutChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutChoiceActionPerformed(evt);
            }
        });
        lutChkBoxPanel.add(trackingLutChkBox);

        lensMatchFLutChkBox.setText("Lens Matching Focus");
        lensMatchFLutChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutChoiceActionPerformed(evt);
            }
        });
        lutChkBoxPanel.add(lensMatchFLutChkBox);

        lensMatchILutChkBox.setText("Lens Matching Iris");
        lensMatchILutChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutChoiceActionPerformed(evt);
            }
        });
        lutChkBoxPanel.add(lensMatchILutChkBox);

        lensMatchZLutChkBox.setText("Lens Matching Zoom");
        lensMatchZLutChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lutChoiceActionPerformed(evt);
            }
        });
        lutChkBoxPanel.add(lensMatchZLutChkBox);

        lutChoosPanel.add(lutChkBoxPanel, java.awt.BorderLayout.CENTER);

        chooseBackPanel.add(lutChoosPanel);

        chooseParamsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Choose Parameters"));
        chooseParamsPanel.setLayout(new java.awt.GridBagLayout());

        // Two rows for the Configuration and Hand Controls boxes.
        paramChkBoxPanel.setLayout(new java.awt.GridLayout(2, 1));

        procParamsChkBox.setText("Configuration");
        procParamsChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                paramChoiceActionPerformed(evt);
            }
        });
        paramChkBoxPanel.add(procParamsChkBox);

        inpParamsChkBox.setText("Hand Controls");
        inpParamsChkBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                paramChoiceActionPerformed(evt);
            }
        });
        paramChkBoxPanel.add(inpParamsChkBox);

        chooseParamsPanel.add(paramChkBoxPanel, new java.awt.GridBagConstraints());

        chooseBackPanel.add(chooseParamsPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // fill BOTH with weightx 1.0 lets the three choice groups stretch across the panel's
        // width.
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        centerPanel.add(chooseBackPanel, gridBagConstraints);

        add(centerPanel, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Shared by all five LUT boxes; the event itself is not needed because applyLutBoxes copies
     * every box.
     */
    private void lutChoiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_lutChoiceActionPerformed
        applyLutBoxes();
    }//GEN-LAST:event_lutChoiceActionPerformed

    /**
     * Shared by both parameter boxes for the same reason.
     */
    private void paramChoiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_paramChoiceActionPerformed
        applyParameterBoxes();
    }//GEN-LAST:event_paramChoiceActionPerformed

    /**
     * Runs only on user clicks on the Rig box; Select All calls applyMrcuParameterBoxes directly
     * instead.
     */
    private void mrcuChkBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_mrcuChkBoxActionPerformed
        applyMrcuParameterBoxes();
    }//GEN-LAST:event_mrcuChkBoxActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel centerPanel;
    private javax.swing.JPanel chooseBackPanel;
    private javax.swing.JPanel chooseParamsPanel;
    private javax.swing.JCheckBox flatnessLutChkBox;
    private javax.swing.JCheckBox inpParamsChkBox;
    private javax.swing.JCheckBox lensMatchFLutChkBox;
    private javax.swing.JCheckBox lensMatchILutChkBox;
    private javax.swing.JCheckBox lensMatchZLutChkBox;
    private javax.swing.JPanel lutChkBoxPanel;
    private javax.swing.JPanel lutChoosPanel;
    private javax.swing.JCheckBox mrcuChkBox;
    private javax.swing.JPanel paramChkBoxPanel;
    private javax.swing.JCheckBox procParamsChkBox;
    private javax.swing.JPanel spcChkBoxPanel;
    private javax.swing.JPanel spcChoosePanel;
    private javax.swing.JCheckBox trackingLutChkBox;
    // End of variables declaration//GEN-END:variables
}
