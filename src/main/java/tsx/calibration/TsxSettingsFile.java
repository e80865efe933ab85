package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Settings file for the tsx connection, program files, operator mode and lens motor inversion. It
 * is read through DOM and written through StAX. load() accepts child elements in any order, while
 * save() always writes them in one fixed order.
 */
public class TsxSettingsFile extends TsxData {
	// *** constants ***

	// dtd file tags
	public static final String XML_DTD_NAME = "TsxSettings";
	public static final String XML_DTD_PUBLIC_ID = "-//3ality//tsx//settings";
	public static final String XML_DTD_SYSTEM_ID = "TsxSettingsFile.dtd";

	// xml node names
	public static final String NODE_TSXSETTINGS = "TsxSettings";
	public static final String NODE_CONNECTION = "Connection";
	public static final String NODE_SERIAL = "Serial";
	public static final String NODE_TCPIP = "TcpIp";
	public static final String NODE_IPADDRESS = "IpAddress";
	public static final String NODE_RIGFILE = "RigFile";
	public static final String NODE_LENSFILE = "LensFile";
	public static final String NODE_CALIBFILE = "CalibFile";
	public static final String NODE_OPMODE = "OpMode";
	public static final String NODE_COMBO_BOX = "ComboBox";
	public static final String NODE_LENSMOTORS = "LensMotors";
	public static final String NODE_LENSMOTINVERT = "LensMotInvert";
	public static final String NODE_TEXT = "#text";

	// xml attribute names
	public static final String ATTRIBUTE_VERSION = "version";
	/**
	 * This has the same text as ATTRIBUTE_MODE, so both refer to the same "mode" attribute.
	 */
	public static final String ATTRIBUTE_CONNMODE = "mode";
	public static final String ATTRIBUTE_COMPORT = "comPort";
	public static final String ATTRIBUTE_BAUDRATE = "baudRate";
	public static final String ATTRIBUTE_PARITY = "parity";
	public static final String ATTRIBUTE_STOPBIT = "stopBit";
	public static final String ATTRIBUTE_TCPPORT = "tcpPort";
	public static final String ATTRIBUTE_MODE = "mode";
	public static final String ATTRIBUTE_RATE = "rate";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_OPERATOR_MODE = "opMode";
	public static final String ATTRIBUTE_RIG_VERSION = "rigVersion";
	public static final String ATTRIBUTE_LENS_NAME = "lensName";

	// xml attribute values
	public static final String[] SELECTION_CONNMODE = { NODE_TCPIP, NODE_SERIAL };
	public static final String[] SELECTION_PARITY = { "none", "even", "odd" };
	public static final String[] SELECTION_STOPBIT = { "1", "2" };
	public static final String[] SELECTION_MODE = { "prep", "shoot", "disabled" };
	public static final String[] SELECTION_LENSMOTINVERT = { "FL", "FR", "IL", "IR", "ZL", "ZR" };

	/**
	 * set the default xml file version to 1.0
	 */
	private static final String DEFAULT_VERSION = "1.0";

	/**
	 * a motor is by default not inverted
	 */
	private static final boolean DEFAULT_INVERSION = false;

	// *** fields ***
	private static final String SETTINGS_VERSION = "1.0";	// current xml version

	// xml Data
	private String version;	// xml version
	// IP & Serial
	private int connMode;	// 0->TCPIP 1->Serial
	private int comPort, baudRate, parity, stopBit;	// serial settings
	private int tcpPort;	// tcpip settings
	/**
	 * load() rebuilds this list and parseTcpIp() appends to it.
	 */
	private Vector<String> IpAddresses;	// list of strings from ip data
	// program settings
	private RigVersionEnum rigVersion;
	private String lens;
	private String RigFile, LensFile, CalibFile;
	private int OpMode, rate;	// shoot-mode
	private boolean InvertFL, InvertFR, InvertIL, InvertIR, InvertZL, InvertZR;

	// *** methods ***

	/**
	 * Constructor, initializes the variables
	 */
	public TsxSettingsFile() {
		// Only the no-argument constructor sets the defaults here. load() sets them again on every
		// call.
		initMembers();
	}

	/**
	 * @param filename
	 * @throws Exception
	 */
	public TsxSettingsFile(final String filename) throws Exception {
		super(filename);
	}

	/**
	 * @param file
	 * @throws Exception
	 */
	public TsxSettingsFile(final File file) throws Exception {
		super(file);
	}

