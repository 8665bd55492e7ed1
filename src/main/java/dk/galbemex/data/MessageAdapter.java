/*
 * Feeds chat and log messages into a list view. setMessages stores the backing Vector and triggers
 * notifyDataSetChanged, posting it to the main looper when called from another thread.
 * notifyDataSetChanged copies items into visibleMessages while holding the lock on items, and the
 * AccessibilityDelegate's events stay suppressed until the copy is done. getCount, getItem and
 * getView all read getVisibleMessages, which returns either that snapshot or a freshly filtered
 * copy without info and error log entries. getView chooses the layout, colors and end-to-end badge
 * from nMsgType, and it attaches copy and long-click listeners to chat and broadcast rows only.
 */
package dk.galbemex.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.accessibility.AccessibilityHelper;
import dk.galbemex.ServerProperties;
import dk.galbemex.TextMessage;
import app.ui.BaseActivity;
import app.listeners.AccessibilityDelegate;

import java.util.Date;
import java.util.Vector;

import testing.mrido1.gui.R;

public final class MessageAdapter extends BaseAdapter {

    /**
     * When false, getVisibleMessages leaves out info and error log entries. The list only redraws
     * with the new setting after the next notifyDataSetChanged.
     */
    public boolean showAllTypes = true;

    /**
     * Backing list of ChunkedTextMessage objects, shared rather than copied by setMessages. A
     * writer that adds several messages while holding this Vector's lock makes the snapshot
     * contain all of them or none.
     */
    public Vector items;

    /**
     * Snapshot of items taken in notifyDataSetChanged. It stays null until the first notify has
     * run, which can happen after the constructor returns if the adapter was built off the main
     * thread.
     */
    public Vector visibleMessages;
    /**
     * Compared with nFromUserID to choose the outgoing bubble colors and to show "You" on
     * broadcasts. It is 0 until the caller sets it.
     */
    public int myUserId;

    public final BaseActivity context;
    public final LayoutInflater inflater;
    public final AccessibilityDelegate listController;

    // Fallback colors, replaced by the color resources in the constructor
    public int incomingBgColor = 0xFFF1F5F9;      // #F1F5F9
    public int incomingTextPrimary = 0xFF0F172A;   // #0F172A
    public int incomingTextSecondary = 0xFF64748B;   // #64748B

    public int outgoingBgColor = 0xFFDBEAFE;      // #DBEAFE
    public int outgoingTextPrimary = 0xFF0F172A;   // #0F172A
    public int outgoingTextSecondary = 0xFF64748B;   // #64748B

    public int broadcastTextPrimary = 0xFF7C2D12; // #7C2D12
    public int broadcastTextSecondary = 0xFF9A3412; // #9A3412

    /**
     * The info, error and server log colors are applied to text only; backgrounds for those rows
     * come from drawables in getView.
     */
    public int logInfoTextPrimary = 0xFF0F172A;
    public int logInfoTextSecondary = 0xFF475569;

    public int logErrorTextPrimary = 0xFF991B1B;
    public int logErrorTextSecondary = 0xFFB91C1C;

    public int logServerTextPrimary = 0xFF0F172A;
    public int logServerTextSecondary = 0xFF475569;

    /**
     * setMessages runs before the colors are read, so the first notifyDataSetChanged already uses
     * listController. When the constructor runs on the main thread, visibleMessages is an empty
     * Vector by the time it returns.
     */
    public MessageAdapter(BaseActivity context, AccessibilityDelegate listController) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listController = listController;

        setMessages(new Vector());

        // Incoming bubble
        incomingBgColor = context.getColor(R.color.chat_bubble_incoming_bg);
        incomingTextPrimary = context.getColor(R.color.chat_bubble_text_primary);
        incomingTextSecondary = context.getColor(R.color.chat_bubble_text_secondary);

        // Outgoing bubble
        outgoingBgColor = context.getColor(R.color.chat_bubble_outgoing_bg);
        outgoingTextPrimary = context.getColor(R.color.chat_bubble_text_primary);
        outgoingTextSecondary = context.getColor(R.color.chat_bubble_text_secondary);

        // Broadcast bubble
        context.getColor(R.color.chat_broadcast_bg);
        broadcastTextPrimary = context.getColor(R.color.chat_broadcast_text_primary);
        broadcastTextSecondary = context.getColor(R.color.chat_broadcast_text_secondary);

        // Log error
        context.getColor(R.color.chat_log_error_bg);
        logErrorTextPrimary = context.getColor(R.color.chat_log_error_text_primary);
        logErrorTextSecondary = context.getColor(R.color.chat_log_error_text_secondary);

