package tsx.calibration;

import com.j3d.generics.utils.MetricUnit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * TsxLensDataCollection is a container class for all TsxLensData objects that
 * are defined in the corresponding xml file.
 * 
 * @see TsxData TsxLensData
 */
public class TsxLensDataCollection extends TsxData {

	/**
	 * Lens data collection XML DTD.
	 */
	public static final String XML_DTD_NAME = "LensDataCollection";
	/**
	 * Lens data xml public ID.
	 */
	public static final String XML_DTD_PUBLIC_ID = "-//3ality//tsx//lens data";
	/**
	 * Lens data collection XML system ID
	 */
	public static final String XML_DTD_SYSTEM_ID = "http://dtd.vendor.example/TsxLensData.dtd";

	/** Lens data collection node */
	public static final String NODE_LENS_DATA_COLLECTION = "LensDataCollection";
	/** Lens data node */
	public static final String NODE_LENS_DATA = "LensData";
	/** Focus increment node */
	public static final String NODE_FOCUS_INCREMENT = "FocusIncrement";
	/** Focus metric node */
	public static final String NODE_FOCUS_METRIC = "FocusMetric";
	/** Iris increment node */
	public static final String NODE_IRIS_INCREMENT = "IrisIncrement";
	/** Iris metric node */
	public static final String NODE_IRIS_METRIC = "IrisMetric";
	/** Zoom increment node */
	public static final String NODE_ZOOM_INCREMENT = "ZoomIncrement";
	/** Zoom metric node */
	public static final String NODE_ZOOM_METRIC = "ZoomMetric";

	/** Lens data name attribute */
	public static final String ATTRIBUTE_NAME = "name";
	/** Lens data length attribute */
	public static final String ATTRIBUTE_LENGTH = "length";
	/** Lens data diameter attribute */
	public static final String ATTRIBUTE_DIAMETER = "diameter";
	/** Lens data unit attribute */
	public static final String ATTRIBUTE_UNIT = "unit";
	/** Lens data focus inf attribute */
	public static final String ATTRIBUTE_INFINITY = "inf";
	/** Lens data iris close attribute */
	public static final String ATTRIBUTE_CLOSED = "closed";

	private static final double DEFAULT_CLOSED = 0.0;
	private static final double DEFAULT_INFINITY = 200.0;

	private static final MetricUnit DEFAULT_UNIT_FOCUS = MetricUnit.mm;
	private static final MetricUnit DEFAULT_UNIT_IRIS = MetricUnit.T; // T-number
	private static final MetricUnit DEFAULT_UNIT_ZOOM = MetricUnit.in;

	private static final String DEFAULT_NAME = "unknown";
	private static final TsxMetricValue DEFAULT_LENGTH = new TsxMetricValue(
			"10 cm");
	private static final TsxMetricValue DEFAULT_DIAMETER = new TsxMetricValue(
			"50 mm");

	/**
	 * Each default table has three points that pair by index with the metric array below, e.g.
	 * increment 0x00008000 with metric 3.0.
	 */
	private static final Integer[] DEFAULT_FOCUS_INCREMENT = new Integer[] {
			0x00000000, 0x00008000, 0x0000ffff };
	private static final Double[] DEFAULT_FOCUS_METRIC = new Double[] { 0.0,
			3.0, 200.0 };

	private static final Integer[] DEFAULT_IRIS_INCREMENT = new Integer[] {
			0x00000000, 0x00008000, 0x0000ffff };
	private static final Double[] DEFAULT_IRIS_METRIC = new Double[] { 0.0,
			3.0, 200.0 };

	private static final Integer[] DEFAULT_ZOOM_INCREMENT = new Integer[] {
			0x00000000, 0x00008000, 0x0000ffff };
	private static final Double[] DEFAULT_ZOOM_METRIC = new Double[] { 0.0,
			3.0, 200.0 };

	/**
	 * Map to store TsxLensData objects by name.
	 */
	private Map<String, TsxLensData> lensDataMap;

	/**
	 * Default constructor.
	 */
	public TsxLensDataCollection() {
		initMembers();
	}

