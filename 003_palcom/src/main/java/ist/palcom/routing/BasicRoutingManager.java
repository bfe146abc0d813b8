/*
 * Sets up routing over exactly one MediaManager by handing it to SimpleRoutingManager as a
 * one-element list.
 */
package ist.palcom.routing;

import ist.palcom.mal.MediaManager;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.routing.util.SimpleRoutingManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Routing over a single MediaManager.
 */
public class BasicRoutingManager extends SimpleRoutingManager {
	public BasicRoutingManager(MediaManager mediaManager, PalcomScheduler scheduler) {
		// The ArrayList copy can grow, unlike the fixed-size view that Arrays.asList returns.
		super(new ArrayList(Arrays.asList(mediaManager)), scheduler, null);
	}
}
