package app.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import dk.galbemex.backend.TeamTalkService;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Returns an ArrayList of address strings: IPv4 first, then IPv6. Each family is deduplicated and
 * keeps resolution order.
 */
public final class HostAddressResolver implements Callable
{
    /** Context captured for the network query. */
    public final Context context;
    /** Host string to resolve. */
    public final String host;

    /** Builds a one-shot DNS resolution task for the target host. */
    public HostAddressResolver(Context ctx, String hostname) {
        context = ctx;
        host = hostname;
    }

    /** Resolves the host, preferring the active network, and returns IPv4 then IPv6 addresses. */
    @Override
    public final Object call() throws UnknownHostException
    {
        InetAddress[] resolved;
        Pattern pattern = TeamTalkService.PATTERN;
        Context ctx = context;
        String name = host;
        // Try the active network first, then fall back to the default resolver.
        if (ctx != null) {
            try {
                // Any Throwable here is swallowed and the default resolver is used instead. This
                // includes a missing service or a method absent on older API levels.
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    Network net = cm.getActiveNetwork();
                    if (net != null)
                        resolved = net.getAllByName(name);
                    else
                        resolved = null;
                } else
                    resolved = null;
            } catch (Throwable t) {
                t.getMessage();
                resolved = null;
            }
        } else
            resolved = null;
        // An empty answer from the active network also falls back. The default resolver throws
        // UnknownHostException to the caller when the name cannot be resolved.
        if (resolved == null || resolved.length == 0)
            resolved = InetAddress.getAllByName(name);
        ArrayList ips4 = new ArrayList();
        ArrayList ips6v = new ArrayList();
        for (InetAddress addr : resolved) {
            // Collect unique IPv4 addresses.
            if (addr instanceof Inet4Address) {
                String scoped = addr.getHostAddress();
                if (scoped != null && !ips4.contains(scoped))
                    ips4.add(scoped);
            }
            // Collect unique IPv6 addresses.
            else if (addr instanceof Inet6Address) {
                String scoped = addr.getHostAddress();
                if (scoped != null) {
                    // Remove zone/scope ID, e.g. fe80::1%rmnet0
                    int pctPos = scoped.indexOf('%');
                    if (pctPos >= 0)
                        scoped = scoped.substring(0, pctPos);
                    if (!ips6v.contains(scoped))
                        ips6v.add(scoped);
                }
            }
        }
        ArrayList ipl = new ArrayList();
        ipl.addAll(ips4);
        ipl.addAll(ips6v);
        return ipl;
    }
}
