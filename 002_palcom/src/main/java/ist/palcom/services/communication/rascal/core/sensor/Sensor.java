package ist.palcom.services.communication.rascal.core.sensor;

/**
 * A source of events that a sensor handler behaviour polls.
 */
public interface Sensor {
    /** The oldest pending event, or null when there is none. */
    SensorEvent nextEvent();

    void setEnabled(boolean enabled) throws SensorEnablingException;
}
