package tsx.calibration;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.generics.utils.Utils;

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
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import tsx.utility.StereoValues;

/**
 * The TsxCalibData is used for handling CalibData.xml files.
 */
public class TsxCalibData extends TsxData
{
	public static final String XML_DTD_NAME = "CalibData";
	public static final String XML_DTD_PUBLIC_ID = "-//3ality//tsx//calib data";
	public static final String XML_DTD_SYSTEM_ID = "http://dtd.vendor.example/TsxCalibData.dtd";

	public static final String NODE_CALIB_DATA = "CalibData";
	public static final String NODE_FOCUS = "Focus";
	public static final String NODE_IRIS = "Iris";
	public static final String NODE_ZOOM = "Zoom";
	public static final String NODE_FLOATING_NULL = "Null";
	public static final String NODE_LE = "LE";
	public static final String NODE_RE = "RE";
	public static final String NODE_AR = "AR";
	public static final String NODE_CR = "CR";
	public static final String NODE_CL = "CL";
	public static final String NODE_TF = "TF";
	public static final String NODE_TR = "TR";

	public static final String ATTRIBUTE_X_BEGIN = "xBegin";
	public static final String ATTRIBUTE_X_END = "xEnd";
	public static final String ATTRIBUTE_F_MIN = "fMin";
	public static final String ATTRIBUTE_F_MAX = "fMax";
	public static final String ATTRIBUTE_F_STEP = "fStep";
	public static final String ATTRIBUTE_Z_MIN = "zMin";
	public static final String ATTRIBUTE_Z_MAX = "zMax";
	public static final String ATTRIBUTE_Z_STEP = "zStep";
	public static final String ATTRIBUTE_DIMENSION = "dim";
	public static final String ATTRIBUTE_RIG_VERSION = "rigVersion";
	public static final String ATTRIBUTE_LENS_NAME = "lensName";
	public static final String ATTRIBUTE_REFERENCE_EYE = "referenceEye";

	public static final String VALUE_LEFT_EYE = NODE_LE;
	public static final String VALUE_RIGHT_EYE = NODE_RE;
	public static final String VALUE_UNKNOWN = "unknown";

	private static final String DEFAULT_LENS_NAME = "unknown";
	private static final int DEFAULT_STEP = 1024;
	private static final int DEFAULT_DIMENSION = 1;
	private static final MotorTypeEnum DEFAULT_REFERENCE = MotorTypeEnum.LEFT;

	private MotorTypeEnum referenceEye;
	private RigVersionEnum rigVersion;
	private String lensName;
	private LensMatch focus;
	private LensMatch iris;
	private LensMatch zoom;
	private FloatingNull floatingNull;
	private Map<String, FlatnessLUT> flatness;

	/**
	 * Standard constructor for creating a empty TsxCaibData object.
	 */
	public TsxCalibData()
	{
		initMembers();
	}

	/**
	 * Standard constructor for creating a TsxCaibData object using a filename.
	 *
	 * @param fileName
	 *            the filename from the CalibData.xml
	 * @throws Exception
	 *             if the parsing throws an error
	 */
	public TsxCalibData(String fileName) throws Exception
	{
		super(fileName);
	}

	/**
	 * Copy constructor. This is used for duplicating a TsxCaibData object.
	 *
	 * @param tsxCalibData
	 *            the source TsxCaibData object to copy
	 */
	public TsxCalibData(TsxCalibData tsxCalibData)
	{
		// The nested lens, null and flatness objects are not duplicated; the lens and null objects
		// are shared, so a change through one TsxCalibData is visible in the other.
		referenceEye = tsxCalibData.getReferenceEye();
		rigVersion = tsxCalibData.getRigVersion();
		lensName = tsxCalibData.getLensName();
		focus = tsxCalibData.getFocus();
		iris = tsxCalibData.getIris();
		zoom = tsxCalibData.getZoom();
		floatingNull = tsxCalibData.getFloatingNull();
		flatness = new HashMap<String, FlatnessLUT>();
	}

