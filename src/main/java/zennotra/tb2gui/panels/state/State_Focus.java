/*
 * Builds a one-row panel with an LED and a numeric label for focus state and keeps it current from
 * the shared StateUpdate object su. It registers three mnemonics, fmr, fmw and fme, as parameters
 * and as polled query strings. A change to any of them triggers a refresh that recolours the LED
 * from su.update_focus_LED and prints the fmr value. getContentPane must run before
 * updateComponent(String), because it creates the LED and label that the refresh writes to.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.Show_LED;
import zennotra.tb2gui.panels.StatePanel;

/*******************************************************************************
 * StatePanel showing the focus analysis state (LED and 'fmr' focus measure
 * reading).
*******************************************************************************/
public class State_Focus
extends StatePanel
{
	private static final long serialVersionUID = -381640704823192373L;

	public static final String name = "Focus Analysis"; 

	/**
	 * Builds the list of mnemonics this panel reacts to; updateComponent(String) ignores any name
	 * not in it.
	 */
	private static Vector<String> getMNEMOS() 
	{
		Vector<String> v = new Vector<String>(); 
		v.add("fmr");
		v.add("fmw");
		v.add("fme");
		return v; 
	}
	/**
	 * Static, so all instances share one list, filled once when the class loads.
	 */
	private static Vector<String> updateStrings = getMNEMOS();

	protected Show_LED 	focus_LED;

	private JLabel focus_ValLabel;
	private JLabel focus_TxtLabel;

	//***************************************************************************
	public State_Focus(StateUpdate su, boolean icon, boolean close)
	{  
		super(State_Focus.name,su, icon, close); 
	}

	//***************************************************************************
  	public JPanel getContentPane() 
  	{
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);

		GridBagConstraints ledConstraints 	= getLedConstraints();
		GridBagConstraints valConstraints 	= getValConstraints();
		GridBagConstraints txtConstraints 	= getTxtConstraints();
		//------------------------------------------

		focus_LED 		= new Show_LED();
		focus_ValLabel 	= getValLabel("-");
		focus_TxtLabel 	= getTxtLabel("Focus");

		// The panel has a single row, so the value and text constraints are both placed on row 0.
		int y = 0;
		valConstraints.gridy = y;
		txtConstraints.gridy = y;

		pane.add(focus_LED, ledConstraints);
		pane.add(focus_ValLabel, valConstraints);
		pane.add(focus_TxtLabel, txtConstraints);

		return pane;
		//------------------------------------------
	}

	/**
	* By convention, we let the panel call the quit method of its class.
	*/
	public void quitPanel() 
	{
		// Setting the flag before quitting makes any later updateComponent(String) call return
		// before it touches the LED or label.
		quitPanel = true;
		super.quit();
	}

	//**********************************************************************************
	/**
	* Push necessary parameters in the su parameter map
 	*/
	public void addToSUParameterMap()
	{
		// All three mnemonics use the same second argument and the focus default from su, so they
		// are registered alike even though only fmr is displayed.
		su.addParameter("fmr",1,su.getFocusParamDef());
		su.addParameter("fmw",1,su.getFocusParamDef());
		su.addParameter("fme",1,su.getFocusParamDef());
	}

	public void addUpdateStrings() 
	{
		// Each mnemonic is wrapped as a [?xxx] query; removeUpdateStrings below must remove
		// exactly the same three strings.
		su.addToUpdate("[?fmr]"); 
		su.addToUpdate("[?fme]"); 
		su.addToUpdate("[?fmw]"); 
	}

	public void removeUpdateStrings() 
	{
		su.removeFromUpdate("[?fmr]"); 
		su.removeFromUpdate("[?fme]"); 
		su.removeFromUpdate("[?fmw]"); 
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
		// Returns early after quitPanel and for mnemonics owned by other panels; a change to fmw
		// or fme still refreshes both widgets, though only fmr is shown.
		if(quitPanel 				|| 
			updateStrings.contains(mnemo) == false)	return;

		focus_LED.setColor(su.update_focus_LED);
		// String.valueOf prints the double with no fixed precision, so 1.5 shows as "1.5".
		focus_ValLabel.setText(String.valueOf(su.getDoubleParam("fmr")));
	}

}
