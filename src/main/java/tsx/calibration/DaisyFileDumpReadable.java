package tsx.calibration;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import tsx.paramaccess.RigCtlDeviceChain;
import tsx.utility.DaisyCopyUtils;

/**
 * Writes the loaded device chain as an indented, human readable XML dump; reading a dump back is
 * not supported. With CONFIG_WRITE_ALL_VALUES every unit and page is written, with
 * CONFIG_WRITE_SUSPICOUS_VALUES only pages holding suspicious fields appear.
 */
public class DaisyFileDumpReadable extends XmlData
{

	public static final int CONFIG_WRITE_ALL_VALUES = 0;
	public static final int CONFIG_WRITE_SUSPICOUS_VALUES = 1;
	private static final String NODE_DAISY_DUMP = "daisydump";
	private static final String ATTRIBUTE_NUMBER_OF_DEVICES = "numberOfDevices";
	private static final String NODE_DEVICE = "device";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_GLOBAL_ADDRESS = "globalAddress";
	private static final String NODE_UNIT = "unit";
	private static final String ATTRIBUTE_MCU = "mcu";
	private static final String NODE_FLASH_PAGE = "flashpage";
	private static final String ATTRIBUTE_ID = "id";
	private static final String DAISY_DEVICE_INDENT = "    ";
	private static final String DAISY_UNIT_INDENT = DAISY_DEVICE_INDENT + "  ";
	private static final String DAISY_FLASHPAGE_INDENT = DAISY_UNIT_INDENT
			+ "  ";
	private static final String DAISY_FLASHPAGE_DATA_INDENT = DAISY_FLASHPAGE_INDENT
			+ "  ";
	private static final String START = "start";
	private static final String END = "end";
	private static final String NEW_LINE = "\r\n";
	private static final int PAGE_IDENTIFIER_COMMON = 0;
	private static final int PAGE_IDENTIFIER_PARAMS = 1;
	private static final int PAGE_IDENTIFIER_STATUS = 2;
	private static final int PAGE_IDENTIFIER_ADDITIONAL_1 = 3;
	private static final int PAGE_IDENTIFIER_LAST = PAGE_IDENTIFIER_ADDITIONAL_1;
	private RigCtlDeviceChain deviceChain;
	private TextLogger logger;
	private int config;

	public DaisyFileDumpReadable() throws Exception
	{
		super();
	}

	public DaisyFileDumpReadable(RigCtlDeviceChain devChain) throws Exception
	{
		super();
		this.deviceChain = devChain;
		this.config = CONFIG_WRITE_ALL_VALUES;
	}

	public DaisyFileDumpReadable(RigCtlDeviceChain devChain, int config)
			throws Exception
	{
		super();
		this.deviceChain = devChain;
		this.config = config;
	}

