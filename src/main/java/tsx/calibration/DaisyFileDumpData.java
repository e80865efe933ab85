/*
 * Loads and saves an XML dump of daisy device copies with the StAX event API. The dump nests
 * daisydump (device count), device (type, model, global address), unit (mcu) and flashpage (id
 * plus text data). load walks start-element events and keeps the current device and current unit.
 * Each unit is attached to the latest device, and each flash page to the latest unit. The new set
 * replaces copyData only after the whole file parsed. save writes the same nesting from copyData.
 * It uses one map of prebuilt element and whitespace events, which createXMLEvents fills and the
 * writer helpers share.
 */
package tsx.calibration;

import com.j3d.generics.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import tsx.utility.DaisyCopy;
import tsx.utility.DaisyCopyUtils;
import tsx.utility.DaisyDeviceCopyData;
import tsx.utility.DaisyUnitCopyData;

/**
 *
 * <p>Anmerkungen zur Realisation:</p>
 * <p> Voraussetzung für die Verarbeitung der XML-Dateien ist die Verwendung
 *     von javax.xml.stream.* .
 *</p>
 */
public class DaisyFileDumpData extends XmlData {
    // Begin of tag definition
    private static final String NODE_DAISY_DUMP = "daisydump";
    /**
     * On save this is written as copyData.size(). On load it is read into numOfDevices.
     */
    private static final String ATTRIBUTE_NUMBER_OF_DEVICES = "numberOfDevices";
    private static final String NODE_DEVICE = "device";
    private static final String ATTRIBUTE_TYPE = "type";
    private static final String ATTRIBUTE_MODEL = "model";
    private static final String ATTRIBUTE_GLOBAL_ADDRESS = "globalAddress";
    private static final String NODE_UNIT = "unit";
    private static final String ATTRIBUTE_MCU = "mcu";
    private static final String NODE_FLASH_PAGE = "flashpage";
    private static final String ATTRIBUTE_ID = "id";
    // End of Tag definition
  
    // Text indentation constants
    private static final String DAISY_DEVICE_INDENT = "    ";  // 4 spaces
    /**
     * The indent strings are also keys in the event map from createXMLEvents, so they must stay
     * distinct; here they differ only in length (4, 6, 8, 10 spaces).
     */
    private static final String DAISY_UNIT_INDENT = "      ";  // 6 spaces
    private static final String DAISY_FLASHPAGE_INDENT = "        ";  // 8 spaces
    private static final String DAISY_FLASHPAGE_DATA_INDENT = "          ";  // 10 spaces
    /**
     * START and END are appended to a node name to form an event-map key, e.g. "device" + "start"
     * gives "devicestart".
     */
    private static final String START = "start";    //Suffix start für Event-Schlüssel
    private static final String END = "end";        // Suffix end//
    /**
     * Set by load only after a successful parse, or by setCopyData. save refuses to run while it
     * is null or empty. Its sort order decides the order in which devices are written.
     */
    private SortedSet<DaisyCopy> copyData;    //Speicherung der in der Datei enthaltenen Daten
    
    public DaisyFileDumpData() throws Exception {
    }
    
