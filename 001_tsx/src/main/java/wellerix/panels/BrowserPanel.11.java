package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;
import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.reset.ResetDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceChain;
import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.utils.DeviceDescriptor;
import com.j3d.generics.message.Message;
import com.j3d.generics.message.MessageHolder;
import com.j3d.gui.image.Cicon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import wellerix.basics.SIMComponent;
import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;
import wellerix.basics.XPortUtilities;
import zennotra.tb2basics.GlobalSettings;
import tsx.utility.ComparableDaisyDeviceDescriptor;

public class BrowserPanel extends JPanel implements XPortUtilities {

	// Border that is applied, if a list item or tree node is selected
	private static Border itemBorderSelected = BorderFactory.createCompoundBorder(new MatteBorder(2, 2, 1, 1, Color.white),
			BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), 
				new LineBorder(new Color(0,0,0), 1, true)));
	// Border that is applied, if a list item or tree node is NOT selected
	private static Border itemBorderUnselected = BorderFactory.createCompoundBorder(new LineBorder(Color.white, 2, true),
			new LineBorder(new Color(80, 80, 80, 120), 1, true));
	
	// Some icons
	private final ImageIcon network = new ImageIcon(getClass().getResource("/wellerix/icons/network-wired.png"));
	private final ImageIcon usb = new ImageIcon(getClass().getResource("/wellerix/icons/usb-wire.png"));
	private final ImageIcon disconnIcon = Cicon.NetworkDisconn.getIcon();
	private final ImageIcon warningIcon = Cicon.SeverityWarning.getIcon();
	private final ImageIcon errorIcon = Cicon.SeverityError.getIcon();
	
	
	private final DeviceFilter deviceFilter;
	
	private BettyBrowser bettyBrowser;
	private XPortHandler xpHandler;
	
		
	/**
	 * Each pair holds the unselected colour first and the selected colour second.
	 */
	private static final Color[] COLOR_WARNING =    {new Color(255, 255, 219), new Color(255, 255, 183)};
	private static final Color[] COLOR_ERROR =      {new Color(255, 239, 239), new Color(255, 219, 219)};
	private static final Color[] COLOR_BACKGROUND = {new Color(239, 248, 255), new Color(219, 239, 255)};
	private static final Color[] COLOR_FOREGROUND = {new Color(53, 53, 53),    new Color(53, 53, 53)};
	private static final Font LABEL_NORMAL_FONT = new Font("Dialog", 1, 10);
	private static final Font LABEL_BOLD_FONT = new Font("Dialog", 1, 11);
	
	private JToggleButton sortAfterDevNumbBtn;
	private JToggleButton sortAfterIPBtn;
	private JToggleButton sortAfterNameBtn;
	
	
	// Renderer class
	private class MySipRenderer implements TreeCellRenderer, ListCellRenderer{
		
		private JLayeredPane layeredpane;
		private JPanel backgroundPanel = new JPanel();

		private JLabel ipLabel;
		private JLabel nameLabel;
		private JLabel versionLabel;
		
		// If one or more chassis is/are existing, the chassis string is inserted here
		private JLabel chassisLabel;
		// Only used by xports to display status
		private JLabel xStatus;
		
		private GridBagConstraints nameConstraints;
		private GridBagConstraints chassisConstraints;


		
		private void applyMessage(Message msg, boolean selected){
			// Only warnings and errors change the cell; other severities leave the colours and
			// text as they are.
			switch(msg.getSeverity()){
				case Warning:
					ipLabel.setIcon(warningIcon);
					setBackground(backgroundPanel, COLOR_WARNING, selected);
					chassisLabel.setText(msg.getMessage());
					break;
				case Error:
					ipLabel.setIcon(errorIcon);
					setBackground(backgroundPanel, COLOR_ERROR, selected);
					chassisLabel.setText(msg.getMessage());
					break;
				default: break;
			}
		}

		private void updateMessage(Object value, boolean selected){
			if (value instanceof MessageHolder){
				Message msg = ((MessageHolder)value).getMessage();
				applyMessage(msg, selected);
				// The tooltip is set only for message holders; other cells keep whatever tooltip
				// the pane already has.
				layeredpane.setToolTipText(msg.getDetailedMessage());
			}
		}
		
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// Remove old decoupled components like chassis label
			removeAllComponents();
			// Prepare colors
			setForeground(ipLabel, COLOR_FOREGROUND, selected);
			setForeground(nameLabel, COLOR_FOREGROUND, selected);
			setForeground(versionLabel, COLOR_FOREGROUND, selected);
			setForeground(chassisLabel, COLOR_FOREGROUND, selected);
			setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
			setBorder(backgroundPanel, selected);
			
			// A null node or one that is not a DefaultMutableTreeNode returns the pane unchanged
			// from the last cell.
			if(node != null && node instanceof DefaultMutableTreeNode){
				Object value = ((DefaultMutableTreeNode)node).getUserObject();
				if (value instanceof ChassisDeviceType){
					fillTreeCellForChassisType(((ChassisDeviceType)value).descriptor);
				} else
				if (value instanceof ChassisDeviceDescriptor){
					fillTreeCellForChassisType((ChassisDeviceDescriptor)value);
				} else
				if (value instanceof DeviceType){
					fillTreeCellForDeviceType((DefaultMutableTreeNode)node, (DeviceType)value);
				} else
				if (value instanceof NetNode){
					NetNode net = (NetNode)value;
					setDeviceIcon(network);
					ipLabel.setText("Network:");
					versionLabel.setText(net.address);
					prepareIconLayoutDeviceType();	// Only icon will be displayed
				} else
				if (value instanceof UsbNode){
					UsbNode usbnode = (UsbNode)value;
					setDeviceIcon(usb);
					ipLabel.setText("USB:");
					versionLabel.setText("DLL v" + usbnode.version);
					prepareIconLayoutDeviceType();	// Only icon will be displayed
				} else
				if (value instanceof BettyDeviceDescriptor){
					fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, true, selected);
				} else
				if (value instanceof ComparableDaisyDeviceDescriptor){
					fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, true);
				} else
				if (value instanceof XPortComponent){	// XPort
					XPortComponent xPort = (XPortComponent)value;
					// IP
					if (sortAfterIPBtn.isSelected())
						ipLabel.setFont(LABEL_BOLD_FONT);
					else
						ipLabel.setFont(LABEL_NORMAL_FONT);
					ipLabel.setText(xPort.getIPString());
					// Name
					String info = xPort.getDeviceName();
					// Null names and MAC strings become one space so the label keeps its height.
					if (info == null)
						info = " ";
					if (sortAfterNameBtn.isSelected())
						nameLabel.setFont(LABEL_BOLD_FONT);
					else
						nameLabel.setFont(LABEL_NORMAL_FONT);
					nameLabel.setText(info);
					// Version
					info = xPort.getMACString();
					if (info == null)
						info = " ";
					versionLabel.setText("MAC: " + info);
					// Status
					xStatus.setFont(LABEL_NORMAL_FONT);
					// The MAC string is the key for the assignment lookup.
					if (xpHandler.isXPortAssigned(xPort.getMACString()))
						info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
					else
						info = "Unassigned";
					xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
					xStatus.setText(info);
					prepareLayoutXPortNode();
				}else
				if (value instanceof SIMComponent){	// SIM
					SIMComponent sim = (SIMComponent) value;
					layeredpane.setToolTipText(generateSIMTooltip(sim));
					// Set IconText
					if (sortAfterIPBtn.isSelected())
						ipLabel.setFont(LABEL_BOLD_FONT);
					else
						ipLabel.setFont(LABEL_NORMAL_FONT);
					ipLabel.setText("ID: " + String.valueOf(sim.getDeviceID()));
					// Set text
					String info = sim.getDeviceName();
					if (info == null)
						info = " ";
					if (sortAfterNameBtn.isSelected())
						nameLabel.setFont(LABEL_BOLD_FONT);
					else
						nameLabel.setFont(LABEL_NORMAL_FONT);
					// SIM nodes add the name and chassis labels back in by hand, because the
					// removal step at the start takes them off the panel.
					backgroundPanel.add(nameLabel, nameConstraints);
					nameLabel.setText(info);
					info = sim.getMCUVer();
					if (info == null)
						info = " ";
					versionLabel.setFont(LABEL_NORMAL_FONT);
					versionLabel.setText("MCU v" + info);
					info = sim.getFPGAVer();
					if (info == null)
						info = " ";
					chassisLabel.setFont(LABEL_NORMAL_FONT);
					backgroundPanel.add(chassisLabel, chassisConstraints);
					chassisLabel.setText(" | FPGA v" + info);
					
					prepareLayoutSimNode();

					setSIMLedStates(sim.getStates());
				} else {
					prepareIconLayoutDeviceType();
					setDeviceIcon(disconnIcon);
					ipLabel.setText("???");
					versionLabel.setText(value.toString());
				}
				// Runs after the type-specific filling so a warning or error message can override
				// the background, icon and chassis text.
				updateMessage(value, selected);
				updateLayeredPane(getNodeHierarchyForUserObject(value));
			}
			return layeredpane;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellHasFocus) {
			// Remove old decoupled components like chassis label
			removeAllComponents();
			
			// Prepare colors
			setForeground(ipLabel, COLOR_FOREGROUND, selected);
			setForeground(nameLabel, COLOR_FOREGROUND, selected);
			setForeground(versionLabel, COLOR_FOREGROUND, selected);
			setForeground(chassisLabel, COLOR_FOREGROUND, selected);
			setBackground(backgroundPanel, COLOR_BACKGROUND, selected);
			setBorder(backgroundPanel, selected);
			
			if (value instanceof BettyDeviceDescriptor){ // Betty
				fillListOrTreeCellForBetty((BettyDeviceDescriptor)value, false, selected);	
			} else 
			if (value instanceof ComparableDaisyDeviceDescriptor){	// Daisy
				fillListOrTreeCellForDaisy((ComparableDaisyDeviceDescriptor)value, false);
			} else
			if (value instanceof XPortComponent){	// XPort
				XPortComponent xPort = (XPortComponent)value;
				setDeviceIcon("SIP2900 Reset");
				// IP 
				ipLabel.setText(xPort.getIPString());
				ipLabel.setFont(sortAfterIPBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				// Name
				String info = xPort.getDeviceName();
				// Unlike the tree renderer, a null name or MAC is passed on here without the
				// one-space fallback.
				nameLabel.setText(info);
				nameLabel.setFont(sortAfterNameBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				// Version
				info = "MAC: " + xPort.getMACString();
				versionLabel.setText(info);
				// Status
				if (xpHandler.isXPortAssigned(xPort.getMACString()))
					info = "Assigned to: Chassis #" + xpHandler.getChassisIDForXPort(xPort.getMACString());
				else
					info = "Unassigned";
				xStatus.setFont(sortAfterDevNumbBtn.isSelected() ? LABEL_BOLD_FONT : LABEL_NORMAL_FONT);
				xStatus.setText(info);
				prepareLayoutXPortDevice(); // Set layout for this renderer
			} else 
			if (value instanceof SIMComponent){		// SIM
				SIMComponent sim = (SIMComponent) value;
				layeredpane.setToolTipText(generateSIMTooltip(sim));
				// Set icon
				setDeviceIcon(sim.getDeviceType());
				// Set IconText
				if (sortAfterIPBtn.isSelected())
					ipLabel.setFont(LABEL_BOLD_FONT);
				else
					ipLabel.setFont(LABEL_NORMAL_FONT);
				ipLabel.setText("ID: " + String.valueOf(sim.getDeviceID()));
				// Set text
				String info = sim.getDeviceName();
				if (info == null)
					info = " ";
				if (sortAfterNameBtn.isSelected())
					nameLabel.setFont(LABEL_BOLD_FONT);
				else
					nameLabel.setFont(LABEL_NORMAL_FONT);
				nameLabel.setText(info);
				info = sim.getMCUVer();
				if (info == null)
					info = " ";
				versionLabel.setFont(LABEL_NORMAL_FONT);
				versionLabel.setText("MCU v" + info);
				info = sim.getFPGAVer();
				if (info == null)
					info = " ";
				chassisLabel.setFont(LABEL_NORMAL_FONT);
				// Setting weightx and resetting it at once has no effect, since no component is
				// added with these constraints in between.
				chassisConstraints.weightx = 1;
				chassisLabel.setText(" | FPGA v" + info);
				chassisConstraints.weightx = 0;
				
				prepareLayoutSimDevice();

				setSIMLedStates(sim.getStates());
			}
			updateMessage(value, selected);	// Apply message, if available
			updateLayeredPane(getNodeHierarchyForUserObject(value)); 
			return layeredpane;
		}
		
	}
	
	
	private void setBackground(Component c, Color[] colors, boolean selected){
		// Index 0 is the unselected colour and index 1 the selected one, so every colour pair must
		// hold exactly two entries.
		c.setBackground(selected ? colors[1] : colors[0]);
	}

	private void setForeground(Component c, Color[] colors, boolean selected){
		c.setForeground(selected ? colors[1] : colors[0]);
	}
	
	private void setBorder(JComponent c, boolean selected){
		c.setBorder(selected ? itemBorderSelected : itemBorderUnselected);
	}
	
	// Comparable version: upper case, without spaces and "-"
	private static String toComparable(String s){
		// Example: "Sip-29 02" becomes "SIP2902".
		return s.toUpperCase().replace(" ", "").replace("-", "");
	}
	
	// Checks, if all given TeeBeeTwo devices are in geo corrector mode
	private static boolean containsOnlyGeoSips(List<Object> selection){
		// Only TeeBeeTwo descriptors are checked; other objects are skipped, so an empty list or
		// one with no TeeBeeTwo devices returns true.
		for (Object o : selection)
			if (o instanceof TeeBeeTwoDeviceDescriptor){
				TeeBeeTwoDeviceDescriptor sip = (TeeBeeTwoDeviceDescriptor) o;
				if (!sip.getGeoMode().isCorrector())
					return false;
			}
		return true;
	}
	
	private class ChassisRebootRunnable implements Runnable{

		private Component parent;
		private String chassisId;
		private boolean isSip2902;
		
		public ChassisRebootRunnable(Component parent, String chassisId, boolean isSip2902) {
			this.parent = parent;
			this.chassisId = chassisId;
			this.isSip2902 = isSip2902;
		}
		
		@Override
		public void run() {
			try{
				// The chassis is looked up by serial at the start only; blades added later are not
				// polled.
				SortedSet<BettyDeviceDescriptor> betties = bettyBrowser.getChassisList().getByChassisSnr(chassisId).getBlades();
				// Wait in this thread, until all Betties have accepted the chassis type change
				boolean rebootable;
				// Polls every 5 seconds until no blade still reports the old chassis type. The
				// type expected to vanish is 1 when switching to SIP2902 and 0 otherwise. The loop
				// has no limit and blocks this thread, so it must not run on the event dispatch
				// thread.
				do{
					rebootable = true;
					for (BettyDeviceDescriptor betty : betties){
						int type = getChassisTypeInfo(betty);
						// The empty else keeps the following else attached to the outer if, so the
						// type 0 check runs only when isSip2902 is false.
						if (isSip2902)
							if (type == 1){
								rebootable = false;
								break;
							}else{}
						else if (type == 0){
								rebootable = false;
								break;
							}
					}
					
					// The sleep also runs after the pass that finds every blade ready, so the
					// final message comes at least 5 seconds after the check.
					try {
						Thread.sleep(5000);
					} catch (InterruptedException ex) {
						Logger.getLogger(BrowserPanel.class.getName()).log(Level.SEVERE, null, ex);
					}
				} while (!rebootable);
				// Now all blades have the same chassis type and the chassis can be rebooted
				JOptionPane.showMessageDialog(getFrameForDialog(), "All blades have accepted chassis type change!"
						+ "\nReboot chassis " + chassisId + " now!", "Reboot chassis " + chassisId, JOptionPane.INFORMATION_MESSAGE);
			}catch(NullPointerException ex){ // Can occur, if chassis is requested but list was not updated yet
				JOptionPane.showMessageDialog(getFrameForDialog(), "Could not request bootable information."
						+ "\n" + ex.getMessage(), "CoLa problem", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	// Represents the tree hierarchy
	private static class DeviceType{
		// Information that will be shown in GUI tree
		String info;

		public DeviceType(String info) {
			this.info = info;
		}
		
		public DeviceType(){
			info = "unknown";
		}

		// Returns if this is the kind of type this object is
		public boolean isValidFor(Object device){
			// A match needs the device's own type to be this class or a supertype of it, and the
			// info strings to be equal; a null type never matches.
			DeviceType type = createDeviceType(device);
			if (type == null)
				return false;
			if (type.getClass().isAssignableFrom(getClass()))
				return type.info.equals(info);
			return false;
		}
		
		@Override
		public String toString() {
			return "DeviceType{" + "info=" + info + '}';
		}
	}
	
	// Distinct between chassis type
	private static class ChassisDeviceType extends DeviceType{

		final ChassisDeviceDescriptor descriptor;

		public ChassisDeviceType(ChassisDeviceDescriptor descriptor) {
			this.descriptor = descriptor;
			// Insert only chassis type information, not more
			String s = "";
			// Keeps the model string up to the first underscore by deleting everything from that
			// underscore on; with no underscore the whole string stays. Example: "SIP2902_A_B"
			// gives "SIP2902".
			Matcher m = Pattern.compile("_.+").matcher(descriptor.getDeviceModelString());
			if (m.find())
				s = m.group(0);
			// When the pattern does not match, s is empty and replacing "" changes nothing, so
			// info is the full model string.
			s = descriptor.getDeviceModelString().replace(s, "");
			info = s;
		}

		@Override
		public boolean isValidFor(Object device) {
			if (device instanceof BettyDeviceDescriptor){
				BettyDeviceDescriptor bdd = (BettyDeviceDescriptor)device;
				return descriptor.containsBlade(bdd);
			} else 
				if (device instanceof ResetDeviceDescriptor){
					ResetDeviceDescriptor rdd = (ResetDeviceDescriptor)device;
					return rdd.equals(descriptor.getResetDevice());
				} else
					return false;
		}
		
		
		@Override
		public String toString() {
			return "ChassisDeviceType{" + "descriptor=" + descriptor + "}";
		}
	}
	
	// Distinct between daisy chains (Daisy node)
	private static class ChainDeviceType extends DeviceType implements Comparable<ChainDeviceType>{

		final int chainNum;
		final BettyDeviceDescriptor betty;

		public ChainDeviceType(int chainNum, BettyDeviceDescriptor betty) {
			super("3flex Control Chain #" + chainNum);
			this.chainNum = chainNum;
			this.betty = betty;
		}
		
		public int getNumDevices(){
			// Chain numbers shown to the user start at 1, while the Betty's chain index starts at
			// 0, so #1 reads index 0.
			DaisyDeviceChain chain = betty.getDaisyChain(chainNum - 1);
			int devices = 0;
			// Ghost entries sit in the chain but are not counted as devices.
			for (DaisyDeviceDescriptor dd : chain)
				if (!dd.isGhost())
					devices++; // Real device
			return devices;
		}
		
		@Override
		public int compareTo(ChainDeviceType o) {
			// Orders chains by number only, so two chain types with the same number from different
			// Betties compare as equal.
			return Integer.valueOf(chainNum).compareTo(o.chainNum);
		}
		
	}	
	
	// Node representing a network
	private static class NetNode{
		String address;
		String name;

		@Override
		public String toString() {
			return "NetNode{" + "address=" + address + '}';
		}	
	}

	// Node representing a USB connection
	private static class UsbNode{
		String version;
	}
	
	private class DeviceFilter extends LinkedList<String>{
		
		public <T extends DeviceDescriptor> void applyTo(List<T> list){
			LinkedList<T> excludeList = new LinkedList<T>();
			// Collects the hidden devices first and removes them after the loop, since removing
			// inside the loop would throw ConcurrentModificationException.
			for (T device : list)
				if (!deviceFilter.isShown(device.getDeviceModelString())){ // Removing here directly would lead to ConcurrentModificationException
					excludeList.add(device);
				}
			list.removeAll(excludeList);
		}
		
		public boolean isShown(String device){
			// Devices without a model string are always hidden.
			if (device == null)
				return false;
			
			for (String exclude : this)
				if (device.toUpperCase().contains(exclude.toUpperCase()))
					return false;
			
			return true;
		}
		
		public void store(){
			GlobalSettings.storeStringList("[browserpanelsettings]", "excludelist", this);
		}
		
		public void load(){
			// Replaces the current list with the stored one, so entries not yet stored are lost.
			List<String> loadList = GlobalSettings.failSafeLoadStringList("[browserpanelsettings]", "excludelist", "");
			clear();
			addAll(loadList);
		}
		
	}

}
