/*
 * Builds a Swing configuration panel from an XML description, keeps the created controls grouped
 * by parameter mnemonic, and keeps them in step with a StateUpdate parameter store. Subclasses
 * supply the remote and local XML URLs, and reloadAll drives the whole cycle: drop the old tabs,
 * load the XML, restore the selected tab, register parameters, fill controls, run the onLoad
 * script and narrow the update list. User edits arrive as property change events and are written
 * to the store, while store notifications arrive through an Observer and are pushed back into the
 * matching controls. A JavaScript engine receives a controls object, so onChange and onLoad
 * scripts in the XML can read and write parameters, enable controls or tabs, and fill combo boxes.
 * Tab paths are semicolon-separated titles walked through nested JTabbedPanes.
 */
package cylavel.containers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.lookandfeel.GuiDefaults;

import cylavel.basics.WebConfigChangeSupport;
import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigLoad;
import cylavel.controls.WebConfigButton;
import cylavel.controls.WebConfigComboBox;
import cylavel.controls.WebConfigHidden;
import cylavel.controls.WebConfigLabel;
import cylavel.controls.WebConfigRadioBtnAndControlPanel;

public abstract class WebConfigContentPane extends JPanel
{
	
/**
 * Bound as "controls" in the script engine; every lookup goes through the outer pane's
 * activeControls, so scripts always act on the most recently loaded configuration, and an unknown
 * mnemonic is ignored.
 */
public class WebConfigScriptingControls
   {
	/**
	 * Reads the stored parameter value, not the value currently shown in a control.
	 */
	public Object getValue(String mnemo)
	   {
		   return su.getParam(mnemo);
	   }
	
    public void setValue(String mnemo, Object value)
       {
    	   su.setParam(mnemo, value);
       }

    /**
     * Only the first combo box registered for the mnemonic counts; -1 means the mnemonic has no
     * controls or none of them is a combo box.
     */
    public int getComboIndex(String mnemo)
       {
    	List<Object> controls = activeControls.get(mnemo);
    	if (controls != null)
    	   {
    		for(Object c : controls)
    			 {
    			  if (c instanceof WebConfigComboBox)
    				 {
    				  WebConfigComboBox box = (WebConfigComboBox) c;
    				  return box.getSelectedIndex();
    				 }
    			 }
    	   }
    	return -1;
       }
   
    /**
     * Applies to every control under the mnemonic that is an AWT Component; non-component entries
     * are skipped. The Boolean is unboxed, so it must not be null.
     */
    public void setEnabled(String mnemo, Boolean enabled)
       {
    	List<Object> controls = activeControls.get(mnemo);
    	if (controls != null)
    	   {
    		for(Object c : controls)
    			 {
    			  if (c instanceof Component)
    				 {
    				  ((Component)c).setEnabled(enabled);
    				 }
    			 }
    	   }
       }

    public void enable(String mnemo)
       {
        this.setEnabled(mnemo, true);
       }

    public void disable(String mnemo)
       {
        this.setEnabled(mnemo, false);
       }
   
    /**
     * tabname may be a semicolon path such as "Audio;Codecs" to reach a tab inside a nested tabbed
     * pane.
     */
    public void setTabEnabled(String tabname, Boolean enabled)
       {
        
    	 WebConfigContentPane.this.setTabEnabled(tabname, enabled);
       }

    public void enableTab(String tabname)
       {
        this.setTabEnabled(tabname, true);
       }

    public void disableTab(String tabname)
       {
        this.setTabEnabled(tabname, false);
       }

    /**
     * The entry string is read from the store under entryMnemo and handed to each combo box under
     * comboMnemo. Afterwards the combo is set back to the stored value of comboMnemo, so the
     * selection survives the refill.
     */
    public void fillComboPairs(String comboMnemo, String entryMnemo, String fieldSeparator, String listSeparator)
       {
    	List<Object> controls = activeControls.get(comboMnemo);
    	String entries = su.getStringParam(entryMnemo);
    	if (controls != null)
    	   {
    		for(Object c : controls)
    			 {
    			  if (c instanceof WebConfigComboBox)
    				 {
    				  WebConfigComboBox wcc = (WebConfigComboBox) c;
    				  wcc.fillEntries(entries, fieldSeparator, listSeparator);
    				  wcc.setControlValue(su.getStringParam(comboMnemo));
    				 }
    			 }
    	   }
        
       }

