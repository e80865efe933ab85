/*
 * Reads and writes single flash pages over a daisy link through a PacketManager. download and
 * upload build a FlashDownload or FlashUpload for an optional receiver address and both run it
 * through transmit. transmit serialises loads with one lock, forwards this manager's process
 * listeners to the load while it runs, and turns a load that is not done into an IOException
 * chosen from its acknowledge flags. The public methods rewrap that exception as DownloadException
 * or UploadException carrying only its message. connect, disconnect and isConnected delegate to
 * the packet manager, which may be null at construction and set later.
 */
package com.j3d.comm.daisy.flash;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.exceptions.DownloadException;
import com.j3d.comm.exceptions.UploadException;
import com.j3d.comm.load.AbstractFlashLoad;
import com.j3d.comm.load.FlashDownload;
import com.j3d.comm.load.FlashUpload;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* Performs flash page downloads and uploads through the packet manager. */
public class FlashManager {


    /**
     * Property name under which process listeners are registered here and then bridged to each
     * load.
     */
    public static final String PROP_PROCESS = "process";
    private static final int DEFAULT_TIMEOUT = 3000;

    private PacketManager packetManager;
    /**
     * Shared by downloads and uploads, so one manager runs only one flash load at a time across
     * threads.
     */
    private Lock lutLoadLock = new ReentrantLock();

    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);


    public FlashManager() {
        // Leaves the packet manager null; one must be set before connecting or transferring, or
        // connect, disconnect and isConnected throw IOException.
        this(null);
    }

    public FlashManager(PacketManager pm) {
        setPacketManager(pm);
    }

    public byte[] download(int page) throws DownloadException {
        return download(null, page);
    }

    /**
     * Downloads one flash page.
     * @param receiverAddress
     * @param page
     * @return the downloaded data
     * @throws DownloadException
     */
    public byte[] download(DaisyAddress receiverAddress, int page) throws DownloadException {
        // The load is bound to whatever packet manager is current at call time.
        FlashDownload download = new FlashDownload(getPacketManager(), receiverAddress);
        try {
            transmit(download, page);
        } catch (IOException ex) {
            throw new DownloadException(ex.getMessage());
        }
        // Data is taken before the sequence check, but a load that stopped early is still rejected
        // below and its data discarded.
        byte[] result = download.takeData();

        // a complete download ends at sequence 32
        if (download.getSequence() != AbstractFlashLoad.PAGE_SEQUENCES) {
            throw new DownloadException("Download failed! Stopped at sequence : " + download.getSequence());
        }

        return result;
    }

    public void upload(int page, byte data[]) throws UploadException {
        upload(null, page, data);
    }

    /**
     * Uploads data to one flash page.
     * @param receiverAddress
     * @param page
     * @param data
     * @throws UploadException
     */
    public void upload(DaisyAddress receiverAddress, int page, byte data[]) throws UploadException {
        FlashUpload flashUpload = new FlashUpload(getPacketManager(), receiverAddress);

        // Data must be set before transmit, because the load sends it during perform.
        flashUpload.setData(data);
        try {
            // Unlike download, no sequence count is checked; success means transmit returned
            // without throwing.
            transmit(flashUpload, page);
        } catch (IOException ex) {
            throw new UploadException(ex.getMessage());
        }
    }


    public void connect() throws IOException {
        if (getPacketManager() == null) throw new IOException("No packet manager existing!");
        // The link is always opened in DAISY_MODE.
        getPacketManager().connect(PacketManager.OperationModeEnum.DAISY_MODE);
    }

    public void disconnect() throws IOException {
        if (getPacketManager() == null) throw new IOException("No packet manager existing!");
        getPacketManager().disconnect();

    }

    public boolean isConnected() throws IOException {
        if (getPacketManager() == null) throw new IOException("No packet manager existing!");
        return getPacketManager().isConnected();
    }

    public void addProcessListener(PropertyChangeListener l) {
        // Listeners are copied to a load only when transmit starts, so one added during a running
        // transfer does not reach that load.
        pcs.addPropertyChangeListener(PROP_PROCESS, l);
    }

    public void removeProcessListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(PROP_PROCESS, l);
    }

    public PropertyChangeListener[] getProcessListeners() {
        return pcs.getPropertyChangeListeners(PROP_PROCESS);
    }

    public final PacketManager getPacketManager() {
        return packetManager;
    }

    public final void setPacketManager(PacketManager packetManager) {
        this.packetManager = packetManager;
    }

    /**
     * Runs a flash load under the lock and maps the acknowledge flags to errors.
     * @param load
     * @param page
     * @throws IOException
     */
    private void transmit(AbstractFlashLoad load, int page) throws IOException {

        // Listener bridging, perform and the flag checks all run under the lock. The finally block
        // removes listeners, quits the load and unlocks even when perform or a flag check throws.
        try {
            // lock
            lutLoadLock.lock();
            // listeners bridging
            for (PropertyChangeListener l : getProcessListeners()) {
                load.addProcessListener(l);
            }

            try {
                load.perform(page);
            } catch (IOException ex) {
                // Rewrapped keeping only the message, so callers see the same text without the
                // original cause.
                throw new IOException(ex.getMessage());
            }


            // Flags are tested from the lowest bit up, so the first set bit decides the message;
            // e.g. 0x06 reports CHECKSUM, not SELECTION. A load that is not done with none of
            // these five bits set, e.g. flags 0 or 0x20, is reported as a timeout.
            if (!load.isDone()) {
                if ((load.getAckFlags() & 0x01) != 0)
                    throw new IOException("LUT transfer SEQUENCE error!");
                if ((load.getAckFlags() & 0x02) != 0)
                    throw new IOException("LUT transfer CHECKSUM error!");
                if ((load.getAckFlags() & 0x04) != 0)
                    throw new IOException("LUT transfer SELECTION error!");
                if ((load.getAckFlags() & 0x08) != 0)
                    throw new IOException("LUT transfer LENGTH error!");
                if ((load.getAckFlags() & 0x10) != 0)
                    throw new IOException("LUT transfer PROTOCOL error!");

                throw new IOException("Timeout waiting for LUT transfer");
            }

        } finally {

            // listeners unbridging
            for (PropertyChangeListener l : load.getProcessListeners()) {
                // Removes every listener the load reports, not only the ones bridged above.
                load.removeProcessListener(l);
            }

            // quit
            load.quit();
            // unlock
            lutLoadLock.unlock();
        }
    }


}