	/**
	 * Constructs object and sets xml path name.
	 * 
	 * @param fileName
	 *            Name of xml file.
	 */
	public TsxLensDataCollection(String fileName) throws Exception {
		// This constructor does not call initMembers. The lens map stays null until load() runs,
		// so load() must be called before any put or get.
		super(fileName);
	}

	/**
	 * Loads the file and save all data to map.
	 */
	public void load() throws Exception {
		// Resets the map to hold only the "unknown" default entry before parsing, so a reload
		// never keeps lenses from an earlier file. A lens in the file named "unknown" replaces
		// that default.
		initMembers();
		// create input stream
		InputStream in = new FileInputStream(getFile());
		// create xml input factory
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// create xml parser
		XMLEventReader parser = factory.createXMLEventReader(in);
		XMLEvent event;
		String name;
		boolean rightData = false;

		// DTD type name, public ID and system ID are read from the file itself. External entities
		// are switched off on the factory, so the DOCTYPE is not resolved while parsing the
		// events.
		parseDTDInfo(getFile());

		while (parser.hasNext()) {
			event = parser.nextEvent();
			switch (event.getEventType()) {
			case XMLEvent.START_ELEMENT:
				// QName.toString() gives "{uri}local" for a namespaced element, so only
				// unqualified element names match the node constants. Matching ignores case.
				name = ((StartElement) event).getName().toString();
				// add node LensData
				if (name.equalsIgnoreCase(NODE_LENS_DATA)) {
					TsxLensData lensData = null;
					// parse LensData object
					try {
						// parseLensData reads events up to and including the matching LensData end
						// tag. The outer loop then carries on after that lens, so its children are
						// never seen here.
						lensData = parseLensData(parser, event.asStartElement());
					} catch (Exception e) {
						// Both the reader and the stream are closed before rethrowing, so a
						// malformed lens does not leave the file open.
						parser.close();
						in.close();

						throw e;
					}
					//add lensData object to map.
					putLensData(lensData.getName(), lensData);
					// One parsed lens is enough for the file to count as valid lens data.
					rightData = true;
				}
				break;
			default:
				// nothing to do
				break;
			}
		}

		parser.close();
		in.close();

		parser = null;
		factory = null;
		in = null;

		// A file with no LensData element is rejected here. loaded then stays false, because
		// initMembers cleared it above.
		if (rightData == false)
			throw new WrongDataException("Please choose valid LensData file");

		loaded = true;
	}

	/**
	 * Saves all defined lens data to the xml file.
	 */
	public void save() throws Exception {
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		FileOutputStream out = new FileOutputStream(getFile());

		XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		XMLEvent startLensDataCollection = eventFactory.createStartElement("",
				"", NODE_LENS_DATA_COLLECTION);
		XMLEvent endLensDataCollection = eventFactory.createEndElement("", "",
				NODE_LENS_DATA_COLLECTION);

		// CRLF line breaks between elements are only for layout. load() ignores whitespace outside
		// list elements.
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		// Order matters. Header, root start tag, all lenses, root end tag, then footer, so the
		// document stays well formed.
		writeHeader(writer, eventFactory);

		writer.add(startLensDataCollection);
		writer.add(lineBreak);

		writeLensData(writer, eventFactory);

		writer.add(endLensDataCollection);

		writeFooter(writer, eventFactory);

		// The writer is flushed before the stream is closed, so buffered events reach the file.
		writer.flush();

		out.close();
		writer.close();

		lineBreak = null;
		endLensDataCollection = null;
		startLensDataCollection = null;
		eventFactory = null;
		writer = null;
		outputFactory = null;
	}

	/**
	 * Returns the increment value for the given metric value of a lens part.
	 * 
	 * @return increment of the lens part as int, -1 if none
	 * @param lensName
	 *            Name of the lens.
	 * @param part
	 *            Focus, Iris or Zoom.
	 * @param metric
	 *            Metric value.
	 */
	public int getIncrement(String lensName,
			TsxData.LensEnum part,
			double metric) {
		// Stays -1 only if part matches none of the three cases. lensName must name a lens in the
		// map, since getLensData returns null for an unknown name.
		int result = -1;

		switch (part) {
		case Focus:
			result = getLensData(lensName).getFocus().getIncrement(metric);
			break;
		case Iris:
			result = getLensData(lensName).getIris().getIncrement(metric);
			break;
		case Zoom:
			result = getLensData(lensName).getZoom().getIncrement(metric);
			break;
		}

		return result;
	}

