/*
 * Turns a set of device-type checkboxes into a list of mnemonics to exclude, and sets the boxes
 * back from such a list. SIP devices use a tri-state box over five single SIP boxes. Clicking a
 * single box derives the tri-state box from the singles, and clicking the tri-state box sets all
 * singles at once. getExcludeList emits "SIP" when the tri-state box is deselected, or the
 * component names of the unchecked singles when it is indeterminate, followed by one fixed
 * mnemonic for each unchecked other box. setExcludeList works the other way, checking every box
 * whose entry is not in the list.
 */
package wellerix.panels;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;

import tsx.gui.components.TristateState;

/**
 * BrowserFilterPanel.
 * 
 */
public class BrowserFilterPanel extends javax.swing.JPanel {

    /**
     * The five single SIP boxes in display order; the exclude list and the tri-state derivation
     * both iterate it, so the output order of their names follows this list.
     */
    private List<JCheckBox> singleSipList;

    /** Creates new form BrowserFilterPanel */
    public BrowserFilterPanel() {
        // Must come after initComponents, because createSingleSipList reads the checkbox fields it
        // creates.
        initComponents();
        createSingleSipList();
    }

    private void createSingleSipList() {
        singleSipList = new LinkedList<JCheckBox>();
        singleSipList.add(this.SIP2000);
        singleSipList.add(this.SIP2100);
        singleSipList.add(this.SIP2150);
        singleSipList.add(this.SIP2300);
        singleSipList.add(this.SIP2900);
    }

    /** get the list of mnemonics to exclude due to user selection */
    public List<String> getExcludeList() {
        // SIP entries come first, then SNU, 3WM, XPORT and DAISY. Example: tri-state
        // indeterminate, SIP2100 and SIP2900 unchecked, and only the SNUs box unchecked among the
        // others gives [SIP210, SIP29, SNU].
        LinkedList<String> excludeList = new LinkedList<String>();
        
        switch (sipTriCheckbox.getState()) {
            // A single "SIP" entry stands in for all five single names.
            case DESELECTED:
                excludeList.add("SIP");
                break;
                
            case INDETERMINATE:
                for (JCheckBox ckb : this.singleSipList) {
                    if (!ckb.isSelected()) {
                        excludeList.add(ckb.getName());
                    }
                }
                break;

            // Selected means every single is checked, so none is excluded.
            case SELECTED:
                // nothing to do
                break;
                
            default:
                // just in case...
                break;
        }
               
        if (!snuCheckbox.isSelected()) {
            excludeList.add("SNU");
        }
        if (!wishCheckbox.isSelected()) {
            excludeList.add("3WM");
        }
        if (!xportCheckbox.isSelected()) {
            excludeList.add("XPORT");
        }
        if (!daisyCheckbox.isSelected()) {
            excludeList.add("DAISY");
        } 

        // Each call also prints the list to standard error.
        System.err.println(excludeList);
        return excludeList;
    }

    /**
     * excludeList must not be null, and an empty list checks every box. Example: [SIP215] unchecks
     * SIP2150 and leaves the tri-state box indeterminate. If all five single names are listed
     * without "SIP", the derived state is deselected, so the next getExcludeList returns "SIP"
     * instead of the five names.
     */
    public void setExcludeList(List<String> excludeList) {

        // "SIP" overrides any single names in the list, and all singles are unchecked.
        if (excludeList.contains("SIP")) {

            sipTriCheckbox.setState(TristateState.DESELECTED);
            this.setSingleSipState(TristateState.DESELECTED);
            
        } else {
                        
            for (JCheckBox ckb : this.singleSipList) {
                ckb.setSelected(!excludeList.contains(ckb.getName()));
            }
            
            sipTriCheckbox.setState(getSingleSipState());        
        }
        
        // These four boxes are independent of the SIP group; each is checked unless its mnemonic
        // is listed.
        snuCheckbox.setSelected(!excludeList.contains("SNU"));
        wishCheckbox.setSelected(!excludeList.contains("3WM"));
        xportCheckbox.setSelected(!excludeList.contains("XPORT"));
        daisyCheckbox.setSelected(!excludeList.contains("DAISY"));
    }

