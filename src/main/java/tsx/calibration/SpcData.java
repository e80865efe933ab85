/*
 * Reads and writes flash page contents, keyed by page number, in an XML dump tagged with a model
 * from SpcModelEnum. load streams the file once. Each flashpage element is decoded into a sorted
 * page map, and the spcdump element's spcmodel attribute must equal the model set on the object.
 * mcu elements split the pages into one map per chain member, keyed by the mcu id. save writes the
 * same layout back: nested under mcu elements when chain data exists, flat otherwise. The getters
 * and setters hand the spc and chain maps across by reference.
 */
package tsx.calibration;

import com.j3d.generics.utils.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import tsx.calibration.TsxData.SpcModelEnum;

/**
 * Load and store spc data from .xml format.
 */
public class SpcData extends XmlData {

	private static final String NODE_SPC_DUMP = "spcdump";
	private static final String ATTRIBUTE_SPC_MODEL = "spcmodel";
	
	private static final String NODE_FLASH_PAGE = "flashpage";
	private static final String ATTRIBUTE_ID = "id";
    
    private static final String NODE_MCU = "mcu";
    
	/**
	 * load compares the file's spcmodel against this value, so it must hold the expected model
	 * before loading.
	 */
	private SpcModelEnum spcModel = SpcModelEnum.SPC_5000;
	/**
	 * Page id to bytes for a flat dump. After a chain load it holds the pages collected after the
	 * last mcu element.
	 */
	private Map<Integer, byte[]> spc = null;
	/**
	 * Maps each mcu id to its own copy of that member's page map. load only assigns it when mcu
	 * elements were read and the last one held pages.
	 */
	private Map<Integer, Map<Integer, byte[]>> chain = null;

	public SpcData() {}
	
	public SpcData(SpcModelEnum spcModel) {
		setSpcModel(spcModel);
	}
	
	/**
	 * Instantiate SpcData object with given file as data input.
	 * @param fileName File to read data from.
	 * @throws Exception 
	 */
	public SpcData(String fileName) throws Exception {		
		super(fileName);
	}


	public SpcData(String fileName, SpcModelEnum spcModel) throws Exception {		
		super(fileName);
		setSpcModel(spcModel);
	}

	public void setSpcModel(SpcModelEnum spcModel) {
		this.spcModel = spcModel;
	}

	public SpcModelEnum getSpcModel() {
		return spcModel;
	}	
	
	public Map<Integer, byte[]> getSpc() {
		return spc;
	}
	
	public void setSpc(Map<Integer, byte[]> spc) {
		this.spc = spc;
	}
	
	public Map<Integer, Map<Integer, byte[]>> getChainSpcData() {
		return chain;
	}
	
	public void setChainSpcData(Map<Integer, Map<Integer, byte[]>> chain) {
		this.chain = chain;
	}
	
