package ist.palcom.services.location.palgpsparser.datatypes;

/**
 * A parsed NMEA-0183 sentence; type is its first field, e.g. "$GPGGA".
 */
public class Record {
	public String type;
}
