/*
 * Runs each location device in a Customer device over UDP, connects to one of its services,
 * invokes commands and reads the out-commands the customer sees. The compass is checked by
 * stepping and stopping, the GPS parser by answering only the full GGA sentence, and the geo
 * converter by giving UTM, SYSTEM34J and BNG figures within a metre of GeoConversionTest's. The
 * device is kept in a field so that stopDevices can stop it along with the customer.
 */
package ist.palcom.services.location;

import static ist.palcom.services.Customer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ist.palcom.device.AbstractDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.Customer;
import ist.palcom.services.location.gpsparser.GPSParserDevice;
import ist.palcom.services.location.palgeoconversion.GeoConverterDevice;

import org.junit.After;
import org.junit.Test;

/**
 * The compass, GPS parser and geo converter devices, each called by a customer device over UDP.
 */
public class LocationDevicesTest {
	private final Customer customer = new Customer();
	private AbstractDevice device;

	@After
	public void stopDevices() {
		device.stop();
		customer.stop();
	}

	private ServiceProxy start(AbstractDevice device, String service) throws InterruptedException {
		this.device = device;
		customer.start(device);
		// The service URN is the device's URN, a slash and the service name.
		return customer.connect(new URN(device.getDeviceInfo().getURN() + "/" + service));
	}

	private double number(Command command, String param) {
		// Parses the text of the named parameter, so a parameter that is not a number fails with
		// NumberFormatException.
		return Double.parseDouble(text(command, param));
	}

	@Test
	public void simulatedCompassStepsItsHeadingAndStopsOnCommand() throws InterruptedException {
		CompassDevice compass = new CompassDevice(new String[] { "1" });
		ServiceProxy sp = start(compass, "compassservice");
		double heading = number(customer.out("Compass Message"), "Heading");
		// Consecutive messages differ in heading by exactly 0.5 (delta 0).
		assertEquals(heading + 0.5, number(customer.out("Compass Message"), "Heading"), 0);
		customer.invoke(sp, "Stop Compass Receiver");
		// The sleep lets messages already under way arrive, clearing drops them, and then no
		// command may come for 1200 ms.
		Thread.sleep(700);
		customer.seen.clear();
		assertNull(customer.poll(CommandEvent.class, e -> true, 1200));
		// a sentence from a compass, whole numbers and fractions
		Customer.onScheduler(compass, () -> compass.compassService.compassstring("123 4 -5.25"));
		// Whole numbers come back as decimals: "123 4 -5.25" gives 123.0, 4.0 and -5.25.
		Command message = customer.out("Compass Message");
		assertEquals("123.0 4.0 -5.25", text(message, "Heading") + " " + text(message, "Pitch") + " " + text(message, "Roll"));
	}

	@Test
	public void gpsParserAnswersGgaAndSurvivesOtherSentences() throws InterruptedException {
		ServiceProxy sp = start(new GPSParserDevice() {}, "gpsparser");
		String sender = "urn:palcom://asker";
		// An RMC sentence and a cut-short GGA come first; the full GGA that follows still gets its
		// position back as text, together with the sender URN passed in.
		customer.invoke(sp, "NMEA-0183 Sentence", "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A", sender);
		customer.invoke(sp, "NMEA-0183 Sentence", "$GPGGA,123519,4807.038,N,01131.000*47", sender);
		customer.invoke(sp, "NMEA-0183 Sentence", "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47", sender);
		Command out = customer.out("Latitude Longitude");
		assertEquals("4807.038,N 01131.000,E " + sender,
				text(out, "LatitudeInfo") + " " + text(out, "LongitudeInfo") + " " + text(out, "SenderURN"));
	}

	@Test
	public void geoConverterAnswersEachTargetSystem() throws InterruptedException {
		ServiceProxy sp = start(new GeoConverterDevice() {}, "geoconverterservice");
		// Aarhus (56.172072392239 N, 10.188743183853 E) and London (51.5080 N, 0.1281 W), as the
		// GPS parser gives them; the figures are those of GeoConversionTest.
		customer.invoke(sp, "Latitude Longitude", "5610.32434353,N", "01011.32459103,E", "UTM", "urn:palcom://asker");
		Command utm = customer.out("UTM Out");
		assertEquals(573888.82, number(utm, "UTM Easting"), 1);
		assertEquals(6226073.98, number(utm, "UTM Northing"), 1);
		assertEquals(10.188743, number(utm, "Longitude Degrees"), 1e-6);
		customer.invoke(sp, "Latitude Longitude", "5610.32434353,N", "01011.32459103,E", "SYSTEM34J", "urn:palcom://asker");
		Command system34 = customer.out("SYSTEM34J Out");
		// SYSTEM34 X carries the UTM northing and Y the easting.
		assertEquals(6226073.98, number(system34, "SYSTEM34 X"), 1);
		assertEquals(573888.82, number(system34, "SYSTEM34 Y"), 1);
		// 5130.48,N is 51 + 30.48/60 = 51.508, and 00007.686,W is 7.686/60 = 0.1281 west.
		customer.invoke(sp, "Latitude Longitude", "5130.48,N", "00007.686,W", "BNG", "urn:palcom://asker");
		Command bng = customer.out("BNG Out");
		assertEquals(530006.22, number(bng, "TM Easting"), 1);
		assertEquals(180446.28, number(bng, "TM Northing"), 1);
		assertEquals("urn:palcom://asker", text(bng, "SenderURN"));
	}
}
