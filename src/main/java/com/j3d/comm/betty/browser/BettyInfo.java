/*
 * Holds a board type code and a status word, converts both to and from an 8-byte little-endian
 * buffer, and gives a display name for the board type. The fields are set either directly by the
 * int constructors or by decoding a buffer. getTBName names only codes 1 to 10.
 */
package com.j3d.comm.betty.browser;

/**
 * Simple Betty info object
 */
public class BettyInfo {

    /**
     * Betty Type
     */
    public static final int BT_ASK = 0;
    public static final int BT_3DVS_640_512 = 1;
    public static final int BT_3DVS_1280_1024 = 2;
    public static final int BT_BlackBetty1 = 3;
    public static final int BT_BlackBetty2 = 4;
    public static final int BT_BlackBetty3 = 5;
    public static final int BT_TestBetty1 = 6;
    public static final int BT_TestBetty2 = 7;
    public static final int BT_BettyCam = 8;
    public static final int BT_DVI_Grabber = 9;
    public static final int BT_PinkPanther = 10;
    public static final int BT_SIPSIM = 11;
    public static final int BT_SNU = 12;
    public static final int BT_3WM = 13;
    public static final int BT_SPG = 14;
    public int BoardType;
    public int status;

    public BettyInfo(int type) {
        this.BoardType = type;
        this.status = 0;
    }

    public BettyInfo(int type, int status) {
        this.BoardType = type;
        this.status = status;
    }

    public BettyInfo(byte[] buffer) {
        fromBuffer(buffer);
    }

    /**
     * Serializes board type and status as two little-endian ints.
     *
     * @return 8 byte buffer
     */
    public byte[] toBuffer() {
        // Byte i of each int is written to index i for the board type and to index 4+i for the
        // status. For example, BoardType 12 with status 1 gives the bytes 12,0,0,0,1,0,0,0.
        byte[] buffer = new byte[8];
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (BoardType >> (8 * i) & 255);
            buffer[4 + i] = (byte) (status >> (8 * i) & 255);
        }
        return buffer;
    }

    public BettyInfo fromBuffer(byte[] buffer) {
        // When the buffer is not exactly 8 bytes long, both fields keep their previous values.
        // Through the buffer constructor those values are the int defaults of 0.
        if (buffer.length != 8) {
            System.err.println("invalid buffer size");
            return this;
        }
        BoardType = 0;
        status = 0;

        for (int i = 0; i < 4; i++) {
            // Each pass shifts the result right by 8 and puts the next byte into the top 8 bits,
            // so byte 0 ends up lowest and toBuffer is reversed. The left shift by 24 drops the
            // sign-extension bits of the promoted byte, and the unsigned >>> keeps those bits out
            // of earlier bytes.
            BoardType = (BoardType >>> 8) | (buffer[i] << 24);
            status = (status >>> 8) | (buffer[4 + i] << 24);
        }
        return this;
    }

    /**
     * Codes 0 and 11 to 14 reach the default case and return "Unknown device".
     */
    public String getTBName() {
        switch (BoardType) {
            case BT_3DVS_640_512:
                return "3DVS 640x512";
            case BT_3DVS_1280_1024:
                return "3DVS 1280x1024";
            case BT_BlackBetty1:
                return "Black Betty B1";
            case BT_BlackBetty2:
                return "Black Betty B2";
            case BT_BlackBetty3:
                return "Black Betty B3";
            case BT_TestBetty1:
                return "TestBetty";
            case BT_TestBetty2:
                return "SIP 2x00";
            case BT_BettyCam:
                return "BettyCam";
            case BT_DVI_Grabber:
                return "DVI-Grabber";
            case BT_PinkPanther:
                return "PinkPanther";
            default:
                return "Unknown device";
        }
    }
}
