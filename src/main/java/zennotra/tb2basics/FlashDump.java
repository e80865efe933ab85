/*
 * Connects to a device on a fixed TCP port, reads an eight-byte header, checks its first four
 * bytes against a fixed signature and takes the last four as the data size, then reads that many
 * bytes in chunks while advancing a progress bar. Failures set errorcode to 1 instead of throwing,
 * so callers check getErrorcode after flashGetData returns. The ip, file and progress bar must be
 * set, through the three-argument constructor or the setters, before the call.
 */
package zennotra.tb2basics;

import com.j3d.generics.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class FlashDump {
	
	/**<p>This class reads all available Flash from the device</p>
	 * 
	 */

    private static final int FLASH_GET_PORT = 2237;

    @SuppressWarnings("unused")
	private static final int FLASH_SET_PORT = 2238;
    
    /**
     * Upper bound on each data read; the receive buffer is allocated at this size.
     */
    private static final int BUFFER_SIZE = 512 * 1024;
    
    String ip;
    File file;
    JProgressBar progressBar;
    /**
     * Starts at 0 and is set to 1 by any failure in flashGetData, which never resets it.
     */
    int errorcode;
    
    public FlashDump() {
    	super();
    	ip = null;
    	file = null;
    	progressBar = null;
    	errorcode = 0;
    }
    
    public FlashDump(String ip, File file, JProgressBar progressBar) {
    	super();
    	this.ip = ip;
    	this.file = file;
    	this.progressBar = progressBar;
    	this.errorcode = 0;
    }
    
    public File getF() {
		return file;
	}

	public void setF(File file) {
		this.file = file;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public JProgressBar getPb() {
		return progressBar;
	}

	public void setPb(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public int getErrorcode() {
		return errorcode;
	}

	/**<p>flashGetData</p>
	* @brief reads the Flash Contents from the device; writing them to the File is still a TODO
	*
	*/
	public void flashGetData() {
		
		if ((ip == null) || (file == null)) {
			System.err.println("Error: ip (" + ip + ") or file (" + file + ") invalid");
			errorcode = 1;
			return;
		}

		Socket socket = null;
		InputStream socketInput = null;
		OutputStream socketOutput = null;

		try {
			int offset = 0;
			int remaining = 8;
			int chunksize = 8;
			boolean quit = false;
			byte[] recBuffer = new byte[BUFFER_SIZE];
			byte[] header = new byte[8];
			int[] iheader = new int[8];

            // The output stream is opened but nothing is written before reading starts.
            socket = new Socket(ip, FLASH_GET_PORT);
			socketInput = socket.getInputStream();
			socketOutput = socket.getOutputStream();

			int bRead = 0;
			// InputStream.read may return fewer bytes than asked, so the header is filled in a
			// loop until all 8 bytes arrive; a read of 0 or -1 aborts.
			while (remaining > 0) {
				if (remaining < chunksize)
					chunksize = remaining;
				bRead = socketInput.read(header, offset, chunksize);
				if (bRead <= 0) {
					errorcode = 1;
					return;
				}
				offset += bRead;
				remaining -= bRead;
			}

			for (int i = 0; i < 8; i++) {
				iheader[i] = Utils.ubyte2int(header[i]);
			}

			// header: magic ff 00 b8 37, followed by the big-endian data size
			if ((iheader[0] != 0xff) || (iheader[1] != 0) ||
					(iheader[2] != 0xb8) || (iheader[3] != 0x37)) {
				errorcode = 1;
				return;
			}

			// Bytes 4 to 7 form a big-endian size, e.g. 00 01 00 00 gives 65536.
			int size = (iheader[4] << 24) + (iheader[5] << 16) + (iheader[6] << 8) + iheader[7];
			int usedsize = size;
			
			// For this reported size of 33570816 bytes the used size becomes 33554432; the read
			// loop below still consumes the full reported size.
			if (size == 0x02004000) {
				usedsize = 2 * (16 * 1024 * 1024);
			}

			// The header is rewritten in the same big-endian layout, so it now carries usedsize
			// instead of the received size.
			iheader[4] = ((usedsize >> 24) & 0xff);
			iheader[5] = ((usedsize >> 16) & 0xff);
			iheader[6] = ((usedsize >> 8) & 0xff);
			iheader[7] = ((usedsize) & 0xff);
			
			for (int i = 0; i < 8; i++) {
				header[i] = (byte) iheader[i];
			}

			offset = 0;
			remaining = size;
			// Counts down from usedsize so that at most usedsize bytes are treated as written even
			// when more arrive.
			int writeremaining = usedsize;
			chunksize = BUFFER_SIZE;
			quit = false;

			progressBar.setMinimum(0);
			progressBar.setMaximum(size);
			progressBar.setValue(0);

			while ((!quit) && (remaining > 0)) {
				Thread.sleep(0);
				if (remaining < chunksize)
					chunksize = remaining;

				int bytesRead = socketInput.read(recBuffer, 0, chunksize);
				if (bytesRead > 0) {
					// Example: with 1000 bytes still writable and 4096 read, writechunk is 1000
					// and writeremaining drops to 0.
					int writechunk = writeremaining > bytesRead ? bytesRead : writeremaining;
					if (writechunk > 0)
						System.err.println("TODO: f ->  Write(recBuffer, 0, writechunk);");
					else {
						writechunk--;
						writechunk++;
					}
					offset += bytesRead;
					remaining = remaining - bytesRead;
					writeremaining = writeremaining - writechunk;

					progressBar.setValue(offset);
				} else {
					// A read returning 0 or -1 ends the loop with errorcode 1 instead of retrying.
					errorcode = 1;
					quit = true;
				}
			}

		} catch (Exception e) {
			String stackTrace = Utils.getStackTrace(e);
			// The stack trace shown in the dialog is cut to at most 65535 characters.
			JOptionPane.showMessageDialog(progressBar, "Unhandled Exception:\n" + e.getMessage() + "\n" + stackTrace.substring(0, Math.min(stackTrace.length(), 65535)),
			"Unhandled Exception", JOptionPane.ERROR_MESSAGE);
			errorcode = 1;
			return;
		} finally {
			// Closing in finally runs on the early returns inside the try as well; close failures
			// are only logged.
			if (socketInput != null)  { try { socketInput.close(); }  catch (IOException ex) {Logger.getLogger(FlashDump.class.getName()).log(Level.SEVERE, null, ex);};}
			if (socketOutput != null )  { try { socketOutput.close(); }  catch (IOException ex) {Logger.getLogger(FlashDump.class.getName()).log(Level.SEVERE, null, ex);};}
			if (socket != null) { try { socket.close(); }  catch (IOException ex) {Logger.getLogger(FlashDump.class.getName()).log(Level.SEVERE, null, ex);};}
		}
	}
}
