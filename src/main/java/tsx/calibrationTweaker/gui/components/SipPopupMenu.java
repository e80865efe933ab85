/*
 * A popup menu lists the handler's device descriptors as selectable items below a text field where
 * an IPv4 address can be typed. At construction it builds items from the provider's devices and
 * pre-selects those already among the handler's used SIPs, then registers itself as a listener on
 * the provider. Provider events named "dataUp", "addDevs" and "removeDevs" are handled on the
 * Swing event thread; they change the lock-guarded item set and rebuild the menu's children.
 * Selecting an item, or pressing Enter on a valid address, hands the descriptor to the handler's
 * addToSelection. Cancelling the popup calls quit, which detaches the menu from the provider.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import tsx.calibrationTweaker.data.SipInfo;
import tsx.calibrationTweaker.data.TweakPanelHandler;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeEvent;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeListener;
import tsx.calibrationTweaker.data.utils.GenericPropertyChangeSupport;
import tsx.calibrationTweaker.data.utils.Utils;

/**
 * SipPopupMenu to choose actual available Sip devices for the current
 * calibration file tweaker.
 */
public class SipPopupMenu extends JPopupMenu implements Shutdown, ItemListener,
        GenericPropertyChangeListener<List<BettyDeviceDescriptor>> {

    /**
     * Holds the listeners registered through the add/remove generic methods below; they receive
     * events only through fireGenericPropertyChange.
     */
    private final GenericPropertyChangeSupport<BettyDeviceDescriptor> propChangeSupport
            = new GenericPropertyChangeSupport<>(this);
    /**
     * Name of the bound property that checkInput fires through the standard Swing
     * firePropertyChange, with the old and new validity as Boolean values.
     */
    public static final String PROPERTY_VALID = "color";
    public static final Color COLOR_IP_VALID = Color.BLACK;
    public static final Color COLOR_IP_INVALID = Color.RED;
    /**
     * Guards the item set and the rebuild of the menu's children, so that provider updates and GUI
     * rebuilds never interleave on the set.
     */
    private final Object lock = new Object();
    /**
     * A TreeSet keeps the items in SipPopupItem order, and its contains and add use that ordering,
     * not equals, to find duplicates.
     */
    private final Set<SipPopupItem> items = new TreeSet<>();
    private final JTextField userInTxtField = new JTextField();
    private volatile TweakPanelHandler tweakHandler;
    /**
     * Result of the last checkInput; it starts true, so the first invalid text flips it and turns
     * the field red.
     */
    private volatile boolean valid = true;
    /**
     * Once set, later quit calls return at once, so the provider listener is removed a single
     * time.
     */
    private volatile boolean quitting = false;

    public SipPopupMenu() {
        this(null);
    }

    /**
     * A null handler, as passed by the no-argument constructor, leaves the menu with only the
     * text field and no provider registration.
     */
    public SipPopupMenu(TweakPanelHandler tweakHandler) {
        // The handler is stored before init because initItems reads it; the provider registration
        // comes last, once the items exist.
        this.tweakHandler = tweakHandler;
        init();
        applyTweakHandler();
    }

    private void init() {
        addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                // Cancelling the popup detaches it from the provider; because quitting is never
                // cleared, later quit calls have no effect.
                quit();
            }
        });
        initTxtField();
        add(userInTxtField);
        initItems();
    }

    private void initTxtField() {
        // The fixed 150 x 24 size is copied into the preferred and minimum sizes, so the menu
        // layout keeps the field at that size.
        userInTxtField.setSize(150, 24);
        userInTxtField.setPreferredSize(userInTxtField.getSize());
        userInTxtField.setMinimumSize(userInTxtField.getSize());
        addListenersToTxtField();
    }

    private void initItems() {
        // With no handler there is no provider to ask, so the menu holds only the text field.
        if (tweakHandler == null) {
            return;
        }
        synchronized (lock) {
            for (BettyDeviceDescriptor bdd
                    : tweakHandler.getSipProvider().getAllSips()) {
                SipPopupItem tmp = createItem(bdd);
                // An item starts selected when any used SipInfo equals its descriptor.
                for (SipInfo si : tweakHandler.getUsedSips()) {
                    if (si.equals(bdd)) {
                        tmp.setSelected(true);
                    }
                }
                items.add(tmp);
            }
        }
        updatePopupGui();
    }

    private SipPopupItem createItem(BettyDeviceDescriptor bdd) {
        SipPopupItem tmp = new SipPopupItem(bdd);
        tmp.addItemListener(this);
        return tmp;
    }

    private void applyTweakHandler() {
        if (tweakHandler != null && tweakHandler.getSipProvider() != null) {
            tweakHandler.getSipProvider().addPropertyChangeListener(this);
        }
    }

    /**
     * Refreshes existing items in place: each item equal to a listed descriptor takes that
     * descriptor. Descriptors with no matching item are ignored here, and the menu is revalidated
     * only if some setDescriptor call reported a change.
     */
    private void updateItems(List<BettyDeviceDescriptor> bdds) {
        boolean up = false;
        synchronized (lock) {
            for (SipPopupItem spi : items) {
                for (BettyDeviceDescriptor bdd : bdds) {
                    if (spi.equals(bdd)) {
                        if (spi.setDescriptor(bdd)) {
                            up = true;
                        }
                    }
                }
            }
        }
        if (up) {
            validate();
        }
    }

    /**
     * Adds one item per listed descriptor that no existing item equals. For example, if the list
     * holds A and B and A is already shown, only B is added and the menu is rebuilt once.
     */
    private void addItems(List<BettyDeviceDescriptor> bdds) {
        boolean up = false;
        synchronized (lock) {
            for (BettyDeviceDescriptor bdd : bdds) {
                boolean addNew = true;
                for (SipPopupItem spi : items) {
                    if (spi.equals(bdd)) {
                        addNew = false;
                        break;
                    }
                }
                if (addNew) {
                    up = true;
                    items.add(createItem(bdd));
                }
            }
        }
        if (up) {
            updatePopupGui();
        }
    }

    /**
     * For each listed descriptor, removes the first item equal to it; descriptors without a
     * matching item are skipped, and the menu is rebuilt only if something was removed.
     */
    private void removeItems(List<BettyDeviceDescriptor> bdds) {
        boolean up = false;
        synchronized (lock) {
            for (BettyDeviceDescriptor bdd : bdds) {
                SipPopupItem rem = null;
                for (SipPopupItem spi : items) {
                    if (spi.equals(bdd)) {
                        rem = spi;
                        break;
                    }
                }
                if (rem != null) {
                    items.remove(rem);
                    up = true;
                }
            }
        }
        if (up) {
            updatePopupGui();
        }
    }

    /**
     * Rebuilds all children so that the text field always comes first, followed by the items in
     * set order.
     */
    private void updatePopupGui() {
        synchronized (lock) {
            removeAll();
            add(userInTxtField);
            for (SipPopupItem spi : items) {
                add(spi);
            }
        }
        doLayout();
    }

    /**
     * Checks the text with Utils.isValidIp. Only a change of validity recolours the field and
     * fires PROPERTY_VALID, so repeated checks in the same state do nothing visible.
     */
    private void checkInput() {
        boolean newvalid = Utils.isValidIp(userInTxtField.getText());
        boolean oldvalid = valid;
        valid = newvalid;
        if (oldvalid != newvalid) {
            Color c = valid ? COLOR_IP_VALID : COLOR_IP_INVALID;
            userInTxtField.setForeground(c);
            firePropertyChange(PROPERTY_VALID, oldvalid, newvalid);
        }
    }

    private void addListenersToTxtField() {
        addActionListener();
        addFocusListener();
        addKeyListener();
    }

    private void addActionListener() {
        userInTxtField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                checkInput();
            }
        });
    }

    private void addFocusListener() {
        userInTxtField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                checkInput();
            }
        });
    }

    private void addKeyListener() {
        userInTxtField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    return;
                }
                checkInput();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Moves focus from the text field to the menu; the field's focus listener then
                    // runs checkInput.
                    requestFocus();
                    // Enter on a valid IP adds a manually entered device to the selection
                    if (valid) {
                        // If the lookup throws, addr stays null and the descriptor below is built
                        // with that null address.
                        InetAddress addr = null;
                        try {
                            addr = Inet4Address.getByName(
                                    userInTxtField.getText());
                        } catch (UnknownHostException ex) {
                        }
                        // A manually entered device carries only the address; its other descriptor
                        // fields are null.
                        BettyDeviceDescriptor tmp
                                = new TeeBeeTwoDeviceDescriptor(null, addr, null);
                        SipPopupItem spi = createItem(tmp);
                        // The item joins the set but not the menu's children, so it appears only
                        // after the next updatePopupGui rebuild.
                        if (!items.contains(spi)) {
                            items.add(spi);
                        }
                        addSelectionToTweakHandler(tmp);
                    }
                    return;
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Runs after every key release, Enter included, so validity and colour follow each
                // edit of the text.
                checkInput();
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    return;
                }
            }
        });
    }

    /**
     * Forwards to the generic support, which notifies the listeners registered by the methods
     * below.
     */
    protected void fireGenericPropertyChange(String name,
            BettyDeviceDescriptor oldVal,
            BettyDeviceDescriptor newVal) {
        propChangeSupport.firePropertyChange(name, oldVal, newVal);
    }

    public void addGenericPropertyChangeListener(
            GenericPropertyChangeListener<BettyDeviceDescriptor> propChangeListener) {
        propChangeSupport.addGenericPropertyChangeListener(propChangeListener);
    }

    public void addGenericPropertyChangeListener(String propertyName,
            GenericPropertyChangeListener<BettyDeviceDescriptor> propChangeListener) {
        propChangeSupport.addGenericPropertyChangeListener(propertyName, propChangeListener);
    }

    public void removeGenericPropertyChangeListener(String propertyName,
            GenericPropertyChangeListener<BettyDeviceDescriptor> propChangeListener) {
        propChangeSupport.removeGenericPropertyChangeListener(propertyName, propChangeListener);
    }

    public void removeGenericPropertyChangeListener(
            GenericPropertyChangeListener<BettyDeviceDescriptor> propChangeListener) {
        propChangeSupport.removeGenericPropertyChangeListener(propChangeListener);
    }

    public void removeAllGenericPropertyChangeListeners() {
        propChangeSupport.removeAllGenericPropertyChangeListeners();
    }

    /**
     * Provider events can arrive on any thread, so the item changes are posted to the Swing event
     * thread. Property names are matched ignoring case, unknown names are ignored, and the new
     * value is the list of affected descriptors.
     */
    @Override
    public void propertyChange(GenericPropertyChangeEvent<List<BettyDeviceDescriptor>> evt) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (evt.getPropertyName().equalsIgnoreCase("dataUp")) {
                    updateItems(evt.getNewValue());
                } else if (evt.getPropertyName().equalsIgnoreCase("addDevs")) {
                    addItems(evt.getNewValue());
                } else if (evt.getPropertyName().equalsIgnoreCase("removeDevs")) {
                    removeItems(evt.getNewValue());
                }
            }
        });
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        SipPopupItem tmp = (SipPopupItem) e.getItem();
        // Only selection is forwarded; deselecting an item does not remove its device from the
        // handler.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            addSelectionToTweakHandler(tmp.getDescriptor());
        }
    }

    private void addSelectionToTweakHandler(BettyDeviceDescriptor bdd) {
        try {
            tweakHandler.addToSelection(bdd);
        } catch (IOException ex) {
            // The dialog text is the exception message and its cause's message on separate lines,
            // for example "open failed" then "timeout".
            String msg = ex.getMessage().concat(
                    "\n".concat(ex.getCause().getMessage()));
            JOptionPane.showMessageDialog(this, msg, null,
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    @Override
    public void quit() {
        // The guard makes quit idempotent.
        if (quitting) {
            return;
        }
        quitting = true;
        if (tweakHandler != null) {
            tweakHandler.getSipProvider().removePropertyChangeListener(this);
        }
    }

    @Override
    public String toString() {
        // Builds HTML with one item per line. With no items, the result is the fixed message
        // followed only by the closing tag.
        String s = "<html>";
        if (!items.isEmpty()) {
            for (SipPopupItem spi : items) {
                s = s.concat(spi.toString().concat("<br>"));
            }
        } else {
            s = "no current devices";
        }
        return s.concat("</html>");
    }

    /**
     * Unregisters from the old handler's provider before registering with the new one. The item
     * list is not rebuilt here, and the quitting flag is left as it was.
     */
    public void setTweakHandler(TweakPanelHandler tweakHandler) {
        if (this.tweakHandler != null) {
            this.tweakHandler.getSipProvider().removePropertyChangeListener(this);
        }
        this.tweakHandler = tweakHandler;
        applyTweakHandler();
    }
}
