package app.listeners;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

/** The screen reader's click on a row of the voice effect chooser selects that effect. */
public final class VoiceEffectAccessibilityCommand implements AccessibilityViewCommand {
    public final FeedbackVoiceAdapter adapter;
    public final int effect;
    public final String name;

    public VoiceEffectAccessibilityCommand(FeedbackVoiceAdapter adapter, int effect, String name) {
        this.adapter = adapter;
        this.effect = effect;
        this.name = name;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        adapter.selectEffect(effect, name);
        return true;
    }
}
