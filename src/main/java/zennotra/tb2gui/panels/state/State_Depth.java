/*
 * Shows depth-analysis state as two LED rows with value labels (range and center) above a
 * disparity graph, all fed from parameters held by the StateUpdate object su. The panel registers
 * its mnemonics with su, and each update of one of them refreshes everything in a fixed order: the
 * text values, the LED and bar colours, the bar graph, the marker positions and the graph scaling.
 * Marker positions and labels are first computed into public fields and then handed to the graph
 * in one call. With dpm set, values are read as tenths of a percent of the output width szx and
 * converted to pixels.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.DisparityGraph;
import zennotra.tb2gui.components.Show_LED;
import zennotra.tb2gui.panels.StatePanel;

public class State_Depth extends StatePanel {

	private static final long serialVersionUID = -8947246360064363831L;
	
	public static final String name = "Depth Analysis";
	
	/**
	 * Shared by all instances and built lazily; the synchronized getter makes sure concurrent
	 * first calls create only one vector.
	 */
	private static Vector<String> mnemos = null;
	private static synchronized Vector<String> getMnemos() {
		if (mnemos == null) {
			mnemos = new Vector<>();
			mnemos.add("dny");
			mnemos.add("dfy");
			mnemos.add("dnr");
			mnemos.add("dfr");
			mnemos.add("drw");
			mnemos.add("dre");
			mnemos.add("dnc");
			mnemos.add("dfc");
			mnemos.add("drc");
			mnemos.add("dpc");
			mnemos.add("bar");
			mnemos.add("gmq");
			mnemos.add("gqw");
			mnemos.add("rac");
			mnemos.add("szx");
			mnemos.add("dpm");
		}
		return mnemos;
	}
	/** The disparity_range_LED */
	private Show_LED disparity_range_LED;

	/** The disparity_range_Value_Label */
	private JLabel disparity_range_Value_Label;

	/** The disparity_range_Label */
	private JLabel disparity_range_Label;

	/** The disparity_center_LED */
	private Show_LED disparity_center_LED;

	/** The disparity_center_Value_Label */
	private JLabel disparity_center_Value_Label;

	/** The disparity_center_Label */
	private JLabel disparity_center_Label;

	/** The disparityGraph */
	private DisparityGraph disparityGraph;
	
	/**
	 * Marker positions in pixels, with the label text the graph draws at each; they keep these
	 * defaults until the first update.
	 */
	public double mark0 = -1, mark1 = 0, mark2 = 1;
	public String mark0Val = "-1", mark1Val = "0", mark2Val = "1";

	/**
	 * Instantiates a new state panel.
	 * 
	 * @param su
	 *            the su
	 * @param icon
	 *            the icon
	 * @param close
	 *            the close
	 */
	public State_Depth(StateUpdate su, boolean icon, boolean close) {
		super(name, su, icon, close);
	}

	@Override
	public JPanel getContentPane() {
		JPanel pane = new JPanel();
		GridBagLayout gdb = new GridBagLayout();
		pane.setLayout(gdb);

		// the gridbag constraints for the leds
		GridBagConstraints ledConstraints = getLedConstraints();
		// the gridbag constraints for the nums
		GridBagConstraints valConstraints = getValConstraints();
		// the gridbag constraints for the labels
		GridBagConstraints txtConstraints = getTxtConstraints();
		// the gridbag constraints for the disparity graph
		GridBagConstraints disparityGraphConstraints = new GridBagConstraints();
		// The graph takes row y below the two LED rows and spans the LED, value and text columns.
		disparityGraphConstraints.gridx = 0;
		disparityGraphConstraints.gridwidth = 3;
		disparityGraphConstraints.ipady = 22;
		disparityGraphConstraints.insets = new Insets(2, 2, 2, 2);
		disparityGraphConstraints.anchor = GridBagConstraints.NORTH;
		disparityGraphConstraints.fill = GridBagConstraints.BOTH;

		disparity_range_LED = new Show_LED();
		disparity_center_LED = new Show_LED();

		disparity_range_Value_Label = getValLabel("-");
		disparity_center_Value_Label = getValLabel("-");
		
		disparity_range_Label = getTxtLabel("Range");
		disparity_center_Label = getTxtLabel("Center");
				
		disparityGraph = new DisparityGraph();

		int y = 0;

		// The same constraint objects are reused for every row, with only gridy changed;
		// GridBagLayout copies the constraints when a component is added, so later changes do not
		// move rows already added.
		ledConstraints.gridy = y;
		valConstraints.gridy = y;
		txtConstraints.gridy = y;
		pane.add(disparity_range_LED, ledConstraints);
		pane.add(disparity_range_Value_Label, valConstraints);
		pane.add(disparity_range_Label, txtConstraints);
		y++;

		ledConstraints.gridy = y;
		valConstraints.gridy = y;
		txtConstraints.gridy = y;
		pane.add(disparity_center_LED, ledConstraints);
		pane.add(disparity_center_Value_Label, valConstraints);
		pane.add(disparity_center_Label, txtConstraints);
		y++;
		
		disparityGraphConstraints.gridy = y;
		pane.add(disparityGraph, disparityGraphConstraints);
		y++;

		return pane;
	}

	@Override
	public void quitPanel() {
		quitPanel = true;
		super.quit();
	}

	@Override
	public void addToSUParameterMap() {
		// Seeds su with defaults for every mnemonic this panel reads, so the getters have a value
		// before the first update arrives.
		su.addParameter("dny", 0);
		su.addParameter("dnr", 0);
		su.addParameter("dfy", 0);
		su.addParameter("dfr", 0);
		su.addParameter("drw", 0);
		su.addParameter("dre", 0);
		su.addParameter("dnc", 0);
		su.addParameter("dfc", 0);
		su.addParameter("drc", 0);
		su.addParameter("dpc", 0);
		su.addParameter("bar", 2, su.getDepthBarValuesParamDef());
		su.addParameter("gmq", 1);
		su.addParameter("gqw", 1);
		su.addParameter("rac", 3);
		su.addParameter("szx", 0); // output image width used for scaling
		su.addParameter("dpm", 3); // disparity shown in percent instead of pixels
	}

	@Override
	public void addUpdateStrings() {
		for (String mnemo : getMnemos())
			su.addToUpdate(mnemo);
	}

	@Override
	public void removeUpdateStrings() {
		for (String mnemo : getMnemos())
			su.removeFromUpdate(mnemo);
	}
	
	/**
	 * In percent mode the near/far limits are converted to pixels, e.g. szx=1920 and dnr=-50 give
	 * 1920*-50/1000 = -96 px.
	 */
	private void updateDispScaling () {
		// update the disparity range...
		int szx = su.getIntParam("szx");
		double le = su.getIntParam("dnr");
		double re = su.getIntParam("dfr");
		if (su.getBoolParam("dpm")) {
			le = (szx * le) / 1000d;
			re = (szx * re) / 1000d;
		}
		disparityGraph.setScaling(le, re, 0.2, 0.8);
	}
	
	private void updateDispMarkers () {
		// update the disparity markers...
		int szx = su.getIntParam("szx");
		int dny = su.getIntParam("dny");
		int dfy = su.getIntParam("dfy");

		// Pixel mode uses dny and dfy directly; the middle marker stays at 0 and is always
		// labelled "screen", because the format string has no placeholder.
		if (!su.getBoolParam("dpm")) {
			double mark0px = (double) dny;
			double mark1px = 0d;
			double mark2px = (double) dfy;
			mark0 = mark0px;
			mark1 = mark1px;
			mark2 = mark2px;
			mark0Val = String.format("%+3.0f", mark0px);
			mark1Val = String.format("screen", mark1px);
			mark2Val = String.format("%+3.0f", mark2px);
		} else {
			// in percentage
			double mark0per = (double) dny;
			double mark1per = 0d;
			double mark2per = (double) dfy;
			// Example: szx=1920, dny=-25 puts mark0 at -48 px and labels it "-2.5".
			double mark0px = (szx * mark0per) / 1000d;
			double mark1px = (szx * mark1per) / 1000d;
			double mark2px = (szx * mark2per) / 1000d;
			mark0 = mark0px;
			mark1 = mark1px;
			mark2 = mark2px;
			mark0Val = String.format(Locale.US, "%+4.1f", mark0per / 10d);
			mark1Val = String.format("screen", mark1per / 10d);
			mark2Val = String.format(Locale.US, "%+4.1f", mark2per / 10d);
		}
	}
	
	private void updateBargraph () {
		// update the bargraph...
		int szx = su.getIntParam("szx");
		// Bar values are scaled as percent of the width: a value of 10 at szx=1920 becomes 192 px.
		double scale = 0.01 * szx;
		disparityGraph.setOuterBar(scale * su.getDoubleParam("vbol"), scale * su.getDoubleParam("vboh"));
		disparityGraph.setInnerBar(scale * su.getDoubleParam("vbil"), scale * su.getDoubleParam("vbih"));
		disparityGraph.setAverageBar(scale * su.getDoubleParam("vbav"));
	}
	
	private void updateValues() {
		// get values
		int dnc = su.getIntParam("dnc"); // absolute near/far current disparity...
		int dfc = su.getIntParam("dfc");
		int dpc = su.getIntParam("dpc");
		String dncs, dfcs, dpcs;
		// update the disparity range...
		if (!su.getBoolParam("dpm")) {
			dncs = String.format("%+d px", dnc);
			dfcs = String.format("%+d px", dfc);
			dpcs = String.format("%d px", dpc);
		} else {
			double dncd = (double) dnc / 10d;
			double dfcd = (double) dfc / 10d;
			double dpcd = (double) dpc / 10d;
			dncs = String.format("%+.1f %%", dncd);
			dfcs = String.format("%+.1f %%", dfcd);
			dpcs = String.format("%+.1f %%", dpcd);
		}
		disparity_range_Value_Label.setText("near: " + dncs + "    far: " + dfcs);
		disparity_center_Value_Label.setText(dpcs);
	}

	private void updateColor() {
		// Defaults apply when the calculation is off or gmq is below gqw: both LEDs get code 0 and
		// the bars get code 4.
		int update_disparity_range_LED = 0;
		int update_disparity_center_LED = 0;
		int update_Bars_color = 4;
		
		double gmq = su.getDoubleParam("gmq");
		double gqw = su.getDoubleParam("gqw");
		boolean rac = su.getBoolParam("rac"); // run calculation
		
		if (!rac) setTitle(name + " (inactive)");
		else setTitle(name);
		
		if (rac && !(gmq < gqw)) {
			// get values
			int dnc = su.getIntParam("dnc"); // absolute near/far current disparity...
			int dny = su.getIntParam("dny");
			int dnr = su.getIntParam("dnr");
			int dfc = su.getIntParam("dfc");
			int dfy = su.getIntParam("dfy");
			int dfr = su.getIntParam("dfr");
			int drc = su.getIntParam("drc");
			int drw = su.getIntParam("drw");
			int dre = su.getIntParam("dre");
			
			int mrw, mre;
			// mrw and mre are the widths of the two near/far limit pairs, e.g. dny=-30 and dfy=40
			// give mrw=70.
			mrw = dfy - dny; // we have to make sure that range is not out of bounds regarding the given working range...
			mre = dfr - dnr;
			
			// determine various hints
			int rhint, nhint, fhint, phint;
			// Each hint is 3 when a value passes the outer limit, 2 when it passes only the inner
			// one, and 0 otherwise; e.g. dnr=-50, dny=-30, dnc=-40 give nhint=2.
			if (dnc < dnr) nhint = 3; else if (dnc < dny) nhint = 2; else nhint = 0;
			if (dfc > dfr) fhint = 3; else if (dfc > dfy) fhint = 2; else fhint = 0;
			// The center hint is the difference of the near and far hints, so equal hints cancel:
			// nhint=3 and fhint=2 give phint=1, and the center LED gets code 1.
			phint = nhint - fhint;
			// Negative range hints mark a current range wider than mre or mrw; positive ones mark
			// it narrower than dre or drw.
			if (drc < dre) rhint = 3; else if (drc < drw) rhint = 2; else if (drc > mre) rhint = -3; else if (drc > mrw) rhint = -2; else rhint = 0;
			
			// Code 2 is used when any hint reaches magnitude 3, code 3 when the worst is 2, and
			// code 1 otherwise.
			if (Math.abs(rhint) == 3 || Math.abs(nhint) == 3 || Math.abs(fhint) == 3) update_disparity_range_LED = 2; else
			if (Math.abs(rhint) == 2 || Math.abs(nhint) == 2 || Math.abs(fhint) == 2) update_disparity_range_LED = 3; else
			update_disparity_range_LED = 1;
			switch (phint) {
				case    3:
				case -3:
					update_disparity_center_LED = 2;
					break;
				case    2:
				case -2:
					update_disparity_center_LED = 3;
					break;
				default:
					update_disparity_center_LED = 1;
			}
			
			int max = 0;
			max = Math.max(max, Math.abs(nhint)); // get the maximum absolute hint value
			max = Math.max(max, Math.abs(fhint));
			max = Math.max(max, Math.abs(phint));
			max = Math.max(max, Math.abs(rhint));
			// The bar colour follows the largest hint magnitude across all four hints, phint
			// included.
			switch (max) {
				case 3:
					update_Bars_color = 3;
					break;
				case 2:
					update_Bars_color = 2;
					break;
				default:
					update_Bars_color = 1;
			}
			
		}
		disparityGraph.setColor(update_Bars_color);
		disparity_range_LED.setColor(update_disparity_range_LED);
		disparity_center_LED.setColor(update_disparity_center_LED);
	}

	@Override
	public void updateComponent() {
	}

	@Override
	public void updateComponent(String mnemo) {
		// After quitPanel, updates are ignored, so no component is touched once the panel has
		// begun closing.
		if (quitPanel)
			return;
		if (!getMnemos().contains(mnemo))
			return;

		updateValues();
		updateColor();
		updateBargraph();
		// updateDispMarkers must run before setMarkers, since it writes the mark fields that call
		// passes to the graph.
		updateDispMarkers();
		updateDispScaling();
		disparityGraph.setMarkers(mark0, mark1, mark2, mark0Val, mark1Val, mark2Val);
	}

}