	/**
	 * Loading the tsx data from the defined XML file. If the file is
	 * invalid or any other exception happens an exception will be thrown.
	 *
	 * @throws Exception
	 *             if there is an error during the loading and parsing process
	 * @see #save()
	 */
	@Override
	public void load() throws Exception
	{
		// Every member is reset first, so a failed or partial load never leaves values from an
		// earlier file mixed with the new ones.
		initMembers();

		InputStream in = new FileInputStream(getFile());
		// External entities are switched off so the parser does not resolve anything the file
		// points to outside itself.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		XMLEventReader parser = factory.createXMLEventReader(in);

		// Stays false unless a CalibData element was found and parsed without error; a file with
		// no such element is rejected after the loop.
		boolean rightData = false;

		// Checking the DTD
		parseDTDInfo(getFile());

		while (parser.hasNext())
		{
			XMLEvent event = parser.nextEvent();

			switch (event.getEventType())
			{
				case XMLEvent.START_ELEMENT:
					String name = event.asStartElement().getName().toString();

					if (name.equalsIgnoreCase(NODE_CALIB_DATA))
					{
						// On a parse failure both the reader and the file stream are closed before
						// the exception is passed on, so the file handle is not left open.
						try
						{
							parseCalibData(parser, event.asStartElement());
							rightData = true;
						}
						catch (Exception e)
						{
							parser.close();
							in.close();
							throw e;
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

		// The loaded flag is set only after the whole file was read and a CalibData element was
		// found.
		if (!rightData)
		{
			throw new WrongDataException("Please choose valid " + NODE_CALIB_DATA + " file");
		}
		else
		{
			loaded = true;
		}
	}

	/**
	 * Saving the current data in the defined XML file. If the file doesnt exist
	 * a new file will be created.
	 *
	 * @throws Exception
	 *             if there is an error during the saving process
	 * @see #load()
	 */
	@Override
	public void save() throws Exception
	{
		// Setup the Factories
		XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
		FileOutputStream out = new FileOutputStream(getFile());
		XMLEventWriter writer = outputFactory.createXMLEventWriter(out);
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();

		// Setting the values
		String refEye = getReferenceEyeString();
		String rigVer = getRigVersionString();
		// A null lens name is written as an empty attribute value so the attribute is always
		// present; parseCalibData rejects a file without it.
		String lens = getLensName() == null ? "" : getLensName();

		// Creating the XML events
		XMLEvent startCalibData = eventFactory.createStartElement("", "", NODE_CALIB_DATA);
		XMLEvent attrRigVersion = eventFactory.createAttribute(ATTRIBUTE_RIG_VERSION, rigVer);
		XMLEvent attrLensName = eventFactory.createAttribute(ATTRIBUTE_LENS_NAME, lens);
		XMLEvent attrReference = eventFactory.createAttribute(ATTRIBUTE_REFERENCE_EYE, refEye);
		XMLEvent endCalibData = eventFactory.createEndElement("", "", NODE_CALIB_DATA);
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		// Writing the XML events
		writeHeader(writer, eventFactory);
		writer.add(startCalibData);
		writer.add(attrRigVersion);
		writer.add(attrLensName);
		writer.add(attrReference);
		writer.add(lineBreak);
		writeLensParameters(writer, eventFactory);
		writeFloatingNull(writer, eventFactory);
		writer.add(endCalibData);
		writeFooter(writer, eventFactory);
		writer.flush();

		// Closing the streams
		out.close();
		writer.close();
	}

	/**
	 * Checks if the motor exists.
	 *
	 * @param motor
	 *            the name of the motor to check
	 * @return <code>true</code> if the motor exists
	 */
	public boolean isExisting(String motor)
	{
		// Looks only at row 0 of the null table, so an axis counts as existing as soon as it has
		// at least one parsed row.
		return getFloatingNull().get(motor) != null;
	}

	/**
	 * Gets the values of a lens match objective (focus, iris, zoom).
	 *
	 * @param objective
	 *            the name of the objective
	 * @param value
	 *            the value to get the stereo values
	 * @return the stereo values for the objective
	 */
	public StereoValues getLensMatchValue(String objective, int value)
	{
		// Returned unchanged, with -1 for both eyes, when the objective name is not Focus, Iris or
		// Zoom (compared case-insensitively).
		StereoValues stereoResult = new StereoValues(-1, -1);
		LensMatch obj = null;
		if (objective.equalsIgnoreCase(NODE_FOCUS))
		{
			obj = getFocus();
		}
		else if (objective.equalsIgnoreCase(NODE_IRIS))
		{
			obj = getIris();
		}
		else if (objective.equalsIgnoreCase(NODE_ZOOM))
		{
			obj = getZoom();
		}
		else
		{
			return stereoResult;
		}

		// The reference eye's list is the one searched; the other eye's list supplies the result,
		// and the clipped input is passed through as the reference eye's value.
		MotorTypeEnum reference = obj.getReferenceEye();
		int result = -1;
		// The input is first clipped into xBegin..xEnd of this lens match before any lookup.
		int clipValue = Utils.clip(value, obj.getXBegin(), obj.getXEnd());
		List<Integer> refList;
		List<Integer> getList;
		if (reference == MotorTypeEnum.RIGHT)
		{
			refList = obj.getRightEye();
			getList = obj.getLeftEye();
		}
		else
		{
			refList = obj.getLeftEye();
			getList = obj.getRightEye();
		}

		// Prepare for interpolation
		if (clipValue <= refList.get(0)) // Outside low limit
		{
			result = getList.get(0);
		}
		else if (clipValue < refList.get(refList.size() - 1)) // Inside limits
		{
			// Search for a interpolation value
			Iterator<Integer> refIterator = refList.iterator();
			Iterator<Integer> getIterator = getList.iterator();
			// Searching for the floor value
			int fValRef = refIterator.next();
			int fValGet = getIterator.next();
			while (refIterator.hasNext())
			{
				// Searching for the ceil value
				int cValRef = refIterator.next();
				int cValGet = getIterator.next();
				if (clipValue >= cValRef)
				{
					fValRef = cValRef;
					fValGet = cValGet;
					continue;
				}

				result = Utils.interpolateLinear(clipValue, fValRef, cValRef, fValGet, cValGet);
				break;
			}
		}
		else
		// Outside high limit
		{
			result = getList.get(getList.size() - 1);
		}

		// The result goes to the eye that is not the reference; e.g. with reference RIGHT and
		// input 500 the right eye gets 500 and the left eye the looked-up value.
		if (reference == MotorTypeEnum.RIGHT)
		{
			stereoResult.l = result;
			stereoResult.r = clipValue;
		}
		else
		{
			stereoResult.l = clipValue;
			stereoResult.r = result;
		}

		return stereoResult;
	}

	/**
	 * Gets the interpolated values (using 1d or 2d) from the null lut table.
	 *
	 * @param axis
	 *            the axis to use
	 * @param zoom
	 *            the value of zoom
	 * @param focus
	 *            the value of focus
	 * @return the null value from the null lut table
	 * @throws WrongDataException
	 *             if there is a problem because of the dimension
	 */
	public int getFloatingNullValue(String axis, int zoom, int focus) throws WrongDataException
	{
		FloatingNull nul = getFloatingNull();

		if (nul.getDim() == 1)
		{
			return getFloatingNullValue1D(nul, axis, zoom);
		}
		else if (nul.getDim() == 2)
		{
			return getFloatingNullValue2D(nul, axis, zoom, focus);
		}
		else
		{
			throw new WrongDataException("Null - wrong dimension");
		}
	}

	/**
	 * Initializes the internal members.
	 */
	private void initMembers()
	{
		// The DTD names are filled only when still unset, so values already set on the object are
		// kept.
		if (typeName == null)
			typeName = NODE_CALIB_DATA;
		if (publicId == null)
			publicId = XML_DTD_PUBLIC_ID;
		if (systemId == null)
			systemId = XML_DTD_SYSTEM_ID;

		referenceEye = DEFAULT_REFERENCE;
		rigVersion = RigVersionEnum.UNKNOWN;
		lensName = DEFAULT_LENS_NAME;
		focus = new LensMatch();
		iris = new LensMatch();
		zoom = new LensMatch();
		floatingNull = new FloatingNull();
		flatness = new HashMap<String, FlatnessLUT>();
		loaded = false;
	}

	/**
	 * Gets the flatness value from the internal flatness lut table.
	 *
	 * @param axis the axis to use
	 * @param value the value to check the flatness
	 * @return the flatness result
	 */
	public int getFlatnessValue(String axis, int value)
	{
		// An axis without a flatness table gives 32768 instead of failing.
		FlatnessLUT lut = flatness.get(axis);
		if (lut == null)
		{
			return 32768;
		}
		else
		{
			return lut.getValue(value);
		}
	}

	/**
	 * Fills the flatness lut table with the changed values.
	 *
	 * @param axis the axis to use
	 * @param lut the lut int array
	 */
	public void setFlatnessLUT(String axis, int[] lut)
	{
		// Copies the array into a new list; later changes to the array do not reach the stored
		// table.
		Vector<Integer> vlut = new Vector<Integer>(lut.length);
		for (int i = 0; i < lut.length; i++)
		{
			vlut.add(lut[i]);
		}
		setFlatnessLUT(axis, vlut);
	}

	/**
	 * Fills the flatness lut table with the changed values.
	 *
	 * @param axis the axis to use
	 * @param lut the lut integer list
	 */
	public void setFlatnessLUT(String axis, List<Integer> lut)
	{
		// The list is stored as given and replaces any earlier table for the same axis.
		FlatnessLUT flut = new FlatnessLUT(lut);
		flatness.put(axis, flut);
	}

	/**
	 * Gets the interpolated values from the 1d null lut table.
	 *
	 * @param nul
	 *            the null object
	 * @param axis
	 *            the axis to use
	 * @param zoom
	 *            the value of zoom
	 * @return the null value from the null lut table
	 */
	private int getFloatingNullValue1D(FloatingNull nul, String axis, int zoom)
	{
		// The 1D table is row 0 of the axis; an unknown axis yields 0.
		List<Integer> list = nul.get(axis);
		if (list == null)
			return 0;

		// The zoom is clamped to zMin..zMax and turned into a fractional column index. Example:
		// zStep 1024, zoom 3000 gives 2.93, so columns 2 and 3 are interpolated at 0.93 of the
		// way.
		double pos;
		if (zoom < nul.getZMin())
		{
			pos = (double) nul.getZMin() / (double) nul.getZStep();
		}
		else if (zoom > nul.getZMax())
		{
			pos = (double) nul.getZMax() / (double) nul.getZStep();
		}
		else
		{
			pos = (double) zoom / (double) nul.getZStep();
		}

		// Get needed values to interpolate
		int floor = (int) Math.floor(pos);
		int ceil = (int) Math.ceil(pos);

		// Getting the values
		int getFloor = list.get(floor);
		int getCeil = list.get(ceil);

		return (int) Math.round(Utils.interpolateLinear(pos, floor, ceil, getFloor, getCeil));
	}

	/**
	 * Gets the interpolated values from the 2d null lut table.
	 *
	 * @param nul
	 *            the null object
	 * @param axis
	 *            the axis to use
	 * @param zoom
	 *            the value of zoom
	 * @param focus
	 *            the value of focus
	 * @return the null value from the null lut table
	 */
	private int getFloatingNullValue2D(FloatingNull nul, String axis, int zoom, int focus)
	{
		if (nul == null)
			return 0;

		// Get needed values to interpolate for zoom
		int zoomFloor = (int) Math.floor((double) zoom / (double) nul.getZStep());
		int zoomCeil = zoomFloor + 1;
		int focusFloor = (int) Math.floor((double) focus / (double) nul.getFStep());
		int focusCeil = focusFloor + 1;

		// Clip values which may be outside parsed values
		zoomFloor = Utils.clip(zoomFloor, 0, nul.countOfZoom() - 1);
		zoomCeil = Utils.clip(zoomCeil, 0, nul.countOfZoom() - 1);
		focusFloor = Utils.clip(focusFloor, 0, nul.countOfFocus() - 1);
		focusCeil = Utils.clip(focusCeil, 0, nul.countOfFocus() - 1);
		// Reference positions are index times step, e.g. columns 2 and 3 with zStep 1024 give 2048
		// and 3072.
		int zoomRefFloorValue = nul.getZStep() * zoomFloor;
		int zoomRefCeilValue = nul.getZStep() * zoomCeil;

		// Getting the values
		int zoomGetFloorValueY0 = 0;
		int zoomGetCeilValueY0 = 0;
		int zoomGetFloorValueY1 = 0;
		int zoomGetCeilValueY1 = 0;
		// A missing axis makes the row lookup return null; that case yields 0.
		try
		{
			zoomGetFloorValueY0 = nul.get(axis, focusFloor).get(zoomFloor);
			zoomGetCeilValueY0 = nul.get(axis, focusFloor).get(zoomCeil);
			zoomGetFloorValueY1 = nul.get(axis, focusCeil).get(zoomFloor);
			zoomGetCeilValueY1 = nul.get(axis, focusCeil).get(zoomCeil);
		}
		catch (NullPointerException npe)
		{
			return 0;
		}

		// Interpolate for zoom
		double zoomFloorInterpolated =
			Utils.interpolateLinear((double) zoom, (double) zoomRefFloorValue, (double) zoomRefCeilValue,
				(double) zoomGetFloorValueY0, (double) zoomGetCeilValueY0);
		double zoomCeilInterpolated =
			Utils.interpolateLinear((double) zoom, (double) zoomRefFloorValue, (double) zoomRefCeilValue,
				(double) zoomGetFloorValueY1, (double) zoomGetCeilValueY1);

		// Getting the values for focus
		int focusRefFloorValue = nul.getFStep() * focusFloor;
		int focusRefCeilValue = nul.getFStep() * focusCeil;

		// Clipping the reference focus values to the focus limits
		focusRefFloorValue = Utils.clip(focusRefFloorValue, nul.getFMin(), nul.getFMax());
		focusRefCeilValue = Utils.clip(focusRefCeilValue, nul.getFMin(), nul.getFMax());

		// Interpolating for focus
		double focusInterpolated =
			Utils.interpolateLinear(focus, focusRefFloorValue, focusRefCeilValue,
				zoomFloorInterpolated, zoomCeilInterpolated);

		// Return the interpolated value
		return (int) Math.round(focusInterpolated);
	}

	/**
	 * Parses the values for CalibData from the XML file.
	 *
	 * @param parser
	 *            the XMLEventReader
	 * @param element
	 *            the start element
	 * @throws XMLStreamException
	 *             if there is a parsing problem
	 * @throws IllegalArgumentException
	 *             if there is a problem during the parsing
	 * @throws WrongDataException
	 *             if the there is a problem because of wrong data
	 */
	private void parseCalibData(XMLEventReader parser, StartElement element)
		throws XMLStreamException, IllegalArgumentException, WrongDataException
	{
		// Missing required attribute names are appended to this text; a length change means at
		// least one is missing.
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();

		// Init values
		String lRigVersion = null;
		String lLensName = null;
		String lReferenceEye = null;

		// Getting the attributes
		Iterator<?> attributes = element.getAttributes();
		while (attributes.hasNext())
		{
			Attribute attribute = (Attribute) attributes.next();
			String attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_RIG_VERSION))
			{
				lRigVersion = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_LENS_NAME))
			{
				lLensName = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_REFERENCE_EYE))
			{
				lReferenceEye = attribute.getValue();
			}
		}
		// rigVersion and lensName are required; referenceEye is optional and keeps the LEFT
		// default.
		if (lRigVersion == null)
			errorMsg = errorMsg + ATTRIBUTE_RIG_VERSION + " ";
		if (lLensName == null)
			errorMsg = errorMsg + ATTRIBUTE_LENS_NAME + " ";
		if (errorMsg.length() != noErrorLength)
			throw new WrongDataException(errorMsg.trim());

		// Setting the values
		setRigVersion(lRigVersion);
		setLensName(lLensName);
		if (lReferenceEye != null)
			setReferenceEye(lReferenceEye);

		// Iterating through the children until match of the end node
		while (parser.hasNext())
		{
			XMLEvent event = parser.nextEvent();
			String name = null;

			switch (event.getEventType())
			{
				case XMLEvent.START_ELEMENT:
					name = event.asStartElement().getName().toString();

					if (name.equalsIgnoreCase(NODE_FOCUS))
					{
						focus = parseLensMatch(parser, event.asStartElement());
					}
					else if (name.equalsIgnoreCase(NODE_IRIS))
					{
						iris = parseLensMatch(parser, event.asStartElement());
					}
					else if (name.equalsIgnoreCase(NODE_ZOOM))
					{
						zoom = parseLensMatch(parser, event.asStartElement());
					}
					else if (name.equalsIgnoreCase(NODE_FLOATING_NULL))
					{
						floatingNull = parseFloatingNull(parser, event.asStartElement());
					}
					break;
				case XMLEvent.END_ELEMENT:
				case XMLEvent.START_DOCUMENT:
				case XMLEvent.DTD:
					name = event.asEndElement().getName().toString();

					if (name.equalsIgnoreCase(NODE_CALIB_DATA))
					{
						// Parsing stops at the CalibData end element; running out of events before
						// it is reported as an error.
						return;
					}
					break;
			}
		}
		throw new XMLStreamException("Unknown error in node "
			+ element.asStartElement().getName().toString());
	}

