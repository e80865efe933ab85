package helpers;

/**
 * A simple helper-class that can be polled for the result of asynchronous 
 * operations.
 */
public class ThreadDone {
	
	/** Whether the thread that sets this object is finished. */
	public boolean isDone;
    /** Whether the instructions before finishing were successful. */
    public boolean success;
    
	/** 
	 * Initializing constructor, sets isDone to false
     * and success to false. 
	 */
	public ThreadDone() { isDone = false; success = false; }
	
	/**
	 * Clear the 'Done' flag to false and reset the 'Success' value.
	 */
	public void clear() { isDone = false; success = false; }
	
}
