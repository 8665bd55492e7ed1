package dk.galbemex.data;

/**
 * A version of the app that the update service offers: its version code and name, where its APK is
 * downloaded from, and what changed.
 */
public final class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String apkUrl;
    public final String changelog;

    public UpdateInfo(int versionCode, String versionName, String apkUrl, String changelog) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.changelog = changelog;
    }
}
