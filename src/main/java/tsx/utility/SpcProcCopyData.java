package tsx.utility;

import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Class holding basic information needed during the recipe copy process for a
 * single SPC unit.
 */
public class SpcProcCopyData extends DaisyUnitCopyData {

    /**
     * The raw proc data, keyed by page
     */
    private Map<Integer, byte[]> procRawData;
    /**
     * Map containing all the flat track data
     */
    private Map<Integer, byte[]> flatTrackData;
    /**
     * Map containing all the bidi data
     */
    private Map<Integer, byte[]> biDiData;
    /**
     * Map containing all the lens data
     */
    private Map<Integer, byte[]> lensData;
    /**
     * Map containing all the dynamic data
     */
    private Map<Integer, byte[]> dynamicData;
    /**
     * The parsed proc params
     */
    private Spc7000ProcParams procData = null;

    /**
     * Creates a new instance of SpcProcCopyData for the given sourceUnitId
     *
     * @param sourceUnitId the sourceUnitId for this data
     */
    public SpcProcCopyData(int sourceUnitId) {
        // Only the base data is set; section maps stay null until extractRawData or a setter fills
        // them.
        super(sourceUnitId);
    }

    /**
     * Creates a new instance of SpcProcCopyData for the given sourceUnitId and
     * the provided Map of initial raw data
     *
     * @param sourceUnitId the sourceUnitId for this data
     * @param rawData the initial raw data for this instance
     */
    public SpcProcCopyData(int sourceUnitId, Map<Integer, byte[]> rawData) {
        super(sourceUnitId, rawData);
    }

