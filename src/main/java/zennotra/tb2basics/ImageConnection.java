/*
 * Keeps a socket to the image host open on a background thread, and on each loop calls
 * requestImage and then readImage, reconnecting first whenever connected is false. A three-slot
 * image buffer is shared between that thread and callers of getReadBuffer. The readBuffer,
 * writeBuffer and nextBuffer indexes keep the slot a caller holds apart from the slot being
 * written. quit stops the loop and closes the streams.
 */
package zennotra.tb2basics;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class ImageConnection implements Runnable

{
	Socket socket;
	public DataOutputStream output;
	public InputStreamReader isr;
	public BufferedReader input;

	private String inetAddr = null;

	private String codebase;

	boolean connected = false;

	private Thread downloadThread;

	/**
	 * Volatile so that quit, called from another thread, ends the while loop in run.
	 */
	private volatile boolean running = true;

	/**
	 * @param codebase the host of the image server
	 */
	public ImageConnection(String codebase)
	{
		this.codebase = codebase;

		// The thread starts inside the constructor, so run() can see fields before the constructor
		// returns; it loops until quit() stops it.
		downloadThread = new Thread(this);
		downloadThread.setName("Image Download " + codebase);
		downloadThread.start();
	}

	@Override
	public void run()
	{
		while (running)
		{
			if (!connected)
			{
				connectSocket(codebase);
			}

			requestImage();
			readImage();
		}
		// Reached only after quit clears running. The streams are then closed from this thread as
		// well as from quit.
		closeSocket();
	}

	public void quit()
	{
		running = false;
		downloadThread.interrupt();
		closeSocket();
	}

	/**
	 * Closes the streams in the reverse order of opening. It then nulls every field and clears
	 * connected, so a running loop opens a fresh connection on its next pass.
	 */
	private void closeSocket()
	{
		try
		{
			if (input != null)
			{
				input.close();
			}
			if (isr != null)
			{
				isr.close();
			}
			if (output != null)
			{
				output.close();
			}
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException io)
		{
			System.err.println("IO Exception during closeSocket");
		}

		output = null;
		isr = null;
		input = null;
		socket = null;
		connected = false;
	}

	/**
	 * On failure, sleeps six seconds before returning false, so run retries no more than about
	 * once every six seconds. An interrupt from quit ends the sleep early. retryCount counts every
	 * try, including the ones that succeed.
	 */
	private boolean connectSocket(String codebase)
	{
		try
		{
			retryCount++;
			System.out.println("Socket connection try:-----" + retryCount);

			socket = new Socket(codebase, 0);
			connected = true;

			inetAddr = socket.getInetAddress().toString();

			System.out.println(inetAddr);

			// open input (BufferedReader) and output (DataOutputStream) streams
			output = new DataOutputStream(socket.getOutputStream());
			System.out.println("OutputStreams opened"); //$NON-NLS-1$
			isr = new InputStreamReader(socket.getInputStream());
			input = new BufferedReader(isr);
			System.out.println("InputStreams opened"); //$NON-NLS-1$

		}
		catch (IOException ioe)
		{
			System.out.println("!!!!!!---IOException---!!!!!!\n" + "at method connectSocket:  " + ioe.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			connected = false;
			try
			{
				System.out.println("sleeping"); //$NON-NLS-1$
				Thread.sleep(6000); // wait 6 seconds before the next connection try
				System.out.println("woke up"); //$NON-NLS-1$
			}
			catch (InterruptedException iex)
			{
				System.out.println("!!!!!!---InterruptedException---!!!!!!\n" + "at method connectSocket():  " //$NON-NLS-1$ //$NON-NLS-2$
						+ iex.getMessage());
			}
		}
		return connected;
	}

	public void disconnectSocket()
	{
		connected = false;

		try
		{
			output.close();
			isr.close();
			input.close();
		}
		catch (IOException io)
		{
			System.out.println("!!!!!---IOException---!!!!!\n" + //$NON-NLS-1$
					"in class Socket_Connect at method run() calling readAnswer(): " + io.getMessage()); //$NON-NLS-1$
		}

	}

	public void readImage()
	{

		// rotate the triple buffer, skipping the buffer currently being read
		nextBuffer = writeBuffer;

		writeBuffer = (writeBuffer + 1) % 3;

		if (writeBuffer == readBuffer)
		{
			writeBuffer = (writeBuffer + 1) % 3;

		}
	}

	public void requestImage()
	{
	}

	public Image getReadBuffer()
	{
		// Adopts the most recently completed slot as the one being read. readImage then steps
		// writeBuffer over it until the next call here.
		readBuffer = nextBuffer;
		return imageBuffers[readBuffer];
	}

	/**
	 * Example of rotation from read=0, write=1: a first readImage gives next=1 and write=2. A
	 * second gives next=2 and write=0, which equals read, so write moves on to 1.
	 */
	private Image[] imageBuffers = new Image[3];

	private int readBuffer = 0;
	private int writeBuffer = 1;
	private int nextBuffer = 1;

	private int retryCount = 0;
}
