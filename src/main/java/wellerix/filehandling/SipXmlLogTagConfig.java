package wellerix.filehandling;

import com.j3d.filetype.logfile.XmlLogTagConfig;

import java.util.Vector;

/**
 * separate class for the XmlLogTagConfig interface to provide easy 
 * extension for the outgoing log
 * 
 *
 */
public class SipXmlLogTagConfig implements XmlLogTagConfig {

	// enum for all output tag names
	private enum SipXmlLogOutputTagNames{
		/**
		 * The constructor argument is the output tag name for the group that matches the
		 * constant's name, for example temperature maps to "environment".
		 */
		temperature("environment"),
		system("environment"),
		geoalign("stereo"),
		colormatching("stereo"),
		metadata("stereo"),
		depth("stereo"),
		focus("stereo"),
		input("stereo");

		private String order;

		SipXmlLogOutputTagNames(String order) {
			this.order = order;
		}

		public String getOutputTagName() {
			return order;
		}
	}

	// enum for DDL-Mnemo-Strings and the associated tags (mnemo value is the 
	// mnemo string of the DDL-API. The group is the SI3D-Log-Group the value 
	// belongs to and the value is the value to use for the XML-File
	private enum SipXmlLogGroupTagNames{
		// Geoalign
		gmy("geoalign", "yshift"),
		gmz("geoalign", "zoom"),
		gmr("geoalign", "rotation"),
		gmv("geoalign", "vergence"),
		gmq("geoalign", "confidence"),
        
		// Depth
		dnc("depth", "near"),
		dfc("depth", "far"),
		vbol("depth", "outermin"),
		vboh("depth", "outermax"),
		vbil("depth", "innermin"),
		vbih("depth", "innermax"),
		vbav("depth", "average"),
		vbqv("depth", "confidence"),
		drc("depth", "range"),
		dpc("depth", "center"),
        
		// Color Matching  
		crv("colormatching", "angle"),
		oyv("colormatching", "lumaoff"),
		ocv("colormatching", "lumascale"),
		syv("colormatching", "chromaoff"),
		scv("colormatching", "chromascale"),
        
		// Metadata
		vmfo("metadata", "focus"),
		vmir("metadata", "iris"),
		vmzo("metadata", "zoom"),
		vmio("metadata", "interaxial"),
		vmcd("metadata", "convdist"),
		vmba("metadata", "zoombar"),
        
		// Focus
		fmr("focus", "focusdiff"),
        
		// Ambient Temperature
		vamb("temperature", "ambient"),
        
		// FPGA Die Temperature
		vdie("temperature", "fpgadie"),
        
		// Input
		slc("input", "syncdiff"),
		ivl("input", "validl"),
		ivr("input", "validr"),
		crl("input", "clockl"),
		crr("input", "clockr"),
        
		// System
		upt("system", "uptime");
        
		private String groupTag;
		private String valueTag;
        
		SipXmlLogGroupTagNames(String group, String value) {
			groupTag = group;
			valueTag = value;
		}
        
		public String getGroupTagName() {
			return groupTag;
		}
        
		public String getValueTagName() {
			return valueTag;
		}
	}

	/**
	 * @return all mnemos which can be logged
	 */
	public static Vector<String> getLoggableMnemos(){
		Vector<String> s = new Vector<String>();
		// Returned in declaration order of the enum.
		for(SipXmlLogGroupTagNames n: SipXmlLogGroupTagNames.values()){
			s.add(n.name());
		}
		return s;
	}


	public String getGroupTagName(String order)
	{
		// valueOf throws IllegalArgumentException for an unknown mnemo and NullPointerException
		// for null; no default is returned.
		return SipXmlLogGroupTagNames.valueOf(order).getGroupTagName();
	}

	public String getValueTagName(String order)
	{
		return SipXmlLogGroupTagNames.valueOf(order).getValueTagName();
	}

	public String getOutputTagName(String group)
	{
		// The group name must match a SipXmlLogOutputTagNames constant exactly, including case.
		return SipXmlLogOutputTagNames.valueOf(group).getOutputTagName();
	}
}
