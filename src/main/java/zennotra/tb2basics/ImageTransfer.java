/*
 * Client side of an image-transfer protocol over TCP. openConnection connects to a fixed port, and
 * the image width and height are fetched lazily: a request header is sent, and a response header
 * is read whose start bytes and version byte are checked against the chosen protocol version. The
 * socket, the connected flag, the cached size and lastError are shared by all methods, and the
 * status-returning methods report IR_OK or an error code with a message left in lastError. Calls
 * go setProtVersion, then openConnection, then the size getters, and closeConnection clears the
 * cached size. Subclasses move raw bytes through the protected recvData and sendData helpers.
 */
package zennotra.tb2basics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

// TODO finish and test this mess

public abstract class ImageTransfer {

    /**
     * Every connection made by openConnection goes to this fixed TCP port; only the host varies.
     */
    private static final int IMG_EXT_PORT = 2240;

    /**
     * Size in bytes of the buffer getImageInfo reads a response header into, so exactly this many
     * bytes are taken off the stream before any payload is drained.
     */
    public static final int MAX_HEADER_SIZE = 256;

    /**
     * Start bytes every packet header begins with; Header appends one version byte after them, and
     * checkHeader compares them byte by byte.
     */
    private static final byte[] imgtransId = {(byte) 0xFF, 0, (byte) 0xC8};
    /**
     * Version bytes written after the start id for protocol versions 1, 2 and 3; checkHeader
     * switches on them, so they must stay distinct compile-time constants.
     */
    private static final byte imgtransV1 = '\'';
    private static final byte imgtransV2 = '(';
    private static final byte imgtransV3 = ')';

    /**
     * Status codes returned by the connection and query methods; the methods here set lastError
     * before returning any non-zero code, and callers compare against IR_OK (0).
     */
    public static final int IR_OK = 0;
    public static final int IR_ERR_TCP = 1;
    public static final int IR_ERR_MEM_ALLOC = 2;
    public static final int IR_ERR_NOT_CONNECTED = 3;
    public static final int IR_ERR_PROTOCOL = 4;
    public static final int IR_ERR_NOT_IMPLEMENTED = 5;
    public static final int IR_ERR_PARAM = 6;
    public static final int IR_ERR_FILETYPE = 7;

    /**
     * Names indexed by the colorFormat field; getColorFormatIndex maps a header's format string to
     * its position here, matched case-insensitively.
     */
    public static final String[] colorFormats = {"RGB", "YCbCr422", "YCbCr444"};

    /**
     * Kept between 1 and 3 by setProtVersion; new headers take their version byte from it, and
     * checkHeader tests the received byte against it.
     */
    protected int protVersion;

    /**
     * Open between openConnection and closeConnection; connected mirrors this so methods can
     * refuse to read or write before opening or after closing.
     */
    protected Socket socket = null;
    protected boolean connected = false;
    /**
     * Cached image size from the last getImageInfo; -1 means unknown and makes the getters query
     * the peer, and closeConnection resets both so a new connection queries again.
     */
    private int imageWidth;
    private int imageHeight;
    private int colorFormat;
    /**
     * Message for the last failed call, set alongside each error code and read through
     * getLastError as a copy.
     */
    protected String lastError;

    /**
     * Fields shared by both packet headers, with the start id and version byte prepared at
     * construction; subclasses convert the fields to and from raw bytes through getData and
     * setData.
     */
    protected abstract class Header {

        // common header fields start
        private byte[] packetId = new byte[imgtransId.length + 1];
        private int sizeX;
        private int sizeY;
        private char type;
        private char camera;
        // common header fields end

        public Header(int protVersion) {
            System.arraycopy(imgtransId, 0, packetId, 0, imgtransId.length);

            // default sits before case 1 with no break, so any version outside 1..3 gets the
            // version-1 byte.
            switch (protVersion) {
                default:
                case 1:
                    packetId[imgtransId.length] = imgtransV1;
                    break;
                case 2:
                    packetId[imgtransId.length] = imgtransV2;
                    break;
                case 3:
                    packetId[imgtransId.length] = imgtransV3;
                    break;
            }
        }

