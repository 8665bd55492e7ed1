/*
 * Forwards a click to FeedbackVoiceAdapter.selectEffect with the index and key captured when the
 * listener was built, so each row needs its own instance.
 */
package app.listeners;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final FeedbackVoiceAdapter target;
    public final int index;
    public final String key;

    public ItemClickListener(FeedbackVoiceAdapter adapter, int i, String str) {
        this.target = adapter;
        this.index = i;
        this.key = str;
    }

    @Override
    public final void onClick(View view) {
        FeedbackVoiceAdapter adapter = this.target;
        adapter.selectEffect(this.index, this.key);
    }
}
