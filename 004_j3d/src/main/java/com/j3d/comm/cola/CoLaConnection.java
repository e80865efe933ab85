/*
 * Talks to a service over a TCP socket on port 2222 of the host held as codebase. connect opens
 * the socket and wraps its streams, sendOrder writes one order, and readAnswer reads back one
 * brace-delimited answer. disconnect closes everything and clears the fields. sendOrder quietly
 * does nothing until connect has succeeded, while readAnswer reads input directly and so needs a
 * prior successful connect.
 */
package com.j3d.comm.cola;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.Socket;

public class CoLaConnection {
  
  private Object codebase = null;
  private Socket socket = null;
  private DataOutputStream output = null;
  private InputStreamReader isr = null;
  private BufferedReader input = null;
  private boolean connected = false;
  
  private static final int FROM_BUFFER_SIZE = 1536;
  private char fromBuffer[] = new char[FROM_BUFFER_SIZE];
  
  public CoLaConnection(Object codebase) {
    this.codebase = codebase;
  }
  
  public void sendOrder(String order) throws IOException {
    if (order!=null && connected && output!=null && input!=null) {
      // writeUTF sends a two-byte length followed by the modified UTF-8 bytes, and flush pushes
      // them out at once.
      output.writeUTF(order);
      output.flush();
    }
  }
  
  public CoLaInstruction readAnswer() throws IOException {
    int index=0;
    char ch = 0;
    CoLaInstruction answer = null;
    // skip everything up to the start of the next answer
    do {
      int read = input.read();
      if (read<0)
        throw new EOFException("Connection closed");
      ch = (char)read;
    } while (ch!='{');
    
    Array.set(fromBuffer, 0, ch);
    // Stores characters until the closing '}' is stored or 1536 characters are held; index ends
    // one past the last stored character, so substring(0,index) cuts out exactly this answer from
    // the reused buffer.
    for (index=1; ch!='}' && index<FROM_BUFFER_SIZE; index++) {
      ch = (char)input.read();
      Array.set(fromBuffer, index, ch);
    }
    
    String asString = (new String(fromBuffer)).substring(0,index);
    
    String resulttype = asString.substring(1,3);
    char ordertype = asString.charAt(4);
    
    // Example: for "{ok ?abc xyz}" the result type is "ok" and character 4 is '?', so the mnemonic
    // becomes "?abc" and the parameter "xyz". Only ok answers to a '?' order and pe answers yield
    // an instruction; se answers are printed to stderr and, like every other answer, return null.
    if ( (resulttype.equalsIgnoreCase("ok") && (ordertype=='?')) ||
          resulttype.equalsIgnoreCase("pe") ) {
      int endIndex = asString.indexOf("}");
      answer = new CoLaInstruction(asString.substring(4, 8), asString.substring(9, endIndex));
    } else if (resulttype.equalsIgnoreCase("se")) {
      System.err.println(asString);
    }
    return answer;
  }
  
  public boolean connect() {
    if (isConnected()) {
      System.err.println("Already connected");
      return(isConnected());
    }
    try {
      // The cast requires codebase to be a String.
      socket = new Socket((String)getCodebase(), 2222);
      output = new DataOutputStream(socket.getOutputStream());
      isr = new InputStreamReader(socket.getInputStream());
      input = new BufferedReader(isr);
      connected=true;
    } catch (IOException ioe) {
      // Clears any half-opened streams so the next call starts fresh; the pause spaces out
      // repeated attempts made in a loop.
      disconnect();
      // nobody is listening; wait before the next attempt
      try {
        Thread.sleep(6000);
      } catch (InterruptedException iex) {
        //ignore
      }
    }
    return(isConnected());
  }
  
  
  public void disconnect() {
    try {
      if (input!=null)
        input.close();
      if (isr!=null)
        isr.close();
      if (output!=null)
        output.close();
      if (socket!=null)
        socket.close();
    } catch (IOException io) {
      System.err.println("IO Exception during closeSocket");
    }
    // These resets run even when a close throws, so isConnected reports false and connect can open
    // again.
    output = null;
    isr = null;
    input = null;
    socket = null;
    
    connected = false;
  }
  
  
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
