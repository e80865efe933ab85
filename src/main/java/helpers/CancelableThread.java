/*
 * Thread base with a cooperative cancel flag that subclasses poll through isCanceled() in run();
 * cancel() also interrupts a thread blocked in an untimed wait.
 */
package helpers;

public abstract class CancelableThread extends Thread
{
    private volatile boolean canceled = false;
    
    
    public CancelableThread()
    {
        super();
    }
 
    
    public void cancel()
    {
        canceled = true;
        
        // Only WAITING is checked: a thread inside sleep() is TIMED_WAITING, so it finishes its
        // sleep before seeing the flag.
        if (Thread.State.WAITING == this.getState())
            this.interrupt();
    }

    
    public boolean isCanceled()
    {
        return canceled;
    }
    
    
    protected void sleep(int ms)
    {
        try 
        {
            Thread.sleep(ms); 
        } 
        catch (InterruptedException e) 
        {}
    }
}
