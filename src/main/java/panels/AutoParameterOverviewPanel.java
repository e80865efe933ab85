/*
 * Swing panel that shows the results of an automatic parameter adjustment in a six-row table and
 * hands the user's store-or-discard choice back to a waiting thread. The constructor fills one row
 * per motor from int triplets. The button listeners write a volatile code, and
 * waitForButtonPressed spins until that code leaves its 0xFF sentinel, then returns it.
 */
package panels;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Panels that is shown after the parameters are automatically adjusted.
 * 
 * It lists the chosen parameter values and prompts the user to store or
 * discard them.
 */
public class AutoParameterOverviewPanel extends JPanel {
	
	/**
	 * Codes returned by waitForButtonPressed. 0xFF is kept out of this set because it marks that
	 * no choice has been made yet.
	 */
	private static final int STORE_BUTTON_PRESSED   = 0x00;
	private static final int DISCARD_BUTTON_PRESSED = 0x01;
	
	/**
	 * Volatile, so the write made by a button listener on the event thread becomes visible to the
	 * thread spinning in waitForButtonPressed.
	 */
	private volatile int buttonPressed;

    // Variables declaration - do not modify                     
    private javax.swing.JButton discardButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable paramTable;
    private javax.swing.JButton storeButton;
    // End of variables declaration                   
    
    /** Creates new form AutoParameterOverviewPanel */
    public AutoParameterOverviewPanel(int[] focusL, int[] focusR, int[] irisL, int[] irisR, int[] zoomL, int[] zoomR) {
        // This must run first: paramTable is created in initComponents, and the row setters below
        // would throw NullPointerException without it.
        initComponents();
        
        // The sentinel is set before the constructor returns, so no button can have been clicked
        // yet.
        buttonPressed = 0xFF;
        
        // Argument order matches the table rows built in initComponents: focus, iris, zoom, each
        // left then right.
        paramTableSetRowValues(0, focusL);
        paramTableSetRowValues(1, focusR);
        paramTableSetRowValues(2, irisL);
        paramTableSetRowValues(3, irisR);
        paramTableSetRowValues(4, zoomL);
        paramTableSetRowValues(5, zoomR);
    }
    
    /**
     * Set the values for a row in the parameter table.
     * @param row The row to set.
     * @param values Triplet of values: { torque-limit, p-gain, matching }
     */
    private void paramTableSetRowValues(int row, int[] values) {
        // Column 0 holds the motor label, so the triplet goes to columns 1 to 3. The values array
        // needs at least three entries, and any beyond the third are ignored. The ints are
        // autoboxed to Integer.
        paramTable.setValueAt(values[0], row, 1);
        paramTable.setValueAt(values[1], row, 2);
        paramTable.setValueAt(values[2], row, 3);
    }
    
    /**
     * Waits for one of the user to press one of the two buttons.
     * @return STORE_BUTTON_PRESSED or DISCARD_BUTTON_PRESSED if one 
     * of the buttons is pressed.
     */
    public int waitForButtonPressed() {
    	// Returns only once a button has been pressed. The code then stays set, so later calls
    	// return at once with the same choice. The listeners run on the Swing event thread and
    	// could not run while that thread spins here, so this must be called from another thread.
    	while (buttonPressed==0xFF) { }
    	return buttonPressed;
    }

    private void initComponents() {
                              
        jScrollPane1 = new javax.swing.JScrollPane();
        paramTable = new javax.swing.JTable();
        jLabel1 = new javax.swing.JLabel();
        storeButton = new javax.swing.JButton();
        discardButton = new javax.swing.JButton();

        // Six rows with labels in column 0 and null placeholders that paramTableSetRowValues
        // fills. The header order fixes what each triplet position means.
        paramTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"Focus Left", null, null, null},
                {"Focus Right", null, null, null},
                {"Iris Left", null, null, null},
                {"Iris Right", null, null, null},
                {"Zoom Left", null, null, null},
                {"Zoom Right", null, null, null}
            },
            new String [] {
                "Motor", "torque limit", "p gain", "matching"
            }
        ));
        jScrollPane1.setViewportView(paramTable);

        jLabel1.setText("Finished adjusting parameters!");

        storeButton.setText("store");
        storeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                storeButtonActionPerformed(evt);
            }
        });

        discardButton.setText("discard");
        discardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                discardButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(98, 98, 98)
                .addComponent(storeButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(discardButton)
                .addContainerGap(85, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(91, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addGap(78, 78, 78))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(discardButton)
                    .addComponent(storeButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }                       

    /**
     * Runs on the event thread. Storing 0x00 ends the wait loop.
     */
    private void storeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        buttonPressed = STORE_BUTTON_PRESSED;
    }                                           

    private void discardButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
    	buttonPressed = DISCARD_BUTTON_PRESSED;
    }                                             
}
