package app.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import app.graphics.ColorUtilsCompat;

/**
 * Utility class for color extractions and theme-derived colors.
 */
public abstract class ColorUtils {
    /**
     * Resolves a theme color attribute to an integer color value.
     *
     * @param context      the theme context used for resolving
     * @param attrRes      the theme attribute resource ID
     * @param fallbackColor the fallback color value to return if the attribute cannot be resolved
     * @return the resolved integer color value, or fallbackColor if unresolvable
     */
    public static int resolveThemeColor(Context context, int attrRes, int fallbackColor) {
        TypedValue tv = AttributeResolver.resolve(context, attrRes);
        Integer color;
        if (tv != null) {
            // A nonzero resourceId points at a color resource. Otherwise data holds the literal
            // color.
            if (tv.resourceId != 0) {
                color = context.getColor(tv.resourceId);
            } else {
                color = tv.data;
            }
        } else {
            color = null;
        }
        // Only an unresolved attribute falls back. A resolved value, even 0, is returned.
        if (color != null) {
            return color;
        }
        return fallbackColor;
    }

    /**
     * Scales a color's alpha channel by multiplier / 255.
     */
    public static int multiplyAlpha(int color, int multiplier) {
        // A multiplier in 0..255 keeps alpha in range. For example, alpha 200 with multiplier 128
        // gives 25600 / 255 = 100 after truncation.
        int alpha = (Color.alpha(color) * multiplier) / 255;
        return ColorUtilsCompat.setAlphaComponent(color, alpha);
    }

    /**
     * Resolves a theme-based color value for a view and attribute.
     */
    public static int getViewThemeColor(View view, int attrId) {
        Context ctx = view.getContext();
        TypedValue out = AttributeResolver.resolve(attrId, view.getContext(), view.getClass().getCanonicalName());
        if (out.resourceId != 0) {
            return ctx.getColor(out.resourceId);
        }
        return out.data;
    }

    /**
     * Composites overlayColor, with its alpha scaled by alpha, onto backgroundColor.
     */
    public static int overlayWithAlpha(float alpha, int backgroundColor, int overlayColor) {
        // Alpha 0.5 on an opaque overlay gives round(127.5) = 128.
        int overlayAlpha = Math.round(Color.alpha(overlayColor) * alpha);
        return ColorUtilsCompat.compositeColors(
                ColorUtilsCompat.setAlphaComponent(overlayColor, overlayAlpha),
                backgroundColor
        );
    }

    /**
     * Returns true when the color's relative luminance (XYZ Y) is above 50%; false for 0.
     */
    public static boolean isLightColor(int color) {
        // Only exactly 0 skips the math. Alpha is ignored, so opaque black also returns false,
        // with Y equal to 0.
        if (color != 0) {
            ThreadLocal tempXyz = ColorUtilsCompat.TEMP_ARRAY;
            // A per-thread scratch array avoids a new allocation on each call.
            double[] xyz = (double[]) tempXyz.get();
            if (xyz == null) {
                xyz = new double[3];
                tempXyz.set(xyz);
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            if (xyz.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // sRGB to linear components
            double sr = red / 255.0;
            // Linearises the sRGB value, using the straight segment below 0.04045.
            double r = sr < 0.04045 ? sr / 12.92 : Math.pow((sr + 0.055) / 1.055, 2.4);
            double sg = green / 255.0;
            double g = sg < 0.04045 ? sg / 12.92 : Math.pow((sg + 0.055) / 1.055, 2.4);
            double sb = blue / 255.0;
            double b = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
            xyz[0] = (0.1805 * b + (0.3576 * g + 0.4124 * r)) * 100.0;
            double y = xyz[1] = (0.0722 * b + (0.7152 * g + 0.2126 * r)) * 100.0;
            xyz[2] = (b * 0.9505 + (g * 0.1192 + r * 0.0193)) * 100.0;
            // Only Y decides. Mid gray 128 gives about 21.6, so false, while white gives 100.
            if (y / 100.0 > 0.5) {
                return true;
            }
        }
        return false;
    }
}
