/*
 * Tests event sounds, spoken announcements, the private-message vibration, and the sound theme
 * manager and catalog screens through Robolectric shadows. The service tests connect the inherited
 * service as guest, let an admin peer act, and then poll the media player, sound pool,
 * text-to-speech and vibrator shadows. The manager test answers picker requests with files or with
 * FolderProvider's folder, a nested document provider rooted in the cache directory. The catalog
 * test points the web services property at ThemeCatalogServer and clears it afterwards. Every
 * written theme file holds the bytes returned by wav, and card finds manager rows by their title
 * text.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.answer;
import static testing.mrido1.gui.TestHost.find;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.performAction;
import static testing.mrido1.gui.TestHost.press;
import static testing.mrido1.gui.TestHost.waitFor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.listeners.SoundThemeViewHolder;
import app.stub.ThemeCatalogServer;
import dk.galbemex.TeamTalk5;
import dk.galbemex.TextMessage;
import dk.galbemex.data.ClientPrefs;
import dk.galbemex.data.SoundThemeCatalogManager;
import dk.galbemex.data.SoundThemeEntry;
import dk.galbemex.data.SoundThemeStore;
import dk.galbemex.data.ThemeMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import testing.mrido1.gui.R;
import testing.mrido1.gui.TestHost;

/**
 * Job 34 (event sounds, announcements and the private-message vibration, through the service on
 * the stand-in server) and job 38 (the sound theme manager and the online catalog). The host's
 * part: the text-to-speech engine reports that it is ready, the system's document picker answers
 * with files or with a folder of FolderProvider, and the catalog is the local stand-in
 * (ThemeCatalogServer) that the setting ClientPrefs.WEB_SERVICES_URL points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundThemeTest extends StandInHost {

    // Job 34: with a theme chosen, a peer logging in, writing and intercepting plays the theme's
    // sounds (its missing ones the bundled sounds), and the main screen's transmit sound is the theme's.
    @Test
    public void eventSoundsComeFromTheChosenTheme() throws Exception {
        TestHost.connect(service, "guest", "guest");
        // Four sound files are written into a cache folder and installed as the theme "chimes".
        // Events without a file there, such as the intercept end, must fall back to the bundled
        // sounds.
        File sounds = new File(service.getCacheDir(), "chimes");
        assertTrue(sounds.mkdirs());
        String[] names = {"logged_on", "channel_msg", "intercept", "on"};
        for (String name : names) {
            Files.write(new File(sounds, name + ".wav").toPath(), wav());
        }
        new SoundThemeStore(service).installTheme(new ThemeMetadata("Chimes", "", ""), sounds, "chimes", false);
        // The theme is chosen in the service's own profile, which is where it looks up the sound
        // theme.
        ClientPrefs.openProfilePrefs(service, service.profileId).edit().putString("sound_theme", "chimes").commit();
        File theme = new File(SoundThemeCatalogManager.getThemesDirectory(service), "chimes");
        for (String name : names) {
            // ShadowMediaPlayer can only prepare sources it has media info for, so each installed
            // file is registered with a 300 ms duration.
            ShadowMediaPlayer.addMediaInfo(themed(service, theme, name), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the service creates is recorded, so played can check both its source and
        // whether it started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // The peer logging in should play the theme's logged_on sound.
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        waitFor("the login sound", () -> played(players, themed(service, theme, "logged_on")));
        TextMessage text = message(2, 0, "hello");
        // The message goes to the root channel, so the channel_msg sound is expected, and the
        // service must also store the message.
        text.nChannelID = admin.getRootChannelID();
        admin.doTextMessage(text);
        waitFor("the channel message sound", () -> played(players, themed(service, theme, "channel_msg")));
        assertTrue(service.channelMessages.stream().anyMatch(m -> m.nFromUserID == admin.getMyUserID() && "hello".equals(m.szMessage)));
        // The administrator intercepts my voice, then stops: the theme has no end sound.
        admin.doSubscribe(service.ttclient.getMyUserID(), 0x100000);
        // Subscribing with 0x100000 should play the theme's intercept sound.
        waitFor("the intercept sound", () -> played(players, themed(service, theme, "intercept")));
        admin.doUnsubscribe(service.ttclient.getMyUserID(), 0x100000);
        // The theme has no intercept end file, so the bundled raw resource is played instead.
        waitFor("the bundled end sound", () -> players.stream().anyMatch(p -> p.getSourceResId() == R.raw.interceptend));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen takes part only once the service has bound it.
        waitFor("the service bound", () -> service.mainActivity == main);
        main.binding.transmitVoice.performClick();
        // The transmit button plays through the sound pool, so the check is on the theme's on.wav
        // path.
        waitFor("the theme's transmit sound", () -> shadowOf(main.soundPool).wasPathPlayed(new File(theme, "on.wav").getPath()));
    }

    // Job 34: the events' texts wait in the message queue until the text-to-speech engine is
    // ready, then it speaks them in turn; a private message also runs the vibration pattern chosen in the settings.
    @Test
    public void eventTextsAreSpoken() {
        TestHost.connect(service, "guest", "guest");
        ClientPrefs.openProfilePrefs(service, service.profileId).edit().putString("private_message_vibration", "heartbeat").commit();
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        // Before the engine is ready, the login and join texts wait in the queue; the wait ends
        // when the queue holds exactly these two.
        waitFor("the text-to-speech", () -> service.textToSpeech != null && service.getMessageQueue().size() == 2);
        ShadowTextToSpeech speech = shadowOf(service.textToSpeech);
        // Reporting SUCCESS by hand releases the queue, and both texts are spoken in the order
        // they were queued.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList(service.getString(R.string.event_user_logged_in, "Admin"),
                service.getString(R.string.event_user_joined, "Admin")), speech.getSpokenTextList());
        admin.doTextMessage(message(1, service.ttclient.getMyUserID(), "Hi"));
        // Once the engine is ready, a private message is spoken right away and the queue stays
        // empty.
        waitFor("the message spoken", () -> service.getString(R.string.event_private_message, "Admin", "Hi").equals(speech.getLastSpokenText()));
        assertTrue(service.getMessageQueue().isEmpty());
        ShadowVibrator vibrator = shadowOf(VibrationPatternPreference.getVibrator(service));
        waitFor("the vibration", vibrator::isVibrating);
        // The "heartbeat" choice stored above has to produce exactly this pattern on the vibrator.
        assertArrayEquals(new long[] {0, 100, 120, 250}, vibrator.getPattern());
    }

    private static DataSource themed(Context context, File theme, String name) {
        // Builds the same file URI source that the service gives the player, so DataSource.equals
        // matches.
        return DataSource.toDataSource(context, Uri.fromFile(new File(theme, name + ".wav")));
    }

    private static boolean played(List<ShadowMediaPlayer> players, DataSource source) {
        // Only a player whose state is STARTED counts as played; a player that is merely prepared
        // does not.
        return players.stream().anyMatch(p -> source.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    // Job 38: a new theme with its own sound for an event; export, delete, import it again, whole.
    @Test
    public void managerCreatesExportsDeletesAndImportsATheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The root must exist before the provider is registered, because query and call resolve
        // every document under it.
        FolderProvider.root = new File(app.getCacheDir(), "picked");
        assertTrue(FolderProvider.root.mkdirs());
        Robolectric.setupContentProvider(FolderProvider.class, FolderProvider.AUTHORITY);
        SoundThemeManagerActivity a = Robolectric.buildActivity(SoundThemeManagerActivity.class).setup().get();
        // The list is loaded once the default theme's card is on screen.
        waitFor("the theme list", () -> card(a, a.getString(R.string.pref_sound_theme_default)) != null);

        shadowOf(a).clickMenuItem(R.id.action_theme_create);
        waitFor("the editor", () -> a.nameInput != null);
        a.nameInput.setText("Chimes");
        a.authorInput.setText("Ann");
        File bell = new File(app.getCacheDir(), "bell.wav");
        Files.write(bell.toPath(), wav());
        // Tapping the intercept event asks for a file; answer supplies bell.wav as the picker's
        // result.
        card(a, a.getString(R.string.sound_theme_event_intercept)).performClick();
        answer(a, Uri.fromFile(bell));
        // The picked file is copied into the draft as intercept.wav, and the card then reads as a
        // custom sound.
        waitFor("the event's sound", () -> a.nameInput != null && new File(a.draftDir, "intercept.wav").isFile());
        assertEquals(a.getString(R.string.sound_theme_custom_sound), ((TextView) card(a, a.getString(R.string.sound_theme_event_intercept))
                .findViewById(R.id.sound_theme_card_meta)).getText().toString());
        assertEquals("Chimes", a.nameInput.getText().toString());
        // The first Button in the content layout is the save button, as its text confirms.
        Button save = find(a.contentLayout, Button.class);
        assertEquals(a.getString(R.string.sound_theme_save), save.getText().toString());
        save.performClick();
        waitFor("the saved theme", () -> card(a, "Chimes") != null);
        // The name "Chimes" is stored under the id "chimes", along with the copied event sound.
        SoundThemeEntry saved = a.themeStore.findTheme("chimes");
        assertEquals("Chimes", saved.metadata.name);
        assertTrue(new File(saved.directory, "intercept.wav").isFile());

        performAction(card(a, "Chimes"), a.getString(R.string.sound_theme_export));
        // The picker's answer is FolderProvider's root tree. Export creates both chimes.json and
        // chimes.zip in it.
        answer(a, DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, FolderProvider.ROOT));
        waitFor("the export", () -> card(a, "Chimes") != null && new File(FolderProvider.root, "chimes.json").length() > 0);
        assertTrue(new File(FolderProvider.root, "chimes.zip").length() > 0);

        performAction(card(a, "Chimes"), a.getString(R.string.sound_theme_delete));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Once the only theme is deleted, the empty-list text line shows.
        waitFor("the delete", () -> card(a, a.getString(R.string.sound_theme_empty)) != null);
        assertTrue(a.themeStore.listThemes().isEmpty());

        shadowOf(a).clickMenuItem(R.id.action_theme_import_zip);
        // Only the zip is imported, yet the author comes back too, so the archive itself carries
        // the metadata.
        answer(a, Uri.fromFile(new File(FolderProvider.root, "chimes.zip")));
        // The archive alone carries the whole theme: its name and author come back with it.
        waitFor("the import", () -> card(a, "Chimes") != null);
        assertEquals("Ann", a.themeStore.findTheme("chimes").metadata.author);
        assertTrue(new File(a.themeStore.findTheme("chimes").directory, "intercept.wav").isFile());

        // A discarded draft's name does not come back in the next new theme's editor.
        shadowOf(a).clickMenuItem(R.id.action_theme_create);
        waitFor("the editor", () -> a.nameInput != null);
        a.nameInput.setText("Bells");
        // Back asks whether to discard the draft, and the positive button confirms it.
        a.getOnBackPressedDispatcher().onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the list", () -> card(a, "Chimes") != null);
        shadowOf(a).clickMenuItem(R.id.action_theme_create);
        // The new editor must show an empty name, not the discarded "Bells".
        waitFor("the new editor", () -> a.editing && card(a, a.getString(R.string.sound_theme_event_intercept)) != null);
        assertEquals("", a.nameInput.getText().toString());
    }

    // Job 38: the online catalog lists the server's themes; one is installed and used now.
    @Test
    public void catalogInstallsAThemeFromTheServer() throws Exception {
        ThemeCatalogServer catalog = new ThemeCatalogServer();
        // The property is set before the catalog activity is built, so its first request goes to
        // this server.
        System.setProperty(ClientPrefs.WEB_SERVICES_URL, catalog.baseUrl());
        try {
            // The file is published as "Intercept.WAV" and is expected installed as
            // "intercept.wav", so the file name's case is not carried over.
            catalog.publish("rain", "Rain", "Ann", "Soft drops", "2", Collections.singletonMap("Intercept.WAV", wav()));
            SoundThemeCatalogActivity c = Robolectric.buildActivity(SoundThemeCatalogActivity.class).setup().get();
            waitFor("the catalog", () -> !c.items.isEmpty());
            // Laid out so that the first row's view holder exists.
            TestHost.layout(c.recyclerView);
            SoundThemeViewHolder row = (SoundThemeViewHolder) c.recyclerView.findViewHolderForAdapterPosition(0);
            assertEquals("Rain", row.nameView.getText().toString());
            assertEquals(c.getString(R.string.sound_theme_catalog_action_download), row.actionButton.getText().toString());

            row.actionButton.performClick();
            // A dialog appears once the install has finished. The theme is then on disk with its
            // author and counts as installed.
            waitFor("the install", () -> latestDialog() != null);
            SoundThemeEntry rain = new SoundThemeStore(c).findTheme("rain");
            assertEquals("Ann", rain.metadata.author);
            assertTrue(new File(rain.directory, "intercept.wav").isFile());
            assertTrue(SoundThemeCatalogManager.isThemeInstalled(c, "rain"));

            // The positive button uses the theme now. It is stored in the profile's sound_theme
            // setting and returned as selected_theme_id as the activity finishes.
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            waitFor("the choice", c::isFinishing);
            assertEquals("rain", ClientPrefs.openProfilePrefs(c, c.profileId).getString("sound_theme", null));
            assertEquals("rain", shadowOf(c).getResultIntent().getStringExtra("selected_theme_id"));
        } finally {
            // Runs even if an assertion fails, so later tests do not reach the stopped catalog.
            catalog.stop();
            System.clearProperty(ClientPrefs.WEB_SERVICES_URL);
        }
    }

    private static byte[] wav() throws IOException {
        // Every written theme file takes the bytes of the bundled intercept sound.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.intercept)) {
            return in.readAllBytes();
        }
    }

    /** The theme card or event row of the screen whose name is this text (or a plain text line). */
    private static View card(SoundThemeManagerActivity a, String name) {
        for (int i = 0; i < a.contentLayout.getChildCount(); i++) {
            View child = a.contentLayout.getChildAt(i);
            TextView title = child.findViewById(R.id.sound_theme_card_name);
            // Rows without a card title, such as the empty-list line, are matched by their own
            // text when they are TextViews.
            if (title == null && child instanceof TextView) {
                title = (TextView) child;
            }
            if (title != null && name.equals(title.getText().toString())) {
                return child;
            }
        }
        // null means nothing matches yet, which lets the waits above poll until the row appears.
        return null;
    }

    /**
     * The document provider behind the system's picker: one folder (ROOT) whose files are its documents,
     * named by their ids; it lists and creates them. Their streams are plain file streams (Robolectric's
     * provider file descriptors need java.io opened to it).
     */
    public static final class FolderProvider extends ContentProvider {
        static final String AUTHORITY = "dk.galbemex.test.documents";
        static final String ROOT = "root";
        /**
         * Static so the test can set the folder before Robolectric creates the provider; every
         * document resolves under it.
         */
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String> ids = new ArrayList<>();
            // A children request lists every file in the folder, with file names as ids. Any other
            // request describes the single document in the URI.
            if (uri.getPath().endsWith("/children")) {
                Collections.addAll(ids, root.list());
            } else {
                ids.add(DocumentsContract.getDocumentId(uri));
            }
            for (String id : ids) {
                File file = document(id);
                cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                        .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only document creation is handled here; every other method goes to the base class.
            if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
                return super.call(method, arg, extras);
            }
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            // The created document's id is its display name, under the tree URI passed in the
            // extras.
            Uri created = DocumentsContract.buildDocumentUriUsingTree(extras.getParcelable(DocumentsContract.EXTRA_URI), name);
            try {
                // The shadow resolver hands this file stream to whoever opens the new URI for
                // writing, so exported bytes land in the folder.
                shadowOf(getContext().getContentResolver()).registerOutputStream(created, new FileOutputStream(document(name)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            out.putParcelable(DocumentsContract.EXTRA_URI, created);
            return out;
        }

        private static File document(String id) {
            // The id "root" stands for the folder itself; any other id is a file inside it.
            return ROOT.equals(id) ? root : new File(root, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
