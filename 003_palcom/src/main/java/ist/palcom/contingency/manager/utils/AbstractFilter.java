/*
 * Base filter whose final filter method returns a new list of the items passing the subclass's
 * satisfies test, in input order, leaving the input list unchanged.
 */
package ist.palcom.contingency.manager.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractFilter<E> implements IFilter<E>
{
	public final List<E> filter(List<E> items)
	{
		List<E> consistentItems = new ArrayList<E>();
		Iterator<E> iter = items.iterator();
		while (iter.hasNext())
		{
			E node = iter.next();
			if (satisfies(node))
			{
				consistentItems.add(node);
			}
		}
		return consistentItems;
	}

	public abstract boolean satisfies(E item);
}
