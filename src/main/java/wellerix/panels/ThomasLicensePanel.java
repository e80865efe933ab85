/*
 * Manages licenses on a list of devices through a license server, showing each device's outcome in
 * a list. The user types the server host and port, chooses a duration, and either requests
 * licenses after entering credentials or clears them after three confirmations. Either action
 * copies the text fields into the host and port fields, then hands a LicenseWorker to a
 * ProgressDialog. For each device, the worker talks to the device over CoLaConnection. A request
 * also fetches a key from the server through LicSrvConnection. The worker reports numbered
 * progress steps and finally replaces the list model with one line per device.
 */
package wellerix.panels;

import com.j3d.comm.cola.CoLaConnection;
import com.j3d.comm.licsrv.LicSrvConnection;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.IOException;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import zennotra.tb2gui.dialogs.ProgressDialog;

public class ThomasLicensePanel extends JPanel
{
    /**
     * The list passed to the constructor is kept as given and used both for the initial display
     * and as the order in which the worker visits devices.
     */
    private final List<String> devices;		///< list of device hostnames
    private String licensehost;			///< License server hostname
    private int licenseport;			///< License server port
    /**
     * user and password are filled only when the credentials dialog is confirmed (or, for user,
     * through setUser); until then they are null.
     */
    private String user;			///< Username for registration on license server
    private String password;			///< Password for registration on license server
    /// GUI Variables
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JComboBox durationCombo;
    private javax.swing.JTextField hostTextField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JList jList1;
    private javax.swing.JPasswordField passField;
    private javax.swing.JLabel passLabel;
    private javax.swing.JTextField portTextField;
    private javax.swing.JButton requestButton;
    private javax.swing.JPanel serverPanel;
    private javax.swing.JScrollPane sipScrollPane;
    private javax.swing.JLabel spacer;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel userLabel;
    private javax.swing.JPanel userPassPanel;
    
    /**
     * Create License management panel
     * @param devices	List of device hostnames
     * @param host		initial License server hostname
     * @param port		initial License server port
     */
    public ThomasLicensePanel(List<String> devices, String host, int port)
    {
        // Must run before the setters below, which write into hostTextField and portTextField.
        this.initComponents();
        
        this.devices = devices;
        this.setLicensehost(host);
        this.setLicenseport(port);
        
        // Replaces the placeholder items from initComponents with the device hostnames.
        this.updateList();
    }
    
    /** Returns the licensehost. */
    public String getLicensehost()
    {
        return licensehost;
    }
    
    /**
     * Sets the License server hostname.
     * @param licensehost new License Server hostname
     */
    public final void setLicensehost(String licensehost)
    {
        // Keeps the field and the text field in step, so the worker reads the same host the user
        // sees.
        this.licensehost = licensehost;
        this.hostTextField.setText(licensehost);
    }
    
        /** Returns the licenseport. */
    public int getLicenseport()
    {
        return licenseport;
    }
    
    /**
     * Sets the License server port.
     * @param licenseport new license server port
     */
    public final void setLicenseport(int licenseport)
    {
        this.licenseport = licenseport;
        this.portTextField.setText(Integer.toString(licenseport));
    }
    
    /** Returns the user. */
    public String getUser()
    {
        return user;
    }
    
    /**
     * Sets the current username.
     * @param user new username
     */
    public void setUser(String user)
    {
        this.user = user;
    }
    
    /**
     * Updates internal Fields with current Textfield contents.
     * Note: After calling this method, the Textfields may have a different contents as they were before (validated)
     */
    public void updateHost()
    {
        // If the port text is not an integer, the host has already been taken from its text field,
        // the port keeps its previous value and the port text field keeps the typed text; e.g.
        // "80x" leaves licenseport unchanged.
        try
        {
            this.setLicensehost(this.hostTextField.getText());
            this.setLicenseport(Integer.valueOf(this.portTextField.getText()));
        }
        catch(NumberFormatException nfe){}
    }
    
    /** Starts a LicenseRequest to the License server. */
    private void startRequest()
    {
        // The worker reads licensehost and licenseport, so the typed values are copied into them
        // before it is created.
        updateHost();

        // The button is disabled while perform is called and enabled again afterwards.
        this.requestButton.setEnabled(false);
        final ProgressDialog dlg = new ProgressDialog(null, true);
        dlg.setTitle("Requesting Licenses");
        // true selects the request path; startClear passes false for the clear path.
        dlg.perform(new ThomasLicensePanel.LicenseWorker(true,dlg.getLogger()));
        this.requestButton.setEnabled(true);
    }
    
    /** Starts a LicenseClear to the devices. */
    private void startClear()
    {
        updateHost();

        this.clearButton.setEnabled(false);
        final ProgressDialog dlg = new ProgressDialog(null, true);
        dlg.setTitle("Clearing Licenses");
        dlg.perform(new ThomasLicensePanel.LicenseWorker(false,dlg.getLogger()));
        this.clearButton.setEnabled(true);
    }
    