	@Override
	public void load() throws Exception
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void save() throws Exception
	{
		// A missing chain throws, while an empty chain only logs and returns, so in that case no
		// file is created and no exception reaches the caller.
		if (!checkData())
		{
			throw new XmlData.WrongDataException("No data loaded!");
		}
		if (deviceChain.getDevices().size() == 0)
		{
			writeLogMessage("Error! No Devices in chain. Unable to create .xml file");
			return;
		}
		// Travel verifiers are applied to the maps before any field is read, so the suspicious
		// checks below see the updated maps.
		deviceChain.applyTravelVerifiersToMaps();
		writeLogMessage("Starting XML file creation: " + getFile().getName());
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		// The file is opened before the try block, so a failure while creating the writer or
		// header leaves this stream unclosed.
		FileOutputStream out = new FileOutputStream(getFile());
		XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		// constant values used for each devices/units are prepared here
		Map<String, XMLEvent> events = createXMLEvents(eventFactory);
		writeHeader(writer, eventFactory);
		// The numberOfDevices attribute has to follow the start element directly; any other event
		// in between would make the writer reject the attribute.
		writer.add(events.get("daisydumpstart"));
		String devicesString = String.valueOf(deviceChain.getDevices().size());
		writer.add(eventFactory.createAttribute(ATTRIBUTE_NUMBER_OF_DEVICES,
				devicesString));
		writer.add(events.get(NEW_LINE));
		writeLogMessage(String.format("Iterating through %d devices",
				deviceChain.getDevices().size()));
		try
		{
			for (int devIdx = 0; devIdx < deviceChain.getDevices().size(); devIdx++)
			{
				DaisyDeviceDescriptor singleDevice = deviceChain.getDevices()
						.get(devIdx);
				String kindString = DaisyCopyUtils.DAISY_KIND_TO_NAME_MAP
						.get(singleDevice.getDeviceKind());
				String globalAddressString = String.valueOf(singleDevice
						.getGlobalDaisyAddressPart());
				writeLogMessage(String.format("device Index: %d (" + kindString
						+ ")" + " globalAddr: " + globalAddressString, devIdx));
				writer.add(events.get(DAISY_DEVICE_INDENT));
				writer.add(events.get("devicestart"));
				writer.add(eventFactory.createAttribute(ATTRIBUTE_TYPE,
						kindString));
				writer.add(eventFactory.createAttribute(
						ATTRIBUTE_GLOBAL_ADDRESS, globalAddressString));
				writer.add(events.get(NEW_LINE));
				try
				{
					addUnitsToWriter(singleDevice, events, eventFactory, writer);
				} finally
				{
					writer.add(events.get(DAISY_DEVICE_INDENT));
					writer.add(events.get("deviceend"));
					writer.add(events.get(NEW_LINE));
				}
			}
		} finally
		{
			writer.add(events.get("daisydumpend"));
			writer.add(events.get(NEW_LINE));
			writeFooter(writer, eventFactory);
			writer.flush();
			out.close();
			writer.close();
			writer = null;
			writeLogMessage("Finished creating XML file: " + getFile().getName());
		}
	}

	/**
	 * this method adds the units of the given device with their data pages to the XML writer.
	 * With CONFIG_WRITE_SUSPICOUS_VALUES only units providing suspicious values are written.
	 * 
	 * @param device
	 *            the device to inspect
	 * @param events
	 *            map of static class-level events
	 * @param eventFactory
	 *            factory for creating dynamic events
	 * @param writer
	 *            writer the output is appended to
	 * @throws XMLStreamException
	 */
	private void addUnitsToWriter(DaisyDeviceDescriptor device,
			Map<String, XMLEvent> events, XMLEventFactory eventFactory,
			XMLEventWriter writer) throws XMLStreamException
	{
		writeLogMessage(String.format("Iterating through %d units",
				device.getDaisyUnits().size()));
		// In suspicious mode the unit start tag is delayed until its pages are known, because a
		// unit with no suspicious page must not appear at all.
		for (DaisyUnitDescriptor unit : device.getDaisyUnits())
		{
			ArrayList<UnitPageDescriptor> pageList = new ArrayList<UnitPageDescriptor>();
			String unitName = "unknown";
			int localAddr = unit.getDaisyAddress().getLocalPart();
			// The unit name is always looked up in the common page of unit 1 of the device, keyed
			// by this unit's local address; a device without unit 1 fails here.
			unitName = device.findUnit(1).getCommonPage()
					.getUnitName(localAddr);
			if (getConfig() == CONFIG_WRITE_ALL_VALUES)
			{
				writeLogMessage(String.format("unit: " + unitName
						+ " localAddr: %d ", localAddr));
				writer.add(events.get(DAISY_UNIT_INDENT));
				writer.add(events.get("unitstart"));
				writer.add(eventFactory.createAttribute(ATTRIBUTE_MCU, unitName));
				writer.add(events.get(NEW_LINE));
			}
			try
			{
				// Both branches call addFlashPagesToWriter. In all-values mode it writes the pages
				// itself, otherwise it only returns the pages to write.
				if (getConfig() == CONFIG_WRITE_ALL_VALUES)
				{
					addFlashPagesToWriter(unit, events, eventFactory, writer);
				} else
				{
					pageList = addFlashPagesToWriter(unit, events,
							eventFactory, writer);
					if (!pageList.isEmpty())
					{
						writeLogMessage(String.format("unit: " + unitName
								+ " localAddr: %d ", localAddr));
						writer.add(events.get(DAISY_UNIT_INDENT));
						writer.add(events.get("unitstart"));
						writer.add(eventFactory.createAttribute(ATTRIBUTE_MCU,
								unitName));
						writer.add(events.get(NEW_LINE));
						for (UnitPageDescriptor upd : pageList)
						{
							writeLogMessage(String.format("writing: " + upd.name));
							writer.add(events.get(DAISY_FLASHPAGE_INDENT));
							writer.add(events.get("flashpagestart"));
							writer.add(eventFactory.createAttribute(ATTRIBUTE_ID, upd.name));
							writer.add(events.get(NEW_LINE));
							// The collected text is already indented and ends every line with a
							// newline, so it is added as one whitespace event.
							writer.add(eventFactory.createSpace(upd.message));
							writer.add(events.get(DAISY_FLASHPAGE_INDENT));
							writer.add(events.get("flashpageend"));
							writer.add(events.get(NEW_LINE));
						}
					} else
					{
						writeLogMessage(String.format(
								"unit: " + unitName + " localAddr: %d " +
										"no suspicious values found",
								localAddr));
					}

				}
			} finally
			{
				// The end tag is written only where a start tag was written: always in all-values
				// mode, otherwise only for a non-empty page list.
				if (getConfig() == CONFIG_WRITE_ALL_VALUES || false == pageList.isEmpty())
				{
					writer.add(events.get(DAISY_UNIT_INDENT));
					writer.add(events.get("unitend"));
					writer.add(events.get(NEW_LINE));
				}
			}
		}
	}

