package app.util;

import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import app.compat.BundleIconApi;

/**
 * Helper class to safely retrieve a {@link Icon} from a {@link Bundle} entry across SDK versions.
 */
public abstract class BundleIconHelper {
    /**
     * Retrieves an icon from the bundle based on the current SDK level.
     */
    public static Object getIconFromBundle(String key, Bundle bundle) {
        // API 34 and up delegates. Below that, a missing key or a non-Icon value gives null.
        if (Build.VERSION.SDK_INT >= 34) {
            return BundleIconApi.getIconFromBundle(key, bundle);
        } else {
            Parcelable obj = bundle.getParcelable(key);
            if (Icon.class.isInstance(obj)) {
                return obj;
            }
            return null;
        }
    }
}
