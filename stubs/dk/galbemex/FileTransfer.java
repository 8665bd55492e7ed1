package dk.galbemex;

/**
 * Stand-in for the client SDK's file transfer record. nStatus: 2 = in progress (StatusUpdateTimer
 * treats every other value as ended); the stand-in also uses 0 = failed and 3 = finished.
 */
public class FileTransfer {
    public int nTransferID;
    public int nChannelID;
    public int nStatus;
    public String szLocalFilePath = "";
    public String szRemoteFileName = "";
    public long nFileSize;
    public long nTransferred;
    /** True for a download. */
    public boolean bInbound;

    void copyTo(FileTransfer t) {
        t.nTransferID = nTransferID;
        t.nChannelID = nChannelID;
        t.nStatus = nStatus;
        t.szLocalFilePath = szLocalFilePath;
        t.szRemoteFileName = szRemoteFileName;
        t.nFileSize = nFileSize;
        t.nTransferred = nTransferred;
        t.bInbound = bInbound;
    }
}
