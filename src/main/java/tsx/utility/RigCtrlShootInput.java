package tsx.utility;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import tsx.control.TsxInfoCollection;

/**
 * Encapsulates the handling of the keyboard actions for the shot methods
 * of the various rig control panels available.
 */
public class RigCtrlShootInput {
	
    /**
     * The step starts at 16 and is only doubled or halved within these bounds, so it is always a
     * power of two from 1 to 1024.
     */
    private static final int MAX_STEP = 1024;
    private static final int DEF_STEP = 16;
    private static final int MIN_STEP = 1;
    
    /**
     * This step is shared by all ten rail actions. Reset sets it back to DEF_STEP.
     */
    private int currentStepSize = DEF_STEP;
    
    private TsxInfoCollection tsxInfo;
    private InputMap imap;
    private ActionMap amap;
    
    private JLabel stepSizeLabel;
    
    /**
     * An empty constructor. TsxInfoCollection and InputMap + ActionMap
     * have to be set by using the setTsxInfo() methods.
     */
    public RigCtrlShootInput() {}
    
    /**
     * Constructs a new RigCtrlShootInput with the given JLabel used to 
     * display the current step size.
     * 
     * @param stepSizeLabel label which shows the current step size
     */
    public RigCtrlShootInput(JLabel stepSizeLabel) {
    	this.stepSizeLabel = stepSizeLabel;
    }
    
    /**
     * Constructs a new RigCtrlShootInput with a TsxInfoCollection and an
     * InputMap + ActionMap to use. If any element of the given collection
     * is null, the key bindings cannot be created (and perform actions on 
     * the tsxInfo), so it will be possible to set the tsxInfo/imap/amap 
     * later using the methods setTsxInfo().
     * 
     * @param tsxInfo TsxInfoCollection to perform actions on.
     * @param imap InputMap to use
     * @param amap ActionMap to use
     */
    public RigCtrlShootInput(TsxInfoCollection tsxInfo, InputMap imap, ActionMap amap) {
    	this(tsxInfo, imap, amap, null);
    }
    
    /**
     * Constructs a new RigCtrlShootInput with a TsxInfoCollection and an
     * InputMap + ActionMap to use. If any element of the given collection
     * is null, the key bindings cannot be created (and perform actions on 
     * the tsxInfo), so it will be possible to set the tsxInfo/imap/amap 
     * later using the methods setTsxInfo().
     * 
     * @param tsxInfo TsxInfoCollection to perform actions on.
     * @param imap InputMap to use
     * @param amap ActionMap to use
     * @param stepSizeLabel label which shows the current step size
     */
    public RigCtrlShootInput(TsxInfoCollection tsxInfo, InputMap imap, ActionMap amap, JLabel stepSizeLabel) {
    	// A null argument leaves the matching field unset, so it can be supplied later through
    	// setTsxInfo.
    	if (imap != null) {
    		this.imap = imap;
    	}
    	if (amap != null) {
    		this.amap = amap;
    	}
    	if (tsxInfo != null) {
    		this.tsxInfo = tsxInfo;
    		// Bindings are created only when all three objects are present. The actions
    		// dereference tsxInfo, so binding without it would be useless.
    		if (imap != null && amap != null) {
    			createKeyBindings(imap, amap);
    		}
    	}
    	
    	this.stepSizeLabel = stepSizeLabel;
    }
        
