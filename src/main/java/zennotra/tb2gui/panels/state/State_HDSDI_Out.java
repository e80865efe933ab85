/*
 * Shows the HDSDI output format in a single row and puts the output mode into the panel title. It
 * registers sft and osm in the shared su parameter map and as polled [?xxx] queries. When either
 * one changes, updateComponent(String) copies sft into the value label and rebuilds the title from
 * osm. getContentPane must run first, because it creates the label that the update writes to.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.panels.StatePanel;

/*******************************************************************************
 * StatePanel showing the format of the HDSDI output
*******************************************************************************/
public class State_HDSDI_Out
extends StatePanel
{
	private static final long serialVersionUID = -8846717600727424847L;
	public static final String name = "HDSDI Output"; 

	private static Vector<String> getMNEMOS() 
	{
		Vector<String> v = new Vector<String>();
		v.add("sft");
		v.add("osm"); 
		return v; 
	}
	private static Vector<String> updateStrings = getMNEMOS();

	private JLabel hdsdi_out_label;

	//******************************************************************
	public State_HDSDI_Out(StateUpdate su, boolean icon, boolean close)
	{  
		super(State_HDSDI_Out.name, su, icon, close); 
	}

	//***************************************************************************
  	public JPanel getContentPane() 
  	{
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);
		
		// Replaces the default value insets with an 8-pixel bottom gap.
		GridBagConstraints valCons    = getValConstraints();
		valCons.insets = new Insets(0,0,8, 0); 
		// The LED column gets a blank label in place of an LED, which keeps column 0 occupied
		// ahead of the value.
		GridBagConstraints distanceCons = getLedConstraints();
		GridBagConstraints txtCons    = getTxtConstraints();
		// The caption moves to column 3.
		txtCons.gridx = 3;
	
		hdsdi_out_label = getValLabel("-");
		
		JLabel format_label = getTxtLabel("Format");
		
		
		pane.add(new JLabel(" "), distanceCons);
		pane.add(hdsdi_out_label, valCons);
		pane.add(format_label, txtCons); 

		return pane;
	}

	/**
	* By convention, we let the panel call the quit method of its class.
	*/
	public void quitPanel() 
	{
		quitPanel = true;
		super.quit();
	}

	//**********************************************************************************
	/**
	* Push necessary parameters in the su parameter map
 	*/
	public void addToSUParameterMap()
	{
		// sft starts as "-", the same text the label is created with, while osm is added with no
		// default.
		su.addParameter("sft",2,"-");
		su.addParameter("osm",2);
	}

	public void addUpdateStrings() 
	{
		// These two query strings must match the ones removed in removeUpdateStrings.
		su.addToUpdate("[?sft]"); 
		su.addToUpdate("[?osm]");
	}

	public void removeUpdateStrings() 
	{
		su.removeFromUpdate("[?sft]"); 
		su.removeFromUpdate("[?osm]");
	}

	//***************************************************************************
	public void updateComponent() 
	{
	}
	
	/**
 	* Updates the display values when one of the panel's mnemonics changed.
 	*/
	public void updateComponent(String mnemo) 
	{
		// Either mnemonic triggers both writes, so the label and the title are always refreshed
		// together.
		if( quitPanel || updateStrings.contains(mnemo)==false)return;
		hdsdi_out_label.setText(su.getStringParam("sft"));
		// The title is rebuilt each time from the fixed prefix plus the current osm string.
		setTitle("HDSDI Output: " + su.getStringParam("osm"));
	}

}
