/*
 * Builds a two-tab Swing panel, Network and Name, that shows one settings row per network device
 * in each tab and lets the user apply all edits at once. Devices come in through the constructors
 * or setDevices, which records them and calls createAllItems. That method builds one row per
 * device in each back panel, adds a common-settings panel when a batch has more than one device,
 * and resizes the parent dialog. The two back panels are the shared state: the apply, enable,
 * chassis-label and quit logic all walk their children. Row events whose name begins with msg are
 * re-fired from this panel, and quit releases rows and devices.
 */
package wellerix.panels;

import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import wellerix.basics.NetworkDevice;
import wellerix.basics.NetworkSettings;

/**
 * A Tabbed pane containing two panes. One for IP settings, one for SIP name
 * settings.
 *
 */
public final class NetworkSettingsTabPanel
extends JPanel
implements Shutdown
{
static final private int CHASSIS_SETTINGS_MODE = 0;
static final private int NETWORK_SETTINGS_MODE = 1;

    /**
     * Every device handed to setDevices, in order; it is passed to the common-settings panel, and
     * quit calls quit on each device and then empties the list.
     */
    private final List<NetworkDevice> devices;
    private int mode = CHASSIS_SETTINGS_MODE;
    /**
     * Set only when a batch given to createAllItems holds more than one device and null otherwise,
     * which is why setEnabled and quit check for null.
     */
    private NetworkCommonSettingsPanel commonSettings;
    /**
     * May be null (the no-argument constructor passes null), in which case createAllItems skips
     * all resizing and repositioning.
     */
    private final JDialog parent;
    /**
     * Guards the parent resize so a further multi-device batch does not grow the dialog again;
     * only the multi-device branch sets it.
     */
    private boolean initSize = false;

    /**
     * Standard constructor without any devices
     */
    public NetworkSettingsTabPanel()
    {
        // Delegates with a null parent, giving an empty device list and no dialog to resize.
        this(null);
    }
    
    /**
     * Standard constructor with parent
     * @param parent
     */
    public NetworkSettingsTabPanel(final JDialog parent)
    {
        // An empty list means setDevices builds only the filler rows and never touches the parent,
        // since the resize needs a non-empty list.
        this(new LinkedList<NetworkDevice>(), parent);
    }

    /**
     * CTor from network devices and parent
     * @param devices
     */
    public NetworkSettingsTabPanel(final List<NetworkDevice> devices, 
                                   final JDialog parent)
    {
        this.parent = parent;
        // The field is a fresh list rather than the argument, so the caller's list is never
        // modified; setDevices copies its elements in.
        this.devices = new LinkedList();
        initComponents();
        // Replaces the BoxLayout set in initComponents with GridBagLayout, which createPanels
        // relies on for its row constraints and filler; this must run before setDevices.
        nameBackPanel.setLayout(new GridBagLayout());
        networkBackPanel.setLayout(new GridBagLayout());
        // Scroll 10 pixels per arrow click instead of the default 1.
        nameScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        networkScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        
        // give the scroller a nice border
        Border defaultb = nameScrollPane.getBorder();
        // Wraps the name pane's default border inside a blue one-pixel bottom line and adds 4
        // pixels of empty space below the content.
        CompoundBorder newb = BorderFactory.createCompoundBorder(
                                            new MatteBorder(0,0,1,0,
                                                            new Color(51,153,255)), 
                                            BorderFactory.createCompoundBorder(
                                                            defaultb,
                                                            new EmptyBorder(0,0,4,0)));
        nameScrollPane.setBorder(newb);
        // The same Border object serves both panes.
        networkScrollPane.setBorder(newb);
        
        // A null list leaves the tabs empty; unlike an empty list it also skips setDevices
        // entirely.
        if (devices == null)
        {
            return;
        }
        setDevices(devices);
    }

    /**
     * CTor from single network device and parent
     * @param device
     */
    public NetworkSettingsTabPanel(final NetworkDevice device, 
                                   final JDialog parent)
    {
        // Wraps the single device in a one-element list through an anonymous LinkedList subclass
        // whose instance initializer adds it, so the list path handles it with size 1.
        this(new LinkedList<NetworkDevice>()
        {
            {
                add(device);
            }
        }, parent);
    }

    /**
     * Initiates the net settings panel to only show one item
     */
    private void initiateSingleItemView()
    {
        nameTabPanel.remove(nameScrollPane);
        nameScrollPane.remove(nameBackPanel);
        nameTabBtnsPanel.setVisible(false);
        nameTabPanel.remove(nameTabBtnsPanel);
        nameTabPanel.add(nameBackPanel, BorderLayout.CENTER);
        networkTabPanel.remove(networkScrollPane);
        networkScrollPane.remove(networkBackPanel);
        networkTabBtnsPanel.setVisible(false);
        networkTabPanel.remove(networkTabBtnsPanel);
        networkTabPanel.add(networkBackPanel, BorderLayout.CENTER);
    }

    /**
     * Call this to create the sub panels for each device
     * @param list
     */
    private void createAllItems(final List<NetworkDevice> list)
    {
        // Rows are rebuilt first, so the back panels hold this batch before the common panel and
        // the resize are set up.
        createPanels(list);
        if (list.size() > 1)
        {
            // Receives the field with every device recorded so far, not just this batch.
            commonSettings = new NetworkCommonSettingsPanel(devices);
            commonSettings.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    // Only the expcol event is handled; its new value must be a non-null Boolean,
                    // because it is unboxed to expand or collapse every network row.
                    if (evt.getPropertyName().equalsIgnoreCase("expcol"))
                    {
                        expandCollapseDevices((Boolean)evt.getNewValue());
                    }
                }
            });
            commonSettingsPanel.add(commonSettings, BorderLayout.CENTER);            
        }
        // No resize happens without a parent, for an empty batch, or once a multi-device batch has
        // already resized.
        if (parent != null && !initSize && !list.isEmpty())
        {
            int y = 0;
            if (list.size() > 1)
            {
                // set the size and position of the parent dialog
                initSize = true;
                // Grows the dialog by 40 pixels per device: a 400-pixel dialog with 3 devices
                // becomes 520 pixels high.
                parent.setSize(parent.getWidth(), parent.getHeight()+40*list.size());
                // Moves the top up by half the growth so the dialog stays roughly centred: with 3
                // devices and y at 200, the new y is 200 - 60 = 140, capped at the height of the
                // dialog's screen.
                y = Math.min(parent.getLocation().y-(40*list.size()/2), 
                             Gui.getScreenBoundsForWindow(parent).height);
            }
            else
            {
                // single device
                parent.setSize(parent.getWidth(), parent.getHeight()-300);
                // Shrinks by 300 pixels and moves down by half of that, 150, to keep the centre in
                // place, again capped at the screen height.
                y = Math.min(parent.getLocation().y+150, 
                             Gui.getScreenBoundsForWindow(parent).height);
            }
            parent.setLocation(parent.getLocation().x, y);
            // Revalidates so the new size is laid out.
            parent.validate();
        }
    }

    /**
     * Creates the panels for each device.
     * @param devs
     */
    private int createPanels(final List<NetworkDevice> devs)
    {
        // Clears previous rows so repeated calls replace rather than append.
        nameBackPanel.removeAll();
        networkBackPanel.removeAll();

        // Network rows have no insets and name rows get 5 pixels above and below; both sit in
        // column 0 and fill the width with weight 1.
        GridBagConstraints gcnets = new GridBagConstraints();
        gcnets.gridx = 0;
        gcnets.weightx = 1;
        gcnets.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints gcname = new GridBagConstraints();
        gcname.gridx = 0;
        gcname.weightx = 1;
        gcname.insets = new Insets(5, 0, 5, 0);
        gcname.fill = GridBagConstraints.HORIZONTAL;

        int maxh = 0;
        for (final NetworkDevice device : devs)
        {
            final DeviceNamePanel dna = createNameItem(device);

            // gridy starts at GridBagConstraints.RELATIVE, which is -1, so the first increment
            // puts the first device in row 0, the second in row 1, and so on.
            gcname.gridy++;
            nameBackPanel.add(dna, gcname);

            final NetworkSettingsPanel dns = createNetworkItem(device);
            gcnets.gridy++;
            networkBackPanel.add(dns, gcnets);
            
            // Tracks the tallest network row; the value is returned to the caller.
            maxh = Math.max(maxh, dns.getHeight());
        }

        // A trailing filler panel with weighty 1 takes all spare vertical space, keeping the
        // device rows packed at the top instead of centred.
        gcname.gridy++;
        gcname.weighty=1;
        nameBackPanel.add(new JPanel()
            {
            {
                setSize(new Dimension(1,1));
            }
        }, gcname);

        gcnets.gridy++;
        gcnets.weighty = 1;
        networkBackPanel.add(new JPanel()
        {
            {
                setSize(new Dimension(1,1));
            }
        }, gcnets);
        
        return maxh;
    }

    /**
     * Called from common settings
     * @param expand
     */
    private void expandCollapseDevices(final boolean expand)
    {
        // Only NetworkSettingsPanel rows respond; the type check skips the filler.
        for(final Component c : networkBackPanel.getComponents())
        {
            if (c instanceof NetworkSettingsPanel)
            {
                ((NetworkSettingsPanel)c).expand(expand);
            }
        }
    }
    
    /**
     * Creates a name panel for the given device
     * @param device
     * @return
     */
    private DeviceNamePanel createNameItem(NetworkDevice device)
    {
        // Name row events pass through handlePropertyChanges, so only msg-prefixed ones reach this
        // panel's listeners.
        DeviceNamePanel item = new DeviceNamePanel(device);
        item.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                handlePropertyChanges(evt);
            }
        });
        return item;
    }

    /**
     * Creates a item with all the network settings for a given device
     * @param device
     * @return
     */
    private NetworkSettingsPanel createNetworkItem(NetworkDevice device)
    {
        NetworkSettingsPanel item = new NetworkSettingsPanel(device);
        item.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                handlePropertyChanges(evt);
            }
        });
        return item;
    }

    /**
     * Applies all changes from all SIP Name panels
     */
    private void applyAllNameChanges()
    {
        // The children are the rows plus the filler; only those implementing NetworkSettings are
        // applied, in row order.
        for(final Component c : nameBackPanel.getComponents())
        {
            if(c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).apply();
            }
        }
    }

    /**
     * Applies all changes from all networok settings panels
     */
    private void applyAllNetworkChanges()
    {
        for (final Component c : networkBackPanel.getComponents())
        {
            if (c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).apply();
            }
        }
    }
    
    /**
     * Forwards any property changes
     * @param evt
     */
    private void handlePropertyChanges(final PropertyChangeEvent evt)
    {
        // Re-fires under the same name and values, so listeners of this panel receive row messages
        // without subscribing to each row; other names stop here.
        if (evt.getPropertyName().startsWith("msg"))
        {
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }

    
    /**
     * Tears down in order: each row's quit and removal from both back panels, then each device's
     * quit, then the common panel, so rows stop before the devices they show.
     */
    public void quit()
    {
        // getComponents returns an array, so removing children inside the loop does not disturb
        // the iteration.
        for (Component c : networkBackPanel.getComponents())
        {
            if (c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).quit();
                c.setVisible(false);
                networkBackPanel.remove(c);
                c = null;
            }
        }
        for (Component c : nameBackPanel.getComponents())
        {
            if (c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).quit();
                c.setVisible(false);
                nameBackPanel.remove(c);
                c = null;
            }
        }
        // The remaining fillers are removed here.
        nameBackPanel.removeAll();
        networkBackPanel.removeAll();
        for (final NetworkDevice device : devices)
        {
            device.quit();
        }
        // Emptied so a later setDevices starts from no devices.
        devices.clear();

        if (commonSettings != null)
        {
            commonSettings.setVisible(false);
            commonSettingsPanel.remove(commonSettings);
            commonSettings = null;
        }
        repaint();
    }
    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the two tabs. Network holds a scroll pane over networkBackPanel, with a GridBag
        // below it: the common-settings holder in row 1 and the apply button in row 2. Name holds
        // a scroll pane over nameBackPanel with its apply button below.
        networkSettingsTabPanel = new JTabbedPane();
        networkTabPanel = new JPanel();
        networkScrollPane = new JScrollPane();
        networkBackPanel = new JPanel();
        networkTabBtnsPanel = new JPanel();
        applyAllNetworksBtn = new JButton();
        commonSettingsPanel = new JPanel();
        nameTabPanel = new JPanel();
        nameScrollPane = new JScrollPane();
        nameBackPanel = new JPanel();
        nameTabBtnsPanel = new JPanel();
        applyAllNamesBtn = new JButton();

        setLayout(new BorderLayout());

        networkSettingsTabPanel.setMinimumSize(new Dimension(500, 180));
        networkSettingsTabPanel.setPreferredSize(new Dimension(500, 180));

        networkTabPanel.setLayout(new BorderLayout());

        // The vertical bar is always shown, which keeps the viewport width fixed as rows come and
        // go.
        networkScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Replaced by GridBagLayout in the constructor.
        networkBackPanel.setLayout(new BoxLayout(networkBackPanel, BoxLayout.PAGE_AXIS));
        networkScrollPane.setViewportView(networkBackPanel);

        networkTabPanel.add(networkScrollPane, BorderLayout.CENTER);

        networkTabBtnsPanel.setLayout(new GridBagLayout());

        applyAllNetworksBtn.setFont(applyAllNetworksBtn.getFont().deriveFont(10f));
        applyAllNetworksBtn.setText("Apply All Network Changes");
        applyAllNetworksBtn.setToolTipText("Applies each new network setting.");
        applyAllNetworksBtn.setMargin(new Insets(0, 5, 0, 5));
        applyAllNetworksBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyAllNetworksBtnActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        networkTabBtnsPanel.add(applyAllNetworksBtn, gridBagConstraints);

        commonSettingsPanel.setLayout(new BorderLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Row 1 stretches in both directions to hold the common panel; the button sits below it in
        // row 2, right-aligned.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        networkTabBtnsPanel.add(commonSettingsPanel, gridBagConstraints);

        networkTabPanel.add(networkTabBtnsPanel, BorderLayout.SOUTH);

        networkSettingsTabPanel.addTab("Network", networkTabPanel);

        nameTabPanel.setLayout(new BorderLayout());

        nameScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        nameBackPanel.setLayout(new BoxLayout(nameBackPanel, BoxLayout.PAGE_AXIS));
        nameScrollPane.setViewportView(nameBackPanel);

        nameTabPanel.add(nameScrollPane, BorderLayout.CENTER);

        nameTabBtnsPanel.setLayout(new GridBagLayout());

        applyAllNamesBtn.setFont(applyAllNamesBtn.getFont().deriveFont(10f));
        applyAllNamesBtn.setText("Apply All Name Changes");
        applyAllNamesBtn.setToolTipText("Applies each new name.");
        applyAllNamesBtn.setMargin(new Insets(2, 5, 2, 5));
        applyAllNamesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyAllNamesBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        nameTabBtnsPanel.add(applyAllNamesBtn, gridBagConstraints);

        nameTabPanel.add(nameTabBtnsPanel, BorderLayout.SOUTH);

        networkSettingsTabPanel.addTab("Name", nameTabPanel);

        add(networkSettingsTabPanel, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void applyAllNetworksBtnActionPerformed(final ActionEvent evt)//GEN-FIRST:event_applyAllNetworksBtnActionPerformed
    {//GEN-HEADEREND:event_applyAllNetworksBtnActionPerformed
        applyAllNetworkChanges();
        // Reports through the same msgshow property that forwarded row messages use, with a null
        // old value so the event always fires.
        firePropertyChange("msgshow", null, "All changed Network Settings have been applied");
    }//GEN-LAST:event_applyAllNetworksBtnActionPerformed

    private void applyAllNamesBtnActionPerformed(final ActionEvent evt)//GEN-FIRST:event_applyAllNamesBtnActionPerformed
    {//GEN-HEADEREND:event_applyAllNamesBtnActionPerformed
        applyAllNameChanges();
        firePropertyChange("msgshow", null, "All changed SIP names have been applied");
    }//GEN-LAST:event_applyAllNamesBtnActionPerformed

    @Override
    public void setEnabled(final boolean enable)
    {
        // Disabling cascades to every NetworkSettings row in both tabs, to both apply buttons and
        // to the common panel when present; the filler panels are untouched.
        super.setEnabled(enable);
        for (Component c : nameBackPanel.getComponents())
        {
            if (c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).setEnabled(enable);
            }
        }
        for (Component c : networkBackPanel.getComponents())
        {
            if (c instanceof NetworkSettings)
            {
                ((NetworkSettings)c).setEnabled(enable);
            }
        }
        applyAllNamesBtn.setEnabled(enable);
        applyAllNetworksBtn.setEnabled(enable);
        if (commonSettings != null)
        {
            commonSettings.setEnabled(enable);
        }
    }

    /**
     * @param devices accessor
     */
    public void setDevices(List<NetworkDevice> devices) 
    {
        // Appends to the recorded devices but builds rows only from this batch. Because
        // createPanels clears both back panels first, a second call replaces the visible rows
        // while the field keeps both batches.
        this.devices.addAll(devices);
        createAllItems(devices);
    }

    /**
     * Sets the chassis labels
     * @param labels 
     */
    public void setChassisLabels(final JPanel labels)
    {
        // Every child of labels must be a JLabel, because each is cast. A row gets the first label
        // whose text equals its device number ignoring case, for example label 7 for device number
        // 7; rows without a match are left unchanged.
        for(final Component c : nameBackPanel.getComponents())
        {
            if (c instanceof NetworkSettingsSIPNamePanel)
            {
                NetworkSettingsSIPNamePanel tmp = (NetworkSettingsSIPNamePanel)c;
                for(Component l : labels.getComponents())
                {
                    if (((JLabel)l).getText().equalsIgnoreCase(String.valueOf(tmp.getBettyDeviceDescriptor().getDeviceNumber())))
                    {
                        tmp.setChassisLabel((JLabel)l);
                        break;
                    }
                }
            }
        }
        for(final Component c : networkBackPanel.getComponents())
        {
            if (c instanceof NetworkSettingsPanel)
            {
                NetworkSettingsPanel tmp = (NetworkSettingsPanel)c;
                for(final Component l : labels.getComponents())
                {
                    if(((JLabel)l).getText().equalsIgnoreCase(String.valueOf(tmp.getDevice().getDeviceNumber())))
                    {
                        tmp.setChassisLabel((JLabel)l);
                        break;
                    }
                }
            }
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton applyAllNamesBtn;
    private JButton applyAllNetworksBtn;
    private JPanel commonSettingsPanel;
    /**
     * Holds one DeviceNamePanel per device plus a filler; several methods walk its children.
     */
    private JPanel nameBackPanel;
    private JScrollPane nameScrollPane;
    private JPanel nameTabBtnsPanel;
    private JPanel nameTabPanel;
    /**
     * Holds one NetworkSettingsPanel per device plus a filler; several methods walk its children.
     */
    private JPanel networkBackPanel;
    private JScrollPane networkScrollPane;
    private JTabbedPane networkSettingsTabPanel;
    private JPanel networkTabBtnsPanel;
    private JPanel networkTabPanel;
    // End of variables declaration//GEN-END:variables
}
