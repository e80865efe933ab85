/*
 * Mirrors eight pages of 32 values each, device pages 10 to 17, held in array slots 0 to 7. Once a
 * packet manager is set, parameter response packets reach incomingPacket. It accepts only those
 * sent from DaisyAddress.motorControlSPCAddress() for pages in that range, stores each value and
 * notifies the page's process listeners once per entry. A page can also be filled from a byte
 * array with applyLut.
 */
package helpers;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Interpreter;
import com.j3d.comm.daisy.level2.L2ParamResponsePacket;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**********************************************************************************************************************
 * This class implements the dynamic LUT, 32 entries on each of 8 pages.
 **********************************************************************************************************************/
public class DynamicLut implements L2Interpreter
{
    private PacketManager packetManager;
    public static final int DYNAMIC_LUT_PAGE_OFFSET = 10;
    public static final int DYNAMIC_LUT_PAGE_ENTRIES = 32;
    public static final int DYNAMIC_LUT_PAGE_SIZE = 64;
    public static final int DYNAMIC_LUT_NUM_PAGES = 8;
    public static final int DYNAMIC_LUT_PAGE_F_FW = 10;
    public static final int DYNAMIC_LUT_PAGE_F_BW = 11;
    public static final int DYNAMIC_LUT_PAGE_I_FW = 12;
    public static final int DYNAMIC_LUT_PAGE_I_BW = 13;
    public static final int DYNAMIC_LUT_PAGE_Z_FW = 14;
    public static final int DYNAMIC_LUT_PAGE_Z_BW = 15;
    public static final int DYNAMIC_LUT_PAGE_HP_F = 16;
    public static final int DYNAMIC_LUT_PAGE_HP_B = 17;

    public static final int DYNAMIC_LUT_FIRST_PAGE =  DYNAMIC_LUT_PAGE_F_FW;
    public static final int DYNAMIC_LUT_LAST_PAGE =  DYNAMIC_LUT_PAGE_HP_B;

    /**
     * Slot i holds device page 10 + i, so slot 2 is page 12.
     */
    public SingleDynamicLutPage[] dLutPages = new SingleDynamicLutPage[DYNAMIC_LUT_NUM_PAGES];

    public DynamicLut()
    {
        for ( int i = 0; i < DYNAMIC_LUT_NUM_PAGES; i++ )
        {
            dLutPages[i] = new SingleDynamicLutPage( DynamicLut.DYNAMIC_LUT_PAGE_OFFSET + i );
        }
    }

    /**
     * Takes an array slot from 0 to 7, not a device page number; a page number such as 12 falls
     * outside the array.
     */
    public SingleDynamicLutPage getPage( int addr )
    {
        return dLutPages[addr];
    }

    /**
     * Moves the response subscription from the old manager to the new one; the pages receive the
     * new manager only when it is not null.
     */
    public void setPacketManager( PacketManager newPacketManager )
    {
        if ( null != packetManager )
        {
            packetManager.subscriptionMemory.unsubscribe( this );
        }

        packetManager = newPacketManager;

        if ( null != packetManager )
        {
            packetManager.subscriptionMemory.subscribe( this, L2ParamResponsePacket.class );

            for ( int i = 0; i < DYNAMIC_LUT_NUM_PAGES; i++ )
            {
                if ( null != dLutPages[i] )
                {
                    dLutPages[i].setPacketManager( newPacketManager );
                }
            }
        }
    }

