package ist.palcom.palcomthreads;

/**
 * Something put to a PalcomThread or a Mailbox; subclasses carry the data.
 */
public class Event {
}