	/**
	 * Load spc or spcChain data from xml file and sort data.
	 * @throws Exception 
	 */
	@Override
	public void load () throws Exception {
		InputStream in = new FileInputStream(getFile());
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Do not resolve external entities
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLEventReader parser = factory.createXMLEventReader(in);
		// rightFlashData turns true once a flashpage is parsed or a second mcu element starts.
		// rightModelData reflects only the last spcdump element seen.
		boolean rightFlashData 	= false;
		boolean rightModelData 	= false;
		// Skip-list maps keep page and mcu ids in ascending order, which is also the order save
		// writes them in.
		Map<Integer, byte[]> tmp		= new ConcurrentSkipListMap<Integer, byte[]>();
		Map<Integer, Map<Integer, byte[]>> tmpSpcChain = null;
		// -1 means no mcu id has been parsed yet.
		int	mcu					= -1;
		
		parseDTDInfo(getFile());
		while (parser.hasNext()) {
			XMLEvent event = parser.nextEvent();
			switch (event.getEventType()) {
				case XMLEvent.START_ELEMENT:
					String name = event.asStartElement().getName().toString();
					if (name.equalsIgnoreCase(NODE_FLASH_PAGE)) {
						try {
							parseSpcData(tmp, parser, event.asStartElement());
							rightFlashData = true;
						} catch (Exception e) {
							// Parser and stream are closed before rethrowing, so a failed parse
							// leaves the file handle closed.
							parser.close();
							in.close();
							throw e;
						}
					} else if (name.equalsIgnoreCase(NODE_SPC_DUMP)) {
						SpcModelEnum attrSpcModel;
						try {
							attrSpcModel = parseSpcDump(parser, event.asStartElement());
						} catch (Exception e) {
							parser.close();
							in.close();
							throw e;
						}
						if (getSpcModel() == attrSpcModel) {
							rightModelData = true;
						} else  {
							rightModelData = false;
						}
						
					} else if (name.equalsIgnoreCase(NODE_MCU)) {
						// Add spc data of previous mcu chain member or process first one
						if (tmpSpcChain == null) {
							// The first mcu only records its id; its pages collect in tmp until
							// the next mcu element or the end of the file.
							tmpSpcChain = new ConcurrentSkipListMap<Integer, Map<Integer, byte[]>>();
							try {
								mcu = parseChainSpc(parser, event.asStartElement());
							} catch (Exception e) {
								parser.close();
								in.close();
								throw e;
							}
						} else {
							if (mcu != -1) {
								// Pages gathered since the previous mcu are copied under that
								// mcu's id, then tmp is cleared for the new member. With ids 1
								// then 2, reaching mcu 2 stores tmp under 1.
								addDataToMcuChain(mcu, tmpSpcChain, tmp);
								tmp.clear();
							} 
							// Continue with current mcu member
							try {
								mcu = parseChainSpc(parser, event.asStartElement());
								// Starting a second mcu counts as flash data even when no
								// flashpage has been read yet.
								rightFlashData = true;
							} catch (Exception e) {
								parser.close();
								in.close();
								throw e;
							}
						}
					}
					break;
			}
		}
		
		parser.close();
		in.close();
		parser = null;
		factory = null;
		in = null;
		
		// These checks run after the stream is closed: missing flash data fails first, then a
		// missing or differing model.
		if (!rightFlashData) {
			throw new WrongDataException("Please choose valid spcdump file");
		}
		
		if (!rightModelData) {
			throw new WrongDataException("No or invalid \"" + ATTRIBUTE_SPC_MODEL + "\".\nDiffers from given SPC model!");	
		}
		
		// The last member's pages are stored here, since no following mcu element triggers it. If
		// that member held no pages, chain is not assigned.
		if ((mcu != -1) && (tmpSpcChain != null) 
				&& (tmp != null) && (!tmp.isEmpty())) {
			addDataToMcuChain(mcu, tmpSpcChain, tmp);
			
		    chain = tmpSpcChain;
		}
		
		loaded = true;
		// spc receives tmp in both layouts; in a chain file that is the last member's pages.
		spc = tmp;
	}
	
