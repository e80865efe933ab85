package com.j3d.generics.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * General utilities
 */
public class Utils {
    public static final String DELIMITER_COL = " ";
    public static final String DELIMITER_ROW = ";";
    
    
    /**
     * Calculates the checksum of the data between indexes start & end
     * @param data byte array
     * @param start start index
     * @param end last index
     * @return byte representing the modulo 256 total including the end index
     */
    public static byte calcCheckSum(byte[] data, int start, int end) {
        // The sum wraps at 8 bits through the byte cast, and end is inclusive. For example, bytes
        // 0x80 and 0x90 give 0x10.
        byte chksum = 0;
        for (int i = start; i <= end; i++) {
            chksum = (byte)(chksum + data[i]);
        }
        return chksum;
    }
    
    /* Functions to treat byte as unsigned data (convert sign-extensions) */
    public static long ubyte2long(byte b) {
        // Masking removes sign extension, so byte -1 becomes 255.
        return (long) b & 0xFF;
    }

    public static int ubyte2int(byte b) {
        return (int) b & 0xFF;
    }

    public static int ubyte2int(byte msb, byte lsb) {
        // Builds a big-endian pair: msb 0x12 and lsb 0x34 give 0x1234, which is 4660.
        return (ubyte2int(msb)<<8) + ubyte2int(lsb);
    }

    public static short ubyte2short(byte b) {
        return (short) ((short) b & 0xFF);
    }
    
    /* Get 16 bit MD float value */
    public static double getMdFloat16bit(byte[] data, int offset) {
        int lsb = ubyte2int(data[offset + 1]);
        int msb = ubyte2int(data[offset]);
        // Big-endian unsigned 16 bits in hundredths: bytes 0x01 0x2C give 300 / 100 = 3.0.
        return ((msb<<8) + lsb) / 100.;
    }
    
    public static double getMdFloat8bit(byte[] data, int offset) {
        int msb = ubyte2int(data[offset]);
        // An unsigned byte in tenths: 25 gives 2.5.
        return msb / 10.;
    }

    
    /**
     * Returns the value that lies on the interpolated segment
     * @param value int value
     * @param x0 x-value of segment start point
     * @param x1 x-value of segment end point
     * @param y0 y-value of segment start point
     * @param y1 y-value of segment end point
     * @return y-value of the line through both points at value, rounded
     */
    public static int interpolateLinear(int value, int x0, int x1, int y0, int y1) {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(interpolateLinear((double) value, (double) x0, (double) x1, (double) y0, (double) y1));
    }

    /**
     * Returns the value that lies on the interpolated segment
     * @param value double value
     * @param x0 x-value of segment start point
     * @param x1 x-value of segment end point
     * @param y0 y-value of segment start point
     * @param y1 y-value of segment end point
     * @return y-value of the line through both points at value (y1 if x1 <= x0)
     */
    public static double interpolateLinear(double value, double x0, double x1, double y0, double y1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        // A zero or negative span uses factor 1 and returns y1, which avoids dividing by zero.
        // Values outside x0..x1 extrapolate along the line.
        double factor = dx > 0 ? (value - x0) / dx : 1;
        return dy * factor + y0;
    }

    /**
     * Determine the y-value for a given x value based on a lut mapping integers
     * x=0,5,10 to y=lut(value)
     * @param lut
     * @param x
     * @param xMin
     * @param xMax
     * @return 
     */
    public static double curveInterpolate(int[] lut, double x, double xMin, double xMax) {
        if (lut == null) {
            return 0;
        }
        
        // convert x to lut array index
        double xIndex = (lut.length - 1) * (x - xMin) / (xMax - xMin);
        // calculate linear interpolation parameters
        int xLow = (int)Math.floor(xIndex);
        int xHigh = xLow + 1;
        int yLow = lut[xLow];
        // At x == xMax the index lands on the last entry, so its upper neighbour is clamped to
        // that same entry. Values of x outside xMin..xMax produce an index outside the table and
        // throw.
        int yHigh = (xHigh >= lut.length) ? lut[xLow] : lut[xHigh];
        // execute linear interpolation
        return interpolateLinear(xIndex, xLow, xHigh, yLow, yHigh);
    }
    
    /**
     * Create a space delimited string for the input list by concatenating a
     * string representation of each list element. Note that the implicit space
     * delimiting will disappear if list elements are strings already representing
     * multiple tokens.
     * 
     * @param list of Integers
     * @return (space deliminted) string representation of the list
     */
    public static String makeString(List<Integer> list) {
        String result = new String("");
        for (Integer element : list) {
            result += element.toString() + " ";
        }
        // trim removes the trailing space, and an empty list gives "".
        return result.trim();
    }

