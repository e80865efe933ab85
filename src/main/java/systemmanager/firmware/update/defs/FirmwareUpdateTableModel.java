/*
 * Holds the rows of a firmware update table as one sorted list of jobs plus two lists,
 * index-aligned with it, for each row's progress number and message. setProgress finds a job's row
 * by binary search, updates both lists and fires cell events for columns 3 and 4. getValueAt reads
 * job details for columns 0 to 2 and the aligned lists for columns 3 and 4.
 */
package systemmanager.firmware.update.defs;

import com.j3d.firmware.check.FirmwareJobsForUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class FirmwareUpdateTableModel extends AbstractTableModel {

	private List<String> columnNames;
	private List<Integer> progress;
	private List<String> messages;
	private List<FirmwareJobsForUnit> dataVector;

	public FirmwareUpdateTableModel(List<FirmwareJobsForUnit> firmwareResults, List<String> columnNames){
		this.columnNames = nonNullStringVector(columnNames);
		// The list is copied before sorting, so the caller's list keeps its order; a null list
		// gives an empty table.
		dataVector = new ArrayList<FirmwareJobsForUnit>( nonNullFirmwareResultVector(firmwareResults));
		Collections.sort(dataVector);
		// Every row starts at progress 0 with an empty message, which the progress renderer shows
		// as "pending".
		progress = new ArrayList<Integer>(dataVector.size());
		for(int i=0; i < dataVector.size(); i++) {
			progress.add(Integer.valueOf(0));
		}
		messages = new ArrayList<String>(dataVector.size());
		for(int i=0; i < dataVector.size(); i++) {
			messages.add("");
		}
		fireTableStructureChanged();
	}
	
	public void setProgress(FirmwareJobsForUnit firmwareResult, String message, int progress) {
		// Binary search relies on the sort done in the constructor; a job not in the table gives a
		// negative index, and the call then changes nothing.
		int index = Collections.binarySearch(this.dataVector, firmwareResult);
		if(index >= 0) {
			this.progress.set(index, progress);
			fireTableCellUpdated(index, 3);
			messages.set(index, message);
			fireTableCellUpdated(index, 4);
		}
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
		switch(columnIndex) {
		case 0: result = fwr.getUnitDescriptor().toString() + " @ " + fwr.getUnitDescriptor().getDevice().getConnectionString(); break;
		case 1: result = fwr.getFirmwareFileDescriptor().getType(); break;
		case 2: result = fwr.getFirmwareFileDescriptor().getVersion(); break;
		case 3: result = progress.get(rowIndex); break;
		case 4: result = messages.get(rowIndex); break;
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
