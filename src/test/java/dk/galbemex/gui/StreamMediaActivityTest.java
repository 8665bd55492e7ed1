package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.answer;
import static testing.mrido1.gui.TestHost.waitFor;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import dk.galbemex.data.AppPermission;
import dk.galbemex.data.ClientPrefs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.mrido1.gui.R;

/** Job 20: pick a media file and stream it to the channel. */
@RunWith(RobolectricTestRunner.class)
public class StreamMediaActivityTest extends StandInHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A silent PCM WAV file of the given length: 8 kHz, 16 bit, mono. */
    private File wav(String name, int seconds) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Bytes per second follow from the format: 8000 samples × 2 bytes × 1 channel = 16000, so
        // 3 seconds give 48000 data bytes.
        int data = seconds * 16000;
        // The RIFF size is the file length minus the 8 bytes of "RIFF" and the size itself: 44 +
        // data − 8 = 36 + data. The fmt fields are format 1 (PCM), 1 channel, rate 8000, byte rate
        // 16000, block align 2 and 16 bits.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + data)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(header.array());
            // Grows the file to the length the header declares without writing any sample bytes.
            out.setLength(44 + data);
        }
        return file;
    }

    private StreamMediaActivity open(MainActivity main) {
        assertTrue(main.performMenuAction(R.id.action_stream_media));
        // Robolectric records the start instead of launching the activity, so the next line builds
        // the screen from this intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        StreamMediaActivity stream = Robolectric.buildActivity(StreamMediaActivity.class, intent).setup().get();
        // Binding to the service completes asynchronously, so the test waits before using the
        // screen.
        waitFor("bound", () -> stream.serviceBinding.getService() != null);
        return stream;
    }

    @Test
    public void pickAndStreamToChannel() throws IOException {
        MainActivity main = start("guest", "guest");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The enum constants outlive a single test, so these flags are cleared to start from the
        // same state whatever ran before.
        AppPermission.READ_MEDIA_AUDIO.requested = false;
        AppPermission.READ_MEDIA_VIDEO.requested = false;
        StreamMediaActivity stream = open(main);

        // The picker's answer fills in the path.
        stream.binding.mediaFileSelectBtn.performClick();
        File song = wav("song.wav", 3);
        // answer supplies the file's Uri as the picker's result and returns the intent the button
        // started, which must be a chooser.
        assertEquals(Intent.ACTION_CHOOSER, answer(stream, Uri.fromFile(song)).getAction());
        assertEquals(song.getPath(), stream.mediaFileEdit.getText().toString());

        stream.binding.mediaFileStreamBtn.performClick();
        assertTrue(stream.isFinishing());
        // Streaming goes on after the screen has closed, so the test polls the service's media
        // files instead of asserting at once.
        waitFor("the stream playing", () -> service.mediaFiles.stream().anyMatch(m -> m.nStatus == 2));
        assertEquals(song.getPath(), ClientPrefs.openProfilePrefs(main, main.profileId).getString("last_media_file", ""));

        // The media tab lists the user who streams, with the file.
        main.binding.pager.setCurrentItem(3);
        // Running the looper lets the pager create the page, so its view can be looked up by the
        // same index.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = main.sectionViewTracker.views.get(3).findViewById(R.id.media_elist_view);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View row = list.getChildAt(0);
        assertEquals("Me", ((TextView) row.findViewById(R.id.media_nickname_textview)).getText().toString());
        assertEquals("song.wav", ((TextView) row.findViewById(R.id.mediainfo_textview)).getText().toString());

        // The screen offers the last file again.
        StreamMediaActivity again = open(main);
        // This second open reads back the path saved under last_media_file above.
        assertEquals(song.getPath(), again.mediaFileEdit.getText().toString());
    }

    // Job 20 error paths: no file named, a file that cannot be streamed

    @Test
    public void emptyPathAndMissingFile() {
        MainActivity main = start("guest", "guest");
        StreamMediaActivity stream = open(main);
        stream.mediaFileEdit.setText("");
        stream.binding.mediaFileStreamBtn.performClick();
        // An empty path leaves the screen open; only the missing file below is checked for the
        // error toast.
        assertFalse(stream.isFinishing());

        stream.mediaFileEdit.setText(new File(folder.getRoot(), "missing.wav").getPath());
        stream.binding.mediaFileStreamBtn.performClick();
        assertFalse(stream.isFinishing());
        assertEquals(stream.getString(R.string.err_stream_media), ShadowToast.getTextOfLatestToast());
    }
}
