/*
 * Receives cache entries, the current node, further nodes and an enable flag from an updater.
 */
package zennotra.tb2basics.dlut;

import java.util.List;

public interface DynamicLutDisplay {

	public void setCache(List<DynamicLutEntry> cache);
	public void setCurrent(DynamicLutEntry current);
	public void setNodes(List<DynamicLutEntry> nodes);
	public void setLutEnable(final boolean enable);
	
}
