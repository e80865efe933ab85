/*
 * Builds the wizard's start screen. It is a Swing panel from which the user either starts a new
 * wizard or loads a saved .flexWiz file, picked by file dialog, by a clicked history entry or by
 * drag and drop onto the glass pane. Every load path goes through checkEnteredFilePath. That
 * method checks the .flexWiz file's [general] version and then requires a gui file and a lut file
 * with the same base name in the same folder. It reports the result through setStatusMessage codes
 * and the property changes "openFileError" and "loadFromFile". Outside the host GUI, an address
 * combo box and a timer task poll the BettyBrowser every two seconds and swap the connected and
 * disconnected icons; inside it those controls are removed and the history list is shown instead.
 * Listeners react to "start" and "loadFromFile", and cancelBettyUpTimerAndDelObserver stops the
 * non-daemon polling timer once the panel is done.
 */
package tsx.wizard.framework.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.gui.image.Cicon;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import zennotra.tb2basics.BettyHistory;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2gui.components.AddressComboBox;

import tsx.wizard.framework.utility.WizardConstants;
import tsx.wizard.framework.utility.WizardLoadable;

/**
 * WizardWelcomePanel generates the start view of the wizard. Outside of the
 * Flex-Three GUI the user chooses the IP address of the unit to connect to;
 * inside of it the IP controls are removed and a history of recently used
 * wizard files is shown. The user can start a new wizard or load a previously
 * saved wizard file (via file chooser, history or drag and drop).
 */
public class WizardWelcomePanel extends javax.swing.JPanel implements DropTargetListener {

  /**
   * Asks for the text/uri-list drop data as a java.lang.String, which is what lets drop() cast
   * getTransferData straight to String before passing it to textURIListToFileList.
   */
  private final static String URI_LIST_MIME_TYPE = "text/uri-list;class=java.lang.String";

