package app.core2;

import android.support.v4.media.d_2;

public final class ThrowingHandlerSeven implements f4.d_2 {

    public static final ThrowingHandlerSeven INSTANCE =
            new ThrowingHandlerSeven();

    // Builds the ChainTarget steps 1 to 3 when the class loads.
    static {
        // INSTANCE is already assigned when this block runs, since static initializers run top to
        // bottom.
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(1)), 2)), 3)));
    }

    /**
     * No caller of a ever gets a normal return.
     */
    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
