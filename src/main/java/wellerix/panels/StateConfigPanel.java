package wellerix.panels;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Check box list for choosing panels by internal name, plus an "apply as default" option.
 */
public class StateConfigPanel extends JPanel {

    /**
     * Creates new form StateConfigPanel
     * @param panels params are { name1:description1, name2:description2,...}
     */
    public StateConfigPanel(String[] panels) {
        initComponents();

        //setup panel list
        for (String panel : panels) {
            // Only entries with exactly one colon become check boxes. "a" and "a:b:c" are skipped,
            // and so is "a:", since split drops the trailing empty part. The part before the colon
            // becomes the component name used by setPanels and getPanels.
            String[] split = panel.split(":");
            if (split.length == 2) {
                JCheckBox box = new JCheckBox();
                box.setName(split[0]);
                box.setText(split[1]);
                checkboxes.add(box);
            }
        }
    }

    /**
     * Set active panel list
     * @param panels List of Panel identification strings (internal names)
     */
    public void setPanels(List<String> panels) {
        // Every box is set, so a name missing from the list clears its box. The cast holds because
        // only the constructor adds components to checkboxes.
        for (Component c : checkboxes.getComponents()) {
            JCheckBox jc = (JCheckBox)c;
            jc.setSelected( panels.contains( jc.getName() ) );
        }

    }

    /**
     * Get active Panel Identification Names
     * @return internal names of the selected panels
     */
    public List<String> getPanels() {
        // Names are returned in the order the entries were given to the constructor.
        List<String> panels = new ArrayList<String>();
        for (Component c : checkboxes.getComponents()) {
            JCheckBox jc = (JCheckBox)c;
            if (jc.isSelected()) {
                panels.add( jc.getName() );
            }
        }
        return panels;
    }

    /**
     * Set if the settings are marked as default
     * @param asDefault true to mark the settings as default
     */
    public void setAsDefault(boolean asDefault) {
        setAsDefault.setSelected(asDefault);
    }

    /**
     * Returns if the current settings shall be applied for all state windows
     * @return true if default
     */
    public boolean getAsDefault() {
        return setAsDefault.isSelected();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        checkboxes = new javax.swing.JPanel();
        javax.swing.JPanel options = new javax.swing.JPanel();
        setAsDefault = new javax.swing.JCheckBox();
        all = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        checkboxes.setBorder(javax.swing.BorderFactory.createTitledBorder("Panel Selection"));
        // With rows fixed at 7, GridLayout derives the column count from the number of boxes. For
        // example, 10 boxes give 2 columns.
        checkboxes.setLayout(new java.awt.GridLayout(7, 2));
        add(checkboxes, java.awt.BorderLayout.NORTH);

        setAsDefault.setText("Apply as default");
        setAsDefault.setToolTipText("Use the specified settings for all state windows");
        setAsDefault.setName("default"); // NOI18N
        options.add(setAsDefault);

        all.setText("Select All");
        all.setToolTipText("Select all panels");
        all.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allActionPerformed(evt);
            }
        });
        options.add(all);

        add(options, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void allActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_allActionPerformed
        // Only the panel boxes are selected. setAsDefault lives in options and is left as it is.
        for ( Component c : checkboxes.getComponents() ) {
            ((JCheckBox)c).setSelected(true);
        }
    }//GEN-LAST:event_allActionPerformed
    
    //GEN-BEGIN:variables
    private javax.swing.JButton all;
    private javax.swing.JPanel checkboxes;
    private javax.swing.JCheckBox setAsDefault;
    //GEN-END:variables

}
