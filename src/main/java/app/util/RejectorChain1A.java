/*
 * A singleton Rejector whose reject never returns normally: it throws what rejection builds from
 * the owner and ignores the value. Its static initializer passes to install, once, a single then
 * step on ThrowingType that ends in FieldTag(1).
 */
package app.util;

import static android.support.v4.media.RejectorBuilder.install;
import static android.support.v4.media.RejectorBuilder.rejection;
import static android.support.v4.media.RejectorBuilder.then;

import app.reject.Rejector;

/** Throws for every value it is asked to handle. */
public final class RejectorChain1A implements Rejector {
  public static final RejectorChain1A INSTANCE = new RejectorChain1A();
  @Override public final void reject(Object owner, Object value) {
    throw rejection(owner);
  }
  static {
    install(then(ThrowingType.class, new FieldTag(1)));
  }
}
