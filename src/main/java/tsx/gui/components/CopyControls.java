package tsx.gui.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import tsx.utility.DaisyDeviceCopyData;

/**
 * Defines generic functionality of a panel to select elements, that will
 * eventually be copied.
 *
 */
public abstract class CopyControls extends JPanel
{
    // <editor-fold defaultstate="collapsed" desc="Inner Constants">
    protected static final String DEFAULT_SOURCE = "--";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Inner Methods">
    /**
     * Fills a map: Integer --> String with the correct spell representation of
     * some numbers.
     *
     * @return Map containing the correct character sequence for some numbers.
     */
    protected static Map<Integer, String> getNumSpellMap()
    {
        // Keys 1 to 3 carry their own ordinal suffix; Integer.MAX_VALUE holds the fallback "th",
        // so a caller that finds no key for a number can look up MAX_VALUE instead, e.g. 4 gives
        // "4th".
        Map<Integer, String> map = new HashMap<>();
        map.put(1, "st");
        map.put(2, "nd");
        map.put(3, "rd");
        map.put(Integer.MAX_VALUE, "th");
        return map;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Inner Members">
    protected boolean startup = true;
    /**
     * True means plain check boxes with no icons; false swaps in the ok and empty icons, see
     * applyUseCheckBoxes.
     */
    protected boolean useCheckBoxes = true;
    protected boolean removeInteraction = false;
    protected boolean showSourceLabels = true;
    protected String sipSource = DEFAULT_SOURCE;
    protected String deviceSource = DEFAULT_SOURCE;
    protected String borderTitle = "";
    /**
     * Filled only by removeAllListeners and read by reApplyAllListeners; null means nothing is
     * currently removed. Each check box maps to a single entry whose key is its removed key
     * listeners and whose value is its removed mouse listeners.
     */
    protected Map<Component, Map<KeyListener[], MouseListener[]>> 
            listenerBackUp = null;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Construction ">
    public CopyControls()
    {
        // The startup flag stays true while initComponents runs, so code reached during
        // construction can tell it apart from later changes.
        initComponents();
        startup = false;
    }
    // </editor-fold>

    abstract public void selectAll(boolean selected);

    abstract public boolean isAnySelected();

    abstract public boolean areAllSelected();

    abstract public boolean isOneEnabled();

    abstract public void enableAll(boolean enable);

    abstract public void setUseCheckBoxes(boolean useCheckBoxes);

    abstract public void
            setCopyControlsSelectionData(DaisyDeviceCopyData dd);

    abstract public void
            setCopyControlsSelectionData(DaisyDeviceCopyData dd,
                    boolean isSource);

    abstract protected void init();

    abstract protected void applySourceTxt();

    abstract protected void applyShowSourceLabel();

    /**
     * Applies plain check boxes or icons to all check boxes in the given
     * container and its sub containers.
     *
     * @param con
     */
    protected void applyUseCheckBoxes(Container con)
    {
        // Only direct children are visited here; nested containers are reached through the
        // recursive call below.
        for (Component c : con.getComponents())
        {
            if (c instanceof JCheckBox)
            {
                JCheckBox tmp = (JCheckBox) c;
                if (useCheckBoxes)
                {
                    tmp.setSelectedIcon(null);
                    tmp.setIcon(null);
                }
                else
                {
                    // The resources are looked up again on every call, so each check box gets its
                    // own icon instances.
                    tmp.setSelectedIcon(new ImageIcon(getClass().
                            getResource("/tsx/gui/icons/ok_10.png")));
                    tmp.setIcon(new ImageIcon(getClass().
                            getResource("/tsx/gui/icons/emptyIcon_10.png")));
                }
            }
            else if (c instanceof Container)
            {
                // A JCheckBox is itself a Container, so the check box test has to come first or
                // check boxes would be recursed into instead of changed.
                applyUseCheckBoxes((Container) c);
            }
        }
    }

    /**
     * Strips every key and mouse listener from all check boxes under the given container,
     * including nested ones, and keeps them in listenerBackUp so they can be added back.
     */
    protected void removeAllListeners(Container p)
    {
        // The map is created only when none exists, so recursive calls for sub containers add to
        // the same map and a nested walk keeps the check boxes of every container visited.
        if (listenerBackUp == null)
        {
            listenerBackUp = new HashMap<>();
        }
        for (Component c : p.getComponents())
        {
            if (c instanceof JCheckBox)
            {
                Map<KeyListener[], MouseListener[]> tmp = new HashMap<>();
                // The arrays are read before any listener is removed, so the loops below work on a
                // fixed copy and the same arrays can be stored for restoring.
                KeyListener[] kl = c.getListeners(KeyListener.class);
                for (KeyListener k : kl)
                {
                    c.removeKeyListener(k);
                }
                MouseListener[] ml = c.getListeners(MouseListener.class);
                for (MouseListener m : ml)
                {
                    c.removeMouseListener(m);
                }
                tmp.put(kl, ml);
                listenerBackUp.put((JCheckBox) c, tmp);
            }
            else if (c instanceof Container)
            {
                removeAllListeners((Container) c);
            }
        }
    }

    /**
     * Adds back every listener held in listenerBackUp. The parameter is not read; the stored map
     * alone decides which components are touched.
     */
    protected void reApplyAllListeners(Container p)
    {
        // nothing was removed before
        if (listenerBackUp == null)
        {
            return;
        }
        for (Component cb : listenerBackUp.keySet())
        {
            // Mouse listeners are added back before key listeners; the backup is cleared
            // afterwards, so a second call adds nothing.
            for (MouseListener[] m : listenerBackUp.get(cb).
                    values())
            {
                for (MouseListener ml : m)
                {
                    cb.addMouseListener(ml);
                }
            }
            for (KeyListener[] k : listenerBackUp.get(cb).
                    keySet())
            {
                for (KeyListener kl : k)
                {
                    cb.addKeyListener(kl);
                }
            }
        }
        listenerBackUp = null;
    }

    protected void applyNewBorderTitle()
    {
        Border border = getBorder();
        // there is no border, to set the title of, if getBorder() is null
        if (border != null && border instanceof TitledBorder)
        {
            // A null title is stored as the empty string so the border and the getter both end up
            // with a non null value.
            if (borderTitle == null)
            {
                borderTitle = "";
            }
            ((TitledBorder) border).setTitle(borderTitle);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        setLayout(new GridBagLayout());
    }// </editor-fold>//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc=" Setter ">
    /**
     * @return the useCheckBoxes
     */
    public boolean isUseCheckBoxes()
    {
        return useCheckBoxes;
    }

    /**
     * @param removeInteraction the removeInteraction to set
     */
    public void setRemoveInteraction(boolean removeInteraction)
    {
        // The flag is stored before the walk, so isRemoveInteraction reflects the request even
        // when the container has no check boxes.
        this.removeInteraction = removeInteraction;
        if (removeInteraction)
        {
            if (listenerBackUp == null)
            {
                removeAllListeners(this);
            }
        }
        else
        {
            reApplyAllListeners(this);
        }
    }

    /**
     * @return the removeInteraction
     */
    public boolean isRemoveInteraction()
    {
        return removeInteraction;
    }

    /**
     * @param showSourceLabels the showSourceLabels to set
     */
    public void setShowSourceLabels(boolean showSourceLabels)
    {
        // Subclasses apply the new value in applyShowSourceLabel, which runs right after the field
        // changes.
        this.showSourceLabels = showSourceLabels;
        applyShowSourceLabel();
    }

    /**
     *
     * @param sipSource
     * @param deviceSource
     */
    public void setSource(String sipSource, String deviceSource)
    {
        // The values are stored as given, null included, and applySourceTxt decides how to show
        // them.
        this.sipSource = sipSource;
        this.deviceSource = deviceSource;
        applySourceTxt();
    }

    public String getSipSource()
    {
        return sipSource;
    }

    public String getDeviceSource()
    {
        return deviceSource;
    }

    /**
     * @return the showSourceLabels
     */
    public boolean isShowSourceLabels()
    {
        return showSourceLabels;
    }

    /**
     * @param borderTitle the borderTitle to set
     */
    public void setBorderTitle(String borderTitle)
    {
        // A null title is turned into "" by applyNewBorderTitle, but only when the panel has a
        // TitledBorder; otherwise null is kept.
        this.borderTitle = borderTitle;
        applyNewBorderTitle();
    }

    /**
     * @return the borderTitle
     */
    public String getBorderTitle()
    {
        // A null title is filled in from the TitledBorder if there is one, with a null border
        // title stored as ""; without such a border this returns null.
        if (borderTitle == null)
        {
            Border border = getBorder();
            // there is no border, to set the title of, if getBorder() is null
            if (border != null && border instanceof TitledBorder)
            {
                borderTitle = ((TitledBorder) border).getTitle();
                if (borderTitle == null)
                {
                    borderTitle = "";
                }
                ((TitledBorder) border).setTitle(borderTitle);
            }
        }
        return borderTitle;
    }
    // </editor-fold>
}
