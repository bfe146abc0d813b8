package ist.palcom.contingency.manager.measures;

import ist.palcom.contingency.manager.utils.Logger;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.SingleServiceDecl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two devices are equivalent when their service identifier lists contain each other. This is set
 * equality, so order and duplicates are ignored: [a, a, b] matches [b, a].
 */
public class SameDeviceByServices extends SameResourceTypeRelation
{
	private static final String PREFIX = "[SameDeviceByServices]";

	/**
	 * Equivalence relation between two individual services belonging to different devices
	 */
	private SameResourceTypeRelation serviceEquivRelation;

	/**
	 * Constructor
	 * @param serviceEquivRelation Equivalence relation between two individual services belonging to different devices
	 */
	public SameDeviceByServices(SameResourceTypeRelation serviceEquivRelation)
	{
		// Only the presence of this relation is checked. Suffixes are compared with String.equals.
		this.serviceEquivRelation = serviceEquivRelation;
	}

	public void setServiceEquivRelation(SameResourceTypeRelation serviceEquivRelation)
	{
		this.serviceEquivRelation = serviceEquivRelation;
	}

	/**
	 * Tests whether two devices host the same services or not.<br>
	 * <br>
	 * This method only works if the equivalence relation for a comparison <em>service to
	 * service</em> is specified.
	 * @return <code>true</code> if the devices host the same services, <code>false</code> otherwise
	 * 
	 * @see SameDeviceByServices#setServiceEquivRelation(SameResourceTypeRelation)
	 */
	public boolean isSameResource(Object deviceDesc, Object alternateDesc)
	{

		List<String> hostedServices = null;
		List<String> toHostServices = null;

		// Without a service relation, every comparison logs and returns false.
		if (serviceEquivRelation != null)
		{
			toHostServices = getIdentifier(deviceDesc);
			hostedServices = getIdentifier(alternateDesc);
			// An unsupported description type on either side yields false.
			if (toHostServices != null && hostedServices != null)
			{
				// Two devices with no services count as the same.
				return hostsSameServices(toHostServices, hostedServices);
			}
		}
		else
		{
			Logger.print(PREFIX, "serviceEquivRelation is null, cannot compare hosted services");
		}
		return false;
	}

	/**
	 * Gets the URN suffixes of the services hosted by a given device description
	 * @return Service suffixes if <code>deviceDesc</code> supported, <code>null</code> otherwise
	 */
	private List<String> getIdentifier(Object deviceDesc)
	{
		// A ServiceDeclList yields service name IDs, while the other three types yield URN leaf
		// strings. Comparing a ServiceDeclList with another type therefore matches only where
		// those strings coincide.
		if (deviceDesc instanceof ServiceDeclList)
		{
			return getIdentifier((ServiceDeclList) deviceDesc);
		}
		else if (deviceDesc instanceof Device)
		{
			return getIdentifier((Device) deviceDesc);
		}
		else if (deviceDesc instanceof ist.palcom.resource.descriptor.List)
		{
			return getIdentifier((ist.palcom.resource.descriptor.List) deviceDesc);
		}
		else if (deviceDesc instanceof PRDServiceList)
		{
			return getIdentifier((PRDServiceList) deviceDesc);
		}
		else
		{
			// Descriptions must be non-null, because getClass is called on them here.
			Logger.print(PREFIX, "serviceDesc not supported", deviceDesc.getClass());
			return null;
		}
	}

	/**
	 * Gets hosted services of a <code>ServiceDeclList</code>.
	 * @param hostedServices Declarations of single services
	 * @return Service name identifiers of the hosted services
	 */
	private List<String> getIdentifier(ServiceDeclList hostedServices)
	{
		List<String> suffixes = new ArrayList<String>();
		for (int i = 0; i < hostedServices.getNumServiceDecl(); i++)
		{
			ServiceDecl service = hostedServices.getServiceDecl(i);
			// Every declaration must wrap a SingleServiceDecl; any other kind throws
			// ClassCastException.
			SingleServiceDecl singleService = (SingleServiceDecl) service.getDecl();
			suffixes.add(singleService.getServiceName().getID());
		}
		return suffixes;
	}

	/**
	 * Gets hosted services of a <code>Device</code>.
	 * @param device Device
	 * @return URN suffixes of the hosted services
	 */
	private List<String> getIdentifier(Device device)
	{
		List<String> suffixes = new ArrayList<String>();
		ist.palcom.resource.descriptor.List services = device.getServiceList();
		for (int i = 0; i < services.getNumChild(); i++)
		{
			// Every child of the service list must be a Service, or the cast throws.
			Service service = (Service) services.getChild(i);
			suffixes.add(service.getInfo().getURN().getLeaf().getString());
		}
		return suffixes;
	}

	/**
	 * Gets hosted services of a <code>List</code>.
	 * @param device List of services
	 * @return URN suffixes of the hosted services
	 */
	private List<String> getIdentifier(ist.palcom.resource.descriptor.List device)
	{

		List<String> suffixes = new ArrayList<String>();

		for (int i = 0; i < device.getNumChild(); i++)
		{
			Service service = (Service) device.getChild(i);
			suffixes.add(service.getInfo().getURN().getLeaf().getString());
		}

		return suffixes;
	}

	/**
	 * Gets hosted services of a <code>PRDServiceList</code>.
	 * @param serviceList List of services
	 * @return URN suffixes of the hosted services
	 */
	private List<String> getIdentifier(PRDServiceList serviceList)
	{
		List<String> suffixes = new ArrayList<String>();
		for (int i = 0; i < serviceList.getNumPRDService(); i++)
		{
			PRDService service = serviceList.getPRDService(i);
			suffixes.add(service.getURN().getLeaf().getString());
		}
		return suffixes;
	}

	/**
	 * Tests whether two devices host the same services
	 * @param hostedServices1 Services of the first device
	 * @param hostedServices2 Services of the second device
	 * @return <code>true</code> if the devices host the same services, <code>false</code> otherwise
	 */
	private boolean hostsSameServices(List<String> hostedServices1, List<String> hostedServices2)
	{
		// Both directions are needed. One direction alone would accept a device that hosts extra
		// services.
		return hostsAllServices(hostedServices1, hostedServices2)
					&& hostsAllServices(hostedServices2, hostedServices1);
	}

	/**
	 * Tests whether every service in <code>toHostService</code> is among <code>hostedServices</code>
	 * @param toHostService Services to look for
	 * @param hostedServices Services hosted by a device
	 * @return <code>true</code> if all services are hosted, <code>false</code> otherwise
	 */
	private boolean hostsAllServices(List<String> toHostService, List<String> hostedServices)
	{
		// Each lookup scans the other list, so the cost is the product of the two list sizes.
		Iterator<String> iter = toHostService.iterator();
		while (iter.hasNext())
		{
			if (!hostsSameService(iter.next(), hostedServices))
				return false;
		}
		return true;
	}

	/**
	 * Tests whether a device hosts a service
	 * @param serviceSuffix Service to look for (URN suffix)
	 * @param hostedServices Device
	 * @return <code>true</code> if the device hosts that service, <code>false</code> otherwise
	 */
	private boolean hostsSameService(String serviceSuffix, List<String> hostedServices)
	{
		Iterator<String> iter = hostedServices.iterator();
		while (iter.hasNext())
		{
			if (iter.next().equals(serviceSuffix))
				return true;
		}
		return false;
	}
}
