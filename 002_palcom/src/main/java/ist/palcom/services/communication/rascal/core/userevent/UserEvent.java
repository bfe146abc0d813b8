package ist.palcom.services.communication.rascal.core.userevent;

/**
 * Something the user asked for in the agent's GUI, handed to RascalAgent.handleUE.
 */
public abstract class UserEvent {
}
