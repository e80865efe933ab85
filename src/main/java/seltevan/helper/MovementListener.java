/*
 * Switches the "dmx" setup value to a direct view when focus is touched and to a difference view
 * when convergence is touched. Changes to the focus or convergence position, or selecting either
 * rail, pick the view. switchTo keeps applied switches at least 500 ms apart by parking a later
 * request in nextMode for a one-shot timer to apply. start registers the listeners and shows the
 * direct view; stop unregisters them and drops any pending switch.
 */
package seltevan.helper;

import com.j3d.comm.defs.MotorEnum;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;

public class MovementListener implements ModelListener,SelteVanSetupKeys
{
    private final Model<Integer> focus;
    private final Model<Integer> cvd;
    private final Model<MotorEnum> selected;
    private final SelteVanSetupData data;

    public MovementListener(SelteVanSetupData data)
    {
        this.data=data;
        this.focus=data.getPositionModel(MotorEnum.INPUT_FOCUS);
        this.cvd=data.getPositionModel(MotorEnum.INPUT_CONVERGENCE);
        this.selected=data.getSelectedRailModel();
    }

    String currentMode=null;
    String nextMode=null;
    /**
     * Time of the last applied or deferred switch; while it is 0 the first switchTo applies at
     * once.
     */
    long lastSwitch=0;
    private final Timer pendingTimer=new Timer(500,new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            applyPending();
        }
    });

    private void applyPending()
    {
        // Does nothing if the pending mode already equals the current one, for example after a
        // switch back.
        if (nextMode!=null && !nextMode.equals(currentMode))
        {
            lastSwitch=System.currentTimeMillis();
            currentMode=nextMode;
            data.setValueRevertable("dmx",currentMode);
        }
        nextMode=null;
    }

    @Override
    public void valueChanged(Model source, boolean updated)
    {
        // check if the focus model or the selected rail
        if (focus==source ||
           (selected==source&&MotorEnum.INPUT_FOCUS==selected.getValue()))
            switchTo(data.getDirectViewString());
        else if (cvd==source ||
           (selected==source&&MotorEnum.INPUT_CONVERGENCE==selected.getValue()))
            switchTo(data.getDifferenceViewString());
    }

    public void start()
    {
        focus.addListener(this);
        cvd.addListener(this);
        selected.addListener(this);
        // Set before switchTo can restart the timer, so each deferred switch fires only once.
        pendingTimer.setRepeats(false);
        switchTo(data.getDirectViewString());
    }

    public void stop()
    {
        focus.removeListener(this);
        cvd.removeListener(this);
        selected.removeListener(this);
        pendingTimer.stop();
        nextMode=null;
    }
    
    private void switchTo(String mode)
    {
        if (!mode.equals(currentMode))
        {
            long now=System.currentTimeMillis();
            // With direct shown at t=0, a convergence change at t=200 is deferred and fires at
            // about t=700; a focus change in between matches currentMode and cancels it.
            if ((now-lastSwitch)>500L)
            {
                lastSwitch=now;
                currentMode=mode;
                nextMode=null;
                pendingTimer.stop();
                data.setValueRevertable("dmx",mode);
            }
            else if (!mode.equals(nextMode)) //we only switch after 500ms
            {
                // Deferring also moves lastSwitch, so a different request within the next 500 ms
                // waits again.
                lastSwitch=now;
                // nextMode is applied by pendingTimer once the wait has passed.
                nextMode=mode;
                pendingTimer.restart();
            }
        }
        else
        {
            nextMode=null;
            pendingTimer.stop();
        }
        // if current mode is active, any pending switch is dropped
    }

}
