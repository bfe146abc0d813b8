package ist.palcom.services;

import ist.palcom.discovery.CommandEvent;

/**
 * Gets the commands a CommandListenerThread receives.
 */
public interface CommandEventListener {
	void commandReceived(CommandEvent event);
}
