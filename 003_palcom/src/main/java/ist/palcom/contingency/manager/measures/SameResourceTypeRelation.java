/*
 * Abstract base for equivalence relations; subclasses supply isSameResource.
 */
package ist.palcom.contingency.manager.measures;

public abstract class SameResourceTypeRelation implements IResourceEquivRelation

{
	public abstract boolean isSameResource(Object resource1, Object resource2);
}
