/*
 * Polls analog-port values from an SPC7000 device in a Daisy chain on a java.util.Timer, with one
 * TimerTask subclass per value group. On each tick, run checks that the connection, the device's
 * status and params, the parent panel's visibility and a runnable flag are all in place. It then
 * asks the subclass for a parameter-get packet and sends it through the shared PacketManager.
 * AdcValues reads six fixed addresses, while the other four tasks build their address lists from
 * whichever analog ports are assigned. The static newInstance factory checks that the device
 * exists and then builds a task reflectively.
 */
package tsx.gui.spcconfig;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2HeaderId;
import com.j3d.comm.daisy.level2.L2ParamGetPacket;
import com.j3d.comm.paramaccess.spc7k.AbstractInpRegisters;
import com.j3d.comm.paramaccess.spc7k.InputSource;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpParams;
import com.j3d.comm.paramaccess.spc7k.Spc7000InpStatus;
import com.j3d.generics.utils.AbstractKey;
import com.j3d.generics.utils.StringKey;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import tsx.control.TsxInfoCollection;
import tsx.paramaccess.RigCtlDeviceChain;

public class UpdateTimerTasks 
{

    /**
     * Base task that holds the context every poller needs; subclasses only decide which addresses
     * go into the request packet.
     */
    public abstract class AbstractUpdateValuesTimerTask extends TimerTask
    {
        private JPanel parent;
        private TsxInfoCollection tsxInfo;
        /**
         * Key used to look up this device's Spc7000InpStatus and Spc7000InpParams in the SPC7000
         * chain.
         */
        private int globalAddr;
        /**
         * Extra on/off switch, checked last in isRunnable, so a scheduled task can be paused
         * without being cancelled.
         */
        private boolean runnable;

        public AbstractUpdateValuesTimerTask(JPanel parent, TsxInfoCollection tsxInfo, Integer globalAddr, Boolean runnable) 
        {
            this.parent = parent;
            this.tsxInfo = tsxInfo;
            this.globalAddr = globalAddr;
            this.runnable = runnable;
        }

        @Override
        public void run() 
        {
           
            // Skipping the tick here keeps createGetValuesPacket from running against a missing
            // status or params, or while the panel is hidden.
            if( isRunnable() )
            {

                sendGetPacket( createGetValuesPacket() );

            }//end if is runnable

        }//end run()
        
        public void setTsxInfo(TsxInfoCollection tsxInfo) {
            this.tsxInfo = tsxInfo;
        }

        public TsxInfoCollection getTsxInfo() {
            return tsxInfo;
        }

        public int getGlobalAddr() {
            return globalAddr;
        }

        public void setGlobalAddr(int globalAddr) {
            this.globalAddr = globalAddr;
        }

        public Spc7000InpStatus getStatus()
        {
            // Returns null rather than throwing when the info collection or its chain is absent;
            // isRunnable relies on this null.
            if( !isSpc7kChainAccessible() ){ return null; }
            RigCtlDeviceChain chain = getTsxInfo().getSpc7kChain();
            return chain.getInpStatus( getGlobalAddr() );
        }

        public Spc7000InpParams getParams()
        {
            if( !isSpc7kChainAccessible() ){ return null; }
            RigCtlDeviceChain chain = getTsxInfo().getSpc7kChain();
            return chain.getInpParams( getGlobalAddr() );
        }

        public void setParent( JPanel parent ){ this.parent = parent; }

        public JPanel getParent(){ return parent; }

        public void setRunnable( boolean runnable ){ this.runnable = runnable; }
      
        
        public abstract L1Packet createGetValuesPacket();

            
        /**
         * Synchronized on the task itself, so overlapping calls on one task are serialized.
         */
        protected synchronized void sendGetPacket( L1Packet l1packet )
        {
            // A null payload comes from createL2ParamGetPacket when no ports match, so such ticks
            // send nothing.
            if( null == l1packet || null == l1packet.payload ){ return; }
            try 
            {
                PacketManager packetManager = this.getTsxInfo().getPacketManager();
                // Remembering the previous state means a connection already opened elsewhere is
                // left open, and only a connection opened here is closed again.
                boolean wasConnected = packetManager.isConnected();
                if( !wasConnected )
                {
                    packetManager.connect( PacketManager.OperationModeEnum.DAISY_MODE );
                }//end if
                
                packetManager.sendPacket( l1packet );
                //disconnect after sending if needed
                if( !wasConnected )
                {
                    packetManager.disconnect();
                }//end if was disconnected
            } 
            catch (IOException ex) 
            {
                // Failures are logged under the Spc7000ConfigAnalogPortsPanel logger name and not
                // rethrown, so the timer thread keeps running.
                Logger.getLogger(Spc7000ConfigAnalogPortsPanel.class.getName()).
                        log(Level.SEVERE, null, ex);
            }//end try/catch        
        }//end sendGetPacket
        
