/*
 * Shows one sync LED beside a value label and a "Sync" caption in a single grid row. It queries
 * "phd" and "led" through StateUpdate. On an update for either mnemonic it refreshes the LED from
 * the sync LED colour and the label from the "phd" string. The LED and label exist only after
 * getContentPane has run.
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

/**
 * This class represents the sync analysis panel.
 *
 */
public class State_Sync extends StatePanel{

	private static final long serialVersionUID = 6254803182177781350L;
	public static final String name = "Sync Analysis";
    private static Vector<String> getMNEMOS(){
    	Vector<String> v = new Vector<String>();
    	v.add("phd");
    	v.add("led");
    	return v;
    }
    private static Vector<String>updateStrings = getMNEMOS();
    
    protected Show_LED match_syncLED;
    private JLabel match_syncValLabel;
    private JLabel match_syncTxtLabel;
	
	public State_Sync(StateUpdate su, boolean icon, boolean close) {
		super(name, su, icon, close);
	}//State_Sync()

	@Override
	public JPanel getContentPane() {
		JPanel pane = new JPanel();

		GridBagLayout gdb = new GridBagLayout();
        pane.setLayout(gdb);
        
		// Only gridy is set on the three constraint objects, which puts the LED, the value and the
		// caption together in row 0.
		GridBagConstraints ledConstraints = getLedConstraints();

		GridBagConstraints valConstraints = getValConstraints();

		GridBagConstraints txtConstraints = getTxtConstraints();
		
		match_syncLED = new Show_LED();
		// Shows "-" until the first update fills in the "phd" value.
		match_syncValLabel = getValLabel("-");
		match_syncTxtLabel = getTxtLabel("Sync");
			int y=0;
			ledConstraints.gridy = y;
			valConstraints.gridy = y;
			txtConstraints.gridy = y;
			pane.add(match_syncLED,ledConstraints);
			pane.add(match_syncValLabel,valConstraints);
			pane.add(match_syncTxtLabel,txtConstraints);

        return pane;
	}
	
	public void quitPanel() {
		quitPanel=true;
		super.quit();
	}

	@Override
	public void addToSUParameterMap() {
		su.addParameter("phd", 2,"0 px");
	}

	@Override
	public void addUpdateStrings() {
		su.addToUpdate("[?phd]");
		su.addToUpdate("[?led]");
	}//addUpdateStrings()

	@Override
	public void removeUpdateStrings() {
		su.removeFromUpdate("[?phd]");
		su.removeFromUpdate("[?led]");
	}
	
	@Override
	public void updateComponent() {
		
	}

	@Override
	public void updateComponent(String mnemo) {
		 // Either listed mnemonic refreshes both the LED and the label, since both simply read
		 // current StateUpdate values. Other mnemonics, and any update after quitPanel, are
		 // ignored.
		 if(quitPanel || !updateStrings.contains(mnemo))return;
		 match_syncLED.setColor(su.update_syncLed);
		 match_syncValLabel.setText(su.getStringParam("phd"));
	}//updateComponent(String)

}//class State_Sync