        /**
         * Validates a header filled from received bytes: the start id must match imgtransId
         * exactly, and the version byte is tested against the enclosing transfer's protVersion,
         * not the version passed to this header's constructor. Returns IR_OK, or IR_ERR_PROTOCOL
         * with lastError set.
         */
        public int checkHeader() {
            if (packetId.length != imgtransId.length + 1) {
                lastError = "Wrong Start Id";
                return IR_ERR_PROTOCOL;
            }
            for (int i = 0; i < imgtransId.length; i++) {
                if (packetId[i] != imgtransId[i]) {
                    lastError = "Wrong Start Id";
                    return IR_ERR_PROTOCOL;
                }
            }
            // Bytes other than the three version bytes match no case and reach the error below.
            switch (packetId[imgtransId.length]) {
                case imgtransV3:
                    if (protVersion == 3) {
                        return IR_OK;
                    }
                case imgtransV2:
                    if (protVersion == 2) {
                        return IR_OK;
                    }
                case imgtransV1:
                    if (protVersion == 1) {
                        return IR_OK;
                    }
            }
            lastError = "Unsupported Protocol Version";
            return IR_ERR_PROTOCOL;
        }

        public char getCamera() {
            return camera;
        }

        public void setCamera(char camera) {
            this.camera = camera;
        }

        public int getSizeX() {
            return sizeX;
        }

        public void setSizeX(int sizeX) {
            this.sizeX = sizeX;
        }

        public int getSizeY() {
            return sizeY;
        }

        public void setSizeY(int sizeY) {
            this.sizeY = sizeY;
        }

        public char getType() {
            return type;
        }

        public void setType(char type) {
            this.type = type;
        }

        public abstract byte[] getData();

        public abstract void setData(byte[] data);

    }

    /**
     * Request packet sent to the peer: the region to send (start and size), subsampling,
     * direction, bit width, scaling and fill values, on top of the common fields.
     */
    protected class RequestTransferHeader extends Header {

        // RequestTransfer Header fields start
        private int startX;
        private int startY;
        private boolean newframe;
        private int subSampleX;
        private int subSampleY;
        private boolean upload;
        private int bitwidth;
        private int scalemode;
        private byte fillValueY;
        private byte fillValueCb;
        private byte fillValueCr;
        // RequestTransfer Header fields end

        public RequestTransferHeader(int protVersion) {
            super(protVersion);
        }

        public int getBitwidth() {
            return bitwidth;
        }

        public void setBitwidth(int bitwidth) {
            this.bitwidth = bitwidth;
        }

        public byte getFillValueCb() {
            return fillValueCb;
        }

        public void setFillValueCb(byte fillValueCb) {
            this.fillValueCb = fillValueCb;
        }

        public byte getFillValueCr() {
            return fillValueCr;
        }

        public void setFillValueCr(byte fillValueCr) {
            this.fillValueCr = fillValueCr;
        }

        public byte getFillValueY() {
            return fillValueY;
        }

        public void setFillValueY(byte fillValueY) {
            this.fillValueY = fillValueY;
        }

        public boolean isNewframe() {
            return newframe;
        }

        public void setNewframe(boolean newframe) {
            this.newframe = newframe;
        }

        public int getScalemode() {
            return scalemode;
        }

        public void setScalemode(int scalemode) {
            this.scalemode = scalemode;
        }

        public int getStartX() {
            return startX;
        }

        public void setStartX(int startX) {
            this.startX = startX;
        }

        public int getStartY() {
            return startY;
        }

        public void setStartY(int startY) {
            this.startY = startY;
        }

        public int getSubSampleX() {
            return subSampleX;
        }

        public void setSubSampleX(int subSampleX) {
            this.subSampleX = subSampleX;
        }

        public int getSubSampleY() {
            return subSampleY;
        }

        public void setSubSampleY(int subSampleY) {
            this.subSampleY = subSampleY;
        }

        public boolean isUpload() {
            return upload;
        }

        public void setUpload(boolean upload) {
            this.upload = upload;
        }

