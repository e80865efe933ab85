/*
 * Plays a CSV recording of focus, iris, zoom, interaxial and convergence values to a motor
 * controller reached through a PacketManager. It charts each record and shows a metadata panel
 * below the chart. loadRecordsFile opens the file. The play toggle goes through restart and play,
 * which on first use blocks in loadLensInfo for register reads and a LUT download, then schedules
 * RefreshTask on a java.util.Timer. Each tick calls autoUpdatePlayerValues, which hands the next
 * record to updatePlayerValues to plot, convert to motor steps and send as a Goto2 packet. The
 * Swing thread, the timer thread, helper threads and incomingPacket share playerState,
 * recordCounter and loadDone.
 */
package panels;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.basics.SubscriptionMemory;
import com.j3d.comm.daisy.flash.FlashManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.defs.LutEnum;
import com.j3d.comm.defs.MotorEnum;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.generics.utils.Utils;

import helpers.CSVFileReader;
import helpers.LensUtils;
import helpers.MotorPositionExtrapolator;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * This panel is to simulate data using an input file
 * to play SPC7000 settings. Additionally the panel 
 * displays the metadata from the SPC.
 */
public class FizacPlayerPanel extends JPanel implements L2Interpreter {

  private static final int PAGE_SIZE = 512;
  /**
   * Number of int entries in one downloaded LUT page. loadLensLUTs splits each page into two
   * curves of half this length, 128 entries each.
   */
  private static final int PAGE_ENTRIES = 256;
  /**
   * Device number put into the receiver address of every register read built by
   * sendRegReadSelectedPacket.
   */
  private static final int SPC_ADDRESS = 2;
  private static final int FIZACI_MAX_PARAM_NUMBER = 5;
  /**
   * First register of the lens read. applyParamSelectedLensResponse takes a response entry at this
   * address as the installed lens index.
   */
  private static final int LENS_REG = 1;
  private static final int LENS_ANSWER_REG = 41;
  /**
   * IOC_MIN_REG starts the second register block. A response whose entry sits at 80, 81 or 82 is
   * treated as the lens limit set: minimum interaxial, maximum interaxial and minimum convergence,
   * taken by position.
   */
  private static final int IOC_MIN_REG = 80;
  private static final int IOC_MAX_REG = 81;
  private static final int CVD_MIN_REG = 82;
  /**
   * playerState holds one of these values. RefreshTask and autoUpdatePlayerValues do nothing in
   * STATE_STOP. REFRESH and REPEAT are intermediate states set while lens info reloads or auto
   * repeat waits. DEACTIVATE and NO_FILE are set by activatePlayerControls.
   */
  private static final int STATE_STOP = 0;
  private static final int STATE_PAUSE = 1;
  private static final int STATE_PLAY = 2;
  private static final int STATE_REFRESH = 3;
  private static final int STATE_NO_FILE = 4;
  private static final int STATE_DEACTIVATE = 5;
  private static final int STATE_REPEAT = 6;
  private static final int STATE_PLAY_ONCE = 7;
  /**
   * Milliseconds repeat() blocks the timer thread before playback restarts at the first record.
   */
  private static final int AUTOREPEAT_RIG_MOVING_TIMEOUT = 3000;
  /**
   * How long showTemporaryInfoText keeps its message in the status label before clearing it.
   */
  private static final long SHOW_STATUS_TXT_TIMEOUT = 3000; //ms
  /**
   * Limit for each of the two register-read waits in performSPCPreLoad; past it the wait ends with
   * an IOException.
   */
  private static final long LOAD_TIMEOUT = 3000; //ms
  /**
   * The index into METAVALUES selects both the trace in metaTraces and the unit in METAUNITS.
   * updatePlayerValues uses indices 0 to 4 in this F, I, Z, A, C order.
   */
  private static final String[] METAVALUES = {"F", "I", "Z", "A", "C"};
  private static final String[] METAUNITS = {"'", "T", "mm", "\"", "'"};
  /**
   * Optional raw columns. updatePlayerValues plots them only when the record map contains the
   * matching key.
   */
  private static final String[] RAWVALUES = {"ARAW", "CRAW"};
  /**
   * Upper limit on the points each Trace2DLtd keeps, so the chart scrolls once a recording is
   * longer than this.
   */
  private static final int defaultTraceLength = 500;
  // Variables declaration
  // Charts for metadata
  private ITrace2D[] metaTraces = new ITrace2D[METAVALUES.length];
  /**
   * One trace per RAWVALUES entry, filled in initChart after the meta traces.
   */
  private ITrace2D[] rawTraces = new ITrace2D[RAWVALUES.length];
  // chart refresh counters - 0 is not started!
  private int recordCounter = 0;
  /**
   * packetCounter counts sent Goto2 packets. lastPacketCounter and lastMeasureTime hold the values
   * at the previous rate report, for measurePacketRate.
   */
  private long packetCounter = 0;
  private long lastPacketCounter = 0;
  private long lastMeasureTime = 0;
  // file loading
  private JFileChooser jfc = new JFileChooser();
  private FileWriter fileWriter;
  /**
   * Shared monitor guarding packet sending, prio bit updates, control activation and file loading
   * across the Swing and timer threads.
   */
  private final Integer lock = 0;
  
  /**
   * initChart gives the five meta traces colors 0 to 4 and the two raw traces colors 5 and 6.
   */
  private static final Color[] traceColors = {
    new Color(0x88C6FF), //Light blue fokus
    new Color(0xFFFFFF), //white i1
    new Color(0x56FFEB), //zoom
    new Color(0xFFF314), //yellow A1
    new Color(0xFF70F7), //pink convergence   
    new Color(0xff0000), //red i2   
    new Color(0xB2FFC5), //ARAW
    new Color(0xF3C2FF), //CRAW
    new Color(0xC1BBA4),
    new Color(0x3071D5),
    new Color(0xC20084),
    new Color(0xFF6A00),
    new Color(0x7F46),
    new Color(0xC49256),
    new Color(0x00ff00),
    new Color(0xFFF3A3),
    new Color(0xFFAA8E),
    new Color(0x4C9999),
    new Color(0xb2e1ff)
  };
  // networking/spc
  private PacketManager packetManager = null;
  /**
   * Downloads LUT pages in loadLensLUTs. It receives the same PacketManager in setPacketManager.
   */
  private FlashManager lutManager = new FlashManager();
  /**
   * Lens index read from LENS_REG. It stays -1 until a response arrives, and updateLensInfoTxt
   * then shows "--".
   */
  private int lens = -1;
  private String lensName = "none";
  /**
   * Handshake flag. incomingPacket responses and the LUT worker set it. performSPCPreLoad polls it
   * and clears it after each step, and loadLensInfo clears it again at the end.
   */
  private boolean loadDone = false;
  /**
   * Helper thread of the status message currently on show. showingTmpTxt is true while it sleeps,
   * so a new message interrupts it first.
   */
  private Thread showTmpTxt;
  private boolean showingTmpTxt = false;
  /**
   * While true, the first play loads lens info before scheduling anything. The lens refresh button
   * clears it.
   */
  private boolean dataNeverLoaded = true;
  /**
   * Bitmask built by updatePrioBits from the prio check boxes, written under lock.
   */
  private int prioBits = 0;
  /**
   * Starts deactivated. activatePlayerControls moves it to NO_FILE or STOP once a connection and a
   * file exist.
   */
  private int playerState = STATE_DEACTIVATE;
  // played file
  private CSVFileReader csvReader;
  /**
   * Record count text from the reader, or "--" when it gave none. recordTotal parses it, treating
   * non-numeric text as zero.
   */
  private String recordNum = "0";
  /**
   * Created lazily by play and cancelled and dropped by stop. A cancelled TimerTask cannot be
   * scheduled again, so pause also drops refreshTask and play builds a new one.
   */
  private Timer recordsTimer;
  /**
   * Period in velocity mode. In timed mode updatePlayerValues replaces it with the record's stamp
   * in milliseconds, and resetPlayerValues restores 6.
   */
  private int refreshRate = 6; // ms
  private RefreshTask refreshTask;
  // icons
  private ImageIcon playIcon = new ImageIcon(getClass().getResource("/icons/media-playback-start.png"));
  private ImageIcon pauseIcon = new ImageIcon(getClass().getResource("/icons/media-playback-pause.png"));

  // Motor position table
  private MotorPositionExtrapolator mPosEx;

  // End of variables declaration
  
	/**
	 * Creates new form to control the player
	 */
	public FizacPlayerPanel() 
	{  
		// The components must exist before initPlayer and initChart touch the slider, buttons and
		// chart. With no PacketManager yet, activatePlayerControls leaves the player in
		// STATE_DEACTIVATE.
		initComponents();
    this.initPlayer();
    this.initChart();
  }
	

