/*
 * Provides one shared f4.d_2 handler whose a method throws d_2.b(value) on every call and ignores
 * context. Its static initializer runs once, on first load: it nests d_2.l over ChainTarget around
 * ChainStep(1), passes 2 through 7 to d_2.o, and hands the result to d_2.u.
 */
package app.core2;

import android.support.v4.media.d_2;

public final class ThrowingHandlerSevenAlt implements f4.d_2 {

    public static final ThrowingHandlerSevenAlt INSTANCE =
            new ThrowingHandlerSevenAlt();

    // Builds the ChainTarget steps 1 to 7 when the class loads.
    static {
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
