/*
 * Reads and writes an XML list of firmware file descriptors rooted at a fw-pack element. Loading
 * parses the pack file with JDOM and turns each fw-file element into one descriptor per resolved
 * type, keeping only those whose file exists on disk. Each fw-include element is loaded as a
 * nested pack and its descriptors are appended in place. Saving writes the current descriptors
 * back as fw-file elements, so included entries come out flattened. Every failure overwrites the
 * shared message object and goes to the logger, and the valid flag reports the outcome of the last
 * load or save.
 */
package com.j3d.firmware.pack;

import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.firmware.pack.defs.FirmwareTypeEnum;
import com.j3d.firmware.pack.defs.LegacyFirmwareTypeEnum;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.DefaultMessage;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A FirmwarePack represents a container for all files to put into a firmware.
 *
 */
public class FirmwarePack {

    /**
     * Element and attribute names used both for reading and writing; element names are compared
     * case-insensitively on load, attribute names exactly.
     */
    private static final String ELEMENT_ROOT = "fw-pack";
    private static final String ELEMENT_FILE = "fw-file";
    private static final String ELEMENT_INCLUDE = "fw-include";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_FLAVOUR = "flavour";
    private static final String ATTR_PATH = "path";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_BLOCK_SIZE = "block-size";
    private static final String ATTR_FILL_BYTE = "fill-byte";
    private static final String ATTR_CRC = "crc";

    /**
     * Never null after construction, because setLogger substitutes a NullLogger when none is
     * given.
     */
    private TextLogger logger;

    /**
     * Holds only the most recent info or error, since each setErrorMsg or setInfoMsg overwrites
     * it; after a load with several problems only the last one remains here.
     */
    private DefaultMessage message;

    /**
     * Reset to false at the start of every load and save and set true only when that call
     * succeeds.
     */
    private boolean valid;

    private File packFile;

    /**
     * The descriptors from the last load, or the list handed to the constructor; a successful load
     * replaces it with a new list.
     */
    private List<FirmwareFileDescriptor> firmwareFileDescriptors;

    /**
     * The only two-argument constructor takes a File and a TextLogger, so this starts with no
     * file, a NullLogger and the not-initialized info message.
     */
    public FirmwarePack() {
        this(null, null);
    }

    /**
     * Goes straight to the three-argument constructor, so the message stays an empty
     * DefaultMessage rather than the not-initialized notice.
     */
    public FirmwarePack(final File file) {
        this(file, null, null);
    }

    public FirmwarePack(final List<FirmwareFileDescriptor> firmwareFileDescriptors) {
        this(null, firmwareFileDescriptors, null);
    }

    public FirmwarePack(final File file, final TextLogger logger) {
        this(file, null, logger);
        // Replaces the empty message set by the delegated constructor.
        setMessage(new DefaultMessage(Message.SeverityEnum.Info, FirmwareDefinition.FW_INFO_NOT_INITIALIZED, "FirmwarePack: - Not yet initialized! -> Load firmware pack file first!"));
    }

    public FirmwarePack(final File file, List<FirmwareFileDescriptor> firmwareFileDescriptors, final TextLogger logger) {
        // A null list becomes an empty LinkedList so loadFromXML can clear it without checking for
        // null.
        if(firmwareFileDescriptors == null) {
            firmwareFileDescriptors = new LinkedList<FirmwareFileDescriptor>();
        }
        setFirmwareFiles(firmwareFileDescriptors);
        setLogger(logger);
        setFile(file);
        setMessage(new DefaultMessage());
    }

    /**
     * Returns true only when the pack file exists and parses with no unexpected tag. Entries whose
     * files are missing are dropped with an error, yet the load still succeeds.
     */
    public boolean loadFromXML() {
        boolean result = false;

        setValid(false);

        // Clears the list object currently held, which may be the one passed to a constructor. A
        // failed load leaves it empty because parsing never gets to replace it.
        firmwareFileDescriptors.clear();

        if(getFile() != null && getFile().exists()) {
            try {
                final URL url = getFile().toURI().toURL();

                result = loadWithJDOM(url);

            } catch (MalformedURLException ex) {
                setErrorMsg(FirmwareDefinition.FW_ERR_URL, "FirmwarePack[loadFromXML] - There's something wrong with the URL!!! -> " + ex.getMessage());
            }

            if(!result) {
                // Besides going to the logger through setErrorMsg, the latest error is printed to
                // standard error.
                System.err.println(getMessage().getDetailedMessage());
            } else {
                setInfoMsg(FirmwareDefinition.FW_INFO_INITIALIZED, "FirmwarePack successfully initialized!");
            }

            // Only reached when the file exists; the not-found branch returns early with valid
            // still false from the reset above.
            setValid(result);
        } else {
            String msg = "FirmwarePack[loadFromXML] - Could not find XML file!";
            if(getFile() != null) {
                // The absolute path is appended only when a file is set, so a pack with no file
                // reports just the bare message.
                msg += (": " + packFile.getAbsolutePath());
            }
            setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_FOUND, msg);

            return false;
        }

