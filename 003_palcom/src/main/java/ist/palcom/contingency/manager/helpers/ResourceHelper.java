/*
 * Static helpers over PRD descriptors. URNs are classed as devices when they have no leaf and as
 * services when they do, and compared either by full string or by leaf alone. An assembly's
 * declarations are gathered into flat PRDData lists, and a declaration's URN is resolved: a
 * service URN is built from its hosting device's URN plus the service's own leaf. Hosted services
 * are found by chaining two filters over the assembly's services.
 */
package ist.palcom.contingency.manager.helpers;

import ist.palcom.contingency.manager.filters.decl.IServiceDeclFilter;
import ist.palcom.contingency.manager.filters.decl.LocalServiceDeclFilter;
import ist.palcom.contingency.manager.filters.decl.SingleServiceDeclFilter;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.PRDAssembly;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.List;

public class ResourceHelper
{
	/**
	 * A URN with no leaf is a device. A null URN is neither device nor service, so both checks
	 * return false.
	 */
	public static boolean isDevice(URN urn)
	{
		if (urn != null)
			return urn.getLeaf() == null;
		return false;
	}

	public static boolean isService(URN urn)
	{
		if (urn != null)
			return urn.getLeaf() != null;
		return false;
	}

	/**
	 * Devices match on the whole URN string but services on the leaf alone, so the same service
	 * hosted by two devices counts as the same type. A device paired with a service, or any null,
	 * gives false.
	 */
	public static boolean isSameType(URN urn1, URN urn2)
	{
		if (isDevice(urn1) && isDevice(urn2))
		{
			if (urn1.getString().equals(urn2.getString()))
				return true;
		}
		else
		if (isService(urn1) && isService(urn2))
		{
			if (urn1.getLeaf().getString().equals(urn2.getLeaf().getString()))
				return true;
		}

		return false;
	}

	/**
	 * Looks up the device named by the service's device use in the assembly and returns that
	 * device's URN.
	 */
	public static URN getHostingDevice(PRDAssembly ai, SingleServiceDecl hostedService)
	{
		Identifier deviceIdentifier = hostedService.getDeviceUse().getIdentifier();
		DeviceDecl device = ai.lookupDevice(deviceIdentifier);
		return device.getURN();
	}

	/**
	 * Devices come first, then services, each in their list order.
	 */
	public static List<PRDData> getResources(PRDAssembly ai)
	{
		List<PRDData> result = new ArrayList<PRDData>();
		result.addAll(getResources(ai.getDevices()));
		result.addAll(getResources(ai.getServices()));
		return result;
	}

	public static List<PRDData> getResources(DeviceDeclList devices)
	{
		List<PRDData> result = new ArrayList<PRDData>();
		for (int i = 0; i < devices.getNumDeviceDecl(); i++)
		{
			result.add(devices.getDeviceDecl(i));
		}
		return result;
	}

	public static List<PRDData> getResources(ServiceDeclList services)
	{
		List<PRDData> result = new ArrayList<PRDData>();
		for (int i = 0; i < services.getNumServiceDecl(); i++)
		{
			result.add(services.getServiceDecl(i));
		}
		return result;

	}

	/**
	 * Unlike isSameType, there is no null check here, so a null URN throws NullPointerException.
	 */
	public static boolean sameURN(URN urn1, URN urn2)
	{
		return urn1.getString().equals(urn2.getString());
	}

	/**
	 * Gets the hosted services of a particular device
	 * @param ai Assembly Information
	 * @param device Device
	 * @return Services hosted by the device
	 */
	public static ServiceDeclList getHostedServices(PRDAssembly ai, DeviceDecl device)
	{
		IServiceDeclFilter localFilter = new LocalServiceDeclFilter(device.getNameID());
		IServiceDeclFilter singleFilter = new SingleServiceDeclFilter();
		// The single filter runs first: the local filter, keyed by the device's name ID, reads the
		// device use of a single service only.
		return localFilter.filter(singleFilter.filter(ai.getServices()));
	}

	/**
	 * Resolves the identifier to its DeviceDecl through the assembly, then filters as above.
	 */
	public static ServiceDeclList getHostedServices(PRDAssembly ai, Identifier deviceID)
	{
		return getHostedServices(ai, ai.lookupDevice(deviceID));
	}

	/**
	 * The leaf is appended with no separator, so a device string D and a leaf L give DL.
	 */
	public static URN getURN(URN deviceURN, ServiceDecl service)
	{
		return new URN(deviceURN.getString() + service.getURN().getLeaf().getString());
	}

	public static URN getURN(DeviceDecl device)
	{
		return device.getURN();
	}

	/**
	 * Gives null for PRDData that is neither DeviceDecl nor ServiceDecl, and for a service whose
	 * inner declaration is not a SingleServiceDecl.
	 */
	public static URN getURN(PRDAssembly ai, PRDData info)
	{
		if (info instanceof DeviceDecl)
		{
			return getURN((DeviceDecl) info);
		}
		else
		if (info instanceof ServiceDecl)
		{
			ServiceDecl service = (ServiceDecl) info;

			if (service.getDecl() instanceof SingleServiceDecl)
			{
				SingleServiceDecl singleService = (SingleServiceDecl) service.getDecl();
				return getURN(getHostingDevice(ai, singleService), service);
			}
		}
		return null;
	}
}