    /**
     *Parsen der einzelnen Parameter.
     * Hinweis: Das Auslesen ist iterativ gestaltet.
     * Bearbeitung immer vom ersten Auftreten des Nodes bis zum jeweils Abschluss-Tag.
     * @throws Exception
     */
    @Override
    public void load() throws Exception {
        InputStream in = new FileInputStream(this.getFile());
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        // keine externen Entities auflösen
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLEventReader reader = inputFactory.createXMLEventReader(in);
        XMLEvent event;
        String name;
        parseDTDInfo(getFile());
        // Parsing fills a separate set, so copyData keeps its old content if an exception aborts
        // the load. Being a TreeSet, copies that compare equal are kept only once.
        SortedSet<DaisyCopy> tmpCopyData = Collections.synchronizedSortedSet(new TreeSet<DaisyCopy>());
        // The current device and unit. Both stay null until their first element is seen, so units
        // and flash pages must follow a device and a unit respectively.
        DaisyDeviceCopyData tmpDeviceData = null;
        DaisyUnitCopyData tmpUnitData = null;
        int numOfDevices = 0;
        try {
            // Only START_ELEMENT events are handled here. The text inside a flashpage is consumed
            // by parseFlashData, and other text and end tags are skipped.
            while(reader.hasNext()){ // fortlaufende Abarbeitung der Events bis zum Ende (EOF) des Streams
                event = reader.nextEvent();
                switch (event.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT:
                        // QName.toString gives "{uri}local" when a namespace is set, so only
                        // namespace-free names match the checks below, ignoring case.
                        name = event.asStartElement().getName().toString();
                        //Handling bei hinterlegter Firmware
                        if (name.equalsIgnoreCase(NODE_FLASH_PAGE)){
                            // Requires a unit to have started before. Otherwise tmpUnitData is
                            // null and this call throws.
                            tmpUnitData.addRawData(parseFlashData(reader, event.asStartElement()));
                            break;
                        }
                        // Unit Handling
                        if (name.equalsIgnoreCase(NODE_UNIT)){
                            if (tmpUnitData != null){
                                // Runs on the previous unit once a new unit starts, i.e. after all
                                // of its flash pages have been added.
                                tmpUnitData.extractRawData(0); // Initialisierung des Blockspeichers vor der Nächsten Iteration.
                                tmpUnitData = null;
                            }
                            // The unit takes the global address and device type of the enclosing
                            // device, so a unit before any device fails here.
                            tmpUnitData = parseUnitData(tmpDeviceData.getGlobalAddress(), 
                                                        tmpDeviceData.getDeviceType(),
                                                        event.asStartElement());
                            tmpDeviceData.addUnit(tmpUnitData);
                            break;
                        }
                        // Device Handling
                        if (name.equalsIgnoreCase(NODE_DEVICE)){
                            tmpDeviceData = parseDeviceData(event.asStartElement());
                            // The copy type is chosen from the device type. The copy goes into the
                            // set as soon as the device starts, and the units read later are added
                            // to tmpDeviceData.
                            DaisyCopy dc = DaisyCopyUtils.createDaisyCopy(tmpDeviceData.getDeviceType());
                            dc.setDaisyDeviceData(tmpDeviceData);
                            tmpCopyData.add(dc);
                            break;
                        }
                        // Root Handling
                        if (name.equalsIgnoreCase(NODE_DAISY_DUMP)){
                            // A non-numeric count yields 0. A missing attribute throws
                            // WrongDataException.
                            numOfDevices = parseDaisyDump(event.asStartElement());
                            break;
                        }
                } //Switch
            }
            // The last unit is followed by no further unit element, so it gets the same
            // extractRawData(0) call here, after the loop.
            if (tmpUnitData != null)
                tmpUnitData.extractRawData(0); // Initialisierung des Blockspeichers des zuletzt bearbeiteten Units.
            this.copyData = tmpCopyData;
            this.loaded = true;
        } catch(Exception e){
            // Prints the cause and the message joined together; a null cause prints as "null". The
            // original exception is then rethrown to the caller.
            System.err.println(e.getCause() + e.getMessage());
            throw e;
        }
        finally {
            // The reader is closed before the underlying stream it reads from.
            reader.close();
            in.close();
            reader = null;
            inputFactory = null;
            in = null;
        }
    }

