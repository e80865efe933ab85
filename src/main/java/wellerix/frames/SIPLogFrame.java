package wellerix.frames;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import tb2log.LogParserPanel;

public class SIPLogFrame extends JInternalFrame implements ActionListener, PropertyChangeListener, Observer
{
    private static final int DEFAULT_WIDTH = 700;
    private static final int DEFAULT_HEIGHT = 800;
    private static final String DEFAULT_FILE = "log.bin";
    private static final String DEFAULT_TITLE = "System Log";
    private static final String ACTION_OPEN_FILE = "fileOpen";
    /**
     * Also used as a prefix: device items and openURLFromOutside use "url" followed by the address
     * as their command.
     */
    private static final String ACTION_OPEN_IP = "url";
    private static final String ACTION_OPEN_MANUAL = "manual";
    private static final String ACTION_REFRESH = "refresh";
    private static final String ACTION_SAVE_FILE = "fileSave";
    private static final String ACTION_QUIT = "quit";
    /**
     * Indices into the menu bar and the File menu that match the add order in createMenuBar and
     * createFileMenu; reordering those items breaks the lookup in addToRemoteMenu.
     */
    private static final int MENU_IDX_FILE = 0;
    private static final int MENU_IDX_OPEN_FILE = 0;
    private static final int MENU_IDX_OPEN_IP = 1;

    // log viewer
    private LogParserPanel logParserPanel = null;
    // log viewer icon
    private ImageIcon logView_Icon = null;

    /**
     * May be null; the remote menu then offers only manual entry.
     */
    private BettyBrowser bettyBrowser = null;

    /**
     * Without a browser, only manual IP entry and files are available until setBettyBrowser is
     * called.
     */
    public SIPLogFrame()
    {
        super(DEFAULT_TITLE, true, true, true, true);
        initComponents(null);
    }

    public SIPLogFrame(BettyBrowser bettyBrowser)
    {
        super(DEFAULT_TITLE, true, true, true, true);
        initComponents(bettyBrowser);
    }

    private void initComponents(BettyBrowser bettyBrowser)
    {
        logParserPanel = new LogParserPanel();
        this.bettyBrowser = bettyBrowser;

        logView_Icon = new ImageIcon(getClass().getResource("/wellerix/icons/logViewer.png"));
        setFrameIcon(logView_Icon);

        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        // Only the later DISPOSE_ON_CLOSE setting remains, so closing disposes the frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The menu bar must be set before addToRemoteMenu can run, since that method finds the
        // submenu through getJMenuBar().
        setJMenuBar(createMenuBar());
        getContentPane().add(logParserPanel, BorderLayout.CENTER);

        // Lets the panel's "title" changes reach propertyChange.
        logParserPanel.addPropertyChangeListener(this);
    }

    /**
     * Opens the log of the device with the given IP address.
     */
    public void openURLFromOutside(String ip)
    {
        actionPerformed(new ActionEvent(getJMenuBar(), ActionEvent.ACTION_PERFORMED, ACTION_OPEN_IP + ip));
    }

    public BettyBrowser getBettyBrowser()
    {
        return bettyBrowser;
    }

    public void setBettyBrowser(BettyBrowser bettyBrowser)
    {
        // A new browser takes effect the next time the remote submenu opens, since it is rebuilt
        // on each selection.
        this.bettyBrowser = bettyBrowser;
    }

