package wellerix.basics;

/**
 * Interface for FlexCC frames. All the descendants of those methods are very
 * important - they are used for saving and loading of layouts.
 */
public interface TFlexCCLayoutStorableFrame
{

	/**
	 * Applies a stored layout to this frame.
	 */
	public void applyLayoutConfiguration(TB2FrameDefinition framedef);
	
	/**
	 * Writes this frame's current layout into framedef so it can be saved.
	 */
	public void updateLayoutSaveInfo(TB2FrameDefinition framedef);

	public String getType();
}
