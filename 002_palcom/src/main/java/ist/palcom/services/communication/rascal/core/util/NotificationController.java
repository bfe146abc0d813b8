package ist.palcom.services.communication.rascal.core.util;

import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;

import java.util.LinkedList;

/**
 * Holds back an agent's notifications until its setup is done; releaseBufferNE then hands them
 * to the agent in the order they came.
 */
public class NotificationController {
    private RascalAgent agent;
    private boolean setupDone;
    private LinkedList buffer = new LinkedList();

    public NotificationController(RascalAgent agent) {
        this.agent = agent;
    }

    public synchronized void setSetupDone(boolean setupDone) {
        this.setupDone = setupDone;
    }

    public synchronized boolean isSetupDone() {
        return setupDone;
    }

    /**
     * An event that comes after setup was done meanwhile is not held back.
     */
    public void bufferNE(NotificationEvent event) {
        synchronized (this) {
            if (!setupDone) {
                buffer.add(event);
                return;
            }
        }
        agent.notify(event);
    }

    public void releaseBufferNE() {
        NotificationEvent event;
        while ((event = next()) != null) {
            agent.notify(event);
        }
    }

    private synchronized NotificationEvent next() {
        return (NotificationEvent) buffer.poll();
    }
}
