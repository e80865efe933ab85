/*
 * Shows lens and rig metadata from the shared su object: value labels for focus, iris, zoom,
 * convergence distance and interaxial, a MetadataDisplay bar beneath them, and the timecode in the
 * panel title. The grid places Focus and Cd on row 0, Iris and Iax on row 1, Zoom on row 2 and the
 * bar across all four columns on row 3. A single met parameter is registered with a split default,
 * and one combined met string is added to the polled updates. Unlike the other state panels,
 * updateComponent(String) does not filter by mnemonic. Every call between getContentPane and
 * quitPanel redraws all values from the update_meta_* fields on su.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.MetadataDisplay;
import zennotra.tb2gui.panels.StatePanel;

/*******************************************************************************
 * 'StatePanel' showing the metadata values: focus, iris, zoom, convergence
 * distance and interaxial, plus the metadata bar and timecode.
*******************************************************************************/
public class State_Metadata 
extends StatePanel
{
	private static final long serialVersionUID = -8563063489091400373L;

	public static final String name = "Metadata Display";

	private MetadataDisplay 	metadata;
	private JLabel				focus;
	private JLabel				focusValue;
	private JLabel				iris;
	private JLabel				irisValue;
	private JLabel				zoom;
	private JLabel				zoomValue;
	private JLabel				convergence;
	private JLabel				convergenceValue;
	private JLabel				interaxial;
	private JLabel				interaxialValue;
	
	//***************************************************************************
	public State_Metadata(StateUpdate su, boolean icon, boolean close)
	{  
		super(State_Metadata.name, su, icon, close); 
	}

	//***************************************************************************
  	public JPanel getContentPane() 
  	{
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);
		
		// Shared by the five name labels; only gridx and gridy change between uses.
		GridBagConstraints labelCons 		= new GridBagConstraints();
		labelCons.anchor 				= GridBagConstraints.WEST;
		labelCons.insets				= new Insets(0,8,2,0);
		labelCons.fill 					= GridBagConstraints.HORIZONTAL;
		
		// The value columns take all spare width through weightx, and their text is right-aligned
		// below, so numbers sit against the next name label or the panel edge.
		GridBagConstraints valueLabelCons 		= new GridBagConstraints();
		valueLabelCons.anchor 				= GridBagConstraints.WEST;
		valueLabelCons.insets 			= new Insets(0,0,2,5);
		valueLabelCons.fill 				= GridBagConstraints.HORIZONTAL; 
		valueLabelCons.weightx 			= 1.0;
		
		// The bar spans all four columns below the grid and stretches horizontally only.
		GridBagConstraints metadataConstraints 		= new GridBagConstraints();
		metadataConstraints.gridx 				= 0;
		metadataConstraints.gridwidth 			= 4;
		metadataConstraints.weightx 			= 1.0;  // Allow Expansion in X direction
		metadataConstraints.insets 			= new Insets(8,2,2,2); 
		metadataConstraints.anchor 				= GridBagConstraints.NORTH; 
		metadataConstraints.fill 				= GridBagConstraints.HORIZONTAL; 
		//------------------------------------------
		
		//------------------------------------------
		focus = getTxtLabel("Focus:");
		focusValue = getValLabel(" ");
		focusValue.setHorizontalAlignment(SwingConstants.RIGHT); 
		iris = getTxtLabel("Iris:");
		irisValue = getValLabel(" ");
		irisValue.setHorizontalAlignment(SwingConstants.RIGHT); 
		zoom = getTxtLabel("Zoom:");
		zoomValue = getValLabel(" ");
		zoomValue.setHorizontalAlignment(SwingConstants.RIGHT); 
		convergence = getTxtLabel("Cd:");
		convergenceValue = getValLabel(" ");
		convergenceValue.setHorizontalAlignment(SwingConstants.RIGHT); 
		interaxial = getTxtLabel("Iax:");
		interaxialValue = getValLabel(" ");
		interaxialValue.setHorizontalAlignment(SwingConstants.RIGHT); 
		
		metadata 	= new MetadataDisplay();
		
		// x walks columns 0 to 3 across a row and resets to 0 at each new row, while y advances
		// once per row.
		int x = 0;
		int y = 0;
		labelCons.gridx = x;
		labelCons.gridy = y;
		pane.add(focus, labelCons); x++;
		
		valueLabelCons.gridx = x;
		valueLabelCons.gridy = y;
		pane.add(focusValue, valueLabelCons); x++;
		
		labelCons.gridx = x;
		labelCons.gridy = y;
		pane.add(convergence, labelCons); x++;
		
		valueLabelCons.gridx = x;
		valueLabelCons.gridy = y;
		pane.add(convergenceValue, valueLabelCons); 
		
		x = 0; y++;
		labelCons.gridx = x;
		labelCons.gridy = y;
		pane.add(iris, labelCons); x++;
		
		valueLabelCons.gridx = x;
		valueLabelCons.gridy = y;
		pane.add(irisValue, valueLabelCons); x++;
		
		labelCons.gridx = x;
		labelCons.gridy = y;
		pane.add(interaxial, labelCons); x++;
		
		valueLabelCons.gridx = x;
		valueLabelCons.gridy = y;
		pane.add(interaxialValue, valueLabelCons); 
		
		x = 0; y++;
		labelCons.gridx = x;
		labelCons.gridy = y;
		pane.add(zoom, labelCons); x++;
		
		valueLabelCons.gridx = x;
		valueLabelCons.gridy = y;
		pane.add(zoomValue, valueLabelCons); 
		
		x = 0; y++;
		metadataConstraints.gridy = y;
		pane.add(metadata, metadataConstraints); 
		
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
		// One met parameter stands for every value this panel shows; its default comes from su.
		su.addParameter("met", 2, su.getSplitMetaParamDef());
	}
	
	public void addUpdateStrings()
	{
		su.addToUpdate("met FIZACbt");
	}
	
	public void removeUpdateStrings() 
	{
		su.removeFromUpdate("[?met FIZACbt]");
	}

	//**********************************************************************************
	public void updateComponent() 
	{
	}
	
	/**
 	* Updates the display values.
 	*/
	public void updateComponent(String mnemo) 
	{
		// There is no mnemonic check, so any update that reaches this panel redraws every field,
		// whatever changed.
		if(quitPanel)return;
		metadata.setbarPosition(su.update_meta_bar);
		
		// The tables map special readings to text: -1.0 becomes "-" in all three, and 655.35
		// becomes "infinite" for distances or "closed" for iris. They hold only constants, so
		// rebuilding them on each call gives the same result every time.
		Map<Double, String> svDistance = new HashMap<Double, String>();
		svDistance.put(-1.0, "-");
		svDistance.put(655.35, "infinite");
		
		Map<Double, String> svIris = new HashMap<Double, String>();
		svIris.put(-1.0, "-");
		svIris.put(655.35, "closed");
		
		Map<Double, String> svDefault = new HashMap<Double, String>();
		svDefault.put(-1.0, "-");
		
		
		// Focus and convergence distance share the distance table, while zoom and interaxial use
		// the default one. The arguments 3 and 2 are passed the same way for all five values.
		focusValue.setText(su.update_meta_focus.toString(svDistance, 3, 2));
		irisValue.setText(su.update_meta_iris.toString(svIris, 3, 2));
		zoomValue.setText(su.update_meta_zoom.toString(svDefault, 3, 2));
		
		convergenceValue.setText(su.update_meta_cd.toString(svDistance, 3, 2));
		interaxialValue.setText(su.update_meta_io.toString(svDefault, 3, 2));
		
		// The timecode from su is appended to the title as it is, after the fixed "Metadata "
		// prefix.
		setTitle("Metadata " + su.update_meta_timecode);
	}
}
