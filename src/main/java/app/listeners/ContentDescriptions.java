package app.listeners;

import android.view.View;

import java.util.Arrays;

/** Content descriptions built from parts. */
public final class ContentDescriptions {
    private ContentDescriptions() {
    }

    /** The parts that are given, joined with ", "; null parts are left out. */
    public static void describe(View view, CharSequence... parts) {
        view.setContentDescription(ViewTranslator.joinTexts(Arrays.asList(parts)));
    }
}