        // Log info
        context.getColor(R.color.chat_log_info_bg);
        logInfoTextPrimary = context.getColor(R.color.chat_log_info_text_primary);
        logInfoTextSecondary = context.getColor(R.color.chat_log_info_text_secondary);

        // Log server info
        context.getColor(R.color.chat_log_server_bg);
        logServerTextPrimary = context.getColor(R.color.chat_log_server_text_primary);
        logServerTextSecondary = context.getColor(R.color.chat_log_server_text_secondary);

        if (context.getTheme() != null) {
            // Theme colors are read but not applied to the bubbles
            int[] attrs = new int[]{android.R.attr.colorBackground, android.R.attr.textColorPrimary};
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
            if (ta != null) {
                ta.getColor(0, 0xFF00FF);
                ta.getColor(1, 0xFF00FF);
                // TypedArray instances must be recycled after use, so this runs even though the
                // two colors read above are not kept.
                ta.recycle();
            }
        }
    }

    /**
     * Puts the text on the clipboard as plain text labelled "message". It does nothing when the
     * clipboard service is unavailable.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("message", text));
        }
    }

    /**
     * Returns the snapshot itself when every type is shown. Otherwise it builds a new Vector on
     * each call, so getCount, getItem and getView each filter the whole list again.
     */
    public final Vector getVisibleMessages() {
        if (visibleMessages == null) return new Vector();
        if (showAllTypes) return visibleMessages;

        Vector filtered = new Vector();
        for (Object o : visibleMessages) {
            // Every element must be a ChunkedTextMessage, or this cast throws ClassCastException.
            TextMessage msg = (ChunkedTextMessage) o;
            // Hide info (0x80000000) and error (0x40000000) log messages
            if (msg.nMsgType != Integer.MIN_VALUE
                    && msg.nMsgType != 0x40000000) {
                filtered.add(msg);
            }
        }
        return filtered;
    }

    /**
     * A null argument becomes an empty Vector, so items is never null after this call. The list
     * passed in is kept, not copied, so later changes to it appear at the next notify.
     */
    public final void setMessages(Vector messages) {
        items = (messages == null) ? new Vector() : messages;

        Looper mainLooper = Looper.getMainLooper();
        // Adapter notifications must run on the UI thread. Off that thread the notify is posted
        // and runs later; on it, the notify runs at once.
        if (mainLooper != null && Looper.myLooper() != mainLooper) {
            // Push UI update onto main thread using Handler
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        // With filtering on, this count already excludes hidden log entries, and getItem and
        // getView use the same positions.
        return getVisibleMessages().size();
    }

    @Override
    public final Object getItem(int position) {
        Vector v = getVisibleMessages();
        // A position outside the list returns null instead of throwing.
        if (position < 0 || position >= v.size()) return null;
        return v.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The ID is just the position, so it changes when earlier messages are filtered out or
        // inserted.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        Vector v = getVisibleMessages();
        // An out-of-range position returns the recycled view as it is, or a blank View if there is
        // none.
        if (position < 0 || position >= v.size()) {
            return (view != null) ? view : new View(parent.getContext());
        }

        View messageView = view;

        ChunkedTextMessage msg = (ChunkedTextMessage) v.get(position);
        int msgtype = msg.nMsgType;
        String username = msg.sender;
        Date msgtime = msg.timestamp;

        // End-to-end security state (shown per bubble)
        // Only user-to-user messages (type 1) get a badge.
        final boolean isEncrypted = msg.encrypted;

        // Broadcasts and log entries get no badge text, so their badge view, if present, is hidden
        // further down.
        boolean showBadge = msgtype == 1;

        final String e2eBadgeText;
        if (!showBadge || context == null) {
            e2eBadgeText = "";
        } else if (!isEncrypted) {
            // Plaintext message
            e2eBadgeText = context.getString(R.string.e2e_message_plaintext);
        } else {
            final String baseLabel = context.getString(R.string.e2e_message_secure);
            // Any transport other than "wss", including null, gets the TeamTalk route label. The
            // resource formats it with the secure label, for example into something like "secure,
            // relay".
            String routeLabel = ("wss".equals(msg.transport))
                    ? context.getString(R.string.e2e_transport_relay)
                    : context.getString(R.string.e2e_transport_teamtalk);
            e2eBadgeText = context.getString(R.string.e2e_message_route, baseLabel, routeLabel);
        }

        // User messages (1) and the other chat type (2) share one layout and differ only in colors
        // chosen by sender.
        if (msgtype == 1 || msgtype == 2) {
            // A recycled view is reused only if it is the chat layout. A view recycled from a log
            // or server row lacks item_textmsg and is inflated again.
            if (messageView == null || messageView.findViewById(R.id.item_textmsg) == null) {
                if (inflater != null) {
                    messageView = inflater.inflate(R.layout.item_textmsg, parent, false);
                } else {
                    messageView = new View(parent.getContext());
                }
            }

            TextView nameText = (TextView) messageView.findViewById(R.id.name_text);
            TextView msgText = (TextView) messageView.findViewById(R.id.msg_text);
            TextView timeText = (TextView) messageView.findViewById(R.id.time_text);

            // Message colors (text + bubble background)
            int bgColor;
            int primaryTextColor;
            int secondaryTextColor;
            boolean isMine = (msg.nFromUserID == myUserId);

            // Determine colors based on sender
            if (isMine) {
                bgColor = outgoingBgColor;
                primaryTextColor = outgoingTextPrimary;
                secondaryTextColor = outgoingTextSecondary;
            } else {
                bgColor = incomingBgColor;
                primaryTextColor = incomingTextPrimary;
                secondaryTextColor = incomingTextSecondary;
            }

            // Apply text and colors
            nameText.setText(username);
            // The time uses Date.toString's default format, not a localized one.
            timeText.setText(msgtime.toString());
            msgText.setText(msg.szMessage);
            nameText.setTextColor(primaryTextColor);
            timeText.setTextColor(secondaryTextColor);
            msgText.setTextColor(primaryTextColor);
            messageView.setBackgroundColor(bgColor);
            String who = username;
            String body = msg.szMessage;
            // With badge text "Secure" from sender alice and body "hi", the description reads
            // "Secure, alice: hi". With no badge it is just "alice: hi".
            String extra = (e2eBadgeText == null || e2eBadgeText.isEmpty())
                    ? ""
                    : (e2eBadgeText + ", ");

            messageView.setContentDescription(extra + who + ": " + body);

            // A tap copies the message. Kind 1 sends a long press to ItemLongClickListener's
            // message branch, which builds a popup menu with one entry per URL found in the text,
            // then the standard actions.
            MessageCopyListener clickListener = new MessageCopyListener(this, msg);
            messageView.setOnClickListener(clickListener);

            ItemLongClickListener longClickListener = new ItemLongClickListener(this, msg, 1);
            messageView.setOnLongClickListener(longClickListener);

        } else if (msgtype == 3) {
            // Broadcast messages
            if (messageView == null || messageView.findViewById(R.id.item_textmsg) == null) {
                if (inflater != null) {
                    messageView = inflater.inflate(R.layout.item_textmsg, parent, false);
                } else {
                    messageView = new View(parent.getContext());
                }
            }

            TextView nameText = (TextView) messageView.findViewById(R.id.name_text);
            TextView msgText = (TextView) messageView.findViewById(R.id.msg_text);
            TextView timeText = (TextView) messageView.findViewById(R.id.time_text);

            // The literal strings are used only when no context is available to read resources.
            String bcastTag = (context != null) ? context.getString(R.string.text_broadcast_tag) : "[Broadcast]";
            String displayName;
            // If the message is from the current user, show "You" instead of the name
            if (msg.nFromUserID == myUserId) {
                displayName = (context != null) ? context.getString(R.string.text_chat_you) : "You";
            } else {
                displayName = (username != null) ? username : "";
            }
            // For example, the current user's own broadcast is labelled "[Broadcast] You", or its
            // translated form.
            displayName = bcastTag + " " + displayName;

            nameText.setText(displayName);
            timeText.setText(msgtime.toString());
            msgText.setText(msg.szMessage);
            nameText.setTextColor(broadcastTextPrimary);
            timeText.setTextColor(broadcastTextSecondary);
            msgText.setTextColor(broadcastTextPrimary);
            // Broadcast rows use a drawable background, not a color field, so no broadcast
            // background color is kept.
            messageView.setBackgroundResource(R.drawable.bg_chat_broadcast);
            messageView.setContentDescription(displayName + ": " + msg.szMessage);

            MessageCopyListener clickListener = new MessageCopyListener(this, msg);
            messageView.setOnClickListener(clickListener);

            ItemLongClickListener longClickListener = new ItemLongClickListener(this, msg, 1);
            messageView.setOnLongClickListener(longClickListener);

        } else if (msgtype == 0x20000000) {
            // Server info log entry
            if (messageView == null || messageView.findViewById(R.id.item_textmsg_srvinfo) == null) {
                if (inflater != null) {
                    messageView = inflater.inflate(R.layout.item_textmsg_srvinfo, parent, false);
                } else {
                    messageView = new View(parent.getContext());
                }
            }

            TextView nameText = (TextView) messageView.findViewById(R.id.srvname_text);
            TextView motdText = (TextView) messageView.findViewById(R.id.srvmotd_text);
            TextView timestampText = (TextView) messageView.findViewById(R.id.logtime_text);

            // Server info messages carry the ServerProperties
            ServerProperties serverProperties = msg.serverProperties;

            // Without ServerProperties, the message text goes in the name field and the MOTD is
            // left empty.
            if (serverProperties != null) {
                nameText.setText(serverProperties.szServerName);
                motdText.setText(serverProperties.szMOTD);
            } else {
                // Fallback to szMessage if ServerProperties not available
                String text = msg.szMessage;
                nameText.setText(text != null ? text : "");
                motdText.setText("");
            }

            timestampText.setText(msgtime.toString());

            // Apply server log colors
            nameText.setTextColor(logServerTextPrimary);
            motdText.setTextColor(logServerTextPrimary);
            timestampText.setTextColor(logServerTextSecondary);
            messageView.setBackgroundResource(R.drawable.bg_chat_log_server);

        } else if (msgtype == 0x40000000) {
            // Error log entry
            if (messageView == null || messageView.findViewById(R.id.item_textmsg_logmsg) == null) {
                if (inflater != null) {
                    messageView = inflater.inflate(R.layout.item_textmsg_logmsg, parent, false);
                } else {
                    messageView = new View(parent.getContext());
                }
            }

            TextView logmsgText = (TextView) messageView.findViewById(R.id.logmsg_text);
            TextView logtimeText = (TextView) messageView.findViewById(R.id.logtime_text);

            logmsgText.setText(msg.szMessage);
            logtimeText.setText(msgtime.toString());

            // Apply error log colors
            logmsgText.setTextColor(logErrorTextPrimary);
            logtimeText.setTextColor(logErrorTextSecondary);
            messageView.setBackgroundResource(R.drawable.bg_chat_log_error);

        } else {
            // Info log entry (and any other type)
            if (messageView == null || messageView.findViewById(R.id.item_textmsg_logmsg) == null) {
                if (inflater != null) {
                    messageView = inflater.inflate(R.layout.item_textmsg_logmsg, parent, false);
                } else {
                    messageView = new View(parent.getContext());
                }
            }

            TextView logmsgText = (TextView) messageView.findViewById(R.id.logmsg_text);
            TextView logtimeText = (TextView) messageView.findViewById(R.id.logtime_text);

            logmsgText.setText(msg.szMessage);
            logtimeText.setText(msgtime.toString());

            // Apply info log colors
            logmsgText.setTextColor(logInfoTextPrimary);
            logtimeText.setTextColor(logInfoTextSecondary);
            messageView.setBackgroundResource(R.drawable.bg_chat_log_info);
        }

        // --- Per-bubble end-to-end security badge ---
        TextView badge = messageView != null ? (TextView) messageView.findViewById(R.id.message_security) : null;
        if (badge != null) {
            badge.setText((e2eBadgeText == null) ? "" : e2eBadgeText);
            // showE2ebadge is true when the text is empty, and that hides the badge.
            final boolean showE2ebadge = (e2eBadgeText == null || e2eBadgeText.isEmpty());
            badge.setVisibility(showE2ebadge ? View.GONE : View.VISIBLE);
        }

        // The delegate is set on every returned view, recycled ones included.
        AccessibilityHelper.setDelegate(messageView, listController);
        return messageView;
    }

    /**
     * Events are suppressed before the snapshot, and the finally block releases them even if the
     * clone or the base notify throws. This stops the delegate from staying suppressed.
     */
    @Override
    public final void notifyDataSetChanged() {
        if (listController != null) {
            listController.suppressEvents = true;
        }
        try {
            if (items != null) {
                synchronized (items) {
                    // Rows keep showing this copy until the next notify, even if items changes in
                    // the meantime.
                    visibleMessages = (Vector) items.clone();
                }
            } else {
                visibleMessages = new Vector();
            }
            super.notifyDataSetChanged();
        } finally {
            if (listController != null) {
                listController.releaseEvents();
            }
        }
    }
}
