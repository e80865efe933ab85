package zennotra.tb2gui.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.Mnemos;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.lookandfeel.GuiDefaults;

/**
 * Base for panels that show StateUpdate data under a gray title bar with an optional connection
 * icon and close control. The constructor calls addToSUParameterMap, then registers as observer,
 * then calls addUpdateStrings, so subclasses receive these calls before their own constructor body
 * runs and their fields may not be set yet.
 */
public abstract class StatePanel extends JPanel implements Observer, ComponentListener, Mnemos {

    //<editor-fold defaultstate="collapsed" desc="Class Members">
    private static final long serialVersionUID = -4896348181569969597L;

    /**
     * counts and stores if there were changes detected. Updates are only performed
     * when a change has been detected
     */
    private int changeCount;
    //<editor-fold defaultstate="collapsed" desc="jpanel Layout & Components">
    private JLabel headerLabel = null;
    /**
     * Starts out showing the not-connected icon, which stays null when no connection icons are
     * requested.
     */
    private JLabel iconLabel = null;
    /**
     * Either a close button or an empty label, so the right-hand cell of the title bar always
     * holds a component.
     */
    private JComponent closeComponent;

    //</editor-fold>
    /**
     * reference to a StateUpdate instance to pull data from
     */
    protected StateUpdate su;

    /**
     * if = true, quit subclasses updateComponent with the next call by
     * the update thread
     */
    protected boolean quitPanel = false;

    /**
     * Icon used when su.isConnected == true
     */
    private ImageIcon connected_Icon = null;
    /**
     * Icon used when su.isConnected == false
     */
    private ImageIcon not_connected_Icon = null;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Init">

