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
public final class RejectorChain2B implements Rejector {
  public static final RejectorChain2B INSTANCE = new RejectorChain2B();
  @Override public final void reject(Object owner, Object value) {
    throw rejection(owner);
  }
  static {
    // Nests two then steps on ThrowingType; the inner step ends in FieldTag(1) and is wrapped by
    // withTag with 2.
    install(then(ThrowingType.class, withTag(then(ThrowingType.class, new FieldTag(1)), 2)));
  }
}
