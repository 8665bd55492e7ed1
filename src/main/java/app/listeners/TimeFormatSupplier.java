/*
 * Supplies the default-locale HH:mm formatter that PrivateMessageThreadAdapter keeps per thread,
 * since SimpleDateFormat is not thread-safe.
 */
package app.listeners;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.Supplier;

/** Creates an HH:mm formatter. */
public final class TimeFormatSupplier implements Supplier<SimpleDateFormat> {
    @Override
    public SimpleDateFormat get() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }
}