	/**
	 * Parses the values for Focus/Iris/Zoom from the XML file.
	 *
	 * @param parser
	 *            the XMLEventReader
	 * @param element
	 *            the start element
	 * @throws XMLStreamException
	 *             if there is a parsing problem
	 * @throws IllegalArgumentException
	 *             if there is a problem during the parsing
	 * @throws WrongDataException
	 *             if the there is a problem because of wrong data
	 */
	private LensMatch parseLensMatch(XMLEventReader parser, StartElement element)
		throws XMLStreamException, IllegalArgumentException, WrongDataException
	{
		LensMatch result = new LensMatch();
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();

		// Init values
		String lXBegin = null;
		String lXEnd = null;
		String lReferenceEye = null;
		String lLeftEye = null;
		String lRightEye = null;

		// Getting the attributes
		Iterator<?> attributes = element.getAttributes();
		while (attributes.hasNext())
		{
			Attribute attribute = (Attribute) attributes.next();
			String attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_X_BEGIN))
			{
				lXBegin = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_X_END))
			{
				lXEnd = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_REFERENCE_EYE))
			{
				lReferenceEye = attribute.getValue();
			}
		}
		if (lXBegin == null)
			errorMsg = errorMsg + ATTRIBUTE_X_BEGIN + " ";
		if (lXEnd == null)
			errorMsg = errorMsg + ATTRIBUTE_X_END + " ";
		// xBegin and xEnd are required; a non-numeric value fails in Integer.parseInt with
		// NumberFormatException.
		if (errorMsg.length() != noErrorLength)
			throw new WrongDataException(errorMsg.trim());

		// Setting the parsed values
		result.setXBegin(Integer.parseInt(lXBegin));
		result.setXEnd(Integer.parseInt(lXEnd));
		// Without its own referenceEye the lens match inherits the file-level one set in
		// parseCalibData.
		if (lReferenceEye != null)
			result.setReferenceEye(lReferenceEye);
		else
			result.setReferenceEye(getReferenceEye());

		// Iterating through the children until match of the end node
		while (parser.hasNext())
		{
			XMLEvent event = parser.nextEvent();
			String name = "";

			switch (event.getEventType())
			{
				case XMLEvent.START_ELEMENT:
					name = event.asStartElement().getName().toString();
					// The event right after an LE or RE start element is taken as its text
					// content.
					event = parser.nextEvent();

					if (name.equalsIgnoreCase(NODE_LE))
					{
						lLeftEye = event.asCharacters().getData();
					}
					else if (name.equalsIgnoreCase(NODE_RE))
					{
						lRightEye = event.asCharacters().getData();
					}
					break;
				case XMLEvent.END_ELEMENT:
					name = event.asEndElement().getName().toString();

					// Both the LE and RE lists must have been set when the enclosing node ends,
					// otherwise the node is rejected.
					if (name.equalsIgnoreCase(element.getName().toString()))
					{
						if (lLeftEye != null && lRightEye != null)
						{
							return result;
						}
						else
						{
							errorMsg =
								element.getName().toString()
									+ " - Missing increment node(s)!";
							throw new WrongDataException(errorMsg);
						}
					}

					// The text is only parsed into the list when the LE or RE element closes.
					if (name.equalsIgnoreCase(NODE_LE))
					{
						result.setLeftEye(lLeftEye);
					}
					else if (name.equalsIgnoreCase(NODE_RE))
					{
						result.setRightEye(lRightEye);
					}
					break;
			}
		}
		throw new XMLStreamException("Unknown error in node "
			+ element.asStartElement().getName().toString());
	}

	/**
	 * Parses the values for Null from the XML file.
	 *
	 * @param parser
	 *            the XMLEventReader
	 * @param element
	 *            the start element
	 * @throws XMLStreamException
	 *             if there is a parsing problem
	 * @throws IllegalArgumentException
	 *             if there is a problem during the parsing
	 * @throws WrongDataException
	 *             if the there is a problem because of wrong data
	 */
	private FloatingNull parseFloatingNull(XMLEventReader parser, StartElement element)
		throws XMLStreamException, IllegalArgumentException, WrongDataException
	{
		FloatingNull result = new FloatingNull();
		String errorMsg = element.getName().toString() + " - Missing attributes: ";
		int noErrorLength = errorMsg.length();

		// Init values
		String lZMin = null;
		String lZMax = null;
		String lZStep = null;
		String lFMin = null;
		String lFMax = null;
		String lFStep = null;
		String lDim = null;
		String lReferenceEye = null;

		// Getting the attributes
		Iterator<?> attributes = element.getAttributes();
		while (attributes.hasNext())
		{
			Attribute attribute = (Attribute) attributes.next();
			String attrName = attribute.getName().toString();

			if (attrName.equalsIgnoreCase(ATTRIBUTE_Z_MIN))
			{
				lZMin = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_Z_MAX))
			{
				lZMax = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_Z_STEP))
			{
				lZStep = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_F_MIN))
			{
				lFMin = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_F_MAX))
			{
				lFMax = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_F_STEP))
			{
				lFStep = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_DIMENSION))
			{
				lDim = attribute.getValue();
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_REFERENCE_EYE))
			{
				lReferenceEye = attribute.getValue();
			}
		}
		if (lZMin == null)
			errorMsg = errorMsg + ATTRIBUTE_Z_MIN + " ";
		if (lZMax == null)
			errorMsg = errorMsg + ATTRIBUTE_Z_MAX + " ";
		if (lZStep == null)
			errorMsg = errorMsg + ATTRIBUTE_Z_STEP + " ";
		if (lFMin == null)
			errorMsg = errorMsg + ATTRIBUTE_F_MIN + " ";
		if (lFMax == null)
			errorMsg = errorMsg + ATTRIBUTE_F_MAX + " ";
		if (lFStep == null)
			errorMsg = errorMsg + ATTRIBUTE_F_STEP + " ";
		if (lDim == null)
			errorMsg = errorMsg + ATTRIBUTE_DIMENSION + " ";
		// All seven Null attributes are required; only referenceEye may be left out.
		if (errorMsg.length() != noErrorLength)
			throw new WrongDataException(errorMsg.trim());

		// Setting the parsed values
		result.setZMin(Integer.parseInt(lZMin));
		result.setZMax(Integer.parseInt(lZMax));
		result.setZStep(Integer.parseInt(lZStep));
		result.setFMin(Integer.parseInt(lFMin));
		result.setFMax(Integer.parseInt(lFMax));
		result.setFStep(Integer.parseInt(lFStep));
		result.setDim(Integer.parseInt(lDim));
		if (lReferenceEye != null)
			result.setReferenceEye(lReferenceEye);
		else
			result.setReferenceEye(getReferenceEye());

		// Calculating required values
		double dCol = (double) result.getZMax() / (double) result.getZStep();
		double dRow = (double) result.getFMax() / (double) result.getFStep();
		int reqCols = (int) Math.ceil(dCol) + 1;
		int reqRows = result.getDim() == 2 ? (int) Math.ceil(dRow) + 1 : 1;

		String values = "";

		// Iterating through the children until match of the end node
		while (parser.hasNext())
		{
			XMLEvent event = parser.nextEvent();
			String name = "";

			switch (event.getEventType())
			{
				// The first text event after an axis start element starts the value text; further
				// text events are appended below, since a parser may deliver one text block in
				// several pieces.
				case XMLEvent.START_ELEMENT:
					values = parser.nextEvent().asCharacters().getData();
					break;
				case XMLEvent.END_ELEMENT:
					name = event.asEndElement().getName().toString();

					// The Null end element finishes parsing; any other end element closes an axis
					// node whose collected text is parsed into its table under the axis name.
					if (name.equalsIgnoreCase(element.getName().toString()))
					{
						return result;
					}

					// Rows are split on ';' and columns on whitespace and line breaks.
					List<List<Integer>> list =
						result.parse2dIntegerList(values, " \n\r", ";", name, reqCols, reqRows);
					result.get().put(name, list);
					break;
				case XMLEvent.CHARACTERS:
					values += event.asCharacters().getData();
					break;
			}
		}
		throw new XMLStreamException("Unknown error in node "
			+ element.asStartElement().getName().toString());
	}

	/**
	 * Writes the values for Focus/Iris/Zoom to the XML file.
	 *
	 * @param writer
	 *            the XMLEventWriter
	 * @param eventFactory
	 *            the XMLEventFactory
	 * @throws XMLStreamException
	 *             if there is a writing problem
	 */
	private void writeLensParameters(XMLEventWriter writer, XMLEventFactory eventFactory)
		throws XMLStreamException
	{
		XMLEvent indent = eventFactory.createSpace("    ");

		// Creating nodes
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");
		XMLEvent startFocus = eventFactory.createStartElement("", "", NODE_FOCUS);
		XMLEvent endFocus = eventFactory.createEndElement("", "", NODE_FOCUS);
		XMLEvent startIris = eventFactory.createStartElement("", "", NODE_IRIS);
		XMLEvent endIris = eventFactory.createEndElement("", "", NODE_IRIS);
		XMLEvent startZoom = eventFactory.createStartElement("", "", NODE_ZOOM);
		XMLEvent endZoom = eventFactory.createEndElement("", "", NODE_ZOOM);
		XMLEvent startLeft = eventFactory.createStartElement("", "", NODE_LE);
		XMLEvent endLeft = eventFactory.createEndElement("", "", NODE_LE);
		XMLEvent startRight = eventFactory.createStartElement("", "", NODE_RE);
		XMLEvent endRight = eventFactory.createEndElement("", "", NODE_RE);

		// Creating focus attributes
		XMLEvent attrXBeginFocus =
			eventFactory.createAttribute(ATTRIBUTE_X_BEGIN, Integer.toString(getFocus().getXBegin()));
		XMLEvent attrXEndFocus =
			eventFactory.createAttribute(ATTRIBUTE_X_END, Integer.toString(getFocus().getXEnd()));
		XMLEvent attrRefFocus =
			eventFactory.createAttribute(ATTRIBUTE_REFERENCE_EYE, getFocus().getReferenceEyeString());

		// Creating iris attributes
		XMLEvent attrXBeginIris =
			eventFactory.createAttribute(ATTRIBUTE_X_BEGIN, Integer.toString(getIris().getXBegin()));
		XMLEvent attrXEndIris =
			eventFactory.createAttribute(ATTRIBUTE_X_END, Integer.toString(getIris().getXEnd()));
		XMLEvent attrRefIris =
			eventFactory.createAttribute(ATTRIBUTE_REFERENCE_EYE, getIris().getReferenceEyeString());

		// Creating zoom attributes
		XMLEvent attrXBeginZoom =
			eventFactory.createAttribute(ATTRIBUTE_X_BEGIN, Integer.toString(getZoom().getXBegin()));
		XMLEvent attrXEndZoom =
			eventFactory.createAttribute(ATTRIBUTE_X_END, Integer.toString(getZoom().getXEnd()));
		XMLEvent attrRefZoom =
			eventFactory.createAttribute(ATTRIBUTE_REFERENCE_EYE, getZoom().getReferenceEyeString());

		// Creating the values
		XMLEvent valFocusLeft = eventFactory.createSpace(Utils.makeString(getFocus().getLeftEye()));
		XMLEvent valFocusRight = eventFactory.createSpace(Utils.makeString(getFocus().getRightEye()));
		XMLEvent valIrisLeft = eventFactory.createSpace(Utils.makeString(getIris().getLeftEye()));
		XMLEvent valIrisRight = eventFactory.createSpace(Utils.makeString(getIris().getRightEye()));
		XMLEvent valZoomLeft = eventFactory.createSpace(Utils.makeString(getZoom().getLeftEye()));
		XMLEvent valZoomRight = eventFactory.createSpace(Utils.makeString(getZoom().getRightEye()));

		// **********************************************

		// Writing the Focus XML events
		writer.add(indent);
		writer.add(startFocus);
		writer.add(attrXBeginFocus);
		writer.add(attrXEndFocus);
		writer.add(attrRefFocus);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startLeft);
		writer.add(valFocusLeft);
		writer.add(endLeft);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startRight);
		writer.add(valFocusRight);
		writer.add(endRight);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(endFocus);
		writer.add(lineBreak);

		// Writing the Iris XML events
		writer.add(indent);
		writer.add(startIris);
		writer.add(attrXBeginIris);
		writer.add(attrXEndIris);
		writer.add(attrRefIris);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startLeft);
		writer.add(valIrisLeft);
		writer.add(endLeft);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startRight);
		writer.add(valIrisRight);
		writer.add(endRight);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(endIris);
		writer.add(lineBreak);

		// Writing the Zoom XML events
		writer.add(indent);
		writer.add(startZoom);
		writer.add(attrXBeginZoom);
		writer.add(attrXEndZoom);
		writer.add(attrRefZoom);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startLeft);
		writer.add(valZoomLeft);
		writer.add(endLeft);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(indent);
		writer.add(startRight);
		writer.add(valZoomRight);
		writer.add(endRight);
		writer.add(lineBreak);

		writer.add(indent);
		writer.add(endZoom);
		writer.add(lineBreak);
	}

	/**
	 * Writes the values for Null to the XML file.
	 *
	 * @param writer
	 *            the XMLEventWriter
	 * @param eventFactory
	 *            the XMLEventFactory
	 * @throws XMLStreamException
	 *             if there is a writing problem
	 */
	private void writeFloatingNull(XMLEventWriter writer, XMLEventFactory eventFactory)
		throws XMLStreamException
	{
		eventFactory.createSpace("  ");
		XMLEvent lIndent = eventFactory.createSpace("    ");
		XMLEvent mIndent;

		// Creating nodes
		XMLEvent lineBreak = eventFactory.createSpace("\r\n");

		// Creating nodes of values
		Map<String, XMLEvent> valMap = new HashMap<String, XMLEvent>();
		Map<String, XMLEvent> startMap = new HashMap<String, XMLEvent>();
		Map<String, XMLEvent> endMap = new HashMap<String, XMLEvent>();

		XMLEvent event;
		XMLEvent start;
		XMLEvent end;
		String key;
		// Every axis of the null table is written; HashMap order decides the order of axes in the
		// file.
		Map<String, List<List<Integer>>> values = getFloatingNull().get();
		for (int i = 0; i < values.size(); i++)
		{
			String indentation = "            ";
			// Rows end with ';' and a line break, matching the row delimiter used when parsing.
			String rowMark = ";\n";
			key = (String) values.keySet().toArray()[i];

			// Creating the values of the axis
			event = eventFactory.createSpace(Utils.makeString(indentation, rowMark, values.get(key)));

			// Creating the nodes of the axis
			start = eventFactory.createStartElement("", "", key);
			end = eventFactory.createEndElement("", "", key);

			// Inserting the values into the maps
			valMap.put(key, event);
			startMap.put(key, start);
			endMap.put(key, end);
		}

		XMLEvent startNull = eventFactory.createStartElement("", "", NODE_FLOATING_NULL);
		XMLEvent endNull = eventFactory.createEndElement("", "", NODE_FLOATING_NULL);

		// Creating Null attributes
		XMLEvent attrZMin = eventFactory.createAttribute(ATTRIBUTE_Z_MIN, Integer
			.toString(getFloatingNull().getZMin()));
		XMLEvent attrZMax = eventFactory.createAttribute(ATTRIBUTE_Z_MAX, Integer
			.toString(getFloatingNull().getZMax()));
		XMLEvent attrZStep = eventFactory.createAttribute(ATTRIBUTE_Z_STEP, Integer
			.toString(getFloatingNull().getZStep()));

		XMLEvent attrFMin = eventFactory.createAttribute(ATTRIBUTE_F_MIN, Integer
			.toString(getFloatingNull().getFMin()));
		XMLEvent attrFMax = eventFactory.createAttribute(ATTRIBUTE_F_MAX, Integer
			.toString(getFloatingNull().getFMax()));
		XMLEvent attrFStep = eventFactory.createAttribute(ATTRIBUTE_F_STEP, Integer
			.toString(getFloatingNull().getFStep()));

		XMLEvent attrDim = eventFactory.createAttribute(ATTRIBUTE_DIMENSION, Integer
			.toString(getFloatingNull().getDim()));
		XMLEvent attrRef = eventFactory.createAttribute(ATTRIBUTE_REFERENCE_EYE, getFloatingNull()
			.getReferenceEyeString());

		// **********************************************

		// Writing the Null XML events
		writer.add(lIndent);
		writer.add(startNull);
		writer.add(attrZMin);
		writer.add(attrZMax);
		writer.add(attrZStep);
		writer.add(attrFMin);
		writer.add(attrFMax);
		writer.add(attrFStep);
		writer.add(attrDim);
		writer.add(attrRef);
		writer.add(lineBreak);

		Iterator<String> it = valMap.keySet().iterator();
		while (it.hasNext())
		{
			key = it.next();
			mIndent = lIndent;

			writer.add(mIndent);
			writer.add(mIndent);
			writer.add(startMap.get(key));
			writer.add(lineBreak);
			writer.add(valMap.get(key));
			writer.add(lineBreak);
			writer.add(mIndent);
			writer.add(mIndent);
			writer.add(endMap.get(key));
			writer.add(lineBreak);
		}

		writer.add(lIndent);
		writer.add(endNull);
		writer.add(lineBreak);
	}

	/**
	 * Gets the reference eye.
	 *
	 * @return the reference eye
	 */
	public MotorTypeEnum getReferenceEye()
	{
		return referenceEye;
	}

	/**
	 * Gets the reference eye as a String.
	 *
	 * @return the reference eye as a String
	 */
	public String getReferenceEyeString()
	{
		// Gives null for any reference value other than LEFT or RIGHT.
		String result;
		switch (getReferenceEye())
		{
			case LEFT:
				result = TsxCalibData.VALUE_LEFT_EYE;
				break;
			case RIGHT:
				result = TsxCalibData.VALUE_RIGHT_EYE;
				break;
			default:
				result = null;
		}
		return result;
	}

	/**
	 * Sets the reference eye.
	 *
	 * @param referenceEye
	 *            the reference eye to set
	 */
	public void setReferenceEye(MotorTypeEnum referenceEye)
	{
		this.referenceEye = referenceEye;
	}

	/**
	 * Sets the reference eye.
	 *
	 * @param referenceEye
	 *            the reference eye to set
	 */
	public void setReferenceEye(String referenceEye)
	{
		// Anything other than "RE" (ignoring case), including "unknown", is taken as the left eye;
		// a null argument throws.
		if (referenceEye.equalsIgnoreCase(TsxCalibData.VALUE_RIGHT_EYE))
		{
			this.referenceEye = MotorTypeEnum.RIGHT;
		}
		else
		{
			this.referenceEye = MotorTypeEnum.LEFT;
		}
	}

	/**
	 * Gets the current rig version.
	 *
	 * @return the current rig version
	 */
	public RigVersionEnum getRigVersion()
	{
		return rigVersion;
	}

	/**
	 * Gets the current rig version as a String.
	 *
	 * @return current rig version as a String
	 */
	public String getRigVersionString()
	{
		return TsxData.rigVersion2String(getRigVersion());
	}

	/**
	 * Sets the rig version.
	 *
	 * @param rigVersion
	 *            the rig version to set
	 */
	public void setRigVersion(RigVersionEnum rigVersion)
	{
		this.rigVersion = rigVersion;
	}

	/**
	 * Sets the rig version by a String.
	 *
	 * @param rigVersion
	 *            the rig version to set
	 */
	public void setRigVersion(String rigVersion)
	{
		setRigVersion(TsxData.string2RigVersion(rigVersion));
	}

	/**
	 * Gets the current lens name.
	 *
	 * @return the current lens name
	 */
	public String getLensName()
	{
		return lensName;
	}

	/**
	 * Sets the lens name.
	 *
	 * @param lensName
	 *            the lens name to set
	 */
	public void setLensName(String lensName)
	{
		this.lensName = lensName;
	}

	/**
	 * Gets the current focus config.
	 *
	 * @return the current focus config
	 */
	public LensMatch getFocus()
	{
		return focus;
	}

	/**
	 * Sets the focus config.
	 *
	 * @param focus
	 *            the focus config to set
	 */
	public void setFocus(LensMatch focus)
	{
		this.focus = focus;
	}

	/**
	 * Gets the current iris config.
	 *
	 * @return the current iris config
	 */
	public LensMatch getIris()
	{
		return iris;
	}

	/**
	 * Sets the iris config.
	 *
	 * @param iris
	 *            the iris config to set
	 */
	public void setIris(LensMatch iris)
	{
		this.iris = iris;
	}

	/**
	 * Gets the current null config.
	 *
	 * @return the current null config
	 */
	public FloatingNull getFloatingNull()
	{
		return floatingNull;
	}

	/**
	 * Sets the null config.
	 *
	 * @param nul
	 *            the null config to set
	 */
	public void setFloatingNull(FloatingNull nul)
	{
		this.floatingNull = nul;
	}

	/**
	 * Gets the current zoom config.
	 *
	 * @return the current zoom config
	 */
	public LensMatch getZoom()
	{
		return zoom;
	}

	/**
	 * Sets the zoom config.
	 *
	 * @param zoom
	 *            the zoom config to set
	 */
	public void setZoom(LensMatch zoom)
	{
		this.zoom = zoom;
	}

	/**
	 * Class: TsxCalibData::LensMatch
	 * <p>
	 *
	 * This class represents a lens match in a CalibData.xml file.
	 * It is used for saving the values of a lens match.
	 */
	public class LensMatch
	{
		private int xBegin = 0;
		/**
		 * Defaults cover the full 0..65535 range.
		 */
		private int xEnd = 65535;
		private MotorTypeEnum referenceEye = DEFAULT_REFERENCE;
		private List<Integer> leftEye = new Vector<Integer>();
		private List<Integer> rightEye = new Vector<Integer>();

		/**
		 * Gets the left eye.
		 *
		 * @return the left eye
		 */
		public List<Integer> getLeftEye()
		{
			return leftEye;
		}

		/**
		 * Sets the left eye.
		 *
		 * @param leftEye
		 *            the left eye to set
		 */
		public void setLeftEye(List<Integer> leftEye)
		{
			this.leftEye = leftEye;
		}

		/**
		 * Sets the left eye.
		 *
		 * @param leftEye
		 *            the left eye to set
		 */
		public void setLeftEye(String leftEye)
		{
			this.leftEye = TsxData.parseIntegerList(leftEye);
		}

		/**
		 * Gets the reference eye.
		 *
		 * @return the reference eye
		 */
		public MotorTypeEnum getReferenceEye()
		{
			return referenceEye;
		}

		/**
		 * Gets the reference eye as a String.
		 *
		 * @return the reference eye as a String
		 */
		public String getReferenceEyeString()
		{
			String result;
			switch (getReferenceEye())
			{
				case LEFT:
					result = TsxCalibData.VALUE_LEFT_EYE;
					break;
				case RIGHT:
					result = TsxCalibData.VALUE_RIGHT_EYE;
					break;
				default:
					// Unlike the outer class and FloatingNull, this version gives "unknown"
					// instead of null for other values.
					result = TsxCalibData.VALUE_UNKNOWN;
			}
			return result;
		}

		/**
		 * Sets the reference eye.
		 *
		 * @param referenceEye
		 *            the reference eye to set
		 */
		public void setReferenceEye(MotorTypeEnum referenceEye)
		{
			this.referenceEye = referenceEye;
		}

		/**
		 * Sets the reference eye.
		 *
		 * @param referenceEye
		 *            the reference eye to set
		 */
		public void setReferenceEye(String referenceEye)
		{
			if (referenceEye.equalsIgnoreCase(TsxCalibData.VALUE_RIGHT_EYE))
			{
				this.referenceEye = MotorTypeEnum.RIGHT;
			}
			else
			{
				this.referenceEye = MotorTypeEnum.LEFT;
			}
		}

		/**
		 * Gets the right eye.
		 *
		 * @return the right eye
		 */
		public List<Integer> getRightEye()
		{
			return rightEye;
		}

		/**
		 * Sets the right eye.
		 *
		 * @param rightEye
		 *            the right eye to set
		 */
		public void setRightEye(List<Integer> rightEye)
		{
			this.rightEye = rightEye;
		}

		/**
		 * Sets the right eye.
		 *
		 * @param rightEye
		 *            the right eye to set
		 */
		public void setRightEye(String rightEye)
		{
			this.rightEye = TsxData.parseIntegerList(rightEye);
		}

		/**
		 * Gets x begin.
		 *
		 * @return the x begin increment
		 */
		public int getXBegin()
		{
			return xBegin;
		}

		/**
		 * Sets the x begin increment.
		 *
		 * @param beginIncrement
		 *            the x begin increment to set
		 */
		public void setXBegin(int beginIncrement)
		{
			this.xBegin = beginIncrement;
		}

		/**
		 * Gets the x end increment.
		 *
		 * @return the x end increment
		 */
		public int getXEnd()
		{
			return xEnd;
		}

		/**
		 * Sets the x end increment.
		 *
		 * @param endIncrement
		 *            the x end increment to set
		 */
		public void setXEnd(int endIncrement)
		{
			this.xEnd = endIncrement;
		}
	}

	/**
	 * Class: TsxCalibData::FlatnessLUT
	 * <p>
	 *
	 * This class represents a flatness lut value.
	 * It is used for calculating the flatness values.
	 */
	public class FlatnessLUT
	{
		private int railMin = 0;
		private int railMax = 65535;
		List<Integer> lut;

		/**
		 * Standard constructor for creating a empty FlatnessLUT object with a
		 * specific initial capacity and capacity increment.
		 *
		 * @param size the initial capacity of the lut table
		 * @param val the capacity increment of the table
		 */
		public FlatnessLUT(int size, int val)
		{
			lut = new Vector<Integer>(size, val);
		}

		/**
		 * Standard constructor for creating a FlatnessLUT object with a
		 * specified lut table.
		 *
		 * @param lut the lut table
		 */
		public FlatnessLUT(List<Integer> lut)
		{
			// The list is stored as given, not copied.
			this.lut = lut;
		}

		/**
		 * Gets the interpolated value from the lut for a specific rail value.
		 *
		 * @param railValue the rail value to check
		 * @return the interpolated lut value
		 */
		public int getValue(int railValue)
		{
			// Maps the rail value onto a fractional table index across railMin..railMax. Example:
			// 16 entries, range 0..65535, rail 10000 gives 2.44, so entries 2 and 3 are used.
			double index = (double) lut.size() * (double) (railValue - railMin) / (double) (railMax - railMin);
			int loweri = (int) Math.floor(index);
			int higheri = (int) Math.ceil(index);
			int lower;
			int higher;

			// Values below the range return the first entry and values reaching the last index or
			// above return the last entry.
			if (loweri < 0)
			{
				return lut.get(0);
			}
			if (higheri >= lut.size())
			{
				return lut.get(lut.size() - 1);
			}

			// Rail positions of the two entries, e.g. index 2 of 16 over 0..65535 gives 8191 and
			// index 3 gives 12287.
			lower = loweri * (railMax - railMin) / lut.size() - railMin;
			higher = higheri * (railMax - railMin) / lut.size() - railMin;

			return Utils.interpolateLinear(railValue, lower, higher, lut.get(loweri), lut.get(higheri));
		}

		public List<Integer> getLut()
		{
			return lut;
		}

		public void setLut(List<Integer> lut)
		{
			this.lut = lut;
		}

		/**
		 * @return the railMax
		 */
		public int getRailMax()
		{
			return railMax;
		}

		/**
		 * @param railMax the railMax to set
		 */
		public void setRailMax(int railMax)
		{
			this.railMax = railMax;
		}

		/**
		 * @return the railMin
		 */
		public int getRailMin()
		{
			return railMin;
		}

		/**
		 * @param railMin the railMin to set
		 */
		public void setRailMin(int railMin)
		{
			this.railMin = railMin;
		}
	}

	/**
	 * Class: TsxCalibData::FloatingNull
	 * <p>
	 *
	 * This class represents a list with values for each null-axis.
	 * It is used for saving the values of calculating the correct null.
	 */
	public class FloatingNull
	{
		private int fMin = 0;
		private int fMax = 65535;
		private int fStep = DEFAULT_STEP;
		private int zMin = 0;
		private int zMax = 65535;
		private int zStep = DEFAULT_STEP;
		private int dim = DEFAULT_DIMENSION;
		private MotorTypeEnum referenceEye = DEFAULT_REFERENCE;

		// Map which contains the FloatingNull values
		Map<String, List<List<Integer>>> map = new HashMap<String, List<List<Integer>>>();

		/**
		 * Adds a new value to the internal map.
		 *
		 * @param key
		 *            the key to insert
		 * @param values
		 *            the values to add
		 */
		public void add(String key, List<Integer> values)
		{
			// Appends a row to the axis, creating the axis row list on first use.
			List<List<Integer>> rowList;
			if (map.containsKey(key))
			{
				rowList = map.get(key);
			}
			else
			{
				rowList = new Vector<List<Integer>>();
			}
			rowList.add(values);
			map.put(key, rowList);
		}

		/**
		 * Sets a new value to the internal map.
		 *
		 * @param key
		 *            the key to change
		 * @param row
		 *            the row number to change
		 * @param values
		 *            the values to set
		 */
		public void set(String key, int row, List<Integer> values)
		{
			List<List<Integer>> rowList;
			if (map.containsKey(key))
			{
				rowList = map.get(key);
			}
			else
			{
				rowList = new Vector<List<Integer>>();
			}
			// Replaces an existing row; the row must already exist in the list.
			rowList.set(row, values);
			map.put(key, rowList);
		}

		/**
		 * Gets all the values from the internal map.
		 *
		 * @return all the values of the internal map
		 */
		public Map<String, List<List<Integer>>> get()
		{
			return map;
		}

		/**
		 * Gets the first row of parsed values from the internal map.
		 *
		 * @param key
		 *            the node key to identify the motor
		 * @return the first row of values for the key
		 */
		public List<Integer> get(String key)
		{
			return get(key, 0);
		}

		/**
		 * Gets a row of parsed values from the internal map.
		 *
		 * @param key
		 *            the node key to identify the motor
		 * @param row
		 *            the row number to get the values
		 * @return the row of values for the key, or <code>null</code> if the key is unknown
		 */
		public List<Integer> get(String key, int row)
		{
			List<List<Integer>> rowList = map.get(key);
			// Returns null for an unknown axis; an existing axis with fewer rows throws on the
			// index.
			return rowList != null ? rowList.get(row) : null;
		}

		/**
		 * Counts the number of axis which were inserted.
		 *
		 * @return the number of axis
		 */
		public int countOfAxis()
		{
			return map.size();
		}

		/**
		 * Counts the number of zoom positions which were inserted.
		 *
		 * @return the number of zoom positions
		 */
		public int countOfZoom()
		{
			// Counts the columns of row 0 of whichever axis the map returns first; the map must
			// not be empty.
			String key = (String) map.keySet().toArray()[0];
			List<List<Integer>> focus = map.get(key);
			List<Integer> list = focus.get(0);
			return list.size();
		}

		/**
		 * Counts the number of focus positions which were inserted.
		 *
		 * @return the number of focus positions
		 */
		public int countOfFocus()
		{
			// Counts the rows of whichever axis the map returns first; the map must not be empty.
			String key = (String) map.keySet().toArray()[0];
			List<List<Integer>> focus = map.get(key);
			return focus.size();
		}

		/**
		 * Gets the current dimension of the null table.
		 *
		 * @return the current dimension
		 */
		public int getDim()
		{
			return dim;
		}

		/**
		 * Sets the dim in the null table.
		 *
		 * @param dim
		 *            the dim to set
		 */
		public void setDim(int dim)
		{
			this.dim = dim;
		}

		/**
		 * Gets the f max increment.
		 *
		 * @return the f max increment
		 */
		public int getFMax()
		{
			return fMax;
		}

		/**
		 * Sets the f max increment.
		 *
		 * @param maxIncrement
		 *            the f max increment to set
		 */
		public void setFMax(int maxIncrement)
		{
			this.fMax = maxIncrement;
		}

		/**
		 * Gets the f min increment.
		 *
		 * @return the f min increment
		 */
		public int getFMin()
		{
			return fMin;
		}

		/**
		 * Sets the f min increment.
		 *
		 * @param minIncrement
		 *            the f min increment to set
		 */
		public void setFMin(int minIncrement)
		{
			this.fMin = minIncrement;
		}

		/**
		 * Gets the f step increment.
		 *
		 * @return the f step increment
		 */
		public int getFStep()
		{
			return fStep;
		}

		/**
		 * Sets the f step increment.
		 *
		 * @param stepSize
		 *            the f step increment to set
		 */
		public void setFStep(int stepSize)
		{
			this.fStep = stepSize;
		}

		/**
		 * Gets the z max increment.
		 *
		 * @return the z max increment
		 */
		public int getZMax()
		{
			return zMax;
		}

		/**
		 * Sets the z max increment.
		 *
		 * @param maxIncrement
		 *            the z max increment to set
		 */
		public void setZMax(int maxIncrement)
		{
			this.zMax = maxIncrement;
		}

		/**
		 * Gets the z min increment.
		 *
		 * @return the z min increment
		 */
		public int getZMin()
		{
			return zMin;
		}

		/**
		 * Sets the z min increment.
		 *
		 * @param minIncrement
		 *            the z min increment to set
		 */
		public void setZMin(int minIncrement)
		{
			this.zMin = minIncrement;
		}

		/**
		 * Gets the z step increment.
		 *
		 * @return the z step increment
		 */
		public int getZStep()
		{
			return zStep;
		}

		/**
		 * Sets the z step increment.
		 *
		 * @param stepSize
		 *            the z step increment to set
		 */
		public void setZStep(int stepSize)
		{
			this.zStep = stepSize;
		}

		/**
		 * Gets the reference eye.
		 *
		 * @return the reference eye
		 */
		public MotorTypeEnum getReferenceEye()
		{
			return referenceEye;
		}

		/**
		 * Gets the reference eye as a String.
		 *
		 * @return the reference eye as a String
		 */
		public String getReferenceEyeString()
		{
			String result;
			switch (getReferenceEye())
			{
				case LEFT:
					result = TsxCalibData.VALUE_LEFT_EYE;
					break;
				case RIGHT:
					result = TsxCalibData.VALUE_RIGHT_EYE;
					break;
				default:
					result = null;
			}
			return result;
		}

		/**
		 * Sets the reference eye.
		 *
		 * @param referenceEye
		 *            the reference eye to set
		 */
		public void setReferenceEye(MotorTypeEnum referenceEye)
		{
			this.referenceEye = referenceEye;
		}

		/**
		 * Sets the reference eye.
		 *
		 * @param referenceEye
		 *            the reference eye to set
		 */
		public void setReferenceEye(String referenceEye)
		{
			if (referenceEye.equalsIgnoreCase(TsxCalibData.VALUE_RIGHT_EYE))
			{
				this.referenceEye = MotorTypeEnum.RIGHT;
			}
			else
			{
				this.referenceEye = MotorTypeEnum.LEFT;
			}
		}

		/**
		 * Parse a value String into a 2d Integer List.
		 * The String values must be divided into cols and rows.
		 *
		 * @param s
		 *            the String to split through
		 * @param colDel
		 *            the delimiter for cols
		 * @param rowDel
		 *            the delimiter for rows
		 * @param node
		 *            the node name
		 * @param reqCols
		 *            the required count of columns
		 * @param reqRows
		 *            the required count of rows
		 * @return a 2d List of the parsed values
		 * @throws WrongDataException
		 *             if there is an error with the parsed values
		 */
		public List<List<Integer>> parse2dIntegerList(String s, String colDel, String rowDel,
			String node, int reqCols, int reqRows) throws WrongDataException
		{
			List<List<Integer>> result = new Vector<List<Integer>>();

			String errorMsg = "Null (" + node + ") - " + "Check count of ";

			// Fewer row tokens than required fails at once, before any value is read.
			StringTokenizer rowTokenizer = new StringTokenizer(s, rowDel);
			int rowCount = rowTokenizer.countTokens();
			if (rowCount < reqRows) // Not enough rows
			{
				throw new WrongDataException(errorMsg + "rows");
			}

			while (rowTokenizer.hasMoreTokens())
			{
				List<Integer> list = new Vector<Integer>();
				StringTokenizer colTokenizer = new StringTokenizer(rowTokenizer.nextToken(), colDel);

				// A row of only delimiters is allowed only when there is exactly one row more than
				// required, as with a trailing ';'.
				if (colTokenizer.countTokens() == 0)
				{
					if (rowCount == reqRows + 1)
					{
						continue; // Ignore last line with only delimiters
					}
					else
					// Not enough rows
					{
						throw new WrongDataException(errorMsg + "rows");
					}
				}
				else if (colTokenizer.countTokens() != reqCols)
				{
					throw new WrongDataException(errorMsg + "columns");
				}
				else if (rowTokenizer.countTokens() == 0 && rowCount != reqRows)
				{
					throw new WrongDataException(errorMsg + "rows");
				}

				while (colTokenizer.hasMoreTokens())
				{
					// Each value must be a plain integer; anything else throws
					// NumberFormatException.
					Integer value = new Integer(colTokenizer.nextToken().trim());
					list.add(value);
				}

				if (list.size() != 0)
					result.add(list);
			}
			return result;
		}
	}
}
