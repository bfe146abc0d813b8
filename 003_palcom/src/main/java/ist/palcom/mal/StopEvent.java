package ist.palcom.mal;

import ist.palcom.palcomthreads.Event;

/**
 * Tells a CommunicationThread to close its medium and end.
 */
public class StopEvent extends Event {
}
