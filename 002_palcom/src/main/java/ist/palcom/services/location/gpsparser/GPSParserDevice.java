/*
 * Runs the GPS parser service as its own UDP device: the constructor creates the service and
 * registers it with the device context, initDevice starts it once the base device is up, and
 * stopDevice stops it before the base device shuts down.
 */
package ist.palcom.services.location.gpsparser;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.location.palgpsparser.GPSParserService;

import java.io.IOException;

public class GPSParserDevice extends AbstractUDPDevice {
	
	GPSParserService gpsParser;
	
	protected GPSParserDevice(){
		super(new URN("urn:palcom://gpsparserdevice"));
		setName("gpsparserdevice");
		
		try {
			gpsParser = new GPSParserService(getDeviceContext());
			getDeviceContext().addService(gpsParser);
		} catch (IOException e) {
			// The constructor declares no checked exceptions, so a failure to build the service is
			// rethrown unchecked and aborts device creation.
			throw new RuntimeException("Could not create GPS parser service", e);
		}
	}
	   
	public void initDevice() throws IOException {
		super.initDevice();
		gpsParser.start();
	}
	
	public void stopDevice() throws IOException{
		gpsParser.stop();
		super.stopDevice();
	}
	
	public static void main(String[] args) {
		new GPSParserDevice().run();
	}
}
