package dk.galbemex;

/**
 * Stand-in for the client SDK's ban record. uBanTypes bits: 4 username, 2 IP address, 1 channel
 * (BannedUsersBottomSheet.formatBanTypes).
 */
public class BannedUser {
    public String szIPAddress = "";
    public String szChannelPath = "";
    public String szBanTime = "";
    public String szNickname = "";
    public String szUsername = "";
    public String szOwner = "";
    public int uBanTypes;

    BannedUser copy() {
        BannedUser b = new BannedUser();
        b.szIPAddress = szIPAddress;
        b.szChannelPath = szChannelPath;
        b.szBanTime = szBanTime;
        b.szNickname = szNickname;
        b.szUsername = szUsername;
        b.szOwner = szOwner;
        b.uBanTypes = uBanTypes;
        return b;
    }
}
