package dk.galbemex.events;

import android.os.Handler;
import android.os.Looper;

import dk.galbemex.ClientErrorMsg;
import dk.galbemex.ClientEvent;
import dk.galbemex.TTMessage;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.TextMessage;
import dk.galbemex.User;

import java.util.Vector;
import java.util.function.Predicate;

/**
 * Forwards TeamTalk client events to the listeners registered for each event code, always on the
 * main thread and optionally through a DispatchWrapper. Event 570 goes only to the
 * DirectAudioBlockListener.
 */
public class ExtendedTeamTalkEventHandler extends TeamTalkEventHandler {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Each volatile field is read once into a local before use, so a concurrent setter cannot
     * change it between the null check and the call.
     */
    private volatile DirectAudioBlockListener directAudioBlockListener;
    private volatile DispatchWrapper dispatchWrapper;
    private volatile Predicate<TextMessage> textMessageInterceptor;
    // Source of the last recorded kick event (0 = server); -1 when none is recorded.
    private volatile int lastKickSource = -1;
    private volatile User lastKicker;
    private TTMessage reusableMessage;

    public static void runOnWrapper(DispatchWrapper wrapper, DispatchTask task) {
        dispatchOnWrapper(wrapper, task);
    }

    public static void dispatchToListeners(ExtendedTeamTalkEventHandler handler, boolean fromNative, TTMessage message, Vector processors) {
        handler.notifyListeners(fromNative, message, processors);
    }

    public void dispatchTextMessage(TextMessage textmessage) {
        TTMessage message = new TTMessage();
        message.nClientEvent = 310;
        message.ttType = 14;
        message.textmessage = textmessage;
        // fromNative is false, so the text message interceptor never sees these messages.
        dispatch(message, false);
    }

    /** A command error the app itself meets (a failed web login), to the command error listeners. */
    public void dispatchCmdError(ClientErrorMsg errmsg) {
        TTMessage message = new TTMessage();
        message.nClientEvent = ClientEvent.CMD_ERROR;
        message.clienterrormsg = errmsg;
        dispatch(message, false);
    }

    /* Returns the source recorded with the last kick event, or -1 if none
     * has been recorded since the last reset. */
    public int getLastKickSource() {
        return lastKickSource;
    }

    /* Returns the user recorded with the last kick event, or null if none
     * has been recorded since the last reset. */
    public User getLastKicker() {
        return lastKicker;
    }

    /* True when the last recorded kick came from the server. */
    public boolean isLastKickFromServer() {
        return lastKickSource == 0;
    }

    /* Clears the recorded kick source and kicker. */
    public void resetLastKickInfo() {
        lastKickSource = -1;
        lastKicker = null;
    }

    public void setDirectAudioBlockListener(DirectAudioBlockListener directAudioBlockListener) {
        this.directAudioBlockListener = directAudioBlockListener;
    }

    public void setDispatchWrapper(DispatchWrapper dispatchWrapper) {
        this.dispatchWrapper = dispatchWrapper;
    }

    public void setTextMessageInterceptor(Predicate<TextMessage> textMessageInterceptor) {
        this.textMessageInterceptor = textMessageInterceptor;
    }

    @Override
    public boolean processEvent(TeamTalkBase ttclient, int oldEvent) {
        if (reusableMessage == null) reusableMessage = new TTMessage();
        TTMessage msg = reusableMessage;
        // When no message is returned, the cached object is kept for the next call.
        if (!ttclient.getMessage(msg, oldEvent)) return false;

        // The message object is only kept for reuse after event 570, which is handled here without dispatch.
        int ev = msg.nClientEvent;
        if (ev != 570) {
            // Dropping the cache is needed because dispatch may post msg to the main thread, where
            // the next getMessage would otherwise overwrite it before listeners read it.
            reusableMessage = null;
        }

        // Record the kick source and kicker before the event is dispatched.
        if (ev == 250) {
            lastKickSource = msg.nSource;
            lastKicker = msg.user;
        }

        // Event 570 never reaches listeners registered for it, and it counts as handled even with
        // no direct listener set.
        if (msg.nClientEvent == 570) {
            DirectAudioBlockListener listener = directAudioBlockListener;
            if (listener != null) {
                listener.onAudioBlockDirect(ttclient, msg.nStreamType, msg.nSource);
            }
            return true;
        }

        dispatch(msg, true);
        return true;
    }

    private void dispatch(TTMessage msg, boolean fromNative) {
        Vector listeners = this.listeners.get(msg.nClientEvent);
        if (listeners == null || listeners.isEmpty()) return;

        Runnable task = new DispatchTask(this, fromNative, msg, listeners);
        DispatchWrapper wrapper = dispatchWrapper;
        if (wrapper != null) {
            // The wrapper receives the DispatchTask on the main thread and decides when it runs.
            task = new EventTask(wrapper, 0, task);
        }
        // On the main thread, listeners run before dispatch returns; from any other thread, they
        // run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    private void notifyListeners(boolean fromNative, TTMessage msg, Vector listeners) {
        Predicate<TextMessage> interceptor = textMessageInterceptor;
        // A true result from the interceptor hides the message from every listener of event 310.
        if (fromNative && msg.nClientEvent == 310 && interceptor != null
                && interceptor.test(msg.textmessage)) {
            return;
        }
        for (Object listener : listeners) {
            ((ProcessTTMessage) listener).processTTMessage(msg);
        }
    }

    private static void dispatchOnWrapper(DispatchWrapper wrapper, Runnable task) {
        wrapper.dispatch(task);
    }

    public interface DirectAudioBlockListener {
        void onAudioBlockDirect(TeamTalkBase ttClientV2, int streamType, int userId);
    }

    public interface DispatchWrapper {
        void dispatch(Runnable task);
    }
}
