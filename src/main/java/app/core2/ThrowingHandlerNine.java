package app.core2;

import android.support.v4.media.d_2;

public final class ThrowingHandlerNine implements f4.d_2 {

    public static final ThrowingHandlerNine INSTANCE =
            new ThrowingHandlerNine();

    // Builds the ChainTarget steps 3 to 5 when the class loads.
    static {
        // Starts at ChainStep(3), not 1; the inner calls run first, so 5 is the last number
        // passed.
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(3)), 4)), 5)));
    }

    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
