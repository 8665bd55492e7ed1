/*
 * Declares one single-method callback interface per client event kind. The register methods of
 * TeamTalkEventHandler wrap each interface in a callback that unpacks fields of the event message,
 * such as nSource, user or channel, into the method's arguments.
 */
package dk.galbemex.events;

import dk.galbemex.BannedUser;
import dk.galbemex.Channel;
import dk.galbemex.ClientErrorMsg;
import dk.galbemex.FileTransfer;
import dk.galbemex.MediaFileInfo;
import dk.galbemex.RemoteFile;
import dk.galbemex.ServerProperties;
import dk.galbemex.TextMessage;
import dk.galbemex.User;
import dk.galbemex.UserAccount;

/**
 * Stand-in for the client SDK's listener interfaces, one per event kind the app registers for
 * (ServerSession, the sheets and the account screens). The signatures of the ones the screens
 * implement are theirs; the others carry the event's payload.
 */
public interface ClientEventListener {
    interface OnConnectSuccessListener { void onConnectSuccess(); }
    interface OnConnectFailedListener { void onConnectFailed(); }
    interface OnConnectionLostListener { void onConnectionLost(); }
    interface OnEncryptionErrorListener { void onEncryptionError(int errorNo, ClientErrorMsg errmsg); }

    interface OnCmdErrorListener { void onCmdError(int cmdId, ClientErrorMsg errmsg); }
    interface OnCmdSuccessListener { void onCmdSuccess(int cmdId); }
    interface OnCmdProcessingListener { void onCmdProcessing(int cmdId, boolean complete); }
    interface OnCmdMyselfLoggedInListener { void onCmdMyselfLoggedIn(int myUserId, UserAccount account); }
    /** channelId 0: kicked off the server. */
    interface OnCmdMyselfKickedFromChannelListener { void onCmdMyselfKickedFromChannel(int channelId, User kicker); }

    interface OnCmdUserLoggedInListener { void onCmdUserLoggedIn(User user); }
    interface OnCmdUserLoggedOutListener { void onCmdUserLoggedOut(User user); }
    interface OnCmdUserUpdateListener { void onCmdUserUpdate(User user); }
    interface OnCmdUserJoinedChannelListener { void onCmdUserJoinedChannel(User user); }
    interface OnCmdUserLeftChannelListener { void onCmdUserLeftChannel(int channelId, User user); }
    interface OnCmdUserTextMessageListener { void onCmdUserTextMessage(TextMessage textmessage); }

    interface OnCmdChannelNewListener { void onCmdChannelNew(Channel channel); }
    interface OnCmdChannelUpdateListener { void onCmdChannelUpdate(Channel channel); }
    interface OnCmdChannelRemoveListener { void onCmdChannelRemove(Channel channel); }
    interface OnCmdServerUpdateListener { void onCmdServerUpdate(ServerProperties serverproperties); }
    interface OnCmdFileNewListener { void onCmdFileNew(RemoteFile remotefile); }
    interface OnCmdFileRemoveListener { void onCmdFileRemove(RemoteFile remotefile); }
    interface OnCmdBannedUserListener { void onCmdBannedUser(BannedUser banneduser); }
    interface OnCmdUserAccountListener { void onCmdUserAccount(UserAccount useraccount); }

    interface OnUserStateChangeListener { void onUserStateChange(User user); }
    interface OnVoiceActivationListener { void onVoiceActivation(boolean voiceActive); }
    interface OnFileTransferListener { void onFileTransfer(FileTransfer transfer); }
    interface OnStreamMediaFileListener { void onStreamMediaFile(MediaFileInfo mediafileinfo); }
}
