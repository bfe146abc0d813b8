package ist.palcom.datastreaming.qualitymanagement;

/**
 * QualityEvents are a generic interface used to alert managers that the 
 * environment has changed in some way.
 * <p>These could be things such as CPU usage increases, processes degrading, etc</p>
 */
public interface QualityEvent
{
}
