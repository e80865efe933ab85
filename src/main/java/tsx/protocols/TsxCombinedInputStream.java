/*
 * Builds one fixed-length frame that carries the metric values from a TsxMetricControl and the
 * motor values from a TsxMotorControl, and writes it to the rig through the inherited I/O binding.
 * When either control notifies this observer, update asks the base class to schedule a send.
 * sendOnce then builds the frame with getOrdersTSx and sends it while holding the binding's lock.
 * Both controls must be set through their setters first; until then sendOnce returns without
 * sending anything. The first two header bytes depend on the inherited rigVersion, and the last
 * byte is a checksum.
 */
package tsx.protocols;

import com.j3d.generics.utils.Utils;

import java.io.IOException;
import java.util.Observable;

import tsx.calibration.TsxData;
import tsx.control.TsxMetricControl;
import tsx.control.TsxMotorControl;

/**
 * This class sends the combined metric and motor values to the TSx rig.
 */
public class TsxCombinedInputStream extends TsxProtocol {
	
    //PROTOCOL LENGTH: 3 header bytes + 21 values * 2 bytes - padding + check_sum
    public static final int PROTOCOL_LENGTH = 22*2 + 1;	

    //Headers
    public static final byte CTL_HDR_TS1 = (byte)0xF4;
    /**
     * CTL_HDR_TS2 and CTL_HDR_TS5 have the same value, so TS2-family and TS5 rigs get identical
     * header bytes, as does any unsupported version through the default branch of getRigHeader.
     */
    public static final byte CTL_HDR_TS2 = (byte)0xFA;
    public static final byte CTL_HDR_TS3 = (byte)0xF7;
    public static final byte CTL_HDR_TS3V = (byte)0xFE;
    public static final byte CTL_HDR_TS4 = (byte)0xFD;
    public static final byte CTL_HDR_TS5 = (byte)0xFA;
    
    //Metric Ctl Header
    private static final byte CTL_HDR_TSX_FIS = (byte)0x70;

    private static final int MIN_INTERVAL = 100;


    //values for metrics byte ctl_flags
    private static final byte CTL_FLAG_FOCUS = 0x01;
    private static final byte CTL_FLAG_IRIS = 0x02;
    private static final byte CTL_FLAG_ZOOM = 0x04;
    private static final byte CTL_FLAG_CONV_IA = 0x08;
    private static final byte CTL_FLAG_HP_FRONT = 0x10;
    private static final byte CTL_FLAG_HP_BACK = 0x20;
        
    /**
     * These two reuse the bit values of CTL_FLAG_HP_FRONT and CTL_FLAG_CONV_IA but do not clash
     * with them, because metric flags go into byte 16 and motor flags into byte 40.
     */
    private static final byte CTL_FLAG_CONVERGENCE = 0x10;
    private static final byte CTL_FLAG_INTERAXIAL = 0x08;

    /**
     * The cast is needed because 0x80 is out of byte range; the stored value is -128, which still
     * sets the top bit when ORed.
     */
    private static final byte CTL_FLAG_LIMIT_OVR = (byte)0x80;
	

    /**
     * Both controls start null, and every build and send path checks them, so nothing goes out
     * until both setters have been called.
     */
    private TsxMotorControl tsxMotor = null;
    private TsxMetricControl tsxMetric = null;
    /**
     * In this class the flag is only stored and returned; the frame layout does not depend on it.
     */
    private boolean offset = false;
    
    
       
    /**
     * Sends motor control once
     *
     * @throws IOException Any error with the communication
     */
    @Override
    public synchronized void sendOnce() throws IOException {
        if ((tsxMotor == null) || (tsxMetric == null)) return;
        
        // orders is null only when a control is null at build time, because getOrdersTSx repeats
        // the null check.
        byte[] orders = getOrdersTSx();

        if (orders != null) {
            // The unlock sits in finally, so an IOException from send still releases the binding.
            // No reply is read after sending.
            getJ3dio().lock();
            try {
                getJ3dio().send(orders);
            } finally {
                getJ3dio().unlock();
            }
        }
        
    }
    
