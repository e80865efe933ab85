package tsx.utility;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 *  Subclass of NumberFormat which formats and parses fractional iris
 *  
 */
@SuppressWarnings("serial")
public class FractionalIrisFormat extends NumberFormat {

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo,
			FieldPosition pos) {

		return toAppendTo.append(FractionalIris.printFractionalIris(number));
	}

	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo,
			FieldPosition pos) {

		// The long is widened to double, so whole numbers format like their double values.
		return toAppendTo.append(FractionalIris.printFractionalIris(number));
	}
	
	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Returns the result of FractionalIris.parseFractionalIris and advances
		// parsePosition past the whole source.
		Number result = FractionalIris.parseFractionalIris(source);
		parsePosition.setIndex(source.length());
		return result;
	}

}
