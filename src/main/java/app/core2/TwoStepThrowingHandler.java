package app.core2;

import android.support.v4.media.d_2;

public final class TwoStepThrowingHandler implements f4.d_2 {

    public static final TwoStepThrowingHandler INSTANCE =
            new TwoStepThrowingHandler();

    // Builds the ChainTarget steps 1 and 2 when the class loads.
    static {
        // ChainStep(1) goes through d_2.l first; its result and 2 then pass to d_2.o.
        d_2.u(d_2.l(ChainTarget.class,
                d_2.o(d_2.l(ChainTarget.class, new ChainStep(1)), 2)));
    }

    /**
     * Callers never get a normal return.
     */
    @Override
    public final void a(Object value, Object context) {
        // Always throws.
        throw d_2.b(value);
    }

}
