/*
 * Console logging helpers that write to System.out. The print overloads emit one line built from a
 * prefix, a context and a value, and the other methods print lists item by item, mostly as one URN
 * per line. PRDData lists and declarations are dispatched by runtime type with instanceof to
 * printService and printDevice, so declaration lists end up as one URN line per element.
 */
package ist.palcom.contingency.manager.utils;

import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;
import ist.palcom.resource.descriptor.NetworkNode;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.URN;

import java.util.Iterator;
import java.util.List;

/**
 * Logging class
 */
public class Logger
{
	/**
	 * Prints to the console: <code>'prefix context: string'</code>
	 */
	public static void print(String prefix, String context, String text)
	{
		// String concatenation prints a null text as the word null.
		System.out.println(prefix + " " + context + ": " + text);
	}

	/**
	 * Prints to the console: <code>'prefix context: urn'</code>
	 */
	public static void print(String prefix, String context, URN urn)
	{
		// A null URN prints 'is null' in place of its string.
		if (urn != null)
		{
			System.out.println(prefix + " " + context + ": " + urn.getString());
		} else
		{
			System.out.println(prefix + " " + context + ": is null");
		}
	}

	/**
	 * Prints to the console: <code>'prefix context: object'</code>
	 */
	public static void print(String prefix, String context, Object object)
	{
		// Chosen for third arguments whose static type is neither String nor URN, such as the
		// Class objects the measures log; the value's toString() is printed.
		System.out.println(prefix + " " + context + ": " + object);
	}

	public static void print(String prefix, String object)
	{
		System.out.println(prefix + " " + object);
	}

	public static void print(String prefix, URN urn)
	{
		// Unlike the three-argument URN overload, there is no null check, so a null URN throws
		// NullPointerException.
		System.out.println(prefix + " " + urn.getString());
	}

	/**
	 * Prints each service's URN on its own line, then a blank line; printDevices below does the
	 * same for devices.
	 */
	public static void printServices(List<Service> services)
	{
		Iterator<Service> iter = services.iterator();
		while (iter.hasNext())
		{
			System.out.println(iter.next().getURN());
		}
		System.out.println();
	}

	public static void printDevices(List<Device> devices)
	{
		Iterator<Device> iter = devices.iterator();
		while (iter.hasNext())
		{
			System.out.println(iter.next().getURN());
		}
		System.out.println();
	}

	/**
	 * Prints a list of strings to STDOUT
	 * @param resources A list of strings
	 */
	public static void printStrings(List<String> resources)
	{
		Iterator<String> iter = resources.iterator();
		while (iter.hasNext())
		{
			// The println right after print puts every string on its own line with a trailing
			// space, and no blank line follows the list.
			System.out.print(iter.next() + " ");
			System.out.println();
		}
	}

	/**
	 * Entries that are neither DeviceDecl nor ServiceDecl are skipped without output.
	 */
	public static void printPRDData(List<PRDData> resources)
	{
		Iterator<PRDData> iter = resources.iterator();
		while (iter.hasNext())
		{
			PRDData resource = iter.next();
			if (resource instanceof DeviceDecl)
			{
				printDevice((DeviceDecl)resource);
			}
			else
			if (resource instanceof ServiceDecl)
			{
				printService((ServiceDecl)resource);
			}
		}
	}
	
	/**
	 * Nodes that are neither Service nor Device print nothing, but the closing blank line is
	 * printed regardless.
	 */
	public static void printResources(List<NetworkNode> resources)
	{
		Iterator<NetworkNode> i = resources.iterator();
		while (i.hasNext())
		{
			NetworkNode node = i.next(); 
			if (node instanceof Service)
			{
				Service service = (Service)node;
				System.out.println(service.getURN());
			}
			else
			if (node instanceof Device)
			{
				Device device = (Device)node;
				System.out.println(device.getURN());
			}
		}
		System.out.println();
	}

	/**
	 * Lists are tested before single declarations, and each element is printed through
	 * printService or printDevice; any other PRDData prints nothing.
	 */
	public static void printResource(PRDData decl)
	{
		if (decl instanceof ServiceDeclList)
		{
			printServices((ServiceDeclList) decl);
		}
		else
		if (decl instanceof DeviceDeclList)
		{
			printDevices((DeviceDeclList) decl);
		}
		else
		if (decl instanceof ServiceDecl)
		{
			printService((ServiceDecl) decl);
		}
		else
		if (decl instanceof DeviceDecl)
		{
			printDevice((DeviceDecl) decl);
		}
	}

	public static void printServices(ServiceDeclList services)
	{
		for (int i = 0; i < services.getNumServiceDecl(); i++)
		{
			printService(services.getServiceDecl(i));
		}
	}

	public static void printDevices(DeviceDeclList devices)
	{
		for (int i = 0; i < devices.getNumDeviceDecl(); i++)
		{
			printDevice(devices.getDeviceDecl(i));
		}
	}

	public static void printService(ServiceDecl service)
	{
		System.out.println(service.getURN());
	}

	public static void printDevice(DeviceDecl device)
	{
		System.out.println(device.getURN());
	}
}
