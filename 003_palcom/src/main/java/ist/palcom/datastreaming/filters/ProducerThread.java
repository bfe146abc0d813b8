/*
 * Abstract base for scheduled threads that produce frames and push them into a filter chain, and
 * that list and accept Products and a frame rate.
 */
package ist.palcom.datastreaming.filters;

import ist.palcom.palcomthreads.PalcomPriorityThread;

public abstract class ProducerThread extends PalcomPriorityThread {
    /**
     * Subclasses hand each completed frame to this filter's apply(), as StreamReceiver does.
     */
    protected Filter nextFilter;
    public ProducerThread(Filter nextFilter){
        super();
        this.nextFilter = nextFilter;
    }
    @Override
    public abstract void run();
    public abstract Product[] getProducts();
    public abstract void setProduct(Product product);
    public abstract void setFrameRate(int frameRate);
}
