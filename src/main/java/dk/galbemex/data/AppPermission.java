package dk.galbemex.data;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import app.ui.BaseActivity;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import java.util.concurrent.ConcurrentLinkedQueue;

import testing.mrido1.gui.R;

/**
 * Ensures we request each runtime permission only once and make sure
 * they're not requested while another system permission dialog is open.
 */
public enum AppPermission {
    /**
     * Order matters: the request code is ordinal()+1, and handleResult maps it back. Reordering or
     * inserting constants changes the codes.
     */
    RECORD_AUDIO("android.permission.RECORD_AUDIO", R.string.permission_audioinput),
    MODIFY_AUDIO_SETTINGS("android.permission.MODIFY_AUDIO_SETTINGS", R.string.permission_audiomodify),
    INTERNET("android.permission.INTERNET", R.string.permission_internet),
    VIBRATE("android.permission.VIBRATE", R.string.permission_vibrate),
    READ_EXTERNAL_STORAGE("android.permission.READ_EXTERNAL_STORAGE", R.string.permission_filetx),
    WRITE_EXTERNAL_STORAGE("android.permission.WRITE_EXTERNAL_STORAGE", R.string.permission_filerx),
    READ_MEDIA_IMAGES("android.permission.READ_MEDIA_IMAGES", R.string.permission_imagetx),
    READ_MEDIA_VIDEO("android.permission.READ_MEDIA_VIDEO", R.string.permission_videotx),
    READ_MEDIA_AUDIO("android.permission.READ_MEDIA_AUDIO", R.string.permission_audiotx),
    WAKE_LOCK("android.permission.WAKE_LOCK", R.string.permission_wake_lock),
    READ_PHONE_STATE("android.permission.READ_PHONE_STATE", R.string.permission_read_phone_state),
    /**
     * Chosen once, at class load; on API 31 and later this asks for BLUETOOTH_CONNECT.
     */
    BLUETOOTH(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "android.permission.BLUETOOTH_CONNECT" : "android.permission.BLUETOOTH" , R.string.permission_bluetooth),
    POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS", R.string.permission_post_notifications),
    // Runtime permission only on API 37 and later.
    ACCESS_LOCAL_NETWORK("android.permission.ACCESS_LOCAL_NETWORK", R.string.permission_local_network);

    public final String permissionName;
    public final int rationaleResId;

    /**
     * Enum state is shared process-wide. It is true while a system dialog for this permission is
     * pending.
     */
    public boolean requested; // tracked per enum
    /**
     * Holds permissions waiting because another request was in flight; handleResult takes them one
     * at a time.
     */
    public static final ConcurrentLinkedQueue pendingRequests = new ConcurrentLinkedQueue<>(); // for other enums

    AppPermission(String permissionName, int rationaleResId) {
        this.permissionName = permissionName;
        this.rationaleResId = rationaleResId;
        this.requested = false;
    }

    /**
     * Codes outside 1..values().length map to no permission, but pending requests still advance.
     * Returns the permission only when it was granted.
     */
    public static AppPermission handleResult(BaseActivity activity, int responseCode, int[] grantResults) {
        AppPermission permission = (responseCode > 0 && responseCode <= AppPermission.values().length)
                                                             ? AppPermission.values()[responseCode - 1] : null;
        // Only the first result is read, since each request asks for a single permission.
        boolean granted = (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED);

        if (permission != null) {
            // reset requested flag so we can request again after denial
            permission.requested = false;

            if (!granted) {
                // permission denied
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.permissionName)) {
                    //show toast explaining need for permission
                    Toast.makeText(activity.getBaseContext(), permission.rationaleResId, Toast.LENGTH_LONG).show();
                }
                permission = null;
            }
        }

        // Only process pending requests if activity is not finishing
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // request next pending permission (if any)
            AppPermission next = (AppPermission) pendingRequests.poll();
            while(next != null && next.isGranted(activity)) {
                // drop if it has been 'granted' in the meantime
                next.requested = false;
                // look for next pending request
                next = (AppPermission)pendingRequests.poll();
            }
            if(next != null) {
                String[] perm = {next.permissionName};
                // Uses the same ordinal()+1 code, so the result maps back to this constant.
                ActivityCompat.requestPermissions(activity, perm, next.ordinal() + 1);
                next.requested = true;
            }
        }

        return permission;
    }

    public boolean isGranted(Context c) {
        // These are never checked at runtime and always count as granted.
        if (this == MODIFY_AUDIO_SETTINGS || this == INTERNET || this == VIBRATE || this == WAKE_LOCK) {
            return true;
        }

        // ACCESS_LOCAL_NETWORK is not required below API 37
        if (this == ACCESS_LOCAL_NETWORK && Build.VERSION.SDK_INT < 37) {
            return true;
        }

        // POST_NOTIFICATIONS is not required below Android 13
        if (this == POST_NOTIFICATIONS && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        // BLUETOOTH is only required on Android 12+
        if (this == BLUETOOTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }

        // WRITE_EXTERNAL_STORAGE is not required on Android 11+
        if (this == WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }

        // READ_EXTERNAL_STORAGE is not required on Android 13+
        if (this == READ_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        // Every other case defers to the actual grant check.
        return ContextCompat.checkSelfPermission(c, permissionName) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if already granted; false means requested, queued or blocked. quiet
     * suppresses only the rationale toast.
     */
    public boolean request(Activity activity, boolean quiet) {

        if (isGranted(activity))
            return true;

        // A finishing activity neither requests nor queues the permission.
        if(activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        if(requested)
            return false;

        // Only one system dialog at a time: while any permission is in flight, this one is queued,
        // without duplicates.
        for(AppPermission perm : AppPermission.values()) {
            if(perm.requested) {
                if (!pendingRequests.contains(this))
                    pendingRequests.offer(this);
                return false;
            }
        }

        String[] perm = {permissionName};
        // explain why we need permission
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName) && !quiet) {
            //show toast if not quiet explaining need for permission
            Toast.makeText(activity.getBaseContext(), rationaleResId, Toast.LENGTH_LONG).show();
        }

        ActivityCompat.requestPermissions(activity, perm, ordinal() + 1);
        requested = true;

        return false;
    }
}
