/*
 * Calls Parser.parseNMEA directly: a GGA sentence gives a GPGGARecord with the position as text,
 * another type throws UnsupportedTypeException, and a malformed GGA throws a ParseException whose
 * message contains the input. Reading past the last token of a compass sentence throws
 * NoSuchElementException.
 */
package ist.palcom.services.location;

import static org.junit.Assert.*;

import ist.palcom.services.location.compass.tokenizer.Tokenizer;
import ist.palcom.services.location.palgpsparser.Parser;
import ist.palcom.services.location.palgpsparser.datatypes.GPGGARecord;
import ist.palcom.services.location.palgpsparser.exceptions.ParseException;
import ist.palcom.services.location.palgpsparser.exceptions.UnsupportedTypeException;

import java.util.NoSuchElementException;

import org.junit.Test;

public class ParserTest {

	@Test
	public void ggaGivesPosition() throws Exception {
		GPGGARecord r = (GPGGARecord) Parser.parseNMEA("$GPGGA,123519,5610.3250,N,01011.3219,E,1,08,0.9,545.4,M,46.9,M,,");
		// The type keeps its leading "$", and each position field stays as the text it was in the
		// sentence.
		assertEquals("$GPGGA", r.type);
		assertEquals("5610.3250,N,01011.3219,E", r.lattitude + "," + r.lattitudeDirection + "," + r.longitude + "," + r.longitudeDirection);
	}

	@Test(expected = UnsupportedTypeException.class)
	public void otherTypeIsUnsupported() throws Exception {
		Parser.parseNMEA("$GPRMC,123519,A,5610.3250,N,01011.3219,E,022.4,084.4,230394,003.1,W");
	}

	@Test
	public void malformedGgaIsRejected() throws Exception {
		// One sentence has too few fields; the other has X where the latitude direction belongs.
		for (String s : new String[] { "$GPGGA,123519,5610.3250,N", "$GPGGA,123519,5610.3250,X,01011.3219,E,1,08,0.9,545.4,M,46.9,M,," })
			try {
				Parser.parseNMEA(s);
				// Reached only when no ParseException was thrown.
				fail(s);
			} catch (ParseException e) {
				assertTrue(e.getMessage().contains(s));
			}
	}

	@Test(expected = NoSuchElementException.class)
	public void compassSentenceWithoutRollEnds() {
		// Heading and pitch only, so the third next() has no roll to read.
		Tokenizer tk = new Tokenizer("12.5 0.5");
		tk.next();
		tk.next();
		tk.next();
	}
}
