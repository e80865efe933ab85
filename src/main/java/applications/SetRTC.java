/*
 * A Swing window compares the local system clock with the clock a remote device reports over a
 * StateUpdate connection, and can push the system time to that device. A timer thread refreshes
 * both clock rows every half second. It reads the device value through the shared su field, which
 * the Connect/Disconnect and Sync buttons create, start, use and clear on the event thread. Device
 * times travel as six colon-separated two-digit fields: getSIPString builds them and setSIPString
 * parses them. A reply that does not split into six numeric fields shows as dashes.
 */
package applications;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.logger.NullLogger;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import zennotra.tb2basics.StateUpdate;

public class SetRTC extends javax.swing.JFrame {

    /**
     * Parameter name used to register, query and set the device clock; connect wraps it as
     * "[?rtc]" for the update request.
     */
    private static final String RTC_COMMAND = "rtc";

    /**
     * connectButtonActionPerformed compares the button text with this label to choose between
     * connecting and disconnecting, so the label doubles as the connection state.
     */
    private static final String CONNECT_STRING = "Connect";
    private static final String DISCONNECT_STRING = "Disconnect";

    /**
     * Timer whose single background thread runs tt every 500 ms for the life of the window.
     */
    private Timer t;

    /**
     * Live connection, null while disconnected. The button handlers write it on the event thread
     * and tt reads it on the timer thread, where null means "not connected" and dashes.
     */
    private StateUpdate su;

    /**
     * Creates new form SetRTC
     */
    public SetRTC() {
        // Passing null makes the other constructor build and start its own browser.
        this( null);
    }

    public SetRTC(final BettyBrowser bb) {
        super( "SIP RTC Sync Helper");

        BettyBrowser browser = bb;
        // A supplied browser is used as given. Only when none is passed is a private one built
        // with a logger that discards output, enabled on all interfaces and started.
        if( bb == null)
        {
            browser = new BettyBrowser( new NullLogger());
            browser.enableAllInterfaces();
            browser.start();
        }

        su = null;
        // initComponents must run before setBrowser and before the timer starts, because
        // addressCombo and every text field tt writes are created there.
        initComponents();
        addressCombo.setBrowser( browser);

        t = new Timer( "UpdateTimer");
        // The first run is immediate (delay 0), then every 500 ms. tt is already assigned here
        // because field initializers run before the constructor body.
        t.schedule( tt,0,500);

        pack();
    }

    /**
     * Builds the connection but does not start it. connectButtonActionPerformed calls
     * startStateUpdate right after, so the parameter and the "[?rtc]" request are registered
     * before updates begin. The address combo stays locked while connected.
     */
    private void connect( final String ip) {
        su = new StateUpdate( ip);
        su.addParameter(RTC_COMMAND, 2);
        su.addToUpdate("[?" + RTC_COMMAND +
                    "]");
        connectButton.setText( DISCONNECT_STRING);
        addressCombo.setEnabled( false);
    }

    /**
     * Works when su is already null, since quit runs only for an existing connection. Clearing su
     * makes the next timer tick show "not connected" and dashes, and unlocks the combo for a new
     * address.
     */
    private void disconnect() {
        if (su != null) {
            su.quit();
            su = null;
        }
        connectButton.setText( CONNECT_STRING);
        addressCombo.setEnabled( true);
    }

    /**
     * Runs on the timer thread, not the Swing event thread.
     */
    private final TimerTask tt = new TimerTask() {

        @Override
        public void run() {
            // update text fields
            GregorianCalendar cal = new GregorianCalendar();
            // One calendar first holds the current time for the system row, then setSIPString
            // overwrites it with the device value, so the system fields must be written before
            // that call.
            sysDateTextField.setText( getDateString( cal));
            sysTimeTextField.setText( getTimeString( cal));
            connectLabel.setText( (( su != null) && su.isConnected()) ? "connected to " + su.getCodebase() : "not connected");

            // && skips the parse while disconnected. On success cal holds the parsed device
            // fields, while its millisecond and time-zone fields stay those of the current time.
            if( (su != null) && setSIPString( cal, su.getStringParam( RTC_COMMAND)))
            {
                rtcDateTextField.setText( getDateString( cal));
                rtcTimeTextField.setText( getTimeString( cal));
            }
            else
            {
                // Dashes mean either no connection or an unparsable reply.
                rtcDateTextField.setText("-");
                rtcTimeTextField.setText("-");
            }
        }
    };

