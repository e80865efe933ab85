package tsx.protocols;

import com.j3d.generics.utils.Utils;
import com.j3d.io.J3DIOAbstract;

import java.io.IOException;
import java.util.Observable;

import tsx.calibration.TsxData;
import tsx.control.TsxMotorControl;

/**
 * This class implements the data needed to communicate TSx with the controls
 */
public class TsxControlInputStream extends TsxProtocol {
    
	/**
     * The protocol length, 11 motors * 2 bytes + 2 header bytes + 2 flag bytes + check_sum (27)
     */
    private static final int PROTOCOL_LENGTH = 11*2 + 5;


    //control headers
    private static final byte CTL_HDR_DELTA = (byte)0x90;
    public static final byte CTL_HDR_TS1 = (byte)0x54;
    public static final byte CTL_HDR_TS2 = (byte)0x5A;
    public static final byte CTL_HDR_TS3 = (byte)0x57;
    public static final byte CTL_HDR_TS3V = (byte)0x5E;
    public static final byte CTL_HDR_TS4 = (byte)0x5D;
    public static final byte CTL_HDR_TS5 = (byte)0x5A;


    //values for ctl_flags
    private static final byte CTL_FLAG_FOCUS = 0x01;
    private static final byte CTL_FLAG_IRIS = 0x02;
    private static final byte CTL_FLAG_ZOOM = 0x04;
    private static final byte CTL_FLAG_CONV_IA = 0x08;
    private static final byte CTL_FLAG_HP_FRONT = 0x10;
    private static final byte CTL_FLAG_HP_BACK = 0x20;
    


    private TsxMotorControl tsxMotor = null;
    private boolean offset = false;
    
    
    /**
     * Creates a new class based on offset value
     *
     * @param offset If stream will be used as a offset to the main one
     */
    public TsxControlInputStream(boolean offset) {
        // Without a link, the default send interval argument is 500. The link must be supplied
        // before sendOnce, which dereferences getJ3dio().
        super(null,500, DEFAULT_RIG_VERSION);
        this.setOffset(offset);
    }

    public TsxControlInputStream(boolean offset, int velocity) {
        super(null,velocity, DEFAULT_RIG_VERSION);
        this.setOffset(offset);
    }

    /**
     * Creates a new class based on offset value
     *
     * @param offset If stream will be used as a offset to the main one
     * @param j3dio Binding to be used
     */
    public TsxControlInputStream(J3DIOAbstract j3dio, boolean offset) {
        super(j3dio,500, DEFAULT_RIG_VERSION);
        this.setOffset(offset);
    }
    
    public TsxControlInputStream(J3DIOAbstract j3dio, boolean offset, int velocity) {
        super(j3dio,velocity, DEFAULT_RIG_VERSION);
        this.setOffset(offset);
    }

    

    @Override
    public void sendOnce() throws IOException {
        if (tsxMotor == null) return;
        
        byte[] orders = getOrdersTSx();


        if (orders != null) {
            // send orders
            getJ3dio().lock();
            try {
                getJ3dio().send(orders);

                // Only the main stream waits for a reply. An offset stream sends and releases the link
                // without reading.
                if (!isOffset()){
                	getJ3dio().recv();
                }
            } finally {
                // The unlock happens whether send and recv return normally or throw.
                getJ3dio().unlock();
            }
        }
    }  

    /**
     * Sets motor information to orders array
     * 
     * @param order Array of bytes to set order
     * @param pos Position inside orders array
     * @param val Motor value
     */
    private void setMotorOrder(byte[] order, int pos, int val){
    	int motorValue = val;
    	
    	// In offset mode a signed delta is shifted by 32768, so zero maps to the midpoint 0x8000.
    	// For example, -100 becomes 32668.
    	if (offset) motorValue += 32768;

    	motorValue = Utils.clip(motorValue, 0, 65535);
        
        // Big-endian two-byte encoding. For example, 32668 gives 127 and 156.
        order[pos] = (byte) (motorValue / 256);
        order[pos + 1] = (byte) (motorValue % 256);
    	
    }


