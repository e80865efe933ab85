/*
 * Copies the parameters of an MRCU device between the device chain and in-memory copy data, using
 * five units: unit 1 holds the demux parameters and units 2 to 5 hold the four MDR motor parameter
 * sets. load queues transfer steps on a shared SpcLoadSwingWorker, then adds a closing step. For a
 * download, that step files the chain's parameters into copyData through addLoadedDataToUnits and
 * extractCopyData. copyData is built lazily from devDesc by createCopyData and is emptied or
 * dropped by the other housekeeping methods. getCurrentData and cloneRawMrcuCopyData build or fill
 * a second copy that uses the same unit layout.
 */
package tsx.utility;

import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxParams;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.gui.components.CopyControls;
import tsx.gui.components.DaisyCopySelectionComparePanel;

/**
 * Implementation for MRCU load/compare/store methods.
 * @see DaisyCopy
 */
public class MrcuCopy extends DaisyCopy {
	
	/** Creates a new instance of MrcuCopy */
	public MrcuCopy() {
	}
        
        /**
         * The first argument handed to the parent constructor is always null here.
         */
        public MrcuCopy(ComparableDaisyDeviceDescriptor devDesc, SwingWorker worker) throws UnsupportedOperationException {
		super(null, devDesc, worker);
	}
	
	@Override
	public void setUserCopyCtrl(CopyControls spcc) {
	}
	
	@Override
	public void cloneRawDeviceCopyData(DaisyDeviceCopyData src, DaisyDeviceCopyData dst) {
		// Pairs of any other copy-data type are ignored without an error.
		if(src instanceof MrcuCopyData && dst instanceof MrcuCopyData) {
			cloneRawMrcuCopyData((MrcuCopyData)src, (MrcuCopyData)dst);
		}
	}
        
