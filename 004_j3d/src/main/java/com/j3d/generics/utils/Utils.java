package com.j3d.generics.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

public class Utils {
	public static final String DELIMITER_COL = " ";
	public static final String DELIMITER_ROW = ";";

    /**
     * Sums bytes start..end inclusive; the byte sum wraps modulo 256, e.g. 0x80 + 0x80 gives 0.
     */
    public static byte calcCheckSum(byte[] data, int start, int end) {
        byte chksum = 0;
        for (int i = start; i <= end; i++) {
        	chksum += data[i];
        }
        return chksum;
    }

    public static long ubyte2long(byte b) {
        // Masking with a long literal keeps the value 0..255 instead of sign-extending a negative
        // byte.
        return b & 0xFFL;
    }

    public static int ubyte2int(byte b) {
        return b & 0xFF;
    }

    public static int ubyte2int(byte msb, byte lsb) {
    	// Combines two unsigned bytes high-first, e.g. 0x01, 0x2C gives 300.
    	return ubyte2int(msb)*256+ubyte2int(lsb);
    }

    public static short ubyte2short(byte b) {
        return (short) ((short) b & 0xFF);
    }

	/**
	 * Extracts a float out of a byte array. The format is MSB.LSB.
	 * 
	 * @param data
	 *            byte array
	 * @param offset
	 *            offset in the array
	 * @return decoded value
	 */
	public static double getMdFloat16bit(byte[] data, int offset) {
		int lsb = Utils.ubyte2int(data[offset+1]);
		int msb = Utils.ubyte2int(data[offset]);
		// Two bytes high-first scaled by 1/100, e.g. 0x04, 0xD2 gives 1234 and 12.34.
		return ((msb << 8) + lsb) / 100.0;
	}
	
	/**
	 * Extracts a float out of a byte array. The format is MSB.
	 * 
	 * @param data
	 *            byte array
	 * @param offset
	 *            offset in the array
	 * @return decoded value
	 */
	public static double getMdFloat8bit(byte[] data, int offset) {
		int msb = Utils.ubyte2int(data[offset]);
		// One unsigned byte scaled by 1/10, e.g. 0xFF gives 25.5.
		return msb / 10.0;
	}
	
	/**
	 * Apply linear interpolation for point value, given x0,x1,y0 and y1
	 * @param value x-value to find y for
	 * @param x0 x-value of lower bound reference point
	 * @param x1 x-value of upper bound reference point
	 * @param y0 y-value of lower bound reference point
	 * @param y1 y-value of upper bound reference point
	 * @return calculated y-value
	 */
	public static int interpolateLinear(int value, int x0, int x1, int y0, int y1) {
		return (int)Math.round(interpolateLinear((double)value, (double)x0, (double)x1, (double)y0, (double)y1));
	}

	/**
	 * Apply linear interpolation for point value, given x0,x1,y0 and y1
	 * @param value x-value to find y for
	 * @param x0 x-value of lower bound reference point
	 * @param x1 x-value of upper bound reference point
	 * @param y0 y-value of lower bound reference point
	 * @param y1 y-value of upper bound reference point
	 * @return calculated y-value
	 */
	public static double interpolateLinear(double value, double x0, double x1, double y0, double y1) {
		double dx = x1-x0;
		double dy = y1-y0;
		// When x1 is not above x0 the factor is 1, so the result is y1 rather than a division by
		// zero or negative span.
		double factor = (dx>0)?((value-x0)/dx):1.0;
		return (dy*factor)+y0;
	}

