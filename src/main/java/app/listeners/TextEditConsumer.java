/*
 * Collects replacement texts for the segments of a split text, one instance per segment, with the
 * flag arrays, the value list and the pending counter shared by all instances. Each accept writes
 * its segment back into values and lowers the counter. The call that brings the counter to zero
 * hands the joined result, or null, to the callback.
 */
package app.listeners;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Accepts the replacement text for one segment of a text, keeping the
 * segment's leading and trailing whitespace. Once all pending segments
 * have been gathered, the joined text is passed to the {@link #callback},
 * or null if a segment was cancelled or nothing changed.
 */

public final class TextEditConsumer implements Consumer<String>{
        /**
         * One-element array shared by every segment, so a cancel from any one of them affects the
         * whole result.
         */
        public final boolean[] cancelled;

            public final  ArrayList values;

            public final int index;

            public final String original;

            public final boolean[] changed;

            /**
             * Shared counter that must start at the number of instances; the callback fires only
             * on the call that brings it to exactly 0.
             */
            public final int[] pendingCount;

        public final TranslatedTextConsumer callback;

        public TextEditConsumer(boolean[] cancelledFlag, ArrayList valueList, int index, String original, boolean[] changedFlag, int[] pending, TranslatedTextConsumer translatedTextConsumer) {
            this.cancelled = cancelledFlag;
            this.values = valueList;
            this.index = index;
            this.original = original;
            this.changed = changedFlag;
            this.pendingCount = pending;
            this.callback = translatedTextConsumer;
        }

        @Override
        public final void accept(String text) {
            String value = text;
            // A null text marks the whole batch cancelled, but it still counts down so the
            // callback is reached.
            if (value == null) {
                this.cancelled[0] = true;
            } else {
                String originalText = this.original;
                int length = originalText.length();
                int start = 0;
                // Example: original "  hello  " with text " hi " gives start 2 and end 7, so the
                // result is "  hi  ". For an all-whitespace original, end stops at start and the
                // trimmed text is appended after it.
                while (start < length && Character.isWhitespace(originalText.charAt(start))) {
                    start++;
                }   
                int end = length;
                while (end > start && Character.isWhitespace(originalText.charAt(end - 1))) {
                    end--;
                }
                String replaced = originalText.substring(0, start) + value.trim() + originalText.substring(end);
                this.values.set(this.index, replaced);
                // Once any segment differs from its original, changed stays true for the whole
                // batch.
                this.changed[0] = !replaced.equals(this.original) | this.changed[0];
            }
            int[] pending = this.pendingCount;
            int remaining = pending[0] - 1;
            pending[0] = remaining;
            if (remaining == 0) {
                // The callback gets null when no segment changed or any was cancelled; otherwise
                // it gets the segments joined with no separator.
                String join = (!this.changed[0] || this.cancelled[0]) ? null : String.join("", this.values);
                this.callback.accept(join);
            }
        }
    }