    @Override
    public void incomingPacket( L1Packet l1packet )
    {
        if ( !( l1packet.payload instanceof L2ParamResponsePacket ) )
        {
            return;
        }
        if ( !l1packet.senderAddress.equals( DaisyAddress.motorControlSPCAddress() ) )
        {
            return;
        }

        L2ParamResponsePacket l2packet = (L2ParamResponsePacket)l1packet.payload;

        int page = l2packet.getPage();

        // Accepts only pages 10 to 17, the ones mapped into dLutPages.
        if ( page < DYNAMIC_LUT_PAGE_OFFSET || page > DYNAMIC_LUT_PAGE_OFFSET + DYNAMIC_LUT_NUM_PAGES - 1 )
        {
            // We are not interested in this page.
            return;
        }

        int num = l2packet.getNumParams();

        for ( int i = 0; i < num; i++ )
        {
            int addr = l2packet.getAddress( i );
            int val = l2packet.getValue( i );

            // An entry address of 32 or more stops the whole packet, so entries after it are not
            // stored even if they are in range.
            if ( addr >= DYNAMIC_LUT_PAGE_ENTRIES )
            {
                return;
            }

            dLutPages[page - DYNAMIC_LUT_PAGE_OFFSET].lutEntry[addr].setValue( val );
            // The old value is fixed at 65536 and the new one is the entry address 0 to 31, so the
            // two never match and PropertyChangeSupport always fires; listeners receive the
            // changed address as the new value.
            dLutPages[page - DYNAMIC_LUT_PAGE_OFFSET].fireProcessChanged( 65536, addr );
        }
    }

    /**
     * Reads a signed byte as 0 to 255: -12 becomes 244 and 100 stays 100.
     */
    private int byte2int( byte val )
    {
        if ( val < 0 )
        {
            return 256 + val;
        }
        else
        {
            return val;
        }
    }

    public class SingleDynamicLutPage extends ParameterHandling
    {
        public static final int CONST_COMMAND_SWITCH_D_LUT_PAGE = 7;
        private int page;
        private Parameter lutEntry[] = new Parameter[DYNAMIC_LUT_PAGE_ENTRIES];

        public SingleDynamicLutPage( int pageNbr )
        {
            super( pageNbr, DYNAMIC_LUT_PAGE_ENTRIES, 2, 1 );
            page = pageNbr;

            for ( int i = 0; i < DYNAMIC_LUT_PAGE_ENTRIES; i++ )
            {
                lutEntry[i] = new Parameter( 0, i, page );
            }
            super.setParameterArrayReference( lutEntry );
        }

        public void setEntry( int addr, int val )
        {
            lutEntry[addr].setValue( val );
        }

        public int getEntry( int addr )
        {
            return lutEntry[addr].getValue();
        }

        public int getPage()
        {
            return page;
        }

        /**
         * Reads 32 big-endian 16-bit values from the first 64 bytes, high byte first; bytes 0x01
         * and 0xF4 give 1 << 8 | 244 = 500. A shorter array throws ArrayIndexOutOfBoundsException.
         */
        public void applyLut( byte[] lut )
        {
            for ( int i = 0; i < DynamicLut.DYNAMIC_LUT_PAGE_ENTRIES; i++ )
            {
                int valH = byte2int( lut[2 * i + 0] );
                int valL = byte2int( lut[2 * i + 1] );
                int val = valL | ( valH << 8 );
                lutEntry[i].setValue( val );
            }
        }

        // BEGIN receive dynamic LUT processing notifications
        private PropertyChangeSupport pcs = new PropertyChangeSupport( this );
        /**
         * Listeners registered under this name receive the per-entry notifications sent from
         * incomingPacket.
         */
        public static final String PROP_PROCESS = "process";

        public void addProcessListener( PropertyChangeListener listener )
        {
            pcs.addPropertyChangeListener( PROP_PROCESS, listener );
        }

        public void removeProcessListener( PropertyChangeListener listener )
        {
            pcs.removePropertyChangeListener( PROP_PROCESS, listener );
        }

        public PropertyChangeListener[] getProcessListeners()
        {
            return pcs.getPropertyChangeListeners( PROP_PROCESS );
        }

        private void fireProcessChanged( int oldValue, int newValue )
        {
            pcs.firePropertyChange( PROP_PROCESS, oldValue, newValue );
        }
        // END receive dynamic LUT processing notifications
    }
}
