package wellerix.panels;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.SnuDeviceDescriptor;
import com.j3d.comm.betty.browser.SpgDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.TwmDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.defs.GeoCorrectMode;
import com.j3d.generics.utils.GuiUtils;
import com.j3d.gui.image.Bicon;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import wellerix.icons.devices.DeviceIcons;
import wellerix.panels.browser.BrowserLEDs;
import tsx.utility.ComparableDaisyDeviceDescriptor;

@SuppressWarnings( "serial" )
public class BrowserPanel extends JPanel implements XPortUtilities
{
	private XPortHandler xpHandler;
	
	private static final Font LABEL_NORMAL_FONT = new Font( "Dialog", Font.BOLD, 10 );
	private static final Font LABEL_BOLD_FONT = new Font( "Dialog", Font.BOLD, 11 );
	
	private JToggleButton sortAfterDevNumbBtn;
	private JToggleButton sortAfterIPBtn;
	private JToggleButton sortAfterNameBtn;
	
	private enum NodeHierarchy
	{
		Root,
		DeviceType,
		Device,
		Chain;
	}
	
	/**
	 * Class describing a device type node in the browser panel.
	 */
	private static class DeviceType
	{
		String info;
		
		/**
		 * Constructor.
		 * @param string String discribing the DeviceType for text output to user.
		 */
		public DeviceType( final String string )
		{
			this.info = string;
		}
		
		/**
		 * Constructor for an unknown type.
		 */
		public DeviceType()
		{
			// Every unknown type shares the same info text, so all such instances match each other
			// in isValidFor.
			this.info = "unknown";
		}
		
		/**
		 * Checks if a devices has the same defining properties than this type.
		 * @param  device Device to check.
		 * @return true if this type may contain the device, false otherwise.
		 */
		public boolean isValidFor( final Object device )
		{
			final DeviceType type = BrowserPanel.createDeviceType( device );
			// A device for which createDeviceType yields no type never matches any type node.
			if ( type == null )
			{
				return false;
			}
			// Returns true only when the created type is the same class as this one or a
			// superclass of it; a plain DeviceType passes for a ChainDeviceType but not the other
			// way round. Only then are the info strings compared.
			if ( type.getClass().isAssignableFrom( this.getClass() ) )
			{
				return type.info.equals( this.info );
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "DeviceType{" + "info=" + this.info + '}';
		}
	}
	
	/**
	 * Device type for one daisy chain of a Betty device. Own class required as
	 * this type is explicitly to be sorted by chain number.
	 */
	private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>
	{
		/** Number of daisy chain this type represents. */
		final int chainNum;
		/** Betty device this chain belongs to. */
		final BettyDeviceDescriptor betty;
		
		/**
		 * Constructor.
		 *
		 * @param chainNum 1-based daisy chain number for display purposes.
		 * @param betty Betty device.
		 */
		public ChainDeviceType( final int chainNum,
								final BettyDeviceDescriptor betty )
		{
			// The info text carries the chain number, so isValidFor tells chains apart by this
			// string.
			super( "3flex Control Chain #" + chainNum );
			this.chainNum = chainNum;
			this.betty = betty;
		}
		
		/**
		 * Returns number of devices registered on the daisy chain.
		 *
		 * @return Requested number of devices.
		 */
		public int getNumDevices()
		{
			// chainNum is 1-based for display, while getDaisyChain takes a 0-based index, so chain
			// #1 reads index 0.
			final DaisyDeviceChain chain = this.betty.getDaisyChain( this.chainNum - 1 );
			int devices = 0;
			// Ghost entries sit in the chain but are left out of the count, so a chain holding
			// only ghosts reports 0 devices.
			for ( final DaisyDeviceDescriptor dd : chain )
			{
				if ( !dd.isGhost() )
				{
					++devices;
				}
			}
			return devices;
		}
		
		@Override
		public int compareTo( final ChainDeviceType o )
		{
			// Orders chain nodes by chain number alone, so two chains with the same number on
			// different Betty devices compare equal.
			return Integer.valueOf( this.chainNum ).compareTo( o.chainNum );
		}
	}
	
