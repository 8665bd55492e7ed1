package dk.galbemex.data;

/**
 * A saved server: where it is, how to log in, the channel to join and the status to show there.
 * ServerListUtils writes and reads entries as XML.
 */
public class ServerEntry implements Cloneable {
    public String servername = "";
    public String ipaddr = "";
    public int tcpport;
    public int udpport;
    public boolean encrypted;
    public String username = "";
    public String password = "";
    public String nickname = "";
    public String channel = "";
    public String chanpasswd = "";
    public String statusmsg = "";
    public String joincode = "";
    public boolean rememberLastChannel;

    public ServerEntry copy() {
        try {
            return (ServerEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
