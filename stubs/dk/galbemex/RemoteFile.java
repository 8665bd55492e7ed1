package dk.galbemex;

/** Stand-in for the client SDK's record of a file stored in a channel. */
public class RemoteFile {
    public int nChannelID;
    public int nFileID;
    public String szFileName = "";
    public long nFileSize;
    /** Username of the uploader. */
    public String szUsername = "";
    public String szUploadTime = "";

    RemoteFile copy() {
        RemoteFile f = new RemoteFile();
        f.nChannelID = nChannelID;
        f.nFileID = nFileID;
        f.szFileName = szFileName;
        f.nFileSize = nFileSize;
        f.szUsername = szUsername;
        f.szUploadTime = szUploadTime;
        return f;
    }
}
