/*
 * Shows ten status LEDs in one row, each with a one-letter caption under it whose tooltip gives
 * the full name. getContentPane creates the LEDs and captions and places them column by column.
 * The LED fields stay null until it runs, so updateComponent(String) depends on it having been
 * called first. addUpdateStrings registers the "[?led]" query with the shared StateUpdate. When an
 * update for "led" arrives, updateComponent(String) copies nine LED colour values from StateUpdate
 * and sets the last LED from the connection state, while quitPanel sets the flag that makes later
 * updates return at once.
 */
package zennotra.tb2gui.panels.state;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.Show_LED;
import zennotra.tb2gui.panels.StatePanel;

/**
 * This class represents the device status panel.
 *
 */
public class State_State extends StatePanel {
	private static final long serialVersionUID = -3943583296005360259L;
	public static final String name = "Device Status";
    /**
     * Builds the mnemonics this panel reacts to. It holds only "led", so updateComponent(String)
     * ignores updates for any other mnemonic.
     */
    private static Vector<String> getMNEMOS(){
    	Vector<String> v = new Vector<String>();
    	v.add("led");
    	return v;
    }
    private static Vector<String>updateStrings = getMNEMOS();
    
    /**
     * Plain 10-point font shared by all captions, keeping the one-letter captions small under the
     * LEDs.
     */
    private static final Font miniFont =new Font("Sans",0, 10);
    
    private Show_LED leftLed;
    private Show_LED rightLed;
    private Show_LED syncLed;
    private Show_LED dispLed;
    private Show_LED alignLed;
    private Show_LED colorLed;
    private Show_LED focusLed;
    private Show_LED metaLed;
    private Show_LED tempLed;
    private Show_LED otherLed;
    
    public State_State(StateUpdate su, boolean icon, boolean close) {
        super(name, su,icon,close);
    }

