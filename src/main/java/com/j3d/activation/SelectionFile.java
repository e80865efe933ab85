/*
 * Collects device selections and an optional request, then writes them to a file as a
 * pretty-printed XML document. Callers set the target file through the constructor or
 * saveToXML(File), add devices with addDevice and may call setRequest before saving. saveToXML
 * checks the file, turns it into a URL and hands it to saveWithJDOM, which builds the tree with
 * createSelection and createRequest. The valid flag mirrors the outcome of the last save, and
 * every failure is reported only as text through the current logger.
 */
package com.j3d.activation;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Simple Wrapper for a List of {@link Selection}
 * 
 * Can write the selection and an optional {@link Request} to an XML file.
 *
 */
public class SelectionFile
{
    private static final String   XMLNS_XSI_PREFIX         = "xmlns:xsi";
    private static final String   XMLNS_XSI_URI            = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String   XMLNS_XSD_PREFIX         = "xmlns:xsd";
    private static final String   XMLNS_XSD_URI            = "http://www.w3.org/2001/XMLSchema";
    
    private static final String ELEMENT_ROOT        = "ActivationSelection";
    private static final String ELEMENT_DEVICES     = "Devices";
    private static final String ELEMENT_DEVICE      = "Device";
    private static final String ELEMENT_PARTNUMBER  = "PartNumber";
    private static final String ELEMENT_SERIALNUMBER= "SerialNumber";
    private static final String ELEMENT_MACADDRESS  = "MACaddress";
    private static final String ELEMENT_DEVICEID    = "DeviceId";
    private static final String ELEMENT_STARTDATE   = "StartDate";
    private static final String ELEMENT_DAYS        = "Days";
    private static final String ELEMENT_PACKAGE     = "Package";
    
    
    // Error codes
    public static final int    ERR_FILE_NOT_FOUND          = -1;
    public static final int    ERR_URL                     = -2;
    public static final int    ERR_FILE_LOADING            = -3;
    public static final int    ERR_FILE_NOT_SPECIFIED      = -4;
    public static final int    ERR_FILE_SAVING             = -5;
    public static final int    ERR_XML_WRONG_ROOT          = -6;
    public static final int    ERR_FILE_NOT_WRITEABLE      = -7;
    public static final int    ERR_XML_MISSING_ATTR        = -8;
        
    /**
     * False until a save succeeds; reset to false at the start of every save attempt.
     */
    private boolean             valid;
    private File                packFile;
    private TextLogger         logger;
    private final List<Selection> selection;
    /**
     * While null, the written document holds only the Devices element.
     */
    private Request request = null;
    
    public SelectionFile()
    {
        this(null);
    }
    
    public SelectionFile(File file)
    {
        setFile(file);
        selection = new LinkedList<Selection>();
        // Default logger prints to standard output; setLogger can replace it.
        logger = new StdOutLogger();
    }
    
    /**
     * The identifiers are copied into a Selection at call time, and the call order becomes the
     * order of the Device elements.
     */
    public void addDevice(TeeBeeTwoDeviceDescriptor dev)
    {
        selection.add(new Selection(dev));
    }
    
    public boolean loadFromXML()
    {
        return false;
    }
    
    public boolean loadFromXML(File file)
    {
        setFile(file);
        return loadFromXML();
    }
    
    public boolean saveToXML()
    {
        boolean result = false;

        // Cleared first so a failed save never leaves an earlier success visible through isValid.
        setValid(false);

        // Without a file nothing is written and only the not-specified message is logged.
        if (getFile() == null)
        {
            String msg = "ActivationFile[saveToXML] - No file specified!";
            setErrorMsg(ERR_FILE_NOT_SPECIFIED, msg);
            return false;
        }

        try
        {
            URL url = getFile().toURI().toURL();
			result = saveWithJDOM(url);
        }
        catch (MalformedURLException ex)
        {
            // A malformed URL leaves result false, so the generic not-saved message below is
            // logged as well.
            setErrorMsg(ERR_URL, "ActivationFile[saveToXML] - There's something wrong with the URL!!! -> " + ex.getMessage());
        }

        // Also covers failures already reported inside saveWithJDOM, which log their own message
        // first.
        if (!result)
            setErrorMsg(ERR_FILE_SAVING, "ActivationFile not saved");

        setValid(result);
        return result;
    }
    
    public boolean saveToXML(File file)
    {
        setFile(file);
        return saveToXML();
    }
    
    private boolean loadWithJDOM(URL url)
    {
        return false;
    }

