/*
 * Builds and runs copy jobs for one SPC device. load queues download or upload steps on an
 * SpcLoadSwingWorker for each group ticked in the SPCCopyControls, then queues a final step that
 * stores the downloaded pages and parameter maps into copyData. In copyData, unit 1 carries
 * processing parameters and all LUT pages, and unit 3 carries input parameters. getCurrentData
 * copies only the selected parts into a new SPCCopy. checkToCompare and checkData show a
 * comparison dialog until the selection is backed by loaded data. The constructor, setUserCopyCtrl
 * and setUserSPCCopyCtrlPanel store the controls, and later code casts them back to
 * SPCCopyControls.
 */
package tsx.utility;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.paramaccess.DaisyFieldMap;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import tsx.communication.AbstractSpcLoadStep;
import tsx.communication.SpcLoadSwingWorker;
import tsx.gui.components.CopyControls;
import tsx.gui.components.DaisyCopySelectionComparePanel;
import tsx.gui.components.SPCCopyControls;
import tsx.gui.components.SPCCopySelectionComparePanel;

/**
 * This is the main class for handling SPC copy operations.
 * 
 */
public class SPCCopy extends DaisyCopy
{
	/**
	 * Default constructor
	 */
	public SPCCopy()
	{
	}

	/**
	 * Pass all params to {@link DaisyCopy} and cast the {@link CopyControls} to {@link SPCCopyControls}.
	 * 
	 * @param spcc
	 * @param devDesc
	 * @param worker
	 */
	public SPCCopy(CopyControls spcc, ComparableDaisyDeviceDescriptor devDesc, SwingWorker worker)
		throws UnsupportedOperationException
	{
		// Java requires the super call first, so the type check can only run after the base
		// constructor has already run with the unchecked controls.
		super(spcc, devDesc, worker);
		if(!(spcc instanceof SPCCopyControls)) {
			throw new UnsupportedOperationException(
				"The given CopyControls instance is not an instance of SPCCopyControls.\n" +
					" Check calling method.");
		}
		// Every later cast of userSelectionCtrls to SPCCopyControls in this class depends on this
		// field holding that type.
		userSelectionCtrls = (SPCCopyControls) spcc;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setUserCopyCtrl(CopyControls spcc)
	{
		// A CopyControls of another type fails in the cast inside setUserSPCCopyCtrlPanel with a
		// ClassCastException, not with the UnsupportedOperationException the constructor throws.
		setUserSPCCopyCtrlPanel(spcc);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cloneRawDeviceCopyData(DaisyDeviceCopyData src, DaisyDeviceCopyData dst)
	{
		// If either side is not SPCCopyData, nothing is copied and no error is raised.
		if(src instanceof SPCCopyData && dst instanceof SPCCopyData)
			cloneRawSPCCopyData((SPCCopyData) src, (SPCCopyData) dst);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see tsx.utility.DaisyCopy#load(boolean)
	 */
	protected void load(final boolean down) throws Exception
	{
		try {
			// A null worker is reported as an error, but a worker of another type makes load
			// return quietly below, with no dialog and no "loadingdone" event.
			if(worker == null)
				throw new Exception("SPC load worker is not initialized!\n",
					new Throwable("SwingWorker for loading is null\n"));
			SpcLoadSwingWorker load = null;

			// obtain the load object
			if(!(worker instanceof SpcLoadSwingWorker))
				return; // return if no SpcLoadSwingWorker given

			load = (SpcLoadSwingWorker) worker;
			// Both exceptions are caught by the handler at the end of this method, which shows,
			// logs and rethrows them.
			if(tsxInfo == null) {
				if(down)
					throw new DownloadException("No TsxInfoCollection, no download!");
				throw new UploadException("No TsxInfoCollection, no upload!");
			}
			// Page buffers keyed by page number. On download, createLoadSteps fills this map with
			// empty buffers for the steps to write into. On upload, it starts as unit 1's raw
			// pages so each upload step reads existing bytes. The final step stores it as unit 1's
			// raw data, and addLoadedDataToUnits recognises raw data only by the
			// ConcurrentSkipListMap type.
			final Map<Integer, byte[]> procLuts = new ConcurrentSkipListMap<Integer, byte[]>();
			// on upload, start from the already existing data of unit 1
			if(!down && copyData.doesUnitExist(1))
				procLuts.putAll(copyData.getUnitData(1));
			final SPCCopyControls ctrls = (SPCCopyControls) userSelectionCtrls;
			// On upload, the parameter object sent to the device takes its configuration from unit
			// 1's stored field map, so unit 1 must already hold one.
			if(ctrls.isProcParamsSelected()) {
				if(down)
					tsxInfo.getSpc7kChain().createProcParamsMapDownload(load, devDesc.globalAddress);
				else {
					final Spc7000ProcParams tmp = new Spc7000ProcParams(devDesc.globalAddress);
					tmp.setConfiguration(copyData.getDaisyFieldMapOfUnit(1).getConfiguration());
					tsxInfo.getSpc7kChain().createProcParamsUpload(load, tmp, true);
				}
			}
			// Input parameters use unit 3 in the same way that processing parameters use unit 1.
			if(ctrls.isInpParamsSelected()) {
				if(down)
					tsxInfo.getSpc7kChain().createInpParamsDownload(load, devDesc.globalAddress);
				else {
					final Spc7000InpParams tmp = new Spc7000InpParams(devDesc.globalAddress);
					tmp.setConfiguration(copyData.getDaisyFieldMapOfUnit(3).getConfiguration());
					tsxInfo.getSpc7kChain().createInpParamsUpload(load, tmp, true);
				}
			}
			// Each selected LUT group adds one step per page from "from" to "to" inclusive, or two
			// per page on upload (upload and verify).
			if(ctrls.isFlatnessTrackingSelected())
				createLoadSteps(procLuts, down, DaisyCopyUtils.PAGE_FROM_FLAT_TRACK, DaisyCopyUtils.PAGE_TO_FLAT_TRACK,
					"Flatness/Tracking LUTs");
			if(ctrls.isBiDiSelected())
				createLoadSteps(procLuts, down, DaisyCopyUtils.PAGE_FROM_BIDI, DaisyCopyUtils.PAGE_TO_BIDI, "Two Way LUTs");
			if(ctrls.isLensInfoSelected())
				createLoadSteps(procLuts, down, DaisyCopyUtils.PAGE_FROM_LENS, DaisyCopyUtils.PAGE_TO_LENS,
					"Lens Metadata LUTs");
			if(ctrls.isDynamicSelected())
				createLoadSteps(procLuts, down, DaisyCopyUtils.PAGE_FROM_DYNAMIC, DaisyCopyUtils.PAGE_TO_DYNAMIC, "Dynamic LUTs");
			// Sanity steps are queued after every download step, so they run after the
			// flatness/tracking buffers have been filled. Only that group gets them, and only on
			// download.
			if(down && ctrls.isFlatnessTrackingSelected())
				createDownloadSanitySteps(procLuts, down, DaisyCopyUtils.PAGE_FROM_FLAT_TRACK,
					DaisyCopyUtils.PAGE_TO_FLAT_TRACK, "Flatness/Tracking LUTs");
			loadingStarted();
			// This step is queued last, so it runs after all transfers. On download it gathers
			// procLuts and the processing parameters into the list for unit 1 and the input
			// parameters into the list for unit 3. It then stores them and extracts them, while on
			// upload it only signals the end.
			load.add(new AbstractSpcLoadStep("Create SPC Copy Data") {
				@Override
				public void perform() throws Exception
				{
					if(down) {
						final List<Object> procData = new LinkedList<Object>();
						procData.add(procLuts);
						if(ctrls.isProcParamsSelected())
							procData.add(SPCCopy.this.tsxInfo.getSpc7kChain().getProcParams(SPCCopy.this.devDesc.globalAddress));
						final List<Object> inpData = new LinkedList<Object>();
						if(ctrls.isInpParamsSelected())
							inpData.add(SPCCopy.this.tsxInfo.getSpc7kChain().getInpParams(SPCCopy.this.devDesc.globalAddress));
						final Map<Integer, List<Object>> dataMap = new HashMap<Integer, List<Object>>();
						dataMap.put(1, procData);
						dataMap.put(3, inpData);
						SPCCopy.this.addLoadedDataToUnits(dataMap);
						// Passing 1 makes SpcInpCopyData keep the parameter map just stored rather
						// than parse it again from raw bytes; only 0 triggers parsing there.
						SPCCopy.this.extractCopyData(1);
					}
					SPCCopy.this.loadingFinished();
					// Listeners get "loadingdone" here after a finished run, or from the catch
					// block when building the steps fails.
					SPCCopy.this.firePropertyChange("loadingdone", null, null);
				}
			});
			load.execute();
		} catch(final Exception ex) {
			// Only failures while preparing the steps reach this handler. Those raised by steps
			// after execute starts are not caught here.
			JOptionPane.showMessageDialog(null, ex.getMessage(), "Load error!", JOptionPane.ERROR_MESSAGE);
			if(tsxInfo != null && tsxInfo.getLogger() != null)
				tsxInfo.getLogger().addText(ex.getMessage());
			firePropertyChange("loadingdone", null, null);
			throw ex;
		}
	}

	/**
	 * Every page is addressed as unit 1 of the device. For example, a range of three pages queues
	 * three download steps, or six steps on upload.
	 */
	@Override
	protected void createLoadSteps(Map<Integer, byte[]> tmp, boolean downLoad, int from, int to, String info)
	{
		SpcLoadSwingWorker load = null;
		if(worker instanceof SpcLoadSwingWorker) {
			load = (SpcLoadSwingWorker) worker;
			final String devId = " from Device " + String.valueOf(devDesc.globalAddress);
			for(int i = from; i <= to; i++) {
				final DaisyAddress da = new DaisyAddress(devDesc.globalAddress, 1);
				if(downLoad) {
					// The same array is stored in the map and handed to the step, so whatever the
					// step writes into it is what procLuts later holds.
					tmp.put(i, new byte[512]);
					load.add7000ChainDownloadStep("Downloading " + info + devId + " ...", da, i, tmp.get(i));
				} else {
					// Upload and verify get the same array taken from tmp, which is null when the
					// page is missing from unit 1's data.
					load.add7000ChainUploadStep("Uploading " + info + devId + " ...", da, i, tmp.get(i));
					load.add7000ChainVerifyStep("Verifying " + info + devId + " ...", da, i, tmp.get(i));
				}
			}
		}
	}

	/**
	 * Creates the sanity steps in the load thread for the downloaded pages.
	 * 
	 * @param tmp
	 * @param downLoad
	 * @param from
	 * @param to
	 * @param info
	 */
	protected void createDownloadSanitySteps(Map<Integer, byte[]> tmp, boolean downLoad, int from, int to, String info)
	{
		SpcLoadSwingWorker load = null;
		if(worker instanceof SpcLoadSwingWorker) {
			load = (SpcLoadSwingWorker) worker;
			// Nothing is queued when downLoad is false, whatever the range.
			for(int i = from; i <= to; i++)
				if(downLoad)
					load.addSanityStep("Sanity check for " + info + " ...", tmp.get(i));
		}
	}

	@Override
	protected void addLoadedDataToUnits(Map<Integer, List<Object>> dataMap)
	{
		// Clearing first makes a download replace earlier unit data rather than merge with it,
		// while createCopyData covers the first load.
		if(copyData != null)
			copyData.clearUnitData();
		else
			createCopyData();
		for(final Integer i : dataMap.keySet()) {
			final List<Object> data = dataMap.get(i);
			// Entries are sorted by runtime type: a ConcurrentSkipListMap becomes raw pages, a
			// DaisyFieldMap becomes the unit's parameters, and anything else is ignored. An empty
			// list, such as unit 3 when input parameters are unselected, creates no unit.
			if(data != null)
				for(final Object o : data)
					if(o instanceof ConcurrentSkipListMap<?, ?>)
						copyData.setRawUnitData(i, (ConcurrentSkipListMap<Integer, byte[]>) o);
					else if(o instanceof DaisyFieldMap)
						copyData.setDaisyFieldMapToUnit(i, (DaisyFieldMap) o);
		}
	}

	@Override
	protected void extractCopyData(int from)
	{
		for(final DaisyUnitCopyData duc : copyData.getUnits().values())
			duc.extractRawData(from);
	}

	@Override
	protected void createCopyData()
	{
		// Only builds when copyData is null, so clearCopyData keeps the cleared object instead of
		// replacing it.
		if(copyData == null)
			copyData = DaisyCopyUtils.createDaisyDeviceCopyData(devDesc.globalAddress, devDesc.devKind, devDesc.devModel,
				devDesc.parentSipName);
	}

	@Override
	protected void deleteCopyData()
	{
		if(copyData != null)
			copyData = null;
	}

	@Override
	protected void clearCopyData()
	{
		if(copyData != null)
			copyData.clearUnitData();
		createCopyData();
	}

	@Override
	public DaisyCopy getCurrentData()
	{
		// the selected raw data and daisyFieldMaps will be set into a new SPCCopy object
		final SPCCopy tmp = new SPCCopy(userSelectionCtrls, devDesc, worker);
		final SPCCopyControls ctrls = (SPCCopyControls) userSelectionCtrls;
		final SPCCopyData spcData = (SPCCopyData) tmp.getDaisyDeviceData();
		spcData.setGlobalAddress(devDesc.globalAddress);
		spcData.setDeviceType(devDesc.devKind);
		SpcProcCopyData ducProc = null;
		SpcInpCopyData ducInp = null;
		// Unit 1 is created at most once. For example, with only BiDi and Dynamic selected, the
		// BiDi branch creates it and the Dynamic branch adds its pages to the same unit.
		if(ctrls.isProcParamsSelected()) {
			ducProc =
				(SpcProcCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind,
					1);
			ducProc.setProcData((Spc7000ProcParams) copyData.getDaisyFieldMapOfUnit(1));
			spcData.addUnit(ducProc);
		}
		if(ctrls.isInpParamsSelected()) {
			ducInp = (SpcInpCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind, 3);
			ducInp.setInpData((Spc7000InpParams) copyData.getDaisyFieldMapOfUnit(3));
			spcData.addUnit(ducInp);
		}
		if(ctrls.isFlatnessTrackingSelected()) {
			if(ducProc == null) {
				ducProc =
					(SpcProcCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind,
						1);
				spcData.addUnit(ducProc);
			}
			// Pages come from this object's unit 1, which must exist and be an SpcProcCopyData;
			// checkData is what confirms that the selected data is there.
			ducProc.addRawData(((SpcProcCopyData) copyData.getUnit(1)).getFlatTrackData());
		}
		if(ctrls.isBiDiSelected()) {
			if(ducProc == null) {
				ducProc =
					(SpcProcCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind,
						1);
				spcData.addUnit(ducProc);
			}
			ducProc.addRawData(((SpcProcCopyData) copyData.getUnit(1)).getBiDiData());
		}
		if(ctrls.isLensInfoSelected()) {
			if(ducProc == null) {
				ducProc =
					(SpcProcCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind,
						1);
				spcData.addUnit(ducProc);
			}
			ducProc.addRawData(((SpcProcCopyData) copyData.getUnit(1)).getLensData());
		}
		if(ctrls.isDynamicSelected()) {
			if(ducProc == null) {
				ducProc =
					(SpcProcCopyData) spcData.createUnit(devDesc.globalAddress, devDesc.devKind,
						1);
				spcData.addUnit(ducProc);
			}
			ducProc.addRawData(((SpcProcCopyData) copyData.getUnit(1)).getDynamicData());
		}
		// Extraction runs once after every selected group has been added, and only for unit 1.
		if(ducProc != null)
			ducProc.extractRawData(1);
		return tmp;
	}

	/**
	 * Not implemented yet
	 * 
	 * @param data
	 */
	private void parseFromFileForSPCCopy(Map<Integer, Map<Integer, byte[]>> data)
	{
	// not implemented yet
	}

	/**
	 * Not implemented yet
	 * 
	 * @return
	 */
	private Map<Integer, Map<Integer, byte[]>> parseSPCCopyDataForFile()
	{
		final Map<Integer, Map<Integer, byte[]>> tmp = new ConcurrentSkipListMap<Integer, Map<Integer, byte[]>>();
		final Map<Integer, byte[]> proc = new ConcurrentSkipListMap<Integer, byte[]>();
		final Map<Integer, byte[]> inp = new ConcurrentSkipListMap<Integer, byte[]>();
		if(!inp.isEmpty())
			tmp.put(3, inp);
		if(!proc.isEmpty())
			tmp.put(1, proc);
		return tmp;
	}

	/**
	 * Checks if compare is initialized correctly.
	 * 
	 * @return
	 */
	@Override
	protected boolean checkToCompare()
	{
		// With no units, false is returned without a dialog. Otherwise the dialog repeats while
		// checkData fails. If the user confirms, the check runs again with the possibly changed
		// selection. If showCompDialog returns false, the selection is reapplied and the loop ends
		// with false. Either way the controls are disabled on exit.
		if(copyData.units.isEmpty())
			return false;
		boolean success = true;
		while(success && !checkData()) { // show compare dialog until all is done or user cancels
			userSelectionCtrls.enableAll(true);
			final DaisyCopySelectionComparePanel dialog = createCompDialog();
			if(!showCompDialog(dialog)) { // if user selection set initialized or user abort
				dialog.reApplyUserSelection();
				success = false;
			}
		}
		userSelectionCtrls.enableAll(false);
		return success;
	}

	/**
	 * Checks if the correct data are available for the given selection.
	 * 
	 * @return
	 */
	@Override
	protected boolean checkData()
	{
		// Unit 1 is asked for code 1 for processing parameters and 1000 to 1003 for the LUT
		// groups, and unit 3 for code 1. For example, BiDi plus input parameters checks unit 1
		// with [1001], then unit 3 with [1]. A selected group whose unit does not exist fails the
		// check, and unit 3 is skipped once unit 1 fails.
		boolean dataOK = true;
		final SPCCopyControls ctrls = (SPCCopyControls) userSelectionCtrls;
		final List<Integer> checkList = new Vector<Integer>();
		if(ctrls.isProcParamsSelected())
			checkList.add(1);
		if(ctrls.isFlatnessTrackingSelected())
			checkList.add(1000);
		if(ctrls.isBiDiSelected())
			checkList.add(1001);
		if(ctrls.isLensInfoSelected())
			checkList.add(1002);
		if(ctrls.isDynamicSelected())
			checkList.add(1003);
		if(!checkList.isEmpty()) {
			if(copyData.doesUnitExist(1))
				dataOK &= copyData.getUnit(1).checkAvailableData(checkList);
			else
				dataOK = false;
		}
		if(dataOK) {
			checkList.clear();
			if(ctrls.isInpParamsSelected())
				checkList.add(1);
			if(!checkList.isEmpty()) {
				if(copyData.doesUnitExist(3))
					dataOK &= copyData.getUnit(3).checkAvailableData(checkList);
				else
					dataOK = false;
			}
		}
		return dataOK;
	}

	@Override
	protected DaisyCopySelectionComparePanel createCompDialog()
	{
		return new SPCCopySelectionComparePanel((SPCCopyControls) userSelectionCtrls, (SPCCopyData) copyData);
	}

	/**
	 * PropertyChangeListener listening to loading events.
	 */
	private PropertyChangeListener	spcLoadListener	= new PropertyChangeListener() {
														@Override
														public void propertyChange(PropertyChangeEvent evt)
														{
															if("state".equalsIgnoreCase(evt.getPropertyName()))
																if(!SwingWorker.StateValue.STARTED.equals(evt.getNewValue()))
																	if(SwingWorker.StateValue.DONE.equals(evt.getNewValue()))
																		;
														}
													};

	/**
	 * Registers the load listener at the SPC 7k chain.
	 */
	@SuppressWarnings("unused")
	private void addLoadListenerToTsxInfo()
	{
		if(tsxInfo != null)
			tsxInfo.getSpc7kChain().addPropertyChangeListener(spcLoadListener);
	}

	/**
	 * Removes the load listener from the SPC 7k chain.
	 */
	@SuppressWarnings("unused")
	private void removeLoadListenerFromTsxInfo()
	{
		if(tsxInfo != null)
			tsxInfo.getSpc7kChain().removePropertyChangeListener(spcLoadListener);
	}

	/**
	 * Sets the given {@link CopyControls} instance to this object.
	 * 
	 * @param spcc
	 */
	private void setUserSPCCopyCtrlPanel(CopyControls spcc)
	{
		// A CopyControls that is not an SPCCopyControls throws ClassCastException here.
		userSelectionCtrls = (SPCCopyControls) spcc;
	}

	/**
	 * Copies the raw data and daisyFieldMaps of all units from src to dst and extracts them in dst.
	 * 
	 * @param src
	 *            - source
	 * @param dst
	 *            - destination
	 */
	public static void cloneRawSPCCopyData(SPCCopyData src, SPCCopyData dst)
	{
		// For SPCCopyData, setRawUnitData and setDaisyFieldMapToUnit create missing units in dst,
		// so dst ends up with a unit for each source unit carrying raw data or a field map.
		for(final DaisyUnitCopyData duc : src.getUnits().values()) {
			if(duc.getRawData() != null)
				dst.setRawUnitData(duc.getUnitID(), duc.getRawData());
			if(duc.getDaisyFieldMap() != null)
				dst.setDaisyFieldMapToUnit(duc.getUnitID(), duc.getDaisyFieldMap());
		}
		// The value -1 is not 0, so input units keep the field map just set instead of parsing
		// their raw bytes again.
		for(final DaisyUnitCopyData duc : dst.getUnits().values())
			duc.extractRawData(-1);
	}
}
