/*
 * Declares indexed float data with raw and scaled reads, plus value descriptions.
 */
package wellerix.udpdebug.interfaces;

import java.util.List;

public interface FloatDataProvider {
	public int getNumberOfValues();
	public float getDataValue(int index);
	public float getScaledValue(int index);
	public List<String> getDataDescriptions();	
}
