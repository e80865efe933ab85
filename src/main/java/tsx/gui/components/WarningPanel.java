/*
 * Shows one registered warning at a time on a yellow strip with an icon label and a row of
 * buttons, and hides itself once none remain. showWarning stores a warning under its id and
 * displays it at once; hideWarning removes an id and then either hides the panel or redisplays
 * another stored warning. Map changes and the redisplay they trigger run while holding the map's
 * lock.
 */
package tsx.gui.components;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * show warnings on a Panel and offer to hide them (and thereby acknowledge them)
 * 
 */
public class WarningPanel extends javax.swing.JPanel {
    
    /**
     * Reusing an id replaces that warning. Being a HashMap, it keeps no order, so iteration order
     * alone picks which warning returns after a hide.
     */
    private final Map<Integer,WarnDefinition> warnings = new HashMap<Integer,WarnDefinition>();

    private JPanel buttonPanel;
    private JLabel warnLabel;
    
    /** Creates new form Warnings */
    public WarningPanel() {
        initComponents();
    }
    
    private static final class WarnDefinition{
        /* text to display as the warning */
        public final String warning;      
        /** actions to display (the first will be the leftmost action) */
        public final AbstractButton[] buttons;
        public WarnDefinition(String warning,AbstractButton... buttons) {
            this.warning=warning;
            this.buttons=buttons;
        }
    }

	/**
	 * The cast passes one null element through the varargs overload, which applyWarning skips, so
	 * this warning has no buttons and goes away only through hideWarning.
	 */
	public void showWarning(int id, String warning) {
		showWarning(id,warning,(AbstractButton)null);
	}
    

    /** @param hideButtonText text to display for the default "hide" button  */
    public void showWarning(int id, String warning, String hideButtonText) {
        synchronized (warnings) {
            // The button remembers this id, so its click removes this entry even after other
            // warnings were shown.
            AbstractButton hideButton = createHideButton(hideButtonText,id);
            WarnDefinition wd = new WarnDefinition(warning, hideButton);
            warnings.put(id, wd);
            applyWarning(wd);
        }
    }

    public void showWarning(int id, String warning, AbstractButton... actions) {
        synchronized (warnings) {
            WarnDefinition wd = new WarnDefinition(warning,actions);
            warnings.put(id, wd);
            applyWarning(wd);
        }
    }
    
    /**
     * Clears the previous buttons before adding the new ones so none linger beside another
     * warning's text; every caller holds the warnings lock.
     */
    private void applyWarning(WarnDefinition wd) {
        warnLabel.setText("  "+wd.warning);
        buttonPanel.removeAll();
        for (AbstractButton button:wd.buttons) {
        	if (button!=null) {
                buttonPanel.add(button);
        	}
        }
        setVisible(true);
    }
    
    public void hideWarning(int id) {
        synchronized (warnings) {
            warnings.remove(id);
            if (warnings.isEmpty()) {
                warnLabel.setText("All good");
                setVisible(false);
            } else {
                // fetch the next warning and display it
                WarnDefinition warning = warnings.values().iterator().next();
                applyWarning(warning);
            }
        }
    }
    
    
    private JButton createHideButton(String text,final int id) {
        final JButton hideButton = new JButton();
        
        hideButton.setText(text);
        hideButton.setToolTipText("Click to remove this message");
        hideButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	hideWarning(id);
                // Detaching after the first click keeps later clicks on this button from calling
                // hideWarning again.
                hideButton.removeActionListener(this);
            }
        });
        return hideButton;        
    }
    
    
    
    /**
     * The label takes all spare width at the left (weightx 1.0); the transparent button panel
     * keeps its natural size on the right, so the yellow background shows behind the buttons.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        warnLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();

        setBackground(new java.awt.Color(255, 255, 102));

        setLayout(new java.awt.GridBagLayout());

        warnLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/dialog-warning.png")));
        warnLabel.setText("Warning!!!!!");

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        add(warnLabel, gridBagConstraints);

        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        add(buttonPanel, gridBagConstraints);

    }//GEN-END:initComponents
    
      
}
