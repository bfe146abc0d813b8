package ist.palcom.datastreaming.filters;

import ist.palcom.datastreaming.qualitymanagement.EncodingQuality;

public abstract class EncodingFilter implements Filter {
    private Filter nextFilter; //the next Filter
    private byte[] filteredFrame; //the filtered frame
    
    public EncodingFilter(Filter nextFilter){
        this.nextFilter = nextFilter;
    }
    
    /**
     * This method is called by the filter before. A filter like a Box can apply
     * its functionality onto the incoming byte information. The resulting data
     * is handed to the next filter.
     *
     * @param frame
     */
    @Override
    public void apply(byte[] frame) {
        filteredFrame = applyConcrete(frame);
        
        if(filteredFrame != null)
            nextFilter.apply(filteredFrame);
    }
    
    public abstract byte[] applyConcrete(byte[] frame);
    
    public abstract void setEncodingQuality(EncodingQuality encodingQuality);
}
