package ist.palcom.contingency.manager.measures;

import java.util.Comparator;

/**
 * Marker for a comparator over resources; implementors define the ordering through the raw
 * Comparator.
 */
public interface ResourceMeasure extends Comparator
{
	// no methods for this interface
}
