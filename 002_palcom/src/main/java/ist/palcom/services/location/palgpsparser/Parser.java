package ist.palcom.services.location.palgpsparser;

import ist.palcom.services.location.palgpsparser.datatypes.GPGGARecord;
import ist.palcom.services.location.palgpsparser.datatypes.Record;
import ist.palcom.services.location.palgpsparser.exceptions.ParseException;
import ist.palcom.services.location.palgpsparser.exceptions.UnsupportedTypeException;

/**
 * Parses NMEA-0183 sentences whose "*hh" checksum has been cut off. Only $GPGGA is known.
 */
public class Parser {

	/**
	 * A $GPGGA sentence has 15 comma-separated fields (type, time, latitude, N/S, longitude, E/W,
	 * quality, satellites, HDOP, altitude, M, geoid separation, M, DGPS age, DGPS station).
	 * The position fields are either all empty (no fix) or numbers with their hemisphere letter.
	 */
	public static Record parseNMEA(String sentence) throws UnsupportedTypeException, ParseException {
		String[] fields = sentence.split(",", -1);
		if (!fields[0].equals("$GPGGA"))
			throw new UnsupportedTypeException("Unsupported NMEA sentence type: " + fields[0]);
		if (fields.length != 15 || !(fields[2] + "," + fields[3] + "," + fields[4] + "," + fields[5])
				.matches(",,,|\\d{4}(\\.\\d+)?,[NS],\\d{5}(\\.\\d+)?,[EW]"))
			throw new ParseException("Malformed $GPGGA sentence: " + sentence);
		GPGGARecord record = new GPGGARecord();
		record.type = fields[0];
		record.lattitude = fields[2];
		record.lattitudeDirection = fields[3];
		record.longitude = fields[4];
		record.longitudeDirection = fields[5];
		return record;
	}
}
