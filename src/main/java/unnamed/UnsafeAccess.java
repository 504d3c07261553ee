/*
 * Loads Unsafe once at class initialization and offers field offsets for its object-field
 * operations.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/** sun.misc.Unsafe, read from its theUnsafe field (Android refuses getUnsafe() to app code). */
public abstract class UnsafeAccess {
    public static final Unsafe UNSAFE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            // A failure here fails class initialization, so later uses of the class throw
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static long offset(Class<?> owner, String field) {
        try {
            return UNSAFE.objectFieldOffset(owner.getDeclaredField(field));
        } catch (NoSuchFieldException e) {
            // A missing field is also reported as an initializer error, not a checked exception.
            throw new ExceptionInInitializerError(e);
        }
    }
}