    /**
     * Two-digit 24-hour time; for example, 9:05:03 in the evening gives "21:05:03".
     */
    private String getTimeString( final GregorianCalendar cal)
    {
        return String.format( "%02d", cal.get( Calendar.HOUR_OF_DAY)) + ":" +
                String.format( "%02d", cal.get( Calendar.MINUTE)) + ":" +
                String.format( "%02d", cal.get( Calendar.SECOND));
    }

    /**
     * Keeps only the last two digits of the year via % 100. Calendar.MONTH is zero-based, so
     * subtracting JANUARY (0) and adding 1 turns MONTH 2 into "03".
     */
    private String getDateString( final GregorianCalendar cal)
    {
        return String.format( "%02d", cal.get( Calendar.YEAR) % 100) + "/" +
                String.format( "%02d", cal.get( Calendar.MONTH) - Calendar.JANUARY + 1) + "/" +
                String.format( "%02d", cal.get( Calendar.DAY_OF_MONTH));
    }

    /**
     * Joins year, month, day, hour, minute and second with colons, in the order setSIPString
     * splits them, using the same two-digit rules as the display formats.
     */
    private String getSIPString( final GregorianCalendar cal)
    {
        return String.format( "%02d", cal.get( Calendar.YEAR) % 100) + ":" +
                String.format( "%02d", cal.get( Calendar.MONTH) - Calendar.JANUARY + 1) + ":" +
                String.format( "%02d", cal.get( Calendar.DAY_OF_MONTH)) + ":" +
                String.format( "%02d", cal.get( Calendar.HOUR_OF_DAY)) + ":" +
                String.format( "%02d", cal.get( Calendar.MINUTE)) + ":" +
                String.format( "%02d", cal.get( Calendar.SECOND));
    }

    /** Parses a "yy:MM:dd:HH:mm:ss" string into the given calendar. */
    private boolean setSIPString( final GregorianCalendar cal, final String sip)
    {
        // Exactly six fields are required; any other count is logged to stderr and reported as
        // false without touching cal.
        String[] sipdate = sip.split(":");
        if( sipdate.length != 6)
        {
            System.err.println( "Could not parse date: " + sip);
            return false;
        }

        try
        {
            // All six fields are parsed before any cal.set, so a NumberFormatException on any
            // field leaves cal unchanged. Values are not range-checked here and are left to the
            // calendar.
            int year = Integer.parseInt( sipdate[0]);
            int month = Integer.parseInt( sipdate[1]);
            int date = Integer.parseInt( sipdate[2]);
            int hour = Integer.parseInt( sipdate[3]);
            int minute = Integer.parseInt( sipdate[4]);
            int second = Integer.parseInt( sipdate[5]);

            // The two-digit year is an offset from 2000, so a field of 7 sets 2007. A month field
            // of 1 maps to Calendar.JANUARY.
            cal.set( Calendar.YEAR, 2000 + year);
            cal.set( Calendar.MONTH, Calendar.JANUARY + month - 1);
            cal.set( Calendar.DAY_OF_MONTH, date);
            cal.set( Calendar.HOUR_OF_DAY, hour);
            cal.set( Calendar.MINUTE, minute);
            cal.set( Calendar.SECOND, second);

            return true;
        }
        catch( NumberFormatException nfe)
        {
            System.err.println("Could not parse date: " + sip);
        }

        return false;
    }

