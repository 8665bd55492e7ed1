/*
 * Backs the files tab's list with a mixed row list of RemoteFile and FileTransfer objects, rebuilt
 * in refreshTransfers whenever FileListState refreshes. FileListState fills transfersById, and
 * refreshTransfers derives transfersByName from it. The row list takes every channel file, then
 * the transfers whose remote name matches no listed file. A file row whose name is in
 * transfersByName is drawn as a transfer row, so view types follow the maps as of the last
 * refresh. Click and long-click actions go to listener objects built with the adapter or state and
 * a small int that picks their case.
 */
package dk.galbemex.data;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.listeners.ViewTranslator;
import app.listeners.ConfirmDialogBuilder;

import dk.galbemex.FileTransfer;
import dk.galbemex.RemoteFile;
import dk.galbemex.TeamTalkBase;
import dk.galbemex.gui.databinding.ItemFileTransferBinding;
import dk.galbemex.gui.databinding.ItemRemoteFileBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.listeners.ServerListUtils;
import testing.mrido1.gui.R;

/**
 * The files tab's rows: the channel's files (FileListState), a file under transfer with its
 * progress and a cancel button, then the uploads under way. A click downloads a file, a long press
 * asks to delete it.
 */
public final class FileTransferAdapter extends BaseAdapter {
    /**
     * Shared with FileListState, which owns the files, channelId, service and client that this
     * adapter reads.
     */
    public final FileListState state;
    /**
     * Copied from the state on each refresh, so it can be null until a client exists; onFileClick
     * checks for that.
     */
    public TeamTalkBase ttclient;
    /** The transfers under way, by id and by the remote file's name. */
    public final HashMap<Integer, FileTransfer> transfersById = new HashMap<>();
    /**
     * Rebuilt from transfersById on every refresh. When two transfers share a remote name, only
     * the one the map iterates last is kept.
     */
    public final HashMap<String, FileTransfer> transfersByName = new HashMap<>();
    /**
     * Holds RemoteFile and FileTransfer objects side by side; getItemViewType and getView tell
     * them apart with instanceof.
     */
    private final ArrayList<Object> rows = new ArrayList<>();

    public FileTransferAdapter(FileListState state) {
        this.state = state;
    }

    /** Builds the rows again from the files and the transfers under way. */
    public void refreshTransfers() {
        ttclient = state.ttClient;
        transfersByName.clear();
        for (FileTransfer transfer : transfersById.values()) {
            transfersByName.put(transfer.szRemoteFileName, transfer);
        }
        rows.clear();
        rows.addAll(state.files);
        // These are the transfers whose name is not among the channel's files. With files a.txt
        // and b.txt and transfers for a.txt and c.txt, the rows are a.txt, b.txt, c.txt, and a.txt
        // is drawn as a transfer.
        HashMap<String, FileTransfer> uploads = new HashMap<>(transfersByName);
        for (RemoteFile file : state.files) {
            uploads.remove(file.szFileName);
        }
        rows.addAll(uploads.values());
        // This must follow the rebuild so the list view reads the new count and rows.
        notifyDataSetChanged();
    }

    /** A cancelled transfer leaves every list. */
    public void onTransferCancelled(FileTransfer transfer) {
        // Clears the transfer from the state's maps and this adapter's and refreshes, then drops
        // it from the service's own map so a later load does not find it there.
        state.onFileTransfer(transfer);
        if (state.service != null) {
            state.service.fileTransfers.remove(transfer.nTransferID);
        }
    }