  /**
   * Applies a common dark style with grids and labels. The y axis gets a fixed viewport from the
   * given range and no scale, because updatePlayerValues rescales each quantity into that range
   * itself.
   */
  private static void initChart(Chart2D chart, Range yRangePolicy) {
    // Style the chart
    chart.setOpaque( true );
    chart.setGridColor( java.awt.Color.GRAY );
    chart.setBackground( java.awt.Color.BLACK );
    chart.setForeground( java.awt.Color.WHITE );
    chart.getAxisX().setPaintScale( true );
    chart.getAxisX().setPaintGrid( true );
    chart.getAxisY().setPaintScale( true );
    chart.getAxisY().setPaintGrid( true );
    chart.getAxisY().getAxisTitle().setTitle( "" );
    chart.getAxisX().getAxisTitle().setTitle( "" );
    chart.getAxisY().setRangePolicy( new RangePolicyFixedViewport( yRangePolicy ) );
    chart.getAxisY().setPaintScale(false);
    chart.setPaintLabels( true );
  }
	
  /**
   * Setup charts
   */
  private void initChart() 
  {
    // Style the chart
    FizacPlayerPanel.initChart(this.metaChart, new Range(0, 100));

    // Create traces
    for (int i = 0; i < METAVALUES.length; ++i) {
      // Each trace starts with a "?" value in its name. updatePlayerValues replaces the name with
      // the current value and unit on every record.
      ITrace2D trace = new Trace2DLtd(defaultTraceLength);
      trace.setColor(traceColors[i]);
      trace.setName( METAVALUES[i] + ": ?");
      metaTraces[i] = trace;
      metaChart.addTrace(trace);
    }

    for (int i = 0; i < RAWVALUES.length; ++i) {
      ITrace2D trace = new Trace2DLtd(defaultTraceLength);
      // Offset by the number of meta traces, so the raw traces take the colors after them.
      trace.setColor(traceColors[i+METAVALUES.length]);
      trace.setName( RAWVALUES[i] + ": ?");
      rawTraces[i] = trace;
      metaChart.addTrace(trace);
     }
  }

  /**
   * Set the listeners on components and update
   */
  private void initPlayer(){
    // add listener model on slider
    this.recordsProgressSlider.getModel().addChangeListener(new SliderModelListener());
    // enable/disable player controls
    this.activatePlayerControls();
    // The default selections F, I1, Z, A and C give 0x01|0x02|0x04|0x08|0x10 = 0x1F.
    this.updatePrioBits();
  }
 	
  /**
   * Runs performSPCPreLoad on the calling thread, which may block for several seconds, and reports
   * any failure as a dialog. It returns true only when no exception was caught.
   */
  private boolean loadLensInfo() {
    boolean error = false;
    this.showTemporaryInfoText("Start loading lens data");
    try {
      this.performSPCPreLoad();
    } catch (InterruptedException ex) {
      System.err.println("InterruptedException while waiting for lens data");
      error = true;
    } catch (IOException ex) {
      System.err.println("Can't send reg read packet");
      error = true;
    } catch (DownloadException ex) {
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Download Error", JOptionPane.ERROR_MESSAGE);
      error = true;
    } finally {
      // Cleared so the next preload starts its handshake from false whatever state this one ended
      // in.
      this.loadDone = false;
      if (error == true) {
        // A DownloadException shows its own dialog first and then this connection dialog as well.
        JOptionPane.showMessageDialog(this, "Not connected to a device.", "Connection error", JOptionPane.ERROR_MESSAGE);
      } else {
        this.showTemporaryInfoText("Finished loading lens data");
      }
      // Refreshed on success and failure alike, so it shows whatever lens index and name are
      // currently set.
      this.updateLensInfoTxt();
      return !error;
    }
  }
  
  /**
   * Starts the playing of the recordings
   */
  private void play() {
    // Without a readable file, play resets the player to STOP instead.
    if(!checkCSV()) {
      this.stop();
      return;
    }
    // did we ever load lens info?
    if(this.dataNeverLoaded){
      
      if(!this.loadLensInfo()){
        this.playPauseBtn.setSelected(false);
        this.setPlayPauseIcon(false);
        return;
      }else{
        this.dataNeverLoaded = false;
      }
    }
    // Timer and task are recreated here after stop or pause has discarded them.
    if(this.recordsTimer == null)
      this.recordsTimer = new Timer("FIZACPlayer timer");
    if(this.refreshTask == null)
      this.refreshTask = new RefreshTask();
    this.playerState = STATE_PLAY;
    System.out.println("player state switched to PLAY in play()");
    // play loop or await timed entries in the records
    if(!this.isTimedPlayback()){
      this.recordsTimer.scheduleAtFixedRate(this.refreshTask, 0, this.refreshRate);
    }else{
      this.recordsTimer.schedule(this.refreshTask, this.refreshRate);
    }
  }
  
  /**
   * Pauses the player by cancelling the refresh task.
   */
  private void pause() {
    // Cancels and drops the task so play can schedule a new one; the timer itself is kept. State
    // changes only when a timer exists.
    if (!this.checkCSV()) {
      this.stop();
      return;
    }

    if (this.recordsTimer != null) {
      if (this.refreshTask != null) {
        this.refreshTask.cancel();
        this.refreshTask = null;
      }
      // a stopped player stays stopped
      if(this.playerState != STATE_STOP){
        this.playerState = STATE_PAUSE;
        System.out.println("player state switched to PAUSE in pause()");
      }

    }
  }

  /**
   * Continues playing if a file is loaded.
   */
  private void restart(){
    // Resumes playback from the current recordCounter, because neither pause nor play resets it.
    if (!this.checkCSV()) {
      this.stop();
      return;
    }
    this.play();
  }
  
  /**
   * Stops playing and resets most values.
   * Resets chart, recordcounter, rates and sliders.
   */
  private void stop() {
    // STOP is set first so that a task tick or a repeat() wait on another thread sees it and
    // returns. Toggle and icon are reset even when no file is loaded.
    this.playerState = STATE_STOP;
    System.out.println("player state switched to STOP in stop()");
    this.playPauseBtn.setSelected(false);
    this.setPlayPauseIcon(false);
    if (!this.checkCSV()) {
      return;
    }
    // pause cancels the task but leaves STOP in place.
    this.pause();
    // timer cleanup
    try{
      // Waits 20 ms (0x14) between cancelling the task and tearing down the timer; an interrupt
      // here is ignored.
      Thread.sleep(0x14);
    }catch (InterruptedException ex) {}
    if (refreshTask != null) {
      refreshTask.cancel();
    }
    refreshTask = null;
    // purge drops cancelled tasks, then cancel ends the timer thread. The field is nulled so play
    // builds a new timer.
    if (recordsTimer != null) {
      recordsTimer.purge();
      if (recordsTimer != null) {
        recordsTimer.cancel();
      }
      recordsTimer = null;
    }

    // reset values
    this.resetPlayerValues();
    this.csvReader.closeFile();
  }
  
  /**
   * Disable/Enable controls
   * @param enable true/false 
   */
  private void enablePlayerCtrls(boolean enable){
    // enable slider, play & stop
      this.recordsProgressSlider.setEnabled(enable);
      // Play, stop, repeat and the slider always change together, as activatePlayerControls
      // decides.
      this.playPauseBtn.setEnabled(enable);
      this.stopBtn.setEnabled(enable);
      this.autoRepeatToggleButton.setEnabled(enable);
  }
  
  /**
   * Simple boolean for the loaded file.
   * @return true if file exists 
   */
  private boolean checkCSV(){
    // Guard used by almost every player method: a reader must exist and report its file as
    // present.
    if(this.csvReader != null && this.csvReader.fileExists()){
      return true;
    }
    return false;
  }
  
  /**
   * Check the availability of the configured PacketManager
   * for every player and lens operation.
   * Updates buttons and player state.
   */
  private void activatePlayerControls(){
    // Runs at start-up, after a file load and on every connection state event. No connection gives
    // DEACTIVATE and no file gives NO_FILE, both after a pause. When both exist, only DEACTIVATE
    // or NO_FILE is lifted to STOP, and PLAY, PAUSE and the other states are kept.
    boolean connected = (this.packetManager != null) ? this.packetManager.isConnected() : false;
    boolean fileLoaded = this.checkCSV();
    synchronized (this.lock) {
      if(!connected){
        this.pause();
        this.playerState = STATE_DEACTIVATE;
        System.out.println("player state switched to DEACTIVATE in activatePlayerControls()");
      }else if (!fileLoaded && connected){
        this.pause();
        this.playerState = STATE_NO_FILE;
        System.out.println("player state switched to NO_FILE in activatePlayerControls()");
      }else if(fileLoaded && connected){
        if(this.playerState == STATE_DEACTIVATE || this.playerState == STATE_NO_FILE){
          this.playerState = STATE_STOP;
          System.out.println("player state switched to STOP in activatePlayerControls()");
        }
      }
      
      // fileLoaded & connected => player,
      // connected => lens btn
      this.playPauseBtn.setSelected( connected & fileLoaded & this.playerState == STATE_PLAY);
      this.setPlayPauseIcon( connected & fileLoaded & this.playerState == STATE_PLAY);
      enablePlayerCtrls( connected & fileLoaded);
      // only for the lens refresh
      this.refreshLensInfoBtn.setEnabled(connected);
    }
    
  }
  
