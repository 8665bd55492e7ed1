/*
 * Builds the app's settings screens. Each nested fragment fills one section from an XML screen and
 * stores it either in the profile's settings file (chosen through ClientPrefs with the profileId
 * read in onCreate) or in the global file. Changes go through listener objects built with a
 * fragment and a number, and the public static handlers here do the work: they write preferences,
 * refresh summaries and call system services such as AudioManager, PowerManager and the
 * accessibility and battery settings. Option pickers are RecyclerView dialogs opened by
 * showOptions. Sound-theme lists are kept in three parallel lists that every lookup indexes
 * together.
 */
package dk.galbemex.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.backend.MicrophoneSharingAccessibilityService;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.CrashReportManager;
import dk.galbemex.data.IdItemEntry;
import dk.galbemex.data.ItemComparator;
import dk.galbemex.data.ItemEntry;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.data.TitledItem;
import dk.galbemex.utils.DynamicTranslationManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.DialogClickHandler;
import app.listeners.ViewTranslator;
import app.listeners.GeneralPreferenceChangeListener;
import app.listeners.PreferenceChangeDelegate;
import app.listeners.PreferenceChangeHandler;
import app.listeners.PreferenceChangeListener;
import app.listeners.PreferenceChangeRouter;
import app.listeners.PreferenceClickListener;
import app.listeners.VibrationPadTouchListener;
import app.listeners.VibrationRecordToggleListener;
import app.listeners.VibrationRunnable;
import app.listeners.VibrationSaveListener;
import app.messaging.ServiceBinding;
import app.messaging.ServiceCallback;
import app.tasks2.CollectionFactory;
import app.tasks2.SoundSelector;
import app.tasks2.TaskRunnable;
import app.util.PreferenceStyler;
import app.util.ThemeHelper;

import testing.mrido1.gui.R;

/**
 * The preferences: one section (a fragment below) per screen, opened from the main screen's
 * preferences tab for a client profile (EXTRA_SHOW_FRAGMENT, the profile id extra). General,
 * sound events and connection settings belong to the profile; display and sound system settings
 * are shared by all profiles.
 */
public class PreferencesActivity extends PreferenceActivity {
    public static final ConcurrentHashMap fragmentCache = new ConcurrentHashMap();

    public String profileId;

