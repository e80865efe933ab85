/*
 * Runs an automatic tuning pass over the four motors of each of up to two motor-driver boards
 * (MDRs), and shows progress in two charts, per-motor labels and a result table. A click on start
 * calls go(), which connects, opens a log file and sets state to STATE_BEGIN. From then on, a 40
 * ms timer task steps one main state machine and then, in the same tick, a state machine for each
 * of the four motors. A separate 20 ms timer task requests the readings each state needs,
 * refreshes the charts and the log, and sends goto keepalives. The run reads and saves the rig
 * parameters, sends start values, moves each motor to position 32767, reboots the motors while
 * measuring torque, then drives them between endpoints while raising p gain and setting torque
 * limits, first on activeMdrs[0] and then on activeMdrs[1]. Both tasks share state, motorState and
 * the Mrcu model, and background get and send threads report back through two ThreadDone flags
 * that the state machine polls.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.rig.RigDefs;

import helpers.AutoParamFileLogger;
import helpers.GetRigDataThread;
import helpers.Mrcu;
import helpers.ParameterHandling;
import helpers.SendParamsThread;
import helpers.ThreadDone;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.IRangePolicy;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.TracePoint2D;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyFixedViewport;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**Panel that automatically determines torque limit and p gain of the lens motors*/
public class LensParameterAutoConfigPanel extends javax.swing.JPanel {

    public final static int VERSION_MAJOR = 1;
    public final static int VERSION_MINOR = 1;
    public final static int VERSION_MICRO = 0;
    
    private static final boolean DEBUG_ANALYZING_INTERVAL = false;
    private static final boolean DEBUG_STATES = false;
    private static final boolean DEBUG_POSITION = false;
    /**
     * Divisor applied to actualPosition16 before it goes into the log, so position 32767 is logged
     * as 1023 and 65535 as 2047.
     */
    private static final int MOTOR_ACT_POS_DIV = 32;
    
    //main state machine---------------------------
    private static final int STATE_INVALID             = 255;
    /**
     * Values held in state. A run passes through STATE_BEGIN to STATE_STORE, skipping the SPC
     * states after the first board, and ends in STATE_DONE once the user stores or discards the
     * results. In STATE_INVALID the main switch does nothing, although the per-motor loop still
     * runs on every tick.
     */
    private static final int STATE_BEGIN               = 1;
    private static final int STATE_GET_SPC_DATA        = 2;
    private static final int STATE_SEND_SPC_DATA       = 3;
    private static final int STATE_GET_RIG_DATA        = 4;
    private static final int STATE_WAIT_FOR_INIT_DONE  = 5;
    private static final int STATE_GOTO_START_POS      = 6;
    private static final int STATE_START_REBOOT        = 7;
    public  static final int STATE_WAIT_FOR_CONST_VELO = 8;
    private static final int STATE_WAIT_FOR_BOOT_DONE  = 9;
    private static final int STATE_GET_NEW_RIG_DATA    = 10;
    private static final int STATE_WAIT_FOR_RIG_DATA   = 11;
    private static final int STATE_WAIT_FOR_INIT_DONE_2= 12;
    private static final int STATE_PAUSE_1_SEC         = 13;
    private static final int STATE_ADJUST_PARAMETERS   = 14;
    private static final int STATE_STORE               = 15;
    private static final int STATE_DONE                = 16;
    
    /**
     * close() sets STATE_CLOSED_WITHOUT_SUCCESS_DONE, whose branch is empty. The first two closed
     * states send the saved parameters back and wait for that send to finish.
     */
    private static final int STATE_CLOSED_WITHOUT_SUCCESS   = 26;
    private static final int STATE_CLOSED_WITHOUT_SUCCESS_2 = 27;
    private static final int STATE_CLOSED_WITHOUT_SUCCESS_3 = 28;
    private static final int STATE_CLOSED_WITHOUT_SUCCESS_DONE   = 29;
    
    //motorstate machine------------------------
    private static final int MOTOR_STATE_WAIT_FOR_BEGIN    = 0;
    private static final int MOTOR_STATE_GOTO_START_POS    = 1;
    private static final int MOTOR_STATE_WAIT_FOR_START_POS = 2;
    private static final int MOTOR_BOOT_STATE_WAIT_FOR_START = 3;
    private static final int MOTOR_BOOT_STATE_IDLE         = 4;
    private static final int MOTOR_BOOT_STATE_BEGIN        = 5;
    private static final int MOTOR_BOOT_STATE_SHORT_TRAVEL_EX = 6;
    private static final int MOTOR_BOOT_STATE_WAIT_FOR_FAST= 7;
    private static final int MOTOR_BOOT_STATE_WAIT_FOR_SLOW= 8;
    private static final int MOTOR_BOOT_STATE_WAIT_FOR_IDLE= 9;
    private static final int MOTOR_BOOT_STATE_DONE         = 10;
    private static final int MOTOR_DRV_STATE_GOTO_ENDPOINT= 11;
    private static final int MOTOR_DRV_STATE_WAIT_FOR_POS   = 12;
    private static final int MOTOR_DRV_STATE_WAIT_FOR_POS_DONE = 13;
    private static final int MOTOR_STATE_DONE              = 14;
    private static final int MOTOR_STATE_DEBUG_MULT        = 142;
    
    private static final String[] motorStateString = {"WAIT","GOTO_START_POS","WAIT_FOR_START_POS",
                                                      "WAIT_FOR_BOOT","IDLE","BEGIN","SHORT_TRAVEL_EX",
                                                      "WAIT_FOR_FAST","WAIT_FOR_SLOW","WAIT_FOR_IDLE",
                                                      "BOOT_DONE","GOTO_MAX","WAIT_FOR_POS","WAIT_FOR_POS_DONE","DONE"};
    /**
     * Label text shown by updateLabel for each motor state, indexed by motorState[n]. Entry 14 is
     * the text for MOTOR_STATE_DONE.
     */
    private static final String[] motorLogicalStateString = {
        "init...", "moving motor to start position","moving motor to start position","moving motor to start position","moving motor to start position",
        "booting...", "booting...","booting...","booting...","booting...","boot done!",
        "adjusting parameters","adjusting parameters","adjusting parameters","DONE"
    };
    
    //parameter table-----------------------
    private static final int PARAM_TABLE_COL_MOTOR_A       = 1;
    private static final int PARAM_TABLE_COL_MOTOR_B       = 2;
    private static final int PARAM_TABLE_COL_MOTOR_C       = 3;
    private static final int PARAM_TABLE_COL_MOTOR_D       = 4;
    private static final int PARAM_TABLE_ROW_STATUS             = 0;
    private static final int PARAM_TABLE_ROW_STATE              = 1;
    private static final int PARAM_TABLE_ROW_VELOCITY           = 2;
    private static final int PARAM_TABLE_ROW_TRQ_AVERAGE        = 3;
    private static final int PARAM_TABLE_ROW_TRQ_LIMIT          = 4;
    private static final int PARAM_TABLE_ROW_P_GAIN             = 5;
    private static final int PARAM_TABLE_ROW_DRV_DIFF_AVG       = 6;
    private static final int PARAM_TABLE_ROW_PWM_AVG            = 7;
    private static final int PARAM_TABLE_ROW_PWM_STD_DEV        = 8;
    private static final int PARAM_TABLE_NUM_ROWS               = 9;
    
    /**
     * The state machine task runs every 40 ms, so the tick counts below are 25 x 40 ms = 1 s, 50 =
     * 2 s, 125 = 5 s, 150 = 6 s and 250 = 10 s of state machine time. The 20 ms data task reuses
     * CTR_VAL_1_SEC as a count of its own shorter ticks.
     */
    private static final int STATE_MACHINE_CYCLE_TIME_MS = 40;
    private static final int CTR_VAL_1_SEC = 25;
    private static final int CTR_VAL_2_SEC = 50;
    private static final int CTR_VAL_5_SEC = 125;
    private static final int CTR_VAL_6_SEC = 150;
    private static final int CTR_VAL_10_SEC = 250;
    private static final double SLOW_TO_FAST_CONVERSION_FACTOR = 1.6d;
    /**
     * applyBootTrqLimit multiplies the average slow-phase torque by this factor and then adds
     * TORQUE_OFFSET.
     */
    private static final double AVRG_TO_MAX_CONVERSION_FACTOR = 1.4d;
    /**
     * The boot states subtract TORQUE_OFFSET/10 from a measured torque, which is 20 in integer
     * division. applyBootTrqLimit adds the full 200.
     */
    private static final int TORQUE_OFFSET       = 200;
    /**
     * Bounds passed to applyRange for computed torque limits. INIT_TRQ_LIMIT, 3000, lies above
     * MAX_TORQUE_LIMIT, and MOTOR_STATE_DONE treats a limit still equal to 3000 as unchanged and
     * restores the saved one.
     */
    private static final int MIN_TORQUE_LIMIT = 600;
    private static final int MAX_TORQUE_LIMIT = 2000;
    private static final int INIT_TRQ_LIMIT = 3000;
    
    /**
     * sendInitialValues starts p gain at P_GAIN_MIN. incrementPGain keeps it within 12..48, while
     * applyPGainToTrqLimit caps its first estimate at 30.
     */
    private static final int P_GAIN_MIN = 12;
    private static final int P_GAIN_MAX = 48;
    private static final int P_GAIN_STEP_SIZE = 1;
    private static final int P_GAIN_STEP_SIZE_2 = 3;
    private static final int P_GAIN_STEP_SIZE_3 = 6;
    /**
     * Thresholds on the mean drive difference in incrementPGain. A mean at or below 150 ends
     * adjusting for that motor. Above 150 it adds 1, above 300 it adds 3 + 1 = 4, and above 450 it
     * adds 3 + 6 = 9.
     */
    private static final int MIN_DRIVE_DIFF = 150;
    private static final int MIN_DRIVE_DIFF_2 = 300;
    private static final int MIN_DRIVE_DIFF_3 = 450;
    /**
     * applyPGainToTrqLimit adds 6 to p gain for each full 200 of torque limit above 600.
     */
    private static final int STIFFNESS_PGAIN_STEP = 6;
    private static final int STIFFNESS_TRQ_STEP = 200;
    
    /**
     * Target of the move before reboot. A motor counts as arrived when 32767 minus its position
     * lies strictly between -2000 and 2000, so positions 30768..34766.
     */
    private static final int START_POSITION = 32767;
    
    private static final int PANEL_STATUS  = 0;
    private static final int PANEL_DETAILS = 1;
    
    /**
     * Modes for sendProcParams: RESET writes cleared direction bits and the computed velocities,
     * RELOAD writes back the values read at the start.
     */
    private static final int PROC_PARAMS_RESET = 0;
    private static final int PROC_PARAMS_RELOAD = 1;
    
    /**
     * Velocity limit that sendInitialValues writes to each valid motor.
     */
    private static final int MAX_MRCU_FIZ_MOTOR_VELOCITY=80;
    /**
     * Upper bound on the result of calcSpcMotorVelocity, which is also returned when total travel
     * is 0.
     */
    private static final int MAX_SPC_FIZ_MOTOR_VELOCITY=1024;
    private static final int TRACE_VALUE_0 = 0;
    private static final int TRACE_VALUE_1 = 1;
    private static final int TRACE_VALUE_2 = 2;
    /**
     * updateCharts gives each motor three consecutive traces, so the six traces of a chart hold
     * two motors: A and B on logChartAB, C and D on logChartCD.
     */
    private static final int TRACES_PER_MOTOR = 3;
    private static final int TRACES_PER_CHART = 6;
    /**
     * Fixed y ranges for the two chart models. In the difference model p gain is drawn multiplied
     * by CHART_P_GAIN_SCALER, so P_GAIN_MAX 48 plots at 1968, inside the 0..2000 range.
     */
    private static final int TRQ_RANGE_MAX_VALUE = 2000;
    private static final int DIF_RANGE_MAX_VALUE = 2000;
    private static final int DEFAULT_TRACE_LENGTH = 200;
    private static final int CHART_P_GAIN_SCALER = 41;
    /**
     * chartModel decides what traces 0 and 1 of each motor show. The torque model shows torque and
     * torque limit; the difference model shows the absolute drive difference and scaled p gain.
     */
    private static final int CHART_MODEL_TRQ = 0;
    private static final int CHART_MODEL_DIFF = 1;
    