	/**
	 * Initializes the members of the class
	 */
	private void initMembers() {
		// xml data
		/**
		 * set the version to current version
		 */
		version = SETTINGS_VERSION;
		// ip/serial
		connMode = 0;
		// These defaults stay in effect until load() succeeds. Every selection field defaults to
		// index 0.
		comPort = 1;
		baudRate = 0;
		parity = 0;
		stopBit = 0;
		tcpPort = 2243;
		// This gets a fresh vector, so a repeated load() does not add addresses on top of the
		// previous ones.
		IpAddresses = new Vector<String>();
		// program settings
		rigVersion = RigVersionEnum.UNKNOWN;
		lens = "";
		RigFile = "";
		LensFile = "";
		CalibFile = "";
		OpMode = 0;
		rate = 6;
		/**
		 * Sets the default values for the inverted motors
		 */
		InvertFL = DEFAULT_INVERSION;
		InvertFR = DEFAULT_INVERSION;
		InvertIL = DEFAULT_INVERSION;
		InvertIR = DEFAULT_INVERSION;
		InvertZL = DEFAULT_INVERSION;
		InvertZR = DEFAULT_INVERSION;

		// dtd file information of this xml settingsdata
		if (typeName == null) {
			typeName = XML_DTD_NAME;
		}
		if (publicId == null) {
			// uses XML_DTD_PUBLIC_ID from defines as publicId
			publicId = XML_DTD_PUBLIC_ID;
		}
		if (systemId == null) {
			// uses XML_DTD_SYSTEM_ID from defines as systemId
			systemId = XML_DTD_SYSTEM_ID;
		}

		// This stays false if load() throws part way, so a failed parse never reports the file as
		// loaded.
		loaded = false;
	}

	/**
	 * Loads the file and checks the xml structure
	 *
	 * @throws Exception
	 */
	@Override
	public void load() throws Exception {
		// initialize members
		initMembers();

		// make builder-factory, external entities are not resolved
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// These settings keep external entities from being fetched or expanded while the file is
		// parsed.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// parse file
		Document xmlDoc = builder.parse(getFile());
		// The document's first child can be a doctype or comment node that has no children. The
		// loop skips those until it reaches the first node that has content.
		Node tempNode = xmlDoc.getFirstChild();

		// get the tsxsettings-node
		while ((tempNode != null) && !tempNode.hasChildNodes()) {
			tempNode = tempNode.getNextSibling();
		}
		// This rejects a document whose first node with children is not TsxSettings, compared
		// case-insensitively. A TsxSettings root with no children is skipped by the loop above.
		if (!tempNode.getNodeName().equalsIgnoreCase(NODE_TSXSETTINGS)) {
			throw new WrongDataException();
		}

		// parse attributes of TsxSettings
		NamedNodeMap attributes = tempNode.getAttributes();
		// The version attribute is required. If it is absent, getNamedItem returns null and
		// dereferencing it throws.
		version = attributes.getNamedItem(ATTRIBUTE_VERSION).getTextContent();

		// Only version "1.0" is accepted, compared case-insensitively. Any other version throws
		// WrongDataException before any child element is read.
		if (version.equalsIgnoreCase(SETTINGS_VERSION)) {
			// scan all valid children
			tempNode = tempNode.getFirstChild();
			// Whitespace between elements shows up as #text siblings. Those are skipped, and any
			// other unknown element makes the whole load fail.
			while (tempNode != null) {
				// scan all subtags
				if (tempNode.getNodeName().equalsIgnoreCase(NODE_CONNECTION)) {
					parseConnection(tempNode);
				}
				// get rigfile name
				else if (tempNode.getNodeName().equalsIgnoreCase(NODE_RIGFILE)) {
					// An empty element such as <RigFile/> has no text child, so it loads as "".
					if (tempNode.hasChildNodes()) {
						RigFile = tempNode.getFirstChild().getNodeValue();
					} else {
						RigFile = "";
					}
				}
				// get lensfile name
				else if (tempNode.getNodeName().equalsIgnoreCase(NODE_LENSFILE)) {
					if (tempNode.hasChildNodes()) {
						LensFile = tempNode.getFirstChild().getNodeValue();
					} else {
						LensFile = "";
					}
				}
				// gets calibration file name
				else if (tempNode.getNodeName().equalsIgnoreCase(NODE_CALIBFILE)) {
					if (tempNode.hasChildNodes()) {
						CalibFile = tempNode.getFirstChild().getNodeValue();
					} else {
						CalibFile = "";
					}
				}
				// get rig version and lens name
				else if (tempNode.getNodeName().equalsIgnoreCase(NODE_COMBO_BOX)) {
					// Both attributes are required. The rig version goes through the String
					// overload of setRigVersion, which converts it with string2RigVersion.
					NamedNodeMap lensAttributes = tempNode.getAttributes();

					this.setRigVersion(lensAttributes.getNamedItem(ATTRIBUTE_RIG_VERSION).getTextContent());
					this.setLens(lensAttributes.getNamedItem(ATTRIBUTE_LENS_NAME).getTextContent());
				} else if (tempNode.getNodeName().equalsIgnoreCase(NODE_OPMODE)) {
					parseOpMode(tempNode);
				}
				// gets the lens motor data
				else if (tempNode.getNodeName().equalsIgnoreCase(NODE_LENSMOTORS)) {
					parseLensMotors(tempNode);
				}
				// this may be a #text node, which is correct
				// this can be ignored
				else if (!tempNode.getNodeName().equalsIgnoreCase(NODE_TEXT)) {
					throw new WrongDataException();
				}
				// get next sibling
				tempNode = tempNode.getNextSibling();
			}
		} else {
			throw new WrongDataException();
		}
		// This is reached only after every child element has parsed.
		loaded = true;
	}

