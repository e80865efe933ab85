/*
 * A combo box for choosing a chassis from a BettyBrowser's chassis list, with an empty string as
 * the first item to mean no chassis. Items are rebuilt when the popup opens or is cancelled, and
 * when the browser notifies this Observer while the box is showing and closed. A rebuild only
 * happens if the browser list is empty, the box has no items, or the two sets differ. Action
 * events fire a "selchanged" property change carrying the combo box itself. modelLock serializes
 * model updates; it is reentrant, so nested locking from these methods is allowed.
 */
package zennotra.tb2gui.components;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import tsx.calibrationTweaker.data.utils.Utils;

public class ChassisSelectorComboBox extends JComboBox implements Observer{

	private final ReentrantLock modelLock = new ReentrantLock(true); 
	
	private BettyBrowser sipBrowser;
	
	/**
	 * Without a browser no items are added until setSIPBrowser is called.
	 */
	public ChassisSelectorComboBox(){
		this(null);
	}
	
	public ChassisSelectorComboBox(BettyBrowser sipBrowser){
		super();
		
		// add private Listeners
		addPrivateListeners();
		
		// init
		if(sipBrowser != null) {
			// setSIPBrowser already fills the items, so the following call fills them a second
			// time.
			setSIPBrowser(sipBrowser);
			setComboBoxItems();
		}
	}
	
	/**
	 * The browser list is copied before the lock is taken. The old selection is restored only if
	 * the new list still contains it; otherwise the empty item is selected.
	 */
	private void setComboBoxItems(){
		
		ChassisList cl = getNewChassisList();
		
		modelLock.lock();
		try {
			
			ChassisDeviceDescriptor actItem = getSelectedItem();
			
			requestFocus();
			
			removeAllItems();
			
			// add empty string
			addItem("");
			
			// add chassis
			for (ChassisDeviceDescriptor item : cl) {
				addItem(item);
			}
			
			Object selItem = "";
			
			if(actItem != null && cl.containes(actItem))
				selItem = actItem;
			
			getModel().setSelectedItem(selItem);
			requestFocus();
		}finally{
			modelLock.unlock();
		}
		
		
	}
	
	private ChassisList getNewChassisList(){
		
		ChassisList cl = new ChassisList(); 
		
		if (getSIPBrowser() != null){
			cl.addAll(getSIPBrowser().getChassisList());
		}
		
		return cl;
		
	}
	
	private void handleUpdateItems(){
		
		// The null check short-circuits before the direct sipBrowser access on the next condition.
		if (getSIPBrowser() == null
				|| sipBrowser.getChassisList().isEmpty() 
				|| getItemCount() == 0
				|| haveComponentsChanged(getSIPBrowser().getChassisList())){ 
		
			setComboBoxItems();
			
			invalidate();
			validate();
		}
	}
	
	/**
	 * Collects only ChassisDeviceDescriptor items, which skips the empty string, and drops
	 * duplicates using ChassisList.containes.
	 */
	private ChassisList getChassisListFromComboItems(){
		ChassisList cl = new ChassisList();
		
		if (cl==null||getItemCount()==0)
			return cl;
		
		for (int i=0; i < getItemCount(); i++){
			Object o = getItemAt(i);
			
			if (o instanceof ChassisDeviceDescriptor){
				ChassisDeviceDescriptor item = (ChassisDeviceDescriptor) o;
				 
				if (! cl.containes(item))
					 cl.add(item);
			}
		}
		
		return cl;
	}
	
	/**
	 * The boxes count as changed when the Utils checker returns a non-empty result whose first or
	 * second list is non-empty. Any Throwable from the comparison leaves the result false, so no
	 * refresh happens.
	 */
	private boolean haveComponentsChanged(ChassisList newOnes){
		modelLock.lock();
		ChassisList current = getChassisListFromComboItems();	
		boolean hasChanged = false;
		try {
			Utils.DifferentElementsChecker dec = new Utils.DifferentElementsChecker();
			List<List<ChassisDeviceDescriptor>> diff = dec.findDifferentElements(current, newOnes);

			hasChanged = (!diff.isEmpty()) && (!diff.get(0).isEmpty() || !diff.get(1).isEmpty());
		}catch(Throwable t){
		}finally{
			modelLock.unlock();
		}
		
		return hasChanged;
	}
	