    /**
     * Creates an array of bytes that represents the current motor status for
     * TSx S3D systems
     *
     * @return An array of bytes ready to be sent to TSx rig
     */
    private byte[] getOrdersTSx() {
        if (tsxMotor == null) {
            return null;
        }

        // The frame is 27 bytes: 2 header bytes + 11 motors * 2 + 2 flag bytes + 1 checksum.
        byte[] order = new byte[PROTOCOL_LENGTH];

        //Header
        order[0] = getRigHeader();
        order[1] = order[0];
        // i tracks the write position. After the 11 motors it is 24, the flags take 24 and 25, and
        // the checksum goes at 26.
        int i=2;

        //FocusR
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.Focus));
		i += 2;

        //FocusL
        setMotorOrder(order,i, tsxMotor.getMotorValLeft(TsxData.MotorEnum.Focus));
		i += 2;

        //IrisR
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.Iris));
		i += 2;
        
        //ZoomR
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.Zoom));
		i += 2;

        //ZoomL
        setMotorOrder(order,i, tsxMotor.getMotorValLeft(TsxData.MotorEnum.Zoom));
		i += 2;

        //IrisL
        setMotorOrder(order,i, tsxMotor.getMotorValLeft(TsxData.MotorEnum.Iris));
		i += 2;

        //Convergence/Interaxial Right
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.Back3D));
		i += 2;
        
        //Convergence/Interaxial Left
        setMotorOrder(order,i, tsxMotor.getMotorValLeft(TsxData.MotorEnum.Back3D));
		i += 2;

        //Front3D
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.Front3D));
		i += 2;

        //Front HP
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.FrontHP));
		i += 2;

        //Rear HP
        setMotorOrder(order,i, tsxMotor.getMotorValRight(TsxData.MotorEnum.BackHP));
		i += 2;


    	//byte ctl_flags1_cfg
    	order[i] = tsxMotor.getTsxFlags().getCtl_Flags1();
    	// The flag bytes follow the last motor pair directly. There is no padding in this frame.
    	i++;

    	//byte ctl_flags_cfg
    	order[i] = getCtlFlags2();
    	i++;
    	
        //CheckSum
        order[i] = Utils.calcCheckSum(order, 1, PROTOCOL_LENGTH-2);
        
        return order;
    }   //getOrdersTSx

    
    
    public TsxMotorControl getTsxMotor() {
        return tsxMotor;
    }

    public void setTsxMotor(TsxMotorControl tsxMotor) {
        this.tsxMotor = tsxMotor;
    }

    /**
     * Initial Ctl Header Value depending on rig model
     *
     * @return Current header
     */
    private byte getRigHeader() {
        byte header = CTL_HDR_TS2;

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

            default:
              System.err.println("unsupported rig version: " + TsxData.rigVersion2String(rigVersion));
              header = CTL_HDR_TS2;
        }

        //Offset streams use the delta header
        if(offset){
        	// The offset stream lowers the header by 0x70. For example, 0x5A becomes 0xEA after
        	// the byte wrap. This keeps the per-model header apart from the main stream.
        	header -= 0x70;
        }

        return header;
    }

    /**
     * See if the current set controll is being used as a offset
     *
     * @return True is is being used as offset
     */
    public boolean isOffset() {
        return offset;
    }

    /**
     * Sets this control to be used as an offset, even if it is binded with
     * controlled orders
     *
     * @param offset Offset flag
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
        // Only motor changes trigger a send. This stream carries no metric values.
        if (observable instanceof TsxMotorControl) {
        	scheduleSend();
        }
    }

    private byte getCtlFlags2() {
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
    	// The name depends on the offset mode, so it can change after setOffset.
    	if(offset){
    		return "Tweak Stream";
    	}
    	
    	return "Control Stream";
    }

}