	/**
	 * The renderer for device types and devices. On creation all components
	 * are fixed and added only when needed.
	 */
	private class MySipRenderer implements TreeCellRenderer, ListCellRenderer
	{
		/**
		 * One renderer object is reused for every cell, so each fill method has to undo the state
		 * that an earlier cell left on the shared components.
		 */
		private JLayeredPane layeredpane;
		private JPanel backgroundPanel = new JPanel();
		
		private JLabel iconLabel;
		private JLabel ipLabel;
		private JLabel nameLabel;
		private JLabel versionLabel;
		private JLabel chassisLabel;
		private JLabel xStatus;
		private JLabel overlayLabel;
		private BrowserLEDs sipStatusLEDs;
		private BrowserLEDs snuStatusLEDs;
		private BrowserLEDs twmStatusLEDs;
		private BrowserLEDs spgStatusLEDs;
		
		private JLabel geoCorrectIcon;
		private GeoCorrectPanelExtension geoExtensionPanel;
		
		private SIMBrowserLEDs simStatusLEDs;
		
		private GridBagConstraints ledConstraints;
		private GridBagConstraints ipConstraints;
		private GridBagConstraints nameConstraints;
		private GridBagConstraints chassisConstraints;
		private GridBagConstraints versionConstraints;
		private GridBagConstraints iconConstraints;
		private GridBagConstraints xStatusConstraints;
		private GridBagConstraints geoCorrectIconConstraints;
		private GridBagConstraints geoExtConstraints;
		
		private void prepareIconLayoutDaisyDevice()
		{
			this.ipLabel.setFont( LABEL_NORMAL_FONT );
			this.nameLabel.setFont( LABEL_BOLD_FONT );
			this.versionLabel.setFont( LABEL_NORMAL_FONT );
			this.chassisLabel.setFont( LABEL_NORMAL_FONT );
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutSipDeviceNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSnuDeviceNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
		}
		
		private void prepareLayoutBettyDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
		}
		
		private void prepareLayoutTwmDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.twmStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSpgDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.spgStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSnuDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.snuStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSipDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSipDevice( final GeoCorrectMode mode,
											 final TeeBeeTwoDeviceDescriptor link )
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.sipStatusLEDs, this.ledConstraints );
			
