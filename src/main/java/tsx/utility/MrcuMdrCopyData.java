/*
 * Holds one MRCU MDR motor unit as an MrcuMotorParams field map plus its configuration bytes keyed
 * by page, and keeps the two in step. Setting the map also sets the inherited daisyFieldMap. When
 * no raw bytes are held yet, it derives them from the map and merges them into rawData.
 * extractRawData reads page 3 of rawData and either parses it into new motor params or keeps the
 * current map.
 */
package tsx.utility;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class MrcuMdrCopyData extends DaisyUnitCopyData {

	private MrcuMotorParams mdrData;
	private Map<Integer, byte[]> mdrRawData;
	/**
	 * Set by every constructor from DaisyAddress.mdrLocalAddress2Index(unitID). It is used only to
	 * address the motor params built from raw bytes.
	 */
	int index = -1;

	public MrcuMdrCopyData(int unitID) {
		super(unitID);
		index = unitID2Index(unitID);
	}

	public MrcuMdrCopyData(int unitID, Map<Integer, byte[]> rawData) {
		super(unitID, rawData);
		index = unitID2Index(unitID);
	}

        public MrcuMdrCopyData(int unitID, MrcuMotorParams mdrData) {
            super(unitID);
            setMdrData(mdrData);
            // setMdrData runs before index is assigned; it does not read index.
            index = unitID2Index(unitID);
        }


	@Override
	public void clear() {
		mdrData = null;
	}

	@Override
	public void setDaisyFieldMap(DaisyFieldMap fieldMap) {
		// A null map is ignored here; only setMdrData(null) clears the unit.
		if(fieldMap == null) return;
		if(fieldMap instanceof MrcuMotorParams) {
			setMdrData((MrcuMotorParams)fieldMap);
		} else
			throw new UnsupportedOperationException("You are trying to set a wrong DaisyFieldMap.\n" +
			"Supported type is MrcuMotorParams only.");
	}

	@Override
	public DaisyFieldMap getDaisyFieldMap() {
		return getMdrData();
	}

	@Override
	public void extractRawData(int from) {
		if(rawData == null) return;
		extractMdrData(from);
	}

	@Override
	public boolean checkAvailableData(List<Integer> checkList) {
            boolean ok = true;
            // Only check code 3 is tested; other codes leave ok unchanged, and an empty list gives
            // true.
            for(int i : checkList) {
                switch (i) {
                case 3: ok &= hasMdrData();
                    break;
                }
                if (!ok) {
                    break;
                }
            }
            return ok;
	}

	private void extractMdrData(int from) {
		int page = 3;
		// Page 3 is the only page read; if it is absent, nothing changes.
		if(!rawData.containsKey(page)) return;
		setMdrRawData(page, rawData.get(page));
		MrcuMotorParams mp = null;

		switch(from) {
			// extract from raw data
			case 0 : {
				if(getMdrRawData().containsKey(page)){
                                    mp = new MrcuMotorParams(DaisyAddress.mdrAddress(index).getLocalPart());
                                    copyParamsToFieldMap(mp, getMdrRawData().get(page));
				}
				break;
			}
			// Any from other than 0 keeps the current map. If none is set, setMdrData(null) then
			// clears mdrRawData again.
			default: {
				mp = getMdrData();
				break;
			}
		}
		setMdrData(mp);
	}

	private int unitID2Index(int unitID) {
	  return DaisyAddress.mdrLocalAddress2Index(unitID);
	}

	public MrcuMotorParams getMdrData() {
            return mdrData;
	}

	public Map<Integer, byte[]> getMdrRawData() {
            return mdrRawData;
	}

	public boolean hasMdrData() {
            return mdrData != null;
	}

	public void setMdrData(MrcuMotorParams mdrData) {
            if(mdrData == null) {
                this.mdrData = null;
                this.mdrRawData = null;
                this.daisyFieldMap = null;
                return;
            }
            this.mdrData = mdrData;
            this.daisyFieldMap = mdrData;
            // Raw bytes come from the map only when none are held, so a later map leaves the
            // earlier bytes in place.
            if(mdrRawData == null) {
                setMdrRawData(this.mdrData.getPage(), this.mdrData.getConfiguration());
            }
	}


	public void setMdrRawData(int page, byte[] mdrRawData) {
            // Null bytes or page -1 clear only this field; the inherited rawData keeps pages
            // already merged.
            if(mdrRawData == null || page == -1) {
                this.mdrRawData = null;
                return;
            }
            this.mdrRawData = new ConcurrentSkipListMap();
            this.mdrRawData.put(page, mdrRawData);
            initRawData();
            rawData.putAll(this.mdrRawData);
	}
}
