/*
 * Keeps a name-keyed map of rig calibration records (rail distance, minimum convergence, a motor
 * map and a list of paired motor limits) and reads it from or writes it to an XML file with StAX.
 * The empty constructor fills the map with built-in defaults for every RigVersionEnum value except
 * UNKNOWN. load() rebuilds those defaults, then swaps in a map that holds only the RigData
 * elements read from the file. Reading descends from load() to parseRigData, which passes each
 * nested Motor or Limit start element to parseMotor or parseLimit on the same event reader. save()
 * writes the header, a RigDataCollection root, one RigData element per map entry with its motors
 * and limits, and then the footer.
 */
package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.MetricUnit;
import com.j3d.model.simple.SimpleBoolModel;
import com.j3d.model.simple.SimpleIntModel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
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

import tsx.control.MotorIdentifier;
import tsx.control.TsxMotorLimitPair;
import tsx.control.TsxMotorValue;

/**
 * Contains a map of all rig data.
 */
public class TsxRigDataCollection extends TsxData {

	// DTD specification
	final static public String XML_DTD_NAME = "RigDataCollection";
	final static public String XML_DTD_PUBLIC_ID = "-//vendor//tsx//rig data";
	final static public String XML_DTD_SYSTEM_ID = "http://dtd.vendor.example/TsxRigData.dtd";
	// NODES
	final static public String NODE_RIG_DATA_COLLECTION = "RigDataCollection";
	/**
	 * Element names are compared with equalsIgnoreCase when reading, so "rigdata" or "MOTOR" also
	 * match, but they are always written exactly as declared here.
	 */
	final static public String NODE_RIG_DATA = "RigData";
	final static public String NODE_MOTOR = "Motor";
	final static public String NODE_LIMIT = "Limit";
	// ATTRIBUTES
	// TsxRigData
	final static public String ATTRIBUTE_NAME = "name";
	/**
	 * The three RigData attributes are all required by parseRigData; a missing one is reported by
	 * name in the WrongDataException text.
	 */
	final static public String ATTRIBUTE_RAIL_DISTANCE = "railDistance";
	final static public String ATTRIBUTE_MINIMUM_CONVERGENCE = "minConvergence";
	// TsxMotorValue
	final static public String ATTRIBUTE_TYPE = "type";
	final static public String ATTRIBUTE_INVERSION = "inv";
	final static public String ATTRIBUTE_DEFAULT = "def";
	final static public String ATTRIBUTE_MINIMUM = "min";
	final static public String ATTRIBUTE_MAXIMUM = "max";
	final static public String ATTRIBUTE_MINIMUM_METRIC = "mmMin";
	final static public String ATTRIBUTE_MAXIMUM_METRIC = "mmMax";
	final static public String ATTRIBUTE_INCREMENT_TO_METRIC = "incToMm";
	// TsxMotorLimitPair
	final static public String ATTRIBUTE_MOTOR_A = "motorA";
	final static public String ATTRIBUTE_MOTOR_B = "motorB";
	/**
	 * The file lists these four in the order abLow, baHigh, baLow, abHigh, but TsxMotorLimitPair
	 * takes them as abLow, abHigh, baLow, baHigh, so mapping is done by name and never by
	 * position.
	 */
	final static public String ATTRIBUTE_A_B_LOW = "abLow";
	final static public String ATTRIBUTE_B_A_HIGH = "baHigh";
	final static public String ATTRIBUTE_B_A_LOW = "baLow";
	final static public String ATTRIBUTE_A_B_HIGH = "abHigh";
	
