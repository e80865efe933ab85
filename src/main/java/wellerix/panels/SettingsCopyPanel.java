/*
 * Lets the user copy one device's settings to other devices found by a BettyBrowser. setBrowser or
 * refreshList fills a "From" combo box and a column of "To" checkboxes from the same device list.
 * The Copy button fetches settings.txt over HTTP from the source device on the event thread. It
 * then starts one ApplySettingsThread per checked target, and each thread sends the text through a
 * CoLaConnection. The threads share the total and left counters and the progress bar, and
 * updateProgress changes them under a lock.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.cola.CoLaConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * bettylist, selectlist, the combo box items and the checkboxes in toListPanel are kept
 * index-aligned, because setList builds all four in one loop over the same list.
 */
public class SettingsCopyPanel extends javax.swing.JPanel {

    /** Creates new form SettingsCopyPanel */
    public SettingsCopyPanel() {
	initComponents();
	// The bar stays hidden until a copy starts; copyButtonActionPerformed shows it, and
	// ApplySettingsThread hides it again once left reaches 0.
	progressBar.setVisible(false);
	// The lock is used by updateProgress, which runs on the apply threads rather than the event
	// thread.
	lock = new ReentrantLock();
    }

    /**
     * Does nothing until a browser is set; otherwise it rebuilds the panel from the browser's
     * address list for the single type code passed here.
     */
    public void refreshList() {
	int[] types = new int[] { 7 };
	if (bb != null)
	    setList(bb.getAddressList(types));
    }

    /**
     * The list is filled straight away, so the panel shows devices as soon as a browser is
     * attached.
     */
    public void setBrowser( BettyBrowser bb ) {
	this.bb = bb;
	refreshList();
    }

    /**
     * Checked states carry over for devices that were in the previous list, matched with indexOf,
     * which relies on equals. For example, with the old list [A, B] and B checked, the new list
     * [B, C] gives B checked at index 0 and C unchecked.
     */
    public void setList( List<BettyDeviceDescriptor> newlist ) {
	toListPanel.removeAll();
	// The repaint clears the old checkboxes from the screen even when the method returns early
	// below.
	repaint();

	if (newlist == null || newlist.isEmpty()) {
	    // A null bettylist is the "no devices" marker that the update, copy and select-all methods
	    // test before touching the checkboxes.
	    bettylist = null;
	    selectlist = null;
	    fromComboBox.setModel( new DefaultComboBoxModel<BettyDeviceDescriptor>() );
	    return;
	}

	List<Boolean> newselect = new ArrayList<Boolean>();
	Vector<BettyDeviceDescriptor> combomodel =
	    new Vector<BettyDeviceDescriptor>();
	// The previous source is read before setModel replaces the model and loses the selection. If
	// it is absent from the new list, fromindex stays 0.
	BettyDeviceDescriptor from = (BettyDeviceDescriptor)fromComboBox.getSelectedItem();
	int fromindex = 0;

	int i = 0;
	for( BettyDeviceDescriptor b : newlist ) {
	    boolean selected = false;
	    if (bettylist != null) {
		int ind = bettylist.indexOf( b );
		if (ind >= 0)
		    selected = selectlist.get(ind);
	    }
	    newselect.add( selected );
	    toListPanel.add( createCheckBox( b, selected ) );
	    combomodel.add( b );
	    if (b.equals(from))
		fromindex = i;
	    i++;
	}
	// The fields are assigned only after the loop, because the loop still reads the old bettylist
	// and selectlist.
	selectlist = newselect;
	bettylist = newlist;
	fromComboBox.setModel( new DefaultComboBoxModel<BettyDeviceDescriptor>
			       (combomodel) );
	
	fromComboBox.setSelectedIndex( fromindex );
	// Called explicitly so the source checkbox is disabled and the Copy button matches the rebuilt
	// list.
	updateFromSelection();
    }

    /**
     * Goes through all checkboxes and updates them according to the
     * "from"-selection. Updates the state of the "copy"-button according to
     * whether the checkboxes are checked.
     */
    private void updateFromSelection() {
	// Copy is enabled only if at least one checkbox that is both checked and enabled remains.
	boolean copy = false;
	if (bettylist != null) {
	    // update list, if we have anything in there
	    Component[] comps = toListPanel.getComponents();
	    for( int i = 0; i < comps.length; i++ ) {
		// The cast holds because setList only ever adds JCheckBoxes to toListPanel.
		JCheckBox cb = (JCheckBox)comps[i];
		// Disables the checkbox of the current source device, relying on checkbox order matching
		// combo order. For example, with source index 2 and only the third box checked, copy stays
		// false.
		cb.setEnabled( i != fromComboBox.getSelectedIndex() );
		copy |= cb.isSelected() && cb.isEnabled();
	    }
	}

	copyButton.setEnabled( copy );
    }

