package zennotra.tb2basics;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.NetInfo;
import com.j3d.generics.utils.logger.StdOutLogger;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import wellerix.basics.SIMBrowser;
import wellerix.basics.XPortBrowser;
import wellerix.panels.NetInterfaceSelectDialog;

/**
 * Handles generic BettyBrowser and XPortBrowser initialization and network
 * configuration.
 * In addition is also handles the configuration for the SIMBrowser.
 */
public class ConfigureBrowsers {

    /**
     * Initializes the specified browsers if not null or creates new default
     * ones (with a 3000ms refresh time).
     * @param bettyBrowser an already initialized BettyBrowser or null
     * @param xportBrowser an already initialized XPortBrowser or null
     * @return a two elements array that contains the specified BettyBrowser and
     * XPortBrowser (or the newly created ones)
     */
    public static Object[] initBrowsers(BettyBrowser bettyBrowser,
            XPortBrowser xportBrowser) {

        return initBrowsers(bettyBrowser, 3000, xportBrowser, 3000);

    }

    /**
     * Initializes the specified browsers if not null or creates new ones.
     * @param bettyBrowser an already initialized BettyBrowser or null
     * @param bbRefreshTime the BettyBrowser RefreshTime expressed in msecs
     * @param xportBrowser an already initialized XPortBrowser or null
     * @param xpRefreshTime the XPortBrowser RefreshTime expressed in msecs
     * @return a two elements array that contains the specified BettyBrowser and
     * XPortBrowser (or the newly created ones)
     */
    public static Object[] initBrowsers(BettyBrowser bettyBrowser,
            int bbRefreshTime, XPortBrowser xportBrowser, int xpRefreshTime) {

        if (bettyBrowser == null) {

            bettyBrowser = initBettyBrowser(bbRefreshTime);

        }
        if (xportBrowser == null) {

            xportBrowser = initXPortBrowser(xpRefreshTime);

        }
        return (new Object[]{bettyBrowser, xportBrowser});

    }

    /**
     * Creates and returns a new BettyBrowser with 3000ms refreshTime.
     */
    public static BettyBrowser initBettyBrowser() {

        return initBettyBrowser(3000);

    }

    /**
     * Creates and returns a new BettyBrowser with a specified refresh time.
     * @param refreshTime the refresh time (expressed in msecs)
     */
    public static BettyBrowser initBettyBrowser(int refreshTime) {

        return new BettyBrowser(new StdOutLogger(), refreshTime);

    }

    /**
     * Creates and returns a new XPortBrowser with 3000ms refreshTime.
     */
    public static XPortBrowser initXPortBrowser() {

        return initXPortBrowser(3000);

    }

    /**
     * Creates and returns a new XPortBrowser with a specified refresh time.
     * @param refreshTime the refresh time (expressed in msecs)
     */
    public static XPortBrowser initXPortBrowser(int refreshTime) {

        return new XPortBrowser(refreshTime);

    }

