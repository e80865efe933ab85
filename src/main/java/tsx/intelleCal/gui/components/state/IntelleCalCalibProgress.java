/*
 * Shows calibration progress as a horizontal bar scaled 0 to 1000, and blinks an LED label from a
 * background thread. Progress strings from the command port arrive through propertyChange and are
 * parsed as a fraction before being set on the bar. setSetupState either re-applies the last
 * stored progress value or resets the bar, depending on the calibration state. An
 * expected-duration value restarts the blink thread. Its loop runs while the shared activity flag
 * is set, then for roughly the expected duration in 600 ms steps. The event callers and the blink
 * thread share the thread, its runnable, the flag and the elapsed-time counter.
 */
package tsx.intelleCal.gui.components.state;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.gui.image.Ticon;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.ToolTipManager;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.components.defs.IntelleCalState;

public class IntelleCalCalibProgress extends IntelleCalComponent {

    private static final String Progress = CmdPortKnownCmdKeysIntelleCal.PnIntelleCalProgress.key();
    private static final String Activity = CmdPortKnownCmdKeysIntelleCal.PnExpectedDuration.key();
    /**
     * One blink pass is 200 ms dark plus 400 ms bright, so each pass adds 3 * blinkTime = 600 ms
     * to currentTime.
     */
    private static final int blinkTime = 200;
    /**
     * Milliseconds counted by the blink loop, but only once the activity flag is false.
     */
    private final AtomicLong currentTime = new AtomicLong(0);
    private final AtomicBoolean activity = new AtomicBoolean(false);
    private volatile boolean restart = false;
    /**
     * Starts at 10, but setExpectedDuration stores the value in milliseconds.
     */
    private int expectedDuration = 10;
    /**
     * The runnable sets this to null when it finishes. A Thread can be started only once, so each
     * run needs a new one.
     */
    private Thread activityThread;
    private Runnable activityRunnable;
    /**
     * handleProgress ignores all updates while this is null, that is, until setSetupState has been
     * called.
     */
    private volatile IntelleCalState currentState;
    private JLabel activityLabel;
    private JProgressBar progressBar;

    /**
     * Creates new form IntelleCalCalibProgress
     */
    public IntelleCalCalibProgress()
    {
        super( IntelleCalComponent.IntelleCalComponentMode.Label, null, "Progress", null );
        initComponents();
        init();
    }

    private void init()
    {
        // The LED starts hidden; the blink thread still changes its icon.
        activityLabel.setVisible( false );
    }

    @Override
    protected final List<String> getKnownCmdKeys()
    {
        List<String> tmp = new ArrayList<>();
        tmp.add( Progress );
        return tmp;
    }

    @Override
    protected void addWatchesToHandler()
    {
        // Watching Progress makes value changes arrive in propertyChange under that key.
        sendCmd( CmdPortCmdType.WatchAddParam, Progress, null );
    }

    @Override
    protected void addTriggersToHandler()
    {

    }

    @Override
    protected void removeWatchesFromHandler()
    {
        sendCmd( CmdPortCmdType.WatchDelete, Progress, null );
    }

    @Override
    protected void applyCmdPortDeviceInfo()
    {
    }

    @Override
    protected void applyGuiMode()
    {
    }

    @Override
    public void applyLock( String lockName )
    {
    }

    @Override
    public void applyState( IntelleCalSetupGroupSteps.SetupStepState state )
    {
    }

    @Override
    public void enableInnerComps( boolean enable )
    {
    }

    @Override
    public void enableComponent( boolean enable )
    {
    }

    @Override
    public void applyDisconnect()
    {
        // The forced stop interrupts the blink thread at once, instead of letting it run out the
        // expected duration.
        stopActivity( true );
        progressBar.setValue( 0 );
        restart = true;
    }

    private String createActivityTooltip()
    {
        String s = "";
        // Reports activity whenever a thread object exists, which the runnable clears on exit.
        if( activityThread != null ) {
            s = "Calibration in progress";
        }
        else {
            s = "No Calibration";
        }
        return s;
    }

