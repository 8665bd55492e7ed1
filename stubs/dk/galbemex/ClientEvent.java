package dk.galbemex;

/**
 * Stand-in for the client SDK's event codes (TTMessage.nClientEvent).
 * From the code: 250 kicked (the app's extended event handler records nSource and user), 310 user text
 * message (its interceptor and dispatchTextMessage), 500 user state change (UserPropCheckListener and
 * VolumeSeekListener call pumpMessage(500, userId) after changing a user's local mute, stereo or volume).
 * The app never compares the others, so they are the stand-in's own, distinct values.
 */
public final class ClientEvent {
    public static final int CON_SUCCESS = 100;
    public static final int CON_FAILED = 110;
    public static final int CON_LOST = 120;
    public static final int ENCRYPTION_ERROR = 130;
    /** nSource: the command id; bActive: true when the server starts on it, false when it is done. */
    public static final int CMD_PROCESSING = 200;
    public static final int CMD_ERROR = 210;
    public static final int CMD_SUCCESS = 220;
    public static final int CMD_MYSELF_LOGGEDIN = 230;
    /** nSource: the channel kicked from, 0 = the server; user: who kicked. */
    public static final int CMD_MYSELF_KICKED = 250;
    public static final int CMD_USER_LOGGEDIN = 260;
    public static final int CMD_USER_LOGGEDOUT = 270;
    public static final int CMD_USER_UPDATE = 280;
    public static final int CMD_USER_JOINED = 290;
    /** nSource: the channel left. */
    public static final int CMD_USER_LEFT = 300;
    public static final int CMD_USER_TEXTMSG = 310;
    public static final int CMD_CHANNEL_NEW = 320;
    public static final int CMD_CHANNEL_UPDATE = 330;
    public static final int CMD_CHANNEL_REMOVE = 340;
    public static final int CMD_SERVER_UPDATE = 350;
    public static final int CMD_FILE_NEW = 370;
    public static final int CMD_FILE_REMOVE = 380;
    public static final int CMD_USERACCOUNT = 390;
    public static final int CMD_BANNEDUSER = 400;
    public static final int USER_STATECHANGE = 500;
    /** bActive: whether voice activation is triggered (never, with silence as input). */
    public static final int VOICE_ACTIVATION = 600;
    public static final int FILETRANSFER = 610;
    public static final int STREAM_MEDIAFILE = 620;

    private ClientEvent() {
    }
}