    @Override
    public void save() throws Exception {
        // Checked before the FileOutputStream is opened, because opening it truncates the existing
        // file.
        if (!checkData())
            throw new WrongDataException("No data loaded!");
        XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
        FileOutputStream out = new FileOutputStream(this.getFile());
        XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
        XMLEventFactory eventFactory = XMLEventFactory.newInstance();  // Wird jeweils für die folgenden Funktion benötigt.
        // Start tags, end tags and whitespace are built once and reused for every device, unit and
        // page.
        Map<String, XMLEvent> events = createXMLEvents(eventFactory);  // laden der Events in die Map
        writeHeader(writer, eventFactory);
        writer.add(events.get(NODE_DAISY_DUMP + START));
        // An attribute event must directly follow its start element, so attributes are added
        // before the newline.
        writer.add(eventFactory.createAttribute(ATTRIBUTE_NUMBER_OF_DEVICES, String.valueOf(copyData.size())));
        writer.add(events.get("\r\n"));
        /*Daisy Handling*/
        try{
            // Devices are written in the sort order of copyData.
            for (DaisyCopy dc : copyData) {
                writer.add(events.get(DAISY_DEVICE_INDENT));
                writer.add(events.get(NODE_DEVICE + START));
                writer.add(eventFactory.createAttribute(ATTRIBUTE_TYPE, dc.getDaisyDeviceData().getDeviceTypeTxt()));
                // The model text is derived from the device type together with devDesc.devModel.
                writer.add(eventFactory.createAttribute(ATTRIBUTE_MODEL, DaisyCopyUtils.getDeviceModelText(
                                                              dc.getDaisyDeviceData().getDeviceType(), 
                                                              dc.getDevDesc().devModel)));
                writer.add(eventFactory.createAttribute(ATTRIBUTE_GLOBAL_ADDRESS, 
                                                        dc.getDaisyDeviceData().getGlobalAddressTxt()));
                writer.add(events.get("\r\n"));
                // The finally block writes the closing device tag even when writing the units
                // throws, so the nesting stays balanced before the exception propagates.
                try{
                    addUnitsToWriter(dc.getDaisyDeviceData(), events, eventFactory, writer);
                } finally {
                    writer.add(events.get(DAISY_DEVICE_INDENT));
                    writer.add(events.get(NODE_DEVICE + END));
                    writer.add(events.get("\r\n"));
                }
            }
        } finally {
            // Closes the root and writes the footer even after a failure inside the loop. The
            // writer is flushed before the stream closes, so buffered events reach the file.
            writer.add(events.get(NODE_DAISY_DUMP + END));
            writer.add(events.get("\r\n"));
            writeFooter(writer, eventFactory);
            writer.flush();
            out.close();
            writer.close();
            writer = null;
        }
    }
    //==========================================================================
    //========================= XML-Parsing Methods=============================
    //==========================================================================
    /**
     * Zu parsendes XML-Element: Root der XML "daisydump".
     * @param element
     * @return Anzahl der Geräte, 0 bei ungültigem Wert
     * @throws XMLStreamException
     * @throws IllegalArgumentException
     * @throws WrongDataException
     */
    private int parseDaisyDump(StartElement element) throws 
                                                          XMLStreamException,
                                                          IllegalArgumentException,
                                                          WrongDataException{
        // Stays 0 when the attribute value is not an integer.
        int numOfDevices = 0;
        String errMsg;
        // Attribute zur Prüfung vorbereiten
        String[] att = {ATTRIBUTE_NUMBER_OF_DEVICES};
        Map<String, String> attributes = parseAttributes(element.getAttributes());
        if (!attributes.containsKey(att[0])){
            // The message lists every required attribute, not only the missing ones, e.g.
            // "daisydump - Missing attributes:\nnumberOfDevices".
            errMsg = element.getName().toString() + " - Missing attributes:\n";
            for (String a : att){
                errMsg = errMsg + a + " ";
            }
            throw new WrongDataException(errMsg.trim());
        }
        try{
            // A value such as "abc" throws NumberFormatException, which is caught below, so 0 is
            // returned.
            numOfDevices = Integer.valueOf(attributes.get(att[0]));
        } catch (NumberFormatException nf) {
            // Checkup durch Catchvorgang übersprungen.
        }
        return numOfDevices;
    }
    
    /**
     * Builds the device copy data from the address, type and optional model text.
     */
    private DaisyDeviceCopyData parseDeviceData(StartElement element) throws 
                                                          XMLStreamException,
                                                          IllegalArgumentException,
                                                          WrongDataException {
        DaisyDeviceCopyData dd = null;
        String errMsg;
        String[] att = {ATTRIBUTE_GLOBAL_ADDRESS, ATTRIBUTE_TYPE};
        Map<String, String> attributes = parseAttributes(element.getAttributes());
        // Both globalAddress and type are required. If either is absent, the message names both.
        if (!attributes.containsKey(att[0]) || !attributes.containsKey(att[1])){
            errMsg = element.getName().toString() + " - Missing attributes:\n";
            for (String a : att){
                errMsg = errMsg + a + " ";
            }
            throw new WrongDataException(errMsg.trim());
        }
        // model is optional: when absent, the HashMap lookup yields null and null is passed on.
        dd = DaisyCopyUtils.createDaisyDeviceCopyData(attributes.get(att[0]), attributes.get(att[1]), 
                                                   attributes.get(ATTRIBUTE_MODEL), null);
        return dd;
    }
    
