/*
 * Handles the popup menu on one server list entry: each known item id calls a ServerListActivity
 * method with the entry this listener was built for. Unknown ids return false, which reports the
 * click as not handled. Editing starts ServerEntryActivity for a result, with the profile id, the
 * entry and its list position. Exporting first requests storage permission on Android versions
 * below 30.
 */
package app.listeners;

import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.widget.PopupMenu;

import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.ServerEntry;
import dk.galbemex.gui.ServerEntryActivity;
import dk.galbemex.gui.ServerListActivity;

import testing.mrido1.gui.R;

public final class ServerPopupMenuListener implements PopupMenu.OnMenuItemClickListener{
        public final ServerListActivity activity;

        public final ServerEntry entry;

        /**
         * The entry's index in the list; it is only sent with the edit request, as the "pos"
         * extra.
         */
        public final int position;

        public ServerPopupMenuListener(ServerListActivity serverListActivity, ServerEntry serverEntry, int position) {
            this.activity = serverListActivity;
            this.entry = serverEntry;
            this.position = position;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            final ServerListActivity serverListActivity = this.activity;
            final ServerEntry serverEntry = this.entry;
            // Each nested check falls through to its own action when the id matches, so the
            // innermost body is reached only for the remove item or an unknown id.
            if (itemId != R.id.action_editsrv) {
                if (itemId != R.id.action_exportsrv) {
                    if (itemId != R.id.action_genjoincode) {
                        if (itemId != R.id.action_gentturl) {
                            if (itemId != R.id.action_publishsrv) {
                                if (itemId != R.id.action_removesrv) {
                                    return false;
                                }
                                serverListActivity.removeServer(serverEntry);
                                return true;
                            }
                            serverListActivity.publishServer(serverEntry);
                            return true;
                        }
                        serverListActivity.generateTtUrl(serverEntry);
                        return true;
                    }
                    serverListActivity.generateJoinCode(serverEntry);
                    return true;
                } else if ( Build.VERSION.SDK_INT >= 30 || AppPermission.WRITE_EXTERNAL_STORAGE.request(serverListActivity, false) ) {
                    serverListActivity.exportServer(serverEntry);
                    return true;
                }
                return true;
            } else {
                Intent intent = new Intent(serverListActivity, ServerEntryActivity.class);
                ClientPrefs.putProfileId(intent, serverListActivity.profileId);
                // The edit screen is started with request code 1.
                serverListActivity.startActivityForResult(ServerListUtils.putServerEntry(intent, serverEntry).putExtra("pos", this.position), 1);
                return true;
            }
        }

    }
