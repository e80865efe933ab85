/*
 * Shows the ambient and FPGA die temperatures as two rows, each with a name label, a temperature
 * display and a degree Celsius unit label. It registers "amb" and "die" with StateUpdate using
 * split temperature definitions and queries both. An update for either mnemonic refreshes both
 * displays from the integer parameters "vamb" and "vdie". The display fields are assigned only in
 * getContentPane, so updates rely on it having run first.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.ShowTemperature;
import zennotra.tb2gui.panels.StatePanel;

/**
 * This class represents the temperature panel.
 *
 */
public class State_Temp extends StatePanel{
	
	private static final long serialVersionUID = -1737469443710085744L;
	public static final String name ="Temperature";
    private static Vector<String> getMNEMOS(){
    	Vector<String> v = new Vector<String>();
    	v.add("amb");
    	v.add("die");
    	return v;
    }
    private static Vector<String>updateStrings = getMNEMOS();
    
    protected ShowTemperature ambTemp;
    protected ShowTemperature dieTemp;

	public State_Temp(StateUpdate su, boolean icon, boolean close) {
		super(name, su, icon, close);
	}

	public void quitPanel() {
		quitPanel=true;
		super.quit();
	}

	@Override
	public void addToSUParameterMap() {
        su.addParameter("amb",2,su.getSplitAmbTempParamDef());
        su.addParameter("die",2,su.getSplitDieTempParamDef());
	}

	@Override
	public void addUpdateStrings() {
		su.addToUpdate("[?amb]");
		su.addToUpdate("[?die]");
	 }//addUpdateStrings()

	@Override
	public void removeUpdateStrings() {
		su.removeFromUpdate("[?amb]");
		su.removeFromUpdate("[?die]");
	 }//removeUpdateStrings()
    
	@Override
	public JPanel getContentPane() {
        JPanel pane = new JPanel();
        GridBagLayout gdb = new GridBagLayout();
        pane.setLayout(gdb);
        
        // Name column 0 is filled across its cell and weighted, so it shares extra width with the
        // unit column on the right.
        GridBagConstraints tempNameConstraints = new GridBagConstraints();
        tempNameConstraints.gridx=0;
        tempNameConstraints.insets =new Insets(5,5,0,5);
        tempNameConstraints.anchor =GridBagConstraints.EAST;
        tempNameConstraints.fill =GridBagConstraints.HORIZONTAL;
        tempNameConstraints.weightx=1.0;
        
        // Display column 1 has no weight and no fill but fixed internal padding of 124 by 40
        // pixels. It keeps its padded size while the outer columns take the spare width.
        GridBagConstraints tempDisplayConstraints = new GridBagConstraints();
        tempDisplayConstraints.gridx=1;
        tempDisplayConstraints.ipady=40; //make this component tall
        tempDisplayConstraints.ipadx=124; //make this component wide
        tempDisplayConstraints.insets =new Insets(0,0,0,0);
        tempDisplayConstraints.anchor =GridBagConstraints.EAST;
        tempDisplayConstraints.fill =GridBagConstraints.NONE;
        tempDisplayConstraints.weightx=0;
        
        // Unit column 2 is anchored left, so the unit sits right next to the display.
        GridBagConstraints tempUnitConstraints = new GridBagConstraints();
        tempUnitConstraints.gridx=2;
        tempUnitConstraints.insets =new Insets(5,5,0,5);
        tempUnitConstraints.anchor =GridBagConstraints.WEST;
        tempUnitConstraints.fill =GridBagConstraints.NONE;
        tempUnitConstraints.weightx=1.0;
        
        //Build the temperature displays with their name and unit labels.
        ambTemp = new ShowTemperature();
        // Right alignment is needed as well as the EAST anchor, because HORIZONTAL fill stretches
        // the name label and the anchor alone would not move its text.
        JLabel ambName = new JLabel("Ambient");
        ambName.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel ambUnit = new JLabel("\u00b0C");
        
        dieTemp = new ShowTemperature();
        JLabel dieName = new JLabel("FPGA Die");
        dieName.setHorizontalAlignment(SwingConstants.RIGHT);
        JLabel dieUnit = new JLabel("\u00b0C");
        
        // Only the display and unit constraints get a row number, 0 for ambient and 1 for die. The
        // name constraints keep their default gridy.
        int y=0;
    	tempDisplayConstraints.gridy=y;
    	tempUnitConstraints.gridy=y;
        pane.add(ambName ,tempNameConstraints);
        pane.add(ambTemp,tempDisplayConstraints);
        pane.add(ambUnit,tempUnitConstraints);
        
        y++;
    	tempDisplayConstraints.gridy=y;
    	tempUnitConstraints.gridy=y;
        pane.add(dieName ,tempNameConstraints);
        pane.add(dieTemp,tempDisplayConstraints);
        pane.add(dieUnit,tempUnitConstraints);
        
        y++;
        
        return pane;
	}

	@Override
	public void updateComponent() {
		
	}


	@Override
	public void updateComponent(String mnemo) {
		 // Both displays are refreshed whichever of the two mnemonics arrived. Updates after
		 // quitPanel are dropped.
		 if(quitPanel || !updateStrings.contains(mnemo))return;
		 ambTemp.showScale(su.getIntParam("vamb"));
		 dieTemp.showScale(su.getIntParam("vdie"));
	}//updateComponent(String)

}//class State_Temp
