/*
 * Acts on one string from a server list dialog, where kind 0 shares it through the system chooser,
 * 1 copies it as a link and any other value copies it as a join code. The dialog and the index of
 * the pressed button are passed to each body but play no part in the result.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import dk.galbemex.gui.ServerListActivity;

import testing.mrido1.gui.R;

/**
 * Dialog click listener that shares or copies a server link or join code, chosen by {@code kind}.
 */
public final class ServerListDialogClickListener2
        implements DialogInterface.OnClickListener {

    public final int kind;
    public final ServerListActivity activity;
    public final String text;

    public ServerListDialogClickListener2(ServerListActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: shareUrl(activity, text, dialog, which); break;
            case 1: copyUrl(activity, text, dialog, which); break;
            default: copyJoinCode(activity, text, dialog, which); break;
        }
    }

    private static void shareUrl(ServerListActivity activity, String text, DialogInterface d, int n) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The text goes out as plain text, so any app that accepts shared text can appear in the
        // chooser.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.text_share_tturl)));
    }

    private static void copyUrl(ServerListActivity activity, String text, DialogInterface d, int n) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                ServerListActivity.CLIPBOARD_SERVICE);
        // The clip label says the text is a generated link, while the clip's content is the text
        // string itself.
        ClipData clip = ClipData.newPlainText(activity.getString(R.string.action_gentturl), text);
        // When no clipboard service is returned, nothing is copied and no confirmation appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            // The link copy is confirmed twice, by toast and by showStatus.
            ServerListUtils.showMessage(activity, activity.getString(R.string.text_tturl_copied));
            activity.showStatus(activity.getString(R.string.text_tturl_copied));
        }
    }

    private static void copyJoinCode(ServerListActivity activity, String text, DialogInterface d, int n) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                ServerListActivity.CLIPBOARD_SERVICE);
        // The join code gets its own clip label and is confirmed by one short toast.
        ClipData clip = ClipData.newPlainText(activity.getString(R.string.text_joincode), text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity, R.string.text_joincode_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