			this.backgroundPanel.add( this.geoCorrectIcon, this.geoCorrectIconConstraints );
			// The geocorrect icon is always added, even when empty; the extension panel is added
			// only when there is a linked device.
			if ( link == null )
			{
				return;// nothing to be linked
			}
			this.backgroundPanel.add( this.geoExtensionPanel, this.geoExtConstraints );
		}
		
		private void prepareLayoutXPortNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutXPortDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.xStatus, this.xStatusConstraints );
		}
		
		private void prepareLayoutSimNode()
		{
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.simStatusLEDs, this.ledConstraints );
		}
		
		private void prepareLayoutSimDevice()
		{
			this.backgroundPanel.add( this.iconLabel, this.iconConstraints );
			this.backgroundPanel.add( this.ipLabel, this.ipConstraints );
			this.backgroundPanel.add( this.nameLabel, this.nameConstraints );
			this.backgroundPanel.add( this.versionLabel, this.versionConstraints );
			this.backgroundPanel.add( this.chassisLabel, this.chassisConstraints );
			this.backgroundPanel.add( this.simStatusLEDs, this.ledConstraints );
		}
		
		private void fillListOrTreeCellForSipDevice(	final TeeBeeTwoDeviceDescriptor bc,
														final boolean tree,
														final boolean selected )
		{// set geocorrect icon and extension, then lay out the SIP cell
			final GeoCorrectMode mode = bc.getGeoMode();
			TeeBeeTwoDeviceDescriptor link = null;
			// Analysis modes link to the SDI target, the correcting modes link to the SDI source,
			// and Default links to nothing. Any other mode keeps the current icon and no link.
			switch ( mode )
			{
				case Default:
					this.geoCorrectIcon.setIcon( null );
					link = null;
					break;
				case AnalysisVirtual:
				case Analysis:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrAna.getIcon() );
					link = bc.getSdiTargetDescriptor();
					break;
				case AutoCorrect:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrAuto.getIcon() );
					link = bc.getSdiSourceDescriptor();
					break;
				case ManualCorrect:
					this.geoCorrectIcon.setIcon( Bicon.GeoCorrManu.getIcon() );
					link = bc.getSdiSourceDescriptor();
					break;
				default:
					break;
			}
			// The extension panel is reset every time, so a cell that was reused does not keep the
			// icon or descriptor of an earlier device.
			this.geoExtensionPanel.setIcon( null );
			this.geoExtensionPanel.setDescriptor( link );
			prepareLayoutSipDevice( mode, link );
		}
		
		private void fillListOrTreeCellForBetty( final BettyDeviceDescriptor bc, final boolean tree,
												 final boolean selected )
		{
			// fill cell with device pic, ip, name, sip leds and geocorrect extension
			if ( sortAfterIPBtn.isSelected() )
			{
				ipLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				ipLabel.setFont( LABEL_NORMAL_FONT );
			}
			if ( sortAfterNameBtn.isSelected() )
			{
				nameLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				nameLabel.setFont( LABEL_NORMAL_FONT );
			}
			versionLabel.setFont( LABEL_NORMAL_FONT );
			if ( sortAfterDevNumbBtn.isSelected() )
			{
				chassisLabel.setFont( LABEL_BOLD_FONT );
			}
			else
			{
				chassisLabel.setFont( LABEL_NORMAL_FONT );
			}
			
			ipLabel.setText( bc.getIPString() );
			String info = bc.getBettyExtra( "devicename" );
			// A missing "devicename" extra becomes a single space rather than an empty string.
			if ( info == null )
			{
				info = " ";
			}
			nameLabel.setText( info );
			versionLabel.setText( bc.getVersionString() );
			
			info = "";
			ChassisDeviceDescriptor chassis;
			chassis = bc.getChassis();
			if ( chassis != null )
			{
				info = info + "Chassis #" + chassis.getChassisSnr();
				// The device number is shown only when the chassis has more than one slot; a
				// single-slot chassis shows just its serial number.
				if ( chassis.getSlotNum() > 1 )
				{
					info = info + " Device #" + String.valueOf( bc.getDeviceNumber() );
				}
			}
			chassisLabel.setText( info );
			// Tree cells keep the icon set earlier, so only list cells set the device-model icon
			// here.
			if ( !tree )
			{// only list cells get the device icon
				//to add an "Overlay" to the usual Icon for a device.
				String identIcon = bc.getDeviceModelString();
				// Both conditions are needed: the chassis id must be present, and it must be
				// assigned in the XPort handler, before the overlay icon is used.
				if ( ( bc.getChassisID() != null ) && xpHandler.isChassisAssigned( bc.getChassisID() ) )
				{//XPort device indicator
					identIcon = identIcon + "Overlay";
				}
				setDeviceIcon( identIcon );
			}
			
			// The instanceof tests run in this order and each descriptor takes only the first
			// branch that matches; a descriptor of none of these kinds gets the plain Betty layout
			// with no LEDs.
			if ( bc instanceof SnuDeviceDescriptor )
			{
				// we have SNU with LEDs only
				prepareLayoutSnuDevice();
				snuStatusLEDs.setLedStates( bc.getStatusProvider() );
			}
			else
				if ( bc instanceof TeeBeeTwoDeviceDescriptor )
				{
					// we have SIP (+ geocorrect extension)
					( (TeeBeeTwoDeviceDescriptor) bc ).getGeoMode();
					// The LED states are set before the layout is built;
					// fillListOrTreeCellForSipDevice adds the LED component but does not set its
					// states.
					sipStatusLEDs.setLedStates( bc.getStatusProvider() );
					fillListOrTreeCellForSipDevice( (TeeBeeTwoDeviceDescriptor) bc, tree, selected );
				}
				else
					if ( bc instanceof TwmDeviceDescriptor )
					{
						// we have TWM with LEDs only
						prepareLayoutTwmDevice();
						twmStatusLEDs.setLedStates( bc.getStatusProvider() );
					}
					else
						if ( bc instanceof SpgDeviceDescriptor )
						{
							// we have SPG  with LEDs only
							prepareLayoutSpgDevice();
							spgStatusLEDs.setLedStates( bc.getStatusProvider() );
						}
						else
						{
							// we have neither
							prepareLayoutBettyDevice();
						}
		}
		
		private void fillTreeCellForDeviceType( final DefaultMutableTreeNode node, final DeviceType type )
		{
			prepareIconLayoutDeviceType();
			setDeviceIcon( type.info );
			// specific settings for certain types
			if ( type.info.contains( "3FLEX ".concat( "SIP" ) ) )
			{
				final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
				if ( type.info.contains( "Chassis" ) )
				{// chassis shall be considered
					// Takes everything after the first '#' as the chassis id; if the text has no
					// '#', indexOf gives -1 and the whole info string is used.
					final String chassis = type.info.substring( type.info.indexOf( "#" ) + 1 );
					if ( xpHandler.isChassisAssigned( chassis ) )
					{
						// The "Overlay" suffix selects a second icon that marks an XPort-assigned
						// chassis; it replaces the icon set just above.
						setDeviceIcon( type.info + "Overlay" );// appends the indicator sub-string
					}
					// Splits the info at "Chassis": the part before it goes to the ip label, the
					// rest to the chassis label. This branch is entered only when "Chassis" is
					// present, so indexOf is never -1 here.
					ipLabel.setText( type.info.substring( 0, type.info.indexOf( "Chassis" ) ) );
					chassisLabel.setFont( LABEL_NORMAL_FONT );
					chassisLabel.setText( type.info.substring( type.info.indexOf( "Chassis" ) ) );
					backgroundPanel.add( chassisLabel, chassisConstraints );
				}
				else
				{// no chassis taken care of
					ipLabel.setText( type.info );
					backgroundPanel.remove( chassisLabel );
				}
				versionLabel.setText( sipCount );
			}
			else
				if ( type.info.contains( "3FLEX ".concat( "SNU" ) ) )
				{
					final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
					ipLabel.setText( type.info );
					versionLabel.setText( sipCount );
				}
				else
					if ( type.info.contains( "3FLEX ".concat( "3WM7000" ) ) )
					{
						final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
						ipLabel.setText( type.info );
						versionLabel.setText( sipCount );
					}
					else
						if ( type.info.contains( "3FLEX ".concat( "SPG7000" ) ) )
						{
							final String sipCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
							ipLabel.setText( type.info );
							versionLabel.setText( sipCount );
						}
						else
							if ( type.info.contains( "SIP2900 Reset" ) )
							{
								final String xCount = "Devices: " + String.valueOf( countDevicesForType( node ) );
								ipLabel.setText( type.info );
								backgroundPanel.remove( chassisLabel );
								versionLabel.setText( xCount );
							}
							else
								if ( type.info.contains( "3FLEX SIM" ) )
								{
									final String simCount =
											"Devices: " + String.valueOf( countDevicesForType( node ) );
									// This branch shows toString(), so the label reads
									// "DeviceType{info=...}" rather than the bare info text.
									ipLabel.setText( type.toString() );
									backgroundPanel.remove( chassisLabel );
									// The version label is added back explicitly here, unlike the
									// other branches, which rely on prepareIconLayoutDeviceType.
									backgroundPanel.add( versionLabel, versionConstraints );
									versionLabel.setText( simCount );
								}
								else
									if ( type instanceof ChainDeviceType )
									{
										final ChainDeviceType cdt = ( (ChainDeviceType) type );
										ipLabel.setText( type.info + " (Devices: " +
														 cdt.getNumDevices() + ")" );
										backgroundPanel.remove( chassisLabel );
										// Chain nodes show their count inside the ip label, so the
										// version and chassis labels are taken out of the cell.
										backgroundPanel.remove( versionLabel );
									}
									else
									{
										ipLabel.setText( type.info );
										backgroundPanel.remove( chassisLabel );
										versionLabel.setText( " " );
									}
		}
		
		private void fillTreeCellForChassisType( final ChassisDeviceDescriptor cdd )
		{
			prepareIconLayoutDeviceType();
			setDeviceIcon( cdd.getDeviceModelString() );
			// The count is the number of blades held by the chassis descriptor, not a count of
			// tree children.
			final String sipCount = String.valueOf( cdd.getBlades().size() );
			final String chassis = cdd.getChassisSnr();
			if ( xpHandler.isChassisAssigned( chassis ) )
			{
				setDeviceIcon( cdd.getDeviceModelString() + "Overlay" );// appends the XPort indicator
			}
			
			// strip the suffix starting at '_' from the model name
			String s = "";
			// The pattern matches from the first '_' to the end of the line, e.g. "ABC_12" gives
			// "_12" and the label shows "ABC". With no '_' the string is left empty and replace
			// removes nothing.
			final Matcher m = Pattern.compile( "_.+" ).matcher( cdd.getDeviceModelString() );
			if ( m.find() )
			{
				s = m.group( 0 );
			}
			ipLabel.setText( cdd.getDeviceModelString().replace( s, "" ) );
			chassisLabel.setFont( LABEL_NORMAL_FONT );
			chassisLabel.setText( "Chassis".concat( ": " ).concat( chassis ) );
			backgroundPanel.add( chassisLabel, chassisConstraints );
			versionLabel.setText( "Devices: " + sipCount );
		}
		
		private void fillListOrTreeCellForDaisy( final ComparableDaisyDeviceDescriptor ddd,
												 final boolean tree )
		{
			final String unknown = ": <UNKNOWN>";
			// text fields
			String nameTxt = "";
			// The parent SIP name is used only in list cells; in the tree the parent node already
			// shows it.
			if ( !tree && ( ddd.parentSipName != null ) )
			{
				nameTxt += ddd.parentSipName;
			}
			if ( ddd.displayableTxt != null )
			{
				// The kind, model and address are added only when displayableTxt is set, so
				// without it a tree cell's name stays empty.
				nameTxt += " | " + ddd.devKindStr + " | " + GuiUtils.getHumanReadableNumber( ddd.globalAddress );
			}
			nameLabel.setText( nameTxt );
			
			String unit;
			int addr = ddd.globalAddress;
			if ( addr < 0 )
			{
				System.err.println( "?" );
			}
			
			setDeviceIcon( DeviceIcons.getDeviceIcon( ddd.devKind, ddd.devModel ) );
			
			// Each known device kind reads particular unitVersions keys; a missing entry is shown
			// as its short label followed by ": <UNKNOWN>" instead of being left blank.
			if ( ddd.devKind == 2 )
			{
				unit = "";
				{
					unit = ddd.unitVersions.get( 1 );
					if ( unit == null )
					{
						unit = "PR" + unknown;
					}
					ipLabel.setText( unit );
					// Model 3 has no version for key 3, so its version label is cleared.
					if ( ddd.devModel != 3 )
					{
						unit = ddd.unitVersions.get( 3 );
						if ( unit == null )
						{
							unit = "IN" + unknown;
						}
						versionLabel.setText( unit );
					}
					else
					{
						versionLabel.setText( "" );
					}
					// Only model 1 shows the key 2 version in the chassis label; other models
					// clear it.
					if ( ddd.devModel == 1 )
					{
						unit = ddd.unitVersions.get( 2 );
						if ( unit == null )
						{
							unit = "LC" + unknown;
						}
						chassisLabel.setText( unit );
					}
					else
					{
						chassisLabel.setText( "" );
					}
					
				}
			}
			else
				if ( ddd.devKind == 1 )
				{
					// Only this kind sets a tooltip; removeAllComponents clears it again for the
					// next cell.
					layeredpane.setToolTipText( ddd.createVersionTooltip() );
					unit = "";
					unit = ddd.unitVersions.get( 1 );
					if ( unit == null )
					{
						unit = "MD" + unknown;
					}
					ipLabel.setText( unit );
					unit = ddd.getMDRorQCversion( 2 );
					if ( unit == null )
					{
						unit = "MDR" + unknown;
					}
					versionLabel.setText( unit );
					unit = ddd.getMDRorQCversion( 6 );
					if ( unit == null )
					{
						unit = "QC" + unknown;
					}
					chassisLabel.setText( unit );
				}
				else
					if ( ddd.devKind == 4 )
					{
						unit = ddd.unitVersions.get( 1 );
						if ( unit == null )
						{
							unit = "SI" + unknown;
						}
						ipLabel.setText( unit );
					}
					else
						if ( ddd.devKind == 0x20 )
						{
							unit = "";
							unit = ddd.unitVersions.get( 1 );
							if ( unit == null )
							{
								unit = "PR" + unknown;
							}
							ipLabel.setText( unit );
						}
						else
							if ( ddd.devKind == 0x40 )
							{
								unit = "";
								unit = ddd.unitVersions.get( 1 );
								if ( unit == null )
								{
									unit = "PR" + unknown;
								}
								ipLabel.setText( unit );
							}
							else
							{
								// type unknown in this context
								ipLabel.setText( "Unknown Device" );
							}
			// The layout is built after every label is filled, and it also resets the fonts used
			// for daisy devices.
			prepareIconLayoutDaisyDevice();
		}
		
		/**
		 * Clears the text and icons and removes every optional component so that the next cell
		 * starts empty. The SIM LED component is not removed here.
		 */
		private void removeAllComponents()
		{
			setDeviceIcon( (ImageIcon) null );
			ipLabel.setIcon( null );
			ipLabel.setText( "" );
			nameLabel.setText( "" );
			versionLabel.setText( "" );
			chassisLabel.setText( "" );
			xStatus.setText( "" );
			geoCorrectIcon.setIcon( null );
			backgroundPanel.remove( geoCorrectIcon );
			backgroundPanel.remove( geoExtensionPanel );
			backgroundPanel.remove( iconLabel );
			backgroundPanel.remove( ipLabel );
			backgroundPanel.remove( nameLabel );
			backgroundPanel.remove( versionLabel );
			backgroundPanel.remove( chassisLabel );
			backgroundPanel.remove( sipStatusLEDs );
			backgroundPanel.remove( snuStatusLEDs );
			backgroundPanel.remove( twmStatusLEDs );
			backgroundPanel.remove( spgStatusLEDs );
			backgroundPanel.remove( xStatus );
			layeredpane.setToolTipText( null );
			overlayLabel.setVisible( false );
			
		}
		
		private void setSIMLedStates( LinkedList< String > states )
		{
			simStatusLEDs.setLedStates( states );
		}
		
		
		private void updateLayeredPane( NodeHierarchy hierarchy )
		{
			// With no hierarchy level, the pane takes the panel's preferred size as it is;
			// otherwise only the width is changed by setMaxWidth and the height is kept.
			if ( hierarchy == null )
			{
				layeredpane.setPreferredSize( backgroundPanel.getPreferredSize() );
				return;
			}
			Dimension d = backgroundPanel.getPreferredSize();
			this.layeredpane.setPreferredSize( new Dimension( setMaxWidth( hierarchy, d.width ), d.height ) );
		}
	}
}