	/**
	 * Stores the file
	 *
	 * @throws Exception
	 */
	@Override
	public void save() throws Exception {
		// make an outputfactory
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		// we can now create our eventWriter
		FileOutputStream out = new FileOutputStream(getFile());
		XMLEventWriter eventWriter = outputFactory.createXMLEventWriter(out);
		// create an eventfactory for our events
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		// write first the base entrys
		// create all attributes, that we need for the base entrys
		XMLEvent startTsxDataElem = eventFactory.createStartElement("", "",
				NODE_TSXSETTINGS);
		XMLEvent attrVersion = eventFactory.createAttribute(ATTRIBUTE_VERSION,
				version);
		XMLEvent endTsxDataElem = eventFactory.createEndElement("", "",
				NODE_TSXSETTINGS);

		// write new line
		XMLEvent newLine = eventFactory.createSpace("\r\n");

		// write XML data to file
		writeHeader(eventWriter, eventFactory, false);
		// write the first tag
		eventWriter.add(startTsxDataElem);
		eventWriter.add(attrVersion);
		// The version attribute must follow the start element directly so that it attaches to
		// TsxSettings.
		eventWriter.add(newLine);
		// write the content
		writeConnection(eventWriter, eventFactory);
		writeSettings(eventWriter, eventFactory);
		writeOpMode(eventWriter, eventFactory);
		writeDataFiles(eventWriter, eventFactory);
		// writes lensmotor data to the tsx-file
		writeLensMotors(eventWriter, eventFactory);
		// write the last tag
		eventWriter.add(endTsxDataElem);
		// add footer
		writeFooter(eventWriter, eventFactory);
		// finish file
		eventWriter.flush();
		out.close();
		eventWriter.close();
	}

	private void parseConnection(final Node node) throws NodeNotFoundException,
			NoAttributesFoundException, NumberFormatException,
		NullPointerException, WrongDataException {
		// node has the connection attributes
		NamedNodeMap attributes = node.getAttributes();
		// get the connectionmode
		connMode = getSelectionAttribute(attributes, ATTRIBUTE_CONNMODE,
				SELECTION_CONNMODE);

		// get the subnodes
		Node tmpNode = node.getFirstChild();
		// Serial and TcpIp may each appear once or not at all. A missing one keeps its default
		// values.
		while (tmpNode != null) {
			// read all nodes from serial and tcpip
			if (tmpNode.getNodeName().equalsIgnoreCase(NODE_SERIAL)) {
				parseSerial(tmpNode);
			} else if (tmpNode.getNodeName().equalsIgnoreCase(NODE_TCPIP)) {
				parseTcpIp(tmpNode);
			} else if (!tmpNode.getNodeName().equalsIgnoreCase(NODE_TEXT)) {
				// this may be a #text node, which is correct
				// this can be ignored
				throw new WrongDataException();
			}
			tmpNode = tmpNode.getNextSibling();
		}
	}