  /**
   * Reset player values accordingly.
   */
  private void resetPlayerValues(){
    // Setting the slider to 0 fires SliderModelListener with no adjustment under way. That
    // restarts nothing unless the player is paused with the toggle still selected and no task.
    this.recordCounter = 0;
    this.refreshRate = 6;
    this.recordsProgressSlider.getModel().setValue(0);
    this.updateRecordsLabel();
    this.clearSPCMetaChart();
  }
  
  /**
   * Empties every trace so a new pass starts at x = 0.
   */
  private void clearSPCMetaChart(){
    for(ITrace2D trace : this.metaTraces){
      trace.removeAllPoints();
    }
    for( ITrace2D trace : this.rawTraces){
      trace.removeAllPoints();
    }
  }
  
  /**
   * Runs on the timer thread at end of file. It resets the counter and chart, sets REPEAT and
   * sleeps 3000 ms, then restores the state it found, normally PAUSE from the preceding pause(). A
   * stop during the wait wins instead.
   */
  private void repeat(){
    this.recordCounter = 0;
    int oldState = this.playerState;
    try {
      this.statusLabel.setText("Initializing auto repeat - Waiting for rig movement to first position");
      // reset chart
      this.clearSPCMetaChart();
      // intermediate state
      this.playerState = STATE_REPEAT;
      System.out.println("player state switched to REPEAT in repeat()");
      // await rig movement
      Thread.sleep(AUTOREPEAT_RIG_MOVING_TIMEOUT);
      // stop() on another thread during the sleep changed playerState, so the restore below keeps
      // STOP rather than overwriting it.
      if(this.playerState == STATE_STOP){
        oldState = STATE_STOP;
      }
    } catch (InterruptedException ex) {
      System.err.println("InterruptedException in FizacPlayer "
                          + "waiting for rig movement to finish \n"
                          + ex.getMessage());
    } finally {
      this.playerState = oldState;
      System.out.println("player state switched to "+ this.playerState +" in repeat()");
      this.showTemporaryInfoText("Auto repeat finished. Started with first value");
    } 
  }
  
  /**
   * Reads the next record and updates the playerPanel values
   */
  private void autoUpdatePlayerValues() {
    // Called by RefreshTask on each tick. It first handles the end of file, then plays exactly one
    // record.
    if ( !this.checkCSV())
      return;
    if(this.playerState == STATE_STOP)
      return;
    try {
      
      // Fires when the counter reaches the record count, i.e. after the last record. recordNum is
      // "--" when the reader returned no count, which counts as zero records.
      if ((this.recordCounter >= this.recordTotal()) && playPauseBtn.isSelected()) {
        // reached end of file
        this.pause();
        // Auto repeat: repeat() rewinds to 0 and waits, and restart sets PLAY again. The same tick
        // then falls through and plays record 0. With 100 records: counter 100 leads to repeat,
        // the counter becomes 1, and getRecord(0) is read.
        if (this.autoRepeatToggleButton.isSelected()) {
          this.repeat();
          if(this.playerState != STATE_STOP)
            this.restart();
        } else {
          // Without repeat, playback stays paused at the end and the toggle is released.
          this.setPlayPauseIcon(false);
          playPauseBtn.setSelected(false);
          return;
        }
      }
      if(this.playerState == STATE_STOP)
        return;
      // line read
      this.recordCounter++;
      // Incremented first, so after this call the counter equals the number of records played. The
      // first record gives counter 1 and reads index 0.
      Map<LensUtils.LensValsEnum, String> vals = this.csvReader.getRecord(this.recordCounter - 1);

      // display line
      this.updatePlayerValues(vals);
    } catch (IOException ex) {
      System.err.println("IOException in FizacPlayer updatePlayerValues \n" + ex.getMessage());
    }
  }
  
  /**
   * Updates prio bits and the respective lock.
   */
  private void updatePrioBits(){
    // Bit layout: F 0x01, I1 0x02, Z 0x04, A 0x08, C 0x10, I2 0x20. Example: only F and Z selected
    // gives 0x05.
    int bits = 0x00;
    if (this.focusPrioCheckBox.isSelected()) bits|=0x01;
    if (this.iris1PrioCheckBox.isSelected()) bits|=0x02;
    if (this.iris2PrioCheckBox.isSelected()) bits|=0x20;
    if (this.zoomPrioCheckBox.isSelected())  bits|=0x04;
    if (this.iocPrioCheckBox.isSelected())   bits|=0x08;
    if (this.cvdPrioCheckBox.isSelected())   bits|=0x10;
    synchronized(lock){
      this.prioBits= bits;
    }
  }
  
  /**
   * Enable/Disable Timed/Velocity buttons.
   * @param enable enable/disable boolean
   */
  private void enableSpeedRadioBtns(boolean enable){
    // These radios are enabled only while From File is unchecked, as toggled by
    // fromFileCheckBoxActionPerformed.
    this.timedRadioBtn.setEnabled(enable);
    this.velocityRadioBtn.setEnabled(enable);
  }
  
