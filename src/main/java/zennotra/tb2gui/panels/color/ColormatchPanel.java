/*
 * Shows and edits a set of color-matching parameters held in the shared StateUpdate object su, and
 * writes user edits back to it. getContentPane registers the parameters with their defaults,
 * builds two matrix displays and the luma and chroma subpanels, and forwards subpanel property
 * changes to su as parameter writes. putChange flags a group as changed, and updateComponent then
 * refreshes only the flagged widgets from su and clears their flags. The header combo box and
 * setMode keep the Off/Auto/Manual mode in step across the combo, both subpanels and the cco/mco
 * parameters.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.StatePanel;

public class ColormatchPanel extends StatePanel {
	private static final long serialVersionUID = 6742447952641861287L;

	/**
	 * Default for both matrices: nine values forming a 3x3 identity, followed by three zero
	 * values.
	 */
	private static final String unityMatrix =   "(1,0,0, 0,1,0, 0,0,1)(0,0,0)";
	/**
	 * These values are also the indexes of the header combo entries "Off", "Auto" and "Manual", so
	 * their order must match.
	 */
	public static final int MODE_DISABLED = 0;
	public static final int MODE_AUTO = 1;
	public static final int MODE_MANUAL = 2;

	/**
	 * Constant names must match the mnemonic strings exactly, because putChange looks them up with
	 * valueOf. CONNECT_CHANGE and mtr get flags, but updateComponent has no refresh branch for
	 * them.
	 */
	private enum ChangeGroup {CONNECT_CHANGE("CONNECT_CHANGE"), mmr("mmr"), mml("mml"), cco("cco"), mco("mco"), crm("crm"), mtr("mtr"), sym("sym"), oym("oym"), obm("obm"), orm("orm"), sbm("sbm"), srm("srm");
		private String order = null;
		ChangeGroup(String order) { this.order = order; }
		String getOrder() { return this.order; };
	}

	/**
	 * Holds the eleven mnemonics that make updateComponent refresh anything, the same set that
	 * addUpdateStrings registers.
	 */
	private static final Vector<String> getMNEMOS() {
		Vector<String> v = new Vector<String>();
		v.add("mmr");
		v.add("mml");
		v.add("cco");
		v.add("mco");
		v.add("crm");

		v.add("oym");
		v.add("obm");
		v.add("orm");

		v.add("sym");
		v.add("sbm");
		v.add("srm");

		return v;
	}
	
	private static final Vector<String> updateStrings = getMNEMOS();

	private static final String name = "Match Color";

	/**
	 * Holds one dirty flag per group and stays null until getContentPane fills it with all flags
	 * true, so the first updateComponent after construction refreshes every widget.
	 */
	private Map<ChangeGroup,Boolean> changes;
	
	private ColormatchChromaPanel chroma;
	private ColormatchLumaPanel luma;
	
	private MatrixPanel rightMatrix;
	private MatrixPanel leftMatrix;

	private JComboBox headlineCombo;

	public ColormatchPanel(StateUpdate su, boolean icon, boolean close)  {
 		super(name, su, icon, close);
 	}
	
	/**
	 * The two matrices default to unityMatrix and mco defaults to 2, which is MODE_MANUAL.
	 */
	public void addToSUParameterMap() {
		su.addParameter("cco", 3);
		su.addParameter("mmr", 2, unityMatrix);
		su.addParameter("mml", 2, unityMatrix);
		
		su.addParameter("mco", 0, Integer.valueOf(2));
		su.addParameter("crm", 1);

		su.addParameter("oym", 1);
		su.addParameter("obm", 1);
		su.addParameter("orm", 1);

		su.addParameter("sym", 1);
		su.addParameter("sbm", 1);
		su.addParameter("srm", 1);
	}

	/**
	 * Registers every refreshed mnemonic in the "[?name]" form, and removeUpdateStrings removes
	 * exactly the same set.
	 */
	public void addUpdateStrings() {
		su.addToUpdate("[?mmr]");
		su.addToUpdate("[?mml]");
		su.addToUpdate("[?cco]");
		su.addToUpdate("[?mco]");
		su.addToUpdate("[?crm]");

		su.addToUpdate("[?oym]");
		su.addToUpdate("[?obm]");
		su.addToUpdate("[?orm]");

		su.addToUpdate("[?sym]");
		su.addToUpdate("[?sbm]");
		su.addToUpdate("[?srm]");
	}

	public void removeUpdateStrings() {
		su.removeFromUpdate("[?mmr]");
		su.removeFromUpdate("[?mml]");
		su.removeFromUpdate("[?cco]");
		su.removeFromUpdate("[?mco]");
		su.removeFromUpdate("[?crm]");

		su.removeFromUpdate("[?oym]");
		su.removeFromUpdate("[?obm]");
		su.removeFromUpdate("[?orm]");

		su.removeFromUpdate("[?sym]");
		su.removeFromUpdate("[?sbm]");
		su.removeFromUpdate("[?srm]");
	}

	/**
	 * Also assigns headlineCombo, which setMode uses, so this must run before any mode update
	 * reaches setMode.
	 */
	@Override
	public JComponent getRightIcon() {
		headlineCombo  = new JComboBox();
		String[] modes = {"Off", "Auto", "Manual"};
		headlineCombo.setModel(new DefaultComboBoxModel<String>(modes));
		headlineCombo.setFont(new Font("Arial", Font.PLAIN, 9));
		headlineCombo.setPreferredSize(new Dimension(80, 18));
		headlineCombo.setMaximumSize(new Dimension(80, 18));
		// The initial selection is set before the listener is attached, so it does not trigger
		// applyModeComboBox.
		headlineCombo.setSelectedIndex(MODE_MANUAL);
		headlineCombo.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				applyModeComboBox(headlineCombo.getSelectedIndex());
			}
		});
		return headlineCombo;
	}
	
	@Override	
	public JPanel getContentPane() {
		
		// Registers the parameters before the matrices read mmr and mml below.
		addToSUParameterMap();
		
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints mpc = new GridBagConstraints();
		mpc.fill = GridBagConstraints.NONE;
		mpc.gridx = 0;
		mpc.gridy = 0;
		mpc.anchor = GridBagConstraints.NORTH;

		JPanel mp = new JPanel();
		mp.setLayout( new GridBagLayout());

		GridBagConstraints mc = new GridBagConstraints();
		mc.fill = GridBagConstraints.NONE;
		mc.anchor = GridBagConstraints.CENTER;
		mc.insets = new Insets(0, 5, 5, 5);

		// The matrices are stacked in column 0, with the right image on top and the left image
		// below.
		rightMatrix = new MatrixPanel(false, "Right Image", " Y", "Cb", "Cr");
		leftMatrix = new MatrixPanel(false, "Left Image", " Y", "Cb", "Cr");

		mc.gridx = 0;
		mc.gridy = 0;
		mp.add(rightMatrix, mc);
		mc.gridy = 1;
		mp.add(leftMatrix, mc);
		
		GridBagConstraints cc = new GridBagConstraints();
		cc.fill = GridBagConstraints.BOTH;
		cc.gridx = 1;
		cc.gridy = 0;
	    cc.anchor = GridBagConstraints.NORTH;
		cc.weightx = 1;
	    
		JPanel cp = new JPanel();
		cp.setLayout(new GridBagLayout());
		cp.setBorder(GuiDefaults.leftborder);

		GridBagConstraints chc = new GridBagConstraints();
		chc.weightx = 1;
		chc.fill = GridBagConstraints.BOTH;
		chc.anchor = GridBagConstraints.CENTER;
		GridBagConstraints lc = new GridBagConstraints();
		lc.weightx = 1;
		lc.fill = GridBagConstraints.BOTH;
		lc.anchor = GridBagConstraints.CENTER;

		chroma = new ColormatchChromaPanel(this);
		luma = new ColormatchLumaPanel(this);
		
		lc.gridx = 0;
		lc.gridy = 0;
		cp.add(luma, lc);

		chc.gridx = 0;
		chc.gridy = 1;
		cp.add(chroma, chc);

		p.add(mp, mpc);
		p.add(cp, cc);
		
	    // An empty label with weighty 1 spans both columns in row 1 and takes up the spare height,
	    // keeping the content at the top.
	    GridBagConstraints fc = new GridBagConstraints();
	    fc.weighty = 1.0;   
	    fc.fill = GridBagConstraints.BOTH;
	    fc.gridx = 0;
	    fc.gridy = 1;
	    fc.gridwidth = 2;
	    p.add(new JLabel(""), fc);

		changes = new EnumMap<ChangeGroup,Boolean>(ChangeGroup.class);
		for (ChangeGroup grp : ChangeGroup.values())
			changes.put(grp, true);

		rightMatrix.setMatrix(su.getStringParam("mmr"));
		leftMatrix.setMatrix(su.getStringParam("mml"));

		// Passes each property name straight to su as a parameter mnemonic. "ancestor" is filtered
		// out because Swing fires it when the component hierarchy changes. The luma listener also
		// skips "enabled", which fires on setEnabled.
		chroma.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				if (!pce.getPropertyName().equalsIgnoreCase("ancestor"))
					su.setParam(pce.getPropertyName(), pce.getNewValue());
			}	 
		});
		
		luma.addPropertyChangeListener(new PropertyChangeListener( ) {
			public void propertyChange(PropertyChangeEvent pce) {
				if ((!pce.getPropertyName().equalsIgnoreCase("ancestor")) &&
						(!pce.getPropertyName().equalsIgnoreCase("enabled")))
					su.setParam(pce.getPropertyName(), pce.getNewValue());
			}	 
		});
		
		return p;
	}
	
	/**
	 * Names that match no ChangeGroup throw IllegalArgumentException, and the catch drops them
	 * silently.
	 */
	public void putChange(String type) {
		try {
			ChangeGroup grp = ChangeGroup.valueOf(type);
			changes.put(grp, true);
			getSetChanged(false);
		} catch (IllegalArgumentException e) {
			return;
		}
	}

	public void updateComponent() {
	}

	/**
	 * Runs only for the eleven mnemonics and only until quitPanel is called. Each branch clears
	 * its flag before reading su, so a later putChange for that group sets the flag again.
	 */
	public void updateComponent(String mnemo) {
		if (updateStrings.contains(mnemo) && !quitPanel) {
			
			if (changes.get(ChangeGroup.mmr)) {
				changes.put(ChangeGroup.mmr, false);
				rightMatrix.setMatrix(su.getStringParam("mmr"));
			}
			
			if (changes.get(ChangeGroup.mml)) {
				changes.put(ChangeGroup.mml, false);
				leftMatrix.setMatrix(su.getStringParam("mml"));
			}
			
			// The effective mode is MODE_DISABLED when cco is false, otherwise mco. Example: cco
			// true and mco 1 select Auto. The index change fires the combo listener, but
			// applyModeComboBox then sees an equal mode and writes nothing.
			if(changes.get(ChangeGroup.mco) || changes.get(ChangeGroup.cco)) {
				changes.put(ChangeGroup.mco, false);
				changes.put(ChangeGroup.cco, false);
				setMode(su.getBoolParam("cco") ? su.getIntParam("mco") : MODE_DISABLED);
			}

			if (changes.get(ChangeGroup.crm)) {
				double crm = su.getDoubleParam("crm");
				changes.put(ChangeGroup.crm, false);
				chroma.setHueEdit(crm);
			}
			
			if (changes.get(ChangeGroup.oym)) {
				changes.put(ChangeGroup.oym, false);
				luma.setOffsetY(su.getDoubleParam("oym"));
			}

			if (changes.get(ChangeGroup.sym)) {
				changes.put(ChangeGroup.sym, false);
				luma.setGainY(su.getDoubleParam("sym"));
			}
			
			// The offset control takes both the Cb and Cr values, so this branch and the orm
			// branch each read both. If both flags are set, setOffsetControl runs twice.
			if (changes.get(ChangeGroup.obm)) {
				double obm = su.getDoubleParam("obm");
				double orm = su.getDoubleParam("orm");
				changes.put(ChangeGroup.obm, false);
				chroma.setOffsetCbTextfield(obm);
				chroma.setOffsetCbSlider(obm);
				chroma.setOffsetControl(obm, orm);
			}
			
			if (changes.get(ChangeGroup.orm)) {
				double obm = su.getDoubleParam("obm");
				double orm = su.getDoubleParam("orm");
				changes.put(ChangeGroup.orm, false);
				chroma.setOffsetCrTextfield(orm);
				chroma.setOffsetCrSlider(orm);
				chroma.setOffsetControl(obm, orm);
			}

			// The gain branches follow the same pattern as the offset branches, with the gain
			// control taking both sbm and srm.
			if (changes.get(ChangeGroup.sbm)) {
				double sbm = su.getDoubleParam("sbm");
				double srm = su.getDoubleParam("srm");
				changes.put(ChangeGroup.sbm, false);
				chroma.setGainCbTextfield(sbm);
				chroma.setGainCbSlider(sbm);
				chroma.setGainControl(sbm, srm);
			}
			
			if (changes.get(ChangeGroup.srm)) {
				double sbm = su.getDoubleParam("sbm");
				double srm = su.getDoubleParam("srm");
				changes.put(ChangeGroup.srm, false);
				chroma.setGainCrTextfield(srm);
				chroma.setGainCrSlider(srm);
				chroma.setGainControl(sbm, srm);
			}

		}
	}

	@Override
	public void quitPanel() {
		// The flag is set before super.quit, so any later updateComponent calls stop touching the
		// widgets.
		quitPanel = true;
		super.quit();
	}

	/**
	 * Writes only when the chosen index differs from the effective mode in su, so echoes from
	 * setMode cause no writes.
	 */
	private synchronized void applyModeComboBox(int mode) {
		if(mode != (su.getBoolParam("cco") ? su.getIntParam("mco") : MODE_DISABLED)) {
			// Choosing Off leaves cco as it was. Example: cco true, mco 2 and the user picks Off,
			// so 0 differs from 2. cco stays true and mco becomes 0, which makes the effective
			// mode 0.
			su.setParam("cco", mode>MODE_DISABLED || su.getBoolParam("cco"));
			su.setParam("mco", mode);
			chroma.setMode(mode);
			luma.setMode(mode);
		}
	}

	/**
	 * Pushes a mode read from su into the combo and both subpanels without writing it back to su.
	 */
	public void setMode(int mode) {
		headlineCombo.setSelectedIndex(mode);
		chroma.setMode(mode);
		luma.setMode(mode);
	}
	
}
