package ist.palcom.datastreaming.filters;

/**
 * The Filter interface. It contains a method called
 * apply, which is responsible that a filter applies its functionality
 * onto the byte[] data.
 * 
 *
 */
public interface Filter {
    
    /**
     * This method is called by the filter before. A filter like a Box can apply
     * its functionality onto the incoming byte information. The resulting data
     * is handed to the next filter.
     * 
     * @param frame 
     */
    public void apply(byte[] frame);
}
