package ist.palcom.palcomthreads;

/**
 * A PalcomThread at the scheduler's single priority.
 */
public abstract class PalcomPriorityThread extends PalcomThread {
}