  /**
   * This updates the playerPanel values and sends the goto packet
   * @param vals the record values by lens value type
   */
  private void updatePlayerValues(Map<LensUtils.LensValsEnum, String> vals) {
    // Called per record by the timer tick and by slider scrubbing. It parses the five lens values,
    // plots each one rescaled into the 0 to 100 viewport, converts it to motor steps, sends a
    // Goto2 packet for the selected motors and updates the rate, label and slider.
    if(!this.checkCSV() || vals.isEmpty()){
      return;
    }
    try {

      // rounds every position to motor steps
      double value = 0.0;
      // Motor positions stay -1 while mPosEx is null, and these -1 values still go into the packet
      // for selected motors.
      int xf = -1;
      int xi = -1;
      int xz = -1;
      int xa = -1;
      int xc = -1;
      // Update focus
      value = Double.valueOf(vals.get(LensUtils.LensValsEnum.Focus));
      // - prepare the custom focus scale
      this.metaTraces[0].addPoint(new TracePoint2D(recordCounter, 100-(100.0/(value+1.0))));
      this.metaTraces[0].setName(METAVALUES[0] + ": " + value + METAUNITS[0]);  
      // - then set the true ones
      if(this.mPosEx != null)
        xf = this.mPosEx.getMotorPosition(LensUtils.LensValsEnum.Focus, value / LensUtils.getScaleToUnit(LensUtils.LensUnitsEnum.FOCUS_FT));
      
      // Update Iris
      value = Double.valueOf(vals.get(LensUtils.LensValsEnum.Iris));
      // Iris is plotted doubled to fill the viewport: 22 is drawn at 44.
      this.metaTraces[1].addPoint(new TracePoint2D(recordCounter, value * 2.0));
      this.metaTraces[1].setName(METAVALUES[1] + ": " + value + METAUNITS[1]);
      if(this.mPosEx != null)
        xi = this.mPosEx.getMotorPosition(LensUtils.LensValsEnum.Iris, value / LensUtils.getScaleToUnit(LensUtils.LensUnitsEnum.IRIS_T));
      
      // Update Zoom dotted scale
      value = Double.valueOf(vals.get(LensUtils.LensValsEnum.Zoom));
      // Zoom is plotted divided by 3: 300 is drawn at 100.
      this.metaTraces[2].addPoint(new TracePoint2D(recordCounter, value / 3));
      this.metaTraces[2].setName(METAVALUES[2] + ": " + value + METAUNITS[2]);
      if(this.mPosEx != null)
        xz = this.mPosEx.getMotorPosition(LensUtils.LensValsEnum.Zoom, value / LensUtils.getScaleToUnit(LensUtils.LensUnitsEnum.ZOOM_MM));

      // Update iac
      value = Double.valueOf(vals.get(LensUtils.LensValsEnum.Interaxial));
      if(this.mPosEx != null)
        xa = this.mPosEx.getMotorPosition(LensUtils.LensValsEnum.Interaxial, (value * 100) ); // cm -> mm/10
      // Interaxial is plotted times 5: 20 is drawn at 100.
      this.metaTraces[3].addPoint(new TracePoint2D(recordCounter, value * 5.0));
      this.metaTraces[3].setName(METAVALUES[3] + ": " + value + METAUNITS[3]);

      // Update cvd
      // use custom curve: 100-(100 / cvd+1)
      value = Double.valueOf(vals.get(LensUtils.LensValsEnum.ConvDist));
      if(this.mPosEx != null)
        xc = this.mPosEx.getMotorPosition(LensUtils.LensValsEnum.ConvDist, (value * 100) ); // m -> mm/10
      // Convergence uses the same curve as focus: 1 is drawn at 50 and 4 at 80.
      this.metaTraces[4].addPoint(new TracePoint2D(recordCounter, 100 - (100 / (value+1))));
      this.metaTraces[4].setName(METAVALUES[4] + ": " + value + METAUNITS[4]);

      // Update araw
      int intValue = 0;
      if(vals.containsKey(LensUtils.LensValsEnum.ARAW)){
        // Raw integers are divided by 655, so 65500 is drawn at 100.
        intValue = Integer.valueOf(vals.get(LensUtils.LensValsEnum.ARAW));
        this.rawTraces[0].addPoint(new TracePoint2D(recordCounter, intValue / 655.0));
        this.rawTraces[0].setName(RAWVALUES[0] + ": " + intValue);
      }
      // Update craw - only in specific files
      if(vals.containsKey(LensUtils.LensValsEnum.CRAW)){
        intValue = Integer.valueOf(vals.get(LensUtils.LensValsEnum.CRAW));
        this.rawTraces[1].addPoint(new TracePoint2D(recordCounter, intValue / 655.0));
        this.rawTraces[1].setName(RAWVALUES[1] + ": " + intValue);
      }

      // Only motors whose prio box is ticked get an entry. createGoto2Packet looks the values up
      // by the same MotorEnum keys.
      Map<MotorEnum, Integer> xVals = new HashMap<MotorEnum, Integer>();
      //if PrioValue is high:
      if (this.focusPrioCheckBox.isSelected())
        xVals.put(MotorEnum.INPUT_FOCUS, xf);
      if (this.iris1PrioCheckBox.isSelected())
        xVals.put(MotorEnum.INPUT_IRIS1, xi);
      if (this.zoomPrioCheckBox.isSelected())
        xVals.put(MotorEnum.INPUT_ZOOM, xz);
      if (this.iocPrioCheckBox.isSelected())
        xVals.put(MotorEnum.INPUT_INTERAXIAL, xa);
      if (this.cvdPrioCheckBox.isSelected())
        xVals.put(MotorEnum.INPUT_CONVERGENCE, xc);

      // Update time - Stamp holds the time or velocity value
      boolean incremental = false;
      // The timed decision is made per record, so changing From File or the radios takes effect on
      // the next record.
      boolean timed = this.isTimedPlayback();
      double speedValue = Double.valueOf(vals.get(LensUtils.LensValsEnum.Stamp));
      if(timed){
        //status txt and chart values already set
        boolean playing = this.playerState == STATE_PLAY;
        // Pausing keeps any running one-shot task from firing on the old delay. When scrubbing
        // while not playing, only refreshRate changes and no task is armed.
        this.pause();
        // For timed files the stamp is seconds until the next record, e.g. 0.25 becomes a
        // refreshRate of 250 ms; pause then play re-arms the one-shot task while playing.
        this.refreshRate = (int) (speedValue * 1000);
        if(this.playerState == STATE_STOP){
          // dont wait after stop - loop owner decides
          return;
        }
        if(playing)
          this.play();
        System.out.println("Waiting for "+ speedValue +" seconds");
      }
      System.out.println("Time span in timed dimension: "+ (speedValue*10));
      // create packet
      L1Packet l1packet = this.createGoto2Packet(xVals,
                                                  (int) (speedValue * 10),
                                                  incremental, // absolute movement
                                                  timed, // is this a timed value?
                                                  L2Goto2Packet.Goto2ModeEnum.GOTO_INPUT,
                                                  this.inputFlagsPanel);
      // send to the SPC
      try {
        // Sent under lock and only while connected. On disconnect the method returns here, so the
        // rate, label and slider are not updated for this record.
        synchronized( this.lock ) {
          if (!this.packetManager.isConnected()){
            return;
          }
          this.packetManager.sendPacket(l1packet);
        }
      } catch (IOException ex) {
        System.err.println("IOException while trying to send Fiiac paket using PacketManager.\n" + ex.getLocalizedMessage());
      }
      // Counts this send toward the packets-per-second figure.
      this.measurePacketRate();

      // update slider
      this.updateRecordsLabel();
      this.updateSlider();
    } catch (NumberFormatException ex) {
      System.err.println("NumberFormatException in FizacPlayer updatePlayerValues");
    }
  }

  /**
   *
   * Create a Goto2-Packet.
   *
   * @param values the spc7000 acc values in motorSteps
   * @param speedValue the record speed value
   * @param incremental absolute or incremental motor movements
   * @param timed whether the speed value stands for movement time
   * @param motorType spc or headnr.
   * @param panel check box panel
   *
   * It creates a list of checkboxes from a panel
   * and adjusts its value count.
   * For every selected motor type it adds the
   * motorvalue from the map of values.
   *
   * @return new L1Packet, null if no checkbox is selected
   */
  private L1Packet createGoto2Packet(Map<MotorEnum, Integer> values,
                                      int speedValue,
                                      boolean incremental,
                                      boolean timed,
                                      L2Goto2Packet.Goto2ModeEnum motorType,
                                      JPanel panel) {

    // Builds one Goto2 entry per enabled and ticked check box of the panel, in component order.
    // The box's accessible name is matched, ignoring case, against the MotorEnum names allowed for
    // the mode.
    L1Packet result = new L1Packet();
    L2Goto2Packet goto2Packet = new L2Goto2Packet();
    int numParams = 0;
    int param = speedValue;

    // find checkboxes
    List<JCheckBox> checkboxes = this.findCheckBoxes(panel);
    // The goto count is the number of boxes findCheckBoxes returned; these are already filtered to
    // ticked ones.
    goto2Packet.setNumGoto(checkboxes.size());

    // get parameters
    for (JCheckBox c : checkboxes) {
      if (c.isSelected()) {
        String name = c.getAccessibleContext().getAccessibleName();
        // Only motors belonging to the requested Goto2 mode are candidates for a match.
        for (MotorEnum me : MotorEnum.getMotorTypefromGoto2ModeEnum(motorType)) {
          if (me.getName().equalsIgnoreCase(name)) {
            // set parameters to output properties
            goto2Packet.setMotor(numParams, me.getId(), Integer.valueOf(param), values.get(me).intValue(), incremental, timed);
            break;
          }
        }
        // Advances once per ticked box, so entry slots follow box order.
        numParams++;
      }
    }

    // No ticked and enabled box means no packet.
    if(0 == numParams) return null;

    // create packet
    result.payload = goto2Packet;
    // Goto packets go to the motor-control address.
    result.receiverAddress = DaisyAddress.motorControlSPCAddress();
    return result;
  }

  /**
   * Updates the statuslabel with a measured packet rate
   * and the refreshrate
   */
  private void measurePacketRate(){
    // Reports only when more than 1000 ms have passed since the last report. Example: 120 packets
    // in 1500 ms is 0.08 per ms, shown as "80.000 pkt/s". The first call measures from time 0, so
    // it reports at once with a rate near zero.
    this.packetCounter++;
    long now = System.currentTimeMillis();
    if( (now-this.lastMeasureTime) > 1000){
      double rate = (double)(this.packetCounter - this.lastPacketCounter) / (double)(now-this.lastMeasureTime);
      this.lastPacketCounter = this.packetCounter;
      this.lastMeasureTime = now;
      this.statusLabel.setText("Refreshrate: " + String.valueOf(this.refreshRate) + "ms | "
                              + String.format("%.3f pkt/s", rate*1000));

    }
  }

  /**
   * Always returns a List object (not null).
   * @param panel
   * @return the enabled and selected check boxes of the panel
   */
  private List<JCheckBox> findCheckBoxes(JPanel panel){
    // Scans only the panel's direct children, so the PrioBits label and the other non-check-box
    // components are skipped.
    List<JCheckBox> list = new LinkedList<JCheckBox>();
    for (Component c : panel.getComponents()) {
      if (c instanceof JCheckBox && c.isEnabled() && ((JCheckBox) c).isSelected()) {
        list.add((JCheckBox) c);
      }
    }
    return list;
  }

  /**
   * Moves the slider to the current record
   */
  private void updateSlider() {
    // A programmatic set with no adjustment under way. SliderModelListener only restarts a paused
    // player whose toggle is still selected and which has no task.
    this.recordsProgressSlider.getModel().setValue(this.recordCounter);
  }

  /**
   * Updates the bottom status label with the current
   * record number
   */
  private void updateRecordsLabel(){
    // Example: "Playing 12 of 300 records", or "of --" when the reader gave no count.
    this.recordInfoLabel.setText("Playing " + String.valueOf(this.recordCounter) + " of " + this.recordNum + " records");
  }

