/*
 * Asks the image server for one channel of a camera image and reads the reply into a caller's byte
 * array. getChannel builds a request header from the region, subsampling, camera and new-frame
 * fields, then sends it. It then reads and checks the reply header and receives the data that
 * follows. Failures come back as status codes, with text in lastError. The region and camera
 * fields persist across calls. nextFrame is one-shot: the constructor and advanceFrame set it, and
 * each sent request clears it.
 */
package zennotra.tb2basics;

import java.io.IOException;

public class ImageReceiver extends ImageTransfer
{

	private boolean nextFrame;

	private int startX = 0;
	private int startY = 0;

	private int sizeX = -1;
	private int sizeY = -1;

	private int sizeXrecv = 0;
	private int sizeYrecv = 0;

	private int subSampleX = 0;
	private int subSampleY = 0;

	/**
	 * Always holds 'L', 'R' or 'M', because setCamera stores only these.
	 */
	private char camera = 'L';

	private int frameNumber;

	public char getCamera()
	{
		return camera;
	}

	/**
	 * Accepts either case and stores upper case, so 'r' stores 'R' and returns IR_OK. Any other
	 * character leaves the camera unchanged, sets lastError and returns 4.
	 */
	public int setCamera(char camera)
	{
		switch (camera)
		{
		case 'l':
		case 'L':
			this.camera = 'L';
			break;
		case 'r':
		case 'R':
			this.camera = 'R';
			break;
		case 'm':
		case 'M':
			this.camera = 'M';
			break;
		default:
			lastError = "Unknown Camera: " + camera;
			return 4;
		}

		return IR_OK;
	}

	public boolean isNextFrame()
	{
		return nextFrame;
	}

	public void setNextFrame(boolean nextFrame)
	{
		this.nextFrame = nextFrame;
	}

	public int getSizeX()
	{
		return sizeX;
	}

	public void setSizeX(int sizeX)
	{
		this.sizeX = sizeX;
	}

	public int getSizeY()
	{
		return sizeY;
	}

	public void setSizeY(int sizeY)
	{
		this.sizeY = sizeY;
	}

	public int getStartX()
	{
		return startX;
	}

	public void setStartX(int startX)
	{
		this.startX = startX;
	}

	public int getStartY()
	{
		return startY;
	}

	public void setStartY(int startY)
	{
		this.startY = startY;
	}

	public int getSubSampleX()
	{
		return subSampleX;
	}

	public void setSubSampleX(int subSampleX)
	{
		this.subSampleX = subSampleX;
	}

	public int getSubSampleY()
	{
		return subSampleY;
	}

	public void setSubSampleY(int subSampleY)
	{
		this.subSampleY = subSampleY;
	}

	public int getFrameNumber()
	{
		return frameNumber;
	}

	public int getSizeXrecv()
	{
		return sizeXrecv;
	}

	public int getSizeYrecv()
	{
		return sizeYrecv;
	}

	public ImageReceiver()
	{
		this.nextFrame = true;
	}

	/**
	 * Restores the region fields to their initial values: start at 0 and both sizes at -1.
	 */
	public void setCompleteImage()
	{
		startX = 0;
		startY = 0;
		sizeX = -1;
		sizeY = -1;
	}

	public void advanceFrame()
	{
		nextFrame = true;
	}

	public int getChannel(char which, byte[] buffer)
	{
		// Uses the whole array, from offset 0 to its full length.
		return getChannel(which, buffer, 0, buffer.length);
	}

	public int getChannel(char which, byte[] buffer, int offset, int length)
	{
		// Returns before building a request, so nextFrame stays set for the next connected call.
		if (!connected)
		{
			lastError = "Not connected";
			return 1;
		}
		ImageTransferHeader header = new ImageTransferHeader(protVersion);
		RequestTransferHeader request = new RequestTransferHeader(protVersion);
		request.setStartX(startX);
		request.setStartY(startY);
		request.setSizeX(sizeX);
		request.setSizeY(sizeY);
		request.setNewframe(nextFrame);
		// Only the first request after advanceFrame asks for a new frame. Later channel requests
		// read from the same frame.
		nextFrame = false;
		request.setType(which);
		request.setCamera(camera);
		request.setSubSampleX(subSampleX);
		request.setSubSampleY(subSampleY);

		try
		{
			sendData(request.getData());
			byte[] hbuf = new byte[MAX_HEADER_SIZE];
			recvData(hbuf);
			header.setData(hbuf);
			if (IR_OK == header.checkHeader())
			{
				// The image data follows the header: what fits is read into the buffer, and any
				// rest is drained so the next header starts in step.
				int size = Math.min(header.getDatasize(), length);
				// For example, a data size of 1000 with length 600 reads 600 bytes into the buffer
				// and drains the other 400.
				recvData(buffer, offset, size);
				dummyReceive(header.getDatasize() - size);
				return IR_OK;

			}
			return IR_ERR_PROTOCOL;
		}
		catch (IOException ioe)
		{
			lastError = "Could not send Header";
			// A failed send drops the connection, so later calls return IR_ERR_TCP until a new
			// connection is made.
			closeConnection();
			return IR_ERR_TCP;
		}

	}
}
