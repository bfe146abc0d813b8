package ist.palcom.services.communication.rascal.comm;

import ist.palcom.services.communication.rascal.core.sensor.Sensor;
import ist.palcom.services.communication.rascal.core.sensor.SensorEnablingException;
import ist.palcom.services.communication.rascal.core.sensor.SensorEvent;

import jade.core.Agent;
import jade.core.ServiceException;

import java.util.LinkedList;

/**
 * Senses the messages and heart beats of the communication service. While enabled it is set in
 * the service, which puts each one here; every event put also goes to the agent as an object,
 * so that its blocked behaviours run again.
 */
public class MessageSensor implements Sensor {
    private Agent agent;
    private String name;
    private LinkedList events = new LinkedList();

    public MessageSensor(Agent agent, String name) {
        this.agent = agent;
        this.name = name;
    }

    public Agent getAgent() {
        return agent;
    }

    public void put(SensorEvent event) {
        synchronized (events) {
            events.add(event);
        }
        agent.putO2AObject(event);
    }

    public SensorEvent nextEvent() {
        synchronized (events) {
            return (SensorEvent) events.poll();
        }
    }

    public void setEnabled(boolean enabled) throws SensorEnablingException {
        try {
            CommunicationHelper helper = (CommunicationHelper) agent.getHelper(
                    "ist.palcom.services.communication.rascal.comm.Communication");
            helper.setSensor(enabled ? this : null);
        } catch (ServiceException e) {
            throw new SensorEnablingException(name + ": " + e.getMessage());
        }
    }
}
