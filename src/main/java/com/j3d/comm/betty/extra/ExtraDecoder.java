package com.j3d.comm.betty.extra;

/**
 * Decoder for a Betty extra
 */
public interface ExtraDecoder {

    /**
     * Parses the raw extra text into the decoder's state; implementations here accept null.
     */
    void decode(String extra);

    String getExtraName();
}