	/**
	 * Returns the increment value for the given metric value of a lens part.
	 * 
	 * @return increment of the lens part as String
	 * @param lensName
	 *            Name of the lens.
	 * @param part
	 *            Focus, Iris or Zoom.
	 * @param metric
	 *            Metric value.
	 */
	public String getIncrementString(String lensName, LensEnum part,
			double metric) {
		// Same lookup as getIncrement, but the table formats the result. lensName must be present
		// in the map.
		String result = null;

		switch (part) {
		case Focus:
			result = getLensData(lensName).getFocus().getIncrementString(metric);
			break;
		case Iris:
			result = getLensData(lensName).getIris().getIncrementString(metric);
			break;
		case Zoom:
			result = getLensData(lensName).getZoom().getIncrementString(metric);
			break;
		}

		return result;
	}

	/**
	 * Returns the metric value for the given increment of a lens part.
	 * 
	 * @return metric value of the lens part as double
	 * @param lensName
	 *            Name of the lens.
	 * @param part
	 *            Focus, Iris or Zoom.
	 * @param increment
	 *            Increment value.
	 */
	public double getMetric(String lensName, LensEnum part, int increment) {
		// Returns 0.0 only if part matches none of the cases. The table converts the increment
		// back to a metric value.
		double result = 0.0;

		switch (part) {
		case Focus:
			result = getLensData(lensName).getFocus().getMetric(increment);
			break;
		case Iris:
			result = getLensData(lensName).getIris().getMetric(increment);
			break;
		case Zoom:
			result = getLensData(lensName).getZoom().getMetric(increment);
			break;
		}

		return result;
	}

	/**
	 * Returns the metric value for the given increment of a lens part.
	 * 
	 * @return metric value of the lens part as String
	 * @param lensName
	 *            Name of the lens.
	 * @param part
	 *            Focus, Iris or Zoom.
	 * @param increment
	 *            Increment value.
	 */
	public String getMetricString(String lensName, LensEnum part, int increment) {
		// The table formats the metric. The result stays null only for an unmatched part.
		String result = null;

		switch (part) {
		case Focus:
			result = getLensData(lensName).getFocus().getMetricString(increment);
			break;
		case Iris:
			result = getLensData(lensName).getIris().getMetricString(increment);
			break;
		case Zoom:
			result = getLensData(lensName).getZoom().getMetricString(increment);
			break;
		}

		return result;
	}

	/**
	 * Returns the metric value for the given increment of a lens part.
	 * 
	 * @return metric value of the lens part as formatted String
	 * @param lensName
	 *            Name of the lens.
	 * @param part
	 *            Focus, Iris or Zoom.
	 * @param increment
	 *            Increment value.
	 * @param intPlaces
	 *            Number of integer places.
	 * @param decPlaces
	 *            Number of decimal places.
	 */
	public String getMetricString(String lensName, LensEnum part,
			int increment, int intPlaces, int decPlaces) {
		// Integer and decimal place counts go unchanged to the selected table's formatter.
		String result = null;

		switch (part) {
		case Focus:
			result = getLensData(lensName).getFocus().getMetricString(
					increment, intPlaces, decPlaces);
			break;
		case Iris:
			result = getLensData(lensName).getIris().getMetricString(increment,
					intPlaces, decPlaces);
			break;
		case Zoom:
			result = getLensData(lensName).getZoom().getMetricString(increment,
					intPlaces, decPlaces);
			break;
		}

		return result;
	}

	/**
	 * Returns lens data map with TsxLensData objects.
	 * 
	 * @return Map Map for lens data.
	 */
	public Map<String, TsxLensData> getLensDataMap() {
		return lensDataMap;
	}

