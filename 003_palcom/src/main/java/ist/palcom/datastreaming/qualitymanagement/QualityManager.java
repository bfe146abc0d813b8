package ist.palcom.datastreaming.qualitymanagement;

import ist.palcom.datastreaming.filters.EncodingFilter;
import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.datastreaming.filters.Product;

/**
 * This is the top level class for all Quality Managers within the system.
 * <p>Each route has a QualityManager associating itself with the various components along the route.</p>
 * 
 * <p>A Quality Manager uses state information to re-configure the system to improve QoS.</p>
 */
public abstract class QualityManager
{
	/**
	 * Both components are held by reference, so every setter below changes the live route rather
	 * than a copy.
	 */
	protected ProducerThread producer;
	protected EncodingFilter encodingFilter;
	
	
	/**
	 * Create a new Quality Manager for a route.
	 * <p>The ProducerThread and EncodingFilter are passed as references.</p>
	 * 
	 * @param producer the source of frames, that controls streaming speed and product
	 * @param encodingFilter the encoder for formating the streamed responses
	 */
	public QualityManager( ProducerThread producer, EncodingFilter encodingFilter)
	{
		// No null check here. A null producer or encoder only fails later, when a setter or
		// getProducts is called.
		this.producer = producer;
		this.encodingFilter = encodingFilter;
	}
	
	/**
	 * Handle a QualityEvent and use it to instigate a change in the running system.
	 * @param event The Quality Event
	 */
	public abstract void handleEvent( QualityEvent event );
	
	/**
	 * Set the desired frame rate of the producer thread
	 */
	public void setFrameRate( int frameRate )  { producer.setFrameRate( frameRate); }
	
	/**
	 * Set the product of the producer thread
	 */	
	public void setProduct( Product product ) { producer.setProduct( product); }
	
	/**
	 * Set the configuration quality of the encoder.
	 */
	public void setEncodingQuality( EncodingQuality encodingQuality) { encodingFilter.setEncodingQuality( encodingQuality); }
	
	/**
	 * Get possible Products from the producer thread.
	 */
	public Product[] getProducts() { return producer.getProducts(); }
}