	private void parseSerial(final Node node) throws NodeNotFoundException,
			NoAttributesFoundException, NumberFormatException,
			NullPointerException, WrongDataException {
		// get the attributes of it and store it into the variables
		NamedNodeMap attributes = node.getAttributes();
		// All four serial attributes are required. comPort and baudRate are parsed with
		// Integer.decode.
		comPort = getIntAttribute(attributes, ATTRIBUTE_COMPORT);
		baudRate = getIntAttribute(attributes, ATTRIBUTE_BAUDRATE);
		parity = getSelectionAttribute(attributes, ATTRIBUTE_PARITY,
				SELECTION_PARITY);
		stopBit = getSelectionAttribute(attributes, ATTRIBUTE_STOPBIT,
				SELECTION_STOPBIT);
	}

	private void parseTcpIp(final Node node) throws NodeNotFoundException,
			NoAttributesFoundException, NumberFormatException,
			NullPointerException, WrongDataException {
		// get the attributes of it and store it into the variables
		NamedNodeMap attributes = node.getAttributes();
		tcpPort = getIntAttribute(attributes, ATTRIBUTE_TCPPORT);

		// read all ip addresses form this file
		Node tmpNode = node.getFirstChild();
		// An IpAddress element with no text falls through to the else branch and throws
		// WrongDataException, because its name is not #text. Addresses are appended in the order
		// they appear in the file.
		while (tmpNode != null) {
			if (tmpNode.getNodeName().equalsIgnoreCase(NODE_IPADDRESS)
					&& tmpNode.hasChildNodes()) {
				IpAddresses.add(tmpNode.getFirstChild().getNodeValue());
			} else if (!tmpNode.getNodeName().equalsIgnoreCase(NODE_TEXT)) {
				// this may be a #text node, which is correct
				// this can be ignored
				throw new WrongDataException();
			}
			tmpNode = tmpNode.getNextSibling();
		}
	}

	/**
	 * Reads opMode as an index into SELECTION_MODE, for example "shoot" gives 1, and reads rate as
	 * an int. Both attributes are required.
	 */
	private void parseOpMode(final Node node) throws NodeNotFoundException,
			NoAttributesFoundException, NumberFormatException,
			NullPointerException, WrongDataException {
		// get the attributes of it and store it into the variables
		NamedNodeMap attributes = node.getAttributes();
		OpMode = getSelectionAttribute(attributes, ATTRIBUTE_OPERATOR_MODE,
				SELECTION_MODE);
		rate = getIntAttribute(attributes, ATTRIBUTE_RATE);
	}

	/**
	 * this parses the motor data from the settings file
	 *
	 * @param node
	 */
	private void parseLensMotors(final Node node)
			throws NodeNotFoundException, NoAttributesFoundException,
			NumberFormatException, NullPointerException, WrongDataException {
		// Each LensMotInvert child marks one motor as inverted. A repeated name just sets the same
		// flag again.
		Node tmpNode = node.getFirstChild();
		while (tmpNode != null) {
			if (tmpNode.getNodeName().equalsIgnoreCase(NODE_LENSMOTINVERT)) {
				parseLensInvert(tmpNode);
			} else if (!tmpNode.getNodeName().equalsIgnoreCase(NODE_TEXT)) {
				// this may be a #text node, which is correct
				// this can be ignored
				throw new WrongDataException();
			}
			tmpNode = tmpNode.getNextSibling();
		}
	}