	/**
	 * Sets lens data map.
	 * 
	 * @param val
	 *            New map with lens data.
	 */
	public void setLensDataMap(Map<String, TsxLensData> val) {
		// Replaces the map wholesale. The default "unknown" entry is present only if the given map
		// holds it.
		lensDataMap = val;
	}

	/**
	 * Adds/overwrites a new lens data object.
	 * 
	 * @param name
	 *            Name of lens data object.
	 * @param lensData
	 *            New lens data object.
	 */
	public void putLensData(String name, TsxLensData lensData) {
		// An existing entry with the same name is overwritten. load() relies on this, so a later
		// lens of the same name wins.
		getLensDataMap().put(name, lensData);
	}

	/**
	 * Gets a lens data object by given name. Returns null if there is no object
	 * with the given name.
	 * 
	 * @param name
	 *            Name of lens data object.
	 * @return Desired lens data object.
	 */
	public TsxLensData getLensData(String name) {
		// Returns null for a name that is not present. The get and convert methods above
		// dereference the result without checking.
		return getLensDataMap().get(name);
	}

	/**
	 * Initiates members with default values.
	 */
	private void initMembers() {

		// DTD fields are filled only when still unset. Values that parseDTDInfo read from a file
		// survive later resets.
		if (typeName == null)
			typeName = XML_DTD_NAME;

		if (publicId == null)
			publicId = XML_DTD_PUBLIC_ID;

		if (systemId == null)
			systemId = XML_DTD_SYSTEM_ID;

		lensDataMap = new HashMap<String, TsxLensData>();
		// Every fresh collection holds one default lens, so lookups under "unknown" work even
		// before a file is loaded.
		lensDataMap.put(DEFAULT_NAME, createLensData(DEFAULT_NAME));

		loaded = false;
	}

	/**
	 * Builds a lens from the static default tables. Each table gets its own new lists, so changing
	 * one lens never alters the shared default arrays.
	 */
	private TsxLensData createLensData(String name) {
		List<Integer> focusIncrements = new Vector<Integer>();
		List<Integer> irisIncrements = new Vector<Integer>();
		List<Integer> zoomIncrements = new Vector<Integer>();
		List<Double> focusMetrics = new Vector<Double>();
		List<Double> irisMetrics = new Vector<Double>();
		List<Double> zoomMetrics = new Vector<Double>();

		for (Integer element : DEFAULT_FOCUS_INCREMENT)
			focusIncrements.add(element);

		for (Integer element : DEFAULT_IRIS_INCREMENT)
			irisIncrements.add(element);

		for (Integer element : DEFAULT_ZOOM_INCREMENT)
			zoomIncrements.add(element);

		for (Double element : DEFAULT_FOCUS_METRIC)
			focusMetrics.add(element);

		for (Double element : DEFAULT_IRIS_METRIC)
			irisMetrics.add(element);

		for (Double element : DEFAULT_ZOOM_METRIC)
			zoomMetrics.add(element);

		// The focus table takes DEFAULT_INFINITY and negative infinity. The iris table takes
		// positive infinity and DEFAULT_CLOSED. The zoom table uses the constructor without these
		// two bounds.
		TsxMetricLookupTable focus = new TsxMetricLookupTable(DEFAULT_UNIT_FOCUS,
				DEFAULT_INFINITY, Double.NEGATIVE_INFINITY, focusIncrements,
				focusMetrics);
		TsxMetricLookupTable iris = new TsxMetricLookupTable(DEFAULT_UNIT_IRIS,
				Double.POSITIVE_INFINITY, DEFAULT_CLOSED, irisIncrements,
				irisMetrics);
		TsxMetricLookupTable zoom = new TsxMetricLookupTable(DEFAULT_UNIT_ZOOM,
				zoomIncrements, zoomMetrics);

		return new TsxLensData(name, DEFAULT_LENGTH, DEFAULT_DIAMETER, focus,
				iris, zoom);
	}

