package ist.palcom.services.communication.rascal.core.userevent;

/**
 * The user asked that the agent's policies be loaded again.
 */
public class ReloadPoliciesUE extends UserEvent {
}