    /** Updates result table from devices. */
    private void updateList()
    {
        // A fresh model is built from devices each time; an empty device list yields an empty
        // list.
        DefaultListModel model = new DefaultListModel();
        for(String dev : this.devices)
            model.addElement(dev);
        this.jList1.setModel(model);
    }
    
    /** Class for running a request or clearing the licenses in another thread. */
    private class LicenseWorker extends SwingWorker<Void, Void>
    {
        /**
         * Progress text goes to this logger, which comes from the ProgressDialog that runs the
         * worker.
         */
        private final TextLogger logger;
        private final boolean request;
        private final int steps;
        /**
         * Offset of the current device's first step; updateLicense and clearLicense each add their
         * fixed step count when they finish.
         */
        private int step;
        private static final int REQUEST_STEPS = 8;
        private static final int CLEAR_STEPS = 3;
        
        /**
         * Creates LicenseWorker.
         * @param request true for a LicenseRequest, false for clearing
         * @param logger logger where the progress is written to each step
         */
        public LicenseWorker(boolean request, TextLogger logger)
        {
            this.logger = logger;
            this.request = request;
            // Total progress steps, e.g. 3 devices requesting licenses give 3*8 = 24 steps, and
            // clearing them gives 3*3 = 9.
            this.steps = ThomasLicensePanel.this.devices.size() * (request?REQUEST_STEPS:CLEAR_STEPS);
        }

        @Override
        protected Void doInBackground() throws Exception
        {
            /// Prepare list of results
            DefaultListModel results = new DefaultListModel();
            // An IOException is caught per device, so processing moves on to the next one. A
            // LicProtocolException is caught outside the loop, so it stops processing of all
            // remaining devices, and only its message is added for the failing device.
            try
            {
                for(String device : ThomasLicensePanel.this.devices)
                {
                    try
                    {
                        String result;
                        if(this.request)
                            result = this.updateLicense(device);
                        else
                            result = this.clearLicense(device);
                        
                        // Each result line has the form "hostname : outcome", where the outcome is
                        // the end date, a status text or an error message.
                        results.addElement( device+" : "+result );
                    }
                    catch(IOException ex)
                    {
                        logger.addText("ERROR: "+ex.getMessage());
                        results.addElement( device+" : "+ex.getMessage());
                    }
                }
            }
            catch(LicProtocolException ex)
            {
                logger.addText("ProtocolException: "+ex.getMessage());
                results.addElement( ex.getMessage());
            }
            // Reports step == steps, which gives progress 100 after the loop, however many devices
            // succeeded.
            this.updateProgress(this.steps, "Done");
            
            /// Show results
            ThomasLicensePanel.this.jList1.setModel(results);
            
            return null;
        }
        
        /**
         * Logs a progress message and updates the progress value.
         * @param step current step (used for determining progress)
         * @param msg message to be displayed
         */
        private void updateProgress(int step, String msg)
        {
            this.logger.addText(msg);
            // Progress is step scaled to 0..100 with integer division, e.g. step 10 of 16 gives
            // 1000/16 = 62; SwingWorker.setProgress rejects values outside that range.
            this.setProgress( step*100/this.steps );
            System.err.println(msg);
        }
        
        /** Used to indicate if something unexpected went wrong during a registration on the license server. */
        private class LicProtocolException extends Exception
        {
            /**
             * Create Exception.
             * @param message unexpected response of the license server
             */
            public LicProtocolException(String message)
            {
                super(message);
            }
        }
        
