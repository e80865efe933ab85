/*
 * Holds one frame's layout: a map of window settings with string values, a list of panel attribute
 * maps, and the device the frame belongs to. load_withJDOM fills these from an element's "def" and
 * "panel" children. save_withJDOM writes them back as the same two kinds of child, with each map
 * entry becoming one attribute. The copy constructor gives the copy its own maps but shares the
 * same device.
 */
package wellerix.basics;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;

public class TB2FrameDefinition
{
	public static final String WINDEFAULTS_KEYS_TYPE = "type";
	public static final String WINDEFAULTS_KEYS_DEVICE = "device";
	public static final String WINDEFAULTS_KEYS_IP = "ip";
	public static final String WINDEFAULTS_KEYS_X = "x";
	public static final String WINDEFAULTS_KEYS_Y = "y";
	public static final String WINDEFAULTS_KEYS_WIDTH = "w";
	public static final String WINDEFAULTS_KEYS_HEIGHT = "h";
	public static final String WINDEFAULTS_KEYS_MINIMIZED = "minimized";
	public static final String WINDEFAULTS_KEYS_MAXIMIZED = "maximized";
	
	/**
	 * Public, and also returned as is by getWindefaults, so callers edit the live map rather than
	 * a copy.
	 */
	public HashMap<String, String> windefaults;
	
	public Vector<HashMap<String, String>> panels;

        public Vector<String> logfilesInUse;
	
	public final TeeBeeTwoDeviceDescriptor device;

	
	public TB2FrameDefinition()
	{
		// The cast selects the descriptor constructor, because a bare null would match both the
		// descriptor and the copy constructor.
		this((TeeBeeTwoDeviceDescriptor)null);
	}
	
	public TB2FrameDefinition(TeeBeeTwoDeviceDescriptor device)
	{
		windefaults = new HashMap<String, String>();
		panels = new Vector<HashMap<String, String>>();
		
		// SET COMMON DEFAULTS
		windefaults.put(WINDEFAULTS_KEYS_TYPE, "");
		windefaults.put(WINDEFAULTS_KEYS_DEVICE, "3wm");
		windefaults.put(WINDEFAULTS_KEYS_IP, "");
		windefaults.put(WINDEFAULTS_KEYS_X, "-11");
		windefaults.put(WINDEFAULTS_KEYS_Y, "0");
		windefaults.put(WINDEFAULTS_KEYS_WIDTH, "100");
		windefaults.put(WINDEFAULTS_KEYS_HEIGHT, "100");
		windefaults.put(WINDEFAULTS_KEYS_MINIMIZED, "false");
		windefaults.put(WINDEFAULTS_KEYS_MAXIMIZED, "true");
		
		this.device = device;
	}
	
	public TB2FrameDefinition(TB2FrameDefinition def)
	{
		windefaults = new HashMap<String, String>();
		panels = new Vector<HashMap<String, String>>();
		
		windefaults.putAll(def.windefaults);
		
		copyVecHashmap(panels, def.panels);
		
		this.device = def.device;
	}
	
	/**
	 * One-level copy: each panel map is a new map, while the String keys and values, being
	 * immutable, are shared.
	 */
	private static void copyVecHashmap(Vector<HashMap<String, String>> dst, Vector<HashMap<String, String>> src)
	{
		Iterator<HashMap<String, String>> iter = src.iterator();
		
		while(iter.hasNext())
		{
			HashMap<String, String> srcmap = iter.next();
			HashMap<String, String> dstmap = new HashMap<String, String>();
			dstmap.putAll(srcmap);
			dst.add(dstmap);
		}
		
	}
	
	/**
	 * panels is cleared but windefaults is kept, so a "def" child only overwrites the keys it
	 * names and the defaults remain for the rest. Several "def" children merge in document order,
	 * with later values winning. Child names are compared ignoring case, and other children are
	 * skipped.
	 */
	public void load_withJDOM(Element e)
	{
		panels.clear();
		
		List children = e.getChildren();
		
		Iterator it = children.iterator();
		
		while (it.hasNext())
		{
			Object o = it.next();
			
			if (o instanceof Element)
			{
				Element child = (Element)o;
				
				if ("def".equalsIgnoreCase(child.getName()))
				{
					loadWindefaults_withJDOM(child);
				}
				else if ("panel".equalsIgnoreCase(child.getName()))
				{
					panels.add(loadPanel_withJDOM(child));
				}
			}
		}
	}
	
	/**
	 * Appends to e without removing its existing children. Attribute order follows HashMap
	 * iteration, so it may differ from the order that was loaded.
	 */
	public void save_withJDOM(Element e)
	{
		Element def = new Element("def");
		
		Iterator<String> it = windefaults.keySet().iterator();
		
		while (it.hasNext())
		{
			String s = it.next();
			
			def.setAttribute(s, windefaults.get(s));
		}
		
		e.addContent(def);
		
		Iterator<HashMap<String, String>> vit = panels.iterator();
		
		while (vit.hasNext())
		{
			HashMap<String, String> panel = vit.next();
			
			Element p = new Element("panel");
			
			Iterator<String> pit = panel.keySet().iterator();
			
			while (pit.hasNext())
			{
				String s = pit.next();
				
				p.setAttribute(s, panel.get(s));
			}
			
			e.addContent(p);
		}
	}
	
	private void loadWindefaults_withJDOM(Element e)
	{
		List attributes = e.getAttributes();
		
		Iterator it = attributes.iterator();
		
		while (it.hasNext())
		{
			Object o = it.next();
			
			if (o instanceof Attribute)
			{
				Attribute a = (Attribute)o;
				
				windefaults.put(a.getName(), a.getValue());
			}
		}
	}
	
	private HashMap<String, String> loadPanel_withJDOM(Element e)
	{
		List attributes = e.getAttributes();
		
		Iterator it = attributes.iterator();
		
		HashMap<String, String> panel = new HashMap<String, String>();
		
		while (it.hasNext())
		{
			Object o = it.next();
			
			if (o instanceof Attribute)
			{
				Attribute a = (Attribute)o;
				
				panel.put(a.getName(), a.getValue());
			}
		}
		
		return panel;
	}

	public HashMap<String, String> getWindefaults()
	{
		return windefaults;
	}

	public Vector<HashMap<String, String>> getPanels()
	{
		return panels;
	}
	
	/**
	 * A requested key that is absent from windefaults maps to null in the answer, and repeated
	 * keys collapse into one entry.
	 */
	public HashMap<String, String> getAllNeededElements(Vector<String> request)
	{
		Iterator<String> iter = request.iterator();
		
		HashMap<String, String> answer = new HashMap<String, String>();
		
		while (iter.hasNext())
		{
			String req = iter.next();
			answer.put(req, windefaults.get(req));
		}
		
		return answer;
	}
	
	public String getElement(String request)
	{
		return windefaults.get(request);
	}
	
    /**
     * @return true if the given FrameDefinition is valid
     */
    public boolean isValid() {
        return true;
    }
    
    /**
     * Falls back to "sip" only when the device key is missing, for example after a caller removes
     * it; a freshly built definition returns "3wm".
     */
    public String getDevice()
    {
    	String type = getElement(WINDEFAULTS_KEYS_DEVICE);
    	
    	if (type == null) type = "sip";
    	
    	return type;
    }
}
