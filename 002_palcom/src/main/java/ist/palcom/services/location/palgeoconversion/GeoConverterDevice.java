/*
 * Runs the geo converter service as its own UDP device: the constructor creates the service and
 * adds it to the device context, initDevice starts it after the base device is initialised, and
 * stopDevice stops it before the base device stops.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;

import java.io.IOException;

public class GeoConverterDevice extends AbstractUDPDevice {
	
	GeoConverterService geoConverter;
	
	protected GeoConverterDevice(){
		super(new URN("urn:palcom://geoconverterdevice"));
		setName("geoconverterdevice");
		
		try {
			geoConverter = new GeoConverterService(getDeviceContext());
			getDeviceContext().addService(geoConverter);
		} catch (IOException e) {
			// Wrapped unchecked because the constructor declares no throws, so main fails at
			// construction instead of running a device without its service.
			throw new RuntimeException("Could not create geoconverter service", e);
		}
	}
	   
	public void initDevice() throws IOException {
		super.initDevice();
		geoConverter.start();
	}
	
	public void stopDevice() throws IOException{
		geoConverter.stop();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		new GeoConverterDevice().run();
	}
}
