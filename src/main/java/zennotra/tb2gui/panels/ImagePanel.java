package zennotra.tb2gui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import zennotra.tb2basics.ImageReceiver;

/**
 * Preview of the device's left camera image, fetched over the image transfer port
 * ({@link ImageReceiver}) and shown as a grey image of the luma channel, subsampled to about the
 * width given by {@link #setScaling(double)}. While no image has come in, the reason is shown as
 * text.
 */
public class ImagePanel extends JPanel implements Runnable
{
	private static final long serialVersionUID = 1L;

	/** Pause between two pictures, in ms. */
	private static final int FRAME_PERIOD = 1000;

	private double scaling = 320.0;
	private String hostName;
	private Thread fetchThread;
	private volatile BufferedImage image;
	private volatile String status = "No device";

	public ImagePanel()
	{
		setBackground(Color.BLACK);
		updateSize(16, 9);
	}

	/**
	 * Sets the device and starts fetching pictures from it.
	 */
	public synchronized void setHostName(String hostName)
	{
		// Null-safe compare: null to null is unchanged, and a name replacing null or the reverse
		// is a change.
		boolean changed = hostName == null ? this.hostName != null : !hostName.equals(this.hostName);
		this.hostName = hostName;
		// A finished thread, for instance after an error, is replaced even for the same host, so
		// setting the name again retries.
		if (fetchThread != null && (changed || !fetchThread.isAlive()))
		{
			fetchThread.interrupt();
			fetchThread = null;
			if (changed)
			{
				// On the same host the last picture stays up until a new one arrives.
				image = null;
			}
		}
		if (fetchThread == null && hostName != null && !hostName.isEmpty())
		{
			fetchThread = new Thread(this, "Image Preview " + hostName);
			// A daemon thread does not keep the JVM running on exit.
			fetchThread.setDaemon(true);
			fetchThread.start();
		}
	}

	/**
	 * @param scaling width of the preview in pixels
	 */
	public void setScaling(double scaling)
	{
		this.scaling = scaling;
		updateSize(16, 9);
	}

	private void updateSize(int w, int h)
	{
		int width = (int) Math.round(scaling);
		setPreferredSize(new Dimension(width, width * h / w));
		revalidate();
	}

	@Override
	public void run()
	{
		ImageReceiver receiver = new ImageReceiver();
		try
		{
			if (receiver.openConnection(hostName) != ImageReceiver.IR_OK)
			{
				showStatus(receiver.getLastError());
				return;
			}
			int w = receiver.getImageWidth();
			int h = receiver.getImageHeight();
			if (w <= 0 || h <= 0)
			{
				showStatus(receiver.getLastError());
				return;
			}
			// subsample so that the picture is about as wide as the preview
			int sub = Math.max(1, (int) Math.ceil(w / scaling));
			receiver.setCompleteImage();
			receiver.setSubSampleX(sub);
			receiver.setSubSampleY(sub);
			// With w = 1920, h = 1080 and scaling 320, sub is 6 and the picture is 320 x 180.
			int sw = w / sub;
			int sh = h / sub;
			byte[] luma = new byte[sw * sh];
			// Keeps going while shown; once the panel is no longer displayable it still runs until
			// the first picture exists.
			while ((isDisplayable() || image == null) && !Thread.currentThread().isInterrupted())
			{
				receiver.advanceFrame();
				if (receiver.getChannel('Y', luma) != ImageReceiver.IR_OK)
				{
					showStatus(receiver.getLastError());
					return;
				}
				BufferedImage img = new BufferedImage(sw, sh, BufferedImage.TYPE_BYTE_GRAY);
				img.getRaster().setDataElements(0, 0, sw, sh, luma);
				image = img;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateSize(sw, sh);
						repaint();
					}
				});
				Thread.sleep(FRAME_PERIOD);
			}
		}
		catch (InterruptedException ex)
		{
			// stopped
		}
		catch (RuntimeException ex)
		{
			showStatus("Preview not available: " + ex.getMessage());
		}
		finally
		{
			receiver.closeConnection();
		}
	}

	private void showStatus(String text)
	{
		status = text;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// One read of the volatile field, so the check and the draw see the same picture.
		BufferedImage img = image;
		if (img != null)
		{
			g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
		}
		else
		{
			g.setColor(Color.LIGHT_GRAY);
			g.drawString(status, 5, getHeight() / 2);
		}
	}
}
