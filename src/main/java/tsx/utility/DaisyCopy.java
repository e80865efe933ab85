package tsx.utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import tsx.control.TsxInfoCollection;
import tsx.gui.components.CopyControls;
import tsx.gui.components.DaisyCopySelectionComparePanel;

/**
 * Base for one device's copy job. Natural order is by global address, but only once copy data
 * exists; see compareTo.
 */
public abstract class DaisyCopy implements Comparable<DaisyCopy>
{

	/**
	 * Constant for a property being fired on property change support. It is fired when the loading
	 * thread has been finished
	 */
	public static final String PROPERTY_DEVICE_LOADING_DONE = "loadingdone";
	/**
	 * Constant for a property being fired on property change support. It is fired when the loading
	 * procedure for a DaisyDevice has been started.
	 */
	public static final String PROPERTY_DEVICE_LOADING_STARTED = "loadingstarted";
	public static final String PROPERTY_PROGRESS = "progress";
	/**
	 * Orders by the device's global address, ascending. Reading the address goes through
	 * getDaisyDeviceData, which may create copy data as a side effect.
	 */
	public static Comparator<DaisyCopy> globalAddressDaisyCopyComparator = new Comparator<DaisyCopy>()
	{

		@Override
		public int compare(DaisyCopy d1, DaisyCopy d2)
		{
			// Explicit branches rather than subtraction, so that widely separated addresses cannot
			// overflow int and flip the sign.
			int eq = 0;
			if (d1.getDaisyDeviceData().getGlobalAddress() > d2.getDaisyDeviceData()
					.getGlobalAddress())
			{
				eq = 1;
			} else if (d1.getDaisyDeviceData().getGlobalAddress() < d2.getDaisyDeviceData()
					.getGlobalAddress())
			{
				eq = -1;
			} else
			{
				eq = 0;
			}
			return eq;
		}
	};

