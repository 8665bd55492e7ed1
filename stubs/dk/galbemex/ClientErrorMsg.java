package dk.galbemex;

/** Stand-in for the client SDK's error of a command; numbers and texts are the stand-in server's. */
public class ClientErrorMsg {
    public int nErrorNo;
    public String szErrorMsg = "";
}
