package app.core2;

import android.support.v4.media.d_2;

public final class ThrowingHandlerEight implements f4.d_2 {

    public static final ThrowingHandlerEight INSTANCE =
            new ThrowingHandlerEight();

    // Builds the ChainTarget steps 1 to 3 when the class loads.
    static {
        // Runs after INSTANCE is assigned, because static initializers follow textual order.
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(1)), 2)), 3)));
    }

    /**
     * The thrown object comes from d_2.b(value); a never returns normally.
     */
    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
