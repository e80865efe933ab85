/*
 * Draws the status column of a firmware update table: integers from 1 to 99 become a percentage
 * bar, other integers a status word, and other values plain text.
 */
package systemmanager.firmware.update.defs;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FirmwareUpdateProgressCellRenderer extends DefaultTableCellRenderer  {
	JProgressBar jpb;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		if(value instanceof Integer){
			int v = (Integer) value;
			// Both ends are excluded: 0 reads "pending" and 100 reads "done", while 42 draws a bar
			// at 42.
			if(v > 0 && v < 100) {
				return createProgress(v);
			}
			return super.getTableCellRendererComponent(table, decodeMsg(v), isSelected, hasFocus, row, column);
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	private Object decodeMsg(int v) {
		Object result = null;
		switch(v) {
		case -3: result = "conn error"; break;
		case -1: result = "error"; break;
		case 0:  result = "pending"; break;
		case 100: result = "done"; break;
		case 101: result = "uploading"; break;
		default: result = "unknown error"; break;
		}
		return result;
	}

	private Component createProgress(int v) {
		// One bar is built on first use and reused for each in-progress cell; only its value
		// changes.
		if(jpb == null){
			jpb = new JProgressBar();
			jpb.setBorderPainted(false);
			jpb.setStringPainted(true);
		}
		jpb.setValue(v);
		return jpb;
	}
}
