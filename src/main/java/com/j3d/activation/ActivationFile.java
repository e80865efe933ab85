/*
 * Reads activation keys from an XML file with JDOM into an in-memory list and writes a document
 * back to the same file. loadFromXML and saveToXML check the file, turn it into a URL and hand it
 * to loadWithJDOM or saveWithJDOM; loading walks the root's Activation children through
 * extractActivations and extractActivation. Problems are logged as text through the logger rather
 * than thrown, and the valid flag mirrors the result of the last load or save. The file is set
 * through the constructor or through the File overloads of load and save.
 */
package com.j3d.activation;

import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ActivationFile
{
	private static final String ELEMENT_ROOT         = "Activations";
	private static final String ELEMENT_ACTIVATION   = "Activation";
	private static final String ELEMENT_DEVICEID     = "DeviceId";
	private static final String ELEMENT_DESCRIPTION  = "Description";
	private static final String ELEMENT_PACKAGES     = "Packages";
	private static final String ELEMENT_PACKAGE      = "Package";
	private static final String ELEMENT_STARTDATE    = "StartDate";
	private static final String ELEMENT_DAYS         = "Days";
	private static final String ELEMENT_CODE         = "ActivationCode";
        private static final String ATTR_ID = "id";
        
	/**
	 * Codes passed along with each message to setErrorMsg.
	 */
	public static final int ERR_FILE_NOT_FOUND     = -1;
	public static final int ERR_URL                = -2;
	public static final int ERR_FILE_LOADING       = -3;
	public static final int ERR_FILE_NOT_SPECIFIED = -4;
	public static final int ERR_FILE_SAVING        = -5;
	public static final int ERR_XML_WRONG_ROOT     = -6;
	public static final int ERR_FILE_NOT_WRITEABLE = -7;
	public static final int ERR_XML_MISSING_ATTR   = -8;
    private boolean valid;
    private File packFile;
    private final List<Activation> activations;
    /**
     * Never null: the constructor installs a standard output logger and setLogger replaces null
     * with a NullLogger, so setErrorMsg can always log.
     */
    private TextLogger logger;
        
    public ActivationFile ()
    {
        this(null);
    }
    
    public ActivationFile ( final File file )
    {
	// The constructor does not check that the file exists; loadFromXML does that.
	this.setFile(file);
        this.activations = new LinkedList<Activation>();
	this.logger = new StdOutLogger();
    }
    
    
    public boolean loadFromXML()
    {
	boolean result = false;
	this.setValid(false);
        // The list is emptied before any checks, so a failed load leaves no activations from an
        // earlier load.
        this.activations.clear();
        
	// A null file and a missing file both end in the not-found branch; the path is only appended
	// when a file is set.
	if(this.getFile() != null && this.getFile().exists())
	{
	    try
	    {            
		URL url = this.getFile().toURI().toURL();
		result = this.loadWithJDOM(url);
	    }
	    catch (MalformedURLException ex)
	    {
		this.setErrorMsg(ERR_URL, "ActivationFile[loadFromXML] - There's something wrong with the URL!!! -> " + ex.getMessage());
	    }

	    // result stays false when the URL conversion failed, so that case logs the generic loading
	    // failure after its own message.
	    if(!result)
	    {
		this.setErrorMsg(ERR_FILE_LOADING, "ActivationFile not loaded");
	    }
	    else
	    {
		this.setErrorMsg(0, "ActivationFile successfully initialized!");
	    }

	    this.setValid(result);

	    return result;
	}
	else
	{
	    String msg = "ActivationFile[loadFromXML] - Could not find XML file!";
	    if(this.getFile() != null)
	    {
		msg += ": " + this.packFile.getAbsolutePath();
	    }
	    this.setErrorMsg(ERR_FILE_NOT_FOUND, msg);
	}

	return false;
    }

    public boolean loadFromXML ( final File file )
    {
	this.setFile(file);
	return this.loadFromXML();
    }

    public boolean saveToXML()
    {
	    boolean result = false;
	    // Unlike loading, the activation list is kept, so saving works on whatever the last load
	    // collected.
	    this.setValid(false);
	    if ( this.getFile() != null)
	    {
            try
            {
                URL url = this.getFile().toURI().toURL();
                result = this.saveWithJDOM(url);
            }
            catch (MalformedURLException ex)
            {
                    this.setErrorMsg(ERR_URL, "ActivationFile[saveToXML] - There's something wrong with the URL!!! -> " + ex.getMessage());
            }
        }
        else
        {
            String msg = "ActivationFile[saveToXML] - No file specified!";
            this.setErrorMsg(ERR_FILE_NOT_SPECIFIED, msg);
            // Returns before the final setValid, so valid stays false after this path.
            return false;
        }

		if(!result)
		{
			this.setErrorMsg(ERR_FILE_SAVING, "ActivationFile not saved");
		}

		this.setValid(result);

		return result;
    }
    
    public boolean saveToXML ( final File file )
    {
	this.setFile(file);
        return this.saveToXML();
    }
    
    private boolean loadWithJDOM ( final URL XMLpath )
    {
        try
        {
            final SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setExpandEntities(false);
            final Document doc = builder.build(XMLpath);
            final Element root = doc.getRootElement();
            // The root name is compared without case, while children are looked up by exact
            // element name, so "activations" is accepted as root but "activation" children are not
            // found.
            if(!ELEMENT_ROOT.equalsIgnoreCase(root.getName()))
            {
                this.setErrorMsg(ERR_XML_WRONG_ROOT, "ActivationFile[loadWithJDOM] - Unexpected XML tag: " + root.getName() + "! Expecting " + ELEMENT_ROOT );
                return false;
            }
            List<Activation> tmp = extractActivations(root.getChildren(ELEMENT_ACTIVATION));
            if(tmp == null)
            {
                return false;
            }
            // Only entries that parsed are added; a bad entry is logged and skipped while the rest
            // still load and the method returns true.
            this.activations.addAll( tmp );
            return true;
        }
        catch (JDOMException ex)
        {
            this.setErrorMsg(ERR_XML_WRONG_ROOT, "ActivationFile[extractTabs] - Error while parsing children! -> " + ex.getMessage());
        }
        catch (IOException ex)
	    {
            this.setErrorMsg(ERR_XML_WRONG_ROOT, "ActivationFile[loadWithJDOM] - java.net.ConnectException! -> " + ex.getMessage());
	    }
        return false;
    }
    
    private boolean saveWithJDOM ( final URL XMLpath )
    {
        boolean result = false;
        try{
            final Format format = Format.getPrettyFormat();
            final XMLOutputter outputter = new XMLOutputter(format);
            FileOutputStream output;
            try
            {
                // The URL came from a File, so converting back through its URI recovers the same
                // path; the stream creates or overwrites the file.
                output = new FileOutputStream(new File(XMLpath.toURI()));
            }
            catch(URISyntaxException ex)
            {
                this.setErrorMsg(ERR_FILE_NOT_WRITEABLE, "ActivationFile[saveWithJDOM] - Could not apply file!");
                return false;
            }
            final Element root = new Element(ELEMENT_ROOT);
            final Document doc = new Document(root);
            // The whole document is built in memory before any bytes are written.
            result = createActivations(root, this.activations);
            
            // The pretty format indents nested elements; the stream is closed right after writing.
            outputter.output(doc, output);            
            output.close();
            return result;
        }
        catch(IOException ex)
        {
            this.setErrorMsg(ERR_FILE_NOT_WRITEABLE, "ActivationFile[saveWithJDOM] - Could not write data to file! -> " + ex.getMessage());
        }
        return false;
    }
    
    private String getChildText ( Element e, String childname, String defval )
    {
        String txt = e.getChildText(childname);
        // A missing child and an empty one both give the default, so callers only need to test for
        // an empty string.
        if(txt == null || txt.isEmpty())
            return defval;
        else
            return txt;
    }
    
    private Activation extractActivation(final Element e)
    {
        final String idString = e.getAttributeValue(ATTR_ID, "");
        final String deviceIdString = getChildText ( e, ELEMENT_DEVICEID, "" ); 
        final String codeString = getChildText ( e, ELEMENT_CODE, "" );
        final String daysString = getChildText ( e, ELEMENT_DAYS, "" );
        final String dateString = getChildText ( e, ELEMENT_STARTDATE, "" );
	final String descrString = getChildText ( e, ELEMENT_DESCRIPTION, "" );
        final Element packages = e.getChild(ELEMENT_PACKAGES);
        // The id attribute, device id and activation code are required here; days and start date
        // default to empty but then fail in setDays or setStartDate, which lands in the catch
        // below, so they are in effect required too.
        if(idString.isEmpty() || deviceIdString.isEmpty() || codeString.isEmpty())
        {
            this.setErrorMsg(ERR_XML_MISSING_ATTR, "ActivationFile[extractFiles] - Missing attributes in: " + e.getName());
            return null;
        }
        
        try
        {
            // The id is parsed as decimal and the device id as dashed hex, e.g. id "12" with
            // device "0A-0B-0C-0D".
            Activation result = new Activation(Long.valueOf(idString));
            result.setActivationCode ( codeString );
            result.setDays ( daysString );
	    result.setDescription ( descrString);
            result.setDeviceId ( deviceIdString );
            result.setStartDate ( dateString );
            
            if(packages != null)
            {
                // Each Package child adds its text in document order; an entry without a Packages
                // element keeps an empty list.
                for(Object pkg : packages.getChildren(ELEMENT_PACKAGE))
                {
                    if(pkg instanceof Element)
                    {
                        result.addPackage( ((Element)pkg).getText() );
                    }
                }
            }
            return result;
        }
        catch(Exception ex)
        {
            this.setErrorMsg(ERR_XML_MISSING_ATTR, "ActivationFile[extractFiles] - Missing attributes in: " + e.getName());
            return null;
        }
    }
    
    private List<Activation> extractActivations(final List elements)
    throws JDOMException, IOException
    {
        List<Activation> result = new LinkedList<Activation>();
        for(final Object o : elements)
        {
            // The cast relies on getChildren returning elements, which a lookup by element name
            // does.
            final Activation activation = this.extractActivation((Element)o);
	    if(activation != null)
	    {
		result.add(activation);
	    }
        }
        return result;
    }
    
    private boolean createActivations(final Element rootElement, final List<Activation> activations)
    {
        for(final Activation activation : activations)
        {
            final Element element = new Element(ELEMENT_ACTIVATION);
            Collection<Attribute> attributes = new ArrayList<Attribute>();
            element.setAttributes(attributes);
            rootElement.addContent(element);
        }
        return true;
    }
    
    /**
     * @return the logger
     */
    public TextLogger getLogger()
    {
        return logger;
    }

    /**
     * @param logger the logger to set
     */
    public void setLogger ( final TextLogger logger )
    {
        if(logger != null){
            this.logger = logger;
        }
        else
	{
            this.logger = new NullLogger();
        }
    }

    /**
     * @return the packFile
     */
    public File getFile()
    {
        return packFile;
    }

    /**
     * @param file the file to set
     */
    private void setFile ( final File file )
    {
        this.packFile = file;
    }

    /**
     * @return the valid
     */
    public boolean isValid()
    {
        return valid;
    }

    /**
     * @param valid the valid to set
     */
    private void setValid ( final boolean valid )
    {
        this.valid = valid;
    }
            
    private void setErrorMsg ( final int code, final String msg )
    {
        // Forwards the message to the current logger.
        this.logger.addText(msg);
    }

    public List<Activation> getActivations()
    {
        return Collections.<Activation>unmodifiableList(activations);
    }  
}
