package tsx.protocols;

import com.j3d.generics.utils.Utils;

import java.io.IOException;
import java.util.Observable;

import tsx.control.TsxMetricControl;

/**
 * This class sends the formatted metric values to the TSx rig and parses
 * the metadata it returns.
 */
public class TsxFormattedInputStream extends TsxProtocol {
    
    //PROTOCOL LENGTH: ctl_hdr + 6 values * 2 bytes + reserved + ctl_flags_cfg + check_sum
    public static final int PROTOCOL_LENGTH_TSx_FIS = 16;	
   
    //Metric Ctl Header
    private static final byte Ctl_Hdr_TSx_FIS = (byte)0x70;

    //values for ctl_flags1_cfg
    private static final byte CTL_FLAG_FOCUS = 0x01;
    private static final byte CTL_FLAG_IRIS = 0x02;
    private static final byte CTL_FLAG_ZOOM = 0x04;
    private static final byte CTL_FLAG_INTERAXIAL = 0x08;
    private static final byte CTL_FLAG_CONVERGENCE = 0x10;
        
    
    private TsxMetricControl tsxMetric = null;
    
    
    //Set when the metric control reports a change, cleared when orders are built
    private boolean changed = false;
    
    

    @Override
    public void sendOnce() throws IOException {
        // This runs even with no metric control set. getOrders then returns null and nothing is
        // sent or read.
        byte[] orders = getOrders();

        // The reply buffer is the same size as the outgoing frame, 16 bytes.
        byte[] ack = new byte[PROTOCOL_LENGTH_TSx_FIS];
                
        if (orders != null) {
            // send orders
            getJ3dio().lock();
            try {
            getJ3dio().send(orders);
         
            // One byte is read first to see whether a metadata reply follows. Only 0x3e leads to
            // reading the remaining 15 bytes.
            getJ3dio().recv(ack,0,1);
            if(ack[0]==0x3e){
            	getJ3dio().recv(ack,1,ack.length-1);

                // The control is checked again because it may have been cleared since the frame
                // was built.
                if(tsxMetric != null){
                	tsxMetric.ParseBinaryMetadata(ack);
                }
            }
           
            } finally {
            // The lock is released even if a send or receive throws.
            getJ3dio().unlock();
            }
        }
    }  


    /**
     * Creates an array of bytes that represents the current motor status for
     * TSx S3D systems
     * 
     * @return An array of bytes ready to be sent to TSx rig
     */
    private byte[] getOrders() {
        if ((tsxMetric == null)) {
            return null;
        }

        // Cleared when the frame is built, not when it is sent, so a failed send still counts as
        // delivered.
        changed = false;

        // The layout is: header at 0, five values at 1..10, a zero slot at 11..12, reserved at 13,
        // flags at 14, checksum at 15.
        byte[] order = new byte[PROTOCOL_LENGTH_TSx_FIS];

        //Header
        order[0] = Ctl_Hdr_TSx_FIS;
        

        //Focus
        int metricValue = tsxMetric.getFocusValue();
        // Each value is sent high byte then low byte. For example, 513 gives 2 and 1.
        order[1] = (byte) (metricValue / 256);
        order[2] = (byte) (metricValue % 256);
        
        //Iris
        metricValue = tsxMetric.getIrisValue();
        order[3] = (byte) (metricValue / 256);
        order[4] = (byte) (metricValue % 256);

        //Zoom
        metricValue = tsxMetric.getZoomValue();
        order[5] = (byte) (metricValue / 256);
        order[6] = (byte) (metricValue % 256);
        
        //Interaxial
        metricValue = tsxMetric.getInteraxialValue();
        order[7] = (byte) (metricValue / 256);
        order[8] = (byte) (metricValue % 256);

        //Convergence
        metricValue = tsxMetric.getConvergenceValue();
        order[9] = (byte) (metricValue / 256);
        order[10] = (byte) (metricValue % 256);

        //currently not used
        metricValue = 0;
        order[11] = (byte) (metricValue / 256);
        order[12] = (byte) (metricValue % 256);
        
        order[13] = 0;


    	//byte ctl_flags_cfg
    	order[14] = getCtlFlagCfg();
        
        //CheckSum
        order[15] = Utils.calcCheckSum(order, 0, PROTOCOL_LENGTH_TSx_FIS-2);
       
   
        return order;
    }   //getOrders

    
    
    
    public TsxMetricControl getTsxMetric() {
        return tsxMetric;
    }

    public void setTsxMetric(TsxMetricControl tsxMetric) {
        this.tsxMetric = tsxMetric;
    }


    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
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
        if (observable instanceof TsxMetricControl) {
        	// This only marks the stream as changed. Sending depends on whoever calls sendOnce.
        	changed = true;
        }
    }

    /**
     * Bits: focus 0x01, iris 0x02, zoom 0x04, interaxial 0x08, convergence 0x10. There is no
     * limit-override bit in this frame.
     */
    private byte getCtlFlagCfg() {
        byte result = 0;

        if (tsxMetric.isFocusActive()) result |= CTL_FLAG_FOCUS;
        if (tsxMetric.isIrisActive()) result |= CTL_FLAG_IRIS;
        if (tsxMetric.isZoomActive()) result |= CTL_FLAG_ZOOM;
        if(tsxMetric.isInteraxialActive()){
        	result |= CTL_FLAG_INTERAXIAL;
        }
        if(tsxMetric.isConvergenceActive()){
        	result |= CTL_FLAG_CONVERGENCE;
        }

        return result;
    }


    
    @Override
    public String getName(){
    	return "Formatted Stream";
    }
}
