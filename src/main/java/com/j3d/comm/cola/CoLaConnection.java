package com.j3d.comm.cola;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.Socket;

/**
 * Class representing a CoLa connection<br>
 * When the connection is alive, this instance has to send commands and receive responses, using the output and input datastreams<br><br>
 * <code>connected</code> tries to determine whether the connection is alive<br>
 * When using connect(), the default codebase is connected<br><br>
 */
public class CoLaConnection {

    private Object codebase = null;
    
    private Socket socket = null;
    private DataOutputStream output = null;
    private InputStreamReader isr = null;
    private BufferedReader input = null;

    private boolean connected = false;

    /**
     * Constructor
     * @param codebase an IP in X.Y.Z.W format, or a DNS hostname
     */
    public CoLaConnection(Object codebase) {
        this.codebase = codebase;
    }
    
    /** 
     * sends an order to the output<br>
     * does nothing if the connection is not established<br>
     * may throw IOException<br>
     */
    public void sendOrder(String order) throws IOException {
        // Silently drops the order when not connected, so callers get no error for unsent
        // commands.
        if (order == null || !connected || output == null || input == null) {
            return;
        }
        	
        // writeUTF prefixes the text with a two-byte length, so the peer sees a length-prefixed
        // modified UTF-8 string.
        output.writeUTF(order);
        output.flush();
        
    }
    
    private static final int FROM_BUFFER_SIZE = 1536;
    private char[] buffer = new char[FROM_BUFFER_SIZE];

    /**
     * @return a CoLaAnswer representing the message received by the input
     * @throws IOException
     */
    public CoLaAnswer readAnswer() throws IOException {
    	int i=0;
    	char tmp = 0;
    	CoLaAnswer cola = null;
	    do {
    		int read = input.read();
    		if (read < 0)
    			throw new IOException("Connection closed by device");
    		tmp=(char) read;
	    } while(tmp != '{');
		
        Array.set(buffer, 0, tmp);
	    // Copies up to and including the closing brace, capped at 1536 characters; i ends as the
	    // count copied.
	    for(i=1; tmp != '}' && i < FROM_BUFFER_SIZE; i++){
	        tmp = (char)input.read();
	        Array.set(buffer, i, tmp);
	    }
        
	    
	    String answer = new String(buffer);
	    // Trims the reused buffer so leftovers from a longer earlier answer are not included.
	    answer = answer.substring(0, i);
	    // Assumes the layout "{SS MMMM PARAM}": status at 1-2, mnemo at 4-7, parameter from 9 to
	    // the brace. For "{OK abcd}" the brace is at 8, so param is empty.
	    String resulttype = answer.substring(1,3);
	    int eoi = answer.indexOf("}");
	    // Without a closing brace the answer was cut at the buffer size and null is returned.
	    if(eoi<0)
	    	System.err.println("Unfinished CoLa: "+answer);
	    else if (eoi<9)
	    	cola = new CoLaAnswer(resulttype,answer.substring(4, 8),"");
	    else
	    	cola = new CoLaAnswer(resulttype,answer.substring(4, 8),answer.substring(9, eoi));
	    
	    if(resulttype.equalsIgnoreCase("se")) //Syntax Error
	        System.err.println(answer);
	    
	    return cola;
    }
    

    
    /**
     * connects to the codebase
     * @return true if connected
     */
    public boolean connect() {
    	if(isConnected()){
    		System.err.println("Already connected");
    		return isConnected();
    	}
    	
    	try {
            // Port 2222 is fixed; the codebase must be a String or this cast throws.
            socket = new Socket((String) getCodebase(), 2222);
        
            output = new DataOutputStream(socket.getOutputStream());
            isr = new InputStreamReader(socket.getInputStream());
            input = new BufferedReader(isr); 
            
            
            connected = true;
            
        } catch (IOException ioe) {
            disconnect();
            try {
				// After a failed connect the caller is blocked for six seconds, which throttles
				// repeated retries.
				Thread.sleep(6000);
			} catch (InterruptedException iex) {}
        }
    	return isConnected();
    }
    
    /**
     * disconnects from the codebase, no matter the state of the connection
     */
    public void disconnect(){
        // Make sure everything is closed & reset to null 
        try {
        	// Closes from the outermost reader inward; a failure stops the rest, but fields are
        	// still reset below.
        	if(input != null )input.close();
        	if(isr != null )isr.close();
        	if(output != null )output.close();
        	if(socket != null) socket.close();
        } catch (IOException io) { 
        	System.err.println("IO Exception during closeSocket");
        }
        output = null;
        isr = null;
        input = null;
        socket = null;
        connected = false;
        
    }

    /** @return true if connected */
    public boolean isConnected() {
        return connected;
    }
    
    public Object getCodebase() {
        return codebase;
    }

    public void setCodebase(Object codebase) {
        this.codebase = codebase;
    }


}
