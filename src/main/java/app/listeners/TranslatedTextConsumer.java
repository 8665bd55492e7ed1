/*
 * Receives the result of an asynchronous translation and passes it to the callback only if the
 * request is still current, wrapping the text with a TranslatedSpan. The slot is matched by
 * reference against the original this request was made for. A result for a slot that has since
 * moved on is ignored. Each later check drops a stale result silently without calling the
 * callback: live activity, unchanged spans, current generation, and an attached, translatable
 * view.
 */
package app.listeners;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.view.View;

import dk.galbemex.utils.DynamicTranslationManager;

import java.util.function.Consumer;
import java.util.function.Supplier;

import testing.mrido1.gui.R;

/**
 * Background translation consumer wrapping translated output with generation tagging.
 */
public final class TranslatedTextConsumer implements Consumer<String> {
    public final ViewTranslator owner;

    public final TranslationSlot holder;

    public final SpannedString original;

    public final Supplier<CharSequence> textSupplier;

    public final long generation;

    public final Object view;

    public final String key;

    public final Consumer<? super SpannedString> callback;

    public TranslatedTextConsumer(ViewTranslator owner, TranslationSlot holder, SpannedString original,
                                  Supplier<CharSequence> textSupplier, long generation, Object view,
                                  String key, Consumer<? super SpannedString> callback) {
        this.owner = owner;
        this.holder = holder;
        this.original = original;
        this.textSupplier = textSupplier;
        this.generation = generation;
        this.view = view;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void accept(String text) {
        // Ignore the result unless it answers the request still pending for this slot.
        if (holder.text != original) return;
        // The slot is cleared before the remaining checks, so a result dropped below still frees
        // it for a new request.
        holder.text = null;
        Activity activity = (Activity) owner.activityRef.get();
        if (!owner.active || activity == null || activity.isFinishing() || activity.isDestroyed()
                || text == null || !ViewTranslator.haveSameSpans(original, textSupplier.get()))
            return;
        DynamicTranslationManager translationManager = owner.translationManager;
        long generation = this.generation;
        // A generation the manager no longer reports as current is discarded, even when every
        // other check passes.
        if (!translationManager.isCurrentGeneration(generation)) return;
        Object view = this.view;
        String key = this.key;
        // Targets that are not a View skip these view checks.
        if (view instanceof View) {
            View textView = (View) view;
            // Final gate before applying async result to UI.
            if (!textView.isAttachedToWindow() || ViewTranslator.isUserContent(textView)
                    || key.equals("description")
                    && Boolean.TRUE.equals(textView.getTag(R.id.tag_translation_skip_description)))
                return;
        }
        SpannableStringBuilder translation = new SpannableStringBuilder(text);
        // The span covers the whole translation and stores the original spanned text, the
        // translated string and the generation.
        translation.setSpan(new TranslatedSpan(original, text, generation), 0, translation.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        callback.accept(new SpannedString(translation));
    }

}
