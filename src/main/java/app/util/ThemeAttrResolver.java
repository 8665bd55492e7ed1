package app.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads attribute values from the platform's activity animation style.
 */
public abstract class ThemeAttrResolver {
    /**
     * Returns the resource id held by the given attribute in the activity animation style, or -1.
     */
    public static int getThemeResourceId(Context ctx, int attr) {
        // Reads from the activity animation style, not from the context theme. The array is
        // recycled before returning.
        TypedArray ta = ctx.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int id = ta.getResourceId(0, -1);
        ta.recycle();
        return id;
    }
}