    //chart-----------------------------------
    private ITrace2D[] chartValueTracesAB;
    private ITrace2D[] chartValueTracesCD;
    private IRangePolicy yRangePolicyTorque;
    private IRangePolicy yRangePolicyDiff;
    private int chartModel;
    private int chartValueIteration;
    /**
     * Indexed by trace number, so the first motor of a chart is drawn in cyan, blue and white and
     * the second in orange, red and magenta.
     */
    private final static Color[] traceColors = {Color.CYAN,Color.BLUE,Color.WHITE,
                                                Color.ORANGE,Color.RED,Color.MAGENTA};
    
    //result table----------------------------------------------------
    private ParamTable paramTable;
    private JFileChooser jfc;
    
    //logging stuff---------------------------------------------
    private AutoParamFileLogger logFile;
    
    //mrcu stuff----------------------------------------------
    private Mrcu mrcu,copyMrcu;
    
    //timer and timer tasks
    private java.util.Timer smTimer,getDataTimer;
    private StateMachineTask smTask;
    private GetMrcuDataTask getDataTask;
    
    /**
     * Completion flags for background get and send threads. The state machine polls isDone, reads
     * success, and calls clear() before the next operation reuses the flag.
     */
    private ThreadDone getDataThreadDone,sendDataThreadDone;
    private boolean hasConnected;
    /**
     * Filled by findActiveMdrs with the indices of boards that carry a group-48 motor. loopCtr, 0
     * or 1, picks the entry copied into activeMdr, and every per-motor access addresses that
     * board.
     */
    private int[] activeMdrs = new int[2];
    private int loopCtr;
    /**
     * Tick counter shared by STATE_GOTO_START_POS, where it drives the progress bar and is capped
     * at 250, and STATE_PAUSE_1_SEC, where it counts 25 ticks.
     */
    private int globalTimeCtr;
    private int activeMdr;
  
    /**
     * Written by the state machine task, go() and close(), and read by the data task to choose
     * which readings to request.
     */
    private int state;
    
    /**
     * success is set only when a run reaches STATE_DONE, and close() and saveLogFile branch on it.
     * firstInit makes only the first STATE_BEGIN of a run read the whole rig and the processor
     * parameters.
     */
    private boolean success,firstInit;
    /**
     * Registers read by getProcParams. calcSpcVelocity replaces the velocity values, while the
     * direction values stay as read so PROC_PARAMS_RELOAD can write them back.
     */
    private int focusDirectionRegister,irisDirectionRegister,zoomDirectionRegister;
    private int focusVelocityRegister,irisVelocityRegister,zoomVelocityRegister;
    
    //motor specific flags use for 'motorstate specific data' containers
    private int[] lastActualPosition  = new int[4];
    private int[] lastDebugGraphVal  = new int[4];
    private int[] dbgCount = new int[4];
    private int[] motorState  = new int[4];
    /**
     * Tick counter that each motor state uses for its own timeout or resend period. Several states
     * reset it on entry.
     */
    private int[] timeCtr  = new int[4];
    private int[] lastDrvDiffAvg  = new int[4];
    private int[] lastDrvDiffStdDev  = new int[4];
    /**
     * Velocity placed in goto packets. initVariables sets it to 128, driving starts at 0, and
     * adjustTrqLimit sets it back to 128 after the first drive pass.
     */
    private int[] targetVelocity = new int[4];
    /**
     * Torque limit at the end of boot. It becomes the lower bound used by applyDriveTrqLimit.
     */
    private int[] bootTrqLimit = new int[4];
    private String[] userAdviceString = new String[4];
    /**
     * Last drive target. It starts at 0 when boot ends and is flipped between 0 and 65535 at each
     * endpoint.
     */
    private int[] lastTargetPos = new int[4];
    
    /**
     * Countdown used by the data task between keepalive goto packets while keepGotoAlive is set.
     */
    private int keepGotoAliveCounter;
    
    //flags
    private boolean globalErrorOccured;
    private boolean keepGotoAlive;
    private boolean unableToMoveMotors;
    /**
     * epReached marks an endpoint hit in MOTOR_DRV_STATE_GOTO_ENDPOINT. initTrqLimit stays true
     * until a motor's first drive pass has set its drive torque limit and p gain. adjustingDone is
     * set by incrementPGain once p gain needs no more steps.
     */
    private boolean[] epReached = new boolean[4];
    private boolean[] unableToMoveMotor = new boolean[4];
    private boolean[] initTrqLimit = new boolean[4];
    private boolean[] adjustingDone = new boolean[4];
    private boolean[] errorOccured = new boolean[4];
    private boolean[] motorIsNotMoving = new boolean[4];
    private boolean pauseGetData;
    
    //results from bootstate machine to be processed by the driving state machine
    private int[] torqueAverageSlow = new int[4];
    private int[] torqueMaxSlow = new int[4];
    private int[] torqueAverageFast = new int[4];
    private int[] torqueMaxFast = new int[4];
    
    //timer task for getting data from mrcu--------------------------------------------------
    private class GetMrcuDataTask extends TimerTask{
        /**
         * Runs every 20 ms. The readings it requests depend on the main state; in the boot and
         * adjusting states it also draws the charts and appends to the log. It then handles the
         * goto keepalive and refreshes the four motor labels.
         */
        public void run() {
            Mrcu.Mdr mdr = mrcu.mdr[activeMdr];
            switch(state){
                case STATE_GOTO_START_POS:
                    mdr.getPositions();
                    break;
                case STATE_WAIT_FOR_BOOT_DONE:
                    // After updateCharts this falls through and requests torque, status, velocity
                    // and pwm, the same readings as STATE_START_REBOOT.
                    updateCharts();//intended fall through, no break here
                case STATE_START_REBOOT:
                    mdr.getTrqAndStatusAndVelocityAndPwmValues();
                    break;
                case STATE_ADJUST_PARAMETERS:
                    // Charts are drawn only while adjusting. STATE_PAUSE_1_SEC requests the same
                    // torque, status, difference and position readings without drawing.
                    updateCharts();//intended fall through, no break here
                case STATE_PAUSE_1_SEC:
                    mdr.getTrqAndStatusAndDiffAndPosValues();
                    break;
                default:
                    break;
            }
            //send keepalive goto packets
            if(keepGotoAlive){
                // At 0 a goto goes out with targetVelocity[0] and the counter reloads to 25. While
                // keepGotoAlive stays set, a goto is sent every 26 runs, about 520 ms.
                if(keepGotoAliveCounter == 0){
                    mdr.sendGotoPacket(1,1,0,targetVelocity[0]);
                    keepGotoAliveCounter = CTR_VAL_1_SEC;
                }else{
                    keepGotoAliveCounter--;
                }
            }
            updateStatusLabels();
        }
    };
    
    /**
     * Clamps val into min..max. Both tests compare the original val, so applyRange(2500, 600,
     * 2000) returns 2000 and applyRange(450, 600, 2000) returns 600.
     */
    private int applyRange(int val,int min,int max){
        int ret = val;
        if(val < min)ret = min;
        if(val > max)ret = max;
        return ret;
    }
    
    
    //timer task running the main state machine and the per motor state machines---------------------------------------------------------
    private class StateMachineTask extends TimerTask{
        
        /**
         * Set to false by any failed get or send. The block after the main switch then cancels the
         * run and sets it back to true.
         */
        boolean getSetSuccess = true;
        
