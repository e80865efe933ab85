package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.MetricUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import tsx.control.MotorIdentifier;

public abstract class TsxData extends Observable {
	public enum SpcModelEnum {
		SPC_5000("SPC-5000"),
		SPC_7000("SPC-7000"),
		SPC_UNKNOWN("Unknown");

		private String name;

		private SpcModelEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}
	}

	public static final String RIG_VERSION_UNKNOWN    = RigVersionEnum.UNKNOWN.getName();
	public static final String RIG_VERSION_TS1        = RigVersionEnum.TS1.getName();
	public static final String RIG_VERSION_TS2N       = RigVersionEnum.TS2N.getName();
	public static final String RIG_VERSION_TS2W       = RigVersionEnum.TS2W.getName();
	public static final String RIG_VERSION_TS2Studio  = RigVersionEnum.TS2Studio.getName();
	public static final String RIG_VERSION_TS3        = RigVersionEnum.TS3.getName();
	public static final String RIG_VERSION_TS3V       = RigVersionEnum.TS3V.getName();
	public static final String RIG_VERSION_TS4N       = RigVersionEnum.TS4N.getName();
	public static final String RIG_VERSION_TS4W       = RigVersionEnum.TS4W.getName();
	public static final String RIG_VERSION_TS5        = RigVersionEnum.TS5.getName();
	public static final String RIG_VERSION_HELIX      = RigVersionEnum.HELIX.getName();

	public static final String XML_VERSION = "1.0";
	public static final String XML_ENCODING = "UTF-8";

	public static final String SPC_MODEL_UNKNOWN = "SPC-UNKNOWN";
	public static final String SPC_MODEL_5000 = "SPC-5000";
	public static final String SPC_MODEL_7000 = "SPC-7000";

	public enum LensEnum {Focus, Iris, Zoom};

	public enum MotorEnum {
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Front3D("A"),
		Back3D("C"),
		FrontHP("TF"),
		BackHP("TR");

		private String name;

		private MotorEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		/**
		 * Returns null rather than throwing when no code matches, so callers must check the
		 * result.
		 */
		public static MotorEnum fromString(String name) {
			for (MotorEnum test : MotorEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			return null;
		}

		public MotorIdentifier leftId() {
			return new MotorIdentifier(this, MotorTypeEnum.LEFT);
		}

		public MotorIdentifier rightId() {
			return new MotorIdentifier(this, MotorTypeEnum.RIGHT);
		}
	}

	public enum MetricEnum {
		Focus("F"),
		Iris("I"),
		Zoom("Z"),
		Interaxial("A"),
		Convergence("C"),
		Iris2("I2");

		private String name;

		private MetricEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		public static MetricEnum fromString(String name) {
			for (MetricEnum test : MetricEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			return null;
		}

		/**
		 * Uses the declaration order, so reordering or inserting constants changes every stored
		 * index.
		 */
		public int toInt() {
			return this.ordinal();
		}

		/**
		 * Motors with no metric counterpart map to null.
		 */
		public static MetricEnum fromMotor(com.j3d.comm.defs.MotorEnum motor) {
			switch (motor) {
				case INPUT_FOCUS:
					return Focus;

				case INPUT_IRIS1:
					return Iris;

				case INPUT_ZOOM:
					return Zoom;

				case INPUT_INTERAXIAL:
					return Interaxial;

				case INPUT_CONVERGENCE:
					return Convergence;

				case INPUT_IRIS2:
					return Iris2;

				default:
					return null;
			}
		}
	}

	public enum MotorTypeEnum {
		LEFT("L"),
		RIGHT("R");

		private String name;

		private MotorTypeEnum(String name) {
			this.name = name;
		}

		public String toString() {
			return this.name;
		}

		public static MotorTypeEnum fromString(String name) {
			for (MotorTypeEnum test : MotorTypeEnum.values()) {
				if (test.toString().equalsIgnoreCase(name)) {
					return test;
				}
			}

			return null;
		}

		/**
		 * Always returns the opposite side, since there are only two values.
		 */
		public MotorTypeEnum getOther() {
			if (this == MotorTypeEnum.LEFT) {
				return MotorTypeEnum.RIGHT;
			}

			return MotorTypeEnum.LEFT;
		}
	}

	protected static final String XML_DTD_PUBLIC = "PUBLIC";
	protected static final String XML_DTD_SYSTEM = "SYSTEM";

	protected static final String XML_DTD_DEF_DOCTYPE = XML_DTD_SYSTEM;

	protected static final int DEFAULT_MINIMUM = 0;
	protected static final int DEFAULT_MAXIMUM = 65535;
	protected static final int DEFAULT_LIMIT = 14000;
	protected static final int DEFAULT_VELOCITY = 0;

	protected static final boolean DEFAULT_INVERSION = false;

	protected static final int DEFAULT_INT_PLACES = 1;
	protected static final int DEFAULT_DEC_PLACES = 2;

	protected static final String STRING_INDENT_SMALL = "  ";
	protected static final String STRING_INDENT_LARGE = "    ";
	protected static final String STRING_NEW_LINE     = "\r\n";
	protected static final String DELIMITER     = " ";
	protected static final String DELIMITER_COL = " \n\r";
	protected static final String DELIMITER_ROW = ";";

	protected String typeName;
	protected String publicId;
	protected String systemId;
	protected File file;
	protected boolean loaded;

	public TsxData() {
		this.file = null;
		this.loaded = false;
	}

	/**
	 * Loading happens in the constructor, so a subclass load() runs before the subclass's own
	 * field initializers.
	 */
	public TsxData(String file) throws Exception {
		this.file = new File(file);
		this.load();
	}

	public TsxData(File file) throws Exception {
		this.file = file;
		this.load();
	}

	abstract public void load() throws Exception;

	abstract public void save() throws Exception;

	public void load(String file) throws Exception {
		this.setFile(file);
		this.load();
	}

	public void load(File file) throws Exception {
		this.setFile(file);
		this.load();
	}

	public void save(String file) throws Exception {
		this.setFile(file);
		this.save();
	}

	public void save(File file) throws Exception {
		this.setFile(file);
		this.save();
	}

	public void setFile(String file) {
		this.setFile(new File(file));
	}

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return this.file;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Inner (non-static) class, so an instance can only be created through an enclosing TsxData.
	 */
	public class NodeNotFoundException extends Exception {
		private String name;

		public NodeNotFoundException() {
			super();

			this.name = null;
		}

		public NodeNotFoundException(String name) {
			super();

			this.name = name;
		}

		public String getMessage() {
			if (this.name == null) {
				return "Could not find node!";
			} else {
				return "Could not find node " + this.name + "!";
			}
		}
	}

	public class WrongDataException extends Exception {
		private String object;

		public WrongDataException() {
			super();

			this.object = null;
		}

		public WrongDataException(String object) {
			super();

			this.object = object;
		}

		public String getMessage() {

			if (this.object == null) {
				return "Wrong data!";
			} else {
				return "Error in node: "+ this.object + "!";
			}
		}
	}

	public class NoAttributesFoundException extends Exception {
		public String getMessage() {
			return "No attributes found!";
		}
	}

	public class NodeNotSortedException extends Exception {
		String node;

		public NodeNotSortedException() {
			super();

			this.node = null;
		}

		public NodeNotSortedException(String node) {
			super();

			this.node = node;
		}

		public String getMessage() {
			if (this.node == null) {
				return "Values not sorted!";
			} else {
				return "Values of node \"" + this.node + "\" not sorted!";
			}
		}
	}

	/**
	 * Reads the DOCTYPE of an existing file so that writeHeader can repeat its name and
	 * identifiers on save.
	 */
	protected void parseDTDInfo(File file) throws FileNotFoundException, ParserConfigurationException, SAXException, IOException {
		Node top;
		DocumentType dtd;
		Document document;
		DocumentBuilderFactory factory;
		DocumentBuilder builder;

		// create dom tree
		factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder = factory.newDocumentBuilder();

		// A missing file or an unreachable host only prints a message and returns, leaving
		// typeName, publicId and systemId as they were.
		try {
			document = builder.parse(file);
		} catch (FileNotFoundException fnfe) {
			System.out.println("Could not find \"" + this.systemId + "\"!");
			return;
		} catch (UnknownHostException uhe) {
			System.out.println("Could not connect to \"" + this.systemId + "\"!");
			return;
		}

		// get first child of document
		// this should be the DTD
		top = document.getFirstChild();

		// Walks the top-level siblings until the first DocumentType; the loop also stops at the
		// first node that has children, so a DOCTYPE after the root element is never found.
		while ((top != null) && (!top.hasChildNodes())) {
			if (!(top instanceof DocumentType)) {
				top = top.getNextSibling();
			} else {
				dtd = (DocumentType)top;

				// set type name
				this.typeName = dtd.getName();

				// set system id
				this.systemId = dtd.getSystemId();

				// set public id if we have one
				if (dtd.getPublicId() != null) {
					this.publicId = dtd.getPublicId();
				}

				break;
			}
		}

		top = null;
		dtd = null;
		document = null;
		factory = null;
	}

	protected void writeHeader(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {
		this.writeHeader(writer, eventFactory, true);
	}

	/**
	 * Writes the XML declaration, a comment and optionally the DOCTYPE, each followed by a CRLF;
	 * the DOCTYPE is only valid if parseDTDInfo or a subclass has set typeName and systemId.
	 */
	protected void writeHeader(XMLEventWriter writer, XMLEventFactory eventFactory, boolean writeDtd) throws XMLStreamException {
		String docType = "<!DOCTYPE " + this.typeName;

		// XML_DTD_DEF_DOCTYPE is a constant, so only one of these branches can ever be taken; with
		// SYSTEM the public id is not written.
		if (XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_PUBLIC)) {
			docType += " PUBLIC \""	+ this.publicId	+ "\" \"" + this.systemId + "\">";
		} else if (XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_SYSTEM)) {
			docType += " SYSTEM \"" + this.systemId + "\">";
		}

		XMLEvent lineBreak = eventFactory.createSpace(STRING_NEW_LINE);
		XMLEvent header = eventFactory.createStartDocument(TsxData.XML_ENCODING, TsxData.XML_VERSION);
		XMLEvent comment = eventFactory.createComment("Do not manually edit this file!");
		XMLEvent dtd = eventFactory.createDTD(docType);

		writer.add(header);
		writer.add(lineBreak);
		writer.add(comment);
		writer.add(lineBreak);

		if (writeDtd) {
			writer.add(dtd);
			writer.add(lineBreak);
		}
	}

	protected void writeFooter(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {
		XMLEvent endDocument = eventFactory.createEndDocument();

		writer.add(endDocument);
	}

	public static String spcModel2String(SpcModelEnum spcModel) {
		String result = SPC_MODEL_UNKNOWN;

		// Any model other than the two known ones, including SPC_UNKNOWN, maps to
		// SPC_MODEL_UNKNOWN; a null argument throws NullPointerException from the switch.
		switch (spcModel) {
			case SPC_5000:
				result = SPC_MODEL_5000;
				break;

			case SPC_7000:
				result = SPC_MODEL_7000;
				break;
		}

		return result;
	}

	/**
	 * Matching ignores case; a null argument throws NullPointerException.
	 */
	public static SpcModelEnum string2SpcModel(String spcModel) {
		SpcModelEnum result = SpcModelEnum.SPC_UNKNOWN;

		if (spcModel.equalsIgnoreCase(TsxData.SPC_MODEL_5000)) {
			result = SpcModelEnum.SPC_5000;
		} else if (spcModel.equalsIgnoreCase(TsxData.SPC_MODEL_7000)) {
			result = SpcModelEnum.SPC_7000;
		}

		return result;
	}

	public static String rigVersion2String(RigVersionEnum rigVersion) {
		String result = "";

		switch (rigVersion) {
			case TS1:
				result = TsxData.RIG_VERSION_TS1;
				break;

			case TS2N:
				result = TsxData.RIG_VERSION_TS2N;
				break;

			case TS2W:
				result = TsxData.RIG_VERSION_TS2W;
				break;

			case TS2Studio:
				result = TsxData.RIG_VERSION_TS2Studio;
				break;

			case TS3:
				result = TsxData.RIG_VERSION_TS3;
				break;

			case TS3V:
				result = TsxData.RIG_VERSION_TS3V;
				break;

			case TS4N:
				result = TsxData.RIG_VERSION_TS4N;
				break;

			case TS4W:
				result = TsxData.RIG_VERSION_TS4W;
				break;

			case TS5:
				result = TsxData.RIG_VERSION_TS5;
				break;

			case HELIX:
				result = TsxData.RIG_VERSION_HELIX;
				break;

			default:
				result = TsxData.RIG_VERSION_UNKNOWN;
				break;
		}

		return result;
	}

	/**
	 * Matching ignores case and any unmatched text gives UNKNOWN; the strings come from
	 * RigVersionEnum names so the round trip with rigVersion2String holds.
	 */
	public static RigVersionEnum string2RigVersion(String rigVersion) {
		RigVersionEnum result;

		if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS1)) {
			result = RigVersionEnum.TS1;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2N)) {
			result = RigVersionEnum.TS2N;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2W)) {
			result = RigVersionEnum.TS2W;
		}  else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS2Studio)) {
			result = RigVersionEnum.TS2Studio;
		}else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS3)) {
			result = RigVersionEnum.TS3;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS3V)) {
			result = RigVersionEnum.TS3V;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS4N)) {
			result = RigVersionEnum.TS4N;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS4W)) {
			result = RigVersionEnum.TS4W;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_TS5)) {
			result = RigVersionEnum.TS5;
		} else if (rigVersion.equalsIgnoreCase(TsxData.RIG_VERSION_HELIX)) {
			result = RigVersionEnum.HELIX;
		} else {
			result = RigVersionEnum.UNKNOWN;
		}

		return result;
	}

	public static String makeMetricValue(double value, String unit) {
		return makeMetricValue(value, MetricUnit.fromString(unit));
	}

	public static String makeMetricValue(double value, String unit, int intPlaces, int decPlaces) {
		return makeMetricValue(value, MetricUnit.fromString(unit), intPlaces, decPlaces);
	}

	public static String makeMetricValue(double value, MetricUnit unit) {
		String result = makeMetricValue(value, unit, DEFAULT_INT_PLACES, DEFAULT_DEC_PLACES);

		return result;
	}

	public static String makeMetricValue(double value, MetricUnit unit, int intPlaces, int decPlaces) {
		// Infinity and NaN get fixed words instead of the formatter output, with no unit appended.
		if (Double.isInfinite(value)) {
			return "inf";
		} else if (Double.isNaN(value)) {
			return "NaN";
		} else {
			// The width counts the integer digits, the decimal point and the decimals, e.g.
			// intPlaces 1 and decPlaces 2 give "%4.2f", so 3.14159 becomes "3.14"; larger values
			// widen the field rather than being cut.
			String form = String.format("%%%d.%df", intPlaces + decPlaces + 1, decPlaces);
			// Locale.US keeps the decimal separator a dot whatever the default locale is, so
			// parseValue can read the text back.
			String result = String.format(Locale.US, form, value);

			if (unit != MetricUnit.none) {
				result += " " + unit.toString();
			}

			return result;
		}
	}

 	/**
 	 * Only the first space-separated token is read as the number, e.g. "12.5 mm" gives 12.5; an
 	 * empty or blank string gives NaN, and a non-numeric first token throws NumberFormatException.
 	 */
 	public static double parseValue(String value) {
 		double result = Double.NaN;
 		StringTokenizer stringTokenizer = new StringTokenizer(value, TsxData.DELIMITER);

 		if(stringTokenizer.hasMoreTokens())
 		{
 			result = Double.parseDouble(stringTokenizer.nextToken());
 		}

 		return result;
 	}

	/**
	 * Every token that does not parse as a double is taken as the unit, so when several are
	 * present the last one wins; with no such token the result is MetricUnit.none.
	 */
	public static MetricUnit parseUnit(String value) {
		StringTokenizer st = new StringTokenizer(value, TsxData.DELIMITER);
		MetricUnit result = MetricUnit.none;

		// The numeric token is skipped by letting the parse succeed and discarding its result.
		while (st.hasMoreTokens()) {
			String element = st.nextToken();

			try {
				Double.parseDouble(element);
			} catch (NumberFormatException nfe) {
				result = MetricUnit.fromString(element);
			}
		}

		return result;
	}

	public static String parseUnitString(String value) {
		return parseUnit(value).toString();
	}

	public static List<Integer> parseIntegerList(String s) {
		return parseIntegerList(s, DELIMITER);
	}

	/**
	 * Empty input gives an empty list; any token that is not an integer throws
	 * NumberFormatException and no partial list is returned.
	 */
	public static List<Integer> parseIntegerList(String s, String delimiter) {
		List<Integer> result = Collections.synchronizedList(new ArrayList<Integer>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
	    while (tok.hasMoreTokens()) {
	    	result.add(Integer.parseInt(tok.nextToken()));
	    }

	    return result;
	}

	public static List<Double> parseDoubleList(String s) {
		return parseDoubleList(s, DELIMITER);
	}

	/**
	 * Same rules as parseIntegerList, with doubles.
	 */
	public static List<Double> parseDoubleList(String s, String delimiter) {
		List<Double> result = Collections.synchronizedList(new ArrayList<Double>());

		StringTokenizer tok = new StringTokenizer(s, delimiter);
	    while (tok.hasMoreTokens()) {
	    	result.add(Double.parseDouble(tok.nextToken()));
	    }

	    return result;
	}
}