    public void fillComboList(String comboMnemo, String entryMnemo, String listSeparator)
       {
        // Same as fillComboPairs, passing null as the field separator.
        this.fillComboPairs(comboMnemo, entryMnemo, null, listSeparator);
       }
   }
	
	/**
	 * Shared parameter store; this pane observes it and writes user edits into it.
	 */
	protected StateUpdate su;
	/**
	 * Mnemonic to every control bound to it; one parameter can own several controls. WebConfigLoad
	 * fills this map directly, and it is cleared before each fresh load.
	 */
	private HashMap<String, List<Object>> activeControls = new HashMap<String, List<Object>>();
	
	private JLabel headerLabel = null;
	private JLabel iconLabel  = null;
	/**
	 * Both icons stay null unless the title panel was built, which makes update_Connected return
	 * early.
	 */
	private ImageIcon connected_Icon = null;
	private ImageIcon not_connected_Icon = null;
	private PropertyChangeListener propChanger;
	private ActionListener actListener;
	private Observer colaObserver;
	/**
	 * URL of the last successful load; null means nothing is loaded and also disables the in-place
	 * reload shortcut.
	 */
	private URL actualXML = null;
	private boolean useRemote = true;
	/**
	 * True reuses the existing loader and skips the connection wait and pause in reloadAll; false
	 * forces a fresh load with both delays.
	 */
	private boolean reload = true;
	private boolean expert = false;
	
	/**
	 * Created once and reused across reloads, so the scripting binding and any script globals
	 * persist.
	 */
	ScriptEngine engine = null;
	
	private WebConfigLoad wcl;
	/**
	 * Semicolon tab path restored after every reload; updated from the live selection before the
	 * old tabs are removed.
	 */
	private String defaultTab;
	
	/**
	 * The listeners only forward to the private handlers and are passed to every WebConfigLoad.
	 * The observer is registered last and stays registered until quit is called.
	 */
	public WebConfigContentPane(StateUpdate sup, boolean setConnIcon, boolean expert)
	{
	 setLayout(new BorderLayout());
	 su = sup;
	 this.expert = expert;
	 propChanger = new PropertyChangeListener()
	 {
	  public void propertyChange(final PropertyChangeEvent evt)
	     {
	      handlePropChanges(evt);
	     }
	 };

	 actListener = new ActionListener()
	 {
	  public void actionPerformed(final ActionEvent e)
	     {
	      handleActions(e);
	     }
	 };
	    
	 colaObserver = new Observer()
	 {
	  public void update(final Observable o, final Object arg)
	     {
	      handleUpdates(o, arg);
	     }
	 };
	    
	 if (setConnIcon)
	    {
	     add(createTitlePanel(setConnIcon), BorderLayout.NORTH);
	    }

	 // Beobachter der Stationscola
	 su.addObserver(colaObserver);
	}
	
	/**
	 * Idempotent; it must run before any configuration load, because the loader and the onChange
	 * and onLoad scripts all use this engine.
	 */
	private void createScripting()
	   {
		if (engine == null)
		   {
			ScriptEngineManager factory = new ScriptEngineManager();
			engine = factory.getEngineByName("JavaScript");
			engine.put("controls", new WebConfigScriptingControls());
		   }
	   }
	
