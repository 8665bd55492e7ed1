/*
 * A Binder that carries a TeamTalkService reference, so whoever holds this binder can reach the
 * service object.
 */
package app.messaging;

import android.os.Binder;

import dk.galbemex.backend.TeamTalkService;

public final class ServiceBinder extends Binder {
    public final TeamTalkService service;

    public ServiceBinder(final TeamTalkService service) {
        this.service = service;
    }

}
