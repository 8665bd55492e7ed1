/*
 * Filters the activity's serverList into shown and binds each shown entry to a ServerViewHolder.
 * applyFilter has to run again after serverList or filterText changes; it rebuilds shown, redraws
 * the list and shows the empty view when nothing matches. A bind marks the entry that the
 * profile's session is online with.
 */
package app.listeners;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.databinding.ItemServerentryBinding;

import java.util.ArrayList;
import java.util.Locale;

import testing.mrido1.gui.R;

/**
 * The server list's rows: the entries whose name or address holds filterText (lower case, as
 * TextInputWatcher sets it). A tap connects (ClickListener 9), a long press opens the row menu.
 */
public final class ServerEntryAdapter extends RecyclerView.Adapter<ServerViewHolder> {
    public final ServerListActivity activity;
    public final ArrayList<ServerEntry> shown = new ArrayList<>();
    public String filterText = "";

    public ServerEntryAdapter(ServerListActivity activity) {
        this.activity = activity;
    }

    public void applyFilter() {
        shown.clear();
        for (ServerEntry entry : activity.serverList) {
            // Both texts are lowered with Locale.ROOT, so filterText must already be lower case;
            // an empty filterText matches every entry.
            if (entry.servername.toLowerCase(Locale.ROOT).contains(filterText)
                    || entry.ipaddr.toLowerCase(Locale.ROOT).contains(filterText)) {
                shown.add(entry);
            }
        }
        notifyDataSetChanged();
        // Uses the rebuilt shown, so the empty view shows only when no entry matched.
        activity.binding.emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public ServerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServerViewHolder(this, ItemServerentryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false).getRoot());
    }

    @Override
    public void onBindViewHolder(ServerViewHolder holder, int position) {
        ServerEntry entry = shown.get(position);
        TeamTalkService service = activity.getService();
        // The profile's session is online with this entry's server.
        ServerEntry connected = service != null && service.isOnline(activity.profileId) ? service.getServerEntry(activity.profileId) : null;
        // Matched by serverKey rather than by object, so a different object for the same server
        // still counts as online.
        boolean online = connected != null && ServerListActivity.serverKey(connected).equals(ServerListActivity.serverKey(entry));
        holder.nameView.setText(entry.servername);
        holder.addressView.setText(entry.ipaddr + ":" + entry.tcpport);
        // Type, users and country badges are always hidden; only the encrypted badge depends on
        // the entry.
        holder.typeBadge.setVisibility(View.GONE);
        holder.usersBadge.setVisibility(View.GONE);
        holder.countryBadge.setVisibility(View.GONE);
        holder.encryptedBadge.setVisibility(entry.encrypted ? View.VISIBLE : View.GONE);
        holder.summaryView.setText(online ? ViewTranslator.getTranslatedText(activity, R.string.stat_online) : "");
        holder.summaryView.setVisibility(online ? View.VISIBLE : View.GONE);
        // Both listeners are set on each bind, so a reused holder acts on its current entry.
        holder.itemView.setOnClickListener(new ClickListener(holder, 9, entry));
        holder.itemView.setOnLongClickListener(v -> {
            activity.showServerMenu(v, entry);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }
}