	/**
	 * Interpolate y-value from a linear LUT for a given x value.
	 * @param lut lookup table
	 * @param x x-value to search for
	 * @param xMin min x value of the LUT
	 * @param xMax max x value of the LUT
	 * @return interpolated value from LUT
	 */
	public static double curveInterpolate(int[] lut, double x, double xMin, double xMax) {
		if(lut==null) return 0.0;
		// Maps x onto fractional LUT indices, e.g. a 5-entry LUT over 0..100 puts x=30 at index
		// 1.2; x outside xMin..xMax gives an index the array does not hold.
		double xIndex = (double)(lut.length-1)*(x-xMin)/(xMax-xMin);
		int xLow = (int)Math.floor(xIndex);
		int xHigh = xLow+1;
		int yLow = lut[xLow];
		// At the last entry there is no right neighbour, so both ends use the same value.
		int yHigh = (xHigh>=lut.length)?lut[xLow]:lut[xHigh];
		return interpolateLinear(xIndex, xLow, xHigh, yLow, yHigh);
	}

	public static String makeString(List<Integer> list) {
		String ret = new String("");
		for(Integer i : list){
			ret += i.toString() + " ";
		}
		// Trimming drops the trailing space added after the last item.
		return ret.trim();
	}
	
	public static String makeString(List<Integer> list, String delimiter) {
		String ret = new String("");
		for(Integer i : list){
			ret += i.toString() + delimiter;
		}
		// Trim only removes whitespace, so a non-space delimiter stays at the end.
		return ret.trim();
	}

	public static String makeString(String s0, String sep, List<List<Integer>> listOfLists) {
		String ret = new String("");
		for(List<Integer> list : listOfLists){
			ret += s0 + makeString(list) + sep;
		}
		// Cuts the trailing separator; an empty listOfLists gives an empty string.
		return ret.substring(0, Math.max(0, ret.length()-sep.length()));
	}
	
	public static String makeString(byte[] data, String linebegin, String delimiter, int linelength) {
		StringBuffer sb = new StringBuffer();
		if (data == null) {
			return "";
		}
		sb.append(linebegin);
		boolean lastcharnewline=false;
		for (int i = 0; i < data.length; i++) {
			sb.append(toHexString(data[i]));
			// After every linelength bytes the delimiter is written, and linebegin starts the next
			// line only if more bytes follow; zero or negative linelength keeps all on one line.
			if (linelength > 0 && (i + 1) % linelength == 0) {
				sb.append(delimiter);
				if (i < data.length -1) sb.append(linebegin);
			} else {
				lastcharnewline = false;
			}
		}
		if (lastcharnewline) {
			return sb.substring(0, sb.length()
					- delimiter.length() - linebegin.length());
		} else {
			return sb.toString();
		}
	}

	public static String makeMacString(byte[] mac) {
		StringBuilder buf = new StringBuilder("");
		// Only a 6-byte address is formatted; any other length gives an empty string.
		if (6 == mac.length) {
			for (int i = 0; i < 5; i++) {
                buf.append(String.format("%02X:", mac[i]));
			}
			buf.append(String.format("%02X", mac[5]));
		}
		return buf.toString();
	}

	public static String makeHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		sb.append("0x");
		for (int i = 0; i < data.length; i++) {
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}
	
