/*
 * Wraps Collections.singletonList, which returns an immutable one-element list and accepts a null
 * element, and checks through Kotlin's Intrinsics that the list is non-null before returning it.
 */
package app.util;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ListUtils {
    public static List singletonListOf(Object object) {
        List singletonList = Collections.singletonList(object);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }
}