    /**
     * Builds the unit from its mcu attribute plus the address and kind of the enclosing device.
     */
    private DaisyUnitCopyData parseUnitData(int globalAddress, int deviceKind, StartElement element) throws 
                                                          XMLStreamException,
                                                          IllegalArgumentException,
                                                          WrongDataException {
        DaisyUnitCopyData du = null;
        String errMsg;
        String[] att = {ATTRIBUTE_MCU};
        Map<String, String> attributes = parseAttributes(element.getAttributes());
        if (!attributes.containsKey(att[0])){
            errMsg = element.getName().toString() + " - Missing attributes: ";
            for (String a : att){
                errMsg = errMsg + a + " ";
            }
            throw new WrongDataException(errMsg.trim());
        }
        du = DaisyCopyUtils.createDaisyUnitCopyData(globalAddress, deviceKind, attributes.get(att[0]));
        return du;
    }
    
    /**
     * Collects all text up to the closing flashpage tag and returns a single-entry map from page
     * id to bytes. The reader is left just after that closing tag, so load continues with the next
     * element.
     */
    private Map<Integer, byte[]> parseFlashData(XMLEventReader reader, StartElement element) throws 
                                                          XMLStreamException,
                                                          IllegalArgumentException,
                                                          WrongDataException {
        Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<Integer, byte[]>();
        StringBuilder result = new StringBuilder();
        XMLEvent event;
        String name;
        String errMsg;
        String[] att = {ATTRIBUTE_ID};
        Map<String, String> attributes = parseAttributes(element.getAttributes());
        if (!attributes.containsKey(att[0])){
            errMsg = element.getName().toString() + " - Missing attributes: ";
            for (String a : att){
                errMsg = errMsg + a + " ";
            }
            throw new WrongDataException(errMsg.trim());
        }
        // A non-numeric id throws NumberFormatException, an IllegalArgumentException, which load
        // propagates.
        Integer pageID = Integer.parseInt(attributes.get(att[0]));
        while (reader.hasNext()) {
            event = reader.nextEvent();
            name = null;
            switch (event.getEventType()) {
                case XMLStreamConstants.CHARACTERS:
                    // A parser may split text into several CHARACTERS events, so they are appended
                    // until the page ends.
                    result.append(event.asCharacters().getData());
                    break;
                 case XMLStreamConstants.END_ELEMENT:
                    name = event.asEndElement().getName().toString();
                    // Only the flashpage end tag finishes the page; other end tags inside it are
                    // ignored.
                    if (name.equalsIgnoreCase(NODE_FLASH_PAGE)){
                        tmp.put(pageID, Utils.makeByteArray(result.toString()));
                        return tmp;
                    }
                    break;
            }
        }  
        // Reached only when the stream ends before the flashpage closing tag.
        throw new XMLStreamException("Unknown error in node " + element.asStartElement().getName().toString());
    }
    
    /*******************************************************************
     * Private methods for XML-Output Handling
     *******************************************************************/

