package app.listeners;

import android.widget.EditText;

import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ChunkedTextMessage;
import dk.galbemex.gui.TextMessageActivity;

import app.messaging.RelayClient;
import app.messaging.ServerSession;

import testing.mrido1.gui.R;

/**
 * Sends the typed text of the conversation screen to its user as a private message, in parts the
 * server takes, and keeps it in the user's thread (send button, Enter, the keyboard's send action).
 */
public final class TextMessageTask implements Runnable {
    public final TextMessageActivity activity;

    public TextMessageTask(TextMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditText edit = activity.binding.userImEdittext;
        String text = edit.getText().toString().trim();
        if (text.isEmpty()) {
            edit.setError(activity.getString(R.string.err_empty_message));
            return;
        }
        TeamTalkService service = activity.getService();
        if (service == null) {
            return;
        }
        TeamTalkBase client = service.ttclient;
        ChunkedTextMessage message = ChunkedTextMessage.create(1, text);
        message.nFromUserID = client.getMyUserID();
        message.nToUserID = activity.userId;
        ServerSession session = activity.session();
        if (session != null && session.taskQueue.running) {
            // The relay client sends it (encrypted when the user's route is secure) and delivers it to the thread.
            RelayClient relay = session.taskQueue;
            ResultCallback callback = delivered -> {
                if (!delivered) {
                    ServerListUtils.showMessage(activity, R.string.err_send_message);
                }
            };
            relay.postTask(() -> relay.sendText(message, callback));
            edit.setText("");
            return;
        }
        for (Object part : message.split()) {
            if (client.doTextMessage((TextMessage) part) <= 0) {
                ServerListUtils.showMessage(activity, R.string.err_send_message);
                return;
            }
        }
        service.storePrivateMessage(message);
        edit.setText("");
        activity.refresh();
    }
}
