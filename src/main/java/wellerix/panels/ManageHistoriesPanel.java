/*
 * Shows a panel of six history categories as checkboxes and lets the user wipe the selected ones
 * from the stored settings. Each checkbox's component name, not its label, is the key given to
 * FlexCCUtilities.getHistorySections, which returns a semicolon-separated list of GlobalSettings
 * section names. updateCheckBoxes runs at construction and after each clear: it rebuilds every
 * tooltip from the current entries and disables categories that hold nothing. Clearing runs
 * through handleClear, which touches only boxes that are both selected and enabled. The "SIP
 * History" category is special, because its entries live in the GlobalSettings.getHistory() object
 * rather than in a section map.
 */
package wellerix.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;

public class ManageHistoriesPanel extends JPanel {
    /**Title if shown in Dialog. */
    public static final String TITLE="History Manager";
    
    /** Creates new form ManageHistoriesPanel */
    public ManageHistoriesPanel() {
        // The components must be built first, because updateCheckBoxes walks checkboxPanel, which
        // is null until initComponents assigns it.
        initComponents();
        updateCheckBoxes();
    }
    
    public void showAsDialog(Component parent) {
        // The panel is the message body of a modal plain dialog, so this call blocks until the
        // dialog closes. Clearing happens through the panel's own button, not through the dialog's
        // OK button.
        JOptionPane.showMessageDialog(parent, this, TITLE, JOptionPane.PLAIN_MESSAGE);
    }
    
    // <editor-fold defaultstate="expanded" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        selectionPanel = new JPanel();
        selbuttonPanel = new JPanel();
        selectAllButton = new JButton();
        selectNoneButton = new JButton();
        checkboxPanel = new JPanel();
        sipCheckbox = new JCheckBox();
        calibCheckbox = new JCheckBox();
        imgCheckbox = new JCheckBox();
        udpCheckbox = new JCheckBox();
        logCheckbox = new JCheckBox();
        firmwareCheckbox = new JCheckBox();
        bottomPanel = new JPanel();
        clearButton = new JButton();

        setLayout(new BorderLayout());

        selectionPanel.setBorder(BorderFactory.createTitledBorder("History Selection"));
        selectionPanel.setLayout(new BorderLayout());

        selbuttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        selectAllButton.setText("Select All");
        selectAllButton.setMargin(new Insets(2, 2, 2, 2));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAllButtonActionPerformed(evt);
            }
        });

        selbuttonPanel.add(selectAllButton);

        selectNoneButton.setText("Select None");
        selectNoneButton.setMargin(new Insets(2, 2, 2, 2));
        selectNoneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectNoneButtonActionPerformed(evt);
            }
        });

        selbuttonPanel.add(selectNoneButton);

        selectionPanel.add(selbuttonPanel, BorderLayout.SOUTH);

        checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.Y_AXIS));

        // Every category starts selected; one that ends up disabled for lack of entries stays
        // selected but is skipped by handleClear.
        sipCheckbox.setSelected(true);
        sipCheckbox.setText("SIP Connection History");
        // This name is the lookup key used by hasEntries, generateToolTip and handleClear, and the
        // "SIP History" value also triggers the special case there; renaming it changes which data
        // is shown and cleared.
        sipCheckbox.setName("SIP History");
        checkboxPanel.add(sipCheckbox);

        calibCheckbox.setSelected(true);
        calibCheckbox.setText("Calibration Wizard Files");
        calibCheckbox.setName("Calibration Wizard");
        checkboxPanel.add(calibCheckbox);

        imgCheckbox.setSelected(true);
        imgCheckbox.setText("Image Upload Files");
        imgCheckbox.setName("Image Upload");
        checkboxPanel.add(imgCheckbox);

        udpCheckbox.setSelected(true);
        udpCheckbox.setText("UDP Metadata Logs");
        udpCheckbox.setName("UDP Metadata");
        checkboxPanel.add(udpCheckbox);

        logCheckbox.setSelected(true);
        logCheckbox.setText("Data Log Files");
        logCheckbox.setName("Data Log");
        checkboxPanel.add(logCheckbox);

        firmwareCheckbox.setSelected(true);
        firmwareCheckbox.setText("Firmware Upload History");
        // The name differs from "SIP History", so this category uses the ordinary section-map path
        // despite sharing the prefix.
        firmwareCheckbox.setName("SIP Firmware");
        checkboxPanel.add(firmwareCheckbox);

        selectionPanel.add(checkboxPanel, BorderLayout.CENTER);

        add(selectionPanel, BorderLayout.CENTER);

        // The icon resource must exist at this classpath path, since ImageIcon cannot be built
        // from the null URL that getResource returns for a missing resource.
        clearButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/edit-clear.png")));
        clearButton.setText("Clear Selected Histories");
        clearButton.setToolTipText("Deletes all selected histories");
        clearButton.setMargin(new Insets(2, 2, 2, 2));
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });

        bottomPanel.add(clearButton);

        add(bottomPanel, BorderLayout.SOUTH);

    }//GEN-END:initComponents
    
    private void clearButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clearButtonActionPerformed
        handleClear();
    }//GEN-LAST:event_clearButtonActionPerformed
    
    private void selectAllButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectAllButtonActionPerformed
        selectAllCheckBoxes(true);
    }//GEN-LAST:event_selectAllButtonActionPerformed
    
    private void selectNoneButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_selectNoneButtonActionPerformed
        selectAllCheckBoxes(false);
    }//GEN-LAST:event_selectNoneButtonActionPerformed
    
    
    /**
     * Boxes without a name are left untouched. Each named box is enabled exactly when hasEntries
     * reports data, so its state always reflects the settings as of the last call.
     */
    private void updateCheckBoxes() {
        for (Component c : checkboxPanel.getComponents()) {
            if (c instanceof JCheckBox) {
                JCheckBox jc = (JCheckBox) c;
                if (jc.getName()!=null) {
                    jc.setToolTipText(generateToolTip(jc.getName()));
                    jc.setEnabled(hasEntries(jc.getName()));
                }
            }
        }
    }
    
    /**
     * Builds an HTML tooltip listing the entries. With sections "A;B", each section gets a bold
     * heading and its own nested blockquote of values; with a single section, the values are
     * listed directly with no heading. A category with no entries yields just "No entries".
     */
    private String generateToolTip(String itemName) {
        String text="<html><body>";
        if (hasEntries(itemName)) {
            text+="<b>Contents:</b><blockquote>";
            String[] s=FlexCCUtilities.getHistorySections(itemName).split(";");
            for (String sub : s) {
                if (s.length>1) {
                    text+="<b>"+sub+"</b>";
                    text+="<blockquote>";
                }
                // For SIP History the stored IP addresses replace the section values, and they are
                // listed once for each element of s.
                if ("SIP History".equalsIgnoreCase(itemName)) {
                    // Special handling: SIP History uses POJO and not HashMap
                    for (String ip : GlobalSettings.getHistory().getIPsVec()) {
                        text+=ip+"<br>";
                    }
                } else {
                    for (String file : GlobalSettings.getSection(sub).values()) {
                        text+=file+"<br>";
                    }
                }
                if (s.length>1) {
                    text+="</blockquote>";
                    text+="<br>";
                }
            }
            text+="</blockquote>";
        } else {
            text+="No entries";
        }
        return text+="</body></html>";
    }
    
    /**
     * Checks if the historyItem contains any entries
     * @param itemName Item to look for
     * @return true, if it exists and contains at least one entry, false otherwise
     */
    private boolean hasEntries(String itemName) {
        // For SIP History only the history object's size counts; its sections are not consulted
        // here.
        if ("SIP History".equalsIgnoreCase(itemName)) {
            // Special handling: SIP History uses POJO and not HashMap
            return GlobalSettings.getHistory().getSize()>0;
        }
        // Returns on the first non-empty section. For "A;B" with A empty and B holding one value,
        // the result is true.
        String[] s=FlexCCUtilities.getHistorySections(itemName).split(";");
        for (String sub : s) {
            if (GlobalSettings.getSection(sub).values().size()>0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sets every checkbox, including disabled ones; handleClear filters those out later.
     */
    private void selectAllCheckBoxes(boolean select) {
        for (Component c : checkboxPanel.getComponents()) {
            if (c instanceof JCheckBox) {
                ((JCheckBox) c).setSelected(select);
            }
        }        
    }
    
    private void handleClear() {
        for (Component c : checkboxPanel.getComponents()) {
            if (c instanceof JCheckBox) {
                JCheckBox jc = (JCheckBox) c;
                // Requiring isEnabled skips categories that were empty at the last refresh, even
                // when Select All has checked them.
                if (jc.isSelected() && jc.isEnabled()) {
                    String selection=jc.getName();
                    if (selection != null) {
                        // This is not an else branch: SIP History has its IP list cleared and then
                        // also falls through to clear any sections mapped to its name.
                        if ("SIP History".equalsIgnoreCase(selection)) {
                            GlobalSettings.getHistory().clearIPs();
                        }
                        String[] s=FlexCCUtilities.getHistorySections(selection).split(";");
                        for (String sub : s) {
                            GlobalSettings.clearSection(sub);
                        }
                    }
                }
            }
        }
        // Refreshes the panel so that just-cleared categories become disabled and their tooltips
        // read "No entries".
        updateCheckBoxes();
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox calibCheckbox;
    /**
     * Every loop in this class iterates this panel's children. Any named JCheckBox added here
     * automatically becomes a category that is refreshed, shown and cleared.
     */
    private JPanel checkboxPanel;
    private JButton clearButton;
    private JCheckBox firmwareCheckbox;
    private JCheckBox imgCheckbox;
    private JCheckBox logCheckbox;
    private JPanel bottomPanel;
    private JPanel selbuttonPanel;
    private JPanel selectionPanel;
    private JButton selectAllButton;
    private JButton selectNoneButton;
    private JCheckBox sipCheckbox;
    private JCheckBox udpCheckbox;
    // End of variables declaration//GEN-END:variables
    
}