	/**
	 * inspects the known {@link UnitPageDescriptor} for the given DaisyUnitDescriptor unit. With
	 * CONFIG_WRITE_ALL_VALUES each page is written to the output directly, otherwise each page
	 * whose fields provide suspicious values is collected and returned
	 * 
	 * @param unit
	 *            the unit descriptor of the unit to inspect
	 * @param events
	 *            map of static class-level events
	 * @param eventFactory
	 *            factory for creating dynamic (append at current position) events
	 * @param writer
	 *            writer passed to do modify/append to output
	 * @return the pages providing suspicious values
	 * @throws XMLStreamException
	 */
	private ArrayList<UnitPageDescriptor> addFlashPagesToWriter(DaisyUnitDescriptor unit,
			Map<String, XMLEvent> events, XMLEventFactory eventFactory,
			XMLEventWriter writer) throws XMLStreamException
	{
		ArrayList<UnitPageDescriptor> retList = new ArrayList<UnitPageDescriptor>();
		// Page identifiers 0 to 3 are visited in order, which fixes the order of pages inside each
		// unit.
		for (int pageIdent = PAGE_IDENTIFIER_COMMON; pageIdent <= PAGE_IDENTIFIER_LAST; pageIdent++)
		{
			UnitPageDescriptor resultList = getUnitPage(pageIdent, unit);
			DaisyFieldMap dataMap = resultList.map;
			// pages not available for this unit have no field map
			if (dataMap != null)
			{
				// The return value is discarded; the suspicious test is done per field in
				// getValuesAsMultilineString.
				dataMap.getSuspiciousFields();

				// determine description text
				String pageDescriptionString = "UNKNOWN";
				pageDescriptionString = resultList.name;
				if (getConfig() == CONFIG_WRITE_ALL_VALUES)
				{
					writeLogMessage(String.format("writing: " + pageDescriptionString));
					writer.add(events.get(DAISY_FLASHPAGE_INDENT));
					writer.add(events.get("flashpagestart"));
					writer.add(eventFactory.createAttribute(ATTRIBUTE_ID,
							pageDescriptionString));
					writer.add(events.get(NEW_LINE));
				}
				try
				{
					if (getConfig() == CONFIG_WRITE_ALL_VALUES)
					{
						// do the actual page data hierachy
						writer.add(eventFactory.createSpace(getValuesAsMultilineString(dataMap)));
					} else
					{
						String pageMessage = getValuesAsMultilineString(dataMap);
						if (!(pageMessage == null) && !pageMessage.equals(""))
						{
							resultList.message = pageMessage;
							retList.add(resultList);
						}

					}

				} finally
				{
					if (getConfig() == CONFIG_WRITE_ALL_VALUES)
					{
						writer.add(events.get(DAISY_FLASHPAGE_INDENT));
						writer.add(events.get("flashpageend"));
						writer.add(events.get(NEW_LINE));
					}
				}
			}

		}
		return retList;
	}

