/*
 * Holds one MRCU demux unit in two forms, an MrcuMuxDemuxParams field map and its configuration
 * bytes keyed by page, and keeps them in step. Setting the map also sets the inherited
 * daisyFieldMap. When no raw bytes are held yet, it derives them from the map's page and
 * configuration and merges them into the inherited rawData. extractRawData reads page 2 of rawData
 * and either parses it into a new map or keeps the current one.
 */
package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class MrcuDemuxCopyData extends DaisyUnitCopyData {

	private MrcuMuxDemuxParams demuxData;
	private Map<Integer, byte[]> demuxRawData;

	public MrcuDemuxCopyData(int unitID) {
		super(unitID);
	}

	public MrcuDemuxCopyData(int unitID, Map<Integer, byte[]> rawData) {
		super(unitID, rawData);
	}

        public MrcuDemuxCopyData(int unitID, MrcuMuxDemuxParams demuxData) {
            super(unitID);
            setDemuxData(demuxData);
        }


	@Override
	public void clear() {
		demuxData = null;
	}

	@Override
	public void setDaisyFieldMap(DaisyFieldMap fieldMap) {
		// A null map is ignored here; only setDemuxData(null) clears the unit.
		if(fieldMap == null) return;
		if(fieldMap instanceof MrcuMuxDemuxParams) {
			setDemuxData((MrcuMuxDemuxParams)fieldMap);
		} else
			throw new UnsupportedOperationException("You are trying to set a wrong DaisyFieldMap.\n" +
			"Supported type is MrcuMuxDemuxParams only.");
	}

	@Override
	public DaisyFieldMap getDaisyFieldMap() {
		return getDemuxData();
	}

	@Override
	public void extractRawData(int from) {
		if(rawData == null) return;
		extractDemuxData(from);
	}

	@Override
	public boolean checkAvailableData(List<Integer> checkList) {
            boolean ok = true;
            // Only check code 2 is tested; other codes leave ok unchanged, and an empty list gives
            // true.
            for(int i : checkList) {
                switch (i) {
                case 2: ok &= hasDemuxData();
                    break;
                }
                if (!ok) {
                    break;
                }
            }
            return ok;
	}

	private void extractDemuxData(int from) {
		int page = 2;
		// Page 2 is the only page read; if it is absent, nothing changes.
		if(!rawData.containsKey(page)) return;
		setDemuxRawData(page, rawData.get(page));
		MrcuMuxDemuxParams mdp = null;

		switch(from) {
			// extract from raw data
			case 0 : {
				if(getDemuxRawData().containsKey(page)){
					mdp = new MrcuMuxDemuxParams();
					copyParamsToFieldMap(mdp, getDemuxRawData().get(page));
				}
				break;
			}
			// Any from other than 0, for example 1 from a download or -1 when cloning, keeps the
			// current map. If no map is set, setDemuxData(null) then clears demuxRawData again.
			default: {
				mdp = getDemuxData();
				break;
			}
		}
		setDemuxData(mdp);
	}

	public MrcuMuxDemuxParams getDemuxData() {
		return demuxData;
	}

	public Map<Integer, byte[]> getDemuxRawData() {
		return demuxRawData;
	}

	public boolean hasDemuxData() {
            return demuxData != null;
	}

	public void setDemuxData(MrcuMuxDemuxParams demuxData) {
            if(demuxData == null) {
                this.demuxData = null;
                this.demuxRawData = null;
                this.daisyFieldMap = null;
                return;
            }
            this.demuxData = demuxData;
            this.daisyFieldMap = demuxData;
            // Raw bytes are derived from the map only when none are held, so replacing the map
            // later keeps the earlier bytes.
            if(demuxRawData == null) {
                setDemuxRawData(this.demuxData.getPage(), this.demuxData.getConfiguration());
            }
	}


	public void setDemuxRawData(int page, byte[] demuxRawData) {
            // Null bytes or page -1 clear only this field; pages already merged into the inherited
            // rawData stay there.
            if(demuxRawData == null || page == -1) {
                this.demuxRawData = null;
                return;
            }
            this.demuxRawData = new ConcurrentSkipListMap();
            this.demuxRawData.put(page, demuxRawData);
            initRawData();
            rawData.putAll(this.demuxRawData);
	}

}
