package ist.palcom.services.tilessimulator.services;

import ist.palcom.palcomthreads.Event;

/**
 * A touch of a tile in the pool; it reaches the tile's TouchService, if it has one.
 */
public class OneTouchEvent extends Event {
}