	/**
	 * Class containing all the relevant information of flash page in a
	 * DaisyUnit
	 */
	private class UnitPageDescriptor
	{
		public final DaisyFieldMap map;
		public final String name;
		public String message;

		private UnitPageDescriptor(DaisyFieldMap map, String name)
		{
			this.map = map;
			this.name = name;
			this.message = null;
		}
	}

	/**
	 * Maps a page identifier and unit to its field map. Device kind 1 uses local address 1 for the
	 * demux and 2 to 5 for the MDR indices 0 to 3; kind 2 uses local 3 for input and local 1 for
	 * processing, keyed by the global address. Any other combination gives a null map.
	 */
	private UnitPageDescriptor getUnitPage(int pageIdentifier,
			DaisyUnitDescriptor unit)
	{
		String pageDescription = "";
		DaisyFieldMap df = null;

		int localAddr = unit.getDaisyAddress().getLocalPart();
		int globalAddr = unit.getDaisyAddress().getGlobalPart();

		switch (pageIdentifier)
		{
		case PAGE_IDENTIFIER_COMMON:
			pageDescription = "Common Page";
			df = unit.getCommonPage();
			break;
		case PAGE_IDENTIFIER_PARAMS:
			pageDescription = "Parameter Page";
			switch (unit.getDeviceKind())
			{
			// if the unit belongs to the demux, the 1st unit to be checked is
			// the core unit
			case 1:
				if (localAddr == 1)
				{

					df = deviceChain.getDemuxParams();
				}
				// if the unit belongs to the demux, the following units to be
				// checked are the mdr units
				else
				{

					if (localAddr >= 2
							&& localAddr <= 5)
					{
						// Local addresses 2 to 5 give MDR indices 0 to 3, for example local 4
						// gives index 2.
						df = deviceChain.getMdrMotorParams(localAddr
								- 2);
					}
				}
				break;
			// if the unit belongs to an input processor, the 1st unit to be
			// checked is the input unit
			case 2:
				if (localAddr == 3)
				{

					df = deviceChain.getInpParams(globalAddr);
				}
				// if the unit belongs to an input processor, the following units
				// to be checked are the processing units
				else

				{
					if (localAddr == 1)
					{
						df = deviceChain.getProcParams(globalAddr);
					}
				}
				break;
			}
			break;
		case PAGE_IDENTIFIER_STATUS:
			pageDescription = "Status Page";
			switch (unit.getDeviceKind())
			{
			case 1:
				if (localAddr == 1)
				{
					df = deviceChain.getDemuxStatus();
				}
				// if the unit belongs to the demux, the following units to be
				// checked are the mdr units
				else if (localAddr >= 2
						&& localAddr <= 5)
				{
					df = deviceChain.getMdrMotorStatus(localAddr
							- 2);
				}
				break;
			case 2:
				if (localAddr == 3)
				{
					df = deviceChain
							.getInpStatus(globalAddr);
				}

				else if (localAddr == 1)
				{
					df = deviceChain
							.getProcStatus(globalAddr);
				}
				break;
			}
			break;
		case PAGE_IDENTIFIER_ADDITIONAL_1:
			pageDescription = "Additional Page 1";
			switch (unit.getDeviceKind())
			{
			case 1:
				if (localAddr >= 2
						&& localAddr <= 5)
				{
					df = deviceChain.getMdrStatus(localAddr
							- 2);
					// The generic name is replaced so the dump tells the MDR status page apart
					// from other additional pages.
					pageDescription = "MDR Status Page";
				}				
				break;

			case 2:
				// The lens info page exists only for local 1 at global address 2.
				if (localAddr == 1 && globalAddr == 2){
					df = deviceChain.getLensInfo();
					pageDescription = "Lens Info Page";
					
				}				
				break;
			}
			break;
		default:
			break;
		}

		return new UnitPageDescriptor(df, pageDescription);
	}