        private PropertyChangeListener spcLoadListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if("state".equalsIgnoreCase(evt.getPropertyName())) {
				if(!SwingWorker.StateValue.STARTED.equals(evt.getNewValue())) {
					if(SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
					}
				}
			}
		}
	};
	/**
	 * down selects a download (device into copyData) or an upload (copyData to the device).
	 * Failures raised here, including the checks below, show an error dialog, log to the tsx
	 * logger when one exists, fire "loadingdone" and are rethrown, so listeners waiting for that
	 * event also hear of a failed start.
	 */
	@Override
	protected void load(boolean down) throws Exception {
		SpcLoadSwingWorker load = null;
		try {
                    if(worker == null)
			throw new Exception("SPC load worker is not initialized!\n", new Throwable("SwingWorker for loading is null\n"));
		
                    // Any other worker type makes load return quietly: nothing is queued and no
                    // "loadingdone" is fired.
                    if(!(worker instanceof SpcLoadSwingWorker)) {
                        return;
                    }
                    load = (SpcLoadSwingWorker) worker;

                    if(tsxInfo == null) {
                        if (down)
                            throw new DownloadException("No TsxInfoCollection, no download!");
                        else
                            throw new UploadException("No TsxInfoCollection, no upload!");
                    }
                    
                    // These steps read the demux and MDR motor parameters into the chain, not into
                    // copyData; the closing step below collects them from there.
                    if(down) {
                        tsxInfo.getSpc7kChain().createDemuxParamsDownload(load);
                        tsxInfo.getSpc7kChain().createMdrMotorParamsDownloads(load);
                    } else { // down = false = upload
                        // Unit 1's configuration bytes are wrapped in a fresh MrcuMuxDemuxParams
                        // for the upload, instead of passing the stored map itself.
                        MrcuMuxDemuxParams md = new MrcuMuxDemuxParams();
                        md.setConfiguration(copyData.getDaisyFieldMapOfUnit(1).getConfiguration());
                        tsxInfo.getSpc7kChain().createFieldMapUpload(load, md, true);
                        
                        // Local addresses 2 to 5 are the four MDR units, uploaded in ascending
                        // order after the demux unit.
                        for(int localAddr = 2; localAddr <= 5; localAddr++)
                            tsxInfo.getSpc7kChain().createFieldMapUpload(load, copyData.getDaisyFieldMapOfUnit(localAddr), true);
                    }
                    
                    // The closing step is added after all transfer steps. For an upload it only
                    // ends the load; for a download it collects the results first.
                    loadingStarted();
                    load.add(new AbstractSpcLoadStep("Create MRCU Copy Data") {
                        @Override
                        public void perform() throws Exception {
                            if(down) {
                                // Unit IDs map to chain data as follows: 1 gets the demux params,
                                // and 2..5 get MDR indexes 0..3, i.e. unit ID minus 2. This
                                // matches the local addresses used by the upload loop.
                                List<Object> demuxData = new LinkedList();
                                demuxData.add(tsxInfo.getSpc7kChain().getDemuxParams());
                                List<Object> mdr1Data = new LinkedList();
                                mdr1Data.add(tsxInfo.getSpc7kChain().getMdrMotorParams(0));
                                List<Object> mdr2Data = new LinkedList();
                                mdr2Data.add(tsxInfo.getSpc7kChain().getMdrMotorParams(1));
                                List<Object> mdr3Data = new LinkedList();
                                mdr3Data.add(tsxInfo.getSpc7kChain().getMdrMotorParams(2));
                                List<Object> mdr4Data = new LinkedList();
                                mdr4Data.add(tsxInfo.getSpc7kChain().getMdrMotorParams(3));

                                Map<Integer, List<Object>> dataMap = new HashMap();
                                dataMap.put(1, demuxData);
                                dataMap.put(2, mdr1Data);
                                dataMap.put(3, mdr2Data);
                                dataMap.put(4, mdr3Data);
                                dataMap.put(5, mdr4Data);

                                addLoadedDataToUnits(dataMap);
                                // Passing 1 takes the default branch in the unit classes, which
                                // keeps the field maps just set; only 0 rebuilds them from raw
                                // bytes.
                                extractCopyData(1);
                            }
                            loadingFinished();
                            firePropertyChange("loadingdone", null, null);
                        }
                    });
                    // execute starts the worker in the background, so load returns before any
                    // queued step has run.
                    load.execute();
		} catch(Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Load error!", JOptionPane.ERROR_MESSAGE);
			if (tsxInfo !=null && tsxInfo.getLogger() != null)
				tsxInfo.getLogger().addText(ex.getMessage());
			firePropertyChange("loadingdone", null, null);
			throw ex;
		}
	}
	
	@Override
	protected void createLoadSteps(Map<Integer, byte[]> tmp, boolean downLoad, int from, int to, String info) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	protected void addLoadedDataToUnits(Map<Integer, List<Object>> dataMap) {
		// An existing copyData is reused after clearUnitData; only a null one is built anew from
		// devDesc.
		if(copyData != null)
			copyData.clearUnitData();
		else createCopyData();
                
                for(Integer i : dataMap.keySet()) {
                    List<Object> data = dataMap.get(i);
                    if(data == null)
                        continue;
                    for(Object o : data) {
                        // Each object is routed by its runtime type: a ConcurrentSkipListMap
                        // becomes the unit's raw page data and a DaisyFieldMap becomes its field
                        // map. Null lists and objects of any other type are skipped.
                        if(o instanceof ConcurrentSkipListMap) // raw data from upload
                            copyData.setRawUnitData(i, (ConcurrentSkipListMap)o);
                        else if(o instanceof DaisyFieldMap) // field data from download
                            copyData.setDaisyFieldMapToUnit(i, (DaisyFieldMap)o);
                    }
                }
	}
	
	@Override
	protected void extractCopyData(int from) {
		// from is forwarded unchanged to every unit: 0 rebuilds field maps from the raw bytes, and
		// any other value keeps the current ones.
		for(DaisyUnitCopyData duc : copyData.getUnits().values()) {
			duc.extractRawData(from);
		}
	}
	
	@Override
	protected void createCopyData() {
		if (copyData == null) {
			// Does nothing when copyData already exists, so repeated calls keep the same object.
			copyData = DaisyCopyUtils.createDaisyDeviceCopyData(devDesc.globalAddress, devDesc.devKind, devDesc.devModel, devDesc.parentSipName);
		}
	}
	
	@Override
	protected void deleteCopyData() {
		if(copyData != null) {
			copyData = null;
		}
	}
	
	@Override
	protected void clearCopyData() {
		if (copyData != null)
			copyData.clearUnitData();
		// Because createCopyData only fills a null copyData, copyData is never null after this
		// call, and an existing object keeps its identity with its units emptied.
		createCopyData();
	}
	
	@Override
	public DaisyCopy getCurrentData() {
            // Builds a fresh MrcuCopy whose data gets new unit objects, unit 1 as demux and units
            // 2 to 5 as MDR. Each unit is handed the same field map object this copy holds. A
            // missing unit map arrives as null and leaves that new unit empty.
            MrcuCopy tmp = new MrcuCopy(devDesc, worker);
            MrcuCopyData mrcuData = (MrcuCopyData)tmp.getDaisyDeviceData();
            mrcuData.setGlobalAddress(devDesc.globalAddress);
            mrcuData.setDeviceType(devDesc.devKind);
            MrcuDemuxCopyData ducDemux = null;
            MrcuMdrCopyData ducMdr = null;
            ducDemux = (MrcuDemuxCopyData) mrcuData.createUnit(devDesc.globalAddress, devDesc.devKind, 1);
            ducDemux.setDemuxData((MrcuMuxDemuxParams)copyData.getDaisyFieldMapOfUnit(1));
            mrcuData.addUnit(ducDemux);
            for(int unitID = 2; unitID <= 5; unitID++) {
                ducMdr = (MrcuMdrCopyData) mrcuData.createUnit(devDesc.globalAddress, devDesc.devKind, unitID);
                ducMdr.setMdrData((MrcuMotorParams)copyData.getDaisyFieldMapOfUnit(unitID));

                mrcuData.addUnit(ducMdr);
            }
	
            return tmp;
	}
	
	@Override
	protected boolean checkToCompare() {
            // An empty unit set is never comparable; otherwise the decision goes to
            // checkMrcuDeviceModel with the descriptor's model and the copy's model.
            if(copyData.units.isEmpty())
		return false;
            return DaisyCopyUtils.checkMrcuDeviceModel(devDesc.devModel, copyData.getDeviceModel(), null);
	}
	
	@Override
	protected boolean checkData() {
            return true;
	}
	
	@Override
	protected DaisyCopySelectionComparePanel createCompDialog() {
		throw new UnsupportedOperationException();
	}
	
	private void addLoadListenerToTsxInfo() {
		if (tsxInfo != null)
			tsxInfo.getSpc7kChain().addPropertyChangeListener(spcLoadListener);
	}
	
	private void removeLoadListenerFromTsxInfo() {
		if (tsxInfo != null)
			tsxInfo.getSpc7kChain().removePropertyChangeListener(spcLoadListener);
	}
	
	private void setUserSPCCopyCtrlPanel(CopyControls spcc) {
		throw new UnsupportedOperationException();
	}
        
        /**
         * Copies the device model, then each unit's raw pages and field map from src into dst,
         * creating dst units as needed. It then runs extractRawData(-1) on every dst unit, which
         * keeps the copied field maps rather than parsing the raw bytes again.
         */
        public static void cloneRawMrcuCopyData(MrcuCopyData src, MrcuCopyData dst) {
            dst.setDeviceModel(src.getDeviceModel());
		for(DaisyUnitCopyData duc : src.getUnits().values()) {
			if(duc.getRawData() != null)
				dst.setRawUnitData(duc.getUnitID(), duc.getRawData());
			if(duc.getDaisyFieldMap() != null)
				dst.setDaisyFieldMapToUnit(duc.getUnitID(), duc.getDaisyFieldMap());
		}
		for(DaisyUnitCopyData duc : dst.getUnits().values()) {
			duc.extractRawData(-1);
		}
        }
}
