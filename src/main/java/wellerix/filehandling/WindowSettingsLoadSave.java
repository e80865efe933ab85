package wellerix.filehandling;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import wellerix.basics.TB2FrameDefinition;

/**
 * implements methods for saving and loading prebuilt window settings into a given vector of TB2FrameDefinition
 * 
 */
public class WindowSettingsLoadSave {
	
	 /**
    * checks if the given element has the given name and produce an error to stderr if not
    * @param e the element to check
    * @param name the expected element name
    * @return true if the element has the expected name
    */
   public static boolean assertElement(Element e, String name)
   {
      // The match ignores case, so "Window" is accepted as "window".
      if (!name.equalsIgnoreCase(e.getName()))
      {
         System.err.println("XML parse error: expecting element "+name);
         return false;
      }
      else
         return true;
   }

	/**
	 * method for reading the windowset from file with JDOM
	 * @param fileName where to read it from
	 * @return a vector of all TB2FrameDefinitions, that were in the file
	 */
	public static Vector<TB2FrameDefinition> load_withJDOM(String fileName){
		Vector<TB2FrameDefinition> tb2defs = new Vector<TB2FrameDefinition>();
		//1st: create jdom representation of the file
		Document doc;
		try {
			SAXBuilder builder = new SAXBuilder();
			//do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = builder.build(new File(fileName));
			Element root = doc.getRootElement();
			
			//get children of root-node, this should be windows
			List wins = root.getChildren();
			Iterator i = wins.iterator();
			while (i.hasNext()){
				Object o = i.next();
				if (o instanceof Element){
					Element e = (Element) o;
					// Children with other names are reported and skipped instead of aborting the
					// whole load.
					if (!assertElement(e,"window")){
						continue;
					}
					//create new temporary TB2FrameDefinition to hold the read info
					TB2FrameDefinition tb = new TB2FrameDefinition();
					// A window that fails to load is dropped silently, so the result may hold
					// fewer definitions than the file.
					try {
						//tell the window item to load its information
						tb.load_withJDOM(e);					
						//add the definition to vector
						tb2defs.add(tb);
					}catch (Throwable t){
					}
				}
			}
			
		} catch (JDOMException ex) {
			System.err.println("JDOMException; ");
			ex.printStackTrace();	
		} catch (IOException ex) {
			System.err.println("IOException: ");
			ex.printStackTrace();
		}
	
		// On parse or IO errors this returns the windows read so far, or an empty vector, never
		// null.
		return tb2defs;
	}//end load with JDOM

	/**
	 * method for writing the windowset to disk with JDOM
	 * @param tb2defs all TB2FrameDefinitions that will be written into the file
	 * @param fileName where to save it
	 */
	public static void save_withJDOM(Vector<TB2FrameDefinition> tb2defs, String fileName){
		// 1st: see if file already exists. if not, create it
		try {
			File f = new File(fileName);
		if (!f.exists()){
			// Creating the file first is not needed, since FileOutputStream below creates or
			// truncates it anyway.
			f.createNewFile();
			f = null;		
		}

         //construct a document we can store our settings in
         Vector<Element> windows = new Vector<Element>();
			Iterator it = tb2defs.iterator();
			while (it.hasNext()){
				TB2FrameDefinition window = (TB2FrameDefinition) it.next();
				Element win = new Element("window");
				window.save_withJDOM(win);
				windows.add(win);   //add to windows vector
			}
			
			Document newdoc = new Document();
			newdoc.setRootElement(new Element("wellerix"));
			
			//add the windows
			newdoc.getRootElement().setContent(windows);
			
			//write the xml to file
			XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
			// The stream is never closed here, so the data may not be flushed and the file handle
			// stays open until collection.
			out.output(newdoc, new FileOutputStream(new File(fileName)));
		
		} catch (IOException ex) {
			System.out.println("IOException: ");
			ex.printStackTrace();	
		}
			
	}//end save with JDOM

}
