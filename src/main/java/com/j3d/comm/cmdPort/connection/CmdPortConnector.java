/*
 * Wraps an IP connection object taken from the config and keeps it connected in the background.
 * connect() starts a connect thread that follows the connection's state: it sleeps or waits while
 * a link is forming or up, and calls connect() again with delays once the link is lost. Property
 * changes from the connection wake that thread and are passed on to this object's listeners.
 * quit() ends the loop, and the connect thread then starts a disconnect thread that closes the
 * link.
 */
package com.j3d.comm.cmdPort.connection;

import com.j3d.comm.cmdPort.cmdPortConfig.CmdPortConfigConnector;
import com.j3d.comm.cmdPort.helpers.CmdPortThreadAbstract;
import com.j3d.comm.cmdPort.helpers.Utils;
import com.j3d.comm.cmdPort.interfaces.CmdPortRunnable;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.io.J3DIOAbstractIp;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class CmdPortConnector extends CmdPortAbstract<CmdPortConfigConnector>
{
	/**
	 * Reconnect loop; it runs until quit() clears doRun or no connection object is set.
	 */
	private class CmdPortThreadConnect extends CmdPortThreadAbstract
	{
		private final AtomicBoolean doRun = new AtomicBoolean(true);

		public CmdPortThreadConnect(String name)
		{
			super(name);
		}

		@Override
		public void run()
		{
			while (comm != null && doRun.get())
			{
				switch (comm.getState())
				{
					case CONNECTED:
						// Marks that a connection existed and sleeps until propertyChange() or
						// disconnect() notifies this thread; the state is checked again inside the
						// monitor so that a change or quit arriving just before the wait is not
						// missed.
						synchronized (this)
						{
							try
							{
								wasConnected = true;
								if (doRun.get() && comm.getState() == ConnectionState.CONNECTED)
									wait();
							}
							catch (InterruptedException ex)
							{	// ok
							}
						}
						break;
					case CONNECTING:
					case RECONNECTING:
						try
						{	// waiting for the connection to be established:
							Thread.sleep(1000);
						}
						catch (InterruptedException ex)
						{	// ok
						}
						break;
					case DISCONNECTED:
						try
						{
							// After a lost link or failed attempt it waits 2 s, reports
							// RECONNECTING, then waits 3 s more, so retries come about every 5 s;
							// the first attempt after connect() runs at once.
							if (wasConnected)
							{
								synchronized (this)
								{
									wait(2000);
								}
								SwingUtilities.invokeLater
								(
									new Runnable()
									{
										@Override
										public void run()
										{
											firePropChange("state", ConnectionState.DISCONNECTED, ConnectionState.RECONNECTING);
										}
									}
								);
								synchronized (this)
								{
									wait(3000);
								}
							}
							comm.connect();
						}
						catch (IOException ex)
						{
							wasConnected = true;	// a failed attempt is treated like a lost connection
							System.err.println("IOException while trying to connect");
						}
						catch (InterruptedException ex)
						{
							System.err.println("InterruptedException while trying to connect");
						}
						break;
					case DISCONNECTING:
						try
						{	// waiting for disconnection to finish:
							Thread.sleep(200);
						}
						catch (InterruptedException ex)
						{	// ok
						}
						break;
					default:
						break;
				}
			}
			// Reached after quit(): unless the link is already down or a disconnect is running,
			// the disconnect thread is started to close it.
			if (comm.getState() != ConnectionState.DISCONNECTED && !disconnecting.get())
				inputT.start();
		}

		@Override
		public void quit()
		{
			doRun.compareAndSet(true, false);
		}
	}

	/**
	 * Closes the connection; disconnecting is set first so that the connect thread's end check
	 * does not start this thread again.
	 */
	private class CmdPortThreadDisconnect extends CmdPortThreadAbstract implements CmdPortRunnable
	{
		public CmdPortThreadDisconnect(String name)
		{
			super(name);
		}

		@Override
		public void run()
		{
			try
			{
				disconnecting.set(true);
				if (comm != null)
				{
					comm.disconnect();
					// Wakes the connect thread if it is still sleeping or waiting.
					if (outputT.isAlive())
						outputT.interrupt();
					quit();
				}
			}
			catch (IOException ex) // won't catch exceptions from the object being quit
			{	
				System.err.println("IO Exception while closing connection in CmdPortConnector @ port " + comm.getPort());
			}
		}

		@Override
		public void quit()
		{
			try
			{
				finalize();
			}
			catch (Throwable ex)
			{
				System.err.println("finalize error while closing connection in CmdPortConnector @ port " + comm.getPort());
			}
		}
	}

	private static final String Connector       = "CmdPortConnectorConnector_";
	private static final String Disconnector    = "CmdPortConnectorDisconnector_";
	private static final String UnknownRunnable = "Unknown_Runnable_";

	/**
	 * Longest line receiveCmd() accepts, terminator included.
	 */
	private static final int    BufferSize = 400;
	private final AtomicBoolean cmdIncomplete = new AtomicBoolean(true);
	private       byte[]        buffer = new byte[BufferSize];
	private J3DIOAbstractIp     comm;
	// for unambiguous recognition of whether or not to fire a reconnect event
	private boolean wasConnected = false;

	public CmdPortConnector(CmdPortConfigConnector config)
	{
		init(config);
	}

	@Override
	protected final void init(CmdPortConfigConnector config)
	{
		// Takes the connection only when none is set yet, so a later setConfig() keeps the current
		// one.
		if (comm == null)
		{
			comm = config.comm;	
			initComm();
			return;
		}
	}

	@Override
	protected void initComm()
	{
		if (comm == null)
			return;
		comm.addPropertyChangeListener(this);
	}

	@Override
	protected void initThreads()
	{
		if (comm == null)
			return;
		outputT = new CmdPortThreadConnect(createThreadName(CmdPortThreadConnect.class));
		inputT  = new CmdPortThreadDisconnect(createThreadName(CmdPortThreadDisconnect.class));
	}

	@Override
	protected String createThreadName(Class<? extends CmdPortRunnable> type)
	{
		String s = UnknownRunnable;
		// Gives, for example, CmdPortConnectorConnector_host@port:5000 from the connection's
		// target and port, or the prefix plus unbound when no connection is set; other types get
		// Unknown_Runnable_unbound.
		if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadConnect.class.getSimpleName()))
		{
			if (comm != null)
				return Connector.concat(comm.getTarget() + "@port:" + String.valueOf(comm.getPort()));
			else
				s = Connector;
		}
		else if (type.getSimpleName().equalsIgnoreCase(CmdPortThreadDisconnect.class.getSimpleName()))
		{
			if (comm != null)
				return Disconnector.concat(comm.getTarget() + "@port:" + String.valueOf(comm.getPort()));
			else
				s = Disconnector;
		}
		return s.concat("unbound");
	}

	@Override
	protected void setConfig(CmdPortConfigConnector config)
	{
		init(config);
	}

	@Override
	protected CmdPortConfigConnector getConfig()
	{
		// The returned config shares this connector's connection object.
		CmdPortConfigConnector c = new CmdPortConfigConnector();
		c.comm = comm;
		return c;
	}

	@Override
	public boolean isConnected()
	{
		return comm.getState().equals(ConnectionState.CONNECTED);
	}

	@Override
	public ConnectionState getConnectionState()
	{
		return comm.getState();
	}

	//  Shutdown methods
	@Override
	public void quit()
	{
		if (comm != null)
			disconnect();
	}

	// Disconnector
	private void disconnect()
	{
		// If another connect() or quit() holds the lock, this call does nothing rather than wait.
		if (lock.compareAndSet(false, true))
		{
			if (outputT != null)
			{
				// Clears doRun, then notifies so a connect thread waiting in the CONNECTED case
				// wakes and leaves its loop.
				outputT.quit();
				synchronized(outputT)
				{
					outputT.notify();
				}
			}
			lock.set(false);
		}
	}

	// property support
	private void firePropChange(PropertyChangeEvent evt)
	{
		firePropChange(evt.getPropertyName(),  evt.getOldValue(), evt.getNewValue());
	}
	
	private void firePropChangeInThread(PropertyChangeEvent evt)
	{
		firePropChangeInThread(evt.getPropertyName(),  evt.getOldValue(), evt.getNewValue());
	}
	
	// listen for property changes from the comms object
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only events from the own connection count; each one wakes the connect thread to re-check
		// the state and is forwarded to listeners.
		if (evt.getSource().equals(comm)) 
		{
			synchronized (outputT)
			{
				outputT.notify();
			}
			firePropChangeInThread(evt);
		}
	}

	public void connect()
	{
		if (lock.compareAndSet(false, true))
		{
			// Threads are created anew on each connect, since a finished Java thread cannot be
			// started again.
			if	(
					comm != null &&
					comm.getState() == ConnectionState.DISCONNECTED
				)
			{
				disconnecting.set(false);
				initThreads();
				outputT.start();
			}
			lock.set(false);
		}
	}

	public void transmitCmd(String cmd) throws UnsupportedEncodingException, IOException
	{
		comm.send(Utils.addLineFeed(cmd).getBytes("UTF-8"));
	}

	public String receiveCmd() throws IOException
	{
		// Reads one byte at a time until a CR or LF; the terminator is stored too, and the text is
		// passed through Utils.removeLineFeed at the end.
		cmdIncomplete.set(true);
		buffer          = new byte[BufferSize];
		int      index  = 0;
		Integer  in     = 0;

		while (cmdIncomplete.get())
		{
			in = new Integer(comm.recv());
			// End of stream: the connection is closed and null is returned.
			if (in == -1)
			{
				comm.disconnect();
				cmdIncomplete.set(false);
				return null;
			}
			if (in == 0x0D || in == 0x0A)
				cmdIncomplete.set(false);
			// An overlong line returns null: bytes 1 to 400 fill indexes 0 to 399, and a 401st
			// byte with no terminator before it lands here.
			if (index < BufferSize)
			{
				Array.set(buffer, index++, in.byteValue());
			}
			else
			{
				return null;
			}
		}
		// The string is built from the whole 400-byte buffer, not only the bytes read.
		return Utils.removeLineFeed(new String(buffer.clone(), "UTF-8"));
	}

	public String getTarget()
	{
		return comm.getTarget();
	}

	public InetAddress getTargetAddress()
	{
		return comm.getTargetAddress();
	}

	public int getPort()
	{
		return comm.getPort();
	}
}