	protected abstract URL getRemoteXML();
	protected abstract URL getLocalXML();
	/**
	 * With reload set and a configuration already loaded, the existing loader rebuilds in place
	 * and returns on success. Otherwise everything is discarded: remote is tried only when
	 * connected, useRemote is set and a URL exists, and local serves as the fallback.
	 */
	private void tryToLoadConfiguration()
	   {
	    createScripting();
	   	if (wcl != null && actualXML != null && this.isReload())
	   	   {
		    activeControls.clear();
	        wcl.reload();
	        if (wcl.isLoadSuccess())
	            return;
	   	   }

		URL local = getLocalXML();
		URL remote = getRemoteXML();
		
		wcl = null;
		actualXML = null;
	    
	    if ((actualXML == null) && (su.isConnected()) && (this.useRemote) && (remote != null))
	       {
	        activeControls.clear();
	        wcl = new WebConfigLoad(activeControls, this, propChanger, actListener, remote, engine, su, expert);
	        if (wcl.isLoadSuccess())
	           {
	            actualXML = remote;
	           }
	        else
	           {
	            wcl = null;
	           }
	       }
		
	    if ((actualXML == null) && (local != null))
	       {
	        activeControls.clear();
	        wcl = new WebConfigLoad(activeControls, this, propChanger, actListener, local, engine, su, expert);
	        // A failed local load leaves no tabs on screen and returns without the summary below.
	        if (!wcl.isLoadSuccess())
	           {
	            wcl = null;
	            removeTabbedPane();
	            System.err.println("Configuration xml file failed to load");
	            return;
	           }
	        actualXML = local;
	       }
	    
	    // Reached when no source was tried, for example when local is null and remote was skipped
	    // because the store is disconnected.
	    if (actualXML == null)
	       {
		    System.err.println("Could not load xml file:");
		    System.err.println("  local:  " + local);
		    System.err.println("  remote: " + remote);
	       }
	   }
	
	/**
	 * Interpretiert die Commands in den Action Elementen
	 * 
	 * @param e
	 *            ActionEvent
	 */
	private void handleActions(final ActionEvent e)
	{
	 // Button URLs have the form "command#argument": "sendCmd#x" sends x to the store, any command
	 // starting with "open" forwards the whole URL as an "openwindow" property change, and
	 // "selectTab#Audio;Codecs" selects that tab path.
	 if (e.getSource() instanceof WebConfigButton)
	    {
	     final WebConfigButton wcb = (WebConfigButton) e.getSource();
	     final String[] cmd = wcb.getUrl().split("#");
	     // Only logs; each branch below decides for itself whether a missing argument matters.
	     if (cmd.length != 2)
	     {
	      System.err.println("handleActions: not enough parameters" + wcb.getUrl());
	     }
	     if ("sendCmd".equalsIgnoreCase(cmd[0]))
	        {
	    	 if (cmd.length != 2)
	    	    return;
	         su.sendCommand(cmd[1]);
	        }
	     else if (cmd[0].startsWith("open"))
	        {
	         firePropertyChange("openwindow", null, wcb.getUrl());
	        }
	     else
	     if ("selectTab".equalsIgnoreCase(cmd[0]))
	        {
	         setTab(cmd[1]);
	        }
	    }
	}

	/**
	 * Interpretiert die Änderungen in den Eingabefeldern und übergibt diese der
	 * Controllerklasse
	 * 
	 * @param evt
	 *            PropertyChangeEvent
	 */
	private synchronized void handlePropChanges(final PropertyChangeEvent evt)
	{
	 // Property names carry the mnemonic as a suffix: for "cvalueVolume" the value is stored under
	 // "Volume". A "tabchange" rebuilds the update list for the newly visible controls. Script
	 // handling runs after all of these, so scripts see the value already stored.
	 final String propName = evt.getPropertyName();
	 if (propName.startsWith("uvalue"))
	    {
	     // Übernimm alle Änderungen separat durch den ActionListener
	    }
	 else if (propName.startsWith("cvalue"))
	         {
	          final String mnemo = propName.substring("cvalue".length());
	          if (GlobalSettings.isDeveloperMode())
	             {
	              System.out.println(mnemo + ": " + evt.getNewValue()); 
	             }
	          su.setParam(mnemo, evt.getNewValue());
	         }
	 else if (propName.startsWith("tabchange"))
	         {
		      addOrdersToSU(true);
	         }
	 handleScriptEvents(evt);
	}
	
