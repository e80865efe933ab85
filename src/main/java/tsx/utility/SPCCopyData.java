package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;

import java.util.Map;

/**
 * Container for all DaisyUnitCopyData, that belong to one SPC.
 * 
 */
public class SPCCopyData extends DaisyDeviceCopyData
{
	/**
	 * Constructor without parent SIP.
	 * 
	 * @param globalAddress
	 * @param deviceType
	 * @param deviceModel
	 */
	public SPCCopyData(int globalAddress, int deviceType, int deviceModel)
	{
		super(globalAddress, deviceType, deviceModel);
	}

	/**
	 * Use this constructor if needed.
	 * 
	 * @param globalAddress
	 * @param deviceType
	 * @param deviceModel
	 * @param parentSIP
	 */
	public SPCCopyData(int globalAddress, int deviceType, int deviceModel, String parentSIP)
	{
		super(globalAddress, deviceType, deviceModel, parentSIP);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyDeviceCopyData#createUnit(int, int, int)
	 */
	@Override
	protected DaisyUnitCopyData createUnit(int globalAddress, int deviceKind, int unitID)
	{
		return DaisyCopyUtils.createDaisyUnitCopyData(globalAddress, deviceKind, unitID);
	}

	/**
	 * Initializes this instance.
	 */
	private void init()
	{
	}

	/**
	 * Sets the raw data for the given unit id. If no unit with this id exists yet, a DaisyUnitCopyData is
	 * created and added to the internal map, where the key is the unit id.
	 */
	@Override
	public void setRawUnitData(int unitID, Map<Integer, byte[]> unitData)
	{
		// Units are created on demand with this device's address and type, so setters never hit a
		// missing key.
		if(!units.containsKey(unitID))
			addUnit(createUnit(super.getGlobalAddress(), super.getDeviceType(), unitID));
		units.get(unitID).setRawData(unitData);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyDeviceCopyData#setDaisyFieldMapToUnit(int, com.j3d.comm.paramaccess.DaisyFieldMap)
	 */
	@Override
	public void setDaisyFieldMapToUnit(int unitID, DaisyFieldMap fieldMap)
	{
		// Same on-demand creation as setRawUnitData.
		if(!units.containsKey(unitID))
			addUnit(createUnit(super.getGlobalAddress(), super.getDeviceType(), unitID));
		units.get(unitID).setDaisyFieldMap(fieldMap);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyDeviceCopyData#getDaisyFieldMapOfUnit(int)
	 */
	@Override
	public DaisyFieldMap getDaisyFieldMapOfUnit(int unitID)
	{
		// Unknown unit IDs give null instead of creating a unit.
		if(!units.containsKey(unitID))
			return null;
		return units.get(unitID).getDaisyFieldMap();
	}
}