    private boolean saveWithJDOM(URL url)
    {
        boolean result = false;

        try
        {   
            Format format = Format.getPrettyFormat();
            XMLOutputter outputter = new XMLOutputter(format);
                    
            FileOutputStream output;
            try
            {
                // Opening the stream creates or truncates the file before any XML is built.
                output = new FileOutputStream(new File(url.toURI()));
            }
            catch (URISyntaxException ex)
            {
                // A URL that cannot be turned into a URI ends the save before the file is opened.
                setErrorMsg(ERR_FILE_NOT_WRITEABLE, "ActivationFile[saveWithJDOM] - Could not apply file!");
                return false;
            }
            
            Element root = new Element(ELEMENT_ROOT);
            Document doc = new Document(root);
            
            // Add the selection
            result = createSelection(root);
            // Uses &= rather than && so the request elements are added even when the selection
            // step returns false; both helpers shown return true, so result is true whenever the
            // write completes.
            result &= createRequest(root);
                    
            // Writes ActivationSelection with Devices first, followed by StartDate, Days and
            // Package as siblings of Devices.
            outputter.output(doc, output);            
            output.close();
        }
        catch (IOException ex)
        {
            // Covers FileNotFoundException from opening the stream as well as errors while writing
            // or closing.
            setErrorMsg(ERR_FILE_NOT_WRITEABLE, "ActivationFile[saveWithJDOM] - Could not write data to file! -> " + ex.getMessage());
            return false;
        }
        
        return result;
    }
    
    /**
     * Returns the text of the first child of the given element with the
     * given name. If there is no such child or its text is empty the
     * default value is used.
     * 
     * @param e element to get the child from
     * @param childname name of the child to get the value of.
     * @param defval default value to return if the child has no text
     * @return first childs text, if no text default value is used
     */
    private String getChildText(Element e, String childname, String defval)
    {
        String txt = e.getChildText(childname);
        // A missing child gives null and falls back to the default; whitespace-only text is not
        // empty and is returned unchanged.
        if (txt == null || txt.isEmpty())
            txt = defval;
        return txt;
    }
    
    private boolean createSelection(Element rootElement)
    {
        Element devices = new Element(ELEMENT_DEVICES);
        rootElement.addContent(devices);
        // An empty selection still yields an empty Devices element.
        for (Selection sel : selection)
        {
            Element device = new Element(ELEMENT_DEVICE);
            devices.addContent(device);
            // Each child is written only when it has a value, in the order PartNumber, MACaddress,
            // SerialNumber, DeviceId; a zero or negative part number is skipped.
            if (sel.partNumber > 0)
            {
                Element partNumber = new Element(ELEMENT_PARTNUMBER);
                partNumber.addContent(Integer.toString(sel.partNumber));
                device.addContent(partNumber);
            }                    
            if (!sel.macAddress.isEmpty())
            {
                Element macAddress = new Element(ELEMENT_MACADDRESS);
                macAddress.addContent(sel.macAddress);
                device.addContent(macAddress);
            }
            if (!sel.serialNumber.isEmpty())
            {
                Element serialNumber = new Element(ELEMENT_SERIALNUMBER);
                serialNumber.addContent(sel.serialNumber);
                device.addContent(serialNumber);
            }
            if (!sel.deviceId.isEmpty())
            {
                Element deviceId = new Element(ELEMENT_DEVICEID);
                deviceId.addContent(sel.deviceId);
                device.addContent(deviceId);
            }
        }
        return true;
    }
    
    /**
     * Formats the start date as year, month and day joined by hyphens, in the JVM default time
     * zone, and is shared by all instances.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    private boolean createRequest(Element rootElement)
    {
        // Without a request the three request elements are left out entirely rather than written
        // empty.
        if (request != null)
        {
            Element startDate = new Element(ELEMENT_STARTDATE);
            startDate.addContent(dateFormat.format(request.startDate));
            rootElement.addContent(startDate);

            Element days = new Element(ELEMENT_DAYS);
            days.addContent(Integer.toString(request.days));
            rootElement.addContent(days);

            Element pkg = new Element(ELEMENT_PACKAGE);
            pkg.addContent(Integer.toString(request.pkg));
            rootElement.addContent(pkg);
        }
        return true;
    }
    
    public TextLogger getLogger()
    {
        return logger;
    }

    public void setLogger(TextLogger logger)
    {
        // A null logger is replaced by a NullLogger so setErrorMsg can always call addText.
        if (logger != null)
            this.logger = logger;
        else
            this.logger = new NullLogger();
    }

    public File getFile()
    {
        return packFile;
    }

    private void setFile(File file)
    {
        this.packFile = file;
    }

    public boolean isValid()
    {
        return valid;
    }

    private void setValid(boolean valid)
    {
        this.valid = valid;
    }
    
    public Request getRequest()
    {
        return request;
    }

    public void setRequest(Request request)
    {
        this.request = request;
    }

    /**
     * Passes only the message text to the logger.
     */
    private void setErrorMsg(int code, String msg)
    {
        logger.addText(msg);
    }
}
