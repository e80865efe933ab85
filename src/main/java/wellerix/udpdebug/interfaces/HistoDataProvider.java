/*
 * Declares a count of float values and read access by index.
 */
package wellerix.udpdebug.interfaces;

public interface HistoDataProvider {
	public int getNumberOfValues();
	public float getDataValue(int index);
}