        protected L2ParamGetPacket createL2ParamGetPacket( 
                Spc7000InpParams inpParams, 
                Spc7000InpStatus inpStatus, 
                AbstractKey cfgField,
                boolean incremental )
        {
            // Returns null when inputs are missing or no analog port of the requested kind is
            // assigned, e.g. count 0.
            if( null == inpParams || null == inpStatus ){ return null; }
            int count = inpParams.getAssignedAnalogPortsCount( incremental );
            if( count <= 0 ){ return null; }
            L2ParamGetPacket result = new L2ParamGetPacket();
            Map< AbstractKey, InputSource > sources = inpParams.getInputSources();
            result.setId( L2HeaderId.HI_PGET );
            result.setPage( 2 );
            // The parameter count is taken from getAssignedAnalogPortsCount up front, while idx
            // below fills slots 0, 1, 2 and so on only for matching sources, so the two counts are
            // expected to agree.
            result.setNumParams( count );
            int idx = 0;
            for( AbstractKey key : sources.keySet() )
            {
                AbstractKey inpSrc = AbstractInpRegisters.convertParamToStatusSrc(key);
                // Parameter keys without a matching status source are skipped without using a
                // slot.
                if( null == inpSrc ){ continue; }
                InputSource is = sources.get( key );
                // The status field name is built as INP_CFG_ followed by the source and then the
                // requested config field, and that name is looked up for its offset.
                StringKey prefix = Spc7000InpStatus.INP_CFG_.concat( inpSrc );
                StringKey field = prefix.concat( cfgField );
                // Only assigned analog ports whose controller's incremental flag equals the
                // requested one are included, so position tasks (false) and speed tasks (true) get
                // disjoint lists.
                if( AbstractInpRegisters.isPortAssigned( is ) && 
                        is.getPort().isAnalog() && 
                        is.getController().isIncremental() == incremental )
                {
                    // The status offset is halved to get the packet address, e.g. an offset of 290
                    // gives address 145.
                    int address = inpStatus.getOffset( field.name() ) >> 1;
                    result.setAddress( idx, address );
                    ++idx;
                }//end if analog      
            }//NEXT key
            return result;
        }
        
        protected L1Packet createL1Packet( 
            Spc7000InpParams inpParams, 
            Spc7000InpStatus inpStatus, 
            AbstractKey cfgField,
            boolean incremental )
        {
            L1Packet result = new L1Packet();
            // The L2 payload is built from the task's own current getParams and getStatus, while
            // the receiver below comes from the inpStatus argument.
            L2ParamGetPacket packet = createL2ParamGetPacket(
                getParams(), 
                getStatus(), 
                cfgField, 
                incremental);
            result.payload = packet;
            result.senderAddress = DaisyAddress.pcAddress();
            result.receiverAddress = inpStatus.getAddress();
            return result;
        }

        protected boolean isRunnable() 
        {
            // The null checks come first so that the getPacketManager call and the connection
            // check never run on a missing info collection.
            return ( getTsxInfo() != null ) && 
                    ( getStatus() != null ) &&
                    ( getParams() != null ) && 
                    ( getTsxInfo().getPacketManager() != null ) && 
                    ( getTsxInfo().isConnected() ) && 
                    ( getParent().isVisible() ) && runnable;
        }
        
        protected boolean isSpc7kChainAccessible() 
        {
            return getTsxInfo() != null && getTsxInfo().getSpc7kChain() != null;
        }

        
    }//end abstract class
    
    /**
     * Requests six fixed consecutive addresses on page 2, whatever ports are assigned.
     */
    public class AdcValues 
        extends AbstractUpdateValuesTimerTask
    {
        public AdcValues(
                JPanel parent, 
                TsxInfoCollection tsxInfo, 
                Integer globalAddr, 
                Boolean runnable) 
        {
            super(parent, tsxInfo, globalAddr, runnable);
        }

        
        @Override
        public synchronized L1Packet createGetValuesPacket()
        {
            L1Packet result = new L1Packet();
            L2ParamGetPacket packet = new L2ParamGetPacket();
            packet.setId( L2HeaderId.HI_PGET );
            packet.setPage( 2 );
            packet.setNumParams( 6 );
            packet.setAddress( 0, 0x90 );//144
            packet.setAddress( 1, 0x91 );//145
            packet.setAddress( 2, 0x92 );//146
            packet.setAddress( 3, 0x93 );//147
            packet.setAddress( 4, 0x94 );//148
            packet.setAddress( 5, 0x95 );//149
            result.payload = packet;
            result.senderAddress = DaisyAddress.pcAddress();
            // getStatus is non-null here when called from run, because isRunnable has already
            // checked it.
            result.receiverAddress = this.getStatus().getAddress();
            return result;
        }
        
        
        
        
    }//end class
    
    
    
