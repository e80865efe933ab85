package com.j3d.comm.cmdPort.browser;

import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortBrowserConfig;
import com.j3d.comm.cmdPort.defs.BrowserState;
import com.j3d.comm.cmdPort.defs.IntellePort;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.GenericObservable;
import com.j3d.generics.utils.interfaces.Shutdown2;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Singleton that finds devices by broadcasting a member search request on every known IPv4
 * interface and collecting the UDP answers. Observers get Connected, Paused, Disconnected,
 * NewDevice, DeviceChanged and DeviceRemoved updates, and Reconnecting when the socket cannot be
 * opened. It also observes NetInterfaceFinder so that it can refresh the device list when the
 * interfaces change.
 */
public class CmdPortBrowser extends GenericObservable<CmdPortBrowser.CmdPortBrowserUpdate> implements Shutdown2<InterruptedException>, Observer {

  /** Intelle packet port number */
  private static final int BrowsePort = IntellePort.Membersearch.port();
  /** Socket receive buffer size */
  private static final int BufferSize = 512;
  /** For forced shutdown of broadcast -> number of forced shutdown operations */
  private static final int TimesToForceShutdown = 10;
  /** For forced shutdown of broadcast -> time to sleep for for each forced shutdown operation */
  private static final int TimeToSleepForForceShutdown = 500;
  /** Timeout in milliseconds for one shot of the device search */
  private static final int Timeout = 4 * 1000;
  /** How many "turns"/"loops" a {@link CmdPortDeviceDescriptor} can be in the list before beeing removed */
  private static final int MaxAge = 2;
  /** Timeout in milliseconds for one shot of IntelleManager info update */
  private static final int TimeoutIManInfo = 1*1000;
  /**
   * Gets the browse port.
   * 
   * @return the browse port
   */
  public static int getBrowsePort() {
    return BrowsePort;
  }

  /** The list of the added devices */
  private final SortedSet<CmdPortDeviceDescriptor> deviceList = Collections.synchronizedSortedSet(new TreeSet<CmdPortDeviceDescriptor>());

  /** The current network interface to socket address binding. */
  private final Map<String,NetInfo> netInterfaces;
  /** The text logger to log messages. */
  private final AtomicReference<TextLogger> logger;
  /** The state of the browser. The browser can be running, paused or quitting. */
  private final AtomicReference<BrowserState> state;
  /** The state of the connection. */
  private final AtomicReference<ConnectionState> connectionState;
  /** The minimum time in milliseconds for one run of updating/sending and recieving. */
  private final AtomicInteger minPeriodBrowser;
  /** The minimum time in milliseconds for one run of updating/sending and recieving for intelle manager info. */
  private final int minPeriodIManInfo = 3*1000;
  /** The current browser socket port */
  private volatile int localBrowserPort = 5000;
  /** The current intelle info socket port */
  private volatile int localIManInfoPort = 5001;

  /** The browser thread object */
  private Thread browser;
  /** The thread internal used runnable */
  private Runnable browserRunnable;
  /** The IntelleManager info thread object */
  private Thread iManInfo;
  /** The thread internal used runnable */
  private Runnable iManInfoRunnable;

  /** The socket to broadcast the packets. */
  private DatagramSocket socketBrowser;
  /** The socket for the IntellManager info updates. */
  private DatagramSocket socketIManInfo;
  /** The receive buffer bytes */
  private byte[] recvbufBrowser = new byte[BufferSize];
  private final Object sweepLock = new Object();
  /** The receive buffer bytes */
  private byte[] recvbufIManInfo = new byte[BufferSize];
  
  /**
   * Update type object for {@link CmdPortBrowser} update() method.
   * <br>Valid types are:
   *    Connected, Paused, Reconnecting, Disconnected, NewDevice, DeviceChanged, DeviceRemoved
   * 
   */
  public enum CmdPortBrowserUpdate
  {
      /**
       * The browser passes these constants to observers as update objects.
       */
      Connected, Paused, Reconnecting, Disconnected, NewDevice, DeviceChanged, DeviceRemoved;
      