	/**
	 * return the values of the fields as a String formatted in lines. With
	 * CONFIG_WRITE_SUSPICOUS_VALUES only suspicious fields are included. For
	 * each line, it looks like this: [indent]identifier = value \n
	 * 
	 * @param fieldMap
	 *            the field map whose values are formatted
	 * @return the formatted lines
	 */
	private String getValuesAsMultilineString(DaisyFieldMap fieldMap)
	{
		String line;
		StringBuilder result = new StringBuilder();
		SortedSet<FieldDef> fields = new TreeSet<FieldDef>(
				FieldDef.getAddressComparator());
		fields.addAll(fieldMap.getFields().values());
		for (FieldDef field : fields)
		{
			line = "";
			String markSuspicious = "";
			String key = field.getIdentifier();
			String val = fieldMap.getStringValue(key);
			// Suspicious fields are always logged, whatever the mode. In suspicious mode only they
			// are written, without the marker. In all-values mode every field is written and
			// suspicious ones get the marker.
			if (field.isSuspicous(fieldMap.getConfiguration()))
			{
				markSuspicious = " (*** SUSPICIOUS ***)";
				writeLogMessage("found suspicious value: " + key + " = " + val);
				if (config == CONFIG_WRITE_SUSPICOUS_VALUES)
				{
					line = DAISY_FLASHPAGE_DATA_INDENT + key + " = " + val
							+ "\n";
					result.append(line);

				}
			}
			if (config == CONFIG_WRITE_ALL_VALUES)
			{
				line = DAISY_FLASHPAGE_DATA_INDENT + key + " = " + val
						+ markSuspicious + "\n";
				result.append(line);

			}
		}
		return result.toString();
	}

	/**
	 * Logging is optional; with no logger set, messages are dropped.
	 */
	private void writeLogMessage(String msg)
	{
		if (logger != null)
		{
			logger.addText(msg);
		}
	}

	private boolean checkData()
	{
		return deviceChain != null;
	}

	/**
	 * common values used for creating events
	 * 
	 * @param eventFactory
	 *            factory the events are created with
	 * @return the events mapped by their keys
	 */
	private static Map<String, XMLEvent> createXMLEvents(
			XMLEventFactory eventFactory)
	{
		Map<String, XMLEvent> tmp = new HashMap<String, XMLEvent>();

		tmp.put("daisydump" + START, eventFactory.createStartElement("", "",
				NODE_DAISY_DUMP));
		tmp.put("daisydump" + END,
				eventFactory.createEndElement("", "", NODE_DAISY_DUMP));

		tmp.put(NODE_DEVICE + START,
				eventFactory.createStartElement("", "", NODE_DEVICE));
		tmp.put(NODE_DEVICE + END,
				eventFactory.createEndElement("", "", NODE_DEVICE));

		tmp.put(NODE_UNIT + START,
				eventFactory.createStartElement("", "", NODE_UNIT));
		tmp.put(NODE_UNIT + END,
				eventFactory.createEndElement("", "", NODE_UNIT));

		tmp.put(NODE_FLASH_PAGE + START,
				eventFactory.createStartElement("", "", NODE_FLASH_PAGE));
		tmp.put(NODE_FLASH_PAGE + END,
				eventFactory.createEndElement("", "", NODE_FLASH_PAGE));

		tmp.put(DAISY_DEVICE_INDENT, eventFactory.createSpace(DAISY_DEVICE_INDENT));
		tmp.put(DAISY_UNIT_INDENT, eventFactory.createSpace(DAISY_UNIT_INDENT));
		tmp.put(DAISY_FLASHPAGE_INDENT,
				eventFactory.createSpace(DAISY_FLASHPAGE_INDENT));
		tmp.put(DAISY_FLASHPAGE_DATA_INDENT,
				eventFactory.createSpace(DAISY_FLASHPAGE_DATA_INDENT));
		tmp.put(NEW_LINE, eventFactory.createSpace(NEW_LINE));

		return tmp;
	}

	/**
	 * 
	 * @param log
	 *            the text logger to monitor progress and errors
	 */
	public void setLogger(TextLogger log)
	{
		this.logger = log;
	}

	public void setDeviceChain(RigCtlDeviceChain devChain)
	{
		this.deviceChain = devChain;
	}

	public RigCtlDeviceChain getDeviceChain()
	{
		return deviceChain;
	}

	public void setConfig(int config)
	{
		this.config = config;
	}

	public int getConfig()
	{
		return config;
	}
}