    /**
     * creates a new SpcProcCopyData from a procData (a parsed proc recipe in
     * SPC7000)
     *
     * @param sourceUnitId the sourceUnitId for this data
     * @param procData the Spc7000ProcParams instance for this data
     * @param flatTrackData the provided Map of flat track data
     * @param biDiData the provided Map of bidi data
     * @param dynamicData the provided Map of dynamic data
     */
    public SpcProcCopyData(int sourceUnitId, Spc7000ProcParams procData, Map<Integer, byte[]> flatTrackData, Map<Integer, byte[]> biDiData, Map<Integer, byte[]> dynamicData) {
        // setProcData also stores the params' own page and configuration as procRawData and merges
        // them into rawData, because procRawData is still null at this point.
        super(sourceUnitId);
        setProcData(procData);
        setFlatTrackData(flatTrackData);
        setBiDiData(biDiData);
        setLensData(lensData);
        setDynamicData(dynamicData);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void clear() {
        // Drops the parsed params and every per-section map; the inherited rawData is not touched
        // here.
        procData = null;
        procRawData = null;
        flatTrackData = null;
        biDiData = null;
        lensData = null;
        dynamicData = null;
    }

    @Override
    public void setDaisyFieldMap(DaisyFieldMap fieldMap) {
        // A null map is ignored and the current proc data stays; setProcData(null) is the way to
        // clear it.
        if (fieldMap == null) {
            return;
        }
        // Only Spc7000ProcParams is accepted; any other DaisyFieldMap type throws.
        if (fieldMap instanceof Spc7000ProcParams) {
            setProcData((Spc7000ProcParams) fieldMap);
        } else {
            throw new UnsupportedOperationException("You are trying to set a wrong DaisyFieldMap.\n"
                    + "Supported type is Spc7000ProcParams only.");
        }
    }

    @Override
    public DaisyFieldMap getDaisyFieldMap() {
        return getProcData();
    }

    @Override
    public void extractRawData(int spcModelIndex) {
        // With no raw pages nothing is extracted, and every section keeps its previous value.
        if (rawData == null) {
            return;
        }
        // Proc runs first because setProcRawData writes the proc page back into rawData.
        extractProcData(spcModelIndex);
        extractFlatTrackData();
        extractBiDiData();
        extractLensData();
        extractDynamicData();
    }

    @Override
    public boolean checkAvailableData(List<Integer> checkList) {
        // Codes are 1 proc, 1000 flat track, 1001 bidi, 1002 lens and 1003 dynamic; unknown codes
        // are ignored and an empty list gives true.
        boolean ok = true;
        for (int i : checkList) {
            switch (i) {
                case 1:
                    ok &= this.hasProcData();
                    break;
                case 1000:
                    ok &= this.hasFlatTrackData();
                    break;
                case 1001:
                    ok &= this.hasBiDiData();
                    break;
                case 1002:
                    ok &= this.hasLensData();
                    break;
                case 1003:
                    ok &= this.hasDynamicData();
                    break;
                default:
            }
            // Stops at the first missing section, since the result can no longer become true.
            if (!ok) {
                break;
            }
        }
        return ok;
    }

    //<editor-fold defaultstate="collapsed" desc="Extract data">
    private void extractProcData(int spcModelIndex) {
        // Without page 1 the current proc data is left as it is.
        if (!rawData.containsKey(1)) {
            return;
        }
        // Replaces procRawData with page 1 alone, so setProcData below never rebuilds it from the
        // params.
        setProcRawData(1, rawData.get(1));
        Spc7000ProcParams p = null;
        // Only model index 0 parses page 1 into new params; any other index keeps the current
        // params.
        switch (spcModelIndex) {
            case 0: {
                // parse the proc page into a new params instance
                if (getProcRawData().containsKey(1)) {
                    p = new Spc7000ProcParams();
                    copyParamsToFieldMap(p, getProcRawData().get(1));
                }
                break;
            }
            default: {
                p = getProcData();
                break;
            }
        }
        // A null p here clears procData, procRawData and the field map together.
        setProcData(p);
    }

    private void extractFlatTrackData() {
        Map<Integer, byte[]> raw = getRawData();
        // Every page from PAGE_FROM_FLAT_TRACK to PAGE_TO_FLAT_TRACK inclusive must be present,
        // else the section becomes null.
        boolean allFound = true;
        for (int i = DaisyCopyUtils.PAGE_FROM_FLAT_TRACK; i <= DaisyCopyUtils.PAGE_TO_FLAT_TRACK; i++) {
            if (!raw.containsKey(i)) {
                allFound = false;
                break;
            }
        } // END for loop on pages
        if (allFound) {
            Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<>();
            for (int i = DaisyCopyUtils.PAGE_FROM_FLAT_TRACK; i <= DaisyCopyUtils.PAGE_TO_FLAT_TRACK; i++) {
                // A key mapped to null returns at once, leaving the previous flat track data in
                // place.
                if (raw.get(i) == null) {
                    return;
                }
                tmp.put(i, raw.get(i));
            } // END for loop on pages
            setFlatTrackData(tmp);
        } else {
            setFlatTrackData(null);
        }
    }

    private void extractBiDiData() {
        Map<Integer, byte[]> raw = getRawData();
        boolean allFound = true;
        for (int i = DaisyCopyUtils.PAGE_FROM_BIDI; i <= DaisyCopyUtils.PAGE_TO_BIDI; i++) {
            if (!raw.containsKey(i)) {
                allFound = false;
                break;
            }
        } // END for loop on pages
        if (allFound) {
            Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<>();
            // Pages are copied two at a time, i and i + 1.
            for (int i = DaisyCopyUtils.PAGE_FROM_BIDI; i <= DaisyCopyUtils.PAGE_TO_BIDI; i += 2) {
                if (raw.get(i) == null) {
                    // this should never happen, but just in case...
                    return;
                }
                tmp.put(i, raw.get(i));
                // As above, a null page returns without changing the stored bidi data.
                if (raw.get(i + 1) == null) {
                    return;
                }
                tmp.put(i + 1, raw.get(i + 1));
            } // END for loop on pages
            setBiDiData(tmp);
        } else {
            setBiDiData(null);
        }
    }

    private void extractLensData() {
        Map<Integer, byte[]> raw = getRawData();
        boolean allFound = true;
        for (int i = DaisyCopyUtils.PAGE_FROM_LENS; i <= DaisyCopyUtils.PAGE_TO_LENS; i++) {
            if (!raw.containsKey(i)) {
                allFound = false;
                break;
            }
        } // END for loop on pages
        if (allFound) {
            Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<>();
            // Lens pages are copied in pairs like bidi pages; a null page leaves the previous lens
            // data.
            for (int i = DaisyCopyUtils.PAGE_FROM_LENS; i <= DaisyCopyUtils.PAGE_TO_LENS; i += 2) {
                if (raw.get(i) == null) {
                    return;
                }
                tmp.put(i, raw.get(i));
                if (raw.get(i + 1) == null) {
                    return;
                }
                tmp.put(i + 1, raw.get(i + 1));
            } // END for loop on pages
            setLensData(tmp);
        } else {
            setLensData(null);
        }
    }

    private void extractDynamicData() {
        Map<Integer, byte[]> raw = getRawData();
        boolean allFound = true;
        for (int i = DaisyCopyUtils.PAGE_FROM_DYNAMIC; i <= DaisyCopyUtils.PAGE_TO_DYNAMIC; i++) {
            if (!raw.containsKey(i)) {
                allFound = false;
                break;
            }
        } // END for loop on pages
        if (allFound) {
            Map<Integer, byte[]> tmp = new ConcurrentSkipListMap<>();
            // Dynamic pages are copied one at a time; a null page leaves the previous dynamic
            // data.
            for (int i = DaisyCopyUtils.PAGE_FROM_DYNAMIC; i <= DaisyCopyUtils.PAGE_TO_DYNAMIC; i++) {
                if (raw.get(i) == null) {
                    return;
                }
                tmp.put(i, raw.get(i));
            } // END for loop on pages
            setDynamicData(tmp);
        } else {
            setDynamicData(null);
        }
    }
    //</editor-fold>

    public Spc7000ProcParams getProcData() {
        return procData;
    }

    public Map<Integer, byte[]> getProcRawData() {
        return procRawData;
    }

    public boolean hasProcData() {
        return procData != null;
    }

    public Map<Integer, byte[]> getFlatTrackData() {
        return flatTrackData;
    }

    public boolean hasFlatTrackData() {
        // An empty map counts as absent, as for the other sections.
        return (flatTrackData != null && !flatTrackData.isEmpty());
    }

    public Map<Integer, byte[]> getBiDiData() {
        return biDiData;
    }

    public boolean hasBiDiData() {
        return (biDiData != null && !biDiData.isEmpty());
    }

    public Map<Integer, byte[]> getLensData() {
        return lensData;
    }

    public boolean hasLensData() {
        return (lensData != null && !lensData.isEmpty());
    }

    public Map<Integer, byte[]> getDynamicData() {
        return dynamicData;
    }

    public boolean hasDynamicData() {
        return (dynamicData != null && !dynamicData.isEmpty());
    }

    public void setBiDiData(Map<Integer, byte[]> biDiData) {
        if (biDiData == null) {
            this.biDiData = null;
            return;
        }
        // The entries go into a fresh sorted map, so later changes to the caller's map are not
        // seen; the byte arrays themselves are shared.
        this.biDiData = new ConcurrentSkipListMap<>();
        this.biDiData.putAll(biDiData);
    }

    public void setDynamicData(Map<Integer, byte[]> dynamicData) {
        if (dynamicData == null) {
            this.dynamicData = null;
            return;
        }
        this.dynamicData = new ConcurrentSkipListMap<>();
        this.dynamicData.putAll(dynamicData);
    }

    public void setFlatTrackData(Map<Integer, byte[]> flatTrackData) {
        if (flatTrackData == null) {
            this.flatTrackData = null;
            return;
        }
        this.flatTrackData = new ConcurrentSkipListMap<>();
        this.flatTrackData.putAll(flatTrackData);
    }

    public void setLensData(Map<Integer, byte[]> lensData) {
        if (lensData == null) {
            this.lensData = null;
            return;
        }
        this.lensData = new ConcurrentSkipListMap<>();
        this.lensData.putAll(lensData);
    }

    public void setProcData(Spc7000ProcParams procData) {
        if (procData == null) {
            this.procData = null;
            // Clearing the params also drops the raw proc page and the field map, so
            // getDaisyFieldMap then returns null.
            procRawData = null;
            daisyFieldMap = null;
            return;
        }
        this.procData = procData;
        this.daisyFieldMap = procData;
        // The raw page is derived from the params only when none is set yet, so bytes stored
        // earlier take precedence.
        if (procRawData == null) {
            this.setProcRawData(this.procData.getPage(), this.procData.getConfiguration());
        }
    }

    public void setProcRawData(int page, byte[] procRawData) {
        // A page of -1 is treated as no page and clears the raw proc data.
        if (procRawData == null || page == -1) {
            this.procRawData = null;
            return;
        }
        this.procRawData = new ConcurrentSkipListMap<>();
        this.procRawData.put(page, procRawData);
        // initRawData runs before the merge, and putAll replaces any earlier bytes for the same
        // page.
        initRawData();
        rawData.putAll(this.procRawData);
    }

}