  /**
   * This method converts a "text/uri-list"-formatted data into a list of
   * abstract pathnames representing files.
   * @param data String
   * @return List
   */
  private static List<File> textURIListToFileList(String data) {
    List<File> list = new java.util.ArrayList<File>(1);
    StringTokenizer st = new StringTokenizer(data, "\r\n");
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      if (s.startsWith("#")) {
        // the line is a comment
        continue;
      }
      try {
        java.net.URI uri = new java.net.URI(s);
        // new File(URI) accepts only absolute hierarchical file: URIs; any other URI, such as an
        // http one, throws IllegalArgumentException, which is caught below so one bad line does
        // not stop the remaining lines.
        File file = new File(uri);
        list.add(file);
      }
      catch (java.net.URISyntaxException e) {
        System.err.println("URISyntaxException while trying to process drag and drop for Linux");
      }
      catch (IllegalArgumentException e) {
        System.err.println("IllegalArgumentException while trying to process drag and drop for Linux");
      }
    }
    return list;
  }
  //***** flags for calibration initiation *****
  /**
   * flag for if the wizard is started from inside of the Flex-Three GUI
   */
  private boolean isInside3FlexCC = false;
  /**
   * flag for if a file chosen is valid (gets changed by the method
   * checkEnteredFilePath(File file)
   *
   * @see #checkEnteredFilePath(File file)
   */
  private boolean validFile = false;
  //***** flags for internal ip setings *****
  /**
   * counts detected connection state changes, reset by getSetChanged(true)
   *
   * @see WizardWelcomePanel.UpdateTask
   */
  private int changeCount = 0;
  /**
   * Icon when flio is connected
   */
  private ImageIcon connectedIcon = null;
  /**
   * Icon when flio is disconnected
   */
  private ImageIcon disconnectedIcon = null;
  /**
   * the loadable wizard data of the chosen file
   * @see WizardLoadable
   */
  private WizardLoadable loadObject;
  /**
   * timer running the connection update task
   */
  private Timer updateTimer;
  /**
   * update task querying periodically the connection state
   */
  private UpdateTask up;
  /**
   * Connection state last shown by the icon; written only by update_Connected and compared by
   * UpdateTask against the browser's live state on each timer tick.
   */
  private boolean stateConnected = false;
  /**
   * the Talker for FLIO (flexLabIO) connection
   */
  private BettyBrowser bb;
  /**
   * for choosing a wizard file to load from
   */
  private TFCCFileChooser loadFileChooser;
  /**
   * shows on top of everything if the drop target is activated
   */
  private WizardGlassPane glassPane;

  /**
   * Drop target to enable drag&drop for opening .flexWiz files
   */
  private DropTarget dropTarget;


  /**
   * Creates new form WizardWelcomePanel
   *
   * @param typeTitle String
   * @param isInside3FlexCC boolean
   * @param glassPane WizardGlassPane
   */
  public WizardWelcomePanel(String typeTitle, boolean isInside3FlexCC, WizardGlassPane glassPane) {
    // general initialization stuff
    initComponents();
    // Replaces the HTML headline that initComponents set, so initComponents must run first or the
    // label would still be null.
    headLineLabel.setText(typeTitle);
    this.isInside3FlexCC = isInside3FlexCC;
    // Outside the host GUI the icons are loaded and the label starts as disconnected until
    // setBettyBrowser updates it. Inside, removeIPChoosing also sets ipAddressCombo and
    // ipAddressLabel to null, so setBettyBrowser, setHistory, setSelectedIP and getSelectedIP need
    // the outside case.
    if (!this.isInside3FlexCC) {
      disconnectedIcon = Cicon.NetworkDisconn.getIcon();
      connectedIcon = Cicon.NetworkConn.getIcon();
      ipAddressLabel.setIcon(disconnectedIcon);
    } else {
      this.removeIPChoosing();
    }
    this.createKeyBindings();

    this.glassPane = glassPane;
    // Drops are registered on the glass pane rather than on this panel, so files reach drop() only
    // when dropped onto that pane; the DropTarget is kept so cancelBettyUpTimerAndDelObserver can
    // detach it.
    dropTarget = new DropTarget(this.glassPane, this);

    loadFileChooser = new TFCCFileChooser("calibwiz"); //NOI18N
    loadFileChooser.setAcceptAllFileFilterUsed(false);
    loadFileChooser.setApproveButtonText("Load");
    loadFileChooser.setDialogTitle("Choose a directory to load from");
    loadFileChooser.setFileHidingEnabled(true);
    // These chooser settings are only initial: loadBtnActionPerformed switches to FILES_ONLY and
    // shows hidden files before every dialog.
    loadFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    loadFileChooser.setDoubleBuffered(true);
    // The filter keeps directories so the user can navigate, and it compares suffixes in lower
    // case: ".flexWiz".toLowerCase() is ".flexwiz", so both run.flexWiz and run.FLEXWIZ are
    // listed.
    loadFileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

      public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".flexWiz".toLowerCase());
      }

      public String getDescription() {
        return "Flex Wizard (*.flexWiz)";
      }
    });

    // Codes 100 and 101 are positive, so setStatusMessage shows the empty icon with the text
    // WizardConstants maps to each. The history list is built only inside the host GUI; otherwise
    // wizardHistoryPanel stays empty.
    if (isInside3FlexCC) {
      setStatusMessage(100);
      createWizardHistory();
    } else {
      setStatusMessage(101);
    }
  }

  private void createKeyBindings() {
    // WHEN_IN_FOCUSED_WINDOW fires the bindings whichever child has focus, so Ctrl+N and Ctrl+L
    // work while the combo box or a button is focused.
    final javax.swing.InputMap imap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK), "newWiz");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK), "loadWiz");

    javax.swing.AbstractAction loadWizAction = new javax.swing.AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Ctrl+L opens the same file chooser as the Load button.
        loadBtnActionPerformed(e);
      }
    };

    javax.swing.AbstractAction newWizAction = new javax.swing.AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Ctrl+N calls the handler without going through the button, which is why
        // newWizBtnActionPerformed checks isEnabled itself.
        newWizBtnActionPerformed(e);
      }
    };

    final javax.swing.ActionMap amap = this.getActionMap();
    amap.put("loadWiz", loadWizAction);
    amap.put("newWiz", newWizAction);
  }

  private void createWizardHistory() {
    List<String> wizHistory = WizardConstants.initiateWizardHistory();
    // One label goes into column 0 per history entry, in rows 0 to n-1, anchored west with 2
    // pixels above and below. The same constraints object is reused with only gridy moving, which
    // works because GridBagLayout copies constraints when a component is added. validate() lays
    // out the labels, since they are added after the form was built.
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.insets = new Insets(2, 0, 2, 0);
    gc.anchor = GridBagConstraints.WEST;
    for (int i = 0; i < wizHistory.size(); i++) {
      addItemToWizardHistory(createWizHistoryLabel(wizHistory.get(i)), gc);
      gc.gridy++;
    }
    validate();
  }

  private JLabel createWizHistoryLabel(final String path) {
    // The label's text is the path, and a click reads that text back into a File. An entry may
    // therefore name a file or a folder, and it goes through the same checks as any other load.
    final JLabel label = new JLabel(path);
    label.setFont(label.getFont().deriveFont(java.awt.Font.PLAIN));
    label.setFont(label.getFont().deriveFont(10.0f));
    label.setForeground(Color.lightGray);
    label.addMouseListener(new java.awt.event.MouseListener() {

      public void mouseClicked(java.awt.event.MouseEvent e) {
        checkEnteredFilePath(new File(label.getText()));
        // Resets the hand cursor on the glass pane right after the load attempt, without waiting
        // for the pointer to leave the label.
        setMouseOverCursor(false);
      }

      public void mousePressed(java.awt.event.MouseEvent e) {
        // Pressed and released switch between white and light gray for click feedback; entering
        // and leaving do the same and also switch the cursor.
        label.setForeground(Color.white);
      }

      public void mouseReleased(java.awt.event.MouseEvent e) {
        label.setForeground(Color.lightGray);
      }

      public void mouseEntered(java.awt.event.MouseEvent e) {
        setMouseOverCursor(true);
        label.setForeground(Color.white);
      }

      public void mouseExited(java.awt.event.MouseEvent e) {
        setMouseOverCursor(false);
        label.setForeground(Color.lightGray);
      }
    });
    return label;
  }

  private void addItemToWizardHistory(JLabel item, GridBagConstraints gc) {
    wizardHistoryPanel.add(item, gc);


  }

  /**
   * Hides the IP label and combo box, removes them from the layout and drops both references. New
   * is enabled explicitly because outside the host GUI its state comes only from
   * ipAddressComboPropertyChange.
   */
  private void removeIPChoosing() {
    ipAddressCombo.setVisible(false);
    ipAddressLabel.setVisible(false);
    controlsBackPanel.remove(ipAddressCombo);
    controlsBackPanel.remove(ipAddressLabel);
    ipAddressCombo = null;
    ipAddressLabel = null;
    newWizBtn.setEnabled(true);
  }

  private String checkDirectoryForValidFlexWizFile(File file) {
    // Returns "<name>;<code>". The code is -10 when FILEFILTER_FLEX_WIZARD accepts no file in the
    // folder or listFiles returns null, and -30 when it accepts more than one. Otherwise it is the
    // single file's name with its checkForValidFlexWizFile code. Example: a folder whose only
    // accepted file is run.flexWiz with version 1.000 gives "run.flexWiz;0"; an empty folder gives
    // ";-10".
    File[] files = file.listFiles(WizardConstants.FILEFILTER_FLEX_WIZARD());
    int returnVal = 0;
    String s = "";
    if ((files == null) || (files.length == 0)) {
      returnVal = -10;
    } else if (files.length != 1) {
      returnVal = -30;//folder contains more than one flexWiz file
    } else {
      returnVal = checkForValidFlexWizFile((File) Array.get(files, 0));
      s = ((File) Array.get(files, 0)).getName();
    }

    return s + ";" + String.valueOf(returnVal);
  }

  private int checkForValidFlexWizFile(File file) {
    // Only [general] and [rig] headers change the tracked section; any other header leaves it as
    // it was. The first line under [general] that contains "version" decides the result: the field
    // after its first '=' must equal 1.000, ignoring case, to give 0, and any other value gives
    // -20. With no such line the result stays -40. Example: "[general]", "name=x", "version=1.000"
    // gives 0, while "version=2.000" gives -20.
    int returnVal = -40;

    try {
      FileInputStream fis = new FileInputStream(file);
      InputStreamReader isr = new InputStreamReader(fis);
      BufferedReader br = new BufferedReader(isr);
      String x = "";
      String section = "";
      while ((x = br.readLine()) != null) {
        if (x.equalsIgnoreCase("[general]") || x.equalsIgnoreCase("[rig]")) {
          section = x;
        } else if (section.equalsIgnoreCase("[general]") && x.contains("version")) {
          if (x.split("=")[1].equalsIgnoreCase("1.000")) {
            returnVal = 0;
          } else {
            returnVal = -20;//file is not compatible
          }
          break; //no more lines necessarily to check
        }
      }
      br.close();
      fis.close();
      isr.close();

    } catch (IOException ex) {
      Logger.getLogger(WizardWelcomePanel.class.getName()).log(Level.SEVERE, null, ex);
      returnVal = -50;//file corrupt
    } finally {
      // The return inside finally discards any exception, so this method never throws and the
      // caller always gets 0, -20, -40 or -50.
      return returnVal;
    }
  }

  private int checkForNeededFilesToLoad(File file, String fileNameWithoutExtension) {
    // Keeps the listed files whose base name equals fileNameWithoutExtension, ignoring case. A
    // name ending in gui must also pass checkVersion; a name ending in lut counts as found. Both
    // found gives 0, neither gives -80, lut only gives -65, and gui only gives -60. A gui file
    // that fails checkVersion counts as not found, so an incompatible run.gui next to run.lut
    // yields -65, not -20.
    File[] files = file.listFiles(WizardConstants.FILEFILTER_LUT_AND_ADDITIONAL());
    //We need to check for guiFiles and for lutFiles.
    //try to find file with same name and right extension
    //first for gui file as it is smaller and check version (compatible has to be)
    int returnVal = 0;
    boolean guiFound = false;
    boolean lutFound = false;
    for (File f : files) { //files are gui and lut files
      if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(fileNameWithoutExtension)) {
        if (f.getName().toLowerCase().endsWith("gui")) {
          returnVal = checkVersion(f);
          if (returnVal == 0) {
            guiFound = true;
          }
        } else if (f.getName().toLowerCase().endsWith("lut")) {
          lutFound = true;
        }
        // Stops as soon as both companions are found, so later files with the same base name are
        // not examined.
        if (guiFound && lutFound) {
          break; //no more files necessarily to check
        }
      }
    }
    if (guiFound && lutFound) {
      returnVal = 0;
    } else {
      if (!guiFound && !lutFound) {
        returnVal = -80; //no corresponding guiFile and lutFile
      } else if (!guiFound) {
        returnVal = -65; //no corresponding guiFile
      } else if (!lutFound) {
        returnVal = -60; //no corresponding lutFile
      }
    }

    return returnVal;
  }

  private int checkVersion(File f) {
    // Returns 0 for a compatible gui file or one whose first line under [general] has no version,
    // -20 for another version, -40 when no [general] header exists and -50 on a read error. The
    // return in finally keeps any exception from leaving the method.
    int returnVal = 0;
    FileInputStream fis = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    try {
      fis = new FileInputStream(f.getAbsolutePath());
      isr = new InputStreamReader(fis);
      br = new BufferedReader(isr);

      // The gui file's sections are written in sorted order, so its [general] header is looked
      // for; the first line after it that is not blank holds the version. If that line has no
      // "version", the result stays 0.
      String x = br.readLine();
      while (x != null && !x.equalsIgnoreCase("[general]")) {
        x = br.readLine();
      }
      if (x != null) {
        do {
          x = br.readLine();
        } while (x != null && x.isEmpty());
        if (x.contains("version")) {
          if (x.split("=")[1].equalsIgnoreCase("1.000")) {
            returnVal = 0;
          } else {
            returnVal = -20;//file is not compatible
          }
        }
      } else {
        returnVal = -40;//file is corrupt
      }

      br.close();
      fis.close();
      isr.close();

    } catch (IOException ex) {
      Logger.getLogger(WizardWelcomePanel.class.getName()).log(Level.SEVERE, null, ex);
      returnVal = -50;//file corrupt
    } finally {
      return returnVal;
    }
  }

  /**
   * Depending on the given file, this method tries to find a vaild calibration
   * data set and load's it as the data stored at the last point of a rcent
   * calibration
   *
   * @param file File can be a file or a directory
   */
  private void checkEnteredFilePath(File file) {
    // Resets the status line to its idle text and clears validFile before any check, so a failed
    // attempt never leaves an earlier success showing.
    if (isInside3FlexCC) {
      setStatusMessage(100);
    } else {
      setStatusMessage(101);
    }
    String fileNameWithoutExtension = "";
    int errType = 0;
    // dir starts as the given path and, for a file, becomes its parent, since
    // checkForNeededFilesToLoad and WizardLoadable both work from a folder plus a base name.
    File dir = file;
    validFile = false;
    if (file.isDirectory()) {
      String tmp = this.checkDirectoryForValidFlexWizFile(file); //returns "<filename>;<status code>", negative codes are errors
      // The text after ';', for example "-30", decodes to -30. A negative directory code returns
      // here with only the status message, without the openFileError event that the file branch
      // and the companion check fire.
      if (Integer.decode(tmp.substring(tmp.indexOf(";") + 1)) < 0) {
        setStatusMessage(Integer.decode(tmp.substring(tmp.indexOf(";") + 1)));
        return;
      }
      fileNameWithoutExtension = FlexCCUtilities.getFileNameWithoutExtension(tmp.substring(0, tmp.indexOf(";")));
      errType = Integer.decode(tmp.substring(tmp.indexOf(";") + 1));
    } else {
      // This suffix test is case-sensitive, so a path ending in .FLEXWIZ is rejected with -10 even
      // though the chooser's filter lists it.
      if (!file.getName().endsWith(".flexWiz")) {
        errType = -10; //filename doesn't end with .flexWiz, so return error code
      } else {
        fileNameWithoutExtension = FlexCCUtilities.getFileNameWithoutExtension(file.getName());
        errType = this.checkForValidFlexWizFile(file);
        if (errType > -1) {
          // The path is added to the wizard history as soon as the .flexWiz file itself passes,
          // before its gui and lut companions are checked; folder loads never add an entry.
          WizardConstants.saveWizardHistoryItems(file.getAbsolutePath());
        }
        dir = new File(file.getParent());
      }
    }

    if (errType < 0) {
      setStatusMessage(errType);
      // The Object overload of firePropertyChange is used with a null new value, so the event
      // always fires and listeners find the error code in the old value.
      firePropertyChange("openFileError", errType, null);
      return;
    }
    int neededFiles = this.checkForNeededFilesToLoad(dir, fileNameWithoutExtension);
    if (neededFiles != 0) {//negative values mean corresponding files are missing or invalid
      setStatusMessage(neededFiles);
      // The int overload fires with the companion code as the old value and the wizard file's own
      // code as the new value. The two always differ, because neededFiles is negative here and
      // errType is not.
      firePropertyChange("openFileError", neededFiles, errType);
      return;
    }

    // Every check returned 0 to reach this point, so errType is 0 and the ok icon shows before
    // loadFromFile passes the WizardLoadable to listeners.
    setStatusMessage(errType);
    loadObject = new WizardLoadable(dir, fileNameWithoutExtension);
    validFile = true;
    loadAction();
  }

  public void cancelBettyUpTimerAndDelObserver() {
    // Detaching the DropTarget stops drops on the glass pane from reaching this panel. The timer
    // part runs only after setBettyBrowser: it cancels the task, purges and stops the non-daemon
    // timer thread so polling ends, and removes the combo box from the browser's observers.
    if (dropTarget != null) {
      dropTarget.setComponent(null);
    }
    if (up != null) {
      up.cancel();
      updateTimer.purge();
      updateTimer.cancel();
      up = null;
      updateTimer = null;
      bb.deleteObserver(ipAddressCombo);
    }
  }

  private void loadAction() {
    // The old value is null and loadObject is not, so the event always fires; listeners take the
    // WizardLoadable from the new value.
    firePropertyChange("loadFromFile", null, loadObject);
  }

  /**
   * Synchronized because it runs on the caller's thread from setBettyBrowser and on the timer
   * thread from UpdateTask; a browser that is not set counts as disconnected.
   */
  private synchronized void update_Connected() {
    if (bb != null && bb.isConnected()) {
      ipAddressLabel.setIcon(connectedIcon);
      stateConnected = true;
    } else {
      ipAddressLabel.setIcon(disconnectedIcon);
      stateConnected = false;
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    headBackPanel = new javax.swing.JPanel();
    jSeparator2 = new javax.swing.JSeparator();
    headLineLabel = new javax.swing.JLabel();
    centerBackPanel = new javax.swing.JPanel();
    controlsBackPanel = new javax.swing.JPanel();
    loadBtn = new javax.swing.JButton();
    newWizBtn = new javax.swing.JButton();
    statusLabel = new javax.swing.JLabel();
    statusIconLabel = new javax.swing.JLabel();
    jSeparator1 = new javax.swing.JSeparator();
    jSeparator3 = new javax.swing.JSeparator();
    ipAddressLabel = new javax.swing.JLabel();
    ipAddressCombo = new AddressComboBox();
    wizardHistoryBackPanel = new javax.swing.JPanel();
    wizardHistoryPanel = new javax.swing.JPanel();

    setBackground(new java.awt.Color(0, 0, 0));
    setForeground(new java.awt.Color(255, 255, 255));
    setLayout(new java.awt.BorderLayout());

    headBackPanel.setBackground(new java.awt.Color(0, 0, 0));
    headBackPanel.setForeground(new java.awt.Color(255, 255, 255));
    headBackPanel.setLayout(new java.awt.GridBagLayout());

    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.insets = new java.awt.Insets(3, 0, 3, 0);
    headBackPanel.add(jSeparator2, gridBagConstraints);

    headLineLabel.setFont(headLineLabel.getFont().deriveFont(48f));
    headLineLabel.setForeground(new java.awt.Color(255, 255, 255));
    headLineLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    headLineLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/wizard-32x32.png"))); // NOI18N
    // Placeholder headline; the constructor replaces it with typeTitle.
    headLineLabel.setText("<html>     <head>        </head>     <body>         <p style=\"font-family:Tahoma\">             <span style=\"color:silver\">TS-x</span> Calibration Wizard         </p>     </body> </html>");
    headLineLabel.setIconTextGap(20);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
    headBackPanel.add(headLineLabel, gridBagConstraints);

    add(headBackPanel, java.awt.BorderLayout.NORTH);

    centerBackPanel.setBackground(new java.awt.Color(51, 51, 51));
    centerBackPanel.setLayout(new java.awt.GridBagLayout());

    controlsBackPanel.setBackground(new java.awt.Color(102, 102, 102));
    // Grid of controlsBackPanel: row 1 holds the IP label, the IP combo, New and Load in columns 1
    // to 4; row 2 the history panel; row 3 the status icon and text; row 4 a separator.
    controlsBackPanel.setLayout(new java.awt.GridBagLayout());

    loadBtn.setBackground(new java.awt.Color(102, 102, 102));
    loadBtn.setFont(loadBtn.getFont().deriveFont(loadBtn.getFont().getStyle() | java.awt.Font.BOLD, 24));
    loadBtn.setText("Load");
    loadBtn.setToolTipText("Start loading last state of a chosen wizard file");
    loadBtn.setBorderPainted(false);
    loadBtn.setDoubleBuffered(true);
    loadBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
    loadBtn.setMaximumSize(new java.awt.Dimension(200, 50));
    loadBtn.setMinimumSize(new java.awt.Dimension(80, 35));
    loadBtn.setName("loadWizButton"); // NOI18N
    loadBtn.setPreferredSize(new java.awt.Dimension(80, 35));
    loadBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        loadBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
    controlsBackPanel.add(loadBtn, gridBagConstraints);

    newWizBtn.setBackground(new java.awt.Color(102, 102, 102));
    newWizBtn.setFont(newWizBtn.getFont().deriveFont(newWizBtn.getFont().getStyle() | java.awt.Font.BOLD, 24));
    newWizBtn.setText("New");
    newWizBtn.setToolTipText("Start from beginning");
    newWizBtn.setBorderPainted(false);
    newWizBtn.setDoubleBuffered(true);
    newWizBtn.setFocusCycleRoot(true);
    newWizBtn.setFocusPainted(false);
    newWizBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
    newWizBtn.setMaximumSize(new java.awt.Dimension(200, 50));
    newWizBtn.setMinimumSize(new java.awt.Dimension(80, 35));
    newWizBtn.setMultiClickThreshhold(2L);
    newWizBtn.setName("newWizButton"); // NOI18N
    newWizBtn.setPreferredSize(new java.awt.Dimension(80, 35));
    newWizBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        newWizBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.weightx = 1.0;
    controlsBackPanel.add(newWizBtn, gridBagConstraints);

    statusLabel.setFont(new java.awt.Font("Tahoma", 1, 10));
    statusLabel.setForeground(new java.awt.Color(204, 204, 204));
    statusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/emptyIcon_10.png"))); // NOI18N
    statusLabel.setText("No file chosen.");
    statusLabel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, java.awt.Color.darkGray, java.awt.Color.lightGray, java.awt.Color.darkGray, java.awt.Color.gray));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
    controlsBackPanel.add(statusLabel, gridBagConstraints);

    statusIconLabel.setText(" ");
    statusIconLabel.setMaximumSize(new java.awt.Dimension(16, 17));
    statusIconLabel.setMinimumSize(new java.awt.Dimension(16, 17));
    statusIconLabel.setPreferredSize(new java.awt.Dimension(16, 17));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
    controlsBackPanel.add(statusIconLabel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(7, 0, 0, 0);
    controlsBackPanel.add(jSeparator1, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 9, 0);
    controlsBackPanel.add(jSeparator3, gridBagConstraints);

    ipAddressLabel.setBackground(new java.awt.Color(242, 242, 242));
    ipAddressLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    ipAddressLabel.setForeground(new java.awt.Color(204, 204, 204));
    ipAddressLabel.setText("IP Address");
    ipAddressLabel.setMaximumSize(new java.awt.Dimension(100, 16));
    ipAddressLabel.setMinimumSize(new java.awt.Dimension(80, 16));
    ipAddressLabel.setPreferredSize(new java.awt.Dimension(90, 16));
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 5);
    controlsBackPanel.add(ipAddressLabel, gridBagConstraints);

    ipAddressCombo.setBackground(new java.awt.Color(102, 102, 102));
    ipAddressCombo.setMaximumRowCount(16);
    // Any property change on the combo box re-checks whether New may be enabled.
    ipAddressCombo.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        ipAddressComboPropertyChange(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new java.awt.Insets(0, 0, 1, 0);
    controlsBackPanel.add(ipAddressCombo, gridBagConstraints);

    wizardHistoryBackPanel.setOpaque(false);
    wizardHistoryBackPanel.setLayout(new java.awt.GridBagLayout());

    wizardHistoryPanel.setOpaque(false);
    wizardHistoryPanel.setLayout(new java.awt.GridBagLayout());
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
    wizardHistoryBackPanel.add(wizardHistoryPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new java.awt.Insets(10, 0, 5, 0);
    controlsBackPanel.add(wizardHistoryBackPanel, gridBagConstraints);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    centerBackPanel.add(controlsBackPanel, gridBagConstraints);

    add(centerBackPanel, java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  /**
   * Sets the cursor on the shared glass pane rather than on the hovered label; false restores the
   * default cursor.
   */
  private void setMouseOverCursor(boolean entered) {
    if (entered) {
      glassPane.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    } else {
      glassPane.setCursor(java.awt.Cursor.getDefaultCursor());
    }
  }

  /**
   * Returns true if the state has changed since the last call with true.
   *
   * @param reset If true, reset the changed state.
   * @return If state had changed.
   */
  private synchronized boolean getSetChanged(boolean reset) {
    // Example with the UpdateTask call: the shown state is disconnected and the browser connects,
    // so the argument is false, changeCount becomes 1 and true triggers update_Connected. On the
    // next tick the states match, so the argument is true, the count resets to 0 and true is
    // returned once more, giving one extra refresh. After that, matching ticks return false.
    if (reset) {
      if (changeCount > 0) {
        changeCount = 0;
        return true;
      }
      return false;
    } else {
      changeCount++;
      return true;
    }
  }

  public void setBettyBrowser(BettyBrowser browser) {
    bb = browser;
    ipAddressCombo.setBrowser(bb);

    // The task first runs after 1.5 s and then every 2 s on the named timer thread.
    // update_Connected is also called at once so the icon is right before the first tick. The
    // combo box must exist, since it receives the browser first.
    updateTimer = new Timer("WizardWelcomeBettyTimer");
    up = new UpdateTask();
    updateTimer.schedule(up, 1500, 2000);
    update_Connected();
  }

  public void setHistory(BettyHistory history) {
    ipAddressCombo.setHistory(history);
  }

  public void setSelectedIP(String ip) {
    ipAddressCombo.selectIP(ip);
  }

  public String getSelectedIP() {
    return ipAddressCombo.getExtractedSelectedItem();
  }

  /**
   * This method show's in the GUI depending on the given status message a short
   * message to the user to provide some additional informations
   * @param code int
   */
  public void setStatusMessage(int code) {
    // The sign of the code picks the icon: negative shows the warning icon, 0 the ok icon and
    // positive the empty icon. For example -65 shows the warning icon and 100 the empty one, each
    // with the text from GET_STATUS_MESSAGE.
    if (code < 0) {
      statusIconLabel.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/tsx/gui/icons/dialog-warning.png")));
    } else if (code == 0) {
      statusIconLabel.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/tsx/gui/icons/ok_16x16.png")));
    } else {
      statusIconLabel.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/tsx/gui/icons/emptyIcon_10.png")));
    }
    statusLabel.setText(WizardConstants.GET_STATUS_MESSAGE(code));
  }

  private void ipAddressComboPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_ipAddressComboPropertyChange
    // Outside the host GUI this is the only place that enables New, so an invalid or cleared
    // address disables it again.
    boolean enable = ipAddressCombo.hasValidIp();
    newWizBtn.setEnabled(enable);
  }//GEN-LAST:event_ipAddressComboPropertyChange

  private void newWizBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newWizBtnActionPerformed
    // The isEnabled check stops Ctrl+N from starting a second time after the button has disabled
    // itself. "start" fires through the Object overload with old value 2 and new value null, which
    // always differ.
    if (newWizBtn.isEnabled()) {
      newWizBtn.setEnabled(false);
      firePropertyChange("start", 2, null);
    }
  }//GEN-LAST:event_newWizBtnActionPerformed

  private void loadBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadBtnActionPerformed
    // Chooser options are forced before each dialog, overriding the constructor's
    // FILES_AND_DIRECTORIES, so only a file can be approved. A missing or non-regular selection
    // shows -80, and cancelling changes nothing.
    loadFileChooser.setFileHidingEnabled(false);
    loadFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    if (JFileChooser.APPROVE_OPTION == loadFileChooser.showOpenDialog(this)) {
      File sel = loadFileChooser.getSelectedFile();
      if (sel != null) {
        if (sel.exists() && sel.isFile()) {
          checkEnteredFilePath(sel);
        } else {
          setStatusMessage(-80);
        }
      }
    }
  }//GEN-LAST:event_loadBtnActionPerformed

  public void drop(DropTargetDropEvent dtde) {
    Transferable t;
    try {
      // Drops are ignored unless this panel is valid, showing and visible; the method then returns
      // before the drop is accepted.
      if (!isValid() || !isShowing() || !isVisible()) {
        return;
      }
      int action = dtde.getDropAction();
      dtde.acceptDrop(action);
      t = dtde.getTransferable();
      DataFlavor uriListFlavor = null;
      List transferData = null;
      try {
        uriListFlavor = new DataFlavor(URI_LIST_MIME_TYPE);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      // The Java file list flavor is tried first and the text/uri-list string second. Only the
      // first dropped item is used, and a first item that is not a File shows -80.
      if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {//Windows
        Object td = t.getTransferData(DataFlavor.javaFileListFlavor);
        if (!(td instanceof List)) {
          return;
        }
        transferData = (List) td;
      } else if (t.isDataFlavorSupported(uriListFlavor)) {//Linux
        String data = (String) t.getTransferData(uriListFlavor);
        transferData = textURIListToFileList(data);
      } else//no supported flavor
      {
        return;
      }

      File f = null;
      if (transferData.size() > 0) {
        Object file = transferData.get(0);
        if (!(file instanceof File)) {
          setStatusMessage(-80);
          dtde.dropComplete(true);
          return;
        }
        f = (File) file;
      }
      // The drop is reported as complete before validation, so the drag source is released even
      // when checkEnteredFilePath then rejects the file. Only an existing regular file is checked;
      // a folder or an empty list shows -80.
      dtde.dropComplete(true);
      if (f != null && f.exists() && f.isFile()) {
        checkEnteredFilePath(f);
      } else {
        setStatusMessage(-80);
      }
    } catch (UnsupportedFlavorException ufe) {
      System.err.println("unsupported flavor");
    } catch (java.io.IOException ioe) {
      System.err.println("ioexception");
    }
  }

  /**
   * No feedback is given while dragging; every decision about the dropped data is made in drop().
   */
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  public void dragExit(DropTargetEvent dte) {
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel centerBackPanel;
  private javax.swing.JPanel controlsBackPanel;
  private javax.swing.JPanel headBackPanel;
  private javax.swing.JLabel headLineLabel;
  /**
   * Set to null by removeIPChoosing inside the host GUI.
   */
  private AddressComboBox ipAddressCombo;
  private javax.swing.JLabel ipAddressLabel;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator jSeparator2;
  private javax.swing.JSeparator jSeparator3;
  private javax.swing.JButton loadBtn;
  private javax.swing.JButton newWizBtn;
  private javax.swing.JLabel statusIconLabel;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JPanel wizardHistoryBackPanel;
  private javax.swing.JPanel wizardHistoryPanel;
  // End of variables declaration//GEN-END:variables

  private class UpdateTask extends TimerTask {

    /**
     * Runs on the timer thread every 2 s. getSetChanged makes it call update_Connected when the
     * live and shown states differ, and once more on the tick after they match again.
     */
    @Override
    public void run() {
      if (getSetChanged(stateConnected == bb.isConnected())) {
        update_Connected();
      }
    }
  }
}
