/*
 * Keeps the MRCU units of one device keyed by unit ID and creates a unit on first write, so
 * setRawUnitData and setDaisyFieldMapToUnit accept an unseen ID. New units come from
 * DaisyCopyUtils.createDaisyUnitCopyData, using this device's global address and type.
 */
package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;

import java.util.Map;

public class MrcuCopyData extends DaisyDeviceCopyData {

	public MrcuCopyData(int globalAddress, int deviceType, int deviceModel) {
		super(globalAddress, deviceType, deviceModel);
	}
        
        public MrcuCopyData(int globalAddress, int deviceType, int deviceModel, String parentSIP) {
		super(globalAddress, deviceType, deviceModel, parentSIP);
	}
        
        @Override
        protected DaisyUnitCopyData createUnit(int globalAddress, int deviceKind, int unitID) {
		return DaisyCopyUtils.createDaisyUnitCopyData(globalAddress, deviceKind, unitID);
	}
        
        @Override
        public void setRawUnitData(int unitID, Map<Integer, byte[]> unitData) {
		if(!units.containsKey(unitID))
			addUnit(createUnit(super.getGlobalAddress(), super.getDeviceType(), unitID));
		units.get(unitID).setRawData(unitData);
	}
        
        @Override
	public void setDaisyFieldMapToUnit(int unitID, DaisyFieldMap fieldMap) {
		if(!units.containsKey(unitID))
			addUnit(createUnit(super.getGlobalAddress(), super.getDeviceType(), unitID));
		units.get(unitID).setDaisyFieldMap(fieldMap);
	}
        
        @Override
        public DaisyFieldMap getDaisyFieldMapOfUnit(int unitID) {
		// An unknown unit ID yields null and does not create a unit, so reads never change the
		// unit set.
		if(!units.containsKey(unitID)) return null;
		return units.get(unitID).getDaisyFieldMap();
	}
}
