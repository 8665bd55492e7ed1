package dk.galbemex;

/** Stand-in for the client SDK's int out-parameter (UserAccountEditorActivity.getServerChannels). */
public class IntPtr {
    public int value;
}
