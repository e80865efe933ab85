/*
 * A Swing check box that mirrors one boolean device parameter, stored under the PnRigIsInverted
 * key. When the user toggles it, the value is written to the handler's value map and sent to the
 * device as a Set command. Device updates arrive through propertyChange and set the box while
 * setByUser is false, so they are not sent back. If no value is cached when device info is
 * applied, a background thread waits 600 ms and then applies whatever value has arrived by then.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.ValueModeDec;

/**
 * A check box that represents the invert Status of RIG L_EN R_EN.
 *
 */
public class EnableFocusOptim extends IntelleCalComponent
{

    /**
     * The single parameter key used for every value-map lookup, watch, Get and Set in this
     * component.
     */
    private static final String RigInverted =
            CmdPortKnownCmdKeysIntelleCal.PnRigIsInverted.key();
    private JCheckBox invertCheckBox;

    /**
     * Creates new form EnableFocusOptim
     */
    public EnableFocusOptim()
    {

        super(IntelleCalComponentMode.Label, null, "Inverted Rig", null);
        // initComponents must run before init, because init attaches the listener to the check box
        // that initComponents creates.
        initComponents();
        init();
    }

    private void init()
    {

        invertCheckBox.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Toggles made before a device is attached only change the box; nothing is stored
                // or sent.
                if (cmdPortDeviceInfo == null)
                {
                    return;
                }
                // setByUser is cleared while the code itself sets the box, so only user-driven
                // changes are stored and sent.
                if (setByUser.get())
                {

                    // val is "true" or "false"; the map keeps it lowercase, while the command
                    // sends it uppercase, e.g. "TRUE".
                    String val = String.valueOf(invertCheckBox.isSelected());

                    cmdPortDeviceInfo.getICalHandler().getValueMap().put(
                            RigInverted, val);

                    sendCmd(CmdPortCmdType.Set,
                            RigInverted, val.toUpperCase());

                }
            }
        });
        applyExpertMode();
    }

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        // A new list on each call, holding only the one key.
        List<String> tmp = new ArrayList<String>();
        tmp.add(RigInverted);
        return tmp;
    }

    @Override
    protected void addWatchesToHandler()
    {
        String tmp =
                cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(
                RigInverted, "");
        // An empty cached value means the parameter has not been seen yet, so a watch is added for
        // later changes and a Get requests the current value.
        if (tmp.isEmpty())
        {
            sendCmd(CmdPortCmdType.WatchAddParam, RigInverted, null);
            sendCmd(CmdPortCmdType.Get, RigInverted, null);
            System.out.println("added watch " + RigInverted);
        }
        else
        {
            System.out.println("already watch " + RigInverted);
        }
    }

    @Override
    protected void addTriggersToHandler()
    {
    }

    @Override
    protected void removeWatchesFromHandler()
    {
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {
        String tmp =
                cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(
                RigInverted, "");
        // With no cached value yet, the check box update is deferred until the reply to the Get
        // has had time to arrive.
        if (tmp == null || tmp.isEmpty())
        {
            updateLazyFirstTime();
        }
        else
        {
            // Boolean.valueOf is true only for "true" in any case, so "TRUE" ticks the box and any
            // other text clears it.
            invertCheckBox.setSelected(Boolean.valueOf(tmp.toLowerCase()));
        }

    }

    @Override
    protected void applyGuiMode()
    {
        //none needed
    }

    @Override
    public void applyLock(String lockName)
    {
        //none needed
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state)
    {
        //none needed
    }

    @Override
    public void enableInnerComps(boolean enable)
    {
        //none needed
    }

    @Override
    public void enableComponent(boolean enable)
    {
        //none needed
    }

    @Override
    public void applyDisconnect()
    {
        //none needed
    }

    private void updateLazyFirstTime()
    {
        // syn is local and is never notified, so the wait below only acts as a fixed 600 ms delay.
        final Object syn = new Object();
        Thread thread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    synchronized (syn)
                    {
                        syn.wait(600);
                    }
                    // applying the stored value -> do not send it back
                    setByUser.set(false);
                    // no update -> first time, apply value
                    String tmp = cmdPortDeviceInfo.getICalHandler().
                            getValueMap().getStringVal(RigInverted, "");
                    // If still nothing has arrived after the delay, the box keeps its current
                    // state.
                    if (tmp != null && !tmp.isEmpty())
                    {
                        invertCheckBox.setSelected(Boolean.valueOf(tmp.
                                toLowerCase()));
                    }

                    setByUser.set(true);
                }
                catch (InterruptedException ex)
                {
                    // On interrupt, no value is applied and setByUser is left unchanged.
                    System.err.println(
                            "Waiting for first update in EnableFocusOptim interrupted.");
                }
            }
        });
        thread.start();
    }

    @Override
    public void quit()
    {
        super.quit();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // updates from the device ... disable sending of user changes
        setByUser.set(false);
        Object o = evt.getNewValue();
        String tmp;
        // A null new value skips the update, and setByUser is still restored at the end.
        if (o != null)
        {
            // The new value is cast to String, so any other type would throw here.
            tmp = (String) evt.getNewValue();
            if (!tmp.isEmpty())
            {
                String fallback = String.valueOf(invertCheckBox.isSelected());
                // The box's current state, such as "false", is passed as the fallback, and only
                // the cleaned val is applied below.
                ValueModeDec vm = cleanValueMode("Inverted Rig", tmp, fallback);
                // check mode
                tmp = vm.val;
                // catch default value
                if (tmp.isEmpty())
                {
                    // setByUser has to be restored before this early return, or later user toggles
                    // would be neither stored nor sent.
                    setByUser.set(true);
                    return;
                }

                try
                {
                    boolean val = Boolean.valueOf(tmp.toLowerCase());
                    invertCheckBox.setSelected(val);
                }
                catch (Exception ex)
                {
                    System.err.println(
                            "Unable to decode value of Inverted Rig");
                }
            }
        }
        // updates done -> set true
        setByUser.set(true);
    }

    @Override
    public void applyExpertMode()
    {
        //no expert mode available
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // The check box text is one point smaller than the default font and centered in a
        // single-cell GridBagLayout.
        invertCheckBox = new JCheckBox();

        setOpaque(false);
        setLayout(new GridBagLayout());

        invertCheckBox.setFont(invertCheckBox.getFont().deriveFont(invertCheckBox.getFont().getSize() - 1f));
        invertCheckBox.setText("LE and RE swapped");
        invertCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        add(invertCheckBox, new GridBagConstraints());
    }// </editor-fold>//GEN-END:initComponents

}