        /**
         * Requests a License with the selected duration from the license server and applies it to the device.
         * @param device Host name of device
         * @return new License expiration date
         * @throws IOException in case of network erros
         * @throws LicProtocolException in case the remote end does non perform according to protocol spec
         */
        private String updateLicense(String device) throws IOException, LicProtocolException
        {
            // Returned unchanged only if no branch below assigns a result.
            String result = "unknown error";
            try
            {
                // istep numbers the steps within this device and is added to step, so device 2 of
                // a request starts reporting at step 8.
                int istep = 0;
                this.updateProgress( this.step+istep++, "Opening Connection to "+device);
                CoLaConnection cola = new CoLaConnection( device );

                // Creating the server connection does not connect it; lic.connect() is called only
                // after the device connection succeeded.
                LicSrvConnection lic = new LicSrvConnection(licensehost,licenseport);
                if( cola.connect() )
                {
                    try
                    {
                        this.updateProgress(step+istep++, "Sending 3day Request to "+device);
                        // Builds the duration order from the selected entry's value repeated ten
                        // times, e.g. value 3 gives "[%lrq 3;3;3;3;3;3;3;3;3;3;]".
                        StringBuilder sb = new StringBuilder("[%lrq ");
                        for (int i = 0; i < 10; i++)
                        {
                            ComboEntry entry = (ComboEntry) durationCombo.getSelectedItem();
                            sb.append(entry.getValue());
                            sb.append(";");
                        }
                        sb.append("]");
                        cola.sendOrder( sb.toString() );
                        cola.readAnswer();

                        // The device's answer parameter, with spaces removed, becomes the request
                        // code sent to the server.
                        this.updateProgress(this.step+istep++, "Getting Request Key from "+device);
                        cola.sendOrder("[?lrc]");
                        // the password is appended separately so it can be left out of the log
                        String licRequestHead = "$LICREQUEST,"+cola.readAnswer().param.replaceAll(" ","")+",PLAIN,"+ThomasLicensePanel.this.user+",";
                        // The request ends with a carriage return; the head without the password
                        // is what gets printed at the SEND trace.
                        String licRequest = licRequestHead+ThomasLicensePanel.this.password+"\r";

                        // Placeholders used when the server connection fails; in that case the
                        // result is "connection error" instead.
                        String licKey  = "";
                        String endDate = "--/--/--";
                        this.updateProgress(this.step+istep++, "Opening Connection to "+licensehost);
                        if( lic.connect() )
                        {
                            try
                            {
                                this.updateProgress(this.step+istep++, "Getting License Key from "+licensehost);

                                System.err.println("SEND: "+licRequestHead+"********");
                                lic.sendOrder(licRequest);
                                String licResponse = lic.readAnswer();
                                System.err.println("RECV: "+licResponse);

                                String[] licFields = licResponse.split(",");
                                // The answer must have at least four comma-separated fields and
                                // start with $USERSTATUS (any case), e.g. "$USERSTATUS,s,K1,E1"
                                // gives key K1 and end date E1; any other answer becomes a
                                // LicProtocolException carrying the raw response.
                                if( licFields.length >= 4 && "$USERSTATUS".equalsIgnoreCase(licFields[0]) )
                                {
                                    licKey  = licFields[2];
                                    endDate = licFields[3];
                                }
                                else throw new LicProtocolException(licResponse);
                            }
                            finally
                            {
                                // The finally block closes the server connection even when parsing
                                // throws, before the exception leaves this method.
                                this.updateProgress(this.step+istep++, "Closing Connection to "+licensehost);
                                lic.disconnect();
                            }

                            // This step is reached only after a valid server answer, so the device
                            // receives a key only on success.
                            this.updateProgress(this.step+istep++, "Applying License Key to "+device);
                            cola.sendOrder("[%lac "+licKey+"]");
                            cola.readAnswer();
                            result = endDate;
                        }
                        else result = "connection error";
                    }
                    finally
                    {
                        // The device connection is closed in every outcome once it was opened,
                        // including server failures and protocol exceptions.
                        this.updateProgress(this.step+istep++, "Closing Connection to "+device);
                        cola.disconnect();
                    }
                }
                else result = "connection error";
            }
            finally
            {
                // step always advances by the full REQUEST_STEPS, however many steps were
                // reported, so the next device's progress numbers line up.
                this.step += REQUEST_STEPS;
            }
            return result;
        }

