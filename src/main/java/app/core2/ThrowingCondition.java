/*
 * Declares one check that returns true or false, or throws ThrowableCheck.
 */
package app.core2;

public interface ThrowingCondition {
    boolean isSatisfied() throws ThrowableCheck;
}
