/*
 * A Swing window lists parameter controls and sends their values over a Socket_Connect to a device
 * chosen from an address combo. The list is loaded from the "[controls]" section of
 * simplecontrol.ini, falls back to seven built-in controls when that section is empty, and the
 * Save button writes it back to the same file. Every change to the list ends in rebuildGUI, which
 * re-adds each control to the panel in list order. A control removes itself by firing a "remove"
 * property change. Connecting hands the shared connection to each shown control, and disconnecting
 * takes it back before closing it.
 */
package applications;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.ApplicationSettings;
import com.j3d.generics.utils.logger.StdOutLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import zennotra.tb2basics.Socket_Connect;
import zennotra.tb2gui.components.AddressComboBox;
import zennotra.tb2gui.components.SimpleControl;
import helpers.DefaultLookAndFeel;

public class SimpleControlFrame extends javax.swing.JFrame {

    private static final String CONNECT_STRING = "Connect";
    private static final String DISCONNECT_STRING = "Disconnect";
    /**
     * Loaded in the constructor and written by saveControls.
     */
    private static final String SETTINGS_FILE = "simplecontrol.ini";

    /** The parameter controls shown in the frame. */
    private final List<SimpleControl> controls;
    /**
     * Current connection, null while disconnected. connect and disconnect pass it to the shown
     * controls, and addDefaultParam gives it to new controls.
     */
    private Socket_Connect sc = null;

    private static final String SECTION_CONTROLS = "[controls]";

    /** Creates new form SimpleControlFrame */
    public SimpleControlFrame() {
        // Settings must be loaded before loadControls reads the controls section.
        ApplicationSettings.loadSettings( SETTINGS_FILE);

        BettyBrowser bb = new BettyBrowser( new StdOutLogger());
        bb.enableAllInterfaces();
        bb.start();

        // create/load controls
        initComponents();
        // initComponents must run first, because it creates ipCombo and the ctrlPanel that
        // loadControls fills through rebuildGUI.
        ipCombo.setBrowser( bb);

        controls = new Vector<SimpleControl>();
        loadControls();
    }

    private void loadControls()
    {
        Map<String,String> section = ApplicationSettings.getSection( SECTION_CONTROLS);
        // With no saved controls the seven defaults are added and the loop below has nothing to
        // read, so defaults and saved controls never mix.
        if( section.isEmpty()) {
            // default controls when none are saved
            controls.add( new SimpleControl( "hpe", 0, 1, 1));
            controls.add( new SimpleControl( "hpv", -100, 100, 1));
            controls.add( new SimpleControl( "omo", 0, 100, 1));
            controls.add( new SimpleControl( "mdb", 0, 3, 1));
            controls.add( new SimpleControl( "mdt", 0, 255, 1));
            controls.add( new SimpleControl( "mdc", 0, 0xFFFFFF, 4));
            controls.add( new SimpleControl( "aoh", -100, 100, 100));
        }

        // Values are taken in the map's iteration order; any string for which createFromString
        // returns null is skipped.
        for( String val : section.values())
        {
            SimpleControl sc = SimpleControl.createFromString( val);
            if( sc != null) controls.add( sc);
        }

        // Builds the panel and registers the listener on each loaded control.
        rebuildGUI();
    }

    private void saveControls()
    {
        // Clearing first rewrites the section as ctl0 to ctlN-1 in list order, so a control
        // removed since the last save leaves no stale key. For example, four controls minus one
        // save as ctl0, ctl1 and ctl2.
        Map<String,String> section = ApplicationSettings.getSection( SECTION_CONTROLS);
        section.clear();

        int i=0;
        for( SimpleControl sc : controls)
        {
            section.put( "ctl" + i, sc.toString());
            i++;
        }

        ApplicationSettings.saveSettings( SETTINGS_FILE);
    }

    private void addDefaultParam()
    {
        // add a default parameter
        SimpleControl ctl = new SimpleControl( "xxx", -100, 100, 1);
        // The new control receives the current connection, which is null when disconnected,
        // matching what connect gives the controls already shown.
        ctl.setSc( sc);
        controls.add( ctl);
        rebuildGUI();
    }

    private void rebuildGUI()
    {
        // Every control is added again each rebuild, so the listener is removed before it is
        // registered to keep exactly one registration per control.
        ctrlPanel.removeAll();

        for( SimpleControl c : controls)
        {
            ctrlPanel.add( c);
            c.removePropertyChangeListener( controlListener);
            c.addPropertyChangeListener( controlListener);
        }

        this.pack();
    }

    /**
     * Acts only on "remove" events from SimpleControl sources: the control is dropped from the
     * list and the panel is rebuilt, so the next save omits it too.
     */
    private final PropertyChangeListener controlListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if( evt.getSource() instanceof SimpleControl)
            {
                SimpleControl ctl = (SimpleControl)evt.getSource();
                if( "remove".equals( evt.getPropertyName()))
                {
                    controls.remove( ctl);
                    rebuildGUI();
                }
            }
        }
    };

    private void connect( final String ip) {
        sc = new Socket_Connect( ip);
        connectButton.setText( DISCONNECT_STRING);
        ipCombo.setEnabled( false);

        // Only SimpleControl children of ctrlPanel get the connection; other components are
        // skipped.
        for( Component c: ctrlPanel.getComponents())
        {
            if( c instanceof SimpleControl)
            {
                ((SimpleControl)c).setSc( sc);
            }
        }
    }

    private void disconnect() {
        // Controls are detached before the connection is quit and cleared.
        for( Component c: ctrlPanel.getComponents())
        {
            if( c instanceof SimpleControl)
            {
                ((SimpleControl)c).setSc( null);
            }
        }
        if (sc != null) {
            sc.quit();
            sc = null;
        }
        connectButton.setText( CONNECT_STRING);
        ipCombo.setEnabled( true);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {
        btmPanel = new JPanel();
        saveButton = new JButton();
        addButton = new JButton();
        spacer = new JLabel();
        ipCombo = new AddressComboBox();
        connectButton = new JButton();
        ctrlPanel = new JPanel();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        btmPanel.setLayout(new FlowLayout( FlowLayout.RIGHT));

        saveButton.setText("Save");
        saveButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        btmPanel.add(saveButton);

        addButton.setText("Add Parameter");
        addButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        btmPanel.add(addButton);

        spacer.setText("    ");
        btmPanel.add(spacer);

        btmPanel.add(ipCombo);

        connectButton.setText("Connect");
        connectButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });

        btmPanel.add(connectButton);

        getContentPane().add(btmPanel, BorderLayout.SOUTH);

        // One column with any number of rows, one row per control.
        ctrlPanel.setLayout(new GridLayout(0, 1));
        getContentPane().add(ctrlPanel, BorderLayout.CENTER);

        pack();
    }

    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // "Connect" in any case means connect to the selected address; any other text disconnects.
        if( connectButton.getText().equalsIgnoreCase( CONNECT_STRING)){
            connect( ipCombo.getSelectedItem());
        }
        else
        {
            disconnect();
        }
    }

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
        addDefaultParam();
        rebuildGUI();
    }

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
        saveControls();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The look and feel is set before any window exists; the frame is then created on the
        // event thread.
        DefaultLookAndFeel.set();

        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new SimpleControlFrame().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private JButton addButton;
    private JButton saveButton;
    private JPanel btmPanel;
    private JButton connectButton;
    private JPanel ctrlPanel;
    private AddressComboBox ipCombo;
    private JLabel spacer;
    // End of variables declaration

}
