/*
 * Lets the user choose which LogInfo entries are logged and whether, where and how they are
 * written to a file. It works on a clone of a LoggingConfig and copies it back only when OK is
 * pressed. setConfiguration must run first: it makes the clone, builds the two list models over
 * the clone's shared entry list (filtered by each entry's islogged flag), and creates the widgets.
 * Moving entries, loading or storing presets from the "[datalog]" GlobalSettings section, and
 * editing the file fields all flip flags or change widgets and then call validateContents, which
 * enables OK and sets the status label. setAddressCombo can add an address picker whose value must
 * be a site-local IP before OK is allowed.
 */
package wellerix.panels;

import com.j3d.generics.utils.MapUtils;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;

import wellerix.basics.LogInfo;
import wellerix.basics.LoggingConfig;

import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileChooser;
import zennotra.tb2gui.components.AddressComboBox;

/**
 * The config Dialog to configure just what will be logged.
 */
public class LoggingConfigDialog extends javax.swing.JDialog {
    /**
     * Messages shown in stateInfoLabel by the validation methods; FILE_OK is a prefix that
     * validateFile follows with the absolute path of the checked file.
     */
    private static final String PATH_INVALID = "Not a valid path";
    private static final String IS_DIRECTORY = "The specified file is a directory";
    private static final String FILE_EXISTS = "This file already exists - choose append or overwrite";
    private static final String FILE_IN_USE = "This file is already in use";
    private static final String FILE_OK = "Ok - ";
    private static final String PATH_EMPTY = "No file specified";
    private static final String NO_LOG_CHOSEN = "No loggable value is set";
    private static final String NO_FILE_BUT_OK = "OK - Not logging to file";
    private static final String NO_IP_CHOSEN = "No IP Address";
    private static final String NOT_AN_IP = "IP Address is invalid";
    // this is the real Log Configuration used.
    private LoggingConfig logConfig;
    // this is the temporary instance which is operated on for the changes..
    private LoggingConfig tempLogConfig;
    /**
     * Both models are built in setConfiguration over the same list of tempLogConfig entries; which
     * list an entry appears in depends only on its islogged flag.
     */
    private LogListModel loggedModel;
    private LogListModel notloggedModel;
    /**
     * Null until setConfiguration runs; pathBrowseButtonActionPerformed checks for that before
     * opening it.
     */
    private TFCCFileChooser chooser;
    /**
     * Null unless setAddressCombo was called; validateAddress treats null as no address being
     * required and passes.
     */
    private AddressComboBox addressCombo;
    /**
     * Status icons for stateInfoLabel: ok_icon is loaded from the classpath in the constructor,
     * and the error and warning icons come from Cicon.
     */
    private ImageIcon ok_icon;
    private ImageIcon error_icon;

    private ImageIcon warning_icon;
    /**
     * Internal list model which shows only the log entries whose logged flag
     * matches the given value. This way it serves both as the list of logged
     * and of available values.
     */
    private class LogListModel extends AbstractListModel {
        /**
         * The flag value this view shows: true for the logged list, false for the available list.
         */
        private boolean logged;
        /**
         * Both models and the preset handlers read and change the same LogInfo objects, so
         * flipping islogged on one moves it from one view to the other.
         */
        private List<LogInfo> loggers;

        public LogListModel(boolean logged, List<LogInfo> loggers) {
            this.logged = logged;
            this.loggers = loggers;
        }

        /**
         * Reports every row as changed rather than tracking which ones moved; callers flip
         * islogged flags first and then call this on both models so each JList rereads its
         * filtered view.
         */
        public void setChanged() {
            fireContentsChanged(this, 0, getSize() - 1);
        }

        /**
         * Walks the whole list counting only entries whose flag matches, so the index is a
         * position among matches: for A(logged), B(not), C(logged) the logged model maps 0 to A
         * and 1 to C, and the available model maps 0 to B. Past the last match it returns null,
         * which the instanceof checks in the move handlers skip.
         */
        @Override
        public Object getElementAt(int index) {
            int i = -1;

            for (LogInfo logger : loggers) {
                if (logger.islogged == logged) {
                    i++;
                    if (i == index) return logger;
                }
            }

            return null;
        }

        /**
         * Recounts on every call, so the size follows flag changes with no extra bookkeeping; a
         * null list gives 0.
         */
        @Override
        public int getSize() {
            int i = 0;

            if (loggers == null) {
                return i;
            }

            for (LogInfo logger : loggers) {
                if (logger.islogged == logged) {
                    i++;
                }
            }

            return i;
        }
        
    }

