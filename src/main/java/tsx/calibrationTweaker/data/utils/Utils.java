/*
 * Holds shared constants and helpers for the calibration tweaker: startup-argument prefixes,
 * setup-file section and attribute names, property-change names, default labels and a signed
 * spinner model. It builds an undecorated modal progress dialog, defines the SIP button states and
 * the tweak types with their display names and end labels, and fixes the list of
 * processing-parameter keys that tweaks handle. It also validates dotted IPv4 text, orders device
 * descriptors by address, and splits the differences between two lists into adds and removes.
 * Every field is static and final.
 */
package tsx.calibrationTweaker.data.utils;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.utils.IpAddressComparators;
import com.j3d.generics.utils.StringKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

import tsx.utility.SpinnerNumberModelFactory;

public class Utils
{
    /**
     * The extension is written without a leading dot.
     */
    public static final String CALIBRATION_TWEAK_SETUP_EXTENSION = "cts";
    /** Prefix (ip=) for the argument in the main(String[] args). */
    public static final String STARTUP_PREFIX_IP   = "ip=";
    /** Prefix (file=) for the argument in the main(String[] args). */
    public static final String STARTUP_PREFIX_FILE = "file=";

    /**
     * Section names keep their square brackets, as written in a section header; the ATTR names
     * have none.
     */
    public static final String SECTION_ADDRESSES = "[addresses]";
    public static final String ATTR_IP = "ip";
    public static final String SECTION_SETTINGS = "[settings]";
    public static final String ATTR_TWEAK_TAB = "tweakTab";

    /**
     * Names of property-change events; a publisher and a listener must use the same constant for
     * an event to be matched.
     */
    public static final String PROPERTY_STATUS_MSG = "statusMsg";
    public static final String PROPERTY_CONNECTION = "connChanged";
    public static final String PROPERTY_RIG_INFO_SET = "rigInfo";
    public static final String PROPERTY_STEP_SIZE = "stepSize";
    public static final String PROPERTY_SIP_NAME = "SipName";
    public static final String PROPERTY_SIP_RCD = "SipRcdState";
    public static final String PROPERTY_SIP_CONNECTED = "SipConnected";
    public static final String PROPERTY_SELECTION = "selChange";
    public static final String PROPERTY_SELECTED = "selected";
    public static final String PROPERTY_DESELECTED = "deselected";
    public static final String PROPERTY_CLOSED = "closed";
    public static final String PROPERTY_REMOVE_DEVICES = "removeDevs";
    public static final String PROPERTY_ADD_DEVICES = "addDevs";
    public static final String PROPERTY_UPDATE_DATA = "dataUp";

    public static final String DEFAULT_UNKNOWN = "unknown";
    public static final String DEFAULT_UNKNOWN_TAG = "<"+DEFAULT_UNKNOWN+">";
    public static final String DEFAULT_NOT_STORED = "not stored";

    /**
     * The bounds -32768 and 32767 are the range of a signed 16-bit integer, and the model starts
     * at 0.
     */
    public static final SpinnerNumberModelFactory SPINNER_MODEL_SIGNED =
            new SpinnerNumberModelFactory(Integer.valueOf(0), Integer.valueOf(-32768), Integer.valueOf(32767), Integer.valueOf(16));

    /**
     * An empty marker interface that declares no methods.
     */
    public interface FiresStatusMessage {}