	/**
	 * this sets the invertion variables to true
	 *
	 * @param node
	 */
	private void parseLensInvert(final Node node)
			throws NodeNotFoundException, NoAttributesFoundException,
			NumberFormatException, NullPointerException, WrongDataException {
		// get value of attribute named 'name' from the current node
		NamedNodeMap attributes = node.getAttributes();
		// The name must be one of FL, FR, IL, IR, ZL or ZR, compared case-insensitively. Any other
		// name throws WrongDataException.
		String motor = getStringAttribute(attributes, ATTRIBUTE_NAME);

		// set the settings
		if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[0])) {
			InvertFL = true;
		} else if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[1])) {
			InvertFR = true;
		} else if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[2])) {
			InvertIL = true;
		} else if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[3])) {
			InvertIR = true;
		} else if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[4])) {
			InvertZL = true;
		} else if (motor.equalsIgnoreCase(SELECTION_LENSMOTINVERT[5])) {
			InvertZR = true;
		} else {
			throw new WrongDataException();
		}
	}

	/**
	 * Both Serial and TcpIp are always written, whatever connMode is, so both sets of values
	 * survive a save and load.
	 */
	private void writeConnection(final XMLEventWriter eventWriter,
			final XMLEventFactory eventFactory) throws XMLStreamException {
		// create some attributes
		XMLEvent attrConnMode = eventFactory.createAttribute(ATTRIBUTE_CONNMODE, SELECTION_CONNMODE[getConnMode()]);
		XMLEvent attrComPort = eventFactory.createAttribute(ATTRIBUTE_COMPORT, Integer.toString(getComPort()));
		XMLEvent attrBaudRate = eventFactory.createAttribute(ATTRIBUTE_BAUDRATE, Integer.toString(getBaudRate()));
		XMLEvent attrParity = eventFactory.createAttribute(ATTRIBUTE_PARITY, SELECTION_PARITY[getParity()]);
		XMLEvent attrStopBit = eventFactory.createAttribute(ATTRIBUTE_STOPBIT, SELECTION_STOPBIT[getStopBit()]);
		XMLEvent attrTcpPort = eventFactory.createAttribute(ATTRIBUTE_TCPPORT, Integer.toString(getTcpPort()));

		// make list of all attributes for specific types
		List<XMLEvent> attrConnection = new Vector<XMLEvent>();
		attrConnection.add(attrConnMode);
		List<XMLEvent> attrSerial = new Vector<XMLEvent>();
		attrSerial.add(attrComPort);
		attrSerial.add(attrBaudRate);
		attrSerial.add(attrParity);
		attrSerial.add(attrStopBit);
		List<XMLEvent> attrTcpIp = new Vector<XMLEvent>();
		attrTcpIp.add(attrTcpPort);

		// make some events
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent newLine = eventFactory.createSpace("\r\n");
		XMLEvent startConnection = eventFactory.createStartElement(
				new QName(NODE_CONNECTION), (Iterator) attrConnection.iterator(), null);
		XMLEvent endConnection = eventFactory.createEndElement("", "",
				NODE_CONNECTION);
		XMLEvent startSerial = eventFactory.createStartElement(new QName(
				NODE_SERIAL), (Iterator) attrSerial.iterator(), null);
		XMLEvent endSerial = eventFactory.createEndElement("", "",
				NODE_SERIAL);
		XMLEvent startTcpIp = eventFactory.createStartElement(new QName(
				NODE_TCPIP), (Iterator) attrTcpIp.iterator(), null);
		XMLEvent endTcpIp = eventFactory.createEndElement("", "", NODE_TCPIP);
		XMLEvent startIpAddress = eventFactory.createStartElement("", "",
				NODE_IPADDRESS);
		XMLEvent endIpAddress = eventFactory.createEndElement("", "",
				NODE_IPADDRESS);

		// make a list of all ip addresses
		List<XMLEvent> ipAddress = new Vector<XMLEvent>();
		// This takes a snapshot of the current list. The addresses are written in vector order,
		// one IpAddress element per line.
		Object[] ipAddressArray = getIpAddresses().toArray();
		for (Object element : ipAddressArray) {
			ipAddress.add(eventFactory.createCharacters((String) element));
		}

		// write information to the xml-file
		// write indentation
		eventWriter.add(indent);
		// write our node for connection
		eventWriter.add(startConnection);
		// write new line
		eventWriter.add(newLine);

		// add serial node
		eventWriter.add(indent);
		eventWriter.add(indent);
		// Serial is written as an empty element that carries only its attributes.
		eventWriter.add(startSerial);
		eventWriter.add(endSerial);
		// write new line
		eventWriter.add(newLine);

		// add TCPIP Data
		eventWriter.add(indent);
		eventWriter.add(indent);
		eventWriter.add(startTcpIp);
		// write new line
		eventWriter.add(newLine);
		// add all ip addresses
		Iterator<XMLEvent> iter = ipAddress.iterator();
		while (iter.hasNext()) {
			// write indentation
			eventWriter.add(indent);
			eventWriter.add(indent);
			eventWriter.add(indent);
			// make node of ip address
			eventWriter.add(startIpAddress);
			eventWriter.add(iter.next());
			eventWriter.add(endIpAddress);
			// write new line
			eventWriter.add(newLine);
		}
		// end tcpip node
		// write indentation
		eventWriter.add(indent);
		eventWriter.add(indent);
		eventWriter.add(endTcpIp);
		// write new line
		eventWriter.add(newLine);

		// write indentation
		eventWriter.add(indent);
		// end connection node
		eventWriter.add(endConnection);
		// write new line
		eventWriter.add(newLine);
	}

	private void writeSettings(final XMLEventWriter eventWriter,
			final XMLEventFactory eventFactory) throws XMLStreamException {
		// create some attributes
		XMLEvent attrRigVersionName = eventFactory.createAttribute(ATTRIBUTE_RIG_VERSION, getRigVersionString());
		XMLEvent attrLensName = eventFactory.createAttribute(ATTRIBUTE_LENS_NAME, getLens());

		// make list of all attributes for specific types
		List<XMLEvent> attrNames = new Vector<XMLEvent>();
		attrNames.add(attrRigVersionName);
		attrNames.add(attrLensName);

		// make some events
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent newLine = eventFactory.createSpace("\r\n");
		XMLEvent startComboBox = eventFactory.createStartElement(new QName(
				NODE_COMBO_BOX), (Iterator) attrNames.iterator(), null);
		XMLEvent endComboBox = eventFactory.createEndElement("", "",
				NODE_COMBO_BOX);

		// write information to the xml-file
		// write indentation
		eventWriter.add(indent);
		// write our node for the combo box settings
		eventWriter.add(startComboBox);
		eventWriter.add(endComboBox);
		// write new line
		eventWriter.add(newLine);
	}

	private void writeOpMode(final XMLEventWriter eventWriter,
			final XMLEventFactory eventFactory) throws XMLStreamException {
		// create some attributes
		XMLEvent attrOpMode = eventFactory.createAttribute(ATTRIBUTE_OPERATOR_MODE, SELECTION_MODE[getOpMode()]);
		XMLEvent attrRate = eventFactory.createAttribute(ATTRIBUTE_RATE, Integer.toString(getRate()));

		// make list of all attributes for specific types
		List<XMLEvent> attrOpModeSettings = new Vector<XMLEvent>();
		attrOpModeSettings.add(attrOpMode);
		attrOpModeSettings.add(attrRate);

		// make some events
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent newLine = eventFactory.createSpace("\r\n");
		XMLEvent startOpMode = eventFactory.createStartElement(new QName(
				NODE_OPMODE), (Iterator) attrOpModeSettings.iterator(), null);
		XMLEvent endOpMode = eventFactory.createEndElement("", "", NODE_OPMODE);

		// write information to the xml-file
		// write indentation
		eventWriter.add(indent);
		// write our node for opmode
		eventWriter.add(startOpMode);
		eventWriter.add(endOpMode);
		// write new line
		eventWriter.add(newLine);
	}

	private void writeDataFiles(final XMLEventWriter eventWriter,
			final XMLEventFactory eventFactory) throws XMLStreamException {
		// make some elements
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent newLine = eventFactory.createSpace("\r\n");
		XMLEvent startRigFile = eventFactory.createStartElement("", "",
				NODE_RIGFILE);
		XMLEvent endRigFile = eventFactory.createEndElement("", "",
				NODE_RIGFILE);
		XMLEvent startLensFile = eventFactory.createStartElement("", "",
				NODE_LENSFILE);
		XMLEvent endLensFile = eventFactory.createEndElement("", "", NODE_LENSFILE);
		// events for the calibration file name
		XMLEvent startCalibFile = eventFactory.createStartElement("", "",
				NODE_CALIBFILE);
		XMLEvent endCalibFile = eventFactory.createEndElement("", "", NODE_CALIBFILE);
		// add filenames
		XMLEvent rigFile = eventFactory.createCharacters(getRigFile());
		XMLEvent lensFile = eventFactory.createCharacters(getLensFile());
		// filename of the calibration file
		XMLEvent calibFile = eventFactory.createCharacters(getCalibFile());

		// write indentation
		eventWriter.add(indent);
		// write our node for the rig file
		eventWriter.add(startRigFile);
		eventWriter.add(rigFile);
		eventWriter.add(endRigFile);
		// write new line
		eventWriter.add(newLine);

		eventWriter.add(indent);
		eventWriter.add(startLensFile);
		eventWriter.add(lensFile);
		eventWriter.add(endLensFile);
		// write new line
		eventWriter.add(newLine);

		// add calibration file name
		eventWriter.add(indent);
		eventWriter.add(startCalibFile);
		eventWriter.add(calibFile);
		eventWriter.add(endCalibFile);
		// write new line
		eventWriter.add(newLine);
	}

	/**
	 * writes the motor inversion data into the settings xml-file
	 *
	 * @param eventWriter
	 * @param eventFactory
	 * @throws XMLStreamException
	 */
	private void writeLensMotors(final XMLEventWriter eventWriter,
			final XMLEventFactory eventFactory) throws XMLStreamException {
		// creates some events
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent newLine = eventFactory.createSpace("\r\n");
		XMLEvent startLensMotors = eventFactory.createStartElement("", "", NODE_LENSMOTORS);
		XMLEvent endLensMotors = eventFactory.createEndElement("", "", NODE_LENSMOTORS);
		XMLEvent startLensMotorInvert = eventFactory.createStartElement(
				"", "", NODE_LENSMOTINVERT);
		XMLEvent endLensMotorInvert = eventFactory.createEndElement("", "", NODE_LENSMOTINVERT);

		// generates a list of the names that is to be written as an attribute
		List<XMLEvent> attrNames = createInversionList(eventFactory);

		// write the motor data
		eventWriter.add(indent);
		eventWriter.add(startLensMotors);
		// new line
		eventWriter.add(newLine);

		// add the motor data
		Iterator<XMLEvent> iter = attrNames.iterator();
		while (iter.hasNext()) {
			// writes the indent
			eventWriter.add(indent);
			eventWriter.add(indent);
			// make the node with the name given
			eventWriter.add(startLensMotorInvert);
			eventWriter.add(iter.next());
			eventWriter.add(endLensMotorInvert);
			// new line
			eventWriter.add(newLine);
		}

		// write the closing tag
		eventWriter.add(indent);
		eventWriter.add(endLensMotors);
		// new line
		eventWriter.add(newLine);
	}

	/**
	 * generates a list of the names that is to be written as an attribute
	 *
	 * @param eventFactory
	 * @return
	 */
	private List<XMLEvent> createInversionList(
			final XMLEventFactory eventFactory) {
		List<XMLEvent> result = new Vector<XMLEvent>();

		/*
		 * checks every motor, if the motor is inverted a new item is being added
		 * with the appropriate name given
		 */
		if (isInvertFL()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[0]));
		}
		if (isInvertFR()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[1]));
		}
		if (isInvertIL()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[2]));
		}
		if (isInvertIR()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[3]));
		}
		if (isInvertZL()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[4]));
		}
		if (isInvertZR()) {
			result.add(eventFactory.createAttribute(ATTRIBUTE_NAME,
					SELECTION_LENSMOTINVERT[5]));
		}

		return result;
	}

	/**
	 * A missing attribute throws NullPointerException. Integer.decode accepts decimal, hex ("0x10"
	 * or "#10" gives 16) and octal with a leading zero ("010" gives 8). Any other text throws
	 * NumberFormatException.
	 */
	private int getIntAttribute(final NamedNodeMap m, final String name)
			throws NodeNotFoundException, NoAttributesFoundException,
			NumberFormatException, NullPointerException, WrongDataException {
		// get value of attribute named name from the current node
		String s = m.getNamedItem(name).getTextContent();
		// convert string to integer and return value
		return Integer.decode(s).intValue();
	}

	/**
	 * Returns the index of the first entry that matches case-insensitively. A value with no match
	 * throws WrongDataException.
	 */
	private int getSelectionAttribute(final NamedNodeMap m, final String name,
			final String[] selection) throws NodeNotFoundException,
			NoAttributesFoundException, NumberFormatException,
			NullPointerException, WrongDataException {
		// get value of attribute named name from the current node
		String s = m.getNamedItem(name).getTextContent();
		// compare selections with attribute value
		for (int i = 0; i < selection.length; i++) {
			if (s.equalsIgnoreCase(selection[i])) {
				return i;
			}
		}
		throw new WrongDataException();
	}

	/**
	 * get the String value from a XML-parsed node that has the name given
	 *
	 * @param m
	 * @param name
	 * @return
	 * @throws NodeNotFoundException
	 * @throws NoAttributesFoundException
	 * @throws NumberFormatException
	 * @throws NullPointerException
	 * @throws WrongDataException
	 */
	private String getStringAttribute(final NamedNodeMap m, final String name)
			throws NodeNotFoundException, NoAttributesFoundException,
			NumberFormatException, NullPointerException, WrongDataException {
		// A missing attribute makes this throw NullPointerException.
		return m.getNamedItem(name).getTextContent();
	}

	/**
	 * @return the calibFile
	 */
	public String getCalibFile() {
		return CalibFile;
	}

	/**
	 * @param calibFile the calibFile to set
	 */
	public void setCalibFile(final String calibFile) {
		CalibFile = calibFile;
	}

	/**
	 * @return the inverse
	 */
	public boolean isInvertFL() {
		return InvertFL;
	}

	/**
	 * @param inverse the inverse to set
	 */
	public void setInvertFL(final boolean inverse) {
		this.InvertFL = inverse;
	}

	/**
	 * @return the inverseFR
	 */
	public boolean isInvertFR() {
		return InvertFR;
	}

	/**
	 * @param inverseFR the inverseFR to set
	 */
	public void setInvertFR(final boolean inverseFR) {
		this.InvertFR = inverseFR;
	}

	/**
	 * @return the inverseIL
	 */
	public boolean isInvertIL() {
		return InvertIL;
	}

	/**
	 * @param inverseIL the inverseIL to set
	 */
	public void setInvertIL(final boolean inverseIL) {
		this.InvertIL = inverseIL;
	}

	/**
	 * @return the inverseIR
	 */
	public boolean isInvertIR() {
		return InvertIR;
	}

	/**
	 * @param inverseIR the inverseIR to set
	 */
	public void setInvertIR(final boolean inverseIR) {
		this.InvertIR = inverseIR;
	}

	/**
	 * @return the inverseZL
	 */
	public boolean isInvertZL() {
		return InvertZL;
	}

	/**
	 * @param inverseZL the inverseZL to set
	 */
	public void setInvertZL(final boolean inverseZL) {
		this.InvertZL = inverseZL;
	}

	/**
	 * @return the inverseZR
	 */
	public boolean isInvertZR() {
		return InvertZR;
	}

	/**
	 * @param inverseZR the inverseZR to set
	 */
	public void setInvertZR(final boolean inverseZR) {
		this.InvertZR = inverseZR;
	}

	/**
	 * This returns the live vector, so changes made by the caller show up in the next save().
	 */
	public Vector<String> getIpAddresses() {
		return IpAddresses;
	}

	/**
	 * The vector passed in is stored by reference. The next load() replaces it with a fresh one.
	 */
	public void setIpAddresses(final Vector<String> ipAddresses) {
		IpAddresses = ipAddresses;
	}

	public String getLens() {
		return lens;
	}

	public void setLens(final String lens) {
		this.lens = lens;
	}

	public RigVersionEnum getRigVersion() {
		return rigVersion;
	}

	public String getRigVersionString() {
		return rigVersion2String(rigVersion);
	}

	/**
	 * Set rig version to one of the possible RigVersions.
	 *
	 * @param rigVersion The enum value which represents the rig version.
	 * @see com.j3d.comm.defs.RigVersionEnum
	 */
	public void setRigVersion(final RigVersionEnum rigVersion) {
		this.rigVersion = rigVersion;
	}

	/**
	 * This is the overload that load() uses for the rigVersion attribute.
	 */
	public void setRigVersion(final String rigVersion) {
		this.rigVersion = string2RigVersion(rigVersion);
	}

	public String getLensFile() {
		return LensFile;
	}

	public void setLensFile(final String lensFile) {
		LensFile = lensFile;
	}

	public int getOpMode() {
		return OpMode;
	}

	/**
	 * The value is stored without a range check, and save() uses it as an index into
	 * SELECTION_MODE.
	 */
	public void setOpMode(final int opMode) {
		OpMode = opMode;
	}

	public String getRigFile() {
		return RigFile;
	}

	public void setRigFile(final String rigFile) {
		RigFile = rigFile;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(final int baudRate) {
		this.baudRate = baudRate;
	}

	public int getComPort() {
		return comPort;
	}

	public void setComPort(final int comPort) {
		this.comPort = comPort;
	}

	public int getConnMode() {
		return connMode;
	}

	/**
	 * The value is stored without a range check, and save() uses it as an index into
	 * SELECTION_CONNMODE.
	 */
	public void setConnMode(final int connMode) {
		this.connMode = connMode;
	}

	public int getParity() {
		return parity;
	}

	/**
	 * save() uses this as an index into SELECTION_PARITY, so it must be 0 to 2.
	 */
	public void setParity(final int parity) {
		this.parity = parity;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(final int rate) {
		this.rate = rate;
	}

	public int getStopBit() {
		return stopBit;
	}

	/**
	 * save() uses this as an index into SELECTION_STOPBIT, so 0 means "1" and 1 means "2".
	 */
	public void setStopBit(final int stopBit) {
		this.stopBit = stopBit;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(final int tcpPort) {
		this.tcpPort = tcpPort;
	}

}