        /** Creates new form LoggingConfigDialog */
    public LoggingConfigDialog(JFrame parent, boolean modal) {
        // The close box and Escape are routed through cancelBtnActionPerformed, so leaving by them
        // discards edits and clears the address selection just as the Cancel button does.
        super(parent, modal);
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                cancelBtnActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        });
        Action actionListener = new AbstractAction() {

            public void actionPerformed(ActionEvent actionEvent) {
                cancelBtnActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cancel"));
            }
        };
        // Binding on the root pane with WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child
        // component has focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", actionListener);
        // place the dialog a quarter of the way into the parent
        this.setLocation(parent.getX() + parent.getWidth() - (parent.getWidth() / 2) - (parent.getWidth() / 4), parent.getY() + parent.getHeight() - (parent.getHeight() / 2) - (parent.getHeight() / 4));
        ok_icon = new ImageIcon(getClass().getResource("/wellerix/icons/ok_16x16.png"));
        error_icon = Cicon.SeverityError.getIcon();
        warning_icon = Cicon.SeverityWarning.getIcon();
    }

    /**
     * Modifies this dialog to have a address combo box at the top of the
     * dialog. This is a technique to reuse the dialog somewhat for multiple
     * purposes, but to also get it to look different.
     * Also it changes the title of the dialog to
     * 'Data Log - Please enter an IP-Address'
     * @param addresses
     */
        public void setAddressCombo(JPanel addresses) {
            // Expects the caller's panel to hold an AddressComboBox at child index 1; any other
            // component there fails the cast. Call it after setConfiguration, because
            // validateContents uses okBtn and the other widgets that initComponents creates. Each
            // selection change re-runs validation so OK follows the address.
            this.setTitle("Data Log - Please enter an IP-Address");
            addressCombo = (AddressComboBox) addresses.getComponent(1);
            addressCombo.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent evt) {
                    validateContents();
                }
            });
            // The panel takes the NORTH slot, which initComponents leaves free since it fills only
            // CENTER and SOUTH.
            getContentPane().add(addresses, BorderLayout.NORTH);
            validateContents();
        }



    /**
     * Sets the configuration to edit and builds the dialog contents.
     * @param lc
     */
    public void setConfiguration(LoggingConfig lc) {
        // setAddressCombo, if called afterwards, replaces this title.
        setTitle("Configure Data Log");
        this.logConfig = lc;
        // Edits go to this clone; only okBtnActionPerformed copies it back into logConfig, so
        // Cancel drops them simply by leaving logConfig alone.
        tempLogConfig = new LoggingConfig();
        tempLogConfig.cloneFrom(logConfig);     // work on a copy of the configuration
        // Both models must exist before initComponents, which installs them into notlogList and
        // logList.
        loggedModel = new LogListModel(true, tempLogConfig.logConfigLogInfo);
        notloggedModel = new LogListModel(false, tempLogConfig.logConfigLogInfo);
        // pathTextField and the other widgets used below exist only after this call.
        initComponents();              // this sets up the basic panel
        // revalidate whenever the path text changes
        pathTextField.getDocument().addDocumentListener(new DocumentListener() {

            // Typing or deleting in the path field revalidates at once, and validateFile then
            // moves extensionCombo to match a typed .xml or .log ending.
            public void insertUpdate(DocumentEvent e) {
                validateContents();
            }

            public void removeUpdate(DocumentEvent e) {
                validateContents();
            }

            // changedUpdate reports attribute changes, which a plain JTextField does not normally
            // produce, so nothing is validated here.
            public void changedUpdate(DocumentEvent e) {
                System.out.println("changeUpdate of pathTextFields DocumentListener got input");
            }
        });
        // Starts in the user's home directory; a saved log file name, if present, changes this
        // below.
        chooser = new TFCCFileChooser("datalog");
        chooser.setCurrentDirectory(FileSystemView.getFileSystemView().getHomeDirectory());
        chooser.setMultiSelectionEnabled(false);
        // add xml filter to the JFileChooser dialog box.
        FileNameExtensionFilter filter1 = new FileNameExtensionFilter("XML Files  (*.xml)", "xml");
        FileNameExtensionFilter filter2 = new FileNameExtensionFilter("Log Files  (*.log)", "log");
        chooser.setMultiSelectionEnabled(false);
        // pathBrowseButtonActionPerformed picks getChoosableFileFilters()[0] when xml is chosen,
        // so the XML filter must stay the first one added here.
        chooser.setAcceptAllFileFilterUsed(false);
        // allow for both xml and log files
        chooser.addChoosableFileFilter(filter1);
        chooser.addChoosableFileFilter(filter2);
        // Restores the file section from the saved config; setText fires the document listener
        // added above, so validation already runs once here before the final call below.
        if (tempLogConfig.saveToFile) {
            saveToFileCheckBox.setSelected(true);
            pathTextField.setEnabled(true);
            if ((tempLogConfig.logFileName != null) && !(tempLogConfig.logFileName.equalsIgnoreCase(""))) {
                pathTextField.setText(tempLogConfig.logFileName);
                chooser.setCurrentDirectory(new File(tempLogConfig.logFileName));
            }
            pathBrowseButton.setEnabled(true);
            pathTextField.setBackground(Color.WHITE);
            stateInfoLabel.setIcon(ok_icon);
            stateInfoLabel.setText(FILE_OK);
            }

        // Rebuilds the preset list from the keys of the "[datalog]" section, replacing the four
        // sample names initComponents put in the model. The leading empty entry stands for no
        // preset and is the one presetDeleteButtonActionPerformed refuses to delete. The combo is
        // editable, so loadedPresetName is shown even if it is not among the keys.
        Map<String, String> settings = GlobalSettings.getSection("[datalog]");
        presetComboBox.removeAllItems();
        presetComboBox.addItem("");
        for (String key:settings.keySet()){
            presetComboBox.addItem(key);
        }
        presetComboBox.setSelectedItem(tempLogConfig.loadedPresetName);

        // Final pass so OK and the status label match the restored state.
        validateContents();
        this.invalidate();

    }

    /**
     * Returns the object passed to setConfiguration, which okBtnActionPerformed updates in place;
     * after Cancel it is unchanged.
     */
    public LoggingConfig getLogConfig() {
        return logConfig;
    }
    

    /**
     * synchronizes the extension with the filetype.
     * @param source
     */
    private synchronized void fireExtensionChange(Object source) {

        // When called from the combo, this rewrites the path's extension to match the selection;
        // when called from validateFile, it moves the combo to match a typed .xml or .log ending.
        // Index 0 is xml and 1 is log, the order given to extensionCombo in initComponents.
        String path = pathTextField.getText();

        if (source.equals(extensionCombo)) {     // this sets the pathfield according to selections
            if (extensionCombo.getSelectedIndex() == 0) {   // is now xml
                // Examples with xml chosen: "run.log" becomes "run.xml", "run.txt" becomes
                // "run.xml", "run" becomes "run.xml", and an empty field stays empty so it still
                // fails the empty-path check.
                if (path.endsWith(".xml")) {
                    return;
                } else if (path.endsWith(".log")) {
                    pathTextField.setText(path.substring(0, path.length() - ".log".length()).concat(".xml"));
                } else if (new File(path).getName().contains(".")) {
                    pathTextField.setText(path.substring(0, path.lastIndexOf(".")).concat(".xml"));
                } else {
                    if (!path.isEmpty()) {
                        pathTextField.setText(path + ".xml");
                    }
                }
            } else { // .log
                if (path.endsWith(".log")) {
                    return;
                } else if (path.endsWith(".xml")) {
                    pathTextField.setText(path.substring(0, path.length() - ".xml".length()).concat(".log"));
                } else if (path.contains(".")) {
                    pathTextField.setText(path.substring(0, path.lastIndexOf(".")).concat(".log"));
                } else {
                    if (!path.isEmpty()) {
                        pathTextField.setText(path + ".log");
                    }
                }
            }
        } else { //  so source is pathTextField, set the combo to match its extension
            if (path.endsWith(".xml")) {
                // Changing the combo fires its action listener, which calls back here with the
                // combo as source; the path then already has the matching ending and that call
                // returns at once. Other endings leave the combo as it is.
                if (extensionCombo.getSelectedIndex() != 0) {
                    extensionCombo.setSelectedIndex(0);
                }
            } else if (path.endsWith(".log")) {
                if (extensionCombo.getSelectedIndex() != 1) {
                    extensionCombo.setSelectedIndex(1);
                }
            }
        }
    }

    /**
     * Builds and lays out the components of the dialog.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents

        private void initComponents() {

            // Creates every widget first, then configures and places them. notlogList and logList
            // receive notloggedModel and loggedModel, so this must run after setConfiguration
            // builds them. centerPanel row 0 holds the presets panel across three columns; row 1
            // holds the available list, the >> and << buttons, and the logged list; row 2 holds
            // the file panel. The OK and Cancel panel sits in SOUTH.
            appendOverwrite = new ButtonGroup();
            bottomButtonPanel = new JPanel();
            okBtn = new JButton();
            cancelBtn = new JButton();
            centerPanel = new JPanel();
            presetPanel = new JPanel();
            presetNameLabel = new JLabel();
            presetComboBox = new JComboBox<String>();
            presetLoadButton = new JButton();
            presetStoreButton = new JButton();
            presetDeleteButton = new JButton();
            presetAddToListBtn = new JButton();
            notlogScroll = new JScrollPane();
            notlogList = new JList();
            buttonPanel = new JPanel();
            addbtn = new JButton();
            removebtn = new JButton();
            logScroll = new JScrollPane();
            logList = new JList();
            filePanel = new JPanel();
            pathTextField = new JTextField();
            pathBrowseButton = new JButton();
            saveToFileCheckBox = new JCheckBox();
            stateInfoLabel = new JLabel();
            extensionCombo = new JComboBox();
            JPanel jPanel1 = new JPanel();
            appendRadioButton = new JRadioButton();
            overwriteRadioButton = new JRadioButton();

            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            setMinimumSize(new java.awt.Dimension(519, 356));
            // This makes the dialog modal whatever flag was passed to the constructor.
            setModal(true);
            setName("configDialog"); // NOI18N

            bottomButtonPanel.setLayout(new java.awt.GridBagLayout());

            okBtn.setText("OK");
            okBtn.setMaximumSize(new java.awt.Dimension(75, 23));
            okBtn.setMinimumSize(new java.awt.Dimension(75, 23));
            okBtn.setPreferredSize(new java.awt.Dimension(75, 23));
            okBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    okBtnActionPerformed(evt);
                }
            });
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(3, 0, 3, 5);
            bottomButtonPanel.add(okBtn, gridBagConstraints);

            cancelBtn.setText("Cancel");
            cancelBtn.setMaximumSize(new java.awt.Dimension(75, 23));
            cancelBtn.setMinimumSize(new java.awt.Dimension(75, 23));
            cancelBtn.setPreferredSize(new java.awt.Dimension(75, 23));
            cancelBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    cancelBtnActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(3, 5, 3, 0);
            bottomButtonPanel.add(cancelBtn, gridBagConstraints);

            getContentPane().add(bottomButtonPanel, BorderLayout.SOUTH);

            centerPanel.setMaximumSize(new java.awt.Dimension(335, 180));
            centerPanel.setName("logConfPanel"); // NOI18N
            centerPanel.setLayout(new GridBagLayout());

            presetPanel.setBorder(BorderFactory.createTitledBorder("Presets"));
            presetPanel.setLayout(new GridBagLayout());

            // Preset row columns: label 0, editable name combo 1, Load 2, Add 3, Store 4, Delete
            // 5.
            presetNameLabel.setText("Name");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(0, 4, 0, 4);
            presetPanel.add(presetNameLabel, gridBagConstraints);

            presetComboBox.setEditable(true);
            // These sample names are discarded in setConfiguration, which fills the combo from the
            // stored presets.
            presetComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Alignment", "Depth", "Color", "Metadata" }));
            presetComboBox.setName("PresetsCombo"); // NOI18N
            presetComboBox.setPreferredSize(new Dimension(150, 20));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            presetPanel.add(presetComboBox, gridBagConstraints);

            presetLoadButton.setText("Load");
            presetLoadButton.setMargin(new Insets(0, 5, 0, 5));
            presetLoadButton.setName("Load"); // NOI18N
            presetLoadButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    presetLoadButtonActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            presetPanel.add(presetLoadButton, gridBagConstraints);

            presetStoreButton.setText("Store");
            presetStoreButton.setMargin(new Insets(0, 5, 0, 5));
            presetStoreButton.setName("Store"); // NOI18N
            presetStoreButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    presetStoreButtonActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 0;
            presetPanel.add(presetStoreButton, gridBagConstraints);

            presetDeleteButton.setText("Delete");
            presetDeleteButton.setMargin(new Insets(0, 5, 0, 5));
            presetDeleteButton.setName("Delete"); // NOI18N
            presetDeleteButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    presetDeleteButtonActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 5;
            gridBagConstraints.gridy = 0;
            presetPanel.add(presetDeleteButton, gridBagConstraints);

            presetAddToListBtn.setText("Add");
            presetAddToListBtn.setToolTipText("Adds another preset to Logged Values");
            presetAddToListBtn.setMargin(new Insets(0, 5, 0, 5));
            presetAddToListBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    presetAddToListBtnActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            presetPanel.add(presetAddToListBtn, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            centerPanel.add(presetPanel, gridBagConstraints);

            notlogScroll.setBorder(BorderFactory.createTitledBorder(null, "Available Values", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(51, 51, 51)));
            notlogScroll.setMinimumSize(new java.awt.Dimension(130, 180));
            notlogScroll.setPreferredSize(new java.awt.Dimension(130, 180));
            notlogList.setBorder(BorderFactory.createEtchedBorder());
            // Shows entries whose islogged flag is false; logList below shows those where it is
            // true.
            notlogList.setModel(notloggedModel);
            notlogList.setToolTipText("Press ENTER to add Selected");
            notlogList.setDragEnabled(true);
            notlogList.setName("notLogList"); // NOI18N
            notlogList.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent evt) {
                    notlogListKeyPressed(evt);
                }
            });
            notlogScroll.setViewportView(notlogList);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            centerPanel.add(notlogScroll, gridBagConstraints);

            buttonPanel.setLayout(new java.awt.GridLayout(2, 1, 0, 4));

            addbtn.setText(">>");
            addbtn.setMargin(new Insets(0, 14, 0, 14));
            addbtn.setMaximumSize(new java.awt.Dimension(69, 23));
            addbtn.setMinimumSize(new java.awt.Dimension(69, 23));
            addbtn.setName("add"); // NOI18N
            addbtn.setPreferredSize(new java.awt.Dimension(69, 23));
            addbtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    addbtnActionPerformed(evt);
                }
            });
            buttonPanel.add(addbtn);

            removebtn.setText("<<");
            removebtn.setMaximumSize(new java.awt.Dimension(69, 23));
            removebtn.setMinimumSize(new java.awt.Dimension(69, 23));
            removebtn.setName("remove"); // NOI18N
            removebtn.setPreferredSize(new java.awt.Dimension(69, 23));
            removebtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    removebtnActionPerformed(evt);
                }
            });
            buttonPanel.add(removebtn);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(0, 3, 0, 3);
            centerPanel.add(buttonPanel, gridBagConstraints);

            logScroll.setBorder(BorderFactory.createTitledBorder(null, "Logged Values", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11), new Color(51, 51, 51)));
            logScroll.setMinimumSize(new java.awt.Dimension(130, 180));
            logScroll.setPreferredSize(new java.awt.Dimension(130, 180));
            logList.setBorder(BorderFactory.createEtchedBorder());
            logList.setModel(loggedModel);
            logList.setToolTipText("Press DEL to remove selected");
            logList.setDragEnabled(true);
            logList.setName("logList"); // NOI18N
            logList.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyPressed(java.awt.event.KeyEvent evt) {
                    logListKeyPressed(evt);
                }
            });
            logScroll.setViewportView(logList);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            centerPanel.add(logScroll, gridBagConstraints);

            filePanel.setBorder(BorderFactory.createTitledBorder("Log File"));
            filePanel.setLayout(new GridBagLayout());

            // The path field and Browse start disabled; validateFile enables them together with
            // extensionCombo when Save to file is ticked.
            pathTextField.setEnabled(false);
            pathTextField.setName("BrowseTextField");
            pathTextField.setPreferredSize(new Dimension(320, 20));
            gridBagConstraints = new GridBagConstraints();
            // File panel grid: check box in column 0, path 1, extension combo 2, Browse 3; the
            // status label is on row 1 spanning columns 1 to 3, and the append and overwrite
            // radios are on row 2.
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            filePanel.add(pathTextField, gridBagConstraints);

            pathBrowseButton.setText("Browse");
            pathBrowseButton.setEnabled(false);
            pathBrowseButton.setMargin(new Insets(0, 5, 0, 5));
            pathBrowseButton.setName("Browse");
            pathBrowseButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    pathBrowseButtonActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            filePanel.add(pathBrowseButton, gridBagConstraints);

            saveToFileCheckBox.setText("Save to file");
            saveToFileCheckBox.setName("Save to file");
            saveToFileCheckBox.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    saveToFileCheckBoxActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            filePanel.add(saveToFileCheckBox, gridBagConstraints);

            stateInfoLabel.setFont(new Font("Dialog", 0, 11));
            stateInfoLabel.setText(" ");
            stateInfoLabel.setBorder(BorderFactory.createEtchedBorder());
            stateInfoLabel.setName("StateInfoLabel");
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(2, 0, 0, 0);
            filePanel.add(stateInfoLabel, gridBagConstraints);

            // The order matters: index 0 means xml and 1 means log in fireExtensionChange,
            // fullPath, validateFile, pathBrowseButtonActionPerformed and okBtnActionPerformed.
            extensionCombo.setModel(new DefaultComboBoxModel(new String[] { "xml", "log" }));
            extensionCombo.setToolTipText("Select file type.");
            extensionCombo.setMaximumSize(new java.awt.Dimension(50, 20));
            extensionCombo.setMinimumSize(new java.awt.Dimension(50, 20));
            extensionCombo.setName("extensionCombo");
            extensionCombo.setPreferredSize(new java.awt.Dimension(50, 20));
            extensionCombo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    extensionComboActionPerformed(evt);
                }
            });
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(0, 2, 0, 6);
            filePanel.add(extensionCombo, gridBagConstraints);

            jPanel1.setLayout(new GridBagLayout());

            // The group makes the two radios exclusive. Append starts selected, and both stay
            // disabled until validateFile finds an existing file other than the one already logged
            // to.
            appendOverwrite.add(appendRadioButton);
            appendRadioButton.setSelected(true);
            appendRadioButton.setText("Append in file");
            appendRadioButton.setEnabled(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            jPanel1.add(appendRadioButton, gridBagConstraints);

            appendOverwrite.add(overwriteRadioButton);
            overwriteRadioButton.setText("Overwrite file");
            overwriteRadioButton.setEnabled(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            jPanel1.add(overwriteRadioButton, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            filePanel.add(jPanel1, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 3;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            centerPanel.add(filePanel, gridBagConstraints);

            getContentPane().add(centerPanel, BorderLayout.CENTER);

            getAccessibleContext().setAccessibleName("configDialog");

            pack();
        }// </editor-fold>//GEN-END:initComponents

    /**
     * Leaves logConfig untouched, so everything edited in tempLogConfig is discarded; if an
     * address combo was added, its selection is cleared.
     */
    private void cancelBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelBtnActionPerformed
        if (addressCombo != null) {
            addressCombo.setSelectedItem(null);
        }

        // Property change listeners are notified only when the old and new values differ, which
        // these two arguments do, so the "cancel" event always goes out.
        firePropertyChange("cancel", 22, 18);
        dispose();
    }//GEN-LAST:event_cancelBtnActionPerformed

    private void okBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okBtnActionPerformed
        if (!okBtn.isEnabled()) {
            System.err.println("ok button not enabled!");
            
        }
        // After this copy, the file settings are taken straight from the widgets and override
        // whatever the copy brought over.
        logConfig.cloneFrom(tempLogConfig);     // first transfer loglist,
        logConfig.saveToFile = saveToFileCheckBox.isSelected();
        // and record if it really is to be saved to the log file
        if (logConfig.saveToFile) {
            // fullPath adds the selected extension where needed and makes the path absolute; when
            // not saving, the previous logFileName is kept.
            logConfig.logFileName = fullPath(pathTextField.getText());
        }
        // The append choice and file type are recorded even when saveToFile is false.
        logConfig.appendInFile = appendRadioButton.isSelected();
        logConfig.logFileTypeXML = (extensionCombo.getSelectedIndex() == 0); // true is xml
        dispose();
}//GEN-LAST:event_okBtnActionPerformed

    /**
     * gets the full path, adding the selected extension if none is given
     * @param path
     * @return
     */
    private String fullPath(String path) {
        // Adds the chosen extension only when the path has neither ending, dropping one trailing
        // dot first: with xml selected, "run." becomes "run.xml" and "run.txt" becomes
        // "run.txt.xml", while "run.log" is kept. getAbsolutePath resolves a relative name against
        // the process working directory. validateFile applies the same steps, so the file it
        // checks is the one saved here.
        if (!(path.endsWith(".xml") || path.endsWith(".log"))) {
            if (path.endsWith(".")) {
                path = path.substring(0, path.lastIndexOf("."));
            }
            if (extensionCombo.getSelectedIndex() == 0) {
                path = path.concat(".xml");
            } else {
                path = path.concat(".log");
            }
        }
        File f = new File(path);
        return f.getAbsolutePath();
    }

    /**
     * Loads the logging values from a preset
     * @param evt
     */
    private void presetLoadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_presetLoadButtonActionPerformed
        // Uses whatever the combo shows, including typed text. Each entry is cleared and then set
        // again if its mnemo matches any name in the stored list, ignoring case, so the logged
        // list becomes exactly the preset; stored names with no matching entry are ignored.
        String loadedPreset = (String)presetComboBox.getSelectedItem();
        Map<String, String> settings = GlobalSettings.getSection("[datalog]");
        List<String> presetList = MapUtils.failSafeLoadStringVector(settings, loadedPreset,"");

        // find the logged items
        for (LogInfo logi:tempLogConfig.logConfigLogInfo){
            logi.islogged = false;    // it starts false
            for (String pre:presetList){
                if (logi.mnemo.equalsIgnoreCase(pre)){
                    logi.islogged = true;
                }
            }
        }
        // this clears up any mess of clicking around in the ui
        notlogList.clearSelection();
        logList.clearSelection();
        notloggedModel.setChanged();
        loggedModel.setChanged();
        // setConfiguration reselects loadedPresetName in the combo when the dialog is next opened
        // with this config.
        tempLogConfig.loadedPresetName = loadedPreset;
        validateContents();
        this.invalidate();
        
    }//GEN-LAST:event_presetLoadButtonActionPerformed

    /**
     * Stores the currently logged items as preset in the combo box
     * @param evt
     */
    private void presetStoreButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_presetStoreButtonActionPerformed
        // The selected item may be typed text, hence the trim; an empty name only shows a message.
        // Otherwise the list holds the mnemo of every logged entry in the config's order and is
        // written under that name into the "[datalog]" section.
        String loadedPreset = ((String)presetComboBox.getSelectedItem()).trim();
        if (loadedPreset.isEmpty()){
            JOptionPane.showMessageDialog(this, "No valid preset name to store has been entered. Please retry");
        }
        else {
            List<String> presetList = new ArrayList<String>();
            for (LogInfo logi:tempLogConfig.logConfigLogInfo){
                if (logi.islogged){
                    presetList.add(logi.mnemo);
                }
            }
            Map<String,String> settings = GlobalSettings.getSection("[datalog]");
            MapUtils.saveStringVector(settings, loadedPreset, presetList);
            
            // so add it to the combo box and select it as the loaded preset
            presetComboBox.removeAllItems();
            presetComboBox.addItem("");
            for (String pre:settings.keySet()){
                presetComboBox.addItem(pre);
            }
            presetComboBox.setSelectedItem(loadedPreset);
            tempLogConfig.loadedPresetName = loadedPreset;
            validateContents();
            this.invalidate();

        }

    }//GEN-LAST:event_presetStoreButtonActionPerformed

    private void presetDeleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_presetDeleteButtonActionPerformed
        // Index 0 is the blank entry added in setConfiguration; a typed name that is not in the
        // list has index -1 and passes this check.
        if (presetComboBox.getSelectedIndex()==0){      // no point deleting the empty one
            return;
        }

        // Removes the preset from the "[datalog]" section and the combo, then unticks every entry,
        // so the logged set is emptied even if it did not come from this preset.
        String name= ((String)presetComboBox.getSelectedItem()).trim();
        Map<String,String> settings = GlobalSettings.getSection("[datalog]");
        settings.remove(name);
        // removeItem with a name that is not in the list leaves the combo unchanged.
        presetComboBox.removeItem(presetComboBox.getSelectedItem());
        presetComboBox.setSelectedIndex(0);

        for (LogInfo logi:tempLogConfig.logConfigLogInfo){
            logi.islogged = false;
        }
        // this clears up any mess of clicking around in the ui
        notlogList.clearSelection();
        logList.clearSelection();
        notloggedModel.setChanged();
        loggedModel.setChanged();
        presetComboBox.setSelectedIndex(0);
        validateContents();
        this.invalidate();

    }//GEN-LAST:event_presetDeleteButtonActionPerformed

    private void presetAddToListBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_presetAddToListBtnActionPerformed
        // Unlike Load, entries already logged stay logged; entries matching the named preset,
        // ignoring case, are added.
        String loadedPreset = ((String) presetComboBox.getSelectedItem()).trim();
        Map<String, String> settings = GlobalSettings.getSection("[datalog]");
        List<String> presetList = MapUtils.failSafeLoadStringVector(settings, loadedPreset, "");

        // find the logged items, keeping the ones already logged
        for (LogInfo logi : tempLogConfig.logConfigLogInfo) {
            for (String pre : presetList) {
                if (logi.mnemo.equalsIgnoreCase(pre)) {
                    logi.islogged = true;
                }
            }
        }
        // this clears up any mess of clicking around in the ui
        notlogList.clearSelection();
        logList.clearSelection();
        notloggedModel.setChanged();
        loggedModel.setChanged();
        // The combo keeps showing the added preset's name, while the cleared loadedPresetName
        // marks the result as a mix rather than one stored preset.
        tempLogConfig.loadedPresetName = "";     // so it flags that its not the original any more
        presetComboBox.setSelectedItem(loadedPreset);
        validateContents();
        this.invalidate();
    }//GEN-LAST:event_presetAddToListBtnActionPerformed

    /**
     * Enter pressed on the list of available values, so add them to the logged ones
     * @param evt
     */
    private void notlogListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_notlogListKeyPressed
        // Enter reuses the >> handler, so the keyboard and the button move entries the same way.
        if (evt.getKeyCode()==KeyEvent.VK_ENTER){
            addbtnActionPerformed(new ActionEvent(addbtn, 1, "addToLogValues"));
        }
    }//GEN-LAST:event_notlogListKeyPressed

    /**
     * Performs the move to the second list
     * @param evt
     */
    private void addbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addbtnActionPerformed
        // A manual move means the lists no longer match a preset, so the combo is blanked;
        // tempLogConfig.loadedPresetName is not changed here. getSelectedValues returns the shown
        // LogInfo objects, so setting islogged on them edits tempLogConfig's list directly.
        String loadedPreset = "";
        presetComboBox.setSelectedItem(loadedPreset);
        Object[] selectedObjects = notlogList.getSelectedValues();
        for (int i=0;i<selectedObjects.length;i++){
            if (selectedObjects[i] instanceof LogInfo){
                ((LogInfo)selectedObjects[i]).islogged=true;
            }
        }

        // Selections are cleared before the refresh because row indexes shift once flags change;
        // both models refresh because each moved entry leaves one view and joins the other.
        notlogList.clearSelection();
        logList.clearSelection();
        notloggedModel.setChanged();       // this drops those which moved
        loggedModel.setChanged();
        validateContents();

    }//GEN-LAST:event_addbtnActionPerformed

    /**
     * Gives the ability to go back to the first list from this list.
     * @param evt
     */
    private void removebtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removebtnActionPerformed
        // Mirror of addbtnActionPerformed: selected logged entries get islogged false and return
        // to the available list, and the preset combo is blanked.
        String loadedPreset = "";
        presetComboBox.setSelectedItem(loadedPreset);
        Object[] selectedObjects = logList.getSelectedValues();
        for (int i=0;i<selectedObjects.length;i++){
            if (selectedObjects[i] instanceof LogInfo){
                ((LogInfo)selectedObjects[i]).islogged=false;
            }
        }
        notlogList.clearSelection();
        logList.clearSelection();
        notloggedModel.setChanged();     // this makes the model show the changes in the list
        loggedModel.setChanged();
        validateContents();
    }//GEN-LAST:event_removebtnActionPerformed

    /**
     * Removes from logList
     * @param evt
     */
    private void logListKeyPressed(KeyEvent evt) {//GEN-FIRST:event_logListKeyPressed
        // Delete reuses the << handler, so the keyboard and the button behave alike.
        if (evt.getKeyCode()== KeyEvent.VK_DELETE){
            removebtnActionPerformed(new ActionEvent(removebtn, 1, "addToNotLogValues"));
        }
    }//GEN-LAST:event_logListKeyPressed

    /**
     * Browse to select file.
     * This also puts .xml or .log depending on the file chooser filter.
     * @param evt
     */
    private void pathBrowseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pathBrowseButtonActionPerformed
    
        String path = "";
        if (chooser != null) {
            try {
                // The XML filter is forced only when xml is chosen; with log chosen, the chooser
                // keeps whatever filter it last had.
                if (extensionCombo.getSelectedIndex() == 0) {
                    chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
                }
                int returnVal = chooser.showSaveDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // getCanonicalPath resolves relative parts and may throw IOException, which is
                    // printed and leaves the field unchanged.
                    path = chooser.getSelectedFile().getCanonicalPath();
                    // The extension follows the filter left active in the chooser, not the combo:
                    // the part after the last dot of the file name is replaced, so
                    // "C:\logs\run.txt" with the XML filter becomes "C:\logs\run.xml" and "run"
                    // becomes "run.xml".
                    if (chooser.getFileFilter().getDescription().endsWith("*.xml)")) {
                        if (new File(path).getName().contains(".")) {
                            path = path.substring(0, path.lastIndexOf("."));
                        }
                        path = path.concat(".xml");
                    }
                    if (chooser.getFileFilter().getDescription().endsWith("*.log)")) {
                        if (new File(path).getName().contains(".")) {
                            path = path.substring(0, path.lastIndexOf("."));
                        }
                        path = path.concat(".log");
                    }
                    // setText fires the document listener, so validation runs and extensionCombo
                    // moves to match the new ending before the explicit call below.
                    pathTextField.setText(path);
                }
            } catch (IOException ex) {
                ex.printStackTrace(System.err);
            }
        }
        // Also runs when the chooser is cancelled or was never created.
        validateContents();
    }//GEN-LAST:event_pathBrowseButtonActionPerformed

    /**
     * The check box only triggers revalidation; validateFile reads its state and enables or
     * disables the file widgets to match.
     */
    private void saveToFileCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveToFileCheckBoxActionPerformed
        validateContents();
    }//GEN-LAST:event_saveToFileCheckBoxActionPerformed

    /**
     * enable OK  button.
     */
    private void validateContents() {
        // Both checks always run, address first, and each may write stateInfoLabel; with Save to
        // file ticked, validateFile writes the label text on every path, so the text shows the
        // file result.
        boolean addressOK = validateAddress();
        boolean fileOK = validateFile();

        okBtn.setEnabled(addressOK && fileOK);
        
        // Whenever OK is allowed the icon becomes the ok icon, even if validateFile left the
        // FILE_EXISTS text; without a log file the text becomes NO_FILE_BUT_OK.
        if (okBtn.isEnabled()) {
            stateInfoLabel.setIcon(ok_icon);
            if (!saveToFileCheckBox.isSelected()) {

                stateInfoLabel.setText(NO_FILE_BUT_OK);
            }
        }
    }

    /**
     * Checks the address combo, if present, for a site-local IP address.
     * @return
     */
    private boolean validateAddress() {
        if (addressCombo == null) {
            return true;
        }
        if (!addressCombo.hasValidIp()) {
            stateInfoLabel.setIcon(warning_icon);
            stateInfoLabel.setText(NO_IP_CHOSEN);
            return false;
        }

        try {
            InetAddress ip = InetAddress.getByName(addressCombo.getExtractedSelectedItem());
            return ip.isSiteLocalAddress(); //must be site-local
        } catch (UnknownHostException ex) {
            stateInfoLabel.setIcon(warning_icon);
            stateInfoLabel.setText(NOT_AN_IP);
            return false;

        }
    }

    /**
     * ------------- validate the file
     *
     * verifies if the file is OK for saving. It will display all error and
     * warning messages, and color the relevant parts.
     * All file fields are enabled or disabled together with the
     * 'Save to file' check box.
     *
     * @return
     */
    private boolean validateFile() {
        // Checks run in order, and each is skipped once fileOK is false, so the first failure sets
        // the red field and the message: empty path, directory, missing parent folder, file
        // already in use, then the existing-file case, then an empty logged list. The check box
        // state is also recorded into tempLogConfig.saveToFile, and the file widgets are enabled
        // or disabled to match.
        boolean fileOK = true;
        if (saveToFileCheckBox.isSelected()) {
            tempLogConfig.saveToFile = true;
            pathBrowseButton.setEnabled(true);
            pathTextField.setEnabled(true);
            extensionCombo.setEnabled(true);
            String path = pathTextField.getText();

            if (fileOK && (path.isEmpty())) { // check if file has been set
                pathTextField.setBackground(Color.RED);
                appendRadioButton.setEnabled(false);
                overwriteRadioButton.setEnabled(false);
                stateInfoLabel.setIcon(error_icon);
                stateInfoLabel.setText(PATH_EMPTY);
                fileOK = false;
            }

            if (fileOK) {
                File dirTest = new File(path);
                // A trailing separator counts as a directory even if nothing exists there; without
                // one, only an existing directory fails.
                if (path.endsWith("/") || path.endsWith("\\") || (dirTest.isDirectory())) {
                    pathTextField.setBackground(Color.RED);
                    appendRadioButton.setEnabled(false);
                    overwriteRadioButton.setEnabled(false);
                    stateInfoLabel.setIcon(error_icon);
                    stateInfoLabel.setText(IS_DIRECTORY);
                    fileOK = false;
                }
            }
            if (fileOK) {
                // check if directory exists, and red background if not
                int i = path.lastIndexOf("\\");
                int j = path.lastIndexOf("/");
                if ((i >= 0) || (j >= 0)) {
                    String dir;
                    if (i > j) {
                        dir = path.substring(0, i);
                    } else {
                        dir = path.substring(0, j);
                    }
                    File dirFile = new File(dir);
                    if (!dirFile.isDirectory()) {
                        pathTextField.setBackground(Color.RED);
                        appendRadioButton.setEnabled(false);
                        overwriteRadioButton.setEnabled(false);
                        stateInfoLabel.setIcon(error_icon);
                        stateInfoLabel.setText(PATH_INVALID);
                        fileOK = false;
                    }
                }
            }
            if (fileOK) {

                // This applies the same steps as fullPath to a local copy only, so the in-use and
                // exists checks see the file OK would save while the field keeps what was typed. A
                // path already ending in .xml or .log instead moves the combo to match.
                if (path.endsWith(".xml") || path.endsWith(".log")) {
                    fireExtensionChange(pathTextField);
                } else {

                    if (path.endsWith(".")) {
                        path = path.substring(0, path.lastIndexOf("."));
                    }
                    if (extensionCombo.getSelectedIndex() == 0) {
                        path = path.concat(".xml");
                    } else {
                        path = path.concat(".log");
                    }

                }


                // we now have either .log or .xml as extension
                File newFile = new File(path);
                // Compares absolute paths, ignoring case, against logConfig.logFilesInUse, which
                // this dialog only reads.
                for (String inUse : logConfig.logFilesInUse) {
                    if (newFile.getAbsolutePath().equalsIgnoreCase(inUse)) {
                        pathTextField.setBackground(Color.RED);
                        appendRadioButton.setEnabled(false);
                        overwriteRadioButton.setEnabled(false);
                        stateInfoLabel.setIcon(error_icon);
                        stateInfoLabel.setText(FILE_IN_USE);
                        fileOK = false;
                    }
                }

            }
            if (fileOK) {
                File newFile = new File(path);
                if (newFile.exists()) {// if its the same as the already set file it is actually OK
                    // An existing file is accepted when it is the one this config already logs to:
                    // append is forced and the choice locked.
                    if (logConfig.saveToFile && newFile.equals(new File(logConfig.logFileName))) {

                        pathTextField.setBackground(Color.WHITE);
                        appendRadioButton.setEnabled(false);
                        overwriteRadioButton.setEnabled(false);
                        appendRadioButton.setSelected(true);
                        stateInfoLabel.setText(FILE_OK + newFile.getAbsolutePath());
                    } else {              // otherwise an existing file: let the user choose append or overwrite
                        // Any other existing file gets a pink field and both radios enabled, but
                        // fileOK stays true, so OK can still be pressed with whichever radio is
                        // selected.
                        pathTextField.setBackground(new Color(0xff9999));
                        appendRadioButton.setEnabled(true);
                        overwriteRadioButton.setEnabled(true);
                        stateInfoLabel.setIcon(warning_icon);
                        stateInfoLabel.setText(FILE_EXISTS);
                    }
                } else {
                    // A file that does not exist yet forces overwrite and locks the choice.
                    pathTextField.setBackground(Color.WHITE);
                    appendRadioButton.setEnabled(false);
                    overwriteRadioButton.setEnabled(false);

                    overwriteRadioButton.setSelected(true);
                    stateInfoLabel.setText(FILE_OK + newFile.getAbsolutePath());
                }
            }
            // Checked only when saving to a file: logList's model counts entries with islogged
            // true, so an empty logged list blocks OK here but passes when Save to file is
            // unticked.
            if (fileOK && ((logList.getModel().getSize() == 0))) {

                stateInfoLabel.setIcon(warning_icon);
                stateInfoLabel.setText(NO_LOG_CHOSEN);
                fileOK = false;
            }

        } else {     // not selected, so disable all fields.
            // Every file widget is disabled and fileOK stays true, so only the address check can
            // block OK.
            tempLogConfig.saveToFile = false;
            pathTextField.setBackground(Color.LIGHT_GRAY);
            pathTextField.setEnabled(false);
            extensionCombo.setEnabled(false);
            pathBrowseButton.setEnabled(false);
            appendRadioButton.setEnabled(false);
            overwriteRadioButton.setEnabled(false);
        }
        return fileOK;

    }

    private void extensionComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_extensionComboActionPerformed
        // Only the path text is rewritten; when it changes, the document listener revalidates.
        fireExtensionChange(extensionCombo);
    }//GEN-LAST:event_extensionComboActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup appendOverwrite;
    private JRadioButton appendRadioButton;
    private JPanel bottomButtonPanel;
    private JButton cancelBtn;
    /**
     * Index 0 is xml and 1 is log; see initComponents.
     */
    private JComboBox extensionCombo;
    private JPanel filePanel;
    private JButton okBtn;
    private JRadioButton overwriteRadioButton;
    private JButton pathBrowseButton;
    private JTextField pathTextField;
    private JCheckBox saveToFileCheckBox;
    private JLabel stateInfoLabel;
    private JList logList;
    private JList notlogList;
    private JScrollPane logScroll;
    private JScrollPane notlogScroll;
    private JPanel buttonPanel;
    private JPanel centerPanel;
    private JButton addbtn;
    private JButton removebtn;
    private JPanel presetPanel;
    private JLabel presetNameLabel;
    /**
     * Editable, so its selected item may be typed text; after setConfiguration, item 0 is the
     * blank entry.
     */
    private JComboBox<String> presetComboBox;
    private JButton presetLoadButton;
    private JButton presetStoreButton;
    private JButton presetDeleteButton;
    private JButton presetAddToListBtn;
    // End of variables declaration//GEN-END:variables
}