        @Override
        public byte[] getData() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setData(byte[] data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    /**
     * Response packet describing the image that follows: payload size in bytes, chunking, frame
     * number and pixel format, on top of the common size fields.
     */
    protected class ImageTransferHeader extends Header {

        // ImageTransfer Header fields start
        private int datasize;
        private int chunksize;
        private int framenumber;
        private boolean progressive;
        private int bitsperpixel;
        private String colorFormat;
        // ImageTransfer Header fields end

        public ImageTransferHeader(int protVersion) {
            super(protVersion);
        }

        public int getBitsperpixel() {
            return bitsperpixel;
        }

        public void setBitsperpixel(int bitsperpixel) {
            this.bitsperpixel = bitsperpixel;
        }

        public int getChunksize() {
            return chunksize;
        }

        public void setChunksize(int chunksize) {
            this.chunksize = chunksize;
        }

        public String getColorFormat() {
            return colorFormat;
        }

        /**
         * Position of the format string in colorFormats, e.g. "ycbcr422" gives 1; returns -1 when
         * nothing matches, including a null format, since equalsIgnoreCase(null) is false.
         */
        public int getColorFormatIndex() {
            for (int i = 0; i < colorFormats.length; i++) {
                if (colorFormats[i].equalsIgnoreCase(colorFormat)) {
                    return i;
                }
            }
            return -1;
        }

        public void setColorFormat(String colorFormat) {
            this.colorFormat = colorFormat;
        }

        public int getDatasize() {
            return datasize;
        }

        public void setDatasize(int datasize) {
            this.datasize = datasize;
        }

        public int getFramenumber() {
            return framenumber;
        }

        public void setFramenumber(int framenumber) {
            this.framenumber = framenumber;
        }

        public boolean isProgressive() {
            return progressive;
        }

        public void setProgressive(boolean progressive) {
            this.progressive = progressive;
        }

        @Override
        public byte[] getData() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void setData(byte[] data) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    /**
     * Starts unconnected with protocol version 1 and an unknown image size, so the first
     * getImageWidth or getImageHeight triggers a query.
     */
    public ImageTransfer() {
        protVersion = 1;
        imageWidth = -1;
        imageHeight = -1;
        lastError = "";
    }

    /**
     * Accepts only 1, 2 or 3; any other value leaves protVersion unchanged and returns
     * IR_ERR_PROTOCOL.
     */
    public int setProtVersion(int version) {
        if ((version > 0) && (version < 4)) {
            protVersion = version;
            return IR_OK;
        }
        lastError = "Unsupported Protocol Version";
        return IR_ERR_PROTOCOL;
    }

    public String getLastError() {
        return new String(lastError);
    }

    /**
     * Fails with IR_ERR_TCP while a socket is open, so an existing connection is not replaced;
     * connected turns true only after the Socket constructor has connected.
     */
    public int openConnection(String host) {
        if (connected) {
            lastError = "Already Connected";
            return IR_ERR_TCP;
        }
        try {
            socket = new Socket(host, IMG_EXT_PORT);
            // TODO: not sure if I should setKeepAlive here ?
            connected = true;
            return IR_OK;
        } catch (UnknownHostException ex) {
            lastError = "Unknown Host";
            return IR_ERR_TCP;
        } catch (IOException ex) {
            lastError = "IO Exception during open";
            return IR_ERR_TCP;
        }
    }

    /**
     * Clears the connected flag and the cached size before closing, so even when close throws, the
     * object counts as disconnected and the size will be queried again.
     */
    public int closeConnection() {
        if (!connected) {
            lastError = "Not Connected";
            return IR_ERR_TCP;
        }
        connected = false;
        imageWidth = -1;
        imageHeight = -1;
        try {
            socket.close();
            return IR_OK;
        } catch (IOException ex) {
            lastError = "IO Exception during close";
            return IR_ERR_TCP;
        }
    }

    /**
     * Queries the peer while the width is unknown; if the query fails, its code is dropped and -1
     * is returned, so callers check for -1 and read lastError.
     */
    public int getImageWidth() {
        if (imageWidth < 0) {
            getImageInfo();
        }
        return imageWidth;
    }

    /**
     * Same lazy query as getImageWidth; a failed query leaves -1.
     */
    public int getImageHeight() {
        if (imageHeight < 0) {
            getImageInfo();
        }
        return imageHeight;
    }

    /**
     * Asks the peer for image info only: it sends a request of type 'I' for the left camera with
     * size -1, reads a fixed MAX_HEADER_SIZE-byte response header and validates it. It then caches
     * width, height and color format index and drains any payload so the stream sits at the next
     * header. An IOException closes the connection, which also resets the cache.
     */
    private int getImageInfo() {
        ImageTransferHeader header;
        RequestTransferHeader request;
        if (!connected) {
            lastError = "Not connected";
            return (IR_ERR_NOT_CONNECTED);
        }

        header = new ImageTransferHeader(protVersion);
        request = new RequestTransferHeader(protVersion);

        request.setStartX(0);
        request.setStartY(0);
        request.setSizeX(-1);
        request.setSizeY(-1);
        request.setType('I'); // I == just send Image info back
        request.setNewframe(false);
        request.setCamera('L'); // default = L = left camera

        try {
            // send RequestTransfer packet
            sendData(request.getData());

            // receive ImageTransfer packet
            // TODO: somehow get this to work with dynamic size
            byte[] rawheader = new byte[ImageTransfer.MAX_HEADER_SIZE];
            recvData(rawheader);

            header.setData(rawheader);
            if (0 != header.checkHeader()) {
                return (IR_ERR_PROTOCOL);
            }
            imageWidth = header.getSizeX();
            imageHeight = header.getSizeY();
            colorFormat = header.getColorFormatIndex();

            // A response may still announce a payload; it is read and dropped so its bytes are not
            // taken as the start of the next header.
            if (header.getDatasize() > 0) {
                dummyReceive(header.getDatasize());
            }

            return (IR_OK);
        } catch (IOException ex) {
            // After a partial read the stream position is unknown, so the connection is dropped;
            // the message is set after closeConnection so that one from a failing close does not
            // replace it.
            closeConnection();
            lastError = "IOException during getImageInfo";
            return (IR_ERR_TCP);
        }
    }

    /**
     * Reads and discards exactly datasize bytes in chunks of at most 1024, shrinking the last
     * chunk so no byte past the payload is consumed; e.g. 2500 bytes ask for 1024, 1024, then 452
     * if each read fills its chunk. A datasize of zero or less reads nothing; end of stream before
     * the count is reached throws EOFException.
     */
    int dummyReceive(int datasize) throws IOException {
        if (!connected) {
            lastError = "Not connected";
            return (IR_ERR_NOT_CONNECTED);
        }
        // do dummy reads until everything's received
        byte[] dummy;
        int chunksize = 1024;
        dummy = new byte[chunksize];
        int transmitted = 0;
        DataInputStream input = new DataInputStream(socket.getInputStream());

        // receive dummy bytes
        while (transmitted < datasize) {
            if (chunksize > (datasize - transmitted)) {
                chunksize = (datasize - transmitted);
            }
            int bytes = input.read(dummy, 0, chunksize);
            if (bytes < 0) {
                throw new EOFException();
            }
            transmitted += bytes;
        }
        return IR_OK;
    }

    protected void recvData(byte[] data) throws IOException {
        recvData(data, 0, data.length);
    }

    /**
     * Fills data[offset..offset+size) completely. read may return fewer bytes than asked, so the
     * loop advances the write position and shrinks the remaining count; e.g. offset 10 and size
     * 100 with reads of 60 and 40 end at position 110. End of stream first throws EOFException.
     * DataInputStream adds no buffer, so wrapping the socket stream anew on each call holds no
     * bytes back.
     */
    protected void recvData(byte[] data, int offset, int size) throws IOException {
        DataInputStream input = new DataInputStream(socket.getInputStream());
        int transmitted = offset;
        while (size > 0) {
            int bytes = input.read(data, transmitted, size);
            if (bytes < 0) {
                throw new EOFException();
            }
            transmitted += bytes;
            size -= bytes;
        }
    }

    protected void sendData(byte[] data) throws IOException {
        sendData(data, 0, data.length);
    }

    /**
     * Writes the range straight to the socket stream; DataOutputStream adds no buffer, so nothing
     * waits for a flush.
     */
    protected void sendData(byte[] data, int offset, int size) throws IOException {
        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
        output.write(data, offset, size);
    }

}
