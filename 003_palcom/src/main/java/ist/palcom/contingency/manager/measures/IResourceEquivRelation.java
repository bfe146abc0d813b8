package ist.palcom.contingency.manager.measures;

/**
 * Each implementation decides which description types it accepts. The ones here return false for
 * unsupported types instead of throwing.
 */
public interface IResourceEquivRelation
{
	/**
	 * Resources can be defined by different kinds of structures.<br>
	 * <br>
	 * This method tests whether two resources are equivalent, or not, regardless of which structure
	 * is used to represent resources.
	 * 
	 * @param resource1 First resource to compare
	 * @param resource2 Second resource to compare
	 * @return <code>true</code> if the resources represent the same resource, <code>false</code>
	 *         otherwise.
	 */
	boolean isSameResource(Object resource1, Object resource2);
}
