/*
 * Pairs an object with two ints whose meaning depends on the constructor. The four cases are a
 * view with its laid-out position, resource ids read from XML with an optional constraint
 * snapshot, a 256-slot helper table, or a value with a number from 1 to 8.
 */
package app.layout.offset;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import constraints.ConstraintSnapshot;
import constraints.LayoutStyleables;

public final class OffsetHelper {
    /**
     * Holds a View, an ArrayList, an OffsetHelper array or null, depending on the constructor.
     */
    public final Object view;
    public int layoutTop;
    public int layoutLeft;
    public ConstraintSnapshot snapshot;

    public OffsetHelper(View view) {
        this.view = view;
    }

    public OffsetHelper(Context context, XmlResourceParser xmlParser) {
        view = new ArrayList<>();
        layoutLeft = -1;

        TypedArray typedArray = context.obtainStyledAttributes(Xml.asAttributeSet(xmlParser), LayoutStyleables.stateAttrs);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            // Indexes are positions in LayoutStyleables.stateAttrs, and attributes missing from
            // the XML never reach this loop.
            int attr = typedArray.getIndex(i);
            if (attr == 0) {
                layoutTop = typedArray.getResourceId(attr, layoutTop);
            } else if (attr == 1) {
                layoutLeft = typedArray.getResourceId(attr, layoutLeft);
                String str = context.getResources().getResourceTypeName(layoutLeft);
                context.getResources().getResourceName(layoutLeft);
                // Only a layout resource is inflated, cast to ConstraintLayout and captured into
                // the snapshot.
                if ("layout".equals(str)) {
                    snapshot = new ConstraintSnapshot();
                    snapshot.capture((ConstraintLayout) LayoutInflater.from(context).inflate(layoutLeft, null));
                }
            }
        }
        typedArray.recycle();
    }

    public OffsetHelper() {
        OffsetHelper[] offsetHelperArr = new OffsetHelper[256];
        view = offsetHelperArr;
        layoutTop = 0;
        layoutLeft = 0;
    }

    public OffsetHelper(int i, int bits) {
        view = null;
        layoutTop = i;
        // Keeps the low three bits, so 13 gives 5, and 8 gives 0 there and so becomes 8.
        layoutLeft = (bits & 7) == 0 ? 8 : bits & 7;
    }
}