    /** Downloads the file; a copy that is already saved is replaced after asking. */
    public void onFileClick(RemoteFile file) {
        Context context = state.context;
        // A file already under transfer ignores the click rather than starting a second transfer.
        if (transfersByName.containsKey(file.szFileName)) {
            return;
        }
        // getExternalFilesDir returns null when shared storage is unavailable; internal files
        // storage is used then.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Backslashes become slashes so getName keeps only the last segment: "docs\\a.txt" gives
        // "a.txt". A bare ".." is renamed "_" so the file lands inside the folder.
        String name = new File(file.szFileName.replace('\\', '/')).getName();
        File local = new File(folder != null ? folder : context.getFilesDir(), "..".equals(name) ? "_" : name);
        // An existing file is not overwritten here; what happens on OK is left to
        // ActionClickListener.
        if (local.exists()) {
            new ConfirmDialogBuilder(state.mainActivity)
                    .setMessage(ViewTranslator.getTranslatedText(context, R.string.file_download_again, local.getAbsolutePath()))
                    .setPositiveButton(android.R.string.ok, new ActionClickListener(state, local, file, 1))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (ttclient == null || ttclient.doRecvFile(state.channelId, file.nFileID, local.getAbsolutePath()) <= 0) {
            // A missing client and a doRecvFile result of zero or less both end in this same
            // failure message.
            ServerListUtils.showMessage(context, ViewTranslator.getTranslatedText(context, R.string.download_failed, file.szFileName));
        }
    }

    /** Asks whether to delete the file from the channel. */
    public void onFileLongClick(RemoteFile file) {
        new ConfirmDialogBuilder(state.mainActivity)
                .setMessage(ViewTranslator.getTranslatedText(state.context, R.string.file_delete_confirmation, file.szFileName))
                .setPositiveButton(android.R.string.ok, new FileDialogClickListener(state, 1, file))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the rows are rebuilt.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns, so recycled views come back with
        // the right layout.
        return 2;
    }

    /** 0 a file, 1 a transfer. */
    @Override
    public int getItemViewType(int position) {
        Object item = rows.get(position);
        // Any row that is not a FileTransfer is a RemoteFile; it counts as a transfer row while a
        // transfer with its name is known.
        return item instanceof FileTransfer || transfersByName.containsKey(((RemoteFile) item).szFileName) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = state.context;
        Object item = rows.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (getItemViewType(position) == 1) {
            FileTransfer transfer = item instanceof FileTransfer ? (FileTransfer) item
                    : transfersByName.get(((RemoteFile) item).szFileName);
            // The list view hands back a convertView of the same view type, so binding it as a
            // transfer row matches its layout.
            ItemFileTransferBinding row = convertView != null ? ItemFileTransferBinding.bind(convertView)
                    : ItemFileTransferBinding.inflate(inflater, parent, false);
            // Whole percent from the transferred bytes: 512,000 of 2,048,000 gives 25. A size of 0
            // shows 0 instead of dividing by zero.
            long percent = transfer.nFileSize > 0 ? transfer.nTransferred * 100 / transfer.nFileSize : 0;
            row.filename.setText(transfer.szRemoteFileName);
            row.progress.setText(ViewTranslator.getTranslatedText(context, transfer.bInbound ? R.string.file_download_progress
                    : R.string.file_upload_progress, percent, Formatter.formatShortFileSize(context, transfer.nFileSize)));
            // The int picks TransferClickListener's case: 0 for a channel file under transfer, 2
            // for a transfer-only row, and 1 below for a plain file click.
            row.cancelBtn.setOnClickListener(new TransferClickListener(this, item, item instanceof RemoteFile ? 0 : 2));
            if (item instanceof RemoteFile) {
                // Only rows backed by a channel file get a long-press handler here; a
                // transfer-only row gets none.
                row.getRoot().setOnLongClickListener(new UpdateCheckListener(this, 1, item));
            }
            return row.getRoot();
        }
        RemoteFile file = (RemoteFile) item;
        ItemRemoteFileBinding row = convertView != null ? ItemRemoteFileBinding.bind(convertView)
                : ItemRemoteFileBinding.inflate(inflater, parent, false);
        row.filename.setText(file.szFileName);
        row.fileinfo.setText(ViewTranslator.getTranslatedText(context, R.string.file_info, Formatter.formatShortFileSize(context, file.nFileSize),
                file.szUsername, file.szUploadTime));
        row.getRoot().setOnClickListener(new TransferClickListener(this, file, 1));
        // A long press on a plain file goes to ItemLongClickListener with case 0.
        row.getRoot().setOnLongClickListener(new ItemLongClickListener(this, file, 0));
        return row.getRoot();
    }
}
