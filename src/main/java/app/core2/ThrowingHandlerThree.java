package app.core2;

import android.support.v4.media.d_2;

public final class ThrowingHandlerThree implements f4.d_2 {

    public static final ThrowingHandlerThree INSTANCE =
            new ThrowingHandlerThree();

    // Builds the ChainTarget steps 1 to 3 when the class loads.
    static {
        // INSTANCE is assigned first; this block then runs, as static initializers follow textual
        // order.
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(1)), 2)), 3)));
    }

    /**
     * The thrown object comes from d_2.b(value).
     */
    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
