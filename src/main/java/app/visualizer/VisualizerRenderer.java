/*
 * Holds the paints, the path and three colors derived from one base color, plus static position
 * arrays, each paired with a zero-filled color array of the same length, three and four entries.
 */
package app.visualizer;

import android.graphics.Paint;
import android.graphics.Path;

import g0.ColorHelper;

public final class VisualizerRenderer {
    public static final float[] centerPositions = {0.0f, 0.5f, 1.0f};
    public static final int[] centerColors = new int[3];
    public static final float[] edgePositions = {0.0f, 0.0f, 0.5f, 1.0f};
    public static final int[] edgeColors = new int[4];
    public final Paint cornerPaint;
    public final Paint edgePaint;
    public final Path shadowPath = new Path();
    public final Paint clearPaint = new Paint();
    public int middleColor;
    public final Paint shadowPaint = new Paint();
    public int startColor;
    public int endColor;

    public VisualizerRenderer() {
        // Called before cornerPaint and edgePaint exist. This works because it touches only the
        // colors and shadowPaint, which the field initialisers have already set up.
        setBaseColor(-16777216);

        clearPaint.setColor(0);

        cornerPaint = new Paint(4);
        cornerPaint.setStyle(Paint.Style.FILL);

        // Copy constructor: edgePaint starts with cornerPaint's flags and fill style but is a
        // separate object afterwards.
        edgePaint = new Paint(cornerPaint);
    }

    public final void setBaseColor(int color) {
        startColor = ColorHelper.withAlpha(color, 68);
        middleColor = ColorHelper.withAlpha(color, 20);
        endColor = ColorHelper.withAlpha(color, 0);
        // Only shadowPaint gets a color here; middleColor and endColor are only stored.
        shadowPaint.setColor(startColor);
    }
}