  /**
   * With From File checked, the reader's timed flag decides; otherwise the radio buttons do.
   * @return true if the records are played as timed entries, false for a velocity loop
   */
  private boolean isTimedPlayback(){
    // Callers check checkCSV first, so csvReader is present when From File is ticked.
    return this.fromFileCheckBox.isSelected() ? this.csvReader.isTimed() : this.timedRadioBtn.isSelected();
  }

  /**
   * @return the record count, 0 if it is not numeric
   */
  private int recordTotal(){
    try {
      return Integer.parseInt(this.recordNum);
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * Updates the filename of the loaded file.
   * Shows the parent's name and the file name.
   */
  private void updateFilenameLabel(String path){
    // The separator is escaped so that a backslash separator works as a split pattern. Example:
    // "/home/u/logs/a.csv" shows as "../logs/a.csv".
    String[] parts = path.split(Matcher.quoteReplacement(File.separator));
     this.fileNameLabel.setText(".." + File.separator + parts[parts.length-2] + File.separator + parts[parts.length-1]);
  }

  /**
   * update lens info txt
   */
  private void updateLensInfoTxt(){
    // The index and the short name are shown separately. -1 shows "--", and an empty name or a
    // name that is only the character U+FFFF also shows "--". Example: lens 3 named "X" gives "3:
    // X".
    String loadNum = "--";
    String loadName = "--";
    if (lens > -1){
      loadNum = String.valueOf(lens);
    }
    if(this.lensName.isEmpty() || this.lensName.equalsIgnoreCase(String.valueOf( (char) 0xffff ))){
      loadName = "--";
    }else{
      loadName = this.lensName;
    }
    this.lensInfoLabel.setText(loadNum + ": " + loadName);
  }

  /**
   * Shows the given text in the status label.
   * This happens for a defined time period, after which the status txt is removed
   * @param txt
   */
  private void showTemporaryInfoText(final String txt){
    // Each call starts a new thread that sets the status label, sleeps SHOW_STATUS_TXT_TIMEOUT and
    // then clears the label in finally. An earlier message still on show is interrupted first, so
    // it clears early.
    try{
      if (this.showingTmpTxt)
        this.showTmpTxt.interrupt();
    }catch(Exception e){
      System.err.println();
    }
    this.showTmpTxt = new Thread(new Runnable() {
      public void run() {
        try{
          FizacPlayerPanel.this.showingTmpTxt = true;

          FizacPlayerPanel.this.statusLabel.setText(txt);
          Thread.sleep(SHOW_STATUS_TXT_TIMEOUT);
        }catch (InterruptedException ex){
          System.err.println("InterruptedException while showing tmp txt");
        }finally{
          FizacPlayerPanel.this.statusLabel.setText("");
          FizacPlayerPanel.this.showingTmpTxt = false;
        }
      }
    }, ("ShowingTMPTxt_"+txt));
    this.showTmpTxt.start();
  }

  /**
   * Toggle the icon
   * @param play
   */
  private void setPlayPauseIcon(boolean play){
    // The pause icon is shown while playing, so the button shows the action a click would take.
    if (play)
      this.playPauseBtn.setIcon(this.pauseIcon);
    else
      this.playPauseBtn.setIcon(this.playIcon);
  }

  /**
   * This method starts opening a File dialog to select a record log.
   */
  private void loadRecordsFile(){
    // Holds lock while the dialog is open. A missing file offers OK to pick again or cancel to
    // give up, and the loop ends on cancel or after one successful load.
    synchronized (this.lock){
      try {
        jfc.setFileFilter(
          new FileFilter(){
            // Directories stay visible for navigation; among files only names ending in ".csv", in
            // any case, are shown.
            public boolean accept(File f) {
            if (f.isDirectory()) {
              return true;
            } else {
              return f.isFile() && f.getPath().toLowerCase().endsWith(".csv");
            }
          }
          public String getDescription() {
            return "Comma Separated Values (*.csv)";
          }
          }
        );
        File selectedFile;
        jfc.setAcceptAllFileFilterUsed(false);
        do {
          if (JFileChooser.APPROVE_OPTION != jfc.showOpenDialog(this)) {
            break;
          }
          if (null == jfc.getSelectedFile()) {
            break;
          }
          // load records
          selectedFile = jfc.getSelectedFile().getAbsoluteFile();

          if(!selectedFile.exists()){
            // ask for retry or new file dialog
            int choice = JOptionPane.showOptionDialog(this, "File not found.", "File not found. Please choose another one or cancel.", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
            if(choice == JOptionPane.OK_OPTION)
              continue;
            else
              break;
          }else{
            // Any running playback is stopped and rewound before the reader switches to the new
            // file.
            this.stop();
            if (this.csvReader == null) {
              this.csvReader = new CSVFileReader(selectedFile);
            } else {
              this.csvReader.setFile(selectedFile);
            }
            // The count is read once per load; a null count is stored as "--".
            String recordCount = this.csvReader.getNumberOfRecords();
            if (recordCount == null) {
              recordCount = "--";
            }
            this.recordNum = recordCount;
            this.updateRecordsLabel();
            this.updateFilenameLabel(selectedFile.getAbsolutePath());
            // The slider range is set to 0..record count. A non-numeric count such as "--" counts
            // as zero records.
            this.recordsProgressSlider.getModel().setRangeProperties(0, 1, 0, this.recordTotal(), false);
            // select corresponding button
            this.timedRadioBtn.setSelected(this.csvReader.isTimed());
            this.velocityRadioBtn.setSelected(!this.csvReader.isTimed());
            // enable controls
            this.activatePlayerControls();
            this.showTemporaryInfoText("A new file has been loaded");
            break;
          }
        } while (true);


      }catch (IOException ex) {
        JOptionPane.showMessageDialog(this,"File Operation failed:  \r\n" + ex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

	/** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    speedBtnGrp = new ButtonGroup();
    graphPanel = new JPanel();
    playerPanel = new JPanel();
    metaChart = new Chart2D();
    graphBtm = new JPanel();
    playerCtrlsPanel = new JPanel();
    playPauseBtn = new JToggleButton();
    stopBtn = new JButton();
    recordsProgressSlider = new JSlider();
    autoRepeatToggleButton = new JToggleButton();
    statusPanel = new JPanel();
    recordInfoLabel = new JLabel();
    fileNameLabel = new JLabel();
    loadLogBtn = new JButton();
    refreshLensInfoBtn = new JButton();
    lensInfoLabel = new JLabel();
    currentLensLabel = new JLabel();
    statusLabel = new JLabel();
    inputFlagsPanel = new JPanel();
    prioBitsLabel = new JLabel();
    focusPrioCheckBox = new JCheckBox();
    iris1PrioCheckBox = new JCheckBox();
    iris2PrioCheckBox = new JCheckBox();
    zoomPrioCheckBox = new JCheckBox();
    iocPrioCheckBox = new JCheckBox();
    cvdPrioCheckBox = new JCheckBox();
    jSeparator1 = new JSeparator();
    jSeparator2 = new JSeparator();
    jSeparator3 = new JSeparator();
    speedPanel = new JPanel();
    timedRadioBtn = new JRadioButton();
    velocityRadioBtn = new JRadioButton();
    fromFileCheckBox = new JCheckBox();
    jSeparator4 = new JSeparator();
    metaPanel = new MetadataPanel();

    setBorder(BorderFactory.createTitledBorder(""));
    setLayout(new BorderLayout());

    graphPanel.setLayout(new GridBagLayout());

    playerPanel.setBorder(BorderFactory.createTitledBorder("Data from file"));
    playerPanel.setLayout(new GridBagLayout());

    metaChart.setName("chart"); // NOI18N
    metaChart.setPreferredSize(new Dimension(600, 400));
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    playerPanel.add(metaChart, gridBagConstraints);

    graphBtm.setLayout(new GridBagLayout());

    playerCtrlsPanel.setLayout(new GridBagLayout());

    // The toggle starts with the play icon, matching the "not playing" state
    // setPlayPauseIcon(false) would set.
    playPauseBtn.setIcon(new ImageIcon(getClass().getResource("/icons/media-playback-start.png"))); // NOI18N
    playPauseBtn.setMargin(new Insets(0, 0, 0, 0));
    playPauseBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        playPauseBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    playerCtrlsPanel.add(playPauseBtn, gridBagConstraints);

    stopBtn.setIcon(new ImageIcon(getClass().getResource("/icons/media-playback-stop.png"))); // NOI18N
    stopBtn.setMargin(new Insets(0, 0, 0, 0));
    stopBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        stopBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 2, 0, 2);
    playerCtrlsPanel.add(stopBtn, gridBagConstraints);

    // Ticks of 1 with snapping let the thumb land on whole record indices only; loadRecordsFile
    // sets the range.
    recordsProgressSlider.setMinorTickSpacing(1);
    recordsProgressSlider.setSnapToTicks(true);
    recordsProgressSlider.setValue(0);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    playerCtrlsPanel.add(recordsProgressSlider, gridBagConstraints);

    autoRepeatToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/repeat.png"))); // NOI18N
    autoRepeatToggleButton.setToolTipText("Auto repeat / OFF");
    autoRepeatToggleButton.setMargin(new Insets(1, 2, 1, 2));
    autoRepeatToggleButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        autoRepeatToggleButtonActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 4);
    playerCtrlsPanel.add(autoRepeatToggleButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    graphBtm.add(playerCtrlsPanel, gridBagConstraints);

    statusPanel.setBorder(BorderFactory.createEtchedBorder());
    statusPanel.setLayout(new GridBagLayout());

    recordInfoLabel.setFont(recordInfoLabel.getFont().deriveFont(recordInfoLabel.getFont().getStyle() | Font.BOLD, recordInfoLabel.getFont().getSize()-2));
    recordInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    recordInfoLabel.setText("Records to play");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    statusPanel.add(recordInfoLabel, gridBagConstraints);

    fileNameLabel.setFont(fileNameLabel.getFont().deriveFont(fileNameLabel.getFont().getStyle() | Font.BOLD, fileNameLabel.getFont().getSize()-2));
    fileNameLabel.setText("Filename");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    statusPanel.add(fileNameLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    graphBtm.add(statusPanel, gridBagConstraints);

    loadLogBtn.setText("Load file");
    loadLogBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        loadLogBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(0, 3, 0, 0);
    graphBtm.add(loadLogBtn, gridBagConstraints);

    refreshLensInfoBtn.setIcon(new ImageIcon(getClass().getResource("/icons/view-refresh.png"))); // NOI18N
    refreshLensInfoBtn.setToolTipText("Refresh lens info");
    refreshLensInfoBtn.setMargin(new Insets(0, 0, 0, 0));
    refreshLensInfoBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        refreshLensInfoBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 3, 0, 0);
    graphBtm.add(refreshLensInfoBtn, gridBagConstraints);

    lensInfoLabel.setFont(lensInfoLabel.getFont().deriveFont(lensInfoLabel.getFont().getStyle() | Font.BOLD, lensInfoLabel.getFont().getSize()-2));
    lensInfoLabel.setText("lens info");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    graphBtm.add(lensInfoLabel, gridBagConstraints);

    currentLensLabel.setFont(currentLensLabel.getFont().deriveFont(currentLensLabel.getFont().getStyle() | Font.BOLD, currentLensLabel.getFont().getSize()-2));
    currentLensLabel.setText("Current lens:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 4, 0, 7);
    graphBtm.add(currentLensLabel, gridBagConstraints);

    statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getSize()-2f));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 4);
    graphBtm.add(statusLabel, gridBagConstraints);

    inputFlagsPanel.setLayout(new GridBagLayout());

    prioBitsLabel.setFont(prioBitsLabel.getFont().deriveFont(prioBitsLabel.getFont().getSize()-2f));
    prioBitsLabel.setText("PrioBits: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 3, 0, 0);
    inputFlagsPanel.add(prioBitsLabel, gridBagConstraints);

    focusPrioCheckBox.setFont(focusPrioCheckBox.getFont().deriveFont(focusPrioCheckBox.getFont().getSize()-2f));
    // These default selections give the initial 0x1F prio bits and the motors in the first
    // packets.
    focusPrioCheckBox.setSelected(true);
    focusPrioCheckBox.setText("F");
    focusPrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_FOCUS));
    focusPrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(focusPrioCheckBox, new GridBagConstraints());
    // createGoto2Packet matches each ticked box to a motor by this accessible name, so it must
    // equal the MotorEnum name.
    focusPrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_FOCUS));

    iris1PrioCheckBox.setFont(iris1PrioCheckBox.getFont().deriveFont(iris1PrioCheckBox.getFont().getSize()-2f));
    iris1PrioCheckBox.setSelected(true);
    iris1PrioCheckBox.setText("I1");
    iris1PrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_IRIS1));
    iris1PrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(iris1PrioCheckBox, new GridBagConstraints());
    iris1PrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_IRIS1));

    iris2PrioCheckBox.setFont(iris2PrioCheckBox.getFont().deriveFont(iris2PrioCheckBox.getFont().getSize()-2f));
    iris2PrioCheckBox.setText("I2");
    iris2PrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_IRIS2));
    // Disabled and unticked, so findCheckBoxes never returns the I2 box in this state.
    iris2PrioCheckBox.setEnabled(false);
    iris2PrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(iris2PrioCheckBox, new GridBagConstraints());
    iris2PrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_IRIS2));

    zoomPrioCheckBox.setFont(zoomPrioCheckBox.getFont().deriveFont(zoomPrioCheckBox.getFont().getSize()-2f));
    zoomPrioCheckBox.setSelected(true);
    zoomPrioCheckBox.setText("Z");
    zoomPrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_ZOOM));
    zoomPrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(zoomPrioCheckBox, new GridBagConstraints());
    zoomPrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_ZOOM));

    iocPrioCheckBox.setFont(iocPrioCheckBox.getFont().deriveFont(iocPrioCheckBox.getFont().getSize()-2f));
    iocPrioCheckBox.setSelected(true);
    iocPrioCheckBox.setText("A");
    iocPrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_INTERAXIAL));
    iocPrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(iocPrioCheckBox, new GridBagConstraints());
    iocPrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_INTERAXIAL));

    cvdPrioCheckBox.setFont(cvdPrioCheckBox.getFont().deriveFont(cvdPrioCheckBox.getFont().getSize()-2f));
    cvdPrioCheckBox.setSelected(true);
    cvdPrioCheckBox.setText("C");
    cvdPrioCheckBox.setToolTipText(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_CONVERGENCE));
    cvdPrioCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        prioChckBxActionPerformed(evt);
      }
    });
    inputFlagsPanel.add(cvdPrioCheckBox, new GridBagConstraints());
    cvdPrioCheckBox.getAccessibleContext().setAccessibleName(MotorEnum.nameFromMotorEnum(MotorEnum.INPUT_CONVERGENCE));

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 2, 0, 0);
    graphBtm.add(inputFlagsPanel, gridBagConstraints);

    jSeparator1.setOrientation(SwingConstants.VERTICAL);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    graphBtm.add(jSeparator1, gridBagConstraints);

    jSeparator2.setOrientation(SwingConstants.VERTICAL);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    graphBtm.add(jSeparator2, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    graphBtm.add(jSeparator3, gridBagConstraints);

    speedPanel.setLayout(new GridBagLayout());

    speedBtnGrp.add(timedRadioBtn);
    timedRadioBtn.setFont(timedRadioBtn.getFont().deriveFont(timedRadioBtn.getFont().getSize()-2f));
    // Timed is preselected and both radios start disabled, because From File is ticked by default.
    timedRadioBtn.setSelected(true);
    timedRadioBtn.setText("Timed");
    timedRadioBtn.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    speedPanel.add(timedRadioBtn, gridBagConstraints);

    speedBtnGrp.add(velocityRadioBtn);
    velocityRadioBtn.setFont(velocityRadioBtn.getFont().deriveFont(velocityRadioBtn.getFont().getSize()-2f));
    velocityRadioBtn.setText("Velocity");
    velocityRadioBtn.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    speedPanel.add(velocityRadioBtn, gridBagConstraints);

    fromFileCheckBox.setFont(fromFileCheckBox.getFont().deriveFont(fromFileCheckBox.getFont().getSize()-2f));
    fromFileCheckBox.setSelected(true);
    fromFileCheckBox.setText("From File");
    fromFileCheckBox.setToolTipText("Select to use speed mode from file");
    // From File starts ticked and disabled, so isTimedPlayback follows the reader's timed flag.
    fromFileCheckBox.setEnabled(false);
    fromFileCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fromFileCheckBoxActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    speedPanel.add(fromFileCheckBox, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    speedPanel.add(jSeparator4, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    graphBtm.add(speedPanel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    playerPanel.add(graphBtm, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    graphPanel.add(playerPanel, gridBagConstraints);

    // This panel receives the same PacketManager in setPacketManager.
    metaPanel.setBorder(BorderFactory.createTitledBorder("Metadata from spc"));
    metaPanel.setPreferredSize(new Dimension(600, 300));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    graphPanel.add(metaPanel, gridBagConstraints);

    add(graphPanel, BorderLayout.CENTER);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * The stop button always runs stop(), even without a file, which still resets the toggle and
   * icon.
   */
  private void stopBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopBtnActionPerformed
    this.stop();
  }//GEN-LAST:event_stopBtnActionPerformed

  private void loadLogBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadLogBtnActionPerformed
    this.loadRecordsFile();
  }//GEN-LAST:event_loadLogBtnActionPerformed

  /**
   * The toggle's new selection decides: selected resumes through restart, unselected pauses.
   */
  private void playPauseBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_playPauseBtnActionPerformed
    if(this.playPauseBtn.isSelected()){
      this.setPlayPauseIcon(true);
      this.restart();
    }else{
      this.setPlayPauseIcon(false);
      this.pause();
    }
  }//GEN-LAST:event_playPauseBtnActionPerformed

  /**
   * Runs loadLensInfo on its own thread so the Swing thread does not block during the register
   * reads and the download. Clearing dataNeverLoaded means a later play does not load lens data
   * again.
   */
  private void refreshLensInfoBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshLensInfoBtnActionPerformed
    if(this.dataNeverLoaded){
      this.dataNeverLoaded = false;
    }
    Thread refresh = new Thread( new Runnable() {
      public void run() {
        // Only a player that was playing is paused for the reload and restarted afterwards, from
        // the same record.
        int oldState = FizacPlayerPanel.this.playerState;
        try {
          FizacPlayerPanel.this.refreshLensInfoBtn.setEnabled(false);
          if (oldState == STATE_PLAY) {
            FizacPlayerPanel.this.pause();
          }
          // REFRESH keeps an RefreshTask tick or repeat from being mistaken for normal playback
          // while lens data loads.
          FizacPlayerPanel.this.playerState = STATE_REFRESH;
          System.out.println("player state switched to REFRESH in refreshLensInfoBtnActionPerformed()");
          FizacPlayerPanel.this.loadLensInfo();
        } catch (Exception e) {}
        finally {
          FizacPlayerPanel.this.refreshLensInfoBtn.setEnabled(true);
          if(oldState == STATE_PLAY)
            FizacPlayerPanel.this.restart();
        }
    }
  }, "FizacRefreshLensInfo");
    refresh.start();
  }//GEN-LAST:event_refreshLensInfoBtnActionPerformed

  /**
   * Only the tooltip changes here; autoUpdatePlayerValues reads the button's selection when the
   * end of the file is reached.
   */
  private void autoRepeatToggleButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoRepeatToggleButtonActionPerformed
    if(this.autoRepeatToggleButton.isSelected()){
      autoRepeatToggleButton.setToolTipText("Auto repeat is ON");
    }else{
      autoRepeatToggleButton.setToolTipText("Auto repeat is OFF");
    }
  }//GEN-LAST:event_autoRepeatToggleButtonActionPerformed

  private void prioChckBxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_prioChckBxActionPerformed
    // Rebuilds the mask from all boxes, not just the one clicked.
    this.updatePrioBits();
  }//GEN-LAST:event_prioChckBxActionPerformed

  private void fromFileCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fromFileCheckBoxActionPerformed
    // Unticking From File hands the timed or velocity choice to the radios.
    this.enableSpeedRadioBtns(!this.fromFileCheckBox.isSelected());
  }//GEN-LAST:event_fromFileCheckBoxActionPerformed

  
  /**
   * Fetches data from spc to know which lens is installed
   */
  private void performSPCPreLoad() throws InterruptedException, IOException, DownloadException
  {
    // Two blocking register-read handshakes come first: the lens index, then the interaxial and
    // convergence limits. The LUT download follows, using the lens index from the first step. The
    // subscription routes parameter responses to incomingPacket only for the register reads.
    subscribePacketManager(L2ParamResponsePacket.class);
    
    try {
      // lens register
      sendRegReadSelectedPacket(LENS_REG);
      
      // If the device does not answer within LOAD_TIMEOUT, the wait ends with an IOException.
      long deadline = System.currentTimeMillis() + LOAD_TIMEOUT;
      while (!loadDone)
      {
        if (System.currentTimeMillis() > deadline)
          throw new IOException("No answer to the register read");
        Thread.sleep(10);
      }
      loadDone = false;
      
      // ioc + cvd
      sendRegReadSelectedPacket(IOC_MIN_REG);
      
      deadline = System.currentTimeMillis() + LOAD_TIMEOUT;
      while (!loadDone)
      {
        if (System.currentTimeMillis() > deadline)
          throw new IOException("No answer to the register read");
        Thread.sleep(10);
      }
    } catch (IOException ex) {
      // Every read failure, including the timeout, leaves as an IOException wrapping the cause;
      // the finally below still unsubscribes.
      throw new IOException(ex);
    } 
    finally 
    {
      unsubscribePacketManager(L2ParamResponsePacket.class);
    }
    // Cleared so that only the LUT worker's own signal ends the next wait.
    loadDone = false;

    SwingWorker<Void, Void> lutWorker = loadLensLUTs();
    
    // loadDone is set by the LUT worker when it has finished; a worker that failed ends without it
    while (!loadDone && !lutWorker.isDone())
    {
      Thread.sleep(10);
    }
    // The worker finished without setting loadDone, which happens when doInBackground throws.
    if (!loadDone)
      throw new DownloadException("Lens LUT download failed");
    loadDone = false;
}
  
  
  /**
   * @return the packetManager
   */
  public PacketManager getPacketManager() {
    return this.packetManager;
  }

