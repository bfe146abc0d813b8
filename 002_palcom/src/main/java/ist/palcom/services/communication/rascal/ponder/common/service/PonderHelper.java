package ist.palcom.services.communication.rascal.ponder.common.service;

/**
 * The helper of the Ponder policy service, under the name
 * "ist.palcom.services.communication.rascal.ponder.common.service.Ponder".
 */
public interface PonderHelper {
    /** Loads the policies again. */
    void reloadPolicies();
}
