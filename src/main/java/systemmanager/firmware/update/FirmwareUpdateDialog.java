package systemmanager.firmware.update;

import com.j3d.firmware.check.FirmwareJobsForUnit;
import com.j3d.firmware.update.FirmwareUpdateProcess;
import com.j3d.firmware.update.defs.FirmwareUpdateDefinition;
import com.j3d.firmware.update.defs.FirmwareUpdateEvent;
import com.j3d.firmware.update.defs.FirmwareUpdateEventListener;
import com.j3d.generics.utils.logger.TextLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import systemmanager.firmware.update.defs.FirmwareUpdateProgressCellRenderer;
import systemmanager.firmware.update.defs.FirmwareUpdateTableModel;

/**
 * Uploads the firmware of the given jobs through a {@link FirmwareUpdateProcess} and shows the
 * progress of each unit and of the whole update. The update starts when the dialog opens.
 */
public class FirmwareUpdateDialog extends javax.swing.JDialog implements FirmwareUpdateEventListener {

    /** The dialog is still open. */
    public static final int RET_RUNNING = -1;
    /** The dialog was closed while the update was cancelled or still running. */
    public static final int RET_CANCEL = 0;
    /** The dialog was closed after the update had finished. */
    public static final int RET_OK = 1;

    private final FirmwareUpdateProcess process;
    private final FirmwareUpdateTableModel tableModel;
    private int returnStatus = RET_RUNNING;
    private boolean started = false;
    private boolean finished = false;

    /** Creates new FirmwareUpdateDialog */
    public FirmwareUpdateDialog(TextLogger logger, List<FirmwareJobsForUnit> jobs, Frame parent, boolean modal) {
        super(parent, modal);
        tableModel = new FirmwareUpdateTableModel(jobs, FirmwareUpdateDefinition.COLUMNS);
        initComponents();
        // A null feedback makes the process create its own listener for the devices' progress.
        process = new FirmwareUpdateProcess(jobs, null, logger);
        process.addFirmwareUpdateEventListener(this);
    }

    /**
     * @return the return status of this dialog - one of RET_OK or RET_CANCEL, or RET_RUNNING
     * while it is still open.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    private void initComponents() {
        updateTable = new JTable(tableModel);
        overallProgressBar = new JProgressBar(0, 100);
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Firmware Update");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                doClose(finished ? RET_OK : RET_CANCEL);
            }
        });

        updateTable.getColumnModel().getColumn(FirmwareUpdateDefinition.COL_IDX_PROGRESS).setCellRenderer(new FirmwareUpdateProgressCellRenderer());
        updateTable.setRowHeight(18);
        getContentPane().add(new JScrollPane(updateTable), BorderLayout.CENTER);

        overallProgressBar.setStringPainted(true);
        getContentPane().add(overallProgressBar, BorderLayout.NORTH);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        buttonPanel.add(cancelButton);

        closeButton.setText("Close");
        closeButton.setEnabled(false);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doClose(RET_OK);
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        process.updateAllDevices();
        // Jobs without a reachable device start nothing and fire no events, so the dialog is
        // done at once.
        if (!started) {
            setFinished();
        }
    }

    /**
     * Cancels what is still running, stops the process and closes the dialog.
     */
    private void doClose(int retStatus) {
        if (!finished) {
            process.cancelAllDevices();
        }
        process.quit();
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    private void setFinished() {
        finished = true;
        cancelButton.setEnabled(false);
        closeButton.setEnabled(true);
    }

    // ---- FirmwareUpdateEventListener ----

    @Override
    public void started(FirmwareUpdateEvent ev) {
        started = true;
    }

    @Override
    public void progressChanged(final FirmwareUpdateEvent ev) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tableModel.setProgress(ev.getFirmwareResult(), ev.getMsg(), ev.getProgress());
                overallProgressBar.setValue(ev.getOverallProgress());
            }
        });
    }

    @Override
    public void overallProgressChanged(final FirmwareUpdateEvent ev) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                overallProgressBar.setValue(ev.getOverallProgress());
            }
        });
    }

    @Override
    public void unitFinished(FirmwareUpdateEvent ev) {
    }

    @Override
    public void deviceFinished(FirmwareUpdateEvent ev) {
    }

    @Override
    public void everythingFinished(FirmwareUpdateEvent ev) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setFinished();
            }
        });
    }

    // Variables declaration
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton closeButton;
    private JProgressBar overallProgressBar;
    private JTable updateTable;
    // End of variables declaration
}