        /**
         * Each tick first advances the main state, then handles a get or send failure, then
         * advances each motor state against the state just set. A motor therefore sees a new main
         * state in the same tick it is entered.
         */
        public void run() {
            switch(state){
                case STATE_INVALID:
                    break;
                    
                case STATE_BEGIN:
                    statusLabel.setText("collecting rig data...");
                    // Set before the rig is read so that getActiveMdrData masks the right board.
                    // It is set again after findActiveMdrs refreshes activeMdrs.
                    activeMdr = activeMdrs[loopCtr];
                    
                    getDataThreadDone.clear();
                    
                    // The first pass reads the whole rig and then the processor parameters. Later
                    // passes read only the active board and mark the send flag done and
                    // successful, because no processor parameters are sent, so STATE_GET_RIG_DATA
                    // can proceed.
                    if(true == firstInit){
                        getAllRigData();
                        state = STATE_GET_SPC_DATA;
                    }else{
                        getActiveMdrData();//get data from rig
                        sendDataThreadDone.isDone  = true;
                        sendDataThreadDone.success = true;
                        
                        state = STATE_GET_RIG_DATA;
                    }
                    firstInit = false;
                    break;
                case STATE_GET_SPC_DATA:
                    if(getDataThreadDone.isDone){
                        //create copy of current params
                        mrcu.copyMotorParamsTo(copyMrcu);
                        // The copy is taken before sendInitialValues changes anything, so it holds
                        // the values that close() and MOTOR_STATE_DONE restore.
                        getSetSuccess = getDataThreadDone.success;
                        getDataThreadDone.clear();
                        // getProcParams blocks this timer tick while it reads, then sets
                        // getDataThreadDone itself, so the next tick's check in
                        // STATE_SEND_SPC_DATA finds the result.
                        getProcParams();
                        
                        state = STATE_SEND_SPC_DATA;
                    }
                    break;
                    
                case STATE_SEND_SPC_DATA:
                    if(getDataThreadDone.isDone){
                        getSetSuccess = getDataThreadDone.success;
                        getDataThreadDone.clear();
                        //calculate velocities for the proc
                        if(getSetSuccess){
                            calcSpcVelocity();
                        
                            sendProcParams(PROC_PARAMS_RESET);
                        }
                        // Marks the get flag done and successful so that STATE_GET_RIG_DATA waits
                        // only for the processor send started above.
                        getDataThreadDone.isDone   = true;
                        getDataThreadDone.success  = true;
                        
                        state = STATE_GET_RIG_DATA;
                    }
                    break;
                case STATE_GET_RIG_DATA:
                    if(getDataThreadDone.isDone && sendDataThreadDone.isDone){
                        
                        // A failure in either thread cancels the run through the block after the
                        // switch.
                        if(!(getDataThreadDone.success && sendDataThreadDone.success)){
                            getSetSuccess = false;
                        }
                        
                        getDataThreadDone.clear();
                        sendDataThreadDone.clear();
                        
                        // setMotorsValid needs the freshly read types and groups. findActiveMdrs
                        // then refreshes the board list, activeMdr is picked again from it, and
                        // only then are variables reset and initial values sent to that board.
                        setMotorsValid();
                        findActiveMdrs();
                        activeMdr = activeMdrs[loopCtr];
                        initVariables();
                        setMotorLogicalNames();
                        sendInitialValues();//sets p gain to low value and sets trqlimit to a value above the maximum torque limit
                        
                        state = STATE_WAIT_FOR_INIT_DONE;
                    
                    }
                    break;
                case STATE_WAIT_FOR_INIT_DONE:
                    statusLabel.setText("sending default values...");
                    if(sendDataThreadDone.isDone){
                        getSetSuccess = sendDataThreadDone.success;
                        sendDataThreadDone.clear();
                        
                        state = STATE_GOTO_START_POS;
                        // 250 ticks is 10 s. globalTimeCtr stops at 250, so the bar stays full if
                        // the motors take longer.
                        progressBar.setMaximum(CTR_VAL_10_SEC);
                        progressBar.setValue(0);
                        globalTimeCtr = 0;
                    }
                    break;
                case STATE_GOTO_START_POS:
                    statusLabel.setText("moving motors to start position...");
                    // Motors that are invalid, disabled or timed out are also moved to
                    // MOTOR_BOOT_STATE_WAIT_FOR_START, so this wait ends once every motor has
                    // either arrived or given up.
                    if((motorState[0] == MOTOR_BOOT_STATE_WAIT_FOR_START) &&
                       (motorState[1] == MOTOR_BOOT_STATE_WAIT_FOR_START) &&
                       (motorState[2] == MOTOR_BOOT_STATE_WAIT_FOR_START) &&
                       (motorState[3] == MOTOR_BOOT_STATE_WAIT_FOR_START))
                    {
                        state = STATE_START_REBOOT;
                        progressBar.setValue(0);
                    }
                    if(globalTimeCtr < CTR_VAL_10_SEC){
                        globalTimeCtr++;
                    }
                    progressBar.setString("moving motors to start position...");
                    progressBar.setValue(globalTimeCtr);
                    break;
                    
                case STATE_START_REBOOT:
                    statusLabel.setText("starting reboot");
                    // The dialog is modal and shown from the state machine thread, so this tick is
                    // held until the user closes it. Meanwhile keepGotoAlive stays on and the 20
                    // ms task keeps sending goto packets.
                    if(true == unableToMoveMotors){
                        unableToMoveMotors = false;
                        //tell user so and continue the boot procedure
                        keepGotoAlive = true;
                        String msg = "The program was unable to move the following lens rings to mid position:\n\n";
                        if(unableToMoveMotor[0])msg  += MotorALabel.getText()+"\n";
                        if(unableToMoveMotor[1])msg  += MotorBLabel.getText()+"\n";
                        if(unableToMoveMotor[2])msg  += MotorCLabel.getText()+"\n";
                        if(unableToMoveMotor[3])msg  += MotorDLabel.getText()+"\n";
                        msg += "\nit is recommended to move these lens rings to mid positon by hand";
                        statusLabel.setText("waiting for user input...");
                        (new JOptionPane()).showMessageDialog(statusPanel, msg, "please move motors to mid position", JOptionPane.INFORMATION_MESSAGE);
                        unableToMoveMotor[0] = false;
                        unableToMoveMotor[1] = false;
                        unableToMoveMotor[2] = false;
                        unableToMoveMotor[3] = false;
                        keepGotoAlive = false;
                    }
                    progressBar.setString("done!");
                    progressBar.setValue(0);
                    // startReboot is sent again on each tick spent here, until the status check
                    // below passes.
                    startReboot();
                    //check if all motors report status 3 in the low nibble
                    if(((mrcu.mdr[activeMdr].motor[0].status & 0x0F) == 3)
                       && ((mrcu.mdr[activeMdr].motor[1].status & 0x0F) == 3)
                       && ((mrcu.mdr[activeMdr].motor[2].status & 0x0F) == 3)
                       && ((mrcu.mdr[activeMdr].motor[3].status & 0x0F) == 3))
                    {
                        state = STATE_WAIT_FOR_BOOT_DONE;
                    }
                    break;
                    
                case STATE_WAIT_FOR_BOOT_DONE:
                    // MOTOR_STATE_DONE (14) also passes the >= MOTOR_BOOT_STATE_DONE (10) test
                    // below, so when all motors are done that second test also applies and state
                    // ends at STATE_GET_NEW_RIG_DATA in the same tick.
                    if((motorState[0] == MOTOR_STATE_DONE) && (motorState[1] == MOTOR_STATE_DONE)
                        && (motorState[2] == MOTOR_STATE_DONE) && (motorState[3] == MOTOR_STATE_DONE))
                    {
                        state = STATE_ADJUST_PARAMETERS;
                    }
                
                    //boot was done
                    if((motorState[0] >= MOTOR_BOOT_STATE_DONE) && (motorState[1] >= MOTOR_BOOT_STATE_DONE)
                        && (motorState[2] >= MOTOR_BOOT_STATE_DONE) && (motorState[3] >= MOTOR_BOOT_STATE_DONE))
                    {
                        //get new pos data
                        state = STATE_GET_NEW_RIG_DATA;
                    }
                    
                    break;
                    
                case STATE_GET_NEW_RIG_DATA:
                    // The active board is read again after boot, and sendInitialValues then resets
                    // valid motors to torque limit 3000 and p gain 12 before driving starts.
                    getActiveMdrData();
                    state = STATE_WAIT_FOR_RIG_DATA;
                    break;
                    
                case STATE_WAIT_FOR_RIG_DATA:
                    statusLabel.setText("collecting new rig data...");
                    if(getDataThreadDone.isDone){
                        
                        getSetSuccess = getDataThreadDone.success;
                        getDataThreadDone.clear();
                        sendInitialValues();
                        state = STATE_WAIT_FOR_INIT_DONE_2;
                    }
                    break;
                case STATE_WAIT_FOR_INIT_DONE_2:
                    statusLabel.setText("sending default values...");
                    if(sendDataThreadDone.isDone){
                        getSetSuccess = sendDataThreadDone.success;
                        sendDataThreadDone.clear();
                        mrcu.mdr[activeMdr].chainMotors();//init 'chain' parameters
                        state = STATE_PAUSE_1_SEC;
                        globalTimeCtr = 0;
                    }
                    break;
                case STATE_PAUSE_1_SEC:
                    // Waits 25 ticks, 1 s. keepGotoAlive is turned off only when the wait ends.
                    if(globalTimeCtr == CTR_VAL_1_SEC){
                        keepGotoAlive = false;
                        state = STATE_ADJUST_PARAMETERS;
                    }else{
                        globalTimeCtr++;
                    }
                    break;
                case STATE_ADJUST_PARAMETERS:
                    statusLabel.setText("adjusting parameters...");
                    if((motorState[0] == MOTOR_STATE_DONE) && (motorState[1] == MOTOR_STATE_DONE)
                        && (motorState[2] == MOTOR_STATE_DONE) && (motorState[3] == MOTOR_STATE_DONE)){
                        // calcMatchingValue must run before setFinalParams, because the matching
                        // column of the table reads matchingValue.
                        calcMatchingValue(mrcu.mdr[activeMdr]);
                        paramTable.setFinalParams(mrcu.mdr[activeMdr]);
                        state = STATE_STORE;
                    }
                    break;
                case STATE_STORE:
                    // Defaults to 1, the index of "proceed", so a run without an error carries on
                    // as if proceed had been chosen. Closing the error dialog returns -1.
                    int userChoice = 1;
                    if(globalErrorOccured){
                        statusLabel.setText("Error");
                        Object[] opt = new Object[2];
                        String msg = "An error occured.\nWould you like to restart or proceed?";
                        opt[0] = "restart";
                        opt[1] = "proceed";
                        userChoice = JOptionPane.showOptionDialog(statusPanel, msg, "error", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opt, opt[1]);
                    }
                    // On the first board, any answer other than proceed repeats the same board.
                    // While the play button is not selected the state stays STATE_STORE and the
                    // check repeats on each tick.
                    if(0 == loopCtr){
                        if(playButton.isSelected() == true){
                            if(userChoice == 1)loopCtr++;
                            initVariables();
                            state = STATE_BEGIN;
                        }
                    }else{
                        // On the second board only "restart" (0) starts again. Proceed, or a
                        // closed dialog (-1), restores the processor parameters and offers the
                        // results.
                        if(userChoice == 0){
                            //restart
                            initVariables();
                            state = STATE_BEGIN;
                        }else{
                            //restore original proc params and display parameter table
                            sendProcParams(PROC_PARAMS_RELOAD);
                            statusLabel.setText("waiting for user input...");
                            Object[] opt = new Object[2];
                            JPanel panel = new JPanel();
                            panel.setLayout(new BorderLayout(0,15));
                            panel.add(new JLabel("The following parameters were found:"),BorderLayout.NORTH);
                            panel.add(paramTable.jScrollPane,BorderLayout.CENTER);
                            opt[0] = "store";
                            opt[1] = "discard";
                            userChoice = JOptionPane.showOptionDialog(statusPanel, panel, "Finished adjusting parameters", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, opt, opt[0]);
                            // Only "store" (0) writes the results. "discard" and a closed dialog
                            // (-1) leave them unstored.
                            if(0 == userChoice){
                                //user wants to store changes made by lens autoconfig
                                mrcu.mdr[activeMdrs[0]].paramStore();
                                mrcu.mdr[activeMdrs[1]].paramStore();
                                mrcu.storeMrcuParams();
                            }
                            logFile.close();
                            
                            startButton.setText("restart");
                            saveLogFileButton.setEnabled(true);
                            startButton.setEnabled(true);
                            success = true;
                        
                            state = STATE_DONE;
                        }
                    }
                    break;
                case STATE_DONE:
                    statusLabel.setText("done!");
                    break;
                    
                case STATE_CLOSED_WITHOUT_SUCCESS:
                    statusLabel.setText("sending default values...");
                    // Sends the parameters saved in copyMrcu, then waits in the next state until
                    // the send thread reports done.
                    sendOriginalValuesToMrcu();
                    state = STATE_CLOSED_WITHOUT_SUCCESS_2;
                    break;
                    
                case STATE_CLOSED_WITHOUT_SUCCESS_2:
                    if(sendDataThreadDone.isDone){
                        sendDataThreadDone.clear();
                        state = STATE_CLOSED_WITHOUT_SUCCESS_DONE;
                    }
                    break;
                    
                case STATE_CLOSED_WITHOUT_SUCCESS_3:
                case STATE_CLOSED_WITHOUT_SUCCESS_DONE:
                    break;
                
                default:
                    break;
            }
        
            // Any failed get or send ends the run here: the state becomes STATE_INVALID, the
            // motors go back to waiting, and the user is told after the start button is enabled
            // again.
            if(getSetSuccess == false){
                statusLabel.setText("cancelled...");
                logFile.close();
                startButton.setText("restart");
                saveLogFileButton.setEnabled(true);
                startButton.setEnabled(true);
                state = STATE_INVALID;
                motorState[0] = MOTOR_STATE_WAIT_FOR_BEGIN;
                motorState[1] = MOTOR_STATE_WAIT_FOR_BEGIN;
                motorState[2] = MOTOR_STATE_WAIT_FOR_BEGIN;
                motorState[3] = MOTOR_STATE_WAIT_FOR_BEGIN;
                
                //send message to user
                JOptionPane.showMessageDialog(statusPanel, "program was cancelled because of a parameter set/get error");
                getSetSuccess = true;
            }
        
            // Cleared on each tick and set again by the motor loop for any motor with status 5, so
            // STATE_STORE sees only the previous tick's errors.
            globalErrorOccured = false;
        
            // One step of each motor's state machine on the active board. The checks after the
            // switch can force a motor to MOTOR_STATE_DONE whatever step it was in.
            for(int motorNbr = 0;motorNbr < 4;motorNbr++){
                Mrcu.Motor m = mrcu.mdr[activeMdr].motor[motorNbr];
                
                switch(motorState[motorNbr]){
                    case MOTOR_STATE_WAIT_FOR_BEGIN:
                        // The position recorded here is the baseline for the 2 s "has not moved"
                        // test in MOTOR_STATE_WAIT_FOR_START_POS.
                        if(state == STATE_GOTO_START_POS){
                            motorState[motorNbr] = MOTOR_STATE_GOTO_START_POS;
                            lastActualPosition[motorNbr] = (int)m.actualPosition16;
                        }
                        break;
                    case MOTOR_STATE_GOTO_START_POS:
                        // Only valid, drive-enabled motors are moved. Others skip straight to
                        // waiting for reboot, and a warning is raised only when the type is not 0.
                        if(m.valid && m.driveEnable){
                            timeCtr[motorNbr]         = 0;
                            m.targetPosition16 = START_POSITION;
                            m.sendGotoPacket(1,1,0,CTR_VAL_2_SEC);
                            motorState[motorNbr] = MOTOR_STATE_WAIT_FOR_START_POS;
                        }else{
                            if(m.type != 0){
                                unableToMoveMotor[motorNbr] = true;
                                unableToMoveMotors = true;
                                userAdviceString[motorNbr] = "unable to move motor";
                            }
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_START;
                        }
                        break;
                    case MOTOR_STATE_WAIT_FOR_START_POS:
                    {
                        // Times out after 150 ticks (6 s), or after 50 ticks (2 s) if the position
                        // still equals the baseline. A motor reaching the window keeps counting
                        // until the main state moves on.
                        boolean timeout = false;
                        int diff = (int)(START_POSITION - m.actualPosition16);
                        keepGotoAlive = true;
                        if((diff < 2000) && (diff > -2000)){
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_START;
                        }
                        if(timeCtr[motorNbr] == CTR_VAL_6_SEC){
                            timeout = true;
                        }
                        if((timeCtr[motorNbr] == CTR_VAL_2_SEC) && (lastActualPosition[motorNbr] == m.actualPosition16)){
                            timeout = true;
                        }
                        if(timeout){
                            unableToMoveMotor[motorNbr] = true;
                            unableToMoveMotors = true;
                            userAdviceString[motorNbr] = "unable to move motor";
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_START;
                        }else{
                            timeCtr[motorNbr]++;
                        }
                        break;
                    }
                    case MOTOR_BOOT_STATE_WAIT_FOR_START:
                        // Entered on the tick the main state becomes STATE_START_REBOOT. The
                        // motor's statistics are reset so the boot figures start empty.
                        if(state == STATE_START_REBOOT){
                            keepGotoAlive = false;
                            userAdviceString[motorNbr] = "";
                            resetApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_BOOT_STATE_IDLE;
                        }
                        break;
                    case MOTOR_BOOT_STATE_IDLE:
                        //wait until the motor reaches boot speed or an endpoint
                        if(m.velocity >= m.bootSpeed){
                            resumeApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_BOOT_STATE_BEGIN;
                        }else if(endpointFound(m)){
                            m.trqLimit = m.trqVal - TORQUE_OFFSET/10;
                            m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
                            m.setTrqLimit();
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_FAST;
                        }
                        // Checked after the transitions above, so an invalid, disabled or type-0
                        // motor ends in MOTOR_STATE_DONE even if a transition was chosen.
                        if((!m.valid) || (!m.driveEnable) || (m.type == 0)){
                            pauseApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_STATE_DONE;                        
                        }
                        // Reset on every tick in this state, so MOTOR_BOOT_STATE_WAIT_FOR_FAST
                        // starts counting from 0.
                        timeCtr[motorNbr] = 0;
                        break;
                    case MOTOR_BOOT_STATE_BEGIN:
                        // After 10 torque records, the mean and max become the slow figures and
                        // applyBootTrqLimit derives the limit. If an endpoint comes first, the
                        // limit is instead set from the current torque minus 20.
                        if(m.trqValParam.recCount >= 10){
                            pauseApplyData(motorNbr);
                            torqueAverageSlow[motorNbr] = m.trqValParam.mean;
                            torqueMaxSlow[motorNbr]     = m.trqValParam.max;
                            applyBootTrqLimit(m);
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_FAST;
                            resetApplyData(motorNbr);
                        }else{
                            if(endpointFound(m)){
                                pauseApplyData(motorNbr);
                                m.trqLimit = m.trqVal - TORQUE_OFFSET/10;
                                m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
                                m.setTrqLimit();
                                motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_FAST;
                                resetApplyData(motorNbr);
                            }
                        }
                        break;
                    case MOTOR_BOOT_STATE_SHORT_TRAVEL_EX:
                        if((m.status & 0xF0) == 0x40){
                            resumeApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_IDLE;
                        }
                        break;
                    case MOTOR_BOOT_STATE_WAIT_FOR_FAST:
                        // At an endpoint, ticks with torque below the limit are counted. At the
                        // fifth such tick the limit is lowered to the torque minus 20 and counting
                        // starts again. The high nibble of status then selects the next state:
                        // 0x50 or 0x40.
                        if(endpointFound(m)){
                            if(m.trqVal < m.trqLimit){
                                timeCtr[motorNbr]++;
                            }
                            if(timeCtr[motorNbr] == 5){
                                m.trqLimit = m.trqVal - TORQUE_OFFSET/10;
                                m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
                                m.setTrqLimit();
                                timeCtr[motorNbr] = 0;
                            }
                        }
                        
                        if((m.status & 0xF0) == 0x50){
                            resumeApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_SLOW;
                        }else if((m.status & 0xF0) == 0x40){
                            motorState[motorNbr] = MOTOR_BOOT_STATE_WAIT_FOR_IDLE;
                        }
                        break;
                    case MOTOR_BOOT_STATE_WAIT_FOR_SLOW:
                    {
                        // If the measured maximum exceeds the limit, the limit is raised to that
                        // maximum, clamped to 600..2000. When the high nibble becomes 0x40 the
                        // mean and max are stored as the fast figures.
                        int trqDiff0 = m.trqValParam.max - m.trqLimit;
                        //change torquelimit to get correct max value out of boot state
                        if(trqDiff0 > 0){
                            m.trqLimit = m.trqValParam.max;
                            m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
                            m.setTrqLimit();
                        }
                        if((m.status & 0xF0) == 0x40){
                            torqueAverageFast[motorNbr] = m.trqValParam.mean;
                            torqueMaxFast[motorNbr]     = m.trqValParam.max;
                            motorState[motorNbr]        = MOTOR_BOOT_STATE_WAIT_FOR_IDLE;
                        }
                        break;
                    }
                    case MOTOR_BOOT_STATE_WAIT_FOR_IDLE:
                        // Status exactly 1 or 5 ends boot. The final limit is kept as the boot
                        // limit, and timeCtr is set to 25 so that MOTOR_BOOT_STATE_DONE sends a
                        // goto to target 0 on its first tick.
                        if((m.status == 0x01) || (m.status == 0x05))
                        {
                            pauseApplyData(motorNbr);
                            bootTrqLimit[motorNbr] = m.trqLimit;
                            motorState[motorNbr]   = MOTOR_BOOT_STATE_DONE;
                            timeCtr[motorNbr]      = CTR_VAL_1_SEC;
                            m.targetPosition16     = 0;
                            lastTargetPos[motorNbr]= 0;
                        }
                        if(endpointFound(m) && (m.trqVal < m.trqLimit)){
                            m.trqLimit = m.trqVal - TORQUE_OFFSET / 10;
                            m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
                            m.setTrqLimit();
                        }
                        break;
                    case MOTOR_BOOT_STATE_DONE:
                        // Resends the goto every 26 ticks, about 1 s: 25 triggers a send and a
                        // reset to 0, then it counts back up.
                        if(timeCtr[motorNbr] == CTR_VAL_1_SEC){
                            m.sendGotoPacket(1,1,0,targetVelocity[motorNbr]);
                            timeCtr[motorNbr] = 0;
                        }else{
                            timeCtr[motorNbr]++;
                        }
                        
                        // Driving starts with target 0 and velocity 0. All motors reach this point
                        // only through STATE_ADJUST_PARAMETERS, after the rig is read again and
                        // initial values are resent.
                        if(state == STATE_ADJUST_PARAMETERS){
                            motorState[motorNbr] = MOTOR_DRV_STATE_GOTO_ENDPOINT;//indicates we are ready to drive
                            lastTargetPos[motorNbr] = 0;
                            m.targetPosition16 = 0;
                            targetVelocity[motorNbr] = 0;
                            timeCtr[motorNbr] = 0;
                            
                            m.sendGotoPacket(1,1,0,targetVelocity[motorNbr]);
                        }
                        break;
                    case MOTOR_DRV_STATE_GOTO_ENDPOINT:
                        // Positions 65335 and above, or 200 and below, count as an endpoint.
                        if((m.actualPosition16 >= 65335) || (m.actualPosition16 <= 200)){//endpoint reached
                            epReached[motorNbr] = true;
                        }
                        
                        if(epReached[motorNbr]){
                            timeCtr[motorNbr]         = 0;
                            epReached[motorNbr]       = false;
                            // Flips the target each time an endpoint is reached: 0 becomes 65535
                            // and 65535 becomes 0.
                            lastTargetPos[motorNbr]   = 65535 - lastTargetPos[motorNbr];
                            m.targetPosition16       = lastTargetPos[motorNbr];
                            m.sendGotoPacket(1,1,0,targetVelocity[motorNbr]);
                            motorState[motorNbr] = MOTOR_DRV_STATE_WAIT_FOR_POS;
                            if(initTrqLimit[motorNbr])resumeApplyData(motorNbr);
                        }
                    
                        // Resends the goto every 51 ticks, about 2 s, in case a packet was missed.
                        if(timeCtr[motorNbr] == CTR_VAL_2_SEC){
                            m.sendGotoPacket(1,1,0,targetVelocity[motorNbr]);
                            timeCtr[motorNbr] = 0;
                        }else{
                            timeCtr[motorNbr]++;
                        }
                        break;
                    case MOTOR_DRV_STATE_WAIT_FOR_POS:
                        //throw away data until the motor has left the endpoint region
                        if(initTrqLimit[motorNbr]){
                            if((m.actualPosition16 > 1000) && (m.actualPosition16 < 64535)){
                                resumeApplyData(motorNbr);
                                motorState[motorNbr] = MOTOR_DRV_STATE_WAIT_FOR_POS_DONE;
                            }
                        }else{
                            // Later passes skip data until the motor is inside 10000..55000, and
                            // switch the charts to the drive difference model.
                            if((m.actualPosition16 > 10000) && (m.actualPosition16 < 55000)){
                                setChartModel(CHART_MODEL_DIFF);
                                resumeApplyData(motorNbr);
                                motorState[motorNbr] = MOTOR_DRV_STATE_WAIT_FOR_POS_DONE;
                            }
                        }
                        // A motor that has not left the endpoint region after about 50 ticks, 2 s,
                        // goes back to MOTOR_DRV_STATE_GOTO_ENDPOINT and receives the goto again.
                        if(timeCtr[motorNbr] == CTR_VAL_2_SEC){//timeout, go again for endpoint
                            motorState[motorNbr] = MOTOR_DRV_STATE_GOTO_ENDPOINT;
                        }else{
                            timeCtr[motorNbr]++;
                        }
                        break;
                    case MOTOR_DRV_STATE_WAIT_FOR_POS_DONE:
                        // On passes after the first, every batch of more than 9 difference records
                        // steps p gain and may raise the limit. Statistics are then reset so the
                        // next batch is measured with the new values.
                        if(m.actualDiffParam.recCount > 9){//enough records. time to perform adjustment
                            if(!adjustingDone[motorNbr] && !initTrqLimit[motorNbr]){
                                pauseApplyData(motorNbr);
                                incrementPGain(m);
                                adjustTrqLimit(m);
                                lastDrvDiffAvg[motorNbr]   = m.actualDiffParam.mean;//save for later logging/presentation to user
                                dbgCount[motorNbr] ++;
                                resetApplyData(motorNbr);
                                resumeApplyData(motorNbr);
                            }
                        }
                        // The first pass ends on leaving 1000..64535. adjustTrqLimit then sets the
                        // drive torque limit and p gain from the torque measured over the pass,
                        // and the motor turns round.
                        if(initTrqLimit[m.nbr]){
                            if(((m.actualPosition16 < 1000) || (m.actualPosition16 > 64535)) && !adjustingDone[motorNbr]){
                                pauseApplyData(motorNbr);
                                motorState[motorNbr]   = MOTOR_DRV_STATE_GOTO_ENDPOINT;
                                adjustTrqLimit(m);
                                resetApplyData(motorNbr);
                            }
                        }else{
                            // Later passes turn round on leaving 10000..55000, without changing
                            // the limit.
                            if(((m.actualPosition16 < 10000) || (m.actualPosition16 > 55000)) && !adjustingDone[motorNbr]){
                                pauseApplyData(motorNbr);
                                motorState[motorNbr]   = MOTOR_DRV_STATE_GOTO_ENDPOINT;
                            }
                        }
                        if(adjustingDone[motorNbr]){//we are done adjusting drive parameters
                            pauseApplyData(motorNbr);
                            resetApplyData(motorNbr);
                            m.lastDriveDiffMean        = lastDrvDiffAvg[motorNbr];//save for multi motor sync
                            motorState[motorNbr]   = MOTOR_STATE_DONE;
                        }
                        break;
                    case MOTOR_STATE_DONE:
                        // A motor that never had its limit changed gets
                        // back the limit saved before autoconfig started.
                        if(m.trqLimit == INIT_TRQ_LIMIT){//restore original torque limit if still at initial value
                            m.trqLimit = copyMrcu.mdr[activeMdr].motor[motorNbr].trqLimit;
                            m.setTrqLimit();
                        }
                        break;
                    default:
                        break;
                }
                
                // A high nibble of 0x10 disables the motor in any state and ends its run.
                if((m.status & 0xF0) == 0x10){
                    m.valid = false;//disable motor
                    pauseApplyData(motorNbr);
                    motorState[motorNbr] = MOTOR_STATE_DONE;
                }
            
                // In the states from MOTOR_BOOT_STATE_BEGIN to MOTOR_BOOT_STATE_WAIT_FOR_SLOW,
                // status exactly 1 ends the motor's run. MOTOR_BOOT_STATE_WAIT_FOR_IDLE is
                // excluded, because there status 1 means boot has finished.
                if(motorState[motorNbr] > MOTOR_BOOT_STATE_IDLE){
                    if(motorState[motorNbr] < MOTOR_BOOT_STATE_WAIT_FOR_IDLE){
                        if(m.status == 1){
                            m.valid = false;
                            pauseApplyData(motorNbr);
                            motorState[motorNbr] = MOTOR_STATE_DONE;
                        }
                    }
                }
            
                // Status 5 counts as an error only from MOTOR_BOOT_STATE_DONE onward. Earlier,
                // MOTOR_BOOT_STATE_WAIT_FOR_IDLE accepts it as the end of boot.
                if(m.status == 5){
                    if(motorState[motorNbr] >= MOTOR_BOOT_STATE_DONE){
                        //unrecoverable error, stop this motor, tell user, continue with other motors
                        motorState[motorNbr]  = MOTOR_STATE_DONE;
                        userAdviceString[motorNbr] = "ERROR";
                        errorOccured[motorNbr]= true;
                        globalErrorOccured    = true;
                    }
                }else{
                    // Any other status clears the advice text and the error flag in the same tick.
                    // This includes "unable to move motor" text set earlier in the switch.
                    userAdviceString[motorNbr] = "";
                    errorOccured[motorNbr]     = false;
                }
            }
        }
    }
  