    /**
     * Applies the app theme before super.onCreate so the window is built with it. profileId is set
     * before super.onCreate, which may already start the fragment named in the intent, and the
     * section fragments read profileId from the activity in their own onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        profileId = ClientPrefs.getProfileIdFromIntent(this, getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only classes nested in this activity may be shown. For example,
        // "dk.galbemex.gui.PreferencesActivity$DisplayPreferenceFragment" passes, and a fragment
        // name from another package or from a top-level class is refused.
        return fragmentName.startsWith(PreferencesActivity.class.getName() + "$");
    }

    /** Asks the system to let the app run in the background without battery restrictions. */
    public static void requestBatteryOptimizationExemption(Activity activity) {
        // If the app is already exempt, opens the system list of exemptions where the user can
        // review it. Otherwise, and also when no PowerManager is returned, it sends the direct
        // request for this package, built from a "package:<name>" URI.
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        Intent intent = powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())
                ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                : new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName()));
        // Some devices have no screen for the direct request, so the general exemption list is
        // opened instead.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        }
    }

    /**
     * The custom vibration recorder: while recording (at most 10 s) the pad vibrates as long as it
     * is pressed, and the presses and gaps become the pattern; Play tries it, Save keeps it.
     */
    public static void showVibrationRecorder(VibrationPatternPreference preference) {
        // The one-element arrays and the timings list are shared, mutable state. The record
        // toggle, the ticking timer, the pad's touch listener, the Play button, the Save button
        // and the dismiss listener all read and change the same objects.
        Context context = preference.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_vibration, null);
        Button pad = view.findViewById(R.id.custom_vibration_pad);
        Button record = view.findViewById(R.id.custom_vibration_record);
        Button play = view.findViewById(R.id.custom_vibration_play);
        ProgressBar progress = view.findViewById(R.id.custom_vibration_progress);
        Vibrator vibrator = VibrationPatternPreference.getVibrator(context);
        Handler handler = new Handler(Looper.getMainLooper());
        // Filled while recording. The Save listener gets this same list, so whatever was recorded
        // when Save is pressed is what it receives.
        ArrayList<Long> timings = new ArrayList<>();
        boolean[] recording = {false};
        boolean[] firstTouch = {true};
        long[] pressStart = {0L};
        int[] elapsed = {0};
        // The negative button has no listener, so Cancel only closes the dialog and leaves the
        // stored pattern as it was.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(preference.getTitle())
                .setView(view)
                .setPositiveButton(R.string.pref_vibration_save, new VibrationSaveListener(preference, timings))
                .setNegativeButton(ViewTranslator.getTranslatedText(context, android.R.string.cancel), null)
                .create();
        ViewTranslator.trackDialog(dialog);
        VibrationRunnable timer = new VibrationRunnable(preference, recording, elapsed, progress, timings, pad, record,
                play, handler, vibrator, pressStart, firstTouch);
        record.setOnClickListener(new VibrationRecordToggleListener(preference, recording, timings, firstTouch, elapsed,
                progress, pad, context, record, play, dialog, handler, timer, vibrator, pressStart));
        // The two fresh long[1] arrays belong to the pad listener alone; no other part of the
        // dialog sees them.
        pad.setOnTouchListener(new VibrationPadTouchListener(recording, firstTouch, new long[1], new long[1], timings,
                pressStart, vibrator, pad, context));
        // Copies the recorded durations into a long[] in order. createWaveform reads them as
        // alternating off and on times, starting with an off time. The repeat index of -1 plays
        // the pattern once. Nothing plays when there is no vibrator or nothing has been recorded
        // yet.
        play.setOnClickListener(v -> {
            long[] pattern = new long[timings.size()];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = timings.get(i);
            }
            if (vibrator != null && pattern.length > 0) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            }
        });
        // Closing the dialog in any way stops recording and removes the pending timer, so no tick
        // runs against a dialog that is gone.
        dialog.setOnDismissListener(d -> {
            recording[0] = false;
            handler.removeCallbacks(timer);
        });
        dialog.show();
        // The pad, Play and Save start out disabled. The Save button can only be fetched once
        // show() has run, because before that getButton returns null.
        pad.setEnabled(false);
        play.setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /** What the sections share: their settings file, the app's row layouts, option lists. */
    public static class BasePreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        /**
         * The settings file is chosen before the XML is inflated, because each preference loads
         * its stored value as it is added. If the order were reversed, the values would come from
         * the default file. With shared=true, one global file is used for all profiles; with
         * shared=false, ClientPrefs sets up the storage for the activity's profileId.
         */
        public void addScreen(int screen, boolean shared) {
            PreferencesActivity activity = (PreferencesActivity) getActivity();
            if (shared) {
                getPreferenceManager().setSharedPreferencesName(ClientPrefs.getGlobalPreferencesName(activity));
            } else {
                ClientPrefs.configure(getPreferenceManager(), activity, activity.profileId);
            }
            addPreferencesFromResource(screen);
            PreferenceStyler.applyPreferenceLayouts(getPreferenceScreen());
        }

        /**
         * This is the file chosen by addScreen, so it is only meaningful after addScreen has run.
         */
        public SharedPreferences prefs() {
            return getPreferenceManager().getSharedPreferences();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ListView list = view.findViewById(android.R.id.list);
            PreferenceStyler.styleListView(list);
            // The system list view gets the app's list styling and an insets listener once its
            // view exists.
            ViewCompat.setOnApplyWindowInsetsListener(list, new CollectionFactory(0));
        }

        /** A text setting shows its value as its summary. */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // An empty new value leaves the previous summary, for example the hint from the XML,
            // in place. The method always returns true, so the value is always saved.
            if (preference instanceof EditTextPreference && !TextUtils.isEmpty(value.toString())) {
                preference.setSummary(value.toString());
            }
            return true;
        }

        public void showValue(String key) {
            // Calls onPreferenceChange directly with the stored text, not through the preference's
            // registered listener. A null text becomes "", which keeps the XML summary. The key
            // must name an EditTextPreference, or the cast fails.
            EditTextPreference preference = (EditTextPreference) findPreference(key);
            onPreferenceChange(preference, preference.getText() != null ? preference.getText() : "");
        }

        /** A dialog with one row per option; a tap chooses it and the list shows the new choice. */
        public void showOptions(CharSequence title, RecyclerView.Adapter adapter) {
            // The adapter handles taps and writes the choice. OK has no listener and only closes
            // the dialog.
            RecyclerView list = new RecyclerView(getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(adapter);
            ViewTranslator.trackDialog(new AlertDialog.Builder(getActivity()).setTitle(title).setView(list)
                    .setPositiveButton(ViewTranslator.getTranslatedText(getActivity(), android.R.string.ok), null).show());
        }
    }

    public static class GeneralPreferenceFragment extends BasePreferenceFragment {
        /**
         * The stored gender values, in the same order as the R.array.pref_gender_entries labels;
         * that array needs at least as many entries.
         */
        private static final int[] GENDERS = {0x200, 0x100, 0};

        /** Set while the accessibility settings are open for auto-away. */
        public boolean awaitingAccessibility;

        /** The binding that waits for a running service to turn voice activation off. */
        private ServiceBinding voiceBinding;

        /**
         * Reading the auto-away and crash-report checkboxes from their own storage replaces
         * whatever the profile file holds. The summaries of the gender row and the three text rows
         * are filled from the stored values when the screen opens.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferencesActivity activity = (PreferencesActivity) getActivity();
            ClientPrefs.openProfilePrefs(activity, activity.profileId);
            addScreen(R.xml.pref_general, false);
            findPreference("nickname").setOnPreferenceChangeListener(new GeneralPreferenceChangeListener(this, 0));
            findPreference("galbemex_username").setOnPreferenceChangeListener(new GeneralPreferenceChangeListener(this, 1));
            findPreference("auto_away_seconds").setOnPreferenceChangeListener(this);
            CheckBoxPreference autoAway = (CheckBoxPreference) findPreference("auto_away_checkbox");
            // Kept in the global settings only (AutoAwayPermissionHelper), where auto-away reads it.
            autoAway.setChecked(AutoAwayPermissionHelper.isAutoAwayEnabled(activity));
            autoAway.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, activity, autoAway, 0));
            CheckBoxPreference voice = (CheckBoxPreference) findPreference("voice_activation_disabled_checkbox");
            voice.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, activity, voice, 1));
            CheckBoxPreference feedback = (CheckBoxPreference) findPreference("crash_reports_checkbox");
            // Read from the crash-report file, which defaults to on when no value is set, not from
            // the profile file.
            feedback.setChecked(activity.getSharedPreferences("tt_crash_prefs", 0).getBoolean("reporting_enabled", true));
            feedback.setOnPreferenceChangeListener(new PreferenceChangeListener(activity, feedback, 0));
            // The feedback screen opened by this row's intent receives the current profile id.
            ClientPrefs.putProfileId(findPreference("send_feedback").getIntent(), activity.profileId);
            findPreference("gender").setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
            findPreference("gender").setSummary(genderLabel(this, selectedGender(this)));
            findPreference("battery_optimization").setOnPreferenceClickListener(new PreferenceClickListener(this, 1));
            showValue("nickname");
            showValue("galbemex_username");
            showValue("auto_away_seconds");
        }

        /**
         * The battery summary is refreshed on each resume, since the user may have changed the
         * exemption in system settings while away.
         */
        @Override
        public void onResume() {
            super.onResume();
            Activity activity = getActivity();
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            findPreference("battery_optimization").setSummary(ViewTranslator.getTranslatedText(activity,
                    powerManager != null && powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())
                            ? R.string.pref_battery_summary_off : R.string.pref_battery_summary_on));
            // The flag is cleared first. If the service is still off, the dialog is shown again:
            // one callback sets the flag again so the next resume checks once more, and the other
            // unchecks auto-away.
            if (awaitingAccessibility) {
                awaitingAccessibility = false;
                if (AutoAwayPermissionHelper.shouldPromptForAccessibility(activity)) {
                    CheckBoxPreference autoAway = (CheckBoxPreference) findPreference("auto_away_checkbox");
                    AutoAwayPermissionHelper.showEnableAccessibilityDialog(activity, true,
                            () -> awaitingAccessibility = true, () -> autoAway.setChecked(false));
                }
            }
        }

        @Override
        public void onDestroy() {
            // voiceBinding is non-null only while a binding is waiting to connect. Unbinding it
            // here keeps the connection from outliving the fragment.
            if (voiceBinding != null) {
                getActivity().unbindService(voiceBinding);
                voiceBinding = null;
            }
            super.onDestroy();
        }

        public static int[] getGenderValues() {
            return GENDERS;
        }

        /**
         * Searches GENDERS and stops at the last slot. A stored value that matches nothing
         * therefore gets the last label: for example, 0x100 gives index 1, and any unknown value
         * gives index 2.
         */
        public static CharSequence genderLabel(GeneralPreferenceFragment f, int gender) {
            int index = 0;
            while (index < GENDERS.length - 1 && GENDERS[index] != gender) {
                index++;
            }
            return f.getResources().getTextArray(R.array.pref_gender_entries)[index];
        }

        public static int selectedGender(GeneralPreferenceFragment f) {
            return ClientPrefs.getGenderMode(f.prefs());
        }

        /**
         * Saves the value asynchronously and updates the summary right away, so the row does not
         * wait for the write.
         */
        public static void setGender(GeneralPreferenceFragment f, int gender) {
            f.prefs().edit().putInt("gender", gender).apply();
            f.findPreference("gender").setSummary(genderLabel(f, gender));
        }

        public static boolean onGenderSelectionClick(GeneralPreferenceFragment f, Preference preference) {
            f.showOptions(preference.getTitle(), new GeneralPreferenceAdapter(f));
            return true;
        }

        public static boolean onBatteryOptimizationClick(GeneralPreferenceFragment f, Preference preference) {
            requestBatteryOptimizationExemption(f.getActivity());
            return true;
        }

        /**
         * A blank or whitespace-only nickname shows the hint and is still saved as entered. Any
         * other value gets the usual summary from the base class.
         */
        public static boolean onNicknameChanged(GeneralPreferenceFragment f, Preference preference, Object value) {
            if (TextUtils.isEmpty(value.toString().trim())) {
                preference.setSummary(ViewTranslator.getTranslatedText(f.getActivity(), R.string.pref_nickname_summary));
                return true;
            }
            return f.onPreferenceChange(preference, value);
        }

        /** Another web login ID: the token of the old one no longer applies. */
        public static boolean onWebLoginChanged(GeneralPreferenceFragment f, Preference preference, Object value) {
            // The token is dropped before the empty check, so clearing the ID also clears its
            // token. An unchanged value keeps the token.
            if (!value.equals(((EditTextPreference) preference).getText())) {
                f.prefs().edit().remove("galbemex_token").apply();
            }
            if (TextUtils.isEmpty(value.toString())) {
                preference.setSummary(ViewTranslator.getTranslatedText(f.getActivity(), R.string.pref_web_login_summary));
                return true;
            }
            return f.onPreferenceChange(preference, value);
        }

        /** Auto-away needs the app's accessibility service; turning it on asks for it when it is off. */
        public static boolean onAutoAwayChanged(GeneralPreferenceFragment f, PreferencesActivity activity,
                                                CheckBoxPreference checkBox, Preference preference, Object value) {
            // The choice is always written to the global setting as well. Returning true also
            // saves it in the profile file. Turning it off needs no further step.
            boolean on = (Boolean) value;
            AutoAwayPermissionHelper.setAutoAwayEnabled(activity, on);
            if (on) {
                // Turning it on clears any earlier choice to stop prompting, so the prompt can
                // appear again.
                AutoAwayPermissionHelper.setPromptSuppressed(activity, false);
                if (AutoAwayPermissionHelper.shouldPromptForAccessibility(activity)) {
                    AutoAwayPermissionHelper.showEnableAccessibilityDialog(activity, false,
                            () -> f.awaitingAccessibility = true, () -> checkBox.setChecked(false));
                }
            }
            return true;
        }

        /** Voice activation disabled: a running service turns it off now (its switch cannot turn it on again). */
        public static boolean onVoiceActivityDisableChanged(GeneralPreferenceFragment f, PreferencesActivity activity,
                                                            CheckBoxPreference checkBox, Preference preference, Object value) {
            // Only checking the box acts, and only when no binding is already pending; unchecking
            // changes nothing in the service.
            if ((Boolean) value && f.voiceBinding == null) {
                // The binding is held in an array so that the callback can refer to its own
                // binding when it unbinds.
                ServiceBinding[] binding = new ServiceBinding[1];
                binding[0] = new ServiceBinding(new ServiceCallback() {
                    @Override
                    public void onServiceConnected(TeamTalkService service) {
                        service.setToggleState(false);
                        activity.unbindService(binding[0]);
                        f.voiceBinding = null;
                    }

                    @Override
                    public void onServiceDisconnected(TeamTalkService service) {
                    }
                });
                f.voiceBinding = binding[0];
                // With flags 0 the service is not created. The callback runs only if
                // TeamTalkService is already running; otherwise the binding stays pending until
                // onDestroy unbinds it.
                activity.bindService(new Intent(activity, TeamTalkService.class), binding[0], 0);
            }
            return true;
        }

        public static boolean onFeedbackCheckboxChanged(PreferencesActivity activity, CheckBoxPreference checkBox,
                                                        Preference preference, Object value) {
            // Forwards the new state to CrashReportManager. Returning true also saves the box in
            // the profile file, but onCreate reads it back from the crash-report file.
            CrashReportManager.setReportingEnabled(activity, (Boolean) value);
            return true;
        }
    }

    public static class DisplayPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Display settings are global: they apply to every profile.
            addScreen(R.xml.pref_display, true);
            findPreference("display_theme_mode").setOnPreferenceChangeListener(new PreferenceChangeDelegate(this, this, 0));
            findPreference("app_language").setOnPreferenceChangeListener(new PreferenceChangeDelegate(this, this, 1));
            findPreference("dynamic_translation_enabled").setOnPreferenceChangeListener(new PreferenceChangeRouter(this, 0));
            findPreference("translation_wifi_only").setOnPreferenceChangeListener(new PreferenceChangeRouter(this, 1));
            findPreference("translation_models").setOnPreferenceClickListener(new PreferenceClickListener(this, 2));
        }

        /** The setting is stored before it is applied, since the helpers read it back. */
        private static void store(DisplayPreferenceFragment f, Preference preference, Object value) {
            // commit writes synchronously. The theme and translation helpers read the setting back
            // straight after, so they see the new value rather than the old one.
            SharedPreferences.Editor editor = f.prefs().edit();
            if (value instanceof Boolean) {
                editor.putBoolean(preference.getKey(), (Boolean) value);
            } else {
                editor.putString(preference.getKey(), value.toString());
            }
            editor.commit();
        }

        public static boolean onThemeModeChanged(DisplayPreferenceFragment f, Preference.OnPreferenceChangeListener listener,
                                                 Preference preference, Object value) {
            // The given listener can refuse the change. If it does, nothing is stored or applied
            // and the preference keeps its old value.
            if (!listener.onPreferenceChange(preference, value)) {
                return false;
            }
            store(f, preference, value);
            ThemeHelper.applyTheme(f.getActivity());
            return true;
        }

        public static boolean onAppLanguageChanged(DisplayPreferenceFragment f, Preference.OnPreferenceChangeListener listener,
                                                   Preference preference, Object value) {
            if (!listener.onPreferenceChange(preference, value)) {
                return false;
            }
            store(f, preference, value);
            // "system" passes an empty locale list, which makes the app follow the device
            // language. Any other value is read as a language tag; for example, "da" selects
            // Danish. AppCompat then applies the new locales to the app.
            AppCompatDelegate.setApplicationLocales("system".equals(value) ? LocaleListCompat.getEmptyLocaleList()
                    : LocaleListCompat.forLanguageTags(value.toString()));
            DynamicTranslationManager.getInstance(f.getActivity()).reloadPreferences();
            return true;
        }

        /**
         * Both translation switches store the value first and then make the translation manager
         * reload its settings.
         */
        public static boolean onDynamicTranslationChanged(DisplayPreferenceFragment f, Preference preference, Object value) {
            store(f, preference, value);
            DynamicTranslationManager.getInstance(f.getActivity()).reloadPreferences();
            return true;
        }

        public static boolean onWifiOnlyChanged(DisplayPreferenceFragment f, Preference preference, Object value) {
            store(f, preference, value);
            DynamicTranslationManager.getInstance(f.getActivity()).reloadPreferences();
            return true;
        }

        public static boolean onTranslationManageClick(DisplayPreferenceFragment f, Preference preference) {
            // The intent from the XML is copied before the profile id is added. Returning true
            // tells the preference not to launch its own intent as well.
            f.startActivity(ClientPrefs.putProfileId(new Intent(preference.getIntent()),
                    ((PreferencesActivity) f.getActivity()).profileId));
            return true;
        }
    }

    public static class SoundSystemPreferenceFragment extends BasePreferenceFragment {
        /**
         * Registered with the accessibility service only between onResume and onPause, so status
         * changes are heard only while the screen is visible.
         */
        public final Runnable microphoneSharingListener = new TaskRunnable(23, this);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferencesActivity activity = (PreferencesActivity) getActivity();
            addScreen(R.xml.pref_soundsystem, true);
            // Each picker builds its option list when opened, so an input device plugged in after
            // the screen opened still appears.
            findPreference("input_device").setOnPreferenceClickListener(p -> {
                showOptions(p.getTitle(), new SoundSystemAdapter(this, inputDevices(activity)));
                return true;
            });
            findPreference("capture_mode").setOnPreferenceClickListener(p -> {
                showOptions(p.getTitle(), new SoundDeviceAdapter(this, captureModes(activity), new SoundSelector(this), null));
                return true;
            });
            findPreference("screen_share_audio_mode").setOnPreferenceClickListener(p -> {
                showOptions(p.getTitle(), new SoundModeAdapter(this, screenShareModes(activity), new SoundSelector(this), null));
                return true;
            });
            findPreference("microphone_sharing_checkbox").setOnPreferenceChangeListener((p, value) -> {
                // Turning sharing off is always accepted, and so is turning it on when the
                // accessibility service is already connected. Otherwise the dialog is shown and
                // false is returned, so the box stays unchecked until the user agrees to open the
                // accessibility settings.
                if (!(Boolean) value || MicrophoneSharingAccessibilityService.connected) {
                    return true;
                }
                ViewTranslator.trackDialog(new AlertDialog.Builder(activity).setTitle(p.getTitle())
                        .setMessage(R.string.pref_microphone_sharing_prompt)
                        .setPositiveButton(R.string.auto_away_accessibility_open_settings,
                                new DialogClickHandler(5, this, activity, p.getKey()))
                        .setNegativeButton(ViewTranslator.getTranslatedText(activity, android.R.string.cancel), null)
                        .show());
                return false;
            });
            // Speakerphone follows the AudioManager, not a stored value.
            CheckBoxPreference speaker = (CheckBoxPreference) findPreference("speakerphone_checkbox");
            speaker.setOnPreferenceChangeListener(new PreferenceChangeListener(activity, speaker, 1));
            // The three pickers are not list preferences, so their summaries are filled from the
            // stored choices here.
            showChoice("input_device", inputDevices(activity), getInputDeviceId(this));
            showChoice("capture_mode", captureModes(activity), getCaptureMode(this));
            showChoice("screen_share_audio_mode", screenShareModes(activity), getScreenShareAudioMode(this));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Re-reads the live speakerphone state on each resume, since something else may have
            // changed it.
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            ((CheckBoxPreference) findPreference("speakerphone_checkbox")).setChecked(audioManager.isSpeakerphoneOn());
            MicrophoneSharingAccessibilityService.listeners.add(microphoneSharingListener);
            refreshMicrophoneSharingSummary(this);
        }

        @Override
        public void onPause() {
            MicrophoneSharingAccessibilityService.listeners.remove(microphoneSharingListener);
            super.onPause();
        }

        /** The system's default input, then each microphone the device reports. */
        public static ArrayList inputDevices(Context context) {
            ArrayList<ItemEntry> devices = new ArrayList<>();
            // The default entry's key is "", which is the same value getInputDeviceId returns when
            // nothing is stored, so a fresh install shows this entry.
            devices.add(new ItemEntry("", context.getText(R.string.pref_input_device_default),
                    context.getText(R.string.pref_input_device_default_summary)));
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Each reported input becomes an entry keyed by its numeric id as a string, titled
            // with the product name and summarised by its kind. For example, a TYPE_USB_HEADSET
            // gets the USB label, and a type not listed here gets the "other" label.
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                int type = device.getType();
                int kind = type == AudioDeviceInfo.TYPE_BUILTIN_MIC ? R.string.pref_input_device_builtin
                        : type == AudioDeviceInfo.TYPE_WIRED_HEADSET ? R.string.pref_input_device_headset
                        : type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ? R.string.pref_input_device_bluetooth
                        : type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET
                        ? R.string.pref_input_device_usb : R.string.pref_input_device_other;
                devices.add(new ItemEntry(String.valueOf(device.getId()), device.getProductName(), context.getText(kind)));
            }
            return devices;
        }

        public static ArrayList captureModes(Context context) {
            // Each entry's id is a MediaRecorder audio source, which is the value stored under
            // "capture_mode".
            return new ArrayList<>(Arrays.asList(
                    new IdItemEntry(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                            context.getText(R.string.pref_capture_mode_voice_call),
                            context.getText(R.string.pref_capture_mode_voice_call_summary)),
                    new IdItemEntry(MediaRecorder.AudioSource.MIC, context.getText(R.string.pref_capture_mode_mic),
                            context.getText(R.string.pref_capture_mode_mic_summary)),
                    new IdItemEntry(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                            context.getText(R.string.pref_capture_mode_recognition),
                            context.getText(R.string.pref_capture_mode_recognition_summary)),
                    new IdItemEntry(MediaRecorder.AudioSource.UNPROCESSED,
                            context.getText(R.string.pref_capture_mode_unprocessed),
                            context.getText(R.string.pref_capture_mode_unprocessed_summary))));
        }

        public static ArrayList screenShareModes(Context context) {
            // Codes 0 to 2 are stored under "screen_share_audio_mode". Code 0, the off entry, is
            // also what getScreenShareAudioMode returns when nothing is stored.
            return new ArrayList<>(Arrays.asList(
                    new TitledItem(0, context.getText(R.string.pref_screen_share_audio_off),
                            context.getText(R.string.pref_screen_share_audio_off_summary)),
                    new TitledItem(1, context.getText(R.string.pref_screen_share_audio_device),
                            context.getText(R.string.pref_screen_share_audio_device_summary)),
                    new TitledItem(2, context.getText(R.string.pref_screen_share_audio_mixed),
                            context.getText(R.string.pref_screen_share_audio_mixed_summary))));
        }

        /** The chosen option's title as the summary (items are ItemEntry, IdItemEntry or TitledItem). */
        private void showChoice(String key, ArrayList items, Object chosen) {
            // Compares with equals, so the type of chosen must match the item ids: a String for
            // ItemEntry keys, and a boxed Integer for the other two. For example, a stored capture
            // mode of MIC matches the MIC entry. When nothing matches, as with a device that is no
            // longer reported, the summary is left unchanged; if several items match, the last one
            // wins.
            for (Object item : items) {
                Object id = item instanceof ItemEntry ? ((ItemEntry) item).key
                        : item instanceof IdItemEntry ? (Object) ((IdItemEntry) item).id : (Object) ((TitledItem) item).code;
                if (id.equals(chosen)) {
                    findPreference(key).setSummary(item instanceof ItemEntry ? ((ItemEntry) item).title
                            : item instanceof IdItemEntry ? ((IdItemEntry) item).title : ((TitledItem) item).title);
                }
            }
        }

        public static String getInputDeviceId(SoundSystemPreferenceFragment f) {
            return f.prefs().getString("input_device", "");
        }

        public static int getCaptureMode(SoundSystemPreferenceFragment f) {
            return f.prefs().getInt("capture_mode", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        }

        public static int getScreenShareAudioMode(SoundSystemPreferenceFragment f) {
            return f.prefs().getInt("screen_share_audio_mode", 0);
        }

        public static void onInputDeviceSelected(SoundSystemPreferenceFragment f, String device) {
            f.prefs().edit().putString("input_device", device).apply();
            // The device list is rebuilt here only to find the chosen device's title for the
            // summary.
            f.showChoice("input_device", inputDevices(f.getActivity()), device);
        }

        public static void onCaptureModeSelected(SoundSystemPreferenceFragment f, IdItemEntry mode) {
            f.prefs().edit().putInt("capture_mode", mode.id).apply();
            f.findPreference("capture_mode").setSummary(mode.title);
        }

        public static void onScreenShareModeSelected(SoundSystemPreferenceFragment f, TitledItem mode) {
            f.prefs().edit().putInt("screen_share_audio_mode", mode.code).apply();
            f.findPreference("screen_share_audio_mode").setSummary(mode.title);
        }

        /** Sharing is switched on once the user goes to turn the accessibility service on. */
        public static void onMicrophoneSharingConfirmed(SoundSystemPreferenceFragment f, String key,
                                                        PreferencesActivity activity, DialogInterface dialog, int which) {
            // Only the positive button acts. The box is checked before the settings open, so the
            // summary shows the waiting state until the service connects.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ((CheckBoxPreference) f.findPreference(key)).setChecked(true);
                refreshMicrophoneSharingSummary(f);
                activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        }

        public static void refreshMicrophoneSharingSummary(SoundSystemPreferenceFragment f) {
            CheckBoxPreference sharing = (CheckBoxPreference) f.findPreference("microphone_sharing_checkbox");
            // The summary has three states: off when unchecked, on when checked and the service is
            // connected, and waiting when checked but not yet connected.
            sharing.setSummary(ViewTranslator.getTranslatedText(f.getActivity(),
                    !sharing.isChecked() ? R.string.pref_microphone_sharing_off
                    : MicrophoneSharingAccessibilityService.connected ? R.string.pref_microphone_sharing_on
                    : R.string.pref_microphone_sharing_waiting));
        }

        /**
         * Switches the speaker straight away. Returning true also stores the box's state.
         */
        public static boolean onSpeakerphoneChanged(PreferencesActivity activity, CheckBoxPreference checkBox,
                                                    Preference preference, Object value) {
            ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn((Boolean) value);
            return true;
        }
    }

    public static class SoundEventsPreferenceFragment extends BasePreferenceFragment {
        /**
         * Parallel lists: the same index gives a theme's value, its shown name and its folder.
         * Index 0 is "default", whose folder is null.
         */
        public final ArrayList<String> themeValues = new ArrayList<>();
        public final ArrayList<String> themeEntries = new ArrayList<>();
        public final ArrayList<File> themeFolders = new ArrayList<>();
        public File localThemes;
        public SoundEventsAdapter themeAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addScreen(R.xml.pref_soundevents, false);
            findPreference("sound_theme").setOnPreferenceClickListener(p -> {
                themeAdapter = new SoundEventsAdapter(this);
                showOptions(p.getTitle(), themeAdapter);
                return true;
            });
            ClientPrefs.putProfileId(findPreference("sound_theme_manage").getIntent(),
                    ((PreferencesActivity) getActivity()).profileId);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebuilt on each resume, since themes may have been added or removed on other
            // screens.
            loadThemes();
        }

        /**
         * "default" (the bundled sounds), then the theme folders that hold sounds: the shared
         * folder's, then the app's own, one per name.
         */
        public void loadThemes() {
            themeValues.clear();
            themeEntries.clear();
            themeFolders.clear();
            themeValues.add("default");
            themeEntries.add(getString(R.string.pref_sound_theme_default));
            themeFolders.add(null);
            try {
                // If the app's themes directory cannot be obtained, it is treated as absent and
                // skipped in the scan below.
                localThemes = SoundThemeCatalogManager.getThemesDirectory(getActivity());
            } catch (IOException e) {
                localThemes = null;
            }
            // A theme shows the name its metadata gives it; the value stays its folder's id.
            Map<String, String> names = new HashMap<>();
            try {
                for (SoundThemeEntry entry : new SoundThemeStore(getActivity()).listThemes()) {
                    names.put(entry.name, entry.metadata.name);
                }
            } catch (IOException e) {
                // Without the list, the folder ids stand for the names.
            }
            // Scans the shared external folder first and the app's folder second. Matching is
            // case-insensitive against every value collected so far, so a folder named "Default",
            // or a local folder with the same name as a shared one, is skipped and the first one
            // found wins. Folders without sound files are left out.
            for (File directory : new File[] {new File(Environment.getExternalStorageDirectory(), "VoiceClient/sounds"), localThemes}) {
                File[] folders = directory != null ? directory.listFiles(File::isDirectory) : null;
                if (folders == null) {
                    continue;
                }
                Arrays.sort(folders, new ItemComparator(5));
                for (File folder : folders) {
                    String name = folder.getName();
                    boolean seen = false;
                    for (String value : themeValues) {
                        seen |= value.equalsIgnoreCase(name);
                    }
                    if (!seen && !ClientPrefs.listSoundFiles(folder).isEmpty()) {
                        themeValues.add(name);
                        themeEntries.add(names.getOrDefault(name, name));
                        themeFolders.add(folder);
                    }
                }
            }
            ListPreference theme = (ListPreference) findPreference("sound_theme");
            // Entries and values are set together, so the shown names and the stored values line
            // up by index.
            theme.setEntries(themeEntries.toArray(new String[0]));
            theme.setEntryValues(themeValues.toArray(new String[0]));
            // The choice may have been changed elsewhere (the theme manager or the online catalog).
            theme.setValue(prefs().getString("sound_theme", "default"));
        }

        public static List<String> getSoundThemeValues(SoundEventsPreferenceFragment f) {
            return f.themeValues;
        }

        public static List<String> getSoundThemeEntries(SoundEventsPreferenceFragment f) {
            return f.themeEntries;
        }

        /** Where a theme comes from: bundled, the app's own folder or the shared folder. */
        public static String getSoundThemeSourceLabel2(SoundEventsPreferenceFragment f, String value) {
            // The value must be in themeValues, since its index selects the folder. A theme whose
            // folder sits directly in the app's themes directory is labelled local; any other
            // non-null folder is labelled shared.
            File folder = f.themeFolders.get(f.themeValues.indexOf(value));
            return f.getString(folder == null ? R.string.sound_theme_builtin
                    : folder.getParentFile().equals(f.localThemes) ? R.string.sound_theme_local : R.string.sound_theme_shared);
        }

        public static int compareSoundThemeFiles(File first, File second) {
            // Compares names case-insensitively, using Locale.ROOT so the result does not depend
            // on the device language. For example, "alarm" sorts before "Beep".
            return first.getName().toLowerCase(Locale.ROOT).compareTo(second.getName().toLowerCase(Locale.ROOT));
        }

        /**
         * ListPreference.setValue also saves the value to the preferences.
         */
        public static void applySoundTheme(SoundEventsPreferenceFragment f, String value) {
            ((ListPreference) f.findPreference("sound_theme")).setValue(value);
        }

        /** The confirmed removal of a theme: its folder and metadata go, and "default" replaces it if it was in use. */
        public static void onSoundChoice(SoundEventsPreferenceFragment f, String value, DialogInterface dialog, int which) {
            // Deletes the files at the folder's top level, then the folder, then the
            // "<value>.json" metadata file beside it. If this theme was selected, "default" is
            // stored instead. The lists are then rebuilt and any open picker is refreshed to show
            // them.
            File folder = f.themeFolders.get(f.themeValues.indexOf(value));
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
            new File(folder.getParentFile(), value + ".json").delete();
            if (value.equals(((ListPreference) f.findPreference("sound_theme")).getValue())) {
                applySoundTheme(f, "default");
            }
            f.loadThemes();
            if (f.themeAdapter != null) {
                f.themeAdapter.notifyDataSetChanged();
            }
        }
    }

    public static class ConnectionPreferenceFragment extends BasePreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Connection settings are stored per profile.
            addScreen(R.xml.pref_connection, false);
            findPreference("clean_private_messaging").setOnPreferenceChangeListener(new PreferenceChangeRouter(this, 2));
        }

        /**
         * Changes are handled like any other: a non-empty text value becomes the summary, and the
         * value is always accepted.
         */
        public static boolean onConnectionPreferenceChanged(ConnectionPreferenceFragment f, Preference preference, Object value) {
            return f.onPreferenceChange(preference, value);
        }
    }
}