    /**
     * Updates the state of the "copy"-button according to
     * whether the checkboxes are checked.
     */
    private void updateToSelection() {
	boolean copy = false;

	if (bettylist != null) {
	    Component[] comps = toListPanel.getComponents();
	    for( int i = 0; i < comps.length; i++ ) {
		JCheckBox cb = (JCheckBox)comps[i];
		// Mirrors each checkbox into selectlist, so the copy action and the next setList see the
		// user's choices.
		selectlist.set(i, cb.isSelected());
		copy |= cb.isSelected() && cb.isEnabled();
	    }
	}

	copyButton.setEnabled( copy );
    }

    /**
     * Creates new JCheckBox for device descriptor and initial select
     * state
     */
    private JCheckBox createCheckBox( BettyDeviceDescriptor b,
				      boolean selected ) {
	// The label is the device IP followed by its "devicename" extra in parentheses.
	JCheckBox box = new JCheckBox( b.getIPString() + " (" +
				       b.getBettyExtra("devicename") + ")",
				       selected );
	box.setOpaque(false);
	box.addActionListener( cbAction );
	return box;
    }

    /**
     * The action for updating enable-state of "copy"-button and respond to
     * checkbox selects.
     */
    private ActionListener cbAction = new ActionListener() {
	    // Every checkbox click resynchronises selectlist and the Copy button.
	    public void actionPerformed( ActionEvent e ) {
		updateToSelection();
	    }
	};
    
