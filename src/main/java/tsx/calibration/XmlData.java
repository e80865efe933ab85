/*
 * Base for data kept in an XML file: subclasses supply load and save, while this class holds the
 * file, a loaded flag and the DOCTYPE name, public id and system id. parseDTDInfo reads those
 * three from an existing file, and writeHeader writes them back at the start of a StAX event
 * stream that writeFooter ends. The load and save overloads set the file first and then call the
 * abstract method. The constructors taking a file load it at once.
 */
package tsx.calibration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observable;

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

/**
 * Base of the data classes that are loaded from and saved to an XML file.
 */
public abstract class XmlData extends Observable {
	/**
	 * Written into the start-document event of every header, together with the encoding.
	 */
	public static final String XML_VERSION = "1.0";
	public static final String XML_ENCODING = "UTF-8";

	protected static final String XML_DTD_PUBLIC = "PUBLIC";
	protected static final String XML_DTD_SYSTEM = "SYSTEM";

	/**
	 * Chooses the DOCTYPE form writeHeader writes; with SYSTEM only the system id is written.
	 */
	protected static final String XML_DTD_DEF_DOCTYPE = XML_DTD_SYSTEM;

	/**
	 * Carriage return plus line feed, added as whitespace between the header events.
	 */
	protected static final String STRING_NEW_LINE     = "\r\n";

	/**
	 * Set by parseDTDInfo; writeHeader concatenates these into the DOCTYPE, so a null appears
	 * there as the text "null".
	 */
	protected String typeName;
	protected String publicId;
	protected String systemId;
	protected File file;
	/**
	 * This class only sets it to false, in the no-argument constructor.
	 */
	protected boolean loaded;

	public XmlData() {
		this.file = null;
		this.loaded = false;
	}

	/**
	 * Loading runs inside this constructor, so a subclass's load runs before that subclass's own
	 * field initializers and constructor body.
	 */
	public XmlData(String file) throws Exception {
		this.file = new File(file);
		this.load();
	}

	public XmlData(File file) throws Exception {
		this.file = file;
		this.load();
	}

	abstract public void load() throws Exception;

	abstract public void save() throws Exception;

	/**
	 * The file stays set after loading, so a later save without argument writes to the same file.
	 */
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
	 * An inner, non-static class, so each instance belongs to an enclosing XmlData object.
	 */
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

		/**
		 * With a node name such as "point" the message reads "Error in node: point!".
		 */
		public String getMessage() {

			if (this.object == null) {
				return "Wrong data!";
			} else {
				return "Error in node: "+ this.object + "!";
			}
		}
	}

	/**
	 * Parses the whole file into a DOM tree only to read its DOCTYPE; the two features turn off
	 * external general and parameter entities.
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

		// A missing file or an unknown host only prints a message and returns, leaving the type
		// name and ids as they were.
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

		// Walks the top-level siblings until the DOCTYPE node; the walk also stops at the first
		// node with children, such as the root element.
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
					// A public id read earlier is kept when the file declares none.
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
	 * Writes the start document, a line break, a comment and a line break, then the DOCTYPE and a
	 * line break if writeDtd is set; e.g. type "calib" and system id "calib.dtd" give <!DOCTYPE
	 * calib SYSTEM "calib.dtd">.
	 */
	protected void writeHeader(XMLEventWriter writer, XMLEventFactory eventFactory, boolean writeDtd) throws XMLStreamException {
		String docType = "<!DOCTYPE " + this.typeName;

		if (XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_PUBLIC)) {
			docType += " PUBLIC \""	+ this.publicId	+ "\" \"" + this.systemId + "\">";
		} else if (XML_DTD_DEF_DOCTYPE.equalsIgnoreCase(XML_DTD_SYSTEM)) {
			docType += " SYSTEM \"" + this.systemId + "\">";
		}

		// The same whitespace event is added for every line break.
		XMLEvent lineBreak = eventFactory.createSpace(STRING_NEW_LINE);
		XMLEvent header = eventFactory.createStartDocument(XmlData.XML_ENCODING, XmlData.XML_VERSION);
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

	/**
	 * Only ends the document; flushing and closing the writer is left to the caller.
	 */
	protected void writeFooter(XMLEventWriter writer, XMLEventFactory eventFactory) throws XMLStreamException {
		XMLEvent endDocument = eventFactory.createEndDocument();

		writer.add(endDocument);
	}
}
