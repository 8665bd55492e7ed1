/*
 * Uses four untyped public fields whose meaning depends on how the instance was set up, and serves
 * several separate roles through them. As an async call dispatcher, cache is the ready deque and
 * queue the running deque: promoteAndRun moves calls from ready to running and hands them to a
 * thread pool it builds on first use, and finish and finishInFlight remove them and promote again.
 * As an action-mode adapter, callback is the platform ActionMode.Callback, and wrapperFor and
 * menuCache reuse one wrapper per mode and per menu. get assembles an UpdateManager from four
 * providers, and the installation-ID methods load or register an ID, then refresh it once its
 * config expires.
 */
package app.core2;

import android.content.Context;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import dk.galbemex.data.UpdateManager;

public final class CallDispatcher implements x1.b_2, j.a_2 {

    public Object cache;

    public Object queue;

    public Object callback;

    public Object menuCache;

    public static CallDispatcher instance;

    /**
     * Kind 5 sets up three empty deques (ready, running, and a third read only for its size). Any
     * other kind puts n0.b_2(10) in callback, r.i_2(0) in cache, an empty list in queue and a
     * HashSet in menuCache.
     */
    public CallDispatcher(int kind) {

        switch (kind) {
            case 5:
                cache = new ArrayDeque();
                queue = new ArrayDeque();
                menuCache = new ArrayDeque();
                return;
            default:
                callback = new n0.b_2(10);
                cache = new r.i_2(0);
                queue = new ArrayList();
                menuCache = new HashSet();
                return;
        }
    }

