package dk.galbemex;

/**
 * Stand-in for the client SDK's user record (not served by any registry). Each client object gets
 * its own copy from the stand-in server model ({@link StandInServer}); the fields are the ones the
 * app reads.
 */
public class User {
    public int nUserID;
    public String szNickname = "";
    public String szUsername = "";
    public String szStatusMsg = "";
    /** Status mode the user set; the app keeps its own bits in it (e.g. 2048). */
    public int nStatusMode;
    public String szIPAddress = "";
    public String szClientName = "";
    /** Client version as 0xMMmmpp (major, minor, patch), read so by UserPropBottomSheet. */
    public int uVersion;
    public int nChannelID;
    public int uUserType;
    /** Bit 1 talking, 2 voice muted, 4 media muted (UserNameComparator, UserPropBottomSheet). */
    public int uUserState;
    /** What this client receives from the user (bits as in UserPropBottomSheet and RelayClient). */
    public int uLocalSubscriptions;
    /** What the user receives from this client. */
    public int uPeerSubscriptions;
    public int nVolumeVoice;
    public int nVolumeMediaFile;
    /** Left and right playback of the user's voice and media streams. */
    public boolean[] stereoPlaybackVoice = {true, true};
    public boolean[] stereoPlaybackMediaFile = {true, true};
}
