/*
 * Holds one table point: an x value, a list of y values, a confidence and a revisited flag, either
 * given directly or parsed from text.
 */
package zennotra.tb2basics.dlut;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicLutEntry {

	private final float x;
	private final List<Float> y;
	private final float confidence;
	private final boolean revisited;
	
	public DynamicLutEntry(
			final float x,
			final List<Float> y,
			final float confidence,
			final boolean revisited) {
		this.x = x;
		// The list is stored as given, not copied, so later changes by the caller show through
		// here.
		this.y = y;
		this.revisited = revisited;
		this.confidence = confidence;
	}
	
	final static Pattern NODE_PATTERN = Pattern.compile("([\\?!])\\((.+)\\)(.+)");
	
	/**
	 * Parses text like "!(1.5,2,3)0.8": "!" sets revisited and "?" clears it, the first value
	 * inside the parentheses is x, the rest become y, and the tail is the confidence, giving
	 * x=1.5, y=[2,3], confidence 0.8. A non-matching string or fewer than two values throws
	 * IllegalArgumentException, and a bad number throws NumberFormatException.
	 */
	public DynamicLutEntry(final String sipString)
			throws IllegalArgumentException, NumberFormatException {
		final Matcher matcher = NODE_PATTERN.matcher(sipString);
		if (matcher.matches()) {
			this.revisited = "!".equals(matcher.group(1));
			final String[] xyvals = matcher.group(2).split(",");
			if (xyvals.length < 2) {
				throw new IllegalArgumentException("Insufficient values: " + sipString);
			}
			int i=0;
			y = new LinkedList<Float>();
			x = Float.valueOf(xyvals[0]);
			for (String val : xyvals) {
				if (i > 0) {
					y.add(Float.valueOf(val));
				}
				i++;
			}
			confidence = Float.valueOf(matcher.group(3));
		} else {
			throw new IllegalArgumentException("Invalid Lut Entry: " + sipString);
		}
	}
	
	/**
	 * Valid indexes run from zero to size() minus one.
	 */
	public float getYValue(final int idx) {
		return y.get(idx);
	}
	
	public int size() {
		return y.size();
	}
	
	public float getXValue() {
		return x;
	}
	
	public boolean isRevisited() {
		return revisited;
	}
	
	public float getConfidence() {
		return confidence;
	}
	
}