    /**
     * Walks the graph depth-first and adds each node only after every neighbour listed for it in
     * cache, so nodes_ ends with dependencies ahead of dependents. visitedNodes holds only the
     * current recursion path, and meeting a node already on it means a cycle. Example: A→B→C gives
     * nodes_ = [C, B, A]; if C also lists A, the walk reaches A while A is still on the path and
     * throws. A node already in nodes_ is skipped, so a shared dependency is added once.
     */
    public void addInDependencyOrder(Object node, ArrayList nodes_, HashSet visitedNodes) {
        if (nodes_.contains(node)) {
            return;
        }
        if (visitedNodes.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        visitedNodes.add(node);
        ArrayList neighbours = (ArrayList) ((r.i_2) cache).get(node);
        if (neighbours != null) {
            for (int i = 0, size = neighbours.size(); i < size; i++) {
                addInDependencyOrder(neighbours.get(i), nodes_, visitedNodes);
            }
        }
        // Taking node off the path once its neighbours are done lets another branch reach it later
        // without a false cycle report.
        visitedNodes.remove(node);
        nodes_.add(node);
    }

    /**
     * Removal happens under the lock so it cannot interleave with promoteAndRun's moves between
     * deques. A call that is not in calls fails with AssertionError before any promotion;
     * otherwise the freed slot lets promoteAndRun start waiting calls.
     */
    public void finishInFlight(ArrayDeque calls, Object call) {

        boolean foundCall;
        synchronized (this) {
            foundCall = calls.remove(call);
        }
        if (!(foundCall)) throw new AssertionError("Call wasn't in-flight!");
        promoteAndRun();
    }

    @Override
    public final boolean c(j.b_2 mode, MenuItem menuItem) {

        // The menu item is wrapped anew on every click, while the mode wrapper and the menu
        // wrappers are reused.
        return ((ActionMode.Callback) callback).onActionItemClicked(wrapperFor(mode),
                new k.t_2(((Context) cache), ((i0.a_2) menuItem)));
    }

    @Override
    public final boolean d(j.b_2 mode, Menu menu) {

        ActionMode.Callback callback_ = ((ActionMode.Callback) callback);
        j.f_2 wrapperFor = wrapperFor(mode);
        // menuCache maps each raw menu to one wrapper, shared with i, so onCreateActionMode and
        // onPrepareActionMode receive the same Menu object for the same menu.
        Menu menu_ = (Menu) ((r.i_2) menuCache).get(menu);
        if (menu_ == null) {
            menu_ = new k.b0_2(((Context) cache), ((k.m_2) menu));
            ((r.i_2) menuCache).put(menu, menu_);
        }
        return callback_.onCreateActionMode(wrapperFor, menu_);
    }

    public final void finish(c6.g call) {

        // Undoes the increment promoteAndRun made when it started the call, then frees the call's
        // running slot; the counter is lowered before promotion runs again.
        call.g.decrementAndGet();
        finishInFlight(((ArrayDeque) queue), call);
    }

    public final j.f_2 wrapperFor(j.b_2 mode) {

        // The linear search compares field b by identity, so every callback for one mode reaches
        // the same wrapper; a new wrapper is made and kept in queue only the first time a mode is
        // seen.
        for (Object element : ((ArrayList) queue)) {
            if (element != null) if (((j.f_2) element).b == mode)
                return (j.f_2) element;
        }
        j.f_2 result = new j.f_2(((Context) cache), mode);
        ((ArrayList) queue).add(result);
        return result;
    }

    public final void promoteAndRun() {

        byte[] bytes = z5.b_2.a;
        ArrayList executableCalls = new ArrayList();

        synchronized (this) {
            // Moves ready calls to running while fewer than 64 run and the call's count is below 5.
            Iterator i = ((ArrayDeque) cache).iterator();
            k5.h.d(i, "readyAsyncCalls.iterator()");
            while (i.hasNext()) {
                c6.g asyncCall = (c6.g) i.next();

                // The 64 cap is checked before each candidate, so once the running deque is full
                // every remaining call stays ready.
                if (((ArrayDeque) queue).size() >= 64) break;
                // A call whose counter is already 5 or more is skipped, not a stop, so later ready
                // calls can still be promoted. Example: ready [A(5), B(0)] with 10 running
                // promotes only B and leaves A queued.
                if (asyncCall.g.get() < 5) {
                    i.remove();
                    asyncCall.g.incrementAndGet();
                    executableCalls.add(asyncCall);
                    ((ArrayDeque) queue).add(asyncCall);
                }
            }
            synchronized (this) {
                ((ArrayDeque) queue).size();
                ((ArrayDeque) menuCache).size();
            }
        }
        // Calls are submitted after the lock is released, so executing or rejecting them happens
        // outside this monitor except for the short executor lookup.
        int i = 0, size = executableCalls.size();
        if (i < size) {
            do {
                c6.g asyncCall = (c6.g) executableCalls.get(i);
                ThreadPoolExecutor executorService;
                synchronized (this) {
                    // The pool is created on first use with no core threads, no thread limit, a
                    // 60-second idle timeout and a SynchronousQueue, so each submitted call goes
                    // straight to an idle or new thread instead of waiting in a queue.
                    if (((ThreadPoolExecutor) callback) == null) {
                        TimeUnit timeout = TimeUnit.SECONDS;
                        SynchronousQueue workQueue = new SynchronousQueue();
                        StringBuilder b_1 = new StringBuilder();
                        b_1.append(z5.b_2.g_2);
                        b_1.append(" Dispatcher");
                        String name = b_1.toString();
                        k5.h.e(name, "name");
                        z5.a_2 threadFactory = new z5.a_2(name, false);
                        callback = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L,
                                timeout, workQueue, threadFactory);
                    }
                    executorService = ((ThreadPoolExecutor) callback);
                    k5.h.b(executorService);
                }

                asyncCall.getClass();
                c6.j_2 call = asyncCall.h;
                InterruptedIOException interruptedIOException_;
                boolean executed = false;
                try {
                    // On rejection the failure reaches call.i and asyncCall.f.g as an
                    // InterruptedIOException whose cause is the RejectedExecutionException.
                    executorService.execute(asyncCall);
                    executed = true;
                } catch (RejectedExecutionException e) {

                    interruptedIOException_ = new InterruptedIOException("executor rejected");
                    interruptedIOException_.initCause(e);
                    call.i(interruptedIOException_);
                    ((l6.g) asyncCall.f.g).c(interruptedIOException_);
                } finally {
                    // Only a call that did not start is finished here.
                    if (!executed) {
                        // finish lowers the counter, removes the call from the running deque and
                        // promotes again, so a rejected call gives its slot to the next ready
                        // call.
                        call.f.f.finish(asyncCall);
                    }
                }
            } while (++i < size);
        }
    }

    @Override
    public final Object get() {

        // Each call builds a new UpdateManager and resolves all four dependencies from their
        // providers at that moment.
        Executor executor = (Executor) ((x4.a_2) callback).get();
        b2.c_2 store = (b2.c_2) ((x4.a_2) cache).get();
        a2.d_2 scheduler = (a2.d_2) ((a2.d_2) queue).get();
        c2.c_2 guard = (c2.c_2) ((x4.a_2) menuCache).get();
        UpdateManager manager = new UpdateManager();
        manager.executor = executor;
        manager.store = store;
        manager.scheduler = scheduler;
        manager.guard = guard;
        return manager;
    }

    /**
     * Going through wrapperFor gives destroy the same wrapper that the create, prepare and click
     * callbacks saw; the wrapper stays in queue afterwards.
     */
    @Override
    public final void h(j.b_2 mode) {
        ((ActionMode.Callback) callback).onDestroyActionMode(wrapperFor(mode));
    }

