package ist.palcom.mal;

/**
 * A message whose data node holds other messages ('+'); Message.parse returns one for every
 * multipart message it reads.
 */
public class MultiPartMessage extends Message {
	public MultiPartMessage() {
		super(TYPE_MULTIPART);
	}
}
