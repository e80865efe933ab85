/*
 * Shows a binary debug log as a sortable three-column table (message number, debug class,
 * message), with a checkbox to filter each debug class and a colour for each class's text. Data
 * comes in through openFile, openUrl or a dropped .bin file. Each of these creates a new
 * LogParser, loads it and calls setTable with the mask built by getDbgMask. setTable rebuilds the
 * model, sorter and renderer from the parser's filtered list, and the checkboxes, colour buttons,
 * Refresh, Clear and F5 all end in that same rebuild. As a result the table follows the current
 * mask and the shared colors array, and saveFile writes either the parser's binary data or the
 * rows currently shown.
 */
package tb2log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import zennotra.tb2basics.TFCCFileChooser;

import tsx.gui.components.TristateCheckBox;

/**
 * A JPanel meant to be embedded, which is also its own DropTargetListener; only drop does any
 * work, and the other four drop callbacks are empty.
 */
public class LogParserPanel
  extends JPanel
  implements DropTargetListener {
  
  /**
   * Property name that drop fires with the dropped file's absolute path, so a container can
   * retitle itself after a drag-and-drop load.
   */
  public static final String ACTION_COMMAND_TITLE = "title";
  
  /* default extensions */
  private static final String DEFAULT_EXTENSION_BIN = ".bin";
  /**
   * Each extension keeps its leading dot. createFileFilter strips the dot for
   * FileNameExtensionFilter, and saveFile adds it back when appending to a file name.
   */
  private static final String DEFAULT_EXTENSION_LOG = ".log";
  private static final String DEFAULT_EXTENSION_TXT = ".txt";
  
  /* default colors */
  private static final Color DEFAULT_COLOR_ALL = new Color(0x000000);  
  /**
   * Defaults for colors[0] to colors[9], in the order initColors copies them; ALL and INFO both
   * default to black.
   */
  private static final Color DEFAULT_COLOR_CRITICAL = new Color(0xff0000);
  private static final Color DEFAULT_COLOR_ERROR = new Color(0xff6666);
  private static final Color DEFAULT_COLOR_INFO = new Color(0x000000);
  private static final Color DEFAULT_COLOR_SERIAL = new Color(0x999900);
  private static final Color DEFAULT_COLOR_COLA = new Color(0x663300);
  private static final Color DEFAULT_COLOR_NET = new Color(0x006600);
  private static final Color DEFAULT_COLOR_SYSTEM = new Color(0x000099);
  private static final Color DEFAULT_COLOR_LICENSE = new Color(0x006699);
  private static final Color DEFAULT_COLOR_AUTO = new Color(0x660066);
  
  /* table column sizes */
  private static final int COL_WIDTH_MSG_NUMBER = 60;
  /**
   * Widths in pixels. setDefaultTableProperties pins the first two columns to these widths and
   * gives the message column only a preferred width, so the message column takes up the rest.
   */
  private static final int COL_WIDTH_DBG_CLASS = 60;
  private static final int COL_WIDTH_MESSAGE = 125;
  
  /* some defines to access the table columns */
  private static final int IDX_MSG_NUMBER = 0;
  /**
   * Column positions shared by the model, the sorter, the renderer and both text save methods;
   * they must match the order of the header names in createTableModel.
   */
  private static final int IDX_DBG_CLASS = 1;
  private static final int IDX_MESSAGE = 2;
  
  /** for the file open dialog */
  private TFCCFileChooser jfcOpen;
  
  /** for the file save dialog */
  private TFCCFileChooser jfcSave;
  
  /**
   * some flag to highlight table rows
   */
  private boolean rowToggle = false;    
  
  /** the systemlogfile stuff */
  private LogParser log;  
  
  /** some colors */
  private Color colors[];
  
  /* the gui stuff */
  private JPanel centerPanel;
  private JPanel fillPanel;
  private JButton jButtonColorAll;
  private JButton jButtonColorAuto;
  private JButton jButtonColorCoLa;
  private JButton jButtonColorCritical;
  private JButton jButtonColorError;
  private JButton jButtonColorInfo;
  private JButton jButtonColorLicense;
  private JButton jButtonColorNet;
  private JButton jButtonColorSerial;
  private JButton jButtonColorSystem;
  private JButton jButtonFilter;
  private JButton jButtonRefresh;
  private JButton jButtonRefresh1;
  private JCheckBox jCheckBoxAuto;
  private JCheckBox jCheckBoxCoLa;
  private JCheckBox jCheckBoxCritical;
  private JCheckBox jCheckBoxError;
  private JCheckBox jCheckBoxInfo;
  private JCheckBox jCheckBoxLicense;
  private JCheckBox jCheckBoxNet;
  private JCheckBox jCheckBoxSerial;
  private JCheckBox jCheckBoxSystem;
  private JPanel jPanelClear;
  private JPanel jPanelFilter;
  private JPanel jPanelOptions;
  private JScrollPane jScrollPaneTable;
  private JTable jTableByte;
  private JLabel statusLabel;
  private JPanel statusPanel;
  private TristateCheckBox tristateCheckBoxSelectAll;  
  
  /** shows the filter controls or not */
  private boolean show = false;
  
  /** public methods *******************************************************************************************************/
  
  /**
   * standard constructor
   */
  public LogParserPanel() {
    // Runs first, because every later step configures components that initComponents creates.
    initComponents();
    
    /* initialize file open dialog */
    jfcOpen = new TFCCFileChooser( "systemlog" );
    // The open filter compares lowercased paths, so "TRACE.BIN" is listed too; directories stay
    // visible so the user can navigate.
    jfcOpen.setFileFilter( new FileFilter() {
      @Override
      public boolean accept( File f ) {
        return f.isDirectory() || ( f.isFile() && f.getAbsolutePath().toLowerCase().endsWith( DEFAULT_EXTENSION_BIN ) );
      }
      
      @Override
      public String getDescription() {
        return "Binary log file (*" + DEFAULT_EXTENSION_BIN + ")";
      }
    } );
    
    /* initialize file save dialog */
    jfcSave = new TFCCFileChooser( "systemlog" );
    // With the accept-all filter off, every selectable save filter comes from createFileFilter and
    // is a FileNameExtensionFilter, which the cast in saveFile relies on.
    jfcSave.setAcceptAllFileFilterUsed( false );
    FileFilter binFilter = createFileFilter( DEFAULT_EXTENSION_BIN );
    jfcSave.addChoosableFileFilter( binFilter );
    jfcSave.addChoosableFileFilter( createFileFilter( DEFAULT_EXTENSION_LOG ) );
    jfcSave.addChoosableFileFilter( createFileFilter( DEFAULT_EXTENSION_TXT ) );
    // Binary is preselected, so accepting the dialog without picking a type saves a .bin file.
    jfcSave.setFileFilter( binFilter );
    
    // Starting with an empty parser lets refresh, clear and setTable run before any file is
    // opened.
    log = new LogParser();
    // Replaces the initial model from initComponents with a zero-row model whose first header is
    // "No."; the column widths are reapplied right after because a new model rebuilds the columns.
    jTableByte.setModel( createTableModel( 0 ) );
    setDefaultTableProperties();
    // The options panel starts hidden because show starts false; jButtonFilter toggles the flag
    // and the visibility together.
    jPanelOptions.setVisible( show );
    
    addPrivateListeners();
    addDnDSupport();
    
    // Colours are set last because setColorButtons paints buttons that initComponents created.
    initColors();
  }
  
  /**
   * Builds the component tree: a table in a scroll pane, a collapsible options panel and its
   * toggle button side by side in centerPanel, and a one-line status bar at the bottom.
   */
  private void initComponents() {
    GridBagConstraints gridBagConstraints;
    
    centerPanel = new JPanel();
    jScrollPaneTable = new JScrollPane();
    jTableByte = new JTable();
    jPanelOptions = new JPanel();
    fillPanel = new JPanel();
    jPanelFilter = new JPanel();
    tristateCheckBoxSelectAll = new TristateCheckBox();
    jCheckBoxCritical = new JCheckBox();
    jCheckBoxError = new JCheckBox();
    jCheckBoxInfo = new JCheckBox();
    jCheckBoxSerial = new JCheckBox();
    jCheckBoxCoLa = new JCheckBox();
    jCheckBoxNet = new JCheckBox();
    jCheckBoxSystem = new JCheckBox();
    jCheckBoxLicense = new JCheckBox();
    jCheckBoxAuto = new JCheckBox();
    jButtonColorAll = new JButton();
    jButtonColorCritical = new JButton();
    jButtonColorError = new JButton();
    jButtonColorInfo = new JButton();
    jButtonColorSerial = new JButton();
    jButtonColorCoLa = new JButton();
    jButtonColorNet = new JButton();
    jButtonColorSystem = new JButton();
    jButtonColorLicense = new JButton();
    jButtonColorAuto = new JButton();
    jPanelClear = new JPanel();
    jButtonRefresh = new JButton();
    jButtonRefresh1 = new JButton();
    jButtonFilter = new JButton();
    statusPanel = new JPanel();
    statusLabel = new JLabel();
    
    setLayout( new BorderLayout() );
    
    centerPanel.setLayout( new GridBagLayout() );
    
    // This initial model only lasts until the constructor installs the one from createTableModel;
    // setTable then replaces the model again on every rebuild.
    jTableByte.setModel( new DefaultTableModel(
                                               new Object[][] {
                                               
                                               },
                                               new String[] {
                                               "Msg.-No.", "Dbg.-Class", "Message"
                                               }
                                               ) {
      boolean[] canEdit = new boolean[] {
        false, false, false
      };
      
      @Override
      public boolean isCellEditable( int rowIndex, int columnIndex ) {
        return canEdit[columnIndex];
      }
    } );
    jTableByte.setAlignmentX( 5.0F );
    jTableByte.setAlignmentY( 5.0F );
    jScrollPaneTable.setViewportView( jTableByte );
    // These widths are overwritten by setDefaultTableProperties once the constructor installs the
    // real model.
    jTableByte.getColumnModel().getColumn( 0 ).setResizable( false );
    jTableByte.getColumnModel().getColumn( 0 ).setPreferredWidth( 25 );
    jTableByte.getColumnModel().getColumn( 1 ).setResizable( false );
    jTableByte.getColumnModel().getColumn( 1 ).setPreferredWidth( 15 );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
    centerPanel.add( jScrollPaneTable, gridBagConstraints );
    
    jPanelOptions.setLayout( new GridBagLayout() );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    jPanelOptions.add( fillPanel, gridBagConstraints );
    
    jPanelFilter.setBorder( BorderFactory.createTitledBorder( "Filter" ) );
    jPanelFilter.setLayout( new GridBagLayout() );
    
    // All nine filter boxes start checked, so the first mask has every class bit set, and Select
    // All starts checked to agree with them.
    tristateCheckBoxSelectAll.setSelected( true );
    tristateCheckBoxSelectAll.setText( "Select All" );
    tristateCheckBoxSelectAll.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        tristateCheckBoxSelectAllActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( tristateCheckBoxSelectAll, gridBagConstraints );
    
    jCheckBoxCritical.setSelected( true );
    jCheckBoxCritical.setText( "Critical" );
    jCheckBoxCritical.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxCriticalActionPerformed( evt );
      }
    } );
    
    // Filter checkboxes fill grid column 0, rows 1 to 9, below Select All in row 0.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxCritical, gridBagConstraints );
    
    jCheckBoxError.setSelected( true );
    jCheckBoxError.setText( "Error" );
    jCheckBoxError.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxErrorActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxError, gridBagConstraints );
    
    jCheckBoxInfo.setSelected( true );
    jCheckBoxInfo.setText( "Info" );
    jCheckBoxInfo.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxInfoActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxInfo, gridBagConstraints );
    
    jCheckBoxSerial.setSelected( true );
    jCheckBoxSerial.setText( "Serial" );
    jCheckBoxSerial.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxSerialActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxSerial, gridBagConstraints );
    
    jCheckBoxCoLa.setSelected( true );
    jCheckBoxCoLa.setText( "CoLa" );
    jCheckBoxCoLa.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxCoLaActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxCoLa, gridBagConstraints );
    
    jCheckBoxNet.setSelected( true );
    jCheckBoxNet.setText( "Net" );
    jCheckBoxNet.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxNetActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxNet, gridBagConstraints );
    
    jCheckBoxSystem.setSelected( true );
    jCheckBoxSystem.setText( "System" );
    jCheckBoxSystem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxSystemActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxSystem, gridBagConstraints );
    
    jCheckBoxLicense.setSelected( true );
    jCheckBoxLicense.setText( "License" );
    jCheckBoxLicense.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxLicenseActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxLicense, gridBagConstraints );
    
    jCheckBoxAuto.setSelected( true );
    jCheckBoxAuto.setText( "Automation" );
    jCheckBoxAuto.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jCheckBoxAutoActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanelFilter.add( jCheckBoxAuto, gridBagConstraints );
    
    jButtonColorAll.setFocusPainted( false );
    jButtonColorAll.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorAll.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorAll.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorAll.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorAll.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorAllActionPerformed( evt );
      }
    } );
    
    // Colour buttons fill grid column 1 in the same rows as the checkboxes, so the ALL swatch sits
    // beside Select All and each class swatch beside its class checkbox.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    jPanelFilter.add( jButtonColorAll, gridBagConstraints );
    
    jButtonColorCritical.setFocusPainted( false );
    jButtonColorCritical.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorCritical.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorCritical.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorCritical.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorCritical.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorCriticalActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    jPanelFilter.add( jButtonColorCritical, gridBagConstraints );
    
    jButtonColorError.setFocusPainted( false );
    jButtonColorError.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorError.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorError.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorError.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorError.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorErrorActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    jPanelFilter.add( jButtonColorError, gridBagConstraints );
    
    jButtonColorInfo.setFocusPainted( false );
    jButtonColorInfo.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorInfo.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorInfo.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorInfo.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorInfo.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorInfoActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    jPanelFilter.add( jButtonColorInfo, gridBagConstraints );
    
    jButtonColorSerial.setFocusPainted( false );
    jButtonColorSerial.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorSerial.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorSerial.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorSerial.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorSerial.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorSerialActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    jPanelFilter.add( jButtonColorSerial, gridBagConstraints );
    
    jButtonColorCoLa.setFocusPainted( false );
    jButtonColorCoLa.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorCoLa.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorCoLa.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorCoLa.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorCoLa.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorCoLaActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    jPanelFilter.add( jButtonColorCoLa, gridBagConstraints );
    
    jButtonColorNet.setFocusPainted( false );
    jButtonColorNet.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorNet.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorNet.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorNet.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorNet.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorNetActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    jPanelFilter.add( jButtonColorNet, gridBagConstraints );
    
    jButtonColorSystem.setFocusPainted( false );
    jButtonColorSystem.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorSystem.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorSystem.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorSystem.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorSystem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorSystemActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    jPanelFilter.add( jButtonColorSystem, gridBagConstraints );
    
    jButtonColorLicense.setFocusPainted( false );
    jButtonColorLicense.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorLicense.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorLicense.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorLicense.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorLicense.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorLicenseActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 8;
    jPanelFilter.add( jButtonColorLicense, gridBagConstraints );
    
    jButtonColorAuto.setFocusPainted( false );
    jButtonColorAuto.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonColorAuto.setMaximumSize( new Dimension( 15, 15 ) );
    jButtonColorAuto.setMinimumSize( new Dimension( 15, 15 ) );
    jButtonColorAuto.setPreferredSize( new Dimension( 15, 15 ) );
    jButtonColorAuto.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonColorAutoActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 9;
    jPanelFilter.add( jButtonColorAuto, gridBagConstraints );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanelOptions.add( jPanelFilter, gridBagConstraints );
    
    jPanelClear.setBorder( BorderFactory.createTitledBorder( "Options" ) );
    jPanelClear.setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
    
    // The icon is loaded from the classpath by absolute resource path.
    jButtonRefresh.setIcon( new ImageIcon( getClass().getResource( "/tsx/gui/icons/view-refresh.png" ) ) ); // NOI18N
    jButtonRefresh.setText( "Refresh" );
    jButtonRefresh.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonRefresh.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonRefreshActionPerformed( evt );
      }
    } );
    jPanelClear.add( jButtonRefresh );
    
    // Although the field name suggests refreshing, this button empties the log through clear().
    jButtonRefresh1.setIcon( new ImageIcon( getClass().getResource( "/zennotra/tb2gui/icons/edit-clear.png" ) ) ); // NOI18N
    jButtonRefresh1.setText( "Clear" );
    jButtonRefresh1.setMargin( new Insets( 2, 2, 2, 2 ) );
    jButtonRefresh1.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonRefresh1ActionPerformed( evt );
      }
    } );
    jPanelClear.add( jButtonRefresh1 );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    jPanelOptions.add( jPanelClear, gridBagConstraints );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    centerPanel.add( jPanelOptions, gridBagConstraints );
    
    // The button shows "<" while the options panel is hidden and ">" while it is visible.
    jButtonFilter.setText( "<" );
    jButtonFilter.setFocusPainted( false );
    jButtonFilter.setMargin( new Insets( 0, 0, 0, 0 ) );
    jButtonFilter.setMaximumSize( new Dimension( 20, 23 ) );
    jButtonFilter.setMinimumSize( new Dimension( 20, 23 ) );
    jButtonFilter.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        jButtonFilterActionPerformed( evt );
      }
    } );
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.weighty = 1.0;
    centerPanel.add( jButtonFilter, gridBagConstraints );
    
    add( centerPanel, BorderLayout.CENTER );
    
    statusPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
    statusPanel.setLayout( new GridBagLayout() );
    
    // A single space instead of empty text keeps the status bar one line tall before any file is
    // loaded.
    statusLabel.setHorizontalAlignment( SwingConstants.LEFT );
    statusLabel.setText( " " );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    statusPanel.add( statusLabel, gridBagConstraints );
    
    add( statusPanel, BorderLayout.SOUTH );
  }
  
  /**
   * Flips show and applies it to both the arrow text and the options panel's visibility, so the
   * two never disagree.
   */
  private void jButtonFilterActionPerformed( java.awt.event.ActionEvent evt ) {
    /* toggle filter options panel */
    show = !show;
    jButtonFilter.setText( show ? ">" : "<" );
    jPanelOptions.setVisible( show );
  }
  
  /**
   * Every filter checkbox handler does the same two steps in this order: recompute the Select All
   * state from the nine boxes, then rebuild the table with the new mask.
   */
  private void jCheckBoxCriticalActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxErrorActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxInfoActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxSerialActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxCoLaActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxNetActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxSystemActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxLicenseActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jCheckBoxAutoActionPerformed( java.awt.event.ActionEvent evt ) {
    setTristateCheckBoxSelectAll();
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  /**
   * Each colour button passes its index into colors: 0 ALL, 1 Critical, 2 Error, 3 Info, 4 Serial,
   * 5 CoLa, 6 Net, 7 System, 8 License, 9 Automation. The renderer and setColorButtons use the
   * same mapping.
   */
  private void jButtonColorCriticalActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 1 );
  }
  
  private void jButtonColorErrorActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 2 );
  }
  
  private void jButtonColorInfoActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 3 );
  }
  
  private void jButtonColorSerialActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 4 );
  }
  
  private void jButtonColorCoLaActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 5 );
  }
  
  private void jButtonColorNetActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 6 );
  }
  
  private void jButtonColorSystemActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 7 );
  }
  
  private void jButtonColorLicenseActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 8 );
  }
  
  private void jButtonColorAutoActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 9 );
  }
  
  /**
   * Whatever state the box reports after the click, indeterminate becomes cleared and cleared
   * becomes checked, so the result is false only when the box was indeterminate. That result is
   * then copied to all nine filter boxes, which sets or clears every class bit at once.
   */
  private void tristateCheckBoxSelectAllActionPerformed( java.awt.event.ActionEvent evt ) {
    if( tristateCheckBoxSelectAll.isIndeterminate() ) {
      tristateCheckBoxSelectAll.setSelected( false );
    }
    else {
      if( !tristateCheckBoxSelectAll.isSelected() ) {
        tristateCheckBoxSelectAll.setSelected( true );
      }
      
      // no tristate just select all
    }
    // convenience
    boolean result = tristateCheckBoxSelectAll.isSelected();
    
    // Setting the selection from code fires no action events on these boxes, so their handlers do
    // not run, and the table is rebuilt once below instead of nine times.
    jCheckBoxCritical.setSelected( result );
    jCheckBoxError.setSelected( result );
    jCheckBoxInfo.setSelected( result );
    jCheckBoxSerial.setSelected( result );
    jCheckBoxCoLa.setSelected( result );
    jCheckBoxNet.setSelected( result );
    jCheckBoxSystem.setSelected( result );
    jCheckBoxLicense.setSelected( result );
    jCheckBoxAuto.setSelected( result );
    
    /* in any way update table */
    setTable( getDbgMask() );
  }
  
  private void jButtonColorAllActionPerformed( java.awt.event.ActionEvent evt ) {
    setForeground( 0 );
  }
  
  private void jButtonRefreshActionPerformed( java.awt.event.ActionEvent evt ) {
    refresh();
  }
  
  private void jButtonRefresh1ActionPerformed( java.awt.event.ActionEvent evt ) {
    clear();
  }
  
  /**
   * Cancelling the dialog returns and keeps the current log. Otherwise the chosen file replaces
   * the parser and the table is rebuilt with the current filter mask.
   */
  public void openFile() throws IOException {
    if( jfcOpen.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ) {
      return;
    }
    File file = jfcOpen.getSelectedFile();
    // Remembers the chosen file's location so the next open dialog starts there.
    jfcOpen.setCurrentDirectory( file.getAbsoluteFile() );
    
    setLog( file );
    setTable( getDbgMask() );
  }
  
  /**
   * Works like openFile without a dialog. The string is parsed into a URL before any parser is
   * replaced, so a malformed address throws and leaves the current log shown.
   */
  public void openUrl( String url ) throws IOException,
                                           MalformedURLException {
    setLog( url );
    setTable( getDbgMask() );
  }
  
  /**
   * Replaces the parser with one loaded from the URL and rebuilds the table with the current mask.
   */
  public void openUrl( URL url ) throws IOException {
    setLog( url );
    setTable( getDbgMask() );
  }
  
  /**
   * Cancelling returns without writing anything. The file type comes from the selected filter, not
   * from the typed name: "trace" with the .log filter becomes "trace.log", while "trace.txt" with
   * the .log filter becomes "trace.txt.log".
   */
  public void saveFile() throws IOException {
    if( jfcSave.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ) {
      return;
    }
    
    /* get the selected file */
    File file = jfcSave.getSelectedFile();
    
    /* determine extension from the selected filter */
    FileNameExtensionFilter ff = (FileNameExtensionFilter) jfcSave.getFileFilter();
    // The filter holds one extension without its dot, as createFileFilter built it, so index 0
    // gives for example "bin", and extension becomes ".bin".
    String extension = "." + ff.getExtensions()[0];
    
    /* append the extension, if necessary */
    if( !file.getName().endsWith( extension ) ) {
      // The endsWith check above is case sensitive, so "trace.LOG" saved with the .log filter
      // becomes "trace.LOG.log".
      file = new File( file.getAbsoluteFile() + extension );
    }
    
    /* check if exists */
    if( file.exists() ) {
      // OK_OPTION and YES_OPTION share the value 0, so only Yes continues; No or closing the
      // dialog aborts without writing.
      int ret = JOptionPane.showConfirmDialog( this, "File already exists! Overwrite?", "Overwrite?", JOptionPane.YES_NO_OPTION );
      if( ret != JOptionPane.OK_OPTION ) {
        return;
      }
    }
    
    /* remember path */
    jfcSave.setCurrentDirectory( file.getAbsoluteFile() );
    
    // After the appending above, the name ends with the filter's extension, so one branch runs. A
    // .bin name saves the parser's data through saveBin, while .log and .txt write the rows
    // currently in the table.
    if( file.getName().endsWith( DEFAULT_EXTENSION_BIN ) ) {
      saveBin( file );
    }
    else if( file.getName().endsWith( DEFAULT_EXTENSION_LOG ) ) {
      saveLog( file );
    }
    else if( file.getName().endsWith( DEFAULT_EXTENSION_TXT ) ) {
      saveTxt( file );
    }
  }
  
  /** private methods ******************************************************************************************************/
  
  private void setLog( File file ) throws IOException,
                                          FileNotFoundException {
    // A new parser replaces the old one before loading, so nothing from the previous log is kept;
    // if load throws, the panel is left holding this new parser.
    log = new LogParser();
    log.load( file );
  }
  
  private void setLog( String url ) throws IOException,
                                           MalformedURLException {
    // The URL is built before any parser is replaced, so a malformed string leaves the current log
    // in place.
    setLog( new URL( url ) );
  }
  
  private void setLog( URL url ) throws IOException {
    log = new LogParser();
    log.load( url );
  }
  
  /**
   * Returns "<unknown>" when no parser is set; otherwise returns whatever the parser's getLog
   * reports.
   */
  public String getLog() {
    if( log == null ) {
      return "<unknown>";
    }
    return log.getLog();
  }
  
  private void setTable( long dbgMask ) {
    setTable( jTableByte, dbgMask );
  }
  
  /**
   * Rebuilds the table from scratch. The parser's messages that match dbgMask become rows of a new
   * model, and the previous sort direction carries over to a new sorter. The cells are then
   * filled, column properties reapplied and the rows sorted by message number.
   */
  private void setTable( JTable table, long dbgMask ) {
    List<DbgMessage> msg;
    TableModel model;
    RowSorter<? extends TableModel> rowSorter;
    SortOrder order;
    TableRowSorter<TableModel> tableSorter;
    
    // The parser does the filtering; this method only receives the messages whose class bits are
    // set in dbgMask.
    msg = log.getMsgFiltered( dbgMask );
    model = createTableModel( msg.size() );
    
    /* get sort order */
    rowSorter = table.getRowSorter();
    // Only the direction of the first sort key is kept, since only column 0 is sortable. When
    // there is no sorter yet, the order defaults to ascending.
    order = rowSorter != null ? ( (RowSorter.SortKey) rowSorter.getSortKeys().get( 0 ) ).getSortOrder() : SortOrder.ASCENDING;
    
    // Setting a new model recreates the columns, which is why setDefaultTableProperties runs again
    // below.
    table.setModel( model );
    table.setRowSorter( createRowSorter( model, order ) );
    
    // All cells are still empty when the sorter is installed, so its initial sort keeps model
    // order, and setValueAt with view row "row" writes model row "row".
    Iterator<DbgMessage> iter = msg.iterator();
    int row = 0;
    while( iter.hasNext() ) {
      DbgMessage dbg = iter.next();
      
      table.setValueAt( dbg.getMsgNumber(), row, IDX_MSG_NUMBER );
      table.setValueAt( dbg.getDbgClass(), row, IDX_DBG_CLASS );
      table.setValueAt( dbg.getMsg(), row, IDX_MESSAGE );
      // The colouring renderer is registered for Object, which covers all three columns because
      // DefaultTableModel reports Object as every column's class.
      table.setDefaultRenderer( Object.class, new ColoredTableCellRenderer() );
      row++;
    }
    setDefaultTableProperties();
    tableSorter = (TableRowSorter) table.getRowSorter();
    // By default the sorter does not re-sort when cells are updated, so this explicit sort is what
    // orders the filled rows by message number in the kept direction.
    tableSorter.sort();
    
    table.repaint();
    
    // Reports the filtered count against the parser's full message count, for example " Showing 12
    // of 40 messages".
    statusLabel.setText( " Showing " + msg.size() + " of " + log.getMsg().size() + " messages" );
  }
  
  /**
   * Positions 0 to 9 are the indices passed by the colour buttons and read by the renderer. A
   * picked colour lives only in this array, so a newly built panel starts again from the defaults.
   */
  private void initColors() {
    colors = new Color[10];
    colors[0] = DEFAULT_COLOR_ALL;
    colors[1] = DEFAULT_COLOR_CRITICAL;
    colors[2] = DEFAULT_COLOR_ERROR;
    colors[3] = DEFAULT_COLOR_INFO;
    colors[4] = DEFAULT_COLOR_SERIAL;
    colors[5] = DEFAULT_COLOR_COLA;
    colors[6] = DEFAULT_COLOR_NET;
    colors[7] = DEFAULT_COLOR_SYSTEM;
    colors[8] = DEFAULT_COLOR_LICENSE;
    colors[9] = DEFAULT_COLOR_AUTO;
    setColorButtons();
  }
  
  /**
   * Reloads through the parser's no-argument load and rebuilds with the current mask. An
   * IOException is shown in a dialog, and the table keeps its previous rows.
   */
  public void refresh() {
    try {
      log.load();
      setTable( getDbgMask() );
    }
    catch( IOException ex ) {
      JOptionPane.showMessageDialog( this, "Could not refresh: " + ex.getMessage(), "Refresh Error!", JOptionPane.ERROR_MESSAGE );
    }
  }
  
  /**
   * Asks the parser to clear, waits one second on the calling thread, then reloads and rebuilds.
   * If any step throws, the message appears in a dialog and the remaining steps are skipped.
   */
  public void clear() {
    try {
      log.clear();
      Thread.sleep( 1000 );
      log.load();
      setTable( getDbgMask() );
    }
    catch( IOException ex ) {
      JOptionPane.showMessageDialog( this, "Could not clear: " + ex.getMessage(), "Refresh Error!", JOptionPane.ERROR_MESSAGE );
    }
    catch( InterruptedException ex ) {
      JOptionPane.showMessageDialog( this, "Could not clear: " + ex.getMessage(), "Refresh Error!", JOptionPane.ERROR_MESSAGE );
    }
  }
  
  /**
   * Bit 0 is always set, and each checked box adds one bit from 0x2 to 0x200, in checkbox order.
   * With only Critical and Error checked the mask is 1|2|4 = 7; with all nine checked it is 0x3FF
   * = 1023.
   */
  private long getDbgMask() {
    long result = 1L;
    
    if( jCheckBoxCritical.isSelected() ) {
      result |= 2L;
    }
    if( jCheckBoxError.isSelected() ) {
      result |= 4L;
    }
    if( jCheckBoxInfo.isSelected() ) {
      result |= 8L;
    }
    if( jCheckBoxSerial.isSelected() ) {
      result |= 0x10L;
    }
    if( jCheckBoxCoLa.isSelected() ) {
      result |= 0x20L;
    }
    if( jCheckBoxNet.isSelected() ) {
      result |= 0x40L;
    }
    if( jCheckBoxSystem.isSelected() ) {
      result |= 0x80L;
    }
    if( jCheckBoxLicense.isSelected() ) {
      result |= 0x100L;
    }
    if( jCheckBoxAuto.isSelected() ) {
      result |= 0x200L;
    }
    
    return result;
  }
  
  /**
   * builds another model to update the parts of the table model
   *
   * @return the table model
   */
  private TableModel createTableModel( int size ) {
    // These headers replace the ones from initComponents; the rest of the class uses only their
    // positions, through the IDX constants.
    String[] columnNames = {
      "No.",
      "Dbg.-Class",
      "Message"
    };
    
    // Rows start with null cells, and setTable fills them in; editing is refused, so a
    // double-click cannot change a shown value.
    return new DefaultTableModel( columnNames, size ) {
      @Override
      public boolean isCellEditable( int row, int column ) {
        /* cell editing not allowed */
        return false;
      }
    };
  }
  
  /**
   * returns a row sorter created from the model
   *
   * @param model the table model
   *
   * @return the row sorter
   */
  private TableRowSorter<TableModel> createRowSorter( TableModel model, SortOrder order ) {
    // Builds a sorter on which only the number column can be sorted, ascending or descending,
    // starting in the given order.
    TableRowSorter<TableModel> result;
    List<RowSorter.SortKey> list;
    
    result = new TableRowSorter<TableModel>( model );
    // The comparator assumes column 0 holds Integer values, which setTable puts there and which
    // saveLog also casts back to Integer.
    result.setComparator( IDX_MSG_NUMBER, new Comparator<Integer>() {
      public int compare( Integer i1, Integer i2 ) {
        return i1.compareTo( i2 );
      }
    } );
    result.setSortable( IDX_MSG_NUMBER, true ); // msg.-no.
    result.setSortable( IDX_DBG_CLASS, false ); // dbg.-class
    result.setSortable( IDX_MESSAGE, false ); // message
    list = new ArrayList<RowSorter.SortKey>();
    // A single key on column 0. Setting the keys sorts right away, while every row is still empty.
    list.add( new RowSorter.SortKey( IDX_MSG_NUMBER, order ) );
    result.setSortKeys( list );
    return result;
  }
  
  /**
   * Works on jTableByte directly, whatever table setTable was given. It must run after every
   * setModel, because new columns lose these settings.
   */
  private void setDefaultTableProperties() {
    TableColumnModel col = jTableByte.getColumnModel();
    TableColumn colMsgNumber = col.getColumn( IDX_MSG_NUMBER );
    TableColumn colDbgClass = col.getColumn( IDX_DBG_CLASS );
    TableColumn colMessage = col.getColumn( IDX_MESSAGE );
    
    // With column selection off, a click selects a whole row.
    col.setColumnSelectionAllowed( false );
    
    colMsgNumber.setPreferredWidth( COL_WIDTH_MSG_NUMBER );
    colMsgNumber.setMinWidth( COL_WIDTH_MSG_NUMBER );
    colMsgNumber.setMaxWidth( COL_WIDTH_MSG_NUMBER );
    colMsgNumber.setResizable( false );
    
    colDbgClass.setPreferredWidth( COL_WIDTH_DBG_CLASS );
    colDbgClass.setMinWidth( COL_WIDTH_DBG_CLASS );
    colDbgClass.setMaxWidth( COL_WIDTH_DBG_CLASS );
    colDbgClass.setResizable( false );
    
    colMessage.setPreferredWidth( COL_WIDTH_MESSAGE );
    
    // Only the message column follows the panel width, since the first two columns have fixed
    // minimum and maximum widths.
    jTableByte.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
    jTableByte.setFont( new Font( "Courier New", Font.BOLD, 12 ) );
    // Header dragging is off because table.getValueAt takes view column indices, so reordering
    // would point the IDX positions used by the renderer and the save methods at other columns.
    jTableByte.getTableHeader().setReorderingAllowed( false );
  }
  
  /**
   * Paints each colour button with its entry in colors, using the same index mapping as the
   * buttons' handlers.
   */
  private void setColorButtons() {
    jButtonColorAll.setBackground( colors[0] );
    jButtonColorCritical.setBackground( colors[1] );
    jButtonColorError.setBackground( colors[2] );
    jButtonColorInfo.setBackground( colors[3] );
    jButtonColorSerial.setBackground( colors[4] );
    jButtonColorCoLa.setBackground( colors[5] );
    jButtonColorNet.setBackground( colors[6] );
    jButtonColorSystem.setBackground( colors[7] );
    jButtonColorLicense.setBackground( colors[8] );
    jButtonColorAuto.setBackground( colors[9] );
  }
  
  /**
   * Counts the checked filter boxes and sets Select All to checked at 9, cleared at 0 and
   * indeterminate in between; for example, 4 checked gives indeterminate. The 9 has to change if a
   * class checkbox is added.
   */
  private void setTristateCheckBoxSelectAll() {
    int i = 0;
    
    /* sum up */
    if( jCheckBoxCritical.isSelected() ) {
      i++;
    }
    if( jCheckBoxError.isSelected() ) {
      i++;
    }
    if( jCheckBoxInfo.isSelected() ) {
      i++;
    }
    if( jCheckBoxSerial.isSelected() ) {
      i++;
    }
    if( jCheckBoxCoLa.isSelected() ) {
      i++;
    }
    if( jCheckBoxNet.isSelected() ) {
      i++;
    }
    if( jCheckBoxSystem.isSelected() ) {
      i++;
    }
    if( jCheckBoxLicense.isSelected() ) {
      i++;
    }
    if( jCheckBoxAuto.isSelected() ) {
      i++;
    }
    
    /* decide about select all button */
    if( i == 0 ) {
      tristateCheckBoxSelectAll.setSelected( false );
    }
    else if( i == 9 ) {
      tristateCheckBoxSelectAll.setSelected( true );
    }
    else {
      tristateCheckBoxSelectAll.setIndeterminate();
    }
  }
  
  /**
   * Delegates to the parser, so the binary file holds the parser's data whatever the current
   * filter or sort.
   */
  private void saveBin( File file ) throws IOException {
    log.save( file );
  }
  
  private void saveLog( File file ) throws IOException {
    FileWriter w = new FileWriter( file );
    
    for( int row = 0; row < jTableByte.getRowCount(); row++ ) {
      // These casts read view cells, so they rely on the fixed column order and on setTable having
      // put an Integer and two Strings there.
      Integer number = (Integer) jTableByte.getValueAt( row, IDX_MSG_NUMBER );
      String dbgClass = (String) jTableByte.getValueAt( row, IDX_DBG_CLASS );
      String message = (String) jTableByte.getValueAt( row, IDX_MESSAGE );
      
      // Each row is written with the number right-aligned in 8 characters and the class
      // left-aligned in 7. Each row ends with the platform line separator. The rows
      // are read in view order, so the file matches the current sort and filter.
      w.write( String.format( "%8d | %-7s | %s%n", number, dbgClass, message ) );
    }
    w.close();
  }
  
  /**
   * Writes only the message column, one row per line, in the table's current view order.
   */
  private void saveTxt( File file ) throws IOException {
    FileWriter w = new FileWriter( file );
    
    for( int row = 0; row < jTableByte.getRowCount(); row++ ) {
      // Each line ends with the platform's line separator, as with saveLog's %n.
      w.write( (String) jTableByte.getValueAt( row, IDX_MESSAGE ) );
      w.write( System.getProperty( "line.separator" ) );
    }
    w.close();
  }
  
  /**
   * Maps the three known extensions to descriptions and anything else to "Others". The argument
   * must start with a dot, since its first character is dropped: ".txt" gives "Simple log file
   * (*.txt)", accepting "txt".
   */
  private FileFilter createFileFilter( String extension ) {
    String description = "Others";
    
    if( DEFAULT_EXTENSION_BIN.equalsIgnoreCase( extension ) ) {
      description = "Binary log file (*" + extension + ")";
    }
    else if( DEFAULT_EXTENSION_LOG.equalsIgnoreCase( extension ) ) {
      description = "Detailed log file (*" + extension + ")";
    }
    else if( DEFAULT_EXTENSION_TXT.equalsIgnoreCase( extension ) ) {
      description = "Simple log file (*" + extension + ")";
    }
    return new FileNameExtensionFilter( description, extension.substring( 1 ) );
  }
  
  /**
   * Registers the panel-level listeners; the constructor calls it once, after the table exists.
   */
  private void addPrivateListeners() {
    /* add ancestor listener */
    addAncestorListener();
    
    /* add key listener */
    addKeyListener();
    
    /* add table listener */
    addTableListeners();
    
    /* forward mouse motion events to table */
    addMouseMotionListener( jTableByte.getMouseMotionListeners()[0] );
  }
  
  private void addAncestorListener() {
    addAncestorListener( new AncestorListener() {
      public void ancestorAdded( AncestorEvent event ) {
      }
      
      // The dialogs and parser are kept when the panel is hidden or removed, so refresh, saving
      // and filtering still work once it is shown again.
      public void ancestorRemoved( AncestorEvent event ) {
      }
      
      public void ancestorMoved( AncestorEvent event ) {
      }
    } );
  }
  
  /**
   * F5 reloads the log like the Refresh button. The listener sits on the panel itself, so it
   * reacts only while the panel holds keyboard focus.
   */
  private void addKeyListener() {
    addKeyListener( new KeyListener() {
      public void keyTyped( KeyEvent e ) {
      }
      
      public void keyPressed( KeyEvent e ) {
        // Only the key code is checked, so modifiers such as Shift+F5 also trigger a refresh.
        if( e.getKeyCode() == KeyEvent.VK_F5 ) {
          refresh();
        }
      }
      
      public void keyReleased( KeyEvent e ) {
      }
    } );
  }
  
  private void addTableListeners() {
    addTableMouseMotionListener();
  }
  
  /**
   * Dragging the mouse over the table prints the event source to standard error; plain mouse moves
   * do nothing.
   */
  private void addTableMouseMotionListener() {
    jTableByte.addMouseMotionListener( new MouseMotionListener() {
      public void mouseDragged( MouseEvent e ) {
        /* get the source of this event */
        Object o = e.getSource();
        System.err.println( o.toString() );
      }
      
      public void mouseMoved( MouseEvent e ) {
      }
    } );
  }
  
  /**
   * Turns on dragging from the table and creates a DropTarget with this panel as its listener,
   * then gives that DropTarget to the scroll pane, so dropped files reach drop().
   */
  private void addDnDSupport() {
    jTableByte.setDragEnabled( true );
    jScrollPaneTable.setDropTarget( new DropTarget( jTableByte, this ) );
  }
  
  /**
   * Colours every cell of a row by that row's debug class, read from column 1 in view coordinates
   * so the match still holds after sorting.
   */
  private class ColoredTableCellRenderer extends DefaultTableCellRenderer {
    
    @Override
    public Component getTableCellRendererComponent( JTable table,
                                                    Object value,
                                                    boolean selected,
                                                    boolean focused,
                                                    int row,
                                                    int column ) {
      // Clearing the stored background makes unselected cells use the table's own background.
      setEnabled( table == null || table.isEnabled() );
      setBackground( null );
      String s = (String) table.getValueAt( row, IDX_DBG_CLASS );
      
      if( s != null ) {
        if( s.equalsIgnoreCase( "ALL" ) ) {
          // Names match case-insensitively and only in full. Calling setForeground here stores the
          // colour as this renderer's unselected foreground, which the super call applies unless
          // the cell is selected. Because the renderer is reused, a class that matches no name
          // keeps the colour of the previously rendered cell.
          setForeground( colors[0] );
        }
        if( s.equalsIgnoreCase( "CRITICAL" ) ) {
          setForeground( colors[1] );
        }
        if( s.equalsIgnoreCase( "ERROR" ) ) {
          setForeground( colors[2] );
        }
        if( s.equalsIgnoreCase( "INFO" ) ) {
          setForeground( colors[3] );
        }
        if( s.equalsIgnoreCase( "SERIAL" ) ) {
          setForeground( colors[4] );
        }
        if( s.equalsIgnoreCase( "COLA" ) ) {
          setForeground( colors[5] );
        }
        if( s.equalsIgnoreCase( "NET" ) ) {
          setForeground( colors[6] );
        }
        if( s.equalsIgnoreCase( "SYSTEM" ) ) {
          setForeground( colors[7] );
        }
        if( s.equalsIgnoreCase( "LICENSE" ) ) {
          setForeground( colors[8] );
        }
        if( s.equalsIgnoreCase( "AUTOMATION" ) ) {
          setForeground( colors[9] );
        }
      }
      
      // Number and class columns are centred; the message column is left-aligned.
      if( column < IDX_MESSAGE ) {
        /* no. or dbg. class */
        setHorizontalAlignment( SwingConstants.CENTER );
      }
      else {
        setHorizontalAlignment( SwingConstants.LEFT );
      }
      
      // The super call applies the stored colours or the selection colours, the focus border and
      // the cell text. It returns this same component.
      super.getTableCellRendererComponent( table, value, selected, focused, row, column );
      
      return this;
    }
  }
  
  /**
   * This overload takes a colors index and is separate from the inherited setForeground(Color).
   * The chooser opens seeded with the panel background, and cancelling changes nothing. Otherwise
   * the chosen colour goes into colors[idx], the buttons are repainted and the table is rebuilt so
   * every cell uses it.
   */
  private void setForeground( int idx ) {
    /* ask user for a color */
    Color bgColor = JColorChooser.showDialog( this, "Choose Background Color", getBackground() );
    
    // JColorChooser.showDialog returns null when the dialog is cancelled or closed.
    if( bgColor == null ) {
      /* none set, return */
      return;
    }
    
    /* set color */
    colors[idx] = bgColor;
    setColorButtons();
    setTable( getDbgMask() );
  }
  
  /**
   * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dragEnter( DropTargetDragEvent dtde ) {
    // nothing
  }
  
  /**
   * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dragOver( DropTargetDragEvent dtde ) {
    // nothing
  }
  
  /**
   * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
   */
  @Override
  public void dropActionChanged( DropTargetDragEvent dtde ) {
    // nothing
  }
  
  /**
   * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
   */
  @Override
  public void dragExit( DropTargetEvent dte ) {
    // nothing
  }
  
  /**
   * loads the first dropped file as new systemlog if it is a binary log file
   * 
   * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
   */
  @Override
  public void drop( DropTargetDropEvent dtde ) {
    // The drop is accepted with its proposed action before the transferred data is read.
    try {
      int action = dtde.getDropAction();
      dtde.acceptDrop( action );
      Transferable t = dtde.getTransferable();
      if( !t.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) {
        return;
      }
      // A javaFileListFlavor value is a list of File objects; the checks below still guard the
      // list type and the type of its first element.
      Object td = t.getTransferData( DataFlavor.javaFileListFlavor );
      if( !( td instanceof List<?> ) ) {
        return;
      }
      List<?> transferData = (List<?>) td;
      // Only the first dropped item counts, and only if it is a File whose path ends in lowercase
      // ".bin". Unlike the open dialog this check is case sensitive, and any other drop leaves the
      // log unchanged.
      if( transferData.size() > 0 ) {
        Object o = transferData.get( 0 );
        if( o instanceof File ) {
          File file = (File) o;
          if( file.getAbsolutePath().endsWith( DEFAULT_EXTENSION_BIN ) ) {
            setLog( file );
            setTable( getDbgMask() );
            // An old value of null makes the event fire even when the same file is dropped twice,
            // since firePropertyChange suppresses it only when both values are non-null and equal.
            firePropertyChange( ACTION_COMMAND_TITLE, null, file.getAbsolutePath() );
          }
        }
      }
      // Reached only when the data was a file list; the early returns above leave the method
      // before this call.
      dtde.dropComplete( true );
    }
    catch( UnsupportedFlavorException ufe ) {
      // Failures are only printed to standard error; no dialog is shown.
      System.err.println( "unsupported flavor" );
    }
    catch( IOException ioe ) {
      System.err.println( "ioexception" );
    }
  }
}
