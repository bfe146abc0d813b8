package ist.palcom.services.location.palgpsparser.datatypes;

/**
 * The position fields of a $GPGGA fix as they stand in the sentence: latitude "ddmm.mmmm" with
 * N/S, longitude "dddmm.mmmm" with E/W. All four are empty when the receiver has no fix.
 */
public class GPGGARecord extends Record {
	public String lattitude, lattitudeDirection, longitude, longitudeDirection;
}