    /**
     * builds the title bar and content pane, registers the parameters
     * and adds this panel as observer of the StateUpdate instance
     * @param title header title of the panel
     * @param su StateUpdate instance to pull data from
     * @param setConnIcon (boolean) if false, no icon is used
     * @param setCloseIcon (boolean) if false, no icon is used
     */
    public StatePanel(String title, StateUpdate su, 
            boolean setConnIcon, boolean setCloseIcon) {
        // Must be set before addToSUParameterMap and addObserver further down, which use it.
        this.su = su;
        //<editor-fold defaultstate="collapsed" desc="Init Members">
        if (setConnIcon) {
            this.not_connected_Icon =
                    new ImageIcon(
                    this.getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));
            this.connected_Icon =
                    new ImageIcon(
                    this.getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Init jpanel Layout & Components">
        this.setLayout(new GridBagLayout());
        // One constraints object is reused for all three title-bar cells, and only gridx and
        // weightx change between adds; the label at gridx 1 takes all extra width.
        GridBagConstraints headerConstraints = new GridBagConstraints();
        headerConstraints.gridy = 0;
        headerConstraints.insets = new Insets(1, 1, 0, 0);
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints titleConstraints = new GridBagConstraints();
        titleConstraints.gridx = 0;
        titleConstraints.gridy = 0;
        titleConstraints.insets = new Insets(0, 0, 2, 0);
        titleConstraints.fill = GridBagConstraints.HORIZONTAL;

        // Content sits in row 1 with both weights set, so it takes all extra space while the title
        // row keeps its preferred height.
        GridBagConstraints contentConstraints = new GridBagConstraints();
        contentConstraints.gridx = 0;
        contentConstraints.gridy = 1;
        contentConstraints.insets = new Insets(0, 0, 0, 0);
        contentConstraints.anchor = GridBagConstraints.CENTER;
        contentConstraints.fill = GridBagConstraints.BOTH;
        contentConstraints.weightx = 1.0;
        contentConstraints.weighty = 1.0;

        this.headerLabel = new JLabel(title);
        this.headerLabel.setHorizontalAlignment(JLabel.CENTER);
        this.headerLabel.setForeground(Color.WHITE);
        this.headerLabel.setFont(new java.awt.Font("Dialog", 1, 12));

        this.iconLabel = new JLabel();
        this.iconLabel.setHorizontalAlignment(JLabel.LEFT);
        this.iconLabel.setForeground(Color.WHITE);
        this.iconLabel.setIcon(not_connected_Icon);

        if (setCloseIcon) {
            JButton closeButton = new JButton();
            // This resource path lies outside zennotra; if it is absent getResource returns null
            // and ImageIcon construction fails, so setCloseIcon true depends on it being on the
            // classpath.
            closeButton.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/close.png")));
            closeButton.setBorder(null);
            closeButton.setMargin(new Insets(0, 0, 0, 0));
            closeButton.setOpaque(false);
            closeButton.setFocusPainted(false);
            closeButton.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Coordinates are always 0,0; the click is reported through a synthetic mouse
                    // event, not a callback.
                    fireCloseButtonPressed(0, 0);
                }
            });
            closeComponent = closeButton;
        } else {
            JLabel closeLabel = new JLabel();
            closeLabel.setHorizontalAlignment(JLabel.RIGHT);
            closeLabel.setForeground(Color.WHITE);
            closeComponent = closeLabel;
        }

        JPanel titlePane = new JPanel();
        titlePane.setOpaque(true);
        titlePane.setBackground(Color.LIGHT_GRAY);
        titlePane.setBorder(GuiDefaults.bottom);
        titlePane.setLayout(new GridBagLayout());

        headerConstraints.weightx = 0.0;
        headerConstraints.gridx = 0;
        // getLeftIcon and getRightIcon are called from the constructor, so overrides run before
        // subclass fields are initialised.
        titlePane.add(this.getLeftIcon(), headerConstraints);

        headerConstraints.weightx = 1.0;
        headerConstraints.gridx = 1;
        titlePane.add(this.headerLabel, headerConstraints);

        headerConstraints.weightx = 0.0;
        headerConstraints.gridx = 2;
        titlePane.add(this.getRightIcon(), headerConstraints);

        this.add(titlePane, titleConstraints);
        this.add(this.getContentPane(), contentConstraints);

        // Shown and hidden events add and remove update strings so hidden panels stop asking for
        // updates.
        this.addComponentListener(this);
        this.setVisible(true);
        this.setMinimumSize(new java.awt.Dimension(220, 50));
        this.setSize(new java.awt.Dimension(220, 90));
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Init Parameter Update">
        //add params that need to be in the StateUpdate instance
        this.addToSUParameterMap();
        //add this instance as observer
        this.su.addObserver(this); //add self as observer to params

        //add PVs
        this.addUpdateStrings();
        //</editor-fold>
    }
    //</editor-fold>
    ////////////////////////////////////
    //<editor-fold defaultstate="collapsed" desc="Abstract Methods">
    //called within setup

    public abstract void addToSUParameterMap();

    //called whenever component shown
    public abstract void addUpdateStrings();

    //called whenever component hidden

    public abstract void removeUpdateStrings();

    //implement updates of sub components here

    public abstract void updateComponent(String change);

    //implement updates of sub components here

    public abstract void updateComponent();

    //provides the panel shown below the title bar

    public abstract javax.swing.JPanel getContentPane();
    //</editor-fold>

    /**
     * override this method to implement triggered quit mode
     */
    public abstract void quitPanel();

    /**
     * can be overridden for different icons or container use
     */
    public JComponent getLeftIcon() {
        return iconLabel;
    }

    /**
     * can be overridden for different icons or container use
     */
    public JComponent getRightIcon() {
        return closeComponent;
    }

    /**
     * tells this componenet to react to changes
     */
    public void putChange(String type) {
        // The type argument is not used; every call simply increments the change count.
        getSetChanged(false); //marks a change so the next update is performed
    }

    /**
     * update sub components like icons etc.
     */
    public void updateSubComponents() {
        // No icon switching happens when the panel was built without connection icons.
        if ((not_connected_Icon == null) || (connected_Icon == null)) {
            return;
        }
        if (su.isConnected()) {
            iconLabel.setIcon(connected_Icon);
        } else {
            iconLabel.setIcon(not_connected_Icon);
        }
    }

    ////////////////////////////////////
    //<editor-fold defaultstate="collapsed" desc="Update / Shown / Hidden Actions">
    /** remove pv listener */
    @Override
    public void componentHidden(ComponentEvent e) {
        this.removeUpdateStrings();
    }

    /** add pv listener */
    @Override
    public void componentShown(ComponentEvent e) {
        this.addUpdateStrings();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    /**
     * Calls finalize directly; any Throwable it throws is logged, not passed on.
     */
    protected void quit() {
        try {
            this.finalize();
        } catch (Throwable ex) {
            java.util.logging.Logger.getLogger(StatePanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }
    //</editor-fold>

    ////////////////////////////////////
    //<editor-fold defaultstate="collapsed" desc="Static Gui Helpers">
    protected static JLabel getValLabel(String text) {
        JLabel tmp = new JLabel(text);
        tmp.setBorder(GuiDefaults.brd);
        return tmp;
    }

    protected static JLabel getTxtLabel(String text) {
        JLabel tmp = new JLabel(text);
        tmp.setBorder(GuiDefaults.brd);
        tmp.setHorizontalAlignment(JLabel.RIGHT);
        return tmp;
    }

    protected static GridBagConstraints getTxtConstraints() {
        GridBagConstraints tmp = new GridBagConstraints();
        tmp.gridx = 2;
        tmp.insets = new Insets(0, 0, 8, 5);
        tmp.anchor = GridBagConstraints.EAST;
        tmp.fill = GridBagConstraints.HORIZONTAL;
        tmp.weighty = 1.0;
        return tmp;
    }

    protected static GridBagConstraints getLedConstraints() {
        GridBagConstraints tmp = new GridBagConstraints();
        tmp.gridx = 0;
        tmp.insets = new Insets(0, 5, 0, 5);
        tmp.anchor = GridBagConstraints.WEST;
        tmp.fill = GridBagConstraints.NONE;
        tmp.ipady = 12;
        tmp.ipadx = 12;
        tmp.weighty = 1.0;
        return tmp;
    }

    protected static GridBagConstraints getValConstraints() {
        GridBagConstraints tmp = new GridBagConstraints();
        tmp.gridx = 1;
        tmp.insets = new Insets(0, 0, 8, 0);
        tmp.anchor = GridBagConstraints.WEST;
        tmp.fill = GridBagConstraints.HORIZONTAL;
        tmp.weightx = 1;
        tmp.weighty = 1.0;
        return tmp;
    }
    //</editor-fold>

    ////////////////////////////////////
    //<editor-fold defaultstate="collapsed" desc="Panel Tile Actions">
    private void fireCloseButtonPressed(int x, int y) {

        // The event goes to the root pane with this panel as source, so handlers there must check
        // the source to know which panel asked to close.
        Component parent = this.getRootPane();
        if (parent != null) {

            MouseEvent m = null;
            int id = java.awt.event.MouseEvent.MOUSE_CLICKED;
            m = new MouseEvent((java.awt.Component) this, id,
                    System.currentTimeMillis(),
                    0, //modifiers
                    x, y,
                    0, //click count
                    false);
            parent.dispatchEvent(m);
        }
    }
    //</editor-fold>

    ////////////////////////////////////
    //<editor-fold defaultstate="collapsed" desc="Update">

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored.
        if (o != this.su) {
            return;
        }
        //<editor-fold defaultstate="collapsed" desc="update">
        if ((arg == null) || !(arg instanceof String)) {
            // Non-string arguments only record a change; no component update happens for them.
            getSetChanged(false);
            return;
        }
        //let the component implement its own update
        putChange((String) arg);
        // putChange has already counted the change, so the count survives a quit and is not reset
        // here.
        if (this.quitPanel) {
            return;
        }
        // Because putChange always increments just before, this test is true on every string
        // notification that reaches it.
        if (getSetChanged(true)) { //get & reset changed
            updateComponent((String) arg);
        }
        /*
         * ####################################################
         * Update Icons
         * #################################################### */
        //update the connection icon
        if ((not_connected_Icon == null) || (connected_Icon == null)) {
            return;
        }
        if (this.su.isConnected()) {
            iconLabel.setIcon(connected_Icon);
        } else {
            iconLabel.setIcon(not_connected_Icon);
        }
        //</editor-fold>
    }

    public void setTitle(String title) {
        headerLabel.setText(title);
    }

    public String getTitle() {
        return headerLabel.getText();
    }

    /**
     * With reset true, returns whether changes were pending and clears them; with reset false,
     * counts one more change and always returns true.
     */
    protected boolean getSetChanged(boolean reset) {
        if (reset) {
            if (changeCount > 0) {
                changeCount = 0;
                return true;
            }
            return false;
        }
        changeCount++;
        return true;
    }
    //</editor-fold>
}