	/**
	 * Save spc data to .xml file.
	 */
	@Override
	public void save() throws Exception {
		
        // Either map is enough to save; chain takes precedence whenever it is non-empty.
        if ((spc == null) && (chain == null)) {
			throw new WrongDataException("No data loaded!");
		}
		
        XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		// Opening the FileOutputStream replaces any existing contents of the file.
		FileOutputStream out = new FileOutputStream(getFile());
        XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		// Set xml node names
		XMLEvent startSpcDump = eventFactory.createStartElement("", "", NODE_SPC_DUMP);
		XMLEvent endSpcDump = eventFactory.createEndElement("", "", NODE_SPC_DUMP);			
		XMLEvent startFlashPage = eventFactory.createStartElement("", "", NODE_FLASH_PAGE);
		XMLEvent endFlashPage = eventFactory.createEndElement("", "", NODE_FLASH_PAGE);
		XMLEvent startMcu = eventFactory.createStartElement("", "", NODE_MCU);
		XMLEvent endMcu = eventFactory.createEndElement("", "", NODE_MCU);

		// Set indentation spaces for nodes
		XMLEvent sIndent = eventFactory.createSpace("  ");
		XMLEvent mIndent = eventFactory.createSpace("    ");
		XMLEvent lIndent = eventFactory.createSpace("      ");
		// Set linebreak
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");
				
		// Add beginning of xml document
		writeHeader(writer, eventFactory);
		
		// Add attribute spcmodel
		XMLEvent attrSpcModel = eventFactory.createAttribute(ATTRIBUTE_SPC_MODEL, 
														getSpcModel().name());
        writer.add(startSpcDump);
		writer.add(attrSpcModel);
		writer.add(lineBreak);
		
		
		// Store data in chain format
		if ((chain != null) && (!chain.isEmpty())) {
			// Each mcu element carries its id and wraps that member's pages.
			for (Integer mcu : chain.keySet()) {
				
				// Write mcu data
				XMLEvent attrId = eventFactory.createAttribute(ATTRIBUTE_ID, mcu.toString());
				writer.add(sIndent);
				writer.add(startMcu);
				writer.add(attrId);
				writer.add(lineBreak);
				
				// Write flash page data
				addFlashPagesToWriter(chain.get(mcu), startFlashPage, endFlashPage, 
									   eventFactory, writer, 
									   mIndent, lIndent, lineBreak);
				
				writer.add(sIndent);
				writer.add(endMcu);
				writer.add(lineBreak);
			}
		} else {
		
			// Store data in case of singleton
			addFlashPagesToWriter(	spc, startFlashPage, endFlashPage, 
									eventFactory, writer, 
									sIndent, mIndent, lineBreak);
		}
	
		// Finish document
        writer.add(endSpcDump);
        writer.add(lineBreak);
        writeFooter(writer, eventFactory);

        // Flushing before the stream closes pushes buffered events into the file.
        writer.flush();
        out.close();
        writer.close();
        writer = null;
    }
	
	/**
	 * Writes each page as a flashpage element with an id attribute, in the map's key order. The
	 * page bytes go through Utils.makeString with the string form of lIndent, a CRLF separator and
	 * 32, and the result is emitted as a whitespace event.
	 */
	private void addFlashPagesToWriter(Map<Integer, byte[]> pages,
			   					XMLEvent startFlashPage,
			   					XMLEvent endFlashPage,
			   					XMLEventFactory eventFactory,
			   					XMLEventWriter writer,
			   					XMLEvent sIndent,
			   					XMLEvent lIndent,
			   					XMLEvent lineBreak) throws XMLStreamException {
		
		for (Integer page : pages.keySet()) {
			// Write spc data in hex format specified char width to each line 
			XMLEvent attrId = eventFactory.createAttribute(ATTRIBUTE_ID, page.toString());
			XMLEvent event = eventFactory.createSpace(Utils.makeString(pages.get(page),
																		lIndent.toString(),
																		"\r\n",
																		32));
			writer.add(sIndent);
			writer.add(startFlashPage);
			writer.add(attrId);
			writer.add(lineBreak);
			writer.add(event);
			writer.add(sIndent);
			writer.add(endFlashPage);
			writer.add(lineBreak);
		}
	}
	
	
	/**
	 * Internal use only.
	 * @param tmp
	 * @param parser
	 * @param element
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 * @throws WrongDataException
	 */
	private void parseSpcData( Map<Integer, byte[]> tmp, XMLEventReader parser, StartElement element) 
																throws XMLStreamException, 
																		IllegalArgumentException, 
																		WrongDataException {

		// Collects all text inside one flashpage element, so content split across several
		// character events is joined before conversion.
		StringBuffer result = new StringBuffer();
		// Absent attribute names are appended to this message. Any length change against
		// noErrorLength means one was missing, giving "flashpage - Missing attributes: id" after
		// trim.
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();
		String lPage = null;
		
		// Check if necessary attributes are present
		Iterator<?> attributes = element.getAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = (Attribute) attributes.next();
			String attrName = attribute.getName().toString();
			
			if (attrName.equalsIgnoreCase(ATTRIBUTE_ID)) {
				lPage = attribute.getValue();
			}
		}
		