	// defaults
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS1 =
		new TsxMetricValue("120 mm");
	/**
	 * Parsed once from their "value unit" strings when the class loads; TS2 and TS2Studio share
	 * 160 mm, TS1 and TS3V share 120 mm, and TS5 and HELIX share 180.5 mm.
	 */
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS2 =
		new TsxMetricValue("160 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS2Studio =
		new TsxMetricValue("160 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS3 =
		new TsxMetricValue("150 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS3V =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS4 =
		new TsxMetricValue("310 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_TS5 =
		new TsxMetricValue("180.5 mm");
	private final static TsxMetricValue DEFAULT_RAIL_DISTANCE_HELIX =
		new TsxMetricValue("180.5 mm");

	// TODO: Configure per rig type
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS1 =
		new TsxMetricValue("120 mm");
	/**
	 * Every convergence default currently holds the same value, so the per-version switch in
	 * createDefaultRig only varies the rail distance.
	 */
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS2N =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS2W =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS2Studio =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS3 =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS3V =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS4N =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS4W =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_TS5 =
		new TsxMetricValue("120 mm");
	private final static TsxMetricValue DEFAULT_CONV_DISTANCE_HELIX =
		new TsxMetricValue("120 mm");

	// members
	private Map<String, TsxRigData> rigDataMap;

	/**
	 * Empty constructor. No data is loaded. Default data is created.
	 */
	public TsxRigDataCollection() {
		// Builds the default rigs right away, so this instance can be used without a file, with
		// loaded left false.
		initMembers();
	}

	/**
	 * Constructor with a file name as a parameter.
	 * 
	 * @param fileName the file holding the rig data
	 * @throws Exception if the base initialisation fails
	 */
	public TsxRigDataCollection(String fileName) throws Exception {
		// This constructor does not call initMembers itself; load() calls it first, before parsing
		// the file.
		super(fileName);
	}

	/**
	 * Loads the rig data from the data file specified when this instance was created.
	 */
	@Override
	public void load() throws Exception {
		// Resets the DTD fields where unset, builds the default map and clears loaded. If opening
		// the file then fails, the instance keeps those defaults and loaded stays false.
		initMembers();

		InputStream in = new FileInputStream(getFile());
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Turns off resolution of external entities, so entity references declared outside the
		// document are not fetched while events are read.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader parser = factory.createXMLEventReader(in);

		boolean rightData = false;
		
		parseDTDInfo(getFile());
		
		// Drops the default rigs that initMembers just built, so after a successful load the map
		// holds only the rigs named in the file. If parsing throws later, the map keeps whatever
		// rigs were read before the failure.
		setRigDataMap(new HashMap<String, TsxRigData>());

		// Only RigData start elements matter here; the root and any other elements are passed
		// over. parseRigData consumes events up to and including the matching RigData end tag, so
		// this loop resumes after that rig.
		while (parser.hasNext()) {
			XMLEvent event = parser.nextEvent();

			// we are only interested in start elements
			switch (event.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				// get node name
				String name = ((StartElement) event).getName().toString();
				if (name.equalsIgnoreCase(NODE_RIG_DATA)) {
					// found rig data
					TsxRigData rigData = null;
					// On a parse error the reader and the stream are closed before the exception
					// is rethrown, and loaded keeps the false value set by initMembers.
					try {
						//	parse rig data
						rigData = parseRigData(parser, event.asStartElement());
					} catch (Exception e) {
						// for the cleanup
						parser.close();
						in.close();
						
						throw e;
					}
					
					// add the current rig data to the collection
					getRigDataMap().put(rigData.getName(), rigData);
					// Records that at least one RigData element was read; the check below rejects
					// files that have none.
					rightData = true;
				}
				break;
			} // switch
		} // while


		parser.close();
		in.close();
		parser = null;
		factory = null;
		in = null;

		// A well-formed file with no RigData element leaves the map empty and loaded false, and is
		// reported as WrongDataException.
		if (!rightData) {
			throw new WrongDataException("Please choose valid RigData file");
		}

		// Set only after every rig was read and both resources were closed.
		loaded = true;
	}

	/**
	 * Saves the rig data to the data file specified when this instance was created.
	 */
	@Override
	public void save() throws Exception {
		// init the sutff needed to write
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		// Opening the stream creates the file or truncates the existing one before anything is
		// written.
		FileOutputStream out = new FileOutputStream(getFile());
		XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		// create some "various"
		XMLEvent startTsxSettings = eventFactory.createStartElement("", "", NODE_RIG_DATA_COLLECTION);
		eventFactory.createEndElement("", "", NODE_RIG_DATA_COLLECTION);
		// Every line ends with CRLF, and nesting is shown by four-space indents added by the write
		// methods.
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		//write the header
		writeHeader(writer, eventFactory);
		// add the start element
		writer.add(startTsxSettings);
		// writeRigData then emits every rig in the map, nested inside this root element.
		writer.add(lineBreak);
		//write the rig data
		writeRigData(writer, eventFactory);
		//write the end element
		writeFooter(writer, eventFactory);

		// finished. clean up
		writer.flush();
		// The flush comes before the stream is closed, so events buffered in the writer reach the
		// file.
		out.close();
		writer.close();
	}

	/**
	 * Sets up basic stuff for the use, including DTD information, an initial setup of the
	 * rig data and creates default rigs and fills them with default values.
	 */
	private void initMembers() {
		// Each DTD field is filled in only while it is still null, so values already held, for
		// example from an earlier parseDTDInfo, are kept.
		if (typeName == null) {
			typeName = XML_DTD_NAME;
		}
		if (publicId == null) {
			publicId = XML_DTD_PUBLIC_ID;
		}
		if (systemId == null) {
			systemId = XML_DTD_SYSTEM_ID;
		}
		// A fresh map, so repeated calls never mix old entries with the new defaults.
		rigDataMap = new HashMap<String, TsxRigData>();

		// create default data
		for (RigVersionEnum rigVersion : RigVersionEnum.values()) {
			// ignore unknown
			if (!rigVersion.equals(RigVersionEnum.UNKNOWN)) {
				// create a default rig
				TsxRigData rigData = createDefaultRig(rigVersion);
				// create default motors
				rigData.setMotors(createDefaultMotors(rigVersion));
				// create default limits
				rigData.setLimits(createDefaultLimits(rigVersion, rigData));
				
				// add the rig to the map
				rigDataMap.put(rigVersion2String(rigVersion), rigData);
			}
		}

		// Default data never counts as loaded; only load() sets the flag to true.
		loaded = false;
	}

	/**
	 * Reads the attributes of one RigData start element, then consumes the nested events up to its
	 * end tag, adding Motor and Limit children to the result as they appear.
	 */
	private TsxRigData parseRigData(XMLEventReader parser, StartElement element) throws XMLStreamException, IllegalArgumentException, WrongDataException {
		TsxRigData result = null;
		// used to determing missing attributes for error reporting
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();

		// attributes
		String lName = null;
		String lRailDistance = null;
		String lMinConvergence = null;

		// Attribute names are matched case-insensitively, and unknown attributes are ignored.
		@SuppressWarnings("unchecked")
		Iterator<Attribute> attributes = element.getAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			String attrName = attribute.getName().toString();

			// get all available attributes
			if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME)) {
				lName = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_RAIL_DISTANCE)) {
				lRailDistance = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_MINIMUM_CONVERGENCE)) {
				lMinConvergence = attribute.getValue();
			}
		}

