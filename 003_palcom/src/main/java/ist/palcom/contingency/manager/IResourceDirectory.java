package ist.palcom.contingency.manager;

import ist.palcom.contingency.manager.events.query.ResourceQuery;
import ist.palcom.contingency.manager.measures.SameResourceTypeRelation;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Device;
import ist.palcom.resource.descriptor.Service;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;
import java.util.List;

/**
 * This service encapsulates the device-level discovery. It keeps a list of devices and services.
 */
public interface IResourceDirectory {
	/**
	 * Keeps its leading slash, like IContingencyMonitor.URN_SUFFIX.
	 */
	public static final String URN_SUFFIX = "/ResourceDirectory";
	public static final String SERVICE_NAME = "ResourceDirectory";
		
	/**
	 * Adds the event listener of resource.
	 * The device listener listen to device UP and DOWN events.
	 * The answer to events get encapsulated in events that the event thread will be able to handle.
	 * @param eventType		ResourceEvent type
	 * @param eventTrigger  optional. the event that has fired the request
	 * @param eventThread	The thread which is waiting for any new device event.
	 */
	public void registerResourceListener(ResourceEventType eventType, ResourceQuery eventTrigger, PalcomThread eventThread);
	
	/**
	 * Remove the ResourceEvent listener
	 * @param eventType		ResourceEvent type
	 * @param eventThread	The URN of the listened resource
	 */
	public void unregisterResourceListener(ResourceEventType eventType, URN eventThread);
	
	/**
	 * Gets a list of currently known devices.
	 * @return The list of devices
	 */
	public List<Device> getDevices();
	
	/**
	 * Gets a list of currently known services.
	 * @return The list of services
	 */
	public List<Service> getServices();
	
	/**
	 * Obtains a list of devices alternative for provisionMeasure from discoveredDevices
	 * @param provisionMeasure 	The ProvisionMeasure from which to obtain the list
	 * @param discoveredDevices The discovered list
	 * @return 					A list with the devices
	 */
	public List<Device> getAlternateDevices(
			SameResourceTypeRelation provisionMeasure, Object discoveredDevices);
	

	/**
	 * Obtains a list of services alternative and
	 * compliant for shouldSubstitute to replace toSubstitute
	 * @param shouldSubstitute	 The relation from which to obtain the list
	 * @param toSubstitute		 The service to substitute
	 * @return 					 A list with the services
	 */
	public List<Service> getAlternateServices(
			SameResourceTypeRelation shouldSubstitute, SingleServiceDecl toSubstitute);
	
	/**
	 * Thread that accepts ResourceQuery events. ContingencyMonitor forwards its queries to the
	 * thread registered with it, and answers come back to the thread named in each query.
	 */
	public PalcomThread getResourceDirectoryThread();
	
	/**
	 * Directory state such as the known device and service lists is only meaningful between
	 * start() and stop().
	 */
	public void start() throws IOException;
	
	public void stop() throws IOException;
	
}
