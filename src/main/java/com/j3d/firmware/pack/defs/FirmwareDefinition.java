/*
 * Holds only constants: message codes, each an int formed by OR-ing a severity code from
 * Message.SeverityEnum with a group base and sometimes an index, plus the flash header size and
 * the default block sizes that FirmwareTypeEnum attaches to each type. The interface declares no
 * methods, so it acts only as a shared namespace for these values.
 */
package com.j3d.firmware.pack.defs;

import com.j3d.generics.message.Message;

/**
 * Generic interface for definitions that refer to distinct types
 * of firmware for various devices.
 *
 */
public interface FirmwareDefinition {
    /**
     * Informational definitions
     */
    int FW_INFO_NOT_INITIALIZED = Message.SeverityEnum.Info.code() | 0x8100000;
    /**
     * Within a group the message is numbered in the low digits of the base, here 0x8100000 to
     * 0x8100003.
     */
    int FW_INFO_INITIALIZED = Message.SeverityEnum.Info.code() | 0x8100001;
    int FW_INFO_FIRMWARE_UP_TO_DATE = Message.SeverityEnum.Info.code() | 0x8100002;
    int FW_INFO_UNCHECKABLE = Message.SeverityEnum.Info.code() | 0x8100003;

    /**
     * Warning definitions
     */
    int FW_WARN_NO_FIRMWARE_PACK = Message.SeverityEnum.Warning.code() | 0x8300000;
    int FW_WARN_FIRMWARE_DIFFERENT = Message.SeverityEnum.Warning.code() | 0x8300002;
    int FW_WARN_PACK_HAS_NOT_COMP = Message.SeverityEnum.Warning.code() | 0x8300003;
    /**
     * Errors thrown on load of firmware template file.
     */
    int FW_ERR_FILE_NOT_FOUND = Message.SeverityEnum.Error.code() | 0x8500000;
    int FW_ERR_FILE_NOT_SPECIFIED = Message.SeverityEnum.Error.code() | 0x8500001;
    int FW_ERR_URL = Message.SeverityEnum.Error.code() | 0x8500002;
    int FW_ERR_FILE_NOT_WRITEABLE = Message.SeverityEnum.Error.code() | 0x8500001;
    /**
     * Errors thrown while parsing firmware template files
     */
    int FW_ERR_XML_WRONG_ROOT = Message.SeverityEnum.Error.code() | 0x8700001;
    /**
     * XML parse errors are numbered from 1 upward under base 0x8700000.
     */
    int FW_ERR_XML_WRONG_ATTRIBUTE = Message.SeverityEnum.Error.code() | 0x8700002;
    int FW_ERR_XML_PARSE_CHILDREN = Message.SeverityEnum.Error.code() | 0x8700003;
    int FW_ERR_XML_NO_DATA = Message.SeverityEnum.Error.code() | 0x8700004;
    int FW_ERR_XML_WRONG_TYPE = Message.SeverityEnum.Error.code() | 0x8700005;
    int FW_ERR_XML_WRONG_CRC = Message.SeverityEnum.Error.code() | 0x8700006;
    int FW_ERR_XML_MISSING_ATTR = Message.SeverityEnum.Error.code() | 0x8700007;
    /*
     * Flash file processing errors
     */
    int FW_ERR_FILE_CHECK = Message.SeverityEnum.Error.code() | 0xC000000;
    int FW_ERR_WRONG_VERSION = Message.SeverityEnum.Error.code() | 0xC000001;
    int FW_ERR_INTERNAL = Message.SeverityEnum.Error.code() | 0xC000002;
    /**
     * Firmware upload messages: base definitions
     */
    int FW_INFO_UPLOAD = Message.SeverityEnum.Info.code() | 0x3000000;
    /**
     * All three upload bases use the same 0x3000000 offset, so only the severity part can tell
     * them apart.
     */
    int FW_WARN_UPLOAD = Message.SeverityEnum.Warning.code() | 0x3000000;
    int FW_ERR_UPLOAD = Message.SeverityEnum.Error.code() | 0x3000000;
    /* Status Messages */
    int FW_INFO_UPLOAD_STARTED = FW_INFO_UPLOAD | 0;
    /**
     * Status codes OR an index into FW_INFO_UPLOAD; index 0 leaves the base unchanged, so the
     * started code above is equal to FW_INFO_UPLOAD itself.
     */
    int FW_INFO_UPLOAD_FIRMWARE_FINISHED = FW_INFO_UPLOAD | 1;
    int FW_INFO_UPLOAD_DEVICE_FINISHED = FW_INFO_UPLOAD | 2;
    int FW_INFO_UPLOAD_FINISHED = FW_INFO_UPLOAD | 3;
    int FW_INFO_UPLOAD_CANCELLED = FW_INFO_UPLOAD | 4;
    /* Warning messages */
    int FW_WARN_UPLOAD_INVALID_FIRMWARE_FILE = FW_WARN_UPLOAD | 0;
    /**
     * The same holds here: the invalid-file warning above equals FW_WARN_UPLOAD, and the rest use
     * indices 1 to 7.
     */
    int FW_WARN_UPLOAD_COULD_NOT_DECODE = FW_WARN_UPLOAD | 1;
    int FW_WARN_UPLOAD_UNKNOWN_MESSAGE = FW_WARN_UPLOAD | 2;
    int FW_WARN_UPLOAD_NO_DEVICES = FW_WARN_UPLOAD | 3;
    int FW_WARN_UNKNOWN_UNIT = FW_WARN_UPLOAD | 4;
    int FW_WARN_UPLOAD_UNKNOWN_ERROR_STATE = FW_WARN_UPLOAD | 5;
    int FW_WARN_UPLOAD_GARBAGE_COLLECTOR = FW_WARN_UPLOAD | 6;
    int FW_WARN_UPLOAD_NOT_A_DAISY_DEVICE = FW_WARN_UPLOAD | 7;
    /* Error messages */
    int FW_ERR_UPLOAD_NO_FIRMWARE_RESULTS = FW_ERR_UPLOAD | 0;
    /**
     * The no-results error above uses index 0 and so equals FW_ERR_UPLOAD.
     */
    int FW_ERR_UPLOAD_FIRMWARE_FILE = FW_ERR_UPLOAD | 1;
    /**
     * Flash header size definition
     */
    int FW_SIZE_FLASH_HEADER = 8;