    /**
     * Ends the panel's work. It parks both state machines, restores the saved parameters when a
     * run was started but did not succeed, keeps or deletes the log, stops both timers, and drops
     * the connection and the model.
     */
    public void close(){
        state = STATE_CLOSED_WITHOUT_SUCCESS_DONE;
        motorState[0] = MOTOR_STATE_DONE;
        motorState[1] = MOTOR_STATE_DONE;
        motorState[2] = MOTOR_STATE_DONE;
        motorState[3] = MOTOR_STATE_DONE;
        
        if(null != logFile){
            if(false == success){
                sendOriginalValuesToMrcu();
                // Spins on the calling thread, without sleeping, until the send thread sets
                // isDone.
                while(false == sendDataThreadDone.isDone){
                    //wait for done...
                }
                logFile.close();
                saveLogFile();
            }else{
                logFile.deleteFile();
            }
        }
        // Both the timers and their tasks are cancelled before disconnecting and before mrcu is
        // set to null.
        smTimer.cancel();
        getDataTimer.cancel();
        
        smTask.cancel();
        getDataTask.cancel();
        
        disconnect();
        mrcu.unsubscribe();
        mrcu = null;        
    }
  
    /**sets up all components and creates a MRCU instance for lens autoconfig*/
    public LensParameterAutoConfigPanel() {
        initComponents();
        initCharts();
        playButton.setSelected(true);
        // initCharts needs the Chart2D components created by initComponents. mrcu must exist
        // before initVariables, which reads mrcu.mdr[activeMdr] and resets its statistics.
        mrcu     = new Mrcu();
        copyMrcu = new Mrcu();
        copyMrcu.applyStaticLensSettings(3);
        paramTable = new ParamTable();
        
        smTimer      = new java.util.Timer();
        getDataTimer = new java.util.Timer();
        smTask       = new StateMachineTask();
        getDataTask  = new GetMrcuDataTask();         
        initVariables();
        saveLogFileButton.setEnabled(false);
        // The timers start before the ThreadDone objects exist. With state at STATE_INVALID after
        // initVariables, neither task reads those objects until go() runs.
        smTimer.schedule(smTask, 0, STATE_MACHINE_CYCLE_TIME_MS);
        getDataTimer.schedule(getDataTask,0, 20);
        getDataThreadDone = new ThreadDone();
        sendDataThreadDone = new ThreadDone();
        hasConnected = false;
        
        progressBar.setEnabled(true);
        progressBar.setValue(0);
        progressBar.setMinimum(0);
        
        progressBar.setStringPainted(true);
    }
  
