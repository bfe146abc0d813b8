/*
 * Contract for filters: test one item, or filter a whole list.
 */
package ist.palcom.contingency.manager.utils;

import java.util.List;

public interface IFilter<E>
{
	boolean satisfies(E item);
	
	List<E> filter(List<E> items);

}