    // 
    // BUILDING THE MENU
    // ------------------------------------------------------------------------
    // 
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu());
        return menuBar;
    }

    private JMenu createFileMenu()
    {
        // File
        JMenu result = new JMenu("File");
        JMenuItem fileOpen = new JMenuItem("Open File");
        JMenu remote = createOpenRemoteMenu();
        JMenuItem refresh = new JMenuItem("Refresh");
        JMenuItem fileSave = new JMenuItem("Save As...");
        JMenuItem exit = new JMenuItem("Close");

        // accelerators
        result.setMnemonic('F');
        // open
        fileOpen.setMnemonic('O');
        fileOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        fileOpen.setActionCommand(ACTION_OPEN_FILE);
        fileOpen.addActionListener(this);
        // remote
        remote.setMnemonic('R');
        // save
        fileSave.setMnemonic('S');
        fileSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fileSave.setActionCommand(ACTION_SAVE_FILE);
        fileSave.addActionListener(this);
        // refresh
        refresh.setMnemonic('F');
        refresh.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        refresh.setActionCommand(ACTION_REFRESH);
        refresh.addActionListener(this);
        // exit
        exit.setMnemonic('W');
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        exit.setActionCommand(ACTION_QUIT);
        exit.addActionListener(this);

        // compose
        result.add(fileOpen);
        result.add(remote);
        result.addSeparator();
        result.add(refresh);
        result.addSeparator();
        result.add(fileSave);
        result.addSeparator();
        result.add(exit);

        return result;
    }

    private JMenu createOpenRemoteMenu()
    {
        JMenu result = new JMenu("Open Remote");
        // Filled once at creation and refilled on every selection by the listener below.
        addIpsToMenu(result);
        result.addMenuListener(new MenuListener()
        {
            @Override
            public void menuSelected(MenuEvent e)
            {
                addToRemoteMenu();
            }

            @Override
            public void menuDeselected(MenuEvent e)
            {
            }

            @Override
            public void menuCanceled(MenuEvent e)
            {
            }
        });
        return result;
    }

    private void addToRemoteMenu()
    {
        // Position 1 of the File menu is the remote submenu, added second in createFileMenu; the
        // cast fails if another component sits there.
        JMenu menu = (JMenu) getJMenuBar().getMenu(MENU_IDX_FILE).getMenuComponent(MENU_IDX_OPEN_IP);
        if (menu == null)
            return;

        // Clearing first keeps items from being listed twice across openings.
        menu.removeAll();
        addIpsToMenu(menu);
    }

    private void addIpsToMenu(JMenu menu)
    {
        // manual enter address
        JMenuItem manual = new JMenuItem("Manual IP");
        manual.setMnemonic('M');
        // Alt+M opens the manual entry dialog.
        manual.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK));
        manual.setActionCommand(ACTION_OPEN_MANUAL);
        manual.addActionListener(this);
        menu.add(manual);

        // add all devices from betty browser
        if (getBettyBrowser() != null)
        {
            addDevicesToMenu(menu);
        }
    }

    private void addDevicesToMenu(JMenu menu)
    {
        // The filter array is passed as is to the browser; an empty result leaves only the
        // separator after the manual item.
        List<BettyDeviceDescriptor> vec = getBettyBrowser().getAddressList(new int[]
                {
                    7
                });

        menu.addSeparator();
        for (BettyDeviceDescriptor bc : vec)
        {
            JMenuItem item = new JMenuItem();
            String name = bc.getBettyExtra("devicename");
            String newname = "";

            if (name != null)
                newname = " (" + name + ")";

            item.setText(bc.getIPString() + newname);
            item.setActionCommand(ACTION_OPEN_IP + bc.getIPString());
            item.addActionListener(this);
            menu.add(item);
        }
    }

    // 
    // CALLED ACTIONS
    // ------------------------------------------------------------------------
    // 
    private void openUrl()
    {
        JPanelUrl url = new JPanelUrl();
        String tb2Please = "Please enter an IP-Address";

        // Message type -1 is JOptionPane.PLAIN_MESSAGE; any result but OK, including closing the
        // dialog, cancels.
        int yesno = JOptionPane.showOptionDialog(this, url, tb2Please, JOptionPane.OK_CANCEL_OPTION, -1, null, null, null);

        if (yesno != JOptionPane.OK_OPTION)
            return;

        try
        {
            InetAddress ip = InetAddress.getByName(url.getIp());

            // Only private-range addresses pass, such as 10.x, 172.16-31.x or 192.168.x for IPv4;
            // anything else, including an empty entry that resolves to loopback, is reported as an
            // unknown host.
            if (!ip.isSiteLocalAddress())
                throw new UnknownHostException(url.getIp());

            // The title is not set here; actionPerformed sets it after openUrl returns.
            logParserPanel.openUrl("http://" + url.getIp() + "/" + DEFAULT_FILE);
        }
        catch (UnknownHostException ex)
        {
            JOptionPane.showMessageDialog(this, "Unknown host: " + url.getIp(), "Unknown host", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(this, "Could not connect to " + url.getIp(), "Connection error", JOptionPane.ERROR_MESSAGE);
            Logger.getLogger(SIPLogFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private JTable getTable()
    {
        int i;
        for (i = 0; !(logParserPanel.getComponents()[i] instanceof JTable); i++)
        {
        }
        return (JTable) logParserPanel.getComponent(i);
    }
    // 
    // JPANELS ETC
    // ------------------------------------------------------------------------
    // 

    private class JPanelUrl extends JPanel
    {
        private JTextField text;

        public JPanelUrl()
        {
            createUrlPanel();
        }

        public String getIp()
        {
            return text.getText();
        }

        private void createUrlPanel()
        {
            setLayout(new GridBagLayout());

            GridBagConstraints labelCons = new GridBagConstraints();
            // Outer insets of 65 and inner insets of 5 pad the label and field pair within the
            // dialog.
            labelCons.insets = new Insets(0, 65, 0, 5);

            GridBagConstraints textCons = new GridBagConstraints();
            textCons.insets = new Insets(0, 5, 0, 65);

            JLabel addr = new JLabel("Address");
            addr.setSize(75, 20);
            text = new JTextField();
            // Fixes the field at 100 by 20 pixels so the empty field still has room for an
            // address.
            text.setPreferredSize(new Dimension(100, 20));

            add(addr, labelCons);
            add(text, textCons);
        }
    }
    // 
    // OVERRIDEN METHODS
    // ------------------------------------------------------------------------
    // 

    @Override
    public void update(Observable o, Object arg)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String actionCommand = e.getActionCommand();
        // Command names are compared ignoring case. The remote branch matches only the first three
        // characters against "url"; no other command here starts with those letters, so no other
        // item reaches that branch. Every command here has at least three characters, as the
        // substring needs.
        if (actionCommand.equalsIgnoreCase(ACTION_OPEN_FILE))
        {
            try
            {
                logParserPanel.openFile();
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "File open error", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(SIPLogFrame.class.getName()).log(Level.WARNING, null, ex);
            }
        }
        else if (actionCommand.substring(0, ACTION_OPEN_IP.length()).equalsIgnoreCase(ACTION_OPEN_IP))
        {
            // Strips the prefix, leaving the bare address.
            String ip = actionCommand.substring(ACTION_OPEN_IP.length());
            try
            {
                String url = "http://" + ip + "/" + DEFAULT_FILE;
                logParserPanel.openUrl(url);
            }
            catch (Exception ex)
            {
                // Any failure while loading shows a dialog and is logged; the title is still
                // updated afterwards.
                JOptionPane.showMessageDialog(this, "Could not connect to " + ip, "Connection error", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(SIPLogFrame.class.getName()).log(Level.WARNING, null, ex);
            }
            setTitle(logParserPanel.getLog());
        }
        else if (actionCommand.equalsIgnoreCase(ACTION_OPEN_MANUAL))
        {
            openUrl();
        }
        else if (actionCommand.equalsIgnoreCase(ACTION_REFRESH))
        {
            logParserPanel.refresh();
        }
        else if (actionCommand.equalsIgnoreCase(ACTION_SAVE_FILE))
        {
            try
            {
                logParserPanel.saveFile();
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Connection error", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(SIPLogFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else if (actionCommand.equalsIgnoreCase(ACTION_QUIT))
        {
            // Disposing is followed by the title update below, as for any other command.
            dispose();
        }
        // Runs after every command, giving "System Log - " followed by whatever getLog returns.
        setTitle(DEFAULT_TITLE + " - " + logParserPanel.getLog());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only a "title" change, in any case, with a String value updates the title; other
        // properties from the panel are ignored.
        if (evt.getPropertyName().equalsIgnoreCase("title") && evt.getNewValue() instanceof String)
        {
            String name = (String) evt.getNewValue();
            setTitle(DEFAULT_TITLE + " - " + name);
        }
    }
}
