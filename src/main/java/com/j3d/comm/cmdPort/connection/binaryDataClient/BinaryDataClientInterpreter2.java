/*
 * Fetches one binary payload at a time from a binary data server and turns it into an image or a
 * text string. loadImage and loadFile share one path: fill a missing ip, connect through
 * connectClient, read either a known byte count or an unknown-size stream, then hand the bytes to
 * BinaryImageCreator or BinaryFileCreator. The connected client, port and port id persist between
 * calls so later requests reuse them, and quit stops that client.
 */
package com.j3d.comm.cmdPort.connection.binaryDataClient;

import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.helpers.CmdPortCmdKey;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.comm.exceptions.AlreadyCalledException;
import com.j3d.comm.exceptions.InsufficientDataException;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class BinaryDataClientInterpreter2 implements PropertyChangeListener, Shutdown
{

    /**
     * Shared connection, null until connectClient succeeds; reused by later loads and stopped by
     * quit.
     */
    private BinaryDataClient client;
    private final ExecutorService executor;
    private String ip;
    /**
     * Copied from the last Binary task so a change-file-only request can hand the same port and
     * port id to the next task.
     */
    private String port;
    private String portid;

    public BinaryDataClientInterpreter2(ExecutorService executor, String ip)
    {
        this.executor = executor;
        this.ip = ip;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Reacts only to events raised by the current client whose new value is a ConnectionState;
        // everything else returns early.
        if (!evt.getSource().equals(this.client))
        {
            return;
        }
        if (!(evt.getNewValue() instanceof ConnectionState))
        {
            return;
        }

        ConnectionState state = (ConnectionState) evt.getNewValue();
        switch (state)
        {
            default:
            {
                break;
            }
        }

    }

    @Override
    public void quit()
    {
        if (client != null)
        {
            client.stop(true);
        }
    }

    /**
     * Runs a Binary task on the executor and blocks on its Future until it yields a client, then
     * stores that client with the task's port and port id. With a client already present, a
     * request not marked changeFileRequestOnly is rejected with AlreadyCalledException and the
     * existing client stays; a change-file-only request instead seeds the task with the stored ip,
     * port, port id and client so it works on the same connection. The task is quit on every path.
     */
    private void connectClient(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws AlreadyCalledException, Exception
    {
        Binary<CmdPortHandlerIntelleCal> bin = new Binary<>(conf, this);

        if (this.client != null)
        {
            if (!conf.changeFileRequestOnly)
            {
                bin.quit();
                bin = null;
                throw new AlreadyCalledException("<br><br>BinaryDataClient already connected to " + this.client.toString());
            }
            else
            {
                bin.setLoadConfig(conf);
                bin.setIp(this.ip);
                bin.setPort(this.port);
                bin.setPortId(this.portid);
                bin.setClient(client);
            }
        }

        // If submit or get throws, client, port and portid keep their previous values, because the
        // assignments come after fut.get().
        try
        {
            Future<BinaryDataClient> fut = executor.submit(bin);
            this.client = fut.get();
            this.port = bin.getPort();
            this.portid = bin.getPortId();

        }
        catch (Exception e)
        {
            bin.quit();
            bin = null;
            throw e;
        }
        bin.quit();
        bin = null;
    }

    /**
     * Mutates conf: fills a missing ip from this interpreter and stores the received bytes in
     * conf.fileRawData. AlreadyCalledException is only logged, so a repeated call goes on reading
     * from the existing client.
     */
    public BufferedImage loadImage(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, Exception
    {
        try
        {
            try
            {
                if (conf.ip == null)
                {
                    conf.ip = this.ip;
                }
                this.connectClient(conf);
            }
            catch (AlreadyCalledException ex)
            {
                System.err.println(ex.getMessage());
            }

            if (this.client == null)
            {
                throw new Exception("<br><br>Unable to connect to binary server");
            }

            // A positive dataLength reads exactly that many bytes; zero or negative reads until
            // the server stops sending or one 1920x1080 frame has arrived, 4 bytes a pixel for
            // ARGB and 1 for grayscale.
            if (conf.dataLength > 0)
            {
                this.client.setDataSize(conf.dataLength);
                conf.fileRawData = this.client.receive();
            }
            else
            {
                // Example: TYPE_INT_ARGB caps the read at 1920 * 1080 * 4 = 8,294,400 bytes; any
                // other type caps it at 2,073,600.
                this.client.setDataSize(1920 * 1080 * (conf.imgType == BufferedImage.TYPE_INT_ARGB ? 4 : 1));
                conf.fileRawData = this.client.receiveUnknownSize();
            }

            // no data received
            if (conf.fileRawData == null)
            {
                return null;
            }

            // The frame size is fixed at 1920x1080 whatever the payload length.
            return new BinaryImageCreator(conf.fileRawData, 1920, 1080, conf.imgType).getImage();
        }
        catch (Exception e)
        {
            if (this.client != null)
            {
                this.client.quit();
            }
            throw e;
        }
    }

    /**
     * Same connect-and-receive path as loadImage, but the raw bytes are decoded as text.
     */
    public String loadFile(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, Exception
    {
        try
        {
            try
            {
                if (conf.ip == null)
                {
                    conf.ip = this.ip;
                }
                this.connectClient(conf);
            }
            catch (AlreadyCalledException ex)
            {
                System.err.println(ex.getMessage());
            }

            if (this.client == null)
            {
                throw new Exception("<br><br>Unable to connect to binary server");
            }

            if (conf.dataLength > 0)
            {
                this.client.setDataSize(conf.dataLength);
                conf.fileRawData = this.client.receive();
            }
            else
            {
                // No size is set here, so receiveUnknownSize runs with whatever size the client
                // was last given, for example the cap from an earlier loadImage.
                conf.fileRawData = this.client.receiveUnknownSize();
            }

            // no data received
            if (conf.fileRawData == null)
            {
                return null;
            }

            return new BinaryFileCreator(conf.fileRawData, conf.fileType).getFileContent();
        }
        catch (Exception e)
        {
            if (this.client != null)
            {
                this.client.quit();
            }
            throw e;
        }
    }

    public LinkedList<String> loadMultipleFilePositions(BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf) throws IOException, InsufficientDataException
    {
        return null;
    }

    /**
     * Turns raw bytes into a w x h BufferedImage of the given type; the image is rebuilt on every
     * getImage call.
     */
    public class BinaryImageCreator
    {
        private final byte[] imgRawData;
        private int imgType = BufferedImage.TYPE_INT_ARGB;
        private BufferedImage finalImage;
        private final int w;
        private final int h;

        public BinaryImageCreator(byte[] imgRawData, int w, int h, int imgType)
        {
            this.imgRawData = imgRawData;
            this.w = w;
            this.h = h;
            this.imgType = imgType;
        }

        private void createImageFromData() throws IOException
        {
            // byte to coloredRgb
            // get the int values from each 4 bytes
            if (imgRawData.length % 4 != 0)
            {
                // A length not divisible by 4 leaves finalImage unset, so getImage returns null;
                // the check applies to grayscale data as well.
                return;
            }

            BufferedImage img = new BufferedImage(w, h, imgType);
            switch (imgType)
            {
                case BufferedImage.TYPE_INT_ARGB:
                {
                    // setRGB needs at least w * h ints: 8,294,400 bytes give exactly 2,073,600 for
                    // 1920x1080, and a shorter array makes the call throw.
                    img.setRGB(0, 0, w, h, convertByteToColorInt(), 0, w);
                    break;
                }
                case BufferedImage.TYPE_BYTE_GRAY:
                {
                    // One sample per pixel, so this path needs at least w * h bytes; an image type
                    // matched by neither case is returned blank.
                    img.getRaster().setPixels(0, 0, w, h, convertByteToGrayscaleInt());
                    break;
                }
            }
            this.finalImage = img;
        }

        /**
         * The 0xFF mask keeps bytes above 127 positive, e.g. byte -1 becomes sample 255.
         */
        private int[] convertByteToGrayscaleInt()
        {
            int[] colors = new int[imgRawData.length];
            int index = 0;

            for (int i = 0; i < imgRawData.length; i++)
            {
                // one unsigned gray sample per byte
                colors[index] = (0xFF & imgRawData[i]);
                index++;
            }
            return colors;
        }

        /**
         * Reads each 4-byte group as blue, alpha, red, green and packs it as 0xAARRGGBB; e.g.
         * bytes 10 FF 20 30 (hex) become 0xFF203010.
         */
        private int[] convertByteToColorInt()
        {
            int[] colors = new int[imgRawData.length / 4];
            int index = 0;

            for (int i = 0; i < imgRawData.length; i = i + 4)
            {
                // alpha
                colors[index] = (0xFF & imgRawData[i + 1]) << 24
                        // red
                        | (0xFF & imgRawData[i + 2]) << 16
                        // green
                        | (0xFF & imgRawData[i + 3]) << 8
                        // blue
                        | (0xFF & imgRawData[i]);
                index++;
            }
            return colors;
        }

        public BufferedImage getImage() throws IOException
        {
            createImageFromData();
            return this.finalImage;
        }
    }

    /**
     * Decodes raw bytes as UTF-8 text for getFileContent.
     */
    public class BinaryFileCreator
    {
        private byte[] fileRawData;
        private CmdPortCmdKey fileType;
        private File finalFile;
        private String text;

        public BinaryFileCreator(byte[] fileRawData, CmdPortCmdKey fileType)
        {
            this.fileRawData = fileRawData;
            this.fileType = fileType;
        }

        private void createFileFromData()
        {
            try
            {
                // trim strips leading and trailing characters up to U+0020, which includes padding
                // NUL bytes.
                text = new String(fileRawData, "UTF-8").trim();
            }
            catch (UnsupportedEncodingException ex)
            {
                System.err.println("UnsupportedEncodingException while trying to decode raw file data");
            }
        }

        public File getFile()
        {
            createFileFromData();
            return this.finalFile;
        }

        public String getFileContent()
        {
            createFileFromData();
            return text;
        }
    }
}
