package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.core.userevent.UserEvent;

/**
 * Takes what the user asks for in the agent's window.
 */
public interface GuiUEHandler {
    void handleUE(UserEvent ue);
}
