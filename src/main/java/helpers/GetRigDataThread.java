/*
 * Background thread that reads configuration and status values from an Mrcu device and from up to
 * four MDR units with four motors each, updating a shared progress bar as it goes. run first
 * fetches the device-wide values if they are enabled and checks firmware compatibility, then
 * requests a fixed sequence of values for every motor of each enabled MDR. Each request goes
 * through getValues, which sends it, waits, retries, and asks the user after repeated timeouts. A
 * cancel from the user ends run through close, and completion and success are reported through the
 * ThreadDone flags. setMcusToGetDataFrom picks which units are read; the constructor enables all
 * of them.
 */
package helpers;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import panels.LensStiffnessLevelPanel;
import panels.MRCUTesterPanel;

public class GetRigDataThread extends Thread
{
    /**
     * Time allowed per attempt for a reply to arrive.
     */
    private static final int WAIT_TIMEOUT_MS = 500;
    /**
     * One progress unit is counted per successful request: four motors times five value types per
     * MDR, plus four device-wide value types.
     */
    private static final int PROGRESS_PER_MDR = 20;
    private static final int PROGRESS_MRCU = 4;
    private static final int PROGRESS_MAX = 4 * PROGRESS_PER_MDR + PROGRESS_MRCU;
    /**
     * Number of consecutive timeouts allowed before the user is asked whether to retry.
     */
    private static final int MAX_RETRIES = 2;
    
    /**
     * The value codes also index valueTypeString, so the two must stay in the same order.
     */
    private static final int MRCU_VALUE_BOOT_FLAGS      = 0;
    private static final int MRCU_VALUE_DEVICE_NAME     = 1;
    private static final int MRCU_VALUE_PAGE_ZERO       = 2;
    private static final int MRCU_VALUE_EEPROM          = 3;
    
    private static final int MOTOR_VALUE_CVSN_FACTOR    = 4;
    private static final int MOTOR_VALUE_PARAMS_PART_1  = 5;
    private static final int MOTOR_VALUE_PARAMS_PART_2  = 6;
    private static final int MOTOR_VALUE_STATUS_INFO    = 7;
    private static final int MOTOR_VALUE_LSW_VALUES     = 8;
    
    private static final String[] valueTypeString = {
        "boot flags",
        "device name",
        "page zero values",
        "eeprom state",
        "conversion factor",
        "parameters part 1",
        "parameters part 2",
        "status info",
        "ref switch values"
    };
    
    private int maxProgress;
    private int progress;
    private Component comp;
    private Mrcu mrcu;
    private JProgressBar pb;
    private JProgressBar backupProgressBar;
    private MRCUTesterPanel mrcuPanel;
    private LensStiffnessLevelPanel lensPanel;
    private String progressString;
    private ThreadDone done;
    private boolean requestUser;
    private boolean getCommonMrcuData;
    /**
     * One flag per MDR at indices 0 to 3, filled in by setMcusToGetDataFrom.
     */
    private boolean mdrEnable[] =  new boolean[4];;

    public GetRigDataThread(Component cmp, Mrcu m, JProgressBar progressBar,
            MRCUTesterPanel mT, ThreadDone d) {
        
        comp = cmp;
        progress = 0;
        mrcu = m;
        backupProgressBar = progressBar;
        pb = progressBar;
        mrcuPanel = mT;
        done = d;
        
        // Marks the job as running and assumes success until a timeout or cancel clears it.
        if (done !=null) {
            done.isDone = false;
            done.success = true; 
        }
     
        getCommonMrcuData = true;
        progressString = "";

        setMcusToGetDataFrom(true, 0xF);
        pb.setVisible(true);
        pb.setValue(0);
        pb.setMinimum(0);
        pb.setStringPainted(true);
        pb.setEnabled(true);

        // Clears the arrival flags so the first waits cannot be satisfied by data left over from
        // an earlier read.
        clearMrcuArrivals();
    }


    public int getProgress() {
        return progress;
    }
    
    private void resetProgressBar() {
        pb.setVisible(backupProgressBar.isVisible());
        pb.setEnabled(backupProgressBar.isEnabled());
        pb.setMaximum(100);
        pb.setMinimum(0);
        pb.setValue(0);
        pb.setStringPainted(backupProgressBar.isStringPainted());                
    }
    
