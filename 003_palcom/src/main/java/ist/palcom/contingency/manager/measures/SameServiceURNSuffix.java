/*
 * Equivalence relation under which two service descriptions match when they reduce to equal
 * identifier strings. Each side is reduced by getIdentifier according to its runtime type, and a
 * side that cannot be reduced makes the result false.
 */
package ist.palcom.contingency.manager.measures;

import ist.palcom.contingency.manager.utils.Logger;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;

public class SameServiceURNSuffix extends SameResourceTypeRelation
{
	private final static String PREFIX = "[SameServiceURNSuffix]";

	/**
	 * Tests if two services have the same URN suffix (the leaf of their URN) or not.
	 */
	public boolean isSameResource(Object serviceDesc1, Object serviceDesc2)
	{
		String id1 = getIdentifier(serviceDesc1);
		String id2 = getIdentifier(serviceDesc2);

		if (id1 != null && id2 != null)
			return isSameService(id1, id2);
		return false;
	}

	/**
	 * Service and URN yield the URN leaf, but SingleServiceDecl yields its service name ID, so a
	 * declaration matches a service only when that ID equals the leaf string. Unsupported types
	 * are logged and give null.
	 */
	private static String getIdentifier(Object serviceDesc)
	{
		if (serviceDesc instanceof Service)
			return ((Service) serviceDesc).getInfo().getURN().getLeaf().getString();
		else if (serviceDesc instanceof SingleServiceDecl)
			return ((SingleServiceDecl) serviceDesc).getServiceName().getID();
		else if (serviceDesc instanceof URN)
		{
			return ((URN) serviceDesc).getLeaf().getString();
		}
		else
		{
			Logger.print(PREFIX, "service description not supported", serviceDesc.getClass());
			return null;
		}
	}
	
	private static boolean isSameService(String id1, String id2)
	{
		return id1.equals(id2);
	}
}
