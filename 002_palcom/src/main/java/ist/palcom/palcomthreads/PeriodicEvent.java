package ist.palcom.palcomthreads;

/** Put to a thread once per period after enablePeriodicEvents. */
public class PeriodicEvent extends Event {
}