	public static String makeHexString(byte[] data, int offset, int len) {
		StringBuffer sb = new StringBuffer();
		int o = offset;
		int p = 0;
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x ", data[o]));
			
			// Breaks the line after every 16 bytes.
			if(p==15) sb.append("\n");
			p = (p+1)%16;
			
			o++;
		}
		// Ends a partial last line with a newline, so output always ends with one when len is
		// positive.
		if(p!=0) sb.append("\n");
		return sb.toString();
	}

	public static boolean isHexDigit(char c) {
		return (c>='0' && c<='9') || (c>='a' && c<='f') || (c>='A' && c<='F');
	}

	public static String cleanHexString(String dirty) {
		StringBuffer sb = new StringBuffer();
		char[] dc = new char[dirty.length()];
		int invalidChars = 0;
		dirty.getChars(0, dirty.length(), dc, 0);
		for(int i=0; i<dc.length; i++) {
			char c = dc[i];
			if(isHexDigit(c)) {
				sb.append(c);
			} else if(!Character.isSpaceChar(c)) {
				invalidChars++;
			}
		}
		if(invalidChars>0) System.err.println("cleanHexString: removed "+invalidChars+" invalid characters");
		return sb.toString();
	}
	
	public static byte[] makeByteArray(String values) {
		Vector<Byte> result = new Vector<Byte>();
		String cleaned = cleanHexString(values);
		// Reads digit pairs, so an odd trailing digit is left out and only reported below.
		for (int i = 0; i < cleaned.length()/2; i++) {
			String hex = cleaned.substring(2*i, 2*i + 2);
			try {
				result.add((byte) Integer.parseInt(hex, 16));
			} catch(NumberFormatException nfe) {
				System.err.println("NumberFormatException: "+hex);
			}
		}
		if(cleaned.length()%2==1) {
			System.err.println("makeByteArray: non-compliant number of hexadecimal digits");
		}
		Object[] a1 = result.toArray();
		byte[] ret = new byte[a1.length];
		for(int i=0; i<ret.length; i++) ret[i] = (Byte)a1[i];
		return ret;
	}

	public static double doubleValue(Object o) {
		double ret = Double.NaN;
		if (o instanceof Integer) {
			ret = ((Integer)o).intValue();
		}
		// This is not chained to the Integer test, but an object is never both types, so only one
		// branch assigns; other types give NaN.
		if (o instanceof Long) {
			ret = ((Long)o).longValue();
		} else if (o instanceof Double) {
			ret = ((Double)o).doubleValue();
		}
		return ret;
	}

	public static String toHexString(byte value) {
		// Rebuilds the unsigned value 0..255 from the low seven bits plus 128 for negative bytes,
		// padded to two upper-case digits.
		int n = value&(byte)0x7F;
		n += value<0?128:0;
		String ret = n<16?"0":"";
		ret += Integer.toHexString(n).toUpperCase();
		return ret;
	}
	
	public static int clip(int value, int min, int max) {
		int ret;
		if(value < min)
			ret = min;
		else if (value > max)
			ret = max;
		else ret = value;
		return ret;
	}
	
	public static double clip(double value, double min, double max) {
		double ret;
		if(value < min)
			ret = min;
		else if (value > max)
			ret = max;
		else ret = value;
		return ret;
	}

	public static boolean itemExists(JComboBox jComboBox, Object item) {
		boolean ret = false;
		for (int i=0; i<jComboBox.getItemCount(); i++) {
			if (item.equals(jComboBox.getItemAt(i))) {
				ret = true;
				break;
			}
		}
		return ret;
	}


	public static boolean isInteger(String text) {
		boolean ret = false;
		try {
			Integer.parseInt(text);
			ret = true;
		} catch (NumberFormatException ex) {
		}
		return ret;
	}


	public static boolean isDouble(String text) {
		boolean ret = false;
		try {
			 Double.parseDouble(text);
			 ret = true;
		} catch (NumberFormatException ex) {
		}
		return ret;
	}


	public static double getValueInPercentage(double value, double minValue, double maxValue) {
		// Position of value within minValue..maxValue, e.g. 15 in 10..20 gives 50.
		return ((value - minValue) * 100.0)/(maxValue-minValue);
	}


	public static double getValueFromPercentage(double percentage, double minValue, double maxValue) {
		// Inverse of getValueInPercentage, e.g. 50 in 10..20 gives 15.
		return minValue + (percentage * (maxValue-minValue))/100.0;
	}
	
	public static boolean isInRange( byte in, byte min, byte max) {
		return in>=min && in<=max;
	}
	
	public static boolean isInRange( short in, short min, short max) {
		return in>=min && in<=max;
	}

	public static boolean isInRange( int in, int min, int max) {
		return in>=min && in<=max;
	}

	public static boolean isInRange( double in, double min, double max) {
		return in>=min && in<=max;
	}
	
	public static boolean isInBound( int in, int min, int max) {
		return max - min < in;
	}

	public static<T> void copyArray(T[] src, T[] dst) throws ArrayIndexOutOfBoundsException {
		if(src.length!=dst.length)
			throw new ArrayIndexOutOfBoundsException("copyArray: src and dest do not match");
		for(int i=0; i<src.length;i++) {
			dst[i] = src[i];
		}
	}

	public static void copyArray(int[] src, int[] dst) throws ArrayIndexOutOfBoundsException {
		if(src.length!=dst.length)
			throw new ArrayIndexOutOfBoundsException("copyArray: src and dest lengths do not match");
		for(int i=0; i<src.length;i++) {
			dst[i] = src[i];
		}
	}

	public static void copyArray(byte[] src, byte[] dst) throws ArrayIndexOutOfBoundsException {
		if(src.length!=dst.length)
			throw new ArrayIndexOutOfBoundsException("copyArray: src and dest lengths do not match");
		for(int i=0; i<src.length;i++) {
			dst[i] = src[i];
		}
	}
	
	/**
	 * Reverses the order of items in an array
	 * @param array an array of int
	 */
	public static void invertArray(int[] array) {
		int len = array.length;
		// The copy keeps the original order while array is overwritten in place.
		int[] tmp = new int[len];
		copyArray(array, tmp);
		for(int i=0; i<len; i++) {
			array[i] = tmp[len-i-1];
		}
	}
	
	public static byte[] convertToByteArray(int[] data) {
		if(null==data)
			return null;
		byte[] result = new byte[2*data.length];
		for (int i = 0; i < data.length; i++) {
			// Values are clipped to 0..65535 so each fits in two bytes, written high byte first,
			// e.g. 300 gives 0x01, 0x2C.
			int clipdata = clip(data[i], 0, 65535);
			result[2*i] = (byte) (clipdata/256);
			result[2*i+1] = (byte) (clipdata%256);
		}
		return result;
	}

	public static byte[] convertToByteArrayBigEndian(int[] data) {
		if(null==data)
			return null;
		byte[] result = new byte[2*data.length];
		for (int i = 0; i < data.length; i++) {
			int clipdata = clip(data[i], 0, 65535);
			// Same clipping, but the low byte comes first, e.g. 300 gives 0x2C, 0x01.
			result[2*i+1] = (byte) (clipdata/256);
			result[2*i] = (byte) (clipdata%256);
		}
		return result;
	}
	
	public static int[] convertToIntArray(byte[] data) {
		if(null==data)
			return null;
		// An odd trailing byte is ignored.
		int[] result = new int[data.length/2];
		for (int i = 0; i < result.length; i++) {
			result[i] = ubyte2int(data[2*i], data[2*i+1]);
		}
		return result;
	}

	public static int[] convertBigEndianToIntArray(byte[] data) {
		if(null==data)
			return null;
		int[] result = new int[data.length/2];
		for (int i = 0; i < result.length; i++) {
			// Reads pairs low byte first, the inverse of convertToByteArrayBigEndian.
			result[i] = ubyte2int(data[2*i+1], data[2*i]);
		}
		return result;
	}

	/**
	 * Helper function for setting width
	 * @param c The component to resize
	 * @param width The width of the component
	 */
	public static void setPreferredWidth(Component c, int width)
	{
		Dimension d = c.getPreferredSize(); 
		// Only the width changes; the current preferred height is kept.
		d.width = width;
		c.setPreferredSize(d);
	}

	/**
	 * Get a Java stack trace of a Throwable object.
	 * @param t A throwable object
	 * @return Stack trace of t as a formatted String
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter  pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}
	
	public static Color interpolateColor(Color from, Color to, double p) {
		// p=0 gives from and p=1 gives to; p outside 0..1 extrapolates, and the channels are
		// clipped to 0..255 below.
		int ir = (int) Math.round(from.getRed() * (1.0-p) + to.getRed() * p);
		int ig = (int) Math.round(from.getGreen() * (1.0-p) + to.getGreen() * p);
		int ib = (int) Math.round(from.getBlue() * (1.0-p) + to.getBlue() * p);
		ir = clip(ir, 0, 255);
		ig = clip(ig, 0, 255);
		ib = clip(ib, 0, 255);
		return new Color(ir, ig, ib);
	}
}
