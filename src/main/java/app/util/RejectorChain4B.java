/*
 * A singleton Rejector whose reject never returns normally: it throws what rejection builds from
 * the owner and ignores the value. The chain is passed to install once, in the static initializer.
 */
package app.util;

import static android.support.v4.media.RejectorBuilder.install;
import static android.support.v4.media.RejectorBuilder.rejection;
import static android.support.v4.media.RejectorBuilder.then;
import static android.support.v4.media.RejectorBuilder.withTag;

import app.reject.Rejector;

/** Throws for every value it is asked to handle. */
public final class RejectorChain4B implements Rejector {
  public static final RejectorChain4B INSTANCE = new RejectorChain4B();
  @Override public final void reject(Object owner, Object value) {
    throw rejection(owner);
  }
  static {
    // Nests four then steps on ThrowingType, with the innermost ending in FieldTag(1); going
    // outward, withTag wraps each inner step with 2, then 3, then 4.
    install(then(ThrowingType.class, withTag(then(ThrowingType.class, withTag(then(ThrowingType.class, withTag(then(ThrowingType.class, new FieldTag(1)), 2)), 3)), 4)));
  }
}