    /**
     * Returns the run to a clean start: state is STATE_INVALID, the charts are cleared and back in
     * the torque model, and every motor is waiting with fresh statistics. Callers set state
     * afterwards when they want the run to continue.
     */
    private void initVariables(){
        globalTimeCtr = 0;
        state = STATE_INVALID;
        keepGotoAliveCounter = 0;
        success = false;
        keepGotoAlive = false;
        pauseGetData = false;
        unableToMoveMotors = false;
        globalErrorOccured = false;
        
        clearCharts();
        setChartModel(CHART_MODEL_TRQ);
        
        mrcu.clearArrived();
        for(int i = 0;i < 4;i++){
            userAdviceString[i]  = "";
            unableToMoveMotor[i] = false;
            adjustingDone[i]     = false;
            motorIsNotMoving[i]  = false;
            // 0xFFFF here is overwritten with 0 before driving starts, in both
            // MOTOR_BOOT_STATE_WAIT_FOR_IDLE and MOTOR_BOOT_STATE_DONE.
            lastTargetPos[i]     = 0xFFFF;
            lastActualPosition[i]      = 0;
            lastDrvDiffAvg[i]    = 0;
            lastDrvDiffStdDev[i] = 0;
            targetVelocity[i]    = 128;
            dbgCount[i]          = 0;
            lastDebugGraphVal[i] = 0;
            timeCtr[i]           = 0;
            bootTrqLimit[i]      = 0;
            // True means the next drive pass of this motor is its first, which sets the drive
            // torque limit and the first p gain estimate.
            initTrqLimit[i]      = true;
            motorState[i]        = MOTOR_STATE_WAIT_FOR_BEGIN;
            errorOccured[i]      = false;
            epReached[i]         = false;
            
            resetApplyData(i);
        }
        updateChartLabels();
    }

    /**
     * Creates the six-trace arrays for both charts and the two fixed y ranges. It must run before
     * any call to clearCharts or setChartModel.
     */
    private void initCharts(){
        chartValueIteration = 0;
        
        chartValueTracesAB = new ITrace2D[TRACES_PER_CHART];
        chartValueTracesCD = new ITrace2D[TRACES_PER_CHART];
        
        yRangePolicyTorque  = new RangePolicyFixedViewport(new Range(0, TRQ_RANGE_MAX_VALUE));
        yRangePolicyDiff = new RangePolicyFixedViewport(new Range(0, DIF_RANGE_MAX_VALUE));
        initChart(logChartAB,chartValueTracesAB);
        initChart(logChartCD,chartValueTracesCD);
    }
  
    private void initChart(Chart2D chart,ITrace2D[] traces){
        chart.setPaintLabels(false);
        chart.setOpaque(true);
        chart.setGridColor(Color.GRAY);
        chart.setBackground(Color.BLACK);
        chart.setForeground(Color.WHITE);
        
        chart.getAxisX().setPaintScale(true);
        chart.getAxisX().setPaintGrid(true);
        chart.getAxisY().setPaintScale(true);
        chart.getAxisY().setPaintGrid(true);
        
        chart.getAxisY().getAxisTitle().setTitle("");
        chart.getAxisX().getAxisTitle().setTitle("");
        // Starts in the torque range. setChartModel swaps the range policy when the model changes.
        chart.getAxisY().setRangePolicy(yRangePolicyTorque);
        
        chart.getAxisY().setPaintScale(false);
        
        chart.setPaintLabels(true);
        
        // One trace per colour, each keeping at most 200 points, so older points drop off as new
        // ones arrive.
        for(int i = 0;i < 6;i++){
            
            ITrace2D trace = new Trace2DLtd(DEFAULT_TRACE_LENGTH);
            trace.setColor(traceColors[i]);  
            trace.setName(".");
            traces[i] = trace;
            chart.addTrace(trace);
        }
        
    }
    
    /**
     * Switches both charts' y range and enables only the label pair that matches the model: torque
     * limit labels for the torque model, p gain labels for the difference model.
     */
    private void setChartModel(int model){
        boolean enablePgain = false;
        boolean enableTorque = false;
        
        chartModel = model;
        if(CHART_MODEL_TRQ == model){
            logChartAB.getAxisY().setRangePolicy(yRangePolicyTorque);
            logChartCD.getAxisY().setRangePolicy(yRangePolicyTorque);
            enableTorque = true;
        }else if(CHART_MODEL_DIFF == model){
            logChartAB.getAxisY().setRangePolicy(yRangePolicyDiff);
            logChartCD.getAxisY().setRangePolicy(yRangePolicyDiff);
            enablePgain = true;
        }
        
        valueTrace0_A.setEnabled(enableTorque);
        valueTrace0_B.setEnabled(enableTorque);
        valueTrace0_C.setEnabled(enableTorque);
        valueTrace0_D.setEnabled(enableTorque);
        
        labelTrace0_A.setEnabled(enableTorque);
        labelTrace0_B.setEnabled(enableTorque);
        labelTrace0_C.setEnabled(enableTorque);
        labelTrace0_D.setEnabled(enableTorque);
        
        valueTrace1_A.setEnabled(enablePgain);
        valueTrace1_B.setEnabled(enablePgain);
        valueTrace1_C.setEnabled(enablePgain);
        valueTrace1_D.setEnabled(enablePgain);
        
        labelTrace1_A.setEnabled(enablePgain);
        labelTrace1_B.setEnabled(enablePgain);
        labelTrace1_C.setEnabled(enablePgain);
        labelTrace1_D.setEnabled(enablePgain);
    }
    
    /**
     * Shows each motor's torque limit, and its p gain both raw and divided by 64. For example p
     * gain 32 is shown as "32 (0.50)".
     */
    private void updateChartLabels(){
        Mrcu.Motor motor;
        int[] val = new int[2];
        
        for(int mNbr = 0;mNbr < 4;mNbr++){
            motor = mrcu.mdr[activeMdr].motor[mNbr];
            val[TRACE_VALUE_0] = motor.trqLimit;
            val[TRACE_VALUE_1] = motor.pGain;
            if(mNbr == 0){
                valueTrace0_A.setText(String.format("%d", val[TRACE_VALUE_0]));
                valueTrace1_A.setText(String.format("%d (%.2f)", val[TRACE_VALUE_1],val[TRACE_VALUE_1]/64.0F));
            }else if(mNbr == 1){
                valueTrace0_B.setText(String.format("%d", val[TRACE_VALUE_0]));
                valueTrace1_B.setText(String.format("%d (%.2f)", val[TRACE_VALUE_1],val[TRACE_VALUE_1]/64.0F));
            }else if(mNbr == 2){
                valueTrace0_C.setText(String.format("%d", val[TRACE_VALUE_0]));
                valueTrace1_C.setText(String.format("%d (%.2f)", val[TRACE_VALUE_1],val[TRACE_VALUE_1]/64.0F));
            }else if(mNbr == 3){
                valueTrace0_D.setText(String.format("%d", val[TRACE_VALUE_0]));
                valueTrace1_D.setText(String.format("%d (%.2f)", val[TRACE_VALUE_1],val[TRACE_VALUE_1]/64.0F));
            }
        }
        
    }
    
