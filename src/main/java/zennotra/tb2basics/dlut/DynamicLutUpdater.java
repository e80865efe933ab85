/*
 * Turns three parameters of a StateUpdate source into DynamicLutEntry data and pushes it to every
 * registered display. The constructor registers the parameters and pulls them once. start()
 * subscribes the observer and marks the parameters for updates, and pause() undoes both. Each
 * notification carries a parameter name, which the observer routes to cache parsing, node parsing
 * or the enable flag.
 */
package zennotra.tb2basics.dlut;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import zennotra.tb2basics.StateUpdate;

public class DynamicLutUpdater {

	private final List<DynamicLutDisplay> displays;
	private final StateUpdate sipComm;
	private boolean started = false;
	private final String[] mnemos = {"gll", "gli", "gle"};
	
	public DynamicLutUpdater(final StateUpdate sipComm) {
		this.displays = new LinkedList<DynamicLutDisplay>();
		this.sipComm = sipComm;
		addParameters();
		updateAll();
	}
	
	private final Observer sipObserver = new Observer() {

		public void update(Observable o, Object arg) {
			if (arg instanceof String) {
				final String mnemo = (String)arg;
				if ("gll".equalsIgnoreCase(mnemo)) {
					updateCache(sipComm.getStringParam(mnemo));
				} else if ("gli".equalsIgnoreCase(mnemo)) {
					updateNodes(sipComm.getStringParam(mnemo));
				} else if ("gle".equalsIgnoreCase(mnemo)) {
					updateEnable(sipComm.getBoolParam(mnemo));
				}
			}
		}
		
	};
	
	/**
	 * Rows are split on ';' and numbers on ','. The first row holds the x values, and each later
	 * row gives one y per column, so "1,2;10,20;30,40" yields x=1 with y=[10,30] and x=2 with
	 * y=[20,40]. A single row sends an empty list. A bad number or a short row is printed, and no
	 * display is updated.
	 */
	private void updateCache(final String cache) {
		try {
			final List<DynamicLutEntry> entries =
					new LinkedList<DynamicLutEntry>();
			final String[] rows = cache.split(";");
			final List<String[]> values = new LinkedList<String[]>();
			for (String row : rows) {
				values.add(row.split(","));
			}
			if (values.size() > 1) {
				final String xvalues[] = values.get(0);
				for (int idx=0; idx<xvalues.length; idx++) {
					final List<Float> yvalues = new LinkedList<Float>();
					final float x = Float.valueOf(xvalues[idx]);
					for (int y=1; y < values.size(); y++) {
						yvalues.add(Float.valueOf(values.get(y)[idx]));
					}
					entries.add(new DynamicLutEntry(x, yvalues, 0, true));
				}
			}
			for (DynamicLutDisplay d : displays) {
				d.setCache(entries);
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace(System.err);
		} catch (ArrayIndexOutOfBoundsException ex) {
			ex.printStackTrace(System.err);
		}
	}
	
	/**
	 * The first ';' item becomes the current node and the rest the other nodes. A parse failure,
	 * including a bad number, ends silently, possibly after the current node was already sent.
	 */
	private void updateNodes(final String nodestring) {
		try {
			final String[] nodearray = nodestring.split(";");
			if (nodearray.length > 0) {
				final DynamicLutEntry currentnode =
						new DynamicLutEntry(nodearray[0]);
				for (DynamicLutDisplay d : displays) {
					d.setCurrent(currentnode);
				}
			}
			final List<DynamicLutEntry> nodes = new LinkedList<DynamicLutEntry>();
			for (int i=1; i<nodearray.length; i++) {
				final DynamicLutEntry node = new DynamicLutEntry(nodearray[i]);
				nodes.add(node);
			}
			for (DynamicLutDisplay d : displays) {
				d.setNodes(nodes);
			}
		} catch (IllegalArgumentException ex) {
		}
	}
	
	private void updateEnable(final boolean enable) {
		for (DynamicLutDisplay d : displays) {
			d.setLutEnable(enable);
		}
	}
	
	private void addParameters() {
		sipComm.addParameter("gll", 2);
		sipComm.addParameter("gli", 2);
		sipComm.addParameter("gle", 3);
	}
	
	private void addToUpdate() {
		for (String s : mnemos) {
			sipComm.addToUpdate(s);
		}
	}
	
	private void removeFromUpdate() {
		for (String s : mnemos) {
			sipComm.removeFromUpdate(s);
		}
	}
	
	/**
	 * Feeds all three values through the observer, so displays get data even before start() is
	 * called.
	 */
	private void updateAll() {
		for (String s : mnemos) {
			sipObserver.update(sipComm, s);
		}
	}
	
	public void start() {
		// A repeated call returns early, so the observer is never added twice.
		if (started) {return;}
		started = true;
		sipComm.addObserver(sipObserver);
		addToUpdate();
		updateAll();
	}
	
	public void pause() {
		if (!started) {return;}
		started = false;
		sipComm.deleteObserver(sipObserver);
		removeFromUpdate();
	}
	
	public void addDisplay(final DynamicLutDisplay display) {
		displays.add(display);
		// Refreshes every display, not only the new one.
		updateAll();
	}
	
	public void removeDisplay(final DynamicLutDisplay display) {
		displays.remove(display);
	}
	
}
