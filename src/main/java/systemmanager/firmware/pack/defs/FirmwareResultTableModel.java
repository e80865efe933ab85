package systemmanager.firmware.pack.defs;

import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.firmware.check.FirmwareJobsForUnit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over the firmware check results, one row per job. Column 0 holds the job itself, so
 * a renderer can draw its state; the other columns show type, unit, connection, serial number and
 * the current and available versions.
 */
public class FirmwareResultTableModel extends AbstractTableModel {

	private List<String> columnNames;
	private List<FirmwareJobsForUnit> dataVector;

	public FirmwareResultTableModel(List<String> columnNames, int rowCount){
		this.columnNames = nonNullStringVector(columnNames);
		dataVector = new ArrayList<FirmwareJobsForUnit>(Math.max(rowCount, 0));
	}

	/**
	 * Replaces all rows; a null list empties the table. The rows are kept in the given order.
	 */
	public void setFirmwareResults(List<FirmwareJobsForUnit> firmwareResults) {
		dataVector = new ArrayList<FirmwareJobsForUnit>(nonNullFirmwareResultVector(firmwareResults));
		fireTableDataChanged();
	}

	public List<FirmwareJobsForUnit> getFirmwareResults() {
		return dataVector;
	}

	public FirmwareJobsForUnit getFirmwareResult(int row) {
		return dataVector.get(row);
	}

	@Override
	public int getRowCount() {
		return dataVector.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object result = null;
		FirmwareJobsForUnit fwr = dataVector.get(rowIndex);
		DeviceDescriptor device = fwr.getDevice();
		switch(columnIndex) {
		case 0: result = fwr; break;
		case 1: result = fwr.getFirmwareFileDescriptor().getType(); break;
		case 2: result = fwr.getUnitDescriptor().toString(); break;
		case 3: result = (device == null) ? "" : device.getConnectionString(); break;
		case 4: result = (device == null) ? "" : device.getSerialNumberString(); break;
		case 5: result = fwr.getCurrentVersion(); break;
		case 6: result = fwr.getAvailableVersion(); break;
		// Columns 0 to 6 are the only ones defined, so the column-name list must not hold more
		// than seven entries.
		default : throw new ArrayIndexOutOfBoundsException("column "+columnIndex+" undefined");
		}
		return result;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	private List<FirmwareJobsForUnit> nonNullFirmwareResultVector(List<FirmwareJobsForUnit> firmwareResults) {
		if(firmwareResults == null) return new ArrayList<>();
		else return firmwareResults;
	}

	private List<String> nonNullStringVector(List<String> columnNames) {
		if(columnNames == null) return new ArrayList<>();
		else return columnNames;
	}

}
