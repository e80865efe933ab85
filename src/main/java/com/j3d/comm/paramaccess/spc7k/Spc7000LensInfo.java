package com.j3d.comm.paramaccess.spc7k;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level2.L2ParamPacket;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.paramaccess.AsyncParameterDownloader;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.ParameterUploader;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.FieldDef;
import com.j3d.generics.utils.FieldDefMap;
import com.j3d.spc.SimpleLut2D;
import com.j3d.spc.Spc7kMetadataLookupTable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * SPC-7000 lens metadata fieldmap.
 */
public class Spc7000LensInfo
	extends DaisyFieldMap
{
	/**
	 * Fields.
	 */
	public static enum Fields
		implements AbstractKey
	{
		/**
		 * Version.
		 */
		VERSION,

		/**
		 * Short name.
		 */
		SHORTNAME,

		/**
		 * Features.
		 */
		FLAGS,

		/**
		 * Torque focus.
		 */
		TORQUEFOCUS,

		/**
		 * Torque iris.
		 */
		TORQUEIRIS,

		/**
		 * Torque zoom.
		 */
		TORQUEZOOM,

		/**
		 * Lens Manufacturer.
		 */
		MANUFACTURER,

		/**
		 * Full lens name.
		 */
		LENSNAME,

		/**
		 * Full lens code.
		 */
		LENSCODE,

		/**
		 * Short lens pair name.
		 */
		PAIRNAME,

		/**
		 * Zoom min.
		 */
		MINZOOM,

		/**
		 * Zoom max.
		 */
		MAXZOOM,

		/**
		 * Iris min.
		 */
		MINIRIS,

		/**
		 * Focus min.
		 */
		MINFOCUS,

		/**
		 * Length.
		 */
		LENGTH,

		/**
		 * Diameter.
		 */
		DIAMETER,

		/**
		 * Weight.
		 */
		WEIGHT,

		/**
		 * Nodal point.
		 */
		NODALPOINT;
	}


	/**
	 * Size of the data array.
	 */
	private static final int ARRAY_SIZE = 256;

	/**
	 * Flag: lens has focus.
	 */
	public static final int FLAG_FOCUS = 0x1;

	/**
	 * Flag: lens has iris.
	 */
	public static final int FLAG_IRIS = 0x2;

	/**
	 * Flag: lens has zoom.
	 */
	public static final int FLAG_ZOOM = 0x4;

	/**
	 * Flag: lens is a doubler.
	 */
	public static final int FLAG_DOUBLER = 0x8;

	/**
	 * Meta mode mask.
	 */
	public static final int FLAG_MODEMASK = 0x30;


	/**
	 * The regular, matched metadata.
	 */
	public static final int MODE_MATCHED = 0x00;

	/**
	 * Left, RAW lens metadata, no 3D rig offset.
	 */
	public static final int MODE_RAWLEFT = 0x10;

	/**
	 * Right, RAW lens metadata, no 3D rig offset.
	 */
	public static final int MODE_RAWRIGHT = 0x20;


	/**
	 * Gets the inner focus LUT.
	 *
	 * @return returns the inner focus LUT
	 */
	public Spc7kMetadataLookupTable getFocusLut()
	{
		return focusLut;
	}

	/**
	 * Gets the inner iris LUT.
	 *
	 * @return returns the inner iris LUT
	 */
	public Spc7kMetadataLookupTable getIrisLut()
	{
		return irisLut;
	}

	/**
	 * Gets the inner zoom LUT.
	 *
	 * @return returns the inner zoom LUT
	 */
	public Spc7kMetadataLookupTable getZoomLut()
	{
		return zoomLut;
	}

	/**
	 * Gets the page of the given lens index.
	 *
	 * @param lensindex for which to query
	 * @return page for {@code lensindex}
	 */
	public static int getLensPage(int lensindex)
	{
		// Lens pages are spaced two apart because each lens uses its page and the one before it
		// (see downloadVia). Example: lensindex 3 gives 0x80 + METADATA_ZA_00 page + 6.
		return 0x80 + LutEnum.METADATA_ZA_00.getPage() + (2 * lensindex);
	}

	/**
	 * Downloads the whole data using the given {@code PacketManager}. See {@code Spc7kMetadataLookupTable#downloadVia(PacketManager, int, int)}.
	 *
	 * @param packetManager to use
	 * @throws IllegalStateException if the download fails
	 * @throws VerifyError if the received data is corrupt
	 * @throws IOException if any other error occurs
	 * @see Spc7kMetadataLookupTable#downloadVia(PacketManager, int, int)
	 */
	public void downloadVia(PacketManager packetManager) throws IllegalStateException, VerifyError, IOException
	{
		// Focus and iris LUTs share the page below this one, in its lower and upper halves
		// (offsets 0 and 0x80).
		focusLut.downloadVia(packetManager, getPage() - 1, 0);
		irisLut.downloadVia(packetManager, getPage() - 1, 0x80);

		// The zoom LUT fills the lower half of this page.
		zoomLut.downloadVia(packetManager, getPage(), 0);

		// This field map itself is read from offset 0x80 of its own page. The steps run in
		// sequence, so if one of them throws, the later ones do not run.
		AsyncParameterDownloader download = new AsyncParameterDownloader(packetManager, this, 0x80);
		download.download();
	}

	/**
	 * Uploads the whole data using the given {@code PacketManager}, the counterpart of
	 * {@link #downloadVia(PacketManager)}: the LUTs to the same places, then this field map to
	 * offset 0x80 of its page.
	 *
	 * @param packetManager to use
	 * @throws IOException if the upload fails
	 * @throws UploadException if the device does not take the data
	 */
	public void uploadVia(PacketManager packetManager) throws IOException, UploadException
	{
		focusLut.uploadVia(packetManager, getPage() - 1, 0);
		irisLut.uploadVia(packetManager, getPage() - 1, 0x80);
		zoomLut.uploadVia(packetManager, getPage(), 0);

		ParameterUploader upload = new ParameterUploader(packetManager, this, 0x80);
		upload.uploadAll();
	}

	/**
	 * Focus nodes recorded for this lens: x is the focus motor position (0 to 65535), y the focus
	 * distance in feet.
	 */
	private final SimpleLut2D focusNodes = new SimpleLut2D(SimpleLut2D.InterpolationMode.LINEAR);

	/**
	 * Adds a focus node.
	 *
	 * @param focus focus motor position
	 * @param distance focus distance in feet at that position
	 */
	public void addFocusNode(int focus, float distance)
	{
		focusNodes.addNode(focus, distance);
	}

	/**
	 * Gets the focus nodes added so far.
	 *
	 * @return the focus nodes
	 */
	public SimpleLut2D getFocusNodes()
	{
		return focusNodes;
	}

	/**
	 * Gets the lens' short name.
	 *
	 * @return the short name
	 */
	public String getName()
	{
		return getStringValue(Fields.SHORTNAME);
	}

	/**
	 * Sets the general lens info from the {@code [general_info]} entries of a lens file: shortname,
	 * name, manufacturer, hasfocus, hasiris, haszoom, doubler, metamode, focusmin, irismin, zoommin,
	 * zoommax, length, diameter, weight and nodalpoint. Missing entries are left unchanged.
	 *
	 * @param map the entries
	 */
	public void setGeneralLensInfo(Map<String, String> map)
	{
		setString(map, "shortname", Fields.SHORTNAME);
		setString(map, "name", Fields.LENSNAME);
		setString(map, "manufacturer", Fields.MANUFACTURER);
		setNumber(map, "focusmin", Fields.MINFOCUS);
		setNumber(map, "irismin", Fields.MINIRIS);
		setNumber(map, "zoommin", Fields.MINZOOM);
		setNumber(map, "zoommax", Fields.MAXZOOM);
		setNumber(map, "length", Fields.LENGTH);
		setNumber(map, "diameter", Fields.DIAMETER);
		setNumber(map, "weight", Fields.WEIGHT);
		setNumber(map, "nodalpoint", Fields.NODALPOINT);

		int flags = (int) getValue(Fields.FLAGS);
		flags = setFlag(map, "hasfocus", flags, FLAG_FOCUS);
		flags = setFlag(map, "hasiris", flags, FLAG_IRIS);
		flags = setFlag(map, "haszoom", flags, FLAG_ZOOM);
		flags = setFlag(map, "doubler", flags, FLAG_DOUBLER);
		if(map.containsKey("metamode"))
		{
			flags = (flags & ~FLAG_MODEMASK) | MetaModeEnum.valueOf(map.get("metamode")).getMask();
		}
		setValue(Fields.FLAGS, flags);
	}

	/**
	 * Loads a lens file as written by the custom lens panel: the {@code [general_info]} section and
	 * the {@code [focus_nodes]}, {@code [iris_nodes]} and {@code [zoom_nodes]} sections, whose
	 * "x ; y" nodes (motor position ; metadata value) give the LUTs.
	 *
	 * @param file to load
	 * @throws IOException if reading fails
	 */
	public void loadFromFile(File file) throws IOException
	{
		final Map<String, Map<String, String>> data = IniFileReader.GET_PARSED_CONTENT(file);
		if(data.containsKey("[general_info]"))
			setGeneralLensInfo(data.get("[general_info]"));
		loadLut(data.get("[focus_nodes]"), focusLut);
		loadLut(data.get("[iris_nodes]"), irisLut);
		loadLut(data.get("[zoom_nodes]"), zoomLut);
	}

	private void setString(Map<String, String> map, String key, Fields field)
	{
		if(map.containsKey(key)) setStringValue(field, map.get(key));
	}

	private void setNumber(Map<String, String> map, String key, Fields field)
	{
		if(map.containsKey(key)) setValue(field, Double.parseDouble(map.get(key)));
	}

	private static int setFlag(Map<String, String> map, String key, int flags, int flag)
	{
		if(!map.containsKey(key)) return flags;
		return Boolean.parseBoolean(map.get(key)) ? (flags | flag) : (flags & ~flag);
	}

	/**
	 * Fills the LUT from the nodes of a lens file section; fewer than two nodes leave it unchanged.
	 */
	private static void loadLut(Map<String, String> nodes, Spc7kMetadataLookupTable lut)
	{
		if(nodes == null) return;
		final SimpleLut2D tmp = new SimpleLut2D(SimpleLut2D.InterpolationMode.LINEAR);
		for(String node : nodes.values())
		{
			final String[] xy = node.split(" ; ");
			if(xy.length == 2) tmp.addNode(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
		}
		if(tmp.getNumNodes() < 2) return;
		// File node values are LUT entries already (metadata value * 100).
		lut.setValues(tmp.getCurve(Spc7kMetadataLookupTable.LUT_ENTRIES));
	}

	/**
	 * Enumeration for the different meta modes.
	 */
	public static enum MetaModeEnum
	{
		/**
		 * The regular, matched metadata.
		 */
		MATCHED( MODE_MATCHED , "Matched Lens" ),

		/**
		 * Left, RAW lens metadata, no 3D rig offset.
		 */
		RAWLEFT( MODE_RAWLEFT , "Left Eye" ),

		/**
		 * Right, RAW lens metadata, no 3D rig offset.
		 */
		RAWRIGHT( MODE_RAWRIGHT , "Right Eye" );

		/**
		 * The register mask.
		 */
		final int mask;

		/**
		 * A human-readable information string.
		 */
		final String info;

		/**
		 * Creates a new instance.
		 *
		 * @param mask to be used for {@code mode}
		 * @param info human-readable info string
		 */
		MetaModeEnum(int mask, String info)
		{
			this.mask = mask;
			this.info = info;
		}

		/**
		 * Maps the given mask to the corresponding enumerator.
		 *
		 * @param mask to check
		 * @return corresponding enumerator or {@code MATCHED} if undefined
		 */
		public static MetaModeEnum fromMask(int mask)
		{
			// Exact match only. The unassigned value 0x30 under FLAG_MODEMASK, or any unknown
			// mask, falls back to MATCHED.
			for(MetaModeEnum mode : values())
				if( mode.getMask() == mask ) return mode;

			return MATCHED;
		}

		/**
		 * Gets the human-readable information String for this meta mode.
		 *
		 * @return {@code info}
		 */
		public String getInfo()
		{
			return info;
		}

		/**
		 * Gets the register mask for this meta mode.
		 *
		 * @return {@code mask}
		 */
		public int getMask()
		{
			return mask;
		}

		@Override
		public String toString()
		{
			return info;
		}
	}


	/**
	 * Inner LUTs.
	 */
	public final Spc7kMetadataLookupTable focusLut = new Spc7kMetadataLookupTable();
	public final Spc7kMetadataLookupTable irisLut = new Spc7kMetadataLookupTable();
	public final Spc7kMetadataLookupTable zoomLut = new Spc7kMetadataLookupTable();


	/**
	 * Creates a new instance for the main lens map on the given page.
	 *
	 * @param page to use
	 */
	public Spc7000LensInfo(int page)
	{
		this(page, DaisyAddress.motorControlSPCAddress());
	}

	/**
	 * Creates a new instance for the given page and address.
	 *
	 * @param page to use
	 * @param address to use
	 */
	public Spc7000LensInfo(int page, DaisyAddress address)
	{
		super(fieldMap, page, address);
	}


	/**
	 * Array size getter...
	 *
	 * @return 256 which is sufficient.
	 */
	public static int getArraySize()
	{
		return ARRAY_SIZE;
	}

	/**
	 * Minimum parameter page version required to access all fields.
	 *
	 * @return 1
	 */
	public int getVersion()
	{
		return MIN_PARAM_PAGE_VERSION;
	}


	/**
	 * Checks if the mounted lens has focus.
	 *
	 * @return {@code true} if focus is available
	 */
	public boolean hasFocus()
	{
		return areFlagsSet(FLAG_FOCUS);
	}

	/**
	 * Checks if the mounted lens has iris.
	 *
	 * @return {@code true} if iris is available
	 */
	public boolean hasIris()
	{
		return areFlagsSet(FLAG_IRIS);
	}

	/**
	 * Checks if the mounted lens has zoom.
	 *
	 * @return {@code true} if zoom is available
	 */
	public boolean hasZoom()
	{
		return areFlagsSet(FLAG_ZOOM);
	}

	/**
	 * Gets the current meta mode.
	 *
	 * @return current {@code MetaModeEnum}
	 */
	public MetaModeEnum getMetaMode()
	{
		final int flags = (int) getValue(Fields.FLAGS);

		// Mode bits must be masked out first; the other flag bits would otherwise prevent any
		// match.
		return MetaModeEnum.fromMask(flags & FLAG_MODEMASK);
	}

	/**
	 * Checks if the mounted lens is a doubler.
	 *
	 * @return {@code true} if doubler is available.
	 */
	public boolean isDoubler()
	{
		return areFlagsSet(FLAG_DOUBLER);
	}

	/**
	 * Generic flag accessor.
	 *
	 * @param mask to test for
	 * @return {@code true} if any bit of {@code mask} is set
	 */
	public boolean areFlagsSet(int mask)
	{
		final int flags = (int) getValue(Fields.FLAGS);
		// True if any bit of mask is set, not all of them; for a multi-bit mask, compare against
		// the mask yourself.
		return (flags & mask) != 0;
	}


	////
	// Static init.
	private static final ActualFieldDefMap fieldMap;

	static
	{
		fieldMap = new ActualFieldDefMap();
	}


	/**
	 * Minimum required parameter page version.
	 */
	private static final int MIN_PARAM_PAGE_VERSION = 0x0001;


	////
	// Validation.
	@Override
	public boolean isValid(byte[] config)
	{
		// Rejects data whose VERSION word is not compatible with MIN_PARAM_PAGE_VERSION, as well
		// as a length mismatch. The version is read from the raw bytes, not from current.
		return ((config != null) && (config.length == getSize()) && (L2ParamPacket.isBoardPageNewerCompatible((int) FieldDef.getValue(config, fieldMap.get(Fields.VERSION)), MIN_PARAM_PAGE_VERSION)));
	}


	/**
	 * Arbitrary key enums <-> offsets.
	 */
	private static class ActualFieldDefMap
		extends FieldDefMap
	{
		/**
		 * Initializes mapping.
		 */
		public ActualFieldDefMap()
		{
			// Layout is built in the constructor, so each ActualFieldDefMap instance carries it.
			// Offsets run as byte indices and the asserts pin block boundaries.
			final FieldDefMap map = this;
			map.clear();

			int i = 0;
			map.putField(FieldDef.createWord(Fields.VERSION, i));
			i += 2;
			map.putField(FieldDef.createString(Fields.SHORTNAME, i, 16));
			i += 16;
			map.putField(FieldDef.createWord(Fields.FLAGS, i));
			i += 2;
			assert i == 20;
			map.putField(FieldDef.createWord(Fields.TORQUEFOCUS, i));
			i += 2;
			map.putField(FieldDef.createWord(Fields.TORQUEIRIS, i));
			i += 2;
			map.putField(FieldDef.createWord(Fields.TORQUEZOOM, i));
			i += 2;
			//unused bytes
			i += 6;

			assert i == 32;

			map.putField(FieldDef.createString(Fields.MANUFACTURER, i, 16));
			i += 16;
			map.putField(FieldDef.createString(Fields.LENSNAME, i, 16));
			i += 16;
			map.putField(FieldDef.createString(Fields.LENSCODE, i, 16));
			i += 16;
			map.putField(FieldDef.createString(Fields.PAIRNAME, i, 16));
			i += 16;

			assert i == 96;

			// Lfix3u fields take 4 bytes each. The layout ends at 128, which fits within
			// ARRAY_SIZE (256).
			map.putField(FieldDef.createLfix3u(Fields.MINZOOM, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.MAXZOOM, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.MINIRIS, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.MINFOCUS, i));
			i += 4;

			assert i == 112;

			map.putField(FieldDef.createLfix3u(Fields.LENGTH, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.DIAMETER, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.WEIGHT, i));
			i += 4;
			map.putField(FieldDef.createLfix3u(Fields.NODALPOINT, i));
			i += 4;

			map.updateUsedSize();
		}

		@Override
		public int getMaxSize()
		{
			return getArraySize();
		}
	}

}
