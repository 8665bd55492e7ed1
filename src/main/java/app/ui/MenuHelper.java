/*
 * Abstract helper whose two untyped fields, receiver and host, change role with the constructor
 * used. With a Context it caches menu-item wrappers. With an AudioModeOption host it registers a
 * status receiver. With a count it holds a list of state entries. registerStatusReceiver
 * unregisters first, so repeated calls leave a single registration.
 */
package app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

import java.util.ArrayList;

public abstract class MenuHelper {

    public MenuHelper(Context context) {
        this.receiver = context;
    }

    public MenuHelper(AudioModeOption activity) {
        this.host = activity;
    }

    public abstract void onDestroy();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDetach();

    public abstract void onAttach();

    public abstract int getLayoutId();

    public abstract void setMenuCallback(app.state.StateCallback callback);

    public MenuHelper(int count) {
        this.host = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ((ArrayList) this.host).add(new app.state.StateEntry());
        }
    }

    /**
     * Holds either a Context for item wrapping or the NetworkStateReceiver once one is created.
     * Each method's casts assume the matching constructor was used.
     */
    public Object receiver;

    public Object host;

    public abstract IntentFilter createStatusFilter();

    /**
     * The IllegalArgumentException thrown for a receiver that is not registered is swallowed. The
     * field is cleared either way, so the next registration builds a fresh receiver.
     */
    public void unregisterStatusReceiver() {
        NetworkStateReceiver statusReceiver = (NetworkStateReceiver) receiver;
        if (statusReceiver != null) {
            try {
                ((AudioModeOption) host).context.unregisterReceiver(statusReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            receiver = null;
        }
    }

    /**
     * Wrappers are cached per CompatMenuItem in a map that is created lazily in host, so the same
     * item always gets the same wrapper. Any other MenuItem is returned unchanged.
     */
    public MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof app.items.CompatMenuItem) {
            app.items.CompatMenuItem key = (app.items.CompatMenuItem) item;
            if ((app.collection.SmallArrayMap) host == null) {
                host = new app.collection.SmallArrayMap(0);
            }
            MenuItem wrapper = (MenuItem) ((app.collection.SmallArrayMap) host).get(key);
            if (wrapper == null) {
                wrapper = new app.menu.MenuItemWrapper((Context) receiver, key);
                ((app.collection.SmallArrayMap) host).put(key, wrapper);
            }
            return wrapper;
        }
        return item;
    }

    public void registerStatusReceiver() {
        unregisterStatusReceiver();
        IntentFilter filter = createStatusFilter();
        // A filter with no actions has nothing to listen for, so no receiver is created or
        // registered. Because the old receiver was already removed above, this leaves none
        // registered.
        if (filter.countActions() == 0) {
            return;
        }

        if ((NetworkStateReceiver) receiver == null) {
            receiver = new NetworkStateReceiver(0, this);
        }

        ((AudioModeOption) host).context.registerReceiver((NetworkStateReceiver) receiver, filter);
    }
}
