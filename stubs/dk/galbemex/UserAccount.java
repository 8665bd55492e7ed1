package dk.galbemex;

/** Stand-in for the client SDK's user account record (fields read by the account screens). */
public class UserAccount {
    public String szUsername = "";
    public String szPassword = "";
    /** One of the {@link UserType} values. */
    public int uUserType;
    /** Bits of {@link UserRight}; administrators have every right whatever this holds. */
    public int uUserRights;
    public String szNote = "";
    /** Channel path joined right after login, empty for none. */
    public String szInitChannel = "";
    /** Channels where the account becomes operator on joining (16 slots, 0 = unused). */
    public int[] autoOperatorChannels = new int[16];
    public int nAudioCodecBpsLimit;
    public AbusePrevention abusePrevent = new AbusePrevention();
    public String szLastModified = "";
    public String szLastLoginTime = "";

    public void copy(UserAccount a) {
        szUsername = a.szUsername;
        szPassword = a.szPassword;
        uUserType = a.uUserType;
        uUserRights = a.uUserRights;
        szNote = a.szNote;
        szInitChannel = a.szInitChannel;
        autoOperatorChannels = a.autoOperatorChannels == null ? new int[16] : a.autoOperatorChannels.clone();
        nAudioCodecBpsLimit = a.nAudioCodecBpsLimit;
        abusePrevent = new AbusePrevention();
        if (a.abusePrevent != null) {
            abusePrevent.nCommandsLimit = a.abusePrevent.nCommandsLimit;
            abusePrevent.nCommandsIntervalMSec = a.abusePrevent.nCommandsIntervalMSec;
        }
        szLastModified = a.szLastModified;
        szLastLoginTime = a.szLastLoginTime;
    }
}
