package zennotra.tb2gui.panels.firmware;

import com.j3d.firmware.update.FirmwareUploadToUnit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import zennotra.tb2basics.DragDropGlassPaneCapableParent;
import zennotra.tb2gui.components.DragDropGlassPane;

public class FirmwareUploadDialog extends javax.swing.JDialog implements java.util.Observer, DragDropGlassPaneCapableParent {

	private Frame parent;
	private FirmwareUploadPanel fup2;
	
	// For DragDropGlassPane
	private DragDropGlassPane glassPane;

	/** Creates new FirmwareUploadDialog */
	public FirmwareUploadDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		this.parent = parent;
		// Escape key triggers the close button while it is enabled
		Action actionListener = new AbstractAction() {
			public void actionPerformed(ActionEvent actionEvent) {
				if(closeBtn.isEnabled()) {
					closeBtn.doClick();
				}
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", actionListener);
		
		initComponents();
	} // end ctor

	/**
	 * Replaces any existing upload panel by a new one for the given units and registers
	 * this dialog as observer of each unit's upload.
	 * @param v units to upload to
	 */
	public void setFUPPanel(Vector<String> v) {
		// Quits the previous upload panel before building a new one so its uploads stop and the
		// glass pane it installed is dropped.
		if(fup2 != null) {
			glassPane = null;
			fup2.quit();
			fup2 = null;
		}
		v.trimToSize();
		fup2 = new FirmwareUploadPanel();
		// The panel is initialized first because the loop below registers with the uploads it
		// creates.
		fup2.init(v, false);
		// A single unit gets the shorter dialog; several units get 500 pixels of height for their
		// stacked panels.
		if(v.size() == 1) {
			setPreferredSize(new Dimension(460, 260));
		} else {
			setPreferredSize(new Dimension(460, 500));
		}
		setSize(getPreferredSize());
		// Observing every unit's upload lets update() switch the close button and close operation
		// as upload states change.
		for (FirmwareUploadToUnit fu : fup2.getFirmwareUpload().keySet()) {
			fu.addObserver(this);
		}
		add(fup2, BorderLayout.CENTER);
		// Centers the dialog over the parent frame; this needs the final size from setSize above.
		setLocation(parent.getX()+((parent.getWidth()/2)-(getWidth()/2)), parent.getY()+((parent.getHeight()/2)-(getHeight()/2)));
		fup2.setDragDropGlassPaneParent(this, getContentPane()); // Because of the Drag & Drop in the dialog
	} // setFUPPanel
	

	private void initComponents() {//GEN-BEGIN:initComponents
        bottomButtonPanel = new javax.swing.JPanel();
        closeBtn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("SIP Firmware Upload");
        setMinimumSize(new java.awt.Dimension(700, 220));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        bottomButtonPanel.setLayout(new java.awt.GridBagLayout());

        closeBtn.setText("Close");
        closeBtn.setMaximumSize(new java.awt.Dimension(75, 23));
        closeBtn.setMinimumSize(new java.awt.Dimension(75, 23));
        closeBtn.setPreferredSize(new java.awt.Dimension(75, 23));
        closeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(3, 5, 3, 0);
        bottomButtonPanel.add(closeBtn, gridBagConstraints);

        getContentPane().add(bottomButtonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

	private void closeBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeBtnActionPerformed
		dispose();
	}  // closeBtnActionPerformed(evt);

	private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
		// Runs after dispose from the close button or from the window close operation; a second
		// close is blocked while closing is disabled.
		fup2.quit();
		fup2 = null;
	}  // formWindowClosed(evt);
	
	private boolean anyUploadBusy() {
		for (FirmwareUploadToUnit fu : fup2.getFirmwareUpload().keySet()) {
			int s = fu.getUploadState();
			if (s == 1 || s == 3) {
				return true;
			}
		}
		return false;
	}
	
	private void setBtnState(int state) {
		if(state==1 || state==3 || anyUploadBusy()) {
			// Closing is blocked while the upload state of any unit is 1 or 3
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			closeBtn.setEnabled(false);
		} else {
			// Allow closing the dialog again
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			closeBtn.setEnabled(true);
		}
	}
	
	public void update(Observable o, Object arg) {
		// Notifications from uploads that setFUPPanel did not register are ignored.
		if (fup2.getFirmwareUpload().containsKey(o)) {
			FirmwareUploadToUnit fu = (FirmwareUploadToUnit) o;
			// The button state is derived from the states of all units on every notification,
			// so closing stays blocked while any unit is busy.
			setBtnState(fu.getUploadState());
		} // else notification from an Observable that is not one of the panel's uploads
	} // update(Observable,Object)

	// From DragDropGlassPaneCapableParent
	/**
	 * The internal pane must be set up and activated in order to have the listeners active and to have effect as new Drop-Target
	 */
	public void setDragDropGlassPane(DragDropGlassPane glassPane) {
		this.glassPane=glassPane;
		setGlassPane(this.glassPane);
		getGlassPane().setVisible(true);
	}

	public DragDropGlassPane getDragDropGlassPane() {
		// The instanceof test is already false for null; any glass pane that is not a
		// DragDropGlassPane yields null.
		if(getGlassPane() != null && getGlassPane() instanceof DragDropGlassPane) {
			return (DragDropGlassPane) getGlassPane();
		} else
			return null;
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel bottomButtonPanel;
	private JButton closeBtn;
	// End of variables declaration//GEN-END:variables

} // (main) class FirmwareUploadDialog