    /** This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        outFileChooser = new javax.swing.JFileChooser();
        clkPanel = new javax.swing.JPanel();
        sysClkLabel = new javax.swing.JLabel();
        rtcClkLabel = new javax.swing.JLabel();
        sysDateTextField = new javax.swing.JTextField();
        sysTimeTextField = new javax.swing.JTextField();
        rtcDateTextField = new javax.swing.JTextField();
        rtcTimeTextField = new javax.swing.JTextField();
        connectButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        addressCombo = new zennotra.tb2gui.components.AddressComboBox();
        btnPanel = new javax.swing.JPanel();
        connectLabel = new javax.swing.JLabel();
        setButton = new javax.swing.JButton();

        outFileChooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
        outFileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        clkPanel.setLayout(new java.awt.GridBagLayout());

        sysClkLabel.setText("System Clock");
        // Grid rows: row 0 holds the address combo (columns 0–1) and the connect button (column
        // 2); row 1 a separator across all three columns; rows 2 and 3 the system and device
        // clocks, each with a right-aligned label, then date, then time.
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        clkPanel.add(sysClkLabel, gridBagConstraints);

        rtcClkLabel.setText("SIP Clock");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        clkPanel.add(rtcClkLabel, gridBagConstraints);

        sysDateTextField.setEditable(false);
        sysDateTextField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        clkPanel.add(sysDateTextField, gridBagConstraints);

        sysTimeTextField.setEditable(false);
        sysTimeTextField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        clkPanel.add(sysTimeTextField, gridBagConstraints);

        rtcDateTextField.setEditable(false);
        rtcDateTextField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        clkPanel.add(rtcDateTextField, gridBagConstraints);

        rtcTimeTextField.setEditable(false);
        rtcTimeTextField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        clkPanel.add(rtcTimeTextField, gridBagConstraints);

        connectButton.setText(CONNECT_STRING);
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        clkPanel.add(connectButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        clkPanel.add(jSeparator1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        clkPanel.add(addressCombo, gridBagConstraints);

        getContentPane().add(clkPanel, java.awt.BorderLayout.CENTER);

        btnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 10));

        // Initial text only; tt overwrites it on every tick.
        connectLabel.setText("not connected");
        btnPanel.add(connectLabel);

        setButton.setText("Sync!");
        setButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });

        btnPanel.add(setButton);

        getContentPane().add(btnPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Sends the current system time, in the six-field format, as the device value. Does nothing
     * while disconnected.
     */
    private void setButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setButtonActionPerformed
        GregorianCalendar cal = new GregorianCalendar();
        if( su != null)
        {
            su.setParam( RTC_COMMAND, getSIPString( cal));
        }
    }//GEN-LAST:event_setButtonActionPerformed

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_connectButtonActionPerformed
        // The button text is the state: "Connect" in any case means not connected.
        if( connectButton.getText().equalsIgnoreCase( CONNECT_STRING)){
            connect( addressCombo.getSelectedItem());
            // Starts updates only after connect has registered its parameter and request.
            su.startStateUpdate();
        }
        else
        {
            disconnect();
        }
    }//GEN-LAST:event_connectButtonActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(final String args[]) {
        // Builds and shows the window on the event thread; with no browser passed, the frame
        // starts its own.
        java.awt.EventQueue.invokeLater( new Runnable() {
            public void run() {
                new SetRTC().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private zennotra.tb2gui.components.AddressComboBox addressCombo;
    private javax.swing.JPanel btnPanel;
    private javax.swing.JPanel clkPanel;
    private javax.swing.JButton connectButton;
    private javax.swing.JLabel connectLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JFileChooser outFileChooser;
    private javax.swing.JLabel rtcClkLabel;
    private javax.swing.JTextField rtcDateTextField;
    private javax.swing.JTextField rtcTimeTextField;
    private javax.swing.JButton setButton;
    private javax.swing.JLabel sysClkLabel;
    private javax.swing.JTextField sysDateTextField;
    private javax.swing.JTextField sysTimeTextField;
    // End of variables declaration//GEN-END:variables
}