    /**
     * Create a delimited string for the input list by concatenating a
     * string representation of each list element followed by the delimiter.
     * 
     * @param list of Integer's
     * @param delimiter text appended after each element
     * @return delimited string representation of the list
     */
    public static String makeString(List<Integer> list, String delimiter) {
        String result = new String("");
        for (Integer element : list) {
            result += element.toString() + delimiter;
        }
        // trim only strips whitespace, so a non-blank delimiter remains after the last element.
        return result.trim();
    }

    /**
     * Create a space delimited string for the input list of integer lists
     * by concatenating a string representation of each list element (which
     * is itself a list of integer values)
     * @param list 
     * @return space delimited string representation of the list
     */
    public static String makeString(String indent, String rowMark, List<List<Integer>> list) {
        String result = new String("");
        for (List<Integer> element : list) {
            result += indent + makeString(element) + rowMark;
        }
        if (list.isEmpty()) {
            return result;
        }
        // remove final ROW_MARK
        return result.substring(0, result.length()-rowMark.length());
    }
    
    public static String makeString(byte[] data, String indent, String delimiter, int blockSize) {
        StringBuffer result = new StringBuffer();
        if (data == null) {
            return "";
        }
        // Starting indent
        result.append(indent);
        boolean delimited = false;
        for (int i = 0; i < data.length; i++) {
            result.append(toHexString(data[i]));
            // A blockSize of 0 or less puts all bytes on one line after the starting indent.
            if ((blockSize > 0) && (((i+1) % blockSize) == 0)) {
                // Add row marker if end of line
                result.append(delimiter);
                // No indent follows the final block, so the output then ends with the delimiter.
                if (i < (data.length-1)) {
                    // only add indent if not the last line
                    result.append(indent);
                }
                delimited = false;
            } else {
                delimited = false;
            }
        }
        if (delimited) {
            return result.substring(0, result.length()-delimiter.length()-indent.length());
        } else {
            return result.toString();
        }
    }
    
    
    public static String makeMacString(byte[] data) {
        StringBuilder result = new StringBuilder("");
        // Only 6-byte input is formatted, for example "00:1A:2B:3C:4D:5E". Any other length yields
        // "".
        if (6 == data.length) {
            for (int i = 0; i < 5; i++) {
                result.append(String.format("%02X:", data[i]));
            }
            result.append(String.format("%02X", data[5]));
        }
        return result.toString();
    }
    
