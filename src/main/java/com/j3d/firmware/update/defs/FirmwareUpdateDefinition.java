/*
 * Holds shared constants for the firmware update display: column positions with their matching
 * header texts, and integer codes for update progress, where negative values mark error kinds.
 */
package com.j3d.firmware.update.defs;

import java.util.Arrays;
import java.util.List;

/**
 * Shared definitions/constants for firmware update.
 * 
 */
public class FirmwareUpdateDefinition {

    // column indices
    public static final int COL_IDX_DEVICE = 0;
    /**
     * Each index is the position of its header in COLUMNS, so COL_IDX_VERSION 2 selects "New
     * version"; changing one list means changing the other.
     */
    public static final int COL_IDX_TYPE = 1;
    public static final int COL_IDX_VERSION = 2;
    public static final int COL_IDX_PROGRESS = 3;
    public static final int COL_IDX_MESSAGE = 4;

    // columns headers
    public static final List<String> COLUMNS = Arrays.asList("Unit", "Type",
	     "New version", "Progress", "Message");

    // progress values
    public static final int UP_ERR_MESSAGE = -1;
    public static final int UP_ERR_UNKNOWN = -2;
    public static final int UP_ERR_CONNECTION = -3;
    /**
     * UP_MSG_UPLOADING is 101, above UP_MSG_DONE, so it differs from every value from 0 to 100.
     */
    public static final int UP_MSG_PENDING = 0;
    public static final int UP_MSG_DONE = 100;
    public static final int UP_MSG_UPLOADING = 101;
    
}
