package ist.palcom.palcomthreads;

/** Put to a thread when enableIOEvent timed out before its channel had data. */
public class IOTimeoutEvent extends Event {
}
