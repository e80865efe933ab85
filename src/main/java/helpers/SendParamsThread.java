package helpers;

import com.j3d.comm.daisy.basics.PacketManager;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class SendParamsThread extends Thread {
	/**
	 * This thread sends all read/write parameters
	 * This shuts down the thread after that.
	 */
	public static final int MODE_SEND_ALL_READ_WRITE_PARAMS = 1;
	/**
	 * This thread sends all read/write parameters
	 * for all motors of the given mdrToSendParams
	 * And it shuts down after the last parameter has been sent
	 */
	public static final int MODE_SEND_SINGLE_MDR_PARAMS = 3;
	/**
	 * This thread sends all read/write parameters of all FIZ motors (plus mrcu lens cfg)
	 */
	public static final int MODE_SEND_ALL_FIZ_PARAMS = 4;
	/**
	 * This thread sends the focus, iris and zoom direction and velocity process parameters
	 */
	public static final int MODE_SEND_ALL_PROC_PARAMS = 5;
	
	private static final int MRCU_VALUE_DEVICE_LOGICAL_NAME = 0;
	private static final int MRCU_VALUE_LENS_PARAM_CONFIG = 1;
	private static final int MOTOR_VALUE_PARAMS_PART_1 = 2;
	private static final int MOTOR_VALUE_PARAMS_PART_2 = 3;
	private static final int MRCU_PARAM_STORE_CMD = 4;
	private static final int MDR_PARAM_STORE_CMD = 5;
	private static final int PROC_FIZ_DIR_PARAMS = 6;
	private static final int PROC_FIZ_VELO_PARAMS = 7;
	
	private static final int PROGRESS_MRCU = 1;
	private static final int PROGRESS_PER_MOTOR = 2;
	private static final int PROGRESS_PER_MOTOR_FIZ = 2;
	private static final int PROGRESS_PER_MDR = 8;	
	private static final int MAX_PROGRESS_ALL_PARAMS = 33;
	private static final int MAX_PROGRESS_FIZ_PARAMS = 12;
	private static final int MAX_PROGRESS_SINGLE_MDR = PROGRESS_PER_MDR;
	private static final int MAX_PROGRESS_ALL_FIZ_PARAMS = 13;
	
	private static final int MAX_PROGRESS_ALL_PROC_PARAMS = 2;
	
	/**
	 * Time to wait for the answer to a sent value before it counts as a timeout
	 */
	private static final int WAIT_TIMEOUT_MS = 500;
	/**
	 * Number of timeouts tolerated before the user is asked whether to retry
	 */
	private static final int MAX_RETRIES = 2;
	
	private static final String [] valueTypeString = {"device logical name", "lens parameter configuration", 
			"read/write params part 1", "read/write params part 2", "mrcu param store command", 
			"mdr param store command", "proc fiz direction parameters", "proc fiz velo parameters"}; 
	
	private int progress;
	private Component comp;
	private Mrcu mrcu;
	private JProgressBar pb;
	private JProgressBar backupProgressBar;
	private String progressString;
	private int mode;
	private boolean store;
	/**
	 * marks the mdrs whose params were sent and have to be stored
	 */
	private boolean[] storeThisMdrsParameters = new boolean[4]; 
	private int mdrToSendParams;
	private int maximumProgress;
	private ThreadDone done;
	
	/**
	 * Use this constructor for sending parameters without a completion signal
	 * @param cmp - the parent component
	 * @param m - the MRCU object
	 * @param progressBar - the progressBar to use here
	 * @param sendingMode - the sending mode
	 * @param storeEnable - if true all data will be sent and stored to flash
	 */
	public SendParamsThread(Component cmp, Mrcu m, JProgressBar progressBar, int sendingMode, boolean storeEnable) {
		comp = cmp;
		progress = 0;
		mrcu = m;
		backupProgressBar = progressBar;
		pb = progressBar;
		mode = sendingMode;
		store = storeEnable;
		mdrToSendParams = 0;
		progressString = "";
		initVariables();
	}
	
	/**
	 * Use this constructor for sending parameters with a completion signal
	 * @param cmp - the parent component
	 * @param m - the MRCU object
	 * @param progressBar - the progressBar to use here
	 * @param sendingMode - the sending mode
	 * @param storeEnable - if true all data will be sent and stored to flash
	 * @param done - signals back when done
	 */
	public SendParamsThread(Component cmp, Mrcu m, JProgressBar progressBar, int sendingMode, boolean storeEnable, ThreadDone done) {
		comp = cmp;
		progress = 0;
		mrcu = m;
		backupProgressBar = progressBar;
		pb = progressBar;
		mode = sendingMode;
		store = storeEnable;
		mdrToSendParams = 0;
		progressString = "";
		if (done != null) {
			this.done = done;
			this.done.isDone = false;
			this.done.success = true;
		}
		initVariables();
	}
	
	private void initVariables() {
		if (mode == MODE_SEND_ALL_READ_WRITE_PARAMS) {
			// This uses 34 and not MAX_PROGRESS_ALL_PARAMS (33). The percentage is progress * 100
			// / maximumProgress, so the maximum must be nonzero; an unknown mode leaves it at 0
			// and the first increment throws.
			maximumProgress = 34;
		} else if (mode == MODE_SEND_SINGLE_MDR_PARAMS) {
			maximumProgress = MAX_PROGRESS_SINGLE_MDR;
		} else if (mode == MODE_SEND_ALL_FIZ_PARAMS) {
			maximumProgress = MAX_PROGRESS_ALL_FIZ_PARAMS;
		} else if (mode == MODE_SEND_ALL_PROC_PARAMS) {
			maximumProgress = MAX_PROGRESS_ALL_PROC_PARAMS;
		}
		// set the progress bar here
		pb.setVisible(true);
		pb.setMaximum(maximumProgress);
		pb.setValue(0);
		pb.setMinimum(0);
		pb.setStringPainted(true);
		pb.setEnabled(true);
		
		// Stale arrival flags would make the first wait return early, so they are cleared before
		// any send.
		clearMrcuArrivals();
		// Reset the mdrs to store
		for (int i = 0; i < 4; i++) {
			storeThisMdrsParameters[i] = false;
		}		
	}
	
	public void setMdr(int mdrNumber) {
		mdrToSendParams = mdrNumber;
	}
	
	public int getProgress() {
		return progress;
	}
	
	private void incrementProgress() {
		progress++;
		pb.setValue(progress);
		// Integer percentage, e.g. 17 of 34 gives 50%.
		pb.setString(progressString + " - " + String.format("%d", progress * 100 / maximumProgress) + "%");
	}
	
	// In case of a communication error an error dialog is displayed with the options "yes" (retry), "no" (skip), "cancel"
	
	/**
	 * 
	 * @param valuesToSend - a valid value type flag
	 * @param mdrNbr - the given mdr (only valid if valuesToSend == MDR_PARAM_STORE_CMD)
	 * @param m - the given motor (only valid if valuesToSend == MOTOR_VALUE_PARAMS_PART_1 or 
	 * 	valuesToSend == MOTOR_VALUE_PARAMS_PART_2)
	 * @return 0: ok, 2: cancel (exit the threads run-method)
	 */
	private int sendValues(int valuesToSend, int mdrNbr, Mrcu.Motor m) {
		boolean timeOut = false;
		int retriesLeft = MAX_RETRIES;
		String errTypeString = "timeout waiting for ";
		
		try {
			// Each attempt sends and waits up to WAIT_TIMEOUT_MS. After MAX_RETRIES timeouts in a
			// row the user picks Yes to retry with a fresh budget, Cancel to close and return
			// CANCEL, or No to mark failure and skip this value, since retriesLeft stays 0.
			while (0 != retriesLeft) {
				errTypeString = "timeout waiting for ";
				int addressesToSet[] = new int[3];
				switch (valuesToSend) {
					case MRCU_VALUE_DEVICE_LOGICAL_NAME :
						mrcu.setDeviceLogicalName();
						timeOut = mrcu.waitForDeviceLogicalName(WAIT_TIMEOUT_MS);
						break;
					case MRCU_VALUE_LENS_PARAM_CONFIG :
						mrcu.setLensConfig();
						timeOut = mrcu.waitForLensConfig(WAIT_TIMEOUT_MS);
						break;
					case MOTOR_VALUE_PARAMS_PART_1:
						m.setReadWriteParametersPart1();
						// Only the arrival of the last value of each group is awaited: torque
						// limit for part 1, pstretch for part 2, and zoom for the FIZ direction
						// and velocity triples.
						timeOut = m.waitForTrqLimitArrived(WAIT_TIMEOUT_MS);
						break;
					case MOTOR_VALUE_PARAMS_PART_2:
						m.setReadWriteParametersPart2();
						timeOut = m.waitForPstretchArrived(WAIT_TIMEOUT_MS);
						break;
					case MRCU_PARAM_STORE_CMD :
						mrcu.storeMrcuParams();
						timeOut = mrcu.waitForCmdParamStoreVerifyArrived(WAIT_TIMEOUT_MS);
						break;
					case MDR_PARAM_STORE_CMD :
						mrcu.mdr[mdrNbr].paramStore();
						timeOut = mrcu.mdr[mdrNbr].waitForCmdParamStoreVerifyArrived(WAIT_TIMEOUT_MS);
						break;
					case PROC_FIZ_DIR_PARAMS:
						addressesToSet[0] = SpcProcParameters.REGISTER_ADDRESS_FOCUS_DIR_CONFIG;
						addressesToSet[1] = SpcProcParameters.REGISTER_ADDRESS_IRIS_DIR_CONFIG;
						addressesToSet[2] = SpcProcParameters.REGISTER_ADDRESS_ZOOM_DIR_CONFIG;
						mrcu.procParams.sendParamsByAddress(true, addressesToSet, 3);
						timeOut = mrcu.procParams.zoomDirectionConfig.waitForArrival(WAIT_TIMEOUT_MS);
						break;
					case PROC_FIZ_VELO_PARAMS:
						addressesToSet[0] = SpcProcVolatileParameters.REGISTER_ADDRESS_FOCUS_VELO_CONFIG;
						addressesToSet[1] = SpcProcVolatileParameters.REGISTER_ADDRESS_IRIS_VELO_CONFIG;
						addressesToSet[2] = SpcProcVolatileParameters.REGISTER_ADDRESS_ZOOM_VELO_CONFIG;
						mrcu.procVolatileParams.sendParamsByAddress(true, addressesToSet, 3);
						timeOut = mrcu.procVolatileParams.zoomVelocityConfig.waitForArrival(WAIT_TIMEOUT_MS);
						break;
				}
				
				// In the case of a timeout we ask for retry
				if (timeOut) {
					retriesLeft--;
					if (0 == retriesLeft) {
						errTypeString += valueTypeString[valuesToSend];
						int userChoice = JOptionPane.showConfirmDialog(comp, 
								errTypeString + ".\nRetry?", 
								"timeout", 
								JOptionPane.YES_NO_CANCEL_OPTION);
						if (JOptionPane.YES_OPTION == userChoice) {
							// reset the retries and try again
							retriesLeft = MAX_RETRIES;
						} else if (JOptionPane.CANCEL_OPTION == userChoice) {
							close();
							return CANCEL;  
						} else {
							if (done != null) {
								done.success = false;
							}
						}
					}
				} else {
					// Store commands are not counted, so the maximum covers data sends only.
					if (valuesToSend ==	MRCU_PARAM_STORE_CMD || valuesToSend ==	MDR_PARAM_STORE_CMD) {	
						// store commands don't count towards the progress
					} else {
						incrementProgress();
					}
					retriesLeft = 0;
				}
			}
			
			
		} catch (InterruptedException ex) {
			// On interrupt the value counts as done and 0 is returned, so the run goes on with the
			// next value.
			JOptionPane.showMessageDialog(comp, "Interrupted waiting for send params");
		}
		return 0;
	}
	
	private static final int CANCEL = 2;

	/**
	 * Cancel path: it disconnects here, and run() then returns without reaching its own disconnect
	 * and cleanup.
	 */
	private void close() {
		clearMrcuArrivals();
		mrcu.requestParamSetResponse = false;
		pb.setString("canceled...");
		pb.setEnabled(false);
		resetProgressBar();
		try {
			mrcu.getPacketManager().disconnect();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(pb, ex.getMessage());
		}
		if (done != null) {
			done.success = false;
			done.isDone = true;
		}
	}
	
	private void clearMrcuArrivals() {
		mrcu.clearArrived();
		mrcu.procParams.clearArrivals();
		mrcu.procVolatileParams.clearArrivals();
		for (int x = 0; x < 4; x++) {
			mrcu.mdr[x].clearArrivals();
			for (int y = 0; y < 4; y++) {
				mrcu.mdr[x].motor[y].clearArrived();
			}
		}
	}
	
	private void resetProgressBar() {
		pb.setVisible(backupProgressBar.isVisible());
		pb.setEnabled(backupProgressBar.isEnabled());
		pb.setMaximum(100);
		pb.setMinimum(0);
		pb.setValue(0);
		pb.setStringPainted(false);
	}
	
	
	/**
	 * - connect()
	 * - cycle through all values and send them
	 * - disconnect()
	 * - close
	 */
	@Override
	public void run() {
		try {
			mrcu.getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
			mrcu.requestParamSetResponse = true;
			
			// Holds the Mrcu monitor for the whole send sequence, so other code that synchronizes
			// on the same Mrcu cannot run in between.
			synchronized (mrcu) {
				
				int waitTimeMilli = 50;
	
				// First we send the device logical name or the lens params
				if (mode == MODE_SEND_ALL_READ_WRITE_PARAMS) {
					if (2 == sendValues(MRCU_VALUE_DEVICE_LOGICAL_NAME, 0, null)) return;
				} else if (mode == MODE_SEND_ALL_FIZ_PARAMS) {
					if (2 == sendValues(MRCU_VALUE_LENS_PARAM_CONFIG, 0, null)) return;
				} else if (mode == MODE_SEND_ALL_PROC_PARAMS) {
					// Send direction and velocity configuration for focus, iris and zoom
					if (2 == sendValues(PROC_FIZ_DIR_PARAMS, 0, null)) return;
					if (2 == sendValues(PROC_FIZ_VELO_PARAMS, 0, null)) return;
				}
				
				// ALL (STORE) mode
				if (mode != MODE_SEND_ALL_PROC_PARAMS) {
					for (int mdrNbr = 0; mdrNbr < 4; mdrNbr++) {
						if (mode == MODE_SEND_SINGLE_MDR_PARAMS) {
							if (mdrNbr == mdrToSendParams) {
								progressString = new String("MDR " + (mdrNbr + 1));
							}
						} else {// mode == MODE_SEND_ALL_READ_WRITE_PARAMS || mode == MODE_SEND_ALL_FIZ_PARAMS
							progressString = new String("MDR " + (mdrNbr + 1));
						}
						for (int motorNbr = 0; motorNbr < 4; motorNbr++) {
							Mrcu.Motor motor = mrcu.mdr[mdrNbr].motor[motorNbr];
							// FIZ mode only sends motors whose group is 48. Each MDR that had any
							// motor sent is marked for the store phase.
							if (mode == MODE_SEND_ALL_READ_WRITE_PARAMS || (mode == MODE_SEND_SINGLE_MDR_PARAMS && mdrNbr == mdrToSendParams) || (mode == MODE_SEND_ALL_FIZ_PARAMS && motor.group == 48)) {
								if (2 == sendValues(MOTOR_VALUE_PARAMS_PART_1, 0, motor)) return;
								
								if (2 == sendValues(MOTOR_VALUE_PARAMS_PART_2, 0, motor)) return;
								
								storeThisMdrsParameters[mdrNbr] = true;
							}
						}
					}
					
					// === After sending all parameters do the storage, 1 command for the MRCU and 1 per MDR only
					if (true == store) {
						pb.setString("storing...");
						// First we save the MRCU parameters
						if (2 == sendValues(MRCU_PARAM_STORE_CMD, 0, null)) return;
						// Then we save the parameters of each MDR that got params
						for (int i = 0; i < 4; i++) {
							if (true == storeThisMdrsParameters[i]) {
								if (2 == sendValues(MDR_PARAM_STORE_CMD, i, null)) return;
							}
						}
					}
				}
			}
			
			// Disconnect
			mrcu.getPacketManager().disconnect();
			
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(pb, ex.getMessage());
			if (done != null) {
				done.success = false;
			}
		}
		// Reached after normal completion or an IOException; done.success is false after an
		// IOException or a skipped value.
		mrcu.requestParamSetResponse = false;
		pb.setString("done!");
		pb.setEnabled(false);
		resetProgressBar();
		if (done != null) {
			done.isDone = true;
		}
	}
}
