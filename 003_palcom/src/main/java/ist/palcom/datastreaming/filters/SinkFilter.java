package ist.palcom.datastreaming.filters;

/**
 * The SinkFilter is the last Filter in the Chain. It
 * determines how the data is persisted or send to
 * a remote device.
 *
 */
public interface SinkFilter extends Filter {

    /**
     * This method writes the information
     * 
     * @param frame The byte information that should be written
     */

    public void apply(byte[] frame);
}
