package app.messaging;

import dk.galbemex.backend.TeamTalkService;

/** Holds a reference to the TeamTalkService. */
public final class ServiceHolder {
    /**
     * Set once at construction.
     */
    public final TeamTalkService service;
    public ServiceHolder(TeamTalkService service) {
        this.service = service;
    }
}
