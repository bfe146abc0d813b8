package ist.palcom.palcomthreads;

/** Put to a thread when the channel given to enableIOEvent has data. */
public class IOAvailableEvent extends Event {
}