    @Override
    public JPanel getContentPane() {
        JPanel pane = new JPanel();
        pane.setLayout(new GridBagLayout());
        
        // LED constraints put each LED in row 0, anchored to the top with no fill, and gridx is
        // changed before each add. GridBagLayout keeps its own copy of the constraints on add, so
        // changing this one object later does not move components already added.
        GridBagConstraints statusLedConstraints = new GridBagConstraints();
        statusLedConstraints.gridy = 0;
        statusLedConstraints.insets = new Insets(2,2,2,2);
        statusLedConstraints.anchor= GridBagConstraints.NORTH;
        statusLedConstraints.fill= GridBagConstraints.NONE;
        // Caption constraints put each caption in row 1 under its LED. Only these carry weight, so
        // spare width is shared equally over the ten columns and spare height goes to the caption
        // row.
        GridBagConstraints statusLedLabelConstraints = new GridBagConstraints();
        statusLedLabelConstraints.gridy = 1;
        statusLedLabelConstraints.insets = new Insets(2,2,2,2);
        statusLedLabelConstraints.anchor= GridBagConstraints.NORTH;
        statusLedLabelConstraints.fill=GridBagConstraints.NONE;
        statusLedLabelConstraints.weightx=1.0;
        statusLedLabelConstraints.weighty=1.0;
        
        leftLed = new Show_LED();
        leftLed.setToolTipText("Left Input");
        JLabel leftLEDLabel = getStatusLabel("Left Input");
        
        rightLed = new Show_LED();
        rightLed.setToolTipText("Right Input");
        JLabel rightLEDLabel =getStatusLabel("Right Input");
        
        syncLed = new Show_LED();
        syncLed.setToolTipText("Sync L/R");
        JLabel syncLEDLabel = getStatusLabel("Sync L/R");
        
        dispLed = new Show_LED();
        dispLed.setToolTipText("Depth Budget");
        JLabel dispLEDLabel =getStatusLabel("Depth Budget");
        
        alignLed = new Show_LED();
        alignLed.setToolTipText("Alignment");
        JLabel alignLEDLabel = getStatusLabel("Alignment");
        
        colorLed = new Show_LED();
        colorLed.setToolTipText("Color Match");
        JLabel colorLEDLabel = getStatusLabel("Color Match");
        
        focusLed = new Show_LED();
        focusLed.setToolTipText("Focus Match");
        JLabel focusLEDLabel = getStatusLabel("Focus Match");
        
        metaLed = new Show_LED();
        metaLed.setToolTipText("Metadata");
        JLabel metaLEDLabel = getStatusLabel("Metadata");
        
        tempLed = new Show_LED();
        tempLed.setToolTipText("Temperature");
        JLabel tempLEDLabel = getStatusLabel("Temperature");
        
        otherLed = new Show_LED();
        otherLed.setToolTipText("Other");
        JLabel otherLEDLabel = getStatusLabel("Other");

        // Each block puts one LED and its caption in the same column x, from 0 for Left Input to 9
        // for Other. The order of the blocks is the left-to-right order on screen.
        int x = 0;
        statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
        pane.add(leftLed,statusLedConstraints);
	    pane.add(leftLEDLabel,statusLedLabelConstraints);
        
	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
        pane.add(rightLed,statusLedConstraints);
	    pane.add(rightLEDLabel,statusLedLabelConstraints);
	    
	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(syncLed,statusLedConstraints);
	    pane.add(syncLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(dispLed,statusLedConstraints);
	    pane.add(dispLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(alignLed,statusLedConstraints);
	    pane.add(alignLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(colorLed,statusLedConstraints);
	    pane.add(colorLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(focusLed,statusLedConstraints);
	    pane.add(focusLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(metaLed,statusLedConstraints);
	    pane.add(metaLEDLabel,statusLedLabelConstraints);

	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(tempLed,statusLedConstraints);
	    pane.add(tempLEDLabel,statusLedLabelConstraints);
	    
	    x++;
	    statusLedConstraints.gridx=x;
        statusLedLabelConstraints.gridx=x;
	    pane.add(otherLed,statusLedConstraints);
	    pane.add(otherLEDLabel,statusLedLabelConstraints);
	    
        return pane;
    }

	/**
	 * Makes a caption from the first character of the text, e.g. "Depth Budget" gives "D", with
	 * the full text as its tooltip. The ten texts used here each start with a different letter, so
	 * the captions stay distinct. An empty text would throw from substring.
	 */
	private JLabel getStatusLabel(String stateText) {
		JLabel label=new JLabel(stateText.substring(0, 1));
    	label.setFont(miniFont);
    	label.setToolTipText(stateText);
		return label;
	}
    /**
     * Sets the flag before quitting, so any update that still arrives is dropped by the guard in
     * updateComponent(String).
     */
    public void quitPanel() {
        quitPanel =true;
        super.quit();
    }

    @Override
    public void addToSUParameterMap() {
        // Registers "led" using the LED-state parameter definition supplied by StateUpdate.
        su.addParameter("led",0,su.getLEDStatesParamDef());
    }

    @Override
    public void addUpdateStrings() {
        su.addToUpdate("[?led]");
    }
    @Override
    public void removeUpdateStrings() {
        su.removeFromUpdate("[?led]");
    }

    /**
     * Empty: this panel refreshes only through the mnemonic variant below.
     */
    @Override
    public void updateComponent() {
        
    }

    @Override
    public void updateComponent(String mnemo) {
        // Returns early once quitPanel has run, or for a mnemonic not in updateStrings, so only
        // "led" updates touch the LEDs.
        if (quitPanel || !updateStrings.contains(mnemo)) return;
        leftLed.setColor(su.update_leftLed);
        rightLed.setColor(su.update_rightLed);
        syncLed.setColor(su.update_syncLed);
        dispLed.setColor(su.update_dispLed);
        alignLed.setColor(su.update_alignLed);
        colorLed.setColor(su.update_colorLed);
        focusLed.setColor(su.update_focusLed);
        metaLed.setColor(su.update_metaLed);
        tempLed.setColor(su.update_tempLed);
        // The last LED reflects the connection state of StateUpdate rather than a device value:
        // colour 1 while connected, 2 otherwise.
        if (su.isConnected())
        	otherLed.setColor(1);
        else
        	otherLed.setColor(2);
    }

}
