package dk.galbemex;

/**
 * Stand-in for the client SDK's account types. From the code: 2 = administrator (FileUploadTask,
 * UserAccountAdapter), 0 = disabled (UserAccountAdapter); 1 = default user is the one left.
 */
public final class UserType {
    public static final int USERTYPE_NONE = 0;
    public static final int USERTYPE_DEFAULT = 1;
    public static final int USERTYPE_ADMIN = 2;

    private UserType() {
    }
}
