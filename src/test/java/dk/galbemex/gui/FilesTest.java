/*
 * Tests the main screen's files tab on a live connection: uploads picked through the chooser,
 * downloads by tapping a row, delete by long press, and the notices for a name that already exists
 * and for a channel's disk quota. Helpers make files of a set size, switch the pager to the files
 * tab and wait until it shows, find the adapter row of a file or a transfer by name, and build
 * that row's view. Uploads and their end are checked in the tab's adapter and transfer list, and
 * on the service's lists of remote files and transfers. The second test runs two uploads side by
 * side and cancels the larger one while it goes on.
 */
package dk.galbemex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.mrido1.gui.TestHost.answer;
import static testing.mrido1.gui.TestHost.latestDialog;
import static testing.mrido1.gui.TestHost.peer;
import static testing.mrido1.gui.TestHost.press;
import static testing.mrido1.gui.TestHost.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import dk.galbemex.Channel;
import dk.galbemex.ChannelType;
import dk.galbemex.FileTransfer;
import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalk5;
import dk.galbemex.data.FileTransferAdapter;
import dk.galbemex.gui.databinding.ItemFileTransferBinding;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.mrido1.gui.R;

/** Job 21: the channel's files: upload, download, delete with confirmation, cancel a transfer and its progress. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest extends StandInHost {
    /**
     * A new folder for each test holds the files to upload; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setLength sets the exact size without writing data, so even the 40 MiB file is made at once;
     * only the size matters to these tests.
     */
    private File file(String name, long size) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** The files tab's upload action, answered with this file. */
    private static void upload(MainActivity main, File file) {
        // The menu action must be handled. answer replies with the file's URI, and the intent it
        // returns must be a chooser.
        assertTrue(main.performMenuAction(R.id.action_upload));
        assertEquals(Intent.ACTION_CHOOSER, answer(main, Uri.fromFile(file)).getAction());
    }

    private static MainActivity filesTab(MainActivity main) {
        // Index 4 of the pager is the files tab, matching index 4 of sectionViewTracker.views used
        // in view().
        main.binding.pager.setCurrentItem(4);
        waitFor("the files tab", () -> main.filesSection != null && main.fileListState.filesVisible);
        return main;
    }

    /** The row of the files tab that shows this file or transfer, -1 when there is none. */
    private static int row(MainActivity main, String name, boolean transfer) {
        // Rows mix remote files and transfers. A transfer matches on szRemoteFileName and a file
        // on szFileName; since && binds tighter than ||, each side checks kind and name together.
        FileTransferAdapter adapter = main.fileListState.adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (transfer && item instanceof FileTransfer && name.equals(((FileTransfer) item).szRemoteFileName)
                    || !transfer && item instanceof RemoteFile && name.equals(((RemoteFile) item).szFileName)) {
                return i;
            }
        }
        return -1;
    }

    private static View view(MainActivity main, int position) {
        // Builds a fresh view for the row, with no recycled view and the files tab's list as
        // parent, so a click on it runs the handler the adapter sets on the row.
        return main.fileListState.adapter.getView(position, null, (ListView) main.sectionViewTracker.views.get(4));
    }

    @Test
    public void uploadDownloadAndDelete() throws IOException {
        MainActivity main = filesTab(start("guest", "guest"));
        upload(main, file("notes.txt", 1000));
        waitFor("the file in the channel", () -> row(main, "notes.txt", false) >= 0);
        // Until the poll ends the upload, the file's row shows the transfer.
        waitFor("the upload ended", () -> !main.fileListState.adapter.transfersByName.containsKey("notes.txt"));

        // Downloads land in the app's external Downloads folder under the remote name; the waits
        // on a length of 1000 check that the whole file arrived.
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        view(main, row(main, "notes.txt", false)).performClick();
        waitFor("the download", () -> saved.length() == 1000);
        waitFor("the saved notice", () -> main.getString(R.string.tt_file_saved_to, saved.getAbsolutePath())
                .equals(ShadowToast.getTextOfLatestToast()));

        // A saved file is downloaded again only after asking.
        view(main, row(main, "notes.txt", false)).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the new download", () -> saved.length() == 1000);

        // A long press asks before deleting the file from the channel.
        assertTrue(view(main, row(main, "notes.txt", false)).performLongClick());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor("the file removed", () -> row(main, "notes.txt", false) < 0);
        // service.remoteFiles holds the channel's files as the service knows them, so an empty map
        // shows that the delete reached the server.
        assertTrue(service.remoteFiles.isEmpty());
    }

    // A small upload that ends while a large one goes on leaves the poll's list; the poll goes on; cancel the large one.
    @Test
    public void smallUploadEndsBesideLargeOne() throws Exception {
        MainActivity main = filesTab(start("guest", "guest"));
        // 1L << 20 and 40L << 20 give 1,048,576 and 41,943,040 bytes.
        upload(main, file("small.bin", 1L << 20));
        upload(main, file("large.bin", 40L << 20));
        // The looper starts both uploads once the large one's copy is made, the small one first.
        File copy = new File(main.getCacheDir(), "channel_uploads/large.bin");
        // Waits up to 15 seconds, sleeping 10 ms per round, until the copy in the cache's
        // channel_uploads folder holds all 41,943,040 bytes.
        long end = System.currentTimeMillis() + 15000;
        while (copy.length() < 40L << 20) {
            assertTrue("timed out waiting for the large file's copy", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // A short pause after the copy is complete, before the wait for the uploads starts.
        Thread.sleep(100);
        // All three must hold at once: small.bin is listed as a file, no transfer is kept under
        // its name, and large.bin is still a transfer row.
        waitFor("the small upload ended beside the large one", () -> row(main, "small.bin", false) >= 0
                && !main.fileListState.adapter.transfersByName.containsKey("small.bin") && row(main, "large.bin", true) >= 0);
        // Only the large upload is left in the tab's transfer list.
        assertEquals(1, main.fileListState.transfers.size());
        ItemFileTransferBinding transfer = ItemFileTransferBinding.bind(view(main, row(main, "large.bin", true)));
        assertTrue(transfer.progress.getText().toString().startsWith("Uploading"));

        // Cancelled, the upload leaves the tab, the poll and the channel.
        transfer.cancelBtn.performClick();
        // Cancel takes effect at once in the tab, the tab's transfer list and the service's
        // transfers, with no wait.
        assertEquals(-1, row(main, "large.bin", true));
        assertTrue(main.fileListState.transfers.isEmpty());
        assertTrue(service.fileTransfers.isEmpty());
        // Three seconds of main-looper time let the poll run again. large.bin must not appear as a
        // file, and the channel keeps only small.bin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, row(main, "large.bin", false));
        assertEquals(1, service.remoteFiles.size());
    }

    // Job 21 error paths: a file that already exists, an upload over the channel's disk quota

    @Test
    public void existingFileAndDiskQuota() throws IOException {
        // Admin makes a permanent channel named Small with a disk quota of 100, smaller than the
        // 1000-byte file uploaded into it later.
        TeamTalk5 admin = peer("Admin", "admin", "admin");
        Channel small = new Channel(true, true);
        small.nParentID = admin.getRootChannelID();
        small.szName = "Small";
        small.nDiskQuota = 100;
        small.uChannelType = ChannelType.CHANNEL_PERMANENT;
        admin.doMakeChannel(small);
        MainActivity main = filesTab(start("guest", "guest"));

        File notes = file("notes.txt", 1000);
        upload(main, notes);
        waitFor("the file in the channel", () -> row(main, "notes.txt", false) >= 0);
        // The same file again: the app shows the exists notice and the channel still holds one
        // file.
        upload(main, notes);
        waitFor("the exists notice", () -> main.getString(R.string.remote_file_exists, "notes.txt")
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service.remoteFiles.size());

        waitFor("Small", () -> service.channels.values().stream().anyMatch(c -> "Small".equals(c.szName)));
        // Joins Small through the join action on its row.
        act(main, "Small", R.id.action_acc_join);
        waitFor("joined Small", () -> service.joinedChannel != null && "Small".equals(service.joinedChannel.szName));
        upload(main, file("large.txt", 1000));
        waitFor("the quota notice", () -> main.getString(R.string.err_max_diskusage_exceeded)
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the quota notice, large.txt must not be among the service's remote files.
        assertFalse(service.remoteFiles.values().stream().anyMatch(f -> "large.txt".equals(f.szFileName)));
    }
}