        return result;
    }

    public boolean loadFromXML(final File file) {
        setFile(file);
        return loadFromXML();
    }

    /**
     * Writes the current descriptors to the pack file and reuses the valid flag to report whether
     * this save succeeded.
     */
    public boolean saveToXML() {
        boolean result = false;

        setValid(false);

        if (firmwareFileDescriptors == null) {
            return false;
        }

        if (getFile() == null) {
            String msg = "FirmwarePack[saveToXML] - No file specified!";
            setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_SPECIFIED, msg);

            return false;
        }

        try {
            // The file goes to a URL here and back to a File inside saveWithJDOM, so a conversion
            // failure is reported through the message object instead of being thrown.
            final URL url = getFile().toURI().toURL();

            result = saveWithJDOM(url, firmwareFileDescriptors);

        } catch (MalformedURLException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_URL, "FirmwarePack[saveToXML] - There's something wrong with the URL!!! -> " + ex.getMessage());
        }

        if (!result) {
            System.err.println(getMessage().getDetailedMessage());
        }

        setValid(result);

        return result;
    }

    public boolean saveToXML(final File file) {
        setFile(file);
        return saveToXML();
    }

    private boolean loadWithJDOM(final URL url) {
        boolean result = false;

        try {
            SAXBuilder builder = new SAXBuilder();
            // These three features turn off external general entities, external parameter entities
            // and loading of an external DTD, so parsing reads nothing beyond the pack file
            // itself.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(url);
            Element root = doc.getRootElement();

            if (!ELEMENT_ROOT.equalsIgnoreCase(root.getName())) {    // Just a sanity check - root element must be fw-pack
                setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_ROOT, "FirmwarePack[loadWithJDOM] - Unexpected XML tag: " + root.getName() + "! Expecting " + ELEMENT_ROOT);

                return false;
            }

            // Only direct children of the root are examined; a null result means an unexpected tag
            // was found, and the earlier cleared list is kept.
            final List<FirmwareFileDescriptor> map = extractFiles(root.getChildren());

            if(map == null) {
                return false;
            }

            setFirmwareFiles(map);

            result = true;
        } catch (JDOMException ex) {
            // Parse errors and I/O errors are both recorded under the wrong-root error code.
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_ROOT, "FirmwarePack[extractTabs] - Error while parsing children! -> " + ex.getMessage());
        } catch (IOException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_ROOT, "FirmwarePack[loadWithJDOM] - java.net.ConnectException! -> " + ex.getMessage());
        }

        return result;
    }

    /**
     * Opening the FileOutputStream truncates the target before the tree is built, so the old
     * content is gone once this point is passed.
     */
    private boolean saveWithJDOM(final URL url, final List<FirmwareFileDescriptor> firmwareFiles) {
        boolean result = false;

        try {
            final Format format = Format.getPrettyFormat();

            XMLOutputter outputter = new XMLOutputter(format);

            FileOutputStream output;
            try {
                output = new FileOutputStream(new File(url.toURI()));
            } catch(URISyntaxException ex) {
                setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_WRITEABLE, "FirmwarePack[saveWithJDOM] - Could not apply file!");
                return false;
            }

            final Element root = new Element(ELEMENT_ROOT);
            final Document doc = new Document(root);

            // Takes its result from createFiles, which returns true for any list, so the outcome
            // here depends on the I/O steps.
            result = createFiles(root, firmwareFiles);
            outputter.output(doc, output);

            output.close(); // close output stream, otherwise the file can't be reopened

        } catch (IOException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_WRITEABLE, "FirmwarePack[saveWithJDOM] - Could not write data to file! -> " + ex.getMessage());
            return false;
        }

        return result;
    }

    /**
     * Turns one fw-file element into zero or more descriptors. A legacy type name can expand to
     * several FirmwareTypeEnum values, giving one descriptor per type that shares the attributes,
     * base path and element text. Defaults: crc 0x00000000, fill byte 0xFF, block size the type's
     * own default, flavour derived from the name.
     */
    private void extractFile(final Element tab, final List<FirmwareFileDescriptor> result) {
        final String base = getBasePath();
        String typeString = tab.getAttributeValue(ATTR_TYPE, "");
        String path = tab.getAttributeValue(ATTR_PATH, "");
        String name = tab.getAttributeValue(ATTR_NAME, "");
        String vers = tab.getAttributeValue(ATTR_VERSION, "");
        String sizeString = tab.getAttributeValue(ATTR_BLOCK_SIZE, "");
        String fillString = tab.getAttributeValue(ATTR_FILL_BYTE, "");
        String crcString = tab.getAttributeValue(ATTR_CRC, "0x00000000");
        String flavour = tab.getAttributeValue(ATTR_FLAVOUR, "");

        final FirmwareTypeEnum[] types = getFirmwareType(typeString, name);
        final Byte fill = getFillByte(fillString);
        final Integer crc = getCrc(crcString);

        // Name, version, a known type and a parseable crc and fill byte are required; path, block
        // size and flavour may be absent.
        if(types != null && !name.isEmpty() && !vers.isEmpty() && crc != null && fill != null) {
            for (FirmwareTypeEnum type : types) {
                // Parsed inside the loop because the fallback depends on each type's
                // defaultBlockSize.
                Integer size = getBlockSize(sizeString, type.defaultBlockSize);
                
                if (size == null) {
                    setErrorMsg(FirmwareDefinition.FW_ERR_XML_MISSING_ATTR, "FirmwarePack[extractFiles] - size unknown for " + tab.getName());
                } else {
                    // A derived flavour is kept in the same variable and reused for later types in
                    // the loop; an empty result is derived again for the next type.
                    if(flavour.isEmpty()) {
                        flavour = getFirmwareFlavour(type, name);
                    }
                    
                    final FirmwareFileDescriptor ffd = new FirmwareFileDescriptor(type, base, path, name, vers, size, fill, crc, tab.getText(), flavour);

                    final File file = new File(ffd.getFullPath());

                    // A missing file only records an error and skips this entry, so the pack can
                    // still load successfully with fewer descriptors.
                    if (file.exists()) {
                        result.add(ffd);
                    } else {
                        setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_FOUND, "FirmwarePack[extractTabs] - File not found: " + ffd.getFullPath());
                    }
                }
            }
        } else {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_MISSING_ATTR, "FirmwarePack[extractFiles] - Missing attributes in: " + tab.getName());
        }
    }

    /**
     * Loads another pack file located from this pack's directory and appends all of its
     * descriptors. The nested pack shares this logger but has its own message, so its errors reach
     * the log but not this pack's message. A failed nested load adds nothing, since loadFromXML
     * clears its list first.
     */
    private void extractInclude(final Element tab, final List<FirmwareFileDescriptor> result) {
        final String base = getBasePath();
        final String path = tab.getAttributeValue(ATTR_PATH, "");
        final String name = tab.getAttributeValue(ATTR_NAME, "");
        final String fullPath = FirmwareUtils.getFirmwarePath(base, path, name);

        // With no path and a name containing a separator, getFirmwarePath returns an empty string,
        // so the include is rejected here.
        if (fullPath != null && !fullPath.isEmpty() && !name.isEmpty()) {
            // The directory from getFirmwarePath ends in a separator. For example, with base
            // "/packs/", an empty path and the name "inc.xml" it yields "/packs/", and the file
            // loaded is "/packs/inc.xml".
            FirmwarePack include = new FirmwarePack(new File(fullPath + name), logger);
            
            include.loadFromXML();
            
            result.addAll(include.firmwareFileDescriptors);
        } else {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_MISSING_ATTR, "FirmwarePack[extractFiles] - Missing attributes in: " + tab.getName());
        }
    }

    /**
     * Elements are handled in document order, so included descriptors sit where their fw-include
     * appeared. Any other tag aborts the whole list with null, even after earlier elements were
     * added.
     */
    private List<FirmwareFileDescriptor> extractFiles(final List children) throws JDOMException, IOException {
        final List<FirmwareFileDescriptor> result = new LinkedList<FirmwareFileDescriptor>();
        for (final Object child : children) {
            // The raw list from JDOM's getChildren holds Element objects, which is why the cast is
            // made without a check.
            final Element tab = (Element) child;
            
            if (ELEMENT_FILE.equalsIgnoreCase(tab.getName())) { // Just a sanity check - Should have name of the correct Element type
                extractFile(tab, result);
            } else if(ELEMENT_INCLUDE.equalsIgnoreCase(tab.getName())) { // Just a sanity check - Should have name of the correct Element type
                extractInclude(tab, result);
            } else {
                setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_ROOT, "FirmwarePack[extractTabs] - Unexpected XML tag: " + tab.getName() + "! Expecting " + ELEMENT_FILE);
                return null;
            }
        }

        return result;
    }

    /**
     * Writes one fw-file element per descriptor, with the type written by its current enum name.
     * Legacy types therefore come out expanded into several elements.
     */
    private boolean createFiles(final Element rootElement, final List<FirmwareFileDescriptor> firmwareFiles) {

        for (final FirmwareFileDescriptor firmwareFile : firmwareFiles) {
            final Element element = new Element(ELEMENT_FILE);

            // Block size and crc become lowercase hex with a 0x prefix, e.g. 4096 gives "0x1000".
            // A crc of -1 gives "0xffffffff", which getCrc reads back as -1.
            final String sBlockSize = "0x" + Integer.toHexString(firmwareFile.getBlockSize());
            // %X on a Byte prints it unsigned, so a fill byte of (byte)0xFF is written as "0xFF"
            // rather than a negative value.
            final String sFillByte = String.format("0x%X", firmwareFile.getFillByte());
            final String sCrc = "0x" + Integer.toHexString(firmwareFile.getCrc());

            final Attribute type = new Attribute(ATTR_TYPE, firmwareFile.getType().toString());
            final Attribute path = new Attribute(ATTR_PATH, firmwareFile.getPath());
            final Attribute name = new Attribute(ATTR_NAME, firmwareFile.getName());
            final Attribute version = new Attribute(ATTR_VERSION, firmwareFile.getVersion());
            final Attribute blockSize = new Attribute(ATTR_BLOCK_SIZE, sBlockSize);
            final Attribute fillByte = new Attribute(ATTR_FILL_BYTE, sFillByte);
            final Attribute crc = new Attribute(ATTR_CRC, sCrc);
            // The flavour attribute is filled with the descriptor's flavour and omitted when empty.
            final Attribute flavour = new Attribute(ATTR_FLAVOUR, firmwareFile.getFlavour());

            final Collection<Attribute> attributes = new ArrayList<Attribute>();

            attributes.add(type);
            if(!flavour.getValue().isEmpty()) attributes.add(flavour); 
            attributes.add(path);
            attributes.add(name);
            attributes.add(version);
            attributes.add(blockSize);
            attributes.add(fillByte);
            attributes.add(crc);

            element.setAttributes(attributes);
            element.setText(firmwareFile.getDesc());
            
            rootElement.addContent(element);
        }
        
        return true;
    }

    /**
     * Overwrites the shared message and appends its detailed text to the logger.
     */
    private void setErrorMsg(final int errorNumber, final String errorMsg) {
        getMessage().setMessage(Message.SeverityEnum.Error, errorNumber, errorMsg);
        getLogger().addText(getMessage().getDetailedMessage());
    }

    /**
     * Unlike setErrorMsg, this does not write to the logger.
     */
    private void setInfoMsg(final int errorNumber, final String msg) {
        getMessage().setMessage(Message.SeverityEnum.Info, errorNumber, msg);
    }
    
    /**
     * Tries an exact, case-sensitive enum name first and falls back to legacy names. An empty
     * string fails both and yields null, which extractFile treats as a missing attribute.
     */
    private FirmwareTypeEnum[] getFirmwareType(final String type, final String fileName) {
        if(type == null) {
            return null;
        }
        
        FirmwareTypeEnum[] result = null;
        
        try {
            result = new FirmwareTypeEnum[] { FirmwareTypeEnum.valueOf(type) };
        } catch(IllegalArgumentException ex) {
            result = getLegacyFirmwareType(type, fileName);
        }
        
        return result;
    }
    
    /**
     * Substrings are checked in a fixed order, so a name holding both "BCC" and "INP" gives "BCC".
     * Only the two INP types get a flavour; every other type gets an empty one.
     */
    private String getFirmwareFlavour(FirmwareTypeEnum type, String fileName) {
        switch(type) {
            case SPC7000_INP:
            case SPC7100_INP: {
                if(fileName.contains("BCC")) {
                    return "BCC";
                } else if(fileName.contains("DPC")) {
                    return "DPC";
                } else if(fileName.contains("FFC")) {
                    return "FFC";
                } else if(fileName.contains("LMA")) {
                    return "LMA";
                } else if(fileName.contains("INP")) {
                    return "INP";
                }
                return "";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Returns every type the legacy name translates to for this file name, or null with an error
     * when the name is not a legacy type either.
     */
    private FirmwareTypeEnum[] getLegacyFirmwareType(final String type, final String fileName) {
        if(type == null) {
            return null;
        }
        
        LegacyFirmwareTypeEnum legacy = LegacyFirmwareTypeEnum.Unknown;
        FirmwareTypeEnum[] result = null;
        
        try {
            legacy = LegacyFirmwareTypeEnum.valueOf(type);
            result = legacy.translateType(fileName);
        } catch(IllegalArgumentException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_TYPE, "FirmwarePack[extractTabs] - Unexpected Type: " + type + "! -> " + ex.getMessage());
        }
        
        return result;
    }

    /**
     * Long.decode accepts 0x, # or a leading 0 for octal, as well as decimal; intValue keeps the
     * low 32 bits. For example "0x1000" gives 4096, and an empty value falls back to the type
     * default.
     */
    private Integer getBlockSize(final String blockSize, final int defaultBlockSize) {
        if(blockSize == null || blockSize.isEmpty()) return defaultBlockSize;
        
        Integer result = null;
        
        try {
            result = Long.decode(blockSize).intValue();
        } catch(NumberFormatException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_CRC, "FirmwarePack[extractTabs] - Block size value should be a hex representation of an (up to) 31(!) Bit number with preceeding '0x': " + blockSize + "! -> " + ex.getMessage());
        }
        
        return result;
    }

    /**
     * intValue's low 8 bits are kept, so "0x1FF" still gives (byte)0xFF, and an empty value also
     * defaults to 0xFF.
     */
    private Byte getFillByte(final String fillByte) {
        Byte result = null;
        
        if(fillByte.isEmpty()) {
            return (byte)0xFF;
        }
        
        try {
            result = Integer.decode(fillByte).byteValue();
        } catch(NumberFormatException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_CRC, "FirmwarePack[extractTabs] - Fill byte value should be a hex representation of an 8 Bit number with preceeding '0x': " + fillByte + "! -> " + ex.getMessage());
        }
        
        return result;
    }

    /**
     * Decoding as a Long lets values up to 0xFFFFFFFF parse; intValue then keeps the 32 bits, so
     * "0xFFFFFFFF" becomes -1.
     */
    private Integer getCrc(final String crc) {
        Integer result = null;
        
        try {
            result = Long.decode(crc).intValue();
        } catch(NumberFormatException ex) {
            setErrorMsg(FirmwareDefinition.FW_ERR_XML_WRONG_CRC, "FirmwarePack[extractTabs] - CRC should be a hex representation of a 32 Bit number with preceeding '0x': " + crc + "! -> " + ex.getMessage());
        }
        
        return result;
    }

    /**
     * Returns the live message object, which later operations overwrite.
     */
    public DefaultMessage getMessage() {
        return message;
    }

    private void setMessage(DefaultMessage message) {
        this.message = message;
    }

    public TextLogger getLogger() {
        return logger;
    }

    private void setLogger(final TextLogger logger) {
        if (logger != null) {
            this.logger = logger;
        } else {
            this.logger = new NullLogger();
        }
    }

    public File getFile() {
        return packFile;
    }

    private void setFile(File file) {
        packFile = file;
    }

    public boolean isValid() {
        return valid;
    }

    private void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Returns the list held internally, not a copy, so changes by the caller affect what saveToXML
     * writes.
     */
    public List<FirmwareFileDescriptor> getFirmwareFiles() {
        return firmwareFileDescriptors;
    }

    private void setFirmwareFiles(List<FirmwareFileDescriptor> firmwareFiles) {
        this.firmwareFileDescriptors = firmwareFiles;
    }

    /**
     * Removes the file name from the absolute path to get its directory with a trailing separator,
     * e.g. "/packs/main.xml" gives "/packs/". A pack file must be set first.
     */
    public String getBasePath() {
        return getFile().getAbsolutePath().replace(getFile().getName(), "");
    }
}
