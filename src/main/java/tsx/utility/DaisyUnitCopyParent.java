/*
 * Read and write access to a unit's global address.
 */
package tsx.utility;

public interface DaisyUnitCopyParent {

	public abstract int getGlobalAddress();

	public abstract void setGlobalAddress(int global_address);

}
