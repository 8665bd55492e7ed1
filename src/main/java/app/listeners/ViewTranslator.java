package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.tasks2.TranslationCallback;
import app.core.DispatchHolder;
import dk.galbemex.utils.DynamicTranslationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;

import testing.mrido1.gui.R;

public final class ViewTranslator implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnWindowFocusChangeListener {

    /**
     * Weak keys let an entry go once its activity is collected; trackDialog and registerMenu find
     * their translator here, and detach removes the entry.
     */
    public static final WeakHashMap<Activity, ViewTranslator> activityTranslators =
            new WeakHashMap<>();
    /**
     * Weak-keyed record of every dialog passed to trackDialog or to translateDialog while active.
     */
    public static final WeakHashMap<Dialog, Boolean> translatedDialogs = new WeakHashMap<>();
    /**
     * Dialogs whose list view shows user-supplied entries; translateDialog tags that list so
     * translateView and isUserContent skip it.
     */
    public static final WeakHashMap<Dialog, Boolean> userContentDialogs = new WeakHashMap<>();

    /**
     * Held weakly so the translator never keeps its activity alive; detach skips the activity-side
     * cleanup once it is collected.
     */
    public final WeakReference<Activity> activityRef;
    public final DynamicTranslationManager translationManager;
    /**
     * Posts onto the main looper, so the delayed refresh runs on the thread that owns the views.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by scheduleRefresh with a delay and removed again in detach.
     */
    public final WindowCleanupTask refreshRunnable = new WindowCleanupTask(this, 0);
    /**
     * Unregistered from the translation manager in detach.
     */
    public final WindowCleanupTask stateListener = new WindowCleanupTask(this, 1);

    /**
     * Per dialog, the decor view this translator is listening on, so translateDialog adds the
     * layout listener once per decor view and detach can remove each one.
     */
    public final WeakHashMap<Dialog, WeakReference<View>> dialogDecorViews = new WeakHashMap<>();
    /**
     * Weak set of menus passed to registerMenu; cleared in detach.
     */
    public final Set<Menu> menus = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Keyed weakly by owner (view, menu item, tab or layout) and then by property name such as
     * "title" or "hint"; each slot holds the last marked text requested and its generation.
     */
    public final WeakHashMap<Object, Map<String, TranslationSlot>> propertyTranslations =
            new WeakHashMap<>();
    /**
     * Fragment lifecycle callback that detach unregisters when the activity is a FragmentActivity.
     */
    public DispatchHolder fragmentCallback;
    /**
     * Gates scheduleRefresh, translateDialog and translateProperty; detach sets it false so later
     * events do nothing.
     */
    public boolean active;
    /**
     * Set when refreshRunnable is posted; while true, scheduleRefresh posts nothing more, so a
     * burst of layout events yields one post.
     */
    public boolean refreshPending;

    /**
     * Stores only a weak activity reference and the manager instance for that activity; active
     * starts false, so nothing is scheduled or translated until it is set.
     */
    public ViewTranslator(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
        translationManager = DynamicTranslationManager.getInstance(activity);
    }

    /**
     * A null dialog is ignored; otherwise the dialog is recorded and the owning activity's
     * translator, found through the owner activity or else by unwrapping the dialog's context, is
     * asked for a delayed refresh rather than translating at once.
     */
    public static void trackDialog(@Nullable Dialog dialog) {
        if (dialog == null) {
            return;
        }
        translatedDialogs.put(dialog, Boolean.TRUE);
        Activity owner = dialog.getOwnerActivity();
        if (owner == null) {
            owner = findActivity(dialog.getContext());
        }
        ViewTranslator translator = owner == null ? null : activityTranslators.get(owner);
        if (translator != null) {
            translator.scheduleRefresh();
        }
    }

    /**
     * Marks the dialog as showing user content before tracking it, so the next translateDialog
     * tags its list view to be skipped.
     */
    public static void trackAlertDialog(@Nullable AlertDialog dialog) {
        userContentDialogs.put(dialog, Boolean.TRUE);
        trackDialog(dialog);
    }

    /**
     * Nothing happens when the context has no activity with a translator or the menu is null;
     * otherwise the menu is kept for detach and its items are translated straight away.
     */
    public static void registerMenu(@Nullable Context context, @Nullable Menu menu) {
        Activity activity = findActivity(context);
        ViewTranslator translator = activity == null ? null : activityTranslators.get(activity);
        if (translator != null && menu != null) {
            translator.menus.add(menu);
            translator.translateMenu(menu);
        }
    }