	/**
	 * parse a lensdata object
	 * 
	 * @param parser
	 * @param element
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 * @throws WrongDataException
	 */
	private TsxLensData parseLensData(XMLEventReader parser, StartElement element)
			throws XMLStreamException, IllegalArgumentException, WrongDataException {
		// additional variables
		XMLEvent event;

		TsxLensData result = null;

		// The message lists the name of each missing attribute. If its length is unchanged,
		// nothing was missing, e.g. "LensData - Missing attributes: length diameter" when only
		// name is given.
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();

		String name = null;
		String length = null;
		String diameter = null;

		String startElement = null;
		String endElement = null;
		// closed and inf start at negative and positive infinity. They keep those values when no
		// child element carries the attribute.
		double closed = Double.NEGATIVE_INFINITY;
		double inf = Double.POSITIVE_INFINITY;

		MetricUnit focusUnit = null;
		MetricUnit irisUnit = null;
		MetricUnit zoomUnit = null;

		List<Integer> focusIncrements = null;
		List<Integer> irisIncrements = null;
		List<Integer> zoomIncrements = null;

		List<Double> focusMetrics = null;
		List<Double> irisMetrics = null;
		List<Double> zoomMetrics = null;

		TsxMetricLookupTable focus = null;
		TsxMetricLookupTable iris = null;
		TsxMetricLookupTable zoom = null;

		String attrName;

		// get all attributes
		Iterator<?> attributes = element.getAttributes();
		// iterate through attributes
		while (attributes.hasNext()) {
			// get next attribute
			Attribute attribute = (Attribute) attributes.next();
			attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME))
				name = attribute.getValue();
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_LENGTH))
				length = attribute.getValue();
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_DIAMETER))
				diameter = attribute.getValue();
		}

		if (name == null)
			errorMsg = errorMsg + ATTRIBUTE_NAME + " ";
		if (length == null)
			errorMsg = errorMsg + ATTRIBUTE_LENGTH + " ";
		if (diameter == null)
			errorMsg = errorMsg + ATTRIBUTE_DIAMETER + " ";

		if (errorMsg.length() != noErrorLength)
			throw new WrongDataException(errorMsg.trim());

		// while parser has more events
		while (parser.hasNext()) {
			// read event from parser
			event = parser.nextEvent();

			// switch over event itself
			switch (event.getEventType()) {
			case XMLEvent.START_ELEMENT:
				startElement = ((StartElement) event).getName().toString();

				// get the attributes as well
				Iterator<?> attributes1 = ((StartElement) event).getAttributes();

				// loop to iterate through all attributes
				while (attributes1.hasNext()) {
					// get next attribute
					Attribute attribute = (Attribute) attributes1.next();
					attrName = attribute.getName().toString();

					// A unit is kept only when it sits on one of the three metric elements. closed
					// and inf are taken from any child element, and if several carry them the last
					// one read wins for the whole lens.
					if (attrName.equalsIgnoreCase(ATTRIBUTE_UNIT)) {
						if (startElement.equalsIgnoreCase(NODE_FOCUS_METRIC)) {
							focusUnit = parseUnit(attribute.getValue());
						} else if (startElement.equalsIgnoreCase(NODE_IRIS_METRIC)) {
							irisUnit = parseUnit(attribute.getValue());
						} else if (startElement.equalsIgnoreCase(NODE_ZOOM_METRIC)) {
							zoomUnit = parseUnit(attribute.getValue());
						}
					} else if (attrName.equalsIgnoreCase(ATTRIBUTE_CLOSED)) {
						closed = Double.parseDouble(attribute.getValue());
					} else if (attrName.equalsIgnoreCase(ATTRIBUTE_INFINITY))
						inf = Double.parseDouble(attribute.getValue());
				}

				// Each list element replaces the earlier one of the same kind, so a repeated
				// element keeps only its last values. A list or unit that never appears stays null
				// when the tables are built.
				if (startElement.equalsIgnoreCase(NODE_FOCUS_INCREMENT)) {
					focusIncrements = parseListInteger(parser, event
							.asStartElement());
				} else if (startElement.equalsIgnoreCase(NODE_IRIS_INCREMENT)) {
					irisIncrements = parseListInteger(parser, event
							.asStartElement());
				} else if (startElement.equalsIgnoreCase(NODE_ZOOM_INCREMENT)) {
					zoomIncrements = parseListInteger(parser, event
							.asStartElement());
				} else if (startElement.equalsIgnoreCase(NODE_FOCUS_METRIC)) {
					focusMetrics = parseListDouble(parser, event.asStartElement());
				} else if (startElement.equalsIgnoreCase(NODE_IRIS_METRIC)) {
					irisMetrics = parseListDouble(parser, event.asStartElement());
				} else if (startElement.equalsIgnoreCase(NODE_ZOOM_METRIC)) {
					zoomMetrics = parseListDouble(parser, event.asStartElement());
				}
				break;

			// Only the LensData end tag finishes the lens. End tags of child lists are consumed
			// inside parseList's callers or ignored here.
			case XMLEvent.END_ELEMENT:
				endElement = ((EndElement) event).getName().toString();

				if (endElement.equalsIgnoreCase(NODE_LENS_DATA)) {
					// create lensData here and return
					focus = new TsxMetricLookupTable(focusUnit, inf,
							Double.NEGATIVE_INFINITY, focusIncrements,
							focusMetrics);
					iris = new TsxMetricLookupTable(irisUnit,
							Double.POSITIVE_INFINITY, closed, irisIncrements,
							irisMetrics);
					zoom = new TsxMetricLookupTable(zoomUnit, zoomIncrements,
							zoomMetrics);

					result = new TsxLensData(name, length, diameter, focus, iris,
							zoom);

					return result;
				}
				break;
			default:
				break;
			}
		}
		// Reached only when the input ends before the LensData end tag.
		throw new XMLStreamException("Unknown error in node "
				+ element.asStartElement().getName().toString());
	}

	/**
	 * parses a whitespace separated list of values of an increment or metric
	 * node and returns a Vector of strings; "inf" and "closed" tokens are
	 * replaced by the values of the corresponding attributes
	 * 
	 * @param parser
	 * @param element
	 * @return Vector with the string type list
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 */
	private List<String> parseList(XMLEventReader parser, StartElement element) throws XMLStreamException,
			IllegalArgumentException {

		// additional variables
		String value;
		String name;
		List<String> result = null;
		double inf = Double.POSITIVE_INFINITY;
		double closed = Double.NEGATIVE_INFINITY;

		String elementName = element.getName().toString();

		// xml events
		StringTokenizer tokenizer = new StringTokenizer(parser.nextEvent()
				.asCharacters().getData());

		// get all attributes
		Iterator<?> attributes = element.getAttributes();
		// iterate through attributes
		while (attributes.hasNext()) {
			// get next attribute
			Attribute attribute = (Attribute) attributes.next();
			name = attribute.getName().toString();
			// inf and closed here come only from this element's own attributes. They are separate
			// from the lens-wide values in parseLensData.
			if (name.equalsIgnoreCase(ATTRIBUTE_INFINITY)) {
				inf = Double.parseDouble(attribute.getValue());
			} else if (name.equalsIgnoreCase(ATTRIBUTE_CLOSED))
				closed = Double.parseDouble(attribute.getValue());
		}

		// parse data into result based on the type

		if (elementName.equalsIgnoreCase(NODE_FOCUS_INCREMENT)
				|| elementName.equalsIgnoreCase(NODE_IRIS_INCREMENT)
				|| elementName.equalsIgnoreCase(NODE_ZOOM_INCREMENT)) {
			result = new Vector<String>();

			// Increment tokens are passed on verbatim. parseListInteger then parses them as
			// decimal int values, so a token that parseInt does not accept throws
			// NumberFormatException.
			while (tokenizer.hasMoreTokens()) {
				value = tokenizer.nextToken();
				result.add(new String(value));
			}

		} else if (elementName.equalsIgnoreCase(NODE_FOCUS_METRIC)
				|| elementName.equalsIgnoreCase(NODE_IRIS_METRIC)
				|| elementName.equalsIgnoreCase(NODE_ZOOM_METRIC)) {
			result = new Vector<String>();

			while (tokenizer.hasMoreTokens()) {
				value = tokenizer.nextToken();
				// In metric lists the words "closed" and "inf" stand for this element's attribute
				// values. Without such an attribute they become "-Infinity" or "Infinity", which
				// Double.parseDouble reads back as infinities.
				if (value.equalsIgnoreCase(ATTRIBUTE_CLOSED))
					result.add(Double.toString(closed));
				else if (value.equalsIgnoreCase(ATTRIBUTE_INFINITY))
					result.add(Double.toString(inf));
				else
					result.add(new String(value));
			}
		}
		// Stays null for an element name outside the six list nodes. The callers invoke this
		// method only for those six.
		return result;
	}

	/**
	 * calls parse list and parses the list into the correct number format, ie.
	 * integer in this case
	 * 
	 * @param parser
	 * @param element
	 * @return
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 */
	private List<Integer> parseListInteger(XMLEventReader parser, StartElement element)
			throws XMLStreamException, IllegalArgumentException {
		List<Integer> result = new Vector<Integer>();// return variable
		List<String> temp = parseList(parser, element);// temporary
														// variable

		Iterator<String> iter = temp.iterator();
		while (iter.hasNext()) {
			// The order of the increments is kept as written, so the entries still pair by index
			// with the metric list.
			result.add(Integer.parseInt(iter.next()));
		}
		return result;
	}

	/**
	 * calls parse list and parses the list into the correct number format, ie.
	 * double in this case
	 * 
	 * @param parser
	 * @param element
	 * @return
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 */
	private List<Double> parseListDouble(XMLEventReader parser, StartElement element)
			throws XMLStreamException, IllegalArgumentException {
		List<Double> result = new Vector<Double>();// return variable
		List<String> temp = parseList(parser, element);// temporary
														// variable

		Iterator<String> iter = temp.iterator();
		while (iter.hasNext()) {
			// A non-numeric token other than the closed and inf words throws
			// NumberFormatException.
			result.add(Double.parseDouble(iter.next()));
		}
		return result;
	}

	// ---------------------------------------------------------------
	// Write Methods
	// ---------------------------------------------------------------

	/**
	 * writes the lens data to the xml
	 * 
	 * @param writer
	 * @param eventFactory
	 * @throws XMLStreamException
	 */
	private void writeLensData(XMLEventWriter writer,
			XMLEventFactory eventFactory) throws XMLStreamException {

		XMLEvent start;
		XMLEvent end;
		XMLEvent attrName;
		XMLEvent attrLength;
		XMLEvent attrDiameter;
		XMLEvent startFocusIncrement;
		XMLEvent endFocusIncrement;
		XMLEvent startFocusMetric;
		XMLEvent endFocusMetric;
		XMLEvent attrFocusUnit;
		XMLEvent attrFocusInf;
		XMLEvent startIrisIncrement;
		XMLEvent endIrisIncrement;
		XMLEvent startIrisMetric;
		XMLEvent endIrisMetric;
		XMLEvent attrIrisUnit;
		XMLEvent attrIrisClosed;
		XMLEvent startZoomIncrement;
		XMLEvent endZoomIncrement;
		XMLEvent startZoomMetric;
		XMLEvent endZoomMetric;
		XMLEvent attrZoomUnit;

		XMLEvent indent = eventFactory.createSpace("    ");
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		XMLEvent focusIncrements;
		XMLEvent focusMetrics;
		XMLEvent irisIncrements;
		XMLEvent irisMetrics;
		XMLEvent zoomIncrements;
		XMLEvent zoomMetrics;

		Map<String, TsxLensData> values = getLensDataMap();
		// Lenses are written in HashMap key order, so their order in the file can differ from load
		// order and between saves. The default "unknown" lens is written as well.
		Object[] keyArray = values.keySet().toArray();
		for (int i = 0; i < keyArray.length; i++) {
			String key = (String) keyArray[i];
			TsxLensData lensData = getLensData(key);

			start = eventFactory.createStartElement("", "", NODE_LENS_DATA);
			end = eventFactory.createEndElement("", "", NODE_LENS_DATA);

			startFocusIncrement = eventFactory.createStartElement("", "",
					NODE_FOCUS_INCREMENT);
			endFocusIncrement = eventFactory.createEndElement("", "",
					NODE_FOCUS_INCREMENT);

			startFocusMetric = eventFactory.createStartElement("", "",
					NODE_FOCUS_METRIC);
			endFocusMetric = eventFactory
					.createEndElement("", "", NODE_FOCUS_METRIC);

			startIrisIncrement = eventFactory.createStartElement("", "",
					NODE_IRIS_INCREMENT);
			endIrisIncrement = eventFactory.createEndElement("", "",
					NODE_IRIS_INCREMENT);

			startIrisMetric = eventFactory.createStartElement("", "",
					NODE_IRIS_METRIC);
			endIrisMetric = eventFactory.createEndElement("", "",
					NODE_IRIS_METRIC);

			startZoomIncrement = eventFactory.createStartElement("", "",
					NODE_ZOOM_INCREMENT);
			endZoomIncrement = eventFactory.createEndElement("", "",
					NODE_ZOOM_INCREMENT);

			startZoomMetric = eventFactory.createStartElement("", "",
					NODE_ZOOM_METRIC);
			endZoomMetric = eventFactory
					.createEndElement("", "", NODE_ZOOM_METRIC);

			// Attribute events must be added straight after their start element and before any
			// content. The write sequence below keeps that order.
			attrName = eventFactory.createAttribute(ATTRIBUTE_NAME, lensData
					.getName());
			attrLength = eventFactory.createAttribute(ATTRIBUTE_LENGTH,
					lensData.getLength().toString());
			attrDiameter = eventFactory.createAttribute(ATTRIBUTE_DIAMETER,
					lensData.getDiameter().toString());

			attrFocusUnit = eventFactory.createAttribute(ATTRIBUTE_UNIT,
					lensData.getFocus().getUnitString());
			// inf is written only on FocusMetric and closed only on IrisMetric. On reload they are
			// read back from wherever they appear in the lens.
			attrFocusInf = eventFactory.createAttribute(ATTRIBUTE_INFINITY,
					Double.toString(lensData.getFocus().getInf()));

			attrIrisUnit = eventFactory.createAttribute(ATTRIBUTE_UNIT,
					lensData.getIris().getUnitString());
			attrIrisClosed = eventFactory.createAttribute(ATTRIBUTE_CLOSED,
					Double.toString(lensData.getIris().getClosed()));

			attrZoomUnit = eventFactory.createAttribute(ATTRIBUTE_UNIT, lensData
					.getZoom().getUnitString());

			// List contents are written as character events built from the tables' own strings.
			// parseList later splits them on whitespace.
			focusIncrements = eventFactory.createSpace(lensData.getFocus()
					.getIncrementsString());
			focusMetrics = eventFactory.createSpace(lensData.getFocus()
					.getMetricsString());

			irisIncrements = eventFactory.createSpace(lensData.getIris()
					.getIncrementsString());
			irisMetrics = eventFactory.createSpace(lensData.getIris()
					.getMetricsString());

			zoomIncrements = eventFactory.createSpace(lensData.getZoom()
					.getIncrementsString());
			zoomMetrics = eventFactory.createSpace(lensData.getZoom()
					.getMetricsString());

			// Lenses are indented one level and list elements two, using four spaces per level.
			writer.add(indent);
			writer.add(start);
			writer.add(attrName);
			writer.add(attrLength);
			writer.add(attrDiameter);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startFocusIncrement);
			writer.add(focusIncrements);
			writer.add(endFocusIncrement);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startFocusMetric);
			writer.add(attrFocusUnit);
			writer.add(attrFocusInf);
			writer.add(focusMetrics);
			writer.add(endFocusMetric);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startIrisIncrement);
			writer.add(irisIncrements);
			writer.add(endIrisIncrement);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startIrisMetric);
			writer.add(attrIrisUnit);
			writer.add(attrIrisClosed);
			writer.add(irisMetrics);
			writer.add(endIrisMetric);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startZoomIncrement);
			writer.add(zoomIncrements);
			writer.add(endZoomIncrement);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(indent);
			writer.add(startZoomMetric);
			writer.add(attrZoomUnit);
			writer.add(zoomMetrics);
			writer.add(endZoomMetric);
			writer.add(lineBreak);

			writer.add(indent);
			writer.add(end);
			writer.add(lineBreak);
		}
	}

}
