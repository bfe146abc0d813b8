package ist.palcom.services.communication.rascal.core.sensor;

/**
 * A sensor could not be switched on or off.
 */
public class SensorEnablingException extends Exception {
    public SensorEnablingException(String message) {
        super(message);
    }
}
