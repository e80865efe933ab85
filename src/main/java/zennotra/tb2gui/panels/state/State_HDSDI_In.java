/*
 * Shows the state of the left and right HDSDI inputs, each as a title row followed by a row with a
 * validity LED, a format label, a clock label and a MHz unit, all in a small bold font. The six
 * mnemonics split by side: fal, crl and ivl for the left input, far, crr and ivr for the right.
 * Each is registered in the shared su parameter map and polled as a [?xxx] query. A change to any
 * of them redraws both sides at once. getContentPane has to run before updateComponent(String),
 * which writes into the widgets it creates.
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

/*******************************************************************************
 * StatePanel showing the state of the left and right HDSDI inputs
*******************************************************************************/
public class State_HDSDI_In
extends StatePanel
{
	private static final long serialVersionUID = 3595979687307532173L;
	public static final String name = "HDSDI Input"; 
	/**
	 * One shared small bold font for the value and unit labels keeps both input rows compact.
	 */
	private static final Font miniFont = new Font("Arial", Font.BOLD, 10);

	/**
	 * Mnemonic list checked in updateComponent(String); names outside it leave the panel
	 * untouched.
	 */
	private static Vector<String> getMNEMOS() 
	{
		Vector<String> v = new Vector<String>(); 
		v.add("fal");
		v.add("crl");
		v.add("ivl");
		v.add("far");
		v.add("crr");
		v.add("ivr");
		return v; 
	}
	private static Vector<String> updateStrings = getMNEMOS();

	protected Show_LED 	hdsdiL_validLed;
	private JLabel		hdsdiL_formatValLabel;
	private JLabel		hdsdiL_clockValLabel;
	private JLabel		hdsdiL_clockTxtLabel;
	
	protected Show_LED 	hdsdiR_validLed;
	private JLabel		hdsdiR_formatValLabel;
	private JLabel		hdsdiR_clockValLabel;
	private JLabel		hdsdiR_clockTxtLabel;
	
	//***************************************************************************
	public State_HDSDI_In(StateUpdate su, boolean icon, boolean close)
	{  
		super(State_HDSDI_In.name,su, icon, close); 
	}

	//***************************************************************************
  	public JPanel getContentPane() 
  	{
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);
		
		// The title spans columns 1 and 2, above the format and clock labels, leaving column 0 for
		// the LED. gridy keeps its RELATIVE default, so GridBagLayout places each title below the
		// components added before it.
		GridBagConstraints ttlConstraints	= new GridBagConstraints();
		ttlConstraints.gridx				= 1;
		ttlConstraints.gridwidth 			= 2;
		ttlConstraints.insets 				= new Insets(0,0,5, 0); 
		ttlConstraints.anchor 				= GridBagConstraints.SOUTHWEST; 
		ttlConstraints.fill 				= GridBagConstraints.HORIZONTAL; 
		ttlConstraints.weightx 				= 1.0; 
		ttlConstraints.weighty 				= 1.0;

		GridBagConstraints ledConstraints 	= getLedConstraints();
		
		// Column 1 holds the format text, and weightx 1.0 lets it take the spare width.
		GridBagConstraints valConstraintsA	= new GridBagConstraints();
		valConstraintsA.gridx				= 1;
		valConstraintsA.insets 				= new Insets(0,0,8, 0); 
		valConstraintsA.anchor 				= GridBagConstraints.WEST; 
		valConstraintsA.ipadx 				= 5; 
		valConstraintsA.fill 				= GridBagConstraints.HORIZONTAL; 
		valConstraintsA.weightx 			= 1.0; 
		valConstraintsA.weighty 			= 1.0;
		
		// Column 2 holds the clock value, anchored east; with no weightx it keeps its preferred
		// width.
		GridBagConstraints valConstraintsB	= new GridBagConstraints();
		valConstraintsB.gridx				= 2;
		valConstraintsB.ipadx 				= 5; 
		valConstraintsB.insets 				= new Insets(0,0,8, 0); 
		valConstraintsB.anchor 				= GridBagConstraints.EAST;
		valConstraintsB.fill 				= GridBagConstraints.HORIZONTAL; 
		valConstraintsB.weighty 			= 1.0;
		
		GridBagConstraints txtConstraints 	= getTxtConstraints();
		// Moves the unit label to column 3, after the clock value.
		txtConstraints.gridx 				= 3;
		//------------------------------------------

		hdsdiL_validLed 		= new Show_LED();
		hdsdiL_formatValLabel 	= getValLabel("-");
		hdsdiL_formatValLabel.setFont(miniFont);
		hdsdiL_clockValLabel	= getValLabel("-");
		hdsdiL_clockValLabel.setFont(miniFont);
		hdsdiL_clockTxtLabel 	= getTxtLabel("MHz");
		hdsdiL_clockTxtLabel.setFont(miniFont);
		
		hdsdiR_validLed 			= new Show_LED();
		hdsdiR_formatValLabel 		= getValLabel("-");
		hdsdiR_formatValLabel.setFont(miniFont);
		hdsdiR_clockValLabel		= getValLabel("-");
		hdsdiR_clockValLabel.setFont(miniFont);
		hdsdiR_clockTxtLabel 		= getTxtLabel("MHz");
		hdsdiR_clockTxtLabel.setFont(miniFont);
		
		

		// y tracks the current row: 0 is the left title, 1 the left values, 2 the right title and
		// 3 the right values.
		int y = 0;
		
		pane.add(new JLabel("Left Input"), ttlConstraints); y++;
		
		// The same four constraint objects are reused for both rows, so every gridy must be reset
		// before the row's components are added.
		ledConstraints.gridy = y;
		valConstraintsA.gridy = y;
		valConstraintsB.gridy = y;
		txtConstraints.gridy = y;

		pane.add(hdsdiL_validLed, ledConstraints);
		pane.add(hdsdiL_formatValLabel, valConstraintsA);
		pane.add(hdsdiL_clockValLabel, valConstraintsB);
		pane.add(hdsdiL_clockTxtLabel, txtConstraints); y++;
		
		pane.add(new JLabel("Right Input"), ttlConstraints); y++;
		
		ledConstraints.gridy = y;
		valConstraintsA.gridy = y;
		valConstraintsB.gridy = y;
		txtConstraints.gridy = y;

		pane.add(hdsdiR_validLed, ledConstraints);
		pane.add(hdsdiR_formatValLabel, valConstraintsA);
		pane.add(hdsdiR_clockValLabel, valConstraintsB);
		pane.add(hdsdiR_clockTxtLabel, txtConstraints); y++;
	
		

		return pane;
		//------------------------------------------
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
		// The format mnemonics start as the string "0.0" and the clock rates as the number 0.0,
		// which matches the getStringParam and getDoubleParam reads in updateComponent(String);
		// the validity mnemonics take their defaults from su.
		su.addParameter("fal",2,"0.0");
		su.addParameter("crl",1,0.0);
		su.addParameter("ivl",0,su.getHSDILParamDef());
		su.addParameter("far",2,"0.0");
		su.addParameter("crr",1,0.0);
		su.addParameter("ivr",0,su.getHSDIRParamDef());
	}

	public void addUpdateStrings() 
	{
		// Registers one [?xxx] query per mnemonic; removeUpdateStrings below takes out the same
		// six strings.
		su.addToUpdate("[?fal]"); 
		su.addToUpdate("[?crl]");
		su.addToUpdate("[?ivl]");
		su.addToUpdate("[?far]"); 
		su.addToUpdate("[?crr]");
		su.addToUpdate("[?ivr]");
	}

	public void removeUpdateStrings() 
	{
		su.removeFromUpdate("[?fal]"); 
		su.removeFromUpdate("[?crl]");
		su.removeFromUpdate("[?ivl]");
		su.removeFromUpdate("[?far]"); 
		su.removeFromUpdate("[?crr]");
		su.removeFromUpdate("[?ivr]");
	}

	//*****************************************************************************
	public void updateComponent() 
	{
	}
	
	/**
 	* Updates the display values when one of the panel's mnemonics changed.
 	*/
	public void updateComponent(String mnemo) 
	{
		// A change to any of the six mnemonics redraws both inputs. After quitPanel, nothing is
		// written.
		if(quitPanel || updateStrings.contains(mnemo)==false)return;
		// The LED colours come from fields on su, not from the ivl and ivr parameters read
		// directly here.
		hdsdiL_validLed.setColor(su.update_hdsdiL_validLed);
		hdsdiR_validLed.setColor(su.update_hdsdiR_validLed);
		hdsdiL_formatValLabel.setText(su.getStringParam("fal"));
		// Clock rates are formatted with two decimals in the default locale, so 148.5 prints as
		// "148.50" before the MHz unit.
		hdsdiL_clockValLabel.setText(String.format("%.2f", su.getDoubleParam("crl")));
		hdsdiR_formatValLabel.setText(su.getStringParam("far"));
		hdsdiR_clockValLabel.setText(String.format("%.2f", su.getDoubleParam("crr")));
	}

}