        /**
         * Clears the license information from the device.
         * @param device hostname of the device
         * @return status string
         * @throws IOException in case of network erros
         */
        private String clearLicense(String device) throws IOException
        {
            String result = "unknown error";
            try
            {
                int istep = 0;
                this.updateProgress( this.step+istep++, "Opening Connection to "+device);
                CoLaConnection cola = new CoLaConnection( device );
                if( cola.connect() )
                {
                    try
                    {
                        this.updateProgress(this.step+istep++, "Clearing Licenses on "+device);
                        // The clear order is sent and its answer read, but the answer is not
                        // inspected; the result is set to "license cleared" once reading returns.
                        cola.sendOrder("[%lcl 0xffffffff]");
                        cola.readAnswer();
                        result = "license cleared";
                    }
                    finally
                    {
                        this.updateProgress(this.step+istep++, "Closing Connection to "+device);
                        cola.disconnect();
                    }
                }
                else result = "connection error";
            }
            finally
            {
                // Advances by CLEAR_STEPS in every outcome, which keeps the overall total equal to
                // devices*3.
                this.step += CLEAR_STEPS;
            }
            return result;
        }
    }
    
    
    /**
     * Asks the user for username/password interactively.
     * @return JOptionPane button (ok or cancel)
     */
    int askForUserPassword()
    {
        // The dialog is pre-filled with the last accepted credentials.
        this.userField.setText( user );
        this.passField.setText( password );
        // The caller compares the result with 0, which is JOptionPane.OK_OPTION; cancel or closing
        // the dialog returns another value.
        int result = JOptionPane.showConfirmDialog( this, this.userPassPanel, "Enter Username & Password" , JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if(0 == result)
        {
            // The stored credentials change only when the user presses OK.
            user     = this.userField.getText();
            password = new String( this.passField.getPassword() );
        }
        return result;
    }
    
    
    private void initComponents()
    {
        // userPassPanel is never added to this panel; askForUserPassword shows it as the content
        // of its confirm dialog.
        userPassPanel = new javax.swing.JPanel();
        userLabel = new javax.swing.JLabel();
        passLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        passField = new javax.swing.JPasswordField();
        jLabel3 = new javax.swing.JLabel();
        sipScrollPane = new javax.swing.JScrollPane();
        jList1 = new javax.swing.JList();
        bottomPanel = new javax.swing.JPanel();
        durationCombo = new javax.swing.JComboBox();
        spacer = new javax.swing.JLabel();
        requestButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        serverPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        hostTextField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        portTextField = new javax.swing.JTextField();

        userPassPanel.setLayout(new java.awt.GridBagLayout());

        userLabel.setText("User Name");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        userPassPanel.add(userLabel, gridBagConstraints);

        passLabel.setText("Password");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        userPassPanel.add(passLabel, gridBagConstraints);

        userField.setColumns(16);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        userPassPanel.add(userField, gridBagConstraints);

        passField.setColumns(16);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        userPassPanel.add(passField, gridBagConstraints);

        jLabel3.setText("jLabel3");

        setLayout(new java.awt.BorderLayout());

        // A placeholder model that the constructor replaces through updateList.
        jList1.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        sipScrollPane.setViewportView(jList1);

        add(sipScrollPane, java.awt.BorderLayout.CENTER);

        // The combo shows each ComboEntry through its toString name; the worker reads the selected
        // entry's numeric value.
        durationCombo.setModel(createComboModel()
        );
        bottomPanel.add(durationCombo);

        spacer.setText("    ");
        bottomPanel.add(spacer);

        requestButton.setText("request!");
        requestButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                requestButtonActionPerformed(evt);
            }
        });
        bottomPanel.add(requestButton);

        clearButton.setText("clear!");
        clearButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        bottomPanel.add(clearButton);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

        jLabel1.setText("License Server Host:Port");
        serverPanel.add(jLabel1);

        hostTextField.setColumns(30);
        serverPanel.add(hostTextField);

        jLabel2.setText(":");
        serverPanel.add(jLabel2);

        portTextField.setColumns(5);
        serverPanel.add(portTextField);

        // BEFORE_FIRST_LINE places the host and port row at the top of the BorderLayout.
        add(serverPanel, java.awt.BorderLayout.BEFORE_FIRST_LINE);
    }
    
    
    private void requestButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A request starts only if the credentials dialog was confirmed with OK.
        if(0 == askForUserPassword())
            this.startRequest();
    }
    private void clearButtonActionPerformed(java.awt.event.ActionEvent evt)
    {

        String[] msgs = new String[]{   "This will invalidize ALL licenses on ALL selected SIPs\nAre you absolutely sure you want to do this?",
                                        "Really?",
                                        "No turning back! Kill all licenses?"};

        // All three confirmations must be answered Yes (0); any other answer, including closing a
        // dialog, aborts without clearing.
        for(String msg : msgs)
            if( 0 != JOptionPane.showConfirmDialog(this, msg, "Confirm License Clearing", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                return;

        this.startClear();
    }
    
            
    /**
     * Pairs the numeric value sent to the device with the label shown in the duration combo.
     */
    private static class ComboEntry
    {
        private final int value;
        private final String name;
        public ComboEntry(int value, String name)
        {
            this.value = value;
            this.name  = name;
        }

        public String getName()
        {
            return name;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * JComboBox renders entries with toString, so the name is what the user sees.
         */
        public String toString()
        {
            return name;
        }
    }

    /**
     * Shared by every panel instance; the array order is the order shown in the combo.
     */
    private static final ComboEntry[] comboEntries =
    {
        new ComboEntry(3,"+3 days"),
        new ComboEntry(5,"+5 days"),
        new ComboEntry(11,"+1 week"),
        new ComboEntry(12,"+2 weeks"),
        new ComboEntry(13,"+3 weeks"),
        new ComboEntry(21,"+1 month"),
        new ComboEntry(22,"+2 months"),
        new ComboEntry(23,"+3 months"),
        new ComboEntry(26,"+6 months"),
        new ComboEntry(41,"+1 year")
    };

    private ComboBoxModel createComboModel()
    {
        // A DefaultComboBoxModel built from a non-empty array selects its first item, so "+3 days"
        // is preselected and getSelectedItem in the worker finds an entry.
        return new DefaultComboBoxModel(comboEntries);
    }
}
