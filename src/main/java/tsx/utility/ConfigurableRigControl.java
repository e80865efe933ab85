package tsx.utility;

import java.util.List;

import javax.swing.JComponent;

import zennotra.tb2basics.Configurable;

/** 
 * A configurable control that provides panels for its parameters.
 */
public interface ConfigurableRigControl extends Configurable {

	/**
	 * @return a list of panels, whereas each panel is the visualization of a coherent set of parameters
	 */
	public List<JComponent> getPanels();
	
	
}
