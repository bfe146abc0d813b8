package ist.palcom.datastreaming.filters;

/**
 * The abstract CascadeFilter class. It implements Filter in a way that
 * it can be plugged in between to boxes or filters. A box apply()s
 * its function onto the data and gives the result to its next Filter.
 * 
 * The programmer does not have
 * to implement a new class for this Filter. Instead, there is only
 * the applyConcrete() method he has to implement.
 * 
 *
 */
public abstract class CascadeFilter implements Filter {

    private Filter nextFilter;
    private byte[] filteredFrame;

    public CascadeFilter(Filter nextFilter) {
        this.nextFilter = nextFilter;
    }

    /**
     * This method is called by the filter before. A filter like a Box can apply
     * its functionality onto the incoming byte information. The resulting data
     * is handed to the next filter.
     *
     * @param frame
     */
    public void apply(byte[] frame) {
        filteredFrame = applyConcrete(frame);

        nextFilter.apply(filteredFrame);
    }

    public abstract byte[] applyConcrete(byte[] frame);

}
