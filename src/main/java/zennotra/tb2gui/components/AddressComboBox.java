package zennotra.tb2gui.components;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.generics.utils.MapUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import zennotra.tb2basics.BettyHistory;

/**
 * Items have the form "IP" or "IP -> name"; getters strip the name by splitting at the first run
 * of spaces.
 */
public class AddressComboBox extends JComboBox implements Observer {
	
	// one in the list shall be: IP -> name
	// but only ipaddress shall be returned
    
	public static final String PROPERTY_VALID = "color";
	public static final Color  COLOR_IP_VALID = Color.BLACK;
	public static final Color  COLOR_IP_INVALID = Color.RED;
	
	// logical address types for BettyBrowser query
	private int deviceTypes[] = {7};
	
	private BettyBrowser browser;
	private BettyHistory history;
	
	private static final String extractIP(String splitMe) {
		return splitMe.split("( )++")[0];
	}
	
	private boolean valid = false;
	private ReentrantLock modelLock = new ReentrantLock(true);
	private MapUtils.ObservableDummy observable;
    
    /* Some overloaded constructors */
    
    public AddressComboBox() {
    	this(null, null);
    }
    public AddressComboBox(BettyBrowser browser) {
    	this(browser, null);
    }
    public AddressComboBox(BettyHistory history) {
    	this(null, history);
    }
    public AddressComboBox(BettyBrowser browser, BettyHistory history) {
    	this.setBrowser(browser);
    	this.setHistory(history);
    	this.setEditable(true);
    	addPrivateListeners();
    	setComboBoxItems();
    	checkInput();
    }
    
    /**
     * @return <code>true</code> if the IP is valid, <code>false</code> otherwise 
     */
    public boolean hasValidIp() {
    	if (getEditor()==null) {
    		return false;
    	}
    	return isValidIp((String)getEditor().getItem());
    }
    
