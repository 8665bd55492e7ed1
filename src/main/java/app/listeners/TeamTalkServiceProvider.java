package app.listeners;

import app.messaging.ServiceBinding;

/** A screen's hold on the bound service, for the runnables that switch the service's state. */
public class TeamTalkServiceProvider {
    public ServiceBinding serviceBinding;
}
