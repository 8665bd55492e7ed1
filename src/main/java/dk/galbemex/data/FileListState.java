package dk.galbemex.data;

import android.content.Context;
import android.util.SparseArray;

import dk.galbemex.FileTransfer;
import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.backend.TeamTalkService;
import dk.galbemex.gui.MainActivity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import app.listeners.ViewTranslator;
import app.listeners.ServerListUtils;
import testing.mrido1.gui.R;

/**
 * The files tab's state: the remote files of the user's channel, kept in the order sortOrder
 * names (this object is their comparator: 0 name, 1 size, 2 uploader, 3 upload time), and the
 * transfers under way. The list is only reloaded while the tab is shown; before that a load is
 * left pending.
 */
public final class FileListState implements Comparator<RemoteFile> {
    public final MainActivity mainActivity;
    public final Context context;
    public TeamTalkService service;
    public TeamTalkBase ttClient;
    public int channelId;
    public boolean filesVisible;
    public boolean pending;
    public boolean changed;
    public int sortOrder;
    public final Vector<RemoteFile> files = new Vector<>();
    /** Transfers this screen started, by id; pendingTransfers are those not yet seen running. */
    public final HashMap<Integer, FileTransfer> transfers = new HashMap<>();
    public final HashMap<Integer, FileTransfer> pendingTransfers = new HashMap<>();
    /** Transfers of the service's map that the list shows, by id. */
    public final SparseArray<FileTransfer> serviceTransfers = new SparseArray<>();
    /** The rows the files tab shows. */
    public final FileTransferAdapter adapter = new FileTransferAdapter(this);

    public FileListState(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.context = mainActivity;
        sortOrder = ClientPrefs.getGlobalPrefs(mainActivity).getInt("files_sort_order", 0);
    }

    /** Reloads the channel's files while the tab is shown, else leaves the load pending. */
    public void load() {
        service = mainActivity.getService();
        ttClient = mainActivity.getClient();
        if (!filesVisible) {
            pending = true;
            return;
        }
        pending = false;
        files.clear();
        if (service != null && ttClient != null) {
            channelId = ttClient.getMyChannelID();
            files.addAll(ServerListUtils.filesInChannel(channelId, service.remoteFiles));
            files.sort(this);
            for (FileTransfer transfer : service.fileTransfers.values()) {
                // Transfers that were running before this screen came: the service's, shown too.
                if (transfer.nStatus == 2 && !transfers.containsKey(transfer.nTransferID)) {
                    serviceTransfers.put(transfer.nTransferID, transfer);
                    adapter.transfersById.put(transfer.nTransferID, transfer);
                }
            }
        }
        refresh();
    }

    /** Shows the files and transfers as they are now. */
    public void refresh() {
        changed = false;
        adapter.refreshTransfers();
    }

    /** A transfer that ended: it leaves every list; a saved or failed file is told. */
    public void onFileTransfer(FileTransfer transfer) {
        transfers.remove(transfer.nTransferID);
        pendingTransfers.remove(transfer.nTransferID);
        serviceTransfers.remove(transfer.nTransferID);
        adapter.transfersById.remove(transfer.nTransferID);
        refresh();
        if (transfer.nStatus == 3 && transfer.bInbound) {
            ServerListUtils.showMessage(context, ViewTranslator.getTranslatedText(context, R.string.tt_file_saved_to, transfer.szLocalFilePath));
        } else if (transfer.nStatus == 0) {
            ServerListUtils.showMessage(context, ViewTranslator.getTranslatedText(context, transfer.bInbound ? R.string.download_failed
                    : R.string.upload_failed, transfer.szRemoteFileName));
        }
    }

    /**
     * A transfer still running: its progress is shown. One that starts now (the files tab started
     * it) joins transfers; the poll updates those in place.
     */
    public void updateTransfer(FileTransfer transfer) {
        if (serviceTransfers.get(transfer.nTransferID) != null) {
            serviceTransfers.put(transfer.nTransferID, transfer);
        } else {
            transfers.put(transfer.nTransferID, transfer);
        }
        adapter.transfersById.put(transfer.nTransferID, transfer);
        refresh();
    }

    @Override
    public int compare(RemoteFile a, RemoteFile b) {
        switch (sortOrder) {
            case 1:
                return Long.compare(a.nFileSize, b.nFileSize);
            case 2:
                return a.szUsername.compareToIgnoreCase(b.szUsername);
            case 3:
                return a.szUploadTime.compareTo(b.szUploadTime);
            default:
                return a.szFileName.compareToIgnoreCase(b.szFileName);
        }
    }
}
