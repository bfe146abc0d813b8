/*
 * Checks the filters a replacement is chosen with, on descriptor devices built in memory.
 * SameDeviceTypeFilter keeps, in input order, the devices whose service leaves are exactly the
 * declared ones; SameDeviceFilter then sorts the lost device first. SameServiceTypeFilter keeps
 * the services whose URN leaf equals the declaration's.
 */
package ist.palcom.contingency.manager;

import static org.junit.Assert.assertEquals;

import ist.palcom.contingency.manager.filters.info.SameDeviceFilter;
import ist.palcom.contingency.manager.filters.info.SameDeviceTypeFilter;
import ist.palcom.contingency.manager.filters.info.SameServiceTypeFilter;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.DeviceUse;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.Opt;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The measures and filters the resource directory chooses a replacement with: a device hosting
 * exactly the services the assembly declares on the lost one, a service with the same URN leaf.
 */
public class ReplacementTest {
	private static Device device(String name, String... leaves) {
		List services = new List();
		for (String leaf : leaves)
			services.addChild(new PRDService(leaf, "application/x-palcom-control+xml", "provider", null, new Opt(),
					new URN("urn:palcom://" + name + "/" + leaf), false, false, false, null, null).createServiceNode());
		return new Device(new PRDDevice(new URN("urn:palcom://" + name)), services);
	}

	/**
	 * The leaf is used both as the identifier and, behind a slash, as the URN suffix; every
	 * declaration uses the same device identifier "dev".
	 */
	private static SingleServiceDecl decl(String leaf) {
		return new SingleServiceDecl(new Identifier(leaf), new DeviceUse(new Identifier("dev")), "/" + leaf);
	}

	/**
	 * Turns devices and services into URN strings, so that results can be compared in order; any
	 * node that is not a Device is cast to Service.
	 */
	private static java.util.List<String> urns(java.util.List<? extends ist.palcom.resource.descriptor.NetworkNode> nodes) {
		java.util.List<String> urns = new ArrayList<String>();
		for (Object n : nodes)
			urns.add((n instanceof Device ? ((Device) n).getURN() : ((Service) n).getURN()).getString());
		return urns;
	}

	@Test
	public void aDeviceReplacesAnotherWhenItHostsTheSameServices() {
		ServiceDeclList declared = new ServiceDeclList();
		declared.addServiceDecl(new ServiceDecl(new Identifier("Echo"), decl("echoservice")));
		declared.addServiceDecl(new ServiceDecl(new Identifier("Clock"), decl("clock")));
		java.util.List<Device> known = Arrays.asList(device("more", "echoservice", "clock", "extra"), device("fewer", "echoservice"),
				device("same", "clock", "echoservice"), device("none"), device("lost", "echoservice", "clock"));
		// Of the five devices, "more" has an extra service, "fewer" and "none" lack one, while
		// "same" holds both in another order, so only "same" and "lost" remain.
		java.util.List<Device> found = new SameDeviceTypeFilter(ResourceDirectory.SAME_DEVICE, declared).filter(known);
		assertEquals(Arrays.asList("urn:palcom://same", "urn:palcom://lost"), urns(found));
		// the lost device, back again, comes first
		Collections.sort(found, new SameDeviceFilter(new URN("urn:palcom://lost")));
		assertEquals(Arrays.asList("urn:palcom://lost", "urn:palcom://same"), urns(found));
	}

	@Test
	public void aServiceReplacesAnotherWithTheSameURNLeaf() {
		java.util.List<Service> known = new ArrayList<Service>();
		// Collects the services of devices a, b and c in that order.
		for (Device d : Arrays.asList(device("a", "echoservice"), device("b", "echo", "echoservice2"), device("c", "echoservice")))
			for (int i = 0; i < d.getNumService(); i++)
				known.add(d.getService(i));
		// Device b's "echo" and "echoservice2" are left out, so a leaf that is only a prefix of
		// the declared one, or that only starts with it, does not count.
		assertEquals(Arrays.asList("urn:palcom://a/echoservice", "urn:palcom://c/echoservice"),
				urns(new SameServiceTypeFilter(ResourceDirectory.SAME_SERVICE, decl("echoservice")).filter(known)));
	}
}