    private void setExpectedDuration( int exDur )
    {
        // A duration under 2 seconds, including the default 0 from propertyChange, stops blinking
        // instead of starting it.
        if( exDur < 2 ) {
            stopActivity( true );
            return;
        }

        // Receiving the same duration while blinking keeps the running thread. For example, 5
        // arriving twice gives 5000 both times, and nothing restarts.
        if( exDur * 1000 != expectedDuration || !activity.get() ) {
            expectedDuration = exDur * 1000;

            Thread oldThread = activityThread;
            stopActivity( true );
            if( oldThread != null ) {
                try {
                    // Waiting for the old run to end ensures its final activityThread = null
                    // happens before startActivity builds the new thread. Otherwise it could wipe
                    // out the new reference.
                    oldThread.join();
                }
                catch( InterruptedException ex ) {
                    // Restores the interrupt status that join cleared.
                    Thread.currentThread().interrupt();
                }
            }

            if( expectedDuration > 1 ) {
                // The new run gets the full duration to count down once the flag is cleared.
                currentTime.set( 0 );
                startActivity();
            }
        };
    }

    private Runnable createActivityRunnable()
    {
        // Stored in the field so prepareActivityThread reuses one runnable for every new thread.
        activityRunnable = new Runnable() {

            @Override
            public void run()
            {
                try {
                    // Because || short-circuits, currentTime grows only after activity is false.
                    // With expectedDuration 10000, the sums 600 through 9600 pass the check and
                    // 10200 fails, so 16 more blinks, about 9.6 s.
                    activityLabel.setIcon(
                        Ticon.LedGreenDark.getIcon() );

                    // Blinks the LED while active or until the expected duration has elapsed
                    while( activity.get()
                        || currentTime.addAndGet( 3 * blinkTime ) < expectedDuration ) {

                        // wait needs the monitor held. Nothing calls notify, so this acts as a 200
                        // ms sleep that an interrupt can cut short.
                        synchronized( activityThread ) {
                            try {
                                activityThread.wait( blinkTime );
                            }
                            catch( InterruptedException ex ) {
                                // Rethrowing leaves the loop through the outer catch, so an
                                // interrupt during either wait ends blinking immediately.
                                throw new InterruptedException(
                                    "InterruptedException in " + activityThread.getName()
                                    + " while waiting to set dark LED" );
                            }
                        }

                        activityLabel.setIcon(
                            Ticon.LedGreen.getIcon() );

                        synchronized( activityThread ) {
                            try {
                                activityThread.wait( 2 * blinkTime );
                            }
                            catch( InterruptedException ex ) {
                                throw new InterruptedException(
                                    "InterruptedException in " + activityThread.getName()
                                    + " while waiting to set dark LED" );
                            }
                        }

                        activityLabel.setIcon(
                            Ticon.LedGreenDark.getIcon() );
                    }
                }
                catch( InterruptedException ex ) {
                    System.err.println( ex.getMessage() );
                }

                // Runs after both a normal loop exit and an interrupt, leaving a black LED and no
                // thread.
                setInactiveIcon();
                activityThread = null;
            }
        };

        return activityRunnable;
    }

    private void setInactiveIcon()
    {
        activityLabel.setIcon(
            Ticon.LedBlack.getIcon() );
    }

    private void prepareActivityThread()
    {
        // The thread name uses the device IP and handler port, so cmdPortDeviceInfo must already
        // be set.
        if( activityThread == null || activityRunnable == null ) {
            if( activityRunnable == null ) {
                activityRunnable = createActivityRunnable();
            }
            activityThread = new Thread(
                activityRunnable,
                "ActivityThread_"
                + cmdPortDeviceInfo.getIpString() + "@port:"
                + cmdPortDeviceInfo.getICalHandler().getPortString() );
        }
    }

    private void startActivity()
    {
        if( activityThread == null || activityRunnable == null ) {
            resetActivity();
        }

        // Starts only a thread that is not running while the flag is still false, so a second call
        // cannot start it twice.
        if( !activityThread.isAlive() ) {
            if( !activity.get() ) {
                activity.set( true );
                activityThread.start();
            }
        }
    }

    private void resetActivity()
    {
        currentTime.set( 0 );
        prepareActivityThread();
    }

    private void stopActivity( boolean force )
    {
        if( activityThread != null ) {
            // Clearing the flag alone lets the loop keep blinking for about the expected duration;
            // force interrupts it instead.
            activity.set( false );
            if( force ) {
                activityThread.interrupt();
            }
        }
        // The LED goes black at once, even while the thread is still winding down.
        setInactiveIcon();
    }