    public static String makeHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.toString();
    }
    
    public static String makeHexString(byte[] data, int offset, int length) {
        StringBuffer sb = new StringBuffer();
        int o = offset;
        int p = 0;
        for (int i = 0; i < length; i++) {
            // Writes sixteen lowercase bytes per line, each followed by a space. p counts the
            // column and wraps at 16.
            sb.append(String.format("%02x ", data[o]));
            if (p == 15) {
                sb.append("\n");
            }
            p = (p + 1) % 16;
            o++;
        }
        // Ends a partial last line. Full lines already got their newline inside the loop.
        if (p != 0) {
            sb.append("\n");
        }
        return sb.toString();
    }
    
    public static boolean isHexDigit(char c) {
        return ((c >= '0') && (c <= '9'))
                || ((c >= 'a') && (c <= 'f'))
                || ((c >= 'A') && (c <= 'F'));
    }

    /**
     * Removes all invalid characters from a String generating a clean hex
     * character string. All valid hex characters are preserved; white spaces
     * are dropped silently.
     * @param dirty
     * @return clean hex character string, only with valid hex characters
     */
    public static String cleanHexString(String dirty) {
        StringBuffer sb = new StringBuffer();
        char[] dc = new char[dirty.length()];
        int invalidChars = 0;
        
        dirty.getChars(0, dirty.length(), dc, 0);
        for (int i = 0; i < dc.length; i++) {
            char c = dc[i];
            if (isHexDigit(c)) {
                sb.append(c);
            } else if (!Character.isSpaceChar(c)) {
                invalidChars++;
            }
        }
        if (invalidChars > 0) {
            System.err.println("cleanHexString: removed " + invalidChars + " invalid characters");
        }
        
        return sb.toString();
    }
    
    /**
     * Generate a byte array from a hex character string (invalid hex
     * characters are ignored)
     * @param values
     * @return 
     */
    public static byte[] makeByteArray(String values) {
        Vector<Byte> result = new Vector<Byte>();
        String cleaned = cleanHexString(values);
        // Reads digit pairs, so "0a 1B" gives {0x0A, 0x1B}. An odd trailing digit is dropped after
        // the warning below.
        for (int i = 0; i < cleaned.length()/2; i++) {
            String hex = cleaned.substring(2*i, 2*i+2);
            try {
                // The cast keeps the low 8 bits, so "FF" becomes -1.
                result.add((byte)Integer.parseInt(hex,16));
            } catch (NumberFormatException nfe) {
                System.err.println("NumberFormatException: " + hex);
            }
        }
        if ((cleaned.length()%2) == 1) {
            System.err.println("makeByteArray: non-compliant number of hexadecimal digits");
        }
        
        // Convert Vector to byte array
        byte[] ret;
        Object[] conv = result.toArray();
        ret = new byte[conv.length];
        for (int j = 0; j < ret.length; j++) {
            ret[j] = (Byte)conv[j];
        }
        
        return ret;
    }
    
    /**
     * Utility function to convert an Integer, Long or Double to double
     * @param obj Integer, Long or Double
     * @return double representation of obj, NaN for other types
     */
    public static double doubleValue(Object obj) {
        double result = Double.NaN;
        if (obj instanceof Integer) {
            result = ((Integer)obj).intValue();
        }
    	if (obj instanceof Long) {
            result = ((Long)obj).longValue();
        } else if (obj instanceof Double) {
            result = ((Double)obj).doubleValue();
        }
        return result;
    }
    
    public static String toHexString(byte b) {
        // Same result as b & 0xFF, so -1 gives 255 and then "FF". Values below 16 are padded to
        // two digits.
        int value = (b & 0x7F) + (b < 0 ? 128 : 0);
        String result = (value < 16) ? "0" : "";
        result += Integer.toHexString(value).toUpperCase();
        return result;
    }
    
    /**
     * Clip a given value to a minimum and a maximum value. Note that this
     * method is less efficient than the methods specifically implemented for 
     * primitivetypes (int, double).
     * @param <T>
     * @param value
     * @param min
     * @param max
     * @return 
     */
    public static <T extends Comparable<T>> T clip2(T value, T min, T max) {
        T result;
        // min is checked before max, so if min > max, values below min still return min.
        if (value.compareTo(min) < 0) {
            result = min;
        } else if (value.compareTo(max) > 0) {
            result = max;
        } else {
            result = value;
        }
        return result;
    }
    
    public static int clip(int value, int min, int max) {
        int result;
        if (value<min) {
            result = min;
        } else if (value>max) {
            result = max;
        } else {
            result = value;
        }
        return result;
    }
    
    public static double clip(double value, double min, double max) {
        double result;
        if (value<min) {
            result = min;
        } else if (value>max) {
            result = max;
        } else {
            result = value;
        }
        return result;
    }
    
    public static boolean itemExists(JComboBox jComboBox, Object item) {
        boolean result = false;
        for (int i = 0; i < jComboBox.getItemCount(); i++) {
            // The item must not be null, since equals is called on it.
            if (item.equals(jComboBox.getItemAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    public static boolean isInteger(String text) {
        boolean result = false;
        try {
            Integer.parseInt(text);
            result = true;
        } catch (NumberFormatException ex) {
            // not an integer
        }
        return result;
    }

    public static boolean isDouble(String text) {
        boolean result = false;
        try {
            Double.parseDouble(text);
            result = true;
        } catch (NumberFormatException ex) {
            // not a double
        }
        return result;
    }
    
    public static double getValueInPercentage(double value, double min, double max) {
        return ((value-min)*100.0)/(max-min);
    }
    
    public static double getValueFromPercentage(double percentage, double min, double max) {
        return min + (percentage*(max-min))/100.0;
    }
    
    public static boolean isInRange(byte in, byte min, byte max) {
        return ((in >= min) && (in <= max));
    }

    public static boolean isInRange(short in, short min, short max) {
        return ((in >= min) && (in <= max));
    }

    public static boolean isInRange(int in, int min, int max) {
        return ((in >= min) && (in <= max));
    }

    public static boolean isInRange(double in, double min, double max) {
        return ((in >= min) && (in <= max));
    }

    /**
     * Checks if a number 'in' is greater than max - min
     * @param in number to check
     * @param min lower range limit
     * @param max upper range limit
     * @return true if 'in' > max - min
     */
    public static boolean isInBound(int in, int min, int max) {
        return max - min < in;
    }
    /**
     * Copies all elements of src into dst.
     * 
     * NOTE: preferably use System.arraycopy to reduce coding errors.
     * @param src source array
     * @param dst destination array
     * @throws ArrayIndexOutOfBoundsException if the lengths differ
     * @see System#arraycopy
     */
    public static <T> void copyArray(T[] src, T[] dst) throws ArrayIndexOutOfBoundsException {
        if (src.length != dst.length) {
            throw new ArrayIndexOutOfBoundsException("copyArray: src and dest do not match");
        }
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
    }

    /**
     * Copies all elements of src into dst.
     * 
     * NOTE: preferably use System.arraycopy to reduce coding errors.
     * @param src source int[]
     * @param dst destination int[]
     * @throws ArrayIndexOutOfBoundsException if the lengths differ
     * @see System#arraycopy
     */
    public static void copyArray(int[] src, int[] dst) throws ArrayIndexOutOfBoundsException {
        if (src.length != dst.length) {
            throw new ArrayIndexOutOfBoundsException("copyArray: src and dest lengths do not match");
        }
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
    }

    /**
     * Copies all elements of src into dst.
     * 
     * NOTE: preferably use System.arraycopy to reduce coding errors.
     * @param src source byte[]
     * @param dst destination byte[]
     * @throws ArrayIndexOutOfBoundsException if the lengths differ
     * @see System#arraycopy
     */
    public static void copyArray(byte[] src, byte[] dst) throws ArrayIndexOutOfBoundsException {
        if (src.length != dst.length) {
            throw new ArrayIndexOutOfBoundsException("copyArray: src and dest lengths do not match");
        }
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[i];
        }
    }

    /**
     * Invert array function for int[] type
     * @param array
     */
    public static void invertArray(int[] array) {
        int len = array.length;
        int[] tmp = new int[len];
        // The copy is needed because reversing in place from the front would overwrite elements
        // not yet read.
        copyArray(array, tmp);
        for (int i = 0; i < len; i++) {
            array[i] = tmp[len-i-1];
        }
    }

    public static byte[] convertToByteArray(int[] data) {
        if (null == data) 
            return null;
        
        byte[] result = new byte[2*data.length];
        for (int i = 0; i < data.length; i++) {
            // Clips to unsigned 16 bits and writes the high byte first. 300 gives 0x01 0x2C, and
            // 70000 gives 0xFF 0xFF.
            int clipdata = clip(data[i], 0, 0xFFFF);
            result[2*i  ] = (byte)(clipdata/256);
            result[2*i+1] = (byte)(clipdata%256);
        }
        
        return result;
    }
    
    public static byte[] convertToByteArrayBigEndian(int[] data) {
        if (null == data) 
            return null;
        
        byte[] result = new byte[2*data.length];
        for (int i = 0; i < data.length; i++) {
            int clipdata = clip(data[i], 0, 0xFFFF);
            // Writes the low byte first, so 300 gives 0x2C 0x01.
            result[2*i+1] = (byte)(clipdata/256);
            result[2*i  ] = (byte)(clipdata%256);
        }
        
        return result;
    }
    
    public static int[] convertToIntArray(byte[] data) {
        if (null == data) 
            return null;
        
        // With an odd length, the trailing byte is ignored.
        int[] result = new int[data.length/2];
        for (int i = 0; i < result.length; i++) {
            result[i] = Utils.ubyte2int(data[2*i],data[2*i+1]);
        }
        
        return result;
    }
    
    public static int[] convertBigEndianToIntArray(byte[] data) {
        if (null == data) 
            return null;
        
        int[] result = new int[data.length/2];
        for (int i = 0; i < result.length; i++) {
            // Takes the second byte of each pair as the high byte, which reverses
            // convertToByteArrayBigEndian.
            result[i] = Utils.ubyte2int(data[2*i+1],data[2*i]);
        }
        
        return result;
    }
    
    /** Swap the bytes for each 16bit value */
    public static byte[] swapEndianness16bit(byte[] data) {
        if (null == data)
            return null;
        
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            if ((i%2) == 0) {
                // Each even index takes the following byte and each odd index the preceding one,
                // so pairs swap.
                result[i] = data[i+1];
            } else {
                result[i] = data[i-1];
            }
        }
        
        return result;
    }
    
    public static void setPreferredWidth(Component c, int width) {
        Dimension d = c.getPreferredSize();
        d.width = width;
        c.setPreferredSize(d);
    }
    
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        // Flushing makes sure the whole trace has reached the StringWriter before it is read.
        pw.flush();
        sw.flush();
        return sw.toString();
    }
    
    /**
     * Compute intermediate color between 'from' and 'to' color.
     * @param from start color
     * @param to end color
     * @param p interpolation parameter (0=='from' color, 1='to' color)
     * @return interpolated color
     */
    public static Color interpolateColor(Color from, Color to, double p) {
        // A p outside 0..1 extrapolates past either color. The clipping below keeps each channel
        // in 0..255, which the Color constructor requires.
        int ir = (int) Math.round(from.getRed( )*(1.0-p) + to.getRed( ) * p);
        int ig = (int) Math.round(from.getGreen()* (1.0-p) + to.getGreen()* p);
        int ib = (int) Math.round(from.getBlue( )* (1.0-p)+ to.getBlue( )* p);
        
        ir = clip(ir, 0, 255);
        ig = clip(ig, 0, 255);
        ib = clip(ib, 0, 255);
        
        return new Color(ir, ig, ib);
    }
}
