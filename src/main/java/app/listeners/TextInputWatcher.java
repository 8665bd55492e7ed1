/*
 * Reacts to each text change on one of five screens, picking the behavior from kind and casting
 * target to the matching type. A change updates a channel path and save button, refilters the
 * server list, marks a sound theme dirty, sends typing notices, or checks a username. The before
 * and after hooks do nothing.
 */
package app.listeners;

import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import dk.galbemex.gui.ChannelPropertiesBottomSheet;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.SoundThemeManagerActivity;
import dk.galbemex.gui.TextMessageActivity;
import dk.galbemex.gui.UserAccountEditorActivity;

import java.util.Locale;

/**
 * Shared {@link TextWatcher} that reacts to text changes on one of several screens, selected by {@code kind}.
 */
public final class TextInputWatcher implements TextWatcher {

    /**
     * 0 is channel properties, 1 the server list filter, 2 the sound theme, 3 text message typing,
     * and any other value the username check; target must match, or the cast fails.
     */
    public final int kind;
    /** ChannelPropertiesBottomSheet, ServerListActivity, SoundThemeManagerActivity, TextMessageActivity or UserAccountEditorActivity. */
    public final Object target;

    public TextInputWatcher(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        if (kind == 0) {
            final ChannelPropertiesBottomSheet prop = (ChannelPropertiesBottomSheet) target;
            prop.updateChannelPath(s.toString());
            prop.updateSaveButton();
        } else if (kind == 1) {
            final ServerEntryAdapter adapter = ((ServerListActivity) target).serverAdapter;
            final String filter = s.toString().toLowerCase(Locale.ROOT).trim();
            // The filter is lowercased with Locale.ROOT and trimmed, so typing "Abc " after "abc"
            // leaves it unchanged and skips a refilter.
            if (!filter.equals(adapter.filterText)) {
                adapter.filterText = filter;
                adapter.applyFilter();
            }
        } else if (kind == 2) {
            ((SoundThemeManagerActivity) target).dirty = true;
        } else if (kind == 3) {
            final TextMessageActivity a = (TextMessageActivity) target;
            final StopTypingRunnable hideRunnable = a.stopTypingRunnable;
            final Handler handler = a.handler;
            if (s != null && s.length() > 0) {
                final long now = SystemClock.uptimeMillis();
                // Resend the typing notice at most every four seconds.
                if (!a.typing || (now - a.lastTypingSentTime) >= 4000L) {
                    a.typing = true;
                    a.lastTypingSentTime = now;
                    a.sendTypingStatus(true);
                }
                // Each change reschedules the stop runnable, so it fires only after 3 seconds
                // without changes.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 3000L);
            } else if (a.typing) {
                a.typing = false;
                handler.removeCallbacks(hideRunnable);
                a.sendTypingStatus(false);
            }
        } else {
            ((UserAccountEditorActivity) target).checkGalbeMexUsername(s != null ? s.toString() : "");
        }
    }

    @Override
    public final void afterTextChanged(final Editable s) {
    }
}