		// test for missing attributes
		if (lName == null) {
			errorMsg += ATTRIBUTE_NAME + " ";
		}
		if (lRailDistance == null) {
			errorMsg += ATTRIBUTE_RAIL_DISTANCE + " ";
		}
		if (lMinConvergence == null) {
			errorMsg += ATTRIBUTE_MINIMUM_CONVERGENCE + " ";
		}
		// was there a missing attribute?
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}

		//	 finished with attributes, create the result
		result = new TsxRigData(lName, new TsxMetricValue(lRailDistance), new TsxMetricValue(lMinConvergence));

		// now read nested stuff (motors and limits)
		// local motor and limit
		Map<String, TsxMotorValue> motors = new HashMap<String, TsxMotorValue>();
		List<TsxMotorLimitPair> limits = new Vector<TsxMotorLimitPair>();

		// read all elements
		while (parser.hasNext()) {
			XMLEvent event = parser.nextEvent();

			switch (event.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				// check element type
				String attrName = event.asStartElement().getName().toString();
				if (attrName.equalsIgnoreCase(NODE_MOTOR)) {
					TsxMotorValue motor = parseMotor(event.asStartElement());
					result.putMotor(motor);
				} else if (attrName.equalsIgnoreCase(NODE_LIMIT)) {
					TsxMotorLimitPair limit = parseLimit(result, event.asStartElement());
					result.addLimit(limit);
				}
				break;
				
			case XMLStreamConstants.END_ELEMENT:
				// check if this is the end of rig data. If so finish the method and return result
				String nodeName = event.asEndElement().getName().toString();
				if (nodeName.equalsIgnoreCase(NODE_RIG_DATA)) {
					// The six Focus, Iris and Zoom motors are added only at the closing tag, after
					// all file motors. writeMotors never saves these rails, so on reload they
					// always come from here.
					putMotors(result);
					return result;
				}
			}
		}

		// if we got here something went wrong
		throw new XMLStreamException("Unknown error in node " + element.asStartElement().getName().toString());
	}
	
	private static TsxMotorValue initMotor(TsxData.MotorEnum rail, TsxData.MotorTypeEnum type) {
		// Passes the raw bounds 0 and 0xffff and an infinite metric span, the same fallback values
		// parseMotor starts from.
		return new TsxMotorValue(new MotorIdentifier(rail, type), 0, new SimpleIntModel(0), new SimpleBoolModel(false), 0, 0xffff, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
	}
	
	/**
	 * Adds a left and a right motor for each of Focus, Iris and Zoom, six in all, to a rig read
	 * from the file.
	 */
	private void putMotors(TsxRigData rigData) {
		rigData.putMotor(initMotor(TsxData.MotorEnum.Focus, TsxData.MotorTypeEnum.LEFT));
		rigData.putMotor(initMotor(TsxData.MotorEnum.Focus, TsxData.MotorTypeEnum.RIGHT));

		rigData.putMotor(initMotor(TsxData.MotorEnum.Iris, TsxData.MotorTypeEnum.LEFT));
		rigData.putMotor(initMotor(TsxData.MotorEnum.Iris, TsxData.MotorTypeEnum.RIGHT));

		rigData.putMotor(initMotor(TsxData.MotorEnum.Zoom, TsxData.MotorTypeEnum.LEFT));
		rigData.putMotor(initMotor(TsxData.MotorEnum.Zoom, TsxData.MotorTypeEnum.RIGHT));
	}
	
	private TsxMotorValue parseMotor(StartElement element) throws XMLStreamException, IllegalArgumentException, WrongDataException {
		// Starts empty and is filled through setters only after all attributes have been read and
		// checked.
		TsxMotorValue result = new TsxMotorValue();
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();
		
		// attributes
		String name = null;
		// Only name and type are required. The others start at these fallbacks: raw value and
		// minimum 0, maximum 0xffff (65535), infinite metric bounds, and NaN for incToMm to mean
		// "not given".
		TsxData.MotorTypeEnum type = null;
		boolean inv = false;
		int def = 0x0000;
		int min = 0x0000;
		int max = 0xffff;
		double mmMin = Double.NEGATIVE_INFINITY;
		double mmMax = Double.POSITIVE_INFINITY;
		double incToMm = Double.NaN;
		
		@SuppressWarnings("unchecked")
		Iterator<Attribute> attributes = element.getAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			String attrName = attribute.getName().toString();
			
			if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME)) {
				name = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_TYPE)) {
				// A type that fromString turns into null is reported below as a missing type.
				type = TsxData.MotorTypeEnum.fromString(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_INVERSION)) {
				// Any text other than "true" (in any case) gives false.
				inv = Boolean.parseBoolean(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_DEFAULT)) {
				// Integer.parseInt and Double.parseDouble throw NumberFormatException on malformed
				// text, and it propagates out of load() without wrapping.
				def = Integer.parseInt(attribute.getValue());
			} else if  (attrName.equalsIgnoreCase(ATTRIBUTE_MINIMUM)) {
				min = Integer.parseInt(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_MAXIMUM)) {
			 max = Integer.parseInt(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_MINIMUM_METRIC)) {
				mmMin = Double.parseDouble(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_MAXIMUM_METRIC)) {
				mmMax = Double.parseDouble(attribute.getValue());
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_INCREMENT_TO_METRIC)) {
				incToMm = Double.parseDouble(attribute.getValue());
			}
		}
		
		// test required attributes
		if (name == null) {
			errorMsg += ATTRIBUTE_NAME + " ";
		}
		if (type == null) {
			errorMsg += ATTRIBUTE_TYPE + " ";
		}
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}
		
		// test metric values
		if (Double.isInfinite(mmMin)) {
			if (Double.isNaN(incToMm) || Double.isInfinite(mmMax)) {
				throw new WrongDataException(errorMsg + " (" + name + "): - lack of metric values");
			}
			mmMin = mmMax - (incToMm * (double) (max - min));
		} else if (Double.isInfinite(mmMax)) {
			if (Double.isInfinite(mmMin) || Double.isNaN(incToMm)) {
				throw new WrongDataException(errorMsg + " (" + name + "): - lack of metric values");
			}
			mmMax = mmMin + (incToMm * (double) (max - min));
		}
		
		// We have all attributes for a TsxMotorValue
		result.setName(name);
		result.setType(type);
		result.setValue(def);
		result.setMinValue(min);
		result.setMaxValue(max);
		result.setMinMetricValue(mmMin);
		result.setMaxMetricValue(mmMax);
		
		return result;
	}
	
	/**
	 * Builds a limit pair from a Limit element, resolving the two motor names against the rig
	 * being read.
	 */
	private TsxMotorLimitPair parseLimit(TsxRigData rigData, StartElement element) throws XMLStreamException, IllegalArgumentException, WrongDataException {
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();
		
		// attributes
		String motorA  = null;
		String motorB = null;
		String abLow = null;
		String baHigh = null;
		String baLow = null;
		String abHigh = null;
		
		@SuppressWarnings("unchecked")
		Iterator<Attribute> attributes = element.getAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = attributes.next();
			String attrName = attribute.getName().toString();
			
			if (attrName.equalsIgnoreCase(ATTRIBUTE_MOTOR_A)) {
				motorA = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_MOTOR_B)) {
				motorB = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_A_B_LOW)) {
				abLow = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_B_A_HIGH)) {
				baHigh = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_B_A_LOW)) {
				baLow = attribute.getValue();
			} else if (attrName.equalsIgnoreCase(ATTRIBUTE_A_B_HIGH)) {
				abHigh = attribute.getValue();
			}
		}
		
		// test missing attributes
		if (abLow == null) {
			errorMsg += ATTRIBUTE_A_B_LOW + " ";
		}
		if (baHigh == null) {
			errorMsg += ATTRIBUTE_B_A_HIGH + " ";
		}
		if (baLow == null) {
			errorMsg += ATTRIBUTE_B_A_LOW + " ";
		}
		if (abHigh == null) {
			errorMsg += ATTRIBUTE_A_B_HIGH + " ";
		}
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}
		
		// Looks names up in the rig as read so far, so Motor elements after this Limit, and the
		// Focus, Iris and Zoom motors that putMotors adds at the end tag, cannot be found here.
		TsxMotorValue motA = rigData.get(motorA);
		TsxMotorValue motB = rigData.get(motorB);
		// Argument order is abLow, abHigh, baLow, baHigh, the same order createDefaultLimits uses.
		return new TsxMotorLimitPair(motA, motB, Integer.parseInt(abLow), Integer.parseInt(abHigh), Integer.parseInt(baLow), Integer.parseInt(baHigh));
	}

	/**
	 * Writes each rig in the map as an indented RigData element that holds its motors and limits.
	 */
	private void writeRigData(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {
		// create the attributes
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		// Iterates a HashMap, so rigs appear in the file in no fixed order, and that order can
		// change from one save to the next.
		Collection<TsxRigData> values = getRigDataMap().values();
		Iterator<TsxRigData> rigIterator = values.iterator();
		
		while (rigIterator.hasNext()) {
			TsxRigData rigData = rigIterator.next();
			// single rig data
			// attributes
			XMLEvent attrName = eventFactory.createAttribute(ATTRIBUTE_NAME, rigData.getName());
			// Written through toString() so that load() can read the value back with the
			// TsxMetricValue string constructor.
			XMLEvent attrRailDistance = eventFactory.createAttribute(ATTRIBUTE_RAIL_DISTANCE, rigData.getRailDistance().toString());
			XMLEvent attrMinConvergence = eventFactory.createAttribute(ATTRIBUTE_MINIMUM_CONVERGENCE, rigData.getMinConvergence().toString());
			// event list
			List<XMLEvent> attrRigData = new Vector<XMLEvent>();
			attrRigData.add(attrName);
			attrRigData.add(attrRailDistance);
			attrRigData.add(attrMinConvergence);
			// element
			XMLEvent startRigData = eventFactory.createStartElement(new QName(NODE_RIG_DATA), (Iterator) attrRigData.iterator(), null);
			XMLEvent endRigData = eventFactory.createEndElement("", "", NODE_RIG_DATA);
			
			// write the rig data
			writer.add(indent);
			writer.add(startRigData);
			writer.add(lineBreak);
			
			// write the motors
			writeMotors(writer, eventFactory, rigData);
			
			// write the limits
			writeLimits(writer, eventFactory, rigData);
			
			// rig data is finished
			writer.add(indent);
			writer.add(endRigData);
			writer.add(lineBreak);
		}
	}

	/**
	 * Writes one empty Motor element per saved motor, with its name, type, raw value and bounds,
	 * metric bounds and increment ratio as attributes.
	 */
	private void writeMotors(XMLEventWriter writer, XMLEventFactory eventFactory, TsxRigData rigData) throws XMLStreamException {
		// create the attributes
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");
		

		// write all motors from every type
		for (TsxMotorValue motor : rigData.getMotors().values()) {
			// don't save focus, iris or zoom
			switch (motor.getRail()) {
			case Focus:
			case Iris:
			case Zoom:
				continue;
			}
			
			// attributes
			XMLEvent attrMotorName = eventFactory.createAttribute(ATTRIBUTE_NAME, motor.getName());
			XMLEvent attrMotorType = eventFactory.createAttribute(ATTRIBUTE_TYPE, motor.getTypeString());
			XMLEvent attrMotorDef = eventFactory.createAttribute(ATTRIBUTE_DEFAULT, Integer.toString(motor.getValue()));
			XMLEvent attrMotorMin = eventFactory.createAttribute(ATTRIBUTE_MINIMUM, Integer.toString(motor.getMinValue()));
			XMLEvent attrMotorMax = eventFactory.createAttribute(ATTRIBUTE_MAXIMUM, Integer.toString(motor.getMaxValue()));
			// Both metric bounds are always written, so on reload parseMotor finds them and
			// derives neither from incToMm, unless a stored bound is infinite.
			XMLEvent attrMotorMinMetric = eventFactory.createAttribute(ATTRIBUTE_MINIMUM_METRIC, TsxData.makeMetricValue(motor.getMinMetricValue(), MetricUnit.none));
			XMLEvent attrMotorMaxMetric = eventFactory.createAttribute(ATTRIBUTE_MAXIMUM_METRIC, TsxData.makeMetricValue(motor.getMaxMetricValue(), MetricUnit.none));
			XMLEvent attrMotorIncToMetric = eventFactory.createAttribute(ATTRIBUTE_INCREMENT_TO_METRIC, TsxData.makeMetricValue(motor.getIncToMmValue(), MetricUnit.none, 1, 3));

			XMLEvent startMotor = eventFactory.createStartElement("", "", NODE_MOTOR);
			XMLEvent endMotor = eventFactory.createEndElement("", "", NODE_MOTOR);
			
			// write motor
			writer.add(indent);
			writer.add(indent);
			// The start element carries no attributes of its own. XMLEventWriter attaches the
			// Attribute events that follow to it, so they must come before endMotor.
			writer.add(startMotor);
			writer.add(attrMotorName);
			writer.add(attrMotorType);
			writer.add(attrMotorDef);
			writer.add(attrMotorMin);
			writer.add(attrMotorMax);
			writer.add(attrMotorMinMetric);
			writer.add(attrMotorMaxMetric);
			writer.add(attrMotorIncToMetric);
			writer.add(endMotor);
			writer.add(lineBreak);
		}
	}
	
	/**
	 * Writes one empty Limit element per pair in the rig's list, naming both motors and the four
	 * raw limits.
	 */
	private void writeLimits(XMLEventWriter writer, XMLEventFactory eventFactory, TsxRigData rigData) throws XMLStreamException {
		// create the attributes
		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");
		
		// write the limits
		Iterator<TsxMotorLimitPair> limitIterator = rigData.getLimits().iterator();
		while (limitIterator.hasNext()) {
			TsxMotorLimitPair limit = limitIterator.next();
			// attributes
			XMLEvent attrLimitMotorA = eventFactory.createAttribute(ATTRIBUTE_MOTOR_A, limit.getMotorA().getName());
			XMLEvent attrLimitMotorB = eventFactory.createAttribute(ATTRIBUTE_MOTOR_B, limit.getMotorB().getName());
			// Written in file order abLow, baHigh, baLow, abHigh. parseLimit reads them by name,
			// so their position here does not matter.
			XMLEvent attrLimitAbLow = eventFactory.createAttribute(ATTRIBUTE_A_B_LOW, Integer.toString(limit.getAbLimitLow()));
			XMLEvent attrLimitBaHigh = eventFactory.createAttribute(ATTRIBUTE_B_A_HIGH, Integer.toString(limit.getBaLimitHigh()));
			XMLEvent attrLimitBaLow = eventFactory.createAttribute(ATTRIBUTE_B_A_LOW, Integer.toString(limit.getBaLimitLow()));
			XMLEvent attrLimitAbHigh = eventFactory.createAttribute(ATTRIBUTE_A_B_HIGH, Integer.toString(limit.getAbLimitHigh()));
			
			XMLEvent startLimit = eventFactory.createStartElement("", "", NODE_LIMIT);
			XMLEvent endLimit = eventFactory.createEndElement("", "", NODE_LIMIT);
			
			// write the limit
			writer.add(indent);
			writer.add(indent);
			writer.add(startLimit);
			writer.add(attrLimitMotorA);
			writer.add(attrLimitMotorB);
			writer.add(attrLimitAbLow);
			writer.add(attrLimitBaHigh);
			writer.add(attrLimitBaLow);
			writer.add(attrLimitAbHigh);
			writer.add(endLimit);
			writer.add(lineBreak);
		}
	}

	/**
	 * Chooses the rail distance and minimum convergence for a version and names the rig with
	 * rigVersion2String, the same key initMembers uses in the map.
	 */
	private static TsxRigData createDefaultRig(RigVersionEnum rigVersion) {
		TsxRigData result = null;

		// metric values for rig data
		TsxMetricValue railDistance = null;
		TsxMetricValue minConvergence = null;

		// create default values
		switch (rigVersion) {
		// TS2N and TS2W share the TS2 rail distance, and TS4N and TS4W share the TS4 one; only the
		// convergence constant is picked separately for each.
		case TS1:
			railDistance = DEFAULT_RAIL_DISTANCE_TS1;
			minConvergence = DEFAULT_CONV_DISTANCE_TS1;
			break;

		case TS2N:
			railDistance = DEFAULT_RAIL_DISTANCE_TS2;
			minConvergence = DEFAULT_CONV_DISTANCE_TS2N;
			break;
		case TS2W:
			railDistance = DEFAULT_RAIL_DISTANCE_TS2;
			minConvergence = DEFAULT_CONV_DISTANCE_TS2W;
			break;
		case TS2Studio:
			railDistance = DEFAULT_RAIL_DISTANCE_TS2Studio;
			minConvergence = DEFAULT_CONV_DISTANCE_TS2Studio;
			break;
			
		case TS3:
			railDistance = DEFAULT_RAIL_DISTANCE_TS3;
			minConvergence = DEFAULT_CONV_DISTANCE_TS3;
			break;
		case TS3V:
			railDistance = DEFAULT_RAIL_DISTANCE_TS3V;
			minConvergence = DEFAULT_CONV_DISTANCE_TS3V;
			break;
			
		case TS4N:
			railDistance = DEFAULT_RAIL_DISTANCE_TS4;
			minConvergence = DEFAULT_CONV_DISTANCE_TS4N;
			break;
		case TS4W:
			railDistance = DEFAULT_RAIL_DISTANCE_TS4;
			minConvergence = DEFAULT_CONV_DISTANCE_TS4W;
			break;

		case TS5:
			railDistance = DEFAULT_RAIL_DISTANCE_TS5;
			minConvergence = DEFAULT_CONV_DISTANCE_TS5;
			break;
		case HELIX:
			railDistance = DEFAULT_RAIL_DISTANCE_HELIX;
			minConvergence = DEFAULT_CONV_DISTANCE_HELIX;
			break;
		// initMembers never passes UNKNOWN; any other value that reaches here leaves both metric
		// values null in the rig it creates.
		default:
			// must not occurre
		}

		result = new TsxRigData(rigVersion2String(rigVersion), railDistance, minConvergence);

		return result;
	}

	/**
	 * Returns the motor map for one version. Focus, Iris and Zoom on both sides are always
	 * included; the 3D and HP motors are added or not for each case.
	 */
	private static Map<String, TsxMotorValue> createDefaultMotors(RigVersionEnum rigVersion) {
		Map<String, TsxMotorValue> result = new HashMap<String, TsxMotorValue>();

		TsxMotorValue tl = initMotor(MotorEnum.Focus, MotorTypeEnum.LEFT);
		TsxMotorValue tr = initMotor(MotorEnum.Focus, MotorTypeEnum.RIGHT);

		TsxMotorValue il = initMotor(MotorEnum.Iris, MotorTypeEnum.LEFT);
		TsxMotorValue ir = initMotor(MotorEnum.Iris, MotorTypeEnum.RIGHT);

		TsxMotorValue zl = initMotor(MotorEnum.Zoom, MotorTypeEnum.LEFT);
		TsxMotorValue zr = initMotor(MotorEnum.Zoom, MotorTypeEnum.RIGHT);

		// only these are addes if necessary
		initMotor(MotorEnum.Front3D, MotorTypeEnum.LEFT);
		TsxMotorValue ar = initMotor(MotorEnum.Front3D, MotorTypeEnum.RIGHT);
		TsxMotorValue cl = initMotor(MotorEnum.Back3D, MotorTypeEnum.LEFT);
		TsxMotorValue cr = initMotor(MotorEnum.Back3D, MotorTypeEnum.RIGHT);

		TsxMotorValue tfl = initMotor(MotorEnum.FrontHP, MotorTypeEnum.LEFT);
		TsxMotorValue tfr = initMotor(MotorEnum.FrontHP, MotorTypeEnum.RIGHT);

		TsxMotorValue trl = initMotor(MotorEnum.BackHP, MotorTypeEnum.LEFT);
		TsxMotorValue trr = initMotor(MotorEnum.BackHP, MotorTypeEnum.RIGHT);

		// HP motors start at 0x8000 (32768), the middle of their 0 to 0xffff raw range, while all
		// other motors start at 0.
		tfl.setValue(0x8000);
		tfr.setValue(0x8000);
		trl.setValue(0x8000);
		trr.setValue(0x8000);

		// everybody needs focus, iris and zoom
		result.put(tl.getName(), tl);
		result.put(tr.getName(), tr);
		result.put(il.getName(), il);
		result.put(ir.getName(), ir);
		result.put(zl.getName(), zl);
		result.put(zr.getName(), zr);

		// from here on it depends on the used rig type
		switch (rigVersion) {
		// TODO: Find out if values are ok for all studios

		case TS1:
			ar.setMinMetricValue(0);
			ar.setMaxMetricValue(120);

			cl.setMinMetricValue(0);
			cl.setMaxMetricValue(120);

			cr.setMinMetricValue(0);
			cr.setMaxMetricValue(120);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);
			break;

		case TS2N:
			ar.setMinMetricValue(0);
			ar.setMaxMetricValue(76.85);
			
			cr.setMinMetricValue(0);
			cr.setMaxMetricValue(86.9);
			
			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS2W:
			ar.setMinMetricValue(-4.097);
			ar.setMaxMetricValue(122.52);
			
			cr.setMinMetricValue(-4.097);
			cr.setMaxMetricValue(130.674);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS2Studio:
			ar.setMinMetricValue(-4.097);
			ar.setMaxMetricValue(122.52);
			
			cr.setMinMetricValue(-4.097);
			cr.setMaxMetricValue(130.674);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS3:
			ar.setMinMetricValue(0);
			ar.setMaxMetricValue(160);
			
			cr.setMinMetricValue(0);
			cr.setMaxMetricValue(160);

			result.put(ar.getName(), ar);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS3V:
			ar.setMinMetricValue(0);
			ar.setMaxMetricValue(160);
			
			cr.setMinMetricValue(0);
			cr.setMaxMetricValue(160);

			result.put(ar.getName(), ar);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS4N:
			ar.setMinMetricValue(20);
			ar.setMaxMetricValue(160);
			
			cr.setMinMetricValue(20);
			cr.setMaxMetricValue(160);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);
			
			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case TS4W:
			ar.setMinMetricValue(20);
			ar.setMaxMetricValue(320);

			cr.setMinMetricValue(20);
			cr.setMaxMetricValue(320);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);
			
			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;

		case TS5:
			ar.setMinMetricValue(-4.097);
			ar.setMaxMetricValue(122.52);
			
			cr.setMinMetricValue(-4.097);
			cr.setMaxMetricValue(130.674);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		case HELIX:
			ar.setMinMetricValue(-4.097);
			ar.setMaxMetricValue(122.52);

			cr.setMinMetricValue(-4.097);
			cr.setMaxMetricValue(130.674);

			cl.setMinMetricValue(-4.5);
			cl.setMaxMetricValue(16.5);

			result.put(ar.getName(), ar);
			result.put(cl.getName(), cl);
			result.put(cr.getName(), cr);

			result.put(tfr.getName(), tfr);
			result.put(trr.getName(), trr);
			break;
		default:
			// must not occure
		}

		return result;
	}

	/**
	 * Returns one Front3D right to Back3D right limit pair for each known version. There is no
	 * default case, so UNKNOWN gets an empty list.
	 */
	private static List<TsxMotorLimitPair> createDefaultLimits(RigVersionEnum rigVersion, TsxRigData rig) {
		List<TsxMotorLimitPair> result = new Vector<TsxMotorLimitPair>();

		// limit values
		int abLow = 14000;
		// 51535 is 65535 - 14000, so each limit keeps a 14000 step margin from its end of the 0 to
		// 0xffff raw range. Every case below assigns these same four values.
		int baHigh = 51535;
		int baLow = 14000;
		int abHigh = 51535;

		// motors to limit
		TsxMotorValue motorA = null;
		TsxMotorValue motorB = null;

		switch (rigVersion) {
		// TODO: find out if valies are okay

		case TS1:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;

			// Looks the motors up in the rig by rail name plus side name, so the rig's motors must
			// already be set; initMembers does that before calling here.
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());

			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS2N:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS2W:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS2Studio:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS3:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS3V:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		// TS4N and TS4W share one branch because their limits are identical.
		case TS4N:
		case TS4W:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case TS5:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		case HELIX:
			abLow = 14000;
			baHigh = 51535;
			baLow = 14000;
			abHigh = 51535;
			
			motorA = rig.get(MotorEnum.Front3D.toString() + MotorTypeEnum.RIGHT.toString());
			motorB = rig.get(MotorEnum.Back3D.toString() + MotorTypeEnum.RIGHT.toString());
			
			result.add(new TsxMotorLimitPair(motorA, motorB, abLow, abHigh, baLow, baHigh));
			break;
		}

		return result;
	}

	/**
	 * Returns the rig data with the given name.
	 * If no such data exists <code>null</code> is returned.  
	 * 
	 * @param name the name of the rig
	 * @return {@link TsxRigData}
	 */
	public TsxRigData getRigData(String name) {
		// Default rigs are keyed by rigVersion2String and loaded ones by their name attribute, so
		// the lookup must use the same text exactly, case included.
		return getRigDataMap().get(name);
	}
	
	/**
	 * Adds the rig or replaces one with the same name; a null rigData throws NullPointerException
	 * at getName().
	 */
	public void putRigData(TsxRigData rigData) {
		getRigDataMap().put(rigData.getName(), rigData);
	}

	/**
	 * Sets the rig data map all rig data is stored in.
	 * 
	 * @param rigMap the map containing the rig data
	 */
	public void setRigDataMap(Map<String, TsxRigData> rigMap) {
		// Keeps the given map object itself, so later changes made by the caller show up here;
		// load() uses this to install its fresh map.
		this.rigDataMap = rigMap;
	}

	/**
	 * Returns the rig data map all rig data is stored in.
	 * @return the map containing the rig data
	 */
	public Map<String, TsxRigData> getRigDataMap() {
		// Returns the live map; callers that change it change this collection and what save()
		// writes.
		return rigDataMap;
	}
}
