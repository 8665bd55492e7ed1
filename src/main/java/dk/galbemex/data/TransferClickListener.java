package dk.galbemex.data;

import android.view.View;

import dk.galbemex.FileTransfer;
import dk.galbemex.RemoteFile;

import testing.mrido1.gui.R;

/**
 * Contains onClick events for the transfer list through a switch
 * 0 = cancel button of a remote file's transfer
 * 1 = click on a remote file
 * ALL OTHER = cancel the given file transfer
 */
public final class TransferClickListener implements View.OnClickListener {

    public final int kind;
    public final FileTransferAdapter adapter;
    public final Object item;

    public TransferClickListener(FileTransferAdapter fba, Object item, int kind) {
        this.kind = kind;
        adapter = fba;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 acts only when the cancel button itself is clicked; clicks on other views in the
        // row do nothing.
        switch (kind) {
            case 0:
                // Handle cancel button clicks
                if (v.getId() == R.id.cancel_btn) {
                    RemoteFile fileToCancel = (RemoteFile) item;

                    // Find the transfer that matches this file name
                    FileTransfer targetTransfer = (FileTransfer) adapter.transfersByName.get(fileToCancel.szFileName);

                    if (targetTransfer != null && adapter.ttclient != null) {
                        // Adapter state changes only when the client reports the cancel succeeded.
                        if (adapter.ttclient.cancelFileTransfer(targetTransfer.nTransferID)) {
                            adapter.onTransferCancelled(targetTransfer);
                            // Refresh the list
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 1:
                RemoteFile handleFile = (RemoteFile) item;
                adapter.onFileClick(handleFile);
                break;
            default:
                // Any other kind expects a FileTransfer. It leaves every list, as a cancelled
                // download does, only after a successful cancel.
                FileTransfer transfer = (FileTransfer) item;

                if (adapter.ttclient != null && adapter.ttclient.cancelFileTransfer(transfer.nTransferID)) {
                    adapter.onTransferCancelled(transfer);
                }
                break;
        }
    }

}