    /**
     * Definitions for default sizes of firmware files
     */

    int FW_DEF_BLOCK_SIZE_UNKNOWN = 0;

    /* SIP */
    int FW_DEF_BLOCK_SIZE_SIP_2X00_CONTROL_CENTER = 0;
    /**
     * Default SIP block sizes in bytes: 1048320 is 256 less than the OP's 1048576, and the FPGA
     * and Web sizes are 8 and 6 times 1048576.
     */
    int FW_DEF_BLOCK_SIZE_SIP_2X00_PPC = 1048320;
    int FW_DEF_BLOCK_SIZE_SIP_2X00_FPGA = 8388608;
    int FW_DEF_BLOCK_SIZE_SIP_2X00_WEB = 6291456;
    int FW_DEF_BLOCK_SIZE_SIP_2X00_OP = 1048576;

    /* 7xxx generation */
    int FW_DEF_BLOCK_SIZE_GENERATION_7XXX_8051 = 0;
    /**
     * Both are 0, the same value as FW_DEF_BLOCK_SIZE_UNKNOWN, so a block size of 0 alone doesn't
     * tell these display types apart from an unknown type.
     */
    int FW_DEF_BLOCK_SIZE_SPC_7000_DISPLAY_SCREENS = 0;
    int FW_DEF_BLOCK_SIZE_SPC_7000_DISPLAY_REACH = 0;

}