	private PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * whenever the worker changes we need a new property change listener
	 */
	private PropertyChangeListener workerListener = new PropertyChangeListener()
	{

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			/*
			 * in case the worker is done I want to know
			 */
			if (evt.getPropertyName().startsWith("state-1"))
			{
				// Clearing this ends the polling loop in waitForLoadingToFinish.
				loading = false;
				firePropertyChange(evt.getPropertyName(), null, null);
			}

			/*
			 * in case worker reports progress
			 */
			else if ("progress".equals(evt.getPropertyName()))
			{
				// Progress is re-fired under PROPERTY_PROGRESS, so listeners on this object never
				// have to register with the worker.
				firePropertyChange(PROPERTY_PROGRESS, evt.getOldValue(), evt.getNewValue());
			}
		}
	};

	/**
	 * if true, this DaisyDevice is loading
	 */
	protected boolean loading = false;
	protected TsxInfoCollection tsxInfo;

	protected ComparableDaisyDeviceDescriptor devDesc;

	/**
	 * Reference to the user selection control which holds the values how the user wants to copy
	 * sets, procs, etc
	 */
	protected CopyControls userSelectionCtrls;

	/**
	 * Copy data. Raw data contains all loaded data (depending on page selections) Synthesized data
	 * contains those data which can be copied from one to another device (i.e. page assignments are
	 * already contained here)
	 */
	protected DaisyDeviceCopyData copyData;

	/**
	 * load and display worker
	 */
	protected SwingWorker worker = null;

	public DaisyCopy()
	{

	}

	/**
	 * The worker must not be null, because the listener is attached straight away. setUserCopyCtrl
	 * is called last, while the subclass constructor body has not run yet, so subclass fields are
	 * not set at that point.
	 */
	public DaisyCopy(CopyControls spcc, ComparableDaisyDeviceDescriptor devDesc, SwingWorker worker)
	{
		this.userSelectionCtrls = spcc;
		this.devDesc = devDesc;
		this.worker = worker;
		this.worker.addPropertyChangeListener(workerListener);

		setUserCopyCtrl(spcc);
	}

	// --- abstract methods ---
	public abstract void setUserCopyCtrl(CopyControls ctrls);

	public abstract void cloneRawDeviceCopyData(DaisyDeviceCopyData source,
			DaisyDeviceCopyData target);

	public abstract DaisyCopy getCurrentData();

	protected abstract void load(boolean down) throws Exception;

	protected abstract void createLoadSteps(Map<Integer, byte[]> steps, boolean down, int page,
			int length, String handlerName);

	protected abstract void createCopyData();

	protected abstract void clearCopyData();

	protected abstract void deleteCopyData();

	protected abstract boolean checkData();

	protected abstract void extractCopyData(int sipTarget);

	protected abstract DaisyCopySelectionComparePanel createCompDialog();

	protected abstract void addLoadedDataToUnits(Map<Integer, List<Object>> loadedData);

	// --- non abstract methods ---
	protected void loadingStarted()
	{
		this.loading = true;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms until loading is false. If it is called on
	 * the thread that delivers the worker's events, loading can never clear. On interrupt it stops
	 * waiting, prints a message and does not restore the interrupt flag.
	 */
	protected void waitForLoadingToFinish()
	{
		try
		{
			while (this.loading)
			{
				Thread.sleep(100);
			}
		} catch (InterruptedException ie)
		{
			System.err.println("Waiting for laoding action to finish has been interrupted.");
		}
	}

	protected void loadingFinished()
	{
		this.loading = false;
	}

	/**
	 * Repeats until checkData passes. Controls are enabled while the dialog is shown and disabled
	 * again afterwards. Returns false if the user cancelled at least once, even if a later pass
	 * succeeded.
	 */
	protected boolean checkToCompare()
	{
		// check all selected to be included in src object
		// if not all selected are available ask user if she wants to use the src object
		// anyhow

		boolean success = true;
		while (!checkData())
		{
			// user selection ctrl this
			userSelectionCtrls.enableAll(true);
			DaisyCopySelectionComparePanel dialog = createCompDialog();
			// Cancel means the user selection is re-applied before the loop checks the data again.
			if (!showCompDialog(dialog))
			{
				// first re-apply user selection, reset controls
				dialog.reApplyUserSelection();
				// then try again
				success = false;
			}
		}
		userSelectionCtrls.enableAll(false);

		return success;
	}

	/**
	 * Returns true only for OK. Closing the dialog counts the same as cancel.
	 */
	protected boolean showCompDialog(DaisyCopySelectionComparePanel scp)
	{
		boolean load = false;
		int result = JOptionPane.showConfirmDialog(userSelectionCtrls, scp,
				"Selected data missing", JOptionPane.OK_CANCEL_OPTION);
		if (result == JOptionPane.OK_OPTION)
		{
			load = true;
		}
		return load;
	}

	// --- observer method ---
	protected void firePropertyChange(String propName, Object oldVal, Object newVal)
	{
		changes.firePropertyChange(propName, oldVal, newVal);
	}

	public void addPropertyChangeListener(PropertyChangeListener evt)
	{
		changes.addPropertyChangeListener(evt);
	}

	public void removePropertyChangeListener(PropertyChangeListener evt)
	{
		changes.removePropertyChangeListener(evt);
	}

	public void startLoading(boolean down) throws Exception
	{
		load(down);
	}

	@Override
	public int compareTo(DaisyCopy o)
	{
		// Items without copy data sort before those with copy data; two such items compare equal.
		if (copyData != null && o.copyData != null)
			return globalAddressDaisyCopyComparator.compare(this, o);
		else if (copyData != null)
			return 1;
		else if (o.copyData != null)
			return -1;
		else
			return 0;
	}

	/**
	 * @param tsxInfo
	 *            the tsxInfo to set
	 */
	public void setTsxInfo(TsxInfoCollection tsxInfo)
	{
		// A null argument throws NullPointerException. Setting an equal value leaves the existing
		// reference in place.
		if (tsxInfo.equals(this.tsxInfo))
			return;

		this.tsxInfo = tsxInfo;
	}

	/**
	 * @return the devDesc
	 */
	public ComparableDaisyDeviceDescriptor getDevDesc()
	{
		return devDesc;
	}

	/**
	 * @param devDesc
	 *            the devDesc to set
	 */
	public void setDevDesc(ComparableDaisyDeviceDescriptor devDesc)
	{
		this.devDesc = devDesc;
	}

	/**
	 * @return the worker
	 */
	public SwingWorker getWorker()
	{
		return worker;
	}

	/**
	 * @param worker
	 *            the worker to set
	 */
	public void setWorker(SwingWorker worker)
	{
		// The listener is added to the new worker only. A previous worker keeps its listener and
		// can still change the loading flag.
		this.worker = worker;
		this.worker.addPropertyChangeListener(workerListener);
	}

	public boolean isLoading()
	{
		return loading;
	}

	/**
	 * @param dd
	 *            the dd to set
	 */
	public void setDaisyDeviceData(DaisyDeviceCopyData dd)
	{
		this.copyData = dd;
	}

	/**
	 * @return the dd
	 */
	public DaisyDeviceCopyData getDaisyDeviceData()
	{
		// Lazily builds copy data on first access, so this getter can change state.
		if (copyData == null)
		{
			createCopyData();
		}
		return copyData;
	}
}
