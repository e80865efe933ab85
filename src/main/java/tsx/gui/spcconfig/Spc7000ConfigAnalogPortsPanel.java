/*
 * Shows and edits the analog-port settings of one SPC7000 device, picked by its global address. It
 * walks its Swing component tree and matches each component's name to a parameter or status key.
 * Spinners and check boxes mirror the device's input parameters, and text fields mirror its input
 * status. Spinner edits inside the recalibration components are written back through
 * fillParameterPage, and their buttons send a reset-auto-scaler packet on a background thread.
 * While connected, five timers run update tasks 200 ms apart. Incoming page-2 parameter responses
 * from this address then refresh the text fields and the raw A/D labels. A connection-state
 * listener starts the timers on connect and cancels them on disconnect.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;
import com.j3d.comm.daisy.level2.L2ResetAutoScaler;
import com.j3d.comm.paramaccess.spc7k.AbstractInpRegisters;
import com.j3d.comm.paramaccess.spc7k.InputSource;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;
import com.j3d.generics.utils.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.control.TsxInfoCollection;
import tsx.gui.components.AbstractRecalibrateComponent;
import tsx.utility.VisibilityListener;

public class Spc7000ConfigAnalogPortsPanel extends AbstractConfigPanel implements L2Interpreter {

    /**
     * Splits component names into parts in convertAnalogToSourceKey. For example, a four-part name
     * splits into port, type, MIN/MAX and a trailing part.
     */
    private static final String DELIMITER = "_";
    /**
     * Text shown in a status field whose name resolves to no input source key.
     */
    private static final String UNASSIGNED = "UNASGD";

    /**
     * Period in milliseconds of every update timer. startUpdateThreads offsets the five timers by
     * 0, 200, 400, 600 and 800 ms inside this period.
     */
    private static final int UPDATE_TIMER = 1000;
    /**
     * Delay in milliseconds before the recalibration message in jLabelInfo is cleared again.
     */
    private static final int LABEL_TIMER = 3000;

    private final int globalAddr;
    /**
     * Reentry guard shared by updateParameterPage and fillParameterPage. While getParameters sets
     * spinner values, their change events call fillParameterPage, and the guard makes that call
     * return instead of writing the same values straight back into the parameters.
     */
    private boolean updateDisabled = false;

    /**
     * This timer is responsible for updating the adc values.
     */
    private Timer updateAdcValuesTimer;
    /**
     * This timer is responsible for updating the position minimum values
     */
    private Timer updatePositionMinTimer;
    /**
     * This timer is responsible for updating the position maximum values.
     */
    private Timer updatePositionMaxTimer;
    /**
     * This timer is responsible for updating the speed NULP values.
     */
    private Timer updateSpeedNulpTimer;
    /**
     * This timer is responsible for updating the speed DEAD values.
     */
    private Timer updateSpeedDeadTimer;

    /**
     * Tasks scheduled on the timers above. stopUpdateThreads nulls each one together with its
     * timer, so initUpdateTimerTasks always builds fresh tasks for the next start.
     */
    private UpdateTimerTasks.AdcValues updateAdcValuesThread;
    private UpdateTimerTasks.PositionMin updatePositionMinThread;
    private UpdateTimerTasks.PositionMax updatePositionMaxThread;
    private UpdateTimerTasks.SpeedNulp updateSpeedNulpThread;
    private UpdateTimerTasks.SpeedDead updateSpeedDeadThread;


    /**
     * Shared by every recalibration button. The button's component name selects the port bit that
     * is sent in the reset-auto-scaler command.
     */
    private ActionListener actionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Only a JButton carries the name that getPortBit translates, so events from other
            // sources are ignored.
            if( !(e.getSource() instanceof JButton) )
                return;


            JButton jButton = (JButton)e.getSource();

            String recal = jButton.getName();

            byte portMask = AbstractRecalibrateComponent.AbstractScalePortEnum.getPortBit(recal);
            sendRecalibrateCommand(portMask);
        }

    };

    /**
     * Registered with the packet manager by startUpdateTimerTasks. DISCONNECTED cancels the
     * timers, and any other state tries to start them; startUpdateThreads returns early if they
     * already run or there is no connection. enableUI then enables or disables the auto-update box
     * to match.
     */
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            if( evt.getNewValue() instanceof ConnectionState ) {

                ConnectionState connState = (ConnectionState)evt.getNewValue();

                switch( connState ) {

                    case DISCONNECTED:
                        stopUpdateThreads();
                        break;
                    default:
                        startUpdateThreads();
                        break;
                }

                enableUI();
            }

        }
    };

    /**
     * Attached to the spinners inside the recalibration components. Any spinner change copies
     * every spinner value on the page into the input parameters.
     */
    private  ChangeListener changeListener = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {
            fillParameterPage();
        }
    };

    private VisibilityListener visibilityListener;

    private JCheckBox            jCheckBoxAutoUpdate ;
    private JLabel               jLabelInfo          ;
    private JPanel               jPanelConfiguration ;
    private Spc7000ConfigAnalogPortsAdcPanel          spc7000ConfigAnalogPortsAdcPanel          ;
    private Spc7000ConfigAnalogPortsAutoNullerPanel   spc7000ConfigAnalogPortsAutoNullerPanel   ;
    private Spc7000ConfigAnalogPortsAutoScalerPanel   spc7000ConfigAnalogPortsAutoScalerPanel   ;


    /**
     * The listeners are attached after initComponents because the recursive walks only reach child
     * components that already exist.
     */
    public Spc7000ConfigAnalogPortsPanel(int globalAddr) {
        this.globalAddr = globalAddr;
        initComponents();
        addChangeListenerToComponent(spc7000ConfigAnalogPortsAutoNullerPanel, changeListener);
        addChangeListenerToComponent(spc7000ConfigAnalogPortsAutoScalerPanel, changeListener);
        addActionListenerToComponent(spc7000ConfigAnalogPortsAutoNullerPanel, actionListener);
        addActionListenerToComponent(spc7000ConfigAnalogPortsAutoScalerPanel, actionListener);
        enableUI();
    }

    /**
     * The configuration panel takes row 0 of the outer grid and spans two columns. The info label
     * and the auto-update check box share row 1 below it. Inside the configuration panel, the
     * position recalibration panel sits at row 1 and the speed recalibration panel at row 2.
     */
    private void initComponents() {

        jPanelConfiguration = new javax.swing.JPanel();
        spc7000ConfigAnalogPortsAutoScalerPanel = new Spc7000ConfigAnalogPortsAutoScalerPanel();
        spc7000ConfigAnalogPortsAdcPanel = new Spc7000ConfigAnalogPortsAdcPanel();
        spc7000ConfigAnalogPortsAutoNullerPanel = new Spc7000ConfigAnalogPortsAutoNullerPanel();
        jLabelInfo = new javax.swing.JLabel();
        jCheckBoxAutoUpdate = new javax.swing.JCheckBox();

        this.setLayout(new java.awt.GridBagLayout());

        jPanelConfiguration.setLayout(new java.awt.GridBagLayout());

        spc7000ConfigAnalogPortsAutoScalerPanel.setBorder(BorderFactory.createTitledBorder("Position Controller Recalibration Configuration"));
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelConfiguration.add(spc7000ConfigAnalogPortsAutoScalerPanel, gridBagConstraints);

        spc7000ConfigAnalogPortsAdcPanel.setBorder(BorderFactory.createTitledBorder("A/D Converter Values"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jPanelConfiguration.add(spc7000ConfigAnalogPortsAdcPanel, gridBagConstraints);

        spc7000ConfigAnalogPortsAutoNullerPanel.setBorder(BorderFactory.createTitledBorder("Speed Controller Recalibration Configuration"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanelConfiguration.add(spc7000ConfigAnalogPortsAutoNullerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.add(jPanelConfiguration, gridBagConstraints);

        jLabelInfo.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabelInfo.setForeground(Color.red);
        jLabelInfo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // A single space rather than empty text keeps the label's height, so the layout does not
        // jump when a message appears or is cleared.
        jLabelInfo.setText(" ");
        jLabelInfo.setBorder(BorderFactory.createEtchedBorder());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        this.add(jLabelInfo, gridBagConstraints);

        // jCheckBoxAutoUpdate
        jCheckBoxAutoUpdate.setText("Auto Update Values");
        jCheckBoxAutoUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCheckBoxAutoUpdateActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        this.add(jCheckBoxAutoUpdate, gridBagConstraints);
    }

    /**
     * Only switches the existing tasks between running and idle. Timers are neither created nor
     * cancelled here.
     */
    private void jCheckBoxAutoUpdateActionPerformed(ActionEvent evt) {

        boolean selected = jCheckBoxAutoUpdate.isSelected();
        setUpdateThreadsRunnable(selected);
    }




    public int getGlobalAddr()
    {
        return this.globalAddr;
    }

    /**
     * Any missing link in the chain from info to SPC7000 chain raises NullPointerException, which
     * is turned into null. Every caller checks for null before use.
     */
    private Spc7000InpParams getParams()
    {
        try
        {
            return getTsxInfo().getSpc7kChain().getInpParams(globalAddr);
        }
        catch(NullPointerException ex)
        {
            return null;
        }
    }

    private Spc7000InpStatus getStatus()
    {
        try
        {
            return getTsxInfo().getSpc7kChain().getInpStatus(globalAddr);
        }
        catch(NullPointerException ex)
        {
            return null;
        }
    }

    @Override
    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        super.setTsxInfo(tsxInfo);

        if( tsxInfo == null || tsxInfo.getPacketManager() == null )
            return;

    }

    /**
     * Passes the state on to both recalibration panels. It then recomputes the check box, which
     * also depends on the connection.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spc7000ConfigAnalogPortsAutoNullerPanel.setEnabled(enabled);
        spc7000ConfigAnalogPortsAutoScalerPanel.setEnabled(enabled);
        enableUI();
    }

    /**
     * Stops any running timers first, because startUpdateThreads returns at once while any timer
     * exists. The connection listener is then registered so later connects and disconnects start
     * and stop the timers. getTsxInfo() and its packet manager must not be null here.
     */
    public void startUpdateTimerTasks() {

        stopUpdateThreads();
        getTsxInfo().getPacketManager().addConnectionStatePropertyChangeListener(propertyChangeListener);
        startUpdateThreads();

    }

    /**
     * Tasks that are null are skipped. Before the first start or after a stop, this therefore
     * changes nothing.
     */
    public void setUpdateThreadsRunnable(boolean runnable)
    {
        if( updateAdcValuesThread != null )
            updateAdcValuesThread.setRunnable(runnable);

        if( updatePositionMinThread != null )
            updatePositionMinThread.setRunnable(runnable);

        if( updatePositionMaxThread != null )
            updatePositionMaxThread.setRunnable(runnable);

        if( updateSpeedNulpThread != null )
            updateSpeedNulpThread.setRunnable(runnable);

        if( updateSpeedDeadThread != null )
            updateSpeedDeadThread.setRunnable(runnable);

    }

    /**
     * Recursively copies device values into the page. Spinners and check boxes read the
     * parameters, and text fields read the status, each using the component's name as key. A
     * spinner holding an Integer gets the value truncated, so 12.7 becomes 12. A spinner of any
     * other number type is left unchanged.
     */
    private static void getParameters(JPanel jPanel, Spc7000InpParams inpParams, Spc7000InpStatus inpStatus) {

        Map<AbstractKey, InputSource> inputSources = inpParams.getInputSources();

        for( Component component : jPanel.getComponents() ) {

            if( component instanceof JPanel ) {

                JPanel child = (JPanel)component;
                getParameters(child, inpParams, inpStatus);
            } else if( component instanceof JSpinner ) {

                JSpinner jSpinner = (JSpinner)component;
                Object number = jSpinner.getValue();
                double value = inpParams.getValue(jSpinner.getName());

                if( number instanceof Integer )
                    jSpinner.setValue((int)value);
                else if( number instanceof Double )
                    jSpinner.setValue(value);

            } else if( component instanceof JTextField ) {

                // Without status data the text fields keep their current text.
                if( inpStatus == null )
                    continue;

                JTextField jTextField = (JTextField)component;
                String name = jTextField.getName();

                if( name == null || name.isEmpty() )
                    continue;

                String value;

                // Names containing CURRENT, _NULP or _DEAD are not direct status keys. They are
                // resolved through the port's input source and show UNASSIGNED when none matches.
                // All other names are read directly as status keys and truncated to int.
                if( name.contains("CURRENT") || name.contains("_NULP") || name.contains("_DEAD") )
                    value = convertAnalogToSourceValue(inpStatus, inputSources, name);
                else
                    value = Integer.toString((int)inpStatus.getValue(name));

                jTextField.setText(value);
            } else if( component instanceof JCheckBox ) {

                JCheckBox jCheckBox = (JCheckBox)component;
                String name = jCheckBox.getName();

                if( name == null || name.isEmpty() )
                    continue;

                double value = inpParams.getValue(name);
                // Any nonzero parameter value ticks the box, so both 1 and 2 select it.
                jCheckBox.setSelected(0 != value);
            }
        }
    }

    /**
     * Reverse of getParameters, but only for spinners. Check boxes and text fields are never
     * written back. A spinner value that is neither Integer nor Double is written as 0.
     */
    private static void setParameters(JPanel jPanel, Spc7000InpParams inpParams) {

        for( Component component : jPanel.getComponents() ) {

            if( component instanceof JPanel ) {

                JPanel child = (JPanel)component;
                setParameters(child, inpParams);
            } else if( component instanceof JSpinner ) {

                JSpinner jSpinner = (JSpinner)component;
                Object number = jSpinner.getValue();
                double value = 0;

                if( number instanceof Integer ) {

                    int converted = (Integer)number;
                    value = converted;
                } else if( number instanceof Double )
                    value = (Double)number;

                inpParams.setValue(jSpinner.getName(), value);
            }
        }
    }

    /**
     * The label is set on the calling thread. The packet goes out on a new thread, so a slow
     * connect or send does not block the caller. Each call creates its own one-shot Timer, which
     * blanks the label LABEL_TIMER ms later.
     */
    public void sendRecalibrateCommand(byte portMask) {

        jLabelInfo.setText("Recalibrating...");
        Thread thread = new Thread(new SendRecalibrateCommandRunnable(this, portMask), "Send Recalibration Command");
        thread.start();

        Timer tt = new Timer("Reset Label Text");
        tt.schedule(new TimerTask() {

            @Override
            public void run() {

                jLabelInfo.setText(" ");
            }
        }, LABEL_TIMER);
    }

    /**
     * Recursion descends only into JPanels. Components inside a recalibration component are
     * reached through its own addJSpinnerChangeListener, not through this walk.
     */
    private static void addChangeListenerToComponent(Container panel, ChangeListener listener) {

        for( Component component : panel.getComponents() ) {

            if( component instanceof AbstractRecalibrateComponent ) {

                AbstractRecalibrateComponent recal = (AbstractRecalibrateComponent)component;
                recal.addJSpinnerChangeListener(listener);
            } else if( component instanceof JPanel )
                addChangeListenerToComponent((JPanel)component, listener);
        }
    }

    /**
     * Mirror of addChangeListenerToComponent: the same walk, but it detaches the listener.
     */
    private static void removeChangeListenerFromComponent(Container panel, ChangeListener listener) {

        for( Component component : panel.getComponents() ) {

            if( component instanceof AbstractRecalibrateComponent ) {

                AbstractRecalibrateComponent recal = (AbstractRecalibrateComponent)component;
                recal.removeJSpinnerChangeListener(listener);
            } else if( component instanceof JPanel )
                removeChangeListenerFromComponent((JPanel)component, listener);
        }
    }

    /**
     * Same walk as addChangeListenerToComponent, attaching the listener to the recalibration
     * buttons instead of the spinners.
     */
    private static void addActionListenerToComponent(Container panel, ActionListener listener) {

        for( Component component : panel.getComponents() ) {

            if( component instanceof AbstractRecalibrateComponent ) {

                AbstractRecalibrateComponent recal = (AbstractRecalibrateComponent)component;
                recal.addJButtonActionListener(listener);
            } else if( component instanceof JPanel )
                addActionListenerToComponent((JPanel)component, listener);
        }
    }

    /**
     * Mirror of addActionListenerToComponent: the same walk, but it detaches the listener.
     */
    private static void removeActionListenerFromComponent(Container panel, ActionListener listener) {

        for( Component component : panel.getComponents() ) {

            if( component instanceof AbstractRecalibrateComponent ) {

                AbstractRecalibrateComponent recal = (AbstractRecalibrateComponent)component;
                recal.removeJButtonActionListener(listener);
            } else if( component instanceof JPanel )
                removeActionListenerFromComponent((JPanel)component, listener);
        }
    }


    /**
     * The auto-update box is usable only when the panel is enabled, info is set and the packet
     * manager reports a connection.
     */
    private void enableUI() {

        boolean connected = getTsxInfo() != null && getTsxInfo().getPacketManager().isConnected();
        jCheckBoxAutoUpdate.setEnabled(isEnabled() && connected);
    }

    /**
     * Addresses the packet from the PC to this device's global address, with 3 as the second
     * address part. The port mask selects which ports the auto scaler resets.
     */
    private static L1Packet createResetAutoScalerPacket(int globalAddr, Byte portMask) {

        L1Packet result = new L1Packet();

        L2ResetAutoScaler packet = new L2ResetAutoScaler();
        packet.setId(L2HeaderId.HI_RESET_AUTO_SCALER);
        packet.setPortMask(portMask);

        result.senderAddress = DaisyAddress.pcAddress();
        result.receiverAddress = new DaisyAddress(globalAddr, 3);
        result.payload = packet;

        return result;
    }

    /**
     * Does nothing if any timer already exists, or if there is no connection yet; the connection
     * listener retries on the next connect. The delays stagger the tasks within the 1000 ms
     * period: the A/D task fires at 0, 1000, 2000 ms and the speed DEAD task at 800, 1800, 2800
     * ms.
     */
    private void startUpdateThreads() {
        if( updateAdcValuesTimer != null || updatePositionMinTimer != null || updatePositionMaxTimer != null || updateSpeedNulpTimer != null || updateSpeedDeadTimer != null )
            return;

        // Timers are only created while connected, so a later connection can still start them.
        if( null == getTsxInfo() || !getTsxInfo().getPacketManager().isConnected() )
            return;

        initUpdateTimerTasks();
        initTimers();

        startUpdateThread(updateAdcValuesTimer, updateAdcValuesThread, 0, UPDATE_TIMER);
        startUpdateThread(updatePositionMinTimer, updatePositionMinThread, 200, UPDATE_TIMER);
        startUpdateThread(updatePositionMaxTimer, updatePositionMaxThread, 400, UPDATE_TIMER);
        startUpdateThread(updateSpeedNulpTimer, updateSpeedNulpThread, 600, UPDATE_TIMER);
        startUpdateThread(updateSpeedDeadTimer, updateSpeedDeadThread, 800, UPDATE_TIMER);

        // The first runnable restores the running state from the check box. The second pauses
        // every task.
        visibilityListener = new VisibilityListener(this, new Runnable() {

            @Override
            public void run() {

                setUpdateThreadsRunnable(jCheckBoxAutoUpdate.isSelected());
            }
        }, new Runnable() {

            @Override
            public void run() {

                setUpdateThreadsRunnable(false);
            }
        });

    }

    /**
     * A cancelled Timer cannot schedule again, so each timer is nulled along with its task. The
     * next startUpdateThreads then builds new ones.
     */
    private void stopUpdateThreads() {

        if( updateAdcValuesTimer != null ) {

            updateAdcValuesTimer.cancel();
            updateAdcValuesTimer.purge();
            updateAdcValuesTimer = null;
            updateAdcValuesThread = null;
        }

        if( updatePositionMinTimer != null ) {

            updatePositionMinTimer.cancel();
            updatePositionMinTimer.purge();
            updatePositionMinTimer = null;
            updatePositionMinThread = null;
        }

        if( updatePositionMaxTimer != null ) {

            updatePositionMaxTimer.cancel();
            updatePositionMaxTimer.purge();
            updatePositionMaxTimer = null;
            updatePositionMaxThread = null;
        }

        if( updateSpeedNulpTimer != null ) {

            updateSpeedNulpTimer.cancel();
            updateSpeedNulpTimer.purge();
            updateSpeedNulpTimer = null;
            updateSpeedNulpThread = null;
        }

        if( updateSpeedDeadTimer != null ) {

            updateSpeedDeadTimer.cancel();
            updateSpeedDeadTimer.purge();
            updateSpeedDeadTimer = null;
            updateSpeedDeadThread = null;
        }
    }

    /**
     * Skips a null timer or missing info, and schedules only while connected. Each successful
     * schedule also subscribes the panel to L2ParamResponsePacket, which then reaches
     * incomingPacket. Any exception, for example from scheduling a task already used on a timer,
     * is logged and the start continues with the next timer.
     */
    private void startUpdateThread(Timer timer, TimerTask timerTask, long delay, long period) {
        if( null == timer || null == getTsxInfo() )
            return;

        if( getTsxInfo().getPacketManager().isConnected() )
            try {

                timer.schedule(timerTask, delay, period);
                getTsxInfo().getPacketManager().subscriptionMemory.subscribe(this, L2ParamResponsePacket.class);
            } catch( Exception ex ) {

                Logger.getLogger(Spc7000ConfigAnalogPortsPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
    }

    /**
     * Only missing tasks are created. Since stopUpdateThreads nulls them, every restart schedules
     * new TimerTask objects; a TimerTask cannot be scheduled twice.
     */
    private void initUpdateTimerTasks() {

        if( null == updateAdcValuesThread )
            updateAdcValuesThread = (UpdateTimerTasks.AdcValues)createUpdateTimerTask(UpdateTimerTasks.AdcValues.class);

        if( null == updatePositionMinThread )
            updatePositionMinThread = (UpdateTimerTasks.PositionMin)createUpdateTimerTask(UpdateTimerTasks.PositionMin.class);

        if( null == updatePositionMaxThread )
            updatePositionMaxThread = (UpdateTimerTasks.PositionMax)createUpdateTimerTask(UpdateTimerTasks.PositionMax.class);

        if( null == updateSpeedNulpThread )
            updateSpeedNulpThread = (UpdateTimerTasks.SpeedNulp)createUpdateTimerTask(UpdateTimerTasks.SpeedNulp.class);

        if( null == updateSpeedDeadThread )
            updateSpeedDeadThread = (UpdateTimerTasks.SpeedDead)createUpdateTimerTask(UpdateTimerTasks.SpeedDead.class);
    }

    private void initTimers() {

        if( null == updateAdcValuesTimer )
            updateAdcValuesTimer = new Timer("Update A/D Converter Values");

        if( null == updatePositionMinTimer )
            updatePositionMinTimer = new Timer("Update Position Min Values");

        if( null == updatePositionMaxTimer )
            updatePositionMaxTimer = new Timer("Update Position Max Values");

        if( null == updateSpeedNulpTimer )
            updateSpeedNulpTimer = new Timer("Update Speed NULP Values");

        if( null == updateSpeedDeadTimer )
            updateSpeedDeadTimer = new Timer("Update Speed DEAD Values");


    }

    /**
     * Hands the current info object to a task, so the task keeps working after setTsxInfo replaces
     * the info.
     */
    private void updateUpdateTimerTaskInfo(UpdateTimerTasks.AbstractUpdateValuesTimerTask timerTask) {

        if( timerTask != null )
            timerTask.setTsxInfo(getTsxInfo());
    }

    /**
     * Each new task starts running or idle to match the auto-update check box at creation time.
     */
    private UpdateTimerTasks.AbstractUpdateValuesTimerTask createUpdateTimerTask(Class clazz) {

        return UpdateTimerTasks.newInstance(clazz, this, getTsxInfo(), getGlobalAddr(), jCheckBoxAutoUpdate.isSelected());
    }

    /**
     * Returns the status value for the resolved key as an integer string, or UNASSIGNED if no
     * input source matches the name.
     */
    private static String convertAnalogToSourceValue(Spc7000InpStatus inpStatus, Map<AbstractKey, InputSource> inputSources, String name) {

        String result = UNASSIGNED;

        AbstractKey key = convertAnalogToSourceKey(inputSources, name);
        if( key != null )
            result = Integer.toString((int)inpStatus.getValue(key));

        return result;
    }

    /**
     * Maps a field name to a status key through the input sources. The first part must equal a
     * source's port name, ignoring case. A four-part name whose source is not incremental picks
     * _SCL_MIN_COUNTER or _SCL_MAX_STATE from MIN or MAX at index 2. A two-part name whose source
     * is incremental picks _SCL_GAIN_NULP or _SCL_OFFSET_DEAD from NULP or DEAD at index 1. The
     * first source that matches wins, in the map's key order.
     */
    private static AbstractKey convertAnalogToSourceKey(Map<AbstractKey, InputSource> inputSources, String name) {

        final int IDX_NAME_PORT = 0;
        final int IDX_NAME_TYPE = 1;
        final int IDX_NAME_BORDER = 2;

        final int IDX_NAME_COUNT_MIN = 2;
        final int IDX_NAME_COUNT_INC = 2;
        final int IDX_NAME_COUNT_CURRENT = 4;

        String delimiter = "_";

        String CUR_MIN = Spc7000InpStatus.InpCfgFields._SCL_MIN_COUNTER.name();
        String CUR_MAX = Spc7000InpStatus.InpCfgFields._SCL_MAX_STATE.name();
        String NULP = Spc7000InpStatus.InpCfgFields._SCL_GAIN_NULP.name();
        String DEAD = Spc7000InpStatus.InpCfgFields._SCL_OFFSET_DEAD.name();

        AbstractKey result = null;
        String[] nameSplit = name.split(DELIMITER);

        // A name without a delimiter, such as "ANA1", has one part and cannot match any source.
        if( nameSplit.length < 2 )
            return result;

        for( AbstractKey keyParam : inputSources.keySet() ) {

            InputSource is = inputSources.get(keyParam);

            String port = is.getPort().getName();

            if( !(nameSplit[IDX_NAME_PORT].equalsIgnoreCase(port)) )
                continue;

            // A source whose parameter key has no status counterpart cannot produce a key.
            AbstractKey inp = AbstractInpRegisters.convertParamToStatusSrc(keyParam);
            if( null == inp )
                continue;

            // The resulting key is INP_CFG_ plus the converted source, plus the chosen field name.
            StringKey prefix = Spc7000InpStatus.INP_CFG_.concat(inp);

            if( 4 == nameSplit.length && !is.isIncremental() ) {

                if( nameSplit[IDX_NAME_COUNT_MIN].equalsIgnoreCase("MIN") )
                    result = prefix.concat(CUR_MIN);
                else if( nameSplit[IDX_NAME_COUNT_MIN].equalsIgnoreCase("MAX") )
                    result = prefix.concat(CUR_MAX);
                else
                    continue;
            } else if( 2 == nameSplit.length && is.isIncremental() ) {

                if( nameSplit[IDX_NAME_COUNT_MIN - 1].equalsIgnoreCase("NULP") )
                    result = prefix.concat(NULP);
                else if( nameSplit[IDX_NAME_COUNT_MIN - 1].equalsIgnoreCase("DEAD") )
                    result = prefix.concat(DEAD);
                else
                    continue;
            } else
                continue;

            // Reached only after result was set; every non-matching case continues with the next
            // source.
            break;
        }

        return result;
    }

    /**
     * Recursively applies one parameter response to the page. Named labels take raw A/D values,
     * but only from packets with exactly six parameters whose first address is at least 0x90. Text
     * fields whose names resolve to a status key take the packet value whose address equals the
     * key's status offset halved; for example, offset 36 matches packet address 18. If several
     * entries match, the last one wins.
     */
    private static void setFieldsAccordingToPacket(JPanel panel, Spc7000InpStatus inpStatus, Map<AbstractKey, InputSource> sources, L2ParamResponsePacket packet, boolean volt) {

        for( Component component : panel.getComponents() ) {

            if( component instanceof JLabel ) {

                JLabel currentRaw = (JLabel)component;
                if( currentRaw.getName() == null || currentRaw.getName().isEmpty() )
                    continue;

                if( !(packet.getNumParams() == 6 && packet.getAddress(0) >= 0x90) )
                    continue;

                setCurrentRawLabels(currentRaw, packet, volt);
            } else if( component instanceof JTextField ) {

                JTextField jTextField = (JTextField)component;
                String name = jTextField.getName();

                AbstractKey key = convertAnalogToSourceKey(sources, name);
                if( null == key )
                    continue;

                int addressStatus = inpStatus.getOffset(key) >> 1;

                int numParams = packet.getNumParams();

                for( int i = 0; i < numParams; i++ ) {

                    int addressPacket = packet.getAddress(i);
                    int value = packet.getValue(i);

                    if( addressStatus != addressPacket )
                        continue;

                    jTextField.setText(getStringValue(value, volt));
                }
            } else if( component instanceof JPanel ) {

                JPanel child = (JPanel)component;
                setFieldsAccordingToPacket(child, inpStatus, sources, packet, volt);
            }
        }
    }

    /**
     * The packet slots do not map to the labels in order. ANA1 reads slot 3, ANA2 slot 2, ANA3
     * slot 0, ANA4 slot 1, ANA5 slot 4 and ANA6 slot 5. Being static synchronized, calls from all
     * panels are serialized on the class.
     */
    private static synchronized void setCurrentRawLabels(JLabel currentRaw, L2ParamResponsePacket packet, boolean volt) {

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA1.name()) )
            currentRaw.setText(getStringValue(packet.getValue(3), volt));

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA2.name()) )
            currentRaw.setText(getStringValue(packet.getValue(2), volt));

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA3.name()) )
            currentRaw.setText(getStringValue(packet.getValue(0), volt));

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA4.name()) )
            currentRaw.setText(getStringValue(packet.getValue(1), volt));

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA5.name()) )
            currentRaw.setText(getStringValue(packet.getValue(4), volt));

        if( currentRaw.getName().equalsIgnoreCase(Spc7000Config.ADC_ANA6.name()) )
            currentRaw.setText(getStringValue(packet.getValue(5), volt));
    }

    /**
     * With volt set, the value becomes 2.5 + value * 5 / 65535, with three decimals. For example,
     * 0 gives "2.500" and 13107 gives "3.500". Otherwise the raw integer is printed.
     */
    private static String getStringValue(int value, boolean volt)
    {
        String result;

        if( volt )
        {
            double factor = 5.0 / 65535.0;
            double voltage = value * factor + 2.5;
            result = String.format("%4.3f", voltage);
        }
        else
            result = Integer.toString(value);

        return result;
    }

    /**
     * Inverse of getStringValue. A string accepted by Utils.isInteger is taken as a raw count.
     * Otherwise a string accepted by Utils.isDouble is taken as a voltage, so "3.5" gives (3.5 -
     * 2.5) * 65535 / 5 = 13107. Anything else yields -1.
     */
    private static int getValueOfString(String value)
    {
        int result = -1;

        if( Utils.isInteger(value) )
            result = Integer.parseInt(value);
        else if( Utils.isDouble(value) )
        {
            double voltage = Double.parseDouble(value);
            result = (int)((voltage - 2.5) * 65535.0 / 5.0);
        }

        return result;
    }

    /**
     * Returns at once while another copy is in progress or before info is set. Besides refreshing
     * the components, it passes the current info to all five update tasks.
     */
    @Override
    protected void updateParameterPage() {

        if( updateDisabled || null == getTsxInfo() )
            return;

        final boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        Spc7000InpParams inpParams = getParams();
        if( inpParams != null )
            getParameters(this, inpParams, getStatus());

        updateUpdateTimerTaskInfo(updateAdcValuesThread);
        updateUpdateTimerTaskInfo(updatePositionMinThread);
        updateUpdateTimerTaskInfo(updatePositionMaxThread);
        updateUpdateTimerTaskInfo(updateSpeedNulpThread);
        updateUpdateTimerTaskInfo(updateSpeedDeadThread);

        updateDisabled = wasDisabled;
    }

    /**
     * Unlike updateParameterPage it does not check info first. getParams returns null in that
     * case, and nothing is written.
     */
    @Override
    protected void fillParameterPage() {
        if( updateDisabled )
            return;

        // The guard is restored rather than cleared, so nested calls leave it as they found it.
        final boolean wasDisabled = updateDisabled;
        updateDisabled = true;

        Spc7000InpParams inpParams = getParams();
        if( inpParams != null )
            setParameters(this, inpParams);

        updateDisabled = wasDisabled;
    }

    /**
     * Detaches the panel from parameters and status. Each getter is called twice, and both calls
     * resolve through the current info chain.
     */
    @Override
    protected void removeObservers() {

        if( getParams() != null )
            getParams().deleteObserver(this);

        if( getStatus() != null )
            getStatus().deleteObserver(this);
    }

    /**
     * After registering as observer, the page is refreshed at once from the current values.
     */
    @Override
    protected void addObservers() {
        if( getParams() != null )
            getParams().addObserver(this);

        if( getStatus() != null )
            getStatus().addObserver(this);

        updateParameterPage();
    }

    /**
     * Every subscribed response packet arrives here. Only page 2 packets whose sender's global
     * part equals this panel's address are applied, and they are always shown as raw counts, not
     * voltages. Without parameters or status nothing is done.
     */
    @Override
    public void incomingPacket(L1Packet l1packet)
    {
        if( l1packet.payload instanceof L2ParamResponsePacket )
        {
            if(getParams() == null || getStatus() == null )
                return;

            Map<AbstractKey, InputSource> sources = getParams().getInputSources();
            final L2ParamResponsePacket packet = (L2ParamResponsePacket)l1packet.payload;
            final int page = 2;

            if( page == packet.getPage() && globalAddr == l1packet.senderAddress.getGlobalPart() )
                setFieldsAccordingToPacket(this, getStatus(), sources, packet, false);
        }
    }

    /**
     * Carries the port mask to the worker thread. parent positions the error dialog.
     */
    private class SendRecalibrateCommandRunnable implements Runnable {

        Component parent;
        byte portMask;

        SendRecalibrateCommandRunnable(Component parent, byte portMask) {

            this.parent = parent;
            this.portMask = portMask;
        }

        public byte getPortMask() {

            return portMask;
        }

        public void setPortMask(byte portMask) {

            this.portMask = portMask;
        }

        /**
         * If the packet manager is not connected, it connects in DAISY_MODE just for this packet
         * and disconnects afterwards. An existing connection is left open. An IOException from
         * connecting, sending or disconnecting shows an error dialog over parent.
         */
        @Override
        public void run() {

            L1Packet l1 = createResetAutoScalerPacket(getGlobalAddr(), getPortMask());
            try {

                PacketManager pm = getTsxInfo().getPacketManager();
                boolean wasConnected = pm.isConnected();
                if( !wasConnected )
                    pm.connect(PacketManager.OperationModeEnum.DAISY_MODE);

                getTsxInfo().getPacketManager().sendPacket(l1);

                if( !wasConnected )
                    pm.disconnect();

            } catch( IOException ex ) {

                JOptionPane.showMessageDialog(parent, "Problem with connection to SPC!", "SPC Connection Problem", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