	/**
	 * Only value changes from WebConfigChangeSupport sources trigger scripts. The control's
	 * onChange script runs in the shared engine, and script errors are printed, not rethrown.
	 */
	private void handleScriptEvents(PropertyChangeEvent evt)
      {
		final String propName = evt.getPropertyName();
	    if (evt.getSource() instanceof WebConfigChangeSupport)
	       {
	    	if (propName.startsWith("uvalue") || propName.startsWith("cvalue"))
	    	   {
		    	WebConfigChangeSupport control = (WebConfigChangeSupport) evt.getSource();
		    	String script = control.getOnChange();
		    	if (script != null)
		    	   {
		    		try
		    		    {
						 engine.eval(script);
		    			}
		    		catch (ScriptException ex)
		    			 {
		    		 	  System.err.println(ex.getMessage());
		                 }
		    	   }
	    	   }
	       }
      }

	/**
	 * Only WebConfigTabbedPane children are removed; the title panel stays in place.
	 */
	private void removeTabbedPane()
	   {
		for(Component c : getComponents())
		   {
			if (c instanceof WebConfigTabbedPane)
			   {
				this.remove(c);
			   }
		   }
		this.repaint();
	   }
	
	/**
	 * Laedt die Konfiguration neu, stellt den gewaehlten Tab wieder her und
	 * fuellt die Controls mit den aktuellen Werten
	 */
	public void reloadAll()
	{
		// The sequence has a fixed order. The tab is captured before removal, the parameters are
		// registered before the values are filled, and onLoad runs after the fill so scripts see
		// the current values. The update list is narrowed to visible controls at the very end. An
		// interrupt during either wait silently skips all remaining steps.
		try
		{
		// Stops the store from updating the old mnemonics while the controls are rebuilt.
		su.clearUpdateList();
		String tab = getTab();
		if ((tab != null) && (!tab.isEmpty()))
		   {
			this.defaultTab = tab;
		   }
		   {
		    removeTabbedPane();
		    // wait up to 1.5 seconds for connection
		    if (!isReload())
		        waitForConnection(1500);
		    tryToLoadConfiguration();
		    setTab(defaultTab);
		    addOrdersToParameterMap();
		    addOrdersToSU(false); // add all controls
		    update_Connected();
		    // Only for a fresh load: the pause gives the store time to receive values before the
		    // controls are filled.
		    if (!isReload())
		        Thread.sleep(1000);
		    fillWithStartValues();
		    performOnLoad();
		    addOrdersToSU(true);  // visible-only
		   }
		}
		catch (InterruptedException ie)
		{}
	}
	
    // wait up to maxWaitMillis for connection
	private void waitForConnection(int maxWaitMillis) throws InterruptedException
	   {
	    // Polls about once per millisecond until connected or past the deadline; for 1500 ms the
	    // deadline is now + 1500. The caller is not told which way it ended.
	    boolean connected = su.isConnected();
		long now = System.currentTimeMillis();
		long stop = now + maxWaitMillis;
		long iter = 0;
		while ((now <= stop) && !connected)
	          {
	           Thread.sleep(1);
	           now = System.currentTimeMillis();
	           connected = su.isConnected();
	           iter++;
	          }
	   }
	
	/**
	 * Type codes follow the switch in setControlValue: 2 for string, 0 for int, 1 for double, 3
	 * for boolean. WebConfigControl is checked first, so its own value type wins, and labels and
	 * buttons register as strings. addParameter is called once per control, so a mnemonic with
	 * several controls is registered several times.
	 */
	private void addOrdersToParameterMap()
	   {
		Set<String> mnemoList = activeControls.keySet();
		for(String mnemo : mnemoList)
		   {
			for(Object c : activeControls.get(mnemo))
		      {
            int type = 2;
            if (c instanceof WebConfigControl)
               {
		    	type = ((WebConfigControl) c).getValueType();
               }
		    else
            if (c instanceof WebConfigLabel)
                {
                 type = 2;
                }
		    else
            if (c instanceof WebConfigButton)
                {
        	     type = 2;
                }
		    else
	        if (c instanceof WebConfigRadioBtnAndControlPanel)
	           {
        	    type = 0;
	           }
		    else
		       {
	    	    System.err.println("undefined control: " + c.getClass());
	    	    continue;
		       }
	    	su.addParameter(mnemo, type);
             }
		   }
	   }
	
