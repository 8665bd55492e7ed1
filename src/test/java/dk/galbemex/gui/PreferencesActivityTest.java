/*
 * Drives the preference sections of PreferencesActivity under Robolectric, each opened by an
 * intent that names one nested fragment, hides the header list and carries the "default" profile
 * id. Helpers turn user actions into view calls: tap clicks a preference's row in the fragment's
 * ListView, option and choose reach rows of a RecyclerView inside the latest dialog, and pick
 * clicks an AlertDialog list item. Most steps idle the main looper so that posted work runs before
 * the assertions. The assertions then read the profile or global SharedPreferences, preference
 * summaries and the intents the activity started. Set-up and tear-down reset process-wide
 * AppCompat state, so a theme change in one test does not reach the next.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.find;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.layout;
import static testing.mrido1.gui.TestHost.performAction;
import static testing.mrido1.gui.TestHost.press;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.SoundThemeCatalogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testing.mrido1.gui.R;

/**
 * The preference sections, each opened the way the main screen's preferences tab opens it
 * (PreferenceSectionClickListener: the section's fragment, no header list, the profile).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of the screen opened last, so a test can drive its lifecycle, as the
     * sound events test does with pause and resume.
     */
    private ActivityController<PreferencesActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Screens that earlier tests left open stay in AppCompat's process-wide list; the theme switch would recreate them.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private and static, so reflection must open it before get(null) can read
        // the shared collection.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void tearDown() {
        // The night mode is process-wide; the next test starts from the system's.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of virtual time, which lets work
        // posted by the previous click or dialog run; tasks scheduled later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The section name is appended to the nested-class prefix, so "DisplayPreferenceFragment"
     * selects PreferencesActivity$DisplayPreferenceFragment; setup() takes the activity through
     * create, start and resume before the looper is idled.
     */
    private PreferencesActivity.BasePreferenceFragment open(String section) {
        Intent intent = new Intent(app, PreferencesActivity.class);
        ClientPrefs.putProfileId(intent, "default");
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "dk.galbemex.gui.PreferencesActivity$" + section);
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        PreferencesActivity activity = screen.get();
        idle();
        // With no headers, the shown section is expected first in the fragment manager's list; the
        // cast fails if it is not a BasePreferenceFragment.
        return (PreferencesActivity.BasePreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** A tap on the preference's row in the section's list. */
    private static void tap(PreferencesActivity.BasePreferenceFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, so rows of other
            // preferences are skipped; a key with no row falls through to the AssertionError.
            if (adapter.getItem(i) == f.findPreference(key)) {
                // A fresh row view is built for the click, since the list may not have laid out
                // its children.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Row i of the option list that the latest dialog shows. */
    private static View option(int row) {
        // layout forces a pass over the found list; without it no view holders exist and
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = find(latestDialog().getWindow().getDecorView(), RecyclerView.class);
        layout(list);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static void choose(int row) {
        option(row).performClick();
        idle();
    }

    /** Picks item i of the latest dialog's list. */
    private static void pick(int i) {
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, i, i);
    }

    /** The theme "calm", installed as the online catalog leaves it. */
    private File calmTheme() throws Exception {
        // Lays out a theme folder holding one empty wav file, with calm.json beside the folder
        // giving its display name and author; mkdirs also creates the themes directory, and
        // calling this again after a removal recreates the theme.
        File theme = new File(SoundThemeCatalogManager.getThemesDirectory(app), "calm");
        theme.mkdirs();
        new FileOutputStream(new File(theme, "logged_on.wav")).close();
        Files.write(new File(theme.getParentFile(), "calm.json").toPath(), "{\"name\":\"Calm harbour\",\"author\":\"Ann\"}".getBytes());
        return theme;
    }

    @Test
    public void generalNicknameGenderAutoAwayBattery() {
        PreferencesActivity.BasePreferenceFragment general = open("GeneralPreferenceFragment");
        SharedPreferences prefs = ClientPrefs.openProfilePrefs(app, "default");

        tap(general, "nickname");
        ((EditTextPreference) general.findPreference("nickname")).getEditText().setText("Alice");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alice", prefs.getString("nickname", ""));
        assertEquals("Alice", general.findPreference("nickname").getSummary().toString());

        tap(general, "gender");
        choose(1);
        // Row 1 of the chooser maps to index 1 of getGenderValues, which the summary shows as
        // "Female".
        assertEquals(PreferencesActivity.GeneralPreferenceFragment.getGenderValues()[1], ClientPrefs.getGenderMode(prefs));
        assertEquals("Female", general.findPreference("gender").getSummary().toString());

        // Auto-away is on; off, then on again asks for the accessibility service, and refusing turns it off.
        tap(general, "auto_away_checkbox");
        // Reading with a default of true means a missing key fails the check, so the tap must have
        // written false.
        assertFalse(ClientPrefs.getGlobalPrefs(app).getBoolean("auto_away_checkbox", true));
        tap(general, "auto_away_checkbox");
        AlertDialog prompt = latestDialog();
        assertEquals(app.getString(R.string.auto_away_accessibility_title),
                shadowOf(prompt).getTitle().toString());
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((CheckBoxPreference) general.findPreference("auto_away_checkbox")).isChecked());
        assertFalse(ClientPrefs.getGlobalPrefs(app).getBoolean("auto_away_checkbox", true));

        tap(general, "battery_optimization");
        // getNextStartedActivity returns the recorded started intents in order, so each check
        // takes the intent started by the tap just before it.
        Intent battery = shadowOf(general.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
    }

    @Test
    public void displayThemeTranslationModels() {
        PreferencesActivity.BasePreferenceFragment display = open("DisplayPreferenceFragment");
        SharedPreferences global = ClientPrefs.getGlobalPrefs(app);

        tap(display, "display_theme_mode");
        // Item 2 should store "dark"; the idle lets the change handler run before the stored value
        // and the process-wide night mode that tearDown resets are checked.
        pick(2);
        idle();
        assertEquals("dark", global.getString("display_theme_mode", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        tap(display, "translation_wifi_only");
        assertFalse(global.getBoolean("translation_wifi_only", true));

        tap(display, "translation_models");
        Intent models = shadowOf(display.getActivity()).getNextStartedActivity();
        assertEquals(TranslationModelsActivity.class.getName(), models.getComponent().getClassName());
        // The models screen must receive the same profile id that the section was opened with.
        assertEquals("default", models.getStringExtra(ClientPrefs.EXTRA_PROFILE_ID));
    }

    @Test
    public void soundSystemCaptureModeSharingSpeaker() {
        PreferencesActivity.BasePreferenceFragment sound = open("SoundSystemPreferenceFragment");
        SharedPreferences global = ClientPrefs.getGlobalPrefs(app);

        tap(sound, "capture_mode");
        choose(1);
        // Row 1 should store MediaRecorder.AudioSource.MIC as an int; the default of -1 makes an
        // absent key fail.
        assertEquals(android.media.MediaRecorder.AudioSource.MIC, global.getInt("capture_mode", -1));
        assertEquals(app.getString(R.string.pref_capture_mode_mic), sound.findPreference("capture_mode").getSummary().toString());

        tap(sound, "microphone_sharing_checkbox");
        // Accepting the prompt turns sharing on and opens the system accessibility settings.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(ClientPrefs.isMicrophoneSharing(global));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(sound.getActivity()).getNextStartedActivity().getAction());

        tap(sound, "speakerphone_checkbox");
        // The check goes through the AudioManager system service, so the checkbox must have
        // switched the speakerphone there and not only in the preferences.
        assertTrue(((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).isSpeakerphoneOn());
    }

    @Test
    public void soundEventsChooseRemoveManage() throws Exception {
        File theme = calmTheme();
        PreferencesActivity.BasePreferenceFragment events = open("SoundEventsPreferenceFragment");
        SharedPreferences prefs = ClientPrefs.openProfilePrefs(app, "default");

        // The chooser lists a theme by its name.
        tap(events, "sound_theme");
        // Row 1 shows the name read from calm.json, not the folder name, while the folder name is
        // what gets stored.
        assertEquals("Calm harbour", ((TextView) option(1).findViewById(R.id.sound_theme_option_name)).getText().toString());
        choose(1);
        assertEquals("calm", prefs.getString("sound_theme", ""));

        // The screen reader's "Remove" action on the row, confirmed.
        performAction(option(1), app.getString(R.string.button_remove));
        idle();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(theme.exists());
        assertEquals("default", prefs.getString("sound_theme", ""));

        // The online catalog installs a theme and puts it in use; back in the section, it is the one shown and checked.
        calmTheme();
        // The key is written directly, outside the section, so pause and resume are what make the
        // fragment reread it for the summary and the checked radio button.
        prefs.edit().putString("sound_theme", "calm").commit();
        screen.pause().resume();
        assertEquals("Calm harbour", events.findPreference("sound_theme").getSummary().toString());
        tap(events, "sound_theme");
        assertTrue(((RadioButton) option(1).findViewById(R.id.sound_theme_option_radio)).isChecked());

        tap(events, "sound_theme_manage");
        Intent manager = shadowOf(events.getActivity()).getNextStartedActivity();
        assertEquals(SoundThemeManagerActivity.class.getName(), manager.getComponent().getClassName());
        // The manager screen must receive the same profile id that the section was opened with.
        assertEquals("default", manager.getStringExtra(ClientPrefs.EXTRA_PROFILE_ID));
    }

    @Test
    public void connectionPrivateMessagesOverRelay() {
        PreferencesActivity.BasePreferenceFragment connection = open("ConnectionPreferenceFragment");
        tap(connection, "clean_private_messaging");
        // The connection section writes this key to the profile preferences; a default of false
        // means only a tap that stores true passes.
        assertTrue(ClientPrefs.openProfilePrefs(app, "default").getBoolean("clean_private_messaging", false));
    }

    @Test
    public void vibrationPatternPresetAndCustomRecording() {
        PreferencesActivity.BasePreferenceFragment general = open("GeneralPreferenceFragment");
        SharedPreferences prefs = ClientPrefs.openProfilePrefs(app, "default");

        tap(general, "private_message_vibration");
        pick(1);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Item 1 stores "rapid" only once the positive button confirms the choice.
        assertEquals("rapid", prefs.getString("private_message_vibration", ""));

        tap(general, "private_message_vibration");
        // Item 5, once confirmed, opens a separate recorder dialog instead of storing a value.
        pick(5);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog recorder = latestDialog();
        View record = recorder.findViewById(R.id.custom_vibration_record);
        View pad = recorder.findViewById(R.id.custom_vibration_pad);
        // Recording brackets one press on the pad held for 300 ms of virtual looper time; both
        // events share the down time, so the ACTION_UP ends the same gesture.
        record.performClick();
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        record.performClick();
        assertTrue(recorder.findViewById(R.id.custom_vibration_play).isEnabled());
        press(recorder, DialogInterface.BUTTON_POSITIVE);
        // One press should yield two comma-separated timings, and saving also switches the pattern
        // to "custom".
        assertEquals(2, prefs.getString("private_message_vibration_custom_timings", "").split(",").length);
        assertEquals("custom", prefs.getString("private_message_vibration", ""));
    }
}