    @Override
    public final boolean i(j.b_2 mode, Menu menu) {

        ActionMode.Callback callback_ = ((ActionMode.Callback) callback);
        j.f_2 wrapperFor = wrapperFor(mode);
        Menu menu_ = (Menu) ((r.i_2) menuCache).get(menu);
        if (menu_ == null) {
            menu_ = new k.b0_2(((Context) cache), ((k.m_2) menu));
            ((r.i_2) menuCache).put(menu, menu_);
        }
        return callback_.onPrepareActionMode(wrapperFor, menu_);
    }

    public final String getInstallationId() {

        l.j2_2 holder = ((l.j2_2) queue);
        InstallationClient repeater = ((InstallationClient) callback);
        c6.n_2 gatewayConfig = ((c6.n_2) menuCache);
        i2.q_2.g(gatewayConfig != null);
        i2.q_2.g(((c6.n_2) menuCache) != null);
        c6.n_2 config = ((c6.n_2) menuCache);
        // Fails with NullPointerException if menuCache holds no config yet, which happens until
        // initInstallationId or other code has set one.
        Objects.requireNonNull(config);
        // At or after config.a, compared with the current epoch milliseconds, the config is
        // refreshed through Backoff. Without a repeater config the attempt counts as failed, and
        // on failure the old config stays and its d is still returned.
        if (System.currentTimeMillis() >= config.a) {
            Interaction interaction = new Interaction();
            interaction.start();
            try {
                boolean ok;
                if (repeater.config == null) {
                    ok = false;
                } else {
                    ok = Backoff.run(new android.support.v4.media.session.r_2(repeater, 27, interaction));
                    if (!(ok)) interaction.tracker.record(ErrorKind.RPC_EXPONENTIAL_BACKOFF_FAILED);
                }
                if (ok) menuCache = (repeater.config);
            } finally {
                // The interaction is finished and reported whether the refresh succeeded, failed
                // or threw.
                interaction.finish();
                holder.w(EventType.INSTALLATION_ID_REFRESH_TEMPORARY_TOKEN, interaction);
            }
        }
        i2.q_2.g(!(((c6.n_2) menuCache) == null));
        return (String) ((c6.n_2) menuCache).d;
    }

    public final void initInstallationId() {

        InstallationClient repeater = ((InstallationClient) callback);
        InstallationStore gateway = ((InstallationStore) cache);
        l.j2_2 holder = ((l.j2_2) queue);
        Interaction interaction = new Interaction();
        interaction.start();
        try {
            // A stored config wins: it is kept in menuCache and no registration happens, and the
            // outer finally still reports INSTALLATION_ID_INIT.
            c6.n_2 cachedConfig = gateway.load(interaction);
            if (cachedConfig != null) {
                menuCache = cachedConfig;
                return;
            }
            Interaction interaction2 = new Interaction();
            interaction2.start();
            try {
                byte[] randomBytes = new byte[17];
                RandomHolder.random.nextBytes(randomBytes);
                // Sets the high four bits of the first byte to 0111.
                randomBytes[0] = ((byte) ((randomBytes[0] & 15) | 112));

                // The 17 bytes encode with flags 11 (URL_SAFE, NO_WRAP, NO_PADDING) to 23
                // characters, and the first 22 are kept, covering 132 bits. Because the first
                // byte's top bits are 0111, the ID always starts with c, d, e or f.
                String installationId = String.valueOf(Base64.encodeToString(randomBytes, 11)
                        .substring(0, 22));

                RegistrationRequest request = new RegistrationRequest(installationId);
                RegisterCall registerCall = new RegisterCall();
                registerCall.client = repeater;
                registerCall.request = request;
                registerCall.interaction = interaction2;
                boolean success = Backoff.run(registerCall);
                if (!(success)) interaction2.addError(ErrorKind.RPC_EXPONENTIAL_BACKOFF_FAILED);

                // A failed registration records both errors and returns without changing menuCache
                // or the store.
                if (!(success)) {
                    interaction2.addError(ErrorKind.RPC_ERROR);
                    return;
                }
                c6.n_2 newConfig = (repeater.config);
                // menuCache takes repeater.config even when it is null, but only a non-null config
                // is saved.
                menuCache = newConfig;

                if (!(newConfig != null)) return;
                gateway.save(newConfig, interaction2);
            } finally {
                // The inner interaction is reported as INSTALLATION_ID_REGISTER_NEW_ID before the
                // outer finally reports INSTALLATION_ID_INIT.
                interaction2.finish();
                holder.w(EventType.INSTALLATION_ID_REGISTER_NEW_ID, interaction2);
            }
        } finally {
            interaction.finish();
            holder.w(EventType.INSTALLATION_ID_INIT, interaction);
        }
    }

    /**
     * Leaves every field null, so the public fields must be assigned before any method that casts
     * them runs.
     */
    public CallDispatcher() {
    }
}