	/**
	 * Always rebuilds the list from scratch. With visibleOnly, a mnemonic is kept if any of its
	 * controls is showing or is a WebConfigHidden, so a parameter shown on the current tab and
	 * also on a hidden one is still updated.
	 */
	protected void addOrdersToSU(boolean visibleOnly)
       {
		su.clearUpdateList();
		Set<String> mnemoList = activeControls.keySet();
		for(String mnemo : mnemoList)
	       {
			if (visibleOnly)
			   {
			    boolean add = false;
			    List<Object> vec = activeControls.get(mnemo);
			    for(Object c : vec)
			       {
			    	if (c instanceof Component)
			    	   {
			    		if (((Component)c).isShowing())
			    		    add = true;
			    	   }
			    	else
			    	if (c instanceof WebConfigHidden)
			    	   {
			    		add = true;
			    	   }
			       }
			    if (add)
			        su.addToUpdate(mnemo);
			   }
			else
			   {
				su.addToUpdate(mnemo);
			   }
		   }
       }
	
	/**
	 * Pushes the stored value of every loaded mnemonic into its controls.
	 */
	private void fillWithStartValues()
	   {
		Set<String> mnemoList = activeControls.keySet();
		for(String mnemo : mnemoList)
		   {
		    setControlValue(mnemo);
		   }
		
	   }
	
	/**
	 * No loader or no onLoad script means nothing runs. Errors are printed with a stack trace and
	 * do not stop the reload.
	 */
	private void performOnLoad()
	   {
		if (wcl != null)
		   {
			String onLoad = wcl.getOnLoad();
			if (onLoad != null)
			   {
				try
	            {
					engine.eval(onLoad);
				}
	            catch (ScriptException ex)
	            {
		 	         System.err.println(ex.getMessage());
		 	         ex.printStackTrace(System.err);
	            }
			   }
		   }
	   }
	
	/**
	 * Es werden alle Werte in die Controls geschrieben
	 * 
	 * @param mnemo
	 *            Die zu setzenden Mnemo
	 */
	private void setControlValue(String mnemo)
	{
		// The mnemonic must be a key of activeControls; callers iterate the keys or check
		// containsKey first.
		for(Object c : activeControls.get(mnemo))
		{
		 if (c instanceof WebConfigControl)
		    {
			  WebConfigControl wcc = (WebConfigControl) c;
			  switch (wcc.getValueType())
		      {
		         case 2:
			         wcc.setControlValue(su.getStringParam(mnemo));
			         break;
		         case 0:
			         wcc.setControlValue(su.getIntParam(mnemo));
			         break;
		         case 1:
			         wcc.setControlValue(su.getDoubleParam(mnemo));
			         break;
		         case 3:
			         wcc.setControlValue(su.getBoolParam(mnemo));
			         break;
			     default: System.err.println("unknown valuetype");
			 }
		    }
		 else
		 if (c instanceof WebConfigLabel)
		    {
		     ((WebConfigLabel) c).setControlValue(su.getStringParam(mnemo));
		    }
		 else
		 if (c instanceof WebConfigButton)
		    {
		     System.err.println("Button: " + mnemo);
		    }
		 else
		 if (c instanceof WebConfigRadioBtnAndControlPanel)
		    {
		     // Enables only the panel whose button number equals the stored int; panels that do
		     // not match are left unchanged here.
		     if (((WebConfigRadioBtnAndControlPanel) c).getBtnNumber() == su.getIntParam(mnemo))
		        ((WebConfigRadioBtnAndControlPanel) c).setEnabled(true);
		    }
		 else
		     System.err.println("undefined control: " + c.getClass());
		}
	 
	}
	
	
	/**
	 * Sets the connection icon on or off depending on the kommunication status
	 */
	private void update_Connected()
	{
     // Compares the icons before setting one, so repeated notifications do not reset an icon that
     // is already correct.
     if ((not_connected_Icon == null) || (connected_Icon == null))
        {
    	 // no update necessary
         return;
        }
	 if (su.isConnected())
	    {
	     if (!iconLabel.getIcon().equals(connected_Icon))
	        {
	         iconLabel.setIcon(connected_Icon);
	        }
	    }
	 else
	 if (!iconLabel.getIcon().equals(not_connected_Icon))
	        {
	         iconLabel.setIcon(not_connected_Icon);
	        }
	}