    public BettyBrowser bb;
    /* List of devices that can be copied */
    List<BettyDeviceDescriptor> bettylist;
    /* List of checkbox select states */
    List<Boolean> selectlist;
    Lock lock; 
    /**
     * The number of targets in the current copy, set in copyButtonActionPerformed before any
     * thread starts.
     */
    int total;
    /**
     * The number of targets not yet finished; updateProgress decrements it and ApplySettingsThread
     * tests it for 0.
     */
    int left;
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fromPanel = new javax.swing.JPanel();
        fromComboBox = new javax.swing.JComboBox();
        toPanel = new javax.swing.JPanel();
        btnPanel = new javax.swing.JPanel();
        selectNoneButton = new javax.swing.JButton();
        selectAllButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        toScrollPane = new javax.swing.JScrollPane();
        toListPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        copyButton = new javax.swing.JButton();
        storeCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.BorderLayout());

        fromPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("From"));
        fromPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        fromComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fromComboBoxActionPerformed(evt);
            }
        });
        fromPanel.add(fromComboBox);

        add(fromPanel, java.awt.BorderLayout.NORTH);

        toPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("To"));
        toPanel.setLayout(new java.awt.BorderLayout());

        btnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        selectNoneButton.setText("Select None");
        selectNoneButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        selectNoneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNoneButtonActionPerformed(evt);
            }
        });
        btnPanel.add(selectNoneButton);

        selectAllButton.setText("Select All");
        selectAllButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllButtonActionPerformed(evt);
            }
        });
        btnPanel.add(selectAllButton);

        refreshButton.setText("Refresh List");
        refreshButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        btnPanel.add(refreshButton);

        toPanel.add(btnPanel, java.awt.BorderLayout.SOUTH);

        toListPanel.setBackground(new java.awt.Color(255, 255, 255));
        toListPanel.setLayout(new javax.swing.BoxLayout(toListPanel, javax.swing.BoxLayout.Y_AXIS));
        toScrollPane.setViewportView(toListPanel);

        toPanel.add(toScrollPane, java.awt.BorderLayout.CENTER);

        add(toPanel, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        jPanel1.add(progressBar);

        copyButton.setText("Copy");
        copyButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        copyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });
        jPanel1.add(copyButton);

        storeCheckBox.setText("Store After Copying");
        jPanel1.add(storeCheckBox);

        add(jPanel1, java.awt.BorderLayout.SOUTH);

    }// </editor-fold>//GEN-END:initComponents

    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
	refreshList();
    }//GEN-LAST:event_refreshButtonActionPerformed

    /**
     * Loads a text file over HTTP from the given address and decodes its
     * content as a UTF-8 String.
     */
    private String loadTextFile( String fileName, String ipAddress ) throws IOException {
	URL url = new URL("http", ipAddress, "/" + fileName);
	BufferedInputStream in = new BufferedInputStream(url.openStream());
	InputStreamReader isr = new InputStreamReader(in, "UTF-8");
	BufferedReader br = new BufferedReader(isr);

	StringBuilder os = new StringBuilder();
	char[] cbuf = new char[1024];
	int rlen;

	// Reads in 1024-char chunks until read returns -1 at the end of the stream; a partial final
	// chunk is appended using rlen.
	while( ( rlen = br.read( cbuf, 0, 1024 ) ) != -1 ) {
	    os.append( cbuf, 0, rlen );
	}

	br.close();
	isr.close();
	in.close();

	return os.toString();
    }

    /**
     * One instance runs per target device, so the targets are written to in parallel.
     */
    private class ApplySettingsThread extends Thread {
	private String target;
	private String settings;
	private boolean store;

	ApplySettingsThread( String target, String settings, boolean store ) {
	    super( "Copy Settings to " + target );

	    this.target = target;
	    this.settings = settings;
	    this.store = store;
	}

	@Override
	public void run() {
	    CoLaConnection conn = new CoLaConnection( target );
	    try {
		conn.connect();
		conn.sendOrder( settings );
		if (store)
		    conn.sendOrder( "[%stp 1]" );
		// Progress is counted only after the sends succeed; on an IOException the thread goes
		// straight to the catch and never calls updateProgress.
		updateProgress( target );
		// wait 5 seconds before finishing
		try {
		    // Waits 5 seconds before checking whether it was the last target to finish.
		    sleep( 5000 );
		} catch( InterruptedException x ) {}

		// reset progressbar once we're done and hide it
		if (left == 0) {
		    total = 0;
		    progressBar.setValue( 0 );
		    progressBar.setVisible( false );
		}
	    } catch( IOException ioe ) {
		System.err.println( "IO Exception in " + getClass().getName() +
				    "("+ target + "): " + ioe.getMessage() );
	    } finally {
		// Disconnects whether or not the connect or the sends succeeded.
		conn.disconnect();
	    }
	}
    }

    private void copyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyButtonActionPerformed
	if (bettylist != null) {
	    String settings;
	    // Indexing bettylist by the combo index works because the combo model was built from
	    // bettylist in the same order.
	    BettyDeviceDescriptor from =
		bettylist.get(fromComboBox.getSelectedIndex());
	    try {
		progressBar.setVisible( true );
		progressBar.setStringPainted( true );
		progressBar.setValue( 0 );
		progressBar.setString( "Loading settings.txt from " + from );
		// The settings are loaded synchronously; if this throws, no thread is started and total
		// and left keep their old values.
		settings = loadTextFile( "settings.txt", from.getIPString() );

		// Count the targets, then apply the settings to each
		// in its own thread.
		total = 0;
		// The first pass only counts the targets, so total and left are final before any thread
		// can call updateProgress.
		for( int i = 0; i < bettylist.size(); i++ )
		    if (selectlist.get(i) && i != fromComboBox.getSelectedIndex()) {
			bettylist.get(i).getIPString();
			total++;
		    }
		left = total;
		// The store flag is read once, so every thread of this copy gets the same value.
		boolean store = storeCheckBox.isSelected();
		// Uses the same condition as the counting pass, so exactly one thread starts per counted
		// target and the source device is skipped.
		for( int i = 0; i < bettylist.size(); i++ )
		    if (selectlist.get(i) && i != fromComboBox.getSelectedIndex()) {
			String ip = bettylist.get(i).getIPString();
			ApplySettingsThread t =
			    new ApplySettingsThread( ip, settings, store );
			t.start();
		    }
	    } catch( IOException ioe ) {
		System.err.println( "IO Exception while loading settings.txt from " +
				    from );
	    }
	}
    }//GEN-LAST:event_copyButtonActionPerformed

    /**
     * Changes every checkbox, including the disabled source box. That box never enables Copy,
     * because only checked and enabled boxes count.
     */
    private void setAllSelected( boolean selected ) {
	if (bettylist != null) {
	    Component[] comps = toListPanel.getComponents();
	    if (comps == null)
		return;
	    for( int i = 0; i < comps.length; i++ ) {
		JCheckBox cb = (JCheckBox)comps[i];
		cb.setSelected( selected );
	    }

	    // setSelected does not fire the checkboxes' ActionListener, so selectlist and the Copy
	    // button are updated explicitly here.
	    updateToSelection();
	}
    }

    private void selectAllButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectAllButtonActionPerformed
	setAllSelected( true );
    }//GEN-LAST:event_selectAllButtonActionPerformed

    private void selectNoneButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectNoneButtonActionPerformed
	setAllSelected( false );
    }//GEN-LAST:event_selectNoneButtonActionPerformed

    private void fromComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_fromComboBoxActionPerformed
	// A new source changes which checkbox is disabled, so the enable states and the Copy button
	// are recomputed.
	updateFromSelection();
    }//GEN-LAST:event_fromComboBoxActionPerformed

    /**
     * Updates the progress bar according to our current status
     */
    private void updateProgress( String target ) {
	// The percentage uses integer division on the finished count. With total 3, the calls give
	// 100*1/3 = 33, then 66, then 100.
	try {
	    lock.lock(); // single threaded access to progress bar, it's used in Threads
	    left--;
	    progressBar.setValue( 100 * (total-left) / total );
	    progressBar.setString( "Finished copy to " + target );
	    // short pause while holding the lock
	    try {
		// The pause happens while the lock is held, so other finishing threads wait and each
		// "Finished copy to" message stays visible for at least 333 ms.
		Thread.sleep( 333 );
	    } catch( InterruptedException x ) {}
	} finally {
	    lock.unlock();
	}
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel btnPanel;
    private javax.swing.JButton copyButton;
    private javax.swing.JComboBox fromComboBox;
    private javax.swing.JPanel fromPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JButton refreshButton;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JButton selectNoneButton;
    private javax.swing.JCheckBox storeCheckBox;
    private javax.swing.JPanel toListPanel;
    private javax.swing.JPanel toPanel;
    private javax.swing.JScrollPane toScrollPane;
    // End of variables declaration//GEN-END:variables

}
