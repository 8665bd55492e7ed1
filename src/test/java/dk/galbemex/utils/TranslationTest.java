package dk.galbemex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.PreferencesActivity;
import dk.galbemex.gui.ServerListActivity;
import dk.galbemex.gui.StandInHost;
import dk.galbemex.gui.TextMessageActivity;
import testing.mrido1.gui.TestHost;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import app.listeners.ServerListUtils;
import app.listeners.ViewTranslator;

import dk.galbemex.data.ClientPrefs;
import dk.galbemex.gui.TeamTalkApplication;
import dk.galbemex.gui.TranslationModelsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import testing.mrido1.gui.R;

/**
 * Job 4: with dynamic translation on, the texts of a screen come out translated (the ML Kit stand-in
 * marks a translation "[nl] ..."), through the application's lifecycle tracker, on the models screen,
 * the launcher and the main screen; job 36: the translation models screen downloads, lists and
 * deletes a model.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest extends StandInHost {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The manager is a process-wide singleton; each test starts it anew for its own application.
        Field instance = DynamicTranslationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.setProperty(ClientPrefs.WEB_SERVICES_URL, "http://127.0.0.1:9");
        app = RuntimeEnvironment.getApplication();
        prefs = ClientPrefs.getGlobalPrefs(app);
        prefs.edit().putBoolean("dynamic_translation_enabled", true).putBoolean("translation_wifi_only", false)
                .putString("app_language", "nl").commit();
    }

    @After
    public void tearDown() {
        System.clearProperty(ClientPrefs.WEB_SERVICES_URL);
    }

    @Test
    public void screenTextsAreTranslatedWhileTheSettingIsOn() {
        assertTrue(app instanceof TeamTalkApplication);
        ActivityController<TranslationModelsActivity> screen =
                Robolectric.buildActivity(TranslationModelsActivity.class).setup();
        TranslationModelsActivity activity = screen.get();
        TextView heading = activity.findViewById(R.id.translation_target_heading);
        TextView status = activity.findViewById(R.id.translation_model_status);
        // The application's lifecycle tracker gave the screen its translator.
        assertTrue(ViewTranslator.activityTranslators.containsKey(activity));

        shows("[nl] Your language", heading::getText);
        shows("[nl] Ready", status::getText);
        assertEquals("[nl] Saved models", text(activity.findViewById(R.id.translation_saved_heading)));
        assertEquals("[nl] Translation models", activity.getTitle().toString());
        // A language name is not a translatable text and stays as it is.
        assertEquals("Dutch", activity.binding.targetName.getText().toString());
        // Clearing the translation cache asks first; only the confirmation empties it.
        activity.binding.clearCacheButton.performClick();
        TestHost.idle();
        assertEquals("[nl] Your language", activity.translationManager.getCachedTranslationSynchronous("Your language"));
        TestHost.press(activity.dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(activity.translationManager.getCachedTranslationSynchronous("Your language"));

        // With the setting off, the screen shows its own texts again when it comes back.
        translationOffAndBack(screen);
        shows("Your language", heading::getText);
        shows("Off", status::getText);
        assertEquals("Translation models", activity.getTitle().toString());
    }

    // Job 4: the launcher, and the main screen on a connection, show their texts and menus translated, with the texts
    // that the screens build from resources and the Cancel buttons.
    @Test
    public void launcherAndMainScreenAreTranslated() {
        ServerListActivity launcher = Robolectric.buildActivity(ServerListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        EditText search = launcher.findViewById(R.id.search_edit_text);
        shows("[nl] Search servers", search::getHint);
        assertEquals("[nl] No servers", text(launcher.findViewById(R.id.empty_view)));
        assertEquals("[nl] Add server", menuTitle(launcher, R.id.action_newserver));
        // Its dialogs too: "Join by code" asks for the code.
        shadowOf(launcher).clickMenuItem(R.id.action_joincode);
        TextView title = TestHost.latestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        shows("[nl] Join by code", title::getText);

        MainActivity main = start("guest", "guest");
        shows("[nl] Channels", () -> main.binding.tabLayout.getTabAt(0).getText());
        assertEquals("[nl] Files", String.valueOf(main.binding.tabLayout.getTabAt(4).getText()));
        assertEquals("[nl] Create channel", menuTitle(main, R.id.action_newchannel));
        assertEquals("[nl] Voice activation off", String.valueOf(main.binding.voxSwitch.getContentDescription()));

        // The texts the screens build from resources, and the Cancel buttons, too.
        main.performMenuAction(R.id.action_changestatus);
        Button cancel = TestHost.<AlertDialog>latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        shows("[nl] Cancel", cancel::getText);
        main.performMenuAction(R.id.action_preferences);
        ListView sections = TestHost.<AlertDialog>latestDialog().getListView();
        shows("[nl] General", () -> text(sections.findViewById(R.id.pref_header_title)));
        main.onBackPressed();
        TextView question = TestHost.latestDialog().findViewById(android.R.id.message);
        shows("[nl] Disconnect from Stand-in?", question::getText);
        String profile = service.profileId;
        ClientPrefs.openProfilePrefs(app, profile).edit().putString(ServerListActivity.SERVERS_KEY,
                ServerListUtils.toXml(new Vector<>(List.of(TestHost.entry("guest", "guest"))))).commit();
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        shows("[nl] Online", () -> text(list.findViewById(R.id.server_summary)));
        Intent open = ClientPrefs.putProfileId(new Intent(app, TextMessageActivity.class), profile)
                .putExtra("userid", TestHost.peer("Bob", "admin", "admin").getMyUserID());
        TextMessageActivity chat = Robolectric.buildActivity(TextMessageActivity.class, open).setup().get();
        shows("[nl] Not encrypted", () -> chat.getSupportActionBar().getSubtitle());
        Intent sound = ClientPrefs.putProfileId(new Intent(app, PreferencesActivity.class), profile)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesActivity.SoundSystemPreferenceFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        ListView rows = Robolectric.buildActivity(PreferencesActivity.class, sound).setup().get().getFragmentManager()
                .getFragments().get(0).getView().findViewById(android.R.id.list);
        waitFor("[nl] Off", () -> rows.getChildCount() > 3 && "[nl] Off".equals(text(rows.getChildAt(3).findViewById(android.R.id.summary))));
    }

    // Job 4: the texts that the screens build in code from resources, in a dialog and in a message (toast and
    // announcement), come out as they are while no model is there, translated with it, and in English again with the
    // setting off.
    @Test
    public void textsBuiltInCodeFollowTheSetting() {
        prefs.edit().putBoolean("translation_wifi_only", true).commit();
        MainActivity main = start("admin", "admin");
        main.performMenuAction(R.id.action_move_all_root);
        shows("1 users moved to /", ShadowToast::getTextOfLatestToast);

        prefs.edit().putBoolean("translation_wifi_only", false).commit();
        DynamicTranslationManager.getInstance(app).reloadPreferences();
        main.selectedUser = service.users.get(service.ttclient.getMyUserID());
        main.performMenuAction(R.id.action_kickchan);
        TextView question = TestHost.latestDialog().findViewById(android.R.id.message);
        shows("[nl] Kick Me?", question::getText);
        main.performMenuAction(R.id.action_move_all_root);
        shows("1 [nl] users moved to /", ShadowToast::getTextOfLatestToast);

        prefs.edit().putBoolean("dynamic_translation_enabled", false).commit();
        DynamicTranslationManager.getInstance(app).reloadPreferences();
        main.performMenuAction(R.id.action_move_all_root);
        shows("1 users moved to /", ShadowToast::getTextOfLatestToast);
    }

    /** Waits until the supplied text reads this. */
    private static void shows(String text, Supplier<Object> value) {
        waitFor(text, () -> text.equals(String.valueOf(value.get())));
    }

    private static String text(View view) {
        return view == null ? null : String.valueOf(((TextView) view).getText());
    }

    /** The title of an item of the screen's options menu, as its action bar shows it. */
    private static String menuTitle(Activity activity, int item) {
        Toolbar bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        return String.valueOf(bar.getMenu().findItem(item).getTitle());
    }

    @Test
    public void modelsScreenDownloadsListsAndDeletesAModel() {
        prefs.edit().putBoolean("translation_wifi_only", true).commit();
        ActivityController<TranslationModelsActivity> screen =
                Robolectric.buildActivity(TranslationModelsActivity.class).setup();
        TranslationModelsActivity activity = screen.get();
        // Without Wi-Fi the download is refused, and the screen offers it again.
        waitFor("the state failed", () -> DynamicTranslationManager.State.FAILED.equals(activity.translationManager.getState()));
        shows("No saved models", activity.binding.modelsMessage::getText);
        assertEquals(List.of(), rows(activity));
        assertEquals(View.VISIBLE, activity.binding.downloadButton.getVisibility());

        // On Wi-Fi the download button gets the model; it and the English source model are listed, in use.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        activity.binding.downloadButton.performClick();
        // Clearing the cache while the download is pending reissues it.
        activity.translationManager.clearCache(() -> { }, e -> { });
        waitFor("the state ready", () -> DynamicTranslationManager.State.READY.equals(activity.translationManager.getState()));
        waitFor("the rows Dutch, English", () -> List.of("Dutch", "English").equals(rows(activity)));
        assertFalse(deleteButton(activity, 0).isEnabled());
        shows("[nl] Delete", () -> text(deleteButton(activity, 0)));
        assertEquals(Set.of("en", "nl"), downloadedModels());

        // With translation off no model is in use: deleting Dutch (confirmed) leaves English.
        translationOffAndBack(screen);
        waitFor("two rows, Dutch deletable", () -> rows(activity).size() == 2 && deleteButton(activity, 0).isEnabled());
        // A delete confirmed after translation came on again fails (the model is in use) and ends.
        deleteButton(activity, 0).performClick();
        prefs.edit().putBoolean("dynamic_translation_enabled", true).commit();
        activity.translationManager.reloadPreferences();
        TestHost.press(activity.dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(activity.pendingLanguage);
        assertEquals(Set.of("en", "nl"), downloadedModels());
        translationOffAndBack(screen);
        waitFor("two rows, Dutch deletable", () -> rows(activity).size() == 2 && deleteButton(activity, 0).isEnabled());
        deleteButton(activity, 0).performClick();
        TestHost.press(activity.dialog, DialogInterface.BUTTON_POSITIVE);
        waitFor("the rows English", () -> List.of("English").equals(rows(activity)));
        assertEquals(Set.of("en"), downloadedModels());
    }

    /** Turns dynamic translation off and brings the screen back. */
    private void translationOffAndBack(ActivityController<?> screen) {
        prefs.edit().putBoolean("dynamic_translation_enabled", false).commit();
        screen.pause().stop().start().resume();
    }

    private static List<String> rows(TranslationModelsActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.binding.modelsList.getChildCount(); i++) {
            names.add(text(activity.binding.modelsList.getChildAt(i).findViewById(R.id.translation_model_name)));
        }
        return names;
    }

    private static View deleteButton(TranslationModelsActivity activity, int row) {
        return activity.binding.modelsList.getChildAt(row).findViewById(R.id.translation_model_delete);
    }

    private static Set<String> downloadedModels() {
        Task<Set<TranslateRemoteModel>> task = RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class);
        Set<String> languages = new TreeSet<>();
        for (TranslateRemoteModel model : task.getResult()) {
            languages.add(model.getLanguage());
        }
        return languages;
    }
}