    // <editor-fold defaultstate="collapsed" desc="NetBeans Generated Code">//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="NetBeans Generated Code">                          
    private void initComponents() {

        sipTriCheckbox = new tsx.gui.components.TristateCheckBox();
        jPanel1 = new javax.swing.JPanel();
        spacer = new javax.swing.JLabel();
        sipGroupPanel = new javax.swing.JPanel();
        SIP2000 = new javax.swing.JCheckBox();
        SIP2100 = new javax.swing.JCheckBox();
        SIP2150 = new javax.swing.JCheckBox();
        SIP2300 = new javax.swing.JCheckBox();
        SIP2900 = new javax.swing.JCheckBox();
        snuCheckbox = new javax.swing.JCheckBox();
        wishCheckbox = new javax.swing.JCheckBox();
        daisyCheckbox = new javax.swing.JCheckBox();
        xportCheckbox = new javax.swing.JCheckBox();

        setBorder(javax.swing.BorderFactory.createTitledBorder("Device Types"));
        setLayout(new java.awt.GridBagLayout());

        sipTriCheckbox.setText("SIPs");
        sipTriCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sipTriCheckboxActionPerformed(evt);
            }
        });
        // gridx 0 with the default RELATIVE gridy stacks every component below the previous one in
        // a single column, aligned left.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(sipTriCheckbox, gridBagConstraints);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        // A two-space label in front of the single boxes indents them under the tri-state box.
        spacer.setText("  ");
        jPanel1.add(spacer);

        sipGroupPanel.setLayout(new javax.swing.BoxLayout(sipGroupPanel, javax.swing.BoxLayout.PAGE_AXIS));

        SIP2000.setText("SIP2000");
        SIP2000.setName("SIP2000");
        SIP2000.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleSipActionPerformed(evt);
            }
        });
        sipGroupPanel.add(SIP2000);

        SIP2100.setText("SIP2100");
        // The setName values, not the texts, are the mnemonics emitted and matched in the exclude
        // list; for this box and the next three they differ from the text.
        SIP2100.setName("SIP210");
        SIP2100.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleSipActionPerformed(evt);
            }
        });
        sipGroupPanel.add(SIP2100);

        SIP2150.setText("SIP2150");
        SIP2150.setName("SIP215");
        SIP2150.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleSipActionPerformed(evt);
            }
        });
        sipGroupPanel.add(SIP2150);

        SIP2300.setText("SIP2300");
        SIP2300.setName("SIP230");
        SIP2300.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleSipActionPerformed(evt);
            }
        });
        sipGroupPanel.add(SIP2300);

        SIP2900.setText("SIP2900");
        SIP2900.setName("SIP29");
        SIP2900.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                singleSipActionPerformed(evt);
            }
        });
        sipGroupPanel.add(SIP2900);

        jPanel1.add(sipGroupPanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jPanel1, gridBagConstraints);

        snuCheckbox.setText("SNUs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(snuCheckbox, gridBagConstraints);

        wishCheckbox.setText("3WMs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(wishCheckbox, gridBagConstraints);

        daisyCheckbox.setText("SPCs & MRCUs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(daisyCheckbox, gridBagConstraints);

        xportCheckbox.setText("SIP Chassis Resets");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(xportCheckbox, gridBagConstraints);
    }// </editor-fold>                        

    private void sipTriCheckboxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sipTriCheckboxActionPerformed
        // A click that leaves the box indeterminate is turned into deselected, so from here the
        // singles only receive SELECTED or DESELECTED.
        if (sipTriCheckbox.getState() == TristateState.INDETERMINATE) sipTriCheckbox.setState(TristateState.DESELECTED);
        this.setSingleSipState(sipTriCheckbox.getState());

    }//GEN-LAST:event_sipTriCheckboxActionPerformed

    private void singleSipActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_singleSipActionPerformed
        // After any single is toggled, the tri-state box shows whether all, none or some of the
        // singles are checked.
        sipTriCheckbox.setState(getSingleSipState());
    }//GEN-LAST:event_singleSipActionPerformed
    // Variables declaration - do not modify                     
    private javax.swing.JCheckBox SIP2000;
    private javax.swing.JCheckBox SIP2100;
    private javax.swing.JCheckBox SIP2150;
    private javax.swing.JCheckBox SIP2300;
    private javax.swing.JCheckBox SIP2900;
    private javax.swing.JCheckBox daisyCheckbox;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel sipGroupPanel;
    private tsx.gui.components.TristateCheckBox sipTriCheckbox;
    private javax.swing.JCheckBox snuCheckbox;
    private javax.swing.JLabel spacer;
    private javax.swing.JCheckBox wishCheckbox;
    private javax.swing.JCheckBox xportCheckbox;
    // End of variables declaration                   
    // </editor-fold>//GEN-END:initComponents

    private void setSingleSipsSelected(boolean selected) {
        // setSelected fires no action event, so this does not trigger singleSipActionPerformed or
        // re-derive the tri-state box.
        for (JCheckBox ckb : this.singleSipList) {
            ckb.setSelected(selected);
        }
    }

    private void setSingleSipState(TristateState state) {

        // INDETERMINATE leaves the singles unchanged; a null state would throw
        // NullPointerException from the enum switch.
        switch (state) {
            case DESELECTED:
                setSingleSipsSelected(false);
                break;

            case SELECTED:
                setSingleSipsSelected(true);
                break;

            case INDETERMINATE:
                // ignore, since it can't happen (clicking on indeterminate makes it deselected)
                break;
        }
    }

    /**
     * Returns DESELECTED when no single is checked, SELECTED when all are, and INDETERMINATE
     * otherwise. With an empty list both flags stay true, and DESELECTED wins because it is tested
     * first. Example: two of five checked clears both flags and gives INDETERMINATE.
     */
    private TristateState getSingleSipState() {
        boolean allSelected = true;
        boolean noneSelected = true;

        for (JCheckBox ckb : this.singleSipList) {
            if (ckb.isSelected()) {
                noneSelected = false;
            } else {
                allSelected = false;
            }
        }

        if (noneSelected) {
            return TristateState.DESELECTED;
        }
        if (allSelected) {
            return TristateState.SELECTED;
        }
        return TristateState.INDETERMINATE;

    }
}
