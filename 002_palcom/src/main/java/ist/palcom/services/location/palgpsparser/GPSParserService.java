/*
 * Turns NMEA-0183 sentences into latitude and longitude text. ReceiverThread takes each "NMEA-0183
 * Sentence" in-command and hands its text and sender URN to parseSentence. parseSentence cuts off
 * the checksum, parses the sentence with Parser.parseNMEA and, for a $GPGGA record with both
 * coordinates present, calls sendLatLon. sendLatLon fills the "Latitude Longitude" out-command
 * with "value,direction" strings plus the original sender URN and invokes it.
 */
package ist.palcom.services.location.palgpsparser;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.palgpsparser.datatypes.GPGGARecord;
import ist.palcom.services.location.palgpsparser.datatypes.Record;
import ist.palcom.services.location.palgpsparser.exceptions.ParseException;
import ist.palcom.services.location.palgpsparser.exceptions.UnsupportedTypeException;

import java.io.IOException;

public class GPSParserService extends AbstractService {
		
	ReceiverThread receiver = new ReceiverThread();
	/**
	 * Holds the most recently parsed record; parseSentence resets it at the start of each call.
	 */
	Record record;
	
	public GPSParserService(DeviceContext context) throws IOException {
		super(context, "gpsparser", "GPS Parser", getServiceProxy("gpsparser"));
		
		context.getScheduler().scheduleThread(receiver);
		
		getServiceProxy().addInCommandReceiver(receiver);
	}
	
	/* receive Commands*/
	private class ReceiverThread extends PalcomPriorityThread {

		/**
		 * Blocks the thread in an endless loop; non-command events and other command IDs are
		 * ignored.
		 */
		public void run() {
			while (true) {
				Event event = waitEvent();

				if (event instanceof CommandEvent) {
					CommandEvent ce = (CommandEvent) event;
					
					if (ce.getCommand().getID().equals("NMEA-0183 Sentence")) {
						String sentence = new String(ce.getCommand().getParam("NMEA-0183-string").getData());
						// Kept as raw bytes so the reply carries the sender URN unchanged.
						byte[] senderURN = ce.getCommand().getParam("SenderURN").getData();
						parseSentence(sentence, senderURN);
					}
				}	
			}
		}
	}
		
	private void parseSentence(String sentence, byte[] senderURN){
		 // Reset first so a failed parse cannot leave the previous sentence's record to be sent
		 // again.
		 record = null;
		 try { 
			 // Everything from '*' onward (the checksum) is cut off before parsing; a sentence
			 // with no '*' is parsed whole.
			 int end = sentence.indexOf("*");
			 if (end < 0) {
				 end = sentence.length();
			 }
			 record = Parser.parseNMEA(sentence.substring(0, end).toString());
		 } catch (UnsupportedTypeException e){
			// Parse failures are only printed; record stays null, so nothing is sent for that
			// sentence.
			System.out.println(e.getMessage());
		 } catch (ParseException e){
			System.out.println(e.getMessage());
		 }			
		System.out.println("Parsing sentence: " + sentence);
		if(record != null){
			// Only GGA records produce output; any other successfully parsed type is dropped.
			if(record.type.equals("$GPGGA")){
				// If either coordinate is empty, nothing is sent.
				if((((GPGGARecord)record).lattitude.equals(""))||(((GPGGARecord)record).longitude.equals(""))){}
				else{
					String lat = new String(((GPGGARecord)record).lattitude);
					String lon = new String(((GPGGARecord)record).longitude);
					String latd = new String(((GPGGARecord)record).lattitudeDirection);
					String lond = new String(((GPGGARecord)record).longitudeDirection);
					// Each value is joined to its direction with a comma, for example lattitude
					// "1234.5678" and direction "N" give "1234.5678,N".
					sendLatLon((lat + "," + latd) , (lon + "," + lond) , senderURN);
				}
			}
		}
	}
	
	private void sendLatLon(String latinfo, String loninfo, byte[] senderURN) {
		System.out.println("Sending Latitude Longitude: LATINFO: " + latinfo + " LONINFO: " + loninfo + " URN: " + new String (senderURN));
        // Looks up the out-command by the name declared in getServiceProxy and fills all three
        // parameters before invoking it.
        Command outCmd = (Command)getServiceProxy().findItem("Latitude Longitude");
        outCmd.getParam("LatitudeInfo").setData(latinfo.getBytes());
        outCmd.getParam("LongitudeInfo").setData(loninfo.getBytes());
        outCmd.getParam("SenderURN").setData(senderURN);
        outCmd.invoke();
	}
	
	/**
	 * Static so it can be passed to super(...) before the instance exists; the in-command and
	 * out-command share parameter names with the geo converter's in-command.
	 */
	private static ServiceProxy getServiceProxy(String name) {
        ServiceProxy sp = new ServiceProxy(name);

        //NMEA-0183 sentence parser, can receive a string (the actual sentence) and the palcom URN of the sender (for return)
        Command nmeaSentence = new Command("NMEA-0183 Sentence", "in");
        nmeaSentence.addParamAndInfo(new Param("NMEA-0183-string", "text/plain"));
        nmeaSentence.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(nmeaSentence);
        
        //NMEA-0183 parse response, can send out the parsed data of the sentence, (lattitude, longitude)
        //and the SenderURN (taken from the original In command)
        
        Command latlon = new Command("Latitude Longitude", "out");
        latlon.addParamAndInfo(new Param("LatitudeInfo", "text/plain"));
        latlon.addParamAndInfo(new Param("LongitudeInfo", "text/plain"));
        latlon.addParamAndInfo(new Param("SenderURN", "text/plain"));
        sp.addControlItemAndInfo(latlon);
        
        return sp;
    }
}
