package tsx.utility;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import zennotra.tb2basics.GlobalSettings;

import tsx.calibration.DaisyFileDumpData;

/**
 * Class implementation to combine storing to file, copying from a device to the clipboard and
 * storing this data to a device.<br>
 */

public class DaisyChainCopy implements Transferable, ClipboardOwner {
  public static final String FLAVOR_NAME_DAISYCHAIN_DATA = "DaisyChainData";
  public static final DataFlavor FlavorDaisyChainData =
      new DataFlavor(DaisyChainCopy.class, FLAVOR_NAME_DAISYCHAIN_DATA);
  public static final String FLAVOR_NAME_SPC_DATA = "SPCData";
  public static final DataFlavor FlavorSPCData = new DataFlavor(DaisyChainCopy.class, FLAVOR_NAME_SPC_DATA);
  public static final String FLAVOR_NAME_MRCU_DATA = "MRCUData";
  public static final DataFlavor FlavorMRCUData = new DataFlavor(DaisyChainCopy.class, FLAVOR_NAME_MRCU_DATA);
  public static final String FLAVOR_NAME_SNU_DATA = "SNUData";
  public static final DataFlavor FlavorSNUData = new DataFlavor(DaisyChainCopy.class, FLAVOR_NAME_SNU_DATA);


  public static final String PROPERTY_CHAIN_LOADING_DONE = "loadingdone";
  public static final String PROPERTY_CHAIN_LOADING_STARTED = "loadingstarted";
  public static final String PROPERTY_PROGRESS = "progress";

  public static final Map<Integer, DataFlavor> DAISY_TYPE_TO_FLAVOR_MAP = getDaisyTypeToFlavorMap();

  private static Map<Integer, DataFlavor> getDaisyTypeToFlavorMap() {
    Map<Integer, DataFlavor> map = new HashMap<Integer, DataFlavor>();
    // These keys map device types to flavors. All four flavors are offered by every instance, and
    // readers request only FlavorDaisyChainData.
    map.put(100000, FlavorDaisyChainData);
    map.put(2, FlavorSPCData);
    map.put(1, FlavorMRCUData);
    map.put(Integer.MAX_VALUE, FlavorSNUData);
    return map;
  }

  private static final DataFlavor[] supportedFlavorsChain = {FlavorDaisyChainData, FlavorSPCData,
      FlavorMRCUData, FlavorSNUData};

