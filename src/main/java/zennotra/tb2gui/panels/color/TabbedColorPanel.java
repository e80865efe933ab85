/*
 * Hosts the wedge, color-match, artistic-matrix and gamma panels as four tabs that share one
 * StateUpdate. It also watches that StateUpdate's "lgm" parameter to show or hide a red banner
 * reporting a missing color correction license. The constructor registers this panel as an
 * observer and queues a "[?lgm]" request; each later update for that name re-checks a single bit.
 * quit and updateTabs forward to every child panel.
 */
package zennotra.tb2gui.panels.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import zennotra.tb2basics.StateUpdate;

public class TabbedColorPanel extends JPanel implements Observer {

	private static final long serialVersionUID = -5470525042584825363L;

	private static final String MNEMO_LGM = "lgm";
	private static final int LIC_CCO = 1; // "CCO"

	/**
	 * These indices follow the order in which the constructor adds the tabs; the per-tab colors
	 * and setSelectedColorTab callers depend on that order.
	 */
	public static final int ColorWedgeTab = 0;
	public static final int ColorMatchTab = 1;
	public static final int ColorControlTab = 2;
	public static final int ColorGammaTab = 3;

	ColorWedgePanel wdg;
	ColormatchPanel cmp;
	ColorControlPanel ccp;
	GammaPanel gp;
	private StateUpdate su;

	// graphics
	private JTabbedPane tab;

	private JLabel licenseInfoLabel;
	/**
	 * Starts true, so the banner is absent until an lgm value without the license bit arrives.
	 */
	private boolean hasLicense = true;

	public TabbedColorPanel(StateUpdate sup, boolean showIcon) {
		su = sup;

		tab = new JTabbedPane(JTabbedPane.TOP);

		wdg = new ColorWedgePanel(su, showIcon, false);
		tab.addTab("Color Wedge", null, wdg, "Wedge Correction");

		cmp = new ColormatchPanel(su, showIcon, false);
		tab.addTab("Color Match", null, cmp, "L&R Color Match");

		ccp = new ColorControlPanel(su, showIcon, false);
		tab.addTab("Artistic Matrix", null, ccp, "Artistic Color");

		gp = new GammaPanel(su, showIcon, false);
		tab.addTab("Gamma", null, gp, "Gamma/Contrast/Brightness");

		tab.setBackgroundAt(ColorWedgeTab, Color.LIGHT_GRAY);
		tab.setForegroundAt(ColorWedgeTab, Color.BLACK);
		tab.setBackgroundAt(ColorMatchTab, Color.LIGHT_GRAY);
		tab.setForegroundAt(ColorMatchTab, Color.BLACK);
		tab.setBackgroundAt(ColorControlTab, Color.LIGHT_GRAY);
		tab.setForegroundAt(ColorControlTab, Color.BLACK);
		tab.setBackgroundAt(ColorGammaTab, Color.LIGHT_GRAY);
		tab.setForegroundAt(ColorGammaTab, Color.BLACK);

		setLayout(new BorderLayout());
		add(tab, BorderLayout.CENTER);

		licenseInfoLabel = new JLabel("No Color Correction License");
		licenseInfoLabel.setBackground(Color.red);
		licenseInfoLabel.setOpaque(true);
		licenseInfoLabel.setHorizontalAlignment(SwingConstants.CENTER);

		setupSU();
	}

	/**
	 * With a null StateUpdate nothing is registered, no updates arrive and the banner never
	 * appears.
	 */
	private void setupSU() {
		if (su != null) {
			su.addObserver(this);
			su.addParameter(MNEMO_LGM, 0, Integer.valueOf(65535));
			su.addToUpdate("[?" + MNEMO_LGM + "]");
		}
	}

	public void setSelectedColorTab(int index) {
		tab.setSelectedIndex(index);
		repaint();
	}

	public int getSelectedColorTab() {
		return tab.getSelectedIndex();

	}

	/**
	 * Records only the selected tab index, as a decimal string under "tab".
	 */
	public HashMap<String, String> getColorSaveInfo() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("tab", String.valueOf(tab.getSelectedIndex()));
		return info;
	}

	// tells if a license resp. CCO is granted
	private void checkLicenseGrants(StateUpdate su) {
		// The license flag is bit LIC_CCO (value 2) of lgm. Example: lgm 3 (binary 11) has it and
		// removes the banner; lgm 5 (binary 101) lacks it and adds the banner at NORTH. Only a
		// change from the previous state touches the layout, and validate re-lays out the panel
		// after the add or remove.
		int lgm = su.getIntParam(MNEMO_LGM);
		boolean newLicense = (lgm & (1 << LIC_CCO)) != 0;

		if (newLicense != hasLicense) {
			if (newLicense) {
				remove(licenseInfoLabel);
			} else {
				add(licenseInfoLabel, BorderLayout.NORTH);
			}

			validate();

			hasLicense = newLicense;
		}
	}

	public void quit() {

		wdg.quitPanel();
		cmp.quitPanel();
		ccp.quitPanel();
		gp.quitPanel();

		try {
			tab.removeAll();

			this.finalize();
		} catch (java.lang.Throwable ex) {
		}
	} // end quit

	public void updateTabs() {
		wdg.updateSubComponents();
		cmp.updateSubComponents();
		ccp.updateSubComponents();
		gp.updateSubComponents();
	}

	/**
	 * Ignores notifications from other sources or about other parameters; the name match ignores
	 * case.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if ((o instanceof StateUpdate) && (arg instanceof String)
				&& MNEMO_LGM.equalsIgnoreCase((String) arg))
			checkLicenseGrants((StateUpdate) o);
	}
}
