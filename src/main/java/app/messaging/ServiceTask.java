package app.messaging;

import dk.galbemex.backend.TeamTalkService;

/**
 * A service call posted to the main thread. Kind 5: the user was active (a shake or motion), so the
 * presence is refreshed, which ends an automatic away status.
 */
public final class ServiceTask implements Runnable {
    public final TeamTalkService service;
    public final int kind;

    public ServiceTask(TeamTalkService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        service.refreshPresence();
    }
}
