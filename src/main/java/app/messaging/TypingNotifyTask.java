package app.messaging;

import dk.galbemex.TextMessage;

/**
 * Kind 0 sends a typing notice to userId. Any other kind settles that user's pending stream task.
 */
public final class TypingNotifyTask implements Runnable
{
    /** Selects which job this task runs. */
    public final int kind;
    /** Owning client for this task. */
    public final RelayClient owner;
    /** Target userId for this task. */
    public final int userId;
    /** Typing state flag for this task.*/
    public final boolean enable;

    /** Builds a task for the target delegate. */
    public TypingNotifyTask(RelayClient c, int typerUserId, boolean typing, int i) {
        kind = i;
        owner = c;
        userId = typerUserId;
        enable = typing;
    }

    @Override
    public final void run() {
        int i = kind;
        RelayClient c = owner;
        switch (i) {
        case 0:
            // A peer with a secure session gets the notice as an encrypted TYPING.
            if (c.sendTyping(userId, enable)) return;
            if (c.callbacks.getUserAt(userId) != null) { // Skip if the user is gone.
                TextMessage msg = new TextMessage();
                msg.nMsgType = 4;
                msg.nFromUserID = c.selfUserId;
                msg.nToUserID = userId;
                // The body is "typing", then CRLF, then 1 while typing or 0 when stopped.
                msg.szMessage = "typing\r\n" + (enable ? "1" : "0");
                c.callbacks.sendTextMessage(msg);
            }
            return;
        default:
            // The entry is removed even when it is not finished here.
            final StreamState task = (StreamState) owner.pendingTasks.remove(String.valueOf(userId)); // Fetch and remove.
            if (task != null && !task.muted) {
                // A disabled flag finishes the task without touching level. When enabled, a level
                // of 2 drops to 1 and nothing finishes yet.
                if (!enable || --task.level == 0)
                    c.finishPending(task, enable); // Finish at once when disabled, else when the count reaches zero.
            }
        }
    }
}