    private void updateCharts(){
        int valueToShow,chartNbr;
        int val = 0,motorNbr;
        Mrcu.Motor m;
        
        // Points are added only while the play button is selected. The labels and the log below
        // are updated on every call.
        if(playButton.isSelected()){
            m = mrcu.mdr[activeMdr].motor[0];
            valueToShow = 0;
            motorNbr    = 0;
            
            for(chartNbr = 0;chartNbr < 2;chartNbr++){//for each chart
                for(int traceNbr = 0;traceNbr < TRACES_PER_CHART;traceNbr++){//for each valueset
                    
                    m = mrcu.mdr[activeMdr].motor[motorNbr];
                    if(m.valid){
                        switch(valueToShow){
                            case TRACE_VALUE_0:
                                if(chartModel == CHART_MODEL_TRQ){
                                    val = m.trqVal;
                                }else if(chartModel == CHART_MODEL_DIFF){
                                    val = UINT_ABS(m.trueActualDiff);
                                }
                                break;
                            case TRACE_VALUE_1:
                                if(chartModel == CHART_MODEL_TRQ){
                                    val = m.trqLimit;
                                }else if(chartModel == CHART_MODEL_DIFF){
                                    val = m.pGain * CHART_P_GAIN_SCALER;
                                }
                                break;
                            case TRACE_VALUE_2:
                                chartValueTracesAB[traceNbr].setVisible(false);
                                val = 0;//not used yet
                                break;
                        }
                        if(chartNbr == 0){
                            chartValueTracesAB[traceNbr].addPoint(new TracePoint2D(chartValueIteration, val));
                        }else{
                            chartValueTracesCD[traceNbr].addPoint(new TracePoint2D(chartValueIteration, val));
                        }
                    }
                    // After the third trace of a motor, trace values restart at 0 for the next
                    // motor. Together with the increment after the inner loop, this maps motors 0
                    // and 1 to chart AB and motors 2 and 3 to chart CD.
                    if(traceNbr == 2){
                        valueToShow = 0;
                        motorNbr++;
                    }else{
                        valueToShow++;
                    }
                }
                valueToShow = 0;
                motorNbr++;
            }
            chartValueIteration++;
        }
        updateChartLabels();
        
        int[] status,pGain,pwm,trqLimit,diff,pos;
        status = new int[4];
        pGain = new int[4];
        pwm = new int[4];
        trqLimit = new int[4];
        diff = new int[4];
        pos = new int[4];
        
        for(motorNbr = 0;motorNbr < 4;motorNbr++){
            
            m = mrcu.mdr[activeMdr].motor[motorNbr];
            
            status[motorNbr] = m.status;
            pGain[motorNbr] = m.pGain;
            pwm[motorNbr] = m.trqVal;
            trqLimit[motorNbr] = m.trqLimit;
            // The difference is folded with UINT_ABS, and the position is divided by 32 before
            // logging.
            diff[motorNbr] = UINT_ABS(m.trueActualDiff);
            pos[motorNbr]  = (int)(m.actualPosition16 / MOTOR_ACT_POS_DIV);
            
        }
        
        logFile.appendValues(state,motorState,status,pGain,trqLimit,pwm,diff,pos);
    }
    
    /**
     * Empties all twelve traces and restarts the x value at 0.
     */
    private void clearCharts(){
        chartValueIteration = 0;
        for(int traceNbr = 0;traceNbr < TRACES_PER_CHART;traceNbr++){
            chartValueTracesAB[traceNbr].removeAllPoints();
            chartValueTracesCD[traceNbr].removeAllPoints();
        }
    }
    
    /**
     * Builds a one-bit mask from activeMdr: index 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives 8.
     * Only that board is read, and completion is reported on getDataThreadDone.
     */
    private void getActiveMdrData(){
        int mdrMask=0;
        if(activeMdr == 0)mdrMask = 1;
        if(activeMdr == 1)mdrMask = 2;
        if(activeMdr == 2)mdrMask = 4;
        if(activeMdr == 3)mdrMask = 8;

        GetRigDataThread getRigData = new GetRigDataThread(this,mrcu,progressBar,null,getDataThreadDone);
        getRigData.setMcusToGetDataFrom(false,mdrMask);
        getRigData.start();
    }
  
    /**
     * Reads every board of the rig. Completion is reported on getDataThreadDone.
     */
    private void getAllRigData(){
        GetRigDataThread getRigData = new GetRigDataThread(this,mrcu,progressBar,null,getDataThreadDone);
        getRigData.start();
    }
    
    /**
     * Scans all four boards in order and writes into activeMdrs, in turn, each board with at least
     * one motor in group 48.
     */
    private void findActiveMdrs(){
        int cnt = 0;
        Mrcu.Motor m;
        boolean fizMotorFound = false;

        for(int mdrNbr = 0;mdrNbr < 4;mdrNbr++){
            for(int motorNbr = 0;motorNbr < 4;motorNbr++){
                m = mrcu.mdr[mdrNbr].motor[motorNbr];
                if(m.group == 48){
                    fizMotorFound = true;
                }
            }
            if(fizMotorFound){
                activeMdrs[cnt] = mdrNbr;
                cnt++;
                fizMotorFound = false;
            }
        }
        fizMotorFound = false;
    }
    
    /**
     * Asks the active board to reboot. STATE_START_REBOOT calls this on every tick until all four
     * motors report 3 in the low nibble of status.
     */
    private void startReboot(){
        //send reboot packet
        pauseGetData = false;
        mrcu.mdr[activeMdr].reboot(0);
    }
    
