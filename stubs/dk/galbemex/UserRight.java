package dk.galbemex;

/**
 * Stand-in for the client SDK's account right bits (UserAccount.uUserRights).
 * From the code: 0x20 kick, 0x40 ban, 0x80 move (UserListAdapter), 0x100 operator without
 * password (OnlineUsersBottomSheet). The others are the stand-in's own, placed so that the mask the
 * account editor gives new accounts (UserAccountEditorActivity.USERRIGHT_DEFAULT = 12842503 =
 * 0xC3F607) grants exactly the rights a plain user needs: multi login, see all users, temporary
 * channels, upload, download, every transmit kind, user and channel messages.
 */
public final class UserRight {
    public static final int USERRIGHT_MULTI_LOGIN = 0x1;
    public static final int USERRIGHT_VIEW_ALL_USERS = 0x2;
    public static final int USERRIGHT_CREATE_TEMPORARY_CHANNEL = 0x4;
    public static final int USERRIGHT_MODIFY_CHANNELS = 0x8;
    public static final int USERRIGHT_TEXTMESSAGE_BROADCAST = 0x10;
    public static final int USERRIGHT_KICK_USERS = 0x20;
    public static final int USERRIGHT_BAN_USERS = 0x40;
    public static final int USERRIGHT_MOVE_USERS = 0x80;
    public static final int USERRIGHT_OPERATOR_ENABLE = 0x100;
    public static final int USERRIGHT_UPLOAD_FILES = 0x200;
    public static final int USERRIGHT_DOWNLOAD_FILES = 0x400;
    public static final int USERRIGHT_UPDATE_SERVERPROPERTIES = 0x800;
    public static final int USERRIGHT_TRANSMIT_VOICE = 0x1000;
    public static final int USERRIGHT_TRANSMIT_VIDEOCAPTURE = 0x2000;
    public static final int USERRIGHT_TRANSMIT_DESKTOP = 0x4000;
    public static final int USERRIGHT_TRANSMIT_DESKTOPINPUT = 0x8000;
    public static final int USERRIGHT_TRANSMIT_MEDIAFILE_AUDIO = 0x10000;
    public static final int USERRIGHT_TRANSMIT_MEDIAFILE_VIDEO = 0x20000;
    public static final int USERRIGHT_LOCKED_NICKNAME = 0x40000;
    public static final int USERRIGHT_VIEW_HIDDEN_CHANNELS = 0x80000;
    public static final int USERRIGHT_RECORD_VOICE = 0x100000;
    public static final int USERRIGHT_TEXTMESSAGE_USER = 0x400000;
    public static final int USERRIGHT_TEXTMESSAGE_CHANNEL = 0x800000;

    private UserRight() {
    }
}
