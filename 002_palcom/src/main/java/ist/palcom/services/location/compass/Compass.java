package ist.palcom.services.location.compass;

/**
 * Source of compass readings, which it reports to the CompassService set as its callback.
 */
public interface Compass
{
	void doStart();

	void doStop();

	/**
	 * Sets the callback object of the class.
	 * @param callback The CompassService object.
	 */
	void setCallback(CompassService callback);
}
