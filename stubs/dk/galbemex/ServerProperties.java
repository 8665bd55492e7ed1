package dk.galbemex;

/** Stand-in for the client SDK's server properties record (fields read by the app's sheets). */
public class ServerProperties {
    public String szServerName = "";
    /** Message of the day as shown. */
    public String szMOTD = "";
    /** Message of the day as the administrator typed it. */
    public String szMOTDRaw = "";
    public int nMaxUsers;
    public int nMaxLoginAttempts;
    public int nMaxLoginsPerIPAddress;
    public int nMaxVoiceTxPerSecond;
    public int nMaxVideoCaptureTxPerSecond;
    public int nMaxMediaFileTxPerSecond;
    public int nMaxDesktopTxPerSecond;
    public int nMaxTotalTxPerSecond;
    public boolean bAutoSave;
    public int nTcpPort;
    public int nUdpPort;
    public int nUserTimeout;
    public String szServerVersion = "";
    public String szServerProtocolVersion = "";
    public int nLoginDelayMSec;
    /** Token of this connection, handed to the web login (WebLoginTask). */
    public String szAccessToken = "";
    public int uServerLogEvents;

    void copyFrom(ServerProperties p) {
        szServerName = p.szServerName;
        szMOTD = p.szMOTD;
        szMOTDRaw = p.szMOTDRaw;
        nMaxUsers = p.nMaxUsers;
        nMaxLoginAttempts = p.nMaxLoginAttempts;
        nMaxLoginsPerIPAddress = p.nMaxLoginsPerIPAddress;
        nMaxVoiceTxPerSecond = p.nMaxVoiceTxPerSecond;
        nMaxVideoCaptureTxPerSecond = p.nMaxVideoCaptureTxPerSecond;
        nMaxMediaFileTxPerSecond = p.nMaxMediaFileTxPerSecond;
        nMaxDesktopTxPerSecond = p.nMaxDesktopTxPerSecond;
        nMaxTotalTxPerSecond = p.nMaxTotalTxPerSecond;
        bAutoSave = p.bAutoSave;
        nTcpPort = p.nTcpPort;
        nUdpPort = p.nUdpPort;
        nUserTimeout = p.nUserTimeout;
        szServerVersion = p.szServerVersion;
        szServerProtocolVersion = p.szServerProtocolVersion;
        nLoginDelayMSec = p.nLoginDelayMSec;
        szAccessToken = p.szAccessToken;
        uServerLogEvents = p.uServerLogEvents;
    }
}