  /**
   * This listener is added to every DaisyCopy each time a transfer runs. It turns per-device
   * events into the loading flag and into chain-wide progress events fired from this object.
   */
  private PropertyChangeListener daisyCopyListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      if (PROPERTY_CHAIN_LOADING_STARTED.equals(evt.getPropertyName())) {
        // nothing to do when loading starts
      } else if (PROPERTY_CHAIN_LOADING_DONE.equals(evt.getPropertyName())) {
        loadingFinished();
      } else if (evt.getPropertyName().startsWith("state-1")) {
        loadingFinished();
      } else if (PROPERTY_PROGRESS.equals(evt.getPropertyName())) {
        int ev;
        int oldprogress = progress;
        // Progress is done*100 plus the current device's own percentage, divided by the number of
        // devices. With 4 devices, 2 finished and the current one at 50, that gives (200+50)/4 =
        // 62. A zero work count makes this throw, so a progress event must not arrive before
        // initProgress has run on a non-empty chain.
        ev = (((done * 100) + (Integer) evt.getNewValue()) / work);
        progress = ev;
        firePropertyChange(PROPERTY_PROGRESS, oldprogress, progress);
      }
    }
  };

  int work;
  int done;
  int progress;

  private void initProgress() {
    this.work = chainData.size();
    this.done = 0;
    this.progress = 0;
    firePropertyChange(PROPERTY_PROGRESS, -1, 0);
  }

  /**
   * The chain is ordered by global address through the comparator. addDaisyCopy also replaces
   * entries with an equal address, so each address appears at most once.
   */
  private SortedSet<DaisyCopy> chainData = Collections.synchronizedSortedSet(new TreeSet<DaisyCopy>(
      DaisyCopy.globalAddressDaisyCopyComparator));
  private DataFlavor[] supportedFlavors = supportedFlavorsChain;
  private String filePath;
  private boolean loading = false;
  private boolean chainCopy = false;

  private PropertyChangeSupport changes = new PropertyChangeSupport(this);

  public DaisyChainCopy() {

  }

  public DaisyChainCopy(String path) {
    setFilePath(path);
  }

  private boolean readFromFile() {
    boolean success = true;
    if (filePath != null && !filePath.isEmpty()) {
      try {
        DaisyFileDumpData data = new DaisyFileDumpData();
        data.load(filePath);
        success = applyLoadedDataToChain(data.getCopyData());
      } catch (Exception ex) {
        showErrorDialog("<html><body>Failed to read SPC data from<br>" + filePath + "<br><br>"
            + ex.getMessage() + "</body></html>", JOptionPane.ERROR_MESSAGE);
        success = false;
      }
    } else {
      // This returns true with no path, so callers proceed as if the read succeeded.
      showErrorDialog("No file to read from specified<br>" + filePath, JOptionPane.INFORMATION_MESSAGE);
    }
    return success;
  }

  private boolean writeToFile() {
    boolean success = false;
    if (filePath != null && !filePath.isEmpty()) {
      try {
        DaisyFileDumpData data = new DaisyFileDumpData();
        data.setCopyData(prepareData());
        data.save(filePath);
        success = true;
      } catch (Exception ex) {
        showErrorDialog("<html><body>Failed to write SPC data to<br><br>" + filePath + "</body></html>",
            JOptionPane.ERROR_MESSAGE);
        // success is false
      }
    } else {
      showErrorDialog("No file to write to specified<br>" + filePath, JOptionPane.INFORMATION_MESSAGE);
    }
    return success;
  }

  private void copyDataFromCb() {
    Transferable t = getClipBoardData();
    boolean applied = false;
    if (t != null) {
      try {
        Object o = t.getTransferData(FlavorDaisyChainData);
        if (o instanceof DaisyChainCopy) {
          DaisyChainCopy sc = (DaisyChainCopy) o;
          applyLoadedDataToChain(sc.getDataClone());
          applied = true;
        }
      } catch (UnsupportedFlavorException ex) {
        System.err.println("UnsupportedFlavorException while trying to read data from clipboard to view content");
      } catch (IOException ex) {
        System.err.println("IOException while trying to read data from clipboard to view content");
      } catch (Exception ex) {
        showErrorDialog("<html><body>Failed to read SPC data from clipboard<br><br>" + ex.getMessage()
            + "</body></html>", JOptionPane.ERROR_MESSAGE);
      }
    }
    if (!applied) {
      throw new IllegalStateException("No valid clipboard data available");
    }
  }

  private void copyDataToCb() {
    if (chainData != null && !chainData.isEmpty()) {
      // The clipboard is written only when there is data. An empty chain leaves the previous
      // clipboard contents in place.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(this, this);
    }
  }

  private void loadingStarted() {
    this.loading = true;
  }

  /**
   * This busy-waits in 100 ms steps until the device listener clears the loading flag. If
   * startLoading never fires a done or "state-1" event, this loop never ends. An interrupt leaves
   * the loop early, and done is still counted.
   */
  private void waitForLoadingToFinish() {
    try {
      while (loading) {
        Thread.sleep(100);
      }
    } catch (InterruptedException ie) {
      // if waiting is interrupted a wrong unload can happen
      System.err.println("Waiting for laoding action to finish has been interrupted.");

    }
    // done counts finished devices for the progress formula. It is increased even when no transfer
    // was started, so it must be called exactly once per processed device.
    done++;
  }

  private void loadingFinished() {
    this.loading = false;
  }

  // TODO: check all device descriptors and data that is not necessary must be set to null!!!!
  private boolean applyLoadedDataToChain(SortedSet<DaisyCopy> loadedData) throws Exception {
    boolean success = true;
    // Any unit with null raw data, or a device with null units, rejects the whole loaded set
    // before chainData is touched.
    if (!checkLoadedData(loadedData)) {
      throw new Exception("Some data of the current file may be corrupt.");
    }

    // create temporary data set which is filled with the data that cannot be found from the daisy chain
    // in the file:
    // PRQA S 3000,3421 1
    SortedSet<DaisyCopy> removeData = Collections.synchronizedSortedSet(new TreeSet<DaisyCopy>());

    for (DaisyCopy chData : chainData) {
      // check in loaded data for the corresponding entry!
      // PRQA S 0685,3000,3421 1
      DaisyCopy fileData =
          getDaisyCopyForChainNumber(loadedData, chData.getDaisyDeviceData().getDeviceType(), chData
              .getDaisyDeviceData().getGlobalAddress(), this.chainCopy);
      if (fileData != null) {
        // The device data is rebuilt from the descriptor before the raw data is copied in. This
        // keeps this device's own address, kind, model and parent, while the loaded entry supplies
        // only raw content.
        chData.setDaisyDeviceData(DaisyCopyUtils.createDaisyDeviceCopyData(chData.getDevDesc().globalAddress,
            chData.getDevDesc().devKind, chData.getDevDesc().devModel, chData.getDevDesc().parentSipName));
        chData.cloneRawDeviceCopyData(fileData.getDaisyDeviceData(), chData.getDaisyDeviceData());
      } else {
        // not found in the daisy chain of the file:
        // if it is a single copy
        if (!chainCopy || (chainCopy && (loadedData.size() >= chainData.size()))) {
          // the value has not been found but it should not cause a problem since it is a one element to one element copy
          // so at this time return only that the file has not been found
          success = false;
        }
        // Devices missing from the loaded data are dropped only for a chain copy. For a single
        // copy the entry stays in place and keeps its old data.
        if (chainCopy) {
          removeData.add(chData);
        }
      }

    }
    // check if all entries have been found at least and return false if this was not the case!
    chainData.removeAll(removeData); // just delete data that has not been found as it would happen in the real system the same!
    // If nothing matched, this throws rather than returning false. The callers' catch blocks then
    // report the error.
    if (chainData.isEmpty()) {
      // all have been deleted so throw a failure exception
      throw new Exception("No valid upload data available");
    }
    return success;
  }

  private SortedSet<DaisyCopy> prepareData() {
    SortedSet<DaisyCopy> tmp = Collections.synchronizedSortedSet(new TreeSet<DaisyCopy>());
    for (DaisyCopy dc : chainData) {
      tmp.add(dc.getCurrentData());
    }
    return tmp;
  }

  private void setFilePath(String path) {
    this.filePath = path;
  }

  private void firePropertyChange(String propName, Object oldVal, Object newVal) {
    changes.firePropertyChange(propName, oldVal, newVal);
  }

  public void loadFromFile(final boolean toDaisyDevice, final String deviceName) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        firePropertyChange(PROPERTY_CHAIN_LOADING_STARTED, null, null);

        try {
          boolean ok = true;
          // A failed read shows a second dialog here, on top of the one readFromFile already
          // showed.
          if (!readFromFile()) {
            ok = false;
          }
          if (ok) {
            initProgress();
            for (DaisyCopy dc : chainData) {
              chainData.comparator();
              dc.addPropertyChangeListener(daisyCopyListener);

              // Only devices that pass checkToCompare are transferred. Others still count toward
              // work but never increase done.
              if (dc.checkToCompare()) {
                if (toDaisyDevice) {
                  loadingStarted();
                  dc.startLoading(false);
                } else {
                  copyDataToCb();
                }
                waitForLoadingToFinish();
              }

            }
          } else {
            showErrorDialog("Error while trying to load data to a device from:<br>" + filePath,
                JOptionPane.INFORMATION_MESSAGE);
          }
        } catch (Exception ex) {
          showErrorDialog("Error while trying to load data to a device from:<br>" + filePath,
              JOptionPane.INFORMATION_MESSAGE);
          if (GlobalSettings.isDeveloperMode()) {
            System.err.println("Error in load from file thread -> DaisyChainCopy\nCause: " + ex.getCause());
          }
        } finally {
          // The done event is fired on every exit path, so listeners can always leave their busy
          // state.
          firePropertyChange(PROPERTY_CHAIN_LOADING_DONE, null, null);
        }
      }
    }, deviceName + "_" + "StoreToDeviceFromFileThread");
    thread.start();
  }

  public void saveToFile(final boolean fromDaisyDevice, final String deviceName) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        firePropertyChange(PROPERTY_CHAIN_LOADING_STARTED, null, null);

        try {
          boolean ok = true;

          initProgress();
          for (DaisyCopy dc : chainData) {
            dc.addPropertyChangeListener(daisyCopyListener);
            if (fromDaisyDevice) {
              loadingStarted();
              dc.startLoading(true);
            } else {
              copyDataFromCb();
            }
            waitForLoadingToFinish();
            // The loop stops at the first device that fails checkToCompare after transfer, and the
            // file is then not written.
            if (!dc.checkToCompare()) {
              // no success
              ok = false;
              break;
            }
          }
          if (ok) {
            writeToFile();
          }
        } catch (Exception ex) {
          showErrorDialog("Error while trying to write data to file:<br>" + filePath, JOptionPane.INFORMATION_MESSAGE);
          if (GlobalSettings.isDeveloperMode()) {
            System.err.println("Error in save to file thread -> DaisyChainCopy\nCause: " + ex.getCause());
          }
        } finally {
          firePropertyChange(PROPERTY_CHAIN_LOADING_DONE, null, null);
        }
      }
    }, deviceName + "_" + "SaveToFileThread");
    thread.start();
  }

  public void copyToCB(final boolean fromDaisyDevice, final String deviceName) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        firePropertyChange(PROPERTY_CHAIN_LOADING_STARTED, null, null);

        try {
          boolean ok = true;
          // When not reading from devices, the file is read once before the chain is walked.
          if (!fromDaisyDevice && !readFromFile()) {
            ok = false;
          }

          initProgress();
          for (DaisyCopy dc : chainData) {
            dc.addPropertyChangeListener(daisyCopyListener);
            if (fromDaisyDevice) {
              loadingStarted();
              dc.startLoading(true);
            }
            waitForLoadingToFinish();
            if (ok && !dc.checkToCompare()) {
              // no success
              ok = false;
              break;
            }
          }

          if (ok) {
            copyDataToCb();
          }
        } catch (Exception ex) {
          showErrorDialog("Error while trying to copy data from a device to the clipboard.<br>",
              JOptionPane.INFORMATION_MESSAGE);
          if (GlobalSettings.isDeveloperMode()) {
            System.err
                .println("Error in copy to clipboard thread -> DaisyChainCopy\nCause: " + ex.getCause());
          }
        } finally {
          firePropertyChange(PROPERTY_CHAIN_LOADING_DONE, null, null);
        }
      }
    }, deviceName + "_" + "CopyToClipboardThread");
    thread.start();
  }

  public void copyFromCB(final boolean toDaisyDevice, final String deviceName) {
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        firePropertyChange(PROPERTY_CHAIN_LOADING_STARTED, null, null);

        try {
          // The clipboard data is applied before initProgress, so work reflects the chain after
          // unmatched devices have been removed.
          copyDataFromCb();

          initProgress();
          for (DaisyCopy dc : chainData) {
            dc.addPropertyChangeListener(daisyCopyListener);
            if (dc.checkToCompare()) {
              if (toDaisyDevice) {
                loadingStarted();
                dc.startLoading(false);
              } else {
                // Without a device target, the file is rewritten once per accepted entry.
                writeToFile();
              }
              waitForLoadingToFinish();
            }
          }
        } catch (Exception ex) {
          showErrorDialog("Error while trying to copy data from clipboard.<br>", JOptionPane.INFORMATION_MESSAGE);
          if (GlobalSettings.isDeveloperMode()) {
            System.err
                .println("Error in copy from clipboard thread -> DaisyChainCopy\nCause: " + ex.getCause());
          }
        } finally {
          firePropertyChange(PROPERTY_CHAIN_LOADING_DONE, null, null);
        }
      }
    }, deviceName + "_" + "StoreToDeviceFromClipboardThread");
    thread.start();
  }

  public void addPropertyChangeListener(PropertyChangeListener evt) {
    changes.addPropertyChangeListener(evt);
  }

  public void removePropertyChangeListener(PropertyChangeListener evt) {
    changes.removePropertyChangeListener(evt);
  }

  // ############### //
  // clipboard stuff //
  // ############### //

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return supportedFlavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    DataFlavor[] dfs = getTransferDataFlavors();
    for (DataFlavor df : dfs) {
      if (df.equals(flavor)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    if (isDataFlavorSupported(flavor)) {
      // The clipboard holds this live object, not a snapshot. Readers therefore see chainData as
      // it is when they read, and they use getDataClone.
      return this;
    }
    throw new UnsupportedFlavorException(flavor);
  }

  @Override
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

  private static boolean checkLoadedData(SortedSet<DaisyCopy> loadedData) {
    for (DaisyCopy dc : loadedData) {
      if (dc.getDaisyDeviceData().getUnits() != null) {
        for (DaisyUnitCopyData ducd : dc.getDaisyDeviceData().getUnits().values()) {
          if (ducd.getRawData() == null) {
            // if one unit's data is empty the whole daisy chain must not be loaded
            return false;
          }
        }
      } else {
        // cannot happen since the loading mechanism will create units inside if added to the chain before
        return false;
      }
    }

    return true;
  }

  private static void showErrorDialog(String msg, int dialogType) {
    JOptionPane.showMessageDialog(null, msg, "File error", dialogType);
  }

  public static DaisyDeviceCopyData getClipboardSingleDevice(int devType) {
    DaisyDeviceCopyData dd = null;
    Transferable t = getClipBoardData();
    if (t != null) {
      try {
        try {
          Object o = t.getTransferData(FlavorDaisyChainData);
          if (o instanceof DaisyChainCopy) {
            DaisyChainCopy sc = (DaisyChainCopy) o;
            for (DaisyCopy dc : sc.getDataClone()) {
              if (dc.getDevDesc().devKind == devType) {
                dd = dc.getDaisyDeviceData();
                break;
              }
            }
            if (dd == null) {
              // If no device of the requested kind is present, the first device of the clipboard
              // chain is used. first() throws on an empty chain, and the outer catch then turns
              // that into a null result.
              dd = sc.getDataClone().first().getDaisyDeviceData();
              // next device in daisy chain of one type has been searched in a device that deosn't excist so take the first one for copy
            }
          }
        } catch (UnsupportedFlavorException ex) {
          System.err.println("UnsupportedFlavorException while trying to read data from clipboard to view content");
        } catch (IOException ex) {
          System.err.println("IOException while trying to read data from clipboard to view content");
        }
      } catch (Throwable e) {
        // PRQA S 1005 1
        // exception occured ==> so better ignore this lightly...
      }
    }
    return dd;
  }

  public static Transferable getClipBoardData() {
    Transferable ret = null;
    try {
      if (isAnyClipBoardDataAvailable()) {
        ret = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(DaisyChainCopy.class);
      }
      // clipboard has no required data so return null ( instead of return empty transferable)
    } catch (IllegalStateException ex) {
      // clipboard wasn't ready for any reason...
      // just return null
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;
  }

  public static SortedSet<DaisyCopy> getClipboardDaisyCopyData() {
    SortedSet<DaisyCopy> ret = null;
    try {
      Transferable trans = null;
      if (isAnyClipBoardDataAvailable()) {
        trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(DaisyChainCopy.class);
      }
      if (trans != null) {
        Object o = trans.getTransferData(FlavorDaisyChainData);
        if (o instanceof DaisyChainCopy) {
          DaisyChainCopy sc = (DaisyChainCopy) o;
          ret = sc.getDataClone();
        }
      }
    } catch (IllegalStateException ex) {
      // clipboard wasn't ready for any reason...
      // just return null
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;

  }

  public static Transferable getClipBoardData(DataFlavor flavor) {
    Transferable ret = null;
    try {
      if (isClipBoardDataAvailable(flavor)) {
        ret = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(DaisyChainCopy.class);
      }
      // clipboard has no required data so return nothing ( instead of return empty transferable)
    } catch (IllegalStateException ex) {
      // clipboard wasn't ready for any reason...
      // just return null
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;
  }

  public static boolean isAnyClipBoardDataAvailable() {
    boolean ret = false;
    try {
      // Returns true if the clipboard offers any of the four flavors.
      for (DataFlavor flavor : supportedFlavorsChain) {
        if (Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor)) {
          ret = true;
        }
      }
    } catch (IllegalStateException ex) {
      // just return false since no data could be loaded since cb not available
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;
  }

  public static boolean isClipBoardDataAvailable(DataFlavor flavor) {
    boolean ret = false;
    try {
      ret = Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor);
    } catch (IllegalStateException ex) {
      // just return false since no data could be loaded since cb not available
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;
  }

  public static boolean isClipBoardDataAvailable(int deviceType) {
    boolean found = false;
    try {
      // This reads the clipboard directly with a null requestor. Any failure yields false.
      Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      if (t != null) {
        try {
          Object o = t.getTransferData(FlavorDaisyChainData);
          if (o instanceof DaisyChainCopy) {
            DaisyChainCopy sc = (DaisyChainCopy) o;
            for (DaisyCopy dc : sc.getDataClone()) {
              if (dc.getDevDesc().devKind == deviceType) {
                found = true;
                break;
              }
            }
          }
        } catch (UnsupportedFlavorException ex) {
          System.err.println("UnsupportedFlavorException while trying to read data from clipboard");
        } catch (IOException ex) {
          System.err.println("IOException while trying to read data from clipboard");
        }
      }
    } catch (IllegalStateException ex) {
      // just return false since no data could be loaded since cb not available
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return found;
  }

  public static Clipboard getSystemClipboard() {
    Clipboard ret = null;
    try {
      ret = Toolkit.getDefaultToolkit().getSystemClipboard();
    } catch (IllegalStateException e) {
      // just return because the clipboard could not be retireved
    } catch (Throwable e) {
      // PRQA S 1005 1
    }
    return ret;
  }

  // ################ //
  // helper functions //
  // ################ //
  private static boolean doesChainContainDevice(SortedSet<DaisyCopy> searchData, int deviceType) {
    for (DaisyCopy data : searchData) {
      if (data.getDaisyDeviceData().getDeviceType() == deviceType) {
        return true;
      }
    }
    return false;
  }

  /**
   * Finds the loaded entry for a device. For a single copy this is an exact type and address
   * match, or else a retry with the nearest lower address, or the first address if none is lower.
   * For a chain copy it is an exact match, or the only entry when the set has one element.
   */
  private static DaisyCopy getDaisyCopyForChainNumber(SortedSet<DaisyCopy> searchData, int deviceType,
      int globalAddress, boolean chainCopy) {
    DaisyCopy dc = null;
    if (!doesChainContainDevice(searchData, deviceType)) {
      // device cannot be found in this chain!
      return null;
    }
    boolean found = false;
    if (!chainCopy) {
      int i = 0;
      int[] availableAddresses = new int[searchData.size()];
      for (DaisyCopy data : searchData) {
        if (data.getDaisyDeviceData().getDeviceType() != deviceType) {
          continue;
        }
        availableAddresses[i] = data.getDaisyDeviceData().getGlobalAddress();
        if ((data.getDaisyDeviceData().getDeviceType() == deviceType)
            && (availableAddresses[i] == globalAddress)) {
          dc = data;
          found = true;
          break;
        }
        i++;
      }
      if (!found) {
        int lastNum = -1;

        // This assumes addresses arrive in ascending order. It keeps the highest one not above the
        // target; if the very first address is already higher, that one is taken. For example,
        // with addresses 3, 5, 9 and a target of 6 it picks 5, and with a target of 1 it picks 3.
        for (int devNum : Arrays.copyOf(availableAddresses, i)) {
          if (devNum <= globalAddress) {
            lastNum = devNum;
          } else {
            if ((lastNum < 0) && (availableAddresses.length >= 1)) {
              lastNum = devNum;
              break;
            }
          }
        }
        // Only addresses of the requested type were collected, so the retry matches on address
        // together with type and ends at that device.
        dc = getDaisyCopyForChainNumber(searchData, deviceType, lastNum, chainCopy);
      }
    } else {
      // A chain copy from a one-element set uses that element whatever its type or address, so one
      // device can be copied onto another.
      if (searchData.size() == 1) {
        dc = searchData.first();
        found = true;
      } else {
        for (DaisyCopy data : searchData) {
          if ((data.getDaisyDeviceData().getDeviceType() == deviceType)
              && (data.getDaisyDeviceData().getGlobalAddress() == globalAddress)) {
            dc = data;
            found = true;
            break;
          }
        }

      }
    }
    return dc;
  }

  /**
   * Sets the filepath to which the set data should be written to and loaded from
   * 
   * @param path
   */
  public void setFile(String path) {
    setFilePath(path);
  }

  /**
   * Sets the filepath to which the set data should be written to and loaded from
   * 
   * @param file
   */
  public void setFile(File file) {
    setFilePath(file.getAbsolutePath());
  }

  /**
   * Adds a given DaisyCopy of a device to the chain of devices to ba affected.<br>
   * Please create an instance of DaisyCopy and configure everything that should be used here!!!!
   * 
   * @param dc
   *          the DaisyCopy to add
   * @see DaisyCopy
   */
  public void addDaisyCopy(DaisyCopy dc) {
    DaisyCopy removeOld = null;
    for (DaisyCopy d : chainData) {
      // An entry with the same global address is replaced by the new one, whatever its device
      // kind.
      if (d.getDevDesc().globalAddress == dc.getDevDesc().globalAddress) {
        removeOld = d;
        break;
      }
    }
    if (removeOld != null) { // remove an old entry if the device was added before!
      chainData.remove(removeOld);
    }
    chainData.add(dc);
    // chainCopy becomes true once a second device is added and is never reset. This switches
    // applyLoadedDataToChain and getDaisyCopyForChainNumber to chain matching.
    if (chainData.size() > 1) {
      chainCopy = true;
    }
  }

  /**
   * The current chain data can be retrieved by this function.
   * 
   * @return the current chain data read from file, etc
   */
  public SortedSet<DaisyCopy> getDataClone() {
    // PRQA S 3000,3421 1
    DaisyCopy[] tmp = new DaisyCopy[getChainSize()];
    chainData.toArray(tmp);
    SortedSet<DaisyCopy> l = Collections.synchronizedSortedSet(new TreeSet<DaisyCopy>());
    l.addAll(Arrays.asList(tmp));
    return l;
  }

  /**
   * return the current size of the daisy chain
   * 
   * @return the size (number of devices) in a daisy chain
   */
  public int getChainSize() {
    return chainData.size();
  }
}
