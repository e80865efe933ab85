/*
 * Wraps a daisy-chain device descriptor and copies its addresses, kind and model strings, parent
 * SIP name and IP, and per-unit version strings into public fields, so the wrappers can be listed,
 * sorted and shown. The constructor picks the ordering comparator, which defaults to ascending
 * global address, and fills the fields when a device is given; updateValues repeats that fill. The
 * version helpers all read the unitVersions map built during the fill: one summarizes four units'
 * versions, one checks the map against the device's current units, and one renders an HTML
 * tooltip.
 */
package tsx.utility;

import com.j3d.comm.daisy.chain.DaisyDeviceDescriptor;
import com.j3d.comm.daisy.chain.DaisyDeviceUtils;
import com.j3d.comm.daisy.chain.DaisyUnitDescriptor;
import com.j3d.generics.version.M3Version;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ComparableDaisyDeviceDescriptor implements Comparable<ComparableDaisyDeviceDescriptor> {

	/**
	 * Ascending by global address: with addresses 3 and 7, compare returns -1, so 3 sorts first.
	 */
	public static Comparator<ComparableDaisyDeviceDescriptor> globalChainAddressComparator = new Comparator<ComparableDaisyDeviceDescriptor> () {
		@Override
		public int compare(ComparableDaisyDeviceDescriptor d1, ComparableDaisyDeviceDescriptor d2) {
			int eq = 0;
			if ( d1.globalAddress > d2.globalAddress ) {
				eq = 1;
			}
			else if ( d1.globalAddress < d2.globalAddress ) {
				eq = -1;
			}
			return eq;
		}
	};

	/**
	 * The same test with the result reversed, so higher global addresses sort first.
	 */
	public static Comparator<ComparableDaisyDeviceDescriptor> globalChainAddressComparatorInverted = new Comparator<ComparableDaisyDeviceDescriptor> () {
		@Override
		public int compare(ComparableDaisyDeviceDescriptor d1, ComparableDaisyDeviceDescriptor d2) {
			int eq = 0;
			if ( d1.globalAddress < d2.globalAddress ) {
				eq = 1;
			}
			else if ( d1.globalAddress > d2.globalAddress ) {
				eq = -1;
			}
			return eq;
		}
	};
	
	/**
	 * Orders by parent IP string first, then by global address descending. With the same parent IP
	 * and addresses 2 and 5, compare returns 1, so 5 sorts before 2.
	 */
	public static Comparator<ComparableDaisyDeviceDescriptor> parentSipAndChainAddressComparator = new Comparator<ComparableDaisyDeviceDescriptor> () {

		@Override
		public int compare(ComparableDaisyDeviceDescriptor d1, ComparableDaisyDeviceDescriptor d2) {
			int eq = 0;
			int parentCompare = 1;
			
			// The device IP takes precedence over the stored parent IP when both devices have a
			// parent device.
			if ( d1.device != null && d2.device != null && d1.device.getBettyDevice() != null && d2.device.getBettyDevice() != null ) {
				parentCompare = d1.device.getBettyDevice().getIPString().compareTo( d2.device.getBettyDevice().getIPString() );
			} 
			else if ( d1.parentSipIP != null && d2.parentSipIP != null ) {
				parentCompare = d1.parentSipIP.compareTo( d2.parentSipIP );
			}
			else {
				parentCompare = 1; // no parent to compare, d1 sorts after d2
			}
			
			if ( parentCompare == 0 ) { // parent SIPs are the same
				if ( d1.globalAddress < d2.globalAddress ) {
					eq = 1;
				}
				else if ( d1.globalAddress > d2.globalAddress ) {
					eq = -1;
				}
			}
			else {
				eq = parentCompare;
			}

			return eq;
		}
	};

	/**
	 * Kept as a raw Comparator, and never null after construction, because a null argument falls
	 * back to the ascending comparator.
	 */
	private Comparator comp;
	public DaisyDeviceDescriptor device;
	
	/**
	 * Returns null for zero or negative input, special suffixes for 1 to 3, and "th" otherwise, so
	 * 12 gives "12th".
	 */
	private String getNumSpellValue( int num ) {
		if ( num <= 0 ) {
			return null;
		}
		switch( num ) {
			case 1: return "1st";
			case 2: return "2nd";
			case 3: return "3rd";
		}
		return num + "th"; 
	}

	/**
	 * These -1 and 0 defaults stay in place until fillValues runs. A chain address of 0 means no
	 * slot number is shown.
	 */
	public int devKind = -1;
	public int devModel = -1;
	public int globalAddress = -1;
	public int chainAddress = 0;
	
	public String devKindStr;
	public String devModelStr;
	public String displayableDevModelStr;
	public String displayableSlotNumber; // chain address
	public String displayableTxt; // device kind and global address
	public String parentSipName;
	public String parentSipIP;
	
	// this map contains information from all units belonging to this device: 
	// unit number (local part of unit address) - version string
	public Map<Integer,String> unitVersions;

	public ComparableDaisyDeviceDescriptor ( Comparator comp, DaisyDeviceDescriptor device ) {
		if ( comp != null ) {
			this.comp = comp;
		}
		else {
			this.comp = globalChainAddressComparator;
		}
		if ( device != null ) {
			this.device = device;
			fillValues();
		}
	}
	
	/**
	 * Units without a daisy address all map to key -1, so in the version map the last such unit
	 * overwrites the earlier ones.
	 */
	private int getDudNum( DaisyUnitDescriptor dud ) {
		return dud.getDaisyAddress() != null ? dud.getDaisyAddress().getLocalPart() : -1;
	}
	
	/**
	 * Builds "info: firmware" and puts "--" in place of either missing part; haveVersionsChanged
	 * compares strings made the same way.
	 */
	private String getDudString( DaisyUnitDescriptor dud ) {
		return (dud.getDeviceInfoString() != null ? dud.getDeviceInfoString() : "--" ) + ": " + (dud.getFirmwareVersion() != null ? dud.getFirmwareVersion().toString() : "--" );
	}
	
	/**
	 * The map is reused and not cleared on refill, so entries for units that have disappeared
	 * remain. If a lookup throws, the finally block still sets fallback kind and model texts
	 * before the exception propagates.
	 */
	private void fillValues() {
		globalAddress = device.getGlobalDaisyAddressPart();
		chainAddress = device.getChainDaisyAddressPart();
		try {
			if ( device.getBettyDevice() != null ) {
				parentSipName = device.getBettyDevice().getBettyExtra( "devicename" );
				parentSipIP = device.getBettyDevice().getIPString();
			}
			devModel = device.getDeviceModel();
			devKind = device.getDeviceKind();
			devKindStr = DaisyDeviceUtils.getKindString( devKind );
			devModelStr = DaisyDeviceUtils.getModelString( devKind, devModel );
			displayableDevModelStr = devKindStr + " - " + devModelStr;
			// displayableSlotNumber is only assigned here, so it stays null for chain address 0,
			// or keeps a value from an earlier fill.
			if ( chainAddress != 0 ) {
				displayableSlotNumber ="(#" + chainAddress + ")"; 
			}
			displayableTxt = devKindStr + " #" + globalAddress;
			
			// construct unit version map
			if (unitVersions == null) {
				unitVersions = new HashMap<>();
			}
			for ( DaisyUnitDescriptor dud : device.getDaisyUnits() ) {
				if ( dud != null ) {
					unitVersions.put( getDudNum( dud ), getDudString( dud ) );
				}
			}
		}
		finally { // avoid null entries
			if (devKindStr == null) devKindStr="Unknown kind of device";
			if (displayableDevModelStr == null) displayableDevModelStr="Unknown device model";
		}
	}

	/**
	 * An argument of 2 selects the MDR units 2 to 5, and any other value selects QC with units
	 * firstUnit, 7, 8 and 9. If any of the four map entries is missing, the "-.-.-" error string
	 * is returned. If all four strings match, ignoring case, the first unit's stored string is
	 * returned without the type prefix.
	 */
	public String getMDRorQCversion( int firstUnit ) {
		
		String unitType = firstUnit == 2 ? "MDR: " : "QC: ";
		String error = unitType + "-.-.-";

		if ( !unitVersions.containsKey( firstUnit ) ) {
			return error;
		}
		
		int u2 = firstUnit == 2 ? 3 : 7; // addr2 for MD/QC
		int u3 = firstUnit == 2 ? 4 : 8; // addr3 for MD/QC
		int u4 = firstUnit == 2 ? 5 : 9; // addr4 for MD/QC
		
		String ver = "";
		boolean differs = false;
		ver = unitVersions.get( firstUnit ); // first MD/QC
		
		String tmp = unitVersions.get( u2 ); // second MD/QC
		if ( tmp == null ) {
			return error;
		}
		if ( !ver.equalsIgnoreCase( tmp ) ) differs = true;
		
		tmp = unitVersions.get( u3 ); // third MD/QC
		if ( tmp == null ) {
			return error;
		}
		if ( !ver.equalsIgnoreCase( tmp ) ) differs = true;
		
		tmp = unitVersions.get( u4 ); // fourth MD/QC
		if ( tmp == null ) {
			return error;
		}
		if ( !ver.equalsIgnoreCase( tmp ) ) differs = true;
		
		// the strings differ, but probably only in the last versions cypher or 2 last
		if ( differs ) {
			// If any string differs, the firmware versions are fetched from the device again, and
			// a missing unit or version counts as 0.0.0.
			M3Version noVersion = new M3Version( 0, 0, 0 );
			
			DaisyUnitDescriptor unit1 = device.findUnit( firstUnit );
			DaisyUnitDescriptor unit2 = device.findUnit( u2 );
			DaisyUnitDescriptor unit3 = device.findUnit( u3 );
			DaisyUnitDescriptor unit4 = device.findUnit( u4 );
			
			M3Version ver1 = unit1 == null ? noVersion : unit1.getFirmwareVersion();
			M3Version ver2 = unit2 == null ? noVersion : unit2.getFirmwareVersion();
			M3Version ver3 = unit3 == null ? noVersion : unit3.getFirmwareVersion();
			M3Version ver4 = unit4 == null ? noVersion : unit4.getFirmwareVersion();
			
			if ( ver1 == null ) ver1 = noVersion;
			if ( ver2 == null ) ver2 = noVersion;
			if ( ver3 == null ) ver3 = noVersion;
			if ( ver4 == null ) ver4 = noVersion;
			
			int majorRef = ver1.getMajorVersion();
			int minorRef = ver1.getMinorVersion();
			int microRef = ver1.getMicroVersion();
			M3Version[] versions = new M3Version[] { ver2, ver3, ver4 };
			// A major mismatch sets 0 and stops the loop. A minor mismatch sets 1, and after that
			// micro mismatches are ignored. Example: reference 1.2.3 against 1.2.4, then 1.3.3,
			// gives 2 and then 1, so the result is "MDR: v1.x.x".
			int diffPos = -1;
			for ( M3Version unitVer : versions ) {
				if ( majorRef != unitVer.getMajorVersion() ) {
					diffPos = 0;
					break;
				}
				else if ( minorRef != unitVer.getMinorVersion() ) {
					diffPos = 1;
				}
				else if ( diffPos != 1 ) {
					if ( microRef != unitVer.getMicroVersion() ) {
						diffPos = 2;
					}
				}
			}
			switch (diffPos) {
				case 0: ver = unitType + "vx.x.x"; break;
				case 1: ver = unitType + "v" + String.valueOf( majorRef ) + ".x.x"; break;
				case 2: ver = unitType + "v" + String.valueOf( majorRef ) + "." + String.valueOf( minorRef ) + ".x"; break;
				// This is reached when the strings differ but the numeric versions match, for
				// example when only the info text differs.
				default: ver = unitType + ver1;
			}
		}
		return ver;
	}
	
	/**
	 * Each entry is compared with a fresh getDudString of the same unit, so a changed info text
	 * also counts as a change.
	 */
	public boolean haveVersionsChanged() {
		boolean changed = false;
		// Only units already in the map are checked; new units are not detected. Units that
		// findUnit does not find are skipped.
		for ( Integer unit : unitVersions.keySet() ) {
			DaisyUnitDescriptor dud = device.findUnit( unit );
			if ( dud == null ) {
				continue;
			}
			String newVersion = getDudString( dud );
			String oldVersion = unitVersions.get( unit );
			if (newVersion.compareTo(oldVersion) != 0) {
				changed = true;
			}
		}
		return changed;
	}
	
	/**
	 * The header shows the model text and the SIP name. Kind 1 adds the MD line and the MDR/QC
	 * table. Kind 2 adds the PR and IN lines, plus the LC line for model 1.
	 */
	public String createVersionTooltip() {
		
		String tt="<html><body><b>"+displayableDevModelStr+" - "+ (parentSipName != null ? parentSipName : "Unkown SIP") +"</b><br><br>"; 
		if ( isMRCU() ) {
			tt+= "<p>" + (unitVersions.containsKey( 1 ) ? unitVersions.get( 1 ) : "Unknown MD version") + "</p><br>" + createdMRCUVersionHTMLTable();
		}
		else if ( devKind == 2 ) {
			tt+= "<p>" + (unitVersions.containsKey( 1 ) ? unitVersions.get( 1 ) : "Unknown PR version" ) +"<br>" +
							(unitVersions.containsKey( 3 ) ? unitVersions.get( 3 ) : "Unknown IN version") + "<br>";
			if ( devModel == 1 ) {
				tt+=(unitVersions.containsKey( 2 ) ? unitVersions.get( 2 ) : "Unknown LC version") + "<br></p>";
			}
		}
		else {
			tt+= "<p><Unknown Device></p>";
		}
		tt+="</body></html>";
		return tt;
	}
	
	/**
	 * The columns are numbered 1 to 4. The MDR row reads units 2 to 5 and the QC row reads units 6
	 * to 9, matching the unit numbers used in getMDRorQCversion.
	 */
	private String createdMRCUVersionHTMLTable() {
		String table = "<table><tr><th> </th><th>1</th><th>2</th><th>3</th><th>4</th></tr>" + 
		"<tr><td>MDR: <td> |" + (unitVersions.containsKey( 2 ) ? unitVersions.get( 2 ) : "Unknown MDR1 version") + " |</td>" + 
		"<td> |" + (unitVersions.containsKey( 3 ) ? unitVersions.get( 3 ) : "Unknown MDR2 version") + " |</td>" +
		"<td> |" + (unitVersions.containsKey( 4 ) ? unitVersions.get( 4 ) : "Unknown MDR3 version") + " |</td>" +
		"<td> |" + (unitVersions.containsKey( 5 ) ? unitVersions.get( 5 ) : "Unknown MDR4 version") + " |</td></tr>" + 
		"<tr><td>QC: " + 
		"<td> |" + (unitVersions.containsKey( 6 ) ? unitVersions.get( 6 ) : "Unknown QC1 version") + " |</td>" + 
		"<td> |" + (unitVersions.containsKey( 7 ) ? unitVersions.get( 7 ) : "Unknown QC2 version") + " |</td>" +
		"<td> |" + (unitVersions.containsKey( 8 ) ? unitVersions.get( 8 ) : "Unknown QC3 version") + " |</td>" +
		"<td> |" + (unitVersions.containsKey( 9 ) ? unitVersions.get( 9 ) : "Unknown QC4 version") + " |</td></tr>";
		table = table + "</table>";
		return table;
	}
	
	/**
	 * Re-reads the wrapped device into the fields. The map keeps keys from earlier fills.
	 */
	public void updateValues() {
		fillValues();
	}
	
	public boolean isMRCU() {
		return (devKind == 1);
	}
	
	@Override
	public String toString() {
		String string = "";
		String parentSip = parentSipIP != null && parentSipName != null ? 
				parentSipIP + " (" + parentSipName + ") " : "";
		if (isMRCU()) {
			string = parentSip + devKindStr + " (" + devModelStr + ")";
		}
		else { // get also unit 1
			// Non-MRCU devices also show unit 1's serial number padded to four digits, so 42
			// appears as "0042".
			DaisyUnitDescriptor dud = device.findUnit( 1 );
			string = parentSip + devKindStr + " (" + devModelStr + ", S/N " + String.format( "%04d", dud.getSerialNumber() ) + ", globalAddr " + String.valueOf( globalAddress ) + ")";
		}
		return string;
	}

	@Override
	public boolean equals( Object other ) {
		if ( other instanceof ComparableDaisyDeviceDescriptor) {
			ComparableDaisyDeviceDescriptor otherDD = (ComparableDaisyDeviceDescriptor) other;
			boolean sameParent = false;
			if ((otherDD.parentSipIP != null) && (parentSipIP != null)) {
				sameParent = otherDD.parentSipIP.equalsIgnoreCase(parentSipIP);
			}
			else if ((otherDD.parentSipIP == null) && (parentSipIP == null)) {
				sameParent = true; // both are null
			}
			return (otherDD.globalAddress == globalAddress) && (otherDD.unitVersions != null) && (unitVersions != null) && (otherDD.unitVersions.equals(unitVersions)) && (sameParent);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 29 * hash + (this.device != null ? this.device.hashCode() : 0);
		return hash;
	}

	@Override
	public int compareTo(ComparableDaisyDeviceDescriptor o) {
		if ( comp != null ) {
			return comp.compare( this, o );
		}
		return -1;
	}

}