    /**
     *
     * @param device
     * @param events
     * @param eventFactory
     * @param writer
     * @throws XMLStreamException
     */
    private void addUnitsToWriter(DaisyDeviceCopyData device, Map<String, XMLEvent> events,
                                  XMLEventFactory eventFactory,
                                  XMLEventWriter writer)  throws XMLStreamException {
        // Units are written in the iteration order of the device's unit map. The mcu text is
        // derived using the device type.
        for (DaisyUnitCopyData du : device.getUnits().values()) {
            writer.add(events.get(DAISY_UNIT_INDENT));
            writer.add(events.get(NODE_UNIT + START));
            writer.add(eventFactory.createAttribute(ATTRIBUTE_MCU,
                    du.getUnitIDTxt(device.getDeviceType())));
            writer.add(events.get("\r\n"));
            try {
                addFlashPagesToWriter(du, events, eventFactory, writer);
            } finally {
                writer.add(events.get(DAISY_UNIT_INDENT));
                writer.add(events.get(NODE_UNIT + END));
                writer.add(events.get("\r\n"));
            }
        }
    }
    /**
     *
     * @param unit
     * @param events
     * @param eventFactory
     * @param writer
     * @throws XMLStreamException
     */
    private void addFlashPagesToWriter(DaisyUnitCopyData unit, Map<String, XMLEvent> events,
                                       XMLEventFactory eventFactory,
                                       XMLEventWriter writer)  throws XMLStreamException {

        // Pages are written in the key order of the unit's raw-data map, each with its id as
        // attribute.
        for (Integer page : unit.getRawData().keySet()) {
            writer.add(events.get(DAISY_FLASHPAGE_INDENT));
            writer.add(events.get(NODE_FLASH_PAGE + START));
            writer.add(eventFactory.createAttribute(ATTRIBUTE_ID, page.toString()));
            writer.add(events.get("\r\n"));
            try {
                // The page bytes are formatted with the data indent and CRLF and written as one
                // character event. parseFlashData reads this back by joining all the text up to
                // the closing tag.
                writer.add(eventFactory.createSpace(Utils.makeString(unit.getRawData().get(page),
                        DAISY_FLASHPAGE_DATA_INDENT, "\r\n", 32)));
            } finally {
                writer.add(events.get(DAISY_FLASHPAGE_INDENT));
                writer.add(events.get(NODE_FLASH_PAGE + END));
                writer.add(events.get("\r\n"));
            }
        }
    }
    /*******************************************************************
     * Private Helping Methods for both load and save functions
     *******************************************************************/
    private boolean checkData() {
        // Returns false for null and for an empty set, so save writes no file without at least one
        // device.
        return !(this.copyData == null || this.copyData.isEmpty());
    }
    
    /**
     * Tags are keyed by node name plus START or END, and whitespace by its own string ("\r\n" for
     * line ends). Elements get an empty prefix and namespace, which load's name matching expects.
     */
    private static Map<String, XMLEvent> createXMLEvents(
                                         XMLEventFactory eventFactory){
        Map<String, XMLEvent> tmp = new HashMap<String,XMLEvent>();
        tmp.put(NODE_DAISY_DUMP + START, eventFactory.createStartElement("", "", NODE_DAISY_DUMP));
        tmp.put(NODE_DAISY_DUMP + END, eventFactory.createEndElement("", "", NODE_DAISY_DUMP));
        tmp.put(NODE_DEVICE + START, eventFactory.createStartElement("", "", NODE_DEVICE));
        tmp.put(NODE_DEVICE + END, eventFactory.createEndElement("", "", NODE_DEVICE));
        tmp.put(NODE_UNIT + START, eventFactory.createStartElement("", "", NODE_UNIT));
        tmp.put(NODE_UNIT + END, eventFactory.createEndElement("", "", NODE_UNIT));
        tmp.put(NODE_FLASH_PAGE + START, eventFactory.createStartElement("", "", NODE_FLASH_PAGE));
        tmp.put(NODE_FLASH_PAGE + END, eventFactory.createEndElement("", "", NODE_FLASH_PAGE));
        tmp.put(DAISY_DEVICE_INDENT, eventFactory.createSpace(DAISY_DEVICE_INDENT));
        tmp.put(DAISY_UNIT_INDENT, eventFactory.createSpace(DAISY_UNIT_INDENT));
        tmp.put(DAISY_FLASHPAGE_INDENT, eventFactory.createSpace(DAISY_FLASHPAGE_INDENT));
        tmp.put(DAISY_FLASHPAGE_DATA_INDENT, eventFactory.createSpace(DAISY_FLASHPAGE_DATA_INDENT));
        tmp.put("\r\n", eventFactory.createSpace("\r\n"));
        return tmp;
    }
    
    /**
     * Maps each attribute's QName string to its value; a repeated name keeps the last value. A raw
     * Iterator is taken because StartElement.getAttributes returns one.
     */
    private static Map<String, String> parseAttributes(Iterator<?> attributes){
        Map<String, String> tmp = new HashMap<String,String>();
        while (attributes.hasNext()) {
            final Attribute attribute = (Attribute) attributes.next();
            tmp.put(attribute.getName().toString(), attribute.getValue());
        }
        return tmp;
    }

    /**
     * @param copyData the copyData to set
     */
    public void setCopyData(SortedSet<DaisyCopy> copyData) {
        // save writes whatever set is given here, in its order, and the set must not be empty.
        this.copyData = copyData;
    }

    /**
     * @return the copyData
     */
    public SortedSet<DaisyCopy> getCopyData() {
        // Returns the field itself, so changes made through it affect later saves.
        return copyData;
    }
}
