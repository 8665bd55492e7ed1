/*
 * Layout parameters for CoordinatorLayout children: gravity, an anchor id with its gravity, a
 * keyline, inset and dodge edges, and an optional behavior. The XML constructor reads these from
 * styled attributes and, when a behavior class name is given, expands it to a full name, finds its
 * constructor through a per-thread cache held in CoordinatorLayout.A, creates it with the context
 * and attributes, and tells it it was attached. The copy constructors take only size and margins
 * and reset the rest to defaults.
 */
package app.layout.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import res.LayoutStyleables;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorGravity;
    public int anchorId;
    public View anchorView;
    public CoordinatorLayoutBehavior behavior;
    public boolean didAcceptTouch;
    public boolean didBlockInteraction;
    public View dodgeView;
    public int dodgeInsetEdges;
    public int gravity;
    public final Rect insetRect;
    public int insetEdge;
    public int insetLeft;
    public int insetTop;
    public int keyline;
    public boolean behaviorResolved;

    public CoordinatorLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        // -1 means no keyline and, below, no anchor view id.
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetRect = new Rect();
    }

    public CoordinatorLayoutParams(final Context context, final AttributeSet set) {
        super(context, set);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetRect = new Rect();
        // The indices read below are positions within LayoutStyleables.LAYOUT_PARAMS, and each
        // default matches the field's default above.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, LayoutStyleables.LAYOUT_PARAMS);
        this.gravity = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.anchorGravity = obtainStyledAttributes.getInteger(2, 0);
        this.keyline = obtainStyledAttributes.getInteger(6, -1);
        this.insetEdge = obtainStyledAttributes.getInt(5, 0);
        this.dodgeInsetEdges = obtainStyledAttributes.getInt(4, 0);
        final boolean hasValue = obtainStyledAttributes.hasValue(3);
        // This records only that the attribute exists; an empty value still sets it true but
        // leaves behavior null.
        this.behaviorResolved = hasValue;
        if (hasValue) {
            String name = obtainStyledAttributes.getString(3);
            CoordinatorLayoutBehavior resolved;
            if (TextUtils.isEmpty(name)) {
                resolved = null;
            } else {
                // Relative names are resolved against the app package or the widget package.
                if (name.startsWith(".")) {
                    // For example ".Foo" in package "a.b" becomes "a.b.Foo".
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    // A bare name such as "Foo" gets the widget package prefix only when that
                    // package is non-empty; a name already holding a dot is used as is.
                    final String widgetPackage = CoordinatorLayout.y;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        name = widgetPackage + "." + name;
                    }
                }
                try {
                    // Each thread fills its own map lazily, so cached lookups need no locking.
                    final ThreadLocal constructors = CoordinatorLayout.A;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    if (constructor == null) {
                        // Passing false loads the class without running its static initializers;
                        // they run on first instantiation.
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.z);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    resolved = (CoordinatorLayoutBehavior) constructor.newInstance(context, set);
                } catch (Exception ex) {
                    throw new RuntimeException(
                            android.support.v4.media.d_2.v("Could not inflate Behavior subclass ", name), ex);
                }
            }
            this.behavior = resolved;
        }
        // The attributes are recycled only after the last read; the behavior callback runs
        // afterwards.
        obtainStyledAttributes.recycle();
        final CoordinatorLayoutBehavior behavior = this.behavior;
        if (behavior != null) {
            // Only this constructor calls onAttachedToLayoutParams; the other constructors leave
            // behavior null.
            behavior.onAttachedToLayoutParams(this);
        }
    }

    /**
     * Copying another CoordinatorLayoutParams keeps only size and margins; gravity, anchor,
     * keyline, edges and behavior are not carried over.
     */
    public CoordinatorLayoutParams(final CoordinatorLayoutParams layoutParams) {
        super((ViewGroup.MarginLayoutParams) layoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetRect = new Rect();
    }

    public CoordinatorLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetRect = new Rect();
    }

    public CoordinatorLayoutParams(final ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.behaviorResolved = false;
        this.gravity = 0;
        this.anchorGravity = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetEdge = 0;
        this.dodgeInsetEdges = 0;
        this.insetRect = new Rect();
    }

    /**
     * Type 0 returns didBlockInteraction, type 1 returns didAcceptTouch, and any other value
     * returns false.
     */
    public final boolean isBlockedFor(final int n) {
        if (n == 0) {
            return this.didBlockInteraction;
        }
        return n == 1 && this.didAcceptTouch;
    }
}