	/**
	 * Handle changes for Mnemo (set value to gui control)
	 * via Mnemo
	 * 
	 * @param mnemo
	 *            Paramatername
	 */
	protected void handleMnemo(String mnemo)
	   {
		// Mnemonics that this pane does not show are ignored.
		if (activeControls.containsKey(mnemo))
		   {
		    setControlValue(mnemo);
		   }
	   }
	
    /**
     * Sets the connection icon on or off depending on the kommunication status
     * 
     * @param o
     *            Observable
     * @param arg
     *            Object
     */
	private void handleUpdates(final Observable o, final Object arg)
	{
	 // Every store notification refreshes the connection icon; only a String argument is treated
	 // as a changed mnemonic.
	 update_Connected();
	 if (arg == null)
	     return;
	 
	 if (arg instanceof String)
	    {
	     final String mnemo = (String) arg;
		 handleMnemo(mnemo);
	    }
	}
	
	public void setTab(String tab)
        {
		if (tab == null)
			return;
		// Applied to every direct JTabbedPane child, each walked from the first path segment.
		String[] tabs = tab.split(";");
		for(Component c : this.getComponents())
		   {
			if (c instanceof JTabbedPane)
			   {
			    setTab((JTabbedPane) c, tabs, 0);
			   }
		   }
        }
	
	private static void setTab(JTabbedPane pane, String[] tabs, int offset)
	   {
		// Titles match case-insensitively. The first matching tab is selected and the walk
		// descends only if that tab holds a nested JTabbedPane; an unmatched segment stops
		// silently.
		if (tabs.length <= offset)
			return;
		String tab = tabs[offset];
		int numTabs = pane.getTabCount();
		for(int i=0; i<numTabs; i++)
		   {
			if (tab.equalsIgnoreCase(pane.getTitleAt(i)))
			   {
				pane.setSelectedIndex(i);
				if (pane.getComponentAt(i) instanceof JTabbedPane)
				    setTab((JTabbedPane) pane.getComponentAt(i), tabs, offset+1);
				return;
			   }
		   }
	   }
	
	public void setTabEnabled(String tab, boolean enabled)
        {
		if (tab == null)
			return;
		String[] tabs = tab.split(";");
		for(Component c : this.getComponents())
		   {
			if (c instanceof JTabbedPane)
			   {
			    setTabEnabled((JTabbedPane) c, tabs, 0, enabled);
			   }
		   }
        }
	
	/**
	 * Only the tab named by the last path segment changes state; earlier segments are merely
	 * walked. If the selected tab ends up disabled, the first enabled tab is selected: with tabs
	 * A, B, C, B selected and "B" disabled, A becomes selected. If no tab is enabled, the
	 * selection is left as it is.
	 */
	private static void setTabEnabled(JTabbedPane pane, String[] tabs, int offset, boolean enabled)
	   {
		if (tabs.length <= offset)
			return;
		String tab = tabs[offset];
		int numTabs = pane.getTabCount();
		int firstEnabled = -1;
		boolean selEnabled = false;
		int selected = pane.getSelectedIndex();
		for(int i=0; i<numTabs; i++)
		   {
			if (tab.equalsIgnoreCase(pane.getTitleAt(i)) && offset == tabs.length - 1)
			   {
				pane.setEnabledAt(i, enabled);
			   }
			if (tab.equalsIgnoreCase(pane.getTitleAt(i)) && pane.getComponentAt(i) instanceof JTabbedPane)
			    setTabEnabled((JTabbedPane) pane.getComponentAt(i), tabs, offset+1, enabled);
			
			// Reads the enabled state after the possible change above in the same iteration, so a
			// tab disabled just now counts as disabled.
			if (i == selected)
			   {
				selEnabled = pane.isEnabledAt(i);
			   }
			
			if (pane.isEnabledAt(i) && firstEnabled < 0)
			   {
				firstEnabled = i;
			   }
		   }
		if (!selEnabled && firstEnabled >= 0)
		   {
			pane.setSelectedIndex(firstEnabled);
		   }
	   }
	
