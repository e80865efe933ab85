/*
 * Shows a live window of the command-port devices found by the shared CmdPortBrowser, with one row
 * per device, kept in sorted order. The frame observes the browser: device updates add, remove or
 * refresh rows, and connection updates swap the status icon and re-enable the buttons that fit the
 * new state. The start, pause and stop buttons disable all three and show the reconnecting icon
 * until the browser reports back. Built without a parent it runs standalone: it loads settings,
 * starts the browser itself, and on close also quits the browser and exits the JVM.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.browser.CmdPortBrowser;
import com.j3d.comm.cmdPort.browser.CmdPortDeviceDescriptor;
import com.j3d.comm.cmdPort.browser.NetInterfaceFinder;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.GenericObservable;
import com.j3d.generics.utils.interfaces.GenericObserver;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;

import zennotra.tb2basics.GlobalSettings;
import helpers.DefaultLookAndFeel;

import tsx.gui.defaults.TsxGUIDefaults;
import tsx.intelleCal.data.IntelleCalMenuHandler;

public final class CmdPortBrowseTest extends JFrame
        implements GenericObserver<CmdPortBrowser.CmdPortBrowserUpdate>, Shutdown {

    /**
     * Static singleton, so every window of this class observes and drives the same browser.
     */
    private final static CmdPortBrowser browser = CmdPortBrowser.getInstance();
    private final ImageIcon reConn = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnectingRed.png")); //NOI18N
    private final ImageIcon paused = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/networkConnecting.png")); //NOI18N
    private final ImageIcon disConn = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-error.png")); //NOI18N
    private final ImageIcon conn = new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/network-idle.png")); //NOI18N
    /**
     * Row order comes from CmdPortBrowseRow's own comparison. The methods that add, remove, find
     * or clear rows wrap their walk over the set in synchronized (rows).
     */
    private final SortedSet<CmdPortBrowseRow> rows = Collections.synchronizedSortedSet(new TreeSet<CmdPortBrowseRow>());
    /**
     * Null selects standalone mode, which changes what init() and quit() do.
     */
    private final Window parent;

    public CmdPortBrowseTest() {
        this.parent = null;
        initComponents();
        init();
    }

    public CmdPortBrowseTest(Window parent) {
        this.parent = parent;
        initComponents();
        init();
    }

    /**
     * Registers the window with the menu handler before anything else. The observer is attached
     * before the current device list is walked, so a device can arrive both ways; addDevice's
     * duplicate check keeps it to one row.
     */
    private void init() {
        setIconImage(TsxGUIDefaults.DEVELOPER_ICON.getImage());
        IntelleCalMenuHandler.instance().setCmdPortBrowserInstance(this);


        connLabel.setIcon(disConn);
        menuBar.add(connLabel);
        if (parent == null) {
            GlobalSettings.loadSettings("3flexSettings.ini");
            NetInterfaceFinder.getInstance().setLoadedInterfaceList(GlobalSettings.getSection("[netinterfaces]"));
            browser.start();
        } else {
            // Only CONNECTED maps to Connected; every other browser state is shown as
            // Disconnected.
            CmdPortBrowser.CmdPortBrowserUpdate tmp = (browser.getConnectionState() == ConnectionState.CONNECTED) ? CmdPortBrowser.CmdPortBrowserUpdate.Connected : CmdPortBrowser.CmdPortBrowserUpdate.Disconnected;
            update(tmp);
        }
        browser.addObserver(this);

        setVisible(true);


        for (CmdPortDeviceDescriptor c : browser.getDeviceList()) {
            addDevice(c);
        }
    }

    /**
     * Returns false without touching the panel when a row already holds an equal descriptor;
     * otherwise the whole panel is rebuilt so the new row lands in its sorted place.
     */
    private boolean addDevice(CmdPortDeviceDescriptor dev) {
        if (getRowForDescriptor(dev) != null) {
            return false;
        }
        synchronized (rows) {
            CmdPortBrowseRow tmp = new CmdPortBrowseRow();
            tmp.setDescriptor(dev);
            rows.add(tmp);
            updateRows();
        }
        scrollPanel.validate();
        return true;
    }

    /**
     * A descriptor with no row still triggers a rebuild, which leaves the panel unchanged.
     */
    private void removeDevice(CmdPortDeviceDescriptor dev) {
        CmdPortBrowseRow row = getRowForDescriptor(dev);
        synchronized (rows) {
            if (row != null) {
                rows.remove(row);
            }
            updateRows();
        }
        scrollPanel.validate();
    }

    /**
     * Empties the panel and re-adds every row in set order, numbering from 1; with three rows they
     * get 1, 2 and 3. Callers hold the lock on rows while this runs.
     */
    private void updateRows() {
        centerPanel.removeAll();
        int i = 1;
        for (CmdPortBrowseRow c : rows) {
            c.setRowIndex(i);
            i++;
            centerPanel.add(c);
        }
    }

    private CmdPortBrowseRow getRowForDescriptor(CmdPortDeviceDescriptor descriptor) {
        synchronized (rows) {
            for (CmdPortBrowseRow c : rows) {
                if (c.getDescriptor().equals(descriptor)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the 1-based number given by updateRows, or -1 when the row is not in the set.
     */
    private int getRowIndexOfRow(CmdPortBrowseRow row) {
        for (CmdPortBrowseRow c : rows) {
            if (c.equals(row)) {
                return c.getRowIndex();
            }
        }
        return -1;
    }

    /**
     * Same lookup shifted to a 0-based position: a row numbered 3 gives 2; -1 still means not
     * found.
     */
    private int getListIndexOfRow(CmdPortBrowseRow row) {
        for (CmdPortBrowseRow c : rows) {
            if (c.equals(row)) {
                return c.getRowIndex() - 1;
            }
        }
        return -1;
    }

    /**
     * Replaces the descriptor on the row whose descriptor equals dev, so the row shows the
     * device's newer data.
     */
    private void updateDevice(CmdPortDeviceDescriptor dev) {
        getRowForDescriptor(dev).setDescriptor(dev);
    }

    /**
     * Stops each row and empties the panel but leaves the rows in the set.
     */
    private void clear() {
        synchronized (rows) {
            for (CmdPortBrowseRow c : rows) {
                c.quit();
            }
            centerPanel.removeAll();
        }
    }

    /**
     * Device events change rows; connection events set the icon and enable only the buttons that
     * make sense in that state. Update kinds not listed fall to default and refresh the matching
     * row.
     */
    private void update(CmdPortBrowser.CmdPortBrowserUpdate arg) {
        switch (arg) {
            case NewDevice:
                addDevice(arg.getChangedDevice());
                break;
            case DeviceRemoved:
                removeDevice(arg.getChangedDevice());
                break;
            case Connected:
                connLabel.setIcon(conn);
                stopBrowsingBtn.setEnabled(true);
                pauseBrowsingBtn.setEnabled(true);
                break;
            case Reconnecting:
                connLabel.setIcon(reConn);
                stopBrowsingBtn.setEnabled(true);
                break;
            case Paused:
                connLabel.setIcon(paused);
                stopBrowsingBtn.setEnabled(true);
                startBrowsingBtn.setEnabled(true);
                break;
            case Disconnected:
                connLabel.setIcon(disConn);
                startBrowsingBtn.setEnabled(true);
                break;
            default:
                updateDevice(arg.getChangedDevice());
                break;
        }
    }

    /**
     * Notifications from any other observable are ignored.
     */
    public void update(GenericObservable<CmdPortBrowser.CmdPortBrowserUpdate> o, CmdPortBrowser.CmdPortBrowserUpdate arg) {
        if (o.equals(browser)) {
            update(arg);
        }
    }

    /**
     * Unregisters from the menu handler and the browser before disposing. In standalone mode the
     * browser is quit and the JVM exits; if quitting is interrupted, the exit is skipped.
     */
    public void quit() {
        IntelleCalMenuHandler.instance().setCmdPortBrowserInstance(null);

        browser.deleteObserver(this);
        this.dispose();
        if (parent == null) {
            try {
                browser.quit();
                System.exit(0);
            } catch (InterruptedException ex) {
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The tooltip is built from browser.toString() on each hover, so it always shows the
        // current browser state; registering with the ToolTipManager is needed because no fixed
        // tooltip text is ever set.
        connLabel = new JLabel() {

            @Override
            public String getToolTipText() {
                return browser.toString();
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                return getToolTipText();
            }
        };
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        ttm.registerComponent(connLabel);

        northBackPanel = new JPanel();
        startBrowsingBtn = new JToggleButton();
        pauseBrowsingBtn = new JToggleButton();
        stopBrowsingBtn = new JToggleButton();
        centerBackPanel = new JPanel();
        centerScrollPane = new JScrollPane();
        scrollPanel = new JPanel();
        centerPanel = new JPanel();
        jPanel1 = new JPanel();
        cmdPortBrowseHeader1 = new CmdPortBrowseHeader();
        menuBar = new JMenuBar();

        // Closing is handled only through formWindowClosing, so rows are stopped and quit() runs
        // before the frame goes away.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Intelle Browser");
        setBounds(new Rectangle(100, 100, 630, 200));
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        northBackPanel.setBackground(new Color(0, 0, 0));
        northBackPanel.setLayout(new GridBagLayout());

        startBrowsingBtn.setFont(startBrowsingBtn.getFont().deriveFont(startBrowsingBtn.getFont().getSize() - 2F));
        startBrowsingBtn.setText("Start Browsing");
        // Start stays disabled until a Paused or Disconnected update enables it.
        startBrowsingBtn.setEnabled(false);
        startBrowsingBtn.setMargin(new Insets(2, 2, 2, 2));
        startBrowsingBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                startBrowsingBtnActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        northBackPanel.add(startBrowsingBtn, gridBagConstraints);

        pauseBrowsingBtn.setFont(pauseBrowsingBtn.getFont().deriveFont(pauseBrowsingBtn.getFont().getSize() - 2F));
        pauseBrowsingBtn.setText("Pause Browsing");
        pauseBrowsingBtn.setMargin(new Insets(2, 2, 2, 2));
        pauseBrowsingBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pauseBrowsingBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        northBackPanel.add(pauseBrowsingBtn, gridBagConstraints);

        stopBrowsingBtn.setFont(stopBrowsingBtn.getFont().deriveFont(stopBrowsingBtn.getFont().getSize() - 2F));
        stopBrowsingBtn.setText("Stop Browsing");
        stopBrowsingBtn.setMargin(new Insets(2, 2, 2, 2));
        stopBrowsingBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                stopBrowsingBtnActionPerformed(evt);
            }
        });
        // The last button takes all spare width and sits at its west edge, which keeps the three
        // buttons packed at the left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        northBackPanel.add(stopBrowsingBtn, gridBagConstraints);

        getContentPane().add(northBackPanel, BorderLayout.PAGE_START);

        centerBackPanel.setOpaque(false);
        centerBackPanel.setLayout(new BorderLayout());

        centerScrollPane.setDoubleBuffered(true);

        scrollPanel.setBackground(new Color(0, 0, 0));
        scrollPanel.setLayout(new GridBagLayout());

        centerPanel.setBackground(new Color(0, 0, 0));
        // One column with as many rows as there are devices.
        centerPanel.setLayout(new GridLayout(0, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        scrollPanel.add(centerPanel, gridBagConstraints);

        // A 1x1 filler below the rows whose weighty of 1 soaks up spare height, so the rows stay
        // packed at the top.
        jPanel1.setMinimumSize(new Dimension(1, 1));
        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new Dimension(1, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weighty = 1.0;
        scrollPanel.add(jPanel1, gridBagConstraints);

        centerScrollPane.setViewportView(scrollPanel);

        centerBackPanel.add(centerScrollPane, BorderLayout.CENTER);
        centerBackPanel.add(cmdPortBrowseHeader1, BorderLayout.PAGE_START);

        getContentPane().add(centerBackPanel, BorderLayout.CENTER);

        setJMenuBar(menuBar);
    }

    /**
     * All buttons stay disabled until the browser's next state update re-enables the ones that
     * fit.
     */
    private void stopBrowsingBtnActionPerformed(ActionEvent evt) {                                                
        try {
            connLabel.setIcon(reConn);
            pauseBrowsingBtn.setSelected(false);
            startBrowsingBtn.setSelected(false);
            stopBrowsingBtn.setSelected(false);
            stopBrowsingBtn.setEnabled(false);
            pauseBrowsingBtn.setEnabled(false);
            startBrowsingBtn.setEnabled(false);
            browser.stop();
        } catch (InterruptedException ex) {
            // An interrupted stop is only logged; the buttons stay disabled.
            System.out.println("stop interrupted");
        }
    }                                               

    private void pauseBrowsingBtnActionPerformed(ActionEvent evt) {                                                 
        connLabel.setIcon(reConn);
        pauseBrowsingBtn.setSelected(false);
        stopBrowsingBtn.setSelected(false);
        startBrowsingBtn.setSelected(false);
        pauseBrowsingBtn.setEnabled(false);
        stopBrowsingBtn.setEnabled(false);
        startBrowsingBtn.setEnabled(false);
        browser.pause();
    }                                                

    private void startBrowsingBtnActionPerformed(ActionEvent evt) {                                                 
        connLabel.setIcon(reConn);
        stopBrowsingBtn.setSelected(false);
        pauseBrowsingBtn.setSelected(false);
        startBrowsingBtn.setSelected(false);
        stopBrowsingBtn.setEnabled(false);
        pauseBrowsingBtn.setEnabled(false);
        startBrowsingBtn.setEnabled(false);
        browser.start();
    }                                                

    /**
     * clear() runs first so every row is stopped before the window and, in standalone mode, the
     * browser shut down.
     */
    private void formWindowClosing(WindowEvent evt) {                                   
        clear();
        quit();
    }                                  

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the default look and feel */
        DefaultLookAndFeel.set();

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {

            // Runs on the event thread with no parent, which selects standalone mode.
            public void run() {
                new CmdPortBrowseTest();
            }
        });
    }

    private JScrollPane tableScrollPane;
    private JPanel centerBackPanel;
    private JPanel centerPanel;
    private JScrollPane centerScrollPane;
    private CmdPortBrowseHeader cmdPortBrowseHeader1;
    private JLabel connLabel;
    private JPanel jPanel1;
    private JMenuBar menuBar;
    private JPanel northBackPanel;
    private JToggleButton pauseBrowsingBtn;
    private JPanel scrollPanel;
    private JToggleButton startBrowsingBtn;
    private JToggleButton stopBrowsingBtn;
}
