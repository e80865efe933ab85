/*
 * Shows statistics for three serial streams (control, tweak and metadata), each as a coloured
 * Histogram with its latest value and a kbps caption. It registers gsc, gst and gsm in the shared
 * su parameter map and polls them as [?xxx] queries. On a change to any of them,
 * updateComponent(String) passes each histogram its raw string parameter and then shows that
 * histogram's last value in the label beside it. quitPanel drops the histograms, and null checks
 * let later updates skip them.
 */
package zennotra.tb2gui.panels.state;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.Histogram;
import zennotra.tb2gui.panels.StatePanel;

/*******************************************************************************
 * State Panel to visualize serial port statistics
*******************************************************************************/
public class State_Serial 
extends StatePanel
{
	private static final long serialVersionUID = -381640704823192373L;

	public static final String name = "Serial Port Statistics"; 

	/**
	 * Mnemonic list checked by updateComponent(String); other names return at once.
	 */
	private static Vector<String> getMNEMOS() 
	{
		Vector<String> v = new Vector<String>(); 
		v.add("gsc");
		v.add("gst");
		v.add("gsm");
		return v; 
	}
	private static Vector<String> updateStrings = getMNEMOS();

	/**
	 * Created in getContentPane and set back to null by quitPanel; the null state marks a panel
	 * that has quit.
	 */
	private Histogram  statCtrl, statTweak, statMeta;
	private JLabel 		valCtrl, valTweak, valMeta;


	//***************************************************************************
	public State_Serial(StateUpdate su, boolean icon, boolean close)
	{  
		super(State_Serial.name, su, icon, close); 
	}

	//***************************************************************************
  	public JPanel getContentPane() 
  	{
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);

		// Each histogram takes the LED column, so every row reads histogram, value, caption.
		GridBagConstraints ledConstraints 	= getLedConstraints();
		GridBagConstraints valConstraints 	= getValConstraints();
		GridBagConstraints txtConstraints 	= getTxtConstraints();
		//------------------------------------------

		statCtrl 	= new Histogram();
		statCtrl.setColor(Color.ORANGE);	
		valCtrl 	= getValLabel("-");
		JLabel txtCtrl 	= getTxtLabel("Control Stream [kbps]");
		
		statTweak 	= new Histogram();
		statTweak.setColor(Color.YELLOW);
		valTweak 	= getValLabel("-");
		JLabel txtTweak = getTxtLabel("Tweak Stream [kbps]");
		
		statMeta 	= new Histogram();
		statMeta.setColor(Color.GREEN);
		valMeta 	= getValLabel("-");
		JLabel txtMeta 	= getTxtLabel("Metadata Stream [kbps]");

		// Three rows, y from 0 to 2. The constraint objects are reused, so gridy is reset before
		// each row is added.
		int y = 0;
		
		ledConstraints.gridy 		= y;
		valConstraints.gridy 		= y;
		txtConstraints.gridy 		= y;

		pane.add(statCtrl, ledConstraints);
		pane.add(valCtrl, valConstraints);
		pane.add(txtCtrl, txtConstraints); y++;

		ledConstraints.gridy 		= y;
		valConstraints.gridy 		= y;
		txtConstraints.gridy 		= y;

		pane.add(statTweak, ledConstraints);
		pane.add(valTweak, valConstraints);
		pane.add(txtTweak, txtConstraints); y++;

		ledConstraints.gridy 		= y;
		valConstraints.gridy 		= y;
		txtConstraints.gridy 		= y;

		pane.add(statMeta, ledConstraints);
		pane.add(valMeta, valConstraints);
		pane.add(txtMeta, txtConstraints); y++;
		
		return pane;
		//------------------------------------------
	}

	/**
	* By convention, we let the panel call the quit method of its class.
	*/
	public void quitPanel() 
	{
		quitPanel = true;
		// updateComponent(String) does not test quitPanel, so clearing the histograms is what
		// makes it skip all widget updates after quitting.
		this.statCtrl = null;
		this.statTweak = null;
		this.statMeta = null;
		super.quit();
	}

	//**********************************************************************************
	/**
	* Push necessary parameters in the su parameter map
 	*/
	public void addToSUParameterMap()
	{
		// Added with no default; all three are read back as strings and parsed by the histograms.
		su.addParameter("gsc",2);
		su.addParameter("gst",2);
		su.addParameter("gsm",2);
	}

	public void addUpdateStrings() 
	{
		su.addToUpdate("[?gsc]"); 
		su.addToUpdate("[?gst]"); 
		su.addToUpdate("[?gsm]");
	}

	public void removeUpdateStrings() 
	{
		su.removeFromUpdate("[?gsc]"); 
		su.removeFromUpdate("[?gst]"); 
		su.removeFromUpdate("[?gsm]"); 
	}

	//*****************************************************************************
	public void updateComponent() 
	{
	}
	
	/**
 	* Updates the histograms and display values when one of the panel's
 	* mnemonics changed.
 	*/
	public void updateComponent(String mnemo) 
	{
		// Only the mnemonic is checked here; the quit state is detected through the null
		// histograms below.
		if(updateStrings.contains(mnemo) == false)return;
		if(statCtrl!=null) 	statCtrl.setHistogram(su.getStringParam("gsc"));
		if(statTweak!=null) statTweak.setHistogram(su.getStringParam("gst"));
		if(statMeta!=null) 	statMeta.setHistogram(su.getStringParam("gsm"));
		
		// Each label reads the histogram's last value, so the setHistogram calls above must come
		// first. Float.toString prints 12.5 as "12.5".
		if(statCtrl!=null) 	valCtrl.setText(Float.toString(statCtrl.getLastVal()));
		if(statTweak!=null) valTweak.setText(Float.toString(statTweak.getLastVal()));
		if(statMeta!=null) 	valMeta.setText(Float.toString(statMeta.getLastVal()));
	}

}