    /**
     * Polls the minimum-counter config field of every assigned non-incremental analog port.
     */
    public class PositionMin 
        extends AbstractUpdateValuesTimerTask
    {
        public PositionMin(
                JPanel parent, 
                TsxInfoCollection tsxInfo, 
                Integer globalAddr, 
                Boolean runnable) 
        {
            super(parent, tsxInfo, globalAddr, runnable);
        }

        @Override
        public synchronized L1Packet createGetValuesPacket() 
        {
            return createL1Packet(
                getParams(), 
                getStatus(), 
                Spc7000InpStatus.InpCfgFields._SCL_MIN_COUNTER, 
                false);
        }


    }//end class


    /**
     * Polls the maximum-state config field of every assigned non-incremental analog port.
     */
    public class PositionMax 
        extends AbstractUpdateValuesTimerTask 
    {

        public PositionMax(
                JPanel parent, 
                TsxInfoCollection tsxInfo, 
                Integer globalAddr, 
                Boolean runnable) 
        {
            super(parent, tsxInfo, globalAddr, runnable);
        }

        @Override
        public synchronized L1Packet createGetValuesPacket()
        {
            return createL1Packet(
                getParams(), 
                getStatus(), 
                Spc7000InpStatus.InpCfgFields._SCL_MAX_STATE, 
                false);
        }
        
    }//end class
    
    
    
    /**
     * Polls the gain field of every assigned incremental analog port.
     */
    public class SpeedNulp 
        extends AbstractUpdateValuesTimerTask
    {

        public SpeedNulp(
                JPanel parent, 
                TsxInfoCollection tsxInfo, 
                Integer globalAddr, 
                Boolean runnable) 
        {
            super(parent, tsxInfo, globalAddr, runnable);
        }

        @Override
        public synchronized L1Packet createGetValuesPacket() 
        {
            return createL1Packet(
                getParams(), 
                getStatus(), 
                Spc7000InpStatus.InpCfgFields._SCL_GAIN_NULP, 
                true);
        }

    }//end class    
    
    
    /**
     * Polls the offset field of every assigned incremental analog port.
     */
    public class SpeedDead 
        extends AbstractUpdateValuesTimerTask
    {
        public SpeedDead(
                JPanel parent, 
                TsxInfoCollection tsxInfo, 
                Integer globalAddr, 
                Boolean runnable) 
        {
            super(parent, tsxInfo, globalAddr, runnable);
        }

        @Override
        public synchronized L1Packet createGetValuesPacket() 
        {
            return createL1Packet(
                getParams(), 
                getStatus(), 
                Spc7000InpStatus.InpCfgFields._SCL_OFFSET_DEAD, 
                true);
        }

    }//end class

    /**
     * Returns null when the device's status or params cannot be found, so callers must check for
     * null before scheduling.
     */
    public static AbstractUpdateValuesTimerTask newInstance( 
            Class clazz,
            JPanel parent, 
            TsxInfoCollection tsxInfo, 
            int globalAddr, 
            boolean runnable )
    {
        if( null == tsxInfo || 
                null == tsxInfo.getSpc7kChain() ||
                null == tsxInfo.getSpc7kChain().
                    getInpStatus( globalAddr ) ||
                null == tsxInfo.getSpc7kChain().
                    getInpParams( globalAddr ) )
        {
            return null;
        }
        try 
        {
            // Uses the first declared constructor; each task class above declares exactly one.
            Constructor constructor = clazz.getDeclaredConstructors()[ 0 ];
            //inner classes need an enclosing instance as first constructor argument
            UpdateTimerTasks updateTimerTasks = new UpdateTimerTasks();
            // The int and boolean arguments are boxed to Integer and Boolean, which the task
            // constructors declare.
            return (AbstractUpdateValuesTimerTask)
                constructor.newInstance(
                    updateTimerTasks,
                    parent, 
                    tsxInfo, 
                    globalAddr, 
                    runnable
            );
        } 
        catch( Exception ex ) 
        {
            // Any reflection failure, such as a class whose constructor has a different signature,
            // is logged and ends in null.
            Logger.getLogger( UpdateTimerTasks.class.getName() ).
                log( Level.SEVERE, null, ex );
        }//end try/catch  
        return null;
    }//end factory method newInstance( Class )

}//end class
