package helpers;

import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.mrcu.MrcuMdrStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.mrcu.MrcuMuxDemuxStatus;
import com.j3d.generics.version.M3Version;
import com.j3d.gui.image.Cicon;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The class handles the creation and the error processing of the MRCU error dialog
 */
public class MrcuErrorDialog {
	public static final int USER_CHOICE_IGNORE = 0;
	public static final int USER_CHOICE_REBOOT = 1;
	public static final int USER_CHOICE_RESET = 2;
	public static final int USER_CHOICE_NOTHING = 3;
	private static JTree tree = null;
	private static List<MrcuErrors.MrcuError> errorList;
	private static M3Version rigFirmwareVersion = null;
	private static int warningIgnoreMask = 0;

	/**
	 * Constructor.
	 * @param	fwVersion	firmware version of the connected Rig
	 */
	public MrcuErrorDialog( M3Version fwVersion ) {
		rigFirmwareVersion = fwVersion;
	}

	/**
	 * Shows the error dialog if the Mrcu has set some error bits.
	 * @param demuxStatus		Status of MUX/DEMUX error bits excluding the MDR status
	 * @param mdrStatusList		Status of MDR errors bits
	 * @param motorStatusLsit	Status of motor error bits
	 * @return					user input or 3 (nothing) if no errors are reported
	 */
	public static int showDialog(Component cmp,
			MrcuMuxDemuxStatus demuxStatus,
			List<MrcuMdrStatus> mdrStatusList,
			List<MrcuMotorStatus> motorStatusLsit) {
		// USER_CHOICE_NOTHING is returned when the error list is empty, because the plain message
		// dialog gives no choice to report.
		int userChoice = USER_CHOICE_NOTHING;
		// Only the ERRORS field is read here; MDR and motor bits come from the two lists, which
		// must each hold at least 4 entries.
		int demuxErrorWord = (int)demuxStatus.getValue(MrcuMuxDemuxStatus.Fields.ERRORS);
		JOptionPane optionPane = new  JOptionPane();
		// The result is kept in the static errorList so that mdrNeedsReboot and lswNeedsReset can
		// later query the errors behind the user's choice.
		errorList = MrcuErrors.getErrorList(demuxErrorWord, mdrStatusList, motorStatusLsit, warningIgnoreMask);
		if (false == errorList.isEmpty() ) {
			// The options have to be built from errorList before the texts are replaced, or their
			// order would not match the user choice constants.
			Object[] opt = getUserOptions();
			// This runs before createTree so that the tree shows the texts that fit the firmware
			// version.
			replaceTextMessages();
			// The return value is the index into opt (0 ignore or OK, 1 reboot, 2 reset), which
			// lines up with the USER_CHOICE constants. Closing the dialog returns -1.
			userChoice = JOptionPane.showOptionDialog( cmp,
                                   createTree(), "MRCU ERROR MESSAGE",
                                   JOptionPane.OK_OPTION,
                                   JOptionPane.ERROR_MESSAGE,
                                   null,
                                   opt, opt[0]);
		}
		else {
			// An empty list can also mean that every error bit was a warning masked by
			// warningIgnoreMask.
			JOptionPane.showMessageDialog( cmp,
					 "No errors found", "MRCU ERROR MESSAGE",
					 JOptionPane.OK_OPTION);
		}
		return userChoice;
	}

	public int getWarningIgnoreMask() {
		return warningIgnoreMask;
	}

	/**
	 * Each bit is a bit number of ErrorType, such as 1 << 3 for steps lost. Only the warning bits
	 * (bad LSW position, steps lost) have any effect.
	 */
	public void setWarningIgnoreMask(int val) {
		warningIgnoreMask = val;
	}

	public void setRigFirmwareVersion(M3Version v) {
		rigFirmwareVersion = v;
	}

