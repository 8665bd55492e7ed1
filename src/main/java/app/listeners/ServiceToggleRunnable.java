/*
 * Switches the bound service on or off when run. Mode 0 activates it, and mode 1 or any other
 * value deactivates it. If the binding has no service yet, nothing happens. owner.serviceBinding
 * is read without a null check, so it must be set before run is called.
 */
package app.listeners;

import dk.galbemex.backend.TeamTalkService;

/** Calls the service's toggle with the value fixed by the mode. */
public final class ServiceToggleRunnable implements Runnable {
    public final int mode;
    public final TeamTalkServiceProvider owner;

    public ServiceToggleRunnable(TeamTalkServiceProvider owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                // The service is fetched on each run rather than stored, so a service bound after
                // construction is still reached.
                TeamTalkService service1 = owner.serviceBinding.getService();
                if (service1 != null) service1.setActive(true);
                break;
            case 1:
                TeamTalkService service2 = owner.serviceBinding.getService();
                if (service2 != null) service2.setActive(false);
                break;
            default:
                TeamTalkService service3 = owner.serviceBinding.getService();
                if (service3 != null) service3.setActive(false);
                break;
        }
    }
}