      /**
       * Each constant is a single shared instance, so it holds only one device at a time. The next
       * setChangedDevice on the same constant replaces it, so an observer must read
       * getChangedDevice while its update call is running.
       */
      private AtomicReference<CmdPortDeviceDescriptor> changedDevice = new AtomicReference<CmdPortDeviceDescriptor>();
      public CmdPortBrowserUpdate setChangedDevice(CmdPortDeviceDescriptor changedDevice)
      {
          this.changedDevice.set(changedDevice);
          return this;
      }
      public CmdPortDeviceDescriptor getChangedDevice()
      {
          return changedDevice.get();
      }
  }

  private CmdPortBrowser() {
    super();
    // The interface map comes from NetInterfaceFinder and is read on every round, so interface
    // changes show up in the next round.
    netInterfaces = NetInterfaceFinder.getInstance().getNetInterfaces();
    logger = new AtomicReference<TextLogger>();
    state = new AtomicReference<BrowserState>(BrowserState.NotStarted);
    connectionState = new AtomicReference<ConnectionState>(ConnectionState.DISCONNECTED);
    // Default browse period of 5 s. setPeriod only accepts values above Timeout.
    minPeriodBrowser = new AtomicInteger(5 * 1000);
  }

  /**
   * Singleton - holder pattern.
   * 
   * @return the instance
   */
  public static CmdPortBrowser getInstance() {
    // The holder class is loaded on first call, so the instance is created lazily and only once.
    return CmdPortBrowserHolder.INSTANCE;
  }

  private void init() {}

  private void initAndStartBrowserThread() {
    // This only logs. A second thread is still created and replaces the reference.
    if (browser != null) {
      System.out.println(createThreadName() + " already running");
    }
    browser = new Thread(createBrowserRunnable());
    browser.setName(createThreadName());
    browser.start();
  }

  private void openSocketBrowser() {
    try {
      // Port 0 lets the OS pick a free ephemeral port, which is then stored in localBrowserPort.
      socketBrowser = new DatagramSocket(0);
      socketBrowser.setBroadcast(true);
      // Every receive blocks at most Timeout (4 s). This bounds each per-interface receive loop
      // once answers stop arriving.
      socketBrowser.setSoTimeout(Timeout);
      // The browser thread checks for CONNECTED after this call to know whether the open
      // succeeded.
      connectionState.set(ConnectionState.CONNECTED);
      conString = connectionState.get().name();
      localBrowserPort = socketBrowser.getLocalPort();
    }
    catch (SocketException ex) {
      // DISCONNECTED tells the browser loop to sleep and try again on its next pass.
      connectionState.set(ConnectionState.DISCONNECTED);
      setChanged();
      notifyObservers(CmdPortBrowserUpdate.Reconnecting);
      conString = "Failed to open ".concat(CmdPortBrowser.class.getSimpleName()).concat(" socket\n-> retrying");
      System.err.println("Failed to open ".concat(CmdPortBrowser.class.getSimpleName()).concat(" socket\n-> retrying"));
    }
  }
  private void closeSocketBrowser() {
    connectionState.set(ConnectionState.DISCONNECTING);
    conString = connectionState.get().name();
    if(socketBrowser != null)
    {
        socketBrowser.close();
    }
    // Cleared even when the socket was already null. The shutdown thread polls this field to see
    // that close has run.
    socketBrowser=null;
    connectionState.set(ConnectionState.DISCONNECTED);
    conString = connectionState.get().name();
  }
  
  private void openSocketIManInfo()
  {
    try {
        socketIManInfo = new DatagramSocket(0);
        socketIManInfo.setBroadcast(true);
        socketIManInfo.setSoTimeout(TimeoutIManInfo);
        localIManInfoPort = socketIManInfo.getLocalPort();
      }
      catch (SocketException ex) {
        conString = "Failed to open ".concat(CmdPortBrowser.class.getSimpleName()).concat(" intelle manager update socket\n-> retrying");
        System.err.println("Failed to open ".concat(CmdPortBrowser.class.getSimpleName()).concat(" intelle manager update socket\n-> retrying"));
      }
  }
  private void closeSocketIManInfo()
  {
      if(socketIManInfo != null)
      {
          socketIManInfo.close();
      }
      socketIManInfo=null;
  }