    /**
     * Bit i of mdrMask enables MDR i. For example, mrcuEn true with mdrMask 0x5 enables indices 0
     * and 2, giving maxProgress = 4 + 2*20 = 44.
     */
    public void setMcusToGetDataFrom(boolean mrcuEn, int mdrMask) {
        int mdrEnableMask = mdrMask;
        
        getCommonMrcuData = mrcuEn;
        maxProgress = 0;
        
        if (mrcuEn) {
            maxProgress = PROGRESS_MRCU;
        }
        
        for (int i = 0; i < 4; i++) {
            // lowestOneBit returns 1 only when bit 0 is set; the shift below then moves the next
            // MDR's bit into that position.
            if (1 == Integer.lowestOneBit(mdrEnableMask)) {
                mdrEnable[i] = true;
                maxProgress += PROGRESS_PER_MDR;
            } else {
                mdrEnable[i] = false;
            }
            
            mdrEnableMask = mdrEnableMask >> 1;
        }
        pb.setMaximum(maxProgress);
    }

    /**
     * Returns 2 only when the user chose Cancel, after close has already run; it returns 0 in
     * every other case. That includes choosing No, which sets done.success to false and moves on
     * without this value, and being interrupted.
     */
    private int getValues(int valuesToGet, Mrcu.Motor m) {
        boolean timeOut = false;
        int retriesLeft = MAX_RETRIES;
        String errTypeString = "timeout waiting for ";
        int userChoice;

        try {
            while (0 != retriesLeft) {
                errTypeString = "timeout waiting for ";
                // The code picks which request to send and which arrival to wait for; the motor
                // codes need a non-null motor. The request is sent again on every attempt.
                switch (valuesToGet) {
                    case MRCU_VALUE_BOOT_FLAGS:
                        mrcu.getBootFlagsAndLensConfig();
                        timeOut = mrcu.waitForBootFlags(WAIT_TIMEOUT_MS);
                        break;

                    case MRCU_VALUE_DEVICE_NAME:
                        mrcu.getDeviceLogicalName();
                        timeOut = mrcu.waitForDeviceLogicalName(WAIT_TIMEOUT_MS);
                        break;
                    case MRCU_VALUE_PAGE_ZERO:
                        mrcu.getAllPageZeroParams();
                        timeOut = mrcu.waitForFirmwareVersion(WAIT_TIMEOUT_MS);
                        break;
                    case MRCU_VALUE_EEPROM:
                        mrcu.getEepromState();
                        timeOut = mrcu.waitForEepromState(WAIT_TIMEOUT_MS);
                        break;
                    case MOTOR_VALUE_CVSN_FACTOR:
                        m.getStatusInfo2();
                        timeOut = m.waitForCvsnFactor(WAIT_TIMEOUT_MS);
                        break;
                    case MOTOR_VALUE_PARAMS_PART_1:
                        m.getAllParamsPart1();
                        timeOut = m.waitForVeloLimit(WAIT_TIMEOUT_MS);
                        break;
                    case MOTOR_VALUE_PARAMS_PART_2:
                        m.getAllParamsPart2();
                        timeOut = m.waitForLastParamArrived(WAIT_TIMEOUT_MS);
                        break;
                    case MOTOR_VALUE_STATUS_INFO:
                        m.getStatusInfo();
                        timeOut = m.waitForLswPos(WAIT_TIMEOUT_MS);
                        break;
                    case MOTOR_VALUE_LSW_VALUES:
                        m.getLswValues();
                        timeOut = m.waitForAreaOffset(WAIT_TIMEOUT_MS);
                        break;
                }

                if (timeOut) {
                    --retriesLeft;
                    // After MAX_RETRIES timeouts in a row the user is asked. Yes resets the retry
                    // count and Cancel aborts the thread. No, or closing the dialog, leaves
                    // retriesLeft at 0, so the loop ends and run continues with the next value.
                    if (0 == retriesLeft) {
                        errTypeString += valueTypeString[valuesToGet];
                        userChoice = JOptionPane.showConfirmDialog(comp, errTypeString + ".\nRetry?", "timeout",
                                JOptionPane.YES_NO_CANCEL_OPTION);

                        if (JOptionPane.YES_OPTION == userChoice) {
                            retriesLeft = MAX_RETRIES;
                        } else if (JOptionPane.CANCEL_OPTION == userChoice) {
                            close();
                            return 2;
                        } else {
                            if (done != null) {
                                done.success = false;
                            }
                        }
                    }
                } else {
                    incrementProgress();
                    // A reply arrived, so setting retriesLeft to 0 ends the loop.
                    retriesLeft = 0;
                }
            }
            return 0;
        } catch (InterruptedException ex) {
            // An interruption only shows a message, and the 0 returned below lets run carry on.
            JOptionPane.showMessageDialog(comp, "Interrupted waiting for mrcu init");
        }
        return 0;
    }

    
    @Override
    public void run() {
        int mdrCount = 0;
        int motorCount = 0;
        boolean skipLswValues = false;
        
        setRigInitRunning(true);
        
        // get the MUX/DEMUX values
        progressString = "MUX/DEMUX";
        // Each early return follows a cancel, where close has already reset the bar and the done
        // flags.
        if (getCommonMrcuData) {
            if(2 == getValues(MRCU_VALUE_BOOT_FLAGS, null)) {
                return;
            }
            if(2 == getValues(MRCU_VALUE_DEVICE_NAME, null)) {
                return;
            }
            if(2 == getValues(MRCU_VALUE_PAGE_ZERO, null)) {
                return;
            }
            if(2 == getValues(MRCU_VALUE_EEPROM, null)) {
                return;
            }
            // firmware outside major version 1 requires a device model of at least 7
            if(mrcu.fwMajor != 1) {
                // An incompatible device stops the whole read through close, which marks it as
                // failed.
                if(mrcu.deviceModel < 7) {
                    JOptionPane.showMessageDialog(comp,
                            String.format("MRCU Tester v %02d.%02d.%02d is not compatible with "
                                    + "Firmware v %02d.%02d.%02d please update the firmware",
                                    2, 7, 11,
                                    mrcu.fwMajor, mrcu.fwMinor, mrcu.fwMicro));
                    close();
                    return;
                }
            }
            
            // Device model 3 starts the MDR loop at index 1, so MDR 1 is never read. Models 7 to
            // 12 skip the reference switch values for every motor.
            if (mrcu.deviceModel == 3) {
                mdrCount = 1;
            } else if (mrcu.deviceModel > 6 && mrcu.deviceModel < 13) {
                skipLswValues = true;
            }
        }

        for (; mdrCount < 4; mdrCount++) {
            if (mdrEnable[mdrCount]) {
                progressString = "MDR " + (mdrCount + 1);
                // Shows the overall percentage; for example, progress 24 with maxProgress 84
                // displays 28%.
                pb.setString(progressString + " - " + 
                        String.format("%d", (progress * 100) / maxProgress)  + "%");
                for (motorCount = 0; motorCount < 4; motorCount++) {
                    Mrcu.Motor motor = mrcu.mdr[mdrCount].motor[motorCount];
                    // The flags are cleared before and after each motor, so every wait only sees
                    // replies from that motor's own requests.
                    motor.clearArrived();

                    if(2 == getValues(MOTOR_VALUE_CVSN_FACTOR, motor)) {
                        return;
                    }
                    if(2 == getValues(MOTOR_VALUE_PARAMS_PART_1, motor)) {
                        return;
                    }
                    if(2 == getValues(MOTOR_VALUE_PARAMS_PART_2, motor)) {
                        return;
                    }
                    if(2 == getValues(MOTOR_VALUE_STATUS_INFO, motor)) {
                        return;
                    }
                    if (!skipLswValues) {
                        if(2 == getValues(MOTOR_VALUE_LSW_VALUES, motor)) {
                            return;
                        }
                    }

                    motor.clearArrived();
                    
                    // Passes the newly read motor values on to the MDR's display and version
                    // handling.
                    mrcu.mdr[mdrCount].updateOtherParamTextField();
                    mrcu.mdr[mdrCount].updateOtherParamVersion(motorCount);
                }
            }
        }
                
        // The panels are optional and are refreshed only after every enabled unit has been read.
        if(mrcuPanel != null) {
            mrcuPanel.updateGUI();
        }
        if(lensPanel != null) {
            lensPanel.updateGUI();
        }
        
        // On success this does the same cleanup as close but leaves done.success unchanged.
        clearMrcuArrivals();
        setRigInitRunning(false);
        pb.setString("done!");
        resetProgressBar();
        
        if (done != null) {
            done.isDone = true;
        }        

    } 
        
        
    /**
     * Tells the tester panel whether an initialisation read is running; it does nothing when no
     * panel was given.
     */
    private void setRigInitRunning(boolean running) {
        if (mrcuPanel != null) {
            mrcuPanel.rigInitRunning = running;
        }
    }

    private void incrementProgress() {
        progress = progress + 1;
        pb.setValue(progress);
        pb.setString(progressString + " - " + 
                String.format("%d", (progress * 100) / (maxProgress)) + "%");
    }
    
    /**
     * Cancel path: clears the arrival flags and the running state, resets the bar, and reports the
     * job as finished without success.
     */
    private void close() {
        clearMrcuArrivals();
        setRigInitRunning(false);
        pb.setString("canceled...");
        pb.setEnabled(false);
        resetProgressBar();
        
        if (done != null) {
            done.success = false;
            done.isDone = true;
        }
    }
    
    /**
     * Clears the device flags and the flags of all 16 motors, which expects mrcu.mdr and each
     * motor array to have at least four entries.
     */
    private void clearMrcuArrivals() {
        mrcu.clearArrived();

        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                mrcu.mdr[x].motor[y].clearArrived();
            }
        }
    }    
}
