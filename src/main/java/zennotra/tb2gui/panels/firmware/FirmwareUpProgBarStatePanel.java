/*
 * A Swing panel that shows one unit's upload progress bar above a status label, inside a titled
 * border whose title reads "ip -- name". The constructor builds the child components, replaces
 * their border with a new titled border titled " -- ", and shows the connected icon. Callers then
 * drive the bar, label text and icon through setters. getBorderName reads the name back by taking
 * the title text after the first " -- ".
 */
package zennotra.tb2gui.panels.firmware;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

public class FirmwareUpProgBarStatePanel extends JPanel {

	private ImageIcon connected_Icon;
	/**
	 * This icon loads when the field initializes, before the constructor body runs; the connected
	 * icon loads in the constructor.
	 */
	private ImageIcon not_connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));

	private JLabel messLabel;
	private JProgressBar progBar;

	
	public FirmwareUpProgBarStatePanel() {
		super();
		connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
		initComponents();
		
		// Replaces the "IP" border set in initComponents. With the title " -- ", getBorderName
		// returns "" (index 0 + 4 = 4, the full length) until setBorderTitle is called.
		setBorder(javax.swing.BorderFactory.createTitledBorder(null, " -- ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11)));
		setConnIcon(true);
	}
	
	public void setBorderTitle(String ip, String name) {
		// The cast needs the border to still be a TitledBorder; any other border type throws
		// ClassCastException.
		TitledBorder tb = (TitledBorder) getBorder();
		tb.setTitle(ip+" -- "+name);
		// Re-runs layout so the new title text is laid out.
		invalidate();
		validate();
	}
	
	/**
	 * 
	 * @return Name of Unit as read from TitledBorder of JPanel (without IP)
	 */
	public String getBorderName() {
		TitledBorder tb = (TitledBorder) getBorder();
		String ti = tb.getTitle();
		return ti.substring(ti.indexOf(" -- ") +4);
	}
	
	public void setProgBarValue(int val) {
		progBar.setValue(val);
	}
	
	public int getProgBarValue() {
		return progBar.getValue();
	}
	
	public void setMessLabelText(String text) {
		messLabel.setText(text);
	}
	
	public void setConnIcon(boolean connected) {
		messLabel.setIcon(connected?connected_Icon:not_connected_Icon);
	}
	
	public void setProgBarVisible(boolean visible) {
		progBar.setVisible(visible);
	}
	

	private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        progBar = new javax.swing.JProgressBar();
        messLabel = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createTitledBorder(null, "IP", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11)));
        // Caps the height at 72 pixels but leaves the width free to grow.
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 72));
        setLayout(new java.awt.GridBagLayout());

        progBar.setDoubleBuffered(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Default constraints put the bar at the next free cell in row 0; the label sits below it
        // in row 1 with a 5-pixel top gap.
        add(progBar, gridBagConstraints);

        messLabel.setFont(new java.awt.Font("Arial", 1, 10));
        messLabel.setText("No file selected.");
        messLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        messLabel.setMinimumSize(new java.awt.Dimension(43, 17));
        messLabel.setPreferredSize(new java.awt.Dimension(43, 17));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(messLabel, gridBagConstraints);

    }//GEN-END:initComponents

}