  /**
   * The method distributes the actions that are performed in each run trough the system.
   * 
   * @throws SocketTimeoutException
   * @throws SocketException
   */
  private int update() throws SocketException, SocketTimeoutException {
    // One sweep at a time: the browser thread and a sweep after an interface change share it.
    synchronized (sweepLock) {
      // Counts the interfaces tried, not the devices found. The count feeds sleep(), which
      // subtracts one Timeout per interface from the period.
      int netsUsed = 0;
      for (NetInfo net : netInterfaces.values()) {
          net.sipCount = prepareToTransmit(net);
          netsUsed++;
      }
      // Ageing runs once per round after all interfaces were asked, so a device that answered in
      // this round ends the round with age 1.
      cleanList();
      return netsUsed;
    }
  }

  private int prepareToTransmit(NetInfo net) throws SocketException, SocketTimeoutException {
    // send broadcast
    int devCount = 0;
    InterfaceAddress ifa = NetInterfaceFinder.getFirstInterfaceAddressV4(net.netInterface);
    // Interfaces without an IPv4 address are skipped and report zero devices.
    if (ifa == null) { return devCount; }
    InetAddress ownAddress = ifa.getAddress();
    InetAddress sendAddress = ifa.getBroadcast();
    if (ownAddress != null && sendAddress != null) {
        devCount = transmit(sendAddress, ownAddress);
    } else {
      // One of the two addresses is missing, so nothing is sent on this interface.
      System.err.println("Cannot send Broadcast: " + sendAddress + " / " + ownAddress);
    }
    return devCount;
  }

  private int transmit(final InetAddress sendAddress, final InetAddress interfaceAddress) throws SocketException, SocketTimeoutException {
      int devCount = 0;
      // --------------------------------------------------------------
      // 1. send packet to search for intelle calibration devices.
      // --------------------------------------------------------------
      // reset buffer
      recvbufBrowser = new byte[BufferSize];
      // create receive packet
      final DatagramPacket recvpacket = new DatagramPacket(recvbufBrowser, recvbufBrowser.length);
      try {
          final byte[] sendbuf = new CmdPortInfo(CmdPortInfo.KnownCmdPortServers.IntelleCalServer, CmdPortInfo.KnownCmdPortServices.MemberServerSearchRequest).toBuffer();
          final DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, BrowsePort);
          // A failed send is only logged. The receive loop below still runs and waits at least one
          // full Timeout.
          socketBrowser.send(sendpacket);
      } catch (IOException ioe) {
          System.err.println("CmdPortBrowser: IO Exception during socket.send");
      }

      // --------------------------------------------------------------
      // 2. Receive calibration devices.
      // --------------------------------------------------------------