	/**
	 * Returns a path such as "Audio;Codecs" from the first tabbed pane child, or "" when there is
	 * none.
	 */
	public String getTab()
        {
		for(Component c : this.getComponents())
		   {
		    if (c instanceof JTabbedPane)
		    	return getSubTab((JTabbedPane) c);
		   }
		return "";
        }
	
	private String getSubTab(JTabbedPane pane)
	   {
		Component sel = pane.getSelectedComponent();
		int index = pane.getSelectedIndex();
		if (sel instanceof JTabbedPane)
		    return pane.getTitleAt(index) + ";" + getSubTab((JTabbedPane)sel);
		return pane.getTitleAt(index);
	   }
	

    /**
     * Detaches from the store so notifications stop reaching this pane once it is discarded.
     */
    public void quit()
    {	
    	if (su != null)
    	    su.deleteObserver(colaObserver);
    }

    /**
     * JPanel mit Title und Statusanzeige
     * 
     * @return titlepanel JPanel
     */
    private JPanel createTitlePanel(boolean setConnIcon)
    {
        // The icon column has weight 0 and the header has weight 1, so the header takes all extra
        // width. The icon starts as not-connected until update_Connected runs.
        final JPanel titlepanel = new JPanel();
        titlepanel.setLayout(new GridBagLayout());

        if (setConnIcon)
        {
	      not_connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
	      connected_Icon = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
        }
        
        final GridBagConstraints headerConstraints = new GridBagConstraints();
        headerConstraints.gridy = 0;
        headerConstraints.insets = new Insets(1, 1, 0, 0);
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerConstraints.fill = GridBagConstraints.HORIZONTAL;
        	
        headerLabel = new JLabel("3flex - SIP 2x00");
        headerLabel.setHorizontalAlignment(JLabel.CENTER);
        headerLabel.setForeground(Color.white);
        headerLabel.setFont(new Font("Dialog", Font.BOLD, 12));

        iconLabel = new JLabel();
        iconLabel.setHorizontalAlignment(JLabel.LEFT);
        iconLabel.setForeground(Color.white);
        iconLabel.setIcon(not_connected_Icon);

        titlepanel.setOpaque(true);
        titlepanel.setBorder(GuiDefaults.bottom);
        titlepanel.setLayout(new GridBagLayout());

        headerConstraints.weightx = 0;
        headerConstraints.gridx = 0;
        titlepanel.add(iconLabel, headerConstraints);

        headerConstraints.weightx = 1;
        headerConstraints.gridx = 1;
        titlepanel.add(headerLabel, headerConstraints);

        return titlepanel;
    }

	public boolean isUseRemote()
	{
		return useRemote;
	}

	public void setUseRemote(boolean useRemote)
	{
		this.useRemote = useRemote;
	}
	
	public String getDefaultTab()
	{
		return defaultTab;
	}

	public void setDefaultTab(String defaultTab)
	{
		this.defaultTab = defaultTab;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isExpert() {
		return expert;
	}

	/**
	 * Acts only on a real change. Once a configuration is loaded, the flag goes to the loader and
	 * a forced in-place reload rebuilds the controls. Before the first load the flag is only
	 * stored, for the next WebConfigLoad.
	 */
	public void setExpert(boolean expert) {
	    if (this.expert != expert)
	       {
		    this.expert = expert;
		    if (wcl != null)
		       {
			    wcl.setExpert(expert);
		        this.setReload(true);
		        this.reloadAll();
		       }
	       }
	}
}