    /**
     * Checks if the user network interfaces configuration is still up to date
     * with the currently installed interfaces, showing the configuration
     * dialog if no configured interface is found.
     */
    public static void checkInterfaceSelection(final JFrame parent,
            final BettyBrowser bettyBrowser, final XPortBrowser xportBrowser,
            final SIMBrowser simbrowser) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                // The section holds the names of the interfaces the user chose before; when there
                // is no section at all, the dialog always opens.
                if (GlobalSettings.getSection("[netinterfaces]") != null) {

                    // we have a section...let's check all the values to
                    // see if all the interfaces are still installed
                    ArrayList<String> nets = new ArrayList<String>();
                    boolean noneSelected = true;
                    for (String s : GlobalSettings.getSection("[netinterfaces]").values()) {

                        nets.add(s);

                    }
                    if (bettyBrowser != null) {

                        for (String ifaceName : bettyBrowser.getInterfaceList().keySet()) {

                            if (nets.contains(ifaceName)) {

                                // An interface is marked as used only if it is still installed and
                                // was chosen before; any other installed interface is cleared.
                                bettyBrowser.getInterfaceList().get(ifaceName).used = true;
                                noneSelected = false;

                            } else {

                                bettyBrowser.getInterfaceList().get(ifaceName).used = false;

                            }

                        }

                    }
                    if (xportBrowser != null) {

                        for (String ifaceName : xportBrowser.getInterfaceList().keySet()) {

                            if (nets.contains(ifaceName)) {

                                xportBrowser.getInterfaceList().get(ifaceName).used = true;
                                noneSelected = false;

                            } else {

                                xportBrowser.getInterfaceList().get(ifaceName).used = false;

                            }

                        }

                    }
                    // The dialog opens only when none of the saved interfaces is installed any
                    // more.
                    if (noneSelected) {

                        showNetworkConfigDialog(parent, bettyBrowser, xportBrowser, simbrowser);

                    }

                } else {

                    showNetworkConfigDialog(parent, bettyBrowser, xportBrowser, simbrowser);

                }

            }

        });

    }

    /**
     * Shows a configuration dialog to the User, indicating the interfaces that
     * will be (present) and used.
     * The {@link SIMBrowser} is not automatically initiated (even if it is
     * needed) but it is used.
     * @param parent the parent frame for the dialog (it will be positioned over
     * the parent)
     * @param bettyBrowser a reference to an already initialized BettyBrowser
     * @param xportBrowser a reference to an already initialized XPortBrowser
     * (can be null)
     * @param simbrowser a reference to an already initialized SIMBrowser that
     * is needed to display the USB checkbox
     * @return true if the user chose OK, and he made a nontrivial change to the
     * interface's selection, false otherwise
     */
    public static boolean showNetworkConfigDialog(JFrame parent,
            BettyBrowser bettyBrowser, XPortBrowser xportBrowser,
            SIMBrowser simbrowser) {

        // The dialog reads this BettyBrowser's own interface map; with a null
        // BettyBrowser there is no map and no interface starts as used.
        HashMap<String, NetInfo> interfaceList = (bettyBrowser != null)
                ? bettyBrowser.getInterfaceList() : null;
        ArrayList<String> oldUsedNets = new ArrayList<String>();
        if (interfaceList != null) {
        for (NetInfo ni : interfaceList.values()) {

            if (ni.used) {

                oldUsedNets.add(ni.interfaceInfo);

            }

        }
        }
        boolean oldUSBEnabled = (simbrowser != null) ? simbrowser.isEnabled()
                : false;
        boolean usbEnabled = oldUSBEnabled;
        NetInterfaceSelectDialog ifaceDiag = new NetInterfaceSelectDialog(parent,
                true, interfaceList);
        ifaceDiag.setUsbEnabled(usbEnabled);
        if (simbrowser == null) {

            ifaceDiag.hideUSBPanel();

        }
        ifaceDiag.setVisible(true);
        boolean needUpdate = false;
        // close mode 0: the dialog was confirmed
        if (ifaceDiag.getCloseMode() == 0) {

            ArrayList<String> newUsedNets = new ArrayList<String>();
            for (NetInfo ni : ifaceDiag.getNets().values()) {

                if (ni.used) {

                    newUsedNets.add(ni.interfaceInfo);

                }

            }
            // The set of used interfaces changed if its size differs, or if any old name is
            // missing from the new set; order does not matter.
            if (oldUsedNets.size() != newUsedNets.size()) {

                needUpdate = true;

            }
            if (!needUpdate) {

                // same size...but maybe has a different content
                for (String s : oldUsedNets) {

                    if (!newUsedNets.contains(s)) {

                        needUpdate = true;
                        break;

                    }

                }

            }
            if (needUpdate || ((simbrowser != null) && (oldUSBEnabled != ifaceDiag.getUsbEnabled()))) {

                if ((bettyBrowser != null) && needUpdate) {

                    // Both browsers get the same map that the dialog edited.
                    bettyBrowser.setInterfaceList(ifaceDiag.getNets());

                }
                if ((xportBrowser != null) && needUpdate) {

                    xportBrowser.setInterfaceList(ifaceDiag.getNets());

                }
                // A change to USB alone reconfigures the SIMBrowser but is not reflected in the
                // returned value.
                if (simbrowser != null) {

                    simbrowser.setEnabled(ifaceDiag.getUsbEnabled());

                }

            }

        }
        return needUpdate;

    }
}
