package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Container for SPC input parameter and raw data for copy operations.
 * 
 */
public class SpcInpCopyData extends DaisyUnitCopyData
{
	/**
	 * SPC input parameters.
	 */
	private Spc7000InpParams		inpData;

	/**
	 * Raw bytes of the input parameter map.
	 */
	private Map<Integer, byte[]>	inpRawData;

	/**
	 * Constructor with unit id and empty raw data map.
	 * 
	 * @param unitID
	 */
	public SpcInpCopyData(int unitID)
	{
		super(unitID);
	}

	/**
	 * Constructor with unit id and raw bytes.
	 * 
	 * @param unitID
	 * @param rawData
	 */
	public SpcInpCopyData(int unitID, Map<Integer, byte[]> rawData)
	{
		super(unitID, rawData);
	}

	/**
	 * Constructor with unit id and Spc7000InpParams.
	 * 
	 * @param unitID
	 * @param inpData
	 */
	public SpcInpCopyData(int unitID, Spc7000InpParams inpData)
	{
		super(unitID);
		setInpData(inpData);
	}

	/**
	 * Clears the internal data (inpData and inpRawData).
	 */
	@Override
	public void clear()
	{
		inpData = null;
		inpRawData = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyUnitCopyData#setDaisyFieldMap(com.j3d.comm.paramaccess.DaisyFieldMap)
	 */
	@Override
	public void setDaisyFieldMap(DaisyFieldMap fieldMap)
	{
		// Only Spc7000InpParams are accepted; anything else, including null, throws.
		if(fieldMap instanceof Spc7000InpParams)
			setInpData((Spc7000InpParams) fieldMap);
		else
			throw new UnsupportedOperationException(
				"You are trying to set a wrong DaisyFieldMap.\nSupported type is Spc7000InpParams only.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyUnitCopyData#getDaisyFieldMap()
	 */
	@Override
	public DaisyFieldMap getDaisyFieldMap()
	{
		return getInpData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyUnitCopyData#extractRawData(int)
	 */
	@Override
	public void extractRawData(int from)
	{
		extractInpData(from);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyUnitCopyData#checkAvailableData(java.util.List)
	 */
	@Override
	public boolean checkAvailableData(List<Integer> checkList)
	{
		boolean ok = true;
		// Only ID 1 is known; other IDs leave ok unchanged and so pass.
		for(final int i : checkList) {
			switch (i) {
				case 1:
					ok &= hasInpData();
			}
			if(!ok)
				break;
		}
		return ok;
	}

	/**
	 * Extracts the raw bytes into a {@link Spc7000InpParams}.
	 * 
	 * @param from
	 *            - extract from the raw bytes (0) or keep the existing Spc7000InpParams (any other value)
	 */
	private void extractInpData(int from)
	{
		// Without raw page 1 nothing changes, not even with from 0.
		if(!rawData.containsKey(1))
			return;
		if(rawData.containsKey(1)) {
			// Resets inpRawData from raw page 1 so the branch below always finds it.
			setInpRawData(1, rawData.get(1));
		}
		Spc7000InpParams p = null;
		switch (from) {
			case 0: // extraction from raw data
				if(getInpRawData().containsKey(1)) {
					p = new Spc7000InpParams(super.getGlobalAddress());
					copyParamsToFieldMap(p, getInpRawData().get(1));
				}
				break;
			// Any value other than 0, including 1 and -1, keeps the current parameters.
			default: // keep the existing parameters
				p = getInpData();
				break;
		}
		// Setting null here also clears the raw input data and the field map.
		setInpData(p);
	}

	/**
	 * Returns the internal Spc7000InpParams.
	 * 
	 * @return
	 */
	public Spc7000InpParams getInpData()
	{
		return inpData;
	}

	/**
	 * Returns the raw byte data of the internal Spc7000InpParams.
	 * 
	 * @return
	 */
	public Map<Integer, byte[]> getInpRawData()
	{
		return inpRawData;
	}

	/**
	 * Returns whether internal Spc7000InpParams are set or not (!<i>null</i>).
	 * 
	 * @return
	 */
	public boolean hasInpData()
	{
		return inpData != null;
	}

	/**
	 * Sets the given Spc7000InpParams as internal Spc7000InpParams. If <i>null</i> is given, the internal Spc7000InpParams and all
	 * additional parameters (see code) will be set to <i>null</i>. If Spc7000InpParams are given, the raw data will be set if not
	 * already done before.
	 * 
	 * @param inpData
	 */
	public void setInpData(Spc7000InpParams inpData)
	{
		if(inpData == null) {
			this.inpData = null;
			inpRawData = null;
			daisyFieldMap = null;
			return;
		}
		this.inpData = inpData;
		daisyFieldMap = inpData;
		// Existing raw data take precedence; the configuration is only used to seed empty raw
		// data.
		if(inpRawData == null)
			setInpRawData(this.inpData.getPage(), this.inpData.getConfiguration());
	}

	/**
	 * Sets the given byte array (value) and the given integer (key) to inpRawData and rawData.
	 * 
	 * @param page
	 *            , key
	 * @param inpRawData
	 *            , value
	 */
	public void setInpRawData(int page, byte[] inpRawData)
	{
		// A page of -1 or null bytes clears inpRawData but leaves rawData untouched.
		if(inpRawData == null || page == -1)
			this.inpRawData = null;
		else {
			this.inpRawData = new ConcurrentSkipListMap<Integer, byte[]>();
			this.inpRawData.put(page, inpRawData);
			// Ensures rawData exists before merging into it.
			initRawData();
			rawData.putAll(this.inpRawData);
		}
	}
}
