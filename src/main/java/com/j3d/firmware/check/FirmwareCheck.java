/*
 * Builds firmware update jobs by discovering devices through an optional Betty browser and an
 * optional Daisy packet manager, adding the devices connected to them, and asking each device to
 * check itself against every file the firmware pack lists. Each complete scan replaces the
 * previous result collection. A second path verifies the CRC of every file in the pack. All status
 * goes into one DefaultMessage whose content is overwritten by each warning, error or info helper
 * and also written to the logger, so getMessage shows only the latest event.
 */
package com.j3d.firmware.check;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.chain.DaisyChainScan;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.pack.FirmwarePack;
import com.j3d.firmware.pack.FirmwareUtils;
import com.j3d.firmware.pack.defs.FirmwareDefinition;
import com.j3d.firmware.pack.defs.FirmwareFileDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.impl.DefaultMessage;
import com.j3d.generics.utils.logger.NullLogger;
import com.j3d.generics.utils.logger.TextLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class FirmwareCheck
{
    private FirmwarePack firmwarePack;
    private TextLogger logger;
    private DefaultMessage message;
    /**
     * Stays null until the first complete scan; an early return from the scan leaves the previous
     * collection in place.
     */
    private Collection<FirmwareJobsForUnit> jobsToDisplay;
    private BettyBrowser bettyBrowser;
    private PacketManager packetManager;

    //Change to true to show ghosts
    private boolean showGhosts;

    //Set to false to respect hardware flavours
    private boolean ignoreFlavours;

    {
        // The instance initializer runs before either constructor body, so flavours are ignored by
        // default, while showGhosts starts false.
        ignoreFlavours = true;
    }

    public FirmwareCheck(TextLogger logger, File firmwarePackFile, BettyBrowser bettyBrowser, PacketManager pm)
    {
        this(logger, new FirmwarePack(firmwarePackFile, logger), bettyBrowser, pm);
    }

    public FirmwareCheck(TextLogger logger, FirmwarePack firmwarePack, BettyBrowser bettyBrowser, PacketManager pm)
    {
        // After construction the pack is never null, because a missing pack is replaced by one
        // built with a null file.
        if(null == firmwarePack)
        {
            this.firmwarePack = new FirmwarePack(null, logger);
        }
        else
        {
            this.firmwarePack = firmwarePack;
        }

        this.packetManager = pm;

        if(null == logger)
        {
            this.logger = new NullLogger();
        }
        else
        {
            this.logger = logger;
        }

        setBettyBrowser(bettyBrowser);
        // Only this constructor sets the message object; later helpers change its content in
        // place, so callers holding it see every update.
        setMessage(new DefaultMessage(Message.SeverityEnum.Info, FirmwareDefinition.FW_INFO_NOT_INITIALIZED, "FirmwareCheck is not initialized yet!"));
    }

    /**
     * Collects all devices and checks their firmware version.
     */
    public void scanAndCheckFirmware()
    {
        List<DeviceDescriptor> reachableDevices = new LinkedList<DeviceDescriptor>();

        // Without either source nothing can be scanned, so the scan returns after a warning and
        // earlier results remain.
        if(null == packetManager && null == getBettyBrowser())
        {
            setWarningMsg(FirmwareDefinition.FW_WARN_NO_FIRMWARE_PACK, "[checkFirmware] - Neither BettyBrowser nor PacketManager for Daisy scanning");
            return;
        }

        if(null != bettyBrowser)
        {
            //Betty devices, one device type per query
            reachableDevices.addAll(bettyBrowser.getAddressList(new int[]{7}));
            // Results of the four queries are appended in order, one type code per query, with no
            // duplicate removal.
            reachableDevices.addAll(bettyBrowser.getAddressList(new int[]{12}));
            reachableDevices.addAll(bettyBrowser.getAddressList(new int[]{13}));
            reachableDevices.addAll(bettyBrowser.getAddressList(new int[]{14}));
        }

        if(null != packetManager)
        {
            try
            {
                //Daisy
                reachableDevices.addAll(new DaisyChainScan(logger, packetManager).scan());
            }
            catch(IOException ex)
            {
                // A Daisy scan failure only records a warning; devices already found through Betty
                // are still checked below.
                setWarningMsg(FirmwareDefinition.FW_WARN_NO_FIRMWARE_PACK, "[checkFirmware] - IO exception during daisy chain scan: " + ex.getMessage());
            }
        }

        //Add the devices attached to the reachable devices
        List<DeviceDescriptor> indirectlyReachableDevices = new LinkedList<DeviceDescriptor>();
        // Connected devices are gathered into a separate list first, because adding to
        // reachableDevices while iterating it would throw ConcurrentModificationException; only
        // one level of connection is expanded.
        for(DeviceDescriptor dd : reachableDevices)
        {
            indirectlyReachableDevices.addAll(dd.getConnectedDevices());
        }
        reachableDevices.addAll(indirectlyReachableDevices);

        //Calculate firmware results
        List<FirmwareJobsForUnit> newResults = Collections.synchronizedList(new LinkedList<FirmwareJobsForUnit>());
        // One check per device and firmware file pair: three devices and two files give six calls,
        // each passing the ghost and flavour flags.
        for(DeviceDescriptor dd : reachableDevices)
        {
            for(FirmwareFileDescriptor fwfd : getFirmwarePack().getFirmwareFiles())
            {
                newResults.addAll(dd.checkFirmwareVersion(fwfd, showGhosts, ignoreFlavours));
            }
        }

        // The reference is swapped, so a caller still holding the previous collection keeps the
        // old results.
        jobsToDisplay = newResults;
    }

    /**
     * Collects all firmware files,
     * creates its checksum and
     * compares the results.
     *
     * @return	true if all files are available and
     *          the checksum of all files were successfully read and compared.
     */
    public boolean checkFirmwareCrc()
    {
        if(!getFirmwarePack().isValid())
        {
            // An invalid pack fails at once with a warning, before any file is opened.
            setWarningMsg(FirmwareDefinition.FW_WARN_NO_FIRMWARE_PACK, "[checkFirmwareCrc] - No firmware pack found!");
            return false;
        }

        File fwpFile = getFirmwarePack().getFile();
        // Strips the file name to get its directory with a trailing separator, e.g.
        // /data/pack/fw.xml gives /data/pack/.
        String basePath = fwpFile.getAbsolutePath().replace(fwpFile.getName(), "");

        final Collection<FirmwareFileDescriptor> firmwareFiles = getFirmwarePack().getFirmwareFiles();
        for(FirmwareFileDescriptor fwf : firmwareFiles)
        {
            // Stops at the first failing file, so the message names that file and later files are
            // not checked.
            if(!checkFirmwareFileCrc(fwf, basePath)) return false;
        }
        return true;
    }

    public boolean isShowGhosts()
    {
        return showGhosts;
    }

    public void setShowGhosts(boolean showGhosts)
    {
        this.showGhosts = showGhosts;
    }

    public boolean isIgnoreFlavours()
    {
        return ignoreFlavours;
    }

    public void setIgnoreFlavours(boolean ignoreFlavours)
    {
        this.ignoreFlavours = ignoreFlavours;
    }

    public BettyBrowser getBettyBrowser()
    {
        return this.bettyBrowser;
    }

    private void setBettyBrowser(BettyBrowser bettyBrowser)
    {
        this.bettyBrowser = bettyBrowser;
    }

    public FirmwarePack getFirmwarePack()
    {
        return this.firmwarePack;
    }

    public TextLogger getLogger()
    {
        return this.logger;
    }

    public DefaultMessage getMessage()
    {
        return this.message;
    }

    public Collection<FirmwareJobsForUnit> getResults()
    {
        return jobsToDisplay;
    }

    public boolean loadFirmwarePack()
    {
        boolean result = getFirmwarePack().loadFromXML();
        if(!result)
        {
            setErrorMsg(FirmwareDefinition.FW_WARN_NO_FIRMWARE_PACK, "[loadFirmwarePack] - Firmware Pack '" + getFirmwarePack().getFile() + "' not loaded!");
        }
        else
        {
            setInfoMsg(FirmwareDefinition.FW_INFO_INITIALIZED, "Firmware Pack successfully loaded!");
        }

        return result;
    }

    public void setFirmwarePack(FirmwarePack firmwarePack)
    {
        this.firmwarePack = firmwarePack;
    }

    public void setLogger(TextLogger logger)
    {
        if(logger != null)
        {
            this.logger = logger;
        }
        else
        {
            this.logger = new NullLogger();
        }
    }

    private boolean checkFirmwareFileCrc(FirmwareFileDescriptor firmwareFile, String basePath)
    {
        boolean result = false;
        File file = new File(FirmwareUtils.getFirmwarePath(basePath, firmwareFile.getPath(), firmwareFile.getName()) + firmwareFile.getName());

        //Read the firmware file
        try
        {
            FileInputStream fin = new FileInputStream(file);

            // A block size of 0 means use the bytes available in the file; otherwise the checksum
            // covers exactly one block, e.g. block size 4096 and a 3000-byte file give 3000 file
            // bytes plus 1096 fill bytes.
            int capacity = firmwareFile.getBlockSize() != 0 ? firmwareFile.getBlockSize() : fin.available();
            byte[] buf = new byte[capacity];

            //Pre-fill block with fill byte
            for(int i = 0; i < buf.length; i++)
            {
                buf[i] = firmwareFile.getFillByte();
            }

            fin.read(buf, 0, Math.min(buf.length, fin.available()));

            //will read the whole stream
            InputStream bis = new ByteArrayInputStream(buf);
            CRC32 crc = new CRC32();
            CheckedInputStream cis = new CheckedInputStream(bis, crc);
            // Reading the stream to its end is what feeds every buffered byte into the CRC.
            while(cis.read() != -1) {/* Nothing to do. */}

            fin.close();

            //Check if the crc is the one of our originally added file.
            result = firmwareFile.getCrc() == (int) crc.getValue();

            if(!result)
            {
                setErrorMsg(FirmwareDefinition.FW_ERR_FILE_CHECK, "[checkFirmwareFileCrc] - Wrong checksum for file '" + file.getAbsolutePath() + "'! Expected "
                    + Integer.toHexString(firmwareFile.getCrc()).toUpperCase() + " but was " + Long.toHexString(crc.getValue()).toUpperCase());
            }
        }
        catch(IOException ex)
        {
            // Any IOException, including one while reading, is reported as a missing or unreadable
            // file, and the result stays false.
            setErrorMsg(FirmwareDefinition.FW_ERR_FILE_NOT_FOUND, "[checkFirmwareCrc] - File '" + file.getAbsolutePath() + "' not found or at least not readable!");
        }

        return result;
    }

    private void setMessage(DefaultMessage message)
    {
        this.message = message;
    }

    private void setErrorMsg(int errorNumber, String errorMsg)
    {
        // Sets severity, number and text on the shared message, prefixing the class name, then
        // logs the detailed form; the warning and info helpers below do the same with their own
        // severity.
        getMessage().setMessage(Message.SeverityEnum.Error, errorNumber, getClass().getName() + " " + errorMsg);
        getLogger().addText(getMessage().getDetailedMessage());
    }

    private void setWarningMsg(int warningNumber, String warningMsg)
    {
        getMessage().setMessage(Message.SeverityEnum.Warning, warningNumber, getClass().getName() + " " + warningMsg);
        getLogger().addText(getMessage().getDetailedMessage());
    }

    private void setInfoMsg(int infoNumber, String infoMsg)
    {
        getMessage().setMessage(Message.SeverityEnum.Info, infoNumber, getClass().getName() + " " + infoMsg);
        getLogger().addText(getMessage().getDetailedMessage());
    }
}