	/**
	 * Check if the list of errors contains a problem that is resolved by rebooting an MDR
	 * @param	mdrNum		the MDR we are checking
	 * @return				true if the MDR has a problem resovled by a reboot
	 */
	public boolean mdrNeedsReboot(int mdrNum) {
		// errorList is null until showDialog has run once; calling this earlier throws a
		// NullPointerException.
		for( MrcuErrors.MrcuError e : errorList ) {
			// MUX/DEMUX errors have the MRCU address and never match an MDR address.
			if( e.getDaisyAddress().equals( DaisyAddress.mdrAddress( mdrNum ) ) ) {
				if( e.isRebootError() ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if the list of errors contains a problem that needs the LSW of this MDR reset
	 * @param	mdrNum		the MDR we are checking
	 * @return				true if the MDR has a problem resolved by resetting the LSW
	 */
	public boolean lswNeedsReset(int mdrNum) {
		// Same precondition as mdrNeedsReboot: showDialog must have filled errorList first.
		for( MrcuErrors.MrcuError e : errorList ) {
			if( e.getDaisyAddress().equals( DaisyAddress.mdrAddress( mdrNum ) ) ) {
				if( e.isLswResetError() ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Create a list with the options the user can selsect
	 * @return the list of user options for the property dialog
	 */
	private static Object[] getUserOptions() {
		Object[] opt;
		// check if the reset option may be offered
		boolean showResetOption = false;
		// With an unknown firmware version the reset option is offered, as it is on old firmware.
		if( rigFirmwareVersion != null ) {
			// bad LSW position errors need LSW reset only before fw 1.9.15
			if( rigFirmwareVersion.isOlderThan( new M3Version( 1, 9, 15 ) ) ) {
				showResetOption = true;
			}
		}
		else {
			showResetOption = true;
		}

		// Reset always comes with reboot at index 1, so the index keeps matching USER_CHOICE_RESET
		// = 2 even when reset is offered.
		if( showResetOption && isLswOutOfRangeErrorInList() ) {
			opt = new Object[3];
			opt[1] = "reboot";
			opt[2] = "reset";
		} else if( isRebootErrorInList() ) {
			opt = new Object[2];
			opt[1] = "reboot";
		} else {
			opt = new Object[1];
		}

		// Index 0 always exists. It reads "ignore" when any warning is present, which lets the
		// caller tell that case apart from "OK".
		if ( isWarningInList() ) {
			opt[0] = "ignore";
		}
		else {
			opt[0] = "OK";
		}
		return opt;
	}

	/**
	 * Go through the list of errors and look if it contains a bad limit switch problem
	 * @return	true if the list of errors contains a bad limit switch problem
	 */
	private static boolean isLswOutOfRangeErrorInList() {
		for( MrcuErrors.MrcuError e : errorList ) {
			if( e.getType() == MrcuErrors.ErrorType.ERROR_BIT_BAD_LSW_POS ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Go through the list of errors and look if it contains a problem solved by rebooting
	 * @return	true if the list of errors contains a problem solved by rebooting
	 */
	private static boolean isRebootErrorInList() {
		for( MrcuErrors.MrcuError e : errorList ) {
			if( e.isRebootError() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Go through the list of errors and look if it contains a warning (error level is "Warning")
	 * @return	true if the list of errors contains a warning
	 */
	private static boolean isWarningInList() {
		for( MrcuErrors.MrcuError e : errorList ) {
			if( e.isWarning() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Go through the list and replace some error messages
	 */
	private static void replaceTextMessages() {
		for( MrcuErrors.MrcuError err : errorList ) {
			err.replaceTextMessages( rigFirmwareVersion );
		}
	}

	/**
	 * Look if the TreeNode contains the given location and return it.
	 * @param top top node of the tree
	 * @param location the location we are looking for
	 * @return the treeNode that contains this location as UserObject, or null if there is none
	 */
	private static DefaultMutableTreeNode getLocationNode( DefaultMutableTreeNode top, String location ) {
		Enumeration e = top.children();
		while( e.hasMoreElements() ) {
			DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)e.nextElement();
			// Every child of the top node holds a String, since createTree only adds location
			// strings at this level.
			String s = (String)dmt.getUserObject();
			if( s.equals( location ) ) {
				return dmt;
			}
		}
		return null;
	}

	/**
	 * Create a tree for the JOptionPane where the locations of the errors are the
	 * main nodes, all errors of one location are nested in this node. Each error node
	 * contains the reason and the resolution of the error
	 * @return a JScrollPane for the JOptionPane that contains the error tree
	 */
	private static JScrollPane createTree() {
		DefaultMutableTreeNode topNode = new DefaultMutableTreeNode( "Locations" );
		DefaultMutableTreeNode errorNode = null;
		DefaultMutableTreeNode locationNode = null;
		// error nodes are in main node with location name, nested are reason and resolution nodes
		for( MrcuErrors.MrcuError mrcuError : errorList ) {
			// Errors that share a location description are grouped under a single node, which
			// keeps the first-seen order of locations.
			locationNode = getLocationNode( topNode, mrcuError.getLocationDescription() );
			if( locationNode == null ) {
				locationNode = new DefaultMutableTreeNode( mrcuError.getLocationDescription() );
				locationNode.setUserObject( mrcuError.getLocationDescription() );
				topNode.add( locationNode );
			}
			locationNode.add(errorNode = new DefaultMutableTreeNode(mrcuError));
			// Subclass errors with a bit number above the known texts keep the "UNKNOWN" reason,
			// so that text is still shown.
			if( true == !mrcuError.getReasonText().isEmpty() ) {
				errorNode.add( new DefaultMutableTreeNode("<html><u>Possible reason:</u> " + mrcuError.getReasonText() + "</html>") );
			}
			if( false ==  mrcuError.getResolveText().isEmpty() ) {
				errorNode.add( new DefaultMutableTreeNode("<html><u>Resolve proposal:</u> " + mrcuError.getResolveText() + "</html>") );
			}
		}
		// create the tree nodes for the tree view
		tree = new JTree( topNode );
		tree.setCellRenderer( createTreeDefaultCellRenderer());
		// A row height of 0 lets each row size itself to its renderer, which multi-line HTML text
		// needs.
		tree.setRowHeight(0);
		// Row 0 is the root, which is shown expanded already. Expanding from the last row up means
		// that rows opened along the way do not shift the rows still to be visited.
		for (int row = tree.getRowCount(); row > 0; row--) {
			tree.expandRow(row);
		}
		JScrollPane pane = new JScrollPane( tree );
		// The width is fixed at 500 while the height follows the tree, so long HTML lines wrap or
		// scroll instead of widening the dialog.
		pane.setPreferredSize(new Dimension( 500, pane.getPreferredSize().height ) );
		return pane;
	}

	/**
	 * The default cell renderer of the tree.
	 * @return the default cell renderer
	 */
	private static DefaultTreeCellRenderer createTreeDefaultCellRenderer() {
		// use the default cell render and change the icons
		return new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {

				// don't show icons, use null icons
				setOpenIcon(null);
				// The icons are cleared before super is called, because super picks its icon from
				// these fields.
				setClosedIcon(null);
				setLeafIcon(null);

				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				DefaultMutableTreeNode currentTreeNode = (DefaultMutableTreeNode)value;
				Object o = currentTreeNode.getUserObject();
				if( o instanceof MrcuErrors.MrcuError ) {
					MrcuErrors.MrcuError error = (MrcuErrors.MrcuError)o;
					String level = "";
					// icons show error or warning
					if( error.getLevel() == MrcuErrors.ErrorLevel.ERROR ) {
						// This replaces the icon that super set, but only for error nodes;
						// location and text nodes keep no icon.
						setIcon( Cicon.getIcon( Cicon.SeverityError ) );
						level = " (Error)";
					}
					else if( error.getLevel() == MrcuErrors.ErrorLevel.WARNING ) {
						setIcon( Cicon.getIcon( Cicon.SeverityWarning ) );
						level = " (Warning)";
					}
					// make actual error bold, level is not bold
					String errString = "<html><b>" + error.getTypeText() + "</b>" + level + "</div></html>";
					setText(errString);
				}
				return this;
			}
		};
   }
}
