package app.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;

/**
 * Holds connection to the underlying service.
 * Off the main thread, {@link #getService()} waits up to two seconds for the service connection.
 */
public final class ServiceBinding implements ServiceConnection {
    public TeamTalkService service;
    public String userName = "default";
    public final Object lock = new Object();
    public boolean connected = false;
    public final ServiceCallback listener;

    public ServiceBinding(ServiceCallback listener) {
        this.listener = listener;
    }

    /**
     * The service is initialized asynchronously after binding
     *
     * @return The service, or null if it is not yet connected
     */
    public final TeamTalkService getService() {
        synchronized (lock) {
            if (service == null) {
                // On the main thread this never blocks; it returns null at once if not yet
                // connected.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // On UI-thread
                } else {
                    try {
                        // Wakes early on notifyAll from connect or disconnect; it can still return
                        // null after the timeout.
                        lock.wait(2000);
                    } catch (InterruptedException e) {
                        // An interrupt surfaces as an unchecked exception to the caller.
                        throw new RuntimeException(e);
                    }
                }
            }
            return service;
        }
    }

    /**
     * Set username. Applied to the service now or once it connects
     *
     * @param aUserName username to set
     */
    public final void setUserName(final String aUserName) {
        // A null name is ignored and the previous one is kept.
        if (aUserName == null) return;
        // Stored even while disconnected; onServiceConnected applies it later.
        this.userName = aUserName;
        synchronized (lock) {
            if (service != null) {
                service.setUserName(userName);
            }
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // Assumes a local binder of type ServiceBinder.
        ServiceBinder binder = (ServiceBinder) iservice;
        synchronized (lock) {
            service = binder.service;
            service.setUserName(userName);
            // Releases any getService callers waiting off the main thread.
            lock.notifyAll();
        }
        Integer.toHexString(service.ttclient.hashCode());
        TeamTalkBase.getVersion();
        connected = true;
        listener.onServiceConnected(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        TeamTalkService service;
        synchronized (lock) {
            service = this.service;
        }

        // The listener receives the outgoing service, possibly null, before the reference is
        // cleared.
        listener.onServiceDisconnected(service);
        connected = false;
        if (service != null) {
            Integer.toHexString(service.ttclient.hashCode());
        }
        synchronized (lock) {
            this.service = null;
            // Waiting getService callers wake and see null.
            lock.notifyAll();
        }
    }
}