      boolean timedOut = false;
      // Reads answers until one receive waits Timeout ms without data. Every packet restarts that
      // wait, so a busy network keeps this loop going longer.
      while (!timedOut) {
          try {
              socketBrowser.receive(recvpacket);
              // data
              CmdPortInfo answer = new CmdPortInfo(recvpacket.getData());
              final InetAddress recvAddr = recvpacket.getAddress();
              extractDevice(recvAddr, answer, interfaceAddress);
              // Counts every packet received, including answers that extractDevice ignores.
              devCount++;
          } catch (SocketTimeoutException ste) {
              timedOut = true;
          } catch (IOException ioe) {
              System.err.println("CmdPortBrowser: IO Exception during socket.receive");
              timedOut = true;
          } catch (Throwable t) {
              // Parse errors in a single answer are only printed, and the loop keeps reading.
              t.printStackTrace();
          }
      }
    return devCount;
  }

  /**
   * The method distributes the actions that are performed in each run trough the system.
   * 
   * @throws SocketTimeoutException
   * @throws SocketException
   */
  private int updateIManInfos() throws SocketException, SocketTimeoutException {
      // Goes through the same interface map as update() and also ages the device list.
      int netsUsed = 0;
    for (NetInfo net : netInterfaces.values()) {
        net.sipCount = prepareToTransmitIManInfoReq(net);
        netsUsed++;
    }
    cleanList();
    return netsUsed;
  }

  private int prepareToTransmitIManInfoReq(NetInfo net) throws SocketException, SocketTimeoutException {
    // send broadcast
    int devCount = 0;
    InterfaceAddress ifa = NetInterfaceFinder.getFirstInterfaceAddressV4(net.netInterface);
    if (ifa == null) { return devCount; }
    InetAddress ownAddress = ifa.getAddress();
    InetAddress sendAddress = ifa.getBroadcast();
    if (ownAddress != null && sendAddress != null) {
        devCount = transmitIManInfoReq(sendAddress, ownAddress);
    } else {
      System.err.println("Cannot send Broadcast(for IntelleManager info request): " + sendAddress + " / " + ownAddress);
    }
    return devCount;
  }

  private int transmitIManInfoReq(final InetAddress sendAddress, final InetAddress interfaceAddress) throws SocketException, SocketTimeoutException {
      int devCount = 0;
      // --------------------------------------------------------------
      // 1. send packet to search for intelle calibration devices.
      // --------------------------------------------------------------
      // reset buffer
      recvbufBrowser = new byte[BufferSize];
      // create receive packet
      final DatagramPacket recvpacket = new DatagramPacket(recvbufBrowser, recvbufBrowser.length);
      try {
          final byte[] sendbuf = new CmdPortInfo(CmdPortInfo.KnownCmdPortServers.IntelleCalServer, CmdPortInfo.KnownCmdPortServices.MemberServerSearchRequest).toBuffer();
          final DatagramPacket sendpacket = new DatagramPacket(sendbuf, sendbuf.length, sendAddress, BrowsePort);
          socketBrowser.send(sendpacket);
      } catch (IOException ioe) {
          System.err.println("CmdPortBrowser: IO Exception during socket.send");
      }

      // --------------------------------------------------------------
      // 2. Receive calibration devices.
      // --------------------------------------------------------------

      boolean timedOut = false;
      while (!timedOut) {
          try {
              socketBrowser.receive(recvpacket);
              // sender address
              final InetAddress recvAddr = recvpacket.getAddress();
              CmdPortInfo answer = new CmdPortInfo(recvpacket.getData());
              extractDevice(recvAddr, answer, interfaceAddress);
              devCount++;
          } catch (SocketTimeoutException ste) {
              timedOut = true;
          } catch (IOException ioe) {
              System.err.println("CmdPortBrowser: IO Exception during socket.receive");
              timedOut = true;
          }
      }
    return devCount;
  }

  /**
   * Extracts a device from the answer or resets the age if the answer is from an already discovered device.
   * <br>It also notifies the observers of the {@link CmdPortBrowser} 
   * <br>if a new device was added to the {@link CmdPortBrowser#deviceList}(member).
   * 
   * @param ip the IP address of the found device
   * @param info the incoming cmdport info object
   */
  private void extractDevice(InetAddress ip, CmdPortInfo info, InetAddress interfaceAddress) {
    // Looking up and inserting happen under the set's own lock, so this cannot interleave with
    // cleanList or other callers.
    synchronized (deviceList) {
      // An answer with neither a TCP nor a UDP port is dropped and does not count as a device
      // being seen.
      if (info.tcpPort == -1 && info.udpPort == -1) {
        // ignore this info
        return;
      }

      // check if the device is in the list
      CmdPortDeviceDescriptor entry = null;
      for (CmdPortDeviceDescriptor cpd : deviceList) {
        if (info != null && info.equals(cpd)) {
          entry = cpd;
          break;
        }
      }
      if (entry != null) {
        // Seeing a known device again resets its age, which keeps it out of cleanList removal.
        entry.age = 0;
        // Observers are only told when updateInfo reports a change, so repeated identical answers
        // stay silent.
        if (entry.updateInfo(info)) {
          setChanged();
          notifyObservers(CmdPortBrowserUpdate.DeviceChanged.setChangedDevice(entry));
        }
      }
      else {
        // device is not in list -> create it and add it
        entry = new CmdPortDeviceDescriptor(null, ip, info);
        entry.age = 0;
        // Records which local address the device answered on.
        entry.interfaceAddress=interfaceAddress;
        deviceList.add(entry);
        setChanged();
        notifyObservers(CmdPortBrowserUpdate.NewDevice.setChangedDevice(entry));
      }
    }
  }

  /**
   * Example with MaxAge 2: a device answers and ends the round at age 1. It reaches 2 after one
   * round with no answer, and is removed after the second such round.
   */
  private void cleanList() {
    synchronized (deviceList) {
      Iterator<CmdPortDeviceDescriptor> li = deviceList.iterator();
      if (li != null) {
        while (li.hasNext()) {
            
          CmdPortDeviceDescriptor entry = li.next();
          if (entry.age < MaxAge) {
            entry.age += 1;
          }
          else {
            // Removed through the iterator, so the loop over the set stays valid.
            li.remove();
            setChanged();
            notifyObservers(CmdPortBrowserUpdate.DeviceRemoved.setChangedDevice(entry));
          }
        }
      }
    }
  }
  
  private Runnable createBrowserRunnable()
  {
      this.browserRunnable = new Runnable() {

          @Override
          public void run() {
              Exception ex =null;
              int netsused = 0;
              try {
                  main_loop:
                while (CmdPortBrowser.this.state.get() != BrowserState.Quitting) {
                  
                  // Connection handling runs first on each pass. The state switch below only does
                  // work once a socket is open.
                  switch((ConnectionState)CmdPortBrowser.this.connectionState.get())
                  {
                  case CONNECTED:
                      // Waits out the rest of the period. With netsused 0, as on the first pass,
                      // the whole period is used.
                      CmdPortBrowser.this.sleep(netsused);
                      break;
                  case CONNECTING:
                  case RECONNECTING:
                      // Loops again right away without sleeping until another thread changes the
                      // connection state.
                      continue main_loop;
                  case DISCONNECTED:
                      CmdPortBrowser.this.connectionState.set(ConnectionState.CONNECTING);
                      CmdPortBrowser.this.openSocketBrowser();
                      // openSocketBrowser leaves DISCONNECTED only when the open fails. The loop
                      // then waits one period and retries.
                      if (CmdPortBrowser.this.connectionState.get().equals(ConnectionState.DISCONNECTED))
                      {
                          CmdPortBrowser.this.sleep(netsused);
                          continue main_loop;
                      }
                      // A successful open switches the browser to Running, even after
                      // pause() was called before, but never out of Quitting.
                      BrowserState prevState = CmdPortBrowser.this.state.get();
                      if (prevState == BrowserState.Quitting || !CmdPortBrowser.this.state.compareAndSet(prevState, BrowserState.Running))
                      {
                          continue main_loop;
                      }
                      CmdPortBrowser.this.setChanged();
                      CmdPortBrowser.this.notifyObservers(CmdPortBrowserUpdate.Connected);
                      break;
                  default:
                      break;
                  }
                  
                  switch(CmdPortBrowser.this.state.get())
                  {
                  case Running:
                      netsused=CmdPortBrowser.this.update();
                      break;
                  case Paused:
                      CmdPortBrowser.this.setChanged();
                      CmdPortBrowser.this.notifyObservers(CmdPortBrowserUpdate.Paused);
                      synchronized (CmdPortBrowser.this.browser) {
                          // Waits on the thread object. Both start() and quit() notify this same
                          // monitor to wake the thread.
                          while (CmdPortBrowser.this.state.get() == BrowserState.Paused) {
                              CmdPortBrowser.this.browser.wait();
                          }
                      }
                      break;
                  default: break;
                  }
                  
        
                }
              } 
              catch (InterruptedException iex) 
              {
                  // InterruptedException means a deliberate stop, for example from the shutdown
                  // thread. close() then shows no dialog.
                  ex=iex;
              }
              catch (SocketException se)
              {
                  ex=se;
              }
              catch (Throwable t) 
              {
                  ex = new Exception(t);
              }
              // Runs on every exit of the loop, normal or exceptional, so the socket is always
              // closed here.
              CmdPortBrowser.this.close(ex);
          }
         
      };
      return browserRunnable;
  }
  private Runnable createIManInfoRunnable()
  {
      this.iManInfoRunnable = new Runnable() {

          @Override
          public void run() {
              Exception ex =null;
              try {
                  main_loop:
                while (CmdPortBrowser.this.state.get() != BrowserState.Quitting) {
                  
                  switch((ConnectionState)CmdPortBrowser.this.connectionState.get())
                  {
                  case CONNECTED:
                      if (CmdPortBrowser.this.socketIManInfo == null)
                      {
                          CmdPortBrowser.this.openSocketIManInfo();
                      }
                      // Waits on the iManInfo thread object for up to minPeriodIManInfo (3 s)
                      // between rounds.
                      synchronized (CmdPortBrowser.this.iManInfo)
                      {
                        CmdPortBrowser.this.iManInfo.wait(minPeriodIManInfo);
                      }
                      break;
                  case CONNECTING:
                  case RECONNECTING:
                      continue main_loop;
                  case DISCONNECTED:
                      // Waits until notified on the iManInfo object.
                      synchronized (CmdPortBrowser.this.iManInfo) {
                          CmdPortBrowser.this.iManInfo.wait();
                      }
                      break;
                  default:
                      break;
                  }
                  
                  switch(CmdPortBrowser.this.state.get())
                  {
                  case Running:
                      CmdPortBrowser.this.updateIManInfos();
                      break;
                  case Paused:
                      synchronized (CmdPortBrowser.this.iManInfo) 
                      {
                          CmdPortBrowser.this.iManInfo.wait();
                      }
                      break;
                  default: break;
                  }
                  
        
                }
              } 
              catch (InterruptedException iex) 
              {
                  ex=iex;
              }
              catch (SocketException se)
              {
                  ex=se;
              }
              catch (Exception e) 
              {
                  ex = e;
              }
              CmdPortBrowser.this.close(ex);
          }
         
      };
      return iManInfoRunnable;
  }
  
  /**
   * Sleeps for the rest of the minimum browser period not already spent waiting on the used networks.
   * 
   * @param netsused
   * @throws InterruptedException
   */
  private void sleep(int netsused) throws InterruptedException {
    // Example: 1 interface with a 5000 ms period gives 5000 - 4000 = 1000 ms of sleep. With 2
    // interfaces, 8000 is not below 5000, so there is no sleep.
    if (netsused * Timeout < minPeriodBrowser.get()) {
      try {
        Thread.sleep(minPeriodBrowser.get() - netsused * Timeout);
      }
      catch (InterruptedException ie) {
        System.err.println(CmdPortBrowser.class.getSimpleName().concat(" was interrupted in sleep \n-> continues loop"));
        // Rethrown so the browser loop ends, and close() treats it as a normal stop.
        throw ie;
      }
    }
  }
  
  /**
   * resets the state of the browser.
   */
  private void reset() {
    // Puts the state back to NotStarted so that a later start() creates a new thread and socket.
    state.set(BrowserState.NotStarted);
    connectionState.set(ConnectionState.DISCONNECTED);
    conString = connectionState.get().name();
    this.browserRunnable=null;
    this.browser = null;
    this.socketBrowser=null;
    this.recvbufBrowser = new byte[BufferSize];
  }
  
  /**
   * fully resets the browser:
   * <br>
   * - deviceList is cleared
   * <br>
   * - states are reset to NotStarted / DISCONNECTED
   * <br>
   */
  private void resetAll() {
    deviceList.clear();
    reset();
    // Stops the refreshes triggered by interface changes until start() registers the observer
    // again.
    NetInterfaceFinder.getInstance().deleteObserver(this);
  }

  /**
   * Closes this thread/runnable normaly or with exception.
   * 
   * @param ex
   *          the possible exceptions. If it is null no exception was thrown.
   */
  private void close(Exception ex) {
      // The socket is set to null before anything else. startShutdownThread watches for this to
      // stop its countdown.
      closeSocketBrowser();
    setChanged();
    notifyObservers(CmdPortBrowserUpdate.Disconnected);

    // Null or InterruptedException means a normal stop, so it goes straight to a full reset. Other
    // errors ask the user whether to reconnect.
    if (ex != null && !(ex instanceof InterruptedException)) { // error on shutdown
      if(ex instanceof SocketException)
      {
        //try again
        if(showInfoDialog("<html>Intelle Browser was disconnected unexpected.<br><br>Cause: <br>" + ex.getCause() + "Message: " + ex.getMessage() + "<br><br>",
          "<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")==JOptionPane.YES_OPTION)
        {
          // On Yes the device list is kept, the state is reset, and a new browser thread is
          // started from this thread.
          reset();
          start();
          return;
        }
      }
      else
      {
        if(showInfoDialog("<html>Intelle Browser was disconnected unexpected.<br><br>Cause: <br>" + ex.getCause() + "<br>Message: <br>" + ex.getMessage() + "<br><br>",
          "<html>To try to reconnect press 'Yes',<br> otherwise press 'No'</html>")==JOptionPane.YES_OPTION)
        {
          reset();
          start();
          return;
        }
      }
    }
    resetAll();
  }
  
  private int showInfoDialog(String errorText, String optionText) {
    final JPanel p = new JPanel(new BorderLayout(0, 10));
    p.add(new JLabel(errorText), BorderLayout.CENTER);
    p.add(new JLabel(optionText), BorderLayout.SOUTH);
    // A modal dialog: the calling thread blocks until the user answers. Closing the dialog returns
    // neither YES_OPTION nor the default, so it counts as No.
    return JOptionPane.showOptionDialog(null, p, "Intelle Browser", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, JOptionPane.NO_OPTION);
  }

  /**
   * Starts a new thread to wait for the retries and interrupting the browser, if necessary.
   */
  private void startShutdownThread() {
    final Thread shutdownThread = new Thread(new Runnable() {
      @Override
      public void run() {
        // Waits up to 10 × 500 ms = 5 s for close() to clear socketBrowser. That is longer than a
        // single 4 s receive timeout.
        int shutdownCounter = TimesToForceShutdown;

        while (socketBrowser != null && shutdownCounter > 0) {
          try {
            Thread.sleep(TimeToSleepForForceShutdown);
            shutdownCounter -= 1;
          }
          catch (InterruptedException ex) {}
        }

        if (socketBrowser != null) {
            // The socket is still open after the grace time, so the browser thread is interrupted.
            // It leaves through the InterruptedException path with no dialog.
            CmdPortBrowser.this.browser.interrupt();
        }
      }
    }, "CmdPortBrowser_Shutdown");
    shutdownThread.start();
  }

  private String createThreadName() {
    return CmdPortBrowser.class.getSimpleName();
  }
  
  private String conString="";
  @Override
  public String toString() {
    return "<html><b>Intelle Browser</b><br><br>Current state: " + state.get().name() + "<br>Current connection state: " 
      + conString + "<br>Current Devices: #"
      + String.valueOf(deviceList.size());
  }

  /**
   * Updates the list of found devices on all network interfaces and removes devices that no longer answer. <br>
   * <b>Note: </b>If no browser socket is open, a temporary socket is opened and closed again afterwards.
   */
  public void updateInterfacesList() {
    try {
      // When the browser thread has no socket, a temporary one is opened for this single round.
      boolean newSocket = socketBrowser == null;
      if (newSocket) {
        // because no socket exists we need a temporary socket
        openSocketBrowser();
      }
      // This runs on the calling thread, for example from NetInterfaceFinder's notification. It
      // blocks for at least one Timeout per interface.
      update();

      if (newSocket) {
        closeSocketBrowser();
      }
    }
    catch (SocketTimeoutException ex) {
    	socketBrowser = null;
    }
    catch (SocketException se) {
    	socketBrowser = null;
    }
  }
  
  /**
   * Pauses the browser. Can be started again via {@link #start()}.
   */
  public void pause(){
    // Only takes effect while Running. The thread pauses when its state switch next sees Paused.
    state.compareAndSet(BrowserState.Running, BrowserState.Paused);
  }

  /**
   * Starts the browser.
   */
  public void start() {
    switch (state.get()) {
    case Running:
      System.err.println(createThreadName().concat(" already started"));
      break;
    case Paused:
      // The state is set before notify, so the woken thread sees Running on its next pass.
      state.set(BrowserState.Running);
      setChanged();
      notifyObservers(CmdPortBrowserUpdate.Connected);
      synchronized (browser) {
        // Wakes the browser thread waiting in its Paused branch. This requires the thread from the
        // previous start to still exist.
        browser.notify();
      }
      break;
    case NotStarted:
      // Registered before the thread starts, so interface changes are handled from the first round
      // on.
      NetInterfaceFinder.getInstance().addObserver(this);
      initAndStartBrowserThread();
      break;
    // A stop is still running, so start is ignored until close() has reset the state.
    case Quitting:
      break;
	default:
		break;
    }
  }

  /**
   * Stops the browser.
   * 
   * @throws InterruptedException
   */
  public void stop() throws InterruptedException {
	  quit();
  }
  
  @Override
  public void update(Observable o, Object arg) {
	  if(o instanceof NetInterfaceFinder)
	  {
		  updateInterfacesList();
	  }
  }

  @Override
  public void quit() throws InterruptedException {
      // Used as an atomic equality check: it succeeds only when the state is already Quitting, and
      // then changes nothing.
      if (state.compareAndSet(BrowserState.Quitting, BrowserState.Quitting))
      {
          System.err.println(createThreadName().concat(" already stopped"));
          return;
      }
      // The browser loop checks for Quitting at the top of each pass, so it ends after the current
      // receive or sleep.
      state.set(BrowserState.Quitting);
      connectionState.set(ConnectionState.DISCONNECTING);
    if (browser != null) {
      synchronized (browser) {
        // Wakes a paused browser thread so it can see Quitting and exit.
        browser.notify();  
      }
    }
    // Makes sure a thread stuck in receive or sleep is interrupted if it does not close the socket
    // in time.
    startShutdownThread();
  }

  /**
   * @return the current state of the browser.
   */
  public BrowserState getBrowserState() {
    return state.get();
  }
  /**
   * @return the current connection state of the browser.
   */
  public ConnectionState getConnectionState() {
    return connectionState.get();
  }
  
  /**
   * @return true if the browser is running or false if not.
   */
  public boolean isRunning() {
    return state.get().equals(BrowserState.Running);
  }

  /**
   * Sets a period (in millis) for searching for devices in the browser thread.
   * <br>The period must be set bigger then {@link #Timeout}.
   * <br>Default ==> 5 sec
   * 
   * @param period the time in millis.
   */
  public void setPeriod(int period) {
    // Periods at or below Timeout are ignored without notice, and the old period stays in effect.
    if(period > Timeout)
    {
        minPeriodBrowser.set(period);
    }
  }
  
  /**
   * @return the list of found devices
   */
  public SortedSet<CmdPortDeviceDescriptor> getDeviceList() {
    // A read-only view of the live set, so later additions and removals show through it.
    return Collections.unmodifiableSortedSet(deviceList);
  }
  /**
   * Bind the {@link CmdPortBrowser#logger} object to a new {@link TextLogger}
   * @param logger the new {@link TextLogger}
   */
  public void setTextLogger(TextLogger logger) {
    this.logger.set(logger);
  }
  /**
   * Sets a new {@link CmdPortBrowserConfig} for the browser.
   * 
   * @param config the config object.
   */
  public void setConfig(CmdPortBrowserConfig config) {
    // The period is applied through setPeriod, so a config period at or below Timeout has no
    // effect.
    setPeriod(config.period);
    setTextLogger(config.logger);
  }

  private static class CmdPortBrowserHolder {
    private static final CmdPortBrowser INSTANCE = new CmdPortBrowser();
  }
}