    /**
     * Only the part before the first space is checked: four dot-separated integers each below 256.
     * Negative numbers such as "-1" still parse and pass.
     */
    private static final boolean isValidIp(String ip) {
        // missing, empty and blank-prefixed strings are invalid
		if (ip == null || ip.isEmpty() ||
			ip.startsWith(" ")) {
			return false;
		}
		String[] split = extractIP(ip).split("\\.");
		if (split==null) {
			return false;
		}
		boolean result = false;
		if (split.length == 4) {
			result = true;
			for (int i = 0; i < split.length; i++) {
				try {
					if (Integer.parseInt(split[i])>=256) {
						result = false;
						break;
					}
				} catch (NumberFormatException nfe){
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets the selected item to the given IP.
	 * @param ip the IP to set as selected item 
	 */
	public void selectIP(String ip) {
		boolean oldvalid = hasValidIp();
		getEditor().setItem(ip);
		setSelectedItem(ip);
		// The event is fired unconditionally; the valid field is left for checkInput to reconcile.
		firePropertyChange(PROPERTY_VALID, oldvalid, hasValidIp());
	}
	
	public void setDeviceType(int type) {
		deviceTypes = new int[] {type};
	}
	
	private void checkInput() {
		boolean newvalid = hasValidIp();
		boolean oldvalid = this.valid;
		this.valid = newvalid;
		// Colour, property event and observers change only on a transition, so repeated keystrokes
		// with the same validity stay quiet.
		if (oldvalid != newvalid) {
			final Color c = this.valid?COLOR_IP_VALID:COLOR_IP_INVALID;
			getEditor().getEditorComponent().setForeground(c);
			firePropertyChange(PROPERTY_VALID, oldvalid, newvalid);
			if (observable!=null) {
				observable.fireSetChanged("test");
			}
		}
	}
    
    /**
     * Sets the entries of the combobox.<br>
     * Collects the valid IP's of the browser and the history and pushes them
     * to the model, keeping the current entry where possible.<br>
     * If no IP is found, only one empty item ("") is shown.<br>
     */
    private void setComboBoxItems() {
    	// A LinkedHashSet keeps browser entries first, in order, followed by history IPs;
    	// duplicates are dropped.
    	final Set<String> set = Collections.synchronizedSet(new LinkedHashSet<String>());
        
        addBrowserToSet(set);
        addHistoryToSet(set);
        if (set.isEmpty()) {
        	// The empty item keeps the model non-empty, so handleUpdateItems does not rebuild on
        	// every popup.
        	set.add("");
        }
        // prevents this part of thread of being interrupted by other threads
        modelLock.lock();
        // saves the current entry and selection
        String actItem = (String)getEditor().getItem();
        requestFocus();
        // we have all up-to-date IP's -> objects in our list and add the new one
        removeAllItems();
        // adds all other items that are valid and shall be added
        for (Iterator i = set.iterator(); i.hasNext();) {
        	addItem((String)i.next());
        }
        // if old selection empty -> nothing to select
        if (!actItem.isEmpty()) {
            // if the set contains the old selection showing the selection needed
            if (checkSetContainsIP(set,actItem)) {
            	/*
            	 * when the selection need to be showed and the list will contain
            	 * the IP with name show the item with name 
            	 */
            	// iterate and check if the IP fits
            	for (Iterator i = set.iterator(); i.hasNext();) {
            		String item = (String)i.next();
            		// The old text is compared as a bare IP, so an item "IP -> name" whose IP
            		// matches gets selected.
            		if (actItem.equalsIgnoreCase(this.extractIP(item))) {
            			getModel().setSelectedItem(item);
            			requestFocus();
            			break;
            		}
            	}
            } else {
            	// the old entry is show as item and not selection
                getEditor().setItem(actItem);
            	requestFocus();
            }
        } else {
        	// in case old item is empty -> clear selection and item()
        	getModel().setSelectedItem(null);
        }
        // all objects updated
        modelLock.unlock();
    }
	
	/**
	 * checks if the given ip as string is in the set of ip's
	 * @param set	the set of IP's as string
	 * @param ip	the ip as string to check if it is in the set
	 * @return <code>true</code> if the IP is in the set, <code>false</code> if not or set is empty
	 */
	private boolean checkSetContainsIP(Set<String> set, String ip) {
		for (Iterator i = set.iterator(); i.hasNext();) {
			String item = (String)i.next();
			if (item == null || item.isEmpty()) continue;
    		if (this.extractIP(item).equalsIgnoreCase(ip)) {
    			return true;
    		}
		}
		return false;
	}
	
	/**
	 * Takes the components ip's apply them on the given <code>set<code>
	 * but only if valid (ipv4). If the name of the Component is set it will
	 * be set on the display. 
	 * @param set The set to manipulate with the ip's applied (IP -> name-String)
	 */
	private void addBrowserToSet(Set<String> set) {
		if (set == null) return;
		if (this.getBrowser() == null) return;
        List<BettyDeviceDescriptor> betty = this.getBrowser().getAddressList(deviceTypes);
        for (BettyDeviceDescriptor component : betty) {
        	String ip = component.getIPString();
			if (isValidIp(ip)) {
	        	String name = component.getBettyExtra("devicename");
	        	set.add(ip	+ ((name==null)?"":" -> "+name));
	        }
        }
	}
	
	/**
	 * Takes the history's ip's apply them on the given <code>set<code>
	 * but only if valid (ipv4). Only applies the IP's not yet in the set.
	 * @param set The set to manipulate with the ip's applied
	 */
	private void addHistoryToSet(Set<String> set) {
		if (set == null) return;
		if (this.getHistory() == null) return;
		// Access is direct through history; the getter was only used for the null check.
		for (Iterator<String> i = history.getIPsList().iterator(); i.hasNext();) {
			String ip = i.next();
			if (isValidIp(ip)) {
				// Duplicates are detected by IP alone, so a browser entry with a name wins over a
				// plain history IP.
				if (!checkSetContainsIP(set, ip)) {	// only if not already in set
					set.add(ip);
				}
			}
		}
	}
    
    /**
     * Takes all the items from the combo-box.
     * For each item <code>isValidIp</code> is called.
     * If the item is valid and its IP not yet in the Set it is added.
     * @param set The set the combo-box items are added to
     */
	private void addComboItemsToSet(Set<String> set) {
		if (set == null || this.getItemCount() == 0) return;
		for (int i = 0; i < this.getItemCount(); i++) {
			String item = (String)this.getItemAt(i);
			if (isValidIp(item)) {
				if (!checkSetContainsIP(set, item)) {	// only if not already in set
					set.add((String)this.getItemAt(i));
				}
			}
		}
	}
	
	/**
	 * Take the IP's out of al combo-items and add them on set.
	 * @param set Set to add the valid IP's
	 */
	private void addComboIPsToSet(Set<String> set) {
		// Unlike addComboItemsToSet, this stores only the bare IP so it can be compared with the
		// history list.
		if (set == null || this.getItemCount() == 0) return;
		for (int i = 0; i < this.getItemCount(); i++) {
			String item = (String)this.getItemAt(i);
			if (isValidIp(item)) {
				if (!checkSetContainsIP(set, item)) {	// only if not already in set
					// cut of the name and applies the IP on the set
					set.add(this.extractIP((String)this.getItemAt(i)));
				}
			}
		}
	}
    
    /**
     * All listener that <b>only</b> effect or manage the combo-box
     * are stored here.
     */
	private void addPrivateListeners() {
		addActionListener();
		addFocusListener();
		addKeyListener();
		addPopupMenuListener();
	}
	
	private void addActionListener() {
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkInput();
			}
		});
	}
	
	private void addFocusListener() {
		getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				checkInput();
			}
		});
	}
	
	private void addKeyListener() {
		getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// Enter only moves focus to the combo box; the validity check then runs through
				// the action and focus listeners.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) return;
				checkInput();
			}
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					AddressComboBox.this.requestFocus();
					return;
				}
			}
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) return;
				checkInput();
			}
		});
	}
	
	/**
	 * Popup listener that know when to handle the manipulation of the combo-box
	 */
	private void addPopupMenuListener() {
		addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				handleUpdateItems();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				checkInput();
			}
			public void popupMenuCanceled(PopupMenuEvent e) {
				handleUpdateItems();
			}
		});
	}
	
	/**
	 * If the models updates on next use this method will called.
	 * When the model has no item call <code>setComboBoxItems()</code>
	 * Also this method controls the models state and only updates when late.
	 * If the model is up to date this method has no effect.
	 */
	private void handleUpdateItems() {
		List<BettyDeviceDescriptor> betty;
		if (this.getBrowser() != null) {
			betty = this.getBrowser().getAddressList(deviceTypes);
		} else {
			betty = new Vector<BettyDeviceDescriptor>();
		}
		if (getItemCount() == 0) {
			setComboBoxItems();	// update items
			invalidate();
			validate();
		} else if (haveComponentsChanged(betty)) {
			setComboBoxItems();	// update items
			invalidate();
			validate();
			System.err.println("validate!");
		}
	}
	
	/**
	 * Compares the current combo items with the browser's components
	 * and the history.
	 * @return <code>true</code> if the items are out of date
	 */
	private boolean haveComponentsChanged(List<BettyDeviceDescriptor> betty) {
		final Set<String> set = Collections.synchronizedSet(new LinkedHashSet<String>());
		
		addComboItemsToSet(set);
		// If no valid item exists but the browser reports devices, the model is stale.
		if (set.isEmpty() && !betty.isEmpty()) {
			return true;
		}
		modelLock.lock();
		Vector<String> remove = new Vector<String>();
		for (BettyDeviceDescriptor b : betty) {
			boolean hasChanged = false;
			String bItem = b.getIPString();
			if (b.getBettyExtra("devicename") != null) {
				bItem += " -> " + b.getBettyExtra("devicename");
			}
			// hasChanged ends true when bItem is absent from the set. An empty set leaves it
			// false, but that case was handled above.
			for (String s : set) {
				if (s.equalsIgnoreCase(bItem)) {
					remove.add(s);
					hasChanged = false;
					break;
				}
				hasChanged = true;
			}
			if (hasChanged) {
				modelLock.unlock();
				return true;
			}
		}
		// Whatever remains after removing browser matches and history IPs is an item that neither
		// source still provides.
		set.removeAll(remove);
		//remove only the values of the history.
		if (this.history!=null) {
			set.removeAll(history.getIPsList());
		}
		if (set.size() != 0) {
			modelLock.unlock();
			return true;
		}
		// Last, history IPs that are not yet shown in the combo count as a change.
		if (this.history!=null) {
			set.clear();
			addComboIPsToSet(set);
			if (checkForHistoryChange(set)) {
				modelLock.unlock();
				return true;
			}
		}
		modelLock.unlock();
		return false;
	}
	
	private boolean checkForHistoryChange(Set<String> set) {
		Set<String> tmp = Collections.synchronizedSet(new LinkedHashSet<String>());
		tmp.addAll(history.getIPsList());
		// The empty placeholder is never counted as a history entry.
		tmp.remove("");
		tmp.removeAll(set);
		return !tmp.isEmpty();
	}
	
	private void deleteObservable() {
		// delete if no one listens anymore
		if (observable != null && observable.countObservers() == 0) {
			observable = null;
		}
	}
    
	public void addObserver(Observer o) {
		if (observable == null) {
			observable = new MapUtils.ObservableDummy();
		}
		observable.addObserver(o);
	}
	
	public void removeObserver(Observer o) {
		if (observable != null) {
			observable.deleteObserver(o);
		}
		deleteObservable();
	}
	
	public void removeObservers(Observer[] o) {
		for (Observer ob : o) {
			removeObserver(ob);
		}
	}
	
	public Observable getObservable() {
		return observable;
	}
	
	public BettyBrowser getBrowser() {
		return browser;
	}
	
	public void setBrowser(BettyBrowser browser) {
		if (this.browser != null) {
			this.browser.deleteObserver(this);
		}
		this.browser = browser;
		updateObserver(browser);
		setComboBoxItems();
	}
	
	public BettyHistory getHistory() {
		return history;
	}
	
	public void setHistory(BettyHistory history) {
		if (this.history != null) {
			this.history.deleteObserver(this);
		}
		this.history = history;
		updateObserver(history);
		setComboBoxItems();
	}
	
	public String getSelectedItem() {
		String ip = (String)getModel().getSelectedItem();
		if (ip != null &&
			!ip.startsWith(" ") &&
			!getEditor().getEditorComponent().isFocusOwner()) {
			return this.extractIP(ip);
		}
		return ip;
	}
	
	public String getExtractedSelectedItem() {
		String ip = (String)getModel().getSelectedItem();
		if (ip != null &&
			!ip.startsWith(" ")) {
			return this.extractIP(ip);
		}
		// Never returns null; a missing or blank-prefixed selection gives "".
		ip = "";
		return ip;
	}
	
    // check the visibility of the elements
	public void setVisible(boolean b) {
		super.setVisible(b);
		updateObserver();
	}
	
	private void updateObserver() {
		updateObserver(this.browser);
		updateObserver(this.history);
	}
	
	/**
	 * Only a visible box observes its sources; setVisible calls this again, so hidden boxes do not
	 * rebuild in the background.
	 */
	private void updateObserver(Observable browser) {
		if (browser != null) {
			if (this.isVisible()) {
				browser.addObserver(this);
			} else {
				browser.deleteObserver(this);
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		if (this.isPopupVisible()) {
			// Rebuilding the model while the popup is open would reset what the user is choosing.
			return;	// prevents comboBox from being resetted by changing the methods input
		} else if (!this.isVisible() || !this.isShowing()){
			return;	// only take action if component is visible and on screen
		} else {
			if (o.equals(this.browser)) {
				handleUpdateItems();
			} else if (o.equals(this.history)) {
				handleUpdateItems();
			}
		}
	}
	
}