    /**
     * The actions are field initializers, so they exist before any constructor body runs and can
     * be put into the ActionMap there.
     */
    private AbstractAction fRailIncAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
        	// The new value is not clamped here; any range limit is left to the metric's setter.
        	tsxInfo.getTsxMetric().setFocusValue(
        			tsxInfo.getTsxMetric().getFocusValue() + currentStepSize);
        } 
    };
    
    private AbstractAction fRailDecAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
        	tsxInfo.getTsxMetric().setFocusValue(
        			tsxInfo.getTsxMetric().getFocusValue() - currentStepSize);
        } 
    };

    private AbstractAction iRailIncAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setIrisValue(
    				tsxInfo.getTsxMetric().getIrisValue() + currentStepSize);
        } 
    };
    
    private AbstractAction iRailDecAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setIrisValue(
    				tsxInfo.getTsxMetric().getIrisValue() - currentStepSize);
        } 
    };
    
    private AbstractAction zRailIncAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setZoomValue(
    				tsxInfo.getTsxMetric().getZoomValue() + currentStepSize);
        } 
    };
    
    private AbstractAction zRailDecAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setZoomValue(
    				tsxInfo.getTsxMetric().getZoomValue() - currentStepSize);
        } 
    };
    
    private AbstractAction cRailIncAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setConvergenceValue(
    				tsxInfo.getTsxMetric().getConvergenceValue() + currentStepSize);
        } 
    };
    
    private AbstractAction cRailDecAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setConvergenceValue(
    				tsxInfo.getTsxMetric().getConvergenceValue() - currentStepSize);
        } 
    };

    private AbstractAction oRailIncAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setInteraxialValue(
    				tsxInfo.getTsxMetric().getInteraxialValue() + currentStepSize);
        } 
    };
    
    private AbstractAction oRailDecAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
    		tsxInfo.getTsxMetric().setInteraxialValue(
    				tsxInfo.getTsxMetric().getInteraxialValue() - currentStepSize);
        } 
    };

    private AbstractAction resetAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
        	// All five rail values are zeroed and the step returns to 16, while the label text is
        	// left as it is.
        	tsxInfo.getTsxMetric().setFocusValue(0);
        	tsxInfo.getTsxMetric().setIrisValue(0);
        	tsxInfo.getTsxMetric().setZoomValue(0);
        	tsxInfo.getTsxMetric().setConvergenceValue(0);
        	tsxInfo.getTsxMetric().setInteraxialValue(0);
        	currentStepSize = DEF_STEP;
        } 
    };
    
    private AbstractAction incStepAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
        	// The label, if present, is updated right after the step changes so it shows the value
        	// that the next rail action will use.
        	currentStepSize = incStep(currentStepSize);
        	if (stepSizeLabel != null) {
        		stepSizeLabel.setText(String.valueOf(currentStepSize));
        	}
        } 
    };
    
    private AbstractAction decStepAction = new AbstractAction() {
    	@Override
        public void actionPerformed(ActionEvent e) {
        	currentStepSize = decStep(currentStepSize);
        	if (stepSizeLabel != null) {
        		stepSizeLabel.setText(String.valueOf(currentStepSize));
        	}
        } 
    };
    
	/**
     * Creates the key bindings. It does not check if the given
     * InputMap and ActionMap are not null. It also has to be ensured
     * that the TsxInfoCollection is valid and set before the method
     * is called.
     * 
     * @param imap InputMap to use
     * @param amap ActionMap to use
     */
    private void createKeyBindings(InputMap imap, ActionMap amap) {
        // Every binding uses Shift+Ctrl+Alt together. Each action key string must match a key put
        // into the ActionMap below.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F,
        	             KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "frailinc");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_G,
                 KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "fraildec");
        
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "irailinc");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "iraildec");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "zrailinc");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "zraildec");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "crailinc");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "craildec");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "orailinc");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "oraildec");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "reset");

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "incStep");
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D,
                KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), "decStep");

        // These keys pair each action with the strings registered in the InputMap above; renaming
        // one side alone breaks the binding.
        amap.put("frailinc", fRailIncAction);
        amap.put("fraildec", fRailDecAction);
        
        amap.put("irailinc", iRailIncAction);
        amap.put("iraildec", iRailDecAction);
        
        amap.put("zrailinc", zRailIncAction);
        amap.put("zraildec", zRailDecAction);
        
        amap.put("crailinc", cRailIncAction);
        amap.put("craildec", cRailDecAction);
        
        amap.put("orailinc", oRailIncAction);
        amap.put("oraildec", oRailDecAction);

        amap.put("reset", resetAction);
        
        amap.put("incStep", incStepAction);
        amap.put("decStep", decStepAction);

    }

    private static int incStep(int oldStep) {
        int step = oldStep;

        // Doubling stops at the top: 512 becomes 1024, while 1024 stays 1024 because it is larger
        // than MAX_STEP / 2.
        if (step <= (MAX_STEP / 2)) {
            step *= 2;
        }
        return step;
    }

    private static int decStep(int oldStep) {
        int step = oldStep;

        // Halving stops at the bottom: 2 becomes 1, while 1 stays 1.
        if (step >= (MIN_STEP * 2)) {
            step /= 2;
        }
        return step;
    }
    
    /**
     * Sets the TsxInfoCollection to use. The key bindings will only be
     * created if the InputMap and the ActionMap are already set and valid.
     * If the given TsxInfoCollection is null, the key bindings will not be
     * created. In this case, the tsxInfo has to be set later using the method
     * setTsxInfo() after the InputMap and ActionMap are set.
     * 
     * @param tsxInfo TxsInfoCollection to perform actions on
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
    	// If either map is missing, the given tsxInfo is discarded rather than stored. Calling
    	// this again re-puts the same keys, replacing the earlier entries.
    	if (tsxInfo != null && imap != null && amap != null) {
    		this.tsxInfo = tsxInfo;
    		createKeyBindings(imap, amap);
    	}
    }
    
    /**
     * Sets the element of the key bindings.
     * 
     * @param tsxInfo TsxInfoCollection to perform actions on
     * @param imap InputMap to use
     * @param amap ActionMap to use
     */
    public void setTsxInfo(TsxInfoCollection tsxInfo, InputMap imap, ActionMap amap) {
    	// If any argument is null, nothing changes, including the previously set maps.
    	if (tsxInfo != null && imap != null && amap != null) {
			this.tsxInfo = tsxInfo;
			this.imap = imap;
			this.amap = amap;
			
			createKeyBindings(imap, amap);
    	}
    }
    
    /**
     * @return InputMap Current InputMap used.
     */
    public InputMap getInputMap() {
		// This is null until a non-null map was passed to a constructor or to setTsxInfo.
		return imap;
	}

    /**
     * @return ActionMap Current ActionMap used.
     */
    public ActionMap getActionMap() {
		return amap;
	}  
     
}
