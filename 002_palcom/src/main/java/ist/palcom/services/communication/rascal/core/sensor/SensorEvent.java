package ist.palcom.services.communication.rascal.core.sensor;

/**
 * What a sensor perceived.
 */
public abstract class SensorEvent {
}