    /**
     * Marked resource text goes through getTranslatedFormattedText; the four system button labels
     * get marked only when their text equals the English text, as when the device locale falls
     * back to English for them.
     */
    @NonNull
    public static CharSequence getTranslatedText(@NonNull Context context,
                                                 @StringRes int id,
                                                 @NonNull Object... formatArgs) {
        CharSequence resolved = context.getText(id);
        if (getTranslatableParts(resolved) != null) {
            return getTranslatedFormattedText(context.getResources(), id, formatArgs);
        }
        // Untranslated system button labels are marked so they can be translated dynamically.
        if (id == android.R.string.ok || id == android.R.string.cancel
                || id == android.R.string.yes || id == android.R.string.no) {
            // A copy of the configuration with an English locale gives a context used only to read
            // the English label for comparison.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(Locale.ENGLISH);
            Context englishContext = context.createConfigurationContext(config);
            if (resolved.toString().equals(englishContext.getText(id).toString())) {
                return markTranslatable(resolved.toString());
            }
        }
        // Without arguments the resolved text is returned with its spans; with arguments getString
        // formats it and the spans are lost.
        return formatArgs.length == 0 ? resolved : context.getString(id, formatArgs);
    }

    /**
     * Keeps the literal parts of a marked format string marked while leaving the formatted
     * argument values unmarked. Example: marked "Copied %d files" with argument 3 gives segments
     * ["Copied ", "3", " files"]; the two literal parts are marked and "3" is plain.
     */
    @NonNull
    public static CharSequence getTranslatedFormattedText(@NonNull Resources resources,
                                                          @StringRes int id,
                                                          @NonNull Object... formatArgs) {
        CharSequence raw = resources.getText(id);
        if (getTranslatableParts(raw) == null) {
            return formatArgs.length == 0 ? raw : resources.getString(id, formatArgs);
        }
        // With no arguments there is nothing to split, so the marked parts are just rebuilt by
        // concatenateTexts.
        if (formatArgs.length == 0) {
            return concatenateTexts(raw);
        }
        Locale locale = resources.getConfiguration().getLocales().get(0);
        String format = raw.toString();
        // Splits the format into alternating literal text and formatted arguments;
        // null when the format cannot be split reliably.
        ArrayList<String> segments = new ArrayList<>();
        StringBuilder literal = new StringBuilder();
        Matcher matcher = FormatSplitter.FORMAT_SPECIFIER.matcher(format);
        // Only break split keeps the segments; every plain break and any IllegalArgumentException
        // reaches the assignment that sets segments to null, which means plain getString
        // formatting.
        split: {
            try {
                int argIndex = -1;
                int position = 0;
                int nextIndex = 0;
                while (true) {
                    boolean found = matcher.find();
                    String precision = "";
                    if (!found) {
                        String tail = format.substring(position);
                        // A '%' left in the trailing literal text was not matched as a specifier,
                        // so the split is given up.
                        if (tail.indexOf('%') >= 0) {
                            break;
                        }
                        segments.add(literal.append(tail).toString());
                        // The joined segments must equal the whole format output exactly, or the
                        // split is rejected. In the "Copied %d files" trace the join gives "Copied
                        // 3 files", which matches.
                        if (String.join("", segments).equals(String.format(locale, format, formatArgs))) {
                            break split;
                        }
                        break;
                    }
                    String text = format.substring(position, matcher.start());
                    // Same check for literal text between two specifiers: a '%' the pattern
                    // skipped makes the split unreliable.
                    if (text.indexOf('%') >= 0) {
                        break;
                    }
                    literal.append(text);
                    String conversion = matcher.group(5);
                    // "%%" and "%n" consume no argument, so they are formatted on their own into
                    // the literal text.
                    if (!conversion.equals("%") && !conversion.equals("n")) {
                        String flags = matcher.group(2);
                        // The '<' flag reuses the previous argument, so argIndex is left
                        // unchanged; if no earlier specifier set it, argIndex is still -1 and the
                        // check below gives up.
                        if (!flags.contains("<")) {
                            if (matcher.group(1) != null) {
                                // Explicit argument indexes are 1-based, so "%2$s" selects
                                // formatArgs[1].
                                argIndex = Integer.parseInt(matcher.group(1)) - 1;
                            } else {
                                // In the example the first "%d" has no index, so argIndex becomes
                                // 0 and nextIndex 1.
                                argIndex = nextIndex++;
                            }
                        }
                        // A specifier pointing past the supplied arguments, or before the first
                        // one, abandons the split.
                        if (argIndex < 0 || argIndex >= formatArgs.length) {
                            break;
                        }
                        StringBuilder specifier = new StringBuilder().append("%")
                                .append(flags.replace("<", "")).append(matcher.group(3));
                        if (matcher.group(4) != null) {
                            precision = "." + matcher.group(4);
                        }
                        // The specifier is rebuilt without its index and without '<' so it can
                        // format the single argument alone.
                        String single = specifier.append(precision).append(conversion).toString();
                        // Segments alternate literal text at even indexes and formatted values at
                        // odd indexes, matching the marking loop below.
                        segments.add(literal.toString());
                        segments.add(String.format(locale, single, formatArgs[argIndex]));
                        literal.setLength(0);
                    } else {
                        literal.append(String.format(locale, matcher.group()));
                    }
                    position = matcher.end();
                }
            } catch (IllegalArgumentException e) {
                // Unsupported format: fall back to plain formatting below.
            }
            // Reached by every exit except break split.
            segments = null;
        }
        if (segments == null) {
            return resources.getString(id, formatArgs);
        }
        // Even segments are marked; an empty literal stays unmarked, because markTranslatable adds
        // no span to empty text.
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            result.append(i % 2 == 0
                    ? markTranslatable(segments.get(i))
                    : segments.get(i));
        }
        return new SpannedString(result);
    }

    /**
     * When no value is marked, the result is a plain String of the non-null values. Otherwise each
     * marked value is split again and its parts re-marked one by one, while unmarked values are
     * appended as plain strings and lose any other spans.
     */
    @NonNull
    public static CharSequence concatenateTexts(CharSequence... values) {
        boolean translatable = false;
        for (CharSequence value : values) {
            translatable |= getTranslatableParts(value) != null;
        }
        if (!translatable) {
            StringBuilder builder = new StringBuilder();
            for (CharSequence value : values) {
                if (value != null) {
                    builder.append(value);
                }
            }
            return builder.toString();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (CharSequence value : values) {
            if (value == null) {
                continue;
            }
            ArrayList<String> segments = getTranslatableParts(value);
            if (segments == null) {
                builder.append(value.toString());
                continue;
            }
            for (int i = 0; i < segments.size(); i++) {
                builder.append(i % 2 == 0
                        ? markTranslatable(segments.get(i))
                        : segments.get(i));
            }
        }
        return new SpannedString(builder);
    }

    /**
     * Null and empty values are skipped and ", " goes between the rest; the separator is unmarked,
     * so only the values' own marked parts are translated.
     */
    @NonNull
    public static CharSequence joinTexts(@NonNull List<CharSequence> values) {
        ArrayList<CharSequence> segments = new ArrayList<>();
        for (CharSequence value : values) {
            if (value == null || value.length() == 0) {
                continue;
            }
            if (!segments.isEmpty()) {
                segments.add(", ");
            }
            segments.add(value);
        }
        return concatenateTexts(segments.toArray(new CharSequence[0]));
    }

    /**
     * The whole text is covered by one Annotation with the marker key and value "en"; an empty
     * string gets no span, so getTranslatableParts returns null for it.
     */
    @NonNull
    public static SpannedString markTranslatable(@NonNull String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!text.isEmpty()) {
            builder.setSpan(new Annotation("teamtalk_ui", "en"), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannedString(builder);
    }

    /**
     * Returns an empty sentinel, then unmarked and marked text alternately, then the trailing text
     * and another empty sentinel, so even indexes are always translatable and odd ones fixed.
     * Example: "Hi x!" with "Hi " marked gives ["", "", "Hi ", "x!", ""]. Returns null for
     * non-Spanned text or text with no marker span.
     */
    @Nullable
    public static ArrayList<String> getTranslatableParts(@Nullable CharSequence value) {
        if (!(value instanceof Spanned)) {
            return null;
        }
        Spanned text = (Spanned) value;
        Annotation[] spans = text.getSpans(0, value.length(), Annotation.class);
        // Sorting by start lets one forward pass cut the text between consecutive marker spans.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        ArrayList<String> result = new ArrayList<>();
        int position = 0;
        for (Annotation span : spans) {
            if (!"teamtalk_ui".equals(span.getKey()) || !"en".equals(span.getValue())) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Overlapping, empty or out-of-range marker spans make the whole split invalid.
            if (start < position || end <= start || end > value.length()) {
                return null;
            }
            if (result.isEmpty()) {
                result.add("");
            }
            result.add(value.subSequence(position, start).toString());
            result.add(value.subSequence(start, end).toString());
            position = end;
        }
        if (result.isEmpty()) {
            return null;
        }
        result.add(value.subSequence(position, value.length()).toString());
        result.add("");
        return result;
    }

    /**
     * True only when both texts have the same characters, at least one Annotation, and each
     * Annotation of the first sits at the same range in the second. A span not attached to the
     * second text reports start -1 there and fails the check.
     */
    public static boolean haveSameSpans(@Nullable CharSequence first, @Nullable CharSequence second) {
        if (first == null || second == null || !first.toString().contentEquals(second)
                || !(first instanceof Spanned) || !(second instanceof Spanned)) {
            return false;
        }
        Spanned firstSpanned = (Spanned) first;
        Spanned secondSpanned = (Spanned) second;
        Annotation[] firstSpans = firstSpanned.getSpans(0, firstSpanned.length(), Annotation.class);
        Annotation[] secondSpans = secondSpanned.getSpans(0, secondSpanned.length(), Annotation.class);
        if (firstSpans.length == 0 || firstSpans.length != secondSpans.length) {
            return false;
        }
        for (Annotation span : firstSpans) {
            if (firstSpanned.getSpanStart(span) != secondSpanned.getSpanStart(span)
                    || firstSpanned.getSpanEnd(span) != secondSpanned.getSpanEnd(span)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recognises text that is already translated: it must carry exactly one TranslatedSpan
     * covering all of it whose sourceText matches the text's characters.
     */
    @Nullable
    public static TranslatedSpan getTranslationSpan(@Nullable CharSequence value) {
        if (!(value instanceof Spanned)) {
            return null;
        }
        Spanned text = (Spanned) value;
        TranslatedSpan[] spans = text.getSpans(0, value.length(), TranslatedSpan.class);
        return spans.length == 1
                && spans[0].sourceText.contentEquals(value)
                && text.getSpanStart(spans[0]) == 0
                && text.getSpanEnd(spans[0]) == value.length()
                ? spans[0] : null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; the identity set stops the loop if
     * a base context leads back to one already seen.
     */
    @Nullable
    public static Activity findActivity(@Nullable Context context) {
        Set<Context> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        while (context != null && visited.add(context)) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = context instanceof ContextWrapper
                    ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return null;
    }

    /**
     * Undoes this translator's registrations. active is cleared first, so events arriving during
     * cleanup schedule nothing, and dialog listeners are removed even when the activity is already
     * collected.
     */
    public void detach() {
        active = false;
        Activity activity = activityRef.get();
        if (activity != null) {
            activityTranslators.remove(activity);
            if (activity instanceof FragmentActivity && fragmentCallback != null) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .unregisterFragmentLifecycleCallbacks(fragmentCallback);
            }
            ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException, hence the check.
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(this);
                observer.removeOnWindowFocusChangeListener(this);
            }
        }
        for (WeakReference<View> reference : dialogDecorViews.values()) {
            View view = reference.get();
            if (view != null && view.getViewTreeObserver().isAlive()) {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
        dialogDecorViews.clear();
        menus.clear();
        translationManager.removeStateListener(stateListener);
        mainHandler.removeCallbacks(refreshRunnable);
        refreshPending = false;
    }

    @Override
    public void onGlobalLayout() {
        scheduleRefresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        scheduleRefresh();
    }

    /**
     * Coalesces layout and focus events into one refresh 150 ms after the first of them.
     */
    public void scheduleRefresh() {
        if (!active || refreshPending) {
            return;
        }
        refreshPending = true;
        mainHandler.postDelayed(refreshRunnable, 150);
    }

    /**
     * Inactive translators and null dialogs are ignored; hidden dialogs and dialogs without a
     * window are only recorded. For a showing dialog, the list of a user-content dialog is tagged,
     * a layout listener is added to the decor view, and the decor tree is translated.
     */
    public void translateDialog(@Nullable Dialog dialog) {
        if (dialog == null || !active) {
            return;
        }
        translatedDialogs.put(dialog, Boolean.TRUE);
        if (!dialog.isShowing()) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (userContentDialogs.containsKey(dialog)) {
            ListView userList = dialog instanceof AlertDialog
                    ? ((AlertDialog) dialog).getListView()
                    : dialog instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) dialog).getListView() : null;
            if (userList != null) {
                userList.setTag("translation_user_content");
            }
        }
        WeakReference<View> decorReference = dialogDecorViews.get(dialog);
        // Attaches again when the stored decor view was collected or the dialog now has a
        // different one, so each decor view gets one listener.
        if (decorReference == null || decorReference.get() != decorView) {
            ViewTreeObserver observer = decorView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(this);
            }
            dialogDecorViews.put(dialog, new WeakReference<>(decorView));
        }
        translateView(decorView);
    }

    /**
     * Submenus are translated before their parent item; each MenuItem gets its own slot under the
     * property name "title".
     */
    public void translateMenu(@Nullable Menu menu) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                translateMenu(item.getSubMenu());
            }
            translateProperty(item, "title", item::getTitle, item::setTitle);
        }
    }

    /**
     * A view inside user content is skipped along with its whole subtree. Preference lists,
     * toolbars, tab layouts, input fields and content descriptions are handled before recursing
     * into children.
     */
    public void translateView(@Nullable View view) {
        if (view == null || isUserContent(view)) {
            return;
        }
        // Runs only when translation is active and the first list item is a Preference, as in a
        // preference screen.
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (translationManager.isTranslationActive() && listView.getCount() != 0
                    && listView.getItemAtPosition(0) instanceof Preference) {
                for (int i = 0; i < listView.getCount(); i++) {
                    Object entry = listView.getItemAtPosition(i);
                    if (!(entry instanceof Preference)) {
                        continue;
                    }
                    Preference preference = (Preference) entry;
                    if (preference instanceof DialogPreference) {
                        translateDialog(((DialogPreference) preference).getDialog());
                    }
                    // Only visible rows have child views; the row index is the position minus the
                    // first visible position. Example: first visible 5 with 3 children, i = 6
                    // gives child 1 and i = 9 gives null.
                    View row = i >= listView.getFirstVisiblePosition()
                            && i - listView.getFirstVisiblePosition() < listView.getChildCount()
                            ? listView.getChildAt(i - listView.getFirstVisiblePosition()) : null;
                    View summary = row == null ? null : row.findViewById(android.R.id.summary);
                    if (summary != null) {
                        // Summaries of edit-text, ringtone and "sound_theme" preferences show user
                        // values and are tagged to be skipped; every other summary gets its tag
                        // cleared, so a recycled row loses an old user-content tag.
                        summary.setTag(preference instanceof EditTextPreference
                                || preference instanceof RingtonePreference
                                || "sound_theme".equals(preference.getKey())
                                ? "translation_user_content" : null);
                    }
                    if (!(preference instanceof EditTextPreference)
                            && !(preference instanceof RingtonePreference)
                            && !"sound_theme".equals(preference.getKey())
                            && preference instanceof ListPreference
                            && summary instanceof TextView) {
                        ListPreference listPreference = (ListPreference) preference;
                        TextView textView = (TextView) summary;
                        // When a list preference's entry is marked but the summary shows an
                        // unmarked, untranslated copy of the same characters, the marked entry is
                        // put back, so the later visit to the summary view can translate it.
                        if (getTranslatableParts(listPreference.getEntry()) != null
                                && listPreference.getEntry().toString().contentEquals(textView.getText())
                                && getTranslatableParts(textView.getText()) == null
                                && getTranslationSpan(textView.getText()) == null) {
                            textView.setText(listPreference.getEntry());
                        }
                    }
                }
            }
        }
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            translateMenu(toolbar.getMenu());
            translateProperty(toolbar, "title", toolbar::getTitle, toolbar::setTitle);
            translateProperty(toolbar, "subtitle", toolbar::getSubtitle, toolbar::setSubtitle);
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                if (tab != null) {
                    translateProperty(tab, "text", tab::getText, tab::setText);
                }
            }
        }
        // This chain tests the most specific class first: an EditText is a TextView, so it gets
        // only its hint and error, never its text, which the user types.
        if (view instanceof TextInputLayout) {
            TextInputLayout input = (TextInputLayout) view;
            translateProperty(input, "hint", input::getHint, input::setHint);
            translateProperty(input, "error", input::getError, input::setError);
            translateProperty(input, "helper", input::getHelperText, input::setHelperText);
            translateProperty(input, "placeholder",
                    input::getPlaceholderText, input::setPlaceholderText);
        } else if (view instanceof EditText) {
            EditText editText = (EditText) view;
            translateProperty(editText, "hint", editText::getHint, editText::setHint);
            translateProperty(editText, "error", editText::getError, editText::setError);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            translateProperty(textView, "text", textView::getText, textView::setText);
            translateProperty(textView, "hint", textView::getHint, textView::setHint);
        }
        // The stored marked description is used once: the tag is cleared, and the marked original
        // is put back when the current description is an unmarked copy of the same characters.
        Object originalDescription = view.getTag(R.id.tag_translation_description_source);
        if (originalDescription instanceof CharSequence) {
            CharSequence original = (CharSequence) originalDescription;
            view.setTag(R.id.tag_translation_description_source, null);
            CharSequence current = view.getContentDescription();
            if (current != null && original.toString().contentEquals(current)
                    && getTranslatableParts(current) == null
                    && getTranslatableParts(original) != null) {
                view.setContentDescription(original);
            }
        }
        // Views tagged to skip their description keep it untouched.
        if (!Boolean.TRUE.equals(view.getTag(R.id.tag_translation_skip_description))) {
            translateProperty(view, "description", view::getContentDescription, view::setContentDescription);
        }
        // Children are visited after the parent's own properties.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                translateView(group.getChildAt(i));
            }
        }
    }

    /**
     * Reads one text property, returns when the owner is user content, the text is null, already
     * translated for this generation, or has no marked parts. Otherwise it records the marked text
     * in the owner's slot and sends each eligible part to the manager asynchronously, with all
     * part handlers sharing one request object.
     */
    public void translateProperty(@NonNull Object owner,
                                  @NonNull String property,
                                  @NonNull Supplier<CharSequence> source,
                                  @NonNull Consumer<CharSequence> target) {
        if (!active || owner instanceof View && isUserContent((View) owner)) {
            return;
        }
        CharSequence original = source.get();
        if (original == null) {
            return;
        }
        long generation = translationManager.getGeneration();
        TranslatedSpan applied = getTranslationSpan(original);
        // A translation from an older generation is replaced by its source text.
        CharSequence restored = applied != null && applied.generation != generation
                ? applied.text : original;
        if (restored != original) {
            target.accept(restored);
            original = restored;
        }
        // A translation from the current generation is left as it is.
        if (getTranslationSpan(original) != null) {
            return;
        }
        if (!translationManager.isTranslationActive()
                || getTranslatableParts(original) == null) {
            return;
        }
        TranslationSlot slot = propertyTranslations
                .computeIfAbsent(owner, key -> new WeakHashMap<>())
                .computeIfAbsent(property, key -> new TranslationSlot());
        // Same generation and same marked spans mean this text was already requested; anything
        // else replaces the slot's text and generation.
        if (slot.generation != generation || !haveSameSpans(slot.text, original)) {
            slot.text = new SpannedString(original);
            slot.generation = generation;
        } else {
            return;
        }
        TranslatedTextConsumer request = new TranslatedTextConsumer(
                this, slot, slot.text, source, generation, owner, property, target);
        ArrayList<String> segments = getTranslatableParts(slot.text);
        // Text with no marked parts, and later text where no part is eligible, is reported to the
        // request at once with null.
        if (segments == null) {
            request.accept(null);
            return;
        }
        List<Integer> indexes = new ArrayList<>();
        // Only even indexes hold translatable text; each part is trimmed before the eligibility
        // check and before it is sent.
        for (int i = 0; i < segments.size(); i += 2) {
            String translatable = segments.get(i).trim();
            if (DynamicTranslationManager.isEligibleForTranslation(translatable)) {
                indexes.add(i);
            }
        }
        if (indexes.isEmpty()) {
            request.accept(null);
            return;
        }
        // One-element arrays act as mutable counters and flags shared by every per-segment handler
        // of this request: parts still outstanding, whether any part changed, and cancellation.
        int[] remaining = new int[]{indexes.size()};
        boolean[] changed = new boolean[]{false};
        boolean[] cancelled = new boolean[]{false};
        for (int index : indexes) {
            String segment = segments.get(index);
            TextEditConsumer handler = new TextEditConsumer(
                    cancelled, segments, index, segment, changed, remaining, request);
            // Each eligible part is translated asynchronously with its own handler, which holds
            // its index and untrimmed text together with the shared state.
            translationManager.translateTextAsync(segment.trim(), new TranslationCallback(6, handler));
        }
    }

    /**
     * A view counts as user content when it or any ancestor has the plain tag
     * "translation_user_content" or a TRUE user-content tag; the walk stops at the first parent
     * that is not a View.
     */
    public static boolean isUserContent(@Nullable View view) {
        while (view != null) {
            if ("translation_user_content".equals(view.getTag())
                    || Boolean.TRUE.equals(view.getTag(R.id.tag_translation_user_content))) {
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return false;
    }

}
