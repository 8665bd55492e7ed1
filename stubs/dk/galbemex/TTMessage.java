package dk.galbemex;

/**
 * Stand-in for the client SDK's event message that getMessage fills. nClientEvent is one of
 * {@link ClientEvent}; ttType names the payload field that is set (14 = textmessage, the value
 * the app's extended event handler gives dispatchTextMessage; the others are the stand-in's own, see
 * the TYPE_ constants).
 */
public class TTMessage {
    public static final int TYPE_NONE = 0, TYPE_CHANNEL = 1, TYPE_USER = 2, TYPE_SERVERPROPERTIES = 3,
            TYPE_USERACCOUNT = 4, TYPE_BANNEDUSER = 5, TYPE_REMOTEFILE = 6, TYPE_FILETRANSFER = 7,
            TYPE_CLIENTERRORMSG = 8, TYPE_MEDIAFILEINFO = 9, TYPE_BOOL = 10, TYPE_TEXTMESSAGE = 14;

    public int nClientEvent;
    public int ttType;
    /** Command id, user id or channel id, by event. */
    public int nSource;
    public int nStreamType;
    public boolean bActive;
    public TextMessage textmessage;
    public User user;
    public Channel channel;
    public ServerProperties serverproperties;
    public UserAccount useraccount;
    public BannedUser banneduser;
    public RemoteFile remotefile;
    public FileTransfer filetransfer;
    public ClientErrorMsg clienterrormsg;
    public MediaFileInfo mediafileinfo;

    void copyTo(TTMessage m) {
        m.nClientEvent = nClientEvent;
        m.ttType = ttType;
        m.nSource = nSource;
        m.nStreamType = nStreamType;
        m.bActive = bActive;
        m.textmessage = textmessage;
        m.user = user;
        m.channel = channel;
        m.serverproperties = serverproperties;
        m.useraccount = useraccount;
        m.banneduser = banneduser;
        m.remotefile = remotefile;
        m.filetransfer = filetransfer;
        m.clienterrormsg = clienterrormsg;
        m.mediafileinfo = mediafileinfo;
    }
}