    /**
     * Connects in daisy mode only when no connection exists, and records that it did, so that
     * disconnect() closes only a connection this panel opened.
     */
    private boolean connect(){
        try{
            if( false == mrcu.getPacketManager().isConnected()){
                hasConnected = true;
                mrcu.getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
            }
            return true;
        }catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "unable to connect");
            return false;
        }
    }
    
    private void disconnect(){
        try {
            if(hasConnected){
                mrcu.getPacketManager().disconnect();
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "exception while disconnecting");
        }
    }
    
    /**
     * Does nothing if connecting fails. Otherwise it replaces any earlier log file, sends the lens
     * configuration, and starts a new run from the first board.
     */
    public void go(){
            
        if( connect() ){
        
            if(logFile != null){
                logFile.deleteFile();
            }
            saveLogFileButton.setEnabled(false);
            logFile = new AutoParamFileLogger();
            logFile.createAndOpen("LensAutoConfig_logFile");
            startButton.setEnabled(false);
            
            initVariables();
            sendMrcuLensConfig();
            loopCtr = 0;
            firstInit = true;
            // Set last, because the state machine thread acts as soon as it sees STATE_BEGIN, and
            // everything above must be ready by then.
            state = STATE_BEGIN;
        }
    }
  
    /**
     * Sends the lens configuration up to three times, waiting 500 for a reply after each send. The
     * first reply ends the loop; after three timeouts the run goes on without one.
     */
    public void sendMrcuLensConfig(){
        mrcu.activeLensParamConfig = 1;
        int retriesLeft = 3;
    
        try{
            while(retriesLeft != 0){

                mrcu.requestParamSetResponse = true;
                mrcu.setLensConfig();
        
                boolean timeOut = mrcu.waitForLensConfig(500);
                if(false == timeOut){
                    retriesLeft = 0;
                }else{
                    retriesLeft--;
                }
            }
        }catch(InterruptedException ex){
            System.err.println("Interrupted exception trying to send lens config word");
        }
        mrcu.requestParamSetResponse = false;
    }
  
  
    public void setPacketManager(PacketManager newPacketManager){
        mrcu.setPacketManager(newPacketManager);
    }
    
    /**
     * Labels each motor with RigDefs.motorTypes indexed by its type, so the dialog text and the
     * labels name the motor types of the active board.
     */
    private void setMotorLogicalNames(){
        Mrcu.Mdr mdr = mrcu.mdr[activeMdr];
        
        MotorALabel.setText(RigDefs.motorTypes[mdr.motor[0].type]+":");
        MotorBLabel.setText(RigDefs.motorTypes[mdr.motor[1].type]+":");
        MotorCLabel.setText(RigDefs.motorTypes[mdr.motor[2].type]+":");
        MotorDLabel.setText(RigDefs.motorTypes[mdr.motor[3].type]+":"); 
    }
    
    private void updateStatusLabels(){
        updateLabel(statusLabelA,0);
        updateLabel(statusLabelB,1);
        updateLabel(statusLabelC,2);
        updateLabel(statusLabelD,3);
    }
    
    /**
     * Advice text, shown in red, takes priority over the state text. An empty string shows the
     * state name in black.
     */
    private void updateLabel(JLabel label,int nbr){
        if(userAdviceString[nbr].equals("")){
            label.setText(motorLogicalStateString[motorState[nbr]]);
            label.setForeground(Color.black);
        }else{
            label.setText(userAdviceString[nbr]);
            label.setForeground(Color.red);
        }
    }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    progressBar = new JProgressBar();
    statusTextLabel = new JLabel();
    statusLabel = new JLabel();
    startButton = new JButton();
    playButton = new JToggleButton();
    statusPanel = new JPanel();
    MotorALabel = new JLabel();
    MotorBLabel = new JLabel();
    MotorCLabel = new JLabel();
    MotorDLabel = new JLabel();
    statusLabelA = new JLabel();
    statusLabelB = new JLabel();
    statusLabelC = new JLabel();
    statusLabelD = new JLabel();
    logChartCD = new Chart2D();
    logChartAB = new Chart2D();
    labelTrace0_A = new JLabel();
    labelTrace1_A = new JLabel();
    labelTrace0_B = new JLabel();
    labelTrace1_B = new JLabel();
    labelTrace0_C = new JLabel();
    labelTrace1_C = new JLabel();
    labelTrace0_D = new JLabel();
    labelTrace1_D = new JLabel();
    valueTrace1_A = new JLabel();
    valueTrace0_A = new JLabel();
    valueTrace0_B = new JLabel();
    valueTrace1_B = new JLabel();
    valueTrace0_C = new JLabel();
    valueTrace1_C = new JLabel();
    valueTrace0_D = new JLabel();
    valueTrace1_D = new JLabel();
    saveLogFileButton = new JButton();

    setLayout(new AbsoluteLayout());

    add(progressBar, new AbsoluteConstraints(10, 390, 590, -1));

    statusTextLabel.setText("status:");
    add(statusTextLabel, new AbsoluteConstraints(10, 20, -1, -1));

    statusLabel.setText("waiting");
    add(statusLabel, new AbsoluteConstraints(60, 20, -1, -1));

    startButton.setText("start");
    startButton.setToolTipText("start auto adjusting of parameters");
    startButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        startButtonActionPerformed(evt);
      }
    });
    add(startButton, new AbsoluteConstraints(540, 10, -1, -1));

    playButton.setIcon(new ImageIcon(getClass().getResource("/icons/media-playback-start.png"))); // NOI18N
    playButton.setToolTipText("start/pause of visualizing data in graph");
    playButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        playButtonActionPerformed(evt);
      }
    });
    add(playButton, new AbsoluteConstraints(260, 10, -1, -1));

    statusPanel.setLayout(new AbsoluteLayout());

    MotorALabel.setForeground(new Color(0, 0, 255));
    MotorALabel.setText("MOTOR A:");
    statusPanel.add(MotorALabel, new AbsoluteConstraints(310, 10, -1, -1));

    MotorBLabel.setForeground(new Color(255, 0, 0));
    MotorBLabel.setText("MOTOR B:");
    statusPanel.add(MotorBLabel, new AbsoluteConstraints(310, 90, -1, -1));

    MotorCLabel.setForeground(new Color(0, 0, 255));
    MotorCLabel.setText("MOTOR C:");
    statusPanel.add(MotorCLabel, new AbsoluteConstraints(310, 180, -1, -1));

    MotorDLabel.setForeground(new Color(255, 0, 0));
    MotorDLabel.setText("MOTOR D:");
    statusPanel.add(MotorDLabel, new AbsoluteConstraints(310, 260, -1, -1));

    statusLabelA.setText("waiting");
    statusPanel.add(statusLabelA, new AbsoluteConstraints(380, 10, -1, -1));

    statusLabelB.setText("waiting");
    statusPanel.add(statusLabelB, new AbsoluteConstraints(380, 90, -1, -1));

    statusLabelC.setText("waiting");
    statusPanel.add(statusLabelC, new AbsoluteConstraints(380, 180, -1, -1));

    statusLabelD.setText("waiting");
    statusPanel.add(statusLabelD, new AbsoluteConstraints(380, 260, -1, -1));

    logChartCD.setName("chart"); // NOI18N
    logChartCD.setPaintLabels(false);
    logChartCD.setPreferredSize(new Dimension(600, 400));
    statusPanel.add(logChartCD, new AbsoluteConstraints(10, 180, 290, 140));

    logChartAB.setName("chart"); // NOI18N
    logChartAB.setPaintLabels(false);
    logChartAB.setPreferredSize(new Dimension(600, 400));
    statusPanel.add(logChartAB, new AbsoluteConstraints(10, 10, 290, 140));

    labelTrace0_A.setForeground(new Color(0, 0, 255));
    labelTrace0_A.setText("torque limit:");
    statusPanel.add(labelTrace0_A, new AbsoluteConstraints(310, 30, -1, -1));

    labelTrace1_A.setForeground(new Color(0, 0, 255));
    labelTrace1_A.setText("p gain:");
    statusPanel.add(labelTrace1_A, new AbsoluteConstraints(310, 50, -1, -1));

    labelTrace0_B.setForeground(new Color(255, 0, 0));
    labelTrace0_B.setText("torque limit:");
    statusPanel.add(labelTrace0_B, new AbsoluteConstraints(310, 110, -1, -1));

    labelTrace1_B.setForeground(new Color(255, 0, 0));
    labelTrace1_B.setText("p gain:");
    statusPanel.add(labelTrace1_B, new AbsoluteConstraints(310, 130, -1, -1));

    labelTrace0_C.setForeground(new Color(0, 0, 255));
    labelTrace0_C.setText("torque limit:");
    statusPanel.add(labelTrace0_C, new AbsoluteConstraints(310, 200, -1, -1));

    labelTrace1_C.setForeground(new Color(0, 0, 255));
    labelTrace1_C.setText("p gain:");
    statusPanel.add(labelTrace1_C, new AbsoluteConstraints(310, 220, -1, -1));

    labelTrace0_D.setForeground(new Color(255, 0, 0));
    labelTrace0_D.setText("torque limit:");
    statusPanel.add(labelTrace0_D, new AbsoluteConstraints(310, 280, -1, -1));

    labelTrace1_D.setForeground(new Color(255, 0, 0));
    labelTrace1_D.setText("p gain:");
    statusPanel.add(labelTrace1_D, new AbsoluteConstraints(310, 300, -1, -1));

    valueTrace1_A.setText("0");
    statusPanel.add(valueTrace1_A, new AbsoluteConstraints(380, 50, -1, -1));

    valueTrace0_A.setText("0");
    statusPanel.add(valueTrace0_A, new AbsoluteConstraints(380, 30, -1, -1));

    valueTrace0_B.setText("0");
    statusPanel.add(valueTrace0_B, new AbsoluteConstraints(380, 110, -1, -1));

    valueTrace1_B.setText("0");
    statusPanel.add(valueTrace1_B, new AbsoluteConstraints(380, 130, -1, -1));

    valueTrace0_C.setText("0");
    statusPanel.add(valueTrace0_C, new AbsoluteConstraints(380, 200, -1, -1));

    valueTrace1_C.setText("0");
    statusPanel.add(valueTrace1_C, new AbsoluteConstraints(380, 220, -1, -1));

    valueTrace0_D.setText("0");
    statusPanel.add(valueTrace0_D, new AbsoluteConstraints(380, 280, -1, -1));

    valueTrace1_D.setText("0");
    statusPanel.add(valueTrace1_D, new AbsoluteConstraints(380, 300, -1, -1));

    add(statusPanel, new AbsoluteConstraints(10, 40, 601, 338));

    saveLogFileButton.setText("save log file");
    saveLogFileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveLogFileButtonActionPerformed(evt);
      }
    });
    add(saveLogFileButton, new AbsoluteConstraints(430, 10, -1, -1));
  }// </editor-fold>//GEN-END:initComponents

  private void startButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startButtonActionPerformed
    go();
  }//GEN-LAST:event_startButtonActionPerformed

  private void playButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_playButtonActionPerformed
    // Only swaps the icon. updateCharts and STATE_STORE read isSelected() directly.
    if(playButton.isSelected()){
      playButton.setIcon(new ImageIcon(getClass().getResource("/icons/media-playback-start.png")));
    }else{
      playButton.setIcon(new ImageIcon(getClass().getResource("/icons/media-playback-pause.png")));    
    }
  }//GEN-LAST:event_playButtonActionPerformed

  private void saveLogFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveLogFileButtonActionPerformed
      saveLogFile();
  }//GEN-LAST:event_saveLogFileButtonActionPerformed

  /**
   * Shows the log's path, with a note when the run did not finish, and sets the log to be kept.
   */
  private void saveLogFile(){
      String msg;
      
      if(false == success){
          msg = "The Program was not able to finish Parameter optimization\n";
      }else{
          msg = "";
      }
      msg = msg + "A log file has been saved to:\n\n"+logFile.getFilePath();
      JOptionPane.showMessageDialog(statusPanel, msg, "log file saved", JOptionPane.INFORMATION_MESSAGE);
      logFile.setStore(true);
  }

    /**
     * Gives each valid motor of the active board a low p gain of 12 and a torque limit of 3000,
     * then sends them on a background thread. Completion is reported on sendDataThreadDone, which
     * the caller's next state waits for.
     */
    private void sendInitialValues(){

        Mrcu.Motor m;
        
        for(int mdrNbr = 0;mdrNbr < 1;mdrNbr++){

            for(int i = 0;i < 4;i++){

                m = mrcu.mdr[activeMdr].motor[i];
                if(m.valid){//motor enabled?
                    m.pGain        = P_GAIN_MIN;
                    m.pStretch     = 64;
                    m.iGain        = 6;
                    m.trqLimit     = INIT_TRQ_LIMIT;
                    m.bootSpeed    = 8;
                    m.maxBootPwm   = 255;
                    m.maxPwm       = 255;
                    m.epMinBackoff = 1024;
                    m.epMaxBackoff = 1024;
                    m.velocityLimit= MAX_MRCU_FIZ_MOTOR_VELOCITY;
                }
            }
        }
        
        SendParamsThread sendParams = new SendParamsThread(this,mrcu,progressBar,3,false,sendDataThreadDone);
        sendParams.setMdr(activeMdr);
        sendParams.start();
    }

    /**
     * Copies the saved motor parameters back into mrcu and sends them on a background thread.
     * Completion is reported on sendDataThreadDone.
     */
    private void sendOriginalValuesToMrcu(){
        copyMrcu.copyMotorParamsTo(mrcu);
        SendParamsThread sendParams = new SendParamsThread(this,mrcu,progressBar,4,false,sendDataThreadDone);
        sendParams.start();
    }

    private void adjustTrqLimit(Mrcu.Motor m){
        //first call: derive torque limit and p gain from the measured torque
        if(initTrqLimit[m.nbr]){

            applyDriveTrqLimit(m);
            applyPGainToTrqLimit(m);
            // Passes before this one ran at velocity 0, set when leaving MOTOR_BOOT_STATE_DONE.
            // From here the goto packets use 128.
            targetVelocity[m.nbr] = 128;
            initTrqLimit[m.nbr] = false;
        }else{

            //raise torque limit if the measured maximum exceeds it
            if(m.trqValParam.max > m.driveTrqLimit){
                applyDriveTrqLimit(m);
            }
        }
    }
    
    /**
     * pauseApplyData and resumeApplyData switch the pwm, torque and drive difference statistics of
     * one motor between disableApply and enableApply. resetApplyData calls resetValues on all
     * three. The states pair these calls around each measuring phase.
     */
    private void pauseApplyData(int motorNbr){//during setup of drive parameters
        mrcu.mdr[activeMdr].motor[motorNbr].pwmValParam.disableApply();
        mrcu.mdr[activeMdr].motor[motorNbr].trqValParam.disableApply();
        mrcu.mdr[activeMdr].motor[motorNbr].actualDiffParam.disableApply();
    }
    
    private void resumeApplyData(int motorNbr){//during setup of drive parameters
        mrcu.mdr[activeMdr].motor[motorNbr].pwmValParam.enableApply();
        mrcu.mdr[activeMdr].motor[motorNbr].trqValParam.enableApply();
        mrcu.mdr[activeMdr].motor[motorNbr].actualDiffParam.enableApply();
    }
  
    private void resetApplyData(int motorNbr){//reset the arithmetic values of the models
        mrcu.mdr[activeMdr].motor[motorNbr].pwmValParam.resetValues();
        mrcu.mdr[activeMdr].motor[motorNbr].trqValParam.resetValues();
        mrcu.mdr[activeMdr].motor[motorNbr].actualDiffParam.resetValues();
    }

    /**
     * Treats values above 32767 as negative 16-bit values and folds them to a distance from 65535.
     * For example 65530 gives 5, while 1200 stays 1200.
     */
    public int UINT_ABS(int val){
        if(val > Short.MAX_VALUE){
            return 65535 - val;
        }else{
            return val;
        }
    }
    
    private void applyBootTrqLimit(Mrcu.Motor m){
        //apply 1.4x average torque plus offset as torquelimit
        int max = (int)( ( (double)torqueAverageSlow[m.nbr] * AVRG_TO_MAX_CONVERSION_FACTOR ) + TORQUE_OFFSET );
        // For example a slow average of 500 gives 500 x 1.4 + 200 = 900. An average of 1500 gives
        // 2300, clamped to 2000, and an average of 200 gives 480, raised to 600.
        m.trqLimit = max;
        m.trqLimit = applyRange(m.trqLimit,MIN_TORQUE_LIMIT,MAX_TORQUE_LIMIT);
        m.setTrqLimit();
    }
    
    private void applyDriveTrqLimit(Mrcu.Motor m){
        //use the max torque measured while driving, not below the boot torque limit
        int min = bootTrqLimit[m.nbr];
        m.driveTrqLimit = m.trqValParam.max;
        m.trqLimit = m.driveTrqLimit;
        
        // The lower bound is the boot limit, but never less than 600. For example boot limit 900
        // with a measured maximum of 750 gives 900, and a maximum of 1200 gives 1200.
        // driveTrqLimit keeps the unclamped maximum.
        if(min < MIN_TORQUE_LIMIT){
            min = MIN_TORQUE_LIMIT;
        }
        
        m.trqLimit = applyRange(m.trqLimit,min,MAX_TORQUE_LIMIT);
        m.setTrqLimit();
    }
    
    private void applyPGainToTrqLimit(Mrcu.Motor m){
        //start p gain close to correct value
        int stiffnessLevel = (m.trqLimit - MIN_TORQUE_LIMIT) / STIFFNESS_TRQ_STEP;
        // For example torque limit 1000 gives (1000 - 600) / 200 = 2 steps, so p gain 12 + 2 x 6 =
        // 24. Limit 1400 gives 36, capped at 30.
        m.pGain = P_GAIN_MIN + ( (stiffnessLevel) * STIFFNESS_PGAIN_STEP);
        m.pGain = applyRange(m.pGain,P_GAIN_MIN,30);
    }
  
    private void incrementPGain(Mrcu.Motor m){//during setup of drive parameters
        // Worked steps: a mean of 200 adds 1, 350 adds 4, and 500 adds 9. With p gain 44 and a
        // mean of 500, the result 53 is clamped to 48, which also ends adjusting. A mean of 150 or
        // less ends adjusting without a change.
        if(m.actualDiffParam.mean > MIN_DRIVE_DIFF){
            if(m.actualDiffParam.mean > MIN_DRIVE_DIFF_2){
                m.pGain += P_GAIN_STEP_SIZE_2;
            }
            if(m.actualDiffParam.mean > MIN_DRIVE_DIFF_3){
                m.pGain += P_GAIN_STEP_SIZE_3;
            }else{
                m.pGain +=P_GAIN_STEP_SIZE;
            }
      
            m.pGain = applyRange(m.pGain, P_GAIN_MIN, P_GAIN_MAX);
      
            m.setPGain();
            if(m.pGain == P_GAIN_MAX){
                adjustingDone[m.nbr] = true;
            }
        }else{
            adjustingDone[m.nbr] = true;
        }
    }
    
    /**
     * A motor counts as stopped at an endpoint when its velocity is at most 1 and its pwm is
     * exactly 128.
     */
    private boolean endpointFound(Mrcu.Motor m){
        if(m.velocity <= 1){
            if(m.pwm == 128){
                return true;
            }
        }
        return false;
    }
    
    // Returns false if the user gave up after a timeout or the wait was interrupted.
    private boolean getProcValues(ParameterHandling p,int[] addressesToGet,int numParams){
        boolean timeout;
        int userChoice;
        int retriesLeft = 2;
        boolean read = true;
        
        try{
            
            while(0 != retriesLeft){
                // Reads all the addresses but waits only on the last one, treating its arrival as
                // the arrival of the set. waitForArrival returns true on timeout, so two timeouts
                // in a row lead to the question to the user.
                p.readParamsByAddress(addressesToGet,numParams);
                timeout = p.getParameterByAddress(addressesToGet[numParams - 1]).waitForArrival(1000);
                if(timeout){
                    retriesLeft--;
                    
                    if(0 == retriesLeft){
                        userChoice = JOptionPane.showConfirmDialog(this,"timeout waiting for SPC parameters.\nRetry?","timeout",JOptionPane.YES_NO_CANCEL_OPTION);
                        // Only the first button (value 0) retries, with two more attempts. The
                        // other buttons, or closing the dialog, make the method return false.
                        if(JOptionPane.OK_OPTION == userChoice){
                            retriesLeft = 2;
                        }else{
                            read = false;
                        }
                    }
                }else{
                    retriesLeft = 0;
                }
            }
        }catch(InterruptedException ex){
            read = false;
            JOptionPane.showMessageDialog(this,"Interrupted waiting for proc params");
        }
        return read;
    }
  
    /**
     * Reads two groups of three processor parameters, keeps the direction and velocity registers,
     * and clears the arrival marks. It runs on the state machine thread, so that timer's ticks
     * wait while it blocks.
     */
    private void getProcParams(){
        int[] addressesToGet = new int[3];
        
        addressesToGet[0] = 25;
        addressesToGet[1] = 41;
        addressesToGet[2] = 57;
        boolean read = getProcValues(mrcu.procParams,addressesToGet,3);
        
        addressesToGet[0] = 8;
        addressesToGet[1] = 10;
        addressesToGet[2] = 12;
        // The combined result is false if either group failed.
        read &= getProcValues(mrcu.procVolatileParams,addressesToGet,3);
        
        focusDirectionRegister = mrcu.procParams.focusDirectionConfig.getValue();
        irisDirectionRegister = mrcu.procParams.irisDirectionConfig.getValue();
        zoomDirectionRegister = mrcu.procParams.zoomDirectionConfig.getValue();
        focusVelocityRegister = mrcu.procVolatileParams.focusVelocityConfig.getValue();
        irisVelocityRegister = mrcu.procVolatileParams.irisVelocityConfig.getValue();
        zoomVelocityRegister = mrcu.procVolatileParams.zoomVelocityConfig.getValue();
        
        mrcu.procParams.clearArrivals();
        mrcu.procVolatileParams.clearArrivals();
        
        // Marks the get as done, and successful only if all parameters were read.
        getDataThreadDone.isDone  = true;
        getDataThreadDone.success = read;
    }
    
    private void sendProcParams(int mode){
        switch(mode){
            case PROC_PARAMS_RESET:
                //clear the two low bits of the direction registers and set the calculated velocities
                mrcu.procParams.focusDirectionConfig.setValue(focusDirectionRegister & 0xFC);
                mrcu.procParams.irisDirectionConfig.setValue(irisDirectionRegister & 0xFC);
                mrcu.procParams.zoomDirectionConfig.setValue(zoomDirectionRegister & 0xFC);
        
                mrcu.procVolatileParams.focusVelocityConfig.setValue(focusVelocityRegister);
                mrcu.procVolatileParams.irisVelocityConfig.setValue(irisVelocityRegister);
                mrcu.procVolatileParams.zoomVelocityConfig.setValue(zoomVelocityRegister);
                break;
            case PROC_PARAMS_RELOAD:
                //restore original direction registers and reset velocities
                mrcu.procParams.focusDirectionConfig.setValue(focusDirectionRegister);
                mrcu.procParams.irisDirectionConfig.setValue(irisDirectionRegister);
                mrcu.procParams.zoomDirectionConfig.setValue(zoomDirectionRegister);
        
                mrcu.procVolatileParams.focusVelocityConfig.setValue(0);
                mrcu.procVolatileParams.irisVelocityConfig.setValue(0);
                mrcu.procVolatileParams.zoomVelocityConfig.setValue(0);                
                break;
            default:
                return;
        }
        // Both modes send on a background thread that reports on sendDataThreadDone. An unknown
        // mode returns before anything is sent.
        SendParamsThread sendProcParams = new SendParamsThread(this,mrcu,progressBar,5,false,sendDataThreadDone);
        sendProcParams.start();   
    }
    
    /**
     * Marks as valid each motor of the active board with a non-zero type and group. Motors failing
     * the test keep their current valid flag.
     */
    private void setMotorsValid(){
        Mrcu.Motor m;
        for(int motorNbr = 0;motorNbr < 4;motorNbr++){
            m = mrcu.mdr[activeMdr].motor[motorNbr];
            if((m.type != 0) && (m.group != 0)){
                m.valid = true;
            }
        }
    }
    
    private void addToList(int mNbr,int val){
    }
    
    private class ParamTable{
        
        public JTable table;
        public JScrollPane jScrollPane;
        
        /**
         * Six rows with fixed labels and a column each for torque limit, p gain and matching.
         * setFinalParams fills rows by motor type, and STATE_STORE shows the scroll pane inside
         * the final dialog.
         */
        public ParamTable(){
            jScrollPane = new JScrollPane();
            table = new JTable();
            table.setModel(new DefaultTableModel(
            new Object [][] {
                {"Focus Left", null, null, null},
                {"Focus Right", null, null, null},
                {"Iris Left", null, null, null},
                {"Iris Right", null, null, null},
                {"Zoom Left", null, null, null},
                {"Zoom Right", null, null, null}
            },
            new String [] {
                "Motor", "torque limit", "p gain", "matching"
            }
            ));
            
            jScrollPane.setViewportView(table);
            jScrollPane.setSize(new Dimension(300,125));
            jScrollPane.setPreferredSize(new Dimension(300,125));
        }
        
        /**
         * Matching values up to 50 read "good", up to 100 "OK", and above that "bad". The value is
         * added in brackets, so 73 gives "OK (73)". 0xFFFF, set for a chained but invalid motor,
         * shows as "N/A".
         */
        private void setRowValues(Mrcu.Motor m,int row){
            table.setValueAt(m.trqLimit,row,1);
            table.setValueAt(m.pGain,row,2);
            int matchVal = m.matchingValue;
            
            String matchString = "";
            if(matchVal <= 50){
                matchString = "good";
            }else if(matchVal <= 100){
                matchString = "OK";
            }else{
                matchString = "bad";
            }
            matchString = matchString+" ("+matchVal+")";
            if(matchVal == 0xFFFF){
                matchString = "N/A";
            }
            table.setValueAt(matchString,row,3);
        }
        
        public void setFinalParams(Mrcu.Mdr mdr){

            for(int motorNbr = 0;motorNbr < 4;motorNbr++){
                setFinalParams(mdr.motor[motorNbr]);
            }
        }
        
        /**
         * Type 5 fills row 0 and the following types fill the rows below in order, so 13 and 14
         * fill rows 4 and 5. Motors of other types leave the table unchanged.
         */
        private void setFinalParams(Mrcu.Motor m){
            switch(m.type){
                case 5:
                    setRowValues(m,0);
                    break;
                case 6:
                    setRowValues(m,1);
                    break;
                case 7:
                    setRowValues(m,2);
                    break;
                case 8:
                    setRowValues(m,3);
                    break;
                case 13:
                    setRowValues(m,4);
                    break;
                case 14:
                    setRowValues(m,5);
                    break;
                default:
                    break; 
            } 
        }
        
    }
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JLabel MotorALabel;
  private javax.swing.JLabel MotorBLabel;
  private javax.swing.JLabel MotorCLabel;
  private javax.swing.JLabel MotorDLabel;
  private javax.swing.JLabel labelTrace0_A;
  private javax.swing.JLabel labelTrace0_B;
  private javax.swing.JLabel labelTrace0_C;
  private javax.swing.JLabel labelTrace0_D;
  private javax.swing.JLabel labelTrace1_A;
  private javax.swing.JLabel labelTrace1_B;
  private javax.swing.JLabel labelTrace1_C;
  private javax.swing.JLabel labelTrace1_D;
  private info.monitorenter.gui.chart.Chart2D logChartAB;
  private info.monitorenter.gui.chart.Chart2D logChartCD;
  private javax.swing.JToggleButton playButton;
  private javax.swing.JProgressBar progressBar;
  private javax.swing.JButton saveLogFileButton;
  private javax.swing.JButton startButton;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JLabel statusLabelA;
  private javax.swing.JLabel statusLabelB;
  private javax.swing.JLabel statusLabelC;
  private javax.swing.JLabel statusLabelD;
  private javax.swing.JPanel statusPanel;
  private javax.swing.JLabel statusTextLabel;
  private javax.swing.JLabel valueTrace0_A;
  private javax.swing.JLabel valueTrace0_B;
  private javax.swing.JLabel valueTrace0_C;
  private javax.swing.JLabel valueTrace0_D;
  private javax.swing.JLabel valueTrace1_A;
  private javax.swing.JLabel valueTrace1_B;
  private javax.swing.JLabel valueTrace1_C;
  private javax.swing.JLabel valueTrace1_D;
  // End of variables declaration//GEN-END:variables


    private void calcSpcVelocity() {
        // For each group-48 motor on any board, stores its velocity in the register chosen by its
        // type: 5 or 6, 7 or 8, 13 or 14. When several motors share a register, the last one
        // scanned wins.
        int velo;
        Mrcu.Mdr mdr;
        Mrcu.Motor m;
        
        for(int mdrNbr = 0;mdrNbr < 4;mdrNbr++){
            mdr = mrcu.mdr[mdrNbr];
            for(int motorNbr = 0;motorNbr < 4;motorNbr++){
                m = mdr.motor[motorNbr];
                if(m.group == 48){
                    velo = calcSpcMotorVelocity(m);
                    if((m.type == 5) || (m.type == 6)){
                        focusVelocityRegister = velo;
                    }else if((m.type == 7) || (m.type == 8)){
                        irisVelocityRegister = velo;
                    }else if((m.type == 13) || (m.type == 14)){
                        zoomVelocityRegister = velo;
                    }
                }
            }
        }        
    }

    private int calcSpcMotorVelocity(Mrcu.Motor m) {
        int res = 0;
        
        //velocity is inversely proportional to the total travel, limited to the maximum
        if(m.totalTravel24 == 0){
            return MAX_SPC_FIZ_MOTOR_VELOCITY;
        }
        // For example a total travel of 100000 gives 62913600 / 100000 = 629. A travel of 50000
        // gives 1258, capped at 1024.
        res = (int)(62913600l /m.totalTravel24);
        if(res > MAX_SPC_FIZ_MOTOR_VELOCITY)res = MAX_SPC_FIZ_MOTOR_VELOCITY;
        return res;
    }

    private void calcMatchingValue(Mrcu.Mdr mdr) {

        for(int motorNbr = 0;motorNbr < 4;motorNbr++){
            calcMatchingValue(mdr.motor[motorNbr]);
        }
    }
    
    /**
     * Unchained motors keep their previous matchingValue. A chained valid motor gets the absolute
     * difference of the saved drive difference means, for example 320 against 250 gives 70. A
     * chained invalid motor gets 0xFFFF.
     */
    private void calcMatchingValue(Mrcu.Motor m){
        Mrcu.Motor mChained;
        int val = 0xFFFF;
        
        if(!m.chained)return;
        if(m.valid){
            mChained = mrcu.mdr[activeMdr].motor[m.chainedMotorIdx];
            val = m.lastDriveDiffMean - mChained.lastDriveDiffMean;
            if(val < 0)val = -val;
        }
        m.matchingValue = val;
    }
}
