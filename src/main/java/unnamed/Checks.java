/*
 * Forwards to Kotlin's Intrinsics for equality checks and lateinit errors.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Null-safe equality and the lateinit failure (kotlin Intrinsics). */
public class Checks {
    public static boolean areEqual(Object a, Object b) {
        // True when both values are null or a.equals(b) holds.
        return Intrinsics.areEqual(a, b);
    }

    // Throws UninitializedPropertyAccessException for the named lateinit property.
    public static void throwUninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