    @Override
    public void quit()
    {
        // Stops the blink thread before the base class shuts down.
        stopActivity( true );

        super.quit();
    }

    @Override
    public void propertyChange( final PropertyChangeEvent evt )
    {
        if( evt.getPropertyName().equalsIgnoreCase( Progress ) ) {
            Object newValue = evt.getNewValue();
            if( newValue == null ) {
                return;
            }

            // A null string makes the painted bar show its default percentage text.
            progressBar.setString( null );
            final String tmp = (String)newValue;

            System.out.println( "\nProgress received: " + tmp );
            handleProgress( tmp );
        }
        else if( evt.getPropertyName().equalsIgnoreCase( Activity ) ) {
            // Reads the integer from the handler's value map rather than the event, defaulting to
            // 0.
            setExpectedDuration( cmdPortDeviceInfo.getICalHandler().getValueMap()
                .getIntegerVal( evt.getPropertyName(), 0 ) );
        }
    }

    private void handleProgress( String progress )
    {
        if( currentState != null && progress != null && !progress.isEmpty() ) {
            // Starting from the current value means text that fails to parse leaves the bar
            // unchanged.
            int barValue = progressBar.getValue();
            double parsed = 0.0;
            try {
                parsed = Double.valueOf( progress );
                // For example, "0.42" gives 420 of 1000, shown as 42%, and "1.0" fills the bar.
                barValue = (int)(parsed * 1000);
            }
            catch( Exception ex ) {
                ex.printStackTrace();
            }

            progressBar.setValue( barValue );
            progressBar.validate();

            System.out.println( "\nhandleProgress set: " + barValue );
        }
    }

    @Override
    public void applyExpertMode()
    {
    }

    public void setSetupState( IntelleCalState state )
    {
        currentState = state;

        // States not listed here leave the bar as it is.
        switch( state ) {
            case ICS_SETUP_COMPLETE:
                // Re-applies the last stored progress. When nothing is stored, "0.0" gives an
                // empty bar.
                handleProgress( cmdPortDeviceInfo.getICalHandler().getValueMap()
                    .getStringVal( Progress, "0.0" ) );
                break;
            case ICS_DEFINE_TELE_END:
            case ICS_DEFINE_BACKGROUND:
            case ICS_DEFINE_FOREGROUND:
            case ICS_DEFINE_ROI_AT_WIDE_END:
            case ICS_DEFINE_ROI_AT_TELE_END:
                handleProgress( cmdPortDeviceInfo.getICalHandler().getValueMap()
                    .getStringVal( Progress, "0.0" ) );
                break;
            case ICS_CALIBRATION_COMPLETE:
            case ICS_CALIBRATION_ABORTED:
            case ICS_CAL_ERROR:
            case ICS_COM_ERROR:
            case ICS_LIC_ERROR:
            case ICS_RIG_ERROR:
            case ICS_LUT_UPLOAD_ERROR:
            case ICS_DISCONNECTED:
            case ICS_CAL_EMPTY:
                // Finished, aborted, error, disconnected and empty states clear the bar to 0 with
                // percentage text.
                progressBar.setString( null );
                progressBar.setValue( 0 );
                break;

        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        progressBar = new javax.swing.JProgressBar();
        // The overridden getters build the text on every hover, so the fixed "Activity" text set
        // later is never shown.
        activityLabel = new javax.swing.JLabel() {

            @Override
            public String getToolTipText()
            {
                return createActivityTooltip();
            }

            @Override
            public String getToolTipText( MouseEvent me )
            {
                return getToolTipText();
            }
        };
        // Registering with the shared manager makes Swing query the dynamic tooltip.
        ToolTipManager.sharedInstance().registerComponent( activityLabel );

        setLayout(new java.awt.GridBagLayout());

        // A maximum of 1000 matches the factor that handleProgress uses.
        progressBar.setMaximum(1000);
        progressBar.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(progressBar, gridBagConstraints);

        activityLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/black_led.png"))); // NOI18N
        activityLabel.setToolTipText("Activity");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The LED sits in column 0 with a 10 px gap, and the bar in column 1 takes all extra
        // width.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(activityLabel, gridBagConstraints);
    }//GEN-END:initComponents

}