  /**
   * @param newPacketManager the packetManager to set
   */
  public void setPacketManager(PacketManager newPacketManager) {
    // Connection "state" events re-run activatePlayerControls, so the player is enabled or
    // disabled as the link changes. The same manager goes to the LUT downloader and the metadata
    // panel.
    this.packetManager = newPacketManager;
    this.packetManager.addConnectionStatePropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if ((evt.getPropertyName().equalsIgnoreCase("state")) && evt.getNewValue() instanceof ConnectionState) {
                FizacPlayerPanel.this.activatePlayerControls();
            }
        }
    });
    this.lutManager.setPacketManager(this.packetManager);
    this.metaPanel.setPacketManager(this.packetManager);
  }

  /**
   * Subscribes this panel for one level-2 packet class, skipping it when a matching subscriber is
   * already registered so responses are not delivered twice.
   */
  private void subscribePacketManager(Class level2PacketClass) {
    if (null != this.packetManager) {
      // check if subscription already exists
      for (SubscriptionMemory.SubscriberDescriptor descriptor : this.packetManager.subscriptionMemory.subscribers) {
        if (descriptor.matches(this) && descriptor.matches(level2PacketClass)) {
          return;
        }
      }
      
      this.packetManager.subscriptionMemory.subscribe(this, level2PacketClass);
    }
  }

  /**
   * Unsubscribes only when a matching descriptor for this panel and class is present.
   */
  private void unsubscribePacketManager(Class level2PacketClass) {
    if(null != this.packetManager) {
      boolean unsubscribe = false;
      // check if subscription already exists
      for (SubscriptionMemory.SubscriberDescriptor descriptor : this.packetManager.subscriptionMemory.subscribers) {
        if (descriptor.matches(this) && descriptor.matches(level2PacketClass)) {
          unsubscribe = true;
        }
      }
      
      if(unsubscribe) {
        this.packetManager.subscriptionMemory.unsubscribe(this, level2PacketClass);
      }
    }
  }
  
  /**
   * Removes every subscription this panel holds, whatever the packet class.
   */
  private void unsubscribePacketManagerAll() {
    if(null != this.packetManager) {
      this.packetManager.subscriptionMemory.unsubscribe(this);
    }
  }
  
  /**
   * Handles parameter responses from the SPC.
   */
  public void incomingPacket(L1Packet l1packet) {
    // Only parameter responses are handled; any other payload is ignored.
    if (!(l1packet.payload instanceof L2ParamResponsePacket))
      return;

    L2ParamResponsePacket l2packet  = (L2ParamResponsePacket) l1packet.payload;
    applyParamSelectedLensResponse(l2packet);
  }
   
  /**
   * Takes the lens index or the interaxial and convergence
   * limits from the answered param set.
   *
   * @param l2packet the response
   */
  private void applyParamSelectedLensResponse(L2ParamResponsePacket l2packet){
    // Scans the response's addresses until one is recognised. LENS_REG takes the first value as
    // the lens index. Any of 80, 81 or 82 applies the limit set and ends the scan. Both cases set
    // loadDone for the waiting preload.
    int addr = 0;
    boolean lensMeta = false;
    int num = l2packet.getNumParams();
    for(int i = 0; i < num; ++i){
      addr = l2packet.getAddress(i);
      lensMeta = false;
      switch(addr){
        case LENS_REG:
          // The value is taken from entry 0, which holds LENS_REG because the read for it starts
          // at that register.
          this.lens = l2packet.getValue(0);  
          this.loadDone = true;
        break;

        // here the lens properties are loaded, i.e. the interaxial and convergence values
        case IOC_MIN_REG:
        case IOC_MAX_REG:
        case CVD_MIN_REG:

         lensMeta = true;
        default:
          break;
      }
      if(lensMeta){
        // init table for interaxial and covergence limits
        if (mPosEx == null)
          mPosEx = new MotorPositionExtrapolator();
        // The limits are taken by position 0, 1 and 2, not by the matched address. The read of
        // IOC_MIN_REG requests registers 80 to 85, so positions 0 to 2 are registers 80, 81 and
        // 82.
        mPosEx.setMinInteraxial(l2packet.getValue(0));
        mPosEx.setMaxInteraxial(l2packet.getValue(1));
        mPosEx.setMinConvergence(l2packet.getValue(2));
        this.loadDone = true;
        break;
      }
    }
  }
  
  /**
   * 
   * @param reg Address of register to read
   * @throws IOException if the packetmanager has trouble
   */
  private void sendRegReadSelectedPacket(int reg) throws IOException {

    // Requests six consecutive registers starting at reg on page 1 of the SPC device. Example: reg
    // 80 asks for 80 to 85. Without a PacketManager it throws, which loadLensInfo reports as a
    // connection error.
    int page = 1;
    int len = 6; // number of consecutive registers to read
    int dev = SPC_ADDRESS;

    // L2 packet
    L2ParamGetPacket l2packet = new L2ParamGetPacket();
    l2packet.setPage(page);
    l2packet.setNumParams(len);
    for (int i = 0; i < len; i++) {
      l2packet.setAddress(i, reg + i);
    }

    // L1 packet
    L1Packet l1packet = new L1Packet();
    l1packet.senderAddress = DaisyAddress.pcAddress();
    l1packet.receiverAddress = new DaisyAddress(dev, page);
    l1packet.payload = l2packet;
    if (this.packetManager != null)
      this.packetManager.sendPacket(l1packet);
    else
      throw new IOException("No PacketManager set");
  }
  
  private SwingWorker<Void, Void> loadLensLUTs() throws DownloadException
  {
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
    {
      @Override
      protected Void doInBackground() throws DownloadException
      {
        // Each lens has two pages: FI first, then ZA. Lens 2, for example, uses the METADATA_FI_00
        // page + 4 and + 5.
        byte fiPage = (byte)(LutEnum.METADATA_FI_00.getPage() + (2 * FizacPlayerPanel.this.lens));
        byte zaPage = (byte)(fiPage + 1);
        int[] fiLut = new int[PAGE_ENTRIES];
        int[] zaLut = new int[PAGE_ENTRIES];

        int[] focusCurve = new int[PAGE_ENTRIES / 2];
        int[] irisCurve = new int[PAGE_ENTRIES / 2];
        int[] zoomCurve = new int[PAGE_ENTRIES / 2];
        int[] interaxialCurve = new int[PAGE_ENTRIES / 2];

        // lensInfo receives the interaxial curve as its configuration and then supplies the short
        // name shown in the lens label.
        Spc7000LensInfo lensInfo = new Spc7000LensInfo(Spc7000LensInfo.getLensPage(0));
        lensInfo.setValue(Spc7000LensInfo.Fields.VERSION, lensInfo.getVersion());

        // FI page contains focus and iris
        int[] fiData = Utils.convertToIntArray(FizacPlayerPanel.this.lutManager.download(fiPage));
        // Copies the downloaded values into the fixed-size page; entries not covered by the
        // download stay 0.
        for (int j = 0; j < fiData.length; j++)
        {
          fiLut[j] = fiData[j];
        }
        
        // ZA page contains zoom and interaxial
        int[] zaData = Utils.convertToIntArray(FizacPlayerPanel.this.lutManager.download(zaPage));
        for (int j = 0; j < zaData.length; j++)
        {
          zaLut[j] = zaData[j];
        }

        // Extract raw information from LUTs
        for (int idx = 0; idx < (PAGE_ENTRIES / 2); idx++)
        {
          focusCurve[idx] = fiLut[idx];
          irisCurve[idx] = fiLut[idx + (PAGE_ENTRIES / 2)];
          zoomCurve[idx] = zaLut[idx];
          interaxialCurve[idx] = zaLut[idx + (PAGE_ENTRIES / 2)];
        }

        // Only the interaxial values are set as configuration
        byte[] configBytes = Utils.convertToByteArrayBigEndian(interaxialCurve);
        lensInfo.setConfiguration(configBytes);

        FizacPlayerPanel.this.lensName = lensInfo.getStringValue(Spc7000LensInfo.Fields.SHORTNAME);

        // Signals performSPCPreLoad. The focus, iris and zoom curves go into a new extrapolator,
        // or into the one the limit response already created.
        FizacPlayerPanel.this.loadDone = true;
        if (FizacPlayerPanel.this.mPosEx == null)
          FizacPlayerPanel.this.mPosEx = new MotorPositionExtrapolator(focusCurve, irisCurve, zoomCurve, 0, 0, 0);
        else
          FizacPlayerPanel.this.mPosEx.setCurves(focusCurve, irisCurve, zoomCurve);
        return null;
      }
    };
    // doInBackground runs on a SwingWorker background thread. The worker is returned so
    // performSPCPreLoad can poll isDone alongside loadDone.
    worker.execute();
    return worker;
}
  
  /**
   * Registered on the slider's model, so events carry the model as source. While the thumb is
   * dragged, playback pauses and the record under it is played at once. On release, a player left
   * paused with its toggle selected and no task restarts from that record.
   */
  class SliderModelListener implements ChangeListener {

		public void stateChanged(ChangeEvent evt) {
      Object source = evt.getSource();
      if(source instanceof BoundedRangeModel){
        BoundedRangeModel model = (BoundedRangeModel)source;
        // Only release, or a programmatic setValue, reaches here. A playing player still has its
        // task, so updateSlider calls do not restart it.
        if(!model.getValueIsAdjusting()){
          if(FizacPlayerPanel.this.playerState == STATE_PAUSE 
              && FizacPlayerPanel.this.playPauseBtn.isSelected() 
              && FizacPlayerPanel.this.refreshTask == null){
            //start player if it was running before adjusting
            FizacPlayerPanel.this.restart();
          }
        }else{
          if(FizacPlayerPanel.this.playPauseBtn.isSelected()){
            FizacPlayerPanel.this.pause();
          }
          // player can continue if it was running, because the 
          // refresh task is nulled here and set again when adjustment ends.
          if(FizacPlayerPanel.this.refreshTask == null){
            try {
              FizacPlayerPanel.this.recordCounter = model.getValue();
              FizacPlayerPanel.this.updatePlayerValues(FizacPlayerPanel.this.csvReader.getRecord(model.getValue()));
            } catch (IOException ex) {
              System.err.println("IOException trying to get record");
            }
          }
        }
      }else if(source instanceof JSlider){
        JSlider slider = (JSlider)source;
        if(!slider.getValueIsAdjusting()){
        }
      }else{
        System.out.println("Something changed: " + source);
      }
		}
	};

  /**
   * Fizaci timer task
   * Player runs only if it is not stopped.
   */
  private class RefreshTask extends TimerTask {
    /**
     * Update player
     */
    public void run() {
      // are we actually playing?
      if(FizacPlayerPanel.this.playerState!=STATE_STOP)
        FizacPlayerPanel.this.autoUpdatePlayerValues();
    }
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JToggleButton autoRepeatToggleButton;
  private JLabel currentLensLabel;
  private JCheckBox cvdPrioCheckBox;
  private JLabel fileNameLabel;
  private JCheckBox focusPrioCheckBox;
  private JCheckBox fromFileCheckBox;
  private JPanel graphBtm;
  private JPanel graphPanel;
  private JPanel inputFlagsPanel;
  private JCheckBox iocPrioCheckBox;
  private JCheckBox iris1PrioCheckBox;
  private JCheckBox iris2PrioCheckBox;
  private JSeparator jSeparator1;
  private JSeparator jSeparator2;
  private JSeparator jSeparator3;
  private JSeparator jSeparator4;
  private JLabel lensInfoLabel;
  private JButton loadLogBtn;
  private Chart2D metaChart;
  private MetadataPanel metaPanel;
  /**
   * Its selection holds the intent to play. autoUpdatePlayerValues and SliderModelListener read it
   * alongside playerState.
   */
  private JToggleButton playPauseBtn;
  private JPanel playerCtrlsPanel;
  private JPanel playerPanel;
  private JLabel prioBitsLabel;
  private JLabel recordInfoLabel;
  private JSlider recordsProgressSlider;
  private JButton refreshLensInfoBtn;
  /**
   * Groups Timed and Velocity so that exactly one is selected.
   */
  private ButtonGroup speedBtnGrp;
  private JPanel speedPanel;
  private JLabel statusLabel;
  private JPanel statusPanel;
  private JButton stopBtn;
  private JRadioButton timedRadioBtn;
  private JRadioButton velocityRadioBtn;
  private JCheckBox zoomPrioCheckBox;
  // End of variables declaration//GEN-END:variables
}
