package com.j3d.firmware.pack.defs;

import com.j3d.firmware.pack.FirmwareUtils;

/**
 * Describes one firmware file in a pack: type, location, version, upload block size, fill byte,
 * checksum and flavour.
 */
public class FirmwareFileDescriptor {

    /**
     * Empty flavour used when a firmware file names none.
     */
    public static final String DEFAULT_FLAVOUR = "";

    private final FirmwareTypeEnum type;
    private final String basePath;
    private final String path;
    private final String name;
    private final String version;
    private final int blockSize;
    private final byte fillByte;

    /**
     * The CRC is the only mutable field, so it can be set after construction once the file has
     * been checked.
     */
    private int crc;

    private final String desc;

    private final String flavour;

    public FirmwareFileDescriptor() {
        // The default descriptor is Unknown with empty strings, a zero block size and 0xFF as the
        // fill byte.
        this(FirmwareTypeEnum.Unknown, "", "", "", "", 0, (byte) 0xFF, 0, "", "");
    }

    public FirmwareFileDescriptor(FirmwareTypeEnum type, String basePath, String path, String name, String version,
            int blockSize, byte fillByte, int crc, String desc, String flavour) {
        this.type = type;
        this.basePath = basePath;
        this.path = path;
        this.name = name;
        this.version = version;
        this.blockSize = blockSize;
        this.fillByte = fillByte;
        this.crc = crc;
        this.desc = desc;
        this.flavour = flavour;
    }

    /**
     * Copy constructor; it copies references to the same strings and enum.
     */
    public FirmwareFileDescriptor(FirmwareFileDescriptor firmwareFile) {
        this(
                firmwareFile.getType(),
                firmwareFile.getBasePath(),
                firmwareFile.getPath(),
                firmwareFile.getName(),
                firmwareFile.getVersion(),
                firmwareFile.getBlockSize(),
                firmwareFile.getFillByte(),
                firmwareFile.getCrc(),
                firmwareFile.getDesc(),
                firmwareFile.getFlavour());
    }

    @Override
    public String toString() {
        return desc + " " + version;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        // Description and base path are not compared, so files with different descriptions or base
        // paths can still be equal.
        if (obj instanceof FirmwareFileDescriptor) {
            FirmwareFileDescriptor fwf = (FirmwareFileDescriptor) obj;

            // Throws NullPointerException if this object's type, path, name, version or flavour is
            // null.
            result =
                    getType().equals(fwf.getType())
                    && getPath().equals(fwf.getPath())
                    && getName().equals(fwf.getName())
                    && getVersion().equals(fwf.getVersion())
                    && getFlavour().equals(fwf.getFlavour())
                    && getBlockSize() == fwf.getBlockSize()
                    && getFillByte() == fwf.getFillByte()
                    && getCrc() == fwf.getCrc();
        }

        return result;
    }

    @Override
    public int hashCode() {
        int hash = 7;

        // The hash covers only fields that equals() compares, so equal descriptors hash alike.
        hash = 29 * hash + (this.type != null ? this.type.hashCode() : 0);
        hash = 29 * hash + (this.path != null ? this.path.hashCode() : 0);
        hash = 29 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 29 * hash + (this.version != null ? this.version.hashCode() : 0);
        // On an int, >>> 32 shifts by 0, so this term equals blockSize ^ blockSize, which is
        // always 0.
        hash = 29 * hash + (this.blockSize ^ (this.blockSize >>> 32));
        // The cast sign-extends, so the default fill byte 0xFF adds -1.
        hash = 29 * hash + (int) this.fillByte;
        hash = 29 * hash + this.crc;
        hash = 29 * hash + (this.flavour != null ? this.flavour.hashCode() : 0);

        return hash;
    }

    /**
     * Crc value of the file stored in this file.
     */
    public int getCrc() {
        return crc;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    /**
     * Descriptive name of the firmware file.
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Name of the file in the file system.
     */
    public String getName() {
        return name;
    }

    /**
     * Path of the file in the file system.
     */
    public String getPath() {
        return path;
    }

    public String getBasePath() {
        return basePath;
    }

    /**
     * Type technical for which kind of device and component the file is
     * intended.
     */
    public FirmwareTypeEnum getType() {
        return type;
    }

    /**
     * Human-readable version number of the firmware.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Block size this firmware should be uploaded in.
     */
    public int getBlockSize() {
        return blockSize;
    }

    /**
     * Byte that is used to fill the file up to a multiple of the firmware's
     * blocksize
     */
    public byte getFillByte() {
        return fillByte;
    }

    /**
     * Name of the software flavour of this firmware.
     */
    public String getFlavour() {
        return flavour;
    }

    public String getFullPath() {
        // The resolved directory and the file name are joined with no separator added here.
        return FirmwareUtils.getFirmwarePath(basePath, getPath(), getName()) + getName();
    }
}