	private void firePropChange(Object newVal){
		// Because the old value is null, PropertyChangeSupport fires this event for every non-null
		// new value.
		firePropertyChange("selchanged", null, newVal);
	}
	
	private void addPrivateListeners(){
		addActionListener();
		addPopupMenuListener();
		addSelectionListener();
	}
	
	/**
	 * Registers this box as an observer only while it is visible and unregisters it otherwise; a
	 * null browser is ignored.
	 */
	private void updateObserver(Observable browser){
		if (browser != null){
			if (isVisible())
				browser.addObserver(this);
			else
				browser.deleteObserver(this);
		}
	}
	
	private void addSelectionListener(){
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED){
					if (e.getItem() == null && String.valueOf(e.getItem()).isEmpty())
						firePropChange(e.getSource());
				}
				
			}
		});
			
	}
	private void addActionListener(){
		addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				firePropChange(e.getSource());
			}
		});
	}
	
	private void addPopupMenuListener(){
		addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				handleUpdateItems();
				
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				
				
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				handleUpdateItems();
			}
			
		});
	}
	
	/**
	 * Notifications are ignored while the popup is open, while the box is not showing, or when
	 * they come from any Observable other than the current browser.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (! isPopupVisible()){
			if (isVisible() && isShowing() && o.equals(sipBrowser)){
				handleUpdateItems();
			}
		} 
	}
	
	/**
	 * A null or empty ID selects the empty item. Otherwise the chassis is looked up by serial
	 * number, and a failed lookup that yields null also ends on the empty item. Without a browser,
	 * a non-empty ID changes nothing.
	 */
	public void selectChassis(String chassisID){

		// if chassis is empty select the special item
		if (chassisID == null || chassisID.isEmpty()){
			
			modelLock.lock();
			try {
				getModel().setSelectedItem("");
			}finally{
				modelLock.unlock();
			}
			
		}else{
			
			if (sipBrowser == null) return;
			
			selectChassis(sipBrowser.getChassisList().getByChassisSnr(chassisID)); 			
		}
	}
	
	/**
	* selects the given chassis, or the empty item
	* if chassis is null
	* @param chassis - the chassis to select
	*/
	public void selectChassis(ChassisDeviceDescriptor chassis){
		Object item = chassis;
		if (item == null)
			item = ""; 
		modelLock.lock();
		try {
			getModel().setSelectedItem(item);
		}finally{
			modelLock.unlock();
		}
	}
	
	/**
	 * Lets callers turn live updates on or off independently of visibility.
	 */
	public void browseSIPs(boolean doBrowse){
		if (sipBrowser == null) return;
		
		if (doBrowse)
			sipBrowser.addObserver(this);
		else
			sipBrowser.deleteObserver(this);
	}
	
	/**
	 * Detaches from the previous browser before attaching the new one, so notifications from the
	 * old browser no longer reach this box.
	 */
	public final void setSIPBrowser(BettyBrowser sipBrowser){
		if (this.sipBrowser != null)
			this.sipBrowser.deleteObserver(this);
		
		this.sipBrowser = sipBrowser;
		
		updateObserver(this.sipBrowser);
		
		setComboBoxItems();
	}
	
	public BettyBrowser getSIPBrowser(){
		return sipBrowser;
	}
	
	@Override
	public ChassisDeviceDescriptor getSelectedItem(){
		Object item = getModel().getSelectedItem();
		if (item instanceof String)
			return null;
		
		return (ChassisDeviceDescriptor) item; 
	}
	
	/**
	 * returns true if the combo box holds no chassis
	 * besides the empty item
	 */
	public boolean isEmpty(){
		modelLock.lock();
		boolean empty = false;
		try {
			empty = getItemCount()  < 2;
		}finally{
			modelLock.unlock();
		}
		
		return empty;
	}

	/**
	 * Any Throwable raised while reading the items yields false.
	 */
	public boolean containesItem(ChassisDeviceDescriptor cdd){
		modelLock.lock();
		boolean containes = false;
		try{
			containes = getChassisListFromComboItems().containes(cdd);
		}catch(Throwable t){
			
		}finally{
			modelLock.unlock();
		}
		
		return containes;
	}
}