		if (lPage == null) {
			errorMsg += ATTRIBUTE_ID + " ";
		}
		
		// At least one necessary attribute missing throw exception
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}
	
		// A non-numeric id throws NumberFormatException, which is an IllegalArgumentException.
		Integer page = Integer.parseInt(lPage);
		
		// Consumes events up to the closing flashpage tag, so the caller's loop resumes after this
		// element. A repeated page id replaces the earlier entry in tmp.
		while(parser.hasNext()) {
			XMLEvent event = parser.nextEvent();
			String name = null;
			
			switch (event.getEventType()) {
			
				case XMLEvent.CHARACTERS:
					result.append(event.asCharacters().getData());
					break;
					
				case XMLEvent.START_DOCUMENT:
				case XMLEvent.DTD:
				case XMLEvent.END_ELEMENT:
					name = event.asEndElement().getName().toString();
					if (name.equalsIgnoreCase(NODE_FLASH_PAGE)) {
						tmp.put(page, Utils.makeByteArray(result.toString()));
						return;
					}
					break;
			}
		}
		// Reached only when the stream ends before the closing flashpage tag.
		throw new XMLStreamException("Unknown error in node " + element.asStartElement().getName().toString());
	}
	
	/**
	 * Internal use only.
	 * @param parser
	 * @param element
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 * @throws WrongDataException
	 */
	private SpcModelEnum parseSpcDump(XMLEventReader parser, StartElement element) 
																throws XMLStreamException, 
																		IllegalArgumentException, 
																		WrongDataException {

		@SuppressWarnings("unused")
		StringBuffer result = new StringBuffer();
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();
		String lSpcModel = null;
		
		// Check if necessary attributes are present
		Iterator<?> attributes = element.getAttributes();
		while (attributes.hasNext()) {
			Attribute attribute = (Attribute)attributes.next();
			String attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_SPC_MODEL)) {
				lSpcModel = attribute.getValue();
			}
		}
		
		if (lSpcModel == null) {
			errorMsg += ATTRIBUTE_SPC_MODEL + " ";
		}
		
		// At least one necessary attribute missing throw exception
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}
		
		// Reads attributes only and consumes no events. valueOf needs the exact constant name and
		// throws IllegalArgumentException for any other text.
		return SpcModelEnum.valueOf(lSpcModel);
	}
	
	/**
	 * Internal use only.
	 * @param parser
	 * @param element
	 * @throws XMLStreamException
	 * @throws IllegalArgumentException
	 * @throws WrongDataException
	 */
	private int parseChainSpc(XMLEventReader parser, StartElement element) 
			throws XMLStreamException, 
					IllegalArgumentException, 
					WrongDataException {

		@SuppressWarnings("unused")	
		StringBuffer result = new StringBuffer();
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();
		// Only the id attribute of the start tag is read and no events are consumed, so the mcu's
		// flashpage children are still parsed by the main loop in load.
		String mcuStr = null;
		
		// Check if necessary attributes are present
		Iterator<?> attributes = element.getAttributes(); 
		while (attributes.hasNext()) {
			Attribute attribute = (Attribute)attributes.next();
			String attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_ID)) {
				mcuStr = attribute.getValue();
			}
		}
		
		if (mcuStr == null) {
			errorMsg += ATTRIBUTE_ID + " ";
		}
		
		// At least one necessary attribute missing throw exception
		if (errorMsg.length() != noErrorLength) {
			throw new WrongDataException(errorMsg.trim());
		}
		
		return Integer.parseInt(mcuStr);
	}
	
	/**
	 * A repeated mcu id replaces the earlier member's pages.
	 */
	private void addDataToMcuChain(	int mcu, 
									Map<Integer, Map<Integer, byte[]>> spcChain, 
									Map<Integer, byte[]> pages) {

		// Copy data map to ensure object does not contain reference to same map
		Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<Integer, byte[]>();
		// load clears the passed map right after this call, so storing it directly would empty the
		// stored member.
		tmp.putAll(pages);
		// add data to chain spc
		spcChain.put(mcu, tmp);
	}
}
