/*
 * Offers a coordinate conversion service. A "Latitude Longitude" in-command reaches
 * ReceiverThread, which copies its text parameters and the sender URN into a GeoEvent and queues
 * it on the converter thread. The converter thread is built with a reference to this service. The
 * public return methods write results into one of three out-commands ("UTM Out", "SYSTEM34J Out",
 * "BNG Out") and invoke it. The commands and parameter names used throughout are all declared once
 * in getServiceProxy, so names there and in the lookups must stay identical.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.palgeoconversion.dt_cc.DATUM_ED50;
import ist.palcom.services.location.palgeoconversion.dt_cc.SYSTEM34J;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM_ED50;

import java.io.IOException;

public class GeoConverterService extends AbstractService {
	
	/**
	 * Created with this service so it can reach the return methods; receives GeoEvents from the
	 * receiver.
	 */
	private ConverterThread converter = new ConverterThread(this);
	
	/**
	 * Listens for in-commands delivered through the service proxy.
	 */
	private ReceiverThread receiver = new ReceiverThread();
	
	/**
	 * Both threads are scheduled before the receiver is registered for in-commands, so a command
	 * arriving right after registration already has running threads to handle it.
	 */
	public GeoConverterService(DeviceContext context) throws IOException {
		super(context, "geoconverterservice", "Geo Converter Service", getServiceProxy("geoconverterservice"));
		
        context.getScheduler().scheduleThread(converter);
        context.getScheduler().scheduleThread(receiver);			
        
		getServiceProxy().addInCommandReceiver(receiver);
		
		/////////////TESTING ZONE/////////////////
		
		DATUM_ED50 ed50shifter = new DATUM_ED50();
		SYSTEM34J sys34 = new SYSTEM34J();
		UTM_ED50 utm = new UTM_ED50();
		
		double latDegrees =converter.lonlat2decdeg("5610.3250", "N");
		double lonDegress =converter.lonlat2decdeg("1011.321915", "E");
        
        GeoLocation shifted_loc = ed50shifter.Geodetic_Shift_From_WGS84(Math.toRadians(56.172072392239), Math.toRadians(10.188743183853001));
        GeoLocation utm_loc = utm.Convert_Geodetic_To_UTM(shifted_loc.getLatitude(), shifted_loc.getLongitude());
        GeoLocation system34_loc = sys34.Convert_UTMED50_2_SYSTEM34J(utm_loc.getUtm_northing(), utm_loc.getUtm_easting());
        
        System.out.println("Unshifted GEODETIC radians: " + Math.toRadians(latDegrees) + " " + Math.toRadians(lonDegress));
        System.out.println("Unshifted GEODETIC degrees: " + latDegrees + " " + lonDegress);
        System.out.println("Shifted to GEODETIC ED50 radians: " + shifted_loc.getLatitude() + " " + shifted_loc.getLongitude());
        System.out.println("Shifted to GEODETIC ED50 degrees: " + Math.toDegrees(shifted_loc.getLatitude()) + " " + Math.toDegrees(shifted_loc.getLongitude()));
        System.out.println("Converted to UTM ED50: " + utm_loc.getUtm_easting() + " " + utm_loc.getUtm_northing());
        System.out.println("Converted to SYSTEM 34: " + system34_loc.getSystem34_x() + " " + system34_loc.getSystem34_y());
        ///////////////////////////////////////////////
	}
		
	/* receive Commands*/
	private class ReceiverThread extends PalcomPriorityThread {

		/**
		 * Loops forever, taking one event at a time; anything that is not a CommandEvent is
		 * dropped.
		 */
		public void run() {
			while (true) {
				Event event = waitEvent();

				if (event instanceof CommandEvent) {
					CommandEvent ce = (CommandEvent) event;
					// Only the "Latitude Longitude" command is handled; any other command ID is
					// silently ignored.
					if (ce.getCommand().getID().equals("Latitude Longitude")) {
						// Parameter bytes are decoded with the platform default charset, so
						// senders must encode text compatibly.
						String latInfo = new String(ce.getCommand().getParam("LatitudeInfo").getData());
						String lonInfo = new String(ce.getCommand().getParam("LongitudeInfo").getData());
						String convertTo = new String (ce.getCommand().getParam("ConvertTo").getData());
						
						System.out.println("RECEIVED LatInfo: " + latInfo + " LonInfo: " + lonInfo);

						// SenderURN is passed on as raw bytes, untouched, so the eventual reply
						// can echo it back to the requester.
						converter.putEvent(new GeoEvent(convertTo, latInfo, lonInfo, ce.getCommand().getParam("SenderURN").getData()));
					}
				}	
			}
		}
	}
	
	/**
	 * Each double is turned into text by string concatenation (for example 1.5 becomes "1.5") and
	 * stored as bytes, matching the "text/double" parameter type declared for this command.
	 */
	public void returnUtmLocation(double utm_easting, double utm_northing, double latDegrees, double lonDegrees, byte[] senderURN){
		// The item name must match the one declared in getServiceProxy; the parameters are set on
		// that shared command object, so all of them are filled before invoke sends it.
		Command outCmd = (Command)getServiceProxy().findItem("UTM Out");
        outCmd.getParam("UTM Easting").setData((utm_easting+"").getBytes());
        outCmd.getParam("UTM Northing").setData((utm_northing+"").getBytes());
        outCmd.getParam("Latitude Degrees").setData((latDegrees+"").getBytes());
        outCmd.getParam("Longitude Degrees").setData((lonDegrees+"").getBytes());
        outCmd.getParam("SenderURN").setData(senderURN);
        
        System.out.println("Sending UTM location: Easting: " + utm_easting + " Northing: " + utm_northing + " Latdeg: " + latDegrees + " LonDeg: " + lonDegrees + " URN: " + new String(senderURN));
        outCmd.invoke();
	}
	
	/**
	 * Sends only the two grid values and the sender URN; unlike the UTM and BNG replies it carries
	 * no latitude or longitude in degrees.
	 */
	public void returnSystem34JLocation(double system34_x, double system34_y, byte[] senderURN){	
		Command outCmd = (Command)getServiceProxy().findItem("SYSTEM34J Out");
        outCmd.getParam("SYSTEM34 X").setData((system34_x+"").getBytes());
        outCmd.getParam("SYSTEM34 Y").setData((system34_y+"").getBytes());
        outCmd.getParam("SenderURN").setData(senderURN);
        
        System.out.println("Sending SYSTEM34 location: X: " + system34_x + " Y: " + system34_y + " URN: " + new String(senderURN));
        outCmd.invoke();
	}
	
	/**
	 * Same pattern as returnUtmLocation, but the easting and northing go into the "TM" parameters
	 * declared for "BNG Out".
	 */
	public void returnBngLocation(double tm_easting, double tm_northing, double latDegrees, double lonDegrees, byte[] senderURN){
		Command outCmd = (Command)getServiceProxy().findItem("BNG Out");
        outCmd.getParam("TM Easting").setData((tm_easting+"").getBytes());
        outCmd.getParam("TM Northing").setData((tm_northing+"").getBytes());
        outCmd.getParam("Latitude Degrees").setData((latDegrees+"").getBytes());
        outCmd.getParam("Longitude Degrees").setData((lonDegrees+"").getBytes());
        outCmd.getParam("SenderURN").setData(senderURN);
        
        System.out.println("Sending BNG location: Easting: " + tm_easting + " Northing: " + tm_northing + " Latdeg: " + latDegrees + " LonDeg: " + lonDegrees + " URN: " + new String(senderURN));
        outCmd.invoke();
	}

	/**
	 * Static because it is called inside the super(...) call, before the instance exists; it
	 * builds the whole command interface: one in-command and three out-commands.
	 */
	private static ServiceProxy getServiceProxy(String name) {
        ServiceProxy sp = new ServiceProxy(name);

        //Position to convert: latitude and longitude info, the target system,
        //and the palcom URN of the sender (for return)
        Command latlon = new Command("Latitude Longitude", "in");
        // "ConvertTo" selects the target system and "SenderURN" identifies where the result should
        // go; ReceiverThread reads all four parameters by these exact names.
        latlon.addParamAndInfo(new Param("LatitudeInfo", "text/plain"));
        latlon.addParamAndInfo(new Param("LongitudeInfo", "text/plain"));
        latlon.addParamAndInfo(new Param("ConvertTo", "text/plain"));
        latlon.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(latlon);
        
        Command bngOut = new Command("BNG Out", "out");
        bngOut.addParamAndInfo(new Param("TM Easting", "text/double"));
        bngOut.addParamAndInfo(new Param("TM Northing", "text/double"));
        bngOut.addParamAndInfo(new Param("Latitude Degrees", "text/double"));
        bngOut.addParamAndInfo(new Param("Longitude Degrees", "text/double"));
        bngOut.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(bngOut);
        
        Command utmOut = new Command("UTM Out", "out");
        utmOut.addParamAndInfo(new Param("UTM Easting", "text/double"));
        utmOut.addParamAndInfo(new Param("UTM Northing", "text/double"));
        utmOut.addParamAndInfo(new Param("Latitude Degrees", "text/double"));
        utmOut.addParamAndInfo(new Param("Longitude Degrees", "text/double"));
        utmOut.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(utmOut);
        
        Command system34Out = new Command("SYSTEM34J Out", "out");
        system34Out.addParamAndInfo(new Param("SYSTEM34 X", "text/double"));
        system34Out.addParamAndInfo(new Param("SYSTEM34 Y", "text/double"));
        system34Out.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(system34Out);
        
        return sp;
    }
}
