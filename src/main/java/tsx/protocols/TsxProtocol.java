/*
 * Base for protocols that run a polling thread and call a subclass's sendOnce over a J3DIOAbstract
 * connection. start runs run on a new thread, which every 30 ms checks the connection. Unless
 * paused, it sends when scheduleSend has flagged new data or when velocity milliseconds have
 * passed since the last send. Subclasses supply getName for the thread name and sendOnce for the
 * actual transmission.
 */
package tsx.protocols;

import com.j3d.comm.defs.RigVersionEnum;
import com.j3d.io.J3DIOAbstract;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public abstract class TsxProtocol extends Observable implements Observer, Runnable
{
    /**
     * Default send period in milliseconds, stored in velocity.
     */
    public static final int DEFAULT_VELOCITY = 500;

    public static final int MAX_REFRESH_RATE = 30;

    protected static final RigVersionEnum DEFAULT_RIG_VERSION = RigVersionEnum.TS2N;

    /**
     * Set by scheduleSend and cleared by run just before sendOnce, so a request made during a send
     * triggers another send on a later pass.
     */
    private boolean dataChanged = false;

    protected J3DIOAbstract j3dio = null;

    protected int velocity;

    protected RigVersionEnum rigVersion;

    private Thread updateThread;

    private boolean paused = false;

    public TsxProtocol()
    {
        this(null, DEFAULT_VELOCITY, DEFAULT_RIG_VERSION);
    }

    public TsxProtocol(J3DIOAbstract j3dio)
    {
        this(j3dio, DEFAULT_VELOCITY, DEFAULT_RIG_VERSION);
    }

    public TsxProtocol(J3DIOAbstract j3dio, int velocity)
    {
        this(j3dio, velocity, DEFAULT_RIG_VERSION);
    }

    public TsxProtocol(J3DIOAbstract j3dio, int velocity, RigVersionEnum rigVersion)
    {
        setJ3dio(j3dio);
        setVelocity(velocity);
        setRigVersion(rigVersion);
    }

    public J3DIOAbstract getJ3dio()
    {
        return j3dio;
    }

    public final void setJ3dio(J3DIOAbstract j3dio)
    {
        this.j3dio = j3dio;
    }

    public int getVelocity()
    {
        return velocity;
    }

    public final void setVelocity(int velocity)
    {
        this.velocity = velocity;
    }

    public RigVersionEnum getRigVersion()
    {
        return rigVersion;
    }

    /**
     * Observers are notified only when the value actually changes; the constructor's call finds no
     * observers registered yet.
     */
    public final void setRigVersion(RigVersionEnum rigVersion)
    {
        if (this.rigVersion != rigVersion)
        {
            this.rigVersion = rigVersion;
            setChanged();
            notifyObservers();
        }
    }

    public boolean isRunning()
    {
        if (updateThread == null)
        {
            return false;
        }

        return updateThread.isAlive();
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Only the first call while no thread exists has effect; stop clears the reference so start
     * can create a new thread.
     */
    public void start()
    {
        if (updateThread == null)
        {
            updateThread = new Thread(this);
            updateThread.setName(getName() + " Update");
            updateThread.start();
        }
    }

    public void stop()
    {
        if (updateThread != null)
        {
            updateThread.interrupt();
            updateThread = null;
        }
    }

    public void pause()
    {
        paused = true;
    }

    public void unpause()
    {
        paused = false;
    }

    /**
     * The flag survives a pause, so the send happens once the protocol is unpaused and connected.
     */
    public void scheduleSend()
    {
        dataChanged = true;
    }

    @Override
    public void run()
    {
        // Null until the first send, so a positive velocity sends on the first connected pass.
        GregorianCalendar lastSent = null;

        while ((updateThread != null) && !updateThread.isInterrupted())
        {
            try
            {
                Thread.sleep(MAX_REFRESH_RATE);

                if ((j3dio != null) && j3dio.isConnected())
                {
                    GregorianCalendar now = new GregorianCalendar();
                    // With velocity 0 or less, only scheduleSend triggers sends. With 500 and a
                    // send at time t, the next periodic send comes on the first pass after t +
                    // 500.
                    boolean periodReady = (velocity > 0) && ((lastSent == null) || (now.getTimeInMillis() > (lastSent.getTimeInMillis() + velocity)));

                    if (!paused && (dataChanged || periodReady))
                    {
                        lastSent = now;
                        dataChanged = false;

                        try
                        {
                            sendOnce();
                        } catch (IOException e)
                        {
                            // a failed send is dropped; the thread goes on with the next poll
                        }
                    }
                }
            } catch (Exception e)
            {
                // Reached by the InterruptedException that sleep throws after stop interrupts the
                // thread, or by any other failure; clearing the reference ends the loop and lets
                // start create a new thread.
                if (updateThread != null)
                {
                    updateThread.interrupt();
                    updateThread = null;
                }
            }
        }
    }

    public abstract String getName();

    public abstract void sendOnce() throws IOException;
}
