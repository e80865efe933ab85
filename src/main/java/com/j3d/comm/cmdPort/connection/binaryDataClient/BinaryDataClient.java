/*
 * Wraps one J3DIOAbstractIp connection to read a command answer or a block of binary data from it.
 * The connection gets a 5,000 ms receive timeout, and its state-change events are logged and
 * passed on to this object's own listeners. connect() stores the request string and opens the
 * link; receiveCmd() sends that string and reads one line, while receive() and
 * receiveUnknownSize() fill a buffer sized by dataSize, which setDataSize should set before
 * reading. quit() disconnects and drops the listeners.
 */
package com.j3d.comm.cmdPort.connection.binaryDataClient;

import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.AlreadyCalledException;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.io.J3DIOAbstractIp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BinaryDataClient implements PropertyChangeListener, Shutdown{

    private static final int TimeoutReceive = 5000;
    private static final int CmdBufferSize = 400; 
    
    private final AtomicBoolean cmdIncomplete = new AtomicBoolean(true);
    /**
     * Bytes expected by receive(); the default 1920*1080 is 2,073,600.
     */
    private final AtomicInteger dataSize = new AtomicInteger(1920*1080);
    
    private J3DIOAbstractIp comm;
    /**
     * Buffer of the most recent receive call, returned by getData().
     */
    private byte[] data = null;
    private String cmd;
    
    private PropertyChangeSupport propSup = new PropertyChangeSupport(this);
        
    public BinaryDataClient(){};    
    
    public BinaryDataClient(J3DIOAbstractIp comm){                
        initComm(comm);
    }    
    
    /**
     * A null argument keeps the current connection; a previous one is detached and disconnected
     * first, so its events stop reaching this object.
     */
    private void initComm(J3DIOAbstractIp comm){
        if (comm == null){return;}
        if (this.comm != null){
            this.comm.removePropertyChangeListener(this);
            try{
                this.comm.disconnect();
            }
            catch (IOException ex){
                System.err.println("IOException while trying to disconnect from " + this.comm.getTarget());
            }            
        }
        this.comm = comm;
        this.comm.setTimeout(TimeoutReceive);
        this.comm.addPropertyChangeListener(this);
    }
   
    @Override
    public void propertyChange(PropertyChangeEvent evt) {        
        if (evt.getSource() == comm){
            // Expects every event from comm to carry a ConnectionState as new value; after
            // logging, the event is forwarded unchanged to this object's listeners.
            ConnectionState state = (ConnectionState)evt.getNewValue();                                    
            switch(state){
                case DISCONNECTED: System.out.println("Disconnected BinaryDataClient " + 
                                                                comm.getTarget());
                    break;
                case CONNECTED:    System.out.println("Connected BinaryDataClient " + 
                                                                comm.getTarget());
                    break;
                case CONNECTING:   System.out.println("Connecting BinaryDataClient " + 
                                                                comm.getTarget()); 
                    break;                
                case RECONNECTING:   System.out.println("Reconnecting BinaryDataClient " + 
                                                                comm.getTarget());
                    break;
                case DISCONNECTING:   System.out.println("Disconnecting BinaryDataClient " + 
                                                                comm.getTarget());
                    break;
                default: break;
            }
            firePropChange(evt);
        }
    }
    
    private void firePropChange(PropertyChangeEvent evt){        
       propSup.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    private void firePropChange(String name, Object oldV, Object newV){
        propSup.firePropertyChange(name, oldV, newV);
    }

    public void addPropListener(PropertyChangeListener pcl){propSup.addPropertyChangeListener(pcl);}
    public void addPropListener(String name, PropertyChangeListener pcl){propSup.addPropertyChangeListener(name, pcl);}
    public void removePropListener(PropertyChangeListener pcl){propSup.removePropertyChangeListener(pcl);}
    public void removePropListener(String name, PropertyChangeListener pcl){propSup.removePropertyChangeListener(name, pcl);}

    public void removePropListeners(){
        for (PropertyChangeListener pcl : propSup.getPropertyChangeListeners()){
            propSup.removePropertyChangeListener(pcl);
        }
    }    
           
    private void sendRequest() throws UnsupportedEncodingException, IOException{
        comm.send(Utils.addLineFeed(cmd).getBytes("UTF-8"));
    }    
    
    /**
     * Reads one byte at a time into a fresh 400-byte buffer, storing the ending CR or LF too. End
     * of stream disconnects and returns null, and a line needing more than 400 bytes including its
     * terminator returns null.
     */
    public String receiveCmd() throws java.io.IOException{
        sendRequest();
        cmdIncomplete.set(true);
        data = new byte[CmdBufferSize];
        int index = 0;
        // read single bytes until CR or LF
        while (cmdIncomplete.get()){
            Integer in = new Integer(comm.recv());
            if (in == -1){comm.disconnect(); cmdIncomplete.set(false); return null;}
            if (in == 13 || in == 10) {cmdIncomplete.set(false);}
            if (index >= CmdBufferSize){
                return null;
            }
            Array.set(data, index, in.byteValue());
            index++;
        }        
        // Decodes the whole 400-byte buffer, unused zero bytes included, before
        // Utils.removeLineFeed is applied.
        return Utils.removeLineFeed(new String(data.clone(), "UTF-8"));
    }
    
    /**
     * Blocks until exactly dataSize bytes arrived, looping because one recv may return fewer; e.g.
     * 2,073,600 bytes read 65,536 at a time take 32 calls. End of stream before that throws
     * IOException.
     */
    public byte[] receive() throws java.io.IOException{
        data = new byte[dataSize.get()];        
        
        int tmpSize = dataSize.get();
        for (int s = 0; s < dataSize.get(); ){
            int n = comm.recv(data, s, tmpSize - s);
            if (n == -1){throw new IOException("Connection closed before all data arrived from " + toString());}
            s+=n;
        }
        return data;
    }
    
    /**
     * Allocates twice dataSize but requests at most dataSize bytes in total, stopping early when
     * the link drops or a read times out. The return in finally hands back the buffer in every
     * case and discards any exception, so unreceived bytes stay zero and the caller cannot learn
     * the count.
     */
    public byte[] receiveUnknownSize(){
        data = new byte[dataSize.get() * 2];        
        
        int s = 0;
        int tmpSize = dataSize.get();
        try{            
            while (comm.isConnected() && s < dataSize.get()){
                s+=comm.recv(data, s, tmpSize - s);                
            }
        }
        catch (IOException ex){
            if (ex instanceof SocketTimeoutException){
                return data;
            }
            System.err.println("IOException in receiveUnknownSize for " + toString() + " of class" + BinaryDataClient.class.getSimpleName());
            return data;
        }
        finally{
            return data;
        }
    }
        
    /**
     * A second connect while the link is up throws AlreadyCalledException; with no connection set
     * it only stores cmd.
     */
    public void connect(String cmd) throws IOException, AlreadyCalledException{        
        this.cmd = cmd;
        if (comm != null && comm.isConnected()){
            throw new AlreadyCalledException("BinaryDataClient already connected to " + comm.getTarget() + "@port: " + String.valueOf(comm.getPort()));
        }
        if (comm != null){
            comm.connect();
        }
    }
    
    /**
     * Disconnect errors are logged, not thrown, so quit() still goes on to remove the listeners.
     */
    public void stop(boolean force){    
        if (comm != null && comm.isConnected()){
            try{
                comm.disconnect();
            }
            catch (IOException ex){
                System.err.println("IOException while trying to disconnect in BinaryDataClient");
            }  
        }
    }
    
    @Override
    public void quit(){
        stop(true);
        removePropListeners();
    }
    
    @Override
    public String toString(){        
        if (comm != null){
            return "ip ".concat(comm.getTarget()).concat(" @ port ".concat(String.valueOf(comm.getPort())));
        }
             return "Unknown connection";        
    }
        
    public void setDataSize(int size){
        this.dataSize.set(size);
    }
    
    public byte[] getData(){
        return this.data;
    }
    
    public String getTarget(){
        if (comm != null){
            return comm.getTarget();
        }
        return "";
    }
    
    /**
     * Returns the numeric port, or -1 when no connection is set.
     */
    public int getPortString(){
        if (comm != null){
            return comm.getPort();
        }
        return -1;
    }
    
    public void setComm(J3DIOAbstractIp comm){
        initComm(comm);
    }    
    
    public void setCmd(String cmd){
        this.cmd = cmd;
    }
}
