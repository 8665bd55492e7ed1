package androidx.window.layout;

import reflect.ClassLookup;

public final class z_2 {
    /**
     * Single shared instance, created once when the class initializes.
     */
    public static final z_2 a = new z_2();
    public static final b_2 b;

    static {
        // Looks up the class name; the result is not kept.
        ClassLookup.of(a0_2.class).simpleName();
        // b is assigned only after the class-name lookup above has run.
        b = b_2.a;
    }
}