    /**
     * Builds the dialog but does not show it. Because it is application-modal, a later
     * setVisible(true) blocks the calling thread until the dialog is hidden. The owner is used
     * only if it is a Window; otherwise the dialog has no owner.
     */
    public static JDialog getProgressDialog(Container owner, Component parent, String text,
                                            JProgressBar bar, JButton cancel) {
        Window w = null;
        if(owner!=null && owner instanceof Window) {
            w = (Window) owner;
        }
        JDialog di = new JDialog(w, Dialog.ModalityType.APPLICATION_MODAL);

        // The minimum height rises from 70 to 130 when a cancel button needs its own row. Setting
        // a minimum size also enlarges the window to that size, so getWidth below already reads
        // 500.
        di.setMinimumSize(new Dimension(500, (cancel==null?70:130)));
        di.setUndecorated(true);
        di.setAlwaysOnTop(true);
        di.setName("progressDialog");
        di.setResizable(false);

        if(parent != null) {
            di.setLocationRelativeTo(parent);
        } else {
            // Centres the dialog on the screen by hand; on a screen 1920 pixels wide, x = 960 -
            // 250 = 710.
            Dimension screen = di.getToolkit().getScreenSize();
			int x = (screen.width / 2) - (di.getWidth() / 2);
			int y = (screen.height / 2) - (di.getHeight() / 2);
            di.setLocation(x, y);
        }

        JPanel content = new JPanel();
        content.setLayout(new BorderLayout(0,5));

        // A null or empty text adds no label, which leaves the bar at the top of the panel.
        if(text!=null && !text.isEmpty()) {
            content.add(new JLabel(text), BorderLayout.NORTH);
        }
        content.add(bar, BorderLayout.CENTER);
        if(cancel!=null) {
            JPanel btn = new JPanel();

            btn.setLayout(new FlowLayout(FlowLayout.RIGHT));
            btn.add(cancel);

            content.add(btn, BorderLayout.SOUTH);
        }

        content.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,
                                                          new Color(153, 204, 255),
                                                          new Color(153, 153, 153),
                                                          new Color(0, 51, 102),
                                                          new Color(51, 51, 51)));
        di.getContentPane().add(content, BorderLayout.CENTER);

        return di;
    }

    public enum SipTBtnState {
        Selected,
        Deselected,
        Closed,
        Unknown;

        /**
         * An unmatched or null name yields Unknown rather than null.
         */
        public static SipTBtnState getStateByName(String s) {
            for(SipTBtnState st: SipTBtnState.values()) {
                if(st.name().equalsIgnoreCase(s)) {
                    return st;
                }
            }

            return Unknown;
        }
    }

    /**
     * Each type carries a display name and labels for its minimum and maximum ends; for example,
     * ZoomMatch runs from "Wide" to "Tele".
     */
    public enum TweakType {
        FocusMatch("Focus Match", "Near", "Far"),
        IrisMatch("Iris Match", "Open", "Closed"),
        ZoomMatch("Zoom Match", "Wide", "Tele"),
        ZoomTacking("Zoom Tracking", "Wide", "Tele"),
        RigFlatness("Rig Flatness", "Narrow", "Wide"),
        Metadata("Metadata", "Min", "Max"),
        Unknown("Unknown", "???", "???");

        private final String humanReadable, minEnd, maxEnd;

        private TweakType(String humanReadable, String one, String other) {
            this.humanReadable = humanReadable;
            this.minEnd = one;
            this.maxEnd = other;
        }

        public String getHumanReadableString() {
            return humanReadable;
        }

        public String getMinEnd() {
            return minEnd;
        }

        public String getMaxEnd() {
            return maxEnd;
        }

        /**
         * Matches the display name ignoring case, so "zoom match" gives ZoomMatch; any other text
         * gives Unknown.
         */
        public static TweakType getStateByHumanReadable(String t) {
            for(TweakType tpt: TweakType.values()) {
                if(tpt.humanReadable.equalsIgnoreCase(t)) {
                    return tpt;
                }
            }

            return Unknown;
        }

        /**
         * Matches the constant name, not the display name: "zoommatch" gives ZoomMatch, while
         * "zoom match" gives Unknown.
         */
        public static TweakType getStateByStateName(String t) {
            for(TweakType tpt: TweakType.values()) {
                if(tpt.name().equalsIgnoreCase(t)) {
                    return tpt;
                }
            }

            return Unknown;
        }

        /**
         * Uses the same name matching as getStateByStateName; a miss returns the display name
         * "Unknown".
         */
        public static String getHumanReadableByStateName(String t) {
            for(TweakType tpt: TweakType.values()) {
                if(tpt.name().equalsIgnoreCase(t)) {
                    return tpt.humanReadable;
                }
            }

            return Unknown.humanReadable;
        }

        public static String getHumanReadableByState(TweakType t) {
            return t.humanReadable;
        }
    }

    /**
     * Filled once when the class initialises, in insertion order: 3 header keys, 7 keys for each
     * lens group, then 10 tweak keys.
     */
    public static final List<StringKey> TweakProcParamsList = getTweakProcParamsList();

    private static List<StringKey> getTweakProcParamsList() {
        List<StringKey> tmp = new ArrayList<StringKey>();

        tmp.add(Spc7000Config.VERSION);
        tmp.add(Spc7000Config.LENSINDEX);
        tmp.add(Spc7000Config.RIGINDEX);

        // Each lens group adds seven keys: the left and right min and max endpoints, backlash, and
        // MCOMPMIN and MCOMPMAX.
        for (StringKey lens : Spc7000Config.LENS_GROUPS) {
            tmp.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMINL));
            tmp.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMAXL));

            tmp.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMINR));
            tmp.add(lens.concat(Spc7000Config.LENSMATCH_ENDPMAXR));

            tmp.add(lens.concat(Spc7000Config.LENSMATCH_BACKLASH));

            tmp.add(lens.concat(Spc7000Config.LENSMATCH_MCOMPMIN));
            tmp.add(lens.concat(Spc7000Config.LENSMATCH_MCOMPMAX));
        }

        // The tele and wide tweak keys, five of each, follow all of the lens keys.
        tmp.add(Spc7000Config.TWEAK_TELE_AR);
        tmp.add(Spc7000Config.TWEAK_TELE_CR);
        tmp.add(Spc7000Config.TWEAK_TELE_CL);
        tmp.add(Spc7000Config.TWEAK_TELE_HPFR);
        tmp.add(Spc7000Config.TWEAK_TELE_HPRR);

        tmp.add(Spc7000Config.TWEAK_WIDE_AR);
        tmp.add(Spc7000Config.TWEAK_WIDE_CR);
        tmp.add(Spc7000Config.TWEAK_WIDE_CL);
        tmp.add(Spc7000Config.TWEAK_WIDE_HPFR);
        tmp.add(Spc7000Config.TWEAK_WIDE_HPRR);
		
        return tmp;
    }

    private static String extractIP(String splitMe) {
        return splitMe.split("( )++")[0];
    }

    /**
     * Checks if the given IP is "valid", by this definition:<br>
     * - it is not empty and does not start with a whitespace<br>
     * - the part before the first space is composed of 4 integers below 256, each separated by a dot<br>
     * e.g. 127.0.0.1<br>
     * @param ip the ip that will be checked
     * @return true if both criteria above are fulfilled
     */
    public static boolean isValidIp(String ip) {
        if(ip == null || ip.isEmpty() || ip.startsWith(" ")) {
            return false;
        }

        String[] split = extractIP(ip).split("\\.");

        if (split == null) {
            return false;
        }

        boolean result = false;

        if (split.length == 4) {
            result = true;

            for (int i = 0; i < split.length; i++) {
                try {

                    // Any part that fails to parse ends the check as invalid, including the empty
                    // part from "1..2.3" and a letter as in "10.0.0.x".
                    if (Integer.parseInt(split[i]) >= 256) {
                        result = false;
                        break;
                    }
                } catch (NumberFormatException nfe) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Shared by every call of the descriptor comparator, so concurrent sorts compare only one pair
     * at a time.
     */
    private static final Object bddLock = new Object();

    /**
     * Orders descriptors by their ip field through Inet4AddressComparator, which is declared below
     * but is read only when compare runs, after class initialisation.
     */
    public static final Comparator<BettyDeviceDescriptor> BettyDeviceDescriptorComparator =
            new Comparator<BettyDeviceDescriptor>() {

        @Override
        public int compare(BettyDeviceDescriptor bdd1, BettyDeviceDescriptor bdd2) {
            synchronized(bddLock) {
                return Inet4AddressComparator.compare(bdd1.ip, bdd2.ip);
            }
        }
    };

    public static final Comparator<InetAddress> Inet4AddressComparator = IpAddressComparators.Inet4AddressComparator;

    public static final Comparator<String> IpV4StringComparator = IpAddressComparators.IpV4StringComparator;

    public static class DifferentElementsChecker {
        /** Analyzes elements and returns a list containing 2 sublists,<br>
         * each containing a type of different element for the comparison.
         * List position 0 contains the adds
         * List position 1 contains the removes
         * To the base for the comparison it will get the old list passed.
         * The removes therefore are elements of the old list missing in the new list,
         * and the adds are elements of the new list, not existing in the old list.
         * @param oldList The base for the comparisons
         * @param newList the to the base compared list.
         * @return A list of lists, as described.
         */
        public <T> List<List<T>> findDifferentElements(List<T> oldList, List<T> newList) {
            // Both result lists are always present and are empty when nothing changed; elements
            // are matched with equals.
            List<List<T>> changedItems = new LinkedList<>();
            List<T> removes = new ArrayList<>();
            List<T> adds = new ArrayList<>();

            // containsAll skips the scan when the new list adds nothing. Duplicates are kept, so a
            // new list [c, c] against an old list [a] yields adds [c, c].
            if(!oldList.containsAll(newList)) {
                for(T t : newList) {
                    if(!oldList.contains(t)) {
                        adds.add(t);
                    }
                }
            }

            // For example, an old list [a, b] and a new list [b, c] give adds [c] and removes [a].
            if(!newList.containsAll(oldList)) {
                for(T t : oldList) {
                    if(!newList.contains(t)) {
                        removes.add(t);
                    }
                }
            }

            changedItems.add(0, adds);
            changedItems.add(1, removes);

            return changedItems;
        }
    }
}