    //for debug
    private void showInfo(){

    	if ((tsxMotor == null) || (tsxMetric == null)) return;
    	
        // Debug helper that prints metric values, a slash, then motor values on one line.
        StringBuffer info = new StringBuffer();
        
        info.append(" F").append(tsxMetric.getFocusValue());
        info.append(" I").append(tsxMetric.getIrisValue());
        info.append(" Z").append(tsxMetric.getZoomValue());
        info.append(" A").append(tsxMetric.getInteraxialValue());
        info.append(" C").append(tsxMetric.getConvergenceValue());
        
        info.append(" /");
        
        info.append(" FL").append(tsxMotor.getMotorValLeft(TsxData.MotorEnum.Focus));
        info.append(" FR").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.Focus));
        info.append(" IL").append(tsxMotor.getMotorValLeft(TsxData.MotorEnum.Iris));
        info.append(" IR").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.Iris));
        info.append(" ZL").append(tsxMotor.getMotorValLeft(TsxData.MotorEnum.Zoom));
        info.append(" ZR").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.Zoom));
        info.append(" CL").append(tsxMotor.getMotorValLeft(TsxData.MotorEnum.Back3D));
        info.append(" CR").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.Back3D));
        // Only the right-hand value is printed for Front3D and both HP motors, because the frame
        // carries only the right-hand value for those motors.
        info.append(" AR").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.Front3D));
        info.append(" HpF").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.FrontHP));
        info.append(" HpB").append(tsxMotor.getMotorValRight(TsxData.MotorEnum.BackHP));
        
        System.out.println(info);

    }

    
    /**
     * Creates an array of bytes that represents the current motor status for
     * TSx S3D systems
     *
     * @return An array of bytes ready to be sent to TSx rig
     */
    private byte[] getOrdersTSx() {
        if ((tsxMotor == null) || (tsxMetric == null)) {
            return null;
        }

        // A new Java array is zero-filled, so the reserved bytes 13–15 and 41–43 would be zero
        // even without explicit writes. Layout: bytes 0–2 header, 3–14 six metric words, 16 metric
        // flags, 17–38 eleven motor words, 39–40 motor flags, 44 checksum.
        byte[] order = new byte[TsxCombinedInputStream.PROTOCOL_LENGTH];

        //Header
        order[0] = getRigHeader();
        // The rig header is repeated, then byte 2 carries the fixed 0x70 metric header.
        order[1] = order[0];
        order[2] = CTL_HDR_TSX_FIS;
        

        //Focus
        int metricValue = tsxMetric.getFocusValue();
        // Each value is split high byte first, using /256 and %256. For example, 1000 gives 3 and
        // 232, and 232 is stored as the byte -24. Values are not clipped here. For -1, Java
        // division truncates toward zero, giving 0 and -1.
        order[3] = (byte) (metricValue / 256);
        order[4] = (byte) (metricValue % 256);
        
        //Iris
        metricValue = tsxMetric.getIrisValue();
        order[5] = (byte) (metricValue / 256);
        order[6] = (byte) (metricValue % 256);

        //Zoom
        metricValue = tsxMetric.getZoomValue();
        order[7] = (byte) (metricValue / 256);
        order[8] = (byte) (metricValue % 256);
        
        //Interaxial
        metricValue = tsxMetric.getInteraxialValue();
        order[9] = (byte) (metricValue / 256);
        order[10] = (byte) (metricValue % 256);

        //Convergence
        metricValue = tsxMetric.getConvergenceValue();
        order[11] = (byte) (metricValue / 256);
        order[12] = (byte) (metricValue % 256);
        
        //currently not used
        metricValue = 0;
        order[13] = (byte) (metricValue / 256);
        order[14] = (byte) (metricValue % 256);
        
        order[15] = 0;

        // The metric flag byte sits between the metric block and the motor block.
        order[16] = getMetricForceFlags();

        int motorValue;

        //Focus
        motorValue = tsxMotor.getMotorValRight(TsxData.MotorEnum.Focus);
        // Motors are written in the order focus R, focus L, iris R, zoom R, zoom L, iris L, then
        // the 3D and HP motors.
        order[17] = (byte) (motorValue / 256);
        order[18] = (byte) (motorValue % 256);
        
        //FocusL
        motorValue = tsxMotor.getMotorValLeft(TsxData.MotorEnum.Focus);
        order[19] = (byte) (motorValue / 256);
        order[20] = (byte) (motorValue % 256);
        
        //Iris
        motorValue = tsxMotor.getMotorValRight(TsxData.MotorEnum.Iris);
        order[21] = (byte) (motorValue / 256);
        order[22] = (byte) (motorValue % 256);

        //Zoom
        motorValue = tsxMotor.getMotorValRight(TsxData.MotorEnum.Zoom);
        order[23] = (byte) (motorValue / 256);
        order[24] = (byte) (motorValue % 256);

        //Zoom L
        motorValue = tsxMotor.getMotorValLeft(TsxData.MotorEnum.Zoom);
        order[25] = (byte) (motorValue / 256);
        order[26] = (byte) (motorValue % 256);

        //Iris L
        motorValue = tsxMotor.getMotorValLeft(TsxData.MotorEnum.Iris);
        order[27] = (byte) (motorValue / 256);
        order[28] = (byte) (motorValue % 256);
       
        
        //Back3D R (inverted)
        motorValue = 0xFFFF-tsxMotor.getMotorValRight(TsxData.MotorEnum.Back3D);
        // The 3D motors are sent inverted as 0xFFFF minus the value. A value of 0 becomes 65535
        // and 1000 becomes 64535, which gives bytes 252 and 23.
        order[29] = (byte) (motorValue / 256);
        order[30] = (byte) (motorValue % 256);
        
        //Back3D L (inverted)
        motorValue = 0xFFFF-tsxMotor.getMotorValLeft(TsxData.MotorEnum.Back3D);
        order[31] = (byte) (motorValue / 256);
        order[32] = (byte) (motorValue % 256);

        //Front3D (inverted)
        motorValue = 0xFFFF-tsxMotor.getMotorValRight(TsxData.MotorEnum.Front3D);
        order[33] = (byte) (motorValue / 256);
        order[34] = (byte) (motorValue % 256);
        
        //HPFR
        motorValue = tsxMotor.getMotorValRight(TsxData.MotorEnum.FrontHP);
        // The HP motors contribute only their right-hand value.
        order[35] = (byte) (motorValue / 256);
        order[36] = (byte) (motorValue % 256);
        
        //HPRB
        motorValue = tsxMotor.getMotorValRight(TsxData.MotorEnum.BackHP);
        order[37] = (byte) (motorValue / 256);
        order[38] = (byte) (motorValue % 256);
        
        
        //byte ctl_flags1_pml
        order[39] = tsxMotor.getTsxFlags().getCtl_Flags1();
        
        //byte ctl_flags_pml
        order[40] = getMotorForceFlags();
        
        // These padding bytes fill the space between the motor flags and the checksum at the last
        // index.
        order[41] = 0;
        order[42] = 0;
        order[43] = 0;        
        
        //CheckSum
        order[44] = Utils.calcCheckSum(order, 1, PROTOCOL_LENGTH-2);
       
        return order;
    }   //getOrdersTSx

    
    
    
    public TsxMotorControl getTsxMotor() {
        return tsxMotor;
    }

    public void setTsxMotor(TsxMotorControl tsxMotor) {
        this.tsxMotor = tsxMotor;
    }

    public TsxMetricControl getTsxMetric() {
        return tsxMetric;
    }

    public void setTsxMetric(TsxMetricControl tsxMetric) {
        this.tsxMetric = tsxMetric;
    }

    
    
    /**
     * Initial Ctl Header Value depending on rig model
     *
     * @return Current header
     */
    private byte getRigHeader() {
    	byte header;
        // rigVersion comes from the base class. All three TS2 variants map to one header, and TS4N
        // and TS4W share another.
        switch (rigVersion) {
            case TS1:
                 header =  CTL_HDR_TS1;
                break;
            case TS2N:
            case TS2Studio:
            case TS2W:
                header = CTL_HDR_TS2;
                break;
        
            case TS3:
                header = CTL_HDR_TS3;
                break;
            case TS3V:
                header = CTL_HDR_TS3V;
                break;
            case TS4N:
            case TS4W:
                header = CTL_HDR_TS4;
                break;
            case TS5:
 	            header = CTL_HDR_TS5;
                break;

            // An unsupported version is reported on stderr and falls back to the TS2 header, so a
            // frame is still built.
            default:
              System.err.println("unsupported rig version: " + TsxData.rigVersion2String(rigVersion));
              header = CTL_HDR_TS2;
        }
        
        return header;
    }

    /**
     * Returns a flag showing if this control must be used as offset
     * @return
     */
    public boolean isOffset() {
        return offset;
    }

    /**
     * Puts true to act like a offset
     */
    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    /**
     * Updates the control when a main control has been modified
     * This method is executed by Observer
     *
     * @param observable Object that has been modified
     * @param data Any data interchanged
     */
    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other observable type are ignored. A change in either control
        // leads to a scheduled send rather than an immediate one.
        if ((observable instanceof TsxMotorControl) || (observable instanceof TsxMetricControl)) {
        	scheduleSend();
        }
    }

    /**
     * This is called only from getOrdersTSx after its null check, so tsxMetric is non-null here.
     * Each active metric sets its own bit. For example, focus plus convergence gives 0x11.
     */
    private byte getMetricForceFlags() {
        byte result = 0;
        if (tsxMetric.isFocusActive()) result |= CTL_FLAG_FOCUS;
        if (tsxMetric.isIrisActive()) result |= CTL_FLAG_IRIS;
        if (tsxMetric.isZoomActive()) result |= CTL_FLAG_ZOOM;
        if (tsxMetric.isInteraxialActive()){
        	result |= CTL_FLAG_INTERAXIAL;
        }
        if (tsxMetric.isConvergenceActive()){
        	result |= CTL_FLAG_CONVERGENCE;
        }
        
        // Limit override sets the top bit, so the byte can be negative as a Java byte.
        if (tsxMetric.isLimitOverride()) result |= CTL_FLAG_LIMIT_OVR;
        return result;
    }

    /**
     * This is called only after the null check in getOrdersTSx. When HP is active, both the front
     * and back bits are set together: HP alone gives 0x30, and all five conditions give 0x3F.
     */
    private byte getMotorForceFlags() {
        byte result = 0;


        if (tsxMotor.isFocusActive()) result |= CTL_FLAG_FOCUS;
        if (tsxMotor.isIrisActive()) result |= CTL_FLAG_IRIS;
        if (tsxMotor.isZoomActive()) result |= CTL_FLAG_ZOOM;

        if (tsxMotor.isCvIoActive()) result |= CTL_FLAG_CONV_IA;
        if (tsxMotor.isHpActive()) result |= (CTL_FLAG_HP_FRONT | CTL_FLAG_HP_BACK);

        return result;
    }


    @Override
    public String getName(){
    	// The name is fixed and does not depend on the offset flag.
    	return "Combined Stream";
    }

}
