/*
 * Drives a binary file download through a command-port handler as a small state machine and hands
 * back a connected BinaryDataClient. The constructor writes "" to five known keys in the handler's
 * value map and listens to them. call() runs the request task on the calling thread; each step
 * sends a command, waits on the task's monitor until a listener callback notifies it, then checks
 * innerstate before going on. The callbacks parse the server's answers, store port, port id, data
 * length or an error text, advance innerstate and wake the waiting thread. In full mode the stages
 * run LookupBinPort, ConnectToBinPort, RequestFile, StartReceiving; in change-file mode only the
 * file is requested again, and quit() removes the listeners.
 */
package com.j3d.comm.cmdPort.connection.binaryDataClient;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelle;
import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelle;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.comm.exceptions.UnsupportedInnerStateException;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.io.J3DIOAbstractIp;
import com.j3d.io.impl.J3DIOTcpSoftDisconnect;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class Binary<C extends CmdPortHandlerIntelle<?>> implements Callable<BinaryDataClient>, PropertyChangeListener, Shutdown{
   
    /**
     * Each wait step lasts 10,000 ms, followed by a further wait of up to 1,000 ms, so a full
     * request can sleep up to 3 × 11 s = 33 s; the other constant is 7 × 10,000 = 70,000 ms.
     */
    private static final long TimeoutWaitInfoTaskStep = 1000 * 10;    
    private static final long TimeoutToCompleteInfoTask = TimeoutWaitInfoTaskStep  * 7;
    
    private static final String GetBinPort = CmdPortKnownCmdKeysIntelle.BinaryPort.key();
    private static final String GetBinPortConnected = CmdPortKnownCmdKeysIntelle.BinaryPortConnected.key();
    private static final String GetBinPortError = CmdPortKnownCmdKeysIntelle.BinaryPortError.key();
    private static final String GetBinPortFile = CmdPortKnownCmdKeysIntelle.GetBinaryPortFile.key();
    private static final String GetBinPortFileError = CmdPortKnownCmdKeysIntelle.GetBinaryPortFileError.key();
    
    /**
     * Keys watched in the handler's value map; init() and quit() both iterate this list, so a key
     * added here is reset, registered and unregistered together.
     */
    private final List<String> knownCmdKeys = new ArrayList<String>(){{
        add(GetBinPort);
        add(GetBinPortConnected);
        add(GetBinPortError);
        add(GetBinPortFile);
        add(GetBinPortFileError);
    }};
    
    /**
     * Progress of one request. The four stage values advance only by compareAndSet from the stage
     * before, while the two error values are set from any state by the error callbacks and end the
     * request at the next check.
     */
    private enum InnerState{
        LookupBinPort,
        ConnectToBinPort,
        RequestFile,
        StartReceiving,
        BinPortError,
        BinPortFileError
    }
    
    private volatile BinaryDataLoadConfig<C> loadCfg;    
    private final BinaryDataClientInterpreter2 interpreter;    
    
    /**
     * Text stored by returnWithError with two HTML line breaks in front; checkToThrowEx uses it
     * only when innerstate holds one of the two error values.
     */
    private volatile String errormsg = null;
    
    /**
     * Shared between the request thread, which reads it after each wait, and the listener
     * callbacks, which move it forward.
     */
    private volatile AtomicReference<InnerState> innerstate;
    
    /**
     * Compared against the first field of the port answer and used as host for the TCP connection;
     * port and portid come from that answer or from the setters.
     */
    private String ip;
    private String port;
    private String portid;
    
    /**
     * Set by connectToBinPort and returned by call(); in change-file mode it has to be supplied
     * through setClient.
     */
    private BinaryDataClient client;
    
    public Binary(BinaryDataLoadConfig<C> loadCfg, BinaryDataClientInterpreter2 interpreter){    
        this.innerstate = new AtomicReference<InnerState>(InnerState.LookupBinPort);
        
        this.ip = loadCfg.ip;
        this.interpreter = interpreter;
        this.loadCfg = loadCfg;
        init();
    }
    
    /**
     * Each key is set to "" before this listener is added, and the callbacks return early on an
     * empty value, so the reset itself starts no step.
     */
    private void init(){        
        if (loadCfg.cmdPortHandler!= null){
            for (String s : knownCmdKeys){
                loadCfg.cmdPortHandler.getValueMap().put(s, "");
                loadCfg.cmdPortHandler.getValueMap().addPropertyChangeListener(s, this);
            }
        }
    }
        
    /**
     * Asks the server for a binary port; when loadCfg.persistent is set a connection type "A" is
     * sent as "A persistent". The answer arrives later through computeBinportGetPortAnswer.
     */
    private void lookupBinPort() throws UnsupportedCmdTypeException{
        try{                
            if (loadCfg.cmdPortHandler != null){
                loadCfg.cmdPortHandler.send(CmdPortCmdType.GetBinport, null, loadCfg.persistent ? loadCfg.connType.concat(" persistent") :loadCfg.connType);
            } 
        }
        catch (UnsupportedCmdTypeException ex){
            throw new UnsupportedCmdTypeException("UnsupportedCmdTypeException in " + Binary.class.getSimpleName() + " for: " + CmdPortCmdType.GetBinport.cmd());
        }
    }
    
    /**
     * A missing port, an unparsable number or a failed connect are all rethrown as one HTML
     * message naming ip and port. Integer.decode accepts hex with 0x or # and reads a leading 0 as
     * octal, so "5001" gives 5001 but "0100" gives 64.
     */
    private void connectToBinPort() throws Exception{
        try{
            if (port == null || port.isEmpty()){
                // The text "null" only makes the error message below show a value.
                port = "null";   
                throw new Exception();
            }            
            int portnumber = Integer.decode(port);                
            J3DIOAbstractIp comm = new J3DIOTcpSoftDisconnect(ip, portnumber);
            client = new BinaryDataClient(comm);
            // connect(null) opens the socket and leaves the client's request string null.
            client.connect(null);    
        }
        catch (Exception e){            
            throw new Exception("<html>Can not connect to " + ip + " at port: " + 
                        port + 
                        "<br>Can not interpret port number for" +
                        " BinaryClient connection");
        }
    }       
    
    /**
     * Builds " #<portid> <type key><version>"; the empty concat adds nothing, so portid "3", key
     * "img" and version "2" give " #3 img2". portid must be non-null, because String.concat(null)
     * throws NullPointerException, which the catch below does not handle.
     */
    private void requestFile() throws UnsupportedCmdTypeException{
        try{                
            if (loadCfg.cmdPortHandler != null){
                String fileNameISfileType = loadCfg.fileType.key();                
                String fileversion = loadCfg.fileversion;
                String param = " #".concat(portid).concat(" ").concat(fileNameISfileType).concat("").concat(fileversion);
                System.err.println("\nSending file request: " + param);
                loadCfg.cmdPortHandler.send(CmdPortCmdType.GetBinportFile, null, param);
            } 
        }
        catch (UnsupportedCmdTypeException ex){
            // Unlike lookupBinPort, the failure is only logged; the caller then waits out the step
            // and fails at the StartReceiving check.
            System.err.println("UnsupportedCmdTypeException in " + Binary.class.getSimpleName() + " for: " + CmdPortCmdType.GetBinport.cmd());
        }
    }
    
    private void returnWithError(String msg){        
        errormsg = "<br><br>".concat(msg);
    }
    
    
    //========================================================
    private final Callable<Boolean> binaryFileRequestTask = new Callable<Boolean>(){
        
        @Override
        public Boolean call() throws Exception{            
            if (loadCfg.changeFileRequestOnly){
                return changeFileRequest();
            } else {
                return fullRequest();                
            }
        }           
    };
    
    /**
     * Each step sends, waits on the task monitor and then requires the next stage; a failed check
     * throws, so no later step runs without port or portid.
     */
    private boolean fullRequest() throws Exception{        
        lookupBinPort();                
        // wait for the answer, notified by the property change handlers
        synchronized (binaryFileRequestTask){
            // After a notify ends the first wait, the second wait still holds the thread up to
            // 1,000 ms more unless another notify comes; with no answer at all the step takes 11
            // s.
            binaryFileRequestTask.wait(TimeoutWaitInfoTaskStep);               
            binaryFileRequestTask.wait(1000);
        }
        
        // Still being in LookupBinPort here, because no matching answer came or it had the wrong
        // field count, raises UnsupportedInnerStateException.
        checkToThrowEx(InnerState.ConnectToBinPort, innerstate.get());
        connectToBinPort();
        
        synchronized (binaryFileRequestTask){
            binaryFileRequestTask.wait(TimeoutWaitInfoTaskStep);               
            binaryFileRequestTask.wait(1000);
        }
        
        checkToThrowEx(InnerState.RequestFile, innerstate.get());
        requestFile();
        
        synchronized (binaryFileRequestTask){
            binaryFileRequestTask.wait(TimeoutWaitInfoTaskStep);               
            binaryFileRequestTask.wait(1000);
        }
        checkToThrowEx(InnerState.StartReceiving, innerstate.get());
        
        return true;
    }
    
    /**
     * Skips lookup and connect, so portid and the client must already be set through setPortId and
     * setClient; forcing RequestFile lets computeBinportGetFileAnswer accept the answer.
     */
    private boolean changeFileRequest() throws Exception{        
        innerstate.set(InnerState.RequestFile);
        requestFile();
        
        synchronized (binaryFileRequestTask){
            binaryFileRequestTask.wait(TimeoutWaitInfoTaskStep);                           
            binaryFileRequestTask.wait(1000);
            
        }        
        checkToThrowEx(InnerState.StartReceiving, innerstate.get());        
        return true;
    }
    
    /**
     * Error states are checked first so the server's text reaches the user; otherwise any state
     * other than expected yields a text chosen by the expected stage, e.g. expected RequestFile
     * but found ConnectToBinPort gives "Server can not find requested file".
     */
    private void checkToThrowEx(Binary.InnerState expected, Binary.InnerState found) throws UnsupportedInnerStateException, Exception{
        if (found.equals(InnerState.BinPortError)){            
            throw new Exception(errormsg != null ?
                                errormsg : "<br><br><b>Binary port error</b><blockquote>" + "Can not request port from server for binary file transfer" + "</blockquote>");
        }
        else if (found.equals(InnerState.BinPortFileError)){            
            throw new Exception(errormsg != null ?
                                errormsg : "<br><br><b>File error</b><blockquote>Unknown error while trying to request file from server</blockquote>");
        } 
        else if (!found.equals(expected)){
            String msg = "";
            switch(expected){
                case LookupBinPort:                    
                    msg = "Unable to get connection for file download";
                    break;
                case ConnectToBinPort:                    
                    msg = "Unable to connect to server for file download";
                    break;
                case RequestFile:                    
                    msg = "Server can not find requested file";
                    break;
                case StartReceiving:                    
                    msg = "Unable download requested file";
                    break;
                default: break;                    
            }
            // The text travels as the cause's message wrapped in bold HTML, while the exception's
            // own message is empty.
            throw new UnsupportedInnerStateException("", 
                                                    new Throwable("<br><br><b>" + msg + " </b>"));
        }
    }
    
    @Override
    public BinaryDataClient call() throws Exception{        
        // run() executes the task on this thread and returns only when it is done, so get() then
        // returns at once or throws ExecutionException wrapping the task's failure; the timeout
        // does not shorten the waits inside.
        FutureTask<Boolean> f = new FutureTask<Boolean>(binaryFileRequestTask);
        f.run();
        try{
            f.get(TimeoutToCompleteInfoTask, TimeUnit.MILLISECONDS);
        }
        catch (Exception e){
            // A client this run connected is closed again, as the caller never gets it.
            if (client != null && !loadCfg.changeFileRequestOnly){
                client.quit();
            }
            throw e;
        }
        // Null in change-file mode when setClient was never called.
        return client;
    }
            
    @Override
    public void propertyChange(PropertyChangeEvent evt) {        
        // Keys match case-insensitively; a stage answer is handled only while innerstate is at
        // that stage, so late or repeated answers are ignored.
        if (evt.getPropertyName().equalsIgnoreCase(GetBinPort)){
            if (innerstate.get() == InnerState.LookupBinPort){
                computeBinportGetPortAnswer(evt.getPropertyName());
            }
        }
        else if (evt.getPropertyName().equalsIgnoreCase(GetBinPortConnected)){            
            if (innerstate.get() == InnerState.ConnectToBinPort){
                computeBinportConnectedAnswer(evt.getPropertyName());
            }
        }
        else if (evt.getPropertyName().equalsIgnoreCase(GetBinPortFile)){
            if (innerstate.get() == InnerState.RequestFile){
                computeBinportGetFileAnswer(evt.getPropertyName());
            }
        }
        else if (evt.getPropertyName().equalsIgnoreCase(GetBinPortError)){//always
            computeBinportErrorAnswer(evt.getPropertyName());            
        } 
        else if (evt.getPropertyName().equalsIgnoreCase(GetBinPortFileError)){//always
            computeBinportFileErrorAnswer(evt.getPropertyName());            
        }
    }

    /**
     * Until this runs, the handler's value map keeps this instance registered and keeps delivering
     * events to it.
     */
    @Override
    public void quit() {
        if (loadCfg.cmdPortHandler != null){
            for (String s : knownCmdKeys){
                loadCfg.cmdPortHandler.getValueMap().removePropertyChangeListener(s, this);
            }
        }
    }
    
    private void computeBinportGetPortAnswer(String paramName){
        String tmp = loadCfg.cmdPortHandler.getValueMap().
                        getStringVal(paramName, null);                
        if (tmp == null || tmp.isEmpty()){return;}

        String[] split = tmp.split(";");
        if (split.length != 3){
            returnWithError("Unable to identify port number and/or port id");
        }
        else {
            String tmpid = split[0];                    
            if (!tmpid.equalsIgnoreCase(ip)){return;}
            port = split[1];
            portid = split[2];
            innerstate.compareAndSet(InnerState.LookupBinPort, InnerState.ConnectToBinPort);
        }
        synchronized (binaryFileRequestTask){//do not use notifyAll here
            innerstate.get();
            binaryFileRequestTask.notify();
        }
    }
    
    /**
     * Advances only when the reported id equals portid; another id still wakes the waiter, which
     * then fails the RequestFile check.
     */
    private void computeBinportConnectedAnswer(String paramName){
        String conn = loadCfg.cmdPortHandler.getValueMap().
                        getStringVal(paramName, null);                
        if (conn == null || conn.isEmpty()){return;}
        if (conn.equalsIgnoreCase(portid)){
            innerstate.compareAndSet(InnerState.ConnectToBinPort, InnerState.RequestFile);                
        }
        synchronized (binaryFileRequestTask){//do not use notifyAll here
            innerstate.get();                            
            binaryFileRequestTask.notify();
        }
    }
    
    /**
     * Expects "<portid>;..." with an optional fourth field for the data size, e.g. "3;a;b;2073600"
     * sets loadCfg.dataLength to 2073600, and an unparsable size stores -1. A value with no ';'
     * skips the id check and still advances the state.
     */
    private void computeBinportGetFileAnswer(String paramName){
        String tmp = loadCfg.cmdPortHandler.getValueMap().
                        getStringVal(paramName, null);                
        if (tmp == null || tmp.isEmpty()){return;}
        String[] split = tmp.split(";");        
        if (split != null && split.length > 1){ 
            if (!split[0].equalsIgnoreCase(portid)){
                return;
            }
            String dsize = split.length > 3 ?  split[3] : null;
            if (dsize != null){
                int size = -1;
                try{                
                    size = Integer.decode(dsize);
                } 
                catch (NumberFormatException e){
                    System.err.println("NumberFormatException while parsing file size");
                }
                finally{
                    loadCfg.dataLength = size;
                }
            }
        }
        innerstate.compareAndSet(InnerState.RequestFile, InnerState.StartReceiving);
        synchronized (binaryFileRequestTask){//do not use notifyAll here
            innerstate.get();
            binaryFileRequestTask.notify();
        }
    }
    
    /**
     * Any non-empty value ends the request at the next check, whatever stage it is in, because the
     * state is set rather than compared.
     */
    private void computeBinportErrorAnswer(String paramName){
        String msg = loadCfg.cmdPortHandler.getValueMap().
                        getStringVal(paramName, "Error while trying to establish binary connection");
        // The "" that init() resets the key to is no error.
        if (msg.isEmpty()){return;}
        innerstate.set(InnerState.BinPortError);
        returnWithError(msg);
        synchronized (binaryFileRequestTask){//do not use notifyAll here                                    
            innerstate.get();
            binaryFileRequestTask.notify();
        }
    }   
    
    /**
     * Expects "<portid>;<text>"; answers for another id are ignored and the second field becomes
     * the message. A value without ';' is taken whole, with no id check.
     */
    private void computeBinportFileErrorAnswer(String paramName){
        String msg = loadCfg.cmdPortHandler.getValueMap().
                        getStringVal(paramName, "Error while trying to get binary file from " + ip + ":" + port);
        if (msg.isEmpty()){return;}
        String[] split = msg.split(";");
        if (split != null && split.length > 1){
            if (!split[0].equalsIgnoreCase(portid)){
                return;
            }
            msg = split[1];
        }
        innerstate.set(InnerState.BinPortFileError);
        returnWithError(msg);                
        synchronized (binaryFileRequestTask){//do not use notifyAll here                                    
            innerstate.get();
            binaryFileRequestTask.notify();
        }
    }
    
    /**
     * These setters let an instance be reused for change-file requests, which need loadCfg, portid
     * and client from an earlier full request; ip and port are read by connectToBinPort and the
     * error texts.
     */
    public void setLoadConfig(BinaryDataLoadConfig<C> ldCfg){
        this.loadCfg = ldCfg;
    }
    
    public void setPortId(String portId){
        this.portid = portId;
    }
    
    public void setPort(String port){
        this.port = port;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
    
    public void setClient(BinaryDataClient client){
        this.client = client;
    }
    
    public String getPortId(){
        return this.portid;
    }
    
    public String getPort(){
        return this.port;
    }
    
    public String getIp(){
        return this.ip;
    }
         
}
