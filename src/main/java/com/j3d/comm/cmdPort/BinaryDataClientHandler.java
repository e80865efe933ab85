/*
 * Loads images and files from the device at the given IP through one interpreter, which is handed
 * a single-thread executor. Single-image and batch calls differ in the persistent flag they write
 * into each config. getImage sets it to false and quits the interpreter afterwards. The batch
 * methods set it to true and leave the interpreter running. quit stops the interpreter and then
 * shuts the executor down.
 */
package com.j3d.comm.cmdPort;

import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.connection.binaryDataClient.BinaryDataClientInterpreter2;
import com.j3d.comm.exceptions.InsufficientDataException;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An image loader for Intelle
 */
public class BinaryDataClientHandler implements Shutdown {
    
    /**
     * A single-thread executor runs any tasks submitted to it one at a time, in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private BinaryDataClientInterpreter2 interpreter2;

    public BinaryDataClientHandler(String ip) {
        init(ip);        
    }

    private void init(String ip) {
        interpreter2 = new BinaryDataClientInterpreter2(executor, ip);
    }

    /**
     * Overwrites the caller's persistent flag with false. If loadImage throws, the quit call that
     * follows is skipped.
     */
    public BufferedImage getImage(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, Exception {
        conf.persistent = false;        
        BufferedImage bu = interpreter2.loadImage(conf);
        interpreter2.quit();
        return bu;
    }
        
    /**
     * Sets persistent to true on each of the caller's configs and returns images in list order. An
     * empty list gives an empty result, and the first exception discards the images loaded so far.
     */
    public LinkedList<BufferedImage> getMultipleImages(LinkedList<BinaryDataLoadConfig<CmdPortHandlerIntelleCal>> conf) throws IOException, Exception {
        
        LinkedList<BufferedImage> l = new LinkedList<BufferedImage>();
        for (BinaryDataLoadConfig<CmdPortHandlerIntelleCal> c: conf) {
            c.persistent = true;            
            l.add(interpreter2.loadImage(c));            
        }        
        return l;
    }
    
    /**
     * Unlike getImage, this leaves conf.persistent as the caller set it and does not quit the
     * interpreter.
     */
    public String getFile(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, Exception {
        return interpreter2.loadFile(conf);
    }
    
    public LinkedList<String> getMultipleFiles(LinkedList<BinaryDataLoadConfig<CmdPortHandlerIntelleCal>> conf) throws IOException, Exception {
        
        LinkedList<String> l = new LinkedList<String>();
        for (BinaryDataLoadConfig<CmdPortHandlerIntelleCal> c: conf) {
            c.persistent = true;            
            l.add(interpreter2.loadFile(c));            
        }        
        return l;
    }
    
    public LinkedList<String> getFileList(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, InsufficientDataException {        
        return interpreter2.loadMultipleFilePositions(conf);
    }
    
    @Override
    public void quit() {                
        // The interpreter is quit before the executor is shut down.
        if (interpreter2!=null)
            interpreter2.quit();
        if (executor!=null)
            executor.shutdownNow();            
    }
    
}
